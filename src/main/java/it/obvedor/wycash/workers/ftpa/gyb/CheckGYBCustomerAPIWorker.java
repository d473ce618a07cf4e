/*
 * Looks up a customer on a remote invoicing service in the background while a progress dialog is
 * shown, then reports the outcome to an IGybCustomer callback on the main thread. doInBackground
 * reduces every outcome to an HTTP-like status integer: 200 found, 404 not found, 401 missing or
 * rejected auth, 504 no internet and 500 any other exception. It stores a found customer in
 * gybCustomer, and onPostExecute maps the integer to exactly one callback. AsyncTask runs the
 * three phases in order, so the dialog created in onPreExecute is the one closed afterwards.
 */
package it.obvedor.wycash.workers.ftpa.gyb;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.eletronicpayment.ftpa.ultroneo.exceptions.GYBUnauthorizedException;
import it.brasabex.eletronicpayment.ftpa.ultroneo.models.GYBAuth;
import it.brasabex.eletronicpayment.ftpa.ultroneo.models.GYBCustomer;
import it.brasabex.eletronicpayment.ftpa.ultroneo.models.GYBCustomerRequest;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.ftpa.gyb.GYBController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.interfaces.fatture.gyb.IGybCustomer;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.loggers.ftpa.GYBLogger;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;

/**
 * Executed with String arguments that doInBackground ignores; the result is the status integer,
 * and progress is never published.
 */
public class CheckGYBCustomerAPIWorker extends AsyncTask<String, Integer, Integer> {

    private final IGybCustomer iGybCustomer;
    private final GYBCustomerRequest gybCustomerRequest;
    private final Context mContext;
    private final Configuration configuration;
    private final DBHandler dbHandler;
    private final Cassiere cassiere;
    /**
     * Written in doInBackground and read in onPostExecute; it stays null unless the controller
     * returned a customer.
     */
    private GYBCustomer gybCustomer;

    private CustomProgressDialog pd;

    public CheckGYBCustomerAPIWorker(Context mContext, GYBCustomerRequest gybCustomerRequest, Configuration configuration, DBHandler dbHandler, IGybCustomer iGybCustomer, Cassiere cassiere) {
        this.mContext = mContext;
        this.gybCustomerRequest = gybCustomerRequest;
        this.iGybCustomer = iGybCustomer;
        this.configuration = configuration;
        this.dbHandler = dbHandler;
        this.cassiere = cassiere;
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(mContext.getResources().getString(R.string.waiting));
        pd.setMessage("Ricerco Cliente in corso...");
        pd.show();
    }

    @Override
    protected Integer doInBackground(String... strings) {
        try {
            if (Utils.internetAvailability()) {
                final GYBAuth gybAuth = WycashApplication.getGYBAuth(mContext, configuration, dbHandler);
                if (gybAuth != null) {
                    // A new controller is built on each run and given the stored auth and the
                    // request; a null result means no customer rather than a failure.
                    gybCustomer = new GYBController(GYBLogger.getInstance(mContext)).getGybCustomer(gybAuth, gybCustomerRequest);
                    if (gybCustomer != null) {
                        return 200;
                    }
                    return 404;
                } else {
                    return 401;
                }
            } else {
                return 504;
            }
        } catch (GYBUnauthorizedException gybUnauthorizedException) {
            return 401;
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog(cassiere, "Check Gyb Customer >> Exception " + e.getMessage());
            return 500;
        }
    }

    @Override
    protected void onPostExecute(Integer integer) {
        // Closes the dialog only if it was created and is still showing.
        if (pd != null && pd.isShowing())
            pd.cancel();

        switch (integer) {
            case 401: {
                iGybCustomer.OperationRequestAuthToken();
                break;
            }
            case 200: {
                // 200 is returned only after a non-null customer is stored, so the else branch is
                // a fallback.
                if (gybCustomer != null) {
                    iGybCustomer.OperationSuccess(gybCustomer);
                } else {
                    iGybCustomer.OperationError("Si è verificato un errore. Riprovare.");
                }
                break;
            }
            case 404: {
                iGybCustomer.OperationError("Cliente non trovato. Verificare il codice Get Your Bill e riprovare.");
                break;
            }
            case 504: {
                iGybCustomer.OperationError("Si è verificato un errore di connessione ad internet. Riprovare.");
                break;
            }
            // Covers 500 and any other value with a generic retry message.
            default: {
                iGybCustomer.OperationError("Si è verificato un errore. Riprovare.");
                break;
            }
        }
    }
}
