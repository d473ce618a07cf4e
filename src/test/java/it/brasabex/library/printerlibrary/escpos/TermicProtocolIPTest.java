package it.brasabex.library.printerlibrary.escpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import it.brasabex.library.printerlibrary.WritePrinterParams;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

import standin.DeviceServer;
import standin.EscPosPrinterDevice;

/** A kitchen ticket as TermicPrinterWorker writes it, on the network thermal printer stand-in. */
public class TermicProtocolIPTest {

    @Test
    public void ticketLinesAlignmentAndCutReachThePaper() throws Exception {
        File journal = File.createTempFile("kitchen", ".txt");
        journal.delete();
        EscPosPrinterDevice device = new EscPosPrinterDevice(journal, 42);
        // The server must listen on TermicProtocolIP.PORT, because the printer is given only a
        // host and a width.
        DeviceServer server = new DeviceServer(TermicProtocolIP.PORT, device);
        try {
            TermicProtocolIP printer = new TermicProtocolIP("127.0.0.1", 42);
            assertTrue(printer.connection());
            printer.writeText("COMANDA 12", new WritePrinterParams(true, true, WritePrinterParams.Alignment.CENTER));
            printer.newLine();
            printer.writeTextMultiline("2 x Pizza margherita con mozzarella di bufala campana", new WritePrinterParams());
            printer.writeDividerLine();
            printer.writeText("Totale € 12,50", new WritePrinterParams(WritePrinterParams.Alignment.END));
            printer.openDrawer();
            printer.cutPaper();
            printer.disableConnection();
            // Output reaches the device asynchronously, so the test waits up to 50 × 20 ms for the
            // drawer opening, then 100 ms more before reading the journal.
            for (int i = 0; i < 50 && device.getDrawerOpenings() == 0; i++)
                Thread.sleep(20);
            Thread.sleep(100);

            List<String> paper = Files.readAllLines(journal.toPath(), StandardCharsets.UTF_8);
            // "COMANDA 12" is 10 characters; centred in 42 columns it gets (42 − 10) / 2 = 16
            // spaces.
            assertEquals("                COMANDA 12", paper.get(0));
            assertEquals("", paper.get(1));
            // Wrapping breaks at a space: this line is 38 characters, and adding " bufala" would
            // pass 42.
            assertEquals("2 x Pizza margherita con mozzarella di", paper.get(2));
            assertEquals("bufala campana", paper.get(3));
            assertEquals("-".repeat(42), paper.get(4));
            // End alignment pads the 14-character line with 28 spaces to fill the 42 columns.
            assertEquals("                            Totale € 12,50", paper.get(5));
            assertEquals(1, device.getDrawerOpenings());
        } finally {
            server.stop();
        }
        assertFalse(new TermicProtocolIP("127.0.0.2", 42).connection());
    }
}
