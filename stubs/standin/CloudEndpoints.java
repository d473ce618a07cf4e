/*
 * Stand-in for the cloud platform the app talks to (part of ServerStandIn): the Wydelivery online
 * shop's platform (catalogue sync2, orders get and status changes), the Wystat sales statistics
 * (sales/v2, sales/cancelled, sales/resync) and the Wybackup store on the core host (wybackup/new,
 * list, get, delete, photo/list, photo/get, photo/delete and the /api/tmp/ downloads). It keeps in
 * memory what it is sent and answers from that. The online shop, another program, places orders
 * with POST /shop/orders/new {nome, cognome, ora_consegna "HH:mm", righe: [{codice, qty}, ...],
 * fatturazione: {ragione_sociale, piva, cf, ...}}: an order is made of the catalogue products the
 * platform was sent, with their prices; a customer who asks for an invoice sends billing data, kept
 * with the order under its own billing id.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CloudEndpoints {
    /** Catalogue sent with sync2: categories and products by id, VAT rates, deleted product ids. */
    public final Map<Long, JSONObject> categories = new LinkedHashMap<>();
    public final Map<Long, JSONObject> products = new LinkedHashMap<>();
    public final List<Long> deleted = new ArrayList<>();
    public JSONArray rates = new JSONArray();
    /** Orders placed by the shop, by id; "stato" 0 until the app confirms them. */
    public final Map<Long, JSONObject> orders = new LinkedHashMap<>();
    /** Sales data sent to Wystat, cancelled sales and the days asked to be resent. */
    public final List<JSONObject> sales = new ArrayList<>();
    public final List<JSONObject> cancelled = new ArrayList<>();
    public final List<String> resyncDays = new ArrayList<>();
    /** Backups by piva then file name (database copies and image zips), and files ready to download. */
    public final Map<String, Map<String, Stored>> backups = new LinkedHashMap<>();
    public final Map<String, Map<String, Stored>> photos = new LinkedHashMap<>();
    public final Map<String, byte[]> tmp = new LinkedHashMap<>();
    private long nextRow = 1;
    /** The last billing id given to the billing data a shop customer sent. */
    private long billings;
    /** The billing fields of an order, as the shop's form sends them (empty when left blank). */
    private static final String[] BILLING = {"ragione_sociale", "piva", "cf", "indirizzo", "city", "cap", "provincia", "nazione",
            "codice_sdi", "pec", "nome", "cognome"};
    /** The endpoints of the server started last (one server a run). */
    public static CloudEndpoints latest;

    public static final class Stored {
        public final byte[] data;
        public final String date;
        final int type;

        Stored(byte[] data, int type) {
            this.data = data;
            this.type = type;
            this.date = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date());
        }
    }

    /** What the platform keeps, for a reader. */
    @Override
    public synchronized String toString() {
        StringBuilder b = new StringBuilder("platform: categories " + categories.values() + "\n  products " + products.size());
        for (JSONObject p : products.values()) {
            b.append(" ").append(p.optString("codice")).append("=").append(p.optDouble("importo"));
        }
        b.append("\n  deleted products ").append(deleted).append("\n  orders");
        for (JSONObject o : orders.values()) {
            b.append(" #").append(o.optLong("id")).append(" stato ").append(o.optInt("stato")).append(" totale ").append(o.optDouble("totale"));
            if (o.has("fatturazione")) {
                b.append(" fatturazione ").append(o.optLong("id_fatturazione")).append(" ").append(o.optJSONObject("fatturazione"));
            }
        }
        b.append("\nstatistics: sales ").append(sales.size());
        for (JSONObject v : sales) {
            b.append(" [id ").append(v.optLong("VenbanId")).append(" ").append(v.optDouble("TotaleEuro")).append("]");
        }
        b.append(", cancelled ").append(cancelled.size()).append(", days resent ").append(resyncDays);
        b.append("\nbackups:");
        for (Map.Entry<String, Map<String, Stored>> e : backups.entrySet()) {
            for (Map.Entry<String, Stored> f : e.getValue().entrySet()) {
                b.append(" ").append(e.getKey()).append("/").append(f.getKey()).append(" (").append(f.getValue().data.length).append(" bytes)");
            }
        }
        b.append("\nimage backups:");
        for (Map.Entry<String, Map<String, Stored>> e : photos.entrySet()) {
            for (Map.Entry<String, Stored> f : e.getValue().entrySet()) {
                b.append(" ").append(e.getKey()).append("/").append(f.getKey()).append(" (").append(f.getValue().data.length).append(" bytes)");
            }
        }
        return b.append("\ndownloads ready: ").append(tmp.keySet()).toString();
    }

    /** Joins the endpoints to the server: the cloud host's, the backup store's and the shop's. */
    public static CloudEndpoints register(HttpServer server) {
        CloudEndpoints c = new CloudEndpoints();
        for (String prefix : new String[]{"/cloud.example/api/service.php/", "/core-a.example/api/obvedor.api.php/wycash/wybackup/",
                "/core-a.example/api/tmp/", "/shop/"}) {
            server.createContext(prefix, c::handle);
        }
        latest = c;
        return c;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        try {
            if (path.contains("/api/tmp/")) {
                byte[] file = tmp.get(path.substring(path.lastIndexOf('/') + 1));
                send(ex, file == null ? 404 : 200, file == null ? new byte[0] : file, "application/octet-stream");
                return;
            }
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            JSONObject reply = type != null && type.startsWith("multipart/form-data")
                    ? upload(multipart(body, type.substring(type.indexOf("boundary=") + 9)))
                    : answer(path, new JSONObject(new String(body, StandardCharsets.UTF_8)));
            send(ex, 200, reply.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        } catch (Exception e) {
            send(ex, 500, ("{\"code\":500,\"message\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8), "application/json");
        }
    }

    private JSONObject answer(String path, JSONObject in) throws Exception {
        if (path.endsWith("/wydelivery/sync2")) {
            return sync(in);
        } else if (path.endsWith("/sales/v2")) {
            sales.add(in.getJSONObject("Data"));
            return new JSONObject().put("status", 0);
        } else if (path.endsWith("/sales/cancelled")) {
            cancelled.add(in.getJSONObject("Data"));
            return new JSONObject().put("status", 0);
        } else if (path.endsWith("/sales/resync")) {
            resyncDays.add(URLDecoder.decode(in.getString("FromDate"), "UTF-8"));
            return new JSONObject().put("code", 200);
        } else if (path.endsWith("/orders/get")) {
            JSONArray out = new JSONArray();
            JSONArray ids = new JSONArray();
            for (JSONObject o : orders.values()) {
                if (o.getInt("stato") == 0) {
                    out.put(o);
                    ids.put(o.getLong("id"));
                }
            }
            return new JSONObject().put("code", 200).put("orders", out).put("ids", ids);
        } else if (path.endsWith("/orders/status/changes")) {
            JSONArray ids = new JSONArray(in.getString("Ids"));
            for (int i = 0; i < ids.length(); i++) {
                if (!orders.containsKey(ids.getLong(i))) {
                    return new JSONObject().put("code", 404).put("message", "Ordine sconosciuto " + ids.get(i));
                }
            }
            for (int i = 0; i < ids.length(); i++) {
                orders.get(ids.getLong(i)).put("stato", Integer.parseInt(URLDecoder.decode(in.getString("Status"), "UTF-8")));
            }
            return new JSONObject().put("code", 200);
        } else if (path.endsWith("/shop/orders/new")) {
            return placeOrder(in);
        } else if (path.endsWith("/wybackup/list") || path.endsWith("/photo/list")) {
            JSONArray files = new JSONArray();
            Map<String, Stored> kept = (path.endsWith("/photo/list") ? photos : backups).get(decode(in.getString("piva")));
            if (kept != null) {
                for (Map.Entry<String, Stored> f : kept.entrySet()) {
                    files.put(new JSONObject().put("FileName", f.getKey()).put("Data", f.getValue().date).put("TypeOfBackup", f.getValue().type));
                }
            }
            return new JSONObject().put("code", 200).put("files", files);
        } else if (path.endsWith("/wybackup/get") || path.endsWith("/photo/get")) {
            Map<String, Stored> kept = (path.endsWith("/photo/get") ? photos : backups).get(decode(in.getString("piva")));
            Stored f = kept == null ? null : kept.get(decode(in.getString("fileName")));
            if (f == null) {
                return new JSONObject().put("code", 404).put("message", "Backup non trovato");
            }
            String name = "t" + (nextRow++) + "_" + decode(in.getString("fileName")).replaceAll("[^A-Za-z0-9._-]", "_");
            tmp.put(name, f.data);
            StringBuilder md5 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(f.data)) {
                md5.append(String.format("%02x", b));
            }
            return new JSONObject().put("code", 200).put("fileName", name).put("computedMd5", md5);
        } else if (path.endsWith("/wybackup/delete") || path.endsWith("/photo/delete")) {
            String name = decode(in.getString("fileName"));
            boolean gone = tmp.remove(name) != null;
            for (Map<String, Stored> kept : (path.endsWith("/photo/delete") ? photos : backups).values()) {
                gone |= kept.remove(name) != null;
            }
            return gone ? new JSONObject().put("code", 200) : new JSONObject().put("code", 404).put("message", "File non trovato");
        }
        return new JSONObject().put("code", 404).put("message", "Endpoint sconosciuto: " + path);
    }

    /** Keeps a page of the catalogue: categories, products (with the VAT rates) or deleted products. */
    private JSONObject sync(JSONObject in) throws Exception {
        JSONArray c = in.optJSONArray("Categorie");
        for (int i = 0; c != null && i < c.length(); i++) {
            categories.put(c.getJSONObject(i).getLong("id"), c.getJSONObject(i));
        }
        JSONArray p = in.optJSONArray("Prodotti");
        for (int i = 0; p != null && i < p.length(); i++) {
            products.put(p.getJSONObject(i).getLong("id"), p.getJSONObject(i));
        }
        if (in.has("Aliquote")) {
            rates = in.getJSONArray("Aliquote");
        }
        JSONArray d = in.optJSONArray("DeletedProdotti");
        for (int i = 0; d != null && i < d.length(); i++) {
            long id = d.getJSONObject(i).getLong("id");
            products.remove(id);
            deleted.add(id);
        }
        return new JSONObject().put("code", 0);
    }

    /** An order from the shop: each line a catalogue product by its code, at the price it was sent with. */
    private JSONObject placeOrder(JSONObject in) throws Exception {
        JSONArray lines = new JSONArray();
        double total = 0;
        long id = 1000 + orders.size() + 1;
        JSONArray righe = in.getJSONArray("righe");
        for (int i = 0; i < righe.length(); i++) {
            JSONObject product = null;
            for (JSONObject p : products.values()) {
                if (p.getString("codice").equalsIgnoreCase(righe.getJSONObject(i).getString("codice"))) {
                    product = p;
                }
            }
            if (product == null) {
                return new JSONObject().put("code", 404).put("message", "Prodotto non in catalogo: " + righe.getJSONObject(i).getString("codice"));
            }
            int qty = righe.getJSONObject(i).getInt("qty");
            double price = product.getDouble("importo");
            total += qty * price;
            lines.put(new JSONObject().put("id", id * 100 + i + 1).put("id_prodotto", product.getLong("id")).put("qty", qty)
                    .put("id_listino", product.getInt("idListino")).put("prezzo_singolo", price).put("totale", qty * price)
                    .put("descrizione_prodotto", product.getString("descrizione")).put("varianti", new JSONArray()));
        }
        Date now = new Date();
        JSONObject customer = new JSONObject().put("nome", in.getString("nome")).put("cognome", in.getString("cognome"))
                .put("email", in.optString("email", "")).put("phone", in.optString("phone", ""));
        JSONObject order = new JSONObject().put("id", id).put("stato", 0).put("id_fatturazione", 0).put("id_cliente", id)
                .put("customer", customer).put("indirizzo_consegna", in.optString("indirizzo", ""))
                .put("data_consegna", new SimpleDateFormat("yyyy-MM-dd").format(now)).put("ora_consegna", in.getString("ora_consegna") + ":00")
                .put("importo_consegna", 0).put("totale_netto", total).put("totale", total).put("importo_sconto_coupon", 0)
                .put("tipo_consegna", in.optInt("tipo_consegna", 1)).put("tipo_pagamento", in.optInt("tipo_pagamento", 1))
                .put("codice_coupon", "").put("note", in.optString("note", "")).put("nome_consegna", in.getString("nome"))
                .put("cognome_consegna", in.getString("cognome")).put("latitudine_consegna", 0).put("longitudine_consegna", 0)
                .put("indirizzo_two_consegna", "").put("sconto_perc_servizio", 0).put("importo_sconto_servizio", 0)
                .put("tipo_delivery", in.optInt("tipo_delivery", 1)).put("data_ordine", new SimpleDateFormat("yyyy-MM-dd").format(now))
                .put("prodotti", lines);
        JSONObject billing = in.optJSONObject("fatturazione");
        if (billing != null) {
            JSONObject kept = new JSONObject().put("id", ++billings).put("tipo_soggetto", billing.optInt("tipo_soggetto"));
            for (String field : BILLING) {
                kept.put(field, billing.optString(field, ""));
            }
            order.put("id_fatturazione", kept.getLong("id")).put("fatturazione", kept);
        }
        orders.put(id, order);
        return new JSONObject().put("code", 200).put("id", id).put("totale", total);
    }

    /** A backup sent as multipart: the database copy and, if any, the images zip, kept under the piva. */
    private JSONObject upload(Map<String, Object[]> parts) throws Exception {
        String piva = decode((String) parts.get("piva")[1]);
        int type = Integer.parseInt(URLDecoder.decode((String) parts.get("typeOfBackup")[1], "UTF-8"));
        Object[] db = parts.get("fileBackup");
        if (db == null || ((byte[]) db[1]).length == 0) {
            return new JSONObject().put("code", 400).put("message", "Nessun file di backup");
        }
        backups.computeIfAbsent(piva, k -> new LinkedHashMap<>()).put((String) db[0], new Stored((byte[]) db[1], type));
        Object[] img = parts.get("filePhotoBackup");
        if (img != null) {
            photos.computeIfAbsent(piva, k -> new LinkedHashMap<>()).put((String) img[0], new Stored((byte[]) img[1], type));
        }
        return new JSONObject().put("code", 200);
    }

    /** Parts by name: {null, text} for a field, {file name, bytes} for a file. */
    private static Map<String, Object[]> multipart(byte[] body, String boundary) {
        Map<String, Object[]> parts = new LinkedHashMap<>();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head);
            String content = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
            String name = m.find() ? m.group(1) : "";
            boolean file = headers.contains("filename=\"");
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            parts.put(name, new Object[]{file ? headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1") : null,
                    file ? bytes : new String(bytes, StandardCharsets.UTF_8)});
        }
        return parts;
    }

    /** The app's values are Base64 text, URL-encoded. */
    private static String decode(String value) throws Exception {
        return new String(Base64.getMimeDecoder().decode(URLDecoder.decode(value, "UTF-8")), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
