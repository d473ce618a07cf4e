package it.obvedor.wycash;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import it.obvedor.wycash.evalue.ActivityCome;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.users.Cassiere;

/** Test code: opens screens with the extras the app's own Intents carry and plays the user's part. */
public final class Screens {
    private Screens() {
    }

    /** The Intent TavoloActivity's drawer builds for a back-office screen (BasicActivity.createIntent). */
    public static Intent fromCounter(Class<?> cls, Cassiere cassiere) {
        return new Intent(RuntimeEnvironment.getApplication(), cls)
                .putExtra("SRZ_OBJ_CASSIERE", cassiere)
                .putExtra("CASH_REGISTER_IS_ACTIVE", true)
                .putExtra("SRZ_OBJ_LAST_ACTIVITY", ActivityCome.TAVOLO)
                .putExtra("SRZ_OBJ_TAVOLO", Tavolo.createBanco());
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws Exception {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    /** Half a second passes: the main looper runs what falls due, background work (AsyncTask, threads) finishes. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The last dialog shown that still shows. */
    public static Dialog front() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The text a MessageController message shows in front, or null. */
    public static String message() {
        Dialog d = front();
        View t = d == null ? null : d.findViewById(R.id.textDialog);
        return t == null ? null : ((TextView) t).getText().toString();
    }

    public static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    public static void click(View root, int id) throws InterruptedException {
        root.findViewById(id).performClick();
        settle();
    }

    /** A touch: goes to the nearest view that takes clicks, from the one given up. */
    public static void tap(View v) throws InterruptedException {
        View t = v;
        while (!t.isClickable() && t.getParent() instanceof View) {
            t = (View) t.getParent();
        }
        t.performClick();
        settle();
    }

    /** Clicks the view in the front dialog whose text is the given one. */
    public static void clickText(String text) throws InterruptedException {
        tap(byText(front().getWindow().getDecorView(), text));
    }

    public static View byText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View r = byText(g.getChildAt(i), text);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }
}
