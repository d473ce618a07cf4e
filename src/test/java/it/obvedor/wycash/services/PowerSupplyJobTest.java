package it.obvedor.wycash.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import it.obvedor.eventbus.RefreshUIEvent;
import it.obvedor.wycash.R;
import it.obvedor.wycash.Screens;
import it.obvedor.wycash.activities.TavoloActivity;
import it.obvedor.wycash.controllers.PowerSupplyController;
import it.obvedor.wycash.models.WycashModels;

/**
 * Job 72: this device is not a type 500 (M18), so the app starts no PowerSupplyService; the
 * controller reads the supply from the battery broadcast, and the counter shows the service's
 * warning (Action 24) once however often it is posted.
 */
@RunWith(RobolectricTestRunner.class)
public class PowerSupplyJobTest {
    @Test
    public void theSupplyIsReadAndItsWarningShownOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(WycashModels.wycashType() == 500);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        assertTrue(PowerSupplyController.checkPowerSupplyConnect(app));
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        assertFalse(PowerSupplyController.checkPowerSupplyConnect(app));

        TavoloActivity tavolo = Screens.start(Screens.fromCounter(TavoloActivity.class, Screens.behindLicence()));
        for (int i = 0; i < 2; i++) {
            EventBus.getDefault().post(new RefreshUIEvent(new org.json.JSONObject().put("Action", 24).toString()));
            Screens.settle();
        }
        assertEquals(1, ShadowDialog.getShownDialogs().stream()
                .filter(d -> owner(d.getContext()) == tavolo && Screens.shows(d.getWindow().getDecorView(), app.getString(R.string.powerSupplyError))).count());
    }

    /** The activity a dialog was made for, under its theme wrappers (screens of earlier tests still hear the bus). */
    private static android.content.Context owner(android.content.Context c) {
        while (!(c instanceof android.app.Activity) && c instanceof android.content.ContextWrapper) {
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        return c;
    }
}
