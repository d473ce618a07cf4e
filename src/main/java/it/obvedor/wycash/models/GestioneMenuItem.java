/*
 * Holds a menu's fixed id, description and price, plus two parts that are attached later through
 * setters: its products and its screen button.
 */
package it.obvedor.wycash.models;

import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.PulsanteGui;
import java.util.ArrayList;

/**
 * Menu (set of products sold at one price) as listed in the menu management, with its
 * screen button when it has one.
 */
public class GestioneMenuItem {

    private final int id;
    private final String descrizione;
    private final double importo;
    /**
     * Null until setProdotti is called. The getter returns this same list, so changes to it change
     * the item.
     */
    private ArrayList<Prodotto> prodotti;
    /**
     * Stays null for a menu without a screen button.
     */
    private PulsanteGui pulsanteGui;

    public GestioneMenuItem(int id, String descrizione, double importo) {
        this.id = id;
        this.descrizione = descrizione;
        this.importo = importo;
    }

    public int getId() {
        return id;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public double getImporto() {
        return importo;
    }

    public ArrayList<Prodotto> getProdotti() {
        return prodotti;
    }

    public void setProdotti(ArrayList<Prodotto> prodotti) {
        this.prodotti = prodotti;
    }

    public PulsanteGui getPulsanteGui() {
        return pulsanteGui;
    }

    public void setPulsanteGui(PulsanteGui pulsanteGui) {
        this.pulsanteGui = pulsanteGui;
    }

}
