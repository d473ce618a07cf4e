// Stand-in for the Dojo client of the payment maker's library: sends the cashier's decision on the
// cardholder's signature of a terminal session.
package it.brasabex.eletronicpayment.dojo.workers;

import android.os.AsyncTask;

import it.brasabex.eletronicpayment.dojo.DojoApi;
import it.brasabex.eletronicpayment.dojo.models.DojoConfiguration;
import it.brasabex.eletronicpayment.dojo.results.DojoResponse;
import it.brasabex.eletronicpayment.dojo.results.DojoSignatureSessionResponse;
import it.brasabex.library.printerlibrary.interfaces.LoggerDefault;

import org.json.JSONObject;

public class VerificationSignatureWorker extends AsyncTask<Void, Void, DojoResponse> {

    private final DojoApi api;
    private final String sessionId;
    private final boolean accepted;

    public VerificationSignatureWorker(DojoConfiguration configuration, LoggerDefault logger, String sessionId, boolean accepted) {
        this.api = new DojoApi(configuration, logger);
        this.sessionId = sessionId;
        this.accepted = accepted;
    }

    @Override
    protected DojoResponse doInBackground(Void... voids) {
        try {
            return new DojoSignatureSessionResponse(api.call("PUT", "/terminal-sessions/" + sessionId + "/signature", new JSONObject().put("accepted", accepted)));
        } catch (Exception e) {
            return null;
        }
    }
}
