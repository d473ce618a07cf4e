/*
 * Defines tb_stp_prodotti, a link table pairing an id_prodotto value with an id_stp_comanda value,
 * plus its creation script and indexes on both link columns.
 */
package it.obvedor.wycash.database.data;

import android.provider.BaseColumns;

import java.util.Arrays;

interface StpProdottiTable extends BaseColumns {
    /**
     * tabella tb_stp_prodotti
     */
    public static final String TABLE_NAME = "tb_stp_prodotti";
    public static final String CL_ID_PRODOTTO = "id_prodotto";
    public static final String CL_ID_STP_COMANDA= "id_stp_comanda";
    String[] COLUMNS= { _ID, CL_ID_PRODOTTO, CL_ID_STP_COMANDA};

    /**
     * No foreign keys or uniqueness are declared, so the schema itself allows duplicate pairs and
     * ids that match no row elsewhere.
     */
    public static String createTableScript() {
        return java.text.MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} INTEGER NOT NULL,{3} INTEGER NOT NULL);", TABLE_NAME, _ID,CL_ID_PRODOTTO,CL_ID_STP_COMANDA);
    }

    /**
     * Gives INDST004 on id_prodotto and INDST005 on id_stp_comanda, so rows can be found quickly
     * from either side of the link.
     */
    public static String[] createIndex() {
        String [] sql_builder= new String[0];

        sql_builder= Arrays.copyOf(sql_builder,sql_builder.length+1);
        sql_builder[sql_builder.length-1]="CREATE INDEX INDST004 ON "+TABLE_NAME+"("+ CL_ID_PRODOTTO+");";

        sql_builder= Arrays.copyOf(sql_builder,sql_builder.length+1);
        sql_builder[sql_builder.length-1]="CREATE INDEX INDST005 ON "+TABLE_NAME+"("+ CL_ID_STP_COMANDA +");";
        return  sql_builder;
    }
}
