/*
 * Lists data groups offered for selection, each with a display description and three flags,
 * isRisto, isTabacchi and isWyDelivery. The shorter constructors chain into the four-argument one,
 * and the static values methods filter values() by those flags into separate lists, each kept in
 * declaration order. As declared, no constant sets more than one flag, so each entry lands in
 * exactly one of the four lists.
 */
package it.obvedor.wycash.evalue;

import java.util.ArrayList;

public enum SvuotaTabelleType {
    CLIENTI("Clienti"),
    PROFILI_FIDELITY("Profili Fidelity/Gift"),
    FIDELITY("Fidelity card"),
    GIFT("Gift card"),
    PREPAGATE("Prepagate card"),
    CATEGORIE("Categorie"),
    TALLONS("Raggruppamento tallons"),
    PRODOTTI("Prodotti"),
    MENU("Menu"),
    ALIQUOTE("Aliquote iva"),
    LISTINI("Listini"),
    PIANIFICAZIONE_LISTINI("Pianificazione listini"),
    PULSANTI_SCONTO("Sconti e convenzioni"),
    PROMOZIONI("Promozioni"),
    OPERAZIONE_CASSA("Operazione cassa"),
    PULSANTI_VENDUTI("Pulsanti più venduti"),
    SCONTRINI("Scontrini (Tutti)"),
    MOV_GESTIONALI("Movimenti gestionali"),
    FATTURE("Fatture"),
    SCORTE("Scorte"),
    CONFIGURAZIONI("Configurazioni"),
    CONT_FATTURA("Contatori fattura"),
    CONT_TICKET("Contatori ticket"),
    NOTIFICHE_CF("Notifiche chiusure fiscali"),
    STORICO_AGG("Storico aggiornamenti"),
    STORICO_DB("Storico backup in locale"),
    ACCONTI("Sospesi e movimenti associati"),
    MESSAGGI_CAMERIRI("Messaggi camerieri",true),
    CLIENTI_ASPORTO("Clienti asporto",true),
    CLIENTI_PRENOTAZIONE("Clienti prenotazione",true),
    CONT_ASPORTO("Contatori asporto",true),
    COMMENTI("Commenti",true),
    COMMENTI_PERSONALIZZATI("Commenti personalizzati",true),
    CAMERIERI("Camerieri",true),
    SALE("Sale",true),
    TAVOLI("Tavoli",true),
    ASPORTO("Asporto",true),
    VARIANTI("Varianti",true),
    VARIANTI_PERSONALIZZATE("Varianti personalizzate",true),
    STP_COMANDE("Stampanti comande",true),
    COMANDE_PRENOTAZIONE("Comande e prenotazione",true),
    TABACCHI("Tabacchi",false,true,false),
    ORDINI_TABACCHI("Ordini Tabacchi",false,true,false),
    ;

    private final String desc ;
    private final boolean isRisto;
    private final boolean isWyDelivery;
    private final boolean isTabacchi;

    /**
     * Plain entries: all three flags false, so only valuesBasic returns them.
     */
    SvuotaTabelleType(String desc) {
        this(desc,false,false,false);
    }
    /**
     * Restaurant entries, listed by valuesRisto.
     */
    SvuotaTabelleType(String desc, boolean isRisto) {
        this(desc,isRisto,false,false);
    }
    /**
     * Argument order is isRisto, isTabacchi, isWyDelivery, so the false, true, false on TABACCHI
     * marks it tobacco only; swapping the last two would move it to valuesWyDelivery.
     */
    SvuotaTabelleType(String desc, boolean isRisto,boolean isTabacchi,boolean isWyDelivery) {
        this.desc = desc;
        this.isRisto=isRisto;
        this.isWyDelivery=isWyDelivery;
        this.isTabacchi=isTabacchi;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isRisto() {
        return isRisto;
    }

    public boolean isTabacchi() {
        return isTabacchi;
    }

    public boolean isWyDelivery() {
        return isWyDelivery;
    }

    /**
     * Keeps entries with no flag set, CLIENTI through ACCONTI; any constant given a flag drops out
     * of this list.
     */
    public static ArrayList<SvuotaTabelleType> valuesBasic(){
        ArrayList<SvuotaTabelleType> curr=new ArrayList<>();
        for (SvuotaTabelleType currelement:SvuotaTabelleType.values()) {
                if(!currelement.isRisto() && !currelement.isTabacchi() && !currelement.isWyDelivery())
                    curr.add(currelement);

        }
        return curr;
    }

    /**
     * Keeps MESSAGGI_CAMERIRI through COMANDE_PRENOTAZIONE, the two-argument constants declared
     * with true.
     */
    public static ArrayList<SvuotaTabelleType> valuesRisto(){
        ArrayList<SvuotaTabelleType> curr=new ArrayList<>();
        for (SvuotaTabelleType currelement:SvuotaTabelleType.values()) {
            if(currelement.isRisto())
                curr.add(currelement);
        }
        return curr;
    }
    /**
     * Keeps TABACCHI and ORDINI_TABACCHI.
     */
    public static ArrayList<SvuotaTabelleType> valuesTabacchi(){
        ArrayList<SvuotaTabelleType> curr=new ArrayList<>();
        for (SvuotaTabelleType currelement:SvuotaTabelleType.values()) {
            if(currelement.isTabacchi())
                curr.add(currelement);
        }
        return curr;
    }
    /**
     * Keeps entries whose fourth constructor argument is true.
     */
    public static ArrayList<SvuotaTabelleType> valuesWyDelivery(){
        ArrayList<SvuotaTabelleType> curr=new ArrayList<>();
        for (SvuotaTabelleType currelement:SvuotaTabelleType.values()) {
            if(currelement.isWyDelivery())
                curr.add(currelement);
        }
        return curr;
    }
}
