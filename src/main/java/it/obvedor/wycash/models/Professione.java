/*
 * Mutable id and description pair, set in the constructor and changeable through setters; toString
 * returns only the description, so any list or widget that prints items with toString shows that
 * text and never the id.
 */
package it.obvedor.wycash.models;

/**
 * Profession of a fidelity customer; the description is what lists show.
 */
public class Professione {

    private int id;
    private String descrizione;

    public Professione(int id, String descrizione) {
        this.id = id;
        this.descrizione = descrizione;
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

    @Override
    public String toString() {
        // No fallback is applied, so this returns null when the description was built or set as
        // null.
        return descrizione;
    }

}
