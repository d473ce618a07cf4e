/*
 * Lists gift cards for the cashier, loading them off the main thread through LoadPayedCardsWorker
 * with the current filter and building a new list adapter after each load. The search button opens
 * a filter dialog whose result replaces filterGiftCard and starts a reload. Editing a card reloads
 * with the same filter and keeps the selected row. Tapping a row opens an action menu whose
 * entries depend on the cashier's permission flags, and quickClickFideliy handles those clicks on
 * whatever row the adapter reports as selected. The options menu offers an Excel export of the
 * rows currently loaded.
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

public class GiftCardActivity extends BasicActivity {

    private DBHandler dbHandler;

    private RecyclerView listView;

    /**
     * A new adapter replaces this one after each successful load, so it is null until the first
     * load ends; the export action checks for that before using it.
     */
    private PayedCardAdapter myCustomAdapter;

    private FloatingActionButton fabSearch;

    /**
     * The filter used by every load. It is set in onCreate before the first load and replaced only
     * when the filter dialog returns a non-null filter, so later reloads keep the last search.
     */
    private FilterCardBasic filterGiftCard;

    @Override
    protected void bindView() {
        listView = findViewById(R.id.listview);
        fabSearch = findViewById(R.id.fab_search);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.app_bar_gift_card);
        setToolBar("Gift card");

        dbHandler = DBHandler.getInstance(this);

        // The dialog starts from the current filter. A null result after dismissal leaves both the
        // filter and the list as they were, and no reload is started.
        fabSearch.setOnClickListener(v -> {
            PayedCardsFilterDialog payedCardsFilterDialog = new PayedCardsFilterDialog(this, filterGiftCard);
            payedCardsFilterDialog.setOnDismissListener(di -> {
                if (payedCardsFilterDialog.getFilterGiftCard() != null) {
                    filterGiftCard = payedCardsFilterDialog.getFilterGiftCard();
                    new LoadPayedCardsWorker(this, filterGiftCard).execute();
                }
            });
            payedCardsFilterDialog.show();
        });


        listView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // The initial filter has empty search text, null as the second argument and the GIFT_CARD
        // type, so the first load is narrowed only by card type.
        filterGiftCard = new FilterCardBasic("", null, FidelityProfilo.FidelityType.GIFT_CARD);
        new LoadPayedCardsWorker(this, filterGiftCard).execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.anagrafica, menu);
        // The functions entry holds only the export item, so it is hidden when the cashier lacks
        // the export flag.
        if (!cassiere.getFlagEsportaExcel())
            menu.findItem(R.id.action_funzioni).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_funzioni) {
            // The export item is added only with the export flag. Its id 1 belongs to this menu
            // alone and is unrelated to id 1 in the row menu.
            QuickAction quickAction = new QuickAction(this, QuickAction.VERTICAL);
            if (cassiere.getFlagEsportaExcel())
                quickAction.addActionItem(new ActionItem(1, "Esportazione Excel gift card", getResources().getDrawable(R.drawable.ic_xls, null)));
            quickAction.setOnActionItemClickListener((quickAction1, pos, actionId) -> {
                switch (actionId) {
                    case 1:
                        // The export covers exactly the rows held by the adapter, which is the
                        // result of the last applied filter. With no adapter or no rows, an info
                        // message is shown instead of the confirm dialog.
                        if (myCustomAdapter == null || myCustomAdapter.getItems().isEmpty()) {
                            MessageController.generateMessage(GiftCardActivity.this, cassiere,
                                    DialogType.INFO, "Non sono presenti gift Card in archivio", null);
                            return;
                        }
                        ConfirmDialog confirmDialog = new ConfirmDialog(this, "Esportazione Excel gift card",
                                "Procedere con l'esportazione in formato Excel delle gift card secondo il filtro di ricerca applicato ?", R.drawable.ic_xls);
                        confirmDialog.setPositiveButton("Si, esporta", v -> {
                            EsportaPayedCardsExcelWorker esportaPayedCardsExcelWorker
                                    = new EsportaPayedCardsExcelWorker(this, ao,
                                    myCustomAdapter.getItems(), FidelityProfilo.FidelityType.GIFT_CARD);
                            esportaPayedCardsExcelWorker.execute();
                        });
                        confirmDialog.setNegativeButton("Annulla", null);
                        confirmDialog.show();
                        break;
                }
            });
            quickAction.show(findViewById(R.id.action_funzioni));
        }
        // The superclass result is returned even when the functions item was handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the gift cards that match a filter on a background thread, then builds a new adapter
     * and row menu on the main thread. The selected field is the row to reselect and scroll to;
     * the two-argument constructor sets it to -1.
     */
    private class LoadPayedCardsWorker extends AsyncTask<Void, Boolean, Boolean> {
        private CustomProgressDialog pd;
        private final FilterCardBasic filterGift;
        private ArrayList<PayedCardBasic> listAdapater;
        private final Context mContext;
        private final int selected;

        public LoadPayedCardsWorker(Context context, FilterCardBasic filterCardBasic) {
            this(context, filterCardBasic, -1);
        }

        public LoadPayedCardsWorker(Context context, FilterCardBasic filterCardBasic, int selected) {
            mContext = context;
            filterGift = filterCardBasic;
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
        protected Boolean doInBackground(Void... params) {
            listAdapater = dbHandler.getAllPayedCard(filterGift, false, true, null);
            // Only a null list from the database counts as failure. An empty list is a success and
            // produces an empty adapter.
            return listAdapater != null;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                // The progress dialog opened in onPreExecute is closed before the result is
                // handled, whether the load succeeded or failed.
                if (pd.isShowing())
                    pd.cancel();

                // The row menu is rebuilt on each load with ids 1 edit, 2 delete, 3 movements and
                // 4 PDF, each added only when its cashier flag is set. These ids must match the
                // switch in quickClickFideliy.
                if (success) {

                    ActionItem edit = new ActionItem(1, getResources().getString(R.string.edit), getResources().getDrawable(R.drawable.ic_edit_w, null));
                    ActionItem delete = new ActionItem(2, getResources().getString(R.string.delete), getResources().getDrawable(R.drawable.ic_delete, null));
                    QuickAction quickAction = new QuickAction(mContext, QuickAction.VERTICAL);

                    ActionItem genera = new ActionItem(4, "Genera gift card in PDF", getResources().getDrawable(R.drawable.ic_pdf, null));
                    ActionItem lastMovimenti = new ActionItem(3, "Movimenti per scontrino", getResources().getDrawable(R.drawable.ic_menu_mov, null));

                    if (cassiere.getFlagModificaGiftCard())
                        quickAction.addActionItem(edit);
                    if (cassiere.getFlagEliminaGiftCard())
                        quickAction.addActionItem(delete);
                    if (cassiere.getFlagConsultaMovimentiGift())
                        quickAction.addActionItem(lastMovimenti);
                    if (cassiere.getFlagGeneraPdfGiftCard())
                        quickAction.addActionItem(genera);

                    quickAction.setOnActionItemClickListener(quickClickFideliy);

                    // A row tap opens the menu only when the cashier may use at least one of its actions.
                    View.OnClickListener view = v -> {
                        if (cassiere.getFlagModificaGiftCard() || cassiere.getFlagEliminaGiftCard()
                                || cassiere.getFlagConsultaMovimentiGift() || cassiere.getFlagGeneraPdfGiftCard()) {
                            quickAction.show(v);
                            quickAction.setAnimStyle(QuickAction.ANIM_GROW_FROM_RIGHT);
                        }
                    };
                    myCustomAdapter = new PayedCardAdapter(mContext, listAdapater, view);
                    listView.setAdapter(myCustomAdapter);

                    listView.setAdapter(myCustomAdapter);
                    // Passes on the position given to the worker, which is -1 unless the reload
                    // came from an edit.
                    myCustomAdapter.setSelected(selected);
                    listView.scrollToPosition(selected);
                    listView.setSelected(true);
                } else {
                    MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Si è verificato un errore. Riprovare.", null);
                }
            } catch (Exception e) {
                // Any exception while building the list is logged and shown as an error message
                // instead of propagating.
                DebugLogger.getInstance().writeException(e);
                MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
            }
        }
    }

    /**
     * Handles clicks in the row menu. It reads the adapter's selected item at click time, so it
     * depends on the adapter built by the latest load.
     */
    private final QuickAction.OnActionItemClickListener quickClickFideliy = (quickAction, pos, actionId) -> {
        final PayedCardBasic itemSelected = myCustomAdapter.getItemSelected();

        switch (actionId) {
            case 1:
                if (itemSelected != null) {
                    NewOrEditPayedDialog dialog = new NewOrEditPayedDialog(this, cassiere, itemSelected, FidelityProfilo.FidelityType.GIFT_CARD);
                    dialog.setOnDismissListener(dialogInterface -> {
                        // Reloads after every dismissal, whether or not anything was saved. It
                        // reuses the current filter and the previously selected position so the
                        // edited row stays selected.
                        LoadPayedCardsWorker worker = new LoadPayedCardsWorker(this, filterGiftCard, myCustomAdapter.getSelected());
                        worker.execute();
                    });
                    dialog.show();
                }
                break;
            case 2:
                ConfirmDialog confirmDialog = new ConfirmDialog(this, "Attenzione", "Sei sicuro di voler eliminare la gift card selezionata ?", R.drawable.ic_dialog_error);
                confirmDialog.setPositiveButton("Si", v -> {
                    // Result codes from deletePayedCard: 0 removes the row from the adapter
                    // without a reload, -2 shows a generic error, and -9 means the card has
                    // movements. Any other code shows no message.
                    int removed = dbHandler.deletePayedCard(itemSelected);
                    switch (removed) {
                        case 0:
                            MessageController.generateMessage(GiftCardActivity.this, cassiere, DialogType.SUCCESS, "Gift card eliminata correttamente", null);
                            myCustomAdapter.removeItemSelected();
                            break;
                        case -2:
                            MessageController.generateMessage(GiftCardActivity.this, cassiere, DialogType.ERROR, getResources().getString(R.string.generic_error), null);
                            break;
                        case -9:
                            MessageController.generateMessage(GiftCardActivity.this, cassiere, DialogType.ERROR, "La gift card risulta movimentata.\nNon è possibile eliminarla", null);
                            break;
                    }
                });
                confirmDialog.setNegativeButton("No", null);
                confirmDialog.show();
                break;
            case 3:
                MovimentiPayedCardDialog movimentiGiftDialog = new MovimentiPayedCardDialog(this, ao, cassiere, itemSelected);
                movimentiGiftDialog.show();
                break;
            case 4:
                GenerateFormatCardDialog generateFormatCard = new GenerateFormatCardDialog(this, ao, itemSelected);
                generateFormatCard.show();
                break;
            default:
                break;
        }

    };
}
