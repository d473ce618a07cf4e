/*
 * Waiter account built on OperatoreAbstract, carrying a set of permission and display flags, an
 * associated cashier id and a cancel-operation code. The constructors take each flag as an int and
 * store true only for the value 1. The shorter constructors delegate to the full one, either with
 * id 0 or with every int argument 0. All fields declared here are final, so changing permissions
 * means building a new object; only the inherited id can change afterwards through setId.
 */
package it.obvedor.wycash.models.users;

import it.obvedor.wycash.evalue.RichiestaOpType;

public class Cameriere extends OperatoreAbstract {

    /**
     * Fixed serialization id for this Serializable subclass; keeping it unchanged lets previously
     * serialized waiters still be read back after compatible edits to the class.
     */
    private static final long serialVersionUID = 5864385487973965224L;
    private final boolean abilitatoAltriTavoli;
    private final boolean abilitatoAnnulloComande;
    private final boolean abilitatoPreconto;
    private final boolean abilitatoSvuotaTavoli;
    private final boolean abilitatoDividiTavoli;
    private final boolean abilitatoSpostaTavoli;
    private final boolean abilitatoUnisciTavoli;
    private final boolean abilitatoMessaggi;
    private final boolean abilitatoRistampa;
    private final boolean configurazioni;
    private final boolean svuotaTabelle;
    private final boolean variantiPersonalizzate;
    private final boolean commentiPersonalizzati;
    private final boolean messaggiPersonalizzati;
    private final boolean ristampaTurni;
    private final boolean avanzaTurni;
    private final boolean modificaRigo;
    private final boolean showMessaggi;
    private final boolean stampaBluetooth;
    private final boolean eliminaRigo;
    private final boolean cambioListino;
    private final boolean saltaCoperto;
    private final boolean showMenu;
    private final boolean variantiAZero;
    private final boolean inviaSenzaStampare;
    private final boolean stampaFiscale;
    private final int idCassiereAssociato;
    private final int operazioneAnnulloComanda;
    private final boolean showScorteProdotti;
    private final boolean editTrasmesso;
    /**
     * These five display flags come near the end of every constructor's argument list, in the
     * order showCoperti, showTotale, showUltOp, showTurni, showTimer, followed only by usePosCf.
     */
    private final boolean showCoperti, showTotale, showUltOp, showTurni, showTimer;
    private final boolean usePosCf;

    /**
     * Builds a waiter with id 0, an empty password and every int argument 0, so all flags are
     * false and idCassiereAssociato and operazioneAnnulloComanda are 0.
     */
    public  Cameriere (String nominativo){
        this(nominativo, 0, 0, "", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    }

    /**
     * Same as the full constructor with id 0; the id can be assigned later through setId.
     */
    public Cameriere(String nominativo, int abilitatoAltriTavoli, int abilitatoAnnulloComande, String password, int abilitatoPreconto, int abilitatoSvuotaTavoli, int abilitatoDividiTavoli, int abilitatoSpostaTavoli, int abilitatoUnisciTavoli, int abilitatoMessaggi, int abilitatoRistampa, int configurazioni, int svuotaTabelle, int variantiPersonalizzate, int commentiPersonalizzati, int messaggiPersonalizzati, int ristampaTurni, int avanzaTurni, int modificaRigo, int showMessaggi, int stampaBluetooth, int eliminaRigo, int cambioListino, int saltaCoperto, int showMenu, int variantiAZero, int inviaSenzaStampare, int stampaFiscale, int idCassiereAssociato, int operazioneAnnulloComanda, int showScorteProdotti, int editTrasmesso, int showCoperti, int showTotale, int showUltOp, int showTurni, int showTimer, int usePosCf) {
        this(0, nominativo, abilitatoAltriTavoli, abilitatoAnnulloComande, password, abilitatoPreconto, abilitatoSvuotaTavoli, abilitatoDividiTavoli, abilitatoSpostaTavoli, abilitatoUnisciTavoli, abilitatoMessaggi, abilitatoRistampa, configurazioni, svuotaTabelle, variantiPersonalizzate, commentiPersonalizzati, messaggiPersonalizzati, ristampaTurni, avanzaTurni, modificaRigo, showMessaggi, stampaBluetooth, eliminaRigo, cambioListino, saltaCoperto, showMenu, variantiAZero, inviaSenzaStampare, stampaFiscale, idCassiereAssociato, operazioneAnnulloComanda, showScorteProdotti, editTrasmesso, showCoperti, showTotale, showUltOp, showTurni, showTimer, usePosCf);
    }

    /**
     * All 39 parameters are positional, so two swapped ints still compile but set the wrong flags.
     * The password sits between abilitatoAnnulloComande and abilitatoPreconto.
     */
    public Cameriere(int id, String nominativo, int abilitatoAltriTavoli, int abilitatoAnnulloComande, String password, int abilitatoPreconto, int abilitatoSvuotaTavoli, int abilitatoDividiTavoli, int abilitatoSpostaTavoli, int abilitatoUnisciTavoli, int abilitatoMessaggi, int abilitatoRistampa, int configurazioni, int svuotaTabelle, int variantiPersonalizzate, int commentiPersonalizzati, int messaggiPersonalizzati, int ristampaTurni, int avanzaTurni, int modificaRigo, int showMessaggi, int stampaBluetooth, int eliminaRigo, int cambioListino, int saltaCoperto, int showMenu, int variantiAZero, int inviaSenzaStampare, int stampaFiscale, int idCassiereAssociato, int operazioneAnnulloComanda, int showScorteProdotti, int editTrasmesso, int showCoperti, int showTotale, int showUltOp, int showTurni, int showTimer, int usePosCf) {
        super(id,nominativo,password);
        // Only exactly 1 sets a flag; 0, 2 and -1 all give false.
        this.abilitatoAltriTavoli = abilitatoAltriTavoli == 1;
        this.abilitatoAnnulloComande = abilitatoAnnulloComande == 1;
        this.abilitatoPreconto = abilitatoPreconto == 1;
        this.abilitatoSvuotaTavoli = abilitatoSvuotaTavoli == 1;
        this.abilitatoDividiTavoli = abilitatoDividiTavoli == 1;
        this.abilitatoSpostaTavoli = abilitatoSpostaTavoli == 1;
        this.abilitatoUnisciTavoli = abilitatoUnisciTavoli == 1;
        this.abilitatoMessaggi = abilitatoMessaggi == 1;
        this.abilitatoRistampa = abilitatoRistampa == 1;
        this.configurazioni = configurazioni == 1;
        this.svuotaTabelle = svuotaTabelle == 1;
        this.variantiPersonalizzate = variantiPersonalizzate == 1;
        this.commentiPersonalizzati = commentiPersonalizzati == 1;
        this.messaggiPersonalizzati = messaggiPersonalizzati == 1;
        this.ristampaTurni = ristampaTurni == 1;
        this.avanzaTurni = avanzaTurni == 1;
        this.modificaRigo = modificaRigo == 1;
        this.showMessaggi = showMessaggi == 1;
        this.stampaBluetooth = stampaBluetooth == 1;
        this.eliminaRigo = eliminaRigo == 1;
        this.cambioListino = cambioListino == 1;
        this.saltaCoperto = saltaCoperto == 1;
        this.showMenu = showMenu == 1;
        this.variantiAZero = variantiAZero == 1;
        this.inviaSenzaStampare = inviaSenzaStampare == 1;
        this.stampaFiscale = stampaFiscale == 1;
        // These two are kept as raw ints rather than flags; getOpAnnullaComanda converts the
        // cancel-operation code on demand.
        this.idCassiereAssociato = idCassiereAssociato;
        this.operazioneAnnulloComanda = operazioneAnnulloComanda;
        this.showScorteProdotti = showScorteProdotti == 1;
        this.editTrasmesso = editTrasmesso == 1;
        this.showCoperti = showCoperti == 1;
        this.showTotale = showTotale == 1;
        this.showUltOp = showUltOp == 1;
        this.showTurni = showTurni == 1;
        this.showTimer = showTimer == 1;
        this.usePosCf = usePosCf == 1;
    }

    /**
     * Default waiter named "Cameriere" with a fixed password. Every flag is on except
     * stampaBluetooth, cambioListino, saltaCoperto, stampaFiscale, showScorteProdotti,
     * editTrasmesso and usePosCf, and idCassiereAssociato is 0 while operazioneAnnulloComanda is
     * 1. The literals are positional, so a change to the constructor order must be mirrored here.
     */
    public static Cameriere cameriereBase(){
        return new Cameriere("Cameriere", 1, 1, "1", 1, 1, 1,
                1, 1, 1, 1, 1, 1, 1, 1,
                1, 1, 1, 1, 1, 0, 1, 0,
                0, 1, 1, 1, 0, 0, 1, 0,
                0, 1, 1, 1, 1, 1, 0);
    }

    public boolean getRistampaTurni() {
        return ristampaTurni;
    }
    public boolean getAvanzaTurni() {
        return avanzaTurni;
    }

    public boolean getConfigurazioni() {
        return configurazioni;
    }

    public boolean getSvuotaTabelle() { return svuotaTabelle; }

    public boolean getVariantiPersonalizzate() {
        return variantiPersonalizzate;
    }

    public boolean getCommentiPersonalizzati() {
        return commentiPersonalizzati;
    }

    public boolean getMessaggiPersonalizzati() {
        return messaggiPersonalizzati;
    }

    public boolean getAbilitatoDividiTavoli() {
        return abilitatoDividiTavoli;
    }

    public boolean getAbilitatoSpostaTavoli() {
        return abilitatoSpostaTavoli;
    }

    public boolean getAbilitatoUnisciTavoli() {
        return abilitatoUnisciTavoli;
    }

    public boolean getAbilitatoMessaggi() {
        return abilitatoMessaggi;
    }

    public boolean getAbilitatoPreconto() {
        return abilitatoPreconto;
    }

    public boolean getAbilitatoSvuotaTavoli() {
        return abilitatoSvuotaTavoli;
    }

    public boolean getAbilitatoAltriTavoli() {
        return abilitatoAltriTavoli;
    }

    public boolean getAbilitatoAnnulloComande() {
        return abilitatoAnnulloComande;
    }

    public boolean getAbilitatoRistampa() {
        return abilitatoRistampa;
    }

    public boolean getModificaRigo() {
        return modificaRigo;
    }

    public boolean getShowMessaggi() {
        return showMessaggi;
    }

    public boolean getStampaBluetooth() {
        return stampaBluetooth;
    }

    public boolean getEliminaRigo() {
        return eliminaRigo;
    }

    public boolean getCambioListino() {
        return cambioListino;
    }

    public boolean getsSaltaCoperto() {
        return saltaCoperto;
    }

    public boolean getShowMenu() {
        return showMenu;
    }

    public boolean getVariantiAZero() {
        return variantiAZero;
    }

    public boolean getInviaSenzaStampare() {
        return inviaSenzaStampare;
    }

    public boolean getStampaFiscale() {
        return stampaFiscale;
    }

    /**
     * Returns the raw cashier id given at construction; nothing here checks it against an existing
     * cashier.
     */
    public int getIdCassiereAssociato() {
        return idCassiereAssociato;
    }

    public int getOperazioneAnnulloComandaInt() {
        return operazioneAnnulloComanda;
    }

    /**
     * Converts the stored int through RichiestaOpType.fromValue on every call;
     * getOperazioneAnnulloComandaInt returns the raw number instead.
     */
    public RichiestaOpType getOpAnnullaComanda(){
        return RichiestaOpType.fromValue(operazioneAnnulloComanda);
    }

    public boolean getShowScorteProdotti() {
        return showScorteProdotti;
    }

    public boolean getEditTrasmesso() {
        return editTrasmesso;
    }

    /**
     * The is-prefixed getters serve the display flags at the end of the constructor list, while
     * the earlier flags use get-prefixed names.
     */
    public boolean isShowTimer() {
        return showTimer;
    }

    public boolean isShowTurni() {
        return showTurni;
    }

    public boolean isShowUltOp() {
        return showUltOp;
    }

    public boolean isShowTotale() {
        return showTotale;
    }

    public boolean isShowCoperti() {
        return showCoperti;
    }

    public boolean isUsePosCf() {
        return usePosCf;
    }

}
