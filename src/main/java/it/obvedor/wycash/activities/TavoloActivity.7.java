package it.obvedor.wycash.activities;

import android.content.Intent;
import android.os.AsyncTask;

import com.google.android.material.navigation.NavigationView;
import it.brasabex.library.printerlibrary.axon.service.ServiceCommunication;
import it.obvedor.wycash.controllers.ComandeController;
import it.obvedor.wycash.controllers.DisplayController;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.controllers.SoftPosController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.dialogs.ProgressDialogCassetto;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.dialogs.tavolo.ContoDialog;
import it.obvedor.wycash.dialogs.tavolo.PaymentsDialog;
import it.obvedor.wycash.evalue.AccontoStato;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.MovTypeConto;
import it.obvedor.wycash.evalue.OperationTavolo;
import it.obvedor.wycash.evalue.VenTypeAcconto;
import it.obvedor.wycash.interfaces.tavolo.ITavolo;
import it.obvedor.wycash.loggers.FabrickLogger;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.Acconto;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.drawer.AbstractDrawerConfiguration;
import it.obvedor.wycash.models.order.OrdineWydelivery;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.utils.TreeNode;
import it.obvedor.wycash.workers.UpdateInConsegnaOrdineWydeliveryWorker;
import it.obvedor.wycash.workers.printer.StampaAccontoWorker;

public class TavoloActivity extends GenericActivity implements NavigationView.OnNavigationItemSelectedListener, ITavolo {

    private Acconto acconto;
    private TreeNode<MovimentoRisto> copyOfMovimentiRisto;
    private int nTurno;
    private ContoDialog contoDialog;
    private ProgressDialogCassetto progressDialogCassetto = null;
    private boolean lockProdotti = false;
    private AbstractDrawerConfiguration drawerConfiguration;
    private boolean accontoInConsegna;
    private CustomProgressDialog progressPos;
    private OrdineWydelivery selectedOrdineWydelivery = null;
    private Sala thisSala;
    private PaymentsDialog paymentsDialog = null;


    void doCompleteOperationCarte() {
        // Rows with VAT nature N7 block the sale, and products are unlocked so the operator can
        // change the order.
        if (dbHandler.checkIfPresenteIvaN7(thisTavolo.getId(), thisSala.getId(), thisTavolo.getCurrentConto().getConto(), false)) {
            MainLogger.getInstance(this).writeLog(cassiere, "AVVIO PAGAMENTO - PRESNETE IVA N7 IN VENDITA");
            MessageController.generateMessage(this, DialogType.INFO, "Non è possibile completare la vendita.\n" +
                    "Sono presenti uno o più righe di vendita con aliquota iva a Natura N7.");
            lockProdotti = false;
        } else {
            double tot = dbHandler.getTotaleTavolo(thisTavolo);

            // With a zero or negative total, or when checkPaymentPos() is false, no electronic
            // transaction starts and the receipt is printed directly.
            if (tot > 0 && checkPaymentPos()) {
                progressPos = new CustomProgressDialog(this, "Attendere", "Avvio transazione pagamento elettronico ...");
                progressPos.show();
                MainLogger.getInstance(this).writeLog(cassiere, "AVVIO PAGAMENTO CARTE - Totale " + tot);

                // The progress dialog is shown first so it covers the transaction the overload
                // starts.
                checkPaymentPos(tot);
            } else {
                MainLogger.getInstance(this).writeLog(cassiere, "AVVIO PAGAMENTO CONTANTI - Totale " + tot);
                new StampaScontrinoSingolo(this, OperationTavolo.CARTE).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    void doCompleteOperationContanti() {
        // Same N7 check as the card path: the sale stops and products are unlocked.
        if (dbHandler.checkIfPresenteIvaN7(thisTavolo.getId(), thisSala.getId(), thisTavolo.getCurrentConto().getConto(), false)) {
            MainLogger.getInstance(this).writeLog(cassiere, "AVVIO PAGAMENTO - PRESNETE IVA N7 IN VENDITA");
            MessageController.generateMessage(this, DialogType.INFO, "Non è possibile completare la vendita.\n" +
                    "Sono presenti uno o più righe di vendita con aliquota iva a Natura N7.");
            lockProdotti = false;
        } else {
            double tot = dbHandler.getTotaleTavolo(thisTavolo);

            if (tot > 0 && useDrawer()) {
                MainLogger.getInstance(this).writeLog(cassiere, "AVVIO PAGAMENTO CONTANTI CASSETTO - Totale " + tot);
                pagamentoTavoloCassetto(OperationTavolo.GENERIC_PAYMENT);
            } else {
                // -1 marks that no amount was typed.
                double digit = -1;
                if (haveDigits()) {
                    MainLogger.getInstance(this).writeLog(cassiere, "CONTANTI DIGITATI " + getDigits() + " | Totale " + tot);
                    digit = getTotaleDigit();
                    // A typed amount above 0 but below the total is rejected. With a total of
                    // 25.00, typing 20 warns and unlocks products, while typing 50 or nothing
                    // continues.
                    if (digit > 0 && digit < tot) {
                        MessageController.generateMessage(this, cassiere, DialogType.WARNING, "Il totale digitato non supera il totale vendita!", v -> {
                            resetDigits();
                        });
                        lockProdotti = false;
                        return;
                    }
                }
                MainLogger.getInstance(this).writeLog(cassiere, "AVVIO PAGAMENTO CONTANTI - Totale " + tot);
                new StampaScontrinoSingolo(this, digit).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    void choseCompleteOperation(OperationTavolo operationType) {
        // Reset so a later dismiss only closes a cash drawer dialog opened by this operation.
        progressDialogCassetto = null;
        switch (operationType) {
            case CONTANTI:
                doCompleteOperationContanti();
                break;
            case DIVISIONECONTO:
                callContoDialog();
                break;
            case CARTE:
                doCompleteOperationCarte();
                break;
            case SUBTOTAL:
                subtotalChoice(false);
                break;
            case MOVGESTIONALE:
                clickMovGestOperation();
                break;
        }
    }

    @Override
    public void completeVenban(final Venban v, final OperationTavolo operationTavolo, final double resto, final boolean isFisicalPrint, VenTypeAcconto operationAcconto) {
        if (getAcconto() != null) {

            // With no venban the saldato stays the same but the total is still recomputed.
            acconto.increaseSaldato(v != null ? v.getTotale() : 0.0D);
            acconto.setTotale(dbHandler.getTotaleLessRowAcconto(thisTavolo));

            // Read before newOrEditAcconto saves it: 1 means the acconto had id 0, so this save
            // creates it.
            int newAcconto = getAcconto().getId() != 0 ? 0 : 1;
            dbHandler.newOrEditAcconto(getAcconto());

            if (newAcconto != 0 && !thisTavolo.isTipoAspDom()) {
                // Only on the first save, and not for asporto/domicilio tables, the conto moves to
                // the negated acconto id and the activity switches to a banco table built from the
                // acconto.
                dbHandler.spostaContoNelTavolo(thisTavolo, thisTavolo, (int) -getAcconto().getId());
                thisTavolo = Tavolo.createBancoAcconto(getAcconto());
            }

        }

        long idV = v != null ? v.getId() : 0;

        switch (operationAcconto) {
            case CLOSED:
                dbHandler.cambiaStatoAcconto(getAcconto(), AccontoStato.COMPLETATO);

                MainLogger.getInstance(getMContext()).writeLog(cassiere, "CHIUSO SOSPESO -> ID : " + acconto.getId() + " TOTALE: " + acconto.getTotale() + " SOSPESO: " + acconto.getSaldato() + "SALDO: " + acconto.getDaSaldare());
                dbHandler.assocAccontoToVenban(getAcconto(), v);

            // CLOSED has no break and falls through here: after the acconto is marked completed
            // and linked, the table is closed exactly as for NOTHING.
            case NOTHING:

                //CHIUDERE IL TAVOLO
                MovTypeConto typeConto = isFisicalPrint ? MovTypeConto.INCONTO : MovTypeConto.ALL;
                // Copy of the venban id (0 when there is none) used by the print callback.
                long finalIdV = idV;

                WycashController.AggiornaScorte(dbHandler, dbHandler.getMovimentBy(thisTavolo, typeConto));

                if (v != null) {

                    if (selectedOrdineWydelivery != null)
                        v.setIdOrdineWydelivery(selectedOrdineWydelivery.getId());

                    v.setCompleted(true);

                    // RC movements do not close the table.
                    if (!v.getTipoMovimento().equalsIgnoreCase("RC"))
                        setCloseTavolo(v.getTotale(), resto);

                    dbHandler.updateVenbanById(v);

                    if (thisTavolo.getIdOrdineWydelivery() != 0)
                        v.setIdOrdineWydelivery(thisTavolo.getIdOrdineWydelivery());
                }

                if (selectedOrdineWydelivery != null) {
                    new UpdateInConsegnaOrdineWydeliveryWorker(this, cassiere, selectedOrdineWydelivery.getId()).execute();
                }

                // Cleared so the next sale on this activity does not reuse the same delivery
                // order.
                selectedOrdineWydelivery = null;

                if (resto > 0) {
                    writeResto(resto);
                }

                updateTurno(dbHandler.getMaxTurnoByTavoloAndSalaAndNConto(thisTavolo));

                if (drawerConfiguration != null && progressDialogCassetto != null && progressDialogCassetto.isShowing()) {
                    progressDialogCassetto.dismiss();
                }

                resetFidelityCard(false);

                checkPrintComandaAfterVenban(typeConto, (statusPrinter, isFiscal) -> {
                    ComandeController.UpdateTicket(this, configuration, thisTavolo);

                    dbHandler.deleteOnCompleteContoRomana(thisTavolo);

                    double totVenban = 0;
                    if (v != null) {
                        // The sale ends the table unless a split dialog is still open with rows
                        // left.
                        boolean isEnd = contoDialog == null || !contoDialog.isShowing() || contoDialog.isNoRowLeft();

                        boolean canceTable = isFisicalPrint || operationTavolo.equals(OperationTavolo.SUBTOTAL) || operationTavolo.equals(OperationTavolo.FATTURA) || operationTavolo.equals(OperationTavolo.DIVISIONECONTO);

                        ereaseMovimentiAndReloadData(this, v, isEnd, canceTable);
                        totVenban = v.getTotale();

                        // For RC movements the shown total is the table's last venban total, not
                        // this venban's.
                        if (v.getTipoMovimento().equalsIgnoreCase("RC"))
                            totVenban = dbHandler.getLastVenbanTotal(thisTavolo.getId());
                    }


                    if (contoDialog != null && contoDialog.isShowing() && contoDialog.isNotComplete())
                        copyOfMovimentiRisto = dbHandler.getMovimentBy(thisTavolo);

                    nTurno = dbHandler.getMaxTurnoByTavoloAndSalaAndNConto(thisTavolo);

                    updateImportoTotal(totVenban);

                    writeOnDisplay(totVenban, resto);

                    boolean acconti = operationTavolo.equals(OperationTavolo.CONTANTI) || (paymentsDialog != null && paymentsDialog.isContantiPaid());
                    // If checkCloseResto returns false, the closing step runs here; otherwise it
                    // is handed over as the callback, which avoids running it twice.
                    if (!checkCloseResto(resto, acconti, true, () -> checkCardBasicAndCloseWithMov(finalIdV, operationTavolo)))
                        checkCardBasicAndCloseWithMov(finalIdV, operationTavolo);
                });

                // Runs once checkPrintComandaAfterVenban returns, not inside its callback.
                if (accontoInConsegna) {
                    dbHandler.cambiaStatoAcconto(getAcconto(), AccontoStato.COMPLETATO);
                    dbHandler.assocAccontoToVenban(getAcconto(), v);
                }

                break;

            case FORCE:

                if (v != null) {

                    v.setCompleted(true);

                    dbHandler.updateVenbanById(v);

                    if (acconto != null)
                        dbHandler.assocAccontoToVenban(acconto, v);

                    dbHandler.newMovimentoRisto(WycashController.createRowAcconto(
                            this,
                            true,
                            configuration,
                            getIdListino(),
                            cassiere.getId(),
                            thisTavolo,
                            thisSala,
                            v.getTotale(),
                            v.getFidelity())
                    );
                }

                // With no acconto model or zero copies nothing is printed. Otherwise completion
                // waits for the print worker and runs whatever result it reports.
                if (!configuration.getModelloAcconto().isConfigured() || configuration.getCopieAcconto() == 0) {
                    completeVenbanForceAcconto(resto, operationTavolo);
                } else {
                    new StampaAccontoWorker(getMContext(), cassiere, configuration.getModelloAcconto(), getAcconto(), (operationValue, message) -> {
                        completeVenbanForceAcconto(resto, operationTavolo);
                    }).execute();
                }
                break;
        }
    }

    private void completeVenbanForceAcconto(double resto, OperationTavolo operationTavolo) {
        resetFidelityCard(false);

        if (drawerConfiguration != null && progressDialogCassetto != null && progressDialogCassetto.isShowing())
            progressDialogCassetto.dismiss();

        boolean cont = operationTavolo.equals(OperationTavolo.CONTANTI) || (paymentsDialog != null && paymentsDialog.isContantiPaid());
        if (!checkCloseResto(resto, cont, true, () -> checkForcedAcconto(operationTavolo)))
            checkForcedAcconto(operationTavolo);
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 100 is the BF Pay result, and -1 is Activity.RESULT_OK. Anything else, or null
        // data, cancels the payment on the registered listener.
        if (requestCode == 100) {
            FabrickLogger.getInstance(this).writeLog("RESULT BF PAY -  code : " + resultCode + " | data : " + SoftPosController.showErrorMessage(data));

            // With no payment listener the result is only logged.
            if (((WycashApplication) getApplication()).getPagamentoListner() != null) {

                if (data != null && resultCode == -1) {

                    checkAndRunWithService(data);

                } else {

                    DisplayController.getInstance().completePaymentSoftPos();
                    ((WycashApplication) getApplication()).getPagamentoListner().CancelPagamento();
                }

            }

        }

    }

    private void checkAndRunWithService(Intent data) {
        // With no service, or one already bound, the payment completes now. Otherwise it waits
        // until the service connects.
        if (ServiceCommunication.getIstance() == null || ServiceCommunication.getIstance().ismBound()) {
            SoftPosController.completeOperationBFPay(data, (WycashApplication) getApplication());
        } else if (ServiceCommunication.getIstance() != null) {
            ServiceCommunication.getIstance().setActionOnConnect(() -> {
                SoftPosController.completeOperationBFPay(data, (WycashApplication) getApplication());
            });
        }

    }

    private int getTurnoByProd(Prodotto p) {
        // A product with immediate turn on a real table (table and sala ids not 0) goes to turn 0.
        // Every other case uses the current nTurno.
        return thisTavolo.getId() == 0 || thisTavolo.getIdSala() == 0 || p == null || !p.getTurnoImmediato() ? nTurno : 0;
    }

}
