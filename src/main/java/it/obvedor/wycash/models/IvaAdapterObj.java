package it.obvedor.wycash.models;

/**
 * Row of the VAT summary list of an invoice detail: rate id, label, taxable amount and tax.
 */
public class IvaAdapterObj {

    private final int id;
    private final String descrizione;
    private final double imponibile;
    private final double iva;

    public IvaAdapterObj(int id, String descrizione, double imponibile, double iva) {
        this.id = id;
        this.descrizione = descrizione;
        this.imponibile = imponibile;
        this.iva = iva;
    }

    public int getId() {
        return id;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public double getImponibile() {
        return imponibile;
    }

    public double getIva() {
        return iva;
    }

}
