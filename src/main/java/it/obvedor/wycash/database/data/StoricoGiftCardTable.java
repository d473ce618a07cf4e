/*
 * Holds the name, columns and creation script of tb_stoico_prepagata, where each row records an
 * operazione code, an id_gift, an amount and a timestamp.
 */
package it.obvedor.wycash.database.data;

import android.provider.BaseColumns;

interface StoricoGiftCardTable extends BaseColumns {
    /**
     * tabella tb_stoico_prepagata
     */
    public static final String TABLE_NAME = "tb_stoico_prepagata";
    public static final String CL_OPERAZIONE= "operazione";
    public static final String CL_ID_GIFT= "id_gift";
    public static final String CL_IMPORTO = "importo_operazione";
    public static final String CL_DATA = "data";
    String[] COLUMNS= { _ID, CL_DATA, CL_OPERAZIONE, CL_ID_GIFT, CL_IMPORTO};

    /**
     * data defaults to CURRENT_TIMESTAMP, which SQLite writes as UTC text in YYYY-MM-DD HH:MM:SS
     * form, so inserts may leave it out.
     */
    public static String createTableScript() {
        return java.text.MessageFormat.format("CREATE TABLE {0} ({1} INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,{2} DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP , " +
                "{3} INTEGER NOT NULL,{4} INTEGER NOT NULL,{5} DOUBLE NOT NULL);", TABLE_NAME, _ID,CL_DATA,CL_OPERAZIONE,CL_ID_GIFT,CL_IMPORTO);
    }
}
