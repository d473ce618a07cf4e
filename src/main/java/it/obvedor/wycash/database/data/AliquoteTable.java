/*
 * Defines the VAT-rate table. createTableScript builds it, populatesTable fills it with a fixed
 * set of default rates, createIndex adds lookups by id, rate and department, and cursor turns a
 * row from a select query into an AliquotaIva. populatesTable inserts explicit ids 1 to 7, so it
 * succeeds only while none of those ids are already stored.
 */
package it.obvedor.wycash.database.data;

import android.database.Cursor;
import android.provider.BaseColumns;

import it.obvedor.wycash.models.AliquotaIva;

import java.text.MessageFormat;

interface AliquoteTable extends BaseColumns {
    String TABLE_NAME = "tb_aliquote";

    String CL_DESCRIZIONE = "descrizione";
    String CL_ALIQUOTA = "aliquota";
    String CL_REPARTO = "reparto";
    String CL_NATURA = "natura";
    String CL_CLASSIFICAZIONE = "classificazione";

    String[] COLUMNS = {
            BaseColumns._ID,
            CL_DESCRIZIONE,
            CL_ALIQUOTA,
            CL_REPARTO,
            CL_NATURA,
            CL_CLASSIFICAZIONE
    };

    static StringBuilder select() {
        return new StringBuilder("SELECT * FROM ").append(TABLE_NAME);
    }

    static String createTableScript() {
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "{2} TEXT NOT NULL," +
                        "{3} INTEGER NOT NULL, " +
                        "{4} INTEGER NOT NULL," +
                        "{5} TEXT NOT NULL," +
                        "{6} INTEGER NOT NULL);",
                TABLE_NAME,
                BaseColumns._ID,//1
                CL_DESCRIZIONE,//2
                CL_ALIQUOTA,//3
                CL_REPARTO,//4
                CL_NATURA,//5
                CL_CLASSIFICAZIONE);//6
    }

    /**
     * Builds one multi-row INSERT with explicit ids 1 to 7, so running it twice fails on the
     * primary key. Every row gets department 1 and the ordinal of CLASSIFICAZIONE.BENE, and rates
     * are whole percentages: the 'ALIQUOTA 22%' row stores 22. Because the ids are given
     * explicitly, AUTOINCREMENT continues after 7 for later inserts.
     */
    static String populatesTable() {
        //classificazione beni,servizi,ecc ecc
        int tipo_prodotto = AliquotaIva.CLASSIFICAZIONE.BENE.ordinal();

        String sql = "INSERT INTO " + TABLE_NAME + " ("
                + BaseColumns._ID + ","
                + CL_DESCRIZIONE + ","
                + CL_ALIQUOTA + ","
                + CL_REPARTO + ","
                + CL_NATURA + ","
                + CL_CLASSIFICAZIONE + ") VALUES "

                + "(1, 'ALIQUOTA 4%', 4, 1, '',"+tipo_prodotto+"),"

                + "(2, 'ALIQUOTA 10%', 10, 1,'',"+tipo_prodotto+"),"

                + "(3, 'ALIQUOTA 22%', 22, 1,'',"+tipo_prodotto+"),"

                + "(4, 'ESCLUSO ART.15', 0, 1,'N4',"+tipo_prodotto+")," //CL_NATURA
                + "(5, 'ESENTE ART.10', 0, 1,'N4',"+tipo_prodotto+"),"
                + "(6, 'ESCLUSO ART.74', 0, 1,'N4',"+tipo_prodotto+"),"
                + "(7, 'ESENTE TABACCHI', 0, 1,'N4',"+tipo_prodotto+");";

        return sql;

    }

    /**
     * Columns are looked up by name, so a query missing any of the six columns throws
     * IllegalArgumentException.
     */
    static AliquotaIva cursor(Cursor c) {

        return new AliquotaIva(c.getInt(c.getColumnIndexOrThrow(BaseColumns._ID)),
                c.getString(c.getColumnIndexOrThrow(CL_DESCRIZIONE)),
                c.getInt(c.getColumnIndexOrThrow(CL_ALIQUOTA)),
                c.getInt(c.getColumnIndexOrThrow(CL_REPARTO)),
                c.getString(c.getColumnIndexOrThrow(CL_NATURA)),
                c.getInt(c.getColumnIndexOrThrow(CL_CLASSIFICAZIONE)));

    }

    /**
     * Each index covers a single column.
     */
    static String[] createIndex() {
        return new String[]{
                "CREATE INDEX INDIVA01 ON " + TABLE_NAME + "(" + BaseColumns._ID + ");",
                "CREATE INDEX INDIVA02 ON " + TABLE_NAME + "(" + CL_ALIQUOTA + ");",
                "CREATE INDEX INDIVA03 ON " + TABLE_NAME + "(" + CL_REPARTO + ");"
        };
    }

}
