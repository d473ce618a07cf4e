package it.brasabex.library.network;

import it.brasabex.library.network.Implement.IDownloadProgress;
import it.brasabex.utilslibrary.interfaces.LogDebug;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * JSON requests over HTTP(S) and file downloads. Requests never throw: a failure to connect or
 * read comes back as code 500 with the exception text as message.
 */
public class HttpRequestMaker {
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    private final LogDebug logger;

    private HttpRequestMaker(LogDebug logger) {
        this.logger = logger;
    }

    public static HttpRequestMaker getInstance(LogDebug logger) {
        return new HttpRequestMaker(logger);
    }

    /** POSTs body as JSON with the extra headers (may be null). */
    public HttpResponse makeJPostRequest(String url, JSONObject body, Map<String, String> headers) {
        return request("POST", url, body == null ? null : body.toString(), headers);
    }

    public HttpResponse makeGetRequest(String url) {
        return request("GET", url, null, null);
    }

    private HttpResponse request(String method, String url, String body, Map<String, String> headers) {
        HttpURLConnection conn = null;
        try {
            logger.write("HttpRequestMaker", method + " " + url + (body == null ? "" : " " + body));
            conn = open(url);
            conn.setRequestMethod(method);
            conn.setRequestProperty("Accept", "application/json");
            if (headers != null)
                for (Map.Entry<String, String> h : headers.entrySet())
                    conn.setRequestProperty(h.getKey(), h.getValue());
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            String text;
            try (InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                text = in == null ? "" : read(in);
            }
            logger.write("HttpRequestMaker", code + " " + text);
            return new HttpResponse(code, text, conn.getResponseMessage(), toJson(text));
        } catch (Exception e) {
            logger.writeException(e);
            return new HttpResponse(HttpURLConnection.HTTP_INTERNAL_ERROR, "", e.getMessage());
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * GETs url into folder/fileName, telling progress as it goes. Returns the file, or null when
     * the server does not answer 200 or the transfer fails (the error goes to progress).
     */
    public File downloadFile(String url, Map<String, String> headers, String folder, String fileName, IDownloadProgress progress) {
        HttpURLConnection conn = null;
        File file = new File(folder, fileName);
        try {
            conn = open(url);
            if (headers != null)
                for (Map.Entry<String, String> h : headers.entrySet())
                    conn.setRequestProperty(h.getKey(), h.getValue());
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            if (progress != null) progress.downloadStart(conn.getContentLength());
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n, total = 0;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    total += n;
                    if (progress != null) progress.downloadProgress(total);
                }
            }
            return file;
        } catch (Exception e) {
            logger.writeException(e);
            if (progress != null) progress.writeExcption(e);
            file.delete();
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * The setting "wycash.server.url" (a system property: the base URL of a server on this machine)
     * points every host the app names at that server, the original host becoming the first path
     * segment. Without it the URL is used as written.
     */
    public static String route(String url) throws IOException {
        String base = System.getProperty("wycash.server.url");
        if (base == null || base.isEmpty()) return url;
        URL u = new URL(url);
        return base.replaceAll("/+$", "") + "/" + u.getHost() + u.getFile();
    }

    /** A fixed server address the app hands to a device library (an IP, no URL): this machine under the same setting. */
    public static String host(String fixed) {
        String base = System.getProperty("wycash.server.url");
        return base == null || base.isEmpty() ? fixed : java.net.URI.create(base).getHost();
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(route(url)).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setUseCaches(false);
        return conn;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    private static JSONObject toJson(String text) {
        try {
            return text.trim().startsWith("{") ? new JSONObject(text) : null;
        } catch (JSONException e) {
            return null;
        }
    }
}
