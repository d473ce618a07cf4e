/*
 * An order with customer and recipient details, the delivery date and time as two separate
 * strings, coordinates, amounts, discounts, payment and delivery types, and local customer and
 * fidelity ids. Apart from stato and the product list, every field is final and set once by the
 * constructor. Products are attached afterwards through setProdotti. getTimeConsegna merges the
 * two delivery strings into epoch milliseconds. The static GetStatoOrdine maps a status code to
 * Italian display text.
 */
package it.obvedor.wycash.models.order;

import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.utils.DebugLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class OrdineWydelivery implements Serializable {
    private static final long serialVersionUID = -6295416546271877437L;

    /**
     * Status codes held in stato. The constructor and setStato accept any int, and GetStatoOrdine
     * has its own text for only some of these constants.
     */
    public static final int ANNULLATO_PUNTO_VENDITA = 50;
    public static final int ANNULLATO_UTENTE = 51;
    public static final int ANNULLATO_PAGAMENTO = 52;
    public static final int RICEVUTO_PUNTO_VENDITA = 10;
    public static final int SCARICATO_PUNTO_VENDITA = 8;
    public static final int LAVORAZIONE = 20;
    public static final int CONSEGNATO = 40;
    public static final int CONSEGNA = 30;
    public static final int ELABORAZIONE = 5;

    private final long id;
    /**
     * The only scalar field that can change after construction, through setStato.
     */
    private int stato;
    private final long idClienteRemoto;
    private final String nome;
    private final String cognome;
    private final String email;
    private final String telefono;
    private final String indirizzoConsegna;
    private final String dataConsegna;
    private final String oraConsegna;
    private final double importoConsegna;
    private final double totaleNetto;
    private final double totale;
    private final double importoScontoCoupon;
    private final int tipoConsegna;
    private final int tipoPagamento;
    private final String codiceCoupon;
    private final String note;
    private final String nomeConsegna;
    private final String cognomeConsegna;
    private final double latitudineConsegna;
    private final double longitudineConsegna;
    private final String indirizzoTwoConsegna;
    private final double scontoPercentualeServizio;
    private final double importoScontoServizio;
    /**
     * The constructor does not set this, so it is null until setProdotti runs. The list passed in
     * is kept by reference, not copied.
     */
    private ArrayList<OrdineBodyWydelivery> prodotti;
    private final int tipoDelivery;

    private final String dataOrdine;
    private final int printed;
    private final int fiscalReceipt;
    private final long idClienteLocale;

    public long getIdClienteRemoto() {
        return idClienteRemoto;
    }

    public long getIdClienteLocale() {
        return idClienteLocale;
    }

    public long getIdFidelityLocale() {
        return idFidelityLocale;
    }

    private final long idFidelityLocale;

    public int getFiscalReceipt() {
        return fiscalReceipt;
    }

    public int getPrinted() {
        return printed;
    }

    public String getDataOrdine() {
        return dataOrdine;
    }


    /**
     * Every argument is positional, and many neighbouring arguments share a type, such as nome and
     * cognome or nomeConsegna and cognomeConsegna (both Strings) or latitudineConsegna and
     * longitudineConsegna (both doubles). Swapping two of them still compiles but stores the
     * values in the wrong fields.
     */
    public OrdineWydelivery(long id, int stato, long idClienteRemoto, String nome, String cognome, String email, String telefono, String indirizzoConsegna, String dataConsegna, String oraConsegna, double importoConsegna, double totaleNetto, double totale, double importoScontoCoupon, int tipoConsegna, int tipoPagamento, String codiceCoupon, String note, String nomeConsegna, String cognomeConsegna, double latitudineConsegna, double longitudineConsegna, String indirizzoTwoConsegna, double scontoPercentualeServizio, double importoScontoServizio, String dataOrdine, int printed, int fiscalReceipt, long idClienteLocale, long idFidelityLocale, int tipoDelivery) {
        this.id = id;
        this.stato = stato;
        this.idClienteRemoto = idClienteRemoto;
        this.nome = nome;
        this.cognome = cognome;
        this.email = email;
        this.telefono = telefono;
        this.indirizzoConsegna = indirizzoConsegna;
        this.dataConsegna = dataConsegna;
        this.oraConsegna = oraConsegna;
        this.importoConsegna = importoConsegna;
        this.totaleNetto = totaleNetto;
        this.totale = totale;
        this.importoScontoCoupon = importoScontoCoupon;
        this.tipoConsegna = tipoConsegna;
        this.tipoPagamento = tipoPagamento;
        this.codiceCoupon = codiceCoupon;
        this.note = note;
        this.nomeConsegna = nomeConsegna;
        this.cognomeConsegna = cognomeConsegna;
        this.latitudineConsegna = latitudineConsegna;
        this.longitudineConsegna = longitudineConsegna;
        this.indirizzoTwoConsegna = indirizzoTwoConsegna;
        this.scontoPercentualeServizio = scontoPercentualeServizio;
        this.importoScontoServizio = importoScontoServizio;
        this.dataOrdine = dataOrdine;
        this.printed = printed;
        this.fiscalReceipt = fiscalReceipt;
        this.idClienteLocale = idClienteLocale;
        this.idFidelityLocale = idFidelityLocale;
        this.tipoDelivery = tipoDelivery;
    }

    public int getTipoDelivery() {
        return tipoDelivery;
    }

    public long getId() {
        return id;
    }

    public int getStato() {
        return stato;
    }

    public void setStato(int stato) {
        this.stato = stato;
    }

    public String getNome() {
        return nome;
    }

    public String getCognome() {
        return cognome;
    }

    public String getEmail() {
        return email;
    }


    public String getTelefono() {
        return telefono;
    }

    public String getIndirizzoConsegna() {
        return indirizzoConsegna;
    }

    public String getDataConsegna() {
        return dataConsegna;
    }

    public String getOraConsegna() {
        return oraConsegna;
    }

    public double getImportoConsegna() {
        return importoConsegna;
    }

    public double getTotaleNetto() {
        return totaleNetto;
    }

    public double getTotale() {
        return totale;
    }

    public double getImportoScontoCoupon() {
        return importoScontoCoupon;
    }

    public int getTipoConsegna() {
        return tipoConsegna;
    }

    public int getTipoPagamento() {
        return tipoPagamento;
    }

    public String getCodiceCoupon() {
        return codiceCoupon;
    }

    public String getNote() {
        return note;
    }

    public String getNomeConsegna() {
        return nomeConsegna;
    }

    public String getCognomeConsegna() {
        return cognomeConsegna;
    }

    public double getLatitudineConsegna() {
        return latitudineConsegna;
    }

    public double getLongitudineConsegna() {
        return longitudineConsegna;
    }

    public String getIndirizzoTwoConsegna() {
        return indirizzoTwoConsegna;
    }

    public double getScontoPercentualeServizio() {
        return scontoPercentualeServizio;
    }

    public double getImportoScontoServizio() {
        return importoScontoServizio;
    }

    /**
     * Joins the trimmed dataConsegna and oraConsegna with one space and parses the result with
     * DateController.getInternationalPattern() to get epoch milliseconds. oraConsegna is not
     * trimmed, so a trailing space there goes into the parsed text.
     */
    public long getTimeConsegna(){
        // Fallback result. Any exception is logged and 1 is returned: a null date, a null time
        // (which becomes the text "null") or text that does not match the pattern. Callers get
        // this small positive value instead of an exception.
        long time = 1;
        try {
            Date date = DateController.getInternationalPattern().parse(getDataConsegna().trim() + " " + getOraConsegna());
            time = date.getTime();
        }catch (Exception e){
            DebugLogger.getInstance().writeException(e);
        }
        return time;
    }

    public ArrayList<OrdineBodyWydelivery> getProdotti() {
        return prodotti;
    }

    public void setProdotti(ArrayList<OrdineBodyWydelivery> prodotti) {
        this.prodotti = prodotti;
    }

    /**
     * Codes 8 (SCARICATO_PUNTO_VENDITA), 5 (ELABORAZIONE) and any unlisted value fall through to
     * the default case, so GetStatoOrdine(8) returns "In elaborazione". The literal 4 has its own
     * text even though no constant here names it.
     */
    public static String GetStatoOrdine(int stato) {
        switch (stato) {
            case ANNULLATO_PUNTO_VENDITA:
                return "Annullato dal punto vendita";
            case RICEVUTO_PUNTO_VENDITA:
                return "Ricevuto dal punto vendita";
            case LAVORAZIONE:
                return "In lavorazione";
            case CONSEGNA:
                return "In Consegna";
            case CONSEGNATO:
                return "Consegnato";
            case ANNULLATO_UTENTE:
                return "Annullato dall'utente";
            case ANNULLATO_PAGAMENTO:
                return "Annullato in fase di pagamento";
            case 4:
                return "In attesa di pagamento";
            default:
                return "In elaborazione";
        }
    }
}
