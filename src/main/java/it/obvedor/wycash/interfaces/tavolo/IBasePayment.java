/*
 * Base payment contract shared by IPayment and its subtypes. It gives access to the Context, the
 * Cassiere, the activation and a drawer flag. It also tracks the glory printed state, which is set
 * and read back, and pushes drawer dialog and sale totals to the implementer.
 */
package it.obvedor.wycash.interfaces.tavolo;

import android.content.Context;
import android.os.Parcelable;

import it.obvedor.wycash.dialogs.ProgressDialogCassetto;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.users.Cassiere;

/**
 * Extends Parcelable, so every implementation must be able to write itself to a Parcel.
 */
public interface IBasePayment extends Parcelable {
    public boolean useDrawer();

    /**
     * Read-back pair for setGloryStampato.
     */
    public boolean isStampatoGlory();

    public void setGloryStampato(boolean stampato);

    public Context getMContext();

    public Cassiere getCassiere();

    public boolean isDialogCassettoShowing();

    public void updateDialogCassetto(ProgressDialogCassetto dialog);

    public void updateTotaleInsertedCassetto(double total);

    public void updateTotaleVendita(double totale);

    public ActivationObject getActivation();
}
