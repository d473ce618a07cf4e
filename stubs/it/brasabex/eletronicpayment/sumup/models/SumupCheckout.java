// Stand-in for the SumUp client of the payment maker's library: a checkout sent to a reader.
package it.brasabex.eletronicpayment.sumup.models;

import org.json.JSONException;
import org.json.JSONObject;

public class SumupCheckout {
    private final String clientTransactionId;
    private final double amount;
    private final String currency;
    private final String description;

    public SumupCheckout(String clientTransactionId, double amount, String currency, String description) {
        this.clientTransactionId = clientTransactionId;
        this.amount = amount;
        this.currency = currency;
        this.description = description;
    }

    /** The amount goes as an integer of minor units with minor_unit 2 (25.00 -> 2500). */
    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put("total_amount", new JSONObject().put("value", Math.round(amount * 100)).put("currency", currency).put("minor_unit", 2))
                .put("description", description)
                .put("client_transaction_id", clientTransactionId);
    }
}
