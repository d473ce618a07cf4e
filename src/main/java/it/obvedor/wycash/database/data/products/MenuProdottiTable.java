/*
 * Describes tb_menu_prodotti, where each row pairs an id_menu with an id_prodotto. It provides the
 * projection, the CREATE TABLE statement and two index statements, which must run after the table
 * exists.
 */
package it.obvedor.wycash.database.data.products;

import android.provider.BaseColumns;

import java.text.MessageFormat;

public interface MenuProdottiTable extends BaseColumns {

    String TABLE_NAME = "tb_menu_prodotti";

    String CL_ID_MENU = "id_menu";
    String CL_ID_PRODOTTO = "id_prodotto";

    String[] COLUMNS = new String[]{
            _ID,
            CL_ID_MENU,
            CL_ID_PRODOTTO
    };

    static String createTableScript() {
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, {2} INTEGER NOT NULL, {3} INTEGER NOT NULL);",
                TABLE_NAME,
                _ID,
                CL_ID_MENU,
                CL_ID_PRODOTTO);
    }

    /**
     * The numbers 037 and 038 continue the INDPR series shared by the other tables in this
     * package, and index names must stay distinct within one database.
     */
    static String[] createIndex() {
        return new String[]{
                "CREATE INDEX INDPR037 ON "+TABLE_NAME+"("+CL_ID_MENU+");",
                "CREATE INDEX INDPR038 ON "+TABLE_NAME+"("+CL_ID_PRODOTTO+");"
        };
    }
}
