/*
 * Shows one denomination row for IDenomination entries and adds a level text derived from livello.
 * It recomputes the piece counts so that pieceInventory is the full stock and pieceMin is the part
 * that can be taken. The base class fills the row on attach, after these counts are in place.
 */
package it.obvedor.wycash.gui.cassetto;

import android.content.Context;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import it.brasabex.gloryandroidmodule.glorycashregister.denomination.IDenomination;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.controllers.CassettoController;
import it.obvedor.wycash.models.WycashModels;

public class GloryDenominationView extends BasicDenominationView {

    private final IDenomination iDenomination;
    private final int livello;
    public GloryDenominationView(@NonNull Context context, IDenomination iDenomination, int livello, int pieceInventory, int pieceMin) {
        //pieceInventory = giacenza effettiva pieceMin = pezzi prelevabili
        super(context, pieceInventory,pieceMin ,iDenomination.name());
        // Replaces the sums the base constructor computed, so pieceInventory 10 and pieceMin 4
        // give inventory 10, dispensable 4 and not dispensable 6.
        this.pieceDispensable = pieceMin;
        this.pieceInventory = pieceInventory;
        this.pieceNotDispensable = pieceInventory - pieceMin;
        this.iDenomination = iDenomination;
        this.livello = livello;
    }

    public IDenomination getiDenomination() {
        return iDenomination;
    }

    @Override
    protected double getValue() {
        return (iDenomination.getValue() / 100.0);
    }

    @Override
    protected void setDenomination() {
        // The level text is made visible only in this row type; CassettoController turns livello
        // into the displayed text.
        txtLivello.setText(CassettoController.statoCassettoGlory(livello));
        txtLivello.setVisibility(VISIBLE);
        imageMoneta.setImageDrawable(mContext.getResources().getDrawable(CassettoController.getDrawableMoneta(iDenomination), mContext.getTheme()));
        // In landscape, a denomination whose device ID is 1 gets the larger 80 by 50 dp image.
        if (!WycashModels.isPotrait()&&iDenomination.getDeviceID()==1){
            imageMoneta.setLayoutParams(new LinearLayout.LayoutParams(Utils.dpToPx(80),Utils.dpToPx(50)));
        }
    }

}
