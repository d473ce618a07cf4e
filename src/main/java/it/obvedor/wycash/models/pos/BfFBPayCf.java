/*
 * Soft-POS terminal settings that also implement IFabrickProtocol. They hold an API key and an
 * auth code, keep the Android Context for encryption, device id and logging, and build the payment
 * URI. getParam stores the key and code through CipherController.encryptGCM, and the JSON
 * constructor reads them back through decryptGCM. The other constructor keeps them exactly as
 * passed. No constructor sets the JWT, so setJwt has to run before getUri.
 */
package it.obvedor.wycash.models.pos;

import android.content.Context;
import android.net.Uri;

import it.brasabex.eletronicpayment.fabrick.IFabrickProtocol;
import it.brasabex.library.printerlibrary.interfaces.LoggerDefault;
import it.brasabex.utilslibrary.Utils;
import it.brasabex.utilslibrary.interfaces.LogDebug;
import it.obvedor.wycash.controllers.CipherController;
import it.obvedor.wycash.loggers.FabrickLogger;
import it.obvedor.wycash.models.modelli.ModelloPos;
import it.obvedor.wycash.utils.DebugLogger;

import org.json.JSONObject;

public class BfFBPayCf extends SoftPosCF implements IFabrickProtocol {

    protected final String apiKey;
    protected final String authCode;
    protected final Context mContext;
    protected static final String JSO_API_KEY = "api_key";
    protected static final String JSO_AUTH_CODE = "auth_code";
    /**
     * Not written by getParam, so it is never persisted and must be set again on every new
     * instance.
     */
    protected String jwt;

    public BfFBPayCf(Context context, int id, ModelloPos modelloPos, String descrizione, String ip, int porta, JSONObject jsonObject, int visualizza) {
        super(id, modelloPos, descrizione, ip, porta, jsonObject, visualizza);
        // The same JSONObject goes first to the SoftPosCF constructor. A missing key becomes ""
        // before it reaches decryptGCM.
        this.apiKey = CipherController.decryptGCM(jsonObject.optString(JSO_API_KEY, ""), context);
        this.authCode = CipherController.decryptGCM(jsonObject.optString(JSO_AUTH_CODE, ""), context);
        this.mContext = context;
    }

    /**
     * apiKey and authCode are stored as given, without decryption, unlike in the JSON constructor.
     */
    public BfFBPayCf(Context context, int id, ModelloPos modelloPos, String descrizione, String ip, int porta, int copie, int readTimeout, String terminalId, String apiKey, String authCode,int visualizza) {
        super(id, modelloPos, descrizione, ip, porta, copie, readTimeout, terminalId, visualizza);
        this.apiKey = apiKey;
        this.mContext = context;
        this.authCode = authCode;
    }

    @Override
    public JSONObject getParam() {
        // Extends the superclass JSON, so the result holds the SoftPosCF entries plus the
        // encrypted api_key and auth_code.
        JSONObject param = super.getParam();
        try {
            param.put(JSO_API_KEY, CipherController.encryptGCM(apiKey,mContext));
            param.put(JSO_AUTH_CODE, CipherController.encryptGCM(authCode,mContext));
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        return param;
    }

    public void setJwt(String jwt) {
        this.jwt = jwt;
    }

    /**
     * Builds a URI from the literal scheme and authority. Its query carries the current jwt, the
     * caller id resolved for this context, the amount, and orderId as shopTransactionId.
     */
    @Override
    public String getUri(Context context, CallerID callerID, double amount, int orderId) {
        // The amount is sent in cents, rounded to the nearest cent. For example, 12.5 becomes
        // 1250. Although 0.29 * 100 is 28.999999999999996 in double precision, it gives 29.
        return new Uri.Builder().scheme("fabrickpos")
                .authority("payment")
                .appendQueryParameter("jwt", jwt)
                .appendQueryParameter("callerId", callerID.getCallerID(context))
                .appendQueryParameter("amount", String.valueOf(Math.round(amount * 100)))
                .appendQueryParameter("shopTransactionId", String.valueOf(orderId)).build().toString();
    }

    @Override
    public String getApiKey() {
        return apiKey;
    }

    @Override
    public String getDeviceId() {
        // Resolved from the stored Context on every call rather than cached.
        return Utils.getDeviceId(mContext);
    }

    @Override
    public String getAuthCode() {
        return authCode;
    }

    @Override
    public LogDebug getDebugLogger() {
        return DebugLogger.getInstance();
    }

    @Override
    public LoggerDefault writeLogger() {
        return FabrickLogger.getInstance(mContext);
    }

    /**
     * Always false; no field or setting changes it.
     */
    @Override
    public boolean isDebug() {
        return false;
    }
}
