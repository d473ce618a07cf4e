/*
 * Builds the SOAP body for a collect operation in one of three forms, chosen by constructor: with
 * an explicit denomination list, with a verification flag, or with option and partial values. Each
 * constructor sets every field, using -1 for requireVerification and partial and 0 for option when
 * that form does not supply them. getBodySoap turns those sentinels into optional elements: -1
 * leaves RequireVerification or Partial out. Option and the Cash element are always written.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest;

import it.brasabex.gloryandroidmodule.glorycashregister.denomination.Denomination;

import java.util.ArrayList;

public class GloryCollectRequest extends GloryRequest {

    /**
     * Null in the two constructors that take no list; getBodySoap then writes an empty Cash
     * element.
     */
    protected ArrayList<Denomination> denominations;
    /**
     * -1 means the RequireVerification element is omitted; any other value, including 0, is
     * written into its fcc:type.
     */
    protected int requireVerification;
    protected int option;
    /**
     * -1 means the Partial element is omitted from the body.
     */
    protected int partial;

    /**
     * CollectRequest with specified cash assets
     */
    public GloryCollectRequest(String id, ArrayList<Denomination> denominations) {
        super(id, "CollectOperation");
        this.denominations = denominations;

        // Using -1 for both flags keeps the body to Option and the listed cash only.
        requireVerification = -1;
        partial = -1;
        option = 0;
    }

    /**
     * Collect all the cashes from CRM
     * @param requireVerification to be verified after colleting
     */
    public GloryCollectRequest(String id, int requireVerification) {
        super(id, "CollectOperation");
        this.denominations = null;

        this.requireVerification = requireVerification;
        partial = -1;
        option = 0;
    }

    /**
     * Collects without a denomination list, sending the given option and partial values;
     * requireVerification stays -1, so its element is dropped.
     */
    public GloryCollectRequest(String id, int option, int partial) {
        super(id, "CollectOperation");
        this.denominations = null;

        this.option = option;
        this.partial = partial;
        requireVerification = -1;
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
                .append("<fcc:CollectRequest>")
                .append("<fcc:Id>")
                .append(getId())
                .append("</fcc:Id>")
                .append("<fcc:SeqNo>")
                .append(getSeqNo())
                .append("</fcc:SeqNo>");
        // SessionID appears only when the inherited value is not the text NULL, ignoring case.
        if (!getSessionID().equalsIgnoreCase("NULL")) {
            stringBuilder.append("<fcc:SessionID>")
                    .append(getSessionID())
                    .append("</fcc:SessionID>");
        }
        stringBuilder.append("<Option fcc:type=\"")
                .append(getOption())
                .append("\"/>");

        // Only the list-free constructor that takes requireVerification can set a value other than
        // -1 here, and passing -1 to it still suppresses the element.
        if(getRequireVerification() != -1) {
            stringBuilder.append("<RequireVerification fcc:type=\"")
                    .append(getRequireVerification())
                    .append("\"/>");
        }
        if (getPartial() != -1) {
            stringBuilder.append("<Partial fcc:type=\"")
                    .append(getPartial())
                    .append("\"/>");
        }
        //<Cash fcc:type="5"><Denomination fcc:cc="2" fcc:fv="200" fcc:devid="0"><fcc:Piece>1</fcc:Piece><fcc:Status>0</fcc:Status></Denomination></Cash>
        stringBuilder.append("<Cash fcc:type=\"5\">");
        // The null check lets the list-free constructors produce a Cash element with no
        // Denomination children. Each listed entry is written with the same attribute mapping as
        // the cash-out body and a fixed Status of 0.
        if (denominations != null) {
            for (Denomination denomination : denominations) {
                stringBuilder
                        //<Denomination fcc:cc="2" fcc:fv="200" fcc:devid="0">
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
        }
        stringBuilder.append("</Cash>")
                .append("</fcc:CollectRequest>")
                .append("</SOAP-ENV:Body>")
                .append("</SOAP-ENV:Envelope>");

        return stringBuilder.toString();
    }

    public int getRequireVerification() {
        return requireVerification;
    }

    public int getPartial() {
        return partial;
    }

    public int getOption() {
        return option;
    }
}
