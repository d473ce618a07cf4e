/*
 * Bundles a Cliente, a date string, numbers, a PagamentoFTPA, FTPAData, a Destinazione and flags
 * passed in at construction. Further values are filled in later through setters: notes, a
 * VenditaVoceGenerica, a receipt string and a copy count. Only the number, notes, sale, receipt
 * text and copy count can change after construction; everything else is final.
 */
package it.obvedor.wycash.models;

import it.obvedor.wycash.models.customer.Cliente;
import it.obvedor.wycash.models.customer.Destinazione;
import it.obvedor.wycash.models.ftpa.FTPAData;
import it.obvedor.wycash.models.ftpa.PagamentoFTPA;

import java.util.ArrayList;

public class ItemInvoicePrintable {
    private final Cliente clienteFattura;
    private final String dataFattura;
    /**
     * Not final, unlike the other constructor values, so setNumeroFattura can reassign it after
     * creation.
     */
    private int numeroFattura;
    private final int numeroCopieFattura;
    private final PagamentoFTPA pagamentoFTPA;
    private ArrayList<Nota> note;
    private VenditaVoceGenerica venditaVoceGenerica;
    private final FTPAData ftPaData;
    private final boolean isSplitPayment;
    private String ricevutaPos;
    private final String gybRecoverCode;
    private final Destinazione destinazione;
    /**
     * The constructor never sets it, so it stays 0 until setCopiePos is called.
     */
    private int copiePos;

    /**
     * The notes and the sale start null and the receipt text starts empty. The hasSplitPayment
     * argument is stored as isSplitPayment.
     */
    public ItemInvoicePrintable(Cliente clienteFattura, String dataFattura, int numeroFattura, int numeroCopieFattura,
                                PagamentoFTPA pagamentoFTPA, FTPAData ftPaData, boolean hasSplitPayment, String gybRecoverCode, Destinazione destinazione) {
        this.clienteFattura = clienteFattura;
        this.dataFattura = dataFattura;
        this.numeroFattura = numeroFattura;
        this.numeroCopieFattura = numeroCopieFattura;
        this.pagamentoFTPA = pagamentoFTPA;
        // Left null here because getNote creates the list on first read.
        this.note = null;
        this.venditaVoceGenerica = null;
        this.ftPaData = ftPaData;
        this.isSplitPayment = hasSplitPayment;
        // Starts as an empty string rather than null, so getRicevutaPos returns non-null until a
        // null is passed to setRicevutaPos.
        this.ricevutaPos = "";
        this.gybRecoverCode = gybRecoverCode;
        this.destinazione = destinazione;
    }

    public Destinazione getDestinazione() {
        return destinazione;
    }

    public String getGybRecoverCode() {
        return gybRecoverCode;
    }

    public boolean isSplitPayment() {
        return isSplitPayment;
    }

    public FTPAData getFtPaData() {
        return ftPaData;
    }

    public Cliente getClienteFattura() {
        return clienteFattura;
    }

    public String getDataFattura() {
        return dataFattura;
    }

    public int getNumeroFattura() {
        return numeroFattura;
    }

    public void setNumeroFattura(int numeroFattura) {
        this.numeroFattura = numeroFattura;
    }

    public int getNumeroCopieFattura() {
        return numeroCopieFattura;
    }

    public PagamentoFTPA getPagamentoFTPA() {
        return pagamentoFTPA;
    }

    /**
     * Creates an empty list on the first call, so this never returns null, even after
     * setNote(null). Later calls return that same instance, and callers may modify it.
     */
    public ArrayList<Nota> getNote() {
        if (note == null)
            note = new ArrayList<>();
        return note;
    }

    public VenditaVoceGenerica getVenditaVoceGenerica() {
        return venditaVoceGenerica;
    }

    public void setVenditaVoceGenerica(VenditaVoceGenerica venditaVoceGenerica) {
        this.venditaVoceGenerica = venditaVoceGenerica;
    }

    public void setNote(ArrayList<Nota> note) {
        this.note = note;
    }

    public String getRicevutaPos() {
        return ricevutaPos;
    }

    public void setRicevutaPos(String ricevutaPos) {
        this.ricevutaPos = ricevutaPos;
    }

    public void setCopiePos(int copie) {
        this.copiePos = copie;
    }

    public int getCopiePos() {
        return copiePos;
    }
}
