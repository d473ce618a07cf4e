package it.obvedor.wycash.database.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.database.data.cf.CountryTable;
import it.obvedor.wycash.database.data.products.PromoArticoliTable;
import it.obvedor.wycash.database.data.products.PromoTable;
import it.obvedor.wycash.models.UpdateAvailable;
import it.obvedor.wycash.models.cf.Country;
import it.obvedor.wycash.models.filter.FilterPrenotazione;
import it.obvedor.wycash.models.products.promo.Promo;
import it.obvedor.wycash.models.products.promo.PromoArticoli;
import it.obvedor.wycash.models.products.promo.PromozioneProdotto;
import it.obvedor.wycash.models.risto.Booking;
import it.obvedor.wycash.models.users.Cameriere;
import it.obvedor.wycash.models.users.Cassiere;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class DBHandler extends SQLiteOpenHelper {

    private final Context mContext;

    /*
     * **********************************************************************************************
     * A) APPLICAZIONE
     * **********************************************************************************************
     */
    public static DBHandler getInstance(Context context) {
        // The instance held by WycashApplication is preferred. Only when none is held is a new
        // helper built from the given context.
        if (((WycashApplication) context.getApplicationContext()).getDbInstace() == null) {
            return new DBHandler(context);
        } else
            return ((WycashApplication) context.getApplicationContext()).getDbInstace();
    }

    private DBHandler(Context context) {
        // The name comes from resources. Raising SCHEMA_VERSION makes SQLiteOpenHelper take its
        // upgrade path on the next open.
        super(context, context.getString(R.string.databaseName), null, SCHEMA_VERSION);
        this.mContext = context;
        // Only on API level 28 is write-ahead logging turned off, so the database uses the
        // rollback journal there. Every other level keeps the platform default.
        if (Build.VERSION.SDK_INT == 28) setWriteAheadLoggingEnabled(false);
    }

    /**
     * SQLiteOpenHelper calls this only when the database file does not exist yet. Creation must
     * use the db handle passed in. Calling getWritableDatabase from here would reenter the helper
     * while it is opening.
     */
    @Override
    public synchronized void onCreate(SQLiteDatabase db) {
        //Creazione del database da parte del DBHelper
        DBHelper.getInstance(mContext).createDb(db);
    }
/*
     * **********************************************************************************************
     * C) CAMERIERI
     * **********************************************************************************************
     */

    public synchronized int updateCameriere(Cameriere cameriere) {
        try {
            Cameriere temp = getCameriereByPsw(cameriere.getPassword());
            // Passwords must be unique among waiters. A match is rejected with -9 only when it
            // belongs to another id, so saving a waiter with an unchanged password passes.
            if (temp != null && temp.getId() != cameriere.getId())
                //Esiste già un cameriere con la password
                return -9;
            // Returns 0 when a row was updated. Returns -6 when no row has this _id or on
            // exception.
            int status = getWritableDatabase().update("tb_camerieri", CamerieriTable.content(cameriere), "_id = " + cameriere.getId(), null);
            return status > 0 ? 0 : -6;
        } catch (Exception e) {
            manageError(e);
        }
        return -6;
    }
/*
     * **********************************************************************************************
     * G) PRODOTTI
     * **********************************************************************************************
     */

    /**
     * Ritorna il codice prodotto più alto più uno
     * @return il codice massimo inserito più uno
     */
    public String getLastAddedCode() {
        // round() turns the text code into a number, so the maximum is numeric, not alphabetical.
        // With codes "9" and "15" the result is 16. In SQLite non-numeric codes round to 0, so
        // they never raise the maximum.
        String select = "SELECT MAX(round(codice))+1 from tb_prodotti";
        Cursor cursor = null;
        try {
            cursor = rawQuery(select, null);
            long codice = 0;
            while (cursor.moveToNext()) {
                codice = cursor.getLong(0);
            }
            // When the query yields 0, the first code handed out is "1". On error the result is an
            // empty string, not a code.
            return String.valueOf(codice == 0 ? ++codice : codice);
        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return "";
    }
/*
     * **********************************************************************************************
     * H) FATTURE
     * **********************************************************************************************
     */

    public ArrayList<Integer> fattureSdiDuplicate() {
        ArrayList<Integer> fatture = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Returns every copy of a duplicated id_sdi, not just the extras. With three invoices
            // sharing one id_sdi, all three _id values come back. Empty and NULL id_sdi never
            // count, because their length is 0 or NULL.
            cursor = rawQuery("SELECT _id FROM tb_fatture WHERE id_sdi IN (SELECT id_sdi FROM tb_fatture WHERE length(id_sdi) > 0 GROUP BY id_sdi HAVING COUNT(id_sdi) > 1)");
            while (cursor.moveToNext()) {
                fatture.add(cursor.getInt(0));
            }
        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return fatture;
    }

    /**
     * Elenca le fatture di cui controllare lo stato
     *
     * @param idSoftware id del software
     * @return lista di fatture id da controllare
     */
    public ArrayList<Integer> fattureToCheckStatus(int idSoftware) {
        ArrayList<Integer> fatture = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The parenthesis opened here is closed after the optional OR. That keeps the OR
            // branch inside the status test and outside the vrid and id_cliente conditions. The
            // inner join also drops invoices whose client row is missing.
            String select = "SELECT tb_fatture._id FROM tb_fatture INNER JOIN tb_clienti ON tb_fatture.id_cliente=tb_clienti._id WHERE tb_fatture.vrid > 0 AND tb_fatture.id_cliente > 0 AND (tb_fatture.stato_invio_sdi IN ('In coda di elaborazione','Inviata allo sdi')";
            if (idSoftware == 3) {
                // For idSoftware 3 only, invoices of clients with tipo_soggetto 4 stay under check
                // in these two later states as well.
                select += " OR (tb_clienti.tipo_soggetto=4 AND tb_fatture.stato_invio_sdi IN('Ricevuta di consegna','Notifica di mancata consegna'))";
            }
            select += ")";
            cursor = rawQuery(select);
            while (cursor.moveToNext()) {
                fatture.add(cursor.getInt(0));
            }
        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return fatture;
    }

    /**
     * Controlla se esiste una fattura da trasmettere al sistema di fatturazione
     * @return true se esiste almeno una fattura da trasmettere
     */
    public boolean checkFattureToTransmit() {
        Cursor cursor = null;
        try {
            // LIMIT 1 caps the count at 0 or 1. An id_sdi that is NULL does not satisfy
            // length(id_sdi) = 0, so such an invoice is not counted.
            cursor = rawQuery("SELECT _id FROM tb_fatture WHERE vrid = 0 AND length(id_sdi) = 0 AND id_cliente > 0 LIMIT 1");
            int rows = cursor.getCount();
            return rows == 1;
        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return false;
    }
/*
     * **********************************************************************************************
     * M) PARAMETRI CF
     * **********************************************************************************************
     */

    public Country getCountryByISO2(String iso2) {
        Cursor cursor = null;
        try {
            String select = CountryTable.select().append(" WHERE ").append("iso2").append(" = ?").toString();
            // If several rows share the code, the last one read is returned. With none, or on
            // error, the result is null.
            cursor = rawQuery(select, iso2);
            Country country = null;
            while (cursor.moveToNext())
                country = CountryTable.cursor(cursor);
            return country;
        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }
    /*
     * **********************************************************************************************
     * U) CHANGELOGS
     * **********************************************************************************************
     */

    public ArrayList<UpdateAvailable> getChangelogs() {
        ArrayList<UpdateAvailable> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            String select = String.valueOf(ChangelogsTable.select());
            select += " ORDER BY created DESC";
            cursor = rawQuery(select);
            while (cursor.moveToNext()) {
                list.add(ChangelogsTable.cursor(cursor));
            }
        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * Check if the changelog is in list
     *
     * @param changelog UpdateAvailable object
     * @return true if changelog exists
     */
    public boolean existsChangelogByVersion(UpdateAvailable changelog) {
        Cursor cursor = null;
        try {
            String select = String.valueOf(ChangelogsTable.select());
            select += " WHERE versione= ?";
            select += " LIMIT 1";
            // Match is on versione only, and title and notes are ignored.
            cursor = rawQuery(select, changelog.getVersione());
            int rows = cursor.getCount();
            return rows > 0;
        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return false;
    }

    public synchronized boolean newChangelog(UpdateAvailable changelog) {
        try {
            ContentValues values = new ContentValues();
            values.put("titolo", changelog.getTitle());
            values.put("versione", changelog.getVersione());
            values.put("changelog", changelog.getNote());
            // created is always today's date at insert, not a value from the changelog.
            // getChangelogs orders by this field.
            values.put("created", DateController.internToday());
            long idChangelog = getWritableDatabase().insert("tb_changelogs", null, values);
            // insert returns -1 on failure, so false means no row was added.
            return idChangelog != -1;
        } catch (Exception ex) {
            manageError(ex);
        }
        return false;
    }
    /*
     * **********************************************************************************************
     * B) TABELLE E COLONNE
     * **********************************************************************************************
     */
    private static final int SCHEMA_VERSION = 1185;
    /*
     * **********************************************************************************************
     * C) CAMERIERI
     * **********************************************************************************************
     */

    public synchronized int creaCameriere(Cameriere cameriere) {
        try {
            Cameriere temp = getCameriereByPsw(cameriere.getPassword());
            // On creation any existing owner of the password is a conflict, since the new waiter
            // has no id to compare.
            if (temp != null)
                //Esiste già un cameriere con la password
                return -9;
            ContentValues values = CamerieriTable.content(cameriere);
            long id = getWritableDatabase().insert("tb_camerieri", null, values);
            // Possible results are 0 on success, -1 when the insert fails, -9 for a duplicate
            // password, and -6 on exception.
            return (id != -1) ? 0 : (int) id;
        } catch (Exception e) {
            manageError(e);
        }
        return -6;
    }

    /*
     * **********************************************************************************************
     * F) CASSIERI
     * **********************************************************************************************
     */

    public synchronized int creaCassiere(Cassiere cassiere, boolean edit) {
        try {
            Cassiere temp = getCassiere(0, cassiere.getPassword());

            // When creating, any cashier with the same password rejects the call.
            if (!edit && temp != null)
                //esiste un cassiere con la stessa password
                return -9;

            // When editing, a match is allowed only if it is this same cashier.
            if (temp != null && cassiere.getId() != temp.getId())
                //Esiste già un cassiere con la password
                return -9;
            ContentValues values = CassieriTable.contentValues(cassiere);
            if (!edit) {
                long id = getWritableDatabase().insert("tb_cassieri", null, values);
                return (id == -1) ? -6 : 0;
            } else {
                int status = getWritableDatabase().update("tb_cassieri", values, "_id = " + cassiere.getId(), null);
                return (status <= 0) ? -6 : 0;
            }
        } catch (Exception e) {
            manageError(e);
        }
        // An exception yields -2, while write failures above yield -6.
        return -2;
    }
    /*
     * **********************************************************************************************
     * E) PRENOTAZIONI
     * **********************************************************************************************
     */

    public synchronized ArrayList<Booking> getAllBookings(FilterPrenotazione filter) {
        ArrayList<Booking> bookings = new ArrayList<>();
        Cursor cursor = null;
        try {
            String select = "SELECT tb_prenotazioni._id,tb_prenotazioni.id_tavolo,tb_prenotazioni.id_sala,tb_prenotazioni.id_cliente,tb_prenotazioni.ora,tb_prenotazioni.data,tb_prenotazioni.num_persone,tb_prenotazioni.note,tb_clienti_prenotazioni.surname || ' ' || tb_clienti_prenotazioni.name as cliente,tb_tavoli.descrizione_originale,tb_sale.descrizione FROM tb_prenotazioni INNER JOIN tb_clienti_prenotazioni ON tb_prenotazioni.id_cliente=tb_clienti_prenotazioni._id INNER JOIN tb_tavoli ON tb_prenotazioni.id_tavolo=tb_tavoli._id INNER JOIN tb_sale ON tb_prenotazioni.id_sala=tb_sale._id";
            // parametri della query, nell'ordine dei segnaposto
            ArrayList<String> args = new ArrayList<>();

            // A null filter returns all bookings, with no WHERE clause.
            if (filter != null) {
                // 1=1 permette di accodare ogni condizione con AND
                StringBuilder where = new StringBuilder(" WHERE 1=1");
                String dataInizio = DateController.getInstance(mContext).toInternationalData(filter.getDataInizio());
                String dataFine = DateController.getInstance(mContext).toInternationalData(filter.getDataFine());
                // The date range applies only when both ends convert to non-empty strings. BETWEEN
                // includes both ends.
                if (dataInizio != null && dataFine != null && !dataFine.isEmpty() && !dataInizio.isEmpty()) {
                    where.append(" AND data BETWEEN '").append(dataInizio).append("' AND '").append(dataFine).append("'");
                }
                // An id of 0 means no filter on room (and below, on table).
                if (filter.getIdSala() != 0) {
                    where.append(" AND tb_prenotazioni.id_sala=").append(filter.getIdSala());
                }
                if (filter.getIdTavolo() != 0) {
                    where.append(" AND tb_prenotazioni.id_tavolo=").append(filter.getIdTavolo());
                }
                if (!StringUtils.isEmpty(filter.getCustomer())) {
                    where.append(" AND (tb_clienti_prenotazioni.surname LIKE ? OR name LIKE ?)");
                    // The same pattern is added twice, one for each placeholder, in placeholder
                    // order.
                    args.add("%" + filter.getCustomer() + "%");
                    args.add("%" + filter.getCustomer() + "%");
                }
                select += where.toString();
            }
            select += " ORDER BY time(tb_prenotazioni.ora) asc";
            cursor = rawQuery(select, args.toArray(new String[0]));
            while (cursor.moveToNext()) {
                // The constructor takes num_persone (column 6) before ora and data (columns 4 and
                // 5). Keep this mapping in step with the SELECT column order.
                Booking booking = new Booking(
                        cursor.getInt(0),
                        cursor.getInt(1),
                        cursor.getInt(2),
                        cursor.getInt(3),
                        cursor.getInt(6),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getString(7),
                        cursor.getString(8),
                        cursor.getString(9),
                        cursor.getString(10)
                );
                bookings.add(booking);
            }
            // A query error returns null, unlike the empty list of the other readers.
            return bookings;
        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }
    /*
     * **********************************************************************************************
     * PP) RAGGRUPPAMENTI
     * **********************************************************************************************
     */

    /**
     * Sposta un raggruppamento di un tallon ad altro raggruppamento
     *
     * @param idRaggruppamentoFrom id del raggruppamento di partenza
     * @param idRaggruppamentoTo   id del nuovo raggruppamento
     * @return true se la query va a buon fine, false altrimenti
     */
    public synchronized boolean spostaRaggruppamentoTallonByTallon(int idRaggruppamentoTo, int idRaggruppamentoFrom) {
        // Parameter order is destination first, then source. Every product whose id_tallon equals
        // the source is moved. The result is false when no product matched.
        try {
            ContentValues values = new ContentValues();
            values.put("id_tallon", idRaggruppamentoTo);
            String where = "id_tallon = " + idRaggruppamentoFrom;

            // The product cache is cleared before the update runs. It is cleared even when the
            // update then fails or moves nothing.
            WycashApplication.clearProducts();
            return getWritableDatabase().update("tb_prodotti", values, where, null) > 0;
        } catch (Exception ex) {
            manageError(ex);
            return false;
        }
    }

    /**
     * Sposta i prodotti di una lista di categorie ad un raggruppamento
     *
     * @param idRaggruppamentoTo id del nuovo raggruppamento
     * @param strRaggruppamentos id delle categorie nel formato 1,2,3 SENZA PARENTESI
     * @return true se query va a buon fine, false altrimenti
     */
    public synchronized boolean spostaRaggruppamentoTallonByCategorie(int idRaggruppamentoTo, String strRaggruppamentos) {
        try {
            ContentValues values = new ContentValues();
            values.put("id_tallon", idRaggruppamentoTo);
            // The id list is placed verbatim inside the parentheses, so it must be a comma list
            // such as 1,2,3 without brackets. An empty string gives an empty IN list, which SQLite
            // treats as matching nothing, so the result is false.
            String where = "id_categoria IN ( " + strRaggruppamentos + ")";
            WycashApplication.clearProducts();
            return getWritableDatabase().update("tb_prodotti", values, where, null) > 0;
        } catch (Exception ex) {
            manageError(ex);
            return false;
        }
    }
    /*
     * **********************************************************************************************
     * J) PROMOZIONI
     * **********************************************************************************************
     */

    public synchronized boolean deletePromo(Promo promozione) {
        try {
            // Returns true even when no row matched the id.
            getWritableDatabase().delete("tb_promo", "_id =  " + promozione.getId(), null);
            getWritableDatabase().delete("tb_promo_articoli", "id_promo = " + promozione.getId(), null);
            return true;
        } catch (Exception ex) {
            manageError(ex);
        }
        return false;
    }

    public synchronized int newOrEditPromo(Promo promozione, ArrayList<PromoArticoli> promoArticoli) {
        try {
            // An id above 0 means edit, otherwise insert.
            boolean update = promozione.getId() > 0;
            ContentValues values = PromoTable.create(promozione);
            long idPromo = promozione.getId();
            // On edit the update result is not checked and idPromo keeps the existing id. On
            // insert a conflict returns -1, which leads to -555.
            if (update)
                getWritableDatabase().update("tb_promo", values, "_id = " + promozione.getId(), null);
            else
                idPromo = getWritableDatabase().insertWithOnConflict("tb_promo", null, values, SQLiteDatabase.CONFLICT_FAIL);
            if (idPromo > 0) {
                // A null list leaves the promo's articles untouched.
                if (promoArticoli != null) {
                    String ids = "(" + Utils.joinString(",", promoArticoli, item -> String.valueOf(item.getId())) + ")";
                    // Stale articles are deleted before the loop inserts new ones. The new rows
                    // get ids that are not in the list, so deleting afterwards would wipe out the
                    // articles just added. Only rows of this promo are touched.
                    getWritableDatabase().delete("tb_promo_articoli", "_id NOT IN " + ids + " AND id_promo = " + idPromo, null);
                    for (PromoArticoli promoArticolo : promoArticoli) {
                        values = PromoArticoliTable.create(promoArticolo, idPromo);
                        // Rows with an id are updated in place. All others are inserted under
                        // idPromo, which is the new id for a fresh promo.
                        if (promoArticolo.getId() > 0)
                            getWritableDatabase().update("tb_promo_articoli", values, "_id = " + promoArticolo.getId(), null);
                        else
                            getWritableDatabase().insertWithOnConflict("tb_promo_articoli", null, values, SQLiteDatabase.CONFLICT_FAIL);
                    }
                }
                return 0;
            }
            return -555;
        } catch (Exception ex) {
            manageError(ex);
        }
        return -2;
    }

    public PromozioneProdotto getPromozioniByIdProdotto(long idProdotto, boolean fidelizzati) {
        Cursor cursor = null;
        PromozioneProdotto promozione = null;
        try {
            // date() drops any time part, so a promo is active on both its start and its end day
            // inclusive.
            StringBuilder select = new StringBuilder("SELECT tb_promo_articoli.tipo,tb_promo_articoli.perc_sconto,tb_promo_articoli.prezzo_off FROM tb_promo_articoli INNER JOIN tb_promo ON tb_promo_articoli.id_promo = tb_promo._id WHERE date(tb_promo.inizio) <= date('");
            select.append(DateController.internTodayDate());
            select.append("') AND date(tb_promo.fine) >= date('").append(DateController.internTodayDate());
            select.append("') AND tb_promo_articoli.id_articolo = ").append(idProdotto);
            select.append(" AND tb_promo.abilitato = 1");
            // Without fidelizzati, loyalty-only promos are excluded. With it, both kinds qualify.
            if (!fidelizzati)
                select.append(" AND tb_promo.fidelizzati = 0");
            cursor = rawQuery(select.toString());
            // With several matching rows the last one read wins, and there is no ORDER BY to fix
            // which. With none the result is null.
            while (cursor.moveToNext()) {
                promozione = new PromozioneProdotto(cursor.getInt(0), cursor.getDouble(1), cursor.getDouble(2));
            }
            return promozione;
        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return promozione;
    }

    public ArrayList<Promo> getPromo() {
        ArrayList<Promo> listPromo = new ArrayList<>();
        Cursor cursor = null;
        try {
            String select = PromoTable.select().toString();
            cursor = rawQuery(select);
            while (cursor.moveToNext()) {
                Promo promo = PromoTable.cursor(cursor);
                listPromo.add(promo);
            }
        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return listPromo;
    }

    public ArrayList<PromoArticoli> getPromoArticoliByID(int idPromo) {
        ArrayList<PromoArticoli> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The id_promo filter sits in the ON clause of an inner join, which acts like WHERE.
            // Articles whose product no longer exists are left out.
            String select = "SELECT tb_promo_articoli._id,tb_promo_articoli.id_articolo,tb_promo_articoli.prezzo_off,tb_promo_articoli.prendi,tb_promo_articoli.paghi,tb_promo_articoli.perc_sconto,tb_promo_articoli.tipo,tb_prodotti.codice,tb_prodotti.descrizione FROM tb_promo_articoli INNER JOIN tb_prodotti ON tb_promo_articoli.id_promo = ? AND tb_promo_articoli.id_articolo = tb_prodotti._id ORDER BY tb_promo_articoli._id";
            cursor = rawQuery(select, idPromo);
            while (cursor.moveToNext()) {
                PromoArticoli promo = new PromoArticoli(cursor.getInt(0), idPromo, cursor.getInt(1), cursor.getDouble(2), cursor.getDouble(3), cursor.getDouble(4), cursor.getDouble(5), cursor.getInt(6), cursor.getString(7), cursor.getString(8));
                list.add(promo);
            }
        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }
    /*
     * **********************************************************************************************
     * K) ALTRE FUNZIONI
     * **********************************************************************************************
     */

    public double getPriceByProductIdAndIdListino(long idProdotto, int idListino) {
        Cursor cursor = null;
        try {
            String select = "SELECT importo FROM cl_prezzi WHERE id_listino = ? AND id_prodotto = ? LIMIT 1";
            cursor = rawQuery(select, idListino, idProdotto);
            double price;
            // No row and an error both return 0, the same as a stored price of zero.
            if (cursor.moveToNext()) {
                price = cursor.getDouble(0);
                // arrotondamento a 2 decimali, modalità 4 (half up)
                return Precision.round(price, 2, 4);
            }
        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return 0;
    }
}
