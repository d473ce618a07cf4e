// Stand-in for the Get Your Bill client of the payment maker's library: the outcome of an invoice
// call; its message is the service's text, or the recover code when one was asked for.
package it.brasabex.eletronicpayment.ftpa.ultroneo.models;

public class GYBInvoiceResponse {
    private final boolean success;
    private final int httpCode;
    private final String message;

    public GYBInvoiceResponse(boolean success, int httpCode, String message) {
        this.success = success;
        this.httpCode = httpCode;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public String getMessage() {
        return message;
    }
}
