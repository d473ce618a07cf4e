package it.obvedor.wycash.dialogs.tavolo;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.cashlogy.CashlogyModels;
import it.brasabex.gloryandroidmodule.GloryCashRegister;
import it.brasabex.gloryandroidmodule.glorycashregister.currency.Currency;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryUpdateManualDepositRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryUpdateManualDepositResponse;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.controllers.CassettoController;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.ProgressDialogCassetto;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomPopupWindow;
import it.obvedor.wycash.dialogs.custom.DialogFragmentCustom;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.MovTypeConto;
import it.obvedor.wycash.evalue.OperationTavolo;
import it.obvedor.wycash.evalue.VenTypeAcconto;
import it.obvedor.wycash.gui.PaymentButton;
import it.obvedor.wycash.interfaces.stampe.IStampaScontrinoResult;
import it.obvedor.wycash.interfaces.tavolo.IPayment;
import it.obvedor.wycash.interfaces.tavolo.ITavolo;
import it.obvedor.wycash.loggers.drawers.GloryLogger;
import it.obvedor.wycash.models.FormaPagamento;
import it.obvedor.wycash.models.ItemStoricoPayedCard;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.cards.PayedCardBasic;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.drawer.AbstractDrawerConfiguration;
import it.obvedor.wycash.models.drawer.GloryConfiguration;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.stampa.ItemInvoicePrintable;
import it.obvedor.wycash.models.stampa.ItemStampaFiscale;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.workers.drawer.StampaErroreInventario;
import it.obvedor.wycash.workers.printer.tavolo.generics.PrintRiepilogoPayedCards;
import it.obvedor.wycash.workers.printer.tavolo.receipt.StampaScontrinoFiscalPrinter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.transform.TransformerException;

public class PaymentsDialog extends DialogFragmentCustom {

    private DBHandler dbHandler;
    private double resto;
    private Cassiere cassiere;
    private Context mContext;
    private PaymentButton btSelected = null;
    private ArrayList<PaymentButton> formepagamento;
    private ArrayList<PayedCardBasic> giftPayment, prepagataPayment;
    private AppCompatTextView pt2, p_pt2;
    private PaymentButton bpContanti, bpCarte, bpGiftCard, bpPrepagata, bpSatispay, bpSatisPayArgetea, bpCredito, bpAssegni;
    private IPayment iPayment;
    private double previewArrotondamento;
    private AbstractDrawerConfiguration drawerConfiguration;
    private ModelPrinter modelloFiscale;
    private Configuration configuration;

    private boolean addArrotondamento(double pt1, double pt2, double pt3, double pt4, double pt5, double pt6) {
        // Rounding applies only when the first amount is the sole nonzero one and rounding is
        // enabled in the configuration.
        return (pt1 != 0 && pt6 == 0 && pt2 == 0 && pt3 == 0 && pt4 == 0 && pt5 == 0 && configuration.isArrotondamentoDL());
    }

    private void closeOperationPagamentiMisti(ItemStampaFiscale itemStampaFiscale) {
        // The venban is marked completed as "SC" and saved before its custom payments and card
        // operations are written.
        itemStampaFiscale.getVenban().setCompleted(true);
        itemStampaFiscale.getVenban().setTipoMovimento("SC");
        dbHandler.updateVenbanById(itemStampaFiscale.getVenban());
        dbHandler.WriteVenbanCustomPayments(itemStampaFiscale.getVenban().getCustomPayments());
        dismiss();
        // Gift and prepaid card operations are recorded against the saved venban id. A summary is
        // printed only on thermal models.
        if (giftPayment != null) {
            dbHandler.insertVenbanOperazionePayedCard(giftPayment, itemStampaFiscale.getVenban().getId());
            if (modelloFiscale.isTermic()) {
                new PrintRiepilogoPayedCards(mContext, cassiere, giftPayment, ItemStoricoPayedCard.TypeOperazione.PAGAMENTO);
            }
        }
        if (prepagataPayment != null) {
            dbHandler.insertVenbanOperazionePayedCard(prepagataPayment, itemStampaFiscale.getVenban().getId());
            if (modelloFiscale.isTermic()) {
                new PrintRiepilogoPayedCards(mContext, cassiere, prepagataPayment, ItemStoricoPayedCard.TypeOperazione.PAGAMENTO);
            }
        }

        // A table completes the venban as SUBTOTAL. Other callers go through OnErrorAndSave with
        // an empty code-0 reply and the last venban number.
        if (iPayment instanceof ITavolo) {
            ((ITavolo) iPayment).completeVenban(itemStampaFiscale.getVenban(), OperationTavolo.SUBTOTAL, resto, true, itemStampaFiscale.getTypeOpAcconto());
        } else {
            iPayment.getStampaScontrinoResult(modelloFiscale).OnErrorAndSave(itemStampaFiscale, new AxonMicrelecReplyPacketData(0, ""), dbHandler.getLastVenbanNumber());
        }
    }

    public void lauchScontrino(final ItemStampaFiscale itemStampaFiscale) {
        new StampaScontrinoFiscalPrinter(mContext, null, iPayment.getDialogCassetto(), itemStampaFiscale, new IStampaScontrinoResult() {
            @Override
            public void Success(ItemStampaFiscale itemStampaFiscale, int countParz) {
                dismiss();
                iPayment.getStampaScontrinoResult(modelloFiscale).Success(itemStampaFiscale, countParz);
            }

            @Override
            public void OnError(ItemStampaFiscale itemStampaFiscale, ReplyPacketData replyPacketData) {
                dismiss();
                iPayment.getStampaScontrinoResult(modelloFiscale).OnError(itemStampaFiscale, replyPacketData);

            }

            @Override
            public void OnErrorAndSave(ItemStampaFiscale itemStampaFiscale, ReplyPacketData replyPacketData, int count) {
                dismiss();
                iPayment.getStampaScontrinoResult(modelloFiscale).OnErrorAndSave(itemStampaFiscale, replyPacketData, count);
            }

            @Override
            public void NeedClousureFiscal(ItemStampaFiscale itemStampaFiscale) {
                iPayment.getStampaScontrinoResult(modelloFiscale).NeedClousureFiscal(itemStampaFiscale);
            }
        }).execute();

    }

    private void pagamentoMovGestionaleCassetto(double resto) {
        double totale = 0;

        for (MovimentoRisto movimentoRisto : getMovimentiRisto().toValueList()) {
            totale = totale + movimentoRisto.getTotale();
        }
        VenTypeAcconto acconto = VenTypeAcconto.NOTHING;
        if (iPayment.getAcconto() != null) {
            // With a deposit, resto is capped at the movements total when it exceeds it. For
            // example, totale 40 and resto 50 give 40. Without a deposit, resto is always the full
            // total.
            if (resto > totale) {
                acconto = VenTypeAcconto.CLOSED;
                resto = totale;
            } else {
                acconto = VenTypeAcconto.FORCE;
            }
        } else {
            resto = totale;
        }
        pagamentoCassettoPaymentsDialog(resto, resto, 0, OperationTavolo.MOVGESTIONALE, null);
    }

    private void pagamentoFatturaCassetto(ItemInvoicePrintable invoice) {
        // For split-payment customers only the taxable amount is collected through the drawer.
        double resto = (invoice.getClienteFattura().isSplitPayment() ? getTotaleImponibile() : getTotale());
        pagamentoCassettoPaymentsDialog(resto, resto, 0, OperationTavolo.FATTURA, invoice);
    }

    private void pagamentoMistoCassetto(double resto, double importo, double allPayed) {
        pagamentoCassettoPaymentsDialog(resto, importo, allPayed, OperationTavolo.GENERIC_PAYMENT, null);
    }

    private void pagamentoCassettoPaymentsDialog(double resto, double resto1, double allPayed, OperationTavolo operationCassetoType, ItemInvoicePrintable invoice) {
        // The cassetto dialog is reused while it is showing. Otherwise a new one is created for
        // resto.
        if (iPayment.getDialogCassetto() == null || !iPayment.getDialogCassetto().isShowing()) {
            iPayment.updateDialogCassetto(new ProgressDialogCassetto(mContext, resto, 0.0, true));
        }
        // The operation and invoice must be set on the cassetto dialog before the payment starts,
        // because CompletePagamento reads both back from the dialog rather than from these
        // parameters.
        iPayment.getDialogCassetto().setNumtransaction(dbHandler.getLastVenbanNumber());
        iPayment.getDialogCassetto().setItemInvoicePrintable(invoice);
        iPayment.getDialogCassetto().setOperation(operationCassetoType);
        // The deposit callback supplies the payment breakdown to the drawer. The final flag is
        // true only for mixed payments.
        CassettoController.payment(mContext, drawerConfiguration, cassiere, iPayment.getDialogCassetto(), resto1, resto, new CassettoController.PagamentoListner() {
            @Override
            public void CompletePagamento(double importoPagato, double erroriInventario) {
                // Completion is handled only when the drawer is not Glory or the Glory print flag
                // is set. The flag is then reset, so the next Glory completion waits until it is
                // set again.
                if (!(drawerConfiguration instanceof GloryConfiguration) || iPayment.isStampatoGlory()) {
                    iPayment.setGloryStampato(false);
                    // The remaining sale total is the amount to pay minus the amount inserted,
                    // rounded half-up to two decimals. For example, 20.00 - 15.50 = 4.50.
                    iPayment.updateTotaleVendita(Precision.round(iPayment.getDialogCassetto().getImportToPaid() - iPayment.getDialogCassetto().getImportInserted(), 2, BigDecimal.ROUND_HALF_UP));
                    switch (iPayment.getDialogCassetto().getOperation()) {
                        case CONTANTI:
                            break;
                        case GENERIC_PAYMENT:
                            setContantiPaid(true);
                            checkPricePagamentiMisti(importoPagato, true);
                            break;
                        case MOVGESTIONALE:
                            completeOperationMovGestionali(importoPagato, resto);
                            break;
                        case FATTURA:
                            if (iPayment.isDialogCassettoShowing()) {
                                iPayment.getDialogCassetto().dismiss();
                            }
                            SendInvoiceToPrint(iPayment.getDialogCassetto().getItemInvoicePrintable());
                            break;
                    }
                    // Inventory errors are printed after the operation-specific handling,
                    // whichever operation ran.
                    if (erroriInventario > 0) {
                        new StampaErroreInventario(mContext, erroriInventario, true).execute();
                    }
                }
            }

            @Override
            public void ErrorPagamento(String message, DialogType title, boolean showBtnConferma) {
                if (showBtnConferma) {
                    ConfirmDialog dialog = new ConfirmDialog(mContext, "Attenzione", message);
                    // The cassetto dialog is dismissed first, so the retry with the same arguments
                    // creates a fresh dialog.
                    dialog.setPositiveButton("Riprova", view -> {
                        if (iPayment.isDialogCassettoShowing()) {
                            iPayment.getDialogCassetto().dismiss();
                        }
                        pagamentoCassettoPaymentsDialog(resto, resto1, allPayed, operationCassetoType, invoice);
                    });
                    // An empty message with a null title restores the payment state without
                    // generating a message.
                    dialog.setNegativeButton("Annulla", view -> operationWrongDialog(allPayed, resto1, "", null));
                    dialog.show();
                } else {
                    operationWrongDialog(allPayed, resto1, message, title);
                }
            }

            @Override
            public void CancelPagamento() {
                operationWrongDialog(allPayed, resto1, "Operazione cancellata", DialogType.INFO);
            }

            @Override
            public void CassettoNonPronto() {
                operationWrongDialog(allPayed, resto1, "Cassetto in fase di controllo", DialogType.INFO);
            }

            @Override
            public void ShowPopUpMessage(String message) {
                // The popup needs an anchor view, so nothing is shown once the root view is gone.
                if (getRootView() != null) {
                    CustomPopupWindow popUPMessaggio = new CustomPopupWindow(mContext, "Attenzione", message, 0, DialogType.WARNING);
                    popUPMessaggio.showAtLocation(getRootView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 5, 50);
                }
            }
        }, this::updateTotalAmountDepositLogy, operationCassetoType.equals(OperationTavolo.GENERIC_PAYMENT));
    }

    private void operationWrongDialog(double allPayed, double resto1, String message, DialogType title) {
        try {
            if (iPayment.isDialogCassettoShowing()) {
                iPayment.getDialogCassetto().dismiss();
            }
            enable();
            if (iPayment.getDialogCassetto() != null) {
                switch (iPayment.getDialogCassetto().getOperation()) {
                    case CONTANTI:
                    case GENERIC_PAYMENT:
                        if (btSelected != null) {
                            btSelected.resetPayment();
                        }
                        p_pt2.setText("Differenza");
                        bpContanti.setMoney("");
                        // When the gap between paid and due equals the rounding preview, that
                        // rounding is removed. For example, resto1 10.00, allPayed 10.03 and
                        // preview 0.03 give 9.97.
                        double pagatoEffettivo = Math.abs(Utils.substract(allPayed, resto1)) == Math.abs(previewArrotondamento) ? resto1 - previewArrotondamento : resto1;
                        // The difference shown is the effective payment plus what remains of the
                        // current total, rounded half-up to two decimals.
                        pt2.setText(Utils.decimalFormat((Precision.round((pagatoEffettivo + Utils.substract(getCurrentTotale(), allPayed)), 2, BigDecimal.ROUND_HALF_UP))));
                        break;
                    case MOVGESTIONALE:
                        break;
                }
            }
            // A null title means a silent reset with no user message.
            if (title == null) {
                return;
            }
            MessageController.generateMessage(mContext, cassiere, title, message);
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
    }


    /*
        TRANSAZIONI CASSETTO PAYMENTS DIALOG
     */

    public ArrayList<CashlogyModels.Payment> updateTotalAmountDepositLogy() {
        double totale = getCurrentTotale();
        ArrayList<CashlogyModels.Payment> payments = new ArrayList<>();
        double pagatoCassettoContanti = bpContanti.getMoney();
        double totalePagatoCassetto = 0;
        // The non-short-circuit | evaluates all three buttons. Card and both SatisPay amounts are
        // merged into a single CARD payment.
        if (bpCarte.getMoney() > 0 | bpSatisPayArgetea.getMoney() > 0 | bpSatispay.getMoney() > 0) {
            payments.add(new CashlogyModels.Payment(CashlogyModels.PaymentsType.CARD, bpCarte.getMoney() + bpSatisPayArgetea.getMoney() + bpSatispay.getMoney()));
            totalePagatoCassetto += bpCarte.getMoney() + bpSatisPayArgetea.getMoney() + bpSatispay.getMoney();
        }
        if (bpAssegni.getMoney() > 0) {
            payments.add(new CashlogyModels.Payment(CashlogyModels.PaymentsType.CHECK, bpAssegni.getMoney()));
            totalePagatoCassetto += bpAssegni.getMoney();
        }
        if (bpCredito.getMoney() > 0) {
            payments.add(new CashlogyModels.Payment(CashlogyModels.PaymentsType.NOTCOLLECTED, bpCredito.getMoney()));
            totalePagatoCassetto += bpCredito.getMoney();
        }
        if (bpGiftCard.getMoney() > 0) {
            payments.add(new CashlogyModels.Payment(CashlogyModels.PaymentsType.NOTCOLLECTED, bpGiftCard.getMoney()));
            totalePagatoCassetto += bpGiftCard.getMoney();
        }
        if (bpPrepagata.getMoney() > 0) {
            payments.add(new CashlogyModels.Payment(CashlogyModels.PaymentsType.NOTCOLLECTED, bpPrepagata.getMoney()));
            totalePagatoCassetto += bpPrepagata.getMoney();
        }
        if (formepagamento != null) {
            for (PaymentButton bottone : formepagamento) {
                if (!bottone.isTextEmpty()) {
                    double importo = bottone.getMoney();
                    FormaPagamento forma = (FormaPagamento) bottone.getTag();
                    CashlogyModels.PaymentsType formaCassetto = CashlogyModels.PaymentsType.OTHER;
                    // Custom payment types map as follows: tipo 1 to CARD, tipo 2 or 3 to
                    // NOTCOLLECTED, anything else to OTHER.
                    if (forma.getTipo() == 1) {
                        formaCassetto = CashlogyModels.PaymentsType.CARD;
                    } else if (forma.getTipo() == 2 || forma.getTipo() == 3) {
                        formaCassetto = CashlogyModels.PaymentsType.NOTCOLLECTED;
                    }
                    payments.add(new CashlogyModels.Payment(formaCassetto, importo));
                    totalePagatoCassetto += importo;
                }
            }
        }

        // When there are no non-cash entries or no cash amount, the CASH entry takes the whole
        // current total. The CASH entry is always the last one in the list.
        if (payments.isEmpty() || pagatoCassettoContanti == 0) {
            pagatoCassettoContanti = totale;
        }

        try {
            // Only the non-cash sum is reported as inserted. If that update fails it is logged and
            // the payment list is still returned.
            iPayment.updateTotaleInsertedCassetto(totalePagatoCassetto);
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
        payments.add(new CashlogyModels.Payment(CashlogyModels.PaymentsType.CASH, pagatoCassettoContanti));
        return payments;
    }


    public void updateTotalAmountDepositGlory() {
        double totale = iPayment.getTotale(MovTypeConto.INCONTO, false);
        // The rounding preview is added back, so Glory works on the amount before rounding. A
        // 20.00 total with a 0.02 preview becomes 20.02.
        double totale_pre_rondata = totale + previewArrotondamento;
        ArrayList<Currency> currencies = new ArrayList<>();
        double pagatoCassettoContanti = bpContanti.getMoney();
        double totalePagatoCassetto = 0;
        if (bpCarte.getMoney() > 0 | bpSatisPayArgetea.getMoney() > 0 | bpSatispay.getMoney() > 0) {
            // Card and both SatisPay buttons share one CREDICARD entry. The amount is converted to
            // cents by an int cast, so 12.50 becomes 1250.
            currencies.add(new Currency((int) ((bpCarte.getMoney() + bpSatisPayArgetea.getMoney() + bpSatispay.getMoney()) * 100), 1, Currency.TypeCurrency.CREDICARD));
            totalePagatoCassetto += bpCarte.getMoney() + bpSatisPayArgetea.getMoney() + bpSatispay.getMoney();
        }
        if (bpAssegni.getMoney() > 0) {
            currencies.add(new Currency((int) (bpAssegni.getMoney() * 100), 1, Currency.TypeCurrency.NOTE));
            totalePagatoCassetto += bpAssegni.getMoney();
        }
        if (bpCredito.getMoney() > 0) {
            currencies.add(new Currency((int) (bpCredito.getMoney() * 100), 1, Currency.TypeCurrency.OTHER));
            totalePagatoCassetto += bpCredito.getMoney();
        }
        if (bpGiftCard.getMoney() > 0) {
            currencies.add(new Currency((int) (bpGiftCard.getMoney() * 100), 1, Currency.TypeCurrency.OTHER));
            totalePagatoCassetto += bpGiftCard.getMoney();
        }
        if (bpPrepagata.getMoney() > 0) {
            currencies.add(new Currency((int) (bpPrepagata.getMoney() * 100), 1, Currency.TypeCurrency.OTHER));
            totalePagatoCassetto += bpPrepagata.getMoney();
        }
        if (formepagamento != null) {
            for (PaymentButton bottone : formepagamento) {
                if (!bottone.isTextEmpty()) {
                    double importo = bottone.getMoney();
                    currencies.add(new Currency((int) (importo * 100), 1, Currency.TypeCurrency.OTHER));
                    totalePagatoCassetto += importo;
                }
            }
        }

        // remaining difference between the total and what has been paid
        if (Precision.round(totale_pre_rondata, 2, BigDecimal.ROUND_HALF_UP) != Precision.round((totalePagatoCassetto + pagatoCassettoContanti), 2, BigDecimal.ROUND_HALF_UP)) {
            currencies.add(new Currency((int) (Utils.substract(totale_pre_rondata, totalePagatoCassetto + pagatoCassettoContanti) * 100), 1, Currency.TypeCurrency.OTHER));
        }

        // Nothing is sent to Glory unless some cash has been entered, so a purely non-cash payment
        // never produces a manual deposit request.
        if (currencies.isEmpty() || pagatoCassettoContanti == 0) {
            return;
        }

        final double finalPagatoCassettoContanti = pagatoCassettoContanti;
        // The Glory SOAP call runs off the calling thread.
        ExecutorService exec = Executors.newCachedThreadPool(Executors.defaultThreadFactory());
        if (drawerConfiguration instanceof GloryConfiguration) {
            final GloryCashRegister service = GloryCashRegister.getIstance(drawerConfiguration.getIp());
            // Glory is asked to book the non-cash part in cents. With a 20.02 total before
            // rounding and 5.00 in cash, that is 2002 - 500 = 1502.
            final GloryUpdateManualDepositRequest request = new GloryUpdateManualDepositRequest(Utils.getDeviceId(mContext), (long) ((totale_pre_rondata * 100.0) - (finalPagatoCassettoContanti * 100.0)), currencies);
            GloryLogger.getInstance(mContext).writeLog("GLORY REQUEST : " + request.getBodySoap());
            exec.submit(() -> {
                try {
                    GloryUpdateManualDepositResponse response = (GloryUpdateManualDepositResponse) service.sendData(request);
                    if (response != null) {
                        // The response arrives on the executor thread, so the inserted total is
                        // updated through runOnUiThread.
                        if (response.getResult() == 0) {
                            ((Activity) mContext).runOnUiThread(() -> iPayment.updateTotaleInsertedCassetto(totale_pre_rondata - finalPagatoCassettoContanti));
                        } else if (response.getResult() == 11) { // retry on this result code
                            updateTotalAmountDepositGlory();
                        }
                    } else {
                        updateTotalAmountDepositGlory();
                        GloryLogger.getInstance(mContext).writeLog("GLORY RESPONSE : NULL AND RETRY");
                    }
                } catch (TransformerException ex) {
                    DebugLogger.getInstance().writeException(ex);
                }
            });
        }
    }
}
