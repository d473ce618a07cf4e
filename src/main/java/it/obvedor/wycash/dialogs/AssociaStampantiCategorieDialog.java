/*
 * Links a set of product categories to one order printer. On creation the Worker task loads the
 * leaf categories and the printer list in the background into the categorie and stpComande fields.
 * It then fills a multi-selection spinner with each category's path and a second spinner with the
 * printer descriptions. Spinner positions index those same lists, so on accept the chosen indices
 * are turned back into category ids and a printer id. AssociaWorker then stores the link through
 * DBHandler. Both tasks show a progress dialog while running and report the outcome through
 * MessageController.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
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
import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.utils.TreeNode;

import java.util.ArrayList;
import java.util.List;

public class AssociaStampantiCategorieDialog extends BasicDialog {
    private final DBHandler dbHandler;

    private ImageButton btEsci, btAccetta;
    private MultiSelectionSpinner spinnerCategorie;
    private AppCompatSpinner spinnerStampanti;
    private final Cassiere cassiere;

    /**
     * Filled by Worker on a background thread and read later on the UI thread. Their positions
     * match the items of the two spinners.
     */
    private ArrayList<TreeNode<Categoria>> categorie;
    private ArrayList<StpComanda> stpComande;

    public AssociaStampantiCategorieDialog(Context mContext, Cassiere cassiere) {
        super(mContext);
        this.cassiere = cassiere;
        dbHandler = DBHandler.getInstance(mContext);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_collegamenti_stampanti_prod);
        View.OnClickListener listener = view -> {
            switch (view.getId()) {
                case R.id.ivaAnnulla:
                    dismiss();
                    break;
                case R.id.ivaSeleziona:
                    // Each selected index is resolved against categorie, so the spinner must
                    // already have been filled from that list by Worker. With no selection, an
                    // info message is shown and nothing is saved.
                    if (!spinnerCategorie.getSelectedIndicies().isEmpty()) {
                        List<Integer> selectedCategories = new ArrayList<>();
                        for (int i : spinnerCategorie.getSelectedIndicies())
                            selectedCategories.add(categorie.get(i).getValue().getId());

                        // The printer is passed as a spinner position, and AssociaWorker maps it
                        // to an id through stpComande.
                        new AssociaWorker(getMContext(), selectedCategories, spinnerStampanti.getSelectedItemPosition()).execute();
                    }else
                        MessageController.generateMessage(getMContext(), cassiere, DialogType.INFO, "Selezionare almeno una categoria!", null);
                    break;
            }
        };

        btAccetta.setOnClickListener(listener);
        btEsci.setOnClickListener(listener);
        // Data loading starts once the listeners are set, and the spinners stay empty until it
        // finishes.
        new Worker(getMContext()).execute();
    }

    @Override
    protected void bindView() {
        btAccetta = findViewById(R.id.ivaSeleziona);
        btEsci = findViewById(R.id.ivaAnnulla);
        spinnerStampanti = findViewById(R.id.spinneStampanti);
        spinnerCategorie = findViewById(R.id.spinnerMultiCategorie);
    }

    private class Worker extends AsyncTask<Void, Boolean, Boolean> {
        private final Context mContext;
        private CustomProgressDialog pd;

        public Worker(Context mContext){
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.rf39);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // Only leaf nodes of the category tree are offered. A null or empty list of either
                // categories or printers makes the load return false. Any exception is logged and
                // also returns false.
                categorie = dbHandler.getCategorie().toOnlyLeafList();
                if (categorie == null || categorie.isEmpty())
                    return false;
                stpComande = dbHandler.getAllStpComandas();
                return stpComande != null && !stpComande.isEmpty();
            }catch (Exception e){
                DebugLogger.getInstance().writeException(e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (pd.isShowing())
                pd.cancel();

            // On failure the error message's button dismisses the whole dialog, since there is
            // nothing to choose from.
            if(result)
            {
                List<String> categoriePath = new ArrayList<>();
                for(TreeNode<Categoria> c : categorie)
                {
                    // Each entry shows the category's path in the tree, built from the
                    // descriptions of its nodes.
                    categoriePath.add(c.getPathAsString(Categoria::getDescrizione));
                }
                spinnerCategorie.setItems(categoriePath);

                List<String> stampParti = new ArrayList<>();
                for(StpComanda s : stpComande)
                    stampParti.add(s.getDescrizione());

                ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, R.layout.item_spinner, stampParti);
                spinnerStampanti.setAdapter(adapter);

            }else
                MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Errore nel caricamento dei dati", view -> dismiss());
        }
    }

    private class AssociaWorker extends AsyncTask<Void, Boolean, Boolean>{
        private CustomProgressDialog pd;
        private final Context mContext;
        private final List<Integer> selectedCategories;
        private final int selectedPrinter;

        public AssociaWorker(Context mContext, List<Integer> selectedCategories, int selectedPrinter){
            this.mContext = mContext;
            this.selectedCategories = selectedCategories;
            this.selectedPrinter = selectedPrinter;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.rf39);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try{
                // Looks up the printer id by spinner position and has DBHandler store the link.
                // Its boolean result becomes the task result, and any exception is logged and
                // reported as false.
                return dbHandler.associazioneCategorie(stpComande.get(selectedPrinter).getId(),selectedCategories);
            }catch (Exception e){
                DebugLogger.getInstance().writeException(e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(pd != null && pd.isShowing())
                pd.cancel();
            // On success the dialog closes once the message is acknowledged; on failure it stays
            // open so the user can try again.
            if(result)
                MessageController.generateMessage(mContext, cassiere, DialogType.SUCCESS, "Associazione avvenuta con successo.", view -> dismiss());
            else
                MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Si è verificato un errore generico.Riprovare", null);
        }
    }
}
