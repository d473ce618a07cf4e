/*
 * Holds one PLU key: the product id, its label, the PLU string and the key's position; only
 * posizione is fixed at construction, and the other fields have setters.
 */
package it.obvedor.wycash.models;

public class TastoPlu {
    private  long idProdotto;
    private String descrizione;
    private String plu;
    /**
     * Final with no setter, so a key at another position needs a new instance.
     */
    private final int posizione;

    public TastoPlu(long idProdotto, String descrizione, String plu, int posizione) {
        this.idProdotto = idProdotto;
        this.descrizione = descrizione;
        this.plu = plu;
        this.posizione = posizione;
    }

    public String getPlu() {
        return plu;
    }

    public void setPlu(String plu) {
        this.plu = plu;
    }

    public long getIdProdotto() {
        return idProdotto;
    }

    public void setIdProdotto(long idProdotto) {
        this.idProdotto = idProdotto;
    }

    public int getPosizione() {
        return posizione;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }
}
