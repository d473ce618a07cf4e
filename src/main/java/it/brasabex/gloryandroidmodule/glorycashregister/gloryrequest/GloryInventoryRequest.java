/*
 * Builds the SOAP body for an inventory operation whose only parameter is an option type, written
 * into the Option element. The constructor tags the request with "InventoryOperation" and stores
 * the option without checking it against the four named constants.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest;

public class GloryInventoryRequest extends GloryRequest {

    /**
     * Named option values run from 0 to 3; the constructor does not restrict option to them, so
     * any int ends up in the body.
     */
    public static final int OPTION_ALL = 0;
    public static final int OPTION_DEVICE_INVETORY = 1;
    public static final int OPTION_PAYBLE_PIECES = 2;
    public static final int OPTION_NUMBER_PIECES = 3;

    protected int option;

    public GloryInventoryRequest(String id, int option) {
        super(id, "InventoryOperation");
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
                .append("<fcc:InventoryRequest>")
                .append("<fcc:Id>")
                .append(getId())
                .append("</fcc:Id>")
                .append("<fcc:SeqNo>")
                .append(getSeqNo())
                .append("</fcc:SeqNo>");
        // SessionID is skipped when the inherited value equals NULL, ignoring case.
        if (!getSessionID().equalsIgnoreCase("NULL")) {
            stringBuilder.append("<fcc:SessionID>")
                    .append(getSessionID())
                    .append("</fcc:SessionID>");
        }
        // Option is always written, with the stored int as its fcc:type attribute and an empty
        // element body; for example, OPTION_PAYBLE_PIECES yields type 2.
        stringBuilder.append("<Option fcc:type=\"")
                .append(getOption())
                .append("\"></Option>")
                .append("</fcc:InventoryRequest>")
                .append("</SOAP-ENV:Body>")
                .append("</SOAP-ENV:Envelope>");
        return stringBuilder.toString();
    }
}
