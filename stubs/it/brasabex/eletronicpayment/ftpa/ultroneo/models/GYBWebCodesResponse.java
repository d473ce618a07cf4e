// Stand-in for the Get Your Bill client of the payment maker's library: the outcome of the web-codes call.
package it.brasabex.eletronicpayment.ftpa.ultroneo.models;

public class GYBWebCodesResponse extends GYBInvoiceResponse {
    private GYBWebCodes gybWebCodes;

    public GYBWebCodesResponse(boolean success, int httpCode, String message) {
        super(success, httpCode, message);
    }

    public GYBWebCodesResponse(GYBWebCodes gybWebCodes) {
        super(true, 200, null);
        this.gybWebCodes = gybWebCodes;
    }

    public GYBWebCodes getGybWebCodes() {
        return gybWebCodes;
    }
}
