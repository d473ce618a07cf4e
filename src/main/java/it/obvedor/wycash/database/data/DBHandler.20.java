package it.obvedor.wycash.database.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.models.OrdineTabacchi;
import it.obvedor.wycash.models.OrdineTabacchiTestata;
import it.obvedor.wycash.models.RigaVenditaAbstract;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.PulsanteGui;
import it.obvedor.wycash.models.products.menu.SezioneMenu;
import it.obvedor.wycash.models.products.menu.SezioneProdotto;
import it.obvedor.wycash.models.products.productfiltres.GetByBarcode;
import it.obvedor.wycash.models.products.productfiltres.GetByCodArtBarcodeOrder;
import it.obvedor.wycash.models.products.productfiltres.GetById;
import it.obvedor.wycash.models.products.productfiltres.GetByPlu;
import it.obvedor.wycash.models.products.productfiltres.GetLast;
import it.obvedor.wycash.models.products.productfiltres.ProductFilter;
import it.obvedor.wycash.models.risto.Tavolo;
import java.util.ArrayList;

public class DBHandler extends SQLiteOpenHelper {


    /**
     * Replaces the whole section list of menu idMenu. Each section row is written first, and its
     * new rowid becomes the id_sezione of that section's product rows.
     */
    public synchronized void insertMultiSezioneMenu(ArrayList<SezioneMenu> lSezioneMenu, long idMenu) {
        // Existing sections of this menu are removed first, so saving the same menu again replaces
        // its sections instead of adding copies.
        deleteSezioneMenuByIdMenu(idMenu);
        for (SezioneMenu sezioneMenu : lSezioneMenu) {
            ContentValues newRow = new ContentValues();
            newRow.put("descrizione", sezioneMenu.getDescrizione());
            newRow.put("id_prod", idMenu);
            newRow.put("max_prodotti", sezioneMenu.getMaxEntry());
            newRow.put("min_prodotti", sezioneMenu.getMinEntry());
            newRow.put("ordinamento", sezioneMenu.getOrdinamento());
            // The enum is stored by ordinal, so reordering its constants changes the meaning of
            // values already saved.
            newRow.put("ordiamento_prodotti", sezioneMenu.getOrdinamentoProd().ordinal());
            // insertOrThrow raises on a failed insert instead of returning -1, so one bad row
            // stops the rest of the loop.
            long id = getWritableDatabase().insertOrThrow("tb_sezioni_menu", null, newRow);
            // The product rows hang off this rowid, so they are written only when the section
            // insert returned a positive id.
            if ( id > 0 ) {
                for ( SezioneProdotto sezioneProdotto : sezioneMenu.getProdotti() ) {
                    ContentValues newRowProduct = new ContentValues();
                    newRowProduct.put("id_sezione", id);
                    newRowProduct.put("id_prodotto", sezioneProdotto.getProdotto().getId());
                    newRowProduct.put("sovraprezzo", sezioneProdotto.getSovraprezzo());
                    newRowProduct.put("extra", sezioneProdotto.getExtra());
                    newRowProduct.put("ordimaneto", sezioneProdotto.getOrdimaneto());
                    getWritableDatabase().insertOrThrow("tb_sezioni_prodotti_menu", null, newRowProduct);
                }
            }
        }
    }

    /**
     * Builds one query according to the filter's subtype and returns the first matching product,
     * or null when nothing matches or an error occurs.
     */
    public synchronized Prodotto getProduct(ProductFilter filter) {
        Prodotto prodotto = null;
        Cursor c = null;
        try {
            // By default the highest id wins among several matches, because the result is cut to
            // one row.
            String order = " ORDER BY tproduct.id DESC";
            StringBuilder query = createQueryProduct(filter.getIdListino());
            // single quotes are doubled so the search text cannot break out of the SQL literal
            String search = filter.getSearch() != null ? filter.getSearch().replace("'", "''") : null;
            // An exact match on either a barcode or the product code is enough.
            if ( filter instanceof GetByBarcode ) {
                query.append(" WHERE (")
                        .append("tb_barcode")
                        .append(".").append("barcode")
                        .append(" = '").append(search)
                        .append("' OR ")
                        .append("tb_prodotti")
                        .append(".").append("codice")
                        .append(" = '").append(search)
                        .append("') ");
                // The tabacchi setting narrows the match further. Any other value adds no
                // condition.
                switch (((GetByBarcode) filter).getSearchTabacchi()) {
                    case SOLO_TABACCHI:
                        query.append(" AND ")
                                .append("tb_prodotti")
                                .append(".").append("tabacchi")
                                .append("= 1");
                        break;
                    case ESCLUDI_TABACCHI:
                        query.append(" AND ")
                                .append("tb_prodotti")
                                .append(".").append("tabacchi")
                                .append("= 0");
                        break;
                    default:
                        break;
                }
            } else if ( filter instanceof GetByCodArtBarcodeOrder ) {
                // Substring search on the code, and also on barcode and description unless only
                // the article code is wanted. For the search "12", code "12" ranks 0, "123" ranks
                // 1 and "A12" ranks 2. Ties go to the shortest code plus description.
                if ( filter.isSearchWithLike() ) {
                    query.append(" WHERE (")
                            .append("tb_prodotti")
                            .append(".").append("codice")
                            .append(" LIKE '%").append(search)
                            .append("%' ");
                    if ( !((GetByCodArtBarcodeOrder) filter).isOnlyCodArt()) {
                        query.append(" OR ")
                                .append("tb_barcode")
                                .append(".").append("barcode")
                                .append(" LIKE '%").append(search)
                                .append("%'")
                                .append(" OR ")
                                .append("tb_prodotti")
                                .append(".").append("descrizione")
                                .append(" LIKE '%").append(search)
                                .append("%'");
                    }
                    // exact matches first, then prefix matches, then contained matches, shortest first
                    order = " ORDER BY CASE " +
                            " WHEN tproduct.codice = '" + search + "' OR " +
                            "tproduct.descrizione = '" + search + "' THEN 0 " +
                            " WHEN tproduct.codice LIKE '" + search + "%' OR " +
                            "tproduct.descrizione LIKE '" + search + "%' THEN 1 " +
                            " WHEN tproduct.codice LIKE '%" + search + "%' OR " +
                            "tproduct.descrizione LIKE '%" + search + "%' THEN 2 " +
                            "ELSE 3 END," +
                            "LENGTH(" +
                            "COALESCE(tproduct.codice, '')" +
                            " || COALESCE(tproduct.descrizione, '')" +
                            ") ASC";
                } else {
                    query.append(" WHERE (")
                            .append("tb_prodotti")
                            .append(".").append("codice")
                            .append(" = '").append(search)
                            .append("' ");
                    if ( !((GetByCodArtBarcodeOrder) filter).isOnlyCodArt()) {
                        query.append(" OR ")
                                .append("tb_barcode")
                                .append(".").append("barcode")
                                .append(" = '").append(search)
                                .append("'")
                                .append(" OR ")
                                .append("tb_prodotti")
                                .append(".").append("descrizione")
                                .append(" = '").append(search)
                                .append("'");
                    }
                }
                // Closes the parenthesis opened by " WHERE (" in both branches, so the OR
                // alternatives are grouped before the category and tabacchi AND conditions.
                query.append(")");
                // A category id of 0 means no category restriction.
                if ( filter.getIdCategoria() != 0 ) {
                    query.append(" AND ")
                            .append("tb_prodotti")
                            .append(".").append("id_categoria")
                            .append(" = ")
                            .append(filter.getIdCategoria());
                }
                switch (((GetByCodArtBarcodeOrder) filter).getSearchTabacchi()) {
                    case SOLO_TABACCHI:
                        query.append(" AND ")
                                .append("tb_prodotti")
                                .append(".").append("tabacchi")
                                .append("= 1");
                        break;
                    case ESCLUDI_TABACCHI:
                        query.append(" AND ")
                                .append("tb_prodotti")
                                .append(".").append("tabacchi")
                                .append("= 0");
                        break;
                    default:
                        break;
                }
            } else if ( filter instanceof GetById ) {
                query.append(" WHERE id = ").append(((GetById) filter).getId());
            } else if ( filter instanceof GetLast ) {
                // Without a positive category there is no WHERE at all, and the default id DESC
                // order with LIMIT 1 gives the product with the highest id.
                if ( filter.getIdCategoria() > 0 ) {
                    query.append(" WHERE ").append("tb_prodotti").append(".").append("id_categoria").append("=").append(filter.getIdCategoria());
                }
            } else if ( filter instanceof GetByPlu ) {
                // The PLU value is turned into text and its single quotes are doubled before it is
                // quoted.
                query.append(" WHERE ")
                        .append("plu")
                        .append(" = '")
                        .append(String.valueOf(((GetByPlu) filter).getPlus()).replace("'", "''"))
                        .append("'");
            }
            // The left join keeps products that have no button, with null button columns. Only
            // buttons whose reference type is PROD are joined, and at most one row comes back.
            final String resultquery = "SELECT tproduct.*,tpulsante.* FROM " +
                    "(" + query + ") as tproduct " +
                    "LEFT JOIN (" + createQueryPulsanti() + ") as tpulsante " +
                    " ON " +
                    "tproduct.id = tpulsante.idriferimento" +
                    " AND tpulsante.tiporiferimento = " + PulsanteGui.TypeRif.PROD.ordinal() +
                    order +
                    " LIMIT 1";
            c = rawQuery(resultquery);
            if ( c.moveToFirst() ) {
                prodotto = cursorToProdotto(c, true);

            }
        } catch ( Exception e ) {
            manageError(e);
        } finally {
            if ( c != null ) {
                c.close();
            }
        }
        return prodotto;
    }

    /**
     * LIMIT 1 keeps the count at 0 or 1, so this is true when at least one favourite product
     * exists.
     */
    public boolean existProductPreferiti() {
        Cursor c = null;
        try {
            c = rawQuery("SELECT _id FROM tb_prodotti WHERE preferito = 1 LIMIT 1");
            return c.getCount() == 1;
        } catch ( Exception e ) {
            manageError(e);
        } finally {
            if ( c != null ) {
                c.close();
            }
        }
        return false;
    }

    /**
     * Distinct product ids moved on the given table, room and bill. The list is empty when there
     * are none or on error.
     */
    public synchronized ArrayList<Integer> getIdProdottoByTavoloSalaConto(int tavolo, int sala, int conto) {
        ArrayList<Integer> idProdotti = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT DISTINCT tb_movimenti_risto.id_prodotto " +
                    "FROM tb_movimenti_risto " +
                    "WHERE id_tavolo = ? " +
                    "AND id_sala = ? " +
                    "AND nconto = ?", tavolo, sala, conto);
            while (cursor.moveToNext()) {
                idProdotti.add(cursor.getInt(0));
            }
        } catch ( Exception e ) {
            manageError(e);
        } finally {
            if ( cursor != null ) {
                cursor.close();
            }
        }
        return idProdotti;
    }

    /**
     * Sets stampato back to 0 on the rows of this table, room and bill. It returns 0 when rows
     * were changed, -2 on error, and -4 when there were no products or no row was updated.
     */
    public synchronized int sbloccaComanda(int tavolo, int sala, int conto) {
        try {
            ArrayList<Integer> idProdotti = getIdProdottoByTavoloSalaConto(tavolo, sala, conto);
            // With an empty list the IN () clause would not be valid SQL, so the update is skipped
            // and -4 is returned.
            if ( idProdotti != null && !idProdotti.isEmpty() ) {
                String listaProdotti = TextUtils.join(",", idProdotti);
                ContentValues values = new ContentValues();
                values.put("stampato", 0);
                String where = "id_tavolo = " + tavolo +
                        " AND id_sala=" + sala +
                        " AND nconto=" + conto +
                        " AND id_prodotto IN (" + listaProdotti + ")";
                int rowModify = getWritableDatabase().update("tb_movimenti_risto", values, where, null);
                if ( rowModify > 0 ) {
                    return 0;
                }
            }
        } catch ( Exception e ) {
            manageError(e);
            return -2;
        }
        return -4;
    }


    /**
     * Returns the value of the last row read. It is 0 when the product is not found or an error
     * occurs.
     */
    public int getEscludiPrecontoByProductId(long productId) {
        Cursor c = null;
        try {
            c = rawQuery("SELECT escludi_preconto " +
                    "FROM tb_prodotti " +
                    "WHERE _id = ?", productId);
            int out = 0;
            while (c.moveToNext())
                out = c.getInt(0);
            return out;
        } catch ( Exception e ) {
            manageError(e);
            return 0;
        } finally {
            if ( c != null ) {
                c.close();
            }
        }
    }

    /**
     * True when the bill has at least one product whose escludi_fiscale is 0 or null. The alias
     * escludi is the value after ifnull.
     */
    public boolean getNoEscludiFiscale(Tavolo tavolo) {
        Cursor c = null;
        try {
            c = rawQuery("SELECT ifnull(escludi_fiscale,0) as escludi " +
                    "FROM tb_prodotti " +
                    "INNER JOIN tb_movimenti_risto ON tb_prodotti._id = tb_movimenti_risto.id_prodotto " +
                    "WHERE id_tavolo = ? AND id_sala = ? AND nconto = ? AND escludi = 0", tavolo.getId(), tavolo.getIdSala(), tavolo.getCurrentNConto());
            return c.getCount() > 0;
        } catch ( Exception e ) {
            manageError(e);
            return false;
        } finally {
            if ( c != null ) {
                c.close();
            }
        }
    }

    /**
     * True when the sale has a row that is either a printable sale type whose product is not
     * excluded, or a printable tabacchi type whatever its product. A missing product counts as not
     * excluded because of the left join and IFNULL.
     */
    public boolean getNoEscludiFiscale(long idVenBan) {
        Cursor c = null;
        try {
            c = rawQuery("SELECT _id FROM tb_venbanrow " +
                    "WHERE id_venban = " + idVenBan + " " +
                    "AND (_id IN (SELECT tb_venbanrow._id FROM tb_venbanrow " +
                    "LEFT JOIN tb_prodotti ON tb_venbanrow.id_prodotto = tb_prodotti._id " +
                    "WHERE id_venban=" + idVenBan + " " +
                    "AND IFNULL(tb_prodotti.escludi_fiscale,0) = 0 " +
                    "AND tb_venbanrow.tipo IN('" + TextUtils.join("','", RigaVenditaAbstract.TIPO_VEN_TO_PRINT) + "')) " +
                    "OR tb_venbanrow.tipo IN('" + TextUtils.join("','", RigaVenditaAbstract.TIPI_TABACCHI_PRINTABLE) + "'))");
            return c.getCount() > 0;
        } catch ( Exception e ) {
            manageError(e);
            return false;
        } finally {
            if ( c != null ) {
                c.close();
            }
        }
    }

    /**
     * Only the first row is read. A null escludi_fiscale reads as 0 and gives false, as does a
     * missing product or an error.
     */
    public boolean getEscludiScontrinoByProductId(long productID) {
        Cursor c = null;
        try {
            c = rawQuery("SELECT escludi_fiscale " +
                            "FROM tb_prodotti " +
                            "WHERE _id = ? " +
                            "LIMIT 1",
                    productID);

            while (c.moveToNext()) {
                return c.getInt(0) == 1;
            }
        } catch ( Exception e ) {
            manageError(e);
        } finally {
            if ( c != null ) {
                c.close();
            }
        }
        return false;
    }

    /**
     * Stamps today's date into movimentato and sets stato to 1 when evaso, otherwise 2. True only
     * when a header row was updated.
     */
    public synchronized boolean evadiOrdineTabacchi(int idOrdine, boolean evaso) {
        try {
            ContentValues values = new ContentValues();
            values.put("movimentato", DateController.internToday());
            values.put("stato", evaso ? 1 : 2);
            return getWritableDatabase().update("tb_testata_ordine_tabacchi", values, "_id = " + idOrdine, null) > 0;
        } catch ( Exception e ) {
            manageError(e);
        }
        return false;
    }

    /**
     * Deletes every detail row of idTesta and then inserts the given list, so the list becomes the
     * full content of the order. Returns null on error.
     */
    public synchronized ArrayList<Long> newOrUpdateOrdiniTabacchi(ArrayList<OrdineTabacchi> ordiniTabacchi, int idTesta) {
        ArrayList<Long> idList = new ArrayList<>();
        try {
            getWritableDatabase().delete("tb_ordine_tabacchi", "id_testa = " + idTesta, null);
            for (OrdineTabacchi ordineTabacchi : ordiniTabacchi) {
                ContentValues values = new ContentValues();
                values.put("id_prodotto", ordineTabacchi.getIdProdotto());
                values.put("kg", ordineTabacchi.getKg());
                values.put("prezzo_totale", ordineTabacchi.getTotaleEuro());
                values.put("id_testa", idTesta);
                values.put("kg_evasi", ordineTabacchi.getKgEvasi());
                values.put("kg_fabisogno", ordineTabacchi.getKgFabisogno());
                getWritableDatabase().insert("tb_ordine_tabacchi", null, values);
            }
        } catch ( Exception e ) {
            manageError(e);
            return null;
        }
        return idList;
    }

    /**
     * Detail rows go first, then the header. The result reflects only whether the header row was
     * deleted.
     */
    public synchronized boolean deleteOrdineTabacchi(long id) {
        try {
            getWritableDatabase().delete("tb_ordine_tabacchi", "id_testa = " + id, null);
            return getWritableDatabase().delete("tb_testata_ordine_tabacchi", "_id = " + id, null) > 0;
        } catch ( Exception e ) {
            manageError(e);
            return false;
        }
    }

    /**
     * An id of 0 means a new header. It is inserted with stato -1 and an empty movimentato, and
     * its new rowid is returned as int. Otherwise the stored stato is kept from the object and the
     * number of updated rows is returned. Any error gives -1.
     */
    public synchronized int createOrUpdateOrdineTabacchi(OrdineTabacchiTestata ordine) {
        try {
            ContentValues values = new ContentValues();
            values.put("data", ordine.getData());
            values.put("descrizione", ordine.getDescrizione());
            values.put("data_creazione", DateController.internToday());
            if ( ordine.getId() == 0 ) {
                values.put("stato", -1);
                values.put("movimentato", "");
                return (int) getWritableDatabase().insert("tb_testata_ordine_tabacchi", null, values);
            } else {
                values.put("stato", ordine.getStato());
                return getWritableDatabase().update("tb_testata_ordine_tabacchi", values, "_id = " + ordine.getId(), null);
            }
        } catch ( Exception e ) {
            return -1;
        }
    }

    /**
     * Copies the detail rows of one order into another. The new kg is the old kg plus kg evasi, so
     * 2.0 kg with 0.5 evasi becomes 2.5. kg_evasi itself is not copied.
     */
    public synchronized boolean duplicateOrdineTabacchi(int idTestaSorgente, int idNewTesta) {
        try {
            ArrayList<OrdineTabacchi> lOrdine = getOrdiniTabacchiRow(idTestaSorgente);
            for (OrdineTabacchi ordineTabacchi : lOrdine) {
                ContentValues values = new ContentValues();
                values.put("id_prodotto", ordineTabacchi.getIdProdotto());
                values.put("prezzo_totale", ordineTabacchi.getPrezzoKg());
                values.put("kg_fabisogno", ordineTabacchi.getKgFabisogno());
                values.put("kg", ordineTabacchi.getKg() + ordineTabacchi.getKgEvasi());
                values.put("id_testa", idNewTesta);
                getWritableDatabase().insert("tb_ordine_tabacchi", null, values);
            }
            return true;
        } catch ( Exception e ) {
            manageError(e);
            return false;
        }
    }

    /**
     * An empty day lists all headers. Otherwise only headers whose data falls on that date are
     * listed, newest first in both cases. A null day ends in the catch and returns null.
     */
    public synchronized ArrayList<OrdineTabacchiTestata> getOrdiniTabacchi(String day) {
        Cursor c = null;
        try {
            String sql;
            ArrayList<OrdineTabacchiTestata> listTestate = new ArrayList<>();
            if ( !day.isEmpty() ) {
                sql = "SELECT tb_testata_ordine_tabacchi._id," +
                        "tb_testata_ordine_tabacchi.data," +
                        "tb_testata_ordine_tabacchi.descrizione," +
                        "tb_testata_ordine_tabacchi.stato," +
                        "tb_testata_ordine_tabacchi.movimentato FROM " +
                        "tb_testata_ordine_tabacchi " +
                        "WHERE date(tb_testata_ordine_tabacchi.data) = ?" +
                        " ORDER BY tb_testata_ordine_tabacchi.data DESC";
            } else {
                sql = "SELECT tb_testata_ordine_tabacchi._id," +
                        "tb_testata_ordine_tabacchi.data," +
                        "tb_testata_ordine_tabacchi.descrizione," +
                        "tb_testata_ordine_tabacchi.stato," +
                        "tb_testata_ordine_tabacchi.movimentato FROM " +
                        "tb_testata_ordine_tabacchi" +
                        " ORDER BY tb_testata_ordine_tabacchi.data DESC";
            }
            c = !day.isEmpty() ? rawQuery(sql, day) : rawQuery(sql);
            while (c.moveToNext()) {
                // The constructor takes id, stato, descrizione, data, movimentato, which is not
                // the SELECT column order, so the indices are picked one by one.
                listTestate.add(new OrdineTabacchiTestata(c.getInt(0),
                        c.getInt(3),
                        c.getString(2),
                        c.getString(1),
                        c.getString(4)));
            }
            return listTestate;
        } catch ( Exception e ) {
            manageError(e);
            return null;
        } finally {
            if ( c != null ) {
                c.close();
            }
        }
    }

}
