/*
 * Maps customer destinations to their table through a creation statement, a SELECT * builder, a
 * row reader that looks columns up by name to produce a Destinazione, and a ContentValues builder
 * for writes. Each row links to a customer through id_cliente. The reader does not return that
 * column, so the caller must already know the owner, and cv() takes it as a separate argument.
 */
package it.obvedor.wycash.database.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.models.customer.Destinazione;

import java.text.MessageFormat;

interface DestinazioniClientiTable extends BaseColumns {
    String TABLE_NAME = "tb_destinazioni_clienti";
    String CL_ID_CLIENTE = "id_cliente";
    String CL_RAGIONE_SOCIALE = "ragione_sociale";
    String CL_INDIRIZZO = "indirizzo";
    String CL_CAP = "cap";
    String CL_PROVINCIA = "provincia";
    String CL_CITTA = "city";
    String CL_NOTE = "note";
    String CL_PREDEFINITO = "predefinito";
    String CL_CREATED = "created";
    String CL_MODIFIED = "modified";

    String[] COLUMNS = new String[]{
            _ID,
            CL_ID_CLIENTE,
            CL_RAGIONE_SOCIALE,
            CL_INDIRIZZO,
            CL_CAP,
            CL_PROVINCIA,
            CL_CITTA,
            CL_NOTE,
            CL_PREDEFINITO,
            CL_CREATED,
            CL_MODIFIED
    };

    /**
     * Script a creazione tabella tb_destinazioni_clienti.
     *
     * @return the string
     */
    static String createTableScript() {
        // Each destination needs an owning id_cliente and non-null text fields. predefinito
        // defaults to 0, while created and modified must be supplied, and cv() supplies both.
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} INTEGER NOT NULL, {3} TEXT NOT NULL,{4} TEXT NOT NULL, {5} TEXT NOT NULL, {6} TEXT NOT NULL, {7} TEXT NOT NULL,{8} TEXT NOT NULL,{9} INTEGER NOT NULL DEFAULT 0, {10} DATETIME NOT NULL, {11} DATETIME NOT NULL);", TABLE_NAME, _ID, CL_ID_CLIENTE, CL_RAGIONE_SOCIALE, CL_INDIRIZZO, CL_CAP, CL_PROVINCIA, CL_CITTA, CL_NOTE, CL_PREDEFINITO, CL_CREATED, CL_MODIFIED);
    }

    static StringBuilder select() {
        StringBuilder srStmt = new StringBuilder();
        // Selects every column. Because cursor() looks columns up by name, the order that SELECT *
        // returns does not matter, and a caller can append its own WHERE clause to the builder.
        srStmt.append("SELECT * FROM ").append(TABLE_NAME);
        return srStmt;
    }

    static Destinazione cursor(Cursor c) {
        return new Destinazione(
                c.getInt(c.getColumnIndexOrThrow(DestinazioniClientiTable._ID)),
                c.getShort(c.getColumnIndexOrThrow(DestinazioniClientiTable.CL_PREDEFINITO)) == 1,
                c.getString(c.getColumnIndexOrThrow(DestinazioniClientiTable.CL_RAGIONE_SOCIALE)),
                c.getString(c.getColumnIndexOrThrow(DestinazioniClientiTable.CL_INDIRIZZO)),
                c.getString(c.getColumnIndexOrThrow(DestinazioniClientiTable.CL_CAP)),
                c.getString(c.getColumnIndexOrThrow(DestinazioniClientiTable.CL_PROVINCIA)),
                c.getString(c.getColumnIndexOrThrow(DestinazioniClientiTable.CL_CITTA)),
                c.getString(c.getColumnIndexOrThrow(DestinazioniClientiTable.CL_NOTE)));
    }

    static ContentValues cv(long idCliente, Destinazione destinazione) {
        ContentValues cv = new ContentValues();
        // A positive id is written so the row keeps that key, so id 7 targets row 7. A zero or
        // negative id is left out, and AUTOINCREMENT assigns a new key on insert.
        if (destinazione.getId() > 0) {
            cv.put(DestinazioniClientiTable._ID, destinazione.getId());
        }
        cv.put(DestinazioniClientiTable.CL_ID_CLIENTE, idCliente);
        cv.put(DestinazioniClientiTable.CL_RAGIONE_SOCIALE, destinazione.getDescrizione());
        cv.put(DestinazioniClientiTable.CL_INDIRIZZO, destinazione.getIndirizzo());
        cv.put(DestinazioniClientiTable.CL_CAP, destinazione.getCap());
        cv.put(DestinazioniClientiTable.CL_PROVINCIA, destinazione.getProvincia());
        cv.put(DestinazioniClientiTable.CL_CITTA, destinazione.getCitta());
        cv.put(DestinazioniClientiTable.CL_NOTE, destinazione.getNote());
        cv.put(DestinazioniClientiTable.CL_PREDEFINITO, destinazione.isPredefinito() ? 1 : 0);
        // Both date columns receive the same DateController.internToday() value on every call.
        cv.put(DestinazioniClientiTable.CL_MODIFIED, DateController.internToday());
        cv.put(DestinazioniClientiTable.CL_CREATED, DateController.internToday());
        return cv;
    }
}
