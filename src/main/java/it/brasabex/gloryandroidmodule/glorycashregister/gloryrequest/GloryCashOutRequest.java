/*
 * Builds the SOAP envelope for a cash-out operation from a list of denominations. The constructor
 * passes the id and the operation name "CashoutOperation" to GloryRequest and keeps the caller's
 * list by reference, so later changes to that list show up in the next getBodySoap call.
 * getBodySoap reads Id, SeqNo and SessionID through the inherited getters. It then writes one
 * Denomination element per list entry inside a single Cash element.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest;

import it.brasabex.gloryandroidmodule.glorycashregister.denomination.Denomination;

import java.util.ArrayList;

public class GloryCashOutRequest extends GloryRequest {

    /**
     * Held as given, not copied; its iteration order decides the order of Denomination elements in
     * the body.
     */
    protected ArrayList<Denomination> denominations;

    public GloryCashOutRequest(String id, ArrayList<Denomination> denominations) {
        super(id, "CashoutOperation");
        this.denominations = denominations;
    }

    public ArrayList<Denomination> getDenominations() {
        return denominations;
    }

    @Override
    public String getBodySoap() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
                .append("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:ns1=\"http://www.glory.co.jp/bruebox.wsdl\" xmlns:fcc=\"http://www.glory.co.jp/bruebox.xsd\">")
                .append("<SOAP-ENV:Body>")
                .append("<fcc:CashoutRequest>")
                .append("<fcc:Id>")
                .append(getId())
                .append("</fcc:Id>")
                .append("<fcc:SeqNo>")
                .append(getSeqNo())
                .append("</fcc:SeqNo>");
        // SessionID is written only when the inherited session value is not the text NULL compared
        // ignoring case, so a request without a session carries no SessionID element.
        if (!getSessionID().equalsIgnoreCase("NULL")) {
            stringBuilder.append("<fcc:SessionID>")
                    .append(getSessionID())
                    .append("</fcc:SessionID>");
        }
        stringBuilder.append("<Cash fcc:type=\"2\">");
        // Each entry maps getTypeValue to fcc:cc, getValue to fcc:fv, getDeviceID to fcc:devid and
        // getPiece to Piece, while Status is always written as 0; an empty list yields an empty
        // Cash element.
        for (Denomination denomination : denominations) {
            stringBuilder
                    //<Denomination fcc:cc="1" fcc:fv="200" fcc:devid="1">
                    .append("<Denomination fcc:cc=\"")
                    .append(denomination.getTypeValue())
                    .append("\" fcc:fv=\"")
                    .append(denomination.getValue())
                    .append("\" fcc:devid=\"")
                    .append(denomination.getDeviceID())
                    .append("\">")
                    //<fcc:Piece>1</fcc:Piece><fcc:Status>0</fcc:Status></Denomination>
                    .append("<fcc:Piece>")
                    .append(denomination.getPiece())
                    .append("</fcc:Piece>")
                    .append("<fcc:Status>0</fcc:Status>")
                    .append("</Denomination>");

        }
        stringBuilder.append("</Cash>")
                .append("</fcc:CashoutRequest>")
                .append("</SOAP-ENV:Body>")
                .append("</SOAP-ENV:Envelope>");

        return stringBuilder.toString();
    }
}
