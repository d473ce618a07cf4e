package it.obvedor.wycash.database.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.evalue.MenuType;
import it.obvedor.wycash.evalue.MovTypeConto;
import it.obvedor.wycash.models.TastoFunzione;
import it.obvedor.wycash.models.cf.Country;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.risto.Turno;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONObject;

public class DBHandler extends SQLiteOpenHelper {

    public synchronized boolean resyncOrdersWydelivery(JSONArray orders) {
        long id_cliente;
        boolean res = false;
        try {
            // If any thread holds the database lock, nothing is written, no transaction is begun
            // and false is returned. The caller has to retry the whole batch.
            if (!this.getWritableDatabase().isDbLockedByCurrentThread() && !this.getWritableDatabase().isDbLockedByOtherThreads()) {
                SQLiteDatabase db = this.getWritableDatabase();
                db.beginTransaction();

                for (int i = 0; i < orders.length(); i++) {
                    // Any missing key makes getJSON* throw a JSONException. It is caught below,
                    // and false is returned.
                    JSONObject order = orders.getJSONObject(i);
                    /**
                     * INSERISCO I CLIENTI SE ESISTE
                     */
                    id_cliente = 0;
                    if (order.getLong("id_fatturazione") != 0) {
                        JSONObject fatturazione = order.getJSONObject("fatturazione");
                        // A client is matched on piva and cf. A result of 0 means no match, and a
                        // new client row is inserted. Otherwise the matched row is overwritten
                        // with the remote data.
                        id_cliente = existsCliente(fatturazione.getString("piva"), fatturazione.getString("cf"));
                        ContentValues insert_cliente = new ContentValues();
                        insert_cliente.put("cap", fatturazione.getString("cap").toUpperCase(Locale.getDefault()));
                        insert_cliente.put("cf", fatturazione.getString("cf").toUpperCase(Locale.getDefault()));
                        insert_cliente.put("city", fatturazione.getString("city").toUpperCase(Locale.getDefault()));
                        insert_cliente.put("email", order.getJSONObject("customer").getString("email").toUpperCase(Locale.getDefault()));
                        insert_cliente.put("fax", "");
                        insert_cliente.put("indirizzo", fatturazione.getString("indirizzo").toUpperCase(Locale.getDefault()));
                        insert_cliente.put("note", "");
                        insert_cliente.put("provincia", fatturazione.getString("provincia").toUpperCase(Locale.getDefault()));
                        insert_cliente.put("phone", order.getJSONObject("customer").getString("phone").toUpperCase(Locale.getDefault()));
                        insert_cliente.put("piva", fatturazione.getString("piva").toUpperCase(Locale.getDefault()));
                        insert_cliente.put("ragione_sociale", fatturazione.getString("ragione_sociale").toUpperCase(Locale.getDefault()));
                        Country nazione = getCountryByISO2(fatturazione.getString("nazione"));
                        if (nazione != null) {
                            // country_id is set only when the ISO2 code is found. On an update,
                            // leaving the key out keeps the stored country.
                            insert_cliente.put("country_id", nazione.getId());
                        }
                        insert_cliente.put("id_cassiere", 0);
                        insert_cliente.put("codice_destinatario", fatturazione.getString("codice_sdi").toUpperCase(Locale.getDefault()));
                        insert_cliente.put("pec", fatturazione.getString("pec").toUpperCase(Locale.getDefault()));
                        // The remote subject type is shifted by one before storing, e.g. a remote
                        // 0 is stored as 1.
                        insert_cliente.put("tipo_soggetto", fatturazione.getInt("tipo_soggetto") + 1);
                        insert_cliente.put("nome", fatturazione.getString("nome"));
                        insert_cliente.put("cognome", fatturazione.getString("cognome"));
                        if (id_cliente != 0) {
                            // This and the insert below go through getWritableDatabase(), which
                            // hands back the same database as db, so they run inside the
                            // transaction begun above.
                            this.getWritableDatabase().update("tb_clienti", insert_cliente, "_id=" + id_cliente, null);
                        } else {
                            id_cliente = this.getWritableDatabase().insert("tb_clienti", null, insert_cliente);
                        }
                    }

                    ContentValues insert_order = new ContentValues();
                    insert_order.put("_id", order.getLong("id"));
                    // Every imported order starts in state 8, whatever its remote state.
                    insert_order.put("stato", 8);
                    insert_order.put("id_client_remoto", order.getLong("id_cliente"));
                    insert_order.put("nome", order.getJSONObject("customer").getString("nome"));
                    insert_order.put("cognome", order.getJSONObject("customer").getString("cognome"));
                    insert_order.put("email", order.getJSONObject("customer").getString("email"));
                    insert_order.put("telefono", order.getJSONObject("customer").getString("phone"));
                    insert_order.put("indirizzo_consegna", order.getString("indirizzo_consegna"));
                    insert_order.put("data_consegna", order.getString("data_consegna"));
                    insert_order.put("ora_consegna", order.getString("ora_consegna"));
                    insert_order.put("importo_consegna", order.getDouble("importo_consegna"));
                    insert_order.put("totale_netto", order.getDouble("totale_netto"));
                    insert_order.put("totale", order.getDouble("totale"));
                    insert_order.put("importo_sconto_coupon", order.getDouble("importo_sconto_coupon"));
                    insert_order.put("tipo_consegna", order.getInt("tipo_consegna"));
                    insert_order.put("tipo_pagamento", order.getInt("tipo_pagamento"));
                    insert_order.put("codice_coupon", order.getString("codice_coupon"));
                    insert_order.put("note", order.getString("note"));
                    insert_order.put("nome_consegna", order.getString("nome_consegna"));
                    insert_order.put("cognome_consegna", order.getString("cognome_consegna"));
                    insert_order.put("latitudine_consegna", order.getDouble("latitudine_consegna"));
                    insert_order.put("longitudine_consegna", order.getDouble("longitudine_consegna"));
                    insert_order.put("indirizzo_two_consegna", order.getString("indirizzo_two_consegna"));
                    insert_order.put("sconto_perc_servizio", order.getDouble("sconto_perc_servizio"));
                    insert_order.put("importo_sconto_servizio", order.getDouble("importo_sconto_servizio"));
                    // This is 0 when the order has no billing data (id_fatturazione is 0).
                    insert_order.put("id_cliente_locale", id_cliente);
                    insert_order.put("tipo_delivery", order.getInt("tipo_delivery"));
                    insert_order.put("id_fidelity_locale", 0);
                    insert_order.put("printed", 0);
                    insert_order.put("created", DateController.internToday());
                    insert_order.put("modified", DateController.internToday());
                    insert_order.put("data_ordine", order.getString("data_ordine"));
                    // With CONFLICT_ABORT an order whose _id already exists returns -1. Its
                    // products and variants are then skipped, so a resend does not duplicate them.
                    // The client upsert above has already run for that order.
                    long id_ordine = db.insertWithOnConflict("tb_ordini_wydelivery", null, insert_order, SQLiteDatabase.CONFLICT_ABORT);
                    //controllo se il = -1 vuol dire che esiste un chiave con quell'id no lo salvo

                    if (id_ordine != -1) {
                        /**
                         * SALVO I PRODOTTI
                         */
                        for (int j = 0; j < order.getJSONArray("prodotti").length(); j++) {
                            JSONObject product = order.getJSONArray("prodotti").getJSONObject(j);
                            ContentValues insert_product = new ContentValues();
                            insert_product.put("_id", product.getLong("id"));
                            insert_product.put("id_ordine", order.getLong("id"));
                            insert_product.put("id_prodotto", product.getLong("id_prodotto"));
                            insert_product.put("qty", product.getInt("qty"));
                            insert_product.put("id_listino", product.getInt("id_listino"));
                            insert_product.put("prezzo_singolo", product.getDouble("prezzo_singolo"));
                            insert_product.put("totale", product.getDouble("totale"));
                            insert_product.put("descrizione_prodotto", product.getString("descrizione_prodotto"));
                            db.insert("tb_ordini_body_wydelivery", null, insert_product);

                            for (int k = 0; k < product.getJSONArray("varianti").length(); k++) {
                                JSONObject variante = product.getJSONArray("varianti").getJSONObject(k);
                                ContentValues insert_variant = new ContentValues();
                                // Variants are keyed by order and catalogue product, not by the
                                // body row _id. id_riga is the only per-line link.
                                insert_variant.put("id_ordine", order.getLong("id"));
                                insert_variant.put("id_prodotto", product.getLong("id_prodotto"));
                                insert_variant.put("id_variante", variante.getLong("id_variante"));
                                insert_variant.put("qty", variante.getInt("qty"));
                                insert_variant.put("prezzo_singolo", variante.getDouble("prezzo_singolo"));
                                insert_variant.put("totale", variante.getDouble("totale"));
                                insert_variant.put("descrizione_variante", variante.getString("descrizione_variante"));
                                insert_variant.put("id_riga", variante.getLong("id_riga"));
                                insert_variant.put("tipo", variante.getInt("tipo"));
                                db.insert("tb_ordini_varianti_wydelivery", null, insert_variant);
                            }
                        }
                    }

                }
                db.setTransactionSuccessful();
                db.endTransaction();

                if (db.isOpen()) {
                    // Closing is allowed because the helper reopens the database on the next
                    // getWritableDatabase() call.
                    db.close();
                }
                return true;
            }
        } catch (Exception ex) {
            this.manageError(ex);
            res = false;
        }
        return res;
    }

    public synchronized boolean updateStatusOrdersEstore(JSONArray ids, int status) {
        boolean esito = false;
        try {
            ContentValues update = new ContentValues();
            update.put("stato", status);
            StringBuilder placeholders = new StringBuilder();
            String[] args = new String[ids.length()];
            for (int i = 0; i < ids.length(); i++) {
                if (i > 0) {
                    placeholders.append(",");
                }
                placeholders.append("?");
                // Each id is bound as text. For three ids the clause reads "_id in (?,?,?)".
                // SQLite accepts an empty IN list, so an empty array updates no rows and still
                // returns true.
                args[i] = String.valueOf(ids.get(i));
            }
            getWritableDatabase().update("tb_ordini_wydelivery", update, "_id in (" + placeholders + ")", args);
            esito = true;
        } catch (Exception e) {
            this.manageError(e);
        }
        return esito;
    }

    public boolean thereAreProductsEscludiFiscaleMovimentoRisto(int id_tavolo, int id_sala, int nconto, MovTypeConto type) {
        Cursor c = null;
        try {
            // The WHERE filters on tb_movimenti_risto columns, so rows without a movement are
            // dropped despite the LEFT JOIN. type.getFilter() is appended verbatim after "= 1", so
            // it must supply its own leading space and connector.
            String sql = "SELECT ifnull(tb_prodotti.escludi_fiscale,0) FROM tb_prodotti LEFT JOIN tb_movimenti_risto ON tb_prodotti._id=tb_movimenti_risto.id_prodotto " +
                    "WHERE tb_movimenti_risto.id_tavolo= ? AND tb_movimenti_risto.id_sala= ? AND tb_movimenti_risto.nconto= ? " +
                    "AND ifnull(tb_prodotti.escludi_fiscale,0) = 1" + type.getFilter();
            // LIMIT 1 is used because only existence is checked. The filter text must come before
            // it.
            c = this.rawQuery(sql + " LIMIT 1", id_tavolo, id_sala, nconto);
            return c.getCount() > 0;
        } catch (final Exception ex) {
            this.manageError(ex);
            return  false;
        }finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public int checkExistTastoFunzione(int id_cassiere, int operazione) {
        Cursor c = null;
        // Stays -1 when no button exists or the query fails.
        int operazioneId = -1;
        try {
            c = this.rawQuery("SELECT _id FROM tb_tasti_funzioni WHERE id_cassiere = ? AND operazione = ? LIMIT 1", id_cassiere, operazione);
            if (c.moveToFirst()) {
                operazioneId = c.getInt(0);
            }
        } catch (final Exception ex) {
            this.manageError(ex);
        }finally {
            if (c != null) {
                c.close();
            }
        }
        return operazioneId;
    }

    public synchronized boolean inserisciTastiFunzioni(ArrayList<TastoFunzione> funzioni, int id_cassiere) {
        boolean esito = false;
        try {

            // Ordering rows are found through a subquery on tb_tasti_funzioni, so they must be
            // deleted before the buttons themselves. In the reverse order the subquery would match
            // nothing and the ordering rows would be left behind.
            this.getWritableDatabase().delete("tb_ordinamento_tasto_funzione", "id_tasto IN ( SELECT _id FROM tb_tasti_funzioni WHERE id_cassiere = " + id_cassiere + ")", null);
            this.getWritableDatabase().delete("tb_tasti_funzioni", "id_cassiere = " + id_cassiere, null);

            for (TastoFunzione funzione : funzioni) {
                //inserisco l'operazione per quel cassiere e mi salvo l'id
                long selezionaId = this.checkExistTastoFunzione(id_cassiere, TastoFunzione.Operazione.getInt(funzione.getOperazione()));
                // A failed insert returns -1. That skips the ordering row for this function.
                if (selezionaId <= 0) {
                    ContentValues insert_funzione = new ContentValues();
                    insert_funzione.put("id_cassiere", id_cassiere);
                    insert_funzione.put("operazione", TastoFunzione.Operazione.getInt(funzione.getOperazione()));
                    //salvo l'id
                    selezionaId = this.getWritableDatabase().insert("tb_tasti_funzioni", null, insert_funzione);
                }

                //prendere gli id
                if (selezionaId > 0) {
                    ContentValues values = new ContentValues();
                    values.put("visualizzazione", TastoFunzione.Posizionamento.getInt(funzione.getPos()));
                    values.put("ordinamento", funzione.getOrdinamento());
                    values.put("id_tasto", selezionaId);
                    this.getWritableDatabase().insert("tb_ordinamento_tasto_funzione", null, values);
                }
            }
            esito = true;

        } catch (final Exception ex) {
            this.manageError(ex);
        }
        return esito;
    }

    public synchronized ArrayList<TastoFunzione> getTastiFunzioni(int id_cassiere, int visualizzazione) {
        ArrayList<TastoFunzione> funzioni = new ArrayList<>();
        Cursor c = null;
        try {
            String sql = " SELECT DISTINCT tb_tasti_funzioni._id,tb_tasti_funzioni.id_cassiere,tb_tasti_funzioni.operazione,tb_ordinamento_tasto_funzione.ordinamento,tb_ordinamento_tasto_funzione.visualizzazione " +
                    "FROM tb_tasti_funzioni " +
                    "INNER JOIN tb_ordinamento_tasto_funzione ON tb_tasti_funzioni._id = tb_ordinamento_tasto_funzione.id_tasto " +
                    "WHERE id_cassiere = " + id_cassiere;
            // A negative visualizzazione returns buttons for every position.
            if (visualizzazione >= 0) {
                sql += " AND tb_ordinamento_tasto_funzione.visualizzazione = " + visualizzazione;
            }
            sql += " ORDER BY tb_ordinamento_tasto_funzione.ordinamento";
            c = this.rawQuery(sql);
            while (c.moveToNext()) {
                // The column order must match the TastoFunzione constructor arguments.
                funzioni.add(new TastoFunzione(
                        c.getInt(0),
                        c.getInt(1),
                        c.getInt(2),
                        c.getInt(3),
                        c.getInt(4)
                ));
            }
        } catch (final Exception ex) {
            this.manageError(ex);
            // On failure this returns null. When there are no buttons it returns an empty list.
            return null;
        }finally {
            if (c != null) {
                c.close();
            }
        }
        return funzioni;
    }

    public synchronized double getTotaleMovimentiRistoByTavoloAndSala(int id_tavolo, int id_sala, int progressivo, MovTypeConto type, boolean withoutSconti) {
        double totale = 0.00;
        Cursor c = null;
        try {
            // With withoutSconti set, rows of type 'RE' are left out of the sum.
            String sql = withoutSconti ? "SELECT SUM(tb_movimenti_risto.totale) FROM tb_movimenti_risto WHERE tb_movimenti_risto.id_tavolo = ? AND tb_movimenti_risto.id_sala= ? AND tb_movimenti_risto.nconto= ? AND tb_movimenti_risto.tipo <> 'RE'" :
                    "SELECT SUM(tb_movimenti_risto.totale) FROM tb_movimenti_risto WHERE tb_movimenti_risto.id_tavolo = ? AND tb_movimenti_risto.id_sala= ? AND tb_movimenti_risto.nconto= ?";
            c = this.rawQuery(sql + type.getFilter(), id_tavolo, id_sala, progressivo);
            // The aggregate yields a single row, so this loop reads one value.
            while (c.moveToNext()) {
                totale = c.getDouble(0);
            }
        } catch (final Exception ex) {
            this.manageError(ex);
            return 0.00;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return Precision.round(totale, 2, BigDecimal.ROUND_HALF_UP);
    }

    public double getTotaleMovimentiRistoByTavoloAndSalaWithRaggruppamentiEsclusiFidelity(int id_tavolo, int id_sala, int nconto, MovTypeConto type, long id_profilo){
        Cursor c= null;
        try{
            // A movement with no matching product has a NULL id_categoria. NULL never passes NOT
            // IN, so such movements are left out of the sum.
            String sql = "SELECT SUM(tb_movimenti_risto.totale),tb_prodotti.id_categoria FROM tb_movimenti_risto LEFT JOIN tb_prodotti ON tb_movimenti_risto.id_prodotto = tb_prodotti._id WHERE tb_movimenti_risto.id_tavolo = ? AND tb_movimenti_risto.id_sala= ? AND tb_movimenti_risto.nconto= ? AND tb_prodotti.id_categoria NOT IN (SELECT tb_fidelity_escludi_raggrupamento.id_raggrupamento FROM tb_fidelity_escludi_raggrupamento WHERE tb_fidelity_escludi_raggrupamento.id_profilo = ?)";
            c = this.rawQuery(sql + type.getFilter(), id_tavolo, id_sala, nconto, id_profilo);
            while(c.moveToNext()){
                // A SUM without GROUP BY always yields exactly one row, so this returns on the
                // first pass.
                return Precision.round(c.getDouble(0),2,0);
            }
        }catch (final Exception ex) {
            this.manageError(ex);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return 0;
    }

    public ArrayList<Turno> getTurniByTavoloAndSala(Tavolo tavolo, boolean considera_solo_conto_stampato) {
        // Uses the table's current conto.
        return getTurniByTavoloAndSala(tavolo.getId(), tavolo.getIdSala(),
                tavolo.getCurrentConto().getConto(), considera_solo_conto_stampato);
    }

    public ArrayList<Turno> getTurniByTavoloAndSala(int id_tavolo, int id_sala, int nconto, boolean considera_solo_conto_stampato) {
        ArrayList<Turno> turni = new ArrayList<>();
        Cursor c = null;
        try {
            // An nconto of 0 drops the conto filter, so turns from every conto of the table are
            // returned. Only movement types P, ME and MR count.
            String whereConto = nconto == 0 ? "" : "nconto=" + nconto + " AND ";
            String sql = "SELECT DISTINCT turno FROM tb_movimenti_risto WHERE id_tavolo= ? AND id_sala = ? " +
                    "AND " + whereConto
                    + (considera_solo_conto_stampato ? "stampato = 1  AND " : "") +
                    "tipo IN ('P','ME','MR') ORDER BY turno ASC ";

            c = this.rawQuery(sql, id_tavolo, id_sala);
            while (c.moveToNext()) {
                turni.add(new Turno(c.getInt(0), "TURNO " + c.getInt(0)));
            }
        } catch (final Exception ex) {
            this.manageError(ex);
            // On failure this returns null rather than an empty list.
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return turni;
    }

    public int countTurni(int id_tavolo, int id_sala, int nconto) {
        Cursor c = null;
        try {
            String whereConto = nconto == 0 ? "" : "nconto=" + nconto + " AND ";
            // Unlike getTurniByTavoloAndSala, this does not filter on stampato. The two counts can
            // therefore differ.
            String sql = "SELECT DISTINCT turno FROM tb_movimenti_risto WHERE id_tavolo=? AND id_sala = ? AND " +
                    (whereConto) +
                    "tipo IN ('P','ME','MR')";

            c = this.rawQuery(sql, id_tavolo, id_sala);
            return c.getCount();
        } catch (final Exception ex) {
            this.manageError(ex);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // On failure this returns 1, not 0.
        return 1;
    }

    public boolean containsMenuFrazzionamentoTavolo(int id_tavolo, int id_sala, int nconto) {
        Cursor c = null;
        try {
            String whereConto = nconto == 0 ? "" : "nconto = " + nconto + " AND ";
            String sql = "SELECT _id FROM tb_movimenti_risto " +
                    "WHERE id_tavolo = ? " +
                    "AND id_sala = ? " +
                    "AND " + whereConto +
                    "id_prodotto IN " +
                    "(SELECT _id FROM tb_prodotti WHERE tipo_menu = " + MenuType.FRAZIONE.ordinal() + ")";

            c = this.rawQuery(sql, id_tavolo, id_sala);

            return c.getCount() > 0;
        } catch (final Exception ex) {
            this.manageError(ex);
        }finally {
            if (c != null){
                c.close();
            }
        }
        return false;
    }

    public boolean checkDifferentListinoMovRisto(int id_tavolo, int id_sala, int nconto, int id_listino) {
        Cursor c = null;
        try {
            String whereConto = nconto == 0 ? "" : "nconto = " + nconto + " AND ";
            // True when any movement of the conto has another listino. MR rows and fraction-menu
            // products are ignored. An nconto of 0 checks every conto of the table.
            String sql = "SELECT _id FROM tb_movimenti_risto " +
                    "WHERE id_tavolo = " + id_tavolo + " AND id_sala = " + id_sala + " AND " + whereConto + "id_listino <> " + id_listino + ""
                    + " AND tipo NOT IN ('MR') AND id_prodotto NOT IN (SELECT _id FROM tb_prodotti WHERE tipo_menu = " + MenuType.FRAZIONE.ordinal() + ")";

            c = this.rawQuery(sql);

            return c.getCount() > 0;
        } catch (final Exception ex) {
            this.manageError(ex);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return false;
    }

    public synchronized void deleteAvanzaTurni(Tavolo tavolo) {
        try {
            // The key is the table and its current conto. The sala is not part of the key.
            this.getWritableDatabase().delete("tb_avanza_turni_tavoli", "id_tavolo=" + tavolo.getId() + " AND nconto=" + tavolo.getCurrentConto().getConto(), null);
        } catch (final Exception ex) {
            this.manageError(ex);
        }
    }

    public synchronized boolean updateAvanzaTurnoByTavoloAndNConto(Tavolo tavolo, int value) {
        boolean result = false;
        try {
            if (tavolo != null) {
                // The row is deleted before the insert, so this method leaves at most one row per
                // table and conto. A null tavolo writes nothing and returns false.
                this.getWritableDatabase().delete("tb_avanza_turni_tavoli", "id_tavolo=" + tavolo.getId() + " AND nconto=" + tavolo.getCurrentConto().getConto(), null);
                ContentValues values = new ContentValues();
                values.put("turno", value);
                values.put("id_tavolo", tavolo.getId());
                values.put("nconto", tavolo.getCurrentConto().getConto());
                result = this.getWritableDatabase().insert("tb_avanza_turni_tavoli", null, values) != -1;
            }
        } catch (final Exception ex) {
            this.manageError(ex);
        }
        return result;
    }

}
