/*
 * Copies the function-key setup of one operator, chosen in a single spinner, onto one or more
 * other operators chosen in a multi-selection spinner. On creation, Worker loads all operators in
 * the background and fills both spinners. Choosing a source rebuilds copyCassiere as every
 * operator except the source and refills the multi-spinner from it. The multi-spinner's indices
 * therefore line up with copyCassiere, not with cassieri. On save, those indices are mapped to
 * operator ids and CopiaTastiFunzioniWorker performs the copy. Success closes the dialog; failure
 * only shows a warning.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatSpinner;

import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.MultiSelectionSpinner;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;
import java.util.List;

public class CopiaFunzioniOperatoreDialog extends BasicDialog {

    private final Cassiere cassiere;
    private final DBHandler dbHandler;
    /**
     * cassieri holds the full list in spinner order; copyCassiere holds the same list minus the
     * current source and backs the multi-spinner's indices.
     */
    private ArrayList<Cassiere> cassieri, copyCassiere;

    private ImageButton btAccetta, btEsci;
    private AppCompatSpinner spinnerCasseri;
    private MultiSelectionSpinner spinnerMultiCassieri;


    public CopiaFunzioniOperatoreDialog(Context context, Cassiere cassiere) {
        super(context);
        this.cassiere = cassiere;
        dbHandler = DBHandler.getInstance(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_copia_tasti_funzioni);

        View.OnClickListener onClickListener = v -> {
            int id = v.getId();
            switch (id) {
                case R.id.btClose:
                    dismiss();
                    break;
                case R.id.btSalva:
                    // Saving with no target selected shows an info message and starts no work.
                    if (!spinnerMultiCassieri.getSelectedIndicies().isEmpty()) {
                        List<Integer> selectedCassieri = new ArrayList<>();
                        // Indices are resolved through copyCassiere: with cassieri [A,B,C] and B
                        // as source, copyCassiere is [A,C], so selected index 1 yields C's id.
                        for (int i : spinnerMultiCassieri.getSelectedIndicies()) {
                            selectedCassieri.add(copyCassiere.get(i).getId());
                        }
                        // The source is taken from cassieri by the single spinner's position,
                        // because that spinner's adapter was built from the full list.
                        CopiaTastiFunzioniWorker worker = new CopiaTastiFunzioniWorker(getMContext(), selectedCassieri, cassieri.get(spinnerCasseri.getSelectedItemPosition()));
                        worker.execute();
                    } else {
                        MessageController.generateMessage(getMContext(), cassiere, DialogType.INFO, "Selezionare almeno un operatore!", null);
                    }
                    break;
            }
        };

        btAccetta.setOnClickListener(onClickListener);
        btEsci.setOnClickListener(onClickListener);
        spinnerCasseri.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ArrayList<String> items = new ArrayList<>();
                copyCassiere = new ArrayList<>(cassieri);
                // remove(Object) drops the first element equal to the chosen operator, so the
                // source cannot be its own target.
                copyCassiere.remove(cassieri.get(i));
                for (Cassiere cassiere : copyCassiere) {
                    items.add(cassiere.getNominativo());
                }
                // Replacing the items is meant to discard earlier selections, since old indices
                // would point at different operators.
                spinnerMultiCassieri.setItems(items);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        Worker worker = new Worker(getMContext());
        worker.execute();
    }

    @Override
    protected void bindView() {
        btAccetta = findViewById(R.id.btSalva);
        btEsci = findViewById(R.id.btClose);
        spinnerCasseri = findViewById(R.id.spinnerCassiere);
        spinnerMultiCassieri = findViewById(R.id.spinnerMultiCassieri);
    }

    /**
     * Loads operators off the UI thread behind a progress dialog and populates the spinners. If
     * loading fails, it reports an error and closes the whole dialog.
     */
    private class Worker extends AsyncTask<Void, Boolean, Boolean> {
        private final Context mContext;
        private CustomProgressDialog pd;

        public Worker(Context context) {
            this.mContext = context;
        }

        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(mContext.getString(R.string.waiting));
            pd.setMessage(mContext.getString(R.string.rf39));
            pd.show();
        }

        protected Boolean doInBackground(Void... args) {
            try {
                cassieri = dbHandler.getCassieri();
                // A null result makes the ArrayList copy throw; the catch turns that into false,
                // like an empty list.
                copyCassiere = new ArrayList<>(cassieri);
                return cassieri != null && !cassieri.isEmpty();
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return false;
            }
        }


        protected void onPostExecute(Boolean result) {
            if (pd.isShowing())
                pd.cancel();
            if (result) {
                ArrayList<String> items = new ArrayList<>();
                for (Cassiere cassiere : cassieri) {
                    items.add(cassiere.getNominativo());
                }
                // Until a source is reported selected, the multi-spinner lists every operator and
                // copyCassiere equals cassieri, so indices still line up.
                spinnerMultiCassieri.setItems(items);
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(mContext, R.layout.item_spinner, items);
                spinnerCasseri.setAdapter(arrayAdapter);
            } else {
                MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Errore nel caricamento dei dati", null);
                // Dismisses right after posting the error message, without waiting for the user.
                CopiaFunzioniOperatoreDialog.this.dismiss();
            }
        }
    }

    /**
     * Runs the database copy from the chosen source operator to the target ids in the background.
     * Success is reported and the dialog is closed; failure keeps the dialog open for another
     * attempt.
     */
    private class CopiaTastiFunzioniWorker extends AsyncTask<Void, Boolean, Boolean> {

        private final Context mContext;
        private final List<Integer> selectedCassieri;
        private final Cassiere selectedCassiere;
        private CustomProgressDialog pd;

        public CopiaTastiFunzioniWorker(Context context, List<Integer> selectedCassieri, Cassiere selectedCassiere) {
            this.mContext = context;
            this.selectedCassieri = selectedCassieri;
            this.selectedCassiere = selectedCassiere;
        }

        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(mContext.getString(R.string.waiting));
            pd.setMessage(mContext.getString(R.string.rf39));
            pd.show();
        }

        protected Boolean doInBackground(Void... args) {
            try {
                // Exceptions are logged and reported as false, so the user sees the generic
                // warning instead of a crash.
                return dbHandler.copiaTastiFunzioniCassieri(selectedCassieri, selectedCassiere);
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return false;
            }
        }


        protected void onPostExecute(Boolean result) {
            if (pd.isShowing())
                pd.cancel();
            if (result) {
                MessageController.generateMessage(mContext, cassiere, DialogType.SUCCESS, "Copia avvenuta con successo.", null);
                CopiaFunzioniOperatoreDialog.this.dismiss();
            } else {
                MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Si è verificato un errore generico.Riprovare", null);
            }
        }
    }
}
