/*
 * Stores a list of PLU key assignments in the local database and then, if the scale at the model's
 * IP and port answers, sends the same keys to it on a background thread. onPreExecute shows a
 * progress dialog, and onPostExecute dismisses it and turns the integer result into a success or
 * error message. The database write always comes first, so a failure at the scale never undoes the
 * saved keys.
 */
package it.obvedor.wycash.workers;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.helmac.HelmacScale;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.TastoPlu;
import it.obvedor.wycash.models.modelli.ModelBilancia;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

public class AssociaPluWorker extends AsyncTask<Void, Void, Integer> {

    private final Context mContext;
    private final DBHandler dbHandler;
    private CustomProgressDialog pd;
    private final ModelBilancia modelBilancia;
    private final ArrayList<TastoPlu> tastiPlus;

    public AssociaPluWorker(ModelBilancia modelBilancia, Context context, ArrayList<TastoPlu> tastiPlus) {
        this.modelBilancia = modelBilancia;
        this.mContext = context;
        dbHandler = DBHandler.getInstance(context);
        this.tastiPlus = tastiPlus;
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage("Associazione PLU in corso...");
        pd.show();
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        int err;
        HelmacScale helmacScale = new HelmacScale(modelBilancia.getIp(), modelBilancia.getPorta());
        boolean connected = false;
        try {
            // A nonzero database code stops the work before any network step. onPostExecute shows
            // the database error only for -2, -4 and -6; any other nonzero code closes the dialog
            // with no message.
            if ((err = dbHandler.addTastoPlu(tastiPlus)) != 0)
                return err;
            connected = helmacScale.Connect();
            if (connected) {
                // Double-press behaviour comes from the DOPPIA_PRESSIONE preference, which is
                // false when unset, and each key's PLU is read through TastoPlu::getPlu. The scale
                // is disconnected on both the success path and the failure path.
                if (HelmacScale.TrasmissionTasti.Send_Tasti(helmacScale, tastiPlus, TastoPlu::getPlu, (Boolean) Utils.LoadPreferences("DOPPIA_PRESSIONE", mContext, "boolean", false), 0)) {
                    helmacScale.Disconnect();
                    return 0;
                }
                helmacScale.Disconnect();
                return -3; //ERRORE Trasmissione bilancia
            } else
                return 0; // scale not reachable: keys are saved only in the database
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            // Disconnect is tried only if Connect succeeded. Any failure it raises is swallowed,
            // so the result stays -3.
            if (connected) {
                try {
                    helmacScale.Disconnect();
                } catch (Exception ignored) {
                }
            }
            return -3;
        }
    }

    @Override
    protected void onPostExecute(Integer err) {
        pd.dismiss();
        switch (err) {
            case 0:
                MessageController.generateMessage(mContext, DialogType.SUCCESS, mContext.getString(R.string.associationPluCompleted));
                break;
            case -3:    //ERRORE Trasmissione bilancia
                MessageController.generateMessage(mContext, DialogType.ERROR, mContext.getString(R.string.scaleModelReadingError));
                break;
            case -2:
            case -4:
            case -6:
                MessageController.generateMessage(mContext, DialogType.ERROR, mContext.getString(R.string.erroreInvioTastiDB));
                break;
        }
    }
}
