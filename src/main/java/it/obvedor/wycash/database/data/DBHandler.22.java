package it.obvedor.wycash.database.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.database.data.vendita.VenbanTable;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.models.vendita.VenbanPayments;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most methods catch every exception and pass it to manageError, returning a fallback such as
 * null, false, "" or an empty list instead of throwing.
 */
public class DBHandler extends SQLiteOpenHelper {
    private final Context mContext;

    public synchronized ArrayList<VenbanPayments> getCustomPaymentsByVenbanId(long idVenban) {
        ArrayList<VenbanPayments> payments = new ArrayList<>();
        Cursor cursor = null;
        String sql = "SELECT _id,id_venban,forma_pagamento,codice_ecr,tipo,qty,totale,taglio_minimo"
                + " FROM tb_venban_payments WHERE id_venban = ? ORDER BY forma_pagamento";
        try {
            // Returns an empty list when the sale has no payments or the query fails.
            cursor = rawQuery(sql, idVenban);
            while (cursor.moveToNext()) {
                // The column order in the SELECT must match the constructor's argument order.
                VenbanPayments venbanPayments = new VenbanPayments(cursor.getLong(0), cursor.getLong(1), cursor.getString(2),
                        cursor.getInt(3), cursor.getInt(4), cursor.getInt(5), cursor.getDouble(6), cursor.getDouble(7));
                payments.add(venbanPayments);
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return payments;
    }

    public synchronized Venban getVenbanByManualRefund(String cassa, String data, String id, String zmovimento) {
        Venban venban = null;
        Cursor cursor = null;
        try {
            StringBuilder sql = VenbanTable.select();
            sql.append(" WHERE ").append("matricola").append("= ? AND ")
                    .append("zclosure").append("= ? AND ")
                    .append("numero").append("= ? AND date(")
                    .append("data").append(")= ? LIMIT 1");
            DateController mData = DateController.getInstance(mContext);
            // The incoming date is converted to the international format so it can be compared
            // with what SQLite's date() returns for the stored timestamp. Cash register, Z
            // closure, number and day together identify the receipt. Returns null both when
            // nothing matches and on error.
            cursor = rawQuery(sql.toString(), new String[]{cassa, zmovimento, id, mData.toInternationalData(data)});
            while (cursor.moveToNext()) {
                venban = cursorVenban(cursor);
            }

        } catch (Exception e) {
            manageError(e);
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return venban;
    }

    public synchronized boolean updateConfigurationImportTabacchi(int codiceListino, int esclusi) {
        boolean update = false;
        try {
            final ContentValues cv = new ContentValues();
            cv.put("id_listino_tabacchi_importo", codiceListino);
            cv.put("escludi_tabacchi_import", esclusi);
            // "_id > 0" applies the values to every configuration row. The method returns true
            // only if at least one row changed.
            if (getWritableDatabase().update("tb_configurazione", cv, "_id > 0", null) > 0)
                update = true;
        } catch (Exception e) {
            manageError(e);
        }
        return update;
    }

    public synchronized boolean updateVoceVenditaGenerica(int codiceVoce) {
        boolean update = false;
        try {
            final ContentValues cv = new ContentValues();
            cv.put("voce_generica", codiceVoce);
            if (getWritableDatabase().update("tb_configurazione", cv, "_id > 0", null) > 0)
                update = true;
        } catch (Exception e) {
            manageError(e);
        }
        return update;
    }

    public synchronized boolean saveConfigurationSatispay(String token, String keyId){
        boolean update = false;
        try {
            final ContentValues cv = new ContentValues();
            cv.put("key_id_satispay", keyId);
            cv.put("token_satispay", token);
            if (getWritableDatabase().update("tb_configurazione", cv, "_id > 0", null) > 0)
                update = true;
        } catch (Exception e){
            manageError(e);
        }
        return update;
    }

    public synchronized boolean deleteOrdersEstore(JSONArray ids){
        try{
            String[] args = new String[ids.length()];
            StringBuilder id = new StringBuilder();
            for (int i = 0; i < ids.length(); i++) {
                if (i > 0)
                    id.append(",");
                id.append("?");
                args[i] = ids.getString(i);
            }
            // One "?" placeholder is built per id, so the same args array binds all three deletes:
            // orders by _id, and body and variant rows by id_ordine.
            getWritableDatabase().delete("tb_ordini_wydelivery", "_id in ("+id+")", args);
            getWritableDatabase().delete("tb_ordini_body_wydelivery", "id_ordine in ("+id+")", args);
            getWritableDatabase().delete("tb_ordini_varianti_wydelivery", "id_ordine in ("+id+")", args);
            // True only means no exception was thrown. It does not mean any row was removed.
            return true;
        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }

    public synchronized boolean updatePrintedOrdineEstore(long idOrdineEstore, int printed){
        try{
            final ContentValues cv = new ContentValues();
            cv.put("printed", printed);
            // Returns true even when no order has this id.
            getWritableDatabase().update("tb_ordini_wydelivery", cv, "_id =" + idOrdineEstore, null);
            return true;
        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }

    public synchronized Venban orderHasVenban(long idOrdineEstore){
        Venban venban = null;
        Cursor cursor = null;
        try {
            StringBuilder sql = VenbanTable.select();
            sql.append(" WHERE ").append("id_ordine_wydelivery").append(" = ? LIMIT 1");
            // Returns null when no sale is linked to the order, or on error.
            cursor = rawQuery(sql.toString(), idOrdineEstore);
            while (cursor.moveToNext()) {
                venban = cursorVenban(cursor);
            }
        } catch (Exception e) {
            manageError(e);
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return venban;
    }

    public synchronized Venban getVenbanByIdVenban(long idVenban) {
        return getVenbanByIdVenban(idVenban, true);
    }

    public Venban getVenbanByIdVenban(long idVenban, boolean checkAnnullato) {
        Venban venban = null;
        Cursor cursor = null;
        try {
            StringBuilder sql = VenbanTable.select();
            sql.append(" WHERE ").append("_id").append(" = ?");
            // With checkAnnullato set, rows of type MVG, MVT or ANG are filtered out, so such an
            // id returns null as if it did not exist.
            if (checkAnnullato) {
                // skip annulment-related movements
                sql.append(" AND ")
                        .append("tipo_movimento").append(" NOT IN (")
                        .append("'").append("MVG").append("',")
                        .append("'").append("MVT").append("',")
                        .append("'").append("ANG").append("'")
                        .append(")");
            }
            cursor = rawQuery(sql.toString(), idVenban);
            while (cursor.moveToNext()) {
                venban = cursorVenban(cursor);
            }
        } catch (Exception e) {
            manageError(e);
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return venban;
    }

    public boolean hasVarianti(Prodotto mProdotto) {
        boolean ret = false;
        Cursor cursor = null;
        try {
            // LIMIT 1 keeps the count at 0 or 1, which is all that is needed to answer yes or no.
            cursor = rawQuery("SELECT id_variante FROM tb_varianti_prodotti WHERE id_prodotto = ? LIMIT 1",
                    mProdotto.getId());
            int count = cursor.getCount();
            if (count > 0)
                ret = true;
        } catch (Exception e) {
            manageError(e);
            return false;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return ret;
    }

    public String getFormaPagamentoByCodiceInterno(int codice) {
        String formaPagamento = "";
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT descrizione FROM tb_forme_pagamento WHERE codice_interno = ?",
                    codice);
            // An unknown code yields "". If several rows share the code, the last description read
            // wins.
            while (cursor.moveToNext()) {
                formaPagamento = cursor.getString(0);
            }
        } catch (Exception e) {
            manageError(e);
            return "";
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return formaPagamento;
    }

    public void writePagamentoEcrPos(int codice, boolean disabilitaPos) {
        try {
            ContentValues cv = new ContentValues();
            // Deleting first leaves exactly one row per codice_ecr after the insert.
            // CONFLICT_REPLACE handles any other unique clash instead of failing.
            getWritableDatabase().delete("tb_forme_pagamento_pos",
                    "codice_ecr = ?",
                    new String[]{String.valueOf(codice)});
            cv.put("codice_ecr", codice);
            cv.put("pos_disabilitato", disabilitaPos);
            getWritableDatabase().insertWithOnConflict("tb_forme_pagamento_pos", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            manageError(e);
        }
    }

    public boolean isPamentoPosDisabled(int codice) {
        // Defaults to disabled, so a code with no stored row, or a failed query, is treated as POS
        // disabled.
        boolean disable = true;
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT pos_disabilitato FROM tb_forme_pagamento_pos WHERE codice_ecr = ? LIMIT 1",
                    new String[]{String.valueOf(codice)});
            while (cursor.moveToNext()) {
                // The boolean written by writePagamentoEcrPos is stored as 1 or 0.
                disable = cursor.getInt(0) == 1;
                break;
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return disable;
    }

    public synchronized JSONObject getAnnullatiToSend(String cassa) {
        JSONObject j = new JSONObject();
        Cursor cursor = null;
        try {
            // Only one unsynced 'SC' cancellation is picked per call. The caller repeats after
            // marking it as synced.
            cursor = rawQuery("SELECT _id, totale,totale_pezzi,scontrini_annullati,date(data),date(data_scontrino)"
                    + " FROM tb_venban_annullati WHERE sync = 0 AND tipo='SC' limit 1");
            long id = 0;
            String dataAnnullato = "", dataScontrino = "";
            double totale = 0, pezzi = 0;
            int scontriniAnnullati = 0;
            while (cursor.moveToNext()) {
                id = cursor.getLong(0);
                totale = cursor.getDouble(1);
                pezzi = cursor.getDouble(2);
                scontriniAnnullati = cursor.getInt(3);
                dataAnnullato = cursor.getString(4);
                dataScontrino = cursor.getString(5);
            }
            // An empty object means nothing is left to send, while null means the query failed.
            // Callers must tell the two apart.
            if (id > 0) {
                j.put("Device", cassa);
                j.put("IdAnnullato", id);
                j.put("DataAnnullato", dataAnnullato);
                j.put("DataScontrino", dataScontrino);
                j.put("TotaleAnnullato", totale);
                j.put("TotalePezziAnnullato", pezzi);
                j.put("ScontriniAnnullati", scontriniAnnullati);
            }
        } catch (Exception e) {
            manageError(e);
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return j;
    }
}
