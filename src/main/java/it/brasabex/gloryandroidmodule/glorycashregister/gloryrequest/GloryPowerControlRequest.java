/*
 * Builds the SOAP body for a power-control operation with one option type. The constructor tags
 * the request with "PowerControlOperation" and stores the option. getBodySoap then writes that
 * option into the Option element after the common Id, SeqNo and SessionID header.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest;

public class GloryPowerControlRequest extends GloryRequest {

    /**
     * Shutdown starts as 0 and reboot as 1, as named values for the option argument; the
     * constructor itself accepts any int.
     */
    public static int POWER_CONTROL_SHUTDOWN = 0;
    public static int POWER_CONTROL_REBOOT = 1;

    protected int option;

    public GloryPowerControlRequest(String id, int option) {
        super(id, "PowerControlOperation");
        this.option = option;
    }

    @Override
    public String getBodySoap() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
                .append("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:ns1=\"http://www.glory.co.jp/bruebox.wsdl\" xmlns:fcc=\"http://www.glory.co.jp/bruebox.xsd\">")
                .append("<SOAP-ENV:Body>")
                .append("<fcc:PowerControlRequest>")
                .append("<fcc:Id>")
                .append(getId())
                .append("</fcc:Id>")
                .append("<fcc:SeqNo>")
                .append(getSeqNo())
                .append("</fcc:SeqNo>");
        // SessionID is dropped when the inherited value reads NULL, compared ignoring case.
        if (!getSessionID().equalsIgnoreCase("NULL")) {
            stringBuilder.append("<fcc:SessionID>")
                    .append(getSessionID())
                    .append("</fcc:SessionID>");
        }
        // Option is always present and its type is the stored int, for example 1 when built with
        // the initial POWER_CONTROL_REBOOT value.
        stringBuilder.append("<Option fcc:type=\"")
                .append(getOption())
                .append("\"></Option>")
                .append("</fcc:PowerControlRequest>")
                .append("</SOAP-ENV:Body>")
                .append("</SOAP-ENV:Envelope>");
        return stringBuilder.toString();
    }

    public int getOption() {
        return option;
    }
}
