/*
 * Defines the price-list table with an id and a description. It provides its creation script,
 * indexes, a single seed row, a base SELECT and the mapping from a row to a Listino. Setup creates
 * the table before running the index and seed statements.
 */
package it.obvedor.wycash.database.data;

import android.database.Cursor;
import android.provider.BaseColumns;

import it.obvedor.wycash.models.Listino;

import java.text.MessageFormat;

interface ListiniTable extends BaseColumns {
    String TABLE_NAME = "tb_listini";
    String CL_DESCRIZIONE = "descrizione";

    static String[] COLUMNS = {
            _ID,CL_DESCRIZIONE
    };

    static String createTableScript() {
        return MessageFormat.format(
                    "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} TEXT NOT NULL);",
                    TABLE_NAME,
                    _ID,
                    CL_DESCRIZIONE
        );
    }

    static String[] createIndex() {
        return new String[]{
                "CREATE INDEX INDLI01 ON "+TABLE_NAME+"("+_ID+");",
                "CREATE INDEX INDLI02 ON "+TABLE_NAME+"("+CL_DESCRIZIONE+");",
        };
    }

    /**
     * Inserts the row with explicit id 1. Running it a second time on the same table fails on the
     * primary key, so it belongs to table creation only.
     */
    static String populatesTable() {
        return "INSERT INTO "+TABLE_NAME+" (_id,"+CL_DESCRIZIONE+") VALUES (1,'LISTINO VENDITA');";
    }

    /**
     * Selects every column so cursor() can find both _id and descrizione by name.
     */
    static StringBuilder select() {
        StringBuilder _sql = new StringBuilder("SELECT ");
        _sql.append("* FROM ");
        _sql.append(TABLE_NAME);
        return _sql;
    }

    static Listino cursor(Cursor cr) {
        return new Listino(
                cr.getInt(cr.getColumnIndexOrThrow(_ID)),
                cr.getString(cr.getColumnIndexOrThrow(CL_DESCRIZIONE)));
    }
}
