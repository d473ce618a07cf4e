/*
 * Lets an operator copy prices from a base price list into a destination list, changing each price
 * by a percentage or a fixed amount, for all categories or just one. onCreate logs the opening,
 * wires the close and apply buttons, then starts LoaderWorker, which reads the price lists and
 * leaf categories off the UI thread and fills the spinners. The listini and categorie fields are
 * shared: the loader writes them and the apply handler reads them by spinner position. Apply
 * validates the input and starts RicalcoloWorker, which rewrites the destination prices row by row
 * with a progress bar and closes the dialog on success.
 */
package it.obvedor.wycash.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;

import it.brasabex.utilslibrary.Precision;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.loggers.ListiniLogger;
import it.obvedor.wycash.models.Listino;
import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.models.products.PrezzoListino;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.productfiltres.GetById;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.utils.TreeNode;

import java.math.BigDecimal;
import java.util.ArrayList;

public class DuplicaListinoDialog extends BasicDialog {

    private final DBHandler dbHandler;

    private AppCompatSpinner spinnerCategorie, spinnerVariazione, spinnerListinoBase, spinnerListinoDestinazione;
    private AppCompatEditText editValore;

    /**
     * Filled by LoaderWorker, in the same order as the list spinners minus their leading "NESSUNO"
     * entry. Spinner position p therefore maps to index p - 1.
     */
    private ArrayList<Listino> listini;
    /**
     * Leaf categories, with a synthetic "TUTTE LE CATEGORIE" node (id 0) inserted at index 0 after
     * loading. Spinner positions map to indexes one to one, with no offset.
     */
    private ArrayList<TreeNode<Categoria>> categorie;

    private ImageView close, apply;

    private final Cassiere cassiere;

    public DuplicaListinoDialog(Context context, Cassiere cassiere) {
        super(context);
        this.cassiere = cassiere;
        this.dbHandler = DBHandler.getInstance(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_duplica_listino);

        ListiniLogger.getInstance(getContext()).writeLog("Operatore " + cassiere.getId() + " - " + cassiere.getNominativo() + " | APERTA RICALCOLO AUTOMATICO LISTINI ");

        View.OnClickListener onClickListener = v -> {
            switch (v.getId()) {
                case R.id.close:
                    dismiss();
                    break;
                case R.id.apply:
                    // The adapters stay null until LoaderWorker succeeds, so a tap before loading
                    // finishes, or after it fails, stops here. Position 0 of both list spinners is
                    // the "NESSUNO" placeholder, which also blocks the run.
                    if (spinnerListinoBase.getAdapter() == null || spinnerListinoDestinazione.getAdapter() == null || spinnerListinoBase.getAdapter().getCount() == 0 || spinnerListinoDestinazione.getAdapter().getCount() == 0 || spinnerListinoBase.getSelectedItem().toString().equalsIgnoreCase("NESSUNO") || spinnerListinoDestinazione.getSelectedItem().toString().equalsIgnoreCase("NESSUNO")) {
                        MessageController.generateMessage(getMContext(), cassiere, DialogType.INFO, "E' necessario selezionare almeno un listino", null);
                        return;
                    }
                    // Lists are compared by description text, ignoring case, so two different
                    // lists that share a description are also rejected.
                    if (spinnerListinoBase.getSelectedItem().toString().equalsIgnoreCase(spinnerListinoDestinazione.getSelectedItem().toString())) {
                        MessageController.generateMessage(getMContext(), cassiere, DialogType.INFO, "Il listino base e il listino destinazione non possono coincidere!", null);
                        return;
                    }
                    // Anything Double.parseDouble accepts passes this check, including negative
                    // numbers. A negative value lowers prices.
                    if (editValore.getText().toString().trim().isEmpty() || !isNumero(editValore.getText().toString().trim())) {
                        MessageController.generateMessage(getMContext(), cassiere, DialogType.INFO, "E' necessario inserire un valore di variaizone valido!", null);
                        return;
                    } else if (spinnerVariazione.getSelectedItem().toString().equalsIgnoreCase("VARIAZIONE %") && (Double.parseDouble(editValore.getText().toString().trim()) > 100 || Double.parseDouble(editValore.getText().toString().trim()) < -100)) {
                        MessageController.generateMessage(getMContext(), cassiere, DialogType.INFO, "La percentuale di variazione deve essere compresa tra 0 e 100 o tra 0 e -100 %!", null);
                        return;
                    }

                    // Hides the soft keyboard before the progress dialog appears over it.
                    InputMethodManager inputManager = (InputMethodManager) getMContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    // The synthetic first entry passes id 0, which is the filter value the price
                    // query receives for "all categories".
                    int idCategoria = categorie.get(spinnerCategorie.getSelectedItemPosition()).getValue().getId();

                    // The "- 1" skips the "NESSUNO" entry. The variation type is passed as the
                    // spinner position: 0 means percentage and 1 means fixed amount, matching the
                    // order of the adapter built in LoaderWorker.
                    new RicalcoloWorker(getMContext(), listini.get(spinnerListinoBase.getSelectedItemPosition() - 1).getId(), listini.get(spinnerListinoDestinazione.getSelectedItemPosition() - 1).getId(), spinnerVariazione.getSelectedItemPosition(), idCategoria, Double.parseDouble(editValore.getText().toString())).execute();

                    // Logged right after the worker is started, so the entry records the request,
                    // not its outcome.
                    ListiniLogger.getInstance(getContext()).writeLog("Operatore " + cassiere.getId() + " - " + cassiere.getNominativo() + " RICALCOLO LISTINO | " + " LISTINO BASE : " + listini.get(spinnerListinoBase.getSelectedItemPosition() - 1).getId() + " - " + listini.get(spinnerListinoBase.getSelectedItemPosition() - 1).getDescrizione() + ", LISTINO DESTINAZIONE : " + listini.get(spinnerListinoDestinazione.getSelectedItemPosition() - 1).getId() + " - " + listini.get(spinnerListinoDestinazione.getSelectedItemPosition() - 1).getDescrizione() + ", TIPO VARIAZIONE : " + spinnerVariazione.getSelectedItem() + " con il valore : " + Double.parseDouble(editValore.getText().toString()) + " , SU CATEGORIA " + spinnerCategorie.getSelectedItem().toString());

                    break;
            }
        };

        close.setOnClickListener(onClickListener);
        apply.setOnClickListener(onClickListener);

        // Started after the listeners are set. An early tap on apply is caught by the null-adapter
        // check.
        new LoaderWorker(getMContext()).execute();
    }

    @Override
    protected void bindView() {
        editValore = findViewById(R.id.editVariazione);
        spinnerCategorie = findViewById(R.id.spinnerCategorie);
        spinnerVariazione = findViewById(R.id.spinnerVariazione);
        spinnerListinoBase = findViewById(R.id.spinnerListinoBase);
        spinnerListinoDestinazione = findViewById(R.id.spinnerListinoDestinazione);
        close = findViewById(R.id.close);
        apply = findViewById(R.id.apply);
    }

    /**
     * Also called by RicalcoloWorker after a successful run, so each closing path writes the
     * closing log entry.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        ListiniLogger.getInstance(getContext()).writeLog("Operatore " + cassiere.getId() + " - " + cassiere.getNominativo() + " | CHIUSURA RICALCOLO AUTOMATICO LISTINI ");
    }

    /**
     * Accepts exactly the strings Double.parseDouble can parse.
     */
    private static boolean isNumero(String s) {
        try {
            Double.parseDouble(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Loads the spinner data under a progress dialog and binds it to the three spinners on the UI
     * thread.
     */
    private class LoaderWorker extends AsyncTask<Void, Boolean, Boolean> {

        private final Context mContext;
        private CustomProgressDialog pd;

        public LoaderWorker(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle("Attendere");
            pd.setMessage("Caricamento in corso ...");
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                listini = dbHandler.getAllListini(true);
                categorie = dbHandler.getCategorie().toOnlyLeafList();
                // Returns false if either query returns null or throws. In that case onPostExecute
                // shows an error and leaves the spinners without adapters.
                return listini != null && categorie != null;
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (pd.isShowing())
                pd.dismiss();

            if (result) {
                ArrayList<String> listiniItems = new ArrayList<>();
                // The placeholder takes position 0. This is why the apply handler subtracts one to
                // index listini.
                listiniItems.add("NESSUNO");
                for (Listino l : listini) {
                    listiniItems.add(l.getDescrizione());
                }

                ArrayAdapter<String> varAdapter = new ArrayAdapter<>(mContext, R.layout.item_spinner, new String[]{"VARIAZIONE %", "VARIAZIONE A VALORE"});
                spinnerVariazione.setAdapter(varAdapter);

                ArrayAdapter<String> listinoAdapter = new ArrayAdapter<>(mContext, R.layout.item_spinner, listiniItems);
                spinnerListinoBase.setAdapter(listinoAdapter);
                // Both list spinners share one adapter, so the same position means the same list
                // in each.
                spinnerListinoDestinazione.setAdapter(listinoAdapter);

                // Changes the shared categorie field, so the apply handler's index lookup lines up
                // with this label list.
                categorie.add(0, new TreeNode<>(new Categoria(0, "TUTTE LE CATEGORIE"), null));
                ArrayList<String> categorieItems = new ArrayList<>();
                for (TreeNode<Categoria> c : categorie)
                    categorieItems.add(c.getPathAsString(Categoria::getDescrizione));

                ArrayAdapter<String> categorieAdapter = new ArrayAdapter<>(mContext, R.layout.item_spinner, categorieItems);
                spinnerCategorie.setAdapter(categorieAdapter);
            } else {
                MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
            }
        }
    }


    /**
     * Rewrites the destination list's prices. doInBackground returns 0 on success and -2 if any
     * step throws.
     */
    private class RicalcoloWorker extends AsyncTask<Void, Integer, Integer> {

        private final Context mContext;
        private String message;

        private CustomProgressDialog pd;
        private final int idListinoBase, idListinoDestinazione, tipoVariazione, idCategoria;
        private final double variazione;
        /**
         * Counts rows already written. onPostExecute reads it to choose the completion message.
         */
        private int howMany;

        public RicalcoloWorker(Context mContext, int idListinoBase, int idListinoDestinazione, int tipoVariazione, int idCategoria, double variazione) {
            this.mContext = mContext;
            this.idListinoBase = idListinoBase;
            this.idListinoDestinazione = idListinoDestinazione;
            this.tipoVariazione = tipoVariazione;
            this.idCategoria = idCategoria;
            this.howMany = 0;
            this.variazione = variazione;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle("Attendere");
            pd.setMessage("Duplica listino in corso ...");
            // LINE type shows a bar, which needs the maximum set in doInBackground.
            pd.setProgressType(CustomProgressDialog.ProgressType.LINE);
            pd.show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Not used by the recalculation loop, which posts each row's message together with
            // its count to the UI thread.
            super.onProgressUpdate(values);
            pd.setMessage(message);
            pd.setProgress(values[0]);
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            try {
                ArrayList<PrezzoListino> l = dbHandler.getAllPrezziByListino(idListinoBase, idCategoria);
                ((Activity) mContext).runOnUiThread(() -> pd.setMax(l.size()));

                for (PrezzoListino p : l) {
                    double prezzoDaModificare = p.getImporto();
                    double prezzoFinale;

                    Prodotto prodotto = dbHandler.getProduct(new GetById(p.getIdProdotto()));

                    // Percentage example: 10.00 with a variation of 15 gives 10.00 + 1.50 = 11.50.
                    // Amount example: 10.00 with -2.5 gives 7.50. Both results are rounded to 2
                    // decimals, half up.
                    if (tipoVariazione == 0) {
                        double variazionePercentuale = prezzoDaModificare * variazione / 100;
                        prezzoFinale = Precision.round(prezzoDaModificare + variazionePercentuale, 2, BigDecimal.ROUND_HALF_UP);
                    } else {
                        prezzoFinale = Precision.round(prezzoDaModificare + variazione, 2, BigDecimal.ROUND_HALF_UP);
                    }

                    // If the product lookup finds nothing, "NULL" appears in place of the code;
                    // the price is still written.
                    message = "Ricalcolo importo prodotto codice " + (prodotto != null ? prodotto.getCodice() : "NULL") + " prezzo ricalcolato € " + prezzoFinale;
                    // Copied into finals because the UI-thread lambda runs later, after message
                    // and howMany have moved on.
                    final String msg = message;
                    final int progress = howMany;
                    ((Activity) mContext).runOnUiThread(() -> {
                        pd.setMessage(msg);
                        pd.setProgress(progress);
                    });

                    // Deleting first makes the insert replace any price the product already has in
                    // the destination. Rows handled before an exception stay written, even though
                    // -2 is returned.
                    dbHandler.deletePriceListino(p.getIdProdotto(), idListinoDestinazione);
                    dbHandler.insertPriceListino(idListinoDestinazione, p.getIdProdotto(), prezzoFinale);

                    // The bar shows the count from before this increment, so it reads 0 while the
                    // first row is processed.
                    howMany++;
                }
                return 0;
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return -2;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (pd.isShowing())
                pd.dismiss();

            // On -2 the dialog stays open so the operator can retry. On 0 it closes.
            switch (result) {
                case -2:
                    MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
                    break;
                case 0:
                    // Zero rows means the base list had no prices in the chosen category.
                    if (howMany == 0)
                        MessageController.generateMessage(mContext, cassiere, DialogType.SUCCESS, "Nessun prezzo ricalcolato!", null);
                    else
                        MessageController.generateMessage(mContext, cassiere, DialogType.SUCCESS, "Ricalcolo listino effettuato correttamente", null);
                    dismiss();
                    break;
            }
        }
    }
}
