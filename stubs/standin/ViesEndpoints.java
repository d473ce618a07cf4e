/*
 * Stand-in for the core host's VAT-number lookup (VIESApi, the register of companies by VAT number),
 * on the server stand-in. It answers from the companies registered on it: POST /vies with
 * "NUMBER COUNTRY CAP PROVINCIA NAME; ADDRESS; CITY" registers one (the register is another party:
 * the driver's `vies` step). The app's request {"vat": NUMBER} (URL-encoded) gets code 0 and the
 * company's fields, URL-encoded ("/" kept) as the app decodes them, or code -3 for a number not registered.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ViesEndpoints {
    /** The registered companies by VAT number. */
    private final Map<String, JSONObject> companies = new LinkedHashMap<>();

    /** Joins the lookup (both products' core hosts) and the register to the server stand-in. */
    public static void register(HttpServer server) {
        ViesEndpoints e = new ViesEndpoints();
        for (String path : new String[]{"/core-a.example/api/obvedor.api.php/VIESApi", "/core-b.example/api/wendy.php/wendy/VIESApi", "/vies"}) {
            server.createContext(path, ex -> {
                synchronized (e) {
                    e.handle(ex);
                }
            });
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        String reply;
        try {
            reply = ex.getRequestURI().getPath().equals("/vies") ? registerCompany(body) : lookUp(new JSONObject(body));
        } catch (Exception e) {
            reply = "{\"code\":-1,\"message\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(out);
        }
    }

    private String registerCompany(String line) throws JSONException {
        String[] w = line.split("\\s+", 5);
        String[] rest = w[4].split("\\s*;\\s*", 3);
        companies.put(w[0], new JSONObject().put("countryCode", w[1]).put("cap", w[2]).put("provincia", w[3])
                .put("businessname", rest[0]).put("address", rest[1]).put("city", rest[2]));
        return "registered " + w[1] + " " + w[0] + ": " + rest[0];
    }

    private String lookUp(JSONObject request) throws JSONException {
        String vat = URLDecoder.decode(request.getString("vat"), StandardCharsets.UTF_8);
        JSONObject company = companies.get(vat);
        if (company == null) {
            return new JSONObject().put("code", -3).put("message", "VAT number not found").toString();
        }
        JSONObject reply = new JSONObject().put("code", 0);
        for (Iterator<String> keys = company.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // URL-encoded with "/" left as it is: the app turns a "/" of the address into "-" before decoding
            reply.put(key, URLEncoder.encode(company.getString(key), StandardCharsets.UTF_8).replace("%2F", "/"));
        }
        return reply.toString();
    }
}
