package it.obvedor.wycash.dialogs.tavolo;

import android.content.Context;
import android.os.AsyncTask;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.gridlayout.widget.GridLayout;
import androidx.recyclerview.widget.RecyclerView;
import it.brasabex.guielementlibrary.CalculatorView;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.PaymentFunAdapter;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.controllers.PosController;
import it.obvedor.wycash.dialogs.choose.ChooseOpDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomOperationDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.dialogs.custom.DialogFragmentCustom;
import it.obvedor.wycash.eletronicpayment.response.ElettronicPagamentoPosResponse;
import it.obvedor.wycash.evalue.ChooseOp;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.PaymentFunType;
import it.obvedor.wycash.evalue.ScDigitaleSendType;
import it.obvedor.wycash.gui.PaymentButton;
import it.obvedor.wycash.interfaces.tavolo.IPayment;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.ItemView;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.pos.AbstractPosCF;
import it.obvedor.wycash.models.stampa.ItemInvoicePrintable;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.printers.AbstractPrinter;
import it.obvedor.wycash.workers.eletronicpayment.PrintErrorPosWorker;
import it.obvedor.wycash.workers.printer.tavolo.display.WriteOnAxonExternalDisplayWorker;

import org.apache.commons.lang3.StringUtils;

public class PaymentsDialog extends DialogFragmentCustom {

    private AppCompatButton btnCloseWithoutPrint;
    private AppCompatButton p_cancel;
    private CalculatorView calculatorView;
    private ImageView posIcon, cashIcon;
    private ImageButton p_close;
    private boolean isClosed = false;
    private AppCompatTextView totalOnFly;
    private PaymentFunAdapter paymentFunAdapter;
    private RecyclerView paymentFunView;

    private CustomProgressDialog customProgressDialog;

    /**
     * Opens a progress dialog and starts the card payment for totale on posCF. Every listener
     * outcome routes either to completing the invoice or to manageErrorPaymentPos with the same
     * totale.
     */
    private void launcPaymentPosFattura(final AbstractPosCF posCF, double totale, final ItemInvoicePrintable itemInvoicePrintable) {

        customProgressDialog = new CustomProgressDialog(mContext, "Attendere", "Avvio transazione pagamento elettronico ...");
        customProgressDialog.show();

        PosController.launchPaymentPos(mContext, posCF, customProgressDialog, totale, new PosController.PagamentoListner() {

            @Override
            public void CompletePagamento(double importo, ElettronicPagamentoPosResponse posResponse) {
                // The invoice is completed with the terminal's response. This is also the path
                // taken when the cashier confirms a transaction manually.
                completeFatturaPos(posCF, itemInvoicePrintable, posResponse);
            }

            @Override
            public void ErrorPagamento(String m2, String stampa, boolean fromPos, boolean stampaErrore) {
                // The error is reported before the progress dialog closes. The first argument is
                // true only here, unlike the cancel and fiscal-check paths.
                manageErrorPaymentPos(true, m2, "", totale, 0, 0);
                customProgressDialog.dismiss();
                // An error receipt is printed only when the terminal asks for it and sent
                // non-empty text. Printing runs on the thread pool, off the UI thread.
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
                    // Confirming builds a synthetic "OK" response for the same importo and reuses
                    // CompletePagamento. A confirmed transaction is then handled exactly like a
                    // real approval.
                    CompletePagamento(importo, new ElettronicPagamentoPosResponse("", "OK", "ConfirmByClient", "", importo, 0));
                });
                confirmDialog.setNegativeButton(R.string.cancelTransaction, v -> {
                    MainLogger.getInstance(mContext).writeLog(cassiere, "TRANSAZIONE ANNULLA DAL CASSIERE");
                    // Rejecting goes through CancelPagamento, so it dismisses the progress dialog
                    // and reports as a non-error cancellation.
                    CancelPagamento();
                });
                confirmDialog.show();
            }

        });
    }


    private Cassiere cassiere;
    private IPayment iPayment;
    private Configuration configuration;
    private Context mContext;
    private AppCompatTextView pt1, pt2, pt3, pt4;
    private double resto;
    private CardView arrotondamentoLayout, llScontoTot;
    private GridLayout gridPayment;
    private PaymentButton bpContanti;
    private AppCompatTextView p_pt2;
    private AppCompatButton p_clear;
    private AppCompatButton btnInvoice;
    private AppCompatButton btnSaveAcconto;
    private AppCompatButton p_plus;
    private boolean contantiPaid = false;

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
     * bpContanti must already be assigned. A paid cash button shows success and stops taking
     * clicks, so cash cannot be applied twice. Resetting re-enables it.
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
     * Returns an empty string until the views are bound.
     */
    public String getWritedOnDisplay() {
        if (p_pt2 != null)
            return p_pt2.getText().toString().trim();
        return "";
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog window exists only once super.onStart() has run. The window is then stretched
        // to full width while its height follows the content.
        Window window = getDialog().getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Returns an empty string until the views are bound.
     */
    public String getTotaleDisplay() {
        if (pt2 != null)
            return pt2.getText().toString().trim();
        return "";
    }


    /**
     * EMAIL asks for an address, and QRCODE stores the literal "qrcode". EMAIL_OR_QRCODE lets the
     * cashier pick one of the two. Any other type does nothing.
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
                    // Closing the chooser without a choice leaves the digital-receipt value
                    // untouched.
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

    private enum InsertOperationDialog {CF, LOTTERIA, EMAIL}

    /**
     * Builds a one-field input dialog whose Apply button validates the text. It stores the text in
     * paymentFunAdapter only if the text passes. On a failed check the dialog usually stays open
     * so the cashier can retype.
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
                // The limit of 16 fits a codice fiscale, and an 11-character P.IVA is also
                // accepted below.
                codiceFiscaleEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                clickListener = v1 -> {
                    String errore = "";
                    // Empty input shows this warning and clears the value. It then also fails the
                    // length check, which shows a second warning and keeps the dialog open.
                    if (codiceFiscaleEditText.getText().toString().trim().isEmpty()) {
                        MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Nessun Codice Fiscale/P.IVA inserita", null);
                        paymentFunAdapter.resetValue(PaymentFunType.CODICE_FISCALE);
                    }
                    if (codiceFiscaleEditText.getText().toString().trim().length() != 16 && codiceFiscaleEditText.getText().toString().trim().length() != 11) {
                        MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Codice Fiscale/P.IVA non valida!", null);
                        return;
                    }
                    // The codice fiscale check runs first, and its result is overwritten by the
                    // P.IVA check when the input has 11 characters.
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
                // The receipt amounts are checked before the dialog opens. If they fail, no
                // lottery prompt is shown at all.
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
                    // A lottery code must be exactly 8 characters. Anything shorter keeps the
                    // dialog open.
                    if (codiceFiscaleEditText.getText().toString().trim().length() != 8) {
                        MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Codice lotteria non valido!", null);
                        return;
                    }
                    paymentFunAdapter.updateValue(PaymentFunType.LOTTERIA, codiceFiscaleEditText.getText().toString().trim());
                    // The amounts are checked again after the code is stored. If they no longer
                    // qualify, the code is cleared, and the dialog closes either way.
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
                        return;
                    }
                    MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Email non valida!", null);
                    paymentFunAdapter.resetValue(PaymentFunType.SC_DIGITALE);
                    customOperationDialog.dismiss();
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
        // Enter on key-down runs the same handler as Apply. Returning false lets the key event
        // continue to the default handling.
        codiceFiscaleEditText.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        finalClickListener.onClick(v);
                }
            }
            return false;
        });
        customOperationDialog.addView(new ItemView<AppCompatEditText>(codiceFiscaleEditText));
        // For email, a non-empty address from the attached fidelity card is prefilled, with the
        // cursor placed at its end.
        if (insertOperationDialog.equals(InsertOperationDialog.EMAIL) && iPayment.getFidelity() != null && !iPayment.getFidelity().getEmail().isEmpty()) {
            codiceFiscaleEditText.setText(iPayment.getFidelity().getEmail());
            codiceFiscaleEditText.setSelection(iPayment.getFidelity().getEmail().length());
        }
        customOperationDialog.setPositiveButton("Applica", clickListener);
        // Focus is requested once the dialog is showing, so the field is ready for typing.
        customOperationDialog.setOnShowListener(dialog -> codiceFiscaleEditText.requestFocus());
        customOperationDialog.show();
    }


    /**
     * An empty or missing total in pt1 reads as 0.
     */
    public double getCurrentTotale() {
        return Utils.zeroIfNullOrEmpty(pt1.getText().toString().trim());
    }


    /**
     * The sign of totale is dropped, so -3.50 and 3.50 both give a resto of 3.50. iPayment is told
     * the change before it is told to close with importo and resto. The external display gets the
     * original signed totale, not resto.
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
