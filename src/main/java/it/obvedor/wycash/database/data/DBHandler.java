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
import android.util.SparseArray;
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
import it.obvedor.wycash.models.risto.Conto;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.vendita.Venban;
import java.text.ParseException;
import java.util.HashMap;
import org.json.JSONArray;
import android.text.TextUtils;
import android.util.LongSparseArray;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.modelli.TypePrinter;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Variante;
import java.util.List;
import org.json.JSONObject;
import it.obvedor.wycash.database.data.cf.ConfPosTable;
import it.obvedor.wycash.database.data.products.ScorteTable;
import it.obvedor.wycash.models.products.Barcode;
import it.obvedor.wycash.models.products.PulsanteGui;
import it.obvedor.wycash.database.data.cf.FormePagamentoTable;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.evalue.WyPlateform;
import it.obvedor.wycash.models.RPD_Prodotti;
import it.obvedor.wycash.database.data.cf.ConfiColoriTable;
import it.obvedor.wycash.database.data.cf.ConfigurationTable;
import it.obvedor.wycash.database.data.cf.StampantiTable;
import it.obvedor.wycash.evalue.ConfColori;
import it.obvedor.wycash.evalue.RicercaColoriType;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.cf.ConfigurazioneColori;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.pos.AbstractPosCF;
import it.obvedor.wycash.models.customer.Cliente;
import it.obvedor.wycash.models.customer.Destinazione;
import it.obvedor.wycash.models.customer.RiferimentoAmministrativo;
import it.obvedor.wycash.models.filter.FilterItemFattura;
import it.obvedor.wycash.models.ftpa.FTPAData;
import it.obvedor.wycash.models.ftpa.PagamentoFTPA;
import it.obvedor.wycash.models.ftpa.RiferimentoOrdineFattura;
import java.util.Date;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.ItemAdvMonitor;
import it.obvedor.wycash.models.filter.FilterItemOrdiniWydelivery;
import it.obvedor.wycash.models.order.OrdineBodyWydelivery;
import it.obvedor.wycash.models.order.OrdineVarianteWydelivery;
import it.obvedor.wycash.models.order.OrdineWydelivery;
import java.util.concurrent.ConcurrentLinkedDeque;
import it.obvedor.wycash.evalue.MenuType;
import it.obvedor.wycash.evalue.MovTypeConto;
import it.obvedor.wycash.models.TastoFunzione;
import it.obvedor.wycash.models.risto.Turno;
import java.math.BigDecimal;
import java.util.Locale;
import it.obvedor.wycash.models.ChiusuraFiscaleRT;
import it.obvedor.wycash.models.Nota;
import it.obvedor.wycash.models.risto.Commento;
import it.obvedor.wycash.models.stats.RF_ItemCategorie;
import it.obvedor.wycash.database.data.vendita.VenbanRowTable;
import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;
import it.obvedor.wycash.models.vendita.VenbanRow;
import it.obvedor.wycash.database.data.cf.IntestazioniTable;
import it.obvedor.wycash.models.Professione;
import it.obvedor.wycash.models.cards.PayedCardBasic;
import it.obvedor.wycash.models.cards.fidelity.Fidelity;
import it.obvedor.wycash.models.cf.Intestazione;
import it.obvedor.wycash.models.cards.fidelity.FidelityCategoriePunti;
import it.obvedor.wycash.models.cards.fidelity.FidelityPremio;
import it.obvedor.wycash.models.FormaPagamento;
import it.obvedor.wycash.models.ItemStoricoPayedCard;
import it.obvedor.wycash.models.customer.ClientePrenotazione;
import it.obvedor.wycash.models.products.menu.SezioneMenu;
import it.obvedor.wycash.models.products.menu.SezioneProdotto;
import it.obvedor.wycash.models.products.productfiltres.GetByCategoryAndBookMarks;
import it.obvedor.wycash.models.products.productfiltres.GetLessOrdiniTabacchi;
import it.obvedor.wycash.models.products.productfiltres.GetOnlyWithPlu;
import it.obvedor.wycash.models.products.productfiltres.GetOrderedOrNot;
import it.obvedor.wycash.models.products.productfiltres.GetPreferiti;
import it.obvedor.wycash.models.OrdineTabacchi;
import it.obvedor.wycash.models.OrdineTabacchiTestata;
import it.obvedor.wycash.models.RigaVenditaAbstract;
import it.obvedor.wycash.models.products.productfiltres.GetByBarcode;
import it.obvedor.wycash.models.products.productfiltres.GetById;
import it.obvedor.wycash.models.products.productfiltres.GetByPlu;
import it.obvedor.wycash.models.products.productfiltres.GetLast;
import it.obvedor.wycash.models.cat.ParametriCategorie;
import it.obvedor.wycash.models.vendita.VenbanPayments;
import it.obvedor.wycash.utils.TreeNode;
import java.text.MessageFormat;
import it.obvedor.wycash.models.filter.FilterRapportoFinanziario;
import java.util.concurrent.atomic.AtomicInteger;
import it.obvedor.wycash.models.ItemSearchMovimentiCassa;
import it.obvedor.wycash.models.ItemVenbanStoricoPayCard;
import it.obvedor.wycash.models.cards.gift.GiftCard;
import it.obvedor.wycash.models.cards.prepagata.Prepagata;
import it.obvedor.wycash.models.filter.FilterCardBasic;
import java.util.Arrays;
import it.obvedor.wycash.fragments.stats.RFTabFidelityCard;
import it.obvedor.wycash.models.filter.FilterRFFidelity;
import it.obvedor.wycash.models.stats.RF_ItemFidelityCard;
import it.obvedor.wycash.database.data.cf.FasceOrarieAsportoTable;
import it.obvedor.wycash.models.FasceAsporto;
import it.obvedor.wycash.models.RaggruppamentoTallon;
import it.obvedor.wycash.models.StpComanda;
import it.obvedor.wycash.models.stats.RF_ItemProdotti;
import it.obvedor.wycash.models.PianificazioneListini;
import it.obvedor.wycash.models.PulsantiSconti;
import java.util.Calendar;
import java.util.Collections;
import it.obvedor.wycash.models.AliquotaIva;
import it.obvedor.wycash.models.MessaggioCameriere;
import it.obvedor.wycash.models.STPProdotto;
import it.obvedor.wycash.models.VenditaVoceGenerica;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.database.data.products.ProductsTable;
import it.obvedor.wycash.models.Causale;
import it.obvedor.wycash.models.FilterMessaggiCamerieri;
import it.obvedor.wycash.models.modelli.ModelBilancia;
import it.obvedor.wycash.database.data.vendita.VenbanDigitalTable;
import it.obvedor.wycash.models.filter.FilterItemOpCassa;
import it.obvedor.wycash.models.vendita.ItemDigitalVenban;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.modelli.ModelloBasePrinter;
import it.obvedor.wycash.models.modelli.ModelloPos;
import it.obvedor.wycash.models.GestioneMenuItem;
import it.obvedor.wycash.models.Scorta;
import it.obvedor.wycash.models.cf.DefultCampiConfigurazione;
import it.obvedor.wycash.models.filter.FilterScorta;
import android.database.sqlite.SQLiteStatement;
import org.json.JSONException;
import it.obvedor.wycash.models.stampa.ItemStampaTallon;
import it.obvedor.wycash.models.Acconto;
import it.obvedor.wycash.models.filter.FilterRiepilogativa;
import it.obvedor.wycash.evalue.AccontoRicercaStato;
import it.obvedor.wycash.evalue.AccontoStato;
import it.obvedor.wycash.loggers.DatabaseLogger;
import it.obvedor.wycash.models.TastoPlu;
import it.obvedor.wycash.models.filter.FilterAcconto;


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
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) setWriteAheadLoggingEnabled(false);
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
                return Precision.round(price, 2, BigDecimal.ROUND_HALF_UP);
            }
        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return 0;
    }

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
                    updateStatoContoTavolo(Tavolo.PRENOTATO, tavolo.getId(), 1);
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
                int stato = Tavolo.USCITA;
                if (tavolo.numConti() != 1) {
                    sql += " AND nconto = ?)";

                    for (Conto conto : tavolo.getConti()) {
                        int statoConto;
                        if (containMovimentiTavolo(tavolo, conto.getConto())) {
                            Cursor c = rawQuery(sql, conto.getConto());
                            if (c.getCount() > 0)
                                statoConto = Tavolo.USCITA;
                            else
                                statoConto = Tavolo.OCCUPATO;
                            c.close();

                        } else
                            statoConto = Tavolo.LIBERO;
                        // A conto already in state 2 keeps its state, unless it has no movements
                        // left; then it is reset to 0.
                        if (conto.getStato() != Tavolo.PRECONTO || statoConto == Tavolo.LIBERO)
                            updateStatoContoTavolo(statoConto, tavolo.getId(), conto.getConto());
                    }
                } else {
                    cursor = rawQuery(sql + ")", null);

                    if (cursor.getCount() <= 0)
                        stato = Tavolo.OCCUPATO;
                    // A table in state 2 is never overwritten in the single-conto case.
                    if (tavolo.getStatoTavolo() != Tavolo.PRECONTO) {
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
            rewriteContiTavolo(idTable, 1, (bookings != null && !bookings.isEmpty()) ? Tavolo.PRENOTATO : Tavolo.LIBERO, true);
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

            rewriteContiTavolo(idTable, 1, (bookings != null && !bookings.isEmpty()) ? Tavolo.PRENOTATO : Tavolo.LIBERO, true);

            ArrayList<Booking> bookingSorgente = getAllBookingsByTavoloAndSalaAndDate(DateController.internTodayDate(), idTavoloSorgente, idSala);

            rewriteContiTavolo(idTavoloSorgente, 1, (bookingSorgente != null && !bookingSorgente.isEmpty()) ? Tavolo.PRENOTATO : Tavolo.LIBERO, true);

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
                    "ON tbListini._id = cl_prezzi.id_listino ORDER BY tbListini.priority,tbListini.descrizione");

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
                if(stato == Tavolo.OCCUPATO_NON_INVIATA) {
                    stato = Tavolo.OCCUPATO;
                    whereStato = " AND _id" + statoSec;
                } else if(stato == Tavolo.OCCUPATO){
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

    /**
     * This returns null when no room has this id or the query fails.
     */
    public Sala getSalaById(int id) {
        Cursor cursor = null;
        Sala s = null;
        try {
            cursor = rawQuery(SaleTable.select().append(" WHERE ").append("_id").append("= ? LIMIT 1").toString(), id);
            while (cursor.moveToNext()) {
                s = SaleTable.cursor(cursor);
                break;
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return s;
    }

    /**
     * This adds a new invoice counter row on every call, even when the series already has one.
     */
    public synchronized boolean insertContatoreFattura(long max, String data, String serie) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("contantore", max);
            cv.put("data_contatore_fattura", data);
            cv.put("serie_fattura", serie);
            cv.put("tipo_contantore", Contatore.TipoContatore.traduce(Contatore.TipoContatore.FATTURA));
            getWritableDatabase().insert("tb_contatori", null, cv);
            return true;
        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }

    /**
     * This is synchronized, so the lookup-then-write is not interleaved with the other
     * synchronized counter writes on this handler. It returns false only when an exception was
     * passed to manageError.
     */
    public synchronized boolean newOrEditContatore(Contatore c) {
        Cursor cursor = null;
        try {
            // With no id yet, an existing row of the same type whose series contains this series
            // is reused, so the save becomes an update instead of a second counter. Only the first
            // match is taken.
            if (c.getId() == 0) {
                // the series is bound as an argument instead of being concatenated into the query
                cursor = rawQuery("SELECT _id FROM tb_contatori WHERE tipo_contantore = " + c.getIntTipoContantore() + " AND serie_fattura LIKE ?", "%" + c.getSerie() + "%");
                while (cursor.getCount() > 0 && cursor.moveToNext()) {
                    c.setId(cursor.getInt(0));
                    break;
                }
            }

            ContentValues cv = new ContentValues();
            cv.put("contantore", c.getContatore());
            cv.put("data_contatore_fattura", c.getDataContatore());
            cv.put("serie_fattura", c.getSerie());
            cv.put("tipo_contantore", c.getIntTipoContantore());
            if (c.getId() > 0)
                getWritableDatabase().update("tb_contatori", cv, "_id = " + c.getId(), null);
            else
                getWritableDatabase().insert("tb_contatori", null, cv);

            return true;

        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return false;
    }


    /**
     * Every row of this series is deleted, whatever its type, before the new invoice counter is
     * inserted. If both steps succeed, the series is left with exactly this one row.
     */
    public synchronized boolean resetContatoreFattura(int max, String data, String serie) {
        try {
            getWritableDatabase().delete("tb_contatori", "serie_fattura = ?", new String[]{ serie });
            ContentValues cv = new ContentValues();
            cv.put("contantore", max);
            cv.put("data_contatore_fattura", data);
            cv.put("serie_fattura", serie);
            cv.put("tipo_contantore", Contatore.TipoContatore.traduce(Contatore.TipoContatore.FATTURA));
            getWritableDatabase().insert("tb_contatori", null, cv);
            return true;
        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }

    /**
     * This only changes invoice-type rows of the given series. If there is none, nothing is
     * written, and no error is reported to the caller.
     */
    public synchronized void updateContatoreFattura(long max, String serie) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("contantore", max);
            getWritableDatabase().update("tb_contatori", cv, "serie_fattura = ? AND tipo_contantore = " + Contatore.TipoContatore.traduce(Contatore.TipoContatore.FATTURA), new String[]{ String.valueOf(serie) });
        } catch (Exception e) {
            manageError(e);
        }
    }



    public synchronized void newUpdateGuiPulsante(PulsanteGui g) {
        Cursor cursor = null;
        try {

            ContentValues value = new ContentValues();
            value.put("type_image", g.getTypeImage().ordinal());
            value.put("tipo_riferimento", g.getTypeRif().ordinal());
            value.put("image", g.getSrcImage());
            value.put("background", g.getBackground());
            value.put("foreground_descrizione", g.getForegroundDesc());
            value.put("foreground_prezzo", g.getForegroundPrezzo());
            value.put("text_size_descrizione", g.getSizeDesc());
            value.put("text_prezzo_descrizione", g.getSizePrezzo());
            String today = DateController.internToday();
            // The modification timestamp is refreshed on every save, both insert and update.
            value.put("modified", today);
            long id = g.getId();
            // With no id, an existing button for the same reference and type is looked up, so each
            // reference keeps one button row per type.
            if (id == 0) {
                cursor = rawQuery("SELECT _id FROM tb_pulsante_gui WHERE id_riferimento = " + g.getIdAssociato() + " AND tipo_riferimento = " + g.getTypeRif().ordinal());
                while (cursor.moveToFirst()) {
                    id = cursor.getInt(0);
                    break;
                }
            }
            // The reference id is written only on insert. An update leaves the button attached to
            // its original reference.
            if (id <= 0) {
                value.put("id_riferimento", g.getIdAssociato());
                // A failed insert throws here, and the exception ends up in manageError like any
                // other error.
                getWritableDatabase().insertOrThrow("tb_pulsante_gui", null, value);
            } else {
                getWritableDatabase().update("tb_pulsante_gui", value, "_id = " + id, null);
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }


    }

    /**
     * A match needs both the code and the product. It returns null when none is found or the query
     * fails.
     */
    public Barcode getBarcodeByBarcode(String barcode, long id_prodotto) {
        Cursor cursor = null;
        Barcode bC = null;
        try {
            cursor = rawQuery(BarcodeTable.select() + " WHERE barcode = ? AND id_prodotto = ? ", barcode, id_prodotto);
            while (cursor.moveToNext()) {
                bC = BarcodeTable.cursor(cursor);
                break;
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return bC;
    }

    public String getBarcodeByProductId(long id_prodotto) {
        Cursor cursor = null;
        String code = "";
        try {
            cursor = rawQuery("SELECT barcode FROM tb_barcode WHERE id_prodotto = ? ", id_prodotto);
            // If a product has several barcodes, the last row read is returned. With none, the
            // result is the empty string.
            while (cursor.moveToNext()) {
                code = cursor.getString(0);
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return code;
    }

    public ArrayList<Barcode> getAllBarcodeByProductIds(String IdProdottoStr){
        ArrayList<Barcode> ids = new ArrayList<>();
        Cursor cursor = null;
        try {
            ArrayList<Object> args = new ArrayList<>();
            StringBuilder placeholders = new StringBuilder();
            if (IdProdottoStr != null) {
                // Blank entries are skipped, so "12, ,7" produces "?,?" with the arguments "12"
                // and "7". Each id is bound, never concatenated into the query.
                for (String part : IdProdottoStr.split(",")) {
                    String value = part.trim();
                    if (value.isEmpty())
                        continue;
                    if (placeholders.length() > 0)
                        placeholders.append(",");
                    placeholders.append("?");
                    args.add(value);
                }
            }
            // With a null or all-blank string, the IN list is empty.
            cursor = rawQuery("SELECT barcode,qty,_id,id_prodotto FROM tb_barcode WHERE id_prodotto IN(" + placeholders + ")", args.toArray());
            while (cursor.moveToNext()) {
                ids.add(new Barcode(cursor.getInt(2),cursor.getInt(3),cursor.getString(0),cursor.getDouble(1)));
            }
            // An empty list means no match, and null means the query failed.
            return ids;
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }


    public int getRepartoByIdIva(int idIva) {
        Cursor cursor = null;
        int Reparto = 0;
        try {
            // This returns 0 both when the rate has no row and when the query fails.
            cursor = rawQuery("SELECT reparto FROM tb_aliquote WHERE _id = ?", idIva);
            while (cursor.moveToNext()) {
                Reparto = cursor.getInt(0);
            }
        } catch (Exception e) {
            manageError(e);
            return 0;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return Reparto;
    }


    public boolean thereIsOneProductTobacco() {
        Cursor cursor = null;
        try {
            // LIMIT 1 keeps the count at 0 or 1. An error is reported as false.
            cursor = rawQuery("SELECT * FROM tb_prodotti WHERE tabacchi = 1 LIMIT 1");
            return cursor.getCount() > 0;
        } catch (Exception exception) {
            manageError(exception);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return false;
    }

    public boolean thereIsOneAdv() {
        Cursor cursor = null;
        try {
            // LIMIT 1 keeps the count at 0 or 1. An error is reported as false.
            cursor = rawQuery("SELECT * FROM tb_monitor_adv LIMIT 1");
            return cursor.getCount() > 0;
        } catch (Exception exception) {
            manageError(exception);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return false;
    }

    /**
     * All JSON exporters here return null on a read error and an empty array when there are simply
     * no rows, so callers can tell the two apart.
     */
    public JSONArray getPrezziJSon() {
        //converte tutti i dati del cursore in JSON
        JSONArray arrayPrezzi = null;
        Cursor cursor = null;

        try {

            arrayPrezzi = new JSONArray();
            // Only prices of products that are enabled and flagged to show as an order button are
            // exported.
            cursor = rawQuery("SELECT _id,id_prodotto,id_listino,importo FROM cl_prezzi WHERE id_prodotto IN (SELECT tb_prodotti._id FROM tb_prodotti WHERE tb_prodotti.showasbutton_order = 1 AND tb_prodotti.abilitato = 1 GROUP BY tb_prodotti._id)");

            while (cursor.moveToNext()) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Id", cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                jsonObject.put("IdProdotto", cursor.getLong(cursor.getColumnIndexOrThrow("id_prodotto")));
                jsonObject.put("IdListino", cursor.getLong(cursor.getColumnIndexOrThrow("id_listino")));
                jsonObject.put("Importo", cursor.getDouble(cursor.getColumnIndexOrThrow("importo")));
                arrayPrezzi.put(jsonObject);
            }


        } catch (Exception e) {
            manageError(e);
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return arrayPrezzi;
    }

    public JSONArray getProdottiJSon() {


        //converte tutti i dati del cursore in JSON
        JSONArray arrayProdotti = null;
        Cursor cursor = null;
        try {
            arrayProdotti = new JSONArray();
            String stringQuery = "SELECT tb_prodotti._id," +
                    "tb_prodotti.codice," +
                    "tb_prodotti.descrizione," +
                    "tb_prodotti.descrizione_pulsante," +
                    "tb_prodotti.id_iva," +
                    "tb_prodotti.id_categoria," +
                    "tb_prodotti.escludi_fiscale," +
                    "tb_prodotti.abilitato," +
                    "tb_prodotti.a_peso," +
                    "tb_pulsante_gui.background," +
                    "tb_pulsante_gui.foreground_descrizione," +
                    "tb_prodotti.ordinamento," +
                    "tb_prodotti.escludi_preconto," +
                    "tb_prodotti.preferito," +
                    "tb_prodotti.ordinamento_preferito," +
                    "tb_prodotti.tipo_menu," +
                    "tb_prodotti.check_chiusura," +
                    "tb_prodotti.turno_immediato," +
                    "tb_prodotti.conf_prezzo_frazionamento," +
                    "tb_prodotti.listino_conf_frazionamento," +
                    "tb_prodotti.show_as_button," +
                    "tb_prodotti.tipo_codici_bilancia " +
                    " FROM tb_prodotti LEFT JOIN tb_pulsante_gui ON tb_prodotti._id = tb_pulsante_gui.id_riferimento" +
                    " AND tb_pulsante_gui.tipo_riferimento = " + PulsanteGui.TypeRif.PROD.ordinal() +
                    " WHERE tb_prodotti.showasbutton_order = 1 AND tb_prodotti.abilitato = 1 GROUP BY tb_prodotti._id";

            cursor = rawQuery(stringQuery);
            // The positional indexes below must follow the SELECT column order exactly. Adding or
            // moving a column shifts every later key.
            while (cursor.moveToNext()) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Id", cursor.getLong(0));
                jsonObject.put("Codice", cursor.getString(1));
                jsonObject.put("Descrizione", cursor.getString(2));
                jsonObject.put("DescrizionePulsante", cursor.getString(3));
                jsonObject.put("IdIva", cursor.getLong(4));
                jsonObject.put("IdCategoria", cursor.getLong(5));
                jsonObject.put("EscludiFiscale", cursor.getLong(6));
                jsonObject.put("Abilitato", cursor.getLong(7));
                jsonObject.put("APeso", cursor.getLong(8));
                jsonObject.put("BackgroundColor", cursor.getLong(9));
                jsonObject.put("ForegroundColor", cursor.getLong(10));
                jsonObject.put("Ordinamento", cursor.getLong(11));
                jsonObject.put("EscludiPreconto", cursor.getLong(12));
                jsonObject.put("Preferito", cursor.getLong(13));
                jsonObject.put("OrdinamentoPreferito", cursor.getLong(14));
                jsonObject.put("Menu", cursor.getLong(15));
                jsonObject.put("Chiusura", cursor.getLong(16));
                jsonObject.put("TurnoImmediato", cursor.getLong(17));
                jsonObject.put("ConfPrezzoFraz", cursor.getLong(18));
                jsonObject.put("ConfListinoFraz", cursor.getLong(19));
                jsonObject.put("ShowAsButton", cursor.getLong(20));
                jsonObject.put("TipoCodiciBilancia", cursor.getLong(21));

                arrayProdotti.put(jsonObject);
            }


        } catch (Exception e) {
            manageError(e);
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return arrayProdotti;
    }

    public JSONArray getScorteJSon() {


        //converte tutti i dati del cursore in JSON
        JSONArray arrayReturn = null;
        Cursor cursor = null;
        try {
            arrayReturn = new JSONArray();
            cursor = rawQuery(ScorteTable.select().toString());
            JSONObject jsonObject;
            // The stock cursor stays open while the per-product total is read for each row.
            while (cursor.moveToNext()) {
                jsonObject = ScorteTable.cursoJs(cursor, getTotaleQtyProductInVendita(cursor.getLong(cursor.getColumnIndexOrThrow("id_prodotto"))));
                arrayReturn.put(jsonObject);
            }
        } catch (Exception e) {
            manageError(e);
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return arrayReturn;
    }


    public JSONArray getPosCfJson() {
        JSONArray arrayReturn = null;
        Cursor cursor = null;
        try {
            arrayReturn = new JSONArray();
            // Only POS configurations flagged for display with visualizza_pos_wynote = 1 are
            // exported.
            cursor = rawQuery(ConfPosTable.select().append(" WHERE ").append("visualizza_pos_wynote").append(" = 1").toString());
            while (cursor.moveToNext()) {
                arrayReturn.put(ConfPosTable.cursorJs(cursor));
            }
        } catch (Exception e) {
            manageError(e);
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return arrayReturn;
    }


    public JSONArray getCamerieriJSon() {
        JSONArray arrayReturn = null;
        Cursor cursor = null;
        try {
            arrayReturn = new JSONArray();
            cursor = rawQuery(CamerieriTable.select().toString());
            while (cursor.moveToNext()) {
                arrayReturn.put(CamerieriTable.cursorJs(cursor));
            }
        } catch (Exception e) {
            manageError(e);
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return arrayReturn;
    }

    public JSONArray getRaggruppammentiPulsantiJSon() {

        JSONArray array = new JSONArray();
        Cursor cursor = null;
        try {
            cursor = rawQuery(DBHelper.SELECT_TB_CATEGORIE_WITH_PRODUCT_ORDER.toString());

            while (cursor.moveToNext()) {
                array.put(CategorieTable.cursor(cursor, null).toJsonOrder());
            }
        } catch (Exception e) {
            // Every method here closes its cursor in finally. The null check covers rawQuery
            // failing before a cursor exists.
            manageError(e);
            // Callers must handle null: any failure replaces even the rows already read.
            array = null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return array;
    }

    public JSONArray getMenuProdotti() {
        JSONArray array = new JSONArray();
        Cursor cursor = null;

        try {
            // Only menus whose own product row has showasbutton_order = 1 are exported.
            cursor = rawQuery("SELECT _id,id_prodotto,id_menu FROM tb_menu_prodotti WHERE id_menu IN (SELECT _id FROM tb_prodotti WHERE showasbutton_order = 1)");

            while (cursor.moveToNext()) {
                JSONObject ob = new JSONObject();
                ob.put("Id", cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                ob.put("IdProd", cursor.getLong(cursor.getColumnIndexOrThrow("id_prodotto")));
                ob.put("IdMenu", cursor.getLong(cursor.getColumnIndexOrThrow("id_menu")));
                array.put(ob);
            }
        } catch (Exception e) {
            manageError(e);
            array = null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return array;
    }

    public JSONArray getSezioniMenuProdotti() {
        JSONArray array = new JSONArray();
        Cursor cursor = null;

        try {
            // No showasbutton_order filter here, unlike the menu and section queries, so section
            // entries for every menu are returned.
            cursor = rawQuery("SELECT _id,id_prodotto,id_sezione,sovraprezzo,extra,ordimaneto FROM tb_sezioni_prodotti_menu");
            while (cursor.moveToNext()) {
                JSONObject ob = new JSONObject();
                ob.put("Id", cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                ob.put("IdProd", cursor.getLong(cursor.getColumnIndexOrThrow("id_prodotto")));
                ob.put("IdSezione", cursor.getLong(cursor.getColumnIndexOrThrow("id_sezione")));
                ob.put("Sovraprezzo", cursor.getDouble(cursor.getColumnIndexOrThrow("sovraprezzo")));
                ob.put("Extra", cursor.getDouble(cursor.getColumnIndexOrThrow("extra")));
                // The column name is used as spelled in the table. Here the order is read as a
                // double, while getSezioniMenu reads its order as a long.
                ob.put("Ordinamento", cursor.getDouble(cursor.getColumnIndexOrThrow("ordimaneto")));
                array.put(ob);
            }
        } catch (Exception e) {
            manageError(e);
            array = null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return array;
    }

    public JSONArray getSezioniMenu() {
        JSONArray array = new JSONArray();
        Cursor cursor = null;

        try {
            // Sections are limited to menus whose product has showasbutton_order = 1, matching
            // getMenuProdotti.
            cursor = rawQuery("SELECT _id,id_prod,descrizione,max_prodotti,min_prodotti,ordinamento,ordiamento_prodotti FROM tb_sezioni_menu WHERE id_prod IN (SELECT _id FROM tb_prodotti WHERE showasbutton_order = 1 )");

            while (cursor.moveToNext()) {
                JSONObject ob = new JSONObject();
                ob.put("Id", cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                ob.put("Descrizione", cursor.getString(cursor.getColumnIndexOrThrow("descrizione")));
                ob.put("IdMenu", cursor.getLong(cursor.getColumnIndexOrThrow("id_prod")));
                ob.put("MaxProdotti", cursor.getLong(cursor.getColumnIndexOrThrow("max_prodotti")));
                ob.put("MinProdotti", cursor.getLong(cursor.getColumnIndexOrThrow("min_prodotti")));
                ob.put("Ordinamento", cursor.getLong(cursor.getColumnIndexOrThrow("ordinamento")));
                ob.put("TipoOrdimaneto", cursor.getLong(cursor.getColumnIndexOrThrow("ordiamento_prodotti")));
                array.put(ob);
            }
        } catch (Exception e) {
            manageError(e);
            array = null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return array;
    }

    public JSONArray getTavoliJSON(int idsala) {
        JSONArray array = new JSONArray();
        Cursor cursor = null;
        try {
            StringBuilder query = new StringBuilder().append(TavoliTable.select()).append(" WHERE ").append("type").append(" = ? ");
            // Zero or a negative idsala means no room filter, so tables from every room are
            // returned. The value is an int, so appending it adds no quoting concern.
            if (idsala > 0)
                query.append(" AND id_sala = ").append(idsala);
            // "T" binds the single placeholder on type, so only rows of that type are listed.
            cursor = rawQuery(query.toString(), "T");
            while (cursor.moveToNext()) {
                // Any exception while building a row, including from these per-table lookups,
                // discards the whole result and returns null.
                Tavolo tavolo = getTavoloById(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                JSONObject o = new JSONObject();
                o.put("Id", cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                o.put("Descrizione", tavolo.getDescrizione());
                o.put("IdSala", tavolo.getIdSala());
                o.put("Conti", getContiJSON(cursor.getLong(cursor.getColumnIndexOrThrow("_id"))));
                o.put("IdUnitoSorgente", tavolo.getIdUnitoSorgente());
                o.put("IdUnitoDesinatario", tavolo.getIdUnitoDestinatario());
                o.put("Ordinamento", tavolo.getOrdinamento());
                o.put("Attivo", tavolo.getActive());
                // On failure getAvanzaTurnoJSON returns null, and org.json's put with a null value
                // removes the key, so that table's object then has no AvanzamentoTurno entry
                // rather than an empty array.
                JSONArray avanzaTurniArray = getAvanzaTurnoJSON((int) cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                o.put("AvanzamentoTurno", avanzaTurniArray);
                array.put(o);
            }
        } catch (Exception e) {
            manageError(e);
            array = null;
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return array;
    }

    public JSONArray getContiJSON(long idTavolo) {
        JSONArray array = new JSONArray();
        Cursor cursor = null;

        try {
            StringBuilder query = new StringBuilder();
            query.append(TavoloContoAssociatoTable.select()).append(" WHERE ");
            query.append("id_tavolo").append(" = ?");

            cursor = rawQuery(query.toString(), idTavolo);

            while (cursor.moveToNext()) {
                array.put(TavoloContoAssociatoTable.cursorJs(cursor));
            }
        } catch (Exception e) {
            // Unlike most methods here, this one keeps the array on failure, so the caller gets
            // the rows read before the error (possibly none) and never null. getTavoliJSON relies
            // on Conti always being an array.
            manageError(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return array;
    }

    public JSONArray getAvanzaTurnoJSON(int idtavolo) {
        JSONArray array = new JSONArray();
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT nconto,turno FROM tb_avanza_turni_tavoli WHERE id_tavolo = ? ", idtavolo);
            while (cursor.moveToNext()) {
                JSONObject o = new JSONObject();
                o.put("IdTavolo", idtavolo);
                // Read by position: nconto must stay first and turno second in the select.
                o.put("NConto", cursor.getInt(0));
                o.put("NTurno", cursor.getInt(1));
                array.put(o);
            }
        } catch (Exception e) {
            manageError(e);
            array = null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return array;
    }

    /**
     * Only some of these readers lock the handler instance. The unsynchronized ones can run
     * alongside them.
     */
    public synchronized JSONArray getCommentiJSon() {
        JSONArray array = new JSONArray();
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT _id,descrizione FROM tb_commenti");
            while (cursor.moveToNext()) {
                JSONObject ob = new JSONObject();
                ob.put("Id", cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                ob.put("Descrizione", cursor.getString(cursor.getColumnIndexOrThrow("descrizione")));
                array.put(ob);
            }
        } catch (Exception e) {
            manageError(e);
            array = null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return array;
    }

    public synchronized JSONArray getVariantiProdottiJSon() {
        JSONArray array = new JSONArray();
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT _id,id_variante,id_prodotto FROM tb_varianti_prodotti");
            while (cursor.moveToNext()) {
                JSONObject ob = new JSONObject();
                ob.put("Id", cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                ob.put("IdProdotto", cursor.getLong(cursor.getColumnIndexOrThrow("id_prodotto")));
                ob.put("IdVariante", cursor.getLong(cursor.getColumnIndexOrThrow("id_variante")));
                array.put(ob);
            }
        } catch (Exception e) {
            manageError(e);
            array = null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return array;
    }

    public synchronized JSONArray getIntestazioneJSon() {
        JSONArray array = new JSONArray();
        Cursor c = null;

        try {
            // one row per kind of header/footer text, the kind in the last column
            c = rawQuery("SELECT piepr1,piepr2,piepr3,piepr4,piepr5,'','',1 FROM tb_intestazioni " +
                    "UNION SELECT row1,row2,row3,row4,row5,row6,row7,2 FROM tb_intestazioni " +
                    "UNION SELECT pienf1,pienf2,pienf3,pienf4,pienf5,'','',0 FROM tb_intestazioni");
            while (c.moveToNext()) {

                JSONObject ob = new JSONObject();
                // Columns are read by position, so the select lists above must keep their order:
                // texts in 0..6, kind in 7.
                ob.put("Tipo", c.getInt(7));
                ob.put("Row1", c.getString(0));
                ob.put("Row2", c.getString(1));
                ob.put("Row3", c.getString(2));
                ob.put("Row4", c.getString(3));
                ob.put("Row5", c.getString(4));
                ob.put("Row6", c.getString(5));
                ob.put("Row7", c.getString(6));
                array.put(ob);
            }
        } catch (Exception e) {
            manageError(e);
            array = null;
        } finally {
            if (c != null)
                c.close();
        }
        return array;
    }

    public synchronized JSONArray getVariantiJSon() {
        JSONArray array = new JSONArray();
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT _id,descrizione,negativo,importo FROM tb_varianti");
            while (cursor.moveToNext()) {
                JSONObject ob = new JSONObject();
                ob.put("Id", cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                ob.put("Descrizione", cursor.getString(cursor.getColumnIndexOrThrow("descrizione")));
                ob.put("Negativo", cursor.getLong(cursor.getColumnIndexOrThrow("negativo")));
                ob.put("Importo", cursor.getDouble(cursor.getColumnIndexOrThrow("importo")));
                array.put(ob);
            }
        } catch (Exception e) {
            manageError(e);
            array = null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return array;
    }

    public synchronized JSONArray getPianificazioneListiniWyNote() {
        JSONArray jsonArray = new JSONArray();
        Cursor cursor = null;
        try {
            // On failure this returns the rows gathered so far instead of null.
            cursor = rawQuery(PianificazioneListiniTable.select());

            while (cursor.moveToNext()) {
                jsonArray.put(PianificazioneListiniTable.createJson(cursor));
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return jsonArray;
    }

    public synchronized JSONArray getFormePagamentoWyNote() {
        JSONArray jsonArray = new JSONArray();
        Cursor cursor = null;
        try {
            // Rows with tipo 3 are left out and the rest are sorted by description. As with the
            // schedules above, a failure yields a partial array, not null.
            cursor = rawQuery("SELECT _id,descrizione,codice_ecr,codice_interno,tipo,taglio_minimo FROM tb_forme_pagamento WHERE tipo <>3 ORDER BY descrizione");
            while (cursor.moveToNext()) {
                jsonArray.put(FormePagamentoTable.createJson(cursor));
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return jsonArray;
    }

    public JSONArray getListiniJSon() {
        JSONArray array = new JSONArray();
        Cursor cursor = null;
        StringBuilder sb = new StringBuilder();

        try {
            // Only price lists holding at least one price in cl_prezzi for a product with
            // showasbutton_order = 1. The nested IN subqueries express that two-step link.
            sb.append(ListiniTable.select())
                    .append(" WHERE ")
                    .append("_id")
                    .append(" IN (SELECT ")
                    .append("id_listino")
                    .append(" FROM ")
                    .append("cl_prezzi")
                    .append(" WHERE ")
                    .append("id_prodotto")
                    .append(" IN (SELECT ")
                    .append("_id")
                    .append(" FROM ")
                    .append("tb_prodotti")
                    .append(" WHERE ")
                    .append("showasbutton_order")
                    .append(" = 1 ))");
            cursor = rawQuery(sb.toString());

            while (cursor.moveToNext()) {
                JSONObject ob = new JSONObject();
                ob.put("Id", cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                ob.put("Descrizione", cursor.getString(cursor.getColumnIndexOrThrow("descrizione")));
                array.put(ob);
            }
        } catch (Exception e) {
            manageError(e);
            array = null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return array;
    }

    /**
     * ##################################
     * ########## METODI EXTRA ##########
     * ##################################
     */

    public synchronized JSONArray getStpComandeJSon() {
        Cursor c = null;
        try {
            JSONArray ja = new JSONArray();
            // Matches the ordinal of TypePrinter.COMANDE, so reordering that enum changes which
            // stored rows are selected.
            c = rawQuery("SELECT _id,descrizione,ip_address,report_type,text_size,beep,type FROM tb_stp_comande" +
                    " WHERE tipo_configurata = " + TypePrinter.COMANDE.ordinal());
            while (c.moveToNext()) {
                JSONObject jo = new JSONObject();
                jo.put("Id", c.getLong(c.getColumnIndexOrThrow("_id")));
                jo.put("Descrizione", c.getString(c.getColumnIndexOrThrow("descrizione")));
                jo.put("IpAdress", c.getString(c.getColumnIndexOrThrow("ip_address")));
                jo.put("Report", c.getLong(c.getColumnIndexOrThrow("report_type")));
                jo.put("TextSize", c.getLong(c.getColumnIndexOrThrow("text_size")));
                jo.put("Beep", c.getLong(c.getColumnIndexOrThrow("beep")));
                jo.put("Type", c.getLong(c.getColumnIndexOrThrow("type")));
                ja.put(jo);
            }
            return ja;
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // Null is returned only after an exception. No rows yields an empty array.
        return null;
    }

    public JSONArray getSaleJSON() {
        Cursor c = null;
        try {
            JSONArray ja = new JSONArray();
            // Sorted by description so the output order is the same on every call.
            c = rawQuery(SaleTable.select() + " ORDER BY descrizione");
            while (c.moveToNext()) {
                JSONObject jo = new JSONObject();
                jo.put("Id", c.getLong(c.getColumnIndexOrThrow("_id")));
                jo.put("Descrizione", c.getString(c.getColumnIndexOrThrow("descrizione")));
                jo.put("ImportoCoperto", c.getDouble(c.getColumnIndexOrThrow("coperto")));
                jo.put("IdListino", c.getLong(c.getColumnIndexOrThrow("id_listino")));
                jo.put("CopertoObbligatorio", c.getLong(c.getColumnIndexOrThrow("coperto_obbligatorio")));
                jo.put("Attiva", c.getLong(c.getColumnIndexOrThrow("attivo")));
                ja.put(jo);
            }
            return ja;
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    public synchronized JSONArray getParametriCassieri() {
        JSONArray ja = new JSONArray();
        Cursor c = null;
        try {
            c = rawQuery("SELECT _id,flag_contanti,flag_carte,flag_assegni,flag_credito,flag_segue_fattura,flag_altro FROM tb_cassieri");

            while (c.moveToNext()) {
                JSONObject jo = new JSONObject();
                jo.put("_id", c.getInt(c.getColumnIndexOrThrow("_id")));
                jo.put("flag_contanti", c.getInt(c.getColumnIndexOrThrow("flag_contanti")));
                jo.put("flag_carte", c.getInt(c.getColumnIndexOrThrow("flag_carte")));
                jo.put("flag_assegni", c.getInt(c.getColumnIndexOrThrow("flag_assegni")));
                jo.put("flag_credito", c.getInt(c.getColumnIndexOrThrow("flag_credito")));
                jo.put("flag_segue_fattura", c.getInt(c.getColumnIndexOrThrow("flag_segue_fattura")));
                jo.put("flag_altro", c.getInt(c.getColumnIndexOrThrow("flag_altro")));
                ja.put(jo);
            }

        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (c != null) c.close();
        }
        // Unlike the other readers, this returns an array even after an error, possibly empty or
        // partial, never null.
        return ja;
    }

    public JSONArray getCategorieWydelivery(int platform) {
        Cursor c = null;
        try {
            c = rawQuery(CategorieTable.select() + " WHERE _id IN (" +
                    "SELECT DISTINCT tb_prodotti.id_categoria" +
                    " FROM tb_prodotti WHERE wydelivery in (" +
                    Utils.joinString(",", WyPlateform.getListaWyPlateFormSql(platform), String::valueOf) + "))");

            JSONArray ja = new JSONArray();
            while (c.moveToNext()) {
                JSONObject jo = new JSONObject();
                jo.put("id", c.getInt(c.getColumnIndexOrThrow("_id")));
                // Only the description goes through Utils.fixString. The id and ordering are
                // copied as integers.
                jo.put("descrizione", Utils.fixString(c.getString(c.getColumnIndexOrThrow("descrizione"))));
                jo.put("ordinamento", c.getInt(c.getColumnIndexOrThrow("ordinamento")));
                ja.put(jo);
            }
            return ja;
        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (c != null) c.close();
        }
        return null;
    }

    public JSONArray getAliquoteWydelivery() {
        Cursor c = null;
        try {
            c = rawQuery(AliquoteTable.select() + " WHERE _id IN (" +
                    "SELECT DISTINCT tb_prodotti.id_iva" +
                    " FROM tb_prodotti WHERE wydelivery = ? OR " +
                    "wydelivery = ? OR wydelivery = ?)",
                    WyPlateform.WYKIOSK.getVal(), WyPlateform.WYDELIVER.getVal(), WyPlateform.WYKIOSK.getVal() + WyPlateform.WYDELIVER.getVal());

            JSONArray ja = new JSONArray();
            while (c.moveToNext()) {
                ja.put(AliquoteTable.cursor(c).toJson());
            }
            return ja;
        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (c != null) c.close();
        }
        return null;
    }

    public synchronized boolean EmptyDeletedProductsWydelivery(int piattaforma) {
        boolean result = true;
        try {
            // The "_id > 0" term narrows the delete to positive ids of the selected platforms. On
            // failure the method reports false and leaves the error to manageError.
            this.getWritableDatabase().delete("tb_deleted_products_wydelivery", "_id > 0 AND piattaforma IN " +
                    "(" + Utils.joinString(",", WyPlateform.getListaWyPlateForm(piattaforma), plus -> String.valueOf(plus.getVal())) + ")", null);
        } catch (Exception e) {
            result = false;
            manageError(e);
        }
        return result;
    }

    public synchronized JSONArray getDeletedProdottiWydelivery(int piattaforma) {
        Cursor c = null;
        try {
            JSONArray ja = new JSONArray();
            // DISTINCT collapses repeated deletions of the same product on the same platform into
            // one entry.
            c = rawQuery("SELECT DISTINCT id_prodotto,piattaforma FROM tb_deleted_products_wydelivery" +
                    " WHERE piattaforma IN (" +
                    Utils.joinString(",", WyPlateform.getListaWyPlateForm(piattaforma), plus -> String.valueOf(plus.getVal())) + ")");
            while (c.moveToNext()) {
                JSONObject jo = new JSONObject();
                jo.put("id", c.getLong(c.getColumnIndexOrThrow("id_prodotto")));
                jo.put("piattaforma", c.getLong(c.getColumnIndexOrThrow("piattaforma")));
                ja.put(jo);
            }
            return ja;
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    public boolean canDoMovmentWithDemo(ActivationObject localKey) {
        // A zero trial value means the demo check does not apply, and the method answers false
        // before touching the database.
        if (localKey.getTrial() == 0) {
            return false;
        }

        Cursor c = null;
        try {
            // Counts only rows dated today. The final decision uses that number and is made in
            // WycashController.
            c = rawQuery("SELECT COUNT(*) FROM tb_venban WHERE date(data) = '" + DateController.internTodayDate() + "'");
            if (c.moveToNext()) {
                return WycashController.canDoMovmentWithDemo(localKey, mContext, c.getInt(0));
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return false;
    }

    public synchronized ArrayList<String> getProductsNotConfigured(int Delivery, int idListino) {
        ArrayList<String> products = new ArrayList<>();
        ArrayList<Integer> lista_piattaforme = WyPlateform.getListaWyPlateFormSql(Delivery);
        // Returns an empty list without querying when the platform maps to no values, so no query
        // with an empty "IN ()" list is built.
        if (lista_piattaforme.isEmpty()) {
            return products;
        }
        Cursor c = null;
        try {
            c = rawQuery("SELECT DISTINCT tb_prodotti.codice,tb_prodotti.descrizione FROM tb_prodotti " +
                    "LEFT JOIN cl_prezzi ON tb_prodotti._id = cl_prezzi.id_prodotto AND cl_prezzi.id_listino = ? " +
                    "WHERE tb_prodotti.wydelivery" +
                    " IN (" + Utils.joinString(",", lista_piattaforme, String::valueOf) + ") AND cl_prezzi._id IS NULL ORDER BY tb_prodotti.codice",
                    idListino);
            while (c.moveToNext()) {
                products.add(c.getString(0) + " - " + c.getString(1));
            }
        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return products;
    }

    public synchronized JSONArray getProdottiPlateform(int limit, int offset, int Delivery, int idListino) {
        JSONArray ja = null;
        Cursor c =  null;
        try {
            // The INNER JOIN drops products with no price in the given list.
            // getProductsNotConfigured reports exactly those with its LEFT JOIN ... IS NULL, so
            // the two results never overlap.
            c = rawQuery("SELECT tb_prodotti._id," +
                    "tb_prodotti.codice," +
                    "tb_prodotti.descrizione," +
                    "tb_prodotti.id_categoria," +
                    "tb_prodotti.tipo_menu," +
                    "tb_prodotti.id_iva," +
                    "tb_prodotti.wydelivery," +
                    "cl_prezzi.importo " +
                    "FROM tb_prodotti " +
                    "INNER JOIN cl_prezzi ON tb_prodotti._id = cl_prezzi.id_prodotto AND cl_prezzi.id_listino = ? " +
                    "WHERE wydelivery" +
                    " in (" + Utils.joinString(",", WyPlateform.getListaWyPlateFormSql(Delivery), String::valueOf) + ") " +
                    "ORDER BY tipo_menu ASC,descrizione " +
                    "LIMIT " + offset + "," + limit, idListino);
            ja = new JSONArray();
            while (c.moveToNext()) {
                JSONObject jo = new JSONObject();
                jo.put("id", c.getLong(0));
                jo.put("codice", c.getString(1));
                jo.put("descrizione", Utils.fixString(c.getString(2)));
                jo.put("idCategoria", c.getInt(3));
                jo.put("idAliquota", c.getInt(5));
                // The platform value is derived from both the stored wydelivery flag and the
                // requested platform, not copied from the column.
                jo.put("piattaforma", WyPlateform.getListaWyPlateFormJS(c.getInt(6), Delivery));
                // Only the price is rounded before it goes into the JSON. The other fields are
                // passed through as read.
                jo.put("importo",  Precision.round(c.getDouble(7), 2,BigDecimal.ROUND_HALF_UP));
                jo.put("idListino", idListino);
                ja.put(jo);
            }
        } catch (Exception ex) {
            ja = null;
            manageError(ex);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ja;
    }

    public synchronized ArrayList<RPD_Prodotti> getTotaliWyDeliveryRaggruppamentoPerArticolo(String dataInizio, String dataFine, int Delivery, int state) {
        ArrayList<RPD_Prodotti> rpd = new ArrayList<>();
        Cursor c = null;
        try {
            // BETWEEN includes both ends, so orders exactly at dataInizio or dataFine are counted.
            String selectQuery = "SELECT tb_ordini_body_wydelivery.id_ordine,tb_ordini_body_wydelivery.id_prodotto,tb_ordini_body_wydelivery.descrizione_prodotto, SUM (tb_ordini_body_wydelivery.qty ) AS total_qty, SUM (tb_ordini_body_wydelivery.totale ) AS total_prezzo " +
                    "FROM tb_ordini_body_wydelivery INNER JOIN tb_ordini_wydelivery ON tb_ordini_body_wydelivery.id_ordine=tb_ordini_wydelivery._id" +
                    " WHERE julianday(tb_ordini_wydelivery.data_ordine) between  julianday(?) and julianday(?) ";

            // A Delivery value of 0 or outside 1 to 3 adds no filter, so all delivery types are
            // included.
            if (Delivery > 0) {
                switch (Delivery) {
                    case 1:
                        selectQuery += " AND tipo_consegna= 0 AND tb_ordini_wydelivery.tipo_delivery= 0 ";
                        break;
                    case 2:
                        selectQuery += " AND tipo_consegna= 1";
                        break;
                    case 3:
                        selectQuery += " AND tipo_consegna= 0 AND tb_ordini_wydelivery.tipo_delivery= 1 ";
                        break;
                }
            }

            // States 1 to 4 map to stored stato 10, 30, 40 and 50. Zero or any other value adds no
            // filter.
            if (state > 0) {
                switch (state) {
                    case 1:
                        selectQuery += " AND tb_ordini_wydelivery.stato=10";
                        break;
                    case 2:
                        selectQuery += " AND tb_ordini_wydelivery.stato=30";
                        break;
                    case 3:
                        selectQuery += " AND tb_ordini_wydelivery.stato=40";
                        break;
                    case 4:
                        selectQuery += " AND tb_ordini_wydelivery.stato=50";
                        break;
                }
            }

            // Grouping by product sums quantities and totals across all orders. The id_ordine
            // column is not read afterwards.
            selectQuery += " GROUP BY tb_ordini_body_wydelivery.id_prodotto ORDER BY tb_ordini_body_wydelivery.descrizione_prodotto";

            c = rawQuery(selectQuery, dataInizio, dataFine);
            while (c.moveToNext()) {
                // Columns 1 to 4 are read by position, so the SELECT column order must stay as
                // written.
                rpd.add(new RPD_Prodotti(c.getString(1), c.getString(2), c.getDouble(3), c.getDouble(4)));
            }

        } catch (Exception ex) {
            // Null on failure lets callers tell an error apart from an empty period.
            rpd = null;
            manageError(ex);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return rpd;
    }

    public synchronized boolean canPrintProduct(ArrayList<Long> idsProdotto, int idStpComanda) {
        Cursor c = null;
        try {
            c =  rawQuery("SELECT _id"
                    + " FROM tb_stp_prodotti"
                    + " WHERE id_prodotto IN "
                    + "(" + TextUtils.join(",", idsProdotto) + ")"
                    + " AND id_stp_comanda = ? LIMIT 1", idStpComanda);
            // LIMIT 1 makes the count 0 or 1, so this only tests whether at least one listed
            // product is linked to the printer.
            return c.getCount() > 0;
        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (c != null) c.close();
        }
        return false;
    }

    public boolean canPrintProduct(long idProdotto, int idStpComanda) {
        Cursor c = null;
        try {
            c = rawQuery("SELECT _id"
                    + " FROM tb_stp_prodotti"
                    + " WHERE id_prodotto = ?"
                    + " AND id_stp_comanda = ? LIMIT 1", idProdotto, idStpComanda);
            // Same existence test for a single product, with both values bound as parameters.
            return c.getCount() > 0;
        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return false;
    }

    public boolean canPrintRiepilogoProduct(long idProdotto, int idStpComanda) {
        Cursor c = null;
        try {
            c = rawQuery("SELECT tb_prodotti._id"
                    + " FROM tb_prodotti INNER JOIN "
                    + "tb_comanda_ripiloga_escludi_raggrupamento ON "
                    + "tb_prodotti.id_categoria = " +
                    "tb_comanda_ripiloga_escludi_raggrupamento.id_raggrupamento"
                    + " WHERE tb_prodotti._id = ?"
                    + " AND tb_comanda_ripiloga_escludi_raggrupamento.id_stp_comanda = ?",
                    idProdotto,
                    idStpComanda);
            // True means the product's category has no exclusion row for this printer, so the
            // count test is inverted here. Any query failure falls through to false, which
            // suppresses printing.
            return !(c.getCount() > 0);
        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (c != null) c.close();
        }
        return false;
    }

    /**
     * Returns up to 14 distinct non-zero colours for the chosen column, most recently modified
     * first; an empty list when none match and null when the query fails.
     */
    public ArrayList<Integer> getLastColor(RicercaColoriType type) {
        ArrayList<Integer> al = new ArrayList<>();
        Cursor cursor = null;
        // Table and column start at these values and each case below overwrites only what differs,
        // so the text-description cases keep the foreground_descrizione column.
        String tabella = "tb_categorie";
        String what = "foreground_descrizione";
        String limit = "";
        switch (type) {
            case CATEGORY_TEXT:
                what = "foreground_color";
                break;
            case CATEGORY_BACKGROUND:
                what = "background_color";
                break;
            case CONF_COLORI:
                what = "color";
                tabella = "tb_configurazione_colore";
                break;
            case MENU_TEXT_DESCRIZIONE:
                tabella = "tb_pulsante_gui";
                // The filter starts with AND because it is appended after the "<> 0" condition of
                // the WHERE clause; it compares against the enum ordinal, so reordering
                // PulsanteGui.TypeRif changes which rows match.
                limit = "AND tipo_riferimento = " + PulsanteGui.TypeRif.MENU.ordinal();
                break;
            case MENU_PREZZO:
                what = "foreground_prezzo";
                tabella = "tb_pulsante_gui";
                limit = "AND tipo_riferimento = " + PulsanteGui.TypeRif.MENU.ordinal();
                break;
            case PRODOTTO_TEXT_DESCRIZIONE:
                tabella = "tb_pulsante_gui";
                limit = "AND tipo_riferimento = " + PulsanteGui.TypeRif.PROD.ordinal();
                break;
            case PRODOTTO_BACKGROUND:
                what = "background";
                tabella = "tb_pulsante_gui";
                limit = "AND tipo_riferimento = " + PulsanteGui.TypeRif.PROD.ordinal();
                break;
            case MENU_BACKGROUND:
                what = "background";
                tabella = "tb_pulsante_gui";
                limit = "AND tipo_riferimento = " + PulsanteGui.TypeRif.MENU.ordinal();
                break;
            default:
                what = "foreground_prezzo";
                tabella = "tb_pulsante_gui";
                limit = "AND tipo_riferimento = " + PulsanteGui.TypeRif.PROD.ordinal();
                break;
        }

        String sql = "SELECT DISTINCT " +
                what +
                " FROM " + tabella +
                " WHERE " + what + " <> 0 " +
                limit +
                " ORDER BY modified DESC"
                + " LIMIT 14";
        try {
            cursor = rawQuery(sql, null);

            while (cursor.moveToNext()) {
                al.add(cursor.getInt(0));
            }

        } catch (Exception e) {
            manageError(e);
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return al;
    }

    /**
     * Returns one entry per stored row, plus one with colour 0 for every ConfColori value that has
     * no row. On error the rows read so far are returned instead of null.
     */
    public ArrayList<ConfigurazioneColori> getConfigurazioneColori() {
        ArrayList<ConfigurazioneColori> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = rawQuery(ConfiColoriTable
                    .select()
                    .toString());
            while (cursor.moveToNext()) {
                result.add(ConfiColoriTable.cursor(cursor));
            }
            // Filling is skipped once the list holds at least as many entries as there are
            // ConfColori values.
            if (result.size() < ConfColori.values().length) {
                for (ConfColori conf : ConfColori.values()) {
                    int index = Utils.findItem(result, i -> i.getConf().equals(conf));
                    if (index == -1)
                        result.add(new ConfigurazioneColori(conf, 0));
                }
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Rows that ConfPosTable.cursor maps to null are dropped. Returns null if the query fails.
     */
    public List<AbstractPosCF> getConfigurationPos() {
        List<AbstractPosCF> localist = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = rawQuery(
                    ConfPosTable.select().toString()
            );
            while (cursor.moveToNext()) {
                AbstractPosCF aux = ConfPosTable.cursor(mContext, cursor);
                if (aux != null)
                    localist.add(aux);
            }
        } catch (Exception e) {
            manageError(e);
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return localist;
    }

    /**
     * Printers are keyed by the TypePrinter ordinal, so reordering that enum changes which stored
     * row each type reads.
     */
    public ModelPrinter getPrinterBy(TypePrinter tipo, ActivationObject activationObject) {
        ModelPrinter r = null;
        Cursor cursor = null;
        try {
            cursor = rawQuery(StampantiTable
                            .select()
                            .append(" WHERE ")
                            .append("tipo")
                            .append(" = ?")
                            .append(" LIMIT 1")
                            .toString(),
                    new String[]{
                            String.valueOf(tipo.ordinal())
                    });
            if (cursor.moveToNext()) {
                r = new ModelPrinter(tipo,
                        cursor.getInt(cursor.getColumnIndexOrThrow("modello")),
                        cursor.getString(cursor.getColumnIndexOrThrow("ip")),
                        cursor.getString(cursor.getColumnIndexOrThrow("descrizione")),
                        mContext,
                        activationObject
                );
            } else {
                // With no stored row a placeholder with model 0 and empty address and description
                // is returned, so callers get null only on error.
                r = new ModelPrinter(tipo, 0, "", "", mContext, activationObject);
            }
        } catch (Exception e) {
            manageError(e);
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return r;
    }

    public boolean deletePrinterBy(TypePrinter tipo) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();

            // Removes every row of this type, not just the first one.
            db.delete("tb_stampanti",
                    "tipo = ?",
                    new String[]{
                            String.valueOf(tipo.ordinal())
                    }
            );
        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }

    /**
     * Only the first configuration row is used. Returns null both when no row exists and on error.
     * Each nested lookup returns null on its own failure, which is then stored in the
     * configuration as is.
     */
    public synchronized Configuration getConfiguration(ActivationObject activationObject) {
        Configuration conf = null;
        Cursor cursor = null;
        try {
            cursor = rawQuery(ConfigurationTable
                    .select()
                    .append(" LIMIT 1")
                    .toString());
            if (cursor.moveToNext()) {
                conf = ConfigurationTable.cursor(cursor);
                conf.setModelloEcr(getPrinterBy(TypePrinter.ECR, activationObject));
                conf.setModelloFattura(getPrinterBy(TypePrinter.FATTURA, activationObject));
                conf.setModelloGestionale(getPrinterBy(TypePrinter.GESTIONALE, activationObject));
                conf.setModelloPreconto(getPrinterBy(TypePrinter.PRECONTO, activationObject));
                conf.setModelloDelivery(getPrinterBy(TypePrinter.WYDELIVERY, activationObject));
                conf.setPosCFS(getConfigurationPos());
                conf.setConfColori(getConfigurazioneColori());
                conf.setModelBilancia(getBilancia());
                conf.setModelloAcconto(getPrinterBy(TypePrinter.ACCONTO, activationObject));
            }
        } catch (Exception e) {
            manageError(e);
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return conf;
    }

    public Fattura getInvoiceByNumberAndDate(long numeroFattura, String dataFattura, String serieFattura) {
        Fattura fattura = null;

        Cursor cursor = null;
        try {
            // year and series are bound as parameters
            cursor = rawQuery(FattureTable
                    .select()
                    .append(" WHERE ")
                    .append("numero_fattura")
                    .append("=")
                    .append(numeroFattura)
                    .append(" AND ")
                    .append("data_fattura")
                    .append(" LIKE ?")
                    .append(" AND ")
                    .append("serie_fattura")
                    .append("= ?")
                    .append(" LIMIT 1")
                    .toString(),
                    new String[]{
                            "%" + DateController.getYearFromDate(dataFattura),
                            String.valueOf(serieFattura)
                    });

            // LIMIT 1 means this loop runs at most once.
            while (cursor.moveToNext()) {
                fattura = FattureTable.cursor(cursor,
                        getDestinazioniByid(cursor.getLong(cursor.getColumnIndexOrThrow("id_destinazione"))),
                        getPagamentiFtpaBy(cursor.getInt(cursor.getColumnIndexOrThrow("id_pagamento_ftpa")))
                );
            }
        } catch (Exception e) {
            manageError(e);
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return fattura;
    }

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

    /**
     * Returns a single-entry map whose key is the number of order rows read and whose value is
     * those orders, newest first, each with its product rows and their variants. Returns null if
     * any step throws, after manageError has been called. Synchronized, so calls on the same
     * handler run one at a time.
     */
    public synchronized SparseArray<ArrayList<OrdineWydelivery>> getOrdiniEstore(int offset, FilterItemOrdiniWydelivery filterItemOrdiniWydelivery) {
        String ordine_body_sql = "SELECT" +
                " " + "_id" +
                "," + "id_ordine" +
                "," + "id_prodotto" +
                "," + "qty" +
                "," + "id_listino" +
                "," + "prezzo_singolo" +
                "," + "totale" +
                "," + "descrizione_prodotto" +
                " FROM " +
                "tb_ordini_body_wydelivery" +
                " WHERE " +
                "id_ordine" +
                "= ? ORDER BY " +
                "_id";

        // Variants are matched on order, product and id_riga, so two rows of the same product in
        // one order each keep their own variants.
        String ordine_varianti_sql = "SELECT" +
                " " + "_id" +
                "," + "id_ordine" +
                "," + "id_prodotto" +
                "," + "id_variante" +
                "," + "qty" +
                "," + "prezzo_singolo" +
                "," + "totale" +
                "," + "descrizione_variante" +
                "," + "id_riga" +
        "," +  "tipo" +

                " FROM " +
                "tb_ordini_varianti_wydelivery" +
                " WHERE " +
                "id_ordine" +
                "=? AND " +
                "id_prodotto" +
                " = ? AND " + "id_riga" + "= ?" +
                " ORDER BY " +
                "_id";

        ArrayList<OrdineWydelivery> ordineWydeliveries = new ArrayList<>();
        SparseArray<ArrayList<OrdineWydelivery>> totalordineWydeliveries = new SparseArray<>();

        Cursor cursor = null, cursor_body = null, cursor_varianti = null;

        try
        {
            // Columns are read by position below, so adding or moving a column shifts every later
            // index in the OrdineWydelivery constructor call.
            String sql = "SELECT " + "tb_ordini_wydelivery._id" +
                    "," + "tb_ordini_wydelivery.stato" +
                    "," + "tb_ordini_wydelivery.id_client_remoto" +
                    "," + "tb_ordini_wydelivery.nome" +
                    "," + "tb_ordini_wydelivery.cognome" +
                    "," + "tb_ordini_wydelivery.email" +
                    "," + "tb_ordini_wydelivery.telefono" +
                    "," + "tb_ordini_wydelivery.indirizzo_consegna" +
                    "," + "tb_ordini_wydelivery.data_consegna" +
                    "," + "tb_ordini_wydelivery.ora_consegna" +
                    "," + "tb_ordini_wydelivery.importo_consegna" +
                    "," + "tb_ordini_wydelivery.totale_netto" +
                    "," + "tb_ordini_wydelivery.totale" +
                    "," + "tb_ordini_wydelivery.importo_sconto_coupon" +
                    "," + "tb_ordini_wydelivery.tipo_consegna" +
                    "," + "tb_ordini_wydelivery.tipo_pagamento" +
                    "," + "tb_ordini_wydelivery.codice_coupon" +
                    "," + "tb_ordini_wydelivery.note" +
                    "," + "tb_ordini_wydelivery.nome_consegna" +
                    "," + "tb_ordini_wydelivery.cognome_consegna" +
                    "," + "tb_ordini_wydelivery.latitudine_consegna" +
                    "," + "tb_ordini_wydelivery.longitudine_consegna" +
                    "," + "tb_ordini_wydelivery.indirizzo_two_consegna" +
                    "," + "tb_ordini_wydelivery.sconto_perc_servizio" +
                    "," + "tb_ordini_wydelivery.importo_sconto_servizio" +
                    "," + "tb_ordini_wydelivery.data_ordine" +
                    "," + "tb_ordini_wydelivery.printed" +
                    ",ifnull(" + "tb_venban._id" + ",0)" +
                    "," + "tb_ordini_wydelivery.id_cliente_locale" +
                    "," + "tb_ordini_wydelivery.id_fidelity_locale" +
                    "," + "tb_ordini_wydelivery.tipo_delivery" +

                    " FROM " +
                    "tb_ordini_wydelivery" +
                    " LEFT JOIN " +
                    "tb_venban" +
                    " ON " + "tb_ordini_wydelivery._id" + "=" + "tb_venban.id_ordine_wydelivery" +
                    " WHERE " + "tb_ordini_wydelivery._id" + " > 0";

            // values bound to the "?" placeholders of the orders query
            ArrayList<Object> args = new ArrayList<>();

            // With no filter, only orders with stato 10 are listed, with no date range.
            if(filterItemOrdiniWydelivery == null)
                sql += " AND " + "tb_ordini_wydelivery.stato" + " = " + OrdineWydelivery.RICEVUTO_PUNTO_VENDITA;
            else
            {
                // tipoPagamento values other than 1 and 2 add no payment condition.
                if(filterItemOrdiniWydelivery.getTipoPagamento() == 1)
                {
                    sql += " AND " + "tb_ordini_wydelivery.tipo_pagamento" + "= 1";
                }

                if(filterItemOrdiniWydelivery.getTipoPagamento() == 2)
                {
                    sql += " AND " + "tb_ordini_wydelivery.tipo_pagamento" + "= 2";
                }

                // Both this case and case 3 use tipo_consegna 0, and only tipo_delivery tells them
                // apart.
                if(filterItemOrdiniWydelivery.getTipoConsegna() == 1)//asporto(0)
                {
                    sql += " AND " + "tb_ordini_wydelivery.tipo_consegna" + "= 0";
                    sql += " AND " + "tb_ordini_wydelivery.tipo_delivery" + "= 0";
                }

                if(filterItemOrdiniWydelivery.getTipoConsegna() == 2)//delivery (1)
                {
                    sql += " AND " + "tb_ordini_wydelivery.tipo_consegna" + "= 1" ;
                }

                if(filterItemOrdiniWydelivery.getTipoConsegna() == 3)//servito_al_tavolo (0)
                {
                    sql += " AND " + "tb_ordini_wydelivery.tipo_consegna" + "= 0";
                    sql += " AND " + "tb_ordini_wydelivery.tipo_delivery" + "= 1";
                }

                if(filterItemOrdiniWydelivery.isRicercaPerConsegna()) {
                    sql += " AND " + "tb_ordini_wydelivery.data_consegna" + " BETWEEN ? AND ?";
                    args.add(String.valueOf(filterItemOrdiniWydelivery.getDallaData()));
                    args.add(String.valueOf(filterItemOrdiniWydelivery.getAllaData()));
                }
                else {
                    // BETWEEN includes both bounds. They are bound as strings, so they must match
                    // the stored format for the comparison to be correct.
                    sql += " AND " + "tb_ordini_wydelivery.data_ordine" + " BETWEEN ? AND ?";
                    args.add(String.valueOf(filterItemOrdiniWydelivery.getDallaData()));
                    args.add(String.valueOf(filterItemOrdiniWydelivery.getAllaData()));
                }

                if(filterItemOrdiniWydelivery.getNumeroOrdine() > 0)
                    sql += " AND " + "tb_ordini_wydelivery._id" + "=" + filterItemOrdiniWydelivery.getNumeroOrdine() ;

                // getCliente() must not be null. If it is, the exception is caught and the method
                // returns null.
                if(!filterItemOrdiniWydelivery.getCliente().isEmpty()) {
                    sql += " AND (" + "tb_ordini_wydelivery.nome" + " LIKE ? OR " +
                            "tb_ordini_wydelivery.cognome" + " LIKE ? OR " +
                            "tb_ordini_wydelivery.nome" + " || ' ' || " + "tb_ordini_wydelivery.cognome" + " LIKE ?)" ;
                    // Wrapping the text in % makes it a substring match. The third LIKE checks the
                    // full "nome cognome" form, so a search that spans both names still matches.
                    String cliente = "%" + filterItemOrdiniWydelivery.getCliente() + "%";
                    args.add(cliente);
                    args.add(cliente);
                    args.add(cliente);
                }

                // Any statoOrdine outside 1 to 4 adds no state condition, which behaves like case
                // 0.
                switch(filterItemOrdiniWydelivery.getStatoOrdine())
                {
                    case 0:
                    {
                        //tutti
                    }break;
                    case 1:
                    {
                        sql += " AND " + "tb_ordini_wydelivery.stato" + "=" + OrdineWydelivery.RICEVUTO_PUNTO_VENDITA;
                    }break;
                    case 2:
                    {
                        sql += " AND " + "tb_ordini_wydelivery.stato" + "=" + OrdineWydelivery.CONSEGNA;
                    }break;
                    case 3:
                    {
                        sql += " AND " + "tb_ordini_wydelivery.stato" + "=" + OrdineWydelivery.CONSEGNATO;
                    }break;
                    case 4:
                    {
                        sql += " AND " + "tb_ordini_wydelivery.stato" + "=" + OrdineWydelivery.ANNULLATO_PUNTO_VENDITA;
                    }break;
                }

            }

            // The offset argument becomes the row cap, so at most offset orders are returned,
            // highest _id first.
            sql += " ORDER BY " + "tb_ordini_wydelivery._id" + " DESC" +
                    " LIMIT " + offset;

            int risultati_totali;
            // Without bound values, the overload that takes no arguments is used.
            if (args.isEmpty())
                cursor = rawQuery(sql);
            else
                cursor = rawQuery(sql, args.toArray());
            // This is the number of rows after LIMIT, not the number of matching orders. It
            // becomes the map key at the end.
            risultati_totali = cursor.getCount();
            while (cursor.moveToNext()) {

                OrdineWydelivery ordine = new OrdineWydelivery(
                        cursor.getLong(0),//id_ordine
                        cursor.getInt(1),//stato
                        cursor.getLong(2),//id_client_remoto
                        cursor.getString(3),//nome
                        cursor.getString(4),//cognome
                        cursor.getString(5), //email
                        cursor.getString(6),//telefono
                        cursor.getString(7),//indirizzo_consegna
                        cursor.getString(8),//data_consegna
                        cursor.getString(9),//ora_consegna
                        cursor.getDouble(10),//importo_consegna
                        cursor.getDouble(11),//totale_netto
                        cursor.getDouble(12),//totale
                        cursor.getDouble(13),//importo_sconto_coupon
                        cursor.getInt(14),//tipo_consegna
                        cursor.getInt(15),//tipo_pagamento
                        cursor.getString(16),//codice_coupon
                        cursor.getString(17),//note
                        cursor.getString(18),//nome_consegna
                        cursor.getString(19),//cognome_consegna
                        cursor.getDouble(20),//latitudine_consegna
                        cursor.getDouble(21),//longitudine_consegna
                        cursor.getString(22),//indirizzo_two_consegna
                        cursor.getDouble(23),//sconto_perc_servizio
                        cursor.getDouble(24),//importo_sconto_servizio
                        cursor.getString(25),
                        cursor.getInt(26),
                        cursor.getInt(27),
                        cursor.getLong(28),
                        cursor.getLong(29),
                        cursor.getInt(30));

                ArrayList<OrdineBodyWydelivery> ordineBodyWydeliveries = new ArrayList<>();
                // One product query is run per order, keyed on the order's _id.
                cursor_body = rawQuery(ordine_body_sql, Long.valueOf(cursor.getLong(0)));
                while (cursor_body.moveToNext()) {

                    OrdineBodyWydelivery ordineBodyWydelivery = new OrdineBodyWydelivery(
                            cursor_body.getLong(0),//_id
                            cursor_body.getLong(1), //id_ordine
                            cursor_body.getLong(2), //id_prodotto
                            cursor_body.getInt(3), //qta
                            cursor_body.getInt(4), //id_listino_scelto
                            cursor_body.getDouble(5), //prezzo_singolo
                            cursor_body.getDouble(6), //totale riga
                            cursor_body.getString(7));//descrizione

                    ArrayList<OrdineVarianteWydelivery> ordineVarianteWydeliveries = new ArrayList<>();
                    // The product row's _id is passed as id_riga, so a variant is attached only to
                    // the exact row it belongs to.
                    cursor_varianti = rawQuery(ordine_varianti_sql, Long.valueOf(cursor.getLong(0)), Long.valueOf(cursor_body.getLong(2)), Long.valueOf(cursor_body.getLong(0)));
                    while (cursor_varianti.moveToNext()) {

                        OrdineVarianteWydelivery var = new OrdineVarianteWydelivery(
                                cursor_varianti.getLong(0),//_id
                                cursor_varianti.getLong(1), //id_ordine
                                cursor_varianti.getLong(2), //id_prodotto
                                cursor_varianti.getInt(3), //id_variante
                                cursor_varianti.getInt(4), //qta
                                cursor_varianti.getDouble(5), //prezzo_singolo
                                cursor_varianti.getDouble(6), //totale riga
                                cursor_varianti.getString(7),//descrizione
                                cursor_varianti.getLong(8),//id_riga
                                cursor_varianti.getInt(cursor_varianti.getColumnIndexOrThrow("tipo"))); //tipo


                        ordineVarianteWydeliveries.add(var);
                    }
                    ordineBodyWydelivery.setVarianti(ordineVarianteWydeliveries);
                    ordineBodyWydeliveries.add(ordineBodyWydelivery);
                    // Closed per product row so cursors don't pile up inside the loop. The finally
                    // block still closes the last one if an exception occurs before this line.
                    cursor_varianti.close();
                }
                cursor_body.close();
                ordine.setProdotti(ordineBodyWydeliveries);
                ordineWydeliveries.add(ordine);
            }

            // With no matching orders, the result holds key 0 mapped to an empty list.
            totalordineWydeliveries.append(risultati_totali, ordineWydeliveries);
            return totalordineWydeliveries;

        } catch (Exception e) { manageError(e); return null; }
        finally {
            // Ensures cursors opened before an exception are closed. Closing one that the loops
            // already closed has no effect.
            if(cursor != null)
                cursor.close();
            if(cursor_body != null)
                cursor_body.close();
            if(cursor_varianti != null)
                cursor_varianti.close();
        }

    }

    public synchronized boolean resyncOrdersWydelivery(JSONArray orders) {
        long id_cliente;
        boolean res = false;
        SQLiteDatabase db = null;
        try {
            // If any thread holds the database lock, nothing is written, no transaction is begun
            // and false is returned. The caller has to retry the whole batch.
            if (!this.getWritableDatabase().isDbLockedByCurrentThread() && !this.getWritableDatabase().isDbLockedByOtherThreads()) {
                db = this.getWritableDatabase();
                db.beginTransaction();

                for (int i = 0; i < orders.length(); i++) {
                    // Any missing key makes getJSON* throw a JSONException. It is caught below,
                    // the transaction is rolled back and false is returned.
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
                            // split_payment is NOT NULL without a default in tb_clienti as created.
                            insert_cliente.put("split_payment", 0);
                            id_cliente = this.getWritableDatabase().insert("tb_clienti", null, insert_cliente);
                        }
                    }

                    ContentValues insert_order = new ContentValues();
                    insert_order.put("_id", order.getLong("id"));
                    // Every imported order starts in state 8, whatever its remote state.
                    insert_order.put("stato", OrdineWydelivery.SCARICATO_PUNTO_VENDITA);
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
            if (db != null && db.inTransaction())
                db.endTransaction();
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
                return Precision.round(c.getDouble(0),2,BigDecimal.ROUND_UP);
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
                return Math.max(1, c.getInt(0));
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
            String filtroProdotto = "";
            // With idProdotto 0 or less, no product filter is applied. With a product, the WHERE
            // on the joined column keeps only variants linked to it.
            if (idProdotto > 0) {
                filtroProdotto = " AND tb_varianti_prodotti.id_prodotto=" + idProdotto;
            }
            // A % or _ inside filtro also acts as a wildcard. A null filtro becomes "%null%".
            String like = "%" + filtro + "%";
            // UNION drops identical rows, so a variant linked to several products appears once.
            // The ORDER BY sorts the combined result.
            cursor = rawQuery(" SELECT " + "tb_varianti" + "." + "_id" + "," + "tb_varianti" + "." + "descrizione" + "," + "tb_varianti" + "." + "importo" + "," + "tb_varianti" + "." + "negativo" + ", 0 as personalizzata FROM " + "tb_varianti" + " LEFT JOIN tb_varianti_prodotti ON tb_varianti._id=tb_varianti_prodotti.id_variante WHERE tb_varianti" + "." + "descrizione" + " LIKE ? " + filtroProdotto + " UNION SELECT " + "_id" + "," + "descrizione" + "," + "importo" + "," + "negativo" + ",1 as personalizzata  FROM " + "tb_varianti_personalizzate" + " WHERE " + "descrizione" + " LIKE ?  " + " ORDER BY descrizione", new String[]{like, like});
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
                boolean personalizzato;
                int id = cursor.getInt(0);
                String descrizione = cursor.getString(1);
                if (cursor.getInt(2) == 1) {
                    personalizzato = true;
                } else {
                    personalizzato = false;
                }
                arrayList.add(new Commento(id, descrizione, personalizzato));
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

    public synchronized void ereaseMovimentiVenban(){
        // Rows with _id of 0 or less are kept by the "_id > 0" filter used throughout this class.
        getWritableDatabase().execSQL("DELETE FROM tb_venbanrow WHERE _id > 0");
        getWritableDatabase().execSQL("DELETE FROM tb_venban WHERE _id > 0");
        getWritableDatabase().execSQL("DELETE FROM tb_venban_digital WHERE _id > 0");
        getWritableDatabase().execSQL("DELETE FROM tb_venban_payments WHERE id_venban> 0");
        getWritableDatabase().execSQL("DELETE FROM tb_venban_annullati WHERE _id> 0");

        // Setting seq to 0 restarts AUTOINCREMENT numbering, so the next inserted row gets id 1.
        // If a table has no entry in sqlite_sequence, the UPDATE changes nothing.
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_venban'");
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_venbanrow'");
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_venban_payments'");
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_venban_annullati'");
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_venban_digital'");
    }

    public synchronized void ereaseStampantiComande(){
        // Only printers configured as COMANDE are removed. Rows with any other tipo_configurata
        // stay in tb_stp_comande.
        getWritableDatabase().execSQL("DELETE FROM tb_stp_comande WHERE _id > 0 AND tipo_configurata = "+TypePrinter.COMANDE.ordinal());
        getWritableDatabase().execSQL("DELETE FROM tb_comanda_ripiloga_escludi_raggrupamento WHERE _id > 0");
        getWritableDatabase().execSQL("DELETE FROM tb_stp_prodotti WHERE _id > 0");
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_stp_comande'");
    }

    public synchronized void ereaseCameriri(){
        getWritableDatabase().execSQL("DELETE FROM tb_camerieri WHERE _id > 0");
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_camerieri'");
    }

    public synchronized void ereaseSale(){
        getWritableDatabase().execSQL("DELETE FROM tb_sale WHERE _id > 0");
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_sale'");
    }

    public synchronized void ereaseVariantiPersonallizate(){
        getWritableDatabase().execSQL("DELETE FROM tb_varianti_personalizzate WHERE _id > 0");
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_varianti_personalizzate'");
    }

    public synchronized void ereaseVarianti(){
        getWritableDatabase().execSQL("DELETE FROM tb_varianti WHERE _id > 0");
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_varianti'");
    }

    public synchronized void ereaseCommentiPersonallizati(){
        getWritableDatabase().execSQL("DELETE FROM tb_commenti_personalizzati WHERE _id > 0");
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_commenti_personalizzati'");
    }

    public synchronized void ereaseCommenti(){
        getWritableDatabase().execSQL("DELETE FROM tb_commenti WHERE _id > 0");
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_commenti'");
    }

    public synchronized void ereaseTavoli(){
        // id_sala > 0 selects dining-room tables. Rows with id_sala = 0 belong to ereaseAsporto,
        // so each method leaves the other's rows in place.
        getWritableDatabase().execSQL("DELETE FROM tb_tavoli WHERE _id > 0 AND id_sala > 0");
        getWritableDatabase().execSQL("DELETE FROM tb_avanza_turni_tavoli WHERE id_tavolo > 0");
        getWritableDatabase().execSQL("DELETE FROM tb_movimenti_risto WHERE id_tavolo > 0 AND id_sala > 0");
    }

    public synchronized void ereaseAsporto(){
        getWritableDatabase().execSQL("DELETE FROM tb_tavoli WHERE _id > 0 AND id_sala = 0");
        getWritableDatabase().execSQL("DELETE FROM tb_movimenti_risto WHERE id_tavolo > 0 AND id_sala = 0");
    }

    /**
     * The tb_tavoli sequence is reset separately because ereaseTavoli and ereaseAsporto each clear
     * only part of that table.
     */
    public synchronized void resetIdTavoli(){
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_tavoli'");
    }

    public synchronized void ereaseConfigurazioniCassiere(){
        getWritableDatabase().execSQL("DELETE FROM tb_forme_pagamento WHERE _id > 0");
        getWritableDatabase().execSQL("DELETE FROM tb_tasti_funzioni WHERE _id > 0");
        getWritableDatabase().execSQL("DELETE FROM tb_ordinamento_tasto_funzione WHERE _id > 0");
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_tasti_funzioni'");
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_ordinamento_tasto_funzione'");
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_cassieri'");
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_forme_pagamento'");
    }

    public synchronized void ereaseContantori(){
        getWritableDatabase().execSQL("DELETE FROM tb_contatori WHERE _id > 0");
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_contatori'");
    }

    public synchronized void ereaseOperazioniCassa(){
        getWritableDatabase().execSQL("DELETE FROM tb_movimenti_cassa WHERE _id > 0");
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_movimenti_cassa'");
    }

    public synchronized void ereaseListini(){
        Configuration cf= WycashApplication.getCf(mContext);
        // The price list set for sale in the current Configuration survives the delete.
        getWritableDatabase().execSQL("DELETE FROM tb_listini WHERE _id > 0 AND NOT _id = "+cf.getIdListinoVendita());
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_listini'");
    }

    public synchronized void ereasePulsantiSconto(){
        getWritableDatabase().execSQL("DELETE FROM tb_pulsanti_sconti WHERE _id > 0");
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_pulsanti_sconti'");
    }

    public synchronized void ereasePromo(){
        getWritableDatabase().execSQL("DELETE FROM tb_promo WHERE _id > 0");
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_promo'");
        getWritableDatabase().execSQL("DELETE FROM tb_promo_articoli WHERE _id > 0");
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_promo_articoli'");
    }

    public synchronized void ereasePianificazioneListini(){
        getWritableDatabase().execSQL("DELETE FROM tb_pianificazione_listini WHERE _id > 0");
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_pianificazione_listini'");
    }

    public synchronized void ereaseFatture(){
        getWritableDatabase().execSQL("DELETE FROM tb_fatture WHERE _id > 0");
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_fatture'");
    }

    /**
     * Only entries whose tipo equals type are removed. The sequence is not reset.
     */
    public synchronized void ereaseClientiPrenotazioni(String type){
        getWritableDatabase().execSQL("DELETE FROM tb_clienti_prenotazioni WHERE tipo=?", new Object[]{type});
    }

    public synchronized void ereaseClienti(){
        getWritableDatabase().execSQL("DELETE FROM tb_clienti WHERE _id > 0");
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_clienti'");
    }

    public synchronized void ereaseRaggruppamenti(){
        getWritableDatabase().execSQL("DELETE FROM tb_fidelity_punti_raggrupamento WHERE id_raggrupamento > 0");
        getWritableDatabase().execSQL("DELETE FROM tb_fidelity_escludi_raggrupamento WHERE id_raggrupamento > 0");
        getWritableDatabase().execSQL("DELETE FROM tb_categorie WHERE _id > 0");
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_categorie'");
    }

    public synchronized void ereaseTallons(){
        getWritableDatabase().execSQL("DELETE FROM tb_raggruppamento_tallon WHERE _id > 0");
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_raggruppamento_tallon'");
    }

    public synchronized void ereasePulsantiPiuVenduti(){
        // Click counters are zeroed, but the products themselves stay.
        getWritableDatabase().execSQL("UPDATE tb_prodotti SET counter_click = 0 WHERE _id > 0");
        WycashApplication.removeProductsBy(Categoria.ID_PIU_VENDUTI);
    }

    public synchronized void ereaseProdotti(){
        getWritableDatabase().execSQL("DELETE FROM tb_menu WHERE _id > 0 ");
        // Prizes must go before the products. The subquery reads tb_prodotti, and once the
        // products are deleted it would match nothing.
        getWritableDatabase().execSQL("DELETE FROM tb_fidelity_premi WHERE id_product IN (SELECT _id FROM tb_prodotti WHERE tabacchi = 0 AND tipo_menu = 0)");
        getWritableDatabase().execSQL("DELETE FROM tb_prodotti WHERE tabacchi = 0 AND tipo_menu = 0");
        // Orphan sweep. It must run after the product delete and removes every price, barcode and
        // printer link whose product is gone, including orphans left by earlier operations.
        getWritableDatabase().execSQL("DELETE FROM cl_prezzi WHERE id_prodotto NOT IN (SELECT _id FROM tb_prodotti)");
        getWritableDatabase().execSQL("DELETE FROM tb_barcode WHERE id_prodotto NOT IN (SELECT _id FROM tb_prodotti)");
        getWritableDatabase().execSQL("DELETE FROM tb_stp_prodotti WHERE id_prodotto NOT IN (SELECT _id FROM tb_prodotti)");
        // Only buttons that point to a product (TypeRif.PROD) are removed here. Buttons with other
        // reference types are kept even when their id has no product.
        getWritableDatabase().execSQL("DELETE FROM tb_pulsante_gui WHERE (id_riferimento NOT IN (SELECT _id FROM tb_prodotti) AND tipo_riferimento = "+ PulsanteGui.TypeRif.PROD.ordinal()+" )");
        // Refreshes the product list held by WycashApplication after the rows change.
        WycashApplication.clearProducts();
    }

    public synchronized void ereaseMenu(){
        // As in ereaseProdotti, prizes for menu products (tipo_menu > 0) are removed first because
        // the subquery depends on those rows still existing.
        getWritableDatabase().execSQL("DELETE FROM tb_fidelity_premi WHERE id_product IN (SELECT _id FROM tb_prodotti WHERE tabacchi = 0 AND tipo_menu > 0)");
        getWritableDatabase().execSQL("DELETE FROM tb_prodotti WHERE tabacchi = 0 AND tipo_menu > 0 ");
        getWritableDatabase().execSQL("DELETE FROM tb_menu_prodotti WHERE _id > 0 ");
        getWritableDatabase().execSQL("DELETE FROM tb_menu WHERE _id > 0 ");
        getWritableDatabase().execSQL("DELETE FROM cl_prezzi WHERE id_prodotto NOT IN (SELECT _id FROM tb_prodotti)");
        getWritableDatabase().execSQL("DELETE FROM tb_barcode WHERE id_prodotto NOT IN (SELECT _id FROM tb_prodotti)");
        getWritableDatabase().execSQL("DELETE FROM tb_stp_prodotti WHERE id_prodotto NOT IN (SELECT _id FROM tb_prodotti)");
        getWritableDatabase().execSQL("DELETE FROM tb_pulsante_gui WHERE (id_riferimento NOT IN (SELECT _id FROM tb_prodotti) AND tipo_riferimento = "+ PulsanteGui.TypeRif.PROD.ordinal()+" )");
        WycashApplication.clearProducts();
    }

    public synchronized void ereaseTabacchi(){
        getWritableDatabase().execSQL("DELETE FROM tb_fidelity_premi WHERE id_product IN (SELECT _id FROM tb_prodotti WHERE tabacchi = 1)");
        // A category is dropped only if tobacco products use it and no regular product does. This
        // reads tb_prodotti, so it has to run before the tobacco delete below.
        getWritableDatabase().execSQL("DELETE FROM tb_categorie WHERE tb_categorie._id IN ( SELECT tb_prodotti.id_categoria FROM tb_prodotti WHERE tb_prodotti.tabacchi = 1 ) AND tb_categorie._id NOT IN ( SELECT tb_prodotti.id_categoria FROM tb_prodotti WHERE tb_prodotti.tabacchi = 0 )");
        getWritableDatabase().execSQL("DELETE FROM tb_prodotti WHERE tabacchi = 1");
        getWritableDatabase().execSQL("DELETE FROM cl_prezzi WHERE id_prodotto NOT IN (SELECT _id FROM tb_prodotti)");
        getWritableDatabase().execSQL("DELETE FROM tb_barcode WHERE id_prodotto NOT IN (SELECT _id FROM tb_prodotti)");
        getWritableDatabase().execSQL("DELETE FROM tb_stp_prodotti WHERE id_prodotto NOT IN (SELECT _id FROM tb_prodotti)");
        getWritableDatabase().execSQL("DELETE FROM tb_pulsante_gui WHERE (id_riferimento NOT IN (SELECT _id FROM tb_prodotti) AND tipo_riferimento = "+ PulsanteGui.TypeRif.PROD.ordinal()+" )");
        WycashApplication.clearProducts();
    }

    public synchronized void ereaseOrdiniTabacchi(){
        getWritableDatabase().execSQL("DELETE FROM tb_ordine_tabacchi WHERE _id > 0");
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_ordine_tabacchi'");
        getWritableDatabase().execSQL("DELETE FROM tb_testata_ordine_tabacchi WHERE _id > 0");
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_testata_ordine_tabacchi'");
    }

    public synchronized void ereaseMessaggiCameriri(){
        getWritableDatabase().execSQL("DELETE FROM tb_messaggi_camerieri WHERE _id > 0");
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_messaggi_camerieri'");
    }

    public synchronized void ereaseAliquote(){
        getWritableDatabase().execSQL("DELETE FROM tb_aliquote WHERE _id > 0");
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_aliquote'");
    }

    /**
     * No sequence reset here, so new closures keep numbering after the last id ever used.
     */
    public synchronized void ereaseChiusereFiscali(){
        getWritableDatabase().execSQL("DELETE FROM tb_chiusure_fiscali WHERE _id > 0");
    }

    /**
     * No sequence reset here, so ids keep growing after the delete.
     */
    public synchronized void ereaseScorte(){
        getWritableDatabase().execSQL("DELETE FROM tb_scorte WHERE _id > 0");
    }

    public synchronized void ereaseVenbanFatturePerPeriodo(String dataInizio,String dataFine){
        // date(data) drops the time part and BETWEEN is inclusive at both ends, so the whole last
        // day is deleted. Both bounds go through toInternationalData so they compare as text
        // against stored dates.
        getWritableDatabase().execSQL("DELETE FROM tb_venban WHERE date(data) BETWEEN '"+ DateController.getInstance(mContext).toInternationalData(dataInizio)+"' AND '"+DateController.getInstance(mContext).toInternationalData(dataFine)+"'");
        // Receipt rows are matched by a missing header. This must follow the header delete above,
        // and it also removes rows orphaned before this call.
        getWritableDatabase().execSQL("DELETE FROM tb_venbanrow WHERE id_venban NOT IN (SELECT _id FROM tb_venban)");
        // Invoices are filtered on the column from FattureTable.dataInternalCol() with the same
        // converted bounds, so receipts and invoices share one period.
        getWritableDatabase().execSQL("DELETE FROM tb_fatture WHERE "+ FattureTable.dataInternalCol()+" BETWEEN '"+ DateController.getInstance(mContext).toInternationalData(dataInizio)+"' AND '"+DateController.getInstance(mContext).toInternationalData(dataFine)+"'");
    }

    public synchronized void ereaseAcconti(){
        // Deposits with a non-zero id_asporto are kept. Links in tb_venban_acconti are removed for
        // every positive id_acconto.
        getWritableDatabase().execSQL("DELETE FROM tb_acconti WHERE _id > 0 AND id_asporto =0");
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_acconti'");
        getWritableDatabase().execSQL("DELETE FROM tb_venban_acconti WHERE id_acconto > 0");
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_venban_acconti'");
        getWritableDatabase().execSQL("DELETE FROM tb_movimenti_risto WHERE id_sala = 0 AND id_tavolo= 0 AND nconto< 0");
    }

    /**
     * Returns the new row id, or -1 when the insert fails or throws.
     */
    public synchronized long newVenban(Venban venban) {
        try {
            ContentValues values = new ContentValues();
            values.put("numero", venban.getNumero());
            values.put("punti_presi", venban.getPuntiPresi());
            values.put("punti_usati", venban.getPuntiUsati());
            values.put("tipo_pagamento", venban.getTipoPagamento());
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
            values.put("id_cassiere", venban.getIdCassiere());
            values.put("data", venban.getData());
            // The legacy fidelity text column is always written empty. The card link is stored in
            // id_fidelity.
            values.put("fidelity", "");
            values.put("datains", venban.getDataIns());
            values.put("datavar", venban.getDataVar());
            values.put("totale_pezzi", venban.getTotalePezzi());
            values.put("totale", venban.getTotale());
            values.put("nconto", venban.getNConto());
            values.put("completed", venban.getCompleted());
            values.put("tipo_movimento", venban.getTipoMovimento());
            values.put("scontrino_parlante", venban.getScontrinoParlante());
            values.put("totale_scontato", venban.getTotaleScontato());
            values.put("fiscale_stampato", venban.getFiscaleStampato());
            values.put("id_cliente", venban.getIdCliente());
            values.put("id_tavolo", venban.getIdTavolo());
            values.put("id_sala", venban.getIdSala());
            // rf_printed, invoiced and sync always start at 0, whatever the Venban carries.
            values.put("rf_printed", 0);
            values.put("matricola", venban.getMatricola());
            values.put("zclosure", venban.getzClosure());
            values.put("paga_reso_merce", venban.getPagaResoMerce());
            values.put("invoiced", 0);
            values.put("sync", 0);
            values.put("id_ordine_wydelivery", venban.getIdOrdineWydelivery());
            values.put("segue_fattura", venban.isSegueFattura());
            values.put("tipo_tavolo", venban.getTipoTavolo());
            values.put("id_fidelity", venban.getIdFidelity());
            return getWritableDatabase().insert("tb_venban", null, values);
        }catch (Exception e){
            // Errors go to manageError instead of propagating, so callers must check for -1.
            manageError(e);
            return -1;
        }
    }

    //------------------------------------------------------Function

    public synchronized boolean updateStampatoComandaByTavoloAndSala(int idTavolo, int idSala, int nConto, boolean avanza)
    {
        Cursor cursor = null;
        try
        {
            ContentValues values = new ContentValues();
            values.put("stampato", 1);

            // Picks the lowest turn that still has unprinted MR or P rows. If there is none, MIN
            // yields NULL, "turno = NULL" matches nothing, and only the SRV and O rows from the
            // _id subquery get marked.
            String convertLockedSelectTurno = "(SELECT MIN(turno) FROM tb_movimenti_risto"+
                    " WHERE stampato = 0"+
                    " AND id_tavolo = "+idTavolo+""+
                    " AND id_sala = "+idSala+""+
                    " AND nconto = "+nConto+""+
                    " AND tipo IN('MR', 'P'))";
            // Unprinted SRV and O rows of the same table, room and account are printed together
            // with the turn, whatever turn they carry.
            String convertLockedSelectId = "(SELECT _id FROM tb_movimenti_risto WHERE stampato = 0 AND id_tavolo = "+idTavolo+" AND id_sala = "+idSala+" AND nconto = "+nConto+" AND tipo IN ('SRV','O'))";


            SQLiteDatabase db = this.getWritableDatabase();
            // Without avanza, every unprinted row of this table, room and account is marked
            // printed, except tipo ME. With avanza, SQL binds AND tighter than OR, so the rows
            // marked are the unprinted non-ME rows of the lowest open turn, plus any row whose _id
            // the second subquery returns.
            db.update("tb_movimenti_risto", values,"id_tavolo="+idTavolo+" AND id_sala = "+idSala + " AND nconto = "+nConto+ " AND stampato = 0 AND tipo <>'ME'"+(!avanza ? "" : " AND turno = "+convertLockedSelectTurno+ " OR _id IN "+convertLockedSelectId), null);

            if(avanza)
            {
                // An aggregate query always returns exactly one row, so this branch runs even when
                // no row is printed yet.
                cursor = rawQuery("SELECT MAX(turno ) FROM tb_movimenti_risto WHERE stampato = 1 AND id_tavolo = ? AND id_sala = ? AND nconto = ?",idTavolo,idSala,nConto);
                if (cursor.moveToNext())
                    updateAvanzaTurnoByTavoloAndNConto(getTavoloById(idTavolo),cursor.getInt(0));
            }

            return true;

        } catch (Exception e) {
            manageError(e);
        } finally {
            if(cursor != null)
                cursor.close();
        }
        return false;
    }

    public synchronized boolean updateStatoContiTavolo(Tavolo tavolo)
    {
        Cursor cursor = null;
        try
        {

            for (Conto conto : tavolo.getConti())
            {
                // Accounts in state 2 keep their state and are never recalculated here.
                if(conto.getStato() != Tavolo.PRECONTO)
                {
                    int flag = Tavolo.LIBERO;
                    if(containMovimentiTavolo(tavolo, conto.getConto()))
                    {
                        String convertLockedSelect = "SELECT _id FROM tb_prodotti WHERE check_chiusura = 1 AND _id IN (SELECT id_prodotto FROM tb_movimenti_risto WHERE tipo IN('P','MR','ME') AND id_tavolo= ? AND id_sala = ? AND nconto = ? )";
                        cursor = rawQuery(convertLockedSelect,tavolo.getId(), tavolo.getIdSala(), conto.getConto());

                        // State 6 means at least one P, MR or ME row on this account refers to a
                        // product with check_chiusura = 1. State 1 means the account has rows but
                        // no such product. State 0 means it has no rows.
                        flag = cursor.getCount() > 0 ? Tavolo.USCITA : Tavolo.OCCUPATO;
                    }
                    updateStatoContoTavolo(flag, tavolo.getId(), conto.getConto());
                }
                // The cursor is closed at the end of each pass so it is released before the next
                // account opens a new one.
                if(cursor != null)
                    cursor.close();
            }

            return true;
        } catch (Exception e) {
            manageError(e);
        } finally {
            if(cursor != null)
                cursor.close();

        }
        return true;
    }

    public synchronized boolean updateStatoContoTavolo(int stato, int idTavolo,int nconto)
    {
        try
        {
            ContentValues values = new ContentValues();
            values.put("stato", stato);
            SQLiteDatabase db = this.getWritableDatabase();
            int d = db.update("tb_tavolo_conto_associato", values, "id_tavolo="+idTavolo+" AND nconto = "+nconto+"", null);
            // When no row was updated, the account row is created instead, labelled with its
            // number, e.g. nconto 3 gives "CONTO 3".
            if(d < 1)
                creaContoTavolo(nconto, idTavolo,"CONTO "+nconto, stato);

            return true;
        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }

    public synchronized boolean isMutextContoTavolo(Tavolo tavolo)
    {
        return isMutextContoTavolo(tavolo, tavolo.getCurrentConto().getConto());
    }

    public boolean isMutextContoTavolo(int idTavolo,int nconto)
    {
        boolean flag = false;
        Cursor cursor = null;
        try
        {
            cursor = rawQuery("SELECT mutex FROM tb_tavolo_conto_associato WHERE id_tavolo = ? AND nconto = ? LIMIT 1",idTavolo,nconto);
            // Only the first row is read. When the account has no row, the mutex reads as false.
            while (cursor.moveToNext())
            {
                flag = cursor.getInt(0) == 1;
                break;
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if(cursor != null)
                cursor.close();
        }
        return flag;
    }

    public boolean isMutextContoTavolo(Tavolo tavolo, int nconto)
    {
        boolean flag = false;
        try
        {
            flag = isMutextContoTavolo(tavolo.getId(), nconto);
            // The value read is also copied onto the in-memory account so the Tavolo matches the
            // database.
            tavolo.getConto(nconto).setMutex(flag);
        } catch (Exception e) {
            manageError(e);
        }
        return flag;
    }

    public synchronized boolean updateMutext(boolean flag,Tavolo tavolo)
    {
        return updateMutext(flag, tavolo, tavolo.getCurrentConto().getConto());
    }

    public synchronized boolean updateMutext(boolean flag,Tavolo tavolo, int nconto)
    {
        try
        {
            ContentValues values = new ContentValues();
            values.put("mutex", flag);
            SQLiteDatabase db = this.getWritableDatabase();
            db.update("tb_tavolo_conto_associato", values, "id_tavolo="+tavolo.getId()+" AND nconto = "+nconto+"", null);
            return true;
        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }

    public synchronized boolean removeMutextAll()
    {
        try
        {
            ContentValues values = new ContentValues();
            values.put("mutex", 0);
            SQLiteDatabase db = this.getWritableDatabase();
            // Every row with a positive _id has its mutex cleared, whatever table it belongs to.
            db.update("tb_tavolo_conto_associato", values, "_id > 0", null);
            return true;
        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }

    //------------------------------------------------------Intestazioni

    public Intestazione getIntestazione()
    {
        Intestazione intestazione = null;
        Cursor cursor = null;
        try
        {
            cursor = rawQuery(IntestazioniTable.select().toString());

            // Each row overwrites the previous one, so the last row wins. The result is null when
            // the table is empty.
            while (cursor.moveToNext())
                intestazione = IntestazioniTable.cursor(cursor);

        } catch (Exception e) {
            manageError(e);
        } finally {
            if(cursor != null)
                cursor.close();
        }
        return intestazione;
    }

    //------------------------------------------------------Fidelity

    public boolean existsFidelity(Fidelity fidelity)
    {
        return existsFidelity(fidelity.getFidelityCard(), fidelity);
    }

    public boolean existsFidelity(String fidelityCard, Fidelity fidelity)
    {
        Cursor cursor = null;
        try
        {
            cursor = rawQuery("SELECT _id FROM tb_fidelity WHERE fidelity_card = ? LIMIT 1", fidelityCard);
            // Returns true only when the card number is already in use by a different record, or
            // by any record when fidelity is null. It returns false when the number is free or
            // belongs to this same fidelity.
            if(cursor.getCount() > 0)
            {
                boolean flag = false;
                while (cursor.moveToNext())
                {
                    if (fidelity == null)
                        flag = true;
                    else
                    if(fidelity.getId() == cursor.getInt(0))
                        break;
                    else
                        flag = true;
                    break;
                }
                return flag;
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if(cursor!=null)
                cursor.close();
        }
        return false;
    }

    //------------------------------------------------------Buoni

    public boolean existsPayedCard(PayedCardBasic card)
    {
        return existsPayedCard(card.getNumCard());
    }

    public boolean existsPayedCard(String numCard)
    {
        Cursor cursor = null;
        try
        {
            cursor = rawQuery("SELECT _id FROM tb_giftcard WHERE card = ? LIMIT 1", numCard);
            return cursor.getCount() != 0;
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return false;
    }

    //------------------------------------------------------Fidelity-Prepagate

    public long existsCliente(String piva, String cf)
    {
        Cursor cursor = null;
        try{
            String query = "SELECT _id FROM tb_clienti WHERE ";
            boolean pIva = false;
            ArrayList<String> args = new ArrayList<>();

            // At least one of piva and cf must be non-blank to form a WHERE clause. When both are
            // given, both must match. The blank check trims the value, but the untrimmed value is
            // what gets bound.
            if(!piva.trim().isEmpty())
            {
                pIva = true;
                query = "SELECT _id FROM tb_clienti WHERE piva= ?";
                args.add(piva);
            }

            if(!cf.trim().isEmpty())
            {
                if(pIva)
                    query += " AND ";

                query += "cf=?";
                args.add(cf);
            }
            query += " LIMIT 1";

            // Returns 0 when no client matches, so a real match is told apart only by a positive
            // id.
            long result = 0;
            cursor = rawQuery(query, args.toArray(new String[0]));
            while (cursor.moveToNext())
            {
                result = cursor.getLong(0);
            }
            return result;

        } catch (Exception e) {
            manageError(e);
        } finally {
            if(cursor != null)
                cursor.close();
        }
        return 0;
    }

    public Fidelity getFidelity(String cardIdentity, long identity)
    {
        Cursor cursor = null;
        try
        {
            String queryFidelity = "SELECT tb_fidelity._id,tb_fidelity.id_cassiere,ifnull(tb_fidelity_punti.punti_usati,0),ifnull(tb_fidelity_punti.punti_totali,0),tb_fidelity.country_id,tb_fidelity.nome,tb_fidelity.cognome,tb_fidelity.sesso,tb_fidelity.data_nascita,tb_fidelity.indirizzo,tb_fidelity.cap,tb_fidelity.city,tb_fidelity.provincia,tb_fidelity.phone,tb_fidelity.email,tb_professione.descrizione,tb_fidelity.note,tb_fidelity.fidelity_card,tb_fidelity.cellulare,tb_fidelity.id_professione,tb_fidelity.consenso_marketing,tb_fidelity.bloccata,tb_fidelity_profilo._id,tb_fidelity_profilo.type_profilo,tb_fidelity_profilo.descrizione,tb_fidelity_profilo.prefisso,tb_fidelity_profilo.sconto,tb_fidelity_profilo.type_calcolo_punti,tb_fidelity_profilo. id_aliquota,tb_fidelity_profilo.riepilogo_fine_scontrino,tb_fidelity_profilo.report_gift,tb_fidelity_profilo.periodo_scadenza,tb_fidelity_profilo.invio_email,tb_fidelity_profilo.margini_punti,tb_fidelity_profilo.profilo_default,tb_fidelity_profilo.tipo_utilizzo_gift,tb_fidelity_profilo.show_numero_card,tb_fidelity_profilo.num_card_random"+
                    " FROM (tb_fidelity LEFT JOIN tb_fidelity_punti ON tb_fidelity_punti.id_fidelity = tb_fidelity._id) INNER JOIN tb_fidelity_profilo ON tb_fidelity_profilo._id = tb_fidelity.id_profilo LEFT JOIN tb_professione ON tb_fidelity.id_professione = tb_professione._id WHERE ";

            // A positive identity looks the card up by _id. Otherwise cardIdentity is matched
            // against fidelity_card as a bound parameter.
            if(identity > 0)
                queryFidelity += "tb_fidelity._id = "+identity+" ";
            else
                queryFidelity += "fidelity_card = ? ";


            // Gift card profiles are excluded, so a gift card number never yields a Fidelity.
            queryFidelity += "AND tb_fidelity_profilo.type_profilo <> "+ FidelityProfilo.FidelityType.traduceInt(FidelityProfilo.FidelityType.GIFT_CARD);

            cursor = identity > 0 ? rawQuery(queryFidelity) : rawQuery(queryFidelity, new String[]{String.valueOf(cardIdentity)});
            Fidelity fidelity = null;
            if (cursor.moveToNext())
            {
                // The column indexes follow the SELECT list: 0 to 21 are card columns and 22 to 37
                // are profile columns. Reordering that list requires changing every index.
                FidelityProfilo fidelityProfilo = new FidelityProfilo(cursor.getInt(22),FidelityProfilo.FidelityType.traduceFidelity(cursor.getInt(23)), cursor.getString(24), cursor.getString(25), cursor.getDouble(26),cursor.getInt(27),cursor.getInt(28),cursor.getInt(29)==1, cursor.getInt(30)==1,cursor.getInt(31),cursor.getInt(32),cursor.getInt(33),cursor.getInt(34),cursor.getInt(35),cursor.getInt(36),cursor.getInt(37));
                fidelity = new Fidelity(cursor.getInt(0), fidelityProfilo, cursor.getInt(1), cursor.getInt(2),cursor.getInt(3), getCountryById(cursor.getInt(4)), cursor.getString(5), cursor.getString(6), cursor.getInt(7), cursor.getString(8),cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14), cursor.getString(15),cursor.getString(16),cursor.getString(17),cursor.getString(18),cursor.getInt(19), cursor.getInt(20),cursor.getInt(21));
            }
            return fidelity;
        } catch (Exception e) {
            manageError(e);
        } finally {
            if(cursor != null)
                cursor.close();
        }
        return null;
    }

    //------------------------------------------------------Professioni

    public boolean checkExsistProfessione(String descrizione)
    {
        Cursor cursor = null;
        try
        {
            cursor = rawQuery("SELECT _id FROM tb_professione WHERE descrizione = ?",descrizione);
            if(cursor.getCount() > 0)
                return true;
        } catch (Exception e) {
            manageError(e);
        } finally {
            if(cursor != null)
                cursor.close();
        }
        return false;
    }

    public synchronized int deleteProfessione(int idProfessioe)
    {
        Cursor cursor = null;
        try
        {
            cursor = rawQuery("SELECT _id FROM tb_fidelity WHERE id_professione = ?", idProfessioe);
            // Returns -555 when any fidelity still refers to this profession, -4 when no row was
            // deleted, 0 on success and -2 on error.
            if(cursor.getCount() > 0)
                return -555;

            int d = getWritableDatabase().delete("tb_professione", "_id = "+idProfessioe, null);

            return !(d < 1) ? 0 : -4;
        } catch (Exception e) {
            manageError(e);
            return -2;
        }finally {
            if(cursor != null)
                cursor.close();
        }
    }

    public ArrayList<Professione> getAllProfessioni()
    {
        ArrayList<Professione> professioni = new ArrayList<>();
        try
        {
            Cursor cursor = rawQuery(ProfessioneTable.select().append(" ORDER BY ").append("descrizione").append(" ASC").toString());
            while (cursor.moveToNext())
                professioni.add(ProfessioneTable.cursor(cursor));
            cursor.close();
        } catch (Exception e) {
            manageError(e);
        }
        return professioni;
    }

    public synchronized int newOrEditProfessione(Professione professione)
    {
        long id;
        try
        {
            ContentValues values = new ContentValues();
            values.put("descrizione", professione.getDescrizione());

            // The duplicate check also matches the record being edited, so saving an unchanged
            // description returns -9.
            if(checkExsistProfessione(professione.getDescrizione()))
                return -9;

            if(professione.getId() > 0)
            {
                id = professione.getId();
                getWritableDatabase().update("tb_professione", values, "_id = "+id, null);
            }else
                id = getWritableDatabase().insert("tb_professione", null, values);
        } catch (Exception e) {
            manageError(e);
            id = -2;
        }
        return (int)id;
    }

    //------------------------------------------------------Profilo_fidelity

    public synchronized boolean updateDefaultProfilo(boolean defCheck, long idProfilo, FidelityProfilo.FidelityType type)
    {
        try
        {
            if(defCheck)
            {
                ContentValues values = new ContentValues();
                values.put("profilo_default", 0);

                // For GIFT_CARD and PREPAGATE, the default flag is cleared on profiles of the same
                // type. For any other type, it is cleared on every profile whose type differs from
                // the given one.
                boolean conditionNotEqual = type == FidelityProfilo.FidelityType.GIFT_CARD || type == FidelityProfilo.FidelityType.PREPAGATE;
                String converCondition = "type_profilo" + ((conditionNotEqual) ? " = " : "<>") + FidelityProfilo.FidelityType.traduceInt(type);
                getWritableDatabase().update("tb_fidelity_profilo", values, converCondition, null);
            }

            ContentValues values = new ContentValues();
            // When defCheck is false, only this profile loses its default flag and no other
            // profile is touched.
            values.put("profilo_default", defCheck);
            getWritableDatabase().update("tb_fidelity_profilo", values, "_id = "+idProfilo, null);
            return true;
        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }

    /**
     * Saves the profile and returns its id, or -2 on error; an insert that fails returns -1 and
     * skips every step below, which all need an id above zero.
     */
    public synchronized long newOrEditFidelityProfilo(FidelityProfilo profilo, boolean changesCategorieFidelity, boolean changesEsclusiFidelity,boolean changePremiFidelity) {
        long result = -2;
        try {
            ContentValues values = new ContentValues();

            values.put("type_profilo", profilo.getIntType());
            values.put("sconto", profilo.getSconto());
            values.put("prefisso", profilo.getPrefisso());
            values.put("descrizione", profilo.getDescrizione());
            values.put("type_calcolo_punti", profilo.isCalcoloPuntiSuRigo());
            values.put(" id_aliquota", profilo.getIdIva());
            values.put("riepilogo_fine_scontrino", profilo.isRiepilogoScontrino());
            values.put("report_gift", profilo.isStampaReport());
            values.put("periodo_scadenza", profilo.getTempoScadenza());
            values.put("invio_email", profilo.isInvioEmail());
            values.put("margini_punti", profilo.getMarginePunti());
            values.put("profilo_default", profilo.isDefaultChose());
            values.put("tipo_utilizzo_gift", profilo.getTipoUtilizzo().ordinal());
            values.put("show_numero_card", profilo.isShowNumCard());
            values.put("num_card_random", profilo.isGeneraRandom());

            if (profilo.getId() > 0) {
                result = profilo.getId();
                // The row count of the update is not checked, so the given id is returned even if
                // no row matched.
                getWritableDatabase().update("tb_fidelity_profilo", values, "_id = " + result, null);
            } else {
                result = getWritableDatabase().insert("tb_fidelity_profilo", null, values);
            }

            // Each child list is rewritten only when its flag is set; otherwise its stored rows
            // stay untouched.
            if (result > 0 && changesCategorieFidelity) {
                isertOrUpdateRaggruppamentiFidelityPunti(profilo.getCategorieCalcoloPunti(), result);
            }
            if (result > 0 && changesEsclusiFidelity) {
                isertOrUpdateRaggruppamentiFidelityEsclusi(profilo.getRaggrupamentoEsclusi(), result);
            }
            if (result > 0 && changePremiFidelity) {
                insertOrUpdatePremiFidelity(profilo.getPremi(), result);
            }
            if (result > 0) {
                // Runs on every successful save, whether or not the default flag changed.
                updateDefaultProfilo(profilo.isDefaultChose(), result, profilo.getType());
            }
        } catch (Exception e) {
            manageError(e);
            result = -2;
        }
        return result;
    }

    /**
     * Syncs the point rules of a profile; a null or empty list deletes all of them. Returns false
     * on error, with any deletes or inserts already done kept.
     */
    public synchronized boolean isertOrUpdateRaggruppamentiFidelityPunti(ArrayList<FidelityCategoriePunti> lstCategorie, long idProfilo) {
        try {
            StringBuilder builder = new StringBuilder();
            if (lstCategorie != null && !lstCategorie.isEmpty()) {
                for (FidelityCategoriePunti categorie : lstCategorie) {
                    // Id 0 marks an entry not yet saved, which has no row to protect from the
                    // delete below.
                    if (categorie.getId() == 0) continue;
                    builder.append(categorie.getId());
                    builder.append(",");
                }
            }
            // remove the rows no longer in the list, then insert only the new ones (id 0)
            if (builder.length() > 0) {
                // Drops the trailing comma, so ids 4 and 7 give "(4,7)" and every other row of
                // this profile is deleted.
                String ids = builder.substring(0, builder.length() - 1);
                getWritableDatabase().delete("tb_fidelity_punti_raggrupamento", "id_profilo = " + idProfilo + " AND " + "_id NOT IN " + "(" + ids + ")", null);
            } else {
                // No saved ids remain in the list, so every rule of the profile goes.
                getWritableDatabase().delete("tb_fidelity_punti_raggrupamento", "id_profilo = " + idProfilo, null);
            }
            if (lstCategorie != null) {
                // Rows with a nonzero id are kept as stored, so changed points or euro values on
                // an existing entry are not written back; only entries with id 0 become new rows.
                for (FidelityCategoriePunti categorie : lstCategorie) {
                    if (categorie.getId() != 0) continue;
                    ContentValues values = new ContentValues();
                    values.put("punti_assegnati", categorie.getPunti());
                    values.put("euro_calcolati", categorie.getEuro());
                    values.put("id_raggrupamento", categorie.getIdCategoria());
                    values.put("id_profilo", idProfilo);
                    getWritableDatabase().insert("tb_fidelity_punti_raggrupamento", null, values);
                }
            }
        } catch (Exception e) {
            manageError(e);
            return false;
        }
        return true;
    }

    /**
     * Replaces all excluded categories of the comanda. A null list throws after the delete, so the
     * old rows are gone and false is returned.
     */
    public synchronized boolean isertOrUpdateRaggruppamentiEsclusiRiepilogoComanda(ArrayList<Categoria> lstCategorie, long idStpComanda) {
        try {
            ContentValues values = new ContentValues();
            getWritableDatabase().delete("tb_comanda_ripiloga_escludi_raggrupamento", "id_stp_comanda = " + idStpComanda, null);
            // One ContentValues is reused; both keys are overwritten on each pass, so no value
            // carries over.
            for (Categoria categoria : lstCategorie) {
                values.put("id_raggrupamento", categoria.getId());
                values.put("id_stp_comanda", idStpComanda);
                getWritableDatabase().insert("tb_comanda_ripiloga_escludi_raggrupamento", null, values);
            }
        } catch (Exception e) {
            manageError(e);
            return false;
        }
        return true;
    }

    /**
     * Replaces all excluded categories of the profile. A null list throws after the delete,
     * leaving the profile with no exclusions and returning false.
     */
    public synchronized boolean isertOrUpdateRaggruppamentiFidelityEsclusi(ArrayList<Categoria> lstCategorieEscluse, long idProfilo) {
        try {
            getWritableDatabase().delete("tb_fidelity_escludi_raggrupamento", "id_profilo = " + idProfilo, null);
            for (Categoria categorie : lstCategorieEscluse) {
                ContentValues values = new ContentValues();
                values.put("id_raggrupamento", categorie.getId());
                values.put("id_profilo", idProfilo);
                getWritableDatabase().insert("tb_fidelity_escludi_raggrupamento", null, values);
            }
        } catch (Exception e) {
            manageError(e);
            return false;
        }
        return true;
    }
    /**
     * Syncs the rewards of a profile the same way as the point rules: saved rewards missing from
     * the list are deleted, those with id 0 are inserted, existing ones are left as stored.
     */
    public synchronized boolean insertOrUpdatePremiFidelity(ArrayList<FidelityPremio> lstPremiFidelity, long idProfilo) {
        try {
            StringBuilder builder = new StringBuilder();
            if (lstPremiFidelity != null && !lstPremiFidelity.isEmpty()) {
                for (FidelityPremio categorie : lstPremiFidelity) {
                    if (categorie.getId() == 0) continue;
                    builder.append(categorie.getId());
                    builder.append(",");
                }
            }
            // remove the rewards no longer in the list, then insert only the new ones (id 0)
            if (builder.length() > 0) {
                String ids = builder.substring(0, builder.length() - 1);
                getWritableDatabase().delete("tb_fidelity_premi", "id_profilo = " + idProfilo + " AND " + "_id NOT IN " + "(" + ids + ")", null);
            } else {
                getWritableDatabase().delete("tb_fidelity_premi", "id_profilo = " + idProfilo, null);
            }

            // One ContentValues is reused for every insert: id_profilo is set once and the other
            // three keys are overwritten on each pass.
            ContentValues values = new ContentValues();
            values.put("id_profilo", idProfilo);
            if (lstPremiFidelity != null) {
                for (FidelityPremio fidelityPremio : lstPremiFidelity) {
                    if (fidelityPremio.getId() != 0) continue;

                    values.put("punti_premio", fidelityPremio.getPuntiDaRaggiungere());
                    values.put("id_product", fidelityPremio.getIdProductPremio());
                    values.put("sconto", fidelityPremio.getScontoApplicato());
                    getWritableDatabase().insert("tb_fidelity_premi", null, values);
                }
            }
        } catch (Exception e) {
            manageError(e);
            return false;
        }
        return true;
    }
    /**
     * Returns every reward of the profile, or null on error.
     */
    public ArrayList<FidelityPremio> getPremiFidelityByProfilo(long idProfilo) {
        Cursor cursor1 = null;
        try {
            ArrayList<FidelityPremio> lstFidelityPremi = null;
            cursor1 = rawQuery("SELECT tb_fidelity_premi._id," +
                    "tb_fidelity_premi.punti_premio," +
                    "tb_fidelity_premi.sconto," +
                    "tb_fidelity_premi.id_product," +
                    "tb_prodotti.codice," +
                    "tb_prodotti.descrizione " +
                    "FROM tb_fidelity_premi " +
                    "LEFT JOIN tb_prodotti " +
                    "ON tb_fidelity_premi.id_product = tb_prodotti._id " +
                    "WHERE tb_fidelity_premi.id_profilo = ?", idProfilo);

            lstFidelityPremi = new ArrayList<FidelityPremio>();
            while (cursor1.moveToNext()) {
                // A discount of zero or less marks a product reward, built with the product code
                // and description from the join; those two are null when the product row is gone.
                // A positive discount builds a discount reward.
                if(cursor1.getDouble(2)<=0){
                    lstFidelityPremi.add(new FidelityPremio(cursor1.getInt(0), idProfilo, cursor1.getInt(1),cursor1.getInt(3),cursor1.getString(4),cursor1.getString(5)));
                }else
                lstFidelityPremi.add(new FidelityPremio(cursor1.getInt(0), idProfilo, cursor1.getInt(1), cursor1.getDouble(2)));
            }


            return lstFidelityPremi;
        } catch (Exception e) {
            manageError(e);
            return null;

        } finally {
            if (cursor1 != null) {
                cursor1.close();
            }
        }
    }

    /**
     * True when the profile has at least one reward reachable with punti points; false when none
     * is reachable or on error.
     */
    public boolean checkExistPremioByProfiloAndPunti(long idProfilo, int punti) {
        Cursor cursor1 = null;
        boolean exist = false;
        try {


            cursor1 = rawQuery("SELECT tb_fidelity_premi._id," +
                    "tb_fidelity_premi.punti_premio," +
                    "tb_fidelity_premi.sconto," +
                    "tb_fidelity_premi.id_product," +
                    "tb_prodotti.codice," +
                    "tb_prodotti.descrizione " +
                    "FROM tb_fidelity_premi " +
                    "LEFT JOIN tb_prodotti " +
                    "ON tb_fidelity_premi.id_product = tb_prodotti._id " +
                    "WHERE tb_fidelity_premi.id_profilo = ? AND punti_premio <= ? LIMIT 1", idProfilo, punti);

            if (cursor1.getCount() >= 1) {
                return  true;
            }


        } catch (Exception e) {
            manageError(e);
            return false;

        } finally {
            if (cursor1 != null) {
                cursor1.close();
            }
        }
        return exist;
    }
    /**
     * True when the profile has a reward needing at most punti points and a discount no greater
     * than sconto; with punti 150 and sconto 5, a 100-point reward at 3.0 matches and a 200-point
     * one does not. Product rewards have a discount of zero or less, so they match whenever sconto
     * is zero or more.
     */
    public boolean checkExistPremioByProfiloAndPuntiAndTotale(long idProfilo, int punti, double sconto) {
        Cursor cursor1 = null;
        boolean exist = false;
        try {


            cursor1 = rawQuery("SELECT tb_fidelity_premi._id," +
                    "tb_fidelity_premi.punti_premio," +
                    "tb_fidelity_premi.sconto," +
                    "tb_fidelity_premi.id_product," +
                    "tb_prodotti.codice," +
                    "tb_prodotti.descrizione " +
                    "FROM tb_fidelity_premi " +
                    "LEFT JOIN tb_prodotti " +
                    "ON tb_fidelity_premi.id_product = tb_prodotti._id " +
                    "WHERE tb_fidelity_premi.id_profilo = ? AND punti_premio <= ? AND tb_fidelity_premi.sconto <= ? LIMIT 1", idProfilo, punti,sconto);

            if (cursor1.getCount() >= 1) {
                return  true;
            }


        } catch (Exception e) {
            manageError(e);
            return false;

        } finally {
            if (cursor1 != null) {
                cursor1.close();
            }
        }
        return exist;
    }

    /**
     * Reachable rewards are returned in ascending order of required points.
     */
    public ArrayList<FidelityPremio> getPremioByProfiloAndPuntiAndTotale(long idProfilo, int punti, double sconto) {
        Cursor cursor1 = null;
        ArrayList<FidelityPremio> lstFidelityPremi = null;

        try {


            // If this query throws, the list has not been created yet and null is returned.
            cursor1 = rawQuery("SELECT tb_fidelity_premi._id," +
                    "tb_fidelity_premi.punti_premio," +
                    "tb_fidelity_premi.sconto," +
                    "tb_fidelity_premi.id_product," +
                    "tb_prodotti.codice," +
                    "tb_prodotti.descrizione " +
                    "FROM tb_fidelity_premi " +
                    "LEFT JOIN tb_prodotti " +
                    "ON tb_fidelity_premi.id_product = tb_prodotti._id " +
                    "WHERE tb_fidelity_premi.id_profilo = ?  AND punti_premio <= ? AND tb_fidelity_premi.sconto <= ?  ORDER BY tb_fidelity_premi.punti_premio ASC ", idProfilo, punti,sconto);

            lstFidelityPremi = new ArrayList<FidelityPremio>();
            if (cursor1.getCount() >= 1) {
                while (cursor1.moveToNext()) {
                    if(cursor1.getDouble(2)<=0){
                        lstFidelityPremi.add(new FidelityPremio(cursor1.getInt(0), idProfilo, cursor1.getInt(1),cursor1.getInt(3),cursor1.getString(4),cursor1.getString(5)));
                    }else
                        lstFidelityPremi.add(new FidelityPremio(cursor1.getInt(0), idProfilo, cursor1.getInt(1), cursor1.getDouble(2)));
                }
            }


        } catch (Exception e) {
            // on error the rewards read so far are still returned
            manageError(e);

        } finally {
            if (cursor1 != null) {
                cursor1.close();
            }
        }
        return lstFidelityPremi;
    }

    /**
     * With uno only the reachable reward with the highest threshold is returned, otherwise every
     * reachable one in ascending order; with rewards at 50, 100 and 200 and punti 120 that gives
     * [100] or [50, 100]. Returns null on error.
     */
    public ArrayList<FidelityPremio> getPremiFidelityByProfiloAndPunti(long idProfilo, int punti, boolean uno) {
        Cursor cursor1 = null;

        try {
            ArrayList<FidelityPremio> lstFidelityPremi = null;
            String sql = "";
            if (uno)
                sql = "SELECT tb_fidelity_premi._id," +
                        "tb_fidelity_premi.punti_premio," +
                        "tb_fidelity_premi.sconto," +
                        "tb_fidelity_premi.id_product," +
                        "tb_prodotti.codice," +
                        "tb_prodotti.descrizione " +
                        "FROM tb_fidelity_premi " +
                        "LEFT JOIN tb_prodotti " +
                        "ON tb_fidelity_premi.id_product = tb_prodotti._id " +
                        "WHERE tb_fidelity_premi.id_profilo = ? AND punti_premio <= ? " +
                        " ORDER BY punti_premio DESC LIMIT 1";
            else
                sql = "SELECT tb_fidelity_premi._id," +
                        "tb_fidelity_premi.punti_premio," +
                        "tb_fidelity_premi.sconto," +
                        "tb_fidelity_premi.id_product," +
                        "tb_prodotti.codice," +
                        "tb_prodotti.descrizione " +
                        "FROM tb_fidelity_premi " +
                        "LEFT JOIN tb_prodotti " +
                        "ON tb_fidelity_premi.id_product = tb_prodotti._id " +
                        "WHERE tb_fidelity_premi.id_profilo = ? AND punti_premio <= ? " +
                        " ORDER BY tb_fidelity_premi.punti_premio ASC ";


            cursor1 = rawQuery(sql, idProfilo, punti);

            lstFidelityPremi = new ArrayList<FidelityPremio>();
            while (cursor1.moveToNext()) {
                if(cursor1.getDouble(2)<=0){
                    lstFidelityPremi.add(new FidelityPremio(cursor1.getInt(0), idProfilo, cursor1.getInt(1),cursor1.getInt(3),cursor1.getString(4),cursor1.getString(5)));
                }else
                    lstFidelityPremi.add(new FidelityPremio(cursor1.getInt(0), idProfilo, cursor1.getInt(1), cursor1.getDouble(2)));
            }


            return lstFidelityPremi;
        } catch (Exception e) {
            manageError(e);
            return null;

        } finally {
            if (cursor1 != null) {
                cursor1.close();
            }
        }

    }


    /**
     * The left join keeps rules whose category row is gone, with a null description. Returns null
     * on error.
     */
    public ArrayList<FidelityCategoriePunti> getCategoriePuntiByProfilo(long idProfilo) {
        Cursor cursor1 = null;
        ArrayList<FidelityCategoriePunti> lstCategoriesPunti = null;
        try {
            cursor1 = rawQuery("SELECT tb_fidelity_punti_raggrupamento._id,tb_fidelity_punti_raggrupamento.id_raggrupamento,tb_categorie.descrizione,tb_fidelity_punti_raggrupamento.punti_assegnati,tb_fidelity_punti_raggrupamento.euro_calcolati FROM tb_fidelity_punti_raggrupamento LEFT JOIN tb_categorie ON tb_fidelity_punti_raggrupamento.id_raggrupamento = tb_categorie._id WHERE tb_fidelity_punti_raggrupamento.id_profilo = ?", idProfilo);

            lstCategoriesPunti = new ArrayList<FidelityCategoriePunti>();
            while (cursor1.moveToNext()) {
                lstCategoriesPunti.add(new FidelityCategoriePunti(cursor1.getInt(0), idProfilo, cursor1.getInt(1), cursor1.getString(2), cursor1.getInt(3), cursor1.getDouble(4)));
            }
        } catch (Exception e) {
            manageError(e);
            return null;

        } finally {
            if (cursor1 != null) {
                cursor1.close();
            }
        }
        return lstCategoriesPunti;
    }

    public synchronized int deleteProfiloFidelity(long idProfilo) {
        Cursor cursor1 = null;
        int exist = 0;
        try {

            // Cards in tb_fidelity and tb_giftcard are summed; only whether the total is above
            // zero decides if deletion goes ahead, and the return value is 0 after a delete, the
            // card count when blocked, or -2 on error.
            cursor1 = rawQuery("SELECT count(*),id_profilo FROM tb_fidelity WHERE id_profilo = " + idProfilo + " UNION " +
                    "SELECT count(*),id_profilo FROM tb_giftcard WHERE id_profilo = " + idProfilo, null);
            while (cursor1.moveToNext()) {
                exist += cursor1.getInt(0);

            }

            // profile still used by cards: nothing is deleted and the count is returned
            if (exist > 0)
                return exist;

            // The rewards, exclusions and point rules of the profile are removed before the
            // profile row itself; a missing profile still yields 0.
            getWritableDatabase().delete("tb_fidelity_premi", "id_profilo = " + idProfilo, null);
            getWritableDatabase().delete("tb_fidelity_escludi_raggrupamento", "id_profilo = " + idProfilo, null);
            getWritableDatabase().delete("tb_fidelity_punti_raggrupamento", "id_profilo = " + idProfilo, null);
            getWritableDatabase().delete("tb_fidelity_profilo", "_id = " + idProfilo, null);

        } catch (Exception e) {
            manageError(e);
            return -2;
        } finally {
            if (cursor1 != null) {
                cursor1.close();
            }

        }
        return exist;
    }

    /**
     * Returns profiles filtered by how they are used and by type. A null types array leaves out
     * gift card and prepaid profiles. An empty array applies no type filter. On error the method
     * returns null, not an empty list.
     */
    public ArrayList<FidelityProfilo> getAllProfili(FidelityProfilo.FidelityType[] types, boolean orderByDefault, FidelityProfilo.TypeOfUse tu) {
        ArrayList<FidelityProfilo> fd = new ArrayList<>();
        Cursor cursor = null;
        try {
            StringBuilder query = new StringBuilder("SELECT _id," +
                    "type_profilo," +
                    "descrizione," +
                    "prefisso," +
                    "sconto," +
                    "type_calcolo_punti," +
                    " id_aliquota," +
                    "riepilogo_fine_scontrino," +
                    "report_gift," +
                    "periodo_scadenza," +
                    "invio_email," +
                    "margini_punti," +
                    "profilo_default," +
                    "tipo_utilizzo_gift," +
                    "show_numero_card," +
                    "num_card_random" +
                    " FROM tb_fidelity_profilo WHERE _id > 0");
            if (tu != null) {
                // The filter compares the stored value with the enum ordinal, so reordering
                // TypeOfUse changes which rows match.
                query.append(" AND ").append("tipo_utilizzo_gift").append(" = ").append(tu.ordinal());
            }
            if (types == null) {
                query.append(" AND type_profilo not in (")
                        .append(FidelityProfilo.FidelityType.traduceInt(FidelityProfilo.FidelityType.GIFT_CARD)).append(",").append(FidelityProfilo.FidelityType.traduceInt(FidelityProfilo.FidelityType.PREPAGATE)).append(")");
            } else if (types.length > 0) {
                query.append(" AND (");
                for (int t = 0; t < types.length; t++) {
                    if (t > 0)
                        query.append(" OR ");
                    query.append("type_profilo = ").append(FidelityProfilo.FidelityType.traduceInt(types[t]));
                }
                query.append(") ");
            }
            if (orderByDefault)
                query.append(" ORDER BY profilo_default DESC ");
            cursor = rawQuery(query.toString());
            while (cursor.moveToNext()) {
                // The column indexes follow the order of the SELECT list above, so the two must
                // change together.
                fd.add(new FidelityProfilo(
                        cursor.getInt(0),
                        FidelityProfilo.FidelityType.traduceFidelity(cursor.getInt(1)),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getDouble(4),
                        cursor.getInt(5),
                        cursor.getInt(6),
                        cursor.getInt(7) == 1,
                        cursor.getInt(8) == 1,
                        cursor.getInt(9),
                        cursor.getInt(10),
                        cursor.getInt(11),
                        cursor.getInt(12),
                        cursor.getInt(13),
                        cursor.getInt(14),
                        cursor.getInt(15)
                ));
            }
        } catch (Exception ex) {
            manageError(ex);
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return fd;
    }

    /**
     * Adds the points to punti_usati and stamps today as the last-use date; punti_totali is left
     * as it is. If the card has no points row, nothing changes and the method still returns true.
     */
    public synchronized boolean ereasePuntiFidelity(long id, int punti) {
        try {
            this.getWritableDatabase().execSQL(" UPDATE tb_fidelity_punti" +
                    " SET punti_usati = punti_usati + " + punti +
                    ",data_punti_usati = '" + DateController.internToday() + "' WHERE id_fidelity = " + id);
            return true;
        } catch (Exception ex) {
            manageError(ex);
            return false;
        }
    }

    public synchronized boolean updateInfoFidelity(Fidelity fd) {
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT " +
                    "punti_totali," +
                    "punti_usati," +
                    "data_punti_guadagnati," +
                    "data_punti_usati FROM tb_fidelity_punti WHERE " +
                    "id_fidelity = ?", fd.getId());
            // Returns false when the card has no points row, and leaves fd untouched in that case.
            if (cursor.getCount() >= 1 && cursor.moveToNext()) {
                fd.setPuntiPresi(cursor.getInt(0));
                fd.setPuntiUsati(cursor.getInt(1));
                // Stored dates are converted to the pattern currently in use before they are set
                // on the card.
                fd.setDataUltimoPreso(DateController.getInstance(mContext).toCurrentPatternData(cursor.getString(2)));
                fd.setDataUltimoUtilizzo(DateController.getInstance(mContext).toCurrentPatternData(cursor.getString(3)));
            } else {
                return false;
            }
        } catch (Exception ex) {
            manageError(ex);
            return false;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return true;
    }

    /**
     * Adds points to an existing row and stamps today as the earned date. If there is no row yet,
     * it inserts one with these points and 0 used.
     */
    public synchronized boolean addPuntiFidelity(long id, int punti) {
        Cursor checkDataCursor = null;
        try {
            checkDataCursor = rawQuery("SELECT " +
                    "tb_fidelity_punti.id_fidelity FROM " +
                    "tb_fidelity_punti WHERE " +
                    "id_fidelity = ?", id);
            String query;
            if (checkDataCursor.getCount() >= 1)
                query = "UPDATE tb_fidelity_punti SET " +
                        "punti_totali = tb_fidelity_punti." +
                        "punti_totali + " + punti + " ," +
                        "data_punti_guadagnati = '" +
                        DateController.internToday() + "' WHERE " +
                        "id_fidelity = " + id;
            else
                query = "INSERT INTO tb_fidelity_punti(" +
                        "id_fidelity," +
                        "punti_totali," +
                        "punti_usati) VALUES (" +
                        id + "," +
                        punti + "," + "0)";
            this.getWritableDatabase().execSQL(query);
        } catch (Exception ex) {
            manageError(ex);
            return false;
        } finally {
            if (checkDataCursor != null)
                checkDataCursor.close();
        }
        return true;
    }

    /**
     * Overwrites both counters rather than adding to them, and sets both dates to today. An update
     * counts as success only when exactly one row changed. An insert counts as success only when
     * it returns a positive row id.
     */
    public synchronized boolean updatePuntiFidelity(long id, int punti, int punti_usati) {
        Cursor checkDataCursor = null;
        boolean res = false;
        try {
            ContentValues cv = new ContentValues();
            cv.put("punti_totali", punti);
            cv.put("punti_usati", punti_usati);
            cv.put("data_punti_guadagnati", DateController.internToday());
            cv.put("data_punti_usati", DateController.internToday());
            checkDataCursor = rawQuery("SELECT tb_fidelity_punti.id_fidelity FROM tb_fidelity_punti WHERE id_fidelity = ? ", id);
            if (checkDataCursor.getCount() >= 1) {
                res = this.getWritableDatabase().update("tb_fidelity_punti", cv, "id_fidelity = " + id, null) == 1;
            } else {
                cv.put("id_fidelity", id);
                long resId = this.getWritableDatabase().insert("tb_fidelity_punti", null, cv);
                if (resId > 0) {
                    res = true;
                }
            }
        } catch (Exception ex) {
            manageError(ex);
            res = false;
        } finally {
            if (checkDataCursor != null)
                checkDataCursor.close();
        }
        return res;
    }

    //Query utilizzata per impostare i punti ai fidelity con profilo assegnato
    public synchronized boolean updatePuntiFidelityByProfilo(long id, int punti) {
        Cursor checkDataCursor = null;
        try {
            ContentValues cv = new ContentValues();
            cv.put("punti_totali", punti);
            cv.put("data_punti_guadagnati", DateController.internToday());
            cv.put("punti_usati", 0);
            // The update runs before the insert loop. It sets every existing points row of the
            // profile's cards to the given total, resets punti_usati to 0 and dates them today.
            this.getWritableDatabase().update("tb_fidelity_punti", cv, "tb_fidelity_punti.id_fidelity IN " +
                    "(SELECT tb_fidelity._id" +
                    " FROM tb_fidelity WHERE tb_fidelity.id_profilo" +
                    " = " + id + ")", null);
            //Query che permette di inserire le nuove tessere in fidelity_punti
            checkDataCursor = rawQuery("SELECT tb_fidelity._id FROM tb_fidelity WHERE tb_fidelity._id NOT IN (SELECT tb_fidelity_punti.id_fidelity FROM tb_fidelity_punti) AND tb_fidelity.id_profilo = " + id);
            // On an empty result the cursor is already after the last row, so the loop does not
            // run.
            checkDataCursor.moveToFirst();

            while (!checkDataCursor.isAfterLast()) {
                // The same ContentValues is reused for every card. Only id_fidelity changes, so
                // every new row gets the same total, 0 used and today's date.
                cv.put("id_fidelity", checkDataCursor.getLong(0));

                this.getWritableDatabase().insert("tb_fidelity_punti", null, cv);
                checkDataCursor.moveToNext();
            }

        } catch (Exception ex) {
            manageError(ex);
            return false;
        } finally {
            if (checkDataCursor != null)
                checkDataCursor.close();
        }
        return true;
    }

    public synchronized int getPuntiByFidelityAndVenban(Fidelity fidelity, Venban venban) {
        double euro_margine = fidelity.getProfilo().getMargineEuro();
        Cursor cursor = null;
        try {
            // Both branches compute ((TOTALI / EURO) + (margin / EURO)) * PUNTI. For example, with
            // TOTALI 25, EURO 10, margin 5 and PUNTI 2 the result is (2.5 + 0.5) * 2 = 6. The
            // per-row branch first sums the sale rows for each category group of the profile, then
            // adds the groups together. The other branch pairs the whole sale total with every
            // group row of the profile.
            cursor = rawQuery(

                    fidelity.getProfilo().isCalcoloPuntiSuRigo() ?

                            " SELECT SUM(((TOTALI / EURO) + (" + euro_margine + "/ EURO )) * PUNTI) as totalPunti FROM " +
                                    "(SELECT tb_prodotti.id_categoria," +
                                    "SUM(tb_venbanrow.totale) as TOTALI" + "," +
                                    "tb_fidelity_punti_raggrupamento.euro_calcolati as EURO," +
                                    "tb_fidelity_punti_raggrupamento.punti_assegnati as PUNTI," +
                                    "tb_fidelity_punti_raggrupamento.id_raggrupamento" +

                                    " FROM(" +
                                    "tb_prodotti INNER JOIN tb_venbanrow" +
                                    " ON tb_prodotti._id" +
                                    " = tb_venbanrow.id_prodotto) " +

                                    " INNER JOIN tb_fidelity_punti_raggrupamento" +
                                    " ON tb_prodotti.id_categoria" +
                                    " = tb_fidelity_punti_raggrupamento.id_raggrupamento" +
                                    " WHERE tb_venbanrow.id_venban = " + venban.getId() +
                                    " AND tb_fidelity_punti_raggrupamento.id_profilo" +
                                    " = " + fidelity.getProfilo().getId() +
                                    " GROUP BY tb_fidelity_punti_raggrupamento.id_raggrupamento)" :

                            " SELECT (((TOTALI / EURO) + (" + euro_margine + "/ EURO ))* PUNTI) as totalPunti FROM " +
                                    "(SELECT SUM(tb_venbanrow.totale) as TOTALI" +
                                    " FROM tb_venbanrow" +
                                    " WHERE tb_venbanrow.id_venban = " + venban.getId() + ")," +
                                    "(SELECT tb_fidelity_punti_raggrupamento.euro_calcolati as EURO," +
                                    "tb_fidelity_punti_raggrupamento.punti_assegnati as PUNTI," +
                                    "tb_fidelity_punti_raggrupamento.id_raggrupamento FROM " +
                                    "tb_fidelity_punti_raggrupamento WHERE " +
                                    "tb_fidelity_punti_raggrupamento.id_profilo = " + fidelity.getProfilo().getId() + " )");
            // Only the first result row is used. The rounded value is then cast to int, which
            // drops any fraction. No row and an error both give 0.
            while (cursor.moveToNext()) {
                return (int) Precision.round(cursor.getDouble(0), 5, BigDecimal.ROUND_HALF_UP);
            }
        } catch (Exception ex) {
            manageError(ex);
            return 0;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return 0;
    }

    public synchronized int getPuntiByFidelityAndTavolo(Fidelity fidelity, int tavolo, int sala, int conto, MovTypeConto mtc) {
        double euro_margine = fidelity.getProfilo().getMargineEuro();
        Cursor cursor = null;
        try {
            // This uses the same formula as getPuntiByFidelityAndVenban, applied to the table's
            // movements for the given table, room and account. Rows described as 'ACCONTO' are
            // left out of the total. The text from mtc.getFilter() is pasted between the
            // conditions, so it has to be empty or begin with " AND".
            cursor = rawQuery(

                    fidelity.getProfilo().isCalcoloPuntiSuRigo() ?

                            " SELECT SUM(((TOTALI / EURO) + (" + euro_margine + "/ EURO )) * PUNTI) as totalPunti FROM " +
                                    "(SELECT tb_prodotti.id_categoria," +
                                    "SUM(tb_movimenti_risto.totale) as TOTALI " + "," +
                                    "tb_fidelity_punti_raggrupamento.euro_calcolati as EURO," +
                                    "tb_fidelity_punti_raggrupamento.punti_assegnati as PUNTI," +
                                    "tb_fidelity_punti_raggrupamento.id_raggrupamento" +

                                    " FROM(" +
                                    "tb_prodotti INNER JOIN tb_movimenti_risto" +
                                    " ON tb_prodotti._id" +
                                    " = tb_movimenti_risto.id_prodotto) " +

                                    " INNER JOIN tb_fidelity_punti_raggrupamento" +
                                    " ON tb_prodotti.id_categoria" +
                                    " = tb_fidelity_punti_raggrupamento.id_raggrupamento" +
                                    " WHERE tb_movimenti_risto.id_tavolo = " + tavolo +
                                    " AND tb_movimenti_risto.id_sala = " + sala +
                                    " AND tb_movimenti_risto.nconto = " + conto +
                                    " AND NOT tb_movimenti_risto.desc_prodotto = 'ACCONTO'" +
                                    mtc.getFilter() +
                                    " AND tb_fidelity_punti_raggrupamento.id_profilo" +
                                    " = " + fidelity.getProfilo().getId() +
                                    " GROUP BY tb_fidelity_punti_raggrupamento.id_raggrupamento)" :

                            " SELECT (((TOTALI / EURO) + (" + euro_margine + "/ EURO ))* PUNTI) as totalPunti FROM " +
                                    "(SELECT SUM(tb_movimenti_risto.totale) as TOTALI" +
                                    " FROM tb_movimenti_risto" +
                                    " WHERE tb_movimenti_risto.id_tavolo = " + tavolo +
                                    " AND tb_movimenti_risto.id_sala = " + sala +
                                    " AND tb_movimenti_risto.nconto = " + conto +
                                    " AND NOT tb_movimenti_risto.desc_prodotto = 'ACCONTO'" +
                                    mtc.getFilter() +
                                    ")," +
                                    "(SELECT tb_fidelity_punti_raggrupamento.euro_calcolati as EURO," +
                                    "tb_fidelity_punti_raggrupamento.punti_assegnati as PUNTI," +
                                    "tb_fidelity_punti_raggrupamento.id_raggrupamento FROM " +
                                    "tb_fidelity_punti_raggrupamento WHERE " +
                                    "tb_fidelity_punti_raggrupamento.id_profilo = " + fidelity.getProfilo().getId() + " )");
            while (cursor.moveToNext()) {
                return (int) Precision.round(cursor.getDouble(0), 5, BigDecimal.ROUND_HALF_UP);
            }
        } catch (Exception ex) {
            manageError(ex);
            return 0;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return 0;
    }

    /**
     * Sets the fidelity value on every movement of that table, room and account. The method
     * returns true even when no row matched.
     */
    public synchronized boolean updateFidelityMovimentiRistoByTavoloAndSala(int tavolo, int sala, int nconto, String idfidefitly) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("fidelity", idfidefitly);
            String clausole = "id_tavolo=" + tavolo + " AND id_sala=" + sala + " AND nconto=" + nconto;
            this.getWritableDatabase().update("tb_movimenti_risto", cv, clausole, null);
            return true;
        } catch (Exception ex) {
            manageError(ex);
            return false;
        }
    }

    /**
     * Proposes the next card number: the highest _id plus one, left-padded with zeros to 13
     * characters. For example, a highest id of 41 gives "0000000000042", and an empty table gives
     * "0000000000001". Longer numbers are not cut, and an error gives "".
     */
    public synchronized String retryLastFidelityCardNumber() {
        String codeCard = "";
        Cursor cursor = null;
        try {
            int last = 0;
            cursor = rawQuery("SELECT _id" +
                    " FROM tb_fidelity ORDER BY " +
                    "_id DESC LIMIT 1");
            while (cursor.moveToNext()) {
                last = cursor.getInt(0);
            }
            last += 1;
            codeCard = StringUtils.leftPad(String.valueOf(last), 13, "0");
        } catch (Exception ex) {
            manageError(ex);
            return "";
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return codeCard;
    }

    public synchronized boolean updateCliente(Cliente c, Cassiere cassiere) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("cap", c.getCap());
            cv.put("cf", c.getCf());
            cv.put("city", c.getCity());
            cv.put("email", c.getEmail());
            cv.put("fax", c.getFax());
            cv.put("indirizzo", c.getIndirizzo());
            cv.put("note", c.getNote());
            cv.put("provincia", c.getProvincia());
            cv.put("phone", c.getPhone());
            cv.put("piva", c.getPiva());
            cv.put("ragione_sociale", c.getRagioneSociale());
            cv.put("country_id", c.getCountryId());
            cv.put("id_cassiere", cassiere.getId());
            cv.put("codice_destinatario", c.getCodiceDestinatario());
            cv.put("pec", c.getPec());
            cv.put("tipo_soggetto", c.getTipoSoggetto());
            cv.put("nome", c.getNome());
            cv.put("cognome", c.getCognome());
            cv.put("split_payment", c.isSplitPayment());
            cv.put("default_paymemt", c.getPagamentoDefault());
            cv.put("gyb_code", c.getGybCode());
            this.getWritableDatabase().update("tb_clienti", cv, "_id=" + c.getId(), null);
            // An empty list deletes all of the customer's rows in that table. A non-empty list is
            // saved by the helper. The helpers report their own errors instead of throwing, so
            // this method can still return true when saving a child list failed.
            if (!c.getRiferimentiAmministrativi().isEmpty())
                salvaRiferimentiAmministrativiCliente(c);
            else
                this.getWritableDatabase().delete("tb_riferimenti_amministrativi", "id_cliente=" + c.getId(), null);
            if (!c.getDestinazioni().isEmpty())
                salvaDestinazioni(c);
            else
                this.getWritableDatabase().delete("tb_destinazioni_clienti", "id_cliente=" + c.getId(), null);
            return true;
        } catch (Exception ex) {
            manageError(ex);
            return false;
        }
    }

    private synchronized void salvaDestinazioni(Cliente c) {
        try {
            // Rows whose ids are not in the current list are deleted before any insert. New
            // destinations are still unsaved at this point, so their ids are not real _id values,
            // and the rows inserted below cannot be caught by this delete.
            this.getWritableDatabase().delete("tb_destinazioni_clienti", "id_cliente = " + c.getId() + " AND _id NOT IN " +
                    "(" + Utils.joinString(",", c.getDestinazioni(), r -> String.valueOf(r.getId())) + ")", null);
            for (Destinazione d : c.getDestinazioni()) {
                if (d.getId() > 0) {
                    // Existing destinations are written over in place by _id, with conflicts
                    // resolved by replacing the row.
                    this.getWritableDatabase().updateWithOnConflict("tb_destinazioni_clienti", DestinazioniClientiTable.cv(c.getId(), d), "_id = " + d.getId(), null, SQLiteDatabase.CONFLICT_REPLACE);
                } else {
                    // The new row id is written back into the destination, narrowed to int. A
                    // failed insert returns -1.
                    d.setId((int) this.getWritableDatabase().insert("tb_destinazioni_clienti", null, DestinazioniClientiTable.cv(c.getId(), d)));
                }
            }
        } catch (Exception ex) {
            manageError(ex);
        }
    }

    private synchronized void salvaRiferimentiAmministrativiCliente(Cliente c) {
        try {
            // All the customer's references are deleted and reinserted on every save. Because of
            // this, their ids change and "created" is reset to today.
            this.getWritableDatabase().delete("tb_riferimenti_amministrativi", "id_cliente=" + c.getId(), null);
            for (RiferimentoAmministrativo r : c.getRiferimentiAmministrativi()) {
                ContentValues cv = new ContentValues();
                cv.put("id_cliente", c.getId());
                cv.put("descrizione", r.getDescrizione());
                cv.put("riferimento", r.getRiferimento());
                cv.put("predefinito", r.isPredefinito());
                cv.put("created", DateController.internToday());
                cv.put("modified", DateController.internToday());
                this.getWritableDatabase().insert("tb_riferimenti_amministrativi", null, cv);
            }
        } catch (Exception ex) {
            manageError(ex);
        }
    }

    /**
     * Returns the id on update even when no row matched. Otherwise returns the inserted id, -1
     * from a failed insert, -9 when the card already exists, or -2 on an exception, including a
     * null field.
     */
    public synchronized long newOrdEditFidelity(Fidelity f) {
        try {
            ContentValues values = new ContentValues();
            // Text fields are upper-cased with the device locale; cap, note, sesso and cellulare
            // are stored as given.
            values.put("fidelity_card", f.getFidelityCard().toUpperCase(Locale.getDefault()));
            values.put("nome", f.getNome().toUpperCase(Locale.getDefault()));
            values.put("cognome", f.getCognome().toUpperCase(Locale.getDefault()));
            values.put("cap", f.getCap());
            values.put("city", f.getCity().toUpperCase(Locale.getDefault()));
            values.put("country_id", f.getCountry().getId());
            values.put("data_nascita", f.getDataNascita());
            values.put("email", f.getEmail().toUpperCase(Locale.getDefault()));
            values.put("id_cassiere", f.getIdCassiere());
            values.put("indirizzo", f.getIndirizzo().toUpperCase(Locale.getDefault()));
            values.put("note", f.getNote());
            values.put("phone", f.getTelefono().toUpperCase(Locale.getDefault()));
            values.put("id_professione", f.getIdProfessione());
            values.put("provincia", f.getProvincia().toUpperCase(Locale.getDefault()));
            values.put("sesso", f.getSesso());
            values.put("cellulare", f.getCellulare());
            values.put("id_profilo", f.getProfilo().getId());
            values.put("consenso_marketing", f.getConsensoMarketing());
            values.put("bloccata", f.isLocked());
            if (f.getId() > 0) {
                getWritableDatabase().update("tb_fidelity", values, "_id = " + f.getId(), null);

                return f.getId();
            } else {
                if (!existsFidelity(f)) {
                    return getWritableDatabase().insert("tb_fidelity", null, values);
                } else {
                    return -9;
                }
            }
        } catch (Exception e) {
            manageError(e);
        }
        return -2;
    }

    /**
     * For each card, writes a PAGAMENTO history row for its saldoInConto, then links that row to
     * the sale.
     */
    public synchronized boolean insertVenbanOperazionePayedCard(ArrayList<PayedCardBasic> cards, long idVenban) {
        try {
            for (PayedCardBasic card : cards) {
                long idold = insertOperazioneGift(card.getId(), card.getSaldoInConto(), ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.PAGAMENTO));
                insertVenbanOperazionePayedCard(idold, idVenban);
            }
            return true;
        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }

    public synchronized boolean insertVenbanOperazionePayedCard(long idstorico, long idVenban) {
        try {
            ContentValues values = new ContentValues();
            values.put("id_storico_operazione", idstorico);
            values.put("id_venban", idVenban);
            getWritableDatabase().insert("tb_venban_gift_card", null, values);
            return true;
        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }

    public synchronized long insertOperazioneGift(long idgift, double importo, int operazione) {
        try {
            ContentValues values = new ContentValues();
            values.put("id_gift", idgift);
            values.put("importo_operazione", importo);
            values.put("operazione", operazione);
            return getWritableDatabase().insert("tb_stoico_prepagata", null, values);
        } catch (Exception e) {
            manageError(e);
        }
        return -6;
    }

    public synchronized long newOrdEditPayedCard(PayedCardBasic c) {
        // Without a sale, the history row is linked with id_venban -1.
        return newOrdEditPayedCard(c, -1);
    }

    /**
     * Return codes: the new id after an insert, 0 after an update, -6 when the update matched no
     * row, -9 when the card already exists, -2 on an exception. A history row is written on every
     * insert, but on an update only for a RICARICA.
     */
    public synchronized long newOrdEditPayedCard(PayedCardBasic c, long idVenban) {
        try {
            ContentValues values = new ContentValues();
            values.put("card", c.getNumCard().toUpperCase(Locale.getDefault()));
            values.put("nome", c.getNome().toUpperCase(Locale.getDefault()));
            values.put("cognome", c.getCognome().toUpperCase(Locale.getDefault()));
            values.put("id_cassiere", c.getIdCassiere());
            values.put("id_profilo", c.getProfilo().getId());
            values.put("email", c.getEmail());
            values.put("bloccata", c.isLocked());

            if (c.getId() > 0) {
                if (getWritableDatabase().update("tb_giftcard", values, "_id = " + c.getId(), null) > 0) {
                    if (c.getTypeOperazione() == ItemStoricoPayedCard.TypeOperazione.RICARICA) {
                        //nuovo storico
                        long idStorico = insertOperazioneGift(c.getId(), c.getSaldoInConto(), ItemStoricoPayedCard.TypeOperazione.traduce(c.getTypeOperazione()));
                        // relazioni con il venban.
                        insertVenbanOperazionePayedCard(idStorico, idVenban);
                    }
                    return 0;
                } else {
                    return -6;
                }
            } else if (!existsPayedCard(c)) {
                // The id is stored on the card before the history insert because that row is keyed
                // by the card's id.
                c.setId(getWritableDatabase().insert("tb_giftcard", null, values));

                //nuovo storico
                long idStorico = insertOperazioneGift(c.getId(), c.getSaldoInConto(), ItemStoricoPayedCard.TypeOperazione.traduce(c.getTypeOperazione()));
                // relazioni con il venban.
                insertVenbanOperazionePayedCard(idStorico, idVenban);
                return c.getId();
            } else {
                return -9;
            }
        } catch (Exception e) {
            manageError(e);
        }
        return -2;
    }

    /**
     * Changes only the note and returns the number of rows changed, or -1 on error.
     */
    public synchronized long updateClientePrenotazione(ClientePrenotazione c) {
        try {

            ContentValues values = new ContentValues();
            values.put("note", c.getNote());
            return getWritableDatabase().update("tb_clienti_prenotazioni", values, "_id=" + c.getId(), null);

        } catch (Exception e) {
            manageError(e);
            return -1;
        }
    }

    /**
     * An id of exactly 0 inserts and returns the new row id. Any other id updates and returns that
     * id, or -1 when no row matched or on error.
     */
    public synchronized long newOrUpdateClientePrenotazione(ClientePrenotazione c) {
        try {
            ContentValues values = new ContentValues();
            values.put("name", c.getNome());
            values.put("surname", c.getCognome());
            values.put("note", c.getNote());
            values.put("phone", c.getPhone());
            values.put("tipo", c.getTipoCliente());
            if (c.getId() == 0) {
                return getWritableDatabase().insert("tb_clienti_prenotazioni", null, values);
            } else {
                return (getWritableDatabase().update("tb_clienti_prenotazioni", values, "_id = " + c.getId(), null) < 1) ? -1 : c.getId();
            }
        } catch (Exception e) {
            manageError(e);
            return -1;
        }
    }

    public synchronized long getLastFidelityCardByPrefisso(String prefisso) {
        long idLastFidelityCard;
        Cursor cursor = null;
        // Ordering is textual, so the highest suffix is found only when suffixes share the same
        // width: "FID0010" sorts after "FID0009", but "FID9" sorts after "FID10". A '%' or '_'
        // inside the prefix also acts as a LIKE wildcard.
        String query = "SELECT fidelity_card FROM tb_fidelity WHERE fidelity_card LIKE ? ORDER BY fidelity_card DESC LIMIT 1";

        try {
            cursor = rawQuery(query, new String[]{prefisso + "%"});

            if (cursor.moveToFirst()) {
                // The Cursor is now set to the right position
                idLastFidelityCard = Integer.parseInt(cursor.getString(0).replace(prefisso, ""));
            } else {
                // The cursor is empty
                idLastFidelityCard = -1;
            }
        } catch (Exception e) {
            manageError(e);
            idLastFidelityCard = -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return idLastFidelityCard;
    }

    public synchronized long getLastIdGift(long idProfilo) {
        long idLastGift;
        Cursor cursor = null;
        // The query has no ORDER BY, so the _id is from whichever matching row SQLite yields
        // first. 0 means no row or a failed query.
        String query = "SELECT _id FROM tb_giftcard WHERE id_profilo = ? ";

        try {
            cursor = rawQuery(query, idProfilo);

            if (cursor.moveToFirst()) {
                // The Cursor is now set to the right position
                idLastGift = cursor.getLong(0);
            } else {
                // The cursor is empty
                idLastGift = 0;
            }
        } catch (Exception e) {
            manageError(e);
            idLastGift = 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return idLastGift;
    }

    public long getLastIdFid(long idProfilo) {
        long idLastFidelityCard;
        Cursor cursor = null;
        // The query has no ORDER BY, so the _id is from whichever matching row SQLite yields
        // first. 0 means no row or a failed query.
        String query = "SELECT _id FROM tb_fidelity WHERE id_profilo = ?";

        try {
            cursor = rawQuery(query, idProfilo);

            if (cursor.moveToFirst()) {
                // The Cursor is now set to the right position
                idLastFidelityCard = cursor.getLong(0);
            } else {
                // The cursor is empty
                idLastFidelityCard = 0;
            }
        } catch (Exception e) {
            manageError(e);
            idLastFidelityCard = 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return idLastFidelityCard;
    }

    /**
     * Only cognome and nome are stored without upper-casing; accents are stripped only from city,
     * indirizzo, note, ragione_sociale, nome and cognome.
     */
    public synchronized long newCliente(Cliente cliente, Cassiere cassiere) {
        try {
            ContentValues values = new ContentValues();
            values.put("cap", cliente.getCap().toUpperCase(Locale.getDefault()));
            values.put("cf", cliente.getCf().toUpperCase(Locale.getDefault()));
            values.put("city", StringUtils.stripAccents(cliente.getCity().toUpperCase(Locale.getDefault())));
            values.put("email", cliente.getEmail().toUpperCase(Locale.getDefault()));
            values.put("fax", cliente.getFax().toUpperCase(Locale.getDefault()));
            values.put("indirizzo", StringUtils.stripAccents(cliente.getIndirizzo().toUpperCase(Locale.getDefault())));
            values.put("note", StringUtils.stripAccents(cliente.getNote().toUpperCase(Locale.getDefault())));
            values.put("provincia", cliente.getProvincia().toUpperCase(Locale.getDefault()));
            values.put("phone", cliente.getPhone().toUpperCase(Locale.getDefault()));
            values.put("piva", cliente.getPiva().toUpperCase(Locale.getDefault()));
            values.put("ragione_sociale", StringUtils.stripAccents(cliente.getRagioneSociale().toUpperCase(Locale.getDefault())));
            values.put("country_id", cliente.getCountryId());
            values.put("id_cassiere", cassiere.getId());
            values.put("codice_destinatario", cliente.getCodiceDestinatario().toUpperCase(Locale.getDefault()));
            values.put("pec", cliente.getPec().toUpperCase(Locale.getDefault()));
            values.put("tipo_soggetto", cliente.getTipoSoggetto());
            values.put("nome", StringUtils.stripAccents(cliente.getNome()));
            values.put("cognome", StringUtils.stripAccents(cliente.getCognome()));
            values.put("split_payment", cliente.isSplitPayment());
            values.put("default_paymemt", cliente.getPagamentoDefault());
            values.put("gyb_code", cliente.getGybCode());

            long id = getWritableDatabase().insert("tb_clienti", null, values);
            // Child records are saved only after a successful insert, because they need the new id
            // set on cliente.
            if (id != -1) {
                cliente.setId(id);
                if (!cliente.getRiferimentiAmministrativi().isEmpty()) {
                    salvaRiferimentiAmministrativiCliente(cliente);
                }
                if (!cliente.getDestinazioni().isEmpty()) {
                    salvaDestinazioni(cliente);
                }
            }
            return id;
        } catch (Exception e) {
            manageError(e);
            return -1;
        }
    }

    /**
     * Matches codice_interno, not _id. With several matches the last row read wins; null when none
     * match or the query fails.
     */
    public FormaPagamento getFormaPagamentoByIdPaga(int idPaga) {
        String query = "SELECT _id,descrizione,codice_ecr,codice_interno,tipo,taglio_minimo FROM tb_forme_pagamento WHERE codice_interno = ?";
        Cursor cursor = null;
        FormaPagamento formaPagamento = null;
        try {
            cursor = rawQuery(query, idPaga);
            while (cursor.moveToNext()) {
                formaPagamento = new FormaPagamento(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3), cursor.getInt(4), cursor.getDouble(5));
            }
            return formaPagamento;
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
     * The duplicate check applies only to inserts. Returns 0 on success, -6 on failure and -9 for
     * a duplicate.
     */
    public synchronized int newFormaPagamento(FormaPagamento formaPagamento, boolean update) {
        try {
            if (!update) {
                if (existsFormaPagamento(formaPagamento)) {
                    return -9;
                }
            }
            ContentValues values = new ContentValues();
            values.put("codice_ecr", formaPagamento.getCodiceEcr());
            values.put("codice_interno", formaPagamento.getCodiceInterno());
            values.put("descrizione", formaPagamento.getDescrizione());
            values.put("tipo", formaPagamento.getTipo());
            values.put("taglio_minimo", formaPagamento.getTaglioMinimo());
            if (update) {
                return (getWritableDatabase().update("tb_forme_pagamento",
                        values,
                        "_id=" + formaPagamento.getId(), null) > 0) ? 0 : -6;
            } else {
                return (getWritableDatabase().insert("tb_forme_pagamento", null, values) != -1) ? 0 : -6;
            }
        } catch (Exception e) {
            manageError(e);
        }
        return -6;
    }

    /**
     * -9 blocks the delete while any sale uses the payment's internal code, or any sale payment
     * uses its description. Returns -6 when no row was deleted and -2 on an exception.
     */
    public synchronized int deleteFormaPagamento(FormaPagamento formaPagamento) {
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT _id FROM tb_venban WHERE tipo_pagamento = ? LIMIT 1", formaPagamento.getCodiceInterno());
            if (cursor.getCount() > 0) {
                return -9;
            } else {
                // Closed before the variable is reassigned; finally closes only the cursor it
                // still holds.
                cursor.close();
                cursor = rawQuery("SELECT _id FROM tb_venban_payments WHERE forma_pagamento = ? LIMIT 1", new String[]{formaPagamento.getDescrizione()});
                if (cursor.getCount() > 0) {
                    return -9;
                } else {
                    return (getWritableDatabase().delete("tb_forme_pagamento", "_id=" + formaPagamento.getId(), null) > 0) ? 0 : -6;
                }
            }

        } catch (Exception e) {
            manageError(e);
            return -2;

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * An empty table gives an empty list; only an exception returns null.
     */
    public synchronized ArrayList<FormaPagamento> getFormePagamento() {
        ArrayList<FormaPagamento> array = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT _id,descrizione,codice_ecr,codice_interno,tipo,taglio_minimo FROM tb_forme_pagamento ORDER BY descrizione");
            while (cursor.moveToNext()) {
                FormaPagamento formaPagamento = new FormaPagamento(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3), cursor.getInt(4), cursor.getDouble(5));
                array.add(formaPagamento);
            }
            return array;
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
     * Maps a row of the product query by position, so indices must follow the SELECT order in
     * createQueryProduct: 0 is the product id, 11 is a literal 1, 29 is the list price and 35
     * (counter_click) is skipped. With pulsantiera set, the cursor must also carry the ten button
     * columns from createQueryPulsanti at 38 to 47.
     */
    private Prodotto cursorToProdotto(Cursor cursor, boolean pulsantiera) {
        Prodotto prodotto = new Prodotto(
                cursor.getLong(0),//"id"
                cursor.getString(1),//"codice"
                cursor.getString(2),//"descProdotto"
                cursor.getString(3),//"descPulsante"
                cursor.getString(4),//"tb_aliquote.descrizione"
                cursor.getString(5),//"descRaggruppa"
                cursor.getInt(6),//"id_iva"
                cursor.getInt(7),//"id_categoria"
                cursor.getInt(8),//"escludi_fiscale"
                cursor.getInt(9),//"abilitato"
                cursor.getInt(10),//"show_as_button"
                cursor.getDouble(11),
                cursor.getString(12),//"note"
                cursor.getInt(13),//"a_peso"
                cursor.getInt(14),//"showasbutton_order"
                cursor.getInt(15),//"escludi_preconto"
                cursor.getInt(16),//"tipo_codici_bilancia"
                cursor.getDouble(17),//"mol"
                cursor.getInt(18),//"tabacchi"
                cursor.getInt(19),//"ordinamento"
                cursor.getInt(20),//"ordinamento_preferito"
                cursor.getInt(21),//"wydelivery"
                false,
                cursor.getInt(22),//"preferito"
                cursor.getInt(23),//"pezzixconfezione"
                cursor.getDouble(24),//"prezzo_kg"
                cursor.getDouble(25),//"unmin_kg"
                cursor.getInt(26),//"id_tallon"
                cursor.getString(27),//"plu"
                cursor.getInt(28),//"tipo_menu"
                Precision.round(cursor.getDouble(29), 2, BigDecimal.ROUND_HALF_UP),//listino price
                cursor.getInt(30),//"id_iva_asporto"
                cursor.getInt(31),//"check_chiusura"
                cursor.getInt(32),//"turno_immediato"
                cursor.getInt(33),//"listino_conf_frazionamento"
                cursor.getInt(34),//"conf_prezzo_frazionamento"
                cursor.getInt(36),//"conteggia_max_ordine"
                cursor.getDouble(37)//"tara"
        );
        // Button columns follow the product columns when the buttons query is joined in
        if (pulsantiera && cursor.getLong(40) != 0) {
            // The 38 product columns end at index 37, so the button columns land at 38
            // (type_image), 39 (tiporiferimento), 40 (_id) and 41 to 47. Index 41 (idriferimento)
            // is not read; the product id from column 0 is passed in its place. A null button _id
            // reads as 0, so no button is attached.
            prodotto.setPulsanteGui(new PulsanteGui(cursor.getInt(38), cursor.getInt(39), cursor.getLong(40),
                    cursor.getLong(0), cursor.getInt(42), cursor.getString(43), cursor.getInt(44), cursor.getInt(45),
                    cursor.getInt(46), cursor.getInt(47)));
        }
        return prodotto;
    }

    public synchronized String createQueryPulsanti() {
        return "SELECT DISTINCT type_image,tipo_riferimento as tiporiferimento,_id,id_riferimento as idriferimento,background,image,foreground_descrizione,foreground_prezzo,text_size_descrizione,text_prezzo_descrizione FROM tb_pulsante_gui";
    }

    public synchronized String createQuerySezione() {
        StringBuilder myquery = new StringBuilder("SELECT DISTINCT id_prodotto as idProduct,sovraprezzo,extra,ordimaneto AS ordSez,_id idProdSez FROM tb_sezioni_prodotti_menu");
        return myquery.toString();
    }

    /**
     * Column order here is the contract cursorToProdotto reads by index, so inserting, removing or
     * moving a column shifts every later index. The builder is returned so callers can append
     * WHERE or ORDER BY clauses.
     */
    public StringBuilder createQueryProduct(int idListino) {
        StringBuilder myquery = new StringBuilder("SELECT DISTINCT ");
        myquery.append("tb_prodotti._id as id,tb_prodotti.codice as codice,tb_prodotti.descrizione as descProdotto,tb_prodotti.descrizione_pulsante as descPulsante,tb_aliquote.descrizione,tb_categorie.descrizione as descRaggruppa,tb_prodotti.id_iva,tb_prodotti.id_categoria,tb_prodotti.escludi_fiscale,tb_prodotti.abilitato,tb_prodotti.show_as_button,1,tb_prodotti.note,tb_prodotti.a_peso,tb_prodotti.showasbutton_order,tb_prodotti.escludi_preconto,tb_prodotti.tipo_codici_bilancia ,tb_prodotti.mol,tb_prodotti.tabacchi,tb_prodotti.ordinamento,tb_prodotti.ordinamento_preferito,tb_prodotti.wydelivery,tb_prodotti.preferito,tb_prodotti.pezzixconfezione,tb_prodotti.prezzo_kg,tb_prodotti.unmin_kg,tb_prodotti.id_tallon,tb_prodotti.plu,tb_prodotti.tipo_menu,");
        // Keeps the price at index 29 in both branches: the joined price, or 0 when no price row
        // matches, and a literal 0 when there is no positive list id.
        if (idListino > 0) {
            myquery.append("IFNULL(cl_prezzi.importo,0),");
        } else {
            myquery.append("0,");
        }
        myquery.append("tb_prodotti.id_iva_asporto,tb_prodotti.check_chiusura,tb_prodotti.turno_immediato,tb_prodotti.listino_conf_frazionamento,tb_prodotti.conf_prezzo_frazionamento,tb_prodotti.counter_click,tb_prodotti.conteggia_max_ordine,tb_prodotti.tara");
        myquery.append(" FROM tb_prodotti")
                .append(" INNER JOIN tb_aliquote ON tb_prodotti.id_iva = tb_aliquote._id")
                .append(" INNER JOIN tb_categorie ON tb_prodotti.id_categoria = tb_categorie._id");
        // Barcode columns are not selected, so a product with several barcodes yields identical
        // rows that DISTINCT collapses into one.
        myquery.append(" LEFT JOIN tb_barcode ON id = tb_barcode.id_prodotto");

        if (idListino > 0) {
            myquery.append(" LEFT JOIN cl_prezzi ON cl_prezzi.id_listino = ").append(idListino)
                    .append(" AND cl_prezzi.id_prodotto = tb_prodotti._id");
        }

        return myquery;
    }

    /*
     * This method returns the id of the section with the given description inside a menu
     *
     * @param descrizione the description of the section
     * @param idMenu the id of the menu
     * @return the id of the section found or -1 if doesn't exists
     */
    public synchronized long getIdSezioneByDescAndMenu(String descrizione, long idMenu) {
        long idSezione = -1L;
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT _id FROM tb_sezioni_menu WHERE descrizione = ? AND id_prod = ? LIMIT 1", descrizione, idMenu);
            if (cursor.moveToNext()) {
                idSezione = cursor.getLong(0);
            }
        } catch (Exception e) {
            manageError(e);
            return -1L;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return idSezione;
    }

    /*
     * This method returns a single section menu with all his products
     *
     * @param id the id of the section to return from database
     * @return the section menu found or null if doesn't exists
     */
    public synchronized SezioneMenu getSezioniMenuById(long id) {
        Cursor cursorSez = null, cursorProductSez = null;
        String sqlSectionByProduct = "";
        SezioneMenu sez = null;
        try {
            cursorSez = rawQuery("SELECT _id,ordinamento,min_prodotti,max_prodotti,descrizione,id_prod,ordiamento_prodotti FROM tb_sezioni_menu WHERE _id = ? LIMIT 1", id);
            while (cursorSez.moveToNext()) {
                ArrayList<SezioneProdotto> lsezProd = new ArrayList<>();

                sqlSectionByProduct = new StringBuilder("SELECT tproduct.*,tpulsante.*,tsezione.* FROM ((").append(createQuerySezione()).append(" WHERE id_sezione = ").append(cursorSez.getLong(0)).append(") as tsezione LEFT JOIN  (").append(createQueryProduct(0)).append(" ) as tproduct  ON tsezione.idProduct =  tproduct.id ) LEFT JOIN (").append(createQueryPulsanti()).append(") as tpulsante ON  tproduct.id = tpulsante.idriferimento AND tpulsante.tiporiferimento = ").append(PulsanteGui.TypeRif.PROD.ordinal()).toString();

                sez = new SezioneMenu(cursorSez.getLong(0), cursorSez.getLong(5), cursorSez.getInt(1), cursorSez.getInt(2), cursorSez.getInt(3), cursorSez.getString(4), lsezProd, cursorSez.getInt(6));

                sqlSectionByProduct += " ORDER BY";

                switch (sez.getOrdinamentoProd()) {
                    case INSERIMENTO:
                        sqlSectionByProduct += " tsezione.ordSez ASC,tsezione.idProdSez ASC";
                        break;
                    case CODICE:
                        sqlSectionByProduct += " tproduct.codice ASC";
                        break;
                    default:
                        sqlSectionByProduct += " tproduct.descProdotto ASC";
                }

                cursorProductSez = rawQuery(sqlSectionByProduct);

                while (cursorProductSez.moveToNext()) {
                    lsezProd.add(
                            new SezioneProdotto(
                                    cursorToProdotto(cursorProductSez, true),
                                    sez,
                                    cursorProductSez.getDouble(49),
                                    cursorProductSez.getDouble(50),
                                    cursorProductSez.getInt(51),
                                    1)
                    );
                }
            }
        } catch (Exception e) {
            manageError(e);
            sez = null;
        } finally {
            if (cursorSez != null) {
                cursorSez.close();
            }
            if (cursorProductSez != null) {
                cursorProductSez.close();
            }
        }
        return sez;
    }

    /*
     * This method returns all the section menu for a specific main product menu
     *
     * @param idMenu the id of the menu from database
     * @return returns the list of menusection found
     */
    public ArrayList<SezioneMenu> getSezioniMenuByIdMenu(long idMenu) {
        Cursor cursorSez = null, cursorProductSez = null;
        ArrayList<SezioneMenu> lista = new ArrayList<>();
        SezioneMenu sez;
        String sqlSectionByProduct = "";

        try {
            cursorSez = rawQuery("SELECT _id,ordinamento,min_prodotti,max_prodotti,descrizione,ordiamento_prodotti FROM tb_sezioni_menu WHERE id_prod = ? ORDER BY ordinamento ASC ", idMenu);
            while (cursorSez.moveToNext()) {
                ArrayList<SezioneProdotto> lsezProd = new ArrayList<>();

                sqlSectionByProduct = new StringBuilder("SELECT tproduct.*,tpulsante.*,tsezione.* FROM ((").append(createQuerySezione()).append(" WHERE id_sezione = ").append(cursorSez.getLong(0)).append(") as tsezione LEFT JOIN  (").append(createQueryProduct(0)).append(" ) as tproduct  ON tsezione.idProduct =  tproduct.id ) LEFT JOIN (").append(createQueryPulsanti()).append(") as tpulsante ON  tproduct.id = tpulsante.idriferimento AND tpulsante.tiporiferimento = ").append(PulsanteGui.TypeRif.PROD.ordinal()).toString();

                sez = new SezioneMenu(cursorSez.getLong(0), idMenu, cursorSez.getInt(1), cursorSez.getInt(2), cursorSez.getInt(3), cursorSez.getString(4), lsezProd, cursorSez.getInt(5));

                sqlSectionByProduct += " ORDER BY";

                switch (sez.getOrdinamentoProd()) {
                    case INSERIMENTO:
                        sqlSectionByProduct += " tsezione.ordSez ASC,tsezione.idProdSez ASC";
                        break;
                    case CODICE:
                        sqlSectionByProduct += " tproduct.codice ASC";
                        break;
                    default:
                        sqlSectionByProduct += " tproduct.descProdotto ASC";
                }

                // chiudo il cursore della sezione precedente prima di aprirne uno nuovo
                if (cursorProductSez != null) {
                    cursorProductSez.close();
                }
                cursorProductSez = rawQuery(sqlSectionByProduct);

                while (cursorProductSez.moveToNext()) {
                    lsezProd.add(
                            new SezioneProdotto(
                                    cursorToProdotto(cursorProductSez, true),
                                    sez,
                                    cursorProductSez.getDouble(49),
                                    cursorProductSez.getDouble(50),
                                    cursorProductSez.getInt(51),
                                    1)
                    );
                }

                lista.add(sez);
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursorSez != null) {
                cursorSez.close();
            }
            if (cursorProductSez != null) {
                cursorProductSez.close();
            }
        }

        return lista;
    }

    /*
     * This method returns the list of products founded based on filter passed as a parameter
     *
     * @param filter a class that defines parameters that have to be used to return the data
     * @return the list of products from database, or null on error
     */

    public ArrayList<Prodotto> getProducts(ProductFilter filter) {
        StringBuilder query;
        ArrayList<Prodotto> listProd = new ArrayList<>();
        Cursor cursorProductSez = null;

        String ordercondition = "";
        String limit = "";

        try {
            query = createQueryProduct(filter.getIdListino()); //ritorna la query prodotto
            // apici raddoppiati perché il testo cercato va dentro stringhe SQL
            String search = filter.getSearch() == null ? null : filter.getSearch().replace("'", "''");
            if (filter instanceof GetByCategoryAndBookMarks) {
                query.append(" WHERE ");
                if (filter.isShowAsButton()) //solo i prodotti da mostrare come pulsante
                    query.append("tb_prodotti").append(".").append("show_as_button").append("= 1 AND ");

                query.append("tb_prodotti").append(".").append("abilitato").append("= 1 AND ");
                query.append("(").append("tb_prodotti").append(".").append("descrizione").append(" LIKE '%").append(search).append("%' OR ").append("tb_prodotti").append(".").append("codice").append(" LIKE '%").append(search).append("%') AND ");

                if (filter.getIdCategoria() != 0) {
                    query.append("tb_prodotti").append(".").append("id_categoria").append("= ").append(filter.getIdCategoria());
                } else {
                    query.append("tb_prodotti").append(".").append("counter_click").append(" > 0 ");
                }
                switch (((GetByCategoryAndBookMarks) filter).getOrdinamentoProdotti()) {
                    case ALFABETICO_PULSANTE:
                        ordercondition = " order by tproduct." + "descPulsante" + " ";
                        break;
                    case ALFABETICO:
                        ordercondition = " order by tproduct." + "descProdotto" + " ASC";
                        break;
                    case BOOKMARKS:
                        filter.setLimit(50);
                    case PIUVENDUTI:
                    case DEFAULT:
                        ordercondition = " order by tproduct." + "counter_click" + " DESC ";
                        break;
                    case PERSONALIZZATO:
                        ordercondition = " order by tproduct." + "ordinamento" + " ASC, tproduct." + "descrizione";
                        break;
                }
                if (filter.getLimit() > 0) {
                    limit = " LIMIT " + filter.getLimit();
                }
            } else if (filter instanceof GetOrderedOrNot) {
                //recupero solo i prodotti ordinati o meno in base ai parametri passati al filtro
                query.append(" WHERE ");
                if (((GetOrderedOrNot) filter).isPreferiti())
                    query.append("tb_prodotti").append(".").append("preferito").append(" = 1 AND ");
                if (filter.getIdCategoria() > 0)
                    query.append("tb_prodotti").append(".").append("id_categoria").append(" =").append(filter.getIdCategoria()).append(" AND ");
                if (!filter.getSearch().isEmpty())
                    query.append("tb_prodotti").append(".").append("abilitato").append("= 1 AND ").append("(")
                            .append("tb_prodotti").append(".").append("descrizione").append(" LIKE '%").append(search).append("%' OR ")
                            .append("tb_prodotti").append(".").append("codice").append(" LIKE '%").append(search).append("%') AND ");

                String colonnaOrdinamento = ((GetOrderedOrNot) filter).isPreferiti() ? "ordinamento_preferito" : "ordinamento";
                //colonna ordinamento è "ordinamento_preferito" se il filtro è sui preferiti altrimenti è "ordinamento"

                if (((GetOrderedOrNot) filter).isOrdered()) { //se voglio l'elenco degli articoli ordinati
                    query.append("tb_prodotti").append(".").append(colonnaOrdinamento).append(" > 0");
                    ordercondition = " order by tproduct." + colonnaOrdinamento + " ASC";
                } else { //se invece voglio l'elenco degli articoli non ordinati
                    query.append("tb_prodotti").append(".").append(colonnaOrdinamento).append(" = 0"); //ordinamento = 0 significa che l'articolo non è ordinato
                    ordercondition = " order by tproduct." + "descProdotto" + "," + "tproduct." + "codice";
                }

                if (filter.getLimit() > 0) {
                    limit = " LIMIT " + filter.getLimit();
                }
            } else if (filter instanceof GetByCodArtBarcodeOrder) {
                if (filter.isSearchWithLike()) {
                    query.append(" WHERE (").append("tb_prodotti").append(".").append("codice").append(" LIKE  '%").append(search).append("%' ");
                    if (!((GetByCodArtBarcodeOrder) filter).isOnlyCodArt()) {
                        query.append(" OR ").append("tb_barcode").append(".").append("barcode").append(" LIKE  '%").append(search).append("%'").append(" OR ").append("tb_prodotti").append(".").append("descrizione").append(" LIKE  '%").append(search).append("%'");
                    }
                } else {
                    query.append(" WHERE (").append("tb_prodotti").append(".").append("codice").append(" = '").append(search).append("' ");
                    if (!((GetByCodArtBarcodeOrder) filter).isOnlyCodArt()) {
                        query.append(" OR ").append("tb_barcode").append(".").append("barcode").append(" = '").append(search).append("' OR ").append("tb_prodotti").append(".").append("descrizione").append(" = '").append(search).append("'");
                    }
                }
                query.append(")");

                if (filter.isAbilitato()) {
                    query.append(" AND ").append("tb_prodotti").append(".").append("abilitato").append(" = 1");
                }

                if (filter.getIdCategoria() != 0) {
                    query.append(" AND ").append("tb_prodotti").append(".").append("id_categoria").append(" IN (").append(Utils.joinString(",", getIdSottoCategorieByPadre(filter.getIdCategoria()), String::valueOf)).append(")");
                }

                switch (((GetByCodArtBarcodeOrder) filter).getSearchTabacchi()) {
                    case SOLO_TABACCHI:
                        query.append(" AND ").append("tb_prodotti").append(".").append("tabacchi").append("= 1");
                        break;
                    case PER_MENU:
                        query.append(" AND ").append("tb_prodotti").append(".").append("tabacchi").append("= 0 AND ").append("tb_prodotti").append(".").append("tipo_menu").append(" = 0");
                        break;
                    case ESCLUDI_TABACCHI:
                        query.append(" AND ").append("tb_prodotti").append(".").append("tabacchi").append("= 0");
                        break;
                }

                switch (((GetByCodArtBarcodeOrder) filter).getOrderCollum()) {
                    case CODICE_ASC:
                        ordercondition = " order by tproduct." + "codice" + " ASC";
                        break;
                    case CODICE_DESC:
                        ordercondition = " order by tproduct." + "codice" + " DESC";
                        break;
                    case DESCRZIONE_ASC:
                        ordercondition = " order by tproduct." + "descProdotto" + " ASC";
                        break;
                    case DESCRZIONE_DESC:
                        ordercondition = " order by tproduct." + "descProdotto" + " DESC";
                        break;
                    case CATEGORIA_ASC:
                        ordercondition = " order by tproduct." + "descRaggruppa" + " ASC";
                        break;
                    case CATEGORIA_DESC:
                        ordercondition = " order by tproduct." + "descRaggruppa" + " DESC";
                        break;
                    case ABILITATO_ASC:
                        ordercondition = " order by tproduct." + "abilitato" + " ASC";
                        break;
                    case ABILITATO_DESC:
                        ordercondition = " order by  tproduct." + "abilitato" + " DESC";
                        break;
                    case DELIVERY_ASC:
                        ordercondition = " order by tproduct." + "wydelivery" + " ASC";
                        break;
                    case DELIVERY_DESC:
                        ordercondition = " order by tproduct." + "wydelivery" + " DESC";
                        break;
                }

                if (filter.getLimit() > 0) {
                    limit = " LIMIT " + filter.getLimit();
                }
            } else if (filter instanceof GetPreferiti) {
                query.append(" WHERE ").append("tb_prodotti").append(".").append("abilitato").append("= 1 AND ").append("tb_prodotti").append(".").append("preferito").append("= 1 ");

                if (getMaxOrdinamentoProdottiByPreferiti() != 0) {
                    ordercondition = " order by tproduct.ordinamento_preferito," + "tproduct." + "descProdotto" + " ASC";
                } else {
                    ordercondition = " order by tproduct." + "descProdotto" + " ASC";
                }
            } else if (filter instanceof GetLessOrdiniTabacchi) {
                query.append(" WHERE ").append("tabacchi").append(" = 1");
                if (filter.getIdCategoria() > 0)
                    query.append(" AND ").append("tb_prodotti").append(".").append("id_categoria").append(" = ").append(filter.getIdCategoria());

                if (!(((GetLessOrdiniTabacchi) filter).getIdList().isEmpty()))
                    query.append(" AND id NOT IN (").append(((GetLessOrdiniTabacchi) filter).getIdList()).append(")");

                ordercondition = " order by tproduct." + "codice" + " ASC";
            } else if (filter instanceof GetOnlyWithPlu) {
                query.append(" WHERE ").append("length(").append("plu").append(") = 4 ").append("ORDER BY ").append("Cast(").append("plu").append(" AS INTEGER)");
            }

            //// UNISCO LA QUERY COSTRUITA SOPRA CON I PULSANTI RELATIVI AI PRODOTTI /////////
            cursorProductSez = rawQuery("SELECT tproduct.*,tpulsante.* FROM (" + query + ") as tproduct LEFT JOIN (" + createQueryPulsanti() + ") as tpulsante  ON  tproduct.id = tpulsante.idriferimento AND tpulsante.tiporiferimento = " + PulsanteGui.TypeRif.PROD.ordinal() + ordercondition + limit);
            while (cursorProductSez.moveToNext()) {
                listProd.add(cursorToProdotto(cursorProductSez, true));
            }
        } catch (Exception e) {
            manageError(e);
            listProd = null;
        } finally {
            if (cursorProductSez != null) {
                cursorProductSez.close();
            }
        }
        return listProd;
    }

    /*
     * This method returns how many products belong to a category
     *
     * @param id_categoria the id of the category
     * @return the number of products found or 0
     */

    public int getHowManyProdctuByCategory(int id_categoria) {
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT count(_id) FROM tb_prodotti WHERE id_categoria = ?", new String[]{String.valueOf(id_categoria)});
            while (cursor.moveToNext()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return 0;
    }

    public synchronized void deleteSezioneMenuByIdMenu(long id) {
        String sectionByMenVenditaId = new StringBuilder("SELECT _id FROM ")
                .append("tb_sezioni_menu")
                .append(" WHERE ")
                .append("id_prod")
                .append(" = ")
                .append(id)
                .toString();

        getWritableDatabase().delete("tb_sezioni_prodotti_menu", "id_sezione" + " IN (" + sectionByMenVenditaId + ")", null);
        getWritableDatabase().delete("tb_sezioni_menu", "id_prod" + " = " + id, null);
    }


    /**
     * Replaces the whole section list of menu idMenu. Each section row is written first, and its
     * new rowid becomes the id_sezione of that section's product rows.
     */
    public synchronized void insertMultiSezioneMenu(ArrayList<SezioneMenu> lSezioneMenu, long idMenu) {
        // Existing sections of this menu are removed first, so saving the same menu again replaces
        // its sections instead of adding copies.
        deleteSezioneMenuByIdMenu(idMenu);
        for (SezioneMenu sezioneMenu : lSezioneMenu) {
            ContentValues newRow = new ContentValues();
            newRow.put("descrizione", sezioneMenu.getDescrizione());
            newRow.put("id_prod", idMenu);
            newRow.put("max_prodotti", sezioneMenu.getMaxEntry());
            newRow.put("min_prodotti", sezioneMenu.getMinEntry());
            newRow.put("ordinamento", sezioneMenu.getOrdinamento());
            // The enum is stored by ordinal, so reordering its constants changes the meaning of
            // values already saved.
            newRow.put("ordiamento_prodotti", sezioneMenu.getOrdinamentoProd().ordinal());
            // insertOrThrow raises on a failed insert instead of returning -1, so one bad row
            // stops the rest of the loop.
            long id = getWritableDatabase().insertOrThrow("tb_sezioni_menu", null, newRow);
            // The product rows hang off this rowid, so they are written only when the section
            // insert returned a positive id.
            if ( id > 0 ) {
                for ( SezioneProdotto sezioneProdotto : sezioneMenu.getProdotti() ) {
                    ContentValues newRowProduct = new ContentValues();
                    newRowProduct.put("id_sezione", id);
                    newRowProduct.put("id_prodotto", sezioneProdotto.getProdotto().getId());
                    newRowProduct.put("sovraprezzo", sezioneProdotto.getSovraprezzo());
                    newRowProduct.put("extra", sezioneProdotto.getExtra());
                    newRowProduct.put("ordimaneto", sezioneProdotto.getOrdimaneto());
                    getWritableDatabase().insertOrThrow("tb_sezioni_prodotti_menu", null, newRowProduct);
                }
            }
        }
    }

    /**
     * Builds one query according to the filter's subtype and returns the first matching product,
     * or null when nothing matches or an error occurs.
     */
    public synchronized Prodotto getProduct(ProductFilter filter) {
        Prodotto prodotto = null;
        Cursor c = null;
        try {
            // By default the highest id wins among several matches, because the result is cut to
            // one row.
            String order = " ORDER BY tproduct.id DESC";
            StringBuilder query = createQueryProduct(filter.getIdListino());
            // single quotes are doubled so the search text cannot break out of the SQL literal
            String search = filter.getSearch() != null ? filter.getSearch().replace("'", "''") : null;
            // An exact match on either a barcode or the product code is enough.
            if ( filter instanceof GetByBarcode ) {
                query.append(" WHERE (")
                        .append("tb_barcode")
                        .append(".").append("barcode")
                        .append(" = '").append(search)
                        .append("' OR ")
                        .append("tb_prodotti")
                        .append(".").append("codice")
                        .append(" = '").append(search)
                        .append("') ");
                // The tabacchi setting narrows the match further. Any other value adds no
                // condition.
                switch (((GetByBarcode) filter).getSearchTabacchi()) {
                    case SOLO_TABACCHI:
                        query.append(" AND ")
                                .append("tb_prodotti")
                                .append(".").append("tabacchi")
                                .append("= 1");
                        break;
                    case ESCLUDI_TABACCHI:
                        query.append(" AND ")
                                .append("tb_prodotti")
                                .append(".").append("tabacchi")
                                .append("= 0");
                        break;
                    default:
                        break;
                }
            } else if ( filter instanceof GetByCodArtBarcodeOrder ) {
                // Substring search on the code, and also on barcode and description unless only
                // the article code is wanted. For the search "12", code "12" ranks 0, "123" ranks
                // 1 and "A12" ranks 2. Ties go to the shortest code plus description.
                if ( filter.isSearchWithLike() ) {
                    query.append(" WHERE (")
                            .append("tb_prodotti")
                            .append(".").append("codice")
                            .append(" LIKE '%").append(search)
                            .append("%' ");
                    if ( !((GetByCodArtBarcodeOrder) filter).isOnlyCodArt()) {
                        query.append(" OR ")
                                .append("tb_barcode")
                                .append(".").append("barcode")
                                .append(" LIKE '%").append(search)
                                .append("%'")
                                .append(" OR ")
                                .append("tb_prodotti")
                                .append(".").append("descrizione")
                                .append(" LIKE '%").append(search)
                                .append("%'");
                    }
                    // exact matches first, then prefix matches, then contained matches, shortest first
                    order = " ORDER BY CASE " +
                            " WHEN tproduct.codice = '" + search + "' OR " +
                            "tproduct.descrizione = '" + search + "' THEN 0 " +
                            " WHEN tproduct.codice LIKE '" + search + "%' OR " +
                            "tproduct.descrizione LIKE '" + search + "%' THEN 1 " +
                            " WHEN tproduct.codice LIKE '%" + search + "%' OR " +
                            "tproduct.descrizione LIKE '%" + search + "%' THEN 2 " +
                            "ELSE 3 END," +
                            "LENGTH(" +
                            "COALESCE(tproduct.codice, '')" +
                            " || COALESCE(tproduct.descrizione, '')" +
                            ") ASC";
                } else {
                    query.append(" WHERE (")
                            .append("tb_prodotti")
                            .append(".").append("codice")
                            .append(" = '").append(search)
                            .append("' ");
                    if ( !((GetByCodArtBarcodeOrder) filter).isOnlyCodArt()) {
                        query.append(" OR ")
                                .append("tb_barcode")
                                .append(".").append("barcode")
                                .append(" = '").append(search)
                                .append("'")
                                .append(" OR ")
                                .append("tb_prodotti")
                                .append(".").append("descrizione")
                                .append(" = '").append(search)
                                .append("'");
                    }
                }
                // Closes the parenthesis opened by " WHERE (" in both branches, so the OR
                // alternatives are grouped before the category and tabacchi AND conditions.
                query.append(")");
                // A category id of 0 means no category restriction.
                if ( filter.getIdCategoria() != 0 ) {
                    query.append(" AND ")
                            .append("tb_prodotti")
                            .append(".").append("id_categoria")
                            .append(" = ")
                            .append(filter.getIdCategoria());
                }
                switch (((GetByCodArtBarcodeOrder) filter).getSearchTabacchi()) {
                    case SOLO_TABACCHI:
                        query.append(" AND ")
                                .append("tb_prodotti")
                                .append(".").append("tabacchi")
                                .append("= 1");
                        break;
                    case ESCLUDI_TABACCHI:
                        query.append(" AND ")
                                .append("tb_prodotti")
                                .append(".").append("tabacchi")
                                .append("= 0");
                        break;
                    default:
                        break;
                }
            } else if ( filter instanceof GetById ) {
                query.append(" WHERE id = ").append(((GetById) filter).getId());
            } else if ( filter instanceof GetLast ) {
                // Without a positive category there is no WHERE at all, and the default id DESC
                // order with LIMIT 1 gives the product with the highest id.
                if ( filter.getIdCategoria() > 0 ) {
                    query.append(" WHERE ").append("tb_prodotti").append(".").append("id_categoria").append("=").append(filter.getIdCategoria());
                }
            } else if ( filter instanceof GetByPlu ) {
                // The PLU value is turned into text and its single quotes are doubled before it is
                // quoted.
                query.append(" WHERE ")
                        .append("plu")
                        .append(" = '")
                        .append(String.valueOf(((GetByPlu) filter).getPlus()).replace("'", "''"))
                        .append("'");
            }
            // The left join keeps products that have no button, with null button columns. Only
            // buttons whose reference type is PROD are joined, and at most one row comes back.
            final String resultquery = "SELECT tproduct.*,tpulsante.* FROM " +
                    "(" + query + ") as tproduct " +
                    "LEFT JOIN (" + createQueryPulsanti() + ") as tpulsante " +
                    " ON " +
                    "tproduct.id = tpulsante.idriferimento" +
                    " AND tpulsante.tiporiferimento = " + PulsanteGui.TypeRif.PROD.ordinal() +
                    order +
                    " LIMIT 1";
            c = rawQuery(resultquery);
            if ( c.moveToFirst() ) {
                prodotto = cursorToProdotto(c, true);

            }
        } catch ( Exception e ) {
            manageError(e);
        } finally {
            if ( c != null ) {
                c.close();
            }
        }
        return prodotto;
    }

    /**
     * LIMIT 1 keeps the count at 0 or 1, so this is true when at least one favourite product
     * exists.
     */
    public boolean existProductPreferiti() {
        Cursor c = null;
        try {
            c = rawQuery("SELECT _id FROM tb_prodotti WHERE preferito = 1 LIMIT 1");
            return c.getCount() == 1;
        } catch ( Exception e ) {
            manageError(e);
        } finally {
            if ( c != null ) {
                c.close();
            }
        }
        return false;
    }

    /**
     * Distinct product ids moved on the given table, room and bill. The list is empty when there
     * are none or on error.
     */
    public synchronized ArrayList<Integer> getIdProdottoByTavoloSalaConto(int tavolo, int sala, int conto) {
        ArrayList<Integer> idProdotti = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT DISTINCT tb_movimenti_risto.id_prodotto " +
                    "FROM tb_movimenti_risto " +
                    "WHERE id_tavolo = ? " +
                    "AND id_sala = ? " +
                    "AND nconto = ?", tavolo, sala, conto);
            while (cursor.moveToNext()) {
                idProdotti.add(cursor.getInt(0));
            }
        } catch ( Exception e ) {
            manageError(e);
        } finally {
            if ( cursor != null ) {
                cursor.close();
            }
        }
        return idProdotti;
    }

    /**
     * Sets stampato back to 0 on the rows of this table, room and bill. It returns 0 when rows
     * were changed, -2 on error, and -4 when there were no products or no row was updated.
     */
    public synchronized int sbloccaComanda(int tavolo, int sala, int conto) {
        try {
            ArrayList<Integer> idProdotti = getIdProdottoByTavoloSalaConto(tavolo, sala, conto);
            // With an empty list the IN () clause would not be valid SQL, so the update is skipped
            // and -4 is returned.
            if ( idProdotti != null && !idProdotti.isEmpty() ) {
                String listaProdotti = TextUtils.join(",", idProdotti);
                ContentValues values = new ContentValues();
                values.put("stampato", 0);
                String where = "id_tavolo = " + tavolo +
                        " AND id_sala=" + sala +
                        " AND nconto=" + conto +
                        " AND id_prodotto IN (" + listaProdotti + ")";
                int rowModify = getWritableDatabase().update("tb_movimenti_risto", values, where, null);
                if ( rowModify > 0 ) {
                    return 0;
                }
            }
        } catch ( Exception e ) {
            manageError(e);
            return -2;
        }
        return -4;
    }


    /**
     * Returns the value of the last row read. It is 0 when the product is not found or an error
     * occurs.
     */
    public int getEscludiPrecontoByProductId(long productId) {
        Cursor c = null;
        try {
            c = rawQuery("SELECT escludi_preconto " +
                    "FROM tb_prodotti " +
                    "WHERE _id = ?", productId);
            int out = 0;
            while (c.moveToNext())
                out = c.getInt(0);
            return out;
        } catch ( Exception e ) {
            manageError(e);
            return 0;
        } finally {
            if ( c != null ) {
                c.close();
            }
        }
    }

    /**
     * True when the bill has at least one product whose escludi_fiscale is 0 or null. The alias
     * escludi is the value after ifnull.
     */
    public boolean getNoEscludiFiscale(Tavolo tavolo) {
        Cursor c = null;
        try {
            c = rawQuery("SELECT ifnull(escludi_fiscale,0) as escludi " +
                    "FROM tb_prodotti " +
                    "INNER JOIN tb_movimenti_risto ON tb_prodotti._id = tb_movimenti_risto.id_prodotto " +
                    "WHERE id_tavolo = ? AND id_sala = ? AND nconto = ? AND escludi = 0", tavolo.getId(), tavolo.getIdSala(), tavolo.getCurrentNConto());
            return c.getCount() > 0;
        } catch ( Exception e ) {
            manageError(e);
            return false;
        } finally {
            if ( c != null ) {
                c.close();
            }
        }
    }

    /**
     * True when the sale has a row that is either a printable sale type whose product is not
     * excluded, or a printable tabacchi type whatever its product. A missing product counts as not
     * excluded because of the left join and IFNULL.
     */
    public boolean getNoEscludiFiscale(long idVenBan) {
        Cursor c = null;
        try {
            c = rawQuery("SELECT _id FROM tb_venbanrow " +
                    "WHERE id_venban = " + idVenBan + " " +
                    "AND (_id IN (SELECT tb_venbanrow._id FROM tb_venbanrow " +
                    "LEFT JOIN tb_prodotti ON tb_venbanrow.id_prodotto = tb_prodotti._id " +
                    "WHERE id_venban=" + idVenBan + " " +
                    "AND IFNULL(tb_prodotti.escludi_fiscale,0) = 0 " +
                    "AND tb_venbanrow.tipo IN('" + TextUtils.join("','", RigaVenditaAbstract.TIPO_VEN_TO_PRINT) + "')) " +
                    "OR tb_venbanrow.tipo IN('" + TextUtils.join("','", RigaVenditaAbstract.TIPI_TABACCHI_PRINTABLE) + "'))");
            return c.getCount() > 0;
        } catch ( Exception e ) {
            manageError(e);
            return false;
        } finally {
            if ( c != null ) {
                c.close();
            }
        }
    }

    /**
     * Only the first row is read. A null escludi_fiscale reads as 0 and gives false, as does a
     * missing product or an error.
     */
    public boolean getEscludiScontrinoByProductId(long productID) {
        Cursor c = null;
        try {
            c = rawQuery("SELECT escludi_fiscale " +
                            "FROM tb_prodotti " +
                            "WHERE _id = ? " +
                            "LIMIT 1",
                    productID);

            while (c.moveToNext()) {
                return c.getInt(0) == 1;
            }
        } catch ( Exception e ) {
            manageError(e);
        } finally {
            if ( c != null ) {
                c.close();
            }
        }
        return false;
    }

    /**
     * Stamps today's date into movimentato and sets stato to 1 when evaso, otherwise 2. True only
     * when a header row was updated.
     */
    public synchronized boolean evadiOrdineTabacchi(int idOrdine, boolean evaso) {
        try {
            ContentValues values = new ContentValues();
            values.put("movimentato", DateController.internToday());
            values.put("stato", evaso ? 1 : 2);
            return getWritableDatabase().update("tb_testata_ordine_tabacchi", values, "_id = " + idOrdine, null) > 0;
        } catch ( Exception e ) {
            manageError(e);
        }
        return false;
    }

    /**
     * Deletes every detail row of idTesta and then inserts the given list, so the list becomes the
     * full content of the order. Returns null on error.
     */
    public synchronized ArrayList<Long> newOrUpdateOrdiniTabacchi(ArrayList<OrdineTabacchi> ordiniTabacchi, int idTesta) {
        ArrayList<Long> idList = new ArrayList<>();
        try {
            getWritableDatabase().delete("tb_ordine_tabacchi", "id_testa = " + idTesta, null);
            for (OrdineTabacchi ordineTabacchi : ordiniTabacchi) {
                ContentValues values = new ContentValues();
                values.put("id_prodotto", ordineTabacchi.getIdProdotto());
                values.put("kg", ordineTabacchi.getKg());
                values.put("prezzo_totale", ordineTabacchi.getTotaleEuro());
                values.put("id_testa", idTesta);
                values.put("kg_evasi", ordineTabacchi.getKgEvasi());
                values.put("kg_fabisogno", ordineTabacchi.getKgFabisogno());
                getWritableDatabase().insert("tb_ordine_tabacchi", null, values);
            }
        } catch ( Exception e ) {
            manageError(e);
            return null;
        }
        return idList;
    }

    /**
     * Detail rows go first, then the header. The result reflects only whether the header row was
     * deleted.
     */
    public synchronized boolean deleteOrdineTabacchi(long id) {
        try {
            getWritableDatabase().delete("tb_ordine_tabacchi", "id_testa = " + id, null);
            return getWritableDatabase().delete("tb_testata_ordine_tabacchi", "_id = " + id, null) > 0;
        } catch ( Exception e ) {
            manageError(e);
            return false;
        }
    }

    /**
     * An id of 0 means a new header. It is inserted with stato -1 and an empty movimentato, and
     * its new rowid is returned as int. Otherwise the stored stato is kept from the object and the
     * number of updated rows is returned. Any error gives -1.
     */
    public synchronized int createOrUpdateOrdineTabacchi(OrdineTabacchiTestata ordine) {
        try {
            ContentValues values = new ContentValues();
            values.put("data", ordine.getData());
            values.put("descrizione", ordine.getDescrizione());
            values.put("data_creazione", DateController.internToday());
            if ( ordine.getId() == 0 ) {
                values.put("stato", -1);
                values.put("movimentato", "");
                return (int) getWritableDatabase().insert("tb_testata_ordine_tabacchi", null, values);
            } else {
                values.put("stato", ordine.getStato());
                return getWritableDatabase().update("tb_testata_ordine_tabacchi", values, "_id = " + ordine.getId(), null);
            }
        } catch ( Exception e ) {
            return -1;
        }
    }

    /**
     * Copies the detail rows of one order into another. The new kg is the old kg plus kg evasi, so
     * 2.0 kg with 0.5 evasi becomes 2.5. kg_evasi itself is not copied.
     */
    public synchronized boolean duplicateOrdineTabacchi(int idTestaSorgente, int idNewTesta) {
        try {
            ArrayList<OrdineTabacchi> lOrdine = getOrdiniTabacchiRow(idTestaSorgente);
            for (OrdineTabacchi ordineTabacchi : lOrdine) {
                ContentValues values = new ContentValues();
                values.put("id_prodotto", ordineTabacchi.getIdProdotto());
                values.put("prezzo_totale", ordineTabacchi.getPrezzoKg());
                values.put("kg_fabisogno", ordineTabacchi.getKgFabisogno());
                values.put("kg", ordineTabacchi.getKg() + ordineTabacchi.getKgEvasi());
                values.put("id_testa", idNewTesta);
                getWritableDatabase().insert("tb_ordine_tabacchi", null, values);
            }
            return true;
        } catch ( Exception e ) {
            manageError(e);
            return false;
        }
    }

    /**
     * An empty day lists all headers. Otherwise only headers whose data falls on that date are
     * listed, newest first in both cases. A null day ends in the catch and returns null.
     */
    public synchronized ArrayList<OrdineTabacchiTestata> getOrdiniTabacchi(String day) {
        Cursor c = null;
        try {
            String sql;
            ArrayList<OrdineTabacchiTestata> listTestate = new ArrayList<>();
            if ( !day.isEmpty() ) {
                sql = "SELECT tb_testata_ordine_tabacchi._id," +
                        "tb_testata_ordine_tabacchi.data," +
                        "tb_testata_ordine_tabacchi.descrizione," +
                        "tb_testata_ordine_tabacchi.stato," +
                        "tb_testata_ordine_tabacchi.movimentato FROM " +
                        "tb_testata_ordine_tabacchi " +
                        "WHERE date(tb_testata_ordine_tabacchi.data) = ?" +
                        " ORDER BY tb_testata_ordine_tabacchi.data DESC";
            } else {
                sql = "SELECT tb_testata_ordine_tabacchi._id," +
                        "tb_testata_ordine_tabacchi.data," +
                        "tb_testata_ordine_tabacchi.descrizione," +
                        "tb_testata_ordine_tabacchi.stato," +
                        "tb_testata_ordine_tabacchi.movimentato FROM " +
                        "tb_testata_ordine_tabacchi" +
                        " ORDER BY tb_testata_ordine_tabacchi.data DESC";
            }
            c = !day.isEmpty() ? rawQuery(sql, day) : rawQuery(sql);
            while (c.moveToNext()) {
                // The constructor takes id, stato, descrizione, data, movimentato, which is not
                // the SELECT column order, so the indices are picked one by one.
                listTestate.add(new OrdineTabacchiTestata(c.getInt(0),
                        c.getInt(3),
                        c.getString(2),
                        c.getString(1),
                        c.getString(4)));
            }
            return listTestate;
        } catch ( Exception e ) {
            manageError(e);
            return null;
        } finally {
            if ( c != null ) {
                c.close();
            }
        }
    }

    /**
     * Returns the order rows of one header, sorted by product code. The inner join leaves out rows
     * whose product no longer exists.
     */
    public synchronized ArrayList<OrdineTabacchi> getOrdiniTabacchiRow(int idTesta) {
        ArrayList<OrdineTabacchi> ordineTabacchiArrayList = null;
        Cursor cursor = null;

        try {
            ordineTabacchiArrayList = new ArrayList<>();

            StringBuilder query = new StringBuilder()
                    .append("SELECT ")
                    .append("tb_ordine_tabacchi._id,")
                    .append("tb_ordine_tabacchi.id_prodotto,")
                    .append("tb_ordine_tabacchi.kg,")
                    .append("tb_ordine_tabacchi.prezzo_totale,")
                    .append("tb_prodotti.codice,")
                    .append("tb_prodotti.descrizione,")
                    .append("tb_prodotti.pezzixconfezione,")
                    .append("tb_prodotti.prezzo_kg,")
                    .append("tb_prodotti.unmin_kg,")
                    .append("tb_ordine_tabacchi.kg_fabisogno,")
                    .append("tb_ordine_tabacchi.kg_evasi,")
                    .append("tb_prodotti.mol")
                    .append(" FROM ")
                    .append("tb_ordine_tabacchi")
                    .append(" INNER JOIN ")
                    .append("tb_prodotti")
                    .append(" ON ")
                    .append("tb_ordine_tabacchi.id_prodotto")
                    .append(" = ")
                    .append("tb_prodotti")
                    .append("._id")
                    .append(" WHERE ")
                    .append("tb_ordine_tabacchi.id_testa")
                    .append(" = ? ")
                    .append(" ORDER BY ")
                    .append("tb_prodotti.codice")
                    .append(" ASC ");

            cursor = rawQuery(query.toString(), idTesta);

            while (cursor.moveToNext()) {
                // Arguments follow the constructor's order, not the SELECT order: kg_evasi (column
                // 10) goes before kg_fabisogno (column 9), prezzo_totale (column 3) comes after
                // them, and mol (column 11) comes last.
                ordineTabacchiArrayList.add(new OrdineTabacchi(
                        cursor.getInt(0),
                        idTesta,
                        cursor.getInt(1),
                        cursor.getDouble(2),
                        cursor.getDouble(10),
                        cursor.getDouble(9),
                        cursor.getDouble(3),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getInt(6),
                        cursor.getDouble(7),
                        cursor.getDouble(8),
                        cursor.getDouble(11)
                ));
            }
        } catch (Exception e){
            manageError(e);
            // On failure this returns null rather than a partial list, so callers can tell an
            // error apart from an order with no rows.
            ordineTabacchiArrayList = null;
        }
        finally {
            if (cursor != null)
                cursor.close();
        }

        return ordineTabacchiArrayList;
    }

    public TreeNode<Categoria> getCategorieTabacchi() {
        TreeNode<Categoria> categorie = new TreeNode<>();
        return getCategorieTabacchi(categorie);
    }

    private TreeNode<Categoria> getCategorieTabacchi(TreeNode<Categoria> strutturaCategoria) {
        Cursor cursor = null;
        try {
            String[] param = new String[1];
            // The root node holds no Categoria, so 0 is bound in place of a parent id.
            param[0] = strutturaCategoria.getValue() == null ? "0" : String
                    .valueOf(strutturaCategoria.getValue().getId());

            String query = DBHelper.SELECT_TB_CATEGORIE_WITH_PRODUCT_TOBACCO
                    .toString();
            cursor = rawQuery(query, param);
            while (cursor.moveToNext()) {
                Categoria categoria = cursorCategorie(cursor);
                // Each child's node is filled by the next call, using that child's id. An error at
                // one level is logged, and the tree built so far is still returned.
                getCategorieTabacchi(strutturaCategoria.addChild(categoria));
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return strutturaCategoria;
    }

    public TreeNode<Categoria> getCategorieWithProduct() {
        TreeNode<Categoria> categorie = new TreeNode<>();
        return getCategorieWithProduct(categorie);
    }

    private TreeNode<Categoria> getCategorieWithProduct(TreeNode<Categoria> strutturaCategoria) {
        Cursor cursor = null;
        try {
            String[] param = new String[1];
            param[0] = strutturaCategoria.getValue() == null ? "0" : String
                    .valueOf(strutturaCategoria.getValue().getId());

            String query = DBHelper.SELECT_TB_CATEGORIE_WITH_PRODUCT
                    .toString();
            cursor = rawQuery(query, param);
            while (cursor.moveToNext()) {
                Categoria categoria = cursorCategorie(cursor);
                // Same recursion as for the tobacco categories, over every category that has
                // products.
                getCategorieWithProduct(strutturaCategoria.addChild(categoria));
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return strutturaCategoria;
    }

    public Categoria getCategoriaByMov(MovimentoRisto mr){
        Categoria categoria = null;
        Cursor cursor = null;
        try {
            StringBuilder select = CategorieTable.select();
            String query = select +
                    " WHERE " +
                    "_id" +
                    " IN " +
                    "(" +
                    "SELECT " +
                    "tb_prodotti" + "." + "id_categoria" +
                    " FROM " +
                    "tb_prodotti" +
                    " WHERE " +
                    "tb_prodotti" + "." + "_id" + " = ?" +
                    " LIMIT 1" +
                    ")";

            // The subquery gives the product's category. The result is null when the product is
            // missing or the query fails.
            cursor = rawQuery(query, mr.getIdProdotto());

            if (cursor.moveToNext())
                categoria = cursorCategorie(cursor);

        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return categoria;
    }

    public boolean haveCategorie() {
        Cursor cursor = null;

        int count = 0;

        try {
            // LIMIT 1 keeps getCount at 0 or 1. An error counts as having no categories.
            StringBuilder query = CategorieTable.select().append(" LIMIT 1");
            cursor = rawQuery(query.toString());

            count = cursor.getCount();
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return count > 0;
    }

    public Categoria getCategoriaById(long id) {
        Categoria c = null;
        Cursor cursor = null;

        try {
            StringBuilder query = CategorieTable.select();
            // With id 0 or negative the WHERE is dropped, and the first row of the table is
            // returned instead of null.
            if (id > 0) {
                query.append(" WHERE ").append("_id").append(" = ").append(id);
            }
            query.append(" LIMIT 1");
            cursor = rawQuery(query.toString());

            // LIMIT 1 lets this loop run at most once.
            while (cursor.moveToNext()) {
                c = cursorCategorie(cursor);
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return c;
    }

    public ArrayList<Integer> getIdSottoCategorieByPadre(int idPadre) {
        // The parent's own id comes first, followed by the ids of all its descendants, e.g. parent
        // 5 with children 7 and 9 gives 5, 7 and 9.
        ArrayList<Integer> idCategorie = new ArrayList<>();
        idCategorie.add(idPadre);

        TreeNode<Categoria> cat = getCategorieByPadre(idPadre, new TreeNode<Categoria>());
        List<Categoria> c = cat.toValueList();

        for (Categoria f: c) {
            idCategorie.add(f.getId());
        }

        return idCategorie;
    }

    public TreeNode<Categoria> getCategorieByPadre(int idPadre) {
        TreeNode<Categoria> categorie = new TreeNode<>();
        return getCategorieByPadre(idPadre, categorie);
    }

    private TreeNode<Categoria> getCategorieByPadre(int idPadre, TreeNode<Categoria> strutturaCategoria) {
        Cursor cursor = null;
        try {
            StringBuilder query = CategorieTable.select()
                    .append(" WHERE ")
                    .append("id_padre").append(" = ").append(idPadre)
                    .append(" ORDER BY ").append("ordinamento").append(" ASC ,")
                    .append("descrizione");

            cursor = rawQuery(query.toString());

            while (cursor.moveToNext()) {
                Categoria categoria = cursorCategorie(cursor);
                // The recursion depth equals the nesting depth of the categories. A category whose
                // id_padre leads back to itself or to a descendant would recurse without end.
                getCategorieByPadre(categoria.getId(), strutturaCategoria.addChild(categoria));
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return strutturaCategoria;
    }

    public TreeNode<Categoria> getCategorieWithoutSelect(int idExclude) {
        return getCategorie(idExclude, "", 0, new TreeNode<Categoria>());
    }


    public TreeNode<Categoria> getCategorie(String filtro) {
        return getCategorie(0, filtro, 0, new TreeNode<Categoria>());
    }

    public TreeNode<Categoria> getCategorie() {
        return getCategorie(0, "", 0, new TreeNode<Categoria>());
    }

    /**
     * Recupera Tutte le Categorie in base all'id Variante
     * Se idVariante != 0 -> hasVarianti applicato alla categoria se un suo prodotto ha la variante
     * @param filtro Filtro Categorie
     * @param idVariante se != 0 -> segna hasVarianti sulle categorie che hanno un prodotto con questa variante
     * @return Categorie
     */
    public TreeNode<Categoria> getCategorie(String filtro, int idVariante) {
        return getCategorie(0, filtro, idVariante, new TreeNode<Categoria>());
    }

    /**
     * Builds the tree one level per call. The LIKE filter applies at every level, so a child is
     * never reached if its parent's description does not match. An empty filter becomes "%%",
     * which matches any non-null description. The excluded id drops that category together with
     * its whole subtree.
     */
    private TreeNode<Categoria> getCategorie(int idExclude, String filter, int idVariante, TreeNode<Categoria> strutturaCategoria) {
        Cursor cursor = null;
        Cursor cursorVarianti = null;

        try {
            String idParent = strutturaCategoria.getValue() == null ? "0" : String
                    .valueOf(strutturaCategoria.getValue().getId());

            // The order must match the placeholders: LIKE, id_padre, then _id.
            String[] parms = new String[]{"%" + filter + "%", idParent, String.valueOf(idExclude)};

            StringBuilder query = CategorieTable.select()
                    .append(" WHERE ")
                    .append("descrizione").append(" LIKE ?").append(" AND ")
                    .append("id_padre").append(" = ?").append(" AND ")
                    .append("_id").append(" <> ? ")
                    .append(" ORDER BY ").append("ordinamento").append(" ASC ,")
                    .append("descrizione");

            StringBuilder subQuery = new StringBuilder()
                    .append("SELECT ")
                    .append("_id")
                    .append(" FROM ")
                    .append("tb_varianti_prodotti")
                    .append(" WHERE ")
                    .append("id_prodotto")
                    .append(" IN (")
                    .append("SELECT ").append("tb_prodotti").append('.').append("_id")
                    .append(" FROM ")
                    .append("tb_prodotti")
                    .append(" WHERE ")
                    .append("id_categoria").append(" = ?")
                    .append(") AND ")
                    .append("id_variante").append(" = ?")
                    .append(" LIMIT 1");

            cursor = rawQuery(query.toString(), parms);
            while (cursor.moveToNext()) {

                Categoria categoria = cursorCategorie(cursor);

                if (idVariante != 0) {
                    // One extra query per category, and only when a variant is given. Column 0 of
                    // the category row is bound as id_categoria.
                    cursorVarianti = rawQuery(subQuery.toString(), new String[]{String.valueOf(cursor.getInt(0)),
                            String.valueOf(idVariante)});

                    if (cursorVarianti.getCount() > 0) {
                        categoria.setHasVarianti(true);
                    }
                }
                // Closed inside the loop, so at most one variant cursor is open while the
                // recursion goes deeper.
                if (cursorVarianti != null)
                    cursorVarianti.close();

                getCategorie(idExclude, filter, idVariante, strutturaCategoria.addChild(categoria));
            }
        } catch (Exception e) {
            manageError(e);
        } finally {

            if (cursor != null) {
                cursor.close();
            }

            if (cursorVarianti != null)
                cursorVarianti.close();
        }
        return strutturaCategoria;
    }

    public TreeNode<Categoria> getRaggruppamentiEclusiRiepilogoByComanda(int idComanda, boolean escludiCategory) {
        TreeNode<Categoria> result = new TreeNode<>();

        try {
            StringBuilder subQuery = new StringBuilder();

            subQuery.append("_id");

            // true keeps only the groups listed for this comanda; false keeps every group not
            // listed.
            if (!escludiCategory)
                subQuery.append(" NOT ");

            subQuery.append(" IN ").append("(")
                    .append("SELECT ")
                    .append("tb_comanda_ripiloga_escludi_raggrupamento").append('.')
                    .append("id_raggrupamento")
                    .append(" FROM ").append("tb_comanda_ripiloga_escludi_raggrupamento")
                    .append(" WHERE ")
                    .append("id_stp_comanda")
                    .append(" = ").append(idComanda)
                    .append(")");

            result = getCategoriebyFilter(subQuery.toString(), result);

        } catch (Exception e) {
            manageError(e);
        }

        return result;
    }

    public TreeNode<Categoria> getRaggruppamentiByFidelity(int idProfilo, boolean escludi) {
        TreeNode<Categoria> result = new TreeNode<>();

        try {
            StringBuilder subQuery = new StringBuilder();
            // true keeps only the groups listed for this profile; false keeps every group not
            // listed.
            subQuery.append("_id")
                    .append(escludi ? "" : " NOT ")
                    .append(" IN ").append("(")
                    .append("SELECT ")
                    .append("tb_fidelity_escludi_raggrupamento").append('.')
                    .append("id_raggrupamento")
                    .append(" FROM ").append("tb_fidelity_escludi_raggrupamento")
                    .append(" WHERE ")
                    .append("id_profilo")
                    .append(" = ").append(idProfilo)
                    .append(")");

            result = getCategoriebyFilter(subQuery.toString(), result);

        } catch (Exception e) {
            manageError(e);
        }

        return result;
    }

    private TreeNode<Categoria> getCategoriebyFilter(String filtro, TreeNode<Categoria> strutturaCategoria) {
        Cursor cursor = null;

        try {
            // An empty filter becomes an always-true condition, so the template's WHERE stays
            // valid.
            if (filtro == null || filtro.isEmpty())
                filtro = " 1 = 1 ";

            String id = strutturaCategoria.getValue() == null ? "0" : String
                    .valueOf(strutturaCategoria.getValue().getId());

            // The parent id is passed as a String so MessageFormat inserts it as it is; passed as
            // a number, an id of 1000 would come out as "1,000" or similar, depending on the
            // locale. filtro fills the first placeholder and the id the second.
            String query = MessageFormat.format(DBHelper.SELECT_TB_CATEGORIE_WITH_FILTER
                    .toString(), filtro, id);

            cursor = rawQuery(query);

            while (cursor.moveToNext()) {
                Categoria categoria = cursorCategorie(cursor);
                // The same filter is applied again at each level of the tree.
                getCategoriebyFilter(filtro, strutturaCategoria.addChild(categoria));
            }
        } catch (Exception e) {
            manageError(e);
        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }
        return strutturaCategoria;
    }

    public ParametriCategorie getParametriCategoira(int idCategoria) {
        ParametriCategorie pc = null;
        Cursor cursor = null;
        try {
            StringBuilder query = ParametriCategorieTable.select()
                    .append(" WHERE ")
                    .append("id_categoria").append(" = ?")
                    .append(" LIMIT 1");

            cursor = rawQuery(query.toString(), idCategoria);

            if (cursor.moveToNext())
                pc = ParametriCategorieTable.cursor(cursor);

        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return pc;
    }

    public synchronized boolean spostaContoNelTavolo(Tavolo tavolo, Tavolo tavoloArrivo, int conto) {
        boolean f;

        try {
            StringBuilder where = new StringBuilder()
                    .append("id_tavolo")
                    .append(" = ")
                    .append(tavolo.getId())
                    .append(" AND ")
                    .append("id_sala")
                    .append(" = ")
                    .append(tavolo.getIdSala())
                    .append(" AND ")
                    .append("nconto")
                    .append("=").append(tavolo.getCurrentConto().getConto());

            ContentValues values = new ContentValues();

            values.put("id_tavolo", tavoloArrivo.getId());
            values.put("id_sala", tavoloArrivo.getIdSala());
            values.put("nconto", conto);

            // The WHERE uses the source table's current conto, not the conto parameter, which
            // becomes only the new number at the destination. The number of updated rows is not
            // read, so true is returned even when nothing moved.
            getWritableDatabase().update("tb_movimenti_risto", values, where.toString(), null);

            f = true;
        } catch (Exception e){
            f = false;
            manageError(e);
        }

        return f;
    }

    public boolean checkOneCassiereWithPassword() {
        Cursor cursor = null;
        int conteggoCassieri = 0;

        try {
            // length(password) is the condition itself: a NULL password gives NULL and an empty
            // one gives 0, so only cashiers with a non-empty password count.
            cursor = rawQuery("SELECT _id FROM tb_cassieri WHERE length(password) LIMIT 1");
            conteggoCassieri = cursor.getCount();
        } catch (Exception e) {
            manageError(e);
        } finally {
           if (cursor != null)
               cursor.close();
        }

        return conteggoCassieri >= 1;
    }

    public int howManyCashierWithEditCashier() {
        // Starts at 1, so a failed query reports one cashier rather than none.
        int sum = 1;
        Cursor cursor = null;
        try {
            String query = "SELECT _id FROM tb_cassieri WHERE flag_cassieri = 1";
            cursor = rawQuery(query);
            sum = cursor.getCount();
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return sum;
    }

    public synchronized ArrayList<Cassiere> getCassieri() {
        ArrayList<Cassiere> cassieriArrayList = null;

        Cursor cursor = null;
        try {
            cassieriArrayList = new ArrayList<>();
            StringBuilder query = CassieriTable.select();
            cursor = rawQuery(query.toString());

            while (cursor.moveToNext()) {
                cassieriArrayList.add(CassieriTable.cursor(cursor));
            }

        } catch (Exception e) {
            manageError(e);
            // null signals an error, while an empty list means there are no cashiers.
            cassieriArrayList = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return cassieriArrayList;
    }

    public synchronized Cassiere getCassiere(int idCassiere, String pin) {
        Cassiere db_cassiere = null;
        Cursor cursor = null;
        try {
            StringBuilder query = CassieriTable.select();
            // Only ids above 0 are read. idCassiere 0 means any cashier.
            query.append(" WHERE ").append("_id").append(" > 0");

            if (idCassiere != 0)
                query.append(" AND ").append("_id").append(" = ").append(idCassiere);

            if (pin != null) {
                query.append(" AND ").append("password").append(" = ? limit 1");
                cursor = rawQuery(query.toString(), pin);
            } else {
                cursor = rawQuery(query.toString());
            }

            // Without a pin every row is read and the last one is kept. With a pin LIMIT 1 leaves
            // at most one row.
            while (cursor.moveToNext()) {
                db_cassiere = CassieriTable.cursor(cursor);
            }
        } catch (Exception e) {
            manageError(e);
            db_cassiere = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return db_cassiere;
    }

    public synchronized boolean WriteVenbanCustomPayments(ArrayList<VenbanPayments> venbanPayments) {
        boolean f;
        try {
            // Each payment is inserted on its own. Rows written before an exception stay in the
            // table, and an empty list returns true.
            for (VenbanPayments venbPayment : venbanPayments) {
                ContentValues values = new ContentValues();
                values.put("id_venban", venbPayment.getIdVenban());
                values.put("forma_pagamento", venbPayment.getDescrizione());
                values.put("qty", venbPayment.getQty());
                values.put("codice_ecr", venbPayment.getCodiceEcr());
                values.put("tipo", venbPayment.getTipo());
                values.put("totale", venbPayment.getTotale());
                values.put("taglio_minimo", venbPayment.getTaglioMinimo());

                getWritableDatabase().insert("tb_venban_payments", null, values);
            }

            f = true;
        } catch (Exception e) {
            manageError(e);
            f = false;
        }

        return f;
    }

    public synchronized ArrayList<VenbanPayments> getCustomPaymentsByVenbanId(long idVenban) {
        ArrayList<VenbanPayments> payments = new ArrayList<>();
        Cursor cursor = null;
        String sql = "SELECT _id,id_venban,forma_pagamento,codice_ecr,tipo,qty,totale,taglio_minimo"
                + " FROM tb_venban_payments WHERE id_venban = ? ORDER BY forma_pagamento";
        try {
            // Returns an empty list when the sale has no payments or the query fails.
            cursor = rawQuery(sql, idVenban);
            while (cursor.moveToNext()) {
                // The column order in the SELECT must match the constructor's argument order.
                VenbanPayments venbanPayments = new VenbanPayments(cursor.getLong(0), cursor.getLong(1), cursor.getString(2),
                        cursor.getInt(3), cursor.getInt(4), cursor.getInt(5), cursor.getDouble(6), cursor.getDouble(7));
                payments.add(venbanPayments);
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return payments;
    }

    public synchronized Venban getVenbanByManualRefund(String cassa, String data, String id, String zmovimento) {
        Venban venban = null;
        Cursor cursor = null;
        try {
            StringBuilder sql = VenbanTable.select();
            sql.append(" WHERE ").append("matricola").append("= ? AND ")
                    .append("zclosure").append("= ? AND ")
                    .append("numero").append("= ? AND date(")
                    .append("data").append(")= ? LIMIT 1");
            DateController mData = DateController.getInstance(mContext);
            // The incoming date is converted to the international format so it can be compared
            // with what SQLite's date() returns for the stored timestamp. Cash register, Z
            // closure, number and day together identify the receipt. Returns null both when
            // nothing matches and on error.
            cursor = rawQuery(sql.toString(), new String[]{cassa, zmovimento, id, mData.toInternationalData(data)});
            while (cursor.moveToNext()) {
                venban = cursorVenban(cursor);
            }

        } catch (Exception e) {
            manageError(e);
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return venban;
    }

    public synchronized boolean updateConfigurationImportTabacchi(int codiceListino, int esclusi) {
        boolean update = false;
        try {
            final ContentValues cv = new ContentValues();
            cv.put("id_listino_tabacchi_importo", codiceListino);
            cv.put("escludi_tabacchi_import", esclusi);
            // "_id > 0" applies the values to every configuration row. The method returns true
            // only if at least one row changed.
            if (getWritableDatabase().update("tb_configurazione", cv, "_id > 0", null) > 0)
                update = true;
        } catch (Exception e) {
            manageError(e);
        }
        return update;
    }

    public synchronized boolean updateVoceVenditaGenerica(int codiceVoce) {
        boolean update = false;
        try {
            final ContentValues cv = new ContentValues();
            cv.put("voce_generica", codiceVoce);
            if (getWritableDatabase().update("tb_configurazione", cv, "_id > 0", null) > 0)
                update = true;
        } catch (Exception e) {
            manageError(e);
        }
        return update;
    }

    public synchronized boolean saveConfigurationSatispay(String token, String keyId){
        boolean update = false;
        try {
            final ContentValues cv = new ContentValues();
            cv.put("key_id_satispay", keyId);
            cv.put("token_satispay", token);
            if (getWritableDatabase().update("tb_configurazione", cv, "_id > 0", null) > 0)
                update = true;
        } catch (Exception e){
            manageError(e);
        }
        return update;
    }

    public synchronized boolean deleteOrdersEstore(JSONArray ids){
        try{
            String[] args = new String[ids.length()];
            StringBuilder id = new StringBuilder();
            for (int i = 0; i < ids.length(); i++) {
                if (i > 0)
                    id.append(",");
                id.append("?");
                args[i] = ids.getString(i);
            }
            // One "?" placeholder is built per id, so the same args array binds all three deletes:
            // orders by _id, and body and variant rows by id_ordine.
            getWritableDatabase().delete("tb_ordini_wydelivery", "_id in ("+id+")", args);
            getWritableDatabase().delete("tb_ordini_body_wydelivery", "id_ordine in ("+id+")", args);
            getWritableDatabase().delete("tb_ordini_varianti_wydelivery", "id_ordine in ("+id+")", args);
            // True only means no exception was thrown. It does not mean any row was removed.
            return true;
        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }

    public synchronized boolean updatePrintedOrdineEstore(long idOrdineEstore, int printed){
        try{
            final ContentValues cv = new ContentValues();
            cv.put("printed", printed);
            // Returns true even when no order has this id.
            getWritableDatabase().update("tb_ordini_wydelivery", cv, "_id =" + idOrdineEstore, null);
            return true;
        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }

    public synchronized Venban orderHasVenban(long idOrdineEstore){
        Venban venban = null;
        Cursor cursor = null;
        try {
            StringBuilder sql = VenbanTable.select();
            sql.append(" WHERE ").append("id_ordine_wydelivery").append(" = ? LIMIT 1");
            // Returns null when no sale is linked to the order, or on error.
            cursor = rawQuery(sql.toString(), idOrdineEstore);
            while (cursor.moveToNext()) {
                venban = cursorVenban(cursor);
            }
        } catch (Exception e) {
            manageError(e);
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return venban;
    }

    public synchronized Venban getVenbanByIdVenban(long idVenban) {
        return getVenbanByIdVenban(idVenban, true);
    }

    public Venban getVenbanByIdVenban(long idVenban, boolean checkAnnullato) {
        Venban venban = null;
        Cursor cursor = null;
        try {
            StringBuilder sql = VenbanTable.select();
            sql.append(" WHERE ").append("_id").append(" = ?");
            // With checkAnnullato set, rows of type MVG, MVT or ANG are filtered out, so such an
            // id returns null as if it did not exist.
            if (checkAnnullato) {
                // skip annulment-related movements
                sql.append(" AND ")
                        .append("tipo_movimento").append(" NOT IN (")
                        .append("'").append("MVG").append("',")
                        .append("'").append("MVT").append("',")
                        .append("'").append("ANG").append("'")
                        .append(")");
            }
            cursor = rawQuery(sql.toString(), idVenban);
            while (cursor.moveToNext()) {
                venban = cursorVenban(cursor);
            }
        } catch (Exception e) {
            manageError(e);
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return venban;
    }

    public boolean hasVarianti(Prodotto mProdotto) {
        boolean ret = false;
        Cursor cursor = null;
        try {
            // LIMIT 1 keeps the count at 0 or 1, which is all that is needed to answer yes or no.
            cursor = rawQuery("SELECT id_variante FROM tb_varianti_prodotti WHERE id_prodotto = ? LIMIT 1",
                    mProdotto.getId());
            int count = cursor.getCount();
            if (count > 0)
                ret = true;
        } catch (Exception e) {
            manageError(e);
            return false;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return ret;
    }

    public String getFormaPagamentoByCodiceInterno(int codice) {
        String formaPagamento = "";
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT descrizione FROM tb_forme_pagamento WHERE codice_interno = ?",
                    codice);
            // An unknown code yields "". If several rows share the code, the last description read
            // wins.
            while (cursor.moveToNext()) {
                formaPagamento = cursor.getString(0);
            }
        } catch (Exception e) {
            manageError(e);
            return "";
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return formaPagamento;
    }

    public void writePagamentoEcrPos(int codice, boolean disabilitaPos) {
        try {
            ContentValues cv = new ContentValues();
            // Deleting first leaves exactly one row per codice_ecr after the insert.
            // CONFLICT_REPLACE handles any other unique clash instead of failing.
            getWritableDatabase().delete("tb_forme_pagamento_pos",
                    "codice_ecr = ?",
                    new String[]{String.valueOf(codice)});
            cv.put("codice_ecr", codice);
            cv.put("pos_disabilitato", disabilitaPos);
            getWritableDatabase().insertWithOnConflict("tb_forme_pagamento_pos", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            manageError(e);
        }
    }

    public boolean isPamentoPosDisabled(int codice) {
        // Defaults to disabled, so a code with no stored row, or a failed query, is treated as POS
        // disabled.
        boolean disable = true;
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT pos_disabilitato FROM tb_forme_pagamento_pos WHERE codice_ecr = ? LIMIT 1",
                    new String[]{String.valueOf(codice)});
            while (cursor.moveToNext()) {
                // The boolean written by writePagamentoEcrPos is stored as 1 or 0.
                disable = cursor.getInt(0) == 1;
                break;
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return disable;
    }

    public synchronized JSONObject getAnnullatiToSend(String cassa) {
        JSONObject j = new JSONObject();
        Cursor cursor = null;
        try {
            // Only one unsynced 'SC' cancellation is picked per call. The caller repeats after
            // marking it as synced.
            cursor = rawQuery("SELECT _id, totale,totale_pezzi,scontrini_annullati,date(data),date(data_scontrino)"
                    + " FROM tb_venban_annullati WHERE sync = 0 AND tipo='SC' limit 1");
            long id = 0;
            String dataAnnullato = "", dataScontrino = "";
            double totale = 0, pezzi = 0;
            int scontriniAnnullati = 0;
            while (cursor.moveToNext()) {
                id = cursor.getLong(0);
                totale = cursor.getDouble(1);
                pezzi = cursor.getDouble(2);
                scontriniAnnullati = cursor.getInt(3);
                dataAnnullato = cursor.getString(4);
                dataScontrino = cursor.getString(5);
            }
            // An empty object means nothing is left to send, while null means the query failed.
            // Callers must tell the two apart.
            if (id > 0) {
                j.put("Device", cassa);
                j.put("IdAnnullato", id);
                j.put("DataAnnullato", dataAnnullato);
                j.put("DataScontrino", dataScontrino);
                j.put("TotaleAnnullato", totale);
                j.put("TotalePezziAnnullato", pezzi);
                j.put("ScontriniAnnullati", scontriniAnnullati);
            }
        } catch (Exception e) {
            manageError(e);
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return j;
    }

	/**
	 * Sends only the newest completed, unsynced movement (highest _id). Returns an empty object
	 * when there is none and null on any error, so callers can tell nothing-to-send from failure.
	 * The local-fiscal mode also sends MVG and ANG.
	 */
	public synchronized JSONObject getDataToSend(String deviceID,boolean isLocalFiscal) {
		JSONObject object = new JSONObject();
		Cursor cursorVenban = null; // tb_venban
		Cursor cursorTotaleIva = null;
		Cursor cursorTotaleCategorie = null;
		Cursor cursorProdotti = null;
		try {
			String whereClause = "";
			String whereClauseSC = "";
			if(isLocalFiscal) {
				whereClause = "tb_venban.completed = 1 AND tb_venban.sync = 0 AND tb_venban.tipo_movimento NOT IN ('FT','MVT')";
				// The SC clause also drops RC, so discount totals never count RC movements, while
				// the VAT, category and product sections still do.
				whereClauseSC = "tb_venban.completed = 1 AND tb_venban.sync = 0 AND tb_venban.tipo_movimento NOT IN ('FT','MVT','RC')";
			}
			else {
				whereClause = "tb_venban.completed = 1 AND tb_venban.sync = 0 AND tb_venban.tipo_movimento NOT IN ('FT','MVT','MVG','ANG')";
				whereClauseSC = "tb_venban.completed = 1 AND tb_venban.sync = 0 AND tb_venban.tipo_movimento NOT IN ('FT','MVT','MVG','RC','ANG')";
			}
			long idScontrino = 0;
			String venbanData = "";
			String query_venban = "SELECT _id,data,totale as totale,totale_pezzi as pezzi, " +
					"strftime('%H',data),PAGA1 as contanti,PAGA2 as carte," +
					"PAGA3 as assegni,PAGA4 as credito,PAGA5,PAGA6,PAGA7,PAGA8,tipo_movimento,PAGA10 " +
					"FROM tb_venban WHERE "+ whereClause +" " +
					"ORDER BY tb_venban._id DESC LIMIT 1";
			cursorVenban = rawQuery(query_venban);
			while (cursorVenban.moveToNext()) {
				idScontrino = cursorVenban.getLong(0);
				venbanData = cursorVenban.getString(1);
				//Creazione Json Body per invio
				object.put("Device", deviceID);
				object.put("VenbanId", idScontrino);
				object.put("VenbanData", venbanData);
				object.put("TotaleEuro", cursorVenban.getDouble(2));
				double totalePezzi = 0;
				// Only SC, MVG and AN report pieces; every other type sends 0 in TotalePezzi.
				if(cursorVenban.getString(13).equalsIgnoreCase("SC")
						|| cursorVenban.getString(13).equalsIgnoreCase("MVG")
						|| cursorVenban.getString(13).equalsIgnoreCase("AN")){
					totalePezzi = cursorVenban.getDouble(3);
				}
				object.put("TotalePezzi", totalePezzi);
				object.put("FasciaOraria", cursorVenban.getString(4));
				object.put("Paga1", cursorVenban.getDouble(5));
				object.put("Paga2", cursorVenban.getDouble(6));
				object.put("Paga3", cursorVenban.getDouble(7));
				object.put("Paga4", cursorVenban.getDouble(8));
				object.put("Paga5", cursorVenban.getDouble(9));
				object.put("Paga6", cursorVenban.getDouble(10));
				object.put("Paga7", cursorVenban.getDouble(11));
				object.put("Paga8", cursorVenban.getDouble(12));
				object.put("DescrizionePaga5", getFormaPagamentoByCodiceInterno(5));
				object.put("DescrizionePaga6", getFormaPagamentoByCodiceInterno(6));
				object.put("DescrizionePaga7", getFormaPagamentoByCodiceInterno(7));
				object.put("DescrizionePaga8", getFormaPagamentoByCodiceInterno(8));
				object.put("IncrementaScontrini", cursorVenban.getString(13).equalsIgnoreCase("SC") || cursorVenban.getString(13).equalsIgnoreCase("AN"));//SE E' UNO SCONTRINO NORMALE DEVE INCREMENTARE IL NUMERO DI SCONTRINI
				JSONArray array_pagamenti_personalizzati = new JSONArray();
				for(VenbanPayments payment: getCustomPaymentsByVenbanId(idScontrino)){
					JSONObject json_payment = new JSONObject();
					json_payment.put("Descrizione", payment.getDescrizione());
					json_payment.put("Totale", payment.getTotale());
					array_pagamenti_personalizzati.put(json_payment);
				}
				// A non-zero PAGA10 goes out as one extra custom payment named "Altri Pagamenti".
				if(cursorVenban.getDouble(14)>0) {
					JSONObject json_payment = new JSONObject();
					json_payment.put("Descrizione", "Altri Pagamenti");
					json_payment.put("Totale", cursorVenban.getDouble(14));
					array_pagamenti_personalizzati.put(json_payment);
				}
				if(array_pagamenti_personalizzati.length()>0)
					object.put("PagamentiPersonalizzati", array_pagamenti_personalizzati);
			}
			cursorVenban.close();
			// An _id of 0 is treated as no row found.
			if(idScontrino!=0) {
				String whereClauseAndIdScontrino = whereClause+" AND tb_venban._id="+idScontrino;
				String whereClauseSCAndIdScontrino = whereClauseSC+" AND tb_venban._id="+idScontrino;
				// TotaleSconti is the line discounts, plus the receipt-level 'SC' rows, minus the
				// 'MG' rows. Each sum is rounded half-up to 2 decimals and made absolute first.
				// Example: price 10, discounted 8, qty 3 gives 6; SC rows of -2 add 2; MG rows of
				// 1 subtract 1; the result is 7.
				double sconti = 0;
				//Calcolo Totale Sconti con differenza tra prezzo e prezzo scontato
				String query_totale_sconti = "SELECT " +
						"SUM((tb_venbanrow.prezzo * tb_venbanrow.qty)-(tb_venbanrow.prezzo_scontato * tb_venbanrow.qty)) " +
						"FROM tb_venbanrow " +
						"INNER JOIN tb_venban ON tb_venbanrow.id_venban = tb_venban._id " +
						"WHERE tb_venbanrow.prezzo <> tb_venbanrow.prezzo_scontato AND "+ whereClauseSCAndIdScontrino;
				cursorTotaleIva = rawQuery(query_totale_sconti);
				while (cursorTotaleIva.moveToNext())
					sconti += Math.abs(Precision.round(cursorTotaleIva.getDouble(0),2, BigDecimal.ROUND_HALF_UP));
				//Calcolo Totale Sconti Su Scontrino
				String query_totale_sconti_scontrino = "SELECT " +
						"SUM(tb_venbanrow.totale) " +
						"FROM tb_venbanrow " +
						"INNER JOIN tb_venban ON tb_venbanrow.id_venban = tb_venban._id " +
						"WHERE tb_venban.completed = 1 AND tb_venbanrow.tipo IN ('SC') AND "+ whereClauseSCAndIdScontrino;
				// Each cursor is closed before it is reused, because the finally block only closes
				// the last one assigned.
				cursorTotaleIva.close();
				cursorTotaleIva = rawQuery(query_totale_sconti_scontrino);
				while (cursorTotaleIva.moveToNext())
					sconti += Math.abs(Precision.round(cursorTotaleIva.getDouble(0),2, BigDecimal.ROUND_HALF_UP));
				//Calcolo Totale Ribasso Su Scontrino
				String query_totale_ribasso_scontrino = "SELECT " +
						"SUM(tb_venbanrow.totale) " +
						"FROM tb_venbanrow " +
						"INNER JOIN tb_venban ON tb_venbanrow.id_venban = tb_venban._id " +
						"WHERE tb_venban.completed = 1 AND tb_venbanrow.tipo IN ('MG') AND "+ whereClauseSCAndIdScontrino;
				cursorTotaleIva.close();
				cursorTotaleIva = rawQuery(query_totale_ribasso_scontrino);
				while (cursorTotaleIva.moveToNext())
					sconti -= Math.abs(Precision.round(cursorTotaleIva.getDouble(0),2, BigDecimal.ROUND_HALF_UP));
				object.put("TotaleSconti", sconti);
				// SEPARADA ALIQ IVA
				String query_tot_iva = "SELECT tb_aliquote._id,tb_aliquote.descrizione,SUM(tb_venbanrow.totale),COUNT(DISTINCT tb_venbanrow.id_venban) FROM tb_venbanrow" +
						" INNER JOIN tb_aliquote ON tb_venbanrow.id_iva = tb_aliquote._id" +
						" INNER JOIN tb_venban ON tb_venbanrow.id_venban = tb_venban._id" +
						" WHERE "+ whereClauseAndIdScontrino +" GROUP BY tb_venbanrow.id_iva";
				cursorTotaleIva.close();
				cursorTotaleIva = rawQuery(query_tot_iva);
				JSONArray json_aliquote = new JSONArray();
				while (cursorTotaleIva.moveToNext()) {
					JSONObject json_aliquota = new JSONObject();
					json_aliquota.put("Aliquota", cursorTotaleIva.getString(1));
					json_aliquota.put("Totale", cursorTotaleIva.getDouble(2));
					json_aliquota.put("Battute", cursorTotaleIva.getInt(3));
					json_aliquote.put(json_aliquota);
				}
				object.put("AliquoteIva", json_aliquote);
				// The category tree is loaded once and serves both the category and product paths.
				TreeNode<Categoria> categorie = getCategorie();
				// SEPARADA CATEGORIE
				String query_tot_cat = "SELECT tb_categorie._id as idCategoria, SUM(tb_venbanrow.qty) as pezzi, SUM(tb_venbanrow.totale) as totale " +
						"FROM tb_venbanrow " +
						"INNER JOIN tb_prodotti ON tb_venbanrow.id_prodotto=tb_prodotti._id " +
						"INNER JOIN tb_venban ON tb_venbanrow.id_venban=tb_venban._id " +
						"INNER JOIN tb_categorie ON tb_prodotti.id_categoria = tb_categorie._id " +
						"WHERE date(tb_venban.data) = '"+ DateController.formatToInternationalData(DateController.getInternationalPattern().parse(venbanData))+"'";
				query_tot_cat=query_tot_cat+" AND "+ whereClauseAndIdScontrino +" GROUP BY tb_categorie._id ORDER BY totale desc,tb_categorie.descrizione";
				cursorTotaleIva.close();
				cursorTotaleCategorie = rawQuery(query_tot_cat);
				JSONArray json_categorie = new JSONArray();
				while (cursorTotaleCategorie.moveToNext()) {
					int idCat = cursorTotaleCategorie.getInt(0);
					JSONObject json_categoria = new JSONObject();
					json_categoria.put("Categoria", categorie.getNodePositionBy(t -> t.getId()==idCat).getPathAsString(Categoria::getDescrizione));
					json_categoria.put("Totale", cursorTotaleCategorie.getDouble(2));
					json_categoria.put("TotalePezzi", cursorTotaleCategorie.getDouble(1));
					json_categorie.put(json_categoria);
				}
				object.put("Categorie", json_categorie);
				// SEPARATA PRODOTTI
				String query_prodotti = "SELECT tb_prodotti.codice,tb_prodotti.descrizione," +
						"tb_categorie._id,SUM(tb_venbanrow.qty) as pezzi,SUM(tb_venbanrow.totale) as totale from tb_venbanrow " +
						"INNER JOIN tb_prodotti ON tb_venbanrow.id_prodotto=tb_prodotti._id " +
						"INNER JOIN tb_venban on tb_venbanrow.id_venban=tb_venban._id " +
						"INNER JOIN tb_categorie ON tb_categorie._id=tb_prodotti.id_categoria " +
						"WHERE date(tb_venban.data) = '"+ DateController.traduceDate(venbanData,"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd")+"'";
				query_prodotti=query_prodotti+" AND "+ whereClauseAndIdScontrino +" GROUP BY tb_venbanrow.id_prodotto " +
						"ORDER BY totale desc,tb_prodotti.descrizione,tb_prodotti.codice";
				cursorTotaleCategorie.close();
				cursorProdotti = rawQuery(query_prodotti);
				JSONArray json_prodotti = new JSONArray();
				while (cursorProdotti.moveToNext()) {
					JSONObject json_prodotto = new JSONObject();
					int idCat = cursorProdotti.getInt(2);
					json_prodotto.put("CodiceProdotto", cursorProdotti.getString(0));
					json_prodotto.put("Prodotto", cursorProdotti.getString(1));
					json_prodotto.put("categoria", categorie.getNodePositionBy(t -> t.getId()==idCat).getPathAsString(Categoria::getDescrizione));
					json_prodotto.put("TotalePezzi", cursorProdotti.getDouble(3));
					json_prodotto.put("Totale", cursorProdotti.getDouble(4));
					json_prodotti.put(json_prodotto);
				}
				object.put("Prodotti", json_prodotti);
			} else {
				// nessuno scontrino da inviare
				object = new JSONObject();
			}
		} catch (Exception e) {
			manageError(e);
			return null;
		} finally {
			if(cursorVenban != null)
				cursorVenban.close();
			if(cursorProdotti != null)
				cursorProdotti.close();
			if(cursorTotaleCategorie != null)
				cursorTotaleCategorie.close();
			if(cursorTotaleIva != null)
				cursorTotaleIva.close();
		}
		return object;
	}

	public synchronized boolean updateCancelledVenbanJustSyncronized(long idVenban){
		try {
			ContentValues values = new ContentValues();
			values.put("sync", 1);
			getWritableDatabase().update("tb_venban_annullati", values, "_id = " + idVenban, null);
			return true;
		}catch (Exception e) {
			manageError(e);
			return false;
		}
	}

	/**
	 * Only completed movements are marked printed. Reports with a non-zero type select rf_printed
	 * = 0, so this closes the current unprinted period for all four tables.
	 */
	public synchronized void setPrintedComplete(){
		try{
			getWritableDatabase().execSQL("UPDATE tb_venban SET rf_printed = 1 WHERE completed = 1");
			getWritableDatabase().execSQL("UPDATE tb_fatture SET rf_printed = 1");
			getWritableDatabase().execSQL("UPDATE tb_movimenti_cassa SET rf_printed = 1");
			getWritableDatabase().execSQL("UPDATE tb_venban_annullati SET rf_printed = 1");
		}catch (Exception e){
			manageError(e);
		}
	}

	/**
	 * Both dates are compared with date(data), so they must be in yyyy-MM-dd form and the range is
	 * inclusive. Rows reset to 0 are picked up again by getDataToSend. The two updates are
	 * separate, so a failure after the first leaves only tb_venban reset.
	 */
	public synchronized boolean resyncScontriniByPeriod(String dateFrom, String dateTo) {
		try {
			ContentValues values = new ContentValues();
			values.put("sync", 0);
			getWritableDatabase().update("tb_venban", values, "date(" +
					"data) BETWEEN '"+dateFrom+"' AND '"+dateTo+"'", null);
			ContentValues values2 = new ContentValues();
			values2.put("sync", 0);
			getWritableDatabase().update("tb_venban_annullati", values2, "date(" +
					"data) BETWEEN '"+dateFrom+"' AND '"+dateTo+"'", null);
			return true;
		}catch (Exception e) {
			manageError(e);
			return false;
		}
	}

	public synchronized boolean updateVenbanJustSyncronized(long idVenban) {
		try {
			ContentValues values = new ContentValues();
			values.put("sync", 1);
			getWritableDatabase().update("tb_venban", values, "_id = " + idVenban, null);
			return true;
		} catch (Exception e) {
			manageError(e);
			return false;
		}
	}

	/********************************************* ANALISI GLOBALE ************************************************/
	private String whereClouseVenbanRapporto(FilterRapportoFinanziario filter,boolean skipFatture,boolean skipRc){
		// Returns a fragment starting with " AND ", meant to follow an existing condition on
		// tb_venban.
		String whereClause="";
		if(filter.getTypeOfRapporto()==0){
			String tmpInizio = filter.getTmpInizio();
			String tmpFine = filter.getTmpFine();
			int startTime = filter.getOraInizio();
			int endTime = filter.getOraFine();
			// When both hours are 0, the whole day is used: 0:00:00 through 23:59:59.
			if(filter.getOraFine()==0 && filter.getOraInizio()==0) {
				endTime=23;
			}
			// Single-digit hours get a leading zero (9 becomes 09:00:00) so the text comparison
			// against data lines up.
			String startTimeDatePart = Utils.addCharFirst(startTime+":00:00",8,'0');
			String endTimeDatePart = Utils.addCharFirst(endTime+":59:59",8,'0');
			String strTmpRapportoInizio = tmpInizio+" "+startTimeDatePart;
			String strTmpRapportoFine = tmpFine+" "+endTimeDatePart;
			whereClause=" AND tb_venban.data BETWEEN '"+
					strTmpRapportoInizio+"' AND '"+strTmpRapportoFine+"'";
		}else{
			// With a non-zero report type, only unprinted movements count. Hours compare as an
			// HHMMSS integer: hours 9 to 18 give BETWEEN 90000 AND 185959, which is correct
			// because the cast drops the leading zero.
			if(filter.getOraFine()==0 && filter.getOraInizio()==0)
				whereClause=" AND tb_venban.rf_printed = 0";
			else
				whereClause=" AND tb_venban.rf_printed = 0 AND cast(" +
						"strftime('%H%M%S',tb_venban.data) " +
						"AS INTEGER) BETWEEN "+filter.getOraInizio()+"0000 AND "+filter.getOraFine()+"5959";
		}
		// AN, ANG and MVT are always excluded. RC is excluded unless skipRc is set. FT is excluded
		// unless skipFatture is set, but the gestionale case below always excludes it.
		ArrayList<String> types = new ArrayList<>();
		types.add("AN");
		types.add("ANG");
		if(!skipFatture)
			types.add("FT");
		if(!skipRc)
			types.add("RC");
		// The gestionale filter drops SC receipts, and the receipt filter drops MVG movements.
		switch (filter.getTipoSearchMovimento()){
			case MOVIMENTOGESTIONALE:
				types.add("SC");
				if(skipFatture)
					types.add("FT");
				break;
			case SCONTRINO:
				types.add("MVG");
				break;
			default:
				break;
		}
		types.add("MVT");
		whereClause+=" AND tb_venban.tipo_movimento NOT IN('"+ TextUtils.join("','",types)+"')";
		// -2 means tables only, -1 means counter only, 0 means every room, and any other value is
		// a specific room.
		switch (filter.getIdSala()){
			case -2:
				// solo tavoli
				whereClause+=" AND tb_venban.id_sala = 0 AND tb_venban.id_tavolo > 0";
				break;
			case -1:
				// solo banco
				whereClause+=" AND tb_venban.id_sala = 0 AND tb_venban.id_tavolo = 0";
				break;
			case 0:
				// tutte le sale
				break;
			default:
				whereClause+=" AND tb_venban.id_sala = "+filter.getIdSala();
				break;
		}
		// The cashier filter applies only when no waiter is selected. The row-level queries apply
		// the waiter filter in the opposite case, so the two filters never combine.
		if((filter.getIdCassiere()!=0 && filter.getIdCameriere()<=0))
			whereClause+=" AND tb_venban.id_cassiere = "+filter.getIdCassiere();
		return whereClause;
	}

	private String whereClouseFattureRapporto(FilterRapportoFinanziario filter){
		String whereClause="";
		if(filter.getTypeOfRapporto()==0){
			// data_fattura holds day, month and year at positions 1, 4 and 7. It is rebuilt as
			// yyyy-MM-dd so the range compares correctly.
			whereClause="date(substr(data_fattura,7,4) || '-' || substr(data_fattura,4,2) || '-' || substr(data_fattura,1,2)) " +
					"BETWEEN '"+filter.getTmpInizio()+"' AND '"+filter.getTmpFine()+"'";
		}else{
			whereClause="tb_fatture.rf_printed= 0";
		}
		if((filter.getIdCassiere()!=0 && filter.getIdCameriere()<=0))
			whereClause+=" AND id_cassiere = "+filter.getIdCassiere();
		return whereClause;
	}

	public synchronized Cursor getTotaleEuroFattureRapporto(FilterRapportoFinanziario filter){
		String whereClause=" WHERE nota_credito = 0 AND "+whereClouseFattureRapporto(filter);
		String query;
		if (filter.filterByCat())
			query = createQueryOnylTotalFatRow(filter, whereClause);
		else
			query = "SELECT COUNT(_id),ifnull(sum(importo),0) FROM tb_fatture" + whereClause;
		return rawQuery(query);
	}

	/**
	 * Direct invoices are not filtered on nota_credito, so credit notes flagged as direct are
	 * counted here as well.
	 */
	public synchronized Cursor getTotaleEuroFattureDiretteRapporto(FilterRapportoFinanziario filter){
		String whereClause=" WHERE fattura_diretta = 1 AND "+whereClouseFattureRapporto(filter);
		String query;
		if (filter.filterByCat())
			query = createQueryOnylTotalFatRow(filter, whereClause);
		else
			query = "SELECT COUNT(_id),ifnull(sum(importo),0) FROM tb_fatture" + whereClause;
		return rawQuery(query);
	}

	public synchronized Cursor getTotaleEuroNoteCreditoRapporto(FilterRapportoFinanziario filter){
		String whereClause=" WHERE nota_credito = 1 AND "+whereClouseFattureRapporto(filter);
		String query;
		if (filter.filterByCat())
			query = createQueryOnylTotalFatRow(filter, whereClause);
		else
			query = "SELECT COUNT(_id),ifnull(sum(importo),0) FROM tb_fatture" + whereClause;
		return rawQuery(query);
	}

	public synchronized Cursor getTotalePagamentiFatturaRapport(FilterRapportoFinanziario filter){
		String whereClause=whereClouseFattureRapporto(filter);
		// There is no nota_credito filter, so credit notes are grouped with ordinary invoices by
		// payment type.
		String query = "SELECT id_pagamento_ftpa,SUM(importo),COUNT(_id) FROM tb_fatture WHERE "+whereClause+" GROUP BY id_pagamento_ftpa";
		return rawQuery(query);
	}

	public synchronized Cursor getTotaliResoRapporto(FilterRapportoFinanziario filter){
		// Only 'RE' rows are summed. RC movements stay in the subquery because skipRc is true.
		// COUNT(qty) counts rows, not pieces.
		String query="SELECT SUM(tb_venbanrow.totale),COUNT(tb_venbanrow.qty),tb_venbanrow._id as venbanFilter "
				+"FROM tb_venbanrow "
				+"WHERE tb_venbanrow.id_venban IN "
				+"(SELECT tb_venban._id FROM tb_venban "
				+"WHERE tb_venban.completed = 1 "
				+whereClouseVenbanRapporto(filter,false,true)+")"
				+" AND tb_venbanrow.tipo = 'RE'";
		if(filter.getIdCassiere()<=0 && filter.getIdCameriere()!=0)
			query+=" AND tb_venbanrow.id_cameriere = "+filter.getIdCameriere();
		if(filter.filterByCat())
			query+=" AND tb_venbanrow.id_prodotto IN ("+filter.getFilterIdProd()+")";
		return rawQuery(query);
	}

	public synchronized Cursor getTotaliAnnullatiRapporto(FilterRapportoFinanziario filter){
		String query;
		if(filter.getTypeOfRapporto()==0)
			query="SELECT SUM(tb_venban_annullati. totale),SUM(" +
					"tb_venban_annullati.totale_pezzi),count(tb_venban_annullati._id) " +
					"FROM tb_venban_annullati " +
					"WHERE _id > 0 AND date(tb_venban_annullati.data) " +
					"BETWEEN '" + filter.getTmpInizio() + "' AND '" + filter.getTmpFine() + "'";
		else
			query="SELECT SUM(tb_venban_annullati. totale),SUM(" +
					"tb_venban_annullati.totale_pezzi),count(tb_venban_annullati._id) " +
					"FROM tb_venban_annullati WHERE _id > 0 AND tb_venban_annullati.rf_printed = 0";
		// The hour window applies in both modes here. In date mode, the range above covers whole
		// days.
		if(filter.getOraFine()!=0 || filter.getOraInizio()!=0)
			query+=" AND cast(strftime('%H%M%S',tb_venban_annullati.data) " +
					"AS " +
					"INTEGER) BETWEEN "+filter.getOraInizio()+"0000 AND "+filter.getOraFine()+"5959";
		ArrayList<String> types = new ArrayList<>();
		switch (filter.getTipoSearchMovimento()){
			case MOVIMENTOGESTIONALE:
				types.add("SC");
				break;
			case SCONTRINO:
				types.add("MVG");
				break;
			default:
				break;
		}
		types.add("MVT");
		query+=" AND tb_venban_annullati.tipo NOT IN('"+TextUtils.join("','",types)+"')";
		// Unlike the venban clause, the cashier filter applies here even when a waiter is
		// selected.
		if((filter.getIdCassiere()!=0))
			query+=" AND tb_venban_annullati.id_cassiere = "+filter.getIdCassiere();
		return rawQuery(query);
	}

	public synchronized Cursor getTotaliScontoRigoRapporto(FilterRapportoFinanziario filter){
		// The count is the number of discounted rows; the sum is the line discount before any
		// rounding.
		String query="SELECT " +
				"SUM((tb_venbanrow.prezzo * tb_venbanrow.qty) - (tb_venbanrow.prezzo_scontato * tb_venbanrow.qty)), " +
				"COUNT(tb_venbanrow.qty)," +
				"tb_venbanrow.id_venban as venbanFilter "
				+"FROM tb_venbanrow "
				+"WHERE tb_venbanrow.prezzo <> tb_venbanrow.prezzo_scontato AND tb_venbanrow.id_venban IN "
				+"(SELECT tb_venban._id FROM tb_venban "
				+"WHERE tb_venban.completed = 1 "
				+whereClouseVenbanRapporto(filter,false,false)+")";
		if(filter.getIdCassiere()<=0 && filter.getIdCameriere()!=0)
			query+=" AND tb_venbanrow.id_cameriere = "+filter.getIdCameriere();
		return rawQuery(query);
	}


    public synchronized Cursor getTotaliScontoRapporto(FilterRapportoFinanziario finanziario){
        String sql = "SELECT  SUM(tb_venbanrow.totale), " +
                "COUNT(tb_venbanrow.qty)," +
                "tb_venbanrow._id as venbanFilter " +
                "FROM tb_venbanrow " +
                "WHERE tb_venbanrow.id_venban IN (" +
                "SELECT tb_venban._id FROM tb_venban WHERE tb_venban.completed = 1 " +
                whereClouseVenbanRapporto(finanziario, false, false) + ")";

        // No leading space is needed because the fragment before ends with ")". The condition sits
        // outside the IN subquery, so it filters rows, not sales.
        sql += "AND tb_venbanrow.tipo IN ('SC','MG')";

        // The waiter filter applies only when no cashier is selected. The same test is used by
        // every report here.
        if (finanziario.getIdCassiere() <= 0 && finanziario.getIdCameriere()!=0) {
            sql +=  " AND tb_venbanrow.id_cameriere = "+finanziario.getIdCameriere() ;
        }

        return rawQuery(sql);
    }

    public synchronized Cursor getTotaliScontriniRapporto(FilterRapportoFinanziario finanziario){
        String sql;

        // With a waiter filter (and no cashier) or a category filter, tb_venban.totale would also
        // count rows outside the filter. In that case totals are rebuilt from rows through the
        // subquery.
        if((finanziario.getIdCassiere()<=0 && finanziario.getIdCameriere()!=0 )|| finanziario.filterByCat())
            sql= "SELECT tbRow.tot,tbRow.totVen,tb_venban._id as venbanFilter" +
                    " FROM tb_venban,(" +
                    createQueryOnylTotalRow(finanziario,false,FilterRapportoFinanziario.StatGroupBy.NONE)+
                    ") as tbRow "+
                    "WHERE completed = 1 AND tbRow.idVen = venbanFilter";
        else
            sql= "SELECT SUM(totale), COUNT(_id),tb_venban._id as venbanFilter" +
                    " FROM tb_venban" +
                    " WHERE completed = 1";

        // Appended straight after a condition, so the fragment must supply its own leading
        // connector. In the subquery branch it filters the outer tb_venban as well.
        sql+= whereClouseVenbanRapporto(finanziario,false,false);

        return rawQuery(sql);
    }

    public Cursor getAliquoteRapporto(FilterRapportoFinanziario finanziario) {
        String sql="SELECT tb_aliquote._id," +
                "tb_aliquote.descrizione," +
                "SUM(tb_venbanrow.totale),COUNT(tb_venbanrow.id_venban),tb_venbanrow._id as venbanFilter FROM tb_venbanrow INNER JOIN tb_aliquote ON tb_venbanrow.id_iva = tb_aliquote._id" +
                " WHERE tb_venbanrow.id_venban IN (" +
                "SELECT tb_venban._id FROM tb_venban WHERE tb_venban.completed = 1 " +
                whereClouseVenbanRapporto(finanziario,false,true) + ")";

        if (finanziario.getIdCassiere() <= 0 && finanziario.getIdCameriere()!=0) {
            sql +=  " AND tb_venbanrow.id_cameriere = "+finanziario.getIdCameriere()  ;
        }

        if (finanziario.filterByCat()){
            sql +=  " AND tb_venbanrow.id_prodotto IN ("+ finanziario.getFilterIdProd()+")" ;
        }
        // One result row per VAT rate. The inner join drops rows whose id_iva has no entry in
        // tb_aliquote.
        sql += " GROUP BY tb_venbanrow.id_iva";
        return rawQuery(sql);
    }



    public Cursor getFormeDiPagamentoRapporto(FilterRapportoFinanziario finanziario) {

        String sql="SELECT PAGA1," +
                      "PAGA2," +
                      "PAGA3," +
                      "PAGA4," +
                      "PAGA5," +
                      "PAGA6," +
                      "PAGA7," +
                      "PAGA8," +
                      "PAGA9," +
                      "PAGA10," +
                      "paga_reso_merce,tb_venban._id as venbanFilter FROM tb_venban WHERE completed = 1" +  whereClouseVenbanRapporto(finanziario,false,true) ;



        return rawQuery(sql);
    }

    public Cursor getFormeDiPagamentoSecondarieRapporto(FilterRapportoFinanziario finanziario) {

        String sql="SELECT tb_venban_payments.forma_pagamento," +
                             "ifnull(SUM(tb_venban_payments.totale),0),tb_venban_payments.id_venban as venbanFilter" +
                " FROM tb_venban_payments WHERE "+
                "id_venban IN (" +
                "SELECT tb_venban._id FROM tb_venban WHERE tb_venban.completed = 1" +
                whereClouseVenbanRapporto(finanziario,false,true) + ")" +
                " GROUP BY tb_venban_payments.forma_pagamento" +
                " ORDER BY tb_venban_payments.forma_pagamento";

        return rawQuery(sql);
    }

    public Cursor getTotaleSCFFTRapporto(FilterRapportoFinanziario finanziario) {
        String sql="SELECT SUM(tb_venbanrow.qty),SUM(tb_venbanrow.totale),tb_venbanrow._id as venbanFilter FROM tb_venbanrow" +
                " WHERE tb_venbanrow.id_venban IN (" +
                "SELECT tb_venban._id FROM tb_venban WHERE tb_venban.completed = 1 " +
                whereClouseVenbanRapporto(finanziario,true,true) + ")";
        if (finanziario.getIdCassiere() <= 0 && finanziario.getIdCameriere()!=0) {
            sql += " AND tb_venbanrow.id_cameriere = " + finanziario.getIdCameriere() ;

        }

        if (finanziario.filterByCat()){
            sql +=  " AND tb_venbanrow.id_prodotto IN ("+ finanziario.getFilterIdProd()+")" ;
        }
        return rawQuery(sql);
    }

    public Cursor getTotalePezziRapporto(FilterRapportoFinanziario finanziario) {
        // id_prodotto > 0 leaves out rows without a product, so only product pieces are counted.
        String sql="SELECT SUM(tb_venbanrow.qty),tb_venbanrow._id as venbanFilter FROM tb_venbanrow" +
                " WHERE tb_venbanrow.id_prodotto > 0 AND tb_venbanrow.id_venban IN (" +
                    "SELECT tb_venban._id FROM tb_venban WHERE tb_venban.completed = 1 " +
                        whereClouseVenbanRapporto(finanziario,false,true) + ")";
        if (finanziario.getIdCassiere() <= 0 && finanziario.getIdCameriere()!=0) {
            sql += " AND tb_venbanrow.id_cameriere = " + finanziario.getIdCameriere() ;
        }

        if (finanziario.filterByCat()){
            sql +=  " AND tb_venbanrow.id_prodotto IN ("+ finanziario.getFilterIdProd()+")" ;
        }
        return rawQuery(sql);
    }

    public Cursor getVenditaCassieriRapporto(FilterRapportoFinanziario finanziario) {
        String sql;

        if((finanziario.getIdCassiere()<=0 && finanziario.getIdCameriere()!=0 )|| finanziario.filterByCat())
            sql= "SELECT tbRow.idCassiere,tb_cassieri.nominativo,tbrow.totqta,tbRow.tot" +
                    ",tbRow.totVen,tb_venban._id as venbanFilter" +
                    " FROM tb_venban INNER JOIN tb_cassieri ON tb_venban.id_cassiere = tb_cassieri._id,"+
                    "(" +
                    createQueryOnylTotalRow(finanziario,true,FilterRapportoFinanziario.StatGroupBy.CASSIERE)+
                    ") as tbRow "+
                    "WHERE completed = 1 AND tbRow.idVen = venbanFilter ";

        else
            sql= "SELECT tb_venban.id_cassiere,tb_cassieri.nominativo,SUM(tb_venban.totale_pezzi),SUM(tb_venban.totale)," +
                    "COUNT(*),tb_venban._id as venbanFilter " +
                    "FROM tb_venban INNER JOIN tb_cassieri ON tb_venban.id_cassiere = tb_cassieri._id "+
                    "WHERE tb_venban.completed = 1 ";

        sql+= whereClouseVenbanRapporto(finanziario,true,true);

        // Grouping is applied after the filter, so each cashier gets one row.
        sql += " GROUP BY tb_venban.id_cassiere";

        return rawQuery(sql);
    }

    public Cursor getTotaliCamerieriRapporto(FilterRapportoFinanziario finanziario, boolean onlyOrders) {

        String sql="SELECT SUM(tb_venbanrow.qty),SUM(tb_venbanrow.totale),tb_venbanrow._id as venbanFilter FROM tb_venbanrow"+
                " WHERE " ;

        // For orders only, the id_prodotto > 0 condition is dropped, and rows are kept by tipo 'O'
        // instead.
        if (!onlyOrders)
            sql += "tb_venbanrow.id_prodotto > 0 AND ";

        sql += "tb_venbanrow.id_venban IN (SELECT tb_venban._id FROM tb_venban WHERE tb_venban.completed = 1 ";

        sql+= whereClouseVenbanRapporto(finanziario,true,true)+")";

        // Like the line above, this follows a ")" directly, so it needs no leading space.
        if (onlyOrders)
            sql+= "AND tb_venbanrow.tipo ='O'";

        if (finanziario.filterByCat())
            sql +=  " AND tb_venbanrow.id_prodotto IN ("+ finanziario.getFilterIdProd()+")" ;

        if (finanziario.getIdCassiere() <= 0 && finanziario.getIdCameriere()!=0) {
            sql +=  " AND tb_venbanrow.id_cameriere = "+finanziario.getIdCameriere()  ;
        }else {
            // Without a specific waiter, rows with id_cameriere 0 are left out, so only rows tied
            // to a waiter are totalled.
            sql +=  " AND tb_venbanrow.id_cameriere <> 0 " ;
        }

        return rawQuery(sql);
    }

    public Cursor getVenditaCameriereRapporto(FilterRapportoFinanziario finanziario) {
        String sql;
        // The LEFT JOIN keeps rows whose waiter is no longer in tb_camerieri. Those rows are
        // labelled 'ELIMINATO' instead of NULL. The completed = 1 test drops rows with no matching
        // sale.
        if (finanziario.getIdCassiere() <= 0 && finanziario.getIdCameriere()!=0)
            sql="SELECT tb_venbanrow.id_cameriere," +
                 "IfNULL(tb_camerieri.descrizione,'ELIMINATO'),"+
                 "SUM(tb_venbanrow.qty),"+
                 "SUM(tb_venbanrow.totale),tb_venban._id as venbanFilter "+
                 "FROM tb_venbanrow LEFT JOIN tb_camerieri ON tb_venbanrow.id_cameriere = tb_camerieri._id "+
                    "LEFT JOIN tb_venban ON tb_venbanrow.id_venban = tb_venban._id "+
                 "WHERE tb_venban.completed = 1  AND tb_venbanrow.id_cameriere = "+finanziario.getIdCameriere();
        else
            sql="SELECT tb_venbanrow.id_cameriere," +
                    "IfNULL(tb_camerieri.descrizione,'ELIMINATO'),"+
                    "SUM(tb_venbanrow.qty),"+
                    "SUM(tb_venbanrow.totale),tb_venban._id as venbanFilter "+
                    "FROM tb_venbanrow " +
                    "LEFT JOIN tb_camerieri ON tb_venbanrow.id_cameriere = tb_camerieri._id" +
                    " LEFT JOIN tb_venban ON tb_venbanrow.id_venban = tb_venban._id" +
                    " WHERE tb_venban.completed = 1  AND tb_venbanrow.id_cameriere <> 0 ";


        sql += whereClouseVenbanRapporto(finanziario,true,true);
        if (finanziario.filterByCat())
            sql +=  " AND tb_venbanrow.id_prodotto IN ("+ finanziario.getFilterIdProd()+")" ;

        sql+=" GROUP BY tb_venbanrow.id_cameriere";
        return rawQuery(sql);
    }

    public Cursor getCopertiCameriereRapporto(FilterRapportoFinanziario finanziario) {
        String sql;

        if (finanziario.getIdCassiere() <= 0 && finanziario.getIdCameriere()!=0)
            sql="SELECT tb_venbanrow.id_cameriere," +
                    "SUM(tb_venbanrow.qty)," +
                    "SUM(tb_venbanrow.totale)," +
                    "tb_venban._id as venbanFilter "+
                    "FROM tb_venbanrow "+
                    "LEFT JOIN tb_camerieri ON tb_venbanrow.id_cameriere = tb_camerieri._id "+
                    "LEFT JOIN tb_venban ON tb_venbanrow.id_venban = tb_venban._id "+
                    "WHERE tb_venban.completed = 1 AND tb_venbanrow.tipo ='O' AND tb_venbanrow.id_cameriere = "+finanziario.getIdCameriere();
        else
            sql="SELECT tb_venbanrow.id_cameriere," +
                    "SUM(tb_venbanrow.qty)," +
                    "SUM(tb_venbanrow.totale)," +
                    "tb_venban._id as venbanFilter "+
                    "FROM tb_venbanrow "+
                    "LEFT JOIN tb_camerieri ON tb_venbanrow.id_cameriere = tb_camerieri._id "+
                    "LEFT JOIN tb_venban ON tb_venbanrow.id_venban = tb_venban._id "+
                    "WHERE tb_venban.completed = 1 AND tb_venbanrow.tipo ='O' AND tb_venbanrow.id_cameriere <> 0 ";

        sql += whereClouseVenbanRapporto(finanziario,true,true);
        sql+=" GROUP BY tb_venbanrow.id_cameriere";
        return rawQuery(sql);
    }
    
    public Cursor getVenditaCopertoRistorazioneRapporto(FilterRapportoFinanziario finanziario) {
        String sql;

        if (finanziario.getIdCassiere() <= 0 && finanziario.getIdCameriere()!=0)
            sql="SELECT tb_venban.id_sala," +
                    "SUM(tb_venbanrow.qty)," +
                    "SUM(tb_venbanrow.totale),"+
                    "CASE(tb_venban.id_ordine_wydelivery) WHEN 0 THEN '0' ELSE '1' END AS WYDELIVERY," +
                    "tb_venban.tipo_tavolo," +
                    "tb_venban._id as venbanFilter "+
                    "FROM tb_venbanrow "+
                    "LEFT JOIN tb_venban ON tb_venbanrow.id_venban = tb_venban._id "+
                    "WHERE tb_venban.completed = 1 AND tb_venbanrow.tipo ='O' AND tb_venbanrow.id_cameriere = "+finanziario.getIdCameriere();
        else
            sql="SELECT tb_venban.id_sala," +
                    "SUM(tb_venbanrow.qty)," +
                    "SUM(tb_venbanrow.totale)," +
                    "CASE(tb_venban.id_ordine_wydelivery) WHEN 0 THEN '0' ELSE '1' END AS WYDELIVERY," +
                    "tb_venban.tipo_tavolo," +
                    "tb_venban._id as venbanFilter "+
                    "FROM tb_venbanrow "+
                    "LEFT JOIN tb_venban ON tb_venbanrow.id_venban = tb_venban._id "+
                    "WHERE tb_venban.completed = 1 AND tb_venbanrow.tipo ='O'";

        sql += whereClouseVenbanRapporto(finanziario,true,true);
        // Rooms are listed from the highest id_sala down.
        sql+=" GROUP BY tb_venban.id_sala,WYDELIVERY,tb_venban.tipo_tavolo ORDER BY tb_venban.id_sala DESC";
        return rawQuery(sql);
    }

    public Cursor getVenditaRistorazioneRapporto(FilterRapportoFinanziario finanziario){
        String sql;

        // AVG runs over the per-group totals of the subquery. The other branch averages sale
        // totals directly.
        if((finanziario.getIdCassiere()<=0 && finanziario.getIdCameriere()!=0 )|| finanziario.filterByCat())
            sql= "SELECT tbRow.tot,tbRow.idSala as id_sala,tbRow.WYDELIVERY AS WYDELIVERY,tbRow.tipoTavolo as tipo_tavolo,tbRow.totVen,AVG(tbRow.tot)," +
                    "tb_venban._id as venbanFilter "+
                    "FROM tb_venban," +
                    "(" +
                    createQueryOnylTotalRow(finanziario,true,FilterRapportoFinanziario.StatGroupBy.SALA)+
                    ") as tbRow "+
                    "WHERE completed = 1 AND tbRow.idVen = venbanFilter";
        else
            sql= "SELECT SUM(totale),id_sala,"+
                    "CASE(id_ordine_wydelivery) WHEN 0 THEN '0' ELSE '1' END AS WYDELIVERY,"+
                    "tipo_tavolo,count(_id)," +
                    "AVG(totale)," +
                            "tb_venban._id as venbanFilter "+
                    " FROM tb_venban" +
                    " WHERE completed = 1 ";

        sql+= whereClouseVenbanRapporto(finanziario,true,true);
        sql+=" GROUP BY id_sala,WYDELIVERY,tipo_tavolo ORDER BY id_sala DESC";

        return rawQuery(sql);
    }

    public Cursor getAccontiRapporto(FilterRapportoFinanziario finanziario){

        // Correlated on tb_acconti._id, so it is evaluated once per deposit row of the outer
        // query.
        String subSQL="(SELECT SUM(tb_venbanrow.totale) " +
                "FROM tb_venbanrow " +
                "INNER JOIN tb_venban_acconti ON tb_venbanrow.id_venban = tb_venban_acconti.id_verban "+
                "INNER JOIN tb_venban ON tb_venban_acconti.id_verban = "+
                "tb_venban._id " +
                "WHERE tb_venban_acconti.id_acconto = tb_acconti._id"+

                whereClouseVenbanRapporto(finanziario,true,true)+
                ")";

        // Three figures over all tb_acconti rows: the sum of deposit totals, and the sum of the
        // per-deposit totals of the linked sale rows. The third is the amount still open on
        // deposits with stato 0, computed as totale - saldato. Example: totale 100 and saldato 30
        // with stato 0 add 70. The report filter reaches only the correlated subquery, not
        // tb_acconti itself.
        String sql="SELECT SUM(totale), SUM("+subSQL+"), ( " +
                "SUM(" +
                  "CASE WHEN stato =0 " +
                   " THEN totale - saldato"+
                    " ELSE 0 END) ) "+
                "FROM tb_acconti";

        return  rawQuery(sql);
    }

    /**
     * Builds the per-sale subquery used whenever header totals cannot be used: a waiter or
     * category filter keeps only some rows of a sale. tot, totqta and totVen are summed over the
     * matching rows only. The outer query joins back through idVen = venbanFilter.
     */
    private String createQueryOnylTotalRow(FilterRapportoFinanziario finanziario, boolean considerSocio, FilterRapportoFinanziario.StatGroupBy statGroupBy){

        String subQuery;

        // Only a positive waiter id restricts rows here, while callers enter this path on any
        // non-zero id.
        if (finanziario.getIdCameriere()>0)
            subQuery="SELECT sum (tb_venbanrow.totale) as tot" +
                    ", sum(tb_venbanrow.qty) as totqta,count(tb_venbanrow.id_venban) as totVen"+
                    ",tb_venbanrow.id_venban as idVen,tb_venban.id_sala as idSala, CASE(id_ordine_wydelivery) WHEN 0 THEN '0' ELSE '1' END as WYDELIVERY,tb_venban.tipo_tavolo as tipoTavolo, "+
                                                                                    "tb_venban.id_cassiere as idCassiere, "+
                                                                                    "tb_venban.data as giorno, strftime('%H',tb_venban.data) as ora " +
                    "FROM tb_venbanrow " +
                    "LEFT JOIN tb_venban ON tb_venbanrow.id_venban = " +
                    "tb_venban._id " +
                    "WHERE " +
                    "completed = 1 "+
                    " AND tb_venbanrow.id_cameriere = " + finanziario.getIdCameriere();
        else
            subQuery="SELECT sum (tb_venbanrow.totale) as tot" +
                    ", sum(tb_venbanrow.qty) as totqta,count(tb_venbanrow.id_venban) as totVen"+
                    ",tb_venbanrow.id_venban as idVen,tb_venban.id_sala as idSala, CASE(id_ordine_wydelivery) WHEN 0 THEN '0' ELSE '1' END as WYDELIVERY,tb_venban.tipo_tavolo as tipoTavolo, "+
                    "tb_venban.id_cassiere as idCassiere, "+
                    "tb_venban.data as giorno, strftime('%H',tb_venban.data) as ora " +
                    "FROM tb_venbanrow " +
                    "LEFT JOIN tb_venban ON tb_venbanrow.id_venban = " +
                    "tb_venban._id " +
                    "WHERE " +
                    "completed = 1 ";


        subQuery+=whereClouseVenbanRapporto(finanziario,considerSocio,true);

        if (finanziario.filterByCat()){
            subQuery +=  " AND tb_venbanrow.id_prodotto IN ("+ finanziario.getFilterIdProd()+")" ;
        }

        // NONE, and any value not listed here, adds no GROUP BY. All matching rows then collapse
        // into a single row.
        switch (statGroupBy){
            case GIORNO:
                subQuery+=" GROUP BY giorno";
                break;
            case ORA:
                subQuery+=" GROUP BY ora";
                break;
            case CASSIERE:
                subQuery+=" GROUP BY idCassiere";
                break;
            case SALA:
                subQuery+=" GROUP BY idSala,WYDELIVERY,tipoTavolo";
                break;
        }
        
        return subQuery;
    }

    /**
     * Collects the sale ids behind invoices that contain at least one row for the filtered
     * products. An invoice points to one sale through id_venban, or, when id_venban is 0, to
     * several sales through the JSON array in list_of_venban_id. From that array only the ids also
     * found in listVen are kept. The counter goes up once per invoice that contributed at least
     * one id, not once per id. Duplicates are not removed. On any exception the error goes to
     * manageError and the ids gathered so far are returned.
     */
    public ArrayList<Integer> idVenbanByFattFilter(AtomicInteger atomicInteger, FilterRapportoFinanziario finanziario,String whereAddict){
        ArrayList<Integer> res = new ArrayList<>();
        ArrayList<Integer> listVen = new ArrayList<>();
        Cursor c = null;
        try{
            c =  rawQuery("SELECT DISTINCT id_venban FROM tb_venbanrow WHERE id_prodotto IN ("+ finanziario.getFilterIdProd()+")");
            while (c.moveToNext()){ listVen.add(c.getInt(0)); }
            // The first cursor is closed here because the variable is reused next. The finally
            // block only sees the second one.
            c.close();
            // whereAddict is appended right after the table name and is followed by " AND", so it
            // has to carry its own WHERE clause. An empty listVen gives "IN ()", which SQLite
            // accepts and which matches nothing.
            c = rawQuery("SELECT * FROM tb_fatture"+whereAddict+" AND (list_of_venban_id <> '[]' OR id_venban IN ("+ Utils.joinString(",",listVen,String::valueOf)+"))");
            while (c.moveToNext()){
                boolean isOk = false;
                // A zero id_venban marks an invoice that spans several sales, so the JSON list is
                // read only in that case.
                if(c.getInt(c.getColumnIndexOrThrow("id_venban"))==0) {
                    JSONArray jsonArray = new JSONArray(c.getString(c.getColumnIndexOrThrow("list_of_venban_id")));
                    for (int i=0;i<jsonArray.length();i++)
                        if(listVen.contains(jsonArray.getInt(i))) { res.add(jsonArray.getInt(i)) ; isOk=true;}
                }else{
                    res.add(c.getInt(c.getColumnIndexOrThrow("id_venban")));
                    isOk=true;
                }

                if (isOk)   atomicInteger.addAndGet(1);
            }
        }
        catch (Exception ex) { manageError(ex); }
        finally { if(c!=null) c.close(); }
        return res;
    }

    private String createQueryOnylTotalFatRow(FilterRapportoFinanziario finanziario,String whereAddict){
        // The counter is filled as a side effect of idVenbanByFattFilter, so it has to be read
        // after that call. For example, 3 matching invoices give "Select 3 as q, ...", the same
        // literal on every row.
        AtomicInteger quantity = new AtomicInteger(0);
        ArrayList<Integer> idVens = idVenbanByFattFilter(quantity,finanziario,whereAddict);
        String subQuery="Select  "+quantity.get()+" as q,tot as t from (SELECT SUM(tb_venbanrow.totale) as tot," +
                "tb_venbanrow.id_venban as idVen" +
                " FROM tb_venbanrow WHERE idVen IN (" + Utils.joinString(",",idVens,String::valueOf) + ")";

        if (finanziario.filterByCat()){
            subQuery +=  " AND tb_venbanrow.id_prodotto IN ("+ finanziario.getFilterIdProd()+")" ;
        }
        subQuery+=")";
        return subQuery;
    }

    public Cursor getVenditaOraRapporto(FilterRapportoFinanziario finanziario) {
        String sql;

        if((finanziario.getIdCassiere()<=0 && finanziario.getIdCameriere()!=0 )|| finanziario.filterByCat())
            sql="SELECT tbRow.tot,tbRow.ora as customOra,tbRow.totVen,"+
                    "tb_venban._id as venbanFilter "+
                    "FROM tb_venban," +
                    "(" +
                    createQueryOnylTotalRow(finanziario,true,FilterRapportoFinanziario.StatGroupBy.ORA)+
                    ") as tbRow "+
                    "WHERE completed = 1 AND tbRow.idVen = venbanFilter";

        else
            sql="SELECT SUM(totale)," +
                    "strftime('%H',data) " +
                    " as customOra ,count(_id)," +
                    "tb_venban._id as venbanFilter"+
                    " FROM tb_venban" +
                    " WHERE completed= 1 ";


        // Groups by the two-digit hour from strftime('%H'), "00" to "23".
        sql += whereClouseVenbanRapporto(finanziario,true,false);
        sql += " GROUP BY customOra";


        return rawQuery(sql);
    }
    public Cursor getVendutoGiornoRapporto(FilterRapportoFinanziario finanziario){
        String sql ;
        if((finanziario.getIdCassiere()<=0 && finanziario.getIdCameriere()!=0 )|| finanziario.filterByCat())
            sql= "SELECT tbRow.tot,tbRow.giorno as data,tbRow.totVen," +
                    "tb_venban._id as venbanFilter "+
                    "FROM tb_venban," +
                    "(" +
                    createQueryOnylTotalRow(finanziario,false,FilterRapportoFinanziario.StatGroupBy.GIORNO)+
                    ") as tbRow "+
                    "WHERE completed = 1 AND tbRow.idVen = venbanFilter";
        else
            sql= "SELECT Sum(totale)," +
                    "data," +
                    "count(_id)," +
                    "tb_venban._id as venbanFilter "+
                    " FROM tb_venban" +
                    " WHERE completed = 1";

        sql+= whereClouseVenbanRapporto(finanziario,false,false);

        // date() drops the time part, so every sale of the same calendar day lands in one group.
        sql+= " GROUP BY date(data)";

        return rawQuery(sql);
    }
	public Cursor getVendutoGiftGiorniRapporto(FilterRapportoFinanziario filter) {
		StringBuilder query=new StringBuilder("SELECT tb1.data,SUM(tb1.emessiEuro),SUM(tb1.emessiNum),SUM(tb1.riscossoEuro),SUM(tb1.riscossoNum),tb1.venbanFilter");
		query.append(" FROM (");
		query.append("SELECT tb_venban_gift_card.id_venban as venbanFilter,");
		query.append("DATE(tb_stoico_prepagata.data) as data,");
		// Operation codes come from traduce() and are concatenated into the SQL as literals rather
		// than bound as parameters.
		query.append("CASE tb_stoico_prepagata.operazione WHEN ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.CREAZIONE));
		// SQLite accepts 'riscossi'end without a space because the closing quote ends the token.
		// Here only CREAZIONE counts as issued. Every other operation falls into the 'riscossi'
		// group.
		query.append(" THEN 'emessi' ELSE  'riscossi'end as oper,");
		query.append("ifnull(CASE tb_stoico_prepagata.operazione WHEN ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.CREAZIONE));
		// The CASE is evaluated once per oper group, so each group fills either the emessi pair or
		// the riscosso pair. ifnull turns the other pair into 0 so the outer SUM returns 0 rather
		// than NULL when a day has only one kind.
		query.append(" THEN  SUM ( tb_stoico_prepagata.importo_operazione) END,0) as emessiEuro,");
		query.append("ifnull(CASE tb_stoico_prepagata.operazione WHEN ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.CREAZIONE));
		query.append(" THEN  COUNT (*) END,0) as emessiNum,");
		query.append("ifnull(CASE tb_stoico_prepagata.operazione WHEN ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.PAGAMENTO));
		query.append(" THEN  SUM ( tb_stoico_prepagata.importo_operazione) END,0) as riscossoEuro,");
		query.append("ifnull(CASE tb_stoico_prepagata.operazione WHEN ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.PAGAMENTO));
		query.append(" THEN   COUNT (*) END,0) as riscossoNum");

		query.append("  FROM tb_stoico_prepagata INNER JOIN ");

		query.append("tb_venban_gift_card ON tb_stoico_prepagata._id = tb_venban_gift_card.id_storico_operazione");

		query.append(" INNER JOIN ");

		query.append("tb_venban ON tb_venban_gift_card.id_venban = tb_venban._id");

		query.append(" INNER JOIN ");

		query.append("tb_giftcard ON tb_stoico_prepagata.id_gift=tb_giftcard._id");

		query.append(" INNER JOIN ");

		// The profile type is filtered inside the join, so cards whose profile is not a gift card
		// drop out entirely.
		query.append("tb_fidelity_profilo ON tb_giftcard.id_profilo= tb_fidelity_profilo._id AND tb_fidelity_profilo.type_profilo=")
		.append(FidelityProfilo.FidelityType.traduceInt(FidelityProfilo.FidelityType.GIFT_CARD));



		query.append(" WHERE tb_venban.completed = 1");
		// The fragment is appended directly after "completed = 1", so it must be empty or start
		// with a conjunction such as AND.
		query.append( whereClouseVenbanRapporto(filter, true, true));
		// The inner query groups by oper alone, so it yields at most two rows, 'emessi' and
		// 'riscossi'. The outer query merges them per date. Callers read the result by position: 0
		// date, 1 issued amount, 2 issued count, 3 collected amount, 4 collected count, 5
		// venbanFilter.
		query.append(" GROUP BY oper) as tb1 GROUP BY tb1.data");

		return rawQuery(query.toString());
	}

	public Cursor getVendutoGiftCassieriRapporto(FilterRapportoFinanziario filter) {
		StringBuilder query=new StringBuilder("SELECT tb1.idCassiere,tb1.nominativo,SUM(tb1.emessiEuro),SUM(tb1.emessiNum),SUM(tb1.riscossoEuro),SUM(tb1.riscossoNum),tb1.venbanFilter");
		query.append(" FROM (");
		query.append("SELECT tb_venban._id as venbanFilter,tb_venban.id_cassiere as idCassiere ,");
		query.append("tb_cassieri.nominativo as nominativo,");
		// Unlike the gift-card day report, issued here also covers GENERICA_POSITIVA and RICARICA.
		// The riscosso columns below take PAGAMENTO and GENERICA_NEGATIVA, and any other code
		// still lands in the 'riscossi' group through ELSE.
		query.append("CASE WHEN tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.CREAZIONE)).append(" OR ")
		.append("tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.GENERICA_POSITIVA)).append(" OR ")
		.append("tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.RICARICA))
		.append(" THEN  'emessi' ELSE  'riscossi'end as oper,");
		query.append("ifnull(CASE WHEN tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.CREAZIONE)).append(" OR ")
		.append("tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.GENERICA_POSITIVA)).append(" OR ")
		.append("tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.RICARICA))
		.append(" THEN  SUM ( tb_stoico_prepagata.importo_operazione) END,0) as emessiEuro, ");
		query.append("ifnull(CASE WHEN tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.CREAZIONE)).append(" OR ")
		.append("tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.GENERICA_POSITIVA)).append(" OR ")
		.append("tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.RICARICA))
		.append(" THEN  COUNT (*) END,0) as emessiNum,");

		query.append("ifnull(CASE WHEN tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.PAGAMENTO)).append(" OR ")
		.append("tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.GENERICA_NEGATIVA))
		.append(" THEN  SUM ( tb_stoico_prepagata.importo_operazione) END,0) as riscossoEuro,");
		query.append("ifnull(CASE WHEN tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.PAGAMENTO)).append(" OR ")
		.append("tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.GENERICA_NEGATIVA)).append(" THEN COUNT (*) END,0) as riscossoNum");

		query.append("  FROM tb_stoico_prepagata INNER JOIN ");

		query.append("tb_venban_gift_card ON tb_stoico_prepagata._id = tb_venban_gift_card.id_storico_operazione");

		query.append(" INNER JOIN ");

		query.append("tb_venban ON tb_venban_gift_card.id_venban = tb_venban._id");

		query.append(" INNER JOIN ")
		.append("tb_cassieri ON tb_venban.id_cassiere = tb_cassieri._id");

		query.append(" INNER JOIN ");

		query.append("tb_giftcard ON tb_stoico_prepagata.id_gift=tb_giftcard._id");

		query.append(" INNER JOIN ");

		query.append("tb_fidelity_profilo ON tb_giftcard.id_profilo= tb_fidelity_profilo._id AND tb_fidelity_profilo.type_profilo=")
		.append(FidelityProfilo.FidelityType.traduceInt(FidelityProfilo.FidelityType.GIFT_CARD));



		query.append(" WHERE tb_venban.completed = 1");
		query.append( whereClouseVenbanRapporto(filter, true, true));
		// Grouping by oper and cashier keeps the two kinds apart per cashier. Result columns by
		// position: 0 cashier id, 1 name, 2-5 issued and collected amount and count, 6
		// venbanFilter.
		query.append(" GROUP BY oper,idCassiere) as tb1 GROUP BY tb1.idCassiere");
		return rawQuery(query.toString());
	}
	public Cursor getVendutoPrepagateGiorniRapporto(FilterRapportoFinanziario filter) {
		StringBuilder query=new StringBuilder("SELECT tb1.data,SUM(tb1.emessiEuro),SUM(tb1.emessiNum),SUM(tb1.riscossoEuro),SUM(tb1.riscossoNum),tb1.venbanFilter");
		query.append(" FROM (");
		query.append("SELECT tb_venban_gift_card.id_venban as venbanFilter,");
		query.append("DATE(tb_stoico_prepagata.data) as data,");
		query.append("CASE WHEN tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.CREAZIONE)).append(" OR ")
		.append("tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.GENERICA_POSITIVA)).append(" OR ")
		.append("tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.RICARICA))
		.append(" THEN 'emessi' ELSE  'riscossi'end as oper,");
		query.append("ifnull(CASE WHEN tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.CREAZIONE)).append(" OR ")
		.append("tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.GENERICA_POSITIVA)).append(" OR ")
		.append("tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.RICARICA))
		.append(" THEN  SUM ( tb_stoico_prepagata.importo_operazione) END,0) as emessiEuro, ");
		query.append("ifnull(CASE WHEN tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.CREAZIONE)).append(" OR ")
		.append("tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.GENERICA_POSITIVA)).append(" OR ")
		.append("tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.RICARICA))
		.append(" THEN  COUNT (*) END,0) as emessiNum,");

		query.append("ifnull(CASE WHEN tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.PAGAMENTO)).append(" OR ")
		.append("tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.GENERICA_NEGATIVA))
		.append(" THEN SUM ( tb_stoico_prepagata.importo_operazione) END,0) as riscossoEuro,");
		query.append("ifnull(CASE WHEN tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.PAGAMENTO)).append(" OR ")
		.append("tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.GENERICA_NEGATIVA)).append(" THEN COUNT (*) END,0) as riscossoNum");

		query.append("  FROM tb_stoico_prepagata INNER JOIN ");

		query.append("tb_venban_gift_card ON tb_stoico_prepagata._id = tb_venban_gift_card.id_storico_operazione");

		query.append(" INNER JOIN ");

		query.append("tb_venban ON tb_venban_gift_card.id_venban = tb_venban._id");

		query.append(" INNER JOIN ");

		query.append("tb_giftcard ON tb_stoico_prepagata.id_gift=tb_giftcard._id");

		query.append(" INNER JOIN ");

		// Same query as the gift-card day report, except for the wider operation sets and the
		// PREPAGATE profile type.
		query.append("tb_fidelity_profilo ON tb_giftcard.id_profilo= tb_fidelity_profilo._id AND tb_fidelity_profilo.type_profilo=")
		.append(FidelityProfilo.FidelityType.traduceInt(FidelityProfilo.FidelityType.PREPAGATE));

		query.append(" WHERE tb_venban.completed = 1");
		query.append( whereClouseVenbanRapporto(filter, true, true));
		query.append(" GROUP BY oper) as tb1 GROUP BY tb1.data");

		return rawQuery(query.toString());
	}
	public Cursor getVendutoPrepagateCassieriRapporto(FilterRapportoFinanziario filter) {
		StringBuilder query=new StringBuilder("SELECT tb1.idCassiere,tb1.nominativo,SUM(tb1.emessiEuro),SUM(tb1.emessiNum),SUM(tb1.riscossoEuro),SUM(tb1.riscossoNum),tb1.venbanFilter");
		query.append(" FROM (");
		query.append("SELECT tb_venban._id as venbanFilter,tb_venban.id_cassiere as idCassiere ,");
		query.append("tb_cassieri.nominativo as nominativo,");
		query.append("CASE WHEN tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.CREAZIONE)).append(" OR ")
		.append("tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.GENERICA_POSITIVA)).append(" OR ")
		.append("tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.RICARICA))
		.append(" THEN  'emessi' ELSE  'riscossi' end as oper,");
		query.append("ifnull(CASE WHEN tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.CREAZIONE)).append(" OR ")
		.append("tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.GENERICA_POSITIVA)).append(" OR ")
		.append("tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.RICARICA))
		.append(" THEN SUM(tb_stoico_prepagata.importo_operazione) END,0) as emessiEuro,");
		query.append("ifnull(CASE WHEN tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.CREAZIONE)).append(" OR ")
		.append("tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.GENERICA_POSITIVA)).append(" OR ")
		.append("tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.RICARICA))
		.append(" THEN  COUNT (*) END,0) as emessiNum,");

		query.append("ifnull(CASE WHEN tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.PAGAMENTO)).append(" OR ")
		.append("tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.GENERICA_NEGATIVA))
		.append(" THEN  SUM ( tb_stoico_prepagata.importo_operazione) END,0) as riscossoEuro,");
		query.append("ifnull(CASE WHEN tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.PAGAMENTO)).append(" OR ")
		.append("tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.GENERICA_NEGATIVA)).append(" THEN   COUNT (*) END,0) as riscossoNum");

		query.append("  FROM tb_stoico_prepagata INNER JOIN ");

		query.append("tb_venban_gift_card ON tb_stoico_prepagata._id = tb_venban_gift_card.id_storico_operazione");

		query.append(" INNER JOIN ");

		query.append("tb_venban ON tb_venban_gift_card.id_venban = tb_venban._id");

		query.append(" INNER JOIN ")
		.append("tb_cassieri ON tb_venban.id_cassiere = tb_cassieri._id");

		query.append(" INNER JOIN ");

		query.append("tb_giftcard ON tb_stoico_prepagata.id_gift=tb_giftcard._id");

		query.append(" INNER JOIN ");

		query.append("tb_fidelity_profilo ON tb_giftcard.id_profilo= tb_fidelity_profilo._id AND tb_fidelity_profilo.type_profilo=")
		.append(FidelityProfilo.FidelityType.traduceInt(FidelityProfilo.FidelityType.PREPAGATE));

		query.append(" WHERE tb_venban.completed = 1");
		query.append( whereClouseVenbanRapporto(filter, true, true));
		query.append(" GROUP BY oper,idCassiere) as tb1 GROUP BY tb1.idCassiere");
		return rawQuery(query.toString());
	}
	/**
	 * Builds tobacco reorder lines from quantities sold between from and to. Only products whose
	 * sold total exceeds npz get a line. Each line carries idDeposito.
	 */
	public ArrayList<OrdineTabacchi> generateOrdineU88(String from, String to,double npz,int idDeposito) {
		ArrayList<OrdineTabacchi> daOrdinare= new ArrayList<>();

		Cursor cursor= null;
		try {
			// Result columns: 0 id, 1 code, 2 sold quantity, 3 mol, 4 prezzo_kg, 5 unmin_kg, 6
			// description. BETWEEN is inclusive on both ends and compares text, so from and to
			// must use the same YYYY-MM-DD form that date() returns.
			cursor=rawQuery("SELECT tb_prodotti._id,tb_prodotti.codice, SUM( tb_venbanrow.qty),tb_prodotti.mol,tb_prodotti.prezzo_kg,tb_prodotti.unmin_kg,tb_prodotti.descrizione " +
					"FROM tb_prodotti " +
					"INNER JOIN tb_venbanrow ON tb_prodotti._id = tb_venbanrow.id_prodotto " +
					"INNER JOIN tb_venban ON tb_venbanrow.id_venban=tb_venban._id"+" "+
					"WHERE tb_prodotti.tabacchi = 1 AND tb_prodotti.mol > 0 AND tb_prodotti.prezzo_kg > 0 AND tb_prodotti.unmin_kg > 0 AND date(tb_venban.data) BETWEEN ? AND ? " +
					 "GROUP BY tb_venbanrow.id_prodotto", new String[]{String.valueOf(from), String.valueOf(to)});
			while(cursor.moveToNext()){
				// The comparison is strict, so a product whose sold total exactly equals npz is
				// not ordered.
				if(cursor.getDouble(2) > npz){
					// sold quantity times the multiplier, rounded up to whole minimum units
					double qtyDaOrdinare =Math.ceil((cursor.getDouble(2)*cursor.getDouble(3))/cursor.getDouble(5))*cursor.getDouble(5);
					// Multiplying by a fractional unit can leave binary noise, such as 3 * 0.1
					// giving 0.30000000000000004. Rounding here keeps that noise out of the stored
					// quantity and the cost.
					qtyDaOrdinare=Precision.round(qtyDaOrdinare,3,BigDecimal.ROUND_HALF_UP);
					// The sixth argument is the raw need, sold quantity times mol, before rounding
					// up. The seventh is the cost, the rounded quantity times prezzo_kg.
					OrdineTabacchi ordineTabacchi=new OrdineTabacchi(-1L,idDeposito,cursor.getInt(0),qtyDaOrdinare,0d,cursor.getDouble(2)*cursor.getDouble(3),qtyDaOrdinare*cursor.getDouble(4),cursor.getString(1),cursor.getString(6),0,cursor.getDouble(4),cursor.getDouble(5),cursor.getDouble(3));
					daOrdinare.add(ordineTabacchi);
				}
			}
		} catch (final Exception e) {
			// On failure the error goes to manageError and the rows collected so far are still
			// returned. The list is never null, and it is empty if the query itself fails.
			manageError(e);
		} finally {
			// The null check covers a failure inside rawQuery before any cursor exists.
			if(cursor!=null)
				cursor.close();
		}
		return daOrdinare;
	}

    /**
     * Lists completed documents linked to this gift card's prepaid operations, one row per
     * document with its recharged and used totals. Returns null on any error, so callers must tell
     * null apart from an empty list.
     */
    public synchronized ArrayList<ItemVenbanStoricoPayCard> getAllVenbansPagamentoPayedCard(ItemSearchMovimentiCassa item) {
        ArrayList<ItemVenbanStoricoPayCard> rows = new ArrayList<>();
        Cursor cursor = null;
        try {
            ArrayList<String> args = new ArrayList<>();
            // The INNER JOINs keep only documents with at least one operation on this gift card.
            // CREAZIONE, GENERICA_POSITIVA and RICARICA add to totaleRicaricato; PAGAMENTO and
            // GENERICA_NEGATIVA add to totaleUtilizzato; any other operation counts in neither.
            String query = "SELECT tb_venban.numero,tb_venban._id,tb_stoico_prepagata._id,tb_venban.data,tb_cassieri.nominativo,"
                            + "SUM(CASE WHEN tb_stoico_prepagata.operazione = " + ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.CREAZIONE)
                            + " OR tb_stoico_prepagata.operazione = " + ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.GENERICA_POSITIVA)
                            + " OR tb_stoico_prepagata.operazione = " + ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.RICARICA)
                            + " THEN tb_stoico_prepagata.importo_operazione ELSE 0 END) AS totaleRicaricato,"
                            + "SUM(CASE WHEN tb_stoico_prepagata.operazione = " + ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.PAGAMENTO) + " OR tb_stoico_prepagata.operazione = " + ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.GENERICA_NEGATIVA) + " THEN tb_stoico_prepagata.importo_operazione ELSE 0 END) AS totaleUtilizzato,"
                            + "tb_venban.tipo_movimento FROM tb_venban LEFT JOIN tb_cassieri ON tb_venban.id_cassiere = tb_cassieri._id" +
                            " INNER JOIN tb_venban_gift_card ON tb_venban._id = tb_venban_gift_card.id_venban" +
                            " INNER JOIN tb_stoico_prepagata ON id_storico_operazione = tb_stoico_prepagata._id" +
                            " WHERE tb_venban.completed= " + 1 + " AND tb_stoico_prepagata.id_gift = " + item.getIdGiftCardPayment();
        
            //Barcode: document id with the leading zeros removed
            if(!item.getBarcodeScontrino().trim().isEmpty()) {
                // Only leading zeros are dropped: "000120" becomes "120", and inner zeros stay. A
                // barcode of only zeros leaves the builder empty, so no id filter is added.
                StringBuilder sb = new StringBuilder();
                boolean remove0 = true;
                for(int i = 0;i<item.getBarcodeScontrino().trim().length();i++) {
                    if(!remove0 || item.getBarcodeScontrino().charAt(i) != '0') {
                        sb.append(item.getBarcodeScontrino().charAt(i));
                        if(remove0) remove0 = false;
                    }
                }
                if(!sb.toString().trim().isEmpty()) {
                    // This placeholder comes before the date ones, so its argument must be added
                    // first to keep args in placeholder order.
                    query += " AND tb_venban._id=?";
                    args.add(sb.toString());
                }
            }

            //Excluded document types
            ArrayList<String> forbiddenTDoc = new ArrayList<>();
            switch (item.getTipoScontrino()) {
                case SCONTRINO:
                    forbiddenTDoc.add("MVG");
                    forbiddenTDoc.add("MVT");
                    break;
                case MOVIMENTOGESTIONALE:
                    forbiddenTDoc.add("SC");
                    break;
                default:
                    break;
            }

            // AN and ANG are excluded for every document type, so the list is never empty and the
            // NOT IN clause always has values.
            forbiddenTDoc.add("AN");
            forbiddenTDoc.add("ANG");

            // Joined as quoted values, e.g. [MVG, MVT, AN, ANG] gives NOT IN
            // ('MVG','MVT','AN','ANG').
            query += " AND tb_venban.tipo_movimento NOT IN ('" + Utils.joinString("','", forbiddenTDoc, s->s) + "')";

            //Fidelity
            if(item.getFidelityCard()>0) query += " AND tb_venban.id_fidelity= " + item.getFidelityCard();

            //Id Cassiere
            if(item.getIdCassiere() != 0) query += " AND tb_venban.id_cassiere=" + item.getIdCassiere();

            //Numero documento
            if(item.getNumeroScontrino() != 0) query += " AND tb_venban.numero=" + item.getNumeroScontrino();

            //Date --> From - to
            if(!item.getDataScontrino().trim().isEmpty()) {
                // A single date wins over the range, and the range applies only when both ends are
                // set. Dates go through SQLite date(), so the time part of data is ignored.
                query += " AND date(tb_venban.data) = ?";
                args.add(item.getDataScontrino());
            }
            else if(StringUtils.isNotBlank(item.getPeriodoScontrinoDal()) && !item.getPeriodoScontrinoAl().trim().isEmpty()) {
                query += " AND date(tb_venban.data) BETWEEN ? AND ?";
                args.add(item.getPeriodoScontrinoDal());
                args.add(item.getPeriodoScontrinoAl());
            }

            // Needed by the SUMs: without it the aggregates would collapse all documents into one
            // row.
            query += " GROUP BY tb_venban._id";

            // Newest first; documents with the same timestamp are ordered by number, highest
            // first.
            query += " ORDER BY julianday(tb_venban.data) DESC,numero desc";

            cursor = rawQuery(query, args.toArray(new String[0]));

            while (cursor.moveToNext()) {
                // Columns are read by position: 6 (totaleUtilizzato) is passed before 5
                // (totaleRicaricato), and 7 is tipo_movimento. Changing the SELECT list shifts
                // these indexes.
                rows.add(new ItemVenbanStoricoPayCard(
                        cursor.getInt(0),
                        cursor.getLong(1),
                        cursor.getLong(2),
                        cursor.getDouble(6),
                        cursor.getDouble(5),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(7)));
            }

        } catch (Exception e) {
            manageError(e);
            return null;
        }

        finally {
            if (cursor != null)
                cursor.close();
        }

        return rows;
    }

    /**
     * Returns completed documents matching the filters, newest first, or null on any error.
     * checkSala turns on the room and table filter.
     */
    public synchronized ArrayList<Venban> getAllVenbans(ItemSearchMovimentiCassa item,boolean checkSala,boolean scontrino) {
        ArrayList<Venban> rows = new ArrayList<>();
        Cursor cursor = null;
        try {
            ArrayList<String> args = new ArrayList<>();
            String query = "SELECT tb_venban._id,tb_venban.numero,tb_venban.punti_presi,tb_venban.punti_usati,tb_venban.tipo_pagamento,tb_venban.paga1,tb_venban.paga2" +
                    ",tb_venban.paga3,tb_venban.paga4,tb_venban.paga5,tb_venban.paga6,tb_venban.paga7,tb_venban.paga8,tb_venban.paga9,tb_venban.paga10,tb_venban.id_cassiere" +
                    ",tb_venban.data,ifNULL(tb_fidelity.fidelity_card,''),tb_venban.datains,tb_venban.datavar,tb_venban.totale_pezzi,tb_venban.totale,tb_venban.nconto" +
                    ",tb_venban.completed,tb_venban.tipo_movimento,tb_venban.scontrino_parlante,tb_venban.totale_scontato,tb_venban.fiscale_stampato,tb_venban.id_cliente" +
                    ",tb_venban.id_tavolo,tb_venban.id_sala,tb_venban.rf_printed,tb_venban.matricola,tb_venban.zclosure,tb_venban.paga_reso_merce,tb_venban.invoiced" +
                    ",tb_venban.sync,tb_venban.id_ordine_wydelivery,tb_venban.segue_fattura,IFNULL(tb_cassieri.nominativo,'NULL'),IFNULL(tb_tavoli.descrizione_originale,'BANCO'),IFNULL(tb_sale.descrizione,'BANCO'),tb_venban.tipo_tavolo,tb_venban.id_fidelity" +
                    " FROM tb_venban" +
                    " LEFT JOIN tb_cassieri ON tb_venban.id_cassiere = tb_cassieri._id" +
                    " LEFT JOIN tb_tavoli ON tb_venban.id_tavolo = tb_tavoli._id" +
                    " LEFT JOIN tb_sale ON tb_venban.id_sala = tb_sale._id" +
                    " LEFT JOIN tb_fidelity ON tb_venban.id_fidelity = tb_fidelity._id" +
                    " WHERE completed = " + 1 + " ";

            //Barcode: document id with the leading zeros removed
            if(!item.getBarcodeScontrino().trim().isEmpty()) {
                StringBuilder sb = new StringBuilder();
                boolean remove0 = true;
                for (int i = 0; i < item.getBarcodeScontrino().trim().length(); i++) {
                    if (!remove0 || item.getBarcodeScontrino().charAt(i) != '0') {
                        sb.append(item.getBarcodeScontrino().charAt(i));
                        if (remove0) remove0 = false;
                    }
                }
                if (!sb.toString().trim().isEmpty()) {
                    // The barcode replaces the whole query instead of appending to it, so it must
                    // run before any other filter is added. The filters below still narrow it.
                    query = "SELECT tb_venban._id,tb_venban.numero,tb_venban.punti_presi,tb_venban.punti_usati,tb_venban.tipo_pagamento,tb_venban.paga1,tb_venban.paga2" +
                            ",tb_venban.paga3,tb_venban.paga4,tb_venban.paga5,tb_venban.paga6,tb_venban.paga7,tb_venban.paga8,tb_venban.paga9,tb_venban.paga10,tb_venban.id_cassiere" +
                            ",tb_venban.data,ifNULL(tb_fidelity.fidelity_card,''),tb_venban.datains,tb_venban.datavar,tb_venban.totale_pezzi,tb_venban.totale,tb_venban.nconto" +
                            ",tb_venban.completed,tb_venban.tipo_movimento,tb_venban.scontrino_parlante,tb_venban.totale_scontato,tb_venban.fiscale_stampato,tb_venban.id_cliente" +
                            ",tb_venban.id_tavolo,tb_venban.id_sala,tb_venban.rf_printed,tb_venban.matricola,tb_venban.zclosure,tb_venban.paga_reso_merce,tb_venban.invoiced" +
                            ",tb_venban.sync,tb_venban.id_ordine_wydelivery,tb_venban.segue_fattura,IFNULL(tb_cassieri.nominativo,'NULL'),IFNULL(tb_tavoli.descrizione_originale,'BANCO'),IFNULL(tb_sale.descrizione,'BANCO'),tb_venban.tipo_tavolo,tb_venban.id_fidelity" +
                            " FROM tb_venban" +
                            " LEFT JOIN tb_cassieri ON tb_venban.id_cassiere = tb_cassieri._id" +
                            " LEFT JOIN tb_tavoli ON tb_venban.id_tavolo = tb_tavoli._id" +
                            " LEFT JOIN tb_sale ON tb_venban.id_sala = tb_sale._id" +
                            " LEFT JOIN tb_fidelity ON tb_venban.id_fidelity = tb_fidelity._id" +
                            " WHERE completed = " + 1 + " " +
                            " AND tb_venban._id=?";
                    // Added before the date arguments because its placeholder comes first in the
                    // SQL.
                    args.add(sb.toString());
                }
            }


            //Filter by Payment Gift Card
            if(item.getIdGiftCardPayment() > 0)
                query += " AND  _id IN (SELECT id_venban FROM tb_venban_gift_card INNER JOIN tb_stoico_prepagata ON id_storico_operazione = tb_stoico_prepagata._id WHERE tb_stoico_prepagata.id_gift = " + item.getIdGiftCardPayment() + " AND tb_stoico_prepagata.operazione = " + ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.PAGAMENTO) + ")";

            //Excluded document types
            ArrayList<String> forbiddenTDoc = new ArrayList<>();
            // Here RC is excluded for both receipt and management-movement searches, unlike the
            // prepaid listing above.
            switch (item.getTipoScontrino()) {
                case SCONTRINO:
                    forbiddenTDoc.add("MVG");
                    forbiddenTDoc.add("MVT");
                    forbiddenTDoc.add("RC");
                    break;
                case MOVIMENTOGESTIONALE:
                    forbiddenTDoc.add("SC");
                    forbiddenTDoc.add("RC");
                    break;
                default:
                    break;
            }

            // FT joins AN and ANG as always excluded in this listing.
            forbiddenTDoc.add("AN");
            forbiddenTDoc.add("ANG");
            forbiddenTDoc.add("FT");

            query += " AND tb_venban.tipo_movimento NOT IN ('" + Utils.joinString("','", forbiddenTDoc, s->s) + "')";

            //Check sala/tavolo
            if(checkSala && item.getIdSala() >= 0) {
                // An idSala of 0 still filters on id_sala = 0. The table filter applies only when
                // both room and table ids are positive. A negative idSala skips the whole check.
                query += " AND tb_venban.id_sala= " + item.getIdSala();
                if(item.getIdSala() > 0 && item.getIdTavolo() > 0) query += " AND tb_venban.id_tavolo= " + item.getIdTavolo();
            }

            //Fidelity
            if(item.getFidelityCard()>0) query += " AND tb_venban.id_fidelity =" + item.getFidelityCard();

            //Id Cassiere
            if(item.getIdCassiere() != 0) query += " AND tb_venban.id_cassiere=" + item.getIdCassiere();

            //Numero documento
            if(item.getNumeroScontrino() != 0) query += " AND tb_venban.numero=" + item.getNumeroScontrino();

            //Date --> From - to
            if(!item.getDataScontrino().trim().isEmpty()) {
                query += " AND date(tb_venban.data) = ?";
                args.add(item.getDataScontrino());
            }
            else if(StringUtils.isNotBlank(item.getPeriodoScontrinoDal()) && !item.getPeriodoScontrinoAl().trim().isEmpty()) {
                query += " AND date(tb_venban.data) BETWEEN ? AND ?";
                args.add(item.getPeriodoScontrinoDal());
                args.add(item.getPeriodoScontrinoAl());
            }

            query += " ORDER BY julianday(tb_venban.data) DESC,numero desc";

            // The 200-row cap applies only when no filter is set.
            if(item.noFilter()) query += " LIMIT 200";

            cursor = rawQuery(query, args.toArray(new String[0]));
            while (cursor.moveToNext()) {
                // Constructor arguments do not follow SELECT order: 37, 38, 35, 42 and 43 are
                // taken out of sequence. A column added to or removed from the SELECT must leave
                // these positions unchanged, or they must be updated here.
                Venban venban = new Venban(cursor.getInt(0),
                                            cursor.getInt(1),
                                            cursor.getInt(2),
                                            cursor.getInt(3),
                                            cursor.getInt(4),
                                            cursor.getDouble(5),
                                            cursor.getDouble(6),
                                            cursor.getDouble(7),
                                            cursor.getDouble(8),
                                            cursor.getDouble(9),
                                            cursor.getDouble(10),
                                            cursor.getDouble(11),
                                            cursor.getDouble(12),
                                            cursor.getDouble(13),
                                            cursor.getDouble(14),
                                            cursor.getInt(15),
                                            cursor.getString(16),
                                            cursor.getString(17),
                                            cursor.getString(18),
                                            cursor.getString(19),
                                            cursor.getDouble(20),
                                            cursor.getDouble(21),
                                            cursor.getInt(22),
                                            cursor.getInt(23),
                                            cursor.getString(24),
                                            cursor.getString(25),
                                            cursor.getDouble(26),
                                            cursor.getInt(27),
                                            cursor.getInt(28),
                                            cursor.getInt(29),
                                            cursor.getInt(30),
                                            cursor.getInt(31),
                                            cursor.getString(32),
                                            cursor.getInt(33),
                                            cursor.getDouble(34),
                                            cursor.getLong(37),
                                            getCustomPaymentsByVenbanId(cursor.getLong(0)),
                                            cursor.getInt(38),
                                            cursor.getInt(35),
                                            cursor.getString(42),
                                            cursor.getInt(43));

                // sync is stored as an integer, and only 1 counts as synced.
                venban.setSync(cursor.getInt(36) == 1);
                // When a LEFT JOIN finds no match, the cashier comes back as the literal text
                // 'NULL' and the table and room come back as 'BANCO', never as SQL null.
                venban.setDescCassiere(cursor.getString(39));
                venban.setDescTavolo(cursor.getString(40));
                venban.setDescSala(cursor.getString(41));

                rows.add(venban);
            }

        } catch (Exception e) {
            manageError(e);
            return null;
        }

        finally {
            if (cursor != null)
                cursor.close();
        }

        return rows;
    }

    /* Restituisce le righe dei Venban filtrati */
    public synchronized ArrayList<VenbanRow> getAllVenbansRows(ItemSearchMovimentiCassa item, boolean checkSala) {
        // Works in two passes. It first collects the ids of matching documents, then loads their
        // rows through getAllVenbanRowsByVenbanIds. Returns an empty list when nothing matches and
        // null on error.
        Cursor cursor = null;
        try {
            ArrayList<String> args = new ArrayList<>();
            String query = "SELECT _id FROM tb_venban WHERE completed= " + 1;

            //Barcode: document id with the leading zeros removed
            if(!item.getBarcodeScontrino().trim().isEmpty()) {
                StringBuilder sb = new StringBuilder();
                boolean remove0 = true;
                for (int i = 0; i < item.getBarcodeScontrino().trim().length(); i++) {
                    if (!remove0 || item.getBarcodeScontrino().charAt(i) != '0') {
                        sb.append(item.getBarcodeScontrino().charAt(i));
                        if (remove0) remove0 = false;
                    }
                }
                if (!sb.toString().trim().isEmpty()) {
                    // As in getAllVenbans, the barcode resets the query, so it has to stay ahead
                    // of the other filters.
                    query = "SELECT _id FROM tb_venban WHERE completed= " + 1 + " AND _id=?";
                    args.add(sb.toString());
                }
            }

            //Filter by Payment Gift Card
            if(item.getIdGiftCardPayment() > 0)
                query += " AND  _id IN (SELECT id_venban FROM tb_venban_gift_card INNER JOIN tb_stoico_prepagata ON id_storico_operazione = tb_stoico_prepagata._id WHERE tb_stoico_prepagata.id_gift = " + item.getIdGiftCardPayment() + " AND tb_stoico_prepagata.operazione = " + ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.PAGAMENTO) + ")";

            //Excluded document types
            ArrayList<String> forbiddenTDoc = new ArrayList<>();
            // MVT, RC, AN, ANG and FT are excluded for every search here; the switch only adds MVG
            // or SC.
            forbiddenTDoc.add("RC");
            forbiddenTDoc.add("MVT");
            forbiddenTDoc.add("AN");
            forbiddenTDoc.add("ANG");
            forbiddenTDoc.add("FT");
            forbiddenTDoc.add("RC");

            switch (item.getTipoScontrino()) {
                case SCONTRINO:
                    forbiddenTDoc.add("MVG");
                    break;
                case MOVIMENTOGESTIONALE:
                    forbiddenTDoc.add("SC");
                    break;
                default:
                    break;
            }

            query += " AND tb_venban.tipo_movimento NOT IN ('" + Utils.joinString("','", forbiddenTDoc, s->s) + "')";

            //Fidelity
            if(item.getFidelityCard()>0) query += " AND id_fidelity= " + item.getFidelityCard();


            //Id Cassiere
            if(item.getIdCassiere() != 0) query += " AND id_cassiere=" + item.getIdCassiere();

            //Numero documento
            if(item.getNumeroScontrino() != 0) query += " AND numero=" + item.getNumeroScontrino();

            //Date --> From - to
            if(!item.getDataScontrino().trim().isEmpty()) {
                query += " AND date(data) = ?";
                args.add(item.getDataScontrino());
            }
            else if(StringUtils.isNotBlank(item.getPeriodoScontrinoDal()) && !item.getPeriodoScontrinoAl().trim().isEmpty()) {
                query += " AND date(data) BETWEEN ? AND ?";
                args.add(item.getPeriodoScontrinoDal());
                args.add(item.getPeriodoScontrinoAl());
            }

            query += " ORDER BY julianday(data) DESC,numero desc";

            cursor = rawQuery(query, args.toArray(new String[0]));

            // The count check guards the substring below: on an empty builder length() - 1 would
            // be -1 and throw.
            if(cursor.getCount() > 0) {
                final StringBuilder conditionString = new StringBuilder();

                while(cursor.moveToNext()) conditionString.append(cursor.getInt(0)).append(",");

                // Drops the trailing comma, e.g. ids 12 and 7 give "12,7". The ids follow the
                // newest-first order of the query.
                return getAllVenbanRowsByVenbanIds(conditionString.substring(0, conditionString.length() - 1),item.getItemOrderRow(),checkSala);
            }
            else return new ArrayList<>();
        } catch (Exception e) {
            manageError(e);
            return null;
        }
        finally { if (cursor != null) cursor.close(); }
    }

    /**
     * Deletes a document and everything linked to it, returning true only if every step ran.
     * Fidelity points are reversed first, while the document still exists. The prepaid history
     * delete selects through tb_venban_gift_card, so it must run before that link table is
     * cleared; otherwise the history rows could no longer be found. An exception stops at the
     * failing step and yields false, and steps already run are not undone here.
     */
    public synchronized boolean deleteVenbanBy(Venban v) {
        boolean value = false;
        try {

            if(!StringUtils.isEmpty(v.getFidelity())) {
                Fidelity f = getFidelity(v.getFidelity(), 0);

                if(f != null && f.getProfilo() != null) {
                    switch (f.getProfilo().getType()) {
                        case ACCUMULO_PUNTI_PREMI:
                        case ACCUMULO_PUNTI_SCONTO_PERCT:
                        case ACCUMULO_PUNTI_SCONTO_VALORE:
                            // Capped at the points still available, so the reversal never goes
                            // below the balance: 50 points on the document with 30 available
                            // removes 30. Only point-accumulating profiles are touched.
                            int puntiUsati = Math.min(getPuntiByFidelityAndVenban(f, v),f.getPuntiDisponibli());
                            //Elimino storico fidelity
                            ereasePuntiFidelity(f.getId(),puntiUsati);
                            break;
                        default:
                            break;
                    }
                }
            }

            //Elimino riferimenti al documento
            //Elimino le righe
            getWritableDatabase().delete("tb_venbanrow", "id_venban = " + v.getId(), null);

            //Elimino le note
            getWritableDatabase().delete("tb_venban_note", "id_venban = " + v.getId(), null);

            //Elimino i vari pagamenti
            getWritableDatabase().delete("tb_venban_payments", "id_venban = " + v.getId(), null);

            //Elimino i valori digitali associati
            getWritableDatabase().delete("tb_venban_digital", "id_venban = " + v.getId(), null);

            //Elimino venban
            getWritableDatabase().delete("tb_venban", "_id = " + v.getId(), null);

            //Elimino le operazioni dello storico prepagata collegate al documento
            getWritableDatabase().delete("tb_stoico_prepagata", "_id IN(SELECT id_storico_operazione FROM tb_venban_gift_card WHERE id_venban = " + v.getId() + ")", null);

            //Elimino dalla tabella di appoggio il collegamento con la gift card utilizzata per fare il pagamento
            getWritableDatabase().delete("tb_venban_gift_card", "id_venban = " + v.getId(), null);

            value = true;
        } catch (Exception e) {
            manageError(e);
            value = false;
        }

        return value;
    }

    /**
     * Annulling a sale first takes back the points it earned, then marks the sale annulled and
     * drops its gift card movements. Each statement commits on its own, so an exception midway
     * leaves the earlier ones applied and returns false.
     */
    public synchronized boolean setAnnullatoVenban(Venban vb) {
        try {
            if (!StringUtils.isEmpty(vb.getFidelity())) {
                Fidelity fid = getFidelity(vb.getFidelity(), 0);
                if (fid != null && fid.getProfilo() != null) {
                    // Only the three points-accumulation profiles give back points; any other
                    // profile type leaves the card unchanged.
                    switch (fid.getProfilo().getType()) {
                        case ACCUMULO_PUNTI_PREMI:
                        case ACCUMULO_PUNTI_SCONTO_PERCT:
                        case ACCUMULO_PUNTI_SCONTO_VALORE: {
                            int puntiStorico = getPuntiByFidelityAndVenban(fid, vb);
                            // Capped at the card's current balance so it cannot go negative. For
                            // example, 120 points recorded for this sale with 80 available removes
                            // 80.
                            int puntiDaRimuovere = Math.min(puntiStorico, fid.getPuntiDisponibli());
                            ereasePuntiFidelity(fid.getId(), puntiDaRimuovere);
                        }
                        break;
                    }
                }
            }
            ContentValues content = new ContentValues();
            // "SC" becomes "AN"; every other movement type becomes "ANG".
            content.put("tipo_movimento", vb.getTipoMovimento().equals("SC") ? "AN" : "ANG");
            getWritableDatabase().update("tb_venban", content, "_id = " + vb.getId(), null);
            // Must run before the next delete, because its subquery finds the history rows through
            // tb_venban_gift_card.
            getWritableDatabase().delete("tb_stoico_prepagata", "_id IN(SELECT id_storico_operazione FROM tb_venban_gift_card WHERE id_venban = " + vb.getId() + ")", null);
            getWritableDatabase().delete("tb_venban_gift_card", "id_venban = " + vb.getId(), null);
            return true;
        } catch (Exception ex) {
            manageError(ex);
        }
        return false;
    }

    /**
     * Deletes sales older than 30 days, then every child row whose sale no longer exists. The
     * child deletes also remove orphans left by earlier deletions, not only those from this run.
     */
    public synchronized void deleteVenbanOld30Days(String matricola) {
        try {
            MainLogger.getInstance(mContext).writeLog("ELIMINAZIONE VENDUTO SUPERIORE 30 GIORNI -> " + matricola);
            // The string comparison below relies on this pattern sorting the same way as SQLite's
            // date() output.
            String date = DateController.getInternationalPatternData().format(DateController.todayAppendsDay(-30));
            // Sales go first so that the NOT IN subqueries below see them as gone.
            getWritableDatabase().delete("tb_venban", "date(data) < '" + date + "'", null);
            getWritableDatabase().delete("tb_venbanrow", "id_venban NOT IN (SELECT _id FROM tb_venban)", null);
            getWritableDatabase().delete("tb_venban_note", "id_venban NOT IN (SELECT _id FROM tb_venban)", null);
            getWritableDatabase().delete("tb_venban_payments", "id_venban NOT IN (SELECT _id FROM tb_venban)", null);
            // Must precede the tb_venban_gift_card delete, since it reaches the history rows
            // through those links.
            getWritableDatabase().delete("tb_stoico_prepagata", "_id IN (SELECT id_storico_operazione FROM tb_venban_gift_card WHERE id_venban NOT IN (SELECT _id FROM tb_venban))", null);
            getWritableDatabase().delete("tb_venban_gift_card", "id_venban NOT IN (SELECT _id FROM tb_venban)", null);
            getWritableDatabase().delete("tb_venban_digital", "id_venban NOT IN (SELECT _id FROM tb_venban)", null);
            // Rows with id_venban 0 list their sales in list_of_venban_id and are handled by the
            // next statement. For example, "[3, 7]" becomes ",3,7," and matches '%,7,%', while
            // sale 17 would not match.
            getWritableDatabase().delete("tb_fatture", "id_venban <> 0 AND id_venban NOT IN (SELECT _id FROM tb_venban)", null);
            // invoices covering several sales: drop those whose listed sales no longer exist
            getWritableDatabase().delete("tb_fatture", "id_venban = ? AND NOT EXISTS (SELECT 1 FROM tb_venban v WHERE " + "(',' || REPLACE(REPLACE(REPLACE(tb_fatture.list_of_venban_id, '[', ''), ']', ''), ' ', '') || ',') LIKE '%,' || v._id || ',%'" + ")",
                    new String[]{"0"});
        } catch (Exception ex) {
            manageError(ex);
        }
    }

    /**
     * Returns the first waiter with this password, or null when none matches or the query fails.
     */
    public synchronized Cameriere getCameriereByPsw(String psw) {
        Cameriere cameriere = null;
        Cursor cursor = null;
        try {
            cursor = rawQuery(CamerieriTable.select().append(" WHERE ").append("password").append(" = ?").toString(), psw);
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

    public synchronized boolean setRefundVenbanRows(final VenbanRow row) {
        try {
            ContentValues content = new ContentValues();
            content.put("refunded", 1);
            content.put("date_reso", row.getDateReso());
            content.put("matricola_reso", row.getMatricolaReso());
            content.put("numero_reso", row.getNumeroReso());
            content.put("zclosure_reso", row.getzClosureReso());
            // The row updated is the one whose id is getRefundedVid, not this row's own id.
            getWritableDatabase().update("tb_venbanrow", content, "_id = " + row.getRefundedVid(), null);
            return true;
        } catch (Exception ex) {
            manageError(ex);
        }
        return false;
    }

    /**
     * If several rows came back, the last one would win. Returns null when nothing is found or on
     * error.
     */
    public ClientePrenotazione getClientePrenotazioneById(long idCliente) {
        ClientePrenotazione cliprotemp = null;
        Cursor cursor = null;
        try {
            cursor = rawQuery(ClientiPrenotazioniTable.select() +
                    " WHERE _id = ?", idCliente);
            while (cursor.moveToNext()) {
                cliprotemp = ClientiPrenotazioniTable.cursor(cursor);
            }
        } catch (Exception ex) {
            manageError(ex);
            cliprotemp = null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return cliprotemp;
    }

    public synchronized Cliente getClienteById(long idCliente) {
        Cliente clientetemp = null;
        Cursor cursor = null;
        try {
            cursor = rawQuery(ClientiTable.query()
                    .append(" WHERE ").append("_id")
                    .append(" = ?").toString(), idCliente);
            while (cursor.moveToNext()) {
                // Column 0 supplies the client id for the nested reference and destination
                // lookups.
                clientetemp = ClientiTable.cursorQuery(cursor, getRiferimentiAmministrativiByCliente(cursor.getLong(0)),
                        getDestinazioniBy(cursor.getLong(0)));
            }
        } catch (Exception ex) {
            manageError(ex);
            clientetemp = null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return clientetemp;
    }

    /**
     * An idProfilo of zero or less checks whether any gift card exists at all. Returns false on
     * error.
     */
    public synchronized boolean checkExistGiftCardByProfilo(long idProfilo) {
        Cursor cursor = null;
        try {
            StringBuilder query = new StringBuilder();
            if (idProfilo > 0)
                query.append("SELECT _id FROM tb_giftcard WHERE id_profilo").append(" = " + idProfilo).append(" LIMIT 1");
            else
                query.append("SELECT _id FROM tb_giftcard").append(" LIMIT 1");
            cursor = rawQuery(query.toString(), null);
            if(cursor.getCount() > 0)
                return true;
        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return false;
    }

    /**
     * Returns null on error and an empty list when nothing matches. Cursor indexes 0 to 23 follow
     * the SELECT order, so adding or moving a column shifts every index after it.
     */
    public synchronized ArrayList<PayedCardBasic> getAllPayedCard(FilterCardBasic filterCardBasic, boolean forSearch, boolean insertSaldo, FidelityProfilo.TypeOfUse typeOfUse) {
        ArrayList<PayedCardBasic> prepagataArrayList = null;
        Cursor cursor = null;
        try {
            String textToSearch = String.valueOf(filterCardBasic.getTextToSearch());
            StringBuilder query = new StringBuilder();
            query.append("SELECT ");
            query.append("tb_giftcard._id,");
            query.append("tb_giftcard.nome,");
            query.append("tb_giftcard.cognome,");
            query.append("tb_giftcard.card,");
            query.append("tb_giftcard.id_cassiere,");
            query.append("tb_giftcard.data_censita,");
            query.append("tb_giftcard.email,");
            query.append("tb_giftcard.bloccata,");
            query.append("tb_fidelity_profilo._id,");
            query.append("tb_fidelity_profilo.type_profilo,");
            query.append("tb_fidelity_profilo.descrizione,");
            query.append("tb_fidelity_profilo.prefisso,");
            query.append("tb_fidelity_profilo.sconto,");
            query.append("tb_fidelity_profilo.type_calcolo_punti,");
            query.append("tb_fidelity_profilo. id_aliquota,");
            query.append("tb_fidelity_profilo.riepilogo_fine_scontrino,");
            query.append("tb_fidelity_profilo.report_gift,");
            query.append("tb_fidelity_profilo.periodo_scadenza,");
            query.append("tb_fidelity_profilo.invio_email,");
            query.append("tb_fidelity_profilo.margini_punti,");
            query.append("tb_fidelity_profilo.profilo_default,");
            query.append("tb_fidelity_profilo.tipo_utilizzo_gift,");
            query.append("tb_fidelity_profilo.show_numero_card,");
            query.append("tb_fidelity_profilo.num_card_random");
            query.append(" FROM tb_giftcard");
            query.append(" INNER JOIN tb_fidelity_profilo ON tb_fidelity_profilo._id = tb_giftcard.id_profilo");
            // Matches on enum ordinals, so the stored values depend on the declaration order of
            // FidelityType. The same holds for TypeOfUse below.
            query.append(" WHERE tb_fidelity_profilo.type_profilo").append("=" + filterCardBasic.getFidelityType().ordinal());
            query.append(" AND ");
            // A search looks only for an exact card number and binds one argument. Otherwise the
            // five placeholders are bound in order to the same text, and the profile filter
            // applies.
            if (!forSearch) {
                query.append("(tb_giftcard.nome LIKE '%' || ? || '%'");
                query.append(" OR tb_giftcard.cognome");
                query.append(" OR tb_giftcard.nome || ' ' || tb_giftcard.cognome LIKE '%' || ? || '%'");
                query.append(" OR tb_giftcard.cognome || ' ' || tb_giftcard.nome LIKE '%' || ? || '%'");
                query.append(" OR tb_fidelity_profilo.descrizione LIKE '%' || ? || '%'");
                query.append(" OR tb_giftcard.card = ? ");
            } else {
                query.append("tb_giftcard.card = ? ");
            }
            if (!forSearch) {
                query.append(")");
                if (filterCardBasic.getFidelityProfilo() != null) {
                    query.append(" AND ");
                    query.append(" tb_fidelity_profilo._id=" + filterCardBasic.getFidelityProfilo().getId());
                }
            }
            if (typeOfUse != null) {
                query.append(" AND tb_fidelity_profilo.tipo_utilizzo_gift = ").append(typeOfUse.ordinal());
            }
            query.append(" ORDER BY tb_giftcard.card,tb_giftcard.nome,tb_giftcard.cognome");
            String[] searchArgs = forSearch
                    ? new String[]{textToSearch}
                    : new String[]{textToSearch, textToSearch, textToSearch, textToSearch, textToSearch};
            cursor = rawQuery(query.toString(), searchArgs);
            prepagataArrayList = new ArrayList<>();
            while (cursor.moveToNext()) {
                FidelityProfilo fid = new FidelityProfilo(cursor.getInt(8),
                        FidelityProfilo.FidelityType.traduceFidelity(cursor.getInt(9)),
                        cursor.getString(10), cursor.getString(11), cursor.getDouble(12),
                        cursor.getInt(13), cursor.getInt(14),
                        cursor.getInt(15) == 1,
                        cursor.getInt(16) == 1, cursor.getInt(17),
                        cursor.getInt(18), cursor.getInt(19),
                        cursor.getInt(20), cursor.getInt(21),
                        cursor.getInt(22), cursor.getInt(23));
                PayedCardBasic prepagata;
                // Any type other than GIFT_CARD is built as a Prepagata.
                if (filterCardBasic.getFidelityType() == FidelityProfilo.FidelityType.GIFT_CARD) {
                    prepagata = new GiftCard(cursor.getLong(0), cursor.getInt(4), cursor.getString(3), cursor.getString(1), cursor.getString(2), cursor.getString(5), fid,
                            cursor.getString(6), FidelityProfilo.FidelityType.GIFT_CARD, cursor.getInt(7));
                } else {
                    prepagata = new Prepagata(cursor.getLong(0), cursor.getInt(4), cursor.getString(3), cursor.getString(1), cursor.getString(2), cursor.getString(5), fid,
                            cursor.getString(6), FidelityProfilo.FidelityType.PREPAGATE, cursor.getInt(7));
                }
                prepagataArrayList.add(prepagata);
            }
            // Runs one history query per card to compute its balance.
            if (insertSaldo) {
                for (PayedCardBasic item : prepagataArrayList) {
                    item.updateSaldo(getGiftOperazioni(item.getId()));
                }
            }
        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return prepagataArrayList;

    }

    /**
     * Returns null on error and an empty list for a card with no history.
     */
    public synchronized ArrayList<ItemStoricoPayedCard> getGiftOperazioni(long idGift) {
        ArrayList<ItemStoricoPayedCard> list = null;
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT importo_operazione,data,operazione FROM tb_stoico_prepagata"
                    + " WHERE id_gift = ?", idGift);
            list = new ArrayList<>();
            while (cursor.moveToNext()) {
                list.add(new ItemStoricoPayedCard(idGift,
                        cursor.getDouble(0),
                        cursor.getString(1),
                        cursor.getInt(2)));
            }
        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    public synchronized ArrayList<Fidelity> getAllFidelities( FilterCardBasic condition,boolean only_tessera,boolean only_consenso_marketing){
        ArrayList<Fidelity> list = new ArrayList<>();
        Cursor cursor = null;
        try{
            // Every read below uses a fixed column index into this list, so any column added,
            // removed or reordered here shifts the mapping. The ifnull calls turn missing points
            // rows from the LEFT JOIN into 0.
            String select="SELECT tb_fidelity._id,tb_fidelity.id_cassiere, ifNull(tb_fidelity_punti.punti_usati,0), ifnull(tb_fidelity_punti.punti_totali,0),tb_fidelity.country_id,tb_fidelity.nome,tb_fidelity.cognome,tb_fidelity.sesso,tb_fidelity.data_nascita,tb_fidelity.indirizzo,tb_fidelity.cap,tb_fidelity.city,tb_fidelity.provincia,tb_fidelity.phone,tb_fidelity.email,tb_fidelity.id_professione,tb_fidelity.note,tb_fidelity.fidelity_card,tb_fidelity.cellulare,tb_fidelity.consenso_marketing,tb_fidelity.bloccata,tb_fidelity_profilo._id,tb_fidelity_profilo.type_profilo,tb_fidelity_profilo.descrizione,tb_fidelity_profilo.prefisso,tb_fidelity_profilo.sconto,tb_fidelity_profilo.type_calcolo_punti,tb_fidelity_profilo. id_aliquota,tb_fidelity_profilo.riepilogo_fine_scontrino,tb_fidelity_profilo.report_gift,tb_fidelity_profilo.periodo_scadenza,tb_fidelity_profilo.invio_email,tb_professione.descrizione,tb_fidelity_profilo.margini_punti,tb_fidelity_profilo.profilo_default,tb_fidelity_profilo.tipo_utilizzo_gift,tb_fidelity_profilo.show_numero_card,tb_fidelity_profilo.num_card_random FROM (tb_fidelity LEFT JOIN tb_fidelity_punti ON tb_fidelity_punti.id_fidelity = tb_fidelity._id)";
            if(condition!=null && condition.getFidelityProfilo()!=null){
                // The INNER JOIN drops fidelities without a matching profile. The profile filter
                // sits in the join condition, so only that profile's cards are returned.
                select+=" INNER JOIN tb_fidelity_profilo ON tb_fidelity_profilo._id = tb_fidelity.id_profilo AND tb_fidelity_profilo._id="+condition.getFidelityProfilo().getId();
            }else{
                select+=" INNER JOIN tb_fidelity_profilo ON tb_fidelity_profilo._id = tb_fidelity.id_profilo";
            }
            select+=" LEFT JOIN tb_professione ON tb_fidelity.id_professione = tb_professione._id";
            // search text is passed as bound arguments
            ArrayList<Object> args=new ArrayList<>();
            // The first placeholder is always the card number. The loop below must add exactly one
            // argument per extra placeholder, in order.
            String where=" WHERE (tb_fidelity.fidelity_card = UPPER(?)";
            // With no condition this is the only argument, so only an exact card match on an empty
            // string can be found.
            args.add(condition!=null ? String.valueOf(condition.getTextToSearch()) : "");
            if(!only_tessera && condition!=null){
                String text=String.valueOf(condition.getTextToSearch());
                where+=" OR tb_fidelity.nome LIKE '%' || ? || '%' OR tb_fidelity.cognome LIKE '%' || ? || '%'"+
                        " OR tb_fidelity.city LIKE '%' || ? || '%'"+
                        " OR tb_fidelity.phone LIKE '%' || ? || '%'"+
                        " OR tb_fidelity.cellulare LIKE '%' || ? || '%'"+
                        " OR tb_fidelity.indirizzo LIKE '%' || ? || '%'"+
                        " OR tb_fidelity_profilo.descrizione LIKE '%' || ? || '%'"+
                        " OR tb_fidelity.data_nascita = ?";
                // Eight is seven LIKE placeholders plus data_nascita. Change this count whenever a
                // placeholder is added or removed.
                for(int i=0;i<8;i++){
                    args.add(text);
                }
            }
            where+=")";
            // This is appended after the closing parenthesis so the consent filter applies to
            // every OR alternative, not just the last one.
            if(only_consenso_marketing){
                where+=" AND tb_fidelity.consenso_marketing = 1";
            }
            cursor=rawQuery(select+where+" ORDER BY tb_fidelity.fidelity_card,tb_fidelity.nome,tb_fidelity.cognome",args.toArray());

            while(cursor.moveToNext()){

                // Profile columns run from 21 to 37 but skip 32, which is
                // tb_professione.descrizione.
                FidelityProfilo fidelityProfilo=new FidelityProfilo(cursor.getInt(21),
                        FidelityProfilo.FidelityType.traduceFidelity(cursor.getInt(22)),
                        cursor.getString(23),
                        cursor.getString(24),
                        cursor.getDouble(25),
                        cursor.getInt(26),
                        cursor.getInt(27),
                        cursor.getInt(28)==1,
                        cursor.getInt(29)==1,
                        cursor.getInt(30),
                        cursor.getInt(31),
                        cursor.getInt(33),
                        cursor.getInt(34),
                        cursor.getInt(35),
                        cursor.getInt(36),
                        cursor.getInt(37));

                // Index 32 (profession description) is passed before note, and id_professione (15)
                // comes later. This order follows the constructor, not the SELECT.
                list.add(new Fidelity(
                        cursor.getInt(0),
                        fidelityProfilo,
                        cursor.getInt(1),
                        cursor.getInt(2),
                        cursor.getInt(3),
                        getCountryById(cursor.getInt(4)),
                        cursor.getString(5),
                        cursor.getString(6),
                        cursor.getInt(7),
                        cursor.getString(8),
                        cursor.getString(9),
                        cursor.getString(10),
                        cursor.getString(11),
                        cursor.getString(12),
                        cursor.getString(13),
                        cursor.getString(14),
                        cursor.getString(32),
                        cursor.getString(16),
                        cursor.getString(17),
                        cursor.getString(18),
                        cursor.getInt(15),
                        cursor.getInt(19),
                        cursor.getInt(20)
                ));
            }
        }catch(Exception ex){
            manageError(ex);
            // Callers must handle null, which means an error. An empty list means no matches.
            return null;
        }finally{
            if(cursor!=null){
                cursor.close();
            }
        }
        return list;
    }

    public ArrayList<Cliente> getAllClienti(String textToSearch, int limit) {
        return getAllClienti(textToSearch, limit, false);
    }

    public ArrayList<Cliente> getAllClienti(String textToSearch, int limit, boolean onlyOpenPending) {
        ArrayList<Cliente> customers = new ArrayList<>();
        Cursor cursor = null;
        try {
            StringBuilder query = ClientiTable.query();
            query.append(" WHERE (");
            query.append("ragione_sociale").append(" LIKE '%' || ? || '%'");
            query.append(" OR ").append("nome").append(" LIKE '%' || ? || '%'");
            query.append(" OR ").append("cognome").append(" LIKE '%' || ? || '%'");
            query.append(" OR ").append("piva").append(" LIKE '%' || ? || '%'");
            query.append(" OR ").append("cf").append(" LIKE '%' || ? || '%'");
            query.append(" OR ").append("phone").append(" LIKE '%' || ? || '%'");
            query.append(" OR ").append("email").append(" LIKE '%' || ? || '%'");
            query.append(" OR ").append("city").append(" LIKE '%' || ? || '%'");
            query.append(" OR ").append("provincia").append(" LIKE '%' || ? || '%'");
            query.append(")");
            // only customers with sales still waiting for an invoice
            if (onlyOpenPending) {
                query.append(" AND ").append("_id").append(" IN (");
                query.append("SELECT DISTINCT ").append("id_cliente");
                query.append(" FROM ").append("tb_venban");
                // Sales with id_cliente 0 or less are excluded, so this only picks real customers.
                query.append(" WHERE ").append("id_cliente").append(" > 0");
                query.append(" AND ").append("segue_fattura").append(" = 1");
                query.append(" AND ").append("invoiced").append(" = 0");
                query.append(")");
            }
            query.append(" ORDER BY ").append("ragione_sociale");
            if (limit > 0) {
                // A limit of zero or less leaves the result uncapped.
                query.append(" LIMIT ").append(limit);
            }
            // The array size must equal the nine LIKE placeholders above. A null search text
            // becomes the literal "null".
            Object[] args = new Object[9];
            Arrays.fill(args, String.valueOf(textToSearch));
            cursor = rawQuery(query.toString(), args);
            while(cursor.moveToNext()) {
                // Each customer triggers two more queries, one for its administrative references
                // and one for its destinations.
                customers.add(ClientiTable.cursorQuery(
                        cursor,
                        getRiferimentiAmministrativiByCliente(cursor.getInt(0)),
                        getDestinazioniBy(cursor.getInt(0))));
            }
        } catch (Exception e) {
            manageError(e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return customers;
    }

    // 0 deleted, -9 still referenced, -6 not deleted or error
    public synchronized int deletePayedCard(PayedCardBasic card) {
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT _id FROM tb_stoico_prepagata WHERE id_gift= ?", card.getId());
            // Any usage row blocks the delete and returns -9. Nothing is removed in that case.
            if (cursor.getCount() > 0) {
                return -9;
            }
            if (getWritableDatabase().delete(
                    "tb_giftcard",
                    "_id=" + card.getId(), null) > 0) {
                // A delete that removes zero rows falls through to -6, the same code as an error.
                return 0;
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -6;
    }

    // 0 deleted, -9 still referenced, -6 not deleted or error
    public synchronized int deleteFidelity(Fidelity fidelity) {
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT _id FROM tb_venban WHERE id_fidelity = ?", fidelity.getId());
            if (cursor.getCount() > 0) {
                return -9;
            }
            if (getWritableDatabase().delete("tb_fidelity", "_id=" + fidelity.getId(), null) > 0) {
                // Points rows are removed only after the fidelity row itself was deleted.
                getWritableDatabase().delete("tb_fidelity_punti", "id_fidelity=" + fidelity.getId(), null);
                return 0;
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -6;
    }

    // 0 deleted, -9 still referenced, -6 not deleted or error
    public synchronized int deleteClientePrenotazione(ClientePrenotazione clientePrenotazione) {
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT _id FROM tb_tavoli WHERE id_cliente_asporto= ? LIMIT 1", clientePrenotazione.getId());
            if (cursor.getCount() > 0) {
                return -9;
            }
            // The first cursor is closed before it is reassigned. The finally block only closes
            // the last one.
            cursor.close();
            cursor = rawQuery("SELECT _id FROM tb_prenotazioni WHERE id_cliente= ? LIMIT 1", clientePrenotazione.getId());
            if (cursor.getCount() > 0) {
                return -9;
            }
            if (getWritableDatabase().delete(
                    "tb_clienti_prenotazioni",
                    "_id=" + clientePrenotazione.getId(), null) > 0) {
                return 0;
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -6;
    }

    // 0 deleted, -9 still referenced, -6 not deleted or error
    public synchronized int deleteCliente(Cliente cliente) {
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT _id FROM tb_venban WHERE id_cliente= ? LIMIT 1", cliente.getId());
            if (cursor.getCount() > 0) {
                return -9;
            }
            // The first cursor is closed here because reassigning it would otherwise leave it
            // open.
            cursor.close();
            cursor = rawQuery("SELECT _id FROM tb_fatture WHERE id_cliente= ? LIMIT 1", cliente.getId());
            if (cursor.getCount() > 0) {
                return -9;
            }
            if (getWritableDatabase().delete(
                    "tb_clienti",
                    "_id=" + cliente.getId(), null) > 0) {
                return 0;
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -6;
    }

    public Country getCountryById(int id) {
        Cursor cursor = null;
        Country country = null;
        try {
            cursor = rawQuery(CountryTable.select().append(" WHERE ").append("_id").append("= ?").toString(),id);
            // If more than one row matched, the last one wins. No row leaves the result null.
            while(cursor.moveToNext()){
                country=CountryTable.cursor(cursor);
            }
            return country;
        }catch(Exception ex){
            manageError(ex);
            return null;
        }finally{
            if(cursor!=null){
                cursor.close();
            }
        }
    }

    public ArrayList<Country> getCountries() {
        ArrayList<Country> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = rawQuery(CountryTable.select().toString());
            while (cursor.moveToNext()) {
                list.add(CountryTable.cursor(cursor));
            }
        } catch (Exception ex) {
            manageError(ex);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public ArrayList<ClientePrenotazione> getClientiPrenotazioniByText(String textToSearch, String type) {
        ArrayList<ClientePrenotazione> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            String query= ClientiPrenotazioniTable.select() + " WHERE (" +
            "name LIKE '%' || ? || '%'" +
            " OR surname LIKE '%' || ? || '%')" +
            " AND tipo=?" +
            " ORDER BY surname,name";
            // Blank text matches every row through '%' || text || '%', so the result is capped at
            // 1000 rows. A null text throws here, and the method then returns null.
            if(textToSearch.trim().isEmpty()){
                query+=" LIMIT 1000";
            }
            // Arguments follow placeholder order: name, surname, tipo.
            cursor = rawQuery(query, String.valueOf(textToSearch), String.valueOf(textToSearch), String.valueOf(type));
            while (cursor.moveToNext()) {
                list.add(ClientiPrenotazioniTable.cursor(cursor));
            }
        } catch (Exception ex) {
            manageError(ex);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public synchronized boolean deleteFatturaById(int id) {
        try {
            // True only when at least one row was deleted. An error also yields false.
            return getWritableDatabase().delete("tb_fatture", "_id=" + id, null) > 0;
        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }

    public Fattura getFatturaByIdVenban(long id) {
        Cursor cursor = null;
        Fattura fattura = null;
        try {
            String query = FattureTable.select().
                    append(" WHERE ").
                    append("id_venban").
                    append(" = ?").toString();
            cursor = rawQuery(query, id);
            // If several invoices reference the same sale, the last row read wins. The result is
            // null when nothing matches.
            while (cursor.moveToNext()) {
                fattura = FattureTable.cursor(cursor,
                        getDestinazioniByid(cursor.getLong(cursor.getColumnIndexOrThrow("id_destinazione"))),
                        getPagamentiFtpaBy(cursor.getInt(cursor.getColumnIndexOrThrow("id_pagamento_ftpa")))
                );
            }
        } catch (Exception e) {
            manageError(e);
            return null;
        } finally {
            if (cursor != null) cursor.close();
        }
        return fattura;
    }


    public Fattura getFatturabyId(long id) {
        Cursor cursor = null;
        Fattura fattura = null;
        try {
            String query = FattureTable.select().
                    append(" WHERE ").
                    append("_id").
                    append(" = ?").toString();
            cursor = rawQuery(query, id);
            while (cursor.moveToNext()) {
                fattura = FattureTable.cursor(cursor,
                        getDestinazioniByid(cursor.getLong(cursor.getColumnIndexOrThrow("id_destinazione"))),
                        getPagamentiFtpaBy(cursor.getInt(cursor.getColumnIndexOrThrow("id_pagamento_ftpa"))));
                // The client is loaded only for a nonzero client id. getFatturebyIds loads it for
                // every row.
                if (fattura.getIdCliente() != 0)
                    fattura.setCliente(getClienteById(fattura.getIdCliente()));
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return fattura;
    }

    public ArrayList<Fattura> getFatturebyIds(ArrayList<Integer> listIds) {
        Cursor cursor = null;
        ArrayList<Fattura> fatture = new ArrayList<>();
        try {
            String query = FattureTable.select().
                    append(" WHERE ").
                    append("_id").
                    append(" in (").
                    append(Utils.joinString(",", listIds, String::valueOf)).
                    append(")").toString();
            cursor = rawQuery(query);
            while (cursor.moveToNext()) {
                Fattura fattura;
                fattura = FattureTable.cursor(cursor,
                        getDestinazioniByid(cursor.getLong(cursor.getColumnIndexOrThrow("id_destinazione"))),
                        getPagamentiFtpaBy(cursor.getInt(cursor.getColumnIndexOrThrow("id_pagamento_ftpa"))));
                fattura.setCliente(getClienteById(fattura.getIdCliente()));
                fatture.add(fattura);
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return fatture;
    }

    public synchronized double getTotaleIvaByVenban(Venban vb) {
        double totale = 0;
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT " +
                    "tb_venbanrow.totale,tb_venbanrow.id_iva,tb_aliquote.aliquota,tb_venbanrow.id_prodotto" +
                    " FROM tb_venbanrow " +
                    "INNER JOIN tb_aliquote ON tb_venbanrow.id_iva = tb_aliquote._id " +
                    "WHERE id_venban=" + vb.getId() + " AND tb_venbanrow.tipo <> 'RE'");
            while (cursor.moveToNext()) {
                long id_prodotto = cursor.getLong(cursor.getColumnIndexOrThrow("id_prodotto"));
                // Rows flagged as excluded from the receipt add no tax. Rows with product id 0
                // skip the lookup. Return rows (tipo 'RE') are already filtered out by the query.
                if (id_prodotto != 0 && getEscludiScontrinoByProductId(id_prodotto))
                    continue;
                double imponibile = cursor.getDouble(cursor.getColumnIndexOrThrow("totale"));
                // This is the amount net of the rate, not the tax. A gross total of 122 at rate 22
                // gives 122 / 122 * 100 = 100, so the tax share below is 22.
                double iva = (imponibile / (cursor.getInt(cursor.getColumnIndexOrThrow("aliquota")) + 100)) * 100;

                // tax share = gross row total minus the amount net of the rate
                totale += Precision.round(Utils.substract(imponibile, Precision.round(iva, 2, BigDecimal.ROUND_HALF_UP)), 2, BigDecimal.ROUND_HALF_UP);
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return totale;
    }

    public boolean executePrint(Venban vendita) {
        Cursor cursor = null;
        try {
            String query = "SELECT " +
                    "IFNULL(tb_prodotti.escludi_fiscale,0) as escludi,tb_venbanrow.tipo " +
                    "FROM tb_venbanrow " +
                    "LEFT JOIN tb_prodotti ON tb_venbanrow.id_prodotto = tb_prodotti._id " +
                    "WHERE tb_venbanrow.id_venban = " + vendita.getId() +
                    " AND (escludi = 0 OR tb_venbanrow.tipo IN('GVF','PVF')) LIMIT 1";
            cursor = rawQuery(query);
            // With LIMIT 1 the count is 0 or 1. The result is true when at least one row is not
            // fiscally excluded or is of type GVF/PVF. Rows without a matching product count as
            // not excluded through the LEFT JOIN and IFNULL.
            return cursor.getCount() != 0;
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return false;
    }

    public synchronized double getTotaleEsclusoFiscale(Venban vendita) {
        Cursor cursor = null;
        double totale = 0;
        try {
            cursor = rawQuery("SELECT SUM(tb_venbanrow.totale) " +
                    "FROM tb_venbanrow " +
                    "INNER JOIN tb_prodotti ON tb_venbanrow.id_prodotto = tb_prodotti._id " +
                    "WHERE id_venban= ? AND tb_prodotti.escludi_fiscale = 1", vendita.getId());
            // A SUM without GROUP BY yields a single row, and the loop reads that value.
            if (cursor.getCount() == 0) return 0;
            while (cursor.moveToNext()) {
                totale = cursor.getDouble(0);
            }
        } catch (Exception e) {
            manageError(e);
            return 0;
        } finally {
            if (cursor != null) cursor.close();
        }
        return totale;
    }

    public double getTotaleResoByTavoloAndConto(int id_tavolo, int id_sala, int nconto) {
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT SUM(tb_movimenti_risto.totale) FROM tb_movimenti_risto " +
                            "WHERE tipo = 'RE' AND id_tavolo = ? AND id_sala = ?  AND nconto = ?"
                    , id_tavolo, id_sala, nconto);
            while (cursor.moveToNext()) {
                // Only the first row is used, rounded to two decimals. With no row the method
                // returns 0.
                return Precision.round(cursor.getDouble(0), 2, BigDecimal.ROUND_HALF_UP);
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return 0;
    }

    public synchronized ArrayList<RF_ItemCategorie> getItemsRFCategorie(FilterRapportoFinanziario filter) {
        Cursor cursor = null;
        ArrayList<RF_ItemCategorie> l = new ArrayList<>();
        try {
            String query = "SELECT tb_categorie._id,tb_categorie.descrizione as categoria,SUM(tb_venbanrow.qty) as pezzi,SUM(tb_venbanrow.totale) as totale," +
                    "tb_venbanrow.id_venban AS venbanFilter FROM tb_venbanrow " +
                    "INNER JOIN tb_prodotti on tb_venbanrow.id_prodotto = tb_prodotti._id " +
                    "INNER JOIN tb_categorie ON tb_prodotti.id_categoria = tb_categorie._id " +
                    "WHERE tb_venbanrow.id_venban IN (SELECT tb_venban._id FROM tb_venban WHERE tb_venban.completed = 1 " + whereClouseVenbanRapporto(filter, true, true) + ")" +
                    ((filter.getIdCassiere() > 0 || filter.getIdCameriere() == 0) ? "" : " AND tb_venbanrow.id_cameriere = " + filter.getIdCameriere()) +
                    " GROUP BY tb_categorie._id" +
                    (filter.filterByCat() ? (" HAVING tb_categorie._id IN (" + Utils.joinString(",", filter.getIdCategorie(), String::valueOf) + ")") : "") +
                    " ORDER BY totale desc,tb_categorie.descrizione";
            cursor = rawQuery(query);
            String categoriaCurs = "";
            while (cursor.moveToNext()) {
                String cat = "";
                // The category name is filled only when it differs, case-insensitively, from the
                // previous row. Adjacent rows with the same name get "".
                if (!categoriaCurs.equalsIgnoreCase(cursor.getString(1))) {
                    categoriaCurs = cursor.getString(1);
                    cat = cursor.getString(1);
                }
                l.add(new RF_ItemCategorie(cursor.getInt(0), cat, cursor.getDouble(2), cursor.getDouble(3)));
            }
        } catch (Exception e) {
            manageError(e);
            // On error this returns null, not an empty list.
            return null;
        } finally {
            if (cursor != null) cursor.close();
        }
        return l;
    }


    public synchronized ArrayList<RF_ItemFidelityCard> getItemsRFFidelityCard(FilterRFFidelity filter) {
        Cursor cursor = null;
        ArrayList<RF_ItemFidelityCard> l = new ArrayList<>();
        try {
            String query = "";
            // Column order is fixed: 0 is quantity, 1 is total and 2 onward is the grouping value.
            // The reader below fetches by index, so a change here must match it.
            switch (filter.getTipoStatistica()) {
                case FidelityCard:
                    query += "SELECT Sum(tb_venbanrow.qty),Sum(tb_venbanrow.totale),tb_fidelity.fidelity_card,tb_fidelity.nome,tb_fidelity.cognome";
                    break;
                case City:
                    query += "SELECT Sum(tb_venbanrow.qty),Sum(tb_venbanrow.totale),tb_fidelity.city";
                    break;
                case Age:
                    // Birth dates are read as dd/mm/yyyy by substring position and rebuilt as
                    // yyyy-mm-dd. Age is the year difference minus one while today's month-day is
                    // still before the birthday, so someone born in 1990 whose birthday has not
                    // yet come this year is 33, not 34.
                    query += "SELECT Sum(tb_venbanrow.qty),Sum(tb_venbanrow.totale),(strftime('%Y','now') - strftime('%Y',date(substr(tb_fidelity.data_nascita,7,4) || '-' || substr(tb_fidelity.data_nascita,4,2) || '-' || substr(tb_fidelity.data_nascita,1,2)))) -(strftime('%m-%d','now') < strftime('%m-%d',date(substr(tb_fidelity.data_nascita,7,4) || '-' || substr(tb_fidelity.data_nascita,4,2) || '-' || substr(tb_fidelity.data_nascita,1,2))))AS eta";
                    break;
                case Professione:
                    query += "SELECT Sum(tb_venbanrow.qty),Sum(tb_venbanrow.totale),IFNULL(tb_professione.descrizione,'Altro')";
                    break;
                case Nazione:
                    query += "SELECT Sum(tb_venbanrow.qty),Sum(tb_venbanrow.totale),tb_countries.short_name";
                    break;
                case Provincia:
                    query += "SELECT Sum(tb_venbanrow.qty),Sum(tb_venbanrow.totale),tb_fidelity.provincia";
                    break;
                case Genere:
                    query += "SELECT Sum(tb_venbanrow.qty),Sum(tb_venbanrow.totale),tb_fidelity.sesso";
                    break;
                case ProfiloFidelity:
                    query += "SELECT Sum(tb_venbanrow.qty),Sum(tb_venbanrow.totale),tb_fidelity_profilo.descrizione";
                    break;
                default:
                    query += "SELECT Sum(tb_venbanrow.qty),Sum(tb_venbanrow.totale),";
                    break;
            }
            query += ",tb_venban._id as venbanFilter ";

            query +=
                    " FROM tb_venban INNER JOIN tb_venbanrow ON tb_venban._id=tb_venbanrow.id_venban " +
                            "inner join tb_fidelity on tb_venban.id_fidelity=tb_fidelity._id";

            // Extra joins are added only for the statistic that needs them. The inner joins drop
            // cards with no profile or country. The LEFT join keeps cards with no profession, and
            // those count as 'Altro'.
            if (filter.getTipoStatistica() == RFTabFidelityCard.TIPO_STATISTICA.ProfiloFidelity)
                query += " inner join tb_fidelity_profilo ON tb_fidelity.id_profilo=tb_fidelity_profilo._id";

            if (filter.getTipoStatistica() == RFTabFidelityCard.TIPO_STATISTICA.Nazione)
                query += " inner join tb_countries ON tb_fidelity.country_id=tb_countries._id";

            if (filter.getTipoStatistica() == RFTabFidelityCard.TIPO_STATISTICA.Professione)
                query += " LEFT join tb_professione ON tb_fidelity.id_professione=tb_professione._id";

            query += " WHERE tb_venban.completed = 1";

            // Type 0 filters by date range. Any other type takes only sales with rf_printed = 0.
            if (filter.getTypeOf() == 0/*storico*/)
                query += " AND date(tb_venban.data) BETWEEN '" + filter.getDalPeriodo() + "' AND '" + filter.getAlPeriodo() + "'";
            else
                query += " AND tb_venban.rf_printed = 0";

            // Blank birth dates are excluded so they do not form a bogus age group.
            if (filter.getTipoStatistica() == RFTabFidelityCard.TIPO_STATISTICA.Age)
                query += " AND Length(trim(tb_fidelity.data_nascita)) > 0";

            if (filter.getdalOra() != 0 || filter.getAlOra() != 0)
                query+=" AND cast(strftime('%H%M%S',tb_venban.data) AS INTEGER) BETWEEN "+filter.getdalOra()+"0000 AND "+filter.getAlOra()+"5959";

            // These movement types are always excluded. MOVIMENTOGESTIONALE also drops SC and FT,
            // SCONTRINO also drops MVG, and any other search type keeps only this base list.
            ArrayList<String> query_movArrayList = new ArrayList<>();
            query_movArrayList.add("RC");
            query_movArrayList.add("MVT");
            query_movArrayList.add("AN");
            query_movArrayList.add("ANG");

            switch (filter.getTipoRicercaMovimento()) {
                case MOVIMENTOGESTIONALE:
                    query_movArrayList.add("SC");
                    query_movArrayList.add("FT");
                    break;
                case SCONTRINO:
                    query_movArrayList.add("MVG");
                    break;
            }

            query += " AND tb_venban.tipo_movimento NOT IN ('" + Utils.joinString("','", query_movArrayList, s -> s) + "')";

            if (filter.getIdCassiere() != 0)
                query += " AND tb_venban.id_cassiere = " + filter.getIdCassiere();

            // Age, Nazione and Genere add no ORDER BY, so their rows come in SQLite's grouping
            // order.
            query += " GROUP BY ";

            switch (filter.getTipoStatistica()) {
                case FidelityCard:
                    query += "tb_fidelity.fidelity_card";
                    query += " order by tb_fidelity.cognome,tb_fidelity.nome,tb_fidelity.fidelity_card";
                    break;
                case City:
                    query += "tb_fidelity.city";
                    query += " order by tb_fidelity.city";
                    break;
                case Age:
                    query += "eta";
                    break;
                case Professione:
                    query += "tb_professione.descrizione";
                    query += " order by tb_professione.descrizione";
                    break;
                case Nazione:
                    query += "tb_fidelity.country_id";
                    break;
                case Provincia:
                    query += "tb_fidelity.provincia";
                    query += " order by tb_fidelity.provincia";
                    break;
                case Genere:
                    query += "tb_fidelity.sesso";
                    break;
                case ProfiloFidelity:
                    query += "tb_fidelity.id_profilo";
                    query += " order by tb_fidelity_profilo.descrizione";
                    break;
            }

            cursor = rawQuery(query);
            RF_ItemFidelityCard item = null;
            while (cursor.moveToNext()) {
                switch (filter.getTipoStatistica()) {
                    case FidelityCard:
                        item = new RF_ItemFidelityCard(cursor.getString(2), cursor.getString(3) + " " + cursor.getString(4), cursor.getFloat(0), cursor.getFloat(1));
                        break;
                    case City:
                    case Age:
                    case Professione:
                    case Provincia:
                    case ProfiloFidelity:
                        // An empty grouping value is shown as 'Altro'.
                        item = new RF_ItemFidelityCard("", cursor.getString(2).isEmpty()?"Altro":cursor.getString(2), cursor.getFloat(0), cursor.getFloat(1));
                        break;
                    case Nazione:
                        // A country id of 0 is shown as 'Altro'. Any other id is resolved to its
                        // description.
                        item = new RF_ItemFidelityCard("", cursor.getInt(2) == 0 ? "Altro" : getCountryById(cursor.getInt(2)).getDescription(), cursor.getFloat(0), cursor.getFloat(1));
                        break;
                    case Genere:
                        // Sex is stored as the ordinal of Fidelity.SESSO. A stored value outside
                        // that range throws and ends in the catch.
                        item = new RF_ItemFidelityCard("", (Fidelity.SESSO.values()[cursor.getInt(2)].toString()), cursor.getFloat(0), cursor.getFloat(1));
                        break;
                }
                if (item != null) l.add(item);
            }
        } catch (Exception e) {
            manageError(e);
            return null;
        } finally {
            if (cursor != null) cursor.close();
        }
        return l;
    }

    /**
     * Returns product totals grouped by product, plus, in ristorazione, 'O' rows with positive qty
     * grouped by description. Returns an empty list when nothing matches and null on error.
     */
    public ArrayList<RF_ItemProdotti> getItemsRFProdotti(FilterRapportoFinanziario filter) {
        String sql;
        Cursor cursor = null;
        ArrayList<RF_ItemProdotti> items = new ArrayList<>();
        try {
            sql = "SELECT tb_prodotti.id_categoria,tb_prodotti.codice,tb_prodotti.descrizione," +
                    "SUM(tb_venbanrow.qty) as pezzi,SUM(tb_venbanrow.totale) as totale," +
                    "tb_venbanrow.id_venban as venbanFilter " +
                    " FROM tb_venbanrow INNER JOIN tb_prodotti" +
                    " on tb_venbanrow.id_prodotto = tb_prodotti._id" +
                    " WHERE tb_venbanrow.id_venban IN (" +
                    "SELECT tb_venban._id" +
                    " FROM tb_venban" +
                    " WHERE tb_venban.completed = 1 " +
                    whereClouseVenbanRapporto(filter, true, true) + ")";
            // The cashier filter wins: the waiter filter is added only when no cashier is selected
            // and a waiter id is set. Both conditions go after the closing parenthesis of the IN
            // subquery, so they filter sale rows, not whole sales.
            if (filter.getIdCassiere() <= 0 && 0 != filter.getIdCameriere()) {
                sql += " AND tb_venbanrow.id_cameriere = " + filter.getIdCameriere();
            }
            if (filter.filterByCat()) {
                sql += " AND tb_venbanrow.id_prodotto IN (" + filter.getFilterIdProd() + ")";
            }
            sql += " GROUP BY tb_venbanrow.id_prodotto ORDER BY totale desc," +
                    "tb_prodotti.descrizione,tb_prodotti.codice";
            cursor = rawQuery(sql);
            while (cursor.moveToNext()) {
                items.add(new RF_ItemProdotti(
                        cursor.getInt(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getDouble(3),
                        cursor.getDouble(4)));
            }
            // in ristorazione aggiunge anche le righe di tipo 'O', raggruppate per descrizione
            if (WycashApplication.getAo(mContext).isRistorazione()) {
                sql = "SELECT tb_venbanrow.desc_prodotto," +
                        "SUM(tb_venbanrow.qty) as pezzi,SUM(tb_venbanrow.totale) as totale," +
                        "tb_venbanrow.id_venban as venbanFilter" +
                        " from tb_venbanrow" +
                        " WHERE tb_venbanrow.id_venban IN (" +
                        "SELECT tb_venban._id" +
                        " FROM tb_venban" +
                        " WHERE tb_venban.completed = 1 " +
                        whereClouseVenbanRapporto(filter, true, true) + ")";
                if (filter.getIdCassiere() <= 0 && 0 != filter.getIdCameriere()) {
                    sql += " AND tb_venbanrow.id_cameriere = " + filter.getIdCameriere();
                }
                if (filter.filterByCat()) {
                    sql += " AND tb_venbanrow.id_prodotto IN (" + filter.getFilterIdProd() + ")";
                }
                sql += " AND tb_venbanrow.qty > 0 AND tipo='O'";
                sql += " GROUP BY tb_venbanrow.desc_prodotto ORDER BY totale desc," +
                        "tb_venbanrow.desc_prodotto";
                // Close the first cursor before reusing the variable; finally only closes the last
                // one.
                cursor.close();
                cursor = rawQuery(sql);
                while (cursor.moveToNext()) {
                    items.add(new RF_ItemProdotti(
                            -1,
                            "",
                            cursor.getString(0),
                            cursor.getDouble(1),
                            cursor.getDouble(2)));
                }
            }
            return items;
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (null != cursor)
                cursor.close();
        }
        // Reached only after an exception; callers must handle null.
        return null;
    }

    //Permette di sapere se presente un listino con id diverso da quello del listino e stessa descrizione
    public boolean checkExistsListino(Listino listino) {
        Cursor cursor = null;
        try {
            String[] params = new String[]{listino.getDescrizione()};
            StringBuilder query = ListiniTable.select()
                    .append(" WHERE ")
                    .append("descrizione")
                    .append(" = ?");
            if (listino.getId() != 0) {
                params = new String[]{listino.getDescrizione(), String.valueOf(listino.getId())};
                query.append(" AND ")
                        .append("_id")
                        .append(" <> ?");
            }
            cursor = rawQuery(query.toString(), params);
            if (cursor.getCount() > 0)
                return true;
        } catch (Exception e) {
            manageError(e);
            // An error counts as "exists", so the caller refuses the save.
            return true;
        } finally {
            if (null != cursor)
                cursor.close();
        }
        return false;
    }

    //Permette di sapere se presente un altro barcode con id diverso e con stesso codice
    public boolean checkExistsBarcode(Barcode barcode, Prodotto prodotto) {
        Cursor cursor = null;
        try {
            if (barcode.getId() == 0) {
                cursor = rawQuery("SELECT _id" +
                        " FROM tb_barcode" +
                        " WHERE barcode = ?", barcode.getBarcode());
                if (cursor.getCount() > 0)
                    return true;
            } else {
                // A saved barcode on a tabacchi product is never reported as a duplicate. prodotto
                // is read only in this branch.
                if (prodotto.getTabacchi()) return false;
                cursor = rawQuery("SELECT _id" +
                        " FROM tb_barcode" +
                        " WHERE barcode = ?" +
                        " AND _id <> ? ", barcode.getBarcode(), barcode.getId());
                if (cursor.getCount() > 0)
                    return true;
            }
            return false;
        } catch (Exception e) {
            manageError(e);
            return true;
        } finally {
            if (null != cursor)
                cursor.close();
        }
    }

    /**
     * Returns the id of a category with the same description under the same parent. It returns -1
     * when there is none or on error, so -1 does not tell "free" from "failed".
     */
    public int checkExistsRaggruppamento(Categoria categoria) {
        Cursor cursor = null;
        try {
            String[] param = new String[]{categoria.getDescrizione(), String.valueOf(categoria.getIdPadre())};
            StringBuilder sql = new StringBuilder("SELECT _id FROM tb_categorie" +
                    " WHERE descrizione = ? " +
                    " AND id_padre = ? ");
            if (0 != categoria.getId()) {
                param = new String[]{categoria.getDescrizione(), String.valueOf(categoria.getIdPadre()), String.valueOf(categoria.getId())};
                sql.append(" AND _id <> ? ");
            }
            cursor = rawQuery(sql.toString(), param);
            if (cursor.moveToNext())
                return cursor.getInt(0);
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (null != cursor)
                cursor.close();
        }
        return -1;
    }

    public boolean checkExistsRaggruppamentoTallon(RaggruppamentoTallon raggruppamentoTallon) {
        Cursor cursor = null;
        try {
            String[] addParam = new String[]{raggruppamentoTallon.getDescrizione()};
            String sql = "SELECT _id FROM tb_raggruppamento_tallon" +
                    " WHERE descrizione = ?";
            if (0 != raggruppamentoTallon.getId()) {
                addParam = new String[]{raggruppamentoTallon.getDescrizione(), String.valueOf(raggruppamentoTallon.getId())};
                sql = "SELECT _id FROM tb_raggruppamento_tallon" +
                        " WHERE descrizione = ?" +
                        " AND _id <> ?";
            }
            cursor = rawQuery(sql, addParam);
            if (cursor.getCount() > 0)
                return true;
        } catch (Exception e) {
            manageError(e);
            return true;
        } finally {
            if (null != cursor)
                cursor.close();
        }
        return false;
    }


    /**
     * Takes id_iva from the tabacchi product with the highest _id. Returns 0 when there is none or
     * on error.
     */
    public int getLastIdIvaTabacchi() {
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT id_iva" +
                    " FROM tb_prodotti" +
                    " WHERE tabacchi = 1 ORDER BY _id DESC LIMIT 1");
            if (cursor.moveToNext())
                return cursor.getInt(0);
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (null != cursor) cursor.close();
        }
        return 0;
    }

    public boolean checkExistSala(Sala sala) {
        Cursor cursor = null;
        try {
            String[] param = new String[]{sala.getDescrizione()};
            StringBuilder sql = new StringBuilder("SELECT _id" +
                    " FROM tb_sale" +
                    " WHERE descrizione = ?");
            if (0 != sala.getId()) {
                sql.append(" AND _id <> ? ");
                param = new String[]{sala.getDescrizione(), String.valueOf(sala.getId())};
            }
            cursor = rawQuery(sql.toString(), param);
            if (cursor.getCount() > 0)
                return true;
        } catch (Exception e) {
            manageError(e);
            return true;
        } finally {
            if (null != cursor)
                cursor.close();
        }
        return false;
    }

    public boolean checkExistTavolo(Tavolo tavolo) {
        Cursor cursor = null;
        try {
            // Only rows of type "T" are compared, matched on descrizione_originale within the same
            // sala.
            String[] param = new String[]{tavolo.getDescrizioneOriginale(), String.valueOf(tavolo.getIdSala()), "T"};
            StringBuilder sql = new StringBuilder("SELECT _id" +
                    " FROM tb_tavoli" +
                    " WHERE descrizione_originale = ?" +
                    " AND id_sala = ?" +
                    " AND type = ?");
            if (0 != tavolo.getId()) {
                sql.append(" AND _id <> ?");
                param = new String[]{tavolo.getDescrizioneOriginale(), String.valueOf(tavolo.getIdSala()), "T", String.valueOf(tavolo.getId())};
            }
            cursor = rawQuery(sql.toString(), param);
            if (cursor.getCount() > 0)
                return true;
        } catch (Exception e) {
            manageError(e);
            return true;
        } finally {
            if (null != cursor)
                cursor.close();
        }
        return false;
    }

    public synchronized int updateMostraComePulsanteByRaggruppamentoCategoria(int categoria, boolean visible) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("show_as_button", visible);

            // Hiding also clears preferito. Showing leaves preferito unchanged.
            if (!visible) {
                contentValues.put("preferito", false);
            }

            String where = "id_categoria = " + categoria;
            // The cached products for this category are dropped before the update is written.
            WycashApplication.removeProductsBy(categoria);
            int rowPr = getWritableDatabase().update("tb_prodotti", contentValues, where, null);
            // 0 = rows updated, -4 = no product in the category, -2 = error.
            return (rowPr > 0) ? 0 : -4;
        } catch (Exception e) {
            manageError(e);
        }
        return -2;
    }


    public synchronized int updateProdottoParam(ArrayList<Integer> categoryIDs, int mostrapulsante, int abilitato, int esclusoPreconto, int escludoFiscale, int preferito, int prodottoDaOrdinare, int wyDelivery, int prodottoPerTabacchi, int viewInChiudiCassa, int turnoImmediato, int conteggiaMaxOrdine) {
        try {
            ContentValues contentValues = new ContentValues();

            // A negative argument means "leave this column unchanged".
            if (abilitato >= 0) {
                contentValues.put("abilitato", abilitato);
            }
            if (esclusoPreconto >= 0) {
                contentValues.put("escludi_preconto", esclusoPreconto);
            }
            if (escludoFiscale >= 0) {
                contentValues.put("escludi_fiscale", escludoFiscale);
            }
            if (wyDelivery >= 0) {
                contentValues.put("wydelivery", wyDelivery);
            }
            if (prodottoDaOrdinare >= 0) {
                contentValues.put("showasbutton_order", prodottoDaOrdinare);
            }
            if (mostrapulsante >= 0) {
                contentValues.put("show_as_button", mostrapulsante);
            }
            if (prodottoPerTabacchi >= 0) {
                contentValues.put("tabacchi", prodottoPerTabacchi);
            }
            if (viewInChiudiCassa >= 0) {
                contentValues.put("check_chiusura", viewInChiudiCassa);
            }
            if (turnoImmediato >= 0) {
                contentValues.put("turno_immediato", turnoImmediato);
            }
            if (conteggiaMaxOrdine >= 0) {
                contentValues.put("conteggia_max_ordine", conteggiaMaxOrdine);
            }
            // When preferito is exactly -1 and the button is being hidden (mostrapulsante 0),
            // preferito is forced to 0 so a hidden product is not left as a favourite.
            if (mostrapulsante >= 0 || preferito >= 0) {
                if (preferito == -1 && mostrapulsante == 0) {
                    preferito = 0;
                }
                if (preferito >= 0) {
                    contentValues.put("preferito", preferito);
                }
            }

            // If every flag is negative, ContentValues stays empty and Android's update rejects it
            // with an exception, so the method returns -2 rather than -4.
            String where = "id_categoria IN (" + Utils.joinString(",", categoryIDs, String::valueOf) + ")";
            WycashApplication.clearProducts();
            // The platform cleanup runs before the update as a separate write, so a failing update
            // does not undo it.
            if (wyDelivery >= 0) {
                deletePlateformByCat(wyDelivery, categoryIDs);
            }

            int rowPr = getWritableDatabase().update("tb_prodotti", contentValues, where, null);
            // 0 = rows updated, -4 = no product matched the categories, -2 = error.
            return (rowPr > 0) ? 0 : -4;

        } catch (Exception e) {
            manageError(e);
            return -2;
        }
    }

    public boolean checkExistStpComanda(StpComanda stpComanda) {
        Cursor cursor = null;
        try {
            String[] param = new String[]{stpComanda.getDescrizione()};
            String sql = "SELECT _id FROM tb_stp_comande" +
                    " WHERE descrizione = ?";
            if (0 != stpComanda.getId()) {
                param = new String[]{stpComanda.getDescrizione(), String.valueOf(stpComanda.getId())};
                sql = "SELECT _id FROM tb_stp_comande" +
                        " WHERE descrizione = ?" +
                        "AND _id <> ? ";
            }
            cursor = rawQuery(sql, param);
            if (cursor.getCount() > 0)
                return true;
        } catch (Exception e) {
            manageError(e);
            return true;
        } finally {
            if (null != cursor)
                cursor.close();
        }
        return false;
    }


    /**
     * Numbers pick up from the last number used and skip names already taken in the sala. Example:
     * "Tavolo", num 1, qta 3, with "Tavolo 2" existing, creates Tavolo 1, 3 and 4. It stops at the
     * first failed insert, and tables already created stay. qta <= 0 creates nothing and returns
     * true.
     */
    public synchronized boolean creaMultiTavoli(int num, int qta, int salaSelected, String nomeTavoli) {
        int i = 0;
        ArrayList<Tavolo> tavoli = getTavoliByIdSala(salaSelected, false);
        if (tavoli != null && !tavoli.isEmpty()) {
            // Ordering continues from the last table in the list, or starts from 1 for an empty
            // sala.
            i = tavoli.get(tavoli.size() - 1).getOrdinamento();
        }
        while (qta > 0) {
            String desc = nomeTavoli + " " + num;
            i++;
            Tavolo t = new Tavolo(salaSelected, 0, 0, i, desc, "T", "", "", 0, null, 0L, 1, Tavolo.create1Conto());
            while (checkExistTavolo(t)) {
                t.setDescrizioneOriginale(nomeTavoli + " " + (++num));
            }
            if (!newTavolo(t))
                return false;
            ++num;
            qta--;
        }
        return true;
    }

    public boolean checkExistsCom(Commento node) {
        Cursor cursor = null;
        try {
            if (node.getId() == 0) {
                cursor = rawQuery("SELECT _id FROM tb_commenti" +
                        " WHERE descrizione =? ", node.getDescrizione());
                if (cursor.getCount() > 0)
                    return true;
            } else {
                cursor = rawQuery("SELECT _id FROM tb_commenti" +
                        " WHERE descrizione = ?" +
                        " AND _id <> ? ", node.getDescrizione(), node.getId());
                if (cursor.getCount() > 0)
                    return true;
            }
            return false;
        } catch (Exception e) {
            manageError(e);
            return true;
        } finally {
            if (null != cursor)
                cursor.close();
        }
    }

    public boolean checkExistsVar(Variante variante) {
        Cursor cursor = null;
        try {
            if (variante.getId() == 0) {
                cursor = rawQuery("SELECT _id FROM tb_varianti" +
                        " WHERE descrizione=?", variante.getDescrizione());
                if (cursor.getCount() > 0)
                    return true;
            } else {
                cursor = rawQuery("SELECT _id FROM tb_varianti" +
                        " WHERE descrizione= ?" +
                        " AND _id <> ?", variante.getDescrizione(), variante.getId());
                if (cursor.getCount() > 0)
                    return true;
            }
            return false;
        } catch (Exception e) {
            manageError(e);
            return true;
        } finally {
            if (null != cursor)
                cursor.close();
        }
    }

    /**
     * Returns null when the id is not found or on error.
     */
    public Listino getListinoById(final long idList) {
        Cursor cursor = null;
        try {
            cursor = rawQuery(ListiniTable.select()
                    .append(" WHERE ")
                    .append("_id")
                    .append(" = ?").toString(), idList);
            if (cursor.moveToNext())
                return ListiniTable.cursor(cursor);
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (null != cursor)
                cursor.close();
        }
        return null;
    }

    /**
     * Returns 0 both when no price row exists and on error, the same as a real price of 0. Only
     * the first row is read.
     */
    public double getImportoTabacco(long idProdotto) {
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT importo" +
                    " FROM cl_prezzi" +
                    " WHERE id_prodotto = ?", idProdotto);
            if (!cursor.moveToFirst())
                return 0;
            return cursor.getDouble(0);
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (null != cursor)
                cursor.close();
        }
        return 0;
    }

    public boolean oneListinoPresent() {
        Cursor cursor = null;
        try {
            cursor = rawQuery(ListiniTable.select().toString());
            // False both when there are no price lists and on error.
            return cursor.getCount() > 0;
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (null != cursor) cursor.close();
        }
        return false;
    }

    private String sqlListiniByDefaultAndDesc(boolean listinoDefaultFirst) {
        String sql = "";
        if (listinoDefaultFirst) {
            sql = "SELECT " +
                    "_id," +
                    "descrizione" +
                    ",0 as priority FROM tb_listini" +
                    " WHERE _id = (SELECT id_listino_vendita FROM tb_configurazione LIMIT 1)" +
                    " UNION SELECT " +
                    "_id," +
                    "descrizione" +
                    ",1 as priority FROM tb_listini" +
                    " WHERE _id <> (SELECT id_listino_vendita FROM tb_configurazione LIMIT 1) ";
        } else {
            sql = "SELECT _id," +
                    "descrizione" +
                    ",1 as priority FROM tb_listini";
        }
        // If tb_configurazione has no row, the subquery gives NULL and both "_id = NULL" and "_id
        // <> NULL" are unknown, so the default-first form returns no rows at all. The priority
        // column keeps the default list first, and the rest sort by description.
        return sql + " ORDER BY priority,descrizione";
    }

    public ArrayList<FasceAsporto> getFaceOrarieAsporto() {
        ArrayList<FasceAsporto> fasceAsportos = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Sorts by start time as an HHMM integer, e.g. 09:30 → 930 before 12:00 → 1200.
            // Returns null on error and an empty list when no slots exist.
            cursor = rawQuery(FasceOrarieAsportoTable.select()
                    .append(" ORDER BY ")
                    .append("cast(strftime('%H%M',")
                    .append("ora_inizio")
                    .append(") AS INTEGER) ASC").toString());
            while (cursor.moveToNext()) {
                fasceAsportos.add(FasceOrarieAsportoTable.cursor(cursor));
            }
            return fasceAsportos;
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (null != cursor) cursor.close();
        }
        return null;
    }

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
     * @param descrizione descrizione
     * @param idIgnor id pianificazione da ignorare es UPDATE
     * @return (boolean) presente si/no
     */
     public boolean pianificazioneDescIsPresent(String descrizione, long idIgnor) {
        Cursor cursor = null;
        try {
            // Both sides are trimmed, so names differing only in outer spaces count as equal. An
            // idIgnor of 0 or less checks every row, and an exception reports false.
            cursor = rawQuery(new StringBuilder("SELECT _id FROM tb_pianificazione_listini WHERE TRIM(descrizione) = ? ")
                    .append(idIgnor > 0 ? " AND _id <> " + idIgnor : "")
                    .toString(), descrizione.trim());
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

    public ArrayList<String> getAllListiniDesc() {
        ArrayList<String> listini = new ArrayList<>();
        Cursor c = null;

        try {
            c = rawQuery(sqlListiniByDefaultAndDesc(true));
            while (c.moveToNext()) {
                // Only the second column of each row, the description, is collected. Returns null
                // on error.
                listini.add(c.getString(1));
            }
        } catch (Exception e) {
            manageError(e);
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return listini;
    }

    public synchronized boolean checkIsertVoceGenerica(VenditaVoceGenerica vgen) {
        try {
            ContentValues tmp = new ContentValues();
            tmp.put("id_iva", vgen.getAliquotaIva().getId());
            tmp.put("descrizione", vgen.getVoceGenerica());
            // getIdVoceGenerica returns -1 both when the description is absent and when the query
            // fails, so a failed lookup is treated as "not found".
            int id = getIdVoceGenerica(vgen.getVoceGenerica());
            if (vgen.getId() > 0) {
                // An existing item is updated only when its new description is unused or belongs
                // to itself, so two rows never share a description. A negative id, or a rename
                // onto another item's description, returns false.
                if (vgen.getId() == id || id <= 0) {
                    getWritableDatabase().update("tb_voce_generica", tmp, "_id = " + vgen.getId(), null);
                    return true;
                }
            } else if (vgen.getId() == 0 && id <= 0) {
                id = (int) getWritableDatabase().insert("tb_voce_generica", null, tmp);
                vgen.setId(id);
                return id > 0;
            }
            return false;
        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }

    /**
     * Returns the id of the row with this description, creating it when absent. The VAT link is
     * overwritten only for a positive id_iva. Returns -1 if the insert fails and 0 on an
     * exception.
     */
    public synchronized int checkIsertVoceGenerica(String vgen, int id_iva) {
        int id = 0;
        try {
            ContentValues tmp = new ContentValues();
            tmp.put("id_iva", id_iva);
            id = getIdVoceGenerica(vgen);
            if (id > 0) {
                if (id_iva > 0) {
                    getWritableDatabase().update("tb_voce_generica", tmp, "_id = " + id, null);
                }
                return id;
            } else {
                tmp.put("descrizione", vgen);
                id = (int) getWritableDatabase().insert("tb_voce_generica", null, tmp);
            }
        } catch (Exception e) {
            manageError(e);
            return 0;
        }

        return id;

    }

    public int getIdVoceGenerica(String descrizione) {
        String SQL = "SELECT _id FROM tb_voce_generica WHERE descrizione = ? LIMIT 1";
        Cursor c = null;
        int id = -1;
        try {
            c = rawQuery(SQL, descrizione);
            if (c.moveToFirst()) {
                id = c.getInt(0);
            }

        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return id;
    }

    public synchronized boolean deleteVoceGenerica(int id_voce) {
        try {
            int res = getWritableDatabase().delete("tb_voce_generica", "_id = " + id_voce, null);
            return res > 0;
        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }

    /**
     * Returns null both when no row has this id and on error.
     */
    public VenditaVoceGenerica getVoceGenerica(int id) {
        Cursor c = null;
        try {
            String sql = "SELECT " +
                    "tb_voce_generica._id," +
                    "tb_voce_generica.descrizione," +
                    "IFNULL(tb_aliquote._id,0)," +
                    "IFNULL(tb_aliquote.descrizione,'NO ALI')," +
                    "IFNULL(tb_aliquote.aliquota,1)," +
                    "IFNULL(tb_aliquote.reparto,'')," +
                    "IFNULL(tb_aliquote.natura,0)," +
                    "IFNULL(tb_aliquote.classificazione,0) " +
                    "FROM tb_voce_generica LEFT JOIN tb_aliquote" +
                    " ON tb_voce_generica.id_iva = " +
                    "tb_aliquote._id" +
                    " WHERE tb_voce_generica._id = ? " +
                    " ORDER BY tb_voce_generica.descrizione";
            c = rawQuery(sql, id);
            if (c.moveToNext()) {
                return new VenditaVoceGenerica(
                        c.getInt(0),
                        c.getString(1),
                        new AliquotaIva(c.getInt(2), c.getString(3), c.getInt(4), c.getInt(5), c.getString(6), c.getInt(7)),
                        1.0
                );
            }

        } catch (Exception e) {
            manageError(e);
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return null;
    }

    public synchronized ArrayList<VenditaVoceGenerica> getVoceGeneriche() {
        return getVoceGeneriche(0);
    }

    /**
     * count bounds the seeding recursion. With an empty table, at most four default items are
     * attempted, then the empty list is returned. Recursion re-enters this synchronized method on
     * the same thread, which Java allows.
     */
    private synchronized ArrayList<VenditaVoceGenerica> getVoceGeneriche(int count) {
        ArrayList<VenditaVoceGenerica> lista = new ArrayList<>();
        Cursor c = null;
        try {
            String sql = "SELECT " +
                    "tb_voce_generica._id," +
                    "tb_voce_generica.descrizione," +
                    "IFNULL(tb_aliquote._id,0)," +
                    "IFNULL(tb_aliquote.descrizione,'NO ALI')," +
                    "IFNULL(tb_aliquote.aliquota,1)," +
                    "IFNULL(tb_aliquote.reparto,'')," +
                    "IFNULL(tb_aliquote.natura,0)," +
                    "IFNULL(tb_aliquote.classificazione,0) " +
                    "FROM tb_voce_generica LEFT JOIN tb_aliquote" +
                    " ON tb_voce_generica.id_iva = tb_aliquote._id" +
                    " ORDER BY tb_voce_generica.descrizione";
            c = rawQuery(sql);
            while (c.moveToNext()) {
                lista.add(
                        new VenditaVoceGenerica(
                                c.getInt(0),
                                c.getString(1),
                                new AliquotaIva(c.getInt(2), c.getString(3), c.getInt(4), c.getInt(5), c.getString(6), c.getInt(7)),
                                1.0
                        )
                );
            }

            // No generic item yet: create a default one (at most a few attempts) and reload
            if (lista.isEmpty() && count < 4) {
                // A 10% rate is reused if present, otherwise created. If creating it fails, the
                // item is still inserted, with whatever id newAliquotaIva returned.
                AliquotaIva aliquotaIva = getAliquotaIvaByIdPerc(10);
                if (aliquotaIva == null) {
                    aliquotaIva = new AliquotaIva(0, "Aliquota 10%", 10, 1, "Nessuna", 0);
                    int id_iva = newAliquotaIva(aliquotaIva);
                    aliquotaIva.setId(id_iva);
                }
                checkIsertVoceGenerica("Voce generica", aliquotaIva.getId());
                return getVoceGeneriche(count + 1);
            }

        } catch (Exception e) {
            manageError(e);
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return lista;
    }

    public synchronized boolean creaListini(Listino listino) {
        try {
            // Returns false for a price list that already exists and when the insert fails.
            if (checkExistsListino(listino)) {
                return false;
            }

            ContentValues tmp = new ContentValues();
            tmp.put("descrizione", listino.getDescrizione());
            long lines = getWritableDatabase().insert("tb_listini", null, tmp);
            return lines != -1;

        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }

    public synchronized boolean associazioneProdotto(int idStpComanda, long idProdotto) {
        try {

            ContentValues tmp = new ContentValues();
            tmp.put("id_stp_comanda", idStpComanda);
            tmp.put("id_prodotto", idProdotto);

            // CONFLICT_REPLACE makes re-linking an already linked pair replace the row rather than
            // fail, when the table has a unique constraint on it.
            long cod = getWritableDatabase().insertWithOnConflict("tb_stp_prodotti", null, tmp, SQLiteDatabase.CONFLICT_REPLACE);

            return cod != -1;

        } catch (Exception e) {
            manageError(e);
        }

        return false;
    }

    /**
     * Returns true whatever the number of rows removed. False only on exception.
     */
    public synchronized boolean associazioneDelete(int idStpComanda) {
        try {

            getWritableDatabase().delete("tb_stp_prodotti", "id_stp_comanda=" + idStpComanda, null);
            return true;
        } catch (Exception e) {

            manageError(e);
        }

        return false;
    }

    public synchronized boolean associazioneDeletebyProd(long id_prod) {
        try {

            getWritableDatabase().delete("tb_stp_prodotti", "id_prodotto=" + id_prod, null);
            return true;
        } catch (Exception e) {

            manageError(e);
        }

        return false;
    }

    public synchronized boolean copiaTastiFunzioniCassieri(List<Integer> cassieri, Cassiere cassiere) {
        try {
            // Source keys are read once, before any delete. A source cashier that also appears in
            // the target list therefore gets its own keys back. Nothing runs in a transaction, so
            // an exception leaves earlier cashiers already replaced.
            ArrayList<TastoFunzione> tmp = getTastiFunzioni(cassiere.getId(), -1);
            ContentValues row = new ContentValues();
            for (Integer cassiereId : cassieri) {
                // Key and ordering rows are deleted before the key rows because this subquery
                // finds the ordering rows through tb_tasti_funzioni. Reversing the order would
                // leave ordering rows whose key no longer exists.
                getWritableDatabase().delete("tb_ordinamento_tasto_funzione", "id_tasto IN ( SELECT _id FROM tb_tasti_funzioni WHERE id_cassiere = " + cassiereId + ")", null);
                getWritableDatabase().delete("tb_tasti_funzioni", "id_cassiere = " + cassiereId, null);
                for (TastoFunzione tastoFunzione : tmp) {
                    long id_tasto;
                    // After the delete, this lookup can only match a key inserted earlier in this
                    // same loop. Two source keys with the same operation then share one
                    // tb_tasti_funzioni row, and each adds its own ordering row.
                    if ((id_tasto = checkExistTastoFunzione(cassiereId, TastoFunzione.Operazione.getInt(tastoFunzione.getOperazione()))) <= 0) {
                        row.clear();
                        row.put("id_cassiere", cassiereId);
                        row.put("operazione", TastoFunzione.Operazione.getInt(tastoFunzione.getOperazione()));
                        id_tasto = getWritableDatabase().insert("tb_tasti_funzioni", null, row);
                    }
                    if (id_tasto > 0) {
                        row.clear();
                        row.put("visualizzazione", TastoFunzione.Posizionamento.getInt(tastoFunzione.getPos()));
                        row.put("ordinamento", Integer.valueOf(tastoFunzione.getOrdinamento()));
                        row.put("id_tasto", id_tasto);
                        getWritableDatabase().insert("tb_ordinamento_tasto_funzione", null, row);
                    }
                }
            }
            return true;
        } catch (Exception e) {
            manageError(e);
        }

        return false;
    }

    public synchronized ArrayList<String> getTipoSdi() {
        Cursor c = null;
        ArrayList<String> lista = new ArrayList<String>();

        try {
            String sql = "SELECT DISTINCT stato_invio_sdi FROM tb_fatture";
            c = rawQuery(sql, null);
            while (c.moveToNext()) {
                // Blank SDI states are left out of the list.
                if (!c.getString(0).trim().isEmpty())
                    lista.add(c.getString(0));
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return lista;
    }

    public synchronized boolean copiaStampante(String stampanteDestinaxione, StpComanda stpToSet) {
        try {
            if (stampanteDestinaxione == null) {
                return false;
            }
            ContentValues tmp = StpComandeTable.contentCopia(stpToSet);
            // The input is a comma-separated id list. Each id is trimmed and bound as its own
            // parameter: "3, 5" becomes "_id IN (?,?)" with {"3","5"}. An empty string yields one
            // empty argument, matches nothing and returns false.
            String[] ids = stampanteDestinaxione.split(",");
            StringBuilder placeholders = new StringBuilder();
            for (int i = 0; i < ids.length; i++) {
                ids[i] = ids[i].trim();
                if (i > 0) {
                    placeholders.append(",");
                }
                placeholders.append("?");
            }
            int res = getWritableDatabase().update("tb_stp_comande", tmp, "_id IN (" + placeholders + ")", ids);
            return res > 0;

        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }

    public synchronized boolean associaStampantiByIdCategoria(int idCategory, String stmapanti) {
        try {

            // All printer links of every product in the category are dropped first. A null or
            // empty printer list therefore just clears them.
            getWritableDatabase().delete("tb_stp_prodotti", "id_prodotto IN (" +
                    "SELECT _id FROM tb_prodotti WHERE id_categoria = " + idCategory + ")", null);

            int count = 0;
            if (stmapanti == null || StringUtils.isEmpty(stmapanti)) {
                return true;
            }
            StringBuilder builder = new StringBuilder();
            for (String value : stmapanti.split(",")) {
                builder.setLength(0);
                // Each printer id inserts one row per product of the category. For example, "2,4"
                // over a category of 3 products adds 6 rows.
                builder.append("INSERT INTO ").append("tb_stp_prodotti").append(" (").append("id_prodotto").append(",").append("id_stp_comanda").append(")");
                builder.append("SELECT ");
                builder.append("_id").append(",").append("?");
                builder.append(" FROM ").append("tb_prodotti");
                builder.append(" WHERE ").append("id_categoria").append(" = ").append(idCategory);
                getWritableDatabase().execSQL(builder.toString(), new Object[]{value.trim()});
                count++;
            }
            WycashApplication.removeProductsBy(idCategory);
            return count > 0;
        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }

    public synchronized boolean associazioneCategorie(int idStpComanda, List<Integer> listaCategorie) {
        try {
            // associazioneDelete returns true even when nothing was deleted, so only an exception
            // stops the rebuild. The first failing link returns false and leaves the links made so
            // far.
            if (associazioneDelete(idStpComanda)) {
                for (int item : listaCategorie) {
                    ArrayList<Prodotto> products = getProducts(new GetByCategoryAndBookMarks(item, "", false));
                    for (Prodotto prodotto : products) {
                        // Only products of exactly this category with getTipoMenu() == 0 are
                        // linked.
                        if (prodotto.getIdCat() == item && prodotto.getTipoMenu() == MenuType.NESSUNO.ordinal()) {
                            if (!associazioneProdotto(idStpComanda, prodotto.getId())) {
                                return false;
                            }
                        }
                    }
                }
                return true;
            }
        } catch (Exception e) {
            manageError(e);
        }

        return false;
    }

    public synchronized boolean associazioneCategorieMulti(long idProd, ArrayList<STPProdotto> stampanti) {
        try {
            if (!associazioneDeletebyProd(idProd)) {
                return false;
            }

            // A null list means "remove all printers for this product" and counts as success.
            if (stampanti == null) {
                return true;
            }

            for (STPProdotto stp : stampanti) {
                if (!associazioneProdotto(stp.getIdStpComanda(), idProd)) {
                    return false;
                }
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public synchronized long insertPriceListino(long id_listino, long id_prodotto, double prezzo) {
        return insertPriceListino(-1, id_listino, id_prodotto, prezzo);
    }

    public synchronized long insertPriceListino(PrezzoListino prodEad) {
        return insertPriceListino(prodEad.getId(), prodEad.getIdListino(), prodEad.getIdProdotto(), prodEad.getImporto());
    }

    /**
     * An id of 0 or less inserts and returns the new row id, or -1 on failure. A positive id
     * updates and returns that id even if no row matched. On an exception the incoming id is
     * returned.
     */
    public synchronized long insertPriceListino(long id, long id_listino, long id_prodotto, double prezzo) {
        try {
            ContentValues tmp = new ContentValues();
            tmp.put("id_prodotto", id_prodotto);
            tmp.put("id_listino", id_listino);
            tmp.put("importo", prezzo);
            if (id <= 0) {
                return getWritableDatabase().insert("cl_prezzi", null, tmp);
            } else {
                getWritableDatabase().update("cl_prezzi", tmp, "_id = " + id, null);
            }
        } catch (Exception e) {
            manageError(e);
        }

        return id;
    }

    /**
     * Rows are inserted one by one outside a transaction. An exception returns false with the
     * earlier rows already written.
     */
    public synchronized boolean multipleInsertListini(ArrayList<ItemListino> listini, long id_prodotto) {
        try {
            ContentValues tmp = new ContentValues();
            for (ItemListino item : listini) {
                tmp.clear();
                tmp.put("id_prodotto", id_prodotto);
                tmp.put("id_listino", item.getListino().getId());
                tmp.put("importo", Double.valueOf(item.getPrezzo()));
                getWritableDatabase().insert("cl_prezzi", null, tmp);
            }
        } catch (Exception e) {
            manageError(e);
            return false;
        }

        return true;
    }

    /**
     * No try/catch here, so database exceptions reach the caller.
     */
    public synchronized void deletePriceListino(long idProdotto, int idListino) {
        getWritableDatabase().delete("cl_prezzi", "id_listino=" + idListino + " AND id_prodotto=" + idProdotto, null);
    }

    public synchronized boolean updateMultilineListino(ArrayList<ItemListino> listini, long id_prodotto) {
        DebugLogger.getInstance().write("listini dim", String.valueOf(listini.size()));
        try {
            String listiniId = Utils.joinString(",", listini, itemListino -> String.valueOf(itemListino.getId()));
            // Price rows of this product whose _id is not in the list are removed. Items with id 0
            // contribute a "0" to the list, which matches no rowid. For ids 7,0,9, every other
            // price of the product is deleted.
            getWritableDatabase().delete("cl_prezzi", "_id NOT IN (" + listiniId + ") AND id_prodotto = " + id_prodotto, null);
            ContentValues tmp = new ContentValues();
            for (ItemListino item : listini) {
                tmp.clear();
                // New items (id 0) are inserted. Existing ones are updated by listino and product,
                // not by their _id.
                if (item.getId() == 0) {
                    tmp.put("id_prodotto", id_prodotto);
                    tmp.put("id_listino", item.getListino().getId());
                    tmp.put("importo", Double.valueOf(item.getPrezzo()));
                    getWritableDatabase().insertWithOnConflict("cl_prezzi", null, tmp, SQLiteDatabase.CONFLICT_REPLACE);
                } else {
                    tmp.put("importo", Double.valueOf(item.getPrezzo()));
                    getWritableDatabase().update("cl_prezzi", tmp, "id_listino = " + item.getListino().getId() + " AND id_prodotto = " + id_prodotto, null);
                }
            }
        } catch (Exception e) {
            manageError(e);
            return false;
        }

        return true;
    }


    public synchronized boolean multipleInsertBarcode(ArrayList<Barcode> barcodes, long id_prodotto) {
        try {
            ContentValues tmp = new ContentValues();
            for (Barcode item : barcodes) {
                tmp.clear();
                tmp.put("id_prodotto", id_prodotto);
                tmp.put("barcode", item.getBarcode());
                tmp.put("qty", Double.valueOf(item.getQty()));
                getWritableDatabase().insert("tb_barcode", null, tmp);
            }
        } catch (Exception e) {
            manageError(e);
            return false;
        }

        return true;
    }

    public synchronized boolean updateMultilineBarcode(ArrayList<Barcode> barcodes, long id_prodotto) {
        try {

            StringBuilder tmp = new StringBuilder();
            if (barcodes != null && !barcodes.isEmpty()) {
                ArrayList<String> args = new ArrayList<>();
                for (Barcode b : barcodes) {
                    // One placeholder per barcode: three barcodes give "?,?,?" once the trailing
                    // comma is removed below.
                    tmp.append("?").append(",");
                    args.add(String.valueOf(b.getBarcode()));
                }
                tmp.deleteCharAt(tmp.length() - 1);
                // Barcodes of this product missing from the list are deleted. A null or empty list
                // deletes every barcode of the product.
                getWritableDatabase().delete("tb_barcode", "barcode NOT IN( " + tmp + ") AND id_prodotto = " + id_prodotto, args.toArray(new String[0]));
            } else {
                getWritableDatabase().delete("tb_barcode", "id_prodotto = " + id_prodotto, null);
            }

            if (barcodes != null && !barcodes.isEmpty()) {
                ContentValues values = new ContentValues();
                for (Barcode item : barcodes) {
                    values.clear();
                    if (item.getId() == 0) {
                        values.put("id_prodotto", id_prodotto);
                        values.put("barcode", item.getBarcode());
                        values.put("qty", Double.valueOf(item.getQty()));
                    } else {
                        // Existing barcodes carry their _id, so CONFLICT_REPLACE overwrites that
                        // row instead of adding a duplicate. New ones get a fresh rowid.
                        values.put("_id", Integer.valueOf(item.getId()));
                        values.put("id_prodotto", id_prodotto);
                        values.put("barcode", item.getBarcode());
                        values.put("qty", Double.valueOf(item.getQty()));
                    }

                    getWritableDatabase().insertWithOnConflict("tb_barcode", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
        } catch (Exception e) {
            manageError(e);
            return false;
        }

        return true;
    }

    public synchronized boolean newMessaggioCameriere(MessaggioCameriere msg) {
        try {
            ContentValues values = new ContentValues();
            values.put("id_cameriere", Long.valueOf(msg.getIdCameriere()));
            values.put("messaggio", msg.getMessage());
            values.put("data", msg.getDate());
            // insert reports failure as -1, which becomes false.
            long cod = getWritableDatabase().insert("tb_messaggi_camerieri",null,values);
            return (cod != -1);
        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }

    public ArrayList<Causale> getCausaliByType(String type) {
        Cursor cursor = null;
        ArrayList<Causale> list = new ArrayList<Causale>();
        try {
            cursor = rawQuery("SELECT _id,descrizione,tipo FROM tb_causali WHERE tipo = ? ORDER BY descrizione", type);
            while (cursor.moveToNext()) {
                // Causale takes the tipo column before descrizione, the reverse of the SELECT
                // order.
                list.add(new Causale(cursor.getLong(0), cursor.getString(2), cursor.getString(1)));
            }
            return list;
        } catch (Exception e) {
            manageError(e);
            // Errors give null, while a type with no rows gives an empty list.
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    public synchronized boolean deleteCausale(Causale causale) {
        try {
            // True only when a row was actually removed.
            return (getWritableDatabase().delete("tb_causali", "_id=" + causale.getId(), null) > 0);
        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }

    public synchronized ArrayList<MessaggioCameriere> getMessaggiCamerieri(FilterMessaggiCamerieri filter) {
        Cursor cursor = null;
        ArrayList<MessaggioCameriere> list = new ArrayList<MessaggioCameriere>();
        try {
            // The always-true _id > 0 condition lets each optional filter below be appended with a
            // plain AND. The INNER JOIN leaves out messages whose waiter row no longer exists.
            String query = "SELECT tb_messaggi_camerieri._id,tb_messaggi_camerieri.id_cameriere,tb_camerieri.descrizione,tb_messaggi_camerieri.messaggio,tb_messaggi_camerieri.data FROM tb_messaggi_camerieri "
                    + "INNER JOIN tb_camerieri ON tb_messaggi_camerieri.id_cameriere=tb_camerieri._id WHERE tb_messaggi_camerieri._id > 0";

            // An id of 0 means no waiter filter.
            if (filter.getFilterIdCameriere() != 0)
                query += " AND tb_messaggi_camerieri.id_cameriere=" + filter.getFilterIdCameriere();

            // A blank date means no date filter. date() drops the time part of the stored value,
            // so every message of that day matches.
            String filterData = filter.getFilterData().trim().isEmpty() ? null : filter.getFilterData();
            if (filterData != null)
                query += " AND date(tb_messaggi_camerieri.data) = ?";

            // Newest day first, then by waiter name within a day.
            query += " ORDER BY date(tb_messaggi_camerieri.data) desc,tb_camerieri.descrizione";

            cursor = filterData != null ? rawQuery(query, filterData) : rawQuery(query);

            while (cursor.moveToNext()) {
                MessaggioCameriere messaggioCameriere = new MessaggioCameriere(cursor.getLong(0), cursor.getLong(1), cursor.getString(3), cursor.getString(4));
                messaggioCameriere.setNominativo(cursor.getString(2));
                list.add(messaggioCameriere);
            }
            return list;
        } catch (Exception e) {
            manageError(e);
            // Errors give null, while no matching rows give an empty list.
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    public boolean existsFormaPagamento(FormaPagamento formaPagamento) {
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT _id FROM tb_forme_pagamento WHERE descrizione = ? limit 1", formaPagamento.getDescrizione());
            return cursor.getCount() != 0;
        } catch (Exception e) {
            manageError(e);
            // Errors answer "exists", so a failed lookup blocks creating a duplicate rather than
            // allowing one.
            return true;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    public boolean existsCausale(Causale causale) {
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT _id,descrizione,tipo FROM tb_causali WHERE tipo = ? AND descrizione = ? LIMIT 1", causale.getType(), causale.getDescrizione());
            return cursor.getCount() != 0;
        } catch (Exception e) {
            manageError(e);
            // Errors answer "exists", so a failed lookup blocks the insert instead of allowing it.
            return true;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    public synchronized boolean newCausale(Causale causale) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("descrizione", causale.getDescrizione());
            cv.put("tipo", causale.getType());
            return (getWritableDatabase().insert("tb_causali", null, cv) != -1);
        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }

    public synchronized boolean newConfiguration(Configuration configuration, boolean isUpdate) {
        try {
            ContentValues cv = ConfigurationTable.traduceCv(configuration);
            // The steps run in order and stop at the first failure. There is no transaction here,
            // so whatever was written before the failing step stays written.
            boolean correctInsert = (isUpdate ? (getWritableDatabase().update("tb_configurazione", cv, "_id > 0", null) > 0) : (getWritableDatabase().insert("tb_configurazione", null, cv) != -1));

            if (correctInsert)
                correctInsert = savePosConfiguration(configuration.getPosCFS());

            if (correctInsert)
                correctInsert = saveModelPrinter(configuration.getModelloEcr());

            if (correctInsert)
                correctInsert = saveModelPrinter(configuration.getModelloFattura());

            if (correctInsert)
                correctInsert = saveModelPrinter(configuration.getModelloGestionale());

            if (correctInsert)
                correctInsert = saveModelPrinter(configuration.getModelloPreconto());

            if (correctInsert)
                correctInsert = saveModelPrinter(configuration.getModelloDelivery());

            if (correctInsert)
                correctInsert = saveModelBilancia(configuration.getModelBilancia());

            if (correctInsert)
                correctInsert = saveModelPrinter(configuration.getModelloAcconto());

            return correctInsert;
        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }

    public synchronized boolean savePosConfiguration(List<AbstractPosCF> posConfList) {
        try {
            ContentValues cv = new ContentValues();
            ArrayList<Long> listPosAttivi = new ArrayList<Long>();

            for (AbstractPosCF posCF : posConfList) {

                cv.put("configurazione_aggiuntive", posCF.getParam().toString());
                cv.put("porta", posCF.getPorta());
                cv.put("ip", posCF.getIp());
                cv.put("descrizione", posCF.getDescrizione());
                cv.put("modello", posCF.getModelloPos().ordinal());
                cv.put("copie", posCF.getCopie());
                cv.put("visualizza_pos_wynote", posCF.getVisualizzaPosWyNote());

                // Id 0 marks a new POS. insertOrThrow makes a failed insert end the loop through
                // the exception, so the delete below never runs on a partial list.
                if (posCF.getId() == 0)
                    listPosAttivi.add(getWritableDatabase().insertOrThrow("tb_conf_pos", null, cv));
                else {
                    getWritableDatabase().update("tb_conf_pos", cv, "_id = ?", new String[]{String.valueOf(posCF.getId())});
                    listPosAttivi.add((long) posCF.getId());
                }

                cv.clear();
            }

            // Every tb_conf_pos row not in the list just saved is deleted, so posConfList must be
            // the complete set. For example, ids 3 and a new row that gets id 7 leave only rows 3
            // and 7.
            getWritableDatabase().delete("tb_conf_pos", "_id NOT IN (" + Utils.joinString(",", listPosAttivi, String::valueOf) + ")", null);

            return true;
        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }

    public synchronized boolean saveModelPrinter(ModelPrinter print) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("tipo", print.getTypeUtilizzo().ordinal());
            cv.put("descrizione", print.getDesc());
            cv.put("ip", print.getIp());
            cv.put("modello", print.getIdModello());
            // CONFLICT_REPLACE makes a row that breaks a uniqueness constraint replace the
            // existing one instead of failing.
            getWritableDatabase().insertWithOnConflict("tb_stampanti", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            return true;
        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }

    public synchronized boolean saveModelBilancia(ModelBilancia modelBilancia) {
        try {
            // The table is emptied first, so it holds at most one scale; a null model just clears
            // it and still returns true.
            getWritableDatabase().delete("tb_bilancia", null, null);

            ContentValues cv = new ContentValues();

            if (modelBilancia != null) {
                cv.put("modello", modelBilancia.getModelloBaseBilancia().getId());
                cv.put("ip_address", modelBilancia.getIp());
                cv.put("porta", modelBilancia.getPorta());
                cv.put("descrizione", modelBilancia.getDesc());

                getWritableDatabase().insertWithOnConflict("tb_bilancia", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            }

            return true;
        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }

    public synchronized long existPlu(String plu, long idException) {
        Cursor cursor = null;
        try {
            // An empty PLU is never looked up and always reports -1.
            if (StringUtils.isEmpty(plu))
                return -1;

            // A positive idException excludes that row, so a product being edited is not reported
            // as clashing with itself.
            String query = "SELECT _id FROM tb_prodotti WHERE plu = ? " + ((idException > 0) ? (" AND _id <> " + idException) : "");

            cursor = rawQuery(query, plu);

            // Returns the id of the first product using this PLU, or -1 when none does or on
            // error.
            if (cursor.getCount() <= 0)
                return -1;

            if (cursor.moveToFirst())
                return cursor.getLong(0);

            return -1;
        } catch (Exception e) {
            manageError(e);
            return -1;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    public synchronized int getMaxOrdinamentoProdottiByCategory(int idCategoria) {
        Cursor cursor = null;
        try {
            // MAX over no rows gives NULL, and ifnull turns it into 0, so a category with no
            // products yields 0. The aggregate always returns exactly one row.
            cursor = rawQuery("SELECT ifnull(MAX(ordinamento),0) FROM tb_prodotti WHERE id_categoria = ? ", idCategoria);
            int last = 0;
            while (cursor.moveToNext()) {
                last = cursor.getInt(0);
            }
            return last;
        } catch (Exception e) {
            manageError(e);
            return 0;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    public synchronized int getMaxOrdinamentoProdottiByPreferiti() {
        Cursor cursor = null;
        try {
            // Same rule as for categories: no favourites yields 0.
            cursor = rawQuery("SELECT ifnull(MAX(ordinamento_preferito),0) FROM tb_prodotti WHERE preferito = 1");
            int last = 0;
            while (cursor.moveToNext()) {
                last = cursor.getInt(0);
            }
            return last;
        } catch (Exception e) {
            manageError(e);
            return 0;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    public synchronized boolean updatePreferitiProdotti(ArrayList<Prodotto> list, boolean preferito) {
        try {
            ContentValues cv = new ContentValues();
            StringBuilder builder = new StringBuilder("");
            builder.append(Utils.joinString(",", list, prodotto -> String.valueOf(prodotto.getId())));
            String ids = builder.toString();
            cv.put("preferito", preferito);
            WycashApplication.clearProducts();
            // True only when at least one product row was changed.
            return (getWritableDatabase().update("tb_prodotti", cv, "_id IN (" + ids + ")", null) > 0);
        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }


    public synchronized long newProduct(Prodotto p, boolean isUpdate) {
        try {
            // A product whose codice is already used by another product with the same tabacchi
            // flag is rejected with -9. Because checkExistsProdotto answers true on error, a
            // failed check also gives -9.
            if (this.checkExistsProdotto(p))
                return -9;

            ContentValues cv = ProductsTable.createCV(p, isUpdate);
            long id = p.getId(), result;

            // On insert the new row id is kept both as the result and as the id given to the GUI
            // button; on update the result is the number of updated rows and the button keeps the
            // product's own id.
            if (!isUpdate)
                id = result = getWritableDatabase().insert("tb_prodotti", null, cv);
            else {
                SQLiteDatabase db = getWritableDatabase();
                ContentValues cv2 = new ContentValues();
                // Exclusions stored earlier for this product are cleared first, so after the save
                // only the platforms missing from the current list remain recorded.
                db.delete("tb_deleted_products_wydelivery", "id_prodotto = ?", new String[]{String.valueOf(p.getId())});
                ArrayList<WyPlateform> listaWyPlateForm = p.getListaWyPlateForm();
                if (listaWyPlateForm.size() != 2) //Record the platforms the product is not on
                {
                    // cv2 is reused across iterations; both keys are overwritten each time, so no
                    // value leaks from one platform to the next.
                    for (WyPlateform plateform : WyPlateform.values()) {
                        if (!listaWyPlateForm.contains(plateform)) {
                            cv2.put("id_prodotto", p.getId());
                            cv2.put("piattaforma", plateform.getVal());
                            db.insertWithOnConflict("tb_deleted_products_wydelivery", null, cv2, SQLiteDatabase.CONFLICT_REPLACE);
                        }
                    }
                }
                result = getWritableDatabase().update("tb_prodotti", cv, "tb_prodotti._id=" + p.getId(), null);
            }

            if (p.getPulsanteGui() != null) {
                p.getPulsanteGui().setIdAssociato(id);
                newUpdateGuiPulsante(p.getPulsanteGui());
            }

            WycashApplication.removeProductsBy(p.getIdCat());

            return result;
        } catch (Exception e) {
            manageError(e);
            return -2;
        }
    }

    public synchronized long updateProdottoByObAliquota(int idAliqPerUpdate, int idAliqUpdated, String ob) {
        try {
            ContentValues cv = new ContentValues();
            String where = "";
            // "ASP" moves products from one id_iva_asporto to another and "MALI" does the same for
            // id_iva; only products carrying idAliqPerUpdate are changed.
            switch (ob) {
                case "ASP":
                    cv.put("id_iva_asporto", idAliqUpdated);
                    where = "tb_prodotti.id_iva_asporto=" + idAliqPerUpdate;
                    break;
                case "MALI":
                    cv.put("id_iva", idAliqUpdated);
                    where = "tb_prodotti.id_iva=" + idAliqPerUpdate;
                    break;
            }
            cv.put("modified", DateController.internToday());
            // The product cache is cleared before the update runs.
            WycashApplication.clearProducts();

            return getWritableDatabase().update("tb_prodotti", cv, where, null);
        } catch (Exception e) {
            manageError(e);
            return -2;
        }
    }

    /**
     * Aggiorna aliquota o categoria dei prodotti di una categoria.
     *
     * @return numero di righe aggiornate, -2 in caso di errore
     */
    public synchronized long updateProdottoByOb(int idCategoriaPerUpdate, int idAliqUpdated, String ob) {
        try {
            ContentValues cv = new ContentValues();
            String where = "tb_prodotti.id_categoria=" + idCategoriaPerUpdate;
            // The same value is written whatever ob is; with "MRAG" it is stored as a category id,
            // which moves the products to another category.
            switch (ob) {
                case "ASP":
                    cv.put("id_iva_asporto", idAliqUpdated);
                    break;
                case "MALI":
                    cv.put("id_iva", idAliqUpdated);
                    break;
                case "MALIASP":
                    cv.put("id_iva", idAliqUpdated);
                    cv.put("id_iva_asporto", idAliqUpdated);
                    break;
                case "MRAG":
                    cv.put("id_categoria", idAliqUpdated);
                    break;
            }

            cv.put("modified", DateController.internToday());

            return getWritableDatabase().update("tb_prodotti", cv, where, null);
        } catch (Exception e) {
            manageError(e);
            return -2;
        } finally {
            // Clearing the cache in finally also happens when the update throws.
            WycashApplication.clearProducts();
        }
    }

    public synchronized ArrayList<STPProdotto> getAllSTPProdottoByIdsComanda(String ids) {
        Cursor cursor = null;
        ArrayList<STPProdotto> list = new ArrayList<>();
        try {
            // ids is inserted into the SQL text as given, so it must already be a comma-separated
            // list. Only id_stp_comanda is filled in; the other fields are 0.
            cursor = rawQuery("SELECT DISTINCT id_stp_comanda FROM tb_stp_prodotti WHERE id_stp_comanda IN (" + ids + ")");

            while (cursor.moveToNext()) {
                list.add(new STPProdotto(0, 0, cursor.getInt(0)));
            }

            return list;
        } catch (Exception e) {
            // Unlike most readers here, errors return the rows collected so far rather than null.
            manageError(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    public synchronized ArrayList<STPProdotto> getAllSTPProdottoByProd(long idProdotto) {
        Cursor cursor = null;
        ArrayList<STPProdotto> list = new ArrayList<>();
        try {
            cursor = rawQuery("SELECT _id,id_prodotto,id_stp_comanda FROM tb_stp_prodotti WHERE id_prodotto = ?", idProdotto);

            while (cursor.moveToNext()) {
                list.add(new STPProdotto(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2)));
            }

            return list;
        } catch (Exception e) {
            // Errors return whatever was read before the failure, never null.
            manageError(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    public boolean checkExistsProdotto(Prodotto currentProdotto) {
        Cursor cursor = null;
        try {
            String codiceRicerca = "codice = ? AND tabacchi=" + ((currentProdotto.getTabacchi()) ? 1 : 0);
            String query = "SELECT _id FROM tb_prodotti WHERE " + ((currentProdotto.getId() != 0) ? (codiceRicerca + " AND _id <> " + currentProdotto.getId()) : codiceRicerca);
            cursor = rawQuery(query, String.valueOf(currentProdotto.getCodice()));
            return (cursor.getCount() > 0);
        } catch (Exception e) {
            manageError(e);
            // Errors count as a duplicate, which makes newProduct refuse the save.
            return true;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    public synchronized int getMaxOrdinamentoRaggruppamenti() {
        Cursor cursor = null;
        try {
            // With no categories the loop never runs and 0 is returned; any error also returns 0.
            cursor = rawQuery("SELECT ordinamento FROM tb_categorie ORDER BY ordinamento DESC LIMIT 1");
            int last = 0;
            while (cursor.moveToNext()) {
                last = cursor.getInt(0);
            }
            return last;
        } catch (Exception e) {
            return 0;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }


    /**
     * Azzera l'ordinamento di tutte le categorie.
     *
     * @return true se almeno una categoria è stata aggiornata
     */
    public synchronized boolean resetOrdinamentoRaggruppamenti() {
        try {
            ContentValues cv = new ContentValues();
            cv.put("ordinamento", 0);
            // _id > 0 selects every category row.
            return (getWritableDatabase().update("tb_categorie", cv, "_id > 0", null) > 0);
        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }

    /**
     * This method has no try/catch, so database exceptions reach the caller instead of going
     * through manageError.
     */
    public synchronized void newOrUpdateParametriRaggruppamenti(ParametriCategorie parametriCategorie) {
        ContentValues cv = new ContentValues();
        cv.put("abilitato", parametriCategorie.getAbilitato());
        cv.put("a_peso", parametriCategorie.getaPeso());
        cv.put("escludi_fiscale", parametriCategorie.getEscludiFiscale());
        cv.put("escludi_preconto", parametriCategorie.getEscludiPreconto());
        cv.put("ids_comande", parametriCategorie.getIdsComande());
        cv.put("id_aliquota", parametriCategorie.getIdIva());
        cv.put("preferito", parametriCategorie.getPreferito());
        cv.put("show_as_button", parametriCategorie.getShowAsButton());
        cv.put("showasbutton_order", parametriCategorie.getWynote());
        cv.put("wydelivery", parametriCategorie.getWyPlateForm());
        cv.put("tabacchi", parametriCategorie.getTabacchi());
        cv.put("id_categoria", parametriCategorie.getIdCat());
        cv.put("id_aliquota_asporto", parametriCategorie.getIdIvaAsporto());
        cv.put("scorta_attiva", parametriCategorie.getScortaAttiva());
        cv.put("check_chiusura", parametriCategorie.getCheckProdChiusura());
        cv.put("turno_immediato", parametriCategorie.getProdTurno0());
        cv.put("conteggia_max_ordine", parametriCategorie.getMaxOrdinabile());

        // Id 0 means a new row; any row already stored for the same category is deleted first, so
        // a category keeps a single parameters row.
        if (parametriCategorie.getId() == 0) {
            //ELIMINO L'EVENTUALE SOVRASCRIZIONE
            getWritableDatabase().delete("tb_parametri_categorie", "id_categoria = " + parametriCategorie.getIdCat(), null);
            //GENERO IL PARAMETRO
            getWritableDatabase().insert("tb_parametri_categorie", null, cv);
        } else
            getWritableDatabase().update("tb_parametri_categorie", cv, "_id = " + parametriCategorie.getId(), null);

    }

    public synchronized boolean updateParametriByCategoria(ParametriCategorie parCat) {
        ContentValues values = new ContentValues();
        values.put("preferito", parCat.getPreferito());
        values.put("id_iva", parCat.getIdIva());
        values.put("escludi_preconto", parCat.getEscludiPreconto());
        values.put("abilitato", parCat.getAbilitato());
        values.put("show_as_button", parCat.getShowAsButton());
        values.put("escludi_fiscale", parCat.getEscludiFiscale());
        values.put("showasbutton_order", parCat.getWynote());
        values.put("a_peso", parCat.getaPeso());
        values.put("turno_immediato", parCat.getProdTurno0());
        values.put("check_chiusura", parCat.getCheckProdChiusura());
        values.put("conteggia_max_ordine", parCat.getMaxOrdinabile());

        // aggiornamento
        getWritableDatabase().update("tb_prodotti", values, "id_categoria = " + parCat.getIdCat() + " AND tipo_menu > 0", null);

        values.put("tabacchi", parCat.getTabacchi());
        values.put("a_peso", parCat.getaPeso());
        values.put("wydelivery", parCat.getWyPlateForm());
        // Platform exclusions are rebuilt before the plain products are updated. The product ids
        // it reads do not depend on that update.
        deletePlateformByCat(parCat.getWyPlateForm(), Integer.valueOf(parCat.getIdCat()));

        getWritableDatabase().update("tb_prodotti", values, "id_categoria = " + parCat.getIdCat() + " AND tipo_menu = 0", null);
        // Cached products of this category are evicted so the new parameters are read back. The
        // result of the printer association is what the caller receives.
        WycashApplication.removeProductsBy(parCat.getIdCat());
        return associaStampantiByIdCategoria(parCat.getIdCat(), parCat.getIdsComande());
    }

    public synchronized void deletePlateformByCat(int plateformCat, Integer idCat) {
        ArrayList<Integer> cat = new ArrayList<>();
        cat.add(idCat);
        deletePlateformByCat(plateformCat, cat);
    }

    public synchronized void deletePlateformByCat(int plateformCat, ArrayList<Integer> idCat) {
        // Delete on deleted_products
        ContentValues values = new ContentValues();
        // Exclusion rows for every product of these categories are cleared first, so the loop
        // below rebuilds them from scratch for the chosen platform code.
        getWritableDatabase().delete("tb_deleted_products_wydelivery", "id_prodotto IN (SELECT _id FROM tb_prodotti WHERE id_categoria IN (" + Utils.joinString(",", idCat, String::valueOf) + "))", null);

        ArrayList<WyPlateform> plateforms = WyPlateform.getListaWyPlateForm(plateformCat);
        // When getListaWyPlateForm returns exactly two platforms, no exclusion row is written.
        // Otherwise each platform missing from the list gets one row per product with tipo_menu =
        // 0.
        if (plateforms.size() != 2) {
            for (WyPlateform wyPlateform : WyPlateform.values()) {
                if (!plateforms.contains(wyPlateform)) {
                    for (Long prodotti : getIdProductsByCategory(idCat, "tipo_menu = 0")) {
                        // The same ContentValues is reused; both keys are overwritten on every
                        // pass, so no value leaks from one row into the next.
                        values.put("id_prodotto", prodotti);
                        values.put("piattaforma", wyPlateform.getVal());
                        // CONFLICT_REPLACE makes a row that clashes with an existing one overwrite
                        // it instead of making the insert fail.
                        getWritableDatabase().insertWithOnConflict("tb_deleted_products_wydelivery", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    }
                }
            }
        }
    }

    public synchronized int newOrUpdateCategoria(Categoria cat) {
        try {
            // Returns -9 when the grouping already exists, -6 when the insert yields no id, -2 on
            // an exception or when the update touches no row, and 0 on success.
            if (checkExistsRaggruppamento(cat) > 0)
                return -9;
            ContentValues v = new ContentValues();
            v.put("descrizione", StringUtils.stripAccents(cat.getDescrizione()));
            v.put("button_template", cat.getButtonTemplate());
            v.put("ordinamento", cat.getOrdinamento());
            v.put("ordinamento_prodotti", cat.getOrdimamentoProdotti());
            v.put("background_color", cat.getBackgroundColor());
            v.put("foreground_color", cat.getForegroundColor());
            v.put("limite_importo", cat.getLimiteImporto());
            v.put("id_padre", cat.getIdPadre());
            if (cat.getId() == 0) {
                // insert returns -1 on failure, which the check below turns into -6. Parameters
                // are saved only for a row that was really created.
                cat.setId((int) getWritableDatabase().insert("tb_categorie", null, v));

                if (cat.getId() > 0 && cat.getParametriCategorie() != null) {
                    cat.getParametriCategorie().setIdCat(cat.getId());
                    newOrUpdateParametriRaggruppamenti(cat.getParametriCategorie());
                }
                return cat.getId() <= 0 ? -6 : 0;
            } else {
                v.put("modified", DateController.internToday());
                if (getWritableDatabase().update("tb_categorie", v, "_id = " + cat.getId(), null) > 0) {

                    // Unless products are ordered manually (value 2), their stored order inside
                    // the category is reset to 0.
                    if (cat.getOrdimamentoProdotti() != 2) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("ordinamento", 0);
                        getWritableDatabase().update("tb_prodotti", contentValues, "id_categoria=" + cat.getId(), null);
                    }

                    if (cat.getParametriCategorie() != null) {
                        cat.getParametriCategorie().setIdCat(cat.getId());
                        newOrUpdateParametriRaggruppamenti(cat.getParametriCategorie());
                    }
                    WycashApplication.removeProductsBy(cat);
                    return 0;
                }
            }
        } catch (Exception e) {
            manageError(e);
        }
        return -2;
    }

    public synchronized boolean updateListino(Listino l) {

        try {
            // Returns false for a duplicate description and also when no row has the given id.
            if (checkExistsListino(l))
                //already present
                return false;
            else {
                ContentValues v = new ContentValues();
                v.put("descrizione", l.getDescrizione());

                return getWritableDatabase().update("tb_listini", v, "_id = " + l.getId(), null) > 0;
            }
        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }

    /**
     * Returns true when the rate is still referenced by sale rows or fidelity profiles. Returns
     * false when it is not referenced and also on an error.
     */
    public synchronized boolean checkIvaCanDelete(int idAliquota) {
        Cursor c = null;

        try {
            c = rawQuery("SELECT _id FROM tb_venbanrow WHERE id_iva = ? ", idAliquota);
            if (c.getCount() > 0)
                return true;
            // The first cursor is closed before it is replaced. The finally block closes only the
            // last one.
            c.close();
            c = rawQuery("SELECT _id FROM tb_fidelity_profilo WHERE  id_aliquota = ? ", idAliquota);
            return c.getCount() > 0;
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return false;
    }

    /**
     * Metodo che controlla se esistono o meno delle sottocategorie nel raggruppamento
     */
    public boolean checkEsistenzaSottoCategoriebyCat(int idCategoria) {
        Cursor c = null;
        try {
            c = rawQuery("SELECT _id FROM tb_categorie WHERE id_padre = ?", idCategoria);
            // On an error this method returns true, so a failed check reports subcategories as
            // present.
            return c.getCount() > 0;
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return true;
    }

    public boolean checkEsistenzaProdottibyObj(String obj, int id) {
        Cursor c = null;
        try {
            String sql = "SELECT _id FROM tb_prodotti WHERE ";

            // Only ALI, RAG and RTA add a condition. With any other code the query throws and the
            // method returns true.
            switch (obj) {
                case "ALI":
                    sql += "id_iva = ?";
                    break;
                case "RAG":
                    sql += "id_categoria = ?";
                    break;
                case "RTA":
                    sql += "id_tallon = ?";
                    break;
            }
            c = rawQuery(sql, id);
            return c.getCount() > 0;
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return true;
    }

    public synchronized boolean deleteMessaggioCameriere(MessaggioCameriere messaggio) {

        try {
            SQLiteDatabase database = getWritableDatabase();
            database.delete("tb_messaggi_camerieri", "_id=" + messaggio.getId(), null);
            return true;
        } catch (Exception e) {
            manageError(e);
            return false;
        }

    }

    public synchronized boolean deleteMessaggiCamerieri(String data) {

        try {
            SQLiteDatabase database = getWritableDatabase();
            // The comparison is textual against date(data), which gives YYYY-MM-DD. data must use
            // that format, for example 2024-03-01 deletes everything up to 2024-02-29.
            database.delete("tb_messaggi_camerieri", "date(data) < ?", new String[]{String.valueOf(data)});
            return true;
        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }

    /**
     * postion is used as the category id. Fidelity exclusion and points rows are removed before
     * the category itself.
     */
    public synchronized int deleteRaggruppamento(int postion) {
        SQLiteDatabase database;
        try {
            database = getWritableDatabase();
            database.delete("tb_fidelity_escludi_raggrupamento", "id_raggrupamento=" + postion, null);
            database.delete("tb_fidelity_punti_raggrupamento", "id_raggrupamento=" + postion, null);
            database.delete("tb_categorie", "_id=" + postion, null);
            return 0;
        } catch (Exception e) {
            manageError(e);
            return -2;
        }
    }


    public synchronized int deleteAnagrafica(long id) {
        SQLiteDatabase database;
        Cursor c = null;

        try {
            int nRows = 0;
            // UNION may merge equal counts, so nRows is not a true total. It is still above zero
            // exactly when any of the three tables references the product, which is all the check
            // needs.
            c = rawQuery(
                    "SELECT count(_id) FROM tb_venbanrow WHERE id_prodotto = " + id + " UNION " +
                            "SELECT count(_id) FROM tb_menu_prodotti WHERE id_prodotto = " + id + " UNION " +
                            "SELECT count(_id) FROM tb_sezioni_prodotti_menu WHERE id_prodotto = " + id
            );
            while (c.moveToNext()) {
                nRows += c.getInt(0);
            }
            // A product still used by sale rows, menus or menu sections is never deleted and -9 is
            // returned.
            if (nRows > 0) {
                return -9;
            } else {
                database = getWritableDatabase();
                database.delete("tb_prodotti", "_id=" + id, null);
                deleteSezioneMenuByIdMenu(id);
                database.delete("tb_barcode", "id_prodotto=" + id, null);
                database.delete("tb_scorte", "id_prodotto=" + id, null);
                database.delete("cl_prezzi", "id_prodotto=" + id, null);
                database.delete("tb_varianti_prodotti", "id_prodotto=" + id, null);
                database.delete("tb_fidelity_premi", "id_product=" + id, null);
                database.delete("tb_pulsante_gui", "id_riferimento=" + id + " AND tipo_riferimento = " + PulsanteGui.TypeRif.PROD.ordinal(), null);
                database.delete("tb_promo_articoli", "id_articolo = " + id, null);
                // Cached products are dropped only after every dependent table has been cleaned.
                WycashApplication.clearProducts();
                return 0;
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return -2;
    }

    /**
     * Checks run in this order, and the first match returns: -11 for cl_prezzi, -9 if a sale uses
     * the list, -6 if it is the only list left, -1, -401 and -402 if it is configured for sale,
     * takeaway or wydelivery. Returns 0 once deleted and -2 on an exception.
     */
    public synchronized int deleteListino(int idListino) {
        SQLiteDatabase database;
        Cursor c = null;

        try {
            c = rawQuery("SELECT _id FROM cl_prezzi WHERE id_listino = ?", idListino);
            if (c.getCount() > 0) {
                return -11;
            }
            c.close();
            c = rawQuery("SELECT _id FROM tb_sale WHERE id_listino = ?", idListino);
            if (c.getCount() > 0) {
                return -9;
            }
            c.close();
            c = rawQuery("SELECT _id FROM tb_listini");
            if (c.getCount() == 1) {
                return -6;
            }
            c.close();
            c = rawQuery("SELECT _id FROM tb_configurazione WHERE id_listino_vendita = ?", idListino);
            if (c.getCount() > 0) {
                return -1;
            }
            c.close();
            c = rawQuery("SELECT _id FROM tb_configurazione WHERE id_listino_asporto = ?", idListino);
            if (c.getCount() > 0) {
                return -401;
            }
            c.close();
            c = rawQuery("SELECT _id FROM tb_configurazione WHERE id_listino_wydelivery = ?", idListino);
            if (c.getCount() > 0) {
                return -402;
            }
            c.close();


            database = getWritableDatabase();
            database.delete("tb_listini", "_id=" + idListino, null);
            return 0;
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return -2;
    }

    /**
     * Returns -4 when the cashier has a sale or table movements, or when no row was deleted.
     */
    public synchronized int deleteCassiere(int id) {
        SQLiteDatabase database;
        try {
            Venban venban = getLastVenbanByCassiere(id);
            if (venban != null || containMovimentiTavoloByCashier(id))
                return -4;
            database = getWritableDatabase();
            return database.delete("tb_cassieri", "_id= ? ", new String[]{String.valueOf(id)}) > 0 ? 0 : -4;
        } catch (Exception e) {
            manageError(e);
        }
        return -2;
    }


    /**
     * Returns 0 even when no row has this id. Only an exception gives -2.
     */
    public synchronized int deleteCameriere(int id) {

        SQLiteDatabase database;
        try {
            database = getWritableDatabase();
            database.delete("tb_camerieri", "_id=" + id, null);
            return 0;
        } catch (Exception e) {
            manageError(e);
        }
        return -2;
    }

    /**
     * Returns false for a duplicate and when insert reports -1.
     */
    public synchronized boolean creaVariante(Variante v) {
        try {
            if (checkExistsVar(v))
                // already present
                return false;
            ContentValues values = new ContentValues();
            values.put("descrizione", v.getDescrizione());
            values.put("importo", v.getImporto());
            values.put("negativo", v.getNegativo());
            return getWritableDatabase().insert("tb_varianti", null, values) != -1;
        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }


    public synchronized boolean updateVar(Variante v) {
        SQLiteDatabase database;
        try {
            if (checkExistsVar(v))
                //already present
                return false;
            else {
                ContentValues values = new ContentValues();
                values.put("descrizione", v.getDescrizione());
                values.put("importo", v.getImporto());
                values.put("negativo", v.getNegativo());
                database = getWritableDatabase();
                return database.update("tb_varianti", values, "_id = " + v.getId(), null) > 0;
            }
        } catch (Exception e) {
            manageError(e);
        }
        return false;

    }


    public synchronized boolean updateCommento(Commento newCom) {
        SQLiteDatabase database;
        try {
            if (checkExistsCom(newCom))
                return false;
            ContentValues v = new ContentValues();


            // Custom comments and standard comments live in separate tables. The flag chooses
            // which one is updated.
            String tabella = newCom.isPersonalizzato() ? "tb_commenti_personalizzati" : "tb_commenti";
            v.put("descrizione", newCom.getDescrizione());
            database = getWritableDatabase();
            return database.update(tabella, v, "_id = " + newCom.getId(), null) > 0;

        } catch (Exception e) {
            manageError(e);
            return false;

        }
    }

    public synchronized boolean hasVariante(Prodotto p, Variante v) {
        Cursor c = null;
        try {
            c = rawQuery("SELECT _id FROM tb_varianti_prodotti WHERE id_prodotto=? AND id_variante= ?", p.getId(), v.getId());
            return c.getCount() > 0;
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return false;

    }

    public synchronized boolean dissociaProdottoVariante(Prodotto p, Variante v) {
        SQLiteDatabase db;
        try {
            db = getWritableDatabase();
            db.execSQL("DELETE FROM tb_varianti_prodotti WHERE id_prodotto=" + p.getId() + " AND id_variante=" + v.getId());
            return true;
        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }

    public synchronized ArrayList<Long> getIdVariantiProdotti(long idProdotto) {
        ArrayList<Long> list = new ArrayList<>();
        Cursor c = null;
        try {
            c = rawQuery(" SELECT id_variante FROM tb_varianti_prodotti WHERE id_prodotto= ?", idProdotto);
            while (c.moveToNext()) {
                list.add(c.getLong(0));
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    public synchronized void associaVariantiProdotti(ArrayList<Long> idVari, long idProd) {
        for (Long aLong : idVari) {
            associaProdottoVariante(idProd, aLong);
        }
    }

    /**
     * Links of the old product are added to the new one. Links the new product already has are
     * kept.
     */
    public synchronized void copiaVariantiPerProdotto(long idProdVecchio, long idProdNuovo) {
        ArrayList<Long> list = getIdVariantiProdotti(idProdVecchio);
        associaVariantiProdotti(list, idProdNuovo);
    }

    public synchronized boolean associaProdottoVariante(Prodotto p, Variante v) {
        return associaProdottoVariante(p.getId(), v.getId());
    }

    /**
     * The result of insert is not checked. true only means no exception was thrown.
     */
    public synchronized boolean associaProdottoVariante(long idProdotto, long idVariante) {
        try {
            ContentValues values = new ContentValues();
            values.put("id_prodotto", idProdotto);
            values.put("id_variante", idVariante);
            getWritableDatabase().insert("tb_varianti_prodotti", null, values);
            return true;
        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }

    public synchronized boolean dissociaAllRaggruppamentiVarianti(Variante v) {
        SQLiteDatabase db;
        try {
            db = getWritableDatabase();
            db.execSQL("DELETE FROM tb_varianti_prodotti WHERE id_variante=" + v.getId());
            return true;
        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }

    public synchronized boolean associaAllRaggruppamentiVarianti(Variante variante) {

        Cursor cur = null;
        try {
            String strQuery = "SELECT _id FROM tb_prodotti";
            cur = rawQuery(strQuery);
            ContentValues values = new ContentValues();
            // values is reused and both keys are overwritten on each row, so every insert carries
            // the current product id.
            while (cur.moveToNext()) {
                values.put("id_prodotto",cur.getLong(0));
                values.put("id_variante",variante.getId());
                getWritableDatabase().insert("tb_varianti_prodotti",null,values);
            }
        } catch (Exception e) {
            manageError(e);
            return false;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return true;
    }

    public synchronized boolean associaRaggruppamentiVarianti(Categoria categoria,Variante variante) {

        Cursor cur = null;
        try {
            String strQuery = "SELECT _id FROM tb_prodotti" +
                    " WHERE id_categoria" +
                    "= ?";
            // Only products of this category get a link to the variant.
            cur = rawQuery(strQuery,new Object[] {(categoria.getId())});
            ContentValues values = new ContentValues();
            while (cur.moveToNext()) {
                values.put("id_prodotto",cur.getLong(0));
                values.put("id_variante",variante.getId());
                getWritableDatabase().insert("tb_varianti_prodotti",null,values);
            }
        } catch (Exception e) {
            manageError(e);
            return false;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return true;
    }


    public synchronized boolean dissociaRaggruppamentiVarianti(Categoria categoria,Variante variante) {
        try {
            String strQuery = "DELETE FROM tb_varianti_prodotti" +
                    " WHERE id_prodotto IN (" +
                    "SELECT DISTINCT tb_prodotti._id" +
                    " FROM tb_prodotti" +
                    " WHERE id_categoria="+categoria.getId()+")"+
                    " AND id_variante="+variante.getId();

            getWritableDatabase().execSQL(strQuery);
        }catch (Exception e) {
            manageError(e);
            return false;
        }
        return true;
    }


    /**
     * metodo crea commento.
     * @return
     *      true creato con successo.
     *      false commento già esistente o errore (vedi log errori).
     */
    public synchronized boolean creaCommento(Commento commento) {
        boolean res = false;
        try {
            // A duplicate comment returns false, the same value as an insert failure.
            if (checkExistsCom(commento)) return res;
            ContentValues values = new ContentValues();
            values.put("descrizione",commento.getDescrizione());
            long id = getWritableDatabase().insert("tb_commenti",
                    null, values);
            res = id != -1;
        }catch (Exception e) {
            manageError(e);
            return false;
        }
        return res;
    }

    public synchronized int newAliquotaIva(AliquotaIva aliquotaIva){
        try {
            ContentValues values = new ContentValues();
            values.put("descrizione", aliquotaIva.getDescrizione());
            values.put("aliquota", aliquotaIva.getAliquota());
            values.put("reparto", aliquotaIva.getReparto());
            values.put("natura", aliquotaIva.getNatura());
            values.put("classificazione", aliquotaIva.getClassificazione());
            int id = (int) getWritableDatabase().insert("tb_aliquote", null, values);
            // insert returns -1 on failure, which is reported as -6. The rowid is cast to int.
            if (id <= 0) {
                return -6;
            }
            return id;
        }catch (Exception e) {
            manageError(e);
            return -2;
        }
    }

    public synchronized boolean updateAliquotaIva(AliquotaIva aliquotaIva) {
        boolean res = false;
        try {
            ContentValues values = new ContentValues();
            values.put("descrizione", aliquotaIva.getDescrizione());
            values.put("aliquota", aliquotaIva.getAliquota());
            values.put("reparto", aliquotaIva.getReparto());
            values.put("natura", aliquotaIva.getNatura());
            values.put("classificazione", aliquotaIva.getClassificazione());
            int i = getWritableDatabase().update("tb_aliquote",
                    values, "_id = " + aliquotaIva.getId(), null);
            res = i > 0;
        }catch (Exception e) {
            manageError(e);
            return res;
        }

        return res;
    }

    public synchronized int deleteCommento(Commento commento) {
        // The last remaining comment cannot be deleted (-6). Custom comments go through their own
        // delete path.
        if (getAllCommenti("").size() == 1) {
            return -6;
        }else if (commento.isPersonalizzato()) {
            return deleteCommentoPersonalizzato(commento.getId());
        }
        return deleteCommento(commento.getId());
    }

    public synchronized int deleteCommento(int id) {
        int res = -2;
        try {
            int i = getWritableDatabase().delete("tb_commenti",
                    "_id=" + id, null);
            // Only exactly one deleted row counts as success. A missing id returns -2.
            if (i == 1) {
                res = 0;
            }else {
                res = -2;
            }
        }catch (Exception e) {
            manageError(e);
            return res;
        }
        return res;
    }

    /**
     *
     * @param id
     * @return
     *  tutto ok:  0
     * errore interno: -2
     * aliquota è l'unico elemento presente: -6
     * prodotti associati all'aliquota: -9
     * aliquota non cancellabile: -11
     *
     */
    public synchronized int deleteAliquotaIva(int id) {
        try {
            // controllo se l'aliquota è associata ad uno o più prodotti
            if (checkEsistenzaProdottibyObj("ALI", id)) {
                return -9;
            }else if (checkIvaCanDelete(id)) {
                return -11;
            }else if (getAllAliquoteIva(AliquotaIva.FilterAliquota.TUTTE).size() == 1) {
                return -6;
            }
            // The number of deleted rows is ignored, so an unknown id still returns 0.
            getWritableDatabase().delete("tb_aliquote",
                    "_id=" + id, null);
        } catch (Exception e) {
            manageError(e);
            return -2;
        }
        return 0;
    }

    /**
     *
     * @param id
     * @return
     *  tutto ok:  0
     * errore interno: -2
     * è l'unico raggruppamento presente, non è possibile cancellare: -6
     *
     */
    public synchronized int deleteRaggruppamentoTallon(int id) {
        try {
            if (getAllRaggruppamentiTallon().size() == 1) {
                return -6;
            }
            // As above, 0 is returned even if no row had this id.
            getWritableDatabase().delete("tb_raggruppamento_tallon",
                    "_id=" + id, null);
        } catch (Exception e) {
            manageError(e);
            return -2;
        }
        return 0;
    }

    public synchronized long newOrUpdateRaggruppamentoTallon(RaggruppamentoTallon rgt) {
        if (rgt != null) {
            try {
                // Return values mix meanings: -9 for a duplicate, -6 for null input or error, the
                // new rowid for an insert (or -1 if the insert fails), or the number of rows
                // updated for an update.
                if (checkExistsRaggruppamentoTallon(rgt)) return -9;
                ContentValues values = new ContentValues();
                values.put("descrizione", rgt.getDescrizione());
                // An id of 0 marks a new record. Any other id updates that row.
                if (rgt.getId() == 0) { // nuovo
                    return getWritableDatabase().insert("tb_raggruppamento_tallon", null, values);
                }else { // update
                    return getWritableDatabase().update("tb_raggruppamento_tallon", values,
                            "_id = " + rgt.getId(), null);
                }
            }catch (Exception e) {
                manageError(e);
                return -6;
            }
        }
        return -6;
    }

    /**
     * metodo che cancella le varianti dalla tabella tb_varianti e dalla tabella tb_varianti_prodotti.
     * @param idVar
     * @param cascade
     * @return
     * ritorna 0: tutto ok.
     * ritorna -2: errore. vedi log degli errori.
     */
    public synchronized int deleteVar(int idVar,boolean cascade) {
        try {
            getWritableDatabase().delete("tb_varianti", "_id=" + idVar,null);
            // Without cascade, the product links in tb_varianti_prodotti stay in place.
            if (cascade) {
                getWritableDatabase().delete("tb_varianti_prodotti", "id_variante=" + idVar,null);
            }
        }catch (Exception e) {
            manageError(e);
            return -2;
        }
        return 0;
    }

    /**
     * metodo che cancella i tavoli associati alla sala in input.
     * @param idSala
     * @return
     * true: tutto ok.
     * false: errore. vedi log degli errori.
     */
    public synchronized boolean deleteTavoliBySala(int idSala) {
        try {
           getWritableDatabase().delete("tb_tavoli", "id_sala=" + idSala,null);
        }catch (Exception e) {
            manageError(e);
            return false;
        }
        return true;
    }

    public synchronized boolean deleteSalaById(int id){
        try {
            getWritableDatabase().delete("tb_sale", "_id=" + id, null);
            return true;
        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }

    public synchronized int deleteSala(int id){
        try {
            // controllo che non ci siano tavoli con conti per la sala
            if (!getTavoliByIdSala(id,false).isEmpty()) {
                return -2;
            }else if (getLastVenbanByTavoloAndSalaAndConto(0,id) != null) {
                return -2;
            }else if (containMovimentiTavolo(id)) {
                return -2;
            }
            getWritableDatabase().delete("tb_sale", "_id=" + id, null);
            return 0;
        }catch (Exception e) {
            manageError(e);
            return -2;
        }
    }

    public synchronized int deleteAsporto(int id) {
        try {
            // No check is made here. All movements with this id_tavolo are removed, whatever their
            // sala, and then the table itself.
            getWritableDatabase().delete("tb_movimenti_risto", "id_tavolo=" + id,null);
            getWritableDatabase().delete("tb_tavoli","_id=" + id,null);
        }catch (Exception e) {
            manageError(e);
            return -2;
        }
        return 0;
    }

    public synchronized int deleteTavolo(Tavolo tavolo) {
        try {
            // controllo che il tavolo non abbia movimenti contabili
            if (getLastVenbanByTavoloAndSalaAndConto(tavolo.getId(),0) != null
                    || containMovimentiTavolo(tavolo)) {
                // A table linked to a Wydelivery order (id != 0) is deleted even if it has
                // accounting movements. Only tables without such a link are refused with -2.
                if (tavolo.getIdOrdineWydelivery() == 0) {
                    return -2;
                }
            }
            if (tavolo.getIdOrdineWydelivery() != 0) {
                // Movements are removed only for this table within its own sala, and before the
                // table row.
                getWritableDatabase().delete("tb_movimenti_risto", "id_tavolo=" + tavolo.getId() + " AND id_sala=" + tavolo.getIdSala(),null);
            }
            getWritableDatabase().delete("tb_tavoli", "_id=" + tavolo.getId(), null);
        }catch (Exception e) {
            manageError(e);
            return -2;
        }
        return 0;
    }

    public synchronized int deleteStpComandaByType(TypePrinter type) {
        try {
            // Child rows go first because their subquery selects ids from tb_stp_comande. Deleting
            // tb_stp_comande first would empty the subquery and leave these rows behind.
            getWritableDatabase().delete("tb_stp_prodotti",
                    "id_stp_comanda IN (SELECT _id FROM tb_stp_comande"
                            + " WHERE tipo_configurata=" + type.ordinal() + ")",null);
            getWritableDatabase().delete("tb_comanda_ripiloga_escludi_raggrupamento",
                    "id_stp_comanda IN (SELECT _id FROM tb_stp_comande"
                            + " WHERE tipo_configurata=" + type.ordinal() + ")",null);
            getWritableDatabase().delete("tb_stp_comande",
                    "tipo_configurata=" + type.ordinal(),null);
        } catch (Exception e) {
            manageError(e);
            return -2;
        }
        return 0;
    }

    public synchronized int deleteStpComanda(int idStpComanda) {
        try {
            ArrayList<STPProdotto> prodotti = getSTPProdottoByStampa(idStpComanda);
            if (prodotti != null && !prodotti.isEmpty()) {
                // ci sono prodotti associati alla stampante selezionata
                return -11;
            }
            deleteStpComandaNoCheck(idStpComanda);
        }catch (Exception e) {
            manageError(e);
            return -2;
        }
        return 0;
    }

    public synchronized int deleteStpComandaNoCheck(int idStpComanda) {
        // Every delete here matches the id directly, so, unlike deleteStpComandaByType, the order
        // of the three deletes does not matter.
        try {
            getWritableDatabase().delete("tb_stp_comande",
                    "_id=" + idStpComanda,null);
            getWritableDatabase().delete("tb_stp_prodotti",
                    "id_stp_comanda =" + idStpComanda,null);
            getWritableDatabase().delete("tb_comanda_ripiloga_escludi_raggrupamento",
                    "id_stp_comanda =" + idStpComanda,null);
        } catch (Exception e) {
            manageError(e);
            return -2;
        }
        return 0;
    }

    public synchronized ArrayList<StpComanda> getAllStpComandas() {
        ArrayList<StpComanda> comandas = new ArrayList<StpComanda>();
        ActivationObject ao = WycashApplication.getAo(mContext);
        Cursor cur = null;
        try {
            StringBuilder s = new StringBuilder();
            s.append(StpComandeTable.select()).append(" WHERE ").append("tipo_configurata").append(" = ? ");

            // Only printers configured as COMANDE are returned. On error the list holds whatever
            // rows were read before the failure.
            cur = rawQuery(s.toString(),Integer.valueOf(TypePrinter.COMANDE.ordinal()));
            while (cur.moveToNext()) {
                comandas.add(StpComandeTable.cursor(cur,TypePrinter.COMANDE,mContext,ao));
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return comandas;
    }


    public synchronized boolean updateSala(Sala sala) {
        boolean res = false;
        try {
            // verifica se è già presente la sala
            if (checkExistSala(sala)) return res;
            ContentValues values = new ContentValues();
            values.put("descrizione", sala.getDescrizione());
            values.put("coperto", sala.getCoperto());
            values.put("id_listino", sala.getIdListino());
            // The enum is stored by ordinal, so reordering it changes the meaning of saved rows.
            values.put("coperto_obbligatorio",sala.getGestCoperto().ordinal());
            values.put("attivo",sala.getActive());
            values.put("conf_sala",sala.getStringCfSala());

            int i = getWritableDatabase().update("tb_sale", values, "_id = " + sala.getId(),
                    null);
            res = i > 0;
        }catch (Exception e) {
            manageError(e);
            return res;
        }
        return res;
    }

    public synchronized boolean updateTavoloAsporto(Tavolo tav) {
        boolean res = false;
        try {
            if (checkExistTavolo(tav)) return res;
            ContentValues values = new ContentValues();
            values.put("descrizione_originale",tav.getDescrizioneOriginale());
            values.put("id_sala",tav.getIdSala());
            values.put("id_unito_destinatario",tav.getIdUnitoDestinatario());
            values.put("id_unito_sorgente", tav.getIdUnitoSorgente());
            values.put("ordinamento", tav.getOrdinamento());
            values.put("numero_asporto",tav.getNumeroAsporto());
            values.put("dataora_consegna",tav.getDataoraConsegna());
            values.put("note",tav.getNote());
            values.put("type",tav.getType());
            // A missing customer is stored as 0, the same value updateTavolo writes.
            if (tav.getClienteAsporto() != null) {
                values.put("id_cliente_asporto", tav.getClienteAsporto().getId());
            }else {
                values.put("id_cliente_asporto", 0);
            }
            values.put("id_ordine_wydelivery",tav.getIdOrdineWydelivery());

            int i = getWritableDatabase().update("tb_tavoli", values, "_id = " + tav.getId(),
                    null);
            res = i > 0;
        }catch (Exception e) {
            manageError(e);
            return res;
        }
        return res;
    }

    /**
     * Metodo che resetta la descrizione del conto del tavolo
     *
     * @param idT
     * id tavolo
     */
    public synchronized void resetDescTavolo(long idT){
        // prendo il tavolo
        Tavolo t = getTavoloById((int) idT);
        resetDescTavolo(t);
    }

    public synchronized void resetDescTavolo(Tavolo t) {
        if (t != null && t.getId() != 0) {
            // controllo che ci sia un solo conto (è l'ultimo)
            if (t.numConti() == 1) {
                resetDescrizioneConto(t.getCurrentConto());
            }
        }
    }

    public synchronized boolean updateTavolo(Tavolo tav) {
        boolean res = false;
        try {
            if (checkExistTavolo(tav)) return res;
            ContentValues values = new ContentValues();
            values.put("descrizione_originale",tav.getDescrizioneOriginale());
            values.put("id_sala",tav.getIdSala());
            values.put("id_unito_destinatario",tav.getIdUnitoDestinatario());
            values.put("id_unito_sorgente", tav.getIdUnitoSorgente());
            values.put("ordinamento", tav.getOrdinamento());
            // A regular table update always clears the asporto customer and the Wydelivery order
            // id. Use updateTavoloAsporto to keep them.
            values.put("id_cliente_asporto", 0);
            values.put("id_ordine_wydelivery",0);
            values.put("attivo",tav.getActive());

            int i = getWritableDatabase().update("tb_tavoli", values, "_id = " + tav.getId(),
                    null);
            res = i > 0;
        }catch (Exception e) {
            manageError(e);
            return res;
        }
        return res;
    }

    /**
     * Somma le quantità dei prodotti da conteggiare ordinati negli asporti
     * con consegna nella fascia oraria del giorno indicato.
     *
     * @param fascia
     * @param orario
     * @return
     */
    public double getPezziTavoloPerFascia(FasceAsporto fascia,String orario) {
        double res = 0;
        Cursor cur = null;
        try {
            // SUM always yields a single row, so the loop sets res once. id_sala = 0 limits the
            // count to movements of tables without a sala.
            String query = "SELECT SUM(qty) FROM tb_movimenti_risto"
                    + " INNER JOIN tb_prodotti ON id_prodotto = tb_prodotti._id"
                    + " WHERE conteggia_max_ordine = 1 AND " // verifico i prodotti che devono essere conteggiati
                    + "tipo IN ('ME','MR','P','PR') AND " // verifico lo stato del prodotto
                    + "id_tavolo IN (SELECT tb_tavoli._id FROM tb_tavoli WHERE dataora_consegna BETWEEN ? AND ?)"
                    + " AND tb_movimenti_risto.id_sala = 0";
            cur = rawQuery(query,orario + " " + fascia.getOraInizio(),orario + " " + fascia.getOraFine());
            while (cur.moveToNext()) {
                res = cur.getDouble(0);
            }
        }catch (Exception e) {
            manageError(e);
            return res;
        } finally {
            if (cur != null) cur.close();
        }
        return res;
    }

    public boolean canCreateAsportoInFasciaOnTavolo(String orarioRad,String dataLong,boolean ignoreFutureOrder) {

        boolean res = true;
        Cursor cur = null;
        try {
            StringBuilder s = new StringBuilder();
            // The time is turned into an integer by dropping the colon, so "12:30" becomes 1230
            // and is compared with strftime('%H%M') of ora_inizio and ora_fine, bounds included.
            // Only the first matching fascia is used.
            s.append(FasceOrarieAsportoTable.select()).append(" WHERE ")
                    .append("cast(").append(orarioRad.replace(":","")).append(" AS INTEGER) BETWEEN ")
                    .append("cast(strftime(").append("'%H%M',").append("ora_inizio")
                    .append(") AS INTEGER) AND ")
                    .append("cast(strftime(").append("'%H%M',").append("ora_fine")
                    .append(") AS INTEGER)");
            cur = rawQuery(s.toString());
            if (cur.moveToNext()) {
                FasceAsporto fa = FasceOrarieAsportoTable.cursor(cur);
                // A fascia with qty 0 has no limit, so the asporto is always allowed. If no fascia
                // matches, or an exception is caught, the method also returns true.
                if (fa.getQty() == 0) return res;
                // The first cursor is closed before cur is reused, since the finally block only
                // closes the last cursor held.
                cur.close();
                cur = null;
                // effettuo la query per verificare se si può emettere un asporto nella fascia oraria
                String query = "SELECT SUM(qty) FROM tb_movimenti_risto"
                        + " INNER JOIN tb_prodotti ON id_prodotto = tb_prodotti._id"
                        + " WHERE conteggia_max_ordine = 1 AND tipo IN ('ME','MR','P','PR') AND "
                        + "id_tavolo IN (SELECT tb_tavoli._id FROM tb_tavoli WHERE dataora_consegna BETWEEN ? AND ?)"
                        + " AND tb_movimenti_risto.id_sala = 0";
                // BETWEEN compares the text "dataLong ora" against dataora_consegna, so both must
                // share the same format for the range to hold. With no rows SUM is NULL, which
                // getDouble reads as 0.
                cur = rawQuery(query, dataLong + " " + fa.getOraInizio(), dataLong + " " + fa.getOraFine());
                if (cur.moveToNext()) {
                    double qty = cur.getDouble(0);
                    if (ignoreFutureOrder) {
                        // With ignoreFutureOrder the check is strict. For a limit of 10 and 10
                        // pieces already counted, this branch refuses, while the other branch (<=)
                        // still allows.
                        if (!(qty < fa.getQty())) {
                            res = false;
                        }
                    }else if (!(qty <= fa.getQty())) {
                        res = false;
                    }
                }
                return res;
            }
        }catch (Exception e) {
            manageError(e);
        } finally {
            if (cur != null) cur.close();
        }
        return res;
    }

    /**
     * Metodo che ritorna l'oggetto fascia asporto in base all'orario del tavolo
     *
     * @param tav
     * @return
     */
    public FasceAsporto getFasciaAsportoBy(Tavolo tav) {
        return getFasciaAsportoBy(tav.getOra());
    }

    /**
     * Metodo che ritorna l'oggetto fascia asporto in base all'orario testuale del tavolo
     *
     * @param timeTavolo
     * @return
     */
    public FasceAsporto getFasciaAsportoBy(String timeTavolo) {

        FasceAsporto fa = null;
        Cursor cur = null;
        try {
            StringBuilder s = new StringBuilder();
            s.append(FasceOrarieAsportoTable.select()).append(" WHERE ")
                    .append("cast(").append(timeTavolo.replace(":","")).append(" AS INTEGER) BETWEEN ")
                    .append("cast(strftime(").append("'%H%M',").append("ora_inizio")
                    .append(") AS INTEGER) AND ")
                    .append("cast(strftime(").append("'%H%M',").append("ora_fine")
                    .append(") AS INTEGER)");
            // Overlapping bands return the first row the query yields. The result is null when no
            // band matches or an error occurs.
            cur = rawQuery(s.toString());
            while (cur.moveToNext()) {
                // prendo la fascia sulla base della ora
                fa = FasceOrarieAsportoTable.cursor(cur);
                return fa;
            }
        }catch (Exception e) {
            manageError(e);
        } finally {
            if (cur != null) cur.close();
        }
        return fa;
    }

    /**
     *
     * metodo utilizzato per vedere quanti prodotti da cucinare ci sono in quella fascia oraria
     *
     * @param fa
     * @param orario
     * @return
     */
    public int getQtaProdottoProduzioneBy(FasceAsporto fa, String orario) {
        // Delegates with the band bounds as integers, in the same HHMM form used for the time
        // comparisons above.
        return getQtaProdottoProduzioneBy(fa.getOraInizioAsInteger(),fa.getOraFineAsInteger(),orario);
    }

    public int getQtaProdottoProduzioneBy(int from, int to, String event) {
        Cursor c = null;
        try {
            int out = 0;
            String query = "SELECT SUM(qty) FROM tb_movimenti_risto INNER JOIN tb_prodotti ON id_prodotto = tb_prodotti._id WHERE conteggia_max_ordine = 1 AND tipo IN ('ME','MR','P','PR') AND id_tavolo IN (SELECT tb_tavoli._id FROM tb_tavoli WHERE dataora_consegna BETWEEN ? AND ?) AND tb_movimenti_risto.id_sala = 0";
            // Both bounds are compared as text with dataora_consegna, so the HHMM numbers are
            // turned back into "HH:MM" after the date, e.g. 930 gives "2026-12-18 09:30".
            c = rawQuery(query, event + " " + String.format(Locale.ROOT, "%02d:%02d", from / 100, from % 100), event + " " + String.format(Locale.ROOT, "%02d:%02d", to / 100, to % 100));

            if (c.moveToFirst()) {
                // SUM gives NULL when no row matches, which reads back as 0.
                out = c.getInt(0);
            }
            return out;
        } catch (Exception e) {
            manageError( e);
            return 0;
        } finally {
            if (c != null)
                c.close();
        }
    }

    public synchronized int newTavoloAsporto(Tavolo tavolo) {
        try {

            ContentValues cv = new ContentValues();
            cv.put("descrizione_originale", tavolo.getDescrizioneOriginale());
            cv.put("id_sala", tavolo.getIdSala());
            cv.put("id_unito_destinatario", tavolo.getIdUnitoDestinatario());
            cv.put("id_unito_sorgente", tavolo.getIdUnitoSorgente());
            cv.put("ordinamento", tavolo.getOrdinamento());
            cv.put("type", tavolo.getType());
            cv.put("note", tavolo.getNote());
            cv.put("dataora_consegna", tavolo.getDataoraConsegna());
            cv.put("numero_asporto", tavolo.getNumeroAsporto());
            // A table without a takeaway customer stores 0.
            if (tavolo.getClienteAsporto() != null)
                cv.put("id_cliente_asporto", tavolo.getClienteAsporto().getId());
            else
                cv.put("id_cliente_asporto", 0);
            cv.put("id_ordine_wydelivery", tavolo.getIdOrdineWydelivery());
            long idTavoloDB = getWritableDatabase().insert("tb_tavoli", null, cv);
            // insert gives -1 on failure, so callers see -1 for a failed insert and 0 for an
            // exception.
            return (int) idTavoloDB;

        } catch (Exception e) {
            manageError( e);
        }
        return 0;
    }


    public boolean canCreateAsportoInFascia(String data, String fascia, int idTavolo) {
        Cursor c = null;
        try {
            String queryFasce = FasceOrarieAsportoTable.select().
                    append(" WHERE ").
                    append("cast(? AS INTEGER) BETWEEN ").
                    append("cast(strftime('%H%M',").append("ora_inizio").append(") AS INTEGER) AND ").
                    append("cast(strftime('%H%M',").append("ora_fine").append(") AS INTEGER)").toString();
            // The slot comes in as "HH:MM" and loses its colon, so "09:30" becomes "0930" and
            // casts to 930; strftime('%H%M') on the slot bounds is cast the same way, so a slot
            // from 09:00 to 10:00 compares as 930 BETWEEN 900 AND 1000.
            c = rawQuery(queryFasce, fascia.replace(":", ""));
            if (c.moveToNext()) {
                FasceAsporto f = FasceOrarieAsportoTable.cursor(c);
                // A quantity of 0 means the slot has no limit, so any number of orders is allowed
                // in it.
                boolean isValid = f.getQty() != 0;
                c.close();
                if (!isValid)
                    return true;
                else {
                    // Only non-'T' tables on the same day whose delivery time falls in the slot
                    // are counted; when editing, idTavolo > 0 leaves that table out so it does not
                    // count against itself.
                    String query = "SELECT COUNT(*) FROM tb_tavoli WHERE type <> 'T' AND date(dataora_consegna ) = ? AND cast(strftime('%H%M',dataora_consegna) AS INTEGER) BETWEEN " + f.getOraInizioAsInteger() + " AND " + f.getOraFineAsInteger() + (idTavolo > 0 ? " AND _id <>" + idTavolo : "");
                    c = rawQuery(query, data);
                    if (c.moveToNext()) {
                        int count = c.getInt(0);
                        // Allowed while the count is below the limit: with a limit of 5 and 5
                        // orders already in the slot, a new one is refused.
                        return count < f.getQty();
                    } else
                        return true;
                }
            } else
                return true;
        } catch (Exception e) {
            manageError( e);
        } finally {
            if (c != null)
                c.close();
        }
        // Reached only after an exception, which also allows the order.
        return true;
    }

    public synchronized boolean createMultiConto(ArrayList<Conto> contiAperti, long idTavolo) {
        try {
            for (int i = 0; i < contiAperti.size(); i++) {
                int conto = contiAperti.get(i).getConto();
                // If a call throws, the loop stops and false is returned; accounts already created
                // stay.
                creaContoTavolo(conto, idTavolo);
            }
            return true;
        } catch (Exception e) {
            manageError( e);
        }
        return false;
    }

    public synchronized boolean newTavolo(Tavolo tavolo) {
        try {
            if (checkExistTavolo(tavolo)) {
                return false;
            }
            ContentValues cv = new ContentValues();
            cv.put("descrizione_originale", tavolo.getDescrizioneOriginale());
            cv.put("id_sala", tavolo.getIdSala());
            cv.put("id_unito_destinatario", tavolo.getIdUnitoDestinatario());
            cv.put("id_unito_sorgente", tavolo.getIdUnitoSorgente());
            cv.put("ordinamento", tavolo.getOrdinamento());
            cv.put("type", tavolo.getType());
            cv.put("note", tavolo.getNote());
            cv.put("dataora_consegna", tavolo.getDataoraConsegna());
            cv.put("numero_asporto", tavolo.getNumeroAsporto());
            cv.put("id_cliente_asporto", 0);
            cv.put("id_ordine_wydelivery", 0);
            long idTavolo = getWritableDatabase().insert("tb_tavoli", null, cv);
            // Accounts are created only when the table row was inserted.
            return idTavolo > 0 && createMultiConto(tavolo.getConti(), idTavolo);
        } catch (Exception e) {
            manageError( e);
        }
        return false;
    }

    public synchronized long creaStpComanda(StpComanda stpComanda, TypePrinter configurazione) {
        try {
            if (checkExistStpComanda(stpComanda)) {
                return -1;
            }
            ContentValues cv = StpComandeTable.content(stpComanda);
            // The printer type is stored as its enum ordinal, so the enum order must stay stable.
            cv.put("tipo_configurata", configurazione.ordinal());

            long idStpComanda = getWritableDatabase().insert("tb_stp_comande", null, cv);
            // The excluded groups need the new row id, so they are saved only after a successful
            // insert.
            if (idStpComanda != -1) {
                isertOrUpdateRaggruppamentiEsclusiRiepilogoComanda(stpComanda.getRaggruppamentiEsclusi(), idStpComanda);
            }
            // -1 covers a duplicate, a failed insert and an exception alike.
            return idStpComanda;
        } catch (Exception e) {
            manageError( e);
        }
        return -1;
    }


    public synchronized boolean setIntestazione(Intestazione intestazione) {
        try {

            ContentValues cv = IntestazioniTable.content(intestazione);
            long ret;
            // Id 0 marks a header not yet stored, so it is inserted; any other id updates that
            // row.
            if (intestazione.getId() == 0) {
                ret = getWritableDatabase().insert("tb_intestazioni", null, cv);
            } else {
                ret = getWritableDatabase().update("tb_intestazioni", cv, "_id = " + intestazione.getId(), null);
            }

            return ret != -1;
        } catch (Exception e) {
            manageError( e);
        }
        return false;
    }


    public synchronized boolean saveConfigurazioneColori(ArrayList<ConfigurazioneColori> ccolori) {
        try {
            ContentValues cv = new ContentValues();
            for (ConfigurazioneColori c : ccolori) {
                // The key is the enum ordinal and conflicts replace the row, so each setting keeps
                // one colour row; reordering that enum would move saved colours to other settings.
                cv.put("_id", c.getConf().ordinal());
                cv.put("color", c.getColorbg());
                getWritableDatabase().insertWithOnConflict("tb_configurazione_colore", null, cv,
                        SQLiteDatabase.CONFLICT_REPLACE);
            }
            return true;
        } catch (Exception e) {
            manageError( e);
        }
        return false;
    }

    public synchronized boolean updateStpComanda(StpComanda stpComanda) {
        try {

            if (checkExistStpComanda(stpComanda)) {
                return false;
            }
            ContentValues cv = StpComandeTable.content(stpComanda);
            // The excluded groups are written before the row update, so they stay changed even if
            // the update then throws.
            isertOrUpdateRaggruppamentiEsclusiRiepilogoComanda(stpComanda.getRaggruppamentiEsclusi(), stpComanda.getId());
            long ret = getWritableDatabase().update("tb_stp_comande", cv, "_id = " + stpComanda.getId(), null);
            return ret != -1;
        } catch (Exception e) {
            manageError( e);
            return false;
        }
    }

    public synchronized ArrayList<STPProdotto> getSTPProdottoByStampa(int idStampaProdotto) {

        ArrayList<STPProdotto> prodotti = null;
        Cursor c = null;
        try {
            c = rawQuery("SELECT _id,id_stp_comanda,id_prodotto FROM tb_stp_prodotti WHERE id_stp_comanda = ?", idStampaProdotto);

            prodotti = new ArrayList<>();
            while (c.moveToNext()) {
                // The constructor takes id, product id, then order id, hence columns 0, 2, 1. An
                // empty list means no rows; null comes only from an exception before the list is
                // made.
                prodotti.add(new STPProdotto(
                        c.getInt(0)
                        , c.getInt(2)
                        , c.getInt(1)
                ));
            }
        } catch (Exception e) {
            manageError( e);
        } finally {
            if (c != null)
                c.close();
        }

        return prodotti;
    }


    public synchronized boolean updateTallonForProduct() {
        try {
            // The missing descriptions must be inserted first, so the following UPDATE finds a
            // group for every product description.
            getWritableDatabase().execSQL("INSERT INTO tb_raggruppamento_tallon(descrizione)"
                    + " SELECT DISTINCT descrizione FROM tb_prodotti"
                    + " WHERE descrizione NOT IN (SELECT descrizione FROM tb_raggruppamento_tallon)");
            getWritableDatabase().execSQL("UPDATE tb_prodotti SET id_tallon = (SELECT ifNULL(_id,0) FROM tb_raggruppamento_tallon"
                    + " WHERE tb_raggruppamento_tallon.descrizione = tb_prodotti.descrizione LIMIT 1)");
            // Runs after both statements so the cached products are reloaded with their new
            // id_tallon.
            WycashApplication.clearProducts();
            return true;
        } catch (Exception e) {
            manageError( e);
            return false;
        }
    }


    public synchronized boolean creaSala(Sala sala) {

        try {
            if (checkExistSala(sala)) {
                return false;
            }
            ContentValues valuesSala = new ContentValues();

            valuesSala.put("descrizione", sala.getDescrizione());
            valuesSala.put("coperto", sala.getCoperto());
            valuesSala.put("id_listino", sala.getIdListino());
            // Stored as the enum ordinal, so the enum order must stay stable.
            valuesSala.put("coperto_obbligatorio", sala.getGestCoperto().ordinal());
            valuesSala.put("conf_sala", sala.getStringCfSala());
            long ret = getWritableDatabase().insert("tb_sale", null, valuesSala);
            return ret != -1;
        } catch (Exception e) {
            manageError( e);
        }
        return false;

    }



    public ArrayList<AliquotaIva> getIvaDistinct() {
        Cursor c = null;
        try {
            ArrayList<AliquotaIva> aliquote = new ArrayList<>();
            // A non-zero rate gets an empty natura; a zero rate gets natura cut to its first two
            // characters, e.g. "N2.1" becomes "N2". At most 12 rows are returned.
            String query = "SELECT DISTINCT aliquota,CASE WHEN aliquota THEN '' WHEN LENGTH(natura) > 2 THEN substr(natura,1,2) ELSE natura END shortNatura FROM tb_aliquote LIMIT 12";
            c = rawQuery(query);
            while (c.moveToNext()) {
                aliquote.add(new AliquotaIva(0, "", c.getInt(0), 0, c.getString(1), 0));
            }
            return aliquote;
        } catch (Exception e) {
            manageError( e);
            return null;
        } finally {
            if (c != null)
                c.close();
        }
    }


    public ArrayList<AliquotaIva> getAllAliquoteIva(AliquotaIva.FilterAliquota filter) {
        Cursor c = null;
        try {
            ArrayList<AliquotaIva> aliquote = new ArrayList<>();
            StringBuilder sbQuery = AliquoteTable.select();
            // NONESENTE keeps rates above 0, ESENTE only rate 0; any other value adds no filter.
            switch (filter) {
                case NONESENTE:
                    sbQuery.append(" WHERE ").
                            append("aliquota").
                            append(" > 0");
                    break;
                case ESENTE:
                    sbQuery.append(" WHERE ").
                            append("aliquota").
                            append(" = 0");
                    break;
            }
            c = rawQuery(sbQuery.append(" ORDER BY ").append("descrizione").
                    append(",").append("aliquota").toString());

            while (c.moveToNext()) {

                aliquote.add(AliquoteTable.cursor(c));
            }
            return aliquote;
        } catch (Exception e) {
            manageError( e);
        } finally {
            if (c != null)
                c.close();
        }
        return null;
    }

    public synchronized ArrayList<RaggruppamentoTallon> getAllRaggruppamentiTallon() {

        ArrayList<RaggruppamentoTallon> resoconti = null;
        Cursor c = null;
        try {
            c = rawQuery("SELECT _id,descrizione FROM tb_raggruppamento_tallon");

            resoconti = new ArrayList<>();
            while (c.moveToNext()) {
                resoconti.add(new RaggruppamentoTallon(
                        c.getInt(0)
                        , c.getString(1)
                ));
            }
        } catch (Exception e) {
            manageError( e);
        } finally {
            if (c != null)
                c.close();
        }

        return resoconti;

    }

    public AliquotaIva getAliquotaIvaByIdPerc(int filter) {
        Cursor c = null;
        try {

            StringBuilder sbQuery = AliquoteTable.select().append(" WHERE ").
                    append("aliquota").append(" = ?");

            c = rawQuery(sbQuery.toString(), filter);
            if (c.moveToNext()) {
                return AliquoteTable.cursor(c);
            } else return null;
        } catch (Exception e) {
            manageError( e);
            return null;
        } finally {
            if (c != null)
                c.close();
        }
    }

    public AliquotaIva getAliquotaIvaById(int filter) {
        Cursor c = null;
        try {
            StringBuilder sbQuery = AliquoteTable.select();
            if (filter > 0) {
                sbQuery.append(" WHERE ").
                        append("_id").append(" = ?");

                c = rawQuery(sbQuery.toString(), filter);
            } else {
                // no id given: fall back to the 22% rate
                return getAliquotaIvaByIdPerc(22);
            }
            // Null when no rate has this id.
            if (c.moveToNext()) {
                return AliquoteTable.cursor(c);
            } else return null;
        } catch (Exception e) {
            manageError( e);
        } finally {
            if (c != null)
                c.close();
        }
        return null;
    }


    public synchronized boolean updateMovimentoCassa(MovimentiCassa movimentoCassa) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("operazione", movimentoCassa.getOperazione());
            cv.put("valore", movimentoCassa.getValore());
            // True only when exactly one row was changed.
            return getWritableDatabase().update("tb_movimenti_cassa", cv, "_id = " + movimentoCassa.getId(), null) == 1;
        } catch (Exception e) {
            manageError( e);
        }
        return false;
    }


    public synchronized boolean deleteMovimentoCassaById(int id) {
        try {
            // True only when exactly one row was deleted.
            return getWritableDatabase().delete(
                    "tb_movimenti_cassa",
                    "_id  = " + id, null
            ) == 1;
        } catch (Exception e) {
            manageError( e);
        }
        return false;
    }

    public ArrayList<MovimentiCassa> getMovimentiCassaByDate(String from, String to, int filter) {
        Cursor c = null;
        try {
            ArrayList<MovimentiCassa> movimentiCassas = new ArrayList<>();
            StringBuilder sbQuery = new StringBuilder("SELECT operazione,data,SUM( valore),tipo FROM tb_movimenti_cassa WHERE ");
            // filter 0: movements in the date range (data is stored as dd/mm/yyyy); otherwise the ones not yet printed
            if (filter == 0)
                sbQuery.append(" julianday(substr(").append("data").
                        append(",7) || '-'  || substr(").append("data").append(",4,2) || '-' || substr(").
                        append("data").append(",1,2)) between julianday(?) and julianday(?)");
            else sbQuery.append("rf_printed").append(" = 0");
            // Values are summed per operazione and tipo; the data column then comes from one of
            // the grouped rows.
            sbQuery.append(" GROUP BY operazione,tipo");
            // The date bounds are bound only in the range branch, which is the only one with
            // placeholders; they must be in a form julianday reads, such as yyyy-mm-dd.
            if (filter == 0)
                c = rawQuery(sbQuery.toString(), from, to);
            else
                c = rawQuery(sbQuery.toString());
            while (c.moveToNext()) {
                // The constructor takes operation, date, type, then the summed value, hence
                // columns 0, 1, 3, 2.
                MovimentiCassa movimento = new MovimentiCassa(c.getString(0), c.getString(1),c.getString(3), c.getDouble(2), 0);
                movimentiCassas.add(movimento);
            }
            return movimentiCassas;
        } catch (Exception e) {
            manageError( e);
        } finally {
            if (c != null)
                c.close();
        }
        // Null only after an exception; no matching rows give an empty list.
        return null;
    }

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
            int state = Tavolo.OCCUPATO;

            // The booking is deleted before the state is worked out, so it is not counted among
            // today's remaining bookings.
            getWritableDatabase().delete("tb_prenotazioni", "_id=" + idBooking, null);
            // With a single conto only conto 1 is set directly. With more conti every conto's
            // state is recomputed from the table.
            if (tavolo.numConti() == 1) {
                if (!containMovimentiTavolo(idTavolo, idSala)) {
                    state = Tavolo.LIBERO;
                    ArrayList<Booking> bookings = getAllBookingsByTavoloAndSalaAndDate(DateController.internTodayDate(), idTavolo, idSala);
                    if (bookings != null && !bookings.isEmpty())
                        state = Tavolo.PRENOTATO;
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

    /**
     * Ids are inlined in the IN list and only the printer type is bound; an empty list matches no
     * rows. On error the rows read so far are returned.
     */
    public ArrayList<StpComanda> getStpComande(ArrayList<Integer> list) {
        ArrayList<StpComanda> itemArrayList = new ArrayList<>();
        Cursor cursor = null;
        try {
            ActivationObject ao = WycashApplication.getAo(mContext);
            StringBuilder sta = StpComandeTable.select()
                    .append(" WHERE ")
                    .append("tipo_configurata")
                    .append(" = ? AND ")
                    .append("_id")
                    .append(" IN (")
                    .append(Utils.joinString(",", list, Object::toString))
                    .append(")");
            cursor = rawQuery(sta.toString(), TypePrinter.COMANDE.ordinal());
            while (cursor.moveToNext()) {
                itemArrayList.add(StpComandeTable.cursor(cursor, TypePrinter.COMANDE, mContext, ao));
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return itemArrayList;
    }

    /**
     * Returns null when no COMANDE printer has this id or the query fails.
     */
    public StpComanda getStpComandaById(long id) {
        Cursor cursor = null;
        StpComanda c;
        try {
            ActivationObject ao = WycashApplication.getAo(mContext);
            String sql = StpComandeTable.select() + " WHERE _id = ? AND tipo_configurata = ?";
            cursor = rawQuery(sql, id, TypePrinter.COMANDE.ordinal());
            if (cursor.moveToNext()) {
                c = StpComandeTable.cursor(cursor, TypePrinter.COMANDE, mContext, ao);
            } else {
                c = null;
            }
        } catch (Exception e) {
            manageError(e);
            c = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return c;
    }

    /**
     * Returns the first printer of the given type, or a new empty StpComanda when none exists or
     * the query fails; never null.
     */
    public StpComanda getStpComandaByType(TypePrinter type, ModelloBasePrinter id) {
        Cursor cursor = null;
        StpComanda c;
        try {
            ActivationObject ao = WycashApplication.getAo(mContext);
            StringBuilder sta = StpComandeTable.select()
                    .append(" WHERE ")
                    .append("tipo_configurata")
                    .append(" = ? ");
            cursor = rawQuery(sta.toString(), type.ordinal());
            if (cursor.moveToNext()) {
                c = StpComandeTable.cursor(cursor, id, type, mContext, ao);
            } else {
                c = new StpComanda();
            }
        } catch (Exception e) {
            manageError(e);
            c = new StpComanda();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return c;
    }

    public ArrayList<SezioneProdotto> getMenuItemsRow(MovimentoRisto r) {
        ArrayList<SezioneProdotto> sezioniProdottos = new ArrayList<>();
        Cursor cursor = null;
        try {
            TreeNode<MovimentoRisto> movimenti = getMovimentBy(r);
            Prodotto p = getProduct(new GetById(r.getIdProdotto()));
            String prodotto = createQueryProduct(0) + " WHERE tb_prodotti._id = ? LIMIT 1";
            String sql = "SELECT tproduct.*,tpulsante.*,tsezione.* FROM ((" +
                    prodotto +
                    " ) as tproduct LEFT JOIN (" +
                    createQuerySezione() +
                    " WHERE id_sezione = ?) as tsezione ON tsezione.idProduct =  tproduct.id ) LEFT JOIN (" +
                    createQueryPulsanti() +
                    ") as tpulsante ON  tproduct.id = tpulsante.idriferimento AND tpulsante.tiporiferimento = " +
                    PulsanteGui.TypeRif.PROD.ordinal();
            SezioneProdotto lastSezioneProdotto = null;
            for (MovimentoRisto m : movimenti.toValueList()) {
                SezioneMenu sezioneMenu = getSezioniMenuById(m.getIdSezioneMenu());
                if (sezioneMenu != null) {
                    // The cursor is reused for each movement, so the previous one is closed before
                    // requerying; finally closes only the last.
                    if (cursor != null) {
                        cursor.close();
                    }
                    cursor = rawQuery(sql, m.getIdProdotto(), sezioneMenu.getId());
                    while (cursor.moveToNext()) {
                        Prodotto prodotto1 = cursorToProdotto(cursor, true);
                        // For a GUIDATOQTY menu the component quantity is kept as stored;
                        // otherwise it is per menu unit, e.g. component qty 4 on a menu row of qty
                        // 2 gives 2.
                        double cquantity = Precision.round(p.getTipoMenu() == MenuType.GUIDATOQTY.ordinal() ? m.getQty() : m.getQty() / r.getQty(), 0, BigDecimal.ROUND_HALF_UP);
                        // Columns 49, 50 and 51 are read by position from tproduct.*, tpulsante.*,
                        // tsezione.* in that order, so adding or removing a column in the product
                        // or button subqueries shifts these indexes.
                        lastSezioneProdotto = new SezioneProdotto(prodotto1, sezioneMenu, cursor.getDouble(49), cursor.getDouble(50), cursor.getInt(51), m.getnTurno());
                        lastSezioneProdotto.setHasExtra(m.isExtraMenu());
                        lastSezioneProdotto.setStampato(m.getStampato());
                        lastSezioneProdotto.setIdVenbanRow(m.getId());
                        lastSezioneProdotto.setQty(cquantity);
                        sezioniProdottos.add(lastSezioneProdotto);
                    }
                } else if (m.isModifierType() && lastSezioneProdotto != null) {
                    // Modifiers are scaled by the section product's already per-unit quantity,
                    // e.g. modifier qty 6 on a section product of qty 3 gives 2.
                    double cquantity = Precision.round(p.getTipoMenu() == MenuType.GUIDATOQTY.ordinal() ? m.getQty() : m.getQty() / lastSezioneProdotto.getQty(), 0, BigDecimal.ROUND_HALF_UP);
                    m.updateQty(cquantity);
                    lastSezioneProdotto.addMovimento(m);
                }
            }
        } catch (Exception e) {
            manageError(e);
            // Returns null on failure but an empty list when nothing matches, so callers must tell
            // the two apart.
            sezioniProdottos = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return sezioniProdottos;
    }

    /**
     * Reduces the database to the lite limits: product, printer, room and table caps, no stock or
     * fidelity data, and lite flags on products, categories, staff and configuration.
     */
    public synchronized void aggiornaFunzioniLite() {
        try {
            getWritableDatabase().delete("tb_prodotti", "tabacchi = 1", null);
            // Runs after the tabacchi delete, so the 500 lowest ids kept are all non-tabacchi
            // products.
            getWritableDatabase().delete("tb_prodotti", "_id NOT IN (SELECT _id FROM tb_prodotti ORDER BY _id LIMIT 500)", null);
            // Orphan purges must follow the product and printer deletes above them, or rows for
            // removed ids would remain.
            getWritableDatabase().delete("tb_barcode", "id_prodotto NOT IN (SELECT _id FROM tb_prodotti)", null);
            getWritableDatabase().delete("cl_prezzi", "id_prodotto NOT IN (SELECT _id FROM tb_prodotti)", null);
            // Keeps only the lowest-id COMANDE printer; rows of every other tipo_configurata are
            // removed too.
            getWritableDatabase().delete("tb_stp_comande", "_id NOT IN (SELECT _id FROM tb_stp_comande WHERE tipo_configurata = " + TypePrinter.COMANDE.ordinal() + " ORDER BY _id LIMIT 1)", null);
            getWritableDatabase().delete("tb_stp_prodotti", "id_prodotto NOT IN (SELECT _id FROM tb_prodotti)", null);
            getWritableDatabase().delete("tb_stp_prodotti", "id_stp_comanda NOT IN (SELECT _id FROM tb_stp_comande)", null);
            getWritableDatabase().delete("tb_comanda_ripiloga_escludi_raggrupamento", "id_stp_comanda NOT IN (SELECT _id FROM tb_stp_comande)", null);
            getWritableDatabase().delete("tb_sale", "_id NOT IN (SELECT _id FROM tb_sale ORDER BY _id LIMIT 1)", null);
            // Tables outside the one kept room go first, so the 15-table cap below keeps only
            // tables of that room.
            getWritableDatabase().delete("tb_tavoli", "id_sala NOT IN (SELECT _id FROM tb_sale)", null);
            getWritableDatabase().delete("tb_tavoli", "_id NOT IN (SELECT _id FROM tb_tavoli ORDER BY _id LIMIT 15)", null);
            getWritableDatabase().delete("tb_scorte", "_id > 0", null);
            getWritableDatabase().delete("tb_fidelity", "_id > 0", null);
            getWritableDatabase().delete("tb_fidelity_profilo", "_id > 0", null);
            getWritableDatabase().delete("tb_fidelity_punti", "_id > 0", null);
            getWritableDatabase().delete("tb_fidelity_premi", "_id > 0", null);
            ContentValues values = new ContentValues();
            values.put("wydelivery", false);
            getWritableDatabase().update("tb_prodotti", values, "_id > 0", null);
            values.clear();
            values.put("wydelivery", false);
            values.put("scorta_attiva", false);
            values.put("tabacchi", false);
            getWritableDatabase().update("tb_parametri_categorie", values, "_id > 0", null);
            values.clear();
            values.put("visualizza_scorte", false);
            values.put("stampa_fiscale", false);
            // The boolean is stored as 0, clearing the associated cashier id.
            values.put("id_cassiere_associato", false);
            getWritableDatabase().update("tb_camerieri", values, "_id > 0", null);
            getWritableDatabase().update("tb_cassieri", CassieriTable.updateValuesLite(), "_id > 0", null);
            getWritableDatabase().update("tb_configurazione", ConfigurationTable.updateValuesLite(), "_id > 0", null);
            // The configuration is obtained after tb_configurazione was rewritten, so the printer
            // checks see the lite values.
            Configuration conf = WycashApplication.resetCf(mContext);
            if (WycashModels.isWycash()) {
                // Each printer type is removed unless its model is fiscal-service, thermal or
                // Olivetti.
                if (!conf.getModelloEcr().isServiceFiscale() && !conf.getModelloEcr().isTermic() && !conf.getModelloEcr().isOlivetti())
                    deletePrinterBy(TypePrinter.ECR);
                if (!conf.getModelloGestionale().isServiceFiscale() && !conf.getModelloGestionale().isTermic() && !conf.getModelloGestionale().isOlivetti())
                    deletePrinterBy(TypePrinter.GESTIONALE);
                if (!conf.getModelloPreconto().isServiceFiscale() && !conf.getModelloPreconto().isTermic() && !conf.getModelloPreconto().isOlivetti())
                    deletePrinterBy(TypePrinter.PRECONTO);
                if (!conf.getModelloFattura().isServiceFiscale() && !conf.getModelloFattura().isTermic() && !conf.getModelloFattura().isOlivetti())
                    deletePrinterBy(TypePrinter.FATTURA);
            }
            deleteVenbanOld30Days("AVVIO APP");
            MainLogger.getInstance(mContext).writeLog("Predispongo funzionalità LITE (Operazione Effettuata ad ogni avvio)");

        } catch (Exception e) {
            manageError(e);
        }
    }

    public synchronized void aggiornaFunzioniBasic() {
        try {
            DBHelper.getInstance(mContext).resetColorConfi(getWritableDatabase());
        } catch (Exception e) {
            manageError(e);
        }
    }

    public synchronized void removeCassetto() {
        try {
            getWritableDatabase().update("tb_configurazione", ConfigurationTable.removeCassetto(), "_id > 0", null);
        } catch (Exception e) {
            manageError(e);
        }
    }

    public synchronized void removeWyPay() {
        try {
            getWritableDatabase().delete("tb_conf_pos", "modello IN (" + ModelloPos.ARGENTEA_LANE3000.getId() + ")", null);
        } catch (Exception e) {
            manageError(e);
        }
    }

    public synchronized void aggiornaRetail() {
        try {
            ContentValues values = new ContentValues();
            values.put("stampa_comanda_turni", false);
            values.put("numerazione_comand", false);
            values.put("conto_romana", false);
            values.put("dialog_varianti_prodotto", false);
            values.put("notifica_messaggi_camerieri", false);
            values.put("autoclose_messaggi_camerieri", false);
            values.put("tipo_avvio_ristorazione", false);
            getWritableDatabase().update("tb_configurazione", values, "_id > 0", null);
        } catch (Exception e) {
            manageError(e);
        }
    }

    public synchronized void aggiornaFunzioniWendy() {
        try {
            Configuration cf = WycashApplication.getCf(mContext);
            ContentValues cv = ConfigurationTable.updateValuesWendy();
            // Layouts above 1 are capped at 1.
            if (cf.getLayoutVisualizzazionePulsanti() > 1) {
                cv.put("layout_visualizzazione_pulsanti", 1);
            }
            getWritableDatabase().update("tb_configurazione", cv, "_id > 0", null);
        } catch (Exception e) {
            manageError(e);
        }
    }

    public synchronized void rimuoviFunzioniPro() {
        try {
            ContentValues values = new ContentValues();
            values.put("turno_immediato", false);
            values.put("check_chiusura", false);
            getWritableDatabase().update("tb_prodotti", values, "_id > 0", null);
            values.clear();
            values.put("turno_immediato", false);
            values.put("check_chiusura", false);
            getWritableDatabase().update("tb_parametri_categorie", values, "_id > 0", null);
            values.clear();
            values.put("stampa_comanda_turni", false);
            values.put("numerazione_comand", false);
            getWritableDatabase().update("tb_configurazione", values, "_id > 0", null);
            values.clear();
            values.put("stampa_bluetooth", false);
            values.put("visualizza_scorte", false);
            values.put("modifica_mov_trasmesso", false);
            values.put("stampa_annulla_comanda", 2);
            getWritableDatabase().update("tb_camerieri", values, "_id > 0", null);
            values.clear();
            values.put("visualizza_scorte", false);
            values.put("create_asporto_from_banco", false);
            values.put("stampa_annulla_comanda", 2);
            getWritableDatabase().update("tb_cassieri", values, "_id > 0", null);
            values.clear();
            // Sets every category's id_padre to 0.
            values.put("id_padre", false);
            getWritableDatabase().update("tb_categorie", values, "_id > 0", null);
            ereasePianificazioneListini();
            ereasePulsantiSconto();
            ereasePromo();
            MainLogger.getInstance(mContext).writeLog("Disattivato funzionalità PRO (Operazione Effettuata ad ogni avvio)");
        } catch (Exception e) {
            manageError(e);
        }
    }

    public synchronized boolean incrementaScorta(RigaVenditaAbstract r) {
        try {
            if (r instanceof MovimentoRisto) {
                MovimentoRisto movimentoRisto = (MovimentoRisto) r;
                // The absolute quantity is added, so a negative row quantity still raises stock.
                // Only MovimentoRisto and VenbanRow are handled; other rows change nothing yet
                // return true.
                getWritableDatabase().execSQL("UPDATE tb_scorte SET qta_scorta = qta_scorta" + "+" + Math.abs(movimentoRisto.getQty()) + " WHERE id_prodotto=" + movimentoRisto.getIdProdotto());
            } else if (r instanceof VenbanRow) {
                VenbanRow venbanRow = (VenbanRow) r;
                getWritableDatabase().execSQL("UPDATE tb_scorte SET qta_scorta = qta_scorta" + "+" + Math.abs(venbanRow.getQty()) + " WHERE id_prodotto=" + venbanRow.getIdProdotto());
            }
            return true;
        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }

    public synchronized boolean decrementaScorta(RigaVenditaAbstract r) {
        try {
            // Rows without a product id are skipped but still return true, as does an update that
            // matches no tb_scorte row.
            if (r.getIdProdotto() > 0) {
                // In both branches the stored stock drops by qty.
                if (r.getTipo().equalsIgnoreCase("RE")) {
                    getWritableDatabase().execSQL("UPDATE tb_scorte SET qta_scorta = qta_scorta" + "+" + (-r.getQty()) + " WHERE id_prodotto=" + r.getIdProdotto());
                } else {
                    getWritableDatabase().execSQL("UPDATE tb_scorte SET qta_scorta = qta_scorta -" + " " + r.getQty() + " WHERE id_prodotto=" + r.getIdProdotto());
                }
            }
            return true;
        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }

    /**
     * Unlike the other writers this method does not catch errors; SQL failures reach the caller.
     */
    public synchronized void updateListinoMovimenti(int idTavolo, int idSala, int nconto, int idListino) {
        String queryprezzo = "IFNULL((SELECT cl_prezzi.importo FROM cl_prezzi WHERE cl_prezzi.id_prodotto = tb_movimenti_risto.id_prodotto AND cl_prezzi.id_listino = " + idListino + "),0)";
        String prodottiEscl = "SELECT _id FROM tb_prodotti WHERE tipo_menu = " + MenuType.FRAZIONE.ordinal();
        // nconto 0 reprices every account of the table; FRAZIONE menu products keep their price. A
        // product with no price in the list gets 0. Price 10 with sconto 20 gives prezzo_scontato
        // 8 and totale 8 * qty.
        String sqlUpdateprodotti = "UPDATE tb_movimenti_risto SET id_listino = " + idListino + ",prezzo = " + queryprezzo + ",prezzo_scontato = " + queryprezzo + " - (" + queryprezzo + " * sconto)/100,totale = (" + queryprezzo + " - (" + queryprezzo + " * sconto)/100) * qty WHERE id_tavolo = " + idTavolo + " AND id_sala = " + idSala + " AND " + (nconto == 0 ? "" : "nconto = " + nconto + " AND ") + " (tipo = 'P' OR tipo = 'ME') AND id_prodotto NOT IN (" + prodottiEscl + ")";
        getWritableDatabase().execSQL(sqlUpdateprodotti);

        String querycoperto = " IFNULL((SELECT coperto FROM tb_sale WHERE _id = " + idSala + "),0)";
        // Guest rows take the room's coperto with no discount, e.g. coperto 2 and qty 3 give
        // totale 6; a missing room gives 0.
        String sqlUpdateOspiti = "UPDATE tb_movimenti_risto SET id_listino = " + idListino + ",prezzo = " + querycoperto + ",prezzo_scontato = " + querycoperto + ",totale = " + querycoperto + "* qty WHERE id_tavolo = " + idTavolo + " AND id_sala = " + idSala + " AND " + (nconto == 0 ? "" : "nconto = " + nconto + " AND ") + "tipo = 'O'";
        getWritableDatabase().execSQL(sqlUpdateOspiti);
    }

    public synchronized void updateMenuProdotti(ArrayList<Long> prodotti, long idNewMenu) {
        String strids = TextUtils.join(",", prodotti);
        try {
            // Copies the products of the given tb_menu_prodotti rows into idNewMenu; an empty list
            // builds "IN ()" and copies nothing.
            getWritableDatabase().execSQL("INSERT INTO tb_menu_prodotti(id_menu,id_prodotto) SELECT " + idNewMenu + ",id_prodotto FROM tb_menu_prodotti WHERE _id IN (" + strids + ")");
        } catch (Exception e) {
            manageError(e);
        }
    }

    /**
     * Groups tb_menu_prodotti row ids, not product ids, by id_menu; updateMenuProdotti expects
     * these row ids.
     */
    public synchronized LongSparseArray<ArrayList<Long>> getIdProdottiAssociatiMenu() {
        LongSparseArray<ArrayList<Long>> longSparseArray = new LongSparseArray<>();
        Cursor cursor = null;
        try {
            String select = "SELECT id_menu,_id FROM tb_menu_prodotti";
            cursor = rawQuery(select);
            while (cursor.moveToNext()) {
                // The default list is not stored in the array, so the put below is needed the
                // first time a menu id appears.
                ArrayList<Long> item = longSparseArray.get(cursor.getLong(0), new ArrayList<>());
                item.add(cursor.getLong(1));
                longSparseArray.put(cursor.getLong(0), item);
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return longSparseArray;
    }


    public synchronized boolean updateMenu(GestioneMenuItem item, boolean onlyMenuUpdate) {
        try {

            ContentValues newValues = new ContentValues();
            newValues.put("descrizione", item.getDescrizione());
            newValues.put("importo", item.getImporto());
            // The grouping is always reset to 0 on every menu update.
            newValues.put("id_raggruppamento", 0);
            // updated=1 clears the pending flag that isPresentProductNotUpdated looks for.
            newValues.put("updated", 1);
            this.getWritableDatabase().update("tb_menu", newValues, "_id=" + item.getId(), null);

            // With onlyMenuUpdate, the product links and the button are left untouched.
            if (!onlyMenuUpdate) {
                // Links are replaced wholesale. The non-once read orders by link _id, so this
                // insertion order becomes the order products come back in.
                this.getWritableDatabase().execSQL("DELETE FROM tb_menu_prodotti WHERE id_menu=" + item.getId());
                for (Prodotto p : item.getProdotti()) {
                    ContentValues newValueFastMenu = new ContentValues();
                    newValueFastMenu.put("id_menu", item.getId());
                    newValueFastMenu.put("id_prodotto", p.getId());
                    this.getWritableDatabase().insert("tb_menu_prodotti", null, newValueFastMenu);
                }

                if (item.getPulsanteGui() != null) {
                    // The button is pointed at this menu before being saved.
                    item.getPulsanteGui().setIdAssociato(item.getId());
                    newUpdateGuiPulsante(item.getPulsanteGui());
                }
            }
            // True is returned even when no tb_menu row matched the id.
            return true;
        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }

    /**
     * There is no try here, so exceptions reach the caller, unlike updateMenu.
     */
    public synchronized void updateProdottiEsplosioneMenu(ArrayList<Prodotto> listaProdotti, long idMenu) {
        this.getWritableDatabase().execSQL("DELETE FROM tb_menu_prodotti WHERE id_menu=" + idMenu);
        for (Prodotto p : listaProdotti) {
            ContentValues newValueFastMenu = new ContentValues();
            newValueFastMenu.put("id_menu", idMenu);
            newValueFastMenu.put("id_prodotto", p.getId());
            this.getWritableDatabase().insert("tb_menu_prodotti", null, newValueFastMenu);
        }
    }

    public boolean existProductMenu() {
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT _id FROM tb_menu");
            return cursor.getCount() > 0;
        } catch (Exception ex) {
            manageError(ex);
            // An error is reported the same way as an empty table.
            return false;
        }
        finally {
            if(cursor != null){
                cursor.close();
            }
        }
    }

    public ArrayList<Prodotto> getProdottiEsplosioneMenu(long idMenu, int idCategoria, boolean withGui, boolean once) {
        Cursor cursor = null;
        ArrayList<Prodotto> listProduct = new ArrayList<>();

        try {
            StringBuilder _query = createQueryProduct(idCategoria);
            if(!once){
                // Without once, the join keeps one row per link, so a product linked twice comes
                // back twice. Results are ordered by link _id, which follows the insertion order
                // used by the update methods.
                _query
                    .append(" INNER JOIN ")
                    .append("(SELECT  ")
                    .append("_id")
                    .append(",")
                    .append("id_prodotto")
                    .append(" FROM ")
                    .append("tb_menu_prodotti")
                    .append(" WHERE ")
                    .append("id_menu")
                    .append("=")
                    .append(idMenu)
                    .append(") as menu on menu.id_prodotto = id order by menu._id");
            }
            else {
                // With once, the IN subquery returns each linked product at most once, in the
                // product query's own order.
                _query =
                        _query.append(" where id IN ")
                    .append("(SELECT ")
                    .append("id_prodotto")
                    .append(" FROM ")
                    .append("tb_menu_prodotti")
                    .append(" WHERE ")
                    .append("id_menu")
                    .append("=")
                    .append(idMenu)
                    .append(")");

                // The button join is only built on this once path.
                if(withGui){
                    _query = new StringBuilder().append("SELECT ").append("tproduct.*,")
                            .append("tpulsante.* FROM (")
                            .append(_query).append(") as tproduct").append(" LEFT JOIN (")
                            .append(createQueryPulsanti()).append(") as tpulsante")
                            .append("  ON  tproduct.id = tpulsante.idriferimento AND tpulsante.tiporiferimento = ")
                            .append(PulsanteGui.TypeRif.PROD.ordinal());

                }
            }
            cursor = rawQuery(_query.toString());

            while (cursor.moveToNext()) {
                listProduct.add(cursorToProdotto(cursor, withGui));
            }

        } catch (Exception ex) {
            // On error the rows collected so far are still returned, possibly none; this method
            // never returns null.
            manageError(ex);
        }
        finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return listProduct;
    }

    public ArrayList<Prodotto> getProdottiEsplosioneMenu(long idMenu, boolean once) {
        // Reads with no category filter and no button join.
        return getProdottiEsplosioneMenu(idMenu, 0, false, once);
    }

    public boolean isPesoProduct(long idProduct) {
        // Ids of 0 or below return false without querying.
        if (idProduct <= 0)
            return false;
        Cursor cursor = null;
        try {
            cursor = rawQuery(
                    "SELECT a_peso FROM tb_prodotti WHERE _id = ?",
                    idProduct);
            // A missing row or any a_peso value other than 1 counts as not sold by weight.
            return cursor.moveToNext() && cursor.getInt(0) == 1;
        } catch (Exception ex) {
            manageError(ex);
            return false;
        }
        finally {
            if(cursor != null){
                cursor.close();
            }
        }
    }

    public boolean isPresentProductNotUpdated() {
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT _id FROM tb_menu WHERE updated = 0");
            return cursor.getCount() > 0;
        } catch (Exception ex) {
            manageError(ex);
            // On error this reports pending rows rather than none.
            return true;
        }
        finally {
            if(cursor != null){
                cursor.close();
            }
        }
    }

    public ArrayList<GestioneMenuItem> getMenu(String filtro) {
        Cursor cursor = null;
        Cursor cursorProdottiFastmenu = null;
        try {

            StringBuilder queryProd = new StringBuilder().append("SELECT ").append("id_prodotto")
                    .append(" FROM ").append("tb_menu_prodotti")
                    .append(" WHERE ").append("id_menu").append("= ?");

            ArrayList<GestioneMenuItem> listaFastItem = new ArrayList<>();
            // quotes are doubled so the filter stays inside the SQL string literal
            String filtroSql = StringUtils.replace(filtro, "'", "''");
            // The filter is matched as a substring of either the description or the id.
            String _query = MenuTable_Unused.select() + " WHERE tb_menu.descrizione LIKE '%" + filtroSql + "%' OR  id LIKE '%" + filtroSql + "%' " +
                    "ORDER BY tb_menu.descrizione";

            StringBuilder _query_join_gui = new StringBuilder().append("SELECT ").append("tproduct.*,")
                    .append("tpulsante.* FROM (")
                    .append(_query).append(") as tproduct").append(" LEFT JOIN (")
                    .append(createQueryPulsanti()).append(") as tpulsante")
                    .append("  ON  tproduct.id = tpulsante.idriferimento AND tpulsante.tiporiferimento = ")
                    .append(PulsanteGui.TypeRif.MENU.ordinal());

            cursor = rawQuery(_query_join_gui.toString());

            while (cursor.moveToNext()) {
                // Indexes 0 to 2 come from the menu select and 3 to 12 from the button select.
                // Both depend on the menu select returning exactly three columns.
                int idMenu = cursor.getInt(0);
                String descMenu = cursor.getString(1);
                double impMenu = cursor.getDouble(2);

                GestioneMenuItem menuItem = new GestioneMenuItem(idMenu, descMenu, impMenu);

                // A NULL idriferimento from the LEFT JOIN reads as 0 here, so 0 means the menu has
                // no button.
                if (cursor.getLong(5) != 0){
                    int type = cursor.getInt(3);
                    int subtype = cursor.getInt(4);
                    long idrif = cursor.getLong(5);
                    long typeRif = cursor.getInt(6);
                    int position = cursor.getInt(7);
                    String description = cursor.getString(8);
                    int colore = cursor.getInt(9);
                    int color2 = cursor.getInt(10);
                    int idPage = cursor.getInt(11);
                    int lista = cursor.getInt(12);

                    PulsanteGui gui = new PulsanteGui(type,subtype,idrif,typeRif,position,description,colore,color2,idPage,lista);
                    menuItem.setPulsanteGui(gui);
                }

                // One extra query runs per menu, plus one getProduct call per linked product.
                cursorProdottiFastmenu = rawQuery(queryProd.toString(), cursor.getInt(0));
                ArrayList<Prodotto> prodottos = new ArrayList<>();
                while (cursorProdottiFastmenu.moveToNext()) {
                    long idProduct = cursorProdottiFastmenu.getLong(0);
                    Prodotto prodotto = getProduct(new GetById(idProduct));
                    // Null products are skipped, so the list can be shorter than the link rows.
                    if (prodotto != null)
                        prodottos.add(prodotto);
                }

                menuItem.setProdotti(prodottos);
                listaFastItem.add(menuItem);

                cursorProdottiFastmenu.close();
                // Nulling after each close means the finally block only closes a cursor left open
                // by an exception inside the loop.
                cursorProdottiFastmenu = null;
            }
            return listaFastItem;
        } catch (Exception ex) {
            manageError(ex);
            // Callers must handle null here, which is distinct from an empty list.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (cursorProdottiFastmenu != null) {
                cursorProdottiFastmenu.close();
            }
        }
    }

    public ArrayList<Scorta> getScorte(FilterScorta filterScorta, int idCategoria) {
        Cursor cursor = null;
        ArrayList<Scorta> scortas = new ArrayList<>();
        String and = "";
        String orderBy = "";
        try {
            if (filterScorta != null) {
                // This base condition lets every later filter start with AND. It is appended
                // straight after the product query, so that query must not already end in a WHERE.
                and  = "  WHERE tb_prodotti._id > 0";
                if (!StringUtils.isEmpty(filterScorta.getWhere())) {
                    // quotes are doubled so the filter stays inside the SQL string literal
                    String where = StringUtils.replace(filterScorta.getWhere(), "'", "''");
                    and = and + " AND (tb_prodotti.codice LIKE '%" + where + "%' "
                            + "OR tb_prodotti.descrizione LIKE '%" + where + "%' "
                            + "OR tb_barcode.barcode = '" + where + "')";
                }
                if (filterScorta.getIdCategoria() > 0) {
                    // The IN list holds the ids from getIdSottoCategorieByPadre, not just the
                    // chosen category.
                    and = and + " AND tb_prodotti.id_categoria IN " +
                            "(" + Utils.joinString(",",getIdSottoCategorieByPadre(filterScorta.getIdCategoria()),String::valueOf) + ")";
                }

                orderBy = " ORDER BY ";
                switch (filterScorta.getOrderProductType()) {
                    default:
                        break;
                    case CATEGORIA_ASC:
                        orderBy = orderBy + "tproduct.descRaggruppa" + " " + "ASC";
                        break;
                    case CATEGORIA_DESC:
                        orderBy = orderBy + "tproduct.descRaggruppa" + " " + "DESC";
                        break;
                    case DESCRZIONE_ASC:
                        orderBy = orderBy + "tproduct.descProdotto" + " " + "ASC";
                        break;
                    case DESCRZIONE_DESC:
                        orderBy = orderBy + "tproduct.descProdotto" + " " + "DESC";
                        break;
                    case CODICE_ASC:
                        orderBy = orderBy + "tproduct.codice" + " " + "ASC";
                        break;
                    case CODICE_DESC:
                        orderBy = orderBy + "tproduct.codice" + " " + "DESC";
                        break;
                    case SCORTA_ASC:
                        orderBy = orderBy + "tscorte.qta_scorta" + " " + "ASC";
                        break;
                    case SCORTA_DESC:
                        orderBy = orderBy + "tscorte.qta_scorta" + " " + "DESC";
                        break;
                }
            }

            // When filterScorta is null there is no WHERE and no ORDER BY; only idCategoria
            // narrows the products.
            String q = "SELECT tproduct.*,tscorte.* FROM (" +
                    "(SELECT DISTINCT tb_scorte._id,tb_scorte.id_prodotto as idProduct,"
                    + "tb_scorte.qta_scorta,"
                    + "tb_scorte.qta_min,"
                    + "tb_scorte.avvisa FROM tb_scorte) as tscorte " +
                    "INNER JOIN  (" + createQueryProduct(idCategoria) + and + " ) as tproduct ON tscorte.idProduct =  tproduct.id )" + orderBy;

            cursor = this.rawQuery(q);

            while (cursor.moveToNext()) {
                Prodotto p = cursorToProdotto(cursor, false);
                // Indexes 38 to 42 are tscorte's five columns. This only holds while the product
                // subquery returns exactly 38 columns: 38 is _id, 40 qta_scorta, 41 qta_min and 42
                // avvisa. Adding a column to the product query shifts all of them.
                scortas.add(new Scorta(cursor.getInt(38), p, cursor.getDouble(40), cursor.getDouble(41), cursor.getInt(42)));
            }

            return scortas;
        } catch (Exception ex) {
            manageError(ex);
            return null;
        }
        finally {
            if(cursor != null){
                cursor.close();
            }
        }
    }

    public ArrayList<Scorta> getScorteSottoScorte(int idCategoria) {
        Cursor cursor = null;
        ArrayList<Scorta> scortas = new ArrayList<>();
        try {

            String whereCategoria = "";
            // The category is matched exactly after the join, with no sub-categories, and
            // createQueryProduct gets 0.
            if (idCategoria > 0)
                whereCategoria = " WHERE tproduct.id_categoria = " + idCategoria + " ";

            String q = "SELECT tproduct.*,tscorte.* FROM (" +
                    "(SELECT DISTINCT tb_scorte._id,tb_scorte.id_prodotto as idProduct,"
                    + "tb_scorte.qta_scorta,"
                    + "tb_scorte.qta_min,"
                    + "tb_scorte.avvisa FROM tb_scorte WHERE tb_scorte.qta_scorta < tb_scorte.qta_min)" +
                    " as tscorte INNER JOIN (" + createQueryProduct(0) + " ) as tproduct ON tscorte.idProduct = tproduct.id)" +
                    " " + whereCategoria +
                    "ORDER BY tproduct.codice,tproduct.descrizione";

            cursor = rawQuery(q);

            while (cursor.moveToNext()) {
                Prodotto p = cursorToProdotto(cursor, false);
                // Same column layout as getScorte. The product subquery must yield 38 columns for
                // 38, 40, 41 and 42 to land on tscorte's columns.
                scortas.add(new Scorta(cursor.getInt(38), p, cursor.getDouble(40), cursor.getDouble(41), cursor.getInt(42)));
            }

            return scortas;
        } catch (Exception ex) {
            manageError(ex);
            return null;
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
    }

    public synchronized boolean deleteScortaByIdProd(long idProd) {
        try {
            // Every stock row of the product is removed; the result is true if at least one was.
            int rowId = this.getWritableDatabase().delete("tb_scorte", "id_prodotto=" + idProd, null);
            return rowId > 0;
        } catch (Exception ex) {
            manageError(ex);
            return false;
        }
    }

    public synchronized boolean deleteScorta(Scorta s) {
        try {
            int rowId = this.getWritableDatabase().delete("tb_scorte", "_id=" + s.getIdScorta(), null);
            return rowId > 0;
        } catch (Exception ex) {
            manageError(ex);
            return false;
        }
    }

    public synchronized boolean updateScorta(Scorta s) {
        try {


            ContentValues contentValues = new ContentValues();
            contentValues.put("qta_min", s.getScortaMinima());
            contentValues.put("qta_scorta", s.getScorta());
            contentValues.put("avvisa", s.getAvvisa());
            // Both the product id and _id must match. Otherwise nothing is updated, yet true is
            // still returned.
            this.getWritableDatabase().update("tb_scorte", contentValues, "id_prodotto=" + s.getProdotto().getId() + " AND _id=" + s.getIdScorta(), null);
            return true;
        } catch (Exception ex) {
            manageError(ex);
            return false;
        }
    }

    public boolean scortaByProductExists(Scorta scorta) {
        Cursor cursor = null;
        try {
            cursor = rawQuery(
                    new StringBuilder()
                            .append("SELECT ")
                            .append("_id")
                            .append(" FROM ")
                            .append("tb_scorte")
                            .append(" WHERE ")
                            .append("id_prodotto")
                            .append("= ?")
                            .toString(),
                    scorta.getProdotto().getId());
            // Any number of stock rows for the product counts as existing.
            return cursor.getCount() > 0;

        } catch (Exception ex) {
            manageError(ex);
            return false;
        }
        finally {
            if(cursor != null){
                cursor.close();
            }
        }
    }

    public Scorta getScortaById(long idScorta) {
        Cursor cursor = null;
        try {
            cursor = this.rawQuery(
                    ScorteTable.select().append(" WHERE ").append("_id").append(" = ? LIMIT 1").toString(),
                    idScorta);

            if (cursor.moveToNext())
                return ScorteTable.cursor(cursor);
        } catch (Exception ex) {
            manageError(ex);
        }
        finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return null;
    }

    public Scorta getScortaByProduct(Prodotto product) {
        Cursor cursor = null;
        try {
            cursor = this.rawQuery(
                    ScorteTable.select().append(" WHERE ").append("id_prodotto").append(" = ? LIMIT 1").toString(),
                    product.getId());

            if (cursor.moveToNext())
                return ScorteTable.cursor(cursor);
        } catch (Exception ex) {
            manageError(ex);
        }
        finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return null;
    }

    public ArrayList<DefultCampiConfigurazione> getAllCampiDefault() {
        Cursor cursor = null;
        ArrayList<DefultCampiConfigurazione> listConfig = new ArrayList<>();
        try {
            cursor = rawQuery("SELECT tipologia,campo FROM tb_default_campi");
            while (cursor.moveToNext()) {
                boolean trovato = false;
                int indiceTrovato = -1;
                for (DefultCampiConfigurazione conf : listConfig) {
                    // tipologia and campo are stored as enum ordinals, so reordering those enum
                    // constants changes what existing rows mean. An out-of-range value throws, and
                    // the method returns null.
                    if (conf.getTipoConfigurazione().equals(DefultCampiConfigurazione.TipoConfigurazione.values()[cursor.getInt(0)])) {
                        trovato = true;
                        indiceTrovato = listConfig.indexOf(conf);
                    }
                }
                // Rows are grouped by type. For example, rows (0,2), (1,5), (0,3) give two
                // entries, and the third row's field is added to the first entry's campis.
                if (!trovato) {
                    listConfig.add(new DefultCampiConfigurazione(cursor.getInt(0), cursor.getInt(1)));
                } else {
                    listConfig.get(indiceTrovato).getCampis().add(DefultCampiConfigurazione.Campi.values()[cursor.getInt(1)]);
                }
            }
            return listConfig;
        } catch (Exception ex) {
            manageError(ex);
            return null;
        }
        finally {
            if(cursor != null){
                cursor.close();
            }
        }
    }

    /**
     * When the table has no accounts, account 1 is created and returned. If that creation fails,
     * the list holds the null from getContoTavolo.
     */
    public ArrayList<Conto> getContiTavolo(long idTavolo) {
        ArrayList<Conto> conti = new ArrayList<Conto>();
        Cursor cursor = null;
        try {
            cursor = rawQuery(TavoloContoAssociatoTable.select() + " WHERE id_tavolo = ? ORDER BY nconto ASC", idTavolo);
            while (cursor.moveToNext()) {
                conti.add(TavoloContoAssociatoTable.cursor(cursor));
            }

            if (conti.isEmpty()) {
                conti.add(getContoTavolo(1, idTavolo));
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return conti;
    }

    /**
     * Returns null both when the row is absent and on error.
     */
    public Conto getContoTavoloNoCreate(int conto, long idTavolo) {
        Cursor cursor = null;
        Conto result = null;

        try {
            cursor = rawQuery(TavoloContoAssociatoTable.select()
                            + " WHERE id_tavolo = ? AND nconto = ?",
                    idTavolo,
                    conto);
            if (cursor.moveToFirst()) {
                result = TavoloContoAssociatoTable.cursor(cursor);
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
     * Creates the missing row and reads it back, so the caller gets the stored values including
     * defaults.
     */
    public Conto getContoTavolo(int conto, long idTavolo) {
        Conto contoDB;
        try {
            contoDB = getContoTavoloNoCreate(conto, idTavolo);
            if (contoDB == null) {
                creaContoTavolo(conto, idTavolo);
                return getContoTavolo(conto, idTavolo);
            }
            return contoDB;

        } catch (Exception e) {
            manageError(e);
            return null;
        }
    }

    /**
     * If no row matches, the description already on conto is returned unchanged.
     */
    public synchronized String updateDescrizioneConto(Conto conto) {
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT descrizione FROM tb_tavolo_conto_associato WHERE id_tavolo = " + conto.getIdTavolo() + " AND nconto = " + conto.getConto());
            if (cursor.moveToFirst()) {
                conto.setDescrizione(cursor.getString(0));
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return conto.getDescrizione();
    }

    /**
     * For an existing row only stato changes, and descrizione is ignored. A new row starts with
     * mutex 0 and id_cliente 0.
     */
    public synchronized void creaContoTavolo(int contoNum, long idTavolo, String descrizione, int stato) {

        ContentValues values = new ContentValues();
        Conto conto = this.getContoTavoloNoCreate(contoNum, idTavolo);
        if (conto != null) {
            values.put("stato", stato);
            getWritableDatabase().update("tb_tavolo_conto_associato", values, "nconto = " + contoNum + " AND id_tavolo = " + idTavolo, null);
        } else {
            values.put("nconto", contoNum);
            values.put("id_tavolo", idTavolo);
            values.put("descrizione", descrizione);
            values.put("mutex", 0);
            values.put("stato", stato);
            values.put("id_cliente", 0);

            getWritableDatabase().insert("tb_tavolo_conto_associato", null, values);
        }
    }

    public synchronized void creaContoTavolo(int contoNum, long idTavolo, String descrizione) {
        creaContoTavolo(contoNum, idTavolo, descrizione, 0);
    }

    public synchronized void creaContoTavolo(int contoNum, long idTavolo) {
        creaContoTavolo(contoNum, idTavolo, "CONTO " + contoNum);
    }

    public synchronized void resetDescrizioneConto(Conto conto) {
        try {
            ContentValues values = new ContentValues();
            values.put("descrizione", "CONTO " + conto.getConto());
            // An update count below 1 means the row does not exist yet, so it is created with the
            // default text.
            if (getWritableDatabase().update("tb_tavolo_conto_associato", values, "id_tavolo=" + conto.getIdTavolo() + " AND nconto = " + conto.getConto(), null) < 1) {
                creaContoTavolo(conto.getConto(), conto.getIdTavolo(), "CONTO " + conto.getConto());
            }
        } catch (Exception e) {
            manageError(e);
        }
    }

    public synchronized void setDescrzioneTavolo(Conto conto, String descrizione) {
        ContentValues values = new ContentValues();
        values.put("descrizione", descrizione);
        // When the row is missing it is created with the default "CONTO n" text; descrizione is
        // not written in that case.
        if (getWritableDatabase().update("tb_tavolo_conto_associato", values, "id_tavolo=" + conto.getIdTavolo() + " AND nconto = " + conto.getConto(), null) < 1) {
            creaContoTavolo(conto.getConto(), conto.getIdTavolo(), "CONTO " + conto.getConto());
        }
    }

    public synchronized boolean resetConto(int numeroConto, long idTavolo) {
        return resetConto(numeroConto, idTavolo, "CONTO " + numeroConto);
    }

    /**
     * Delete then recreate, so stato, mutex and id_cliente return to 0. Accounts numbered 0 or
     * below are left untouched. Always returns true, even after an error.
     */
    public synchronized boolean resetConto(int numeroConto, long idTavolo, String descrizione) {
        try {
            if (numeroConto > 0) {
                getWritableDatabase().delete("tb_tavolo_conto_associato", "nconto = " + numeroConto + " AND id_tavolo = " + idTavolo, null);
                creaContoTavolo(numeroConto, idTavolo, descrizione);
            }
        } catch (Exception e) {
            manageError(e);
        }
        return true;
    }

    /**
     * True only when at least one row was deleted.
     */
    public synchronized boolean removeConti(long idTavolo) {
        try {
            if (getWritableDatabase().delete("tb_tavolo_conto_associato", "id_tavolo = " + idTavolo, null) > 0) {
                return true;
            }
        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }

    public synchronized DefultCampiConfigurazione getCampiDefaultByConfigurazione(DefultCampiConfigurazione.TipoConfigurazione tipoConfigurazione) {
        DefultCampiConfigurazione defultCampiConfigurazione = null;
        Cursor cursor = null;
        try {
            // The first row's campo goes to the constructor and the loop then adds only the
            // following rows. No rows gives null. A campo outside Campi.values() throws and also
            // returns null.
            cursor = rawQuery(" SELECT tipologia,campo FROM tb_default_campi WHERE tipologia = ?", tipoConfigurazione.ordinal());
            if (cursor.moveToFirst()) {
                defultCampiConfigurazione = new DefultCampiConfigurazione(tipoConfigurazione.ordinal(), cursor.getInt(1));
                while (cursor.moveToNext()) {
                    defultCampiConfigurazione.getCampis().add(DefultCampiConfigurazione.Campi.values()[cursor.getInt(1)]);
                }
            }
        } catch (Exception e) {
            manageError(e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return defultCampiConfigurazione;
    }

    /**
     * Each type is replaced, not merged: its rows are deleted and then its campi are reinserted,
     * so an empty list clears that type. There is no transaction, so a failure midway leaves
     * earlier types already rewritten.
     */
    public synchronized boolean updateCampiDefault(ArrayList<DefultCampiConfigurazione> defultCampiConfigurazioni) {
        try {
            for (DefultCampiConfigurazione defultCampiConfigurazione : defultCampiConfigurazioni) {
                getWritableDatabase().delete("tb_default_campi", "tipologia = " + defultCampiConfigurazione.getTipoConfigurazione().ordinal(), null);
                for (DefultCampiConfigurazione.Campi campi : defultCampiConfigurazione.getCampis()) {
                    ContentValues values = new ContentValues();
                    values.put("campo", campi.ordinal());
                    values.put("tipologia", defultCampiConfigurazione.getTipoConfigurazione().ordinal());
                    getWritableDatabase().insert("tb_default_campi", null, values);
                }
            }
            return true;
        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }

    /**
     * An existing stock row gets only qta_scorta rewritten, while qta_min and avvisa keep their
     * stored values. A missing row is inserted with all four fields.
     */
    public synchronized boolean incrementAndAddScorte(ArrayList<Scorta> scortas) {
        try {
            for (Scorta s : scortas) {
                ContentValues values = new ContentValues();
                Scorta scorta = getScortaByProduct(s.getProdotto());
                if (scorta == null) {
                    values.put("id_prodotto", s.getProdotto().getId());
                    values.put("qta_min", s.getScortaMinima());
                    values.put("qta_scorta", s.getScorta());
                    values.put("avvisa", s.getAvvisa());
                    getWritableDatabase().insert("tb_scorte", null, values);
                } else {
                    scorta.incrementScorta(s.getScorta());
                    values.put("qta_scorta", scorta.getScorta());
                    getWritableDatabase().update("tb_scorte", values, "id_prodotto=" + s.getProdotto().getId(), null);
                }
            }
            return true;
        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }

    /**
     * The insert path reports failure when insert returns -1. The update path returns true whether
     * or not a row changed.
     */
    public synchronized boolean newScorta(Scorta scorta) {
        try {
            ContentValues values = new ContentValues();
            if (!scortaByProductExists(scorta)) {
                values.put("id_prodotto", scorta.getProdotto().getId());
                values.put("qta_min", scorta.getScortaMinima());
                values.put("qta_scorta", scorta.getScorta());
                values.put("avvisa", scorta.getAvvisa());
                long insert = getWritableDatabase().insert("tb_scorte", null, values);
                return insert != -1;
            } else {
                values.put("qta_min", scorta.getScortaMinima());
                values.put("qta_scorta", scorta.getScorta());
                values.put("avvisa", scorta.getAvvisa());
                getWritableDatabase().update("tb_scorte", values, "id_prodotto=" + scorta.getProdotto().getId(), null);
            }
            return true;
        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }

    /**
     * Accounts 1 to nConti are passed to creaContoTavolo; nConti <= 0 creates none. Without
     * removeTavoli, accounts that already exist only get their stato rewritten.
     */
    public synchronized boolean rewriteContiTavolo(int idTavolo, int nConti, boolean removeTavoli) {
        try {
            if (removeTavoli) {
                removeConti(idTavolo);
            }
            for (int i = 1; i <= nConti; i++) {
                creaContoTavolo(i, idTavolo, "CONTO " + i, containMovimentiTavolo(idTavolo, i) ? Tavolo.OCCUPATO : Tavolo.LIBERO);
            }
            return true;
        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }

    /**
     * The "Conto n" description reaches only newly inserted accounts; existing ones only take
     * stato.
     */
    public synchronized boolean rewriteContiTavolo(int idTavolo, int nConti, int stato, boolean removeTavoli) {
        try {
            if (removeTavoli) {
                removeConti(idTavolo);
            }

            for (int i = 1; i <= nConti; i++) {
                creaContoTavolo(i, idTavolo, "Conto " + i, stato);
            }

            return true;
        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }

    public synchronized boolean incrementBookmarkButtonByProductId(long idProduct) {
        try {
            getWritableDatabase().execSQL("UPDATE tb_prodotti SET counter_click=counter_click+1 WHERE _id=" + idProduct);
            WycashApplication.removeProductsBy(Categoria.ID_PIU_VENDUTI);
            return true;
        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }

    /**
     * Allows creation while fewer than 500 products exist: 499 gives true, 500 gives false. An
     * error or an empty cursor also gives false.
     */
    public boolean canCreateProductOverMaxLite() {
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT COUNT(*) FROM tb_prodotti");
            if (cursor.moveToFirst()) {
                return cursor.getInt(0) < 500;
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * True only while no room exists yet. An error gives false.
     */
    public boolean canCreateSaleOverMaxLite() {
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT COUNT(*) FROM tb_sale");
            if (cursor.moveToFirst()) {
                return cursor.getInt(0) < 1;
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Allows up to 15 tables: 14 existing gives true, 15 gives false. An error gives false.
     */
    public boolean canCreateTavoliOverMaxLite() {
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT COUNT(*) FROM tb_tavoli");
            if (cursor.moveToFirst()) {
                return cursor.getInt(0) < 15;
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Only rows with inconto = 0 are returned. Table and room filters apply only to positive ids.
     * nConto 0 means every account. Returns null on error.
     */
    public JSONArray getAllMovimentiOrder(int idTavolo, int idSala, int nConto) {
        try {
            StringBuilder where = new StringBuilder("inconto = 0");
            if (idTavolo > 0) {
                where.append(" AND id_tavolo=").append(idTavolo);
            }
            if (idSala > 0) {
                where.append(" AND id_sala=").append(idSala);
            }
            if (nConto != 0) {
                where.append(" AND nconto=").append(nConto);
            }
            return getJsonMovimenti(where.toString());
        } catch (Exception e) {
            manageError(e);
        }
        return null;
    }

    /**
     * Inserts each movement and then its nested "movimenti" recursively, reusing one compiled
     * statement. The positions 1 to 33 must follow the column order of
     * MovimentiRistoTable.createInsertScript(). Required keys throw JSONException when missing;
     * optional keys fall back to the defaults shown.
     */
    private synchronized void syncMovimentiRemoti(SQLiteStatement insertStatement, JSONArray jsonArrayMovimenti, Configuration config, long idRiferimento) throws JSONException {
        for (int i = 0; i < jsonArrayMovimenti.length(); i++) {
            JSONObject jsonObject = jsonArrayMovimenti.getJSONObject(i);
            insertStatement.bindString(1, jsonObject.getString("Tipo"));
            insertStatement.bindLong(2, jsonObject.getLong("IdProdotto"));
            insertStatement.bindString(3, jsonObject.getString(jsonObject.has("Descrizione") ? "Descrizione" : "DescrizioneProdotto")); // the handheld's name, or toJsonObject's
            // For type "O" the VAT id comes from config when config is present; otherwise it comes
            // from the JSON "IdIva".
            insertStatement.bindLong(4,
                    config != null && jsonObject.getString("Tipo").equalsIgnoreCase("O")
                            ? config.getIdIvaCoperto() : jsonObject.getInt("IdIva"));
            insertStatement.bindString(5, jsonObject.getString("Barcode"));
            insertStatement.bindDouble(6, jsonObject.getDouble("Sconto"));
            insertStatement.bindDouble(7, jsonObject.getDouble("Qty"));
            insertStatement.bindDouble(8, jsonObject.getDouble("Prezzo"));
            insertStatement.bindDouble(9, jsonObject.getDouble("PrezzoScontato"));
            insertStatement.bindDouble(10, jsonObject.getDouble("Totale"));
            insertStatement.bindLong(11, jsonObject.getInt("IdListino"));
            insertStatement.bindString(12, jsonObject.getString("DataIns"));
            insertStatement.bindString(13, jsonObject.getString("DataVar"));
            insertStatement.bindLong(14, jsonObject.getLong("IdCassiere"));
            insertStatement.bindLong(15, jsonObject.getInt("Stampato"));
            // Top-level rows store NULL in position 16. Child rows store the rowid of the parent
            // just inserted.
            if (idRiferimento == 0) {
                insertStatement.bindNull(16);
            } else {
                insertStatement.bindLong(16, idRiferimento);
            }
            insertStatement.bindLong(17, jsonObject.getInt("InConto"));
            insertStatement.bindString(18, jsonObject.getString("Fidelity"));
            insertStatement.bindLong(19, jsonObject.getLong("NConto"));
            insertStatement.bindLong(20, jsonObject.getLong("IdTavolo"));
            insertStatement.bindLong(21, jsonObject.getLong("IdSala"));
            insertStatement.bindLong(22, jsonObject.getInt("NTurno"));
            insertStatement.bindLong(23, jsonObject.getInt("Trasmesso"));
            insertStatement.bindLong(24, jsonObject.getLong("Refund"));
            insertStatement.bindString(25, jsonObject.has("MatricolaReso") ? jsonObject.getString("MatricolaReso") : "");
            insertStatement.bindLong(26, jsonObject.has("ZClouse") ? jsonObject.getLong("ZClouse") : 0);
            insertStatement.bindString(27, jsonObject.has("DataRes") ? jsonObject.getString("DataRes") : "");
            insertStatement.bindLong(28, jsonObject.has("NumeroReso") ? jsonObject.getLong("NumeroReso") : 0);
            insertStatement.bindLong(29, jsonObject.has("Editable") ? jsonObject.getLong("Editable") : 1);
            insertStatement.bindLong(30, jsonObject.has("IdSezione") ? jsonObject.getLong("IdSezione") : -1);
            insertStatement.bindLong(31, jsonObject.has("ExtraMenu") ? jsonObject.getLong("ExtraMenu") : 0);
            insertStatement.bindLong(32, jsonObject.has("HavePromo") ? jsonObject.getLong("HavePromo") : 0);
            insertStatement.bindLong(33, jsonObject.has("IdCameriere") ? jsonObject.getLong("IdCameriere") : 0);

            long insert = insertStatement.executeInsert();
            // Cleared after each insert so no value carries over to the next row or into the
            // recursive call.
            insertStatement.clearBindings();
            // Child movements reference the row just inserted
            if (insert > 0 && jsonObject.has("movimenti") && jsonObject.getJSONArray("movimenti").length() > 0) {
                JSONArray childArrayMovimenti = jsonObject.getJSONArray("movimenti");
                syncMovimentiRemoti(insertStatement, childArrayMovimenti, config, insert);
            }
        }
    }

    /**
     * Does nothing and returns false while the database is locked by this or another thread.
     * Otherwise every row is inserted in one transaction, so a JSONException on any row rolls back
     * the whole batch.
     */
    public synchronized boolean resyncMovimentiRemoti(JSONArray movimenti, Configuration config) {
        try {
            if (getWritableDatabase().isDbLockedByCurrentThread() || getWritableDatabase().isDbLockedByOtherThreads()) {
                return false;
            }
            String insertQuery = MovimentiRistoTable.createInsertScript();
            SQLiteDatabase db = this.getWritableDatabase();
            db.beginTransaction();
            try {
                syncMovimentiRemoti(db.compileStatement(insertQuery), movimenti, config, 0);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            db.close();
            return true;
        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }

    /**
     * Writes children under the same "movimenti" key that syncMovimentiRemoti reads. This lets the
     * JSON from getAllMovimentiOrder be fed back into resyncMovimentiRemoti.
     */
    private JSONArray getJsonMovimenti(TreeNode<MovimentoRisto> parentNode) throws JSONException {
        JSONArray movimenti = new JSONArray();
        for (TreeNode<MovimentoRisto> childNode : parentNode.getChildren()) {
            JSONObject movimento = childNode.getValue().toJsonObject();
            if (childNode.hasChildren()) {
                movimento.put("movimenti", getJsonMovimenti(childNode));
            }
            movimenti.put(movimento);
        }
        return movimenti;
    }

    private JSONArray getJsonMovimenti(String where) {
        try {
            // In SQLite NULL sorts first, so rows with no riferimento come before any row that
            // points to a parent.
            return getJsonMovimenti(getMovimentiByFilter(where, " ORDER BY riferimento,_id", new TreeNode<>()));
        } catch (Exception e) {
            manageError(e);
        }
        return null;
    }

    public boolean containMovimentiTavolo(Tavolo tavolo) {
        return containMovimentiTavolo(tavolo.getId(), tavolo.getIdSala());
    }

    public boolean containMovimentiTavolo(Tavolo tavolo, int conto) {
        return containMovimentiTavolo(tavolo.getId(), tavolo.getIdSala(), conto);
    }

    public boolean containMovimentiTavolo(long idTavolo, long idSala) {
        return containMovimentiTavolo(idTavolo, idSala, -1);
    }

    public boolean containMovimentiTavolo(long idSala) {
        return containMovimentiTavolo(-1, idSala, -1);
    }

    /**
     * Three values are always bound, in the order of the three placeholders. With idTavolo -1 the
     * filter is id_tavolo > -1, which matches every table. With conto <= 0 the filter is nconto >
     * conto: conto -1 matches every account and conto 0 matches accounts from 1 up. LIMIT 1 is
     * enough because only existence is checked.
     */
    public boolean containMovimentiTavolo(long idTavolo, long idSala, int conto) {
        Cursor cursor = null;
        try {
            StringBuilder query = MovimentiRistoTable.select();
            query.append(" WHERE ");
            if (idTavolo == -1) {
                query.append("id_tavolo").append(" > ?").append(" AND ");
            } else {
                query.append("id_tavolo").append(" = ?").append(" AND ");
            }
            query.append("id_sala").append(" = ?").append(" AND ");
            if (conto > 0) {
                query.append("nconto").append(" = ?");
            } else {
                query.append("nconto").append(" > ?");
            }

            query.append(" LIMIT 1 ");
            cursor = rawQuery(query.toString(), idTavolo, idSala, conto);
            if (cursor.getCount() > 0) {
                return true;
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * LIMIT 1 because only the presence of any movement for the cashier matters.
     */
    public boolean containMovimentiTavoloByCashier(int idCashier) {
        Cursor cursor = null;
        try {
            StringBuilder query = MovimentiRistoTable.select();
            query.append(" WHERE ");
            query.append("id_cassiere").append(" = ?");
            query.append(" LIMIT 1");
            cursor = rawQuery(query.toString(), idCashier);
            if (cursor.getCount() > 0) {
                return true;
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    public TreeNode<MovimentoRisto> getMovimentBy(int id_tavolo, long id_sala, int nConto, MovTypeConto type) {
        return getMovimentBy(id_tavolo, id_sala, nConto, -1, type, true);
    }

    public TreeNode<MovimentoRisto> getMovimentBy(int id_tavolo, long id_sala, int nConto, int turno) {
        return getMovimentBy(id_tavolo, id_sala, nConto, turno, MovTypeConto.ALL, true);
    }

    public TreeNode<MovimentoRisto> getMovimentBy(int id_tavolo, long id_sala, int nConto) {
        return getMovimentBy(id_tavolo, id_sala, nConto, -1);
    }

    public TreeNode<MovimentoRisto> getMovimentBy(Tavolo tavolo, MovTypeConto type) {
        return getMovimentBy(tavolo.getId(), tavolo.getIdSala(), tavolo.getCurrentConto().getConto(), -1, type, false);
    }

    public TreeNode<MovimentoRisto> getMovimentBy(Tavolo tavolo, MovTypeConto type, boolean totale) {
        return getMovimentBy(tavolo.getId(), tavolo.getIdSala(), tavolo.getCurrentConto().getConto(), -1, type, totale);
    }

    public TreeNode<MovimentoRisto> getMovimentBy(Tavolo tavolo) {
        return getMovimentBy(tavolo, MovTypeConto.NONINCONTO, true);
    }

    /**
     * An nConto of 0 means every conto, and a negative turno means every turno. conto.getFilter()
     * is appended right after a condition, so it must be empty or start with its own AND. When
     * clean is true the order stays empty, and getMovimentiByFilter falls back to its default
     * order, which puts turno first.
     */
    public TreeNode<MovimentoRisto> getMovimentBy(int id_tavolo, long id_sala, int nConto, int turno, MovTypeConto conto, boolean clean) {
        StringBuilder _where = new StringBuilder();
        _where.append("id_tavolo=").append(id_tavolo).append(" AND id_sala=").append(id_sala);
        if(nConto!=0)
            _where.append(" AND nconto = ").append(nConto);
        if(turno>=0)
            _where.append(" AND turno = ").append(turno);
        _where.append(conto.getFilter());
        StringBuilder order = new StringBuilder();
        if(!clean) {
            // Orders each row next to its sub-rows, because a sub-row sorts under its riferimento.
            order.append(" ORDER BY ifnull(riferimento,_id),_id,turno");
        }
        return getMovimentiByFilter(_where.toString(), order.toString(), new TreeNode<MovimentoRisto>());
    }

    public TreeNode<MovimentoRisto> getMovimentBy(long id_movimento) {
        return getMovimentBy(getMovimentoRistoById(id_movimento));
    }

    public TreeNode<MovimentoRisto> getMovimentBy(MovimentoRisto movimento) {
        // With no filter, children are found by parent id alone, across any table or room.
        TreeNode<MovimentoRisto> root = getMovimentiByFilter(null, " ORDER BY ifnull(riferimento,_id),_id", new TreeNode<>(movimento, null));
        return new TreeNode<>(root);
    }

    public MovimentoRisto getMovimentoRistoById(long id) {
        MovimentoRisto risto = null;
        Cursor cursor = null;
        try {

            String where = "_id" + " = " + id;
            cursor = rawQuery(MovimentiRistoTable.select().append(" WHERE ").append(where).toString());

            // If several rows match, the last one wins. Returns null when the id is missing or on
            // error.
            while (cursor.moveToNext()) {
                risto = MovimentiRistoTable.cursor(cursor);
            }


        } catch (Exception e) {
            manageError(e);
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return risto;
    }

    /**
     * Builds the tree depth first. Each row read here becomes a child of node, and the same filter
     * and order are used again to load that child's sub-rows, so the depth follows the chain of
     * riferimento links. If an error occurs, the node comes back with only the children loaded up
     * to that point.
     */
    private TreeNode<MovimentoRisto> getMovimentiByFilter(String filter, String order, TreeNode<MovimentoRisto> node) {
        Cursor cursor = null;
        try {
            if (filter == null || filter.isEmpty())
                filter = " 1 = 1 ";
            if (order == null || order.isEmpty())
                order = " ORDER BY turno,ifnull(riferimento,_id),_id";

            // The template places the parent condition right after the filter, so the filter has
            // to end with AND. Recursive calls pass a filter that already ends with AND, so it is
            // not added a second time.
            if (!filter.trim().endsWith("AND"))
                filter = filter.trim() + " AND";

            // A node with no value asks for parent 0, which loads the top-level rows. Any other
            // node asks for the rows that point to its id.
            String parent = node.getValue()==null?"0":String.valueOf(node.getValue().getId());

            // SELECT_MOVIMENTI_RISTO receives the filter, the parent id and the order as its three
            // arguments. The parent id is passed as a String so MessageFormat inserts it
            // unchanged; a long would be formatted with grouping, so 1234 would become "1,234".
            cursor = rawQuery(MessageFormat.format(DBHelper.SELECT_MOVIMENTI_RISTO.toString(), filter, parent, order));

            // each row becomes a child and is expanded recursively with its own sub-rows
            while (cursor.moveToNext()) {
                MovimentoRisto risto = MovimentiRistoTable.cursor(cursor);
                TreeNode<MovimentoRisto> child = node.addChild(risto);
                getMovimentiByFilter(filter,order,child);
            }
            return node;

        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return node;
    }

    public double getTotaleQtyProductInVendita(long id_product) {
        Cursor cursor = null;
        try {

            cursor = rawQuery("SELECT SUM(qty) FROM tb_movimenti_risto WHERE id_prodotto = ? AND tipo IN ('ME','PR','MR','P','VE')", id_product);
            while (cursor.moveToNext()) {
                // Only the types in the list are summed, rounded to two decimals half up: 0.125
                // becomes 0.13.
                return Precision.round(cursor.getDouble(0), 2, BigDecimal.ROUND_HALF_UP);
            }

        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return 0;
    }

    public boolean checkMovimentoRistoIsTrasmit(MovimentoRisto mov) {
        Cursor cursor = null;
        try {
            boolean ok = false;
            // Matches the movement itself or any direct sub-row. The cast compares riferimento as
            // an integer. A single printed row is enough to return true.
            cursor = rawQuery("SELECT _id FROM tb_movimenti_risto WHERE cast(ifnull(riferimento,_id) as INTEGER) =? "
                    + " AND id_sala =? "
                    + " AND id_tavolo =? "
                    + " AND stampato = 1", mov.getId(), mov.getIdSala(), mov.getIdTavolo());
            if(cursor.getCount() > 0)
                ok = true;
            return ok;

        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return false;
    }

    public boolean checkSubMovimentoRistoIsNotTrasmit(MovimentoRisto mov) {
        Cursor cursor = null;
        try {
            boolean ok = false;
            // Checks direct sub-rows only, never the movement itself.
            cursor = rawQuery("SELECT _id FROM tb_movimenti_risto WHERE riferimento = ? "
                    + " AND id_sala = ? "
                    + " AND id_tavolo = ? "
                    + " AND stampato = 0", mov.getId(), mov.getIdSala(), mov.getIdTavolo());
            if(cursor.getCount() > 0)
                ok = true;
            return ok;

        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return false;
    }

    public boolean checkExistsMovimentoWithTallon(Tavolo tavolo) {
        Cursor c = null;
        try {
            c = rawQuery("SELECT tb_prodotti.id_tallon FROM tb_prodotti "
                    + "WHERE tb_prodotti.id_tallon > 0 "
                    + "AND tb_prodotti._id IN (SELECT id_prodotto FROM tb_movimenti_risto WHERE tb_movimenti_risto.id_tavolo = ? "
                    + " AND tb_movimenti_risto.nconto = ? "
                    + " AND tb_movimenti_risto.id_sala = ?) "
                    + "LIMIT 1", tavolo.getId(), tavolo.getCurrentConto().getConto(), tavolo.getIdSala());
            // True as soon as one product on the current conto has a tallon group above 0.
            return c.moveToFirst();
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (c != null)
                c.close();
        }
        return false;
    }

    public synchronized ArrayList<ItemStampaTallon> getItemStampaTallon(Tavolo tavolo) {
        Cursor cursor = null;
        try {
            ArrayList<ItemStampaTallon> items = new ArrayList<>();
            // Rows are grouped per product, description and idRif, so a main line and its sub-rows
            // are summed into one item. The inner joins drop any product whose tallon id has no
            // row in tb_raggruppamento_tallon.
            cursor = rawQuery("SELECT ifnull(tb_movimenti_risto.riferimento,tb_movimenti_risto._id) AS idRif," +
                    "tb_movimenti_risto.id_prodotto," +
                    "tb_movimenti_risto.desc_prodotto," +
                    "tb_movimenti_risto.tipo," +
                    "SUM(tb_movimenti_risto.qty),"+
                    "IFNULL(tb_prodotti.id_tallon,-1),"+
                    "IFNULL(tb_raggruppamento_tallon.descrizione,'NOT FOUND') " +
                    "FROM (tb_movimenti_risto " +
                    "INNER JOIN tb_prodotti " +
                    "ON tb_movimenti_risto.id_prodotto = tb_prodotti._id) " +
                    "INNER JOIN tb_raggruppamento_tallon " +
                    "ON tb_raggruppamento_tallon._id = tb_prodotti.id_tallon " +
                    "WHERE tb_movimenti_risto.id_tavolo = ? " +
                    "AND tb_movimenti_risto.id_sala = ?  " +
                    "AND tb_movimenti_risto.nconto = ? " +
                    "AND tb_prodotti.id_tallon > 0 " +
                    " GROUP BY tb_movimenti_risto.id_prodotto," +
                    "tb_movimenti_risto.desc_prodotto," +
                    "idRif " +
                    "ORDER BY tb_raggruppamento_tallon.descrizione ASC,idRif ASC,tb_movimenti_risto._id ASC ",
                    tavolo.getId(), tavolo.getIdSala(), tavolo.getCurrentConto().getConto());
            while (cursor.moveToNext())
                items.add(new ItemStampaTallon(cursor.getString(2), //desc_product
                                cursor.getString(3), //tipo movimento
                                cursor.getDouble(4), //qty product
                        new RaggruppamentoTallon(cursor.getInt(5), cursor.getString(6))/*tallon*/));

            return items;

        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // Returns null on error, which is distinct from the empty list returned when nothing
        // matches.
        return null;
    }

    public synchronized boolean deleteAllMovimentiRistoBy(Tavolo tavolo) {
        return deleteAllMovimentiRistoBy(tavolo.getId(), tavolo.getIdSala(), tavolo.getCurrentConto().getConto());
    }

    public synchronized boolean deleteAllMovimentiRistoBy(int id_tavolo, int id_sala, int nConto) {
        try {
            String whereBuilder = "id_tavolo=" + id_tavolo +
                    " AND id_sala=" + id_sala;
            // An nConto of 0 deletes every conto of the table. The method returns true even when
            // no row matched.
            if (nConto != 0)
                whereBuilder += " AND nconto=" + nConto;
            SQLiteDatabase db = getWritableDatabase();
            db.delete("tb_movimenti_risto", whereBuilder, null);
            return true;

        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }

    public synchronized boolean deleteMovimentoRisto(MovimentoRisto m) {
        return deleteMovimentoRisto(m.getId());
    }

    public synchronized boolean deleteMovimentoRisto(long id) {

        try {
            SQLiteDatabase db = getWritableDatabase();
            // Deletes the row and its direct sub-rows only; deeper levels stay. Returns true only
            // when at least one row was removed.
            int result = db.delete("tb_movimenti_risto", "riferimento = " + id + " OR _id = " + id, null);
            return result > 0 ? true : false;

        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }

    public synchronized boolean deleteMovimentoRistoOnlyRif(long id) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            // Removes the sub-rows and keeps the parent row.
            int result = db.delete("tb_movimenti_risto", "riferimento = " + id, null);
            return result > 0 ? true : false;

        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }

    public synchronized boolean deleteScontoFidelity(Tavolo tavolo) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            // Matches on the description text or on product id -20, limited to the table's current
            // conto.
            db.delete("tb_movimenti_risto", "(desc_prodotto LIKE '%SCONTO FIDELITY%' OR id_prodotto = -20)"
                                                    + " AND id_sala = ?"
                                                    + " AND id_tavolo = ?"
                                                    + " AND nconto = ? ",
                                new String[]{String.valueOf(tavolo.getIdSala()), String.valueOf(tavolo.getId()), String.valueOf(tavolo.getCurrentConto().getConto())});
            return true;

        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }

    public synchronized boolean updateInContoMovimentoRistoBy(MovimentoRisto movimento) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            // The first part selects the movement's group through listIdByRif. When a line other
            // than ME leaves the conto (inconto 0), every group with the same product, price,
            // table, room and conto is moved as well.
            String where = "ifnull(riferimento,_id) in ("+MovimentiRistoTable.listIdByRif(movimento.getId())+")";
            ContentValues cv = new ContentValues();
            cv.put("inconto", movimento.getInConto());
            if(movimento.getInConto()==0 && !movimento.getTipo().equalsIgnoreCase("ME")) {
                where += " OR ifnull(riferimento,_id) in ("+ MovimentiRistoTable.listIdBySelect("id_prodotto = " + movimento.getIdProdotto()
                        + " AND prezzo = " + movimento.getPrezzo()
                        + " AND id_tavolo = " + movimento.getIdTavolo()
                        + " AND id_sala = " + movimento.getIdSala()
                        + " AND nconto = " + movimento.getnConto()
                        )+")";
            }
            db.update("tb_movimenti_risto", cv, where, null);
            return true;
        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }

    public synchronized boolean updateInContoMovimentiRistoByTavoloAndSala(Tavolo tavolo, boolean toconto) {
        return updateInContoMovimentiRistoByTavoloAndSala(tavolo.getId(), tavolo.getIdSala(), tavolo.getCurrentConto().getConto(), toconto);
    }

    public synchronized boolean updateInContoMovimentiRistoByTavoloAndSala(int tavolo, int sala, int conto, boolean toconto) {
        try {

            SQLiteDatabase db = getWritableDatabase();

            ContentValues cv = new ContentValues();
            // ContentValues stores the boolean as 1 or 0. Unlike the delete method, a conto of 0
            // has no special meaning here.
            cv.put("inconto", toconto);

            db.update("tb_movimenti_risto", cv, "id_tavolo = " + tavolo + " AND id_sala = " + sala + " AND nconto = " + conto, null);

            return true;
        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }

    public double getTotaleVariantiIngredientiByRiferimento(long id_movimento) {
        double tot = 0;
        Cursor cursor = null;
        try {
            // Includes the movement's own totale as well as its direct sub-rows. Returns 0 when
            // nothing matches or on error.
            cursor = rawQuery("SELECT SUM(totale) FROM tb_movimenti_risto WHERE ifnull(riferimento,_id) =" + id_movimento);
            while (cursor.moveToNext())
                tot = cursor.getDouble(0);

        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return tot;
    }

    public boolean checkMovimentiRistoToTrasmit(Tavolo t) {
        return checkMovimentiRistoTrasmit(t.getId(), t.getIdSala(), t.getCurrentConto().getConto(), MovTypeConto.ALL, false);
    }

    public boolean checkMovimentiRistoToTrasmit(Tavolo t, int newConto) {
        return checkMovimentiRistoTrasmit(t.getId(), t.getIdSala(), newConto, MovTypeConto.ALL, false);
    }

    public boolean checkMovimentiRistoAlredyTrasmit(Tavolo t) {
        return checkMovimentiRistoTrasmit(t.getId(), t.getIdSala(), t.getCurrentConto().getConto(), MovTypeConto.ALL, true);
    }

    public boolean checkMovimentiRistoAlredyTrasmit(Tavolo t, int newConto) {
        return checkMovimentiRistoTrasmit(t.getId(), t.getIdSala(), newConto, MovTypeConto.ALL, true);
    }

    /**
     * Returns true only if at least one product from the matching rows has an entry in
     * tb_stp_prodotti. Rows of types in TIPO_STP_NOT_PRINTABLE, and products with no print link,
     * never count. The type filter is appended to nconto with no space between them.
     */
    public boolean checkMovimentiRistoTrasmit(int idTavolo, int idSala, int conto, MovTypeConto type, boolean stampati) {

        Cursor c = null;
        try {
            String query = "SELECT tb_movimenti_risto.id_prodotto " +
                    "FROM tb_movimenti_risto " +
                    "WHERE " +
                    "stampato = " + (stampati ? 1 : 0) + " " +
                    "AND id_tavolo=" + idTavolo + " " +
                    "AND id_sala=" + idSala + " " +
                    "AND nconto=" + conto +
                    type.getFilter() + " " +
                    "AND tipo NOT IN ('" + Utils.joinString("','", RigaVenditaAbstract.TIPO_STP_NOT_PRINTABLE, String::toString) + "')";


            c = rawQuery("SELECT DISTINCT id_stp_comanda FROM tb_stp_prodotti WHERE id_prodotto IN (" + query + ")");
            return c.getCount() > 0;

        } catch (Exception e) {
            manageError(e);
        } finally {
            if (c != null)
                c.close();
        }
        return false;
    }

    public boolean oneProductAPesoByTavolo(long idTavolo, int idSala, int conto) {
        Cursor c = null;
        try {
            // Counts only primary-type rows with positive qty and a product id above 0. One
            // weighed product (a_peso = 1) is enough.
            c = rawQuery("SELECT _id FROM tb_prodotti WHERE _id IN (SELECT DISTINCT id_prodotto FROM tb_movimenti_risto WHERE id_tavolo = " + idTavolo + " AND id_sala = " + idSala + " AND nconto = " + conto + " AND tipo IN ('" + Utils.joinString("','", RigaVenditaAbstract.TIPI_PRIMARI, s -> s) + "') AND qty > 0 AND id_prodotto > 0) AND a_peso = 1 LIMIT 1");
            return c.getCount() > 0;
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (c != null)
                c.close();
        }
        return false;
    }

    public synchronized long newMovimentoRisto(MovimentoRisto row) {
        try {
            ContentValues cv = MovimentiRistoTable.cv(row);
            // The row takes the id returned by insert, which is -1 if the insert fails. The method
            // also returns -1 on an exception.
            row.setId(getWritableDatabase().insert("tb_movimenti_risto", null, cv));
            return row.getId();
        } catch (Exception e) {
            manageError(e);
        }
        return -1;
    }

    public double getTotaleQtyTavolo(Tavolo tavolo) {
        return getTotaleQtyTavolo(tavolo.getId(), tavolo.getIdSala(), tavolo.getCurrentConto().getConto());
    }

    public double getTotaleQtyTavolo(Tavolo tavolo, int conto) {
        return getTotaleQtyTavolo(tavolo.getId(), tavolo.getIdSala(), conto);
    }

    public double getTotaleQtyTavolo(int tavolo, int sala, int conto) {
        double tot = 0;
        Cursor c = null;
        try {
            // Same type list as the per-product total, so the per-product sums add up to this
            // value.
            String q = "SELECT SUM (qty) FROM tb_movimenti_risto WHERE id_tavolo = ? AND id_sala = ? AND nconto = ? AND tipo IN ('ME','MR','VE','P','PR','RE','GVF','PVF')";
            c = rawQuery(q, tavolo, sala, conto);
            while (c.moveToNext())
                tot = c.getDouble(0);
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (c != null)
                c.close();
        }
        return tot;
    }

    public double getTotaleQtyProductByTavolo(int tavolo, int sala, int conto, long product) {
        double tot = 0;
        Cursor c = null;
        try {
            String q = "SELECT SUM (qty) FROM tb_movimenti_risto WHERE id_prodotto = ? AND id_tavolo= ? AND id_sala= ? AND nconto = ? AND tipo IN ('ME','MR','VE','P','PR','RE','GVF','PVF')";
            c = rawQuery(q, product, tavolo, sala, conto);
            if (c.moveToNext())
                tot = Precision.round(c.getDouble(0),3,BigDecimal.ROUND_UP);
        } catch (Exception e) {
            manageError(e);
            return 0;
        } finally {
            if (c != null)
                c.close();
        }
        return tot;
    }

    public double getTotaleTavolo(Tavolo tavolo) {
        return getTotaleTavolo(tavolo, tavolo.getCurrentNConto(), MovTypeConto.ALL);
    }

    public double getTotaleTavolo(Tavolo tavolo, int conto) {
        return getTotaleTavolo(tavolo, conto, MovTypeConto.ALL);
    }

    public double getTotaleTavolo(Tavolo tavolo, int conto, MovTypeConto type) {
        return getTotaleTavolo(tavolo.getId(), tavolo.getIdSala(), conto, type);
    }

    public double getTotaleTavolo(int tavolo, int sala, int conto) {
        return getTotaleTavolo(tavolo, sala, conto, MovTypeConto.ALL);
    }
    //***************************************
    //           MOVIMENTI RISTO
    //***************************************

    public double getTotaleTavolo(int idTavolo, int idSala, int nConto, MovTypeConto type)
    {
        Cursor cursor = null;
        double totale = 0;
        try
        {
            String queryNConto = "SELECT SUM(totale) FROM tb_movimenti_risto WHERE id_tavolo = ? AND id_sala = ?";

            // nConto 0 sums every bill of the table. The type filter is appended as raw SQL after
            // the WHERE conditions, so it must be a fragment that continues them.
            cursor = rawQuery((nConto != 0 ? queryNConto + " AND nconto=" + nConto : queryNConto) + type.getFilter(), idTavolo, idSala);
            if (cursor.moveToFirst())
            {
                // SUM over no rows yields NULL, which getDouble reads as 0. HALF_UP rounding turns
                // 7.125 into 7.13.
                totale = cursor.getDouble(0);
                totale = Precision.round(totale, 2, BigDecimal.ROUND_HALF_UP);
            }
        }
        catch (Exception ex)
        {
            manageError(ex);
        } finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }
        return totale;
    }

    public double getTotaleLessRowAcconto(Tavolo tavolo) {
        Cursor cursor = null;
        double totale = 0;
        try {
            // Rows whose description contains ACCONTO are left out of the sum. SQLite LIKE ignores
            // ASCII case here.
            String query = "SELECT SUM(totale) FROM tb_movimenti_risto WHERE id_tavolo = ? AND id_sala = ? AND nconto = ? AND NOT desc_prodotto LIKE '%ACCONTO%' ";

            cursor = rawQuery(query, tavolo.getId(), tavolo.getIdSala(), tavolo.getCurrentNConto());
            if (cursor.moveToFirst()) {
                totale = cursor.getDouble(0);
                totale = Precision.round(totale, 2, BigDecimal.ROUND_HALF_UP);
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

    public ArrayList<Venban> getVenbanBy(Acconto acconto) {
        ArrayList<Venban> toReturn = new ArrayList<>();
        Cursor cursor = null;
        try {
            String q = "SELECT tb_venban._id,tb_venban.numero,tb_venban.punti_presi,tb_venban.punti_usati,tb_venban.tipo_pagamento,tb_venban.paga1,tb_venban.paga2,tb_venban.paga3,tb_venban.paga4,tb_venban.paga5,tb_venban.paga6,tb_venban.paga7,tb_venban.paga8,tb_venban.paga9,tb_venban.paga10,tb_venban.id_cassiere,tb_venban.data,ifNULL(tb_fidelity.fidelity_card,''),tb_venban.datains,tb_venban.datavar,tb_venban.totale_pezzi,tb_venban.totale,tb_venban.nconto,tb_venban.completed,tb_venban.tipo_movimento,tb_venban.scontrino_parlante,tb_venban.totale_scontato,tb_venban.fiscale_stampato,tb_venban.id_cliente,tb_venban.id_tavolo,tb_venban.id_sala,tb_venban.rf_printed,tb_venban.matricola,tb_venban.zclosure,tb_venban.paga_reso_merce,tb_venban.invoiced,tb_venban.sync,tb_venban.id_ordine_wydelivery,tb_venban.segue_fattura,IFNULL(tb_cassieri.nominativo,'NULL'),IFNULL(tb_tavoli.descrizione_originale,'BANCO'),IFNULL(tb_sale.descrizione,'BANCO'),tb_venban.tipo_tavolo,tb_venban.id_fidelity FROM tb_venban LEFT JOIN tb_cassieri ON tb_venban.id_cassiere = tb_cassieri._id LEFT JOIN tb_tavoli ON tb_venban.id_tavolo = tb_tavoli._id LEFT JOIN tb_sale ON tb_venban.id_sala = tb_sale._id LEFT JOIN tb_fidelity ON tb_venban.id_fidelity = tb_fidelity._id" +
                    " WHERE completed = 1 AND tb_venban._id IN (SELECT id_verban FROM tb_venban_acconti"
                            + " WHERE id_acconto = ?)";
            cursor = rawQuery(q,  acconto.getId());
            while (cursor.moveToNext()) {
                // Constructor arguments do not follow SELECT order: after 34 come 37, the custom
                // payments, 38, 35, 42 and 43, while 36 and 39-41 are set below. Any column added
                // to the SELECT shifts these indices. Custom payments are loaded with one extra
                // query per row.
                Venban v = new Venban(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3), cursor.getInt(4), cursor.getDouble(5), cursor.getDouble(6), cursor.getDouble(7), cursor.getDouble(8), cursor.getDouble(9), cursor.getDouble(10), cursor.getDouble(11), cursor.getDouble(12), cursor.getDouble(13), cursor.getDouble(14), cursor.getInt(15), cursor.getString(16), cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getDouble(20), cursor.getDouble(21), cursor.getInt(22), cursor.getInt(23), cursor.getString(24), cursor.getString(25), cursor.getDouble(26), cursor.getInt(27), cursor.getInt(28), cursor.getInt(29), cursor.getInt(30), cursor.getInt(31), cursor.getString(32), cursor.getInt(33), cursor.getDouble(34),cursor.getLong(37),getCustomPaymentsByVenbanId(cursor.getLong(0)),cursor.getInt(38),cursor.getInt(35),cursor.getString(42),cursor.getInt(43));
                v.setSync(cursor.getInt(36) == 1);

                v.setDescCassiere(cursor.getString(39));
                v.setDescTavolo(cursor.getString(40));
                v.setDescSala(cursor.getString(41));

                toReturn.add(v);
            }

            return toReturn;
        } catch (Exception ex){
            manageError(ex);
        } finally {
            if (cursor != null){
                cursor.close();
            }
        }
        // Returns null only when an exception occurred. No matching sales gives an empty list, so
        // callers must tell the two cases apart.
        return null;
    }

    public double getTotaleTavoloEsclusiFiscali(Tavolo tavolo,MovTypeConto type){
        // Uses the table's current bill. A bill number of 0 sums all bills.
       return getTotaleTavoloEsclusiFiscali(tavolo,tavolo.getCurrentConto().getConto(),type);
    }
    public double getTotaleTavoloEsclusiFiscali(Tavolo tavolo,int n_conto_sel,MovTypeConto type){
        Cursor cursor = null;
        double total = 0;
        try {
            // The alias escluso is usable in WHERE in SQLite. Movements whose product has no
            // tb_prodotti row count as not excluded.
            String query = "SELECT " +
                    "SUM(tb_movimenti_risto.totale)," +
                    "ifnull(tb_prodotti.escludi_fiscale,0) as escluso " +
                    "FROM tb_movimenti_risto LEFT JOIN tb_prodotti" +
                    " ON tb_movimenti_risto.id_prodotto = tb_prodotti._id" +
                    " WHERE tb_movimenti_risto.id_tavolo= ? " +
                    " AND tb_movimenti_risto.id_sala = ?" +
                    " AND escluso = 0 ";
            String queryNConto =
                    " AND tb_movimenti_risto.nconto = ";

            cursor = rawQuery((n_conto_sel != 0 ? query + queryNConto + n_conto_sel : query) + type.getFilter(),tavolo.getId(),tavolo.getIdSala());
            if (cursor.moveToFirst()) {
                total = cursor.getDouble(0);
                total = Precision.round(total, 2, BigDecimal.ROUND_HALF_UP);
            }
        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return total;
    }

    public synchronized boolean addScontoMenu(MovimentoRisto movimentoRisto) {
        try {
            // Sconto is a percentage. With prezzo 10, sconto 15 and qty 2, prezzo_scontato is 10 -
            // 1.50 = 8.50 and totale is 17.00.
            String addField = "prezzo - round((prezzo * " + movimentoRisto.getSconto() + ")/100,2)";
            String addField2 = "(" + addField + ") * qty";

            // Only the MR rows that reference this movement on the same table, sala and bill are
            // discounted.
            String q = "UPDATE tb_movimenti_risto SET sconto = round((" + movimentoRisto.getSconto() + "),2),prezzo_scontato = round(" + addField + ",2),totale = round((" + addField2 + "),2)" + " WHERE riferimento=" + movimentoRisto.getId() + " AND tipo='MR'" +
                    " AND id_tavolo=" + movimentoRisto.getIdTavolo()+
                    " AND id_sala=" + movimentoRisto.getIdSala()+
                    " AND nconto=" + movimentoRisto.getnConto();

            getWritableDatabase().execSQL(q);
            return true;
        } catch (Exception ex) {
            manageError(ex);
            return false;
        }
    }

    public synchronized boolean updateMovimentoRistoById(MovimentoRisto movimentoRisto)
    {
        return updateMovimentoRistoById(movimentoRisto, false);
    }

    public synchronized boolean updateMovimentoRistoById(MovimentoRisto movimentoRisto, boolean updateRiferimento)
    {
        Cursor cursor0 = null;
        try {
            String query = "SELECT qty FROM tb_movimenti_risto WHERE _id = ?";

            // The old quantity is read before the update so linked rows can be rescaled by it. It
            // falls back to 1 when the row is not found.
            cursor0 = rawQuery(query, new String[]{String.valueOf(movimentoRisto.getId())});
            double oldQty = 1;
            if(cursor0.moveToFirst())
                oldQty = cursor0.getDouble(0);

            ContentValues values = new ContentValues();
            values.put("qty", movimentoRisto.getQty());
            values.put("prezzo", movimentoRisto.getPrezzo());
            values.put("prezzo_scontato", movimentoRisto.getPrezzoScontato());
            values.put("sconto", movimentoRisto.getSconto());
            values.put("totale", movimentoRisto.getTotale());
            values.put("stampato", movimentoRisto.getStampato());
            values.put("desc_prodotto", movimentoRisto.getDescrizioneProdotto());
            values.put("inconto", movimentoRisto.getInConto());
            values.put("matricola_reso", movimentoRisto.getMatricolaReso());
            values.put("zclosure_reso", movimentoRisto.getzClosureReso());
            values.put("date_reso", movimentoRisto.getDateReso());
            values.put("numero_reso", movimentoRisto.getNumeroReso());
            values.put("id_sezione_menu", movimentoRisto.getIdSezioneMenu());
            values.put("refund_vrid", movimentoRisto.getRefundedVid());

            int i = getWritableDatabase().update("tb_movimenti_risto", values, "_id = " + movimentoRisto.getId(), null);
            // Linked rows are updated after the main row, and their result does not change the
            // returned value.
            if(updateRiferimento) updateQtaRiferimentiMovRisto(movimentoRisto, oldQty);
            return i > 0;
        } catch (Exception ex)
        {
            manageError(ex);
        } finally
        {
            if (cursor0 != null) cursor0.close();
        }
        return false;
    }

    public synchronized boolean updateQtaRiferimentiMovRisto(MovimentoRisto movimentoRisto, double oldQty) {
        Cursor curDT = null;
        try {
            // An unchanged quantity needs no rescaling of linked rows.
            if(Double.compare(movimentoRisto.getQty(), oldQty) == 0){
                return true;
            }
            Prodotto filters = getProduct(new GetById(movimentoRisto.getIdProdotto()));
            //region Controlla a peso
            if(filters != null && (filters.getaPeso() || filters.getTipoMenu() == MenuType.ALLYCANEAT.ordinal() || filters.getTipoMenu() == MenuType.GUIDATOQTY.ordinal())){
                return true;
            }
            //endregion
            String queryToExecute = "SELECT _id,qty,id_prodotto,tipo,prezzo_scontato,id_listino,id_sezione_menu" +
                    " FROM tb_movimenti_risto" +
                    " WHERE riferimento IN (" + MovimentiRistoTable.listIdByRif(movimentoRisto.getId()) + ") ";

            curDT = rawQuery(queryToExecute);
            ContentValues values = new ContentValues();
            while (curDT.moveToNext()){
                // Linked rows scale by the ratio of new to old quantity. With old 1, new 3 and
                // linked 2, the linked row becomes 6 and its totale becomes prezzo_scontato * 6.
                // Quantities round to 3 decimals and totals to 2.
                double newQta =  Precision.round(movimentoRisto.getQty() * (curDT.getDouble(curDT.getColumnIndexOrThrow("qty")) / oldQty),3,BigDecimal.ROUND_HALF_UP);
                // The same ContentValues is reused, and both keys are overwritten on every row.
                values.put("qty", newQta);
                values.put("totale", Precision.round((curDT.getDouble(curDT.getColumnIndexOrThrow("prezzo_scontato")) * newQta),2, BigDecimal.ROUND_HALF_UP));
                getWritableDatabase().update("tb_movimenti_risto", values, "_id = " + curDT.getLong(curDT.getColumnIndexOrThrow("_id")), null);
            }
        } catch (Exception ex) {
            manageError(ex);
            return false;
        } finally {
            if(curDT != null) curDT.close();
        }
        return true;
    }

    public long checkNewMovimentoRistoRaggruppa(MovimentoRisto movimentoRisto) {
        Cursor curMR = null;
        //Se e' un movimento di ordine deve avere sempre stampato = true
        int stampatoForcato = movimentoRisto.getTipo().equals("O") ? 1 : 0;
        try {
            String queryToExecute = "SELECT _id as idRisto" +
                    " FROM tb_movimenti_risto" +
                    " WHERE id_prodotto = " + movimentoRisto.getIdProdotto() +
                    " AND id_listino = " + movimentoRisto.getIdListino() +
                    " AND id_iva = " + movimentoRisto.getIdIva() +
                    " AND desc_prodotto = ?" +
                    " AND sconto = " + movimentoRisto.getSconto() +
                    " AND tipo = '" + movimentoRisto.getTipo() + "'" +
                    " AND prezzo = " + movimentoRisto.getPrezzo() +
                    " AND id_tavolo = " + movimentoRisto.getIdTavolo() +
                    " AND id_sala = " + movimentoRisto.getIdSala() +
                    " AND nconto = " + movimentoRisto.getnConto() +
                    " AND turno = " + movimentoRisto.getnTurno() +
                    " AND stampato = " + stampatoForcato +
                    " AND 0 = (SELECT count(*) FROM tb_movimenti_risto" +
                    " WHERE riferimento = idRisto )";

            curMR = rawQuery(queryToExecute, movimentoRisto.getDescrizioneProdotto());
            long lastId = -1;

            if (curMR.moveToNext()) {
                lastId = curMR.getLong(0);
            }
            return lastId;

        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (curMR != null) curMR.close();
        }
        return -1;
    }

    public synchronized boolean updateStampatoMovimentoRisto(MovimentoRisto movimentoRisto) {
        try {
            ContentValues values = new ContentValues();
            values.put("stampato", movimentoRisto.getStampato());
            // ifnull(riferimento,_id) matches the row itself, whose riferimento is null, and every
            // row referencing it. ME rows keep their stampato.
            getWritableDatabase().update("tb_movimenti_risto", values, "ifnull(riferimento,_id) = " + movimentoRisto.getId() + " AND tipo <>'ME'", null);
        } catch (Exception ex) {
            manageError(ex);
            return false;
        }
        return true;
    }

    public synchronized boolean ordinaTurni(Tavolo tavolo)
    {
        Cursor cursor = null;
        try
        {
            String query = "SELECT DISTINCT turno FROM tb_movimenti_risto" +
                    " WHERE id_tavolo = " + tavolo.getId() +
                    " AND id_sala = " + tavolo.getIdSala() +
                    " AND nconto = " + tavolo.getCurrentConto().getConto() +
                    " AND turno > 0 AND tipo" +
                    " IN ('P','ME','MR','PR') ORDER BY turno ASC";

            cursor = rawQuery(query);

            //controllo che non ci siano turni mancanti
            int max = getMaxTurnoByTavoloAndSalaAndNConto(tavolo);
            if (max == cursor.getCount()) {
                return false;
            }

            String whereClause = "";
            whereClause += "turno = ? AND ";
            whereClause += "id_tavolo = " + tavolo.getId() + " AND ";
            whereClause += "id_sala = " + tavolo.getIdSala() + " AND ";
            whereClause += "nconto = " + tavolo.getCurrentConto().getConto();

            ContentValues values = new ContentValues();
            int count = 1;
            // Turni are renumbered in ascending order, so 2,5 becomes 1,2. Each new value is at
            // most the old one and below every later turno, so an update never merges into a turno
            // still to be processed. The update has no tipo filter, so every row with that turno
            // on the bill moves, not only the listed tipi.
            while (cursor.moveToNext()) {
                values.put("turno", count);
                getWritableDatabase().update("tb_movimenti_risto", values, whereClause, new String[]{String.valueOf(cursor.getInt(0))});
                count++;
            }

            // True only if at least one turno was renumbered.
            return count > 1;


        } catch (Exception ex)
        {
            manageError(ex);
        }
        finally
        {
            if(cursor != null)
            {
                cursor.close();
            }
        }
        return false;
    }


    public boolean haveTurni(Tavolo tavolo)
    {
        Cursor cursor = null;
        try
        {
            String query = "SELECT DISTINCT turno FROM tb_movimenti_risto" +
                    " WHERE id_tavolo = ? " + " AND id_sala = ? " +
                    " AND nconto = ? " + " AND tipo" +
                    " IN('P','MR','PR')";

            cursor = rawQuery(query, tavolo.getId(), tavolo.getIdSala(), tavolo.getCurrentConto().getConto());
            // Turno 0 counts here as its own distinct value, unlike in ordinaTurni, which ignores
            // turni of 0 or less.
            int numTurni = cursor.getCount();

            return numTurni > 1;
        } catch (Exception ex)
        {
            manageError(ex);
        }
        finally
        {
            if(cursor != null)
            {
                cursor.close();
            }
        }
        return false;
    }

    public ArrayList<Integer> getidIvaInVendita(Tavolo tavolo)
    {
        ArrayList<Integer> toReturn = new ArrayList<>();
        Cursor cursor = null;
        try
        {
            // Distinct VAT ids of the bill, ignoring SC, RE and MG rows. The result is an empty
            // list both when there are none and on error.
            String q = "SELECT DISTINCT id_iva FROM tb_movimenti_risto" +
                    " WHERE id_tavolo = ? " + " AND id_sala = ? " +
                    " AND nconto = ? " + " AND tipo" +
                    " NOT IN ('SC','RE','MG')";
            cursor = rawQuery(q, tavolo.getId(), tavolo.getIdSala(), tavolo.getCurrentConto().getConto());

            while (cursor.moveToNext())
            {
                toReturn.add(cursor.getInt(0));
            }
        }
        catch (Exception ex)
        {
            manageError(ex);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return toReturn;
    }

    public synchronized boolean updateTurnoMovimentoRisto(MovimentoRisto movimentoRisto)
    {
        return updateTurnoMovimentoRisto(movimentoRisto, true);
    }

    public synchronized boolean updateTurnoMovimentoRisto(MovimentoRisto movimentoRisto, boolean updateRiferimento)
    {
        try
        {
            ContentValues values = new ContentValues();
            values.put("turno", movimentoRisto.getnTurno());

            String whereClausole = "ifnull(riferimento,_id) in (" + MovimentiRistoTable.listIdByRif(movimentoRisto.getId()) + ")";
            if (!updateRiferimento) {
                whereClausole = "_id=" + movimentoRisto.getId();
            }
            int i = 0;
            // With updateRiferimento false, any other tipo updates only its own row.
            if(movimentoRisto.getTipo().equalsIgnoreCase("MR"))// MR rows always update their whole reference group
            {
                String whereClausole1 = "ifnull(riferimento,_id) in (" + MovimentiRistoTable.listIdByRif(movimentoRisto.getId()) + ")";
                i = getWritableDatabase().update("tb_movimenti_risto", values, whereClausole1, null);
            }else{
                i = getWritableDatabase().update("tb_movimenti_risto", values, whereClausole, null);
            }
            return i > 0;
        } catch (Exception ex)
        {
            manageError(ex);
        }
        return false;
    }

    public synchronized boolean deleteRigheMenuRistoNotIn(ArrayList<Long> ids, long idMenu) {
        boolean result;
        SQLiteDatabase db;
        try {
            // SQLite accepts an empty IN list. With empty ids, every row with riferimento = idMenu
            // is deleted.
            String whereClause = String.format(Locale.getDefault(), "_id NOT IN (%s) AND riferimento = %d", Utils.joinString(",", ids, Object::toString), idMenu);
            db = this.getWritableDatabase();
            db.delete("tb_movimenti_risto", whereClause, null);
            result = true;
        } catch (Exception e) {
            manageError(e);
            result = false;
        }
        return result;
    }

    public boolean isPrintedMovimentoRisto(long id) {
        boolean result = false;
        Cursor cursor = null;
        try {
            // ifnull(riferimento,_id) matches the row itself and every row whose riferimento is
            // id. One printed row among them makes the whole group count as printed.
            String sql = "SELECT * FROM tb_movimenti_risto WHERE cast(ifnull(riferimento,_id) as INTEGER) = ? AND stampato = 1 LIMIT 1";
            cursor = this.rawQuery(sql, id);
            int cnt = cursor.getCount();
            if (cnt > 0)
                result = true;
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return result;
    }

    public TreeNode<MovimentoRisto> getMovimentiRistoByTavoloAndSalaPrinted(int idTavolo, int idSala, int nConto) {
        return getMovimentiRistoByTavoloAndSalaPrinted(idTavolo, idSala, nConto, -1);
    }

    public TreeNode<MovimentoRisto> getMovimentiRistoByTavoloAndSalaPrinted(int idTavolo, int idSala, int nConto, int turno) {
        StringBuilder filter = new StringBuilder();
        filter.append("(stampato = 1 OR tipo = 'ME')")
                .append(" AND id_tavolo=").append(idTavolo)
                .append(" AND id_sala=").append(idSala)
                .append(" AND nconto=").append(nConto);
        // A negative turno means no turno filter. ME rows pass whether or not they are printed and
        // whatever their turno.
        if (turno >= 0) {
            filter.append(" AND (turno = ").append(turno)
                    .append("  OR tipo = 'ME')");
        }
        return getMovimentiByFilter(filter.toString(), null, new TreeNode<>());
    }

    public TreeNode<MovimentoRisto> getMovimentiRistoByTavoloAndSalaToPrint(int idTavolo, int idSala, int nConto, boolean ignoreSrv, MovTypeConto particulaTypeForSlit) {
        String minTurnoNotPrinted = "(SELECT MIN(turno) FROM tb_movimenti_risto WHERE stampato = 0 AND "
                + "id_tavolo = " + idTavolo + " AND "
                + "id_sala = " + idSala + " AND "
                + "nconto = " + nConto
                + " AND tipo IN('MR','P'))";
        String srvList = "(SELECT _id FROM tb_movimenti_risto WHERE stampato = 0 AND "
                + "id_tavolo = " + idTavolo + " AND "
                + "id_sala = " + idSala + " AND "
                + "nconto = " + nConto
                + " AND tipo IN ('SRV','O'))";
        StringBuilder filter = new StringBuilder()
                .append("stampato = 0 AND ")
                .append("id_tavolo=").append(idTavolo)
                .append(" AND id_sala = ").append(idSala)
                .append(" AND nconto=").append(nConto)
                .append(particulaTypeForSlit.getFilter());
        // This keeps only the lowest unprinted turno of MR/P rows, plus every unprinted SRV/O row
        // of any turno and every ME row.
        if (ignoreSrv) {
            filter.append(" AND (")
                    .append("turno = ").append(minTurnoNotPrinted).append(" OR ")
                    .append("_id IN ").append(srvList)
                    .append(" OR ")
                    .append("tipo = 'ME')");
        }
        return getMovimentiByFilter(filter.toString(), null, new TreeNode<>());
    }

    /**
     * Splits a row: a copy holding inPr goes to conto idDestConto and the original keeps qty -
     * inPr. Returns -1 unless 0 < inPr < qty, when the copy fails, or when the original cannot be
     * updated.
     */
    public synchronized long copyMovRistoAndRemoveqta(long idMovRisto, double inPr, int idDestConto) {
        long result;

        MovimentoRisto movimentoRisto = this.getMovimentoRistoById(idMovRisto);
        double qta = movimentoRisto.getQty();
        if (inPr >= qta || inPr <= 0)
            return -1;

        movimentoRisto.updateQty(inPr);
        movimentoRisto.setInConto(idDestConto);

        result = copyMovRistoAndRemoveqta(movimentoRisto, qta, inPr);
        if (result > 0) {
            // The row is read again because the in-memory object was given the copy's id and
            // quantity during the copy.
            movimentoRisto = this.getMovimentoRistoById(idMovRisto);
            movimentoRisto.updateQty(movimentoRisto.getQty() - inPr);
            if (!this.updateMovimentoRistoById(movimentoRisto, true)) {
                return -1;
            }
        }

        return result;
    }

    private synchronized long copyMovRistoAndRemoveqta(MovimentoRisto movimentoRisto, double originQty, double editedQty) {

        Cursor cursor = null;
        try {
            // Children are looked up before setId(0) below, because after that call getId()
            // returns 0 and the children could no longer be found.
            String sql = "SELECT _id FROM tb_movimenti_risto WHERE riferimento = " + movimentoRisto.getId();
            cursor = this.rawQuery(sql);
            // An id of 0 makes newMovimentoRisto store a new row. The id read back afterwards
            // becomes the children's riferimento and the return value.
            movimentoRisto.setId(0);
            this.newMovimentoRisto(movimentoRisto);
            // copy the linked child rows too, scaling their quantity to the moved one
            while (cursor.moveToNext()) {
                MovimentoRisto child = this.getMovimentoRistoById(cursor.getLong(0));
                // Each child keeps the same share of the moved quantity that it had of the parent,
                // rounded half-up to 3 decimals. For example, a child of 4 under a parent of 2
                // with 1 moved gets 4 / 2 * 1 = 2.
                child.updateQty(Precision.round((child.getQty() / originQty) * editedQty, 3, BigDecimal.ROUND_HALF_UP));
                child.setRiferimento(movimentoRisto.getId());
                child.setInConto(movimentoRisto.getInConto());
                // originQty and editedQty are passed down unchanged, so grandchildren are scaled
                // by the top row's ratio, not by their own parent's.
                copyMovRistoAndRemoveqta(child, originQty, editedQty);
            }

            return movimentoRisto.getId();
        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return -1;
    }

    /**
     * Turns every row of the table's current conto into a refund. Amounts and quantities change
     * sign, so qty 2 at prezzo 3.5 and totale 7 becomes -2, -3.5 and -7.
     */
    public synchronized void updateMovToTipoReso(Tavolo tavolo) {
        try {
            String update = "UPDATE tb_movimenti_risto"
                    + " SET tipo = 'RE',"
                    + "prezzo_scontato = -prezzo_scontato,"
                    + "totale = -totale,"
                    + "prezzo = -prezzo,"
                    + "qty = -qty,"
                    + "matricola_reso = 'ND',"
                    + "date_reso = '" + DateController.getItalianPatternData() + "'"
                    + " WHERE id_tavolo=" + tavolo.getId()
                    + " AND id_sala=" + tavolo.getIdSala()
                    + " AND nconto=" + tavolo.getCurrentNConto();
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(update);
        } catch (Exception ex) {
            manageError(ex);
        }

    }

    public boolean isVebanOnlyRefund(Venban venban) {
        return isVebanOnlyRefund(venban.getId());
    }

    /**
     * True when the venban has no row other than RE, including when it has no rows at all or the
     * query fails.
     */
    public boolean isVebanOnlyRefund(long idVenban) {
        boolean result = true;
        Cursor cursor = null;
        try {
            String sql = "SELECT _id FROM tb_venbanrow WHERE id_venban = " + idVenban + " AND tipo <> 'RE' LIMIT 1";
            cursor = this.rawQuery(sql);
            if (cursor.getCount() > 0)
                result = false;
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null)
                cursor.close();

        }


        return result;
    }

    private TreeNode<VenbanRow> getVebanRowByFiter(String where, String ordBy, TreeNode<VenbanRow> root) {
        Cursor cursor = null;
        try {
            if (where == null || where.isEmpty()) {
                where = " 1 = 1 ";
            }
            if (ordBy == null || ordBy.isEmpty())
                ordBy = " ORDER BY ifnull(riferimento,_id),_id";

            // The template puts more conditions after the where, so the where must end with AND.
            // Recursive calls receive the already terminated string, so the check keeps AND from
            // being appended twice.
            if (!where.trim().endsWith("AND")) // per le join
                where = where.trim() + " AND";

            // 0 selects the top level. A node's own id selects its children, so the recursion
            // builds a tree whose depth follows the rows.
            String rootId = root.getValue() == null ? "0" : String.valueOf(root.getValue().getId());
            String sql = MessageFormat.format(DBHelper.SELECT_VENBAN_ROW.toString(), where, rootId, ordBy);
            cursor = this.rawQuery(sql);
            while (cursor.moveToNext()) {
                VenbanRow tmp = VenbanRowTable.cursor(cursor);
                getVebanRowByFiter(where, ordBy, root.addChild(tmp));
            }
        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return root;
    }

    public synchronized TreeNode<VenbanRow> getVenbanRowsByVenbanIds(String ids) {
        return getVebanRowByFiter("id_venban IN (" + ids + ")", "", new TreeNode<>());
    }

    /**
     * ids goes straight into an SQL IN list, so it must be a comma-separated list of numbers.
     * Returns null on error and an empty list when nothing matches.
     */
    public synchronized ArrayList<VenbanRow> getAllVenbanRowsByVenbanIds(String ids, ItemSearchMovimentiCassa.ItemOrderRow itemOrderRow, boolean group) {
        ArrayList<VenbanRow> venbanRows = new ArrayList<>();
        Cursor cursor = null;
        try {
            String selectQuery;

            // Grouped mode sums qty (as qta) and totale per codArt. SQLite takes the other,
            // non-aggregated columns from one row of each group.
            if (group)
                selectQuery = "SELECT " +
                        "tb_venbanrow._id," +
                        "tb_venbanrow.id_venban," +
                        "tb_venbanrow.tipo," +
                        "tb_venbanrow.id_prodotto," +
                        "tb_venbanrow.id_iva," +
                        "tb_venbanrow.reparto," +
                        "tb_venbanrow.id_listino," +
                        "tb_venbanrow.id_cassiere," +
                        "tb_venbanrow.barcode," +
                        "tb_venbanrow.datains," +
                        "tb_venbanrow.datavar," +
                        "tb_venbanrow.sconto," +
                        "SUM(tb_venbanrow.qty) as qta," +
                        "tb_venbanrow.prezzo," +
                        "tb_venbanrow.prezzo_scontato," +
                        "SUM(tb_venbanrow.totale) as totale," +
                        "tb_venbanrow.desc_prodotto," +
                        "tb_venbanrow.desc_ecr," +
                        "tb_venbanrow.riferimento," +
                        "tb_venbanrow.stampato," +
                        "tb_venbanrow.matricola_reso," +
                        "tb_venbanrow.zclosure_reso," +
                        "tb_venbanrow.date_reso," +
                        "tb_venbanrow.numero_reso," +
                        "tb_venbanrow.refunded," +
                        "tb_venbanrow.refund_vrid" +
                        ",tb_venban.numero" +
                        ",tb_venban.data" +
                        ",IFNULL(tb_prodotti.codice,'NULL') as codArt," +
                        "tb_venban.tipo_movimento" +
                        ",tb_venbanrow.id_sezione_menu" +
                        ",tb_venbanrow.extra_menu" +
                        ",tb_venbanrow.id_cameriere";
            else
                selectQuery = "SELECT " +
                        "tb_venbanrow._id," +
                        "tb_venbanrow.id_venban," +
                        "tb_venbanrow.tipo," +
                        "tb_venbanrow.id_prodotto," +
                        "tb_venbanrow.id_iva," +
                        "tb_venbanrow.reparto," +
                        "tb_venbanrow.id_listino," +
                        "tb_venbanrow.id_cassiere," +
                        "tb_venbanrow.barcode," +
                        "tb_venbanrow.datains," +
                        "tb_venbanrow.datavar," +
                        "tb_venbanrow.sconto," +
                        "tb_venbanrow.qty," +
                        "tb_venbanrow.prezzo," +
                        "tb_venbanrow.prezzo_scontato," +
                        "tb_venbanrow.totale," +
                        "tb_venbanrow.desc_prodotto," +
                        "tb_venbanrow.desc_ecr," +
                        "tb_venbanrow.riferimento," +
                        "tb_venbanrow.stampato," +
                        "tb_venbanrow.matricola_reso," +
                        "tb_venbanrow.zclosure_reso," +
                        "tb_venbanrow.date_reso," +
                        "tb_venbanrow.numero_reso," +
                        "tb_venbanrow.refunded," +
                        "tb_venbanrow.refund_vrid" +
                        ",tb_venban.numero" +
                        ",tb_venban.data" +
                        ",IFNULL(tb_prodotti.codice,'NULL') as codArt," +
                        "tb_venban.tipo_movimento" +
                        ",tb_venbanrow.id_sezione_menu" +
                        ",tb_venbanrow.extra_menu" +
                        ",tb_venbanrow.id_cameriere";


            selectQuery += " FROM tb_venbanrow" +
                    " INNER JOIN tb_venban ON tb_venbanrow.id_venban = tb_venban._id" +
                    " LEFT JOIN tb_prodotti ON tb_venbanrow.id_prodotto = tb_prodotti._id " +
                    "WHERE id_venban IN (" + ids + ") AND codArt <> 'NULL' ";

            // SQLite column names ignore case, so codart refers to the codArt alias.
            if (group)
                selectQuery += " GROUP BY codart";

            // With no itemOrderRow in grouped mode, no ORDER BY is added and row order is
            // unspecified.
            if (group) {
                if (itemOrderRow != null) {
                    switch (itemOrderRow) {
                        case CODART_ASC:
                            selectQuery += " ORDER BY codArt ASC ";
                            break;
                        case CODART_DESC:
                            selectQuery += " ORDER BY codArt DESC ";
                            break;
                        case QTA_ASC:
                            selectQuery += " ORDER BY qta ASC ";
                            break;
                        case QTA_DESC:
                            selectQuery += " ORDER BY qta DESC ";
                            break;
                        case TOTALE_ASC:
                            selectQuery += " ORDER BY totale ASC ";
                            break;
                        case TOTALE_DESC:
                            selectQuery += " ORDER BY totale DESC ";
                            break;
                        case DESCRZIONE_ASC:
                            selectQuery += " ORDER BY tb_venbanrow.desc_prodotto ASC ";
                            break;
                        case DESCRIZIONE_DESC:
                            selectQuery += " ORDER BY tb_venbanrow.desc_prodotto DESC ";
                            break;
                        default:
                            break;
                    }
                }
            } else
                selectQuery += " ORDER BY id_venban ASC,riferimento,tb_venbanrow._id ASC,codArt";

            cursor = this.rawQuery(selectQuery);
            while (cursor.moveToNext()) {

                // Indexes follow the select list order. In grouped mode index 12 holds the summed
                // qta and index 15 the summed totale.
                VenbanRow vr = new VenbanRow(
                        cursor.getInt(0),
                        cursor.getInt(1),
                        cursor.getString(2),
                        cursor.getInt(3),
                        cursor.getInt(4),
                        cursor.getInt(5),
                        cursor.getInt(6),
                        cursor.getInt(7),
                        cursor.getString(8),
                        cursor.getString(9),
                        cursor.getString(10),
                        cursor.getDouble(11),
                        cursor.getDouble(12),
                        cursor.getDouble(13),
                        cursor.getDouble(14),
                        cursor.getDouble(15),
                        cursor.getString(16), //desc prodotto
                        cursor.getString(17),
                        cursor.getInt(18),
                        cursor.getInt(19),
                        cursor.getString(20),//matricolareso
                        cursor.getInt(21),
                        cursor.getString(22),
                        cursor.getInt(23),
                        cursor.getInt(24),
                        cursor.getLong(25),
                        cursor.getInt(26),//numero documento
                        cursor.getString(27),//data documento
                        cursor.getString(28),//codart
                        cursor.getString(29),//tipo movimento
                        cursor.getInt(30),//id_sezione_menu
                        cursor.getInt(31),//extra menu
                        cursor.getInt(32)
                );


                venbanRows.add(vr);
            }

            return venbanRows;

        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    public synchronized TreeNode<VenbanRow> getVenbanRowsByVenbanId(long idVenban, boolean escludiNonFiscali) {
        String where = "id_venban = " + idVenban;
        // Keeps rows whose product is not excluded from fiscal output, and rows with id_prodotto
        // <= 0, which have no product.
        if (escludiNonFiscali) {
            where += " AND (id_prodotto IN (SELECT _id FROM tb_prodotti WHERE tb_prodotti._id =  id_prodotto AND escludi_fiscale = 0) OR id_prodotto <= 0 )";
        }
        return getVebanRowByFiter(where, "", new TreeNode<>());
    }

    /**
     * Returns null on error and an empty list when nothing matches.
     */
    public synchronized ArrayList<Venban> getAllVenbansWhereFilterItem(FilterRiepilogativa filterRiepilogativa, Configuration configuration) {
        ArrayList<Venban> venbans = new ArrayList<>();
        Cursor cursor = null;
        try {
            StringBuilder filter = VenbanTable.select().append(" WHERE ").append("completed").append(" = 1 ");
            final ArrayList<String> notInTipoMov = new ArrayList<>();
            notInTipoMov.add("MVT");
            notInTipoMov.add("RC");
            notInTipoMov.add("AN");
            notInTipoMov.add("ANG");
            notInTipoMov.add("FT");
            notInTipoMov.add("MVG");
            // These movement types are never part of the summary.
            filter.append(" AND ").append("tipo_movimento").append(" NOT IN ('").append(Utils.joinString("','", notInTipoMov, s -> s)).append("')");

            if (filterRiepilogativa.getCliente() != null)
                filter.append(" AND ").append("id_cliente").append("=").append(filterRiepilogativa.getCliente().getId());

            // The date range is applied only when both ends are set. date() drops the time, so
            // both days are included.
            if (!filterRiepilogativa.getDal().trim().isEmpty() && !filterRiepilogativa.getAl().trim().isEmpty())
                filter.append(" AND date(").append("data").append(") between '").append(DateController.getInstance(mContext).toInternationalData(filterRiepilogativa.getDal())).append("' AND '").append(DateController.getInstance(mContext).toInternationalData(filterRiepilogativa.getAl())).append("'");

            if (!filterRiepilogativa.isIncludeInvoicedVenbans())
                filter.append(" AND ").append("invoiced").append(" = 0");

            // A tipoPagamento of 0 checks segue_fattura when isXml70() is set and paga4 otherwise.
            if (filterRiepilogativa.getTipoPagamento() == FilterRiepilogativa.TIPO_PAGAMENTO_SEGUE_FATTURA) {
                if (configuration.isXml70()) {
                    filter.append(" AND ").append("segue_fattura").append("=1");
                } else {
                    filter.append(" AND ").append("paga4").append(" > 0");
                }
            }

            if (filterRiepilogativa.getTipoMovimento() == FilterRiepilogativa.TIPO_MOVIMENTO_SC_PARLANTE) {
                filter.append(" AND ").append("id_cliente").append(" > 0");
            }

            // Keeps only venbans with at least one non-RE row, the same test as isVebanOnlyRefund.
            filter.append(" AND ").append("_id").append(" IN (SELECT DISTINCT ").append("id_venban").append(" FROM ").append("tb_venbanrow").append(" WHERE ").append("tipo").append(" <> '").append("RE").append("')");

            filter.append(" ORDER BY julianday(").append("data").append(") DESC,numero desc");
            String sql = filter.toString();
            cursor = this.rawQuery(sql);

            while (cursor.moveToNext()) venbans.add(this.cursorVenban(cursor));

        } catch (Exception e) {
            manageError(e);
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return venbans;
    }


    /**
     * Fills ids[0] with the matching ids as a side output. Returns null on error.
     */
    public synchronized ArrayList<Venban> getAllVenbansForExport(String dal, String al, String[] ids, boolean includeScontrino, boolean withCorrispettivi) {
        ArrayList<Venban> venbans = new ArrayList<>();
        Cursor cursor = null;
        try {
            StringBuilder filter = VenbanTable.select().append(" WHERE ").append("completed").append(" = 1");
            final ArrayList<String> notInTipoMov = new ArrayList<>();
            notInTipoMov.add("MVT");
            notInTipoMov.add("RC");
            notInTipoMov.add("AN");
            notInTipoMov.add("ANG");
            notInTipoMov.add("FT");

            // With corrispettivi, SC is excluded and MVG is kept. Without them, MVG is excluded.
            if (withCorrispettivi)
                notInTipoMov.add("SC");
            else
                notInTipoMov.add("MVG");

            filter.append(" AND ").append("tipo_movimento").append(" NOT IN ('").append(Utils.joinString("','", notInTipoMov, s -> s)).append("')");

            // A NULL scontrino_parlante also fails <> '', so only rows with a non-empty value
            // remain.
            if (includeScontrino)
                filter.append(" AND ").append("scontrino_parlante").append("<> ''");

            // Both ends of the range are included, compared by day only.
            filter.append(" AND date(").append("data").append(") >= date( '").append(DateController.getInstance(mContext).toInternationalData(dal)).append("') ").append("AND date(").append("data").append(") <= date('").append(DateController.getInstance(mContext).toInternationalData(al)).append("')");

            filter.append(" ORDER BY julianday(").append("data").append(") DESC,numero desc");
            String sql = filter.toString();
            cursor = this.rawQuery(sql);

            while (cursor.moveToNext()) {
                // Each first column is appended with a trailing comma, for example "12,15,".
                // ids[0] must be set beforehand, because Java turns a null into the text "null" at
                // the front.
                ids[0] += cursor.getInt(0) + ",";
                venbans.add(this.cursorVenban(cursor));
            }
        } catch (Exception e) {
            manageError(e);
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return venbans;
    }


    public boolean checkNumberPlu(long NUMBER_PLU_KEYBOARD) {
        Cursor c = null;
        try {

             // COUNT(*) always yields exactly one row, so the loop returns on its first pass.
             // Errors fall through to true.
             c = rawQuery("SELECT COUNT(*) FROM tb_prodotti WHERE plu<> ''");
            while (c.moveToNext()) {
                DebugLogger.getInstance().write("Numero PLU:", String.valueOf(c.getLong(0)));
                return c.getLong(0) >= NUMBER_PLU_KEYBOARD;
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (c != null) c.close();
        }
        return true;
    }



    public ArrayList<Prodotto> getProductWithPLU(long limit) {
        ArrayList<Prodotto> list = new ArrayList<>();
        StringBuilder query = createQueryProduct(0);
        Cursor c = null;
        try {
            // Only four-character all-digit PLUs are returned, ordered numerically by the CAST.
            query.append(" WHERE length (").append("plu").append(") = 4 AND ").append("plu").append(" REGEXP '^[0-9]+$' ORDER BY Cast( ").append("plu").append(" AS INTEGER) ").append(" LIMIT ").append(limit);
            String sql = query.toString();
            c = rawQuery(sql);
            while (c.moveToNext()) {
                Prodotto p = cursorToProdotto(c, false);
                list.add(p);
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (c != null) c.close();
        }
        return list;
    }

    public ArrayList<Prodotto> checkPluValidi(ArrayList<String> plu) {
        ArrayList<Prodotto> list = new ArrayList<>();
        String TABLE_NAME = "tb_prodotti";
        Cursor c = null;
        try {
            StringBuilder query = new StringBuilder("SELECT " + TABLE_NAME + ".codice,descrizione " + "FROM " + TABLE_NAME + " " + "WHERE plu IN(");
            // One placeholder per value, so three PLUs give "IN(?,?,?)". An empty list gives
            // "IN()", which matches nothing.
            for (int i = 0; i < plu.size(); i++) {
                query.append("?");
                if (i < plu.size() - 1) {
                    query.append(",");
                }
            }
            query.append(")");
            String sql = query.toString();
            // toArray gives an Object[], which is routed through the Object... overload and
            // stringified element by element.
            c = rawQuery(sql, plu.toArray());
            while (c.moveToNext()) {
                int indexCodice = c.getColumnIndexOrThrow("codice");
                int indexDescrizione = c.getColumnIndexOrThrow("descrizione");

                String codice = c.getString(indexCodice);
                String descrizione = c.getString(indexDescrizione);

                Prodotto p = new Prodotto(codice, descrizione);
                list.add(p);
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (c != null) c.close();
        }
        return list;
    }


    public ArrayList<TastoPlu> getTastiPlu() {
        ArrayList<TastoPlu> list = new ArrayList<>();
        Cursor c = null;
        try {
            String sql = "SELECT * " + "FROM tb_tasti_plu";
            c = rawQuery(sql);
            while (c.moveToNext()) {
                int indexIdPro = c.getColumnIndexOrThrow("id_prodotto");
                int indexDescrizione = c.getColumnIndexOrThrow("descrizione");
                int indexPlu = c.getColumnIndexOrThrow("plu");
                int indexPosizione = c.getColumnIndexOrThrow("posizione");

                int id_pro = c.getInt(indexIdPro);
                String descrizione = c.getString(indexDescrizione);
                String plu = c.getString(indexPlu);
                int pos = c.getInt(indexPosizione);

                TastoPlu tasto = new TastoPlu(id_pro, descrizione, plu, pos);
                list.add(tasto);
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (c != null) c.close();
        }
        return list;
    }



    public int addTastoPlu(ArrayList<TastoPlu> tasti) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            //delete all tb_tasti_plu
            db.delete("tb_tasti_plu", "_id > 0", null);
            int count = 0;
            for (TastoPlu t : tasti) {

                ContentValues values = TastiPluTable.cv(t);
                long l = getReadableDatabase().insert("tb_tasti_plu", null, values);
                if (l < 0)
                    return -6;

                count++;
            }
            if (count == 0)
                return -4;
            return 0;
        } catch (Exception e) {
            manageError(e);
        }
        return -2;
    }



    public int newOrEditAcconto(Acconto acconto) {
        try {
            ContentValues values = AccontoTable.contentValues(acconto);
            long count;
            if (acconto.getId() > 0)
                count = getWritableDatabase().update("tb_acconti", values, "_id = ?", new String[]{String.valueOf(acconto.getId())});
            else {
                // A failed insert returns -1, which is stored as the id and yields -6. An update
                // that touches no row still returns 0.
                count = getWritableDatabase().insertWithOnConflict("tb_acconti", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                acconto.setId(count);
            }
            return count >= 0 ? 0 : -6;
        } catch (Exception e) {
            manageError(e);
            return -3;
        }
    }

    public boolean assocAccontoToVenban(Acconto acconto, Venban idVenban) {
        try {
            ContentValues values = new ContentValues();
            values.put("id_verban", idVenban.getId());
            values.put("id_acconto", acconto.getId());
            // A row that clashes on a unique constraint is replaced rather than rejected. Success
            // means a positive rowid.
            long id = getWritableDatabase().insertWithOnConflict("tb_venban_acconti", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            return id > 0;
        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }

    public ArrayList<Acconto> getAccontiByFilter(FilterAcconto filter) {
        ArrayList<Acconto> list = new ArrayList<>();
        Cursor c = null;
        try {
            StringBuilder sql = AccontoTable.select();
            // "_id > 0" is a base condition so every later filter can start with AND.
            sql.append(" WHERE ").append("_id").append(" > 0");
            if(!filter.isAsporto()) {
                sql.append(" AND ").append("id_asporto").append(" = 0");
            }
            switch (filter.getStatoRicerca()){
                case ATTIVI:
                case COMPLETATI:
                    // stato is stored as the enum ordinal, so reordering AccontoStato constants
                    // changes the meaning of rows already saved. Bound arguments follow
                    // placeholder order: stato, date from, date to.
                    int statoRicerca = filter.getStatoRicerca() == AccontoRicercaStato.ATTIVI ? AccontoStato.ATTIVO.ordinal() :AccontoStato.COMPLETATO.ordinal();
                    sql.append(" AND ").append("stato").append(" = ?");
                    if (filter.isDataCreazione()) {
                        sql.append(" AND ").append("data_creazione").append(" BETWEEN date(?) AND date(?)");
                    } else {
                        // An empty data_scadenza means no expiry and is always kept alongside the
                        // date range.
                        sql.append(" AND (").append("data_scadenza").append(" BETWEEN date(?) AND date(?) OR length(")
                                .append("data_scadenza").append(") = 0)");
                    }
                    c = rawQuery(sql.toString() + " ORDER BY " + "date( " + "data_creazione" + ")DESC, " + "nome" + " ASC, " + "cognome" + " ASC", statoRicerca, filter.getDataDal(), filter.getDataAl());
                    break;
                case SCADUTI:
                    // Expired means a non-empty expiry strictly before today. Today's date is the
                    // only bound argument.
                    sql.append(" AND ").append("data_scadenza").append(" < ")
                            .append("date(?)").append(" AND ").append("data_scadenza").append(" <> ''");
                    c = rawQuery(sql.toString() + " ORDER BY " + "date( " + "data_creazione" + ")DESC, " + "nome" + " ASC, " + "cognome" + " ASC", DateController.internTodayDate());
                    break;
                default:
                    if (filter.isDataCreazione()) {
                        sql.append(" AND ").append("data_creazione").append(" BETWEEN date(?) AND date(?)");
                    } else {
                        sql.append(" AND (").append("data_scadenza").append(" BETWEEN date(?) AND date(?) OR length(")
                                .append("data_scadenza").append(") = 0)");
                    }
                    c = rawQuery(sql.toString()+" ORDER BY " + "date( " + "data_creazione" + ")DESC, " + "nome" + " ASC, " + "cognome" + " ASC", filter.getDataDal(), filter.getDataAl());
                    break;
            }

            while (c.moveToNext()) {
                Acconto a = AccontoTable.cursor(c);
                list.add(a);
            }

        } catch (Exception e) {
            manageError(e);
        } finally {
            if (c != null) c.close();
        }
        return list;
    }


    public Acconto getAccontoByAsportoId(long id) {
        Cursor c = null;
        try {
            StringBuilder sql = AccontoTable.select();
            sql.append(" WHERE ").append("id_asporto").append(" = ?");
            c = rawQuery(sql.toString(), id);

            while (c.moveToNext()) {
                // Only the first matching row is returned. null means no match or an error.
                return AccontoTable.cursor(c);
            }

        } catch (Exception e) {
            manageError(e);
        } finally {
            if (c != null) c.close();
        }
        return null;
    }

    public Acconto getAccontoBy(long id) {
        Cursor c = null;
        try {
            StringBuilder sql = AccontoTable.select();
            sql.append(" WHERE ").append("_id").append(" = ?");
            c = rawQuery(sql.toString(), id);

            while (c.moveToNext()) {
                return AccontoTable.cursor(c);
            }

        } catch (Exception e) {
            manageError(e);
        } finally {
            if (c != null) c.close();
        }
        return null;
    }

    public boolean deleteAcconto(long id, Tavolo tavolo, boolean isRisto) {
        try {
            if(!isRisto){
                int rowsDeleted = getWritableDatabase().delete("tb_acconti", "_id = " + id, null);
                boolean res = rowsDeleted > 0;
                // Movements of a non-asporto acconto are stored on table 0, sala 0, under the
                // negated acconto id. For example, acconto 15 maps to conto -15. The int cast
                // truncates ids beyond the int range.
                this.deleteAllMovimentiRistoBy(0,0,-(int)id);
                return res;
            }
            // In risto mode the id is matched against id_asporto and the table's current conto is
            // cleared, so tavolo must not be null. The result reflects only the acconto rows
            // deleted.
            int rowsDeleted = getWritableDatabase().delete("tb_acconti", "id_asporto = " + id, null);
            boolean res = rowsDeleted > 0;
            this.deleteAllMovimentiRistoBy(tavolo.getId(), tavolo.getIdSala(), tavolo.getCurrentNConto());
            return res;

        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }

    public boolean cambiaStatoAcconto(Acconto acconto, AccontoStato stato) {
        try {
            ContentValues values = new ContentValues();
            values.put("stato", stato.ordinal());
            int rowsAffected = getWritableDatabase().update("tb_acconti", values, "_id = " + acconto.getId(), null);
            boolean res = rowsAffected > 0;
            if(stato.equals(AccontoStato.ANNULLATO)){
                // Same negated-id convention as deleteAcconto. Only ANNULLATO clears the
                // movements; other states leave them.
                this.deleteAllMovimentiRistoBy(0,0,-(int)acconto.getId());
            }
            return res;

        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }

    public ArrayList<Acconto> getAccontiDaSaldareByFilter(FilterAcconto filter) {
        ArrayList<Acconto> list = new ArrayList<>();
        Cursor c = null;
        StringBuilder sql = AccontoTable.select();
        sql.append(" WHERE ");
        // Unpaid means saldato differs from totale. Only non-asporto acconti are returned, oldest
        // first.
        sql.append("saldato").append(" <> ").append("totale").append(" AND ").append("id_asporto").append(" = 0");
        try {

            if (filter.isDataCreazione()) {
                sql.append(" AND date(").append("data_creazione").append(")"+"BETWEEN date(?) AND date(?) ");
            } else {
                sql.append(" AND (date(").append("data_scadenza").append(")"+"BETWEEN date(?) AND date(?) OR length(")
                        .append("data_scadenza").append(") = 0)");
            }
            c = rawQuery( sql.append(" ORDER BY ").append("data_creazione").append(" ASC").toString(), filter.getDataDal(), filter.getDataAl());
            while (c.moveToNext()) {
                Acconto a = AccontoTable.cursor(c);
                list.add(a);
            }

        } catch (Exception e) {
            manageError(e);
        } finally {
            if (c != null) c.close();
        }
        return list;
    }


    public ModelBilancia getBilancia(){
        Cursor cursor = null;
        try {
            cursor = rawQuery(BilanciaTable.select());
            // Only the first row is returned. null means no row or an error.
            while (cursor.moveToNext()) {
                return BilanciaTable.cursor(cursor);
            }
        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }



    @Override
    public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            DBHelper.getInstance(this.mContext).upgradeDb(db, this, oldVersion, newVersion);
        } catch (Exception ex) {
            // The upgrade failure is swallowed, so the framework still stamps the new version.
            // This thread writes oldVersion back so the next open retries the upgrade. It runs on
            // its own thread because getWritableDatabase cannot be called from inside onUpgrade on
            // the same thread.
            new Thread(() -> {
                try {
                    checkDatabase(getWritableDatabase());
                    getWritableDatabase().execSQL("PRAGMA user_version = " + oldVersion);
                } catch (Exception exception) {
                    manageError(exception);
                }
                close();
            }).start();
        }
    }



    public void checkDatabase(SQLiteDatabase db) {
        if (!DBHelper.getInstance(this.mContext).checkDb(db)) {
            // VACUUM runs only when the integrity check fails.
            db.execSQL("VACUUM");
            DatabaseLogger.getInstance(this.mContext).writeLog("Effettuato VACUUM SU DB COROTTO");
        }
    }

    /**DB 28*/
    @Override
    public synchronized void onConfigure(SQLiteDatabase db) {
        // WAL is disabled on Android 9 only; other versions keep the default configuration.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P)
            db.disableWriteAheadLogging();
        else
            super.onConfigure(db);
    }

    /**DB 28*/
    @Override
    public synchronized void onOpen(SQLiteDatabase db) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
            db.disableWriteAheadLogging();
        } else {
            super.onOpen(db);
        }
    }

    private synchronized void manageError(Exception e) {
        DBHelper.getInstance(this.mContext).manageError(e);
    }



    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        try {
            DatabaseLogger.getInstance(this.mContext).writeLog("DATABASE DOWNGRADE - PROVA A RESETTARE VERSIONE : " + "VECCHIEA : " + oldVersion + " -> " + "ATTUALE : 1185");
            // Any downgrade is accepted by writing 1185 into user_version instead of failing. Only
            // when that write throws does the default downgrade handling run.
            db.execSQL("PRAGMA user_version = 1185");
            DatabaseLogger.getInstance(this.mContext).writeLog("DATABASE DOWNGRADE - FIXATO ALLA VERSIONE CORRENTE ");
        } catch (Exception ex) {
            manageError(ex);
            super.onDowngrade(db, oldVersion, newVersion);
        }
    }

    /**
     * Runs a sql query with typed arguments, each converted to its string value.
     */
    private Cursor rawQuery(String query, Object... args) {
        String[] args_string = new String[args.length];
        for (int index = 0; index < args.length; index++) {
            // A null element binds the text "null". Numbers bind as their decimal text, so a long
            // id 7 becomes "7".
            args_string[index] = String.valueOf(args[index]);
        }
        return rawQuery(query, args_string);
    }

    private Cursor rawQuery(String query, String[] args) {
        return getReadableDatabase().rawQuery(query, args);
    }

    private Cursor rawQuery(String query) {
        // A bare null resolves to the String[] overload, the more specific one, so the query runs
        // with no bound arguments.
        return rawQuery(query, null);
    }
}
