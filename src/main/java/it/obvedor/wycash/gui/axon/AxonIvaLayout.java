/*
 * Inflates item_axon_iva into a card of caller-given width for one rate row, then binds a label, a
 * decimal rate field and a natura spinner to an AxonIva. The natura spinner is visible only while
 * the rate is zero. getAxonIva rebuilds the model from the widgets, and getRow recovers the row
 * number from the label.
 */
package it.obvedor.wycash.gui.axon;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.guielementlibrary.EditDecimalText;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.models.axon.AxonIva;
import it.obvedor.wycash.utils.DebugLogger;

public class AxonIvaLayout extends LinearLayout {

    private final AppCompatTextView lbRow;
    private final AppCompatSpinner spnNatura;
    private final EditDecimalText iva;

    public AxonIvaLayout(Context context, AxonIva axonIva, int width) {
        super(context);
        // Passing this as the root attaches the inflated views as children of this LinearLayout,
        // so the lookups below find them.
        View ivaLayout = inflate(context, R.layout.item_axon_iva, this);
        LayoutParams params = new LayoutParams(width, LayoutParams.WRAP_CONTENT, 0.0f);
        params.setMargins(Utils.dpToPx(1), Utils.dpToPx(1), Utils.dpToPx(1), Utils.dpToPx(1));
        setLayoutParams(params);

        lbRow = ivaLayout.findViewById(R.id.lbRow);
        iva = ivaLayout.findViewById(R.id.edtAliquota);
        spnNatura = ivaLayout.findViewById(R.id.spnNatura);

        iva.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // A rate of zero shows the natura spinner, and any other value hides it while
                    // keeping its space. A parse failure is logged and leaves the visibility as it
                    // was.
                    if (Utils.zeroIfNullOrEmpty(s.toString()) == 0) {
                        spnNatura.setVisibility(View.VISIBLE);
                    } else {
                        spnNatura.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    DebugLogger.getInstance().writeException(e);
                }
            }
        });

        // The label reads "Aliquota N", and getRow strips it back to N.
        lbRow.setText("Aliquota " + axonIva.getRow());
        // The watcher is already attached, so setting the stored rate here also sets the natura
        // spinner's starting visibility.
        iva.setText(Utils.decimalFormat(axonIva.getIva()));
        spnNatura.setAdapter(new ArrayAdapter<>(context, R.layout.item_spinner, context.getResources().getStringArray(R.array.spnNatura)));
        spnNatura.setSelection(axonIva.getNatura());
    }

    public AxonIva getAxonIva() {
        return new AxonIva(getRow(), spnNatura.getSelectedItemPosition(), Utils.zeroIfNullOrEmpty(iva.getText().toString()));
    }

    public int getRow() {
        // Every character except digits and dots is removed. For example, "Aliquota 3" becomes
        // "3", which parses to 3.
        return Utils.zeroIfNullOrEmptyToInt(lbRow.getText().toString().replaceAll("[^\\d.]", "").trim());
    }
}
