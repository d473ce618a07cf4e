/*
 * Builds the SOAP body for a refresh-sales-total operation that sends one amount. The constructor
 * tags the request with "RefreshSalesTotalOperation" and stores the long unchanged. Unlike the
 * double constructors of the change request, no scaling by 100 happens here, so the value written
 * is exactly the long passed in.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest;

public class GloryRefreshSalesRequest extends GloryRequest {

    /**
     * Package-private; it is read through getUpdateAmount when the body is built.
     */
    long updateAmount;

    public GloryRefreshSalesRequest(String id, long updateAmount) {
        super(id, "RefreshSalesTotalOperation");
        this.updateAmount = updateAmount;
    }

    @Override
    public String getBodySoap() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
                .append("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:ns1=\"http://www.glory.co.jp/bruebox.wsdl\" xmlns:fcc=\"http://www.glory.co.jp/bruebox.xsd\">")
                .append("<SOAP-ENV:Body>")
                .append("<fcc:RefreshSalesTotalRequest>")
                .append("<fcc:Id>")
                .append(getId())
                .append("</fcc:Id>")
                .append("<fcc:SeqNo>")
                .append(getSeqNo())
                .append("</fcc:SeqNo>");
        // No SessionID element is written when the inherited value equals NULL, ignoring case.
        if (!getSessionID().equalsIgnoreCase("NULL")) {
            stringBuilder.append("<fcc:SessionID>")
                    .append(getSessionID())
                    .append("</fcc:SessionID>");
        }
        // Amount holds the stored long as plain decimal digits, for example 1250 for an
        // updateAmount of 1250.
        stringBuilder.append("<fcc:Amount>")
                .append(getUpdateAmount())
                .append("</fcc:Amount>")
                .append("</fcc:RefreshSalesTotalRequest>")
                .append("</SOAP-ENV:Body>")
                .append("</SOAP-ENV:Envelope>");
        return stringBuilder.toString();
    }

    public long getUpdateAmount() {
        return updateAmount;
    }
}
