/*
 * Defines the SQLite schema for tb_movimenti_conto_romana. It provides the column names, a CREATE
 * TABLE statement, a fixed SELECT of all five columns, and four CREATE INDEX statements that can
 * only run once the table exists.
 */
package it.obvedor.wycash.database.data;

import android.provider.BaseColumns;

import java.text.MessageFormat;

interface MovimentoContoRomanaTable extends BaseColumns {

    String TABLE_NAME = "tb_movimenti_conto_romana";
    String CL_ID_TAVOLO = "id_tavolo";
    String CL_N_CONTO = "nconto";
    String CL_COPERTI_CHIUSI = "coperti_chiusi";
    String CL_TOTALE = "totale";

    String[] COLUMNS = new String[]{
            _ID,
            CL_ID_TAVOLO,
            CL_N_CONTO,
            CL_COPERTI_CHIUSI,
            CL_TOTALE
    };

    static String createTableScript() {

        // id_tavolo and nconto have no default, so every insert must supply them. coperti_chiusi
        // and totale fall back to 0 when omitted.
        return MessageFormat.format("CREATE TABLE {0}(" +
                "{1} INTEGER PRIMARY KEY AUTOINCREMENT," +
                "{2} INTEGER NOT NULL, " +
                "{3} INTEGER NOT NULL," +
                "{4} INTEGER NOT NULL DEFAULT 0," +
                "{5} DOUBLE NOT NULL DEFAULT 0);",
                TABLE_NAME, _ID, CL_ID_TAVOLO, CL_N_CONTO, CL_COPERTI_CHIUSI, CL_TOTALE);
    }

    static  String select() {
        // Lists the five columns by literal name, so a column added to COLUMNS must also be added
        // here.
        return "SELECT _id,id_tavolo,nconto,coperti_chiusi,totale FROM tb_movimenti_conto_romana";
    }

    static String[] createIndex() {
        return new String[]{"CREATE INDEX INDMV016 ON tb_movimenti_conto_romana(_id);",
            "CREATE INDEX INDMV017 ON tb_movimenti_conto_romana(nconto);",
            "CREATE INDEX INDMV018 ON tb_movimenti_conto_romana(coperti_chiusi);",
            "CREATE INDEX INDMV019 ON tb_movimenti_conto_romana(id_tavolo);"};
    }
}
