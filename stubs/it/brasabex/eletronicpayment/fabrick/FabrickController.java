// Stand-in for the Fabrick client of the payment maker's library: registers an API key for this
// device at Fabrick's service (the local stub server, through CloudRequest) and forgets the device's
// personification when the key changes.
package it.brasabex.eletronicpayment.fabrick;

import it.brasabex.eletronicpayment.network.CloudRequest;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.utilslibrary.interfaces.LogDebug;

import org.json.JSONException;
import org.json.JSONObject;

public class FabrickController {

    public static final String API = "https://softpos.fabrick.com/api/v1";
    private static FabrickController instance;
    private final boolean debug;
    private final LogDebug logDebug;
    /** The device of the last registration; null once reset. */
    private String personifiedDevice;

    private FabrickController(boolean debug, LogDebug logDebug) {
        this.debug = debug;
        this.logDebug = logDebug;
    }

    public static synchronized FabrickController getInstance(boolean debug, LogDebug logDebug) {
        if (instance == null || instance.debug != debug) instance = new FabrickController(debug, logDebug);
        return instance;
    }

    /** 200/201 with {"authCode": ...} when the key is accepted for this device. */
    public HttpResponse registerApiKey(String apiKey, String deviceId, Platform platform) throws JSONException {
        HttpResponse r = CloudRequest.send("POST", API + "/register", null,
                new JSONObject().put("apiKey", apiKey).put("deviceId", deviceId).put("platform", platform.name()));
        if (r.getHttpCode() == 200 || r.getHttpCode() == 201) personifiedDevice = deviceId;
        if (debug && logDebug != null) logDebug.write("FABRICK", "register " + deviceId + " -> " + r.getHttpCode());
        return r;
    }

    public synchronized void resetPersonification() {
        if (personifiedDevice != null)
            CloudRequest.send("DELETE", API + "/register/" + personifiedDevice, null, null);
        personifiedDevice = null;
    }
}
