/*
 * Shows a list of product stock records (Scorta) and lets the cashier create, edit, delete and
 * adjust them, reset stock or minimum stock or change the notification state in bulk, print them
 * and export them to Excel. onCreate wires every button and popup, showing or hiding each action
 * according to the cashier's permission flags, then builds the shared filterScorta and starts the
 * first LoaderWorker. Every action that changes data, and every sort or filter change, starts a
 * new LoaderWorker with that same filter object to refresh the list. OperationDialog loads leaf
 * categories through WorkerCategoria, then runs ConfirmChange, which writes to the database,
 * reloads the activity's list and closes the dialog.
 */
package it.obvedor.wycash.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.MultiSelectionSpinner;
import it.obvedor.wycash.adapters.ScorteCustomAdapter;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.AggiungiQtyDialog;
import it.obvedor.wycash.dialogs.CreaModificaScortaDialog;
import it.obvedor.wycash.dialogs.SearchProductsDialog;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomOperationDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.dialogs.filter.ScorteFilterDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.OrderScorteType;
import it.obvedor.wycash.interfaces.IOperation;
import it.obvedor.wycash.models.ItemView;
import it.obvedor.wycash.models.Listino;
import it.obvedor.wycash.models.Scorta;
import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.models.filter.FilterScorta;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.utils.TreeNode;
import it.obvedor.wycash.workers.excel.EsportaScorteExcelWorker;
import it.obvedor.wycash.workers.printer.StampaScorteWorker;

import java.util.ArrayList;

public class GestioneScorteActivity extends GenericActivity {

    /**
     * Price-list id read from the launching intent; it is passed only to the product search dialog
     * opened by the add button.
     */
    private int idListino;
    private RecyclerView listView;
    private AppCompatTextView txtCodice, txtDescrizione, txtScorta, txtDescRaggr;
    private FloatingActionButton fab, fabSearch, fabStampa;

    /**
     * Looks up the list, the three floating buttons and the four sortable column headers by id;
     * onCreate uses these fields right after super.onCreate returns.
     */
    @Override
    protected void bindView() {
        listView = findViewById(R.id.listview);
        fab = findViewById(R.id.fab_listini);
        fabSearch = findViewById(R.id.fab_search);
        fabStampa = findViewById(R.id.fab_stampa);
        txtCodice = findViewById(R.id.txtCodice);
        txtDescrizione = findViewById(R.id.txtDesc);
        txtScorta = findViewById(R.id.txtScorta);
        txtDescRaggr = findViewById(R.id.txtDescRaggr);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.app_bar_gestione_scorte);
        setToolBar(R.string.mcl34);
        // If the intent has no ID_LISTINO extra, the value is 0.
        idListino = getIntent().getIntExtra("ID_LISTINO", 0);
        listView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // Two-step creation: the product search dialog opens first. When it closes with a product
        // chosen, a create dialog opens with a null Scorta and that product. When the create
        // dialog closes, the list reloads whether or not anything was saved.
        fab.setOnClickListener(v -> {
            SearchProductsDialog search = new SearchProductsDialog(this, cassiere, idListino, false);
            search.setOnDismissListener(dialog -> {
                if (search.getSelectedProdotto() != null) {
                    CreaModificaScortaDialog dialog1 = new CreaModificaScortaDialog(this, null, search.getSelectedProdotto(), cassiere);
                    dialog1.setOnDismissListener(dialog2 -> {
                        new LoaderWorker(this, filterScorta).execute();
                    });
                    dialog1.show();
                }
            });
            search.show();
        });
        // The filter dialog receives the shared filterScorta, and the list reloads with that same
        // object on every dismiss, including a cancel.
        fabSearch.setOnClickListener(v -> {
            ScorteFilterDialog dialog = new ScorteFilterDialog(this, filterScorta);
            dialog.setOnDismissListener(listener -> {
                new LoaderWorker(this, filterScorta).execute();
            });
            dialog.show();
        });
        fabStampa.setOnClickListener(v -> {
            // Printing asks for a price list first; the callback receives the id of the listino
            // picked in the spinner, whose first entry is NESSUNO.
            CustomOperationDialog dialog = createChosseListino("Stampa scorte", "Valorizza stampa", "Stampa", (idValue, note) -> {
                new StampaScorteWorker(this, idValue, cassiere).execute();
            });
            dialog.setNegativeButton(null);
            dialog.show();
        });
        // The same two conditions also decide whether action 4 is added to the functions menu
        // below.
        if (!configuration.getModelloGestionale().isConfigured() || !cassiere.getFlagStampaScorte())
            fabStampa.setVisibility(View.GONE);
        if (!cassiere.getFlagCreaScorta())
            fab.setVisibility(View.GONE);
        // Per-row popup. Items are added only when the cashier has the matching permission, and
        // the ids 1, 2 and 3 are the ones the switch below dispatches on.
        quickAction = new QuickAction(this, QuickAction.HORIZONTAL);
        if (cassiere.getFlagModificaScorta())
            quickAction.addActionItem(new ActionItem(1, getResources().getString(R.string.edit), getResources().getDrawable(R.drawable.ic_edit_w, null)));
        if (cassiere.getFlagEliminaScorta())
            quickAction.addActionItem(new ActionItem(2, getResources().getString(R.string.delete), getResources().getDrawable(R.drawable.ic_delete, null)));
        if (cassiere.getFlagModificaScorta() || cassiere.getFlagIncrementaScorte() || cassiere.getFlagDecrementaScorte())
            quickAction.addActionItem(new ActionItem(3, "Q.tà scorta ", getResources().getDrawable(R.drawable.ic_piumeno, null)));
        quickAction.setOnActionItemClickListener((source, position, actionId) -> {
            // The action applies to the row the adapter reports as selected.
            Scorta scorta = scorteAdapter.getSelectedItem();
            switch (actionId) {
                case 1:
                    // Passing the existing Scorta and a null product opens the dialog in edit
                    // mode, the reverse of the create call above.
                    CreaModificaScortaDialog dialog = new CreaModificaScortaDialog(this, scorta, null, cassiere);
                    dialog.setOnDismissListener(dialog2 -> {
                        new LoaderWorker(this, filterScorta).execute();
                    });
                    dialog.show();
                    break;
                case 2:
                    // Deletion asks for confirmation. The list reloads only when deleteScorta
                    // returns true; a false result shows nothing.
                    ConfirmDialog cd = new ConfirmDialog(this, "Attenzione", "Eliminare la scorta relativa al prodotto " + scorta.getProdotto().getDescrizione() + " ?");
                    cd.setPositiveButton("Si, elimina", (View v) -> {
                        if (dbHandler.deleteScorta(scorta)) {
                            new LoaderWorker(this, filterScorta).execute();
                        }
                    });
                    cd.setNegativeButton("No", null);
                    cd.show();
                    break;
                case 3:
                    // The quantity dialog starts from the current stock value and shows the
                    // minimum stock as a hint. If its state is modified on dismiss, its total
                    // replaces the stock, which is saved, and the list reloads; a failed save
                    // shows an error message.
                    AggiungiQtyDialog dialogAgg = new AggiungiQtyDialog(this, scorta.getScorta(), "Scorta minima : " + scorta.getStrScortaMinima(), cassiere);
                    dialogAgg.setOnDismissListener(dialog1 -> {
                        if (dialogAgg.isModified()) {
                            scorta.setScorta(dialogAgg.getTotale());
                            if (dbHandler.updateScorta(scorta))
                                new LoaderWorker(this, filterScorta).execute();
                            else
                                MessageController.generateMessage(this, cassiere, DialogType.ERROR, "Si è verificato un errore nel salvataggio della scorta.Riprovare", null);

                        }
                    });
                    dialogAgg.show();
                    break;
                default:
                    break;
            }
        });
        // Functions popup opened from the action bar, with ids 1 to 5. The three bulk operations
        // require the edit permission, print needs a configured gestionale plus the print flag,
        // and export needs the Excel flag.
        funzioniQuickAction = new QuickAction(this, QuickAction.VERTICAL);
        if (cassiere.getFlagModificaScorta()) {
            funzioniQuickAction.addActionItem(new ActionItem(1, "Azzera scorte", getResources().getDrawable(R.drawable.ic_azzera_scorta, null)));
            funzioniQuickAction.addActionItem(new ActionItem(2, "Azzera scorte minime", getResources().getDrawable(R.drawable.ic_azzera_scorta, null)));
            funzioniQuickAction.addActionItem(new ActionItem(3, "Cambia stato notifica", getResources().getDrawable(R.drawable.ic_bell_noti, null)));
        }
        if (configuration.getModelloGestionale().isConfigured() && cassiere.getFlagStampaScorte())
            funzioniQuickAction.addActionItem(new ActionItem(4, "Stampa prodotti sotto scorta", getResources().getDrawable(R.drawable.ic_stampante_w, null)));
        if (cassiere.getFlagEsportaExcel())
            funzioniQuickAction.addActionItem(new ActionItem(5, "Esporta excel", getResources().getDrawable(R.drawable.ic_xls, null)));
        funzioniQuickAction.setOnActionItemClickListener((source, position, actionId) -> {
            switch (actionId) {
                case 1:
                    // Cases 1 to 3 open the same OperationDialog type; the Operation value selects
                    // its title and which database method ConfirmChange calls.
                    OperationDialog operation = new OperationDialog(this, Operation.AZZERASCORTA);
                    operation.show();
                    break;
                case 2:
                    OperationDialog operationMin = new OperationDialog(this, Operation.AZZERASCORTAMINIMA);
                    operationMin.show();
                    break;
                case 3:
                    new OperationDialog(this, Operation.CAMBIANOTIFICA).show();
                    break;
                case 4:
                    // Printing items below minimum stock asks for a leaf category, or Tutte, whose
                    // id is -1, and passes that id to the print worker.
                    CustomOperationDialog dialog1 = createChooseCategoria("Stampa prodotti sotto scorta", "Seleziona categoria", "Stampa", (idValue, note) -> {
                        new StampaScorteWorker(this, cassiere, true, idValue).execute();
                    });
                    dialog1.setNegativeButton(null);
                    dialog1.show();
                    break;
                case 5:
                    // scorteAdapter is null until the first successful load, so export requires a
                    // completed, non-empty load; otherwise a warning is shown.
                    if (scorteAdapter != null && !scorteAdapter.getScorte().isEmpty()) {
                        CustomOperationDialog dialogCho = createChosseListino("Esporta scorte", "Valorizza", "Esporta", (idValue, note) -> {
                            // Exports the list currently held by the adapter, so the active filter
                            // and sort order apply, together with the price list chosen for
                            // valuation.
                            new EsportaScorteExcelWorker(this, ao, scorteAdapter.getScorte(), idValue).execute();
                        });
                        dialogCho.setNegativeButton(null);
                        dialogCho.show();
                    } else
                        MessageController.generateMessage(this, cassiere, DialogType.WARNING, "Nessuna scorta presente.", null);
                    break;
                default:
                    break;
            }
        });
        // Shared by the four column headers. Clicking a header that is not selected clears the
        // selection on all headers, selects this one and calls performClick, which re-enters this
        // listener through the else branch and applies a sort. Clicking an already selected header
        // only toggles the direction. Example: with Descrizione selected, clicking Codice selects
        // it; the re-entry flips its activated flag from false to true, giving CODICE_ASC and a
        // reload. A second click gives CODICE_DESC.
        View.OnClickListener onClickListener = v -> {
            if (!v.isSelected()) {
                txtCodice.setSelected(false);
                txtCodice.setSelected(false);
                txtDescrizione.setSelected(false);
                txtScorta.setSelected(false);
                txtDescRaggr.setSelected(false);
                v.setSelected(true);
                v.performClick();
            } else {
                // Activated means ascending. Each header keeps its own activated flag across
                // selections, so returning to Descrizione after another column flips its previous
                // direction.
                v.setActivated(!v.isActivated());
                switch (v.getId()) {
                    case R.id.txtCodice:
                        filterScorta.setOrderProductType(v.isActivated() ? OrderScorteType.CODICE_ASC : OrderScorteType.CODICE_DESC);
                        break;
                    case R.id.txtDesc:
                        filterScorta.setOrderProductType(v.isActivated() ? OrderScorteType.DESCRZIONE_ASC : OrderScorteType.DESCRZIONE_DESC);
                        break;
                    case R.id.txtScorta:
                        filterScorta.setOrderProductType(v.isActivated() ? OrderScorteType.SCORTA_ASC : OrderScorteType.SCORTA_DESC);
                        break;
                    case R.id.txtDescRaggr:
                        filterScorta.setOrderProductType(v.isActivated() ? OrderScorteType.CATEGORIA_ASC : OrderScorteType.CATEGORIA_DESC);
                        break;
                }
                // Every sort change reloads with the shared filter, which now carries the new
                // order.
                new LoaderWorker(this, filterScorta).execute();
            }
        };
        txtCodice.setOnClickListener(onClickListener);
        txtScorta.setOnClickListener(onClickListener);
        txtDescrizione.setOnClickListener(onClickListener);
        txtDescRaggr.setOnClickListener(onClickListener);
        // The initial header state must match the filter created next: Descrizione is selected and
        // activated, which corresponds to DESCRZIONE_ASC.
        txtCodice.setSelected(false);
        txtScorta.setSelected(false);
        txtDescRaggr.setSelected(false);
        txtDescrizione.setSelected(true);
        txtDescrizione.setActivated(true);
        // All the listeners above read the filterScorta field when they run, so creating the
        // filter after wiring them is enough. This must happen before the first LoaderWorker
        // below.
        filterScorta = new FilterScorta("", 0, OrderScorteType.DESCRZIONE_ASC);
        new LoaderWorker(this, filterScorta).execute();
    }

    /**
     * The inflated menu must contain action_funzioni, which onOptionsItemSelected anchors the
     * functions popup to.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.anagrafica, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_funzioni:
                // The popup is anchored to the menu item's view, which findViewById can only
                // return once the action bar has laid it out.
                funzioniQuickAction.show(findViewById(R.id.action_funzioni));
                funzioniQuickAction.setAnimStyle(QuickAction.ANIM_AUTO);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Builds a dialog with a price-list spinner. NESSUNO is added first, then every listino from
     * getAllListini(true), and the adapter labels are added in the same order. Spinner position i
     * therefore always maps to list.get(i). Confirming passes that listino's id and an empty note
     * to the callback. With a null callback, no positive button is set.
     */
    private CustomOperationDialog createChosseListino(String title, String subTitle, String confirmButtonTex, IOperation completeOperation) {
        CustomOperationDialog itemViewChooseDialog = new CustomOperationDialog(this, title, subTitle, confirmButtonTex);
        AppCompatSpinner spinner = new AppCompatSpinner(this);
        ArrayList<Listino> list = new ArrayList<>();
        list.add(new Listino("NESSUNO"));
        list.addAll(dbHandler.getAllListini(true));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_spinner);
        for (Listino l : list) {
            adapter.add(l.getDescrizione());
        }
        spinner.setAdapter(adapter);
        itemViewChooseDialog.addView(new ItemView(spinner));
        if (completeOperation != null) {
            itemViewChooseDialog.setPositiveButton(confirmButtonTex, (View v) -> {
                Listino listino = list.get(spinner.getSelectedItemPosition());
                completeOperation.completeOperation(listino.getId(), "");
            });
        }
        return itemViewChooseDialog;
    }

    /**
     * Same pattern for categories. Only leaf categories are listed, each labelled with its full
     * path, and a Tutte entry with id -1 is inserted at index 0 so spinner positions stay aligned
     * with the list. Confirming passes the chosen category id.
     */
    private CustomOperationDialog createChooseCategoria(String title, String subTitle, String confirmTex, IOperation completeOperation) {
        CustomOperationDialog itemViewChooseDialog = new CustomOperationDialog(this, title, subTitle, confirmTex);
        AppCompatSpinner spinner = new AppCompatSpinner(this);
        ArrayList<TreeNode<Categoria>> list = dbHandler.getCategorie().toOnlyLeafList();
        list.add(0, new TreeNode<>(new Categoria(-1, "Tutte"), null));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_spinner);
        for (TreeNode<Categoria> l : list) {
            adapter.add(l.getPathAsString(Categoria::getDescrizione));
        }
        spinner.setAdapter(adapter);
        itemViewChooseDialog.addView(new ItemView(spinner));
        if (completeOperation != null) {
            itemViewChooseDialog.setPositiveButton(confirmTex, (View v) -> {
                TreeNode<Categoria> listino = list.get(spinner.getSelectedItemPosition());
                completeOperation.completeOperation(listino.getValue().getId(), "");
            });
        }
        return itemViewChooseDialog;
    }

    /**
     * Loads stock records off the UI thread behind a progress dialog. The first successful load
     * creates the adapter, whose row click opens the row popup; later loads only replace the
     * adapter's data. A null result from getScorte shows an error popup, and the current list is
     * left as it was.
     */
    private class LoaderWorker extends AsyncTask<Void, Boolean, Boolean> {

        private ArrayList<Scorta> scorte;
        private final Context mContext;
        private CustomProgressDialog pd;
        /**
         * Captured at construction. The activity always passes its shared field, so a load uses
         * whatever sort and filter that object holds when doInBackground runs.
         */
        private final FilterScorta filterScorta;
        /**
         * The category tree is fetched on every load, but only the first successful load hands it
         * to the new adapter.
         */
        private TreeNode<Categoria> alberoCat;

        public LoaderWorker(Context context, FilterScorta filterScorta) {
            this.mContext = context;
            this.filterScorta = filterScorta;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle("Attendere");
            pd.setMessage("Caricamento scorte in corso ...");
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            alberoCat = dbHandler.getCategorie("");
            scorte = dbHandler.getScorte(filterScorta, 0);
            // Only a null list counts as a failure; an empty list is a successful load and shows
            // an empty list.
            return scorte != null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The progress dialog is closed before the result is handled, so it also disappears
            // when the load fails.
            if (pd.isShowing()) {
                pd.dismiss();
            }
            if (result) {
                if (scorteAdapter != null) {
                    scorteAdapter.updateScorte(scorte);
                    // Scrolls back to the adapter's selected position, so the view keeps its place
                    // after an edit triggers a reload.
                    listView.scrollToPosition(scorteAdapter.getSelected());
                } else {
                    scorteAdapter = new ScorteCustomAdapter(mContext, scorte, alberoCat, (View v) -> {
                        quickAction.show(v);
                        quickAction.setAnimStyle(QuickAction.ANIM_GROW_FROM_RIGHT);
                    });
                    listView.setAdapter(scorteAdapter);
                }
            } else {
                MessageController.genereatePopupMessage(mContext, "Si è verificato un errore durante il caricamento delle scorte");
            }
        }
    }

    /**
     * Bulk operations run by OperationDialog: reset stock, reset minimum stock and change the
     * low-stock notification state.
     */
    public enum Operation {
        AZZERASCORTA, AZZERASCORTAMINIMA, CAMBIANOTIFICA
    }

    /**
     * Inner class, so it uses the activity's cassiere, filterScorta and LoaderWorker. A radio
     * group chooses between all products and selected categories. Confirm validates the choice,
     * asks for confirmation, then runs ConfirmChange with a null category list (meaning all) or
     * the selected category ids.
     */
    class OperationDialog extends BasicDialog {

        private final Operation type;
        /**
         * Obtained through DBHandler.getInstance and used instead of the activity's dbHandler
         * inside this dialog.
         */
        private final DBHandler dbHandler;
        /**
         * Leaf categories filled by WorkerCategoria; the multi-select indices are positions in
         * this list.
         */
        private ArrayList<TreeNode<Categoria>> categorie;
        private AppCompatSpinner attivaNotifica;
        private MultiSelectionSpinner multiSelectionSpinnerCategory;
        private RadioGroup groupCategory;
        private AppCompatTextView lbTitle;
        private AppCompatButton btAnnulla, btConferma;

        public OperationDialog(Context context, Operation operation) {
            super(context);
            this.type = operation;
            dbHandler = DBHandler.getInstance(context);
        }

        @Override
        protected void bindView() {
            attivaNotifica = findViewById(R.id.enableNotifica);
            multiSelectionSpinnerCategory = findViewById(R.id.multiOperationCateogry);
            groupCategory = findViewById(R.id.radioSelectCategoria);
            lbTitle = findViewById(R.id.lbTitleOperation);
            btAnnulla = findViewById(R.id.btAnnulla);
            btConferma = findViewById(R.id.btConferma);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState, R.layout.dialog_operation_scorte);
            // The visibility of the multi-select is what later tells the confirm handlers whether
            // to act on all products (GONE) or on the selected categories (VISIBLE).
            groupCategory.setOnCheckedChangeListener((group, checkedId) -> {
                switch (checkedId) {
                    case R.id.radioAll:
                        multiSelectionSpinnerCategory.setVisibility(View.GONE);

                        break;
                    case R.id.radioCategoria:
                        multiSelectionSpinnerCategory.setVisibility(View.VISIBLE);
                        break;
                }
            });
            // The notification state spinner is hidden here and shown again only for
            // CAMBIANOTIFICA.
            attivaNotifica.setVisibility(View.GONE);
            // One listener serves both buttons and tells them apart by view id; its body differs
            // per operation only in title, operation value and extra argument.
            View.OnClickListener onClickListener = null;
            switch (type) {
                case AZZERASCORTA:
                    lbTitle.setText("Azzera scorta");
                    onClickListener = (View v) -> {
                        switch (v.getId()) {
                            case R.id.btConferma:
                                // Validation before confirmation: when the category picker is
                                // visible but nothing is selected, a warning is shown and no
                                // confirmation dialog opens.
                                if (multiSelectionSpinnerCategory.getVisibility() == View.VISIBLE && multiSelectionSpinnerCategory.getSelectedIndicies().isEmpty())
                                    MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "Selezionare almeno 1 categoria dalla lista", null);
                                else {
                                    ConfirmDialog dialog = new ConfirmDialog(getMContext(), "Attenzione", "Sei sicuro di confermare l'operazione");
                                    dialog.setPositiveButton("Continua", (View vPositive) -> {
                                        // With the picker hidden, a null category list is passed;
                                        // ConfirmChange then gives the database method a null
                                        // product list.
                                        if (multiSelectionSpinnerCategory.getVisibility() == View.GONE)
                                            new ConfirmChange(getMContext(), null, Operation.AZZERASCORTA).execute();
                                        else if (!multiSelectionSpinnerCategory.getSelectedIndicies().isEmpty()) {
                                            ArrayList<Integer> idCategorie = new ArrayList<>();
                                            // Maps multi-select indices to category ids through
                                            // categorie. This works because WorkerCategoria built
                                            // the spinner labels in the same order. Example:
                                            // indices [0, 2] become the ids of categorie.get(0)
                                            // and categorie.get(2).
                                            for (Integer i : multiSelectionSpinnerCategory.getSelectedIndicies())
                                                idCategorie.add(categorie.get(i).getValue().getId());
                                            new ConfirmChange(getMContext(), idCategorie, Operation.AZZERASCORTA).execute();
                                        } else
                                            MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "Selezionare almeno 1 categoria dalla lista", null);
                                    });
                                    dialog.setNegativeButton("Annulla", null);
                                    dialog.show();
                                }
                                break;
                            case R.id.btAnnulla:
                                dismiss();
                                break;
                        }
                    };
                    break;
                case AZZERASCORTAMINIMA:
                    // Same flow as the stock reset, running AZZERASCORTAMINIMA instead.
                    lbTitle.setText("Azzera scorta minima");
                    onClickListener = (View v) -> {
                        switch (v.getId()) {
                            case R.id.btConferma:
                                if (multiSelectionSpinnerCategory.getVisibility() == View.VISIBLE && multiSelectionSpinnerCategory.getSelectedIndicies().isEmpty())
                                    MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "Selezionare almeno 1 categoria dalla lista", null);
                                else {
                                    ConfirmDialog dialog = new ConfirmDialog(getMContext(), "Attenzione", "Sei sicuro di confermare l'operazione");
                                    dialog.setPositiveButton("Continua", (View vPositive) -> {
                                        if (multiSelectionSpinnerCategory.getVisibility() == View.GONE)
                                            new ConfirmChange(getMContext(), null, Operation.AZZERASCORTAMINIMA).execute();
                                        else if (!multiSelectionSpinnerCategory.getSelectedIndicies().isEmpty()) {
                                            ArrayList<Integer> idCategorie = new ArrayList<>();
                                            for (Integer i : multiSelectionSpinnerCategory.getSelectedIndicies())
                                                idCategorie.add(categorie.get(i).getValue().getId());
                                            new ConfirmChange(getMContext(), idCategorie, Operation.AZZERASCORTAMINIMA).execute();
                                        } else
                                            MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "Selezionare almeno 1 categoria dalla lista", null);
                                    });
                                    dialog.setNegativeButton("Annulla", null);
                                    dialog.show();
                                }
                                break;
                            case R.id.btAnnulla:
                                dismiss();
                                break;
                        }
                    };
                    break;
                case CAMBIANOTIFICA:
                    // Same flow, plus the notification state spinner, whose selected position is
                    // passed to ConfirmChange as the value to apply.
                    lbTitle.setText("Stato notifica scorta minima");
                    attivaNotifica.setVisibility(View.VISIBLE);
                    onClickListener = (View v) -> {
                        switch (v.getId()) {
                            case R.id.btConferma:
                                if (multiSelectionSpinnerCategory.getVisibility() == View.VISIBLE && multiSelectionSpinnerCategory.getSelectedIndicies().isEmpty())
                                    MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "Selezionare almeno 1 categoria dalla lista", null);
                                else {
                                    ConfirmDialog dialog = new ConfirmDialog(getMContext(), "Attenzione", "Sei sicuro di confermare l'operazione");
                                    dialog.setPositiveButton("Continua", (View vPositive) -> {
                                        if (multiSelectionSpinnerCategory.getVisibility() == View.GONE)
                                            new ConfirmChange(getMContext(), null, Operation.CAMBIANOTIFICA, attivaNotifica.getSelectedItemPosition()).execute();
                                        else if (!multiSelectionSpinnerCategory.getSelectedIndicies().isEmpty()) {
                                            ArrayList<Integer> idCategorie = new ArrayList<>();
                                            for (Integer i : multiSelectionSpinnerCategory.getSelectedIndicies())
                                                idCategorie.add(categorie.get(i).getValue().getId());
                                            new ConfirmChange(getMContext(), idCategorie, Operation.CAMBIANOTIFICA, attivaNotifica.getSelectedItemPosition()).execute();
                                        } else
                                            MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "Selezionare almeno 1 categoria dalla lista", null);
                                    });
                                    dialog.setNegativeButton("Annulla", null);
                                    dialog.show();
                                }
                                break;
                            case R.id.btAnnulla:
                                dismiss();
                                break;
                        }
                    };
                    break;
            }
            // Both buttons get the listener built for this operation type.
            btAnnulla.setOnClickListener(onClickListener);
            btConferma.setOnClickListener(onClickListener);
            // Starts loading categories 400 ms after onCreate. The no-argument Handler posts to
            // the looper of the thread running onCreate, so the AsyncTask is started from there.
            new Handler().postDelayed(() -> new WorkerCategoria(getMContext()).execute(), 400);
        }

        /**
         * Loads leaf categories in the background and fills the multi-select with their path
         * labels. An empty list or an exception shows a warning, and its button closes the
         * operation dialog.
         */
        private class WorkerCategoria extends AsyncTask<Void, Boolean, Boolean> {

            private final Context mContext;
            private CustomProgressDialog pd;

            public WorkerCategoria(Context mContext) {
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
                    categorie = dbHandler.getCategorie().toOnlyLeafList();
                    // An empty category list is treated as a failure, which closes the dialog
                    // through the warning's button.
                    return !categorie.isEmpty();
                } catch (Exception e) {
                    // The exception is logged and reported as a failed load instead of being
                    // rethrown on the worker thread.
                    DebugLogger.getInstance().writeException(e);
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean b) {
                // cancel also dismisses the progress dialog; the null check covers a pd that was
                // never created.
                if (pd != null && pd.isShowing()) {
                    pd.cancel();
                }
                if (b) {
                    // The labels are added in the same order as categorie, which keeps
                    // multi-select indices valid for the id lookups in the confirm handlers.
                    ArrayList<String> lista = new ArrayList<>();
                    for (TreeNode<Categoria> a : categorie) {
                        lista.add(a.getPathAsString(Categoria::getDescrizione));
                    }
                    multiSelectionSpinnerCategory.setItems(lista);
                } else {
                    MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Errore nel caricamento dei dati", (View v) -> {
                        dismiss();
                    });
                }
            }
        }

        /**
         * Runs one bulk operation in the background. Category ids, when given, are first turned
         * into product ids, then the database method matching opt is called. On success it shows a
         * message, reloads the activity's list with the shared filter and closes the operation
         * dialog. On failure it shows a warning and leaves the dialog open.
         */
        private class ConfirmChange extends AsyncTask<Void, Boolean, Boolean> {

            private final DBHandler dbHandler;
            private final Context mContext;
            private CustomProgressDialog progressDialog;
            private final Operation opt;
            private final ArrayList<Integer> idCategorie;
            /**
             * Stays null when no categories were given, which is how the database methods receive
             * "all products".
             */
            private ArrayList<Long> idProdotti;
            /**
             * Used only by CAMBIANOTIFICA; the three-argument constructor sets it to 0 for the
             * other operations.
             */
            private final int abilitaNotifica;

            public ConfirmChange(Context mContext, ArrayList<Integer> idCategorie, Operation opt) {
                this(mContext, idCategorie, opt, 0);
            }

            public ConfirmChange(Context mContext, ArrayList<Integer> idCategorie, Operation opt, int abilitaNotifica) {
                this.mContext = mContext;
                this.dbHandler = DBHandler.getInstance(mContext);
                this.idCategorie = idCategorie;
                this.idProdotti = null;
                this.opt = opt;
                this.abilitaNotifica = abilitaNotifica;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new CustomProgressDialog(mContext);
                progressDialog.setTitle("Attendere");
                progressDialog.setMessage("Operazine in corso...");
                progressDialog.show();
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                if (aBoolean) {
                    MessageController.generateMessage(mContext, cassiere, DialogType.SUCCESS, "Le scorte selezionate sono state aggiornate", null);
                    // The reload runs before dismiss, using the activity's current filterScorta,
                    // so the list reflects the bulk change.
                    new LoaderWorker(mContext, filterScorta).execute();
                    dismiss();
                } else
                    MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Qualcosa durante l'operazione è andato storto", null);
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                // Category ids are resolved to product ids on the worker thread, together with the
                // update itself.
                if (idCategorie != null)
                    idProdotti = dbHandler.getIdProductsByCategory(idCategorie);
                boolean isOk;
                switch (opt) {
                    case AZZERASCORTA:
                        isOk = dbHandler.resetScortaProduct(idProdotti);
                        break;
                    case AZZERASCORTAMINIMA:
                        isOk = dbHandler.resetScortaMinimaProduct(idProdotti);
                        break;
                    case CAMBIANOTIFICA:
                        isOk = dbHandler.cambiaNotificaScorte(idProdotti, abilitaNotifica);
                        break;
                    default:
                        isOk = false;
                        break;
                }
                return isOk;
            }
        }
    }

    /**
     * scorteAdapter stays null until the first successful LoaderWorker; both the export check and
     * LoaderWorker's create-or-update branch depend on that. quickAction is the per-row popup,
     * funzioniQuickAction the action-bar functions popup, and filterScorta the filter shared by
     * every load, created at the end of onCreate.
     */
    private ScorteCustomAdapter scorteAdapter;
    private QuickAction quickAction, funzioniQuickAction;
    private FilterScorta filterScorta;
}
