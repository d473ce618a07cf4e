package it.obvedor.wycash.dialogs.tavolo;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.adapters.PaymentFunAdapter;
import it.obvedor.wycash.controllers.CheckClick;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.dialogs.custom.DialogFragmentCustom;
import it.obvedor.wycash.eletronicpayment.ElectronicPaymentStructure;
import it.obvedor.wycash.eletronicpayment.response.ElettronicPagamentoPosResponse;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.MovTypeConto;
import it.obvedor.wycash.evalue.PaymentFunType;
import it.obvedor.wycash.gui.PaymentButton;
import it.obvedor.wycash.interfaces.fatture.IOperationFattura;
import it.obvedor.wycash.interfaces.tavolo.IPayment;
import it.obvedor.wycash.interfaces.tavolo.ITavolo;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.FormaPagamento;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.Nota;
import it.obvedor.wycash.models.VenditaVoceGenerica;
import it.obvedor.wycash.models.cards.PayedCardBasic;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.drawer.AbstractDrawerConfiguration;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.utils.TreeNode;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings({"DataFlowIssue", "FieldCanBeLocal"})
public class PaymentsDialog extends DialogFragmentCustom {

    private IPayment iPayment;
    private double importoRestoTicket;
    private boolean isClosed;
    private double tmpTotale;
    private double importoBaseSumButton;
    private double previewArrotondamento;
    private Context mContext;
    private CustomProgressDialog customProgressDialog;
    private boolean tastierinoNumeroClickEffettuato;
    private DBHandler dbHandler;

    private Tavolo thisTavolo;
    private Sala thisSala;
    private TreeNode<MovimentoRisto> movimentiRisto;
    private double thisTotale;
    private boolean emettiFatturaDirettaWydelivery;
    private VenditaVoceGenerica venditaVoceGenerica;

    private PaymentButton btSelected;
    // Electronic payments are tracked per payment form description, not per button id.
    private HashMap<String, ElectronicPaymentStructure> electronicPaymentsPaid;
    private ArrayList<PaymentButton> formepagamento;
    private ArrayList<PayedCardBasic> giftPayment;
    private ArrayList<PayedCardBasic> prepagataPayment;
    private ArrayList<Nota> noteScontrino;
    private AppCompatTextView totalOnFly;

    // The keys written here must match the ones read in instaceDialog, including
    // "emettiFattuDelivery".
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
            // dismiss() does not return, so the lines after it still run with a null iPayment.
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
            movimentiRisto = (TreeNode<MovimentoRisto>) getArguments().getSerializable("movimentiRisto");

            // The context and cashier come from the IPayment argument, and dbHandler is built from
            // that context rather than the fragment's own.
            cassiere = iPayment.getCassiere();
            mContext = iPayment.getMContext();
            dbHandler = DBHandler.getInstance(mContext);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(getContext()).writeLog("ERRORE CARICAMENTO DIALOG PAGAMENTI - " + e.getMessage());
            dismiss();
        }
    }

    @SuppressWarnings("FieldCanBeLocal")
    private Cassiere cassiere;
    private ModelPrinter modelloFiscale;
    private Configuration configuration;
    private AbstractDrawerConfiguration drawerConfiguration;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Configuration is read on every onCreate, so the drawer and fiscal model follow the
        // current settings each time the dialog is created.
        configuration = WycashApplication.getCf(getContext());
        drawerConfiguration = configuration.getDrawer();
        isClosed = false;
        modelloFiscale = configuration.getModelloEcr();
    }

    private PaymentFunAdapter paymentFunAdapter;
    private ImageView posIcon;
    private AppCompatButton btnCloseWithoutPrint;

    private AppCompatButton p_plus;
    private final View.OnClickListener fpClickHandler = v -> {
        if (CheckClick.isClickEvent(0)) {
            // A true result here is treated as the demo movement limit being reached, and it
            // blocks every payment click.
            if (dbHandler.canDoMovmentWithDemo(iPayment.getActivation())) {
                MainLogger.getInstance(mContext).writeLog(cassiere, "E' STATO RAGGIUNTO IL NUMERO MASSIMO DI MOVIMENTI DEMO");
                MessageController.generateMessage(mContext, DialogType.INFO, "*VERSIONE DIMOSTRATIVA*");
            } else if (dbHandler.checkIfPresenteIvaN7(thisTavolo.getId(), thisSala.getId(), thisTavolo.getCurrentConto().getConto(), false)) {
                MainLogger.getInstance(mContext).writeLog(cassiere, "CLICK TASTO PAGAMENTO -  IVA N7 IN VENDITA");
                MessageController.generateMessage(mContext, DialogType.INFO, "Non è possibile completare la vendita.\nSono presenti uno o più righe di vendita con aliquota iva a Natura N7.");
            } else {

                // Only PaymentButton views whose tag is a FormaPagamento may use this listener, or
                // the casts throw.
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
                    // The list is looked up by the payment form's id, so each button's position in
                    // formepagamento must equal the id of the FormaPagamento in its tag, or the
                    // checks below run against a different button.
                    final PaymentButton paymentButton = formepagamento.get(formaPagamento.getId());
                    // An empty button means no amount was typed. The quantity comes from p_plus
                    // and the amount is worked out by updateFormaPayment(0). A button with text
                    // goes to the else branch instead.
                    if (paymentButton.isTextEmpty()) {

                        // p_plus's tag must be a String holding an integer, or parseInt throws.
                        formaPagamento.setQty(Integer.parseInt((String) p_plus.getTag()));
                        resetSumButton();
                        updateFormaPayment(0);
                        totalOnFly.setText("");

                        if (validaImportiCodiceLotteria(false)) {
                            // Under XML 7.0 a type 3 payment with quantity 0 must be a whole
                            // multiple of the minimum cut. For example, with a cut of 5, an amount
                            // of 12 leaves 12 % 5 = 2 and is rejected.
                            if (configuration.isXml70() &&
                                    formaPagamento.getTipo() == 3 &&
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
                                // Type 3 is refused for a table bill holding products excluded
                                // from the fiscal receipt. The return skips
                                // checkPricePagamentiMisti, so nothing is settled.
                                if (formaPagamento.getTipo() == 3 && iPayment instanceof ITavolo && dbHandler.thereAreProductsEscludiFiscaleMovimentoRisto(thisTavolo.getId(), thisSala.getId(), thisTavolo.getCurrentConto().getConto(), MovTypeConto.INCONTO)) {
                                    paymentButton.resetPayment();
                                    resetSumButton();
                                    totalOnFly.setText("");
                                    MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Non è possibile utilizzare la forma di pagamento " + formaPagamento.getDescrizione() + " poichè è presente un prodotto escluso dallo scontrino fiscale!", null);
                                    return;
                                }

                                // Type 1 is the electronic path. With no POS transaction to start,
                                // the amount is recorded at once as an "OK" response marked "POS
                                // DISABLE".
                                if (formaPagamento.getTipo() == 1) {
                                    if (checkPaymentPos()) {
                                        customProgressDialog = new CustomProgressDialog(mContext, "Attendere", "Avvio transazione pagamento elettronico ...");
                                        customProgressDialog.show();
                                    } else {
                                        // The map is keyed by description, so a later put for the
                                        // same description replaces the earlier entry.
                                        electronicPaymentsPaid.put(formaPagamento.getDescrizione(), ElectronicPaymentStructure.Instance(true,
                                                new ElettronicPagamentoPosResponse("OK", "POS DISABLE", "", paymentButton.getMoney(), 0)));
                                        if (configuration.havePagamentiElettronici()) {
                                            MainLogger.getInstance(mContext).writeLog(cassiere, "POS DISABLE - ADD :" + formaPagamento.getDescrizione());
                                        }
                                    }
                                }

                                // Both the POS path and the direct path end here, so the
                                // mixed-payment check runs after either one.
                                checkPricePagamentiMisti(0, false);
                            }
                        }
                    } else {

                        // totalDig is the amount before updateFormaPayment and originalMoney the
                        // amount after. If a check fails, the text goes back to totalDig. If it
                        // passes, only the difference is charged, e.g. 10.00 before and 25.00
                        // after records 15.00.
                        if (formaPagamento.getTipo() == 1 && configuration.havePagamentiElettronici()) {
                            double totalDig = paymentButton.getMoney();
                            updateFormaPayment(totalDig);
                            double originalMoney = paymentButton.getMoney();
                            if (validaImportiCodiceLotteria(false)) {
                                if (getTotaleFormePagamento() > getCurrentTotale()) {
                                    paymentButton.setText(Utils.decimalFormat(totalDig));
                                    totalOnFly.setText("");
                                    MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Il valore dei pagamenti non può superare il totale dello scontrino. E' stato selezionato un pagamento che non consente il resto.", null);
                                } else if (paymentButton.getMoney() > getCurrentTotale()) {
                                    paymentButton.setText(Utils.decimalFormat(totalDig));
                                    MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Il valore del pagamento carte non può superare il totale dello scontrino", null);
                                } else {
                                    // Once a further electronic amount is committed, closing
                                    // without printing is no longer offered.
                                    btnCloseWithoutPrint.setEnabled(false);
                                    totalOnFly.setText("");

                                    if (checkPaymentPos()) {
                                        // An entry for this description must already be in
                                        // electronicPaymentsPaid from an earlier click, or get()
                                        // returns null here.
                                        electronicPaymentsPaid.get(formaPagamento.getDescrizione()).addPayment(false);
                                        customProgressDialog = new CustomProgressDialog(mContext, "Attendere", "Avvio transazione pagamento elettronico ...");
                                        customProgressDialog.show();
                                    } else if (!(boolean) posIcon.getTag()) {
                                        // The POS-disabled entry covers only the amount added by
                                        // this click, originalMoney minus totalDig, not the
                                        // button's whole value.
                                        electronicPaymentsPaid.get(formaPagamento.getDescrizione()).addPayment(true, new ElettronicPagamentoPosResponse("OK", "POS DISABLE", "", Utils.substract(originalMoney, totalDig), 0));
                                        if (configuration.havePagamentiElettronici()) {
                                            MainLogger.getInstance(mContext).writeLog(cassiere, "POS DISABLE - ADD : " + formaPagamento.getDescrizione());
                                        }
                                    }

                                    checkPricePagamentiMisti(0, false);
                                }
                            }
                        } else {
                            // For a button that already has an amount and is not an electronic
                            // form, confirming sets it to the whole current total before the same
                            // checks are run.
                            ConfirmDialog confirmDialog = new ConfirmDialog(mContext);
                            confirmDialog.setTitle(R.string.warning);
                            confirmDialog.setSubtitle("Chiudere interamente la vendita in " + formaPagamento.getDescrizione() + " ?");
                            confirmDialog.setPositiveButton(R.string.yes, v2 -> {
                                paymentButton.setText(getCurrentTotale());
                                if (!validaImportiCodiceLotteria(false)) {
                                    return;
                                }

                                if (formaPagamento.getTipo() == 3 && iPayment instanceof ITavolo && dbHandler.thereAreProductsEscludiFiscaleMovimentoRisto(thisTavolo.getId(), thisSala.getId(), thisTavolo.getCurrentConto().getConto(), MovTypeConto.INCONTO)) {
                                    paymentButton.resetPayment();
                                    resetSumButton();
                                    MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Non è possibile utilizzare la forma di pagamento " + formaPagamento.getDescrizione() + " poichè è presente un prodotto escluso dallo scontrino fiscale!", null);
                                    return;
                                }

                                // Here the multiple check applies whatever the quantity and uses
                                // != 0, unlike the check on an empty button.
                                if (configuration.isXml70() &&
                                        formaPagamento.getTipo() == 3 &&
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

    private final IOperationFattura iOperationFattura = (venban, printable, data) -> {
        // A null result is passed on as status 9998, so saveFattura always receives a status code.
        int resultStampa = data != null ? data.getStatus() : 9998;
        saveFattura(venban, printable, resultStampa);
    };

}
