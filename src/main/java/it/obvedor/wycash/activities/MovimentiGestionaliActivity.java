/*
 * Shows the management cash movements read through dbHandler, and lets the user reprint one, view
 * its details or delete it. A background worker loads the list using the shared criteria in
 * itemSearchMovimentiCassa. The filter dialog replaces those criteria, and the reload after
 * clearing reuses them. Tapping a row shows the action bar and decides whether deleting is
 * allowed. Every reload or deletion hides the action bar again, so the user must pick a row before
 * acting on it. The options menu adds Excel export and clearing of all movements, depending on the
 * cashier's permissions.
 */
package it.obvedor.wycash.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.library.printerlibrary.olivetti.models.OlivettiWSResponse;
import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.MovimentiVenbanAdapter;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.dialogs.EsportaMovimentiCassaDialog;
import it.obvedor.wycash.dialogs.MovimentoDettagliDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.dialogs.custom.DialogFragmentCustom;
import it.obvedor.wycash.dialogs.filter.MovimentiCassaFilterDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.RicercaMovimentoType;
import it.obvedor.wycash.interfaces.stampe.IStampaMovimentoGestionale;
import it.obvedor.wycash.message.TraduceMessageBase;
import it.obvedor.wycash.models.ItemSearchMovimentiCassa;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.stampa.ItemStampaPreconto;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.models.vendita.VenbanRow;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.utils.TreeNode;
import it.obvedor.wycash.workers.printer.StampaMovimentoGestionaleWorker;
import it.obvedor.wycash.workers.printer.olivetti.OlivettiWSPaperEndWorker;

import java.util.ArrayList;

public class MovimentiGestionaliActivity extends GenericActivity {
    private AppCompatTextView stampaLabel, fatturaLabel, tNum, tTavolo, tSala;
    private RecyclerView listView;
    private FlexboxLayout actionContainer;
    private AppCompatButton ristampaMovimento, dettagliMovimento, eliminaMovimento;
    private FloatingActionButton fabSearch;
    private MovimentiVenbanAdapter myCustomAdapter;
    private ItemSearchMovimentiCassa itemSearchMovimentiCassa;

    @Override
    protected void bindView() {
        listView = findViewById(R.id.listview);
        actionContainer = findViewById(R.id.ll);
        eliminaMovimento = findViewById(R.id.eliminaMovimento);
        dettagliMovimento = findViewById(R.id.dettagliMovimento);
        ristampaMovimento = findViewById(R.id.ristampaScontrino);
        stampaLabel = findViewById(R.id.t10);
        fatturaLabel = findViewById(R.id.tfat);
        tNum = findViewById(R.id.t2);
        tTavolo = findViewById(R.id.tTavolo);
        tSala = findViewById(R.id.tSala);
        fabSearch = findViewById(R.id.fab_search);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,R.layout.app_bar_movimenti);
        setToolBar(R.string.d_30);

        actionContainer.setVisibility(View.GONE);
        // Stores the boolean intent extra, which is false when the intent does not carry it.
        cassaSpenta = getIntent().getBooleanExtra("CASH_REGISTER_IS_ACTIVE", false);

        stampaLabel.setVisibility(View.GONE);
        fatturaLabel.setVisibility(View.GONE);
        tNum.setVisibility(View.GONE);
        // Table and room columns only make sense outside retail, so they are hidden there.
        if (ao.isRetail()) {
            tTavolo.setVisibility(View.GONE);
            tSala.setVisibility(View.GONE);
        }
        // The sync column appears only when syncing of management movements is enabled in the
        // configuration.
        if (!configuration.getSyncMovGest())
            findViewById(R.id.tsy).setVisibility(View.GONE);

        ristampaMovimento.setText("Ristampa");
        // Reprinting needs a configured preconto printer model, so the button is made visible only
        // for pro licences that have one. Otherwise it keeps the visibility it has in the layout.
        if(ao.isPro() && this.configuration.getModelloPreconto().isConfigured())
            ristampaMovimento.setVisibility(View.VISIBLE);

        // Delete starts hidden; the row listener below shows it again for each selection that
        // qualifies.
        eliminaMovimento.setVisibility(View.GONE);
        dettagliMovimento.setVisibility(View.VISIBLE);

        //set click listener
        View.OnClickListener clickListener = v -> {
            // One listener serves all three buttons and dispatches on the view id. It reads the
            // selected movement at click time, and null (no row selected) produces the same info
            // message for every button.
            Venban venban = myCustomAdapter.getItemSelected();
            int id = v.getId();
            if (id == R.id.ristampaScontrino) {
                if (venban != null)
                    ristampaMovimentoGest(venban);
                else
                    MessageController.generateMessage(this, cassiere, DialogType.INFO, getResources().getString(R.string.ftr1), null);
            } else if (id == R.id.eliminaMovimento) {
                if (venban != null) {
                    ConfirmDialog cd = new ConfirmDialog(this);
                    cd.setTitle(getResources().getString(R.string.mcl25));
                    cd.setSubtitle(getResources().getString(R.string.ftr26) + " " + DateController.getInstance(this).toCurrentPatternData(venban.getData()) + " num " + venban.getNumero() + " verrà eliminato");
                    cd.setIcon(R.drawable.ic_dialog_info);
                    cd.setPositiveButton(getResources().getString(R.string.delete), (v1) -> {
                        try {
                            // Only movements of type TIPO_MOVIMENTO_GESTIONALE are cancelled here.
                            // For any other type, confirming does nothing and shows no message.
                            if (venban.getTipoMovimento().equalsIgnoreCase(Venban.TIPO_MOVIMENTO_GESTIONALE)) {
                                // The record is marked cancelled first. The stock reversal, the
                                // cancelled-record update and the list removal run only when this
                                // returns true.
                                boolean success = dbHandler.setAnnullatoVenban(venban);
                                if (success) {
                                    TreeNode<VenbanRow> vrb = dbHandler.getVenbanRowsByVenbanId(venban.getId(), false);
                                    // The movement's rows are read again from the database and
                                    // their quantities are put back into stock before the
                                    // cancellation is recorded.
                                    AggiornaScorteReso(vrb);
                                    //aggiorna venban annullati
                                    dbHandler.aggiornaVenbanAnnullati(venban,
                                            cassiere, !configuration.getSyncMovGest(), Venban.TIPO_MOVIMENTO_GESTIONALE);
                                    // The selected item is removed from the list, so the action
                                    // bar is hidden until another row is tapped.
                                    myCustomAdapter.removeItemSelected();
                                    actionContainer.setVisibility(View.GONE);
                                    MessageController.generateMessage(this, cassiere, DialogType.SUCCESS, "Movimento eliminato correttamente", null);
                                } else
                                    MessageController.generateMessage(this, cassiere, DialogType.ERROR,
                                            "Errore durante la fase dell'eliminazione del movimento", null);
                            }
                        } catch (Exception e) {
                            // Any exception is logged and reported with the generic message for
                            // code -2, and the list is left unchanged.
                            DebugLogger.getInstance().writeException(e);
                            MessageController.generateMessage(this, cassiere, DialogType.ERROR,
                                    new TraduceMessageBase().traduceMessage(-2), null);
                        }
                    });
                    cd.setNegativeButton(getResources().getString(R.string.cancel), null);
                    cd.show();
                } else
                    MessageController.generateMessage(this, cassiere, DialogType.INFO, getResources().getString(R.string.ftr1), null);
            } else if (id == R.id.dettagliMovimento) {
                if (venban != null)
                    new MovimentoDettagliDialog(this, venban, false).show();
                else
                    MessageController.generateMessage(this, cassiere, DialogType.INFO, getResources().getString(R.string.ftr1), null);
            }

        };
        ristampaMovimento.setOnClickListener(clickListener);
        eliminaMovimento.setOnClickListener(clickListener);
        dettagliMovimento.setOnClickListener(clickListener);
        //setup adapter
        ArrayList<Venban> venbans = new ArrayList<>();
        // Called when a row is tapped; only one movement is selected at a time. Delete is shown
        // only when the cashier may delete management movements and the type is neither "RC" nor a
        // transfer. It is also hidden when the movement is already synced and sync is enabled. For
        // example, a synced movement stays deletable while getSyncMovGest is false.
        myCustomAdapter = new MovimentiVenbanAdapter(this, venbans, v -> {
            //seleziono un solo movimento alla volta
            Venban vb = myCustomAdapter.getItemSelected();
            eliminaMovimento.setVisibility(View.GONE);
            if (cassiere.getFlagEliminaMovimentiGestionali() &&
                    !vb.getTipoMovimento().equalsIgnoreCase("RC") &&
                    !vb.getTipoMovimento().equalsIgnoreCase(Venban.TIPO_MOVIMENTO_TRASFERIMENTO) &&
                    !(vb.getSync() && configuration.getSyncMovGest())) {
                eliminaMovimento.setVisibility(View.VISIBLE);
            }
            actionContainer.setVisibility(View.VISIBLE);
        }, true, ao, configuration);
        listView.setAdapter(myCustomAdapter);
        listView.addItemDecoration(
                new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // The filter dialog starts from the current criteria. When it is dismissed for any reason,
        // its criteria become the shared ones, the type is forced back to MOVIMENTOGESTIONALE and
        // the list reloads.
        fabSearch.setOnClickListener(v -> {
            MovimentiCassaFilterDialog txd = new MovimentiCassaFilterDialog(this, cassiere, itemSearchMovimentiCassa, true, ao.isRistorazione());
            txd.setOnDismissListener(dialog -> {
                itemSearchMovimentiCassa = txd.getItemSearchMovimentiCassa();
                itemSearchMovimentiCassa.setTipoScontrino(RicercaMovimentoType.MOVIMENTOGESTIONALE);
                new LoadMovimentiWorker(this, itemSearchMovimentiCassa).execute();
            });
            txd.show();
        });
        //first load
        itemSearchMovimentiCassa = new ItemSearchMovimentiCassa("", 0, "", 0, 0L, RicercaMovimentoType.MOVIMENTOGESTIONALE, -1);
        new LoadMovimentiWorker(this, itemSearchMovimentiCassa).execute();
    }

    /**
     * Reverses the stock effect of a cancelled movement. Each row is retagged "RE" and its
     * quantity sign is flipped in place before it is passed to decrementaScorta, so a row of 3 is
     * sent as -3.
     */
    private void AggiornaScorteReso(TreeNode<VenbanRow> vrb) {
        for (VenbanRow vr : vrb.toValueList()) {
            vr.setTipo("RE");
            vr.setQty(-vr.getQty());
            dbHandler.decrementaScorta(vr);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.anagrafica, menu);

        // With neither export nor clearing permission the functions entry would have no actions,
        // so it is hidden.
        if (!cassiere.getFlagEsportaExcel() && !cassiere.getFlagSvuotaTabelle())
            menu.findItem(R.id.action_funzioni).setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_funzioni) {
            // The popup is rebuilt on every tap and holds only the actions the cashier is allowed.
            // Ids 1 and 2 are what the switch below dispatches on.
            QuickAction quickAction = new QuickAction(this, QuickAction.VERTICAL);
            if (cassiere.getFlagEsportaExcel())
                quickAction.addActionItem(new ActionItem(1, "Esportazione movimenti cassa", getResources().getDrawable(R.drawable.ic_xls, null)));
            if (cassiere.getFlagSvuotaTabelle())
                quickAction.addActionItem(new ActionItem(2, "Svuota movimenti", getResources().getDrawable(R.drawable.ic_erease, null)));
            quickAction.setOnActionItemClickListener((source, pos, actionId) -> {
                //here we can filter which action item was clicked with pos or actionId parameter
                switch (actionId) {
                    case 1:
                        new EsportaMovimentiCassaDialog(this, ao, true).show();
                        break;
                    case 2:
                        ConfirmDialog cd = new ConfirmDialog(this,
                                getResources().getString(R.string.warning),
                                "Sei sicuro di volere azzerare i movimenti gestionali?");
                        // Clearing cannot be undone in this screen, so the worker runs only after
                        // the user confirms.
                        cd.setPositiveButton("Azzera", (v) -> {
                            new AzzeraMovimentiWorker(this).execute();
                        });
                        cd.setNegativeButton("Annulla", null);
                        cd.show();
                        break;
                }

            });
            quickAction.show(findViewById(R.id.action_funzioni));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a progress dialog on the UI thread, queries movements for the given criteria on a
     * background thread, then hands the result to the adapter back on the UI thread. The criteria
     * are captured when the worker is built.
     */
    private class LoadMovimentiWorker extends AsyncTask<Void, Boolean, Boolean> {
        private CustomProgressDialog pd;
        private final Context mContext;
        private ArrayList<Venban> venbans;
        private final ItemSearchMovimentiCassa itemSearchMovimentiCassa;

        public LoadMovimentiWorker(Context context, ItemSearchMovimentiCassa itemSearchMovimentiCassa) {
            this.mContext = context;
            this.itemSearchMovimentiCassa = itemSearchMovimentiCassa;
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
            venbans = dbHandler.getAllVenbans(itemSearchMovimentiCassa, ao.isRistorazione(), true);
            // A null or empty result counts as no data.
            return venbans != null && !venbans.isEmpty();
        }

        @Override
        protected void onPostExecute(Boolean hasDati) {
            if (pd != null && pd.isShowing())
                pd.cancel();
            // With no data the adapter still receives an empty list, never null, which clears rows
            // left from the previous search.
            if (!hasDati) {
                venbans = new ArrayList<>();
                MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, getResources().getString(R.string.ma_str1), null);
            }
            myCustomAdapter.setVenbans(venbans);
            // Hidden after every reload, so a selection made before the reload cannot be acted on
            // without selecting again.
            actionContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Reprints a movement as a preconto, and only when a preconto printer model is configured. It
     * builds the print item from the movement's table, room, bill number and rows, then runs the
     * print worker. The listener reports either success or the printer error.
     */
    private void ristampaMovimentoGest(Venban venban) {
        ModelPrinter mp = this.configuration.getModelloPreconto();
        if (mp.isConfigured()) {
            Tavolo tavolo = dbHandler.getTavoloById(venban.getIdTavolo());
            // Movements without a table found in the database are printed as counter (banco)
            // sales. The missing room below is handled the same way.
            if (tavolo == null) tavolo = Tavolo.createBanco();
            Sala sala = dbHandler.getSalaById(venban.getIdSala());
            if (sala == null) sala = Sala.TypeSala.BANCO.getSala(1);

            ItemStampaPreconto spreconto = new ItemStampaPreconto(cassiere,
                    tavolo,
                    sala,
                    venban.getNConto(),
                    0,
                    1,
                    false,
                    dbHandler.getVenbanRowsByVenbanId(venban.getId(), false)
            );

            IStampaMovimentoGestionale listener = new IStampaMovimentoGestionale() {
                @Override
                public void completeOperation(double changed, long nPrinted, String errorMessage, boolean isPrinted, DialogFragmentCustom dialogResult) {
                    MessageController.generateMessage(MovimentiGestionaliActivity.this,
                            cassiere,
                            DialogType.SUCCESS,
                            "Movimento stampato!");
                }

                @Override
                public void ErrorOperation(ReplyPacketData errorMessage) {
                    // When an Olivetti web-service printer reports paper end, the paper-end worker
                    // is started. The response is then marked successful so the generic printer
                    // error below is not shown as well.
                    if (errorMessage instanceof OlivettiWSResponse) {
                        OlivettiWSResponse olivettiWSResponse
                                = (OlivettiWSResponse) errorMessage;
                        if (olivettiWSResponse.isPaperEnd()) {
                            OlivettiWSPaperEndWorker opew = new OlivettiWSPaperEndWorker(
                                    MovimentiGestionaliActivity.this, mp);
                            opew.execute();
                            olivettiWSResponse.setSuccess();
                        }
                    }
                    if (!errorMessage.isSuccess())
                        MessageController.showPrinterError(errorMessage, MovimentiGestionaliActivity.this, null);
                }
            };

            StampaMovimentoGestionaleWorker smgw =
                    new StampaMovimentoGestionaleWorker(this,
                            spreconto,
                            mp,
                            false,
                            venban.getIdCliente(),
                            "",
                            null,
                            listener);
            smgw.execute();
        }
    }

    /**
     * Deletes all management movements on a background thread, passing the sync setting to the
     * database call. When done it shows a success message, and closing that message reloads the
     * list.
     */
    private class AzzeraMovimentiWorker extends AsyncTask<Void, Void, Void> {

        private final Context mContext;
        private CustomProgressDialog pd;

        public AzzeraMovimentiWorker(Context context) {
            this.mContext = context;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(getResources().getString(R.string.waiting));
            pd.setMessage("Cancellazione in corso");
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            dbHandler.ereaseMovimentiGestionali(configuration.getSyncMovGest());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (pd != null && pd.isShowing())
                pd.cancel();
            MessageController.generateMessage(mContext,
                    cassiere,
                    DialogType.SUCCESS,
                    "Operazione completata",
                    (v) -> {
                        // Uses the activity's current criteria at this moment, so the reload keeps
                        // the user's latest filter.
                        new LoadMovimentiWorker(mContext, itemSearchMovimentiCassa).execute();
                    });
        }
    }

}
