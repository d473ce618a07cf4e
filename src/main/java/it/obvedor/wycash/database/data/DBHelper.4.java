package it.obvedor.wycash.database.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import it.obvedor.wycash.database.data.cf.ConfigurationTable;
import it.obvedor.wycash.evalue.ConfColori;
import it.obvedor.wycash.loggers.DatabaseLogger;
import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;
import it.obvedor.wycash.utils.DebugLogger;

import org.apache.commons.lang3.StringUtils;

class DBHelper {

    private final Context mContext;

    private synchronized void populatesConfigurationTable(SQLiteDatabase db) {
        try {
            ConfigurationTable.populatesConfigurationTable(db, mContext);
        } catch (Exception e) {
            manageError(e);
        }
    }

    private synchronized void popuplateFirstPrepagata(SQLiteDatabase db) {
        Cursor cursor = null;
        try{
            FidelityProfilo fidelityProfilo = new FidelityProfilo(FidelityProfilo.FidelityType.PREPAGATE, "PREPAGATA", "", false, false, 0);
            String sqlQuery = "SELECT _id,descrizione,aliquota,reparto,natura,classificazione FROM tb_aliquote WHERE aliquota = 0 ORDER BY descrizione,aliquota";
            cursor = db.rawQuery(sqlQuery, null);
            // The prepaid profile is created only if an aliquota of 0 exists. The first row by
            // descrizione supplies id_aliquota.
            if(cursor.moveToFirst()){
                ContentValues values = new ContentValues();
                values.put("type_profilo", fidelityProfilo.getIntType());
                values.put("sconto", 0);
                values.put("prefisso", fidelityProfilo.getPrefisso());
                values.put("descrizione", fidelityProfilo.getDescrizione());
                values.put("type_calcolo_punti", 0);
                values.put(" id_aliquota", cursor.getInt(0));
                values.put("riepilogo_fine_scontrino", 0);
                values.put("report_gift", 0);
                values.put("periodo_scadenza", -1);
                values.put("invio_email", 0);
                values.put("margini_punti", 0);
                values.put("profilo_default", 1);
                values.put("tipo_utilizzo_gift", 0);
                values.put("show_numero_card", 1);
                values.put("num_card_random", 1);
                db.insert("tb_fidelity_profilo", null, values);
            }else{
                DatabaseLogger.getInstance(mContext).writeLog("NESSUNA ALIQUOTA TROVATA PER POPOLAZIONE PREPAGATA");
            }
        }catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private synchronized void populateWyDeliveryPrinter(SQLiteDatabase db){
        Cursor cursor = null;
        try {
            String sql = "SELECT ip_modello_wydelivery,copie_wydelivery,id_modello_wydelivery FROM tb_configurazione LIMIT 1";
            cursor = db.rawQuery(sql, null);
            cursor.moveToFirst();
            String ip = cursor.getString(0);
            int copie = cursor.getInt(1);

            // This runs only for a non-empty ip with id_modello_wydelivery equal to 1. The new
            // printer row's id is then written back into id_modello_wydelivery for every
            // configuration row.
            if (!StringUtils.isEmpty(ip) && cursor.getInt(2) == 1) {
                ContentValues values = StpComandeTable.createDelivery(ip, copie);
                long id = db.insert("tb_stp_comande", null, values);
                values.clear();
                values.put("id_modello_wydelivery", id);
                db.update("tb_configurazione", values, "_id > 0", null);
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private synchronized void rewriteContiTavolo(final SQLiteDatabase db, int idTavolo, int numberContiTavolo) {
        Cursor cursor = null;
        try {
            // Old rows are deleted first so that rerunning does not duplicate conti. With a count
            // of zero or less, the tavolo is left with no conti.
            db.delete("tb_tavolo_conto_associato", "id_tavolo = ? ", new String[]{String.valueOf(idTavolo)});
            ContentValues values = new ContentValues();
            for (int i = 1; i <= numberContiTavolo; i++) {
                cursor = db.rawQuery("SELECT _id FROM tb_movimenti_risto WHERE id_tavolo = ? AND nconto = ?", new String[]{String.valueOf(idTavolo), String.valueOf(i)});
                // stato is 1 when the conto already has movements
                int stato = cursor.getCount() > 0 ? 1 : 0;

                values.clear();
                values.put("nconto", i);
                values.put("descrizione", "CONTO " + i);
                values.put("id_tavolo", idTavolo);
                values.put("mutex", 0);
                values.put("stato", stato);
                values.put("id_cliente", 0);
                db.insert("tb_tavolo_conto_associato", null, values);
                // Each loop's cursor is closed here because the next query replaces the reference.
                // The finally block only reaches the last one.
                cursor.close();
            }
        } catch (Exception e) {
            manageError(e);
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public synchronized void resetColorConfi(SQLiteDatabase db) {
        try {
            ContentValues values = new ContentValues();
            for(ConfColori color: ConfColori.values()){
                values.put("_id", color.ordinal());
                values.put("color", 0);
                // CONFLICT_REPLACE overwrites any row with the same _id, so every ConfColori entry
                // ends with color 0 however often this runs. Ids follow enum ordinals, so
                // reordering the enum changes which row each color maps to.
                db.insertWithOnConflict("tb_configurazione_colore", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        } catch (Exception e) {
            manageError(e);
        }
    }

    /**
     * Errors are logged to both loggers and never rethrown, so the populate methods fail without
     * stopping their caller.
     */
    public void manageError(Exception e) {
        DebugLogger.getInstance().writeException(e);
        DatabaseLogger.getInstance(mContext).writeLog("DBDATI | Errore - " + e.getLocalizedMessage() + " - " + e.getMessage());
    }

    public void manageOnUpdateError(Exception e) throws Exception {
        DebugLogger.getInstance().writeException(e);
        DatabaseLogger.getInstance(mContext).writeLog("DBDATI | Errore - " + e.getLocalizedMessage() + " - " + e.getMessage());
        // Only corruption is rethrown so the caller can react to it; any other upgrade error is
        // logged and swallowed, and the upgrade goes on.
        if(e instanceof SQLiteDatabaseCorruptException){
            throw e;
        }
    }

    public boolean checkDb(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("PRAGMA integrity_check;", null);
            // integrity_check returns a single "ok" row when it finds no problems and rows
            // describing problems otherwise. An empty result also counts as failure.
            if (cursor.moveToFirst() && cursor.getString(0).equalsIgnoreCase("ok")) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            manageError(e);
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return false;
    }

}
