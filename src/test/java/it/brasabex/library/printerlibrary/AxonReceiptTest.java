/*
 * Sends a receipt through AxonMicrelecLink over a socket to a local AxonFiscalDevice served by
 * DeviceServer, which writes what it prints to a journal file. The tests pass the command strings
 * the link carries and read the replies and the journal back. They also check how device errors
 * and states come back as AxonMicrelecProtocolException statuses. setUp builds a new device,
 * server and link for each test, and tearDown disconnects the link before stopping the server.
 */
package it.brasabex.library.printerlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import it.brasabex.library.printerlibrary.axon.AxonMicrelecLink;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecProtocolException;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.library.printerlibrary.axon.socket.AxonSocketTransport;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.AxonFiscalDevice;
import standin.DeviceServer;

/** A receipt sent as AxonPrinter sends it, over the socket link to the fiscal printer stand-in. */
public class AxonReceiptTest {

    private DeviceServer server;
    private AxonFiscalDevice device;
    private AxonMicrelecLink link;

    @Before
    public void setUp() throws Exception {
        // createTempFile only reserves a unique name; the file is deleted so that nothing exists
        // there when the device starts.
        File journal = File.createTempFile("axon", ".txt");
        journal.delete();
        device = new AxonFiscalDevice(journal, "99MEX012345");
        // Port 0 lets the server pick a free port, which the transport reads back through getPort.
        server = new DeviceServer(0, device);
        link = new AxonMicrelecLink(new AxonSocketTransport("127.0.0.1", server.getPort()), 42);
    }

    @After
    public void tearDown() {
        link.disconnect();
        server.stop();
    }

    @Test
    public void receiptOfTwoItemsIsPrintedAndItsNumberReadBack() throws Exception {
        link.checkPrinterStatus();
        link.writeCommand("W/");
        // 2.0 and 1.5 multiply to the 3,00 checked on the journal; with PANINO at 4,50 the receipt
        // totals 7,50.
        link.writeCommand("3/S/ACQUA NATURALE//2.0/1.5/1//");
        link.writeCommand("3/S/PANINO//1.0/4.5/2//");
        // Paying 10.0 against 7,50 leaves the 2,50 printed as RESTO.
        link.writeCommand("5/1/10.0////");
        link.printNonFiscalLine("Grazie e arrivederci", new WritePrinterParams(WritePrinterParams.Alignment.CENTER));
        link.writeCommand("m/");
        // The reply to ",/105" is slash-separated. After this first receipt, fields 4 and 5 hold
        // 1, and field 8 holds the serial passed to the device.
        String[] reply = link.writeCommand(",/105").getReceivedString().split("/");
        assertEquals("1", reply[5]);
        assertEquals("1", reply[4]);
        assertEquals("99MEX012345", reply[8]);

        String paper = new String(Files.readAllBytes(device.getJournal().getFile().toPath()), StandardCharsets.UTF_8);
        assertTrue(paper, paper.contains("ACQUA NATURALE") && paper.contains("3,00") && paper.contains("PANINO"));
        assertTrue(paper, paper.matches("(?s).*TOTALE COMPLESSIVO +7,50.*PAGAMENTO CONTANTE +10,00.*RESTO +2,50.*DOC\\.N\\. 0001-0001.*"));
        // The 20-character line is centred with ten leading spaces.
        assertTrue(paper, paper.contains("          Grazie e arrivederci"));

        // The closure reply carries closure number 1, and the journal gains a daily summary of one
        // document totalling 7,50.
        AxonMicrelecReplyPacketData closure = link.writeCommand("x/0///");
        assertEquals(1, closure.getNumChiusura());
        assertTrue(new String(Files.readAllBytes(device.getJournal().getFile().toPath()), StandardCharsets.UTF_8)
                .matches("(?s).*CHIUSURA GIORNALIERA N\\. 1\\s+DOCUMENTI COMMERCIALI +1\\s+TOTALE GIORNALIERO +7,50.*"));
    }

    @Test
    public void printerErrorsAndStatesReachTheAppAsStatuses() throws Exception {
        link.writeCommand("W/");
        try {
            // A second "W/" right after the first is refused; the exception carries status
            // -550016, and the reply's third field is 16.
            link.writeCommand("W/");
            fail();
        } catch (AxonMicrelecProtocolException e) {
            assertEquals(-550016, e.getReplyPacketData().getStatus());
            assertEquals("16", e.getReplyPacketData().getReceivedString().split("/")[2]);
        }
        try {
            // A non-numeric amount is reported as PRINTER_ERROR.
            link.writeCommand("5/1/abc////");
            fail();
        } catch (AxonMicrelecProtocolException e) {
            assertEquals(AxonMicrelecReplyPacketData.PRINTER_ERROR, e.getReplyPacketData().getStatus());
        }
        // With an item in the open document, checkPrinterStatus throws STATE_DOCUMENT_OPEN, while
        // checkPrinterStatus(false) returns that status without throwing.
        link.writeCommand("3/S/CAFFE//1/1.2/1//");
        try {
            link.checkPrinterStatus();
            fail();
        } catch (AxonMicrelecProtocolException e) {
            assertEquals(AxonMicrelecReplyPacketData.STATE_DOCUMENT_OPEN, e.getReplyPacketData().getStatus());
        }
        assertEquals(AxonMicrelecReplyPacketData.STATE_DOCUMENT_OPEN, link.checkPrinterStatus(false).getStatus());
        // After "+/", the plain status check passes with status 0.
        link.writeCommand("+/");
        assertEquals(0, link.checkPrinterStatus().getStatus());
    }

    @Test
    public void damagedFramesAreRefusedAndRepliesChecked() {
        // The number given to buildFrame must match the one given to readFrame: 7 gives the
        // payload back, and 8 gives null.
        byte[] frame = AxonMicrelecLink.buildFrame(7, "3/S/PANE//1/1/1//");
        assertEquals("3/S/PANE//1/1/1//", AxonMicrelecLink.readFrame(frame, 7));
        assertEquals(null, AxonMicrelecLink.readFrame(frame, 8));
        // With one bit flipped, readFrame gives null, and the device's answer starts with the byte
        // 0x15.
        frame[5] ^= 1;
        assertEquals(null, AxonMicrelecLink.readFrame(frame, 7));
        assertEquals(0x15, device.answer(frame)[0]);
    }
}
