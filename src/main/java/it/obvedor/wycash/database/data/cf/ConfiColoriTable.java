/*
 * Describes the tb_configurazione_colore table, builds its DDL and a SELECT * builder, and maps
 * the current cursor row to a ConfigurazioneColori from its id and colour integer.
 */
package it.obvedor.wycash.database.data.cf;

import android.database.Cursor;
import android.provider.BaseColumns;

import it.obvedor.wycash.models.cf.ConfigurazioneColori;

import java.text.MessageFormat;

public interface ConfiColoriTable extends BaseColumns {
    String TABLE_NAME = "tb_configurazione_colore",
            CL_COLOR = "color",
            CL_MODIFIED = "modified";
    /**
     * COLUMNS omits the modified column: an insert that leaves it out gets CURRENT_TIMESTAMP, and
     * cursor never reads it.
     */
    String[] COLUMNS = new String[]{_ID, CL_COLOR};

    static String createTableScript() {
        String script = "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} INTEGER NOT NULL DEFAULT 0,{3} DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP);";
        return MessageFormat.format(script, TABLE_NAME, _ID, CL_COLOR,CL_MODIFIED);
    }

    static StringBuilder select(){
        return new StringBuilder("SELECT * FROM ").append(TABLE_NAME);
    }

    /**
     * Colour defaults to 0 in the table, so a row inserted without it maps to colour 0.
     */
    static ConfigurazioneColori cursor(Cursor cursor){
        return new ConfigurazioneColori(cursor.getInt(cursor.getColumnIndexOrThrow(_ID)),cursor.getInt(cursor.getColumnIndexOrThrow(CL_COLOR)));
    }

    static String[] createIndex() {
        String i1 = "CREATE INDEX INDCF006 ON {0}({1});";
        i1 = MessageFormat.format(i1, TABLE_NAME, _ID);

        String i2 = "CREATE INDEX INDCF007 ON {0}({1});";
        i2 = MessageFormat.format(i2, TABLE_NAME, CL_COLOR);
        return new String[]{i1, i2};
    }
}
