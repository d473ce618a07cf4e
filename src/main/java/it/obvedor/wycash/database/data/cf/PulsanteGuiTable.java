/*
 * Defines the SQLite table tb_pulsante_gui through its column name constants, a CREATE TABLE
 * statement built from them, four index statements and a projection array. Run createTableScript
 * before the strings from createIndex, because each CREATE INDEX fails if the table does not exist
 * yet.
 */
package it.obvedor.wycash.database.data.cf;

import android.provider.BaseColumns;

import java.text.MessageFormat;

public interface PulsanteGuiTable extends BaseColumns {

    String TABLE_NAME = "tb_pulsante_gui";

    String CL_ID_RIFERIMENTO = "id_riferimento";
    String CL_TYPE_IMAGE = "type_image";
    String CL_TIPO_RIFERIMENTO = "tipo_riferimento";
    String CL_IMAGE = "image";
    String CL_BACKGROUND = "background";
    String CL_FOREGROUND_DESC = "foreground_descrizione";
    String CL_FOREGROUND_PREZZO = "foreground_prezzo";
    String CL_SIZE_DESC = "text_size_descrizione";
    String CL_SIZE_PREZZO = "text_prezzo_descrizione";
    String CL_MODIFIED = "modified";

    @SuppressWarnings("all")
    static String createTableScript() {
        // Each {n} is replaced by the argument at position n of the format call below, so
        // placeholder 3 becomes CL_TIPO_RIFERIMENTO and 4 becomes CL_TYPE_IMAGE, which is not the
        // order the constants are declared in. Column 5, CL_IMAGE, is the only TEXT column. Every
        // column except the key and CL_MODIFIED is NOT NULL with no default, so an insert must set
        // all nine of them.
        String SQL_CREATE_TABLE_PULSANTE_GUI = "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,"+
                "{2} INTEGER NOT NULL,"+
                "{3} INTEGER NOT NULL,"+
                "{4} INTEGER NOT NULL,"+
                "{5} TEXT NOT NULL,"+
                "{6} INTEGER NOT NULL,"+
                "{7} INTEGER NOT NULL,"+
                "{8} INTEGER NOT NULL,"+
                "{9} INTEGER NOT NULL,"+
                "{10} INTEGER NOT NULL,"+
                "{11} DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP"+
                ");";

        // All arguments are Strings, so MessageFormat inserts them unchanged; a single quote added
        // to the pattern would be read as quoting and dropped from the SQL.
        return MessageFormat.format(SQL_CREATE_TABLE_PULSANTE_GUI,
                TABLE_NAME,
                _ID,
                CL_ID_RIFERIMENTO,
                CL_TIPO_RIFERIMENTO,
                CL_TYPE_IMAGE,
                CL_IMAGE,
                CL_BACKGROUND,
                CL_FOREGROUND_DESC,
                CL_FOREGROUND_PREZZO,
                CL_SIZE_DESC,
                CL_SIZE_PREZZO,
                CL_MODIFIED
        );
    }

    /**
     * The table name is written literally here rather than through TABLE_NAME, so a rename must
     * change both places. Index names share one namespace in the schema, so each must differ from
     * every other index in the database.
     */
    static String[] createIndex(){
        String[] query = new String[4];
        query[0] = "CREATE INDEX INDCF023 ON tb_pulsante_gui("+_ID+");";
        query[1] = "CREATE INDEX INDCF024 ON tb_pulsante_gui("+CL_ID_RIFERIMENTO+");";
        query[2] = "CREATE INDEX INDCF025 ON tb_pulsante_gui("+CL_TYPE_IMAGE+");";
        query[3] = "CREATE INDEX INDCF026 ON tb_pulsante_gui("+CL_MODIFIED+");";
        return query;
    }

    /**
     * CL_TIPO_RIFERIMENTO is last here but fourth in the table, so cursor positions from a query
     * with this projection follow this array, not the table layout.
     */
    String[] COLUMNS = new String[]{_ID,
            CL_ID_RIFERIMENTO,
            CL_TYPE_IMAGE,
            CL_IMAGE,
            CL_BACKGROUND,
            CL_FOREGROUND_DESC,
            CL_FOREGROUND_PREZZO,
            CL_SIZE_DESC,
            CL_SIZE_PREZZO,
            CL_MODIFIED,
            CL_TIPO_RIFERIMENTO
    };
}
