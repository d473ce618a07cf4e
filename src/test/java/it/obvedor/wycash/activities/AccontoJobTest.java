/*
 * Drives the counter's Sospeso function through Robolectric. Each test writes configuration and
 * rows through DBHandler, starts a DeviceServer on port 9101 that writes to a journal file, opens
 * TavoloActivity on the counter table, and clicks through popups and dialogs, waiting with
 * Screens.settle until each view it needs appears. Assertions read the journal text through
 * paper() and the tables through row(), which joins columns with | and rows with ; . The list
 * tests share depositList(), which stores four open deposits and leaves the list dialog in front;
 * tearDown stops the server so the port is free again.
 */
package it.obvedor.wycash.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import it.obvedor.wycash.Screens;
import it.obvedor.wycash.BehindLicence;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.CheckClick;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.models.Acconto;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.customer.ClientePrenotazione;
import it.obvedor.wycash.activities.WycashApplication;
import java.lang.reflect.Field;
import standin.AxonFiscalDevice;
import standin.DeviceServer;

/**
 * Job 22, behind the licence: the ACCONTO key opens a deposit for a customer. Adapted from
 * TavoloPaymentJobTest's helpers. Job 15 (and 14's refund), behind the licence: products rung up on the counter are paid with the
 * cash key or through the payments dialog; the receipt comes out of the fiscal printer (the Axon
 * stand-in the configured ECR printer points at, its paper a journal), tb_venban and tb_venbanrow
 * hold the sale, the counter is emptied and the change shown. Every test binds the printer's fixed
 * port 9101, so they stay in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class AccontoJobTest {
    /**
     * Set in setUp before each test; every DBHandler call and resource lookup here goes through
     * it.
     */
    private Application app;
    private File journal;
    /**
     * Null until printerOn runs; tearDown stops it only when it is set, so a test that fails
     * before printerOn still tears down without error.
     */
    private DeviceServer server;
    /**
     * The counter screen in use; it is replaced when a test rebuilds it from the Intent the
     * counter started, or when it calls openCounter again.
     */
    private TavoloActivity tavolo;

    /**
     * The cashier created here is the one openCounter later reads back with getCassiere(0,
     * "1234"). The server is started later, in printerOn, so a test can change the configuration
     * first.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        BehindLicence.prepare(app, false);
        BehindLicence.cashier(app, "MARIO", "1234");
        BehindLicence.fiscalPrinter(app, "127.0.0.1");
        journal = new File(app.getFilesDir(), "axon-journal.txt");
        // The last press is kept in a static, and each test's clock starts again.
        CheckClick.resetClick(0);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private void printerOn() throws Exception {
        // The device is given the journal file, so whatever it prints can be read back with
        // paper().
        server = new DeviceServer(9101, new AxonFiscalDevice(journal, "99MEX012345"));
    }

    /** The counter as LoginActivity opens it for MARIO, with the products of CATEGORIA shown. */
    private void openCounter() throws Exception {
        // Carries only the table and the cashier, without the extras that Screens.fromCounter
        // adds.
        Intent intent = new Intent(app, TavoloActivity.class)
                .putExtra("SRZ_OBJ_TAVOLO", Tavolo.createBanco())
                .putExtra("SRZ_OBJ_CASSIERE", DBHandler.getInstance(app).getCassiere(0, "1234"));
        tavolo = Robolectric.buildActivity(TavoloActivity.class, intent).setup().get();
        RecyclerView categories = tavolo.findViewById(R.id.categoryLoader);
        // Categories load in the background, so this polls, for at most 500 steps, until the label
        // shows. Opening the category then fills the product grid, which is expected to hold 10
        // items; if it never does, the wait just runs out and the test goes on.
        Screens.settle(() -> Screens.byText(categories, "CATEGORIA") != null);
        click(categories, "CATEGORIA");
        RecyclerView products = tavolo.findViewById(R.id.gridProdotti);
        Screens.settle(() -> products.getChildCount() == 10);
    }

    /**
     * Each key is either a product label clicked in the grid or a view id name, such as
     * "btSubTotal", that is looked up with getIdentifier and clicked directly.
     */
    private void sell(String... keys) throws Exception {
        for (String key : keys) {
            if (key.startsWith("PRODOTTO")) {
                // Counts the rows before the click and waits for one more, so the next key is not
                // pressed while the product is still being stored.
                int rows = count("tb_movimenti_risto");
                click(tavolo.findViewById(R.id.gridProdotti), key);
                Screens.settle(() -> count("tb_movimenti_risto") > rows);
            } else {
                tavolo.findViewById(tavolo.getResources().getIdentifier(key, "id", app.getPackageName())).performClick();
            }
            // A person's pace: the payment keys take one press a second (CheckClick).
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        }
    }

    /** Clicks the view showing text, through the clickable button it sits in. */
    private static void click(View root, String text) {
        // Walks up from the label to the first ancestor that has a click listener. Unlike
        // Screens.tap, it tests hasOnClickListeners rather than isClickable, and it does not
        // settle afterwards, so callers do their own waiting.
        View v = Screens.byText(root, text);
        assertNotNull(text, v);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /**
     * Falls back to the counter's window when no dialog shows, so one text search works both while
     * a dialog is open and after it closes.
     */
    private View frontView() {
        Dialog d = Screens.front();
        return d != null ? d.getWindow().getDecorView() : tavolo.getWindow().getDecorView();
    }

    /**
     * Joins the same way as Screens.rows; for example, two rows whose nome is ANNA and DARIO give
     * "ANNA; DARIO".
     */
    private String row(String sql) {
        try (Cursor c = DBHandler.getInstance(app).getReadableDatabase().rawQuery(sql, null)) {
            StringBuilder sb = new StringBuilder();
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++) {
                    sb.append(i == 0 ? (sb.length() == 0 ? "" : "; ") : "|").append(c.getString(i));
                }
            }
            return sb.toString();
        }
    }

    private int count(String table) {
        // count(*) yields one row of one column, so row() returns just the number.
        return Integer.parseInt(row("SELECT count(*) FROM " + table));
    }

    /**
     * Reads the whole journal on each call, so the settle loops that poll it see text printed
     * since the last poll.
     */
    private String paper() {
        try {
            return journal.exists() ? new String(Files.readAllBytes(journal.toPath()), StandardCharsets.UTF_8) : "";
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    @Test
    public void accontoKeyOpensADepositForTheCustomerTakenAndFound() throws Exception {
        // These Configuration fields are private, so they are written by reflection on the cached
        // object and then saved.
        Configuration cf = WycashApplication.getCf(app);
        Field f = Configuration.class.getDeclaredField("idIvaAcconto");
        f.setAccessible(true);
        f.set(cf, 2);
        f = Configuration.class.getDeclaredField("copieAcconto"); // the deposit's slip, once, on the fiscal printer
        f.setAccessible(true);
        f.set(cf, 1);
        f = Configuration.class.getDeclaredField("validitaAcconto"); // "2 mesi" chosen in the Sospeso tab's list
        f.setAccessible(true);
        // Stores the index of "2 mesi" in spinnerValiditaAcconto; the table check later expects
        // the expiry to be 60 days after today.
        f.set(cf, java.util.Arrays.asList(app.getResources().getStringArray(R.array.spinnerValiditaAcconto)).indexOf("2 mesi"));
        cf.setModelloAcconto(new it.obvedor.wycash.models.modelli.ModelPrinter(it.obvedor.wycash.models.modelli.TypePrinter.ACCONTO, 1,
                it.obvedor.wycash.models.modelli.ModelloBasePrinter.AXONHYDRAIP, "127.0.0.1", "Stampante acconto"));
        // The configuration is saved and the cached copy is reset, so the app reads the new
        // settings instead of the object it held before.
        assertTrue(DBHandler.getInstance(app).newConfiguration(cf, true));
        WycashApplication.resetCf(app);
        DBHandler.getInstance(app).newOrUpdateClientePrenotazione(new ClientePrenotazione(0, "ANNA", "ROSSI", "", "333", "A"));
        printerOn();
        openCounter();
        // The functions menu opens as a popup. Its Sospeso entry opens a dialog whose Crea button
        // starts a new deposit and then shows a customer search.
        shadowOf(tavolo).clickMenuItem(R.id.action_funzioni);
        PopupWindow functions = shadowOf(app).getLatestPopupWindow();
        click(functions.getContentView(), "Sospeso");
        Screens.settle(() -> Screens.front() != null && Screens.byText(frontView(), "Crea") != null);
        click(frontView(), "Crea");
        Screens.settle(() -> Screens.front() != null && Screens.front().findViewById(R.id.listviewSearch) != null
                && ((android.widget.ListView) Screens.front().findViewById(R.id.listviewSearch)).getCount() > 0);
        android.widget.ListView list = Screens.front().findViewById(R.id.listviewSearch);
        // Picks the first row, which is the only customer stored, and confirms it. The wait below
        // ends once descCliente has been filled from that choice.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Screens.front().findViewById(R.id.searchSeleziona).performClick();
        Screens.settle(() -> Screens.front() != null && Screens.front().findViewById(R.id.apply) != null
                && !((TextView) Screens.front().findViewById(R.id.descCliente)).getText().toString().trim().isEmpty());
        assertEquals("ANNA ROSSI", ((TextView) Screens.front().findViewById(R.id.descCliente)).getText().toString());
        Screens.front().findViewById(R.id.apply).performClick();
        Screens.settle(() -> Screens.byText(frontView(), "Conferma") != null);
        click(frontView(), "Conferma");
        // Lets a second pass on the main looper before the Intent the counter started is read; the
        // counter is then rebuilt from it and its products are opened as in openCounter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent next = shadowOf(tavolo).getNextStartedActivity();
        assertNotNull(next);
        tavolo = Robolectric.buildActivity(TavoloActivity.class, next).setup().get();
        RecyclerView categories = tavolo.findViewById(R.id.categoryLoader);
        Screens.settle(() -> Screens.byText(categories, "CATEGORIA") != null);
        click(categories, "CATEGORIA");
        RecyclerView products = tavolo.findViewById(R.id.gridProdotti);
        Screens.settle(() -> products.getChildCount() == 10);
        // The counter opens again on the deposit, named after the customer.
        assertEquals("ANNA ROSSI", tavolo.getAcconto().getDescrizione().trim());
        // 10.00 of the two products' 23.00 taken: the deposit's receipt, then its slip.
        sell("PRODOTTO 1", "PRODOTTO 2", "btSubTotal");
        // The subtotal key opens the payment dialog; the wait ends when its save button for the
        // deposit exists.
        Screens.settle(() -> Screens.front() != null && Screens.front().findViewById(R.id.btnSaveAcconto) != null);
        ((TextView) Screens.front().findViewById(R.id.totaleOnFly)).setText("10");
        click(frontView(), "CONTANTI");
        Screens.front().findViewById(R.id.btnSaveAcconto).performClick();
        // Waits until the journal holds "SALDO :"; only then are the receipt and slip lines
        // checked.
        Screens.settle(() -> paper().contains("SALDO :"));
        assertTrue(paper(), paper().contains("ACCONTO DEL") && paper().contains("TOTALE COMPLESSIVO                   10,00"));
        assertTrue(paper(), paper().contains("TOTAL SOSPESO :                            23.00"));
        // stato 0 is expected for a deposit that still has 13.00 left to pay.
        assertEquals("ANNA|ROSSI|0|23|10|" + java.time.LocalDate.now().plusDays(60),
                row("SELECT nome, cognome, stato, totale, saldato, data_scadenza FROM tb_acconti"));

        // Found among the open deposits through the search.
        openCounter();
        // openCounter has just replaced tavolo with a fresh counter, and the list dialog shows the
        // new deposit before any filter is applied.
        shadowOf(tavolo).clickMenuItem(R.id.action_funzioni);
        click(shadowOf(app).getLatestPopupWindow().getContentView(), "Sospeso");
        Screens.settle(() -> Screens.front() != null && Screens.byText(frontView(), "Elenco") != null);
        click(frontView(), "Elenco");
        Screens.settle(() -> Screens.front() != null && Screens.byText(frontView(), "ANNA ROSSI") != null);
        Screens.front().findViewById(R.id.search).performClick();
        Screens.settle(() -> Screens.front() != null && Screens.front().findViewById(R.id.spinnerStati) != null);
        ((android.widget.Spinner) Screens.front().findViewById(R.id.spinnerStati)).setSelection(2); // completed ones
        // Once the state filter is applied, the deposit, still at stato 0, no longer appears; both
        // the wait and the assertion check that its row is gone.
        Screens.front().findViewById(R.id.apply).performClick();
        Screens.settle(() -> Screens.byText(frontView(), "ANNA ROSSI") == null);
        assertNull(Screens.byText(frontView(), "ANNA ROSSI"));
    }

    /** The list of the open deposits, from the counter's Sospeso function, with ANNA's, BRUNO's, CARLA's and DARIO's. */
    private void depositList() throws Exception {
        // Only idIvaAcconto is set here, and no deposit printer model is configured, unlike the
        // first test.
        Configuration cf = WycashApplication.getCf(app);
        Field f = Configuration.class.getDeclaredField("idIvaAcconto");
        f.setAccessible(true);
        f.set(cf, 2);
        assertTrue(DBHandler.getInstance(app).newConfiguration(cf, true));
        WycashApplication.resetCf(app);
        String today = it.brasabex.utilslibrary.DateController.internToday();
        for (String nome : new String[]{"ANNA", "BRUNO", "CARLA", "DARIO"}) {
            // Four deposits are stored directly, with zero amounts and today's dates, so the list
            // shows them without any sale.
            DBHandler.getInstance(app).newOrEditAcconto(new Acconto(0, nome, "ROSSI", "", 0, 0, today, today, "", "", 0));
        }
        printerOn();
        openCounter();
        shadowOf(tavolo).clickMenuItem(R.id.action_funzioni);
        click(shadowOf(app).getLatestPopupWindow().getContentView(), "Sospeso");
        Screens.settle(() -> Screens.front() != null && Screens.byText(frontView(), "Elenco") != null);
        click(frontView(), "Elenco");
        Screens.settle(() -> Screens.front() != null && Screens.byText(frontView(), "DARIO ROSSI") != null);
    }

    /** BRUNO's deposit deleted from the list, then CARLA's, listed below it, picked and deleted: DARIO's stays. */
    @Test
    public void theDepositBelowADeletedOneIsTheOneDeleted() throws Exception {
        // Each pass selects a row by its label, presses btnElimina and confirms. settle lets the
        // list reload before the next name is looked up, so the second pick finds CARLA's row in
        // its new place.
        depositList();
        for (String nome : new String[]{"BRUNO ROSSI", "CARLA ROSSI"}) {
            click(frontView(), nome);
            Screens.front().findViewById(R.id.btnElimina).performClick();
            Screens.settle(() -> Screens.byText(frontView(), "Conferma") != null);
            click(frontView(), "Conferma");
            Screens.settle();
        }
        // Ordered by name, so the expected string does not depend on the order of insertion.
        assertEquals("ANNA; DARIO", row("SELECT nome FROM tb_acconti ORDER BY nome"));
    }

    /** CARLA's deposit picked, then the list filtered on "A" (ANNA, CARLA, DARIO): CARLA's row stays the highlighted one. */
    @Test
    public void thePickedDepositStaysHighlightedThroughTheFilter() throws Exception {
        depositList();
        click(frontView(), "CARLA ROSSI");
        Screens.type(frontView(), R.id.accontoSearch, "A");
        Screens.settle();
        // The label's parent is the row view whose background marks the selection; its
        // ColorDrawable colour must equal selectRow after the filter has redrawn the list.
        View row = (View) Screens.byText(frontView(), "CARLA ROSSI").getParent();
        assertEquals(app.getColor(R.color.selectRow), ((android.graphics.drawable.ColorDrawable) row.getBackground()).getColor());
    }
}
