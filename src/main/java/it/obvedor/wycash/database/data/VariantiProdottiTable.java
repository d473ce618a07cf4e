/*
 * Defines tb_varianti_prodotti, a link table that maps id_prodotto values to id_variante values,
 * allowing many rows per product or per variant, with an index on each column.
 */
package it.obvedor.wycash.database.data;

import android.provider.BaseColumns;

import java.util.Arrays;

interface VariantiProdottiTable extends BaseColumns{
    /**
     * tabella tb_varianti_prodotti
     */
    public static final String TABLE_NAME = "tb_varianti_prodotti";
    public final static String CL_ID_PRODOTTO = "id_prodotto";
    public final static String CL_ID_VARIANTE = "id_variante";
    String[] COLUMNS = { _ID,CL_ID_PRODOTTO,CL_ID_VARIANTE};

    /**
     * No uniqueness constraint covers the (id_prodotto, id_variante) pair, so inserting the same
     * link twice leaves two rows.
     */
    public static String createTableScript() {
        return java.text.MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, {2} INTEGER NOT NULL, {3} INTEGER NOT NULL);", TABLE_NAME,
                _ID,CL_ID_PRODOTTO,CL_ID_VARIANTE);
    }

    /**
     * The id_variante index comes first, then the id_prodotto one; each lets a lookup filter on
     * one side of the link without scanning the table.
     */
    public static String[] createIndex() {
        String [] sql_builder= new String[0];

        sql_builder= Arrays.copyOf(sql_builder,sql_builder.length+1);
        sql_builder[sql_builder.length-1]="CREATE INDEX INDVR03 ON "+TABLE_NAME+"("+  CL_ID_VARIANTE +");";

        sql_builder= Arrays.copyOf(sql_builder,sql_builder.length+1);
        sql_builder[sql_builder.length-1]="CREATE INDEX INDVR04 ON "+TABLE_NAME+"("+ CL_ID_PRODOTTO +");";
        return  sql_builder;
    }
}
