/*
 * Runs the payment screen for a sale on an ITavolo or IContoRomana host. Cash, cards, cheques,
 * not-collected credit, invoice credit, gift and prepaid cards, two SatisPay routes and
 * per-cashier custom forms each hold an amount on a PaymentButton. The keypad amount in totalOnFly
 * goes into whichever button is pressed. Accepted payments are settled by
 * checkPricePagamentiMisti, which sums the buttons against the total in pt1 and starts a POS,
 * SatisPay or cash-drawer transaction for any part still unpaid, then returns; the completion
 * callbacks of those transactions call it again until nothing is pending, and only then is a
 * Venban stored and printed. Side paths issue a direct invoice (PrintInvoice, checkPaymentFattura,
 * SendInvoiceToPrint, saveFattura), save a management movement without a fiscal receipt, or book a
 * deposit. State is shared through the button amounts, the pt1/pt2/p_pt2 labels,
 * electronicPaymentsPaid, contantiPaid and resto, and resetPagamenti clears these together.
 */
package it.obvedor.wycash.dialogs.tavolo;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageButton;
import android.widget.ImageView;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.gridlayout.widget.GridLayout;
import androidx.recyclerview.widget.RecyclerView;
import it.brasabex.guielementlibrary.CalculatorView;
import it.brasabex.kozenmonitor.SubLcdHelper;
import it.obvedor.wycash.adapters.PaymentFunAdapter;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.dialogs.custom.DialogFragmentCustom;
import it.obvedor.wycash.eletronicpayment.ElectronicPaymentStructure;
import it.obvedor.wycash.gui.PaymentButton;
import it.obvedor.wycash.interfaces.tavolo.IPayment;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.Nota;
import it.obvedor.wycash.models.VenditaVoceGenerica;
import it.obvedor.wycash.models.cards.PayedCardBasic;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.customer.Cliente;
import it.obvedor.wycash.models.drawer.AbstractDrawerConfiguration;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.TreeNode;
import java.util.ArrayList;
import java.util.HashMap;
import android.view.View;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.CheckClick;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.dialogs.SearchCustomersDialog;
import it.obvedor.wycash.dialogs.card.PagamentoPayedCardDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.eletronicpayment.response.ElettronicPagamentoPosResponse;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.PaymentFunType;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;
import android.os.Bundle;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.evalue.MovTypeConto;
import it.obvedor.wycash.interfaces.fatture.IOperationFattura;
import it.obvedor.wycash.interfaces.tavolo.ITavolo;
import it.obvedor.wycash.models.FormaPagamento;
import it.obvedor.wycash.utils.DebugLogger;
import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import com.google.android.material.snackbar.Snackbar;
import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.dialogs.CalculatorDialog;
import it.obvedor.wycash.dialogs.InsertEditNoteDialog;
import it.obvedor.wycash.dialogs.RaggruppaVenditaVoceGenericaDialog;
import it.obvedor.wycash.dialogs.custom.CustomDialog;
import it.obvedor.wycash.evalue.AccontoStato;
import it.obvedor.wycash.models.Acconto;
import it.obvedor.wycash.models.Contatore;
import it.obvedor.wycash.models.customer.ClientePrenotazione;
import it.obvedor.wycash.printers.axon.AxonPrinter;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import android.os.AsyncTask;
import it.obvedor.wycash.eletronicpayment.satispay.SatisPayController;
import it.obvedor.wycash.evalue.VenTypeAcconto;
import it.obvedor.wycash.models.TastoFunzione;
import it.obvedor.wycash.models.stampa.ItemStampaPreconto;
import it.obvedor.wycash.workers.eletronicpayment.satispay.UpdatePaymentSatispayWorker;
import it.obvedor.wycash.workers.printer.StampaMovimentoGestionaleWorker;
import java.util.Collections;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import it.obvedor.wycash.dialogs.CreaFatturaDialog;
import it.obvedor.wycash.dialogs.ShowFunctionsCardDialog;
import it.obvedor.wycash.dialogs.custom.CustomOperationDialog;
import it.obvedor.wycash.interfaces.tavolo.IContoRomana;
import it.obvedor.wycash.models.ItemView;
import it.obvedor.wycash.models.cards.gift.GiftCard;
import it.obvedor.wycash.models.stampa.ItemInvoicePrintable;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.workers.printer.StampaFatturaWorker;
import org.apache.commons.lang3.StringUtils;
import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.controllers.ftpa.gyb.GYBController;
import it.obvedor.wycash.evalue.OperationTavolo;
import it.obvedor.wycash.interfaces.fatture.ICheckCrediti;
import it.obvedor.wycash.interfaces.fatture.ISendFattura;
import it.obvedor.wycash.interfaces.stampe.IStampaScontrinoResult;
import it.obvedor.wycash.models.ErroreFatturaItem;
import it.obvedor.wycash.models.ftpa.Fattura;
import it.obvedor.wycash.models.stampa.ItemStampaFiscale;
import it.obvedor.wycash.models.vendita.VenbanPayments;
import it.obvedor.wycash.workers.ftpa.CheckCreditiDisponibiliWorker;
import it.obvedor.wycash.workers.ftpa.SendFatturaToCloudWorker;
import it.obvedor.wycash.workers.printer.tavolo.receipt.StampaDemoScontrinoTermica80mm;
import java.util.Locale;
import org.json.JSONArray;
import it.obvedor.wycash.controllers.DisplayController;
import it.obvedor.wycash.models.vendita.VenbanRow;
import it.obvedor.wycash.printers.AbstractPrinter;
import it.obvedor.wycash.workers.printer.StampaRicevutaPosWorker;
import it.obvedor.wycash.workers.printer.tavolo.display.WriteOnAxonExternalDisplayWorker;
import android.view.Gravity;
import it.brasabex.cashlogy.CashlogyModels;
import it.brasabex.gloryandroidmodule.GloryCashRegister;
import it.brasabex.gloryandroidmodule.glorycashregister.currency.Currency;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryUpdateManualDepositRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryUpdateManualDepositResponse;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.obvedor.wycash.controllers.CassettoController;
import it.obvedor.wycash.dialogs.ProgressDialogCassetto;
import it.obvedor.wycash.dialogs.custom.CustomPopupWindow;
import it.obvedor.wycash.loggers.drawers.GloryLogger;
import it.obvedor.wycash.models.ItemStoricoPayedCard;
import it.obvedor.wycash.models.drawer.GloryConfiguration;
import it.obvedor.wycash.workers.drawer.StampaErroreInventario;
import it.obvedor.wycash.workers.printer.tavolo.generics.PrintRiepilogoPayedCards;
import it.obvedor.wycash.workers.printer.tavolo.receipt.StampaScontrinoFiscalPrinter;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.xml.transform.TransformerException;
import it.obvedor.wycash.controllers.PosController;
import it.obvedor.wycash.dialogs.SatispayListDialog;
import it.obvedor.wycash.dialogs.choose.ChooseOpDialog;
import it.obvedor.wycash.dialogs.choose.ChoosePosDialog;
import it.obvedor.wycash.eletronicpayment.satispay.SatispayItem;
import it.obvedor.wycash.evalue.ChooseOp;
import it.obvedor.wycash.evalue.SatisPayType;
import it.obvedor.wycash.models.modelli.ModelloPos;
import it.obvedor.wycash.models.pos.AbstractPosCF;
import it.obvedor.wycash.models.pos.ArgenteaCF;
import it.obvedor.wycash.models.pos.GenerciPosCf;
import it.obvedor.wycash.workers.eletronicpayment.PrintErrorPosWorker;
import it.obvedor.wycash.workers.eletronicpayment.satispay.CreatePaymentSatispayWorker;
import java.util.List;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Window;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.FragmentManager;
import it.obvedor.wycash.evalue.ScDigitaleSendType;


/**
 * Arguments come from instance() and are read back in instaceDialog, onCreate loads the
 * configuration, bindView fills the widget fields, and onCreateView wires the listeners and posts
 * loadPagamenti so the buttons are built only after the grid has been measured.
 */
public class PaymentsDialog extends DialogFragmentCustom {
    // Variabili
    public static final String TAG = "dialog_payment";

    // LCD Client
    public static final int CODE_MSG_600 = 600;

    // Binding
    private TreeNode<MovimentoRisto> movimentiRisto;
    private AppCompatButton btnCloseWithoutPrint, btnSaveAcconto, btnInvoice;
    /**
     * All nine buttons are created in loadPagamenti whether or not the cashier may use them, so
     * sums such as getTotaleFormePagamento and validaImportiCodiceLotteria can read every one
     * without null checks; a button not added to the grid simply keeps amount zero.
     */
    private PaymentButton bpContanti, bpPrepagata,bpCarte, bpSatispay, bpCreditoFattura, bpGiftCard,bpCredito, bpAssegni, bpSatisPayArgetea;
    /**
     * Button of the last click. updateFormaPayment writes the amount into it, and the POS and
     * SatisPay callbacks call startPayment, successPayment or resetPayment on it, so it must be
     * set before any of those paths run.
     */
    private PaymentButton btSelected = null;
    /**
     * Buttons for the custom payment forms in database order. loadPagamenti overwrites each
     * FormaPagamento id with its index 0, 1, 2, and fpClickHandler finds a button again with
     * get(formaPagamento.getId()), so the ids and list positions must stay in step.
     */
    private ArrayList<PaymentButton> formepagamento;
    private GridLayout gridPayment;
    /**
     * pt1 holds the sale total that getCurrentTotale parses, pt2 the remaining difference or the
     * change depending on the p_pt2 label, pt3 the total after DL rounding and pt4 the running
     * total discount.
     */
    private AppCompatTextView pt1,pt2,pt3,pt4,p_pt2;
    private AppCompatButton p_plus, p_clear, p_cancel;
    private AppCompatTextView totalOnFly;
    private CardView llScontoTot, arrotondamentoLayout;
    private ImageButton p_close;
    private CalculatorView calculatorView;
    private RecyclerView paymentFunView;
    private ImageView posIcon, cashIcon;
    /**
     * Set by every keypad press and cleared by the plus button once it has taken its base amount,
     * so a later plus press re-reads the keypad only when new digits were typed. isClosed becomes
     * true only when the close button completes.
     */
    private boolean tastierinoNumeroClickEffettuato, isClosed = false;
    /**
     * resto is the change from the last settlement; tmpTotale and importoBaseSumButton drive the
     * plus button; previewArrotondamento is the signed DL rounding delta, negative when rounding
     * lowers the total; thisTotale is the sale total; importoRestoTicket is the excess booked by
     * insertRestoTicket.
     */
    private double resto,tmpTotale,importoBaseSumButton, previewArrotondamento, thisTotale, importoRestoTicket;
    /**
     * Electronic payment state keyed by "CARTE", "SATISPAY(ARG)", "SATISPAY" or a custom form's
     * description. checkPricePagamentiMisti creates empty unpaid entries and the POS callbacks
     * mark them paid; an entry that still has an unpaid item is what makes
     * checkPricePagamentiMisti start a transaction.
     */
    private HashMap<String,ElectronicPaymentStructure> electronicPaymentsPaid;
    private AbstractDrawerConfiguration drawerConfiguration;
    /** Glory manual deposit requests sent again so far, after a null reply or result 11. */
    private int retryDepositGlory;
    /**
     * Fiscal printer model; in checkPricePagamentiMisti its getModelloBase decides whether a sale
     * goes to StampaScontrinoFiscalPrinter, to the 80 mm demo print or straight to
     * closeOperationPagamentiMisti.
     */
    private ModelPrinter modelloFiscale;
    private Context mContext;
    private IPayment iPayment;
    private DBHandler dbHandler;
    private CustomProgressDialog customProgressDialog;
    private Sala thisSala;
    private Configuration configuration;
    private Cassiere cassiere;
    private Tavolo thisTavolo;
    /**
     * Customer chosen in SearchCustomersDialog. Its id goes into the Venban; the invoice-credit
     * path asks for a customer when either this field or the ASSOCIA_CLIENTE value is missing.
     */
    private Cliente clienteDaAssociare = null;
    /**
     * Receipt notes from InsertEditNoteDialog; null until notes are entered, and passed as they
     * are to the Venban, the invoice dialog and the printed item.
     */
    private ArrayList<Nota> noteScontrino;
    /**
     * Holds the value entered for each function row: tax code, lottery code, digital receipt,
     * customer, notes and people count. Most validation in this class reads these values through
     * getItem(...).getValue().
     */
    private PaymentFunAdapter paymentFunAdapter;

    //Carta
    private ArrayList<PayedCardBasic> prepagataPayment, giftPayment;
    /**
     * True once the drawer has taken the cash share; checkPricePagamentiMisti then skips the
     * drawer step. Change it through setContantiPaid, which also marks and locks the cash button.
     */
    private boolean contantiPaid = false;

    //Fattura diretta
    private VenditaVoceGenerica venditaVoceGenerica;

    //Controllo per il delivery
    private boolean emettiFatturaDirettaWydelivery;

    /**
     * Handler per i dati provinienti dal pannello del negoziante
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // Each message reads the sub-display data, removes any copy of the same message queued
            // meanwhile and schedules the next one in 100 ms, so one CODE_MSG_600 starts a loop
            // that lasts until the pending message is removed.
            if (msg.what==CODE_MSG_600){
                SubLcdHelper.getInstance().readData();
                handler.removeMessages(CODE_MSG_600);
                handler.sendEmptyMessageDelayed(CODE_MSG_600,100);
            }

            // Returning false lets the Handler's own handleMessage run after this callback, as the
            // Android Handler contract defines.
            return false;
        }
    });

    //BUTTON PAGAMENTO

    //GESTIONE TOTALE


    private final View.OnClickListener handlerPayment = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Same click slot 0 as fpClickHandler; loadPagamenti calls CheckClick.resetClick(0)
            // after rebuilding the grid.
            if (CheckClick.isClickEvent(0)) {
                // A true result from canDoMovmentWithDemo means the demo movement limit is
                // reached, so no payment is accepted.
                if (dbHandler.canDoMovmentWithDemo(iPayment.getActivation())) {
                    MainLogger.getInstance(mContext).writeLog(cassiere, "E' STATO RAGGIUNTO IL NUMERO MASSIMO DI MOVIMENTI DEMO");
                    MessageController.generateMessage(mContext, DialogType.INFO, "*VERSIONE DIMOSTRATIVA*");
                    return;
                }

                // Sales containing a line with VAT nature N7 cannot be closed from this screen;
                // the check runs on the table, room and current bill.
                if (dbHandler.checkIfPresenteIvaN7(thisTavolo.getId(), thisSala.getId(), thisTavolo.getCurrentConto().getConto(), false)) {
                    MainLogger.getInstance(mContext).writeLog(cassiere, "CLICK TASTO PAGAMENTO - " + " IVA N7 IN VENDITA");
                    MessageController.generateMessage(mContext, DialogType.INFO, "Non è possibile completare la vendita.\nSono presenti uno o più righe di vendita con aliquota iva a Natura N7.");
                    return;
                } else {

                    // Recorded before validation so that updateFormaPayment and the POS callbacks
                    // fill the button that was actually pressed.
                    btSelected = (PaymentButton) v;

                    // The tax code value must be empty, 16 characters (codice fiscale) or 11
                    // (partita IVA). Any other length is cleared and the click is dropped;
                    // fpClickHandler and the close-without-print path repeat this check.
                    if (!paymentFunAdapter.getItem(PaymentFunType.CODICE_FISCALE).getValue().isEmpty() && paymentFunAdapter.getItem(PaymentFunType.CODICE_FISCALE).getValue().length() != 16 && paymentFunAdapter.getItem(PaymentFunType.CODICE_FISCALE).getValue().length() != 11) {
                        MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Codice Fiscale/P.IVA non valida!", null);
                        paymentFunAdapter.resetValue(PaymentFunType.CODICE_FISCALE);
                        return;
                    }

                    MainLogger.getInstance(getContext()).writeLog(cassiere, "Cliccato TASTO " + btSelected.getDesc());

                    switch (v.getId()) {
                        case PaymentButton.ID_CONTANTI:

                            // The cash button's tag carries the cash rounding mode read in
                            // checkPricePagamentiMisti: "1" charges the total plus
                            // previewArrotondamento, "2" that plus 0.01, anything else neither.
                            // Every cash press starts again from "0".
                            bpContanti.setTag("0");

                            // Clears the plus-button multiplier so the amount read from totalOnFly
                            // below is taken as typed.
                            resetSumButton();
                            // A cash button that already holds an amount is not topped up. Without
                            // an active drawer the cashier may replace all payments with the full
                            // total in cash; with the drawer active the press does nothing.
                            if (bpContanti.getMoney() != 0f) {
                                if (!checkPaymentCassetto()) {
                                    ConfirmDialog confirmDialog = new ConfirmDialog(mContext);
                                    confirmDialog.setTitle(R.string.warning);
                                    confirmDialog.setSubtitle("Chiudere interamente la vendita in contanti ?");
                                    confirmDialog.setPositiveButton(R.string.yes, v1 -> {
                                        // All other amounts are dropped before the full total is
                                        // put on cash.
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

                                // Keypad text; an empty or zero value means the cashier wants to
                                // pay whatever is still due.
                                String pagamento = totalOnFly.getText().toString().trim();

                                boolean isEmpty = pagamento.isEmpty() || pagamento.equalsIgnoreCase(Utils.decimalFormat(0.0)) || pagamento.equalsIgnoreCase("0.00");

                                // Nothing typed and something already paid (pt2 differs from pt1):
                                // cash takes the remaining difference shown in pt2.
                                if (isEmpty && !pt2.getText().toString().trim().equalsIgnoreCase(pt1.getText().toString().trim())) {
                                    bpContanti.setMoney(pt2.getText().toString());
                                } else if (isEmpty && pt2.getText().toString().trim().equalsIgnoreCase(pt1.getText().toString().trim())) {
                                    // Nothing typed and nothing paid: cash takes the full total,
                                    // and with a downward DL rounding the tag becomes "1" so the
                                    // rounded amount is charged.
                                    bpContanti.setMoney(getCurrentTotale());
                                    if (configuration.isArrotondamentoDL() && previewArrotondamento < 0) {
                                        bpContanti.setTag("1");
                                    }
                                } else {
                                    // A typed amount. With DL rounding on, an amount from the
                                    // total up to just below the upward-rounded total is refused;
                                    // with previewArrotondamento +0.02 on 10.03, typing 10.03 or
                                    // 10.04 is refused and 10.05 is accepted.
                                    bpContanti.setMoney(Utils.zeroIfNullOrEmpty(pagamento));
                                    double importoPagamento = bpContanti.getMoney();
                                    //A 1 CENTESIMO DAL TOTALE RICALCOLATO 535,49 PUNTA A 535,48
                                    if (configuration.isArrotondamentoDL() && (importoPagamento >= thisTotale && importoPagamento < Precision.round(thisTotale + previewArrotondamento, 2, BigDecimal.ROUND_HALF_UP))) {
                                        MessageController.generateMessage(mContext, cassiere, DialogType.INFO, "L'importo digitato è inferiore al totale ricalcolato secondo l'arrotondamento DL 50/2017. Totale Vendita Arrotondata €  " + Utils.decimalFormat(thisTotale + previewArrotondamento), null);
                                        bpContanti.setMoney("");
                                        totalOnFly.setText("");
                                        return;
                                    }
                                }

                                // validaImportiCodiceLotteria resets every payment and returns
                                // false when a lottery code is set and a non-electronic amount,
                                // cash included, is present.
                                if (!validaImportiCodiceLotteria(false))
                                    return;

                                totalOnFly.setText("");
                                // Once any payment is accepted, closing without a receipt is
                                // disabled; resetPagamenti enables it again.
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

                                // The second argument true makes checkPricePagamentiMisti enter
                                // the cash-drawer step even when the cash amount is zero.
                                checkPricePagamentiMisti(0f, true);
                            }
                            break;


                        case PaymentButton.ID_CARTE:

                            resetSumButton();
                            // A card button with an amount: with electronic payments configured,
                            // the keypad amount is added as a new charge; without them the cashier
                            // may close the whole sale by card.
                            if (bpCarte.getMoney() != 0f) {
                                if (configuration.havePagamentiElettronici()) {//se posso fare pagamenti elettronici

                                    // updateFormaPayment(moneyStart) sets the button to the typed
                                    // amount plus moneyStart, so importoTemp minus moneyStart is
                                    // the new charge. Example: 20.00 already on cards and 5.00
                                    // typed gives 25.00 and a 5.00 transaction.
                                    double moneyStart = bpCarte.getMoney();
                                    updateFormaPayment(moneyStart);

                                    double importoTemp = bpCarte.getMoney();

                                    if (!validaImportiCodiceLotteria(false))
                                        return;

                                    // On either overflow the button goes back to its previous
                                    // amount moneyStart, so the earlier charge is kept.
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

                                        if (checkPaymentPos()) {
                                            // Adds an unpaid item to the existing CARTE entry;
                                            // checkPricePagamentiMisti sees it and charges carte
                                            // minus what is already paid.
                                            electronicPaymentsPaid.get("CARTE").addPayment(false);

                                            customProgressDialog = new CustomProgressDialog(mContext, "Attendere", "Avvio transazione pagamento elettronico ...");
                                            customProgressDialog.show();

                                        } else if (!(Boolean) posIcon.getTag()) {

                                            electronicPaymentsPaid.get("CARTE").addPayment(true, new ElettronicPagamentoPosResponse("OK", "POS DISABLE", "", Utils.substract(importoTemp, moneyStart), 0));
                                            if (configuration.havePagamentiElettronici()) {
                                                MainLogger.getInstance(mContext).writeLog(cassiere, "POS DISABLE - ADD : CARTE");
                                                btSelected.successPayment();
                                            }
                                        }

                                        // Cards go through with false as second argument, so the
                                        // drawer step runs only when cash is also present.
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


                                // Empty card button: it takes the typed amount, or the remaining
                                // difference when nothing is typed.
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

                                // With the POS enabled only the progress dialog is shown here; the
                                // CARTE entry and the transaction itself are created inside
                                // checkPricePagamentiMisti.
                                if (checkPaymentPos()) {

                                    customProgressDialog = new CustomProgressDialog(mContext, "Attendere", "Avvio transazione pagamento elettronico ...");
                                    customProgressDialog.show();

                                } else if (!(Boolean) posIcon.getTag()) {

                                    // POS icon off: the whole card amount is stored as a paid
                                    // entry, replacing any previous CARTE entry.
                                    electronicPaymentsPaid.put("CARTE", ElectronicPaymentStructure.Instance(true, new ElettronicPagamentoPosResponse("OK", "POS DISABLE", "", bpCarte.getMoney(), 0)));
                                    if (configuration.havePagamentiElettronici()) {//se posso fare pagamenti elettronici
                                        MainLogger.getInstance(mContext).writeLog(cassiere, "POS DISABLE - ADD : CARTE");
                                        btSelected.successPayment();
                                    }
                                }

                                checkPricePagamentiMisti(0f, false);
                            }

                            break;

                        case PaymentButton.ID_ASSEGNI:

                            resetSumButton();
                            // Cheques follow the card pattern without any POS step: a filled
                            // button may take the whole sale, an empty one takes the keypad or
                            // remaining amount.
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

                        case PaymentButton.ID_CREDITO:

                            // With isXml70, the not-collected payment cannot be combined with a
                            // generic sale item.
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

                        // Not collected pending invoice: always books the full total on
                        // bpCreditoFattura, after optionally associating a customer.
                        case PaymentButton.ID_CREDITO_FATTURA:

                            resetSumButton();

                            if (!validaImportiCodiceLotteria(false))
                                return;

                            // A return line (tipo "RE") blocks this payment; the return document
                            // must be issued first.
                            for (MovimentoRisto movimentiRisto : movimentiRisto.toValueList()) {
                                if (movimentiRisto.getTipo().equalsIgnoreCase("RE")) {
                                    MessageController.generateMessage(mContext, cassiere, DialogType.INFO, "Poichè sono presenti resi e vendite,e' necessario generare prima il documento di reso e poi lo scontrino", null);
                                    return;
                                }
                            }
                            btnCloseWithoutPrint.setEnabled(false);
                            resetPagamenti();
                            // Both the adapter value and the customer object are required; if
                            // either is missing the cashier is asked to pick one, and answering NO
                            // books the total without a customer.
                            if (paymentFunAdapter.getItem(PaymentFunType.ASSOCIA_CLIENTE).getValue().isEmpty() || clienteDaAssociare == null) {
                                ConfirmDialog confirmDialog = new ConfirmDialog(mContext);
                                confirmDialog.setTitle(R.string.warning);
                                confirmDialog.setSubtitle("Nessun cliente associato!\nVuoi associarlo ?");
                                confirmDialog.setPositiveButton(R.string.yes, v16 -> {
                                    SearchCustomersDialog searchCustomersDialog = new SearchCustomersDialog(null, cassiere, "Associa cliente - Ricerca clienti");
                                    // The total is booked only when a customer was actually
                                    // chosen; closing the search without one leaves the sale
                                    // unpaid.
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

                        case PaymentButton.ID_GIFT_CARD:

                            // Gift cards cannot be used with a lottery code, which requires an
                            // electronic payment.
                            if (!paymentFunAdapter.getItem(PaymentFunType.LOTTERIA).getValue().isEmpty()) {
                                MessageController.generateMessage(mContext, cassiere, DialogType.INFO, "E' possibile partecipare alla lotteria scontrini soltanto con metodo di pagamento elettronico.", null);
                                return;
                            }


                            if (!paymentFunAdapter.getItem(PaymentFunType.CODICE_FISCALE).getValue().isEmpty() && paymentFunAdapter.getItem(PaymentFunType.CODICE_FISCALE).getValue().length() != 16 && paymentFunAdapter.getItem(PaymentFunType.CODICE_FISCALE).getValue().length() != 11) {
                                MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Codice Fiscale/P.IVA non valida!", null);
                                paymentFunAdapter.resetValue(PaymentFunType.CODICE_FISCALE);
                                return;
                            }

                            if (!validaImportiCodiceLotteria(false))
                                return;

                            // The card dialog is offered the amount still due from pt2; when
                            // nothing is due it is not shown.
                            double toPay = Utils.zeroIfNullOrEmpty(pt2.getText().toString());

                            if (toPay > 0f) {

                                PagamentoPayedCardDialog pagamentoPayedCardDialog = new PagamentoPayedCardDialog(mContext, cassiere, giftPayment, toPay, pt2, FidelityProfilo.FidelityType.GIFT_CARD, dbHandler.getidIvaInVendita(thisTavolo));

                                // On dismiss the card list and button amount are taken from the
                                // dialog, earlier GF/SGF lines are deleted and one line per card
                                // is inserted, so repeating the dialog does not duplicate lines.
                                pagamentoPayedCardDialog.setOnDismissListener(dialog -> {

                                    giftPayment = pagamentoPayedCardDialog.getGiftAdded();
                                    bpGiftCard.setMoney(pagamentoPayedCardDialog.getTotaleGift() > 0 ? Utils.decimalFormat(pagamentoPayedCardDialog.getTotaleGift()) : "");

                                    for (MovimentoRisto movimentoRisto : getMovimentiRisto().toValueList()) {
                                        if (movimentoRisto.getTipo().equalsIgnoreCase("GF") || movimentoRisto.getTipo().equalsIgnoreCase("SGF")) {
                                            dbHandler.deleteMovimentoRisto(movimentoRisto);
                                        }
                                    }

                                    // Only when some card amount was used does the sale count as
                                    // started, disabling close without print.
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

                        case PaymentButton.ID_PREPAGATA:
                            // Prepaid cards follow the gift card flow with PP/SPP lines and the
                            // PREPAGATE profile type.
                            if (!paymentFunAdapter.getItem(PaymentFunType.LOTTERIA).getValue().isEmpty()) {
                                MessageController.generateMessage(mContext, cassiere, DialogType.INFO, "E' possibile partecipare alla lotteria scontrini soltanto con metodo di pagamento elettronico.", null);
                                return;
                            }


                            if (!paymentFunAdapter.getItem(PaymentFunType.CODICE_FISCALE).getValue().isEmpty() && paymentFunAdapter.getItem(PaymentFunType.CODICE_FISCALE).getValue().length() != 16 && paymentFunAdapter.getItem(PaymentFunType.CODICE_FISCALE).getValue().length() != 11) {
                                MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Codice Fiscale/P.IVA non valida!", null);
                                paymentFunAdapter.resetValue(PaymentFunType.CODICE_FISCALE);
                                return;
                            }

                            double toPayPrepagata = Utils.zeroIfNullOrEmpty(pt2.getText().toString());

                            if (toPayPrepagata > 0f) {

                                PagamentoPayedCardDialog pagamentoPayedCardDialog = new PagamentoPayedCardDialog(mContext, cassiere, prepagataPayment, toPayPrepagata, pt2, FidelityProfilo.FidelityType.PREPAGATE, dbHandler.getidIvaInVendita(thisTavolo));

                                pagamentoPayedCardDialog.setOnDismissListener(dialog -> {

                                    prepagataPayment = pagamentoPayedCardDialog.getGiftAdded();
                                    bpPrepagata.setMoney(pagamentoPayedCardDialog.getTotaleGift() > 0 ? Utils.decimalFormat(pagamentoPayedCardDialog.getTotaleGift()) : "");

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

                        case PaymentButton.ID_SATISPAY:

                            resetSumButton();
                            // Only an empty SatisPay button reacts. The QR or list flow itself
                            // starts from checkPricePagamentiMisti, which calls
                            // launchPaymentSatispay while the SATISPAY entry has an unpaid item.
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

                        case PaymentButton.ID_SATISPAY_ARGENTEA:

                            resetSumButton();
                            // SatisPay through the POS: with the icon on only the progress dialog
                            // is shown here and checkPricePagamentiMisti launches
                            // launcPaymentPosAdv for SATISPAY(ARG); with the icon off the amount
                            // is stored as already paid.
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

    /**
     * Packs the arguments that instaceDialog reads back; the keys must match there. IPayment
     * travels as a Parcelable, table, room and sale lines as Serializable.
     */
    public static PaymentsDialog instance(IPayment iPayment, Tavolo thisTavolo, Sala thisSala, TreeNode<MovimentoRisto> movimentiRisto, double totale, boolean emettiFatturaDirettaWydelivery) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("payment", iPayment);
        bundle.putSerializable("thisTavolo", thisTavolo);
        bundle.putSerializable("thisSala", thisSala);
        bundle.putSerializable("movimentiRisto", movimentiRisto);
        bundle.putDouble("totale", totale);
        bundle.putBoolean("emettiFattuDelivery", emettiFatturaDirettaWydelivery);

        PaymentsDialog fragment = new PaymentsDialog();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void instaceDialog() {
        try {
            iPayment = getArguments().getParcelable("payment");
            if (iPayment == null) {
                MainLogger.getInstance(getContext()).writeLog("ERRORE CARICAMENTO DIALOG PAGAMENTI - NULL");
                dismiss();
            }
            thisTotale = getArguments().getDouble("totale");
            emettiFatturaDirettaWydelivery = getArguments().getBoolean("emettiFattuDelivery");
            giftPayment = new ArrayList<>();
            prepagataPayment = new ArrayList<>();
            tastierinoNumeroClickEffettuato = false;
            importoRestoTicket = 0;
            tmpTotale = 0;
            importoBaseSumButton = 0;
            previewArrotondamento = 0;

            noteScontrino = null;

            electronicPaymentsPaid = new HashMap<>();
            venditaVoceGenerica = null;

            thisTavolo = (Tavolo) getArguments().getSerializable("thisTavolo");
            thisSala = (Sala) getArguments().getSerializable("thisSala");
            // Unchecked cast of the serialized tree; it must be the same TreeNode<MovimentoRisto>
            // that instance() stored.
            movimentiRisto = (TreeNode<MovimentoRisto>) getArguments().getSerializable("movimentiRisto");

            cassiere = iPayment.getCassiere();
            mContext = iPayment.getMContext();
            dbHandler = DBHandler.getInstance(mContext);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(getContext()).writeLog("ERRORE CARICAMENTO DIALOG PAGAMENTI - " + e.getMessage());
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        configuration = WycashApplication.getCf(getContext());
        drawerConfiguration = configuration.getDrawer();
        isClosed = false;
        modelloFiscale = configuration.getModelloEcr();
    }
    /**
     * Click handler for the custom payment forms, whose tag is their FormaPagamento. Adds a
     * lottery code length check of exactly 8 to the guards of handlerPayment; an empty button is
     * filled from the keypad, a filled electronic one gets a further charge, a filled
     * non-electronic one may close the whole sale.
     */
    private final View.OnClickListener fpClickHandler = v -> {
        if (CheckClick.isClickEvent(0)) {
            if (dbHandler.canDoMovmentWithDemo(iPayment.getActivation())) {
                MainLogger.getInstance(mContext).writeLog(cassiere, "E' STATO RAGGIUNTO IL NUMERO MASSIMO DI MOVIMENTI DEMO");
                MessageController.generateMessage(mContext, DialogType.INFO, "*VERSIONE DIMOSTRATIVA*");
            } else if (dbHandler.checkIfPresenteIvaN7(thisTavolo.getId(), thisSala.getId(), thisTavolo.getCurrentConto().getConto(), false)) {
                MainLogger.getInstance(mContext).writeLog(cassiere, "CLICK TASTO PAGAMENTO -  IVA N7 IN VENDITA");
                MessageController.generateMessage(mContext, DialogType.INFO, "Non è possibile completare la vendita.\nSono presenti uno o più righe di vendita con aliquota iva a Natura N7.");
            } else {

                btSelected = (PaymentButton) v;
                final FormaPagamento formaPagamento = (FormaPagamento) btSelected.getTag();

                // Codice fiscale: 16 characters, P.IVA: 11 characters
                if (!paymentFunAdapter.getItem(PaymentFunType.CODICE_FISCALE).getValue().isEmpty() &&
                        paymentFunAdapter.getItem(PaymentFunType.CODICE_FISCALE).getValue().length() != 16 &&
                        paymentFunAdapter.getItem(PaymentFunType.CODICE_FISCALE).getValue().length() != 11) {
                    MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Codice Fiscale/P.IVA non valida!", null);
                    paymentFunAdapter.resetValue(PaymentFunType.CODICE_FISCALE);
                } else if (!paymentFunAdapter.getItem(PaymentFunType.LOTTERIA).getValue().isEmpty() && paymentFunAdapter.getItem(PaymentFunType.LOTTERIA).getValue().length() != 8) {
                    MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Codice lotteria non valido!", null);
                    paymentFunAdapter.resetValue(PaymentFunType.LOTTERIA);
                } else {
                    // Finds the button through the index id that loadPagamenti assigned.
                    final PaymentButton paymentButton = formepagamento.get(formaPagamento.getId());
                    if (paymentButton.isTextEmpty()) {

                        // The plus-button counter becomes the ticket quantity before
                        // resetSumButton sets it back to "0". Example: 8.00 typed and plus pressed
                        // three times gives 24.00 and qty 3.
                        formaPagamento.setQty(Integer.parseInt((String) p_plus.getTag()));
                        resetSumButton();
                        updateFormaPayment(0);
                        totalOnFly.setText("");

                        if (validaImportiCodiceLotteria(false)) {
                            // With isXml70, a ticket with no quantity must be a multiple of its
                            // minimum denomination. Example: denomination 5.00 and amount 12.00
                            // gives 12 % 5 = 2, so the payment is refused.
                            if (configuration.isXml70() &&
                                    formaPagamento.getTipo() == FormaPagamento.TipoPagamentoTicket &&
                                    formaPagamento.getQty() == 0 &&
                                    paymentButton.getMoney() % formaPagamento.getTaglioMinimo() > 0) {
                                paymentButton.resetPayment();
                                resetSumButton();
                                totalOnFly.setText("");

                                MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Il valore del pagamento " + formaPagamento.getDescrizione() + " deve essere multiplo del taglio minimo " + formaPagamento.getTaglioMinimo() + " €", null);
                            } else if (getTotaleFormePagamento() > getCurrentTotale()) {
                                if (!checkRestoTicket(paymentButton)) {
                                    paymentButton.resetPayment();
                                    resetSumButton();
                                    totalOnFly.setText("");
                                    MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Il valore dei pagamenti non può superare il totale dello scontrino. E' stato selezionato un pagamento che non consente il resto.", null);
                                }
                            } else if (paymentButton.getMoney() > getCurrentTotale()) {
                                if (!checkRestoTicket(paymentButton)) {
                                    paymentButton.resetPayment();
                                    resetSumButton();
                                    totalOnFly.setText("");
                                    MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Il valore del pagamento " + formaPagamento.getDescrizione() + " non può superare il totale dello scontrino", null);
                                }
                            } else {
                                // A ticket cannot pay a table sale that contains a product
                                // excluded from the fiscal receipt.
                                if (formaPagamento.getTipo() == FormaPagamento.TipoPagamentoTicket && iPayment instanceof ITavolo && dbHandler.thereAreProductsEscludiFiscaleMovimentoRisto(thisTavolo.getId(), thisSala.getId(), thisTavolo.getCurrentConto().getConto(), MovTypeConto.INCONTO)) {
                                    paymentButton.resetPayment();
                                    resetSumButton();
                                    totalOnFly.setText("");
                                    MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Non è possibile utilizzare la forma di pagamento " + formaPagamento.getDescrizione() + " poichè è presente un prodotto escluso dallo scontrino fiscale!", null);
                                    return;
                                }

                                // Electronic custom form: with the POS available the progress
                                // dialog is shown and checkPricePagamentiMisti launches the
                                // transaction; otherwise the amount is stored as already paid
                                // under the form's description.
                                if (formaPagamento.getTipo() == FormaPagamento.TipoPagamentoElettronico) {
                                    if (checkPaymentPos()) {
                                        customProgressDialog = new CustomProgressDialog(mContext, "Attendere", "Avvio transazione pagamento elettronico ...");
                                        customProgressDialog.show();
                                    } else {
                                        electronicPaymentsPaid.put(formaPagamento.getDescrizione(), ElectronicPaymentStructure.Instance(true,
                                                new ElettronicPagamentoPosResponse("OK", "POS DISABLE", "", paymentButton.getMoney(), 0)));
                                        if (configuration.havePagamentiElettronici()) {
                                            MainLogger.getInstance(mContext).writeLog(cassiere, "POS DISABLE - ADD :" + formaPagamento.getDescrizione());
                                        }
                                    }
                                }

                                checkPricePagamentiMisti(0, false);
                            }
                        }
                    } else {

                        // A filled electronic form gets a further charge like the card button;
                        // totalDig is the previous amount and the difference is the new charge.
                        if (formaPagamento.getTipo() == FormaPagamento.TipoPagamentoElettronico && configuration.havePagamentiElettronici()) {
                            double totalDig = paymentButton.getMoney();
                            updateFormaPayment(totalDig);
                            double originalMoney = paymentButton.getMoney();
                            if (validaImportiCodiceLotteria(false)) {
                                if (getTotaleFormePagamento() > getCurrentTotale()) {
                                    // On overflow the button text goes back to the previous
                                    // amount.
                                    paymentButton.setText(Utils.decimalFormat(totalDig));
                                    totalOnFly.setText("");
                                    MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Il valore dei pagamenti non può superare il totale dello scontrino. E' stato selezionato un pagamento che non consente il resto.", null);
                                } else if (paymentButton.getMoney() > getCurrentTotale()) {
                                    paymentButton.setText(Utils.decimalFormat(totalDig));
                                    MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Il valore del pagamento carte non può superare il totale dello scontrino", null);
                                } else {
                                    btnCloseWithoutPrint.setEnabled(false);
                                    totalOnFly.setText("");

                                    if (checkPaymentPos()) {
                                        electronicPaymentsPaid.get(formaPagamento.getDescrizione()).addPayment(false);
                                        customProgressDialog = new CustomProgressDialog(mContext, "Attendere", "Avvio transazione pagamento elettronico ...");
                                        customProgressDialog.show();
                                    } else if (!(boolean) posIcon.getTag()) {
                                        // POS icon off: only the increment, originalMoney minus
                                        // totalDig, is stored as paid.
                                        electronicPaymentsPaid.get(formaPagamento.getDescrizione()).addPayment(true, new ElettronicPagamentoPosResponse("OK", "POS DISABLE", "", Utils.substract(originalMoney, totalDig), 0));
                                        if (configuration.havePagamentiElettronici()) {
                                            MainLogger.getInstance(mContext).writeLog(cassiere, "POS DISABLE - ADD : " + formaPagamento.getDescrizione());
                                        }
                                    }

                                    checkPricePagamentiMisti(0, false);
                                }
                            }
                        } else {
                            // A filled non-electronic form may take the whole sale after
                            // confirmation.
                            ConfirmDialog confirmDialog = new ConfirmDialog(mContext);
                            confirmDialog.setTitle(R.string.warning);
                            confirmDialog.setSubtitle("Chiudere interamente la vendita in " + formaPagamento.getDescrizione() + " ?");
                            confirmDialog.setPositiveButton(R.string.yes, v2 -> {
                                paymentButton.setText(getCurrentTotale());
                                if (!validaImportiCodiceLotteria(false)) {
                                    return;
                                }

                                if (formaPagamento.getTipo() == FormaPagamento.TipoPagamentoTicket && iPayment instanceof ITavolo && dbHandler.thereAreProductsEscludiFiscaleMovimentoRisto(thisTavolo.getId(), thisSala.getId(), thisTavolo.getCurrentConto().getConto(), MovTypeConto.INCONTO)) {
                                    paymentButton.resetPayment();
                                    resetSumButton();
                                    MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Non è possibile utilizzare la forma di pagamento " + formaPagamento.getDescrizione() + " poichè è presente un prodotto escluso dallo scontrino fiscale!", null);
                                    return;
                                }

                                // Unlike the empty-button path, the multiple-of-denomination rule
                                // here applies whatever the ticket quantity.
                                if (configuration.isXml70() &&
                                        formaPagamento.getTipo() == FormaPagamento.TipoPagamentoTicket &&
                                        paymentButton.getMoney() % formaPagamento.getTaglioMinimo() != 0) {
                                    paymentButton.resetPayment();
                                    resetSumButton();

                                    MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Il valore del pagamento " + formaPagamento.getDescrizione() + " deve essere multiplo dl taglio minimo " + formaPagamento.getTaglioMinimo() + " €", null);
                                } else {
                                    checkPricePagamentiMisti(0, false);
                                }
                            });
                            confirmDialog.setNegativeButton(R.string.cancel, null);
                            confirmDialog.show();
                        }
                    }
                }
            }
        }
    };

    /**
     * Callback of StampaFatturaWorker; the print status, or 9998 when no reply data arrived, is
     * passed to saveFattura, which treats 0 and 1000 as a clean print.
     */
    private final IOperationFattura iOperationFattura = (venban, printable, data) -> {
        int resultStampa = data != null ? data.getStatus() : 9998;
        saveFattura(venban, printable, resultStampa);
    };

    /**
     * Which input showOperationDialog builds: tax code (up to 16 characters), lottery code (8) or
     * email.
     */
    private enum InsertOperationDialog {
        CF,
        LOTTERIA,
        EMAIL
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState, R.layout.dialog_pagamenti);
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        arrotondamentoLayout.setVisibility(View.GONE);

        posIcon.setVisibility(View.GONE);
        cashIcon.setVisibility(View.GONE);

        llScontoTot.setVisibility(View.GONE);

        btnSaveAcconto.setVisibility(View.GONE);
        // Takeaway or delivery tables start a deposit; other tables complete one.
        btnSaveAcconto.setText(thisTavolo.isTipoAspDom() ? "ACCONTO" : "COMPLETA ACCONTO");

        // Closing without a fiscal receipt is offered only to cashiers allowed to create
        // management movements.
        if (cassiere.getFlagMovimentiGestionali())
            btnCloseWithoutPrint.setVisibility(View.VISIBLE);
        else
            btnCloseWithoutPrint.setVisibility(View.GONE);

        // Fills pt1 and pt2 and, with DL rounding, pt3 and previewArrotondamento.
        updateTotale(thisTotale);

        View.OnClickListener listenerGlob = view -> {
            Boolean tmpFlag = false;
            switch (view.getId()) {
                // The plus button adds the base amount again on each press. Example: 2.50 typed
                // and three presses give tag "3" and 7.50 in totalOnFly.
                case R.id.p_plus:
                    if (!totalOnFly.getText().toString().trim().isEmpty()) {
                        // These two flags make the next keypad digit clear the display (see the
                        // calculatorView listener), so typing after plus starts a new amount.
                        sumButtonClicked = true;
                        firstDigit = true;

                        p_plus.setTag(String.valueOf(Integer.parseInt(p_plus.getTag().toString()) + 1));

                        // the base amount is taken again when it is not set yet or after new keypad input
                        if (importoBaseSumButton == 0 || tastierinoNumeroClickEffettuato) {
                            importoBaseSumButton = Precision.round(Utils.zeroIfNullOrEmpty(totalOnFly.getText().toString()), 2, BigDecimal.ROUND_HALF_UP);
                        }

                        // tmpTotale keeps growing until resetSumButton clears it.
                        tmpTotale += importoBaseSumButton;

                        p_plus.setText(Html.fromHtml("<b>+</b>" + "<br/>" + p_plus.getTag().toString()));
                        p_plus.setTextSize(14);

                        totalOnFly.setText(Utils.decimalFormat(Precision.round(tmpTotale, 2, BigDecimal.ROUND_HALF_UP)));

                        tastierinoNumeroClickEffettuato = false;
                    }
                    break;
                // Clearing asks first, since resetPagamenti also refunds a paid SatisPay
                // transaction.
                case R.id.p_clear:
                    ConfirmDialog c = new ConfirmDialog(mContext);

                    MainLogger.getInstance(mContext).writeLog(cassiere, "CLICK CLEAR PAGAMENTI");
                    c.setTitle("Attenzione");
                    c.setSubtitle("Proseguendo,tutti i pagamenti saranno reimpostati e dovrai digitare tutti gli importi nuovamente.\nSe è stato effettuato un pagamento elettronico,questo verrà reimpostato.\nProseguire ?");
                    c.setPositiveButton("Si,reimposta", view1 -> resetPagamenti());
                    c.setNegativeButton("Annulla", null);
                    c.show();
                    break;
                case R.id.p_cancel:
                    calculatorView.clearDigits();
                    totalOnFly.setText("");
                    break;
                // checkDeletePayment first offers to cancel a paid SatisPay transaction; the
                // dialog closes and the host is told to cancel only after that succeeds, or at
                // once when there is none.
                case R.id.p_close:
                    MainLogger.getInstance(mContext).writeLog(cassiere, "CLICK CLOSE");
                    checkDeletePayment(view1 -> {
                        isClosed = true;
                        dismiss();
                        iPayment.annullaOp();
                    });
                    break;
                // Deposit button.
                case R.id.btnSaveAcconto:
                    String imp = totalOnFly.getText().toString().trim();
                    ClientePrenotazione clientePrenotazione = thisTavolo.getClienteAsporto();

                    // An empty or zero keypad means the deposit equals the whole total.
                    boolean accontoEqualsTotale = imp.isEmpty() || imp.equalsIgnoreCase(Utils.decimalFormat(0)) || imp.equalsIgnoreCase("0.00");

                    // Allowed when no button holds an amount or the current change is zero; since
                    // && binds tighter, the whole chain of empty checks is one operand of the ||.
                    if (bpContanti.isTextEmpty() && bpAssegni.isTextEmpty() && bpCredito.isTextEmpty() && bpCreditoFattura.isTextEmpty()
                            && bpCarte.isTextEmpty() && bpAssegni.isTextEmpty() && bpGiftCard.isTextEmpty() && bpPrepagata.isTextEmpty()
                            && bpSatispay.isTextEmpty() && bpSatisPayArgetea.isTextEmpty() || getResto() == 0) {

                        // A takeaway or delivery table with no deposit yet gets a new active
                        // Acconto built from the takeaway customer's data.
                        if (thisTavolo.isTipoAspDom() && iPayment instanceof ITavolo &&
                                iPayment.getAcconto() == null) {
                            iPayment.setAcconto(new Acconto(0, clientePrenotazione.getNome(), clientePrenotazione.getCognome(), clientePrenotazione.getPhone(), 0, thisTavolo.getId(),
                                    DateController.internToday(), DateController.internToday(), thisTavolo.getDataConsegna(),
                                    clientePrenotazione.getNote(), AccontoStato.ATTIVO.ordinal()));
                        }

                        // With nothing entered, or the deposit equal to the total while nothing is
                        // paid, the cashier confirms a zero deposit; the third argument true runs
                        // checkPricePagamentiMisti in deposit mode.
                        if (bpContanti.isTextEmpty() && bpAssegni.isTextEmpty() && bpCredito.isTextEmpty() && bpCreditoFattura.isTextEmpty()
                                && bpCarte.isTextEmpty() && bpAssegni.isTextEmpty() && bpGiftCard.isTextEmpty() && bpPrepagata.isTextEmpty()
                                && bpSatispay.isTextEmpty() && bpSatisPayArgetea.isTextEmpty() ||
                                (accontoEqualsTotale && pt2.getText().toString().trim().equalsIgnoreCase(pt1.getText().toString().trim()))) {
                            ConfirmDialog confirmDialog = new ConfirmDialog(mContext);
                            confirmDialog.setTitle("Attenzione");
                            confirmDialog.setSubtitle("Nessun acconto versato! Confermi?");
                            confirmDialog.setPositiveButton("Conferma", v1 -> checkPricePagamentiMisti(0, false, true));
                            confirmDialog.setNegativeButton("Annulla", v2 -> confirmDialog.dismiss());
                            confirmDialog.show();
                        } else {
                            checkPricePagamentiMisti(0, false, true);
                        }
                    } else {
                        MessageController.generateMessage(mContext, DialogType.ERROR, "L'importo scelto non può superare l'importo totale");
                    }

                    break;
                // Close without a fiscal receipt, saved as a management movement.
                case R.id.btnCloseWithoutPrint:
                    if (dbHandler.canDoMovmentWithDemo(iPayment.getActivation())) {
                        MainLogger.getInstance(mContext).writeLog(cassiere, "E' STATO RAGGIUNTO IL NUMERO MASSIMO DI MOVIMENTI DEMO");
                        MessageController.generateMessage(mContext, DialogType.INFO, "*VERSIONE DIMOSTRATIVA*");
                        return;
                    }

                    // With a deposit open, the typed amount cannot exceed the total.
                    if (iPayment.getAcconto() != null && Utils.zeroIfNullOrEmpty(totalOnFly.getText().toString().trim()) > getCurrentTotale()) {
                        MessageController.generateMessage(mContext, DialogType.ERROR, "L'importo scelto non può superare l'importo totale");
                        return;
                    }

                    resetSumButton();

                    if (!paymentFunAdapter.getItem(PaymentFunType.CODICE_FISCALE).getValue().isEmpty() &&
                            paymentFunAdapter.getItem(PaymentFunType.CODICE_FISCALE).getValue().length() != 16 &&
                            paymentFunAdapter.getItem(PaymentFunType.CODICE_FISCALE).getValue().length() != 11) {
                        MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Codice Fiscale/P.IVA non valida!", null);
                        paymentFunAdapter.resetValue(PaymentFunType.CODICE_FISCALE);
                        return;
                    }

                    // Management movements cannot carry a lottery code.
                    if (!paymentFunAdapter.getItem(PaymentFunType.LOTTERIA).getValue().isEmpty()) {
                        MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Non è possibile utilizzare il Codice Lotteria per questa operazione!", null);
                        return;
                    }

                    checkPaymentDigitMovGest();
                    break;
                case R.id.invoice:
                    // A complete 8-character lottery code clears the payments and blocks the
                    // invoice, since the lottery needs an electronic payment; shorter codes pass.
                    if (paymentFunAdapter.getItem(PaymentFunType.LOTTERIA).getValue().length() > 0) {
                        if (paymentFunAdapter.getItem(PaymentFunType.LOTTERIA).getValue().length() == 8) {
                            resetPagamenti();
                            MessageController.generateMessage(mContext, cassiere, DialogType.INFO, "E' possibile partecipare alla lotteria scontrini soltanto con metodo di pagamento elettronico.", null);
                            return;
                        }
                    }

                    // A return line (tipo "RE") requires a return document instead of an invoice.
                    for (MovimentoRisto m : movimentiRisto.toValueList()) {
                        if (m.getTipo().equalsIgnoreCase("RE")) {
                            MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Nel documento è presente un reso.\nSi prega di effettare il doumento di reso", null);
                            return;
                        }
                    }

                    Contatore contatoreFattura = dbHandler.getContatoreFattura(configuration.getSerieFatturaDiretta());

                    // An invoice counter for the configured series that belongs to another year
                    // lets the cashier reset it before printing or keep the numbering.
                    if (contatoreFattura != null && !contatoreFattura.getDataContatore().equalsIgnoreCase(String.valueOf(DateController.currentYear()))) {
                        ConfirmDialog cdf = new ConfirmDialog(mContext);
                        cdf.setTitle(R.string.warning);
                        cdf.setSubtitle(R.string.fiscalyearChange);
                        cdf.setPositiveButton("Si, azzera", v1 -> resetContantoreFattura());
                        cdf.setNegativeButton("Non azzerare", v2 -> PrintInvoice());
                        cdf.show();
                    } else {
                        PrintInvoice();
                    }
                    break;
                case R.id.posIcon:
                    // The icon's Boolean tag is the POS switch read by checkPaymentPos,
                    // checkPaymentSatispay and the card paths; tmpFlag is false, so the tag just
                    // flips between false and true.
                    if ((Boolean) posIcon.getTag()) {
                        posIcon.setImageResource(R.drawable.ic_pos_disabled);
                        posIcon.setTag(tmpFlag);
                        Snackbar.make(view, "Collegamento Pos Disabilitato", Snackbar.LENGTH_SHORT).show();
                    } else {
                        posIcon.setImageResource(R.drawable.ic_pos);
                        posIcon.setTag(!tmpFlag);
                        Snackbar.make(view, "Collegamento Pos Abilitato", Snackbar.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.cashIcon:
                    // The cash icon's tag is the drawer switch read by checkPaymentCassetto.
                    if ((Boolean) cashIcon.getTag()) {
                        cashIcon.setImageResource(R.drawable.ic_drawer_automatic_disabled);
                        cashIcon.setTag(tmpFlag);
                        Snackbar.make(view, "Collegamento Cassetto Automatico Disabilitato", Snackbar.LENGTH_SHORT).show();
                    } else {
                        cashIcon.setImageResource(R.drawable.ic_drawer_automatic);
                        cashIcon.setTag(!tmpFlag);
                        Snackbar.make(view, "Collegamento Cassetto Automatico Abilitato", Snackbar.LENGTH_SHORT).show();
                    }
                    break;
            }
        };

        // Handler for the function rows; the clicked view's tag is its PaymentFunType.
        View.OnClickListener listenerPaymentFun = view -> {
            PaymentFunType funType = (PaymentFunType) view.getTag();
            MainLogger.getInstance(getContext()).writeLog(cassiere, "CLICCATA FUNZIONE : " + funType.toString());
            switch (funType) {
                case NOTE:
                    // The associated customer's note and the fiscal model's row size are passed to
                    // the note editor; on dismiss the NOTE row shows whether any note exists.
                    InsertEditNoteDialog insertEditNote = new InsertEditNoteDialog(mContext, noteScontrino, clienteDaAssociare != null ? clienteDaAssociare.getNote() : "", modelloFiscale.getRowSize());
                    insertEditNote.setOnDismissListener(dialog -> {
                        noteScontrino = insertEditNote.getNote();
                        paymentFunAdapter.updateValue(PaymentFunType.NOTE, noteScontrino != null && !noteScontrino.isEmpty());
                    });
                    insertEditNote.show();
                    break;
                // Tax code and lottery code share one Venban field, so entering one offers to drop
                // the other; a code already present is offered for deletion instead of a new
                // entry.
                case CODICE_FISCALE:
                    ConfirmDialog cfd = new ConfirmDialog(mContext);

                    if (!paymentFunAdapter.getItem(PaymentFunType.LOTTERIA).getValue().isEmpty()) {
                        cfd.setTitle(R.string.warning);
                        cfd.setSubtitle("E' già inserito un codice lotteria.Continuando il codice lotteria sarà sovrascritto");
                        cfd.setPositiveButton("Continua", v1 -> {
                            paymentFunAdapter.resetValue(PaymentFunType.LOTTERIA);
                            showOperationDialog(InsertOperationDialog.CF);
                        });
                        cfd.setNegativeButton("Annulla", null);
                        cfd.show();
                        return;
                    }

                    if (!paymentFunAdapter.getItem(PaymentFunType.CODICE_FISCALE).getValue().isEmpty()) {
                        cfd.setTitle("Scontrino Parlante");
                        cfd.setSubtitle("Eliminare il codice fiscale/P.IVA\n " + paymentFunAdapter.getItem(PaymentFunType.CODICE_FISCALE).getValue() + " ?");
                        cfd.setPositiveButton("Si,elimina", v1 -> paymentFunAdapter.resetValue(PaymentFunType.CODICE_FISCALE));
                        cfd.setNegativeButton("Annulla", null);
                        cfd.show();
                    } else {
                        showOperationDialog(InsertOperationDialog.CF);
                    }
                    break;
                case LOTTERIA:
                    ConfirmDialog cd = new ConfirmDialog(mContext);

                    // Sales below 1.00 cannot carry a lottery code.
                    if (thisTotale < 1) {
                        MessageController.generateMessage(mContext, cassiere, DialogType.INFO, "Per partecipare alla lotteria scontrini è necessario effettuare vendite pari o superiori ad 1 €", null);
                        return;
                    }

                    // Also refuses when a non-electronic amount is already entered together with a
                    // lottery code.
                    if (!validaImportiCodiceLotteria(false)) return;

                    if (!paymentFunAdapter.getItem(PaymentFunType.CODICE_FISCALE).getValue().isEmpty()) {
                        cd.setTitle("Attenzione");
                        cd.setSubtitle("E' già inserito un Codice Fiscale. Continuando il Codice Fiscale sarà sovrascritto");
                        cd.setPositiveButton("Continua", v1 -> {
                            paymentFunAdapter.resetValue(PaymentFunType.CODICE_FISCALE);
                            if (!paymentFunAdapter.getItem(PaymentFunType.LOTTERIA).getValue().isEmpty()) {
                                ConfirmDialog c1 = new ConfirmDialog(mContext);
                                c1.setTitle("Lotteria degli scontrini");
                                c1.setSubtitle("Eliminare il codice lotteria\n" + paymentFunAdapter.getItem(PaymentFunType.LOTTERIA).getValue() + " ?");
                                c1.setPositiveButton("Si,elimina", v2 -> paymentFunAdapter.resetValue(PaymentFunType.LOTTERIA));
                                c1.setNegativeButton("Annulla", null);
                                c1.show();
                            } else {
                                showOperationDialog(InsertOperationDialog.LOTTERIA);
                            }
                        });
                        cd.setNegativeButton("Annulla", null);
                        cd.show();
                        return;
                    }

                    if (!paymentFunAdapter.getItem(PaymentFunType.LOTTERIA).getValue().isEmpty()) {
                        cd.setTitle("Lotteria degli scontrini");
                        cd.setSubtitle("Eliminare il codice lotteria\n" + paymentFunAdapter.getItem(PaymentFunType.LOTTERIA).getValue() + " ?");
                        cd.setPositiveButton("Si,elimina", v1 -> paymentFunAdapter.resetValue(PaymentFunType.LOTTERIA));
                        cd.setNegativeButton("Annulla", null);
                        cd.show();
                    } else {
                        showOperationDialog(InsertOperationDialog.LOTTERIA);
                    }
                    break;
                case ROMANA:
                    // People count for splitting the bill; the value is kept at 1 or more.
                    CalculatorDialog calculatorDialog = new CalculatorDialog(mContext, "Totale persone", Utils.zeroIfNullOrEmptyToIntWClear(funType.getValue()), 0);
                    calculatorDialog.setOnDismissListener(dialog -> {
                        if (calculatorDialog.isModified()) {
                            paymentFunAdapter.updateValue(funType, String.valueOf(Math.max(1, (int) calculatorDialog.getImporto())));
                        }
                    });
                    calculatorDialog.show();
                    break;
                case VOCE_GENERICA:
                    ConfirmDialog cdg;

                    // No generic sale item while a card is being issued.
                    if (iPayment.getCardBasicInserted() != null) {
                        new CustomDialog(mContext,
                                "Attenzione",
                                "Non è possibile utilizzare la voce generica al momento!", DialogType.WARNING)
                                .show();
                        return;
                    }

                    // With isXml70 a not-collected amount must be moved back into the difference
                    // before a generic item can be chosen.
                    if (configuration.isXml70() && bpCredito.getMoney() > 0) {
                        cdg = new ConfirmDialog(mContext, "Attenzione", "La tipologia di pagamento non riscosso non consente l'utlizzo della voce generica.");
                        cdg.setPositiveButton("Avanti", v1 -> {
                            // Adds the not-collected amount back to what is due before clearing
                            // the button. Example: 30.00 not collected and 20.00 still due give
                            // 50.00.
                            double differenza = bpCredito.getMoney() + Utils.zeroIfNullOrEmpty(pt2.getText().toString());
                            p_pt2.setText("Differenza");
                            pt2.setText(Utils.decimalFormat(differenza));

                            bpCredito.setMoney("");

                            RaggruppaVenditaVoceGenericaDialog rvd = new RaggruppaVenditaVoceGenericaDialog(mContext);
                            rvd.setOnDismissListener(dialog -> {
                                if (rvd.getVenditaVoceGenerica() != null) {
                                    venditaVoceGenerica = rvd.getVenditaVoceGenerica();
                                    paymentFunAdapter.updateValue(PaymentFunType.VOCE_GENERICA, venditaVoceGenerica.getVoceGenerica());
                                }
                            });
                            rvd.show();
                        });
                        cdg.setNegativeButton("Annulla", null);
                        cdg.show();
                        return;
                    }

                    // A second click on an existing generic item offers to remove it instead of
                    // choosing a new one.
                    if (venditaVoceGenerica != null) {
                        cdg = new ConfirmDialog(mContext, "Attenzione", "Voce generica già presente,sei sicuro di eliminarla?");
                        cdg.setPositiveButton("Elimina", v1 -> {
                            venditaVoceGenerica = null;
                            paymentFunAdapter.resetValue(PaymentFunType.VOCE_GENERICA);
                        });
                        cdg.setNegativeButton("Annulla", null);
                        cdg.show();

                    } else {
                        RaggruppaVenditaVoceGenericaDialog rvgd = new RaggruppaVenditaVoceGenericaDialog(mContext);
                        rvgd.setOnDismissListener(dialog -> {
                            if (rvgd.getVenditaVoceGenerica() != null) {
                                venditaVoceGenerica = rvgd.getVenditaVoceGenerica();
                                paymentFunAdapter.updateValue(PaymentFunType.VOCE_GENERICA, venditaVoceGenerica.getVoceGenerica());
                            }
                        });
                        rvgd.show();
                    }
                    break;
                case SC_DIGITALE:
                    ConfirmDialog cfdWow = new ConfirmDialog(mContext);
                    // A set value is removed after confirmation; the text depends on whether it is
                    // the "qrcode" marker or an email.
                    if (!paymentFunAdapter.getItem(PaymentFunType.SC_DIGITALE).getValue().isEmpty()) {
                        cfdWow.setTitle("Attenzione");
                        if (paymentFunAdapter.getItem(PaymentFunType.SC_DIGITALE).getValue().equalsIgnoreCase("qrcode"))
                            cfdWow.setSubtitle("Vuoi disabilitare la generazione qrcode per lo scontrino digitale ?");
                        else
                            cfdWow.setSubtitle("E' già stata inserita un'email per lo scontrino digitale.\nContinuando l'email sarà eliminata");
                        cfdWow.setPositiveButton("Continua", v1 -> paymentFunAdapter.resetValue(PaymentFunType.SC_DIGITALE));
                        cfdWow.setNegativeButton("Annulla", null);
                        cfdWow.show();
                    } else {
                        showOperationScDigitale();
                    }

                    break;
                case ASSOCIA_CLIENTE:

                    // Both the adapter value and the customer object are checked; one present is
                    // enough to offer deletion.
                    if (paymentFunAdapter.getItem(PaymentFunType.ASSOCIA_CLIENTE).getValue().isEmpty() && clienteDaAssociare == null) {
                        SearchCustomersDialog c = new SearchCustomersDialog(null, cassiere, "Associa cliente - Ricerca clienti");
                        c.setOnDismissListener(dialog -> {
                            if (c.getCliente() != null) {
                                paymentFunAdapter.updateValue(PaymentFunType.ASSOCIA_CLIENTE, c.getCliente().getRagioneSociale());
                                clienteDaAssociare = c.getCliente();
                            }
                        });
                        c.show(getChildFragmentManager());
                    } else {
                        ConfirmDialog c1 = new ConfirmDialog(mContext);
                        c1.setTitle("Associa Cliente");
                        c1.setSubtitle("Eliminare il cliente\n " + paymentFunAdapter.getItem(PaymentFunType.ASSOCIA_CLIENTE).getValue() + " ?");
                        c1.setPositiveButton("Si,elimina", v2 -> {
                            paymentFunAdapter.resetValue(PaymentFunType.ASSOCIA_CLIENTE);
                            clienteDaAssociare = null;
                        });
                        c1.setNegativeButton("Annulla", null);
                        c1.show();
                    }
                    break;
                case SCONTO_VALORE:
                    // A discount by value takes the keypad amount; it must not exceed the
                    // remaining difference in pt2, and the host may refuse it through
                    // showDialogWrongDiscount or addScontoAlTotale.
                    double importo = Utils.zeroIfNullOrEmpty(totalOnFly.getText().toString().trim());
                    totalOnFly.setText("");
                    resetSumButton();

                    double totale = Utils.zeroIfNullOrEmpty(pt2.getText().toString());

                    if (iPayment.showDialogWrongDiscount(importo, true)) return;

                    if (importo > totale) {
                        MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Si prega di digitare un importo inferiore al totale vendita", null);
                        return;
                    }

                    // On success the total is reloaded from the host, the discount is added to pt4
                    // and payments are re-evaluated.
                    if (iPayment.addScontoAlTotale(importo, 1, 0)) {
                        updateTotale(getTotale());
                        showScontoTotale(importo);
                        checkPricePagamentiMisti(0, false);
                    } else {
                        MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Si prega di digitare un importo inferiore al totale vendita", v1 -> resetSumButton());
                    }
                    break;
                case SCONTO_PERC:
                    // A percentage discount is applied to the host total plus the negated return
                    // total of the table and bill. Example: total 80.00, no returns, 10 gives
                    // 8.00.
                    double perc = Utils.zeroIfNullOrEmpty(totalOnFly.getText().toString().trim());
                    totalOnFly.setText("");
                    resetSumButton();

                    double resoVal = dbHandler.getTotaleResoByTavoloAndConto(thisTavolo.getId(), thisTavolo.getIdSala(), thisTavolo.getCurrentConto().getConto()) * -1;
                    double totaleParziale = getTotale() + resoVal;
                    double valScontato = (totaleParziale * perc) / 100;
                    valScontato = Precision.round(valScontato, 2, BigDecimal.ROUND_HALF_UP);

                    if (iPayment.showDialogWrongDiscount(valScontato, true)) return;

                    if (valScontato > totaleParziale) {
                        MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Lo sconto percentuale calcolato sul totale non può superare il valore del totale", null);
                        return;
                    }

                    // A zero percentage is refused only after the amount checks above.
                    if (perc == 0) {
                        MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Si prega di digitare un importo corretto", null);
                        return;
                    }

                    if (iPayment.addScontoAlTotale(valScontato, 1, perc)) {
                        updateTotale(getTotale());
                        showScontoTotale(valScontato);
                        checkPricePagamentiMisti(0, false);
                    } else {
                        MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Si prega di digitare un importo inferiore al totale vendita", null);
                        resetSumButton();
                    }
                    break;
            }
        };

        // The function list comes from getFunActive; the people count starts from the table's
        // covers.
        paymentFunAdapter = new PaymentFunAdapter(getContext(), getFunActive(), listenerPaymentFun);
        paymentFunAdapter.updateValue(PaymentFunType.ROMANA, String.valueOf(dbHandler.getCopertiFromTavoloAndSala(thisTavolo.getId(),
                thisTavolo.getIdSala(), thisTavolo.getCurrentConto().getConto())));
        paymentFunView.setAdapter(paymentFunAdapter);

        p_clear.setOnClickListener(listenerGlob);
        p_cancel.setOnClickListener(listenerGlob);
        p_close.setOnClickListener(listenerGlob);
        p_plus.setOnClickListener(listenerGlob);
        btnCloseWithoutPrint.setOnClickListener(listenerGlob);
        btnSaveAcconto.setOnClickListener(listenerGlob);
        btnInvoice.setOnClickListener(listenerGlob);
        posIcon.setOnClickListener(listenerGlob);
        cashIcon.setOnClickListener(listenerGlob);

        btnInvoice.setVisibility(cassiere.getFlagFattura() ? View.VISIBLE : View.GONE);

        // The POS icon shows when electronic payments or SatisPay are configured, and its tag
        // starts enabled in the same case; the cash icon follows the drawer configuration.
        if (configuration != null) {
            if (configuration.havePagamentiElettronici() || configuration.haveSatispay())
                posIcon.setVisibility(View.VISIBLE);
            posIcon.setTag(configuration.havePagamentiElettronici() || configuration.haveSatispay());

            if (drawerConfiguration != null)
                cashIcon.setVisibility(View.VISIBLE);
            cashIcon.setTag(drawerConfiguration != null);

            // Digital receipts are offered on non-basic activations when
            // modelloFiscale.isAxonFiscal() and AxonPrinter.candDoScontrinoDigitale() is true,
            // checked on a worker thread with the row added on the UI thread, or when isOlivetti()
            // is true.
            if (modelloFiscale != null && !iPayment.getActivation().isBasic()) {
                if (modelloFiscale.isAxonFiscal()) {
                    Thread thread = new Thread(() -> {
                        AxonPrinter axonPrinter = new AxonPrinter(mContext, modelloFiscale);
                        boolean isAxonPrinterInternal = axonPrinter.candDoScontrinoDigitale();
                        ((Activity) mContext).runOnUiThread(() -> {
                            if (isAxonPrinterInternal)
                                paymentFunAdapter.add(PaymentFunType.SC_DIGITALE.reset());
                        });
                    });
                    thread.start();
                } else if (modelloFiscale.isOlivetti()) {
                    paymentFunAdapter.add(PaymentFunType.SC_DIGITALE.reset());
                }
            }

            // The keypad works in cents when the configured keyboard mode says so.
            calculatorView.setInCentesimi(configuration.getKeyboardMode().isCentesimi());
            calculatorView.addClickListner(view -> {
                // The first digit typed after the plus button clears the display so the new amount
                // replaces the product.
                if (firstDigit && sumButtonClicked) {
                    firstDigit = false;
                    totalOnFly.setText("");
                    calculatorView.clearDigits();
                }

                tastierinoNumeroClickEffettuato = true;
            });

            // Shows the current total on the customer display as soon as the view is built.
            iPayment.writeOnDisplay(getMovimentiRisto(), null, getCurrentTotale(), 0.0);

            // The deposit button shows for an open deposit not being delivered, and for takeaway
            // or delivery tables.
            if ((iPayment.getAcconto() != null && !iPayment.accontoInConsegna()) || thisTavolo.isTipoAspDom())
                btnSaveAcconto.setVisibility(View.VISIBLE);
        }

        // Delivery orders that require a direct invoice open the invoice flow without a tap; the
        // cast assumes an ITavolo host.
        if (emettiFatturaDirettaWydelivery && ((ITavolo) iPayment).getOrdineWyDelivery() != null) {
            btnInvoice.post(() -> btnInvoice.performClick());
        }

        // Posted so gridPayment has its measured width when loadPagamenti computes the column
        // size.
        v.post(this::loadPagamenti);

        return v;
    }
    /**
     * Set by the plus button and cleared by the first digit typed after it or by resetSumButton.
     */
    private boolean sumButtonClicked, firstDigit;

    /**
     * Builds the function list: discount functions only when the cashier has matching function
     * keys, stopping once both are found; lottery, customer, tax code and notes whenever
     * configuration is loaded; then the optional rows; sorted by getOrdinamento.
     */
    private ArrayList<PaymentFunType> getFunActive() {
        final ArrayList<PaymentFunType> fa = new ArrayList<>();

        int countSconti = 0;
        ArrayList<TastoFunzione> tastoFunzioni = dbHandler.getTastiFunzioni(cassiere.getId(), -1);
        if (tastoFunzioni != null)
            for (TastoFunzione tf : tastoFunzioni) {
                if (tf.getOperazione().equals(TastoFunzione.Operazione.SCONTO_EUR_TOT) && !fa.contains(PaymentFunType.SCONTO_VALORE)) {
                    fa.add(PaymentFunType.SCONTO_VALORE.reset());
                    countSconti++;
                }

                if (tf.getOperazione().equals(TastoFunzione.Operazione.SCONTO_PERC_TOT) && !fa.contains(PaymentFunType.SCONTO_PERC)) {
                    fa.add(PaymentFunType.SCONTO_PERC.reset());
                    countSconti++;
                }

                if (countSconti == 2) break;
            }

        if (configuration != null) {
            fa.add(PaymentFunType.LOTTERIA.reset());

            fa.add(PaymentFunType.ASSOCIA_CLIENTE.reset());

            fa.add(PaymentFunType.CODICE_FISCALE.reset());

            fa.add(PaymentFunType.NOTE.reset());

            //Voce generica
            if (configuration.getFlagVoceVenditaGenerica() && !(iPayment instanceof ContoRomanaDialog) && !modelloFiscale.isTermic())
                fa.add(PaymentFunType.VOCE_GENERICA.reset());

            //Check CONTO ROMANA
            if (configuration.isContoRomana() && thisTavolo.getId() > 0 && iPayment instanceof ITavolo)
                fa.add(PaymentFunType.ROMANA.reset());
        }

        Collections.sort(fa, (f1, f2) -> Integer.compare(f1.getOrdinamento(), f2.getOrdinamento()));

        return fa;
    }

    /**
     * Runs listener at once unless the SATISPAY entry has a paid item. In that case, after
     * confirmation, the first item's payment id is sent with CANCEL_OR_REFUND, and listener runs
     * only when the reply is HTTP 200; cancelling or a failed refund leaves everything as it was.
     */
    private void checkDeletePayment(final View.OnClickListener listener) {
        //Check se risulta qualche pagamento satispay già pagato
        if (!electronicPaymentsPaid.isEmpty() && electronicPaymentsPaid.containsKey("SATISPAY") && electronicPaymentsPaid.get("SATISPAY").checkAlmostOnePayedItem()) {
            ConfirmDialog dialog = new ConfirmDialog(mContext, "Attenzione", "E' in corso un pagamento Satispay.\nContinuando verrà stornata l'operazione e sarà necessario effettuatare una nuova transazione");
            dialog.setPositiveButton("Continua", v -> new UpdatePaymentSatispayWorker(mContext, configuration.getKeyIdSatispay(), electronicPaymentsPaid.get("SATISPAY").getElectronicPaymentItems().get(0).getPaymentResponse().getIdPayment(), SatisPayController.PaymentAction.CANCEL_OR_REFUND, (responseCode, message) -> {
                if (responseCode == HttpURLConnection.HTTP_OK)
                    MessageController.generateMessage(mContext, null, DialogType.SUCCESS, message, listener);
                else
                    MessageController.generateMessage(mContext, null, DialogType.ERROR, message, null);
            }).execute());
            dialog.setNegativeButton("Annulla", null);
            dialog.show();
        } else listener.onClick(null);
    }

    /**
     * Management movement: totale is the sale total, or 0 while a deposit is open outside the
     * delivery case. A typed amount below the total is refused; with a deposit open, the typed
     * amount becomes the total.
     */
    private void checkPaymentDigitMovGest() {
        double totale;

        if (iPayment.getAcconto() == null || iPayment.accontoInConsegna() && !thisTavolo.isTipoAspDom())
            totale = getTotale();
        else
            totale = 0;

        // -1 means nothing was typed; completeOperationMovGestionali then writes no change, since
        // its digitato > 0 test fails.
        double digitato = -1;
        String s = totalOnFly.getText().toString().trim();
        if (!Utils.isEmpty(s)) {
            MainLogger.getInstance(getContext()).writeLog(this.cassiere, "DIGITATI " + s + " | Totale " + totale);

            digitato = Utils.zeroIfNullOrEmptyWClear(s);
            if (digitato > 0 && digitato < totale) {
                MessageController.generateMessage(getContext(), this.cassiere, DialogType.WARNING, "Il totale digitato non supera il totale vendita!", v1 -> totalOnFly.setText(""));
                //In caso di digitato inferiore al totale
                return;
            }
        }

        if (iPayment.getAcconto() != null && (!iPayment.accontoInConsegna() || thisTavolo.isTipoAspDom()))
            totale = digitato;

        // With the drawer active its usaAltroPagamenti policy applies: always open it, ask first,
        // or never.
        if (checkPaymentCassetto()) {
            switch (drawerConfiguration.getUsaAltroPagamenti()) {
                case SEMPRE: //Devo aprire in automatico
                    pagamentoMovGestionaleCassetto(totale);
                    break;

                case A_RICHIESTA:
                    ConfirmDialog drawerDialog = new ConfirmDialog(mContext, "Movimenti gestionali", "Vuoi attivare il cassetto automatico ?");
                    final double finalDigitato = digitato;
                    final double finalTotale = totale;
                    drawerDialog.setPositiveButton("Attiva", v -> pagamentoMovGestionaleCassetto(finalDigitato));
                    drawerDialog.setNegativeButton("Non Attiva", v -> completeOperationMovGestionali(finalDigitato, finalTotale));
                    drawerDialog.show();
                    break;

                case MAI:
                    completeOperationMovGestionali(digitato, totale);
                    break;
            }
        } else completeOperationMovGestionali(digitato, totale);
    }

    /**
     * Closes any drawer dialog, chooses the deposit state (NOTHING without deposit, CLOSED when
     * totale equals the sale total, FORCE otherwise), writes the change, then saves the movement
     * directly or prints it through StampaMovimentoGestionaleWorker with this dialog passed to the
     * worker.
     */
    public void completeOperationMovGestionali(double digitato, double totale) {
        if (iPayment.isDialogCassettoShowing()) iPayment.getDialogCassetto().dismiss();

        long idCliente = clienteDaAssociare != null ? clienteDaAssociare.getId() : 0;
        String codiceFiscale = paymentFunAdapter.getItem(PaymentFunType.CODICE_FISCALE).getValue();

        if (configuration != null) {
            VenTypeAcconto accontoMov = iPayment.getAcconto() == null ? VenTypeAcconto.NOTHING : totale == getTotale() ? VenTypeAcconto.CLOSED : VenTypeAcconto.FORCE;
            // Change is totale minus digitato, shown as an absolute value by writeResto. Example:
            // total 18.00 and 20.00 typed give -2.00, shown as 2.00.
            writeResto(digitato > 0 ? Utils.substract(totale, digitato) : 0, totale);

            ModelPrinter modelloPreconto = configuration.getModelloPreconto();
            // Without a configured preconto model, or with printing of management movements off,
            // the movement is saved and the dialog closes only when saving succeeds.
            if (!modelloPreconto.isConfigured() || !configuration.getStampaMovGestionali()) {
                if (iPayment.saveMovimentoGestionale(resto, totale, idCliente, codiceFiscale, true, accontoMov))
                    dismiss(); //Esco dal fragment
                else
                    MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare durante il salvataggio del movimento", null);
            } else {
                ItemStampaPreconto lastopi = new ItemStampaPreconto(cassiere, thisTavolo, thisSala, thisTavolo.getCurrentConto().getConto(), 0, 1, false, digitato, getTotale(), getMovimentiRisto());

                if (modelloPreconto.isConfigured()) {
                    StampaMovimentoGestionaleWorker stampa = new StampaMovimentoGestionaleWorker(
                            mContext,
                            lastopi,
                            modelloPreconto,
                            true,
                            idCliente,
                            codiceFiscale,
                            PaymentsDialog.this,
                            iPayment.getStampaMovimentoGestionale(modelloPreconto, totale, accontoMov)
                    );
                    stampa.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    }

    /**
     * Table hosts always read fresh lines from the database, since payments may add or delete
     * lines; other hosts use the in-memory tree.
     */
    private TreeNode<MovimentoRisto> getMovimentiRisto() {
        return iPayment instanceof ITavolo ? dbHandler.getMovimentBy(thisTavolo, MovTypeConto.INCONTO) : movimentiRisto;
    }

    private double getTotale() {
        return iPayment.getTotale(MovTypeConto.INCONTO, false);
    }

    private double getTotaleImponibile() {
        return iPayment.getTotaleImponibile(MovTypeConto.INCONTO);
    }

    /**
     * Sets thisTotale, pt1 and pt2, then with DL rounding stores the signed delta and shows the
     * rounded total in pt3. Example: if arrotondamentoDL70 returns 9.95 for 9.97,
     * previewArrotondamento becomes -0.02 and pt3 shows 9.95.
     */
    private void updateTotale(double sub) {
        thisTotale = sub;
        pt1.setText(Utils.decimalFormat(sub));
        pt2.setText(Utils.decimalFormat(thisTotale));
        if (configuration.isArrotondamentoDL()) {
            double arrotondamento = Precision.arrotondamentoDL70(thisTotale);
            if (arrotondamento < thisTotale) previewArrotondamento = -Utils.substract(thisTotale, arrotondamento);
            else if (arrotondamento > thisTotale) previewArrotondamento = Utils.substract(arrotondamento, thisTotale);
            else previewArrotondamento = 0;
            // Once shown, the rounding row stays visible for the rest of the dialog.
            if (previewArrotondamento != 0) arrotondamentoLayout.setVisibility(View.VISIBLE);
            pt3.setText(Utils.decimalFormat(Precision.round(thisTotale + previewArrotondamento, 2, BigDecimal.ROUND_HALF_UP)));
        }

        iPayment.writeOnDisplay(getMovimentiRisto(), null, getCurrentTotale(), 0);
    }

    /**
     * Adds the new discount to the one already in pt4; called with 0.0 it only refreshes
     * visibility.
     */
    private void showScontoTotale(double sconto) {
        sconto += Utils.zeroIfNullOrEmpty(pt4.getText().toString());
        llScontoTot.setVisibility(sconto > 0 ? View.VISIBLE : View.GONE);
        pt4.setText(Utils.decimalFormat(sconto));
    }

    /**
     * Rebuilds the grid: the nine fixed buttons are recreated with no amount and added only when
     * the cashier, licence and configuration allow them, and custom forms get ids 0 to n-1 in
     * database order. The column width is the grid width divided by its columns.
     */
    @SuppressWarnings("ClickableViewAccessibility")
    private void loadPagamenti() {
        gridPayment.removeAllViews();
        final int colsbt = gridPayment.getWidth() / gridPayment.getColumnCount();
        bpContanti = new PaymentButton(mContext, colsbt, 0, new FormaPagamento(0, "CONTANTI", 0, 0, 0, 0), handlerPayment);
        bpCarte = new PaymentButton(mContext, colsbt, 1, new FormaPagamento(0, "CARTE", 0, 0, 1, 0), handlerPayment);
        bpAssegni = new PaymentButton(mContext, colsbt, 2, new FormaPagamento(0, "ASSEGNI", 0, 0, 0, 0), R.drawable.ic_assegni, handlerPayment);
        bpCredito = new PaymentButton(mContext, colsbt, 3, new FormaPagamento(0, "NON RISCOSSO", 0, 0, 3, 0), handlerPayment);
        bpCreditoFattura = new PaymentButton(mContext, colsbt, 4, new FormaPagamento(0, "NON RISCOSSO FATTURE", 0, 0, 3, 0), handlerPayment);
        bpGiftCard = new PaymentButton(mContext, colsbt, 5, new FormaPagamento(0, "GIFT CARD", 0, 0, 0, 0), R.drawable.ic_gift, handlerPayment);
        bpPrepagata = new PaymentButton(mContext, colsbt, 7, new FormaPagamento(0, "PREPAGATA", 0, 0, 0, 0), R.drawable.ic_prepagata, handlerPayment);
        bpSatisPayArgetea = new PaymentButton(mContext, colsbt, 6, new FormaPagamento(0, "SATISPAY (ARG)", 0, 0, 1, 0d), R.drawable.ic_satispay, handlerPayment);
        bpSatispay = new PaymentButton(mContext, colsbt, 8, new FormaPagamento(0, "SATISPAY", 0, 0, 1, 0d), R.drawable.ic_satispay, handlerPayment);
        formepagamento = new ArrayList<>();

        if (cassiere.getFlagContanti()) gridPayment.addView(bpContanti);

        if (cassiere.getFlagCarte()) gridPayment.addView(bpCarte);

        if (cassiere.getFlagAssegni()) gridPayment.addView(bpAssegni);

        if (cassiere.getFlagCredito()) gridPayment.addView(bpCredito);

        // The invoice-credit button also needs isXml70.
        if (cassiere.getFlagCreditoSegueFattura() && configuration.isXml70()) gridPayment.addView(bpCreditoFattura);

        // Gift and prepaid buttons appear only for table hosts with the fidelity licence, at least
        // one matching profile and the cashier's permission.
        if (iPayment instanceof ITavolo) {
            ArrayList<FidelityProfilo> fc = dbHandler.getAllProfili(new FidelityProfilo.FidelityType[]{FidelityProfilo.FidelityType.GIFT_CARD}, false, null);
            if (iPayment.getActivation().CheckWyfidelityLicenceActivation() && fc != null && !fc.isEmpty() && cassiere.getFlagPagamentoGiftCard()) gridPayment.addView(bpGiftCard);

            ArrayList<FidelityProfilo> fcp = dbHandler.getAllProfili(new FidelityProfilo.FidelityType[]{FidelityProfilo.FidelityType.PREPAGATE}, false, null);
            if (iPayment.getActivation().CheckWyfidelityLicenceActivation() && fcp != null && !fcp.isEmpty() && cassiere.isFlagPagamentoPrepagata()) gridPayment.addView(bpPrepagata);
        }

        // SatisPay through the POS needs the payment licence, the configuration and the cashier's
        // SatisPay flag.
        if (iPayment.getActivation().checkWyPay() && configuration.haveSatisPayArgentea() && cassiere.getSatisPay()) gridPayment.addView(bpSatisPayArgetea);

        // Direct SatisPay needs both token and key id.
        if (!configuration.getTokenSatispay().isEmpty() && !configuration.getKeyIdSatispay().isEmpty() && cassiere.getSatisPay()) gridPayment.addView(bpSatispay);

        // Custom forms each get a new id equal to their position, the index fpClickHandler uses.
        if (cassiere.getFlagAltro()) {
            ArrayList<FormaPagamento> altrefp = dbHandler.getFormePagamento();
            int i = 0;
            for (FormaPagamento fp : altrefp) {
                fp.setId(i);
                PaymentButton pb = new PaymentButton(mContext, colsbt, fp, fpClickHandler);
                formepagamento.add(pb);
                gridPayment.addView(pb);
                i++;
            }
        }

        CheckClick.resetClick(0);
    }

    @SuppressWarnings("ClickableViewAccessibility")
    private void resetSumButton() {
        tmpTotale = 0;
        sumButtonClicked = false;
        p_plus.setText("+");
        p_plus.setTextSize(20);
        importoBaseSumButton = 0;
        p_plus.setTag("0");
        firstDigit = false;
        iPayment.writeOnDisplay(getMovimentiRisto(), null, getCurrentTotale(), 0);
    }

    /**
     * Direct SatisPay is usable when the POS icon is on and both SatisPay credentials are set.
     */
    private boolean checkPaymentSatispay() {
        return (boolean) posIcon.getTag() && !configuration.getTokenSatispay().isEmpty() && !configuration.getKeyIdSatispay().isEmpty();
    }

    private boolean checkPaymentPos() {
        return configuration.havePagamentiElettronici() && (boolean) posIcon.getTag();
    }

    private boolean checkPaymentCassetto() {
        return (boolean) cashIcon.getTag() && iPayment.useDrawer();
    }

    /**
     * Sum of every button amount, rounded to cents; bpCreditoFattura is not part of this sum.
     */
    private double getTotaleFormePagamento() {
        double sum = 0d;
        if (formepagamento != null)
            for (int i = 0; i < formepagamento.size(); i++)
                sum += formepagamento.get(i).getMoney();
        return Precision.round(sum + bpContanti.getMoney() + bpAssegni.getMoney() + bpCredito.getMoney() + bpCarte.getMoney() + bpPrepagata.getMoney() + bpGiftCard.getMoney() + bpSatisPayArgetea.getMoney() + bpSatispay.getMoney(), 2, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Sets btSelected: nothing typed and nothing paid gives the full total; nothing typed but
     * partly paid gives pt2 plus digitotale; a typed amount gives that plus digitotale. Example:
     * 12.00 still due with 8.00 on cards gives 20.00.
     */
    private void updateFormaPayment(double digitotale) {
        String pdf = totalOnFly.getText().toString().trim();
        if (pdf.isEmpty() || pdf.equalsIgnoreCase(Utils.decimalFormat(0d))) {
            String pdc = pt2.getText().toString().trim();
            String pdt = pt1.getText().toString().trim();
            if (pdc.equalsIgnoreCase(pdt)) {
                double dssum = getCurrentTotale();
                btSelected.setMoney(dssum);
            } else {
                double dssum = Utils.zeroIfNullOrEmpty(pt2.getText().toString()) + digitotale;
                btSelected.setMoney(dssum);
            }
        } else {
            double dssum = Utils.zeroIfNullOrEmpty(pdf) + digitotale;
            btSelected.setMoney(dssum);
        }
    }


    /**
     * Funzione che genera il movimento del pagamento con carta pre-pagata o gift card
     *
     * @param cardBasic carta inserita
     * @return movimento pagamento con la carta usata
     */
    private MovimentoRisto usePayCard(PayedCardBasic cardBasic) {
        String prodotto = (cardBasic instanceof GiftCard ? "GIFT CARD " : "CARTA PREPAGATA ") + cardBasic.getNumCard();
        String tipoUtilizzo = cardBasic.getProfilo().getTipoUtilizzo().equals(FidelityProfilo.TypeOfUse.SCONTO_A_VALORE) ? cardBasic instanceof GiftCard ? "SGF" : "SPP" : cardBasic instanceof GiftCard ? "GF" : "PP";
        return new MovimentoRisto(0L, -10L, cardBasic.getProfilo().getIdIva(), iPayment.getIdListino(), cassiere.getId(), 1, 0L, 1, thisTavolo.getId(), thisSala.getId(), tipoUtilizzo, prodotto, "", 0.0, 1.0, -cardBasic.getSaldoInConto(), -cardBasic.getSaldoInConto(), -cardBasic.getSaldoInConto(), DateController.internToday(), DateController.internToday(), "", thisTavolo.getCurrentConto().getConto(), iPayment.getNturno(), 1, "", 0, "", 0, 0L, 0L, cardBasic.getProfilo().getTipoUtilizzo().equals(FidelityProfilo.TypeOfUse.MONOUSO) ? 1 : 0, 0, 0, 0);

    }

    /**
     * Only tickets may exceed the total. Returns true when a way to handle the excess was offered,
     * whose buttons then book it or reset the button, and false when the caller must reject the
     * amount.
     */
    private boolean checkRestoTicket(PaymentButton paymentButton) {
        if (((FormaPagamento) paymentButton.getTag()).getTipo() == FormaPagamento.TipoPagamentoTicket) {
            // Excess is all payments minus the total. Example: a 25.00 ticket on 22.50 gives 2.50.
            double importoEccesso = Utils.substract(getTotaleFormePagamento(), getCurrentTotale());
            // When both a change voucher and a prepaid card are allowed, the cashier picks one;
            // the voucher is preselected.
            if (iPayment instanceof ITavolo && configuration.isRestoTicketPrepagata() && iPayment.getCardBasicInserted() == null && configuration.isRestoTicket()) {
                CustomOperationDialog customOperationDialog = new CustomOperationDialog(mContext, "Attenzione", "Il valore del ticket inserito è superiore al totale dello scontrino.\nImporto in esubero € " + Utils.decimalFormat(importoEccesso));
                RadioGroup radioGroup = new RadioGroup(mContext);
                RadioButton stampaBuonoSconto = new RadioButton(mContext);
                RadioButton emetteroRicaricare = new RadioButton(mContext);
                stampaBuonoSconto.setText("Stampa buono sconto");
                emetteroRicaricare.setText("Emettere o rilasciare una prepagata");
                radioGroup.addView(stampaBuonoSconto);
                radioGroup.addView(emetteroRicaricare);
                stampaBuonoSconto.setChecked(true);
                radioGroup.setPadding(10, 0, 10, 0);
                customOperationDialog.addView(new ItemView(radioGroup));
                customOperationDialog.setPositiveButton("Continua", v -> {
                    if (stampaBuonoSconto.isChecked()) {
                        insertRestoTicket(importoEccesso);
                    } else if (emetteroRicaricare.isChecked()) {
                        insertPrepagata(paymentButton, importoEccesso);
                    }
                });
                customOperationDialog.setNegativeButton(v -> {
                    paymentButton.resetPayment();
                    resetSumButton();
                    totalOnFly.setText("");
                });
                customOperationDialog.show();
                return true;
            } else if (configuration.isRestoTicket()) {
                checkInsertResto(paymentButton, importoEccesso);
                return true;
            } else if (iPayment instanceof ITavolo && configuration.isRestoTicketPrepagata() && iPayment.getActivation().CheckWyfidelityLicenceActivation()) {
                checkInserPrepagateResto(paymentButton, importoEccesso);
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Inserimento ed incremento del conto/tavolo attuali dell'importo del resto ticket
     *
     * @param importoEccesso importo in eccesso al totale
     */
    private void insertRestoTicket(double importoEccesso) {
        String barcodeFidelity = "";
        if (iPayment.getFidelity() != null)
            barcodeFidelity = iPayment.getFidelity().getFidelityCard();
        int idIvaResto;
        if (iPayment instanceof ITavolo) {
            // The excess line takes the VAT id of the last line: from the database for tables,
            // from the tree's last node otherwise.
            idIvaResto = dbHandler.getLastIdIvaFromMovimentiRisto(thisTavolo.getId(), thisSala.getId(), true);
        } else {
            idIvaResto = movimentiRisto.getValueAtPosition(movimentiRisto.getCurrentSize() - 1).getIdIva();
        }
        MainLogger.getInstance(mContext).writeLog(cassiere, "APPLICATA MAGGIORAZIONE(TICKET) SUL TOTALE " + Utils.decimalFormat(importoEccesso));
        MovimentoRisto movimentoRestoTicket = new MovimentoRisto(-4L, idIvaResto, iPayment.getIdListino(), cassiere.getId(), 1, 0L, 1, thisTavolo.getId(), thisSala.getId(), "P", "BUONO", "", 0.0, 1.0, importoEccesso, importoEccesso, importoEccesso, DateController.internToday(), DateController.internToday(), barcodeFidelity, thisTavolo.getCurrentConto().getConto(), iPayment.getNturno(), 1, "", 0, "", 0, 0L, 0);
        if (iPayment instanceof ITavolo)
            dbHandler.newMovimentoRisto(movimentoRestoTicket);
        else {
            ((IContoRomana) iPayment).updateScontiPagamenti(-importoEccesso);
            movimentiRisto.addChild(movimentoRestoTicket);
        }
        updateTotale(getTotale());
        importoRestoTicket = importoEccesso;
        checkPricePagamentiMisti(0.0, false);
    }

    private void checkInsertResto(PaymentButton paymentButton, double importoEccesso) {
        ConfirmDialog confirmDialog = new ConfirmDialog(mContext, "Attenzione", "Il valore del ticket inserito è superiore al totale dello scontrino.\nE' possibile emettere il resto del ticket");
        confirmDialog.setPositiveButton("Continua", v -> insertRestoTicket(importoEccesso));
        confirmDialog.setNegativeButton("Annulla", v -> {
            paymentButton.resetPayment();
            resetSumButton();
            totalOnFly.setText("");
        });
        confirmDialog.show();
    }

    /**
     * No prepaid card can be issued from the excess while another card operation is under way.
     */
    private void checkInserPrepagateResto(PaymentButton paymentButton, double importoEccesso) {
        if (iPayment.getCardBasicInserted() != null) {
            MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Non è possibile emettere o ricaricare una prepagata dal resto ticket.\nPerchè è in corso un'operazione di " + (iPayment.getCardBasicInserted().getFidelityType().equals(FidelityProfilo.FidelityType.PREPAGATE) ? "prepagata" : " rilascio gift") + ".", v -> {
                paymentButton.resetPayment();
                resetSumButton();
                totalOnFly.setText("");
            });
        } else {
            ConfirmDialog confirmDialog = new ConfirmDialog(mContext, "Attenzione", "Il valore del ticket inserito è superiore al totale dello scontrino.\nE' possibile emettere o ricaricare una carta prepagata");
            confirmDialog.setPositiveButton("Continua", v -> insertPrepagata(paymentButton, importoEccesso));
            confirmDialog.setNegativeButton("Annulla", v -> {
                paymentButton.resetPayment();
                resetSumButton();
                totalOnFly.setText("");
            });
            confirmDialog.show();
        }
    }

    /**
     * Issues or recharges a prepaid card for the excess; if one was set, a GVF or PVF line with
     * its balance is stored and the total reloaded, otherwise the ticket button is reset.
     */
    private void insertPrepagata(PaymentButton paymentButton, double importoEccesso) {
        ShowFunctionsCardDialog showFunctionsCardDialog = new ShowFunctionsCardDialog(mContext, cassiere, FidelityProfilo.FidelityType.PREPAGATE, importoEccesso);
        showFunctionsCardDialog.setOnDismissListener(dialog -> {
            iPayment.addCardBasic(showFunctionsCardDialog.getPayedCardBasic());
            if (iPayment.getCardBasicInserted() == null) {
                paymentButton.resetPayment();
                resetSumButton();
                totalOnFly.setText("");
            } else {
                MovimentoRisto movimentoRisto = new MovimentoRisto(-1L, iPayment.getCardBasicInserted().getProfilo().getIdIva(), iPayment.getIdListino(), cassiere.getId(), 1, 0L, 1, thisTavolo.getId(), thisSala.getId(), iPayment.getCardBasicInserted().getFidelityType() == FidelityProfilo.FidelityType.GIFT_CARD ? "GVF" : "PVF", (iPayment.getCardBasicInserted().getFidelityType() == FidelityProfilo.FidelityType.GIFT_CARD ? "GIFT CARD" : "CARTA PREPAGATA") + " " + iPayment.getCardBasicInserted().getNumCard(), "", 0.0, 1.0, iPayment.getCardBasicInserted().getSaldoInConto(), iPayment.getCardBasicInserted().getSaldoInConto(), iPayment.getCardBasicInserted().getSaldoInConto(), DateController.internToday(), DateController.internToday(), "", thisTavolo.getCurrentConto().getConto(), iPayment.getNturno(), 1, "", 0, "", 0, 0L, 0);
                dbHandler.newMovimentoRisto(movimentoRisto);
                updateTotale(getTotale());
                checkPricePagamentiMisti(0.0, false);
            }
        });
        showFunctionsCardDialog.show();
    }

    /**
     * With a lottery code set, or isCodiceFiscorbtCassetto true before one is entered, any
     * non-electronic amount (cash, cheques, not collected, invoice credit, gift, prepaid or a
     * non-electronic custom form) resets all payments and returns false. Example: lottery set and
     * 10.00 cash gives false.
     */
    private boolean validaImportiCodiceLotteria(boolean isCodiceFiscorbtCassetto) {
        if ((!isCodiceFiscorbtCassetto && StringUtils.isEmpty(paymentFunAdapter.getItem(PaymentFunType.LOTTERIA).getValue())) || (bpContanti.getMoney() == 0 && bpCredito.getMoney() == 0 && bpCreditoFattura.getMoney() == 0 && bpAssegni.getMoney() == 0 && bpGiftCard.getMoney() == 0 && bpPrepagata.getMoney() == 0)) {
            if (formepagamento != null)
                for (PaymentButton paymentButton : formepagamento)
                    if (((FormaPagamento) paymentButton.getTag()).getTipo() != FormaPagamento.TipoPagamentoElettronico && (isCodiceFiscorbtCassetto || !StringUtils.isEmpty(paymentFunAdapter.getItem(PaymentFunType.LOTTERIA).getValue())) && paymentButton.getMoney() != 0) {
                        resetPagamenti();
                        MessageController.generateMessage(mContext, cassiere, DialogType.INFO, "E' possibile partecipare alla lotteria scontrini soltanto con metodo di pagamento elettronico.", null);
                        return false;
                    }
        } else {
            resetPagamenti();
            MessageController.generateMessage(mContext, cassiere, DialogType.INFO, "E' possibile partecipare alla lotteria scontrini soltanto con metodo di pagamento elettronico.", null);
            return false;
        }
        return true;
    }

    /**
     * Resets the counter of the direct-invoice series to 0 for the current year, then prints; a
     * failed reset only shows an error.
     */
    private void resetContantoreFattura() {
        String serie = configuration.getSerieFatturaDiretta();
        MainLogger.getInstance(getContext()).writeLog(cassiere, "REIMPOSTATO CONTATORE FATTURA " + 0 + " serie " + serie);
        if (dbHandler.resetContatoreFattura(0, String.valueOf(DateController.currentYear()), serie))
            PrintInvoice();
        else
            MessageController.generateMessage(getContext(), cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);

    }

    /**
     * Delivery orders with a local customer pre-fill the invoice customer. A number already used
     * in the series this year needs confirmation before checkPaymentFattura.
     */
    private void PrintInvoice() {
        Cliente cliente = null;
        if (iPayment instanceof ITavolo && ((ITavolo) iPayment).getOrdineWyDelivery() != null && ((ITavolo) iPayment).getOrdineWyDelivery().getIdClienteLocale() != 0) {
            cliente = dbHandler.getClienteById(((ITavolo) iPayment).getOrdineWyDelivery().getIdClienteLocale());
        }
        CreaFatturaDialog creaFatturaDialog = new CreaFatturaDialog(cliente, cassiere, true, noteScontrino);
        creaFatturaDialog.setOnDismissListener(dialog -> {
            if (creaFatturaDialog.getItemInvoicePrintable() != null) {
                if ((dbHandler.getInvoiceByNumberAndDate(creaFatturaDialog.getItemInvoicePrintable().getNumeroFattura(), creaFatturaDialog.getItemInvoicePrintable().getDataFattura(), configuration.getSerieFatturaDiretta())) != null) {
                    ConfirmDialog confirmDialog = new ConfirmDialog(mContext);
                    confirmDialog.setTitle("Attenzione");
                    confirmDialog.setSubtitle("Esiste già una fattura emessa con numerazione " + creaFatturaDialog.getItemInvoicePrintable().getNumeroFattura() + "/" + configuration.getSerieFatturaDiretta() + " nell'anno in corso.\nProseguire comunque con la stampa e la creazione della fattura ?");
                    confirmDialog.setPositiveButton("Si,prosegui", v -> checkPaymentFattura(creaFatturaDialog.getItemInvoicePrintable()));
                    confirmDialog.setNegativeButton("Annulla", null);
                    confirmDialog.show();
                } else
                    checkPaymentFattura(creaFatturaDialog.getItemInvoicePrintable());
            }
        });
        creaFatturaDialog.show(getChildFragmentManager());
    }

    /**
     * Cash invoices get the rounding line first and use the drawer when active; "CARTA DI
     * PAGAMENTO" goes through a POS or SatisPay when available; anything else prints directly.
     */
    private void checkPaymentFattura(ItemInvoicePrintable itemInvoicePrintable) {
        if (itemInvoicePrintable.getPagamentoFTPA().getDescrizione().equalsIgnoreCase("CONTANTI"))
            iPayment.aggiungiArrotondamento(getTotale(), true);
        if (itemInvoicePrintable.getPagamentoFTPA().getDescrizione().equalsIgnoreCase("CONTANTI") && checkPaymentCassetto())
            pagamentoFatturaCassetto(itemInvoicePrintable);
        else if (itemInvoicePrintable.getPagamentoFTPA().getDescrizione().equalsIgnoreCase("CARTA DI PAGAMENTO") && (checkPaymentPos() || checkPaymentSatispay()))
            checkPaymentPosFattura(itemInvoicePrintable);
        else
            SendInvoiceToPrint(itemInvoicePrintable);
    }

    /**
     * Stores the sale as an "FT" Venban and prints the invoice; nothing happens when the insert
     * fails.
     */
    public void SendInvoiceToPrint(ItemInvoicePrintable itemInvoicePrintable) {
        Venban venbanToFattura = VenbanToInvoice();
        if (venbanToFattura != null) {
            itemInvoicePrintable.setVenditaVoceGenerica(venditaVoceGenerica);
            new StampaFatturaWorker(mContext, configuration.getModelloFattura(), itemInvoicePrintable, venbanToFattura, true, false, iOperationFattura).execute();
        }

    }

    /**
     * Turns every grid button, close without print and the functions that change the total or the
     * customer on or off together; the digital receipt, lottery and split functions are not
     * touched.
     */
    private void updateStatePayment(boolean state) {
        for (int i = 0; i < gridPayment.getChildCount(); i++) {
            gridPayment.getChildAt(i).setEnabled(state);
        }
        btnCloseWithoutPrint.setEnabled(state);
        paymentFunAdapter.setEnable(PaymentFunType.ASSOCIA_CLIENTE, state);
        paymentFunAdapter.setEnable(PaymentFunType.CODICE_FISCALE, state);
        paymentFunAdapter.setEnable(PaymentFunType.SCONTO_PERC, state);
        paymentFunAdapter.setEnable(PaymentFunType.SCONTO_VALORE, state);
        paymentFunAdapter.setEnable(PaymentFunType.NOTE, state);
    }

    private void disable() {
        updateStatePayment(false);
    }

    private void enable() {
        updateStatePayment(true);
    }

    /**
     * Logs, then resets through checkDeletePayment so a paid SatisPay transaction is refunded
     * first. The last step, loadPagamenti, recreates every button, so amounts not cleared one by
     * one above are dropped as well.
     */
    private void resetPagamenti() {
        MainLogger.getInstance(mContext).writeLog(cassiere, "RESETTATI I PAGAMENTI");
        checkDeletePayment(v -> {
            btnCloseWithoutPrint.setEnabled(true);
            bpContanti.setMoney("");
            bpCredito.setMoney("");
            bpCarte.setMoney("");
            bpCreditoFattura.setMoney("");
            bpGiftCard.setMoney("");
            bpSatisPayArgetea.setMoney("");
            totalOnFly.setText("");
            showScontoTotale(0.0);
            // The difference goes back to the full total.
            pt2.setText(pt1.getText().toString().trim());
            p_pt2.setText("Differenza");
            // A new map drops every electronic entry, paid or not.
            electronicPaymentsPaid = new HashMap<>();
            enable();
            contantiPaid = false;
            resetSumButton();
            // Card lines are removed from both the database and the in-memory tree, but only on a
            // table with gift or prepaid payments recorded.
            if (iPayment instanceof ITavolo && ((giftPayment != null && !giftPayment.isEmpty()) || (prepagataPayment != null && !prepagataPayment.isEmpty()))) {
                movimentiRisto = getMovimentiRisto();
                ArrayList<TreeNode<MovimentoRisto>> treeToDelete = new ArrayList<>();
                for (TreeNode<MovimentoRisto> tree : movimentiRisto.toTreeList()) {
                    if (tree.getValue().getTipo().equalsIgnoreCase("GF") || tree.getValue().getTipo().equalsIgnoreCase("PP")) {
                        dbHandler.deleteMovimentoRisto(tree.getValue());
                        treeToDelete.add(tree);
                    }
                }
                for (TreeNode<MovimentoRisto> tree : treeToDelete) {
                    movimentiRisto.removeNode(tree);
                }
            }
            giftPayment = new ArrayList<>();
            prepagataPayment = new ArrayList<>();
            loadPagamenti();
        });
    }

    /**
     * Builds and stores an "FT" Venban: quantity counts sale and return lines, the discount sums
     * discounted price times quantity, the total sums line totals. An 8-character code (lottery)
     * is not written to the tax code field. Returns null when the insert returns -1.
     */
    private Venban VenbanToInvoice() {
        int id_venban = dbHandler.getLastVenbanNumber();
        double qty = 0, sconto = 0, totale = 0;
        TreeNode<MovimentoRisto> movimentis = getMovimentiRisto();
        ArrayList<MovimentoRisto> mList = movimentis.toValueList();
        for (MovimentoRisto m : mList) {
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

        if (!paymentFunAdapter.getItem(PaymentFunType.LOTTERIA).getValue().isEmpty()) {
            codiceFiscale = paymentFunAdapter.getItem(PaymentFunType.LOTTERIA).getValue().toUpperCase(Locale.getDefault());
        }
        String codiceTessera = "";
        if (iPayment.getFidelity() != null) {
            codiceTessera = iPayment.getFidelity().getFidelityCard();
        }
        Venban venban = new Venban(id_venban, 0, 0, 1, totale, 0, 0, 0, 0,
                0, 0, 0, 0, 0, cassiere.getId(), DateController.internToday(), codiceTessera,
                DateController.internToday(), DateController.internToday(), qty, totale, thisTavolo.getCurrentConto().getConto(), 1,
                "FT", (codiceFiscale.length() == 8 ? "" : codiceFiscale.toUpperCase(Locale.getDefault())), sconto, 0, id_cliente, thisTavolo.getId(),
                thisSala.getId(), 0, "", 0, 0, 0, new ArrayList<>(),
                false, thisTavolo.getType(), iPayment.getFidelity() != null ? iPayment.getFidelity().getId() : 0);
        // The returned id is written back and used to build the VenbanRow lines from the same
        // tree.
        long id_scontrino = dbHandler.newVenban(venban);
        if (id_scontrino != -1) {
            venban.setId(id_scontrino);
            dbHandler.updateVenbanById(venban);
            WycashController.getVenbanRow(mContext, thisTavolo, id_scontrino, movimentis);
            return venban;
        }
        return null;
    }

    /**
     * Stores the Fattura. The taxable total is the sale total minus fiscally excluded amounts;
     * with split payment the amount to pay also subtracts VAT. Example: 122.00, nothing excluded,
     * 22.00 VAT and split payment give 100.00.
     */
    private void saveFattura(Venban scontrino, ItemInvoicePrintable invoicePrintable, int resultCode) {
        double totaleEsclFiscale = dbHandler.getTotaleEsclusoFiscale(scontrino);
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
            // No counter row yet for the series: one is inserted for the current year, otherwise
            // updated to this number.
            if (contatore == null || contatore.getId() == 0) {
                dbHandler.insertContatoreFattura(invoicePrintable.getNumeroFattura(), String.valueOf(DateController.currentYear()), configuration.getSerieFatturaDiretta());
            } else {
                dbHandler.updateContatoreFattura(invoicePrintable.getNumeroFattura(), configuration.getSerieFatturaDiretta());
            }
            MainLogger.getInstance(mContext).writeLog(cassiere, "Stampa fattura " + fattura.getNumeroFattura() + " del " + fattura.getDataFattura() + "\nCliente " + invoicePrintable.getClienteFattura().getRagioneSociale());
            // The invoiced sale is recorded as fully paid on paga1 with payment type 1 and
            // completed.
            scontrino.setPaga1(scontrino.getTotale());
            scontrino.setTipoPagamento(1);
            scontrino.setFiscaleStampato(true);
            scontrino.setCompleted(true);
            dbHandler.updateVenbanById(scontrino);
            dismiss();
            View.OnClickListener l;
            // The completion runs when the cashier closes the final message: completeVenban for
            // tables, updateSchermateAfterCloseScontrino for other hosts.
            if (iPayment instanceof ITavolo) {
                l = view -> ((ITavolo) iPayment).completeVenban(scontrino, OperationTavolo.FATTURA, 0, true, iPayment.getAcconto() == null ? VenTypeAcconto.NOTHING : VenTypeAcconto.CLOSED);
            } else {
                l = view -> ((IContoRomana) iPayment).updateSchermateAfterCloseScontrino(true, scontrino);
            }
            ArrayList<Fattura> fatturas = new ArrayList<>();
            fatturas.add(fattura);
            // With immediate sending, the credit check comes first; without credits the invoice
            // stays saved and the message shows the reason.
            if (configuration.getInvioImmediatoFatture()) {
                new CheckCreditiDisponibiliWorker(mContext, iPayment.getActivation(), new ICheckCrediti() {
                    @Override
                    public void OperationSuccess(int qty) {
                        sendFattura(fatturas, resultCode, l);
                    }

                    @Override
                    public void OperationError(String msg) {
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

    /**
     * Result handler for the upload; all outcomes show a message whose close button runs the
     * completion, and an auth request resets the auth and sends again.
     */
    private ISendFattura getCompleteSendFattura(int resultCode, View.OnClickListener close, ArrayList<Fattura> fatturas) {
        return new ISendFattura() {
            @Override
            public void OperationSuccess(ArrayList<ErroreFatturaItem> errori) {
                MessageController.generateMessage(iPayment.getMContext(), cassiere, DialogType.SUCCESS, (resultCode == 0 || resultCode == 1000 ? "Fattura salvata correttamente!" : "Fattura salvata correttamente,ma si è verificato un errore durante la stampa.") + "\nLa fattura è stata inviata allo SDI.", close);
            }

            @Override
            public void OperationGenericError(ArrayList<ErroreFatturaItem> errori) {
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

    /**
     * Non-fiscal thermal print; on success the sale gets the uppercased extra code, is marked
     * printed with its notes and is closed. On error only statuses -14, -2 and -3 show a message
     * and the dialog stays open.
     */
    private void launchStampaContantiDemoScontrino80mm(ItemStampaFiscale itemStampaFiscale) {
        new StampaDemoScontrinoTermica80mm(mContext, itemStampaFiscale, thisTavolo, thisSala, new IStampaScontrinoResult() {
            @Override
            public void Success(ItemStampaFiscale item, int idScontrinofiscale) {
                item.getVenban().setScontrinoParlante(item.getCodiceAggiuntivo().toUpperCase(Locale.getDefault()));
                item.getVenban().setFiscaleStampato(true);
                item.getVenban().setNotaScontrinos(noteScontrino);
                closeOperationPagamentiMisti(item);
            }

            @Override
            public void OnError(ItemStampaFiscale item, ReplyPacketData replyPacketData) {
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

    /**
     * Resets the selected button and progress, then restores pt2 to totaleConto minus preTotale
     * plus currentPayment. Example: total 50.00 with 30.00 cash and a failed 20.00 card gives
     * 20.00. SATISPAY is reset at once; other forms after the message, and an empty name skips it.
     */
    private void manageErrorPaymentPos(boolean signalError, String message, String formaPagamento, double totaleConto, double preTotale, double currentPayment) {
        if (btSelected != null) {
            btSelected.resetPayment();
        }
        if (customProgressDialog != null) {
            customProgressDialog.dismiss();
        }
        p_pt2.setText("Differenza");
        pt2.setText(Utils.decimalFormat(Precision.round((Utils.substract(totaleConto, preTotale) + currentPayment), 2, BigDecimal.ROUND_HALF_UP)));
        if (formaPagamento.equalsIgnoreCase("SATISPAY")) {
            resetPaymentPos(formaPagamento);
        } else {
            MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, signalError ? "Transazione non eseguita : " + message : "Transazione Annullata", !StringUtils.isEmpty(formaPagamento) ? view -> resetPaymentPos(formaPagamento) : null);
        }
    }

    /**
     * Drops the unpaid items and puts back only what was already charged. Example: 25.00 on cards
     * with 20.00 charged earlier gives 20.00 again.
     */
    private void resetPaymentPos(String formaPagamento) {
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
                        if (preTotale == 0) {
                            p.resetPayment();
                        } else {
                            p.setText(preTotale);
                        }
                    }
                }
            }
        }
        enable();
    }

    /**
     * Returns true and resets that button when a ticket form would count more than 99 tickets.
     * Without a quantity the count is amount divided by denomination; a set quantity falls back to
     * 1 when the amount does not split evenly. Example: 520.00 at 5.00 gives 104.
     */
    private boolean checkMaxQtyTicket() {
        if (formepagamento != null) {
            for (PaymentButton p : formepagamento) {
                if (!p.isTextEmpty()) {
                    FormaPagamento f = (FormaPagamento) p.getTag();
                    double money = p.getMoney();
                    if (f.getTipo() == FormaPagamento.TipoPagamentoTicket) {
                        int qty = f.getQty();
                        if (qty == 0 && f.getTaglioMinimo() > 0) {
                            qty = (int) (money / f.getTaglioMinimo());
                        } else {
                            if (qty == 0) { //se qty è a 0 la forzo in qualsiasi caso ad 1
                                qty = 1;
                            }
                            // importo non multiplo della quantità: conta come un solo ticket
                            if (Precision.round((Precision.round(money / qty, 2, BigDecimal.ROUND_HALF_UP) * qty), 2, BigDecimal.ROUND_HALF_UP) != money) {
                                qty = 1;
                            }
                        }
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
     * Default call outside deposit mode.
     */
    public void checkPricePagamentiMisti(double resto, boolean motivoResto) {
        checkPricePagamentiMisti(resto, motivoResto, false);
    }

    /**
     * Settles after each change: checks the ticket limit, builds a draft "SC" Venban, collects
     * custom payments, shows the difference or change, then starts the first pending POS, SatisPay
     * or drawer step and returns. Completion callbacks call back in; when nothing is pending and
     * the sale is paid, it is stored and printed.
     */
    public void checkPricePagamentiMisti(double caseFromCaso, boolean cassettoEntraTestoMultiplo, boolean isAcconto) {
        if (!checkMaxQtyTicket()) {

            // Next receipt number, used as the draft id until the insert returns the real one.
            int venban = dbHandler.getLastVenbanNumber();

            // These locals shadow the fields of the same name; the printed item reads the field as
            // this.thisTotale.
            double thisTotale = getCurrentTotale();
            TreeNode<MovimentoRisto> movimentiRisto = getMovimentiRisto();

            double totScontato = 0.0, thisQty = 0;
            // In deposit mode the line walk is skipped and the quantity is 1.
            if (!isAcconto) {
                double prezzi = 0.0;
                for (MovimentoRisto m : movimentiRisto.toValueList()) {
                    if (m.isRowVendita() || m.getTipo().equalsIgnoreCase("RE")) {
                        thisQty += m.getQty();
                    }
                    prezzi += m.getPrezzoScontato() * m.getQty();
                }
                totScontato = Precision.round(prezzi, 2, BigDecimal.ROUND_HALF_UP);
                thisTotale = Precision.round(thisTotale, 2, BigDecimal.ROUND_HALF_UP);
            } else {
                thisQty = 1;
            }
            String fidelityCard = "";
            // The fidelity card is also written on every line of the current bill.
            if (iPayment.getFidelity() != null) {
                fidelityCard = iPayment.getFidelity().getFidelityCard();

                dbHandler.updateFidelityMovimentiRistoByTavoloAndSala(thisTavolo.getId(),
                        thisSala.getId(), thisTavolo.getCurrentConto().getConto(), fidelityCard);
            }

            long idCliente = this.clienteDaAssociare != null ? this.clienteDaAssociare.getId() : 0;
            // The lottery code takes precedence over the tax code; both go into the same Venban
            // field.
            String lotteria = !paymentFunAdapter.getItem(PaymentFunType.CODICE_FISCALE).getValue().isEmpty() ? paymentFunAdapter.getItem(PaymentFunType.CODICE_FISCALE).getValue().toUpperCase(Locale.getDefault()) : "";
            lotteria = !paymentFunAdapter.getItem(PaymentFunType.LOTTERIA).getValue().isEmpty() ?
                    paymentFunAdapter.getItem(PaymentFunType.LOTTERIA).getValue().toUpperCase(Locale.getDefault()) : lotteria;
            String tsd = !paymentFunAdapter.getItem(PaymentFunType.SC_DIGITALE).getValue().isEmpty() ? paymentFunAdapter.getItem(PaymentFunType.SC_DIGITALE).getValue() : "";
            Venban v = new Venban(
                    venban,
                    0,
                    0,
                    1,
                    thisTotale,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    cassiere.getId(),
                    DateController.internToday(),
                    fidelityCard,
                    DateController.internToday(),
                    DateController.internToday(),
                    thisQty,
                    thisTotale,
                    thisTavolo.getCurrentConto().getConto(),
                    0,
                    "SC",
                    lotteria,
                    totScontato,
                    0,
                    idCliente,
                    thisTavolo.getId(),
                    thisSala.getId(),
                    0,
                    "",
                    0,
                    0,
                    0,
                    new ArrayList<>(),
                    false,
                    thisTavolo.getType(),
                    iPayment.getFidelity() != null ? iPayment.getFidelity().getId() : 0);

            // A non-zero first argument, the amount the drawer reports, replaces the cash amount
            // before it is read.
            if (caseFromCaso != 0) {
                bpContanti.setMoney(caseFromCaso);
            }

            double contanti = bpContanti.getMoney();
            double carte = bpCarte.getMoney();
            double credito = bpCredito.getMoney();
            double prepagata = bpPrepagata.getMoney();
            double assegni = bpAssegni.getMoney();
            double ticket = bpGiftCard.getMoney();
            double satisPayArget = bpSatisPayArgetea.getMoney();
            double satispay = bpSatispay.getMoney();
            // Invoice credit replaces plain credit and marks the sale as followed by an invoice.
            if (bpCreditoFattura.getMoney() > 0) {
                credito = bpCreditoFattura.getMoney();
                v.setSegueFattura(true);
            }

            double paymentCustom = 0;
            if (formepagamento != null) {
                for (PaymentButton pb : formepagamento) {
                    if (!pb.isTextEmpty()) {
                        FormaPagamento forma = (FormaPagamento) pb.getTag();
                        double importo = pb.getMoney();
                        // A filled electronic custom form gets an empty unpaid entry the first
                        // time, which the POS step below picks up.
                        if (forma.getTipo() == FormaPagamento.TipoPagamentoElettronico && !electronicPaymentsPaid.containsKey(forma.getDescrizione())) {
                            electronicPaymentsPaid.put(forma.getDescrizione(), ElectronicPaymentStructure.Instance(false));
                        }
                        // Tickets without quantity are counted by denomination; otherwise the unit
                        // amount is derived and stored as the minimum denomination, falling back
                        // to one unit when it does not multiply back. Example: 10.00 with qty 3
                        // gives 3.33 times 3 = 9.99, so qty 1 at 10.00.
                        int qty = forma.getQty();
                        if (qty == 0 && forma.getTaglioMinimo() > 0 && forma.getTipo() == FormaPagamento.TipoPagamentoTicket) {
                            qty = (int) (importo / forma.getTaglioMinimo());
                        } else {
                            if (qty == 0) qty = 1;
                            double taglioMinimo = Precision.round(importo / qty, 2, BigDecimal.ROUND_HALF_UP);
                            if (Precision.round(taglioMinimo * qty, 2, BigDecimal.ROUND_HALF_UP) != importo) {
                                taglioMinimo = importo;
                                qty = 1;
                            }
                            forma.setTaglioMinimo(taglioMinimo);
                        }
                        VenbanPayments paymentCategoria = new VenbanPayments(
                                forma.getId(),
                                v.getId(),
                                forma.getDescrizione(),
                                forma.getCodiceEcr(),
                                forma.getTipo(),
                                qty,
                                importo, forma.getTaglioMinimo());
                        v.getCustomPayments().add(paymentCategoria);
                        paymentCustom += importo;
                    }
                }
            }

            double paga = 0.0, differenza = 0.0, totaleAtt;
            resto = 0.0;
            // Runs when any amount is entered, in deposit mode, or for a zero total.
            if (isAcconto || contanti > 0 ||
                    assegni > 0 || credito > 0 || carte > 0 || satisPayArget > 0 ||
                    satispay > 0 || paymentCustom > 0 || ticket > 0 || prepagata > 0 || thisTotale == 0) {
                totaleAtt = Precision.round((contanti + credito + carte + assegni + paymentCustom + prepagata + ticket +
                        satisPayArget + satispay), 2, BigDecimal.ROUND_HALF_UP);
                double total = satispay;
                total += satisPayArget;
                // Still owed: total, plus the DL delta when cash is the only payment, minus
                // payments is positive, so the difference shows and discounts lock. Example: 22.47
                // total, 20.00 cash, delta +0.03 gives 2.50 > 0 and pt2 shows 2.47; with 30.00
                // cash the change is 7.53.
                if ((Utils.substract(thisTotale + ((addArrotondamento(contanti, carte, assegni, credito, total, paymentCustom) ? previewArrotondamento : 0.0)), totaleAtt)) > 0) {
                    paymentFunAdapter.setEnable(PaymentFunType.SCONTO_VALORE, false);
                    paymentFunAdapter.setEnable(PaymentFunType.SCONTO_PERC, false);
                    p_pt2.setText("Differenza");
                    differenza = Precision.round(Utils.substract(thisTotale, totaleAtt), 2, BigDecimal.ROUND_HALF_UP);
                    pt2.setText(Utils.decimalFormat(differenza));
                } else {
                    resto = Precision.round(Utils.substract(totaleAtt, thisTotale), 2, BigDecimal.ROUND_HALF_UP);
                    writeResto(resto, thisTotale);
                }

                paga = Utils.zeroIfNullOrEmpty(pt2.getText().toString());
                // In deposit mode the entered amounts become the whole sale and no change is
                // given.
                if (isAcconto) {
                    resto = 0;
                    v.setTotale(totaleAtt);
                    v.setTotaleScontato(totaleAtt);
                    paga = totaleAtt;
                    thisTotale = paga;
                }

                // The fixed electronic buttons get their unpaid entries here the first time they
                // hold an amount.
                if (carte != 0 && !electronicPaymentsPaid.containsKey("CARTE")) {
                    electronicPaymentsPaid.put("CARTE", ElectronicPaymentStructure.Instance(false));
                }
                if (satisPayArget != 0 && !electronicPaymentsPaid.containsKey("SATISPAY(ARG)")) {
                    electronicPaymentsPaid.put("SATISPAY(ARG)", ElectronicPaymentStructure.Instance(false));
                }
                if (satispay != 0 && !electronicPaymentsPaid.containsKey("SATISPAY")) {
                    electronicPaymentsPaid.put("SATISPAY", ElectronicPaymentStructure.Instance(false));
                }

                // One transaction at a time: the first entry with an unpaid item is launched and
                // the method returns; its callback calls back in. Cards charge carte minus what
                // the CARTE entry has already paid.
                if (checkPaymentPos()) {
                    if (carte != 0 && electronicPaymentsPaid.get("CARTE").checkNotPayedItem()) {
                        checkPaymentPos(carte - electronicPaymentsPaid.get("CARTE").getTotalePayed(), thisTotale, totaleAtt, "CARTE");
                        return;
                    } else if (satisPayArget != 0 && electronicPaymentsPaid.get("SATISPAY(ARG)").checkNotPayedItem()) {
                        launcPaymentPosAdv(satisPayArget, thisTotale, totaleAtt, "SATISPAY(ARG)");
                        return;
                    } else if (formepagamento != null) {
                        for (PaymentButton pb : formepagamento) {
                            if (!pb.isTextEmpty()) {
                                FormaPagamento forma = (FormaPagamento) pb.getTag();
                                double importo = pb.getMoney();
                                if (importo > 0 &&
                                        (electronicPaymentsPaid.containsKey(forma.getDescrizione()) && electronicPaymentsPaid.get(forma.getDescrizione()).checkNotPayedItem()))
                                {
                                    checkPaymentPos(importo - electronicPaymentsPaid.get(forma.getDescrizione()).getTotalePayed(), thisTotale, totaleAtt, forma.getDescrizione());
                                    return;
                                }
                            }
                        }
                    }
                }

                // Direct SatisPay runs only after every POS entry is settled.
                if (checkPaymentSatispay() && (satispay != 0)) {
                    if (electronicPaymentsPaid.get("SATISPAY").checkNotPayedItem()) {
                        launchPaymentSatispay(satispay, thisTotale, totaleAtt);
                        return;
                    }
                }

                // amount handed to the cash drawer
                differenza = thisTotale;
                // With cash as the only payment under DL rounding, the drawer gets pt3, or pt3
                // plus 0.01 with tag "2", and cash equal to the total is replaced by that amount.
                // Example: total 10.02, pt3 10.00, tag "1" gives 10.00.
                if (!contantiPaid && (contanti != 0 || cassettoEntraTestoMultiplo)) {
                    if (addArrotondamento(contanti, carte, assegni, credito, total, paymentCustom) && bpContanti.getTag() != null && !(bpContanti.getTag() instanceof FormaPagamento)) {
                        differenza = Integer.parseInt(bpContanti.getTag().toString()) == 2 ? Utils.zeroIfNullOrEmpty(pt3.getText().toString()) + 0.01 : Utils.zeroIfNullOrEmpty(pt3.getText().toString());
                        contanti = contanti == thisTotale ? differenza : contanti;
                        bpContanti.setMoney(Utils.decimalFormat(contanti));
                    }
                    differenza = Precision.round(differenza, 2, BigDecimal.ROUND_HALF_UP);
                    contanti = Precision.round(contanti, 2, BigDecimal.ROUND_HALF_UP);
                    paga = Precision.round(totaleAtt, 2, BigDecimal.ROUND_HALF_UP);
                    totaleAtt = paga;
                }

                /*
                 * Lancio del cassetto quando è tutto OK
                 */
                if (checkPaymentCassetto()) {
                    // Drawer step: while cash has not been taken, the drawer is launched for
                    // differenza and the method returns; its completion sets contantiPaid and
                    // calls back with the paid amount. Once contantiPaid is set, a still open
                    // drawer dialog is closed.
                    if (!contantiPaid) {
                        if (contanti != 0 || cassettoEntraTestoMultiplo) {
                            if (btSelected != null) {
                                btSelected.startPayment();
                            }
                            pagamentoMistoCassetto(differenza, contanti, totaleAtt);
                            return;
                        }
                    } else {
                        if (iPayment.isDialogCassettoShowing()) {
                            iPayment.getDialogCassetto().dismiss();
                        }
                    }
                }

                // Proceeds for a normal sale without deposit, deposit mode with a deposit, a
                // deposit being delivered, or a takeaway or delivery table either way.
                if ((iPayment.getAcconto() == null && !isAcconto) || (iPayment.getAcconto() != null && isAcconto) || (iPayment.getAcconto() != null && iPayment.accontoInConsegna()) ||
                        (isAcconto && thisTavolo.isTipoAspDom()) || (!isAcconto && thisTavolo.isTipoAspDom())) {
                    // Fully paid when paga equals the total, when pt2 shows change, or when p_pt2
                    // shows R.string.pym_03 with a zero amount.
                    if (paga == thisTotale || (p_pt2.getText().toString().trim().equalsIgnoreCase(getString(R.string.resto)) || (p_pt2.getText().toString().trim().equalsIgnoreCase(getString(R.string.pym_03)) && Utils.zeroIfNullOrEmptyWClear(pt2.getText().toString()) == 0))) {
                        // Cash tag "1" or "2" turns the cash amount into the rounded total, or
                        // that plus 0.01, before the payment fields are filled.
                        if (!contantiPaid && (bpContanti.getTag() != null && !(bpContanti.getTag() instanceof FormaPagamento)) && !bpContanti.getTag().toString().isEmpty()) {
                            if (Integer.parseInt(bpContanti.getTag().toString()) == 1) {
                                contanti = v.getTotale() + previewArrotondamento;
                            } else if (Integer.parseInt(bpContanti.getTag().toString()) == 2) {
                                contanti = v.getTotale() + previewArrotondamento + 0.01;
                            }
                        }
                        // The payment buttons stay disabled until enable() runs or the grid is
                        // rebuilt.
                        disable();
                        v.setPaga1(0);
                        v.setPaga2(0);
                        v.setPaga3(0);
                        v.setPaga4(0);
                        v.setPaga5(0);
                        v.setPaga6(0);
                        v.setPaga7(0);
                        v.setPaga8(0);
                        v.setPaga10(0);
                        // paga1 is the total minus every other payment, not the cash handed over,
                        // so change is left out. Example: total 30.00, cards 10.00, cash 50.00
                        // give 20.00.
                        if (contanti > 0) {
                            v.setPaga1(Precision.round(Utils.substract(thisTotale, carte + assegni + satisPayArget + satispay + credito + paymentCustom), 2, BigDecimal.ROUND_HALF_UP));
                        }

                        // paga2 merges cards and SatisPay through the POS; direct SatisPay is
                        // stored later as a custom payment.
                        if (carte > 0 || satisPayArget > 0) {
                            v.setPaga2(carte + satisPayArget);
                        }
                        if (assegni > 0) {
                            v.setPaga3(assegni);
                        }
                        if (credito > 0) {
                            v.setPaga4(credito);
                        }

                        // Cash only: with DL rounding the host adds the rounding line, and a
                        // non-zero result recomputes change and totals against the new total.
                        // Payment type 1, or 11 when gift cards were used.
                        if (contanti > 0 && carte == 0 && assegni == 0 && credito == 0 && satisPayArget == 0 && satispay == 0 && paymentCustom == 0) {
                            if (configuration.isArrotondamentoDL() && v.getTotale() > 0.0) {
                                double result = iPayment.aggiungiArrotondamento(v.getTotale(), true);
                                double total2 = getTotale();
                                if (result != 0) {
                                    resto = Precision.round(Utils.substract(contanti, total2), 2, BigDecimal.ROUND_HALF_UP);
                                    if (resto < 0) {
                                        resto = 0;
                                    }
                                    writeResto(resto, total2);
                                    v.setPaga1(total2);
                                    v.setTotale(total2);
                                }
                                movimentiRisto = getMovimentiRisto();
                                bpContanti.setMoney(total2);
                                pt1.setText(Utils.decimalFormat(total2));
                                iPayment.updateImportoTotal(v.getTotale());
                            }
                            v.setTipoPagamento(1);
                            if (giftPayment != null && !giftPayment.isEmpty()) {
                                v.setTipoPagamento(11);
                            }
                        } else if (contanti == 0 && (carte > 0 || satisPayArget > 0) && assegni == 0 && satispay == 0 && credito == 0 && paymentCustom == 0 && prepagata == 0 && ticket == 0) {
                            v.setTipoPagamento(2);
                        } else if (contanti == 0 && carte == 0 && assegni > 0 && credito == 0 && satisPayArget == 0 && satispay == 0 && paymentCustom == 0 && prepagata == 0 && ticket == 0) {
                            v.setTipoPagamento(3);
                        } else if (contanti == 0 && carte == 0 && assegni == 0 && credito > 0 && satisPayArget == 0 && satispay == 0 && paymentCustom == 0 && prepagata == 0 && ticket == 0) {
                            v.setTipoPagamento(4);
                        } else {
                            v.setTipoPagamento(11);
                        }
                        int numeroPersonePerRomana = 0;
                        if (this.iPayment instanceof ITavolo) {
                            numeroPersonePerRomana = Utils.zeroIfNullOrEmptyToInt(paymentFunAdapter.getItem(PaymentFunType.ROMANA).getValue());
                        }
                        // A normal sale reloads its total from the host; in deposit mode a zero
                        // total on a table completes as SUBTOTAL with FORCE and stores no Venban.
                        if (!isAcconto) {
                            v.setTotale(Precision.round(getTotale(), 2, BigDecimal.ROUND_HALF_UP));
                        } else if (thisTotale == 0 && this.iPayment instanceof ITavolo) {
                            ((ITavolo) iPayment).completeVenban(
                                    null,
                                    OperationTavolo.SUBTOTAL,
                                    resto, true, VenTypeAcconto.FORCE);

                            return;
                        }

                        // Custom payments collected earlier still carry the draft id; they are
                        // pointed at the real id after the update.
                        long idVendita = dbHandler.newVenban(v);
                        if (idVendita != -1) {
                            v.setId(idVendita);

                            // Direct SatisPay is stored as a custom payment only now that the sale
                            // id exists.
                            if (satispay > 0) {
                                v.getCustomPayments().add(new VenbanPayments(
                                        0,
                                        idVendita,
                                        "Satispay",
                                        4,
                                        1,
                                        1,
                                        satispay, 0
                                ));
                            }
                            v.setNotaScontrinos(noteScontrino);
                            dbHandler.updateVenbanById(v);
                            for (VenbanPayments vp : v.getCustomPayments()) {
                                vp.setIdVenban(idVendita);
                            }

                            ItemStampaFiscale objectToPrint;
                            // In deposit mode the deposit lines are created and replace the tree
                            // used for the receipt rows.
                            if (isAcconto) {
                                movimentiRisto = WycashController.createAcconto(
                                        getContext(),
                                        configuration,
                                        iPayment.getIdListino(),
                                        cassiere.getId(),
                                        thisTavolo,
                                        thisSala, thisTotale, v.getFidelity());
                            }
                            TreeNode<VenbanRow> venbanRows = WycashController.getVenbanRow(mContext, thisTavolo, idVendita, movimentiRisto);
                            objectToPrint = new ItemStampaFiscale(
                                    cassiere,
                                    thisTavolo,
                                    thisSala,
                                    thisTavolo.getCurrentNConto(),
                                    bpContanti.getMoney(),
                                    bpCarte.getMoney() + bpSatisPayArgetea.getMoney(),
                                    bpAssegni.getMoney(),
                                    resto,
                                    resto,
                                    bpCredito.getMoney(),
                                    bpCreditoFattura.getMoney(),
                                    this.thisTotale, v,
                                    lotteria, electronicPaymentsPaid
                                    , venditaVoceGenerica
                                    , venbanRows,
                                    numeroPersonePerRomana,
                                    noteScontrino,
                                    iPayment.getCardBasicInserted(),
                                    iPayment.getFidelity(),
                                    giftPayment,
                                    prepagataPayment,
                                    iPayment instanceof ITavolo ? ((ITavolo) iPayment).getOrdineWyDelivery() : null, importoRestoTicket,
                                    OperationTavolo.SUBTOTAL,
                                    tsd,
                                    MovTypeConto.INCONTO,
                                    isAcconto ? iPayment.getAcconto() : null,
                                    isAcconto && iPayment.accontoInConsegna() ? VenTypeAcconto.CLOSED : (isAcconto ? VenTypeAcconto.FORCE : (iPayment.getAcconto() == null ? VenTypeAcconto.NOTHING : VenTypeAcconto.CLOSED)));

                            // Fiscal models print through lauchScontrino, non-fiscal thermal
                            // models through the 80 mm print, and any other configured model
                            // closes the sale without printing.
                            if (modelloFiscale.isConfigured()) {
                                switch (modelloFiscale.getModelloBase()) {
                                    //Modelli Fiscali
                                    case AXONHYDRAIP:
                                    case HELIOS:
                                    case EDOPLUS:
                                    case AXONHYDRASERIALE:
                                    case AXONSERVICE:
                                    case AXONSERVICE300:
                                    case AXONSERVICEAP100:
                                    case OLIVETTI_EGO:
                                    case OLIVETTIPRINTO:
                                    case OLIVETTI_WS:
                                    case OLIVETTI_PRO:

                                        lauchScontrino(objectToPrint);
                                        break;

                                    //Modelli Stampanti non Fiscali....

                                    case TERMICA600:
                                    case TERMICAAXON:
                                    case TERMICA_TAO:
                                    case TERMICA_DCR:
                                        // Non-fiscal thermal models get a fixed serial string and
                                        // movement type "SC" before the demo print.
                                        v.setMatricola("8AMTNXXXXXX");
                                        v.setTipoMovimento("SC");
                                        launchStampaContantiDemoScontrino80mm(objectToPrint);
                                        break;

                                    default:
                                        closeOperationPagamentiMisti(objectToPrint);
                                        break;
                                }
                            } else {
                                // Without a configured model the total and change still go to the
                                // ECR display and, when configured, to the external display.
                                if (iPayment.useDisplayECR()) {
                                    DisplayController.getInstance().writeOnQueues(
                                            AbstractPrinter.writeTotaleAndResto(modelloFiscale, thisTotale, resto));
                                }
                                if (configuration.isDisplayEsterno()) {
                                    new WriteOnAxonExternalDisplayWorker(mContext, AbstractPrinter.writeTotaleAndResto(null, thisTotale, resto)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                                if (modelloFiscale.isConfigured() && objectToPrint.getElectronicPaymentsPaid() != null && !objectToPrint.getElectronicPaymentsPaid().isEmpty()) {
                                    new StampaRicevutaPosWorker(mContext, configuration, objectToPrint.getElectronicPaymentsPaid(), cassiere).execute();
                                }
                                closeOperationPagamentiMisti(objectToPrint);
                            }
                        }
                    }
                }
            } else {
                // Nothing entered and a non-zero total: pt2 just shows the whole total as the
                // difference.
                p_pt2.setText("Differenza");
                pt2.setText(Utils.decimalFormat(Precision.round(thisTotale, 2, BigDecimal.ROUND_HALF_UP)));
            }
        }
    }

    /**
     * True only when the first amount (cash) is non-zero, the others passed (cards, cheques,
     * credit, SatisPay, custom forms) are zero and DL rounding is on.
     */
    private boolean addArrotondamento(double pt1, double pt2, double pt3, double pt4, double pt5, double pt6) {
        return (pt1 != 0 && pt6 == 0 && pt2 == 0 && pt3 == 0 && pt4 == 0 && pt5 == 0 && configuration.isArrotondamentoDL());
    }

    /**
     * Marks the sale completed as "SC", stores its custom payments, dismisses, links the card
     * operations and prints their summary on thermal models, then completes through the host:
     * completeVenban for tables, OnErrorAndSave with status 0 and the latest receipt number
     * otherwise.
     */
    private void closeOperationPagamentiMisti(ItemStampaFiscale itemStampaFiscale) {
        itemStampaFiscale.getVenban().setCompleted(true);
        itemStampaFiscale.getVenban().setTipoMovimento("SC");
        dbHandler.updateVenbanById(itemStampaFiscale.getVenban());
        dbHandler.WriteVenbanCustomPayments(itemStampaFiscale.getVenban().getCustomPayments());
        dismiss();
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

        if (iPayment instanceof ITavolo) {
            ((ITavolo) iPayment).completeVenban(itemStampaFiscale.getVenban(), OperationTavolo.SUBTOTAL, resto, true, itemStampaFiscale.getTypeOpAcconto());
        } else {
            iPayment.getStampaScontrinoResult(modelloFiscale).OnErrorAndSave(itemStampaFiscale, new AxonMicrelecReplyPacketData(0, ""), dbHandler.getLastVenbanNumber());
        }
    }

    /**
     * Every outcome except NeedClousureFiscal dismisses this dialog before handing the result to
     * the host's print-result handler, which does any retry or saving.
     */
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

    /**
     * Sums line totals; with a deposit open, a requested amount above the total is capped at the
     * total, otherwise the drawer takes the whole total. The same amount is passed as both drawer
     * values.
     */
    private void pagamentoMovGestionaleCassetto(double resto) {
        double totale = 0;

        for (MovimentoRisto movimentoRisto : getMovimentiRisto().toValueList()) {
            totale = totale + movimentoRisto.getTotale();
        }
        VenTypeAcconto acconto = VenTypeAcconto.NOTHING;
        if (iPayment.getAcconto() != null) {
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

    /**
     * With split payment the drawer asks only the taxable amount.
     */
    private void pagamentoFatturaCassetto(ItemInvoicePrintable invoice) {
        double resto = (invoice.getClienteFattura().isSplitPayment() ? getTotaleImponibile() : getTotale());
        pagamentoCassettoPaymentsDialog(resto, resto, 0, OperationTavolo.FATTURA, invoice);
    }

    private void pagamentoMistoCassetto(double resto, double importo, double allPayed) {
        pagamentoCassettoPaymentsDialog(resto, importo, allPayed, OperationTavolo.GENERIC_PAYMENT, null);
    }

    /**
     * Reuses a showing drawer dialog or creates one, sets its receipt number, invoice and
     * operation, then starts the drawer payment. On completion, for a GloryConfiguration only once
     * the host reports it printed, the operation type picks the next step.
     */
    private void pagamentoCassettoPaymentsDialog(double resto, double resto1, double allPayed, OperationTavolo operationCassetoType, ItemInvoicePrintable invoice) {
        if (iPayment.getDialogCassetto() == null || !iPayment.getDialogCassetto().isShowing()) {
            iPayment.updateDialogCassetto(new ProgressDialogCassetto(mContext, resto, 0.0, true));
        }
        iPayment.getDialogCassetto().setNumtransaction(dbHandler.getLastVenbanNumber());
        iPayment.getDialogCassetto().setItemInvoicePrintable(invoice);
        iPayment.getDialogCassetto().setOperation(operationCassetoType);
        CassettoController.payment(mContext, drawerConfiguration, cassiere, iPayment.getDialogCassetto(), resto1, resto, new CassettoController.PagamentoListner() {
            @Override
            public void CompletePagamento(double importoPagato, double erroriInventario) {
                if (!(drawerConfiguration instanceof GloryConfiguration) || iPayment.isStampatoGlory()) {
                    iPayment.setGloryStampato(false);
                    iPayment.updateTotaleVendita(Precision.round(iPayment.getDialogCassetto().getImportToPaid() - iPayment.getDialogCassetto().getImportInserted(), 2, BigDecimal.ROUND_HALF_UP));
                    switch (iPayment.getDialogCassetto().getOperation()) {
                        case CONTANTI:
                            break;
                        case GENERIC_PAYMENT:
                            // Marks cash taken so the next settlement skips the drawer, then
                            // settles with the amount paid.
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
                    // A positive inventory error is printed after the step.
                    if (erroriInventario > 0) {
                        new StampaErroreInventario(mContext, erroriInventario, true).execute();
                    }
                }
            }

            @Override
            public void ErrorPagamento(String message, DialogType title, boolean showBtnConferma) {
                if (showBtnConferma) {
                    ConfirmDialog dialog = new ConfirmDialog(mContext, "Attenzione", message);
                    dialog.setPositiveButton("Riprova", view -> {
                        if (iPayment.isDialogCassettoShowing()) {
                            iPayment.getDialogCassetto().dismiss();
                        }
                        // Retry closes the drawer dialog and starts again with the same amounts.
                        pagamentoCassettoPaymentsDialog(resto, resto1, allPayed, operationCassetoType, invoice);
                    });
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
                if (getRootView() != null) {
                    CustomPopupWindow popUPMessaggio = new CustomPopupWindow(mContext, "Attenzione", message, 0, DialogType.WARNING);
                    popUPMessaggio.showAtLocation(getRootView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 5, 50);
                }
            }
        }, this::updateTotalAmountDepositLogy, operationCassetoType.equals(OperationTavolo.GENERIC_PAYMENT));
    }

    /**
     * For cash or mixed payments the button is reset and pt2 becomes the cash share plus total
     * minus allPayed, minus the delta when the gap equals it. Example: total 50.00, allPayed
     * 50.00, cash 20.00 gives 20.00. A null title shows no message.
     */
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
                        double pagatoEffettivo = Math.abs(Utils.substract(allPayed, resto1)) == Math.abs(previewArrotondamento) ? resto1 - previewArrotondamento : resto1;
                        pt2.setText(Utils.decimalFormat((Precision.round((pagatoEffettivo + Utils.substract(getCurrentTotale(), allPayed)), 2, BigDecimal.ROUND_HALF_UP))));
                        break;
                    case MOVGESTIONALE:
                        break;
                }
            }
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
                    if (forma.getTipo() == FormaPagamento.TipoPagamentoElettronico) {
                        formaCassetto = CashlogyModels.PaymentsType.CARD;
                    } else if (forma.getTipo() == FormaPagamento.TipoPagamentoNonRiscosso || forma.getTipo() == FormaPagamento.TipoPagamentoTicket) {
                        formaCassetto = CashlogyModels.PaymentsType.NOTCOLLECTED;
                    }
                    payments.add(new CashlogyModels.Payment(formaCassetto, importo));
                    totalePagatoCassetto += importo;
                }
            }
        }

        if (payments.isEmpty() || pagatoCassettoContanti == 0) {
            pagatoCassettoContanti = totale;
        }

        try {
            // The non-cash sum goes to the host before the list is returned; a failure there is
            // only logged.
            iPayment.updateTotaleInsertedCassetto(totalePagatoCassetto);
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
        payments.add(new CashlogyModels.Payment(CashlogyModels.PaymentsType.CASH, pagatoCassettoContanti));
        return payments;
    }


    /**
     * Same breakdown in cents for the Glory service. Any gap between the rounded total and
     * payments plus cash is added as OTHER. Sends only with a cash amount; the request asks
     * rounded total minus cash in cents. Example: 30.00 total with 20.00 cash asks 1000.
     */
    public void updateTotalAmountDepositGlory() {
        double totale = iPayment.getTotale(MovTypeConto.INCONTO, false);
        double totale_pre_rondata = totale + previewArrotondamento;
        ArrayList<Currency> currencies = new ArrayList<>();
        double pagatoCassettoContanti = bpContanti.getMoney();
        double totalePagatoCassetto = 0;
        if (bpCarte.getMoney() > 0 | bpSatisPayArgetea.getMoney() > 0 | bpSatispay.getMoney() > 0) {
            // Card and both SatisPay buttons share one CREDICARD entry. The amount is rounded to
            // whole cents, so 12.50 becomes 1250.
            currencies.add(new Currency((int) Math.round((bpCarte.getMoney() + bpSatisPayArgetea.getMoney() + bpSatispay.getMoney()) * 100), 1, Currency.TypeCurrency.CREDICARD));
            totalePagatoCassetto += bpCarte.getMoney() + bpSatisPayArgetea.getMoney() + bpSatispay.getMoney();
        }
        if (bpAssegni.getMoney() > 0) {
            currencies.add(new Currency((int) Math.round(bpAssegni.getMoney() * 100), 1, Currency.TypeCurrency.NOTE));
            totalePagatoCassetto += bpAssegni.getMoney();
        }
        if (bpCredito.getMoney() > 0) {
            currencies.add(new Currency((int) Math.round(bpCredito.getMoney() * 100), 1, Currency.TypeCurrency.OTHER));
            totalePagatoCassetto += bpCredito.getMoney();
        }
        if (bpGiftCard.getMoney() > 0) {
            currencies.add(new Currency((int) Math.round(bpGiftCard.getMoney() * 100), 1, Currency.TypeCurrency.OTHER));
            totalePagatoCassetto += bpGiftCard.getMoney();
        }
        if (bpPrepagata.getMoney() > 0) {
            currencies.add(new Currency((int) Math.round(bpPrepagata.getMoney() * 100), 1, Currency.TypeCurrency.OTHER));
            totalePagatoCassetto += bpPrepagata.getMoney();
        }
        if (formepagamento != null) {
            for (PaymentButton bottone : formepagamento) {
                if (!bottone.isTextEmpty()) {
                    double importo = bottone.getMoney();
                    currencies.add(new Currency((int) Math.round(importo * 100), 1, Currency.TypeCurrency.OTHER));
                    totalePagatoCassetto += importo;
                }
            }
        }

        // remaining difference between the total and what has been paid
        if (Precision.round(totale_pre_rondata, 2, BigDecimal.ROUND_HALF_UP) != Precision.round((totalePagatoCassetto + pagatoCassettoContanti), 2, BigDecimal.ROUND_HALF_UP)) {
            // Example: rounded total 30.00, cards 10.00, cash 15.00 gives a 500-cent OTHER entry.
            currencies.add(new Currency((int) Math.round(Utils.substract(totale_pre_rondata, totalePagatoCassetto + pagatoCassettoContanti) * 100), 1, Currency.TypeCurrency.OTHER));
        }

        if (currencies.isEmpty() || pagatoCassettoContanti == 0) {
            return;
        }

        final double finalPagatoCassettoContanti = pagatoCassettoContanti;
        // A new cached pool per call runs the request off the UI thread.
        ExecutorService exec = Executors.newCachedThreadPool(Executors.defaultThreadFactory());
        if (drawerConfiguration instanceof GloryConfiguration) {
            final GloryCashRegister service = GloryCashRegister.getIstance(drawerConfiguration.getIp());
            final GloryUpdateManualDepositRequest request = new GloryUpdateManualDepositRequest(Utils.getDeviceId(mContext), Math.round((totale_pre_rondata * 100.0) - (finalPagatoCassettoContanti * 100.0)), currencies);
            GloryLogger.getInstance(mContext).writeLog("GLORY REQUEST : " + request.getBodySoap());
            exec.submit(() -> {
                try {
                    GloryUpdateManualDepositResponse response = (GloryUpdateManualDepositResponse) service.sendData(request);
                    // A null reply or result 11 is sent again after a second, at most 3 times; the
                    // count starts again when the requests end.
                    boolean retry = (response == null || response.getResult() == 11) && retryDepositGlory < 3;
                    retryDepositGlory = retry ? retryDepositGlory + 1 : 0;
                    if (retry) Thread.sleep(1000);
                    if (response != null) {
                        // Result 0 sends the non-cash amount to the host on the UI thread.
                        if (response.getResult() == 0) {
                            ((Activity) mContext).runOnUiThread(() -> iPayment.updateTotaleInsertedCassetto(totale_pre_rondata - finalPagatoCassettoContanti));
                        } else if (retry) { // retry on result code 11
                            // A new request is built from the amounts at that moment, not the ones
                            // that failed.
                            updateTotalAmountDepositGlory();
                        }
                    } else if (retry) {
                        updateTotalAmountDepositGlory();
                        GloryLogger.getInstance(mContext).writeLog("GLORY RESPONSE : NULL AND RETRY");
                    }
                } catch (TransformerException | InterruptedException ex) {
                    DebugLogger.getInstance().writeException(ex);
                }
            });
        }
    }

    public double getResto() {
        return resto;
    }

    /**
     * value is the SatisPay amount, totale the sale total and sum all payments; the last two let
     * manageErrorPaymentPos restore the difference on failure.
     */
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
        // Dismissing without a chosen payment is handled as a cancel by completePaymentSatispay.
        dialog.setOnDismissListener(di -> completePaymentSatispay(dialog.getSatisPayItem(), value, totale, sum));
        dialog.show();
    }

    /**
     * NONE falls through to the list; LISTA_OR_QR_CODE asks first, and no choice counts as
     * cancelled.
     */
    void launchPaymentSatispay(double value, double totale, double sum) {
        btSelected.startPayment();
        switch (configuration.getTypeSatisPay()){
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
                                    manageErrorPaymentPos(false, "", "SATISPAY", totale, sum, value);
                                    break;
                                default:
                                    break;
                            }
                        }else{
                            manageErrorPaymentPos(false, "", "SATISPAY", totale, sum, value);
                        }
                    });
                    dialog.show();
                    break;
            }
    }

    /**
     * The button takes the amount actually paid and is locked, and the SATISPAY entry's unpaid
     * item is updated, or the entry is created paid, before settling again.
     */
    private void completePaymentSatispay(SatispayItem satispayItem, double value, double totale, double sum) {
        if(satispayItem!=null) {
            if(customProgressDialog!=null)
                customProgressDialog.dismiss();
            btSelected.setMoney(satispayItem.getTotale());
            btSelected.successPayment();
            btSelected.setClickable(false);

            ElettronicPagamentoPosResponse response = new ElettronicPagamentoPosResponse(satispayItem.getId(), "", "", "", satispayItem.getTotale(), 0);

            if (!electronicPaymentsPaid.containsKey("SATISPAY"))
                electronicPaymentsPaid.put("SATISPAY", ElectronicPaymentStructure.Instance(true, response));
            else
                electronicPaymentsPaid.get("SATISPAY").updateNotPayedItem(response);

            checkPricePagamentiMisti(0.0, false);
        }else {
            manageErrorPaymentPos(false, "", "SATISPAY", totale, sum, value);
        }
    }

    /**
     * Invoice variant: on success the invoice prints with a response for the requested value;
     * failures pass an empty form name, so no electronic entry is reset.
     */
    private void launchFatQrSatisPay(double value,ItemInvoicePrintable invoice) {
        customProgressDialog = new CustomProgressDialog(mContext, "Attendere", "Attendere pagamento satispay!");
        customProgressDialog.show();
        CreatePaymentSatispayWorker createPaymentSatispayWorker = new CreatePaymentSatispayWorker(mContext,configuration.getKeyIdSatispay(),value,customProgressDialog, new PosController.PagamentoSatis() {
            @Override
            public void CompletePagamento(double di,SatispayItem satispayItem) {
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

    /**
     * Only a chosen payment prints the invoice; closing the list without one does nothing.
     */
    private void launchFatListaSatisPay(double value,ItemInvoicePrintable invoice) {
        final SatispayListDialog dialog = new SatispayListDialog(mContext,value);
        dialog.setOnDismissListener(di -> {
            if(dialog.getSatisPayItem()!=null)
                completeFatturaPos(null,invoice,new ElettronicPagamentoPosResponse("","","","",value,0));
        });
        dialog.show();
    }

    void launchFatturaSatispay(double value,ItemInvoicePrintable invoice) {
        switch (configuration.getTypeSatisPay()){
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

    /**
     * Charges value on the POS configured as ARGENTEA_LANE3000. When no POS reply arrived, the
     * cashier decides: confirming counts as paid with a "ConfirmByClient" response, refusing is
     * handled as a cancel.
     */
    void launcPaymentPosAdv(double value, double totale, double sum,String method) {
        btSelected.startPayment();
        ArgenteaCF  argenteaCF = (ArgenteaCF ) configuration.getPosCFBy(ModelloPos.ARGENTEA_LANE3000);
        PosController.launchPaymentPosAvanzato(mContext, argenteaCF , customProgressDialog, value, new PosController.PagamentoListner() {
            @Override
            public void CompletePagamento(double di, ElettronicPagamentoPosResponse response) {
                btSelected.successPayment();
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
                    this.CompletePagamento(di,new ElettronicPagamentoPosResponse("","","ConfirmByClient",di,0));});
                dialog.setNegativeButton(R.string.cancelTransaction, v -> {
                    MainLogger.getInstance(mContext).writeLog(cassiere,"TRANSAZIONE ANNULLA DAL CASSIERE");
                    manageErrorPaymentPos(false, "", method, totale, sum, value);
                });
                dialog.show();
            }
        });
    }

    /**
     * A single POS is used directly; several open a chooser, where dismissing without a choice
     * cancels the payment.
     */
    private void checkPaymentPos(double value, double totale, double sum, String method) {
        List<AbstractPosCF> posCFS = configuration.getPosCFSToUse();
        if(posCFS.size()==1){
            launcPaymentPos(posCFS.get(0),value, totale, sum, method);
        }else {
            final ChoosePosDialog choosePosDialog = new ChoosePosDialog(mContext, posCFS);
            choosePosDialog.setOnDismissListener(dialogInterface -> {
                if(choosePosDialog.getSelected()!=null)
                    launcPaymentPos(choosePosDialog.getSelected(),value, totale, sum, method);
                else {
                    if(customProgressDialog!=null && customProgressDialog.isShowing())
                        customProgressDialog.dismiss();
                    manageErrorPaymentPos(false, "", method, totale, sum, value);
                }
            });
            choosePosDialog.show();
        }
    }

    /**
     * Completion marks the button paid, fills or creates the method's entry and settles again;
     * errors and cancels restore the difference through manageErrorPaymentPos.
     */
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

    /**
     * Adds a NESSUNO choice first, which prints without charging, and SatisPay when enabled. With
     * split payment the charge is the taxable amount only. A list of one means no POS and no
     * SatisPay, so the invoice prints at once.
     */
    private void checkPaymentPosFattura(ItemInvoicePrintable invoice){
        double totale =  invoice.getClienteFattura().isSplitPayment() ? getTotaleImponibile() : getTotale();
        List<AbstractPosCF> posCFS = configuration.getPosCFSToUse();
        posCFS.add(0,new GenerciPosCf(ModelloPos.NESSUNO));
        if (checkPaymentSatispay())
            posCFS.add(new GenerciPosCf(ModelloPos.SATISPAY));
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
                    manageErrorPaymentPos(false, "", "", totale, 0.0, 0.0);
                }
            });
            choosePosDialog.show();
        }
    }

    /**
     * The POS receipt and, for a real POS, its copy count are attached to the invoice before
     * printing.
     */
    private void completeFatturaPos(AbstractPosCF posCF,ItemInvoicePrintable invoice,ElettronicPagamentoPosResponse response) {
        invoice.setRicevutaPos(response.getRicevuta());
        if(posCF!=null)
            invoice.setCopiePos(posCF.getCopie());
        if(customProgressDialog!=null)
            customProgressDialog.dismiss();
        SendInvoiceToPrint(invoice);
    }

    /**
     * Charges the invoice amount; confirming a missing POS reply counts as paid and refusing runs
     * CancelPagamento.
     */
    private void launcPaymentPosFattura(final AbstractPosCF posCF, double totale, final ItemInvoicePrintable itemInvoicePrintable) {

        customProgressDialog = new CustomProgressDialog(mContext, "Attendere", "Avvio transazione pagamento elettronico ...");
        customProgressDialog.show();

        PosController.launchPaymentPos(mContext, posCF, customProgressDialog, totale, new PosController.PagamentoListner() {

            @Override
            public void CompletePagamento(double importo, ElettronicPagamentoPosResponse posResponse) {
                completeFatturaPos(posCF, itemInvoicePrintable, posResponse);
            }

            @Override
            public void ErrorPagamento(String m2, String stampa, boolean fromPos, boolean stampaErrore) {
                manageErrorPaymentPos(true, m2, "", totale, 0, 0);
                customProgressDialog.dismiss();
                if (stampaErrore && !StringUtils.isEmpty(stampa))
                    new PrintErrorPosWorker(mContext, stampa).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            @Override
            public void CancelPagamento() {
                customProgressDialog.dismiss();
                manageErrorPaymentPos(false, "", "", totale, 0, 0);
            }

            @Override
            public void ErroreCheckFiscal(String message) {
                customProgressDialog.dismiss();
                manageErrorPaymentPos(false, message, "", totale, 0, 0);
            }

            @Override
            public void ConfirmTransactionComplete(double importo) {
                MainLogger.getInstance(mContext).writeLog(cassiere, "RICHIESTA CONFERMA COMPLETAMENTO TRANSAZIONE OPERATORE PER SCAMBIO IMPORTO");
                ConfirmDialog confirmDialog = new ConfirmDialog(mContext, R.string.warning, R.string.noResponsePosReceived);
                confirmDialog.setPositiveButton(R.string.confirmTransaction, v -> {
                    MainLogger.getInstance(mContext).writeLog(cassiere, "TRANSAZIONE CONFERMATA DAL CASSIERE");
                    CompletePagamento(importo, new ElettronicPagamentoPosResponse("", "OK", "ConfirmByClient", "", importo, 0));
                });
                confirmDialog.setNegativeButton(R.string.cancelTransaction, v -> {
                    MainLogger.getInstance(mContext).writeLog(cassiere, "TRANSAZIONE ANNULLA DAL CASSIERE");
                    CancelPagamento();
                });
                confirmDialog.show();
            }

        });
    }

    @Override
    protected void bindView(View v) {
        btnSaveAcconto = v.findViewById(R.id.btnSaveAcconto);
        paymentFunView = v.findViewById(R.id.paymentFunView);
        llScontoTot = v.findViewById(R.id.scontoLayout);
        arrotondamentoLayout = v.findViewById(R.id.arrotondamentoLayout);
        calculatorView = v.findViewById(R.id.calcPayment);
        pt1 = v.findViewById(R.id.p_t1);
        pt2 = v.findViewById(R.id.p_t2);
        pt3 = v.findViewById(R.id.p_t3);
        pt4 = v.findViewById(R.id.p_t4);
        p_plus = v.findViewById(R.id.p_plus);
        p_pt2 = v.findViewById(R.id.p_pt2);
        p_close = v.findViewById(R.id.p_close);
        gridPayment = v.findViewById(R.id.gridPayment);
        btnCloseWithoutPrint = v.findViewById(R.id.btnCloseWithoutPrint);
        p_cancel = v.findViewById(R.id.p_cancel);
        p_clear = v.findViewById(R.id.p_clear);
        totalOnFly = v.findViewById(R.id.totaleOnFly);
        btnInvoice = v.findViewById(R.id.invoice);
        posIcon = v.findViewById(R.id.posIcon);
        cashIcon = v.findViewById(R.id.cashIcon);
        p_plus.setTag("0");
    }

    @Override
    public void show(FragmentManager fragmentManager) {
        super.show(fragmentManager, "dialog_payment");
    }

    public boolean isContantiPaid() {
        return contantiPaid;
    }

    /**
     * Also marks or resets the cash button and locks it while cash is marked taken.
     */
    public void setContantiPaid(boolean contantiPaid) {
        if (contantiPaid) {
            bpContanti.successPayment();
        } else {
            bpContanti.resetPayment();
        }
        bpContanti.setClickable(!contantiPaid);
        this.contantiPaid = contantiPaid;
    }

    /**
     * Label above pt2, read by callers to know whether it shows the difference or the change.
     */
    public String getWritedOnDisplay() {
        if (p_pt2 != null)
            return p_pt2.getText().toString().trim();
        return "";
    }

    /**
     * The window layout is applied again here as well as in onCreateView.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public String getTotaleDisplay() {
        if (pt2 != null)
            return pt2.getText().toString().trim();
        return "";
    }


    /**
     * EMAIL asks for an address, QRCODE stores the "qrcode" marker, EMAIL_OR_QRCODE lets the
     * cashier choose.
     */
    private void showOperationScDigitale() {
        switch (configuration.getTypeScDigitale()) {
            case EMAIL:
                showOperationDialog(InsertOperationDialog.EMAIL);
                break;
            case QRCODE:
                paymentFunAdapter.updateValue(PaymentFunType.SC_DIGITALE, "qrcode");
                break;
            case EMAIL_OR_QRCODE:
                ChooseOpDialog<ScDigitaleSendType> chooseOpDialog = new ChooseOpDialog<>(mContext, ChooseOp.SCDIGITALE);
                chooseOpDialog.setOnDismissListener(dialog -> {
                    if (chooseOpDialog.getTipoOperazione() != null) {
                        switch (chooseOpDialog.getTipoOperazione()) {
                            case EMAIL:
                                showOperationDialog(InsertOperationDialog.EMAIL);
                                break;
                            case QRCODE:
                                paymentFunAdapter.updateValue(PaymentFunType.SC_DIGITALE, "qrcode");
                                break;
                        }
                    }
                });
                chooseOpDialog.show();
                break;
        }
    }

    /**
     * Builds the input dialog for a tax code, lottery code or email; pressing Enter in the field
     * runs the same listener as the Applica button.
     */
    private void showOperationDialog(InsertOperationDialog insertOperationDialog) {
        final CustomOperationDialog customOperationDialog = new CustomOperationDialog(mContext);
        final AppCompatEditText codiceFiscaleEditText = new AppCompatEditText(mContext);
        codiceFiscaleEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        String title;
        String message;
        View.OnClickListener clickListener;
        switch (insertOperationDialog) {
            case CF:
                title = "Scontrino Parlante";
                message = "Digitare il Codice Fiscale/P.IVA del cliente";
                codiceFiscaleEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                clickListener = v1 -> {
                    String errore = "";
                    if (codiceFiscaleEditText.getText().toString().trim().isEmpty()) {
                        MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Nessun Codice Fiscale/P.IVA inserita", null);
                        paymentFunAdapter.resetValue(PaymentFunType.CODICE_FISCALE);
                    }
                    // An empty field warns first and then fails this length check too.
                    if (codiceFiscaleEditText.getText().toString().trim().length() != 16 && codiceFiscaleEditText.getText().toString().trim().length() != 11) {
                        MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Codice Fiscale/P.IVA non valida!", null);
                        return;
                    }
                    // 16 characters are checked as a codice fiscale, 11 as a partita IVA; a
                    // non-empty error message clears the value.
                    errore = Utils.ValidateCodiceFiscale(codiceFiscaleEditText.getText().toString().trim());
                    if (codiceFiscaleEditText.getText().toString().trim().length() == 11) {
                        errore = Utils.ValidatePIVA(codiceFiscaleEditText.getText().toString().trim());
                    }
                    if (!errore.isEmpty()) {
                        MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, errore, null);
                        paymentFunAdapter.resetValue(PaymentFunType.CODICE_FISCALE);
                        return;
                    }
                    paymentFunAdapter.updateValue(PaymentFunType.CODICE_FISCALE, codiceFiscaleEditText.getText().toString().trim());
                    customOperationDialog.dismiss();
                };
                break;
            case LOTTERIA:
                // Refused before the dialog opens when a non-electronic amount is already entered.
                if (!validaImportiCodiceLotteria(true))
                    return;
                title = "Lotteria degli scontrini";
                message = "Digitare il codice lotteria del cliente";
                codiceFiscaleEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                clickListener = v1 -> {
                    if (codiceFiscaleEditText.getText().toString().trim().isEmpty()) {
                        MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Nessun codice lotteria inserito", null);
                        paymentFunAdapter.resetValue(PaymentFunType.LOTTERIA);
                    }
                    if (codiceFiscaleEditText.getText().toString().trim().length() != 8) {
                        MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Codice lotteria non valido!", null);
                        return;
                    }
                    // The code is stored first so validaImportiCodiceLotteria sees it; a
                    // non-electronic amount then clears it along with all payments.
                    paymentFunAdapter.updateValue(PaymentFunType.LOTTERIA, codiceFiscaleEditText.getText().toString().trim());
                    if (!validaImportiCodiceLotteria(false))
                        paymentFunAdapter.resetValue(PaymentFunType.LOTTERIA);
                    customOperationDialog.dismiss();
                };
                break;
            case EMAIL:
                title = "Scontrino Digitale";
                message = "Digitare indirizzo email a cui recapitare lo scontrino";
                codiceFiscaleEditText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                clickListener = v1 -> {
                    if (!codiceFiscaleEditText.getText().toString().trim().isEmpty() && Utils.validateEmail(codiceFiscaleEditText.getText().toString().trim())) {
                        paymentFunAdapter.updateValue(PaymentFunType.SC_DIGITALE, codiceFiscaleEditText.getText().toString().trim());
                        customOperationDialog.dismiss();
                        return;
                    }
                    MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Email non valida!", null);
                    paymentFunAdapter.resetValue(PaymentFunType.SC_DIGITALE);
                };
                break;
            default:
                title = "";
                message = "";
                clickListener = null;
        }
        customOperationDialog.setTitle(title);
        customOperationDialog.setMessage(message);
        View.OnClickListener finalClickListener = clickListener;
        codiceFiscaleEditText.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        finalClickListener.onClick(v);
                }
            }
            return false;
        });
        customOperationDialog.addView(new ItemView(codiceFiscaleEditText));
        // For email, the fidelity card's address is filled in with the cursor at its end.
        if (insertOperationDialog.equals(InsertOperationDialog.EMAIL) && iPayment.getFidelity() != null && !iPayment.getFidelity().getEmail().isEmpty()) {
            codiceFiscaleEditText.setText(iPayment.getFidelity().getEmail());
            codiceFiscaleEditText.setSelection(iPayment.getFidelity().getEmail().length());
        }
        customOperationDialog.setPositiveButton("Applica", clickListener);
        customOperationDialog.setOnShowListener(dialog -> codiceFiscaleEditText.requestFocus());
        customOperationDialog.show();
    }


    /**
     * The sale total used by every payment check is parsed from pt1; updateTotale and the cash
     * rounding path write it.
     */
    public double getCurrentTotale() {
        return Utils.zeroIfNullOrEmpty(pt1.getText().toString().trim());
    }


    /**
     * The first argument is the change, shown as an absolute value and stored in resto; the second
     * is the sale amount passed to the host. The external display gets both when enabled.
     */
    private void writeResto(double totale, double importo) {
        resto = Math.abs(totale);
        p_pt2.setText(R.string.resto);
        pt2.setText(Utils.decimalFormat(resto));
        if (iPayment != null)
            iPayment.writeResto(resto);

        if (iPayment != null)
            iPayment.setCloseTavolo(importo, resto);
        if (configuration.isDisplayEsterno()) {
            new WriteOnAxonExternalDisplayWorker(mContext, AbstractPrinter.writeTotaleAndResto(null, importo, totale)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
    }

    public boolean isClosed() {
        return isClosed;
    }

}
