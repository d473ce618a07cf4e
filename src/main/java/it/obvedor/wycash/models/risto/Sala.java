/*
 * Describes a room of the restaurant: id, description, cover charge, price list, cover-charge
 * handling, active flag, room type and floor-plan layout. The layout arrives as a JSON string and
 * is parsed into a CFSala, and any parse failure leaves it null. getStringCfSala turns the layout
 * back into a string, or returns an empty string if there is none. CopertoGest and TypeSala are
 * matched by position, so their declaration order is part of the stored data.
 */
package it.obvedor.wycash.models.risto;

import it.obvedor.wycash.utils.DebugLogger;

import java.io.Serializable;

import org.json.JSONObject;

public class Sala implements Serializable {

    public enum CopertoGest {
        NOCHIEDERE,
        OBBIGLIATO,
        OPZIONALE;

        public String getDescrizione() {
            // Descriptions follow declaration order, so any constant past the second falls into
            // the default branch.
            switch (ordinal()) {
                case 0: return "Nessuna richiesta";
                case 1: return "Obbligatorio";
                default: return "Opzionale";
            }
        }

        public boolean isRichiede() {
            // True for both the mandatory and the optional modes; false only for NOCHIEDERE.
            return equals(OBBIGLIATO) || equals(OPZIONALE);
        }
    }

    public enum TypeSala {
        BANCO,
        ASPORTO,
        WYDELIVERY,
        SALA;

        public String getDescrizione() {
            switch (ordinal()) {
                case 0: return "BANCO";
                case 1: return "ASPORTO";
                case 2: return "WYDELIVERY";
                default: return "";
            }
        }

        /**
         * Builds an unsaved room of this type with id 0, cover 0, cover mode index 0 and active 1.
         * The empty layout string fails to parse, so the layout is null, and SALA gets an empty
         * description.
         */
        public Sala getSala(int idListino) {
            return new Sala(0, getDescrizione(), 0, idListino, 0, 1, "", this);
        }
    }

    private int id;
    private String descrizione;
    private double coperto;
    private int idListino;
    private CFSala jsCF;
    private int gestCoperto;
    private int active;
    private TypeSala type;

    public Sala(int id, String descrizione, TypeSala type) {
        this(id, descrizione, 0, 0, 0, 0, "", type);
    }

    public Sala(String descrizione, double coperto, int idListino, int gestCoperto, int active, String cfSala, TypeSala type) {
        this(0, descrizione, coperto, idListino, gestCoperto, active, cfSala, type);
    }

    public Sala(int id, String descrizione, double coperto, int idListino, int gestCoperto, int active, String cfSala, TypeSala type) {
        this.id = id;
        this.descrizione = descrizione;
        this.coperto = coperto;
        this.idListino = idListino;
        this.gestCoperto = gestCoperto;
        this.active = active;
        this.type = type;
        // Any exception, for example from an empty string, leaves the layout null instead of
        // failing the construction.
        try {
            jsCF = new CFSala(new JSONObject(cfSala));
        } catch (Exception e) {
            jsCF = null;
        }
    }

    public CFSala getCfSala() {
        return jsCF;
    }

    public void setCfSala(CFSala cfSala) {
        jsCF = cfSala;
    }
    public void setCfSala(String cfSala) {
        try {
            jsCF = new CFSala(new JSONObject(cfSala));
        } catch (Exception e) {
            jsCF = null;
        }
    }

    public String getStringCfSala() {
        try {
            if (jsCF != null) {
                JSONObject js = jsCF.parseSala();
                return js.toString();
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        return "";
    }

    public CopertoGest getGestCoperto() {
        // The stored int is an index into CopertoGest, so it must be 0, 1 or 2; any other value
        // throws ArrayIndexOutOfBoundsException.
        return CopertoGest.values()[gestCoperto];
    }

    public void setGestCoperto(int s) {
        this.gestCoperto = s;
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

    public double getCoperto() {
        return coperto;
    }

    public void setCoperto(double coperto) {
        this.coperto = coperto;
    }

    public int getIdListino() {
        return idListino;
    }

    public void setIdListino(int idListino) {
        this.idListino = idListino;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public TypeSala getType() {
        return type;
    }

    @Override
    public String toString() {
        return getDescrizione();
    }

}
