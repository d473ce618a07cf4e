package it.obvedor.wycash.database.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.evalue.MovTypeConto;
import it.obvedor.wycash.models.ChiusuraFiscaleRT;
import it.obvedor.wycash.models.Nota;
import it.obvedor.wycash.models.risto.Commento;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.risto.Variante;
import it.obvedor.wycash.models.stats.RF_ItemCategorie;
import java.util.ArrayList;
import org.json.JSONArray;

public class DBHandler extends SQLiteOpenHelper {

    private final Context mContext;

    /**
     * Returns the smallest open (inconto = 0) turn strictly greater than lastTurno, or lastTurno
     * itself when none exists. Example: open turns 1, 3, 4 with lastTurno 1 gives 3; with
     * lastTurno 4 it gives 4. Returns 1 on error.
     */
    public synchronized int getNextTurnoByTavoloAndSalaAndNConto(Tavolo tavolo, int lastTurno) {
        Cursor c = null;
        try {
            int turno = lastTurno;
            String query = "SELECT turno FROM tb_movimenti_risto WHERE id_tavolo = ? AND id_sala = ? AND nconto = ? AND inconto = 0 AND turno > " + lastTurno + " ORDER BY turno ASC LIMIT 1";
            c = rawQuery(query, tavolo.getId(), tavolo.getIdSala(), tavolo.getCurrentNConto());
            while (c.moveToNext())
                turno = c.getInt(0);
            // A found turn of 0 is only possible when lastTurno is negative; it is then replaced
            // by lastTurno.
            if (turno == 0)
                turno = lastTurno;
            return turno;
        } catch (Exception e) {
            manageError(e);
            return 1;
        } finally {
            if (c != null)
                c.close();
        }
    }

    /**
     * Passes getCurrentConto().getConto() as the conto number, while the other Tavolo overloads
     * use getCurrentNConto().
     */
    public synchronized int getCurrentTurnoByTavoloAndSalaAndNConto(Tavolo tavolo) {
        return getCurrentTurnoByTavoloAndSalaAndNConto(tavolo.getId(), tavolo.getCurrentConto().getConto());
    }

    /**
     * MAX always yields exactly one row, so when nothing has been printed, the NULL result reads
     * as 0 rather than -1. In practice -1 means an error. Menu, service and 'O' rows are not
     * counted.
     */
    public int lastTurnoPrinted(int idTavolo, int idSala, int nConto) {
        Cursor c = null;
        try {
            String query = "SELECT MAX(turno) FROM tb_movimenti_risto WHERE inconto  = 0 " +
                    "AND tipo NOT IN('ME','SRV','O') " +
                    "AND stampato = 1 " +
                    "AND id_tavolo= ? " +
                    "AND id_sala = ? " +
                    "AND nconto= ? " +
                    "LIMIT 1";
            c = rawQuery(query, idTavolo, idSala, nConto);
            if (c.moveToNext()) {
                return c.getInt(0);
            } else {
                return -1;
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (c != null)
                c.close();
        }
        return -1;
    }

    /**
     * Turn-0 rows count regardless of inconto. Only types P, MR and PR are considered.
     */
    public boolean haveTurno0(Tavolo tavolo, int nConto) {
        Cursor c = null;
        try {
            String query = "SELECT DISTINCT turno FROM tb_movimenti_risto WHERE id_tavolo = ? " +
                    " AND id_sala = ? " +
                    " AND nconto = ? " +
                    " AND turno = 0 " +
                    " AND tipo IN('P','MR','PR')";
            c = rawQuery(query, tavolo.getId(), tavolo.getIdSala(), nConto);
            return c.getCount() > 0;
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (c != null)
                c.close();
        }
        return false;
    }

    /**
     * Reads the stored turn for the table and conto from tb_avanza_turni_tavoli, filtered by
     * id_tavolo and nconto only, not by sala. When no row exists yet, it seeds one and persists it
     * through updateAvanzaTurnoByTavoloAndNConto, so later calls read the stored value instead of
     * recomputing. Returns 1 on error.
     */
    public int getCurrentTurnoByTavoloAndSalaAndNConto(int idTavolo, int nConto) {
        Cursor c = null;
        int turno = 0;
        try {
            String query = "SELECT turno FROM tb_avanza_turni_tavoli WHERE id_tavolo = ? AND nconto= ? ORDER BY turno DESC LIMIT 1";
            c = rawQuery(query, idTavolo, nConto);
            Tavolo tavolo = getTavoloById(idTavolo);
            if (c.getCount() > 0) {
                while (c.moveToNext())
                    turno = c.getInt(0);
            } else {
                // Starts at turn 0 only when the table already holds turn-0 products and
                // getStampaComandaTurni is enabled. Otherwise the first turn is 1.
                if (haveTurno0(tavolo, nConto) && (WycashApplication.getCf(mContext).getStampaComandaTurni()))
                    turno = 0;
                else
                    turno = 1;
                updateAvanzaTurnoByTavoloAndNConto(tavolo, turno);
            }
            return turno;
        } catch (Exception e) {
            manageError(e);
            return 1;
        } finally {
            if (c != null)
                c.close();
        }
    }

    public int getMaxTurnoByTavoloAndSalaAndNConto(Tavolo tavolo) {
        return getMaxTurnoByTavoloAndSalaAndNConto(tavolo.getId(), tavolo.getIdSala(), tavolo.getCurrentConto().getConto());
    }

    public int getMaxTurnoByTavoloAndSalaAndNConto(Tavolo tavolo, int nConto) {
        return getMaxTurnoByTavoloAndSalaAndNConto(tavolo.getId(), tavolo.getIdSala(), nConto);
    }

    /**
     * Highest open turn for the table, clamped to at least 1. Example: no rows (NULL read as 0) or
     * only turn-0 rows give 1; a max of 3 gives 3. Errors also give 1.
     */
    public int getMaxTurnoByTavoloAndSalaAndNConto(int idTavolo, int idSala, int nConto) {
        Cursor c = null;
        try {
            String query = "SELECT MAX(turno) FROM tb_movimenti_risto WHERE id_tavolo = ? AND id_sala = ? AND nconto = ? AND inconto = 0";
            c = rawQuery(query, idTavolo, idSala, nConto);
            if (c.moveToFirst()) {
                int turno = Math.max(1, c.getInt(0));
                return turno;
            } else {
                return 1;
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (c != null)
                c.close();
        }
        return 1;
    }

    /**
     * True when every id in the array exists in tb_venban. Duplicate ids in the array make the
     * count differ from the length, so the result is false. An empty array builds "IN ()", matches
     * nothing, and returns true because 0 == 0.
     */
    public boolean existAllVenbanFattura(JSONArray fatture) {
        Cursor c = null;
        try {
            StringBuilder ids = new StringBuilder();
            for (int i = 0; i < fatture.length(); i++) {
                ids.append(fatture.getInt(i)).append(",");
            }
            String list = ids.toString();
            // Drops the trailing comma. Example: [5, 7] builds "5,7," and becomes "5,7".
            String query = "SELECT _id FROM tb_venban WHERE _id IN (" + ((ids.length() > 1) ? ids.substring(0, ids.length() - 1) : list) + ")";
            c = rawQuery(query);
            return c.getCount() == fatture.length();
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (c != null)
                c.close();
        }
        return false;
    }

    /**
     * Marks every non-menu row of the table, sala and conto as transmitted. The stampato flag is
     * written only when stampa is false or the call comes from the cash desk.
     */
    public synchronized boolean updatePrintStatusByTavoloAndSala(int tavoloId, int salaId, int nconto, boolean stampa, boolean da_cassa) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("trasmesso", 1);
            getWritableDatabase().update("tb_movimenti_risto", cv, "id_tavolo=" + tavoloId + " AND id_sala=" + salaId + " AND nconto=" + nconto + " AND tipo<>'ME'", null);
            if (!stampa || da_cassa)
                updateStampatoComandaByTavoloAndSala(tavoloId, salaId, nconto, stampa);
            return true;
        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }

    public synchronized ArrayList<Integer> getIdSTPComande(int tavoloId, int salaId, int nconto, MovTypeConto conto) {
        return getIdSTPComande(tavoloId, salaId, nconto, conto, false);
    }

    /**
     * Collects the print-station ids (id_stp_comanda) of products in the table's movements,
     * excluding 'RE' rows. conto.getFilter() is appended raw right after the nconto condition, so
     * it must continue the WHERE clause. Unless ignoreStampato is set, only unprinted rows count.
     * Returns null on error but an empty list when nothing matches.
     */
    public synchronized ArrayList<Integer> getIdSTPComande(int tavoloId, int salaId, int nconto, MovTypeConto conto, boolean ignoreStampato) {
        Cursor c = null;
        try {
            String q = "SELECT DISTINCT tb_stp_prodotti.id_stp_comanda FROM tb_stp_prodotti WHERE tb_stp_prodotti.id_prodotto IN " +
                    "(SELECT DISTINCT tb_movimenti_risto.id_prodotto FROM tb_movimenti_risto WHERE " +
                    "(tb_movimenti_risto.tipo <> ? " +
                    " AND tb_movimenti_risto.id_tavolo = ? " +
                    " AND tb_movimenti_risto.id_sala = ? " +
                    " AND tb_movimenti_risto.nconto = ?" +
                    conto.getFilter() +
                    ((ignoreStampato) ? "" : " AND tb_movimenti_risto.stampato = 0") + "))";
            ArrayList<Integer> idSTP = new ArrayList<>();
            c = rawQuery(q, "RE", tavoloId, salaId, nconto);
            while (c.moveToNext()) {
                idSTP.add(c.getInt(0));
            }
            return idSTP;
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (c != null)
                c.close();
        }
        return null;
    }

    public synchronized boolean thereAreMovimentiRistoByTavoloAndSalaToPrint(int tavoloId, int salaId) {
        return thereAreMovimentiRistoByTavoloAndSalaToPrint(tavoloId, salaId, 0);
    }

    /**
     * nconto 0 means any conto of the table. Menu, service and 'O' rows never count as printable.
     */
    public synchronized boolean thereAreMovimentiRistoByTavoloAndSalaToPrint(int tavoloId, int salaId, int nconto) {
        Cursor c = null;
        try {
            if (nconto != 0) {
                c = rawQuery("SELECT _id FROM tb_movimenti_risto WHERE inconto = 0 AND stampato = 0 AND tipo NOT IN ('ME','SRV','O') AND id_tavolo = ? AND id_sala = ? AND nconto = ? LIMIT 1", tavoloId, salaId, nconto);
            } else {
                c = rawQuery("SELECT _id FROM tb_movimenti_risto WHERE inconto = 0 AND stampato = 0 AND tipo NOT IN ('ME','SRV','O') AND id_tavolo = ? AND id_sala = ?  LIMIT 1", tavoloId, salaId);
            }
            return c.getCount() > 0;
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (c != null)
                c.close();
        }
        return false;
    }

    public boolean haveMovimentiTavolo(Tavolo tavolo) {
        return haveMovimentiTavolo(tavolo.getId(), tavolo.getIdSala(), tavolo.getCurrentNConto());
    }

    public boolean haveMovimentiTavolo(Tavolo tavolo, int nConto) {
        return haveMovimentiTavolo(tavolo.getId(), tavolo.getIdSala(), nConto);
    }

    public boolean haveMovimentiTavolo(int tavoloId, int salaId, int nConto) {
        Cursor c = null;
        try {
            String query = "SELECT _id " +
                    "FROM tb_movimenti_risto " +
                    "WHERE id_tavolo = ? " +
                    "AND id_sala = ? " +
                    "AND nconto = ? " +
                    "LIMIT 1";
            c = rawQuery(query, tavoloId, salaId, nConto);
            return (c.getCount() > 0);
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (c != null)
                c.close();
        }
        return false;
    }

    /**
     * Price list of the first matching movement, excluding 'MR' rows and rows whose menu section
     * lies outside -5..0. Without ORDER BY, which matching row is chosen is not fixed. Returns -1
     * when none matches or on error.
     */
    public int getlastIDListinoTavolo(int tavoloId, int salaId, int nconto) {
        Cursor c = null;
        try {
            String query = "SELECT id_listino " +
                    "FROM tb_movimenti_risto " +
                    "WHERE id_tavolo= ? " +
                    "AND id_sala = ? " +
                    "AND nconto= ? " +
                    "AND tipo NOT IN('MR') " +
                    "AND id_sezione_menu BETWEEN -5 AND 0 " +
                    "LIMIT 1";
            c = rawQuery(query, tavoloId, salaId, nconto);
            if (c.moveToNext()) {
                return c.getInt(0);
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (c != null)
                c.close();
        }
        return -1;
    }

    public synchronized boolean newChiusuraFiscaleRT(ChiusuraFiscaleRT fiscale) {
        try {
            ContentValues values = new ContentValues();
            values.put("data", fiscale.getData());
            values.put("zclosure", fiscale.getzClosure());
            values.put("status", fiscale.getStatus());
            values.put("data_trasmissione", fiscale.getDataTrasmissione());
            values.put("id_trasmissione", fiscale.getIdTrasmissione());
            // insert returns -1 on failure, which maps to false here.
            long id = getWritableDatabase().insert("tb_chiusure_fiscali", null, values);
            return id != -1;
        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }

    /**
     * Per-category totals for one receipt, highest total first. The LEFT JOINs keep rows whose
     * product or category is missing, grouping them under id -1 and 'ALTRO'.
     */
    public ArrayList<RF_ItemCategorie> getRescontoVenbanCategoria(long venbanId) {
        ArrayList<RF_ItemCategorie> resconti = new ArrayList<>();
        Cursor c = null;
        try {
            String query = "SELECT IFNULL(tb_categorie._id,-1) AS idCat," +
                    "IFNULL(tb_categorie.descrizione,'ALTRO'), " +
                    "SUM(tb_venbanrow.totale) AS tot," +
                    "SUM(tb_venbanrow.qty) AS totPezzi " +
                    "FROM (tb_venbanrow " +
                    "LEFT JOIN tb_prodotti ON tb_venbanrow.id_prodotto=tb_prodotti._id) " +
                    "LEFT JOIN tb_categorie ON tb_categorie._id = tb_prodotti.id_categoria " +
                    "WHERE tb_venbanrow.id_venban = ? " +
                    "GROUP BY idCat " +
                    "ORDER BY tot DESC";
            c = rawQuery(query, venbanId);
            while (c.moveToNext()) {
                // The constructor takes pieces (column 3) before total (column 2).
                resconti.add(new RF_ItemCategorie(c.getInt(0), c.getString(1), c.getDouble(3), c.getDouble(2)));
            }
            return resconti;
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (c != null)
                c.close();
        }
        return resconti;
    }

    /**
     * Deletes rows of this type from every table, not just one.
     */
    public synchronized boolean deleteMovimentoByTipo(String tipo) {
        try {
            getWritableDatabase().delete("tb_movimenti_risto", "tipo = ?", new String[]{String.valueOf(tipo)});
            return true;
        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }

    public synchronized boolean deleteVenbanRowsByIdVenban(long venbanID) {
        try {
            getWritableDatabase().delete("tb_venbanrow", "id_venban = " + venbanID, null);
            return true;
        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }

    public synchronized boolean newCommentoPersonalizzato(Commento commento) {
        try {
            ContentValues values = new ContentValues();
            values.put("descrizione", commento.getDescrizione());
            long id = getWritableDatabase().insert("tb_commenti_personalizzati", null, values);
            return id != -1;
        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }

    public synchronized boolean newVariantePersonalizzata(Variante variante) {
        try {
            ContentValues values = new ContentValues();
            values.put("descrizione", variante.getDescrizione());
            values.put("importo", variante.getImporto());
            values.put("negativo", variante.getNegativo());
            long id = getWritableDatabase().insert("tb_varianti_personalizzate", null, values);
            return id != -1;
        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }

    /**
     * True when any VAT rate used by the table's movements has nature N7. With inconto false, all
     * rows are checked, not only those with inconto = 0.
     */
    public boolean checkIfPresenteIvaN7(int tavoloId, int salaId, int nconto, boolean inconto) {
        Cursor c = null;
        try {
            String query = "SELECT aliquota FROM tb_aliquote WHERE natura = 'N7' AND _id IN (" +
                    "SELECT DISTINCT id_iva " +
                    "FROM tb_movimenti_risto " +
                    "WHERE id_tavolo = ? " +
                    "AND id_sala = ? " +
                    "AND nconto = ? " +
                    ((inconto) ? " AND inconto = 1" : "") +
                    ")";
            c = rawQuery(query, tavoloId, salaId, nconto);
            return c.getCount() > 0;
        } catch (Exception e) {
            manageError(e);
            return false;
        } finally {
            if (c != null)
                c.close();
        }
    }

    /**
     * Switches each product movement to the product's take-away VAT rate when one is set (id > 0),
     * else back to its normal rate. Only rows of types P, VE, ME and MR with a product are
     * touched.
     */
    public boolean updateIvaAsportoMovimenti(int idTavolo, int idSala, int nConto) {
        try {
            String query = "UPDATE tb_movimenti_risto SET id_iva = (" +
                    "SELECT CASE WHEN tb_prodotti.id_iva_asporto > 0 THEN tb_prodotti.id_iva_asporto ELSE tb_prodotti.id_iva END AS IDIVA " +
                    "FROM tb_prodotti " +
                    "WHERE tb_prodotti._id = tb_movimenti_risto.id_prodotto LIMIT 1" +
                    ") WHERE id_prodotto > 0 " +
                    "AND tipo IN ('P','VE','ME','MR') " +
                    "AND id_tavolo = " + idTavolo +
                    " AND id_sala = " + idSala +
                    " AND nconto = " + nConto;
            getWritableDatabase().execSQL(query);
            return true;
        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }

    public synchronized ArrayList<Nota> getNoteScontrinoByVenbanId(long venbanId) {
        ArrayList<Nota> note = new ArrayList<>();
        Cursor c = null;
        try {
            // Ordering by _id returns note lines in insertion order.
            String query = "SELECT line FROM tb_venban_note WHERE id_venban = ? ORDER BY _id";
            c = rawQuery(query, venbanId);
            while (c.moveToNext()) {
                Nota nota = new Nota(venbanId, c.getString(0));
                note.add(nota);
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (c != null)
                c.close();
        }
        return note;
    }

    public synchronized ArrayList<Nota> getNoteFattura(long idFattura) {
        ArrayList<Nota> note = new ArrayList<>();
        Cursor c = null;
        try {
            // Ordering by _id returns note lines in insertion order.
            String query = "SELECT line FROM tb_fattura_note WHERE id_fattura = ?  ORDER BY _id";
            c = rawQuery(query, idFattura);
            while (c.moveToNext()) {
                Nota nota = new Nota(idFattura, c.getString(0));
                note.add(nota);
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (c != null)
                c.close();
        }
        return note;
    }

    /**
     * Compares time(ora) with startTime as text, so startTime must be in SQLite's HH:MM:SS form
     * for the ordering to hold. Likewise, date must match the stored format of data.
     */
    public boolean existsBookingAtDate(String date, int idTavolo, int idSala, String startTime) {
        Cursor c = null;
        try {
            String query = "SELECT _id FROM tb_prenotazioni " +
                    "WHERE id_tavolo=" + idTavolo +
                    " AND id_sala=" + idSala +
                    " AND data= ?" +
                    " AND time(ora) >= ?";
            c = rawQuery(query, String.valueOf(date), String.valueOf(startTime));
            return c.getCount() != 0;
        } catch (Exception e) {
            manageError(e);
            return false;
        } finally {
            if (c != null)
                c.close();
        }
    }

    /**
     * Deletes each table's bookings dated before today, then re-evaluates the table's state only
     * if something was removed. The date check is a string comparison, so internTodayDate must use
     * the same format stored in data.
     */
    public synchronized void checkAndEreaseBookings() {
        try {
            ArrayList<Tavolo> tavoli = getAllTavoli(true);
            StringBuilder where = new StringBuilder();
            where.append("id_tavolo");
            where.append(" = ? AND ");
            where.append("data");
            where.append(" < '").append(DateController.internTodayDate()).append("'");
            for(Tavolo tavolo : tavoli) {
                int deleted = getWritableDatabase().delete("tb_prenotazioni", where.toString(), new String[]{
                        String.valueOf(tavolo.getId())
                });
                if(deleted > 0) {
                    // a merged table is checked through its destination table
                    if(tavolo.getIdUnitoDestinatario() != 0) {
                        Tavolo destinatario = getTavoloById(tavolo.getIdUnitoDestinatario());
                        if(destinatario != null) {
                            tavolo = destinatario;
                        }
                    }
                    checkStatoTavolo(tavolo);
                }
            }
        } catch (Exception e) {
            manageError(e);
        }
    }

    /**
     * Exact date and time match only; bookings of the same customer are ignored.
     */
    public boolean existBookingAtDatetimeByOthers(String date, String startTime, int idTavolo, int idSala, long idCliente) {
        Cursor c = null;
        try {
            String query = "SELECT _id FROM tb_prenotazioni " +
                    "WHERE id_tavolo=" + idTavolo +
                    " AND id_sala=" + idSala +
                    " AND data=?" +
                    " AND ora=?" +
                    " AND id_cliente<>" + idCliente +
                    " LIMIT 1";
            c = rawQuery(query, String.valueOf(date), String.valueOf(startTime));
            return c.getCount() != 0;
        } catch (Exception e) {
            manageError(e);
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
