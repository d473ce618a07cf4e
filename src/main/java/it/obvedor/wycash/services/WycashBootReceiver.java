/*
 * On each broadcast it receives, logs the POS start and asks ActivityController to restart the
 * app's services using the stored activation and configuration objects.
 */
package it.obvedor.wycash.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.ActivityController;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.utils.DebugLogger;

public class WycashBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context ctx, Intent intent) {
        MainLogger.getInstance(ctx).avviatoPos();
        try {
            // An exception from the restart is logged here, so it does not propagate out of
            // onReceive.
            ActivityController.tryToRestartServices(ctx, WycashApplication.getAo(ctx), WycashApplication.getCf(ctx));
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
    }
}
