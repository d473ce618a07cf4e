/*
 * Pairs a taxable amount and its tax with a fixed rate label. The two amounts can be changed after
 * construction, but the label cannot.
 */
package it.obvedor.wycash.models;

/**
 * VAT summary line of a document: taxable amount and tax of one rate.
 */
public class ItemResocontoIva {

    private double imponibile;
    private double iva;
    private final String descrizioneIva;

    public ItemResocontoIva(double imponibile, double iva, String descrizioneIva) {
        this.imponibile = imponibile;
        this.iva = iva;
        this.descrizioneIva = descrizioneIva;
    }

    public double getImponibile() {
        return imponibile;
    }

    public void setImponibile(double imponibile) {
        this.imponibile = imponibile;
    }

    public double getIva() {
        return iva;
    }

    public void setIva(double iva) {
        this.iva = iva;
    }

    public String getDescrizioneIva() {
        return descrizioneIva;
    }

}
