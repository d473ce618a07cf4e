package it.obvedor.wycash.dialogs.tavolo;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.PaymentFunAdapter;
import it.obvedor.wycash.controllers.CheckClick;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.SearchCustomersDialog;
import it.obvedor.wycash.dialogs.card.PagamentoPayedCardDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.dialogs.custom.DialogFragmentCustom;
import it.obvedor.wycash.eletronicpayment.ElectronicPaymentStructure;
import it.obvedor.wycash.eletronicpayment.response.ElettronicPagamentoPosResponse;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.PaymentFunType;
import it.obvedor.wycash.gui.PaymentButton;
import it.obvedor.wycash.interfaces.tavolo.IPayment;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.VenditaVoceGenerica;
import it.obvedor.wycash.models.cards.PayedCardBasic;
import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.customer.Cliente;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.TreeNode;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Payment dialog for a table's sale. Several payment forms can be combined, and totals, rounding
 * and electronic payments are checked before the sale closes.
 */
public class PaymentsDialog extends DialogFragmentCustom {

    private PaymentFunAdapter paymentFunAdapter;

    private DBHandler dbHandler;
    private Context mContext;

    private TreeNode<MovimentoRisto> movimentiRisto;

    //gestone logica chiusura
    private Configuration configuration;
    private Cassiere cassiere;
    private ImageView posIcon;
    private Tavolo thisTavolo;
    private Sala thisSala;
    private double thisTotale;
    private VenditaVoceGenerica venditaVoceGenerica;
    private Cliente clienteDaAssociare = null;

    /**
     * Rounding delta previewed for the DL rounding setting. A negative value means the rounded
     * total is below thisTotale; for example 535.49 with -0.01 gives 535.48.
     */
    private double previewArrotondamento = 0f;

    /**
     * The button that was pressed. It is set only after the demo-limit and N7 checks pass.
     */
    private PaymentButton btSelected;

    //BUTTON PAGAMENTO
    private PaymentButton bpContanti, bpCarte, bpAssegni, bpCredito, bpCreditoFattura, bpGiftCard, bpSatispay, bpSatisPayArgetea, bpPrepagata;

    //POS
    private HashMap<String, ElectronicPaymentStructure> electronicPaymentsPaid;

    private CustomProgressDialog customProgressDialog;

    //GESTIONE TOTALE
    private AppCompatTextView totalOnFly, pt1, pt2, pt3;
    private AppCompatButton btnCloseWithoutPrint;
    private ArrayList<PayedCardBasic> giftPayment, prepagataPayment;
    private IPayment iPayment;


    /**
     * One listener is shared by every payment button and dispatches on the view id. The demo limit
     * and N7 VAT checks run before any payment state is touched.
     */
    private final View.OnClickListener handlerPayment = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Nothing happens unless CheckClick accepts the click.
            if (CheckClick.isClickEvent(0)) {
                if (dbHandler.canDoMovmentWithDemo(iPayment.getActivation())) {
                    MainLogger.getInstance(mContext).writeLog(cassiere, "E' STATO RAGGIUNTO IL NUMERO MASSIMO DI MOVIMENTI DEMO");
                    MessageController.generateMessage(mContext, DialogType.INFO, "*VERSIONE DIMOSTRATIVA*");
                    return;
                }

                // A sale with any N7 VAT line cannot be paid with any method, so this check comes
                // before btSelected and the payment buttons change.
                if (dbHandler.checkIfPresenteIvaN7(thisTavolo.getId(), thisSala.getId(), thisTavolo.getCurrentConto().getConto(), false)) {
                    MainLogger.getInstance(mContext).writeLog(cassiere, "CLICK TASTO PAGAMENTO - " + " IVA N7 IN VENDITA");
                    MessageController.generateMessage(mContext, DialogType.INFO, "Non è possibile completare la vendita.\nSono presenti uno o più righe di vendita con aliquota iva a Natura N7.");
                    return;
                } else {

                    // The cast assumes this listener is attached only to PaymentButton views.
                    btSelected = (PaymentButton) v;

                    // An empty tax code is allowed. Otherwise its length must be 16 or 11, and a
                    // wrong value is cleared before anything else happens.
                    if (!paymentFunAdapter.getItem(PaymentFunType.CODICE_FISCALE).getValue().isEmpty() && paymentFunAdapter.getItem(PaymentFunType.CODICE_FISCALE).getValue().length() != 16 && paymentFunAdapter.getItem(PaymentFunType.CODICE_FISCALE).getValue().length() != 11) {
                        MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Codice Fiscale/P.IVA non valida!", null);
                        paymentFunAdapter.resetValue(PaymentFunType.CODICE_FISCALE);
                        return;
                    }

                    MainLogger.getInstance(getContext()).writeLog(cassiere, "Cliccato TASTO " + btSelected.getDesc());

                    switch (v.getId()) {
                        case R.id.btn_payment_contanti:

                            // The cash button's tag records which path booked the amount. It is
                            // reset to "0" on every press. "1" is set when the full total is taken
                            // with a negative DL rounding preview, and "2" by the mixed-payment
                            // rounding step below.
                            bpContanti.setTag("0");

                            resetSumButton();
                            // A second press on cash that already holds an amount offers to close
                            // the whole sale in cash, but only when checkPaymentCassetto() returns
                            // false. Either way nothing else runs for this press.
                            if (bpContanti.getMoney() != 0f) {
                                if (!checkPaymentCassetto()) {
                                    ConfirmDialog confirmDialog = new ConfirmDialog(mContext);
                                    confirmDialog.setTitle(R.string.warning);
                                    confirmDialog.setSubtitle("Chiudere interamente la vendita in contanti ?");
                                    confirmDialog.setPositiveButton(R.string.yes, v1 -> {
                                        resetPagamenti();
                                        bpContanti.setMoney(getCurrentTotale());

                                        if (!validaImportiCodiceLotteria(false))
                                            return;

                                        checkPricePagamentiMisti(0f, true);
                                    });
                                    confirmDialog.setNegativeButton(R.string.cancel, null);
                                    confirmDialog.show();
                                }
                                return;
                            } else {

                                String pagamento = totalOnFly.getText().toString().trim();

                                // The input counts as empty when it is blank, zero as formatted by
                                // Utils.decimalFormat, or the literal "0.00".
                                boolean isEmpty = pagamento.isEmpty() || pagamento.equalsIgnoreCase(Utils.decimalFormat(0.0)) || pagamento.equalsIgnoreCase("0.00");

                                // With nothing typed, cash takes the amount shown in pt2 when pt2
                                // differs from pt1. When the two match, cash takes the whole
                                // current total.
                                if (isEmpty && !pt2.getText().toString().trim().equalsIgnoreCase(pt1.getText().toString().trim())) {
                                    bpContanti.setMoney(pt2.getText().toString());
                                } else if (isEmpty && pt2.getText().toString().trim().equalsIgnoreCase(pt1.getText().toString().trim())) {
                                    bpContanti.setMoney(getCurrentTotale());
                                    if (configuration.isArrotondamentoDL() && previewArrotondamento < 0) {
                                        bpContanti.setTag("1");
                                    }
                                } else {
                                    bpContanti.setMoney(Utils.zeroIfNullOrEmpty(pagamento));
                                    double importoPagamento = bpContanti.getMoney();
                                    //A 1 CENTESIMO DAL TOTALE RICALCOLATO 535,49 PUNTA A 535,48
                                    if (configuration.isArrotondamentoDL() && (importoPagamento >= thisTotale && importoPagamento < Precision.round(thisTotale + previewArrotondamento, 2, 4))) {
                                        MessageController.generateMessage(mContext, cassiere, DialogType.INFO, "L'importo digitato è inferiore al totale ricalcolato secondo l'arrotondamento DL 50/2017. Totale Vendita Arrotondata €  " + Utils.decimalFormat(thisTotale + previewArrotondamento), null);
                                        // The amount and the typed text are both cleared, so no
                                        // partial cash stays booked.
                                        bpContanti.setMoney("");
                                        totalOnFly.setText("");
                                        return;
                                    }
                                }

                                if (!validaImportiCodiceLotteria(false))
                                    return;

                                totalOnFly.setText("");
                                // Once an amount is accepted, closing without printing is
                                // disabled.
                                btnCloseWithoutPrint.setEnabled(false);

                                //nel caso di 0.01
                                if (configuration.isArrotondamentoDL() && previewArrotondamento < 0f && bpContanti.getMoney() == (thisTotale + previewArrotondamento) && (thisTotale + previewArrotondamento) < thisTotale) {
                                    totalOnFly.setText(Utils.decimalFormat(0.0));
                                    bpContanti.setMoney(getCurrentTotale());
                                    bpContanti.setTag("1");
                                }
                                //SE E' MISTO SOFTWARE LO IMPOSTO
                                if (configuration.isArrotondamentoDL() && previewArrotondamento < 0f && bpContanti.getMoney() >= (thisTotale + previewArrotondamento) && bpContanti.getMoney() < thisTotale && Utils.zeroIfNullOrEmpty(pt3.getText().toString()) < thisTotale) {
                                    totalOnFly.setText(Utils.decimalFormat(0.0));
                                    bpContanti.setMoney(getCurrentTotale());
                                    bpContanti.setTag("2");
                                }

                                // Cash is the only path that passes true here; every other method
                                // passes false.
                                checkPricePagamentiMisti(0f, true);
                            }
                            break;


                        case R.id.btn_payment_carte:

                            resetSumButton();
                            if (bpCarte.getMoney() != 0f) {
                                // For a card button that already holds an amount, another card
                                // payment is added when electronic payments are configured.
                                // Otherwise the operator is asked to close the whole sale in
                                // cards.
                                if (configuration.havePagamentiElettronici()) {//se posso fare pagamenti elettronici

                                    // The card amount before this press is kept so it can be
                                    // restored if the new amount overflows the total. Its
                                    // difference from the updated amount is what a POS-disabled
                                    // entry records. If updateFormaPayment raises cards from 20.00
                                    // to 35.00, the "POS DISABLE" entry gets 15.00.
                                    double moneyStart = bpCarte.getMoney();
                                    updateFormaPayment(moneyStart);

                                    double importoTemp = bpCarte.getMoney();

                                    if (!validaImportiCodiceLotteria(false))
                                        return;

                                    // Two limits, checked in this order. First, the sum of all
                                    // payment forms may not exceed the current total, because some
                                    // forms give no change. Second, the card amount alone may not
                                    // exceed it. Either failure restores moneyStart.
                                    if (getTotaleFormePagamento() > getCurrentTotale()) {
                                        bpCarte.setMoney(moneyStart);
                                        totalOnFly.setText("");
                                        MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Il valore dei pagamenti non può superare il totale dello scontrino. E' stato selezionato un pagamento che non consente il resto.", null);
                                    } else if (bpCarte.getMoney() > getCurrentTotale()) {
                                        bpCarte.setMoney(moneyStart);
                                        MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Il valore del pagamento carte non può superare il totale dello scontrino", null);
                                    } else {
                                        btnCloseWithoutPrint.setEnabled(false);

                                        totalOnFly.setText("");

                                        // When checkPaymentPos() returns true, a progress dialog
                                        // is shown and no payment is recorded at this step.
                                        if (checkPaymentPos()) {
                                            electronicPaymentsPaid.get("CARTE").addPayment(false);

                                            customProgressDialog = new CustomProgressDialog(mContext, "Attendere", "Avvio transazione pagamento elettronico ...");
                                            customProgressDialog.show();

                                        } else if (!(Boolean) posIcon.getTag()) {

                                            // posIcon's tag is read as a Boolean, and false means
                                            // the POS is disabled. The increment is stored as an
                                            // already successful "POS DISABLE" response, with no
                                            // terminal transaction.
                                            electronicPaymentsPaid.get("CARTE").addPayment(true, new ElettronicPagamentoPosResponse("OK", "POS DISABLE", "", Utils.substract(importoTemp, moneyStart), 0));
                                            if (configuration.havePagamentiElettronici()) {
                                                MainLogger.getInstance(mContext).writeLog(cassiere, "POS DISABLE - ADD : CARTE");
                                                btSelected.successPayment();
                                            }
                                        }

                                        checkPricePagamentiMisti(0f, false);
                                    }
                                } else {
                                    ConfirmDialog confirmDialog = new ConfirmDialog(mContext);
                                    confirmDialog.setTitle(R.string.warning);
                                    confirmDialog.setSubtitle("Chiudere interamente la vendita in carte ?");
                                    confirmDialog.setPositiveButton(R.string.yes, v12 -> {
                                        resetPagamenti();
                                        bpCarte.setMoney(getCurrentTotale());

                                        if (!validaImportiCodiceLotteria(false))
                                            return;

                                        checkPricePagamentiMisti(0f, false);
                                    });
                                    confirmDialog.setNegativeButton(R.string.cancel, null);
                                    confirmDialog.show();
                                }
                                return;
                            } else {


                                // First card amount. Updating the forms and the lottery check come
                                // before the total limits.
                                updateFormaPayment(0f);

                                if (!validaImportiCodiceLotteria(false))
                                    return;

                                if (getTotaleFormePagamento() > getCurrentTotale()) {
                                    bpCarte.setMoney("");
                                    totalOnFly.setText("");
                                    MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Il valore dei pagamenti non può superare il totale dello scontrino. E' stato selezionato un pagamento che non consente il resto.", null);
                                    return;
                                } else if (bpCarte.getMoney() > getCurrentTotale()) {
                                    bpCarte.setMoney("");
                                    MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Il valore del pagamento carte non può superare il totale dello scontrino", null);
                                    return;
                                } else {
                                    btnCloseWithoutPrint.setEnabled(false);
                                }

                                totalOnFly.setText("");

                                if (checkPaymentPos()) {

                                    customProgressDialog = new CustomProgressDialog(mContext, "Attendere", "Avvio transazione pagamento elettronico ...");
                                    customProgressDialog.show();

                                } else if (!(Boolean) posIcon.getTag()) {

                                    // put replaces any earlier "CARTE" entry, so on this
                                    // first-amount path only the current card amount is kept as
                                    // paid.
                                    electronicPaymentsPaid.put("CARTE", ElectronicPaymentStructure.Instance(true, new ElettronicPagamentoPosResponse("OK", "POS DISABLE", "", bpCarte.getMoney(), 0)));
                                    if (configuration.havePagamentiElettronici()) {//se posso fare pagamenti elettronici
                                        MainLogger.getInstance(mContext).writeLog(cassiere, "POS DISABLE - ADD : CARTE");
                                        btSelected.successPayment();
                                    }
                                }

                                checkPricePagamentiMisti(0f, false);
                            }

                            break;

                        case R.id.btn_payment_assegni:

                            resetSumButton();
                            // As with cash, a second press on a button that already holds an
                            // amount offers to close the whole sale in cheques.
                            if (bpAssegni.getMoney() != 0f) {
                                ConfirmDialog confirmDialog = new ConfirmDialog(mContext);
                                confirmDialog.setTitle(R.string.warning);
                                confirmDialog.setSubtitle("Chiudere interamente la vendita in assegni ?");
                                confirmDialog.setPositiveButton(R.string.yes, v13 -> {
                                    resetPagamenti();
                                    bpAssegni.setMoney(getCurrentTotale());

                                    if (!validaImportiCodiceLotteria(false))
                                        return;

                                    checkPricePagamentiMisti(0f, false);
                                });
                                confirmDialog.setNegativeButton(R.string.cancel, null);
                                confirmDialog.show();
                                return;
                            } else {

                                updateFormaPayment(0f);

                                if (!validaImportiCodiceLotteria(false))
                                    return;


                                if (getTotaleFormePagamento() > getCurrentTotale()) {
                                    bpAssegni.setMoney("");
                                    totalOnFly.setText("");
                                    MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Il valore dei pagamenti non può superare il totale dello scontrino. E' stato selezionato un pagamento che non consente il resto.", null);
                                    return;
                                } else if (bpAssegni.getMoney() > getCurrentTotale()) {
                                    bpAssegni.setMoney("");
                                    MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Il valore del pagamento assegni non può superare il totale dello scontrino", null);
                                    return;
                                } else {
                                    btnCloseWithoutPrint.setEnabled(false);
                                }

                                totalOnFly.setText("");
                                checkPricePagamentiMisti(0f, false);
                            }

                            break;

                        case R.id.btn_payment_credito:

                            // Non-collected payment is refused while a generic sale item is
                            // present and isXml70() is true.
                            if (venditaVoceGenerica != null && configuration.isXml70()) {
                                MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "La tipologia di pagamento non riscosso non consente l'utlizzo della voce generica.", null);
                                return;
                            }

                            resetSumButton();
                            if (bpCredito.getMoney() != 0f) {
                                ConfirmDialog confirmDialog = new ConfirmDialog(mContext);
                                confirmDialog.setTitle(R.string.warning);
                                confirmDialog.setSubtitle("Chiudere interamente la vendita in non riscosso ?");
                                confirmDialog.setPositiveButton(R.string.yes, v14 -> {
                                    resetPagamenti();
                                    bpCredito.setMoney(getCurrentTotale());

                                    if (!validaImportiCodiceLotteria(false))
                                        return;


                                    checkPricePagamentiMisti(0f, false);
                                });
                                confirmDialog.setNegativeButton(R.string.cancel, null);
                                confirmDialog.show();
                                return;
                            } else {

                                updateFormaPayment(0f);

                                if (!validaImportiCodiceLotteria(false))
                                    return;


                                if (getTotaleFormePagamento() > getCurrentTotale()) {
                                    bpCredito.setMoney("");
                                    totalOnFly.setText("");
                                    MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Il valore dei pagamenti non può superare il totale dello scontrino. E' stato selezionato un pagamento che non consente il resto.", null);
                                    return;
                                } else if (bpCredito.getMoney() > getCurrentTotale()) {
                                    bpCredito.setMoney("");
                                    MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Il valore del pagamento non riscosso non può superare il totale dello scontrino", null);
                                    return;
                                } else {
                                    btnCloseWithoutPrint.setEnabled(false);
                                }

                                totalOnFly.setText("");

                                checkPricePagamentiMisti(0f, false);
                            }

                            break;

                        case R.id.btn_payment_credito_fattura:

                            resetSumButton();

                            if (!validaImportiCodiceLotteria(false))
                                return;

                            // The loop variable shadows the field only inside the loop body; the
                            // iterable is still the field movimentiRisto. Any "RE" movement stops
                            // the invoice-credit close before resetPagamenti clears the other
                            // payments.
                            for (MovimentoRisto movimentiRisto : movimentiRisto.toValueList()) {
                                if (movimentiRisto.getTipo().equalsIgnoreCase("RE")) {
                                    MessageController.generateMessage(mContext, cassiere, DialogType.INFO, "Poichè sono presenti resi e vendite,e' necessario generare prima il documento di reso e poi lo scontrino", null);
                                    return;
                                }
                            }
                            btnCloseWithoutPrint.setEnabled(false);
                            // Invoice credit always takes the whole current total, so every other
                            // payment is cleared first.
                            resetPagamenti();
                            // The operator is asked about a customer when either the adapter has
                            // no customer text or no Cliente object is held. Answering "NO" still
                            // books the whole total as invoice credit.
                            if (paymentFunAdapter.getItem(PaymentFunType.ASSOCIA_CLIENTE).getValue().isEmpty() || clienteDaAssociare == null) {
                                ConfirmDialog confirmDialog = new ConfirmDialog(mContext);
                                confirmDialog.setTitle(R.string.warning);
                                confirmDialog.setSubtitle("Nessun cliente associato!\nVuoi associarlo ?");
                                confirmDialog.setPositiveButton(R.string.yes, v16 -> {
                                    SearchCustomersDialog searchCustomersDialog = new SearchCustomersDialog(null, cassiere, "Associa cliente - Ricerca clienti");
                                    // A customer is set only if the search dialog closes with one
                                    // chosen. Closing it without a choice books nothing.
                                    searchCustomersDialog.setOnDismissListener(dialog -> {
                                        if (searchCustomersDialog.getCliente() != null) {
                                            paymentFunAdapter.updateValue(PaymentFunType.ASSOCIA_CLIENTE, searchCustomersDialog.getCliente().getRagioneSociale());
                                            clienteDaAssociare = searchCustomersDialog.getCliente();
                                            bpCreditoFattura.setMoney(getCurrentTotale());

                                            if (!validaImportiCodiceLotteria(false))
                                                return;

                                            checkPricePagamentiMisti(0f, false);
                                        }
                                    });
                                    searchCustomersDialog.show(getChildFragmentManager());
                                });
                                confirmDialog.setNegativeButton("NO", v15 -> {
                                    bpCreditoFattura.setMoney(getCurrentTotale());

                                    if (!validaImportiCodiceLotteria(false))
                                        return;

                                    checkPricePagamentiMisti(0f, false);
                                });
                                confirmDialog.setCancelable(true);
                                confirmDialog.show();
                            } else {
                                bpCreditoFattura.setMoney(getCurrentTotale());

                                if (!validaImportiCodiceLotteria(false))
                                    return;

                                checkPricePagamentiMisti(0f, false);
                            }
                            break;

                        case R.id.btn_payment_gift:

                            // With a lottery code entered, only electronic payments are accepted,
                            // so gift card is refused.
                            if (!paymentFunAdapter.getItem(PaymentFunType.LOTTERIA).getValue().isEmpty()) {
                                MessageController.generateMessage(mContext, cassiere, DialogType.INFO, "E' possibile partecipare alla lotteria scontrini soltanto con metodo di pagamento elettronico.", null);
                                return;
                            }


                            // The tax code rule is checked again here, in the same way as at the
                            // top of the listener.
                            if (!paymentFunAdapter.getItem(PaymentFunType.CODICE_FISCALE).getValue().isEmpty() && paymentFunAdapter.getItem(PaymentFunType.CODICE_FISCALE).getValue().length() != 16 && paymentFunAdapter.getItem(PaymentFunType.CODICE_FISCALE).getValue().length() != 11) {
                                MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Codice Fiscale/P.IVA non valida!", null);
                                paymentFunAdapter.resetValue(PaymentFunType.CODICE_FISCALE);
                                return;
                            }

                            if (!validaImportiCodiceLotteria(false))
                                return;

                            // The amount still to pay is read from pt2. Zero or blank opens no
                            // dialog.
                            double toPay = Utils.zeroIfNullOrEmpty(pt2.getText().toString());

                            if (toPay > 0f) {

                                PagamentoPayedCardDialog pagamentoPayedCardDialog = new PagamentoPayedCardDialog(mContext, cassiere, giftPayment, toPay, pt2, FidelityProfilo.FidelityType.GIFT_CARD, dbHandler.getidIvaInVendita(thisTavolo));

                                pagamentoPayedCardDialog.setOnDismissListener(dialog -> {

                                    giftPayment = pagamentoPayedCardDialog.getGiftAdded();
                                    // A dialog total of zero leaves the gift button empty rather
                                    // than showing 0.
                                    bpGiftCard.setMoney(pagamentoPayedCardDialog.getTotaleGift() > 0 ? Utils.decimalFormat(pagamentoPayedCardDialog.getTotaleGift()) : "");

                                    // Every "GF"/"SGF" movement is deleted and then rebuilt from
                                    // giftPayment. Reopening the dialog therefore replaces the
                                    // earlier gift-card movements instead of adding to them. When
                                    // the dialog total is zero, only the deletion happens.
                                    for (MovimentoRisto movimentoRisto : getMovimentiRisto().toValueList()) {
                                        if (movimentoRisto.getTipo().equalsIgnoreCase("GF") || movimentoRisto.getTipo().equalsIgnoreCase("SGF")) {
                                            dbHandler.deleteMovimentoRisto(movimentoRisto);
                                        }
                                    }

                                    if (pagamentoPayedCardDialog.getTotaleGift() > 0) {
                                        btnCloseWithoutPrint.setEnabled(false);

                                        for (PayedCardBasic payedCardBasic : giftPayment) {
                                            dbHandler.newMovimentoRisto(usePayCard(payedCardBasic));
                                        }
                                    }

                                    checkPricePagamentiMisti(0f, false);
                                });
                                pagamentoPayedCardDialog.show();
                            }


                            break;

                        case R.id.btn_payment_prepagata:
                            // The lottery rule that applies to gift cards also applies to prepaid
                            // cards.
                            if (!paymentFunAdapter.getItem(PaymentFunType.LOTTERIA).getValue().isEmpty()) {
                                MessageController.generateMessage(mContext, cassiere, DialogType.INFO, "E' possibile partecipare alla lotteria scontrini soltanto con metodo di pagamento elettronico.", null);
                                return;
                            }


                            if (!paymentFunAdapter.getItem(PaymentFunType.CODICE_FISCALE).getValue().isEmpty() && paymentFunAdapter.getItem(PaymentFunType.CODICE_FISCALE).getValue().length() != 16 && paymentFunAdapter.getItem(PaymentFunType.CODICE_FISCALE).getValue().length() != 11) {
                                MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Codice Fiscale/P.IVA non valida!", null);
                                paymentFunAdapter.resetValue(PaymentFunType.CODICE_FISCALE);
                                return;
                            }

                            // The amount still to pay is read from pt2. Zero or blank opens no
                            // dialog.
                            double toPayPrepagata = Utils.zeroIfNullOrEmpty(pt2.getText().toString());

                            if (toPayPrepagata > 0f) {

                                PagamentoPayedCardDialog pagamentoPayedCardDialog = new PagamentoPayedCardDialog(mContext, cassiere, prepagataPayment, toPayPrepagata, pt2, FidelityProfilo.FidelityType.PREPAGATE, dbHandler.getidIvaInVendita(thisTavolo));

                                pagamentoPayedCardDialog.setOnDismissListener(dialog -> {

                                    prepagataPayment = pagamentoPayedCardDialog.getGiftAdded();
                                    bpPrepagata.setMoney(pagamentoPayedCardDialog.getTotaleGift() > 0 ? Utils.decimalFormat(pagamentoPayedCardDialog.getTotaleGift()) : "");

                                    // Same rebuild as for gift cards, using "PP"/"SPP" movements
                                    // and prepagataPayment.
                                    for (MovimentoRisto movimentoRisto : getMovimentiRisto().toValueList()) {
                                        if (movimentoRisto.getTipo().equalsIgnoreCase("PP") || movimentoRisto.getTipo().equalsIgnoreCase("SPP")) {
                                            dbHandler.deleteMovimentoRisto(movimentoRisto);
                                        }
                                    }

                                    if (pagamentoPayedCardDialog.getTotaleGift() > 0) {
                                        btnCloseWithoutPrint.setEnabled(false);

                                        for (PayedCardBasic payedCardBasic : prepagataPayment) {
                                            dbHandler.newMovimentoRisto(usePayCard(payedCardBasic));
                                        }
                                    }

                                    checkPricePagamentiMisti(0f, false);
                                });
                                pagamentoPayedCardDialog.show();
                            }
                            break;

                        case R.id.btn_payment_satispay:

                            resetSumButton();
                            // SatisPay acts only when its button is empty. A press on a button
                            // that already holds an amount does nothing.
                            if (bpSatispay.getMoney() == 0f) {

                                updateFormaPayment(0f);

                                if (!validaImportiCodiceLotteria(false))
                                    return;


                                if (getTotaleFormePagamento() > getCurrentTotale()) {
                                    bpSatispay.setMoney("");
                                    totalOnFly.setText("");
                                    MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Il valore dei pagamenti non può superare il totale dello scontrino. E' stato selezionato un pagamento che non consente il resto.", null);
                                    return;
                                } else if (bpSatispay.getMoney() > getCurrentTotale()) {
                                    bpSatispay.setMoney("");
                                    MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Il valore del pagamento SatisPay non può superare il totale dello scontrino", null);
                                    return;
                                } else {
                                    btnCloseWithoutPrint.setEnabled(false);
                                }

                                totalOnFly.setText("");

                                checkPricePagamentiMisti(0f, false);
                            }

                            break;

                        case R.id.btn_payment_satispay_argentea:

                            resetSumButton();
                            // Same rule for the Argentea SatisPay button: it acts only when empty.
                            if (bpSatisPayArgetea.getMoney() == 0f) {

                                updateFormaPayment(0f);

                                if (!validaImportiCodiceLotteria(false))
                                    return;

                                if (getTotaleFormePagamento() > getCurrentTotale()) {
                                    bpSatisPayArgetea.setMoney("");
                                    totalOnFly.setText("");
                                    MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Il valore dei pagamenti non può superare il totale dello scontrino. E' stato selezionato un pagamento che non consente il resto.", null);
                                    return;
                                } else if (bpSatisPayArgetea.getMoney() > getCurrentTotale()) {
                                    bpSatisPayArgetea.setMoney("");
                                    MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Il valore del pagamento SatisPay non può superare il totale dello scontrino", null);
                                    return;
                                } else {
                                    btnCloseWithoutPrint.setEnabled(false);

                                    totalOnFly.setText("");


                                    if (configuration.havePagamentiElettronici() && ((Boolean) posIcon.getTag())) {//se posso fare pagamenti elettronici
                                        customProgressDialog = new CustomProgressDialog(mContext, "Attendere", "Avvio transazione pagamento elettronico ...");
                                        customProgressDialog.show();
                                    }
                                    //se ho il pos disabilitato aggiungo direttamente senza passare per la parte di integrazione common a tutti
                                    else if (!(Boolean) posIcon.getTag()) {
                                        // With the POS disabled, the payment is stored under
                                        // "SATISPAY(ARG)" as already successful, replacing any
                                        // earlier entry. When the POS is enabled but electronic
                                        // payments are not configured, neither branch runs.
                                        ElectronicPaymentStructure structure = ElectronicPaymentStructure.Instance(true, new ElettronicPagamentoPosResponse("OK", "POS DISABLE", "", bpSatisPayArgetea.getMoney(), 0));
                                        electronicPaymentsPaid.put("SATISPAY(ARG)", structure);
                                    }

                                    checkPricePagamentiMisti(0f, false);
                                }
                            }
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    };
}
