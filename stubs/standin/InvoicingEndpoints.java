/*
 * Stand-in for the electronic-invoicing services the app sends its FatturaPA XML to, on the server
 * stand-in: provider 1 (FatturaConMe: SendXMLInvoice, UnqueueInvoice, GetSDIResponseByFIDArray,
 * GetThresholds), provider 2 (FatturaOnClick: FAEVerifyXml, FAESendXml, FAEGetStatusbyId,
 * delFAEInCoda with HTTP Basic, and the credits of the core's ftService), provider 3 (Get Your
 * Bill: auth/token, invoices, recover-code, status, webcodes, customers/search: the buyer its invoices name). It keeps each XML
 * it is sent and answers the state it holds for it. The exchange system's (SDI) verdict is another
 * party's part: POST /sdi with "RC", "NS note" or "MC note" gives it to every invoice still waiting,
 * "credits N" sets the account's credits (each invoice sent takes one).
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
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InvoicingEndpoints {
    /** An invoice the service holds: its XML, and the SDI's verdict once given (null before). */
    public static final class Invoice {
        public final int id;
        public final String provider, number, xml;
        public String verdict, note = "", idSdi = "";

        Invoice(int id, String provider, String number, String xml) {
            this.id = id;
            this.provider = provider;
            this.number = number;
            this.xml = xml;
        }
    }

    private final Map<Integer, Invoice> invoices = new LinkedHashMap<>();
    private final Map<String, Invoice> byRecoverCode = new HashMap<>();
    private final Map<String, Integer> recoverCodes = new HashMap<>();
    private final List<String> refreshTokens = new ArrayList<>(), accessTokens = new ArrayList<>();
    private int credits, next = 1, nextSdi = 1000;

    /** Joins the invoicing endpoints to the server stand-in. */
    public static void register(HttpServer server) {
        InvoicingEndpoints e = new InvoicingEndpoints();
        for (String path : new String[]{"/invoicing.example/", "/invoices.example/", "/www.invoiceservice.example/",
                "/aziende.fatturaonclick.it/", "/api.getyourbill.cloud/", "/sdi",
                "/core-a.example/api/obvedor.api.php/ftService/", "/core-b.example/api/wendy.php/wendy/ftService/"}) {
            server.createContext(path, ex -> {
                synchronized (e) {
                    e.handle(ex);
                }
            });
        }
    }

    /** The invoices held, in the order they came (for the driver and tests). */
    public synchronized List<Invoice> invoices() {
        return new ArrayList<>(invoices.values());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
        byte[] raw = ex.getRequestBody().readAllBytes();
        String body = new String(raw, StandardCharsets.UTF_8);
        try {
            if (path.equals("/sdi")) {
                reply(ex, 200, sdi(body.trim()));
            } else if (path.endsWith("/ftService/credits")) {
                // Any non-empty authCode counts as known, so this stub answers 404 only when the
                // code is missing; it never checks the code against an account as the real credits
                // service does.
                boolean known = !new JSONObject(body).optString("authCode").isEmpty();
                reply(ex, known ? 200 : 404, new JSONObject().put("crediti", new JSONObject().put("disponibiliAttivo", Math.max(credits, 0))).toString());
            } else if (path.startsWith("/aziende.fatturaonclick.it/")) {
                reply(ex, 200, fatturaOnClick(ex, query, body));
            } else if (path.startsWith("/api.getyourbill.cloud/")) {
                getYourBill(ex, path.substring(path.indexOf("/v1") + 3), query, body);
            } else {
                reply(ex, 200, fatturaConMe(path.substring(path.lastIndexOf('/') + 1), new JSONObject(body)).toString());
            }
        } catch (Exception e) {
            reply(ex, 400, "{\"Code\":400,\"message\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}");
        }
    }

    private String sdi(String line) {
        String[] w = line.split("\\s+", 2);
        if (w[0].equalsIgnoreCase("credits")) {
            credits = Integer.parseInt(w[1].trim());
            return "credits " + credits;
        }
        int n = 0;
        for (Invoice i : invoices.values()) {
            if (i.verdict == null) {
                i.verdict = w[0].toUpperCase();
                i.note = w.length > 1 ? w[1] : "";
                i.idSdi = i.verdict.equals("NS") ? "" : String.valueOf(nextSdi++);
                n++;
            }
        }
        return n + " invoices " + w[0].toUpperCase();
    }

    private Invoice store(String provider, String number, String xml) {
        Invoice i = new Invoice(next++, provider, number, xml);
        invoices.put(i.id, i);
        credits--;
        return i;
    }

    /** The number and series of a FatturaPA document, as its Numero element holds them. */
    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1) : "";
    }

    private static String numero(String xml) {
        Matcher m = Pattern.compile("<Numero>([^<]*)</Numero>").matcher(xml);
        return m.find() ? m.group(1) : "";
    }

    // Provider 1: JSON bodies carrying devicetoken and authtoken; the reply's Code is the outcome.
    private JSONObject fatturaConMe(String call, JSONObject in) throws Exception {
        // Any non-empty authtoken is accepted and devicetoken is never read, so this stub rejects
        // a call only when the token is missing, unlike the real provider, which checks the tokens
        // it issued.
        if (in.optString("authtoken").isEmpty()) {
            return new JSONObject().put("Code", 401);
        }
        switch (call) {
            case "GetThresholds":
                return new JSONObject().put("Code", 200).put("Threshold", Math.max(credits, 0));
            case "SendXMLInvoice": {
                String xml = new String(Base64.getDecoder().decode(in.getString("xml")), StandardCharsets.UTF_8);
                String number = numero(xml);
                if (number.isEmpty()) {
                    return new JSONObject().put("Code", 400);
                }
                for (Invoice i : invoices.values()) {
                    if (i.number.equals(number) && !"NS".equals(i.verdict)) {
                        return new JSONObject().put("Code", 502);
                    }
                }
                if (credits <= 0) {
                    return new JSONObject().put("Code", 501);
                }
                return new JSONObject().put("Code", 200).put("Fid", store("1", number, xml).id);
            }
            case "UnqueueInvoice": {
                Invoice i = invoices.get(in.optInt("fid"));
                if (i == null) {
                    return new JSONObject().put("Code", 404);
                }
                if (i.verdict != null) {
                    return new JSONObject().put("Code", 403);
                }
                invoices.remove(i.id);
                credits++;
                return new JSONObject().put("Code", 200);
            }
            case "GetSDIResponseByFIDArray": {
                JSONArray out = new JSONArray();
                JSONArray fids = in.getJSONArray("fidArray");
                for (int k = 0; k < fids.length(); k++) {
                    Invoice i = invoices.get(fids.getInt(k));
                    if (i == null) {
                        continue;
                    }
                    JSONObject o = new JSONObject().put("Id", i.id).put("IdSdi", i.idSdi.isEmpty() ? "0" : i.idSdi)
                            .put("HasErrors", "NS".equals(i.verdict) ? 1 : 0).put("PreservationResponse", i.verdict == null ? "" : "In conservazione")
                            .put("SdiResponseErrors", "NS".equals(i.verdict) ? i.note : "").put("SdiResponseDetails", stato(i));
                    if (i.verdict != null) {
                        o.put("SdiResponse", i.verdict);
                        if (i.verdict.equals("NS")) {
                            o.put("Info", new JSONArray().put(new JSONObject().put("Codice", "00000").put("Descrizione", i.note)));
                        } else if (i.verdict.equals("MC")) {
                            o.put("Info", new JSONObject().put("MessageId", i.idSdi).put("Descrizione", "Recapito non riuscito")
                                    .put("DataMessaADisposizione", "").put("Note", i.note));
                        }
                    }
                    out.put(o);
                }
                return new JSONObject().put("Code", 200).put("Invoices", out);
            }
            default:
                return new JSONObject().put("Code", 404);
        }
    }

    private static String stato(Invoice i) {
        if (i.verdict == null) {
            return "In coda di elaborazione";
        }
        switch (i.verdict) {
            case "RC": return "Ricevuta di consegna";
            case "NS": return "Notifica di scarto";
            case "MC": return "Notifica di mancata consegna";
            default: return i.verdict;
        }
    }

    // Provider 2: form and multipart posts to one script, the call named by WTDK_REQ, HTTP Basic.
    private String fatturaOnClick(HttpExchange ex, String query, String body) throws Exception {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String user = auth == null ? "" : new String(Base64.getDecoder().decode(auth.replace("Basic ", "").trim()), StandardCharsets.UTF_8);
        JSONObject result = new JSONObject();
        // Any user and password pass as long as both halves around the colon are non-empty; the
        // real provider checks them against an account, while this stub never does.
        if (user.startsWith(":") || user.endsWith(":") || !user.contains(":")) {
            return new JSONObject().put("result", result.put("Error", "Credenziali non valide: l'utente è disattivato!")).toString();
        }
        Map<String, String> form = form(query);
        Map<String, String> fields = form(body.contains("=") && !body.startsWith("--") ? body.replaceFirst("^&", "") : "");
        String xml = body.startsWith("--") ? body.substring(body.indexOf("\r\n\r\n") + 4, body.lastIndexOf("\r\n--")) : "";
        switch (form.getOrDefault("WTDK_REQ", "")) {
            case "FAEVerifyXml":
                return new JSONObject().put("result", numero(xml).isEmpty() || !xml.contains("FatturaElettronica")
                        ? result.put("Valido", "KO").put("Error", "File XML non conforme") : result.put("Valido", "OK")).toString();
            case "FAESendXml":
                if (credits <= 0) {
                    return new JSONObject().put("result", result.put("Valido", "OK").put("Error", "Crediti esauriti")).toString();
                }
                return new JSONObject().put("result", result.put("Valido", "OK").put("VerificaInvioRes", "ok").put("Error", "")
                        .put("idCodaInvio_1", store("2", numero(xml), xml).id)).toString();
            case "FAEGetStatusbyId": {
                Invoice found = null;
                for (Invoice i : invoices.values()) {
                    if (String.valueOf(i.id).equals(fields.get("idcoda")) || (!i.idSdi.isEmpty() && i.idSdi.equals(fields.get("idSdi")))) {
                        found = i;
                    }
                }
                if (found == null) {
                    return new JSONObject().put("result", result.put("Error", "Fattura non trovata")).toString();
                }
                int code = found.verdict == null ? 1 : found.verdict.equals("RC") ? 4 : found.verdict.equals("NS") ? 3 : 5;
                JSONArray seq = new JSONArray();
                if (found.verdict != null) {
                    seq.put(new JSONObject().put("TipoNotifica", found.verdict).put("Note", found.note));
                }
                return new JSONObject().put("result", result.put("Id_SDI", found.idSdi.isEmpty() ? "0" : found.idSdi)
                        .put("CodiceStatoFattura", code).put("CdanStatoFattura", found.verdict == null ? "" : "In conservazione")
                        .put("seq_NOTIFICA", seq)).toString();
            }
            case "delFAEInCoda": {
                Invoice i = invoices.get(Integer.parseInt(fields.getOrDefault("idCodaFattura_IN", "0")));
                if (i == null || i.verdict != null) {
                    return new JSONObject().put("result", result.put("ErrorCode", 1).put("ErrorMsg",
                            i == null ? "Fattura non presente in coda" : "Fattura già elaborata dallo SDI")).toString();
                }
                invoices.remove(i.id);
                credits++;
                return new JSONObject().put("result", result.put("ErrorCode", 0)).toString();
            }
            default:
                return new JSONObject().put("result", result.put("Error", "Richiesta sconosciuta")).toString();
        }
    }

    private static Map<String, String> form(String text) {
        Map<String, String> m = new HashMap<>();
        for (String kv : text.split("&")) {
            String[] p = kv.split("=", 2);
            if (p.length == 2) {
                m.put(p[0], URLDecoder.decode(p[1], StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    // Provider 3: a REST service with a rotating refresh token and bearer access tokens.
    private void getYourBill(HttpExchange ex, String path, String query, String body) throws Exception {
        if (path.equals("/auth/token")) {
            String refresh = new JSONObject(body).optString("refreshToken");
            // A token is good once: the first the merchant types in, then the one last handed out.
            if (refresh.isEmpty() || (!refreshTokens.isEmpty() && !refreshTokens.get(refreshTokens.size() - 1).equals(refresh))) {
                reply(ex, 401, new JSONObject().put("message", "Refresh token non valido").toString());
                return;
            }
            refreshTokens.add("R" + refresh.hashCode() + "-" + refreshTokens.size());
            accessTokens.add("A" + refreshTokens.size());
            reply(ex, 200, new JSONObject().put("accessToken", accessTokens.get(accessTokens.size() - 1))
                    .put("refreshToken", refreshTokens.get(refreshTokens.size() - 1)).toString());
            return;
        }
        String bearer = String.valueOf(ex.getRequestHeaders().getFirst("Authorization")).replace("Bearer ", "");
        if (!accessTokens.contains(bearer)) {
            reply(ex, 401, new JSONObject().put("message", "Non autorizzato").toString());
            return;
        }
        String method = ex.getRequestMethod();
        if (path.equals("/webcodes")) {
            reply(ex, 200, new JSONObject().put("code", "WEB" + refreshTokens.get(0).hashCode()).put("license", "LIC" + accessTokens.size())
                    .put("locationId", String.valueOf(Math.abs(refreshTokens.get(0).hashCode() % 1000))).toString());
        } else if (path.equals("/customers/search")) {
            // A customer as the invoices held here name the buyer: the latest one with that VAT number or tax code;
            // its id is its place among the buyers in the order the service first met them
            JSONObject q = new JSONObject(body);
            String vat = q.optString("userVatNumber"), cf = q.optString("userTaxCode");
            List<String> buyers = new ArrayList<>();
            String found = null;
            for (Invoice i : invoices.values()) {
                String buyer = tag(i.xml, "CessionarioCommittente"), key = tag(buyer, "IdCodice") + "/" + tag(buyer, "CodiceFiscale");
                if (!buyers.contains(key)) {
                    buyers.add(key);
                }
                if ((!vat.isEmpty() && vat.equals(tag(buyer, "IdCodice"))) || (!cf.isEmpty() && cf.equals(tag(buyer, "CodiceFiscale")))) {
                    found = i.xml;
                }
            }
            if (found == null) {
                reply(ex, 404, new JSONObject().put("message", "Cliente non trovato").toString());
                return;
            }
            String buyer = tag(found, "CessionarioCommittente");
            String name = tag(buyer, "Denominazione").isEmpty() ? (tag(buyer, "Cognome") + " " + tag(buyer, "Nome")).trim() : tag(buyer, "Denominazione");
            reply(ex, 200, new JSONObject().put("id", buyers.indexOf(tag(buyer, "IdCodice") + "/" + tag(buyer, "CodiceFiscale")) + 1)
                    .put("vatNumber", tag(buyer, "IdCodice")).put("taxCode", tag(buyer, "CodiceFiscale")).put("description", name)
                    .put("address", tag(buyer, "Indirizzo")).put("zipCode", tag(buyer, "CAP")).put("city", tag(buyer, "Comune"))
                    .put("province", tag(buyer, "Provincia")).put("country", tag(buyer, "Nazione")).put("pec", tag(found, "PECDestinatario"))
                    .put("intermediaryCode", tag(found, "CodiceDestinatario")).toString());
        } else if (path.equals("/invoices/recover-code")) {
            String number = form(query).getOrDefault("number", "");
            String code = "RC" + number + "-" + (recoverCodes.size() + 1);
            recoverCodes.put(code, Integer.parseInt(number));
            reply(ex, 200, new JSONObject().put("recoverCode", code).toString());
        } else if (path.equals("/invoices") && method.equals("POST")) {
            JSONObject in = new JSONObject(body);
            String xml = in.optString("xml");
            if (!recoverCodes.containsKey(in.optString("recoverCode")) || numero(xml).isEmpty()) {
                reply(ex, 400, new JSONObject().put("message", numero(xml).isEmpty() ? "XML non valido" : "Codice di ripristino sconosciuto").toString());
                return;
            }
            byRecoverCode.put(in.getString("recoverCode"), store("3", numero(xml), xml));
            reply(ex, 200, new JSONObject().put("message", "Fattura presa in carico").toString());
        } else {
            String code = URLDecoder.decode(path.replaceAll("^/invoices/|/status$", ""), StandardCharsets.UTF_8);
            Invoice i = byRecoverCode.get(code);
            if (i == null || !invoices.containsKey(i.id)) {
                reply(ex, 404, new JSONObject().put("message", "Fattura non trovata").toString());
            } else if (method.equals("DELETE")) {
                if (i.verdict != null) {
                    reply(ex, 409, new JSONObject().put("message", "Fattura già elaborata dallo SDI").toString());
                    return;
                }
                invoices.remove(i.id);
                credits++;
                reply(ex, 200, new JSONObject().put("message", "Fattura annullata").toString());
            } else {
                int state = i.verdict == null ? 1 : i.verdict.equals("RC") ? 3 : i.verdict.equals("NS") ? 4 : 5;
                reply(ex, 200, new JSONObject().put("elaborationState", state).put("sdiError", "NS".equals(i.verdict) ? i.note : "").toString());
            }
        }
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
