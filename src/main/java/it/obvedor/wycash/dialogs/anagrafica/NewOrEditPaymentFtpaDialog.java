/*
 * Shows a form for creating or updating a payment method used for FTPA documents. The method has a
 * description, a payment condition, a payment code and an optional IBAN. The two spinners are
 * filled from the PagamentoFTPA enums. When a payment is passed in, its values are preselected and
 * the dialog switches to update mode. Saving builds a fresh PagamentoFTPA and passes it to
 * DBHandler.saveUpdatePagamentoFtpa.
 */
package it.obvedor.wycash.dialogs.anagrafica;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.ftpa.PagamentoFTPA;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class NewOrEditPaymentFtpaDialog extends BasicDialog {

    private ImageButton btAccetta, btEsci;
    private AppCompatSpinner spnCondizionePag;
    private AppCompatSpinner spnModPagamento;
    private AppCompatEditText desc, iban;
    /**
     * When checked, the dialog stays open after a successful save so that several payments can be
     * entered in a row. It is hidden in update mode.
     */
    private AppCompatCheckBox checkList;
    private final DBHandler dbHandler;
    /**
     * Null means a new payment is being created; otherwise it is the payment being updated. Its id
     * is reused so the save updates the existing record.
     */
    private final PagamentoFTPA receivedFtpa;
    private AppCompatTextView txtTitle;

    public NewOrEditPaymentFtpaDialog(Context context){
        this(context, null);
    }

    public NewOrEditPaymentFtpaDialog(Context context, PagamentoFTPA pagamentoFTPA){
        super(context);
        this.receivedFtpa = pagamentoFTPA;
        this.dbHandler = DBHandler.getInstance(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_crea_payment_ftpa);

        spnCondizionePag.setAdapter(new ArrayAdapter<>(getMContext(), android.R.layout.simple_spinner_item, PagamentoFTPA.CondizioniPagamento.values()));
        spnModPagamento.setAdapter(new ArrayAdapter<>(getMContext(), android.R.layout.simple_spinner_item, PagamentoFTPA.CodicePagamento.values()));

        if(receivedFtpa != null) {
            // Finds the enum position whose ordinal equals the stored value and selects it. This
            // works because the adapters list the enum values in declaration order.
            spnCondizionePag.setSelection(Utils.findItem(PagamentoFTPA.CondizioniPagamento.values(), pagamento -> receivedFtpa.getCondizionePagamento().ordinal() == pagamento.ordinal()));
            spnModPagamento.setSelection(Utils.findItem(PagamentoFTPA.CodicePagamento.values(), pagamento -> receivedFtpa.getCodicePagamento().ordinal() == pagamento.ordinal()));
            desc.setText(receivedFtpa.getDescrizione());
            iban.setText(receivedFtpa.getIban());
            checkList.setVisibility(View.GONE);
            txtTitle.setText("Aggiorna Pagamento");
        }

        View.OnClickListener listener = view -> {
            switch (view.getId()) {
                case R.id.savePayment:
                    // A description is mandatory. An empty or whitespace-only one shows a warning
                    // and keeps the dialog open.
                    if (desc.getText().toString().trim().isEmpty()) {
                        MessageController.generateMessage(getMContext(), null, DialogType.WARNING, getResources().getString(R.string.dl_14), null);
                        return;
                    }
                    String ibanString = iban.getText().toString().trim();
                    int id = 0;
                    // The IBAN may be left empty. If one is given, it must be 15 to 34 characters:
                    // 27 passes, while 10 or 40 shows the warning.
                    if(!StringUtils.isEmpty(ibanString) && (ibanString.length() < 15 || ibanString.length() > 34)){
                        MessageController.generateMessage(getMContext(), null, DialogType.WARNING, getResources().getString(R.string.dl_14), null);
                        return;
                    } else if (receivedFtpa != null){
                        id = receivedFtpa.getId();
                    }

                    // The description is stored upper-cased in the default locale. The enums are
                    // taken straight from the spinners' selected items.
                    PagamentoFTPA pagamentoFTPA = new PagamentoFTPA(
                            id,
                            desc.getText().toString().trim().toUpperCase(Locale.getDefault()),
                            (PagamentoFTPA.CondizioniPagamento) spnCondizionePag.getSelectedItem(),
                            (PagamentoFTPA.CodicePagamento) spnModPagamento.getSelectedItem(),
                            ibanString
                    );

                    // On success, the description field is cleared, ready for the next entry. The
                    // dialog then closes unless the keep-open box is checked. A failed save shows
                    // a generic error and keeps the input.
                    if(dbHandler.saveUpdatePagamentoFtpa(pagamentoFTPA)){
                        desc.setText("");
                        if(!checkList.isChecked())
                            dismiss();
                    } else {
                        MessageController.generateMessage(getMContext(), null, DialogType.ERROR, getResources().getString(R.string.generic_error), null);
                    }
                    break;
                // Cancel clears the description before closing, so nothing is saved.
                case R.id.cancelPay:
                    desc.setText("");
                    dismiss();
                    break;
                default:
                    break;
            }
        };
        btAccetta.setOnClickListener(listener);
        btEsci.setOnClickListener(listener);
    }

    /**
     * Assigns every view used in onCreate, including the keep-open checkbox and the IBAN field.
     */
    @Override
    protected void bindView() {
        checkList = findViewById(R.id.checkClose);
        desc = findViewById(R.id.txtDescDialogPag);
        btAccetta = findViewById(R.id.savePayment);
        btEsci = findViewById(R.id.cancelPay);
        txtTitle = findViewById(R.id.txtCreaPay);
        spnCondizionePag = findViewById(R.id.spnCondizionePag);
        iban = findViewById(R.id.edtIban);
        spnModPagamento = findViewById(R.id.spnModPagamento);
    }
}
