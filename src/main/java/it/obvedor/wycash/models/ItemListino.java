package it.obvedor.wycash.models;

/**
 * A product's price in one price list; id is the stored price row (0 when new).
 */
public class ItemListino {

    private final int id;
    private final Listino listino;
    private double prezzo;

    public ItemListino(int id, Listino listino, double prezzo) {
        this.id = id;
        this.listino = listino;
        this.prezzo = prezzo;
    }

    public int getId() {
        return id;
    }

    public Listino getListino() {
        return listino;
    }

    public double getPrezzo() {
        return prezzo;
    }

    public void setPrezzo(double prezzo) {
        this.prezzo = prezzo;
    }

}
