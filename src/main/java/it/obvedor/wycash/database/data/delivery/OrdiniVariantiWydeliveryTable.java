/*
 * Defines tb_ordini_varianti_wydelivery through its column names, the CREATE TABLE text and a
 * ten-name projection. CL_ID_ORDINE, CL_ID_PRODOTTO and CL_ID_VARIANTE are plain INTEGER columns
 * with no foreign key clause, so the schema does not check them against any other table.
 */
package it.obvedor.wycash.database.data.delivery;

import android.provider.BaseColumns;

import java.text.MessageFormat;

public interface OrdiniVariantiWydeliveryTable extends BaseColumns {

    String TABLE_NAME = "tb_ordini_varianti_wydelivery";

    String CL_ID_RIGA = "id_riga";
    String CL_ID_ORDINE = "id_ordine";
    String CL_ID_PRODOTTO = "id_prodotto";
    String CL_ID_VARIANTE = "id_variante";
    String CL_QTY = "qty";
    String CL_PREZZO_SINGOLO = "prezzo_singolo";
    String CL_TOTALE = "totale";
    String CL_DESCRIZIONE_VARIANTE = "descrizione_variante";
    String CL_TIPO = "tipo";


    @SuppressWarnings("all")
    static String createTableScript() {
        // CL_ID_RIGA and CL_TIPO fill the last two placeholders, 9 and 10, so they become the last
        // columns of the table even though CL_ID_RIGA is the first constant declared.
        String SQL_CREATE_TABLE_ORDINE_VARIANTE = "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,"+
                "{2} INTEGER NOT NULL,"+
                "{3} INTEGER NOT NULL,"+
                "{4} INTEGER NOT NULL,"+
                "{5} INTEGER NOT NULL,"+
                "{6} DOUBLE NOT NULL,"+
                "{7} DOUBLE NOT NULL,"+
                "{8} TEXT NOT NULL, "+
                "{9} INTEGER NOT NULL, " +
                "{10} INTEGER NOT NULL"+
                ");";

        // Argument order sets both column order and SQL type. For example, swapping CL_QTY and
        // CL_PREZZO_SINGOLO here would make the quantity DOUBLE and the price INTEGER.
        return MessageFormat.format(SQL_CREATE_TABLE_ORDINE_VARIANTE,
                TABLE_NAME,
                _ID,
                CL_ID_ORDINE,
                CL_ID_PRODOTTO,
                CL_ID_VARIANTE,
                CL_QTY,
                CL_PREZZO_SINGOLO,
                CL_TOTALE,
                CL_DESCRIZIONE_VARIANTE,
                CL_ID_RIGA,
                CL_TIPO
        );
    }

    /**
     * CL_ID_RIGA is second here but ninth in the table, so cursor positions from a query with this
     * projection follow this array.
     */
    String[] COLUMNS = new String[]{_ID,
            CL_ID_RIGA,
            CL_ID_ORDINE,
            CL_ID_PRODOTTO,
            CL_ID_VARIANTE,
            CL_QTY,
            CL_PREZZO_SINGOLO,
            CL_TOTALE,
            CL_DESCRIZIONE_VARIANTE,
            CL_TIPO
    };
}
