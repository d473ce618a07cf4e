/*
 * Covers summary invoices in FatturaRiepilogativaActivity. Receipts of a customer are inserted
 * into the database, selected, turned into one invoice, printed on an Axon printer server and
 * queued for sending. The thermal printing is also exercised directly through TermicPrinterWorker.
 * Each test prepares the licence with "fattura=1", inserts Venban receipts with their rows and
 * notes, then checks the database and the journal file the printer server writes. setUp and
 * tearDown reset the process and run the network server, which the first test feeds with a /sdi
 * answer. printedOnThermal serves the last two tests and returns the whole printed text.
 */
package it.obvedor.wycash.activities;

import static it.obvedor.wycash.Screens.dialog;
import static it.obvedor.wycash.Screens.tap;
import static it.obvedor.wycash.Screens.front;
import static it.obvedor.wycash.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;

import it.obvedor.wycash.BehindLicence;
import it.obvedor.wycash.Network;
import it.obvedor.wycash.NewProcess;
import it.obvedor.wycash.R;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.DettaglioFatturaRiepilogativaDialog;
import it.obvedor.wycash.models.Nota;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.customer.Cliente;
import it.obvedor.wycash.models.ftpa.FTPAData;
import it.obvedor.wycash.models.ftpa.Fattura;
import it.obvedor.wycash.models.ftpa.RiferimentoOrdineFattura;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.modelli.ModelloBasePrinter;
import it.obvedor.wycash.models.modelli.TypePrinter;
import it.obvedor.wycash.models.stampa.ItemInvoicePrintable;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.models.vendita.VenbanRow;
import it.obvedor.wycash.printers.termic.TermicPrinterWorker;
import it.brasabex.utilslibrary.DateController;
import standin.DeviceServer;
import standin.AxonFiscalDevice;
import standin.EscPosPrinterDevice;
import standin.ServerStandIn;

/** Job 61: today's two unpaid receipts of a customer, all checked, become one invoice of their total, printed on the invoice printer and sent. */
@RunWith(RobolectricTestRunner.class)
public class FatturaRiepilogativaJobTest {
    /**
     * Started in setUp and stopped in tearDown for every test.
     */
    private ServerStandIn server;

    @Before
    public void setUp() throws Exception {
        NewProcess.forget();
        Network.online(true);
        server = Network.serve();
    }

    @After
    public void tearDown() throws Exception {
        Network.stop(server);
        NewProcess.forget();
    }

    @Test
    public void twoReceiptsBecomeOneInvoiceOfTheirTotalAndSent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("emulated/0");
        Cassiere cassiere = BehindLicence.prepare(app, false, "fattura=1");
        DBHandler db = DBHandler.getInstance(app);
        // The customer is stored first, because each receipt refers to its id.
        long idCliente = db.newCliente(new Cliente(0, 109, "CLIENTE DI PROVA SRL", "VIA MILANO 2", "20100", "MI", "MILANO", "", "", "09876543210", "09876543210",
                "", "", 2, "", "ABC1234", "", "", new ArrayList<>(), false, 0, 0, new ArrayList<>()), cassiere);
        String now = DateController.internToday();
        // Two receipts of 10.50 and 4.50 add up to the 15.00 total asserted after selection.
        for (double tot : new double[]{10.5, 4.5}) { // receipts left unpaid ("segue fattura"), paga4
            long id = db.newVenban(new Venban(1, 0, 0, 4, 0, 0, 0, tot, 0, 0, 0, 0, 0, 0, cassiere.getId(), now, "", now, now, 1, tot, 1, 1, "SC", "",
                    tot, 1, idCliente, 0, 0, 0, "", 0, 0, 0, new ArrayList<>(), true, "", 0));
            // Each receipt gets one row equal to its total and a note such as "NOTA 10.5". The
            // journal check then expects these notes in receipt order.
            db.newVenbanRowAndUpdateRef(new VenbanRow(id, "VE", 1, 2, 1, 1, cassiere.getId(), "", now, now, 0, 1, tot, tot, tot,
                    "PRODOTTO 1", "PRODOTTO 1", 0, 1, "", 0, "", 0, 0, 0, 0, 0, 0));
            db.insertNotaScontrino(id, new ArrayList<>(Collections.singletonList(new Nota(id, "NOTA " + tot))));
        }
        Configuration cf = WycashApplication.getCf(app);
        // The field is private, so reflection sets it on the loaded configuration.
        // newConfiguration must then return true.
        Field f = Configuration.class.getDeclaredField("invioImmediatoFatture");
        f.setAccessible(true);
        f.set(cf, true);
        assertTrue(db.newConfiguration(cf, true));
        // The model is the position in the invoice printer list (CFTabFattura): 1 is the Axon Hydra/Dado.
        db.saveModelPrinter(new ModelPrinter(TypePrinter.FATTURA, 1, ModelloBasePrinter.AXONHYDRAIP, "127.0.0.1", "Fattura"));
        // resetCf is called only after both the configuration and the printer model have been
        // saved.
        WycashApplication.resetCf(app);
        // The /sdi answer is queued before the screen exists.
        Network.post("/sdi", "credits 1");
        File journal = new File(app.getFilesDir(), "stampanti/axon-127.0.0.1.txt");
        // The journal lives under stampanti and is named after the printer's address; this server
        // writes to it.
        DeviceServer printer = new DeviceServer(9101, new AxonFiscalDevice(journal, "99MEX012345"));
        try {
            FatturaRiepilogativaActivity screen = Robolectric.buildActivity(FatturaRiepilogativaActivity.class,
                    new Intent(app, FatturaRiepilogativaActivity.class).putExtra("SRZ_OBJ_CASSIERE", cassiere)).setup().get();
            settle();
            // Both receipts must be listed before anything is selected.
            assertEquals(2, ((RecyclerView) screen.findViewById(R.id.listview)).getAdapter().getItemCount());
            // This checkbox is expected to check both receipts, giving 10.50 + 4.50 = 15.00 in the
            // total label.
            screen.findViewById(R.id.threCheckBox).performClick();
            settle();
            assertEquals("Totale € : 15.00", ((android.widget.TextView) screen.findViewById(R.id.textTotale)).getText().toString());
            screen.findViewById(R.id.fatturaRiepilogativa).performClick();
            settle();
            // Customer search flow: search, click the first result, select it, then select again
            // in the invoice dialog to apply the customer.
            front().findViewById(R.id.btSearch).performClick();
            settle();
            ListView list = front().findViewById(R.id.listviewSearch);
            list.performItemClick(list.getChildAt(0), 0, 0);
            front().findViewById(R.id.searchSeleziona).performClick();
            settle();
            front().findViewById(R.id.searchSeleziona).performClick(); // the invoice dialog: customer chosen, apply
            settle();
            tap(dialog(), app.getString(R.string.ftr5)); // "go on with the print?" of the receipts' check
            // Ten rounds of settle give the print and the send time to finish.
            for (int i = 0; i < 10; i++) settle();
            // The new invoice is expected to be stored with id 1.
            Fattura made = db.getFatturabyId(1);
            // Number 1, total 15.0 and the queued sending state are checked together in one
            // string.
            assertEquals("1 15.0 In coda di elaborazione", made.getNumeroFattura() + " " + made.getTotalePagare() + " " + made.getStatoInvioSdi());
            String paper = new String(Files.readAllBytes(journal.toPath()), StandardCharsets.UTF_8);
            // (?s) lets .* span lines. The notes must come after the total and in receipt order,
            // 10.5 before 4.5.
            assertTrue(paper, paper.contains("CLIENTE DI PROVA SRL") && paper.matches("(?s).*TOTAL FATTURA : +15.00.*NOTA 10.5.*NOTA 4.5.*"));
            assertEquals(0, db.getNoteFattura(1).size()); // the receipts' notes stay theirs, not saved again as the invoice's
        } finally {
            printer.stop();
        }
    }

    @Test
    public void summaryDetailListsTheNotesOfEveryReceipt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Cassiere cassiere = BehindLicence.prepare(app, false, "fattura=1");
        DBHandler db = DBHandler.getInstance(app);
        long idCliente = db.newCliente(new Cliente(0, 109, "CLIENTE DI PROVA SRL", "VIA MILANO 2", "20100", "MI", "MILANO", "", "", "09876543210", "09876543210",
                "", "", 2, "", "ABC1234", "", "", new ArrayList<>(), false, 0, 0, new ArrayList<>()), cassiere);
        String now = DateController.internToday();
        ArrayList<Long> ids = new ArrayList<>();
        // Each receipt carries exactly one note, so the detail dialog should list two.
        for (String nota : new String[]{"PRIMA NOTA", "SECONDA NOTA"}) { // one note on each receipt
            long id = db.newVenban(new Venban(1, 0, 0, 4, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0, cassiere.getId(), now, "", now, now, 1, 5, 1, 1, "SC", "",
                    5, 1, idCliente, 0, 0, 0, "", 0, 0, 0, new ArrayList<>(), true, "", 0));
            db.insertNotaScontrino(id, new ArrayList<>(Collections.singletonList(new Nota(id, nota))));
            ids.add(id);
        }
        FatturaRiepilogativaActivity screen = Robolectric.buildActivity(FatturaRiepilogativaActivity.class,
                new Intent(app, FatturaRiepilogativaActivity.class).putExtra("SRZ_OBJ_CASSIERE", cassiere)).setup().get();
        // The receipt list is passed as ids.toString(), a bracketed list such as [1, 2].
        new DettaglioFatturaRiepilogativaDialog(screen, new Fattura(cassiere.getId(), 0, 1, idCliente, "A", now, ids.toString(), 10, null, 10, false,
                new FTPAData("", "", null, new RiferimentoOrdineFattura("", "")), "", 0, 0, null)).show();
        settle();
        // One note per receipt, so the note list must hold two entries.
        assertEquals(2, ((RecyclerView) dialog().findViewById(R.id.listNote)).getAdapter().getItemCount());
    }

    /** A customer with split payment: the summary invoice on a thermal printer prints its VAT rows, the VAT reversal and the amount due. */
    @Test
    public void splitPaymentSummaryInvoicePrintsTheVatReversal() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Cassiere cassiere = BehindLicence.prepare(app, false, "fattura=1");
        DBHandler db = DBHandler.getInstance(app);
        String now = DateController.internToday();
        long id = db.newVenban(new Venban(1, 0, 0, 4, 0, 0, 0, 12.2, 0, 0, 0, 0, 0, 0, cassiere.getId(), now, "", now, now, 1, 12.2, 1, 1, "SC", "",
                12.2, 1, 1, 0, 0, 0, "", 0, 0, 0, new ArrayList<>(), true, "", 0));
        db.newVenbanRowAndUpdateRef(new VenbanRow(id, "VE", 1, 2, 1, 1, cassiere.getId(), "", now, now, 0, 1, 12.2, 12.2, 12.2,
                "PRODOTTO 1", "PRODOTTO 1", 0, 1, "", 0, "", 0, 0, 0, 0, 0, 0));
        Cliente cliente = new Cliente(0, 109, "ENTE PUBBLICO", "VIA MILANO 2", "20100", "MI", "MILANO", "", "", "09876543210", "09876543210",
                "", "", 2, "", "ABC1234", "", "", new ArrayList<>(), false, 0, 0, new ArrayList<>());
        // 12.20 gross at 10% gives 12.20 / 1.10 = 11.09 taxable and 12.20 - 11.09 = 1.11 VAT. The
        // regex expects that VAT reversed and only 11.09 left to pay.
        String paper = printedOnThermal(app, new ItemInvoicePrintable(cliente, now, 1, 1, null, new FTPAData("", "", null, new RiferimentoOrdineFattura("", "")), true, "", null), id);
        assertTrue(paper, paper.matches("(?s).*\nALIQUOTA 10% +11.09 +1.11\n.*\nSTORNO IVA SPLIT PAYMENT: +1.11\nTOTAL A PAGARE: +11.09\n.*"));
    }

    /** Two copies of a summary invoice on a thermal printer: the receipt's note prints on each, and the invoice's own notes, which the screen saves with it, do not take it in. */
    @Test
    public void receiptNotePrintsOnEachCopyAndStaysOffTheInvoiceNotes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Cassiere cassiere = BehindLicence.prepare(app, false, "fattura=1");
        DBHandler db = DBHandler.getInstance(app);
        String now = DateController.internToday();
        long id = db.newVenban(new Venban(1, 0, 0, 4, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0, cassiere.getId(), now, "", now, now, 1, 5, 1, 1, "SC", "",
                5, 1, 1, 0, 0, 0, "", 0, 0, 0, new ArrayList<>(), true, "", 0));
        db.insertNotaScontrino(id, new ArrayList<>(Collections.singletonList(new Nota(id, "NOTA DELLO SCONTRINO"))));
        ItemInvoicePrintable invoice = new ItemInvoicePrintable(new Cliente(0, 109, "CLIENTE DI PROVA SRL", "VIA MILANO 2", "20100", "MI", "MILANO", "", "", "09876543210", "09876543210",
                "", "", 2, "", "ABC1234", "", "", new ArrayList<>(), false, 0, 0, new ArrayList<>()), now, 1, 2, null, new FTPAData("", "", null, new RiferimentoOrdineFattura("", "")), false, "", null);
        String paper = printedOnThermal(app, invoice, id);
        // split with limit -1 keeps trailing empty pieces, so 3 pieces means the note text appears
        // exactly twice, once per copy.
        assertEquals(paper, 3, paper.split("NOTA DELLO SCONTRINO", -1).length);
        // After printing, the invoice's own note list must still be empty.
        assertEquals(0, invoice.getNote().size());
    }

    /** The summary invoice of the receipt id printed without error on a thermal printer stand-in: its paper. */
    private static String printedOnThermal(Application app, ItemInvoicePrintable invoice, long id) throws Exception {
        File journal = new File(app.getFilesDir(), "stampanti/escpos-127.0.0.1.txt");
        // The thermal server listens on port 9100, beside the Axon one on 9101.
        DeviceServer printer = new DeviceServer(9100, new EscPosPrinterDevice(journal, 42));
        try {
            // An empty error message means the print succeeded. The receipt id is passed as a
            // one-element JSONArray.
            assertEquals("", new TermicPrinterWorker(app, new ModelPrinter(TypePrinter.FATTURA, 0, ModelloBasePrinter.TERMICAAXON, "127.0.0.1", "Fattura"))
                    .stampaFatturaRiepilogativa(invoice, null, new JSONArray().put(id)).getErrorMessage());
            settle(); // the printer reads the rest of the document
        } finally {
            printer.stop();
        }
        // The journal is read after the server has stopped, so the whole document is returned.
        return new String(Files.readAllBytes(journal.toPath()), StandardCharsets.UTF_8);
    }
}
