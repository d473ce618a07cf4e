/*
 * Holds the data needed to print an invoice. The customer, date, copy count, payment, electronic
 * invoice data, split-payment flag, recovery code and destination are fixed when the object is
 * built. The invoice number stays changeable through setNumeroFattura. Notes, the generic sale
 * item, the POS receipt text and the POS copy count start empty and are filled in later through
 * setters.
 */
package it.obvedor.wycash.models.stampa;

import it.obvedor.wycash.models.Nota;
import it.obvedor.wycash.models.VenditaVoceGenerica;
import it.obvedor.wycash.models.customer.Cliente;
import it.obvedor.wycash.models.customer.Destinazione;
import it.obvedor.wycash.models.ftpa.FTPAData;
import it.obvedor.wycash.models.ftpa.PagamentoFTPA;

import java.util.ArrayList;

/**
 * Item destinato alla stampa della fattura
 */
public class ItemInvoicePrintable {
    private final Cliente clienteFattura;

    private final String dataFattura;
    /**
     * Not final: setNumeroFattura may replace the number passed to the constructor.
     */
    private int numeroFattura;
    private final int numeroCopieFattura;
    private final PagamentoFTPA pagamentoFTPA;
    /**
     * Starts null and is created lazily by getNote, so readers of this item should go through the
     * getter rather than the field.
     */
    private ArrayList<Nota> note;
    private VenditaVoceGenerica venditaVoceGenerica;
    private final FTPAData ftPaData;
    private final boolean isSplitPayment;
    /**
     * Set to an empty string in the constructor, so getRicevutaPos returns "" rather than null
     * until setRicevutaPos is called.
     */
    private String ricevutaPos;
    private final String gybRecoverCode;
    /**
     * Not assigned by the constructor, so it reads 0 until setCopiePos is called.
     */
    private int copiePos;
    private final Destinazione destinazione;

    public ItemInvoicePrintable(Cliente clienteFattura, String dataFattura, int numeroFattura, int numeroCopieFattura, PagamentoFTPA pagamentoFTPA, FTPAData ftPaData, boolean isSplitPayment, String gybRecoverCode, Destinazione destinazione) {
        this.clienteFattura = clienteFattura;
        this.dataFattura = dataFattura;
        this.numeroFattura = numeroFattura;
        this.numeroCopieFattura = numeroCopieFattura;
        this.pagamentoFTPA = pagamentoFTPA;
        this.note = null;
        venditaVoceGenerica = null;
        this.ftPaData = ftPaData;
        this.isSplitPayment = isSplitPayment;
        ricevutaPos = "";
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
     * Creates and stores an empty list on first access, so this never returns null, even after
     * setNote(null). The stored list itself is returned, so notes added to it by a caller become
     * part of this item.
     */
    public ArrayList<Nota> getNote() {
        if (note == null) {
            note = new ArrayList<>();
        }
        return note;
    }

    public VenditaVoceGenerica getVenditaVoceGenerica() {
        return venditaVoceGenerica;
    }

    public void setVenditaVoceGenerica(VenditaVoceGenerica venditaVoceGenerica) {
        this.venditaVoceGenerica = venditaVoceGenerica;
    }

    /**
     * Passing null is allowed: the next getNote call replaces it with a fresh empty list.
     */
    public void setNote(ArrayList<Nota> note) {
        this.note = note;
    }

    public String getRicevutaPos() {
        return ricevutaPos;
    }

    public void setRicevutaPos(String ricevutaPos) {
        this.ricevutaPos = ricevutaPos;
    }

    public void setCopiePos(int copiePos) {
        this.copiePos = copiePos;
    }

    public int getCopiePos() {
        return copiePos;
    }
}
