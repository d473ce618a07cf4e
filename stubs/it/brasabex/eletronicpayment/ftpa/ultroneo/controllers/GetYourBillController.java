// Stand-in for the Get Your Bill client of the payment maker's library: the calls to the Get Your
// Bill invoicing service (the local stub server, through CloudRequest). A 401 on a call made with
// an access token throws GYBUnauthorizedException.
package it.brasabex.eletronicpayment.ftpa.ultroneo.controllers;

import it.brasabex.eletronicpayment.ftpa.ultroneo.exceptions.GYBUnauthorizedException;
import it.brasabex.eletronicpayment.ftpa.ultroneo.models.GYBAuth;
import it.brasabex.eletronicpayment.ftpa.ultroneo.models.GYBCustomer;
import it.brasabex.eletronicpayment.ftpa.ultroneo.models.GYBCustomerRequest;
import it.brasabex.eletronicpayment.ftpa.ultroneo.models.GYBInvoice;
import it.brasabex.eletronicpayment.ftpa.ultroneo.models.GYBInvoiceResponse;
import it.brasabex.eletronicpayment.ftpa.ultroneo.models.GYBInvoiceStatus;
import it.brasabex.eletronicpayment.ftpa.ultroneo.models.GYBWebCodes;
import it.brasabex.eletronicpayment.ftpa.ultroneo.models.GYBWebCodesResponse;
import it.brasabex.eletronicpayment.network.CloudRequest;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.library.printerlibrary.interfaces.LoggerDefault;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.Collections;

public class GetYourBillController {

    public static final String API = "https://api.getyourbill.cloud/v1";
    private final boolean debug;
    private final LoggerDefault logger;

    public GetYourBillController(boolean debug, LoggerDefault logger) {
        this.debug = debug;
        this.logger = logger;
    }

    private HttpResponse call(String method, String path, GYBAuth auth, JSONObject body) {
        HttpResponse r = CloudRequest.send(method, API + path,
                auth == null ? null : Collections.singletonMap("Authorization", "Bearer " + auth.getAccessToken()), body);
        if (logger != null) logger.writeLog("GYB " + method + " " + path + " -> " + r.getHttpCode() + (debug ? " " + r.getJsonObject() : ""));
        if (auth != null && r.getHttpCode() == 401) throw new GYBUnauthorizedException(r.getMessage());
        return r;
    }

    private static GYBInvoiceResponse invoiceResponse(HttpResponse r, String field) {
        boolean ok = r.getHttpCode() == 200;
        return new GYBInvoiceResponse(ok, r.getHttpCode(), ok && field != null ? r.getJsonObject().optString(field) : r.getMessage());
    }

    /** Null when the refresh token is refused. */
    public GYBAuth getGybAuthToken(String refreshToken) {
        try {
            HttpResponse r = call("POST", "/auth/token", null, new JSONObject().put("refreshToken", refreshToken));
            if (r.getHttpCode() != 200) return null;
            return new GYBAuth(r.getJsonObject().getString("accessToken"), r.getJsonObject().getString("refreshToken"));
        } catch (Exception e) {
            return null;
        }
    }

    /** Null when the service holds no such customer. */
    public GYBCustomer getGybCustomer(GYBAuth auth, GYBCustomerRequest request) throws Exception {
        HttpResponse r = call("POST", "/customers/search", auth, request.toJson());
        return r.getHttpCode() == 200 ? GYBCustomer.from(r.getJsonObject()) : null;
    }

    public GYBInvoiceResponse getInvoiceRecoverCode(GYBAuth auth, int invoiceNumber) {
        return invoiceResponse(call("GET", "/invoices/recover-code?number=" + invoiceNumber, auth, null), "recoverCode");
    }

    public GYBInvoiceResponse sendInvoice(GYBAuth auth, GYBInvoice invoice) throws Exception {
        return invoiceResponse(call("POST", "/invoices", auth, invoice.toJson()), null);
    }

    public GYBInvoiceResponse cancelInvoice(GYBAuth auth, String recoverCode) throws Exception {
        return invoiceResponse(call("DELETE", "/invoices/" + URLEncoder.encode(recoverCode, "UTF-8"), auth, null), null);
    }

    /** Null when the service does not answer with a state. */
    public GYBInvoiceStatus getInvoiceStatus(GYBAuth auth, String recoverCode) throws Exception {
        HttpResponse r = call("GET", "/invoices/" + URLEncoder.encode(recoverCode, "UTF-8") + "/status", auth, null);
        if (r.getHttpCode() != 200) return null;
        return new GYBInvoiceStatus(r.getJsonObject().optInt("elaborationState"), r.getJsonObject().optString("sdiError"));
    }

    public GYBWebCodesResponse getPrintableWebCodes(GYBAuth auth) {
        HttpResponse r = call("GET", "/webcodes", auth, null);
        if (r.getHttpCode() != 200) return new GYBWebCodesResponse(false, r.getHttpCode(), r.getMessage());
        JSONObject o = r.getJsonObject();
        return new GYBWebCodesResponse(new GYBWebCodes(o.optString("code"), o.optString("license"), o.optString("locationId")));
    }
}
