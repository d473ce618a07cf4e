/*
 * Defines the scheduled-task table and turns its rows into ScheduledTask objects. select() names
 * the same five columns as COLUMNS, and cursor() reads each of them by name from the current row.
 * A column added to the schema must therefore be added to select() as well, or cursor() cannot
 * read it.
 */
package it.obvedor.wycash.database.licence;

import android.database.Cursor;
import android.provider.BaseColumns;

import it.obvedor.wycash.models.ScheduledTask;

import java.text.MessageFormat;

interface ScheduledTaskTable extends BaseColumns {
    String TABLE_NAME = "tb_scheduled_task";

    String CL_DESCRIZIONE = "descrizione";
    String CL_FASCIA_ORARIA = "fascia_oraria";
    String CL_TIPO = "tipo";
    String CL_AZIONE = "azione";

    String[] COLUMNS = new String[]{_ID, CL_DESCRIZIONE, CL_FASCIA_ORARIA, CL_TIPO, CL_AZIONE};

    public static String createTableScript() {
        String format = "CREATE TABLE {0}({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} TEXT NOT NULL,{3} TEXT NOT NULL,{4} TEXT NOT NULL,{5} TEXT NOT NULL);";

        // Stringa Finale
        return MessageFormat.format(format, TABLE_NAME, _ID, CL_DESCRIZIONE, CL_FASCIA_ORARIA, CL_TIPO, CL_AZIONE);
    }

    static String select() {
        // The columns are listed explicitly rather than with *, so only these five reach cursor().
        return "SELECT " + _ID + "," + CL_DESCRIZIONE + "," + CL_FASCIA_ORARIA + "," + CL_TIPO + "," + CL_AZIONE + " FROM " + TABLE_NAME;
    }

    /**
     * The caller must position the cursor on a row first; a column missing from the query makes
     * getColumnIndexOrThrow throw IllegalArgumentException.
     */
    static ScheduledTask cursor(Cursor cursor) {
        return new ScheduledTask(cursor.getInt(cursor.getColumnIndexOrThrow(_ID)), cursor.getString(cursor.getColumnIndexOrThrow(CL_DESCRIZIONE)), cursor.getString(cursor.getColumnIndexOrThrow(CL_FASCIA_ORARIA)), cursor.getString(cursor.getColumnIndexOrThrow(CL_TIPO)), cursor.getString(cursor.getColumnIndexOrThrow(CL_AZIONE)));
    }

}
