/*
 * Defines tb_professione, a table of id and descrizione rows. It provides a SELECT * query and a
 * mapper from one cursor row to a Professione.
 */
package it.obvedor.wycash.database.data;

import android.database.Cursor;
import android.provider.BaseColumns;

import it.obvedor.wycash.models.Professione;

import java.text.MessageFormat;

interface ProfessioneTable extends BaseColumns {

    String TABLE_NAME = "tb_professione";
    String CL_DESCRZIONE = "descrizione";

    String[] COLUMNS = new String[]{_ID, CL_DESCRZIONE};

    static String createTableScript() {
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                "{2} TEXT NOT NULL);", TABLE_NAME, _ID, CL_DESCRZIONE);
    }

    static StringBuilder select() {

        StringBuilder sb = new StringBuilder();
        // Returned unbuilt, so a caller can append a WHERE or ORDER BY clause to SELECT * FROM
        // tb_professione before calling toString().
        sb.append("SELECT * FROM ");
        sb.append(TABLE_NAME);

        return sb;
    }

    static Professione cursor(Cursor cursor) {
        return new Professione(cursor.getInt(cursor.getColumnIndexOrThrow(_ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_DESCRZIONE)));
    }
}
