/*
 * Shows the prepaid cards stored in the database as a filtered list and lets the cashier act on
 * each card, within the limits of their permission flags. Loading always goes through
 * LoadPayedCardsWorker: it queries the database in the background and then builds a new adapter on
 * the main thread. The shared filterGiftCard starts as a prepaid-only filter, is replaced by the
 * search dialog, and is reused for every reload. Row actions read the selected card from the
 * current adapter, so they need a completed load first.
 */
package it.obvedor.wycash.activities.anagrafica;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.BasicActivity;
import it.obvedor.wycash.adapters.card.PayedCardAdapter;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.anagrafica.NewOrEditPayedDialog;
import it.obvedor.wycash.dialogs.card.GenerateFormatCardDialog;
import it.obvedor.wycash.dialogs.card.MovimentiPayedCardDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.dialogs.filter.PayedCardsFilterDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.cards.PayedCardBasic;
import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;
import it.obvedor.wycash.models.filter.FilterCardBasic;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.workers.excel.EsportaPayedCardsExcelWorker;

import java.util.ArrayList;

public class PrepagateActivity extends BasicActivity {

    private FloatingActionButton fabSearch;
    private DBHandler dbHandler;
    private RecyclerView listView;
    /**
     * Current search filter. It is shared by the first load, by reloads after an edit, and by the
     * search dialog, which starts from its value.
     */
    private FilterCardBasic filterGiftCard;
    /**
     * Replaced on every successful load. It stays null until the first load finishes, which the
     * Excel export checks for.
     */
    private PayedCardAdapter myCustomAdapter;

    @Override
    protected void bindView() {
        fabSearch = (findViewById(R.id.fab_search));
        listView = (findViewById(R.id.listview));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.app_bar_prepagate);
        setToolBar("Prepagate");
        dbHandler = DBHandler.getInstance(this);
        // The search button opens the filter dialog already set to the current filter.
        fabSearch.setOnClickListener(view -> {
            PayedCardsFilterDialog dialog = new PayedCardsFilterDialog(this, filterGiftCard);
            dialog.setOnDismissListener(dialogInterface -> {
                // A dismiss that leaves the dialog's filter null keeps the previous filter and
                // does not reload the list.
                if (dialog.getFilterGiftCard() != null) {
                    filterGiftCard = dialog.getFilterGiftCard();
                    // Reloads with no row selection, so the list opens unselected.
                    new LoadPayedCardsWorker(this, filterGiftCard).execute();
                }
            });
            dialog.show();
        });
        listView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // Initial filter with empty text and the PREPAGATE card type, so only prepaid cards are
        // listed before any search.
        this.filterGiftCard = new FilterCardBasic("", null, FidelityProfilo.FidelityType.PREPAGATE);
        new LoadPayedCardsWorker(this, filterGiftCard).execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.anagrafica, menu);
        // Without the Excel permission the functions item is hidden, which makes the export below
        // unreachable for that cashier.
        if (!cassiere.getFlagEsportaExcel())
            menu.findItem(R.id.action_funzioni).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_funzioni) {
            QuickAction qa = new QuickAction(this, QuickAction.VERTICAL);
            // The same permission is checked again when the popup is built, and only action id 1
            // exists in it.
            if (cassiere.getFlagEsportaExcel())
                qa.addActionItem(new ActionItem(1, "Esportazione Excel prepagate", getResources().getDrawable(R.drawable.ic_xls, null)));
            qa.setOnActionItemClickListener((quickAction, pos, actionId) -> {
                switch (actionId) {
                    case 1:
                        // Export is refused while nothing has loaded or the current result is
                        // empty, so the cashier gets an info message instead of an empty workbook.
                        if (myCustomAdapter == null || myCustomAdapter.getItems().isEmpty())
                            MessageController.generateMessage(this, cassiere, DialogType.INFO, "Non sono presenti prepagate in archivio", null);
                        else {
                            ConfirmDialog cd = new ConfirmDialog(this, "Esportazione Excel prepagate", "Procedere con l'esportazione in formato Excel delle prepagate secondo il filtro di ricerca applicato ?", R.drawable.ic_xls);
                            // Exports the rows of the last load, meaning the cards matching
                            // whatever filter is active now, not the whole archive.
                            cd.setPositiveButton("Si, esporta", v -> new EsportaPayedCardsExcelWorker(this, ao, myCustomAdapter.getItems(), FidelityProfilo.FidelityType.PREPAGATE).execute());
                            cd.setNegativeButton("Annulla", null);
                            cd.show();
                        }
                        break;
                }
            });
            qa.show(findViewById(R.id.action_funzioni));
        }

        // Every item, including the functions item, is passed on to the base class after any
        // handling here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the cards for one filter off the main thread and rebuilds the list with a per-row
     * action popup. The instance is executed once, right after construction.
     */
    private class LoadPayedCardsWorker extends AsyncTask<Void, Boolean, Boolean> {
        private final Context mContext;
        private final FilterCardBasic filterGift;
        /**
         * Adapter position to mark after loading. The two-argument constructor passes -1; an edit
         * reload passes the adapter's current selection.
         */
        private final int selected;

        /**
         * Written in doInBackground and read in onPostExecute. AsyncTask runs these in that order,
         * so the list is complete when the UI uses it.
         */
        private ArrayList<PayedCardBasic> listAdapater;

        private CustomProgressDialog pd;

        public LoadPayedCardsWorker(Context context, FilterCardBasic filterGift) {
            this(context, filterGift, -1);
        }

        public LoadPayedCardsWorker(Context context, FilterCardBasic filterGift, int selected) {
            this.mContext = context;
            this.filterGift = filterGift;
            this.selected = selected;
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog blocks the screen while the query runs and is closed in
            // onPostExecute.
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(getResources().getString(R.string.waiting));
            pd.setMessage(getResources().getString(R.string.load));
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            listAdapater = dbHandler.getAllPayedCard(filterGift, false, true, null);
            // A null result from the query is reported as failure. An empty list counts as success
            // and shows an empty list.
            return listAdapater != null;
        }

        @Override
        protected void onPostExecute(Boolean res) {
            try {
                // Only cancels a dialog that is still showing.
                if (pd.isShowing())
                    pd.cancel();
                // On failure the old adapter and list stay in place and only a warning is shown.
                if (!res) {
                    MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Si è verificato un errore. Riprovare.", null);
                    return;
                }
                // The action ids 1 to 4 here must match the cases in quickClickFideliy. For
                // example, id 3 is the movements entry and id 4 is the PDF entry.
                ActionItem actionModFidelity = new ActionItem(1, getResources().getString(R.string.edit), getResources().getDrawable(R.drawable.ic_edit_w, null));
                ActionItem actionDelFidelity = new ActionItem(2, getResources().getString(R.string.delete), getResources().getDrawable(R.drawable.ic_delete, null));
                final QuickAction qaidelity = new QuickAction(mContext, QuickAction.VERTICAL);
                ActionItem actionEsporta = new ActionItem(4, "Genera carta prepagata in PDF", getResources().getDrawable(R.drawable.ic_pdf, null));
                ActionItem movMenu = new ActionItem(3, "Movimenti per scontrino", getResources().getDrawable(R.drawable.ic_menu_mov, null));

                // Each entry is added only when the cashier holds its permission, so a cashier
                // with only the delete flag sees a single entry.
                if (cassiere.isFlagModificaPrepagata())
                    qaidelity.addActionItem(actionModFidelity);
                if (cassiere.isFlagEliminaPrepagata())
                    qaidelity.addActionItem(actionDelFidelity);
                if (cassiere.isFlagConsultaMovimentiPrepagata())
                    qaidelity.addActionItem(movMenu);
                if (cassiere.isFlagGeneraPdfPrepagata())
                    qaidelity.addActionItem(actionEsporta);

                // One popup and one listener are shared by every row of this load. The handler
                // finds the card through the adapter's selected item.
                qaidelity.setOnActionItemClickListener(quickClickFideliy);
                View.OnClickListener onClickListener = view -> {
                    // The popup opens when the cashier holds at least one of the edit, delete,
                    // movements or PDF permissions.
                    if (cassiere.isFlagModificaPrepagata() || cassiere.isFlagEliminaPrepagata()
                            || cassiere.isFlagConsultaMovimentiPrepagata() || cassiere.isFlagGeneraPdfPrepagata()) {
                        qaidelity.show(view);
                        qaidelity.setAnimStyle(QuickAction.ANIM_GROW_FROM_RIGHT);

                    }
                };
                myCustomAdapter = new PayedCardAdapter(mContext, listAdapater, onClickListener);
                listView.setAdapter(myCustomAdapter);
                listView.setAdapter(myCustomAdapter);
                // Restores the previous selection after an edit reload, and scrolls the list so
                // that row is in view.
                myCustomAdapter.setSelected(selected);
                listView.scrollToPosition(selected);
                listView.setSelected(true);
            } catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
                MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
            }
        }


    }

    /**
     * Handles the row popup. It runs only after a load has installed an adapter, since the popup
     * is attached in onPostExecute. The selected card is read once, before the switch.
     */
    private final QuickAction.OnActionItemClickListener quickClickFideliy = (quickAction, pos, actionId) -> {
        PayedCardBasic pCard = myCustomAdapter.getItemSelected();
        switch (actionId) {
            case 1:
                if (pCard != null) {
                    NewOrEditPayedDialog d;
                    d = new NewOrEditPayedDialog(this, cassiere, pCard, FidelityProfilo.FidelityType.PREPAGATE);
                    // When the edit dialog closes, the list reloads with the same filter and the
                    // same selected position, so the change shows without losing the row.
                    d.setOnDismissListener(dialog -> new LoadPayedCardsWorker(this, filterGiftCard, myCustomAdapter.getSelected()).execute());
                    d.show();
                }
                break;
            case 2:
                final ConfirmDialog cd = new ConfirmDialog(this, "Attenzione", "Sei sicuro di voler eliminare la prepagata selezionata ?", R.drawable.ic_dialog_error);
                cd.setPositiveButton("Si", view -> {
                    // The delete runs only after confirmation. The return code picks the message:
                    // 0 removes the row from the adapter without a reload, -9 means the card has
                    // movements, -2 is a generic error, and any other code is ignored silently.
                    int res = dbHandler.deletePayedCard(pCard);
                    switch (res) {
                        case 0:
                            MessageController.generateMessage(this, cassiere, DialogType.SUCCESS, "Prepagata eliminata correttamente", null);
                            myCustomAdapter.removeItemSelected();
                            break;
                        // card already has movements
                        case -9:
                            MessageController.generateMessage(this, cassiere, DialogType.ERROR, "La prepagata risulta movimentata.\nNon è possibile eliminarla.", null);
                            break;
                        case -2:
                            MessageController.generateMessage(this, cassiere, DialogType.ERROR, this.getResources().getString(R.string.generic_error), null);
                            break;
                        default:
                            break;
                    }
                });
                cd.setNegativeButton("No", null);
                cd.show();
                break;
            case 3:
                // Shows the card's movements grouped by receipt.
                new MovimentiPayedCardDialog(this, ao, cassiere, pCard).show();
                break;
            case 4:
                // Opens the dialog that produces a PDF of the selected prepaid card.
                GenerateFormatCardDialog generateFormatCardDialog = new GenerateFormatCardDialog(this, ao, pCard);
                generateFormatCardDialog.show();
                break;
        }
    };
}
