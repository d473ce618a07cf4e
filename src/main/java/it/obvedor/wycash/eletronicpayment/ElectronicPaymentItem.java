/*
 * Holds the state of one electronic payment: a paid flag and the POS response tied to it, both
 * changeable after construction. ElectronicPaymentStructure groups these items and fills or prunes
 * them, and canPrint tells whether this payment has a receipt worth printing.
 */
package it.obvedor.wycash.eletronicpayment;

import it.obvedor.wycash.eletronicpayment.response.ElettronicPagamentoPosResponse;

public class ElectronicPaymentItem {

    private boolean payed;
    private ElettronicPagamentoPosResponse elettronicPagamentoPosResponse;

    /**
     * Leaves the response null, so canPrint stays false until setPosResponse supplies one.
     */
    public ElectronicPaymentItem(boolean payed) {
        this.payed = payed;
    }

    public ElectronicPaymentItem(boolean payed, ElettronicPagamentoPosResponse elettronicPagamentoPosResponse) {
        this.payed = payed;
        this.elettronicPagamentoPosResponse = elettronicPagamentoPosResponse;
    }

    public boolean isPayed() {
        return payed;
    }

    public boolean canPrint() {
        // The checks short-circuit left to right, so the response getters run only when the item
        // is paid and the response is not null.
        return isPayed() && elettronicPagamentoPosResponse != null && elettronicPagamentoPosResponse.getCopie() > 0 && !elettronicPagamentoPosResponse.getRicevuta().trim().isEmpty();
    }

    public void setPayed(boolean payed) {
        this.payed = payed;
    }


    public ElettronicPagamentoPosResponse getPaymentResponse() {
        return elettronicPagamentoPosResponse;
    }

    public void setPosResponse(ElettronicPagamentoPosResponse elettronicPagamentoPosResponse) {
        this.elettronicPagamentoPosResponse = elettronicPagamentoPosResponse;
    }
}
