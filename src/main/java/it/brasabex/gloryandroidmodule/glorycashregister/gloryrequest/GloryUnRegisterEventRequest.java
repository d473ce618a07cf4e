package it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest;

/**
 * Classe per la rimozione dei listeners dei callback sulla GCR
 *
 */
public class GloryUnRegisterEventRequest extends GloryRequest {


    private String urlRegisterEvent;
    private int port;

    /**
     * Costruttore
     *
     * @param appId id applicazione
     */
    public GloryUnRegisterEventRequest(String appId) {
        super(appId, "UnRegisterEventOperation");
        // The endpoint stays null here, so getBodySoap writes the literal text "null" inside
        // fcc:Url and 0 inside fcc:Port.
        this.port = 0;
    }

    /**
     * Costruttore completo
     *
     * @param appId             id appliazione
     * @param urlRegisterEvent  Endpoint del CallBack Webservice
     * @param port              Porta del server Socket
     */
    public GloryUnRegisterEventRequest(String appId, String urlRegisterEvent, int port) {
        super(appId, "UnRegisterEventOperation");
        this.urlRegisterEvent = urlRegisterEvent;
        this.port = port;
    }

    /**
     * Restituisce l'url dell'endopoint
     *
     * @return stringa
     */
    public String getUrlRegisterEvent() {
        return urlRegisterEvent;
    }

    /**
     * Restituisce la porta dei server Socket
     *
     * @return intero
     */
    public int getPort() {
        return port;
    }

    /**
     * Costruisce il body per la request SOAP
     *
     * @return xml della request
     */
    @Override
    public String getBodySoap() {

        StringBuilder builder = new StringBuilder();

        builder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
                .append("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"")
                .append(" xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\"")
                .append(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"")
                .append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"")
                .append(" xmlns:ns1=\"http://www.glory.co.jp/bruebox.wsdl\"")
                .append(" xmlns:fcc=\"http://www.glory.co.jp/bruebox.xsd\">")
                .append("<SOAP-ENV:Body>")
                .append("<fcc:UnRegisterEventRequest>")
                .append("<fcc:Id>").append(getId()).append("</fcc:Id>")
                .append("<fcc:SeqNo>").append(getSeqNo()).append("</fcc:SeqNo>");

        // A session ID of "NULL", in any letter case, omits the SessionID element. A null session
        // ID throws here.
        if (!getSessionID().equalsIgnoreCase("NULL")) {
            builder.append("<fcc:SessionID>").append(getSessionID()).append("</fcc:SessionID>");
        }

        // Url and Port always follow the optional SessionID and are sent even when unset. For
        // example, port 8080 gives <fcc:Port>8080</fcc:Port>.
        builder.append("<fcc:Url>").append(getUrlRegisterEvent()).append("</fcc:Url>")
                .append("<fcc:Port>").append(getPort()).append("</fcc:Port>")
                .append("</fcc:UnRegisterEventRequest>")
                .append("</SOAP-ENV:Body>")
                .append("</SOAP-ENV:Envelope>");

        return builder.toString();
    }
}
