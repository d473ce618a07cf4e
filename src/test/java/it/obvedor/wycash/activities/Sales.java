package it.obvedor.wycash.activities;

import android.content.Context;

import java.util.ArrayList;

import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.printers.Shop;

/**
 * Sales closed as the payment flow closes them (tests only): a product on the Shop's table, the
 * sale header as stored on its day, its rows through WycashController.getVenbanRow, then the table emptied.
 */
public final class Sales {
    public final Shop shop;

    public Sales(Context context) {
        shop = new Shop(context);
    }

    public long product(String codice, String descrizione, double prezzo) {
        return shop.db.newProduct(new Prodotto(0, codice, descrizione, descrizione, "", "", shop.idIva, 0, 0, 1, 1, 0, "", 0, 0, 0, 0,
                0, 0, 0, 0, 0, false, 0, 0, 0, 0, 0, "", 0, prezzo, 0, 0, 0, 0, 0, 0, 0), false);
    }

    /** A completed movement of tipo (SC a printed receipt, MVG a management movement) on data. */
    public Venban close(String tipo, int numero, String data, long idProdotto, String descrizione, double qty, double prezzo) {
        shop.order(idProdotto, descrizione, qty, prezzo);
        double totale = qty * prezzo;
        Venban v = new Venban(numero, 0, 0, 1, totale, 0, 0, 0, 0, 0, 0, 0, 0, 0, shop.cassiere.getId(), data, "", data, data,
                qty, totale, shop.tavolo.getCurrentNConto(), 1, tipo, "", totale, tipo.equals("SC") ? 1 : 0, 0, shop.tavolo.getId(),
                shop.sala.getId(), 0, "", 0, 0, 0, new ArrayList<>(), false, shop.tavolo.getType(), 0);
        long id = shop.db.newVenban(v);
        v.setId(id);
        WycashController.getVenbanRow(shop.context, shop.tavolo, id, shop.db.getMovimentBy(shop.tavolo));
        shop.db.svuotaTavoloAndSetLibero(shop.tavolo.getId(), shop.sala.getId());
        return v;
    }
}
