/*
 * Holds the settings of a fidelity program: its type, discount, card prefix, points rules,
 * rewards, excluded categories, expiry in days, and printing, email and card-number options. The
 * full constructor converts int flags, where 1 means true, and maps the usage code to an enum. No
 * constructor sets the category, reward or exclusion lists, so they stay null until their setters
 * run. The nested FidelityType enum supplies the int codes used by getIntType and setType(int),
 * while TypeOfUse is indexed by ordinal.
 */
package it.obvedor.wycash.models.cards.fidelity;

import it.obvedor.wycash.models.cat.Categoria;

import java.util.ArrayList;

public class FidelityProfilo {

    /**
     * Codes stored in marginePunti; getMargineEuro turns them into euro amounts.
     */
    public static final int NESSUN_MARGINE = 0;
    public static final int MARGINE_5CENT = 1;
    public static final int MARGINE_50_CENT = 2;

    private long id;
    private FidelityType type;
    private double sconto;
    private String descrizione;
    private String prefisso;
    private boolean calcoloPuntiSuRigo;
    private ArrayList<Categoria> raggrupamentoEsclusi;
    private ArrayList<FidelityCategoriePunti> categorieCalcoloPunti;
    private ArrayList<FidelityPremio> premi;
    private int idIva;
    private boolean riepilogoScontrino, stampaReport;
    /**
     * Days from card creation until expiry. -1 means never expires, which PayedCardBasic checks
     * before doing any date arithmetic.
     */
    private int tempoScadenza;
    private boolean invioEmail;
    private int marginePunti;
    private boolean defaultChose;
    private TypeOfUse tipoUtilizzo;
    private boolean showNumCard;
    private boolean generaRandom;

    public FidelityProfilo(FidelityType type, String descrizione, String prefisso, boolean calcoloPuntiSuRigo, boolean riepilogoScontrino, int tipoUtilizzo) {
        // Convenience constructor for points profiles: id 0, no discount, idIva 0, no report
        // printing, tempoScadenza -1, and email, default, card-number and random flags off.
        this(0, type, descrizione, prefisso, 0, calcoloPuntiSuRigo ? 1 : 0, 0, riepilogoScontrino, false, -1, 0, 0, 0, tipoUtilizzo, 0,0);
    }

    public FidelityProfilo(FidelityType type, String descrizione, String prefisso, double sconto, boolean riepilogoScontrino, int tipoUtilizzo) {
        // Uses the same defaults as the points constructor, but with a discount and
        // calcoloPuntiSuRigo off.
        this(0, type, descrizione, prefisso, sconto, 0, 0, riepilogoScontrino, false, -1, 0, 0, 0, tipoUtilizzo, 0,0);
    }

    public FidelityProfilo(long id, FidelityType type, String descrizione, String prefisso, double sconto, int calcoloPuntiSuRigo, int idIva, boolean riepilogoScontrino, boolean stampaReport,
                           int tempoScadenzaInt, int invioEmail, int marginePunti, int defaultChose, int tipoUtilizzo, int showNumCard, int generaRandom) {
        this.id = id;
        this.descrizione = descrizione;
        this.prefisso = prefisso;
        this.sconto = sconto;
        this.calcoloPuntiSuRigo = calcoloPuntiSuRigo == 1;
        this.type = type;
        this.idIva = idIva;
        this.riepilogoScontrino = riepilogoScontrino;
        this.stampaReport = stampaReport;
        this.tempoScadenza = tempoScadenzaInt;
        this.invioEmail = invioEmail == 1;
        this.marginePunti = marginePunti;
        this.defaultChose = defaultChose == 1;
        this.showNumCard = showNumCard == 1;
        this.generaRandom = generaRandom == 1;
        // tipoUtilizzo is used as an ordinal: 0 is MULTIUSO, 1 SCONTO_A_VALORE and 2 MONOUSO. Any
        // other value throws ArrayIndexOutOfBoundsException, and reordering TypeOfUse would change
        // the meaning of stored values.
        this.tipoUtilizzo = TypeOfUse.values()[tipoUtilizzo];
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPrefisso() {
        return prefisso;
    }


    public void setPrefisso(String prefisso) {
        this.prefisso = prefisso;
    }


    public double getSconto() {
        return sconto;
    }

    public void setSconto(double sconto) {
        this.sconto = sconto;
    }

    public boolean isCalcoloPuntiSuRigo() {
        return calcoloPuntiSuRigo;
    }

    public void setCalcoloPuntiSuRigo(boolean calcoloPuntiSuRigo) {
        this.calcoloPuntiSuRigo = calcoloPuntiSuRigo;
    }

    public FidelityType getType() {
        return type;
    }

    /**
     * Returns the code from traduceInt; a null type makes the enum switch throw
     * NullPointerException.
     */
    public int getIntType() {
        return FidelityType.traduceInt(type);
    }

    public void setType(FidelityType type) {
        this.type = type;
    }

    /**
     * Unknown codes fall back to SCONTO_PERC through traduceFidelity.
     */
    public void setType(int type) {
        this.type = FidelityType.traduceFidelity(type);
    }

    public ArrayList<FidelityCategoriePunti> getCategorieCalcoloPunti() {
        return categorieCalcoloPunti;
    }

    public void setCategorieCalcoloPunti(ArrayList<FidelityCategoriePunti> categorieCalcoloPunti) {
        this.categorieCalcoloPunti = categorieCalcoloPunti;
    }

    public ArrayList<FidelityPremio> getPremi() {
        return premi;
    }

    public void setPremi(ArrayList<FidelityPremio> premi) {
        this.premi = premi;
    }

    public ArrayList<Categoria> getRaggrupamentoEsclusi() {
        return raggrupamentoEsclusi;
    }

    public void setRaggrupamentoEsclusi(ArrayList<Categoria> raggrupamentoEsclusi) {
        this.raggrupamentoEsclusi = raggrupamentoEsclusi;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    public int getIdIva() {
        return idIva;
    }

    public boolean isRiepilogoScontrino() {
        return riepilogoScontrino;
    }

    public boolean isStampaReport() {
        return stampaReport;
    }

    public void setIdIva(int idIva) {
        this.idIva = idIva;
    }

    public void setRiepilogoScontrino(boolean riepilogoScontrino) {
        this.riepilogoScontrino = riepilogoScontrino;
    }

    public void setStampaReport(boolean stampaReport) {
        this.stampaReport = stampaReport;
    }

    public int getTempoScadenza() {
        return tempoScadenza;
    }

    public void setTempoScadenza(int tempoScadenza) {
        this.tempoScadenza = tempoScadenza;
    }

    public boolean isInvioEmail() {
        return invioEmail;
    }

    public void setInvioEmail(boolean invioEmail) {
        this.invioEmail = invioEmail;
    }

    public int getMarginePunti() {
        return marginePunti;
    }

    public void setMarginePunti(int marginePunti) {
        this.marginePunti = marginePunti;
    }

    /**
     * Maps the stored code to euros: 1 gives 0.05, 2 gives 0.5, and 0 or any other value gives 0.
     */
    public double getMargineEuro() {
        switch (getMarginePunti()) {
            case MARGINE_5CENT:
                return 0.05;
            case MARGINE_50_CENT:
                return 0.5;
            case NESSUN_MARGINE:
            default:
                return 0;
        }
    }

    public boolean isDefaultChose() {
        return defaultChose;
    }

    public void setDefaultChose(boolean defaultChose) {
        this.defaultChose = defaultChose;
    }

    public TypeOfUse getTipoUtilizzo() {
        return tipoUtilizzo;
    }

    public void setTipoUtilizzo(int tipoUtilizzo) {
        this.tipoUtilizzo = TypeOfUse.values()[tipoUtilizzo];
    }

    public boolean isShowNumCard() {
        return showNumCard;
    }

    public void setShowNumCard(boolean showNumCard) {
        this.showNumCard = showNumCard;
    }

    public boolean isGeneraRandom() {
        return generaRandom;
    }

    public void setGeneraRandom(boolean generaRandom) {
        this.generaRandom = generaRandom;
    }

    public enum TypeOfUse {MULTIUSO, SCONTO_A_VALORE, MONOUSO}

    public enum FidelityType {ACCUMULO_PUNTI_SCONTO_VALORE, ACCUMULO_PUNTI_SCONTO_PERCT, ACCUMULO_PUNTI_PREMI, SCONTO_FISSO, SCONTO_PERC, GIFT_CARD, PREPAGATE;

        /**
         * The codes match the current declaration order, but the explicit switch keeps them fixed
         * if constants are reordered. traduceFidelity reverses it for 0 to 6. No non-null constant
         * reaches the default branch.
         */
        public static int traduceInt(FidelityType fidelityType) {
            switch (fidelityType) {
                case ACCUMULO_PUNTI_PREMI:
                    return 2;
                case ACCUMULO_PUNTI_SCONTO_VALORE:
                    return 0;
                case ACCUMULO_PUNTI_SCONTO_PERCT:
                    return 1;
                case SCONTO_PERC:
                    return 4;
                case SCONTO_FISSO:
                    return 3;
                case GIFT_CARD:
                    return 5;
                case PREPAGATE:
                    return 6;
                default:
                    return 4;
            }
        }


        /**
         * Any code outside 0 to 6 yields SCONTO_PERC instead of failing, so bad stored values go
         * unreported.
         */
        public static FidelityType traduceFidelity(int fidelityType) {
            switch (fidelityType) {
                case 0:
                    return ACCUMULO_PUNTI_SCONTO_VALORE;
                case 1:
                    return ACCUMULO_PUNTI_SCONTO_PERCT;
                case 2:
                    return ACCUMULO_PUNTI_PREMI;
                case 3:
                    return SCONTO_FISSO;
                case 4:
                    return SCONTO_PERC;
                case 5:
                    return GIFT_CARD;
                case 6:
                    return PREPAGATE;
                default:
                    return SCONTO_PERC;
            }
        }

        /**
         * Lists only the five points and discount types, leaving out GIFT_CARD and PREPAGATE, and
         * builds a new array on each call.
         */
        public static FidelityType[] typesFidelity() {
            return new FidelityType[]{ACCUMULO_PUNTI_SCONTO_VALORE, ACCUMULO_PUNTI_SCONTO_PERCT, ACCUMULO_PUNTI_PREMI, SCONTO_FISSO, SCONTO_PERC};

        }

    }
}
