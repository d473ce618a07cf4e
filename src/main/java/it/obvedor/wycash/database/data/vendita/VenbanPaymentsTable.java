/*
 * Describes the table of payments recorded against venban rows: each row holds a payment-form
 * description, an ECR code, a type, a quantity, a totale and a taglio_minimo amount. The two
 * static methods give the statements that create the table and its indexes.
 */
package it.obvedor.wycash.database.data.vendita;

import android.provider.BaseColumns;

import java.text.MessageFormat;

public interface VenbanPaymentsTable extends BaseColumns {
    String TABLE_NAME = "tb_venban_payments";
    String CL_ID_VENBAN = "id_venban";
    String CL_DESCRIZIONE_FORMA_PAGAMENTO = "forma_pagamento";
    String CL_CODICE_ECR = "codice_ecr";
    String CL_TIPO = "tipo";
    String CL_QTY = "qty";
    String CL_TOTALE = "totale";
    String CL_TAGLIO_MINIMO = "taglio_minimo";

    String[] COLUMNS = new String[]{
            _ID,
            CL_ID_VENBAN,
            CL_DESCRIZIONE_FORMA_PAGAMENTO,
            CL_CODICE_ECR,
            CL_TIPO,
            CL_QTY,
            CL_TOTALE,
            CL_TAGLIO_MINIMO
    };

    static String createTableScript() {
        // Quantity is stored as an integer, while totale and taglio_minimo are doubles; none of
        // the seven data columns has a default, so each insert must set them all.
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT," +
                "{2} INTEGER NOT NULL," +
                "{3} TEXT NOT NULL," +
                "{4} INTEGER NOT NULL," +
                "{5} INTEGER NOT NULL," +
                "{6} INTEGER NOT NULL," +
                "{7} DOUBLE NOT NULL," +
                "{8} DOUBLE NOT NULL);", TABLE_NAME,
                _ID,
                CL_ID_VENBAN,
                CL_DESCRIZIONE_FORMA_PAGAMENTO,
                CL_CODICE_ECR,
                CL_TIPO,
                CL_QTY, CL_TOTALE,
                CL_TAGLIO_MINIMO);
    }


    /**
     * Indexes cover the row id and the lookup of all payments for one venban.
     */
    static String[] createIndex() {
        return new String[]{
                ("CREATE INDEX INDVE026 ON " + TABLE_NAME + "(" + _ID + ");"),
                ("CREATE INDEX INDVE027 ON " + TABLE_NAME + "(" + CL_ID_VENBAN + ");")
        };
    }
}
