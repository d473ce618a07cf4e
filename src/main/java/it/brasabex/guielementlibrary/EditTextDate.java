/*
 * Keeps a date field formatted while it is typed. A text watcher strips everything but digits,
 * keeps the first eight and reinserts slashes after the day and the month. The hint comes from XML
 * and falls back to the pattern text. The editing flag stops the watcher from reprocessing its own
 * replacement.
 */
package it.brasabex.guielementlibrary;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** Field for a date typed as digits: it puts the slashes in itself, as dd/MM/yyyy. */
public class EditTextDate extends AppCompatEditText {

    public EditTextDate(Context context) {
        this(context, null);
    }

    public EditTextDate(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.editTextData);
        String hint = a.getString(R.styleable.editTextData_hint);
        a.recycle();
        setHint(hint != null ? hint : "dd/mm/yyyy");
        setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
        addTextChangedListener(new TextWatcher() {
            private boolean editing;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The replace call below fires afterTextChanged again; the flag makes that nested
                // call return at once instead of recursing.
                if (editing)
                    return;
                String digits = s.toString().replaceAll("\\D", "");
                if (digits.length() > 8)
                    digits = digits.substring(0, 8);
                StringBuilder masked = new StringBuilder(digits);
                // Inserting at 4 first keeps index 2 valid: "25122023" becomes "2512/2023", then
                // "25/12/2023". Four digits such as "2512" get only "25/12", because the slash at
                // 4 needs a fifth digit.
                if (masked.length() > 4)
                    masked.insert(4, '/');
                if (masked.length() > 2)
                    masked.insert(2, '/');
                // Replaces the text only when it differs, so an already formatted value causes no
                // further edit.
                if (!masked.toString().equals(s.toString())) {
                    editing = true;
                    s.replace(0, s.length(), masked);
                    editing = false;
                }
            }
        });
    }
}
