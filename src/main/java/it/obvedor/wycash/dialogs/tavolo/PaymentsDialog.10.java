package it.obvedor.wycash.dialogs.tavolo;
import android.content.Context;
import android.os.AsyncTask;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.controllers.PosController;
import it.obvedor.wycash.dialogs.SatispayListDialog;
import it.obvedor.wycash.dialogs.choose.ChooseOpDialog;
import it.obvedor.wycash.dialogs.choose.ChoosePosDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.dialogs.custom.DialogFragmentCustom;
import it.obvedor.wycash.eletronicpayment.ElectronicPaymentStructure;
import it.obvedor.wycash.eletronicpayment.response.ElettronicPagamentoPosResponse;
import it.obvedor.wycash.eletronicpayment.satispay.SatispayItem;
import it.obvedor.wycash.evalue.ChooseOp;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.SatisPayType;
import it.obvedor.wycash.gui.PaymentButton;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.modelli.ModelloPos;
import it.obvedor.wycash.models.pos.AbstractPosCF;
import it.obvedor.wycash.models.pos.ArgenteaCF;
import it.obvedor.wycash.models.pos.GenerciPosCf;
import it.obvedor.wycash.models.stampa.ItemInvoicePrintable;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.workers.eletronicpayment.PrintErrorPosWorker;
import it.obvedor.wycash.workers.eletronicpayment.satispay.CreatePaymentSatispayWorker;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Payment section of the table dialog. Each successful electronic payment is recorded in
 * electronicPaymentsPaid, and the mixed-payment state is then re-checked.
 */
public class PaymentsDialog extends DialogFragmentCustom {

    private Context mContext;

    //region PAGAMENTI
    private Cassiere cassiere;
    private Configuration configuration;
    private PaymentButton btSelected;
    private CustomProgressDialog customProgressDialog;
    /**
     * Keyed by payment method name: "SATISPAY" for Satispay, otherwise the method string passed to
     * the POS launchers. There is one entry per method, and repeat payments update that entry.
     */
    private HashMap<String, ElectronicPaymentStructure> electronicPaymentsPaid;
    private double resto;

    public double getResto() {
        return resto;
    }

    private void launchQrSatisPay(double value, double totale, double sum) {
        customProgressDialog = new CustomProgressDialog(mContext, "Attendere", "Attendere pagamento satispay!");
        customProgressDialog.show();
        CreatePaymentSatispayWorker createPaymentSatispayWorker = new CreatePaymentSatispayWorker(mContext,configuration.getKeyIdSatispay(),value,customProgressDialog, new PosController.PagamentoSatis() {
            @Override
            public void CompletePagamento(double di,SatispayItem satispayItem) {
                completePaymentSatispay(satispayItem,value,totale,sum);
            }

            @Override
            public void ErrorPagamento(String message,String other, boolean error,boolean interrompiCassa) {
                customProgressDialog.dismiss();
                manageErrorPaymentPos(true, message, "SATISPAY", totale, sum, value);
            }

            @Override
            public void CancelPagamento() {
                customProgressDialog.dismiss();
                manageErrorPaymentPos(false, "Pagamento cancellato", "SATISPAY", totale, sum, value);
            }

            @Override
            public void ErroreCheckFiscal(String message) {
                customProgressDialog.dismiss();
                MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, message);
                manageErrorPaymentPos(false, message, "SATISPAY", totale, sum, value);
            }

        });
        createPaymentSatispayWorker.execute();
    }

    private void launchListaSatisPay(double value, double totale, double sum) {
        final SatispayListDialog dialog = new SatispayListDialog(mContext,value);
        // This runs on every dismiss, so closing the list without picking an item reaches
        // completePaymentSatispay with null, which reports it as a failed payment.
        dialog.setOnDismissListener(di -> completePaymentSatispay(dialog.getSatisPayItem(), value, totale, sum));
        dialog.show();
    }

    void launchPaymentSatispay(double value, double totale, double sum) {
        btSelected.startPayment();
        switch (configuration.getTypeSatisPay()){
                // NONE deliberately falls through, so an unset Satispay mode behaves like
                // LISTA_PAGAMENTI.
                case NONE:
                    //deve uscire l'elenco disponibile delle transazioni
                case LISTA_PAGAMENTI:
                    launchListaSatisPay(value, totale, sum);
                    //deve uscire l'elenco disponibile delle transazioni
                    break;
                case QRCODE:
                    launchQrSatisPay(value, totale, sum);
                    break;
                case LISTA_OR_QR_CODE:
                    //deve uscire la scelta di mostrare l'elenco o il qrcode in input
                    final ChooseOpDialog dialog = new ChooseOpDialog(mContext, ChooseOp.SATISPAY_MODE);
                    // Dismissing the chooser without a choice, or choosing NONE, is handled as a
                    // cancelled payment, so the button and totals are reset through
                    // manageErrorPaymentPos.
                    dialog.setOnDismissListener(di -> {
                        if(dialog.getTipoOperazione()!=null) {
                            SatisPayType satisPayType = (SatisPayType) dialog.getTipoOperazione();
                            switch (satisPayType) {
                                case LISTA_PAGAMENTI:
                                    launchListaSatisPay(value, totale, sum);
                                    break;
                                case QRCODE:
                                    launchQrSatisPay(value, totale, sum);
                                    break;
                                case NONE:
                                    manageErrorPaymentPos(false, "SATISPAY", "", totale, sum, value);
                                    break;
                                default:
                                    break;
                            }
                        }else{
                            manageErrorPaymentPos(false, "SATISPAY", "", totale, sum, value);
                        }
                    });
                    dialog.show();
                    break;
            }
    }

    private void completePaymentSatispay(SatispayItem satispayItem, double value, double totale, double sum) {
        if(satispayItem!=null) {
            // Only the QR path creates a progress dialog here. On the list path this may be null
            // or an older dialog.
            if(customProgressDialog!=null)
                customProgressDialog.dismiss();
            // The button shows the amount Satispay reports, which can differ from the requested
            // value.
            btSelected.setMoney(satispayItem.getTotale());
            btSelected.successPayment();
            btSelected.setClickable(false);

            ElettronicPagamentoPosResponse response = new ElettronicPagamentoPosResponse(satispayItem.getId(), "", "", "", satispayItem.getTotale(), 0);

            // The first Satispay payment creates the entry. Later ones are passed to
            // updateNotPayedItem on the existing entry instead of replacing it.
            if (!electronicPaymentsPaid.containsKey("SATISPAY"))
                electronicPaymentsPaid.put("SATISPAY", ElectronicPaymentStructure.Instance(true, response));
            else
                electronicPaymentsPaid.get("SATISPAY").updateNotPayedItem(response);

            // This must run after the map is updated so the mixed-payment check sees the new
            // payment.
            checkPricePagamentiMisti(0.0, false);
        }else {
            manageErrorPaymentPos(false, "", "SATISPAY", totale, sum, value);
        }
    }

    private void launchFatQrSatisPay(double value,ItemInvoicePrintable invoice) {
        customProgressDialog = new CustomProgressDialog(mContext, "Attendere", "Attendere pagamento satispay!");
        customProgressDialog.show();
        CreatePaymentSatispayWorker createPaymentSatispayWorker = new CreatePaymentSatispayWorker(mContext,configuration.getKeyIdSatispay(),value,customProgressDialog, new PosController.PagamentoSatis() {
            @Override
            public void CompletePagamento(double di,SatispayItem satispayItem) {
                // posCF is null, so no POS copy count is set on the invoice. The response carries
                // the requested value, not the Satispay item.
                completeFatturaPos(null,invoice,new ElettronicPagamentoPosResponse("","","",value,0));
            }

            @Override
            public void ErrorPagamento(String message,String ri, boolean error,boolean interrompiCassa) {
                customProgressDialog.dismiss();
                manageErrorPaymentPos(false, message, "", value, 0.0, 0.0);
            }

            @Override
            public void CancelPagamento() {
                customProgressDialog.dismiss();
                manageErrorPaymentPos(false, "", "", value, 0.0, 0.0);
            }

            @Override
            public void ErroreCheckFiscal(String message) {
                customProgressDialog.dismiss();
                MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, message);
                manageErrorPaymentPos(false, message, "", value, 0.0, 0.0);
            }

        });
        createPaymentSatispayWorker.execute();
    }

    private void launchFatListaSatisPay(double value,ItemInvoicePrintable invoice) {
        final SatispayListDialog dialog = new SatispayListDialog(mContext,value);
        dialog.setOnDismissListener(di -> {
            // A dismiss without a selected item does nothing here: the invoice is not printed and
            // no error is shown.
            if(dialog.getSatisPayItem()!=null)
                completeFatturaPos(null,invoice,new ElettronicPagamentoPosResponse("","","","",value,0));
        });
        dialog.show();
    }

    void launchFatturaSatispay(double value,ItemInvoicePrintable invoice) {
        switch (configuration.getTypeSatisPay()){
            // Same fall-through as launchPaymentSatispay: NONE shows the transaction list.
            case NONE:
                //deve uscire l'elenco disponibile delle transazioni
            case LISTA_PAGAMENTI:
                launchFatListaSatisPay(value, invoice);
                //deve uscire l'elenco disponibile delle transazioni
                break;
            case QRCODE:
                launchFatQrSatisPay(value, invoice);
                break;
            case LISTA_OR_QR_CODE:
                //deve uscire la scelta di mostrare l'elenco o il qrcode in input
                final ChooseOpDialog dialog = new ChooseOpDialog(mContext, ChooseOp.SATISPAY_MODE);
                dialog.setOnDismissListener(di -> {
                    if(dialog.getTipoOperazione()!=null) {
                        SatisPayType satisPayType = (SatisPayType) dialog.getTipoOperazione();
                        switch (satisPayType) {
                            case LISTA_PAGAMENTI:
                                launchFatListaSatisPay(value, invoice);
                                break;
                            case QRCODE:
                                launchFatQrSatisPay(value, invoice);
                                break;
                            case NONE:
                                manageErrorPaymentPos(false, "", "", value, 0.0, 0.0);
                                break;
                            default:
                                break;
                        }
                    }else{
                        manageErrorPaymentPos(false, "", "", value, 0.0, 0.0);
                    }
                });
                dialog.show();
                break;
        }
    }

    void launcPaymentPosAdv(double value, double totale, double sum,String method) {
        btSelected.startPayment();
        // The cast assumes the configuration entry for ARGENTEA_LANE3000 is an ArgenteaCF. Any
        // other type throws ClassCastException.
        ArgenteaCF  argenteaCF = (ArgenteaCF ) configuration.getPosCFBy(ModelloPos.ARGENTEA_LANE3000);
        PosController.launchPaymentPosAvanzato(mContext, argenteaCF , customProgressDialog, value, new PosController.PagamentoListner() {
            @Override
            public void CompletePagamento(double di, ElettronicPagamentoPosResponse response) {
                btSelected.successPayment();
                // Unlike launcPaymentPos, the button is also made unclickable after success.
                btSelected.setClickable(false);
                if (!electronicPaymentsPaid.containsKey(method))
                    electronicPaymentsPaid.put(method, ElectronicPaymentStructure.Instance(true, response));
                else
                    electronicPaymentsPaid.get(method).updateNotPayedItem(response);
                checkPricePagamentiMisti(0.0, false);
            }

            @Override
            public void ErrorPagamento(String message, String detail, boolean error,boolean printErrorResponse) {
                manageErrorPaymentPos(true, message, method, totale, sum, value);
                // The error receipt is printed only when the terminal asks for it and there is
                // detail text. It runs on the thread pool, so it does not wait behind other
                // AsyncTasks.
                if(printErrorResponse && !StringUtils.isEmpty(detail))
                    new PrintErrorPosWorker(mContext,detail).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            @Override
            public void CancelPagamento() {
                manageErrorPaymentPos(false, "", method, totale, sum, value);
            }

            @Override
            public void ErroreCheckFiscal(String message) {
                manageErrorPaymentPos(false, message, method, totale, sum, value);
            }
            @Override
            public void ConfirmTransactionComplete(double di) {
                MainLogger.getInstance(mContext).writeLog(cassiere,"RICHIESTA CONFERMA COMPLETAMENTO TRANSAZIONE OPERATORE PER SCAMBIO IMPORTO");
                final ConfirmDialog dialog = new ConfirmDialog(mContext,R.string.warning,R.string.noResponsePosReceived);
                dialog.setPositiveButton(R.string.confirmTransaction, v -> {
                    MainLogger.getInstance(mContext).writeLog(cassiere,"TRANSAZIONE CONFERMATA DAL CASSIERE");
                    // Inside the lambda, this is the anonymous listener, so this calls the
                    // listener's own CompletePagamento.
                    this.CompletePagamento(di,new ElettronicPagamentoPosResponse("","","ConfirmByClient",di,0));});
                dialog.setNegativeButton(R.string.cancelTransaction, v -> {
                    MainLogger.getInstance(mContext).writeLog(cassiere,"TRANSAZIONE ANNULLA DAL CASSIERE");
                    manageErrorPaymentPos(false, "", method, totale, sum, value);
                });
                dialog.show();
            }
        });
    }

    private void checkPaymentPos(double value, double totale, double sum, String method) {
        List<AbstractPosCF> posCFS = configuration.getPosCFSToUse();
        // A single configured terminal skips the chooser. An empty list still opens it.
        if(posCFS.size()==1){
            launcPaymentPos(posCFS.get(0),value, totale, sum, method);
        }else {
            final ChoosePosDialog choosePosDialog = new ChoosePosDialog(mContext, posCFS);
            choosePosDialog.setOnDismissListener(dialogInterface -> {
                if(choosePosDialog.getSelected()!=null)
                    launcPaymentPos(choosePosDialog.getSelected(),value, totale, sum, method);
                else {
                    // A closed chooser with no selection counts as cancellation. The progress
                    // dialog is dismissed only if it is showing.
                    if(customProgressDialog!=null && customProgressDialog.isShowing())
                        customProgressDialog.dismiss();
                    manageErrorPaymentPos(false, "", method, totale, sum, value);
                }
            });
            choosePosDialog.show();
        }
    }

    void launcPaymentPos(AbstractPosCF posCF,double value, double totale, double sum, String method) {
        btSelected.startPayment();
        PosController.launchPaymentPos(mContext, posCF, customProgressDialog, value, new PosController.PagamentoListner() {
            @Override
            public void CompletePagamento(double di, ElettronicPagamentoPosResponse response) {
                btSelected.successPayment();
                if (!electronicPaymentsPaid.containsKey(method))
                    electronicPaymentsPaid.put(method, ElectronicPaymentStructure.Instance(true, response));
                else
                    electronicPaymentsPaid.get(method).updateNotPayedItem(response);
                checkPricePagamentiMisti(0.0, false);
            }

            @Override
            public void ErrorPagamento(String message, String detail, boolean error,boolean printErrorResponse) {
                manageErrorPaymentPos(true, message, method, totale, sum, value);
                if(printErrorResponse && !StringUtils.isEmpty(detail))
                    new PrintErrorPosWorker(mContext,detail).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            @Override
            public void CancelPagamento() {
                manageErrorPaymentPos(false, "", method, totale, sum, value);
            }

            @Override
            public void ErroreCheckFiscal(String message) {
                manageErrorPaymentPos(false, message, method, totale, sum, value);
            }
            @Override
            public void ConfirmTransactionComplete(double di) {
                MainLogger.getInstance(mContext).writeLog(cassiere,"RICHIESTA CONFERMA COMPLETAMENTO TRANSAZIONE OPERATORE PER SCAMBIO IMPORTO");
                final ConfirmDialog dialog = new ConfirmDialog(mContext,R.string.warning,R.string.noResponsePosReceived);
                dialog.setPositiveButton(R.string.confirmTransaction, v -> {
                    MainLogger.getInstance(mContext).writeLog(cassiere,"TRANSAZIONE CONFERMATA DAL CASSIERE");
                    this.CompletePagamento(di,new ElettronicPagamentoPosResponse("","OK","ConfirmByClient","",di,0));});
                dialog.setNegativeButton(R.string.cancelTransaction, v -> {
                    MainLogger.getInstance(mContext).writeLog(cassiere,"TRANSAZIONE ANNULLA DAL CASSIERE");
                    manageErrorPaymentPos(false, "", method, totale, sum, value);
                });
                dialog.show();
            }
        });
    }

    private void checkPaymentPosFattura(ItemInvoicePrintable invoice){
        // For split-payment customers, the amount charged is the taxable total
        // (getTotaleImponibile) instead of getTotale.
        double totale =  invoice.getClienteFattura().isSplitPayment() ? getTotaleImponibile() : getTotale();
        List<AbstractPosCF> posCFS = configuration.getPosCFSToUse();
        // NESSUNO is always inserted first as the "print without electronic payment" choice.
        // SATISPAY is appended last only when checkPaymentSatispay allows it.
        posCFS.add(0,new GenerciPosCf(ModelloPos.NESSUNO));
        if (checkPaymentSatispay())
            posCFS.add(new GenerciPosCf(ModelloPos.SATISPAY));
        // Because NESSUNO is always present, one entry means there is no terminal and no Satispay,
        // so the invoice goes straight to print.
        if(posCFS.size()==1){
            if(posCFS.get(0).getModelloPos().equals(ModelloPos.NESSUNO))
                SendInvoiceToPrint(invoice);
            else if(posCFS.get(0).getModelloPos().equals(ModelloPos.SATISPAY))
                launchFatturaSatispay(totale,invoice);
            else
                launcPaymentPosFattura(posCFS.get(0),totale,invoice);
        }else {
            final ChoosePosDialog choosePosDialog = new ChoosePosDialog(mContext, posCFS);
            choosePosDialog.setOnDismissListener(dialogInterface -> {
                if(choosePosDialog.getSelected()!=null) {
                    if(choosePosDialog.getSelected().getModelloPos().equals(ModelloPos.NESSUNO))
                        SendInvoiceToPrint(invoice);
                    else if(choosePosDialog.getSelected().getModelloPos().equals(ModelloPos.SATISPAY))
                        launchFatturaSatispay(totale,invoice);
                    else
                        launcPaymentPosFattura(choosePosDialog.getSelected(), totale, invoice);
                }else {
                    if(customProgressDialog!=null && customProgressDialog.isShowing())
                        customProgressDialog.dismiss();
                    // Invoice errors pass the invoice total as totale, with 0 for sum and value.
                    manageErrorPaymentPos(false, "", "", totale, 0.0, 0.0);
                }
            });
            choosePosDialog.show();
        }
    }

    /**
     * This is the shared end of the invoice payment paths. It stores the POS receipt and closes
     * any progress dialog before sending the invoice to print.
     */
    private void completeFatturaPos(AbstractPosCF posCF,ItemInvoicePrintable invoice,ElettronicPagamentoPosResponse response) {
        invoice.setRicevutaPos(response.getRicevuta());
        // Copy count comes only from a real terminal configuration. Satispay paths pass null and
        // leave it unchanged.
        if(posCF!=null)
            invoice.setCopiePos(posCF.getCopie());
        if(customProgressDialog!=null)
            customProgressDialog.dismiss();
        SendInvoiceToPrint(invoice);
    }

    //endregion
}
