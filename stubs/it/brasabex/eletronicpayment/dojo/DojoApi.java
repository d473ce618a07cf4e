// Stand-in for the Dojo client of the payment maker's library: the calls to Dojo's REST API
// (payment intents and terminal sessions), reaching the local stub server through CloudRequest.
package it.brasabex.eletronicpayment.dojo;

import it.brasabex.eletronicpayment.dojo.models.DojoConfiguration;
import it.brasabex.eletronicpayment.network.CloudRequest;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.library.printerlibrary.interfaces.LoggerDefault;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public final class DojoApi {

    public static final String API = "https://api.dojo.tech";
    private final DojoConfiguration configuration;
    private final LoggerDefault logger;

    public DojoApi(DojoConfiguration configuration, LoggerDefault logger) {
        this.configuration = configuration;
        this.logger = logger;
    }

    public HttpResponse call(String method, String path, JSONObject body) {
        Map<String, String> h = new HashMap<>();
        h.put("Authorization", "Basic " + configuration.getApiKey());
        h.put("reseller-id", configuration.getResellerId());
        h.put("version", "2024-02-05");
        HttpResponse r = CloudRequest.send(method, API + path, h, body);
        if (logger != null) logger.writeLog("DOJO " + method + " " + path + " -> " + r.getHttpCode());
        return r;
    }
}
