/*
 * Defines tb_raggruppamento_tallon, which has only an auto-increment id and a required
 * description, plus the script that creates it and the index statements run after it.
 */
package it.obvedor.wycash.database.data;

import android.provider.BaseColumns;

import java.util.Arrays;

interface RaggruppamentoTallonTable extends BaseColumns{
    String TABLE_NAME = "tb_raggruppamento_tallon";
    String CL_DESCRIZIONE = "descrizione";
    String[] COLUMNS = { _ID, CL_DESCRIZIONE };

    public static String createTableScript() {
        return java.text.MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} TEXT NOT NULL);", TABLE_NAME,_ID,CL_DESCRIZIONE);
    }

    /**
     * Grows the array by one slot per statement with Arrays.copyOf, so statements come out in the
     * order written (INDCAT005, then INDCAT006). SQLite index names must be unique across the
     * whole schema, so a new name must not clash with another table's index.
     */
    public static String[] createIndex() {
        String [] sql_builder= new String[0];
        sql_builder= Arrays.copyOf(sql_builder,sql_builder.length+1);
        sql_builder[sql_builder.length-1]="CREATE INDEX INDCAT005 ON "+TABLE_NAME+"("+  _ID+");";

        sql_builder= Arrays.copyOf(sql_builder,sql_builder.length+1);
        sql_builder[sql_builder.length-1]="CREATE INDEX INDCAT006 ON "+TABLE_NAME+"("+ CL_DESCRIZIONE +");";
        return  sql_builder;
    }
}
