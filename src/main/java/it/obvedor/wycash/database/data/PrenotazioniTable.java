/*
 * Defines the SQLite schema for tb_prenotazioni as a set of column names and a CREATE TABLE
 * statement.
 */
package it.obvedor.wycash.database.data;

import android.provider.BaseColumns;

import java.text.MessageFormat;

interface PrenotazioniTable extends BaseColumns {

    String TABLE_NAME = "tb_prenotazioni";
    String CL_ID_TAVOLO = "id_tavolo";
    String CL_ID_SALA = "id_sala";
    String CL_ID_CLIENTE = "id_cliente";
    String CL_ORA = "ora";
    String CL_DATA = "data";
    String CL_NUM_PERSONE = "num_persone";
    String CL_NOTE = "note";

    String[] COLUMNS = new String[]{_ID,
            CL_ID_TAVOLO,
            CL_ID_SALA,
            CL_ID_CLIENTE,
            CL_ORA,
            CL_DATA,
            CL_NUM_PERSONE,
            CL_NOTE
    };

    static String createTableScript() {

        // Every column is NOT NULL with no default, so an insert must supply all seven non-id
        // fields. That includes note, which must at least be an empty string. ora and data are
        // stored as TEXT, so they sort and compare as strings.
        return MessageFormat.format("CREATE TABLE {0} (" +
                "{1} INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                "{2} INTEGER NOT NULL," +
                "{3} INTEGER NOT NULL," +
                "{4} INTEGER NOT NULL, " +
                "{5} TEXT NOT NULL, " +
                "{6} TEXT NOT NULL, " +
                "{7} INTEGER NOT NULL, " +
                "{8} TEXT NOT NULL);", TABLE_NAME,
                _ID,
                CL_ID_TAVOLO,
                CL_ID_SALA,
                CL_ID_CLIENTE,
                CL_ORA,
                CL_DATA,
                CL_NUM_PERSONE,
                CL_NOTE);
    }
}
