/*
 * Opens RapportoFinanziarioActivity with a cashier, the counter table and a StatisticaType
 * ordinal. It then checks both the screen's TextViews and the report object that the activity
 * leaves in its static itemRapporto. Sales.prepare sets up the day's sales that the totals are
 * traced from; single tests narrow the period, count only since the last closure, add payment
 * forms, export to Excel or print. The report is built on background threads, so every step that
 * starts work is followed by settle, which idles the main looper over and over. The printing tests
 * run a device server on a local port and read the journal file it writes.
 */
package it.obvedor.wycash.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

import it.brasabex.guielementlibrary.DataTimePicker;
import it.obvedor.wycash.BehindLicence;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.FileManagerController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.evalue.StatisticaType;
import it.obvedor.wycash.models.FormaPagamento;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.modelli.ModelloBasePrinter;
import it.obvedor.wycash.models.modelli.TypePrinter;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.stats.ItemCompleteRapportoFinanziario;
import it.obvedor.wycash.models.stats.RF_AliquoteIva;
import it.obvedor.wycash.models.stats.RF_FormePagamento;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.Sales;
import standin.AxonFiscalDevice;
import standin.DeviceServer;

/**
 * The financial report as the drawer opens it (TavoloActivity's intent, type the StatisticaType
 * ordinal): StatWorker reads the counter sales from the DB and the tabs show its totals.
 */
@RunWith(RobolectricTestRunner.class)
public class RapportoFinanziarioTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so a test can recreate the same activity.
     */
    private ActivityController<RapportoFinanziarioActivity> controller;
    /**
     * Replaced after a recreate, since text() reads from this instance.
     */
    private RapportoFinanziarioActivity activity;

    /**
     * The report and its fidelity filter are static, so they are cleared before each test;
     * otherwise a previous test's result could pass for this one's.
     */
    @Before
    public void setUp() throws Exception {
        BehindLicence.prepare(app, false);
        RapportoFinanziarioActivity.itemRapporto = null;
        RapportoFinanziarioActivity.filterFidelity = null;
    }

    /**
     * Returns the static report after settle, so it reflects whatever the workers produced for
     * this opening.
     */
    private ItemCompleteRapportoFinanziario open(StatisticaType type) throws Exception {
        Intent intent = new Intent(app, RapportoFinanziarioActivity.class);
        // Cashier id 0, read from the database that setUp prepared.
        intent.putExtra("SRZ_OBJ_CASSIERE", DBHandler.getInstance(app).getCassiere(0, ""));
        intent.putExtra("SRZ_OBJ_TAVOLO", Tavolo.createBanco());
        intent.putExtra("type", type.ordinal());
        controller = Robolectric.buildActivity(RapportoFinanziarioActivity.class, intent).setup();
        activity = controller.get();
        settle();
        return RapportoFinanziarioActivity.itemRapporto;
    }

    /** The workers run on background threads; their results come back through the main looper. */
    private static void settle() throws InterruptedException {
        // 100 rounds of idling with 20 ms pauses give the workers about two seconds to post their
        // results.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Flattens each payment form to "type value receipts;" in report order, so a single string
     * comparison checks names, amounts, counts and order.
     */
    private static String formePagamento(ItemCompleteRapportoFinanziario r) {
        StringBuilder b = new StringBuilder();
        for (RF_FormePagamento f : r.getRfFormePagamento()) {
            b.append(f.getTipoPagamento()).append(' ').append(f.getValore()).append(' ').append(f.getNumScontrini()).append(';');
        }
        return b.toString();
    }

    @Test
    public void theDaysSalesAreTotalledByPaymentFormVatRateAndCashier() throws Exception {
        Sales.prepare(app);
        ItemCompleteRapportoFinanziario r = open(StatisticaType.PERIODO);

        // 8.00 + 5.00 + 3.50: the refunded water lowers the third sale and shows as a return
        assertEquals("16.50", text(R.id.totEuroScontrini));
        assertEquals("3", text(R.id.numScontrini));
        // The total count is one more than the sales count, matching the single return counted in
        // numMovimentiReso.
        assertEquals("4", text(R.id.numScontriniTot));
        assertEquals("1.50", text(R.id.euroReso));
        assertTrue(activity.findViewById(R.id.euroReso).isShown());
        assertEquals("1", text(R.id.numMovimentiReso));
        // Contanti 11.5 over two receipts is 8.00 + 3.50 and Bancomat 5.0 is the middle sale,
        // which together make the 16.50 total; the remaining forms are listed with zero.
        assertEquals("Contanti 11.5 2;Bancomat 5.0 1;Carta di credito 0.0 0;Satispay 0.0 0;Altro 0.0 0;", formePagamento(r));
        assertEquals(2, r.getRfAliquoteIva().size());
        // The rates come 10% first, then 22%: 1.5 + 15.0 is again 16.5, and 2 + 3 receipts exceed
        // the 3 sales because one sale carries both rates.
        RF_AliquoteIva iva10 = r.getRfAliquoteIva().get(0), iva22 = r.getRfAliquoteIva().get(1);
        assertEquals("ALIQUOTA 10% 1.5 2", iva10.getDescrizioneAliquota() + " " + iva10.getTotaleAliquota() + " " + iva10.getNumScontrini());
        assertEquals("ALIQUOTA 22% 15.0 3", iva22.getDescrizioneAliquota() + " " + iva22.getTotaleAliquota() + " " + iva22.getNumScontrini());
        // One cashier made all three sales, so that cashier's value equals the report total.
        assertEquals(1, r.getRfVenditaCassieri().size());
        assertEquals("Cassiere", r.getRfVenditaCassieri().get(0).getNominativoCassiere());
        assertEquals(16.5, r.getRfVenditaCassieri().get(0).getValoreEuro(), 0.001);
        assertEquals(3, r.getRfVenditaCassieri().get(0).getNumeroScontrini());
    }

    /** The screen rebuilt by the system, as after a rotation, shows the day's totals again. */
    @Test
    public void aRebuiltReportShowsTheDaysTotalsAgain() throws Exception {
        Sales.prepare(app);
        open(StatisticaType.PERIODO);
        // recreate destroys the instance and builds a new one, so activity is fetched again before
        // text() reads it.
        controller.recreate();
        activity = controller.get();
        settle();
        assertEquals("16.50", text(R.id.totEuroScontrini));
    }

    @Test
    public void aPeriodWithoutSalesReportsNothingAndAWiderOneListsItsDays() throws Exception {
        Sales.prepare(app);
        open(StatisticaType.PERIODO);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        DataTimePicker dal = activity.findViewById(R.id.dal), al = activity.findViewById(R.id.al);

        // A period made of yesterday alone holds none of the prepared sales, so every total and
        // list comes back empty or zero.
        dal.setData(yesterday.getTime());
        al.setData(yesterday.getTime());
        activity.findViewById(R.id.btnElabora).performClick();
        settle();
        ItemCompleteRapportoFinanziario r = RapportoFinanziarioActivity.itemRapporto;
        assertEquals("0.00", text(R.id.totEuroScontrini));
        assertEquals(0, r.getTotaleNumeroScontrini());
        assertTrue(r.getRfVenditaCassieri().isEmpty());
        assertTrue(r.getRfAliquoteIva().isEmpty());
        assertTrue(r.getRfVendutoGiorni().isEmpty());

        // Moving the end to today takes the sales in again; the one day that has sales gives one
        // entry in the day list.
        al.setData(Calendar.getInstance().getTime());
        activity.findViewById(R.id.btnElabora).performClick();
        settle();
        r = RapportoFinanziarioActivity.itemRapporto;
        assertEquals("16.50", text(R.id.totEuroScontrini));
        assertEquals(1, r.getRfVendutoGiorni().size());
        assertEquals(16.5, r.getRfVendutoGiorni().get(0).getTotale(), 0.001);
    }

    @Test
    public void sinceTheLastClosureLeavesOutWhatAFullPrintClosed() throws Exception {
        Sales s = Sales.prepare(app);
        // Called before the extra sale, so only that sale falls after the closure the report
        // starts from.
        DBHandler.getInstance(app).setPrintedComplete();
        // row takes quantity then unit price, and sell stores the amount in the payment slot
        // given; paga2 is reported as Bancomat, hence Bancomat 10.0 over one receipt.
        s.row(s.panino, "PANINO", s.iva22, 2, 5).sell(2);

        ItemCompleteRapportoFinanziario r = open(StatisticaType.ULTIMA_CHIUSURA);
        // ll1 is hidden for this report type.
        assertEquals(View.GONE, activity.findViewById(R.id.ll1).getVisibility());
        assertEquals("10.00", text(R.id.totEuroScontrini));
        assertEquals(1, r.getTotaleNumeroScontrini());
        assertEquals("Contanti 0.0 0;Bancomat 10.0 1;Carta di credito 0.0 0;Satispay 0.0 0;Altro 0.0 0;", formePagamento(r));
    }

    /** A restaurant pro licence exports the waiters' sales: the one waiter's value is all of the value. */
    @Test
    public void theExcelWaitersSheetGivesEachWaitersShareOfTheValue() throws Exception {
        BehindLicence.prepare(app, true);
        Sales.prepare(app);
        // Assigns every sale row to waiter 1, so the waiters sheet has a single waiter.
        DBHandler.getInstance(app).getWritableDatabase().execSQL("UPDATE tb_venbanrow SET id_cameriere = 1");
        open(StatisticaType.PERIODO);
        activity.findViewById(R.id.btnExportExcel).performClick();
        settle();
        // The export file name starts with RapportoF_, and the first match is the one read.
        File[] files = new File(FileManagerController.getInstance(app).getDocumentDir()).listFiles((d, n) -> n.startsWith("RapportoF_"));
        jxl.Sheet sheet = jxl.Workbook.getWorkbook(files[0]).getSheet("Camerieri");
        // jxl cells are addressed by column then row: column 11 holds the waiter's value and
        // column 12 the share, 16.5 of 16.5 giving 100.
        assertEquals(16.5, ((jxl.NumberCell) sheet.getCell(11, 5)).getValue(), 0.001);
        assertEquals(100.0, ((jxl.NumberCell) sheet.getCell(12, 5)).getValue(), 0.001);
    }

    /** paga7 and paga8 hold the payment forms with internal codes 7 and 8, as in the Excel export. */
    @Test
    public void paymentFormsSevenAndEightShowTheirOwnTakings() throws Exception {
        Sales s = new Sales(app);
        DBHandler db = s.db;
        db.getWritableDatabase().execSQL("UPDATE tb_cassieri SET flag_altro = 1");
        db.newFormaPagamento(new FormaPagamento(0, "BUONO", 5, 5, 0, 0), false);
        db.newFormaPagamento(new FormaPagamento(0, "PAYTAG", 7, 7, 0, 0), false);
        db.newFormaPagamento(new FormaPagamento(0, "TABLET", 8, 8, 0, 0), false);
        // The 1 × 5.00 sale lands in paga2 through sell(2) and is moved to paga7, then written
        // back by id so the report reads the new split.
        Venban paytag = s.row(s.panino, "PANINO", s.iva22, 1, 5).sell(2);
        paytag.setPaga2(0);
        paytag.setPaga7(5);
        db.updateVenbanById(paytag);
        // Likewise 2 × 1.50 = 3.00 is moved from paga2 to paga8.
        Venban tablet = s.row(s.acqua, "ACQUA", s.iva10, 2, 1.5).sell(2);
        tablet.setPaga2(0);
        tablet.setPaga8(3);
        db.updateVenbanById(tablet);

        ItemCompleteRapportoFinanziario r = open(StatisticaType.PERIODO);
        // contains rather than equals, because the listing also holds the other forms; on failure
        // the message shows the whole listing.
        assertTrue(formePagamento(r), formePagamento(r).contains("BUONO 0.0 0;"));
        assertTrue(formePagamento(r), formePagamento(r).contains("PAYTAG 5.0 1;"));
        assertTrue(formePagamento(r), formePagamento(r).contains("TABLET 3.0 1;"));
    }

    /** The period's report, printed from its screen on the management printer. */
    private void printReport() throws Exception {
        open(StatisticaType.PERIODO);
        // btConferma is on the dialog the print button opens; settle then lets the print run
        // before the journal is read.
        activity.findViewById(R.id.btnStampa).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btConferma).performClick();
        settle();
    }

    /** The Axon stand-in listens on the printer's fixed port 9101, as in AxonPrinterJobTest. */
    @Test
    public void theReportPrintsOnTheManagementPrinter() throws Exception {
        Sales.prepare(app);
        // the management printer's models are the fiscal printers': 1 is the Axon
        DBHandler.getInstance(app).saveModelPrinter(new ModelPrinter(TypePrinter.GESTIONALE, 1, ModelloBasePrinter.AXONHYDRAIP, "127.0.0.1", "Gestionale"));
        // Drops the cached configuration so the management printer just saved is used.
        WycashApplication.resetCf(app);
        File journal = new File(app.getFilesDir(), "stampanti/axon-127.0.0.1.txt");
        DeviceServer server = new DeviceServer(9101, new AxonFiscalDevice(journal, "99MEX012345"));
        // The server is stopped in finally so its port is free for later tests even when printing
        // throws.
        try {
            printReport();
        } finally {
            server.stop();
        }
        String paper = new String(Files.readAllBytes(journal.toPath()), StandardCharsets.UTF_8);
        // (?s) lets .* cross lines; the sections must appear in this order with the day's numbers:
        // 16.50 of sales over 3 receipts, 1.50 of returns, the two payment forms and the 22% rate
        // over 3 receipts.
        assertTrue(paper, paper.matches("(?s).*VENDITE\n-+\nTOTAL EURO +16\\.50\nSCONTRINI +3\\.00\n.*RESI\n-+\nTOTAL EURO +1\\.50\n"
                + ".*FORME PAGAMENTO\n.*Contanti +11\\.50\nBancomat +5\\.00\n.*ALIQUOTA 22% +3 +15\\.00\n.*"));
    }

    /** The Olivetti stand-in (port 80) as management printer: the direct invoices' total shows once, and no invoice payments heading without invoice payments. */
    @Test
    public void theOlivettiReportListsTheDirectInvoicesOnce() throws Exception {
        Sales.prepare(app);
        int position = 0; // the model list's entry the printers screen saves for the PRT88FX
        // The saved position must be this model's index in the management list, so it is found by
        // scanning getPrinter until it returns the wanted model.
        while (ModelloBasePrinter.getPrinter(app, TypePrinter.GESTIONALE, position, WycashApplication.getAo(app)) != ModelloBasePrinter.OLIVETTI_WS) {
            position++;
        }
        DBHandler.getInstance(app).saveModelPrinter(new ModelPrinter(TypePrinter.GESTIONALE, position, ModelloBasePrinter.OLIVETTI_WS, "127.0.0.1", "Gestionale"));
        WycashApplication.resetCf(app);
        File journal = new File(app.getFilesDir(), "olivetti-journal.txt");
        standin.OlivettiDevice olivetti = new standin.OlivettiDevice(80, journal, "99OLI054321");
        try {
            printReport();
        } finally {
            olivetti.stop();
        }
        String paper = new String(Files.readAllBytes(journal.toPath()), StandardCharsets.UTF_8);
        // With no cash movements and no direct invoices, the cash total equals the sales, 16.50.
        assertTrue(paper, paper.matches("(?s).*TOTALI *\n-+\nVendite +16\\.50\nMovimenti cassa +0\\.00\nFatture dirette +0\\.00\n\nTOTAL IN CASSA +16\\.50\n.*"));
        assertTrue(paper, !paper.contains("FORME PAGAMENTO FATTURE")); // no invoice was paid
    }
}
