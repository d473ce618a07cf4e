package it.obvedor.wycash.printers.termic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.evalue.MovTypeConto;
import it.obvedor.wycash.interfaces.stampe.IStampaComanda;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.StpComanda;
import it.obvedor.wycash.models.modelli.ModelloBasePrinter;
import it.obvedor.wycash.models.modelli.TypePrinter;
import it.obvedor.wycash.models.stampa.ItemStampaComanda;
import it.obvedor.wycash.printers.Shop;
import it.obvedor.wycash.workers.printer.tavolo.comande.PrintComandaWorker;
import standin.DeviceServer;
import standin.EscPosPrinterDevice;

/**
 * The kitchen ticket of a table, printed by PrintComandaWorker through TermicPrinterWorker on the
 * network thermal printer stand-in that the kitchen printer's setting points at. The tests use
 * the printer's fixed port 9100, so they stay in this class.
 */
@RunWith(RobolectricTestRunner.class)
public class ComandaJobTest {

    private Context context;
    private Shop shop;
    private File journal;
    private String outcome;
    /**
     * Set only by someErrorOperation, to the printers the ticket could not reach.
     */
    private ArrayList<StpComanda> remained;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        shop = new Shop(context);
        StpComanda cucina = new StpComanda();
        cucina.setDescrizione("Cucina");
        cucina.setIpAddress("127.0.0.1");
        cucina.setIdModello(0);
        cucina.setModelloBasePrinter(ModelloBasePrinter.TERMICAAXON);
        cucina.setCopie(1);
        // The new printer's id is linked to products 1 and 2, the two ordered just below, so both
        // dishes go to Cucina.
        int id = (int) shop.db.creaStpComanda(cucina, TypePrinter.COMANDE);
        shop.db.associazioneProdotto(id, 1);
        shop.db.associazioneProdotto(id, 2);
        shop.order(1, "Spaghetti allo scoglio", 2, 12.50);
        shop.order(2, "Frittura di paranza", 1, 15.00);
        journal = new File(context.getFilesDir(), "stampanti/escpos-127.0.0.1.txt");
    }

    private void printComanda() throws Exception {
        new PrintComandaWorker(context, new ItemStampaComanda(shop.cassiere, shop.tavolo, shop.sala, shop.tavolo.getCurrentNConto(),
                MovTypeConto.ALL, null, new IStampaComanda() {
            @Override
            public void completeOperation(boolean someError, String message) {
                // completeOperation puts the someError flag first, so a clean run reads "false"
                // followed by the message.
                outcome = someError + " " + message;
            }

            @Override
            public void errorOperation(String error) {
                outcome = error;
            }

            @Override
            public void someErrorOperation(String error, ArrayList<StpComanda> stpComandas) {
                outcome = error;
                remained = stpComandas;
            }
        }, false)).execute().get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void kitchenTicketOfTheTableLandsOnTheKitchenPrinter() throws Exception {
        // The 42 given to the device matches the 42-dash separator lines the expected paper
        // contains.
        EscPosPrinterDevice device = new EscPosPrinterDevice(journal, 42);
        DeviceServer server = new DeviceServer(9100, device);
        try {
            printComanda();
        } finally {
            server.stop();
        }
        assertEquals("false Comanda stampata correttamente!", outcome);
        String paper = new String(Files.readAllBytes(journal.toPath()), StandardCharsets.UTF_8);
        // Expects the header, table TAV 1, room BANCO, the operator and the cover count, then one
        // line per dish with its quantity; "(?s).*" leaves the part after the dishes open up to
        // the last separator.
        assertTrue(paper, paper.matches(" +COMANDA \n +Cucina\n\n-{42}\nTavolo: TAV 1\nSala: BANCO\nOperatore: Cassiere\n"
                + "COPERTO num: 0\n-{42}\n2x  Spaghetti allo scoglio *\n1x  Frittura di paranza *\n-{42}\n(?s).*\n-{42}\n"));
    }

    /** A menu whose product has no category, on a printer summing the other dishes by category: the ticket still prints. */
    @Test
    public void menuWithoutCategoryInTheCategorySummaryStillPrints() throws Exception {
        // Reads back the Cucina printer saved in setUp and switches it to a summary report by
        // category before the menu rows are added.
        StpComanda cucina = shop.db.getAllStpComandas().get(0);
        cucina.setReportType(StpComanda.REPORT_RIEPILOGO);
        cucina.setTipoRiepilogo(StpComanda.RIEPILOGO_CATEGORIE);
        shop.db.updateStpComanda(cucina);
        String today = DateController.internToday();
        // A menu row of type ME at 20 on product 3, then an MR row for product 4 that carries the
        // menu row's id; neither product 3 nor product 4 was linked to the printer in setUp.
        long menu = shop.db.newMovimentoRisto(new MovimentoRisto(3, shop.idIva, 1, shop.cassiere.getId(), 0, 0, 0, shop.tavolo.getId(), shop.sala.getId(),
                "ME", "Menu pranzo", "", 0, 1, 20, 20, 20, today, today, "", shop.tavolo.getCurrentNConto(), 1, 0, "", 0, "", 0, 0, 0));
        shop.db.newMovimentoRisto(new MovimentoRisto(4, shop.idIva, 1, shop.cassiere.getId(), 0, menu, 0, shop.tavolo.getId(), shop.sala.getId(),
                "MR", "Tiramisu", "", 0, 1, 0, 0, 0, today, today, "", shop.tavolo.getCurrentNConto(), 1, 0, "", 0, "", 0, 0, 0));
        DeviceServer server = new DeviceServer(9100, new EscPosPrinterDevice(journal, 42));
        try {
            printComanda();
        } finally {
            server.stop();
        }
        assertEquals("false Comanda stampata correttamente!", outcome);
    }

    @Test
    public void unreachableKitchenPrinterIsReportedByName() throws Exception {
        // No server runs, so the connection to Cucina fails: the message names it, remained holds
        // it, and no journal file is ever created.
        printComanda();
        assertTrue(outcome, outcome.startsWith("Si sono verificati problemi durante la stampa della comanda sulle seguenti stampanti : \nCucina - "));
        assertEquals("Cucina", remained.get(0).getDescrizione());
        assertFalse(journal.exists());
    }

    /** On a DCR till the "Termica DCR" ticket printer prints after the others, on the USB port: with no printer there it is reported too. */
    @Test
    public void failingDcrTicketPrinterIsReportedByName() throws Exception {
        // The build model is set to DCR for this test only. Bar has no address and idModello 1,
        // and it is linked to product 1, so the spaghetti go to it as well as to Cucina.
        ShadowBuild.setModel("DCR");
        StpComanda bar = new StpComanda();
        bar.setDescrizione("Bar");
        bar.setIdModello(1); // "Termica DCR" in the DCR till's list
        bar.setCopie(1);
        shop.db.associazioneProdotto((int) shop.db.creaStpComanda(bar, TypePrinter.COMANDE), 1);
        DeviceServer server = new DeviceServer(9100, new EscPosPrinterDevice(journal, 42));
        try {
            printComanda();
        } finally {
            server.stop();
        }
        // The server is up for Cucina, so the error message must begin with Bar and remained must
        // list Bar first.
        assertTrue(outcome, outcome.startsWith("Si sono verificati problemi durante la stampa della comanda sulle seguenti stampanti : \nBar - "));
        assertEquals("Bar", remained.get(0).getDescrizione());
    }
}
