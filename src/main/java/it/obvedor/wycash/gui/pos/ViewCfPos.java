/*
 * Builds a fixed-width card for one configured payment terminal, showing its description and a
 * logo picked from the terminal's model. The caller's click listener is attached to the whole
 * card. The listener receives this card as its view, and getPos then returns the terminal the card
 * was built for. Satispay and Dojo cards also get a brand background with light text, while
 * unknown models get a generic icon.
 */
package it.obvedor.wycash.gui.pos;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import it.obvedor.wycash.R;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.pos.AbstractPosCF;

public class ViewCfPos extends CardView {

    private final ImageView imgPos;
    private final AbstractPosCF pos;

    public ViewCfPos(Context context, AbstractPosCF pos, int width, OnClickListener onClickListener) {
        super(context);
        View view = inflate(context, R.layout.item_cf_pos, this);
        setRadius(8f);
        setElevation(4f);
        // The width is the caller's and the weight is 0, so cards placed in a LinearLayout keep
        // that exact width and do not stretch to share leftover space.
        LinearLayout.LayoutParams parm = new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT, 0);
        parm.setMargins(10, 10, 10, 10);
        setLayoutParams(parm);

        AppCompatTextView tvDescrizione = view.findViewById(R.id.descPos);
        imgPos = view.findViewById(R.id.imgPos);

        this.pos = pos;

        setOnClickListener(onClickListener);

        tvDescrizione.setText(pos.getDescrizione());
        // Switching on an enum means a null model would throw a NullPointerException here. Only
        // SATISPAY and DOJO change the card and text colours; every other case changes only the
        // image.
        switch (pos.getModelloPos()) {
            case VIVA:
                imgPos.setImageResource(R.drawable.viva_wallet_logo);
                break;
            case BF_PAY:
                imgPos.setImageResource(R.drawable.buffetti_finance);
                break;
            case SUMUP_SOLO:
                imgPos.setImageResource(R.drawable.sumup_logo);
                break;
            case SATISPAY:
                imgPos.setImageResource(R.drawable.ic_satispay);
                this.setCardBackgroundColor(getResources().getColor(R.color.satispayColor));
                tvDescrizione.setTextColor(getResources().getColor(R.color.WhiteSmoke));
                break;
            case DOJO:
                imgPos.setImageResource(R.drawable.ic_dojo);
                this.setCardBackgroundColor(getResources().getColor(R.color.dojoColor));
                tvDescrizione.setTextColor(getResources().getColor(R.color.WhiteSmoke));
                break;
            case NESSUNO:
                imgPos.setImageResource(R.drawable.white);
                break;
            // Models not listed above fall back to a generic POS icon. It is tinted with the
            // primary colour only when the app is not running as the Wycash variant.
            default:
                imgPos.setImageResource(R.drawable.ic_pos);
                if(!WycashModels.isWycash()) imgPos.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
                break;
        }
    }

    /**
     * Click handlers cast the clicked view to ViewCfPos and call this to learn which terminal was
     * chosen.
     */
    public AbstractPosCF getPos() {
        return pos;
    }
}
