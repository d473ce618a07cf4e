/*
 * Describes tb_promo, one row per promo holding a description, inizio and fine values kept as
 * text, and two integer columns, and converts rows to and from Promo. create supplies all five
 * non-id columns for an insert, select gives the base query, and cursor reads the row the caller's
 * cursor is on.
 */
package it.obvedor.wycash.database.data.products;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import it.obvedor.wycash.models.products.promo.Promo;

import java.text.MessageFormat;

public interface PromoTable extends BaseColumns {

    static String TABLE_NAME = "tb_promo";

    static String CL_DESCRIZIONE = "descrizione";
    static String CL_INIZIO = "inizio";
    static String CL_FINE = "fine";
    static String CL_ABILITATO = "abilitato";
    static String CL_FIDELIZZATI = "fidelizzati";

    static String[] COLUMNS = new String[]{
            _ID,
            CL_DESCRIZIONE,
            CL_INIZIO,
            CL_FINE,
            CL_ABILITATO,
            CL_FIDELIZZATI
    };

    /**
     * Every column except _ID is NOT NULL with no default. CL_INIZIO and CL_FINE are TEXT, so
     * SQLite compares them as strings in any ordering or range condition.
     */
    static String createTableScript() {
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} TEXT NOT NULL, {3} TEXT NOT NULL, {4} TEXT NOT NULL, {5} INTEGER NOT NULL, {6} INTEGER NOT NULL);",
                TABLE_NAME,
                _ID,
                CL_DESCRIZIONE,
                CL_INIZIO,
                CL_FINE,
                CL_ABILITATO,
                CL_FIDELIZZATI
        );
    }

    /**
     * Fills the five columns that have no default, and _ID is omitted so SQLite assigns it. A null
     * description or date makes the insert fail the NOT NULL constraint.
     */
    static ContentValues create(Promo promo) throws Exception{
        ContentValues cv = new ContentValues();
        cv.put(CL_DESCRIZIONE, promo.getDescrizione());
        cv.put(CL_INIZIO, promo.getInizio());
        cv.put(CL_FINE, promo.getFine());
        cv.put(CL_ABILITATO, promo.getAbilitato());
        cv.put(CL_FIDELIZZATI, promo.getFidelizzati());
        return cv;
    }

    /**
     * Has the same shape as the promo-item select: there is no trailing space after the table
     * name, so appended clauses need a leading space.
     */
    static StringBuilder select() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT");
        sql.append(" * FROM ");
        sql.append(TABLE_NAME);
        return sql;
    }

    static Promo cursor(Cursor cursor) throws Exception{
        return new Promo(
                cursor.getInt(cursor.getColumnIndexOrThrow(_ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_DESCRIZIONE)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_INIZIO)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_FINE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ABILITATO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FIDELIZZATI))
        );
    }

    /**
     * INDPR023 to INDPR027 continue the series used by the other tables in this package, and these
     * names must not repeat within the database.
     */
    static String[] createIndex () {
        return new String[] {
                "CREATE INDEX INDPR023 ON "+TABLE_NAME+"("+_ID+");",
                "CREATE INDEX INDPR024 ON "+TABLE_NAME+"("+CL_INIZIO+");",
                "CREATE INDEX INDPR025 ON "+TABLE_NAME+"("+CL_FINE+");",
                "CREATE INDEX INDPR026 ON "+TABLE_NAME+"("+CL_ABILITATO+");",
                "CREATE INDEX INDPR027 ON "+TABLE_NAME+"("+CL_FIDELIZZATI+");",

        };
    }

}
