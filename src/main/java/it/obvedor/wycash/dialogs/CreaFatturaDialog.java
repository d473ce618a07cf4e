/*
 * Collects the data for a new invoice and, on confirmation, builds an ItemInvoicePrintable that
 * the caller reads through getItemInvoicePrintable after the dialog closes. The data covers the
 * customer, the next number of the invoice series, the date, payment, destination, copies, notes
 * and the public administration fields. onCreate loads the DB handler, activation object and
 * configuration, which onCreateView then uses to fill the payment spinner, the series number and
 * the customer card. One listener routes every button click. The customer, the notes, the series
 * and two payment-selection flags are shared across the handlers. If the dialog is dismissed
 * through the cancel button, the result stays null.
 */
package it.obvedor.wycash.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;

import it.brasabex.guielementlibrary.DataTimePicker;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.anagrafica.customer.NewOrEditCustomerDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomOperationDialog;
import it.obvedor.wycash.dialogs.custom.DialogFragmentCustom;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.interfaces.fatture.gyb.IGybRecoverCode;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.Contatore;
import it.obvedor.wycash.models.ItemView;
import it.obvedor.wycash.models.Nota;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.customer.Cliente;
import it.obvedor.wycash.models.customer.Destinazione;
import it.obvedor.wycash.models.customer.RiferimentoAmministrativo;
import it.obvedor.wycash.models.ftpa.FTPAData;
import it.obvedor.wycash.models.ftpa.PagamentoFTPA;
import it.obvedor.wycash.models.ftpa.RiferimentoOrdineFattura;
import it.obvedor.wycash.models.stampa.ItemInvoicePrintable;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.workers.ftpa.gyb.GetGYBInvoiceRecoverCodeAPIWorker;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;

public class CreaFatturaDialog extends DialogFragmentCustom {

    /**
     * Fragment tag passed to the superclass in show.
     */
    private final static String TAG = "dialog_crea_fattura";
    private final String title;
    /**
     * Set true once the user picks a payment themselves; after that, changing the customer no
     * longer replaces the payment with the customer's default.
     */
    private boolean changedPayment;
    /**
     * Spinner position that code has just selected and whose selection callback is still pending;
     * -1 means none pending.
     */
    private int programmaticPaymentPosition = -1;
    private DBHandler dbHandler;
    private Cliente cliente;
    private AppCompatEditText fattNum;
    private AppCompatTextView ibanPayment, lbTitle;
    private AppCompatSpinner spinnerPaymentType, spnDestinazioneFatt;
    private ImageButton editCustomer;
    private ImageButton searchAnnulla;
    private ImageButton searchSeleziona;
    private ImageButton searchCustomer;
    private AppCompatButton resetContatoriFattura;
    private DataTimePicker fattDate;
    private AppCompatSpinner spinnerRiferimenti, spinnerCopie;
    private AppCompatEditText txtRiferimentoOrdine, txtCig, txtCup;
    private DataTimePicker txtDataOrdine;
    private Cassiere cassiere;
    /**
     * Chooses between the direct-invoice series and the normal series in initializeInvoiceSerie.
     */
    private final boolean directInvoice;
    private LinearLayout llCliente, llPubblicaAmministrazione;
    /**
     * Backing list of the payment spinner; createViewCliente also searches it for the customer's
     * default payment.
     */
    private ArrayList<PagamentoFTPA> payments;
    /**
     * Result of the dialog, set by applyHandler just before dismiss.
     */
    private ItemInvoicePrintable itemInvoicePrintable;
    private ArrayList<Nota> note;
    private ImageButton btNote;
    /**
     * Invoice series in use; it keys every counter read, reset and duplicate check in this dialog.
     */
    private String serie;
    private ActivationObject ao;
    private Configuration configuration;

    /**
     * Leaves the notes null and the title empty.
     */
    public CreaFatturaDialog(Cliente cliente, Cassiere cassiere, boolean directInvoice) {
        this(cliente, cassiere, directInvoice, null);
    }

    public CreaFatturaDialog(Cliente cliente, Cassiere cassiere, boolean directInvoice, ArrayList<Nota> note) {
        // An empty title keeps the title that the layout already shows, because onCreateView only
        // sets non-empty titles.
        this("", cliente, cassiere, directInvoice, note);
    }

    public CreaFatturaDialog(String title, Cliente cliente, Cassiere cassiere, boolean directInvoice, ArrayList<Nota> note) {
        this.cliente = cliente;
        this.title = title;
        this.cassiere = cassiere;
        this.directInvoice = directInvoice;
        this.note = note;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These are loaded here because onCreateView and the handlers read them later.
        dbHandler = DBHandler.getInstance(getContext());
        ao = WycashApplication.getAo(getContext());
        configuration = WycashApplication.getCf(getContext());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        @SuppressLint("InflateParams") View mView = super.onCreateView(inflater, container, savedInstanceState, R.layout.dialog_crea_fattura);
        // Hides the public administration fields at first; any code except 4 hides them, and
        // createViewCliente shows them for a customer of type 4.
        hidePubblicaAmministrazioneLayout(2);
        if (!StringUtils.isEmpty(title))
            lbTitle.setText(title);

        resetContatoriFattura.setOnClickListener(dialogHanlder);

        searchAnnulla.setOnClickListener(dialogHanlder);
        editCustomer.setOnClickListener(dialogHanlder);
        searchSeleziona.setOnClickListener(dialogHanlder);
        searchCustomer.setOnClickListener(dialogHanlder);
        btNote.setOnClickListener(dialogHanlder);
        // Without edit permission or without a customer, the edit button is hidden;
        // searchCustomerHandler shows it again once a customer is picked and the cashier has
        // permission.
        if (!cassiere.getFlagModificaClienti() || cliente == null) {
            editCustomer.setVisibility(View.INVISIBLE);
        }
        // The payment spinner is filled before the customer card is built, because
        // createViewCliente looks up the default payment in payments and reads changedPayment.
        populatesPaymentSpinner();
        initializeInvoiceSerie();
        initData();
        if (cliente != null) {
            llCliente.addView(createViewCliente(cliente));
        }
        // Preselects the second entry of the copies spinner; applyHandler later parses the text of
        // the selected entry as an integer.
        spinnerCopie.setSelection(1);

        return mView;
    }

    @Override
    protected void bindView(View v) {

        // Every widget field used by the other methods is assigned here, so this must run before
        // they touch any view.
        spnDestinazioneFatt = v.findViewById(R.id.destinazioneFatt);
        editCustomer = v.findViewById(R.id.btEdit);
        searchAnnulla = v.findViewById(R.id.searchAnnulla);
        searchSeleziona = v.findViewById(R.id.searchSeleziona);
        searchCustomer = v.findViewById(R.id.btSearch);
        ibanPayment = v.findViewById(R.id.ibanPayment);
        lbTitle = v.findViewById(R.id.lbTitle);
        resetContatoriFattura = v.findViewById(R.id.resetContatoriFattura);
        spinnerRiferimenti = v.findViewById(R.id.spinnerRiferimenti);
        txtRiferimentoOrdine = v.findViewById(R.id.txtRiferimentoOrdine);
        txtCig = v.findViewById(R.id.txtCig);
        txtCup = v.findViewById(R.id.txtCup);
        txtDataOrdine = v.findViewById(R.id.txtDataOrdine);
        llCliente = v.findViewById(R.id.llCliente);
        spinnerCopie = v.findViewById(R.id.numeroCopie);
        fattDate = v.findViewById(R.id.fattDate);
        fattNum = v.findViewById(R.id.fattNum);
        spinnerPaymentType = v.findViewById(R.id.paymentType);
        btNote = v.findViewById(R.id.btNote);
        llPubblicaAmministrazione = v.findViewById(R.id.llPubblicaAmministrazione);
    }

    /**
     * Picks the series from the configuration, then shows the next number from that series'
     * counter.
     */
    private void initializeInvoiceSerie() {
        if (directInvoice) {
            serie = configuration.getSerieFatturaDiretta();
        } else
            serie = configuration.getSerieFattura();
        initializeInvoiceNumberEditText(dbHandler.getContatoreFattura(serie));
    }

    private void initializeInvoiceNumberEditText(Contatore contatore) {
        // The next number is the counter plus one, for example a stored counter of 41 shows 42,
        // and a series with no counter shows 1.
        long count = contatore == null ? 0 : contatore.getContatore();
        fattNum.setText(String.valueOf(count + 1));
        // The number can't be typed; it changes only through the counter reset in
        // SetContatoreFattura.
        fattNum.setEnabled(false);
        fattNum.setSelection(fattNum.getText().toString().trim().length());
        // Shows the soft keyboard while the number field has focus and hides it when focus leaves,
        // if the dialog has a window.
        fattNum.setOnFocusChangeListener((v, hasFocus) -> {
            if (getDialog().getWindow() != null) {
                if (hasFocus)
                    getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                else
                    getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        });
    }

    private void initData() {
        // The invoice date defaults to today; the order date is cleared so the confirm check sees
        // it as null unless the user sets one.
        fattDate.setData(Calendar.getInstance().getTime());
        txtDataOrdine.removeData();
    }

    private void populatesPaymentSpinner() {
        payments = dbHandler.getPagamentiFtpa();
        ibanPayment.setText("");
        spinnerPaymentType.setAdapter(new ArrayAdapter<>(getContext(), R.layout.item_spinner, payments));
        if (cliente != null) {
            // Selects the payment whose id equals the customer's default payment and shows its
            // IBAN.
            int index = Utils.findItem(payments, ftpa -> ftpa.getId() == cliente.getPagamentoDefault());
            spinnerPaymentType.setSelection(index);
            showIbanSelected(index);
        }
        // Selections made above by code don't count as a user choice.
        changedPayment = false;
        // The listener is attached only after 200 ms, so selection callbacks that arrive earlier,
        // such as those caused by setting the adapter and selection above, are not seen and don't
        // set changedPayment.
        spinnerPaymentType.postDelayed(() -> spinnerPaymentType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A callback for the position that createViewCliente selected is only the echo of
                // that call; any other position means the user chose. Example: code selects 3
                // while 0 is shown, the callback for 3 leaves changedPayment false, and a later
                // pick of 5 sets it true.
                if (position != programmaticPaymentPosition)
                    changedPayment = true;
                // Cleared after each callback, so only the first callback after a programmatic
                // selection is ignored.
                programmaticPaymentPosition = -1;
                showIbanSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        }), 200);
    }

    /**
     * Clears the IBAN label first, so a payment without an IBAN leaves it blank and doesn't keep
     * the previous payment's IBAN.
     */
    private void showIbanSelected(int index) {
        ibanPayment.setText("");
        if (spinnerPaymentType.getItemAtPosition(index) != null && spinnerPaymentType.getItemAtPosition(index) instanceof PagamentoFTPA && StringUtils.isNotEmpty((((PagamentoFTPA) spinnerPaymentType.getItemAtPosition(index))).getIban())) {
            ibanPayment.setText(String.format("IBAN : %s", ((PagamentoFTPA) spinnerPaymentType.getItemAtPosition(index)).getIban()));
        }
    }

    /**
     * Shared by all buttons; it dispatches on the view id.
     */
    final View.OnClickListener dialogHanlder = view -> {
        switch (view.getId()) {
            case R.id.searchAnnulla:
                dismiss();
                break;
            case R.id.resetContatoriFattura:
                resetContatoriFatturaHandler();
                break;
            case R.id.btEdit:
                editCustomerHandler();
                break;
            case R.id.btNote:
                noteHandler();
                break;
            case R.id.searchSeleziona:
                // Confirm checks in order: a customer, a non-empty invoice number, then the order
                // fields. The order check passes when CIG, CUP and order date are all blank, or
                // when an order reference is typed. For example, a CIG with a blank reference
                // shows the info message and nothing is built.
                if (this.cliente != null) {
                    // Tested only after the customer check.
                    if (fattNum.getText().toString().trim().isEmpty()) {
                        MessageController.generateMessage(getContext(), cassiere, DialogType.ERROR, "Inserire un numero di fattura valido!", null);
                    } else if (StringUtils.isEmpty(txtCig.getText().toString().trim()) &&
                            StringUtils.isEmpty(txtCup.getText().toString().trim()) && txtDataOrdine.getData() == null
                            || !StringUtils.isEmpty(txtRiferimentoOrdine.getText().toString())) {
                        // CIG, CUP or order date require the purchase order reference
                        if (ao.getFatturaTipo() == 3 && configuration.getGetYourBillSetup() != null)
                            retryGYBRecoverCode();
                        else
                            applyHandler("");
                    } else
                        MessageController.generateMessage(getContext(), cassiere, DialogType.INFO, "E' necessario inserire il riferimento ordine di acquisto!", null);
                } else {
                    // Confirming with no customer builds nothing and keeps the dialog open.
                    MessageController.generateMessage(getContext(), cassiere, DialogType.INFO, "Selezionare un cliente dalla lista!", null);
                }
                break;
            case R.id.btSearch:
                searchCustomerHandler();
                break;
        }
    };

    /**
     * Asks the worker for a recover code for the shown invoice number. On success the code goes
     * into applyHandler, and on error the message is shown with no result built. When a new auth
     * token is requested, the stored auth is reset and a fresh worker repeats the call.
     */
    private void retryGYBRecoverCode() {
        GetGYBInvoiceRecoverCodeAPIWorker gybRecoverCodeAPIWorker = new GetGYBInvoiceRecoverCodeAPIWorker(getContext(), configuration, dbHandler, new IGybRecoverCode() {
            @Override
            public void OperationSuccess(String code) {
                applyHandler(code);
            }

            @Override
            public void OperationError(String message) {
                MessageController.generateMessage(getContext(), cassiere, DialogType.ERROR, message, null);
            }

            @Override
            public void OperationRequestAuthToken() {
                WycashApplication.resetGYBAuth();
                retryGYBRecoverCode();
            }
        }, cassiere, Integer.parseInt(fattNum.getText().toString()));
        gybRecoverCodeAPIWorker.execute();
    }

    /**
     * Builds the result from the widgets, with both dates converted to the Italian pattern. The
     * administrative reference is passed only for customer type 4 with a non-empty list, picked at
     * the spinner position, otherwise null. Any exception is logged and shown, and the dialog
     * stays open.
     */
    private void applyHandler(String code) {
        try {
            String fDate = DateController.toItalianPatternData(fattDate.getDataInternational());
            String orderDate = DateController.toItalianPatternData(txtDataOrdine.getDataInternational());
            this.itemInvoicePrintable = new ItemInvoicePrintable(cliente, fDate, Integer.parseInt(fattNum.getText().toString()), Integer.parseInt(spinnerCopie.getSelectedItem().toString()),
                    (PagamentoFTPA) spinnerPaymentType.getSelectedItem(), new FTPAData(txtCig.getText().toString().trim(), txtCup.getText().toString().trim(),
                    cliente.getTipoSoggetto() == 4 ? !cliente.getRiferimentiAmministrativi().isEmpty() ? cliente.getRiferimentiAmministrativi().get(spinnerRiferimenti.getSelectedItemPosition()) : null : null,
                    new RiferimentoOrdineFattura(txtRiferimentoOrdine.getText().toString(), orderDate)), cliente.isSplitPayment(), code, getDestSelected());
            // Notes are set after construction and may still be null when the user never opened
            // the note editor.
            this.itemInvoicePrintable.setNote(note);
            // Dismissal happens only after the result is stored, so a caller reading it on dismiss
            // sees the finished object.
            dismiss();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MessageController.generateMessage(getContext(), cassiere, DialogType.INFO, "Si è verificata una eccezione : " + e.getMessage(), null);
        }
    }

    /**
     * Uses the same list, getDestinazioniWithDef, that createViewCliente used to fill the
     * destination spinner, so the spinner position maps to the same destination.
     */
    private Destinazione getDestSelected() {
        return cliente.getDestinazioniWithDef(getContext()).get(spnDestinazioneFatt.getSelectedItemPosition());
    }

    /**
     * Opens the customer editor; when it closes with a customer, that customer replaces the
     * current one and the card is rebuilt. The rebuild also reapplies the default payment (if the
     * user hasn't changed it) and the public administration fields. Any exception shows the
     * select-customer message.
     */
    private void editCustomerHandler() {
        try {
            if (cliente != null) {
                NewOrEditCustomerDialog newOrEditCustomerDialog = new NewOrEditCustomerDialog(cliente, null, cassiere, null, "C");
                newOrEditCustomerDialog.setOnDismissListener(dialog -> {
                    if (newOrEditCustomerDialog.getCliente() != null) {
                        cliente = newOrEditCustomerDialog.getCliente();
                        llCliente.removeAllViews();
                        llCliente.addView(createViewCliente(cliente));
                    }
                });
                newOrEditCustomerDialog.show(getChildFragmentManager());
            }
        } catch (Exception e) {
            MessageController.generateMessage(getContext(), cassiere, DialogType.INFO, "Selezionare un cliente dalla lista!", null);
        }
    }

    private void noteHandler() {
        // The editor gets the current notes, the customer's notes or an empty string, and the row
        // size of the invoice model.
        InsertEditNoteDialog datePickerDialog = new InsertEditNoteDialog(getContext(), note, cliente != null ? cliente.getNote() : "", configuration.getModelloFattura().getRowSize());
        // Whatever the editor returns on close replaces the stored notes.
        datePickerDialog.setOnDismissListener(dialog -> note = datePickerDialog.getNote());
        datePickerDialog.show();
    }

    /**
     * A picked customer replaces the current one, the edit button appears if the cashier may edit
     * customers, and the card is rebuilt; closing the search with no pick changes nothing.
     */
    private void searchCustomerHandler() {
        SearchCustomersDialog searchCustomersDialog = new SearchCustomersDialog(null, cassiere, "Ricerca Clienti");
        searchCustomersDialog.setOnDismissListener(dialog -> {
            if (searchCustomersDialog.getCliente() != null) {
                cliente = searchCustomersDialog.getCliente();
                llCliente.removeAllViews();
                if (cassiere.getFlagModificaClienti())
                    editCustomer.setVisibility(View.VISIBLE);
                llCliente.addView(createViewCliente(cliente));
            }
        });
        searchCustomersDialog.show(getChildFragmentManager());
    }

    /**
     * Lets the user set the series counter by typing the last issued invoice number. The next
     * number is that value plus one.
     */
    private void resetContatoriFatturaHandler() {
        CustomOperationDialog customOperationDialog = new CustomOperationDialog(getContext());
        customOperationDialog.setTitle("Reimposta Contatore Fattura");
        customOperationDialog.setMessage("Inserisci il numero dell'ultima fattura emessa per la serie " + serie);
        AppCompatEditText appCompatEditText = new AppCompatEditText(getContext());
        appCompatEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        customOperationDialog.addView(new ItemView(appCompatEditText));
        customOperationDialog.setPositiveButton("Reimposta", view -> {
            Contatore contatore = dbHandler.getContatoreFattura(serie);
            String date = DateController.toItalianPatternData(fattDate.getDataInternational());
            int dbInvoiceNum = contatore != null ? contatore.getContatore() : -1;
            int invoiceNumInserted = Utils.zeroIfNullOrEmptyToInt(appCompatEditText.getText().toString());
            int newInvoiceNum = invoiceNumInserted + 1;
            // If an invoice with the next number already exists on the shown date in this series,
            // only a warning appears and the counter is untouched.
            if (dbHandler.getInvoiceByNumberAndDate(newInvoiceNum, date, serie) != null) {
                MessageController.generateMessage(getContext(), cassiere, DialogType.WARNING, "Documento già presente con lo stesso numero.", null);
            } else {
                ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), "Attenzione", "");
                // newInvoiceNum - 1 equals the number typed, so confirming stores the same value
                // as the direct path.
                confirmDialog.setPositiveButton("Continua", view1 -> SetContatoreFattura(newInvoiceNum - 1));
                confirmDialog.setNegativeButton("Annulla", null);
                // With a stored counter of 10: typing 10 gives 11, a gap of 1, and is stored at
                // once. Typing 15 gives 16, a gap of 6, and asks for confirmation. Typing 5 gives
                // 6, below 10, and asks for confirmation. Typing 9 gives 10, and neither check
                // fires, so it is stored at once.
                if (dbInvoiceNum != -1) {
                    if (dbInvoiceNum > newInvoiceNum) {
                        confirmDialog.setSubtitle("Numero di documento antecedente al numero memorizzato nel contatore.");
                        confirmDialog.show();
                    } else if (newInvoiceNum - dbInvoiceNum > 1) {
                        confirmDialog.setSubtitle("Numero di documento superiore al numero memorizzato nel contatore.");
                        confirmDialog.show();
                    } else
                        SetContatoreFattura(invoiceNumInserted);
                } else
                    SetContatoreFattura(invoiceNumInserted);
            }
        });
        customOperationDialog.show();
    }

    /**
     * Logs the reset, then resets the counter for the current year and series. On success the
     * counter is read back and the shown number becomes counter plus one; on failure an error is
     * shown and the shown number stays.
     */
    private void SetContatoreFattura(int invoiceNumInserted) {
        MainLogger.getInstance(getContext()).writeLog(cassiere, "REIMPOSTATO CONTATORE FATTURA " + invoiceNumInserted + " serie " + serie);
        if (dbHandler.resetContatoreFattura(invoiceNumInserted, String.valueOf(DateController.currentYear()), serie)) {
            Contatore contatore = dbHandler.getContatoreFattura(serie);
            long count = contatore == null ? 0 : contatore.getContatore();
            fattNum.setText(String.valueOf(count + 1));
            MessageController.generateMessage(getContext(), cassiere, DialogType.SUCCESS, "Contatore aggiornato correttamente", null);
        } else
            MessageController.generateMessage(getContext(), cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
    }

    /**
     * Besides inflating the customer card, this resets the widgets that depend on the customer.
     * These are the public administration section, the administrative references, the default
     * payment and the destinations, so each customer change must go through it.
     */
    private View createViewCliente(Cliente cliente) {
        LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = vi.inflate(R.layout.item_dialog_customer_search, null, false);
        ViewHolder holder = new ViewHolder(v);

        if (cliente != null) {
            // Type 1 shows first and last name; any other type shows the company name.
            if (cliente.getTipoSoggetto() == 1)
                holder.txtRagioneSociale.setText(cliente.getNome() + " " + cliente.getCognome());
            else
                holder.txtRagioneSociale.setText(cliente.getRagioneSociale());
            holder.txtRagioneSociale.setTextColor(getContext().getResources().getColor(R.color.Gray, getContext().getTheme()));
            holder.txtAddress.setText(cliente.getIndirizzoInfo(false));
            holder.txtCF.setText(cliente.getCf());
            holder.txtPiva.setText(cliente.getPiva());
            if (cliente.getCf().trim().isEmpty()) {
                holder.t2.setVisibility(View.INVISIBLE);
            } else {
                holder.t2.setVisibility(View.VISIBLE);
            }
            if (cliente.getPiva().trim().isEmpty()) {
                holder.t1.setVisibility(View.INVISIBLE);
            } else {
                holder.t1.setVisibility(View.VISIBLE);
            }
            // The same code that chooses the section's visibility also decides whether the
            // reference list is filled below.
            hidePubblicaAmministrazioneLayout(cliente.getTipoSoggetto());
            ArrayList<String> listRiferimenti = new ArrayList<>();
            if (cliente.getTipoSoggetto() == 4) {
                for (RiferimentoAmministrativo riferimentoAmministrativo : cliente.getRiferimentiAmministrativi()) {
                    listRiferimenti.add(riferimentoAmministrativo.getDescrizione());
                }
            }
            spinnerRiferimenti.setAdapter(new ArrayAdapter<>(getContext(), R.layout.item_spinner, listRiferimenti));

            // The default payment replaces the current one only when the user hasn't chosen one.
            // The position is marked as programmatic only when it differs, because Spinner fires
            // no selection callback when the selection stays the same, and a mark left pending
            // would swallow the user's next pick of that position.
            if (!changedPayment) {
                int index = Utils.findItem(payments, ftpa -> ftpa.getId() == cliente.getPagamentoDefault());
                if (index != spinnerPaymentType.getSelectedItemPosition())
                    programmaticPaymentPosition = index;
                spinnerPaymentType.setSelection(index);
            }

            ArrayList<String> listDestinazioni = new ArrayList<>();
            ArrayList<Destinazione> destinazioni = cliente.getDestinazioniWithDef(getContext());
            // Ends as the index of the last destination flagged predefinito, or 0 when none is
            // flagged.
            int error = 0;
            for (int i = 0; i < destinazioni.size(); i++) {
                listDestinazioni.add(destinazioni.get(i).getDescrizione());
                if (destinazioni.get(i).isPredefinito())
                    error = i;
            }
            spnDestinazioneFatt.setAdapter(new ArrayAdapter<>(getContext(), R.layout.item_spinner, listDestinazioni));
            spnDestinazioneFatt.setSelection(error);
        } else {
            // With no customer, the destination spinner is emptied.
            spnDestinazioneFatt.setAdapter(new ArrayAdapter<>(getContext(), R.layout.item_spinner, new ArrayList<>()));
        }
        return v;
    }

    /**
     * Only code 4 shows the public administration fields.
     */
    private void hidePubblicaAmministrazioneLayout(int codice) {
        if (codice == 4)
            llPubblicaAmministrazione.setVisibility(View.VISIBLE);
        else
            llPubblicaAmministrazione.setVisibility(View.GONE);
    }

    /**
     * Lets a caller preset the result before the dialog is shown.
     */
    public void setItemInvoicePrintable(ItemInvoicePrintable itemInvoicePrintable) {
        this.itemInvoicePrintable = itemInvoicePrintable;
    }

    /**
     * Read after dismissal; null when the user cancelled.
     */
    public ItemInvoicePrintable getItemInvoicePrintable() {
        return itemInvoicePrintable;
    }

    /**
     * Holds the views of one inflated customer card so createViewCliente can fill them.
     */
    private static class ViewHolder {
        private final AppCompatTextView txtRagioneSociale;
        private final AppCompatTextView txtAddress;
        private final AppCompatTextView t1;
        private final AppCompatTextView t2;
        private final AppCompatTextView txtPiva;
        private final AppCompatTextView txtCF;

        public ViewHolder(View v) {
            this.txtRagioneSociale = v.findViewById(R.id.customerRagioneSociale);
            this.txtAddress = v.findViewById(R.id.customerAddress);
            this.txtPiva = v.findViewById(R.id.customerPiva);
            this.txtCF = v.findViewById(R.id.customerCF);
            this.t1 = v.findViewById(R.id.t1);
            this.t2 = v.findViewById(R.id.t2);
        }
    }

    @Override
    public void show(FragmentManager fragmentManager) {
        // Always shows under TAG.
        super.show(fragmentManager, TAG);
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // In portrait the window fills the width; otherwise it is 750 dp wide. The height
            // always wraps its content.
            int width = WycashModels.isPotrait() ? ViewGroup.LayoutParams.MATCH_PARENT : Utils.dpToPx(750);
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setWindowAnimations(R.style.Animations_PopUpMenu_Reflect);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
        }
    }
}
