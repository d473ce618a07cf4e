// Stand-in for the Dojo client of the payment maker's library: the last state of a terminal session.
package it.brasabex.eletronicpayment.dojo.results;

import it.brasabex.library.network.HttpResponse;

public class DojoRetrieveResponse extends DojoResponse {
    private final String status;
    private final String ricevuta;

    public DojoRetrieveResponse(HttpResponse r) {
        super(r);
        this.status = r.getJsonObject() == null ? "" : r.getJsonObject().optString("status");
        this.ricevuta = r.getJsonObject() == null ? "" : r.getJsonObject().optString("receipt");
    }

    public String getStatus() {
        return status;
    }

    public boolean isSuccess() {
        return "Captured".equalsIgnoreCase(status) || "Authorized".equalsIgnoreCase(status);
    }

    public boolean isDeclined() {
        return "Declined".equalsIgnoreCase(status);
    }

    public boolean isCancelled() {
        return "Canceled".equalsIgnoreCase(status) || "Cancelled".equalsIgnoreCase(status);
    }

    public boolean isExpired() {
        return "Expired".equalsIgnoreCase(status);
    }

    /** Still at the terminal: created, waiting for the card or for the signature check. */
    public boolean isPending() {
        return !isSuccess() && !isDeclined() && !isCancelled() && !isExpired();
    }

    public boolean needsSignature() {
        return "SignatureVerificationRequired".equalsIgnoreCase(status);
    }

    public String getRicevuta() {
        return ricevuta;
    }
}
