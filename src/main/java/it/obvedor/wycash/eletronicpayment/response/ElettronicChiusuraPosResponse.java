/*
 * Mutable holder for the outcome of a POS closing: a result code, its description and the receipt
 * text, all stored as given with no validation or parsing, and each replaceable through its
 * setter.
 */
package it.obvedor.wycash.eletronicpayment.response;

public class ElettronicChiusuraPosResponse {

    private String resultOfTransaction;
    private String transactionDescription;
    private String receipt;

    public ElettronicChiusuraPosResponse(String resultOfTransaction, String transactionDescription, String receipt) {
        this.resultOfTransaction = resultOfTransaction;
        this.transactionDescription = transactionDescription;
        this.receipt = receipt;
    }

    public String getResultOfTransaction() {
        return resultOfTransaction;
    }

    public void setResultOfTransaction(String resultOfTransaction) {
        this.resultOfTransaction = resultOfTransaction;
    }

    public String getTransactionDescription() {
        return transactionDescription;
    }

    public void setTransactionDescription(String transactionDescription) {
        this.transactionDescription = transactionDescription;
    }

    public String getReceipt() {
        return receipt;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }
}
