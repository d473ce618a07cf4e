/*
 * Sends sales to the statistics endpoints through SyncService, then resends a day through
 * ResyncScontriniWyStatDialog on the cash movements screen. Sales.prepare stores three unsent
 * sales, and one of them is cancelled before the service starts. The test waits until one sale
 * reaches sales/v2 and the cancel reaches the cancelled list, and checks that the unsent count
 * drops from 3 to 2. The day's resend then asks for today once and leaves all three sales due
 * again.
 */
package it.obvedor.wycash.activities.anagrafica;

import static it.obvedor.wycash.Screens.dialog;
import static it.obvedor.wycash.Screens.shows;
import static it.obvedor.wycash.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.Screens;
import it.obvedor.wycash.BehindLicence;
import it.obvedor.wycash.Network;
import it.obvedor.wycash.activities.MovimentiCassaActivity;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.ResyncScontriniWyStatDialog;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.services.SyncService;
import it.obvedor.wycash.Sales;
import standin.CloudEndpoints;
import standin.ServerStandIn;

/**
 * Job 37, behind a licence with Wycloud and Wystat: SyncService's sales thread sends the last sale
 * not yet sent to sales/v2 and marks it sent; the day's resend (ResyncScontriniWyStatDialog) asks
 * sales/resync and makes the day's sales due again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class WystatSalesJobTest {
    private ServerStandIn server;

    @After
    public void tearDown() {
        // The static isAlive flag is cleared and the served endpoints stopped, so neither carries
        // into another test.
        SyncService.isAlive = false;
        Network.stop(server);
    }

    /**
     * Counts tb_venban rows whose sync flag is 0, which are the sales still to be sent.
     */
    private static int unsent(Application app) {
        try (Cursor c = DBHandler.getInstance(app).getReadableDatabase().rawQuery("SELECT count(*) FROM tb_venban WHERE sync = 0", null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void salesReachTheStatisticsAndADayIsResent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Network.online(true);
        server = Network.serve();
        Cassiere cassiere = BehindLicence.prepare(app, false, "wycloud", "wystat");
        Sales sales = Sales.prepare(app);
        // All three prepared sales start unsent.
        assertEquals(3, unsent(app));
        // A cancelled receipt, stored as the journal's cancel stores it, goes to sales/cancelled.
        sales.db.aggiornaVenbanAnnullati(sales.db.getVenbanByIdVenban(1), cassiere, false, "SC");
        // Creating the service starts its sending thread; the loop below waits up to 100 settles
        // for the first sale to arrive.
        Robolectric.buildService(SyncService.class).create();
        CloudEndpoints cloud = CloudEndpoints.latest;
        for (int i = 0; i < 100 && cloud.sales.isEmpty(); i++) {
            Screens.settle();
        }
        // The newest sale first: 3.50 paid cash (one sale a round, every 25 s).
        assertEquals(1, cloud.sales.size());
        assertEquals(3.5, cloud.sales.get(0).getDouble("TotaleEuro"), 0.001);
        assertEquals(1, cloud.cancelled.size());
        // The cancelled total sent must equal the stored total of sale 1, the one cancelled above.
        assertEquals(sales.db.getVenbanByIdVenban(1).getTotale(), cloud.cancelled.get(0).getDouble("TotaleAnnullato"), 0.001);
        // Marking the sale sent can follow its arrival, so the loop waits up to 20 more settles
        // for the count to reach 2.
        for (int i = 0; i < 20 && unsent(app) > 2; i++) {
            Screens.settle();
        }
        assertEquals(2, unsent(app));
        // Cleared before the resend; the count of 3 checked at the end needs no other sale to have
        // been marked sent in between.
        SyncService.isAlive = false;

        MovimentiCassaActivity screen = Screens.start(Screens.fromCounter(MovimentiCassaActivity.class, cassiere));
        // The dialog is built and shown directly on the movements screen instead of through its
        // menu.
        ResyncScontriniWyStatDialog resync = new ResyncScontriniWyStatDialog(screen);
        resync.show();
        String today = DateController.internTodayDate();
        // Asks for today's resend; the confirmation that follows is answered "Si" on the dialog in
        // front.
        resync.launchOperation(today, "");
        tap(dialog(), "Si");
        for (int i = 0; i < 50 && !shows(dialog(), "Operazione effettuata correttamente"); i++) {
            Screens.settle();
        }
        assertTrue(shows(dialog(), "Operazione effettuata correttamente"));
        // Exactly one day was asked for, today, and no other.
        assertEquals(java.util.Collections.singletonList(today), cloud.resyncDays);
        // After the resend all three of today's sales are unsent again, including the one sent
        // before.
        assertEquals(3, unsent(app));
    }
}
