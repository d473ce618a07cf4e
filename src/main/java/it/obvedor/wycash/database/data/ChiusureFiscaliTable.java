/*
 * Holds the schema of the fiscal closures table: its column names, the list of all columns in
 * creation order and the CREATE TABLE statement.
 */
package it.obvedor.wycash.database.data;

import android.provider.BaseColumns;

import java.text.MessageFormat;

interface ChiusureFiscaliTable extends BaseColumns {
    String TABLE_NAME = "tb_chiusure_fiscali";
    String CL_DATA = "data";
    String CL_ZCLOSURE = "zclosure";
    String CL_STATUS = "status";
    String CL_DATA_TRASMISSIONE = "data_trasmissione";
    String CL_ID_TRAMISSIONE = "id_trasmissione";
    String[] COLUMNS = new String[]{
            _ID,
            CL_DATA,
            CL_ZCLOSURE,
            CL_STATUS,
            CL_DATA_TRASMISSIONE,
            CL_ID_TRAMISSIONE,
    };

    /**
     * Every column except the key is NOT NULL, so an insert must supply data, zclosure, status,
     * data_trasmissione and id_trasmissione; zclosure, status and id_trasmissione are stored as
     * INTEGER.
     */
    static String createTableScript() {
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} TEXT NOT NULL,{3} INTEGER NOT NULL,{4} INTEGER NOT NULL,{5} TEXT NOT NULL,{6} INTEGER NOT NULL);", TABLE_NAME, _ID, CL_DATA, CL_ZCLOSURE, CL_STATUS, CL_DATA_TRASMISSIONE, CL_ID_TRAMISSIONE);
    }

}
