/*
 * Saves a list of restaurant movements on a background thread behind a "saving" progress dialog.
 * When all are written it closes the dialog and notifies the caller with completeOperation(0, "").
 * The dialog is created in onPreExecute and closed in onPostExecute, so the task must be started
 * with execute.
 */
package it.obvedor.wycash.workers;

import android.content.Context;
import android.os.AsyncTask;

import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.interfaces.IOperation;
import it.obvedor.wycash.models.MovimentoRisto;

import java.util.ArrayList;

public class WriteMovimenti extends AsyncTask<Void,Void,Void> {
    private final Context mContext;
    private final DBHandler dbHandler;
    private final IOperation doSomething;
    private final ArrayList<MovimentoRisto> movimenti;
    private CustomProgressDialog customProgressDialog;

    public WriteMovimenti(Context mContext, ArrayList<MovimentoRisto> movimenti, IOperation doSomething) {
        this.mContext = mContext;
        this.dbHandler = DBHandler.getInstance(mContext);
        this.movimenti = movimenti;
        this.doSomething = doSomething;
    }

    @Override
    protected void onPreExecute() {
        customProgressDialog = new CustomProgressDialog(mContext, "Attendere", "Salvataggio della lettura in corso");
        customProgressDialog.show();
    }

    @Override
    protected void onPostExecute(Void unused) {
        customProgressDialog.dismiss();
        // The callback always gets 0 and an empty string. The results of newMovimentoRisto are not
        // checked.
        doSomething.completeOperation(0, "");
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Movements are written one at a time in list order. An empty list writes nothing but
        // still reaches the callback.
        for (MovimentoRisto mr : this.movimenti){
            dbHandler.newMovimentoRisto(mr);
        }
        return null;
    }
}
