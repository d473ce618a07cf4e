/*
 * Describes one section of a menu: its position, minimum and maximum entries, how its products are
 * ordered and the SezioneProdotto list it offers. Both constructors end in the full one, which
 * turns a stored ordinal into OrdinamentoProd and starts qtyMenu at 1. hasExtra and
 * getSezioneExtra apply the same rule, a product whose getExtra() is above 0. hasExtra gives a
 * yes/no answer and getSezioneExtra a filtered list.
 */
package it.obvedor.wycash.models.products.menu;

import android.os.Build;

import java.util.ArrayList;
import java.util.stream.Collectors;

public class SezioneMenu {
    private long id;
    private long idProd;
    private int ordinamento;
    private OrdinamentoProd ordinamentoProd;
    private int minEntry;
    private int qtyMenu;
    private int maxEntry;
    private String descrizione;
    private ArrayList<SezioneProdotto> prodotti;

    public SezioneMenu(int ordinamento, int minEntry, int maxEntry, String descrizione, ArrayList<SezioneProdotto> prodotti, int ordinamentoProd) {
        // Builds a section without ids, so id and idProd are 0.
        this(0, 0, ordinamento, minEntry, maxEntry, descrizione, prodotti, ordinamentoProd);
    }

    public SezioneMenu(long id, long idprod, int ordinamento, int minEntry, int maxEntry, String descrizione, ArrayList<SezioneProdotto> prodotti, int ordinamentoProd) {
        this.id = id;
        this.idProd = idprod;
        this.ordinamento = ordinamento;
        this.minEntry = minEntry;
        this.maxEntry = maxEntry;
        this.descrizione = descrizione;
        this.prodotti = prodotti;
        // Ordinal lookup: 0 is ALFABETICO, 1 CODICE and 2 INSERIMENTO. Other values throw
        // ArrayIndexOutOfBoundsException, and reordering the enum would change what stored values
        // mean.
        this.ordinamentoProd = OrdinamentoProd.values()[ordinamentoProd];
        // qtyMenu is not a constructor argument. It starts at 1 and changes only through
        // setQtyMenu.
        this.qtyMenu = 1;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getIdProd() {
        return idProd;
    }

    public void setIdProd(long idProd) {
        this.idProd = idProd;
    }

    public int getOrdinamento() {
        return ordinamento;
    }

    public void setOrdinamento(int ordinamento) {
        this.ordinamento = ordinamento;
    }

    public OrdinamentoProd getOrdinamentoProd() {
        return ordinamentoProd;
    }

    public void setOrdinamentoProd(OrdinamentoProd ordinamentoProd) {
        this.ordinamentoProd = ordinamentoProd;
    }

    public int getMinEntry() {
        return minEntry;
    }

    public int getQtyMenu() {
        return qtyMenu;
    }

    public void setQtyMenu(int qty) {
        qtyMenu = qty;
    }

    public void setMinEntry(int minEntry) {
        this.minEntry = minEntry;
    }

    public int getMaxEntry() {
        return maxEntry;
    }

    public void setMaxEntry(int maxEntry) {
        this.maxEntry = maxEntry;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    /**
     * Stops at the first product whose extra is above 0 and returns true. An empty list gives
     * false.
     */
    public boolean hasExtra() {
        boolean extra = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            extra = prodotti.stream().filter(sezioneProdotto -> sezioneProdotto.getExtra() > 0).findFirst().isPresent();
        } else {
            for (SezioneProdotto sezioneProdotto : prodotti) {
                if (sezioneProdotto.getExtra() > 0) {
                    extra = true;
                    break;
                }
            }
        }
        return extra;
    }

    /**
     * Returns a new list of the products with extra above 0, leaving prodotti as it is. The loop
     * branch returns an empty list when prodotti is null.
     */
    public ArrayList<SezioneProdotto> getSezioneExtra() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return (ArrayList<SezioneProdotto>) prodotti.stream().filter(sezioneProdotto -> sezioneProdotto.getExtra() > 0).collect(Collectors.toList());
        } else {
            ArrayList<SezioneProdotto> sezioneProdottos = new ArrayList<>();
            if (prodotti != null) {
                for (SezioneProdotto sezioneProdotto : prodotti) {
                    if (sezioneProdotto.getExtra() > 0) {
                        sezioneProdottos.add(sezioneProdotto);
                    }
                }
            }
            return sezioneProdottos;
        }
    }

    public ArrayList<SezioneProdotto> getProdotti() {
        return prodotti;
    }

    public void setProdotti(ArrayList<SezioneProdotto> prodotti) {
        this.prodotti = prodotti;
    }

    public enum OrdinamentoProd {
        ALFABETICO, CODICE, INSERIMENTO
    }
}
