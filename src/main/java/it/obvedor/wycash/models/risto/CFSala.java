/*
 * Keeps the layout settings of a room: six display flags, a background image path and the
 * positioned tables. It reads from and writes back to a JSON object holding a "flag" object and a
 * "tavoli" array. parseSala produces the same keys the JSON constructor reads, so a saved layout
 * can be loaded again. Flags travel as 1 or 0 in JSON and in the int constructor but are kept as
 * booleans. getImg and getBaseImg both expose the same path.
 */
package it.obvedor.wycash.models.risto;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CFSala implements Serializable {

    private static final long serialVersionUID = 8897543378214978854L;

    private boolean flCoperti;
    private boolean flTotale;
    private boolean flUltimoOp;
    private boolean flTurni;
    private boolean flApertura;
    private boolean flConti;

    private String pathImage;
    private ArrayList<CFTavolo> cfTavoli;

    /**
     * The argument order puts flApertura and flConti before flTurni. Only the value 1 sets a flag,
     * and the table list is stored by reference as given.
     */
    public CFSala(int flCoperti, int flTotale, int flUltimoOp, int flApertura, int flConti, int flTurni, String img, ArrayList<CFTavolo> cfTavoli) {
        this.flCoperti = flCoperti == 1;
        this.flTotale = flTotale == 1;
        this.flUltimoOp = flUltimoOp == 1;
        this.flTurni = flTurni == 1;
        this.flApertura = flApertura == 1;
        this.cfTavoli = cfTavoli;
        this.flConti = flConti == 1;
        this.pathImage = img;
    }

    /**
     * Every flag key and imgBackground must be present in "flag", and "tavoli" must exist, or
     * getInt, getString and getJSONArray throw JSONException. A flag value of 2 reads as false.
     */
    public CFSala(JSONObject jsCF) throws JSONException {
        JSONObject flag = jsCF.getJSONObject("flag");
        flCoperti = flag.getInt("flCoperti") == 1;
        flTotale = flag.getInt("flTotale") == 1;
        flUltimoOp = flag.getInt("flUltimoOp") == 1;
        flApertura = flag.getInt("flApertura") == 1;
        flTurni = flag.getInt("flTurni") == 1;
        flConti = flag.getInt("flConti") == 1;
        pathImage = flag.getString("imgBackground");
        JSONArray tavoli = jsCF.getJSONArray("tavoli");
        cfTavoli = new ArrayList<>();
        // Each element is parsed by CFTavolo, so one malformed table aborts loading the whole
        // room.
        for (int j = 0; j < tavoli.length(); j++) {
            cfTavoli.add(new CFTavolo(tavoli.getJSONObject(j)));
        }
    }

    /**
     * Builds {"flag":{...},"tavoli":[...]} with booleans written as 1 or 0. If the table list is
     * null, the loop throws NullPointerException.
     */
    public JSONObject parseSala() throws JSONException {
        JSONObject tavolo = new JSONObject();

        JSONObject flag = new JSONObject();
        JSONArray tavoli = new JSONArray();
        flag.put("flCoperti", flCoperti ? 1 : 0);
        flag.put("flTotale", flTotale ? 1 : 0);
        flag.put("flUltimoOp", flUltimoOp ? 1 : 0);
        flag.put("flApertura", flApertura ? 1 : 0);
        flag.put("flTurni", flTurni ? 1 : 0);
        flag.put("flConti", flConti ? 1 : 0);
        flag.put("imgBackground", pathImage);
        for (CFTavolo tab : cfTavoli) {
            tavoli.put(tab.parseTavolo());
        }
        tavolo.put("flag", flag);
        tavolo.put("tavoli", tavoli);
        return tavolo;
    }

    public boolean getFlCoperti() {
        return flCoperti;

    }

    public boolean getFlTotale() {

        return flTotale;
    }

    public boolean getFlUltimoOp() {
        return flUltimoOp;
    }

    public boolean getFlApertura() {
        return flApertura;
    }

    public String getImg() {
        return pathImage;
    }

    public boolean getFlConti() {
        return flConti;
    }

    public boolean getFlTurni() {
        return flTurni;
    }

    public void setFlConti(boolean flConti) {
        this.flConti = flConti;
    }

    public void setFlTurni(boolean flTurni) {
        this.flTurni = flTurni;
    }

    public void setFlCoperti(boolean flCoperti) {
        this.flCoperti = flCoperti;
    }

    public void setFlTotale(boolean flTotale) {
        this.flTotale = flTotale;
    }

    public void setFlUltimoOp(boolean flUltimoOp) {
        this.flUltimoOp = flUltimoOp;
    }

    public void setFlApertura(boolean flApertura) {
        this.flApertura = flApertura;
    }

    public void setCfTavoli(ArrayList<CFTavolo> cfTavoli) {
        this.cfTavoli = cfTavoli;
    }

    public String getBaseImg() {
        return pathImage;
    }

    public void setBaseImg(String baseImg) {
        this.pathImage = baseImg;
    }

    public ArrayList<CFTavolo> getCfTavoli() {
        return cfTavoli;
    }
}
