// Stand-in for the Dojo client of the payment maker's library: a reply of Dojo's API.
package it.brasabex.eletronicpayment.dojo.results;

import it.brasabex.library.network.HttpResponse;

public class DojoResponse {
    private final int httpCode;
    private final String message;
    private final String response;

    public DojoResponse(HttpResponse r) {
        this.httpCode = r.getHttpCode();
        this.message = r.getMessage() == null ? "" : r.getMessage();
        this.response = r.getJsonObject() == null ? "" : r.getJsonObject().toString();
    }

    public int getHttpCode() {
        return httpCode;
    }

    public String getMessage() {
        return message;
    }

    public String getResponse() {
        return response;
    }

    public boolean haveError() {
        return httpCode < 200 || httpCode >= 300;
    }
}
