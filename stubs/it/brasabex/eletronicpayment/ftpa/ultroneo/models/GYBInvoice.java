// Stand-in for the Get Your Bill client of the payment maker's library: an electronic invoice (its
// FatturaPA XML and the data the service files it by).
package it.brasabex.eletronicpayment.ftpa.ultroneo.models;

import org.json.JSONException;
import org.json.JSONObject;

public class GYBInvoice {
    private final long transactionId;
    private final String recoverCode;
    private final int number;
    private final String docNumber, docDate, notes, docType;
    private final boolean publicAdministration;
    private final int customerId;
    private final String xml;
    private final double total;
    private String reversedDocNumber = "", reverseDocDate = "";
    private long reversedDocTransactionId;

    public GYBInvoice(long transactionId, String recoverCode, int number, String docNumber, String docDate, String notes, String docType,
                      boolean publicAdministration, int customerId, String xml, double total) {
        this.transactionId = transactionId;
        this.recoverCode = recoverCode;
        this.number = number;
        this.docNumber = docNumber;
        this.docDate = docDate;
        this.notes = notes;
        this.docType = docType;
        this.publicAdministration = publicAdministration;
        this.customerId = customerId;
        this.xml = xml;
        this.total = total;
    }

    public void setReversedDocNumber(String reversedDocNumber) {
        this.reversedDocNumber = reversedDocNumber;
    }

    public void setReverseDocDate(String reverseDocDate) {
        this.reverseDocDate = reverseDocDate;
    }

    public void setReversedDocTransactionId(long reversedDocTransactionId) {
        this.reversedDocTransactionId = reversedDocTransactionId;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("transactionId", transactionId).put("recoverCode", recoverCode).put("number", number)
                .put("docNumber", docNumber).put("docDate", docDate).put("notes", notes).put("docType", docType)
                .put("publicAdministration", publicAdministration).put("customerId", customerId).put("xml", xml).put("total", total)
                .put("reversedDocNumber", reversedDocNumber).put("reverseDocDate", reverseDocDate)
                .put("reversedDocTransactionId", reversedDocTransactionId);
    }
}
