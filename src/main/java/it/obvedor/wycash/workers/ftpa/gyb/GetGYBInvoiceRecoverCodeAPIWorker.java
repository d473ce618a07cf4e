/*
 * Fetches, in the background, the recover code for the invoice number given to the constructor,
 * with a progress dialog shown meanwhile, and hands the result to an IGybRecoverCode callback on
 * the main thread. doInBackground turns each outcome into an HTTP-like status: 200 success, 401
 * missing or rejected auth, 504 no internet, and 500 service failure or exception. It leaves the
 * text to show in recoverCode, which onPostExecute reads once AsyncTask is back on the main
 * thread. On a service-side failure the response message is kept so the error dialog can append
 * it.
 */
package it.obvedor.wycash.workers.ftpa.gyb;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.eletronicpayment.ftpa.ultroneo.exceptions.GYBUnauthorizedException;
import it.brasabex.eletronicpayment.ftpa.ultroneo.models.GYBAuth;
import it.brasabex.eletronicpayment.ftpa.ultroneo.models.GYBInvoiceResponse;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.ftpa.gyb.GYBController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.interfaces.fatture.gyb.IGybRecoverCode;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.loggers.ftpa.GYBLogger;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;

/**
 * Runs with no arguments; the invoice number comes from the constructor, and the result is the
 * status integer.
 */
public class GetGYBInvoiceRecoverCodeAPIWorker extends AsyncTask<Void, Integer, Integer> {

    private final IGybRecoverCode iGybRecoverCode;
    private final Context mContext;
    private final Configuration configuration;
    private final DBHandler dbHandler;
    private final Cassiere cassiere;
    /**
     * Invoice number sent to the controller as is; no range check is done here.
     */
    private final int numeroFattura;

    /**
     * Holds the code on success, the service message on failure and an empty string after a
     * generic exception; it stays null on 401 and 504.
     */
    private String recoverCode;
    private CustomProgressDialog pd;

    public GetGYBInvoiceRecoverCodeAPIWorker(Context mContext, Configuration configuration, DBHandler dbHandler, IGybRecoverCode iGybRecoverCode, Cassiere cassiere, int numeroFattura) {
        this.iGybRecoverCode = iGybRecoverCode;
        this.configuration = configuration;
        this.dbHandler = dbHandler;
        this.cassiere = cassiere;
        this.mContext = mContext;
        this.numeroFattura = numeroFattura;
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(mContext.getResources().getString(R.string.waiting));
        pd.setMessage("Operazione in corso...");
        pd.show();
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        try {
            if (Utils.internetAvailability()) {
                final GYBController gybController = new GYBController(GYBLogger.getInstance(mContext));
                final GYBAuth gybAuth = WycashApplication.getGYBAuth(mContext, configuration, dbHandler);
                if (gybAuth != null) {
                    final GYBInvoiceResponse gybInvoiceResponse = gybController.getInvoiceRecoverCode(gybAuth, numeroFattura);
                    // The response message is stored in both branches, and only isSuccess picks
                    // 200 or 500. For example, a failed lookup that returns a message yields 500,
                    // and that message is appended to the error text.
                    if (gybInvoiceResponse.isSuccess()) {
                        recoverCode = gybInvoiceResponse.getMessage();
                        return 200;
                    }
                    recoverCode = gybInvoiceResponse.getMessage();
                    return 500;
                } else {
                    return 401;
                }
            } else {
                return 504;
            }
        } catch (GYBUnauthorizedException gybUnauthorizedException) {
            DebugLogger.getInstance().writeException(gybUnauthorizedException);
            MainLogger.getInstance(mContext).writeLog(cassiere, "Get Gyb Invoice Recover Code >> Exception " + gybUnauthorizedException.getMessage());
            return 401;
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            // Set to empty so the default branch appends nothing, instead of Java's string
            // concatenation producing the word null.
            recoverCode = "";
            MainLogger.getInstance(mContext).writeLog(cassiere, "Get Gyb Invoice Recover Code >> Exception " + e.getMessage());
            return 500;
        }
    }

    @Override
    protected void onPostExecute(Integer integer) {
        if (pd != null && pd.isShowing())
            pd.cancel();

        switch (integer) {
            case 401: {
                iGybRecoverCode.OperationRequestAuthToken();
                break;
            }
            case 200: {
                // A successful response can still carry a null message; in that case a generic
                // error is shown instead of a success.
                if (recoverCode != null) {
                    iGybRecoverCode.OperationSuccess(recoverCode);
                } else {
                    iGybRecoverCode.OperationError("Si è verificato un errore. Riprovare.");
                }
                break;
            }
            case 404: {
                iGybRecoverCode.OperationError("Cliente non trovato. Verificare il codice Get Your Bill e riprovare.");
                break;
            }
            case 504: {
                iGybRecoverCode.OperationSuccess("");
                break;
            }
            // Reached for 500: the generic message is followed by a new line and recoverCode, such
            // as the service's failure message.
            default: {
                iGybRecoverCode.OperationError("Si è verificato un errore. Riprovare.\n" + recoverCode);
                break;
            }
        }
    }
}
