package it.brasabex.library.network;

import org.json.JSONObject;

/**
 * The outcome of a request: the HTTP code, the body text (response), a message for the user or
 * the log, and the body as a JSON object when it is one (else null).
 */
public class HttpResponse {
    private int httpCode;
    private final String response;
    private String message;
    private final JSONObject jsonObject;

    public HttpResponse(int httpCode, String response, String message, JSONObject jsonObject) {
        this.httpCode = httpCode;
        this.response = response;
        this.message = message;
        this.jsonObject = jsonObject;
    }

    public HttpResponse(int httpCode, String response, String message) {
        this(httpCode, response, message, null);
    }

    public HttpResponse(int httpCode, String message) {
        this(httpCode, null, message, null);
    }

    public HttpResponse(int httpCode, JSONObject jsonObject) {
        this(httpCode, jsonObject == null ? null : jsonObject.toString(), "", jsonObject);
    }

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public String getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }
}
