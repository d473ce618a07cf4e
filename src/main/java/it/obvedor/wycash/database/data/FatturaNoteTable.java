/*
 * Defines the invoice notes table. Each row is one text line, stored in the column named line,
 * tied to an invoice through id_fattura, and nothing prevents several rows for the same invoice.
 */
package it.obvedor.wycash.database.data;

import android.provider.BaseColumns;

import java.text.MessageFormat;

interface FatturaNoteTable extends BaseColumns {
    String TABLE_NAME = "tb_fattura_note";
    String CL_ID_FATTURA = "id_fattura";
    String CL_NOTA = "line";
    String[] COLUMNS = new String[]{_ID, CL_ID_FATTURA, CL_NOTA};

    static String createTableScript() {
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} INTEGER NOT NULL, {3} TEXT NOT NULL);", TABLE_NAME, _ID, CL_ID_FATTURA, CL_NOTA);
    }
}
