package it.obvedor.wycash.database.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.SparseArray;

import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.database.data.cf.FasceOrarieAsportoTable;
import it.obvedor.wycash.models.FasceAsporto;
import it.obvedor.wycash.models.Listino;
import it.obvedor.wycash.models.PianificazioneListini;
import it.obvedor.wycash.models.PulsantiSconti;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * This is the helper for Sqlite Database.
 */

public class DBHandler extends SQLiteOpenHelper {

     public int createFasceAsporto(FasceAsporto fasceAsporto) {
        int vToReturn;
        Cursor cursor = null;
        try {
            // The four BETWEEN tests catch a stored band with an end inside the new one, or a new
            // end inside a stored band. BETWEEN is inclusive, so a band ending at 12:00 clashes
            // with one starting at 12:00. Stored times are turned into HHMM integers (11:30
            // becomes 1130), so getOraInizioAsInteger and getOraFineAsInteger must use the same
            // scale.
            cursor = rawQuery(FasceOrarieAsportoTable.select().append(" WHERE ")
                    .append("(cast(strftime('%H%M',").append("ora_inizio").append(") AS INTEGER) BETWEEN ")
                    .append(fasceAsporto.getOraInizioAsInteger()).append(" AND ").append(fasceAsporto.getOraFineAsInteger()).append(")")
                    .append(" OR (cast(strftime('%H%M',").append("ora_fine").append(") AS INTEGER) BETWEEN ")
                    .append(fasceAsporto.getOraInizioAsInteger()).append(" AND ").append(fasceAsporto.getOraFineAsInteger()).append(")")
                    .append(" OR (").append(fasceAsporto.getOraInizioAsInteger()).append(" BETWEEN ")
                    .append("cast(strftime('%H%M',").append("ora_inizio").append(") AS INTEGER) AND ")
                    .append("cast(strftime('%H%M',").append("ora_fine").append(") AS INTEGER))")
                    .append(" OR (").append(fasceAsporto.getOraFineAsInteger()).append(" BETWEEN ")
                    .append("cast(strftime('%H%M',").append("ora_inizio").append(") AS INTEGER) AND ")
                    .append("cast(strftime('%H%M',").append("ora_fine").append(") AS INTEGER))")
                    .toString());

            if (cursor.getCount() > 0) {
                //Significa che è stato trovato almeno un intervallo di orario che si sovrappone a quello nuovo
                vToReturn = -9;
            } else {
                ContentValues values = new ContentValues();
                values.put("ora_inizio", fasceAsporto.getOraInizio());
                values.put("ora_fine", fasceAsporto.getOraFine());
                values.put("qty_asporto", fasceAsporto.getQty());
                // CONFLICT_REPLACE is used after the overlap check. On failure the insert returns
                // -1, and that value is still written into the model's id.
                long newID = getWritableDatabase().insertWithOnConflict("tb_fasce_orarie_asporto", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                fasceAsporto.setId(newID);
                // Returns 0 when saved, -9 on overlap, -6 when the insert fails, and -2 on
                // exception.
                vToReturn = newID > 0 ? 0 : -6;
            }

        } catch (Exception e) {
            manageError(e);
            vToReturn = -2;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return vToReturn;
    }


     public boolean azzeraFasceAsporto() {
        try {
            // Every row with a positive _id is removed.
            getWritableDatabase().delete("tb_fasce_orarie_asporto", "_id > 0 ", null);
        } catch (Exception e) {
            manageError(e);
            return false;
        }
        return true;
    }


     public boolean deleteFasceAsporto(long id) {
        try {
            // Returns true even when no row had this id; only an exception gives false.
            getWritableDatabase().delete("tb_fasce_orarie_asporto", "_id = " + id, null);
        } catch (Exception e) {
            manageError(e);
            return false;
        }
        return true;
    }


     public SparseArray<Listino> getListiniSparse() {
        SparseArray<Listino> mLista = new SparseArray<>();
        Cursor cursor = null;
        try {
            cursor = rawQuery(ListiniTable.select().toString());
            while (cursor.moveToNext()) {
                // Keys come from the first column, so every row is reachable by its id.
                mLista.append(cursor.getInt(0), ListiniTable.cursor(cursor));
            }
        } catch (Exception e) {
            manageError(e);
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return mLista;
    }


     public ArrayList<Listino> getAllListini(boolean show_priv) {
        // 0 as the excluded id leaves out only a row whose id is 0.
        return getAllListini(show_priv, 0);
    }


     public ArrayList<Listino> getAllListini(boolean show_priv, int idListinoToExclude) {
        ArrayList<Listino> mLista = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = rawQuery(sqlListiniByDefaultAndDesc(show_priv));
            while (cursor.moveToNext()) {
                // Column 0 is read as the id and column 1 as the description.
                if (idListinoToExclude != cursor.getInt(0))
                    mLista.add(new Listino(cursor.getInt(0), cursor.getString(1)));
            }
        } catch (Exception e) {
            manageError(e);
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return mLista;
    }


     public ArrayList<PulsantiSconti> getAllPulsantiSconti() {
        ArrayList<PulsantiSconti> mLista = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = rawQuery(PulsantiScontiTable.select().append(" ORDER BY ").append("_id").append(" DESC").toString());

            while (cursor.moveToNext()) {
                mLista.add(PulsantiScontiTable.cursor(cursor));
            }
        } catch (Exception e) {
            manageError(e);
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return mLista;
    }


     public int savePulsanteSconto(PulsantiSconti pulsantiSconti) {
        try {
            ContentValues values = new ContentValues();
            values.put("descrizione", pulsantiSconti.getDescrizione());
            values.put("sconto", pulsantiSconti.getSconto());
            values.put("tipo", pulsantiSconti.getScontoTipo().ordinal());
            // A positive id means update, which must change exactly one row; otherwise -4. A new
            // row that fails to insert gives -555, and an exception gives -2.
            if (pulsantiSconti.getId() > 0)
                return getWritableDatabase().update("tb_pulsanti_sconti", values, "_id = " + pulsantiSconti.getId(), null) == 1 ? 0 : -4;
            else {
                long insertId = getWritableDatabase().insertWithOnConflict("tb_pulsanti_sconti", null,
                        values, SQLiteDatabase.CONFLICT_ABORT);
                return insertId > 0 ? 0 : -555;
            }
        } catch (Exception e) {
            manageError(e);
        }
        return -2;
    }


     public boolean deletePulsanteSconto(long id) {
        try {
            // Returns true only when a row was actually deleted.
            int row = getWritableDatabase().delete("tb_pulsanti_sconti", "_id = " + id, null);
            return row > 0;
        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }


     public HashMap<Integer, Listino> getAllListiniMap(boolean showPrivate) {
        HashMap<Integer, Listino> mLista = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor = rawQuery(sqlListiniByDefaultAndDesc(showPrivate));
            while (cursor.moveToNext()) {
                mLista.put(cursor.getInt(0), new Listino(cursor.getInt(0), cursor.getString(1)));
            }
        } catch (Exception e) {
            manageError(e);
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return mLista;
    }

    /**
     * Controllo se la descrizione della pianificazione è già presente
     *
     * @param s       descrizione
     * @param idIgnor id pianificazione da ignorare es UPDATE
     * @return (boolean) presente si/no
     */
     public boolean pianificazioneDescIsPresent(String s, long idIgnor) {
        Cursor cursor = null;
        try {
            // Both sides are trimmed, so names differing only in outer spaces count as equal. An
            // idIgnor of 0 or less checks every row, and an exception reports false.
            cursor = rawQuery(new StringBuilder("SELECT _id FROM tb_pianificazione_listini WHERE TRIM(descrizione) = ? ")
                    .append(idIgnor > 0 ? " AND _id <> " + idIgnor : "")
                    .toString(), s.trim());
            if (cursor.getCount() > 0)
                return true;
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return false;
    }


     public int savePianificazioneListini(PianificazioneListini values) {
        Cursor cursor = null;
        try {
            String dalleOre = values.getDalleOre();
            String alleOre = values.getAlleOre();
            // Four cases, by whether the stored band and the new band cross midnight (start >=
            // end): both same-day use the plain overlap test; a crossing band against a same-day
            // one overlaps if either end falls on the wrapped side; two crossing bands always
            // overlap. Example: stored 22:00-02:00, new 01:00-03:00 matches the second case
            // because 01:00 < 02:00. Times compare as text, so they must be zero-padded HH:mm.
            String sqlOverlappingBothTimeFromTimeTo = "(ore_inizio < ore_fine AND ? < ? AND ? < ore_fine AND ? > ore_inizio) OR "
                    + "(ore_inizio >= ore_fine AND ? < ? AND (? < ore_fine OR ? > ore_inizio)) OR "
                    + "(ore_inizio < ore_fine AND ? >= ? AND (ore_inizio < ? OR ore_fine > ?)) OR "
                    + "(ore_inizio >= ore_fine AND ? >= ?)";

            // Only active schedules are checked, and only against other active rows; an inactive
            // one is saved without any check.
            if (values.isActive()) {
                String alPeriodo = String.valueOf(values.getAlPeriodo());
                String dalPeriodo = String.valueOf(values.getDalPeriodo());
                String joinDayAndPeriod =
                        "(dal_periodo <= ? AND al_periodo >= ?) OR " +
                                "(dal_periodo >= ? AND al_periodo <= ?)";

                // Each list element adds one LIKE test. Wrapping both sides in commas keeps room 1
                // from matching 11. An empty join still yields one empty element.
                String[] days = values.getDayJoins().split(",");
                String[] sale = values.getIdSaleJoins().split(",");

                // The order of args must follow the placeholders exactly: four for the period
                // clause, then 4+4+4+2 for the time clauses, then one per day and one per room.
                List<String> args = new ArrayList<>();
                args.addAll(Arrays.asList(alPeriodo, dalPeriodo, alPeriodo, dalPeriodo));
                args.addAll(Arrays.asList(dalleOre, alleOre, dalleOre, alleOre));
                args.addAll(Arrays.asList(dalleOre, alleOre, dalleOre, alleOre));
                args.addAll(Arrays.asList(dalleOre, alleOre, alleOre, dalleOre));
                args.addAll(Arrays.asList(dalleOre, alleOre));
                args.addAll(Arrays.asList(days));
                args.addAll(Arrays.asList(sale));

                String sqlSelect = "SELECT _id FROM tb_pianificazione_listini WHERE " +
                        (values.getId() > 0 ? "_id <> " + values.getId() + " AND " : "") +
                        "attivo = 1 AND (" + joinDayAndPeriod + ") AND (" + sqlOverlappingBothTimeFromTimeTo + ") AND (',' || giorni || ',' LIKE '%,' ||" +
                        TextUtils.join("||',%' OR ',' || giorni || ',' LIKE '%,' ||", Collections.nCopies(days.length, "?")) + "||',%') AND (',' || id_sale || ',' LIKE '%,' ||" +
                        TextUtils.join("||',%' OR ',' || id_sale || ',' LIKE '%,' ||", Collections.nCopies(sale.length, "?")) + "||',%')";
                cursor = rawQuery(sqlSelect, args.toArray(new String[0]));
                // an active schedule already overlaps: its id is returned
                if (cursor.moveToNext()) {
                    // A positive result is a conflicting id, so callers must tell it apart from 0
                    // (saved), -4 (update did not touch exactly one row), -555 (insert failed) and
                    // -2 (exception).
                    return cursor.getInt(0);
                }
            }
            ContentValues insertValues = new ContentValues();
            insertValues.put("descrizione", values.getDescrizione());
            insertValues.put("id_listino", values.getIdListino());
            insertValues.put("dal_periodo", values.getDalPeriodo());
            insertValues.put("al_periodo", values.getAlPeriodo());
            insertValues.put("ore_inizio", values.getDalleOre());
            insertValues.put("ore_fine", values.getAlleOre());
            insertValues.put("id_sale", values.getIdSaleJoins());
            insertValues.put("giorni", values.getDayJoins());
            // The boolean is stored as 1 or 0, which the attivo = 1 filters rely on.
            insertValues.put("attivo", values.isActive());
            if (values.getId() > 0)
                return getWritableDatabase().update("tb_pianificazione_listini", insertValues, "_id = " + values.getId(), null) == 1 ? 0 : -4;
            long insertId = getWritableDatabase().insertWithOnConflict("tb_pianificazione_listini", null,
                    insertValues, SQLiteDatabase.CONFLICT_ABORT);
            return insertId > 0 ? 0 : -555;
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return -2;
    }


     public boolean deletePianificazioneListini(long id) {
        try {
            int row = getWritableDatabase().delete("tb_pianificazione_listini", "_id = " + id, null);
            return row > 0;
        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }


     public PianificazioneListini getPianificazioneListini(long id) {
        Cursor cursor = null;
        try {
            String sql = PianificazioneListiniTable.select() + " WHERE _id = ?";
            cursor = rawQuery(sql, id);
            if (cursor.moveToNext())
                return PianificazioneListiniTable.cursor(cursor);
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

     /**
      * Unlike getPianificazioneCurrent, this ignores attivo and the time of day, and checks only
      * date, weekday and room.
      */
     public boolean todayAfterNowIsPresentPianificazione(long idSala) {
        Cursor cursor = null;
        try {
            Calendar instance = Calendar.getInstance();
            // Dates compare as text, so dal_periodo and al_periodo must be stored in the same
            // pattern DateController produces.
            String sqlSelect = "SELECT _id FROM tb_pianificazione_listini WHERE " +
                    "(dal_periodo <= '" + DateController.getInternationalPatternData().format(instance.getTime()) + "' AND al_periodo >='" + DateController.getInternationalPatternData().format(instance.getTime()) + "')" +
                    " AND " +
                    " (',' || giorni || ',' LIKE '%,' ||" + instance.get(Calendar.DAY_OF_WEEK) % 7 + "||',%')" +
                    " AND (',' || id_sale || ',' LIKE '%,' ||" + idSala + "||',%')";
            cursor = rawQuery(sqlSelect);
            if (cursor.getCount() > 0)
                return true;
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return false;
    }


     public PianificazioneListini getPianificazioneCurrent(long idSala) {
        Cursor cursor = null;
        try {
            Calendar instance = Calendar.getInstance();
            // A band crossing midnight is split into start..23:59 and 00:00..end through the two
            // CASE columns; a same-day band makes both tests reduce to start <= now <= end.
            // Example: band 22:00-02:00 at 01:30 matches through 00:00 <= 01:30 and 02:00 >=
            // 01:30. Only the first matching row is returned, with no ordering.
            String sqlSelect = "SELECT *" +
                    ", " +
                    "CASE WHEN ore_inizio >= ore_fine THEN '00:00' else ore_inizio end as ore_inizio_fine, CASE WHEN ore_inizio >= ore_fine THEN '23:59' else ore_fine end as ore_fine_inizio" +
                    " FROM tb_pianificazione_listini WHERE " +
                    "attivo = 1" + " AND " + "(dal_periodo <= '" + DateController.getInternationalPatternData().format(instance.getTime()) + "' AND al_periodo >= '" + DateController.getInternationalPatternData().format(instance.getTime()) + "')" +
                    " AND " +
                    "((ore_inizio <= '" + DateController.getInternationalPatterHourNoSec().format(instance.getTime()) + "' AND  ore_fine_inizio >= '" + DateController.getInternationalPatterHourNoSec().format(instance.getTime()) + "') OR (ore_inizio_fine <= '" + DateController.getInternationalPatterHourNoSec().format(instance.getTime()) + "' AND ore_fine >= '" +
                    DateController.getInternationalPatterHourNoSec().format(instance.getTime()) + "'))" +
                    " AND " +
                    " (',' || giorni || ',' LIKE '%,' ||" + instance.get(Calendar.DAY_OF_WEEK) % 7 + "||',%')" +
                    " AND (',' || id_sale || ',' LIKE '%,' ||" + idSala + "||',%')";
            cursor = rawQuery(sqlSelect);
            if (cursor.moveToNext()) {
                return PianificazioneListiniTable.cursor(cursor);
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }


     public ArrayList<PianificazioneListini> getPianificazioniListini() {
        // -1 turns off the room filter and returns all schedules.
        return getPianificazioniListini(-1);
    }


     public ArrayList<PianificazioneListini> getPianificazioniListini(int idSala) {
        ArrayList<PianificazioneListini> mLista = new ArrayList<>();
        Cursor cursor = null;
        try {
            String sqlSelect = PianificazioneListiniTable.select() +
                    (idSala >= 0 ? " WHERE (',' || id_sale || ',' LIKE '%,' ||" + idSala + "||',%')" : "") +
                    " ORDER BY _id DESC";
            cursor = rawQuery(sqlSelect);
            while (cursor.moveToNext()) {
                mLista.add(PianificazioneListiniTable.cursor(cursor));
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // Unlike the listino getters, an error here returns the rows read so far instead of null.
        return mLista;
    }

}
