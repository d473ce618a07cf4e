/*
 * Describes tb_fasce_orarie_asporto, whose rows hold a start time, an end time and a quantity. It
 * builds the DDL and indexes and a SELECT * builder, and it maps the current cursor row to a
 * FasceAsporto.
 */
package it.obvedor.wycash.database.data.cf;

import android.database.Cursor;
import android.provider.BaseColumns;

import it.obvedor.wycash.models.FasceAsporto;

import java.text.MessageFormat;

public interface FasceOrarieAsportoTable extends BaseColumns {
    String TABLE_NAME = "tb_fasce_orarie_asporto",
            CL_ORA_INIZIO = "ora_inizio",
            CL_ORA_FINE = "ora_fine",
            CL_QTY = "qty_asporto";
    String[] COLUMNS = new String[]{_ID, CL_ORA_INIZIO, CL_ORA_FINE, CL_QTY};

    static String createTableScript() {
        // Start and end times are stored as TEXT, so SQL compares them as strings, which sort
        // correctly only when every value uses the same fixed-width format; the quantity defaults
        // to 1.
        String script = "CREATE TABLE {0} ({1} INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,{2} TEXT NOT NULL,{3} TEXT NOT NULL,{4} INTEGER NOT NULL DEFAULT 1);";
        return MessageFormat.format(script, TABLE_NAME, _ID, CL_ORA_INIZIO, CL_ORA_FINE, CL_QTY);
    }

    static StringBuilder select(){
        return new StringBuilder("SELECT * FROM ").append(TABLE_NAME);
    }

    static FasceAsporto cursor(Cursor cursor){
        return new FasceAsporto(cursor.getInt(cursor.getColumnIndexOrThrow(_ID)),cursor.getString(cursor.getColumnIndexOrThrow(CL_ORA_INIZIO)),cursor.getString(cursor.getColumnIndexOrThrow(CL_ORA_FINE)),cursor.getInt(cursor.getColumnIndexOrThrow(CL_QTY)));
    }

    /**
     * Besides _ID, indexes the start and end columns separately.
     */
    static String[] createIndex() {
        String i1 = "CREATE INDEX INDCF013 ON {0}({1});";
        i1 = MessageFormat.format(i1, TABLE_NAME, _ID);

        String i2 = "CREATE INDEX INDCF014 ON {0}({1});";
        i2 = MessageFormat.format(i2, TABLE_NAME, CL_ORA_INIZIO);

        String i3 = "CREATE INDEX INDCF015 ON {0}({1});";
        i3 = MessageFormat.format(i3, TABLE_NAME, CL_ORA_FINE);
        return new String[]{i1, i2, i3};
    }
}
