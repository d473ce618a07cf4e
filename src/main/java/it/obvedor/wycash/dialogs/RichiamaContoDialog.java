/*
 * Shows the accounts of a table as a grid of buttons and returns the one the user picked. After a
 * short delay, a background task refreshes each account's description and flags from the database
 * and publishes them one at a time. Each account is then added to the grid on the UI thread with
 * the shared click and long-click handlers. A tap selects an account, while a long press first
 * asks for a temporary description and stores it through resetConto. getSelectedConto falls back
 * to the table's current account whenever the dialog closes without a choice.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TableRow;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.gridlayout.widget.GridLayout;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.CustomOperationDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.gui.ContiButton;
import it.obvedor.wycash.models.ItemView;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.risto.Conto;
import it.obvedor.wycash.models.risto.Tavolo;

public class RichiamaContoDialog extends BasicDialog{

    /**
     * Decides which database check tells whether a non-current account already has movements.
     */
    private final boolean comeFromRistorazione;
    private final Tavolo tavolo;
    private ImageButton annulla;
    private GridLayout gridConti;
    private final int currentConto;
    /**
     * True until an account is chosen; while true, getSelectedConto returns the current account.
     */
    private boolean noData;
    private int selectedConto;
    private final DBHandler dbHandler;

    public RichiamaContoDialog(Context mContext, Tavolo currentTavolo, boolean comeFromRistorazione) {
        super(mContext);
        this.comeFromRistorazione = comeFromRistorazione;
        this.tavolo = currentTavolo;
        this.currentConto = currentTavolo.getCurrentConto().getConto();
        this.dbHandler = DBHandler.getInstance(mContext);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_richiama_conto);

        noData = true;

        annulla.setOnClickListener(v -> dismiss());
        // The worker reads the grid parent's width in onPreExecute, and that width is zero until
        // the view is laid out, so the load is posted with a 300 ms delay instead of starting at
        // once.
        gridConti.postDelayed(() -> new LoadContiWorker(getMContext()).execute(),300L);
    }

    //Equivalente del findViewById
    @Override
    protected void bindView() {
        annulla = findViewById(R.id.annulla);
        gridConti = findViewById(R.id.gridConti);
        gridConti.removeAllViews();
        // Four columns in portrait, seven in landscape, and eight on wide screens.
        gridConti.setColumnCount(WycashModels.isPotrait() ? 4 : (!WycashModels.isWideScreen() ? 7 : 8));
    }

    private final View.OnClickListener contiClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The button's tag is cast to Conto to read its number, and clearing noData makes
            // getSelectedConto return that number.
            selectedConto = ((Conto) view.getTag()).getConto();
            noData = false;
            dismiss();
        }
    };

    private final View.OnLongClickListener contiLongClickHanlder = new View.OnLongClickListener() {
        // Con il click prolungato viene settato il conto selezionato e richiesta una descrizione temporanea
        @Override
        public boolean onLongClick(View view) {
            // The selection is recorded at once, but noData stays true until a description is
            // confirmed, so leaving the description dialog without confirming still yields the
            // current account.
            selectedConto = ((Conto) view.getTag()).getConto();

            CustomOperationDialog descrizioneDialog = new CustomOperationDialog(getMContext(),"Descrizione temporanea conto","Inserire una descrizione temporanea.");
            AppCompatEditText descrizione = new AppCompatEditText(getMContext());
            // Descriptions are capped at 32 characters; an empty one is rejected with an error and
            // the description dialog stays open.
            descrizione.setFilters(new InputFilter[] {new InputFilter.LengthFilter(32)});

            descrizioneDialog.addView(new ItemView(descrizione));
            descrizioneDialog.setNegativeButton(null);
            descrizioneDialog.setPositiveButton("Conferma", view1 -> {
                if(!descrizione.getText().toString().isEmpty()) {
                    // Stores the description for the chosen account of this table, then closes the
                    // whole dialog with that account selected.
                    dbHandler.resetConto(selectedConto, tavolo.getId(), descrizione.getText().toString());
                    noData = false;
                    dismiss();
                }else
                    MessageController.generateMessage(getMContext(),null, DialogType.ERROR,"Inserire una descrizione valida",null);
            });
            descrizioneDialog.show();

            return true;
        }
    };

    class LoadContiWorker extends AsyncTask<Void, Conto, Void> {

        private final Context mContext;
        private TableRow.LayoutParams params;
        private CustomProgressDialog pd;
        /*
         * Costruttore del worker
         * @param context contesto usato per il dialog di avanzamento e per i pulsanti dei conti
         * */
        public LoadContiWorker(Context context) {
            this.mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new CustomProgressDialog(mContext);
            pd.setTitle("Attendere");
            pd.setMessage("Caricamento conti in corso....");
            pd.show();

            // Button width is the parent's width divided by the column count, minus 8 for the
            // 4-pixel margins on each side. For example, an 800-pixel parent with 8 columns gives
            // 92-pixel buttons, each 100 dp tall.
            params = new TableRow.LayoutParams((((View) gridConti.getParent()).getWidth() / gridConti.getColumnCount()) - 8, Utils.dpToPx(100), 0f);
            params.setMargins(4, 4, 4, 4);
            params.gravity = Gravity.CENTER;

        }

        @Override
        protected void onProgressUpdate(Conto... values) {
            super.onProgressUpdate(values);
            // Runs on the UI thread for each published Conto, so buttons appear in the grid as the
            // accounts are loaded.
            ContiButton contoButton = new ContiButton(mContext, values[0], params);
            contoButton.setOnClickListener(contiClickHandler);
            contoButton.setOnLongClickListener(contiLongClickHanlder);
            gridConti.addView(contoButton);

        }

        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);
            pd.dismiss();
        }

        @Override
        protected Void doInBackground(Void... params) {
            for (Conto conto : tavolo.getConti()) {
                dbHandler.updateDescrizioneConto(conto);
                boolean isCurrent = conto.getConto() == currentConto;
                // The current account is never marked as having movements. For the others, the
                // table's movements are checked when comeFromRistorazione is true, otherwise the
                // open sales documents for that account number.
                boolean haveMov = !isCurrent && (comeFromRistorazione?dbHandler.containMovimentiTavolo(tavolo, conto.getConto()):dbHandler.checkOpenedVenbanByConto(conto.getConto()));
                conto.setCurrent(isCurrent);
                conto.setHaveMov(haveMov);
                publishProgress(conto);
            }
            return null;
        }
    }

    public int getSelectedConto() {
        // Overwrites the field with the current account when nothing was chosen, so the caller
        // always gets an account number back.
        if (noData)
            selectedConto = currentConto;
        return selectedConto;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Widens the dialog to the full window width after the base onStart; the button widths
        // computed in onPreExecute come from the resulting parent width.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
