package it.obvedor.wycash.database.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import it.obvedor.wycash.database.data.vendita.VenbanRowTable;
import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;
import it.obvedor.wycash.models.risto.AvanzaTurnoTavolo;
import it.obvedor.wycash.models.risto.Booking;
import it.obvedor.wycash.models.risto.Commento;
import it.obvedor.wycash.models.risto.Conto;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.risto.Variante;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.models.vendita.VenbanRow;
import java.util.ArrayList;
import org.json.JSONArray;

public class DBHandler extends SQLiteOpenHelper {

    /**
     * Checks whether any booking holds this table and room at exactly this date and time. A null
     * date or time is bound as the text "null", so it never matches a NULL column.
     */
    public boolean existBookingAtDatetime(String data, String ora, int idTavolo, int idSala) {
        boolean exists = false;
        Cursor cursor = null;
        try {
            StringBuilder query = new StringBuilder().append("SELECT ").append("_id");
            query.append(" FROM ");
            query.append("tb_prenotazioni");
            query.append(" WHERE ");
            query.append("id_tavolo").append("=").append(idTavolo);
            query.append(" AND ");
            query.append("id_sala").append("=").append(idSala);
            query.append(" AND ");
            query.append("data").append("=?");
            query.append(" AND ");
            query.append("ora").append("=?");
            query.append(" LIMIT 1");
            cursor = rawQuery(query.toString(), new String[]{String.valueOf(data), String.valueOf(ora)});
            if (cursor.getCount() != 0) {
                exists = true;
            }
        } catch (Exception e) {
            manageError(e);
            // Any error is reported as "no booking", the same answer as a free slot.
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return exists;
    }

    public ArrayList<Booking> getAllBookingsByTavoloAndSalaAndDate(String data, int idTavolo, int idSala) {
        ArrayList<Booking> arrayList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The INNER JOIN leaves out bookings whose client row is missing. In SQLite, a NULL
            // surname or name makes the whole "cliente" value NULL. The list is sorted with time()
            // rather than by the raw text of "ora".
            cursor = rawQuery("SELECT tb_prenotazioni._id," + "tb_prenotazioni.id_tavolo" + "," + "tb_prenotazioni.id_sala" + "," + "tb_prenotazioni.id_cliente" + "," + "tb_prenotazioni.ora" + "," + "tb_prenotazioni.data" + "," + "tb_prenotazioni.num_persone" + "," + "tb_prenotazioni.note" + ",tb_clienti_prenotazioni.surname || ' ' || tb_clienti_prenotazioni.name as cliente FROM " + "tb_prenotazioni" + " INNER JOIN " + "tb_clienti_prenotazioni" + " ON " + "tb_prenotazioni.id_cliente" + "=" + "tb_clienti_prenotazioni" + "." + "_id" + " WHERE tb_prenotazioni" + "." + "data" + "= " + "?" + " and " + "tb_prenotazioni.id_tavolo" + "=" + idTavolo + " AND " + "tb_prenotazioni.id_sala" + "=" + idSala + " ORDER BY " + "time(" + "tb_prenotazioni.ora" + ") asc", new String[]{String.valueOf(data)});
            while (cursor.moveToNext()) {
                // The constructor takes num_persone (column 6) before ora, data and note (4, 5,
                // 7), which is not the SELECT order.
                arrayList.add(new Booking(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3), cursor.getInt(6), cursor.getString(4), cursor.getString(5), cursor.getString(7), cursor.getString(8)));
            }
            return arrayList;
        } catch (Exception e) {
            manageError(e);
            // Returns null on error, not an empty list, so callers must handle both.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public synchronized boolean updateBooking(Booking booking) {
        try {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("id_cliente", Long.valueOf(booking.getIdCliente()));
            contentValues.put("id_sala", Integer.valueOf(booking.getIdSala()));
            contentValues.put("id_tavolo", Integer.valueOf(booking.getIdTavolo()));
            contentValues.put("data", booking.getData());
            contentValues.put("note", booking.getNote());
            contentValues.put("num_persone", Integer.valueOf(booking.getNumOfPersone()));
            contentValues.put("ora", booking.getOra());
            // Unlike newBooking, this does not run checkStatoTavolo after the change.
            writableDatabase.update("tb_prenotazioni", contentValues, "_id=" + booking.getId(), null);
            return true;
        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }

    public synchronized boolean newBooking(Booking booking) {
        try {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("id_cliente", Long.valueOf(booking.getIdCliente()));
            contentValues.put("id_sala", Integer.valueOf(booking.getIdSala()));
            contentValues.put("id_tavolo", Integer.valueOf(booking.getIdTavolo()));
            contentValues.put("data", booking.getData());
            contentValues.put("note", booking.getNote());
            contentValues.put("num_persone", Integer.valueOf(booking.getNumOfPersone()));
            contentValues.put("ora", booking.getOra());
            writableDatabase.insert("tb_prenotazioni", null, contentValues);
            // Runs after the insert, so the table check already sees the new booking.
            checkStatoTavolo(booking.getIdTavolo());
            return true;
        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }

    public synchronized long newVenbanRowAndUpdateRef(VenbanRow venbanRow) {
        // The default passes true, so the database always assigns a new row id.
        return newVenbanRowAndUpdateRef(venbanRow, true);
    }

    public synchronized long newVenbanRowAndUpdateRef(VenbanRow venbanRow, boolean isBuonoSpesa) {
        try {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            ContentValues content = VenbanRowTable.content(venbanRow);
            // keeps the existing row id instead of letting the database assign a new one
            if (!isBuonoSpesa && venbanRow.getId() > 0) {
                content.put("_id", Long.valueOf(venbanRow.getId()));
            }
            // SQLiteDatabase.insert returns -1 on failure, for example when an explicit _id
            // already exists. The row then carries -1 as its id.
            venbanRow.setId(writableDatabase.insert("tb_venbanrow", null, content));

            return venbanRow.getId();
        } catch (Exception e) {
            manageError(e);
            // An exception gives the same -1 as a failed insert.
            return -1;
        }
    }

    public synchronized boolean unisciTavoli(Tavolo tavolo, Tavolo tavolo2) {
        try {
            int i;
            SQLiteDatabase writableDatabase = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("id_tavolo", Integer.valueOf(tavolo2.getId()));
            contentValues.put("id_sala", Integer.valueOf(tavolo2.getIdSala()));
            // i records whether any movement actually moved. Only then is the destination table's
            // state rechecked at the end.
            if (writableDatabase.update("tb_movimenti_risto", contentValues, "id_tavolo" + "=" + tavolo.getId() + " AND " + "id_sala" + "=" + tavolo.getIdSala(), null) > 0) {
                i = 1;
            } else {
                i = 0;
            }
            // Both tables end up with the larger count of accounts, e.g. 2 and 3 give 3 each. The
            // last argument is false only when both tables have exactly one account.
            int max = Math.max(tavolo.numConti(), tavolo2.numConti());
            rewriteContiTavolo(tavolo2.getId(), max, (tavolo2.numConti() == 1 && tavolo.numConti() == 1) ? false : true);
            rewriteContiTavolo(tavolo.getId(), max, (tavolo2.numConti() == 1 && tavolo.numConti() == 1) ? false : true);
            updateStatoContiTavolo(tavolo2);
            updateStatoContiTavolo(tavolo);
            contentValues = new ContentValues();
            // Both tb_tavoli rows get the same source/destination pair, so the merge can be read
            // from either table.
            contentValues.put("id_unito_destinatario", Integer.valueOf(tavolo2.getId()));
            contentValues.put("id_unito_sorgente", Integer.valueOf(tavolo.getId()));
            writableDatabase.update("tb_tavoli", contentValues, "_id=" + tavolo2.getId(), null);
            contentValues = new ContentValues();
            contentValues.put("id_unito_destinatario", Integer.valueOf(tavolo2.getId()));
            contentValues.put("id_unito_sorgente", Integer.valueOf(tavolo.getId()));
            writableDatabase.update("tb_tavoli", contentValues, "_id=" + tavolo.getId(), null);

            if (i != 0) {
                checkStatoTavolo(tavolo2);
            }
            return true;
        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }

    public synchronized boolean syncAvanzamentoTurni(JSONArray turni, int idTavolo, int nconto) {
        try {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            ContentValues contentValues;
            // Nothing here runs in a transaction. If an insert or a JSON read fails later, the
            // delete has already happened and the method returns false.
            writableDatabase.delete("tb_avanza_turni_tavoli", "id_tavolo = " + idTavolo, null);
            // An empty array leaves the table with no rows at all. A null array writes one row for
            // nconto, with turn 0 if haveTurno0 says so and 1 otherwise.
            if (turni != null) {
                for (int i = 0; i < turni.length(); i++) {
                    contentValues = new ContentValues();
                    // Rows take IdTavolo from each JSON object, not from the idTavolo argument.
                    contentValues.put("id_tavolo", Integer.valueOf(turni.getJSONObject(i).getInt("IdTavolo")));
                    contentValues.put("nconto", Integer.valueOf(turni.getJSONObject(i).getInt("NConto")));
                    contentValues.put("turno", Integer.valueOf(turni.getJSONObject(i).getInt("NTurno")));
                    writableDatabase.insert("tb_avanza_turni_tavoli", null, contentValues);
                }
            } else {
                contentValues = new ContentValues();
                contentValues.put("id_tavolo", Integer.valueOf(idTavolo));
                contentValues.put("nconto", Integer.valueOf(nconto));
                contentValues.put("turno", Integer.valueOf(haveTurno0(getTavoloById(idTavolo), nconto) ? 0 : 1));
                writableDatabase.insert("tb_avanza_turni_tavoli", null, contentValues);
            }
            return true;
        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }

    public synchronized boolean spostaTavolo(Tavolo tavolo, Tavolo tavolo2) {
        try {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("id_tavolo", Integer.valueOf(tavolo2.getId()));
            contentValues.put("id_sala", Integer.valueOf(tavolo2.getIdSala()));
            writableDatabase.update("tb_movimenti_risto", contentValues, "id_tavolo" + "=" + tavolo.getId() + " AND " + "id_sala" + "=" + tavolo.getIdSala(), null);
            // The count is read before removeConti clears the source accounts.
            int numConti = tavolo.numConti();
            removeConti(tavolo.getId());
            rewriteContiTavolo(tavolo2.getId(), numConti, (tavolo2.numConti() == 1 && tavolo.numConti() == 1) ? false : true);

            //rimuove eventuali correlazioni turni
            writableDatabase.delete("tb_avanza_turni_tavoli", "id_tavolo=" + tavolo2.getId(), null);
            //inserisco correlazioni turni tavolo sorgente su tavolo destinatario
            ArrayList<AvanzaTurnoTavolo> listaTavoliTurni = getAvanzamentoTurniByTavolo(tavolo.getId());
            if (listaTavoliTurni != null) {
                for (AvanzaTurnoTavolo avanzaTurnoTavolo : listaTavoliTurni) {
                    contentValues = new ContentValues();
                    contentValues.put("id_tavolo", Integer.valueOf(tavolo2.getId()));
                    contentValues.put("nconto", Integer.valueOf(avanzaTurnoTavolo.getnConto()));
                    contentValues.put("turno", Integer.valueOf(avanzaTurnoTavolo.getTurno()));
                    writableDatabase.insert("tb_avanza_turni_tavoli", null, contentValues);
                }
            }

            //stato tavolo
            checkStatoTavolo(getTavoloById(tavolo2.getId()));
            //stato conti
            for (Conto conto : tavolo.getConti()) {
                // Account states come from the source object and are applied to the destination
                // under the same account numbers.
                updateStatoContoTavolo(conto.getStato(), tavolo2.getId(), conto.getConto());
            }

            //rimuovo le correlazioni sul tavolo sorgente
            writableDatabase.delete("tb_avanza_turni_tavoli", "id_tavolo=" + tavolo.getId(), null);
            svuotaTavoloAndSetLibero(tavolo.getId(), tavolo.getIdSala());
            return true;
        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }

    public synchronized ArrayList<Variante> getAllVarianti(String filtro, long idProdotto) {
        ArrayList<Variante> arrayList = new ArrayList<>();
        Cursor cursor = null;
        try {
            String str2 = "";
            // With idProdotto 0 or less, no product filter is applied. With a product, the WHERE
            // on the joined column keeps only variants linked to it.
            if (idProdotto > 0) {
                str2 = " AND tb_varianti_prodotti.id_prodotto=" + idProdotto;
            }
            // A % or _ inside filtro also acts as a wildcard. A null filtro becomes "%null%".
            String like = "%" + filtro + "%";
            // UNION drops identical rows, so a variant linked to several products appears once.
            // The ORDER BY sorts the combined result.
            cursor = rawQuery(" SELECT " + "tb_varianti" + "." + "_id" + "," + "tb_varianti" + "." + "descrizione" + "," + "tb_varianti" + "." + "importo" + "," + "tb_varianti" + "." + "negativo" + ", 0 as personalizzata FROM " + "tb_varianti" + " LEFT JOIN tb_varianti_prodotti ON tb_varianti._id=tb_varianti_prodotti.id_variante WHERE tb_varianti" + "." + "descrizione" + " LIKE ? " + str2 + " UNION SELECT " + "_id" + "," + "descrizione" + "," + "importo" + "," + "negativo" + ",1 as personalizzata  FROM " + "tb_varianti_personalizzate" + " WHERE " + "descrizione" + " LIKE ?  " + " ORDER BY descrizione", new String[]{like, like});
            while (cursor.moveToNext()) {
                // The constructor takes negativo (column 3) before importo (column 2).
                arrayList.add(new Variante(cursor.getInt(0), cursor.getString(1), cursor.getInt(3), cursor.getDouble(2), cursor.getInt(4) == 1));
            }
            return arrayList;
        } catch (Exception e) {
            manageError(e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public ArrayList<Commento> getAllCommenti(String filtro) {
        ArrayList<Commento> arrayList = new ArrayList<>();
        Cursor cursor = null;
        try {
            String like = "%" + filtro + "%";
            // UNION drops exact duplicates only. The same id and text in both tables comes back
            // twice, once with each flag.
            cursor = rawQuery("SELECT " + "_id" + "," + "descrizione" + "," + "0" + " as personalizzata FROM " + "tb_commenti" + " WHERE descrizione LIKE ? UNION SELECT " + "_id" + "," + "descrizione" + "," + "1" + " as personalizzata FROM " + "tb_commenti_personalizzati" + " WHERE descrizione LIKE ? ORDER BY " + "descrizione", new String[]{like, like});
            while (cursor.moveToNext()) {
                boolean z;
                int i = cursor.getInt(0);
                String string = cursor.getString(1);
                if (cursor.getInt(2) == 1) {
                    z = true;
                } else {
                    z = false;
                }
                arrayList.add(new Commento(i, string, z));
            }
            return arrayList;
        } catch (Exception e) {
            manageError(e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the newest MVG document by _id, or null when there is none or on error.
     */
    public Venban getLastVenbanGestionale() {
        Cursor cursor = null;
        Venban venban = null;
        try {
            cursor = rawQuery("SELECT _id FROM tb_venban WHERE tipo_movimento = ? ORDER BY _id DESC LIMIT 1", "MVG");
            if (cursor.moveToNext()) {
                venban = getVenbanByIdVenban(cursor.getInt(0), false);
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return venban;
    }

    /**
     * Returns -1 when no SC document matches or on error. With lastCompleted set, only completed =
     * 1 rows count.
     */
    public int getLastVenbanId(boolean lastCompleted) {
        Cursor cursor = null;
        int result = -1;
        try {
            cursor = rawQuery((lastCompleted ? "SELECT _id FROM tb_venban WHERE tipo_movimento = ? AND completed = 1 " : "SELECT _id FROM tb_venban WHERE tipo_movimento = ?") + " ORDER BY _id DESC LIMIT 1", "SC");
            if (cursor.moveToNext()) {
                result = cursor.getInt(0);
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
     * Returns the next number, not the last one: a last numero of 41 gives 42. Returns 0 when
     * there are no SC rows and -1 on error.
     */
    public int getLastVenbanNumber() {
        Cursor cursor = null;
        int result = 0;
        try {
            cursor = rawQuery("SELECT numero FROM tb_venban WHERE tipo_movimento = ? ORDER BY _id DESC LIMIT 1", "SC");

            if (cursor.moveToNext()) {
                result = cursor.getInt(0) + 1;
            }
        } catch (Exception e) {
            manageError(e);
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public double getLastVenbanTotal() {
        return getLastVenbanTotal(-1);
    }

    /**
     * A type of 0 or more selects rows with that exact id_tavolo. A negative type selects every
     * row whose id_tavolo differs from it, so the no-argument form skips rows with id_tavolo -1.
     * Returns 0 when nothing matches or on error.
     */
    public double getLastVenbanTotal(int type) {
        Cursor cursor = null;
        double result = 0;
        try {
            String condition;

            if (type >= 0)
                condition = "id_tavolo = ? ";
            else
                condition = "id_tavolo <> ? ";

            cursor = rawQuery(
                    "SELECT totale FROM tb_venban WHERE " + condition + "AND tipo_movimento = ? ORDER BY _id DESC LIMIT 1",
                    type, "SC");

            if (cursor.moveToNext()) {
                result = cursor.getDouble(0);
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


    public synchronized boolean ereaseMovimentiRistoFromTavoloAndSala(int idTavolo, int idSala, int nconto, boolean isSporcabile) {
        try {
            String orderNot = "";
            // When isSporcabile is set, only rows with inconto = 1 are deleted. Otherwise every
            // row of that account goes.
            if (isSporcabile)
                orderNot = orderNot + " AND inconto = 1";

            getWritableDatabase().delete("tb_movimenti_risto", "id_tavolo=" + idTavolo + " AND id_sala=" + idSala + " AND nconto=" + nconto + orderNot, null);
            return true;
        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }

    /**
     * Only rows with _id > 0 are removed. Exceptions from these erase methods are not caught here.
     */
    public synchronized void ereaseChangelogs() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM tb_changelogs WHERE _id > 0");
    }

    public synchronized void ereaseProfiliFidelityGift() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM tb_fidelity_premi WHERE _id > 0");
        db.execSQL("DELETE FROM tb_fidelity_profilo WHERE _id > 0");
        db.execSQL("DELETE FROM tb_fidelity_escludi_raggrupamento WHERE _id > 0");
        db.execSQL("DELETE FROM tb_fidelity_punti_raggrupamento WHERE _id > 0");
    }

    public synchronized void ereaseGiftCard() {
        SQLiteDatabase db = getWritableDatabase();
        // Deletes run from child to parent: each subquery reads tb_stoico_prepagata and
        // tb_giftcard, which the later statements empty. The fidelity profile rows themselves
        // stay.
        db.execSQL("DELETE FROM tb_venban_gift_card WHERE id_storico_operazione IN(SELECT _id FROM tb_stoico_prepagata WHERE id_gift IN(SELECT _id FROM tb_giftcard WHERE id_profilo IN (SELECT _id FROM tb_fidelity_profilo WHERE type_profilo = " + FidelityProfilo.FidelityType.traduceInt(FidelityProfilo.FidelityType.GIFT_CARD) + ")))");
        db.execSQL("DELETE FROM tb_stoico_prepagata WHERE id_gift IN(SELECT _id FROM tb_giftcard WHERE id_profilo IN (SELECT _id FROM tb_fidelity_profilo WHERE type_profilo = " + FidelityProfilo.FidelityType.traduceInt(FidelityProfilo.FidelityType.GIFT_CARD) + "))");
        db.execSQL("DELETE FROM tb_giftcard WHERE id_profilo IN (SELECT _id FROM tb_fidelity_profilo WHERE type_profilo = " + FidelityProfilo.FidelityType.traduceInt(FidelityProfilo.FidelityType.GIFT_CARD) + ")");
    }


    public synchronized void ereasePrepagata() {
        SQLiteDatabase db = getWritableDatabase();
        // Same order as ereaseGiftCard, for profiles of the PREPAGATE type.
        db.execSQL("DELETE FROM tb_venban_gift_card WHERE id_storico_operazione IN(SELECT _id FROM tb_stoico_prepagata WHERE id_gift IN( SELECT _id FROM tb_giftcard WHERE id_profilo IN (SELECT _id FROM tb_fidelity_profilo WHERE type_profilo = " + FidelityProfilo.FidelityType.traduceInt(FidelityProfilo.FidelityType.PREPAGATE) + ")))");
        db.execSQL("DELETE FROM tb_stoico_prepagata WHERE id_gift IN(SELECT _id FROM tb_giftcard WHERE id_profilo IN (SELECT _id FROM tb_fidelity_profilo WHERE type_profilo = " + FidelityProfilo.FidelityType.traduceInt(FidelityProfilo.FidelityType.PREPAGATE) + "))");
        db.execSQL("DELETE FROM tb_giftcard WHERE id_profilo IN (SELECT _id FROM tb_fidelity_profilo WHERE type_profilo = " + FidelityProfilo.FidelityType.traduceInt(FidelityProfilo.FidelityType.PREPAGATE) + ")");
    }

    public synchronized void ereaseFidelityCard() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM tb_fidelity WHERE _id > 0");
        db.execSQL("DELETE FROM tb_fidelity_punti WHERE _id > 0");
    }

    public synchronized void ereasePrenotazioni() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM tb_movimenti_risto WHERE _id > 0");
        // Resetting the AUTOINCREMENT counter makes new tb_movimenti_risto ids start again from 1.
        // The counter for tb_prenotazioni is left as it is.
        db.execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_movimenti_risto'");
        db.execSQL("DELETE FROM tb_prenotazioni WHERE _id > 0");
    }

    public synchronized void ereaseMovimentiGestionali(boolean isComplete) {
        String nota = " WHERE tipo_movimento IN ('MVG','ANG')";
        // With isComplete set, only documents with sync = 1 are removed.
        if (isComplete)
            nota = nota + " AND sync = 1";

        SQLiteDatabase db = getWritableDatabase();
        // Rows go before their headers because this subquery reads tb_venban.
        db.execSQL("DELETE FROM tb_venbanrow WHERE id_venban IN (SELECT _id FROM tb_venban" + nota + ")");
        db.execSQL("DELETE FROM tb_venban" + nota);
    }


}
