/*
 * Holds the schema of a table of per-waiter messages, with an integer waiter id, the message text
 * and a date stored as text; it provides the column list and the CREATE TABLE statement only.
 */
package it.obvedor.wycash.database.data;

import android.provider.BaseColumns;

import java.text.MessageFormat;

interface MessaggiCamerieriTable extends BaseColumns {
    String TABLE_NAME = "tb_messaggi_camerieri";
    String CL_ID_CAMERIERE = "id_cameriere";
    String CL_MESSAGGIO = "messaggio";
    String CL_DATA = "data";

    static String[] COLUMNS = {
            _ID,CL_ID_CAMERIERE,CL_MESSAGGIO,CL_DATA
    };

    static String createTableScript() {
        return MessageFormat.format(
                "CREATE TABLE {0} ("+
                        "{1} INTEGER PRIMARY KEY AUTOINCREMENT, "+
                        "{2} INTEGER NOT NULL, "+
                        "{3} TEXT NOT NULL,"+
                        "{4} TEXT NOT NULL);",
                TABLE_NAME,_ID,CL_ID_CAMERIERE,CL_MESSAGGIO,
                CL_DATA);
    }

}
