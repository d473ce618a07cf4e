/*
 * Describes the table that positions function keys: each row ties a key id to a sort position and
 * a display value. The two static methods give the statements that create the table and its
 * indexes.
 */
package it.obvedor.wycash.database.data.tastiop;

import android.provider.BaseColumns;

import java.text.MessageFormat;

public interface PosizionamentoTastoFunzioniTable extends BaseColumns {
    String TABLE_NAME = "tb_ordinamento_tasto_funzione";
    String CL_ID_TASTO_FUNZIONE = "id_tasto";
    String CL_ORDINAMENTO = "ordinamento";
    String CL_VISUALIZZAZIONE = "visualizzazione";

    String[] COLUMNS = new String[]{_ID, CL_ID_TASTO_FUNZIONE, CL_ORDINAMENTO, CL_VISUALIZZAZIONE};

    static String createTableScript() {
        // No column has a default, so every insert must give the key id, the position and the
        // display value.
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "{2} INTEGER NOT NULL," +
                        "{3} INTEGER NOT NULL," +
                        "{4} INTEGER NOT NULL);",
                TABLE_NAME,
                _ID,
                CL_ID_TASTO_FUNZIONE,
                CL_ORDINAMENTO,
                CL_VISUALIZZAZIONE);
    }

    /**
     * These names start the INDGE series, which the function-keys table continues from INDGE004,
     * so new names must not reuse either range.
     */
    static String[] createIndex() {
        return new String[]{
                ("CREATE INDEX INDGE001 ON " + TABLE_NAME + "(" + CL_ID_TASTO_FUNZIONE + ");"),
                ("CREATE INDEX INDGE002 ON " + TABLE_NAME + "(" + CL_ORDINAMENTO + ");"),
                ("CREATE INDEX INDGE003 ON " + TABLE_NAME + "(" + CL_VISUALIZZAZIONE + ");")
        };
    }

}
