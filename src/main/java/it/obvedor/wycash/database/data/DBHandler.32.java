package it.obvedor.wycash.database.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.models.AliquotaIva;
import it.obvedor.wycash.models.ItemListino;
import it.obvedor.wycash.models.Listino;
import it.obvedor.wycash.models.MessaggioCameriere;
import it.obvedor.wycash.models.STPProdotto;
import it.obvedor.wycash.models.StpComanda;
import it.obvedor.wycash.models.TastoFunzione;
import it.obvedor.wycash.models.VenditaVoceGenerica;
import it.obvedor.wycash.models.products.Barcode;
import it.obvedor.wycash.models.products.PrezzoListino;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.productfiltres.GetByCategoryAndBookMarks;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class DBHandler extends SQLiteOpenHelper {

    public ArrayList<String> getAllListiniDesc() {
        ArrayList<String> listini = new ArrayList<>();
        Cursor c = null;

        try {
            c = rawQuery(sqlListiniByDefaultAndDesc(true));
            while (c.moveToNext()) {
                // Only the second column of each row, the description, is collected. Returns null
                // on error.
                listini.add(c.getString(1));
            }
        } catch (Exception e) {
            manageError(e);
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return listini;
    }

    public synchronized boolean checkIsertVoceGenerica(VenditaVoceGenerica vgen) {
        try {
            ContentValues tmp = new ContentValues();
            tmp.put("id_iva", vgen.getAliquotaIva().getId());
            tmp.put("descrizione", vgen.getVoceGenerica());
            // getIdVoceGenerica returns -1 both when the description is absent and when the query
            // fails, so a failed lookup is treated as "not found".
            int id = getIdVoceGenerica(vgen.getVoceGenerica());
            if (vgen.getId() > 0) {
                // An existing item is updated only when its new description is unused or belongs
                // to itself, so two rows never share a description. A negative id, or a rename
                // onto another item's description, returns false.
                if (vgen.getId() == id || id <= 0) {
                    getWritableDatabase().update("tb_voce_generica", tmp, "_id = " + vgen.getId(), null);
                    return true;
                }
            } else if (vgen.getId() == 0 && id <= 0) {
                id = (int) getWritableDatabase().insert("tb_voce_generica", null, tmp);
                vgen.setId(id);
                return id > 0;
            }
            return false;
        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }

    /**
     * Returns the id of the row with this description, creating it when absent. The VAT link is
     * overwritten only for a positive id_iva. Returns -1 if the insert fails and 0 on an
     * exception.
     */
    public synchronized int checkIsertVoceGenerica(String vgen, int id_iva) {
        int id = 0;
        try {
            ContentValues tmp = new ContentValues();
            tmp.put("id_iva", id_iva);
            id = getIdVoceGenerica(vgen);
            if (id > 0) {
                if (id_iva > 0) {
                    getWritableDatabase().update("tb_voce_generica", tmp, "_id = " + id, null);
                }
                return id;
            } else {
                tmp.put("descrizione", vgen);
                id = (int) getWritableDatabase().insert("tb_voce_generica", null, tmp);
            }
        } catch (Exception e) {
            manageError(e);
            return 0;
        }

        return id;

    }

    public int getIdVoceGenerica(String descrizione) {
        String SQL = "SELECT _id FROM tb_voce_generica WHERE descrizione = ? LIMIT 1";
        Cursor c = null;
        int id = -1;
        try {
            c = rawQuery(SQL, descrizione);
            if (c.moveToFirst()) {
                id = c.getInt(0);
            }

        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return id;
    }

    public synchronized boolean deleteVoceGenerica(int id_voce) {
        try {
            int res = getWritableDatabase().delete("tb_voce_generica", "_id = " + id_voce, null);
            return res > 0;
        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }

    /**
     * Returns null both when no row has this id and on error.
     */
    public VenditaVoceGenerica getVoceGenerica(int id) {
        Cursor c = null;
        try {
            String sql = "SELECT " +
                    "tb_voce_generica._id," +
                    "tb_voce_generica.descrizione," +
                    "IFNULL(tb_aliquote._id,0)," +
                    "IFNULL(tb_aliquote.descrizione,'NO ALI')," +
                    "IFNULL(tb_aliquote.aliquota,1)," +
                    "IFNULL(tb_aliquote.reparto,'')," +
                    "IFNULL(tb_aliquote.natura,0)," +
                    "IFNULL(tb_aliquote.classificazione,0) " +
                    "FROM tb_voce_generica LEFT JOIN tb_aliquote" +
                    " ON tb_voce_generica.id_iva = " +
                    "tb_aliquote._id" +
                    " WHERE tb_voce_generica._id = ? " +
                    " ORDER BY tb_voce_generica.descrizione";
            c = rawQuery(sql, id);
            if (c.moveToNext()) {
                return new VenditaVoceGenerica(
                        c.getInt(0),
                        c.getString(1),
                        new AliquotaIva(c.getInt(2), c.getString(3), c.getInt(4), c.getInt(5), c.getString(6), c.getInt(7)),
                        1.0
                );
            }

        } catch (Exception e) {
            manageError(e);
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return null;
    }

    public synchronized ArrayList<VenditaVoceGenerica> getVoceGeneriche() {
        return getVoceGeneriche(0);
    }

    /**
     * count bounds the seeding recursion. With an empty table, at most four default items are
     * attempted, then the empty list is returned. Recursion re-enters this synchronized method on
     * the same thread, which Java allows.
     */
    private synchronized ArrayList<VenditaVoceGenerica> getVoceGeneriche(int count) {
        ArrayList<VenditaVoceGenerica> lista = new ArrayList<>();
        Cursor c = null;
        try {
            String sql = "SELECT " +
                    "tb_voce_generica._id," +
                    "tb_voce_generica.descrizione," +
                    "IFNULL(tb_aliquote._id,0)," +
                    "IFNULL(tb_aliquote.descrizione,'NO ALI')," +
                    "IFNULL(tb_aliquote.aliquota,1)," +
                    "IFNULL(tb_aliquote.reparto,'')," +
                    "IFNULL(tb_aliquote.natura,0)," +
                    "IFNULL(tb_aliquote.classificazione,0) " +
                    "FROM tb_voce_generica LEFT JOIN tb_aliquote" +
                    " ON tb_voce_generica.id_iva = tb_aliquote._id" +
                    " ORDER BY tb_voce_generica.descrizione";
            c = rawQuery(sql);
            while (c.moveToNext()) {
                lista.add(
                        new VenditaVoceGenerica(
                                c.getInt(0),
                                c.getString(1),
                                new AliquotaIva(c.getInt(2), c.getString(3), c.getInt(4), c.getInt(5), c.getString(6), c.getInt(7)),
                                1.0
                        )
                );
            }

            // No generic item yet: create a default one (at most a few attempts) and reload
            if (lista.isEmpty() && count < 4) {
                // A 10% rate is reused if present, otherwise created. If creating it fails, the
                // item is still inserted, with whatever id newAliquotaIva returned.
                AliquotaIva aliquotaIva = getAliquotaIvaByIdPerc(10);
                if (aliquotaIva == null) {
                    aliquotaIva = new AliquotaIva(0, "Aliquota 10%", 10, 1, "Nessuna", 0);
                    int id_iva = newAliquotaIva(aliquotaIva);
                    aliquotaIva.setId(id_iva);
                }
                checkIsertVoceGenerica("Voce generica", aliquotaIva.getId());
                return getVoceGeneriche(count + 1);
            }

        } catch (Exception e) {
            manageError(e);
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return lista;
    }

    public synchronized boolean creaListini(Listino listino) {
        try {
            // Returns false for a price list that already exists and when the insert fails.
            if (checkExistsListino(listino)) {
                return false;
            }

            ContentValues tmp = new ContentValues();
            tmp.put("descrizione", listino.getDescrizione());
            long lines = getWritableDatabase().insert("tb_listini", null, tmp);
            return lines != -1;

        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }

    public synchronized boolean associazioneProdotto(int idStpComanda, long idProdotto) {
        try {

            ContentValues tmp = new ContentValues();
            tmp.put("id_stp_comanda", idStpComanda);
            tmp.put("id_prodotto", idProdotto);

            // CONFLICT_REPLACE makes re-linking an already linked pair replace the row rather than
            // fail, when the table has a unique constraint on it.
            long cod = getWritableDatabase().insertWithOnConflict("tb_stp_prodotti", null, tmp, SQLiteDatabase.CONFLICT_REPLACE);

            return cod != -1;

        } catch (Exception e) {
            manageError(e);
        }

        return false;
    }

    /**
     * Returns true whatever the number of rows removed. False only on exception.
     */
    public synchronized boolean associazioneDelete(int idStpComanda) {
        try {

            getWritableDatabase().delete("tb_stp_prodotti", "id_stp_comanda=" + idStpComanda, null);
            return true;
        } catch (Exception e) {

            manageError(e);
        }

        return false;
    }

    public synchronized boolean associazioneDeletebyProd(long id_prod) {
        try {

            getWritableDatabase().delete("tb_stp_prodotti", "id_prodotto=" + id_prod, null);
            return true;
        } catch (Exception e) {

            manageError(e);
        }

        return false;
    }

    public synchronized boolean copiaTastiFunzioniCassieri(List<Integer> cassieri, Cassiere cassiere) {
        try {
            // Source keys are read once, before any delete. A source cashier that also appears in
            // the target list therefore gets its own keys back. Nothing runs in a transaction, so
            // an exception leaves earlier cashiers already replaced.
            ArrayList<TastoFunzione> tmp = getTastiFunzioni(cassiere.getId(), -1);
            ContentValues row = new ContentValues();
            for (Integer cassiereId : cassieri) {
                // Key and ordering rows are deleted before the key rows because this subquery
                // finds the ordering rows through tb_tasti_funzioni. Reversing the order would
                // leave ordering rows whose key no longer exists.
                getWritableDatabase().delete("tb_ordinamento_tasto_funzione", "id_tasto IN ( SELECT _id FROM tb_tasti_funzioni WHERE id_cassiere = " + cassiereId + ")", null);
                getWritableDatabase().delete("tb_tasti_funzioni", "id_cassiere = " + cassiereId, null);
                for (TastoFunzione tastoFunzione : tmp) {
                    long id_tasto;
                    // After the delete, this lookup can only match a key inserted earlier in this
                    // same loop. Two source keys with the same operation then share one
                    // tb_tasti_funzioni row, and each adds its own ordering row.
                    if ((id_tasto = checkExistTastoFunzione(cassiereId, TastoFunzione.Operazione.getInt(tastoFunzione.getOperazione()))) <= 0) {
                        row.clear();
                        row.put("id_cassiere", cassiereId);
                        row.put("operazione", TastoFunzione.Operazione.getInt(tastoFunzione.getOperazione()));
                        id_tasto = getWritableDatabase().insert("tb_tasti_funzioni", null, row);
                    }
                    if (id_tasto > 0) {
                        row.clear();
                        row.put("visualizzazione", TastoFunzione.Posizionamento.getInt(tastoFunzione.getPos()));
                        row.put("ordinamento", Integer.valueOf(tastoFunzione.getOrdinamento()));
                        row.put("id_tasto", id_tasto);
                        getWritableDatabase().insert("tb_ordinamento_tasto_funzione", null, row);
                    }
                }
            }
            return true;
        } catch (Exception e) {
            manageError(e);
        }

        return false;
    }

    public synchronized ArrayList<String> getTipoSdi() {
        Cursor c = null;
        ArrayList<String> lista = new ArrayList<String>();

        try {
            String sql = "SELECT DISTINCT stato_invio_sdi FROM tb_fatture";
            c = rawQuery(sql, null);
            while (c.moveToNext()) {
                // Blank SDI states are left out of the list.
                if (!c.getString(0).trim().isEmpty())
                    lista.add(c.getString(0));
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return lista;
    }

    public synchronized boolean copiaStampante(String stampanteDestinaxione, StpComanda stpToSet) {
        try {
            if (stampanteDestinaxione == null) {
                return false;
            }
            ContentValues tmp = StpComandeTable.contentCopia(stpToSet);
            // The input is a comma-separated id list. Each id is trimmed and bound as its own
            // parameter: "3, 5" becomes "_id IN (?,?)" with {"3","5"}. An empty string yields one
            // empty argument, matches nothing and returns false.
            String[] ids = stampanteDestinaxione.split(",");
            StringBuilder placeholders = new StringBuilder();
            for (int i = 0; i < ids.length; i++) {
                ids[i] = ids[i].trim();
                if (i > 0) {
                    placeholders.append(",");
                }
                placeholders.append("?");
            }
            int res = getWritableDatabase().update("tb_stp_comande", tmp, "_id IN (" + placeholders + ")", ids);
            return res > 0;

        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }

    public synchronized boolean associaStampantiByIdCategoria(int idCategory, String stmapanti) {
        try {

            // All printer links of every product in the category are dropped first. A null or
            // empty printer list therefore just clears them.
            getWritableDatabase().delete("tb_stp_prodotti", "id_prodotto IN (" +
                    "SELECT _id FROM tb_prodotti WHERE id_categoria = " + idCategory + ")", null);

            int count = 0;
            if (stmapanti == null || StringUtils.isEmpty(stmapanti)) {
                return true;
            }
            StringBuilder builder = new StringBuilder();
            for (String value : stmapanti.split(",")) {
                builder.setLength(0);
                // Each printer id inserts one row per product of the category. For example, "2,4"
                // over a category of 3 products adds 6 rows.
                builder.append("INSERT INTO ").append("tb_stp_prodotti").append(" (").append("id_prodotto").append(",").append("id_stp_comanda").append(")");
                builder.append("SELECT ");
                builder.append("_id").append(",").append("?");
                builder.append(" FROM ").append("tb_prodotti");
                builder.append(" WHERE ").append("id_categoria").append(" = ").append(idCategory);
                getWritableDatabase().execSQL(builder.toString(), new Object[]{value.trim()});
                count++;
            }
            WycashApplication.removeProductsBy(idCategory);
            return count > 0;
        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }

    public synchronized boolean associazioneCategorie(int idStpComanda, List<Integer> listaCategorie) {
        try {
            // associazioneDelete returns true even when nothing was deleted, so only an exception
            // stops the rebuild. The first failing link returns false and leaves the links made so
            // far.
            if (associazioneDelete(idStpComanda)) {
                for (int item : listaCategorie) {
                    ArrayList<Prodotto> products = getProducts(new GetByCategoryAndBookMarks(item, "", false));
                    for (Prodotto prodotto : products) {
                        // Only products of exactly this category with getTipoMenu() == 0 are
                        // linked.
                        if (prodotto.getIdCat() == item && prodotto.getTipoMenu() == 0) {
                            if (!associazioneProdotto(idStpComanda, prodotto.getId())) {
                                return false;
                            }
                        }
                    }
                }
                return true;
            }
        } catch (Exception e) {
            manageError(e);
        }

        return false;
    }

    public synchronized boolean associazioneCategorieMulti(long idProd, ArrayList<STPProdotto> stampanti) {
        try {
            if (!associazioneDeletebyProd(idProd)) {
                return false;
            }

            // A null list means "remove all printers for this product" and counts as success.
            if (stampanti == null) {
                return true;
            }

            for (STPProdotto stp : stampanti) {
                if (!associazioneProdotto(stp.getIdStpComanda(), idProd)) {
                    return false;
                }
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public synchronized long insertPriceListino(long id_listino, long id_prodotto, double prezzo) {
        return insertPriceListino(-1, id_listino, id_prodotto, prezzo);
    }

    public synchronized long insertPriceListino(PrezzoListino prodEad) {
        return insertPriceListino(prodEad.getId(), prodEad.getIdListino(), prodEad.getIdProdotto(), prodEad.getImporto());
    }

    /**
     * An id of 0 or less inserts and returns the new row id, or -1 on failure. A positive id
     * updates and returns that id even if no row matched. On an exception the incoming id is
     * returned.
     */
    public synchronized long insertPriceListino(long id, long id_listino, long id_prodotto, double prezzo) {
        try {
            ContentValues tmp = new ContentValues();
            tmp.put("id_prodotto", id_prodotto);
            tmp.put("id_listino", id_listino);
            tmp.put("importo", prezzo);
            if (id <= 0) {
                return getWritableDatabase().insert("cl_prezzi", null, tmp);
            } else {
                getWritableDatabase().update("cl_prezzi", tmp, "_id = " + id, null);
            }
        } catch (Exception e) {
            manageError(e);
        }

        return id;
    }

    /**
     * Rows are inserted one by one outside a transaction. An exception returns false with the
     * earlier rows already written.
     */
    public synchronized boolean multipleInsertListini(ArrayList<ItemListino> listini, long id_prodotto) {
        try {
            ContentValues tmp = new ContentValues();
            for (ItemListino item : listini) {
                tmp.clear();
                tmp.put("id_prodotto", id_prodotto);
                tmp.put("id_listino", item.getListino().getId());
                tmp.put("importo", Double.valueOf(item.getPrezzo()));
                getWritableDatabase().insert("cl_prezzi", null, tmp);
            }
        } catch (Exception e) {
            manageError(e);
            return false;
        }

        return true;
    }

    /**
     * No try/catch here, so database exceptions reach the caller.
     */
    public synchronized void deletePriceListino(long idProdotto, int idListino) {
        getWritableDatabase().delete("cl_prezzi", "id_listino=" + idListino + " AND id_prodotto=" + idProdotto, null);
    }

    public synchronized boolean updateMultilineListino(ArrayList<ItemListino> listini, long id_prodotto) {
        DebugLogger.getInstance().write("listini dim", String.valueOf(listini.size()));
        try {
            String listiniId = Utils.joinString(",", listini, itemListino -> String.valueOf(itemListino.getId()));
            // Price rows of this product whose _id is not in the list are removed. Items with id 0
            // contribute a "0" to the list, which matches no rowid. For ids 7,0,9, every other
            // price of the product is deleted.
            getWritableDatabase().delete("cl_prezzi", "_id NOT IN (" + listiniId + ") AND id_prodotto = " + id_prodotto, null);
            ContentValues tmp = new ContentValues();
            for (ItemListino item : listini) {
                tmp.clear();
                // New items (id 0) are inserted. Existing ones are updated by listino and product,
                // not by their _id.
                if (item.getId() == 0) {
                    tmp.put("id_prodotto", id_prodotto);
                    tmp.put("id_listino", item.getListino().getId());
                    tmp.put("importo", Double.valueOf(item.getPrezzo()));
                    getWritableDatabase().insertWithOnConflict("cl_prezzi", null, tmp, SQLiteDatabase.CONFLICT_REPLACE);
                } else {
                    tmp.put("importo", Double.valueOf(item.getPrezzo()));
                    getWritableDatabase().update("cl_prezzi", tmp, "id_listino = " + item.getListino().getId() + " AND id_prodotto = " + id_prodotto, null);
                }
            }
        } catch (Exception e) {
            manageError(e);
            return false;
        }

        return true;
    }


    public synchronized boolean multipleInsertBarcode(ArrayList<Barcode> barcodes, long id_prodotto) {
        try {
            ContentValues tmp = new ContentValues();
            for (Barcode item : barcodes) {
                tmp.clear();
                tmp.put("id_prodotto", id_prodotto);
                tmp.put("barcode", item.getBarcode());
                tmp.put("qty", Double.valueOf(item.getQty()));
                getWritableDatabase().insert("tb_barcode", null, tmp);
            }
        } catch (Exception e) {
            manageError(e);
            return false;
        }

        return true;
    }

    public synchronized boolean updateMultilineBarcode(ArrayList<Barcode> barcodes, long id_prodotto) {
        try {

            StringBuilder tmp = new StringBuilder();
            if (barcodes != null && !barcodes.isEmpty()) {
                ArrayList<String> args = new ArrayList<>();
                for (Barcode b : barcodes) {
                    // One placeholder per barcode: three barcodes give "?,?,?" once the trailing
                    // comma is removed below.
                    tmp.append("?").append(",");
                    args.add(String.valueOf(b.getBarcode()));
                }
                tmp.deleteCharAt(tmp.length() - 1);
                // Barcodes of this product missing from the list are deleted. A null or empty list
                // deletes every barcode of the product.
                getWritableDatabase().delete("tb_barcode", "barcode NOT IN( " + tmp + ") AND id_prodotto = " + id_prodotto, args.toArray(new String[0]));
            } else {
                getWritableDatabase().delete("tb_barcode", "id_prodotto = " + id_prodotto, null);
            }

            if (barcodes != null && !barcodes.isEmpty()) {
                ContentValues values = new ContentValues();
                for (Barcode item : barcodes) {
                    values.clear();
                    if (item.getId() == 0) {
                        values.put("id_prodotto", id_prodotto);
                        values.put("barcode", item.getBarcode());
                        values.put("qty", Double.valueOf(item.getQty()));
                    } else {
                        // Existing barcodes carry their _id, so CONFLICT_REPLACE overwrites that
                        // row instead of adding a duplicate. New ones get a fresh rowid.
                        values.put("_id", Integer.valueOf(item.getId()));
                        values.put("id_prodotto", id_prodotto);
                        values.put("barcode", item.getBarcode());
                        values.put("qty", Double.valueOf(item.getQty()));
                    }

                    getWritableDatabase().insertWithOnConflict("tb_barcode", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
        } catch (Exception e) {
            manageError(e);
            return false;
        }

        return true;
    }

    public synchronized boolean newMessaggioCameriere(MessaggioCameriere msg) {
        try {
            ContentValues values = new ContentValues();
            values.put("id_cameriere", Long.valueOf(msg.getIdCameriere()));
            values.put("messaggio", msg.getMessage());
            values.put("data", msg.getDate());
            // insert reports failure as -1, which becomes false.
            long cod = getWritableDatabase().insert("tb_messaggi_camerieri",null,values);
            return (cod != -1);
        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }

}
