/*
 * Describes the table linking menu sections to products: one row per product in a section,
 * carrying a sovraprezzo, an extra value and a sort position. The two static methods give the
 * statements that create the table and its indexes.
 */
package it.obvedor.wycash.database.data.products;

import android.provider.BaseColumns;

import java.text.MessageFormat;

public interface SezioneProdottiMenuTable extends BaseColumns {
    String TABLE_NAME = "tb_sezioni_prodotti_menu";
    String CL_ID_SEZIONE = "id_sezione";
    String CL_ID_PRODOTTO = "id_prodotto";
    String CL_SOVRAPREZZO = "sovraprezzo";
    String CL_EXTRA = "extra";
    String CL_ORDIMANETO = "ordimaneto";

    String[] COLUMNS = new String[]{_ID, CL_ID_SEZIONE, CL_ID_PRODOTTO, CL_SOVRAPREZZO, CL_EXTRA, CL_ORDIMANETO};

    static String createTableScript() {
        // The sovraprezzo and extra columns are NOT NULL with no default, so every insert must
        // supply them, while the sort column falls back to 0.
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "{2} INTEGER NOT NULL," +
                        "{3} INTEGER NOT NULL," +
                        "{4} DOUBLE NOT NULL," +
                        "{5} DOUBLE NOT NULL," +
                        "{6} INTEGER NOT NULL DEFAULT 0);",
                TABLE_NAME,
                _ID,
                CL_ID_SEZIONE,
                CL_ID_PRODOTTO,
                CL_SOVRAPREZZO,
                CL_EXTRA,
                CL_ORDIMANETO);
    }

    /**
     * Indexes cover lookups by section, by product and by sort position.
     */
    static String[] createIndex() {
        return new String[]{
                ("CREATE INDEX INDPR031 ON " + TABLE_NAME + "(" + CL_ID_SEZIONE + ");"),
                ("CREATE INDEX INDPR032 ON " + TABLE_NAME + "(" + CL_ID_PRODOTTO + ");"),
                ("CREATE INDEX INDPR033 ON " + TABLE_NAME + "(" + CL_ORDIMANETO + ");")
        };
    }
}
