/*
 * Describes tb_tavolo_conto_associato, whose rows tie an id_tavolo to a numbered entry (nconto)
 * with a description, a state and a mutex value. select and cursor work as a pair: cursor reads
 * columns by position, so it only fits the column order select produces. cursorJs reads the same
 * row by name into a JSONObject that holds four of those fields.
 */
package it.obvedor.wycash.database.data;

import android.database.Cursor;
import android.provider.BaseColumns;

import it.obvedor.wycash.models.risto.Conto;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

interface TavoloContoAssociatoTable extends BaseColumns {
    /**
     * tabella tb_tavolo_conto_associato
     */
    public static final String TABLE_NAME = "tb_tavolo_conto_associato";
    public static final String CL_ID_TAVOLO = "id_tavolo";
    public static final String CL_N_CONTO = "nconto";
    public static final String CL_DESCRIZIONE = "descrizione";
    public static final String CL_ID_CLIENTE = "id_cliente";
    public static final String CL_STATO = "stato";
    public static final String CL_MUTEX = "mutex";
    /**
     * _ID and id_cliente are stored, but neither select nor the two mappers read them.
     */
    String[] COLUMNS= { _ID, CL_ID_TAVOLO, CL_N_CONTO, CL_DESCRIZIONE, CL_ID_CLIENTE, CL_STATO,CL_MUTEX};

    /**
     * id_cliente, stato and mutex all default to 0, so a row inserted with only id_tavolo, nconto
     * and descrizione starts with state 0 and mutex 0.
     */
    public static String createTableScript() {
        return java.text.MessageFormat.format("CREATE TABLE {0}({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} INTEGER NOT NULL, {3} INTEGER NOT NULL, " +
                "{4} TEXT NO NULL,{5} INTEGER NOT NULL DEFAULT 0,{6} INTEGER NOT NULL DEFAULT 0,{7} INTEGER NOT NULL DEFAULT 0);", TABLE_NAME,
                _ID,CL_ID_TAVOLO,CL_N_CONTO,CL_DESCRIZIONE,CL_ID_CLIENTE,CL_STATO,CL_MUTEX);
    }

    /**
     * This column order is a contract with cursor, which reads by index: 0 nconto, 1 descrizione,
     * 2 stato, 3 mutex, 4 id_tavolo. Reordering or inserting a column here means changing cursor
     * as well.
     */
    public static StringBuilder select(){
        StringBuilder sql_builder=null;
        sql_builder=new StringBuilder("SELECT");

        sql_builder.append(" ").append(CL_N_CONTO);
        sql_builder.append(",").append(CL_DESCRIZIONE);
        sql_builder.append(",").append(CL_STATO);
        sql_builder.append(",").append(CL_MUTEX);
        sql_builder.append(",").append(CL_ID_TAVOLO);
        sql_builder.append(" FROM ");
        sql_builder.append(TABLE_NAME);

        return sql_builder;
    }

    /**
     * Passes the values to Conto in the order nconto, id_tavolo, descrizione, stato, mutex; a row
     * with nconto 2, descrizione "A", stato 1, mutex 0 and id_tavolo 7 becomes Conto(2, 7, "A", 1,
     * 0).
     */
    public static Conto cursor(Cursor cursor) {

        return new Conto(cursor.getInt(0),
        cursor.getInt(4),
        cursor.getString(1),
        cursor.getInt(2)
        ,cursor.getInt(3)
        );
    }
    /**
     * Reads by column name, so it fits select() or any query that has these four columns; mutex is
     * left out. The keys IdTavolo, NConto, Descrizione and Stato are what a reader of this object
     * sees, so renaming one changes its format.
     */
    public static JSONObject cursorJs(Cursor cursor) throws JSONException {

        JSONObject object= new JSONObject();
        object.put("IdTavolo",cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_TAVOLO)));
        object.put("NConto",cursor.getInt(cursor.getColumnIndexOrThrow(CL_N_CONTO)));
        object.put("Descrizione",cursor.getString(cursor.getColumnIndexOrThrow(CL_DESCRIZIONE)));
        object.put("Stato",cursor.getInt(cursor.getColumnIndexOrThrow(CL_STATO)));

        return object;
    }

    /**
     * Five statements, INDT008 to INDT012, carry on from TavoliTable's INDT001 to INDT007 so that
     * no index name repeats in the schema.
     */
    public static String[] createIndex() {
        String [] sql_builder= new String[0];

        sql_builder= Arrays.copyOf(sql_builder,sql_builder.length+1);
        sql_builder[sql_builder.length-1]="CREATE INDEX INDT008 ON "+TABLE_NAME+"("+ _ID +");";

        sql_builder= Arrays.copyOf(sql_builder,sql_builder.length+1);
        sql_builder[sql_builder.length-1]="CREATE INDEX INDT009 ON "+TABLE_NAME+"("+ CL_ID_TAVOLO +");";

        sql_builder= Arrays.copyOf(sql_builder,sql_builder.length+1);
        sql_builder[sql_builder.length-1]="CREATE INDEX INDT010 ON "+TABLE_NAME+"("+ CL_STATO +");";

        sql_builder= Arrays.copyOf(sql_builder,sql_builder.length+1);
        sql_builder[sql_builder.length-1]="CREATE INDEX INDT011 ON "+TABLE_NAME+"("+ CL_N_CONTO +");";

        sql_builder= Arrays.copyOf(sql_builder,sql_builder.length+1);
        sql_builder[sql_builder.length-1]="CREATE INDEX INDT012 ON "+TABLE_NAME+"("+ CL_ID_CLIENTE +");";
        return  sql_builder;
    }


}
