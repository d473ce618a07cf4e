/*
 * Defines the stock table's name, columns, creation and index statements, and turns its rows into
 * Scorta objects or JSON. createTableScript and createIndex produce the statements that build the
 * table. select starts a query listing the five columns in COLUMNS order, which callers extend
 * with clauses before reading each row through cursor or cursoJs. Both readers look columns up by
 * name, so the order of columns in the query does not affect them.
 */
package it.obvedor.wycash.database.data.products;

import android.database.Cursor;
import android.provider.BaseColumns;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.models.Scorta;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

public interface ScorteTable extends BaseColumns {
    String TABLE_NAME = "tb_scorte";
    String CL_ID_PRODOTTO = "id_prodotto";
    String CL_QTA_SCORTA = "qta_scorta";
    String CL_QTA_MIN = "qta_min";
    String CL_AVVISA = "avvisa";

    String[] COLUMNS = new String[]{_ID, CL_ID_PRODOTTO, CL_QTA_SCORTA, CL_QTA_MIN, CL_AVVISA};

    static String createTableScript() {
        // MessageFormat treats apostrophes as quote marks, so any single quote added to this
        // pattern must be doubled or the text around it is emitted unformatted.
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "{2} INTEGER NOT NULL," +
                        "{3} DOUBLE NOT NULL DEFAULT 0," +
                        "{4} DOUBLE NOT NULL DEFAULT 0," +
                        "{5} INTEGER NOT NULL DEFAULT 0);",
                TABLE_NAME,
                _ID,
                CL_ID_PRODOTTO,
                CL_QTA_SCORTA,
                CL_QTA_MIN,
                CL_AVVISA);
    }

    /**
     * Returning a StringBuilder lets callers append WHERE or ORDER BY clauses before turning the
     * query into a string.
     */
    static StringBuilder select() {
        return new StringBuilder("SELECT ")
                .append(_ID).append(",")
                .append(CL_ID_PRODOTTO).append(",")
                .append(CL_QTA_SCORTA).append(",")
                .append(CL_QTA_MIN).append(",")
                .append(CL_AVVISA).append(" FROM ")
                .append(TABLE_NAME);
    }

    /**
     * Columns are found by name, so a query lacking any of the five throws
     * IllegalArgumentException from getColumnIndexOrThrow. Values reach Scorta as id, stock,
     * minimum, warning flag, then product id, which is not the COLUMNS order.
     */
    static Scorta cursor(Cursor cursor) {
        return new Scorta(
                cursor.getInt(cursor.getColumnIndexOrThrow(_ID)),
                cursor.getDouble(cursor.getColumnIndexOrThrow(CL_QTA_SCORTA)),
                cursor.getDouble(cursor.getColumnIndexOrThrow(CL_QTA_MIN)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_AVVISA)),
                cursor.getLong(cursor.getColumnIndexOrThrow(CL_ID_PRODOTTO))
        );
    }

    // "Scorta" is the stored quantity minus the given amount, rounded to 3 decimals
    static JSONObject cursoJs(Cursor cursor, double subtract) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // The row id is read with getDouble, so it is stored in the JSON as a Double rather than
        // an integer type.
        jsonObject.put("Id", cursor.getDouble(cursor.getColumnIndexOrThrow(_ID)));
        jsonObject.put("ScortaMin", cursor.getDouble(cursor.getColumnIndexOrThrow(CL_QTA_MIN)));
        jsonObject.put("Scorta", Utils.substract(cursor.getDouble(cursor.getColumnIndexOrThrow(CL_QTA_SCORTA)), subtract, 3));
        jsonObject.put("IdProdotto", cursor.getLong(cursor.getColumnIndexOrThrow(CL_ID_PRODOTTO)));
        // The warning flag is written here as a long, while cursor() reads the same column as an
        // int.
        jsonObject.put("Avvisa", cursor.getLong(cursor.getColumnIndexOrThrow(CL_AVVISA)));
        return jsonObject;
    }


    /**
     * SQLite index names are unique across the whole database, so each name here must differ from
     * those of every other table; the INDPR numbering runs on through the menu-section tables.
     */
    static String[] createIndex() {
        return new String[]{
                ("CREATE INDEX INDPR028 ON " + TABLE_NAME + "(" + _ID + ");"),
                ("CREATE INDEX INDPR029 ON " + TABLE_NAME + "(" + CL_ID_PRODOTTO + ");"),
                ("CREATE INDEX INDPR030 ON " + TABLE_NAME + "(" + CL_QTA_SCORTA + ");")
        };
    }
}
