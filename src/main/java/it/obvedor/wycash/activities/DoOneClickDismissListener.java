/*
 * Forwards the dismissal of a MenuComposizioneGuidataDialog to
 * TavoloActivity.onDoOneClickDismissed. It hands back the dialog, product and value captured at
 * construction, together with the dismissed DialogInterface.
 */
package it.obvedor.wycash.activities;

import android.content.DialogInterface;

import it.obvedor.wycash.dialogs.menu.MenuComposizioneGuidataDialog;
import it.obvedor.wycash.models.products.Prodotto;

public final class DoOneClickDismissListener implements
        DialogInterface.OnDismissListener {

    public final TavoloActivity activity;
    public final MenuComposizioneGuidataDialog dialog;
    public final Prodotto prodotto;
    /**
     * Passed through unchanged; the listener never reads or alters it.
     */
    public final double value;

    public DoOneClickDismissListener(
            final TavoloActivity activity,
            final MenuComposizioneGuidataDialog dialog,
            final Prodotto prodotto,
            final double value
    ) {
        this.activity = activity;
        this.dialog = dialog;
        this.prodotto = prodotto;
        this.value = value;
    }

    @Override
    public void onDismiss(final DialogInterface v) {
        this.activity.onDoOneClickDismissed(this.dialog, this.prodotto, this.value, v);
    }

}
