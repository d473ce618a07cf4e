/*
 * Shows a cashier's cash movements in a list inside a dialog and lets the cashier delete, edit or
 * filter them, depending on the cashier's permission flags. Every reload goes through
 * LoadMovimentiWoker, which reads the movements from the DBHandler in the background using the
 * current filterItemOpCassa and then builds a new adapter. A reload follows each delete, each
 * filter change and each filter removal. DialogModifca edits the selected movement and redraws
 * only its row, while DialogFilter writes the shared filter field before closing. The outer fields
 * (dbHandler, cassiere, adapter, filter and the loaded list) are the state that the inner classes
 * read and write.
 */
package it.obvedor.wycash.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.guielementlibrary.DataTimePicker;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.OperazioniCassaAdapter;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.MovimentiCassa;
import it.obvedor.wycash.models.filter.FilterItemOpCassa;
import it.obvedor.wycash.models.users.Cassiere;

import java.util.ArrayList;
import java.util.Calendar;

public class MovimentiCassaDialog extends BasicDialog {

    private RecyclerView list;
    private final DBHandler dbHandler;
    /**
     * Stays null until the first successful load, so the delete and edit handlers check it before
     * asking for a selection.
     */
    private OperazioniCassaAdapter adapter;
    private final Cassiere cassiere;
    private AppCompatButton btElimina, btModifica;
    private ImageButton btClose, btFilter;
    /**
     * Assigned on the worker's background thread in doInBackground, then read on the main thread
     * in onPostExecute to build the adapter.
     */
    private ArrayList<MovimentiCassa> movimentiCassas;
    /**
     * Null means no filter is active. It sets the filter button's icon and decides whether that
     * button opens DialogFilter or offers to remove the filter.
     */
    private FilterItemOpCassa filterItemOpCassa;

    public MovimentiCassaDialog(Context mContext, Cassiere cassiere) {
        super(mContext);
        this.cassiere = cassiere;
        this.dbHandler = DBHandler.getInstance(mContext);
        // The dialog starts unfiltered, so the first load asks for movements with a null filter.
        this.filterItemOpCassa = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_movimenti_cassa);

        // The buttons hidden here are the fields that bindView looks up, so they must already be
        // assigned when the base onCreate returns. Hidden buttons still get the listener but
        // cannot be clicked.
        if(!cassiere.getFlagEliminaMovimentoCassa()) btElimina.setVisibility(View.GONE);
        if(!cassiere.getFlagModificaMovimentoCassa()) btModifica.setVisibility(View.GONE);

        View.OnClickListener listener = view -> {
            switch (view.getId()) {
                case R.id.close:
                    dismiss();
                    break;
                case R.id.btElimina:
                    // The adapter is null when no load has finished yet or when the last load
                    // failed. Either case gets the same warning as having no row selected.
                    if(adapter == null || adapter.getItemSelected() == null)
                        MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "Si prega di selezionare un'operazione", null);
                    else {
                        ConfirmDialog confirmDialog = new ConfirmDialog(getMContext(), "Attenzione", "Sei sicuro di voler eliminare l'operazione selezionato ?");
                        confirmDialog.setPositiveButton(" Conferma", view1 -> {
                            if(!dbHandler.deleteMovimentoCassaById(adapter.getItemSelected().getId()))
                                MessageController.generateMessage(getMContext(), cassiere, DialogType.ERROR, "Si è verificato un errore durante l'eliminazione dell'operazione", null);
                            // The reload runs whether the delete succeeded or failed, so the list
                            // always ends up showing what the database returns.
                            new LoadMovimentiWoker(getMContext()).execute();
                        });
                        confirmDialog.setNegativeButton("Annulla", null, R.drawable.selector_secondary_button);
                        confirmDialog.setCloseButton();
                        confirmDialog.show();
                    }
                    break;
                case R.id.btModifica:
                    if(adapter == null || adapter.getItemSelected() == null)
                        MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "Si prega di selezionare un'operazione", null);
                    else {
                        DialogModifca dialogModifca = new DialogModifca(getMContext(), adapter.getItemSelected());
                        // The modified flag only turns true after a successful database update.
                        // Only the selected row is redrawn, at the adapter's getSelected position,
                        // instead of running a full reload.
                        dialogModifca.setOnDismissListener(dialog -> {
                            if(dialogModifca.isModified())
                                adapter.notifyItemChanged(adapter.getSelected());
                        });
                        dialogModifca.show();
                    }
                    break;
                case R.id.btFilter:
                    if(filterItemOpCassa == null){
                        DialogFilter dialogFilter = new DialogFilter(getMContext());
                        // Android fires the dismiss listener for both dismiss() and cancel(), so
                        // the list reloads even when the filter dialog is closed without saving.
                        // In that case the filter stays null.
                        dialogFilter.setOnDismissListener(dialog -> {
                            new LoadMovimentiWoker(getMContext()).execute();
                        });
                        dialogFilter.show();
                    }
                    else {
                        ConfirmDialog confirmDialog = new ConfirmDialog(getMContext(), "Attenzione", "Vuoi rimuovere il filtro?");
                        confirmDialog.setPositiveButton("Rimuovi", view1 -> {
                            // Clearing the field before the reload makes the worker query without
                            // a filter and switch the button back to the plain filter icon.
                            filterItemOpCassa = null;
                            new LoadMovimentiWoker(getMContext()).execute();
                        });
                        confirmDialog.setNegativeButton("Annulla", null);
                        confirmDialog.show();
                    }
                    break;
            }
        };

        this.btClose.setOnClickListener(listener);
        this.btElimina.setOnClickListener(listener);
        this.btFilter.setOnClickListener(listener);
        this.btModifica.setOnClickListener(listener);

        list.setLayoutManager(new LinearLayoutManager(getMContext(), LinearLayoutManager.VERTICAL, false));
        list.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));

        // A Handler created without arguments posts to the current thread's Looper, here the UI
        // thread. The first load starts 150 ms after creation.
        final Handler handler = new Handler();
        handler.postDelayed(() -> {
            new LoadMovimentiWoker(getMContext()).execute();
        }, 150);
    }

    @Override
    protected void bindView() {
        this.btClose = findViewById(R.id.close);
        this.list = findViewById(R.id.listMov);
        this.btElimina = findViewById(R.id.btElimina);
        this.btModifica = findViewById(R.id.btModifica);
        this.btFilter = findViewById(R.id.btFilter);
    }

    /**
     * Edit dialog for one movement. Only the description and the amount can be changed, while the
     * date and the type are shown read-only.
     */
    class DialogModifca extends BasicDialog {

        private AppCompatTextView lbData, lbSegno, lbType;
        private AppCompatEditText edtCausale, edtImp;
        private AppCompatButton btSave;
        private ImageButton btClose;
        private final MovimentiCassa modCas;
        /**
         * Defaults to false and is only set after the database reports a successful update. The
         * outer dialog reads it on dismiss.
         */
        private boolean modified;

        public DialogModifca(Context mContext, MovimentiCassa modCas) {
            super(mContext);
            this.modCas = modCas;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState, R.layout.dialog_mod_movimenti_cassa);
            this.lbData.setText("Data : " + modCas.getData());
            this.edtCausale.setText(modCas.getOperazione());
            // The amount is shown without its minus sign because the sign appears separately in
            // lbSegno. For example, a stored -20.0 shows as "20.0".
            this.edtImp.setText(String.valueOf(modCas.getValore()).replace("-", ""));
            this.lbSegno.setText((modCas.getTipo().equalsIgnoreCase("PRL") ? "-" : ""));
            // Any type other than PRL or FND, compared case-insensitively, is labelled as a
            // deposit.
            this.lbType.setText("Tipo operazione : " + (modCas.getTipo().equalsIgnoreCase("PRL") ? "PRELIEVO" : (modCas.getTipo().equalsIgnoreCase("FND") ? "FONDO CASSA" : "VERSAMENTO")));

            View.OnClickListener listener = view -> {
                switch (view.getId()) {
                    case R.id.close:
                        dismiss();
                        break;
                    case R.id.btSave:
                        final String causale = edtCausale.getText().toString().trim();

                        // The checks run in this order: empty amount, then a number that will not
                        // parse, then an empty description. Each one shows a warning and returns
                        // before any confirmation dialog appears.
                        if(edtImp.getText().toString().trim().isEmpty()) {
                            MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "Inserire un importo corretto", null);
                            return;
                        }
                        // Withdrawals are stored as negative amounts
                        final int fact = (modCas.getTipo().equalsIgnoreCase("PRL") ? -1 : 1);
                        // The entered amount is always positive and gets its sign from the
                        // movement type. For a PRL movement, typing "12.5" gives -12.5, and for
                        // any other type it stays 12.5.
                        final double value;
                        try {
                            value = Double.parseDouble(edtImp.getText().toString().trim()) * fact;
                        } catch (NumberFormatException e) {
                            MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "Inserire un importo corretto", null);
                            return;
                        }

                        if(causale.isEmpty()) {
                            MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "Inserire una causale corretta", null);
                            return;
                        }

                        ConfirmDialog confirmDialog = new ConfirmDialog(getMContext(), "Attenzione", "Sei sicuro di voler modificare l'operazione selezionata ?");
                        confirmDialog.setPositiveButton("Conferma", view1 -> {
                            // The old values are kept so the in-memory object can be rolled back
                            // if the database update fails.
                            final String oldOperazione = modCas.getOperazione();
                            final double oldValore = modCas.getValore();
                            modCas.setOperazione(causale);
                            modCas.setValore(value);

                            if(dbHandler.updateMovimentoCassa(modCas)) {
                                modified = true;
                                MessageController.generateMessage(getMContext(), cassiere, DialogType.SUCCESS, "Operazione avvenuta con successo", null);
                                dismiss();
                            } else {
                                // After a failed update the object gets its previous values back,
                                // so it still matches the stored row. The dialog stays open so the
                                // cashier can try again.
                                modCas.setOperazione(oldOperazione);
                                modCas.setValore(oldValore);
                                MessageController.generateMessage(getMContext(), cassiere, DialogType.ERROR, "Errore durante la modifica dei salvataggi si prega di riprovare", null);
                            }
                        });
                        confirmDialog.setNegativeButton("Annulla", null);
                        confirmDialog.setCloseButton();
                        confirmDialog.show();
                        break;
                }
            };


            this.btClose.setOnClickListener(listener);
            this.btSave.setOnClickListener(listener);


            // Replaces a decimal comma with a dot, restoring the last non-empty text on failure
            this.edtImp.addTextChangedListener(new TextWatcher() {
                // Holds the last non-empty text of the amount field. It stays null until something
                // has been typed.
                String sBackup;
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try{
                        if (s.toString().contains(",")){
                            // Calling setText re-enters this watcher. The second pass finds no
                            // comma and stops there. For example, "3,5" becomes "3.5" with the
                            // cursor moved to the end.
                            edtImp.setText(s.toString().replace(",","."));
                            edtImp.setSelection(edtImp.getText().toString().length());
                        }
                    } catch(Exception e){
                        // If rewriting the text throws, the field goes back to the last non-empty
                        // value that was seen.
                        edtImp.setText(sBackup);
                        edtImp.setSelection(edtImp.getText().toString().length());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    try{
                        if(!s.toString().isEmpty())
                            sBackup = s.toString();
                    } catch(Exception e){
                        edtImp.setText(sBackup);
                        edtImp.setSelection(edtImp.getText().toString().length());
                    }

                }
            });
        }

        public boolean isModified() {
            return modified;
        }

        @Override
        protected void bindView() {
            this.lbData = findViewById(R.id.lbData);
            this.edtCausale = findViewById(R.id.edtCausale);
            this.edtImp = findViewById(R.id.edtImp);
            this.btSave = findViewById(R.id.btSave);
            this.btClose = findViewById(R.id.close);
            this.lbSegno = findViewById(R.id.lbSegno);
            this.lbType = findViewById(R.id.lbType);
        }
    }

    /**
     * Loads the movements for the current filter off the UI thread. A progress dialog is shown for
     * as long as the query runs.
     */
    class LoadMovimentiWoker extends AsyncTask<Void, Void, Boolean> {

        private CustomProgressDialog progressDialog;
        private final Context mContext;

        public LoadMovimentiWoker(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new CustomProgressDialog(mContext);
            progressDialog.setTitle("Attendere");
            progressDialog.setMessage("Caricamento operazioni cassa");
            progressDialog.show();
        }

        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        protected void onPostExecute(Boolean s) {
            // The progress dialog is closed first, whether the load succeeded or failed.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            // The icon is set from the filter state read at this point. It shows the clear-filter
            // icon while a filter is active.
            if(filterItemOpCassa != null)
                btFilter.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_filter_clear, null));
            else
                btFilter.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_filter, null));

            if(s) {
                // Each successful load builds a new adapter and replaces the one that the delete
                // and edit buttons consult.
                adapter = new OperazioniCassaAdapter(mContext, movimentiCassas);
                list.setAdapter(adapter);
            } else {
                // A failed load shows an error whose callback closes the whole movements dialog,
                // not just the message.
                MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Si è verificato un errore durante il caricamento dei dati", view1 -> MovimentiCassaDialog.this.dismiss());
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // A null result from the database is the only failure signal, so an empty list still
            // counts as success.
            movimentiCassas = dbHandler.getAllMovimentiCassa(filterItemOpCassa);
            return movimentiCassas != null;
        }
    }

    /**
     * Collects a date range and an operation type, then stores them in the outer filterItemOpCassa
     * field.
     */
    class DialogFilter extends BasicDialog {

        private DataTimePicker lbDal, lbAl;
        private AppCompatSpinner spinnerTipo;
        private AppCompatButton btSave;
        private ImageButton btClose;

        public DialogFilter(Context mContext) {
            super(mContext);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState, R.layout.dialog_filter_movimenti_cassa);
            // Both the start and end pickers default to the current date and time.
            this.lbAl.setData(Calendar.getInstance().getTime());
            this.lbDal.setData(Calendar.getInstance().getTime());

            View.OnClickListener listener = view -> {
                switch(view.getId()){
                    case R.id.btSave:
                        String type = "";
                        // Spinner positions 1 to 3 map to VRS, FND and PRL. Position 0, or any
                        // other position, leaves the type as an empty string.
                        switch(spinnerTipo.getSelectedItemPosition()){
                            case 1:
                                type = "VRS";
                                break;
                            case 2:
                                type = "FND";
                                break;
                            case 3:
                                type = "PRL";
                                break;
                        }
                        // The filter field is written before dismiss() so that the reload started
                        // by the outer dismiss listener already sees the new filter.
                        filterItemOpCassa = new FilterItemOpCassa(lbDal.getDataInternational(), lbAl.getDataInternational(), type);
                        dismiss();
                        break;
                    case R.id.close:
                        // Cancelling leaves the filter unchanged, but it still triggers the outer
                        // dismiss listener and therefore a reload.
                        cancel();
                        break;
                }
            };

            this.btSave.setOnClickListener(listener);
            this.btClose.setOnClickListener(listener);
        }

        @Override
        protected void bindView() {
            this.btSave = findViewById(R.id.btSave);
            this.btClose = findViewById(R.id.close);
            this.lbAl = findViewById(R.id.lbAl);
            this.lbDal = findViewById(R.id.lbDal);
            this.spinnerTipo = findViewById(R.id.spnTipoOperazione);
        }
    }
}
