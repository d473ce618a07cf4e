/*
 * Stores barcodes linked to products, each with a quantity multiplier, and converts rows back to
 * Barcode objects. createTableScript and createIndex give the SQL, and select is the base query
 * whose rows cursor reads.
 */
package it.obvedor.wycash.database.data;

import android.database.Cursor;
import android.provider.BaseColumns;

import it.obvedor.wycash.models.products.Barcode;

import java.text.MessageFormat;

interface BarcodeTable extends BaseColumns {
    String TABLE_NAME = "tb_barcode";
    String CL_ID_PRODOTTO = "id_prodotto";
    String CL_BARCODE = "barcode";
    String CL_QTY = "qty";//moltiplicatore associato al barcode

    String COLUMNS[] = {
            BaseColumns._ID,
            CL_ID_PRODOTTO,
            CL_BARCODE,
            CL_QTY
    };

    /**
     * id_prodotto and barcode carry no UNIQUE constraint, so one product can have several
     * barcodes, each with its own qty.
     */
    static String createTableScript() {
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "{2} INTEGER NOT NULL, " +
                        "{3} TEXT NOT NULL, " +
                        "{4} DOUBLE NOT NULL);",
                TABLE_NAME,
                BaseColumns._ID,//1
                CL_ID_PRODOTTO,//2->id_prodotto
                CL_BARCODE,//3
                CL_QTY);//4->qty
    }

    /**
     * The barcode index serves lookups by scanned code, and the id_prodotto index serves lookups
     * of every code for one product.
     */
    static String[] createIndex() {
        return new String[]{
                "CREATE INDEX INDBC001 ON " + TABLE_NAME + "(" + CL_BARCODE + ");",
                "CREATE INDEX INDBC002 ON " + TABLE_NAME + "(" + CL_ID_PRODOTTO + ");",
                "CREATE INDEX INDBC003 ON " + TABLE_NAME + "(" + BaseColumns._ID + ");"
        };
    }

    /**
     * Unlike the other table helpers in this package, this returns a plain String, so callers
     * concatenate clauses onto it.
     */
    static String select() {
        return "SELECT * FROM " + TABLE_NAME;
    }

    static Barcode cursor(Cursor c) {
        return new Barcode(c.getInt(c.getColumnIndexOrThrow(BaseColumns._ID)),
                c.getInt(c.getColumnIndexOrThrow(CL_ID_PRODOTTO)),
                c.getString(c.getColumnIndexOrThrow(CL_BARCODE)),
                c.getDouble(c.getColumnIndexOrThrow(CL_QTY))
        );
    }
}
