/*
 * Builds one editable header row: a bold row-number label, a text field capped by length filters,
 * and two spinners for alignment and text style, laid out side by side at fixed heights. The
 * constructor fills the widgets from an AxonIntestazione and wires the listeners.
 * getAxonIntestazione then reads the widgets back into a new model object, and getRow recovers the
 * row number from the label text. Choosing a text style changes how many characters the field
 * accepts, based on dimText. The text passes through Utils.fixStringSf20 on load, on focus loss
 * and on read-back.
 */
package it.obvedor.wycash.gui.axon;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.models.axon.AxonIntestazione;

import org.apache.commons.lang3.StringUtils;

public class AxonIntestazioneLayout extends LinearLayout {

    private final AppCompatTextView lbRow;
    private final AppCompatEditText text;
    private final AppCompatSpinner spnAlignament;
    private final AppCompatSpinner spnTextSize;

    public AxonIntestazioneLayout(Context context, AxonIntestazione intestazione, int dimText) {
        super(context);
        lbRow = new AppCompatTextView(context);
        text = new AppCompatEditText(context);
        // The row spans the parent's width at a fixed 45dp height, and weight 0 stops a weighted
        // parent from giving it extra space.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, Utils.dpToPx(45), 0.0f));
        setGravity(Gravity.CENTER);
        spnAlignament = new AppCompatSpinner(context);
        spnTextSize = new AppCompatSpinner(context);


        lbRow.setLayoutParams(new LayoutParams(Utils.dpToPx(40), Utils.dpToPx(45), 0.0f));
        // Only the text field has a non-zero weight, so it takes whatever width is left beside the
        // 40dp label and the two 170dp spinners.
        text.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dpToPx(45), 1));
        spnAlignament.setLayoutParams(new LayoutParams(Utils.dpToPx(170), Utils.dpToPx(40), 0));
        spnTextSize.setLayoutParams(new LayoutParams(Utils.dpToPx(170), Utils.dpToPx(40), 0));

        lbRow.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_contenuti));

        spnAlignament.setAdapter(new ArrayAdapter<>(context, R.layout.item_spinner, getResources().getStringArray(R.array.spinnerAllineamentoTesto)));
        spnTextSize.setAdapter(new ArrayAdapter<>(context, R.layout.item_spinner, getResources().getStringArray(R.array.spnCaratterAxon)));

        // This starting cap of 48 characters is replaced by a dimText-based filter whenever the
        // style spinner reports a selection.
        text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(48)});

        lbRow.setGravity(Gravity.CENTER);
        lbRow.setTextColor(getResources().getColor(R.color.Black));
        lbRow.setTypeface(null, Typeface.BOLD);

        text.setInputType(InputType.TYPE_CLASS_TEXT);
        // Normalising the text when focus is lost keeps the displayed text in the same form that
        // getAxonIntestazione returns.
        text.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                text.setText(Utils.fixStringSf20(text.getText().toString()));
            }
        });

        lbRow.setText(String.valueOf(intestazione.getRow()));
        text.setText(Utils.fixStringSf20(intestazione.getText()));
        // Each stored index is checked only against the length of its array, so an index at or
        // past the end is ignored and the spinner keeps its default entry.
        if (intestazione.getAlign() < getResources().getStringArray(R.array.spinnerAllineamentoTesto).length)
            spnAlignament.setSelection(intestazione.getAlign());
        if (intestazione.getTextStyle() < getResources().getStringArray(R.array.spnCaratterAxon).length)
            spnTextSize.setSelection(intestazione.getTextStyle());

        spnTextSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Positions 2 and 3 halve the limit. For example, with dimText 48 the filter
                // becomes 24 and the current text is cut to 24 characters. Every other position
                // restores the full dimText limit but does not bring back text that was already
                // cut.
                if (position == 2 || position == 3) {
                    text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(dimText / 2)});
                    // A new filter does not shorten text that is already in the field, so the text
                    // is truncated and set again explicitly.
                    text.setText(Utils.substring(text.getText().toString(), (dimText / 2)));
                    // setText moves the cursor, so it is put back at the end of the truncated
                    // text.
                    text.setSelection(text.getText().toString().length());
                } else {
                    text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(dimText)});
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        addView(lbRow);
        addView(text);
        addView(spnAlignament);
        addView(spnTextSize);
    }

    public AxonIntestazione getAxonIntestazione() {
        // The text is trimmed before it is normalised, so input made only of spaces becomes empty.
        String _text = Utils.fixStringSf20(text.getText().toString().trim());
        // An empty row is returned with alignment and style forced to 0, whatever the spinners
        // show.
        if (StringUtils.isEmpty(_text))
            return new AxonIntestazione(getRow(), 0, 0, _text);
        else
            return new AxonIntestazione(getRow(), spnAlignament.getSelectedItemPosition(), spnTextSize.getSelectedItemPosition(), _text);
    }

    public int getRow() {
        // The row number comes from the label text written in the constructor, not from the model.
        return Utils.zeroIfNullOrEmptyToInt(lbRow.getText().toString());
    }
}
