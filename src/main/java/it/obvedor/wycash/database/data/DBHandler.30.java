package it.obvedor.wycash.database.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.database.data.cf.FasceOrarieAsportoTable;
import it.obvedor.wycash.models.FasceAsporto;
import it.obvedor.wycash.models.Listino;
import it.obvedor.wycash.models.RaggruppamentoTallon;
import it.obvedor.wycash.models.StpComanda;
import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.models.filter.FilterRapportoFinanziario;
import it.obvedor.wycash.models.products.Barcode;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.risto.Commento;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.risto.Variante;
import it.obvedor.wycash.models.stats.RF_ItemProdotti;
import java.util.ArrayList;

/**
 * In the check methods an id of 0 means a record not yet saved, so it is not excluded from the
 * duplicate search. A query error returns true, which makes a failed check count as a duplicate.
 */
public class DBHandler extends SQLiteOpenHelper {
    private final Context mContext;

    /**
     * Returns product totals grouped by product, plus, in ristorazione, 'O' rows with positive qty
     * grouped by description. Returns an empty list when nothing matches and null on error.
     */
    public ArrayList<RF_ItemProdotti> getItemsRFProdotti(FilterRapportoFinanziario filter) {
        String sql;
        Cursor cursor = null;
        ArrayList<RF_ItemProdotti> items = new ArrayList<>();
        try {
            sql = "SELECT tb_prodotti.id_categoria,tb_prodotti.codice,tb_prodotti.descrizione," +
                    "SUM(tb_venbanrow.qty) as pezzi,SUM(tb_venbanrow.totale) as totale," +
                    "tb_venbanrow.id_venban as venbanFilter " +
                    " FROM tb_venbanrow INNER JOIN tb_prodotti" +
                    " on tb_venbanrow.id_prodotto = tb_prodotti._id" +
                    " WHERE tb_venbanrow.id_venban IN (" +
                    "SELECT tb_venban._id" +
                    " FROM tb_venban" +
                    " WHERE tb_venban.completed = 1 " +
                    whereClouseVenbanRapporto(filter, true, true) + ")";
            // The cashier filter wins: the waiter filter is added only when no cashier is selected
            // and a waiter id is set. Both conditions go after the closing parenthesis of the IN
            // subquery, so they filter sale rows, not whole sales.
            if (filter.getIdCassiere() <= 0 && 0 != filter.getIdCameriere()) {
                sql += " AND tb_venbanrow.id_cameriere = " + filter.getIdCameriere();
            }
            if (filter.filterByCat()) {
                sql += " AND tb_venbanrow.id_prodotto IN (" + filter.getFilterIdProd() + ")";
            }
            sql += " GROUP BY tb_venbanrow.id_prodotto ORDER BY totale desc," +
                    "tb_prodotti.descrizione,tb_prodotti.codice";
            cursor = rawQuery(sql);
            while (cursor.moveToNext()) {
                items.add(new RF_ItemProdotti(
                        cursor.getInt(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getDouble(3),
                        cursor.getDouble(4)));
            }
            // in ristorazione aggiunge anche le righe di tipo 'O', raggruppate per descrizione
            if (WycashApplication.getAo(mContext).isRistorazione()) {
                sql = "SELECT tb_venbanrow.desc_prodotto," +
                        "SUM(tb_venbanrow.qty) as pezzi,SUM(tb_venbanrow.totale) as totale," +
                        "tb_venbanrow.id_venban as venbanFilter" +
                        " from tb_venbanrow" +
                        " WHERE tb_venbanrow.id_venban IN (" +
                        "SELECT tb_venban._id" +
                        " FROM tb_venban" +
                        " WHERE tb_venban.completed = 1 " +
                        whereClouseVenbanRapporto(filter, true, true) + ")";
                if (filter.getIdCassiere() <= 0 && 0 != filter.getIdCameriere()) {
                    sql += " AND tb_venbanrow.id_cameriere = " + filter.getIdCameriere();
                }
                if (filter.filterByCat()) {
                    sql += " AND tb_venbanrow.id_prodotto IN (" + filter.getFilterIdProd() + ")";
                }
                sql += " AND tb_venbanrow.qty > 0 AND tipo='O'";
                sql += " GROUP BY tb_venbanrow.desc_prodotto ORDER BY totale desc," +
                        "tb_venbanrow.desc_prodotto";
                // Close the first cursor before reusing the variable; finally only closes the last
                // one.
                cursor.close();
                cursor = rawQuery(sql);
                while (cursor.moveToNext()) {
                    items.add(new RF_ItemProdotti(
                            -1,
                            "",
                            cursor.getString(0),
                            cursor.getDouble(1),
                            cursor.getDouble(2)));
                }
            }
            return items;
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (null != cursor)
                cursor.close();
        }
        // Reached only after an exception; callers must handle null.
        return null;
    }

    //Permette di sapere se presente un listino con id diverso da quello del listino e stessa descrizione
    public boolean checkExistsListino(Listino listino) {
        Cursor cursor = null;
        try {
            String[] params = new String[]{listino.getDescrizione()};
            StringBuilder query = ListiniTable.select()
                    .append(" WHERE ")
                    .append("descrizione")
                    .append(" = ?");
            if (listino.getId() != 0) {
                params = new String[]{listino.getDescrizione(), String.valueOf(listino.getId())};
                query.append(" AND ")
                        .append("_id")
                        .append(" <> ?");
            }
            cursor = rawQuery(query.toString(), params);
            if (cursor.getCount() > 0)
                return true;
        } catch (Exception e) {
            manageError(e);
            // An error counts as "exists", so the caller refuses the save.
            return true;
        } finally {
            if (null != cursor)
                cursor.close();
        }
        return false;
    }

    //Permette di sapere se presente un altro barcode con id diverso e con stesso codice
    public boolean checkExistsBarcode(Barcode barcode, Prodotto prodotto) {
        Cursor cursor = null;
        try {
            if (barcode.getId() == 0) {
                cursor = rawQuery("SELECT _id" +
                        " FROM tb_barcode" +
                        " WHERE barcode = ?", barcode.getBarcode());
                if (cursor.getCount() > 0)
                    return true;
            } else {
                // A saved barcode on a tabacchi product is never reported as a duplicate. prodotto
                // is read only in this branch.
                if (prodotto.getTabacchi()) return false;
                cursor = rawQuery("SELECT _id" +
                        " FROM tb_barcode" +
                        " WHERE barcode = ?" +
                        " AND _id <> ? ", barcode.getBarcode(), barcode.getId());
                if (cursor.getCount() > 0)
                    return true;
            }
            return false;
        } catch (Exception e) {
            manageError(e);
            return true;
        } finally {
            if (null != cursor)
                cursor.close();
        }
    }

    /**
     * Returns the id of a category with the same description under the same parent. It returns -1
     * when there is none or on error, so -1 does not tell "free" from "failed".
     */
    public int checkExistsRaggruppamento(Categoria categoria) {
        Cursor cursor = null;
        try {
            String[] param = new String[]{categoria.getDescrizione(), String.valueOf(categoria.getIdPadre())};
            StringBuilder sql = new StringBuilder("SELECT _id FROM tb_categorie" +
                    " WHERE descrizione = ? " +
                    " AND id_padre = ? ");
            if (0 != categoria.getId()) {
                param = new String[]{categoria.getDescrizione(), String.valueOf(categoria.getIdPadre()), String.valueOf(categoria.getId())};
                sql.append(" AND _id <> ? ");
            }
            cursor = rawQuery(sql.toString(), param);
            if (cursor.moveToNext())
                return cursor.getInt(0);
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (null != cursor)
                cursor.close();
        }
        return -1;
    }

    public boolean checkExistsRaggruppamentoTallon(RaggruppamentoTallon raggruppamentoTallon) {
        Cursor cursor = null;
        try {
            String[] addParam = new String[]{raggruppamentoTallon.getDescrizione()};
            String sql = "SELECT _id FROM tb_raggruppamento_tallon" +
                    " WHERE descrizione = ?";
            if (0 != raggruppamentoTallon.getId()) {
                addParam = new String[]{raggruppamentoTallon.getDescrizione(), String.valueOf(raggruppamentoTallon.getId())};
                sql = "SELECT _id FROM tb_raggruppamento_tallon" +
                        " WHERE descrizione = ?" +
                        " AND _id <> ?";
            }
            cursor = rawQuery(sql, addParam);
            if (cursor.getCount() > 0)
                return true;
        } catch (Exception e) {
            manageError(e);
            return true;
        } finally {
            if (null != cursor)
                cursor.close();
        }
        return false;
    }


    /**
     * Takes id_iva from the tabacchi product with the highest _id. Returns 0 when there is none or
     * on error.
     */
    public int getLastIdIvaTabacchi() {
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT id_iva" +
                    " FROM tb_prodotti" +
                    " WHERE tabacchi = 1 ORDER BY _id DESC LIMIT 1");
            if (cursor.moveToNext())
                return cursor.getInt(0);
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (null != cursor) cursor.close();
        }
        return 0;
    }

    public boolean checkExistSala(Sala sala) {
        Cursor cursor = null;
        try {
            String[] param = new String[]{sala.getDescrizione()};
            StringBuilder sql = new StringBuilder("SELECT _id" +
                    " FROM tb_sale" +
                    " WHERE descrizione = ?");
            if (0 != sala.getId()) {
                sql.append(" AND _id <> ? ");
                param = new String[]{sala.getDescrizione(), String.valueOf(sala.getId())};
            }
            cursor = rawQuery(sql.toString(), param);
            if (cursor.getCount() > 0)
                return true;
        } catch (Exception e) {
            manageError(e);
            return true;
        } finally {
            if (null != cursor)
                cursor.close();
        }
        return false;
    }

    public boolean checkExistTavolo(Tavolo tavolo) {
        Cursor cursor = null;
        try {
            // Only rows of type "T" are compared, matched on descrizione_originale within the same
            // sala.
            String[] param = new String[]{tavolo.getDescrizioneOriginale(), String.valueOf(tavolo.getIdSala()), "T"};
            StringBuilder sql = new StringBuilder("SELECT _id" +
                    " FROM tb_tavoli" +
                    " WHERE descrizione_originale = ?" +
                    " AND id_sala = ?" +
                    " AND type = ?");
            if (0 != tavolo.getId()) {
                sql.append(" AND _id <> ?");
                param = new String[]{tavolo.getDescrizioneOriginale(), String.valueOf(tavolo.getIdSala()), "T", String.valueOf(tavolo.getId())};
            }
            cursor = rawQuery(sql.toString(), param);
            if (cursor.getCount() > 0)
                return true;
        } catch (Exception e) {
            manageError(e);
            return true;
        } finally {
            if (null != cursor)
                cursor.close();
        }
        return false;
    }

    public synchronized int updateMostraComePulsanteByRaggruppamentoCategoria(int categoria, boolean visible) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("show_as_button", visible);

            // Hiding also clears preferito. Showing leaves preferito unchanged.
            if (!visible) {
                contentValues.put("preferito", false);
            }

            String where = "id_categoria = " + categoria;
            // The cached products for this category are dropped before the update is written.
            WycashApplication.removeProductsBy(categoria);
            int rowPr = getWritableDatabase().update("tb_prodotti", contentValues, where, null);
            // 0 = rows updated, -4 = no product in the category, -2 = error.
            return (rowPr > 0) ? 0 : -4;
        } catch (Exception e) {
            manageError(e);
        }
        return -2;
    }


    public synchronized int updateProdottoParam(ArrayList<Integer> categoryIDs, int mostrapulsante, int abilitato, int esclusoPreconto, int escludoFiscale, int preferito, int prodottoDaOrdinare, int wyDelivery, int prodottoPerTabacchi, int viewInChiudiCassa, int turnoImmediato, int conteggiaMaxOrdine) {
        try {
            ContentValues contentValues = new ContentValues();

            // A negative argument means "leave this column unchanged".
            if (abilitato >= 0) {
                contentValues.put("abilitato", abilitato);
            }
            if (esclusoPreconto >= 0) {
                contentValues.put("escludi_preconto", esclusoPreconto);
            }
            if (escludoFiscale >= 0) {
                contentValues.put("escludi_fiscale", escludoFiscale);
            }
            if (wyDelivery >= 0) {
                contentValues.put("wydelivery", wyDelivery);
            }
            if (prodottoDaOrdinare >= 0) {
                contentValues.put("showasbutton_order", prodottoDaOrdinare);
            }
            if (mostrapulsante >= 0) {
                contentValues.put("show_as_button", mostrapulsante);
            }
            if (prodottoPerTabacchi >= 0) {
                contentValues.put("tabacchi", prodottoPerTabacchi);
            }
            if (viewInChiudiCassa >= 0) {
                contentValues.put("check_chiusura", viewInChiudiCassa);
            }
            if (turnoImmediato >= 0) {
                contentValues.put("turno_immediato", turnoImmediato);
            }
            if (conteggiaMaxOrdine >= 0) {
                contentValues.put("conteggia_max_ordine", conteggiaMaxOrdine);
            }
            // When preferito is exactly -1 and the button is being hidden (mostrapulsante 0),
            // preferito is forced to 0 so a hidden product is not left as a favourite.
            if (mostrapulsante >= 0 || preferito >= 0) {
                if (preferito == -1 && mostrapulsante == 0) {
                    preferito = 0;
                }
                if (preferito >= 0) {
                    contentValues.put("preferito", preferito);
                }
            }

            // If every flag is negative, ContentValues stays empty and Android's update rejects it
            // with an exception, so the method returns -2 rather than -4.
            String where = "id_categoria IN (" + Utils.joinString(",", categoryIDs, String::valueOf) + ")";
            WycashApplication.clearProducts();
            // The platform cleanup runs before the update as a separate write, so a failing update
            // does not undo it.
            if (wyDelivery >= 0) {
                deletePlateformByCat(wyDelivery, categoryIDs);
            }

            int rowPr = getWritableDatabase().update("tb_prodotti", contentValues, where, null);
            // 0 = rows updated, -4 = no product matched the categories, -2 = error.
            return (rowPr > 0) ? 0 : -4;

        } catch (Exception e) {
            manageError(e);
            return -2;
        }
    }

    public boolean checkExistStpComanda(StpComanda stpComanda) {
        Cursor cursor = null;
        try {
            String[] param = new String[]{stpComanda.getDescrizione()};
            String sql = "SELECT _id FROM tb_stp_comande" +
                    " WHERE descrizione = ?";
            if (0 != stpComanda.getId()) {
                param = new String[]{stpComanda.getDescrizione(), String.valueOf(stpComanda.getId())};
                sql = "SELECT _id FROM tb_stp_comande" +
                        " WHERE descrizione = ?" +
                        "AND _id <> ? ";
            }
            cursor = rawQuery(sql, param);
            if (cursor.getCount() > 0)
                return true;
        } catch (Exception e) {
            manageError(e);
            return true;
        } finally {
            if (null != cursor)
                cursor.close();
        }
        return false;
    }


    /**
     * Numbers pick up from the last number used and skip names already taken in the sala. Example:
     * "Tavolo", num 1, qta 3, with "Tavolo 2" existing, creates Tavolo 1, 3 and 4. It stops at the
     * first failed insert, and tables already created stay. qta <= 0 creates nothing and returns
     * true.
     */
    public synchronized boolean creaMultiTavoli(int num, int qta, int salaSelected, String nomeTavoli) {
        int i = 0;
        ArrayList<Tavolo> tavoli = getTavoliByIdSala(salaSelected, false);
        if (tavoli != null && !tavoli.isEmpty()) {
            // Ordering continues from the last table in the list, or starts from 1 for an empty
            // sala.
            i = tavoli.get(tavoli.size() - 1).getOrdinamento();
        }
        while (qta > 0) {
            String desc = nomeTavoli + " " + num;
            i++;
            Tavolo t = new Tavolo(salaSelected, 0, 0, i, desc, "T", "", "", 0, null, 0L, 1, Tavolo.create1Conto());
            while (checkExistTavolo(t)) {
                t.setDescrizioneOriginale(nomeTavoli + " " + (++num));
            }
            if (!newTavolo(t))
                return false;
            ++num;
            qta--;
        }
        return true;
    }

    public boolean checkExistsCom(Commento node) {
        Cursor cursor = null;
        try {
            if (node.getId() == 0) {
                cursor = rawQuery("SELECT _id FROM tb_commenti" +
                        " WHERE descrizione =? ", node.getDescrizione());
                if (cursor.getCount() > 0)
                    return true;
            } else {
                cursor = rawQuery("SELECT _id FROM tb_commenti" +
                        " WHERE descrizione = ?" +
                        " AND _id <> ? ", node.getDescrizione(), node.getId());
                if (cursor.getCount() > 0)
                    return true;
            }
            return false;
        } catch (Exception e) {
            manageError(e);
            return true;
        } finally {
            if (null != cursor)
                cursor.close();
        }
    }

    public boolean checkExistsVar(Variante variante) {
        Cursor cursor = null;
        try {
            if (variante.getId() == 0) {
                cursor = rawQuery("SELECT _id FROM tb_varianti" +
                        " WHERE descrizione=?", variante.getDescrizione());
                if (cursor.getCount() > 0)
                    return true;
            } else {
                cursor = rawQuery("SELECT _id FROM tb_varianti" +
                        " WHERE descrizione= ?" +
                        " AND _id <> ?", variante.getDescrizione(), variante.getId());
                if (cursor.getCount() > 0)
                    return true;
            }
            return false;
        } catch (Exception e) {
            manageError(e);
            return true;
        } finally {
            if (null != cursor)
                cursor.close();
        }
    }

    /**
     * Returns null when the id is not found or on error.
     */
    public Listino getListinoById(final long idList) {
        Cursor cursor = null;
        try {
            cursor = rawQuery(ListiniTable.select()
                    .append(" WHERE ")
                    .append("_id")
                    .append(" = ?").toString(), idList);
            if (cursor.moveToNext())
                return ListiniTable.cursor(cursor);
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (null != cursor)
                cursor.close();
        }
        return null;
    }

    /**
     * Returns 0 both when no price row exists and on error, the same as a real price of 0. Only
     * the first row is read.
     */
    public double getImportoTabacco(long idProdotto) {
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT importo" +
                    " FROM cl_prezzi" +
                    " WHERE id_prodotto = ?", idProdotto);
            if (!cursor.moveToFirst())
                return 0;
            return cursor.getDouble(0);
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (null != cursor)
                cursor.close();
        }
        return 0;
    }

    public boolean oneListinoPresent() {
        Cursor cursor = null;
        try {
            cursor = rawQuery(ListiniTable.select().toString());
            // False both when there are no price lists and on error.
            return cursor.getCount() > 0;
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (null != cursor) cursor.close();
        }
        return false;
    }

    private String sqlListiniByDefaultAndDesc(boolean listinoDefaultFirst) {
        String sql = "";
        if (listinoDefaultFirst) {
            sql = "SELECT " +
                    "_id," +
                    "descrizione" +
                    ",0 as priority FROM tb_listini" +
                    " WHERE _id = (SELECT id_listino_vendita FROM tb_configurazione LIMIT 1)" +
                    " UNION SELECT " +
                    "_id," +
                    "descrizione" +
                    ",1 as priority FROM tb_listini" +
                    " WHERE _id <> (SELECT id_listino_vendita FROM tb_configurazione LIMIT 1) ";
        } else {
            sql = "SELECT _id," +
                    "descrizione" +
                    ",1 as priority FROM tb_listini";
        }
        // If tb_configurazione has no row, the subquery gives NULL and both "_id = NULL" and "_id
        // <> NULL" are unknown, so the default-first form returns no rows at all. The priority
        // column keeps the default list first, and the rest sort by description.
        return sql + " ORDER BY priority,descrizione";
    }

    public ArrayList<FasceAsporto> getFaceOrarieAsporto() {
        ArrayList<FasceAsporto> fasceAsportos = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Sorts by start time as an HHMM integer, e.g. 09:30 → 930 before 12:00 → 1200.
            // Returns null on error and an empty list when no slots exist.
            cursor = rawQuery(FasceOrarieAsportoTable.select()
                    .append(" ORDER BY ")
                    .append("cast(strftime('%H%M',")
                    .append("ora_inizio")
                    .append(") AS INTEGER) ASC").toString());
            while (cursor.moveToNext()) {
                fasceAsportos.add(FasceOrarieAsportoTable.cursor(cursor));
            }
            return fasceAsportos;
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (null != cursor) cursor.close();
        }
        return null;
    }
}
