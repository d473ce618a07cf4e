/*
 * Runs delivery orders from the shop platform to the counter on a landscape tablet screen, behind
 * a licence with the cloud and delivery add-ons. The shared counterWithOrders helper sends the
 * catalogue and places orders through Network.placeOrder. It then starts SyncService and waits
 * until every order is stored with stato 10. The tests use the orders dialog from the navigation
 * drawer to change an order's status, to make a direct invoice printed over a DeviceServer on port
 * 9101, and to filter by delivery date. A last test calls resyncOrdersWydelivery directly with an
 * incomplete order.
 */
package it.obvedor.wycash.activities.anagrafica;

import static it.obvedor.wycash.Screens.dialog;
import static it.obvedor.wycash.Screens.popup;
import static it.obvedor.wycash.Screens.shows;
import static it.obvedor.wycash.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;

import it.brasabex.guielementlibrary.DataTimePicker;
import it.obvedor.wycash.Screens;
import it.obvedor.wycash.BehindLicence;
import it.obvedor.wycash.Network;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.TavoloActivity;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.modelli.ModelloBasePrinter;
import it.obvedor.wycash.models.modelli.TypePrinter;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.services.SyncService;
import it.obvedor.wycash.workers.Platform;
import it.obvedor.wycash.workers.SyncProductsPlateFormWorker;
import standin.AxonFiscalDevice;
import standin.CloudEndpoints;
import standin.DeviceServer;
import standin.ServerStandIn;

/**
 * Job 35, behind a restaurant licence with Wycloud and Wydelivery: two orders placed on the
 * platform (from the catalogue it was sent) are fetched by SyncService, stored and confirmed
 * (status 10 on both sides); the orders dialog lists them and marks one out for delivery (30),
 * or makes the direct invoice of the one whose customer asked for it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class WydeliveryOrdersJobTest {
    private ServerStandIn server;
    /**
     * Holds the started service's controller; only SyncService.isAlive is reset in tearDown.
     */
    private ServiceController<SyncService> sync;

    @After
    public void tearDown() {
        // SyncService.isAlive is static, so it is cleared here so the next test does not find it
        // set, and the served endpoints are stopped.
        SyncService.isAlive = false;
        Network.stop(server);
    }

    /**
     * Reads the first column of the first row as an int, so a SUM with decimals loses its
     * fraction; callers pass a single-value query.
     */
    private static int count(Application app, String sql) {
        try (Cursor c = DBHandler.getInstance(app).getReadableDatabase().rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /**
     * The counter (retail licence with Wycloud and Wydelivery) after the catalogue went to the
     * platform, the shop placed the orders given (Network.placeOrder lines) and SyncService
     * fetched them.
     */
    private TavoloActivity counterWithOrders(Application app, String... placed) throws Exception {
        // The network is marked online and the endpoints are served before the licence and
        // platform setup, which use them.
        Network.online(true);
        server = Network.serve();
        Cassiere cassiere = BehindLicence.prepare(app, true, "wycloud", "wydelivery");
        Platform.prepare(app);
        TavoloActivity tavolo = Screens.start(Screens.fromCounter(TavoloActivity.class, cassiere));
        // Sends the catalogue in batches of 10; the loop below settles up to 50 times until the
        // platform holds 10 products.
        new SyncProductsPlateFormWorker(tavolo, DBHandler.getInstance(app), 10).execute();
        for (int i = 0; i < 50 && CloudEndpoints.latest.products.size() < 10; i++) {
            Screens.settle();
        }
        // btndialog closes the result dialog the sync leaves open, so dialog() later finds the
        // orders dialog instead.
        Screens.click(dialog(), R.id.btndialog);
        for (String order : placed) {
            // Every order is expected to be accepted with code 200 before SyncService runs, so all
            // of them are waiting to be fetched.
            assertEquals(200, new JSONObject(Network.placeOrder(order)).getInt("code"));
        }
        // An order whose item token is not an ART code gets 404 and is not counted in
        // placed.length.
        assertEquals(404, new JSONObject(Network.placeOrder("ANNA BIANCHI 21:00 NONCE")).getInt("code"));

        sync = Robolectric.buildService(SyncService.class).create();
        // SyncService fetches off the main thread; up to 100 settles until as many stored orders
        // are at stato 10 as were placed.
        for (int i = 0; i < 100 && count(app, "SELECT count(*) FROM tb_ordini_wydelivery WHERE stato = 10") < placed.length; i++) {
            Screens.settle();
        }
        assertEquals(placed.length, count(app, "SELECT count(*) FROM tb_ordini_wydelivery WHERE stato = 10"));
        return tavolo;
    }

    @Test
    public void ordersAreFetchedConfirmedAndSentOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Three lines are placed in all, two in the first order and one in the second, which is
        // the three body rows checked next.
        TavoloActivity tavolo = counterWithOrders(app, "MARIO ROSSI 20:30 ART1x2 ART3", "ANNA BIANCHI 21:00 ART2x4");
        assertEquals(3, count(app, "SELECT count(*) FROM tb_ordini_body_wydelivery"));
        // 83 is the two totals added: the first order's 35 (22 + 13, as the invoice test shows)
        // plus 48 for the second.
        assertEquals(83.0, count(app, "SELECT sum(totale) FROM tb_ordini_wydelivery"), 0.001);
        CloudEndpoints platform = CloudEndpoints.latest;
        for (JSONObject o : platform.orders.values()) {
            assertEquals(10, o.getInt("stato"));
        }

        ((NavigationView) tavolo.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_ordini_wydelivery, 0);
        // Settling lets the drawer action open the orders dialog that dialog() returns next.
        Screens.settle();
        RecyclerView list = dialog().findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getItemCount());
        // Clicking the first order's row opens its popup with "Cambia stato".
        list.getChildAt(0).findViewById(R.id.row).performClick();
        Screens.settle();
        tap(popup(), "Cambia stato");
        // The status Spinner has no id used here, so findSpinner takes the first one inside the
        // status dialog.
        Spinner stato = findSpinner(dialog());
        // Position 1 is the status that the checks below see as 30 in both places.
        stato.setSelection(1);
        tap(dialog(), "Cambia stato");
        // The status change goes to the platform too, so the loop waits up to 50 settles for the
        // success message before counting.
        for (int i = 0; i < 50 && !shows(dialog(), "Stato Ordine modificato correttamente!"); i++) {
            Screens.settle();
        }
        assertEquals(1, count(app, "SELECT count(*) FROM tb_ordini_wydelivery WHERE stato = 30"));
        int out = 0;
        for (JSONObject o : platform.orders.values()) {
            out += o.getInt("stato") == 30 ? 1 : 0;
        }
        // Just one platform order is expected at 30: the other must still be at 10.
        assertEquals(1, out);
    }

    /**
     * Job 35: an order whose customer sent billing data gets that customer in the registry and an
     * "Emetti fattura" key (the other order none); the direct invoice holds the order's lines and
     * total, is printed on the invoice printer, and the rows leave the counter billed.
     */
    @Test
    public void anOrderWithBillingDataIsInvoicedWithItsLines() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TavoloActivity tavolo = counterWithOrders(app, "MARIO ROSSI 20:30 ART1x2 ART3; ragione_sociale=ROSSI IMPIANTI SRL; piva=01234567897; "
                + "cf=01234567897; indirizzo=Via Roma 10; city=Torino; cap=10121; provincia=TO; nazione=IT; codice_sdi=M5UXCR1; pec=; "
                + "tipo_soggetto=1; nome=Mario; cognome=Rossi", "ANNA BIANCHI 21:00 ART2x4");
        // The model is the position in the invoice printer list (CFTabFattura): 1 is the Axon Hydra/Dado.
        DBHandler.getInstance(app).saveModelPrinter(new ModelPrinter(TypePrinter.FATTURA, 1, ModelloBasePrinter.AXONHYDRAIP, "127.0.0.1", "Fattura"));
        // resetCf rereads the configuration so the invoice printer saved just above is the one
        // used.
        WycashApplication.resetCf(app);
        File journal = new File(app.getFilesDir(), "axon-invoices.txt");
        // The invoice printer listens on 9101 and appends what it prints to axon-invoices.txt; the
        // finally block stops it even if an assert fails.
        DeviceServer printer = new DeviceServer(9101, new AxonFiscalDevice(journal, "99MEX012345"));
        try {
            assertEquals("ROSSI IMPIANTI SRL|01234567897|M5UXCR1", Screens.rows("SELECT ragione_sociale, piva, codice_destinatario FROM tb_clienti"));
            ((NavigationView) tavolo.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_ordini_wydelivery, 0);
            Screens.settle();
            tap(dialog(), "ANNA BIANCHI");
            // The order without billing data offers a receipt but no invoice key.
            assertTrue(shows(popup(), "Emetti scontrino fiscale") && !shows(popup(), "Emetti fattura"));
            tap(dialog(), "MARIO ROSSI");
            tap(popup(), "Emetti fattura");
            // searchSeleziona confirms the customer found for the invoice.
            Screens.click(dialog(), R.id.searchSeleziona);
            // The invoiced order goes out for delivery (30), on the platform too.
            Screens.settle(() -> CloudEndpoints.latest.orders.get(1001L).optInt("stato") == 30);
            assertEquals(30, CloudEndpoints.latest.orders.get(1001L).optInt("stato"));

            // The first invoice is number 1 and its amount is the order total, 35.0.
            assertEquals("1|35.0", Screens.rows("SELECT numero_fattura, importo FROM tb_fatture"));
            // Each order line becomes a sale row: PRODOTTO 1 twice for 22 and PRODOTTO 3 once for
            // 13, which adds up to the 35 on the invoice.
            assertEquals("PRODOTTO 1|2|22; PRODOTTO 3|1|13", Screens.rows("SELECT desc_prodotto, qty, totale FROM tb_venbanrow"));
            // No tb_movimenti_risto rows stay behind, so nothing is left open on the counter for
            // this order.
            assertEquals("0", Screens.rows("SELECT count(*) FROM tb_movimenti_risto"));
            String paper = new String(Files.readAllBytes(journal.toPath()), StandardCharsets.UTF_8);
            // (?s) lets ".*" run across the printed lines, so PRODOTTO 3 must come before a TOTAL
            // line of 35.00; the paper text is the failure message.
            assertTrue(paper, paper.contains("ROSSI IMPIANTI SRL") && paper.matches("(?s).*PRODOTTO 3.*TOTAL: +35.00.*"));
        } finally {
            printer.stop();
        }
    }

    /** The orders filtered by delivery date from yesterday to today: the one delivered yesterday shows too. */
    @Test
    public void theDeliveryDateFilterListsTheWholeRange() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TavoloActivity tavolo = counterWithOrders(app, "MARIO ROSSI 20:30 ART1x2 ART3", "ANNA BIANCHI 21:00 ART2x4");
        // The first order's data_consegna is moved back one day with SQLite's date(..., '-1 day'),
        // so the orders span yesterday and today.
        DBHandler.getInstance(app).getWritableDatabase().execSQL("UPDATE tb_ordini_wydelivery SET data_consegna = date(data_consegna, '-1 day') WHERE nome = 'MARIO'");
        ((NavigationView) tavolo.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_ordini_wydelivery, 0);
        Screens.settle();
        View orders = dialog();
        // search opens the filter dialog, whose start date is set to yesterday, "Consegna" filters
        // on the delivery date, and apply closes it.
        Screens.click(orders, R.id.search);
        java.util.Calendar yesterday = java.util.Calendar.getInstance();
        yesterday.add(java.util.Calendar.DAY_OF_MONTH, -1);
        ((DataTimePicker) dialog().findViewById(R.id.txtDallaData)).setData(yesterday.getTime());
        tap(dialog(), "Consegna");
        Screens.click(dialog(), R.id.apply);
        Screens.settle();
        // Both orders must be listed, so the range has to include its first day rather than start
        // after it.
        assertEquals(2, ((RecyclerView) orders.findViewById(R.id.listView)).getAdapter().getItemCount());
    }

    /** A fetched order lacking a field is refused, and leaves the database free for the next write. */
    @Test
    public void anOrderLackingAFieldLeavesTheDatabaseFree() throws Exception {
        DBHandler db = DBHandler.getInstance(RuntimeEnvironment.getApplication());
        // An order with only id and id_fatturazione lacks the rest of its fields, so the resync
        // returns false.
        assertFalse(db.resyncOrdersWydelivery(new JSONArray().put(new JSONObject().put("id", 1001).put("id_fatturazione", 0))));
        // The write runs on a daemon thread so that, if it blocks, it cannot keep the JVM alive.
        // join(3000) bounds the wait, and a thread still alive after it means a transaction was
        // left open.
        Thread write = new Thread(() -> db.getWritableDatabase().execSQL("DELETE FROM tb_ordini_wydelivery"));
        write.setDaemon(true);
        write.start();
        write.join(3000);
        assertFalse("a write from another thread waits for the resync's transaction", write.isAlive());
    }

    /**
     * Depth-first search in child order; it returns the first Spinner found, or null if the tree
     * has none.
     */
    private static Spinner findSpinner(android.view.View v) {
        if (v instanceof Spinner) {
            return (Spinner) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                Spinner s = findSpinner(((android.view.ViewGroup) v).getChildAt(i));
                if (s != null) {
                    return s;
                }
            }
        }
        return null;
    }
}
