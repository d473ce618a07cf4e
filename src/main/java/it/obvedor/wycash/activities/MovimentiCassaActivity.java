/*
 * Lists the stored sales of a cash register and lets the operator act on the selected one. The
 * actions are deleting it, reprinting it, printing a courtesy receipt, a fiscal receipt or a
 * refund document, issuing an invoice from it, or opening its digital receipt PDF. Selecting a row
 * in the adapter decides which action buttons appear. One shared click listener then reads the
 * adapter's current selection and sends the request to dialogs and AsyncTask workers. Fiscal
 * printing goes through printFiscal, which picks the printer family and, for digital receipts, an
 * email or QR code delivery before StampaAxonHydraSocketProtocol talks to the device and rewrites
 * the database. Invoicing runs printFattura, checkSegueFattura, launchInvoice and saveFattura in
 * that order. After a fiscal print or a saved invoice, LoadMovimentiWorker reloads the list with
 * the filter kept in itemSearchMovimentiCassa.
 */
package it.obvedor.wycash.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.library.printerlibrary.olivetti.models.OlivettiWSResponse;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.MovimentiVenbanAdapter;
import it.obvedor.wycash.controllers.FileManagerController;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.controllers.ftpa.gyb.GYBController;
import it.obvedor.wycash.dialogs.CreaFatturaDialog;
import it.obvedor.wycash.dialogs.EsportaMovimentiCassaDialog;
import it.obvedor.wycash.dialogs.ManualRefundDialog;
import it.obvedor.wycash.dialogs.MovimentoDettagliDialog;
import it.obvedor.wycash.dialogs.PdfViewDialog;
import it.obvedor.wycash.dialogs.ResyncScontriniWyStatDialog;
import it.obvedor.wycash.dialogs.RistampaMovimentoDialog;
import it.obvedor.wycash.dialogs.choose.ChooseOpDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomOperationDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.dialogs.filter.MovimentiCassaFilterDialog;
import it.obvedor.wycash.evalue.ChooseOp;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.MovTypeConto;
import it.obvedor.wycash.evalue.RicercaMovimentoType;
import it.obvedor.wycash.evalue.ScDigitaleSendType;
import it.obvedor.wycash.evalue.VenTypeAcconto;
import it.obvedor.wycash.interfaces.fatture.ICheckCrediti;
import it.obvedor.wycash.interfaces.fatture.ISendFattura;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.Contatore;
import it.obvedor.wycash.models.ErroreFatturaItem;
import it.obvedor.wycash.models.ItemSearchMovimentiCassa;
import it.obvedor.wycash.models.ItemView;
import it.obvedor.wycash.models.ManualRefund;
import it.obvedor.wycash.models.Nota;
import it.obvedor.wycash.models.customer.Cliente;
import it.obvedor.wycash.models.ftpa.Fattura;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.stampa.ItemInvoicePrintable;
import it.obvedor.wycash.models.stampa.ItemResponseFiscal;
import it.obvedor.wycash.models.stampa.ItemStampaFiscale;
import it.obvedor.wycash.models.vendita.ItemDigitalVenban;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.models.vendita.VenbanRow;
import it.obvedor.wycash.printers.AbstractPrinter;
import it.obvedor.wycash.printers.axon.AxonPrinter;
import it.obvedor.wycash.printers.olivetti.OlivettiWS;
import it.obvedor.wycash.printers.termic.TermicPrinterWorker;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.utils.TreeNode;
import it.obvedor.wycash.workers.ftpa.CheckCreditiDisponibiliWorker;
import it.obvedor.wycash.workers.ftpa.SendFatturaToCloudWorker;
import it.obvedor.wycash.workers.printer.FiscalReceiptDownloadTask;
import it.obvedor.wycash.workers.printer.StampaFatturaWorker;
import it.obvedor.wycash.workers.printer.olivetti.OlivettiWSPaperEndWorker;

import java.util.ArrayList;
import java.util.HashMap;
import java.math.BigDecimal;

import org.json.JSONArray;

/**
 * dbHandler, cassiere, ao and configuration are not declared here, so they come from
 * GenericActivity. Every flow below reads them for database access, cashier permissions, licence
 * checks and the configured printer model.
 */
public class MovimentiCassaActivity extends GenericActivity {

    /**
     * Operation codes passed from the dialogs through printFiscal into the print workers.
     * StampaAxonHydraSocketProtocol switches on them, and any value other than RISTAMPA_SCONTRINO,
     * SCONTRINO_CORTESIA or STAMPA_RESO_FISCALE falls into its fiscal-sale branch. Only
     * STAMPA_SCONTRINO_FISCALE and STAMPA_RESO_FISCALE mark a sale as fiscally printed.
     */
    public static final int RISTAMPA_SCONTRINO = 0;
    public static final int SCONTRINO_CORTESIA = 1;
    public static final int STAMPA_SCONTRINO_FISCALE = 4;
    public static final int STAMPA_RESO_FISCALE = 5;
    /**
     * Value that RistampaMovimentoDialog reports when no operation was picked; the mixed
     * sale/refund flow prints nothing in that case.
     */
    public static final int NOP = -1;

    /**
     * Used here to find the document directory where downloaded digital receipt PDFs are written.
     */
    private FileManagerController fileManagerController;

    /**
     * Holds the loaded sales and the current selection. Callers check getItemSelected for null
     * before using it, and getSelected is compared with zero to test whether anything is selected.
     */
    private MovimentiVenbanAdapter myCustomAdapter;
    private RecyclerView listView;
    /**
     * Panel holding the per-sale action buttons. It is hidden on every list reload and after a row
     * is removed, so actions are offered only after the user picks a row again.
     */
    private FlexboxLayout ll1;
    private AppCompatButton effettuaFattura;
    private AppCompatButton eliminaMovimento;
    private AppCompatButton ristampaScontrino;
    private AppCompatButton scontrinoCortesia;
    private AppCompatButton scontrinoFiscale;
    private AppCompatButton dettagliMovimento;
    private AppCompatButton visPdf;
    private FloatingActionButton fabSearch;
    private AppCompatTextView tTavolo, tSala;

    /**
     * Current search filter. Every reload uses it, so a refresh after printing or invoicing keeps
     * the user's last search. It is replaced when the filter dialog is dismissed.
     */
    private ItemSearchMovimentiCassa itemSearchMovimentiCassa;
    /**
     * Whether the configured fiscal printer can issue digital receipts. Each LoadMovimentiWorker
     * run recomputes it, so it holds its default false until the first load has finished. The
     * selection listener and printFiscal both read it.
     */
    private boolean canDoDigitalFiscal;

    /**
     * onCreate uses these fields right after super.onCreate returns, so they must already be bound
     * by then; a view id missing from the layout would surface there as a null field.
     */
    @Override
    protected void bindView() {
        listView = findViewById(R.id.listview);
        ll1 = findViewById(R.id.ll);
        eliminaMovimento = findViewById(R.id.eliminaMovimento);
        ristampaScontrino = findViewById(R.id.ristampaScontrino);
        effettuaFattura = findViewById(R.id.stampaFattura);
        scontrinoCortesia = findViewById(R.id.scontrinoCortesia);
        scontrinoFiscale = findViewById(R.id.scontrinoFiscale);
        visPdf = findViewById(R.id.visPdf);
        dettagliMovimento = findViewById(R.id.dettagliMovimento);
        tTavolo = findViewById(R.id.tTavolo);
        tSala = findViewById(R.id.tSala);
        fabSearch = findViewById(R.id.fab_search);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class receives the layout to inflate; the toolbar title is set only after that,
        // once the views exist.
        super.onCreate(savedInstanceState, R.layout.app_bar_movimenti);
        setToolBar(R.string.mcl15);
        fileManagerController = FileManagerController.getInstance(this);
        // No sale is selected yet, so the action panel starts hidden. The details button stays
        // visible for any selection.
        ll1.setVisibility(View.GONE);
        dettagliMovimento.setVisibility(View.VISIBLE);
        // Runs on each row selection and recomputes which action buttons the selected sale allows,
        // based on the sale's state, the cashier's permission flags and the licence.
        myCustomAdapter = new MovimentiVenbanAdapter(this, new ArrayList<>(), v -> {
            Venban venban = myCustomAdapter.getItemSelected();
            // Every optional button is hidden first, so a button shown for a previously selected
            // sale never stays visible for this one.
            effettuaFattura.setVisibility(View.GONE);
            ristampaScontrino.setVisibility(View.GONE);
            scontrinoCortesia.setVisibility(View.GONE);
            scontrinoFiscale.setVisibility(View.GONE);
            visPdf.setVisibility(View.GONE);
            if (venban != null) {
                // When executePrint refuses the sale, none of the print or invoice buttons are
                // shown and only the delete decision below applies.
                if (dbHandler.executePrint(venban)) {
                    if (cassiere.getFlagScontrinoFiscale())
                        scontrinoFiscale.setVisibility(View.VISIBLE);
                    else scontrinoFiscale.setVisibility(View.GONE);
                    if (cassiere.getFlagScontrinoNonFiscale())
                        ristampaScontrino.setVisibility(View.VISIBLE);
                    else ristampaScontrino.setVisibility(View.GONE);
                    // The invoice button needs four things: no invoice record linked to the sale,
                    // the sale not flagged as invoiced, at least one row that is not a refund, and
                    // the cashier's invoice permission.
                    if (dbHandler.getFatturaByIdVenban(venban.getId()) == null && !venban.isFatturato()
                            && !dbHandler.isVebanOnlyRefund(venban) && cassiere.getFlagFattura())
                        effettuaFattura.setVisibility(View.VISIBLE);
                    else effettuaFattura.setVisibility(View.GONE);
                    if (cassiere.getFlagScontrinoCortesia() && !dbHandler.isVebanOnlyRefund(venban))
                        scontrinoCortesia.setVisibility(View.VISIBLE);
                    else scontrinoCortesia.setVisibility(View.GONE);
                    // The PDF button appears only for a fiscally printed sale that has a stored
                    // digital receipt, on a printer able to issue digital receipts and a non-basic
                    // licence.
                    if (venban.getFiscaleStampato()) {
                        if (dbHandler.haveADigitalSC(venban.getId()) != null && canDoDigitalFiscal && !ao.isBasic())
                            visPdf.setVisibility(View.VISIBLE);
                        if (dbHandler.getFatturaByIdVenban(venban.getId()) != null) {
                            effettuaFattura.setVisibility(View.GONE);
                        }
                    }
                }
                // Delete visibility depends only on the cashier flag, and the panel is shown for
                // any non-null selection, even when executePrint refused the sale.
                eliminaMovimento.setVisibility((cassiere.getFlagEliminaMovimenti()) ? View.VISIBLE : View.GONE);
                ll1.setVisibility(View.VISIBLE);
            }
        }, false, ao, configuration);

        listView.setAdapter(myCustomAdapter);
        listView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // One listener serves all action buttons and reads the selection at click time, not at
        // selection time, so it always acts on the row currently highlighted.
        View.OnClickListener listener = v -> {
            Venban venban = myCustomAdapter.getItemSelected();
            switch (v.getId()) {
                case R.id.eliminaMovimento:
                    if (venban != null) {
                        // An invoiced sale cannot be deleted here; the user is told to issue the
                        // credit note for the invoice first.
                        if (!venban.isFatturato()) {
                            ConfirmDialog dialog = new ConfirmDialog(this);
                            dialog.setTitle(R.string.mcl25);
                            dialog.setSubtitle(getResources().getString(R.string.ftr26) + " " + DateController.getInstance(this).toCurrentPatternData(venban.getData()) + " num " + venban.getNumero() + " verrà eliminato");
                            dialog.setIcon(R.drawable.ic_dialog_warning);
                            dialog.setPositiveButton(R.string.delete, view -> {
                                try {
                                    // A management movement is cancelled only in the database. A
                                    // receipt goes through DeleteDocumentoCommercialeWorker, which
                                    // first asks the fiscal printer to cancel the document and
                                    // touches the database only if that succeeds.
                                    if (venban.getTipoMovimento().equalsIgnoreCase(Venban.TIPO_MOVIMENTO_GESTIONALE)) {
                                        if (dbHandler.setAnnullatoVenban(venban)) {
                                            // The sync flag passed along is the inverse of the
                                            // management-movement sync setting; receipts later
                                            // pass false here.
                                            dbHandler.aggiornaVenbanAnnullati(venban, cassiere, !configuration.getSyncMovGest(), Venban.TIPO_MOVIMENTO_GESTIONALE);
                                            MessageController.generateMessage(this, cassiere, DialogType.SUCCESS, "Movimento eliminato correttamente", null);
                                            myCustomAdapter.removeItemSelected();
                                            ll1.setVisibility(View.GONE);
                                        } else {
                                            MessageController.generateMessage(this, cassiere, DialogType.ERROR, "Errore durante la fase dell'eliminazione del movimento", null);
                                        }
                                    } else if (venban.getTipoMovimento().equalsIgnoreCase(Venban.TIPO_SCONTRINO)) {
                                        new DeleteDocumentoCommercialeWorker(this, venban).execute();
                                    }
                                } catch (Exception e) {
                                    DebugLogger.getInstance().writeException(e);
                                    MessageController.generateMessage(this, cassiere, DialogType.INFO, getResources().getString(R.string.ftr1), null);
                                }
                            });
                            dialog.setNegativeButton(R.string.cancel, null);
                            dialog.show();
                        } else {
                            MessageController.generateMessage(this, cassiere, DialogType.INFO,
                                    "Per eliminare la vendita,è necessario emettere la Nota di Credito associata alla Fattura emessa.", null);
                        }
                    } else {
                        MessageController.generateMessage(this, cassiere, DialogType.INFO, getResources().getString(R.string.ftr1), null);
                    }
                    break;
                case R.id.scontrinoCortesia:
                    if (venban != null) {
                        ConfirmDialog confirmDialog = new ConfirmDialog(this);
                        confirmDialog.setTitle(getResources().getString(R.string.mcl23));
                        confirmDialog.setSubtitle(getResources().getString(R.string.mcl24));
                        confirmDialog.setPositiveButton(getResources().getString(R.string.yesnext), v1 -> {
                            // Courtesy receipts follow the printer family. Thermal models use the
                            // non-fiscal thermal task. Axon, Helios, Edoplus and Olivetti models
                            // use the socket protocol task with no database update, no manual
                            // refund and no digital receipt.
                            if (configuration != null) {
                                ModelPrinter modelloFiscale = configuration.getModelloEcr();
                                switch (modelloFiscale.getModelloBase()) {
                                    case TERMICAAXON:
                                    case TERMICA600:
                                    case TERMICA_DCR:
                                    case TERMICA_TAO:
                                        new StampaDemoScontrinoTermica80mm(this, venban, SCONTRINO_CORTESIA).execute();
                                        break;
                                    case AXONHYDRASERIALE:
                                    case AXONHYDRAIP:
                                    case HELIOS:
                                    case EDOPLUS:
                                    case AXONSERVICE:
                                    case AXONSERVICE300:
                                    case AXONSERVICEAP100:
                                    case OLIVETTI_EGO:
                                    case OLIVETTI_WS:
                                    case OLIVETTIPRINTO:
                                    case OLIVETTI_PRO:
                                        new StampaAxonHydraSocketProtocol(this, venban, SCONTRINO_CORTESIA, false, null,null).execute();
                                        break;
                                    default:
                                        MessageController.generateMessage(this, cassiere, DialogType.ERROR, getResources().getString(R.string.dm23), null);
                                        break;
                                }
                            } else {
                                MessageController.generateMessage(this, cassiere, DialogType.ERROR, getResources().getString(R.string.generic_error), null);
                            }
                        });
                        confirmDialog.setNegativeButton(getResources().getString(R.string.cancel), null);
                        confirmDialog.show();
                    } else {
                        MessageController.generateMessage(this, cassiere, DialogType.INFO, getResources().getString(R.string.ftr1), null);
                    }
                    break;
                case R.id.ristampaScontrino:
                    if (venban != null) {
                        ConfirmDialog confirmDialog = new ConfirmDialog(this);
                        confirmDialog.setTitle(getResources().getString(R.string.mcl20));
                        confirmDialog.setSubtitle(getResources().getString(R.string.mcl21));
                        confirmDialog.setPositiveButton(getResources().getString(R.string.yesnext), v1 -> {
                            // Reprints use the same routing as courtesy receipts but pass
                            // RISTAMPA_SCONTRINO. Neither path changes the stored sale, because
                            // the print workers update records only for fiscal operation codes.
                            ModelPrinter modelloFiscale = configuration.getModelloEcr();
                            switch (modelloFiscale.getModelloBase()) {
                                case HELIOS:
                                case EDOPLUS:
                                case AXONHYDRASERIALE:
                                case AXONHYDRAIP:
                                case AXONSERVICE:
                                case AXONSERVICE300:
                                case AXONSERVICEAP100:
                                case OLIVETTI_EGO:
                                case OLIVETTI_WS:
                                case OLIVETTIPRINTO:
                                case OLIVETTI_PRO:
                                    new StampaAxonHydraSocketProtocol(this, venban, RISTAMPA_SCONTRINO, false, null,null).execute();
                                    break;
                                case TERMICAAXON:
                                case TERMICA600:
                                case TERMICA_DCR:
                                case TERMICA_TAO:
                                    new StampaDemoScontrinoTermica80mm(this, venban, RISTAMPA_SCONTRINO).execute();
                                    break;
                                default:
                                    MessageController.generateMessage(this, cassiere, DialogType.ERROR, getResources().getString(R.string.dm23), null);
                                    break;
                            }
                        });
                        confirmDialog.setNegativeButton(getResources().getString(R.string.cancel), null);
                        confirmDialog.show();
                    } else {
                        MessageController.generateMessage(this, cassiere, DialogType.INFO, getResources().getString(R.string.ftr1), null);
                    }
                    break;
                case R.id.stampaFattura:
                    if (venban != null) {
                        // The counter is looked up for the configured invoice series. When no
                        // counter exists, the year check is skipped and the invoice flow starts
                        // directly.
                        Contatore contatoreFattura = dbHandler.getContatoreFattura(configuration.getSerieFattura());
                        if (contatoreFattura != null) {
                            // the invoice counter belongs to a previous year: ask whether to reset it
                            if (!contatoreFattura.getDataContatore().equalsIgnoreCase(String.valueOf(DateController.currentYear()))) {
                                ConfirmDialog dialog = new ConfirmDialog(this);
                                dialog.setTitle("Attenzione");
                                dialog.setSubtitle(getString(R.string.fiscalyearChange));
                                // Resetting writes a zero counter for the current year before
                                // printing; refusing prints with the existing counter. The return
                                // below stops the fall-through to printFattura, which would
                                // otherwise open the invoice dialog a second time.
                                dialog.setPositiveButton("Si, azzera", view -> resetContantoreFattura(venban));
                                dialog.setNegativeButton("Non azzerare", view -> printFattura(venban));
                                dialog.show();
                                return;
                            }
                        }
                        printFattura(venban);
                    } else {
                        MessageController.generateMessage(this, cassiere, DialogType.INFO, getResources().getString(R.string.ftr1), null);
                    }
                    break;
                case R.id.scontrinoFiscale:
                    // This branch reads venban without the null check used by the other buttons.
                    // It then classifies the sale's rows before choosing a dialog.
                    ConfirmDialog confirmDialog = new ConfirmDialog(this);
                    // testReso: every row is a refund; testEmesso: at least one row is a refund
                    boolean testReso = true, testEmesso = false;
                    TreeNode<VenbanRow> venbanRow = dbHandler.getVenbanRowsByVenbanId(venban.getId(), false);
                    // Example: rows of type VE, VE, RE leave testReso false and testEmesso true,
                    // so the user must pick which part to print. Rows RE, RE leave both true,
                    // giving the pure-refund branch. Rows without any RE leave both false, giving
                    // the plain-sale branch.
                    for (VenbanRow vr : venbanRow.toValueList()) {
                        if (!vr.getTipo().equalsIgnoreCase("RE"))
                            testReso = false;
                        if (vr.getTipo().equalsIgnoreCase("RE"))
                            testEmesso = true;
                    }
                    // Sale and refund rows are mixed, so the user picks which part to print. A
                    // result of NOP means nothing was chosen.
                    if (testEmesso && !testReso) {
                        RistampaMovimentoDialog ristampaMovimentoDialog = new RistampaMovimentoDialog(this, venban);
                        ristampaMovimentoDialog.setOnDismissListener(dialog -> {
                            if (ristampaMovimentoDialog.getTipoOperazione() != NOP)
                                printFiscal(venban, ristampaMovimentoDialog.getTipoOperazione(), null, true);
                        });
                        ristampaMovimentoDialog.show();
                    } else {
                        // A pure refund prints directly the first time. Once already printed, the
                        // reprint first collects a ManualRefund through ManualRefundDialog, and a
                        // null result cancels the print.
                        if (testReso) {
                            if (!venban.getFiscaleStampato()) {
                                confirmDialog.setTitle(getResources().getString(R.string.mcl16));
                                confirmDialog.setSubtitle("Proseguire con la stampa del documento di reso ?");
                                confirmDialog.setPositiveButton(getResources().getString(R.string.yesnext), v1 -> printFiscal(venban, STAMPA_RESO_FISCALE, null, true));
                            } else {
                                confirmDialog.setTitle(getResources().getString(R.string.mcl18));
                                confirmDialog.setSubtitle("Attenzione. Per il movimento selezionato,è stato già emesso il documento di reso.\n\nEffettuando una ristampa,il contatore del numero scontrino verrà incrementato e l'importo verrà aggiunto nella chiusura fiscale.\n\nProseguire con la ristampa del documento di reso ?");
                                confirmDialog.setPositiveButton(getResources().getString(R.string.yesnext), v1 -> {
                                    ManualRefundDialog manualRefundDialog = new ManualRefundDialog(this);
                                    manualRefundDialog.setOnDismissListener(dialog -> {
                                        if (manualRefundDialog.getManualRefund() != null)
                                            printFiscal(venban, STAMPA_RESO_FISCALE, manualRefundDialog.getManualRefund(), true);
                                    });
                                    manualRefundDialog.show();
                                });
                            }
                        } else {
                            // For a plain sale, updateDB takes the sale's printed flag. A first
                            // print (false) only updates the existing record with the operation
                            // number. A reprint (true) makes the print worker store the sale as a
                            // new record dated today.
                            if (!venban.getFiscaleStampato()) {
                                confirmDialog.setTitle(getResources().getString(R.string.mcl16));
                                confirmDialog.setSubtitle(getResources().getString(R.string.mcl17));
                            } else {
                                confirmDialog.setTitle(getResources().getString(R.string.mcl18));
                                confirmDialog.setSubtitle(getResources().getString(R.string.mcl19));
                            }
                            confirmDialog.setPositiveButton(getResources().getString(R.string.yesnext), v1 -> printFiscal(venban, STAMPA_SCONTRINO_FISCALE, null, venban.getFiscaleStampato()));
                        }
                        confirmDialog.setNegativeButton(getResources().getString(R.string.cancel), null);
                        confirmDialog.show();
                    }
                    break;
                case R.id.visPdf:
                    // The digital receipt record is looked up again at click time and linked to
                    // the sale before the download, because the download and viewer use the sale
                    // data it carries.
                    if (venban != null) {
                        ItemDigitalVenban itemDigitalVenban = dbHandler.haveADigitalSC(venban.getId());
                        if (itemDigitalVenban != null) {
                            itemDigitalVenban.setVenban(venban);
                            downloadAndOpenPDFScontrino(itemDigitalVenban);
                        } else {
                            MessageController.generateMessage(this, cassiere, DialogType.WARNING, "Nessun scontrino digitale trovato!", null);
                        }
                    } else {
                        MessageController.generateMessage(this, cassiere, DialogType.INFO, getResources().getString(R.string.ftr1), null);
                    }
                    break;
                case R.id.dettagliMovimento:
                    if (venban != null) {
                        new MovimentoDettagliDialog(this, venban, false).show();
                    } else {
                        MessageController.generateMessage(this, cassiere, DialogType.INFO, getResources().getString(R.string.ftr1), null);
                    }
                    break;
            }
        };

        // The buttons differ only by view id, which the shared listener switches on.
        eliminaMovimento.setOnClickListener(listener);
        ristampaScontrino.setOnClickListener(listener);
        effettuaFattura.setOnClickListener(listener);
        visPdf.setOnClickListener(listener);
        scontrinoCortesia.setOnClickListener(listener);
        dettagliMovimento.setOnClickListener(listener);
        scontrinoFiscale.setOnClickListener(listener);

        // Starting visibility comes from the licence. Retail licences hide the table and room
        // labels, and the WyStat view is hidden without that licence. Without a licence object the
        // fiscal print buttons are hidden.
        if (ao != null) {
            if (ao.isRetail()) {
                tTavolo.setVisibility(View.GONE);
                tSala.setVisibility(View.GONE);
            }
            if (!ao.CheckWystatLicenceActivation()) {
                findViewById(R.id.tsy).setVisibility(View.GONE);
            }
            if (configuration != null) {
                ModelPrinter modelloFiscale = configuration.getModelloEcr();
                // These values matter little in practice: the panel is hidden until a row is
                // selected, and the selection listener then sets each print button again.
                if (modelloFiscale.isConfigured()) {
                    ristampaScontrino.setVisibility(View.VISIBLE);
                    scontrinoCortesia.setVisibility(View.VISIBLE);
                    scontrinoFiscale.setVisibility(View.VISIBLE);
                } else {
                    scontrinoFiscale.setVisibility(View.GONE);
                    ristampaScontrino.setVisibility(View.GONE);
                    scontrinoCortesia.setVisibility(View.GONE);
                }
            }
        } else {
            scontrinoFiscale.setVisibility(View.GONE);
            ristampaScontrino.setVisibility(View.GONE);
            scontrinoCortesia.setVisibility(View.GONE);
        }

        // When the filter dialog closes, its result replaces the stored filter and the list
        // reloads, whatever button closed it.
        fabSearch.setOnClickListener(v -> {
            MovimentiCassaFilterDialog dialog = new MovimentiCassaFilterDialog(this, cassiere, itemSearchMovimentiCassa, ao.isRistorazione());
            dialog.setOnDismissListener(dialog1 -> {
                itemSearchMovimentiCassa = dialog.getItemSearchMovimentiCassa();
                new LoadMovimentiWorker(this, itemSearchMovimentiCassa).execute();
            });
            dialog.show();
        });

        // The first load uses empty text fields, zero numeric fields and the receipt search type.
        // Later fallback filters put today's date in the third field instead.
        itemSearchMovimentiCassa = new ItemSearchMovimentiCassa("", 0, "", 0,0, RicercaMovimentoType.SCONTRINO, -1);
        new LoadMovimentiWorker(this, itemSearchMovimentiCassa).execute();
    }

    /**
     * Loads the sales matching a filter off the UI thread behind a progress dialog, then hands
     * them to the adapter. It also refreshes the digital-receipt capability flag.
     */
    private class LoadMovimentiWorker extends AsyncTask<Void, Boolean, Boolean> {
        private final Context mContext;
        private final ItemSearchMovimentiCassa itemSearchMovimentiCassa;
        private CustomProgressDialog pd;
        private ArrayList<Venban> venbans;

        public LoadMovimentiWorker(Context context, ItemSearchMovimentiCassa itemSearchMovimentiCassa) {
            mContext = context;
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
        protected Boolean doInBackground(Void... voids) {
            // Axon fiscal models ask the printer whether it supports digital receipts, which is
            // why this runs in the background. Olivetti models are always treated as capable. Any
            // other model leaves the previous value in place.
            ModelPrinter modelloEcr = configuration.getModelloEcr();
            if (modelloEcr != null) {
                if (modelloEcr.isAxonFiscal()) {
                    canDoDigitalFiscal = new AxonPrinter(mContext, modelloEcr).candDoScontrinoDigitale();
                } else if (modelloEcr.isOlivetti()) {
                    canDoDigitalFiscal = true;
                }
            }
            venbans = dbHandler.getAllVenbans(itemSearchMovimentiCassa, ao.isRistorazione(), false);
            // False for both a null and an empty result; onPostExecute treats the two the same
            // way.
            return !(venbans == null || venbans.isEmpty());
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (pd != null && pd.isShowing())
                pd.cancel();
            // An empty list replaces the missing result, so the adapter is always given a non-null
            // list and the user gets the no-data message.
            if (!aBoolean) {
                venbans = new ArrayList<Venban>();
                MessageController.generateMessage(mContext, cassiere, DialogType.INFO, getResources().getString(R.string.ma_str1), null);
            }
            myCustomAdapter.setVenbans(venbans);
            // The adapter content was replaced, so any earlier selection no longer applies and the
            // action panel is hidden.
            ll1.setVisibility((View.GONE));
        }
    }

    /**
     * Logs the reset, then sets the invoice counter of the configured series to zero, dated with
     * the current year. Only when that database write reports success does the invoice flow
     * continue; otherwise an error is shown and nothing is printed.
     */
    private void resetContantoreFattura(Venban venban) {
        String serieFattura = configuration.getSerieFattura();
        MainLogger.getInstance(this).writeLog(cassiere, "REIMPOSTATO CONTATORE FATTURA 0 serie " + serieFattura);
        if (dbHandler.resetContatoreFattura(0, String.valueOf(DateController.currentYear()), serieFattura))
            printFattura(venban);
        else
            MessageController.generateMessage(this, cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
    }

    /**
     * Asks for the address to which a digital receipt is sent, pre-filled from an existing digital
     * receipt record when that record has a non-empty email. When showPaper is true, a second
     * button prints on paper instead with no digital item.
     */
    private void chooseReprintFiscalEmail(ItemDigitalVenban itemDigitalVenban, Venban venban, ManualRefund manualRefund, int tipoOperazione, boolean updateDB, boolean showPaper) {
        CustomOperationDialog dialog = new CustomOperationDialog(this);
        dialog.setTitle("Emetti scontrino ");
        dialog.setMessage("Digitare indirizzo email a cui recapitare lo scontrino");
        AppCompatEditText edEmail = new AppCompatEditText(this);
        edEmail.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        dialog.addView(new ItemView(edEmail));
        if (itemDigitalVenban != null && !itemDigitalVenban.getEmail().isEmpty()) {
            edEmail.setText(itemDigitalVenban.getEmail());
            edEmail.setSelection(itemDigitalVenban.getEmail().length());
        }

        dialog.setPositiveButton("Scontrino digitale", view -> {
            // Blank input and input rejected by Utils.validateEmail both show a warning, and in
            // that case no print task starts.
            if (edEmail.getText().toString().trim().isEmpty() || !Utils.validateEmail(edEmail.getText().toString())) {
                MessageController.generateMessage(this, cassiere, DialogType.WARNING, "Email non valida!", null);
            } else {
                // The new digital item carries the sale id, an empty second field and the typed
                // address. StampaAxonHydraSocketProtocol uses that address both as the printer's
                // email argument and, after a successful fiscal print, to save and send the
                // digital receipt.
                new StampaAxonHydraSocketProtocol(this, venban, tipoOperazione, updateDB, manualRefund, new ItemDigitalVenban(venban.getId(), "", edEmail.getText().toString())).execute();
            }
        });
        if (showPaper)
            dialog.setSecondOption("Scontrino cartaceo", view -> new StampaAxonHydraSocketProtocol(this, venban, tipoOperazione, updateDB, manualRefund, null).execute());
        dialog.show();
    }

    /**
     * Offers a QR code or a paper receipt. For the QR option the literal "qrcode" goes in the
     * email field, so the non-empty email check after printing still saves and sends the digital
     * receipt.
     */
    private void chooseReprintFiscalQrCode(Venban venban, ManualRefund manualRefund, int tipoOperazione, boolean updateDB) {
        ConfirmDialog confirmDialog1 = new ConfirmDialog(this);
        confirmDialog1.setTitle("Emetti scontrino");
        confirmDialog1.setSubtitle("Come vuoi procedere ?");
        confirmDialog1.setPositiveButton("Genera QrCode", view -> new StampaAxonHydraSocketProtocol(this, venban, tipoOperazione, updateDB, manualRefund, new ItemDigitalVenban(venban.getId(), "", "qrcode")).execute());
        confirmDialog1.setNegativeButton("Scontrino cartaceo", view -> new StampaAxonHydraSocketProtocol(this, venban, tipoOperazione, updateDB, manualRefund, null).execute());
        confirmDialog1.setCloseButton();
        confirmDialog1.show();
    }

    /**
     * Routes a fiscal receipt or refund print by printer family. For models that can issue digital
     * receipts, on a non-basic licence, it first settles how the receipt is delivered; every other
     * case prints on paper.
     */
    private void printFiscal(Venban venban, int tipoOperazione, ManualRefund manualRefund, boolean updateDB) {
        ModelPrinter modelloFiscale = configuration.getModelloEcr();
        switch (modelloFiscale.getModelloBase()) {
            case TERMICA_DCR:
            case TERMICA_TAO:
            case TERMICAAXON:
            case TERMICA600:
                // Thermal models print through StampaDemoScontrinoContantiTermica80mm, which
                // receives only the sale.
                new StampaDemoScontrinoContantiTermica80mm(this, venban).execute();
                break;
            case AXONHYDRASERIALE:
            case AXONHYDRAIP:
            case HELIOS:
            case EDOPLUS:
            case AXONSERVICE:
            case AXONSERVICE300:
            case AXONSERVICEAP100:
            case OLIVETTI_EGO:
            case OLIVETTI_WS:
            case OLIVETTIPRINTO:
            case OLIVETTI_PRO:
                if (canDoDigitalFiscal && !ao.isBasic()) {
                    // Fetched once here and handed to the email dialog for pre-filling; it may be
                    // null when the sale has no digital receipt yet.
                    ItemDigitalVenban itemDigitalVenban = dbHandler.haveADigitalSC(venban.getId());
                    switch (configuration.getTypeScDigitale()) {
                        case EMAIL:
                            chooseReprintFiscalEmail(itemDigitalVenban, venban, manualRefund, tipoOperazione, updateDB, true);
                            break;
                        case QRCODE:
                            chooseReprintFiscalQrCode(venban, manualRefund, tipoOperazione, updateDB);
                            break;
                        case EMAIL_OR_QRCODE:
                            // The chooser's result is cast to ScDigitaleSendType. EMAIL opens the
                            // email dialog without the paper option, since NONE already stands for
                            // paper; QRCODE prints with the "qrcode" item; NONE prints with no
                            // digital item.
                            ChooseOpDialog chooseOpDialog = new ChooseOpDialog<>(this, ChooseOp.REPRINT_SCDIGITALE);
                            chooseOpDialog.setOnDismissListener(dialog -> {
                                switch ((ScDigitaleSendType) chooseOpDialog.getTipoOperazione()) {
                                    case EMAIL:
                                        chooseReprintFiscalEmail(itemDigitalVenban, venban, manualRefund, tipoOperazione, updateDB, false);
                                        break;
                                    case QRCODE:
                                        new StampaAxonHydraSocketProtocol(this, venban, tipoOperazione, updateDB, manualRefund, new ItemDigitalVenban(venban.getId(), "", "qrcode")).execute();
                                        break;
                                    case NONE:
                                        new StampaAxonHydraSocketProtocol(this, venban, tipoOperazione, updateDB, manualRefund, null).execute();
                                        break;
                                }
                            });
                            chooseOpDialog.show();
                            break;
                    }
                } else
                    new StampaAxonHydraSocketProtocol(this, venban, tipoOperazione, updateDB, manualRefund, null).execute();
                break;
            default:
                // Models outside both lists cannot print fiscal documents from this screen, and
                // only a message is shown.
                MessageController.generateMessage(this, cassiere, DialogType.INFO, getResources().getString(R.string.dm23), null);
                break;
        }
    }

    /**
     * Prints a sale as a receipt on a thermal printer and, on success, marks it completed and
     * fiscally printed in the database.
     */
    protected class StampaDemoScontrinoContantiTermica80mm extends AsyncTask<Void, Integer, ReplyPacketData> {
        private final Context mContext;
        private final Venban venban;
        private final TermicPrinterWorker epsonPrinterWorker;
        private ArrayList<Nota> note;
        private CustomProgressDialog pd;

        @Override
        public void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(getResources().getString(R.string.waiting));
            pd.setMessage(getResources().getString(R.string.rf35));
            pd.show();
        }

        public StampaDemoScontrinoContantiTermica80mm(Context context, Venban venban) {
            this.mContext = context;
            this.venban = venban;
            epsonPrinterWorker = new TermicPrinterWorker(context, configuration.getModelloEcr());
        }

        @Override
        protected ReplyPacketData doInBackground(Void... voids) {
            // Notes are read in the background for both connection types, because onPostExecute
            // needs them for USB printing.
            note = dbHandler.getNoteScontrinoByVenbanId(venban.getId());
            // Network printers print here in the background. For USB, a reply with code 0 is
            // returned here and later replaced by the result of the real print, which runs in
            // onPostExecute on the UI thread.
            if (!epsonPrinterWorker.isUsb())
                return epsonPrinterWorker.stampaDemoScontrino(venban, 0, 0, note, "", null);
            else
                return new TermicReplyPacketData(0, "");
        }

        @Override
        protected void onPostExecute(ReplyPacketData replyPacketData) {
            if (epsonPrinterWorker.isUsb())
                replyPacketData = epsonPrinterWorker.stampaDemoScontrino(venban, 0, 0, note, "", null);
            if (pd.isShowing())
                pd.dismiss();
            // Success sets both flags and saves the sale. Failure shows the printer's error
            // message and leaves the record unchanged.
            if (replyPacketData.isSuccess()) {
                venban.setCompleted(true);
                venban.setFiscaleStampato(true);
                dbHandler.updateVenbanById(venban);
            } else
                MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, replyPacketData.getErrorMessage(), null);
        }
    }

    /**
     * Prints a non-fiscal copy (reprint or courtesy receipt) of a sale on a thermal printer. It
     * uses the same USB handling as the fiscal thermal task.
     */
    protected class StampaDemoScontrinoTermica80mm extends AsyncTask<Void, Integer, TermicReplyPacketData> {
        private final Context mContext;
        private final Venban venban;
        private final int tipo;
        private final TermicPrinterWorker epsonPrinterWorker;
        private ArrayList<Nota> note;
        private CustomProgressDialog pd;

        @Override
        public void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(getResources().getString(R.string.waiting));
            pd.setMessage(getResources().getString(R.string.rf35));
            pd.show();
        }

        public StampaDemoScontrinoTermica80mm(Context context, Venban venban, int type) {
            this.mContext = context;
            this.venban = venban;
            this.tipo = type;
            epsonPrinterWorker = new TermicPrinterWorker(context, configuration.getModelloEcr());
        }

        @Override
        protected TermicReplyPacketData doInBackground(Void... voids) {
            note = dbHandler.getNoteScontrinoByVenbanId(venban.getId());
            if (!epsonPrinterWorker.isUsb())
                return epsonPrinterWorker.stampaDemoScontrinoNonFiscale(venban, note, tipo);
            else
                return new TermicReplyPacketData(0, "");
        }

        @Override
        protected void onPostExecute(TermicReplyPacketData replyPacketData) {
            if (epsonPrinterWorker.isUsb())
                replyPacketData = epsonPrinterWorker.stampaDemoScontrinoNonFiscale(venban, note, tipo);
            if (pd.isShowing())
                pd.dismiss();
            if (replyPacketData.isSuccess()) {
                // Only the fiscal operation codes mark the sale as printed. Courtesy receipts and
                // reprints leave the stored sale unchanged.
                if (tipo == STAMPA_SCONTRINO_FISCALE || tipo == STAMPA_RESO_FISCALE) {
                    venban.setCompleted(true);
                    venban.setFiscaleStampato(true);
                    dbHandler.updateVenbanById(venban);
                }
            } else
                MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, replyPacketData.getErrorMessage(), null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.anagrafica, menu);
        if (!cassiere.getFlagEsportaExcel()) {
            menu.findItem(R.id.action_funzioni).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_funzioni) {
            // Action 1 opens the receipt export. Action 2 is added only with a WyStat licence: it
            // asks for an authorization code through a password dialog, then runs the resync
            // dialog and reloads the list with the current filter once that dialog is dismissed.
            QuickAction quickAction1 = new QuickAction(this, QuickAction.VERTICAL);
            quickAction1.addActionItem(new ActionItem(1, "Esportazione scontrini", getResources().getDrawable(R.drawable.ic_xls, null)));
            if (ao.CheckWystatLicenceActivation()) {
                quickAction1.addActionItem(new ActionItem(2, getString(R.string.resyncWyStat), getResources().getDrawable(R.drawable.ic_resync, null)));
            }
            quickAction1.setOnActionItemClickListener((quickAction, pos, actionId) -> {
                switch (actionId) {
                    case 1:
                        new EsportaMovimentiCassaDialog(this, ao, false).show();
                        break;
                    case 2:
                        WycashController.createCustomPasswordDialog(this, "Codice autorizzazione", "AUTH_CODE_PLACEHOLDER", v -> {
                            ResyncScontriniWyStatDialog resyncScontriniDialog = new ResyncScontriniWyStatDialog(this);
                            resyncScontriniDialog.setOnDismissListener(dialogInterface -> {
                                new LoadMovimentiWorker(this, itemSearchMovimentiCassa).execute();
                            });
                            resyncScontriniDialog.show();
                        }).show();
                        break;
                    default:
                        break;
                }
            });
            quickAction1.show(findViewById(R.id.action_funzioni));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adjusts stock for every row of a sale through decrementaScorta. When isAReso is true, each
     * row is first turned into a refund: for example, a row of qty 3 becomes type RE with qty -3
     * before the stock call. The rows are changed in place.
     */
    private void AggiornaScorte(TreeNode<VenbanRow> venbanRowTree, boolean isAReso) {
        for (VenbanRow venbanRow : venbanRowTree.toValueList()) {
            if (isAReso) {
                venbanRow.setTipo("RE");
                venbanRow.setQty(-venbanRow.getQty());
            }
            dbHandler.decrementaScorta(venbanRow);
        }
    }

    /**
     * Same stock update over a plain list. Called with false after a fiscal print, so each row
     * keeps its own type and quantity.
     */
    private void AggiornaScorte(ArrayList<VenbanRow> venbanRowTree, boolean isAReso) {
        for (VenbanRow venbanRow : venbanRowTree) {
            if (isAReso) {
                venbanRow.setTipo("RE");
                venbanRow.setQty(-venbanRow.getQty());
            }
            dbHandler.decrementaScorta(venbanRow);
        }
    }

    /**
     * Talks to Axon-family or Olivetti WS fiscal printers for reprints, courtesy receipts, fiscal
     * receipts and refund documents. After a successful fiscal print it stores the printed sale
     * and its rows, updates stock, optionally sends the digital receipt, and reloads the list.
     */
    private class StampaAxonHydraSocketProtocol extends AsyncTask<Void, Integer, ReplyPacketData> {

        private final Context mContext;
        private final int tipoOperazione;
        private final boolean updateDB;
        private CustomProgressDialog pd;
        private final Venban venban;
        /**
         * Number of the fiscal closure read from the printer just before a fiscal print. It is
         * stored on the new sale record when updateDB is true.
         */
        private int zClosure;
        /**
         * Set in the background and read in onPostExecute by the paper-end worker. It stays null
         * when the background work returns early, but then the reply is also null and this field
         * is not used.
         */
        private ModelPrinter modelloFiscale;
        private final ManualRefund manualRefund;
        private final ItemDigitalVenban itemDigitalVenban;

        public StampaAxonHydraSocketProtocol(Context context, Venban venban, int tipoOperazione, boolean updateDB, ManualRefund manualRefund, ItemDigitalVenban itemDigitalVenban) {
            this.mContext = context;
            this.tipoOperazione = tipoOperazione;
            this.updateDB = updateDB;
            this.zClosure = 0;
            this.manualRefund = manualRefund;
            this.venban = venban;
            this.itemDigitalVenban = itemDigitalVenban;
        }

        @Override
        public void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(getResources().getString(R.string.waiting));
            pd.setMessage(getResources().getString(R.string.rf35));
            pd.show();
        }

        @Override
        public ReplyPacketData doInBackground(Void... voids) {
            // Nothing is sent to the printer when the sale is null or getNoEscludiFiscale is
            // false. The null return leads to a warning in onPostExecute.
            if (venban != null && dbHandler.getNoEscludiFiscale(venban.getId())) {
                modelloFiscale = configuration.getModelloEcr();
                switch (modelloFiscale.getModelloBase()) {
                    case OLIVETTI_EGO:
                    case OLIVETTI_WS:
                        OlivettiWS olivettiWS = new OlivettiWS(mContext, modelloFiscale);
                        switch (tipoOperazione) {
                            case RISTAMPA_SCONTRINO:
                                return olivettiWS.ristampaScontrinoNonFiscale(venban.getId());
                            case SCONTRINO_CORTESIA:
                                return olivettiWS.stampaScontrinoCortesia(venban.getId());
                            case STAMPA_RESO_FISCALE:
                                // The closure number is read before printing, so the stored value
                                // is the one current when the receipt was issued.
                                zClosure = olivettiWS.getZClosure();
                                return olivettiWS.ristampaResoFiscale(venban.getId(),manualRefund,itemDigitalVenban);
                            default:
                                zClosure = olivettiWS.getZClosure();
                                // The fourth payment is split by the follow-with-invoice flag. For
                                // a sale with paga4 = 20, the 20 goes to the earlier of the two
                                // slots when isSegueFattura is false and to the later slot when it
                                // is true, with 0 in the other.
                                return olivettiWS.stampaScontrinoFiscale(new ItemStampaFiscale(
                                        cassiere, dbHandler.getTavoloById(venban.getIdTavolo()), dbHandler.getSalaById(venban.getIdSala()),
                                        1, venban.getPaga1(), venban.getPaga2(), venban.getPaga3(), 0, 0,
                                        (!venban.isSegueFattura() ? venban.getPaga4() : 0), (venban.isSegueFattura() ? venban.getPaga4() : 0),
                                        venban.getTotale(), venban, venban.getScontrinoParlante(), new HashMap<>(), null,
                                        dbHandler.getVenbanRowsByVenbanId(venban.getId(), false), 0, new ArrayList<>(), null,
                                        dbHandler.getFidelity(venban.getFidelity(), venban.getIdFidelity()), null, null, null, 0, null,
                                        (itemDigitalVenban != null) ? itemDigitalVenban.getEmail() : "", MovTypeConto.ALL, null, VenTypeAcconto.NOTHING), updateDB
                                ).getReplyPacketData();
                        }
                    // Every Olivetti case above returns, so control never falls through into this
                    // branch from there. All remaining models, including OLIVETTIPRINTO,
                    // OLIVETTI_PRO, HELIOS and EDOPLUS, are driven through AxonPrinter.
                    default:
                        AxonPrinter axonPrinter = new AxonPrinter(mContext, modelloFiscale);
                        ItemResponseFiscal itemResponseFiscal;
                        switch (tipoOperazione) {
                            case RISTAMPA_SCONTRINO:
                                return axonPrinter.ristampaScontrinoNonFiscale(venban.getId());
                            case SCONTRINO_CORTESIA:
                                return axonPrinter.stampaScontrinoCortesia(venban.getId());
                            case STAMPA_RESO_FISCALE:
                                zClosure = axonPrinter.getZClosure();
                                return axonPrinter.ristampaResoFiscale(venban.getId(),manualRefund,itemDigitalVenban);
                            default:
                                zClosure = axonPrinter.getZClosure();
                                // A room or table id of 0 means a counter sale, so default counter
                                // objects are built instead of a database lookup; the Olivetti
                                // branch looks up both ids directly.
                                Sala sala = (venban.getIdSala() == 0) ? Sala.TypeSala.BANCO.getSala(0) : dbHandler.getSalaById(venban.getIdSala());
                                Tavolo tavolo = (venban.getIdTavolo() == 0) ? Tavolo.createBanco() : dbHandler.getTavoloById(venban.getIdTavolo());
                                itemResponseFiscal = axonPrinter.stampaScontrinoFiscale(new ItemStampaFiscale(
                                        cassiere, tavolo, sala,
                                        1, venban.getPaga1(), venban.getPaga2(), venban.getPaga3(), 0, 0,
                                        (!venban.isSegueFattura() ? venban.getPaga4() : 0), (venban.isSegueFattura() ? venban.getPaga4() : 0),
                                        venban.getTotale(), venban, venban.getScontrinoParlante(), new HashMap<>(), null,
                                        dbHandler.getVenbanRowsByVenbanId(venban.getId(), false), 0, new ArrayList<>(), null,
                                        dbHandler.getFidelity(venban.getFidelity(), venban.getIdFidelity()), null, null, null, 0, null, (itemDigitalVenban != null) ? itemDigitalVenban.getEmail() : "", MovTypeConto.ALL,null, VenTypeAcconto.NOTHING), updateDB);
                                // The operation number arrives in ItemResponseFiscal and is copied
                                // into the reply, because onPostExecute reads it only from the
                                // reply.
                                itemResponseFiscal.getReplyPacketData().setNumeroOperazione(itemResponseFiscal.getNumOperazione());
                                return itemResponseFiscal.getReplyPacketData();
                        }
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(ReplyPacketData replyPacketData) {
            if (pd != null && pd.isShowing())
                pd.dismiss();
            if (replyPacketData != null) {
                if(replyPacketData instanceof OlivettiWSResponse){
                    OlivettiWSResponse response = (OlivettiWSResponse)replyPacketData;
                    // Running out of paper starts the paper-end worker, and the reply is then
                    // marked successful, so the receipt is handled as printed.
                    if(response.isPaperEnd()) {
                        new OlivettiWSPaperEndWorker(mContext, modelloFiscale).execute();
                        response.setSuccess();
                    }
                }
                if (replyPacketData.isSuccess()) {
                    int numeroOperazione = replyPacketData.getNumeroOperazione();
                    // Reprints and courtesy receipts skip the database work and only reload the
                    // list.
                    if (tipoOperazione == STAMPA_SCONTRINO_FISCALE || tipoOperazione == STAMPA_RESO_FISCALE) {
                        // A zero operation number means the printer gave no receipt number, and
                        // the sale record is left unchanged.
                        if (numeroOperazione != 0) {
                            venban.setNumero(numeroOperazione);
                            venban.setFiscaleStampato(true);
                            // Reprints (updateDB true) store the receipt as a new sale dated
                            // today, not yet synced, not invoiced and with a zero print counter.
                            // The rows matching the operation are copied to it.
                            if (updateDB) {
                                venban.setSync(false);
                                venban.setzClosure(zClosure);
                                venban.setData(DateController.internToday());
                                venban.setDataVar(DateController.internToday());
                                venban.setDataIns(DateController.internToday());
                                venban.setFatturato(false);
                                venban.setRfPrinted(0);
                                TreeNode<VenbanRow> venbanRowTree = dbHandler.getVenbanRowsByVenbanId(venban.getId(), false);
                                // The new record starts from the sale's current fields. Its id is
                                // kept for the copied rows, and venban itself switches to that id
                                // further down.
                                long idNewVenban = dbHandler.newVenban(venban);
                                ArrayList<VenbanRow> resoRows = new ArrayList<VenbanRow>();
                                double totalResoSegueFattura = 0, totPezziReso = 0;
                                // Only the rows matching the operation are moved to the new sale:
                                // refund rows for a refund print, all others for a sale print.
                                // Refund totals and quantities are summed from every row whatever
                                // the operation.
                                for (VenbanRow venbanRow : venbanRowTree.toValueList()) {
                                    if ((tipoOperazione == STAMPA_RESO_FISCALE && venbanRow.getTipo().equalsIgnoreCase("RE")) ||
                                            (tipoOperazione == STAMPA_SCONTRINO_FISCALE && !venbanRow.getTipo().equalsIgnoreCase("RE"))) {
                                        venbanRow.setIdVenban(idNewVenban);
                                        dbHandler.newVenbanRowAndUpdateRef(venbanRow);
                                        resoRows.add(venbanRow);
                                    }
                                    if (venbanRow.getTipo().equalsIgnoreCase("RE")) {
                                        totalResoSegueFattura += venbanRow.getTotale();
                                        totPezziReso += venbanRow.getQty();
                                    }

                                }
                                // A refund print uses only the refund sum: rows of 12.34 and 7.011
                                // give a total and first payment of 19.35. A sale print adds the
                                // absolute refund amounts back: a total of 30.00 with refunds of
                                // -10.00 becomes 40.00, paga1 grows by 10.00 and paga9 is cleared.
                                if (tipoOperazione == STAMPA_RESO_FISCALE) {
                                    venban.setTotale(Precision.round(totalResoSegueFattura, 2, BigDecimal.ROUND_HALF_UP));
                                    venban.setTotalePezzi(totPezziReso);
                                    venban.setPaga1(venban.getTotale());
                                } else {
                                    venban.setTotalePezzi(Math.abs(totPezziReso) + venban.getTotalePezzi());
                                    venban.setPaga1(Math.abs(totalResoSegueFattura) + venban.getPaga1());
                                    venban.setPaga9(0);
                                    venban.setTotale(Precision.round(Math.abs(totalResoSegueFattura) + venban.getTotale(), 2, BigDecimal.ROUND_HALF_UP));
                                }
                                venban.setId(idNewVenban);
                                dbHandler.updateVenbanById(venban);
                                // Stock is adjusted only for the copied rows, with their types
                                // unchanged.
                                AggiornaScorte(resoRows, false);
                                //pagamenti
                                dbHandler.WriteVenbanCustomPayments(venban.getCustomPayments());
                                //region SCONTRINO DIGITALE
                                if (itemDigitalVenban != null && !itemDigitalVenban.getEmail().isEmpty()) {
                                    // Saves the digital receipt against the new sale, increments
                                    // the stored last digital receipt number by one, and sends the
                                    // receipt.
                                    dbHandler.saveDigitalVenban(itemDigitalVenban.getEmail(), idNewVenban, itemDigitalVenban.getNumeroDigitale());
                                    itemDigitalVenban.setIdVenban(idNewVenban);
                                    itemDigitalVenban.setVenban(venban);
                                    ItemStampaFiscale.setValueDigitalSc(mContext, (ItemStampaFiscale.getLastNumberDigitalSc(mContext) + 1));
                                    WycashController.sendScontrinoDigitale(mContext, configuration.getModelloEcr().isDcrFiscale(), itemDigitalVenban, (result, message) -> {
                                        new LoadMovimentiWorker(mContext, itemSearchMovimentiCassa).execute();
                                    });
                                    // The early return skips the reload below; the send callback
                                    // reloads the list instead, after the sending has finished.
                                    return;
                                }
                                //endregion
                            } else {
                                // A first print keeps the original record and saves only the new
                                // number and the printed flag set above.
                                dbHandler.updateVenbanById(venban);
                            }
                        }
                        // When no filter has been set yet, the reload falls back to receipts
                        // filtered on today's date.
                        if (itemSearchMovimentiCassa == null)
                            itemSearchMovimentiCassa = new ItemSearchMovimentiCassa("", 0, DateController.internTodayDate(), 0,0, RicercaMovimentoType.SCONTRINO, -1);
                        new LoadMovimentiWorker(mContext, itemSearchMovimentiCassa).execute();
                    }
                } else {
                    MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, replyPacketData.getErrorMessage(), null);
                }
            } else {
                // A null reply comes either from a null sale or from a sale for which
                // getNoEscludiFiscale is false; the second case is reported as no operation
                // chosen.
                if (venban == null)
                    MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Non è stato seleionato nessuno scontrino!", null);
                else
                    MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Non è stata scelta nessuna operazione!", null);
            }
        }
    }

    /**
     * Starts invoice creation for a receipt. A sale linked to a client first asks for
     * confirmation, since that client is set up for a summary invoice; otherwise the invoice
     * dialog opens at once. Both paths then check the client type and duplicate numbers before
     * checkSegueFattura.
     */
    private void printFattura(Venban venban) {
        if (venban.getIdCliente() != 0) {
            // The client's company name is read straight from the lookup result, so this line
            // assumes the linked client exists in the database.
            Cliente cliente = dbHandler.getClienteById(venban.getIdCliente());
            ConfirmDialog confirmDialog = new ConfirmDialog(this);
            confirmDialog.setTitle("Attenzione");
            confirmDialog.setSubtitle("Lo scontrino selezionato risulta associato al cliente\n" + cliente.getRagioneSociale() + "\n per l'emissione di una fattura riepilogativa.\nProseguire comunque con la stampa della fattura da scontrino ?");
            confirmDialog.setPositiveButton("Si,prosegui", v -> {
                CreaFatturaDialog creaFatturaDialog = new CreaFatturaDialog(null, cassiere, false);
                creaFatturaDialog.setOnDismissListener(dialog -> {
                    if (creaFatturaDialog.getItemInvoicePrintable() != null) {
                        // A client whose subject type is 4 is refused with an error, and no
                        // invoice is created.
                        if (creaFatturaDialog.getItemInvoicePrintable().getClienteFattura().getTipoSoggetto() != 4) {
                            // An invoice with the same number, date and series already in the
                            // database triggers a warning. Continuing prints anyway with the
                            // duplicate number.
                            if (dbHandler.getInvoiceByNumberAndDate(creaFatturaDialog.getItemInvoicePrintable().getNumeroFattura(), creaFatturaDialog.getItemInvoicePrintable().getDataFattura(), configuration.getSerieFattura()) != null) {
                                ConfirmDialog confirmDialog1 = new ConfirmDialog(this);
                                confirmDialog1.setTitle("Attenzione");
                                confirmDialog1.setSubtitle("Esiste già una fattura emessa con numerazione " + creaFatturaDialog.getItemInvoicePrintable().getNumeroFattura() + "/" + configuration.getSerieFattura() + " nell'anno in corso\nProseguire comunque con la stampa ?");
                                confirmDialog1.setPositiveButton("Si,prosegui", v1 -> checkSegueFattura(venban, creaFatturaDialog.getItemInvoicePrintable()));
                                confirmDialog1.setNegativeButton("Annulla", null);
                                confirmDialog1.show();
                            } else
                                checkSegueFattura(venban, creaFatturaDialog.getItemInvoicePrintable());
                        } else {
                            MessageController.generateMessage(this, cassiere, DialogType.ERROR, "Non è possibile generare una fattura da scontrino ad un cliente Pubblica Amministrazione!", null);
                        }

                    }
                });
                creaFatturaDialog.show(getSupportFragmentManager());
            });
            confirmDialog.setNegativeButton("Annulla", null);
            confirmDialog.show();
        } else {
            // Same checks as the client-linked branch, without the first confirmation.
            CreaFatturaDialog creaFatturaDialog = new CreaFatturaDialog(null, cassiere, false);
            creaFatturaDialog.setOnDismissListener(dialog -> {
                if (creaFatturaDialog.getItemInvoicePrintable() != null) {
                    if (creaFatturaDialog.getItemInvoicePrintable().getClienteFattura().getTipoSoggetto() != 4) {
                        if (dbHandler.getInvoiceByNumberAndDate(creaFatturaDialog.getItemInvoicePrintable().getNumeroFattura(), creaFatturaDialog.getItemInvoicePrintable().getDataFattura(), configuration.getSerieFattura()) != null) {
                            ConfirmDialog confirmDialog1 = new ConfirmDialog(this);
                            confirmDialog1.setTitle("Attenzione");
                            confirmDialog1.setSubtitle("Esiste già una fattura emessa con numerazione " + creaFatturaDialog.getItemInvoicePrintable().getNumeroFattura() + "/" + configuration.getSerieFattura() + " nell'anno in corso\nProseguire comunque con la stampa ?");
                            confirmDialog1.setPositiveButton("Si,prosegui", v1 -> checkSegueFattura(venban, creaFatturaDialog.getItemInvoicePrintable()));
                            confirmDialog1.setNegativeButton("Annulla", null);
                            confirmDialog1.show();
                        } else
                            checkSegueFattura(venban, creaFatturaDialog.getItemInvoicePrintable());
                    } else {
                        MessageController.generateMessage(this, cassiere, DialogType.ERROR, "Non è possibile generare una fattura da scontrino ad un cliente Pubblica Amministrazione!", null);
                    }
                }
            });
            creaFatturaDialog.show(getSupportFragmentManager());
        }
    }

    /**
     * Prints the invoice for the sale selected in the adapter, so the selection must not change
     * while the dialogs are open. The receipt's notes are appended to the invoice notes, creating
     * that list when it is null. saveFattura runs with the print status once printing ends.
     */
    private void launchInvoice(ItemInvoicePrintable itemInvoicePrintable) {
        if (myCustomAdapter.getSelected() >= 0) {
            if (itemInvoicePrintable.getNote() == null) {
                itemInvoicePrintable.setNote(new ArrayList<Nota>());
            }
            Venban venban = myCustomAdapter.getItemSelected();
            itemInvoicePrintable.getNote().addAll(dbHandler.getNoteScontrinoByVenbanId(venban.getId()));
            new StampaFatturaWorker(this, configuration.getModelloFattura(), itemInvoicePrintable, venban, false, false, (printedVenban, invoicePrintable, invoiceDownloadData) -> {
                saveFattura(printedVenban, invoicePrintable, invoiceDownloadData.getStatus());
            }).execute();
        }
    }

    /**
     * When the XML setting is on and the sale was not paid as follow-with-invoice, the user must
     * confirm before printing; otherwise the invoice prints at once.
     */
    private void checkSegueFattura(Venban venban, ItemInvoicePrintable itemInvoicePrintable) {
        if (!venban.isSegueFattura() && configuration.isXml70()) {
            ConfirmDialog confirmDialog1 = new ConfirmDialog(this);
            confirmDialog1.setTitle("Attenzione");
            confirmDialog1.setSubtitle("Lo scontrino selezionato è stato effettuato con pagamento diverso da NON RISCOSSO FATTURE.\n" + "Per l'emissione della fattura va normalmente utilizzato il pagamento NON RISCOSSO FATTURE\nProseguire comunque con la stampa ?");
            confirmDialog1.setPositiveButton("Si,prosegui", v1 -> launchInvoice(itemInvoicePrintable));
            confirmDialog1.setNegativeButton("Annulla", null);
            confirmDialog1.show();
        } else {
            launchInvoice(itemInvoicePrintable);
        }
    }

    /**
     * Stores the invoice for a printed sale. The amount is the sale total minus its part excluded
     * from fiscal printing. For split-payment clients, the payable amount also subtracts the
     * sale's VAT: a total of 122.00 with 0 excluded and 22.00 VAT gives 100.00, against 122.00
     * otherwise.
     */
    private void saveFattura(Venban venban, ItemInvoicePrintable itemInvoicePrintable, int statusFiscale) {
        double totaleFiscale = dbHandler.getTotaleEsclusoFiscale(venban);
        Fattura fattura = new Fattura(venban.getNumero(), cassiere.getId(), 0, 0, 0, 0,
                itemInvoicePrintable.getNumeroFattura(), itemInvoicePrintable.getClienteFattura().getId(), venban.getId(),configuration.getSerieFattura(),
                itemInvoicePrintable.getDataFattura(), new JSONArray().toString(), "", "", "", "", "", Utils.substract(venban.getTotale(), totaleFiscale),
                itemInvoicePrintable.getPagamentoFTPA(),
                itemInvoicePrintable.getClienteFattura().isSplitPayment() ?
                        Utils.substract(Utils.substract(venban.getTotale(), totaleFiscale), dbHandler.getTotaleIvaByVenban(venban)) : Utils.substract(venban.getTotale(), totaleFiscale),
                itemInvoicePrintable.getClienteFattura().isSplitPayment(), itemInvoicePrintable.getFtPaData(),
                itemInvoicePrintable.getGybRecoverCode(), 0, GYBController.generateTransactionId(), itemInvoicePrintable.getDestinazione());
        long idNewFattura = dbHandler.newFattura(fattura);
        // -1 from newFattura means the insert failed: the counter, the invoiced flag and the
        // sending are all skipped, and an error is shown.
        if (idNewFattura != -1) {
            fattura.setCliente(itemInvoicePrintable.getClienteFattura());
            dbHandler.insertNotaFattura(idNewFattura, itemInvoicePrintable.getNote());
            fattura.setId((int) idNewFattura);
            Contatore contatore = dbHandler.getContatoreFattura(configuration.getSerieFattura());
            // An existing counter with a non-zero id takes the new invoice number. Otherwise a
            // counter is created for the current year and series.
            if (contatore != null && contatore.getId() != 0) {
                dbHandler.updateContatoreFattura(itemInvoicePrintable.getNumeroFattura(),configuration.getSerieFattura());
            } else
                dbHandler.insertContatoreFattura(itemInvoicePrintable.getNumeroFattura(),
                        String.valueOf(DateController.currentYear()), configuration.getSerieFattura());
            JSONArray idFattura = new JSONArray();
            idFattura.put(venban.getId());
            // Marks the single sale as invoiced, which hides the invoice button and blocks
            // deletion on the reload that follows.
            dbHandler.setInvoicedVenbans(idFattura, 1);
            if (itemSearchMovimentiCassa == null)
                itemSearchMovimentiCassa = new ItemSearchMovimentiCassa("", 0, DateController.internTodayDate(), 0,0, RicercaMovimentoType.SCONTRINO, -1);
            new LoadMovimentiWorker(this, itemSearchMovimentiCassa).execute();
            // With immediate sending on, the available credits are checked first. Sending starts
            // only on success; on error the user sees the print outcome plus the error. The code
            // reports status 0 or 1000 as a printed invoice.
            if (configuration.getInvioImmediatoFatture()) {
                new CheckCreditiDisponibiliWorker(this, ao, new ICheckCrediti() {
                    @Override
                    public void OperationSuccess(int code) {
                        ArrayList<Fattura> fatturas = new ArrayList<>();
                        fatturas.add(fattura);
                        sendFatture(fatturas, statusFiscale);
                    }

                    @Override
                    public void OperationError(String error) {
                        MessageController.generateMessage(MovimentiCassaActivity.this, cassiere, DialogType.WARNING,
                                ((statusFiscale == 0 || statusFiscale == 1000) ? "Fattura stampata correttamente!" : "Fattua salvata correttamente,ma non è stata stampata.") +
                                        "\n" + error, null);
                    }
                }).execute();
            } else
                MessageController.generateMessage(this, cassiere, DialogType.SUCCESS, ((statusFiscale == 0 || statusFiscale == 1000) ? "Fattura stampata correttamente!" : "Fattua salvata correttamente,ma c'è stato un errore durante la stampa."), null);
        } else {
            MessageController.generateMessage(this, cassiere, DialogType.ERROR, "Si è verificato un errore durante il savataggio della fattura.Riprovare", null);
        }
    }

    /**
     * Sends the invoices to the cloud service and reports the print outcome plus the sending
     * result. When the worker asks for an auth token, the stored auth is reset and the whole send
     * is retried, which repeats for as long as the worker keeps asking.
     */
    private void sendFatture(ArrayList<Fattura> fatturas, int statusFiscale) {
        SendFatturaToCloudWorker sendFatturaToCloudWorker = new SendFatturaToCloudWorker(this, fatturas, new ISendFattura() {
            @Override
            public void OperationSuccess(ArrayList<ErroreFatturaItem> erroreFatturaItems) {
                MessageController.generateMessage(MovimentiCassaActivity.this, cassiere, DialogType.SUCCESS, ((statusFiscale == 0 || statusFiscale == 1000) ? "Fattura stampata correttamente!" : "Fattua salvata correttamente,ma non è stata stampata.") +
                        "\nLa fattura è stata inviata allo SDI.", null);
            }

            @Override
            public void OperationGenericError(ArrayList<ErroreFatturaItem> erroreFatturaItems) {
                // Only the first error item is shown, so this branch expects the worker to pass at
                // least one item.
                MessageController.generateMessage(MovimentiCassaActivity.this, cassiere, DialogType.WARNING,
                        ((statusFiscale == 0 || statusFiscale == 1000) ? "Fattura stampata correttamente!" : "Fattua salvata correttamente,ma non è stata stampata.") +
                                "\n" + erroreFatturaItems.get(0), null);
            }

            @Override
            public void OperationError(String error) {
                MessageController.generateMessage(MovimentiCassaActivity.this, cassiere, DialogType.WARNING,
                        ((statusFiscale == 0 || statusFiscale == 1000) ? "Fattura stampata correttamente!" : "Fattua salvata correttamente,ma non è stata stampata.") +
                                "\n" + error, null);
            }

            @Override
            public void OperationRequestAuthToken() {
                WycashApplication.resetGYBAuth();
                sendFatture(fatturas, statusFiscale);
            }
        });
        sendFatturaToCloudWorker.execute();
    }

    /**
     * Downloads a digital receipt PDF to a fixed file name in the document directory, overwriting
     * the previous download, then shows it in PdfViewDialog.
     */
    private void downloadAndOpenPDFScontrino(ItemDigitalVenban itemDigitalVenban) {
        String fileName = "sc_digitale_tmp.pdf";
        String path = fileManagerController.getDocumentDir() + fileName;
        FiscalReceiptDownloadTask fiscalReceiptDownloadTask = new FiscalReceiptDownloadTask(this, configuration.getModelloEcr(), itemDigitalVenban, path,
                true, (result, item) -> {
            // The callback receives the progress dialog as its first argument and dismisses it
            // when present.
            if (result != null)
                result.dismiss();
            PdfViewDialog pdfViewDialog = new PdfViewDialog(this, item, itemDigitalVenban, configuration);
            // When the viewer closes with a digital item, its email, sale id and digital number
            // are saved again, keeping any changes made in the viewer.
            pdfViewDialog.setOnDismissListener(dialog -> {
                if (pdfViewDialog.getItemDigitalVenban() != null)
                    dbHandler.saveDigitalVenban(pdfViewDialog.getItemDigitalVenban().getEmail(),
                            pdfViewDialog.getItemDigitalVenban().getIdVenban(), pdfViewDialog.getItemDigitalVenban().getNumeroDigitale());
            });
            pdfViewDialog.show();
        });
        fiscalReceiptDownloadTask.execute();
    }

    /**
     * Cancels a receipt: it first asks the fiscal printer to cancel the document, then, only if
     * that succeeds, marks the sale cancelled, reverses its stock and records the cancellation.
     * The database work runs in the background and the UI update in onPostExecute.
     */
    private class DeleteDocumentoCommercialeWorker extends AsyncTask<Void, Integer, ReplyPacketData> {

        private final Context mContext;
        private final Venban venban;
        private CustomProgressDialog pd;
        private TreeNode<VenbanRow> venbanRows;
        private ModelPrinter modelloFiscale;

        @Override
        public void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(getResources().getString(R.string.waiting));
            pd.setMessage("Elimina movimento in corso...");
            pd.show();
        }

        public DeleteDocumentoCommercialeWorker(Context context, Venban venban) {
            this.mContext = context;
            this.venban = venban;
        }

        @Override
        public ReplyPacketData doInBackground(Void... voids) {
            // The rows are loaded before the printer call so the stock reversal can use them
            // afterwards.
            venbanRows = dbHandler.getVenbanRowsByVenbanId(venban.getId(), false);
            modelloFiscale = configuration.getModelloEcr();
            // This default reply is used when there is no printer model, when getNoEscludiFiscale
            // is false, or when the factory returns no printer. In those cases its isSuccess alone
            // decides whether the local cancellation runs.
            ReplyPacketData printerResult = new AxonMicrelecReplyPacketData(0, "");
            if (modelloFiscale != null && dbHandler.getNoEscludiFiscale(venban.getId())) {
                AbstractPrinter printer = AbstractPrinter.factoryPrinter(mContext, modelloFiscale);
                if (printer != null) printerResult = printer.eliminaScontrino(venban);
            }
            if (printerResult != null && printerResult.isSuccess()) {
                dbHandler.setAnnullatoVenban(venban);
                // Rows are turned into refunds with negated quantities before the stock call; a
                // row of qty 2 goes to decrementaScorta as qty -2.
                if (venbanRows != null) AggiornaScorte(venbanRows, true);
                dbHandler.aggiornaVenbanAnnullati(venban, cassiere, false, Venban.TIPO_SCONTRINO);
            }
            return printerResult;
        }

        @Override
        public void onPostExecute(ReplyPacketData replyPacketData) {
            if (pd.isShowing())
                pd.dismiss();
            // Only a printer that returned a null reply gets here; the default reply is never
            // null.
            if (replyPacketData == null)
                MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Si è verificato un errore di comunicazione con la stampante", null);
            else {
                if (replyPacketData instanceof OlivettiWSResponse) {
                    OlivettiWSResponse response = (OlivettiWSResponse)replyPacketData;
                    // Running out of paper starts the paper-end worker and counts as success for
                    // the message and list update. The database steps had already depended on the
                    // unchanged reply in the background.
                    if (response.isPaperEnd()) {
                        new OlivettiWSPaperEndWorker(mContext, modelloFiscale).execute();
                        response.setSuccess();
                    }
                }
                // On success the row is removed from the adapter directly instead of reloading the
                // list, and the action panel is hidden, since nothing is selected any more.
                if (replyPacketData.isSuccess()) {
                    MessageController.generateMessage(mContext, cassiere, DialogType.SUCCESS, "Movimento eliminato correttamente", null);
                    myCustomAdapter.removeItemSelected();
                    ll1.setVisibility(View.GONE);
                } else
                    MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, replyPacketData.getErrorMessage(), null);
            }
        }
    }
}
