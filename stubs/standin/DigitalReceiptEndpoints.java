/*
 * Stand-in for the core host's digital receipt service (ApiController: /api/obvedor.api.php/token
 * and /scontrino-digitale/new) and the mail service SendMailWorker posts to (/api/1.0/messages/send),
 * part of the server stand-in. It hands out tokens, keeps each receipt PDF uploaded with a token
 * it gave and answers a link that serves that PDF back, and keeps each message it is sent
 * (recipient, subject, attachment), answering "sent", or "invalid" for an address it can't read.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DigitalReceiptEndpoints implements HttpHandler {
    private static final List<String> tokens = new ArrayList<>();
    /** The receipts kept, by the name in their link. */
    private static final Map<String, byte[]> receipts = new LinkedHashMap<>();
    /** The messages kept, as sent. */
    private static final List<JSONObject> mails = new ArrayList<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        try {
            synchronized (receipts) {
                if (path.endsWith("/token")) {
                    String token = UUID.randomUUID().toString();
                    tokens.add(token);
                    reply(exchange, 200, "application/json", new JSONObject().put("token", token).toString().getBytes(StandardCharsets.UTF_8));
                } else if (path.endsWith("/scontrino-digitale/new")) {
                    upload(exchange, body);
                } else if (path.contains("/scontrino-digitale/") && receipts.containsKey(path.substring(path.lastIndexOf('/') + 1))) {
                    reply(exchange, 200, "application/pdf", receipts.get(path.substring(path.lastIndexOf('/') + 1)));
                } else if (path.endsWith("/messages/send")) {
                    JSONObject message = new JSONObject(new String(body, StandardCharsets.UTF_8)).getJSONObject("message");
                    JSONArray result = new JSONArray();
                    JSONArray to = message.getJSONArray("to");
                    for (int i = 0; i < to.length(); i++) {
                        String email = to.getJSONObject(i).getString("email");
                        // The status comes only from this pattern check on the address and no mail
                        // is delivered, whereas a real mail service sends the message.
                        result.put(new JSONObject().put("email", email).put("status", email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? "sent" : "invalid"));
                    }
                    mails.add(message);
                    reply(exchange, 200, "application/json", new JSONObject().put("result", result).toString().getBytes(StandardCharsets.UTF_8));
                } else {
                    reply(exchange, 404, "application/json", "{\"status\":404,\"message\":\"non trovato\"}".getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (JSONException e) {
            reply(exchange, 400, "application/json", "{\"status\":400,\"message\":\"richiesta non valida\"}".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A multipart form with the fields "filename" and "sc_digitale" (the PDF), sent with a token given here. */
    private void upload(HttpExchange exchange, byte[] body) throws IOException, JSONException {
        if (!tokens.contains(exchange.getRequestHeaders().getFirst("X-Token"))) {
            reply(exchange, 200, "application/json", new JSONObject().put("status", 401).put("message", "Token non valido").toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        String name = null;
        byte[] pdf = null;
        int at = indexOf(body, boundary, 0);
        while (at >= 0) {
            int start = at + boundary.length;
            int next = indexOf(body, boundary, start);
            if (next < 0) {
                break;
            }
            String part = new String(body, start, next - start, StandardCharsets.ISO_8859_1);
            int headEnd = part.indexOf("\r\n\r\n");
            byte[] content = Arrays.copyOfRange(body, start + headEnd + 4, next - 2);
            if (part.startsWith("\r\nContent-Disposition: form-data; name=\"filename\"")) {
                name = new String(content, StandardCharsets.UTF_8);
            } else if (part.startsWith("\r\nContent-Disposition: form-data; name=\"sc_digitale\"")) {
                pdf = content;
            }
            at = next;
        }
        if (name == null || pdf == null || !new String(pdf, 0, Math.min(5, pdf.length), StandardCharsets.ISO_8859_1).equals("%PDF-")) {
            reply(exchange, 200, "application/json", new JSONObject().put("status", 400).put("message", "File mancante").toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        receipts.put(name + ".pdf", pdf);
        String link = "http://" + exchange.getRequestHeaders().getFirst("Host")
                + exchange.getRequestURI().getPath().replace("/new", "/" + name + ".pdf");
        reply(exchange, 200, "application/json", new JSONObject().put("endpoint", link).toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The messages the mail service was sent, oldest first. */
    public static List<JSONObject> mails() {
        synchronized (receipts) {
            return new ArrayList<>(mails);
        }
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
