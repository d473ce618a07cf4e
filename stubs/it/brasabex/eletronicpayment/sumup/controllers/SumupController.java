// Stand-in for the SumUp client of the payment maker's library: the calls to SumUp's Cloud API for
// Solo readers, reaching the local stub server through CloudRequest.
package it.brasabex.eletronicpayment.sumup.controllers;

import it.brasabex.eletronicpayment.network.CloudRequest;
import it.brasabex.eletronicpayment.sumup.models.SumupCheckout;
import it.brasabex.eletronicpayment.sumup.models.SumupConfiguration;
import it.brasabex.eletronicpayment.sumup.models.SumupDevice;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.library.printerlibrary.interfaces.LoggerDefault;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

public class SumupController {

    public static final String API = "https://api.sumup.com/v0.1";
    private final SumupConfiguration configuration;
    private final LoggerDefault logger;

    public SumupController(SumupConfiguration configuration, LoggerDefault logger) {
        this.configuration = configuration;
        this.logger = logger;
    }

    private Map<String, String> auth() {
        return Collections.singletonMap("Authorization", "Bearer " + configuration.getApiKey());
    }

    private String merchant() {
        return API + "/merchants/" + configuration.getMerchantCode();
    }

    private HttpResponse call(String method, String url, JSONObject body) {
        HttpResponse r = CloudRequest.send(method, url, auth(), body);
        if (logger != null) logger.writeLog("SUMUP " + method + " " + url + " -> " + r.getHttpCode());
        return r;
    }

    public HttpResponse getDevices() {
        return call("GET", merchant() + "/readers", null);
    }

    public HttpResponse pairDevice(SumupDevice device) throws JSONException {
        return call("POST", merchant() + "/readers", new JSONObject().put("pairing_code", device.getId()).put("name", device.getName()));
    }

    public HttpResponse unpairDevice(SumupDevice device) {
        return call("DELETE", merchant() + "/readers/" + device.getId(), null);
    }

    public HttpResponse checkout(SumupDevice device, SumupCheckout checkout) throws JSONException {
        return call("POST", merchant() + "/readers/" + device.getId() + "/checkout", checkout.toJson());
    }

    public HttpResponse getTransactionStatus(String clientTransactionId) throws Exception {
        return call("GET", API + "/me/transactions?client_transaction_id=" + URLEncoder.encode(clientTransactionId, "UTF-8"), null);
    }
}
