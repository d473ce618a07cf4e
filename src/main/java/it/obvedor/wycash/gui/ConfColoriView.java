/*
 * Shows one color setting as a swatch with its description and lets the user change or clear it.
 * The view keeps the ConfigurazioneColori it was given and writes colors straight into it. As a
 * result, getCfColori returns that same object with any change already applied.
 */
package it.obvedor.wycash.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import it.obvedor.wycash.R;
import it.obvedor.wycash.models.cf.ConfigurazioneColori;

public class ConfColoriView extends FrameLayout {

    private final AppCompatTextView labelDesc;
    private final AppCompatTextView labelDefault;
    private final View viewColor;
    private final ConfigurazioneColori cfColori;

    public ConfColoriView(Context context, ConfigurazioneColori confColori, int weight, OnClickListener listener) {
        super(context);
        // The weight argument is passed as the width in pixels; the height wraps the inflated
        // content.
        setLayoutParams(new LinearLayout.LayoutParams(weight, LinearLayout.LayoutParams.WRAP_CONTENT));
        this.cfColori = confColori;

        View v = LayoutInflater.from(context).inflate(R.layout.item_conf_colori, this);

        viewColor = v.findViewById(R.id.viewColor);
        labelDesc = v.findViewById(R.id.txtConf);
        labelDefault = v.findViewById(R.id.labelDefConf);
        labelDesc.setText(confColori.getConf().getDescrizione());
        updatView();
        // A long press clears the color by storing 0, which updatView shows as the default label
        // over a WhiteSmoke swatch.
        setOnLongClickListener(view -> {
            updateColore(0);
            return true;
        });
        setOnClickListener(listener);
    }

    public void updateColore(int color) {
        cfColori.setColorbg(color);
        updatView();
    }

    /**
     * Color 0 means no color has been chosen. Any other value hides the default label and paints
     * the swatch with that color.
     */
    private void updatView() {
        if (cfColori.getColorbg() != 0) {
            labelDefault.setVisibility(GONE);
            viewColor.setBackgroundColor(cfColori.getColorbg());
        } else {
            labelDefault.setVisibility(VISIBLE);
            viewColor.setBackgroundColor(getResources().getColor(R.color.WhiteSmoke));
        }
    }

    public ConfigurazioneColori getCfColori() {
        return cfColori;
    }
}
