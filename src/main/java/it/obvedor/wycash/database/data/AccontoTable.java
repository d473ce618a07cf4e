/*
 * Maps the deposit table between SQLite and Acconto objects. createTableScript and createIndex
 * give the SQL that builds the table, contentValues turns a model into a row for insert or update,
 * and cursor rebuilds a model from the current row of a query started with select. All of them use
 * the column-name constants declared here, so renaming one changes the schema, the reads and the
 * writes together.
 */
package it.obvedor.wycash.database.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Build;
import android.provider.BaseColumns;

import it.obvedor.wycash.models.Acconto;

import java.text.MessageFormat;

public interface AccontoTable extends BaseColumns {
    String TABLE_NAME = "tb_acconti";
    String CL_NOME = "nome";
    String CL_COGNOME = "cognome";
    String CL_TELEFONO = "telefono";
    String CL_ID_FIDELITY = "id_fidelity";
    String CL_ID_ASPORTO = "id_asporto";
    String CL_DATA_CREAZIONE = "data_creazione";
    String CL_DATA_MODIFICA = "data_modifica";
    String CL_DATA_SCADENZA = "data_scadenza";
    String CL_NOTE = "note";
    /**
     * ordinale dello stato dell'acconto
     */
    String CL_STATO = "stato";
    String CL_TOTALE = "totale";
    String CL_SALDATO = "saldato";
    /**
     * Lists the columns in schema order, starting with the _id key from BaseColumns, for use as a
     * projection.
     */
    String[] columns = {BaseColumns._ID, CL_NOME, CL_COGNOME, CL_TELEFONO, CL_ID_FIDELITY, CL_ID_ASPORTO, CL_DATA_CREAZIONE, CL_DATA_MODIFICA,
            CL_DATA_SCADENZA, CL_NOTE, CL_STATO, CL_TOTALE, CL_SALDATO};

    /**
     * Each {n} placeholder is replaced by the n-th argument after the pattern, so {0} becomes
     * tb_acconti, {1} becomes _id and {13} becomes saldato. Adding a column therefore means adding
     * a placeholder and an argument in matching positions. Only data_scadenza may be NULL, and
     * stato, totale and saldato fall back to 0 when an insert leaves them out.
     */
    static String createTableScript() {
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "{2} TEXT NOT NULL," +
                        "{3} TEXT NOT NULL," +
                        "{4} TEXT NOT NULL," +
                        "{5} INTEGER NOT NULL," +//fidelity
                        "{6} INTEGER NOT NULL," +//asporto
                        "{7} DATETIME NOT NULL," +
                        "{8} DATETIME NOT NULL ," +
                        "{9} DATETIME," +
                        "{10} TEXT NOT NULL," +
                        "{11} INTEGER NOT NULL DEFAULT 0," +
                        "{12} DOUBLE NOT NULL DEFAULT 0," +
                        "{13} DOUBLE NOT NULL DEFAULT 0);",
                TABLE_NAME,
                BaseColumns._ID,
                CL_NOME,
                CL_COGNOME,
                CL_TELEFONO,
                CL_ID_FIDELITY,
                CL_ID_ASPORTO,
                CL_DATA_CREAZIONE,
                CL_DATA_MODIFICA,
                CL_DATA_SCADENZA,
                CL_NOTE,
                CL_STATO,
                CL_TOTALE,
                CL_SALDATO);
    }

    /**
     * Reads the row the cursor is positioned on and looks each column up by name, so projection
     * order does not matter. getColumnIndexOrThrow throws IllegalArgumentException if the query
     * did not return one of these columns. Values are passed in the constructor's positional
     * order.
     */
    static Acconto cursor(Cursor c) {
        return new Acconto(
                c.getInt(c.getColumnIndexOrThrow(BaseColumns._ID)),
                c.getString(c.getColumnIndexOrThrow(CL_NOME)),
                c.getString(c.getColumnIndexOrThrow(CL_COGNOME)),
                c.getString(c.getColumnIndexOrThrow(CL_TELEFONO)),
                c.getInt(c.getColumnIndexOrThrow(CL_ID_FIDELITY)),
                c.getInt(c.getColumnIndexOrThrow(CL_ID_ASPORTO)),
                c.getString(c.getColumnIndexOrThrow(CL_DATA_CREAZIONE)),
                c.getString(c.getColumnIndexOrThrow(CL_DATA_MODIFICA)),
                c.getString(c.getColumnIndexOrThrow(CL_DATA_SCADENZA)),
                c.getString(c.getColumnIndexOrThrow(CL_NOTE)),
                c.getInt(c.getColumnIndexOrThrow(CL_STATO)),
                c.getDouble(c.getColumnIndexOrThrow(CL_TOTALE)),
                c.getDouble(c.getColumnIndexOrThrow(CL_SALDATO))
        );

    }

    /**
     * _id is not put, so an insert lets AUTOINCREMENT assign the key and an update leaves the key
     * unchanged.
     */
    static ContentValues contentValues(Acconto a) {
        ContentValues cv = new ContentValues();
        cv.put(CL_NOME, a.getNome());
        cv.put(CL_COGNOME, a.getCognome());
        cv.put(CL_TELEFONO, a.getTelefono());
        cv.put(CL_ID_FIDELITY, a.getIdFidelity());
        cv.put(CL_ID_ASPORTO, a.getIdAsporto());
        cv.put(CL_DATA_CREAZIONE, a.getDataCreazione());
        cv.put(CL_DATA_MODIFICA, a.getDataModifica());
        cv.put(CL_DATA_SCADENZA, a.getDataScadenza());
        cv.put(CL_NOTE, a.getNote());
        // The state is stored as its enum ordinal, and cursor reads it back as an int, so
        // reordering the enum's constants would change the meaning of rows already saved.
        cv.put(CL_STATO, a.getStato().ordinal());
        cv.put(CL_TOTALE, a.getTotale());
        cv.put(CL_SALDATO, a.getSaldato());
        return cv;
    }

    /**
     * Returned as a StringBuilder so callers can append WHERE or ORDER BY clauses.
     */
    static StringBuilder select() {
        return new StringBuilder("SELECT * FROM ").append(TABLE_NAME);
    }

    static String[] createIndex() {
        String indexs[] = null;
        // From API 24 (N) on, two extra indexes are created on the concatenated expressions nome
        // || ' ' || cognome and cognome || ' ' || nome. Older devices get only the five
        // plain-column indexes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            indexs = new String[]{
                    "CREATE INDEX INDACC01 ON " + TABLE_NAME + "(" + BaseColumns._ID + ");",
                    "CREATE INDEX INDACC02 ON " + TABLE_NAME + "(" + CL_COGNOME + ");",
                    "CREATE INDEX INDACC03 ON " + TABLE_NAME + "(" + CL_NOME + " || ' ' || " + CL_COGNOME + " );",
                    "CREATE INDEX INDACC04 ON " + TABLE_NAME + "(" + CL_COGNOME + " || ' ' || " + CL_NOME + " );",
                    "CREATE INDEX INDACC05 ON " + TABLE_NAME + "(" + CL_NOME + ");",
                    "CREATE INDEX INDACC06 ON " + TABLE_NAME + "(" + CL_DATA_CREAZIONE + ");",
                    "CREATE INDEX INDACC07 ON " + TABLE_NAME + "(" + CL_DATA_SCADENZA + ");",
            };
        } else
            indexs = new String[]{
                    "CREATE INDEX INDACC01 ON " + TABLE_NAME + "(" + BaseColumns._ID + ");",
                    "CREATE INDEX INDACC02 ON " + TABLE_NAME + "(" + CL_COGNOME + ");",
                    "CREATE INDEX INDACC05 ON " + TABLE_NAME + "(" + CL_NOME + ");",
                    "CREATE INDEX INDACC06 ON " + TABLE_NAME + "(" + CL_DATA_CREAZIONE + ");",
                    "CREATE INDEX INDACC07 ON " + TABLE_NAME + "(" + CL_DATA_SCADENZA + ");",
            };
        return indexs;
    }
}
