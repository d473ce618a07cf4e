package it.obvedor.wycash.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.WindowManager;
import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.navigation.NavigationView;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.movristo.RowRistoCustomAdapter;
import it.obvedor.wycash.controllers.DisplayController;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.dialogs.LegendaImageDialog;
import it.obvedor.wycash.dialogs.ListiniDialog;
import it.obvedor.wycash.dialogs.ManualRefundDialog;
import it.obvedor.wycash.dialogs.MovimentiGestionaleDialog;
import it.obvedor.wycash.dialogs.NewOrEditAccontoDialog;
import it.obvedor.wycash.dialogs.PulsantiScontiShowDialog;
import it.obvedor.wycash.dialogs.RefundDialog;
import it.obvedor.wycash.dialogs.RichiamaContoDialog;
import it.obvedor.wycash.dialogs.SpostaContoTavoloDialog;
import it.obvedor.wycash.dialogs.StpCRistampaDialog;
import it.obvedor.wycash.dialogs.TurniDialog;
import it.obvedor.wycash.dialogs.acconto.AccontoVisualizzaDialog;
import it.obvedor.wycash.dialogs.choose.ChooseOpDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.MultiSelectionCustomDialog;
import it.obvedor.wycash.evalue.AccontoType;
import it.obvedor.wycash.evalue.ChooseOp;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.MovTypeConto;
import it.obvedor.wycash.evalue.OperationTavolo;
import it.obvedor.wycash.evalue.RichiestaOpType;
import it.obvedor.wycash.evalue.WyPlateform;
import it.obvedor.wycash.interfaces.tavolo.ITavolo;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.Acconto;
import it.obvedor.wycash.models.ManualRefund;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.StpComanda;
import it.obvedor.wycash.models.TastoFunzione;
import it.obvedor.wycash.models.cards.PayedCardBasic;
import it.obvedor.wycash.models.cards.fidelity.Fidelity;
import it.obvedor.wycash.models.cards.gift.GiftCard;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.order.OrdineWydelivery;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.vendita.VenbanRow;
import it.obvedor.wycash.printers.AbstractPrinter;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.workers.SyncProductsPlateFormWorker;
import it.obvedor.wycash.workers.banco.AnnullaContiWorker;
import it.obvedor.wycash.workers.printer.tavolo.display.WriteOnAxonExternalDisplayWorker;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Sale screen for one table of a sala: rows, listino, refund mode, cards, Wydelivery order and
 * deposit state for the current conto.
 */
public class TavoloActivity extends GenericActivity implements NavigationView.OnNavigationItemSelectedListener, ITavolo {
    private int nTurno;
    private Sala thisSala;
    private RowRistoCustomAdapter rowCustomAdapter;
    private ModelPrinter modelloEcr;

    private boolean setDefaultListino;
    private int idListino;
    /**
     * True while refund mode is active, in which case RESO only leaves the mode.
     */
    private boolean reso = false;
    private Fidelity fidelityCard;

    private AppCompatButton btContanti;

    /**
     * When set, opening a deposit is refused.
     */
    private PayedCardBasic cardBasicInserted = null;
    /**
     * When set, transfers to stock are refused.
     */
    private OrdineWydelivery selectedOrdineWydelivery = null;

    /**
     * At most one deposit. AGGIUNGI refuses when set, and VISUALIZZA overwrites it.
     */
    private Acconto acconto;
    private ManualRefund manualRefund = null;

    /**
     * Runs one function-key operation on the current table and conto. Most branches end by giving
     * focus back to the barcode field, directly or via the dialog callback.
     */
    private void doTastoFuzioneOperation(TastoFunzione.Operazione operazione) {
        // Evaluated once, before the switch, for every operation, even those that never use it.
        // The lambdas below (PULSANTI_SCONTO) capture this snapshot from when the button was
        // pressed, not a fresh total at dismiss time. It also dereferences getCurrentConto(), so
        // every operation needs a current conto.
        double totaleResiMovimenti = dbHandler.getTotaleResoByTavoloAndConto(thisTavolo.getId(), thisSala.getId(), thisTavolo.getCurrentConto().getConto()) * (-1);
        switch (operazione) {
            case LEGENDA_RIGHE:
                new LegendaImageDialog(TavoloActivity.this, LegendaImageDialog.TipoLegenda.ROW).show();
                break;
            case AVANZA_TURNO:
                // Turns cannot advance while movements have not been printed to production, or the
                // next turn's comanda would leave them behind.
                if (dbHandler.checkMovimentiRistoToTrasmit(thisTavolo)) {
                    MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.WARNING, "Sono presenti movimenti non ancora stampati ai centri di produzione. Effettuare la stampa della comanda e riprovare.", (view -> this.barcodeRequestFocus()));
                    return;
                }
                // More than one turn is needed. When the current turn is already the highest, the
                // advance is reported as complete and nothing changes.
                if (dbHandler.getTurniByTavoloAndSala(thisTavolo, false).size() > 1) {
                    int maxTurno = dbHandler.getMaxTurnoByTavoloAndSalaAndNConto(thisTavolo);
                    int currTurno = dbHandler.getCurrentTurnoByTavoloAndSalaAndNConto(thisTavolo);
                    if (currTurno == maxTurno)
                        MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.SUCCESS, "Avanzamento turni completato!", (view -> this.barcodeRequestFocus()));
                    else
                        this.UpdateActionItemAvanzaTurno(true);
                } else {
                    //non ci sono altri turni
                    MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.INFO, "Non sono presenti turni!", (view -> this.barcodeRequestFocus()));
                }
                break;
            case SPOSTA_NEL_TAVOLO:
                // Moving to a table is not available in retail mode.
                if (ao.isRetail()) {
                    MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.WARNING, "Verificare la configurazione cassiere", (view -> this.barcodeRequestFocus()));
                    return;
                }
                if (!rowCustomAdapter.isEmpty()) {
                    // Coperti greater than 0 on the current conto tell the dialog that this is a
                    // seated table.
                    boolean isTavolo = dbHandler.getCopertiFromTavoloAndSala(thisTavolo.getId(), thisSala.getId(), thisTavolo.getCurrentConto().getConto()) > 0;
                    SpostaContoTavoloDialog dialog = new SpostaContoTavoloDialog(TavoloActivity.this, thisTavolo, cassiere, isTavolo);
                    dialog.setOnDismissListener(di -> {
                        if (dialog.getTavoloDestinazione() != null) {
                            // An edited description is carried to conto 1 of the destination. The
                            // source description is reset only when the table has no movements
                            // left. For joined tables, both the destination and source ids are
                            // reset.
                            if (thisTavolo.isEditedDesrizione()) {
                                dbHandler.setDescrzioneTavolo(dialog.getTavoloDestinazione().getConto(1), thisTavolo.getDescrizione());
                                if (!dbHandler.containMovimentiTavolo(thisTavolo.getId())) {
                                    if (thisTavolo.getIdUnitoDestinatario() != 0) {
                                        dbHandler.resetDescTavolo(thisTavolo.getIdUnitoDestinatario());
                                        dbHandler.resetDescTavolo(thisTavolo.getIdUnitoSorgente());
                                    } else {
                                        dbHandler.resetDescTavolo(thisTavolo);
                                    }
                                }
                                // The moved conto is reset on the source table before the activity
                                // switches over.
                                dbHandler.resetConto(thisTavolo.getCurrentConto().getConto(), thisTavolo.getId());
                                updateDescConto();
                            }
                            MainLogger.getInstance(TavoloActivity.this).writeLog(cassiere, "AVVIATA PROCEDURA SPOSTA CONTO TAVOLO " + thisTavolo.getId() + " CONTO NUM : " + thisTavolo.getCurrentConto().getConto() + " NEL TAVOLO " + dialog.getTavoloDestinazione().getDescrizione());

                            // Reopens this activity on the destination table.
                            // overridePendingTransition around finish() and
                            // FLAG_ACTIVITY_NO_ANIMATION suppress the transition, so the switch
                            // looks like an in-place reload.
                            Intent intent = createIntent(TavoloActivity.class, dialog.getTavoloDestinazione());
                            overridePendingTransition(0, 0);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            this.finish();
                            overridePendingTransition(0, 0);
                            startActivity(intent);
                        }
                        // Runs on every dismiss, including after finish() above.
                        barcodeRequestFocus();
                    });
                    dialog.show();
                } else {
                    MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.INFO, "Non sono presenti movimenti da trasferire sul tavolo", (view -> this.barcodeRequestFocus()));
                }
                break;
            case CONTI:
                // Conto management is refused while ticket numbering is active (value above 0).
                if (configuration.getStampaTicketComande() > 0) {
                    MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.INFO, "Per utilizzare la gestione conti è necessario disattivare la numerazione ticket.", (view -> this.barcodeRequestFocus()));
                    return;
                }
                RichiamaContoDialog dialog = new RichiamaContoDialog(TavoloActivity.this, thisTavolo, true);
                dialog.setOnDismissListener(di -> {
                    // A value of 0 or below means no conto was chosen.
                    if (dialog.getSelectedConto() > 0) {
                        thisTavolo.updateConto(dialog.getSelectedConto());
                        MainLogger.getInstance(TavoloActivity.this).writeLog(cassiere, "RICHIAMATO CONTO " + dialog.getSelectedConto());
                        resetTavolo();
                    }
                });
                dialog.show();
                break;
            case ANNULLA_CONTI:
                // Runs if the visible list has rows or the table still has movements in the
                // database, for example on other conti. Otherwise nothing at all is shown.
                if (!rowCustomAdapter.isEmpty() || dbHandler.containMovimentiTavolo(thisTavolo)) {
                    // Print is offered only in restaurant mode and only when some movements were
                    // already sent. Both flags are fixed when the dialog opens, not when it is
                    // confirmed.
                    boolean askForStampa = ao.isRistorazione() && dbHandler.checkMovimentiRistoAlredyTrasmit(thisTavolo, 0);
                    boolean mustPrint = cassiere.getOpAnnullaComanda().equals(RichiestaOpType.A_RICHIESTA);
                    ConfirmDialog dialogConfirm = new ConfirmDialog(TavoloActivity.this);
                    dialogConfirm.setTitle("Annulla conti");
                    dialogConfirm.setSubtitle("Eliminare tutti i conti aperti ?");
                    dialogConfirm.setPositiveButton("Si,elimina", view -> {
                        MainLogger.getInstance(TavoloActivity.this).writeLog(cassiere, "AVVIATA PROCEDURA ANNULLA TUTTI I CONTI APERTI");
                        if (askForStampa) {
                            // On the positive button, only SEMPRE prints. MAI and A_RICHIESTA
                            // cancel without printing, because A_RICHIESTA gets its own print
                            // button below.
                            switch (cassiere.getOpAnnullaComanda()) {
                                case MAI:
                                case A_RICHIESTA:
                                    new AnnullaContiWorker(TavoloActivity.this, cassiere, false, thisTavolo, o -> this.resetTavoloAfterAnnullo((Boolean) o)).execute();
                                    break;
                                case SEMPRE:
                                    new AnnullaContiWorker(TavoloActivity.this, cassiere, true, thisTavolo, o -> this.resetTavoloAfterAnnullo((Boolean) o)).execute();
                                    break;
                            }
                        } else {
                            new AnnullaContiWorker(TavoloActivity.this, cassiere, false, thisTavolo, o -> this.resetTavoloAfterAnnullo((Boolean) o)).execute();
                        }
                    });

                    // For A_RICHIESTA the negative slot becomes "delete and print" and a separate
                    // cancel button is added, so the dialog has three choices.
                    if (askForStampa && mustPrint) {
                        dialogConfirm.setCancelButton("Annulla", (view -> this.barcodeRequestFocus()));
                        dialogConfirm.setNegativeButton("Si,Elimina e stampa", view -> {
                            MainLogger.getInstance(TavoloActivity.this).writeLog(cassiere, "AVVIATA PROCEDURA ANNULLA TUTTI I CONTI APERTI");
                            new AnnullaContiWorker(TavoloActivity.this, cassiere, true, thisTavolo, o -> this.resetTavoloAfterAnnullo((Boolean) o)).execute();
                        }, R.drawable.selector_primary_button);
                    } else
                        dialogConfirm.setNegativeButton("Annulla", (view -> this.barcodeRequestFocus()));

                    dialogConfirm.show();
                }
                break;
            case RISTAMPA_TURNO:
                MainLogger.getInstance(TavoloActivity.this).writeLog(cassiere, "AVVIATA PROCEDURA STAMPA SELEZIONE TURNO");
                TurniDialog turniDialog = new TurniDialog(TavoloActivity.this, thisTavolo, thisSala, thisTavolo.getCurrentConto().getConto(), cassiere);
                turniDialog.setOnDismissListener((dialog1) -> barcodeRequestFocus());
                turniDialog.show();
                break;
            case RISTAMPA_COMANDA:
                if (!rowCustomAdapter.isEmpty()) {
                    // A reprint is allowed only when every movement has already been sent to
                    // production. Otherwise the warning is shown and the function keys are
                    // reloaded.
                    if (!dbHandler.checkMovimentiRistoToTrasmit(thisTavolo)) {
                        StpCRistampaDialog dialogStpC = new StpCRistampaDialog(TavoloActivity.this);
                        dialogStpC.setOnDismissListener(di -> {
                            ArrayList<StpComanda> stpCheck = dialogStpC.getStpCheck();
                            // A null or empty selection means the dialog was closed without
                            // choosing a comanda.
                            if (stpCheck != null && !stpCheck.isEmpty()) {
                                MainLogger.getInstance(TavoloActivity.this).writeLog(cassiere, "RISTAMPA COMANDA");
                                // Result codes: -4 means no movements and -2 means an exception.
                                // Only 0 launches the reprint. Any other value shows nothing and
                                // does not restore barcode focus.
                                int esito = dbHandler.sbloccaComanda(thisTavolo.getId(), thisSala.getId(), thisTavolo.getCurrentConto().getConto());
                                switch (esito) {
                                    case -4:
                                        MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.INFO, "Non sono presenti movimenti!", (view -> this.barcodeRequestFocus()));
                                        break;
                                    case -2:
                                        MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.ERROR, "Si è verificato un eccezione durante la ristampa della comanda", (view -> this.barcodeRequestFocus()));
                                        break;
                                    case 0:
                                        this.launchComandaWorker(TavoloActivity.this, OperationTavolo.COMANDA, true, stpCheck);
                                        break;
                                }
                            } else {
                                barcodeRequestFocus();
                            }
                        });
                        dialogStpC.show();
                    } else {
                        MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.WARNING, "Ci sono dei movimenti non stampanti!", (view -> {
                            this.barcodeRequestFocus();
                            this.reloadTastiFunzioni();
                        }));
                    }
                } else {
                    MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.INFO, "Non sono presenti movimenti!", (view -> this.barcodeRequestFocus()));
                }
                break;
            case SERVIZIO:
                if (!rowCustomAdapter.isEmpty()) {
                    double totale = dbHandler.getTotaleTavolo(thisTavolo);
                    if (totale > 0) {
                        if (configuration.getServizio() > 0) {
                            // Worked example: totale 37.50 with servizio 10 gives 3.75. Rounded to
                            // 2 decimals before it is logged and stored.
                            double totServizio = Precision.round((totale * configuration.getServizio()) / 100, 2, 4);
                            MainLogger.getInstance(TavoloActivity.this).writeLog(cassiere, "APPLICATO SERVIZIO EURO " + Utils.decimalFormat(totServizio));
                            // Quantity 1, with prezzo, prezzo scontato and totale all set to the
                            // service amount, so the row totals exactly totServizio.
                            MovimentoRisto movimento = new MovimentoRisto(-2, configuration.getIdIvaServizio(), idListino, cassiere.getId(), 0, 0L, 0, thisTavolo.getId(), thisSala.getId(), "SRV", "SERVIZIO", "", 0.0, 1f, totServizio, totServizio, totServizio,
                                    DateController.internToday(), DateController.internToday(), "", thisTavolo.getCurrentConto().getConto(), nTurno, 1, "", 0, "", 0, 0L, 0);
                            long idNewMov = dbHandler.newMovimentoRisto(movimento);
                            // newMovimentoRisto returns -1 when the row was not stored. The list
                            // and displays are refreshed only on success.
                            if (idNewMov != -1) {
                                this.updateMovimentiAfterInsert();
                                if (configuration.isDisplayEsterno()) {
                                    // Run on the thread pool so the display write does not wait
                                    // behind other AsyncTasks on the default serial executor.
                                    new WriteOnAxonExternalDisplayWorker(this, AbstractPrinter.writeInsertProd(null, "SERVIZIO", movimento.getTotale())).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                                // The ECR display is written only when the ECR is active and
                                // online. The cash status is checked first.
                                if (checkIfEcrIsActiveAndOnline()) {
                                    this.checkStatusCassa();
                                    if (useDisplayECR(false))
                                        DisplayController.getInstance().writeOnQueues(AbstractPrinter.writeInsertProd(modelloEcr, "SERVIZIO", movimento.getTotale()));
                                }
                                barcodeRequestFocus();
                            } else {
                                showErrorDialogAndBarcodeFocus("Inserito servizio errore inserimento rigo");
                            }
                        } else {
                            MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.INFO, "Configurare importo servizio > 0", (view -> this.barcodeRequestFocus()));
                        }
                    } else {
                        MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.INFO, "Il totale vendita deve essere maggiore di 0", (view -> this.barcodeRequestFocus()));
                    }
                } else {
                    MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.INFO, "Non sono presenti movimenti!", (view -> this.barcodeRequestFocus()));
                }
                break;
            case RESO:
                // RESO acts as a toggle. Pressing it while refund mode is on only leaves that
                // mode.
                if (reso) {
                    this.unsetRefund();
                    barcodeRequestFocus();
                    return;
                }
                // With rows present and getNoEscludiFiscale false, the rows are turned into refund
                // rows on the spot and the sale is closed through the cash button. No refund
                // dialog is used.
                if (!rowCustomAdapter.isEmpty() && !dbHandler.getNoEscludiFiscale(thisTavolo)) {
                    ConfirmDialog confirmDialog = new ConfirmDialog(TavoloActivity.this);
                    confirmDialog.setTitle("Operazione di Reso");
                    confirmDialog.setSubtitle("Effettuare il reso dei prodotti selezionati ?\n");
                    confirmDialog.setPositiveButton("Si,effettua reso", view -> {
                        MainLogger.getInstance(getMContext()).writeLog("EFFETTUATA OPERAZIONE DI RESO DI PRODOTTI NON FISCALI (Crazione di un venban con solo resi)");
                        dbHandler.updateMovToTipoReso(thisTavolo);
                        updateMovimentiAfterInsert();
                        // Triggers the same path as a cash payment, so the sale made of refund
                        // rows is closed without a separate payment flow.
                        btContanti.performClick();
                    });
                    confirmDialog.setNegativeButton("Annulla", null);
                    confirmDialog.show();
                    return;
                }
                // Only a fiscal printer gets the refund dialog. Otherwise refund mode is simply
                // switched on and later rows are entered as refunds.
                if (modelloEcr.isFiscalPrinter()) {
                    RefundDialog refundDialog = new RefundDialog(this, cassiere, configuration);
                    refundDialog.setOnDismissListener(di -> {
                        if (refundDialog.isManualRefund()) {
                            ManualRefundDialog manualRefundDialog = new ManualRefundDialog(this);
                            manualRefundDialog.setOnDismissListener(dialog1 -> {
                                // Exactly one of the two results is expected. Rows without a
                                // manual refund are inserted. A manual refund without rows
                                // switches the refund mode. Any other combination only refocuses.
                                if (manualRefundDialog.getManualRefund() == null && manualRefundDialog.getResi() != null) {
                                    if (!manualRefundDialog.getResi().isEmpty()) {
                                        for (VenbanRow venbanRow : manualRefundDialog.getResi()) {
                                            // Each returned row is stored negated: qty, prezzo,
                                            // prezzo scontato and totale all flip sign. Its type
                                            // becomes RE unless it is a discount row, which keeps
                                            // its own type. The original document references
                                            // (matricola, Z closure, date, number, vid) travel
                                            // with the row.
                                            MovimentoRisto mm = new MovimentoRisto(venbanRow.getIdProdotto(), venbanRow.getIdIva(), idListino, cassiere.getId(), 0, 0L, 0, thisTavolo.getId(), thisSala.getId(), venbanRow.isRowSconto() ? venbanRow.getTipo() : "RE", venbanRow.getDescrizioneProdotto(), venbanRow.getBarcode(), venbanRow.getSconto(), -venbanRow.getQty(), -venbanRow.getPrezzo(), -venbanRow.getPrezzoScontato(), -venbanRow.getTotale(),
                                                    DateController.internToday(), DateController.internToday(), "", thisTavolo.getCurrentConto().getConto(), nTurno, 1, venbanRow.getMatricolaReso(), venbanRow.getzClosureReso(), venbanRow.getDateReso(), venbanRow.getNumeroReso(), venbanRow.getRefundedVid(), venbanRow.getIdCameriere());
                                            long idNewMov = dbHandler.newMovimentoRisto(mm);
                                            if (idNewMov != -1) {
                                                // Refund mode ends as soon as a row is stored. If
                                                // one row fails, the loop only refocuses and goes on
                                                // with the rest.
                                                unsetRefund();
                                                this.updateMovimentiAfterInsert();
                                                writeOnDisplayMovimento(mm);
                                            } else
                                                barcodeRequestFocus();
                                        }
                                    } else
                                        barcodeRequestFocus();
                                } else if (manualRefundDialog.getManualRefund() != null && manualRefundDialog.getResi() == null) {
                                    // The manual refund is stored before toggling, so
                                    // setRefund/unsetRefund see the new value.
                                    manualRefund = manualRefundDialog.getManualRefund();
                                    if (this.reso) {
                                        MainLogger.getInstance(TavoloActivity.this).writeLog(cassiere, "Disattivata procedura di reso manuale.");
                                        this.unsetRefund();
                                    } else {
                                        MainLogger.getInstance(TavoloActivity.this).writeLog(cassiere, "Attivata procedura di reso manuale.");
                                        this.setRefund();
                                    }
                                } else
                                    barcodeRequestFocus();
                            });
                            manualRefundDialog.show();
                        } else {
                            if (!refundDialog.getResi().isEmpty()) {
                                for (VenbanRow venbanRow : refundDialog.getResi()) {
                                    // Same negated-row insertion as the manual path, for rows
                                    // picked from the document.
                                    MovimentoRisto mm = new MovimentoRisto(venbanRow.getIdProdotto(), venbanRow.getIdIva(), idListino, cassiere.getId(), 0, 0L, 0, thisTavolo.getId(), thisSala.getId(), venbanRow.isRowSconto() ? venbanRow.getTipo() : "RE", venbanRow.getDescrizioneProdotto(), venbanRow.getBarcode(), venbanRow.getSconto(), -venbanRow.getQty(), -venbanRow.getPrezzo(), -venbanRow.getPrezzoScontato(), -venbanRow.getTotale(),
                                            DateController.internToday(), DateController.internToday(), "", thisTavolo.getCurrentConto().getConto(), nTurno, 1, venbanRow.getMatricolaReso(), venbanRow.getzClosureReso(), venbanRow.getDateReso(), venbanRow.getNumeroReso(), venbanRow.getRefundedVid(), venbanRow.getIdCameriere());
                                    long idNewMov = dbHandler.newMovimentoRisto(mm);
                                    if (idNewMov != -1) {
                                        unsetRefund();
                                        this.updateMovimentiAfterInsert();
                                        writeOnDisplayMovimento(mm);
                                    } else
                                        barcodeRequestFocus();
                                }
                            } else
                                barcodeRequestFocus();
                        }
                    });
                    refundDialog.show();
                } else
                    this.setRefund();
                break;
            case ANNULLO_OPERAZIONE:
                annullaOperazione();
                break;
            case CAMBIO_LISTINO:
                MainLogger.getInstance(this).writeLog(cassiere, "CAMBIO LISTINO - APERTURA DIALOG");
                ListiniDialog listiniDialog = new ListiniDialog(TavoloActivity.this, getIdListino());
                listiniDialog.setOnDismissListener(
                        di -> {
                            // The new listino is applied only for a real choice (id above -1) that
                            // differs from the current one.
                            if (listiniDialog.getIdListino() > -1 && listiniDialog.getIdListino() != idListino) {
                                // Only on Pro is the dialog's restore choice stored. Elsewhere
                                // setDefaultListino keeps its previous value.
                                if (ao.isPro()) {
                                    setDefaultListino = listiniDialog.withRipristina();
                                }
                                this.updateListino(listiniDialog.getIdListino());
                                MainLogger.getInstance(this).writeLog(cassiere, "CAMBIO LISTINO - PROCEDURA COMPLETATA -> ID LISTINO " + listiniDialog.getIdListino());
                                if (cassiere.getShowMessaggi()) {
                                    MessageController.generateMessage(this, cassiere, DialogType.SUCCESS, "Listino cambiato con successo", (view -> this.barcodeRequestFocus()));
                                }
                            }
                            barcodeRequestFocus();
                        }
                );
                listiniDialog.show();
                break;
            case SCONTO_PERC_TOT:
                try {
                    // Input containing "x" is refused for total discounts, like an empty input.
                    if (haveDigits() && !getDigits().contains("x")) {
                        double sconto = Precision.round(getTotaleDigits(), 2, 4);
                        // The description carries the percentage only when it is non-zero. For
                        // example, 10 gives "SCONTO 10.0 %" and 0 gives "SCONTO ".
                        this.insertScontoPercEuroTot(sconto, totaleResiMovimenti, "SCONTO " + (sconto != 0 ? sconto + " %" : ""));
                    } else
                        this.showDialogWrongFunction();
                } catch (Exception e) {
                    DebugLogger.getInstance().writeException(e);
                    this.showDialogWrongFunction();
                }
                break;
            case SCONTO_EUR_TOT:
                try {
                    if (rowCustomAdapter.isEmpty()) {
                        MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.WARNING, "E' necessario aggiungere una pietanza prima di effettuare uno sconto", (view -> this.barcodeRequestFocus()));
                    } else {
                        if (haveDigits() && !getDigits().contains("x")) {
                            double valSconto = Precision.round(getTotaleDigits(), 2, 4);
                            double banco = getTotale(MovTypeConto.NONINCONTO, false);
                            // The discount may equal but not exceed banco plus refunds. For
                            // example, with 30.00 and 0, a discount of 30.00 passes and 30.01 is
                            // refused.
                            if ((banco + totaleResiMovimenti) >= valSconto) {
                                // A true return means a dialog was already shown for this discount
                                // value, so nothing is inserted.
                                if (this.showDialogWrongDiscount(valSconto, false))
                                    break;

                                if (this.addScontoAlTotale(valSconto, 0, 0.0)) {
                                    MainLogger.getInstance(TavoloActivity.this).writeLog(cassiere, "APPLICATO SCONTO IN EURO SUL TOTALE " + Utils.decimalFormat(valSconto));
                                    //Art.Sconto su Totale
                                    if (configuration.isDisplayEsterno()) {
                                        new WriteOnAxonExternalDisplayWorker(this, AbstractPrinter.writeInsertProd(null, "SCONTO EURO SU TOTAL", -valSconto)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    }
                                    if (this.checkIfEcrIsActiveAndOnline()) {
                                        this.checkStatusCassa();
                                        if (this.useDisplayECR(false))
                                            DisplayController.getInstance().writeOnQueues(AbstractPrinter.writeInsertProd(modelloEcr, "SCONTO EURO SU TOTAL", -valSconto));
                                    }
                                    barcodeRequestFocus();
                                } else {
                                    this.showErrorDialogAndBarcodeFocus("Inserito sconto euro errore inserimento rigo");
                                }
                            } else {
                                MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.WARNING, "Il valore dello sconto è superiore al totale della vendita", (view -> this.barcodeRequestFocus()));
                            }
                        } else
                            this.showDialogWrongFunction();
                    }
                } catch (Exception e) {
                    DebugLogger.getInstance().writeException(e);
                    this.showErrorDialogAndBarcodeFocus(e);
                }
                break;
            case MAG_EUR_TOT:
                if (rowCustomAdapter.isEmpty()) {
                    MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.WARNING, "E' necessario aggiungere una pietanza prima di effettuare una maggiorazione", (view -> this.barcodeRequestFocus()));
                } else {
                    try {
                        if (haveDigits() && !getDigits().contains("x")) {
                            // Unlike the percentage, service and discount branches, the entered
                            // amount is used as is, without rounding to 2 decimals.
                            double maggioramaggiorazione = getTotaleDigits();
                            MainLogger.getInstance(this).writeLog(cassiere, "APPLICATA MAGGIORAZIONE SUL TOTALE " + Utils.decimalFormat(maggioramaggiorazione));
                            // The VAT id is taken from the last movimento of this table and sala,
                            // so the surcharge follows the rate of the most recent row.
                            MovimentoRisto movimento = new MovimentoRisto(-4,
                                    dbHandler.getLastIdIvaFromMovimentiRisto(thisTavolo.getId(), thisSala.getId()),
                                    idListino, cassiere.getId(), 1, 0l, 0, thisTavolo.getId(), thisSala.getId(),
                                    "MG", "MAGGIORAZIONE", "", 0, 1f, maggioramaggiorazione, maggioramaggiorazione, maggioramaggiorazione,
                                    DateController.internToday(),
                                    DateController.internToday(), "", thisTavolo.getCurrentConto().getConto(), nTurno, 1, "", 0, "", 0, 0L, 0);
                            long idNewMov = dbHandler.newMovimentoRisto(movimento);
                            if (idNewMov != -1) {
                                this.updateMovimentiAfterInsert();
                                if (configuration.isDisplayEsterno()) {
                                    new WriteOnAxonExternalDisplayWorker(this, AbstractPrinter.writeInsertProd(null, "MAGG. EURO SU TOTALE", maggioramaggiorazione)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                                if (checkIfEcrIsActiveAndOnline()) {
                                    this.checkStatusCassa();
                                    if (useDisplayECR(false))
                                        DisplayController.getInstance().writeOnQueues(AbstractPrinter.writeInsertProd(modelloEcr, "MAGG. EURO SU TOTALE", maggioramaggiorazione));
                                }
                                barcodeRequestFocus();
                            } else {
                                this.showErrorDialogAndBarcodeFocus("Inserimento maggiorazione errore inserimento rigo");
                            }
                        } else
                            this.showDialogWrongFunction();
                    } catch (Exception e) {
                        DebugLogger.getInstance().writeException(e);
                        this.showErrorDialogAndBarcodeFocus(e);
                    }
                }
                break;
            case IMPORTO_DETRAZIONE:
                if (!rowCustomAdapter.isEmpty()) {
                    try {
                        if (haveDigits() && !getDigits().contains("x")) {
                            double importoDetrazione = Precision.round(getTotaleDigits(), 2, 4);
                            MovimentoRisto movimento;
                            // Targets the selected row, falling back to the last pietanza when
                            // nothing is selected.
                            if (rowCustomAdapter.getMovimentoSelect() == null) {
                                movimento = rowCustomAdapter.getLastPietanza();
                            } else {
                                movimento = rowCustomAdapter.getMovimentoSelect();
                            }
                            if (movimento != null) {
                                // Only rows of type P (case-insensitive) can take a deduction.
                                // Service, surcharge, discount and refund rows are refused.
                                if (movimento.getTipo().equalsIgnoreCase("P")) {
                                    // Worked example: a P row with qty 2, prezzo 10.00 and totale
                                    // 20.00, with 5.00 entered. totInsert = 15.00, pUnit = 7.50,
                                    // sconto = (10.00 - 7.50) / 10.00 * 100 = 25%. The row keeps
                                    // its price and gets a percentage discount that yields the new
                                    // total.
                                    double totInsert = Utils.substract(movimento.getTotale(), importoDetrazione, 4);
                                    // A deduction larger than the row total would need a negative
                                    // price, so it is refused before the row is touched.
                                    if (totInsert < 0) {
                                        MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.WARNING, "Importo non può essere negativo!", (view -> this.barcodeRequestFocus()));
                                        return;
                                    }
                                    double pUnit = totInsert / movimento.getQty();
                                    double sconto = Utils.substract(movimento.getPrezzo(), pUnit, 4);
                                    sconto = (sconto / movimento.getPrezzo()) * 100;
                                    // Kept to 5 decimals so the percentage reproduces the entered
                                    // amount closely once applied back to prezzo and qty.
                                    sconto = Precision.round(sconto, 5, 4);
                                    movimento.updateSconto(sconto);
                                    dbHandler.updateMovimentoRistoById(movimento);
                                    this.updateMovimentiAfterInsert(movimento);
                                } else {
                                    MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.INFO, "Funzione non ammessa per la tipologia di riga vendita", (view -> this.barcodeRequestFocus()));
                                }
                            } else {
                                this.showErrorDialogAndBarcodeFocus("Importo a detrazione errore inserimento rigo");
                            }
                        } else
                            this.showDialogWrongFunction();
                    } catch (Exception e) {
                        DebugLogger.getInstance().writeException(e);
                        this.showErrorDialogAndBarcodeFocus(e);
                    }
                } else
                    MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.WARNING, "E' necessario aggiungere una pietanza", (view -> this.barcodeRequestFocus()));
                break;
            case MAG_PERC_TOT:
                try {
                    if (rowCustomAdapter.isEmpty()) {
                        MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.WARNING, "E' necessario aggiungere una pietanza prima di effettuare uno sconto", (view -> this.barcodeRequestFocus()));
                    } else {
                        // Refused when banco plus refunds is exactly 0, since any percentage of it
                        // would insert a zero-value row.
                        if ((getTotaleBanco() + totaleResiMovimenti) == 0) {
                            MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.WARNING, "Il totale vendita è uguale a 0.", (view -> this.barcodeRequestFocus()));
                            break;
                        }
                        if (haveDigits() && !getDigits().contains("x")) {
                            double percentualeMaggiorazione = Precision.round(getTotaleDigits(), 2, 4);
                            double totaleVendita = Precision.round(getTotaleBanco(), 2, 4);
                            // Worked example: 10% on a banco total of 50.00 with
                            // totaleResiMovimenti 0 gives 5.00. The refunds term is added in, the
                            // same way the zero check above does.
                            double maggioramaggiorazione = Precision.round((percentualeMaggiorazione * (totaleVendita + totaleResiMovimenti)) / 100, 2, 4);
                            MainLogger.getInstance(TavoloActivity.this).writeLog(cassiere, "APPLICATA MAGGIORAZIONE PERCENTUALE SUL TOTALE " + Utils.decimalFormat(percentualeMaggiorazione));
                            MovimentoRisto movimento = new MovimentoRisto(-5,
                                    dbHandler.getLastIdIvaFromMovimentiRisto(thisTavolo.getId(), thisSala.getId()),
                                    idListino, cassiere.getId(), 1, 0L, 0, thisTavolo.getId(), thisSala.getId(),
                                    "MG", "MAGGIORAZIONE " + percentualeMaggiorazione + " %", "", 0, 1f, maggioramaggiorazione, maggioramaggiorazione, maggioramaggiorazione,
                                    DateController.internToday(), DateController.internToday(), "", thisTavolo.getCurrentConto().getConto(), nTurno, 1, "", 0, "", 0, 0L, 0);
                            long idNewMov = dbHandler.newMovimentoRisto(movimento);
                            if (idNewMov != -1) {
                                this.updateMovimentiAfterInsert();
                                if (configuration.isDisplayEsterno()) {
                                    new WriteOnAxonExternalDisplayWorker(this, AbstractPrinter.writeInsertProd(null, "MAGG.% A TOTALE", maggioramaggiorazione)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                                if (checkIfEcrIsActiveAndOnline()) {
                                    this.checkStatusCassa();
                                    if (useDisplayECR(false))
                                        DisplayController.getInstance().writeOnQueues(AbstractPrinter.writeInsertProd(modelloEcr, "MAGG.% A TOTALE", maggioramaggiorazione));
                                }
                                barcodeRequestFocus();
                            } else {
                                this.showErrorDialogAndBarcodeFocus("Inserimento maggiorazione errore inserimento rigo");
                            }
                        } else
                            this.showDialogWrongFunction();
                    }
                } catch (Exception e) {
                    DebugLogger.getInstance().writeException(e);
                    this.showErrorDialogAndBarcodeFocus(e);
                }
                break;
            case SINCRONIZZA_WYPLATEFORM:
                String[] elemns = configuration.getPlateFormToShow(ao);
                // With no platform configured the error has no callback, so barcode focus is not
                // restored here.
                if (elemns.length == 0) {
                    MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.ERROR, "Errata Configurazione piattaforme", "Nessuna piattaforma configurata!", null);
                    break;
                } else if (configuration.getIdListinoPiattaforme() == 0) {
                    MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.ERROR, "Errata Configurazione piattaforme", "E' necessario configurare un Listino piattaforme da Generale", (view -> this.barcodeRequestFocus()));
                    break;
                }

                MultiSelectionCustomDialog mdialog = new MultiSelectionCustomDialog(TavoloActivity.this, "Sincronizzazione prodotti", "Proseguendo,i prodotti e le categorie abilitate saranno trasferite alla piattaforma cloud selezionate.\n Proseguire ?", elemns, true);
                mdialog.setConfirm("Conferma", value -> {
                    HashMap<Integer, Integer> selected = mdialog.getItemsSelected();
                    if (selected != null && !selected.isEmpty()) {
                        int plateSelected = 0;
                        // With both WyDelivery and the kiosk available, entry 0 is delivery and
                        // entry 1 is kiosk. The selected platforms are summed into one value for
                        // the worker.
                        if (configuration.checkUserWyDelivery(ao) && ao.CheckWyKioskLicenceActivation()) {
                            plateSelected = plateSelected + ((selected.get(0) == 1 ? WyPlateform.WYDELIVER.getVal() : 0) + (selected.get(1) == 1 ? WyPlateform.WYKIOSK.getVal() : 0));
                        } else {
                            // With a single option, entry 0 maps to delivery only for a WyDelivery
                            // user. Otherwise it maps to the kiosk.
                            WyPlateform type = (selected.get(0) == 1 && configuration.checkUserWyDelivery(ao)) ? WyPlateform.WYDELIVER : WyPlateform.WYKIOSK;
                            plateSelected += type.getVal();
                        }
                        if (plateSelected > 0)
                            new SyncProductsPlateFormWorker(TavoloActivity.this, dbHandler, plateSelected).execute();
                        this.barcodeRequestFocus();
                    }
                });
                mdialog.show();
                break;
            case IMPORTA_SCORTE:
                if (!cassiere.getFlagGestioneScorte()) {
                    MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.WARNING, "Verificare la configurazione cassiere", (view -> this.barcodeRequestFocus()));
                } else if (rowCustomAdapter.isEmpty()) {
                    MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.WARNING, "Nessun prodotto inserito", (view -> this.barcodeRequestFocus()));
                } else if (selectedOrdineWydelivery == null) {
                    // Only the movement types enabled for the cashier are listed, in the order
                    // Carico then Scarico. With neither enabled, a configuration warning is shown.
                    ArrayList<String> types = new ArrayList<>();
                    if (cassiere.getFlagIncrementaScorte())
                        types.add("Carico");
                    if (cassiere.getFlagDecrementaScorte())
                        types.add("Scarico");

                    if (!types.isEmpty()) {
                        MultiSelectionCustomDialog diag = new MultiSelectionCustomDialog(TavoloActivity.this, "Trasferisci alle scorte", "Seleziona il tipo di movimento da generare ", types.toArray(new String[0]), false);
                        diag.setOnDismissListener(di -> {
                            // Index 0 of the selection map holds the chosen position. A missing
                            // entry or -1 means nothing was chosen.
                            if (diag.getItemsSelected() != null && !diag.getItemsSelected().isEmpty() && diag.getItemsSelected().get(0) != null && diag.getItemsSelected().get(0) != -1) {
                                ConfirmDialog dd = new ConfirmDialog(TavoloActivity.this, "Procedere ?", "Sei sicuro di voler procedere?");
                                dd.setPositiveButton("Procedi", v -> this.launchOperazioneScorte(diag.getItemsSelected().get(0) == 0, thisTavolo.getId(), thisSala.getId(), thisTavolo.getCurrentConto().getConto()));
                                dd.setNegativeButton("Annulla", null);
                                dd.show();
                            }
                        });
                        diag.show();
                    } else {
                        MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.WARNING, "Verificare la configurazione cassiere!", (view -> this.barcodeRequestFocus()));
                    }
                } else
                    MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.WARNING, "E' stato inserito un ordine Wydelivery non è possibile continuare.", (view -> this.barcodeRequestFocus()));
                break;
            case MOVIMENTI_GESTIONALI:
                // A true result means the demo movement limit has been reached, so management
                // movements are refused.
                if (dbHandler.canDoMovmentWithDemo(ao)) {
                    MainLogger.getInstance(this).writeLog(cassiere, "E' STATO RAGGIUNTO IL NUMERO MASSIMO DI MOVIMENTI DEMO");
                    MessageController.generateMessage(this, DialogType.INFO, "*VERSIONE DIMOSTRATIVA*");
                } else if (!cassiere.getFlagMovimentiGestionali()) {
                    MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.WARNING, "Verificare la configurazione cassiere", (view -> this.barcodeRequestFocus()));
                } else {
                    if (rowCustomAdapter.isEmpty()) {
                        MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.INFO, "Si prega di inserire almeno un prodotto in vendita", (view -> this.barcodeRequestFocus()));
                    } else {
                        // Printers are checked before the fidelity step that continues the
                        // management movement.
                        checkNoStampanti();
                        checkFidelityCard(OperationTavolo.MOVGESTIONALE);
                    }
                }
                break;
            case MOV_GESTIONALI_TO_TAVOLO:
                MovimentiGestionaleDialog movgst = new MovimentiGestionaleDialog(this, cassiere, thisTavolo);
                movgst.setOnDismissListener(di -> {
                    if (movgst.getSelected() != null) {
                        this.updateMovimentiAfterInsert();
                    }
                });
                movgst.show();
                break;
            case PULSANTI_SCONTO:
                PulsantiScontiShowDialog pulsScont = new PulsantiScontiShowDialog();
                pulsScont.setOnDismissListener(di -> {
                    // A null selection means the dialog was dismissed without a button. SULTOTALE
                    // reuses the refunds total captured before the switch.
                    if (pulsScont.getSelectSconti() != null) {
                        switch (pulsScont.getSelectSconti().getScontoTipo()) {
                            case SULTOTALE:
                                this.insertScontoPercEuroTot(pulsScont.getSelectSconti().getSconto(), totaleResiMovimenti, pulsScont.getSelectSconti().getDescrizione());
                                break;
                            case SULRIGO:
                                this.scontoPercentualeRigo(pulsScont.getSelectSconti().getSconto());
                                break;
                        }
                    }
                });
                pulsScont.show(getSupportFragmentManager());
                break;
            case ASPORTO:
                ConfirmDialog diag = new ConfirmDialog(TavoloActivity.this);
                diag.setTitle("Applica Aliquota Asporto");
                diag.setSubtitle("Vuoi applicare l'aliquota iva dell'asporto a tutti i prodotti inseriti ?");
                diag.setPositiveButton("Si, applica", v -> {
                    if (dbHandler.updateIvaAsportoMovimenti(thisTavolo.getId(), thisSala.getId(), thisTavolo.getCurrentConto().getConto())) {
                        MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.SUCCESS, "Movimenti aggiornati correttamente!", null);
                        MainLogger.getInstance(TavoloActivity.this).writeLog(cassiere, "Aggiornata IVA asporto");
                    } else {
                        MessageController.generateMessage(TavoloActivity.this, DialogType.ERROR, "Si è verificato un errore!", null);
                        MainLogger.getInstance(TavoloActivity.this).writeLog(cassiere, "Errore durante l'aggiornamento dell'iva");
                    }
                    // The list is refreshed whether or not the VAT update succeeded.
                    updateMovimentiAfterInsert();
                });
                diag.setNegativeButton("Annulla", null);
                diag.show();
                break;
            case ACCONTO_REMOVE:
                // The deposit is cleared before returning to the banco.
                this.setAcconto(null);
                this.goToBanco();
                break;
            case ACCONTO:
                // An acconto VAT id of 0 means the deposit is not configured.
                if (configuration.getIdIvaAcconto() == 0) {
                    MessageController.generateMessage(TavoloActivity.this, DialogType.WARNING, "Si prega di completare la configurazione acconto!");
                } else {
                    // A deposit cannot be opened while a gift or prepaid card is in the sale.
                    if (cardBasicInserted != null) {
                        MessageController.generateMessage(TavoloActivity.this, DialogType.WARNING, (cardBasicInserted instanceof GiftCard) ? R.string.cantOpenAccontoGift : R.string.cantOpenAccontoPrepagata, (view -> this.barcodeRequestFocus()));
                        MainLogger.getInstance(TavoloActivity.this).writeLog(cassiere, "OPERAZIONE DI ACCONTO  BLOCCATA. IN VENDITA E' PRESENTE UNA GIFT / PREPAGATA");
                        return;
                    }
                    ChooseOpDialog dialogObj = new ChooseOpDialog<>(TavoloActivity.this, ChooseOp.ACCONTO, cassiere);
                    dialogObj.setOnDismissListener(di -> {
                        if (dialogObj.getTipoOperazione() != null) {
                            switch ((AccontoType) dialogObj.getTipoOperazione()) {
                                case VISUALIZZA:
                                    AccontoVisualizzaDialog accontoVisualizzaDialog = new AccontoVisualizzaDialog(TavoloActivity.this, cassiere, thisTavolo, getSupportFragmentManager());
                                    accontoVisualizzaDialog.setOnDismissListener(di1 -> {
                                        // The field is overwritten by the dialog result, so it
                                        // becomes null when the dialog is closed without a
                                        // selection.
                                        acconto = accontoVisualizzaDialog.getSelected();
                                        if (acconto != null) {
                                            // A deposit tied to an asporto opens that table.
                                            // Otherwise a banco table is built from the deposit,
                                            // with delivery and token flags passed as extras.
                                            if (acconto.getIdAsporto() != 0) {
                                                startActivity(createIntent(TavoloActivity.class, dbHandler.getTavoloById((int) acconto.getIdAsporto())));
                                                this.finish();
                                            } else {
                                                Intent intent = createIntent(TavoloActivity.class, Tavolo.createBancoAcconto(acconto));
                                                intent.putExtra("CONSEGNA_ACCONTO", accontoVisualizzaDialog.isInConsegna());
                                                intent.putExtra("SRZ_OBJ_ACCONTO_TOKEN_DISABLE", true);
                                                startActivity(intent);
                                                this.finish();
                                            }
                                        }
                                    });
                                    accontoVisualizzaDialog.show();
                                    // The size is set after show(), once the dialog window exists,
                                    // so it fills the screen instead of the default dialog width.
                                    if (accontoVisualizzaDialog.getWindow() != null)
                                        accontoVisualizzaDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                                    break;
                                case AGGIUNGI:
                                    // At most one open deposit is allowed at a time.
                                    if (acconto != null) {
                                        MessageController.generateMessage(getMContext(), cassiere, DialogType.ERROR, "Esiste già un acconto aperto!\nChiudilo per crearne uno nuovo.");
                                    } else {
                                        NewOrEditAccontoDialog accontoDialog = new NewOrEditAccontoDialog(this, cassiere, thisTavolo, null, fidelityCard, getSupportFragmentManager());
                                        accontoDialog.setOnDismissListener(di1 -> {
                                            if (accontoDialog.getAcconto() != null) {
                                                // Tables that are not asporto/domicilio restart this
                                                // activity with the deposit as an extra.
                                                // Asporto/domicilio tables keep the activity and
                                                // only reload the function keys.
                                                if (!thisTavolo.isTipoAspDom()) {
                                                    acconto = accontoDialog.getAcconto();
                                                    thisTavolo.setDescrizioneOriginale(acconto.getDescrizione());
                                                    Intent intent = createIntent(TavoloActivity.class, thisTavolo);
                                                    intent.putExtra("SRZ_OBJ_ACCONTO", acconto);
                                                    intent.putExtra("SRZ_OBJ_ACCONTO_TOKEN_DISABLE", true);
                                                    startActivity(intent);
                                                    this.finish();
                                                } else {
                                                    this.setAcconto(accontoDialog.getAcconto());
                                                    this.reloadTastiFunzioni(true);
                                                }
                                            }
                                        });
                                        accontoDialog.show();
                                    }
                                    break;
                            }
                        }
                    });
                    dialogObj.show();
                }
                break;
        }
    }

}
