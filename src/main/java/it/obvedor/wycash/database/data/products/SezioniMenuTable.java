/*
 * Describes the menu-sections table: each row belongs to a menu product and holds a description, a
 * sort position, minimum and maximum product counts and a product-ordering type. The two static
 * methods give the statements that create the table and its indexes.
 */
package it.obvedor.wycash.database.data.products;

import android.provider.BaseColumns;

import java.text.MessageFormat;

public interface SezioniMenuTable extends BaseColumns {
    String TABLE_NAME = "tb_sezioni_menu";
    /**
     * The menu reference is stored in the column named id_prod, so queries must use this constant
     * rather than a name built from the field.
     */
    String CL_ID_MENU = "id_prod";
    String CL_DESCRIZIONE = "descrizione";
    String CL_ORDINAMENTO = "ordinamento";
    String CL_MIN_PRODOTTI = "min_prodotti";
    String CL_MAX_PRODOTTI = "max_prodotti";
    String CL_TIPO_ORDIMANETO_PRODOTTI = "ordiamento_prodotti";

    String[] COLUMNS = new String[]{_ID, CL_ID_MENU, CL_DESCRIZIONE, CL_ORDINAMENTO, CL_MIN_PRODOTTI, CL_MAX_PRODOTTI, CL_TIPO_ORDIMANETO_PRODOTTI};

    static String createTableScript() {
        // All six data columns are NOT NULL with no default, so an insert that omits any of them
        // fails.
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "{2} INTEGER NOT NULL," +
                        "{3} TEXT NOT NULL," +
                        "{4} INTEGER NOT NULL," +
                        "{5} INTEGER NOT NULL," +
                        "{6} INTEGER NOT NULL," +
                        "{7} INTEGER NOT NULL);",
                TABLE_NAME,
                _ID,
                CL_ID_MENU,
                CL_DESCRIZIONE,
                CL_ORDINAMENTO,
                CL_MIN_PRODOTTI,
                CL_MAX_PRODOTTI,
                CL_TIPO_ORDIMANETO_PRODOTTI);
    }

    /**
     * Indexes cover lookups by menu, by sort position and by ordering type.
     */
    static String[] createIndex() {
        return new String[]{
                ("CREATE INDEX INDPR034 ON " + TABLE_NAME + "(" + CL_ID_MENU + ");"),
                ("CREATE INDEX INDPR035 ON " + TABLE_NAME + "(" + CL_ORDINAMENTO + ");"),
                ("CREATE INDEX INDPR036 ON " + TABLE_NAME + "(" + CL_TIPO_ORDIMANETO_PRODOTTI + ");")
        };
    }
}
