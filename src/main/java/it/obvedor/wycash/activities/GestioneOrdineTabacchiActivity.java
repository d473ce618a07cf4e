/*
 * Shows the stored OrdineTabacchiTestata records in a RecyclerView and runs every action on them
 * from one QuickAction menu opened by a row click. LoadOrdiniWorker reads the list on a background
 * thread into the shared ordineTabacchiTestatas field and rebuilds adapterOrdiniTabacchi. The
 * adapter's selected item is the target of each menu action. Creating, editing and duplicating go
 * through DialogCreaTesta, whose result is read in its dismiss listener and passed as an intent
 * extra to NewOrEditOrdineTabaccoActivity before this screen finishes. GeneraOrdineWorker builds
 * an Excel file from one header's rows and offers to export or share it, while deleting and the
 * DialogEvadiOrdineTabacchi flow end by reloading the list.
 */
package it.obvedor.wycash.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import it.brasabex.guielementlibrary.DataTimePicker;
import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.anagrafica.NewOrEditOrdineTabaccoActivity;
import it.obvedor.wycash.adapters.tabacchi.AdapterOrdiniTabacchi;
import it.obvedor.wycash.controllers.ExcelController;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.DialogEvadiOrdineTabacchi;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomOperationDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.dialogs.explorer.ExportFileDialog;
import it.obvedor.wycash.evalue.CondividiType;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.ExpolerStartType;
import it.obvedor.wycash.evalue.FileFilterType;
import it.obvedor.wycash.models.ItemView;
import it.obvedor.wycash.models.OrdineTabacchi;
import it.obvedor.wycash.models.OrdineTabacchiTestata;
import it.obvedor.wycash.utils.DebugLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Uses members inherited from GenericActivity (dbHandler, cassiere, thisTavolo, ao, createIntent);
 * listView and fab are filled by bindView and must be set before onCreate uses them after its
 * super call.
 */
public class GestioneOrdineTabacchiActivity extends GenericActivity {

    private RecyclerView listView;
    private QuickAction functionRow;
    /**
     * The lambda reads functionRow only at click time, so it can be built at field initialization
     * even though functionRow is assigned later in onCreate; each adapter is handed this listener
     * for its rows.
     */
    private final View.OnClickListener rowFunction = view -> functionRow.show(view);
    private FloatingActionButton fab;
    private AdapterOrdiniTabacchi adapterOrdiniTabacchi;
    /**
     * Written by LoadOrdiniWorker.doInBackground and read in its onPostExecute, where the adapter
     * is built on this same list.
     */
    private ArrayList<OrdineTabacchiTestata> ordineTabacchiTestatas;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // fab and listView are dereferenced right below, so the layout must already be bound when
        // this call returns.
        super.onCreate(savedInstanceState, R.layout.activity_gestione_ordine_tabacchi);
        setToolBar("Ordine tabacchi");

        // New order: the dialog starts with no header, so on confirm it yields a new
        // OrdineTabacchiTestata with id -1, which is passed to the editor without being saved
        // here.
        fab.setOnClickListener(v -> {
            DialogCreaTesta dialogCreaTesta = new DialogCreaTesta(GestioneOrdineTabacchiActivity.this);
            dialogCreaTesta.setOnDismissListener(dialogInterface -> {
                // A null header means the dialog was closed with btClose, so no editor is opened
                // and this screen stays.
                if (dialogCreaTesta.getOrdineTabacchiTestata() == null)
                    return;

                Intent entryOrdineTabacco = createIntent(NewOrEditOrdineTabaccoActivity.class, thisTavolo);
                entryOrdineTabacco.putExtra("SRZ_OBJ_ORDINETABACCO", dialogCreaTesta.getOrdineTabacchiTestata());
                startActivity(entryOrdineTabacco);
                finish();
            });

            dialogCreaTesta.show();
        });
        listView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // Must be set before the LoadOrdiniWorker started at the end of onCreate and before any
        // menu action reaches the database.
        dbHandler = DBHandler.getInstance(GestioneOrdineTabacchiActivity.this);


        // The ids 1 to 5 given to the items below are the values the click listener switches on,
        // not list positions.
        functionRow = new QuickAction(GestioneOrdineTabacchiActivity.this, QuickAction.GRID);

        functionRow.addActionItem(new ActionItem(1, getResources().getString(R.string.edit), getResources().getDrawable(R.drawable.ic_edit_w, null)));
        functionRow.addActionItem(new ActionItem(2, getResources().getString(R.string.delete), getResources().getDrawable(R.drawable.ic_delete, null)));
        functionRow.addActionItem(new ActionItem(3, "Duplica", getResources().getDrawable(R.drawable.ic_copy, null)));
        functionRow.addActionItem(new ActionItem(4, "Genera ordine Excel", getResources().getDrawable(R.drawable.ic_xls, null)));
        functionRow.addActionItem(new ActionItem(5, "Movimenta scorte", getResources().getDrawable(R.drawable.ic_load_scorte, null)));

        // Each case acts on adapterOrdiniTabacchi.getItemSelected(); the null check skips the
        // action when no adapter is set, as after a load that found no headers.
        functionRow.setOnActionItemClickListener((source, pos, actionId) -> {
            switch (actionId) {
                case 1:
                    if (adapterOrdiniTabacchi != null && adapterOrdiniTabacchi.getItemCount() >= 0) {
                        // The dialog writes the confirmed date and description straight into the
                        // header object it is given.
                        DialogCreaTesta dialogCreaTesta = new DialogCreaTesta(GestioneOrdineTabacchiActivity.this, adapterOrdiniTabacchi.getItemSelected());
                        dialogCreaTesta.setOnDismissListener(dialogInterface -> {
                            if (dialogCreaTesta.getOrdineTabacchiTestata() == null)
                                return;

                            // Only a header with a non-zero id is saved before the editor opens
                            // with it; this screen then finishes.
                            if (dialogCreaTesta.getOrdineTabacchiTestata().getId() != 0){
                                dbHandler.createOrUpdateOrdineTabacchi(dialogCreaTesta.getOrdineTabacchiTestata());
                            }

                            Intent entryOrdineTabacco = createIntent(NewOrEditOrdineTabaccoActivity.class, thisTavolo);
                            entryOrdineTabacco.putExtra("SRZ_OBJ_ORDINETABACCO", dialogCreaTesta.getOrdineTabacchiTestata());
                            startActivity(entryOrdineTabacco);
                            finish();
                        });

                        dialogCreaTesta.show();
                    }
                    break;
                case 2:
                    if (adapterOrdiniTabacchi != null && adapterOrdiniTabacchi.getItemCount() >= 0) {
                        ConfirmDialog dialog = new ConfirmDialog(GestioneOrdineTabacchiActivity.this, "Attenzione", "Sei sicuro di voler eliminare ?");
                        dialog.setPositiveButton("Elimina", v -> {
                            // Deletes by the id of the item selected at the moment Elimina is
                            // pressed.
                            if (dbHandler.deleteOrdineTabacchi(adapterOrdiniTabacchi.getItemSelected().getId())) {
                                MessageController.generateMessage(GestioneOrdineTabacchiActivity.this, cassiere, DialogType.SUCCESS, "Ordine eliminato correttamente", null);
                            } else
                                MessageController.generateMessage(GestioneOrdineTabacchiActivity.this, cassiere, DialogType.WARNING, "Errore nella fase dell'eliminazione dell'ordine", null);

                            // Runs after either outcome, so the list is rebuilt from the database
                            // whether or not the row was removed.
                            new LoadOrdiniWorker(GestioneOrdineTabacchiActivity.this).execute();
                        });
                        dialog.setNegativeButton("Annulla", null);
                        dialog.show();
                    }
                    break;
                case 3:
                    if (adapterOrdiniTabacchi != null && adapterOrdiniTabacchi.getItemCount() >= 0) {
                        // copy=true only changes the dialog title; the confirmed description and
                        // date are still written into the selected header object.
                        DialogCreaTesta dialogCreaTesta = new DialogCreaTesta(GestioneOrdineTabacchiActivity.this, adapterOrdiniTabacchi.getItemSelected(), true);
                        dialogCreaTesta.setOnDismissListener(dialogInterface -> {
                            if (dialogCreaTesta.getOrdineTabacchiTestata() == null)
                                return;

                            // destinazione is built only for a source with a non-zero id;
                            // otherwise it stays null and the editor receives null.
                            OrdineTabacchiTestata destinazione = null;
                            if (dialogCreaTesta.getOrdineTabacchiTestata().getId() != 0){
                                destinazione = new OrdineTabacchiTestata(dialogCreaTesta.getOrdineTabacchiTestata());
                                // The id returned by createOrUpdateOrdineTabacchi becomes the new
                                // header's id; a value of 0 or below stops with an error before
                                // any row is copied.
                                destinazione.setId(dbHandler.createOrUpdateOrdineTabacchi(destinazione));
                                if (destinazione.getId() <= 0) {
                                    MessageController.generateMessage(GestioneOrdineTabacchiActivity.this, cassiere, DialogType.ERROR, "Si è verificato un errore durante la procedura di duplicazione ", null);
                                    return;
                                }

                                // Copies rows from the source id to the new id; on failure the new
                                // header has already been stored, is left in place, and the editor
                                // is not opened.
                                if (!dbHandler.duplicateOrdineTabacchi(dialogCreaTesta.ordineTabacchiTestata.getId(), destinazione.getId())){
                                    MessageController.generateMessage(GestioneOrdineTabacchiActivity.this, cassiere, DialogType.ERROR, "Si è verificato un errore durante la procedura di duplicazione ", null);
                                    return;
                                }
                            }

                            Intent entryOrdineTabacco = createIntent(NewOrEditOrdineTabaccoActivity.class, thisTavolo);
                            entryOrdineTabacco.putExtra("SRZ_OBJ_ORDINETABACCO", destinazione);
                            startActivity(entryOrdineTabacco);
                            finish();
                        });

                        dialogCreaTesta.show();
                    }
                    break;
                case 4:
                    if (adapterOrdiniTabacchi != null && adapterOrdiniTabacchi.getItemCount() >= 0) {
                        CustomOperationDialog dialog = new CustomOperationDialog(GestioneOrdineTabacchiActivity.this, "Generazione ordine","Sei sicuro di voler procedere ?");
                        // Unchecked by default; its state when Conferma is pressed becomes the
                        // attivaDescrizine flag of GeneraOrdineWorker.
                        AppCompatCheckBox checkBox = new AppCompatCheckBox(GestioneOrdineTabacchiActivity.this);
                        checkBox.setText("Descrizione");
                        checkBox.setChecked(false);
                        dialog.addView(new ItemView(checkBox));
                        dialog.setPositiveButton("Conferma", v -> {
                             new GeneraOrdineWorker(GestioneOrdineTabacchiActivity.this, checkBox.isChecked(), adapterOrdiniTabacchi.getItemSelected())
                                     .execute();
                        });
                        dialog.setNegativeButton(null);
                        dialog.show();
                    }
                    break;
                case 5:
                    if (adapterOrdiniTabacchi != null && adapterOrdiniTabacchi.getItemCount() >= 0) {
                        // The list is reloaded whenever this dialog is dismissed, whatever it did
                        // to the order.
                        DialogEvadiOrdineTabacchi dialog = new DialogEvadiOrdineTabacchi(GestioneOrdineTabacchiActivity.this, adapterOrdiniTabacchi.getItemSelected(), cassiere);
                        dialog.setOnDismissListener(dialogInterface -> new LoadOrdiniWorker(GestioneOrdineTabacchiActivity.this).execute());
                        dialog.show();
                    }
                    break;
            }
        });
        // First load; the same worker is started again after each change that can alter the list.
        new LoadOrdiniWorker(GestioneOrdineTabacchiActivity.this).execute();
    }

    @Override
    protected void bindView() {
        listView = findViewById(R.id.listViewTestate);
        fab = findViewById(R.id.fab_add);
    }

    /**
     * AsyncTask runs onPreExecute and onPostExecute on the UI thread, so the adapter and list view
     * are only touched there, while the query runs in doInBackground.
     */
    private class LoadOrdiniWorker extends AsyncTask<Void, Boolean, Boolean> {

        private final Context mContext;
        private CustomProgressDialog progressDialog;

        public LoadOrdiniWorker(final Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            // A new progress dialog on each run, dismissed in onPostExecute.
            progressDialog = new CustomProgressDialog(mContext);
            progressDialog.setTitle("Attendere");
            progressDialog.setMessage("Caricamento degli ordini in corso");
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            // On a null result the adapter is left as it was. On an empty result the adapter is
            // removed, so adapterOrdiniTabacchi is null and every row action is skipped by its
            // null check.
            if (result) {
                // A new adapter on each successful load replaces the previous one together with
                // any selection it held.
                adapterOrdiniTabacchi = new AdapterOrdiniTabacchi(mContext, ordineTabacchiTestatas, rowFunction);
                listView.setAdapter(adapterOrdiniTabacchi);
            } else if (ordineTabacchiTestatas != null) {
                adapterOrdiniTabacchi = null;
                listView.setAdapter(null);
            }

            super.onPostExecute(result);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Writes the shared field from the background thread; the result is true only for a
            // non-null, non-empty list.
            ordineTabacchiTestatas = dbHandler.getOrdiniTabacchi("");
            return ordineTabacchiTestatas != null && !ordineTabacchiTestatas.isEmpty();
        }
    }

    /**
     * Builds the Excel file for one header in the background; after success and a user choice, the
     * header is saved with stato 0 and the list is reloaded.
     */
    private class GeneraOrdineWorker extends AsyncTask<Void, Integer, File> {
        private final Context mContext;
        private CustomProgressDialog pd;
        private final boolean attivaDescrizine;
        private final OrdineTabacchiTestata ordineTabacchiTestata;
        /**
         * Kept after doInBackground so onPostExecute can tell a failed file build (rows present)
         * from an order without rows.
         */
        private ArrayList<OrdineTabacchi> ordineTabacchi;
        private final String name;


        public GeneraOrdineWorker(final Context mContext, boolean attivaDescrizine, final OrdineTabacchiTestata ordineTabacchiTestata) {
            this.mContext = mContext;
            this.attivaDescrizine = attivaDescrizine;
            this.ordineTabacchiTestata = ordineTabacchiTestata;
            // The file name is the description, an underscore, the order date with its dashes
            // turned into underscores, then .xls: description "A" with a date in yyyy-MM-dd form
            // gives A_yyyy_MM_dd.xls.
            this.name = ordineTabacchiTestata.getDescrizione() + "_" + DateController.traduceDate(ordineTabacchiTestata.getData(), "yyyy-MM-dd", "yyyy_MM_dd")+".xls";
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle("Attendere");
            pd.setMessage("Generazione ordine in corso ...");
            pd.show();
        }

        @Override
        public File doInBackground(Void... voids) {
            try {
                // Any exception from the query or from ExcelController is logged and turned into a
                // null file; if the query threw, ordineTabacchi stays null and onPostExecute
                // reports an order without products.
                ordineTabacchi = dbHandler.getOrdiniTabacchiRow(ordineTabacchiTestata.getId());
                return ordineTabacchi != null && !ordineTabacchi.isEmpty() ?
                        new ExcelController(mContext).ordineTabacchi(ordineTabacchi, attivaDescrizine, name) : null;
            } catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
                return null;
            }
        }

        @Override
        protected void onPostExecute(File file) {
            // pd is created in onPreExecute, which runs before this method, so no null check is
            // needed.
            if (pd.isShowing())
                pd.dismiss();

            // A file missing on disk is handled the same as a null result.
            if (file != null && file.exists()) {
                // In this branch the header is saved only once the ExportFileDialog, opened from
                // the success message's callback, is dismissed.
                if (ao.isPro()) {
                    MessageController.generateMessage(mContext, DialogType.SUCCESS, "Ordine Tabacchi generato correttamente", v -> {
                        ExportFileDialog exportFileDialog = new ExportFileDialog(CondividiType.EXCEL, file.getAbsolutePath(), name, FileFilterType.FOLDER, ExpolerStartType.TABACCHI);
                        exportFileDialog.setOnDismissListener(dialogInterface -> {
                            // stato 0 is saved on dismissal whatever was chosen in the export
                            // dialog, then the list is reloaded.
                            ordineTabacchiTestata.setStato(0);
                            dbHandler.createOrUpdateOrdineTabacchi(ordineTabacchiTestata);
                            new LoadOrdiniWorker(mContext).execute();
                        });
                        exportFileDialog.show(getSupportFragmentManager());
                    });
                } else {
                    // Both buttons save stato 0 and reload the list; only "Si, allega" also shares
                    // the file through WycashController.condividiFile.
                    ConfirmDialog dialog = new ConfirmDialog(mContext, "Operazione Completata", "Ordine Tabacchi generato correttamente. Vuoi allegare il file generato ?");
                    dialog.setPositiveButton("Si, allega", v -> {
                        WycashController.condividiFile(mContext, file.getAbsolutePath(), name, CondividiType.EXCEL);
                        ordineTabacchiTestata.setStato(0);
                        dbHandler.createOrUpdateOrdineTabacchi(ordineTabacchiTestata);
                        new LoadOrdiniWorker(mContext).execute();
                    });
                    dialog.setNegativeButton("No", v -> {
                        ordineTabacchiTestata.setStato(0);
                        dbHandler.createOrUpdateOrdineTabacchi(ordineTabacchiTestata);
                        new LoadOrdiniWorker(mContext).execute();
                    });
                    dialog.show();
                }
            } else if (ordineTabacchi != null && !ordineTabacchi.isEmpty()) {
                // Rows were present, so the file build failed, threw, or produced no file on disk.
                MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Si è verificato un errore. Riprovare.");
            } else {
                // Reached when the query returned no rows, returned null, or threw.
                MessageController.generateMessage(mContext, cassiere, DialogType.INFO, "Non sono presenti degli prodotti nell'ordine selezionato");
            }
        }
    }

    /**
     * Non-static so it can read the activity's cassiere; callers read the result through
     * getOrdineTabacchiTestata from their dismiss listener.
     */
    class DialogCreaTesta extends BasicDialog {
        private OrdineTabacchiTestata ordineTabacchiTestata;
        private AppCompatEditText edtDescrizione;
        private DataTimePicker lbData;
        /**
         * Only selects the title; saving and row copying are done by the caller.
         */
        private final boolean copy;
        private ImageButton btClose, btConferma;
        private AppCompatTextView lbTitle;

        public DialogCreaTesta(Context mContext) {
            this(mContext, null, false);
        }

        public DialogCreaTesta(Context mContext, final OrdineTabacchiTestata ordineTabacchiTestata) {
            this(mContext, ordineTabacchiTestata, false);
        }

        /**
         * A null header means a new order: the title keeps the layout's text, and a confirmed
         * result is a new object.
         */
        public DialogCreaTesta(Context mContext, final OrdineTabacchiTestata ordineTabacchiTestata, boolean copy) {
            super(mContext);
            this.ordineTabacchiTestata = ordineTabacchiTestata;
            this.copy = copy;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState, R.layout.dialog_crea_testa_tabacchi);
            // Defaults to today; a given header replaces it with its own stored date.
            String data = DateController.internToday();

            if (ordineTabacchiTestata != null) {
                data = ordineTabacchiTestata.getData();
                edtDescrizione.setText(ordineTabacchiTestata.getDescrizione());
                // Puts the cursor after the text; the length is taken from the trimmed text, so
                // trailing spaces end up after the cursor.
                edtDescrizione.setSelection(edtDescrizione.getText().toString().trim().length());

                if (copy)
                    lbTitle.setText("Duplicazione ordine Tabacchi");
                else
                    lbTitle.setText("Modifica ordine Tabacchi");
            }

            // The stored date is shown in the current display pattern; on confirm the value is
            // read back with getDataInternational.
            lbData.setData(DateController.getInstance(getMContext()).toCurrentPatternData(data));
            View.OnClickListener onClickListener = v -> {
                int id = v.getId();
                if (id == R.id.btClose){
                    // Clearing the field tells callers the dialog was cancelled; only this button
                    // clears it, so any other dismissal leaves the constructor's header, and a
                    // caller with a non-null header proceeds with it.
                    ordineTabacchiTestata = null;
                    dismiss();
                }else if (id == R.id.btConferma){
                    // Trimmed, upper-cased with the default locale, then passed through
                    // Utils.fixString; an empty result shows a warning and keeps the dialog open.
                    String descrizione = Utils.fixString(edtDescrizione.getText().toString().trim().toUpperCase(Locale.getDefault()));
                    if (descrizione.isEmpty()){
                        MessageController.generateMessage(getMContext(), GestioneOrdineTabacchiActivity.this.cassiere, DialogType.WARNING, "Inserire una descrizione ordine", null);
                        return;
                    }

                    // An existing header is changed in place, so the caller's object carries the
                    // new values before any save; with no header, a new one is created with id -1
                    // and is not saved by this dialog.
                    if (ordineTabacchiTestata != null){
                        ordineTabacchiTestata.setData(lbData.getDataInternational());
                        ordineTabacchiTestata.setDescrizione(descrizione);
                    }else
                        ordineTabacchiTestata = new OrdineTabacchiTestata(-1, descrizione, lbData.getDataInternational());

                    dismiss();
                }
            };

            btConferma.setOnClickListener(onClickListener);
            btClose.setOnClickListener(onClickListener);
            lbData.setOnClickListener(onClickListener);
        }

        @Override
        protected void bindView() {
            lbData = findViewById(R.id.lbDataOrdine);
            btClose = findViewById(R.id.btClose);
            btConferma = findViewById(R.id.btConferma);
            edtDescrizione = findViewById(R.id.edtDescrizioneOrdine);
            lbTitle = findViewById(R.id.txtTitle);
        }

        /**
         * Returns null after btClose, or when a new-order dialog was dismissed without being
         * confirmed.
         */
        public OrdineTabacchiTestata getOrdineTabacchiTestata() {
            return ordineTabacchiTestata;
        }
    }
}
