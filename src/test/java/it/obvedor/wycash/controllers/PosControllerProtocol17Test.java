/*
 * Drives PosController against a Terminal17 on the loopback address. Each test stores an EPay17
 * row with savePosConfiguration, reads it back with getConfigurationPos, and pays through
 * launchPaymentPos. The listener turns each outcome into one string, which the assertions match.
 * The cases are an approval, a declined amount, a closed port and a line that drops after the
 * request. Closures are read from the terminal or printed on a fiscal device served on port 9101.
 */
package it.obvedor.wycash.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import it.brasabex.eletronicpayment.protocol17.PagamentoElettronic17;
import it.brasabex.eletronicpayment.protocol17.Protocol17;
import it.brasabex.eletronicpayment.protocol17.Terminal17;
import it.brasabex.eletronicpayment.protocol17.models.EletronicResponse;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.eletronicpayment.response.ElettronicPagamentoPosResponse;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.modelli.ModelloPos;
import it.obvedor.wycash.models.pos.EPay17;

/** Card payments through PosController on the Protocol 17 terminal configured in tb_conf_pos. */
@RunWith(RobolectricTestRunner.class)
public class PosControllerProtocol17Test {

    private Activity activity;
    private Terminal17 terminal;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A new terminal is built for each test and closed in tearDown, so a test's first payment
        // is the terminal's first, as the N.000001 check below expects. Its port is read with
        // getPort rather than fixed.
        terminal = new Terminal17(0, 10000); // approves up to 100,00 a payment
    }

    @After
    public void tearDown() throws Exception {
        terminal.close();
    }

    /** Saves the terminal as the configuration screen does and reads it back as the payment screen does. */
    private EPay17 configuredTerminal(int port) {
        DBHandler db = DBHandler.getInstance(activity);
        assertTrue(db.savePosConfiguration(Collections.singletonList(
                new EPay17(0, ModelloPos.PROTOCOLLO_17, "Banco", "127.0.0.1", port, 1, "CASSA1", "T1", 0))));
        // Returns the row as read back, so the payment uses what the database produced; get(0) is
        // taken to be the terminal just saved.
        return (EPay17) db.getConfigurationPos().get(0);
    }

    private String pay(it.obvedor.wycash.models.pos.AbstractPosCF pos, double total) throws InterruptedException {
        AtomicReference<String> outcome = new AtomicReference<>();
        // No progress dialog is passed. The listener records a single string, and ERROR carries
        // the message, the detail and the first boolean.
        PosController.launchPaymentPos(activity, pos, null, total, new PosController.PagamentoListner() {
            public void CompletePagamento(double t, ElettronicPagamentoPosResponse r) { outcome.set("OK " + t + " " + r.getRicevuta()); }
            public void CancelPagamento() { outcome.set("CANCEL"); }
            public void ErrorPagamento(String e, String d, boolean c, boolean u) { outcome.set("ERROR " + e + "|" + d + "|" + c); }
            public void ErroreCheckFiscal(String e) { outcome.set("FISCAL " + e); }
            public void ConfirmTransactionComplete(double t) { outcome.set("CONFIRM " + t); }
        });
        // Waits up to 150 rounds of 100 ms, or 15 seconds, idling the main looper each round so
        // callbacks posted there run. A timeout leaves null, which String.valueOf turns into
        // "null".
        for (int i = 0; i < 150 && outcome.get() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return String.valueOf(outcome.get());
    }

    @Test
    public void approvedPaymentAppearsInTheClosure() throws Exception {
        EPay17 pos = configuredTerminal(terminal.getPort());
        String outcome = pay(pos, 25.00);
        // A total of 25.00 appears as 25.0 in the string, while the receipt shows the amount with
        // a decimal comma.
        assertTrue(outcome, outcome.startsWith("OK 25.0 ") && outcome.contains("EUR 25,00"));

        // the closure as ChiusuraPos17Worker asks for it when the terminal prints copies
        EletronicResponse closure = new PagamentoElettronic17(pos, MainLogger.getInstance(activity)).chiusura(pos.getCopie() > 0);
        assertTrue(closure.getRicevutaPOS(), closure.getRicevutaPOS().contains("N.000001 AUT.")
                && closure.getRicevutaPOS().contains("OPERAZIONI 1\nTOTALE EUR 25,00"));
    }

    @Test
    public void paymentsThatDoNotGoThroughReportTheirCause() throws Exception {
        String declined = pay(configuredTerminal(terminal.getPort()), 150.00);
        // 150,00 is over the 100,00 the terminal approves, so the decline message and detail come
        // back with the first boolean true.
        assertEquals("ERROR Operazione negata!|\nNEGATA: IMPORTO OLTRE IL LIMITE|true", declined);

        int closedPort;
        // Binding to port 0 picks a free port. Closing the socket leaves that port with no
        // listener, so the payment's connection is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        String unreachable = pay(configuredTerminal(closedPort), 25.00);
        assertTrue(unreachable, unreachable.startsWith("ERROR Impossibile connettersi al POS|") && unreachable.endsWith("|false"));

        // the terminal takes the request and the line drops before its reply: the cashier must confirm
        try (ServerSocket mute = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket s = mute.accept()) {
                    Protocol17.receive(s.getInputStream(), s.getOutputStream());
                } catch (IOException ignored) {
                }
            }).start();
            // The request may have reached the terminal, so instead of an error the listener's
            // ConfirmTransactionComplete is expected, carrying the total.
            assertEquals("CONFIRM 25.0", pay(configuredTerminal(mute.getLocalPort()), 25.00));
        }
    }

    /** Job 17: the POS closures of the day's card payments, printed on the fiscal printer. */
    @Test
    public void closuresOfBothTerminalsArePrintedOnTheFiscalPrinter() throws Exception {
        it.obvedor.wycash.BehindLicence.prepare(activity.getApplication(), false);
        it.obvedor.wycash.BehindLicence.fiscalPrinter(activity.getApplication(), "127.0.0.1");
        java.io.File paper = new java.io.File(activity.getFilesDir(), "axon-journal.txt");
        standin.DeviceServer printer = new standin.DeviceServer(9101, new standin.AxonFiscalDevice(paper, "99MEX012345"));
        try {
            DBHandler db = DBHandler.getInstance(activity);
            // Two terminals of different models, an EPay17 and an ArgenteaCF, are saved together,
            // both with loopback addresses.
            assertTrue(db.savePosConfiguration(java.util.Arrays.asList(
                    new EPay17(0, ModelloPos.PROTOCOLLO_17, "Banco", "127.0.0.1", terminal.getPort(), 1, "CASSA1", "T1", 0),
                    new it.obvedor.wycash.models.pos.ArgenteaCF(0, ModelloPos.ARGENTEA_LANE3000, "Lane", "127.0.0.1", 40003, 1, "127.0.0.1", 1, "RUPP1", 1, 0))));
            it.obvedor.wycash.models.users.Cassiere cassiere = db.getCassiere(0, "");
            // Each terminal takes 12.50 and 7.00, which makes 19.50 over two operations, before
            // its closure is launched.
            for (it.obvedor.wycash.models.pos.AbstractPosCF pos : db.getConfigurationPos()) {
                assertTrue(pay(pos, 12.50).startsWith("OK 12.5"));
                assertTrue(pay(pos, 7.00).startsWith("OK 7.0"));
                PosController.launchClosuretPos(activity, cassiere, pos);
                // Waits up to 10 seconds, idling the looper, until the journal shows the 19,50
                // total.
                for (int i = 0; i < 100 && !(paper.exists() && new String(java.nio.file.Files.readAllBytes(paper.toPath())).contains("19,50")); i++) {
                    Thread.sleep(100);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                String printed = new String(java.nio.file.Files.readAllBytes(paper.toPath()));
                // Deleting the journal lets the next terminal's closure be checked on fresh paper.
                java.nio.file.Files.delete(paper.toPath());
                // (?s) lets .* cross lines, and \\s* allows padding around the line break between
                // the count and the total.
                assertTrue(printed, printed.matches("(?s).*OPERAZIONI 2\\s*\\n\\s*TOTALE EUR 19,50.*"));
            }
        } finally {
            // Stopped in finally so the printer's port is released even when an assertion fails.
            printer.stop();
        }
    }
}
