package it.obvedor.wycash.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.Screens;
import it.obvedor.wycash.R;
import it.obvedor.wycash.Sales;
import it.obvedor.wycash.adapters.MovimentiVenbanAdapter;
import it.obvedor.wycash.controllers.ExcelController;
import it.obvedor.wycash.evalue.RicercaMovimentoType;
import it.obvedor.wycash.models.ItemSearchMovimentiCassa;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.modelli.ModelloBasePrinter;
import it.obvedor.wycash.models.modelli.TypePrinter;
import it.obvedor.wycash.models.vendita.VenbanPayments;
import it.obvedor.wycash.printers.Shop;
import standin.AxonFiscalDevice;
import standin.DeviceServer;

/**
 * The cash movements journal (drawer nav_movimenti) and the management movements screen, opened
 * as the drawer opens them, over sales closed the day before and today and a management movement.
 */
@RunWith(RobolectricTestRunner.class)
public class MovimentiActivitiesTest {
    private Context context;
    /**
     * Rebuilt before each test around a fresh Shop; its shop field gives the db, the VAT id and
     * the cashier used below.
     */
    private Sales sales;
    /**
     * Null unless fiscalPrinter() ran; tearDown checks it before stopping.
     */
    private DeviceServer server;
    /**
     * The sale closed today as receipt 8, kept so tests can change it or hand it straight to the
     * exporter.
     */
    private it.obvedor.wycash.models.vendita.Venban todays;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        sales = new Sales(new Shop(context));
        // product() returns the new product's id, which close() needs for the sale row.
        long spaghetti = sales.product("1", "Spaghetti allo scoglio", sales.shop.idIva, 0, 12.50);
        long acqua = sales.product("2", "Acqua naturale", sales.shop.idIva, 0, 2.00);
        String today = DateController.internToday();
        // Dated in the past so the today filter must leave it out; its total is 1 x 12.50.
        sales.close("SC", 7, "2020-01-15 10:00:00", spaghetti, "Spaghetti allo scoglio", 1, 12.50);
        // Receipt 8, 2 x 12.50 = 25.00, the only receipt dated today.
        todays = sales.close("SC", 8, today, spaghetti, "Spaghetti allo scoglio", 2, 12.50);
        // A management movement, type MVG with number 0, which the journal must not list and the
        // management screen must list alone.
        sales.close("MVG", 0, today, acqua, "Acqua naturale", 3, 2.00);
    }

    @After
    public void tearDown() {
        // Stopping the server frees port 9101 for the next test's DeviceServer.
        if (server != null)
            server.stop();
    }

    /** The fiscal printer, an Axon at 127.0.0.1, and its stand-in started; its journal. */
    private File fiscalPrinter() throws Exception {
        sales.shop.db.saveModelPrinter(new ModelPrinter(TypePrinter.ECR, 1, ModelloBasePrinter.AXONHYDRAIP, "127.0.0.1", "Fiscale"));
        WycashApplication.resetCf(context);
        File journal = new File(context.getFilesDir(), "stampanti/axon-127.0.0.1.txt");
        // Listens on port 9101 with an Axon fiscal device writing to the journal file.
        server = new DeviceServer(9101, new AxonFiscalDevice(journal, "99MEX012345"));
        return journal;
    }

    @Test
    public void journalShowsTheSaleAndReprintsItAndItsCourtesyReceipt() throws Exception {
        File journal = fiscalPrinter();
        Activity a = open(MovimentiCassaActivity.class);
        // The adapter is set and filled in the background, so the wait first checks it exists.
        Screens.waitFor(() -> list(a) != null && list(a).getItemCount() > 0);
        MovimentiVenbanAdapter list = list(a);
        // Only the two SC receipts are listed, newest first: 8, then 7.
        assertEquals(2, list.getItemCount());
        assertEquals(8, list.getItem(0).getNumero());
        assertEquals(7, list.getItem(1).getNumero());

        selectFirstRow(a);
        a.findViewById(R.id.dettagliMovimento).performClick();
        idle();
        // The dialog's texts are joined one per line; 25.00 is 2 x 12.50.
        String details = texts(Screens.dialog());
        assertTrue(details, details.contains("Scontrino 8 del") && details.contains("Spaghetti allo scoglio") && details.contains("25.00"));
        // The details dialog is closed on the screen in front before the next button is pressed.
        Screens.front().findViewById(R.id.closeScontrinoDialog).performClick();

        a.findViewById(R.id.ristampaScontrino).performClick();
        click(context.getString(R.string.yesnext));
        selectFirstRow(a);
        a.findViewById(R.id.scontrinoCortesia).performClick();
        click(context.getString(R.string.yesnext));
        String paper = new String(Files.readAllBytes(journal.toPath()), StandardCharsets.UTF_8);
        // (?s) lets . span lines, and matches() must cover the whole file, so the paper must begin
        // with the reprint's "2 x 12.50" line and carry receipt 8 before the courtesy receipt, in
        // that order.
        assertTrue(paper, paper.matches("(?s)2 x 12.50\nSPAGHETTI ALLO SCOGLIO +25.00\n.*NUM SCONTRINO : 8\n.*"
                + "SCONTRINO CORTESIA\n \n2 +X SPAGHETTI ALLO SCOGLIO.*NUM SCONTRINO : 8\n.*"));
    }

    /** Job 75: the cash movements export adds up two payments of one custom form in its column. */
    @Test
    public void exportAddsUpPaymentsOfTheSameCustomForm() throws Exception {
        // Two payments of 2.00 and 3.00 in the custom form BUONO are added to the sale object in
        // memory, which is handed straight to the exporter below.
        for (double amount : new double[]{2.00, 3.00})
            todays.getCustomPayments().add(new VenbanPayments(todays.getId(), 0, "BUONO", 1, 0, 1, amount, 0));
        File xls = new ExcelController(context).esportaMovimenti("m.xls", "", "", "", true, new ArrayList<>(List.of(todays)), null, false);
        jxl.Sheet sheet = jxl.Workbook.getWorkbook(xls).getSheet(0);
        // The BUONO header locates the column; row 9 of that column must hold 2.00 + 3.00 = 5.0,
        // within 0.001.
        assertEquals(5.0, ((jxl.NumberCell) sheet.getCell(sheet.findCell("BUONO").getColumn(), 9)).getValue(), 0.001);
    }

    /** Job 53: the fiscal receipt of a sale saved without one, then its reprint, a new document. */
    @Test
    public void aSaleSavedWithoutItsReceiptGetsItAndItsReprintIsANewDocument() throws Exception {
        File journal = fiscalPrinter();
        todays.setFiscaleStampato(false); // as the counter saves a sale its fiscal printer refused
        // Saved so the screen reads the sale with fiscaleStampato set to false.
        sales.shop.db.updateVenbanById(todays);
        Activity a = open(MovimentiCassaActivity.class);
        Screens.waitFor(() -> list(a) != null && list(a).getItemCount() > 0);

        selectFirstRow(a);
        a.findViewById(R.id.scontrinoFiscale).performClick();
        idle();
        // A sale without its receipt gets the issue question, not the reprint one.
        assertTrue(texts(Screens.dialog()), texts(Screens.dialog()).startsWith("Stampa fiscale\nEmettere lo scontrino fiscale del movimento?\n"));
        click(context.getString(R.string.yesnext));
        // Rows are "numero|fiscale_stampato" in _id order: receipt 7 is untouched, while the sale
        // that was 8 now carries number 1 and is marked printed.
        assertEquals("7|1; 1|1", Screens.rows("SELECT numero, fiscale_stampato FROM tb_venban WHERE tipo_movimento = 'SC' ORDER BY _id"));

        selectFirstRow(a);
        a.findViewById(R.id.scontrinoFiscale).performClick();
        idle();
        // The same sale, now printed, gets the reprint question instead.
        assertTrue(texts(Screens.dialog()), texts(Screens.dialog()).startsWith("Ristampa fiscale\nPer il movimento selezionato è già stato emesso lo scontrino fiscale."));
        click(context.getString(R.string.yesnext));
        // The reprint adds a third SC row, number 2, also marked printed.
        assertEquals("7|1; 1|1; 2|1", Screens.rows("SELECT numero, fiscale_stampato FROM tb_venban WHERE tipo_movimento = 'SC' ORDER BY _id"));
        String paper = new String(Files.readAllBytes(journal.toPath()), StandardCharsets.UTF_8);
        // Two receipts of 25,00 with a decimal comma, numbered DOC.N. 0001-0001 and then
        // 0001-0002, must appear in that order.
        assertTrue(paper, paper.matches("(?s).*SPAGHETTI ALLO SCOGLIO +25,00\n.*DOC.N. 0001-0001\n.*SPAGHETTI ALLO SCOGLIO +25,00\n.*DOC.N. 0001-0002\n.*"));
    }

    @Test
    public void filterOnTodayLeavesOutTheEarlierSale() {
        Activity a = open(MovimentiCassaActivity.class);
        a.findViewById(R.id.fab_search).performClick();
        idle();
        // Applies the filter dialog with its defaults untouched; the single row expected below
        // means those defaults keep only today's receipts.
        Screens.front().findViewById(R.id.apply).performClick();
        idle();
        MovimentiVenbanAdapter list = list(a);
        assertEquals(1, list.getItemCount());
        assertEquals(8, list.getItem(0).getNumero());
    }

    @Test
    public void managementMovementIsListedAloneAndDeleted() {
        Activity a = open(MovimentiGestionaliActivity.class);
        // The management screen lists only the MVG movement.
        MovimentiVenbanAdapter list = list(a);
        assertEquals(1, list.getItemCount());
        assertEquals("MVG", list.getItem(0).getTipoMovimento());

        selectFirstRow(a);
        // A management row hides the fiscal receipt button.
        assertEquals(View.GONE, a.findViewById(R.id.scontrinoFiscale).getVisibility());
        a.findViewById(R.id.eliminaMovimento).performClick();
        click(context.getString(R.string.delete));
        // The adapter empties without the screen being reopened.
        assertEquals(0, list.getItemCount());
        // The database keeps no MVG movement while both SC receipts remain.
        assertTrue(sales.shop.db.getAllVenbans(new ItemSearchMovimentiCassa("", 0, "", 0, 0, RicercaMovimentoType.MOVIMENTOGESTIONALE, -1), true, true).isEmpty());
        assertEquals(2, sales.shop.db.getAllVenbans(new ItemSearchMovimentiCassa("", 0, "", 0, 0, RicercaMovimentoType.SCONTRINO, -1), true, false).size());
    }

    private <T extends Activity> T open(Class<T> cls) {
        Intent intent = new Intent(context, cls);
        // The cashier goes under SRZ_OBJ_CASSIERE, the key these screens read.
        intent.putExtra("SRZ_OBJ_CASSIERE", sales.shop.cassiere);
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return a;
    }

    /** Runs the main looper while the screens' AsyncTasks finish in the background. */
    private static void idle() {
        // 40 rounds of idle plus a 25 ms sleep give background work at least a second; an
        // interrupt is recorded on the thread and the loop goes on.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static MovimentiVenbanAdapter list(Activity a) {
        // Null while the screen has set no adapter yet, which is why the waits check for null
        // first.
        return (MovimentiVenbanAdapter) ((RecyclerView) a.findViewById(R.id.listview)).getAdapter();
    }

    private static void selectFirstRow(Activity a) {
        RecyclerView rv = a.findViewById(R.id.listview);
        // Measuring and laying out at 1000 by 1000 makes the RecyclerView create its row views;
        // otherwise getChildAt(0) has nothing to return.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 1000);
        // The click goes to the row's llOne view.
        rv.getChildAt(0).findViewById(R.id.llOne).performClick();
    }

    /**
     * Looks the button up by its text in the dialog in front, then lets the screen settle.
     */
    private static void click(String text) {
        Screens.byText(Screens.dialog(), text).performClick();
        idle();
    }

    /**
     * Preorder, one text per line, so checks like startsWith("Stampa fiscale\n...") depend on the
     * order of the views.
     */
    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView)
            sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }
}
