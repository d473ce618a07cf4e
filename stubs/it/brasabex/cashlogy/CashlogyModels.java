package it.brasabex.cashlogy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Stand-in for the Cashlogy library's command body (no device here): a receipt with its amount,
 * date, VAT number, operator and payments, written as JSON after "OP|".
 */
public class CashlogyModels {

    public static final String TP_RECEIPT = "RECEIPT";

    public enum PaymentsType {
        CASH, CARD, CHECK, NOTCOLLECTED, OTHER
    }

    public static class Payment {
        private final PaymentsType type;
        private final double amount;

        public Payment(PaymentsType type, double amount) {
            this.type = type;
            this.amount = amount;
        }
    }

    private final JSONObject object = new JSONObject();

    private CashlogyModels(String operation, String type, double amount, String data, String piva, String operator,
                           ArrayList<Payment> payments) throws JSONException {
        object.put("operation", operation).put("type", type).put("amount", amount).put("date", data)
                .put("vat", piva).put("operator", operator);
        JSONArray list = new JSONArray();
        for (Payment p : payments) list.put(new JSONObject().put("type", p.type.name()).put("amount", p.amount));
        object.put("payments", list);
    }

    public static CashlogyModels getInstance(String operation, String type, double amount, String data, String piva,
                                             String operator, ArrayList<Payment> payments) throws JSONException {
        return new CashlogyModels(operation, type, amount, data, piva, operator, payments);
    }

    public JSONObject getJSONObj() {
        return object;
    }
}
