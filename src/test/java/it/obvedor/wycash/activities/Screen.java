package it.obvedor.wycash.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import it.obvedor.wycash.R;

/** Test code: what a person sees and does on the start screens, with background work let run. */
final class Screen {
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
     * Begins behind the device gate: the splash, refused by the gate, goes on as it does once the
     * gate and the permissions are passed (its handler), its refusal put away unanswered.
     */
    static void behindGate(SplashScreenActivity splash) throws Exception {
        ShadowDialog.getLatestDialog().dismiss();
        Method handler = SplashScreenActivity.class.getDeclaredMethod("handler");
        handler.setAccessible(true);
        handler.invoke(splash);
    }
}
