// Stand-in for the SumUp client of the payment maker's library: loads the readers paired to the
// account and hands them to the handler (any reply but 200 goes to its error()).
package it.brasabex.eletronicpayment.sumup.workers;

import android.os.AsyncTask;

import it.brasabex.eletronicpayment.sumup.controllers.SumupController;
import it.brasabex.eletronicpayment.sumup.interfaces.SumupDevicesListHandler;
import it.brasabex.eletronicpayment.sumup.models.SumupConfiguration;
import it.brasabex.eletronicpayment.sumup.models.SumupDevice;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.library.printerlibrary.interfaces.LoggerDefault;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class SumupDevicesListWorker extends AsyncTask<Void, Void, HttpResponse> {

    private final SumupController controller;
    private final SumupDevicesListHandler handler;

    public SumupDevicesListWorker(SumupConfiguration configuration, LoggerDefault logger, SumupDevicesListHandler handler) {
        this.controller = new SumupController(configuration, logger);
        this.handler = handler;
    }

    @Override
    protected HttpResponse doInBackground(Void... voids) {
        return controller.getDevices();
    }

    @Override
    protected void onPostExecute(HttpResponse response) {
        if (response == null || response.getHttpCode() != 200 || response.getJsonObject() == null) {
            handler.error(response);
            return;
        }
        List<SumupDevice> devices = new ArrayList<>();
        JSONArray items = response.getJsonObject().optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            if (items.optJSONObject(i) != null) devices.add(SumupDevice.from(items.optJSONObject(i)));
        }
        handler.complete(devices);
    }
}
