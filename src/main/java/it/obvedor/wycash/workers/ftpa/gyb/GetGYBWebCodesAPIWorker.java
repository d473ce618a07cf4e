/*
 * Retrieves the printable web codes from the remote invoicing service in the background and
 * reports them to an IGybWebCodes callback. doInBackground always returns a GYBWebCodesResponse,
 * building one itself for missing auth (code 401) and for exceptions (code 500). onPostExecute
 * therefore branches only on the response's success flag, its codes and its HTTP code. The
 * database handler, configuration and logger are fetched from the context in the constructor
 * rather than passed in.
 */
package it.obvedor.wycash.workers.ftpa.gyb;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.eletronicpayment.ftpa.ultroneo.models.GYBAuth;
import it.brasabex.eletronicpayment.ftpa.ultroneo.models.GYBWebCodesResponse;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.ftpa.gyb.GYBController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.interfaces.fatture.gyb.IGybWebCodes;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.loggers.ftpa.GYBLogger;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.users.Cassiere;

import java.net.HttpURLConnection;

public class GetGYBWebCodesAPIWorker extends AsyncTask<Void, GYBWebCodesResponse, GYBWebCodesResponse> {

    private final IGybWebCodes iGybWebCodes;
    private final Context mContext;
    private final Cassiere cassiere;
    private final Configuration configuration;
    private final DBHandler dbHandler;
    private final MainLogger mainLogger;

    private CustomProgressDialog pd;
    /**
     * Assigned only when the controller call returns; onPostExecute uses its parameter, not this
     * field.
     */
    private GYBWebCodesResponse gybWebCodesResponse;

    public GetGYBWebCodesAPIWorker(Context mContext, Cassiere cassiere, IGybWebCodes iGybWebCodes) {
        this.mContext = mContext;
        this.cassiere = cassiere;
        this.dbHandler = DBHandler.getInstance(mContext);
        this.iGybWebCodes = iGybWebCodes;
        this.configuration = WycashApplication.getCf(mContext);
        this.mainLogger = MainLogger.getInstance(mContext);
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage("Recupero Codici Web in corso...");
        pd.show();
    }

    @Override
    protected GYBWebCodesResponse doInBackground(Void... voids) {
        try {
            final GYBController gybController = new GYBController(GYBLogger.getInstance(mContext));
            final GYBAuth gybAuth = WycashApplication.getGYBAuth(mContext, configuration, dbHandler);
            if (gybAuth != null) {
                // The controller's response is passed on as is, whatever its success flag or code.
                return gybWebCodesResponse = gybController.getPrintableWebCodes(gybAuth);
            } else {
                // No stored auth is reported as 401 so that onPostExecute requests a token.
                return new GYBWebCodesResponse(false, 401, "Si è verificato un errore");
            }
        } catch (Exception e) {
            mainLogger.writeLog(cassiere, "Get Web Codes Get Your Bill >> Exception " + e.getMessage());
            // Any exception becomes a failed response with code 500 whose message carries the
            // exception's localized text, so the user sees it in the error dialog.
            return new GYBWebCodesResponse(false, 500, "Si è verificato un'eccezione.\n" + e.getLocalizedMessage());
        }
    }

    @Override
    protected void onPostExecute(GYBWebCodesResponse gybWebCodesResponse) {
        // The dialog is always set here because onPreExecute runs before this method.
        if (pd.isShowing())
            pd.dismiss();

        // Success needs both the flag and non-null codes; a successful response without codes
        // falls through to the error branches.
        if (gybWebCodesResponse.isSuccess() && gybWebCodesResponse.getGybWebCodes() != null) {
            iGybWebCodes.OperationSuccess(gybWebCodesResponse.getGybWebCodes());
        } else {
            // Code 401, whether it comes from the service or from missing auth, triggers a token
            // request instead of an error.
            if (gybWebCodesResponse.getHttpCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                iGybWebCodes.OperationRequestAuthToken();
            } else {
                iGybWebCodes.OperationError(gybWebCodesResponse.getMessage() != null ? gybWebCodesResponse.getMessage() : "Si è verificato un errore. Riprovare.");
            }
        }
    }
}
