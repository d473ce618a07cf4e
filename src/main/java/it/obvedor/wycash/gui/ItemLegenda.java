/*
 * Builds one horizontal legend entry: an optional 40×40 colour swatch followed by a black label,
 * with 5 px top and bottom margins. When a click handler is given, the whole row gets it, together
 * with the tag for the handler to read.
 */
package it.obvedor.wycash.gui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.card.MaterialCardView;

import it.obvedor.wycash.R;

public class ItemLegenda extends LinearLayout {

    public ItemLegenda(Context context, int color, String label) {
        // Delegates with tag 0 and no handler, so the row is clickable but has no listener.
        this(context, color, label, 0, null);
    }

    public ItemLegenda(Context context, int color, String label, int tag, View.OnClickListener handler) {
        super(context);
        this.setOrientation(HORIZONTAL);

        // A colour of 0 (fully transparent in ARGB) means no swatch is drawn.
        if (color != 0) {
            MaterialCardView colorView = new MaterialCardView(context);
            colorView.setCardBackgroundColor(color);
            // The swatch is kept non-clickable so it does not consume touches meant for the row.
            colorView.setClickable(false);
            colorView.setStrokeWidth(1);
            colorView.setStrokeColor(getResources().getColor(R.color.WyDarkGrayTransparent, null));
            colorView.setLayoutParams(new LayoutParams(40, 40, 0));
            addView(colorView);
        }

        AppCompatTextView labelView = new AppCompatTextView(context);
        labelView.setTextSize(20);
        labelView.setTextColor(getResources().getColor(R.color.Black, null));
        labelView.setPadding(10, 0, 10, 0);
        labelView.setText(label);
        labelView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0));
        labelView.setGravity(Gravity.CENTER_VERTICAL);
        addView(labelView);

        LayoutParams params=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0);
        params.setMargins(0,5,0,5);
        this.setLayoutParams(params);

        // The tag is stored only together with a handler.
        if (handler != null) {
            this.setOnClickListener(handler);
            this.setTag(tag);
        }
        this.setClickable(true);
    }

}
