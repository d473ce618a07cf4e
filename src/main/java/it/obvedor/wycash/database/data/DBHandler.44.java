package it.obvedor.wycash.database.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.evalue.AccontoRicercaStato;
import it.obvedor.wycash.evalue.AccontoStato;
import it.obvedor.wycash.loggers.DatabaseLogger;
import it.obvedor.wycash.models.Acconto;
import it.obvedor.wycash.models.TastoPlu;
import it.obvedor.wycash.models.filter.FilterAcconto;
import it.obvedor.wycash.models.modelli.ModelBilancia;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.utils.DebugLogger;
import java.util.ArrayList;

/**
 * SQLite helper for products, PLU keys, acconti and the scale model. Query methods log errors
 * through manageError and return an empty list or null; write methods return false or a negative
 * code.
 */
public class DBHandler extends SQLiteOpenHelper {

    private final Context mContext;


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
