package it.obvedor.wycash.controllers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Tells whether the device runs on external power (AC, USB or dock).
 */
public class PowerSupplyController {

    private PowerSupplyController() {
    }

    public static boolean checkPowerSupplyConnect(Context context) {
        Intent status = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return status != null && status.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }
}
