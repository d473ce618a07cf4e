package it.obvedor.wycash.database.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.models.customer.Cliente;
import it.obvedor.wycash.models.customer.Destinazione;
import it.obvedor.wycash.models.customer.RiferimentoAmministrativo;
import it.obvedor.wycash.models.filter.FilterItemFattura;
import it.obvedor.wycash.models.ftpa.FTPAData;
import it.obvedor.wycash.models.ftpa.Fattura;
import it.obvedor.wycash.models.ftpa.PagamentoFTPA;
import it.obvedor.wycash.models.ftpa.RiferimentoOrdineFattura;
import it.obvedor.wycash.models.risto.Tavolo;
import java.util.ArrayList;
import java.util.Date;

public class DBHandler extends SQLiteOpenHelper {

    private final Context mContext;

    /**
     * Returns one page of invoices, newest first, together with the total match count. A null
     * filter lists every invoice.
     */
    public synchronized SparseArray<ArrayList<Fattura>> getElencoFatture(FilterItemFattura filterItemFattura, int limit) {
        Cursor restFatture = null;
        ArrayList<Fattura> elencoFatture = new ArrayList<>();
        SparseArray<ArrayList<Fattura>> arrayList = new SparseArray<>();
        try {
            String query;
            ArrayList<String> args = new ArrayList<>();
            query = "SELECT tb_fatture._id,tb_fatture.numero_scontrino,tb_fatture.id_cassiere,tb_fatture.numero_fattura," +
                    "tb_fatture.id_cliente,tb_fatture.id_venban,tb_fatture.serie_fattura,tb_fatture.data_fattura," +
                    "tb_fatture.importo,tb_fatture.list_of_venban_id,tb_fatture.rf_printed,tb_fatture.stato_invio_sdi," +
                    "tb_fatture.errori_sdi,tb_fatture.stato_conservazione_sdi,tb_fatture.id_sdi,tb_fatture.vrid," +
                    "tb_fatture.local_xml_filename,tb_fatture.fattura_diretta,tb_fatture.id_pagamento_ftpa," +
                    "tb_fatture.nota_credito,tb_clienti._id,tb_clienti.country_id," +
                    "(case tb_clienti.tipo_soggetto WHEN 1 THEN tb_clienti.cognome || ' ' || tb_clienti.nome else tb_clienti.ragione_sociale end) as ragione_sociale," +
                    "tb_clienti.indirizzo,tb_clienti.cap,tb_clienti.provincia,tb_clienti.city,tb_clienti.phone," +
                    "tb_clienti.fax,tb_clienti.piva,tb_clienti.cf,tb_clienti.note,tb_clienti.email," +
                    "tb_clienti.tipo_soggetto,tb_clienti.pec,tb_clienti.codice_destinatario,tb_clienti.nome," +
                    "tb_clienti.cognome,tb_clienti.split_payment,tb_clienti.default_paymemt,tb_fatture.totale_pagare," +
                    "tb_fatture.split_payment,tb_fatture.riferimento_ordine,tb_fatture.data_ordine,tb_fatture.cig," +
                    "tb_fatture.cup,tb_fatture.riferimento_amministrativo," +
                    "tb_fatture.descrizione_riferimento_amministrativo,tb_clienti.gyb_code," +
                    "tb_fatture.gyb_recover_code,tb_fatture.ref_nota_credito,tb_fatture.transaction_id_gyb," +
                    "tb_fatture.id_destinazione FROM tb_fatture INNER JOIN tb_clienti ON tb_fatture.id_cliente = tb_clienti._id";
            if (filterItemFattura != null) {

                String cliente = String.valueOf(filterItemFattura.getCliente());
                // When a filter is given, the customer text is always applied and bound once per
                // placeholder, so args order must match the placeholders. Empty text gives the
                // pattern '%%', which matches any non-null value.
                query += " WHERE (tb_clienti.nome LIKE '%' || ? || '%'";
                query += " OR tb_clienti.cognome LIKE '%' || ? || '%'";
                query += " OR ragione_sociale LIKE '%' || ? || '%')";
                args.add(cliente);
                args.add(cliente);
                args.add(cliente);

                if (!filterItemFattura.getDataAl().isEmpty() || !filterItemFattura.getDataDal().isEmpty()) {
                    // data_fattura is stored as dd/MM/yyyy. The substr calls rebuild it as
                    // yyyy-MM-dd so date() and BETWEEN compare chronologically. The two bound
                    // values must use the same yyyy-MM-dd form. Both bounds are bound whenever
                    // either one is set.
                    query += " AND date(substr(tb_fatture.data_fattura,7,4) || '-' || substr(tb_fatture.data_fattura,4,2) || '-' || substr(tb_fatture.data_fattura,1,2)) BETWEEN ? AND ?";
                    args.add(String.valueOf(filterItemFattura.getDataDal()));
                    args.add(String.valueOf(filterItemFattura.getDataAl()));
                }

                if (!filterItemFattura.getIdSdi().isEmpty()) {
                    query += " AND id_sdi = ?";
                    args.add(filterItemFattura.getIdSdi());
                }

                // "Tutti" adds no condition. "Documenti da inviare" selects invoices with empty
                // send state and no local XML, and binds nothing. Any other value is compared
                // literally against stato_invio_sdi.
                if (!filterItemFattura.getStatoSdi().equalsIgnoreCase("Tutti")) {
                    if (filterItemFattura.getStatoSdi().equalsIgnoreCase("Documenti da inviare")) {
                        query += " AND (LENGTH(stato_invio_sdi) = 0 AND LENGTH(local_xml_filename) = 0)";
                    } else {
                        query += " AND stato_invio_sdi = ?";
                        args.add(filterItemFattura.getStatoSdi());
                    }
                }

                // Zero or a negative number means no filter on the invoice number.
                if (filterItemFattura.getNumero() > 0) {
                    query += " AND numero_fattura = " + filterItemFattura.getNumero();
                }

            }

            String[] selectionArgs = args.toArray(new String[0]);

            //Aggiungo l'ordinamento personalizzato
            query += " ORDER BY date(substr(tb_fatture.data_fattura,7,4) || '-' || substr(tb_fatture.data_fattura,4,2) || '-' || substr(tb_fatture.data_fattura,1,2)) DESC," +
                    "(tb_fatture.numero_fattura+ 0) DESC," +
                    "tb_fatture.serie_fattura DESC," +
                    "tb_fatture._id DESC";

            // The same query runs twice: first without LIMIT so getCount() gives the full match
            // count, then with LIMIT for the page itself. LIMIT must be appended only after the
            // count is taken.
            restFatture = rawQuery(query, selectionArgs);
            // total number of matching invoices, before the LIMIT is applied
            int totale = restFatture.getCount();
            query += " LIMIT " + limit;
            restFatture.close();
            restFatture = rawQuery(query, selectionArgs);
            while (restFatture.moveToNext()) {
                // Column indices follow the SELECT list order, so adding or moving a column shifts
                // every index below it. Index 22 is the computed name: "cognome nome" when
                // tipo_soggetto is 1, otherwise ragione_sociale. Each row also runs further
                // lookups for payment, references and destinations.
                Fattura fattura = new Fattura(
                        restFatture.getInt(0),
                        restFatture.getInt(1),
                        restFatture.getInt(2),
                        restFatture.getInt(10),
                        restFatture.getInt(17),
                        restFatture.getInt(15),
                        restFatture.getInt(19),
                        restFatture.getInt(3),
                        restFatture.getLong(4),
                        restFatture.getLong(5),
                        restFatture.getString(6),
                        restFatture.getString(7),
                        restFatture.getString(9),
                        restFatture.getString(11),
                        restFatture.getString(12),
                        restFatture.getString(13),
                        restFatture.getString(14),
                        restFatture.getString(16),
                        restFatture.getDouble(8),
                        getPagamentiFtpaBy(restFatture.getInt(18)),
                        new Cliente(restFatture.getLong(20),
                                restFatture.getInt(21),
                                restFatture.getString(22),
                                restFatture.getString(23),
                                restFatture.getString(24),
                                restFatture.getString(25),
                                restFatture.getString(26),
                                restFatture.getString(27),
                                restFatture.getString(28),
                                restFatture.getString(29),
                                restFatture.getString(30),
                                restFatture.getString(31),
                                restFatture.getString(32),
                                restFatture.getInt(33),
                                restFatture.getString(34),
                                restFatture.getString(35),
                                restFatture.getString(36),
                                restFatture.getString(37),
                                getRiferimentiAmministrativiByCliente(restFatture.getLong(20)),
                                restFatture.getInt(38) == 1,
                                restFatture.getInt(39),
                                restFatture.getInt(48),
                                getDestinazioniBy(restFatture.getLong(20))),
                        restFatture.getDouble(40),
                        restFatture.getInt(41) == 1,
                        new FTPAData(restFatture.getString(44),
                                restFatture.getString(45),
                                new RiferimentoAmministrativo(restFatture.getString(46), restFatture.getString(47), true),
                                new RiferimentoOrdineFattura(restFatture.getString(42), restFatture.getString(43))),
                        restFatture.getString(49),
                        restFatture.getLong(50),
                        restFatture.getLong(51),
                        getDestinazioniByid(restFatture.getLong(52)));
                // Replaces the customer built from the joined columns with the one returned by
                // getClienteById.
                fattura.setCliente(getClienteById(fattura.getIdCliente()));
                elencoFatture.add(fattura);

            }

            // The result holds a single entry: its key is the total number of matches and its
            // value is the page of at most limit invoices. With no matches this is key 0 with an
            // empty list.
            arrayList.append(totale, elencoFatture);
        } catch (Exception e) {
            // On any error this returns null rather than an empty result, so callers must handle
            // null.
            manageError(e);
            return null;
        } finally {
            if (restFatture != null)
                restFatture.close();
        }
        return arrayList;
    }

    /**
     * On error the list holds whatever rows were read before it, possibly none.
     */
    public ArrayList<PagamentoFTPA> getPagamentiFtpa() {

        ArrayList<PagamentoFTPA> arrayList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = rawQuery(PagamentoFtpaTable.select());
            while (cursor.moveToNext()) {
                PagamentoFTPA pagamentoFTPA = PagamentoFtpaTable.cursor(cursor);
                arrayList.add(pagamentoFTPA);
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) cursor.close();
        }

        return arrayList;
    }

    /**
     * Returns the first payment with this id, or null when none exists or the query fails.
     */
    public PagamentoFTPA getPagamentiFtpaBy(int id) {

        Cursor cursor = null;
        try {
            cursor = rawQuery(PagamentoFtpaTable.select() + " WHERE _id = ?", Integer.valueOf(id));
            if (cursor.moveToNext()) {
                return PagamentoFtpaTable.cursor(cursor);
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) cursor.close();
        }

        return null;
    }

    /**
     * True only when at least one row was removed.
     */
    public synchronized boolean deletePagamentoFtpa(PagamentoFTPA pagamentoFTPA) {
        try {
            SQLiteDatabase wdb = getWritableDatabase();
            return wdb.delete("tb_pagamento_ftpa", "_id = ?", new String[]{
                    String.valueOf(pagamentoFTPA.getId())}) > 0;
        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }

    public synchronized boolean saveUpdatePagamentoFtpa(PagamentoFTPA pagamentoFTPA) {
        try {

            ContentValues values = PagamentoFtpaTable.cv(pagamentoFTPA);

            // An id of 0 marks a payment not yet stored, so it is inserted; any other id updates
            // the existing row. The result is true when a row id was returned or rows changed.
            if (pagamentoFTPA.getId() == 0) {
                return getWritableDatabase().insertWithOnConflict("tb_pagamento_ftpa", null, values, SQLiteDatabase.CONFLICT_REPLACE) > 0;
            } else {
                return getWritableDatabase().updateWithOnConflict("tb_pagamento_ftpa", values, "_id = " +
                        pagamentoFTPA.getId(), null, SQLiteDatabase.CONFLICT_REPLACE) > 0;
            }
        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }

    /**
     * Returns an empty list when the customer has no destinations or the query fails.
     */
    public ArrayList<Destinazione> getDestinazioniBy(long idCliente) {

        ArrayList<Destinazione> tmp = new ArrayList<>();
        Cursor cursor = null;
        try {
            StringBuilder query = DestinazioniClientiTable.select().append(" WHERE ").append
                    ("id_cliente").append(" = ?");

            cursor = rawQuery(query.toString(), Long.valueOf(idCliente));

            while (cursor.moveToNext()) {
                Destinazione destinazione = DestinazioniClientiTable.cursor(cursor);
                tmp.add(destinazione);
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return tmp;
    }

    /**
     * Returns null when no destination has this id or the query fails.
     */
    public Destinazione getDestinazioniByid(long id) {
        Cursor cursor = null;
        try {
            StringBuilder query = DestinazioniClientiTable.select().append(" WHERE ").append
                    ("_id").append(" = ?");

            cursor = rawQuery(query.toString(), Long.valueOf(id));

            if (cursor.moveToNext()) {
                return DestinazioniClientiTable.cursor(cursor);
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns true only when no invoice refers to the destination. An error also returns false, so
     * a failed check blocks the deletion.
     */
    public boolean checkCanDeleteDestinazione(long idDestinazione) {
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT * FROM tb_fatture WHERE id_destinazione = ?", new String[]{String.valueOf(idDestinazione)});
            return cursor.getCount() == 0;
        } catch (Exception e) {
            manageError(e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public ArrayList<RiferimentoAmministrativo> getRiferimentiAmministrativiByCliente(long idCliente) {
        ArrayList<RiferimentoAmministrativo> tmp = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Default references come first, then the rest by description.
            String query = RiferimentiAmministrativiTable.select()
                    + " WHERE id_cliente= ? ORDER BY predefinito DESC,descrizione";
            cursor = rawQuery(query, Long.valueOf(idCliente));

            while (cursor.moveToNext()) {
                RiferimentoAmministrativo riferimento = RiferimentiAmministrativiTable.cursor(cursor);
                tmp.add(riferimento);
            }

        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return tmp;
    }

    /**
     * Returns the time in milliseconds of the earliest movement on the table and room. It returns
     * 0 when no date is parsed or on any error.
     */
    public synchronized long getFirstOperationByTavoloAndSala(int idTavolo, int idSala, int idContoSelected) {

        long ora = 0;
        Cursor cursor = null;
        try {
            StringBuilder query = new StringBuilder("SELECT MIN( datavar) FROM tb_movimenti_risto WHERE id_tavolo= ? AND id_sala= ?");

            // 0 means all accounts; any other value limits the search to that account number.
            query.append(idContoSelected == 0 ? "" : " AND nconto = " + idContoSelected);

            cursor = rawQuery(query.toString(), Integer.valueOf(idTavolo), Integer.valueOf(idSala));

            // MIN always yields exactly one row, so this loop runs once.
            while (cursor.moveToNext()) {
                Date d = DateController.getInternationalPattern().parse(cursor.getString(0));
                if (d != null)
                    ora = d.getTime();
            }
        } catch (Exception e) {
            manageError(e);
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ora;
    }

    /**
     * Same as above, across all accounts of the table.
     */
    public synchronized long getFirstOperationByTavoloAndSala(int idTavolo, int idSala) {
        return getFirstOperationByTavoloAndSala(idTavolo, idSala, 0);
    }

    /**
     * Returns the time of the latest movement, formatted as hours without seconds. It returns an
     * empty string when the table has no movements or on error.
     */
    public synchronized String getLastOperationFromTavoloAndSala(int idTavolo, int idSala) {
        Date d = null;
        String h = "";
        Cursor cursor = null;
        try {
            String query = "SELECT MAX(datavar) FROM tb_movimenti_risto WHERE id_tavolo = ? AND id_sala = ?";

            cursor = rawQuery(query, Integer.valueOf(idTavolo), Integer.valueOf(idSala));

            // MAX gives a NULL value when there are no movements, so parsing is skipped in that
            // case.
            if (cursor.moveToNext() && cursor.getString(0) != null) {
                d = DateController.getInternationalPattern().parse(cursor.getString(0));
                h = DateController.getInstance(mContext).getCurrentPatternHourNoSec().format(d);
            }
        } catch (Exception e) {
            manageError(e);
            return "";
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return h;
    }

    /**
     * Uses the table's current account number, so the table must have a current account.
     */
    public int getCopertiFromTavoloAndSala(Tavolo tavolo) {
        return getCopertiFromTavoloAndSala(tavolo.getId(), tavolo.getIdSala(), tavolo.getCurrentConto().getConto());
    }
}
