/*
 * Defines a one-column table of text values and its CREATE TABLE statement; unlike the other
 * tables here, it creates no _ID column.
 */
package it.obvedor.wycash.database.licence;

import android.provider.BaseColumns;

import java.text.MessageFormat;

interface RtMonitoringTable extends BaseColumns {
    String TABLE_NAME = "tb_rtmonitoring";

    String CL_MATRICOLA = "matricola";
    String[] COLUMNS = new String[]{ CL_MATRICOLA };

    public static String createTableScript() {
        String format = "CREATE TABLE {0} ({1} TEXT NOT NULL);";

        // Stringa Finale
        return MessageFormat.format(format, TABLE_NAME, CL_MATRICOLA);
    }
}
