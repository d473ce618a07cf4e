/*
 * Shows a list of acconti read from the database through a filter, and lets the cashier pick one
 * to edit, delete, cancel, print, inspect or hand over. The constructor builds the filter from the
 * configured validity days, and onCreate wires the buttons and starts AccontiWorker, which queries
 * in the background and fills AdapterAcconti. A row click copies the adapter's selected item into
 * the selected field and shows only the actions allowed by the acconto's state and the cashier's
 * flags. Actions that need the associated movements go through checkAndSetVenbanAssoc, which loads
 * them once with VenbanAssocWorker and caches them on the Acconto. After dismissal, getSelected
 * and isInConsegna tell the caller what was chosen.
 */
package it.obvedor.wycash.dialogs.acconto;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;

import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.adapters.AdapterAcconti;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.NewOrEditAccontoDialog;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.AccontoStato;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.interfaces.IOperation;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.Acconto;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.filter.FilterAcconto;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.workers.DeleteDocumentiCommercialeWorker;
import it.obvedor.wycash.workers.printer.StampaAccontoWorker;

import java.util.ArrayList;

public class AccontoVisualizzaDialog extends BasicDialog {

    /**
     * Obtained through DBHandler.getInstance in the constructor; both background workers and the
     * cancel and delete confirmations use it.
     */
    private final DBHandler dbHandler;
    private final FragmentManager fragmentManager;
    private final Tavolo tavolo;
    private final Cassiere cassiere;

    private RecyclerView rvAcconti;
    private AppCompatButton editAcconto;
    private AppCompatButton btShowMovimenti;
    private AppCompatButton btDettagliAcconto;
    private AppCompatButton deleteAcconto;
    private FlexboxLayout llButton;
    private ImageButton btnBack;
    private ImageButton btnStampa;
    private AppCompatEditText filtroNominativo;
    private AppCompatButton annullaAcconto;
    private AppCompatButton utilizzaAcconto;
    private AppCompatButton stampaAcconto;
    private AppCompatButton btConsegna;

    private ImageButton btnFilter;
    /**
     * The acconto picked in the list, read back through getSelected. The back button and a search
     * that changed the filter set it to null, and a save in the edit dialog replaces it with the
     * edited acconto.
     */
    private Acconto selected;

    private AdapterAcconti adapterAcconti;
    private final Configuration configuration;
    /**
     * The one filter instance for this dialog: every AccontiWorker gets it, and the search and
     * print branches reset and edit it in place before opening AccontoRicercaDialog.
     */
    private FilterAcconto filterAcconto;
    /**
     * Set to true only when a delivery is confirmed, just before the dialog closes, so a caller
     * can tell a delivery apart from a plain selection.
     */
    private boolean inConsegna = false;


    public AccontoVisualizzaDialog(Context context, Cassiere cassiere, Tavolo tavolo, FragmentManager fragmentManager) {
        super(context);
        this.dbHandler = DBHandler.getInstance(getMContext());
        this.cassiere = cassiere;
        this.fragmentManager = fragmentManager;
        this.tavolo = tavolo;
        this.configuration = WycashApplication.getCf(context);
        // The filter starts from the configured validity in days, so the first load in onCreate
        // uses that range until the search dialog changes it.
        this.filterAcconto = new FilterAcconto(WycashApplication.getCf(context).getValiditaAccontoByDay(), false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_visualizza_acconti);
        // The action bar stays hidden until a row is selected. llButton is already bound here, so
        // the super call must run bindView before this line.
        llButton.setVisibility(View.GONE);

        //CREAZIONE LISTENER PER ALCUNI BUTTON
        View.OnClickListener onClickListener = (v) -> {
            if (v.getId() == R.id.annulla) {
                selected = null;
                dismiss();
                return;
            }

            if (v.getId() == R.id.search) {
                // Search mode turns off the print and creation-date options, then resets the
                // filter before the search dialog edits it.
                filterAcconto.setStampa(false);
                filterAcconto.setDataCreazione(false);
                filterAcconto.reset();
                AccontoRicercaDialog ricercaDialog = new AccontoRicercaDialog(getMContext(), filterAcconto, cassiere);
                // The list is reloaded only if the search dialog reports an edit. The stale
                // selection is then cleared, because the reloaded rows may no longer contain it.
                ricercaDialog.setOnDismissListener((d) -> {
                    if (ricercaDialog.isEdited()) {
                        new AccontiWorker(getMContext(), filterAcconto).execute();
                        selected = null;
                    }
                });
                ricercaDialog.show();
                return;
            }

            if (selected == null && v.getId() != R.id.stampa) {
                MessageController.generateMessage(getMContext(), DialogType.INFO, "Selezionare un sospeso dalla lista!", null);
                return;
            }

            if (v.getId() == R.id.btnElimina) {
                // The delete confirmation opens only after the associated movements are known,
                // either already cached or loaded by VenbanAssocWorker.
                checkAndSetVenbanAssoc(selected, (op0, op1) -> confirmDeleteAcconto());
            } else if (v.getId() == R.id.btnModifica) {
                NewOrEditAccontoDialog newOrEditAccontoDialog = new NewOrEditAccontoDialog(getMContext(), cassiere, tavolo, selected, null, fragmentManager);
                // A non-null acconto from the edit dialog closes this dialog with that acconto as
                // the result. Otherwise the adapter selection is cleared, the actions are hidden
                // and the list is reloaded.
                newOrEditAccontoDialog.setOnDismissListener((d) -> {
                    selected = newOrEditAccontoDialog.getAcconto();
                    if (selected != null) {
                        dismiss();
                        return;
                    }
                    adapterAcconti.setSelected(-1);
                    llButton.setVisibility(View.GONE);
                    new AccontiWorker(getMContext(), filterAcconto).execute();
                });
                newOrEditAccontoDialog.show();
            } else if (v.getId() == R.id.btnAnnulla) {
                // The movements must be loaded before cancelling, because confirmAnnullaAcconto
                // calls deleteMovAssociati, which reads getVenbansAssoc().isEmpty() on the
                // selected acconto.
                checkAndSetVenbanAssoc(selected, (op0, op1) -> confirmAnnullaAcconto());
            } else if (v.getId() == R.id.btnStampa) {
                ConfirmDialog confirmDialog = new ConfirmDialog(getMContext());
                confirmDialog.setTitle("Attenzione!");
                confirmDialog.setSubtitle("Sei sicuro di voler stampare questo sospeso?");
                confirmDialog.setPositiveButton("Conferma", (e) -> {
                    // Printing waits for the movements too. The print worker then runs
                    // asynchronously and the log line is written at once, without waiting for the
                    // print result.
                    checkAndSetVenbanAssoc(selected, (op0, op1) -> {
                        new StampaAccontoWorker(getMContext(), cassiere, configuration.getModelloAcconto(), selected).execute();
                        MainLogger.getInstance(getMContext()).writeLog(cassiere, "STAMPA SOSPESO -> ID : " + selected.getId() + " TOTALE: " + selected.getTotale() + " SOSPESO: " + selected.getSaldato() + "SALDO: " + selected.getDaSaldare());
                    });
                });
                confirmDialog.setNegativeButton("Annulla", null);
                confirmDialog.show();
            } else if (v.getId() == R.id.btDettagliAcconto) {
                if (selected == null) {
                    MessageController.generateMessage(getMContext(), DialogType.INFO, "Selezionare un sospeso dalla lista!", null);
                    return;
                }
                checkAndSetVenbanAssoc(selected, (op0, op1) -> {
                    // An empty list here means loaded with no movements, so the order dialog opens
                    // only when at least one movement exists.
                    if (selected.getVenbansAssoc().isEmpty()) {
                        MessageController.generateMessage(getMContext(), DialogType.INFO, "Nessun movimento associato al sospeso selezionato!", null);
                        return;
                    }
                    MainLogger.getInstance(getMContext()).writeLog(cassiere, "ORDINE SOSPESO -> ID : " + selected.getId() + " TOTALE: " + selected.getTotale() + " SOSPESO: " + selected.getSaldato() + "SALDO: " + selected.getDaSaldare());
                    new AccontoOrdineDialog(getMContext(), selected, cassiere).show();
                });
            } else if (v.getId() == R.id.btConsegna) {
                ConfirmDialog confirmDialog = new ConfirmDialog(getMContext());
                confirmDialog.setTitle("Attenzione!");
                confirmDialog.setSubtitle("Sei sicuro di voler consegnare gli articoli legati a questo sospeso?");
                confirmDialog.setPositiveButton("Conferma", (e) -> {
                    // The delivery flag is set before dismiss so it is already true when any
                    // dismiss listener reads isInConsegna. The log line still has access to
                    // selected after that.
                    setInConsegna(true);
                    dismiss();
                    MainLogger.getInstance(getMContext()).writeLog(cassiere, "CONSEGNA SOSPESO -> ID : " + selected.getId() + " TOTALE: " + selected.getTotale() + " SOSPESO: " + selected.getSaldato() + "SALDO: " + selected.getDaSaldare());
                });
                confirmDialog.setNegativeButton("Annulla", null);
                confirmDialog.show();

            } else if (v.getId() == R.id.stampa) {
                // Print mode turns on the print and creation-date options. No dismiss listener is
                // attached, so closing this search dialog does not reload the list.
                filterAcconto.setStampa(true);
                filterAcconto.setDataCreazione(true);
                filterAcconto.reset();
                AccontoRicercaDialog ricercaDialog = new AccontoRicercaDialog(getMContext(), filterAcconto, cassiere);
                ricercaDialog.show();
            }
        };

        // Sets the first visibility of edit and delete from the cashier flags alone. The selection
        // listener later narrows both by the acconto's state.
        mostraButton();

        //LISTENER CHANGE PER RICERCA ACCONTO
        filtroNominativo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each keystroke passes the whole current text to the adapter's filter, which
                // works on the rows already loaded and runs no new query.
                adapterAcconti.filterArray(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        btnBack.setOnClickListener(onClickListener);
        deleteAcconto.setOnClickListener(onClickListener);
        annullaAcconto.setOnClickListener(onClickListener);
        editAcconto.setOnClickListener(onClickListener);
        btnFilter.setOnClickListener(onClickListener);
        utilizzaAcconto.setOnClickListener(onClickListener);
        stampaAcconto.setOnClickListener(onClickListener);
        btShowMovimenti.setOnClickListener(onClickListener);
        btDettagliAcconto.setOnClickListener(onClickListener);
        btConsegna.setOnClickListener(onClickListener);
        btnStampa.setOnClickListener(onClickListener);

        //LISTENER PER SELEZIONE ELEMENTO TABELLA
        View.OnClickListener selectListener = v -> {

            // Guards against a click arriving before the adapter and list are set up.
            if (rvAcconti == null || adapterAcconti == null) {
                return;
            }
            selected = adapterAcconti.getItemSelected();

            if (selected != null) {
                llButton.setVisibility(View.VISIBLE);

                // Expired acconti are gated by the cashier's permission to use expired ones. For
                // example, an expired acconto in state ANNULLATO, for a cashier who has that
                // permission, shows delivery but not edit, because edit also needs ATTIVO.
                if (selected.isScaduto()) {
                    editAcconto.setVisibility(cassiere.getFlagModificaAcconto() && selected.getStato() == AccontoStato.ATTIVO && cassiere.getFlagUsaAccontiScaduti()  ? View.VISIBLE : View.GONE);
                    btConsegna.setVisibility(cassiere.getFlagUsaAccontiScaduti() ? View.VISIBLE : View.GONE);
                } else {
                    // A non-expired acconto can be edited and delivered only while ATTIVO, and
                    // edit also needs the edit permission.
                    editAcconto.setVisibility(cassiere.getFlagModificaAcconto() && selected.getStato() == AccontoStato.ATTIVO  ? View.VISIBLE : View.GONE);
                    btConsegna.setVisibility(selected.getStato() == AccontoStato.ATTIVO ? View.VISIBLE : View.GONE);
                }
                deleteAcconto.setVisibility(cassiere.getFlagEliminaAcconto() && selected.getStato() == AccontoStato.ATTIVO ? View.VISIBLE : View.GONE);
                // Details are hidden only for ANNULLATO. Every other state shows the button, and
                // the handler then checks whether any movements exist.
                btDettagliAcconto.setVisibility(selected.getStato() == AccontoStato.ANNULLATO ? View.GONE : View.VISIBLE);
                // Printing needs state ATTIVO or COMPLETATO, a configured print template and a
                // copy count other than zero. If any one of these fails, the button is hidden.
                stampaAcconto.setVisibility((selected.getStato() == AccontoStato.ATTIVO || selected.getStato() == AccontoStato.COMPLETATO) && configuration.getModelloAcconto().isConfigured() && configuration.getCopieAcconto() != 0? View.VISIBLE : View.GONE);
            } else {
                llButton.setVisibility(View.GONE);
            }
        };

        // The adapter starts with an empty list, and the first AccontiWorker fills it.
        adapterAcconti = new AdapterAcconti(getMContext(), new ArrayList<>(), selectListener);
        rvAcconti.setLayoutManager(new LinearLayoutManager(getMContext(), LinearLayoutManager.VERTICAL, false));
        rvAcconti.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        rvAcconti.setAdapter(adapterAcconti);
        new AccontiWorker(getMContext(), filterAcconto).execute();
    }

    /**
     * Preconditions: selected is non-null and its movements are loaded. The state change is
     * written to the database first, and only on success are the in-memory acconto, its row and
     * the action bar updated. On failure the acconto and list stay as they were.
     */
    private void confirmAnnullaAcconto() {
        ConfirmDialog confirmDialog = new ConfirmDialog(getMContext());
        confirmDialog.setTitle("Attenzione!");
        confirmDialog.setSubtitle("Sei sicuro di voler annullare questo sospeso?\n Non potrai più ripristinarlo!");
        confirmDialog.setPositiveButton("Conferma", (e) -> {
            if (dbHandler.cambiaStatoAcconto(selected, AccontoStato.ANNULLATO)) {
                selected.setStato(AccontoStato.ANNULLATO);
                adapterAcconti.updateItem(selected);
                llButton.setVisibility(View.GONE);

                //Se ha movimenti associati, visualizza movimenti associati per procedere con l'annullamento
                deleteMovAssociati(selected);

                MainLogger.getInstance(getMContext()).writeLog(cassiere, "SOSPESO ANNULLATO ID : " + selected.getId());


            } else {
                MessageController.generateMessage(getMContext(), DialogType.ERROR, "Si è verificato un errore durante l'annullamento!", null);
            }
        });
        confirmDialog.setNegativeButton("Annulla", null);
        confirmDialog.show();
    }

    /**
     * The row is removed from the adapter only when deleteAcconto returns true. The log line still
     * reads totals from selected, which keeps pointing to the removed object.
     */
    private void confirmDeleteAcconto() {
        ConfirmDialog confirmDialog = new ConfirmDialog(getMContext());
        confirmDialog.setTitle("Attenzione!");
        confirmDialog.setSubtitle("Sei sicuro di voler eliminare questo sospeso?");
        confirmDialog.setPositiveButton("Conferma", (e) -> {
            if (dbHandler.deleteAcconto(selected.getId(), null, false)) {
                adapterAcconti.removeItem(selected);
                llButton.setVisibility(View.GONE);
                MainLogger.getInstance(getMContext()).writeLog(cassiere, "SOSPESO ELIMINATO ID : " + selected.getId() + " TOTALE: " + selected.getTotale() + " SOSPESO: " + selected.getSaldato() + "SALDO: " + selected.getDaSaldare());
            } else {
                MessageController.generateMessage(getMContext(), DialogType.ERROR, "Si è verificato un errore durante l'eliminazione", null);
            }
        });
        confirmDialog.setNegativeButton("Annulla", null);
        confirmDialog.show();
    }

    /**
     * Expects a non-null movements list. An empty list does nothing. The dialog is built with the
     * selected field, which is the same object as acconto at the only call site.
     */
    private void deleteMovAssociati(Acconto acconto) {
        if (!acconto.getVenbansAssoc().isEmpty()) {
            MainLogger.getInstance(getMContext()).writeLog(cassiere, "Visualizzazione movimenti associati al sospeso");
            MovimentiAccontoDialog movimentiDialog = new MovimentiAccontoDialog(getMContext(), cassiere, selected, true);
            movimentiDialog.setOnDismissListener((ds) -> {
                ArrayList<Venban> venbanSelez = movimentiDialog.getSelect();
                // Documents are deleted only if the movements dialog reports completion and at
                // least one movement was chosen. Otherwise only a log line is written.
                if (movimentiDialog.isCompleteChecked() && !venbanSelez.isEmpty()) {
                    new DeleteDocumentiCommercialeWorker(getMContext(), cassiere, venbanSelez).execute();
                } else {
                    MainLogger.getInstance(getMContext()).writeLog(cassiere, "Visualizzazione movimenti associati al sospeso - nessun movimento selezionato");
                }
            });
            movimentiDialog.show();
        }
    }

    /**
     * Associated movements are loaded lazily: null means not loaded yet, while an empty list
     * counts as loaded. completeOp runs on the UI thread, always with (0, ""), either right away
     * or from VenbanAssocWorker.onPostExecute when loading succeeds.
     */
    private void checkAndSetVenbanAssoc(Acconto acconto, IOperation completeOp) {
        if (acconto.getVenbansAssoc() == null) {
            new VenbanAssocWorker(getMContext(), acconto, completeOp).execute();
        } else {
            completeOp.completeOperation(0, "");
        }
    }


    @Override
    protected void bindView() {
        // Field names and view ids do not match one to one: btnBack is the annulla id,
        // annullaAcconto is btnAnnulla, stampaAcconto is btnStampa and btnStampa is the stampa id.
        // The click branches test ids, not fields.
        btnBack = findViewById(R.id.annulla);
        rvAcconti = findViewById(R.id.rv_acconti);
        editAcconto = findViewById(R.id.btnModifica);
        btShowMovimenti = findViewById(R.id.btShowMovimenti);
        btDettagliAcconto = findViewById(R.id.btDettagliAcconto);
        deleteAcconto = findViewById(R.id.btnElimina);
        llButton = findViewById(R.id.llButtonHandler);
        filtroNominativo = findViewById(R.id.accontoSearch);
        annullaAcconto = findViewById(R.id.btnAnnulla);
        btnFilter = findViewById(R.id.search);
        utilizzaAcconto = findViewById(R.id.btnUtilizza);
        btConsegna = findViewById(R.id.btConsegna);
        stampaAcconto = findViewById(R.id.btnStampa);
        btnStampa = findViewById(R.id.stampa);

    }

    /**
     * Public, so it can be called again to restore the permission-only visibility of edit and
     * delete.
     */
    public void mostraButton() {
        editAcconto.setVisibility(!cassiere.getFlagModificaAcconto() ? View.GONE : View.VISIBLE);
        deleteAcconto.setVisibility(cassiere.getFlagEliminaAcconto() ? View.VISIBLE : View.GONE);
    }

    public Acconto getSelected() {
        return selected;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Keeps the soft keyboard hidden when the dialog appears, even though the search field can
        // take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }


    public boolean isInConsegna() {
        return inConsegna;
    }

    public void setInConsegna(boolean inConsegna) {
        this.inConsegna = inConsegna;
    }

    /**
     * Loads the list for one filter. The progress dialog is shown and dismissed on the UI thread,
     * and only the query runs in the background.
     */
    private class AccontiWorker extends AsyncTask<Void, Boolean, Boolean> {

        private final Context mContext;
        private final FilterAcconto filterAcconto;
        private ArrayList<Acconto> acconti;
        private CustomProgressDialog pd;

        public AccontiWorker(Context mContext, FilterAcconto filterAcconto) {
            super();
            this.mContext = mContext;
            this.filterAcconto = filterAcconto;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(mContext.getResources().getString(R.string.waiting));
            pd.setMessage(mContext.getResources().getString(R.string.ac_1));
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // The query gets the dialog's filter object, so it uses the values the filter
                // holds when this runs.
                acconti = dbHandler.getAccontiByFilter(filterAcconto);
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return false;
            }
            // A null result is treated the same as an exception: onPostExecute shows the generic
            // error.
            return acconti != null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (pd.isShowing()) pd.dismiss();
            if (result) {
                // An empty result clears the rows and shows a warning.
                if (acconti.isEmpty()) {
                    adapterAcconti.setItems(acconti);
                    MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Nessun sospeso trovato!", null);
                } else {
                    adapterAcconti.setItems(acconti);
                }
            } else {
                // On failure the adapter is not touched, so the rows from the previous load stay
                // on screen.
                MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, mContext.getResources().getString(R.string.generic_error), null);
            }
        }
    }

    /**
     * Returns false if the query fails: the exception is logged, an error is shown, completeOp
     * does not run, and the acconto's list is left as it was.
     */
    private class VenbanAssocWorker extends AsyncTask<Void, Boolean, Boolean> {
        private final Context mContext;
        private final Acconto acconto;
        private final IOperation completeOp;
        private CustomProgressDialog pd;


        public VenbanAssocWorker(Context context, Acconto acconto, IOperation completeOp) {
            this.mContext = context;
            this.acconto = acconto;
            this.completeOp = completeOp;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage("Caricamento movimenti in corso...");
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // The result is stored directly on the Acconto, so later calls to
                // checkAndSetVenbanAssoc for the same object skip the query.
                acconto.setVenbansAssoc(dbHandler.getVenbanBy(acconto));
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return false;
            }
            // getVenbanBy returns null when its query fails.
            return acconto.getVenbansAssoc() != null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (pd.isShowing()) pd.dismiss();
            if (result) {
                completeOp.completeOperation(0, "");
            } else {
                MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, mContext.getResources().getString(R.string.generic_error), null);
            }
        }
    }
}
