/*
 * Mutable result of a fiscal print step. It carries whether the first row has been printed, an
 * operation number, a paid or returned amount and the printer's reply packet. All four values are
 * set in the constructor, and each can be overwritten through its setter.
 */
package it.obvedor.wycash.models.stampa;

import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;

public class ItemResponseFiscal {

    private boolean firstRowPrinted;
    private int numOperazione;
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
     * Writes the same field that getReplyPacketData reads, despite the different name.
     */
    public void setResponseData(ReplyPacketData replyPacketData) {
        this.replyPacketData = replyPacketData;
    }

    public ReplyPacketData getReplyPacketData() {
        return replyPacketData;
    }
}
