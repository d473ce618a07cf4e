/*
 * Stand-in for the cloud APIs of the card terminals the app drives over the internet, part of the
 * server stand-in: SumUp's (Solo readers paired to a merchant, checkouts sent to a reader, the
 * transactions by the client's id) and Dojo's (the account's terminals, payment intents, terminal
 * sessions). A reader is paired with the pairing code it shows; a Dojo terminal is on the account
 * once it comes online (terminal(), the driver's "cloudpos dojo TID" step). A payment stays pending
 * at its terminal until the cardholder pays or declines there (cardholder(), "cloudpos accept|decline")
 * or the app cancels the session.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CloudPosEndpoints {
    /** SumUp readers by merchant code, each {id, name, status}. */
    private static final Map<String, JSONArray> READERS = new LinkedHashMap<>();
    /** SumUp checkouts by client transaction id. */
    private static final Map<String, JSONObject> CHECKOUTS = new LinkedHashMap<>();
    /** Dojo terminals {id, tid, status}, payment intents and terminal sessions by id. */
    private static final JSONArray TERMINALS = new JSONArray();
    private static final Map<String, JSONObject> INTENTS = new LinkedHashMap<>();
    private static final Map<String, JSONObject> SESSIONS = new LinkedHashMap<>();
    /** The payments waiting at a terminal for the cardholder, oldest first (checkouts and sessions). */
    private static final List<JSONObject> PENDING = new ArrayList<>();

    public static void register(HttpServer server) {
        server.createContext("/api.sumup.com/v0.1/", CloudPosEndpoints::sumup);
        server.createContext("/api.dojo.tech/", CloudPosEndpoints::dojo);
    }

    private static void sumup(HttpExchange exchange) throws IOException {
        String[] p = exchange.getRequestURI().getPath().split("/"); // "", host, v0.1, merchants, CODE, readers, [ID, checkout] or me, transactions
        String method = exchange.getRequestMethod();
        try {
            JSONObject in = body(exchange);
            synchronized (PENDING) {
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                // Any non-blank Bearer token is accepted here, unlike SumUp, which rejects an API
                // key or access token it did not issue.
                if (auth == null || !auth.matches("Bearer \\S+")) {
                    reply(exchange, 401, new JSONObject().put("message", "api key mancante"));
                } else if (p.length == 5 && p[4].equals("transactions")) {
                    String id = exchange.getRequestURI().getQuery().replaceFirst("^client_transaction_id=", "");
                    JSONObject checkout = CHECKOUTS.get(java.net.URLDecoder.decode(id, "UTF-8"));
                    reply(exchange, checkout == null ? 404 : 200, checkout == null ? new JSONObject().put("message", "transazione sconosciuta") : checkout);
                } else if (p.length == 6 && p[3].equals("merchants") && p[5].equals("readers")) {
                    JSONArray readers = READERS.computeIfAbsent(p[4], m -> new JSONArray());
                    if (method.equals("GET")) {
                        reply(exchange, 200, readers);
                    } else if (!in.optString("pairing_code").matches("[A-Z0-9]{8,9}") || find(readers, "id", "rdr_" + in.optString("pairing_code")) != null) {
                        reply(exchange, 422, new JSONObject().put("errors", new JSONObject().put("pairing_code", "non valido o già associato")));
                    } else {
                        JSONObject reader = new JSONObject().put("id", "rdr_" + in.optString("pairing_code")).put("name", in.optString("name")).put("status", "paired");
                        readers.put(reader);
                        reply(exchange, 201, reader);
                    }
                } else if (p.length >= 7 && p[3].equals("merchants") && p[5].equals("readers")) {
                    JSONArray readers = READERS.computeIfAbsent(p[4], m -> new JSONArray());
                    JSONObject reader = find(readers, "id", p[6]);
                    if (reader == null) {
                        reply(exchange, 404, new JSONObject().put("errors", new JSONObject().put("reader", "non associato")));
                    } else if (method.equals("DELETE")) {
                        readers.remove(index(readers, reader));
                        reply(exchange, 200, new JSONObject());
                    } else {
                        long cents = in.getJSONObject("total_amount").getLong("value");
                        String id = in.getString("client_transaction_id");
                        if (cents <= 0 || CHECKOUTS.containsKey(id)) {
                            reply(exchange, 422, new JSONObject().put("errors", new JSONObject().put("checkout", cents <= 0 ? "importo non valido" : "transazione già esistente")));
                        } else {
                            JSONObject checkout = new JSONObject().put("client_transaction_id", id).put("amount", cents).put("reader", reader.getString("name")).put("status", "PENDING");
                            CHECKOUTS.put(id, checkout);
                            PENDING.add(checkout);
                            reply(exchange, 201, new JSONObject().put("data", new JSONObject().put("client_transaction_id", id)));
                        }
                    }
                } else {
                    reply(exchange, 404, new JSONObject().put("message", "endpoint sconosciuto"));
                }
            }
        } catch (JSONException | RuntimeException e) {
            reply(exchange, 400, "{\"message\":\"" + String.valueOf(e.getMessage()).replace('"', '\'') + "\"}");
        }
    }

    private static void dojo(HttpExchange exchange) throws IOException {
        String[] p = exchange.getRequestURI().getPath().split("/"); // "", host, terminals|payment-intents|terminal-sessions, [ID, cancel]
        try {
            JSONObject in = body(exchange);
            synchronized (PENDING) {
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                // Any non-blank Basic credential passes here, unlike Dojo, which rejects a secret
                // key that does not belong to an account.
                if (auth == null || !auth.matches("Basic \\S+")) {
                    reply(exchange, 401, new JSONObject().put("message", "api key non valida"));
                } else if (p.length == 3 && p[2].equals("terminals")) {
                    reply(exchange, 200, TERMINALS);
                } else if (p.length == 3 && p[2].equals("payment-intents")) {
                    long cents = in.getJSONObject("amount").getLong("value");
                    if (cents <= 0) {
                        reply(exchange, 400, new JSONObject().put("message", "importo non valido"));
                        return;
                    }
                    JSONObject intent = new JSONObject().put("id", "pi_" + (INTENTS.size() + 1)).put("amount", in.getJSONObject("amount"))
                            .put("reference", in.optString("reference")).put("status", "Created");
                    INTENTS.put(intent.getString("id"), intent);
                    reply(exchange, 201, intent);
                } else if (p.length == 3 && p[2].equals("terminal-sessions")) {
                    JSONObject terminal = find(TERMINALS, "id", in.optString("terminalId"));
                    JSONObject intent = INTENTS.get(in.getJSONObject("details").getJSONObject("sale").optString("paymentIntentId"));
                    if (terminal == null || intent == null) {
                        reply(exchange, 404, new JSONObject().put("message", terminal == null ? "terminale sconosciuto" : "payment intent sconosciuto"));
                        return;
                    }
                    JSONObject session = new JSONObject().put("id", "ts_" + (SESSIONS.size() + 1)).put("status", "InitiateRequested")
                            .put("tid", terminal.getString("tid")).put("amount", intent.getJSONObject("amount").getLong("value"));
                    SESSIONS.put(session.getString("id"), session);
                    PENDING.add(session);
                    reply(exchange, 201, session);
                } else if (p.length >= 4 && p[2].equals("terminal-sessions") && SESSIONS.containsKey(p[3])) {
                    JSONObject session = SESSIONS.get(p[3]);
                    if (p.length == 5 && p[4].equals("cancel") && PENDING.remove(session)) {
                        session.put("status", "Canceled");
                    }
                    reply(exchange, 200, session);
                } else {
                    reply(exchange, 404, new JSONObject().put("message", "endpoint sconosciuto"));
                }
            }
        } catch (JSONException | RuntimeException e) {
            reply(exchange, 400, "{\"message\":\"" + String.valueOf(e.getMessage()).replace('"', '\'') + "\"}");
        }
    }

    /** A Dojo terminal with that TID comes online on the account. */
    public static String terminal(String tid) throws JSONException {
        synchronized (PENDING) {
            TERMINALS.put(new JSONObject().put("id", "tm_" + tid).put("tid", tid).put("status", "Available").put("updatedAt", "2026-01-01T08:00:00"));
            return "Dojo terminal " + tid + " online";
        }
    }

    /** The cardholder pays or declines the oldest payment waiting at a terminal. */
    public static String cardholder(boolean pays) throws JSONException {
        synchronized (PENDING) {
            if (PENDING.isEmpty()) {
                return "no payment waiting at a terminal";
            }
            JSONObject payment = PENDING.remove(0);
            boolean sumup = payment.has("client_transaction_id");
            payment.put("status", sumup ? (pays ? "SUCCESSFUL" : "FAILED") : (pays ? "Captured" : "Declined"));
            if (!sumup) {
                payment.put("receipt", "TID " + payment.getString("tid") + "\nACQUISTO\nIMPORTO EUR " + String.format(java.util.Locale.ITALY, "%.2f", payment.getLong("amount") / 100.0)
                        + "\n" + (pays ? "TRANSAZIONE ESEGUITA" : "TRANSAZIONE NEGATA"));
            }
            return payment.toString();
        }
    }

    private static JSONObject find(JSONArray list, String key, String value) {
        for (int i = 0; i < list.length(); i++) {
            if (value.equals(list.optJSONObject(i).optString(key))) {
                return list.optJSONObject(i);
            }
        }
        return null;
    }

    private static int index(JSONArray list, JSONObject item) {
        for (int i = 0; i < list.length(); i++) {
            if (list.opt(i) == item) {
                return i;
            }
        }
        return -1;
    }

    private static JSONObject body(HttpExchange exchange) throws IOException, JSONException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? new JSONObject() : new JSONObject(text);
    }

    private static void reply(HttpExchange exchange, int status, Object json) throws IOException {
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
