/*
 * Defines a link table that pairs an id_stp_comanda value with an id_raggrupamento value, with its
 * creation script and one index per link column so lookups from either side avoid a full scan.
 */
package it.obvedor.wycash.database.data;

import android.provider.BaseColumns;

import java.util.Arrays;

interface StpComandeRiepilogaRaggrupamentiEsclusiTable extends BaseColumns {
    String TABLE_NAME = "tb_comanda_ripiloga_escludi_raggrupamento";
    String CL_ID_COMANDA = "id_stp_comanda";
    String CL_ID_RAGGRUPAMENTO= "id_raggrupamento";

    String[] COLUMNS= { _ID, CL_ID_COMANDA, CL_ID_RAGGRUPAMENTO};

    /**
     * Neither link column carries a UNIQUE constraint, so the same pair can be inserted twice;
     * callers that need one row per pair must check first.
     */
    public static String createTableScript() {
        return java.text.MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} INTEGER NOT NULL,{3} INTEGER NOT NULL);",TABLE_NAME,_ID,CL_ID_COMANDA,CL_ID_RAGGRUPAMENTO);
    }

    /**
     * Builds INDST006 and INDST007, continuing the INDST numbering that StpProdottiTable uses for
     * INDST004 and INDST005, since SQLite index names are shared across the schema.
     */
    public static String[] createIndex() {
        String [] sql_builder= new String[0];

        sql_builder= Arrays.copyOf(sql_builder,sql_builder.length+1);
        sql_builder[sql_builder.length-1]="CREATE INDEX INDST006 ON "+TABLE_NAME+"("+CL_ID_COMANDA+");";

        sql_builder= Arrays.copyOf(sql_builder,sql_builder.length+1);
        sql_builder[sql_builder.length-1]="CREATE INDEX INDST007 ON "+TABLE_NAME+"("+CL_ID_RAGGRUPAMENTO+");";
        return  sql_builder;
    }
}
