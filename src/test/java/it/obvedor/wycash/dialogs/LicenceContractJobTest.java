/*
 * Drives two licence contract flows from the counter screen on a landscape tablet-sized
 * configuration. First the drawer's contract item is triggered, and the test waits for the message
 * that no licence file was found. Then it builds a two-page PDF with iText and serves it from a
 * local JDK HTTP server. AcceptLicenceDialog is opened on that URL, and the test waits until the
 * saved file reaches the PDF's full size before checking the pages. Last, it accepts the contract
 * and expects the error message. Both servers are stopped and process state is forgotten after the
 * test.
 */
package it.obvedor.wycash.dialogs;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;

import it.obvedor.wycash.BehindLicence;
import it.obvedor.wycash.Network;
import it.obvedor.wycash.NewProcess;
import it.obvedor.wycash.R;
import it.obvedor.wycash.Screens;
import it.obvedor.wycash.activities.TavoloActivity;
import it.obvedor.wycash.dialogs.licence.AcceptLicenceDialog;
import it.obvedor.wycash.models.users.Cassiere;
import standin.ServerStandIn;

/**
 * Job 5: the drawer's contract item asks the licence host for the contract, which it refuses, and
 * the code's message shows; AcceptLicenceDialog given a contract PDF (from a host playing the
 * contract's) shows its pages, and its acceptance is refused by the licence host.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class LicenceContractJobTest {
    /**
     * Started by Network.serve; stopped in tearDown.
     */
    private ServerStandIn server;
    private HttpServer contract;

    @After
    public void tearDown() throws Exception {
        Network.stop(server);
        // Still null if the test failed before the contract server was created.
        if (contract != null) {
            contract.stop(0);
        }
        NewProcess.forget();
    }

    @Test
    public void theRefusedContractAndAGivenOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Turned online before the server starts and the licence is prepared.
        Network.online(true);
        server = Network.serve();
        Cassiere cassiere = BehindLicence.prepare(app, false);
        TavoloActivity tavolo = Screens.start(Screens.fromCounter(TavoloActivity.class, cassiere));
        ((NavigationView) tavolo.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_contratto, 0);
        // Polls up to 20 settle rounds until a message appears.
        for (int i = 0; i < 20 && Screens.message() == null; i++) {
            Screens.settle();
        }
        assertEquals("Nessun file di licenza trovata", Screens.message());
        // Dismisses the message before the next dialog opens.
        Screens.ok();

        // The PDF is built in memory with one paragraph on each of two pages; its bytes are both
        // served and compared with the saved file.
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        com.itextpdf.text.Document doc = new com.itextpdf.text.Document();
        com.itextpdf.text.pdf.PdfWriter.getInstance(doc, pdf);
        doc.open();
        doc.add(new com.itextpdf.text.Paragraph("CONTRATTO DI LICENZA"));
        doc.newPage();
        doc.add(new com.itextpdf.text.Paragraph("CONDIZIONI"));
        doc.close();
        // Port 0 lets the system pick a free port, read back when building the URL.
        contract = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        contract.createContext("/contratto.pdf", exchange -> {
            // The exact byte count is sent as the content length, and the exchange is closed so
            // the client sees the end of the body.
            exchange.sendResponseHeaders(200, pdf.size());
            exchange.getResponseBody().write(pdf.toByteArray());
            exchange.close();
        });
        contract.start();
        new AcceptLicenceDialog(tavolo, true, "http://127.0.0.1:" + contract.getAddress().getPort() + "/contratto.pdf").show();
        // The dialog saves the download under this name in the documents directory; the loop waits
        // until its length reaches the PDF's size.
        java.io.File saved = new java.io.File(it.obvedor.wycash.controllers.FileManagerController.getInstance(app).getDocumentDir() + "licenza.pdf");
        for (int i = 0; i < 20 && saved.length() < pdf.size(); i++) {
            Screens.settle();
        }
        // The contract is downloaded where the dialog reads it and its two pages are shown; accepting
        // it is refused by the licence host.
        org.junit.Assert.assertArrayEquals(pdf.toByteArray(), java.nio.file.Files.readAllBytes(saved.toPath()));
        // One more settle after the download so the pages are rendered before they are counted.
        Screens.settle();
        android.view.ViewGroup pages = Screens.dialog().findViewById(R.id.llView);
        assertEquals(3, pages.getChildCount());
        ((android.widget.CompoundButton) Screens.dialog().findViewById(R.id.checkAccept)).setChecked(true);
        Screens.click(Screens.dialog(), R.id.btAccetta);
        for (int i = 0; i < 20 && Screens.message() == null; i++) {
            Screens.settle();
        }
        // Polled above until the acceptance's message appears.
        assertEquals("Si è verificato un errore durante l'accettazione della licenza.", Screens.message());
    }
}
