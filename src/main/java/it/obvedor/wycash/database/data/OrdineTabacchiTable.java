/*
 * Defines the SQLite schema for tb_ordine_tabacchi. Its rows carry a product id, kilogram
 * quantities, a total price and an id_testa reference. It also provides index statements to run
 * after the table has been created.
 */
package it.obvedor.wycash.database.data;

import android.provider.BaseColumns;

import java.text.MessageFormat;

interface OrdineTabacchiTable extends BaseColumns {

    String TABLE_NAME = "tb_ordine_tabacchi";
    String CL_ID_PRODOTTO = "id_prodotto";
    String CL_KILOGRAMMI = "kg";
    String CL_PREZZO_TOTALE = "prezzo_totale";
    String CL_ID_TESTATA = "id_testa";
    String CL_ANALISI_KILOGRAMMI = "kg_fabisogno";
    String CL_KG_EVASI = "kg_evasi";

    String[] COLUMNS = new String[]{_ID,
            CL_ID_PRODOTTO,
            CL_KILOGRAMMI,
            CL_PREZZO_TOTALE,
            CL_ID_TESTATA,
            CL_ANALISI_KILOGRAMMI,
            CL_KG_EVASI
    };

    static String createTableScript() {
        // Placeholders follow the argument list, not COLUMNS. Here {5} is kg_fabisogno (DOUBLE)
        // and {6} is id_testa (INTEGER), so reordering the arguments silently changes column
        // types. Every column except _id defaults to 0.
        return MessageFormat.format("CREATE TABLE {0} (" +
                        "{1} INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "{2} INTEGER NOT NULL DEFAULT 0," +
                        "{3} DOUBLE NOT NULL DEFAULT 0," +
                        "{4} DOUBLE NOT NULL DEFAULT 0," +
                        "{5} DOUBLE NOT NULL DEFAULT 0," +
                        "{6} INTEGER NOT NULL DEFAULT 0," +
                        "{7} DOUBLE NOT NULL DEFAULT 0);",
                TABLE_NAME,
                _ID,
                CL_ID_PRODOTTO,
                CL_KILOGRAMMI,
                CL_PREZZO_TOTALE,
                CL_ANALISI_KILOGRAMMI,
                CL_ID_TESTATA,
                CL_KG_EVASI);
    }

    static String[] createIndex() {
        // Each index has a fixed name, so running this array twice on the same database fails
        // because the indexes already exist.
        return new String[]{"CREATE INDEX IDGOR005 ON tb_ordine_tabacchi(_id);",
            "CREATE INDEX IDGOR006 ON tb_ordine_tabacchi(id_testa);",
            "CREATE INDEX IDGOR007 ON tb_ordine_tabacchi(kg_fabisogno);"};
    }
}
