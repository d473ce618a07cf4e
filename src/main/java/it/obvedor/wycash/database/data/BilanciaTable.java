/*
 * Maps scale configurations between SQLite and ModelBilancia. Each row holds a model id, an IP
 * address, a port and a description. createCV and cursor convert in opposite directions over the
 * same four non-key columns, and select gives the base query whose rows cursor reads.
 */
package it.obvedor.wycash.database.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import it.obvedor.wycash.models.modelli.ModelBilancia;

import java.text.MessageFormat;

public interface BilanciaTable extends BaseColumns {

    String TABLE_NAME = "tb_bilancia";
    String CL_MODELLO = "modello"; //modello_bilancia_fk
    String CL_IP = "ip_address";
    String CL_PORTA = "porta";
    String CL_DESCRIZIONE = "descrizione";

    String[] columns = {
            BaseColumns._ID,
            CL_MODELLO,
            CL_IP,
            CL_PORTA,
            CL_DESCRIZIONE
    };

    static String createTableScript() {

        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "{2} INTERGER NOT NULL," +
                        "{3} TEXT NOT NULL," +
                        "{4} INTERGER NOT NULL," +
                        "{5} TEXT NOT NULL);",
                TABLE_NAME,
                BaseColumns._ID,
                CL_MODELLO,
                CL_IP,
                CL_PORTA,
                CL_DESCRIZIONE);
    }

    /**
     * Only the id of the nested base model is stored, and _id is left out, so inserts get a new
     * key from AUTOINCREMENT. If getModelloBaseBilancia returns null, the getId call throws
     * NullPointerException.
     */
    static ContentValues createCV(ModelBilancia bilancia) {
        ContentValues cv = new ContentValues();
        cv.put(CL_MODELLO, bilancia.getModelloBaseBilancia().getId());
        cv.put(CL_IP, bilancia.getIp());
        cv.put(CL_PORTA, bilancia.getPorta());
        cv.put(CL_DESCRIZIONE, bilancia.getDesc());
        return cv;
    }

    /**
     * Reads the stored model id back as a plain int and passes it to the constructor together with
     * the other columns.
     */
    static ModelBilancia cursor(Cursor c) {
        return new ModelBilancia(
                c.getInt(c.getColumnIndexOrThrow(BaseColumns._ID)),
                c.getInt(c.getColumnIndexOrThrow(CL_MODELLO)),
                c.getString(c.getColumnIndexOrThrow(CL_IP)),
                c.getInt(c.getColumnIndexOrThrow(CL_PORTA)),
                c.getString(c.getColumnIndexOrThrow(CL_DESCRIZIONE))
        );
    }

    static String select() {
        // The leading and trailing spaces let callers concatenate a WHERE clause without adding
        // their own separator.
        return MessageFormat.format(" SELECT * FROM {0} ", TABLE_NAME);
    }


}
