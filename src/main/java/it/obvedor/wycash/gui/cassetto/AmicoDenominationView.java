/*
 * Shows one denomination row for AmicoDenomination entries, named after the wrapped denomination's
 * enum constant, and supplies its image and unit value. The constructor sets the counts so
 * pieceInventory is shown as not dispensable and pieceMin as dispensable.
 */
package it.obvedor.wycash.gui.cassetto;

import android.content.Context;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import it.brasabex.pagaamicolibrary.amicodenomination.AmicoDenomination;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.controllers.CassettoController;
import it.obvedor.wycash.models.WycashModels;

public class AmicoDenominationView extends BasicDenominationView {
    private final AmicoDenomination iDenomination;

    public AmicoDenominationView(@NonNull Context context, AmicoDenomination iDenomination, int pieceInventory, int pieceMin) {
        super(context, pieceInventory, pieceMin, iDenomination.getDenomination().name());
        this.iDenomination = iDenomination;
        // With pieceMin 3 and pieceInventory 2, the row shows 3 dispensable, 2 not dispensable and
        // an inventory of 5; completeView reads these fields only when the view is attached.
        this.pieceDispensable = pieceMin;
        this.pieceNotDispensable = pieceInventory;
        this.pieceInventory = pieceNotDispensable + pieceDispensable;
    }

    @Override
    protected void setDenomination() {
        imageMoneta.setImageDrawable(mContext.getResources().getDrawable(CassettoController.getDrawableMoneta(iDenomination.getDenomination()), mContext.getTheme()));
        // Landscape rows with a raw value of 500 or more get the larger 80 by 50 dp image.
        if (!WycashModels.isPotrait()&&iDenomination.getValue()>=500){
            imageMoneta.setLayoutParams(new LinearLayout.LayoutParams(Utils.dpToPx(80),Utils.dpToPx(50)));
        }
    }

    @Override
    protected double getValue() {
        // Divides the raw value by 100, e.g. 200 gives 2.0.
        return (iDenomination.getValue() / 100.0);
    }

    public AmicoDenomination getiDenomination() {
        return iDenomination;
    }
}
