/*
 * Defines tb_varianti_personalizzate, which has the same column names as VariantiTable but stores
 * importo as DOUBLE, with its creation script and two indexes.
 */
package it.obvedor.wycash.database.data;

import android.provider.BaseColumns;

import java.util.Arrays;

interface VariantiPersonalizzateTable extends BaseColumns {
    /**
     * tabella tb_varianti_personalizzate
     */
    public static final String TABLE_NAME = "tb_varianti_personalizzate";
    public final static String CL_DESCRIZIONE = "descrizione";
    public final static String CL_NEGATIVO = "negativo";
    public final static String CL_IMPORTO= "importo";
    String[] COLUMNS = {_ID,CL_DESCRIZIONE,CL_NEGATIVO
            ,CL_IMPORTO};

    /**
     * DOUBLE gives importo REAL affinity in SQLite, so whole numbers are stored as floating point;
     * an importo of 2 is kept as 2.0.
     */
    public static String createTableScript() {
        return java.text.MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "{2} TEXT NOT NULL, {3} INTEGER NOT NULL, {4} DOUBLE NOT NULL);", TABLE_NAME,
                _ID,CL_DESCRIZIONE,CL_NEGATIVO,CL_IMPORTO);
    }

    /**
     * INDVR05 and INDVR06 follow VariantiTable's INDVR01 and INDVR02 and VariantiProdottiTable's
     * INDVR03 and INDVR04, keeping every name unique in the schema.
     */
    public static String[] createIndex() {
        String [] sql_builder= new String[0];

        sql_builder= Arrays.copyOf(sql_builder,sql_builder.length+1);
        sql_builder[sql_builder.length-1]="CREATE INDEX INDVR05 ON "+TABLE_NAME+"("+  _ID +");";

        sql_builder= Arrays.copyOf(sql_builder,sql_builder.length+1);
        sql_builder[sql_builder.length-1]="CREATE INDEX INDVR06 ON "+TABLE_NAME+"("+ CL_DESCRIZIONE +");";
        return  sql_builder;
    }
}
