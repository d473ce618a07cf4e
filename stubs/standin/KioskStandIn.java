package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for a self-order kiosk (WyKiosk) as the counter's WykioskController reaches it: a TCP
 * server on this machine, one JSON line asked and one answered per connection, each connection on
 * its own thread (the counter keeps the order connection open while it asks for the token on a
 * second one). It holds the orders placed on it (rows of code, quantity and price); a request of
 * type 20 for an order it holds gets a new token for that order, a request of type 10 with that
 * token gets the order's rows. An unknown order answers 404, a wrong token 403.
 */
public class KioskStandIn implements Runnable {
    private final ServerSocket serverSocket;
    private final Map<Long, JSONObject> orders = new HashMap<>();
    private final Map<Long, String> tokens = new HashMap<>();

    public KioskStandIn(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this, "kiosk-" + port);
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** A customer's order placed on the kiosk: each row "CODE*QTY*PRICE". */
    public synchronized void placeOrder(long orderId, String... rows) throws JSONException {
        JSONArray list = new JSONArray();
        for (String row : rows) {
            String[] p = row.split("\\*");
            double qty = Double.parseDouble(p[1]);
            double prezzo = Double.parseDouble(p[2]);
            list.put(new JSONObject().put("codice", p[0]).put("descrizione", p[0]).put("tipo", "P").put("qty", qty)
                    .put("prezzo", prezzo).put("prezzoTotale", Math.round(qty * prezzo * 100) / 100.0).put("varianti", new JSONArray()));
        }
        orders.put(orderId, new JSONObject().put("rows", list).put("codiceCoupon", "").put("scontoCoupon", 0));
    }

    synchronized JSONObject answer(JSONObject request) throws JSONException {
        long orderId = request.getLong("orderId");
        if (!orders.containsKey(orderId)) {
            return new JSONObject().put("StatusCode", 404);
        }
        if (request.getInt("typeOfRequest") == 20) {
            String token = UUID.randomUUID().toString();
            tokens.put(orderId, token);
            return new JSONObject().put("StatusCode", 200).put("token", token);
        }
        if (!request.optString("token").equals(tokens.get(orderId))) {
            return new JSONObject().put("StatusCode", 403);
        }
        return new JSONObject().put("StatusCode", 200).put("order", orders.get(orderId));
    }

    @Override
    public void run() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                new Thread(() -> serve(socket), "kiosk-connection").start();
            } catch (IOException e) {
                // the server stopped
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket;
             BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
             PrintWriter out = new PrintWriter(s.getOutputStream(), true)) {
            String line = in.readLine();
            if (line != null) {
                out.println(answer(new JSONObject(line)));
            }
        } catch (IOException | JSONException e) {
            // the counter closed the connection
        }
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }
}
