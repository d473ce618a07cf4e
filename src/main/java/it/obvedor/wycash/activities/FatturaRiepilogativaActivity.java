/*
 * Lists the sales receipts that match a filter, lets the cashier check several of them and issues
 * one summary invoice for the checked set. Receipts are loaded off the main thread by
 * LoadMovimentiWorker into a fresh adapter, and each check event recomputes the total and the
 * remembered customer. The invoice button leads through an optional counter reset, the invoice
 * dialog, ValidateVenbansSelectedWorker and a confirmation to checkPaymentFattura. That step may
 * run a POS or Satispay payment before StampaFatturaRiepilogativaWorker prints and hands back to
 * saveFatturaRiepilogativa, which stores the invoice and may send it on. The steps share state
 * through the listRiep, venbans, firstClienteSelected, filterRiepilogativa and
 * customProgressDialog fields.
 */
package it.obvedor.wycash.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import it.brasabex.guielementlibrary.ThreeCheckBox;
import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.FatturaRiepilogativaListAdapter;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.controllers.PosController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.controllers.ftpa.gyb.GYBController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.CreaFatturaDialog;
import it.obvedor.wycash.dialogs.MovimentoDettagliDialog;
import it.obvedor.wycash.dialogs.SatispayListDialog;
import it.obvedor.wycash.dialogs.choose.ChooseOpDialog;
import it.obvedor.wycash.dialogs.choose.ChoosePosDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.dialogs.filter.FilterRiepilogativaDialog;
import it.obvedor.wycash.eletronicpayment.response.ElettronicPagamentoPosResponse;
import it.obvedor.wycash.eletronicpayment.satispay.SatispayItem;
import it.obvedor.wycash.evalue.ChooseOp;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.SatisPayType;
import it.obvedor.wycash.interfaces.fatture.ICheckCrediti;
import it.obvedor.wycash.interfaces.fatture.ISendFattura;
import it.obvedor.wycash.listner.IListnerClickCheck;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.Contatore;
import it.obvedor.wycash.models.ErroreFatturaItem;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.customer.Cliente;
import it.obvedor.wycash.models.filter.FilterRiepilogativa;
import it.obvedor.wycash.models.ftpa.Fattura;
import it.obvedor.wycash.models.modelli.ModelloPos;
import it.obvedor.wycash.models.pos.AbstractPosCF;
import it.obvedor.wycash.models.pos.GenerciPosCf;
import it.obvedor.wycash.models.stampa.ItemInvoicePrintable;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.workers.eletronicpayment.PrintErrorPosWorker;
import it.obvedor.wycash.workers.eletronicpayment.satispay.CreatePaymentSatispayWorker;
import it.obvedor.wycash.workers.ftpa.CheckCreditiDisponibiliWorker;
import it.obvedor.wycash.workers.ftpa.SendFatturaToCloudWorker;
import it.obvedor.wycash.workers.printer.StampaFatturaRiepilogativaWorker;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

public class FatturaRiepilogativaActivity extends GenericActivity {

    private FloatingActionButton fabSearch;
    private AppCompatTextView txtTotale;
    private ThreeCheckBox threeCheckBox;
    private RecyclerView listView;
    /**
     * Backing list of the loaded receipts; LoadMovimentiWorker replaces it on each load and builds
     * a new adapter over it.
     */
    private ArrayList<Venban> venbans;
    private LinearLayout ll;
    private AppCompatButton btnFatturaRiepilogativa, btnDettagliMovimento;
    /**
     * Current list adapter and source of the checked receipts; it is swapped on every successful
     * load, so callers read the field each time rather than keeping a copy.
     */
    private FatturaRiepilogativaListAdapter listRiep;
    /**
     * Last filter applied, reused by the search dialog as its starting value and by
     * saveFatturaRiepilogativa to reload after saving.
     */
    private FilterRiepilogativa filterRiepilogativa;
    /**
     * Customer that pre-fills the invoice dialog; set from the filter on load or from the first
     * checked receipt with a customer, and cleared when no checked receipt belongs to it.
     */
    private Cliente firstClienteSelected = null;
    /**
     * Progress dialog shared by the payment flows, so callbacks and manageErrorPaymentPos can
     * dismiss whichever one is showing.
     */
    private CustomProgressDialog customProgressDialog;

    /**
     * Looks up the views that onCreate uses right after super.onCreate returns, so they must be
     * bound by then; fixed size lets the RecyclerView skip relayout when only item contents
     * change.
     */
    @Override
    protected void bindView() {
        fabSearch = findViewById(R.id.action_search);
        txtTotale = findViewById(R.id.textTotale);
        threeCheckBox = findViewById(R.id.threCheckBox);
        listView = findViewById(R.id.listview);
        ll = findViewById(R.id.ll);
        btnFatturaRiepilogativa = findViewById(R.id.fatturaRiepilogativa);
        btnDettagliMovimento = findViewById(R.id.dettagliMovimento);
        listView.setHasFixedSize(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.app_bar_fatture_riepilogative);
        setToolBar("Emissione " + getResources().getString(R.string.ftr0));
        // The total label starts at zero and is rewritten only while at least one receipt is
        // checked.
        txtTotale.setText("Totale € : 0,00");

        // The header checkbox checks or unchecks every row only in its CHECKED and UNCHECKED
        // states; any other state leaves the rows as they are, and the toolbar is refreshed in
        // every case.
        threeCheckBox.setOnCheckedChangeListener((v, isChecked) -> {
            if (listRiep != null && listRiep.getItemCount() > 0) {
                switch (threeCheckBox.getState()) {
                    case UNCHECKED:
                        listRiep.updateAllCheckItem(false);
                        break;
                    case CHECKED:
                        listRiep.updateAllCheckItem(true);
                        break;
                }
            }
            updateStatoToolBar();
        });
        fabSearch.setOnClickListener(fabSearch -> {
            FilterRiepilogativaDialog filterRiepilogativaDialog = new FilterRiepilogativaDialog(this, filterRiepilogativa);
            // The list is reloaded whenever the filter dialog closes, using whatever filter the
            // dialog holds at that moment.
            filterRiepilogativaDialog.setOnDismissListener(dialog -> loadMovimenti(this, filterRiepilogativaDialog.getFilterRiepilogativa()));
            filterRiepilogativaDialog.show();
        });

        // The database handler and the first adapter must exist before loadMovimenti and
        // updateStatoToolBar run at the end of this method.
        dbHandler = DBHandler.getInstance(this);
        listView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        venbans = new ArrayList<>();
        listRiep = new FatturaRiepilogativaListAdapter(this, venbans, listneradapter);
        listView.setAdapter(listRiep);

        final View.OnClickListener oncl = view -> {
            int id = view.getId();
            if (id == R.id.dettagliMovimento) {
                dettagliMovimentoHandler();
            } else if (id == R.id.fatturaRiepilogativa) {
                // If the stored counter for the invoice series carries a year other than the
                // current one, the cashier chooses between resetting it and keeping it; both
                // choices end in fatturaRiepilogativaHandler, and with no counter row the check is
                // skipped.
                Contatore cf = dbHandler.getContatoreFattura(configuration.getSerieFattura());
                if (cf != null && !cf.getDataContatore().equalsIgnoreCase(String.valueOf(DateController.currentYear()))) {
                    ConfirmDialog confirmDialog = new ConfirmDialog(this);
                    confirmDialog.setTitle("Attenzione");
                    confirmDialog.setSubtitle(getString(R.string.fiscalyearChange));
                    confirmDialog.setPositiveButton("Si, azzera", cfv -> resetContantoreFattura());
                    confirmDialog.setNegativeButton("Non azzerare", cfv -> fatturaRiepilogativaHandler());
                    confirmDialog.show();
                } else
                    fatturaRiepilogativaHandler();
            }
        };
        btnFatturaRiepilogativa.setOnClickListener(oncl);
        btnDettagliMovimento.setOnClickListener(oncl);
        // First load uses a filter with no customer and today's date passed as both dates.
        loadMovimenti(this, new FilterRiepilogativa(null, DateController.getInstance(this).todayCurrentPatternData(), DateController.getInstance(this).todayCurrentPatternData(), false, 0, 0));
        updateStatoToolBar();
    }

    /**
     * Resets the series counter to 0 for the current year and logs it under the cashier; only a
     * successful reset continues to the invoice dialog, otherwise an error message is shown and
     * nothing else happens.
     */
    private void resetContantoreFattura() {
        String serie = configuration.getSerieFattura();
        MainLogger.getInstance(this).writeLog(cassiere, "REIMPOSTATO CONTATORE FATTURA 0 serie " + serie);
        if (dbHandler.resetContatoreFattura(0, String.valueOf(DateController.currentYear()), serie))
            fatturaRiepilogativaHandler();
        else
            MessageController.generateMessage(this, cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
    }

    /**
     * Sums the checked receipts and keeps firstClienteSelected only if one of them has its id. For
     * example, checked totals 10.50 and 4.50 give a label built from decimalFormat(15.0). With
     * nothing checked the bar is hidden, but the remembered customer and the label are left
     * unchanged.
     */
    private void updateStatoToolBar() {
        if (!listRiep.getVenbanCheck().isEmpty()) {
            boolean found = false;
            Double tot = 0.00;
            for (Venban venban : listRiep.getVenbanCheck()) {
                tot += venban.getTotale();
                if (firstClienteSelected != null)
                    if (!found)
                        if (firstClienteSelected.getId() == venban.getIdCliente())
                            found = true;
            }
            if (!found)
                firstClienteSelected = null;
            ll.setVisibility(View.VISIBLE);
            // The details button is shown only when exactly one receipt is checked, matching what
            // dettagliMovimentoHandler accepts.
            btnDettagliMovimento.setVisibility(listRiep.getVenbanCheck().size() == 1 ? View.VISIBLE : View.GONE);
            txtTotale.setText("Totale € : " + Utils.decimalFormat(tot));
        } else
            ll.setVisibility(View.GONE);
    }

    /**
     * Needs at least one checked receipt; the invoice dialog starts from firstClienteSelected,
     * which may be null, and validation runs only if the dialog was closed with an invoice built.
     */
    private void fatturaRiepilogativaHandler() {
        if (listRiep.getVenbanCheck().isEmpty()) {
            MessageController.generateMessage(this, cassiere, DialogType.INFO, getResources().getString(R.string.ftr1), null);
            return;
        }
        CreaFatturaDialog fatturaDialog = new CreaFatturaDialog(firstClienteSelected, cassiere, false);
        fatturaDialog.setOnDismissListener(dialogInterface -> {
            if (fatturaDialog.getItemInvoicePrintable() != null)
                new ValidateVenbansSelectedWorker(this, fatturaDialog.getItemInvoicePrintable(), configuration).execute();
        });
        fatturaDialog.show(getSupportFragmentManager());
    }

    /**
     * Details are opened only for a single checked receipt; with several or none checked, a
     * different info message is shown for each case.
     */
    private void dettagliMovimentoHandler() {
        if (listRiep.getVenbanCheck() != null && listRiep.getVenbanCheck().size() == 1) {
            Venban venban = listRiep.getVenbanCheck().get(0);
            new MovimentoDettagliDialog(this, venban, false).show();
        } else if (listRiep.getVenbanCheck().size() > 1)
            MessageController.generateMessage(this, cassiere, DialogType.INFO, getResources().getString(R.string.ftr2), null);
        else
            MessageController.generateMessage(this, cassiere, DialogType.INFO, getResources().getString(R.string.ftr1), null);
    }


    /**
     * Satispay counts as configured only when both the token and the key id are non-empty.
     */
    private boolean checkPaymentSatispay() {
        return !configuration.getTokenSatispay().isEmpty() && !configuration.getKeyIdSatispay().isEmpty();
    }

    private boolean checkPaymentPos() {
        return configuration.havePagamentiElettronici();
    }

    /**
     * Copies the POS receipt and copy count into the invoice when they are known; Satispay flows
     * pass null for both, so neither is set. It then closes the payment progress and prints.
     */
    private void completeFatturaPaymentPos(AbstractPosCF cf, ElettronicPagamentoPosResponse response, ItemInvoicePrintable itemInvoicePrintable, ArrayList<Venban> venbans) {
        if (response != null)
            itemInvoicePrintable.setRicevutaPos(response.getRicevuta());
        if (cf != null)
            itemInvoicePrintable.setCopiePos(cf.getCopie());
        if (customProgressDialog != null)
            customProgressDialog.dismiss();
        completeFatturaPos(itemInvoicePrintable, venbans);
    }

    /**
     * Starts printing the summary invoice with the configured model; saveFatturaRiepilogativa is
     * the completion callback and receives the print reply whether or not printing succeeded.
     */
    private void completeFatturaPos(ItemInvoicePrintable itemInvoicePrintable, ArrayList<Venban> venbans) {
        new StampaFatturaRiepilogativaWorker(this,
                configuration.getModelloFattura(),
                itemInvoicePrintable,
                null,
                venbans,
                this::saveFatturaRiepilogativa).execute();
    }

    /**
     * A payment step is offered only when the invoice payment description equals "CARTA DI
     * PAGAMENTO" ignoring case and a POS or Satispay is configured; every other case goes straight
     * to printing.
     */
    private void checkPaymentFattura(ItemInvoicePrintable itemInvoicePrintable, ArrayList<Venban> venbans) {
        if (itemInvoicePrintable.getPagamentoFTPA().getDescrizione().equalsIgnoreCase("CARTA DI PAGAMENTO")) {
            if (checkPaymentPos() || checkPaymentSatispay()) {
                checkPaymentPosFattura(itemInvoicePrintable, venbans);
                return;
            } else
                completeFatturaPos(itemInvoicePrintable, venbans);
        } else
            completeFatturaPos(itemInvoicePrintable, venbans);
    }

    /**
     * The amount to collect is the sum of the given receipts, e.g. 12.20 + 7.80 asks for 20.00.
     * The choice list holds a "none" entry first, then the configured POS devices, then Satispay
     * if configured.
     */
    private void checkPaymentPosFattura(ItemInvoicePrintable itemInvoicePrintable, ArrayList<Venban> venbans) {
        double total = 0;
        for (Venban venban : venbans)
            total += venban.getTotale();
        List<AbstractPosCF> abstractPosCFS = configuration.getPosCFSToUse();
        // The added entry lets the cashier skip electronic payment and print directly.
        abstractPosCFS.add(0, new GenerciPosCf(ModelloPos.NESSUNO));
        if (checkPaymentSatispay())
            abstractPosCFS.add(new GenerciPosCf(ModelloPos.SATISPAY));

        // With no POS and no Satispay the list holds only the "none" entry, so the invoice is
        // printed without asking.
        if (abstractPosCFS.size() == 1) {
            if (abstractPosCFS.get(0).getModelloPos().equals(ModelloPos.NESSUNO))
                completeFatturaPos(itemInvoicePrintable, venbans);
            else if (abstractPosCFS.get(0).getModelloPos().equals(ModelloPos.SATISPAY))
                launchFatturaSatispay(total, itemInvoicePrintable, venbans);
            else
                launcPaymentPosFattura(abstractPosCFS.get(0), total, itemInvoicePrintable);
        } else {
            ChoosePosDialog aobj = new ChoosePosDialog(this, abstractPosCFS);
            double finalTotal = total;
            // Closing the chooser without a selection is reported as a cancelled transaction and
            // nothing is printed.
            aobj.setOnDismissListener(dialogInterface -> {
                if (aobj.getSelected() != null) {
                    if (aobj.getSelected().getModelloPos().equals(ModelloPos.NESSUNO))
                        completeFatturaPos(itemInvoicePrintable, venbans);
                    else if (aobj.getSelected().getModelloPos().equals(ModelloPos.SATISPAY))
                        launchFatturaSatispay(finalTotal, itemInvoicePrintable, venbans);
                    else
                        launcPaymentPosFattura(aobj.getSelected(), finalTotal, itemInvoicePrintable);
                } else {
                    if (customProgressDialog != null && customProgressDialog.isShowing())
                        customProgressDialog.dismiss();
                    manageErrorPaymentPos(false, "");
                }
            });
            aobj.show();
        }
    }

    private void launcPaymentPosFattura(AbstractPosCF abstractPosCF,
                                        double totale,
                                        ItemInvoicePrintable itemInvoicePrintable) {
        // The progress dialog is kept in the field so the callbacks below and
        // manageErrorPaymentPos can dismiss it.
        customProgressDialog = new CustomProgressDialog(this, "Attendere", "Avvio transazione pagamento elettronico ...");
        customProgressDialog.show();
        PosController.launchPaymentPos(this,
                abstractPosCF,
                customProgressDialog,
                totale,
                new PosController.PagamentoListner() {
                    @Override
                    public void CompletePagamento(double importo, ElettronicPagamentoPosResponse response) {
                        // On success the invoice is completed with the receipts checked in the
                        // adapter at that moment.
                        completeFatturaPaymentPos(abstractPosCF, response, itemInvoicePrintable, listRiep.getVenbanCheck());
                    }

                    @Override
                    public void ErrorPagamento(String errore, String ricevuta, boolean error, boolean printError) {
                        // The failure message carries the POS error text; the error receipt is
                        // printed on the thread pool only when requested and non-empty.
                        manageErrorPaymentPos(true, errore);
                        customProgressDialog.dismiss();
                        if (printError && !StringUtils.isEmpty(ricevuta)) {
                            new PrintErrorPosWorker(FatturaRiepilogativaActivity.this, ricevuta).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }

                    @Override
                    public void CancelPagamento() {
                        customProgressDialog.dismiss();
                        manageErrorPaymentPos(false, "");
                    }

                    @Override
                    public void ErroreCheckFiscal(String error) {
                        customProgressDialog.dismiss();
                        manageErrorPaymentPos(false, error);
                    }

                    @Override
                    public void ConfirmTransactionComplete(double importo) {
                        MainLogger.getInstance(FatturaRiepilogativaActivity.this).writeLog(cassiere, "RICHIESTA CONFERMA COMPLETAMENTO TRANSAZIONE OPERATORE PER SCAMBIO IMPORTO");
                        ConfirmDialog confirmDialog = new ConfirmDialog(FatturaRiepilogativaActivity.this, R.string.warning, R.string.noResponsePosReceived);
                        confirmDialog.setPositiveButton(R.string.confirmTransaction, v -> {
                            MainLogger.getInstance(FatturaRiepilogativaActivity.this).writeLog(cassiere, "TRANSAZIONE CONFERMATA DAL CASSIERE");
                            CompletePagamento(importo, new ElettronicPagamentoPosResponse("", "OK", "ConfirmByClient", "", importo, 0));
                        });
                        confirmDialog.setNegativeButton(R.string.cancelTransaction, v -> {
                            MainLogger.getInstance(FatturaRiepilogativaActivity.this).writeLog(cassiere, "TRANSAZIONE ANNULLA DAL CASSIERE");
                            CancelPagamento();
                        });
                        confirmDialog.show();
                    }
                });
    }

    /**
     * Creates a Satispay QR payment for the total; success completes the invoice without POS data.
     * Payment errors are shown with the cancelled text, and only fiscal check errors show their
     * message.
     */
    private void launchFatQrSatisPay(double tot, ItemInvoicePrintable itemInvoicePrintable, ArrayList<Venban> venbans) {
        customProgressDialog = new CustomProgressDialog(this, "Attendere", "Attendere pagamento satispay!");
        customProgressDialog.show();
        new CreatePaymentSatispayWorker(this,
                configuration.getKeyIdSatispay(),
                tot,
                customProgressDialog,
                new PosController.PagamentoSatis() {
                    @Override
                    public void CompletePagamento(double importo, SatispayItem satispayItem) {
                        completeFatturaPaymentPos(null, null, itemInvoicePrintable, venbans);
                    }

                    @Override
                    public void ErrorPagamento(String errore, String ricevuta, boolean error, boolean printError) {
                        customProgressDialog.dismiss();
                        manageErrorPaymentPos(false, errore);
                    }

                    @Override
                    public void CancelPagamento() {
                        customProgressDialog.dismiss();
                        manageErrorPaymentPos(false, "");
                    }

                    @Override
                    public void ErroreCheckFiscal(String error) {
                        customProgressDialog.dismiss();
                        manageErrorPaymentPos(true, error);
                    }
                }
        ).execute();
    }

    /**
     * The invoice is completed only if a Satispay payment is picked from the list; closing the
     * dialog without one ends the flow with no message.
     */
    private void launchFatListaSatisPay(double tot, ItemInvoicePrintable itemInvoicePrintable, ArrayList<Venban> venbans) {
        SatispayListDialog satispayListDialog = new SatispayListDialog(this, tot);
        satispayListDialog.setOnDismissListener(dialog -> {
            if (satispayListDialog.getSatisPayItem() != null) {
                completeFatturaPaymentPos(null, null, itemInvoicePrintable, venbans);
            }
        });
        satispayListDialog.show();
    }

    /**
     * The configured Satispay mode picks the flow, with NONE treated as the list flow;
     * LISTA_OR_QR_CODE lets the cashier choose, and choosing NONE or nothing is reported as a
     * cancelled transaction.
     */
    void launchFatturaSatispay(double tot, ItemInvoicePrintable itemInvoicePrintable, ArrayList<Venban> venbans) {
        switch (configuration.getTypeSatisPay()) {
            case QRCODE:
                launchFatQrSatisPay(tot, itemInvoicePrintable, venbans);
                break;
            case LISTA_PAGAMENTI:
            case NONE:
                launchFatListaSatisPay(tot, itemInvoicePrintable, venbans);
                break;
            case LISTA_OR_QR_CODE:
                ChooseOpDialog chooseOpDialog = new ChooseOpDialog<SatisPayType>(FatturaRiepilogativaActivity.this, ChooseOp.SATISPAY_MODE);
                chooseOpDialog.setOnDismissListener(dialog -> {
                    if (chooseOpDialog.getTipoOperazione() != null) {
                        switch ((SatisPayType) chooseOpDialog.getTipoOperazione()) {
                            case QRCODE:
                                launchFatQrSatisPay(tot, itemInvoicePrintable, venbans);
                                break;
                            case LISTA_PAGAMENTI:
                                launchFatListaSatisPay(tot, itemInvoicePrintable, venbans);
                                break;
                            case NONE:
                                manageErrorPaymentPos(false, "");
                                break;
                        }
                    } else
                        manageErrorPaymentPos(false, "");
                });
                chooseOpDialog.show();
                break;
        }
    }

    /**
     * Closes any payment progress, then shows "Transazione non eseguita" with the message when
     * error is true, otherwise "Transazione Annullata".
     */
    private void manageErrorPaymentPos(boolean error, String errorMsg) {
        if (customProgressDialog != null)
            customProgressDialog.dismiss();
        MessageController.generateMessage(FatturaRiepilogativaActivity.this, cassiere, DialogType.ERROR, error ? "Transazione non eseguita : " + errorMsg : "Transazione Annullata");
    }

    /**
     * Completion callback of the print worker: stores the invoice with the printed JSON items,
     * whose string form is the stored content and which also marks the receipts as invoiced. The
     * printed result only changes the messages shown, and every row is unchecked at the end in all
     * outcomes.
     */
    private void saveFatturaRiepilogativa(ItemInvoicePrintable iit, double totaleFattura, JSONArray itemInvoice, ReplyPacketData rpd) {
        Fattura fattura = new Fattura(cassiere.getId(), 0,
                iit.getNumeroFattura(),
                iit.getClienteFattura().getId(),
                configuration.getSerieFattura(),
                iit.getDataFattura(), itemInvoice.toString(),
                totaleFattura, iit.getPagamentoFTPA(),
                totaleFattura,
                iit.getClienteFattura().isSplitPayment(),
                iit.getFtPaData(), iit.getGybRecoverCode(),
                0,
                GYBController.generateTransactionId(),
                iit.getDestinazione());
        // newFattura returning -1 means the insert failed; then no note, counter or receipt update
        // is made and an error is shown.
        long newId = dbHandler.newFattura(fattura);
        if (newId != -1) {
            fattura.setCliente(iit.getClienteFattura());
            // The counter is read before being written, so a missing row, or one with id 0, is
            // inserted with the current year, while an existing row only gets the new number.
            Contatore cf = dbHandler.getContatoreFattura(configuration.getSerieFattura());
            dbHandler.insertNotaFattura(newId, iit.getNote());
            dbHandler.setInvoicedVenbans(itemInvoice, 1);
            fattura.setId((int) newId);
            // Reloads with the last filter so the newly invoiced receipts are shown with their
            // updated state.
            loadMovimenti(this, filterRiepilogativa);
            if (cf == null || cf.getId() == 0)
                dbHandler.insertContatoreFattura(iit.getNumeroFattura(), String.valueOf(DateController.currentYear()), configuration.getSerieFattura());
            else
                dbHandler.updateContatoreFattura(iit.getNumeroFattura(), configuration.getSerieFattura());

            // Sending right away happens only when ao.getFatturaTipo() is positive and immediate
            // sending is enabled; available credits are checked first, and a failed check keeps
            // the saved invoice and shows a warning with the error.
            if (ao.getFatturaTipo() > 0 && configuration.getInvioImmediatoFatture()) {
                new CheckCreditiDisponibiliWorker(this, ao, new ICheckCrediti() {
                    @Override
                    public void OperationSuccess(int crediti) {
                        ArrayList<Fattura> fatturaList = new ArrayList<>();
                        fatturaList.add(fattura);
                        sendFattura(fatturaList, rpd);
                    }

                    @Override
                    public void OperationError(String errMsg) {
                        MessageController.generateMessage(FatturaRiepilogativaActivity.this, cassiere, DialogType.WARNING, (rpd.isSuccess() ? "Fattura stampata correttamente!" : "Fattua salvata correttamente,ma non è stata stampata.") + "\n" + errMsg, null);
                    }
                }).execute();

            } else
                MessageController.generateMessage(this, cassiere, DialogType.SUCCESS, rpd.isSuccess() ? "Fattura stampata correttamente!" : "Fattua salvata correttamente,ma c'è stato un errore durante la stampa.", null);
        } else
            MessageController.generateMessage(this, cassiere, DialogType.ERROR, "Si è verificato un errore durante la stampa della fattura. Riprovare.", null);
        listRiep.updateAllCheckItem(false);
    }

    /**
     * Sends the given invoices through SendFatturaToCloudWorker; every outcome message also states
     * whether the invoice was printed, and a generic error shows only the first error item.
     */
    private void sendFattura(ArrayList<Fattura> fatturaList, ReplyPacketData rpd) {
        new SendFatturaToCloudWorker(this, fatturaList, new ISendFattura() {
            @Override
            public void OperationSuccess(ArrayList<ErroreFatturaItem> erroreFattura) {
                MessageController.generateMessage(FatturaRiepilogativaActivity.this, cassiere, DialogType.SUCCESS, (rpd.isSuccess() ? "Fattura stampata correttamente!" : "Fattua salvata correttamente,ma non è stata stampata.").concat("\nLa fattura è stata inviata allo SDI."), null);
            }

            @Override
            public void OperationGenericError(ArrayList<ErroreFatturaItem> erroreFatturaList) {
                MessageController.generateMessage(FatturaRiepilogativaActivity.this, cassiere, DialogType.WARNING, (rpd.isSuccess() ? "Fattura stampata correttamente!" : "Fattua salvata correttamente,ma non è stata stampata.") + "\n" + erroreFatturaList.get(0), null);
            }

            @Override
            public void OperationError(String errMsg) {
                MessageController.generateMessage(FatturaRiepilogativaActivity.this, cassiere, DialogType.WARNING, (rpd.isSuccess() ? "Fattura stampata correttamente!" : "Fattua salvata correttamente,ma non è stata stampata.") + "\n" + errMsg, null);
            }

            // When a new auth token is requested, the stored auth is reset and the same list is
            // sent again by calling this method once more.
            @Override
            public void OperationRequestAuthToken() {
                WycashApplication.resetGYBAuth();
                sendFattura(fatturaList, rpd);
            }
        }).execute();
    }

    /**
     * Row clicks toggle the item and refresh the bar first, which may clear the remembered
     * customer; only when none is remembered does a newly checked receipt with a customer id above
     * 0 set it. For example, checking a receipt of customer 7 and then one of customer 9 keeps
     * customer 7.
     */
    private final IListnerClickCheck listneradapter = new IListnerClickCheck() {
        @Override
        public void onClickItem(View v, int idx) {
            listRiep.updateCheckItem(idx);
            updateStatoToolBar();
            if (firstClienteSelected == null) {
                Venban venban = listRiep.getItem(idx);
                if (venban.isChecked()) {
                    if (venban.getIdCliente() > 0) {
                        firstClienteSelected = listRiep.getCliente(venban.getIdCliente());
                    }
                }
            }
        }

        @Override
        public void onSetChecked(int pos) {

        }
    };

    /**
     * Stores the filter before the load starts, so the reload after saving and the next search
     * dialog use it.
     */
    private void loadMovimenti(Context mContext, FilterRiepilogativa filterRiepilogativa) {
        this.filterRiepilogativa = filterRiepilogativa;
        new LoadMovimentiWorker(mContext, this.filterRiepilogativa).execute();
    }

    /**
     * Loads receipts for the filter with a progress dialog; the background step writes venbans and
     * firstClienteSelected directly, and the result is true only when the query returned a list.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadMovimentiWorker extends AsyncTask<Void, Boolean, Boolean> {

        private final Context mContext;
        private CustomProgressDialog pd;
        private final FilterRiepilogativa filterRiepilogativa;

        public LoadMovimentiWorker(Context mContext, FilterRiepilogativa filterRiepilogativa) {
            this.mContext = mContext;
            this.filterRiepilogativa = filterRiepilogativa;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(getResources().getString(R.string.waiting));
            pd.setMessage(getResources().getString(R.string.ft18));
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            venbans = dbHandler.getAllVenbansWhereFilterItem(this.filterRiepilogativa, configuration);
            // The filter's customer replaces the remembered one on every load, null included.
            firstClienteSelected = filterRiepilogativa.getCliente();
            return venbans != null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                if (result) {
                    // A new adapter is built for each successful load; on failure the previous
                    // adapter stays and an error is shown.
                    listRiep = new FatturaRiepilogativaListAdapter(mContext, venbans, listneradapter);
                    listView.setAdapter(listRiep);
                } else {
                    MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Si è verificato un errore durante il recupero dei movimenti", null);
                }
                // Exceptions from updating the views are logged and not rethrown.
                updateStatoToolBar();
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
        }
    }

    /**
     * Checks the checked receipts against summary invoice rules before asking for confirmation;
     * every rule code leads to the same confirmation dialog, and only -2 stops the flow with an
     * alert.
     */
    @SuppressLint("StaticFieldLeak")
    private class ValidateVenbansSelectedWorker extends AsyncTask<Void, Integer, Integer> {

        private final Context mContext;
        private final Configuration configuration;
        private final ItemInvoicePrintable itemInvoicePrintable;
        private CustomProgressDialog pd;

        public ValidateVenbansSelectedWorker(Context mContext, ItemInvoicePrintable itemInvoicePrintable, Configuration configuration) {
            this.mContext = mContext;
            this.itemInvoicePrintable = itemInvoicePrintable;
            this.configuration = configuration;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(getResources().getString(R.string.waiting));
            pd.setMessage(getResources().getString(R.string.ftr3));
            pd.show();
        }

        // -24 payment other than "non riscosso fatture", -23 already invoiced,
        // -21 different customers, -22 missing customer, -2 unexpected error
        @Override
        protected Integer doInBackground(Void... voids) {
            try {
                boolean datipos = false, yesfat = false, stessocliente = false, hasClient = false;
                // The first checked receipt's customer is the reference. For example, customers 5,
                // 5 and 0 set both the customer-change flag and the missing-customer flag, and -21
                // is returned because it is tested before -22.
                long tmpidcliente = listRiep.getVenbanCheck().get(0).getIdCliente();
                for (Venban venban : listRiep.getVenbanCheck()) {
                    // This flag can be set only when isXml70 is true, so -24 never occurs
                    // otherwise.
                    if (!venban.isSegueFattura() && configuration.isXml70())
                        yesfat = true;
                    if (venban.getIdCliente() == 0)
                        hasClient = true;
                    if (venban.getIdCliente() != tmpidcliente)
                        stessocliente = true;
                    if (venban.isFatturato())
                        datipos = true;
                }
                // Codes are returned in a fixed priority, so when several rules fail only the
                // first one below is reported.
                if (yesfat) return -24;
                if (datipos) return -23;
                if (stessocliente)
                    return -21;
                if (hasClient)
                    return -22;
                return 0;
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return -2;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Dismisses the progress dialog created in onPreExecute before showing the result.
            if (pd.isShowing())
                pd.dismiss();
            switch (result) {
                case 0:
                case -21:
                case -22:
                case -23:
                case -24:
                    ConfirmDialog dFr;
                    // An existing invoice with the same number, date and series replaces the rule
                    // subtitle with a duplicate-number warning.
                    Fattura fattura = dbHandler.getInvoiceByNumberAndDate(itemInvoicePrintable.getNumeroFattura(), itemInvoicePrintable.getDataFattura(), configuration.getSerieFattura());
                    if (fattura != null)
                        dFr = new ConfirmDialog(FatturaRiepilogativaActivity.this, "Attenzione", "Esiste già una fattura emessa con numerazione " + itemInvoicePrintable.getNumeroFattura() + "/" + configuration.getSerieFattura() + " nell'anno in corso\n" + "Proseguire comunque con la stampa ?");
                    else {
                        dFr = new ConfirmDialog(FatturaRiepilogativaActivity.this, getResources().getString(R.string.ftr4), itemInvoicePrintable.getNumeroFattura() + "/" + configuration.getSerieFattura() + " nell'anno in corso\n" + "Proseguire comunque con la stampa ?");

                        if (result == 0)
                            dFr.setSubtitle(getResources().getString(R.string.ftr8));
                        if (result == -21)
                            dFr.setSubtitle(getResources().getString(R.string.ftr9)
                                    .concat("\n\n")
                                    .concat(getResources().getString(R.string.ftr11)));
                        if (result == -22)
                            dFr.setSubtitle(getResources().getString(R.string.ftr10)
                                    .concat("\n\n")
                                    .concat(getResources().getString(R.string.ftr11)));
                        if (result == -24 && configuration.isXml70())
                            dFr.setSubtitle("Attenzione. Gli scontrini selezionati sono stati effettuati con pagamento diverso da NON RISCOSSO FATTURE.\nPer l'emissione della fattura riepilogativa va normalmente utilizzato il pagamento NON RISCOSSO FATTURE\n\n".concat(getResources().getString(R.string.ftr11)));
                        if (result == -23)
                            dFr.setSubtitle("Attenzione. Tra gli scontrini selezionati sono presenti movimenti già fatturati.\n\nProseguire con la stampa della fattura riepilogativa ?");
                    }
                    // Confirming sends the receipts checked at the time of the click to the
                    // payment step; refusing just closes the dialog.
                    dFr.setPositiveButton(getResources().getString(R.string.ftr5), v -> checkPaymentFattura(itemInvoicePrintable, listRiep.getVenbanCheck()));
                    dFr.setNegativeButton(getResources().getString(R.string.ftr6), null);
                    dFr.show();
                    break;
                default:
                    // Any other code, in practice -2 from an exception, shows a generic error
                    // alert and ends the flow.
                    WycashController.showAlertDialog(getResources().getString(R.string.generic_error),
                            getResources().getString(R.string.warning),
                            mContext, DialogType.ERROR);
                    break;
            }
        }
    }

}
