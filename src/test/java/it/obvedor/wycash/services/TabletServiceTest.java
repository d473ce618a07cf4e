package it.obvedor.wycash.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.BehindLicence;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.ActivityController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.start.Handheld;

import it.brasabex.library.printerlibrary.axon.AxonMicrelecProtocolException;
import it.obvedor.wycash.printers.axon.AxonMicrelecIpProtocol;
import standin.AxonFiscalDevice;
import standin.DeviceServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 29: under a restaurant licence the app starts TabletService; a waiter's handheld, refused
 * with a wrong token, reads a table's order (UPDATETAVOLO) and sends it back for another table
 * (PRINTDATA, without printing): the rows land on that table under the same description. It asks
 * for a table's fiscal receipt (PRINT_FISCALE_WY, refused while the bill is locked), prints the
 * commands it gets on the fiscal printer and reports the receipt's number (COMPLETE_PRINT_FISCALE_WY).
 */
@RunWith(RobolectricTestRunner.class)
public class TabletServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Stops the handheld connection after each test, so the next test starts without one left
        // open.
        Handheld.stop();
    }

    /**
     * Reads rows in insertion order as "description xqty;". qty is read as a double, so a quantity
     * of 2 appears as "x2.0".
     */
    private static String rows(DBHandler db, int tavolo) {
        StringBuilder s = new StringBuilder();
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT desc_prodotto, qty FROM tb_movimenti_risto WHERE id_tavolo = ? ORDER BY _id", new String[]{String.valueOf(tavolo)})) {
            while (c.moveToNext()) {
                s.append(c.getString(0)).append(" x").append(c.getDouble(1)).append(';');
            }
        }
        return s.toString();
    }

    @Test
    public void aHandheldReadsATableAndPutsItsOrderOnAnother() throws Exception {
        BehindLicence.prepare(app, true);
        DBHandler db = DBHandler.getInstance(app);
        for (String[] p : new String[][]{{"PRODOTTO 1", "2"}, {"PRODOTTO 2", "1"}}) {
            // Two rows with quantities 2 and 1 at 11 each, giving totals of 22 and 11 and an order
            // worth 33.
            db.newMovimentoRisto(new MovimentoRisto(1, 1, 1, 1, 0, 0, 0, 1, 1, "P", p[0], "", 0, Double.parseDouble(p[1]), 11, 11,
                    11 * Double.parseDouble(p[1]), DateController.internToday(), DateController.internToday(), "", 1, 1, 1, "", 0, "", 0, 0, 0));
        }
        // prepare was called with true, the restaurant activation, so TabletService is among the
        // services started here.
        ActivityController.tryToRestartServices(app, WycashApplication.getAo(app), WycashApplication.getCf(app));

        // A request carrying the token "0000" and an empty CheckDigit is answered with header
        // SOCKET_AUTH_FAILED and Result -6, not with the table.
        JSONObject refused = new JSONObject(Handheld.send(app, "{\"Header\":\"UPDATETAVOLO_MOBI_REQUEST\",\"Token\":\"0000\",\"CheckDigit\":\"\"}"));
        assertEquals("SOCKET_AUTH_FAILED", refused.getString("Header"));
        assertEquals(-6, refused.getInt("Result"));

        // Accepted requests are sent as a header, a space, then the JSON body. NConto 0 returns
        // the table's order under NewMovimenti.
        JSONObject tavolo = new JSONObject(Handheld.send(app, "UPDATETAVOLO_MOBI_REQUEST {\"IdTavolo\":1,\"IdSala\":1,\"NConto\":0}"));
        JSONArray order = tavolo.getJSONArray("NewMovimenti");
        assertEquals(2, order.length());
        for (int i = 0; i < order.length(); i++) {
            // Every row keeps its description and quantity but is moved to table 2, so only the
            // destination changes.
            order.getJSONObject(i).put("IdTavolo", 2);
        }
        JSONObject body = new JSONObject().put("NewMovimenti", order).put("IdTavolo", 2).put("IdSala", 1)
                .put("IdCameriere", 1).put("NConto", 1).put("Print", false);
        JSONObject sent = new JSONObject(Handheld.send(app, "PRINTDATA_MOBI_REQUEST " + body));
        assertEquals(0, sent.getInt("Result"));
        assertNull(sent.optJSONArray("Errors"));
        // Both tables must now hold the same descriptions and quantities in the same order.
        assertEquals(rows(db, 1), rows(db, 2));
        assertEquals("PRODOTTO 1 x2.0;PRODOTTO 2 x1.0;", rows(db, 2));
    }

    @Test
    public void aHandheldPrintsATableFiscalReceipt() throws Exception {
        BehindLicence.prepare(app, true);
        BehindLicence.fiscalPrinter(app, "127.0.0.1");
        File journal = new File(app.getFilesDir(), "axon-handheld.txt");
        DeviceServer printer = new DeviceServer(9101, new AxonFiscalDevice(journal, "99MEX012345"));
        DBHandler db = DBHandler.getInstance(app);
        for (String[] p : new String[][]{{"PRODOTTO 1", "2"}, {"PRODOTTO 2", "1"}}) {
            db.newMovimentoRisto(new MovimentoRisto(1, 1, 1, 1, 0, 0, 0, 1, 1, "P", p[0], "", 0, Double.parseDouble(p[1]), 11, 11,
                    11 * Double.parseDouble(p[1]), DateController.internToday(), DateController.internToday(), "", 1, 1, 1, "", 0, "", 0, 0, 0));
        }
        ActivityController.tryToRestartServices(app, WycashApplication.getAo(app), WycashApplication.getCf(app));
        // The payment sent with the request is cash: idPagamento -1, codiceEcr 1, description
        // CONTANTI, tipo 0.
        JSONObject pagamento = new JSONObject().put("idPagamento", -1).put("codiceEcr", 1).put("descrizione", "CONTANTI").put("tipo", 0);
        String request = "PRINT_FISCALE_WY_REQUEST " + new JSONObject().put("idTavolo", 1).put("idSala", 1).put("nConto", 1).put("idCassiereAssociato", 1).put("pagamento", pagamento);
        JSONObject fiscale = new JSONObject(Handheld.send(app, request));
        assertEquals(0, fiscale.getInt("Result"));
        // The first request locks the bill until COMPLETE arrives, so an identical second request
        // gets Result -1.
        assertEquals(-1, new JSONObject(Handheld.send(app, request)).getInt("Result")); // the bill is locked until completed
        // the handheld prints the commands on the printer at ipEcr, then reports the receipt's number
        AxonMicrelecIpProtocol axon = (AxonMicrelecIpProtocol) AxonMicrelecIpProtocol.getInstance();
        // The protocol connects to the address the service returned in ipEcr, not to one fixed by
        // the test.
        axon.init(fiscale.getString("ipEcr"), false, false, app, 42);
        JSONArray scontrino = fiscale.getJSONArray("scontrino");
        // Refused commands are joined in order, each followed by a space, so the assertion below
        // expects exactly two.
        StringBuilder refused = new StringBuilder();
        for (int i = 0; i < scontrino.length(); i++) {
            try {
                axon.writeCommand(scontrino.getString(i));
            } catch (AxonMicrelecProtocolException e) {
                refused.append(scontrino.getString(i)).append(' '); // commands the printer stand-in does not know
            }
        }
        printer.stop();
        assertEquals("a i/ ", refused.toString());
        // Reports the printer's result 0 and operation number 7 for table 1, bill 1.
        JSONObject done = new JSONObject(Handheld.send(app, "COMPLETE_PRINT_FISCALE_WY_REQUEST " + new JSONObject().put("idTavolo", 1).put("nConto", 1)
                .put("datiStampa", new JSONObject().put("Result", 0).put("numeroOperazione", 7))));
        assertEquals(0, done.getInt("Result"));
        String paper = new String(Files.readAllBytes(journal.toPath()), StandardCharsets.UTF_8);
        // The paper uses a comma for decimals. 33,00 is 2 × 11 + 1 × 11.
        assertTrue(paper, paper.contains("PRODOTTO 1") && paper.contains("PRODOTTO 2") && paper.contains("TOTALE COMPLESSIVO                   33,00"));
        // Completing the receipt removes the table's order rows, so table 1 reads empty.
        assertEquals("", rows(db, 1));
        // The completed receipt is stored in tb_venban with number 7, taken from numeroOperazione,
        // and total 33.
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT numero, totale FROM tb_venban", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(7, c.getInt(0));
            assertEquals(33.0, c.getDouble(1), 0.001);
        }
    }
}
