package it.obvedor.wycash.database.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.database.data.vendita.VenbanDigitalTable;
import it.obvedor.wycash.database.data.vendita.VenbanTable;
import it.obvedor.wycash.evalue.MovTypeConto;
import it.obvedor.wycash.models.MovimentiCassa;
import it.obvedor.wycash.models.Nota;
import it.obvedor.wycash.models.StpComanda;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.filter.FilterItemOpCassa;
import it.obvedor.wycash.models.modelli.TypePrinter;
import it.obvedor.wycash.models.risto.Booking;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.vendita.ItemDigitalVenban;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.models.vendita.VenbanRow;
import java.util.ArrayList;
import java.util.Date;
import org.json.JSONArray;

/**
 * Database access for the app over SQLiteOpenHelper. Most methods catch every exception, pass it
 * to manageError and return a fallback value instead of throwing.
 */
public class DBHandler extends SQLiteOpenHelper {
    private final Context mContext;

    public ArrayList<MovimentiCassa> getAllMovimentiCassa(FilterItemOpCassa filter) {
        Cursor cursor = null;
        try {
            ArrayList<MovimentiCassa> result = new ArrayList<>();
            StringBuilder sb = MovimentiCassaTable.select();
            ArrayList<String> args = new ArrayList<>();

            if (filter != null) {
                sb.append(" WHERE ");
                // Substring match: the type value may appear anywhere in "tipo".
                sb.append("tipo").append(" LIKE ").append("'%' || ? || '%'");
                args.add(String.valueOf(filter.getType()));

                // The date range applies only when both bounds are set, with dal as the lower
                // bound and al as the upper.
                if (!filter.getAl().isEmpty() && !filter.getDal().isEmpty()) {
                    // "data" is stored as dd/MM/yyyy: rebuild it as yyyy-MM-dd for julianday
                    sb.append(" AND julianday(substr(").append("data").append(",7) || '-' ").
                            append(" || substr(").append("data").append(",4,2) || '-' || ")
                            .append("substr(").append("data").append(",1,2)) between julianday(?) and julianday(?)");
                    args.add(filter.getDal());
                    args.add(filter.getAl());
                }
            }
            sb.append(" ORDER BY julianday(").append("data").append(") DESC,");
            sb.append("_id").append(" DESC ");

            cursor = rawQuery(sb.toString(), args.toArray(new String[0]));
            while (cursor.moveToNext()) {
                result.add(MovimentiCassaTable.cursor(cursor));
            }
            return result;
        } catch (Exception err) {
            manageError(err);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // null means an error occurred. A query with no matching rows returns an empty list.
        return null;
    }

    public int getCopertiPagatiContoRomana(Tavolo tavolo) {
        Cursor cursor = null;
        int n = 0;
        try {
            String query = "SELECT _id,SUM(totale),SUM(coperti_chiusi)" +
                    " FROM tb_movimenti_conto_romana WHERE id_tavolo = " + tavolo.getId() +
                    " AND nconto = " + tavolo.getCurrentConto().getConto() +
                    " GROUP BY id_tavolo,nconto";
            cursor = rawQuery(query);
            while (cursor.moveToNext()) {
                // Column 2 is SUM(coperti_chiusi). With both grouping keys fixed there is at most
                // one row. No rows or an error gives 0.
                n = cursor.getInt(2);
                return n;
            }
        } catch (Exception err) {
            manageError(err);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return n;
    }

    public synchronized int getTotaleDocEmessiContoRomana(Tavolo tavolo) {
        Cursor cursor = null;
        int result = 0;
        try {
            StringBuilder query = new StringBuilder();
            query.append("SELECT ").append("_id").append(" FROM ");
            query.append("tb_movimenti_conto_romana").append(" WHERE ").append("id_tavolo").append(" = ").append(tavolo.getId());
            query.append(" AND ").append("nconto").append(" = ").append(tavolo.getCurrentConto().getConto());

            cursor = rawQuery(query.toString(), null);
            // The row count is the number of documents issued for the table's current conto.
            result = cursor.getCount();
        } catch (Exception err) {
            manageError(err);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    public synchronized int addMovimentoContoRomana(Tavolo tavolo, int copertiChiusi, double totale) {
        int res = -1;
        try {
            ContentValues values = new ContentValues();
            values.put("totale", totale);
            values.put("coperti_chiusi", copertiChiusi);
            values.put("id_tavolo", tavolo.getId());
            values.put("nconto", tavolo.getCurrentConto().getConto());

            // A row with a clashing key is replaced. The row id is cast to int, and -1 means the
            // insert failed.
            res = (int) getWritableDatabase().insertWithOnConflict("tb_movimenti_conto_romana", null,
                    values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception error) {
            manageError(error);
        }
        return res;
    }

    public synchronized void deleteOnCompleteContoRomana(Tavolo tavolo, int conto) {
        try {
            String where = "id_tavolo" + " = " + tavolo.getId();

            // A conto of 0 or less deletes the rows for every conto of the table.
            if (conto > 0)
                where = where + " AND " + "nconto" + " = " + conto;

            getWritableDatabase().delete("tb_movimenti_conto_romana", where, null);
        } catch (Exception err) {
            manageError(err);
        }
    }

    public synchronized void deleteOnCompleteContoRomana(Tavolo tavolo) {
        deleteOnCompleteContoRomana(tavolo, tavolo.getCurrentConto().getConto());
    }

    /**
     * @param idTavolo int
     * @param idSala   int
     * @return int
     */
    public int getLastIdIvaFromMovimentiRisto(int idTavolo, int idSala) {
        return getLastIdIvaFromMovimentiRisto(idTavolo, idSala, false);
    }

    /**
     * @param idTavolo int
     * @param idSala   int
     * @param isInConto boolean
     * @return int
     */
    public int getLastIdIvaFromMovimentiRisto(int idTavolo, int idSala, boolean isInConto) {
        Cursor cursor = null;
        // Stays 1 when the table has no matching movement.
        int result = 1;
        try {
            cursor = rawQuery("SELECT " + "id_iva" + " FROM " +
                            "tb_movimenti_risto" + " WHERE " + "id_tavolo"
                            + " = ? AND " + "id_sala" + " = ? AND " + "inconto" + " = ? AND tipo IN('P','O','ME','MR')",
                    idTavolo, idSala, isInConto ? 1 : 0);

            // No ORDER BY is given, so the value from the last row the cursor returns wins.
            while (cursor.moveToNext()) {
                result = cursor.getInt(0);
            }
        } catch (Exception error) {
            manageError(error);
            result = 8;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    public String retryLastFidelityCardByTavoloAndSala(int idTavolo, int idSala, int nConto) {
        Cursor cursor = null;
        // Stays empty when no movement matches. With several rows, the last one read wins.
        String card = "";
        try {
            String query = "SELECT " + "fidelity" +
                    " FROM " + "tb_movimenti_risto" +
                    " WHERE " + "id_tavolo" + "= ? AND " + "id_sala" + " = ? AND " + "nconto" + " = ?  ";
            cursor = rawQuery(query, idTavolo, idSala, nConto);
            while (cursor.moveToNext()) {
                card = cursor.getString(0);
            }
            return card;
        } catch (Exception error) {
            manageError(error);
            return card;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public synchronized boolean deleteBookingById(int idBooking, int idTavolo, int idSala) {
        try {
            Tavolo tavolo = getTavoloById(idTavolo);
            // State stays 1 while the table still has movements. Otherwise it becomes 0, or 4 if
            // bookings remain for today.
            int state = 1;

            // The booking is deleted before the state is worked out, so it is not counted among
            // today's remaining bookings.
            getWritableDatabase().delete("tb_prenotazioni", "_id=" + idBooking, null);
            // With a single conto only conto 1 is set directly. With more conti every conto's
            // state is recomputed from the table.
            if (tavolo.numConti() == 1) {
                if (!containMovimentiTavolo(idTavolo, idSala)) {
                    state = 0;
                    ArrayList<Booking> bookings = getAllBookingsByTavoloAndSalaAndDate(DateController.internTodayDate(), idTavolo, idSala);
                    if (bookings != null && !bookings.isEmpty())
                        state = 4;
                }
                updateStatoContoTavolo(state, idTavolo, 1);
            } else {
                updateStatoContiTavolo(tavolo);
            }
            return true;
        } catch (Exception err) {
            manageError(err);
        }
        return false;
    }

    public synchronized boolean updateVenbanRowById(VenbanRow row) {
        try {
            ContentValues values = new ContentValues();
            values.put("zclosure_reso", row.getzClosureReso());
            values.put("matricola_reso", row.getMatricolaReso());
            values.put("totale", row.getTotale());
            values.put("prezzo", row.getPrezzo());
            values.put("prezzo_scontato", row.getPrezzoScontato());

            getWritableDatabase().update("tb_venbanrow", values, "_id" + " = " + row.getId(), null);
            return true;
        } catch (Exception err) {
            manageError(err);
        }
        return false;
    }

    /**
     * @param idVenban long
     * @return ItemDigitalVenban
     */
    public ItemDigitalVenban haveADigitalSC(long idVenban) {
        ItemDigitalVenban result = null;
        Cursor cursor = null;
        try {
            StringBuilder query = VenbanDigitalTable.select();
            query.append(" WHERE ").append("id_venban").append(" = ?");

            cursor = rawQuery(query.toString(), idVenban);

            if (cursor.moveToNext()) {
                result = VenbanDigitalTable.cursor(cursor);
            }
        } catch (Exception error) {
            manageError(error);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * @param email           String
     * @param idScontrino     long
     * @param mIncrementalDat String
     * @return boolean
     */
    public synchronized boolean saveDigitalVenban(String email, long idScontrino, String mIncrementalDat) {
        try {
            // The old row is removed first so that each receipt keeps at most one digital record.
            getWritableDatabase().delete("tb_venban_digital", "id_venban" + " = " + idScontrino, null);
            ContentValues values = new ContentValues();
            values.put("id_venban", idScontrino);
            // The value "qrcode", in any case, is stored as an empty email.
            values.put("email", email.equalsIgnoreCase("qrcode") ? "" : email);
            values.put("incremental_data", mIncrementalDat);

            getWritableDatabase().insertWithOnConflict("tb_venban_digital", null,
                    values, SQLiteDatabase.CONFLICT_REPLACE);
            return true;
        } catch (Exception err) {
            manageError(err);
            return false;
        }
    }

    public synchronized boolean updateVenbanById(Venban venban) {
        try {
            ContentValues values = new ContentValues();

            values.put("paga1", venban.getPaga1());
            values.put("paga2", venban.getPaga2());
            values.put("paga3", venban.getPaga3());
            values.put("paga4", venban.getPaga4());
            values.put("paga5", venban.getPaga5());
            values.put("paga6", venban.getPaga6());
            values.put("paga7", venban.getPaga7());
            values.put("paga8", venban.getPaga8());
            values.put("paga9", venban.getPaga9());
            values.put("paga10", venban.getPaga10());
            values.put("totale", venban.getTotale());
            values.put("totale_pezzi", venban.getTotalePezzi());
            values.put("tipo_pagamento", venban.getTipoPagamento());
            values.put("numero", venban.getNumero());
            values.put("completed", venban.getCompleted());
            values.put("tipo_movimento", venban.getTipoMovimento());
            values.put("scontrino_parlante", venban.getScontrinoParlante());
            values.put("totale_scontato", venban.getTotaleScontato());
            // The fidelity text is always cleared on update. id_fidelity is still stored below.
            values.put("fidelity", "");
            values.put("fiscale_stampato", venban.getFiscaleStampato());
            values.put("id_cliente", venban.getIdCliente());

            // a receipt from a previous day restarts the numbering
            Date dateVendita = DateController.getInternationalPatternData().parse(venban.getData());
            if (dateVendita != null) {
                String dateVenban = DateController.getInternationalPatternData().format(dateVendita);
                if (!dateVenban.equalsIgnoreCase(DateController.internTodayDate())) {
                    // Both the model and the values are set, so the caller's Venban matches the
                    // stored numero.
                    venban.setNumero(1);
                    values.put("numero", 1);
                }
            }

            values.put("data", DateController.internToday());
            values.put("datavar", DateController.internToday());
            values.put("datains", DateController.internToday());
            values.put("id_cassiere", venban.getIdCassiere());
            values.put("paga_reso_merce", venban.getPagaResoMerce());
            values.put("zclosure", venban.getzClosure());
            values.put("matricola", venban.getMatricola());
            values.put("id_ordine_wydelivery", venban.getIdOrdineWydelivery());
            values.put("id_fidelity", venban.getIdFidelity());

            getWritableDatabase().update("tb_venban", values, "_id" + " = " + venban.getId(), null);

            // This runs after the row update with no transaction. If it throws, the method returns
            // false but the tb_venban changes remain.
            insertNotaScontrino(venban.getId(), venban.getNoteScontrino());

            return true;
        } catch (Exception err) {
            manageError(err);
        }
        return false;
    }

    /**
     * @param idScontrino long
     * @param items       ArrayList<Nota>
     */
    public synchronized void insertNotaScontrino(long idScontrino, ArrayList<Nota> items) {
        // Notes are replaced, not merged: all existing lines for the receipt are removed first,
        // and a null list leaves none. Exceptions are not caught here.
        getWritableDatabase().delete("tb_venban_note", "id_venban" + " = " + idScontrino, null);
        if (items != null) {
            for (Nota item : items) {
                ContentValues values = new ContentValues();
                values.put("id_venban", idScontrino);
                values.put("line", item.getLine());
                getWritableDatabase().insert("tb_venban_note", null, values);
            }
        }
    }

    /**
     * @param idFattura long
     * @param items     ArrayList<Nota>
     */
    public synchronized void insertNotaFattura(long idFattura, ArrayList<Nota> items) {
        // Notes are replaced, not merged: all existing lines for the invoice are removed first,
        // and a null list leaves none. Exceptions are not caught here.
        getWritableDatabase().delete("tb_fattura_note", "id_fattura" + " = " + idFattura, null);
        if (items != null) {
            for (Nota item : items) {
                ContentValues values = new ContentValues();
                values.put("id_fattura", idFattura);
                values.put("line", item.getLine());
                getWritableDatabase().insert("tb_fattura_note", null, values);
            }
        }
    }

    public boolean checkOpenedVenbanByConto(int conto) {
        Cursor cursor = null;
        int n;
        try {
            StringBuilder query = new StringBuilder();
            query.append("SELECT ").append("tb_venbanrow._id");
            query.append(" FROM ").append("tb_venbanrow").append(" INNER JOIN ").append("tb_venban");
            query.append(" ON ").append("tb_venbanrow.id_venban").append(" = ").append("tb_venban._id");
            // Only receipts not yet completed that have at least one row are counted.
            query.append(" WHERE ").append("tb_venban.nconto").append(" = ? AND ").append("tb_venban.completed").append(" = 0 ORDER BY ").append("tb_venban._id").append(" DESC");
            cursor = rawQuery(query.toString(), conto);
            n = cursor.getCount();
        } catch (Exception error) {
            manageError(error);
            return false;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return n != 0;
    }

    public Venban getLastVenbanByTavoloAndSalaAndConto(int tavolo, int sala) {
        Cursor cursor = null;
        Venban lastVendita = null;
        try {
            String query = VenbanTable.select() + " WHERE " + "completed" + "= 1 ";

            // A value of 0 means that column is not filtered.
            if (tavolo != 0) {
                query = query + " AND " + "id_tavolo" + "=" + tavolo;
            }

            if (sala != 0) {
                query = query + " AND " + "id_sala" + "=" + sala;
            }

            // Newest completed receipt by _id. LIMIT 1 means the loop reads at most one row.
            query = query + " ORDER BY " + "_ID" + " DESC LIMIT 1";
            cursor = rawQuery(query);

            while (cursor.moveToNext()) {
                lastVendita = cursorVenban(cursor);
            }
            return lastVendita;
        } catch (Exception error) {
            manageError(error);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return lastVendita;
    }

    /**
     * @param id_cassiere int
     * @return Venban
     */
    public synchronized Venban getLastVenbanByCassiere(int id_cassiere) {
        Cursor cursor = null;
        Venban lastVendita = null;
        try {
            // Newest completed receipt for this cashier. null when there is none or on error.
            String query = VenbanTable.select() + " WHERE " + "completed" + "= 1 AND " + "id_cassiere" + " = ?"
                    + " ORDER BY " + "_ID" + " DESC LIMIT 1";

            cursor = rawQuery(query, id_cassiere);

            while (cursor.moveToNext()) {
                lastVendita = cursorVenban(cursor);
            }
            return lastVendita;
        } catch (Exception error) {
            manageError(error);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return lastVendita;
    }

    /**
     * @param id String
     * @return ArrayList<StpComanda>
     */
    private ArrayList<StpComanda> getStpComandeById(String id) {
        ArrayList<StpComanda> comande = new ArrayList<>();
        Cursor cursor = null;

        try {
            ActivationObject ao = WycashApplication.getAo(mContext);
            // id is pasted as is into IN (...), so it must be a comma-separated list of integers
            // like the one the JSONArray overload builds.
            String query = StpComandeTable.select() + " WHERE " + "_id" + " IN (" + id + ")";
            cursor = rawQuery(query);

            while (cursor.moveToNext()) {
                comande.add(StpComandeTable.cursor(cursor, TypePrinter.COMANDE, mContext, ao));
            }

        } catch (Exception error) {
            manageError(error);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return comande;
    }

    /**
     * @param items JSONArray
     * @return ArrayList<StpComanda>
     * @throws Exception err
     */
    public synchronized ArrayList<StpComanda> getStpComandeById(JSONArray items) throws Exception {
        StringBuilder sb = new StringBuilder();
        String param;

        // getInt throws JSONException for an element that is not a number, and that exception
        // reaches the caller.
        for (int i = 0; i < items.length(); i++) {
            sb.append(items.getInt(i)).append(",");
        }

        // Drops the trailing comma, so [3,7] becomes "3,7," and then "3,7". An empty array leaves
        // sb empty, and substring then throws to the caller.
        param = sb.substring(0, sb.length() - 1);
        return getStpComandeById(param);
    }

    public boolean haveStpComande() {
        boolean isOk = true;
        Cursor cursor = null;
        try {
            // LIMIT 1 makes this an existence check. An error also yields false.
            StringBuilder sb = StpComandeTable.select().append(" WHERE ").append("tipo_configurata");
            sb.append(" = ? LIMIT 1");
            // The filter binds the enum ordinal, so reordering the TypePrinter constants changes
            // which stored rows match.
            cursor = rawQuery(sb.toString(), TypePrinter.COMANDE.ordinal());
            isOk = cursor.getCount() > 0;
        } catch (Exception error) {
            isOk = false;
            manageError(error);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return isOk;
    }

    public ArrayList<StpComanda> getStpComande() {
        ArrayList<StpComanda> comande = new ArrayList<>();
        Cursor cursor = null;

        try {
            ActivationObject ao = WycashApplication.getAo(mContext);
            StringBuilder sb = StpComandeTable.select().append(" WHERE ").append("tipo_configurata");
            sb.append(" = ?");
            cursor = rawQuery(sb.toString(), TypePrinter.COMANDE.ordinal());

            while (cursor.moveToNext()) {
                comande.add(StpComandeTable.cursor(cursor, TypePrinter.COMANDE, mContext, ao));
            }

        } catch (Exception error) {
            manageError(error);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return comande;
    }

    /**
     * @param tavolo Tavolo
     * @param type   MovTypeConto
     * @param isMenu boolean
     * @return ArrayList<StpComanda>
     */
    public ArrayList<StpComanda> getStpComande(Tavolo tavolo, MovTypeConto type, boolean isMenu) {
        // Only the table's current conto is used.
        ArrayList<Integer> listId = getIdSTPComande(tavolo.getId(), tavolo.getIdSala(), tavolo.getCurrentConto().getConto(),
                type, isMenu);
        return getStpComande(listId);
    }
}
