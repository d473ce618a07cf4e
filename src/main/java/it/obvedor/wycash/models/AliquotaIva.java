/*
 * Holds one rate entry: id, description, integer rate, department number, a nature string and a
 * classification stored as the ordinal of CLASSIFICAZIONE. toJson writes these six fields under
 * keys with the same names. toString returns only the description, so the object can be shown
 * directly in list views.
 */
package it.obvedor.wycash.models;

import it.obvedor.wycash.utils.DebugLogger;

import org.json.JSONObject;

public class AliquotaIva {
    private int id;
    private String descrizione;
    private int aliquota;
    private int reparto;
    private String natura;
    private int classificazione;

    /**
     * Only the ordinal of BENE (0) gives "Bene". Every other int, including values outside the
     * enum, gives "Servizio".
     */
    public static String getClassificazioneToString(int classificazione) {
        if (classificazione == CLASSIFICAZIONE.BENE.ordinal()) {
            return "Bene";
        }
        return "Servizio";
    }


    public enum FilterAliquota {
        TUTTE,
        NONESENTE,
        ESENTE;
    }

    /**
     * The classificazione field stores these ordinals: BENE is 0 and SERVIZIO is 1.
     */
    public enum CLASSIFICAZIONE {
        BENE,
        SERVIZIO;
    }

    public AliquotaIva(int id, String descrizione, int aliquota, int reparto, String natura, int classificazione) {
        this.id = id;
        this.descrizione = descrizione;
        this.aliquota = aliquota;
        this.reparto = reparto;
        this.natura = natura;
        this.classificazione = classificazione;
    }

    public int getClassificazione() {
        return classificazione;
    }

    public void setClassificazione(int classificazione) {
        this.classificazione = classificazione;
    }

    public String getNatura() {
        return natura;
    }

    public void setNatura(String natura) {
        this.natura = natura;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    public int getAliquota() {
        return aliquota;
    }

    public void setAliquota(int aliquota) {
        this.aliquota = aliquota;
    }

    public int getReparto() {
        return reparto;
    }

    public void setReparto(int reparto) {
        this.reparto = reparto;
    }

    /**
     * Any exception raised while filling the object is logged, and the partly filled object is
     * still returned. In org.json, putting a null value removes the key, so a null descrizione or
     * natura leaves that key out.
     */
    public JSONObject toJson(){
        JSONObject object = new JSONObject();
        try {
            object.put("id" , id);
            object.put("descrizione", descrizione);
            object.put("aliquota" , aliquota);
            object.put("reparto" , reparto);
            object.put("natura" , natura);
            object.put("classificazione" , classificazione);
        }catch (Exception e){
            DebugLogger.getInstance().writeException(e);
        }

        return object;
    }

    @Override
    public String toString() {
        return descrizione;
    }
}
