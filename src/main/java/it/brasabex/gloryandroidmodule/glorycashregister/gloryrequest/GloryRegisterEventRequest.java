/*
 * Builds the SOAP body for a register-event operation that sends a URL, a port, a destination type
 * and an encryption type. The one-argument constructor fills fixed defaults, while the
 * five-argument one takes all four values from the caller. Both constructors tag the request with
 * "RegisterEventOperation". getBodySoap writes Url and Port as element text and DestinationType
 * and Encryption as fcc:type attributes.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest;

public class GloryRegisterEventRequest extends GloryRequest {

    private String urlRegisterEvent;
    private int port;
    private int destinationType;
    private int encryption;

    /**
     * Defaults are a fixed URL, port 0, destination type 0 and encryption 1.
     */
    public GloryRegisterEventRequest(String id) {
        super(id, "RegisterEventOperation");
        urlRegisterEvent = "http://sorp.service.com/foo";
        port = 0;
        destinationType = 0;
        encryption = 1;
    }

    /**
     * Values are stored as given with no range check; a null URL would appear as the text null
     * inside Url, since StringBuilder.append writes null that way.
     */
    public GloryRegisterEventRequest(String id, String urlRegisterEvent, int port, int destinationType, int encryption) {
        super(id, "RegisterEventOperation");
        this.urlRegisterEvent = urlRegisterEvent;
        this.port = port;
        this.destinationType = destinationType;
        this.encryption = encryption;
    }

    @Override
    public String getBodySoap() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
                .append("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:ns1=\"http://www.glory.co.jp/bruebox.wsdl\" xmlns:fcc=\"http://www.glory.co.jp/bruebox.xsd\">")
                .append("<SOAP-ENV:Body>")
                .append("<fcc:RegisterEventRequest>")
                .append("<fcc:Id>")
                .append(getId())
                .append("</fcc:Id>")
                .append("<fcc:SeqNo>")
                .append(getSeqNo())
                .append("</fcc:SeqNo>");
        // SessionID is added only when the inherited value is not NULL, ignoring case.
        if (!getSessionID().equalsIgnoreCase("NULL")) {
            stringBuilder.append("<fcc:SessionID>")
                    .append(getSessionID())
                    .append("</fcc:SessionID>");
        }
        // All four values are always written, and Port is written as a plain int, so the default
        // body carries Port 0, DestinationType type 0 and Encryption type 1.
        stringBuilder.append("<fcc:Url>")
                .append(getUrlRegisterEvent())
                .append("</fcc:Url>")
                .append("<fcc:Port>")
                .append(getPort())
                .append("</fcc:Port>")
                .append("<DestinationType fcc:type=\"")
                .append(getDestinationType())
                .append("\"></DestinationType>")
                .append("<Encryption fcc:type=\"")
                .append(getEncryption())
                .append("\"></Encryption>")
                .append("</fcc:RegisterEventRequest>")
                .append("</SOAP-ENV:Body>")
                .append("</SOAP-ENV:Envelope>");
        return stringBuilder.toString();
    }

    public String getUrlRegisterEvent() {
        return urlRegisterEvent;
    }

    public int getPort() {
        return port;
    }

    public int getDestinationType() {
        return destinationType;
    }

    public int getEncryption() {
        return encryption;
    }

}
