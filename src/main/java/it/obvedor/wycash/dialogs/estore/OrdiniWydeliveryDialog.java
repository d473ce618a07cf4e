/*
 * Shows a full-screen, pageable list of delivery orders read from the local database and offers
 * actions on the tapped order through a quick-action grid. Printing and status changes run here in
 * background workers: printing uses a thermal printer and status changes go to a remote API.
 * Receipt, invoice, table creation and go-to-table only set one of four result flags and dismiss,
 * so the caller reads the is… getters and getSelectedOrdineEstore afterwards. Each path that sets
 * a flag clears the other three. The scroll listener, pull-to-refresh, the filter dialog and
 * LoadOrdiniWorker share moreCounter, maxSize and mFirstLoader to drive paging.
 */
package it.obvedor.wycash.dialogs.estore;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.adapters.delivery.OrderDeliveryAdapter;
import it.obvedor.wycash.controllers.ApiController;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.RaggruppamentoWyDeliveryDialog;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomOperationDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.Contatore;
import it.obvedor.wycash.models.ItemView;
import it.obvedor.wycash.models.StpComanda;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.filter.FilterItemOrdiniWydelivery;
import it.obvedor.wycash.models.modelli.TypePrinter;
import it.obvedor.wycash.models.order.OrdineWydelivery;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.printers.termic.TermicPrinterWorker;
import it.obvedor.wycash.utils.DebugLogger;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All four result flags start false, and closing with the close button clears them again, so a
 * caller that sees every flag false after dismissal should treat it as a plain close with no
 * follow-up work.
 */
public class OrdiniWydeliveryDialog extends BasicDialog {
    private final Cassiere cassiere;

    //View
    private RecyclerView listView;
    private ImageButton search, close, raggruppamentoPerArticolo;

    private final Tavolo currentTavolo;
    private OrderDeliveryAdapter myCustomAdapter;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * moreCounter is the row limit passed to the query. It starts at 20, grows by 20 each time the
     * list is scrolled to the bottom and goes back to 20 on pull-to-refresh. maxSize is the total
     * reported by the last load. For example, with 45 matching orders the limit goes 20, 40, 60;
     * at 60 the adapter holds 45 rows, which equals maxSize, so paging stops.
     */
    private int moreCounter = 20, maxSize = 0;
    /**
     * mFirstLoader stays true until the first successful load, so bottom-of-list scroll events
     * before any data arrives do not start extra loads.
     */
    private boolean mFirstLoader = true, emettiScontrinoFiscale, emettiFatturaDiretta, generaWydelivery, vaiContoWydelivery;

    /**
     * The filter starts null and is passed as is both to the query and to the filter dialog, which
     * hands back the updated value.
     */
    private FilterItemOrdiniWydelivery filterItemOrdiniWydelivery;

    //Instance
    private final DBHandler dbHandler;
    private final ActivationObject ao;
    private final Configuration configuration;

    /**
     * Only singletons and collaborators are captured here; the view fields stay null until
     * bindView runs during onCreate.
     */
    public OrdiniWydeliveryDialog(Context context, Cassiere cassiere, Tavolo currentTavolo) {
        super(context);
        this.cassiere = cassiere;
        this.currentTavolo = currentTavolo;
        this.dbHandler = DBHandler.getInstance(context);
        this.ao = WycashApplication.getAo(context);
        this.configuration = WycashApplication.getCf(context);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The code below uses listView, close, search and swipeRefreshLayout right away, so it
        // relies on bindView having filled them by the time this call returns.
        super.onCreate(bundle, R.layout.dialog_ordini_wydelivery);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The adapter starts empty. The LoadOrdiniWorker started at the end of onCreate fills it.
        myCustomAdapter = new OrderDeliveryAdapter(getMContext(), new ArrayList<>());
        listView.setAdapter(myCustomAdapter);
        listView.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));

        // A single listener serves the three header buttons and tells them apart by view id.
        View.OnClickListener clickListener = view -> {
            int i = view.getId();
            if (i == R.id.close) {
                // Clearing every flag before dismissing makes closing carry no result, even if a
                // flag had been left set earlier.
                emettiScontrinoFiscale = false;
                emettiFatturaDiretta = false;
                generaWydelivery = false;
                vaiContoWydelivery = false;
                dismiss();
            } else if (i == R.id.search) {
                final OrdiniWydeliveryFilterDialog dialog = new OrdiniWydeliveryFilterDialog(getMContext(), filterItemOrdiniWydelivery);
                // When the filter dialog closes, its filter replaces the current one and the list
                // reloads at the current limit, whether or not the user changed anything.
                dialog.setOnDismissListener(dialog12 -> {
                    filterItemOrdiniWydelivery = dialog.getFilterItemOrdiniEstore();
                    new LoadOrdiniWorker(getMContext(), moreCounter, filterItemOrdiniWydelivery).execute();
                });
                dialog.show();
            } else if (i == R.id.raggruppamentoPerArticolo) {
                new RaggruppamentoWyDeliveryDialog(getMContext(), cassiere).show();
            }
        };

        close.setOnClickListener(clickListener);
        search.setOnClickListener(clickListener);
        raggruppamentoPerArticolo.setOnClickListener(clickListener);

        // actionId is the id given to each ActionItem in the adapter listener below (1 to 8). The
        // order is read again from the adapter at click time, so a cleared selection is reported
        // instead of acted on.
        final QuickAction.OnActionItemClickListener act_click_lst = (quickAction, pos, actionId) -> {
            final OrdineWydelivery selected = myCustomAdapter.getItemSelected();

            if (selected == null) {
                MessageController.generateMessage(getMContext(), cassiere, DialogType.INFO, "Selezionare un ordine dalla lista!");
                return;
            }

            switch (actionId) {
                case 1:
                    new DettaglioOrdineWydeliveryDialog(getMContext(), selected).show();
                    break;
                case 2: //STAMPA
                    ConfirmDialog alertDialogBuilder = new ConfirmDialog(getMContext());
                    alertDialogBuilder.setTitle("Stampa Ordine");
                    // getPrinted() of 0 only changes the wording between print and reprint; both
                    // paths print the same way.
                    if (selected.getPrinted() == 0)
                        alertDialogBuilder.setSubtitle("Effettuare una stampa dell'ordine #" + selected.getId() + " ?");
                    else
                        alertDialogBuilder.setSubtitle("Effettuare una ristampa dell'ordine #" + selected.getId() + " ?");
                    alertDialogBuilder.setPositiveButton("Si, stampa", v -> {
                        // The menu adds item 2 only when the delivery model is configured. This
                        // second check makes a confirm with no configured model do nothing.
                        if (configuration.getModelloDelivery().isConfigured()) {
                            new PrintOrderWorker(getMContext(), selected, 1).execute();
                        }
                    });
                    alertDialogBuilder.setNegativeButton("Annulla", null);
                    alertDialogBuilder.show();
                    break;
                case 3: //ANNULLA ORDINE
                    // A delivered order cannot be cancelled. The same state rule also hides the
                    // cancel entry in the menu for several other states.
                    if (selected.getStato() != OrdineWydelivery.CONSEGNATO) {
                        alertDialogBuilder = new ConfirmDialog(getMContext());
                        alertDialogBuilder.setTitle("Annulla Ordine");
                        alertDialogBuilder.setSubtitle("Attenzione. Proseguendo l'ordine numero #" + selected.getId() + " verrà annullato e contrassegnato come Annullato dal Punto Vendita.\n Proseguire ?");
                        alertDialogBuilder.setPositiveButton("Si, annulla", v -> {
                            new ChangeStatusWorker(getMContext(), selected, OrdineWydelivery.ANNULLATO_PUNTO_VENDITA).execute();
                        });
                        alertDialogBuilder.setNegativeButton("Annulla", null);
                        alertDialogBuilder.show();
                    } else
                        MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "Impossibile eliminare l'ordine poichè risulta già consegnato", null);
                    break;
                case 4: //EMETTI SCONTRINO FISCALE
                    // An existing Venban for the order only changes the warning text. Confirming
                    // goes ahead in both cases, so a second receipt can be issued for the same
                    // order.
                    Venban v = dbHandler.orderHasVenban(selected.getId());
                    alertDialogBuilder = new ConfirmDialog(getMContext());
                    alertDialogBuilder.setTitle("Emissione scontrino fiscale");

                    if (v == null)
                        alertDialogBuilder.setSubtitle("Attenzione. Proseguendo verrà emesso lo scontrino fiscale relativo all'ordine #" + selected.getId() + ". Proseguire ?");
                    else
                        alertDialogBuilder.setSubtitle("Attenzione. E' stato già emesso lo scontrino fiscale numero " + v.getNumero() + " del " + v.getData() + " relativo all'ordine  #" + selected.getId() + ".\n Proseguendo, verrà emesso un nuovo scontrino fiscale relativo all'ordine selezionato, il contatore del numero scontrino verrà incrementato e l'importo verrà aggiunto nella chiusura fiscale.\n Proseguire  ?");

                    // The receipt is not issued here. This sets the flag and dismisses, and the
                    // caller issues the receipt using getSelectedOrdineEstore.
                    alertDialogBuilder.setPositiveButton("Si, prosegui", v1 -> {
                        MainLogger.getInstance(getMContext()).writeLog(cassiere, "INIZIATA PROCEDURA PER TRASFORMARE L' ORDINE DELIVERY num #" + selected.getId() + " del " + DateController.getInstance(getMContext()).toCurrentPatternData(selected.getDataOrdine()) + " IN SCONTRINO.");
                        emettiScontrinoFiscale = true;
                        emettiFatturaDiretta = false;
                        generaWydelivery = false;
                        vaiContoWydelivery = false;
                        dismiss();
                    });

                    alertDialogBuilder.setNegativeButton("Annulla", null);
                    alertDialogBuilder.show();

                    break;
                case 5:
                    if (selected.getStato() != OrdineWydelivery.CONSEGNATO) {
                        // The two arrays are matched index by index, so the spinner position picks
                        // the status code: position 2, "Consegnato", sends CONSEGNATO. Any change
                        // to one array must be made to the other in the same position.
                        String[] mArrayString = new String[]{"In Lavorazione", "In Consegna", "Consegnato", "Annullato dal punto vendita"};
                        int[] mArrayInt = new int[]{OrdineWydelivery.LAVORAZIONE, OrdineWydelivery.CONSEGNA, OrdineWydelivery.CONSEGNATO, OrdineWydelivery.ANNULLATO_PUNTO_VENDITA};
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(getMContext(), R.layout.item_spinner, mArrayString);

                        LinearLayout myLayout = new LinearLayout(getMContext());
                        myLayout.setOrientation(LinearLayout.VERTICAL);
                        // The layout is built in code so the status picker can sit inside a
                        // CustomOperationDialog as a single ItemView.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

                        AppCompatSpinner mSpinner = new AppCompatSpinner(getMContext());
                        mSpinner.setLayoutParams(params);
                        mSpinner.setAdapter(adapter);

                        AppCompatTextView textView = new AppCompatTextView(getMContext());
                        textView.setText("Seleziona lo stato per l'ordine #" + selected.getId());
                        textView.setTextColor(Color.BLACK);
                        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
                        params.setMargins(5, 5, 5, 5);
                        textView.setTextSize(14);
                        textView.setLayoutParams(params);

                        myLayout.addView(textView);
                        myLayout.addView(mSpinner);

                        final CustomOperationDialog dialog = new CustomOperationDialog(getMContext());
                        dialog.addView(new ItemView(myLayout));
                        dialog.setPositiveButton("Cambia stato", view -> {
                            // The status is read from the spinner when the button is pressed, not
                            // when the dialog opens.
                            new ChangeStatusWorker(getMContext(), selected, mArrayInt[mSpinner.getSelectedItemPosition()]).execute();
                        });
                        dialog.show();
                    } else
                        MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "Impossibile eliminare l'ordine poichè risulta già consegnato", null);
                    break;
                case 6:
                    // An invoice needs the order's local customer to exist in the database.
                    // Without it the user gets an error and no flag is set.
                    if (dbHandler.getClienteById(selected.getIdClienteLocale()) != null) {
                        Contatore p = dbHandler.getContatoreFattura(configuration.getSerieFatturaDiretta());
                        if (p != null) {

                            // The counter's stored year is compared as text with the current year.
                            // A counter stamped with an earlier year means the fiscal year has
                            // changed, so the user is asked whether to reset it before invoicing.
                            final String d = p.getDataContatore();
                            final String f = String.valueOf(DateController.currentYear());

                            if (!d.equalsIgnoreCase(f)) { //ANNO FISCALE TERMINATO
                                alertDialogBuilder = new ConfirmDialog(getMContext());
                                alertDialogBuilder.setTitle("Attenzione");
                                alertDialogBuilder.setSubtitle(getString(R.string.fiscalyearChange));
                                // Either answer ends in PrintInvoice. "Yes" goes through
                                // resetContantoreFattura first, and that reaches PrintInvoice only
                                // if the reset succeeds.
                                alertDialogBuilder.setPositiveButton("Si, azzera", v1 -> {
                                    resetContantoreFattura();
                                });
                                alertDialogBuilder.setNegativeButton("Non azzerare", v1 -> {
                                    PrintInvoice();
                                });
                                alertDialogBuilder.show();
                            } else
                                PrintInvoice();
                        } else
                            PrintInvoice();
                    } else
                        MessageController.generateMessage(getMContext(), cassiere, DialogType.ERROR, "Si è verificato un errore. Cliente non trovato in archivio!", null);
                    break;
                case 7: //CREA CONTO WYDELIVERY
                    alertDialogBuilder = new ConfirmDialog(getMContext());
                    alertDialogBuilder.setTitle("Crea Conto Wydelivery");
                    alertDialogBuilder.setSubtitle("Generare il conto Wydelivery relativo all'ordine #" + selected.getId() + " ?");
                    // The table account is not created here. The flag tells the caller to create
                    // it for the selected order.
                    alertDialogBuilder.setPositiveButton("Si, genera", v1 -> {
                        generaWydelivery = true;
                        emettiFatturaDiretta = false;
                        emettiScontrinoFiscale = false;
                        vaiContoWydelivery = false;
                        dismiss();
                    });
                    alertDialogBuilder.setNegativeButton("Annulla", null);
                    alertDialogBuilder.show();
                    break;
                case 8: //VAI AL CONTO DEL TAVOLO WYDELIVERY
                    // Going to the existing table account needs no confirmation. It only sets the
                    // flag and dismisses.
                    vaiContoWydelivery = true;
                    emettiFatturaDiretta = false;
                    emettiScontrinoFiscale = false;
                    generaWydelivery = false;
                    dismiss();
                    break;
            }
        };

        // The menu is rebuilt on every tap from the current order state, the cassiere flag, the
        // delivery printer configuration and whether a table is already linked to the order, so
        // the entries shown always match the checks in act_click_lst.
        myCustomAdapter.setListener(view -> {
            // createTavolo turns false when the order already has a table, which keeps "Crea conto
            // Wydelivery" (id 7) out of the menu.
            boolean createTavolo = true;
            final OrdineWydelivery selected = myCustomAdapter.getItemSelected();
            if (selected != null) {
                QuickAction mQuickAction = new QuickAction(getMContext(), QuickAction.GRID);
                mQuickAction.addActionItem(new ActionItem(1, "Dettaglio", getResources().getDrawable(R.drawable.ic_search)));

                if (cassiere.getFlagStampaOrdiniWydelivery() && configuration.getModelloDelivery().isConfigured()) {
                    if (selected.getPrinted() == 0)
                        mQuickAction.addActionItem(new ActionItem(2, "Stampa", getResources().getDrawable(R.drawable.ic_stampante_w)));
                    else
                        mQuickAction.addActionItem(new ActionItem(2, "Ristampa", getResources().getDrawable(R.drawable.ic_stampante_w)));
                }

                if (cassiere.getFlagStampaOrdiniWydelivery())
                    mQuickAction.addActionItem(new ActionItem(5, "Cambia stato", getResources().getDrawable(R.drawable.ic_notify)));

                // Cancel is offered only for states outside the five listed here, so orders that
                // are out for delivery, delivered or already cancelled in any way cannot be
                // cancelled from this menu.
                if (cassiere.getFlagStampaOrdiniWydelivery() && selected.getStato() != OrdineWydelivery.ANNULLATO_PAGAMENTO && selected.getStato() != OrdineWydelivery.ANNULLATO_PUNTO_VENDITA && selected.getStato() != OrdineWydelivery.CONSEGNA && selected.getStato() != OrdineWydelivery.ANNULLATO_UTENTE && selected.getStato() != OrdineWydelivery.CONSEGNATO)
                    mQuickAction.addActionItem(new ActionItem(3, "Annulla", getResources().getDrawable(R.drawable.ic_per)));

                // If a table is linked to the order, the only table-related entry is "Vai al
                // Conto" (id 8), and only in ristorazione mode.
                if (dbHandler.getTavoloByIdOrdineWydelivery(selected.getId()) != null) { //VI è L' ORDINE CON UN TAVOLO
                    if (ao.isRistorazione() && cassiere.getFlagStampaOrdiniWydelivery()) {
                        mQuickAction.addActionItem(new ActionItem(8, "Vai al Conto Wydelivery", getResources().getDrawable(R.drawable.ic_conti)));
                    }
                    createTavolo = false;
                } else {
                    // Receipt and invoice are offered only when there is a current table that is
                    // not itself tied to a delivery order, either by id or by object.
                    if (currentTavolo != null && currentTavolo.getIdOrdineWydelivery() == 0 && currentTavolo.getOrdineWydelivery() == null) {
                        if (selected.getStato() != OrdineWydelivery.CONSEGNATO && cassiere.getFlagStampaOrdiniWydelivery()) {
                            mQuickAction.addActionItem(new ActionItem(4, "Emetti scontrino fiscale", getResources().getDrawable(R.drawable.ic_receipt)));

                            // A local customer id of 0 means the order has no local customer, so
                            // the invoice entry is left out. Case 6 still checks that the customer
                            // exists in the database.
                            if (selected.getIdClienteLocale() != 0)
                                mQuickAction.addActionItem(new ActionItem(6, "Emetti fattura", getResources().getDrawable(R.drawable.ic_invoice)));
                        }
                    }
                }
                // Case 7 is reached only in ristorazione mode, for orders with no linked table
                // that are neither delivered nor out for delivery.
                if (ao.isRistorazione() && createTavolo && selected.getStato() != OrdineWydelivery.CONSEGNATO && selected.getStato() != OrdineWydelivery.CONSEGNA) {
                    mQuickAction.addActionItem(new ActionItem(7, "Crea conto Wydelivery", getResources().getDrawable(R.drawable.ic_wy_delivery)));
                }
                mQuickAction.setAnimStyle(QuickAction.ANIM_AUTO);
                mQuickAction.setOnActionItemClickListener(act_click_lst);
                mQuickAction.show(view);
            }
        });

        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false once the list can scroll no further down.
                // Loading more also requires that the adapter does not yet hold maxSize rows and
                // that a first load has finished.
                if (!recyclerView.canScrollVertically(1) && myCustomAdapter != null && maxSize != myCustomAdapter.getItemCount() && !mFirstLoader) {
                    moreCounter += 20;
                    new LoadOrdiniWorker(getMContext(), moreCounter, filterItemOrdiniWydelivery).execute();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(() -> {
            // A refresh shrinks the list back to the first 20 rows, and scrolling to the bottom
            // grows it again.
            moreCounter = 20;
            new LoadOrdiniWorker(getMContext(), moreCounter, filterItemOrdiniWydelivery).execute();
        });

        // The first load uses the default limit of 20 and a null filter.
        new LoadOrdiniWorker(getMContext(), moreCounter, filterItemOrdiniWydelivery).execute();
    }

    @Override
    protected void bindView() {
        // Fills the view fields that onCreate uses; the ids come from dialog_ordini_wydelivery.
        close = findViewById(R.id.close);
        search = findViewById(R.id.search);
        listView = findViewById(R.id.listView);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        raggruppamentoPerArticolo = findViewById(R.id.raggruppamentoPerArticolo);
    }

    /**
     * Resets the direct-invoice counter of the configured series to 0, stamped with the current
     * year. The invoice flag is set only if the database reports success; otherwise an error is
     * shown and the dialog stays open.
     */
    private void resetContantoreFattura() {
        final String serie = configuration.getSerieFatturaDiretta();
        MainLogger.getInstance(getMContext()).writeLog(cassiere, "REIMPOSTATO CONTATORE FATTURA 0 serie " + serie);
        if (dbHandler.resetContatoreFattura(0, String.valueOf(DateController.currentYear()), serie))
            PrintInvoice();
        else
            MessageController.generateMessage(getMContext(), cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
    }

    private void PrintInvoice() {
        // The order is read from the adapter selection again, so the selection must still be set
        // when this runs from a confirm button.
        MainLogger.getInstance(getMContext()).writeLog(cassiere, "INIZIATA PROCEDURA PER TRASFORMARE L' ORDINE DELIVERY num #" + myCustomAdapter.getItemSelected().getId() + " del " + DateController.getInstance(getMContext()).toCurrentPatternData(myCustomAdapter.getItemSelected().getDataOrdine()) + " IN FATTURA DIRETTA.");
        emettiScontrinoFiscale = false;
        emettiFatturaDiretta = true;
        generaWydelivery = false;
        vaiContoWydelivery = false;
        dismiss();
    }

    /**
     * Meant to be read after the dialog has dismissed with a result flag. It returns whatever the
     * adapter still holds as selected.
     */
    public OrdineWydelivery getSelectedOrdineEstore() {
        return myCustomAdapter.getItemSelected();
    }

    public boolean isEmettiScontrinoFiscale() {
        return emettiScontrinoFiscale;
    }

    public boolean isEmettiFatturaDiretta() {
        return emettiFatturaDiretta;
    }

    public boolean isGeneraWydelivery() {
        return generaWydelivery;
    }

    public boolean isVaiContoWydelivery() {
        return vaiContoWydelivery;
    }

    /**
     * Runs the order query off the main thread with a cumulative row limit and the current filter.
     * The result is a SparseArray whose first key is the total number of matching orders and whose
     * first value is the list of rows up to the limit. A null result is reported as an empty
     * archive.
     */
    private class LoadOrdiniWorker extends AsyncTask<Void, Boolean, Boolean> {
        private CustomProgressDialog pd;
        private final Context mContext;

        private final FilterItemOrdiniWydelivery filterItemOrdiniWydelivery;
        private SparseArray<ArrayList<OrdineWydelivery>> data;
        private final int limit;

        public LoadOrdiniWorker(Context context, int limit, FilterItemOrdiniWydelivery filterItemOrdiniWydelivery) {
            this.mContext = context;
            this.limit = limit;
            this.filterItemOrdiniWydelivery = filterItemOrdiniWydelivery;
        }

        @Override
        protected void onPreExecute() {
            // The refresh spinner is set here too, so manual refreshes and programmatic loads show
            // the same indicator.
            swipeRefreshLayout.setRefreshing(true);
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(mContext.getResources().getString(R.string.waiting));
            pd.setMessage("Caricamento in corso...");
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            data = dbHandler.getOrdiniEstore(limit, filterItemOrdiniWydelivery);
            if (data != null) {
                // The first key is the total used by the paging check in the scroll listener. For
                // example, key 45 with 20 rows means more pages remain.
                maxSize = data.keyAt(0);
            }
            return data != null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Hiding the progress UI is wrapped so that a failure there is only logged and the
            // adapter update below still runs.
            try {
                if (pd.isShowing())
                    pd.cancel();
                swipeRefreshLayout.setRefreshing(false);
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
            if (result) {
                // Each load asks for up to limit rows from the start, so setItems replaces the
                // whole list instead of appending a page.
                myCustomAdapter.setItems(data.valueAt(0));
                mFirstLoader = false;
            } else
                MessageController.generateMessage(mContext, cassiere, DialogType.INFO, "Nessun ordine presente in archivio!", null);
        }
    }

    /**
     * Prints the selected order on the WYDELIVERY printer. The background step returns 0 on
     * success or when the printer prints on the main thread, -3 without connectivity, -2 on any
     * exception, and otherwise the printer's reply status. Only 0 counts as success in
     * onPostExecute.
     */
    private class PrintOrderWorker extends AsyncTask<Void, Integer, Integer> {
        private final Context mContext;
        private CustomProgressDialog pd;
        private final int copie;
        private final OrdineWydelivery selected;
        private StpComanda stpComanda;

        public PrintOrderWorker(Context context, OrdineWydelivery selected, int copie) {
            this.mContext = context;
            this.selected = selected;
            this.copie = copie;
        }

        @Override
        public void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle("Attendere");
            pd.setMessage("Stampa ordine in corso ...");
            pd.show();
        }

        @Override
        public Integer doInBackground(Void... params) {
            try {
                stpComanda = dbHandler.getStpComandaByType(TypePrinter.WYDELIVERY, null);
                // For printers marked isStampaOnBackGround, nothing is printed here. Returning 0
                // moves the actual print to onPostExecute on the main thread, and in that path the
                // printed flag and status are not updated.
                if (stpComanda.getTypeStampante().isStampaOnBackGround())
                    return 0;

                if (Utils.checkConnectivity(mContext)) {
                    TermicPrinterWorker termicPrinterWorker = new TermicPrinterWorker(mContext, stpComanda);
                    TermicReplyPacketData termicReplyPacketData = termicPrinterWorker.stampaOrdineWyDelivery(selected.getId(), copie);
                    termicPrinterWorker.close();
                    // After a successful print the order is marked printed. Only on its first
                    // print is its status also set to code 20 through the same call that
                    // ChangeStatusWorker uses.
                    if (termicReplyPacketData.isSuccess()) {
                        dbHandler.updatePrintedOrdineEstore(selected.getId(), 1);
                        if (selected.getPrinted() == 0) {
                            JSONArray j = new JSONArray();
                            j.put(selected.getId());
                            dbHandler.updateStatusOrdersEstore(j, 20);
                        }
                        return 0;
                    } else
                        return termicReplyPacketData.getStatus();
                } else
                    return -3;
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
            return -2;
        }

        @Override
        public void onPostExecute(Integer sell) {
            // On success the list reloads at the current limit and filter, so the new printed
            // state shows up.
            if (sell == 0) {
                if (stpComanda.getTypeStampante().isStampaOnBackGround()) {
                    TermicPrinterWorker termicPrinterWorker = new TermicPrinterWorker(mContext, stpComanda);
                    termicPrinterWorker.stampaOrdineWyDelivery(selected.getId(), copie);
                    termicPrinterWorker.close();
                }
                if (pd.isShowing())
                    pd.dismiss();
                MainLogger.getInstance(mContext).writeLog(cassiere, "STAMPATO ORDINE DELIVERY num #" + selected.getId() + " del " + DateController.getInstance(mContext).toCurrentPatternData(selected.getDataOrdine()) + " SU STAMPANTE TERMICA");
                new LoadOrdiniWorker(mContext, moreCounter, filterItemOrdiniWydelivery).execute();
                MessageController.generateMessage(mContext, cassiere, DialogType.SUCCESS, "Ordine numero #" + selected.getId() + " stampato correttamente!", null);
            } else {
                MainLogger.getInstance(mContext).writeLog(cassiere, "ERRORE STAMPA ORDINE DELIVERY num #" + selected.getId() + " del " + DateController.getInstance(mContext).toCurrentPatternData(selected.getDataOrdine()) + " SU STAMPANTE TERMICA");
                if (pd.isShowing())
                    pd.dismiss();
                MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Si è verificato un errore durante la stampa dell'ordine. Verificare la connessione con la stampante e riprovare.", null);
            }
        }
    }

    /**
     * Sends a status change for one order to the remote API and applies it locally only when the
     * API answers with code 200. The background step returns the API's "code", -6 when there is no
     * parsed response, -3 without internet and -2 on an exception.
     */
    private class ChangeStatusWorker extends AsyncTask<Void, Integer, Integer> {
        private final Context mContext;
        private CustomProgressDialog pd;
        private final int Status;
        private final OrdineWydelivery ordineWydelivery;

        public ChangeStatusWorker(Context mContext, OrdineWydelivery ordineWydelivery, int status) {
            this.mContext = mContext;
            this.ordineWydelivery = ordineWydelivery;
            this.Status = status;
        }

        @Override
        protected void onPreExecute() {
            swipeRefreshLayout.setRefreshing(true);
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(mContext.getResources().getString(R.string.waiting));
            pd.setMessage("Operazione in corso...");
            pd.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                if (Utils.internetAvailability()) {
                    JSONObject jsonObject = new JSONObject();
                    // The tokens and the status are URL-encoded before they go into the JSON body.
                    jsonObject.put("DeviceToken", URLEncoder.encode(Utils.getDeviceId(mContext), "utf-8"));
                    jsonObject.put("AuthToken", URLEncoder.encode(ao.getAuthCode(), "utf-8"));
                    JSONArray j = new JSONArray();
                    j.put(ordineWydelivery.getId());
                    // Ids is sent as the text of a JSON array, not as a nested array. For id 123
                    // the value is the string "[123]".
                    jsonObject.put("Ids", j.toString());
                    jsonObject.put("Status", URLEncoder.encode(String.valueOf(Status), "utf-8"));

                    final JSONObject mRes = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ApiController.getWydeliveryOrdersChangeStatus(), jsonObject, null).getJsonObject();

                    if (mRes != null) {
                        if (mRes.getInt("code") == 200) {
                            // The same one-element array is reused to update the local database,
                            // so the local state changes only after the server accepts the change.
                            dbHandler.updateStatusOrdersEstore(j, Status);
                        }
                        return mRes.getInt("code");
                    }
                    return -6;
                } else
                    return -3;
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
            return -2;
        }

        @Override
        public void onPostExecute(Integer integer) {
            if (pd.isShowing())
                pd.dismiss();
            swipeRefreshLayout.setRefreshing(false);
            switch (integer) {
                case 200:
                    // Cancelling from the point of sale also deletes any table linked to the
                    // order, so no table stays open for a cancelled order.
                    if (Status == OrdineWydelivery.ANNULLATO_PUNTO_VENDITA) {
                        final Tavolo tavolo = dbHandler.getTavoloByIdOrdineWydelivery(ordineWydelivery.getId());
                        if (tavolo != null)
                            dbHandler.deleteTavolo(tavolo);
                    }

                    MainLogger.getInstance(mContext).writeLog(cassiere, " CAMBIO STATO ORDINE DELIVERY num #" + ordineWydelivery.getId() + " del " + DateController.getInstance(mContext).toCurrentPatternData(ordineWydelivery.getDataOrdine()) + " : " + OrdineWydelivery.GetStatoOrdine(Status));

                    if (Status == OrdineWydelivery.ANNULLATO_PUNTO_VENDITA)
                        MessageController.generateMessage(mContext, cassiere, DialogType.SUCCESS, "Ordine annullato correttamente!", null);
                    else
                        MessageController.generateMessage(mContext, cassiere, DialogType.SUCCESS, "Stato Ordine modificato correttamente!", null);
                    // Only the changed row is updated in memory and in the adapter, with no
                    // reload, so the list keeps its current page and scroll position.
                    ordineWydelivery.setStato(Status);
                    myCustomAdapter.updateItem(ordineWydelivery);

                    swipeRefreshLayout.setRefreshing(false);
                    break;
                case -3:
                    MainLogger.getInstance(mContext).writeLog(cassiere, "ERRORE CAMBIO STATO ORDINE DELIVERY num #" + ordineWydelivery.getId() + " del " + DateController.getInstance(mContext).toCurrentPatternData(myCustomAdapter.getItemSelected().getDataOrdine()) + " : ERRORE DI CONNESSIONE");
                    MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Verificare la connessione ad internet e riprovare", null);
                    // falls through: the generic error is reported as well
                default:
                    MainLogger.getInstance(mContext).writeLog(cassiere, "ERRORE CAMBIO STATO ORDINE DELIVERY num #" + ordineWydelivery.getId() + " del " + DateController.getInstance(mContext).toCurrentPatternData(myCustomAdapter.getItemSelected().getDataOrdine()) + " : ERRORE GENERICO");
                    MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
                    break;
            }
        }
    }
}
