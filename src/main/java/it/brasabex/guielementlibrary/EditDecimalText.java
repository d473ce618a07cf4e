/*
 * Restricts an edit field to decimal amounts as they are typed and, when the delete attribute is
 * on, shows an end icon that clears it. The constructor reads the decimal limit and the delete
 * flag from XML. It then installs a key listener for digits and separators, a filter that refuses
 * any edit whose resulting text breaks the pattern, and a watcher that refreshes the icon after
 * each change. setEnabled also refreshes the icon, because the icon depends on both the enabled
 * state and the text length.
 */
package it.brasabex.guielementlibrary;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Field for a decimal number: typing takes digits and one separator (',' or '.') with at most
 * maxDecimali digits after it. With delete, a remove icon at its end empties it.
 */
public class EditDecimalText extends AppCompatEditText {
    private final boolean delete;
    // text set by code (formatted amounts) passes the filter, which is for typing
    private boolean settingText;

    public EditDecimalText(Context context) {
        this(context, null);
    }

    public EditDecimalText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.editDecimalText);
        // With the default of 2, "12,34" is accepted and a third decimal digit is refused.
        final int maxDecimali = a.getInt(R.styleable.editDecimalText_maxDecimali, 2);
        delete = a.getBoolean(R.styleable.editDecimalText_delete, false);
        a.recycle();
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Keys are limited to digits and both separators; the filter below is what allows only one
        // separator.
        setKeyListener(android.text.method.DigitsKeyListener.getInstance("0123456789.,"));
        setFilters(new InputFilter[]{(source, start, end, dest, dstart, dend) -> {
            if (settingText)
                return null;
            // Builds the text as it would read after the edit: the part before the replaced range,
            // the new characters, then the part after it.
            String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
            // Returning the replaced slice of dest keeps the old text, so the edit is dropped.
            // With a limit of 2, typing '5' after "1,23" gives "1,235", which fails \d{0,2}, so
            // nothing changes. An empty result matches, so the field can always be cleared.
            return result.matches("\\d*([.,]\\d{0," + maxDecimali + "})?") ? null : dest.subSequence(dstart, dend);
        }});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showDelete();
            }
        });
        // Sets the icon for the initial text, since the watcher runs only on later changes.
        showDelete();
    }

    private void showDelete() {
        setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, delete && isEnabled() && length() > 0 ? R.drawable.ic_remove_20 : 0, 0);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        settingText = true;
        // The flag is cleared right after the call, so only this programmatic set bypasses the
        // filter; the watcher still runs and updates the icon.
        super.setText(text, type);
        settingText = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A release inside the end padding, where the compound drawable sits, counts as a tap on
        // the icon. Without a drawable, as when the field is disabled or empty, the touch goes to
        // normal handling.
        if (delete && event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawablesRelative()[2] != null
                && event.getX() >= getWidth() - getTotalPaddingEnd()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Hides the icon when the field is disabled and restores it when the field is enabled
        // again.
        showDelete();
    }
}
