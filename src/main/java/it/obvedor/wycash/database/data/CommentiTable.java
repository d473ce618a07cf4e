/*
 * Defines the comments table, the same shape as the custom comments table: an autoincrement key
 * and a NOT NULL descrizione text column.
 */
package it.obvedor.wycash.database.data;

import android.provider.BaseColumns;

import java.text.MessageFormat;

interface CommentiTable extends BaseColumns {
    String TABLE_NAME = "tb_commenti";
    String CL_DESCRIZIONE = "descrizione";
    String[] COLUMNS = new String[]{
            _ID,
            CL_DESCRIZIONE
    };

    static String createTableScript() {
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} TEXT NOT NULL);", TABLE_NAME, _ID, CL_DESCRIZIONE);
    }

}
