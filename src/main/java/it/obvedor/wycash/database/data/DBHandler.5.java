package it.obvedor.wycash.database.data;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import it.obvedor.wycash.database.data.cf.FormePagamentoTable;
import it.obvedor.wycash.models.risto.Tavolo;
import org.json.JSONArray;
import org.json.JSONObject;

public class DBHandler extends SQLiteOpenHelper {

    public JSONArray getRaggruppammentiPulsantiJSon() {

        JSONArray array = new JSONArray();
        Cursor cursor = null;
        try {
            cursor = rawQuery(DBHelper.SELECT_TB_CATEGORIE_WITH_PRODUCT_ORDER.toString());

            while (cursor.moveToNext()) {
                array.put(CategorieTable.cursor(cursor, null).toJsonOrder());
            }
        } catch (Exception e) {
            // Every method here closes its cursor in finally. The null check covers rawQuery
            // failing before a cursor exists.
            manageError(e);
            // Callers must handle null: any failure replaces even the rows already read.
            array = null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return array;
    }

    public JSONArray getMenuProdotti() {
        JSONArray array = new JSONArray();
        Cursor cursor = null;

        try {
            // Only menus whose own product row has showasbutton_order = 1 are exported.
            cursor = rawQuery("SELECT _id,id_prodotto,id_menu FROM tb_menu_prodotti WHERE id_menu IN (SELECT _id FROM tb_prodotti WHERE showasbutton_order = 1)");

            while (cursor.moveToNext()) {
                JSONObject ob = new JSONObject();
                ob.put("Id", cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                ob.put("IdProd", cursor.getLong(cursor.getColumnIndexOrThrow("id_prodotto")));
                ob.put("IdMenu", cursor.getLong(cursor.getColumnIndexOrThrow("id_menu")));
                array.put(ob);
            }
        } catch (Exception e) {
            manageError(e);
            array = null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return array;
    }

    public JSONArray getSezioniMenuProdotti() {
        JSONArray array = new JSONArray();
        Cursor cursor = null;

        try {
            // No showasbutton_order filter here, unlike the menu and section queries, so section
            // entries for every menu are returned.
            cursor = rawQuery("SELECT _id,id_prodotto,id_sezione,sovraprezzo,extra,ordimaneto FROM tb_sezioni_prodotti_menu");
            while (cursor.moveToNext()) {
                JSONObject ob = new JSONObject();
                ob.put("Id", cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                ob.put("IdProd", cursor.getLong(cursor.getColumnIndexOrThrow("id_prodotto")));
                ob.put("IdSezione", cursor.getLong(cursor.getColumnIndexOrThrow("id_sezione")));
                ob.put("Sovraprezzo", cursor.getDouble(cursor.getColumnIndexOrThrow("sovraprezzo")));
                ob.put("Extra", cursor.getDouble(cursor.getColumnIndexOrThrow("extra")));
                // The column name is used as spelled in the table. Here the order is read as a
                // double, while getSezioniMenu reads its order as a long.
                ob.put("Ordinamento", cursor.getDouble(cursor.getColumnIndexOrThrow("ordimaneto")));
                array.put(ob);
            }
        } catch (Exception e) {
            manageError(e);
            array = null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return array;
    }

    public JSONArray getSezioniMenu() {
        JSONArray array = new JSONArray();
        Cursor cursor = null;

        try {
            // Sections are limited to menus whose product has showasbutton_order = 1, matching
            // getMenuProdotti.
            cursor = rawQuery("SELECT _id,id_prod,descrizione,max_prodotti,min_prodotti,ordinamento,ordiamento_prodotti FROM tb_sezioni_menu WHERE id_prod IN (SELECT _id FROM tb_prodotti WHERE showasbutton_order = 1 )");

            while (cursor.moveToNext()) {
                JSONObject ob = new JSONObject();
                ob.put("Id", cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                ob.put("Descrizione", cursor.getString(cursor.getColumnIndexOrThrow("descrizione")));
                ob.put("IdMenu", cursor.getLong(cursor.getColumnIndexOrThrow("id_prod")));
                ob.put("MaxProdotti", cursor.getLong(cursor.getColumnIndexOrThrow("max_prodotti")));
                ob.put("MinProdotti", cursor.getLong(cursor.getColumnIndexOrThrow("min_prodotti")));
                ob.put("Ordinamento", cursor.getLong(cursor.getColumnIndexOrThrow("ordinamento")));
                ob.put("TipoOrdimaneto", cursor.getLong(cursor.getColumnIndexOrThrow("ordiamento_prodotti")));
                array.put(ob);
            }
        } catch (Exception e) {
            manageError(e);
            array = null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return array;
    }

    public JSONArray getTavoliJSON(int idsala) {
        JSONArray array = new JSONArray();
        Cursor cursor = null;
        try {
            StringBuilder query = new StringBuilder().append(TavoliTable.select()).append(" WHERE ").append("type").append(" = ? ");
            // Zero or a negative idsala means no room filter, so tables from every room are
            // returned. The value is an int, so appending it adds no quoting concern.
            if (idsala > 0)
                query.append(" AND id_sala = ").append(idsala);
            // "T" binds the single placeholder on type, so only rows of that type are listed.
            cursor = rawQuery(query.toString(), "T");
            while (cursor.moveToNext()) {
                // Any exception while building a row, including from these per-table lookups,
                // discards the whole result and returns null.
                Tavolo tavolo = getTavoloById(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                JSONObject o = new JSONObject();
                o.put("Id", cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                o.put("Descrizione", tavolo.getDescrizione());
                o.put("IdSala", tavolo.getIdSala());
                o.put("Conti", getContiJSON(cursor.getLong(cursor.getColumnIndexOrThrow("_id"))));
                o.put("IdUnitoSorgente", tavolo.getIdUnitoSorgente());
                o.put("IdUnitoDesinatario", tavolo.getIdUnitoDestinatario());
                o.put("Ordinamento", tavolo.getOrdinamento());
                o.put("Attivo", tavolo.getActive());
                // On failure getAvanzaTurnoJSON returns null, and org.json's put with a null value
                // removes the key, so that table's object then has no AvanzamentoTurno entry
                // rather than an empty array.
                JSONArray avanzaTurniArray = getAvanzaTurnoJSON((int) cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                o.put("AvanzamentoTurno", avanzaTurniArray);
                array.put(o);
            }
        } catch (Exception e) {
            manageError(e);
            array = null;
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return array;
    }

    public JSONArray getContiJSON(long idTavolo) {
        JSONArray array = new JSONArray();
        Cursor cursor = null;

        try {
            StringBuilder query = new StringBuilder();
            query.append(TavoloContoAssociatoTable.select()).append(" WHERE ");
            query.append("id_tavolo").append(" = ?");

            cursor = rawQuery(query.toString(), idTavolo);

            while (cursor.moveToNext()) {
                array.put(TavoloContoAssociatoTable.cursorJs(cursor));
            }
        } catch (Exception e) {
            // Unlike most methods here, this one keeps the array on failure, so the caller gets
            // the rows read before the error (possibly none) and never null. getTavoliJSON relies
            // on Conti always being an array.
            manageError(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return array;
    }

    public JSONArray getAvanzaTurnoJSON(int idtavolo) {
        JSONArray array = new JSONArray();
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT nconto,turno FROM tb_avanza_turni_tavoli WHERE id_tavolo = ? ", idtavolo);
            while (cursor.moveToNext()) {
                JSONObject o = new JSONObject();
                o.put("IdTavolo", idtavolo);
                // Read by position: nconto must stay first and turno second in the select.
                o.put("NConto", cursor.getInt(0));
                o.put("NTurno", cursor.getInt(1));
                array.put(o);
            }
        } catch (Exception e) {
            manageError(e);
            array = null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return array;
    }

    /**
     * Only some of these readers lock the handler instance. The unsynchronized ones can run
     * alongside them.
     */
    public synchronized JSONArray getCommentiJSon() {
        JSONArray array = new JSONArray();
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT _id,descrizione FROM tb_commenti");
            while (cursor.moveToNext()) {
                JSONObject ob = new JSONObject();
                ob.put("Id", cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                ob.put("Descrizione", cursor.getString(cursor.getColumnIndexOrThrow("descrizione")));
                array.put(ob);
            }
        } catch (Exception e) {
            manageError(e);
            array = null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return array;
    }

    public synchronized JSONArray getVariantiProdottiJSon() {
        JSONArray array = new JSONArray();
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT _id,id_variante,id_prodotto FROM tb_varianti_prodotti");
            while (cursor.moveToNext()) {
                JSONObject ob = new JSONObject();
                ob.put("Id", cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                ob.put("IdProdotto", cursor.getLong(cursor.getColumnIndexOrThrow("id_prodotto")));
                ob.put("IdVariante", cursor.getLong(cursor.getColumnIndexOrThrow("id_variante")));
                array.put(ob);
            }
        } catch (Exception e) {
            manageError(e);
            array = null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return array;
    }

    public synchronized JSONArray getIntestazioneJSon() {
        JSONArray array = new JSONArray();
        Cursor c = null;

        try {
            // one row per kind of header/footer text, the kind in the last column
            c = rawQuery("SELECT piepr1,piepr2,piepr3,piepr4,piepr5,'','',1 FROM tb_intestazioni " +
                    "UNION SELECT row1,row2,row3,row4,row5,row6,row7,2 FROM tb_intestazioni " +
                    "UNION SELECT pienf1,pienf2,pienf3,pienf4,pienf5,'','',0 FROM tb_intestazioni");
            while (c.moveToNext()) {

                JSONObject ob = new JSONObject();
                // Columns are read by position, so the select lists above must keep their order:
                // texts in 0..6, kind in 7.
                ob.put("Tipo", c.getInt(7));
                ob.put("Row1", c.getString(0));
                ob.put("Row2", c.getString(1));
                ob.put("Row3", c.getString(2));
                ob.put("Row4", c.getString(3));
                ob.put("Row5", c.getString(4));
                ob.put("Row6", c.getString(5));
                ob.put("Row7", c.getString(6));
                array.put(ob);
            }
        } catch (Exception e) {
            manageError(e);
            array = null;
        } finally {
            if (c != null)
                c.close();
        }
        return array;
    }

    public synchronized JSONArray getVariantiJSon() {
        JSONArray array = new JSONArray();
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT _id,descrizione,negativo,importo FROM tb_varianti");
            while (cursor.moveToNext()) {
                JSONObject ob = new JSONObject();
                ob.put("Id", cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                ob.put("Descrizione", cursor.getString(cursor.getColumnIndexOrThrow("descrizione")));
                ob.put("Negativo", cursor.getLong(cursor.getColumnIndexOrThrow("negativo")));
                ob.put("Importo", cursor.getDouble(cursor.getColumnIndexOrThrow("importo")));
                array.put(ob);
            }
        } catch (Exception e) {
            manageError(e);
            array = null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return array;
    }

    public synchronized JSONArray getPianificazioneListiniWyNote() {
        JSONArray jsonArray = new JSONArray();
        Cursor cursor = null;
        try {
            // On failure this returns the rows gathered so far instead of null.
            cursor = rawQuery(PianificazioneListiniTable.select());

            while (cursor.moveToNext()) {
                jsonArray.put(PianificazioneListiniTable.createJson(cursor));
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return jsonArray;
    }

    public synchronized JSONArray getFormePagamentoWyNote() {
        JSONArray jsonArray = new JSONArray();
        Cursor cursor = null;
        try {
            // Rows with tipo 3 are left out and the rest are sorted by description. As with the
            // schedules above, a failure yields a partial array, not null.
            cursor = rawQuery("SELECT _id,descrizione,codice_ecr,codice_interno,tipo,taglio_minimo FROM tb_forme_pagamento WHERE tipo <>3 ORDER BY descrizione");
            while (cursor.moveToNext()) {
                jsonArray.put(FormePagamentoTable.createJson(cursor));
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return jsonArray;
    }

    public JSONArray getListiniJSon() {
        JSONArray array = new JSONArray();
        Cursor cursor = null;
        StringBuilder sb = new StringBuilder();

        try {
            // Only price lists holding at least one price in cl_prezzi for a product with
            // showasbutton_order = 1. The nested IN subqueries express that two-step link.
            sb.append(ListiniTable.select())
                    .append(" WHERE ")
                    .append("_id")
                    .append(" IN (SELECT ")
                    .append("id_listino")
                    .append(" FROM ")
                    .append("cl_prezzi")
                    .append(" WHERE ")
                    .append("id_prodotto")
                    .append(" IN (SELECT ")
                    .append("_id")
                    .append(" FROM ")
                    .append("tb_prodotti")
                    .append(" WHERE ")
                    .append("showasbutton_order")
                    .append(" = 1 ))");
            cursor = rawQuery(sb.toString());

            while (cursor.moveToNext()) {
                JSONObject ob = new JSONObject();
                ob.put("Id", cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                ob.put("Descrizione", cursor.getString(cursor.getColumnIndexOrThrow("descrizione")));
                array.put(ob);
            }
        } catch (Exception e) {
            manageError(e);
            array = null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return array;
    }
}
