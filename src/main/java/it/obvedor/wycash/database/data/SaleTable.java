/*
 * Defines tb_sale: each row has a description, a cover amount, an id_listino value, a
 * coperto_obbligatorio flag, an active flag and a text configuration. The create script and index
 * statements set the table up; select names every column, and cursor turns one row of that result
 * into a Sala that is always tagged TypeSala.SALA.
 */
package it.obvedor.wycash.database.data;

import android.database.Cursor;
import android.provider.BaseColumns;

import it.obvedor.wycash.models.risto.Sala;

import java.util.Arrays;

interface SaleTable extends BaseColumns{
    /**
     * tabella sala
     */
    public static final String TABLE_NAME = "tb_sale";
    public static final String CL_DESCRIZIONE = "descrizione";
    public static final String CL_COPERTO = "coperto";
    public static final String CL_ID_LISTINO = "id_listino";
    public static final String CL_COPERTO_OBBLIGATORIO = "coperto_obbligatorio";
    public static final String CL_ACTIVE = "attivo";
    public static final String CL_CONF_SALA ="conf_sala";
    /**
     * Same order as both the CREATE TABLE script and select(), although cursor reads by name and
     * does not depend on it.
     */
    String[] COLUMNS = { _ID, CL_DESCRIZIONE,
            CL_COPERTO,CL_ID_LISTINO,CL_COPERTO_OBBLIGATORIO,CL_ACTIVE,CL_CONF_SALA};


    /**
     * coperto_obbligatorio defaults to 0 and attivo to 1, so an insert that omits them yields an
     * active row with coperto_obbligatorio 0; conf_sala has no default and must be supplied.
     */
    public static String createTableScript() {
        return java.text.MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT," +
                "{2} TEXT NOT NULL,{3} DOUBLE NOT NULL,{4} INTEGER NOT NULL," +
                "{5} INTEGER NOT NULL DEFAULT 0,{6} INTEGER NOT NULL DEFAULT 1," +
                "{7} TEXT NOT NULL);", TABLE_NAME, _ID,CL_DESCRIZIONE,CL_COPERTO,CL_ID_LISTINO,
                CL_COPERTO_OBBLIGATORIO,CL_ACTIVE,CL_CONF_SALA);
    }

    /**
     * Lists the columns explicitly instead of using *, and returns a builder so a caller can
     * append a filter, such as one on attivo; any appended clause must start with a space.
     */
    public static StringBuilder select(){
        StringBuilder sql_builder=null;
        sql_builder=new StringBuilder("SELECT");

        sql_builder.append(" ").append(_ID);
        sql_builder.append(",").append(CL_DESCRIZIONE);
        sql_builder.append(",").append(CL_COPERTO);
        sql_builder.append(",").append(CL_ID_LISTINO);
        sql_builder.append(",").append(CL_COPERTO_OBBLIGATORIO);
        sql_builder.append(",").append(CL_ACTIVE);
        sql_builder.append(",").append(CL_CONF_SALA);
        sql_builder.append(" FROM ");
        sql_builder.append(TABLE_NAME);

        return sql_builder;
    }

    /**
     * Every Sala built here gets TypeSala.SALA whatever the row holds, since the table stores no
     * type column. Columns are read by name, so a query lacking one of the seven makes
     * getColumnIndexOrThrow throw.
     */
    public static Sala cursor(Cursor cursor) {

        return new Sala(
         cursor.getInt(cursor.getColumnIndexOrThrow(_ID))
        ,cursor.getString(cursor.getColumnIndexOrThrow(CL_DESCRIZIONE))
        ,cursor.getDouble(cursor.getColumnIndexOrThrow(CL_COPERTO))
        ,cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_LISTINO))
        ,cursor.getInt(cursor.getColumnIndexOrThrow(CL_COPERTO_OBBLIGATORIO))
        ,cursor.getInt(cursor.getColumnIndexOrThrow(CL_ACTIVE))
        ,cursor.getString(cursor.getColumnIndexOrThrow(CL_CONF_SALA))
        , Sala.TypeSala.SALA
        );
    }
    /**
     * Returns four statements in order, INDSA001 to INDSA004, on id, id_listino, description and
     * attivo; each must run after the table exists.
     */
    public static String[] createIndex() {
        String [] sql_builder= new String[0];

        sql_builder= Arrays.copyOf(sql_builder,sql_builder.length+1);
        sql_builder[sql_builder.length-1]="CREATE INDEX INDSA001 ON "+TABLE_NAME+"("+  _ID+");";

        sql_builder= Arrays.copyOf(sql_builder,sql_builder.length+1);
        sql_builder[sql_builder.length-1]="CREATE INDEX INDSA002 ON "+TABLE_NAME+"("+ CL_ID_LISTINO +");";

        sql_builder= Arrays.copyOf(sql_builder,sql_builder.length+1);
        sql_builder[sql_builder.length-1]="CREATE INDEX INDSA003 ON "+TABLE_NAME+"("+ CL_DESCRIZIONE +");";

        sql_builder= Arrays.copyOf(sql_builder,sql_builder.length+1);
        sql_builder[sql_builder.length-1]="CREATE INDEX INDSA004 ON "+TABLE_NAME+"("+ CL_ACTIVE +");";
        return  sql_builder;
    }

}
