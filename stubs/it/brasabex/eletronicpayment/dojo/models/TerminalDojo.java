// Stand-in for the Dojo client of the payment maker's library: a terminal of the account.
package it.brasabex.eletronicpayment.dojo.models;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TerminalDojo {
    private final String id, tId, status;
    private final Date updatedDate;

    public TerminalDojo(String id, String tId, String status, Date updatedDate) {
        this.id = id;
        this.tId = tId;
        this.status = status;
        this.updatedDate = updatedDate;
    }

    public static TerminalDojo from(JSONObject o) {
        Date updated = new Date(0);
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            updated = f.parse(o.optString("updatedAt", "1970-01-01T00:00:00"));
        } catch (Exception ignored) {
            // a missing or odd date leaves the epoch
        }
        return new TerminalDojo(o.optString("id"), o.optString("tid"), o.optString("status"), updated);
    }

    public String getId() {
        return id;
    }

    public String getTId() {
        return tId;
    }

    public String getStatus() {
        return status;
    }

    public Date getUpdatedDate() {
        return updatedDate;
    }
}
