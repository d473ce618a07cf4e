/*
 * Sends a multipart/form-data POST over a single HttpURLConnection. The constructor opens the
 * connection and its output stream. addFormField and addFilePart each write one boundary-delimited
 * part straight onto that stream, in call order. finish writes the closing boundary, reads the
 * reply and disconnects, so it must be called last and the instance cannot be reused afterwards.
 */
package it.brasabex.utilslibrary;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * A multipart/form-data POST: form fields and files are written as they are added, and finish()
 * sends the request and reads the server's JSON reply.
 */
public class MultiPartUtility {
    private static final String LINE = "\r\n";
    /**
     * Every part marker and the closing marker use this value, so it must not occur inside any
     * field value or file content.
     */
    private final String boundary = "===" + System.currentTimeMillis() + "===";
    private final HttpURLConnection connection;
    private final OutputStream output;
    private final PrintWriter writer;
    private final String charset;

    public MultiPartUtility(String requestURL, String charset, boolean keepAlive) throws IOException {
        this(requestURL, charset, keepAlive, null);
    }

    public MultiPartUtility(String requestURL, String charset, boolean keepAlive, HashMap<String, String> headers) throws IOException {
        this.charset = charset;
        connection = (HttpURLConnection) new URL(it.brasabex.library.network.HttpRequestMaker.route(requestURL)).openConnection();
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestMethod("POST");
        // Timeouts are in milliseconds: 30 s to connect and 2 min to read the reply.
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(120000);
        connection.setRequestProperty("Connection", keepAlive ? "Keep-Alive" : "close");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Extra headers are set after the defaults, so one with the same name, such as
        // Content-Type, replaces the default value.
        if (headers != null)
            for (Map.Entry<String, String> h : headers.entrySet())
                connection.setRequestProperty(h.getKey(), h.getValue());
        // Getting the output stream connects the request, so every header has to be set before
        // this line.
        output = connection.getOutputStream();
        // The writer carries part headers and text in the given charset, while file bytes bypass
        // it and go straight to output.
        writer = new PrintWriter(new OutputStreamWriter(output, charset), true);
    }

    public void addFormField(String name, String value) {
        writer.append("--").append(boundary).append(LINE)
                .append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE)
                .append("Content-Type: text/plain; charset=").append(charset).append(LINE)
                .append(LINE).append(value).append(LINE);
        // The flush pushes buffered text onto the stream before any raw bytes that addFilePart
        // writes next.
        writer.flush();
    }

    public void addFilePart(String fieldName, File file) throws IOException {
        String fileName = file.getName();
        // The type is guessed from the file name's extension, and application/octet-stream is used
        // when it is unknown.
        String type = URLConnection.guessContentTypeFromName(fileName);
        writer.append("--").append(boundary).append(LINE)
                .append("Content-Disposition: form-data; name=\"").append(fieldName)
                .append("\"; filename=\"").append(fileName).append("\"").append(LINE)
                .append("Content-Type: ").append(type == null ? "application/octet-stream" : type).append(LINE)
                .append("Content-Transfer-Encoding: binary").append(LINE)
                .append(LINE);
        writer.flush();
        // The header is flushed first, so the file bytes that follow, copied 8 KB at a time, land
        // after it.
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) output.write(buffer, 0, n);
        }
        output.flush();
        // A CRLF after the file bytes ends the part before the next boundary.
        writer.append(LINE);
        writer.flush();
    }

    /**
     * Closes the request and returns the server's reply, whatever its status, as JSON; null when
     * the reply is not a JSON object.
     */
    public JSONObject finish() throws IOException {
        writer.append("--").append(boundary).append("--").append(LINE);
        // Closing the writer also closes output, which ends the request body.
        writer.close();
        try {
            int status = connection.getResponseCode();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // A status of 400 or above is read from the error stream, so a failed request still
            // gives its body; a null stream leaves the body empty.
            try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while (in != null && (n = in.read(buffer)) != -1) body.write(buffer, 0, n);
            }
            try {
                // An empty or non-object body makes JSONObject throw, and then null is returned.
                return new JSONObject(body.toString(charset));
            } catch (JSONException e) {
                return null;
            }
        } finally {
            // Disconnect runs even when reading fails, and any IOException still reaches the
            // caller.
            connection.disconnect();
        }
    }
}
