/*
 * Defines tb_fidelity_punti through its column names, the CREATE TABLE text, three index
 * statements and a four-name projection.
 */
package it.obvedor.wycash.database.data.fidelity;

import android.provider.BaseColumns;

import java.text.MessageFormat;

public interface FidelityPuntiTable extends BaseColumns {

    String TABLE_NAME = "tb_fidelity_punti";

    String CL_ID_FIDELITY = "id_fidelity";
    String CL_PUNTI_TOTALI = "punti_totali";
    String CL_PUNTI_USATI = "punti_usati";
    String CL_DATA_GUADAGNATI = "data_punti_guadagnati";
    String CL_DATA_USATI = "data_punti_usati";

    @SuppressWarnings("all")
    static String createTableScript() {
        // Placeholders 2 to 4 are INTEGER, and 5 and 6 are DATETIME defaulting to
        // CURRENT_TIMESTAMP. An insert therefore needs only CL_ID_FIDELITY, CL_PUNTI_TOTALI and
        // CL_PUNTI_USATI, and both dates get the UTC insert time unless given. Nothing makes
        // CL_ID_FIDELITY unique, so several rows may share one.
        String SQL_CREATE_TABLE_FIDELITY_PUNTI = "CREATE TABLE {0} ({1} INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                "{2} INTEGER NOT NULL, " +
                "{3} INTEGER NOT NULL, " +
                "{4} INTEGER NOT NULL,"+
                "{5} DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,"+
                "{6} DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP"+
                ");";


        return MessageFormat.format(SQL_CREATE_TABLE_FIDELITY_PUNTI,
                TABLE_NAME,
                _ID,
                CL_ID_FIDELITY,
                CL_PUNTI_TOTALI,
                CL_PUNTI_USATI,
                CL_DATA_GUADAGNATI,
                CL_DATA_USATI
        );
    }

    // CREATE INDEX
    static String[] createIndex(){
        // All three indexes are on non-key columns, and they must run after the table exists.
        String[] query = new String[3];
        query[0] = "CREATE INDEX INDF020 ON tb_fidelity_punti("+CL_ID_FIDELITY+");";
        query[1] = "CREATE INDEX INDF021 ON tb_fidelity_punti("+CL_PUNTI_TOTALI+");";
        query[2] = "CREATE INDEX INDF022 ON tb_fidelity_punti("+CL_PUNTI_USATI+");";
        return query;
    }

    /**
     * Leaves out the two date columns, so a query with this projection returns only the key and
     * the three integer columns.
     */
    String[] COLUMNS = new String[]{_ID,
            CL_ID_FIDELITY,
            CL_PUNTI_TOTALI,
            CL_PUNTI_USATI
    };
}
