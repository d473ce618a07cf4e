package it.obvedor.wycash.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import it.obvedor.wycash.R;

/** Test code: what a person sees and does on the start screens, with background work let run. */
public final class Screen {
    private Screen() {
    }

    /** Runs the main looper while background work goes on, until done holds (10 s at most). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the app's message dialog in front, or null. */
    static String message() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView text = d == null || !d.isShowing() ? null : d.findViewById(R.id.textDialog);
        return text == null ? null : text.getText().toString();
    }

    /** Presses the OK of the app's dialog in front. */
    static void ok() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btndialog).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Begins behind the device gate: the splash, refused by the gate (its refusal put away
     * unanswered), goes on as it does past the gate on a device where the user has granted what
     * the permission screens ask (the shared storage, the battery exemption, the manifest's
     * permissions): its permission pass, then its handler.
     */
    public static void behindGate(SplashScreenActivity splash) throws Exception {
        Application app = splash.getApplication();
        ShadowEnvironment.addExternalDir("emulated/0");
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Dialog refusal = ShadowDialog.getLatestDialog();
        if (refusal != null) {
            refusal.dismiss();
        }
        Method permissions = SplashScreenActivity.class.getDeclaredMethod("checkPermission");
        permissions.setAccessible(true);
        permissions.invoke(splash);
    }
}
