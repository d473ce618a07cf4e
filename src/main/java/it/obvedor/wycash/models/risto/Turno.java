/*
 * Immutable id and description pair whose toString returns the description, so a list that prints
 * items shows only that text.
 */
package it.obvedor.wycash.models.risto;

/**
 * Course (turno) of a table's order.
 */
public class Turno {

    private final int id;
    private final String descrizione;

    public Turno(int id, String descrizione) {
        this.id = id;
        this.descrizione = descrizione;
    }

    public int getId() {
        return id;
    }

    public String getDescrizione() {
        return descrizione;
    }

    @Override
    public String toString() {
        return descrizione;
    }

}
