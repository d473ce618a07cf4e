/*
 * Compound view of a label above an AppCompatSpinner, inflated from a layout and set up from XML
 * attributes. The constructor styles or hides the label, remembers the item layout and fills the
 * spinner from a static items array when one is given. Entries can later be replaced by plain
 * strings or by any list with a text mapping; both go through the same ArrayAdapter path. The
 * remaining methods pass selection, count, listener and enabled state straight to the inner
 * spinner.
 */
package it.brasabex.guielementlibrary;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** A label with a drop-down list of texts under it. */
public class SpinnerView extends LinearLayout {
    private final TextView label;
    private final AppCompatSpinner spinner;
    /**
     * Layout for the closed spinner's item, read once and used by each adapter that setEntries
     * builds; the open list always uses the platform drop-down item layout.
     */
    private final int layoutItem;

    public SpinnerView(Context context) {
        this(context, null);
    }

    public SpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Adds the layout's views to this LinearLayout, so the label and spinner are found by id
        // on it.
        inflate(context, R.layout.spinner_layout, this);
        label = findViewById(R.id.txtLabel);
        spinner = findViewById(R.id.spinnerCompat);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SpinnerView);
        layoutItem = a.getResourceId(R.styleable.SpinnerView_layoutItem, android.R.layout.simple_spinner_item);
        String text = a.getString(R.styleable.SpinnerView_textLabel);
        label.setText(text);
        // A missing or empty label text hides the label so that it takes no space.
        label.setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
        if (a.hasValue(R.styleable.SpinnerView_colorLabel))
            label.setTextColor(a.getColorStateList(R.styleable.SpinnerView_colorLabel));
        if (a.hasValue(R.styleable.SpinnerView_sizeLabel))
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(R.styleable.SpinnerView_sizeLabel, 0));
        CharSequence[] items = a.getTextArray(R.styleable.SpinnerView_items);
        a.recycle();
        // Without an items attribute the spinner has no adapter until setEntries or setAdapter is
        // called.
        if (items != null) {
            String[] entries = new String[items.length];
            for (int i = 0; i < items.length; i++)
                entries[i] = items[i].toString();
            setEntries(entries);
        }
    }

    public void setEntries(String[] entries) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), layoutItem, entries);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /** One entry per item, with the text that {@code toText} gives for it. */
    public <T> void setEntries(List<T> items, Function<T, String> toText) {
        // Maps the items in list order, so spinner position i shows the text for items.get(i).
        List<String> texts = new ArrayList<>();
        for (T item : items)
            texts.add(toText.apply(item));
        setEntries(texts.toArray(new String[0]));
    }

    /**
     * Replaces any adapter set by setEntries; layoutItem does not apply to an adapter passed here.
     */
    public void setAdapter(SpinnerAdapter adapter) {
        spinner.setAdapter(adapter);
    }

    public int getCount() {
        return spinner.getCount();
    }

    public Object getSelectedItem() {
        return spinner.getSelectedItem();
    }

    public int getSelectedItemPosition() {
        return spinner.getSelectedItemPosition();
    }

    public void setSelection(int position) {
        spinner.setSelection(position);
    }

    public void setSelection(int position, boolean animate) {
        spinner.setSelection(position, animate);
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        spinner.setOnItemSelectedListener(listener);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The inner spinner keeps its own enabled state, so it is set together with the layout.
        spinner.setEnabled(enabled);
    }
}
