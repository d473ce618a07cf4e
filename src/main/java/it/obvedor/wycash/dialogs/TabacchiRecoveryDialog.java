/*
 * Lets the cashier choose a listino and an aliquota IVA and then, after a confirmation, rebuild
 * the tabacchi archive in the background. onCreate loads both lists from DBHandler into the two
 * spinners and wires apply and close to a single listener. Apply checks that both lists have
 * entries, then opens a ConfirmDialog whose positive button starts TabacchiRecoveryWorker with the
 * ids selected at that moment. The worker shows a progress dialog, writes the import
 * configuration, runs WycashController.importaTabacchi, and passes its percentages back through
 * publishProgress. On success the outer dialog closes once the success message is acknowledged.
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
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.AliquotaIva;
import it.obvedor.wycash.models.Listino;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

public class TabacchiRecoveryDialog extends BasicDialog {

    private ImageButton apply, close;
    private final DBHandler dbHandler;
    private final Cassiere cassiere;
    private AppCompatSpinner spinnerAliquota, spinnerListino;
    /**
     * Filled in onCreate. A null or empty list makes apply show an info message instead of the
     * confirmation, and the same holds for listini.
     */
    private ArrayList<AliquotaIva> aliquote;
    private ArrayList<Listino> listini;

    public TabacchiRecoveryDialog(final Context mContext, final Cassiere cassiere) {
        super(mContext);
        this.dbHandler = DBHandler.getInstance(mContext);
        this.cassiere = cassiere;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_tabacchi_recovery);

        // One listener serves both buttons and picks the branch from the clicked view's id.
        View.OnClickListener onClickListener = v -> {
            switch (v.getId()) {
                case R.id.apply:
                    // Only the list is checked, not the spinner selection. The spinner position is
                    // used directly as an index into this same list, because the adapter wraps it.
                    if (this.aliquote == null || this.aliquote.isEmpty()) {
                        MessageController.generateMessage(getMContext(), this.cassiere, DialogType.INFO, "Selezionare una aliquota iva valida!", null);
                        break;
                    }
                    if (this.listini == null || this.listini.isEmpty()) {
                        MessageController.generateMessage(getMContext(), this.cassiere, DialogType.INFO, "Selezionare un listino valido!", null);
                        break;
                    }
                    final ConfirmDialog dialog = new ConfirmDialog(getMContext());
                    dialog.setTitle("Ripristino Archivio Tabacchi");
                    dialog.setSubtitle("Attenzione. Proseguendo tutti i Tabacchi presenti in archivio verranno eliminati e sarà ripristinato l'archivio base dei Tabacchi. Proseguire ?");
                    // The ids are read when "Si, prosegui" is pressed, so a selection changed
                    // while the confirmation is open is the one used. The constructor takes
                    // idListino before idAliquota.
                    dialog.setPositiveButton("Si, prosegui", view -> new TabacchiRecoveryWorker(getMContext(), this.listini.get(this.spinnerListino.getSelectedItemPosition()).getId(), this.aliquote.get(this.spinnerAliquota.getSelectedItemPosition()).getId()).execute());
                    dialog.setNegativeButton("Annulla", null);
                    dialog.show();
                    break;
                case R.id.close:
                    this.dismiss();
                    break;
            }
        };

        this.apply.setOnClickListener(onClickListener);
        this.close.setOnClickListener(onClickListener);

        // Both lists are loaded before the adapters are built. The listener only reads them later,
        // on click.
        this.listini = this.dbHandler.getAllListini(true);
        this.aliquote = this.dbHandler.getAllAliquoteIva(AliquotaIva.FilterAliquota.TUTTE);

        // If a list is null its spinner gets no adapter and stays empty, and apply then refuses to
        // continue.
        if (this.listini != null)
            this.spinnerListino.setAdapter(new ArrayAdapter<>(getMContext(), R.layout.item_spinner, this.listini));
        if (this.aliquote != null)
            this.spinnerAliquota.setAdapter(new ArrayAdapter<>(getMContext(), R.layout.item_spinner, this.aliquote));
    }

    @Override
    protected void bindView() {
        this.close = this.findViewById(R.id.close);
        this.apply = this.findViewById(R.id.apply);
        this.spinnerAliquota = this.findViewById(R.id.aliquota);
        this.spinnerListino = this.findViewById(R.id.listino);
    }

    private class TabacchiRecoveryWorker extends AsyncTask<Void, Integer, Boolean> {

        private final Context mContext;
        private CustomProgressDialog pd;
        private final int idAliquota, idListino;

        /**
         * The parameter order (listino, aliquota) differs from the order of the field
         * declarations, so callers must pass the listino id first.
         */
        public TabacchiRecoveryWorker(final Context mContext, final int idListino, final int idAliquota) {
            this.mContext = mContext;
            this.idAliquota = idAliquota;
            this.idListino = idListino;
        }

        @Override
        protected void onPreExecute() {
            this.pd = new CustomProgressDialog(this.mContext);
            this.pd.setTitle("Attendere");
            this.pd.setMessage("Ripristino archivio Tabacchi in corso ...");
            this.pd.setProgressType(CustomProgressDialog.ProgressType.LINE);
            this.pd.show();
        }

        @Override
        protected void onProgressUpdate(final Integer... values) {
            super.onProgressUpdate(values);
            // The first report of 0 switches the message from the generic text to the import
            // phase. Every value, including 0, also moves the line bar.
            if (values[0] == 0)
                this.pd.setMessage("Importo archivio Tabacchi ...");
            this.pd.setProgress(values[0]);
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            try {
                // The configuration is written before the import starts. If the import then fails
                // or throws, this write has already happened.
                TabacchiRecoveryDialog.this.dbHandler.updateConfigurationImportTabacchi(this.idListino, 1);
                // The progress dialog is handed to the import as well. The lambda forwards each
                // percentual through publishProgress, so onProgressUpdate applies it on the UI
                // thread.
                return WycashController.importaTabacchi(this.mContext, TabacchiRecoveryDialog.this.dbHandler, this.pd, this.idAliquota, this.idListino, percentual -> TabacchiRecoveryWorker.this.publishProgress(new Integer[]{percentual}));
            } catch (final Exception e) {
                // Any exception is logged and reported as a failed import.
                DebugLogger.getInstance().writeException(e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            if (this.pd.isShowing())
                this.pd.dismiss();

            if (result)
                MessageController.generateMessage(this.mContext, DialogType.SUCCESS, "Archivio Tabacchi ripristinato correttamente", view -> {
                    TabacchiRecoveryDialog.this.dismiss();
                });
            else
                MessageController.generateMessage(this.mContext, TabacchiRecoveryDialog.this.cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
        }
    }
}
