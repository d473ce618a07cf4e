package it.obvedor.wycash.database.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.Scorta;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.cf.DefultCampiConfigurazione;
import it.obvedor.wycash.models.risto.Conto;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.utils.TreeNode;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;



public class DBHandler extends SQLiteOpenHelper {

    /**
     * When the table has no accounts, account 1 is created and returned. If that creation fails,
     * the list holds the null from getContoTavolo.
     */
    public ArrayList<Conto> getContiTavolo(long idTavolo) {
        ArrayList<Conto> conti = new ArrayList<Conto>();
        Cursor cursor = null;
        try {
            cursor = rawQuery(TavoloContoAssociatoTable.select() + " WHERE id_tavolo = ? ORDER BY nconto ASC", idTavolo);
            while (cursor.moveToNext()) {
                conti.add(TavoloContoAssociatoTable.cursor(cursor));
            }

            if (conti.isEmpty()) {
                conti.add(getContoTavolo(1, idTavolo));
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return conti;
    }

    /**
     * Returns null both when the row is absent and on error.
     */
    public Conto getContoTavoloNoCreate(int conto, long idTavolo) {
        Cursor cursor = null;
        Conto result = null;

        try {
            cursor = rawQuery(TavoloContoAssociatoTable.select()
                            + " WHERE id_tavolo = ? AND nconto = ?",
                    idTavolo,
                    conto);
            if (cursor.moveToFirst()) {
                result = TavoloContoAssociatoTable.cursor(cursor);
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Creates the missing row and reads it back, so the caller gets the stored values including
     * defaults.
     */
    public Conto getContoTavolo(int conto, long idTavolo) {
        Conto contoDB;
        try {
            contoDB = getContoTavoloNoCreate(conto, idTavolo);
            if (contoDB == null) {
                creaContoTavolo(conto, idTavolo);
                return getContoTavolo(conto, idTavolo);
            }
            return contoDB;

        } catch (Exception e) {
            manageError(e);
            return null;
        }
    }

    /**
     * If no row matches, the description already on conto is returned unchanged.
     */
    public synchronized String updateDescrizioneConto(Conto conto) {
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT descrizione FROM tb_tavolo_conto_associato WHERE id_tavolo = " + conto.getIdTavolo() + " AND nconto = " + conto.getConto());
            if (cursor.moveToFirst()) {
                conto.setDescrizione(cursor.getString(0));
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return conto.getDescrizione();
    }

    /**
     * For an existing row only stato changes, and descrizione is ignored. A new row starts with
     * mutex 0 and id_cliente 0.
     */
    public synchronized void creaContoTavolo(int contoNum, long idTavolo, String descrizione, int stato) {

        ContentValues values = new ContentValues();
        Conto conto = this.getContoTavoloNoCreate(contoNum, idTavolo);
        if (conto != null) {
            values.put("stato", stato);
            getWritableDatabase().update("tb_tavolo_conto_associato", values, "nconto = " + contoNum + " AND id_tavolo = " + idTavolo, null);
        } else {
            values.put("nconto", contoNum);
            values.put("id_tavolo", idTavolo);
            values.put("descrizione", descrizione);
            values.put("mutex", 0);
            values.put("stato", stato);
            values.put("id_cliente", 0);

            getWritableDatabase().insert("tb_tavolo_conto_associato", null, values);
        }
    }

    public synchronized void creaContoTavolo(int contoNum, long idTavolo, String descrizione) {
        creaContoTavolo(contoNum, idTavolo, descrizione, 0);
    }

    public synchronized void creaContoTavolo(int contoNum, long idTavolo) {
        creaContoTavolo(contoNum, idTavolo, "CONTO " + contoNum);
    }

    public synchronized void resetDescrizioneConto(Conto conto) {
        try {
            ContentValues values = new ContentValues();
            values.put("descrizione", "CONTO " + conto.getConto());
            // An update count below 1 means the row does not exist yet, so it is created with the
            // default text.
            if (getWritableDatabase().update("tb_tavolo_conto_associato", values, "id_tavolo=" + conto.getIdTavolo() + " AND nconto = " + conto.getConto(), null) < 1) {
                creaContoTavolo(conto.getConto(), conto.getIdTavolo(), "CONTO " + conto.getConto());
            }
        } catch (Exception e) {
            manageError(e);
        }
    }

    public synchronized void setDescrzioneTavolo(Conto conto, String descrizione) {
        ContentValues values = new ContentValues();
        values.put("descrizione", descrizione);
        // When the row is missing it is created with the default "CONTO n" text; descrizione is
        // not written in that case.
        if (getWritableDatabase().update("tb_tavolo_conto_associato", values, "id_tavolo=" + conto.getIdTavolo() + " AND nconto = " + conto.getConto(), null) < 1) {
            creaContoTavolo(conto.getConto(), conto.getIdTavolo(), "CONTO " + conto.getConto());
        }
    }

    public synchronized boolean resetConto(int numeroConto, long idTavolo) {
        return resetConto(numeroConto, idTavolo, "CONTO " + numeroConto);
    }

    /**
     * Delete then recreate, so stato, mutex and id_cliente return to 0. Accounts numbered 0 or
     * below are left untouched. Always returns true, even after an error.
     */
    public synchronized boolean resetConto(int numeroConto, long idTavolo, String descrizione) {
        try {
            if (numeroConto > 0) {
                getWritableDatabase().delete("tb_tavolo_conto_associato", "nconto = " + numeroConto + " AND id_tavolo = " + idTavolo, null);
                creaContoTavolo(numeroConto, idTavolo, descrizione);
            }
        } catch (Exception e) {
            manageError(e);
        }
        return true;
    }

    /**
     * True only when at least one row was deleted.
     */
    public synchronized boolean removeConti(long idTavolo) {
        try {
            if (getWritableDatabase().delete("tb_tavolo_conto_associato", "id_tavolo = " + idTavolo, null) > 0) {
                return true;
            }
        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }

    public synchronized DefultCampiConfigurazione getCampiDefaultByConfigurazione(DefultCampiConfigurazione.TipoConfigurazione tipoConfigurazione) {
        DefultCampiConfigurazione defultCampiConfigurazione = null;
        Cursor cursor = null;
        try {
            // The first row's campo goes to the constructor and the loop then adds only the
            // following rows. No rows gives null. A campo outside Campi.values() throws and also
            // returns null.
            cursor = rawQuery(" SELECT tipologia,campo FROM tb_default_campi WHERE tipologia = ?", tipoConfigurazione.ordinal());
            if (cursor.moveToFirst()) {
                defultCampiConfigurazione = new DefultCampiConfigurazione(tipoConfigurazione.ordinal(), cursor.getInt(1));
                while (cursor.moveToNext()) {
                    defultCampiConfigurazione.getCampis().add(DefultCampiConfigurazione.Campi.values()[cursor.getInt(1)]);
                }
            }
        } catch (Exception e) {
            manageError(e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return defultCampiConfigurazione;
    }

    /**
     * Each type is replaced, not merged: its rows are deleted and then its campi are reinserted,
     * so an empty list clears that type. There is no transaction, so a failure midway leaves
     * earlier types already rewritten.
     */
    public synchronized boolean updateCampiDefault(ArrayList<DefultCampiConfigurazione> defultCampiConfigurazioni) {
        try {
            for (DefultCampiConfigurazione defultCampiConfigurazione : defultCampiConfigurazioni) {
                getWritableDatabase().delete("tb_default_campi", "tipologia = " + defultCampiConfigurazione.getTipoConfigurazione().ordinal(), null);
                for (DefultCampiConfigurazione.Campi campi : defultCampiConfigurazione.getCampis()) {
                    ContentValues values = new ContentValues();
                    values.put("campo", campi.ordinal());
                    values.put("tipologia", defultCampiConfigurazione.getTipoConfigurazione().ordinal());
                    getWritableDatabase().insert("tb_default_campi", null, values);
                }
            }
            return true;
        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }

    /**
     * An existing stock row gets only qta_scorta rewritten, while qta_min and avvisa keep their
     * stored values. A missing row is inserted with all four fields.
     */
    public synchronized boolean incrementAndAddScorte(ArrayList<Scorta> scortas) {
        try {
            for (Scorta s : scortas) {
                ContentValues values = new ContentValues();
                Scorta scorta = getScortaByProduct(s.getProdotto());
                if (scorta == null) {
                    values.put("id_prodotto", s.getProdotto().getId());
                    values.put("qta_min", s.getScortaMinima());
                    values.put("qta_scorta", s.getScorta());
                    values.put("avvisa", s.getAvvisa());
                    getWritableDatabase().insert("tb_scorte", null, values);
                } else {
                    scorta.incrementScorta(s.getScorta());
                    values.put("qta_scorta", scorta.getScorta());
                    getWritableDatabase().update("tb_scorte", values, "id_prodotto=" + s.getProdotto().getId(), null);
                }
            }
            return true;
        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }

    /**
     * The insert path reports failure when insert returns -1. The update path returns true whether
     * or not a row changed.
     */
    public synchronized boolean newScorta(Scorta scorta) {
        try {
            ContentValues values = new ContentValues();
            if (!scortaByProductExists(scorta)) {
                values.put("id_prodotto", scorta.getProdotto().getId());
                values.put("qta_min", scorta.getScortaMinima());
                values.put("qta_scorta", scorta.getScorta());
                values.put("avvisa", scorta.getAvvisa());
                long insert = getWritableDatabase().insert("tb_scorte", null, values);
                return insert != -1;
            } else {
                values.put("qta_min", scorta.getScortaMinima());
                values.put("qta_scorta", scorta.getScorta());
                values.put("avvisa", scorta.getAvvisa());
                getWritableDatabase().update("tb_scorte", values, "id_prodotto=" + scorta.getProdotto().getId(), null);
            }
            return true;
        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }

    /**
     * Accounts 1 to nConti are passed to creaContoTavolo; nConti <= 0 creates none. Without
     * removeTavoli, accounts that already exist only get their stato rewritten.
     */
    public synchronized boolean rewriteContiTavolo(int idTavolo, int nConti, boolean removeTavoli) {
        try {
            if (removeTavoli) {
                removeConti(idTavolo);
            }
            for (int i = 1; i <= nConti; i++) {
                creaContoTavolo(i, idTavolo, "CONTO " + i, containMovimentiTavolo(idTavolo, i) ? 1 : 0);
            }
            return true;
        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }

    /**
     * The "Conto n" description reaches only newly inserted accounts; existing ones only take
     * stato.
     */
    public synchronized boolean rewriteContiTavolo(int idTavolo, int nConti, int stato, boolean removeTavoli) {
        try {
            if (removeTavoli) {
                removeConti(idTavolo);
            }

            for (int i = 1; i <= nConti; i++) {
                creaContoTavolo(i, idTavolo, "Conto " + i, stato);
            }

            return true;
        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }

    public synchronized boolean incrementBookmarkButtonByProductId(long idProduct) {
        try {
            getWritableDatabase().execSQL("UPDATE tb_prodotti SET counter_click=counter_click+1 WHERE _id=" + idProduct);
            WycashApplication.removeProductsBy(-11);
            return true;
        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }

    /**
     * Allows creation while fewer than 500 products exist: 499 gives true, 500 gives false. An
     * error or an empty cursor also gives false.
     */
    public boolean canCreateProductOverMaxLite() {
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT COUNT(*) FROM tb_prodotti");
            if (cursor.moveToFirst()) {
                return cursor.getInt(0) < 500;
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * True only while no room exists yet. An error gives false.
     */
    public boolean canCreateSaleOverMaxLite() {
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT COUNT(*) FROM tb_sale");
            if (cursor.moveToFirst()) {
                return cursor.getInt(0) < 1;
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Allows up to 15 tables: 14 existing gives true, 15 gives false. An error gives false.
     */
    public boolean canCreateTavoliOverMaxLite() {
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT COUNT(*) FROM tb_tavoli");
            if (cursor.moveToFirst()) {
                return cursor.getInt(0) < 15;
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Only rows with inconto = 0 are returned. Table and room filters apply only to positive ids.
     * nConto 0 means every account. Returns null on error.
     */
    public JSONArray getAllMovimentiOrder(int idTavolo, int idSala, int nConto) {
        try {
            StringBuilder where = new StringBuilder("inconto = 0");
            if (idTavolo > 0) {
                where.append(" AND id_tavolo=").append(idTavolo);
            }
            if (idSala > 0) {
                where.append(" AND id_sala=").append(idSala);
            }
            if (nConto != 0) {
                where.append(" AND nconto=").append(nConto);
            }
            return getJsonMovimenti(where.toString());
        } catch (Exception e) {
            manageError(e);
        }
        return null;
    }

    /**
     * Inserts each movement and then its nested "movimenti" recursively, reusing one compiled
     * statement. The positions 1 to 33 must follow the column order of
     * MovimentiRistoTable.createInsertScript(). Required keys throw JSONException when missing;
     * optional keys fall back to the defaults shown.
     */
    private synchronized void syncMovimentiRemoti(SQLiteStatement insertStatement, JSONArray jsonArrayMovimenti, Configuration config, long idRiferimento) throws JSONException {
        for (int i = 0; i < jsonArrayMovimenti.length(); i++) {
            JSONObject jsonObject = jsonArrayMovimenti.getJSONObject(i);
            insertStatement.bindString(1, jsonObject.getString("Tipo"));
            insertStatement.bindLong(2, jsonObject.getLong("IdProdotto"));
            insertStatement.bindString(3, jsonObject.getString("Descrizione"));
            // For type "O" the VAT id comes from config when config is present; otherwise it comes
            // from the JSON "IdIva".
            insertStatement.bindLong(4,
                    config != null && jsonObject.getString("Tipo").equalsIgnoreCase("O")
                            ? config.getIdIvaCoperto() : jsonObject.getInt("IdIva"));
            insertStatement.bindString(5, jsonObject.getString("Barcode"));
            insertStatement.bindDouble(6, jsonObject.getDouble("Sconto"));
            insertStatement.bindDouble(7, jsonObject.getDouble("Qty"));
            insertStatement.bindDouble(8, jsonObject.getDouble("Prezzo"));
            insertStatement.bindDouble(9, jsonObject.getDouble("PrezzoScontato"));
            insertStatement.bindDouble(10, jsonObject.getDouble("Totale"));
            insertStatement.bindLong(11, jsonObject.getInt("IdListino"));
            insertStatement.bindString(12, jsonObject.getString("DataIns"));
            insertStatement.bindString(13, jsonObject.getString("DataVar"));
            insertStatement.bindLong(14, jsonObject.getLong("IdCassiere"));
            insertStatement.bindLong(15, jsonObject.getInt("Stampato"));
            // Top-level rows store NULL in position 16. Child rows store the rowid of the parent
            // just inserted.
            if (idRiferimento == 0) {
                insertStatement.bindNull(16);
            } else {
                insertStatement.bindLong(16, idRiferimento);
            }
            insertStatement.bindLong(17, jsonObject.getInt("InConto"));
            insertStatement.bindString(18, jsonObject.getString("Fidelity"));
            insertStatement.bindLong(19, jsonObject.getLong("NConto"));
            insertStatement.bindLong(20, jsonObject.getLong("IdTavolo"));
            insertStatement.bindLong(21, jsonObject.getLong("IdSala"));
            insertStatement.bindLong(22, jsonObject.getInt("NTurno"));
            insertStatement.bindLong(23, jsonObject.getInt("Trasmesso"));
            insertStatement.bindLong(24, jsonObject.getLong("Refund"));
            insertStatement.bindString(25, jsonObject.has("MatricolaReso") ? jsonObject.getString("MatricolaReso") : "");
            insertStatement.bindLong(26, jsonObject.has("ZClouse") ? jsonObject.getLong("ZClouse") : 0);
            insertStatement.bindString(27, jsonObject.has("DataRes") ? jsonObject.getString("DataRes") : "");
            insertStatement.bindLong(28, jsonObject.has("NumeroReso") ? jsonObject.getLong("NumeroReso") : 0);
            insertStatement.bindLong(29, jsonObject.has("Editable") ? jsonObject.getLong("Editable") : 1);
            insertStatement.bindLong(30, jsonObject.has("IdSezione") ? jsonObject.getLong("IdSezione") : -1);
            insertStatement.bindLong(31, jsonObject.has("ExtraMenu") ? jsonObject.getLong("ExtraMenu") : 0);
            insertStatement.bindLong(32, jsonObject.has("HavePromo") ? jsonObject.getLong("HavePromo") : 0);
            insertStatement.bindLong(33, jsonObject.has("IdCameriere") ? jsonObject.getLong("IdCameriere") : 0);

            long insert = insertStatement.executeInsert();
            // Cleared after each insert so no value carries over to the next row or into the
            // recursive call.
            insertStatement.clearBindings();
            // Child movements reference the row just inserted
            if (insert > 0 && jsonObject.has("movimenti") && jsonObject.getJSONArray("movimenti").length() > 0) {
                JSONArray childArrayMovimenti = jsonObject.getJSONArray("movimenti");
                syncMovimentiRemoti(insertStatement, childArrayMovimenti, config, insert);
            }
        }
    }

    /**
     * Does nothing and returns false while the database is locked by this or another thread.
     * Otherwise every row is inserted in one transaction, so a JSONException on any row rolls back
     * the whole batch.
     */
    public synchronized boolean resyncMovimentiRemoti(JSONArray movimenti, Configuration config) {
        try {
            if (getWritableDatabase().isDbLockedByCurrentThread() || getWritableDatabase().isDbLockedByOtherThreads()) {
                return false;
            }
            String insertQuery = MovimentiRistoTable.createInsertScript();
            SQLiteDatabase db = this.getWritableDatabase();
            db.beginTransaction();
            try {
                syncMovimentiRemoti(db.compileStatement(insertQuery), movimenti, config, 0);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            db.close();
            return true;
        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }

    /**
     * Writes children under the same "movimenti" key that syncMovimentiRemoti reads. This lets the
     * JSON from getAllMovimentiOrder be fed back into resyncMovimentiRemoti.
     */
    private JSONArray getJsonMovimenti(TreeNode<MovimentoRisto> parentNode) throws JSONException {
        JSONArray movimenti = new JSONArray();
        for (TreeNode<MovimentoRisto> childNode : parentNode.getChildren()) {
            JSONObject movimento = childNode.getValue().toJsonObject();
            if (childNode.hasChildren()) {
                movimento.put("movimenti", getJsonMovimenti(childNode));
            }
            movimenti.put(movimento);
        }
        return movimenti;
    }

    private JSONArray getJsonMovimenti(String where) {
        try {
            // In SQLite NULL sorts first, so rows with no riferimento come before any row that
            // points to a parent.
            return getJsonMovimenti(getMovimentiByFilter(where, " ORDER BY riferimento,_id", new TreeNode<>()));
        } catch (Exception e) {
            manageError(e);
        }
        return null;
    }

    public boolean containMovimentiTavolo(Tavolo tavolo) {
        return containMovimentiTavolo(tavolo.getId(), tavolo.getIdSala());
    }

    public boolean containMovimentiTavolo(Tavolo tavolo, int conto) {
        return containMovimentiTavolo(tavolo.getId(), tavolo.getIdSala(), conto);
    }

    public boolean containMovimentiTavolo(long idTavolo, long idSala) {
        return containMovimentiTavolo(idTavolo, idSala, -1);
    }

    public boolean containMovimentiTavolo(long idSala) {
        return containMovimentiTavolo(-1, idSala, -1);
    }

    /**
     * Three values are always bound, in the order of the three placeholders. With idTavolo -1 the
     * filter is id_tavolo > -1, which matches every table. With conto <= 0 the filter is nconto >
     * conto: conto -1 matches every account and conto 0 matches accounts from 1 up. LIMIT 1 is
     * enough because only existence is checked.
     */
    public boolean containMovimentiTavolo(long idTavolo, long idSala, int conto) {
        Cursor cursor = null;
        try {
            StringBuilder query = MovimentiRistoTable.select();
            query.append(" WHERE ");
            if (idTavolo == -1) {
                query.append("id_tavolo").append(" > ?").append(" AND ");
            } else {
                query.append("id_tavolo").append(" = ?").append(" AND ");
            }
            query.append("id_sala").append(" = ?").append(" AND ");
            if (conto > 0) {
                query.append("nconto").append(" = ?");
            } else {
                query.append("nconto").append(" > ?");
            }

            query.append(" LIMIT 1 ");
            cursor = rawQuery(query.toString(), idTavolo, idSala, conto);
            if (cursor.getCount() > 0) {
                return true;
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * LIMIT 1 because only the presence of any movement for the cashier matters.
     */
    public boolean containMovimentiTavoloByCashier(int idCashier) {
        Cursor cursor = null;
        try {
            StringBuilder query = MovimentiRistoTable.select();
            query.append(" WHERE ");
            query.append("id_cassiere").append(" = ?");
            query.append(" LIMIT 1");
            cursor = rawQuery(query.toString(), idCashier);
            if (cursor.getCount() > 0) {
                return true;
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }


}
