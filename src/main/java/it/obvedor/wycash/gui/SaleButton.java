/*
 * Builds a full-width row button for one Sala by inflating button_sala into itself and styling it
 * by the sala's type. The constructor casts the context to Activity to get its inflater, so it
 * needs an Activity context. The Sala is stored as the view's tag. The arrow icon shows only while
 * the button is selected and the type is not BANCO; setSelected keeps it in step with the
 * selection.
 */
package it.obvedor.wycash.gui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import it.obvedor.wycash.R;
import it.obvedor.wycash.models.risto.Sala;

public class SaleButton extends  LinearLayout {
    private final Sala sala;
    private final ImageView imgArrow, imgType;
    private final AppCompatTextView txtSala;
    private final View mainView, base;

    public SaleButton(Context context, Sala paramsSala){
        super(context);
        sala = paramsSala;
        mainView = ((Activity)context).getLayoutInflater().inflate( R.layout.button_sala,this,true);
        base = mainView.findViewById(R.id.sala);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT , LayoutParams.WRAP_CONTENT);
        // The 4 px top margin is in raw pixels and is not scaled by screen density.
        params.setMargins(0, 4, 0, 0);
        setLayoutParams(params);
        imgArrow = mainView.findViewById(R.id.arrowSala);
        imgType = mainView.findViewById(R.id.imgType);
        txtSala = mainView.findViewById(R.id.txtSala);
        // The tag lets click handlers get the Sala straight from the clicked view.
        setTag(sala);
        // For each type, a CardView base gets a solid card colour; any other base gets a selector
        // drawable on the inflated root. SALA hides the type icon with INVISIBLE, so the text
        // keeps its place.
        switch (sala.getType()){
            case BANCO:
                imgType.setImageResource(R.drawable.ic_touch);
                if(base instanceof CardView)  {
                    ((CardView) base).setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
                }else{
                    mainView.setBackground(getResources().getDrawable(R.drawable.selector_primary_button));
                }
                break;
            case ASPORTO:
                imgType.setImageResource(R.drawable.ic_truck);
                if(base instanceof CardView) {
                    ((CardView) base).setCardBackgroundColor(getResources().getColor(R.color.colorAccent));
                }else{
                    mainView.setBackground(getResources().getDrawable(R.drawable.selector_secondary_button));
                }
                break;
            case WYDELIVERY:
                if(base instanceof CardView) {
                    ((CardView) base).setCardBackgroundColor(getResources().getColor(R.color.Wydelivery));
                }else{
                    mainView.setBackground(getResources().getDrawable(R.drawable.selector_wydelivery_button));
                }
                imgType.setImageResource(R.drawable.ic_wy_delivery);
                break;
            case SALA:
                if(base instanceof CardView)  {
                    ((CardView) base).setCardBackgroundColor(getResources().getColor(R.color.WyDarkGray));
                }else{
                    mainView.setBackground(getResources().getDrawable(R.drawable.selector_cal_button));
                }
                imgType.setVisibility(INVISIBLE);
                break;
        }
        txtSala.setText(sala.getDescrizione());
        // A freshly built view is not selected, so the arrow starts invisible until
        // setSelected(true) is called.
        imgArrow.setVisibility(sala.getType().equals(Sala.TypeSala.BANCO) || !isSelected() ? INVISIBLE : VISIBLE);
    }

    /**
     * Updates the arrow on every selection change. BANCO buttons never show it.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        imgArrow.setVisibility(sala.getType().equals(Sala.TypeSala.BANCO) || !selected ? INVISIBLE : VISIBLE);
    }

    public Sala getSala(){
        return sala;
    }
}
