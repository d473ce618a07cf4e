package it.obvedor.wycash.database.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.LongSparseArray;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.filter.FilterItemCalendar;
import it.obvedor.wycash.models.modelli.TypePrinter;
import it.obvedor.wycash.models.products.PrezzoListino;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.risto.Variante;
import it.obvedor.wycash.models.users.Cameriere;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONObject;

public class DBHandler extends SQLiteOpenHelper {
    private final Context mContext;

    /**
     * Delivery and takeaway tables (type other than 'T') that are not tied to a delivery order.
     * Returns null on a query error, unlike most finders here, which return what they have read so
     * far.
     */
    public synchronized ArrayList<Tavolo> getTavoliAsporto(FilterItemCalendar filtro_itemCalendar) {
        ArrayList<Tavolo> tavolis = new ArrayList<>();
        String query = TavoliTable.select() + " WHERE type <> 'T' AND id_ordine_wydelivery = 0";
        if (filtro_itemCalendar != null) {
            // A row matches if its delivery date falls in either range; both ranges start at
            // getDaDataConsegna() and differ only in which getaDataConsegna overload gives the
            // end.
            query += " AND ((date(dataora_consegna) BETWEEN '" + filtro_itemCalendar.getDaDataConsegna()
                    + "' AND '" + filtro_itemCalendar.getaDataConsegna("") + "') OR "
                    + "(date(dataora_consegna) BETWEEN '" + filtro_itemCalendar.getDaDataConsegna() + "' AND '" + filtro_itemCalendar.getaDataConsegna() + "'))";
        }
        // Rows with the same delivery date come back in no set order, because only the date part
        // is sorted.
        query += " ORDER BY  date(dataora_consegna) ASC";
        Cursor cursor = null;
        try {
            cursor = rawQuery(query);
            while (cursor.moveToNext()) {
                Tavolo tavolo = cursorsTavolo(cursor);
                tavolis.add(tavolo);
            }
        } catch (Exception ex) {
            manageError(ex);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return tavolis;
    }

    public ArrayList<Tavolo> getTavoliByIdSala(int idsala, boolean attiva) {
        return getTavoliByIdSalaAndStato(idsala, attiva, -1);
    }

    public int getNumTavoliBySala(int idsala) {
        Cursor cursor = null;
        int num = 0;
        try {
            // COUNT always returns one row, so 0 is returned only for an empty sala or after an
            // error.
            cursor = rawQuery(" SELECT COUNT(*) FROM tb_tavoli WHERE id_sala = ? ", idsala);
            while (cursor.moveToNext()) {
                num = cursor.getInt(0);
                break;
            }
        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return num;
    }

    public int getNumTavoliOccupatiBySala(int idsala) {
        Cursor cursor = null;
        int num = 0;

        try {
            // Each table with at least one movement in the sala counts once, however many
            // movements it has.
            cursor = rawQuery("SELECT DISTINCT id_tavolo FROM tb_movimenti_risto WHERE id_sala = ?", idsala);
            num = cursor.getCount();
        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return num;
    }

    public double getTotaleOccupatoTavoliBySala(int idsala) {
        Cursor cursor = null;
        double totale = 0;

        try {
            // SUM is NULL when the sala has no movements; getDouble reads that as 0.
            cursor = rawQuery("SELECT SUM(totale) FROM tb_movimenti_risto WHERE id_sala = ?", idsala);
            while (cursor.moveToNext()) {
                totale = cursor.getDouble(0);
                break;
            }
        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return totale;
    }

    public ArrayList<Tavolo> getTavoliByIdSalaAndStato(int idsala, boolean attiva, int stato) {
        ArrayList<Tavolo> tavolis = new ArrayList<>();
        Cursor cursor = null;
        try {
            String query = TavoliTable.select() + " WHERE id_sala = " + idsala + " AND type ='T'";
            query += attiva ? " AND attivo = 1" : "";

            String whereStato = "";
            // A negative stato means no state filter, so all tables of the sala are returned, or
            // only active ones when attiva is set.
            if(stato >= 0) {
                // Tables that still have unprinted movements, not counting ME, SRV and O
                // movements, which do not mark a table as pending.
                String statoSec = " IN (SELECT DISTINCT id_tavolo FROM tb_movimenti_risto WHERE stampato = 0 AND id_sala = " + idsala + " AND NOT (tipo ='ME' OR tipo ='SRV' OR tipo ='O' ))";
                // stato 5: tables in state 1 that still have unprinted movements
                if(stato == 5) {
                    stato = 1;
                    whereStato = " AND _id" + statoSec;
                } else if(stato == 1){
                    // Plain state 1 leaves out the tables that state 5 selects, so the two sets
                    // never overlap.
                    whereStato = " AND _id NOT " + statoSec;
                }

                // For stato 5 this runs after stato was rewritten to 1, so it matches state-1
                // accounts.
                query += " AND _id IN (SELECT DISTINCT id_tavolo FROM tb_tavolo_conto_associato WHERE stato = " + stato + ")";
            }
            // whereStato stays empty for any state other than 1 and 5, and those states are
            // filtered by account state only.
            cursor = rawQuery(query + whereStato + " ORDER BY ordinamento ASC,descrizione_originale");
            while (cursor.moveToNext()) {
                Tavolo tavolo = cursorsTavolo(cursor);
                tavolis.add(tavolo);
            }
        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return tavolis;
    }

    public synchronized ArrayList<Variante> getAllVarianti(String filtro) {
        ArrayList<Variante> varianti = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = rawQuery(VariantiTable.select().append(" WHERE ")
                    .append("descrizione").append(" LIKE ? ORDER BY ").append("descrizione").toString(), "%" + filtro + "%");
            while (cursor.moveToNext()) {
                Variante variante = VariantiTable.cursor(cursor);
                varianti.add(variante);
            }
        } catch (Exception ex) {
            manageError(ex);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return varianti;
    }

    public synchronized boolean deleteVariantiPersonalizzata(int id) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("tb_varianti_personalizzate", "_id = " + id, null);
        } catch (Exception ex) {
            manageError(ex);
            return false;
        }
        // Also true when no row had that id. False only on an exception.
        return true;
    }

    public synchronized int deleteCommentoPersonalizzato(int id) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            int c = db.delete("tb_commenti_personalizzati", "_id = " + id, null);
            // 0 only when exactly one row was deleted. No match, several matches and a failure all
            // give -2.
            return c == 1 ? 0 : -2;
        } catch (Exception ex) {
            manageError(ex);
        }
        return -2;
    }

    public synchronized LongSparseArray<Double> getPrezziProd(String prodotti_in, int listino) {
        // prodotti_in is placed in the SQL as is, so it must be a ready comma-separated id list,
        // e.g. "3,7,12".
        String sql = "SELECT id_prodotto,importo FROM cl_prezzi"
                + " WHERE id_prodotto IN (" + prodotti_in + ")"
                + "AND id_listino = ?";
        final LongSparseArray<Double> result = new LongSparseArray<>();
        Cursor cursor = null;
        try {
            cursor = rawQuery(sql, listino);
            while (cursor.moveToNext()) {
                // Keyed by product id. If an id has several rows for the price list, the last row
                // read wins.
                result.put(cursor.getLong(0), cursor.getDouble(1));
            }
        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public JSONObject getConfigurazioneWyNote() {
        JSONObject configurazione;

        Cursor cursor = null;
        try {
            ActivationObject ao = WycashApplication.getAo(mContext);

            configurazione = new JSONObject();

            cursor = rawQuery("SELECT conto_romana,descrizione_coperto,descrizione_pulsante_wynote,preferiti_wynote,stampa_importo_zero,inserimento_raggruppa_wynote,desc_uscita_immediata,stampa_comanda_turni,gest_frazionamento_varianti,gest_frazionamento_arrondamento,dialog_varianti_prodotto FROM tb_configurazione");
            // These two keys are set before the row is read, so they are present even when
            // tb_configurazione is empty.
            configurazione.put("TipoUpdate", ao.getTypeOfUpdate());
            configurazione.put("PIva", ao.getPiva());
            // Only the first configuration row is used. The column indexes below follow the SELECT
            // list order.
            if (cursor.moveToNext()) {
                configurazione.put("ContoRomana", cursor.getLong(0));
                configurazione.put("DescrizioneCoperto", cursor.getString(1));
                configurazione.put("TipoDescPulsante", cursor.getLong(2));
                configurazione.put("Preferiti", cursor.getLong(3));
                configurazione.put("ImportoZero", cursor.getLong(4));
                configurazione.put("RaggruppaPietanze", cursor.getLong(5));
                configurazione.put("DescrizioneTurnoImmediato", cursor.getString(6));
                configurazione.put("TurnoComanda", cursor.getInt(7));
                configurazione.put("GestVariantiFraz", cursor.getInt(8));
                configurazione.put("GestArrotondamentoFraz", cursor.getInt(9));
                configurazione.put("ShowAutoVarianti", cursor.getInt(10));
            }
        } catch (Exception ex) {
            manageError(ex);
            // Any failure, including reading the activation object, gives null rather than a
            // partial object.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return configurazione;
    }

    public ArrayList<Cameriere> getAllCamerieri() {
        ArrayList<Cameriere> camerieri = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = rawQuery(CamerieriTable.select().toString());
            while (cursor.moveToNext()) {
                Cameriere c = CamerieriTable.cursor(cursor);
                camerieri.add(c);
            }
        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return camerieri;
    }

    public ArrayList<Tavolo> getAllTavoli(boolean attivo) {
        ArrayList<Tavolo> tavoli = new ArrayList<>();
        Cursor cursor = null;
        ArrayList<String> args = new ArrayList<String>(1);

        try {
            final StringBuilder builder = TavoliTable.select();
            builder.append(" WHERE ").append("type").append(" = ?");
            args.add("T");
            if (attivo) {
                builder.append(" AND ").append("attivo").append(" = 1");
            }

            cursor = rawQuery(builder.toString(), args.toArray());
            while (cursor.moveToNext()) {
                Tavolo tavolo = cursorsTavolo(cursor);
                tavoli.add(tavolo);
            }
        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return tavoli;
    }

    public Tavolo getTavoloByIdOrdineWydelivery(long id_ordine_wydelivery) {
        Tavolo tavolo = null;
        Cursor cursor = null;
        try {
            // The LIMIT keeps only one table even if several share the delivery order id. Null
            // when none matches.
            cursor = rawQuery(TavoliTable.select().append(" WHERE ").append("id_ordine_wydelivery").append(" = ? LIMIT 1").toString(), id_ordine_wydelivery);
            while (cursor.moveToNext()) {
                tavolo = cursorsTavolo(cursor);

            }
        } catch (Exception ex) {
            manageError(ex);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return tavolo;
    }

    public Tavolo getTavoloById(int idtavolo) {
        Tavolo tavolo = null;
        Cursor cursor = null;
        try {
            // Id 0 is the counter (banco). It is built in memory and never read from tb_tavoli.
            if (idtavolo == 0) {
                tavolo = Tavolo.createBanco();
            } else {
                cursor = rawQuery(TavoliTable.select().append(" WHERE ").append("_id").append(" = ? LIMIT 1").toString(), idtavolo);
                while (cursor.moveToNext()) {
                    tavolo = cursorsTavolo(cursor);
                    // A delivery order is attached only when the table refers to one; 0 means
                    // none.
                    if (tavolo.getIdOrdineWydelivery() != 0) {
                        tavolo.setOrdineWydelivery(getOrdineWydeliveryById(tavolo.getIdOrdineWydelivery()));
                    }
                }
            }
        } catch (Exception ex) {
            manageError(ex);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return tavolo;
    }

    public ArrayList<PrezzoListino> getAllPrezziByListino(int idlistino, int idcat) {
        ArrayList<PrezzoListino> prezzi = new ArrayList<>();
        Cursor cursor = null;
        try {
            String sql = "SELECT _id,id_prodotto,id_listino,importo FROM cl_prezzi WHERE id_listino = " + idlistino;
            // idcat 0 means every category of the price list.
            if (idcat != 0) {
                sql += " AND id_prodotto IN (SELECT tb_prodotti._id FROM tb_prodotti WHERE id_categoria = " + idcat + ")";
            }
            cursor = rawQuery(sql);
            while (cursor.moveToNext()) {
                PrezzoListino pl = new PrezzoListino(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getDouble(3));
                prezzi.add(pl);
            }
        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return prezzi;
    }

    public ArrayList<Long> getIdProductsByCategory(List<Integer> ids_cat) {
        return getIdProductsByCategory(ids_cat, null);
    }

    public ArrayList<Long> getIdProductsByCategory(List<Integer> ids_cat, String extraCondition) {
        ArrayList<Long> products = new ArrayList<>();

        // A null or empty category list gives null, while a query with no matches gives an empty
        // list. Callers must handle both.
        if (ids_cat == null || ids_cat.isEmpty())
            return null;

        String join = TextUtils.join(",", ids_cat);

        Cursor cursor = null;

        try {
            String sql = "SELECT _id FROM tb_prodotti WHERE id_categoria IN (" + join + ")";
            // extraCondition is SQL text joined with AND, e.g. "attivo = 1".
            if (extraCondition != null)
                sql += " AND " + extraCondition;

            cursor = rawQuery(sql);
            while (cursor.moveToNext()) {
                products.add(cursor.getLong(0));
            }
        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return products;
    }

    public boolean resetScortaProduct(ArrayList<Long> list) {
        try {
            // With a null or empty list, every stock row with a positive product id is changed.
            String in = "id_prodotto > 0";
            if (list != null && !list.isEmpty()) {
                in = "id_prodotto IN(" + TextUtils.join(",", list) + ")";
            }

            ContentValues cv = new ContentValues();
            cv.put("qta_scorta", 0);

            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            int i = sqLiteDatabase.update("tb_scorte", cv, in, null);
            // True only if at least one stock row was changed.
            return i > 0;
        } catch (Exception ex) {
            manageError(ex);
        }
        return false;
    }

    public boolean resetScortaMinimaProduct(ArrayList<Long> list) {
        try {
            // With a null or empty list, the minimum of every stock row with a positive product id
            // is cleared.
            String in = "id_prodotto > 0";
            if (list != null && !list.isEmpty()) {
                in = "id_prodotto IN(" + TextUtils.join(",", list) + ")";
            }

            ContentValues cv = new ContentValues();
            cv.put("qta_min", 0);

            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            int i = sqLiteDatabase.update("tb_scorte", cv, in, null);
            return i > 0;
        } catch (Exception ex) {
            manageError(ex);
        }
        return false;
    }

    public synchronized boolean cambiaNotificaScorte(ArrayList<Long> list, int avvisa) {
        try {
            // With a null or empty list, the alert flag is set on every stock row with a positive
            // product id.
            String in = "id_prodotto > 0";
            if (list != null && !list.isEmpty()) {
                in = "id_prodotto IN(" + TextUtils.join(",", list) + ")";
            }

            ContentValues cv = new ContentValues();
            cv.put("avvisa", avvisa);

            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            int i = sqLiteDatabase.update("tb_scorte", cv, in, null);
            return i > 0;
        } catch (Exception ex) {
            manageError(ex);
        }
        return false;
    }

    public int CountStpComande() {
        Cursor cursor = null;
        int tot = 0;
        try {
            // Matched on the enum ordinal, so reordering TypePrinter changes which stored printers
            // count.
            cursor = rawQuery("SELECT _id FROM tb_stp_comande WHERE tipo_configurata = ?", TypePrinter.COMANDE.ordinal());
            tot = cursor.getCount();

        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return tot;
    }

    public int CountTavoli() {
        Cursor cursor = null;
        int tot = 0;
        try {
            // Only real tables (type 'T'). Delivery and takeaway entries are left out.
            cursor = rawQuery("SELECT _id FROM tb_tavoli WHERE type = ?", "T");
            tot = cursor.getCount();

        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return tot;
    }

    public ArrayList<Sala> getAllSale(boolean attivo) {
        ArrayList<Sala> sale = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = rawQuery(SaleTable.select() + (attivo ? " WHERE attivo = 1" : "") + " ORDER BY descrizione", null);
            while (cursor.moveToNext()) {
                Sala s = SaleTable.cursor(cursor);
                sale.add(s);
            }
        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return sale;
    }

    public HashMap<Long, Sala> getAllSaleMap(boolean attivo) {
        HashMap<Long, Sala> sale = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor = rawQuery(SaleTable.select() + (attivo ? " WHERE attivo = 1" : "")+ " ORDER BY descrizione");
            while (cursor.moveToNext()) {
                Sala s = SaleTable.cursor(cursor);
                // Keyed by the first selected column of SaleTable, read straight from the cursor.
                sale.put(cursor.getLong(0), s);
            }
        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return sale;
    }

    public Sala getSalaById(int idsala, int defaultSala) {
        Sala sala = getSalaById(idsala);
        // The fallback applies only to id 0. Any other id that is not found still gives null.
        if (sala == null && idsala == 0)
            sala = Sala.TypeSala.BANCO.getSala(defaultSala);

        return sala;
    }
}
