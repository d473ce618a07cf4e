/*
 * Checks the activation screen's two refusals. One test reaches the screen from the splash past
 * the device gate and sends a code to the server that Network serves, which refuses it. The other
 * opens the screen directly with a blank code. setUp calls NewProcess.forget and starts the server
 * online; tearDown stops the server and calls forget again.
 */
package it.obvedor.wycash.activities;

import static it.obvedor.wycash.Screens.behindGate;
import static it.obvedor.wycash.Screens.message;
import static it.obvedor.wycash.Screens.ok;
import static it.obvedor.wycash.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import it.obvedor.wycash.Network;
import it.obvedor.wycash.NewProcess;
import it.obvedor.wycash.R;
import it.obvedor.wycash.database.licence.DBLicenceHandler;
import standin.ServerStandIn;

/** First activation: the licence server (its stand-in) refuses every code. */
@RunWith(RobolectricTestRunner.class)
public class ActivationActivityTest {
    private Application app;
    private ServerStandIn server;

    @Before
    public void setUp() throws Exception {
        NewProcess.forget();
        app = RuntimeEnvironment.getApplication();
        server = Network.serve();
        Network.online(true);
    }

    @After
    public void tearDown() throws Exception {
        Network.stop(server);
        NewProcess.forget();
    }

    @Test
    public void aCodeIsRefusedByTheLicenceServer() throws Exception {
        ActivationActivity screen = openedByTheSplash();
        ((EditText) screen.findViewById(R.id.activationCode)).setText("WY-1234-5678");
        screen.findViewById(R.id.bt_attivazione).performClick();
        // The request runs in the background; waitFor idles the main looper, for at most 500
        // rounds, until the refusal message shows.
        waitFor(() -> "Codice di attivazione non valido. Riprovare.".equals(message()));
        assertEquals("Codice di attivazione non valido. Riprovare.", message());
        // A refused code leaves no activation stored, and after OK the screen stays open without
        // starting another.
        assertNull(DBLicenceHandler.getInstance(app).getActivation());
        ok();
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void anEmptyCodeIsRefusedByTheScreenItself() throws Exception {
        ActivationActivity screen = Robolectric.buildActivity(ActivationActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.activationCode)).setText("  ");
        screen.findViewById(R.id.bt_attivazione).performClick();
        // A single idle is enough, since no background request is awaited here.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Inserire il codice di attivazione!", message());
        // No request began: the only dialog shown is the message (no "Attivazione in corso").
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    /** Behind the gate, with no activation stored, the splash opens the activation screen. */
    private ActivationActivity openedByTheSplash() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        behindGate(splash);
        Intent[] next = new Intent[1];
        // The array lets the lambda keep the Intent it polled, since getNextStartedActivity takes
        // each started Intent off the queue.
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(ActivationActivity.class.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(ActivationActivity.class, next[0]).setup().get();
    }
}
