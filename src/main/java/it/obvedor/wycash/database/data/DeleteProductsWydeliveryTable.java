/*
 * Defines a table that records product ids together with a platform number, with its CREATE
 * statement. There is no unique constraint, so the same product and platform pair can be stored
 * more than once.
 */
package it.obvedor.wycash.database.data;

import android.provider.BaseColumns;

import java.text.MessageFormat;

interface DeleteProductsWydeliveryTable extends BaseColumns {
    String TABLE_NAME = "tb_deleted_products_wydelivery";
    String CL_ID_PRODOTTO = "id_prodotto";
    String CL_PIATTAFORMA = "piattaforma";

    String[] COLUMNS = new String[]{_ID, CL_ID_PRODOTTO, CL_PIATTAFORMA};

    static String createTableScript() {
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} INTEGER NOT NULL,{3} INTEGER NOT NULL);", TABLE_NAME, _ID, CL_ID_PRODOTTO, CL_PIATTAFORMA);
    }
}
