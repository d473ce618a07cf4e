/*
 * Lists the supported scale models with an id, a description, a short model code and a default PLU
 * limit, and lets callers look one up by numeric id.
 */
package it.obvedor.wycash.models.modelli;

import android.content.Context;

import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;
import java.util.Arrays;

public enum ModelloBaseBilancia implements ModelloBase {
    NESSUNA(0, "Nessuna","N", 0),
    HELMAC(1, "HELMAC (Escluso Plus) ","HELMAC", 3000),;

    private final String desc;
    private final String modello;
    private final int id;
    private final long maxPlu;

    ModelloBaseBilancia(int id, String desc, String modello, long maxPlu) {
        this.desc = desc;
        this.modello = modello;
        this.id = id;
        this.maxPlu = maxPlu;
    }

    /**
     * Linear search over the constants by id; it returns null, not NESSUNA, when nothing matches.
     */
    public static ModelloBaseBilancia getModelloById(int id) {
        for (ModelloBaseBilancia modello : ModelloBaseBilancia.values()) {
            if (modello.getId() == id)
                return modello;
        }
        return null;
    }

    public boolean isConfigured() {
        return !equals(NESSUNA);
    }

    @Override
    public int getId() {
        return this.id;
    }

    @Override
    public String getDescrizione() {
        return desc;
    }

    public String getModello() {
        return this.modello;
    }

    /**
     * Reads the stored preference under the key INFO_PLU as a long, passing this model's maxPlu as
     * the default, e.g. 3000 for HELMAC.
     */
    public long getMaxPlu(Context context) {
        return (long) Utils.LoadPreferences("INFO_PLU", context, "long", this.maxPlu);
    }

    /**
     * Keyed on declaration position: ordinal 1 is HELMAC, which lists three PLU codes as not
     * valid; NESSUNA gets null, not an empty list.
     */
    public ArrayList<String> pluNonValidi(){
        switch (this.ordinal()){
            case 1:
                return new ArrayList<>(Arrays.asList("0000", "9999", "9998"));
            default:
                return null;
        }
    }

    /**
     * Also keyed on ordinal, so reordering the constants changes which model gets port 20410;
     * every other model reports 0.
     */
    public int getPorta() {
        switch (this.ordinal()) {
            case 1:
                return 20410;
            default:
                return 0;
        }
    }

    @Override
    public String toString() {
        return getDescrizione();
    }

}
