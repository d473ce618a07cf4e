/*
 * Drives the cash-register function dialogs of TavoloActivity under Robolectric against a local
 * Glory machine and a fiscal printer server, and asserts on dialog texts, button visibility and
 * the printed journal. Each test first calls marioWithFiscalPrinter to set up the licensed cashier
 * and start the printer server, then passes drawer settings to counterWith. counterWith writes
 * them into tb_configurazione and calls resetCf before it starts the activity, so the screen opens
 * after the new settings are in place. Every server a test starts is stopped in its finally block,
 * so a failing assertion still stops it.
 */
package it.obvedor.wycash.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import it.brasabex.gloryandroidmodule.GloryCashRegister;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryOccupyRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryStartCashInRequest;
import it.obvedor.wycash.BehindLicence;
import it.obvedor.wycash.R;
import it.obvedor.wycash.Screens;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.database.data.cf.ConfigurationTable;
import it.obvedor.wycash.evalue.FunctionDrawerType;
import it.obvedor.wycash.models.modelli.ModelloCassetto;
import standin.AxonFiscalDevice;
import standin.CashBox;
import standin.DeviceServer;
import standin.GloryMachine;

/**
 * Job 51, behind the licence: the drawer functions of the cash-register functions on a Glory
 * Ci-10. The coin unit unlocked (door open in the status) leaves its rolls to verify: only then the
 * collect verification shows, and the collect done asks to restart the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class DrawerMaintenanceJobTest {

    /**
     * Returns the current text of the view with the given id under root. The cast throws
     * ClassCastException if that view is not a TextView, and a missing id fails with a
     * NullPointerException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** MARIO's till behind the licence, with its Axon fiscal printer at 127.0.0.1: the stand-in on port 9101, writing journal. */
    private static DeviceServer marioWithFiscalPrinter(Application app, File journal) throws Exception {
        // The order is licence, then cashier, then printer address. The returned server is the
        // caller's to stop.
        BehindLicence.prepare(app, false);
        BehindLicence.cashier(app, "MARIO", "1234");
        BehindLicence.fiscalPrinter(app, "127.0.0.1");
        // The server listens on port 9101 and records what the printer receives into journal,
        // which the bag test reads back afterwards.
        return new DeviceServer(9101, new AxonFiscalDevice(journal, "99MEX012345"));
    }

    /** MARIO's counter opened with the drawer settings given. */
    private static TavoloActivity counterWith(Application app, ContentValues cv) throws Exception {
        // The where clause _id > 0 applies the same drawer settings to every configuration row,
        // not just one.
        DBHandler.getInstance(app).getWritableDatabase().update("tb_configurazione", cv, "_id > 0", null);
        WycashApplication.resetCf(app);
        // The counter is opened for the cashier looked up by PIN, after the configuration has been
        // reloaded.
        return Screens.start(Screens.fromCounter(TavoloActivity.class, DBHandler.getInstance(app).getCassiere(0, "1234")));
    }

    @Test
    public void unlockedCoinsAreVerifiedByACollectThatAsksForARestart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceServer printer = marioWithFiscalPrinter(app, new File(app.getFilesDir(), "axon.txt"));
        GloryMachine machine = new GloryMachine(0);
        try {
            ContentValues cv = new ContentValues();
            // The address carries the machine's own port, so the app connects to the local machine
            // of this test.
            cv.put(ConfigurationTable.CL_ID_MODELLO_CASSETTO_AUTOMATICO, ModelloCassetto.GLORY_CI10.getId());
            cv.put(ConfigurationTable.CL_GLORY_IP_ADDRESS, "127.0.0.1:" + machine.getPort());
            cv.put(ConfigurationTable.CL_GLORY_SESSION_USER, "cassa1");
            cv.put(ConfigurationTable.CL_GLORY_SESSION_PASSWORD, "segreta");
            TavoloActivity tavolo = counterWith(app, cv);
            shadowOf(tavolo).clickMenuItem(R.id.action_function_register);
            Screens.click(Screens.dialog(), R.id.btnFunzioniCassetto);
            View features = Screens.dialog();
            // The banknote line appearing shows that the status has been read, so the coin line
            // and the hidden collect button can only be checked after this wait.
            Screens.waitFor(() -> text(features, R.id.chkStatusDevid1).startsWith("CASSETTO BANCONOTE"));
            assertEquals("CASSETTO MONETE : Pronto", text(features, R.id.chkStatusDevid2));
            // While no door has been opened, the collect verification button stays GONE.
            assertEquals(View.GONE, features.findViewById(R.id.btCollectVerification).getVisibility());

            // The open-door flow is: choose "Monete" in the picker, wait for the success message,
            // dismiss it, then wait until the coin line leaves "Pronto".
            Screens.click(features, R.id.btOpenDoor);
            Screens.tap(Screens.dialog(), "Monete");
            Screens.waitFor(() -> "Operazione avvenuta con successo".equals(Screens.message()));
            Screens.ok();
            Screens.waitFor(() -> !text(features, R.id.chkStatusDevid2).equals("CASSETTO MONETE : Pronto"));

            machine.close(); // the cashier shuts the coin unit
            // A manual status check is needed for the closed coin unit to show. Only after it does
            // the collect verification button become visible, with the coin line back to "Pronto".
            Screens.click(features, R.id.btCheckStatus);
            Screens.waitFor(() -> features.findViewById(R.id.btCollectVerification).getVisibility() == View.VISIBLE);
            assertEquals("CASSETTO MONETE : Pronto", text(features, R.id.chkStatusDevid2));
            Screens.click(features, R.id.btCollectVerification);
            // Screens.front() is checked for null first, because the restart dialog may not be up
            // yet while the wait polls.
            Screens.waitFor(() -> Screens.front() != null && Screens.shows(Screens.dialog(), "Riavvia"));
            assertTrue(Screens.shows(Screens.dialog(), "L'applicazione verrà riavviata"));
        } finally {
            // Both servers are stopped even when an assertion above fails.
            machine.stop();
            printer.stop();
        }
    }

    /** A deposit the machine refuses to start (a cash-in already running) releases the drawer and closes its session, as does one on a drawer another till holds. */
    @Test
    public void aDepositThatCannotStartReleasesTheDrawer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceServer printer = marioWithFiscalPrinter(app, new File(app.getFilesDir(), "axon.txt"));
        GloryMachine machine = new GloryMachine(0);
        try {
            ContentValues cv = new ContentValues();
            cv.put(ConfigurationTable.CL_ID_MODELLO_CASSETTO_AUTOMATICO, ModelloCassetto.GLORY_CI10.getId());
            cv.put(ConfigurationTable.CL_GLORY_IP_ADDRESS, "127.0.0.1:" + machine.getPort());
            // The drawer function is stored by its ordinal, so reordering FunctionDrawerType would
            // change the value this writes.
            cv.put(ConfigurationTable.CL_GLORY_CHISURA_CASSETTO, FunctionDrawerType.APRI_CASSETTO.ordinal());
            TavoloActivity tavolo = counterWith(app, cv);
            // The test holds its own GloryCashRegister for the same address. It uses it to start a
            // competing cash-in and, through reflection, to read its session afterwards.
            GloryCashRegister glory = GloryCashRegister.getIstance("127.0.0.1:" + machine.getPort());
            glory.sendData(new GloryStartCashInRequest("CASSA2")); // another till's cash-in is running
            shadowOf(tavolo).clickMenuItem(R.id.apri_cassetto);
            // The error text is matched exactly, code included.
            Screens.waitFor(() -> "Errore generico codice :11".equals(Screens.message()));
            assertEquals("Errore generico codice :11", Screens.message());

            // A result of 0 for CASSA2's occupy request is taken as proof that this till let the
            // drawer go.
            assertEquals("the drawer is released", 0, glory.sendData(new GloryOccupyRequest("CASSA2")).getResult());
            // sessionID is private, so it is read by reflection. A closed session is expected to
            // hold the string "NULL", not a null reference.
            Field session = GloryCashRegister.class.getDeclaredField("sessionID");
            session.setAccessible(true);
            assertEquals("the session is closed", "NULL", session.get(glory));
            Screens.ok();

            // CASSA2 now occupies the drawer, so this deposit meets a busy drawer and must end in
            // the retry question instead of an error code.
            shadowOf(tavolo).clickMenuItem(R.id.apri_cassetto); // the other till holds the drawer now
            Screens.waitFor(() -> Screens.front() != null && Screens.shows(Screens.dialog(), "Vuoi riprovare?"));
            assertTrue(Screens.shows(Screens.dialog(), "Vuoi riprovare?"));
            // The same field is read again, so the busy-drawer path must also leave its session
            // closed.
            assertEquals("the busy drawer's session is closed", "NULL", session.get(glory));
        } finally {
            machine.stop();
            printer.stop();
        }
    }

    @Test
    public void theBagTransferPrintsOnlyTheBanknotesSent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File journal = new File(app.getFilesDir(), "axon.txt");
        DeviceServer printer = marioWithFiscalPrinter(app, journal);
        CashBox.forget("127.0.0.1");
        try {
            ContentValues cv = new ContentValues();
            // This test uses the PAGAMICO model with an address that has no port, unlike the Glory
            // tests.
            cv.put(ConfigurationTable.CL_ID_MODELLO_CASSETTO_AUTOMATICO, ModelloCassetto.PAGAMICO.getId());
            cv.put(ConfigurationTable.CL_GLORY_IP_ADDRESS, "127.0.0.1");
            cv.put(ConfigurationTable.CL_GLORY_SESSION_PASSWORD, "secret");
            TavoloActivity tavolo = counterWith(app, cv);
            shadowOf(tavolo).clickMenuItem(R.id.action_function_register);
            Screens.click(Screens.dialog(), R.id.btnOperazioniCassa);
            View inventory = Screens.dialog();
            // 175.00 in notes (5 each of 5, 10 and 20) and 38.80 in coins
            Screens.waitFor(() -> text(inventory, R.id.labelTotaleInventario).endsWith("213.80"));
            // All denominations are selected, yet the bag line must show only the 175.00 of notes,
            // leaving the 38.80 of coins out of the 213.80 total.
            Screens.click(inventory, R.id.btSelezionaTutti);
            Screens.click(inventory, R.id.btFunzioni);
            Screens.click(Screens.dialog(), R.id.btValigia);
            // The test waits until the printer has written something, then reads the whole journal
            // as UTF-8.
            Screens.waitFor(() -> journal.exists() && journal.length() > 0);

            String paper = new String(Files.readAllBytes(journal.toPath()), StandardCharsets.UTF_8);
            // (?s) lets .* cross newlines. The line must end right after 175.00, so a printed
            // 213.80 would fail.
            assertTrue(paper, paper.matches("(?s).*IMPORTO VALIGIA +175\\.00\n.*"));
        } finally {
            // Only the printer is stopped here, since this test starts no Glory machine.
            printer.stop();
        }
    }
}
