/*
 * Defines the SQLite schema for tb_testata_ordine_tabacchi. It provides the column names, a CREATE
 * TABLE statement, and index statements on _id, data, stato and data_creazione.
 */
package it.obvedor.wycash.database.data;

import android.provider.BaseColumns;

import java.text.MessageFormat;

interface OrdineTabacchiTestataTable extends BaseColumns {

    String TABLE_NAME = "tb_testata_ordine_tabacchi";
    String CL_DATA = "data";
    String CL_DATA_CREAZIONE = "data_creazione";
    String CL_STATO = "stato";
    String CL_DESCRIZIONE = "descrizione";
    String CL_MOVIMENTAZIONE = "movimentato";

    String[] COLUMNS = new String[]{_ID,
            CL_DATA,
            CL_DATA_CREAZIONE,
            CL_STATO,
            CL_DESCRIZIONE,
            CL_MOVIMENTAZIONE
    };

    static String createTableScript() {
        // data, descrizione and movimentato have no default and must be supplied on insert. When
        // data_creazione is omitted, SQLite fills it with CURRENT_TIMESTAMP, which is UTC text in
        // the form YYYY-MM-DD HH:MM:SS.
        return MessageFormat.format("CREATE TABLE {0}(" +
                "{1} INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "{2} DATETIME NOT NULL," +
                "{3} DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP," +
                "{4} INTEGER NOT NULL DEFAULT CURRENT_TIMESTAMP," +
                "{5} TEXT NOT NULL," +
                "{6} TEXT NOT NULL);",
                TABLE_NAME,
                _ID,
                CL_DATA,
                CL_DATA_CREAZIONE,
                CL_STATO,
                CL_DESCRIZIONE,
                CL_MOVIMENTAZIONE);
    }

    static String[] createIndex() {
        // Must run after createTableScript, since CREATE INDEX fails on a table that does not
        // exist yet.
        return new String[]{"CREATE INDEX IDGOR001 ON tb_testata_ordine_tabacchi(_id);",
                "CREATE INDEX IDGOR002 ON tb_testata_ordine_tabacchi(data);",
                "CREATE INDEX IDGOR003 ON tb_testata_ordine_tabacchi(stato);",
                "CREATE INDEX IDGOR004 ON tb_testata_ordine_tabacchi(data_creazione);"};
    }
}
