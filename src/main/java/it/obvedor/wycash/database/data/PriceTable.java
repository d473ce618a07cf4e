/*
 * Defines the SQLite schema for cl_prezzi, where each row holds an importo for one id_prodotto in
 * one id_listino. It also provides an index on every column.
 */
package it.obvedor.wycash.database.data;

import android.provider.BaseColumns;

import java.text.MessageFormat;

interface PriceTable extends BaseColumns {

    String TABLE_NAME = "cl_prezzi";
    String CL_ID_PRODOTTO = "id_prodotto";
    String CL_ID_LISTINO = "id_listino";
    String CL_IMPORTO = "importo";

    String[] COLUMNS = new String[]{ _ID, CL_ID_PRODOTTO, CL_ID_LISTINO, CL_IMPORTO};

    static String createTableScript() {
            // No column has a default, so each insert must give the product, list and amount.
            // There is no UNIQUE constraint, so a repeated product and list pair is stored as a
            // second row.
            return MessageFormat.format("CREATE TABLE {0} (" +
                        "{1} INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "{2} INTEGER NOT NULL," +
                        "{3} INTEGER NOT NULL," +
                        "{4} DOUBLE NOT NULL);", TABLE_NAME, _ID, CL_ID_PRODOTTO, CL_ID_LISTINO, CL_IMPORTO);
        }

    static String[] createIndex() {
        return new String[]{"CREATE INDEX INDLI03 ON cl_prezzi(_id);",
                "CREATE INDEX INDLI04 ON cl_prezzi(id_listino);",
                "CREATE INDEX INDLI05 ON cl_prezzi(id_prodotto);",
                "CREATE INDEX INDLI06 ON cl_prezzi(importo);"};
    }
}
