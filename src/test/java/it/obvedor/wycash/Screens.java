package it.obvedor.wycash;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import it.obvedor.wycash.activities.SplashScreenActivity;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.evalue.ActivityCome;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.users.Cassiere;

/** Test code: opens screens with the extras the app's own Intents carry and plays the user's part. */
public final class Screens {
    private Screens() {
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

    /** Behind the licence (a retail PRO activation), with the base cashier. */
    public static Cassiere behindLicence() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Cassiere cassiere = BehindLicence.prepare(app, false);
        WycashApplication.resetAo(app);
        WycashApplication.resetCf(app);
        return cassiere;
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
    public static <T extends Activity> T start(Intent intent) {
        Class<T> cls;
        try {
            cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The screen the app started last, opened from the Intent it built. */
    public static <T extends Activity> T next(Class<T> cls) {
        Intent intent = nextStarted();
        if (intent == null || !intent.getComponent().getClassName().equals(cls.getName())) {
            throw new AssertionError("not started: " + cls.getSimpleName() + " (" + intent + ")");
        }
        return start(intent);
    }

    /** Time passes: the main looper runs what falls due, background work (AsyncTask, threads, loaders) finishes. */
    public static void settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Time passes in steps of 20 ms, background work going on, until done holds (500 steps at most). */
    public static void settle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    /** Runs the main looper while background work goes on, until done holds (10 s at most). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Holds AsyncTask's serial executor: the background reads queued after this wait until released. */
    public static CountDownLatch holdBackgroundReads() {
        CountDownLatch hold = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { hold.await(10, TimeUnit.SECONDS); } catch (InterruptedException e) { } });
        return hold;
    }

    /** Lets the held reads run, waits until they have ended, and lets their results reach the main looper. */
    public static void releaseBackgroundReads(CountDownLatch hold) throws InterruptedException {
        hold.countDown();
        CountDownLatch read = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(read::countDown);
        read.await();
        settle();
    }

    /** The last dialog shown that still shows, or null. */
    public static Dialog front() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The views of the dialog in front; fails when none shows. */
    public static View dialog() {
        Dialog d = front();
        if (d == null) {
            throw new AssertionError("no dialog shows");
        }
        return d.getWindow().getDecorView();
    }

    /** The quick-action menu last opened. */
    public static View popup() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (p == null || !p.isShowing()) {
            throw new AssertionError("no popup shows");
        }
        return p.getContentView();
    }

    /** The text a MessageController message shows in front, or null. */
    public static String message() {
        Dialog d = front();
        View t = d == null ? null : d.findViewById(R.id.textDialog);
        return t == null ? null : ((TextView) t).getText().toString();
    }

    /** Presses the OK of the app's dialog in front. */
    public static void ok() {
        front().findViewById(R.id.btndialog).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        settle();
    }

    /** A touch: goes to the nearest view that takes clicks, from the one given up. */
    public static void tap(View v) {
        View t = v;
        while (!t.isClickable() && t.getParent() instanceof View) {
            t = (View) t.getParent();
        }
        t.performClick();
        settle();
    }

    /** A tap on the text shown, taken by the view that handles it. */
    public static void tap(View root, String text) {
        View v = byText(root, text);
        if (v == null) {
            throw new AssertionError("not shown: " + text);
        }
        tap(v);
    }

    public static boolean shows(View root, String text) {
        return byText(root, text) != null;
    }

    /** The shown view whose text is the given one, or null. */
    public static View byText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text.trim())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View r = byText(g.getChildAt(i), text);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    /** A barcode or QR reader: the keys of text, then ENTER, to the focused field of the dialog. */
    public static void scan(Dialog dialog, String text) {
        List<android.view.KeyEvent> keys = new java.util.ArrayList<>(java.util.Arrays.asList(android.view.KeyCharacterMap
                .load(android.view.KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())));
        keys.add(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        for (android.view.KeyEvent k : keys) {
            dialog.dispatchKeyEvent(k);
        }
        settle();
    }

    /** The rows the app's database gives for sql: columns joined by "|", rows by "; ". */
    public static String rows(String sql) {
        try (android.database.Cursor c = it.obvedor.wycash.database.data.DBHandler.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, null)) {
            StringBuilder sb = new StringBuilder();
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++) {
                    sb.append(i == 0 ? (sb.length() == 0 ? "" : "; ") : "|").append(c.getString(i));
                }
            }
            return sb.toString();
        }
    }
}
