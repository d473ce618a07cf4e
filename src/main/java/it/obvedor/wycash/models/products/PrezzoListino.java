package it.obvedor.wycash.models.products;

/**
 * Price of a product in a price list, as edited in the price-list maintenance; edited marks
 * the rows the user changed, which are the ones saved.
 */
public class PrezzoListino {

    private long id;
    private final long idProdotto;
    private final int idListino;
    private double importo;
    private boolean edited;

    public PrezzoListino(long id, long idProdotto, int idListino, double importo) {
        this.id = id;
        this.idProdotto = idProdotto;
        this.idListino = idListino;
        this.importo = importo;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getIdProdotto() {
        return idProdotto;
    }

    public int getIdListino() {
        return idListino;
    }

    public double getImporto() {
        return importo;
    }

    public void setImporto(double importo) {
        this.importo = importo;
    }

    public boolean isEdited() {
        return edited;
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }

}
