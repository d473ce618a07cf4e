/*
 * Shows the fidelity card list in a RecyclerView and sends each card action and toolbar action to
 * a dialog or a database call. Every reload goes through LoadFidelityWorker, which queries
 * DBHandler off the UI thread using the shared filterFidelity and then installs a new
 * FidelityCardAdapter. Dialogs that may change data start such a reload when they are dismissed.
 * Row actions arrive through quickClickFideliy, which reads the adapter's selected card when an
 * item is tapped. The action_funzioni menu offers points maintenance and Excel export. Which
 * actions appear depends on the cassiere permission flags and on CheckWyfidelityLicenceActivation.
 */
package it.obvedor.wycash.activities.anagrafica;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.BasicActivity;
import it.obvedor.wycash.adapters.card.FidelityCardAdapter;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.GenerazioneFidelityDialog;
import it.obvedor.wycash.dialogs.GestionePuntiFidelityDialog;
import it.obvedor.wycash.dialogs.MovimentiFidelityDialog;
import it.obvedor.wycash.dialogs.MovimentiRighiFidelityDialog;
import it.obvedor.wycash.dialogs.UpdatePuntiFidelity;
import it.obvedor.wycash.dialogs.anagrafica.NewOrEditFidelityCardDialog;
import it.obvedor.wycash.dialogs.card.GenerateFormatCardDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.dialogs.custom.MultiSelectionCustomDialog;
import it.obvedor.wycash.dialogs.filter.FidelityFilterDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.cards.fidelity.Fidelity;
import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;
import it.obvedor.wycash.models.filter.FilterCardBasic;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.workers.excel.EsportaFidelityExcelWorker;

import java.util.ArrayList;
import java.util.HashMap;

public class FidelityCardActivity extends BasicActivity {

    /**
     * One DBHandler instance, taken in onCreate and used both by UI-thread calls (delete, export
     * query) and by the background loader.
     */
    private DBHandler dbHandler;

    private FloatingActionButton fab;
    private FloatingActionButton fabSearch;

    /**
     * A new adapter replaces this one each time a load completes, and it is null until the first
     * load finishes; the options menu checks for null before using it.
     */
    private FidelityCardAdapter myCustomAdapter;
    private RecyclerView listView;
    private AppCompatTextView txtSconto;
    private AppCompatTextView txtProfilo;

    /**
     * The current search filter, shared by every reload and by the Excel export. It starts with
     * empty text in onCreate and is replaced only when the filter dialog returns a non-null
     * filter, so cancelling the dialog keeps the previous filter.
     */
    private FilterCardBasic filterFidelity;

    @Override
    protected void bindView() {
        txtSconto = findViewById(R.id.txtScontoFidelity);
        txtProfilo = findViewById(R.id.txtProfiloFidelity);
        listView = findViewById(R.id.listview);
        fab = findViewById(R.id.fab_plus);
        fabSearch = findViewById(R.id.fab_search);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.app_bar_fidelity_card);

        dbHandler = DBHandler.getInstance(this);

        // Without the WyFidelity licence the screen runs in base mode, showing the discount label
        // and hiding the profile label; with the licence it does the reverse.
        if (!ao.CheckWyfidelityLicenceActivation()) {
            setToolBar("Fidelity Card - Base");
            txtProfilo.setVisibility(View.GONE);
        } else {
            txtSconto.setVisibility(View.GONE);
            setToolBar("Fidelity Card");
        }

        // The list reloads after the create dialog is dismissed; the lambda reads the
        // filterFidelity field when it runs, so any filter chosen in the meantime is used.
        fab.setOnClickListener(view -> NewOrEditFidelityCardDialog.display(getSupportFragmentManager(), cassiere,
                dialogInterface -> new LoadFidelityWorker(FidelityCardActivity.this, filterFidelity).execute()));

        fabSearch.setOnClickListener(view -> {
            FidelityFilterDialog dialog = new FidelityFilterDialog(FidelityCardActivity.this, filterFidelity);
            dialog.setOnDismissListener(dialogInterface -> {
                // A null filter from the dialog means no new search was chosen, so nothing
                // reloads.
                if (dialog.getFilterFidelity() != null) {
                    filterFidelity = dialog.getFilterFidelity();
                    new LoadFidelityWorker(FidelityCardActivity.this, filterFidelity).execute();
                }
            });
            dialog.show();
        });

        listView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        listView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // The add button is hidden for cashiers without the create flag, and no other code in this
        // screen shows it again.
        if (!cassiere.getFlagCreaFidelity()) {
            fab.hide();
        }
        // The initial filter has empty text and null for the other two arguments; it is used for
        // the first load.
        filterFidelity = new FilterCardBasic("", null, null);
        new LoadFidelityWorker(this, filterFidelity).execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.anagrafica, menu);
        // The functions entry is hidden for cashiers without the fidelity-functions flag, so
        // onOptionsItemSelected receives it only when it is allowed.
        if (! cassiere.getFlagFunzioniFidelity())
            menu.findItem(R.id.action_funzioni).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // This method handles only the functions entry; every other item goes to the base class.
        if (id != R.id.action_funzioni)
            return super.onOptionsItemSelected(item);

        getResources().getDrawable(R.drawable.ic_profili_fidelity, null).setTint(getColor(R.color.White));
        // A new popup is built on each tap. Item 2 needs the modify-points flag and the licence,
        // and item 3 needs the Excel flag, so the popup may open with either item, both or
        // neither.
        QuickAction quickAction = new QuickAction(this, QuickAction.VERTICAL);
        if (cassiere.getFlagModificaPunti() && ao.CheckWyfidelityLicenceActivation())
            quickAction.addActionItem(new ActionItem(2, "Manutenzione punti Fidelity Card", getResources().getDrawable(R.drawable.ic_settings, null)));
        if (cassiere.getFlagEsportaExcel())
            quickAction.addActionItem(new ActionItem(3, "Esportazione Excel Fidelity Card", getResources().getDrawable(R.drawable.ic_xls, null)));

        //Impostare l'azione
        quickAction.setOnActionItemClickListener((quickAction1, pos, actionId) -> {
            switch (actionId) {
                case 1:
                    GenerazioneFidelityDialog dialog = new GenerazioneFidelityDialog(FidelityCardActivity.this, cassiere);
                    dialog.setOnDismissListener(dialogInterface -> {
                        if (dialog.isModified())
                            new LoadFidelityWorker(this, filterFidelity).execute();
                    });
                    dialog.show();
                    break;
                case 2:
                    // Points maintenance needs at least one card in the loaded list. If the
                    // adapter is null because no load has finished, or the list is empty, a
                    // warning is shown instead.
                    if (myCustomAdapter == null || myCustomAdapter.getFidelities().isEmpty()) {
                        MessageController.generateMessage(FidelityCardActivity.this, cassiere, DialogType.WARNING, "E' necessario almeno generare una Fidelity Card per utilizzare la funzione richiesta.", null);
                    } else {
                        UpdatePuntiFidelity fidelity = new UpdatePuntiFidelity(FidelityCardActivity.this, cassiere);
                        // The list reloads on any dismissal, whether or not any points were
                        // changed.
                        fidelity.setOnDismissListener(dialogInterface -> new LoadFidelityWorker(this, filterFidelity).execute());
                        fidelity.show();
                    }
                    break;
                case 3:
                    // The archive is checked with an empty filter, so the export dialog opens
                    // whenever any card exists, even if the current filter matches none.
                    ArrayList<Fidelity> allFidelities = dbHandler.getAllFidelities(new FilterCardBasic("", null, null), false, false);
                    if (allFidelities != null && !allFidelities.isEmpty()) {
                        MultiSelectionCustomDialog dialogMulti = new MultiSelectionCustomDialog(FidelityCardActivity.this, "Opzioni esportazione excel", "Procedere con l'esportazione in formato Excel delle Fidelity Card in base al filtro di ricerca ?", new String[]{"Tutte", "Solo con il consenso del trattamento dei dati con finalità di Marketing e promozionale"});
                        dialogMulti.setConfirm("Esporta", view -> {
                            HashMap<Integer, Integer> response = dialogMulti.getItemsSelected();
                            // The export uses the current filterFidelity, not the empty one. The
                            // last argument is true only when the selection map holds 1 under key
                            // 0. A null map starts no export.
                            if (response != null)
                                new EsportaFidelityExcelWorker(this, ao, dbHandler.getAllFidelities(filterFidelity, false, response.get(0) == 1)).execute();
                        });
                        dialogMulti.setConfirm2("Annulla", null);
                        dialogMulti.show();
                    } else {
                        MessageController.generateMessage(FidelityCardActivity.this, cassiere, DialogType.INFO, "Non sono presenti Fidelity Card in archivio", null);
                    }
                    break;
                default:
                    break;
            }
        });

        quickAction.show(findViewById(R.id.action_funzioni));
        return true;
    }

    /**
     * One handler serves every row popup. Its ids match the ActionItems built in
     * LoadFidelityWorker: 1 edit, 2 delete, 3 points, 4 PDF, 5 receipt movements, 6 product
     * movements. Field initializers run when the activity is constructed, so this listener exists
     * before any adapter refers to it.
     */
    final QuickAction.OnActionItemClickListener quickClickFideliy = (quickAction, pos, actionId) -> {
        //prelevo la fidelity selezionata al momento del click
        final Fidelity selectedFidelity = myCustomAdapter.getItemSelected();
        ConfirmDialog confirm;
        switch (actionId) {
            case 1:
                if (selectedFidelity != null)
                    NewOrEditFidelityCardDialog.display(getSupportFragmentManager(), cassiere, selectedFidelity, dialogInterface -> new LoadFidelityWorker(this, filterFidelity).execute());
                break;
            case 2:
                confirm = new ConfirmDialog(FidelityCardActivity.this, "Attenzione", "Sei sicuro di voler eliminare la Fidelity Card selezionata ?", R.drawable.ic_dialog_error);
                confirm.setPositiveButton("Si", view -> {
                    // The delete runs on the UI thread once the user confirms. It deletes the card
                    // captured when the popup item was tapped, even if the selection changes while
                    // the dialog is open.
                    int resultDel = dbHandler.deleteFidelity(selectedFidelity);
                    // The messages show that -9 means the card has movements and -2 is a generic
                    // failure; any other non-zero code shows nothing.
                    switch (resultDel) {
                        case -9:
                            MessageController.generateMessage(FidelityCardActivity.this, cassiere, DialogType.ERROR, "La fidelity risulta movimentata.\nNon è possibile eliminarla.", null);
                            break;
                        case -2:
                            MessageController.generateMessage(FidelityCardActivity.this, cassiere, DialogType.ERROR, getResources().getString(R.string.generic_error), null);
                            break;
                        case 0:
                            MessageController.generateMessage(FidelityCardActivity.this, cassiere, DialogType.SUCCESS, "Fidelity Card eliminata correttamente", null);
                            // On success the row is removed from the adapter directly, with no
                            // full reload.
                            myCustomAdapter.removeItemSelected();
                            break;
                        default:
                            break;
                    }
                });
                confirm.setNegativeButton("No", null);
                confirm.show();
                break;
            case 3:
                GestionePuntiFidelityDialog dialog = new GestionePuntiFidelityDialog(FidelityCardActivity.this, selectedFidelity, cassiere, true);
                // The reload passes the adapter's selected position, so the same row is selected
                // and scrolled to after the points dialog closes.
                dialog.setOnDismissListener(dialogInterface -> new LoadFidelityWorker(this, filterFidelity, myCustomAdapter.getSelected()).execute());
                dialog.show();
                break;
            case 4:
                new GenerateFormatCardDialog(FidelityCardActivity.this, ao, selectedFidelity).show();
                break;
            case 5:
                new MovimentiFidelityDialog(FidelityCardActivity.this, ao, cassiere, selectedFidelity).show();
                break;
            case 6:
                new MovimentiRighiFidelityDialog(FidelityCardActivity.this,cassiere, selectedFidelity).show();
                break;
            default:
                break;
        }
    };

    /**
     * Loads the cards for the filter given at construction and installs a new adapter together
     * with the row popup listener. The selected position defaults to -1, and only the points
     * dialog passes a real position. The result is true when the query returned a list and false
     * when it returned null.
     */
    private class LoadFidelityWorker extends AsyncTask<Void, Boolean, Boolean> {

        private final int selected;
        private final Context mContext;
        private ArrayList<Fidelity> listAdapater;
        private CustomProgressDialog pd;
        private final FilterCardBasic filterFidelity;

        public LoadFidelityWorker(Context mContext, FilterCardBasic filterFidelity) {
            this(mContext, filterFidelity, -1);
        }

        public LoadFidelityWorker(Context mContext, FilterCardBasic filterFidelity, int selected) {
            this.mContext = mContext;
            this.filterFidelity = filterFidelity;
            this.selected = selected;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(getResources().getString(R.string.waiting));
            pd.setMessage(getResources().getString(R.string.load));
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // This runs on a background thread, so only the database query happens here; all view
            // work waits for onPostExecute.
            listAdapater = dbHandler.getAllFidelities(filterFidelity, false, false);
            return listAdapater != null;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            try {
                if (pd.isShowing())
                    pd.cancel();
                // When the query returns null, a retry message is shown and the previous adapter
                // stays in place.
                if (!aBoolean) {
                    MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
                    return;
                }

                // These items are built once per load and shared by all rows, because the listener
                // below adds them to a new popup on each row click.
                ActionItem editFidelity = new ActionItem(1, getResources().getString(R.string.edit), getResources().getDrawable(R.drawable.ic_edit_w, null));
                ActionItem deleteFidelity = new ActionItem(2, getResources().getString(R.string.delete), getResources().getDrawable(R.drawable.ic_delete, null));
                ActionItem pdfFidleity = new ActionItem(4, "Genera Fidelity Card in Pdf", getResources().getDrawable(R.drawable.ic_pdf, null));
                ActionItem movimenti = new ActionItem(5, "Movimenti per scontrino", getResources().getDrawable(R.drawable.ic_menu_mov, null));
                ActionItem movimentiRighi = new ActionItem(6, "Movimenti per prodotto", getResources().getDrawable(R.drawable.ic_menu_mov, null));
                //Imposto il listener sull'oggetto (i pulsanti menu possono essere riutilizzati per ogni item)
                View.OnClickListener listener = view -> {
                    //dichiaro l'oggetto QuickAction
                    final QuickAction quickAction = new QuickAction(mContext, QuickAction.VERTICAL);

                    // Each item is added only if the cashier's flag allows it; the movement and
                    // PDF items also need the licence.
                    if (cassiere.getFlagModificaFidelity())
                        quickAction.addActionItem(editFidelity);
                    if (cassiere.getFlagEliminaFidelity())
                        quickAction.addActionItem(deleteFidelity);
                    if (ao.CheckWyfidelityLicenceActivation()) {
                        if (cassiere.getFlagConsultaMovimentiFidelity()) {
                            quickAction.addActionItem(movimenti);
                            quickAction.addActionItem(movimentiRighi);
                        }

                        if (cassiere.getFlagGeneraPdfFidelityCard())
                            quickAction.addActionItem(pdfFidleity);
                        // Points management is offered only with the licence, and only when the
                        // card the adapter reports as selected has a profile type other than fixed
                        // or percentage discount. This item is created on each click because it
                        // depends on that card.
                        if (myCustomAdapter.getItemSelected() != null && !myCustomAdapter.getItemSelected().getProfilo().getType().equals(FidelityProfilo.FidelityType.SCONTO_FISSO) && !myCustomAdapter.getItemSelected().getProfilo().getType().equals(FidelityProfilo.FidelityType.SCONTO_PERC))
                            quickAction.addActionItem(new ActionItem(3, "Gestione punti", getResources().getDrawable(R.drawable.ic_popup, null)));
                    }
                    //Imposto il listener su tutti i menu item
                    quickAction.setOnActionItemClickListener(quickClickFideliy);
                    // The menu appears when the cashier may edit or delete, or may use the
                    // movements or PDF actions that the WyFidelity licence adds.
                    if (cassiere.getFlagEliminaFidelity() || cassiere.getFlagModificaFidelity() || (ao.CheckWyfidelityLicenceActivation()
                            && (cassiere.getFlagConsultaMovimentiFidelity() || cassiere.getFlagGeneraPdfFidelityCard()))) {
                        quickAction.show(view);
                        quickAction.setAnimStyle(QuickAction.ANIM_GROW_FROM_RIGHT);
                    }
                };
                // A new adapter replaces the old one on every load, and the licence check result
                // is passed to it.
                myCustomAdapter = new FidelityCardAdapter(mContext, listAdapater, ao.CheckWyfidelityLicenceActivation(), listener);
                listView.setAdapter(myCustomAdapter);

                // The position given at construction is applied to both the selection and the
                // scroll.
                myCustomAdapter.setSelected(selected);
                listView.scrollToPosition(selected);
                listView.setSelected(true);

            } catch (Exception ex) {
                // Any exception while building the list is logged and shown to the user as the
                // same retry message.
                DebugLogger.getInstance().writeException(ex);
                MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
            }
        }
    }
}
