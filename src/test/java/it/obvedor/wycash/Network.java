package it.obvedor.wycash;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;

import standin.ServerStandIn;

/**
 * Test code: the device's network as Android reports it to the app, and the server stand-in that
 * the "wycash.server.url" setting points the app's hosts at.
 */
public final class Network {
    private Network() {
    }

    /** Makes Android report the active network as connected and reaching the internet, or not. */
    public static void online(boolean on) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        if (on) {
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** Starts the server stand-in on a free loopback port and points the setting at it. */
    public static ServerStandIn serve() throws IOException {
        ServerStandIn server = new ServerStandIn(0).start();
        System.setProperty("wycash.server.url", server.url());
        return server;
    }

    /**
     * The online shop (another program) places an order on the server stand-in's platform:
     * "NOME COGNOME HH:MM CODICExQTY ..." (delivery time today, catalogue product codes), then for a
     * customer asking for an invoice "; FIELD=VALUE; ..." (the billing fields: ragione_sociale,
     * piva, cf, indirizzo, city, cap, provincia, nazione, codice_sdi, pec, tipo_soggetto, nome,
     * cognome). Returns the platform's reply.
     */
    public static String placeOrder(String line) throws Exception {
        String[] parts = line.split(";");
        String[] w = parts[0].trim().split("\\s+");
        org.json.JSONArray righe = new org.json.JSONArray();
        for (int i = 3; i < w.length; i++) {
            String[] cq = w[i].split("x(?=\\d+$)");
            righe.put(new org.json.JSONObject().put("codice", cq[0]).put("qty", cq.length > 1 ? Integer.parseInt(cq[1]) : 1));
        }
        org.json.JSONObject body = new org.json.JSONObject().put("nome", w[0]).put("cognome", w[1]).put("ora_consegna", w[2]).put("righe", righe);
        org.json.JSONObject billing = new org.json.JSONObject();
        for (int i = 1; i < parts.length; i++) {
            String[] field = parts[i].split("=", 2);
            billing.put(field[0].trim(), field.length > 1 ? field[1].trim() : "");
        }
        if (parts.length > 1) {
            body.put("fatturazione", billing);
        }
        return post("/shop/orders/new", body.toString());
    }

    /** Posts text to a path of the server stand-in the setting points at; returns its reply. */
    public static String post(String path, String text) throws IOException {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(System.getProperty("wycash.server.url") + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
    }

    /** Stops the stand-in and clears the setting. */
    public static void stop(ServerStandIn server) {
        System.clearProperty("wycash.server.url");
        if (server != null) {
            server.stop();
        }
    }
}
