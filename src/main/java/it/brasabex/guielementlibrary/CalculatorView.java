package it.brasabex.guielementlibrary;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import it.brasabex.guielementlibrary.utils.DigitUtils;

/**
 * Numeric keypad (0-9, 00 and the decimal separator) that types into the TextView named by the
 * idText attribute, looked up in the same window. Each key carries its text as tag. Listeners
 * added with {@link #addClickListner} run before the key is written, those added with
 * {@link #addClickPostListner} after.
 * <p>
 * In cents mode the keys typed since the text was last set from outside are read as cents:
 * 1, 2, 5 show 1,25. Otherwise keys are appended, with at most one separator and the set
 * number of decimals after it.
 */
public class CalculatorView extends LinearLayout {
    private static final int[] KEYS = {R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five,
            R.id.six, R.id.seven, R.id.eight, R.id.nine, R.id.doubleZero, R.id.separetor};

    private final List<OnClickListener> clickListeners = new ArrayList<>();
    private final List<OnClickListener> postClickListeners = new ArrayList<>();
    private final List<String> stringsToIgnore = new ArrayList<>();
    private final StringBuilder chars = new StringBuilder();
    private final String separator = DigitUtils.getDecimalSeparator();
    private int idText;
    private int decimali;
    private boolean inCentesimi;
    private boolean dividerAsCancel;
    private boolean useZeroStart;
    private String prefix = "";
    private String lastWritten;

    public CalculatorView(Context context) {
        this(context, null);
    }

    public CalculatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.calculator_layout, this);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CalculatorView);
        idText = a.getResourceId(R.styleable.CalculatorView_idText, View.NO_ID);
        decimali = a.getInt(R.styleable.CalculatorView_decimali, 2);
        inCentesimi = a.getBoolean(R.styleable.CalculatorView_inCentesimi, false);
        dividerAsCancel = a.getBoolean(R.styleable.CalculatorView_dividerAsCancel, false);
        useZeroStart = a.getBoolean(R.styleable.CalculatorView_useZeroStart, false);
        for (int id : KEYS) {
            TextView key = findViewById(id);
            boolean divider = id == R.id.separetor;
            if (divider)
                key.setText(dividerAsCancel ? "C" : separator);
            key.setTag(key.getText().toString());
            styleKey(a, key, divider);
            key.setOnClickListener(this::onKey);
        }
        a.recycle();
    }

    private void styleKey(TypedArray a, TextView key, boolean divider) {
        Drawable background = a.getDrawable(divider ? R.styleable.CalculatorView_bgTastiDivider : R.styleable.CalculatorView_bgTasti);
        if (background != null)
            key.setBackground(background);
        int textColor = divider ? R.styleable.CalculatorView_textColorTastiDivider : R.styleable.CalculatorView_textColorTasti;
        if (a.hasValue(textColor))
            key.setTextColor(a.getColorStateList(textColor));
        if (a.hasValue(R.styleable.CalculatorView_sizeTasti))
            key.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(R.styleable.CalculatorView_sizeTasti, 0));
        key.setElevation(a.getDimension(R.styleable.CalculatorView_buttonElevention, key.getElevation()));
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) key.getLayoutParams();
        if (a.hasValue(R.styleable.CalculatorView_widthBt)) {
            params.width = a.getDimensionPixelSize(R.styleable.CalculatorView_widthBt, 0);
            params.weight = 0;
        }
        if (a.hasValue(R.styleable.CalculatorView_heightBt))
            params.height = a.getDimensionPixelSize(R.styleable.CalculatorView_heightBt, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = a.getDimensionPixelSize(R.styleable.CalculatorView_margin, params.leftMargin);
        params.setMargins(margin, margin, margin, margin);
    }

    private void onKey(View key) {
        for (OnClickListener listener : new ArrayList<>(clickListeners))
            listener.onClick(key);
        View found = idText != View.NO_ID ? getRootView().findViewById(idText) : null;
        if (found instanceof TextView) {
            TextView target = (TextView) found;
            target.setText(type(target.getText().toString(), (String) key.getTag()));
        }
        for (OnClickListener listener : new ArrayList<>(postClickListeners))
            listener.onClick(key);
    }

    /** The text after typing {@code key} on {@code current}. */
    String type(String current, String key) {
        String lower = current.toLowerCase();
        for (String ignore : stringsToIgnore) {
            if (!ignore.isEmpty() && lower.contains(ignore.toLowerCase())) {
                current = "";
                break;
            }
        }
        boolean fresh = !current.equals(lastWritten);
        if (fresh && !useZeroStart && isZero(current))
            current = "";  // a zero shown in the field (0, 0,000) is replaced, not typed after
        if (fresh) {
            // set from outside: what is typed now starts after it
            prefix = current;
            chars.setLength(0);
        }
        boolean isSeparator = key.equals(separator) || key.equals("C");
        if (isSeparator && dividerAsCancel) {
            clearDigits();
            return "";
        }
        if (inCentesimi) {
            if (!isSeparator)
                chars.append(key);
            String cents = chars.toString().replaceFirst("^0+", "");
            String amount = new BigDecimal(cents.isEmpty() ? "0" : cents).movePointLeft(2).toPlainString().replace(".", separator);
            lastWritten = prefix + amount;
            return lastWritten;
        }
        int cut = Math.max(current.lastIndexOf('x'), current.lastIndexOf('X')) + 1;
        String number = current.substring(cut).trim();
        if (number.equals("0") && !isSeparator && !useZeroStart) {
            // no leading zeros: 0 then 5 gives 5
            current = current.substring(0, current.length() - 1);
            number = "";
        }
        if (number.isEmpty() && key.equals("00"))
            key = "0";
        int sepAt = number.indexOf(separator);
        String typed = key;
        if (isSeparator) {
            if (decimali <= 0 || sepAt >= 0)
                typed = "";
            else if (number.isEmpty())
                typed = "0" + separator;
        } else if (sepAt >= 0) {
            int room = decimali - (number.length() - sepAt - 1);
            typed = key.substring(0, Math.max(0, Math.min(room, key.length())));
        }
        chars.append(typed);
        lastWritten = current + typed;
        return lastWritten;
    }

    private boolean isZero(String text) {
        return text.trim().replace(separator, "").matches("0+");
    }

    public void addClickListner(OnClickListener listener) {
        clickListeners.add(listener);
    }

    public void addClickPostListner(OnClickListener listener) {
        postClickListeners.add(listener);
    }

    /** Texts (as labels shown in the target) that typing replaces instead of appending to. */
    public void addStringsToIgnore(String... strings) {
        for (String s : strings)
            if (s != null)
                stringsToIgnore.add(s);
    }

    /** Forgets the keys typed so far; the next key starts from the target's text. */
    public void clearDigits() {
        chars.setLength(0);
        prefix = "";
        lastWritten = null;
    }

    /** The keys typed since the target's text was last set from outside. */
    public String getCharsDigits() {
        return chars.toString();
    }

    /** Number of decimals accepted: 2 for amounts, 3 for weights. */
    public void setAPeso(int decimali) {
        this.decimali = decimali;
    }

    public void setInCentesimi(boolean inCentesimi) {
        this.inCentesimi = inCentesimi;
    }
}
