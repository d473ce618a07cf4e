/*
 * Defines tb_varianti: its schema, two indexes, a SELECT * query and a row mapper that builds a
 * Variante. The mapper reads columns by name, so it matches the * query whatever the column order.
 */
package it.obvedor.wycash.database.data;

import android.database.Cursor;
import android.provider.BaseColumns;

import it.obvedor.wycash.models.risto.Variante;

import java.util.Arrays;

interface VariantiTable extends BaseColumns{
    /**
     * tabella tb_varianti
     */
    public static final String TABLE_NAME = "tb_varianti";
    public final static String CL_DESCRIZIONE = "descrizione";
    public final static String CL_NEGATIVO = "negativo";
    public final static String CL_IMPORTO= "importo";
    String[] COLUMNS = {_ID,CL_DESCRIZIONE,CL_NEGATIVO
            ,CL_IMPORTO};

    /**
     * Here importo is declared INTEGER, so SQLite's INTEGER affinity keeps whole values such as
     * 150 as integers; cursor reads it back with getDouble, giving 150.0.
     */
    public static String createTableScript() {
        return java.text.MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} TEXT NOT NULL, " +
                "{3} INTEGER NOT NULL, {4} INTEGER NOT NULL);", TABLE_NAME,
                _ID,CL_DESCRIZIONE,CL_NEGATIVO,CL_IMPORTO);
    }

    public static String[] createIndex() {
        String [] sql_builder= new String[0];

        sql_builder= Arrays.copyOf(sql_builder,sql_builder.length+1);
        sql_builder[sql_builder.length-1]="CREATE INDEX INDVR01 ON "+TABLE_NAME+"("+  _ID +");";

        sql_builder= Arrays.copyOf(sql_builder,sql_builder.length+1);
        sql_builder[sql_builder.length-1]="CREATE INDEX INDVR02 ON "+TABLE_NAME+"("+ CL_DESCRIZIONE +");";
        return  sql_builder;
    }

    /**
     * Uses * and returns a builder; anything appended must start with a space because the text
     * ends with the table name.
     */
    public static StringBuilder select(){
        StringBuilder sql_builder=null;
        sql_builder=new StringBuilder("SELECT * ");

        sql_builder.append("FROM ");
        sql_builder.append(TABLE_NAME);

        return sql_builder;
    }

    /**
     * negativo is kept as the int it was read as, and the final argument to Variante is always
     * false for rows read from this table.
     */
    public static Variante cursor(Cursor cursor) {

        return new Variante(cursor.getInt(cursor.getColumnIndexOrThrow(_ID))
        ,cursor.getString(cursor.getColumnIndexOrThrow(CL_DESCRIZIONE))
        ,cursor.getInt(cursor.getColumnIndexOrThrow(CL_NEGATIVO))
        ,cursor.getDouble(cursor.getColumnIndexOrThrow(CL_IMPORTO))
        , false
        );
    }
}
