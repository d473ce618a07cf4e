/*
 * Defines tb_stampanti through its column names, its CREATE TABLE text, two index statements and a
 * helper that starts a SELECT over the whole table.
 */
package it.obvedor.wycash.database.data.cf;

import android.provider.BaseColumns;

import java.text.MessageFormat;

public interface StampantiTable extends BaseColumns {

    String TABLE_NAME = "tb_stampanti";

    String CL_DESCRIZIONE = "descrizione";
    String CL_TIPO = "tipo";
    String CL_IP = "ip";
    String CL_MODELLO = "modello";

    /**
     * Holds three names without CL_TIPO, so a query with this projection returns no CL_TIPO value.
     */
    String[] COLUMNS = new String[]{CL_DESCRIZIONE,
            CL_IP,
            CL_MODELLO};

    @SuppressWarnings("all")
    static String createTableScript() {
        // Placeholder 1 is CL_TIPO, which makes it the INTEGER PRIMARY KEY and an alias of the
        // SQLite rowid. The BaseColumns _ID is not a column of this table, and CL_MODELLO at
        // placeholder 4 is INTEGER.
        String SQL_CREATE_TABLE_STAMPANTE = "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY,"+
                        "{2} TEXT NOT NULL,"+
                        "{3} TEXT NOT NULL, "+
                "{4} INTEGER NOT NULL"+
                        ");";

        return MessageFormat.format(SQL_CREATE_TABLE_STAMPANTE,
                TABLE_NAME,
                CL_TIPO,
                CL_DESCRIZIONE,
                CL_IP,
                CL_MODELLO
        );
    }

    // CREATE INDEX
    static String[] createIndex(){
        String[] query = new String[2];
        query[0] = "CREATE INDEX INDCF027 ON tb_stampanti("+CL_TIPO+");";
        query[1] = "CREATE INDEX INDCF028 ON tb_stampanti("+CL_MODELLO+");";
        return query;
    }

    /**
     * Returns a fresh builder on each call holding "SELECT * FROM tb_stampanti", which the caller
     * can extend with clauses before turning it into a string.
     */
    static StringBuilder select(){
        return new StringBuilder("SELECT * FROM ")
                .append(TABLE_NAME);
    }

}
