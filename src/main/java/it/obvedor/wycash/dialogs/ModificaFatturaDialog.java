/*
 * Lets a cashier edit an existing invoice's number, date, customer, payment type, notes and
 * public-administration order data inside a dialog fragment. onCreateView fills the form from the
 * passed Fattura. createViewCliente builds the customer card and also refreshes the
 * administrative-reference spinner, the public-administration section and the order fields.
 * Pressing save runs the number checks; once they pass, or the cashier confirms, completeOperation
 * writes the form back into the same Fattura object, sets the edit flag and dismisses. Callers
 * read the outcome through isEdit, getFattura and getNote after the dialog closes.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import it.obvedor.wycash.dialogs.custom.DialogFragmentCustom;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.Nota;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.customer.Cliente;
import it.obvedor.wycash.models.customer.RiferimentoAmministrativo;
import it.obvedor.wycash.models.ftpa.FTPAData;
import it.obvedor.wycash.models.ftpa.Fattura;
import it.obvedor.wycash.models.ftpa.PagamentoFTPA;
import it.obvedor.wycash.models.ftpa.RiferimentoOrdineFattura;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;

import java.text.ParseException;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class ModificaFatturaDialog extends DialogFragmentCustom {

    /**
     * Fragment tag passed to the base show call.
     */
    private final static String TAG = "dialog_modifica_fattura";

    /**
     * The invoice being edited; completeOperation changes this same instance in place rather than
     * building a new one.
     */
    private final Fattura fattura;
    /**
     * Replaced by whatever the notes dialog returns each time it is dismissed, whether or not the
     * invoice is later saved.
     */
    private ArrayList<Nota> note;

    //Views
    private ImageButton btClose, btSalva, btEditCliente, btSearch, btNote;
    private DataTimePicker fattDate;
    private AppCompatEditText fattNum;
    private LinearLayout llCliente, llPubblicaAmministrazione, llPayment;
    private AppCompatSpinner spinnerPaymentType, spinnerRiferimenti;
    private AppCompatEditText txtCig, txtCup, txtRiferimentoOrdine;
    private DataTimePicker txtDataOrdine;
    private LinearLayout llRiferimentoOrdine;

    //FLAG
    private boolean edit;

    //Internal DATA
    private Cliente cliente;
    /**
     * Backs the payment spinner, so a spinner position is also an index into this list.
     */
    private ArrayList<PagamentoFTPA> payments;
    private DBHandler dbHandler;
    private final Cassiere cassiere;
    private Configuration configuration;
    /**
     * Invoice series, taken from the invoice in onCreateView and used for both the counter lookup
     * and the duplicate-number lookup on save.
     */
    private String serie;

    public ModificaFatturaDialog(Fattura fattura, Cassiere cassiere, ArrayList<Nota> note) {
        this.cassiere = cassiere;
        this.fattura = fattura;
        this.note = note;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbHandler = DBHandler.getInstance(getContext());
        configuration = WycashApplication.getCf(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view fields are read straight after this call, so they must already be assigned by
        // bindView at this point.
        View view = super.onCreateView(inflater, container, savedInstanceState, R.layout.dialog_modifica_fattura);

        // Starts with the public-administration section hidden (any value other than 4 hides it);
        // createViewCliente later applies the real customer type.
        hidePubblicaAmministrazioneLayout(2);

        View.OnClickListener buttonClickListener = v -> {
            switch (v.getId()) {
                case R.id.btClose:
                    // Closing without saving leaves the flag false, so a caller checking isEdit
                    // ignores the form.
                    edit = false;
                    dismiss();
                    break;

                case R.id.btEdit:
                    try {
                        // Editing only makes sense for a customer already on the form; with none
                        // selected the button does nothing.
                        if (cliente != null) {
                            NewOrEditCustomerDialog customerDialog = new NewOrEditCustomerDialog(cliente, null, cassiere, null, "C");
                            // The card is rebuilt only when the customer dialog hands back a
                            // customer; otherwise the current one stays.
                            customerDialog.setOnDismissListener(dialogInterface -> {
                                if (customerDialog.getCliente() != null) {
                                    cliente = customerDialog.getCliente();
                                    llCliente.removeAllViews();
                                    llCliente.addView(createViewCliente(cliente));
                                }
                            });
                            customerDialog.show(getChildFragmentManager());
                        }
                    } catch (Exception e) {
                        MainLogger.getInstance(getContext()).writeLog(cassiere, "MODIFCA CLIENTE : " + e.getMessage());
                        MessageController.generateMessage(getContext(), cassiere, DialogType.ERROR, "Si è verificato un errore durante la modifca del cliente", null);
                    }
                    break;

                case R.id.btSearch:
                    SearchCustomersDialog searchCustomersDialog = new SearchCustomersDialog(null, cassiere, "Ricerca Clienti");
                    searchCustomersDialog.setOnDismissListener(dialogInterface -> {
                        if (searchCustomersDialog.getCliente() != null) {
                            cliente = searchCustomersDialog.getCliente();
                            llCliente.removeAllViews();
                            llCliente.addView(createViewCliente(cliente));
                        }
                    });
                    searchCustomersDialog.show(getChildFragmentManager());
                    break;

                case R.id.btNote:
                    // The notes dialog gets the current notes and the row size of the configured
                    // invoice model.
                    InsertEditNoteDialog insertEditNoteDialog = new InsertEditNoteDialog(getContext(),
                            note, configuration.getModelloFattura().getRowSize());
                    insertEditNoteDialog.setOnDismissListener(dialog -> note = insertEditNoteDialog.getNote());
                    insertEditNoteDialog.show();
                    break;

                case R.id.btSalva:
                    try {
                        // A blank number stops the save before any database lookup.
                        if (fattNum.getText().toString().trim().isEmpty()) {
                            MessageController.generateMessage(getContext(), cassiere, DialogType.ERROR, "Inserire un numero di documento valido!", null);
                            return;
                        }
                        if (cliente != null) {
                            long numFatturaOld = fattura.getNumeroFattura();
                            // A counter value of -1 skips the range warnings further down.
                            long numContatore = dbHandler.getContatoreFattura(serie).getContatore();
                            // Text that is not a valid long throws here; the catch below logs it
                            // and shows the generic error.
                            long fattturaNuovoNumero = Long.parseLong(fattNum.getText().toString());
                            // Passes when no invoice in the series has this number and date, or
                            // when the number is unchanged, so keeping the current number never
                            // counts as a duplicate.
                            if (dbHandler.getInvoiceByNumberAndDate(fattturaNuovoNumero, DateController.toItalianPatternData(fattDate.getDataInternational()),
                                    serie) == null || numFatturaOld == fattturaNuovoNumero) {
                                // Because && binds tighter than ||, this reads (CIG, CUP and order
                                // date all empty) or (order reference filled). Any CIG, CUP or
                                // order date without an order reference falls through to the
                                // message asking for the order reference.
                                if(StringUtils.isEmpty(txtCig.getText().toString().trim()) &&
                                        StringUtils.isEmpty(txtCup.getText().toString().trim())
                                        && txtDataOrdine.getData() == null ||
                                        !StringUtils.isEmpty(txtRiferimentoOrdine.getText().toString())) {
                                    //Generate dialog
                                    ConfirmDialog dialog = new ConfirmDialog(getContext(), "Attenzione", "");
                                    // The warning dialog is only built here; it is shown only when
                                    // the new number is out of step with the counter.
                                    dialog.setPositiveButton("Continua", v2 -> completeOperation());
                                    dialog.setNegativeButton("Annulla", null);
                                    if (numContatore == -1 ||
                                            numFatturaOld == fattturaNuovoNumero) {
                                        completeOperation();
                                    } else {
                                        // Example with counter 10: 9 warns as earlier, 10 or 11
                                        // saves at once, and 12 or more warns as higher. Continua
                                        // then saves anyway.
                                        if (numContatore > fattturaNuovoNumero) {
                                            dialog.setSubtitle("Numero di documento antecedente al numero memorizzato nel contattore");
                                            dialog.show();
                                        } else {
                                            if (fattturaNuovoNumero - numContatore > 1) {
                                                dialog.setSubtitle("Numero di documento superiore al numero memorizzato nel contattore.");
                                                dialog.show();
                                            } else {
                                                completeOperation();
                                            }
                                        }
                                    }
                                } else {
                                    MessageController.generateMessage(getContext(), cassiere, DialogType.INFO, "E' necessario inserire il riferimento ordine di acquisto!",
                                            null);
                                }
                            } else {
                                MessageController.generateMessage(getContext(), cassiere, DialogType.WARNING, "Documento già presente con lo stesso numero", null);
                            }
                        } else {
                            MessageController.generateMessage(getContext(), cassiere, DialogType.INFO, "Selezionare un cliente dalla lista!", null);
                        }
                    } catch (Exception e) {
                        MainLogger.getInstance(getContext()).writeLog(cassiere, "MODIFCA FATTURA : " + e.getMessage());
                        MessageController.generateMessage(getContext(), cassiere, DialogType.ERROR, "Si è verificato un errore durante la modifca della fattura", null);
                    }
                    break;
            }
        };

        btClose.setOnClickListener(buttonClickListener);
        btEditCliente.setOnClickListener(buttonClickListener);
        btSalva.setOnClickListener(buttonClickListener);
        btNote.setOnClickListener(buttonClickListener);
        btSearch.setOnClickListener(buttonClickListener);

        // Shows the soft keyboard while a field has focus and hides it when focus leaves; it is
        // attached only to the number field.
        View.OnFocusChangeListener focusChangeListener = (v, hasFocus) -> {
            if (getDialog().getWindow() != null) {
                if (hasFocus)
                    getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                else
                    getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        };

        payments = dbHandler.getPagamentiFtpa();
        // Without an invoice, the payment with id 1 is preselected.
        int paymentType = fattura != null ? fattura.getPagamentoFTPA().getId() : 1;

        if (fattura != null) {
            fattNum.setText(String.valueOf((fattura.getNumeroFattura())));
            try {
                // The stored date is in the Italian pattern; if it fails to parse, the error is
                // logged and the picker keeps its own default.
                fattDate.setData(DateController.getItalianPatternData()
                        .parse(fattura.getDataFattura()));
            } catch (ParseException e) {
                DebugLogger.getInstance().writeException(e);
            }
            cliente = fattura.getCliente();
            // For credit notes the payment section is hidden, but completeOperation still writes
            // the spinner's selection.
            if (fattura.getNotaCredito() == 1)
                llPayment.setVisibility(View.GONE);
            serie = fattura.getSerieFattura();
            // Puts the cursor after the last digit so typing continues the existing number.
            fattNum.setSelection(fattNum.getText().toString().trim().length());
            llCliente.addView(createViewCliente(cliente));
            llCliente.setVisibility(View.VISIBLE);
        }

        // Cashiers without customer-edit permission can still pick another customer through
        // search, but cannot edit one.
        if (!cassiere.getFlagModificaClienti())
            btEditCliente.setVisibility(View.GONE);

        spinnerPaymentType.setAdapter(new ArrayAdapter<>(getContext(), R.layout.item_spinner, payments));
        // Selects the entry whose id matches paymentType, as located by Utils.findItem in the same
        // list the adapter shows.
        spinnerPaymentType.setSelection(Utils.findItem(payments, ftpa -> ftpa.getId() == paymentType));

        fattNum.setOnFocusChangeListener(focusChangeListener);

        return view;
    }

    /**
     * Assigns every view field the rest of the class reads; btEditCliente maps to R.id.btEdit,
     * which is the id the click switch tests.
     */
    @Override
    protected void bindView(View v) {
        btClose = v.findViewById(R.id.btClose);
        btSalva = v.findViewById(R.id.btSalva);
        fattDate = v.findViewById(R.id.fattDate);
        fattNum = v.findViewById(R.id.fattNum);
        btEditCliente = v.findViewById(R.id.btEdit);
        btSearch = v.findViewById(R.id.btSearch);
        llCliente = v.findViewById(R.id.llCliente);
        spinnerPaymentType = v.findViewById(R.id.paymentType);
        llPayment = v.findViewById(R.id.llPayments);
        btNote = v.findViewById(R.id.btNote);
        spinnerRiferimenti = v.findViewById(R.id.spinnerRiferimenti);
        txtRiferimentoOrdine = v.findViewById(R.id.txtRiferimentoOrdine);
        txtCig = v.findViewById(R.id.txtCig);
        txtCup = v.findViewById(R.id.txtCup);
        txtDataOrdine = v.findViewById(R.id.txtDataOrdine);
        llPubblicaAmministrazione = v.findViewById(R.id.llPubblicaAmministrazione);
        llRiferimentoOrdine = v.findViewById(R.id.llRiferimentoOrdine);
    }

    /**
     * Only customer type 4 shows the public-administration section; every other type, including
     * the placeholder 2 used at startup, hides it.
     */
    private void hidePubblicaAmministrazioneLayout(int tipoSoggetto) {
        if (tipoSoggetto != 4) {
            llPubblicaAmministrazione.setVisibility(View.GONE);
        } else {
            llPubblicaAmministrazione.setVisibility(View.VISIBLE);
        }
    }

    private void completeOperation() {
        fattura.setCliente(cliente);
        // Parsed as int here, while the save check parsed it as long, so the number must also fit
        // in an int.
        fattura.setNumeroFattura(Integer.parseInt(fattNum.getText().toString()));
        fattura.setDataFattura(DateController.toItalianPatternData(fattDate.getDataInternational()));
        // Valid because the spinner's adapter was built from this same payments list.
        fattura.setPagamentoFTPA(payments.get(spinnerPaymentType.getSelectedItemPosition()));
        //Pubblica Amministrazione
        fattura.setFtPaData(new FTPAData("", "" , null, new RiferimentoOrdineFattura("",
                "")));
        // The order reference is trimmed but CIG and CUP are saved exactly as typed.
        String dateOrderToSave = DateController.toItalianPatternData(txtDataOrdine.getDataInternational());
        fattura.getFtPaData().setRiferimentoOrdineFattura(new RiferimentoOrdineFattura(txtRiferimentoOrdine.getText().toString().trim(), dateOrderToSave));
        fattura.getFtPaData().setCig(txtCig.getText().toString());
        fattura.getFtPaData().setCup(txtCup.getText().toString());
        if (cliente.getTipoSoggetto() == 4
                && spinnerRiferimenti.getSelectedItemPosition() >= 0) {
            fattura.getFtPaData().setRiferimentoAmministrativo(
                    cliente.getRiferimentiAmministrativi().get(spinnerRiferimenti.getSelectedItemPosition())
            );
        }

        // Set only on a successful save, so isEdit tells the caller whether to persist the changed
        // invoice.
        edit = true;
        dismiss();
    }

    /**
     * Returns the customer card and, as side effects, refills the administrative-reference
     * spinner, sets the public-administration visibility and reloads the order fields. It runs
     * again every time the customer changes.
     */
    private View createViewCliente(Cliente cliente) {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; the caller adds it to llCliente.
        View v = layoutInflater.inflate(R.layout.item_dialog_customer_search, null, false);
        ModificaFatturaDialog.ViewHolder holder = new ModificaFatturaDialog.ViewHolder(v);
        int index = 0;
        if (cliente != null) {
            // Type 1 customers show first name and surname; all other types show the company name.
            if (cliente.getTipoSoggetto() == 1) {
                holder.txtRagioneSociale.setText(cliente.getNome() + " " + cliente.getCognome());
            } else {
                holder.txtRagioneSociale.setText(cliente.getRagioneSociale());
            }
            holder.txtRagioneSociale.setTextColor(getContext().getResources().getColor(R.color.Gray, getContext().getTheme()));
            StringBuilder cliName = new StringBuilder();
            // Blank parts are skipped. For example, address "Via X", empty postcode, city "Roma"
            // and province "RM" give "Via X, Roma, RM". An empty address with a postcode would
            // start with ", ".
            if (!cliente.getIndirizzo().trim().isEmpty())
                cliName.append(cliente.getIndirizzo());
            if (!cliente.getCap().trim().isEmpty())
                cliName.append(", ").append(cliente.getCap());
            if (!cliente.getCity().trim().isEmpty())
                cliName.append(", ").append(cliente.getCity());
            if (!cliente.getProvincia().trim().isEmpty())
                cliName.append(", ").append(cliente.getProvincia());
            holder.txtAddress.setText(cliName.toString());
            holder.txtCF.setText(cliente.getCf());
            holder.txtPiva.setText(cliente.getPiva());
            // INVISIBLE keeps the label's space, so the card layout does not shift when a code is
            // missing.
            if (cliente.getCf().trim().isEmpty())
                holder.labelCF.setVisibility(View.INVISIBLE);
            else
                holder.labelCF.setVisibility(View.VISIBLE);
            if (cliente.getPiva().trim().isEmpty())
                holder.labelPiva.setVisibility(View.INVISIBLE);
            else
                holder.labelPiva.setVisibility(View.VISIBLE);

            ArrayList<String> items = new ArrayList<>();
            // The list stays empty unless the customer is type 4 and the invoice already has an
            // administrative reference. An empty list leaves the spinner with no selection.
            if (cliente.getTipoSoggetto() == 4 &&
                    fattura.getFtPaData().getRiferimentoAmministrativo() != null) {
                int i = 0;
                for (RiferimentoAmministrativo ra : cliente.getRiferimentiAmministrativi()) {
                    // The loop does not stop at a match, so if several references match
                    // case-insensitively, the last one is selected. For example, [A, B, b] with
                    // "B" selects index 2.
                    if (ra.getRiferimento().equalsIgnoreCase(fattura.getFtPaData().getRiferimentoAmministrativo().getRiferimento())) {
                        index = i;
                    }
                    items.add(ra.getDescrizione());
                    i++;
                }
            }
            spinnerRiferimenti.setAdapter(new ArrayAdapter<>(getContext(), R.layout.item_spinner, items));
            spinnerRiferimenti.setSelection(index);
            hidePubblicaAmministrazioneLayout(cliente.getTipoSoggetto());
        }

        // When the invoice has an order reference, the order fields are reloaded from the stored
        // invoice data, which overwrites anything typed into them before the customer was changed.
        if(!StringUtils.isEmpty(fattura.getFtPaData().getRiferimentoOrdineFattura().getRiferimentoOrdine())) {
            txtCig.setText(fattura.getFtPaData().getCig());
            txtCup.setText(fattura.getFtPaData().getCup());
            txtRiferimentoOrdine.setText(fattura.getFtPaData().getRiferimentoOrdineFattura().getRiferimentoOrdine());
            try {
                // An empty stored order date is skipped so the picker keeps its own value instead
                // of failing to parse.
                if(!fattura.getFtPaData().getRiferimentoOrdineFattura().getDataOrdine().isEmpty())
                    txtDataOrdine.setData(DateController.getItalianPatternData().parse(fattura.getFtPaData().getRiferimentoOrdineFattura().getDataOrdine()));
            } catch (ParseException parseException) {
                DebugLogger.getInstance().writeException(parseException);
            }
            llRiferimentoOrdine.setVisibility(View.VISIBLE);
            txtDataOrdine.setVisibility(View.VISIBLE);
        }

        return v;
    }

    @Override
    public void show(FragmentManager fragmentManager) {
        super.show(fragmentManager, TAG);
    }

    //GETTER

    public Fattura getFattura() {
        return fattura;
    }

    public ArrayList<Nota> getNote() {
        return note;
    }

    public boolean isEdit() {
        return edit;
    }

    /**
     * Holds the text views of one customer card, looked up once when the card is inflated.
     */
    private static class ViewHolder {

        private final AppCompatTextView txtRagioneSociale;
        private final AppCompatTextView txtAddress;
        private final AppCompatTextView txtPiva;
        private final AppCompatTextView txtCF;
        private final AppCompatTextView labelPiva;
        private final AppCompatTextView labelCF;

        public ViewHolder(View v) {
            txtRagioneSociale = v.findViewById(R.id.customerRagioneSociale);
            txtAddress = v.findViewById(R.id.customerAddress);
            txtPiva = v.findViewById(R.id.customerPiva);
            txtCF = v.findViewById(R.id.customerCF);
            // t1 labels the VAT number and t2 labels the tax code; createViewCliente hides each
            // one when its value is blank.
            labelPiva = v.findViewById(R.id.t1);
            labelCF = v.findViewById(R.id.t2);
        }
    }
}
