package it.obvedor.wycash.dialogs.tavolo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import it.brasabex.guielementlibrary.CalculatorView;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.PaymentFunAdapter;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.CalculatorDialog;
import it.obvedor.wycash.dialogs.InsertEditNoteDialog;
import it.obvedor.wycash.dialogs.RaggruppaVenditaVoceGenericaDialog;
import it.obvedor.wycash.dialogs.SearchCustomersDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomDialog;
import it.obvedor.wycash.dialogs.custom.DialogFragmentCustom;
import it.obvedor.wycash.evalue.AccontoStato;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.PaymentFunType;
import it.obvedor.wycash.gui.PaymentButton;
import it.obvedor.wycash.interfaces.tavolo.IPayment;
import it.obvedor.wycash.interfaces.tavolo.ITavolo;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.Acconto;
import it.obvedor.wycash.models.Contatore;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.Nota;
import it.obvedor.wycash.models.VenditaVoceGenerica;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.customer.Cliente;
import it.obvedor.wycash.models.customer.ClientePrenotazione;
import it.obvedor.wycash.models.drawer.AbstractDrawerConfiguration;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.printers.axon.AxonPrinter;
import it.obvedor.wycash.utils.TreeNode;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Payment dialog for a table bill: keypad with a repeat-sum "+" button, payment buttons, receipt
 * functions (notes, codice fiscale, lottery, split, generic item, digital receipt, customer,
 * discounts), deposit saving and direct invoicing.
 */
public class PaymentsDialog extends DialogFragmentCustom {

    private IPayment iPayment;
    private Configuration configuration;
    private Cassiere cassiere;
    private Context mContext;
    private ModelPrinter modelloFiscale;
    private AbstractDrawerConfiguration drawerConfiguration;
    private Tavolo thisTavolo;

    private DBHandler dbHandler;

    /**
     * thisTotale is the bill total; tmpTotale accumulates "+" presses from importoBaseSumButton,
     * which is 0 until the first press.
     */
    private double thisTotale;
    private double importoBaseSumButton;
    private double tmpTotale;
    private boolean firstDigit;

    private PaymentFunAdapter paymentFunAdapter;

    private boolean sumButtonClicked;
    /**
     * Set by any keypad press, and cleared after a "+" press takes a new base.
     */
    private boolean tastierinoNumeroClickEffettuato;

    private boolean emettiFatturaDirettaWydelivery;

    private RecyclerView paymentFunView;
    private AppCompatButton p_plus, p_cancel, p_clear, btnCloseWithoutPrint, btnInvoice, btnSaveAcconto;
    private ImageButton p_close;
    private PaymentButton bpContanti, bpAssegni, bpCarte, bpPrepagata, bpCredito, bpCreditoFattura, bpGiftCard, bpSatispay, bpSatisPayArgetea;
    private CalculatorView calculatorView;
    private AppCompatTextView pt1, pt2, totalOnFly, p_pt2;
    private CardView llScontoTot, arrotondamentoLayout;
    private ImageView posIcon, cashIcon;

    private TreeNode<MovimentoRisto> movimentiRisto;

    private ArrayList<Nota> noteScontrino;

    private boolean isClosed;

    private Cliente clienteDaAssociare;
    private VenditaVoceGenerica venditaVoceGenerica;

    /**
     * Selects which input dialog showOperationDialog opens.
     */
    private enum InsertOperationDialog {
        CF,
        LOTTERIA,
        EMAIL
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState, R.layout.dialog_pagamenti);
        // Full width, with height following content.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // These views start hidden and are shown below only when configuration allows.
        arrotondamentoLayout.setVisibility(View.GONE);

        posIcon.setVisibility(View.GONE);
        cashIcon.setVisibility(View.GONE);

        llScontoTot.setVisibility(View.GONE);

        btnSaveAcconto.setVisibility(View.GONE);
        // Takeaway/delivery tables save a new deposit; other tables complete an existing one.
        btnSaveAcconto.setText(thisTavolo.isTipoAspDom() ? "ACCONTO" : "COMPLETA ACCONTO");

        // Closing without printing is only for cashiers allowed management movements.
        if (cassiere.getFlagMovimentiGestionali())
            btnCloseWithoutPrint.setVisibility(View.VISIBLE);
        else
            btnCloseWithoutPrint.setVisibility(View.GONE);

        updateTotale(thisTotale);

        View.OnClickListener listenerGlob = view -> {
            // The toggle stores false or true in the icon tag, which the next click reads back.
            Boolean tmpFlag = false;
            switch (view.getId()) {
                case R.id.p_plus:
                    if (!totalOnFly.getText().toString().trim().isEmpty()) {
                        sumButtonClicked = true;
                        firstDigit = true;

                        // The tag counts "+" presses as an integer string and is shown under the
                        // sign. It must already hold an integer before the first press, or parsing
                        // throws.
                        p_plus.setTag(String.valueOf(Integer.parseInt(p_plus.getTag().toString()) + 1));

                        // the base amount is taken again when it is not set yet or after new keypad input
                        if (importoBaseSumButton == 0 || tastierinoNumeroClickEffettuato) {
                            importoBaseSumButton = Precision.round(Utils.zeroIfNullOrEmpty(totalOnFly.getText().toString()), 2, BigDecimal.ROUND_HALF_UP);
                        }

                        // Worked example: type 10 and press "+" to show 10.00; press again to show
                        // 20.00 with counter 2. Type 5 (the display is cleared first) and press
                        // "+": the base becomes 5, giving 25.00 with counter 3.
                        tmpTotale += importoBaseSumButton;

                        p_plus.setText(Html.fromHtml("<b>+</b>" + "<br/>" + p_plus.getTag().toString()));
                        p_plus.setTextSize(14);

                        totalOnFly.setText(Utils.decimalFormat(Precision.round(tmpTotale, 2, BigDecimal.ROUND_HALF_UP)));

                        tastierinoNumeroClickEffettuato = false;
                    }
                    break;
                case R.id.p_clear:
                    ConfirmDialog c = new ConfirmDialog(mContext);

                    MainLogger.getInstance(mContext).writeLog(cassiere, "CLICK CLEAR PAGAMENTI");
                    c.setTitle("Attenzione");
                    c.setSubtitle("Proseguendo,tutti i pagamenti saranno reimpostati e dovrai digitare tutti gli importi nuovamente.\nSe è stato effettuato un pagamento elettronico,questo verrà reimpostato.\nProseguire ?");
                    // Payments are reset only after confirmation.
                    c.setPositiveButton("Si,reimposta", view1 -> resetPagamenti());
                    c.setNegativeButton("Annulla", null);
                    c.show();
                    break;
                case R.id.p_cancel:
                    // Only the keypad is cleared; tmpTotale and the "+" counter are kept.
                    calculatorView.clearDigits();
                    totalOnFly.setText("");
                    break;
                case R.id.p_close:
                    MainLogger.getInstance(mContext).writeLog(cassiere, "CLICK CLOSE");
                    // Closing happens only after checkDeletePayment accepts. The flag is set
                    // before dismissing, and the operation is then cancelled.
                    checkDeletePayment(view1 -> {
                        isClosed = true;
                        dismiss();
                        iPayment.annullaOp();
                    });
                    break;
                case R.id.btnSaveAcconto:
                    String imp = totalOnFly.getText().toString().trim();
                    ClientePrenotazione clientePrenotazione = thisTavolo.getClienteAsporto();

                    // True when the keypad is empty or shows zero, checked both in the locale
                    // format and as a plain "0.00".
                    boolean accontoEqualsTotale = imp.isEmpty() || imp.equalsIgnoreCase(Utils.decimalFormat(0)) || imp.equalsIgnoreCase("0.00");

                    // Because && binds tighter than ||, this reads as "no payment entered, or
                    // change equals 0". Any nonzero change is rejected as exceeding the total.
                    if (bpContanti.isTextEmpty() && bpAssegni.isTextEmpty() && bpCredito.isTextEmpty() && bpCreditoFattura.isTextEmpty()
                            && bpCarte.isTextEmpty() && bpAssegni.isTextEmpty() && bpGiftCard.isTextEmpty() && bpPrepagata.isTextEmpty()
                            && bpSatispay.isTextEmpty() && bpSatisPayArgetea.isTextEmpty() || getResto() == 0) {

                        // Only takeaway/delivery tables with an ITavolo and no deposit yet get a
                        // new one. The table's ClientePrenotazione is dereferenced here, so such
                        // tables must have one.
                        if (thisTavolo.isTipoAspDom() && iPayment instanceof ITavolo &&
                                iPayment.getAcconto() == null) {
                            iPayment.setAcconto(new Acconto(0, clientePrenotazione.getNome(), clientePrenotazione.getCognome(), clientePrenotazione.getPhone(), 0, thisTavolo.getId(),
                                    DateController.internToday(), DateController.internToday(), thisTavolo.getDataConsegna(),
                                    clientePrenotazione.getNote(), AccontoStato.ATTIVO.ordinal()));
                        }

                        // Asks for confirmation when nothing was paid, or when the keypad is zero
                        // and both totals display the same text. Either way the same deposit
                        // completion runs.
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
                case R.id.btnCloseWithoutPrint:
                    // A true result here means the demo movement limit is reached, and the close
                    // is stopped.
                    if (dbHandler.canDoMovmentWithDemo(iPayment.getActivation())) {
                        MainLogger.getInstance(mContext).writeLog(cassiere, "E' STATO RAGGIUNTO IL NUMERO MASSIMO DI MOVIMENTI DEMO");
                        MessageController.generateMessage(mContext, DialogType.INFO, "*VERSIONE DIMOSTRATIVA*");
                        return;
                    }

                    // With a deposit, the keypad amount may not exceed the current total.
                    if (iPayment.getAcconto() != null && Utils.zeroIfNullOrEmpty(totalOnFly.getText().toString().trim()) > getCurrentTotale()) {
                        MessageController.generateMessage(mContext, DialogType.ERROR, "L'importo scelto non può superare l'importo totale");
                        return;
                    }

                    // The sum state is reset before the checks below, so it is lost even when a
                    // check aborts.
                    resetSumButton();

                    // An empty value is allowed. Otherwise only 16 characters (codice fiscale) or
                    // 11 (partita IVA) pass, and any other length is cleared.
                    if (!paymentFunAdapter.getItem(PaymentFunType.CODICE_FISCALE).getValue().isEmpty() &&
                            paymentFunAdapter.getItem(PaymentFunType.CODICE_FISCALE).getValue().length() != 16 &&
                            paymentFunAdapter.getItem(PaymentFunType.CODICE_FISCALE).getValue().length() != 11) {
                        MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Codice Fiscale/P.IVA non valida!", null);
                        paymentFunAdapter.resetValue(PaymentFunType.CODICE_FISCALE);
                        return;
                    }

                    // A lottery code cannot be used when closing without printing.
                    if (!paymentFunAdapter.getItem(PaymentFunType.LOTTERIA).getValue().isEmpty()) {
                        MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Non è possibile utilizzare il Codice Lotteria per questa operazione!", null);
                        return;
                    }

                    checkPaymentDigitMovGest();
                    break;
                case R.id.invoice:
                    // Only an 8-character lottery code blocks the invoice and resets payments. A
                    // non-empty code of another length passes.
                    if (paymentFunAdapter.getItem(PaymentFunType.LOTTERIA).getValue().length() > 0) {
                        if (paymentFunAdapter.getItem(PaymentFunType.LOTTERIA).getValue().length() == 8) {
                            resetPagamenti();
                            MessageController.generateMessage(mContext, cassiere, DialogType.INFO, "E' possibile partecipare alla lotteria scontrini soltanto con metodo di pagamento elettronico.", null);
                            return;
                        }
                    }

                    // Any movement of type "RE" (case-insensitive) blocks the invoice.
                    for (MovimentoRisto m : movimentiRisto.toValueList()) {
                        if (m.getTipo().equalsIgnoreCase("RE")) {
                            MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Nel documento è presente un reso.\nSi prega di effettare il doumento di reso", null);
                            return;
                        }
                    }

                    Contatore contatoreFattura = dbHandler.getContatoreFattura(configuration.getSerieFatturaDiretta());

                    // The counter stores its year as text and is compared as a string with the
                    // current year. A missing counter skips the prompt and prints directly.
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

        View.OnClickListener listenerPaymentFun = view -> {
            PaymentFunType funType = (PaymentFunType) view.getTag();
            MainLogger.getInstance(getContext()).writeLog(cassiere, "CLICCATA FUNZIONE : " + funType.toString());
            switch (funType) {
                case NOTE:
                    // Customer notes are preloaded only when a customer is associated.
                    InsertEditNoteDialog insertEditNote = new InsertEditNoteDialog(mContext, noteScontrino, clienteDaAssociare != null ? clienteDaAssociare.getNote() : "", modelloFiscale.getRowSize());
                    insertEditNote.setOnDismissListener(dialog -> {
                        noteScontrino = insertEditNote.getNote();
                        // The flag is set only for a non-null, non-empty note list.
                        paymentFunAdapter.updateValue(PaymentFunType.NOTE, noteScontrino != null && !noteScontrino.isEmpty());
                    });
                    insertEditNote.show();
                    break;
                case CODICE_FISCALE:
                    ConfirmDialog cfd = new ConfirmDialog(mContext);

                    // Codice fiscale and lottery code are mutually exclusive; entering one clears
                    // the other after confirmation.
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

                    // The lottery requires a sale total of at least 1.
                    if (thisTotale < 1) {
                        MessageController.generateMessage(mContext, cassiere, DialogType.INFO, "Per partecipare alla lotteria scontrini è necessario effettuare vendite pari o superiori ad 1 €", null);
                        return;
                    }

                    // This check runs before any overwrite prompt, so a failed check shows no
                    // prompt.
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
                    // The person count is truncated to int and kept at least 1: 0 becomes 1, 3.7
                    // becomes 3.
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

                    // A generic item is refused while a basic card is inserted.
                    if (iPayment.getCardBasicInserted() != null) {
                        new CustomDialog(mContext,
                                "Attenzione",
                                "Non è possibile utilizzare la voce generica al momento!", DialogType.WARNING)
                                .show();
                        return;
                    }

                    // The uncollected (credito) amount is added back into the displayed difference
                    // and the button is cleared before choosing the generic item. Example:
                    // difference 5.00 with credito 20.00 shows 25.00.
                    if (configuration.isXml70() && bpCredito.getMoney() > 0) {
                        cdg = new ConfirmDialog(mContext, "Attenzione", "La tipologia di pagamento non riscosso non consente l'utlizzo della voce generica.");
                        cdg.setPositiveButton("Avanti", v1 -> {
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

                    // Acts as a toggle: an existing generic item is removed after confirmation;
                    // otherwise a new one is chosen.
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
                    if (!paymentFunAdapter.getItem(PaymentFunType.SC_DIGITALE).getValue().isEmpty()) {
                        cfdWow.setTitle("Attenzione");
                        // The value is either "qrcode" (any case) or an email, and each gets its
                        // own removal prompt.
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

                    // If either the adapter value or the field is set, the click goes to removal,
                    // which clears both.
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
                    // The keypad is read, then cleared with the sum state before validation, so a
                    // rejected discount loses the typed amount.
                    double importo = Utils.zeroIfNullOrEmpty(totalOnFly.getText().toString().trim());
                    totalOnFly.setText("");
                    resetSumButton();

                    double totale = Utils.zeroIfNullOrEmpty(pt2.getText().toString());

                    if (iPayment.showDialogWrongDiscount(importo, true)) return;

                    // The value discount is compared with the displayed total, not recomputed.
                    if (importo > totale) {
                        MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Si prega di digitare un importo inferiore al totale vendita", null);
                        return;
                    }

                    // The total is refreshed before the discount is shown and the mixed payments
                    // are checked again.
                    if (iPayment.addScontoAlTotale(importo, 1, 0)) {
                        updateTotale(getTotale());
                        showScontoTotale(importo);
                        checkPricePagamentiMisti(0, false);
                    } else {
                        MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Si prega di digitare un importo inferiore al totale vendita", v1 -> resetSumButton());
                    }
                    break;
                case SCONTO_PERC:
                    double perc = Utils.zeroIfNullOrEmpty(totalOnFly.getText().toString().trim());
                    totalOnFly.setText("");
                    resetSumButton();

                    // The stored return total is negated and added back, so the percentage applies
                    // to the total before returns. Example: getTotale 50 and a return of -10 give
                    // a base of 60, so 10% is 6.00.
                    double resoVal = dbHandler.getTotaleResoByTavoloAndConto(thisTavolo.getId(), thisTavolo.getIdSala(), thisTavolo.getCurrentConto().getConto()) * -1;
                    double totaleParziale = getTotale() + resoVal;
                    double valScontato = (totaleParziale * perc) / 100;
                    // Half-up to cents. 33.33 at 15% is 4.9995, which becomes 5.00.
                    valScontato = Precision.round(valScontato, 2, BigDecimal.ROUND_HALF_UP);

                    if (iPayment.showDialogWrongDiscount(valScontato, true)) return;

                    if (valScontato > totaleParziale) {
                        MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Lo sconto percentuale calcolato sul totale non può superare il valore del totale", null);
                        return;
                    }

                    // Zero is only rejected after the discount checks, since it yields a 0.00
                    // discount that passes them.
                    if (perc == 0) {
                        MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Si prega di digitare un importo corretto", null);
                        return;
                    }

                    // The percentage goes as the third argument; a value discount passes 0 there.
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

        paymentFunAdapter = new PaymentFunAdapter(getContext(), getFunActive(), listenerPaymentFun);
        // The split count starts from the covers of the table's current bill.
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

        // With no configuration, the POS and drawer icons stay hidden with no tag, and the keypad
        // mode, display write and deposit button are skipped.
        if (configuration != null) {
            if (configuration.havePagamentiElettronici() || configuration.haveSatispay())
                posIcon.setVisibility(View.VISIBLE);
            // The tag is set together with visibility, so the Boolean cast in the click handler
            // finds a value whenever the icon can be clicked.
            posIcon.setTag(configuration.havePagamentiElettronici() || configuration.haveSatispay());

            if (drawerConfiguration != null)
                cashIcon.setVisibility(View.VISIBLE);
            cashIcon.setTag(drawerConfiguration != null);

            // Basic activations never get the digital receipt entry; Olivetti models get it
            // without a query.
            if (modelloFiscale != null && !iPayment.getActivation().isBasic()) {
                if (modelloFiscale.isAxonFiscal()) {
                    // The Axon capability query runs off the UI thread, and the result is applied
                    // on it. mContext must be an Activity, and the entry may appear after the
                    // dialog is shown.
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

            // The keypad may enter amounts in cents, per configuration.
            calculatorView.setInCentesimi(configuration.getKeyboardMode().isCentesimi());
            calculatorView.addClickListner(view -> {
                // After a "+" press, the first keypad digit wipes the display so the next amount
                // starts empty. Setting the keypad flag makes the next "+" take a new base.
                if (firstDigit && sumButtonClicked) {
                    firstDigit = false;
                    totalOnFly.setText("");
                    calculatorView.clearDigits();
                }

                tastierinoNumeroClickEffettuato = true;
            });

            iPayment.writeOnDisplay(getMovimentiRisto(), null, getCurrentTotale(), 0.0);

            // The deposit button shows for an existing deposit not in delivery, or for any
            // takeaway/delivery table.
            if ((iPayment.getAcconto() != null && !iPayment.accontoInConsegna()) || thisTavolo.isTipoAspDom())
                btnSaveAcconto.setVisibility(View.VISIBLE);
        }

        // A direct WyDelivery invoice is clicked automatically after layout. When the flag is set,
        // iPayment must be an ITavolo for the cast.
        if (emettiFatturaDirettaWydelivery && ((ITavolo) iPayment).getOrdineWyDelivery() != null) {
            btnInvoice.post(() -> btnInvoice.performClick());
        }

        // Payments are loaded after the view is laid out.
        v.post(this::loadPagamenti);

        return v;
    }

}
