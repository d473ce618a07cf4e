/*
 * Describes the table linking venban rows to stored operation ids, with the statements that create
 * the table and its indexes.
 */
package it.obvedor.wycash.database.data.vendita;

import android.provider.BaseColumns;

import java.text.MessageFormat;

public interface VenbanGiftCardTable extends BaseColumns {
    String TABLE_NAME = "tb_venban_gift_card";
    String CL_ID_VENBAN = "id_venban";
    String CL_ID_OPERAZIONE = "id_storico_operazione";

    /**
     * COLUMNS lists the operation id before the venban id, the reverse of the CREATE TABLE order,
     * so any read by position must follow the order the query actually used.
     */
    String[] COLUMNS = new String[]{_ID, CL_ID_OPERAZIONE, CL_ID_VENBAN};

    static String createTableScript() {
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                        "{2} INTEGER NOT NULL," +
                        "{3} INTEGER NOT NULL);",
                TABLE_NAME,
                _ID,
                CL_ID_VENBAN,
                CL_ID_OPERAZIONE);
    }

    static String[] createIndex() {
        return new String[]{
                ("CREATE INDEX INDVE029 ON " + TABLE_NAME + "(" + CL_ID_VENBAN + ");"),
                ("CREATE INDEX INDVE030 ON " + TABLE_NAME + "(" + CL_ID_OPERAZIONE + ");")
        };
    }


}
