/*
 * Starts SplashScreenActivity under Robolectric and follows what it does at each stage: on
 * Robolectric's own device it stops at the device gate, while BehindLicence.prepare with
 * behindGate takes it on to the licence check. Each test runs against a local server from
 * Network.serve with the network marked online, and may then go offline, stop the server or change
 * the stored activation. Outcomes are read from the message shown, whether the splash is
 * finishing, and the next activity the application started, which nextScreenBehindGate waits for.
 * NewProcess.forget before and after each test keeps one test's cached state out of the next.
 */
package it.obvedor.wycash.activities;

import static it.obvedor.wycash.Screens.behindGate;
import static it.obvedor.wycash.Screens.message;
import static it.obvedor.wycash.Screens.ok;
import static it.obvedor.wycash.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import it.obvedor.wycash.BehindLicence;
import it.obvedor.wycash.Network;
import it.obvedor.wycash.NewProcess;
import it.obvedor.wycash.controllers.FileManagerController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.database.licence.DBLicenceHandler;
import it.obvedor.wycash.evalue.Modules;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.users.Cassiere;
import standin.ServerStandIn;

/** The start: the device gate, then (behind it) the licence check and what its answer leads to. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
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
    public void startOnRobolectricsDeviceStopsAtTheGate() {
        assertTrue(app instanceof WycashApplication);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Runs the posted start-up work so the gate's message is on screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Stai tentando di avviare l'applicazione su un dispositivo non autorizzato.", message());
        // The application created the database with its seed rows and read the configuration.
        assertNotNull(WycashApplication.getCf(app));
        // The 22% rate can only be read if the database was created with its seed rows.
        assertEquals(22, DBHandler.getInstance(app).getAliquotaIvaByIdPerc(22).getAliquota());
        // Nothing past the gate ran: no permission screen, no activation screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        ok();
        // The OK on the gate message is what finishes the splash.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void licenceDisabledByTheServerClosesTheApp() throws Exception {
        BehindLicence.prepare(app, false);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        behindGate(splash);
        waitFor(() -> message() != null);
        assertEquals("La tua licenza è disattivata.\n\nContatta il tuo rivenditore per ottenere maggiori informazioni.", message());
        // The splash stays open until the message is confirmed.
        assertFalse(splash.isFinishing());
        ok();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void withoutTheServerTheStoredLicenceCarriesOnWhileItsEndDateHolds() throws Exception {
        Cassiere cassiere = BehindLicence.prepare(app, false);
        // With no network the stored licence decides on its own, and the table screen follows.
        Network.online(false);
        assertEquals(TavoloActivity.class.getName(), nextScreenBehindGate().getComponent().getClassName());
        // Online with the server unreachable, the same.
        server.stop();
        Network.online(true);
        Intent next = nextScreenBehindGate();
        assertEquals(TavoloActivity.class.getName(), next.getComponent().getClassName());
        // The cashier prepared for the licence is handed on to the table screen.
        assertEquals(cassiere.getId(), ((Cassiere) next.getSerializableExtra("SRZ_OBJ_CASSIERE")).getId());
    }

    /** The first start renames the old-style backups to slots 1..6, oldest first, keeping the six newest. */
    @Test
    public void theStartKeepsTheSixNewestBackups() throws Exception {
        BehindLicence.prepare(app, false);
        Network.online(false);
        String dir = FileManagerController.getInstance(app).getBackup();
        // Eight old-style files, each holding its own number and modified one minute after the
        // previous one, so file 1 is the oldest.
        for (int i = 1; i <= 8; i++) {
            File f = new File(dir + "wycash_backup_" + i + "_0.sqlite");
            Files.write(f.toPath(), String.valueOf(i).getBytes(StandardCharsets.UTF_8));
            assertTrue(f.setLastModified(1_600_000_000_000L + i * 60_000L));
        }
        nextScreenBehindGate();
        // The six newest are files 3 to 8; slot 1 gets the oldest kept, 3, and slot 6 the newest,
        // 8.
        assertEquals("3", new String(Files.readAllBytes(new File(dir + "wycash_backup_1.sqlite").toPath()), StandardCharsets.UTF_8));
        assertEquals("8", new String(Files.readAllBytes(new File(dir + "wycash_backup_6.sqlite").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void offlineAnExpiredStoredLicenceClosesTheApp() throws Exception {
        BehindLicence.prepare(app, false);
        ActivationObject ao = DBLicenceHandler.getInstance(app).getActivation();
        // Gives the retail module an end date that the offline check treats as expired; resetAo
        // drops the cached activation so the splash reads this one.
        ao.addModules(Modules.RETAIL, "2020-01-31");
        assertTrue(DBLicenceHandler.getInstance(app).updateActivation(ao));
        WycashApplication.resetAo(app);
        Network.online(false);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        behindGate(splash);
        waitFor(() -> message() != null);
        assertEquals("La tua licenza è scaduta.\n\nContatta il tuo rivenditore per il rinnovo.", message());
        ok();
        assertTrue(splash.isFinishing());
    }

    private Intent nextScreenBehindGate() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        behindGate(splash);
        ShadowApplication shadow = shadowOf(app);
        // A one-slot array lets the lambda keep the intent it found, since variables captured by a
        // lambda must be effectively final.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadow.getNextStartedActivity()) != null);
        // If no activity was started, the failure reports the message the splash showed instead.
        assertNotNull("no next screen; message: " + message(), next[0]);
        return next[0];
    }
}
