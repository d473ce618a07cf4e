/*
 * Describes the tb_venban_annullati table, whose rows hold a date, a total, a piece count, an
 * annulled-receipt count, a sync flag, a cashier id, a printed flag, a type and a receipt date.
 * The two static methods give the statements that create the table and index it.
 */
package it.obvedor.wycash.database.data.vendita;

import android.provider.BaseColumns;

import java.text.MessageFormat;

public interface VenbanAnnullatiTable extends BaseColumns {
    String TABLE_NAME = "tb_venban_annullati";
    String CL_DATA = "data";
    /**
     * The constant carries a leading space; SQL ignores it inside CREATE TABLE, so the column is
     * created as totale.
     */
    String CL_TOTALE = " totale";
    String CL_TOTALE_PEZZI = "totale_pezzi";
    String CL_SCONTRINI_ANNULLATI = "scontrini_annullati";
    String CL_SYNC = "sync";
    String CL_ID_CASSIERE = "id_cassiere";
    String CL_RF_PRINTED = "rf_printed";
    String CL_TIPO = "tipo";
    String CL_DATA_SCONTRINO = "data_scontrino";

    String[] COLUMNS = new String[]{_ID, CL_DATA, CL_TOTALE, CL_TOTALE_PEZZI, CL_SCONTRINI_ANNULLATI, CL_SYNC, CL_ID_CASSIERE, CL_RF_PRINTED, CL_TIPO, CL_DATA_SCONTRINO};

    static String createTableScript() {
        // Only the two date columns may be NULL; every other data column is NOT NULL without a
        // default, so each insert must supply the totals, counts, sync flag, cashier, printed flag
        // and type.
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "{2} DATETIME, " +
                        "{3} DOUBLE NOT NULL," +
                        "{4} DOUBLE NOT NULL," +
                        "{5} INTEGER NOT NULL," +
                        "{6} INTEGER NOT NULL," +
                        "{7} INTEGER NOT NULL," +
                        "{8} INTEGER NOT NULL," +
                        "{9} TEXT NOT NULL," +
                        "{10} DATETIME)",
                TABLE_NAME,
                _ID,
                CL_DATA,
                CL_TOTALE,
                CL_TOTALE_PEZZI,
                CL_SCONTRINI_ANNULLATI,
                CL_SYNC,
                CL_ID_CASSIERE,
                CL_RF_PRINTED, CL_TIPO,
                CL_DATA_SCONTRINO);
    }

    /**
     * Indexes support lookups by date and by sync state.
     */
    static String[] createIndex() {
        return new String[]{
                ("CREATE INDEX INDVE033 ON " + TABLE_NAME + "(" + CL_DATA + ");"),
                ("CREATE INDEX INDVE034 ON " + TABLE_NAME + "(" + CL_SYNC + ");")
        };
    }


}
