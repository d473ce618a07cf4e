package it.obvedor.wycash.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import it.obvedor.wycash.BehindLicence;
import it.obvedor.wycash.R;
import it.obvedor.wycash.Screens;
import it.obvedor.wycash.activities.TavoloActivity;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.users.Cassiere;
import standin.AxonFiscalDevice;
import standin.DeviceServer;

/**
 * Job 57, the fiscal printer's own display: with the display set to text, SyncService's monitor
 * writes the sale's total on the Axon stand-in's display rows. Binds port 9101.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class PrinterDisplayJobTest {
    private DeviceServer server;
    private ServiceController<SyncService> sync;

    @After
    public void tearDown() {
        // Both checks are needed: the second test never opens a server, and it nulls sync after
        // destroying the service itself.
        if (sync != null)
            sync.destroy();
        if (server != null)
            server.stop();
    }

    /**
     * Runs at most 40 settle passes and returns quietly if the condition never holds, so the
     * assertion that follows reports the failure.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++)
            Screens.settle();
    }

    /** The fiscal printer at 127.0.0.1 with "Gestione display: Testo", as the printers tab saves it. */
    private static Cassiere textDisplay(Application app) throws Exception {
        Cassiere cassiere = BehindLicence.prepare(app, false);
        BehindLicence.fiscalPrinter(app, "127.0.0.1");
        Configuration cf = WycashApplication.getCf(app);
        // The field is set by reflection. newConfiguration then stores the changed configuration,
        // and resetCf makes later getCf calls read the stored value instead of the cached one.
        Field f = Configuration.class.getDeclaredField("gestioneDisplay");
        f.setAccessible(true);
        f.set(cf, 1);
        assertTrue(DBHandler.getInstance(app).newConfiguration(cf, true));
        WycashApplication.resetCf(app);
        return cassiere;
    }

    @Test
    public void theSaleTotalShowsOnThePrintersDisplay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Cassiere cassiere = textDisplay(app);
        AxonFiscalDevice device = new AxonFiscalDevice(new File(app.getFilesDir(), "axon.txt"), "99MEX012345");
        server = new DeviceServer(9101, device);
        sync = Robolectric.buildService(SyncService.class).create();

        TavoloActivity tavolo = Screens.start(Screens.fromCounter(TavoloActivity.class, cassiere));
        View root = tavolo.getWindow().getDecorView();
        // The category button appears only after the counter screen has loaded its catalogue, so
        // it is awaited before being tapped.
        waitFor(() -> Screens.byText(root, "CATEGORIA") != null);
        Screens.tap(Screens.byText(root, "CATEGORIA"));
        waitFor(() -> Screens.byText(root, "PRODOTTO 1") != null);
        Screens.tap(Screens.byText(root, "PRODOTTO 1"));
        Screens.tap(Screens.byText(root, "PRODOTTO 2"));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000)); // a person's pace (CheckClick)
        Screens.tap(root.findViewById(R.id.btContanti));
        // The monitor writes asynchronously from its own thread, so the test waits until the first
        // row shows the total heading before comparing.
        waitFor(() -> device.getDisplay()[0].startsWith("TOTAL"));
        // The display has two 20-character rows joined here by "|". "TOTAL" is padded with 15
        // spaces, and "EURO" plus 11 spaces plus "23.00" also comes to 20 characters.
        assertEquals("TOTAL               |EURO           23.00", String.join("|", device.getDisplay()));
    }

    @Test
    public void theDisplayWriterEndsWithTheService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        textDisplay(app);
        sync = Robolectric.buildService(SyncService.class).create();
        // WriteMonitor is private to SyncService, so the thread is read by reflection from the
        // created service instance.
        Field writer = SyncService.class.getDeclaredField("WriteMonitor");
        writer.setAccessible(true);
        Thread monitor = (Thread) writer.get(sync.get());
        assertTrue(monitor.isAlive());

        // The service is stopped while nothing waits for the display: its writer thread ends, so a
        // restarted service does not add a second one.
        sync.destroy();
        // Nulling the field keeps tearDown from destroying the service a second time.
        sync = null;
        // join waits at most 5 seconds, so a writer that never ends fails the assertion below
        // instead of hanging the test.
        monitor.join(5000);
        assertFalse(monitor.isAlive());
    }
}
