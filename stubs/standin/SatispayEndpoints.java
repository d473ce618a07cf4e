/*
 * Stand-in for the Satispay proxy the app calls (SatisPayController: /api/satispay.api.php/auth,
 * payment-create, payment, payments, payment-update), part of the server stand-in. It keeps the
 * activated tokens and the payments it was asked to create or a payer sent to the shop (send());
 * a payment stays PENDING until the payer accepts or refuses it in the payer's app (payer(), the
 * driver's "satispay" step) or the shop accepts or cancels it (payment-update), and is expired once
 * its expiration date passes.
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class SatispayEndpoints implements HttpHandler {
    /** The payments of every stand-in started in this process, so the payer's app can reach them. */
    private static final Map<String, JSONObject> PAYMENTS = new LinkedHashMap<>();
    /** The activated tokens and their key ids (the shops). */
    private static final Map<String, String> keyIds = new LinkedHashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String call = path.substring(path.lastIndexOf('/') + 1);
        try {
            JSONObject in = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            synchronized (PAYMENTS) {
                if (call.equals("auth")) {
                    auth(exchange, in.optString("token"));
                    return;
                }
                if (!keyIds.containsValue(in.optString("keyId"))) {
                    reply(exchange, 401, new JSONObject().put("message", "keyId sconosciuto"));
                    return;
                }
                switch (call) {
                    case "payment-create":
                        create(exchange, in);
                        break;
                    case "payment":
                        payment(exchange, own(in));
                        break;
                    case "payments":
                        list(exchange, in);
                        break;
                    case "payment-update":
                        update(exchange, in);
                        break;
                    default:
                        reply(exchange, 404, new JSONObject().put("message", "endpoint sconosciuto"));
                }
            }
        } catch (JSONException e) {
            reply(exchange, 400, "{\"message\":\"" + e.getMessage().replace('"', '\'') + "\"}");
        }
    }

    /** An activation code (six letters or digits) gives a key id once; a second time it is refused. */
    private void auth(HttpExchange exchange, String token) throws IOException, JSONException {
        if (!token.matches("[A-Za-z0-9]{6}")) {
            reply(exchange, 400, new JSONObject().put("message", "token non valido"));
        } else if (keyIds.containsKey(token)) {
            reply(exchange, 403, new JSONObject().put("message", "token già attivato"));
        } else {
            String keyId = "key-" + Integer.toHexString((token + keyIds.size()).hashCode());
            keyIds.put(token, keyId);
            reply(exchange, 200, new JSONObject().put("keyId", keyId));
        }
    }

    private void create(HttpExchange exchange, JSONObject in) throws IOException, JSONException {
        long amount = in.getLong("amount");
        if (amount <= 0) {
            reply(exchange, 400, new JSONObject().put("message", "importo non valido"));
            return;
        }
        String id = String.format(Locale.ROOT, "pay-%04d", PAYMENTS.size() + 1);
        JSONObject p = new JSONObject().put("id", id).put("type", "TO_BUSINESS").put("amount_unit", amount)
                .put("currency", "EUR").put("status", "PENDING").put("code_identifier", "SATIS-" + id)
                .put("insert_date", format(new Date())).put("expire_date", in.getString("expirationDate"))
                .put("keyId", in.getString("keyId"));
        PAYMENTS.put(id, p);
        reply(exchange, 200, new JSONObject().put("payment", shown(p)));
    }

    /** The payment named in the request, if it is the asking shop's. */
    private static JSONObject own(JSONObject in) throws JSONException {
        JSONObject p = PAYMENTS.get(in.getString("paymentId"));
        return p != null && p.getString("keyId").equals(in.getString("keyId")) ? p : null;
    }

    private void payment(HttpExchange exchange, JSONObject p) throws IOException, JSONException {
        if (p == null) {
            reply(exchange, 404, new JSONObject().put("message", "pagamento sconosciuto"));
        } else {
            reply(exchange, 200, new JSONObject().put("payment", shown(p)));
        }
    }

    /** The payments with the status asked for, oldest first, a page of at most limit after startingAfter. */
    private void list(HttpExchange exchange, JSONObject in) throws IOException, JSONException {
        List<JSONObject> found = new ArrayList<>();
        boolean after = !in.has("startingAfter");
        for (JSONObject p : PAYMENTS.values()) {
            JSONObject s = shown(p);
            if (after && p.getString("keyId").equals(in.getString("keyId")) && s.getString("status").equals(in.getString("status")) && !s.getBoolean("expired")) {
                found.add(s);
            }
            after |= p.getString("id").equals(in.optString("startingAfter"));
        }
        int limit = in.getInt("limit");
        JSONArray data = new JSONArray();
        for (int i = 0; i < Math.min(limit, found.size()); i++) {
            data.put(found.get(i));
        }
        reply(exchange, 200, new JSONObject().put("payments",
                new JSONObject().put("data", data).put("has_more", found.size() > limit)));
    }

    /** ACCEPT takes a pending payment, CANCEL drops a pending one, CANCEL_OR_REFUND also gives back an accepted one. */
    private void update(HttpExchange exchange, JSONObject in) throws IOException, JSONException {
        JSONObject p = own(in);
        if (p == null) {
            reply(exchange, 404, new JSONObject().put("message", "pagamento sconosciuto"));
            return;
        }
        String status = shown(p).getString("status");
        String action = in.getString("paymentAction");
        boolean pending = status.equals("PENDING") && !shown(p).getBoolean("expired");
        if (action.equals("ACCEPT") && pending) {
            p.put("status", "ACCEPTED");
        } else if (action.equals("CANCEL") && pending || action.equals("CANCEL_OR_REFUND") && !status.equals("CANCELED")) {
            p.put("status", "CANCELED");
        } else {
            reply(exchange, 400, new JSONObject().put("message", "pagamento " + status));
            return;
        }
        reply(exchange, 200, new JSONObject().put("payment", shown(p)));
    }

    /**
     * The payer's part, in the payer's app: sends cents to the shop last activated, as a payment
     * it accepts or refuses from its list; returns it, or null when no shop is activated.
     */
    public static JSONObject send(long cents, String payer) throws JSONException {
        synchronized (PAYMENTS) {
            if (keyIds.isEmpty()) {
                return null;
            }
            String id = String.format(Locale.ROOT, "pay-%04d", PAYMENTS.size() + 1);
            JSONObject p = new JSONObject().put("id", id).put("type", "TO_BUSINESS").put("amount_unit", cents)
                    .put("currency", "EUR").put("status", "PENDING").put("sender", new JSONObject().put("name", payer))
                    .put("insert_date", format(new Date())).put("expire_date", format(new Date(System.currentTimeMillis() + 600000)))
                    .put("keyId", new ArrayList<>(keyIds.values()).get(keyIds.size() - 1));
            PAYMENTS.put(id, p);
            return shown(p);
        }
    }

    /**
     * The payer's part, in the payer's app: accepts (true) or refuses the oldest payment still
     * pending; returns it, or null when none is pending.
     */
    public static JSONObject payer(boolean accept) throws JSONException {
        synchronized (PAYMENTS) {
            for (JSONObject p : PAYMENTS.values()) {
                JSONObject s = shown(p);
                if (s.getString("status").equals("PENDING") && !s.getBoolean("expired")) {
                    p.put("status", accept ? "ACCEPTED" : "CANCELED");
                    return shown(p);
                }
            }
            return null;
        }
    }

    /** The payment as the API shows it: expired once its expiration date has passed while pending. */
    private static JSONObject shown(JSONObject p) throws JSONException {
        JSONObject s = new JSONObject(p.toString());
        s.remove("keyId");
        boolean late;
        try {
            late = format().parse(p.getString("expire_date")).before(new Date());
        } catch (java.text.ParseException e) {
            late = false;
        }
        return s.put("expired", late && p.getString("status").equals("PENDING"));
    }

    private static SimpleDateFormat format() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    private static String format(Date d) {
        return format().format(d);
    }

    private static void reply(HttpExchange exchange, int status, JSONObject json) throws IOException {
        reply(exchange, status, json.toString());
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
