/*
 * Shows one denomination row for IDitronDenomination entries, named after name(), and chooses the
 * image size by device type. As in the base constructor, pieceInventory is stored as not
 * dispensable and pieceMin as dispensable, with the inventory being their sum.
 */
package it.obvedor.wycash.gui.cassetto;

import android.content.Context;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import it.brasabex.ditronsafemoney.ditrondenomination.DeviceType;
import it.brasabex.ditronsafemoney.ditrondenomination.IDitronDenomination;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.controllers.CassettoController;
import it.obvedor.wycash.models.WycashModels;

public class SafeMoneyDenominationView extends BasicDenominationView {

    private final IDitronDenomination iDenomination;

    public SafeMoneyDenominationView(@NonNull Context context, IDitronDenomination iDenomination, int pieceInventory, int pieceMin) {
        super(context, pieceInventory, pieceMin,iDenomination.name());
        this.iDenomination = iDenomination;
    }

    @Override
    protected void setDenomination() {
        imageMoneta.setImageDrawable(mContext.getResources().getDrawable(CassettoController.getDrawableMoneta(iDenomination), mContext.getTheme()));
        // Only NOTE denominations get the 80 by 50 dp image, and only in landscape.
        if (!WycashModels.isPotrait()&&iDenomination.getDeviceType().equals(DeviceType.NOTE)){
            imageMoneta.setLayoutParams(new LinearLayout.LayoutParams(Utils.dpToPx(80),Utils.dpToPx(50)));
        }
    }

    @Override
    protected double getValue() {
        // The value is used as returned, without the division by 100 that the other row types
        // apply, so totals multiply piece counts by it directly.
        return (iDenomination.getValue());
    }

    public IDitronDenomination getiDenomination() {
        return iDenomination;
    }

}
