/*
 * Runs the counter's cash-register functions menu against an AxonFiscalDevice that records what it
 * prints in a journal file. The test first sells two products in cash so that a receipt exists. It
 * then records a float, runs the non-fiscal closure and triggers the reprint. At the end it
 * matches the journal text against the expected print order. rows() queries the database directly
 * to check the cash movement that the float saved.
 */
package it.obvedor.wycash.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import it.obvedor.wycash.BehindLicence;
import it.obvedor.wycash.R;
import it.obvedor.wycash.Screens;
import it.obvedor.wycash.controllers.CheckClick;
import it.obvedor.wycash.database.data.DBHandler;
import standin.AxonFiscalDevice;
import standin.DeviceServer;

/**
 * Job 50, behind the licence: the counter's cash-register functions (menu action_function_register)
 * on the Axon stand-in: a float through OperazioniCassaDialog (refused without an amount), the
 * non-fiscal closure, and 0.05 typed before the key reprinting the last receipt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class CashRegisterFunctionsJobTest {
    /**
     * Started inside the test; tearDown stops it only when it was set.
     */
    private DeviceServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Runs the query and joins each row's columns with |. Rows follow one another with nothing in
     * between, so it suits queries returning a single row, such as the float check here.
     */
    private static String rows(String sql) {
        StringBuilder sb = new StringBuilder();
        try (Cursor c = DBHandler.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, null)) {
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++) {
                    sb.append(i == 0 ? "" : "|").append(c.getString(i));
                }
            }
        }
        return sb.toString();
    }

    /**
     * Clicks each id in the order given, used to type on the counter keypad.
     */
    private static void tapAll(View root, int... ids) throws InterruptedException {
        for (int id : ids) {
            Screens.click(root, id);
        }
    }

    @Test
    public void floatClosureAndQuickReprintGoToTheFiscalPrinter() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BehindLicence.prepare(app, false);
        BehindLicence.cashier(app, "MARIO", "1234");
        BehindLicence.fiscalPrinter(app, "127.0.0.1");
        File journal = new File(app.getFilesDir(), "axon-journal.txt");
        server = new DeviceServer(9101, new AxonFiscalDevice(journal, "99MEX012345"));
        CheckClick.resetClick(0);
        TavoloActivity tavolo = Screens.start(Screens.fromCounter(TavoloActivity.class, DBHandler.getInstance(app).getCassiere(0, "1234")));
        View screen = tavolo.getWindow().getDecorView();
        Screens.tap(Screens.byText(screen, "CATEGORIA"));
        Screens.tap(Screens.byText(screen, "PRODOTTO 1"));
        Screens.tap(Screens.byText(screen, "PRODOTTO 2"));
        Thread.sleep(1000); // the payment keys take one press a second (CheckClick)
        Screens.click(screen, R.id.btContanti);
        Screens.settle();

        shadowOf(tavolo).clickMenuItem(R.id.action_function_register);
        Screens.click(Screens.dialog(), R.id.btnOperazioniCassa);
        View operazioni = Screens.dialog();
        Screens.click(operazioni, R.id.btnFondoCassa);
        // Pressing the float key with no amount shows this message and saves nothing; its dialog
        // is closed before the amount is typed.
        assertEquals("Inserire un importo!", Screens.message());
        Screens.click(Screens.dialog(), R.id.btndialog);
        Screens.type(operazioni, R.id.operazioneImporto, "100.00");
        Screens.click(operazioni, R.id.btnFondoCassa);
        Screens.click(Screens.dialog(), R.id.apply);
        Screens.settle();
        // One cash movement: the float of 100, with type FND.
        assertEquals("FONDO CASSA|100|FND", rows("SELECT operazione, valore, tipo FROM tb_movimenti_cassa"));

        shadowOf(tavolo).clickMenuItem(R.id.action_function_register);
        Screens.click(Screens.dialog(), R.id.btnChiusuraNonFiscale);
        Screens.settle();
        Screens.settle();
        Screens.click(Screens.dialog(), R.id.close_reg_dialog);
        tapAll(screen, R.id.zero, R.id.separetor, R.id.zero, R.id.five);
        shadowOf(tavolo).clickMenuItem(R.id.action_function_register);
        Screens.settle();

        String paper = new String(Files.readAllBytes(journal.toPath()), StandardCharsets.UTF_8);
        // Expects, in order: the sale receipt of 23,00 (PRODOTTO 1 at 11 plus PRODOTTO 2 at 12),
        // the VERSAMENTO of 100,00, and the daily reading counting that one document and 23,00.
        // The (?s) flag lets .* span the lines in between.
        assertTrue(paper, paper.matches("(?s)DOCUMENTO COMMERCIALE\n.*TOTALE COMPLESSIVO +23,00\n.*DOC\\.N\\. 0001-0001\n.*"
                + "VERSAMENTO\nIMPORTO +100,00\n.*LETTURA GIORNALIERA\nDOCUMENTI COMMERCIALI +1\nTOTALE GIORNALIERO +23,00\n.*"));
    }
}
