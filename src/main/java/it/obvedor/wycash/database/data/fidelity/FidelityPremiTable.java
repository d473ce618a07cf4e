/*
 * Defines tb_fidelity_premi through its column names, its CREATE TABLE text, three index
 * statements and a five-name projection in table order. CL_ID_PROFILO and CL_ID_PRODUCT_PREMIO are
 * plain INTEGER columns with no foreign key clause.
 */
package it.obvedor.wycash.database.data.fidelity;

import android.provider.BaseColumns;

import java.text.MessageFormat;

public interface FidelityPremiTable extends BaseColumns {

    String TABLE_NAME = "tb_fidelity_premi";

    String CL_ID_PROFILO = "id_profilo";
    String CL_PUNTI = "punti_premio";
    String CL_SCONTO = "sconto";
    String CL_ID_PRODUCT_PREMIO = "id_product";

    @SuppressWarnings("all")
    static String createTableScript() {
        // Placeholder 3, CL_PUNTI, is INTEGER and 4, CL_SCONTO, is DOUBLE. Under INTEGER affinity
        // SQLite converts a real value only when no precision is lost, so 10.0 is stored as 10
        // while 10.5 stays REAL.
        String SQL_CREATE_TABLE_PREMI = "CREATE TABLE {0} ({1} INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                "{2} INTEGER NOT NULL, " +
                "{3} INTEGER NOT NULL, " +
                "{4} DOUBLE NOT NULL,"+
                "{5} INTEGER NOT NULL"+
                ");";


        return MessageFormat.format(SQL_CREATE_TABLE_PREMI,
                TABLE_NAME,
                _ID,
                CL_ID_PROFILO,
                CL_PUNTI,
                CL_SCONTO,
                CL_ID_PRODUCT_PREMIO
        );
    }

    // CREATE INDEX
    static String[] createIndex(){
        // Run these after createTableScript. The names INDF026 to INDF028 must stay distinct from
        // every other index in the database.
        String[] query = new String[3];
        query[0] = "CREATE INDEX INDF026 ON tb_fidelity_premi("+_ID+");";
        query[1] = "CREATE INDEX INDF027 ON tb_fidelity_premi("+CL_ID_PROFILO+");";
        query[2] = "CREATE INDEX INDF028 ON tb_fidelity_premi("+CL_ID_PRODUCT_PREMIO+");";
        return query;
    }

    String[] COLUMNS = new String[]{_ID,
            CL_ID_PROFILO,
            CL_PUNTI,
            CL_SCONTO,
            CL_ID_PRODUCT_PREMIO
    };
}
