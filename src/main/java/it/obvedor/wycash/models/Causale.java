/*
 * Holds a record with a final id, type and description and a movement date string that can be
 * changed later.
 */
package it.obvedor.wycash.models;

public class Causale {
    private final long id;
    private final String type;
    private final String descrizione;
    private String dateMov;

    /**
     * Delegates with an empty movement date, so getDateMov returns "" until setDateMov is called.
     */
    public Causale(long id, String type, String descrizio) {
        this(id, type, descrizio, "");
    }

    public Causale(long id, String type, String descrizio, String dateMov) {
        this.id = id;
        this.type = type;
        this.descrizione = descrizio;
        this.dateMov = dateMov;
    }

    public long getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public String getDateMov() {
        return dateMov;
    }

    public void setDateMov(String dateMov) {
        this.dateMov = dateMov;
    }
}
