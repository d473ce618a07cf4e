/*
 * Holds where one table sits on a room's floor plan: its id, width and height, x and y position,
 * and a size factor. It reads and writes the JSON shape {idTavolo, dimensione{x,y,f},
 * posizione{x,y}} used inside a room layout. The id is fixed once the object is built, and the
 * size setters silently ignore values outside their allowed range.
 */
package it.obvedor.wycash.models.risto;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CFTavolo implements Serializable {

    private static final long serialVersionUID = -901006973119724658L;

    private final int idTavolo;
    private int dimX;
    private int dimY;
    private int posX;
    private int posY;
    private double dimF;

    public CFTavolo(JSONObject tavolo) throws JSONException {
        this.idTavolo = tavolo.getInt("idTavolo");
        JSONObject dimensione = tavolo.getJSONObject("dimensione");
        this.dimX = dimensione.getInt("x");
        this.dimY = dimensione.getInt("y");
        // The key f is optional and defaults to 1 when absent, so layouts without it still load.
        // The other keys are required, and a missing one throws JSONException.
        this.dimF = dimensione.optDouble("f", 1);
        JSONObject posizione = tavolo.getJSONObject("posizione");
        this.posX = posizione.getInt("x");
        this.posY = posizione.getInt("y");
    }

    public CFTavolo(int idTavolo, int dimX, int dimY, int posX, int posY, double dimF) {
        this.idTavolo = idTavolo;
        this.dimX = dimX;
        this.dimY = dimY;
        this.posX = posX;
        this.posY = posY;
        this.dimF = dimF;
    }

    public JSONObject parseTavolo() throws JSONException {
        JSONObject tavolo = new JSONObject();
        JSONObject dimensione = new JSONObject();
        JSONObject posizione = new JSONObject();

        dimensione.put("x", this.dimX);
        dimensione.put("y", this.dimY);
        dimensione.put("f", this.dimF);
        posizione.put("x", this.posX);
        posizione.put("y", this.posY);

        tavolo.put("idTavolo", this.idTavolo);
        tavolo.put("dimensione", dimensione);
        tavolo.put("posizione", posizione);
        return tavolo;
    }

    public int getIdTavolo() {
        return idTavolo;
    }

    public int getPosX() {
        return posX;
    }

    public int getPosY() {
        return posY;
    }

    public int getDimX() {
        return dimX;
    }

    public int getDimY() {
        return dimY;
    }

    /**
     * Accepts only values from 21 to 499, so 20 or 500 leaves the old width unchanged. The
     * constructors do not apply this check.
     */
    public void setDimX(int dimX) {
        if (dimX > 20 && dimX < 500) {
            this.dimX = dimX;
        }
    }

    public void setDimY(int dimY) {
        if (dimY > 20 && dimY < 500) {
            this.dimY = dimY;
        }
    }

    public void setPosX(int posX) {
        this.posX = posX;
    }

    public void setPosY(int posY) {
        this.posY = posY;
    }

    public double getDimF() {
        return dimF;
    }

    /**
     * Accepts values strictly between 0.5 and 3. For example, 1.5 is stored, while 0.5 or 3 is
     * ignored.
     */
    public void setDimF(double dimF) {
        if (dimF > 0.5 && dimF < 3) {
            this.dimF = dimF;
        }
    }

}
