/*
 * Builds the SOAP body for a change operation that carries one amount as a whole long plus an
 * option type. The two double constructors scale the amount by 100 and chain down to the long
 * constructor. That long constructor is the only one that calls super with "ChangeOperation", and
 * a long passed to it directly is used unchanged.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest;

import it.brasabex.gloryandroidmodule.utils.Precision;

import java.math.BigDecimal;

public class GloryChangeRequest extends GloryRequest {

    protected long totalAmount;
    protected int option;

    /**
     * Option defaults to 0 when the caller does not give one.
     */
    public GloryChangeRequest(String id, double totalAmount) {
        this(id, totalAmount, 0);
    }

    public GloryChangeRequest(String id, double totalAmount, int option) {
        // The amount is multiplied by 100, passed through Precision.round with scale 2 and half-up
        // mode, and longValue then drops any fraction still left; for example 2.5 becomes 250.0
        // before rounding and ends as 250.
        this(id, Double.valueOf(Precision.round(totalAmount * 100.0, 2, BigDecimal.ROUND_HALF_UP)).longValue(), option);
    }

    public GloryChangeRequest(String id, long totalAmount, int option) {
        super(id, "ChangeOperation");
        this.totalAmount = totalAmount;
        this.option = option;
    }

    public long getTotalAmount() {
        return totalAmount;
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
                .append("<fcc:ChangeRequest>")
                .append("<fcc:Id>")
                .append(getId())
                .append("</fcc:Id>")
                .append("<fcc:SeqNo>")
                .append(getSeqNo())
                .append("</fcc:SeqNo>");
        // SessionID is left out when the inherited value equals NULL in any letter case.
        if (!getSessionID().equalsIgnoreCase("NULL")) {
            stringBuilder.append("<fcc:SessionID>")
                    .append(getSessionID())
                    .append("</fcc:SessionID>");
        }
        // Amount is written as the stored long, so it is in the scaled units set by the
        // constructors, and the Option element is always emitted.
        stringBuilder.append("<fcc:Amount>")
                .append(getTotalAmount())
                .append("</fcc:Amount>")
                .append("<Option fcc:type=\"")
                .append(getOption())
                .append("\"></Option>")
                .append("</fcc:ChangeRequest>")
                .append("</SOAP-ENV:Body>")
                .append("</SOAP-ENV:Envelope>");

        return stringBuilder.toString();
    }
}
