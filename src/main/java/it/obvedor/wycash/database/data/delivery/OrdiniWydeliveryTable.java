/*
 * Defines tb_ordini_wydelivery through 31 column constants plus the inherited _ID, a CREATE TABLE
 * statement with 33 placeholders (0 is the table name) and a projection naming all 32 columns in
 * table order. The format arguments and COLUMNS share one order, so COLUMNS[i] always names the
 * column of placeholder i+1. No index statements are given for this table.
 */
package it.obvedor.wycash.database.data.delivery;

import android.provider.BaseColumns;

import java.text.MessageFormat;

public interface OrdiniWydeliveryTable extends BaseColumns {

    String TABLE_NAME = "tb_ordini_wydelivery";

    String CL_STATO = "stato";
    String CL_ID_CLIENTE_REMOTO = "id_client_remoto";
    String CL_NOME = "nome";
    String CL_COGNOME = "cognome";
    String CL_EMAIL = "email";
    String CL_TELEFONO = "telefono";
    String CL_INDIRIZZO_CONSEGNA = "indirizzo_consegna";
    String CL_DATA_CONSEGNA = "data_consegna";
    String CL_ORA_CONSEGNA = "ora_consegna";
    String CL_IMPORTO_CONSEGNA = "importo_consegna";
    String CL_TOTALE_NETTO = "totale_netto";
    String CL_TOTALE = "totale";
    String CL_IMPORTO_SCONTO_COUPON = "importo_sconto_coupon";
    String CL_TIPO_CONSEGNA = "tipo_consegna";
    String CL_TIPO_PAGAMENTO = "tipo_pagamento";
    String CL_CODICE_COUPON = "codice_coupon";
    String CL_NOTE = "note";

    /**
     * These columns fill placeholders 19 to 23; latitude and longitude are DOUBLE and the other
     * three are TEXT.
     */
    String CL_NOME_CONSEGNA = "nome_consegna";
    String CL_COGNOME_CONSEGNA = "cognome_consegna";
    String CL_LATITUDINE_COSEGNA = "latitudine_consegna";
    String CL_LONGITUDINE_CONSEGNA = "longitudine_consegna";
    String CL_INDIRIZZO_TWO_CONSEGNA = "indirizzo_two_consegna";

    String CL_SCONTO_PERC_SERVIZIO = "sconto_perc_servizio";
    String CL_IMPORTO_SCONTO_SERVIZIO = "importo_sconto_servizio";

    /**
     * CL_CREATED and CL_MODIFIED are the only columns with a default: CURRENT_TIMESTAMP, which
     * SQLite fills with the UTC time of the insert. Every other non-key column is NOT NULL with no
     * default, so an insert must supply all 29 of them or it fails.
     */
    String CL_PRINTED = "printed";
    String CL_CREATED = "created";
    String CL_MODIFIED = "modified";
    String CL_DATA_ORDINE = "data_ordine";
    String CL_ID_CLIENTE_LOCALE = "id_cliente_locale";
    String CL_ID_FIDELITY_LOCALE = "id_fidelity_locale";
    String CL_TIPO_DELIVERY = "tipo_delivery";

    @SuppressWarnings("all")
    static String createTableScript() {
        // Placeholder 1 is INTEGER PRIMARY KEY without AUTOINCREMENT, so it aliases the rowid. A
        // value given on insert is stored as is; when it is omitted, SQLite picks one above the
        // current maximum and may reuse ids of rows deleted from the top. DATE, TIME and DATETIME
        // are not SQLite storage types: they give NUMERIC affinity, so text that does not look
        // like a number is kept as text. CL_DATA_ORDINE at placeholder 29 is declared TEXT, unlike
        // the other date columns.
        String SQL_CREATE_TABLE_ORDINI_DELIVERY = "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY,"+
                "{2} INTEGER NOT NULL,"+
                "{3} INTEGER NOT NULL,"+
                "{4} TEXT NOT NULL,"+
                "{5} TEXT NOT NULL,"+
                "{6} TEXT NOT NULL,"+
                "{7} TEXT NOT NULL,"+
                "{8} TEXT NOT NULL, "+
                "{9} DATE NOT NULL,"+
                "{10} TIME NOT NULL,"+
                "{11} DOUBLE NOT NULL,"+
                "{12} DOUBLE NOT NULL,"+
                "{13} DOUBLE NOT NULL,"+
                "{14} DOUBLE NOT NULL,"+
                "{15} INTEGER NOT NULL,"+
                "{16} INTEGER NOT NULL,"+
                "{17} TEXT NOT NULL,"+
                "{18} TEXT NOT NULL,"+
                "{19} TEXT NOT NULL,"+
                "{20} TEXT NOT NULL,"+
                "{21} DOUBLE NOT NULL,"+
                "{22} DOUBLE NOT NULL,"+
                "{23} TEXT NOT NULL,"+
                "{24} DOUBLE NOT NULL,"+
                "{25} DOUBLE NOT NULL,"+
                "{26} INTEGER NOT NULL,"+
                "{27} DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,"+
                "{28} DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,"+
                "{29} TEXT NOT NULL,"+
                "{30} INTEGER NOT NULL,"+
                "{31} INTEGER NOT NULL,"+
                "{32} INTEGER NOT NULL"+
                ");";

        // The 33 arguments must stay aligned with placeholders 0 to 32. For example, argument 9,
        // CL_DATA_CONSEGNA, gets DATE and argument 10, CL_ORA_CONSEGNA, gets TIME. Adding a column
        // in the middle shifts every later type by one unless the pattern is renumbered. Since
        // MessageFormat treats single quotes as quoting, none may appear in the pattern.
        return MessageFormat.format(SQL_CREATE_TABLE_ORDINI_DELIVERY,
                TABLE_NAME,
                _ID,
                CL_STATO,
                CL_ID_CLIENTE_REMOTO,
                CL_NOME,
                CL_COGNOME,
                CL_EMAIL,
                CL_TELEFONO,
                CL_INDIRIZZO_CONSEGNA,
                CL_DATA_CONSEGNA,
                CL_ORA_CONSEGNA,
                CL_IMPORTO_CONSEGNA,
                CL_TOTALE_NETTO,
                CL_TOTALE,
                CL_IMPORTO_SCONTO_COUPON,
                CL_TIPO_CONSEGNA,
                CL_TIPO_PAGAMENTO,
                CL_CODICE_COUPON,
                CL_NOTE,
                CL_NOME_CONSEGNA,
                CL_COGNOME_CONSEGNA,
                CL_LATITUDINE_COSEGNA,
                CL_LONGITUDINE_CONSEGNA,
                CL_INDIRIZZO_TWO_CONSEGNA,
                CL_SCONTO_PERC_SERVIZIO,
                CL_IMPORTO_SCONTO_SERVIZIO,
                CL_PRINTED,
                CL_CREATED,
                CL_MODIFIED,
                CL_DATA_ORDINE,
                CL_ID_CLIENTE_LOCALE,
                CL_ID_FIDELITY_LOCALE,
                CL_TIPO_DELIVERY
        );
    }

    /**
     * Mirrors the format argument order, so COLUMNS[8] is CL_DATA_CONSEGNA, the column made by
     * placeholder 9, and cursor positions match the table layout.
     */
    String[] COLUMNS = new String[]{_ID,
            CL_STATO,
            CL_ID_CLIENTE_REMOTO,
            CL_NOME,
            CL_COGNOME,
            CL_EMAIL,
            CL_TELEFONO,
            CL_INDIRIZZO_CONSEGNA,
            CL_DATA_CONSEGNA,
            CL_ORA_CONSEGNA,
            CL_IMPORTO_CONSEGNA,
            CL_TOTALE_NETTO,
            CL_TOTALE,
            CL_IMPORTO_SCONTO_COUPON,
            CL_TIPO_CONSEGNA,
            CL_TIPO_PAGAMENTO,
            CL_CODICE_COUPON,
            CL_NOTE,
            CL_NOME_CONSEGNA,
            CL_COGNOME_CONSEGNA,
            CL_LATITUDINE_COSEGNA,
            CL_LONGITUDINE_CONSEGNA,
            CL_INDIRIZZO_TWO_CONSEGNA,
            CL_SCONTO_PERC_SERVIZIO,
            CL_IMPORTO_SCONTO_SERVIZIO,
            CL_PRINTED,
            CL_CREATED,
            CL_MODIFIED,
            CL_DATA_ORDINE,
            CL_ID_CLIENTE_LOCALE,
            CL_ID_FIDELITY_LOCALE,
            CL_TIPO_DELIVERY
    };
}
