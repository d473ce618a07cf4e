/*
 * Shows one denomination row for IMaticDenomination entries, named after the denomination's
 * name(), and supplies its image and unit value to the base row. pieceInventory is stored as not
 * dispensable and pieceMin as dispensable, and the inventory is their sum.
 */
package it.obvedor.wycash.gui.cassetto;

import android.content.Context;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import it.brasabex.cashmaticalibray.maticdenomination.IMaticDenomination;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.controllers.CassettoController;
import it.obvedor.wycash.models.WycashModels;

public class MaticDenominationView extends BasicDenominationView {
    private final IMaticDenomination iDenomination;

    public MaticDenominationView(@NonNull Context context, IMaticDenomination iDenomination, int pieceInventory, int pieceMin) {
        super(context, pieceInventory, pieceMin,iDenomination.name());
        this.iDenomination = iDenomination;
    }

    @Override
    protected void setDenomination() {
        imageMoneta.setImageDrawable(mContext.getResources().getDrawable(CassettoController.getDrawableMoneta(iDenomination), mContext.getTheme()));
        // Landscape rows with a raw value of 500 or more use the larger 80 by 50 dp image.
        if (!WycashModels.isPotrait()&&iDenomination.getValue()>=500){
            imageMoneta.setLayoutParams(new LinearLayout.LayoutParams(Utils.dpToPx(80),Utils.dpToPx(50)));
        }
    }

    @Override
    protected double getValue() {
        // Divides the raw value by 100, e.g. 1000 becomes 10.0, before the base class multiplies
        // it by piece counts.
        return (iDenomination.getValue() / 100.0);
    }

    public IMaticDenomination getiDenomination() {
        return iDenomination;
    }


}
