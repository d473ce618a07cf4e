/*
 * Builds the SOAP envelope that asks the cash unit to unlock. The id, sequence number and session
 * ID come from the inherited GloryRequest getters at the moment getBodySoap runs. The option is
 * set by the constructor, either passed in or 1 by default.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest;

/**
 * Handler per request UnLock GCR.
 *
 */
public class GloryUnLockRequest extends GloryRequest {
    /**
     * Unlock option written into the type attribute of the Option element; no range is checked
     * here.
     */
    protected int option;

    /**
     * Costruttore.
     *
     * @param id     Id cassa
     * @param option Opzione richiesta.
     */
    public GloryUnLockRequest(String id, int option) {
        super(id, "UnLockUnitOperation");
        this.option = option;
    }

    /**
     * Costruttore. Usa l'opzione di sblocco 1.
     *
     * @param id Id cassa
     */
    public GloryUnLockRequest(String id) {
        super(id, "UnLockUnitOperation");
        this.option = 1;
    }

    /**
     * Restiutuisce l'opzione di sblocco
     *
     * @return int
     */
    public int getOption() {
        return option;
    }

    /**
     * Costruice il body della request
     *
     * @return xml
     */
    @Override
    public String getBodySoap() {

        StringBuilder builder = new StringBuilder();

        builder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
                .append("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"")
                .append(" xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"")
                .append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:ns1=\"http://www.glory.co.jp/bruebox.wsdl\"")
                .append(" xmlns:fcc=\"http://www.glory.co.jp/bruebox.xsd\">")
                .append("<SOAP-ENV:Body>")
                .append("<fcc:UnLockUnitRequest>")
                .append("<fcc:Id>").append(getId()).append("</fcc:Id>")
                .append("<fcc:SeqNo>").append(getSeqNo()).append("</fcc:SeqNo>");

        // The SessionID element is left out when the session ID reads "NULL" in any letter case.
        // getSessionID must not return null, since equalsIgnoreCase is called on its result.
        if (!getSessionID().equalsIgnoreCase("NULL")) {
            builder.append("<fcc:SessionID>").append(getSessionID()).append("</fcc:SessionID>");
        }

        // With the default option 1 this appends <Option fcc:type="1"></Option>, an element
        // written without the fcc prefix.
        builder.append("<Option fcc:type=\"").append(getOption()).append("\"></Option>");
        builder.append("</fcc:UnLockUnitRequest>")
                .append("</SOAP-ENV:Body>")
                .append("</SOAP-ENV:Envelope>");

        return builder.toString();
    }
}
