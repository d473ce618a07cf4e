/*
 * Builds the SOAP body for a start-cash-in operation with one option type. Both constructors tag
 * the request with "StartCashinOperation". The one-argument form uses option 0, and the other
 * stores the caller's value unchecked.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest;

public class GloryStartCashInRequest extends GloryRequest {

    /**
     * Written into the fcc:type of Option; it is fixed after construction and only read through
     * getOption.
     */
    protected int option;

    public GloryStartCashInRequest(String id) {
        super(id, "StartCashinOperation");
        option = 0;
    }

    public GloryStartCashInRequest(String id, int option) {
        super(id, "StartCashinOperation");
        this.option = option;
    }

    public int getOption() {
        return option;
    }

    @Override
    public String getBodySoap() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
                .append("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:ns1=\"http://www.glory.co.jp/bruebox.wsdl\" xmlns:fcc=\"http://www.glory.co.jp/bruebox.xsd\">")
                .append("<SOAP-ENV:Body>")
                .append("<fcc:StartCashinRequest>")
                .append("<fcc:Id>")
                .append(getId())
                .append("</fcc:Id>")
                .append("<fcc:SeqNo>")
                .append(getSeqNo())
                .append("</fcc:SeqNo>");
        // The SessionID element is omitted when the inherited value equals NULL, ignoring case.
        if (!getSessionID().equalsIgnoreCase("NULL")) {
            stringBuilder.append("<fcc:SessionID>")
                    .append(getSessionID())
                    .append("</fcc:SessionID>");
        }
        // Option is always written, so the default constructor produces an Option element with
        // type 0.
        stringBuilder.append("<Option fcc:type=\"")
                            .append(getOption())
                            .append("\"></Option>")
                .append("</fcc:StartCashinRequest>")
                .append("</SOAP-ENV:Body>")
                .append("</SOAP-ENV:Envelope>");
        return stringBuilder.toString();
    }
}
