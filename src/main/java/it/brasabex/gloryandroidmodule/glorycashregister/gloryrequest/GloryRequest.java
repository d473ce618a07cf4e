package it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Base of every SOAP request to the Glory cash machine. It holds the caller's id, the SOAP
 * operation the body is sent to, a sequence number and the session id. The session id is the text
 * "NULL" until GloryCashRegister gives the request the session that OpenSession returned.
 */
public abstract class GloryRequest {

    private static final AtomicLong SEQUENCE = new AtomicLong(System.currentTimeMillis() % 100000000L);

    private final String id;
    private final String operation;
    private final String seqNo;
    private String sessionID = "NULL";

    public GloryRequest(String id, String operation) {
        this.id = id;
        this.operation = operation;
        this.seqNo = String.valueOf(SEQUENCE.incrementAndGet());
    }

    public abstract String getBodySoap();

    public String getId() {
        return id;
    }

    public String getSeqNo() {
        return seqNo;
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID == null ? "NULL" : sessionID;
    }

    /**
     * The SOAP operation, sent as the SOAPAction header.
     */
    public String getOperation() {
        return operation;
    }

    /**
     * The envelope shared by every request: root is the request element, then Id, SeqNo and, when a
     * session is open, SessionID; the caller's extra elements follow.
     */
    protected String envelope(String request, String extra) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
                .append("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:ns1=\"http://www.glory.co.jp/bruebox.wsdl\" xmlns:fcc=\"http://www.glory.co.jp/bruebox.xsd\">")
                .append("<SOAP-ENV:Body>")
                .append("<fcc:").append(request).append(">")
                .append("<fcc:Id>").append(getId()).append("</fcc:Id>")
                .append("<fcc:SeqNo>").append(getSeqNo()).append("</fcc:SeqNo>");
        if (!getSessionID().equalsIgnoreCase("NULL")) {
            stringBuilder.append("<fcc:SessionID>").append(getSessionID()).append("</fcc:SessionID>");
        }
        return stringBuilder.append(extra)
                .append("</fcc:").append(request).append(">")
                .append("</SOAP-ENV:Body>")
                .append("</SOAP-ENV:Envelope>").toString();
    }
}
