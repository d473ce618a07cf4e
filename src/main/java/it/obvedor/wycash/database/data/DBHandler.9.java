package it.obvedor.wycash.database.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.ItemAdvMonitor;
import it.obvedor.wycash.models.filter.FilterItemOrdiniWydelivery;
import it.obvedor.wycash.models.order.OrdineBodyWydelivery;
import it.obvedor.wycash.models.order.OrdineVarianteWydelivery;
import it.obvedor.wycash.models.order.OrdineWydelivery;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.models.vendita.Venban;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedDeque;

public class DBHandler extends SQLiteOpenHelper {

    private final Context mContext;

    /**
     * nconto 0 sums every bill of the table. Any other value restricts the sum to that bill.
     */
    public int getCopertiFromTavoloAndSala(int id_tavolo, int id_sala, int nconto) {
        Cursor cursor = null;
        int coperti = 0;
        try {
            String q = "SELECT SUM(qty) FROM tb_movimenti_risto WHERE tipo = ? AND id_tavolo= ? AND id_sala = ?";
            if (nconto != 0)
                q += " AND nconto=" + nconto;
            cursor = rawQuery(q, "O", id_tavolo, id_sala);

            // SUM always yields one row. With no matching movements its value is NULL, which is
            // read as 0.
            if (!cursor.moveToFirst()) {
                return coperti;
            }
            coperti = cursor.getInt(0);
        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return coperti;
    }

    public int getCopertiBySala(int id_sala) {
        Cursor cursor = null;
        int coperti = 0;
        try {
            String q = "SELECT SUM(qty) FROM tb_movimenti_risto WHERE tipo = ? AND id_sala = ?";

            cursor = rawQuery(q, "O", id_sala);
            if (!cursor.moveToFirst()) {
                return coperti;
            }
            coperti = cursor.getInt(0);
        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return coperti;
    }

    /**
     * Deletes only rows whose description is exactly 'ARROT.DL 50-2017'. nconto is always compared
     * here, so 0 matches only rows stored with nconto 0. Returns true when at least one row was
     * removed, false on none or on error.
     */
    public synchronized boolean checkAndDeleteMovimentoRistoArrotondamento(int id_tavolo, int id_sala, int nconto) {
        boolean delete = false;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            delete = db.delete("tb_movimenti_risto",
                    "desc_prodotto = 'ARROT.DL 50-2017' AND id_tavolo = " + id_tavolo + " AND id_sala = " + id_sala + " AND nconto = " + nconto,
                    null) >= 1;
        } catch (Exception ex) {
            manageError(ex);
        }
        return delete;
    }

    public synchronized boolean thereAreVenbans(int id_tavolo, int id_sala) {
        boolean res = false;
        Cursor c = null;
        try {
            c = rawQuery("SELECT _id FROM tb_venban WHERE id_tavolo = ? AND id_sala = ? LIMIT 1", id_tavolo, id_sala);
            // LIMIT 1 keeps the count at 0 or 1. An error also returns false, the same as no rows.
            res = c.getCount() != 0;
        } catch (Exception e) {
            manageError(e);
            return false;
        } finally {
            if (c != null)
                c.close();
        }
        return res;
    }

    /**
     * Always inserts a new row. data is today's date, while data_scontrino keeps the receipt's own
     * date.
     */
    public synchronized boolean aggiornaVenbanAnnullati(Venban venban, Cassiere cassiere, boolean sync, String tipo) {
        try {
            SQLiteDatabase wdb = this.getWritableDatabase();
            ContentValues val = new ContentValues();
            val.put("data", DateController.internToday());
            val.put("data_scontrino", venban.getData());
            val.put(" totale", venban.getTotale());
            val.put("totale_pezzi", venban.getTotalePezzi());
            val.put("scontrini_annullati", 1);
            val.put("sync", sync);
            val.put("id_cassiere", cassiere.getId());
            val.put("rf_printed", 0);
            val.put("tipo", tipo);
            wdb.insert("tb_venban_annullati", null, val);
            return true;
        } catch (Exception ex) {
            manageError(ex);
            return false;
        }
    }

    public synchronized ConcurrentLinkedDeque<Long> getPrintableOrdersIdEstore() {
        ConcurrentLinkedDeque<Long> orders = new ConcurrentLinkedDeque<>();

        String gOrderSQL = "SELECT tb_ordini_wydelivery._id" +
                " FROM tb_ordini_wydelivery" +
                " WHERE tb_ordini_wydelivery.printed= 0" +
                " AND _id NOT IN (" +
                "SELECT DISTINCT tb_venban.id_ordine_wydelivery" +
                " FROM tb_venban" +
                " WHERE tb_venban.id_ordine_wydelivery > 0)" +
                " ORDER BY date(tb_ordini_wydelivery.created) ASC";

        Cursor oCursor = null;

        try {
            oCursor = rawQuery(gOrderSQL);

            while (oCursor.moveToNext()) {
                orders.add(oCursor.getLong(0));
            }

        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (oCursor != null)
                oCursor.close();
        }

        return orders;
    }

    public synchronized OrdineWydelivery getOrdineWydeliveryById(long id) {
        Cursor cursorOrdine = null;

        Cursor cursorOrdineBody = null;
        Cursor cursorOrdineBodyVariante = null;
        OrdineWydelivery ordine = null;

        String queryPrecursorsBody = "SELECT _id,id_ordine,id_prodotto," +
                "qty,id_listino,prezzo_singolo," +
                "totale,descrizione_prodotto FROM tb_ordini_body_wydelivery WHERE id_ordine = ? ORDER BY _id";

        String queryPrecursorsBodyVarianti = "SELECT _id," +
                "id_ordine,id_prodotto," +
                "id_variante,qty," +
                "prezzo_singolo,totale," +
                "descrizione_variante,id_riga," +
                "tipo" +
                " FROM tb_ordini_varianti_wydelivery WHERE id_ordine= ? AND id_prodotto= ? AND id_riga= ? ORDER BY _id";

        String queryPrecursorsOrder = "SELECT _id,stato,id_client_remoto," +
                "nome,cognome,email," +
                "telefono,indirizzo_consegna," +
                "data_consegna,ora_consegna," +
                "importo_consegna,totale_netto," +
                "totale,importo_sconto_coupon," +
                "tipo_consegna,tipo_pagamento," +
                "codice_coupon,note," +
                "nome_consegna,cognome_consegna," +
                "latitudine_consegna,longitudine_consegna," +
                "indirizzo_two_consegna,sconto_perc_servizio," +
                "importo_sconto_servizio,data_ordine," +
                "printed,id_cliente_locale," +
                "id_fidelity_locale,tipo_delivery" +
                " FROM tb_ordini_wydelivery WHERE _id=? limit 1";

        try {
            // LIMIT 1 means this loop runs at most once. The method returns null when the id is
            // missing or on any error.
            cursorOrdine = rawQuery(queryPrecursorsOrder, id);
            while (cursorOrdine.moveToNext()) {
                ordine = new OrdineWydelivery(cursorOrdine.getLong(0),
                        cursorOrdine.getInt(1), cursorOrdine.getLong(2),
                        cursorOrdine.getString(3), cursorOrdine.getString(4),
                        cursorOrdine.getString(5), cursorOrdine.getString(6),
                        cursorOrdine.getString(7), cursorOrdine.getString(8),
                        cursorOrdine.getString(9), cursorOrdine.getDouble(10),
                        cursorOrdine.getDouble(11), cursorOrdine.getDouble(12),
                        cursorOrdine.getDouble(13), cursorOrdine.getInt(14),
                        cursorOrdine.getInt(15), cursorOrdine.getString(16),
                        cursorOrdine.getString(17), cursorOrdine.getString(18),
                        cursorOrdine.getString(19), cursorOrdine.getDouble(20),
                        cursorOrdine.getDouble(21), cursorOrdine.getString(22),
                        cursorOrdine.getDouble(23), cursorOrdine.getDouble(24),
                        cursorOrdine.getString(25), cursorOrdine.getInt(26), 0, cursorOrdine.getLong(27), cursorOrdine.getLong(28), cursorOrdine.getInt(29));

                ArrayList<OrdineBodyWydelivery> prodotti = new ArrayList<>();
                // Body rows are read in _id order. On an error the whole order is discarded.
                cursorOrdineBody = rawQuery(queryPrecursorsBody, new String[]{String.valueOf(cursorOrdine.getLong(0))});

                while (cursorOrdineBody.moveToNext()) {
                    OrdineBodyWydelivery realProdotto = new OrdineBodyWydelivery(cursorOrdineBody.getLong(0), cursorOrdineBody.getLong(1), cursorOrdineBody.getLong(2), cursorOrdineBody.getInt(3),
                            cursorOrdineBody.getInt(4), cursorOrdineBody.getDouble(5), cursorOrdineBody.getDouble(6), cursorOrdineBody.getString(7));

                    ArrayList<OrdineVarianteWydelivery> varianti = new ArrayList<>();
                    // Variants are matched on order id, product id and the body row's _id
                    // (id_riga), so identical products in one order keep separate variants.
                    cursorOrdineBodyVariante = rawQuery(queryPrecursorsBodyVarianti,
                            new String[]{String.valueOf(cursorOrdine.getLong(0)), String.valueOf(cursorOrdineBody.getLong(2)),
                            String.valueOf(cursorOrdineBody.getLong(0))});

                    while (cursorOrdineBodyVariante.moveToNext()) {
                        varianti.add(new OrdineVarianteWydelivery(cursorOrdineBodyVariante.getLong(0), cursorOrdineBodyVariante.getLong(1),
                                cursorOrdineBodyVariante.getLong(2), cursorOrdineBodyVariante.getInt(3), cursorOrdineBodyVariante.getInt(4),
                                cursorOrdineBodyVariante.getDouble(5), cursorOrdineBodyVariante.getDouble(6), cursorOrdineBodyVariante.getString(7), cursorOrdineBodyVariante.getLong(8),
                                cursorOrdineBodyVariante.getInt(cursorOrdineBodyVariante.getColumnIndexOrThrow("tipo"))));
                    }
                    realProdotto.setVarianti(varianti);
                    prodotti.add(realProdotto);
                    cursorOrdineBodyVariante.close();
                }
                ordine.setProdotti(prodotti);
                cursorOrdineBody.close();
            }
        } catch (Exception ex) {
            manageError(ex);
            return null;
        } finally {
            // These close any cursor an exception left open. The inner cursors may already be
            // closed here.
            if (cursorOrdine != null)
                cursorOrdine.close();
            if (cursorOrdineBody != null)
                cursorOrdineBody.close();
            if (cursorOrdineBodyVariante != null)
                cursorOrdineBodyVariante.close();
        }
        return ordine;
    }

    public ArrayList<ItemAdvMonitor> getAdvMonitor() {
        Cursor c = null;
        ArrayList<ItemAdvMonitor> advs = new ArrayList<>();

        try {
            // Ads come back ordered by ordinamento.
            c = rawQuery(MonitorAdvsTable.select().append(" ORDER BY ").append("ordinamento").toString());
            while (c.moveToNext())
                advs.add(MonitorAdvsTable.cursor(c));
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (c != null)
                c.close();
        }
        return advs;
    }

    public boolean saveAdvMonitor(ArrayList<ItemAdvMonitor> advs) {
        try {
            ContentValues value = new ContentValues();
            String ids = Utils.joinString(",", advs, item -> String.valueOf(item.getId()));

            // Remove the ads that are no longer in the list
            getWritableDatabase().delete("tb_monitor_adv", "_id NOT IN (" + ids + ")", null);

            for (ItemAdvMonitor itemAdvMonitor : advs) {
                // One ContentValues object is reused, so it is cleared to drop the previous item's
                // fields.
                value.clear();
                value.put("image", itemAdvMonitor.getSaveImage());
                value.put("time_out", itemAdvMonitor.getTimeOut());
                value.put("ordinamento", itemAdvMonitor.getOrdinamento());

                // A positive id updates the existing row. Any other id inserts a new row.
                if (itemAdvMonitor.getId() > 0)
                    getWritableDatabase().update("tb_monitor_adv", value, "_id = " + itemAdvMonitor.getId(), null);
                else
                    getWritableDatabase().insert("tb_monitor_adv", null, value);
            }

            return true;
        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }

    public synchronized int deleteOrdiniWydelivery(FilterItemOrdiniWydelivery filter) {
        Cursor c = null;
        int number = 0;

        try {
            String statement = "SELECT tb_ordini_wydelivery._id FROM tb_ordini_wydelivery"
                    + " LEFT JOIN tb_venban"
                    + " ON tb_ordini_wydelivery._id=tb_venban.id_ordine_wydelivery"
                    + " WHERE tb_ordini_wydelivery._id > 0";

            // Type 1 replaces the base query. Types 2 and 3 add to it, and any other value filters
            // no delivery type.
            if(filter.getTipoConsegna() == 1){
                statement = "SELECT tb_ordini_wydelivery._id FROM tb_ordini_wydelivery"
                        + " LEFT JOIN tb_venban"
                        + " ON tb_ordini_wydelivery._id=tb_venban.id_ordine_wydelivery"
                        + " WHERE tb_ordini_wydelivery._id > 0 AND tb_ordini_wydelivery.tipo_consegna= 0 AND tb_ordini_wydelivery.tipo_delivery = 0";
            }
            if(filter.getTipoConsegna() == 2){
                statement = statement + " AND tb_ordini_wydelivery.tipo_consegna= 1";
            }
            if(filter.getTipoConsegna() == 3){
                statement = statement + " AND tb_ordini_wydelivery.tipo_consegna= 0 AND tb_ordini_wydelivery.tipo_delivery = 1";
            }

            // BETWEEN is inclusive at both ends and compares the dates as text, so both bounds
            // must use the same sortable format as the stored columns.
            if(filter.isRicercaPerConsegna())
                statement = statement + " AND tb_ordini_wydelivery.data_consegna BETWEEN '" + filter.getDallaData() + "' AND '" + filter.getAllaData() + "'";
            else
                statement = statement + " AND tb_ordini_wydelivery.data_ordine BETWEEN '" + filter.getDallaData() + "' AND '" + filter.getAllaData() + "'";

            // Any stato value outside 1..4 applies no state filter.
            switch (filter.getStatoOrdine()){
                case 1:
                    statement = statement + " AND tb_ordini_wydelivery.stato=10";
                    break;
                case 2:
                    statement = statement + " AND tb_ordini_wydelivery.stato=30";
                    break;
                case 3:
                    statement = statement + " AND tb_ordini_wydelivery.stato=40";
                    break;
                case 4:
                    statement = statement + " AND tb_ordini_wydelivery.stato=50";
                    break;
            }

            statement = statement + " ORDER BY tb_ordini_wydelivery._id";

            c = rawQuery(statement);

            // Each matched id removes the header together with its body and variant rows. number
            // counts matched rows, not deleted ones.
            while (c.moveToNext()) {
                number++;
                getWritableDatabase().delete("tb_ordini_wydelivery", "_id = " + c.getLong(0), null);
                getWritableDatabase().delete("tb_ordini_body_wydelivery", "id_ordine =" + c.getLong(0), null);
                getWritableDatabase().delete("tb_ordini_varianti_wydelivery", "id_ordine =" + c.getLong(0), null);
            }

            // Logged even when no order matched.
            MainLogger.getInstance(mContext).writeLog("Ordini WYDELIVERY ELIMINATI DAL " + filter.getDallaData() + " ALLA " + filter.getAllaData());

        } catch (Exception e) {
            manageError(e);
            // -1 tells an error apart from a run that matched nothing.
            number = -1;
        } finally {
            if (c != null)
                c.close();
        }

        return number;
    }

}
