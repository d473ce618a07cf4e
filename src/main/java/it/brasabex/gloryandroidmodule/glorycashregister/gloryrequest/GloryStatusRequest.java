/*
 * Builds the SOAP body for a status query tagged "GetStatus", with an option type and an optional
 * verification value. The three constructors differ only in how much they set. Option defaults to
 * 0 and reguireVerification to -1, and getBodySoap reads -1 as a signal to leave the
 * RequireVerification element out.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest;

public class GloryStatusRequest extends GloryRequest {

    protected int option;
    /**
     * -1 is the sentinel for no RequireVerification element; any other value, including 0, is
     * sent.
     */
    protected int reguireVerification;

    public GloryStatusRequest(String id, int option, int requireVerification) {
        super(id, "GetStatus");
        this.reguireVerification = requireVerification;
        this.option = option;
    }

    public GloryStatusRequest(String id, int option) {
        super(id, "GetStatus");
        this.reguireVerification = -1;
        this.option = option;
    }

    public GloryStatusRequest(String id) {
        super(id, "GetStatus");
        reguireVerification = -1;
        option = 0;
    }

    public int getOption() {
        return option;
    }

    public int getReguireVerification() {
        return reguireVerification;
    }

    @Override
    public String getBodySoap() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
                .append("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:ns1=\"http://www.glory.co.jp/bruebox.wsdl\" xmlns:fcc=\"http://www.glory.co.jp/bruebox.xsd\">")
                .append("<SOAP-ENV:Body>")
                .append("<fcc:StatusRequest>")
                .append("<fcc:Id>")
                .append(getId())
                .append("</fcc:Id>")
                .append("<fcc:SeqNo>")
                .append(getSeqNo())
                .append("</fcc:SeqNo>");
        // SessionID is omitted when the inherited value is NULL, ignoring case.
        if (!getSessionID().equalsIgnoreCase("NULL")) {
            stringBuilder.append("<fcc:SessionID>")
                    .append(getSessionID())
                    .append("</fcc:SessionID>");
        }
        stringBuilder.append("<Option fcc:type=\"")
                .append(getOption())
                .append("\"></Option>");

        // Written only when a value other than -1 was passed to the three-argument constructor;
        // unlike Option, this element encloses a single space rather than being empty.
        if(getReguireVerification() != -1) {
            stringBuilder.append("<RequireVerification fcc:type=\"")
                    .append(getReguireVerification())
                    .append("\"> </RequireVerification>");
        }
        stringBuilder.append("</fcc:StatusRequest>")
                .append("</SOAP-ENV:Body>")
                .append("</SOAP-ENV:Envelope>");
        return stringBuilder.toString();
    }
}
