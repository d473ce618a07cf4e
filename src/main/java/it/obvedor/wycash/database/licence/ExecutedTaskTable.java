/*
 * Defines the table that records executed tasks, with a date and a time-slot column, and builds
 * its CREATE TABLE statement from these constants.
 */
package it.obvedor.wycash.database.licence;

import android.provider.BaseColumns;

import java.text.MessageFormat;

interface ExecutedTaskTable extends BaseColumns {
    String TABLE_NAME = "tb_executed_task";

    String CL_DATA = "data";
    String CL_FASCIA_ORARIA = "fascia_oraria";

    String[] COLUMNS = new String[]{ _ID, CL_DATA, CL_FASCIA_ORARIA };

    static String createTableScript() {
        // The doubled space in "NOT  NULL" has no effect on SQLite.
        String format = "CREATE TABLE {0}({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} TEXT NOT  NULL,{3} TEXT NOT NULL);";

        // Stringa Finale
        return MessageFormat.format(format, TABLE_NAME, _ID, CL_DATA, CL_FASCIA_ORARIA);
    }
}
