/*
 * Holds one article row of a promotion: the promotion and product ids, an offer price, take and
 * pay quantities, a discount percentage, the product code and description, and the offer type. The
 * type arrives as an int and is resolved by position in PromoProdottiType.values(), so stored
 * numbers must match that enum's declaration order. The product code and description are set only
 * through the constructors.
 */
package it.obvedor.wycash.models.products.promo;

import it.obvedor.wycash.evalue.PromoProdottiType;

public class PromoArticoli {

    private long id;
    private long idPromo;
    private long idProduct;
    private double prezzoOfferta;
    private double prendi;
    private double paghi;
    private double percSconto;
    private String codiceProdotto;
    private String descProdotto;
    private PromoProdottiType tipo;

    /**
     * Passes id 0 for a row that has not been stored yet. The other arguments go unchanged to the
     * full constructor.
     */
    public PromoArticoli(long idPromo, long idProduct, double prezzoOfferta, double prendi, double paghi, double percSconto, int tipo, String codiceProdotto, String descProdotto) {
        this(0, idPromo, idProduct, prezzoOfferta, prendi, paghi, percSconto, tipo, codiceProdotto, descProdotto);
    }

    public PromoArticoli(long id, long idPromo, long idProduct, double prezzoOfferta, double prendi, double paghi, double percSconto, int tipo, String codiceProdotto, String descProdotto) {
        this.id = id;
        this.idPromo = idPromo;
        this.idProduct = idProduct;
        this.prezzoOfferta = prezzoOfferta;
        this.prendi = prendi;
        this.paghi = paghi;
        this.percSconto = percSconto;
        this.codiceProdotto = codiceProdotto;
        this.descProdotto = descProdotto;
        // An index of 0 picks the first declared constant. A negative index, or one at or past the
        // number of constants, throws ArrayIndexOutOfBoundsException, so the object is never
        // built.
        this.tipo = PromoProdottiType.values()[tipo];
    }

    public long getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getIdPromo() {
        return idPromo;
    }

    public void setIdPromo(int idPromo) {
        this.idPromo = idPromo;
    }

    public long getIdProduct() {
        return idProduct;
    }

    public void setIdProduct(int idProduct) {
        this.idProduct = idProduct;
    }

    public double getPrezzoOfferta() {
        return prezzoOfferta;
    }

    public void setPrezzoOfferta(double prezzoOfferta) {
        this.prezzoOfferta = prezzoOfferta;
    }

    public double getPrendi() {
        return prendi;
    }

    public void setPrendi(double prendi) {
        this.prendi = prendi;
    }

    public double getPaghi() {
        return paghi;
    }

    public void setPaghi(double paghi) {
        this.paghi = paghi;
    }

    public double getPercSconto() {
        return percSconto;
    }

    public void setPercSconto(double percSconto) {
        this.percSconto = percSconto;
    }

    public PromoProdottiType getTipo() {
        return tipo;
    }

    public void setTipo(PromoProdottiType tipo) {
        this.tipo = tipo;
    }

    /**
     * Uses the same position lookup as the constructor. An out-of-range value throws before the
     * assignment, so the previous type is kept.
     */
    public void setTipo(int tipo) {
        this.tipo = PromoProdottiType.values()[tipo];
    }

    public String getCodiceProdotto() {
        return codiceProdotto;
    }

    public String getDescProdotto() {
        return descProdotto;
    }

}
