/*
 * Talks to an Olivetti fiscal printer over HTTP. The static builders and the query methods produce
 * CMD fragments; stampa wraps them in an XML COMMANDS document, POSTs it, and builds an
 * OlivettiWSResponse whose code comes from ERRORCODE. Every command method therefore passes
 * through post, open and read and shares their timeout and error handling. The digital receipt
 * methods instead make GET requests carrying a bearer token, which getTokenScDigitale obtains.
 * Reply fields are pulled out with a regular expression on tag names rather than an XML parser.
 */
package it.brasabex.library.printerlibrary.olivetti;

import it.brasabex.library.network.HttpResponse;
import it.brasabex.library.printerlibrary.interfaces.LoggerDefault;
import it.brasabex.library.printerlibrary.olivetti.models.DeviceInfo;
import it.brasabex.library.printerlibrary.olivetti.models.DocumentInfo;
import it.brasabex.library.printerlibrary.olivetti.models.EJPrintRequest;
import it.brasabex.library.printerlibrary.olivetti.models.OlivettiWSResponse;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The web service of Olivetti fiscal printers. The command fragments that OlivettiCommand builds
 * go in one POST to /service.cgi inside a COMMANDS element; the printer answers
 * RESPONSE with ERRORCODE (1000 is success), MESSAGE and DATA. Digital receipts are read from
 * its REST side (/api/token, /api/documents).
 */
public class OlivettiWebServiceProtocol {

    /**
     * This value is in milliseconds and applies to both connecting and reading on every request.
     */
    private static final int TIMEOUT = 20000;

    private final String baseUrl;
    private final LoggerDefault logger;

    public OlivettiWebServiceProtocol(String ip, int port, LoggerDefault logger) {
        // The base URL has no trailing slash, because each request path starts with one.
        this.baseUrl = "http://" + ip + ":" + port;
        this.logger = logger;
    }

    public static String fiscalClosureCommand() {
        return "<CMD><REPORT><TYPE>2</TYPE></REPORT></CMD>";
    }

    public static String notFiscalClosureCommand() {
        return "<CMD><REPORT><TYPE>1</TYPE></REPORT></CMD>";
    }

    public static String printElectronicJournalCommand(EJPrintRequest request) {
        // The request's values enter the element text through string concatenation, in their
        // toString forms.
        return "<CMD><EJPRINT><FROM>" + request.getFromDate() + "</FROM><TO>" + request.getToDate() + "</TO><TYPE>" + request.getType() + "</TYPE></EJPRINT></CMD>";
    }

    public static String printRecoveryPaperEndCommand() {
        return "<CMD><PAPERRECOVERY/></CMD>";
    }

    /** Sends commands to print; a connection failure is code 9997, any other failure 9998. */
    public OlivettiWSResponse stampa(String commands) {
        try {
            String body = post(commands);
            // A reply without ERRORCODE gives "". parseInt then throws NumberFormatException,
            // which the RuntimeException branch turns into EXCEPTION.
            int code = Integer.parseInt(tag(body, "ERRORCODE"));
            if (code != OlivettiWSErrors.SUCCESS)
                log("OLIVETTI WS " + code + " - " + tag(body, "MESSAGE"));
            return new OlivettiWSResponse(code, tag(body, "MESSAGE"), body);
        } catch (IOException e) {
            log("OLIVETTI WS - " + e.getMessage());
            // This branch covers network errors and any HTTP status other than 200, since read
            // throws IOException for those.
            return new OlivettiWSResponse(OlivettiWSErrors.CONNECTION_ERROR, "", "");
        } catch (RuntimeException e) {
            // The message may be null when the exception was created without one.
            return new OlivettiWSResponse(OlivettiWSErrors.EXCEPTION, e.getMessage(), "");
        }
    }

    public OlivettiWSResponse eseguiReport(String commands) {
        return stampa(commands);
    }

    /** The printer's state, or null when it cannot be asked. */
    public DeviceInfo getPrinterStatus() {
        OlivettiWSResponse response = stampa("<CMD><GETSTATUS/></CMD>");
        if (!response.isSuccess())
            return null;
        String data = response.getReceivedString();
        // Each flag is true only when its tag holds exactly "1"; an absent tag reads as false.
        return new DeviceInfo("1".equals(tag(data, "PAPEREND")), "1".equals(tag(data, "COVEROPEN")), "1".equals(tag(data, "ERROR")));
    }

    /** The last document number and the current Z number, or null when they cannot be read. */
    public DocumentInfo getDocumentInfo() {
        OlivettiWSResponse response = stampa("<CMD><GETINFO_RT><OPTYPE>6</OPTYPE><ATTRIBUTE>3</ATTRIBUTE></GETINFO_RT></CMD>");
        if (!response.isSuccess())
            return null;
        // Both tags are read with Integer.parseInt, so a successful reply must carry them as plain
        // integers.
        return new DocumentInfo(Integer.parseInt(tag(response.getReceivedString(), "DOCNUM")), Integer.parseInt(tag(response.getReceivedString(), "ZNUM")));
    }

    public String getSerialNumber() {
        OlivettiWSResponse response = stampa("<CMD><GETINFO_RT><OPTYPE>1</OPTYPE></GETINFO_RT></CMD>");
        // A failed request and a missing SERIAL tag both give "".
        return response.isSuccess() ? tag(response.getReceivedString(), "SERIAL") : "";
    }

    /** True while the printer is in an inactive period and wants a fiscal closure first. */
    public boolean inactivePeriod() {
        // This makes its own GETSTATUS request, separate from getPrinterStatus.
        OlivettiWSResponse response = stampa("<CMD><GETSTATUS/></CMD>");
        return response.isSuccess() && "1".equals(tag(response.getReceivedString(), "INACTIVE"));
    }

    /** Marks the next receipt as digital, sent by mail instead of printed. */
    public OlivettiWSResponse openDigitalTicket() {
        return stampa("<CMD><E_DIGITALTICKET><ENABLE>1</ENABLE></E_DIGITALTICKET></CMD>");
    }

    public OlivettiWSResponse statusDigitalTicket() {
        return stampa("<CMD><E_DIGITALTICKET_STATUS/></CMD>");
    }

    public OlivettiWSResponse exportDigitalTicket(String docId) {
        return stampa("<CMD><E_EXPORTDOC><DOCID>" + docId + "</DOCID></E_EXPORTDOC></CMD>");
    }

    public OlivettiWSResponse changeDisplayStatusShow(boolean show) {
        return stampa("<CMD><SHOWCLIENT_STATUS><ENABLE>" + (show ? 1 : 0) + "</ENABLE></SHOWCLIENT_STATUS></CMD>");
    }

    /** Whether cash rounding (DL) is on. */
    public boolean checkArrotondamentoDl() {
        OlivettiWSResponse response = stampa("<CMD><GETROUNDING/></CMD>");
        return response.isSuccess() && "1".equals(tag(response.getReceivedString(), "ROUNDING"));
    }

    public OlivettiWSResponse disableArrotondamentoDl() {
        return stampa("<CMD><SETROUNDING><ENABLE>0</ENABLE></SETROUNDING></CMD>");
    }

    /** A token for the digital receipts archive, or null when the printer refuses the user. */
    public String getTokenScDigitale(String user, String password) {
        try {
            // User and password go URL-encoded in the query string of a GET sent without a token.
            // Any failure, including a non-200 status, ends in null, and so does a reply that
            // lacks "token".
            JSONObject json = new JSONObject(get("/api/token?user=" + URLEncoder.encode(user, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8"), null));
            return json.optString("token", null);
        } catch (Exception e) {
            log("OLIVETTI WS TOKEN - " + e.getMessage());
            return null;
        }
    }

    public HttpResponse getListOfScDigitale(String token) {
        try {
            // The parsed JSON is wrapped with status 200; any failure gives 500 with the exception
            // message.
            return new HttpResponse(200, new JSONObject(get("/api/documents", token)));
        } catch (Exception e) {
            log("OLIVETTI WS LIST - " + e.getMessage());
            return new HttpResponse(500, e.getMessage());
        }
    }

    public File downloadScDigitale(String token, String filename, String folder) throws IOException {
        File file = new File(folder, filename);
        // Unlike the JSON calls, this method lets failures reach the caller as IOException. The
        // file name is URL-encoded into the request path.
        HttpURLConnection connection = open("/api/documents/" + URLEncoder.encode(filename, "UTF-8"), token);
        // The resources open in order, so the file is created only after getInputStream returns,
        // and both streams close even if copying fails.
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            copy(in, out);
        } finally {
            connection.disconnect();
        }
        return file;
    }

    private String post(String commands) throws IOException {
        HttpURLConnection connection = open("/service.cgi", null);
        try {
            // The method, the output flag and the header must be set before getOutputStream, which
            // starts the request.
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            // Example: "<CMD><GETSTATUS/></CMD>" is sent as the XML declaration followed by
            // <COMMANDS><CMD><GETSTATUS/></CMD></COMMANDS>.
            byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><COMMANDS>" + commands + "</COMMANDS>").getBytes(StandardCharsets.UTF_8);
            // Closing the stream completes the body before the response is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            return read(connection);
        } finally {
            connection.disconnect();
        }
    }

    private String get(String path, String token) throws IOException {
        HttpURLConnection connection = open(path, token);
        try {
            return read(connection);
        } finally {
            connection.disconnect();
        }
    }

    private HttpURLConnection open(String path, String token) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        // The bearer header is added only for the token-protected REST calls.
        if (token != null)
            connection.setRequestProperty("Authorization", "Bearer " + token);
        return connection;
    }

    private static String read(HttpURLConnection connection) throws IOException {
        int code = connection.getResponseCode();
        // Only status 200 is accepted; any other status, 204 included, becomes an IOException
        // carrying the code.
        if (code != HttpURLConnection.HTTP_OK)
            throw new IOException("HTTP " + code);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            copy(in, out);
        }
        // The body is decoded as UTF-8, whatever charset the server declares.
        return out.toString("UTF-8");
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1)
            out.write(buffer, 0, n);
    }

    /** The text of the first element with that name, or "" when there is none. */
    static String tag(String xml, String name) {
        // The pattern is non-greedy and uses DOTALL: the first element wins, its text may span
        // lines, and an opening tag with attributes does not match. Example:
        // tag("<R><ERRORCODE>1000</ERRORCODE></R>", "ERRORCODE") gives "1000".
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1) : "";
    }

    private void log(String line) {
        // With a null logger, log lines are dropped.
        if (logger != null)
            logger.writeLog(line);
    }
}
