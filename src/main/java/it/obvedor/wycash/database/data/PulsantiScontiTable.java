/*
 * Describes the SQLite table tb_pulsanti_sconti: its column names, the CREATE TABLE statement, a
 * base query that reads every column, and a mapper that turns the current cursor row into a
 * PulsantiSconti.
 */
package it.obvedor.wycash.database.data;

import android.database.Cursor;
import android.provider.BaseColumns;

import it.obvedor.wycash.models.PulsantiSconti;

interface  PulsantiScontiTable extends BaseColumns {
    String TABLE_NAME = "tb_pulsanti_sconti";
    String CL_DESCRIZIONE = "descrizione";
    String CL_SCONTO = "sconto";
    String CL_TIPO = "tipo";

    /**
     * Same order as the CREATE TABLE script; _ID comes from BaseColumns and is the
     * auto-incremented key.
     */
    String[] COLUMNS = {_ID,CL_DESCRIZIONE,CL_SCONTO,CL_TIPO};

    /**
     * MessageFormat fills {0} to {4} in argument order; an apostrophe in the template would open a
     * quoted section, so any SQL string literal added here needs its quotes doubled.
     */
    public static String createTableScript() {
        return java.text.MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, {2} TEXT NOT NULL, {3} DOUBLE NOT NULL,{4} INTEGER NOT NULL);", TABLE_NAME,_ID,CL_DESCRIZIONE,CL_SCONTO,CL_TIPO);
    }

    /**
     * Returned as a builder so callers can append WHERE or ORDER BY text; the text ends right
     * after the table name, so anything appended must start with a space.
     */
    public static StringBuilder select(){
        StringBuilder sql_builder=null;
        sql_builder=new StringBuilder("Select * ");
        sql_builder.append("FROM ");
        sql_builder.append(TABLE_NAME);

        return sql_builder;
    }

    /**
     * Looks up each column by name, so it fits SELECT * whatever the column order. The cursor must
     * already be on a row, and getColumnIndexOrThrow throws IllegalArgumentException if a column
     * is absent.
     */
    public static PulsantiSconti cursor(Cursor cursor) {
        return  new PulsantiSconti(cursor.getLong(cursor.getColumnIndexOrThrow(_ID))
                ,cursor.getString(cursor.getColumnIndexOrThrow(CL_DESCRIZIONE))
                ,cursor.getDouble(cursor.getColumnIndexOrThrow(CL_SCONTO))
                ,cursor.getInt(cursor.getColumnIndexOrThrow(CL_TIPO)));
    }
}
