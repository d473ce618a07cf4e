/*
 * Defines tb_ordini_body_wydelivery through its column constants, the CREATE TABLE text built from
 * them, and a projection that lists all eight columns in table order. No index statements are
 * given for this table.
 */
package it.obvedor.wycash.database.data.delivery;

import android.provider.BaseColumns;

import java.text.MessageFormat;

public interface OrdiniBodyWydeliveryTable extends BaseColumns {

    String TABLE_NAME = "tb_ordini_body_wydelivery";

    String CL_ID_ORDINE = "id_ordine";
    String CL_ID_PRODOTTO = "id_prodotto";
    String CL_QTY = "qty";
    String CL_ID_LISTINO = "id_listino";
    String CL_PREZZO_SINGOLO = "prezzo_singolo";
    String CL_TOTALE = "totale";
    String CL_DESCRIZIONE_PRODOTTO = "descrizione_prodotto";

    @SuppressWarnings("all")
    static String createTableScript() {
        // Placeholders map one to one onto the format arguments: 2 to 5 are INTEGER, 6 and 7 (the
        // two price columns) are DOUBLE, and 8 is the TEXT description. Every column except _ID is
        // NOT NULL with no default, so an insert must supply all seven values.
        String SQL_CREATE_TABLE_ORDINE_BODY = "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,"+
                "{2} INTEGER NOT NULL,"+
                "{3} INTEGER NOT NULL,"+
                "{4} INTEGER NOT NULL,"+
                "{5} INTEGER NOT NULL,"+
                "{6} DOUBLE NOT NULL,"+
                "{7} DOUBLE NOT NULL,"+
                "{8} TEXT NOT NULL"+
                ");";

        // MessageFormat reads a single quote in the pattern as quoting, so adding one to the SQL
        // would drop it from the output instead of copying it.
        return MessageFormat.format(SQL_CREATE_TABLE_ORDINE_BODY,
                TABLE_NAME,
                _ID,
                CL_ID_ORDINE,
                CL_ID_PRODOTTO,
                CL_QTY,
                CL_ID_LISTINO,
                CL_PREZZO_SINGOLO,
                CL_TOTALE,
                CL_DESCRIZIONE_PRODOTTO
        );
    }

    String[] COLUMNS = new String[]{_ID,
            CL_ID_ORDINE,
            CL_ID_PRODOTTO,
            CL_QTY,
            CL_ID_LISTINO,
            CL_PREZZO_SINGOLO,
            CL_TOTALE,
            CL_DESCRIZIONE_PRODOTTO
    };
}
