/*
 * Copies the settings of one command printer, picked in a single spinner, onto one or more other
 * printers picked in a multi-selection spinner. Worker loads all StpComanda records in the
 * background and fills both spinners. Choosing a source rebuilds copyStpComande without it, and
 * the multi-spinner's indices map into that copy. On save, the selected ids are joined into a
 * comma-separated string and passed to the database with the source printer by
 * CopiaStampanteWorker. Load errors and successful copies close the dialog only when the user acts
 * on the message.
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
import it.obvedor.wycash.models.StpComanda;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;
import java.util.List;

public class CopiaStampanteDialog extends BasicDialog {

    private final Cassiere cassiere;
    private final DBHandler dbHandler;
    /**
     * Full printer list in single-spinner order; copyStpComande omits the current source and is
     * the list the multi-spinner's indices refer to.
     */
    private ArrayList<StpComanda> stpComande;
    private ArrayList<StpComanda> copyStpComande;

    private ImageButton btAccetta, btEsci;
    private AppCompatSpinner spinnerStampanti;
    private MultiSelectionSpinner spinnerMultiStampanti;


    public CopiaStampanteDialog(Context context, Cassiere cassiere) {
        super(context);
        this.cassiere = cassiere;
        dbHandler = DBHandler.getInstance(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_copia_stampante);

        View.OnClickListener onClickListener = v -> {
            int id = v.getId();
            switch (id) {
                case R.id.btClose:
                    dismiss();
                    break;
                case R.id.btSalva:
                    // An empty selection stops here with a warning, which also guarantees the id
                    // string built later is never empty.
                    if (!spinnerMultiStampanti.getSelectedIndicies().isEmpty()) {
                        List<Integer> selectedStampanti = new ArrayList<>();
                        for (int i : spinnerMultiStampanti.getSelectedIndicies()) {
                            // With printers [P1,P2,P3] and P1 as source, copyStpComande is
                            // [P2,P3], so index 0 maps to P2's id.
                            selectedStampanti.add(copyStpComande.get(i).getId());
                        }
                        // The source printer is taken from the unfiltered list by the single
                        // spinner's position, matching how that spinner's adapter was built.
                        CopiaStampanteWorker worker = new CopiaStampanteWorker(getMContext(), selectedStampanti, stpComande.get(spinnerStampanti.getSelectedItemPosition()));
                        worker.execute();
                    } else {
                        MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "Selezionare almeno una stampante!", null);
                    }
                    break;
            }
        };

        btAccetta.setOnClickListener(onClickListener);
        btEsci.setOnClickListener(onClickListener);
        spinnerStampanti.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ArrayList<String> items = new ArrayList<>();
                copyStpComande = new ArrayList<>(stpComande);
                // remove(Object) uses equals and removes the first match, excluding the source
                // from the targets.
                copyStpComande.remove(stpComande.get(i));
                for (StpComanda stpComanda : copyStpComande) {
                    items.add(stpComanda.getDescrizione());
                }
                spinnerMultiStampanti.setItems(items);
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
        spinnerStampanti = findViewById(R.id.spinneStampanti);
        spinnerMultiStampanti = findViewById(R.id.spinnerMultiStampanti);
    }

    /**
     * Loads printers off the UI thread and fills both spinners. On failure, it shows a warning
     * whose action dismisses the dialog.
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
                stpComande = dbHandler.getStpComande();
                // A null list makes this copy throw; the catch reports false, the same as an empty
                // result.
                copyStpComande = new ArrayList<>(stpComande);
                return stpComande != null && !stpComande.isEmpty();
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
                for (StpComanda stpComanda : stpComande) {
                    items.add(stpComanda.getDescrizione());
                }
                // Until the source spinner reports a selection, the multi-spinner shows all
                // printers and copyStpComande still equals the full list.
                spinnerMultiStampanti.setItems(items);
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(mContext, R.layout.item_spinner, items);
                spinnerStampanti.setAdapter(arrayAdapter);
            } else
                MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Errore nel caricamento dei dati", view -> dismiss());
        }
    }

    /**
     * Performs the copy in the background behind a progress dialog that cannot be cancelled.
     * Success closes the dialog through the message's action; failure keeps it open.
     */
    private class CopiaStampanteWorker extends AsyncTask<Void, Boolean, Boolean> {

        private final Context mContext;
        private final List<Integer> selectedStampanti;
        private final StpComanda selectedPrinter;
        private CustomProgressDialog pd;

        public CopiaStampanteWorker(Context context, List<Integer> selectedStampanti, StpComanda selectedPrinter) {
            this.mContext = context;
            this.selectedStampanti = selectedStampanti;
            this.selectedPrinter = selectedPrinter;
        }

        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(mContext.getString(R.string.waiting));
            pd.setMessage(mContext.getString(R.string.rf39));
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            pd.show();
        }

        protected Boolean doInBackground(Void... args) {
            try {
                StringBuilder sb = new StringBuilder();
                for (Integer id : selectedStampanti) {
                    sb.append(id).append(",");
                }
                // Strips the trailing comma: ids 4 and 7 give "4,7,", which becomes "4,7". This
                // relies on the list being non-empty, which the save handler checks.
                String list = sb.substring(0, sb.length() - 1);
                return dbHandler.copiaStampante(list, selectedPrinter);
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return false;
            }
        }


        protected void onPostExecute(Boolean result) {
            if (pd.isShowing())
                pd.cancel();
            if (result) {
                MessageController.generateMessage(mContext, cassiere, DialogType.SUCCESS, "Copia avvenuta con successo.", view -> dismiss());
            } else {
                MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Si è verificato un errore generico.Riprovare", null);

            }
        }
    }
}
