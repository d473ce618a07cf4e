// Stand-in for the SumUp client of the payment maker's library: pairs (action 0) or unpairs
// (action 1) a reader; a 2xx reply goes to the handler's complete(), any other to error().
package it.brasabex.eletronicpayment.sumup.workers;

import android.os.AsyncTask;

import it.brasabex.eletronicpayment.sumup.controllers.SumupController;
import it.brasabex.eletronicpayment.sumup.interfaces.SumupDeviceActionHandler;
import it.brasabex.eletronicpayment.sumup.models.SumupConfiguration;
import it.brasabex.eletronicpayment.sumup.models.SumupDevice;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.library.printerlibrary.interfaces.LoggerDefault;

import org.json.JSONObject;

public class SumupPairUnpairDeviceWorker extends AsyncTask<Void, Void, HttpResponse> {

    private final SumupDeviceActionHandler handler;
    private final SumupController controller;
    private final SumupDevice device;
    private final int action;

    public SumupPairUnpairDeviceWorker(SumupDeviceActionHandler handler, SumupConfiguration configuration, SumupDevice device, int action, LoggerDefault logger) {
        this.handler = handler;
        this.controller = new SumupController(configuration, logger);
        this.device = device;
        this.action = action;
    }

    @Override
    protected HttpResponse doInBackground(Void... voids) {
        try {
            return action == 0 ? controller.pairDevice(device) : controller.unpairDevice(device);
        } catch (Exception e) {
            HttpResponse r = new HttpResponse(500, new JSONObject());
            r.setMessage(e.getMessage());
            return r;
        }
    }

    @Override
    protected void onPostExecute(HttpResponse response) {
        if (response.getHttpCode() >= 200 && response.getHttpCode() < 300) handler.complete(response);
        else handler.error(response);
    }
}
