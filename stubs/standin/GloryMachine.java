package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import it.brasabex.gloryandroidmodule.utils.GloryXml;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the Glory CI-5/CI-10 cash machine (no machine here): a small local SOAP/HTTP
 * service at /axis2/services/BrueBoxService that answers the requests of
 * it.brasabex.gloryandroidmodule from its own CashBox, and sends its events (status changes,
 * counted deposits, inventories, a heartbeat), each ended by a zero byte, to the address and port given by
 * RegisterEventRequest. Unlocking the coin unit leaves its rolls to verify (in its status) until a
 * collect with verification; {@link #bag} and {@link #close} play the person taking the notes' bag
 * out and putting an empty one in, and closing an unlocked unit. Point the app's glory_ip_address setting at "127.0.0.1:&lt;port&gt;".
 * Run alone with {@code main [port]}; each line typed then is a piece (cents) the customer inserts.
 */
public class GloryMachine {

    private static final String NS = "http://www.glory.co.jp/bruebox.xsd";
    /** The machine's heartbeat period: a registered listener gets a HeartBeatEvent this often. */
    private static final long HEARTBEAT_MS = 500;

    public final CashBox box = new CashBox();
    private final HttpServer server;
    private final java.util.concurrent.ScheduledExecutorService heartbeat;
    private String occupiedBy;
    private int sessions;
    private volatile String eventHost;
    private volatile int eventPort;
    private volatile boolean changeRunning;
    private volatile boolean verify;
    private Future<TreeMap<Integer, Integer>> cashIn;

    public GloryMachine(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/axis2/services/BrueBoxService", this::handle);
        server.start();
        heartbeat = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "glory-heartbeat");
            t.setDaemon(true);
            return t;
        });
        heartbeat.scheduleAtFixedRate(() -> event("<HeartBeatEvent/>"), HEARTBEAT_MS, HEARTBEAT_MS, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        box.cancel();
        heartbeat.shutdownNow();
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        GloryMachine machine = new GloryMachine(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Glory stand-in on 127.0.0.1:" + machine.getPort());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().matches("\\d+")) machine.box.insert(Integer.parseInt(line.trim()));
        }
    }

    private void handle(HttpExchange exchange) {
        String reply;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)))).getDocumentElement();
            Element request = first(GloryXml.child(root, "Body"));
            reply = answer(GloryXml.localName(request), request);
        } catch (Exception e) {
            reply = envelope("Fault", 99, "");
        }
        try {
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception ignored) {
            // the client went away
        }
    }

    private String answer(String name, Element request) throws Exception {
        String id = GloryXml.text(request, "Id", "");
        String response = name.replace("Request", "Response");
        switch (name) {
            case "OpenRequest":
                synchronized (this) {
                    return envelope(response, 0, "<n:SessionID>S" + (++sessions) + "</n:SessionID>");
                }
            case "OccupyRequest":
                synchronized (this) {
                    if (occupiedBy == null) occupiedBy = id;
                    return envelope(response, occupiedBy.equals(id) ? (changeRunning ? 4 : 0) : 3, "");
                }
            case "ReleaseRequest":
                synchronized (this) {
                    int result = id.equals(occupiedBy) ? 0 : 5;
                    if (result == 0) occupiedBy = null;
                    return envelope(response, result, "");
                }
            case "StatusRequest": {
                int device = box.doorOpen ? 9100 : changeRunning ? 1500 : 1000;
                return envelope(response, 0, "<Status><n:Code>" + (changeRunning ? 3 : 1) + "</n:Code>"
                        + "<DevStatus n:devid=\"1\" n:val=\"" + device + "\" n:st=\"0\"/>"
                        + "<DevStatus n:devid=\"2\" n:val=\"" + device + "\" n:st=\"0\"/></Status>" + verifyList());
            }
            case "InventoryRequest":
                event("<InventoryResponse><SeqNo>" + GloryXml.text(request, "SeqNo", "") + "</SeqNo>" + inventory(false) + "</InventoryResponse>");
                return envelope(response, 0, inventory(false) + inventory(true));
            case "ChangeRequest":
                return change(response, (int) GloryXml.number(request, "Amount", 0));
            case "ChangeCancelRequest":
                if (!changeRunning) return envelope(response, 11, "");
                box.cancel();
                return envelope(response, 0, "");
            case "ResetRequest":
                box.cancel();
                status(8, -1);
                synchronized (this) {
                    occupiedBy = null;
                }
                status(1, -1);
                return envelope(response, 0, "");
            case "CollectRequest": {
                Element cash = GloryXml.child(request, "Cash");
                Map<Integer, Integer> pieces = pieces(cash);
                Map<Integer, Integer> moved = box.toCassette(GloryXml.denominationsOf(cash).isEmpty() ? null : pieces);
                if (moved != null && GloryXml.child(request, "RequireVerification") != null) verify = false;
                if (moved != null) event("<CollectResponse/>");
                return envelope(response, moved != null ? 0 : 6, moved != null ? cash(5, moved) : "");
            }
            case "CashoutRequest": {
                Map<Integer, Integer> pieces = pieces(GloryXml.child(request, "Cash"));
                return envelope(response, box.doorOpen ? 99 : box.remove(pieces) ? 0 : 6, cash(2, pieces));
            }
            case "StartCashinRequest":
                synchronized (this) {
                    if (cashIn != null) return envelope(response, 11, "");
                    cashIn = Executors.newSingleThreadExecutor().submit(() -> {
                        TreeMap<Integer, Integer> in = new TreeMap<>();
                        box.pay(0, (total, piece) -> in.merge(piece, 1, Integer::sum));
                        return in;
                    });
                }
                return envelope(response, 0, "");
            case "EndCashinRequest":
            case "CashinCancelRequest": {
                Future<TreeMap<Integer, Integer>> running;
                synchronized (this) {
                    running = cashIn;
                    cashIn = null;
                }
                if (running == null) return envelope(response, 5, "");
                if (name.equals("EndCashinRequest")) box.finish();
                else box.cancel();
                TreeMap<Integer, Integer> in = running.get();
                return envelope(response, 0, name.equals("EndCashinRequest") ? cash(1, in) : "");
            }
            case "UnLockUnitRequest":
            case "LockUnitRequest":
                box.doorOpen = name.startsWith("UnLock");
                if (box.doorOpen && GloryXml.intAttr(GloryXml.child(request, "Option"), "type", 0) == 2) verify = true;
                return envelope(response, 0, "");
            case "RegisterEventRequest":
                eventHost = GloryXml.text(request, "Url", "127.0.0.1").replaceFirst("^https?://", "");
                eventPort = (int) GloryXml.number(request, "Port", 0);
                return envelope(response, 0, "");
            case "UnRegisterEventRequest":
                eventPort = 0;
                return envelope(response, 0, "");
            case "CloseRequest":
            case "PowerControlRequest":
            case "RefreshSalesTotalRequest":
            case "UpdateManualDepositTotalRequest":
                return envelope(response, 0, "");
            default:
                return envelope(response, 99, "");
        }
    }

    /**
     * A change operation: waits for the customer's pieces until they cover the amount, then pays
     * the change from the recyclers. Result 0 with the change paid, 10 when the change can't be
     * paid, 1 when cancelled.
     */
    private String change(String response, int amount) throws InterruptedException {
        synchronized (this) {
            if (changeRunning) return envelope(response, 3, "");
            if (box.doorOpen) return envelope(response, 99, "");
            changeRunning = true;
        }
        TreeMap<Integer, Integer> in = new TreeMap<>();
        try {
            status(2, -1);
            status(3, -1);
            int kept = box.pay(amount, (total, piece) -> {
                in.merge(piece, 1, Integer::sum);
                for (int devid = 1; devid <= 2; devid++) {
                    TreeMap<Integer, Integer> device = new TreeMap<>();
                    for (Map.Entry<Integer, Integer> e : in.entrySet())
                        if ((e.getKey() >= 500 ? 1 : 2) == devid) device.put(e.getKey(), e.getValue());
                    if (!device.isEmpty())
                        event("<GlyCashierEvent devid=\"" + devid + "\"><eventDepositCountMonitor>" + cash(1, device) + "</eventDepositCountMonitor></GlyCashierEvent>");
                }
            });
            if (kept == 0) {
                status(9, -1);
                status(1, -1);
                return envelope(response, 1, cash(1, in));
            }
            int change = box.lastDispensed;
            status(21, change);
            event("<InventoryResponse><SeqNo>ControlPane</SeqNo>" + inventory(false) + "</InventoryResponse>");
            status(1, -1);
            return envelope(response, box.lastNotDispensed > 0 ? 10 : 0, "<n:Amount>" + change + "</n:Amount>" + cash(1, in));
        } finally {
            changeRunning = false;
        }
    }

    private static Element first(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) return (Element) n;
        }
        return null;
    }

    private static Map<Integer, Integer> pieces(Element cash) {
        TreeMap<Integer, Integer> pieces = new TreeMap<>();
        if (cash == null) return pieces;
        for (Node n = cash.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() != Node.ELEMENT_NODE) continue;
            int piece = (int) GloryXml.number((Element) n, "Piece", 0);
            if (piece > 0) pieces.merge(GloryXml.intAttr((Element) n, "fv", 0), piece, Integer::sum);
        }
        return pieces;
    }

    private static String cash(int type, Map<Integer, Integer> pieces) {
        StringBuilder b = new StringBuilder("<Cash n:type=\"").append(type).append("\">");
        pieces.forEach((v, n) -> b.append(denomination(v, n)));
        return b.append("</Cash>").toString();
    }

    private static String denomination(int value, int pieces) {
        int level = pieces == 0 ? 0 : pieces < 3 ? 1 : 2;
        return "<Denomination n:cc=\"EUR\" n:fv=\"" + value + "\" n:devid=\"" + (value >= 500 ? 1 : 2) + "\"><n:Piece>" + pieces
                + "</n:Piece><n:Status>" + level + "</n:Status></Denomination>";
    }

    /** Cash type 3: everything held; type 4: what can be paid out. */
    private String inventory(boolean dispensable) {
        synchronized (box) {
            StringBuilder b = new StringBuilder("<Cash n:type=\"").append(dispensable ? 4 : 3).append("\">");
            for (int v : CashBox.EURO) {
                b.append(denomination(v, box.recycler.get(v) + (dispensable ? 0 : box.cassette.get(v))));
            }
            return b.append("</Cash>").toString();
        }
    }

    private static String envelope(String response, int result, String inner) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:n=\"" + NS + "\">"
                + "<SOAP-ENV:Body><n:" + response + " n:result=\"" + result + "\">" + inner + "</n:" + response + "></SOAP-ENV:Body></SOAP-ENV:Envelope>";
    }

    /** Sends its present state (idle 1, counting 3, door open 9) to the registered listener. */
    public void pushStatus() {
        status(box.doorOpen ? 9 : changeRunning ? 3 : 1, -1);
        if (verify) event("<StatusResponse>" + verifyList() + "</StatusResponse>");
    }

    /** The coins whose rolls must be verified, while the coin unit's counts are in doubt. */
    private String verifyList() {
        if (!verify) return "";
        StringBuilder b = new StringBuilder("<RequireVerifyDenomination>");
        synchronized (box) {
            box.recycler.forEach((v, n) -> {
                if (v < 500 && n > 0) b.append(denomination(v, n));
            });
        }
        return b.append("</RequireVerifyDenomination>").toString();
    }

    /**
     * A person takes the notes' collection bag out (out: the cassette's notes leave the machine) or
     * puts an empty one in (in); the machine tells its listener.
     */
    public void bag(boolean out) {
        if (out) {
            TreeMap<Integer, Integer> notes = new TreeMap<>();
            synchronized (box) {
                box.cassette.forEach((v, n) -> {
                    if (v >= 500 && n > 0) notes.put(v, n);
                });
                notes.forEach((v, n) -> box.cassette.put(v, 0));
            }
            event("<GlyCashierEvent devid=\"1\"><eventRemoved><DevicePositionId>21</DevicePositionId></eventRemoved></GlyCashierEvent>");
            event("<GlyCashierEvent devid=\"1\"><eventCassetteInventoryOnRemoval>" + cash(5, notes) + "</eventCassetteInventoryOnRemoval></GlyCashierEvent>");
        } else {
            event("<GlyCashierEvent devid=\"1\"><eventCassetteInventoryOnInsertion>" + cash(5, new TreeMap<>()) + "</eventCassetteInventoryOnInsertion></GlyCashierEvent>");
        }
    }

    /** A person closes the unit that was unlocked; the machine tells its listener its state. */
    public void close() {
        box.doorOpen = false;
        pushStatus();
    }

    private void status(int status, int amount) {
        event("<StatusChangeEvent><Status>" + status + "</Status>" + (amount >= 0 ? "<Amount>" + amount + "</Amount>" : "") + "</StatusChangeEvent>");
    }

    /** Sends one event to the registered listener, if any; a listener that is gone misses it. */
    private void event(String xml) {
        if (eventPort <= 0) return;
        try (Socket socket = new Socket(eventHost, eventPort)) {
            socket.getOutputStream().write(("<?xml version=\"1.0\"?><BbxEventRequest>" + xml + "</BbxEventRequest>\0").getBytes(StandardCharsets.US_ASCII));
        } catch (Exception ignored) {
            // no listener
        }
    }
}
