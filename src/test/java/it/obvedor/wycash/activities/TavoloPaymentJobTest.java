/*
 * Robolectric tests that ring up a sale on the counter screen and pay it in cash, by card, split
 * or on invoice credit. Each test then checks three things: the journal text the fiscal printer
 * server writes, the rows in tb_venban, tb_venbanrow and tb_movimenti_risto, and what the screen
 * shows. Most tests call printerOn before openCounter, so a device server listening on port 9101
 * writes the journal file. The unreachable-printer test skips that call, and tearDown stops
 * whatever server was started. sell drives the keys at one press per second of looper time, so the
 * payment keys' click throttle accepts each press. The row and count helpers read the database
 * directly.
 */
package it.obvedor.wycash.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import it.obvedor.wycash.Screens;
import it.obvedor.wycash.models.customer.Cliente;
import it.brasabex.guielementlibrary.DataTimePicker;
import it.brasabex.utilslibrary.DateController;
import java.util.ArrayList;
import java.util.Calendar;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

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
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import it.obvedor.wycash.BehindLicence;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.ContoRomanaAdapter;
import it.obvedor.wycash.adapters.movristo.RowRistoCustomAdapter;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.utils.TreeNode;
import it.obvedor.wycash.models.VenditaVoceGenerica;
import it.obvedor.wycash.controllers.CheckClick;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.database.data.cf.ConfigurationTable;
import it.obvedor.wycash.dialogs.tavolo.PaymentsDialog;
import it.obvedor.wycash.models.modelli.ModelloCassetto;
import it.obvedor.wycash.models.risto.Tavolo;
import standin.AxonFiscalDevice;
import standin.DeviceServer;

/**
 * Job 15 (and 14's refund), behind the licence: products rung up on the counter are paid with the
 * cash key or through the payments dialog; the receipt comes out of the fiscal printer (the Axon
 * stand-in the configured ECR printer points at, its paper a journal), tb_venban and tb_venbanrow
 * hold the sale, the counter is emptied and the change shown. Every test binds the printer's fixed
 * port 9101, so they stay in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class TavoloPaymentJobTest {
    private Application app;
    /**
     * File the printer server appends receipts to; paper() returns "" while it does not exist,
     * which is how tests prove nothing was printed.
     */
    private File journal;
    /**
     * Set only by printerOn; stays null in tests that run without a printer, which tearDown checks
     * for.
     */
    private DeviceServer server;
    private TavoloActivity tavolo;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Prepares the licensed app, adds cashier MARIO with code 1234 and points the fiscal
        // printer at the local address; openCounter looks the cashier up by that same code.
        BehindLicence.prepare(app, false);
        BehindLicence.cashier(app, "MARIO", "1234");
        BehindLicence.fiscalPrinter(app, "127.0.0.1");
        journal = new File(app.getFilesDir(), "axon-journal.txt");
        // The last press is kept in a static, and each test's clock starts again.
        CheckClick.resetClick(0);
    }

    @After
    public void tearDown() {
        // The server holds the fixed port, so it must be stopped after each test or the next
        // printerOn cannot bind it.
        if (server != null) {
            server.stop();
        }
    }

    private void printerOn() throws Exception {
        // The serial string passed here is what the receipts print after "RT" and what
        // tb_venban.matricola stores.
        server = new DeviceServer(9101, new AxonFiscalDevice(journal, "99MEX012345"));
    }

    /** The counter as LoginActivity opens it for MARIO, with the products of CATEGORIA shown. */
    private void openCounter() throws Exception {
        // The counter table and the cashier are passed as serialized extras, the way the login
        // screen does it.
        Intent intent = new Intent(app, TavoloActivity.class)
                .putExtra("SRZ_OBJ_TAVOLO", Tavolo.createBanco())
                .putExtra("SRZ_OBJ_CASSIERE", DBHandler.getInstance(app).getCassiere(0, "1234"));
        tavolo = Robolectric.buildActivity(TavoloActivity.class, intent).setup().get();
        RecyclerView categories = tavolo.findViewById(R.id.categoryLoader);
        // Categories load asynchronously, so the click waits until the CATEGORIA label is present;
        // products then fill the grid and the wait expects exactly 10 of them.
        Screens.settle(() -> Screens.byText(categories, "CATEGORIA") != null);
        click(categories, "CATEGORIA");
        RecyclerView products = tavolo.findViewById(R.id.gridProdotti);
        Screens.settle(() -> products.getChildCount() == 10);
    }

    private void sell(String... keys) throws Exception {
        for (String key : keys) {
            // A product key waits until a new row appears in tb_movimenti_risto, so the next key
            // acts on a sale that already holds that product.
            if (key.startsWith("PRODOTTO")) {
                int rows = count("tb_movimenti_risto");
                click(tavolo.findViewById(R.id.gridProdotti), key);
                Screens.settle(() -> count("tb_movimenti_risto") > rows);
            } else {
                // Any other key is a view id given by its resource name, e.g. "three", "mult" or
                // "btContanti", looked up in the app's package.
                tavolo.findViewById(tavolo.getResources().getIdentifier(key, "id", app.getPackageName())).performClick();
            }
            // A person's pace: the payment keys take one press a second (CheckClick).
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        }
    }

    /** Clicks the view showing text, through the clickable button it sits in. */
    private static void click(View root, String text) {
        View v = Screens.byText(root, text);
        assertNotNull(text, v);
        // Climbs from the text view to the first ancestor that has a click listener, stopping at
        // the root when the parent is no longer a View; the root is clicked if none has one.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private View frontView() {
        Dialog d = Screens.front();
        // Falls back to the activity's window when no dialog is in front, so searches work before
        // and after a dialog opens.
        return d != null ? d.getWindow().getDecorView() : tavolo.getWindow().getDecorView();
    }

    private String row(String sql) {
        try (Cursor c = DBHandler.getInstance(app).getReadableDatabase().rawQuery(sql, null)) {
            StringBuilder sb = new StringBuilder();
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++) {
                    // Columns are joined with "|" and rows with "; ", e.g. two rows of two columns
                    // give "a|b; c|d"; an empty result gives "".
                    sb.append(i == 0 ? (sb.length() == 0 ? "" : "; ") : "|").append(c.getString(i));
                }
            }
            return sb.toString();
        }
    }

    private int count(String table) {
        // Only works with a SELECT count(*), whose single cell parses as an int.
        return Integer.parseInt(row("SELECT count(*) FROM " + table));
    }

    private String paper() throws Exception {
        return journal.exists() ? new String(Files.readAllBytes(journal.toPath()), StandardCharsets.UTF_8) : "";
    }

    @Test
    public void cashKeyPrintsTheReceiptSavesTheSaleAndShowsTheChange() throws Exception {
        printerOn();
        openCounter();
        // "three" and "mult" set quantity 3 for PRODOTTO 2 at 12,00, giving 36, plus 11 for
        // PRODOTTO 1, a total of 47; "five","zero" tender 50, so the change is 3.
        sell("three", "mult", "PRODOTTO 2", "PRODOTTO 1", "five", "zero", "btContanti");
        // The sale is done when the counter rows are cleared and the digits field shows text, here
        // the change.
        Screens.settle(() -> count("tb_movimenti_risto") == 0 && ((TextView) tavolo.findViewById(R.id.digits)).getText().length() > 0);

        String paper = paper();
        assertTrue(paper, paper.matches("(?s)DOCUMENTO COMMERCIALE\n.*3 x 12,00\nPRODOTTO 2 +36,00\nPRODOTTO 1 +11,00\n"
                + "TOTALE COMPLESSIVO +47,00\nPAGAMENTO CONTANTE +50,00\n.*RESTO +3,00\n.*DOC\\.N\\. 0001-0001\nRT 99MEX012345\n.*"));
        // Expects one sale with total and the first payment at 47, completed and printed, the
        // printer's serial, and closure and document number 1.
        assertEquals("47|1|47|1|1|99MEX012345|1|1",
                row("SELECT totale, tipo_pagamento, paga1, completed, fiscale_stampato, matricola, zclosure, numero FROM tb_venban"));
        assertEquals("PRODOTTO 2|3|36; PRODOTTO 1|1|11", row("SELECT desc_prodotto, qty, totale FROM tb_venbanrow ORDER BY _id"));
        assertEquals("Resto 3.00", ((TextView) tavolo.findViewById(R.id.digits)).getText().toString());
    }

    @Test
    public void paymentsDialogSplitsCashAndCard() throws Exception {
        printerOn();
        openCounter();
        // btSubTotal opens the payments dialog instead of paying directly; the wait is for its
        // CONTANTI key.
        sell("PRODOTTO 1", "PRODOTTO 2", "btSubTotal");
        Screens.settle(() -> Screens.front() != null && Screens.byText(frontView(), "CONTANTI") != null);
        View dialog = frontView();
        dialog.findViewById(R.id.one).performClick();
        dialog.findViewById(R.id.zero).performClick();
        click(dialog, "CONTANTI");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Total 23 (11 + 12) less the 10 typed as cash leaves 13 in p_t2, the amount the card then
        // pays.
        assertEquals("13.00", ((TextView) dialog.findViewById(R.id.p_t2)).getText().toString());
        // Paying the remaining 13 by card closes the sale, so the counter rows are gone once the
        // wait ends.
        click(dialog, "CARTE");
        Screens.settle(() -> count("tb_movimenti_risto") == 0);

        String paper = paper();
        assertTrue(paper, paper.matches("(?s).*TOTALE COMPLESSIVO +23,00\nPAGAMENTO ELETTRONICO +13,00\nPAGAMENTO CONTANTE +10,00\n.*DOC\\.N\\. 0001-0001\n.*"));
        // paga1 holds the 10 in cash and paga2 the 13 by card; the payment type expected is 11.
        assertEquals("23|11|10|13|1|1", row("SELECT totale, tipo_pagamento, paga1, paga2, completed, fiscale_stampato FROM tb_venban"));
    }

    /** The Glory machine gives no reply to the other part of a mixed payment: it is sent again a few times, a second apart, then no more. */
    @Test
    public void gloryDepositWithoutReplyIsSentAgainOnlyAFewTimes() throws Exception {
        AtomicInteger deposits = new AtomicInteger();
        // Port 0 lets the system pick a free port; the configuration below is pointed at whatever
        // port was chosen.
        HttpServer machine = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        machine.createContext("/axis2/services/BrueBoxService", exchange -> { // answers each request with nothing
            // Only deposit requests are counted; other SOAP actions the app sends get the same
            // empty reply and are ignored.
            if ("UpdateManualDepositTotalOperation".equals(exchange.getRequestHeaders().getFirst("SOAPAction"))) deposits.incrementAndGet();
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        machine.start();
        try {
            ContentValues cv = new ContentValues();
            cv.put(ConfigurationTable.CL_ID_MODELLO_CASSETTO_AUTOMATICO, ModelloCassetto.GLORY_CI5.getId());
            cv.put(ConfigurationTable.CL_GLORY_IP_ADDRESS, "127.0.0.1:" + machine.getAddress().getPort());
            // Writes the drawer model and its address into every configuration row; resetCf then
            // drops the cached configuration so the counter reads the new values.
            DBHandler.getInstance(app).getWritableDatabase().update("tb_configurazione", cv, "_id > 0", null);
            WycashApplication.resetCf(app);
            openCounter();
            sell("PRODOTTO 1", "PRODOTTO 2", "btSubTotal");
            Screens.settle(() -> Screens.front() != null && Screens.byText(frontView(), "CONTANTI") != null);
            View dialog = frontView();
            dialog.findViewById(R.id.cashIcon).performClick(); // 10.00 in cash taken by hand
            dialog.findViewById(R.id.one).performClick();
            dialog.findViewById(R.id.zero).performClick();
            click(dialog, "CONTANTI");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            // what TavoloActivity does when the machine starts taking the cash
            for (Fragment f : tavolo.getSupportFragmentManager().getFragments()) {
                if (f instanceof PaymentsDialog) ((PaymentsDialog) f).updateTotalAmountDepositGlory();
            }
            // The wait stops once the fourth deposit arrives; the sleep then gives more than two
            // one-second gaps for a fifth to show up.
            Screens.waitFor(() -> deposits.get() >= 4);
            Thread.sleep(2500);
            assertEquals("deposit requests", 4, deposits.get());
        } finally {
            machine.stop(0);
        }
    }

    /** Jobs 15 and 20: the payment dialog's function tiles put a fiscal code (a short one refused) and a note on the receipt, and mail its digital copy. */
    @Test
    public void functionTilesPutTheFiscalCodeAndNoteOnTheReceiptAndMailItsDigitalCopy() throws Exception {
        printerOn();
        it.obvedor.wycash.Network.online(true);
        standin.ServerStandIn web = it.obvedor.wycash.Network.serve();
        try {
            openCounter();
            sell("PRODOTTO 1", "PRODOTTO 2", "btSubTotal");
            // The payment dialog is ready once its function tiles include the digital-receipt
            // icon.
            Screens.settle(() -> Screens.front() != null && tile(R.drawable.ic_digital_receipt) != null);
            // A ten-character code is refused with the error message checked next; Screens.ok
            // closes it before the full 16-character code is entered.
            enter(R.drawable.ic_cf, "RSSMRA80A0");
            assertEquals("Codice Fiscale/P.IVA non valida!", Screens.message());
            Screens.ok();
            enter(R.drawable.ic_cf, "RSSMRA80A01H501U");
            Screens.tap(tile(R.drawable.ic_note));
            ((TextView) frontView().findViewById(R.id.textNote)).setText("Consegna al tavolo 4");
            // Applies the note typed into textNote; the receipt then prints it under ANNOTAZIONI.
            Screens.click(frontView(), R.id.apply);
            enter(R.drawable.ic_digital_receipt, "cliente@example.org");
            click(frontView(), "CONTANTI");
            // The mail list is kept across the class's tests, so the count taken here is what the
            // wait compares against.
            int sent = standin.DigitalReceiptEndpoints.mails().size();
            Screens.settle(() -> count("tb_venban_digital") == 1 && standin.DigitalReceiptEndpoints.mails().size() > sent);

            // The fiscal code prints after the product rows, before the note and the total.
            assertTrue(paper(), paper().matches("(?s).*PRODOTTO 2 +12,00\nCODICE: RSSMRA80A01H501U\n.*ANNOTAZIONI *\nConsegna al tavolo 4\n.*TOTALE COMPLESSIVO +23,00\n.*"));
            // tb_venban_digital links sale id 1 to the address entered through the tile.
            assertEquals("1|cliente@example.org", row("SELECT id_venban, email FROM tb_venban_digital"));
            List<org.json.JSONObject> mails = standin.DigitalReceiptEndpoints.mails();
            assertEquals("cliente@example.org", mails.get(mails.size() - 1).getJSONArray("to").getJSONObject(0).getString("email"));
        } finally {
            it.obvedor.wycash.Network.stop(web);
        }
    }

    /** Job 20: a good mail address typed for the digital receipt and sent with the Enter key closes its dialog. */
    @Test
    public void digitalReceiptAddressSentWithEnterClosesItsDialog() throws Exception {
        printerOn();
        openCounter();
        sell("PRODOTTO 1", "btSubTotal");
        Screens.settle(() -> Screens.front() != null && tile(R.drawable.ic_digital_receipt) != null);
        Screens.tap(tile(R.drawable.ic_digital_receipt));
        // The tile's dialog adds its input view as the first child of llViewAdded, which is where
        // the address is typed.
        TextView field = (TextView) ((ViewGroup) frontView().findViewById(R.id.llViewAdded)).getChildAt(0);
        field.setText("cliente@example.org");
        field.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        Screens.settle();

        // Once the dialog closes, no front view holds llViewAdded, while the payment dialog's
        // tiles are still there.
        assertEquals(null, frontView().findViewById(R.id.llViewAdded));
        assertNotNull(tile(R.drawable.ic_digital_receipt));
    }

    /** A function tile's one-field dialog, filled and applied. */
    private void enter(int drawable, String text) {
        Screens.tap(tile(drawable));
        ((TextView) ((ViewGroup) frontView().findViewById(R.id.llViewAdded)).getChildAt(0)).setText(text);
        Screens.click(frontView(), R.id.btConfermaEdit);
    }

    /** The payment dialog's function tile showing that icon, or null. */
    private View tile(int drawable) {
        RecyclerView tiles = frontView().findViewById(R.id.paymentFunView);
        // Returns null when no payment dialog with function tiles is in front, so callers can wait
        // on tile(...) != null.
        for (int i = 0; tiles != null && i < tiles.getChildCount(); i++) {
            android.widget.ImageView icon = tiles.getChildAt(i).findViewById(R.id.imgFunction);
            // Matches by the resource id the icon's drawable was created from, read through the
            // Robolectric shadow.
            if (shadowOf(icon.getDrawable()).getCreatedFromResId() == drawable) {
                return icon;
            }
        }
        return null;
    }

    /** Job 58: the payment dialog's invoice key, with a customer picked, saves the invoice. */
    @Test
    public void invoiceKeyWithACustomerSavesTheInvoiceAndClosesTheSale() throws Exception {
        printerOn();
        DBHandler db = DBHandler.getInstance(app);
        // Adds a customer whose name the search dialog then shows, so it can be found and picked
        // from the list.
        db.newCliente(new Cliente(0, 109, "CLIENTE DI PROVA SRL", "VIA MILANO 2", "20100", "MI", "MILANO", "", "", "09876543210", "09876543210",
                "", "", 2, "", "ABC1234", "", "", new ArrayList<>(), false, 0, 0, new ArrayList<>()), db.getCassiere(0, "1234"));
        openCounter();
        sell("PRODOTTO 1", "btSubTotal");
        Screens.settle(() -> Screens.front() != null && Screens.byText(frontView(), "CONTANTI") != null);
        frontView().findViewById(R.id.invoice).performClick();
        // The invoice key opens the customer search; the one-second idle lets the click throttle
        // accept the next press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        frontView().findViewById(R.id.btSearch).performClick();
        Screens.settle(() -> Screens.byText(frontView(), "CLIENTE DI PROVA SRL") != null);
        ListView customers = listView(frontView());
        // Selects the first row of the first ListView found under the dialog, the only customer
        // matching the search.
        customers.performItemClick(customers.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        frontView().findViewById(R.id.searchSeleziona).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // searchSeleziona is pressed twice, a second apart; after the second press the wait
        // expects a row in tb_fatture.
        frontView().findViewById(R.id.searchSeleziona).performClick();
        Screens.settle(() -> count("tb_fatture") > 0);

        // Expects invoice number 1, dated today in the Italian pattern, for the 11.0 of PRODOTTO
        // 1.
        assertEquals("1|" + DateController.toItalianPatternData(DateController.internTodayDate()) + "|11.0",
                row("SELECT numero_fattura, data_fattura, importo FROM tb_fatture"));
        assertEquals("1|1", row("SELECT completed, fiscale_stampato FROM tb_venban"));
    }

    /**
     * Job 45 at the sale: paid on invoice credit, a customer associated from the fiscal-code QR (one without its master
     * data refused); the customer it fills is stored, named on the receipt and the sale's.
     */
    @Test
    public void aQrAtTheSaleAssociatesTheNewCustomerItFills() throws Exception {
        printerOn();
        openCounter();
        sell("PRODOTTO 1", "PRODOTTO 2", "btSubTotal");
        Screens.settle(() -> Screens.front() != null && Screens.byText(frontView(), "CONTANTI") != null);
        click(frontView(), "NON RISCOSSO FATTURE");
        Screens.settle();
        // Confirms the credit payment with "Sì"; the customer dialog with its QR button follows.
        click(frontView(), "Sì");
        Screens.settle();
        Screens.click(frontView(), R.id.QRCode);
        // A QR holding only a destination code lacks the master data, so the generic error message
        // is expected and nothing is stored.
        Screens.scan(Screens.front(), "{\"SDI\":{\"cod\":\"0000000\"}}");
        assertEquals("Si è verificato un errore. Riprovare!", Screens.message());
        Screens.ok();
        Screens.click(frontView(), R.id.QRCode);
        // Scans the QR shared with AnagraficaClientiActivityTest, which fills the new-customer
        // form.
        Screens.scan(Screens.front(), it.obvedor.wycash.activities.anagrafica.AnagraficaClientiActivityTest.QR);
        ((android.widget.Spinner) frontView().findViewById(R.id.tipoSoggettoCustomer)).setSelection(1);
        Screens.click(frontView(), R.id.add_customer_dialog);
        Screens.settle(() -> count("tb_venban") > 0);

        assertTrue(paper(), paper().matches("(?s).*NON RISCOSSO +23,00\n.*RIEPILOGATIVO.*\n +VERDI IMPIANTI SRL +\n.*"));
        // The join proves the sale's id_cliente points at the customer the QR filled, stored with
        // its destination code.
        assertEquals("23|VERDI IMPIANTI SRL|M5UXCR1", row("SELECT v.totale, c.ragione_sociale, c.codice_destinatario FROM tb_venban v JOIN tb_clienti c ON c._id = v.id_cliente"));
    }

    private static ListView listView(View v) {
        // Depth-first search that returns the first ListView found in child order, or null.
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView r = listView(((ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        return null;
    }

    @Test
    public void cashBelowTheTotalIsRefusedAndTheSaleStaysOpen() throws Exception {
        printerOn();
        openCounter();
        // Tendering 10 against the 11 of PRODOTTO 1 must be refused before anything is stored or
        // printed.
        sell("PRODOTTO 1", "one", "zero", "btContanti");
        Screens.settle(() -> Screens.front() != null);

        assertEquals("Il totale digitato non supera il totale vendita!",
                ((TextView) Screens.front().findViewById(R.id.textDialog)).getText().toString());
        // No sale row, the product still on the counter and an empty journal show the refusal
        // changed nothing.
        assertEquals(0, count("tb_venban"));
        assertEquals(1, count("tb_movimenti_risto"));
        assertEquals("", paper());
    }

    @Test
    public void unreachablePrinterLeavesTheSaleOpen() throws Exception {
        // No printerOn, so nothing listens on port 9101 and the print fails.
        openCounter();
        sell("PRODOTTO 1", "btContanti");
        Screens.settle(() -> Screens.front() != null && Screens.front().findViewById(R.id.textDialog) != null);

        assertEquals(1, count("tb_movimenti_risto"));
        // The sale is stored but left neither completed nor printed, while its counter row stays
        // for a retry.
        assertEquals("0|0", row("SELECT completed, fiscale_stampato FROM tb_venban"));
        assertFalse(journal.exists());
    }

    /** Job 14: the sold row is refunded from its receipt's barcode and paid back in cash. */
    @Test
    public void refundOfAReceiptRowPrintsTheRefundDocument() throws Exception {
        printerOn();
        openCounter();
        // PRODOTTO 3 at 13,00 is paid by card first, so that receipt 1 exists to refund.
        sell("PRODOTTO 3", "btCarte");
        Screens.settle(() -> count("tb_movimenti_risto") == 0);

        shadowOf(tavolo).clickMenuItem(R.id.action_funzioni);
        PopupWindow functions = shadowOf(app).getLatestPopupWindow();
        click(functions.getContentView(), "Reso");
        Screens.settle(() -> Screens.front() != null);
        ((TextView) Screens.front().findViewById(R.id.barcodeScontrino)).setText("1");
        Screens.front().findViewById(R.id.p_search).performClick();
        Screens.settle(() -> Screens.front() != null && Screens.front().findViewById(R.id.btnResoMerce) != null);
        Screens.front().findViewById(R.id.btnSelectAll).performClick();
        Screens.front().findViewById(R.id.btnResoMerce).performClick();
        click(frontView(), "Si");
        // The refunded row comes back onto the counter as a single refund row, paid out by the
        // cash key next.
        Screens.settle(() -> count("tb_movimenti_risto") == 1);
        sell("btContanti");
        Screens.settle(() -> count("tb_movimenti_risto") == 0);

        String paper = paper();
        // The refund document 0001-0002 follows the sale 0001-0001 and cites "Rif. 1-1" with the
        // day and the printer's serial.
        assertTrue(paper, paper.matches("(?s).*DOC\\.N\\. 0001-0001\n.*DOCUMENTO COMMERCIALE emesso per RESO MERCE\nRif\\. 1-1 del \\d{6} 99MEX012345\n"
                + "PRODOTTO 3 +13,00\nTOTALE COMPLESSIVO +13,00\nPAGAMENTO CONTANTE +13,00\n.*DOC\\.N\\. 0001-0002\n.*"));
        // The sold row is marked refunded, and the new refund row points back at it through
        // refund_vrid 1.
        assertEquals("VE|1|0; RE|0|1", row("SELECT tipo, refunded, refund_vrid FROM tb_venbanrow ORDER BY _id"));
        assertEquals("-13|1", row("SELECT totale, completed FROM tb_venban WHERE totale < 0"));
    }

    /** The Reso key's RESO DA ALTRI RIFERIMENTI: the counter goes into refund mode for the document of that day. */
    private void manualRefund(int year, int month, int day) throws Exception {
        shadowOf(tavolo).clickMenuItem(R.id.action_funzioni);
        click(shadowOf(app).getLatestPopupWindow().getContentView(), "Reso");
        Screens.settle(() -> Screens.front() != null);
        Screens.front().findViewById(R.id.buttonManualRefund).performClick();
        refundReference(year, month, day);
    }

    /** ManualRefundDialog in front: the document's date picked, then applied. */
    private static void refundReference(int year, int month, int day) throws Exception {
        Screens.settle(() -> Screens.front() != null && Screens.front().findViewById(R.id.dataFiscale) != null);
        Calendar date = Calendar.getInstance();
        // Calendar months start at 0, so callers pass Calendar.MAY or Calendar.FEBRUARY, not 5 or
        // 2.
        date.set(year, month, day);
        Dialog refund = Screens.front();
        ((DataTimePicker) refund.findViewById(R.id.dataFiscale)).setData(date.getTime());
        refund.findViewById(R.id.apply).performClick();
        // Waits for this dialog to close, not merely for another to appear.
        Screens.settle(() -> !refund.isShowing());
    }

    /** Job 14: a refund by other references; the printer gets the document's date, picked (and shown) month first. */
    @Test
    public void manualRefundGivesThePrinterTheDocumentsDate() throws Exception {
        printerOn();
        openCounter();
        manualRefund(2026, Calendar.MAY, 11);
        sell("PRODOTTO 3", "btContanti");
        Screens.settle(() -> count("tb_movimenti_risto") == 0);

        // 11 May 2026 picked in the dialog reaches the printer as "110526" with no document number
        // ("Rif. -").
        assertTrue(paper(), paper().contains("RESO MERCE\nRif. - del 110526 \nPRODOTTO 3 "));
    }

    /** Job 53: the refund reprinted from the cash journal asks its reference again and prints that date. */
    @Test
    public void refundReprintedFromTheJournalGivesThePrinterTheNewDate() throws Exception {
        printerOn();
        openCounter();
        manualRefund(2026, Calendar.MAY, 11);
        sell("PRODOTTO 3", "btContanti");
        Screens.settle(() -> count("tb_movimenti_risto") == 0);

        MovimentiCassaActivity journal = Robolectric.buildActivity(MovimentiCassaActivity.class, new Intent(app, MovimentiCassaActivity.class)
                .putExtra("SRZ_OBJ_CASSIERE", DBHandler.getInstance(app).getCassiere(0, "1234"))).setup().get();
        RecyclerView list = journal.findViewById(R.id.listview);
        Screens.settle(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // A manual measure and layout let the RecyclerView create its first child view, which the
        // click below needs.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(0).findViewById(R.id.llOne).performClick();
        journal.findViewById(R.id.scontrinoFiscale).performClick();
        // Answering yes to the first question leads to the refund-reference dialog again, where a
        // new date is picked.
        click(frontView(), app.getString(R.string.yesnext));
        refundReference(2026, Calendar.FEBRUARY, 3);
        Screens.settle(() -> Screens.front() != null && Screens.byText(frontView(), "Scontrino cartaceo") != null);
        click(frontView(), "Scontrino cartaceo");
        // The reprint is saved as a second tb_venban row, so the wait ends once two exist.
        Screens.settle(() -> count("tb_venban") == 2);

        // The journal holds the first refund's date, then the reprint's 030226 for 3 February
        // 2026.
        assertTrue(paper(), paper().matches("(?s).*Rif\\. - del 110526 \n.*Rif\\. - del 030226 \nPRODOTTO 3 .*"));
    }

    /** Job 21: one row of the table goes to a second bill, which is paid alone; the other stays. */
    @Test
    public void secondBillPaysTheRowsMovedToItAndLeavesTheRest() throws Exception {
        printerOn();
        openCounter();
        sell("PRODOTTO 1", "PRODOTTO 2", "btDividi");
        Screens.settle(() -> Screens.front() != null && Screens.front().findViewById(R.id.listviewLeft) != null);
        RecyclerView left = Screens.front().findViewById(R.id.listviewLeft);
        Screens.settle(() -> Screens.byText(left, "PRODOTTO 1") != null);
        click(left, "PRODOTTO 1");
        // Tapping PRODOTTO 1 on the left sets its inconto to 1, marking it as moved to the second
        // bill.
        assertEquals("PRODOTTO 1|1; PRODOTTO 2|0", row("SELECT desc_prodotto, inconto FROM tb_movimenti_risto ORDER BY _id"));
        Screens.front().findViewById(R.id.btnScontrino).performClick();
        Screens.settle(() -> Screens.front() != null && Screens.byText(frontView(), "CONTANTI") != null);
        click(frontView(), "CONTANTI");
        // Only the moved row is paid, so one counter row remains afterwards.
        Screens.settle(() -> count("tb_movimenti_risto") == 1);

        assertTrue(paper(), paper().matches("(?s)DOCUMENTO COMMERCIALE\n.*PRODOTTO 1 +11,00\nTOTALE COMPLESSIVO +11,00\n.*"));
        assertEquals("11|1", row("SELECT totale, completed FROM tb_venban"));
        // PRODOTTO 2 stays unpaid with inconto 0, ready for a later bill.
        assertEquals("PRODOTTO 2|0", row("SELECT desc_prodotto, inconto FROM tb_movimenti_risto"));
    }

    /** A tap moves one piece of a row of 3 to the second bill; a tap on the right sends it back. */
    @Test
    public void aTapMovesOnePieceOfAWholeQuantity() throws Exception {
        openCounter();
        // No printer is needed: the split only moves rows and nothing is paid.
        sell("three", "mult", "PRODOTTO 2", "btDividi");
        Screens.settle(() -> Screens.front() != null && Screens.front().findViewById(R.id.listviewLeft) != null);
        Dialog conto = Screens.front();
        click(conto.findViewById(R.id.listviewLeft), "PRODOTTO 2");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A row of 3 at 12 each splits into 2 pieces worth 24 left behind and 1 piece worth 12
        // moved to the second bill.
        assertEquals("2|0|24; 1|1|12", row("SELECT qty, inconto, totale FROM tb_movimenti_risto ORDER BY _id"));
        assertEquals("12.00 €", ((TextView) conto.findViewById(R.id.totalOnRight)).getText().toString());
        click(conto.findViewById(R.id.listviewRight), "PRODOTTO 2");
        // The tap on the right returns the piece, so no row is marked for the second bill.
        assertEquals("0", row("SELECT sum(inconto) FROM tb_movimenti_risto"));
    }

    /** Split bill: 10 over 4 with one share set to 3 by hand; the rounding cent goes to another share. */
    @Test
    public void aHandSetShareKeepsItsAmountAndTheSharesAddUp() throws Exception {
        openCounter();
        ContoRomanaAdapter split = new ContoRomanaAdapter(new LinearLayout(tavolo), tavolo, new VenditaVoceGenerica("PASTO"),
                new ArrayList<>(), new ArrayList<>(), null, null, null);
        // With no share set by hand the 10 splits four ways; share 3 is then set to 3 and flagged
        // as hand-set before the recount.
        split.updateTotali(10, 4, true);
        split.getItem(3).setTotale(3);
        split.getItem(3).setEditTotale(true);
        split.updateTotali(10, 4, false);
        assertEquals(3.0, split.getItem(3).getTotale(), 0.001);
        // The three other shares must cover the remaining 7, which does not split evenly by three,
        // so the cents must still add up to 10.
        assertEquals(10.0, split.getItem(0).getTotale() + split.getItem(1).getTotale() + split.getItem(2).getTotale() + 3, 0.001);
    }

    /** With turni the rows are listed by turno: a row is found where the list shows it. */
    @Test
    public void aRowOfALaterTurnIsFoundWhereTheListShowsIt() throws Exception {
        openCounter();
        sell("PRODOTTO 1", "PRODOTTO 2");
        RowRistoCustomAdapter rows = (RowRistoCustomAdapter) ((RecyclerView) tavolo.findViewById(R.id.listview)).getAdapter();
        MovimentoRisto first = rows.getItems().get(0);
        // Moving the first row to turno 2 changes its place in the list, since rows are grouped by
        // turno.
        first.setnTurno(2);
        TreeNode<MovimentoRisto> tree = new TreeNode<>();
        // The tree is rebuilt from the adapter's own tree, so the changed turno decides the new
        // order.
        tree.resetTree(rows.getTree());
        rows.resetMovimentiRisto(tree, true);
        // findItemPos has to return the position where the list now shows the row, not its old
        // index.
        assertEquals("PRODOTTO 1", rows.getItem(rows.findItemPos(first)).getDescrizioneProdotto());
    }

    /** Job 20: the receipt's PDF, read back from the printer, is uploaded and shown as a QR code, and mailed. */
    @Test
    public void digitalReceiptIsShownAsAQrCodeAndMailed() throws Exception {
        printerOn();
        it.obvedor.wycash.Network.online(true);
        standin.ServerStandIn web = it.obvedor.wycash.Network.serve();
        try {
            openCounter();
            sell("PRODOTTO 1", "PRODOTTO 2", "btContanti");
            Screens.settle(() -> count("tb_venban") == 1 && count("tb_movimenti_risto") == 0);
            // The sale's id is read back from tb_venban because sendScontrinoDigitale needs it for
            // the PDF and the upload.
            long id = Long.parseLong(row("SELECT _id FROM tb_venban"));
            // The callback and the test share this concurrent map, keyed by destination, which
            // records each result as code plus message.
            java.util.Map<String, String> outcome = new java.util.concurrent.ConcurrentHashMap<>();
            int before = standin.DigitalReceiptEndpoints.mails().size();
            // A "qrcode" target, a good address and one without "@" are sent in turn; each waits
            // for its own result before the next starts.
            for (String to : new String[]{"qrcode", "cliente@example.org", "cliente.example.org"}) {
                it.obvedor.wycash.controllers.WycashController.sendScontrinoDigitale(tavolo, false,
                        new it.obvedor.wycash.models.vendita.ItemDigitalVenban(id, "1", to), (code, message) -> outcome.put(to, code + " " + message));
                Screens.settle(() -> outcome.containsKey(to));
            }
            assertEquals("-20 Operazione completata", outcome.get("qrcode"));
            assertNotNull(it.obvedor.wycash.controllers.DisplayController.getInstance().getBitmapQrCode());
            // A good address returns code 200 with an empty message, hence the trailing space.
            assertEquals("200 ", outcome.get("cliente@example.org"));
            assertEquals("-20 L'email non è stata inviata corettamente.", outcome.get("cliente.example.org"));

            org.json.JSONObject mail = standin.DigitalReceiptEndpoints.mails().get(before); // the stand-in keeps the class's earlier mails
            assertEquals("cliente@example.org", mail.getJSONArray("to").getJSONObject(0).getString("email"));
            org.json.JSONObject pdf = mail.getJSONArray("attachments").getJSONObject(0);
            assertTrue(pdf.getString("name"), pdf.getString("name").startsWith("Scontrino_digitale_n_1_"));
            // The attachment's content is MIME Base64; decoded, its first page's text must list
            // the same rows as the paper receipt.
            String text = com.itextpdf.text.pdf.parser.PdfTextExtractor.getTextFromPage(new com.itextpdf.text.pdf.PdfReader(
                    java.util.Base64.getMimeDecoder().decode(pdf.getString("content"))), 1);
            assertTrue(text, text.matches("(?s).*PRODOTTO 1 +11,00\nPRODOTTO 2 +12,00\nTOTALE COMPLESSIVO +23,00.*"));
        } finally {
            it.obvedor.wycash.Network.stop(web);
        }
    }

    /** The Olivetti web-service fiscal printer (its stand-in on port 80) takes a cash sale and the fiscal closure. */
    @Test
    public void olivettiPrinterTakesACashSaleAndTheFiscalClosure() throws Exception {
        it.obvedor.wycash.models.cf.Configuration cf = WycashApplication.getCf(app);
        // The loop steps through the ECR model list until the entry at that position is the
        // web-service printer, so position ends as that model's index.
        int position = 0; // the model list's entry the configuration screen saves for the PRT88FX
        while (it.obvedor.wycash.models.modelli.ModelloBasePrinter.getPrinter(app, it.obvedor.wycash.models.modelli.TypePrinter.ECR, position,
                WycashApplication.getAo(app)) != it.obvedor.wycash.models.modelli.ModelloBasePrinter.OLIVETTI_WS) {
            position++;
        }
        cf.setModelloEcr(new it.obvedor.wycash.models.modelli.ModelPrinter(it.obvedor.wycash.models.modelli.TypePrinter.ECR, position,
                it.obvedor.wycash.models.modelli.ModelloBasePrinter.OLIVETTI_WS, "127.0.0.1", "Stampante fiscale"));
        // The new printer must be saved and the cached configuration reset, or the counter keeps
        // using the old printer.
        assertTrue(DBHandler.getInstance(app).newConfiguration(cf, true));
        WycashApplication.resetCf(app);
        // The web-service printer server listens on port 80 and writes to the same journal file
        // with its own serial.
        standin.OlivettiDevice olivetti = new standin.OlivettiDevice(80, journal, "99OLI054321");
        try {
            openCounter();
            // 12 + 11 = 23, and the 50 tendered leaves 27 in change.
            sell("PRODOTTO 2", "PRODOTTO 1", "five", "zero", "btContanti");
            Screens.settle(() -> count("tb_movimenti_risto") == 0 && count("tb_venban") == 1);
            String paper = paper();
            assertTrue(paper, paper.matches("(?s)DOCUMENTO COMMERCIALE\n.*PRODOTTO 2 +12,00\nPRODOTTO 1 +11,00\n.*TOTALE COMPLESSIVO +23,00\n"
                    + ".*RESTO +27,00\n.*DOC\\.N\\. 0001-0001\nRT 99OLI054321\n.*"));

            String[] closed = new String[1];
            // Sends the command to the configured fiscal printer; the callback fills closed[0],
            // which the wait below polls.
            new it.obvedor.wycash.workers.printer.tavolo.generics.CommandToFiscal(tavolo, "CF", "1", r -> closed[0] = "done").execute();
            Screens.settle(() -> closed[0] != null);
            paper = paper();
            // The daily closure counts the one document and its 23,00 in cash, under closure
            // number 0001.
            assertTrue(paper, paper.matches("(?s).*CHIUSURA GIORNALIERA\nDOCUMENTI COMMERCIALI +1\nCONTANTI +23,00\n.*TOTALE GIORNALIERO +23,00\n.*Z N\\. 0001\n.*"));
        } finally {
            olivetti.stop();
        }
    }
}
