package it.obvedor.wycash;

import android.content.Context;

import java.util.ArrayList;

import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.evalue.MovTypeConto;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.printers.Shop;

/**
 * Test code only: sales saved as the payment flow saves them (rows on the counter or a table, the
 * sale header, its rows through WycashController.getVenbanRow, then the counter or table cleared).
 * On the counter (new Sales(context)) it runs after BehindLicence.prepare (driver: `prepare` step):
 * <pre>
 * 1 cash  2 x ACQUA 1.50 (10%) + 1 x PANINO 5.00 (22%)           8.00
 * 2 card  1 x PANINO 5.00 (22%)                                  5.00
 * 3 cash  1 x PANINO 5.00, 1 x ACQUA refunded -1.50              3.50
 * </pre>
 * On a Shop's table (new Sales(shop)) it closes movements of a given type and day (close).
 */
public final class Sales {
    public final DBHandler db;
    public final int idCassiere;
    /** The restaurant set-up whose table close() uses; null on the counter. */
    public final Shop shop;
    public int iva10;
    public int iva22;
    public long acqua;
    public long panino;
    private final Context context;
    private final Tavolo banco = Tavolo.createBanco();
    private final ArrayList<MovimentoRisto> rows = new ArrayList<>();

    /** Counter sales behind the licence, with ACQUA (10%) and PANINO (22%) in their categories. */
    public Sales(Context context) {
        this.context = context;
        shop = null;
        db = DBHandler.getInstance(context);
        idCassiere = db.getCassiere(0, "").getId();
        iva10 = db.getAliquotaIvaByIdPerc(10).getId();
        iva22 = db.getAliquotaIvaByIdPerc(22).getId();
        acqua = product("001", "ACQUA", iva10, categoria("BEVANDE"), 0);
        panino = product("002", "PANINO", iva22, categoria("CUCINA"), 0);
    }

    /** Sales on the shop's table. */
    public Sales(Shop shop) {
        this.context = shop.context;
        this.shop = shop;
        db = shop.db;
        idCassiere = shop.cassiere.getId();
    }

    /** The driver's `prepare` step: the three sales above. */
    public static Sales prepare(Context context) {
        Sales s = new Sales(context);
        s.row(s.acqua, "ACQUA", s.iva10, 2, 1.5).row(s.panino, "PANINO", s.iva22, 1, 5).sell(1);
        s.row(s.panino, "PANINO", s.iva22, 1, 5).sell(2);
        s.row(s.panino, "PANINO", s.iva22, 1, 5).refund(s.acqua, "ACQUA", s.iva10, 1, 1.5).sell(1);
        return s;
    }

    private int categoria(String descrizione) {
        Categoria c = new Categoria(0, descrizione);
        db.newOrUpdateCategoria(c);
        return c.getId();
    }

    public long product(String codice, String descrizione, int idIva, int idCat, double prezzo) {
        return db.newProduct(new Prodotto(0, codice, descrizione, descrizione, "", "", idIva, idCat, 0, 1, 1, 0, "", 0, 0, 0, 0,
                0, 0, 0, 0, 0, false, 0, 0, 0, 0, 0, "", 0, prezzo, 0, 0, 0, 0, 0, 0, 0), false);
    }

    /** A product rung up on the counter. */
    public Sales row(long idProdotto, String descrizione, int idIva, double qty, double prezzo) {
        return add("P", idProdotto, descrizione, idIva, qty, prezzo);
    }

    /** A refunded product: negative quantity and price, as the refund key enters it. */
    public Sales refund(long idProdotto, String descrizione, int idIva, double qty, double prezzo) {
        return add("RE", idProdotto, descrizione, idIva, -qty, -prezzo);
    }

    private Sales add(String tipo, long idProdotto, String descrizione, int idIva, double qty, double prezzo) {
        String now = DateController.internToday();
        rows.add(new MovimentoRisto(idProdotto, idIva, 1, idCassiere, 0, 0, 0, 0, 0, tipo, descrizione, "", 0, qty, prezzo, prezzo,
                Math.round(qty * Math.abs(prezzo) * 100) / 100.0, now, now, "", banco.getCurrentConto().getConto(), 1, 0, "", 0, "", 0, 0, 0));
        return this;
    }

    /** Pays the counter's rows (1 cash into paga1, 2 card into paga2) and closes the sale. */
    public Venban sell(int tipoPagamento) {
        for (MovimentoRisto m : rows) {
            db.newMovimentoRisto(m);
        }
        rows.clear();
        double totale = db.getTotaleTavolo(banco);
        double qty = 0;
        for (MovimentoRisto m : db.getMovimentBy(banco, MovTypeConto.NONINCONTO).toValueList()) {
            qty += m.getQty();
        }
        String now = DateController.internToday();
        Venban v = new Venban(db.getLastVenbanNumber(), 0, 0, tipoPagamento, tipoPagamento == 1 ? totale : 0, tipoPagamento == 1 ? 0 : totale,
                0, 0, 0, 0, 0, 0, 0, 0, idCassiere, now, "", now, now, qty, totale, banco.getCurrentConto().getConto(), 0,
                "SC", "", totale, 0, 0L, banco.getId(), 0, 0, "", 0, 0, 0L, new ArrayList<>(), false, banco.getType(), 0L);
        v.setId(db.newVenban(v));
        db.updateVenbanById(v);
        WycashController.getVenbanRow(context, banco, v.getId(), db.getMovimentBy(banco, MovTypeConto.NONINCONTO));
        v.setCompleted(true);
        db.updateVenbanById(v);
        db.ereaseMovimentiRistoFromTavoloAndSala(0, 0, banco.getCurrentConto().getConto(), false);
        return v;
    }

    /** A completed movement of tipo (SC a printed receipt, MVG a management movement) on data, on the shop's table. */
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
