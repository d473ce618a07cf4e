package it.obvedor.wycash.dialogs.tavolo;

import android.content.Context;
import android.view.View;
import androidx.appcompat.widget.AppCompatTextView;
import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.adapters.PaymentFunAdapter;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.controllers.ftpa.gyb.GYBController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.dialogs.custom.DialogFragmentCustom;
import it.obvedor.wycash.eletronicpayment.ElectronicPaymentStructure;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.OperationTavolo;
import it.obvedor.wycash.evalue.PaymentFunType;
import it.obvedor.wycash.evalue.VenTypeAcconto;
import it.obvedor.wycash.gui.PaymentButton;
import it.obvedor.wycash.interfaces.fatture.ICheckCrediti;
import it.obvedor.wycash.interfaces.fatture.ISendFattura;
import it.obvedor.wycash.interfaces.stampe.IStampaScontrinoResult;
import it.obvedor.wycash.interfaces.tavolo.IContoRomana;
import it.obvedor.wycash.interfaces.tavolo.IPayment;
import it.obvedor.wycash.interfaces.tavolo.ITavolo;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.Contatore;
import it.obvedor.wycash.models.ErroreFatturaItem;
import it.obvedor.wycash.models.FormaPagamento;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.Nota;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.customer.Cliente;
import it.obvedor.wycash.models.ftpa.Fattura;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.stampa.ItemInvoicePrintable;
import it.obvedor.wycash.models.stampa.ItemStampaFiscale;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.models.vendita.VenbanPayments;
import it.obvedor.wycash.utils.TreeNode;
import it.obvedor.wycash.workers.ftpa.CheckCreditiDisponibiliWorker;
import it.obvedor.wycash.workers.ftpa.SendFatturaToCloudWorker;
import it.obvedor.wycash.workers.printer.tavolo.receipt.StampaDemoScontrinoTermica80mm;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

public class PaymentsDialog extends DialogFragmentCustom {

    private PaymentFunAdapter paymentFunAdapter;

    private Cassiere cassiere; //Cassiere loggato sul dispositivo

    private CustomProgressDialog customProgressDialog;
    private Cliente clienteDaAssociare;

    private ArrayList<PaymentButton> formepagamento;
    private ArrayList<Nota> noteScontrino;
    private PaymentButton btSelected;
    private DBHandler dbHandler;
    private PaymentButton bpSatisPayArgetea, bpSatispay, bpCarte;
    /**
     * The map is keyed by payment form name, such as "CARTE" or "SATISPAY", and holds the
     * electronic payments made with that form.
     */
    private HashMap<String, ElectronicPaymentStructure> electronicPaymentsPaid;
    private Sala thisSala; //Sala al quale appartiene il tavolo
    private Tavolo thisTavolo; //Tavolo che si è aperto

    private Context mContext; //Context fragment
    private IPayment iPayment;

    private TreeNode<MovimentoRisto> movimentiRisto;
    private Configuration configuration;
    /**
     * This label and value pair shows the remaining difference after a POS error.
     */
    private AppCompatTextView p_pt2, pt2;

    private Venban VenbanToInvoice() {
        int id_venban = dbHandler.getLastVenbanNumber();
        double qty = 0, sconto = 0, totale = 0;
        TreeNode<MovimentoRisto> movimentis = getMovimentiRisto();
        ArrayList<MovimentoRisto> mList = movimentis.toValueList();
        for (MovimentoRisto m : mList) {
            // Quantity counts only sale rows and "RE" rows, but discount and total add up every
            // row.
            if (m.isRowVendita() || m.getTipo().equalsIgnoreCase("RE"))
                qty += m.getQty();
            sconto += (m.getPrezzoScontato() * m.getQty());
            totale += m.getTotale();
        }
        Cliente c = clienteDaAssociare;
        long id_cliente = 0;
        if (c != null) {
            id_cliente = c.getId();
        }
        String codiceFiscale = "";
        if (!paymentFunAdapter.getItem(PaymentFunType.CODICE_FISCALE).getValue().isEmpty()) {
            codiceFiscale = paymentFunAdapter.getItem(PaymentFunType.CODICE_FISCALE).getValue().toUpperCase(Locale.getDefault());
        }

        // When both are filled, the lotteria value replaces the codice fiscale, because it is read
        // second.
        if (!paymentFunAdapter.getItem(PaymentFunType.LOTTERIA).getValue().isEmpty()) {
            codiceFiscale = paymentFunAdapter.getItem(PaymentFunType.LOTTERIA).getValue().toUpperCase(Locale.getDefault());
        }
        String codiceTessera = "";
        if (iPayment.getFidelity() != null) {
            codiceTessera = iPayment.getFidelity().getFidelityCard();
        }
        // A value of exactly 8 characters is stored as an empty fiscal code; anything else is
        // stored upper-cased.
        Venban venban = new Venban(id_venban, 0, 0, 1, totale, 0, 0, 0, 0,
                0, 0, 0, 0, 0, cassiere.getId(), DateController.internToday(), codiceTessera,
                DateController.internToday(), DateController.internToday(), qty, totale, thisTavolo.getCurrentConto().getConto(), 1,
                "FT", (codiceFiscale.length() == 8 ? "" : codiceFiscale.toUpperCase(Locale.getDefault())), sconto, 0, id_cliente, thisTavolo.getId(),
                thisSala.getId(), 0, "", 0, 0, 0, new ArrayList<>(),
                false, thisTavolo.getType(), iPayment.getFidelity() != null ? iPayment.getFidelity().getId() : 0);
        // A result of -1 means the insert failed. Then no rows are written and null is returned.
        long id_scontrino = dbHandler.newVenban(venban);
        if (id_scontrino != -1) {
            venban.setId(id_scontrino);
            dbHandler.updateVenbanById(venban);
            // The rows are written only after the sale has its new id, so they attach to it.
            WycashController.getVenbanRow(mContext, thisTavolo, id_scontrino, movimentis);
            return venban;
        }
        return null;
    }

    private void saveFattura(Venban scontrino, ItemInvoicePrintable invoicePrintable, int resultCode) {
        double totaleEsclFiscale = dbHandler.getTotaleEsclusoFiscale(scontrino);
        // The invoice amount is the total minus the part excluded from the fiscal total, rounded
        // half-up to 2 decimals. With split payment, VAT is also subtracted. For example, a total
        // of 122.00 with 2.00 excluded and 20.00 VAT gives 120.00, or 100.00 with split payment.
        Fattura fattura = new Fattura(scontrino.getNumero(), cassiere.getId(), 0, 1, 0, 0,
                invoicePrintable.getNumeroFattura(), invoicePrintable.getClienteFattura().getId(),
                scontrino.getId(), configuration.getSerieFatturaDiretta(), invoicePrintable.getDataFattura(),
                new JSONArray().toString(), "", "", "",
                "", "", Precision.round(Utils.substract(scontrino.getTotale(), totaleEsclFiscale), 2, BigDecimal.ROUND_HALF_UP),
                invoicePrintable.getPagamentoFTPA(), Precision.round(invoicePrintable.getClienteFattura().isSplitPayment() ? Utils.substract(Utils.substract(scontrino.getTotale(), totaleEsclFiscale), dbHandler.getTotaleIvaByVenban(scontrino)) : Utils.substract(scontrino.getTotale(), totaleEsclFiscale), 2, BigDecimal.ROUND_HALF_UP),
                invoicePrintable.getClienteFattura().isSplitPayment(), invoicePrintable.getFtPaData(), invoicePrintable.getGybRecoverCode(), 0,
                GYBController.generateTransactionId(), invoicePrintable.getDestinazione());
        long id = dbHandler.newFattura(fattura);
        if (id != -1) {
            fattura.setCliente(invoicePrintable.getClienteFattura());
            Contatore contatore = dbHandler.getContatoreFattura(configuration.getSerieFatturaDiretta());
            dbHandler.insertNotaFattura(id, invoicePrintable.getNote());
            fattura.setId((int) id);
            // A missing counter, or one with id 0, is created for the current year. Otherwise the
            // existing series counter is moved to this invoice number.
            if (contatore == null || contatore.getId() == 0) {
                dbHandler.insertContatoreFattura(invoicePrintable.getNumeroFattura(), String.valueOf(DateController.currentYear()), configuration.getSerieFatturaDiretta());
            } else {
                dbHandler.updateContatoreFattura(invoicePrintable.getNumeroFattura(), configuration.getSerieFatturaDiretta());
            }
            MainLogger.getInstance(mContext).writeLog(cassiere, "Stampa fattura " + fattura.getNumeroFattura() + " del " + fattura.getDataFattura() + "\nCliente " + invoicePrintable.getClienteFattura().getRagioneSociale());
            // After the invoice is saved, the sale is recorded as fully paid with a single payment
            // of type 1 and closed.
            scontrino.setPaga1(scontrino.getTotale());
            scontrino.setTipoPagamento(1);
            scontrino.setFiscaleStampato(true);
            scontrino.setCompleted(true);
            dbHandler.updateVenbanById(scontrino);
            // The dialog closes first. Completing the sale or refreshing the screens happens only
            // when the final message is clicked.
            dismiss();
            View.OnClickListener l;
            // Any iPayment that is not an ITavolo is cast to IContoRomana.
            if (iPayment instanceof ITavolo) {
                l = view -> ((ITavolo) iPayment).completeVenban(scontrino, OperationTavolo.FATTURA, 0, true, iPayment.getAcconto() == null ? VenTypeAcconto.NOTHING : VenTypeAcconto.CLOSED);
            } else {
                l = view -> ((IContoRomana) iPayment).updateSchermateAfterCloseScontrino(true, scontrino);
            }
            ArrayList<Fattura> fatturas = new ArrayList<>();
            fatturas.add(fattura);
            // With immediate sending, the invoice goes out only after the credit check succeeds.
            // On a credit error it stays saved locally and only a warning is shown.
            if (configuration.getInvioImmediatoFatture()) {
                new CheckCreditiDisponibiliWorker(mContext, iPayment.getActivation(), new ICheckCrediti() {
                    @Override
                    public void OperationSuccess(int qty) {
                        sendFattura(fatturas, resultCode, l);
                    }

                    @Override
                    public void OperationError(String msg) {
                        // A resultCode of 0 or 1000 counts as a successful print. Any other code
                        // adds the printing-error note.
                        MessageController.generateMessage(iPayment.getMContext(), cassiere, DialogType.WARNING, (resultCode == 0 || resultCode == 1000 ? "Fattura salvata correttamente!" : "Fattura salvata correttamente,ma si è verificato un errore durante la stampa") + "\n" + msg, l);
                    }
                }).execute();
            } else {
                MessageController.generateMessage(iPayment.getMContext(), cassiere, DialogType.SUCCESS, (resultCode == 0 || resultCode == 1000 ? "Fattura salvata correttamente!" : "Fattura salvata correttamente,ma si è verificato un errore durante la stampa"), l);
            }
        } else {
            MessageController.generateMessage(iPayment.getMContext(), cassiere, DialogType.ERROR, "Si è verificato un errore durante il salvataggio della fattura. Riprovare.", null);
        }
    }

    private void sendFattura(ArrayList<Fattura> fatturas, int resultCode, View.OnClickListener close) {
        new SendFatturaToCloudWorker(mContext, fatturas, getCompleteSendFattura(resultCode, close, fatturas)).execute();
    }

    private ISendFattura getCompleteSendFattura(int resultCode, View.OnClickListener close, ArrayList<Fattura> fatturas) {
        return new ISendFattura() {
            @Override
            public void OperationSuccess(ArrayList<ErroreFatturaItem> errori) {
                MessageController.generateMessage(iPayment.getMContext(), cassiere, DialogType.SUCCESS, (resultCode == 0 || resultCode == 1000 ? "Fattura salvata correttamente!" : "Fattura salvata correttamente,ma si è verificato un errore durante la stampa.") + "\nLa fattura è stata inviata allo SDI.", close);
            }

            @Override
            public void OperationGenericError(ArrayList<ErroreFatturaItem> errori) {
                // Only the first error item is shown, so this expects at least one.
                MessageController.generateMessage(iPayment.getMContext(), cassiere, DialogType.WARNING, (resultCode == 0 || resultCode == 1000 ? "Fattura salvata correttamente!" : "Fattura salvata correttamente,ma si è verificato un errore durante la stampa.") + "\n" + errori.get(0), close);
            }

            @Override
            public void OperationError(String msg) {
                MessageController.generateMessage(iPayment.getMContext(), cassiere, DialogType.WARNING, (resultCode == 0 || resultCode == 1000 ? "Fattura salvata correttamente!" : "Fattura salvata correttamente,ma si è verificato un errore durante la stampa.") + "\n" + msg, close);
            }

            @Override
            public void OperationRequestAuthToken() {
                WycashApplication.resetGYBAuth();
                sendFattura(fatturas, resultCode, close);
            }
        };
    }

    private void launchStampaContantiDemoScontrino80mm(ItemStampaFiscale itemStampaFiscale) {
        new StampaDemoScontrinoTermica80mm(mContext, itemStampaFiscale, thisTavolo, thisSala, new IStampaScontrinoResult() {
            @Override
            public void Success(ItemStampaFiscale item, int idScontrinofiscale) {
                // The sale is marked printed, with its additional code upper-cased and the receipt
                // notes attached, before the mixed payments are closed.
                item.getVenban().setScontrinoParlante(item.getCodiceAggiuntivo().toUpperCase(Locale.getDefault()));
                item.getVenban().setFiscaleStampato(true);
                item.getVenban().setNotaScontrinos(noteScontrino);
                closeOperationPagamentiMisti(item);
            }

            @Override
            public void OnError(ItemStampaFiscale item, ReplyPacketData replyPacketData) {
                // Only statuses -14, -2 and -3 show a message. Any other status is silent.
                switch (replyPacketData.getStatus()) {
                    case -14:
                        MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Carta esaurita o cover della stampante aperta.", null);
                        break;
                    case -2:
                        MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
                        break;
                    case -3:
                        MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Verificare lo stato della stampante e riprovare.", null);
                        break;
                }
            }

            @Override
            public void OnErrorAndSave(ItemStampaFiscale item, ReplyPacketData replyPacketData, int idScontrinofiscale) {

            }

            @Override
            public void NeedClousureFiscal(ItemStampaFiscale item) {

            }
        }).execute();
    }

    private void manageErrorPaymentPos(boolean signalError, String message, String formaPagamento, double totaleConto, double preTotale, double currentPayment) {
        if (btSelected != null) {
            btSelected.resetPayment();
        }
        if (customProgressDialog != null) {
            customProgressDialog.dismiss();
        }
        p_pt2.setText("Differenza");
        // The difference is the bill total minus what was already paid, plus the failed payment,
        // since that amount is now owed again. For example, 50 − 30 + 10 = 30.00.
        pt2.setText(Utils.decimalFormat(Precision.round((Utils.substract(totaleConto, preTotale) + currentPayment), 2, BigDecimal.ROUND_HALF_UP)));
        // Satispay is reset at once with no message. Other forms reset only when the error message
        // is clicked, and never if formaPagamento is empty.
        if (formaPagamento.equalsIgnoreCase("SATISPAY")) {
            resetPaymentPos(formaPagamento);
        } else {
            MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, signalError ? "Transazione non eseguita : " + message : "Transazione Annullata", !StringUtils.isEmpty(formaPagamento) ? view -> resetPaymentPos(formaPagamento) : null);
        }
    }

    private void resetPaymentPos(String formaPagamento) {
        // The key must already be in the map. Unpaid entries are dropped, so only confirmed
        // electronic amounts remain.
        electronicPaymentsPaid.get(formaPagamento).removeAllNotPayed();
        double preTotale = electronicPaymentsPaid.get(formaPagamento).getTotalePayed();
        if (formaPagamento.equalsIgnoreCase("CARTE")) {
            bpCarte.setMoney(preTotale);
        } else if (formaPagamento.equalsIgnoreCase("SATISPAY(ARG)")) {
            bpSatisPayArgetea.resetPayment();
        } else if (formaPagamento.equalsIgnoreCase("SATISPAY")) {
            bpSatispay.resetPayment();
        } else {
            if (formepagamento != null) {
                for (PaymentButton p : formepagamento) {
                    if (((FormaPagamento) p.getTag()).getDescrizione().equalsIgnoreCase(formaPagamento)) {
                        // A form with nothing confirmed goes back to empty. Otherwise it shows
                        // only the confirmed total.
                        if (preTotale == 0) {
                            p.resetPayment();
                        } else {
                            p.setText(preTotale);
                        }
                    }
                }
            }
        }
        // The payment controls are enabled again after every reset.
        enable();
    }

    private boolean checkMaxQtyTicket() {
        if (formepagamento != null) {
            for (PaymentButton p : formepagamento) {
                if (!p.isTextEmpty()) {
                    FormaPagamento f = (FormaPagamento) p.getTag();
                    double money = p.getMoney();
                    // Only payment forms of type 3 are checked against the ticket limit.
                    if (f.getTipo() == 3) {
                        int qty = f.getQty();
                        if (qty == 0 && f.getTaglioMinimo() > 0) {
                            // With no fixed quantity, the ticket count is the whole number of
                            // minimum cuts in the amount. For example, 25.00 with a minimum of 8
                            // gives 3.
                            qty = (int) (money / f.getTaglioMinimo());
                        } else {
                            // A quantity of 0 without a minimum cut is treated as 1.
                            if (qty == 0) { //se qty è a 0 la forzo in qualsiasi caso ad 1
                                qty = 1;
                            }
                            // importo non multiplo della quantità: conta come un solo ticket
                            if (Precision.round((Precision.round(money / qty, 2, BigDecimal.ROUND_HALF_UP) * qty), 2, BigDecimal.ROUND_HALF_UP) != money) {
                                qty = 1;
                            }
                        }
                        // Only the first form over 99 tickets is reported and cleared. The true
                        // result stops the caller.
                        if (qty > 99) {
                            MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Puoi imputare al massimo 99 Ticket", null);
                            p.resetPayment();
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * This overload passes false as the third argument.
     */
    public void checkPricePagamentiMisti(double resto, boolean motivoResto) {
        checkPricePagamentiMisti(resto, motivoResto, false);
    }
}
