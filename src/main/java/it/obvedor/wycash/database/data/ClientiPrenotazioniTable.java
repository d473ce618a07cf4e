/*
 * Describes the booking customers table. It bundles the creation statement, a SELECT of all six
 * columns, a row mapper into ClientePrenotazione and the index statements to run once the table
 * exists. select() and cursor() must stay in step, because the mapper reads columns by position in
 * the exact order select() lists them.
 */
package it.obvedor.wycash.database.data;

import android.database.Cursor;
import android.os.Build;
import android.provider.BaseColumns;

import it.obvedor.wycash.models.customer.ClientePrenotazione;

import java.text.MessageFormat;

interface ClientiPrenotazioniTable extends BaseColumns {
    String TABLE_NAME = "tb_clienti_prenotazioni";
    String CL_NOME = "name";
    String CL_COGNOME = "surname";
    String CL_NOTE = "note";
    String CL_PHONE = "phone";
    String CL_TYPE = "tipo";
    String[] COLUMNS = new String[]{
            _ID,
            CL_NOME,
            CL_COGNOME,
            CL_NOTE,
            CL_PHONE,
            CL_TYPE,
    };

    /**
     * Crea lo script di creazione della Tabella
     *
     * @return String
     */
    static String createTableScript() {
        // All five text columns are NOT NULL, so an absent note or phone must be stored as an
        // empty string rather than null.
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,{2} TEXT NOT NULL, {3} TEXT NOT NULL, {4} TEXT NOT NULL, {5} TEXT NOT NULL, {6} TEXT NOT NULL);", TABLE_NAME, _ID, CL_NOME, CL_COGNOME, CL_NOTE, CL_PHONE, CL_TYPE);

    }

    static StringBuilder select() {
        StringBuilder cStmt = new StringBuilder();
        cStmt.append("SELECT ").append(_ID);
        cStmt.append(",").append(CL_NOME);
        cStmt.append(",").append(CL_COGNOME);
        cStmt.append(",").append(CL_NOTE);
        cStmt.append(",").append(CL_PHONE);
        cStmt.append(",").append(CL_TYPE);
        cStmt.append(" FROM ").append(TABLE_NAME);
        return cStmt;
    }

    /**
     * Positions 0 to 5 follow select(): 0 is _id, read as a long, then name, surname, note, phone
     * and tipo, read as strings. Adding or reordering a column in select() shifts every later
     * value.
     */
    static ClientePrenotazione cursor(Cursor c) {
        return new ClientePrenotazione(
                c.getLong(0),
                c.getString(1),
                c.getString(2),
                c.getString(3),
                c.getString(4),
                c.getString(5));
    }

    static String[] createIndex() {
        // From API level N the list adds two expression indexes on name and surname joined by a
        // space, one in each order; earlier releases get only the three single-column indexes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return new String[]{
                    "CREATE INDEX INDCLI010 ON tb_clienti_prenotazioni(_id);",
                    "CREATE INDEX INDCLI011 ON tb_clienti_prenotazioni(surname);",
                    "CREATE INDEX INDCLI012 ON tb_clienti_prenotazioni(name || ' ' || surname );",
                    "CREATE INDEX INDCLI013 ON tb_clienti_prenotazioni(surname || ' ' || name );",
                    "CREATE INDEX INDCLI014 ON tb_clienti_prenotazioni(name);"};
        } else {
            return new String[]{
                    "CREATE INDEX INDCLI010 ON tb_clienti_prenotazioni(_id);",
                    "CREATE INDEX INDCLI011 ON tb_clienti_prenotazioni(surname);",
                    "CREATE INDEX INDCLI014 ON tb_clienti_prenotazioni(name);"};
        }
    }
}
