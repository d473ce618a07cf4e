/*
 * Runs the GloryCashRegister client against a local GloryMachine server. setUp opens a session and
 * registers a socket on which the machine pushes XML event notifications, which a background
 * thread parses into a shared list. The tests occupy the machine, take a payment that needs
 * change, compare the inventories taken before and after, and wait for the matching events.
 * Another test collects notes and checks what sendData gives once the machine is gone.
 */
package it.brasabex.gloryandroidmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import it.brasabex.gloryandroidmodule.glorycashregister.denomination.Denomination;
import it.brasabex.gloryandroidmodule.glorycashregister.denomination.IDenomination;
import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.EventNotification;
import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.GlyCashierEventNotification;
import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.StatusChangeNotification;
import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent.EventDepositCountMonitor;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryChangeRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryCollectRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryInventoryRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryOccupyRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryOpenSessionRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryRegisterEventRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryStatusRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryChangeResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryCollectResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryInventoryResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryStatusResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.xml.sax.InputSource;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import standin.GloryMachine;

/**
 * The SOAP requests of the tree sent to the Glory stand-in, and its replies and events read back.
 */
public class GloryCashRegisterTest {

    private GloryMachine machine;
    private GloryCashRegister cash;
    private ServerSocket listener;
    /**
     * The reader thread adds to this list while the test thread iterates it, so a copy-on-write
     * list lets both run without a concurrent-modification failure.
     */
    private final List<EventNotification> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the machine take a free port, which is read back with getPort.
        machine = new GloryMachine(0);
        // getIstance hands out a shared instance, so it is reset first to make the client use this
        // test's machine address.
        GloryCashRegister.resetIstance();
        cash = GloryCashRegister.getIstance("127.0.0.1:" + machine.getPort());
        // Free local port where the machine connects to deliver events; it is registered at the
        // end of setUp.
        listener = new ServerSocket(0);
        Thread reader = new Thread(() -> {
            try {
                while (true) {
                    // Each accepted connection carries one notification and is closed after it is
                    // read.
                    try (Socket s = listener.accept(); InputStream in = s.getInputStream()) {
                        ByteArrayOutputStream b = new ByteArrayOutputStream();
                        // Bytes are read until a zero byte or end of stream, since the loop stops
                        // at any read result that is not above 0.
                        for (int c; (c = in.read()) > 0; ) b.write(c);
                        // The collected text is decoded as US-ASCII, parsed as XML, and mapped to
                        // its notification subtype.
                        events.add(EventNotification.getTypeEventNotification(DocumentBuilderFactory.newInstance()
                                .newDocumentBuilder().parse(new InputSource(new StringReader(b.toString("US-ASCII"))))));
                    }
                }
            } catch (Exception closed) {
                // test over
            }
        });
        // As a daemon, the thread blocked in accept never keeps the JVM alive. When tearDown
        // closes the listener, accept throws and the loop ends.
        reader.setDaemon(true);
        reader.start();
        // A session is opened first, then the listener's host and port are registered so that
        // events reach the reader thread; 0 is the result these tests expect on success.
        assertEquals(0, cash.sendData(new GloryOpenSessionRequest("pos", "user", "pwd")).getResult());
        assertEquals(0, cash.sendData(new GloryRegisterEventRequest("pos", "127.0.0.1", listener.getLocalPort(), 0, 0)).getResult());
    }

    @After
    public void tearDown() throws Exception {
        machine.stop();
        listener.close();
    }

    /**
     * Returns the piece count of one denomination in a list, or -1 when the denomination is
     * absent, so a missing row makes the comparisons below fail.
     */
    private int pieces(ArrayList<Denomination> list, IDenomination d) {
        for (Denomination x : list) if (x.getDenomination() == d) return x.getPiece();
        return -1;
    }

    @Test
    public void paymentWithChangeIsPaidFromTheInventory() throws Exception {
        GloryInventoryResponse before = (GloryInventoryResponse) cash.sendData(new GloryInventoryRequest("pos", GloryInventoryRequest.OPTION_ALL));
        GloryChangeRequest change = new GloryChangeRequest("pos", 12.30);
        // The status response must report the machine able to handle this particular change
        // request before the sale starts.
        assertTrue(((GloryStatusResponse) cash.sendData(new GloryStatusRequest("pos"))).isAvaibleForOperation(change));
        // While "pos" holds the machine, a second client "other" is refused with result 3.
        assertEquals(0, cash.sendData(new GloryOccupyRequest("pos")).getResult());
        assertEquals(3, cash.sendData(new GloryOccupyRequest("other")).getResult());

        // A 20 euro note (2000) goes into the machine before the request, so paying 12.30 leaves
        // 7.70 to give back.
        machine.box.insert(2000);
        GloryChangeResponse response = (GloryChangeResponse) cash.sendData(change);
        assertEquals(0, response.getResult());

        GloryInventoryResponse after = (GloryInventoryResponse) cash.sendData(new GloryInventoryRequest("pos", GloryInventoryRequest.OPTION_ALL));
        // The inventory grows by what the sale keeps: 2000 in minus 770 out is 1230.
        assertEquals(before.getTotalAmountInvetory() + 1230, after.getTotalAmountInvetory());
        ArrayList<Denomination> b = before.getDispensableInvetoryDenominations(), a = after.getDispensableInvetoryDenominations();
        // The note adds one 20 euro piece, and the 7.70 change leaves as one piece each of 5, 2,
        // 0.50 and 0.20 euro.
        assertEquals(pieces(b, IDenomination.EURO_20) + 1, pieces(a, IDenomination.EURO_20));
        assertEquals(pieces(b, IDenomination.EURO_5) - 1, pieces(a, IDenomination.EURO_5));
        assertEquals(pieces(b, IDenomination.EURO_2) - 1, pieces(a, IDenomination.EURO_2));
        assertEquals(pieces(b, IDenomination.CENT_50) - 1, pieces(a, IDenomination.CENT_50));
        assertEquals(pieces(b, IDenomination.CENT_20) - 1, pieces(a, IDenomination.CENT_20));

        // Events arrive asynchronously on the reader thread, so the list is polled every 20 ms for
        // up to 5 seconds until both kinds have been seen.
        long deadline = System.currentTimeMillis() + 5000;
        StatusChangeNotification fixed = null;
        EventDepositCountMonitor deposit = null;
        while ((fixed == null || deposit == null) && System.currentTimeMillis() < deadline) {
            for (EventNotification e : events) {
                // The status-change notification with status 21 is the one that carries the change
                // amount.
                if (e instanceof StatusChangeNotification && ((StatusChangeNotification) e).getStatus() == 21) fixed = (StatusChangeNotification) e;
                if (e instanceof GlyCashierEventNotification && ((GlyCashierEventNotification) e).getEvent() instanceof EventDepositCountMonitor) {
                    // Deposit counts are expected from device id 1.
                    assertEquals(1, ((GlyCashierEventNotification) e).getDevid());
                    deposit = (EventDepositCountMonitor) ((GlyCashierEventNotification) e).getEvent();
                }
            }
            Thread.sleep(20);
        }
        // 770 is the 2000 inserted minus the 1230 owed.
        assertEquals(770, fixed.getAmount());
        assertEquals(1, pieces(deposit.getDenominations(), IDenomination.EURO_20));
    }

    @Test
    public void collectRefusesPiecesTheMachineLacksAndNoMachineGivesNull() throws Exception {
        ArrayList<Denomination> tooMany = new ArrayList<>();
        tooMany.add(new Denomination(IDenomination.EURO_10, 99));
        // Asking for 99 ten-euro notes, more than the machine holds, is refused with result 6.
        assertEquals(6, cash.sendData(new GloryCollectRequest("pos", tooMany)).getResult());
        ArrayList<Denomination> two = new ArrayList<>();
        two.add(new Denomination(IDenomination.EURO_10, 2));
        // The response lists the denominations actually collected, here two ten-euro notes.
        GloryCollectResponse collected = (GloryCollectResponse) cash.sendData(new GloryCollectRequest("pos", two));
        assertEquals(0, collected.getResult());
        assertEquals(2, pieces(collected.getDenominations(), IDenomination.EURO_10));

        // Once the machine is stopped, sendData returns null rather than a response or an
        // exception.
        machine.stop();
        assertNull(cash.sendData(new GloryStatusRequest("pos")));
    }
}
