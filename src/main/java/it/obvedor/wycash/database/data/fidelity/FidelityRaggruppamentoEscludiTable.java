/*
 * Defines tb_fidelity_escludi_raggrupamento, a two-column link between CL_ID_PROFILO and
 * CL_ID_RAGGRUPAMENTO values, through its CREATE TABLE text, three index statements and a
 * projection in table order.
 */
package it.obvedor.wycash.database.data.fidelity;

import android.provider.BaseColumns;

import java.text.MessageFormat;

public interface FidelityRaggruppamentoEscludiTable extends BaseColumns {

    String TABLE_NAME = "tb_fidelity_escludi_raggrupamento";

    String CL_ID_RAGGRUPAMENTO = "id_raggrupamento";
    String CL_ID_PROFILO = "id_profilo";

    @SuppressWarnings("all")
    static String createTableScript() {
        // Placeholder 2 is CL_ID_PROFILO and 3 is CL_ID_RAGGRUPAMENTO, the reverse of their
        // declaration order. There is no UNIQUE constraint on the pair, so the same pair can be
        // inserted twice.
        String SQL_CREATE_TABLE_FIDELITY_ESCLUDI_RAGGRUPAMENTO = "CREATE TABLE {0} ({1} INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"+
                "{2} INTEGER NOT NULL," +
                "{3} INTEGER NOT NULL "+
                ");";


        return MessageFormat.format(SQL_CREATE_TABLE_FIDELITY_ESCLUDI_RAGGRUPAMENTO,
                TABLE_NAME,
                _ID,
                CL_ID_PROFILO,
                CL_ID_RAGGRUPAMENTO
        );
    }

    // CREATE INDEX
    static String[] createIndex(){
        // Run after the table exists; the names INDF017 to INDF019 must differ from every other
        // index in the database.
        String[] query = new String[3];
        query[0] = "CREATE INDEX INDF017 ON tb_fidelity_escludi_raggrupamento("+_ID+");";
        query[1] = "CREATE INDEX INDF018 ON tb_fidelity_escludi_raggrupamento("+CL_ID_PROFILO+");";
        query[2] = "CREATE INDEX INDF019 ON tb_fidelity_escludi_raggrupamento("+CL_ID_RAGGRUPAMENTO+");";
        return query;
    }

    String[] COLUMNS = new String[]{_ID,
            CL_ID_PROFILO,
            CL_ID_RAGGRUPAMENTO
    };
}
