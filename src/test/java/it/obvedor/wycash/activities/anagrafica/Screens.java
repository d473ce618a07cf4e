package it.obvedor.wycash.activities.anagrafica;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import it.obvedor.wycash.BehindLicence;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.evalue.ActivityCome;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.users.Cassiere;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/** Test code: opens back-office screens as the table screen's drawer does and plays a user's taps. */
final class Screens {
    private Screens() {
    }

    /** Behind the licence (a retail PRO activation), with the base cashier. */
    static Cassiere behindLicence() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Cassiere cassiere = BehindLicence.prepare(app, false);
        WycashApplication.resetAo(app);
        WycashApplication.resetCf(app);
        return cassiere;
    }

    /** The Intent BasicActivity.createIntent(cls, banco) builds on the table screen. */
    static <T extends Activity> T open(Class<T> cls, Cassiere cassiere) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        intent.putExtra("SRZ_OBJ_CASSIERE", cassiere);
        intent.putExtra("CASH_REGISTER_IS_ACTIVE", true);
        intent.putExtra("SRZ_OBJ_LAST_ACTIVITY", ActivityCome.TAVOLO);
        intent.putExtra("SRZ_OBJ_TAVOLO", Tavolo.createBanco());
        return open(cls, intent);
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    /** The screen the app started last, opened from the Intent it built. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Class<T> cls) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(cls.getName())) {
            throw new AssertionError("not started: " + cls.getSimpleName() + " (" + intent + ")");
        }
        return open(cls, intent);
    }

    /** Lets the loaders run on their threads and the main looper's time pass. */
    static void settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The last dialog shown that still shows. */
    static View dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i).getWindow().getDecorView();
            }
        }
        throw new AssertionError("no dialog shows");
    }

    /** The quick-action menu last opened. */
    static View popup() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (p == null || !p.isShowing()) {
            throw new AssertionError("no popup shows");
        }
        return p.getContentView();
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** A tap on the text shown, taken by the view that handles it. */
    static void tap(View root, String text) {
        View v = find(root, text);
        if (v == null) {
            throw new AssertionError("not shown: " + text);
        }
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        settle();
    }

    static void tap(View root, int id) {
        root.findViewById(id).performClick();
        settle();
    }

    static boolean shows(View root, String text) {
        return find(root, text) != null;
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = find(((ViewGroup) v).getChildAt(i), text);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }
}
