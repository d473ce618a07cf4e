package it.obvedor.wycash.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import it.obvedor.wycash.controllers.ActivityController;

/**
 * Starts the service named in the broadcast (ActivityController.restartService) again if it is
 * not running.
 */
public class Restarter extends BroadcastReceiver {
    private final String LOG_TAG = Restarter.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Class serviceToRestart = (Class) intent.getSerializableExtra("service");


        //check if running
        //if not running
        if (!ActivityController.isMyServiceRunning(serviceToRestart, context)) {
            // From API 26 background starts are restricted. A service started this way must call
            // startForeground soon after.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //start your foreground service
                context.startForegroundService(new Intent(context, serviceToRestart));
            } else {
                //start your background service
                context.startService(new Intent(context, serviceToRestart));
            }
        }
    }

}
