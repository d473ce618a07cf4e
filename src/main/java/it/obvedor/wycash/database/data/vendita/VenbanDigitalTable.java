/*
 * Describes the table that stores incremental data and an email for a venban row, with its
 * creation and index statements, and reads query rows into ItemDigitalVenban. select lists the
 * venban id, the incremental data and the email in that order, and cursor reads those three by
 * position, so the two methods must change together.
 */
package it.obvedor.wycash.database.data.vendita;

import android.database.Cursor;
import android.provider.BaseColumns;

import it.obvedor.wycash.models.vendita.ItemDigitalVenban;

import java.text.MessageFormat;

public interface VenbanDigitalTable extends BaseColumns {
    String TABLE_NAME = "tb_venban_digital";
    String CL_ID_VENBAN = "id_venban";
    String CL_INCREMENTAL = "incremental_data";
    String CL_EMAIL_SEND = "email";

    String[] COLUMNS = new String[]{_ID, CL_ID_VENBAN, CL_INCREMENTAL, CL_EMAIL_SEND};

    static String createTableScript() {
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                        "{2} INTEGER NOT NULL," +
                        "{3} TEXT NOT NULL," +
                        "{4} TEXT NOT NULL);",
                TABLE_NAME,
                _ID,
                CL_ID_VENBAN,
                CL_INCREMENTAL,
                CL_EMAIL_SEND);
    }

    static StringBuilder select() {
        // The _ID column is left out, so position 0 holds the venban id and positions 1 and 2 hold
        // the two text columns.
        return new StringBuilder("SELECT ")
                .append(CL_ID_VENBAN).append(",")
                .append(CL_INCREMENTAL).append(",")
                .append(CL_EMAIL_SEND)
                .append(" FROM ")
                .append(TABLE_NAME);

    }

    /**
     * Reads by index rather than by name: a query whose first three columns are not venban id,
     * incremental data and email, in that order, fills the wrong fields.
     */
    static ItemDigitalVenban cursor(Cursor cursor) {
        return new ItemDigitalVenban(
                cursor.getLong(0),
                cursor.getString(1),
                cursor.getString(2)
        );
    }

    static String[] createIndex() {
        return new String[]{
                ("CREATE INDEX INDVE031 ON " + TABLE_NAME + "(" + CL_ID_VENBAN + ");"),
                ("CREATE INDEX INDVE032 ON " + TABLE_NAME + "(" + CL_INCREMENTAL + ");")
        };
    }


}
