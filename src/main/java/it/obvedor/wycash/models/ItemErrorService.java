/*
 * Immutable error record holding a description, a last-update string and a TypeError. It converts
 * to and from a JSONObject with the keys desc, lastUpdate and typeError.
 */
package it.obvedor.wycash.models;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemErrorService {
    public enum TypeError {LOCALBACKUP, REMOTEBACKUP}

    private final String desc, lastUpdate;
    private final TypeError typeError;


    /**
     * A missing key or a non-integer typeError makes the getters throw JSONException.
     */
    public ItemErrorService(JSONObject jsonObject) throws JSONException {
        this(jsonObject.getString("desc"),
                jsonObject.getString("lastUpdate"),
                jsonObject.getInt("typeError"));
    }

    /**
     * The index selects the enum by ordinal: 0 gives LOCALBACKUP and 1 gives REMOTEBACKUP. Any
     * other value throws ArrayIndexOutOfBoundsException.
     */
    public ItemErrorService(String desc, String lastUpdate, int typeErrorIndex) {
        this(desc, lastUpdate, TypeError.values()[typeErrorIndex]);
    }

    public ItemErrorService(String desc, String lastUpdate, TypeError typeError) {
        this.desc = desc;
        this.lastUpdate = lastUpdate;
        this.typeError = typeError;
    }

    public String getDesc() {
        return desc;
    }

    public TypeError getTypeError() {
        return typeError;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public JSONObject traduce() throws Exception {
        JSONObject jsonObject = new JSONObject();
        // Written as the ordinal so the int constructor can read it back, which means reordering
        // the enum constants changes the meaning of stored data.
        jsonObject.put("typeError", typeError.ordinal());
        jsonObject.put("desc", desc);
        jsonObject.put("lastUpdate", lastUpdate);
        return jsonObject;
    }
}
