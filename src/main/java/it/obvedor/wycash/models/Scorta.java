/*
 * Holds the stock level of one product, with a minimum level and an alert flag. The product id is
 * taken from the Prodotto when one is supplied and from the id argument otherwise. Quantities are
 * printed with no decimals when they are whole and through Utils.threeDecimalFormat otherwise.
 */
package it.obvedor.wycash.models;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.models.products.Prodotto;

public class Scorta {
    private int idScorta;
    private Prodotto prodotto;
    private final long idProdotto;
    private double scorta, scortaMinima;
    private boolean avvisa;

    public Scorta(int idScorta, double scorta, double scortaMinima, int avvisa,long idProdotto) {
        this(idScorta, null, scorta, scortaMinima, avvisa,idProdotto);
    }

    public Scorta(int idScorta, Prodotto prodotto, double scorta, double scortaMinima, int avvisa,long idProdotto) {
        this.idScorta = idScorta;
        this.prodotto = prodotto;
        // A supplied Prodotto takes priority over the id argument. The five-argument constructor
        // passes 0, so without a product the id stays 0.
        this.idProdotto = prodotto != null ? prodotto.getId() : idProdotto;
        this.scorta = scorta;
        this.scortaMinima = scortaMinima;
        // Only 1 enables the alert; setAvvisa uses the same mapping.
        this.avvisa = avvisa == 1;
    }

    public Scorta(int idScorta, Prodotto prodotto, double scorta, double scortaMinima, int avvisa) {
    	this(idScorta, prodotto, scorta, scortaMinima, avvisa,0);
    }

    public int getIdScorta() {
        return idScorta;
    }

    public Prodotto getProdotto() {
        return prodotto;
    }

    public void setProdotto(Prodotto prodotto) {
        this.prodotto = prodotto;
    }

    public double getScorta() {
        return scorta;
    }

    public void setScorta(double scorta) {
        this.scorta = scorta;
    }

    public double getScortaMinima() {
        return scortaMinima;
    }

    public void setScortaMinima(double scortaMinima) {
        this.scortaMinima = scortaMinima;
    }

    public boolean getAvvisa() {
        return avvisa;
    }

    public void setAvvisa(int avvisa) {
        this.avvisa = avvisa == 1;
    }

    /**
     * No bounds are enforced on these changes, so decrementScorta can take the stock below zero or
     * below scortaMinima.
     */
    public void incrementScorta(double quantita) {
        scorta += quantita;
    }

    public void decrementScorta(double quantita) {
        scorta -= quantita;
    }

    public String getStrScorta() {
        if (getScorta() % 1 == 0)
            return String.valueOf((int)getScorta());
        else
            return Utils.threeDecimalFormat(getScorta());
    }

    public String getTmpScorta(double qtyInVendita){
        // This shows the stock left after a pending sale without changing the stored value; for
        // example, stock 5 with 2 in sale gives "3".
        double rimanente = Utils.substract(getScorta(), qtyInVendita,3);
        if (rimanente % 1 == 0)
            return String.valueOf((int) rimanente);
        else
            return Utils.threeDecimalFormat(rimanente);
    }

    public String getStrScortaMinima() {
        if (getScortaMinima() % 1 == 0)
            return String.valueOf((int) getScortaMinima());
        else
            return Utils.threeDecimalFormat(getScortaMinima());
    }

	public long getIdProdotto() {
		return idProdotto;
	}
}
