package it.brasabex.guielementlibrary;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * Check box with a third, undetermined state (some rows checked, not all), set only by code.
 * A click from the undetermined state checks it. The checked-change listener hears every
 * change between checked and not checked.
 */
public class ThreeCheckBox extends AppCompatCheckBox {

    public enum eNumState {UNCHECKED, CHECKED, UNKNOW}

    // no initializer: the super constructor already sets it through setChecked
    private eNumState state;

    public ThreeCheckBox(Context context) {
        this(context, null);
    }

    public ThreeCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ThreeCheckBox);
        if (a.hasValue(R.styleable.ThreeCheckBox_color))
            setButtonTintList(a.getColorStateList(R.styleable.ThreeCheckBox_color));
        a.recycle();
        setState(isChecked() ? eNumState.CHECKED : eNumState.UNCHECKED);
    }

    public eNumState getState() {
        return state;
    }

    public void setState(eNumState state) {
        this.state = state;
        super.setChecked(state == eNumState.CHECKED);
        updateButton();
    }

    @Override
    public void setChecked(boolean checked) {
        setState(checked ? eNumState.CHECKED : eNumState.UNCHECKED);
    }

    private void updateButton() {
        // called by the super constructor too, before the state field is set
        if (state == null)
            return;
        setButtonDrawable(state == eNumState.CHECKED ? R.drawable.ic_checkbox_check
                : state == eNumState.UNKNOW ? R.drawable.ic_checkbox_indeterminate : R.drawable.ic_checkbox_uncheked);
    }
}
