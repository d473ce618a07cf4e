/*
 * Describes the function-keys table, where each row pairs a cashier id with an operation stored as
 * text. The two static methods give the statements that create the table and its indexes.
 */
package it.obvedor.wycash.database.data.tastiop;

import android.provider.BaseColumns;

import java.text.MessageFormat;

public interface TastiFunzioniTable extends BaseColumns {

    String TABLE_NAME = "tb_tasti_funzioni";
    String CL_ID_CASSIERE = "id_cassiere";
    String CL_OPERAZIONE = "operazione";

    String[] COLUMNS = new String[]{_ID, CL_ID_CASSIERE, CL_OPERAZIONE};

    static String createTableScript() {
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "{2} INTEGER NOT NULL," +
                        "{3} TEXT NOT NULL);",
                TABLE_NAME,
                _ID,
                CL_ID_CASSIERE,
                CL_OPERAZIONE);
    }

    /**
     * Continues the INDGE numbering after the positioning table so that no two index names clash
     * in the database.
     */
    static String[] createIndex() {
        return new String[]{
                ("CREATE INDEX INDGE004 ON " + TABLE_NAME + "(" + _ID + ");"),
                ("CREATE INDEX INDGE005 ON " + TABLE_NAME + "(" + CL_OPERAZIONE + ");"),
                ("CREATE INDEX INDGE006 ON " + TABLE_NAME + "(" + CL_ID_CASSIERE + ");")
        };
    }
}
