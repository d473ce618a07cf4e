/*
 * Describes a table of three integer columns: table id, bill number and turn. It gives the SQL to
 * create and index the table and a cursor reader that builds an AvanzaTurnoTavolo from the current
 * row of a select query.
 */
package it.obvedor.wycash.database.data;

import android.database.Cursor;
import android.provider.BaseColumns;

import it.obvedor.wycash.models.risto.AvanzaTurnoTavolo;

import java.text.MessageFormat;

interface AvanzaTurniTavoliTable extends BaseColumns {
    String TABLE_NAME = "tb_avanza_turni_tavoli";
    String CL_ID_TAVOLO = "id_tavolo";//id_tavolo_fk
    String CL_NCONTO = "nconto";//nconto_fk
    String CL_TURNO = "turno";

    String COLUMNS[] = {
            BaseColumns._ID,
            CL_ID_TAVOLO,
            CL_NCONTO,
            CL_TURNO
    };

    static String createTableScript() {
        // The table has no primary key or uniqueness constraint, so the same table, bill and turn
        // triple can be stored more than once.
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER NOT NULL, {2} INTEGER NOT NULL, {3} INTEGER NOT NULL);",
                TABLE_NAME,
                CL_ID_TAVOLO,
                CL_NCONTO,
                CL_TURNO);
    }

    static StringBuilder select() {
        return new StringBuilder("SELECT * FROM ").append(TABLE_NAME);
    }

    /**
     * All three columns are read by name, so extra columns in the projection are ignored.
     */
    static AvanzaTurnoTavolo cursor(Cursor c) {
        return new AvanzaTurnoTavolo(c.getInt(c.getColumnIndexOrThrow(CL_ID_TAVOLO)),
                c.getInt(c.getColumnIndexOrThrow(CL_NCONTO)),
                c.getInt(c.getColumnIndexOrThrow(CL_TURNO))
        );
    }

    /**
     * Each of the three columns gets its own single-column index.
     */
    static String[] createIndex() {
        return new String[]{
                "CREATE INDEX INDAVT001 ON " + TABLE_NAME + "(" + CL_NCONTO + ");",
                "CREATE INDEX INDAVT002 ON " + TABLE_NAME + "(" + CL_ID_TAVOLO + ");",
                "CREATE INDEX INDAVT003 ON " + TABLE_NAME + "(" + CL_TURNO + ");"
        };
    }
}
