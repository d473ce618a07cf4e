/*
 * Mutable result holder with a first-row flag, an operation number, an amount and a
 * ReplyPacketData. All four are set in the constructor and each can be replaced by its setter.
 */
package it.obvedor.wycash.models;

import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;

public class ItemResponseFiscal {
    private boolean firstRowPrinted;
    private int numOperazione;
    /**
     * A plain double with no rounding applied here.
     */
    private double pagatoResoMerce;
    private ReplyPacketData replyPacketData;

    public ItemResponseFiscal(boolean firstRowPrinted, int numOperazione, double pagatoResoMerce, ReplyPacketData replyPacketData) {
        this.firstRowPrinted = firstRowPrinted;
        this.numOperazione = numOperazione;
        this.pagatoResoMerce = pagatoResoMerce;
        this.replyPacketData = replyPacketData;
    }

    public boolean isFirstRowPrinted() {
        return firstRowPrinted;
    }

    public void setFirstRowPrinted(boolean firstRowPrinted) {
        this.firstRowPrinted = firstRowPrinted;
    }

    public int getNumOperazione() {
        return numOperazione;
    }

    public void setNumOperazione(int numOperazione) {
        this.numOperazione = numOperazione;
    }

    public double getPagatoResoMerce() {
        return pagatoResoMerce;
    }

    public void setPagatoResoMerce(double pagatoResoMerce) {
        this.pagatoResoMerce = pagatoResoMerce;
    }

    /**
     * Named differently from its getter getReplyPacketData, but both act on the same field.
     */
    public void setResponseData(ReplyPacketData responseData) {
        this.replyPacketData = responseData;
    }

    public ReplyPacketData getReplyPacketData() {
        return replyPacketData;
    }
}
