/*
 * Rolls the "P" movements recorded for one table, room and bill number into one Scorta entry per
 * product, saves those entries, and then deletes the movements. onPreExecute shows a progress
 * dialog. doInBackground fills updateScorte and writes it through DBHandler. onPostExecute closes
 * the dialog, reports the result through IOperation and may start PrintMovimentoScorteWorker with
 * the same list. The operation flag sets the sign of every quantity: true adds it and false
 * subtracts it. AsyncTask runs doInBackground before onPostExecute, which is why the list is
 * complete by the time it is printed.
 */
package it.obvedor.wycash.workers;

import android.content.Context;
import android.os.AsyncTask;

import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.interfaces.IOperation;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.Scorta;
import it.obvedor.wycash.models.products.productfiltres.GetById;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.workers.printer.tavolo.generics.PrintMovimentoScorteWorker;

import java.util.ArrayList;

public class OperazioneScorteWorker extends AsyncTask<Void, Boolean, Boolean> {

    private CustomProgressDialog progressDialog;

    private final Context mContext;
    private final boolean operation;
    private final Cassiere cassiere;
    private final int idTavolo;
    private final int idSala;
    private final int nConto;

    private final IOperation iOperation;

    private final DBHandler dbHandler;
    /**
     * Holds at most one entry per product id, because later movements for a product are merged
     * into its existing entry.
     */
    private final ArrayList<Scorta> updateScorte;

    public OperazioneScorteWorker(Context mContext, Cassiere cassiere, boolean operation, int idTavolo, int idSala, int nConto, IOperation iOperation) {
        this.mContext = mContext;
        this.idTavolo = idTavolo;
        this.idSala = idSala;
        this.cassiere = cassiere;
        this.nConto = nConto;
        this.operation = operation;
        this.iOperation = iOperation;

        this.dbHandler = DBHandler.getInstance(mContext);
        this.updateScorte = new ArrayList<>();
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new CustomProgressDialog(mContext);
        progressDialog.setTitle("Attendere");
        progressDialog.setMessage("Importazione scorte in corso...");
        progressDialog.show();
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Boolean response) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        // A true result is reported as code 0 and a false one as -2, both with an empty message.
        iOperation.completeOperation((response ? 0 : -2), "");

        // Printing starts only after the database work has succeeded, and only when the management
        // model is configured.
        if (response) {
            if (WycashApplication.getCf(mContext).getModelloGestionale().isConfigured()) {
                PrintMovimentoScorteWorker worker = new PrintMovimentoScorteWorker(mContext, cassiere, updateScorte, operation);
                worker.execute();
            }
        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        for (MovimentoRisto m : dbHandler.getMovimentBy(idTavolo, idSala, nConto).toValueList()) {
            // Only movements of type "P" change stock; the type is compared without regard to
            // case.
            if (m.getTipo().equalsIgnoreCase("P")) {

                // Stays -1 when no entry for this product exists yet, which sends control to the
                // creation branch below.
                int position = -1;

                // The scan is linear. Example: with operation true, two movements for product 5
                // with quantities 2 and 3 give one entry built with 2, to which 3 is then added.
                for (Scorta scorta : updateScorte) {
                    if (scorta.getProdotto().getId() == m.getIdProdotto()) {
                        position = updateScorte.indexOf(scorta);
                        if (operation) {
                            updateScorte.get(position).incrementScorta(m.getQty());
                        } else {
                            updateScorte.get(position).decrementScorta(m.getQty());
                        }
                        break;
                    }
                }

                if (position == -1) {
                    // A new entry starts with the signed quantity, so the first movement for a
                    // product has the same sign as later ones; with operation false, a quantity of
                    // 4 starts the entry at -4.
                    Scorta scorta = new Scorta(0, dbHandler.getProduct(new GetById(m.getIdProdotto())), (operation ? m.getQty() : -m.getQty()), 0.0, 0);
                    updateScorte.add(scorta);
                }
            }
        }

        // Movements are deleted only after the stock write succeeds; if it fails, nothing is
        // deleted and false is returned.
        if (dbHandler.incrementAndAddScorte(updateScorte)) {
            return dbHandler.deleteAllMovimentiRistoBy(idTavolo, idSala, nConto);
        }

        return false;
    }
}
