package it.obvedor.wycash.models;

/**
 * Price list: an id and its description; the description is what spinners show.
 */
public class Listino {

    private final int id;
    private String descrizione;

    public Listino(int id, String descrizione) {
        this.id = id;
        this.descrizione = descrizione;
    }

    /**
     * A new price list not yet stored: id 0.
     */
    public Listino(String descrizione) {
        this(0, descrizione);
    }

    public int getId() {
        return id;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    @Override
    public String toString() {
        return descrizione;
    }

}
