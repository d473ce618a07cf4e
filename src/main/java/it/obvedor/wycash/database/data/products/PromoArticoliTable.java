/*
 * Describes tb_promo_articoli, whose rows tie one id_articolo to one id_promo together with
 * prezzo_off, prendi, paghi, tipo and perc_sconto values, and converts rows to and from
 * PromoArticoli. create builds insert values, select gives the base query, and cursor reads the
 * row the caller's cursor is on. Both create and cursor address columns by name.
 */
package it.obvedor.wycash.database.data.products;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import it.obvedor.wycash.models.products.promo.PromoArticoli;

import java.text.MessageFormat;

public interface PromoArticoliTable extends BaseColumns {

    static String TABLE_NAME = "tb_promo_articoli";

    static String CL_ID_PROMO = "id_promo";
    static String CL_ID_ARTICOLO = "id_articolo";
    static String CL_PREZZO_OFF = "prezzo_off";
    static String CL_PRENDI = "prendi";
    static String CL_PAGHI = "paghi";
    static String CL_TIPO = "tipo";
    static String CL_PERC_SCONTO = "perc_sconto";

    static String[] COLUMNS = new String[]{
            _ID,
            CL_ID_PROMO,
            CL_ID_ARTICOLO,
            CL_PREZZO_OFF,
            CL_PRENDI,
            CL_PAGHI,
            CL_TIPO,
            CL_PERC_SCONTO
    };

    static String createTableScript() {
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, {2} INTEGER NOT NULL, {3} INTEGER NOT NULL, {4} DOUBLE NOT NULL,{5} DOUBLE NOT NULL,{6} DOUBLE NOT NULL, {7} INTEGER NOT NULL, {8} DOUBLE NOT NULL);",
                TABLE_NAME,
                _ID,
                CL_ID_PROMO,
                CL_ID_ARTICOLO,
                CL_PREZZO_OFF,
                CL_PRENDI,
                CL_PAGHI,
                CL_TIPO,
                CL_PERC_SCONTO
                );
    }

    /**
     * Returns a builder holding "SELECT * FROM tb_promo_articoli" with no trailing space, so a
     * caller appending a WHERE or ORDER BY must start it with a space. Because it selects every
     * column, its cursors work with cursor().
     */
    static StringBuilder select() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT");
        sql.append(" * FROM ");
        sql.append(TABLE_NAME);
        return sql;
    }

    /**
     * _ID is left out so SQLite assigns it. The promo id comes from idPromo rather than from
     * promoArticoli, so the caller chooses the tb_promo row the item joins.
     */
    static ContentValues create(PromoArticoli promoArticoli, long idPromo) throws Exception{
        ContentValues cv = new ContentValues();
        cv.put(CL_ID_ARTICOLO, promoArticoli.getIdProduct());
        cv.put(CL_ID_PROMO, idPromo);
        cv.put(CL_PREZZO_OFF, promoArticoli.getPrezzoOfferta());
        cv.put(CL_PRENDI, promoArticoli.getPrendi());
        cv.put(CL_PAGHI, promoArticoli.getPaghi());
        // The type is stored as its enum ordinal, so reordering the constants of that enum changes
        // what existing rows mean. A null type throws NullPointerException here.
        cv.put(CL_TIPO, promoArticoli.getTipo().ordinal());
        cv.put(CL_PERC_SCONTO, promoArticoli.getPercSconto());
        return cv;
    }

    /**
     * Builds a PromoArticoli from the current row; getColumnIndexOrThrow throws
     * IllegalArgumentException if the cursor lacks any of these columns. The arguments are
     * positional and put CL_PERC_SCONTO before CL_TIPO, unlike the column order. CL_TIPO comes
     * back as the raw int that create stored.
     */
    static PromoArticoli cursor(Cursor cursor) throws Exception{
        return new PromoArticoli(
                cursor.getInt(cursor.getColumnIndexOrThrow(_ID)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_PROMO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_ARTICOLO)),
                cursor.getDouble(cursor.getColumnIndexOrThrow(CL_PREZZO_OFF)),
                cursor.getDouble(cursor.getColumnIndexOrThrow(CL_PRENDI)),
                cursor.getDouble(cursor.getColumnIndexOrThrow(CL_PAGHI)),
                cursor.getDouble(cursor.getColumnIndexOrThrow(CL_PERC_SCONTO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_TIPO)),
                "",
                ""
        );
    }

    static String[] createIndex () {
        return new String[] {
                "CREATE INDEX INDPR020 ON "+TABLE_NAME+"("+_ID+");",
                "CREATE INDEX INDPR021 ON "+TABLE_NAME+"("+CL_ID_PROMO+");",
                "CREATE INDEX INDPR022 ON "+TABLE_NAME+"("+CL_ID_ARTICOLO+");",

        };
    }
}
