/*
 * Holds the filter values for a movement search. These are barcode, number, date and a from/to
 * period as strings; cashier, fidelity, gift-card, sala and tavolo ids; a RicercaMovimentoType;
 * and an optional ItemOrderRow sort order. Every other constructor delegates to the ten-argument
 * one, filling the values it lacks with defaults. noFilter then reports whether the text and int
 * criteria it checks are all unset.
 */
package it.obvedor.wycash.models;

import it.obvedor.wycash.evalue.RicercaMovimentoType;

public class ItemSearchMovimentiCassa {
    private ItemOrderRow itemOrderRow;
    /**
     * None of these four may be null, because noFilter calls isEmpty on each of them.
     */
    private String barcodeScontrino, dataScontrino, periodoScontrinoDal, periodoScontrinoAl;
    /**
     * noFilter ignores both ids, so a search set only by fidelity or gift card still reports no
     * filter.
     */
    private long idFidelity, idGiftCardPayment;
    private int numeroScontrino, idCassiere,idSala,idTavolo;
    private RicercaMovimentoType tipoScontrino;


    /**
     * Leaves both period strings empty and uses -1 as the gift-card id.
     */
    public ItemSearchMovimentiCassa(String barcodeScontrino, int numeroScontrino, String dataScontrino, int idCassiere, long idFidelity, RicercaMovimentoType tipoScontrino, int idSala) {
        this(barcodeScontrino, numeroScontrino, dataScontrino, idCassiere, idFidelity, "", "", tipoScontrino, -1,idSala);
    }

    /**
     * Same as the main constructor, with idSala fixed at -1.
     */
    public ItemSearchMovimentiCassa(String barcodeScontrino, int numeroScontrino, String dataScontrino, int idCassiere, long idFidelity,
                                    String periodoScontrinoDal, String periodoScontrinoAl, RicercaMovimentoType tipoScontrino, long idGiftCardPayment) {
        this(barcodeScontrino, numeroScontrino, dataScontrino, idCassiere, idFidelity, periodoScontrinoDal, periodoScontrinoAl, tipoScontrino, idGiftCardPayment, -1);
    }

    /**
     * idTavolo always starts at 0 and can only be changed afterwards through setIdTavolo.
     * itemOrderRow is left null.
     */
    public ItemSearchMovimentiCassa(String barcodeScontrino, int numeroScontrino, String dataScontrino, int idCassiere, long idFidelity,
                                    String periodoScontrinoDal, String periodoScontrinoAl, RicercaMovimentoType tipoScontrino, long idGiftCardPayment, int idSala) {
        this.barcodeScontrino = barcodeScontrino;
        this.numeroScontrino = numeroScontrino;
        this.dataScontrino = dataScontrino;
        this.idCassiere = idCassiere;
        this.idFidelity = idFidelity;
        this.tipoScontrino = tipoScontrino;
        this.periodoScontrinoDal = periodoScontrinoDal;
        this.periodoScontrinoAl = periodoScontrinoAl;
        this.idGiftCardPayment = idGiftCardPayment;
        this.idSala= idSala;
        this.idTavolo = 0;
    }
    /**
     * Passes an empty date and -1 for both the gift-card and the sala ids.
     */
    public ItemSearchMovimentiCassa(String barcodeScontrino, int numeroScontrino,int idCassiere, long idFidelity,
                                    String periodoScontrinoDal, String periodoScontrinoAl, RicercaMovimentoType tipoScontrino) {
        this(barcodeScontrino,numeroScontrino,"",idCassiere,idFidelity,periodoScontrinoDal,periodoScontrinoAl,tipoScontrino, -1,-1);
    }

    /**
     * Same as the previous constructor, but keeps the given idSala.
     */
    public ItemSearchMovimentiCassa(String barcodeScontrino, int numeroScontrino,int idCassiere, long idFidelity,
                                    String periodoScontrinoDal, String periodoScontrinoAl, RicercaMovimentoType tipoScontrino,int idSala) {
        this(barcodeScontrino,numeroScontrino,"",idCassiere,idFidelity,periodoScontrinoDal,periodoScontrinoAl,tipoScontrino, -1,idSala);
    }


    /**
     * The accessors use the name FidelityCard, while the field is idFidelity; both refer to the
     * same value.
     */
    public long getFidelityCard() {
        return idFidelity;
    }

    public void setFidelityCard(long idFidelityCard) {
        this.idFidelity = idFidelityCard;
    }

    public String getBarcodeScontrino() {
        return barcodeScontrino;
    }

    public void setBarcodeScontrino(String barcodeScontrino) {
        this.barcodeScontrino = barcodeScontrino;
    }

    public int getNumeroScontrino() {
        return numeroScontrino;
    }

    public void setNumeroScontrino(int numeroScontrino) {
        this.numeroScontrino = numeroScontrino;
    }

    public String getDataScontrino() {
        return dataScontrino;
    }

    public void setDataScontrino(String dataScontrino) {
        this.dataScontrino = dataScontrino;
    }

    public int getIdCassiere() {
        return idCassiere;
    }

    public void setIdCassiere(int idCassiere) {
        this.idCassiere = idCassiere;
    }

    public RicercaMovimentoType getTipoScontrino() {
        return tipoScontrino;
    }

    public void setTipoScontrino(RicercaMovimentoType tipoScontrino) {
        this.tipoScontrino = tipoScontrino;
    }

    public String getPeriodoScontrinoDal() {
        return periodoScontrinoDal;
    }

    public void setPeriodoScontrinoDal(String periodoScontrinoDal) {
        this.periodoScontrinoDal = periodoScontrinoDal;
    }

    public String getPeriodoScontrinoAl() {
        return periodoScontrinoAl;
    }

    public void setPeriodoScontrinoAl(String periodoScontrinoAl) {
        this.periodoScontrinoAl = periodoScontrinoAl;
    }

    public long getIdGiftCardPayment() {
        return idGiftCardPayment;
    }

    public void setIdGiftCardPayment(long idGiftCardPayment) {
        this.idGiftCardPayment = idGiftCardPayment;
    }

    public ItemOrderRow getItemOrderRow() {
        return itemOrderRow;
    }

    public void setItemOrderRow(ItemOrderRow itemOrderRow) {
        this.itemOrderRow = itemOrderRow;
    }

    public void setIdTavolo(int idTavolo){
        this.idTavolo = idTavolo;
    }

    public int getIdTavolo() {
        return idTavolo;
    }

    public int getIdSala() {
        return idSala;
    }

    public void setIdSala(int idSala) {
        this.idSala = idSala;
    }

    /**
     * True only when all four strings are empty and the number, cassiere, sala and tavolo values
     * are zero or negative. For example, the seven-argument constructor with empty strings, number
     * 0 and cassiere 0 sets idSala to -1 and idTavolo to 0, so this returns true. Calling
     * setIdTavolo(5) afterwards makes it false. tipoScontrino and the fidelity and gift-card ids
     * play no part, and a null string throws NullPointerException.
     */
    public boolean noFilter(){
        return this.barcodeScontrino.isEmpty() &&
                this.periodoScontrinoAl.isEmpty() &&
                this.periodoScontrinoDal.isEmpty() &&
                this.dataScontrino.isEmpty() &&
                this.numeroScontrino <= 0 &&
                this.idCassiere <= 0 &&
                this.idSala<=0 &&
                this.idTavolo<=0;
    }

    /**
     * Ascending and descending sort pairs, kept in itemOrderRow, where null means no order was
     * set.
     */
    public enum ItemOrderRow {
        CODART_ASC, CODART_DESC,
        DESCRZIONE_ASC, DESCRIZIONE_DESC,
        QTA_ASC, QTA_DESC,
        TOTALE_ASC, TOTALE_DESC
    }
}
