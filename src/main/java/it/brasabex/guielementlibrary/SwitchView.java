/*
 * Compound view of a label beside a SwitchCompat, inflated into a horizontal layout and styled
 * from XML attributes. The checked state and its listener live on the inner switch. A click on the
 * label toggles the switch, and setEnabled passes the state to both the label and the switch.
 */
package it.brasabex.guielementlibrary;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

/** A label with a switch at its right; a click on the label flips the switch too. */
public class SwitchView extends LinearLayout {
    private final TextView label;
    private final SwitchCompat switchCompat;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        inflate(context, R.layout.switch_layout, this);
        label = findViewById(R.id.viewLabel);
        switchCompat = findViewById(R.id.viewSwitch);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchView);
        // A missing attribute gives null, which leaves the label empty.
        setLabel(a.getString(R.styleable.SwitchView_labelSwitch));
        if (a.hasValue(R.styleable.SwitchView_colorText))
            label.setTextColor(a.getColorStateList(R.styleable.SwitchView_colorText));
        if (a.hasValue(R.styleable.SwitchView_fontSize))
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(R.styleable.SwitchView_fontSize, 0));
        Drawable background = a.getDrawable(R.styleable.SwitchView_backgroundSwitch);
        // The layout's own background is replaced only when a drawable is given.
        if (background != null)
            setBackground(background);
        a.recycle();
        // toggle flips the switch through its checked setter, so the checked-change listener also
        // hears clicks on the label.
        label.setOnClickListener(v -> switchCompat.toggle());
    }

    public boolean isChecked() {
        return switchCompat.isChecked();
    }

    public void setChecked(boolean checked) {
        switchCompat.setChecked(checked);
    }

    public void setLabel(String text) {
        label.setText(text);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        switchCompat.setOnCheckedChangeListener(listener);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Children keep their own enabled state, so each is set along with the layout; the label
        // is included because its click listener would otherwise still flip the switch.
        label.setEnabled(enabled);
        switchCompat.setEnabled(enabled);
    }
}
