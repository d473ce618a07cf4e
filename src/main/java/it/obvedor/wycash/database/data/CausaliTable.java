/*
 * Defines the tb_causali table of id, descrizione and tipo, with its DDL built from the constants.
 */
package it.obvedor.wycash.database.data;

import android.provider.BaseColumns;

import java.text.MessageFormat;

interface CausaliTable extends BaseColumns {
    String TABLE_NAME = "tb_causali";

    String CL_DESCRIZIONE = "descrizione";
    String CL_TIPO = "tipo";

    String[] COLUMNS = new String[]{_ID, CL_DESCRIZIONE, CL_TIPO};

    static String createTableScript() {
        // Both text columns are NOT NULL with no default, so every insert must supply them.
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, {2} TEXT NOT NULL, {3} TEXT NOT NULL);", TABLE_NAME, _ID, CL_DESCRIZIONE, CL_TIPO);
    }
}
