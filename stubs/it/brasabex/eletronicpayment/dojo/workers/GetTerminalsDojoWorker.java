// Stand-in for the Dojo client of the payment maker's library: lists the account's terminals.
package it.brasabex.eletronicpayment.dojo.workers;

import android.os.AsyncTask;

import it.brasabex.eletronicpayment.dojo.DojoApi;
import it.brasabex.eletronicpayment.dojo.models.DojoConfiguration;
import it.brasabex.eletronicpayment.dojo.results.DojoResponse;
import it.brasabex.eletronicpayment.dojo.results.DojoTerminalsResponse;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.library.printerlibrary.interfaces.LoggerDefault;

public class GetTerminalsDojoWorker extends AsyncTask<Void, Void, DojoResponse> {

    private final DojoApi api;

    public GetTerminalsDojoWorker(DojoConfiguration configuration, LoggerDefault logger) {
        this.api = new DojoApi(configuration, logger);
    }

    @Override
    protected DojoResponse doInBackground(Void... voids) {
        HttpResponse r = api.call("GET", "/terminals", null);
        return new DojoTerminalsResponse(r);
    }
}
