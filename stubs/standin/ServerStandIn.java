/*
 * Stand-in for the servers the app calls (licence and core host, cloud host, Satispay proxy, mail
 * and invoicing services, downloads), which can't be had: one small local HTTP server. The app's
 * fixed hosts reach it through the "wycash.server.url" setting (see HttpRequestMaker). The licence
 * endpoints always refuse: every activation code is unknown and every stored licence is disabled.
 *
 * Start: java -cp <the app's class path> standin.ServerStandIn [PORT]   (0 or none: a free port)
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class ServerStandIn {
    /** The last path segments of the licence endpoints, as ApiController builds them. */
    private static final String[] LICENCE_PATHS = {
            "/activateLicence", "/checkLicence", "/getLicenceAgreement", "/acceptLicence", "/checkUpdates"};
    /** The Code the app reads as "unknown activation code" and "licence disabled". */
    static final int REFUSED = 404;

    private final HttpServer server;

    public ServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        CloudEndpoints.register(server);
        server.createContext("/cloud-a.example/api/satispay.api.php", new SatispayEndpoints());
        DigitalReceiptEndpoints receipts = new DigitalReceiptEndpoints();
        server.createContext("/core-a.example/api/obvedor.api.php/token", receipts);
        server.createContext("/core-a.example/api/obvedor.api.php/scontrino-digitale/", receipts);
        server.createContext("/mandrillapp.com/api/1.0/messages/send", receipts);
        InvoicingEndpoints.register(server);
        CloudPosEndpoints.register(server);
        ViesEndpoints.register(server);
        server.createContext("/www.tabaccai.it/", new PriceListHost());
    }

    public ServerStandIn start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL (scheme, host and port) to give the "wycash.server.url" setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        for (String licence : LICENCE_PATHS) {
            if (path.endsWith(licence)) {
                // The contract's acceptance is read by its HTTP status alone: it is refused by status too.
                reply(exchange, licence.equals("/acceptLicence") ? REFUSED : 200, "{\"Code\":" + REFUSED + ",\"Message\":\"Licenza non riconosciuta\"}");
                return;
            }
        }
        reply(exchange, 404, "{\"Code\":404,\"Message\":\"Endpoint sconosciuto: " + path + "\"}");
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        ServerStandIn server = new ServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
        System.out.println("server stand-in at " + server.url());
    }
}
