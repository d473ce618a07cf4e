/*
 * Builds the SOAP envelope that reports a manual deposit total. The envelope holds the inherited
 * id, sequence number and optional session ID, the total amount and, when given, one entry per
 * denomination. The amount and the currency list are set by the constructor, and the list is read
 * only when getBodySoap runs.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest;

import it.brasabex.gloryandroidmodule.glorycashregister.currency.Currency;

import java.util.ArrayList;

/**
 * Classe per richiesta totale versamento manuale
 *
 */
public class GloryUpdateManualDepositRequest extends GloryRequest {

    /**
     * Total of the manual deposit, written as a plain decimal long in the Amount element.
     */
    long updateAmount;
    ArrayList<Currency> currencies;

    /**
     * Costuttore base
     *
     * @param appId id applicazione
     * @param updateAmount      totale versamento
     * @param currencies        lista di dettaglio dei tagli
     */
    public GloryUpdateManualDepositRequest(String appId, long updateAmount, ArrayList<Currency> currencies) {
        super(appId, "UpdateManualDepositTotalOperation");
        this.updateAmount = updateAmount;
        // Only the reference is kept, so changes the caller makes to the list before getBodySoap
        // runs show up in the body.
        this.currencies = currencies;
    }

    /**
     * Costruttore del body Soap
     *
     * @return Xml della request
     */
    @Override
    public String getBodySoap() {

        StringBuilder builder = new StringBuilder();

        builder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
                .append("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:ns1=\"http://www.glory.co.jp/bruebox.wsdl\" xmlns:fcc=\"http://www.glory.co.jp/bruebox.xsd\">")
                .append("<SOAP-ENV:Body>")
                .append("<fcc:UpdateManualDepositTotalRequest>")
                .append("<fcc:Id>").append(getId()).append("</fcc:Id>")
                .append("<fcc:SeqNo>").append(getSeqNo()).append("</fcc:SeqNo>");

        // A session ID reading "NULL" in any letter case drops the SessionID element. A null
        // session ID would throw, because equalsIgnoreCase is called on it.
        if (!getSessionID().equalsIgnoreCase("NULL")) {
            builder.append("<fcc:SessionID>").append(getSessionID()).append("</fcc:SessionID>");
        }

        builder.append("<fcc:Amount>").append(getUpdateAmount()).append("</fcc:Amount>");
        // A null or empty list leaves out the DepositCurrency wrapper entirely rather than writing
        // an empty one.
        if (currencies != null && currencies.size() > 0) {
            builder.append("<fcc:DepositCurrency>");
            for (Currency curr : currencies) {
                // Each entry becomes one Currency element, in list order. Its type, cc, fv and
                // piece attributes are taken from the matching getters, and a null entry in the
                // list would throw here.
                builder.append("<Currency type=\"").append(curr.getType())
                        .append("\" cc=\"").append(curr.getTypeValue())
                        .append("\" fv=\"").append(curr.getValue())
                        .append("\" piece=\"").append(curr.getPiece())
                        .append("\"></Currency>");
            }
            builder.append("</fcc:DepositCurrency>");
        }
        builder.append("</fcc:UpdateManualDepositTotalRequest>")
                .append("</SOAP-ENV:Body>")
                .append("</SOAP-ENV:Envelope>");

        return builder.toString();
    }

    /**
     * Restituisce il totale dell'update
     *
     * @return long
     */
    public long getUpdateAmount() {
        return updateAmount;
    }

}
