/*
 * Robolectric tests that sign a cashier in on LoginActivity's keypad, or start through
 * SplashScreenActivity, and check which screen is queued next and what that screen then shows.
 * Each test first seeds the app through BehindLicence: prepare, then cashier, and sometimes
 * startType. login() then builds the activity, waits, types the digits, presses sign-in and waits
 * again until either a next activity is queued or a message dialog appears. The tests read the
 * queued intent's component and serialized extras, then build the next activity from that same
 * intent and wait with Screens.settle until its lists are bound. texts() and findClickable() walk
 * view trees depth-first to find labels and click targets.
 */
package it.obvedor.wycash.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import it.obvedor.wycash.Screens;
import it.obvedor.wycash.BehindLicence;
import it.obvedor.wycash.R;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.users.Cassiere;

/**
 * Job 7, behind the licence: a cashier's password on LoginActivity's keypad opens the counter
 * (TavoloActivity) or the dining room (GestioneSaleActivity) with that cashier, and the first
 * screen shows what it loads; a wrong or empty password is refused. Also the start's own choice
 * (SplashScreenActivity, after its device gate) between LoginActivity and going straight in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class LoginActivityTest {
    /**
     * Set again from the Robolectric application before each test; it is the context every
     * BehindLicence and DBHandler call receives.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** Opens LoginActivity, types the digits on its keypad and presses the sign-in key. */
    private LoginActivity login(String password) throws InterruptedException {
        // setup() takes the activity through create, start and resume, so its views and keypad
        // exist before any click.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A one-element array lets the lambda count its calls; the condition turns true on its
        // 21st evaluation, so this wait is bounded by a count rather than by any state of the
        // screen.
        int[] rounds = {0};
        Screens.settle(() -> ++rounds[0] > 20); // the screen's own loading thread
        // Indexed by digit: keys[c - '0'] maps '0' to buttonZero and '9' to buttonNine, so "1234"
        // clicks buttonOne, buttonTwo, buttonThree and buttonFour. The password must hold only the
        // digits 0 to 9, since any other character gives an index outside the array.
        int[] keys = {R.id.buttonZero, R.id.buttonOne, R.id.buttonTwo, R.id.buttonThree, R.id.buttonFour,
                R.id.buttonFive, R.id.buttonSix, R.id.buttonSeven, R.id.buttonEight, R.id.buttonNine};
        // An empty password clicks no digit, so sign-in is pressed on an empty entry.
        for (char c : password.toCharArray()) {
            login.findViewById(keys[c - '0']).performClick();
        }
        login.findViewById(R.id.signin).performClick();
        // && binds tighter than ||, so the wait ends on a queued activity, or on a latest dialog
        // that exists and also holds textDialog. peek leaves the intent queued for the test to
        // take.
        Screens.settle(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.textDialog) != null);
        return login;
    }

    /**
     * Preorder walk: a view's own text comes before its children's, and every TextView subclass
     * such as Button counts. Results are appended to the list passed in, which is also returned.
     */
    private static List<String> texts(View v, List<String> into) {
        if (v instanceof TextView) {
            into.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), into);
            }
        }
        return into;
    }

    private static List<String> texts(View v) {
        return texts(v, new ArrayList<>());
    }

    @Test
    public void passwordOnTheKeypadOpensTheCounterWithThatCashier() throws Exception {
        // Seeds the base data; the restaurant test passes true here instead.
        BehindLicence.prepare(app, false);
        BehindLicence.cashier(app, "MARIO", "1234");
        LoginActivity login = login("1234");

        // getNextStartedActivity removes the intent from the queue, unlike the peek used in
        // login().
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(TavoloActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("MARIO", ((Cassiere) next.getSerializableExtra("SRZ_OBJ_CASSIERE")).getNominativo());
        assertEquals("BANCO", ((Tavolo) next.getSerializableExtra("SRZ_OBJ_TAVOLO")).getDescrizione());
        assertTrue(login.isFinishing());

        // The sale screen: the cashier, the categories, then the products of the one clicked.
        TavoloActivity tavolo = Robolectric.buildActivity(TavoloActivity.class, next).setup().get();
        TextView cashier = tavolo.findViewById(R.id.txtcassiere);
        RecyclerView categories = tavolo.findViewById(R.id.categoryLoader);
        // Both conditions must hold, because the cashier label and the category list are filled
        // separately.
        Screens.settle(() -> cashier.getText().length() > 0 && categories.getChildCount() > 0);
        assertEquals("MARIO", cashier.getText().toString());
        assertNotNull(tavolo.findViewById(R.id.calcTavolo));
        // The loop keeps the last item whose texts include CATEGORIA; it stays null if none does,
        // which assertNotNull catches.
        View categoria = null;
        for (int i = 0; i < categories.getChildCount(); i++) {
            if (texts(categories.getChildAt(i)).contains("CATEGORIA")) {
                categoria = categories.getChildAt(i);
            }
        }
        assertNotNull(categoria);
        // The click goes to the first view in the item that has a listener, whether that is the
        // item root or a child.
        findClickable(categoria).performClick();
        RecyclerView products = tavolo.findViewById(R.id.gridProdotti);
        // Waits until exactly ten product cells are bound; the check below expects PRODOTTO 1
        // through PRODOTTO 10, with the whole list shown as the failure message.
        Screens.settle(() -> products.getChildCount() == 10);
        List<String> shown = texts(products);
        for (int x = 1; x <= 10; x++) {
            assertTrue(shown.toString(), shown.contains("PRODOTTO " + x));
        }
    }

    /**
     * Returns the first view with click listeners, checking the parent before its children in
     * order, or null when the subtree has none.
     */
    private static View findClickable(View v) {
        if (v.hasOnClickListeners()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = findClickable(((ViewGroup) v).getChildAt(i));
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    @Test
    public void wrongOrEmptyPasswordShowsTheMessageAndStays() throws Exception {
        BehindLicence.prepare(app, false);
        BehindLicence.cashier(app, "MARIO", "1234");
        // Both passwords run against the same cashier, MARIO with 1234, each on a fresh
        // LoginActivity.
        for (String password : new String[]{"9999", ""}) {
            LoginActivity login = login(password);
            Dialog message = ShadowDialog.getLatestDialog();
            assertEquals(app.getString(R.string.login_str2),
                    ((TextView) message.findViewById(R.id.textDialog)).getText().toString());
            // Null means sign-in queued no activity at all.
            assertNull(shadowOf(login).getNextStartedActivity());
            assertFalse(login.isFinishing());
            message.dismiss();
        }
    }

    @Test
    public void restaurantStartTypeOpensTheDiningRoom() throws Exception {
        BehindLicence.prepare(app, true);
        BehindLicence.cashier(app, "MARIO", "1234");
        // With start type 1 the same correct password must lead to GestioneSaleActivity instead of
        // TavoloActivity.
        BehindLicence.startType(app, 1);

        LoginActivity login = login("1234");
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(GestioneSaleActivity.class.getName(), next.getComponent().getClassName());
        // The default is true, so this passes only if the extra is present and set to false.
        assertFalse(next.getBooleanExtra("CASH_REGISTER_IS_ACTIVE", true));
        assertEquals("MARIO", ((Cassiere) next.getSerializableExtra("SRZ_OBJ_CASSIERE")).getNominativo());

        // The dining room opens the room's ten tables.
        Activity sale = Robolectric.buildActivity(GestioneSaleActivity.class, next).setup().get();
        // Waits for the last label, TAV 10, then reads the window's texts once and checks all ten.
        Screens.settle(() -> texts(sale.getWindow().getDecorView()).contains("TAV 10"));
        List<String> shown = texts(sale.getWindow().getDecorView());
        for (int x = 1; x <= 10; x++) {
            assertTrue(shown.toString(), shown.contains("TAV " + x));
        }
    }

    /**
     * SplashScreenActivity refuses this device at its gate; the steps behind the gate then pick
     * the next screen: straight in for one cashier without a password, LoginActivity otherwise.
     */
    @Test
    public void startGoesStraightInOnlyForOneCashierWithoutPassword() throws Exception {
        // The cashier prepare returns is, at this point, the only one and has no password, so the
        // splash goes straight to TavoloActivity with it.
        Cassiere base = BehindLicence.prepare(app, false);
        DBHandler db = DBHandler.getInstance(app);

        // create() alone, then a direct call to checkPowerSupply with the codes and cashier list,
        // runs the steps behind the gate without going through the gate itself.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).create().get();
        splash.checkPowerSupply(WycashApplication.getCf(app), db.getCassieri());
        Screens.settle(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(TavoloActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(base.getNominativo(), ((Cassiere) next.getSerializableExtra("SRZ_OBJ_CASSIERE")).getNominativo());

        // Adding MARIO, who has a password, leaves two cashiers; the second splash reads the list
        // again and must queue LoginActivity.
        BehindLicence.cashier(app, "MARIO", "1234");
        SplashScreenActivity again = Robolectric.buildActivity(SplashScreenActivity.class).create().get();
        again.checkPowerSupply(WycashApplication.getCf(app), db.getCassieri());
        Screens.settle(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
