/*
 * Builds a tappable tile of an icon plus a caption for one of three activation types. Its colors
 * switch between two resource colors as the view's activated state changes. The constructor picks
 * the caption and icon from the type. setActivated passes the state down to both children so their
 * shared color list takes effect.
 */
package it.obvedor.wycash.gui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import it.obvedor.wycash.R;

public class ActivetionButton extends LinearLayout {

    private final AppCompatTextView desc;
    private final ImageView img;
    private final ActivationType type;

    public ActivetionButton(Context context, ActivationType type) {
        super(context);
        inflate(context, R.layout.activation_button, this);
        this.type = type;

        desc = findViewById(R.id.tActivation);
        img = findViewById(R.id.imActivation);

        // The first matching state spec wins. The negated spec matches whenever the view is not
        // activated and gives activationColorNotSelected; the second gives
        // activationColorSelected.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_activated},
                        new int[]{android.R.attr.state_activated},

                },
                new int[]{
                        context.getColor(R.color.activationColorNotSelected),
                        context.getColor(R.color.activationColorSelected),
                }
        );

        img.setImageTintList(colorStateList);

        desc.setTextColor(colorStateList);

        // Each of the three enum values sets its own caption and icon. The type is kept so getType
        // can tell callers which tile this is.
        switch (type) {
            case RETAIL:
                desc.setText("Negozio");
                img.setImageDrawable(getResources().getDrawable(R.drawable.ic_retail));
                break;
            case RISTO:
                desc.setText("Ristorazione");
                img.setImageDrawable(getResources().getDrawable(R.drawable.ic_hospitality));
                break;
            case TABACCHI:
                desc.setText("Tabacchi");
                img.setImageDrawable(getResources().getDrawable(R.drawable.ic_tobacco));
                break;
        }
    }

    @Override
    public void setActivated(boolean activated) {
        // The children are separate views, so without this forwarding their tint and text color
        // would stay on the not-activated color.
        super.setActivated(activated);
        desc.setActivated(activated);
        img.setActivated(activated);
    }

    public ActivationType getType() {
        return type;
    }

    public enum ActivationType {
        RETAIL,
        RISTO,
        TABACCHI
    }
}
