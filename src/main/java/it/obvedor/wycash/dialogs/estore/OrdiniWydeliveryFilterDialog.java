/*
 * Lets the user edit the order-list filter in a dialog and hands the result back through
 * getFilterItemOrdiniEstore. onCreate first sets both dates to today and wires the three buttons
 * to one listener. If a filter was passed in, it then restores that filter's values over those
 * defaults. After dismissal the getter returns the passed-in filter unchanged after close, a newly
 * built one after apply, or null after clear, so the caller should read it only once the dialog is
 * gone.
 */
package it.obvedor.wycash.dialogs.estore;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;

import it.brasabex.guielementlibrary.DataTimePicker;
import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.R;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.models.filter.FilterItemOrdiniWydelivery;

import java.util.Locale;

public class OrdiniWydeliveryFilterDialog extends BasicDialog {

    private ImageButton close;
    private ImageButton apply;
    private ImageButton clearFilter;
    private AppCompatEditText numeroOrdine;
    private DataTimePicker txtAllaData;
    private DataTimePicker txtDallaData;
    private AppCompatSpinner spinnerPagamento;
    private AppCompatSpinner spinnerTipo;
    /**
     * This field is not final because the click listener replaces or clears it, and the getter
     * returns whatever it holds at that moment.
     */
    private FilterItemOrdiniWydelivery filterItemOrdiniWydelivery;
    private AppCompatSpinner spinnerStato;
    private AppCompatEditText cliente;
    private RadioGroup radioTipoData;

    public OrdiniWydeliveryFilterDialog(Context mContext, FilterItemOrdiniWydelivery filterItemOrdiniWydelivery) {
        super(mContext);
        this.filterItemOrdiniWydelivery = filterItemOrdiniWydelivery;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The view fields used below are filled by bindView and must be set by the time this call
        // returns.
        super.onCreate(savedInstanceState, R.layout.dialog_ordini_wydelivery_filter);
        // Today is only the default; a passed-in filter overwrites both dates further down.
        this.txtDallaData.setData(DateController.getInstance(this.getMContext()).todayCurrentPatternData());
        this.txtAllaData.setData(DateController.getInstance(this.getMContext()).todayCurrentPatternData());
        // One listener handles all three buttons, and each of them dismisses, except apply with an
        // invalid order number. Close leaves the
        // filter as it was, apply replaces it and clear sets it to null. Any other id returns
        // without dismissing.
        View.OnClickListener onClickListener = v -> {
            switch (v.getId()) {
                case R.id.close:
                    break;
                case R.id.apply:
                    // An empty order number is stored as 0, which on reload means "no number".
                    // Text that is not a valid long keeps the dialog open.
                    long numero = 0;
                    if (!this.numeroOrdine.getText().toString().isEmpty()) {
                        try {
                            numero = Long.parseLong(this.numeroOrdine.getText().toString());
                        } catch (NumberFormatException e) {
                            return;
                        }
                    }
                    // Dates are saved in the picker's international form and converted back with
                    // toCurrentPatternData when a filter is restored.
                    String dallaData = this.txtDallaData.getDataInternational();
                    String allaData = this.txtAllaData.getDataInternational();
                    // Spinner positions are stored as plain indices and later restored with
                    // setSelection, so the filter's codes follow the spinner item order. The
                    // customer text is trimmed and upper-cased with the default locale, so " abc "
                    // becomes "ABC".
                    this.filterItemOrdiniWydelivery = new FilterItemOrdiniWydelivery(numero, this.spinnerTipo.getSelectedItemPosition(), this.spinnerPagamento.getSelectedItemPosition(), this.spinnerStato.getSelectedItemPosition() , dallaData, allaData, this.radioTipoData.getCheckedRadioButtonId() == R.id.rdConsegna, this.cliente.getText().toString().trim().toUpperCase(Locale.getDefault()));
                    break;
                case R.id.clearFilter:
                    this.filterItemOrdiniWydelivery = null;
                    break;
                default:
                    return;
            }
            this.dismiss();
        };
        this.close.setOnClickListener(onClickListener);
        this.apply.setOnClickListener(onClickListener);
        this.clearFilter.setOnClickListener(onClickListener);

        if (this.filterItemOrdiniWydelivery != null) {
            this.txtDallaData.setData(DateController.getInstance(this.getMContext()).toCurrentPatternData(this.filterItemOrdiniWydelivery.getDallaData()));
            this.txtAllaData.setData(DateController.getInstance(this.getMContext()).toCurrentPatternData(this.filterItemOrdiniWydelivery.getAllaData()));
            // A stored 0 means no order number, so the field is left empty rather than showing 0.
            if(this.filterItemOrdiniWydelivery.getNumeroOrdine() != 0) {
                this.numeroOrdine.setText(String.valueOf(this.filterItemOrdiniWydelivery.getNumeroOrdine()));
            }else {
                this.numeroOrdine.setText("");
            }
            this.spinnerTipo.setSelection(this.filterItemOrdiniWydelivery.getTipoConsegna());
            this.spinnerPagamento.setSelection(this.filterItemOrdiniWydelivery.getTipoPagamento());
            this.spinnerStato.setSelection(this.filterItemOrdiniWydelivery.getStatoOrdine());
            this.cliente.setText(this.filterItemOrdiniWydelivery.getCliente());
            // Child 1 of the radio group is checked for a delivery-date search. When the flag is
            // false, the group keeps the selection set in its layout.
            if(this.filterItemOrdiniWydelivery.isRicercaPerConsegna()) {
                RadioButton btn = (RadioButton) this.radioTipoData.getChildAt(1);
                btn.setChecked(true);
            }
        }
    }

    /**
     * Returns null after the clear button, so callers must handle a missing filter.
     */
    public FilterItemOrdiniWydelivery getFilterItemOrdiniEstore() {
        return this.filterItemOrdiniWydelivery;
    }

    @Override
    protected void bindView() {
        this.close = this.findViewById(R.id.close);
        this.apply = this.findViewById(R.id.apply);
        this.clearFilter = this.findViewById(R.id.clearFilter);

        this.radioTipoData = this.findViewById(R.id.radioTipoData);
        this.numeroOrdine = this.findViewById(R.id.numeroOrdine);
        this.txtAllaData = this.findViewById(R.id.txtAllaData);
        this.txtDallaData = this.findViewById(R.id.txtDallaData);
        this.spinnerPagamento = this.findViewById(R.id.spinnerPagamento);
        this.spinnerTipo = this.findViewById(R.id.spinnerTipo);
        this.spinnerStato = this.findViewById(R.id.spinnerStato);
        this.cliente = this.findViewById(R.id.cliente);
    }
}
