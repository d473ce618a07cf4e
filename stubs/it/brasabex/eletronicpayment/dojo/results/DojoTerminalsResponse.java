// Stand-in for the Dojo client of the payment maker's library: the terminals of the account.
package it.brasabex.eletronicpayment.dojo.results;

import it.brasabex.eletronicpayment.dojo.models.TerminalDojo;
import it.brasabex.library.network.HttpResponse;

import org.json.JSONArray;

import java.util.ArrayList;

public class DojoTerminalsResponse extends DojoResponse {
    private final ArrayList<TerminalDojo> terminals = new ArrayList<>();

    public DojoTerminalsResponse(HttpResponse r) {
        super(r);
        JSONArray items = r.getJsonObject() == null ? null : r.getJsonObject().optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            if (items.optJSONObject(i) != null) terminals.add(TerminalDojo.from(items.optJSONObject(i)));
        }
    }

    public ArrayList<TerminalDojo> getTerminals() {
        return terminals;
    }
}
