/*
 * Displays one Conto as a tile whose background and text colors come from state-based resources.
 * Activated follows isCurrent and selected follows isHaveMov.
 */
package it.obvedor.wycash.gui;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import it.obvedor.wycash.R;
import it.obvedor.wycash.models.risto.Conto;

public class ContiButton extends LinearLayout {

    private final AppCompatTextView txtDesc;
    private final Conto conto;

    public ContiButton(Context context, Conto cont, ViewGroup.LayoutParams lpar) {
        super(context);
        this.conto = cont;
        setLayoutParams(lpar);
        txtDesc = new AppCompatTextView(context);
        txtDesc.setText(cont.getDescrizione());
        txtDesc.setTextColor(getResources().getColorStateList(R.color.color_conti));
        txtDesc.setTextSize(16);
        txtDesc.setMaxLines(3);
        setGravity(Gravity.CENTER);
        txtDesc.setEllipsize(TextUtils.TruncateAt.END);
        setBackground(getResources().getDrawable(R.drawable.selector_conti));
        // The Conto is also stored as the view's tag, so a click listener can read it from the
        // view alone.
        setTag(cont);
        addView(txtDesc);
        // These calls run the overrides below, which use txtDesc, so they must stay after txtDesc
        // is created.
        if (cont.isCurrent())
            setActivated(true);
        else
            setActivated(false);
        if (cont.isHaveMov())
            setSelected(true);
        else
            setSelected(false);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        txtDesc.setSelected(selected);
    }

    @Override
    public void setActivated(boolean activated) {
        super.setActivated(activated);
        txtDesc.setActivated(activated);
    }

    public Conto getConto() {
        return conto;
    }
}
