/*
 * Shows one cash denomination row for a device that describes its denominations as
 * IACDenomination. It supplies the image and unit value that the shared row layout needs. The base
 * class stores the piece counts and fills the row when it is attached.
 */
package it.obvedor.wycash.gui.cassetto;

import android.content.Context;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import it.brasabex.automaticcash.protocol.acdenomination.IACDenomination;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.controllers.CassettoController;
import it.obvedor.wycash.models.WycashModels;

public class ACashDenominationView extends BasicDenominationView {

    private final IACDenomination iDenomination;

    public ACashDenominationView(@NonNull Context context, IACDenomination iDenomination, int pieceInventory, int pieceMin, String stationID) {
        super(context, pieceInventory, pieceMin,stationID);
        this.iDenomination = iDenomination;
    }

    @Override
    protected void setDenomination() {
        // In landscape, denominations with a raw value of 500 or more (5.0 after getValue's
        // division) get an 80 by 50 dp image.
        imageMoneta.setImageDrawable(mContext.getResources().getDrawable(CassettoController.getDrawableMoneta(iDenomination), mContext.getTheme()));
        if (!WycashModels.isPotrait()&&iDenomination.getValue()>=500){
            imageMoneta.setLayoutParams(new LinearLayout.LayoutParams(Utils.dpToPx(80),Utils.dpToPx(50)));
        }
    }

    @Override
    protected double getValue() {
        // Converts the raw value to currency units, e.g. 500 becomes 5.0; the base class
        // multiplies piece counts by this to get the totals.
        return (iDenomination.getValue() / 100.0);
    }

    public IACDenomination getiDenomination() {
        return iDenomination;
    }
}
