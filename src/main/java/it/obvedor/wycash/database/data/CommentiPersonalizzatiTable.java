/*
 * Defines the custom comments table, with an autoincrement key and a single required text column,
 * descrizione, plus the statement that creates it.
 */
package it.obvedor.wycash.database.data;

import android.provider.BaseColumns;

import java.text.MessageFormat;

interface CommentiPersonalizzatiTable extends BaseColumns {
    String TABLE_NAME = "tb_commenti_personalizzati";
    String CL_DESCRIZIONE = "descrizione";
    String[] COLUMNS = new String[]{
            _ID,
            CL_DESCRIZIONE
    };

    static String createTableScript() {
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, {2} TEXT NOT NULL);", TABLE_NAME, _ID, CL_DESCRIZIONE);
    }

}
