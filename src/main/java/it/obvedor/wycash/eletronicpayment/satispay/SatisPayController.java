/*
 * Builds the JSON request bodies for a SatisPay proxy API and holds the endpoint URLs they are
 * posted to. Every body except the auth one starts from baseOBJ, which stamps the app name, app
 * version and key id. The public builders then add the fields for listing, reading, creating or
 * updating a payment, and authRequest carries a token in place of the key id. The base URL and app
 * name are chosen once, at class load, from WycashModels.isWycash().
 */
package it.obvedor.wycash.eletronicpayment.satispay;

import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.models.WycashModels;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class SatisPayController {
    /**
     * A static initialiser runs once, so a flavour change at runtime does not change the URLs
     * already built from it.
     */
    public static final String BASE_CLOUD = WycashModels.isWycash() ? "https://cloud-a.example" : "https://cloud-b.example";
    public static final String BASE_API_ENDPOINT = BASE_CLOUD + "/api/satispay.api.php";
    public static final String AUTH = BASE_API_ENDPOINT + "/auth";
    public static final String LIST_PAYMENTS = BASE_API_ENDPOINT + "/payments";
    public static final String GET_PAYMENT = BASE_API_ENDPOINT + "/payment";
    public static final String UPDATE_PAYMENT = BASE_API_ENDPOINT + "/payment-update";
    public static final String CREATE_PAYMENT = BASE_API_ENDPOINT + "/payment-create";


    //PARAMS

    private static final String PARAM_AMOUNT = "amount";

    private static final String PARAM_KEYID = "keyId";

    private static final String PARAM_APP_NAME = "appName";

    private static final String PARAM_APP_VERSION = "appVersion";

    private static final String PARAM_TOKEN = "token";

    private static final String PARAM_PAYMENT_ACTION = "paymentAction";

    private static final String PARAM_PAYMENT_ID = "paymentId";

    private static final String PARAM_EXPIRATION_DATE = "expirationDate";

    private static final String PARAM_LIST_AFTER_ID = "startingAfter";

    private static final String PARAM_LIMIT = "limit";

    private static final String STATUS_FILTER = "status";

    //VALUES

    private static final String APPNAME = WycashModels.isWycash() ? "Wycash Pro" : "Wendy";

    private static final String APP_VERSION = "3.0.4.1";

    /**
     * Shared header for the keyed requests; callers add their own fields to the returned object.
     */
    private static JSONObject baseOBJ(String keyId) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put(PARAM_APP_NAME, APPNAME);
        obj.put(PARAM_APP_VERSION, APP_VERSION);
        obj.put(PARAM_KEYID, keyId);
        return obj;
    }

    /**
     * Carries a token instead of a key id, so it does not go through baseOBJ.
     */
    public static JSONObject authRequest( String token) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put(PARAM_APP_NAME, APPNAME);
        obj.put(PARAM_APP_VERSION, APP_VERSION);
        obj.put(PARAM_TOKEN, token);
        return obj;
    }

    public static JSONObject bodyRequestList(String keyId, int limit) throws JSONException {
        // Default listing: no cursor (empty afterId) and only PENDING payments.
        return bodyRequestList(keyId, limit, "", SatispayItem.PaymentStatus.PENDING);
    }

    public static JSONObject bodyRequestList(String keyId, int limit, String afterId, SatispayItem.PaymentStatus status) throws JSONException {
        JSONObject obj = baseOBJ(keyId);
        obj.put(PARAM_LIMIT, limit);
        obj.put(STATUS_FILTER, status);
        // afterId must not be null, because calling isEmpty on null throws; an empty string means
        // the first page, so the cursor key is left out.
        if (!afterId.isEmpty())
            obj.put(PARAM_LIST_AFTER_ID, afterId);
        return obj;
    }

    public static JSONObject bodyRequestUpdatePayment(String keyId, String paymentId, PaymentAction action) throws JSONException {
        JSONObject obj = baseOBJ(keyId);
        obj.put(PARAM_PAYMENT_ID, paymentId);
        // Sends the enum constant name, e.g. CANCEL_OR_REFUND, since PaymentAction does not
        // override toString.
        obj.put(PARAM_PAYMENT_ACTION, action.toString());
        return obj;
    }

    /**
     * Example: an amount of 12.5 formats as "12,50" and becomes 1250; 3 gives "3,00" and 300.
     * Extra decimals are rounded by the format before the comma is removed.
     */
    public static JSONObject bodyCreatePayment(String keyId, double amount) throws JSONException {
        JSONObject obj = baseOBJ(keyId);
        // amount in cents: two decimals with comma separator, then the comma removed
        obj.put(PARAM_AMOUNT, Long.parseLong(String.format(Locale.ITALY, "%.2f", Double.valueOf(amount)).replace(",", "")));
        // The pattern writes a literal Z, so the zero-offset zone is what makes the stamped time
        // match that suffix.
        obj.put(PARAM_EXPIRATION_DATE,
                DateController.todayAndHourAddMin(2,
                        "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                        TimeZone.getTimeZone("Etc/GMT-0")));
        return obj;
    }

    public static JSONObject bodyRequestPayment(String keyId, String paymentId) throws JSONException {
        JSONObject obj = baseOBJ(keyId);
        obj.put(PARAM_PAYMENT_ID, paymentId);
        return obj;
    }

    public enum PaymentAction {
        ACCEPT,
        CANCEL,
        CANCEL_OR_REFUND
    }
}
