/*
 * Describes the SQLite table tb_fidelity as string constants and builds the SQL that creates the
 * table and its indexes. The column names feed three places that must stay in step: the COLUMNS
 * projection, the positional arguments of createTableScript and the statements of createIndex.
 * createTableScript has to run before the createIndex statements, because each index names the
 * table and its columns.
 */
package it.obvedor.wycash.database.data.fidelity;

import android.os.Build;
import android.provider.BaseColumns;

import java.text.MessageFormat;

public interface FidelityTable extends BaseColumns {
    String TABLE_NAME ="tb_fidelity";

    String CL_NOME = "nome";
    String CL_COGNOME = "cognome";
    String CL_SESSO = "sesso";
    String CL_DATA_NASCITA = "data_nascita";
    String CL_INDIRIZZO = "indirizzo";
    String CL_CAP = "cap";
    String CL_CITY = "city";
    String CL_PROVINCIA = "provincia";
    String CL_TELEFONO = "phone";
    String CL_EMAIL = "email";
    String CL_ID_CASSIERE = "id_cassiere";
    String CL_ID_PROFESSIONE = "id_professione";
    String CL_NOTE ="note";
    String CL_FIDELITY_CARD = "fidelity_card";
    String CL_COUNTRY_ID = "country_id";
    String CL_ID_PROFILO_FIDELITY = "id_profilo";
    String CL_CREATE = "data_ins";
    String CL_CELLULARE = "cellulare";
    String CL_CONSENSO_MARKETING = "consenso_marketing";
    String CL_IS_LOCK ="bloccata";

    /**
     * Query projection with _ID first and then every CL_ column in declaration order, 21 names in
     * all. It matches the argument order in createTableScript, so a column added to one should go
     * into the other at the same place.
     */
    String[] COLUMNS = new String[]{
            FidelityTable._ID,
            FidelityTable.CL_NOME,
            FidelityTable.CL_COGNOME,
            FidelityTable.CL_SESSO,
            FidelityTable.CL_DATA_NASCITA,
            FidelityTable.CL_INDIRIZZO,
            FidelityTable.CL_CAP,
            CL_CITY,
            FidelityTable.CL_PROVINCIA,
            FidelityTable.CL_TELEFONO,
            FidelityTable.CL_EMAIL,
            FidelityTable.CL_ID_CASSIERE,
            FidelityTable.CL_ID_PROFESSIONE,
            FidelityTable.CL_NOTE,
            FidelityTable.CL_FIDELITY_CARD,
            FidelityTable.CL_COUNTRY_ID,
            FidelityTable.CL_ID_PROFILO_FIDELITY,
            FidelityTable.CL_CREATE,
            FidelityTable.CL_CELLULARE,
            FidelityTable.CL_CONSENSO_MARKETING,
            FidelityTable.CL_IS_LOCK
    };

    /**
     * Returns a CREATE TABLE statement in which MessageFormat puts argument n in place of {n}. {0}
     * is the table name and {1} to {21} are the columns in the order listed below, so a new column
     * needs a new placeholder and argument at the same position. Every column is NOT NULL, and
     * only _ID and CL_CREATE fill themselves (by autoincrement and CURRENT_TIMESTAMP). An insert
     * must therefore give all the other 19 columns, or SQLite rejects the row.
     */
    static String createTableScript() {
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                        "{2} TEXT NOT NULL, " +
                        "{3} TEXT NOT NULL, " +
                        "{4} TEXT NOT NULL," +
                        "{5} TEXT NOT NULL," +
                        "{6} TEXT NOT NULL," +
                        "{7} TEXT NOT NULL," +
                        "{8} TEXT NOT NULL," +
                        "{9} TEXT NOT NULL," +
                        "{10} TEXT NOT NULL," +
                        "{11} TEXT NOT NULL," +
                        "{12} INTEGER NOT NULL," +
                        "{13} INTEGER NOT NULL," +
                        "{14} TEXT NOT NULL,"+
                        "{15} TEXT NOT NULL,"+
                        "{16} TEXT NOT NULL,"+
                        "{17} INTEGER NOT NULL,"+
                        "{18} DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,"+
                        "{19} TEXT NOT NULL,"+
                        "{20} INTEGER NOT NULL,"+
                        "{21} INTEGER NOT NULL"+
                        ");",
                TABLE_NAME,
                FidelityTable._ID,
                CL_NOME,
                CL_COGNOME,
                CL_SESSO,
                CL_DATA_NASCITA,
                CL_INDIRIZZO,
                CL_CAP,
                CL_CITY,
                CL_PROVINCIA,
                CL_TELEFONO,
                CL_EMAIL,
                CL_ID_CASSIERE,
                CL_ID_PROFESSIONE,
                CL_NOTE,
                CL_FIDELITY_CARD,
                CL_COUNTRY_ID,
                CL_ID_PROFILO_FIDELITY,
                CL_CREATE,
                CL_CELLULARE,
                CL_CONSENSO_MARKETING,
                CL_IS_LOCK
        );
    }

    /**
     * Returns the CREATE INDEX statements, to be run in array order after the table exists. None
     * uses IF NOT EXISTS, so running them again on the same database fails at the first name that
     * already exists.
     */
    static String[] createIndex() {
        // From API level 24 the list adds INDF004 and INDF005, indexes on the expressions nome ||
        // ' ' || cognome and cognome || ' ' || nome. SQLite can use them only when a query writes
        // the same expression. Below that level both are left out, so the names jump from INDF003
        // to INDF006 and full-name expressions get no index.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return new String[]{
                    "CREATE INDEX INDF001 ON "+TABLE_NAME+"("+FidelityTable._ID+");",
                    "CREATE INDEX INDF002 ON "+TABLE_NAME+"("+CL_NOME+");",
                    "CREATE INDEX INDF003 ON "+TABLE_NAME+"("+CL_COGNOME+");",
                    "CREATE INDEX INDF004 ON " + TABLE_NAME + "(" + CL_NOME + " || ' ' || " + CL_COGNOME + ");",
                    "CREATE INDEX INDF005 ON " + TABLE_NAME + "(" + CL_COGNOME + " || ' ' || " + CL_NOME + ");",
                    "CREATE INDEX INDF006 ON "+TABLE_NAME+"("+CL_FIDELITY_CARD+");",
                    "CREATE INDEX INDF007 ON "+TABLE_NAME+"("+CL_DATA_NASCITA+");",
                    "CREATE INDEX INDF008 ON "+TABLE_NAME+"("+CL_INDIRIZZO+");",
                    "CREATE INDEX INDF009 ON "+TABLE_NAME+"("+CL_CITY+");",
                    "CREATE INDEX INDF010 ON "+TABLE_NAME+"("+CL_TELEFONO+");",
                    "CREATE INDEX INDF011 ON "+TABLE_NAME+"("+CL_EMAIL+");",
                    "CREATE INDEX INDF012 ON "+TABLE_NAME+"("+CL_ID_PROFILO_FIDELITY+");",
                    "CREATE INDEX INDF013 ON "+TABLE_NAME+"("+CL_IS_LOCK+");"
            };
        else
            return new String[]{
                    "CREATE INDEX INDF001 ON "+TABLE_NAME+"("+FidelityTable._ID+");",
                    "CREATE INDEX INDF002 ON "+TABLE_NAME+"("+CL_NOME+");",
                    "CREATE INDEX INDF003 ON "+TABLE_NAME+"("+CL_COGNOME+");",
                    "CREATE INDEX INDF006 ON "+TABLE_NAME+"("+CL_FIDELITY_CARD+");",
                    "CREATE INDEX INDF007 ON "+TABLE_NAME+"("+CL_DATA_NASCITA+");",
                    "CREATE INDEX INDF008 ON "+TABLE_NAME+"("+CL_INDIRIZZO+");",
                    "CREATE INDEX INDF009 ON "+TABLE_NAME+"("+CL_CITY+");",
                    "CREATE INDEX INDF010 ON "+TABLE_NAME+"("+CL_TELEFONO+");",
                    "CREATE INDEX INDF011 ON "+TABLE_NAME+"("+CL_EMAIL+");",
                    "CREATE INDEX INDF012 ON "+TABLE_NAME+"("+CL_ID_PROFILO_FIDELITY+");",
                    "CREATE INDEX INDF013 ON "+TABLE_NAME+"("+CL_IS_LOCK+");"
            };
    }

}
