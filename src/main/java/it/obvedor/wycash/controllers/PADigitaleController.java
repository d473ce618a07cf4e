/*
 * Sends invoice XML files to a remote REST service and queries it, turning each HTTP exchange into
 * an HttpResponse. A single shared instance holds the API credentials, and every request builds a
 * Basic Authorization header from them through getAuth. Each request method POSTs to the same
 * xapirest.sto path, differing only in the WTDK_REQ query value and the body, then parses a 200
 * body as a JSONObject. Non-200 statuses come back with the status message, and IO or JSON
 * failures are logged and returned as status 500, so these methods never throw those exceptions to
 * the caller. The two getNotificaByCode overloads turn status codes into Italian display text
 * without any network call.
 */
package it.obvedor.wycash.controllers;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.utils.DebugLogger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class PADigitaleController {
    private static final String BASE_ENDPOINT = "https://aziende.fatturaonclick.it";

    /**
     * Shared instance, null until the first getInstace call.
     */
    private static PADigitaleController instance = null;
    private final String usernameAPI;
    private final String passwordAPI;

    private PADigitaleController(String username, String password) {
        this.usernameAPI = username;
        this.passwordAPI = password;
    }

    /**
     * Returns the shared instance, creating it only when none exists yet; a later call with a
     * different username and password still returns the instance built with the first pair, as
     * long as the class stays loaded.
     */
    public static PADigitaleController getInstace(String username, String password) {
        if (instance == null) {
            instance = new PADigitaleController(username, password);
        }
        return instance;
    }

    /**
     * Builds the HTTP Basic credential: username and password joined by a colon, then Base64
     * encoded, so user "u" and password "p" give "Basic " followed by the encoding of "u:p". It is
     * computed again on every request rather than cached.
     */
    private String getAuth() {
        return "Basic " + Utils.base64Encode(this.usernameAPI + ":" + this.passwordAPI);
    }

    /**
     * Uploads the file at path_xml as a multipart/form-data part named PathFileXml and returns the
     * parsed JSON reply. The body is built in this order: opening boundary line, part headers,
     * blank line, file content, CRLF, and the closing boundary ending in "--".
     */
    public HttpResponse sendXML(String path_xml) {
        try {
            // The boundary only has to be absent from the body; appending the current time in
            // milliseconds gives, for a time of 123, "----WebKitFormBoundary123". The same string
            // must appear in the Content-Type header, which is why the header is built from this
            // variable.
            String boundary = "----WebKitFormBoundary" + System.currentTimeMillis();
            File file = new File(path_xml);
            // Only the last path segment goes into the filename attribute, so "/data/inv/a.xml" is
            // sent as "a.xml".
            String fileName = file.getName();
            StringBuilder postDataBuilder = new StringBuilder();
            postDataBuilder.append("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"PathFileXml\"; filename=\"").append(fileName).append("\"\r\n")
                    .append("Content-Type: text/xml\r\n\r\n");
            // The whole file is held in memory and the multipart body is built as one string
            // before anything is sent. ISO-8859-1 maps each byte to one char and back, so the
            // file's bytes go out unchanged whatever its encoding.
            byte[] fileBytes = new byte[(int) file.length()];
            // The try-with-resources closes the file before the connection is opened, so no file
            // handle is held during the network call.
            try (FileInputStream fileInputStream = new FileInputStream(file)) {
                fileInputStream.read(fileBytes);
            }
            // The write below uses the same ISO-8859-1 charset as this decoding, which keeps the
            // round trip byte for byte; using a different charset on either side would change
            // non-ASCII bytes of the file.
            postDataBuilder.append(new String(fileBytes, StandardCharsets.ISO_8859_1)).append("\r\n")
                    .append("--").append(boundary).append("--\r\n");
            // The request kind is chosen by WTDK_REQ in the query string, and
            // WTDK_RESPONSE_FORMAT=JSON asks for a JSON body; the URL text passes through
            // HttpRequestMaker.route before it is opened.
            URL url = new URL(HttpRequestMaker.route(BASE_ENDPOINT + "/assoc/progs/main/xapirest.sto?WTDK_RESPONSE_FORMAT=JSON&WTDK_REQ=FAESendXml"));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            conn.setRequestProperty("Authorization", getAuth());
            // setDoOutput must be set before getOutputStream, otherwise HttpURLConnection refuses
            // to open a request body.
            conn.setDoOutput(true);
            try (OutputStream os = conn.getOutputStream()) {
                os.write(postDataBuilder.toString().getBytes(StandardCharsets.ISO_8859_1));
            }
            // getResponseCode completes the request and blocks until the status line arrives; it
            // is read only after the output stream is closed, so the body has been fully written.
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // Lines are appended without separators, so line breaks in the reply are dropped,
                // which JSON parsing does not need. InputStreamReader here uses the platform
                // default charset.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    // A 200 body that is not a JSON object raises JSONException, which the catch
                    // below turns into a 500 response even though the server answered 200.
                    return new HttpResponse(conn.getResponseCode(), new JSONObject(response.toString()));
                }
            } else {
                // For any status other than 200 the body is not read and no JSON is built; the
                // status message is passed in both text arguments.
                return new HttpResponse(conn.getResponseCode(), conn.getResponseMessage(), conn.getResponseMessage());
            }
        } catch (IOException | JSONException e) {
            DebugLogger.getInstance().writeException(e);
            return new HttpResponse(HttpURLConnection.HTTP_INTERNAL_ERROR, "", e.getMessage());
        }
    }


    /**
     * Asks the service to remove a queued invoice by its idCoda, sent as the single form field
     * idCodaFattura_IN; the value is appended as given, so idCoda "42" gives the body
     * "idCodaFattura_IN=42".
     */
    public HttpResponse deleteInvoiceByIdCoda(String idCoda) {
        try {
            String postData = "idCodaFattura_IN=" + idCoda;
            URL url = new URL(HttpRequestMaker.route(BASE_ENDPOINT + "/assoc/progs/main/xapirest.sto?WTDK_RESPONSE_FORMAT=JSON&WTDK_REQ=delFAEInCoda"));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Content-Length", String.valueOf(postData.length()));
            conn.setRequestProperty("Authorization", getAuth());
            conn.setDoOutput(true);
            try (OutputStream os = conn.getOutputStream()) {
                os.write(postData.getBytes(StandardCharsets.UTF_8));
            }
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    return new HttpResponse(conn.getResponseCode(), new JSONObject(response.toString()));
                }
            } else {
                return new HttpResponse(responseCode, conn.getResponseMessage(), conn.getResponseMessage());
            }
        } catch (IOException | JSONException e) {
            DebugLogger.getInstance().writeException(e);
            return new HttpResponse(HttpURLConnection.HTTP_INTERNAL_ERROR, "", e.getMessage());
        }
    }

    /**
     * Status lookup by queue id only; the idSdi of 0 keeps the idSdi field out of the body.
     */
    public HttpResponse getStatusByIdCoda(String idCoda) {
       return this.getStatusByIdCoda(idCoda, 0);
    }

    /**
     * Status lookup by idSdi only; the empty idCoda keeps the idcoda field out of the body.
     */
    public HttpResponse getStatusByIdCoda(long idSdi) {
        return this.getStatusByIdCoda("", idSdi);
    }

    /**
     * Sends whichever identifiers are set: idCoda "Q1" with idSdi 42 gives "idcoda=Q1&idSdi=42",
     * while idSdi 0 gives just "idcoda=Q1". A null idCoda throws NullPointerException at isEmpty,
     * which is outside the caught exception types.
     */
    public HttpResponse getStatusByIdCoda(String idCoda, long idSdi) {
        try {
            URL url = new URL(HttpRequestMaker.route(BASE_ENDPOINT + "/assoc/progs/main/xapirest.sto?WTDK_RESPONSE_FORMAT=JSON&WTDK_REQ=FAEGetStatusbyId"));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Authorization", getAuth());
            conn.setDoOutput(true);
            StringBuilder postData = new StringBuilder();
            if (!idCoda.isEmpty()) {
                postData.append("idcoda=").append(idCoda);
            }
            // Zero is the "not given" marker for idSdi, so an idSdi of 0 is never sent.
            if (idSdi != 0) {
                postData.append("&idSdi=").append(idSdi);
            }
            try (OutputStream os = conn.getOutputStream()) {
                os.write(postData.toString().getBytes(StandardCharsets.UTF_8));
            }
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    return new HttpResponse(conn.getResponseCode(),new JSONObject(response.toString()));
                }
            } else {
                return new HttpResponse(conn.getResponseCode(), conn.getResponseMessage(), conn.getResponseMessage());
            }
        } catch (IOException | JSONException e) {
            DebugLogger.getInstance().writeException(e);
            return new HttpResponse(HttpURLConnection.HTTP_INTERNAL_ERROR, "", e.getMessage());
        }
    }

    /**
     * Sends the same multipart upload as sendXML, to FAEVerifyXml, but writes the parts straight
     * into the connection and copies the file in 8192-byte chunks, so the file is never held whole
     * in memory.
     */
    public HttpResponse verifyXML(String path_xml) {
        try {
            String boundary = "----WebKitFormBoundary" + System.currentTimeMillis();
            String twoHyphens = "--";
            String lineEnd = "\r\n";
            String field = "PathFileXml";
            URL url = new URL(HttpRequestMaker.route(BASE_ENDPOINT + "/assoc/progs/main/xapirest.sto?WTDK_RESPONSE_FORMAT=JSON&WTDK_REQ=FAEVerifyXml"));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            conn.setRequestProperty("Authorization", getAuth());
            conn.setDoOutput(true);
            // DataOutputStream.writeBytes writes one byte per char, so the headers and boundaries
            // written with it must stay ASCII; the file content goes through write unchanged.
            try (DataOutputStream request = new DataOutputStream(conn.getOutputStream())) {
                request.writeBytes(twoHyphens + boundary + lineEnd);
                request.writeBytes("Content-Disposition: form-data; name=\"" + field + "\"; filename=\"" + new File(path_xml).getName() + "\"" + lineEnd);
                request.writeBytes("Content-Type: text/xml" + lineEnd);
                // This empty CRLF ends the part headers; without it the server would read the
                // first line of the file as a header.
                request.writeBytes(lineEnd);
                try (FileInputStream fileInputStream = new FileInputStream(path_xml)) {
                    byte[] buffer = new byte[8192];
                    int bytesRead;
                    while ((bytesRead = fileInputStream.read(buffer)) != -1) {
                        request.write(buffer, 0, bytesRead);
                    }
                }
                // The CRLF before the closing boundary belongs to the multipart framing, not to
                // the file content.
                request.writeBytes(lineEnd);
                request.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
            }
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    return new HttpResponse(conn.getResponseCode(), new JSONObject(response.toString()));
                }
            } else {
                return new HttpResponse(conn.getResponseCode(), conn.getResponseMessage(), conn.getResponseMessage());
            }
        } catch (IOException | JSONException e) {
            DebugLogger.getInstance().writeException(e);
            return new HttpResponse(HttpURLConnection.HTTP_INTERNAL_ERROR, "", e.getMessage());
        }
    }

    /**
     * Searches received invoices between dateFrom and dateTo, paging through the results with the
     * offset sent as RisultatiOffset; both date strings are sent as given.
     */
    public HttpResponse paEPassivaSearch(String dateFrom, String dateTo, int offset) {
        try {
            URL url = new URL(HttpRequestMaker.route(BASE_ENDPOINT + "/assoc/progs/main/xapirest.sto?WTDK_RESPONSE_FORMAT=JSON&WTDK_REQ=FAEPassivaSearch"));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Authorization", getAuth());
            conn.setDoOutput(true);
            String urlParameters = "RicezioneDataDa=" + dateFrom + "&RicezioneDataA=" + dateTo + "&RisultatiOffset=" + offset;
            try (DataOutputStream wr = new DataOutputStream(conn.getOutputStream())) {
                wr.writeBytes(urlParameters);
                wr.flush();
            }
            // There is no status check here: for a status of 400 or above, HttpURLConnection
            // throws IOException from getInputStream, which lands in the catch and returns 500
            // with the exception text.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                return new HttpResponse(conn.getResponseCode(), new JSONObject(response.toString()));
            }
        } catch (IOException | JSONException e) {
            DebugLogger.getInstance().writeException(e);
            return new HttpResponse(HttpURLConnection.HTTP_INTERNAL_ERROR, "", e.getMessage());
        }
    }

    /**
     * Maps a two-letter notification code to its Italian description; unknown codes give an empty
     * string, and a null code throws NullPointerException from the string switch.
     */
    public String getNotificaByCode(String code) {
        switch (code) {
            case "RC":
                return "Ricevuta di consegna";
            case "MC":
                return "Notifica di mancata consegna";
            case "NS":
                return "Notifica di scarto";
            case "DT":
                return "Notifica di decorrenza termini";
            case "AT":
                return "Attestazione avvenuta trasmissione della fattura con impossibilità di recapito";
            case "NE":
                return "Notifica esito cedente/prestatore";
            case "MT":
                return "Notifica metadati";
            case "EC":
                return "Notifica di esito cessionario/committente";
            case "SE":
                return "Notifica di scarto esito cessionario";
            case "IF":
                return "Notifica virtuale contenente le informazioni sull'invio di una fattura attiva";
            default:
                return "";
        }

    }

    /**
     * Maps a numeric invoice status to display text; 0 to 11 and 20 are known, and every other
     * value, such as 12 or -1, gives an empty string.
     */
    public String getNotificaByCode(int code) {
        switch (code) {
            case 0:
                return "Fattura da inviare";
            case 1:
                return "Fattura inviata a SDI";
            case 2:
                return "Errore invio fattura (impossibile consegnare la PEC allo SDI)";
            case 3:
                return "Notifica di scarto";
            case 4:
                return "Ricevuta consegna fattura al destinatario (RC)";
            case 5:
                return "Notifica di mancata consegna";
            case 6:
                return "Impossibilità di recapito (AT)";
            case 7:
                return "Fattura accettata";
            case 8:
                return "Fattura rifiutata";
            case 9:
                return "Decorsi termini gestione fattura (DT)";
            case 10:
                return "In elaborazione";
            case 11:
                return "Fattura duplicata";
            case 20:
                return "Errore protocollo esterno";
            default:
                return "";
        }
    }

}
