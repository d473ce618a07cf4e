// Stand-in for the Fabrick client of the payment maker's library: the soft-POS settings, and the
// signed token (JWT, HS256 keyed by the registration's auth code) that the Fabrick POS app is started with.
package it.brasabex.eletronicpayment.fabrick;

import it.brasabex.library.printerlibrary.interfaces.LoggerDefault;
import it.brasabex.utilslibrary.interfaces.LogDebug;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public interface IFabrickProtocol {

    /** Lifetime of a token, in seconds. */
    long JWT_TTL = 300;

    String getApiKey();

    String getAuthCode();

    String getDeviceId();

    LogDebug getDebugLogger();

    LoggerDefault writeLogger();

    boolean isDebug();

    default String createJwt() throws Exception {
        if (getApiKey() == null || getApiKey().isEmpty()) throw new Exception("Api-Key mancante");
        if (getAuthCode() == null || getAuthCode().isEmpty()) throw new Exception("Api-Key non registrata");
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        long now = System.currentTimeMillis() / 1000;
        String header = b64.encodeToString(new JSONObject().put("alg", "HS256").put("typ", "JWT").toString().getBytes(StandardCharsets.UTF_8));
        String body = b64.encodeToString(new JSONObject().put("apiKey", getApiKey()).put("deviceId", getDeviceId())
                .put("iat", now).put("exp", now + JWT_TTL).toString().getBytes(StandardCharsets.UTF_8));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(getAuthCode().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String signature = b64.encodeToString(mac.doFinal((header + "." + body).getBytes(StandardCharsets.US_ASCII)));
        if (writeLogger() != null) writeLogger().writeLog("FABRICK JWT creato per " + getDeviceId());
        return header + "." + body + "." + signature;
    }
}
