// Stand-in for the Dojo client of the payment maker's library: creates a payment intent for the
// amount, opens a sale session on the configured terminal and follows it until it ends, asking the
// cashier through IVerificationSignature when the terminal wants the signature checked.
package it.brasabex.eletronicpayment.dojo.workers;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import it.brasabex.eletronicpayment.dojo.DojoApi;
import it.brasabex.eletronicpayment.dojo.models.DojoConfiguration;
import it.brasabex.eletronicpayment.dojo.models.IVerificationSignature;
import it.brasabex.eletronicpayment.dojo.results.DojoErrorResponse;
import it.brasabex.eletronicpayment.dojo.results.DojoResponse;
import it.brasabex.eletronicpayment.dojo.results.DojoRetrieveResponse;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.library.printerlibrary.interfaces.LoggerDefault;

import org.json.JSONObject;

public class StartDojoPaymentWorker extends AsyncTask<Void, Void, DojoResponse> {

    /** Polls of the session, one a second: about five minutes at the terminal. */
    private static final int MAX_POLLS = 300;
    protected final double amount;
    private final int reference;
    private final DojoConfiguration configuration;
    private final DojoApi api;
    private final IVerificationSignature verification;

    public StartDojoPaymentWorker(DojoConfiguration configuration, LoggerDefault logger, double amount, int reference, IVerificationSignature verification) {
        this.configuration = configuration;
        this.api = new DojoApi(configuration, logger);
        this.amount = amount;
        this.reference = reference;
        this.verification = verification;
    }

    @Override
    protected DojoResponse doInBackground(Void... voids) {
        try {
            HttpResponse intent = api.call("POST", "/payment-intents", new JSONObject()
                    .put("amount", new JSONObject().put("value", Math.round(amount * 100)).put("currencyCode", "EUR"))
                    .put("reference", String.valueOf(reference)));
            if (intent.getHttpCode() / 100 != 2) return new DojoErrorResponse(intent);
            HttpResponse session = api.call("POST", "/terminal-sessions", new JSONObject()
                    .put("terminalId", configuration.getTerminalId())
                    .put("details", new JSONObject().put("sessionType", "Sale")
                            .put("sale", new JSONObject().put("paymentIntentId", intent.getJsonObject().optString("id")))));
            if (session.getHttpCode() / 100 != 2) return new DojoErrorResponse(session);
            String sessionId = session.getJsonObject().optString("id");
            boolean asked = false;
            for (int i = 0; i < MAX_POLLS; i++) {
                HttpResponse r = api.call("GET", "/terminal-sessions/" + sessionId, null);
                if (r.getHttpCode() / 100 != 2) return new DojoErrorResponse(r);
                DojoRetrieveResponse state = new DojoRetrieveResponse(r);
                if (state.needsSignature() && !asked) {
                    asked = true;
                    onMain(() -> verification.ShowConfirmSignature(sessionId));
                } else if (!state.needsSignature() && asked) {
                    asked = false;
                    onMain(verification::dismissConfirm);
                }
                if (!state.isPending()) return state;
                Thread.sleep(1000);
            }
            api.call("PUT", "/terminal-sessions/" + sessionId + "/cancel", null);
            return new DojoRetrieveResponse(api.call("GET", "/terminal-sessions/" + sessionId, null));
        } catch (Exception e) {
            HttpResponse r = new HttpResponse(500, new JSONObject());
            r.setMessage(e.getMessage());
            return new DojoErrorResponse(r);
        }
    }

    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
