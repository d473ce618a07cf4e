/*
 * Mutable id and description pair, set in the constructor and changeable through setters; toString
 * returns only the description, so a list that renders items with toString shows that text and
 * never the id.
 */
package it.obvedor.wycash.models;

/**
 * Voucher (tallon) group of products; the description is what lists show.
 */
public class RaggruppamentoTallon {

    private int id;
    private String descrizione;

    public RaggruppamentoTallon(int id, String descrizione) {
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
        // Returns whatever the constructor or setDescrizione last stored, null included, with no
        // substitute text.
        return descrizione;
    }

}
