package it.obvedor.wycash.database.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.database.data.vendita.VenbanTable;
import it.obvedor.wycash.models.Contatore;
import it.obvedor.wycash.models.ItemListino;
import it.obvedor.wycash.models.Listino;
import it.obvedor.wycash.models.MovimentiCassa;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.models.filter.FilterItemCalendar;
import it.obvedor.wycash.models.ftpa.Fattura;
import it.obvedor.wycash.models.products.PrezzoListino;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.productfiltres.GetByCodArtBarcodeOrder;
import it.obvedor.wycash.models.products.productfiltres.ProductFilter;
import it.obvedor.wycash.models.risto.AvanzaTurnoTavolo;
import it.obvedor.wycash.models.risto.Booking;
import it.obvedor.wycash.models.risto.Conto;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.users.Cameriere;
import it.obvedor.wycash.models.vendita.Venban;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONArray;

/**
 * Methods here report failures through manageError and return a fallback, such as false, null, -1
 * or an empty list, instead of throwing.
 */
public class DBHandler extends SQLiteOpenHelper {

    public ArrayList<ItemListino> getAllPriceByIdProd(long idProdotto) {

        ArrayList<ItemListino> itemListinos = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The inner join drops prices whose listino no longer exists.
            cursor = rawQuery("SELECT cl_prezzi.importo,tb_listini.descrizione,tb_listini._id,cl_prezzi._id FROM cl_prezzi " +
                    "INNER JOIN tb_listini ON cl_prezzi.id_listino = tb_listini._id WHERE id_prodotto = ?", idProdotto);


            while (cursor.moveToNext()) {
                // Indexes follow the SELECT order: 0 importo, 1 descrizione, 2 listino id, 3 price
                // id.
                itemListinos.add(new ItemListino(cursor.getInt(3), new Listino(cursor.getInt(2), cursor.getString(1)), cursor.getDouble(0)));
            }
        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return itemListinos;
    }

    /**
     * The select feeding this cursor must include id_cliente_asporto and _id, or
     * getColumnIndexOrThrow fails.
     */
    private Tavolo cursorsTavolo(Cursor cursor) throws ParseException {
        return TavoliTable.cursor(cursor,
                getClientePrenotazioneById(cursor.getLong(cursor.getColumnIndexOrThrow("id_cliente_asporto"))),
                getContiTavolo(cursor.getInt(cursor.getColumnIndexOrThrow("_id"))));
    }

    private Categoria cursorCategorie(Cursor c) {
        return CategorieTable.cursor(c, getParametriCategoira(c.getInt(c.getColumnIndexOrThrow("_id"))));
    }

    public Cameriere getCameriereById(int idCameriere) {
        Cameriere cameriere = null;
        Cursor cursor = null;
        try {
            StringBuilder sql = CamerieriTable.select().append(" WHERE ")
                    .append("_id")
                    .append(" = ?")
                    .append(" LIMIT 1 ");

            cursor = rawQuery(sql.toString(), idCameriere);

            if (cursor.moveToNext()) {
                cameriere = CamerieriTable.cursor(cursor);
            }
        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return cameriere;
    }

    private Venban cursorVenban(Cursor cursor) {
        return VenbanTable.cursor(cursor,
                getCustomPaymentsByVenbanId(cursor.getLong(cursor.getColumnIndexOrThrow("_id"))),
                getFidelity("", cursor.getLong(cursor.getColumnIndexOrThrow("id_fidelity"))));
    }

    public synchronized boolean checkStatoTavolo(long idTavolo) {
        // The id is cast to int, so values beyond int range wrap.
        return checkStatoTavolo(getTavoloById((int) idTavolo));
    }

    public synchronized boolean checkStatoTavolo(Tavolo tavolo) {
        Cursor cursor = null;
        try {
            // Rows count as open when they are off the bill (inconto = 0), or on the bill with a
            // tipo other than 'C'. A zero count means the table can be cleared.
            cursor = rawQuery("SELECT _id FROM tb_movimenti_risto WHERE ((inconto = 1 AND tipo<> 'C') OR inconto = 0) "
                    + " AND id_tavolo=" + tavolo.getId() + " AND id_sala=" + tavolo.getIdSala() + " LIMIT 1");
            if (cursor.getCount() == 0) {

                // idUnitoDestinatario 0 means the table is not merged. Otherwise the merged pair
                // is cleared through the destination id.
                if (tavolo.getIdUnitoDestinatario() == 0) {
                    svuotaTavoloAndSetLibero(tavolo.getId(), tavolo.getIdSala());
                } else {
                    svuotaTavoloAndSetLiberoUnito(tavolo.getIdUnitoDestinatario(), tavolo.getIdUnitoSorgente(), tavolo.getIdSala());
                }

                String todayDate = DateController.internTodayDate();
                String todayHours = DateController.todayFile(DateController.getInternationalPatterHourNoSec().toPattern());

                if (existsBookingAtDate(todayDate, tavolo.getId(), tavolo.getIdSala(), todayHours)) {
                    updateStatoContoTavolo(4, tavolo.getId(), 1);
                }
            } else {
                // This query is left without its closing parenthesis on purpose: the per-conto
                // branch appends " AND nconto = ?)" and the single-conto branch appends ")". Any
                // edit must keep both closings matched.
                String sql = "SELECT _id FROM tb_prodotti WHERE check_chiusura = 1 AND _id"
                        + " IN (SELECT id_prodotto FROM tb_movimenti_risto"
                        + " WHERE tipo IN('P','MR','ME')"
                        + " AND id_tavolo=" + tavolo.getId()
                        + " AND id_sala=" + tavolo.getIdSala();

                // The first cursor is closed here because the variable is reassigned further down.
                // Without this, the finally block would close only the second cursor.
                cursor.close();

                // State 6 is used when a movement of type P, MR or ME refers to a product with
                // check_chiusura = 1. Otherwise the state is 1, and a conto with no movements gets
                // 0.
                int stato = 6;
                if (tavolo.numConti() != 1) {
                    sql += " AND nconto = ?)";

                    for (Conto conto : tavolo.getConti()) {
                        int statoConto;
                        if (containMovimentiTavolo(tavolo, conto.getConto())) {
                            Cursor c = rawQuery(sql, conto.getConto());
                            if (c.getCount() > 0)
                                statoConto = 6;
                            else
                                statoConto = 1;
                            c.close();

                        } else
                            statoConto = 0;
                        // A conto already in state 2 keeps its state, unless it has no movements
                        // left; then it is reset to 0.
                        if (conto.getStato() != 2 || statoConto == 0)
                            updateStatoContoTavolo(statoConto, tavolo.getId(), conto.getConto());
                    }
                } else {
                    cursor = rawQuery(sql + ")", null);

                    if (cursor.getCount() <= 0)
                        stato = 1;
                    // A table in state 2 is never overwritten in the single-conto case.
                    if (tavolo.getStatoTavolo() != 2) {
                        updateStatoContoTavolo(stato, tavolo.getId(), 1);
                    }
                }
            }

            return true;
        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return false;
    }

    public synchronized boolean svuotaTavoloAndSetLibero(int idTable, int idSala) {
        try {
            String where = "id_tavolo=" + idTable + " AND id_sala=" + idSala;

            // These writes are separate calls, so an exception partway leaves the earlier deletes
            // applied and returns false.
            getWritableDatabase()
                    .delete("tb_movimenti_risto", where, null);
            getWritableDatabase()
                    .delete("tb_avanza_turni_tavoli", "id_tavolo=" + idTable, null);

            ContentValues cv = new ContentValues();

            // The conti are removed before conto 1 is rewritten. Reversing this order would remove
            // the rewritten conto.
            removeConti(idTable);

            ArrayList<Booking> bookings = getAllBookingsByTavoloAndSalaAndDate(DateController.internTodayDate(), idTable, idSala);

            // Conto 1 is recreated with state 4 when the table has a booking today, and with state
            // 0 otherwise.
            rewriteContiTavolo(idTable, 1, (bookings != null && !bookings.isEmpty()) ? 4 : 0, true);
            cv.put("id_unito_sorgente", 0);
            cv.put("id_unito_destinatario", 0);

            getWritableDatabase().update("tb_tavoli", cv, "_id=" + idTable, null);
            return true;
        } catch (Exception er) {
            manageError(er);
        }
        return false;
    }

    public ArrayList<AvanzaTurnoTavolo> getAvanzamentoTurniByTavolo(int idTavolo) {
        ArrayList<AvanzaTurnoTavolo> avanzaTurni = new ArrayList<>();
        Cursor cursor = null;
        try {

            StringBuilder sql = AvanzaTurniTavoliTable.select()
                    .append(" WHERE ")
                    .append("id_tavolo")
                    .append(" = ?");

            cursor = rawQuery(sql.toString(), idTavolo);

            while (cursor.moveToNext()) {
                AvanzaTurnoTavolo avanzaTurnoTavolo = AvanzaTurniTavoliTable.cursor(cursor);
                avanzaTurni.add(avanzaTurnoTavolo);
            }

        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (cursor != null) cursor.close();
        }
        return avanzaTurni;
    }

    public synchronized boolean deleteScontiRisto(MovimentoRisto movimentoRisto) {
        try {
            // Only SC and MG rows of this conto are deleted. Rows whose desc_prodotto contains
            // 'Ft. num.' or 'Sc. num', or equals 'ACCONTO', are kept.
            String where = "id_tavolo = " + movimentoRisto.getIdTavolo()
                    + " AND id_sala = " + movimentoRisto.getIdSala()
                    + " AND nconto = " + movimentoRisto.getnConto()
                    + " AND tipo IN ('SC','MG') AND NOT ("
                    + "desc_prodotto LIKE '%Ft. num.%' OR "
                    + "desc_prodotto LIKE '%Sc. num%' OR "
                    + "desc_prodotto = 'ACCONTO') ";
            getWritableDatabase().delete("tb_movimenti_risto", where, null);
            return true;
        } catch (Exception er) {
            manageError(er);
        }
        return false;
    }

    public synchronized boolean svuotaTavoloAndSetLiberoUnito(int idTable, int idTavoloSorgente, int idSala) {

        try {

            String where = "id_tavolo=" + idTable + " AND id_sala=" + idSala;

            // cancello i movimenti
            getWritableDatabase().delete("tb_movimenti_risto", where, null);
            getWritableDatabase()
                    .delete("tb_avanza_turni_tavoli", "id_tavolo=" + idTable, null);
            getWritableDatabase()
                    .delete("tb_avanza_turni_tavoli", "id_tavolo=" + idTavoloSorgente, null);

            ContentValues cv = new ContentValues();

            // imposto idUnitoDestinatario e idUnitoSorgente a 0 nei tavoli uniti a questo tavolo
            cv.put("id_unito_destinatario", 0);
            cv.put("id_unito_sorgente", 0);
            // This clears the merge links of every table whose destination is idTable.
            getWritableDatabase().update("tb_tavoli", cv, "id_unito_destinatario=" + idTable, null);

            ArrayList<Booking> bookings = getAllBookingsByTavoloAndSalaAndDate(DateController.internTodayDate(), idTable, idSala);

            rewriteContiTavolo(idTable, 1, (bookings != null && !bookings.isEmpty()) ? 4 : 0, true);

            ArrayList<Booking> bookingSorgente = getAllBookingsByTavoloAndSalaAndDate(DateController.internTodayDate(), idTavoloSorgente, idSala);

            rewriteContiTavolo(idTavoloSorgente, 1, (bookingSorgente != null && !bookingSorgente.isEmpty()) ? 4 : 0, true);

            return true;

        } catch (Exception er) {
            manageError(er);
        }
        return false;
    }

    /**
     * ----------------------------------------------------------------
     * CONTI MOVIMENTI CASSA
     * ----------------------------------------------------------------
     */

    public synchronized boolean newMovimentoCassa(MovimentiCassa mc) {
        try {
            getWritableDatabase().insert("tb_movimenti_cassa", null, MovimentiCassaTable.cv(mc));
            return true;
        } catch (Exception er) {
            manageError(er);
            return false;
        }
    }

    /**
     * ----------------------------------------------------------------
     * CONTI FATTURE
     * ----------------------------------------------------------------
     */

    public synchronized boolean setInvoicedVenbans(JSONArray venbans, int invoiced) {

        try {
            ContentValues cv = new ContentValues();
            // There is one update per id. Ids with no tb_venban row are ignored. A non-integer
            // element throws, and the updates already done stay applied.
            for (int i = 0; i < venbans.length(); i++) {
                cv.put("invoiced", invoiced);
                getWritableDatabase().update("tb_venban", cv, "_id = ?", new String[]{String.valueOf(venbans.getInt(i))});
            }

            return true;
        } catch (Exception er) {
            manageError(er);
        }

        return false;
    }

    public synchronized long newFattura(Fattura fattura) {
        try {
            // insert returns the new row id, or -1 on failure, which matches the catch value.
            return getWritableDatabase().insert("tb_fatture", null, FattureTable.cv(fattura));
        } catch (Exception er) {
            manageError(er);
            return -1;
        }
    }

    public synchronized boolean updateFattura(Fattura fattura) {
        try {
            // This returns false when no row has this id.
            return getWritableDatabase().update("tb_fatture", FattureTable.cv(fattura),
                    "_id = " + fattura.getId(), null) > 0;
        } catch (Exception er) {
            manageError(er);
        }

        return false;
    }

    public Contatore getContatoreFattura(String serie) {
        Contatore contatore = null;
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT _id,contantore,data_contatore_fattura"
                    + " FROM tb_contatori WHERE serie_fattura = ?"
                    + " AND tipo_contantore = " + Contatore.TipoContatore.traduce(Contatore.TipoContatore.FATTURA)
                    + " ORDER BY data_contatore_fattura DESC ", serie);

            // Rows are sorted by date descending, so the first row is the most recent counter for
            // the series. The result is null when there is none or on error.
            if (cursor.moveToFirst()) {
                contatore = new Contatore(
                        cursor.getInt(0),
                        cursor.getInt(1),
                        cursor.getString(2),
                        serie, Contatore.TipoContatore.FATTURA
                );
            }
        } catch (Exception ex) {
            manageError(ex);
            contatore = null;
        } finally {
            if (cursor != null) cursor.close();
        }
        return contatore;
    }

    public synchronized Contatore getContatoreXML() {
        Contatore contatore = null;
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT _id,contantore,data_contatore_fattura" +
                    " FROM tb_contatori WHERE "
                    + "tipo_contantore = " + Contatore.TipoContatore.traduce(Contatore.TipoContatore.XML_FATTURA));
            if (cursor.getCount() >= 1) {
                // There is no ORDER BY, so the counter comes from whichever row the cursor returns
                // last.
                while (cursor.moveToNext()) {
                    contatore = new Contatore(
                            cursor.getInt(0),
                            cursor.getInt(1),
                            cursor.getString(2),
                            "",
                            Contatore.TipoContatore.XML_FATTURA
                    );
                }
            } else {
                // With no XML counter row, a fresh counter starts at 0, dated with the current
                // year as a string.
                contatore = new Contatore(
                        0,
                        String.valueOf(DateController.currentYear()),
                        "",
                        Contatore.TipoContatore.XML_FATTURA
                );
            }
        } catch (Exception ex) {
            manageError(ex);
            contatore = null;
        } finally {
            if (cursor != null) cursor.close();
        }
        return contatore;
    }

    public ArrayList<String> getManutenzioneListini(HashMap<Prodotto, SparseArray<PrezzoListino>> hash) {

        Cursor cursor = null;
        ArrayList<String> listini = getAllListiniDesc();
        try {
            ArrayList<Prodotto> prods = getProducts(new GetByCodArtBarcodeOrder("", 0, ProductFilter.SearchTipo.ANCHE_TABACCHI, false, true));

            String listiniTablePlus = "(" + sqlListiniByDefaultAndDesc(true) + ")" + " as tbListini";

            // The LEFT JOIN yields one row per listino even when the product has no price there.
            // The ifnull calls turn those gaps into id 0 and amount 0.
            StringBuilder str = new StringBuilder("SELECT tbListini._id," +
                    "ifnull(cl_prezzi._id,0)," +
                    "ifnull(cl_prezzi.importo,0) " +
                    "FROM " + listiniTablePlus + " LEFT JOIN " +
                    "(SELECT * FROM cl_prezzi WHERE cl_prezzi.id_prodotto = ?) as cl_prezzi " +
                    "ON tbListini._id = cl_prezzi.id_listino");

            for (Prodotto p : prods) {
                cursor = rawQuery(str.toString(), p.getId());

                SparseArray<PrezzoListino> lista = new SparseArray<>();
                int counter = 0;
                PrezzoListino pl;
                while (cursor.moveToNext()) {
                    pl = new PrezzoListino(cursor.getInt(1), p.getId(), cursor.getInt(0), cursor.getDouble(2));
                    // Keys are row positions, not listino ids. For example, with three listini and
                    // a price only on the second, the keys are 0, 1 and 2, and entries 0 and 2
                    // carry price id 0 and amount 0.0.
                    lista.append(counter, pl);
                    counter++;
                }
                hash.put(p, lista);
                cursor.close();
                // The cursor is set to null so the finally block does not close an already closed
                // cursor.
                cursor = null;
            }

            // On error the descriptions are still returned, and the map may already hold some
            // products.
            return listini;
        } catch (Exception er) {
            manageError(er);
        } finally {
            if (cursor != null) cursor.close();
        }
        return listini;
    }

    public ArrayList<Tavolo> getTavoliWydelivery(FilterItemCalendar interval) {
        ArrayList<Tavolo> tavoli = new ArrayList<>();
        Cursor cursor = null;
        try {
            String sql = TavoliTable.select() +
                    " WHERE type<>'T' AND " +
                    "id_ordine_wydelivery > 0";

            // Both BETWEEN ranges are inclusive, and the dates are pasted into the SQL as text.
            if (interval != null) {
                sql += " AND ((date(dataora_consegna) BETWEEN '" + interval.getDaDataConsegna() +
                        "' AND '" + interval.getaDataConsegna("") + "') OR " +
                        "(date(dataora_consegna) BETWEEN '" + interval.getDaDataConsegna() +
                        "' AND '" + interval.getaDataConsegna() + "'))";
            }

            sql += " ORDER BY  datetime(dataora_consegna) ASC";

            cursor = rawQuery(sql);
            while (cursor.moveToNext()) {
                // Each row triggers further queries while this cursor is still open.
                Tavolo tavolo = cursorsTavolo(cursor);
                tavolo.setOrdineWydelivery(getOrdineWydeliveryById(tavolo.getIdOrdineWydelivery()));
                tavoli.add(tavolo);
            }

        } catch (Exception er) {
            manageError(er);
            // Unlike the other list readers here, this one returns null on error, not an empty
            // list.
            return null;
        } finally {
            if (cursor != null) cursor.close();
        }

        return tavoli;
    }

    
}
