/*
 * Builds a POS configuration solely from a ModelloPos, reusing its id and description, with no
 * parameter JSON.
 */
package it.obvedor.wycash.models.pos;

import it.obvedor.wycash.models.modelli.ModelloPos;

import org.json.JSONObject;

public class GenerciPosCf extends AbstractPosCF {

    public GenerciPosCf(ModelloPos modelloPos) {
        super(modelloPos.getId(), modelloPos, modelloPos.getDescrizione(), "", 0,0,0);
    }

    @Override
    public JSONObject getParam() {
        return null;
    }
}
