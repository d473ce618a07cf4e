/*
 * Describes the table of text lines attached to venban rows, with the statements that create it
 * and index it by venban id.
 */
package it.obvedor.wycash.database.data.vendita;

import android.provider.BaseColumns;

import java.text.MessageFormat;

public interface VenbanNoteTable extends BaseColumns {
    String TABLE_NAME = "tb_venban_note";
    String CL_ID_VENBAN = "id_venban";
    /**
     * The description constant maps to the column named line; nothing makes the venban id unique,
     * so one venban can own several rows.
     */
    String CL_DESCRIZIONE = "line";

    String[] COLUMNS = new String[]{_ID, CL_ID_VENBAN, CL_DESCRIZIONE};

    static String createTableScript() {
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "{2} INTEGER NOT NULL, {3} TEXT NOT NULL);",
                TABLE_NAME,
                _ID,
                CL_ID_VENBAN,
                CL_DESCRIZIONE);
    }

    static String[] createIndex() {
        return new String[]{
                ("CREATE INDEX INDVE028 ON " + TABLE_NAME + "(" + CL_ID_VENBAN + ");")
        };
    }
}
