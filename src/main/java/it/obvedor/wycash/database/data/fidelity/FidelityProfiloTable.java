/*
 * Defines tb_fidelity_profilo through its column constants, the CREATE TABLE text, three index
 * statements and a projection. Apart from the two TEXT columns and the DOUBLE CL_SCONTO, every
 * column is INTEGER NOT NULL with no default, so an insert must give values for all fifteen
 * non-key columns.
 */
package it.obvedor.wycash.database.data.fidelity;

import android.provider.BaseColumns;

import java.text.MessageFormat;

public interface FidelityProfiloTable extends BaseColumns {

    String TABLE_NAME = "tb_fidelity_profilo";

    String CL_PREFISSO = "prefisso";
    String CL_DESCRIZIONE = "descrizione";
    String CL_SCONTO = "sconto";
    String CL_CALCOLO_PUNTI = "type_calcolo_punti";
    String CL_TIPO_PROFILO = "type_profilo";
    String CL_REPORT_A_FINE_SCONTRINO = "riepilogo_fine_scontrino";

    String CL_ID_ALIQUOTA_GIFT = "id_aliquota";

    String CL_REPORT_AL_RILASCIO = "report_gift";

    String CL_TEMPO_SCADENZA = "periodo_scadenza";
    String CL_INVIO_EMAIL = "invio_email";

    String CL_MARGINE_GUADAGNA_PUNTI = "margini_punti";
    String CL_PROFILO_DEFAULT = "profilo_default";

    String CL_TIPO_UTILIZZO_GIFT = "tipo_utilizzo_gift";
    String CL_SHOW_NUM_CARD = "show_numero_card";
    String CL_GENERATE_RANDOM_NUM = "num_card_random";

    @SuppressWarnings("all")
    static String createTableScript() {
        // Placeholder 2 is CL_DESCRIZIONE and 3 is CL_PREFISSO, the reverse of their declaration
        // order. Both are TEXT, so swapping them in the format call would change only the physical
        // column order. Nothing here makes CL_PROFILO_DEFAULT unique, so the schema allows several
        // rows to hold the same value in it.
        String SQL_CREATE_TABLE_FIDELITY_PROFILO = "CREATE TABLE {0} ({1} INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"+
                "{2} TEXT NOT NULL, "+
                "{3} TEXT NOT NULL, "+
                "{4} DOUBLE NOT NULL,"+
                "{5} INTEGER NOT NULL,"+
                "{6} INTEGER NOT NULL,"+
                "{7} INTEGER NOT NULL,"+
                "{8} INTEGER NOT NULL,"+
                "{9} INTEGER NOT NULL,"+
                "{10} INTEGER NOT NULL,"+
                "{11} INTEGER NOT NULL,"+
                "{12} INTEGER NOT NULL,"+
                "{13} INTEGER NOT NULL,"+
                "{14} INTEGER NOT NULL,"+
                "{15} INTEGER NOT NULL,"+
                "{16} INTEGER NOT NULL"+
                ");";


        // The 17 arguments fill placeholders 0 to 16 in this order, and each column's SQL type
        // comes from its position. For example, CL_TEMPO_SCADENZA lands on placeholder 10 and so
        // is INTEGER.
        return MessageFormat.format(SQL_CREATE_TABLE_FIDELITY_PROFILO,
                TABLE_NAME,
                _ID,
                CL_DESCRIZIONE,
                CL_PREFISSO,
                CL_SCONTO,
                CL_CALCOLO_PUNTI,
                CL_TIPO_PROFILO,
                CL_REPORT_A_FINE_SCONTRINO,
                CL_ID_ALIQUOTA_GIFT,
                CL_REPORT_AL_RILASCIO,
                CL_TEMPO_SCADENZA,
                CL_INVIO_EMAIL,
                CL_MARGINE_GUADAGNA_PUNTI,
                CL_PROFILO_DEFAULT,
                CL_TIPO_UTILIZZO_GIFT,
                CL_SHOW_NUM_CARD,
                CL_GENERATE_RANDOM_NUM
        );
    }

    // CREATE INDEX
    static String[] createIndex(){
        // The indexes cover the key, CL_TIPO_PROFILO and CL_DESCRIZIONE, and must run after the
        // table is created. INDF023 to INDF025 must not clash with the other fidelity index names,
        // such as INDF020 to INDF022 used for tb_fidelity_punti.
        String[] query = new String[3];
        query[0] = "CREATE INDEX INDF023 ON tb_fidelity_profilo("+_ID+");";
        query[1] = "CREATE INDEX INDF024 ON tb_fidelity_profilo("+CL_TIPO_PROFILO+");";
        query[2] = "CREATE INDEX INDF025 ON tb_fidelity_profilo("+CL_DESCRIZIONE+");";
        return query;
    }

    /**
     * Lists all sixteen table columns, but CL_MARGINE_GUADAGNA_PUNTI and CL_PROFILO_DEFAULT come
     * last here while they are at placeholders 12 and 13 in the table, so cursor positions follow
     * this array.
     */
    String[] COLUMNS = new String[]{_ID,
            CL_PREFISSO,
            CL_DESCRIZIONE,
            CL_SCONTO,
            CL_CALCOLO_PUNTI,
            CL_TIPO_PROFILO,
            CL_REPORT_A_FINE_SCONTRINO,
            CL_ID_ALIQUOTA_GIFT,
            CL_REPORT_AL_RILASCIO,
            CL_TEMPO_SCADENZA,
            CL_INVIO_EMAIL,
            CL_TIPO_UTILIZZO_GIFT,
            CL_SHOW_NUM_CARD,
            CL_GENERATE_RANDOM_NUM,
            CL_MARGINE_GUADAGNA_PUNTI,
            CL_PROFILO_DEFAULT
    };
}
