// Stand-in for the HTTP layer of the payment maker's cloud clients (SumUp, Dojo, Fabrick, Get Your
// Bill). The URLs stay as the services name them; the setting "wycash.server.url" points every host
// at this machine (see HttpRequestMaker.route).
package it.brasabex.eletronicpayment.network;

import it.brasabex.library.network.HttpResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class CloudRequest {

    private CloudRequest() {
    }

    public static String local(String url) throws Exception {
        return it.brasabex.library.network.HttpRequestMaker.route(url);
    }

    /**
     * Returns the reply as HttpResponse(code, json): an array body comes wrapped as {"items": [...]};
     * the message is the body's "message", or the transport error's text with code 503.
     */
    public static HttpResponse send(String method, String url, Map<String, String> headers, JSONObject body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(local(url)).openConnection();
            c.setRequestMethod(method);
            c.setConnectTimeout(10000);
            c.setReadTimeout(30000);
            c.setRequestProperty("Content-Type", "application/json");
            c.setRequestProperty("Accept", "application/json");
            if (headers != null) for (Map.Entry<String, String> h : headers.entrySet()) c.setRequestProperty(h.getKey(), h.getValue());
            if (body != null) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = c.getResponseCode();
            InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
            String text = "";
            if (in != null) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
                in.close();
                text = buf.toString("UTF-8").trim();
            }
            JSONObject json = text.startsWith("[") ? new JSONObject().put("items", new JSONArray(text))
                    : text.startsWith("{") ? new JSONObject(text) : new JSONObject();
            HttpResponse response = new HttpResponse(code, json);
            response.setMessage(json.optString("message", code < 400 ? null : text.isEmpty() ? "HTTP " + code : text));
            return response;
        } catch (Exception e) {
            HttpResponse response = new HttpResponse(503, new JSONObject());
            response.setMessage(e.getMessage() == null ? e.toString() : e.getMessage());
            return response;
        }
    }
}
