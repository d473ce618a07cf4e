/*
 * Holds the outcome of a Viva payment, built either from a JSON object or from the query
 * parameters of a result Uri. It exposes that outcome through IResultSoftPos for status, amount
 * and message checks.
 */
package it.obvedor.wycash.eletronicpayment.viva;

import android.net.Uri;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.interfaces.IResultSoftPos;

import org.json.JSONException;
import org.json.JSONObject;

public class VivaResponse implements IResultSoftPos {
    private final double amount;
    private final String status, message, action;

    public VivaResponse(String status, String message, String action, double amount) {
        this.status = status;
        this.message = message;
        this.action = action;
        this.amount = amount;
    }

    /**
     * All four keys are required; a missing one throws JSONException.
     */
    public VivaResponse(JSONObject obj) throws JSONException {
        this(obj.getString("status"), obj.getString("message"), obj.getString("action"), obj.getDouble("amount"));
    }

    public String getStatus() {
        return status;
    }

    public String getAction() {
        return action;
    }

    @Override
    public double getAmount() {
        return amount;
    }

    @Override
    public String getRicevuta() {
        // No receipt text is produced for this provider.
        return "";
    }

    public static VivaResponse catchResponseBy(Uri uri) {
        // getQueryParameter returns null for an absent parameter, and a null status then makes
        // haveError throw NullPointerException.
        String status = uri.getQueryParameter("status");
        String message = uri.getQueryParameter("message");
        String action = uri.getQueryParameter("action");
        double amount = Utils.zeroIfNullOrEmptyWClear(uri.getQueryParameter("amount"));
        return new VivaResponse(status, message, action, amount);
    }

    @Override
    public boolean haveError() {
        return !status.equals("success");
    }

    @Override
    public boolean isCancel() {
        // Cancellation is detected by substring, so any message containing USER_CANCEL counts.
        return message.contains("USER_CANCEL");
    }

    @Override
    public String messageToShow() {
        return message;
    }
}
