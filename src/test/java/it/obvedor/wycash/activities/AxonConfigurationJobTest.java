package it.obvedor.wycash.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import it.obvedor.wycash.BehindLicence;
import it.obvedor.wycash.R;
import it.obvedor.wycash.Screens;
import it.obvedor.wycash.models.users.Cassiere;
import standin.AxonFiscalDevice;
import standin.DeviceServer;

/**
 * Job 56: the Axon printer's header rows are read from the fiscal printer stand-in, set from the
 * shop's header ("Predisponi"), written back ("Invia") and read again. Binds the printer's port 9101.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class AxonConfigurationJobTest {
    private Cassiere cassiere;
    /**
     * Set only by the test that starts a device server, and left null in the unreachable-printer
     * test, which is why tearDown checks it.
     */
    private DeviceServer server;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The cashier kept here is passed to every screen that open() starts.
        cassiere = BehindLicence.prepare(app, false);
        BehindLicence.fiscalPrinter(app, "127.0.0.1");
    }

    @After
    public void tearDown() {
        if (server != null)
            server.stop();
    }

    private AxonConfigurationActivity open() throws Exception {
        // Passes 130 under SRZ_VERSIONE_AXON on every opening, so the first screen and the one
        // reopened after the write start from the same extras.
        return Screens.start(Screens.fromCounter(AxonConfigurationActivity.class, cassiere).putExtra("SRZ_VERSIONE_AXON", 130));
    }

    @Test
    public void headerRowsAreWrittenToThePrinterAndReadBack() throws Exception {
        // One device object, with its file under the app's files directory, answers both the first
        // screen and the screen reopened later in the test.
        AxonFiscalDevice device = new AxonFiscalDevice(new File(RuntimeEnvironment.getApplication().getFilesDir(), "axon.txt"), "99MEX012345");
        server = new DeviceServer(9101, device);
        AxonConfigurationActivity screen = open();
        // Waits until txtLastLettura exists and holds text, the sign used here that the first read
        // from the printer has finished.
        Screens.waitFor(() -> screen.findViewById(R.id.txtLastLettura) != null && ((android.widget.TextView) screen.findViewById(R.id.txtLastLettura)).length() > 0);
        View root = screen.getWindow().getDecorView();
        assertNotNull("rows read", root.findViewById(R.id.txtLastLettura));
        // Before Predisponi the shop's header text is not among the rows read, so the later match
        // can only come from the write.
        assertEquals(null, Screens.byText(root, "NEGOZIO DI PROVA"));

        // Predisponi fills the rows from the shop's header before Invia sends them to the printer.
        Screens.click(root, R.id.btPredisponi);
        Screens.click(root, R.id.btInvia);
        Screens.waitFor(() -> Screens.front() == null); // written: the progress closes, the success shows as a snackbar
        // read again from the printer: the rows it now holds, on a fresh screen
        AxonConfigurationActivity again = open();
        Screens.waitFor(() -> Screens.byText(again.getWindow().getDecorView(), "NEGOZIO DI PROVA") != null);
        assertNotNull(Screens.byText(again.getWindow().getDecorView(), "NEGOZIO DI PROVA"));
        assertNotNull(Screens.byText(again.getWindow().getDecorView(), "VIA ROMA ,1"));
        // the rows shown are the rows read: another tab opens without asking to drop changes
        ((com.google.android.material.tabs.TabLayout) again.findViewById(R.id.tabs)).getTabAt(1).select();
        Screens.settle();
        // No dialog, or one without a Continua button, means the freshly read rows count as
        // unchanged.
        android.app.Dialog d = Screens.front();
        assertTrue(d == null || !Screens.shows(d.getWindow().getDecorView(), "Continua"));
    }

    @Test
    public void anUnreachablePrinterIsReportedAndNoRowsShow() throws Exception {
        AxonConfigurationActivity screen = open();
        // With no server started nothing answers on 9101, so the screen's first read ends in a
        // message dialog.
        Screens.waitFor(() -> Screens.message() != null);
        assertFalse(Screens.message().isEmpty());
        Screens.front().findViewById(R.id.btndialog).performClick();
        Screens.settle();
        // After the message is closed, the last-reading field is still empty: nothing read is
        // shown.
        assertTrue(((android.widget.TextView) screen.findViewById(R.id.txtLastLettura)).getText().toString().isEmpty());
    }
}
