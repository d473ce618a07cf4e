/*
 * Defines tb_fidelity_punti_raggrupamento, where each row pairs a CL_ID_PROFILO with a
 * CL_ID_RAGGRUPAMENTO and holds two numbers. The table comes with its CREATE TABLE text, three
 * index statements and a projection.
 */
package it.obvedor.wycash.database.data.fidelity;

import android.provider.BaseColumns;

import java.text.MessageFormat;

public interface FidelityRaggruppamentoPuntiTable extends BaseColumns {

    String TABLE_NAME = "tb_fidelity_punti_raggrupamento";

    String CL_ID_PROFILO = "id_profilo";
    String CL_ID_RAGGRUPAMENTO = "id_raggrupamento";
    String CL_PUNTI = "punti_assegnati";
    String CL_EURO = "euro_calcolati";


    @SuppressWarnings("all")
    static String createTableScript() {
        // Placeholder 3 is CL_PUNTI (INTEGER), 4 is CL_EURO (DOUBLE) and 5 is CL_ID_RAGGRUPAMENTO
        // (INTEGER), so the grouping id is the last table column even though it is declared
        // second. There is no UNIQUE constraint on profile and grouping, so duplicate pairs are
        // allowed.
        String SQL_CREATE_TABLE_FIDELITY_PUNTI_RAGGRUPPAMENTO = "CREATE TABLE {0} ({1} INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"+
                "{2} INTEGER NOT NULL, " +
                "{3} INTEGER NOT NULL," +
                "{4} DOUBLE NOT NULL,"+
                "{5} INTEGER NOT NULL"+
                ");";


        return MessageFormat.format(SQL_CREATE_TABLE_FIDELITY_PUNTI_RAGGRUPPAMENTO,
                TABLE_NAME,
                _ID,
                CL_ID_PROFILO,
                CL_PUNTI,
                CL_EURO,
                CL_ID_RAGGRUPAMENTO
        );
    }

    // CREATE INDEX
    static String[] createIndex(){
        // Run after createTableScript; INDF014 to INDF016 must not repeat any other index name in
        // the database.
        String[] query = new String[3];
        query[0] = "CREATE INDEX INDF014 ON tb_fidelity_punti_raggrupamento("+_ID+");";
        query[1] = "CREATE INDEX INDF015 ON tb_fidelity_punti_raggrupamento("+CL_ID_PROFILO+");";
        query[2] = "CREATE INDEX INDF016 ON tb_fidelity_punti_raggrupamento("+CL_ID_RAGGRUPAMENTO+");";
        return query;
    }

    /**
     * CL_ID_RAGGRUPAMENTO is third here but last in the table, so cursor positions from a query
     * with this projection follow this array.
     */
    String[] COLUMNS = new String[]{_ID,
            CL_ID_PROFILO,
            CL_ID_RAGGRUPAMENTO,
            CL_PUNTI,
            CL_EURO
    };
}
