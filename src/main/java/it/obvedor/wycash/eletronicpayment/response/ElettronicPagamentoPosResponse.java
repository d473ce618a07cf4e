/*
 * Holds the outcome of a POS payment: payment id, transaction result, message, receipt, total and
 * number of copies. The constructors chain down to the six-argument one, either from a JSON object
 * or from plain values. Total and copies are final; the text fields have setters, except
 * idPayment.
 */
package it.obvedor.wycash.eletronicpayment.response;

import org.json.JSONObject;

public class ElettronicPagamentoPosResponse {

    private String idPayment,resultPaymentTransaction, message, ricevuta;
    private final double totale;
    private final int copie;

    /**
     * Copies come from the "copie" key, defaulting to 0 when it is missing.
     */
    public ElettronicPagamentoPosResponse(JSONObject json) {
        this(json, json.optInt("copie",0));
    }

    public ElettronicPagamentoPosResponse(JSONObject json,int copie) {
        // With org.json opt getters, a missing text key gives "" and a missing "totale" gives NaN,
        // not zero.
        this(json.optString("idPayment"), json.optString("resultPaymentTransaction"), json.optString("message"), json.optString("ricevuta"), json.optDouble("totale"), copie);
    }

    public ElettronicPagamentoPosResponse(String resultPaymentTransaction, String message, String ricevuta, double totale, int copie) {
        // Without an explicit id the payment id is the empty string.
        this("", resultPaymentTransaction, message, ricevuta, totale , copie);
    }

    public ElettronicPagamentoPosResponse(String idPayment,String resultPaymentTransaction, String message, String ricevuta, double totale, int copie) {
        this.idPayment = idPayment;
        this.resultPaymentTransaction = resultPaymentTransaction;
        this.message = message;
        this.ricevuta = ricevuta;
        this.totale = totale;
        this.copie = copie;
    }

    public String getResultPaymentTransaction() {
        return resultPaymentTransaction;
    }

    public void setResultPaymentTransaction(String resultPaymentTransaction) {
        this.resultPaymentTransaction = resultPaymentTransaction;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getRicevuta() {
        return ricevuta;
    }

    public void setRicevuta(String ricevuta) {
        this.ricevuta = ricevuta;
    }

    public double getTotale() {
        return totale;
    }

    public String getIdPayment() {
        return idPayment;
    }

    public int getCopie() {
        return copie;
    }
}
