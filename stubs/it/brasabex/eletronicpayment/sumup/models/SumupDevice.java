// Stand-in for the SumUp client of the payment maker's library: a Solo reader paired to the account
// (before pairing, its id is the pairing code typed by the user).
package it.brasabex.eletronicpayment.sumup.models;

import org.json.JSONObject;

public class SumupDevice {
    private final String id;
    private final String name;
    private final String status;

    public SumupDevice(String id, String name) {
        this(id, name, "");
    }

    public SumupDevice(String id, String name, String status) {
        this.id = id;
        this.name = name;
        this.status = status;
    }

    public static SumupDevice from(JSONObject o) {
        return new SumupDevice(o.optString("id"), o.optString("name"), o.optString("status"));
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return name;
    }
}
