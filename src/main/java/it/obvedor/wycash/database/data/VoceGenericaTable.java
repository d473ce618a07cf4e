/*
 * Defines the SQLite schema of tb_voce_generica: a set of column names plus static helpers that
 * build its CREATE TABLE statement and three CREATE INDEX statements, which must run after the
 * table exists.
 */
package it.obvedor.wycash.database.data;

import android.provider.BaseColumns;

import java.text.MessageFormat;

interface VoceGenericaTable extends BaseColumns {
    String TABLE_NAME = "tb_voce_generica",
            CL_DESCRIZIONE = "descrizione",
            CL_ID_IVA = "id_iva";

    String[] COLUMNS = new String[]{_ID, CL_DESCRIZIONE,CL_ID_IVA};

    static String createTableScript() {
        String script = "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} TEXT NOT NULL,{3} INTEGER NOT NULL);";
        return MessageFormat.format(script, TABLE_NAME,_ID, CL_DESCRIZIONE,CL_ID_IVA);
    }

    /**
     * Indexes _ID, the description and id_iva; SQLite index names are unique per database, so any
     * new index needs a name no other table uses.
     */
    static String[] createIndex() {
        String i1 = "CREATE INDEX INDVE035 ON {0}({1});";
        i1 = MessageFormat.format(i1, TABLE_NAME, _ID);
        String i2 = "CREATE INDEX INDVE036 ON {0}({1});";
        i2 = MessageFormat.format(i2, TABLE_NAME, CL_DESCRIZIONE);

        String i3 = "CREATE INDEX INDVE037 ON {0}({1});";
        i3 = MessageFormat.format(i3, TABLE_NAME, CL_ID_IVA);

        return new String[]{i1,i2,i3};
    }


}
