package it.brasabex.library.printerlibrary;

/**
 * A sale row as the printer library sees it, for spreading total discounts over the rows.
 */
public interface IVenRow {
    double getQty();

    void setQty(double qty);

    void setPrezzo(double prezzo);

    double getPrezzoScontato();

    void setPrezzoScontato(double prezzoScontato);

    double getTotale();

    void setTotale(double totale);

    void setSconto(double sconto);

    boolean isRowSconto();

    boolean isRowMag();
}
