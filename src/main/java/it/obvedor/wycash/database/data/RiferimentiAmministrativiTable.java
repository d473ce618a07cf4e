/*
 * Describes tb_riferimenti_amministrativi, a table with no _ID key whose rows are tied to a
 * customer only through id_cliente. createTableScript builds it, select reads the three fields the
 * model needs, and cursor maps the current row of that query into a RiferimentoAmministrativo.
 */
package it.obvedor.wycash.database.data;

import android.database.Cursor;
import android.provider.BaseColumns;

import it.obvedor.wycash.models.customer.RiferimentoAmministrativo;

interface RiferimentiAmministrativiTable extends BaseColumns{
    /**
     * tabella tb_riferimenti_amministrativi
     */
    public static final String TABLE_NAME = "tb_riferimenti_amministrativi";
    public static final String CL_ID_CLIENTE = "id_cliente";
    public static final String CL_DESCRIZIONE = "descrizione";
    public static final String CL_RIFERIMENTO = "riferimento";
    public static final String CL_PREDEFINITO = "predefinito";
    public static final String CL_CREATED = "created";
    public static final String CL_MODIFIED = "modified";
    /**
     * COLUMNS leaves out _ID because the table has none; rows are told apart only by their values.
     */
    String[] COLUMNS = { CL_ID_CLIENTE, CL_DESCRIZIONE,
            CL_RIFERIMENTO, CL_PREDEFINITO, CL_CREATED, CL_MODIFIED };

    /**
     * DATETIME is not a native SQLite type; under SQLite's affinity rules these columns get
     * NUMERIC affinity, so the stored format is whatever the inserting code writes.
     */
    public static String createTableScript() {
        return java.text.MessageFormat.format("CREATE TABLE {0} ({1} INTEGER NOT NULL, {2} TEXT NOT NULL,{3} TEXT NOT NULL, {4} INTEGER NOT NULL, {5} DATETIME NOT NULL, {6} DATETIME NOT NULL);", TABLE_NAME, CL_ID_CLIENTE,CL_DESCRIZIONE,CL_RIFERIMENTO,CL_PREDEFINITO,CL_CREATED,CL_MODIFIED);
    }

    /**
     * Returns a finished String rather than a builder, so a filter on id_cliente must be
     * concatenated with a leading space.
     */
    public static String select(){
        StringBuilder sql_builder=null;
        sql_builder= new StringBuilder("SELECT");
        sql_builder.append(" ").append(CL_DESCRIZIONE);
        sql_builder.append(",").append(CL_RIFERIMENTO);
        sql_builder.append(",").append(CL_PREDEFINITO);
        sql_builder.append(" FROM ");
        sql_builder.append(TABLE_NAME);

        return sql_builder.toString();
    }

    /**
     * Needs the cursor on a row that has the three columns of select(). predefinito becomes true
     * only for 1, so 0 or 2 both map to false.
     */
    public static RiferimentoAmministrativo cursor(Cursor cursor) {

        return new RiferimentoAmministrativo(
         cursor.getString(cursor.getColumnIndexOrThrow(CL_DESCRIZIONE))
        ,cursor.getString(cursor.getColumnIndexOrThrow(CL_RIFERIMENTO))
        ,cursor.getInt(cursor.getColumnIndexOrThrow(CL_PREDEFINITO))==1
        );
    }
}
