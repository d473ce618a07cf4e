package it.obvedor.wycash.activities;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.navigation.NavigationView;
import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.kozenmonitor.CashBoxUtils;
import it.brasabex.library.printerlibrary.axon.InfoDeviceAxon;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.movristo.RowRistoCustomAdapter;
import it.obvedor.wycash.adapters.tavolo.AdapterProducts;
import it.obvedor.wycash.controllers.DisplayController;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.controllers.PosController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.dialogs.PianificazioneShowDialog;
import it.obvedor.wycash.dialogs.choose.ChoosePosDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.dialogs.tavolo.PaymentsDialog;
import it.obvedor.wycash.eletronicpayment.ElectronicPaymentStructure;
import it.obvedor.wycash.eletronicpayment.response.ElettronicPagamentoPosResponse;
import it.obvedor.wycash.evalue.ActivityCome;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.MovTypeConto;
import it.obvedor.wycash.evalue.OperationTavolo;
import it.obvedor.wycash.evalue.RichiestaOpType;
import it.obvedor.wycash.interfaces.tavolo.ITavolo;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.Acconto;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.PianificazioneListini;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.pos.AbstractPosCF;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.printers.AbstractPrinter;
import it.obvedor.wycash.printers.axon.AxonPrinter;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.utils.TreeNode;
import it.obvedor.wycash.workers.banco.AnnullaPietanzaWorker;
import it.obvedor.wycash.workers.eletronicpayment.PrintErrorPosWorker;
import it.obvedor.wycash.workers.printer.tavolo.display.WriteOnAxonExternalDisplayWorker;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class TavoloActivity extends GenericActivity implements NavigationView.OnNavigationItemSelectedListener, ITavolo {

    private Menu optionMenu;
    private AppCompatEditText barcodeListener;
    private AppCompatTextView digits, importo_totale;
    private int idListino, idBaseListino;

    private AdapterProducts adapterProducts;
    private RowRistoCustomAdapter rowCustomAdapter;
    private Sala thisSala;

    private HashMap<String, ElectronicPaymentStructure> electronicPaymentsPaid;
    private PaymentsDialog paymentsDialog = null;
    private Acconto acconto;
    private boolean accontoInConsegna, setDefaultListino;
    private PianificazioneListini pianificazioneActive;
    private CustomProgressDialog progressPos;

    private ModelPrinter modelloEcr;

    /**
     * Picks the price list for the current account of the table. While the account has no
     * movements, an active schedule takes over, or the base list when none is active. Once items
     * exist, the list changes only on forceDefault. It then returns to the last list used on that
     * account, or to the base list when none is recorded.
     */
    private void checkListinoPianificazione(boolean forceDefault) {
        // Takeaway and delivery tables look up schedules with -1 instead of the room id.
        pianificazioneActive = dbHandler.getPianificazioneCurrent(thisTavolo.isTipoAspDom() ? -1L : thisSala.getId());

        if (!dbHandler.haveMovimentiTavolo(thisTavolo.getId(), thisSala.getId(), thisTavolo.getCurrentConto().getConto())) {
            if (pianificazioneActive != null) {
                setDefaultListino = true;
                // Only the log depends on the list differing. updateListino runs either way.
                if (pianificazioneActive.getIdListino() != idListino)
                    MainLogger.getInstance(this).writeLog("CHECK LISTINI - Trovato pianificazione : " + pianificazioneActive.getDescrizione() + "(" + pianificazioneActive.getIdListino() + ")");
                updateListino(pianificazioneActive.getIdListino());
            } else if (setDefaultListino || forceDefault) {
                setDefaultListino = false;
                updateListino(idBaseListino);
            }
        } else if (forceDefault) {
            int getlastIDListinoTavolo = dbHandler.getlastIDListinoTavolo(thisTavolo.getId(), thisTavolo.getIdSala(), thisTavolo.getCurrentConto().getConto());
            // Zero or a negative id means no list is recorded on the account.
            if (getlastIDListinoTavolo > 0) {
                // Marks that a non-base list is in use, so a later call without a schedule
                // restores the base list.
                if (getlastIDListinoTavolo != idBaseListino) setDefaultListino = true;
                updateListino(getlastIDListinoTavolo);
            } else {
                setDefaultListino = false;
                updateListino(idBaseListino);
            }
        }

        // Runs after every branch, so the notification icon always follows the current schedule
        // state.
        checkPianificazioneActive();
    }

    private void checkPianificazioneActive() {
        // Does nothing until the options menu exists.
        if (optionMenu != null) {
            // The icon shows while a schedule is active or another one is still due later today.
            // The tint tells the two cases apart.
            boolean hasPianificazioneNotCurrent = dbHandler.todayAfterNowIsPresentPianificazione(thisTavolo.isTipoAspDom() ? -1L : thisTavolo.getIdSala());
            optionMenu.findItem(R.id.item_notification).setVisible(pianificazioneActive != null || hasPianificazioneNotCurrent);
            ImageView postDelayBadge = ((LinearLayout) optionMenu.findItem(R.id.item_notification).getActionView()).findViewById(R.id.imgPianificazione);
            postDelayBadge.setColorFilter(getColor(pianificazioneActive != null ? R.color.colorActivePianificazione : R.color.WhiteSmoke), PorterDuff.Mode.MULTIPLY);
            postDelayBadge.setOnClickListener(
                    view -> {
                        PianificazioneShowDialog pianificazioneShowDialog = new PianificazioneShowDialog(thisSala, pianificazioneActive);
                        // Closing the dialog re-runs the price-list check without forcing the
                        // default, so a schedule that began in the meantime is applied.
                        pianificazioneShowDialog.setOnDismissListener(dialogInterface -> checkListinoPianificazione(false));
                        pianificazioneShowDialog.show(getSupportFragmentManager());
                    });
        }
    }

    private void insertScontoPercEuroTot(double value, double scontiApplicati, String fattorino) {
        // A discount needs at least one row in the sale.
        if (rowCustomAdapter.isEmpty()) {
            MessageController.generateMessage(this, cassiere, DialogType.WARNING, "E' necessario aggiungere una pietanza prima di effettuare uno sconto", view -> barcodeRequestFocus());
            return;
        }
        // Earlier discounts are added back, so a total that existing discounts have brought down
        // is not taken as zero. The comparison is an exact double equality.
        if ((getTotaleBanco() + scontiApplicati) == 0.0) {
            MessageController.generateMessage(this, cassiere, DialogType.WARNING, "Il totale vendita è uguale a 0.", view -> barcodeRequestFocus());
            return;
        }


        // Only 0 < value <= 100 is accepted. Zero or a negative value ends in the wrong-function
        // dialog.
        if (value > 0) {
            if (value > 100) {
                MessageController.generateMessage(this, cassiere, DialogType.WARNING, "Lo sconto percentuale su totale non può superare il 100%", view -> barcodeRequestFocus());
                return;
            }
            double totale = getTotale(MovTypeConto.NONINCONTO, false) + scontiApplicati;
            // The percentage applies to the total before earlier discounts, and the result is
            // rounded to two decimals. For example, a shown total of 45.00 with 5.00 already
            // discounted and value 10 gives a base of 50.00 and a discount of 5.00.
            double sconto = Precision.round((totale * value / 100), 2, 4);

            if (sconto > totale) {
                MessageController.generateMessage(this, cassiere, DialogType.WARNING, "Lo sconto percentuale calcolato sul totale non può superare il valore del totale", view -> barcodeRequestFocus());
                return;
            }

            if (showDialogWrongDiscount(sconto, false)) return;

            // The displays show the discount as a negative amount. The ECR display is written only
            // when the ECR is active and online, after its status check.
            if (addScontoAlTotale(sconto, 0, fattorino)) {
                MainLogger.getInstance(this).writeLog(cassiere, "APPLICATO SCONTO PERCENTUALE SUL TOTALE " + Utils.decimalFormat(value));
                if (configuration.isDisplayEsterno())
                    new WriteOnAxonExternalDisplayWorker(this, AbstractPrinter.writeInsertProd(null, "SCONTO % A TOTAL", -sconto)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                if (checkIfEcrIsActiveAndOnline()) {
                    checkStatusCassa();
                    if (useDisplayECR())
                        DisplayController.getInstance().writeOnQueues(AbstractPrinter.writeInsertProd(modelloEcr, "SCONTO % A TOTAL", -sconto));
                }
                barcodeRequestFocus();
            } else
                showDialogWrongFunction();
        } else
            showDialogWrongFunction();
    }

    @Override
    public void setPaymentDialog(PaymentsDialog paymentsDialog) {
        this.paymentsDialog = paymentsDialog;
    }

    private void OpenAxonConfigurazione() {
        // The device query runs off the UI thread, and results return to it through runOnUiThread.
        // Only a G100 device opens the configuration screen, and this activity then finishes.
        WycashController.createCustomPasswordDialog(this, "Programmazione Dispositivo RT", "WYC" + DateController.todayFile("MMdd"), view ->
                new Thread(() -> {
                    InfoDeviceAxon infoD = new AxonPrinter(TavoloActivity.this, modelloEcr).getInfoPrinter();
                    if (infoD != null && infoD.isG100())
                        TavoloActivity.this.runOnUiThread(() -> {
                            Intent intent = createIntent(AxonConfigurationActivity.class, thisTavolo);
                            intent.putExtra("SRZ_VERSIONE_AXON", infoD.getVersion());
                            startActivity(intent);
                            TavoloActivity.this.finish();
                        });
                    else
                        TavoloActivity.this.runOnUiThread(() -> MessageController.generateMessage(TavoloActivity.this, DialogType.WARNING, "Non è possibile programmare il dispositivo RT"));
                }).start()).show();
    }

    //region POS
    private boolean checkPaymentPos() {
        // Tells only whether electronic payments are configured. The overload with a total starts
        // the payment.
        return configuration.havePagamentiElettronici();
    }

    private void checkPaymentPos(double total) {
        List<AbstractPosCF> posToUse = configuration.getPosCFSToUse();
        // A single terminal is used directly. Any other count, an empty list included, goes to the
        // chooser.
        if (posToUse.size() == 1) {
            launcPaymentPos(posToUse.get(0), total);
        } else {
            ChoosePosDialog choosePos = new ChoosePosDialog(getMContext(), posToUse);
            choosePos.setOnDismissListener(dialog -> {
                if (choosePos.getSelected() != null) {
                    launcPaymentPos(choosePos.getSelected(), total);
                } else {
                    // Closing the chooser without a choice hides the progress dialog and cancels
                    // the operation.
                    if (TavoloActivity.this.progressPos != null && TavoloActivity.this.progressPos.isShowing())
                        TavoloActivity.this.progressPos.dismiss();
                    deleteOperation("Operazione cancellata", DialogType.INFO, null);
                }
            });
            choosePos.show();
        }
    }

    private void launcPaymentPos(AbstractPosCF pos, double total) {
        PosController.launchPaymentPos(this, pos, progressPos, total, new PosController.PagamentoListner() {
            @Override
            public void CompletePagamento(double totale, ElettronicPagamentoPosResponse response) {
                // The first card payment of the sale creates the "CARTE" entry, and later ones
                // update it, so several card payments add up under one key.
                if (!electronicPaymentsPaid.containsKey("CARTE"))
                    electronicPaymentsPaid.put("CARTE", ElectronicPaymentStructure.Instance(true, response));
                else
                    electronicPaymentsPaid.get("CARTE").updateNotPayedItem(response);

                new StampaScontrinoSingolo(TavoloActivity.this, OperationTavolo.CARTE).execute();
            }

            @Override
            public void ErrorPagamento(String error, String errorToPrint, boolean disableFolder, boolean printError) {
                // The operation is cancelled in every case. The error slip is printed only when
                // asked for and there is text to print.
                TavoloActivity.this.deleteOperation("Transazione non eseguita : " + error, DialogType.ERROR, null);
                if (printError && !StringUtils.isEmpty(errorToPrint))
                    new PrintErrorPosWorker(TavoloActivity.this, errorToPrint).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            @Override
            public void CancelPagamento() {
                TavoloActivity.this.deleteOperation("Operazione cancellata", DialogType.INFO, null);
            }

            @Override
            public void ErroreCheckFiscal(String error) {
                TavoloActivity.this.deleteOperation(error, DialogType.ERROR, null);
            }

            @Override
            public void ConfirmTransactionComplete(double total) {
                MainLogger.getInstance(getMContext()).writeLog(cassiere, "RICHIESTA CONFERMA COMPLETAMENTO TRANSAZIONE OPERATORE PER SCAMBIO IMPORTO");
                ConfirmDialog confirmTransaction = new ConfirmDialog(
                        getMContext(),
                        R.string.warning, //Titolo del dialog
                        R.string.noResponsePosReceived //Contenuto dialog (sottotitolo)
                );
                confirmTransaction.setPositiveButton(R.string.confirmTransaction, e -> {
                    ElettronicPagamentoPosResponse responseForceCompleted = new ElettronicPagamentoPosResponse(
                            "",
                            "",
                            "ConfirmByClient",
                            total,
                            0
                    );
                    MainLogger.getInstance(getMContext()).writeLog(cassiere, "TRANSAZIONE CONFERMATA DAL CASSIERE");
                    CompletePagamento(total, responseForceCompleted);
                });
                // Declining cancels the operation with an empty message.
                confirmTransaction.setNegativeButton(R.string.cancelTransaction, e -> {
                    MainLogger.getInstance(getMContext()).writeLog(cassiere, "TRANSAZIONE ANNULLA DAL CASSIERE");
                    TavoloActivity.this.deleteOperation("", DialogType.INFO, null);
                });
                confirmTransaction.show();
            }
        });
    }
    //endregion

    protected String getDigits() {
        // Trimmed and lowercased so the "x" separator and the change and return labels match in
        // any case.
        return digits.getText().toString().trim().toLowerCase();
    }

    protected boolean haveDigits() {
        // The digits field can also show the change or return labels. Text containing them does
        // not count as typed digits.
        return !getDigits().isEmpty() && !getDigits().contains(getString(R.string.resto).toLowerCase()) && !getDigits().contains(getString(R.string.reso).toLowerCase());
    }

    protected double getTotaleDigits() {
        return Utils.zeroIfNullOrEmptyWClear(getDigits());
    }

    protected String getStrTotaleBanco() {
        return importo_totale.getText().toString().trim();
    }

    protected double getTotaleBanco() {
        return Utils.zeroIfNullOrEmptyWClear(getStrTotaleBanco());
    }

    private String getBarcodeRead() {
        return barcodeListener.getText() != null ? barcodeListener.getText().toString().trim() : "";
    }

    /**
     * Returns the price typed by the operator, or -1 when there is none. In "qty x price" form
     * only the part after the "x" is read, so "2x1.50" gives 1.50. An empty price part or a lone
     * decimal separator gives -1.
     */
    public double getTotaleDigit() {
        if (getDigits().contains("x")) {
            String[] splitQtPrice = getDigits().split("x");
            if (splitQtPrice.length == 2 && !splitQtPrice[1].trim().isEmpty() && !splitQtPrice[1].trim().equalsIgnoreCase(DigitUtils.getDecimalSeparator())) {
                return Utils.zeroIfNullOrEmpty(splitQtPrice[1]);
            }
        } else {
            if (haveDigits()) { // se contiene un prezzo diverso dal barcode letto allora lo prendo
                // Digits equal to the barcode just read are the code, not a price.
                if (!getDigits().equalsIgnoreCase(getBarcodeRead())) {
                    try {
                        return getTotaleDigits();
                    } catch (Exception e) {
                        //totale digitato non valido
                        MainLogger.getInstance(this).writeLog(cassiere, "ERROR - IMPOSED PRICE - " + e.getMessage() + " " + Arrays.toString(e.getStackTrace()));
                        DebugLogger.getInstance().writeException(e);
                        // An unparsable price is logged and treated as no price.
                        return -1;
                    }
                }
            }
        }
        return -1;
    }

    private void checkUpdateScorte() {
        if (cassiere.getShowScortePulsanti() && adapterProducts != null) {
            adapterProducts.updateLastScorte();
        }
    }

    private void updateAllProductsScorte() {
        if (cassiere.getShowScortePulsanti() && adapterProducts != null) {
            adapterProducts.updateScorte();
        }
    }

    public void deleteMovimento(MovimentoRisto movimentoR) {
        // A null row is ignored.
        if (movimentoR == null) return;
        boolean isAlreadyTrasmitted = dbHandler.checkMovimentoRistoIsTrasmit(movimentoR);
        boolean isOptionalPrintCancelItem = cassiere.getOpAnnullaComanda().equals(RichiestaOpType.A_RICHIESTA);

        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setTitle("Attenzione");
        confirmDialog.setSubtitle("Procedendo eliminerai \n " + movimentoR.getDescrizioneProdotto());
        confirmDialog.setIcon(R.drawable.ic_dialog_info);
        confirmDialog.setPositiveButton("Si, Elimina", view -> {
            MainLogger.getInstance(this).writeLog(cassiere, "CLICCATO ELIMINA RIGA " + movimentoR.getDescrizioneProdotto());
            // For an item already sent, SEMPRE always prints the cancellation, while MAI and the
            // main button under A_RICHIESTA do not. Items not yet sent never print one.
            if (isAlreadyTrasmitted) { //CASO IN CUI LA PIETANZA E' GIA' STATA TRASMESSA: LA STAMPA DIPENDE DALLE OPZIONI DEL CASSIERE
                switch (cassiere.getOpAnnullaComanda()) {
                    case A_RICHIESTA:
                    case MAI:
                        new AnnullaPietanzaWorker(this, movimentoR, cassiere, false, i -> eliminaPietanza(movimentoR, (Boolean) i)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        break;
                    case SEMPRE:
                        new AnnullaPietanzaWorker(this, movimentoR, cassiere, true, i -> eliminaPietanza(movimentoR, (Boolean) i)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        break;
                }
            } else
                new AnnullaPietanzaWorker(this, movimentoR, cassiere, false, i -> eliminaPietanza(movimentoR, (Boolean) i)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        });
        // Only for sent items under A_RICHIESTA does a second button offer deleting with a printed
        // cancellation.
        if (isAlreadyTrasmitted && isOptionalPrintCancelItem) {
            confirmDialog.setCancelButton("Annulla", view -> rowCustomAdapter.notifyDataSetChanged());
            confirmDialog.setNegativeButton("Si, Elimina e stampa", view -> {
                MainLogger.getInstance(this).writeLog(cassiere, "CLICCATO ELIMINA RIGA " + movimentoR.getDescrizioneProdotto());
                new AnnullaPietanzaWorker(this, movimentoR, cassiere, true, i -> eliminaPietanza(movimentoR, (Boolean) i)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }, R.drawable.selector_primary_button);
        } else {
            confirmDialog.setNegativeButton("Annulla", view -> rowCustomAdapter.notifyDataSetChanged());
        }
        confirmDialog.show();
    }

    @Override
    public void checkMovGestDrawer(long importo) {
        // The drawer rule applies only when a fiscal printer is configured. Otherwise, and in
        // every branch, checkCardBasicAndClose still runs, after the drawer is opened where
        // chosen.
        if (modelloEcr != null && modelloEcr.isConfigured()) {
            switch (configuration.getDrawerFiscalMovGest()) {
                case MAI:
                    checkCardBasicAndClose(importo, OperationTavolo.MOVGESTIONALE);
                    break;
                case A_RICHIESTA:
                    ConfirmDialog confirmApriFiscale = new ConfirmDialog(this, "Movimenti gestionali", "Vuoi aprire il cassetto fiscale?");
                    confirmApriFiscale.setPositiveButton("Attiva", view -> {
                        checkAndOpenDrawer();
                        checkCardBasicAndClose(importo, OperationTavolo.MOVGESTIONALE);
                    });
                    confirmApriFiscale.setNegativeButton("Non Attiva", view -> checkCardBasicAndClose(importo, OperationTavolo.MOVGESTIONALE));
                    confirmApriFiscale.show();
                    break;
                case SEMPRE:
                    checkAndOpenDrawer();
                    checkCardBasicAndClose(importo, OperationTavolo.MOVGESTIONALE);
                    break;
            }
        } else checkCardBasicAndClose(importo, OperationTavolo.MOVGESTIONALE);
    }

    @Override
    public void checkAndOpenDrawer() {
        // Does nothing without a configured fiscal printer. Model 600 opens the local drawer
        // through CashBoxUtils, and other models get the "APC" command.
        if (modelloEcr == null || !modelloEcr.isConfigured()) return;
        if (modelloEcr.isPrinter600()) CashBoxUtils.getInstance().openDrawer();
        else
            launchOpenDrawer("APC", "");
    }

    @Override
    public void writeOnDisplay(TreeNode<MovimentoRisto> parentNode, MovimentoRisto movRisto, double value, double addSubTotale) {
        // When no presentation display is present, nothing is written.
        if (DisplayController.getInstance().getPresentationDisplay(getApplicationContext()) != null) {
            DisplayController.getInstance().getPresentationDisplay(getApplicationContext()).writeDisplay(parentNode, movRisto, value, addSubTotale);
        }
    }

    @Override
    public void writeOnDisplay(TreeNode<MovimentoRisto> parentNode) {
        if (DisplayController.getInstance().getPresentationDisplay(getApplicationContext()) != null) {
            DisplayController.getInstance().getPresentationDisplay(getApplicationContext()).writeDisplay(parentNode);
        }
    }

    @Override
    public void writeOnDisplay(double value, double addSubTotale) {
        // These overloads all end in the four-argument form with a null parent node.
        writeOnDisplay(null, value, addSubTotale);
    }

    @Override
    public void writeOnDisplay(MovimentoRisto movRisto, double value, double addSubTotale) {
        writeOnDisplay(null, movRisto, value, addSubTotale);
    }

    @Override
    public void writeOnDisplay(MovimentoRisto movRisto) {
        // Uses the total currently shown, with nothing added to the subtotal.
        writeOnDisplay(movRisto, getTotaleBanco(), 0.0);
    }

    @Override
    public void resetDisplay() {
        if (DisplayController.getInstance().getPresentationDisplay(getApplicationContext()) != null) {
            DisplayController.getInstance().getPresentationDisplay(getApplicationContext()).resetDisplay();
        }
    }

    @Override
    public Acconto getAcconto() {
        return acconto;
    }

    @Override
    public boolean accontoInConsegna() {
        return accontoInConsegna;
    }

    @Override
    protected ActivityCome getThisCome() {
        return ActivityCome.TAVOLO;
    }

    /**
     * Checked only when gestioneMaxOrdinabile is 1, for a saved takeaway or delivery table (id not
     * 0). Any other case allows ordering.
     */
    public Boolean checkMaxOrdinabile() {
        int gestioneMaxOrdinabile = configuration.getGestioneMaxOrdinabile();
        boolean canOrder = true;
        // controllo fascia di consegna solo per asporto/domicilio
        if (gestioneMaxOrdinabile == 1 && thisTavolo != null && thisTavolo.getId() != 0 && thisTavolo.isTipoAspDom()) {
            String dataoraConsegna = thisTavolo.getDataoraConsegna();
            // With no delivery time set, ordering is allowed.
            if (dataoraConsegna == null) {
                return true;
            }
            // substring(11) drops the first 11 characters and passes the rest as the delivery
            // time.
            canOrder = dbHandler.canCreateAsportoInFasciaOnTavolo(dataoraConsegna.substring(11), thisTavolo.getDataConsegna(), false);
        }
        return canOrder;
    }

}
