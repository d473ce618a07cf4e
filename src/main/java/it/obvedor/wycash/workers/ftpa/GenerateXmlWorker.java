/*
 * Builds an XML file for each given invoice in the background, stores the resulting path on the
 * invoice, and saves the invoice to the database. A determinate progress dialog advances by one
 * step per invoice. Invoices whose XML generation or save fails are collected as errors, and
 * OperationSuccess always receives that list, even when every invoice failed.
 */
package it.obvedor.wycash.workers.ftpa;

import android.content.Context;
import android.os.AsyncTask;

import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.ftpa.XMLBuilder;
import it.obvedor.wycash.interfaces.fatture.ISendFattura;
import it.obvedor.wycash.models.ErroreFatturaItem;
import it.obvedor.wycash.models.ftpa.Fattura;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

public class GenerateXmlWorker extends AsyncTask<Void, Integer, Void>{

    private final Context mContext;
    private final ArrayList<Fattura> arrayListFattureChekd;
    private final ISendFattura iSendFattura;
    private final ArrayList<ErroreFatturaItem> error;
    private CustomProgressDialog pd;
    private final DBHandler dbHandler;

    public GenerateXmlWorker(Context mContext, ArrayList<Fattura> arrayListFattureChekd, ISendFattura iSendFattura){
        this.arrayListFattureChekd = arrayListFattureChekd;
        this.mContext = mContext;
        this.dbHandler = DBHandler.getInstance(mContext);
        this.error = new ArrayList<>();
        this.iSendFattura = iSendFattura;
    }

    @Override
    protected void onPreExecute() {
        // The dialog's maximum is the invoice count, which matches the 1-based counter published
        // after each invoice.
        pd = new CustomProgressDialog(mContext, "Attendere", "Generazione xml in corso", arrayListFattureChekd.size());
        pd.show();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Dismissing is guarded so that a failure there still lets the callback below run.
        try{
            if (pd.isShowing()) pd.dismiss();
        }catch (Exception ex){
            DebugLogger.getInstance().writeException(ex);
        }

        iSendFattura.OperationSuccess(error);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        pd.setProgress(values[0]);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        int i = 1;
        for(Fattura f: arrayListFattureChekd){
            String path = XMLBuilder.getInstance(mContext).InvoiceToXML(f, false, true);
            // Progress advances whether or not the XML was built, so after the last invoice the
            // bar is at its maximum, e.g. 3 of 3.
            publishProgress(i++);
            // A null path means generation failed and nothing is saved; a path that cannot be
            // saved produces a different error text.
            if(path != null){
                f.setXMLFilename(path);
                if(!dbHandler.updateFattura(f)) error.add(new ErroreFatturaItem(f.getNumeroFattura(), f.getSerieFattura(), f.getDataFattura(), "Errore nel salvataggio della fattura"));
            } else
                error.add(new ErroreFatturaItem(f.getNumeroFattura(), f.getSerieFattura(), f.getDataFattura(), "Errore nella generazione della fattura in formato xml"));
            try {
                // A 200 ms pause follows every invoice; an interruption is only logged, and the
                // loop carries on.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                DebugLogger.getInstance().writeException(e);
            }
        }

        return null;
    }
}
