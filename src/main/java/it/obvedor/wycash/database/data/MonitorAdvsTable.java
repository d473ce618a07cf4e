/*
 * Defines the table of images rotated on the customer-facing monitor, each with a display timeout
 * and a sort position. Alongside the creation script, base SELECT and row mapping, baseAdv()
 * replaces the table contents with three bundled images, but only on one device model. Callers
 * read rows through select() and cursor().
 */
package it.obvedor.wycash.database.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import it.obvedor.wycash.models.ItemAdvMonitor;
import it.obvedor.wycash.models.WycashModels;

import java.text.MessageFormat;

interface MonitorAdvsTable extends BaseColumns {
    String TABLE_NAME = "tb_monitor_adv";
    String CL_IMAGE = "image";
    String CL_TIMEOUT = "time_out";
    String CL_ORDINAMENTO = "ordinamento";

    static String[] COLUMNS = {
            _ID,CL_IMAGE,CL_TIMEOUT,CL_ORDINAMENTO
    };

    /**
     * time_out defaults to 5 and ordinamento to 0, so an insert with only the image path still
     * satisfies the NOT NULL constraints.
     */
    static String createTableScript() {
        return MessageFormat.format(
                "CREATE TABLE {0} " +
                        "({1} INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "{2} TEXT NOT NULL, " +
                        "{3} INTEGER NOT NULL DEFAULT 5," +
                        "{4} INTEGER NOT NULL DEFAULT 0);",
                TABLE_NAME,
                _ID,
                CL_IMAGE,
                CL_TIMEOUT,
                CL_ORDINAMENTO);
    }

    /**
     * Does nothing on any model other than WYCASH_60_600, and existing rows then stay untouched.
     */
    static void baseAdv(SQLiteDatabase database) {
        if (WycashModels.WYCASH_60_600 == WycashModels.wycashType()) {
            String f1 = "assets/baseadvmonitor/adv1.jpg";
            String f2 = "assets/baseadvmonitor/adv2.jpg";
            String f3 = "assets/baseadvmonitor/adv3.jpg";
            // Removes every row whose id is positive, which covers all AUTOINCREMENT ids, so
            // repeated calls leave exactly the three default images and do not accumulate
            // duplicates.
            database.delete(TABLE_NAME,"_id > 0",null);
            ContentValues cv = new ContentValues();
            // Each image gets a 5 timeout and positions 1, 2 and 3 in file order. A new
            // ContentValues is created for each insert so values do not carry over between rows.
            cv.put(CL_IMAGE,f1);
            cv.put(CL_TIMEOUT,5);cv.put(CL_ORDINAMENTO,1);
            database.insert(TABLE_NAME,null,cv);

            cv = new ContentValues();
            cv.put(CL_IMAGE,f2);
            cv.put(CL_TIMEOUT,5);cv.put(CL_ORDINAMENTO,2);
            database.insert(TABLE_NAME,null,cv);

            cv = new ContentValues();
            cv.put(CL_IMAGE,f3);
            cv.put(CL_TIMEOUT,5);cv.put(CL_ORDINAMENTO,3);
            database.insert(TABLE_NAME,null,cv);
        }
    }

    static StringBuilder select() {
        StringBuilder _sql = new StringBuilder("SELECT ");
        _sql.append("* FROM ");
        _sql.append(TABLE_NAME);
        return _sql;
    }

    static ItemAdvMonitor cursor(Cursor cr) {
        return new ItemAdvMonitor(
                cr.getInt(cr.getColumnIndexOrThrow(_ID)),
                cr.getString(cr.getColumnIndexOrThrow(CL_IMAGE)),
                cr.getInt(cr.getColumnIndexOrThrow(CL_TIMEOUT)),
                cr.getInt(cr.getColumnIndexOrThrow(CL_ORDINAMENTO))
        );
    }
}
