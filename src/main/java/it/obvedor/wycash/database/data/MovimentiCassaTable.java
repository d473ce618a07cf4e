/*
 * Maps the cash-movement table, which records an operation, a date, an amount, a type and a
 * printed flag. It provides the creation script, an explicit SELECT, a cursor mapping to
 * MovimentiCassa, ContentValues for a new movement, and indexes. Indexes are created after the
 * table, and reads pair select() with cursor().
 */
package it.obvedor.wycash.database.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import it.obvedor.wycash.models.MovimentiCassa;

import java.text.MessageFormat;

interface MovimentiCassaTable extends BaseColumns {
    String TABLE_NAME = "tb_movimenti_cassa";
    String CL_OPERAZIONE = "operazione";
    String CL_DATA = "data";
    String CL_VALORE = "valore";
    String CL_TIPO = "tipo";
    String CL_RF_PRINTED = "rf_printed";


    static String[] COLUMNS = {
            _ID,CL_OPERAZIONE,CL_VALORE,CL_DATA,CL_TIPO,CL_RF_PRINTED
    };

    /**
     * The arguments follow COLUMNS: operazione TEXT, valore DOUBLE, data TEXT, tipo TEXT and
     * rf_printed INTEGER. None has a default, so every insert must supply all five; cv() does.
     */
    static String createTableScript() {
        return MessageFormat.format("CREATE TABLE {0} (" +
                        "{1} INTEGER PRIMARY KEY AUTOINCREMENT,"+
                        "{2} TEXT NOT NULL,"+
                        "{3} DOUBLE NOT NULL, "+
                        "{4} TEXT NOT NULL,"+
                        "{5} TEXT NOT NULL, "+
                        "{6} INTEGER NOT NULL);",
                TABLE_NAME,_ID,CL_OPERAZIONE,CL_VALORE,
                CL_DATA,CL_TIPO,CL_RF_PRINTED);
    }

    /**
     * Lists the six columns explicitly in an order different from COLUMNS. This works because
     * cursor() looks them up by name, but any column added to the table must also be added here,
     * or cursor() cannot read it.
     */
    static StringBuilder select() {
        StringBuilder _sql = new StringBuilder("SELECT ");
        _sql.append(_ID).append(",");
        _sql.append(CL_OPERAZIONE).append(",");
        _sql.append(CL_DATA).append(",");
        _sql.append(CL_TIPO).append(",");
        _sql.append(CL_VALORE).append(",");
        _sql.append(CL_RF_PRINTED).append(" FROM ");
        _sql.append(TABLE_NAME);
        return _sql;
    }

    static MovimentiCassa cursor(Cursor cr) {
        return new MovimentiCassa(
                cr.getInt(cr.getColumnIndexOrThrow(_ID)),
                cr.getString(cr.getColumnIndexOrThrow(CL_OPERAZIONE)),
                cr.getString(cr.getColumnIndexOrThrow(CL_DATA)),
                cr.getString(cr.getColumnIndexOrThrow(CL_TIPO)),
                cr.getDouble(cr.getColumnIndexOrThrow(CL_VALORE)),
                cr.getInt(cr.getColumnIndexOrThrow(CL_RF_PRINTED))
        );
    }

    /**
     * Sets no _id and always sets rf_printed to 0, so it describes a new, unprinted movement.
     * Using it for an update would reset an already printed movement to 0.
     */
    static ContentValues cv(MovimentiCassa _mov_cassa) {
        ContentValues cv = new ContentValues();
        cv.put(CL_OPERAZIONE,_mov_cassa.getOperazione());
        cv.put(CL_VALORE,_mov_cassa.getValore());
        cv.put(CL_DATA,_mov_cassa.getData());
        cv.put(CL_TIPO,_mov_cassa.getTipo());
        cv.put(CL_RF_PRINTED,0);
        return cv;
    }

    /**
     * Indexes the key, operation, date, type and printed flag. Run these only after
     * createTableScript has created the table.
     */
    static String[] createIndex() {
        return new String[]{
                "CREATE INDEX INDGE007 ON "+TABLE_NAME+"("+_ID+");",
                "CREATE INDEX INDGE008 ON "+TABLE_NAME+"("+CL_OPERAZIONE+");",
                "CREATE INDEX INDGE009 ON "+TABLE_NAME+"("+CL_DATA+");",
                "CREATE INDEX INDGE010 ON "+TABLE_NAME+"("+CL_TIPO+");",
                "CREATE INDEX INDGE011 ON "+TABLE_NAME+"("+CL_RF_PRINTED+");"
        };
    }
}
