/*
 * Lets the user set or clear an invoice filter (customer, number, SDI id, state and a date range)
 * and returns the result through getItemFilter and isModified once the dialog closes. onCreate
 * adapts the form to the activation's getFatturaTipo and routes the close, remove and apply
 * buttons to one shared click listener. It also fills the state spinner and restores the fields
 * from any filter given to the constructor. Apply checks the number and the dates, builds a new
 * FilterItemFattura and dismisses; remove sets the filter to null and falls through to close.
 */
package it.obvedor.wycash.dialogs.filter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;

import it.brasabex.guielementlibrary.DataTimePicker;
import it.brasabex.guielementlibrary.SwitchView;
import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.filter.FilterItemFattura;

import java.util.ArrayList;
import java.util.Date;

public class FatturaFilterDialog extends BasicDialog {
    private final DBHandler dbHandler;
    private final ActivationObject activationObject;
    private FilterItemFattura itemFilter;
    private ImageButton close, apply;
    private ImageView btRemove;
    private AppCompatEditText edtCliente, edtNumero, edtSdi;
    private LinearLayout llIdSdi, llStatoSdi;
    private SwitchView checkNoXml;
    private DataTimePicker txtAl, txtDal;
    private AppCompatSpinner spinnerTipoSdi;
    /**
     * Stays false when the dialog is only closed and becomes true on apply or remove, so the
     * caller can tell a plain close from a new or cleared filter in getItemFilter.
     */
    private boolean modified;

    public FatturaFilterDialog(Context context, FilterItemFattura filterData) {
        super(context);
        this.itemFilter = filterData;
        this.modified = false;
        this.dbHandler = DBHandler.getInstance(context);
        activationObject = WycashApplication.getAo(getMContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_search_fatture);
        // When getFatturaTipo is 0, the SDI id row is made INVISIBLE, which keeps its space, and
        // the state row is removed, so the switch is the only state control. Any other value hides
        // the switch instead. The apply branch repeats this test to choose where the state comes
        // from.
        if (activationObject.getFatturaTipo() == 0) {
            llIdSdi.setVisibility(View.INVISIBLE);
            llStatoSdi.setVisibility(View.GONE);
        } else {
            checkNoXml.setVisibility(View.GONE);
        }
        View.OnClickListener onClickListener = v -> {
            switch (v.getId()) {
                case R.id.apply:
                    modified = true;
                    int numero;
                    try {
                        // An empty field means no number filter and becomes 0. Text that is not an
                        // integer, such as "12a", shows a warning and returns before any filter is
                        // built, so the dialog stays open.
                        numero = (!edtNumero.getText().toString().trim().isEmpty() ? Integer.parseInt(edtNumero.getText().toString().trim()) : 0);
                    } catch (NumberFormatException e) {
                        MessageController.generateMessage(getMContext(), null, DialogType.WARNING, "Il numero inserito non è corretto!", null);
                        return;
                    }
                    String cliente = edtCliente.getText().toString().trim();
                    String idSdi = edtSdi.getText().toString().trim();
                    String stato = spinnerTipoSdi.getSelectedItem().toString();
                    // With getFatturaTipo 0 the spinner choice is ignored: a checked switch gives
                    // "Documenti da inviare" and an unchecked one gives "Tutti", the same strings
                    // the spinner holds at positions 1 and 0.
                    if (activationObject.getFatturaTipo() == 0) {
                        stato = checkNoXml.isChecked() ? "Documenti da inviare" : "Tutti";
                    }
                    Date date1 = txtDal.getData();
                    Date date2 = txtAl.getData();
                    // Equal dates pass. Only an end date earlier than the start date is rejected,
                    // and the dialog stays open.
                    if (date2.getTime() < date1.getTime()) {
                        MessageController.generateMessage(getMContext(), null, DialogType.WARNING, "Le date inserite non sono corrette!", null);
                        return;
                    }
                    String dataDal = DateController.formatToInternationalData(date1);
                    String dataAl = DateController.formatToInternationalData(date2);
                    this.itemFilter = new FilterItemFattura(cliente, dataDal, dataAl, stato, idSdi, numero);
                    dismiss();
                    break;
                case R.id.imgRemoveFilter:
                    itemFilter = null;
                    modified = true;
                    // removing the filter also closes the dialog
                case R.id.close:
                    dismiss();
                    break;
            }
        };
        close.setOnClickListener(onClickListener);
        btRemove.setOnClickListener(onClickListener);
        apply.setOnClickListener(onClickListener);
        // The fixed states are inserted one after another at indexes 0, 1 and 2, so they head the
        // list in that order and the database entries follow from position 3.
        ArrayList<String> listStatiFatture = dbHandler.getTipoSdi();
        listStatiFatture.add(0, "Tutti");
        listStatiFatture.add(1, "Documenti da inviare");
        listStatiFatture.add(2, "Notifica di scarto");
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(getMContext(), R.layout.item_spinner, listStatiFatture);
        spinnerTipoSdi.setAdapter(spinnerArrayAdapter);
        txtAl.setData(DateController.getInstance(getMContext()).todayCurrentPatternData());
        txtDal.setData(DateController.getInstance(getMContext()).todayCurrentPatternData());
        btRemove.setVisibility(View.GONE);
        if (this.itemFilter != null) {
            btRemove.setVisibility(View.VISIBLE);
            txtDal.setData(DateController.getInstance(getMContext()).toCurrentPatternData(itemFilter.getDataDal()));
            txtAl.setData(DateController.getInstance(getMContext()).toCurrentPatternData(itemFilter.getDataAl()));
            edtCliente.setText(itemFilter.getCliente());
            // A stored number of 0 means no number filter and is shown as an empty field, which
            // the apply branch reads back as 0.
            String numero = itemFilter.getNumero() == 0 ? "" : String.valueOf(itemFilter.getNumero());
            edtNumero.setText(numero);
            edtSdi.setText(itemFilter.getIdSdi());
            // Each restored text has its cursor moved to the end, so typing continues after the
            // existing text.
            edtSdi.setSelection(edtSdi.getText().toString().length());
            edtNumero.setSelection(edtNumero.getText().toString().length());
            edtCliente.setSelection(edtCliente.getText().toString().length());
            // The spinner is restored by a case-insensitive match of the stored state against the
            // list entries, and cont holds the index where the loop stops.
            int cont = -1;
            for (String nome : listStatiFatture) {
                cont++;
                if (nome.equalsIgnoreCase(itemFilter.getStatoSdi())) {
                    break;
                }
            }
            spinnerTipoSdi.setSelection(cont);
        }
    }

    @Override
    protected void bindView() {
        close = findViewById(R.id.close);
        apply = findViewById(R.id.apply);
        btRemove = findViewById(R.id.imgRemoveFilter);
        edtCliente = findViewById(R.id.txtCliente);
        edtNumero = findViewById(R.id.txtNumeroFattura);
        edtSdi = findViewById(R.id.txtIdSdi);
        llIdSdi = findViewById(R.id.llIdSdi);
        llStatoSdi = findViewById(R.id.llStatoSdi);
        checkNoXml = findViewById(R.id.swtNoXml);
        txtAl = findViewById(R.id.txtAl);
        txtDal = findViewById(R.id.txtDal);
        spinnerTipoSdi = findViewById(R.id.spinnerStati);
    }

    public FilterItemFattura getItemFilter() {
        return itemFilter;
    }

    public boolean isModified() {
        return modified;
    }
}
