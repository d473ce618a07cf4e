/*
 * Defines the SQLite table that stores changelog entries, with its CREATE TABLE statement, a
 * SELECT over every column and a mapper from the current cursor row to an UpdateAvailable.
 * select() returns a StringBuilder, so a caller can append WHERE or ORDER BY clauses before
 * running it. cursor() looks columns up by name, so any query that includes the four text columns
 * can feed it.
 */
package it.obvedor.wycash.database.data;

import android.database.Cursor;
import android.provider.BaseColumns;

import it.obvedor.wycash.models.UpdateAvailable;

import java.text.MessageFormat;

interface ChangelogsTable extends BaseColumns {
    String TABLE_NAME = "tb_changelogs";
    String CL_TITOLO = "titolo";
    String CL_VERSIONE = "versione";
    String CL_CHANGELOG = "changelog";
    String CL_CREATED = "created";
    String[] COLUMNS = new String[]{
            _ID,
            CL_TITOLO,
            CL_VERSIONE,
            CL_CHANGELOG,
            CL_CREATED,
    };


    static String createTableScript() {
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, {2} TEXT NOT NULL,{3} TEXT NOT NULL,{4} TEXT NOT NULL,{5} DATETIME NOT NULL);", TABLE_NAME, _ID, CL_TITOLO, CL_VERSIONE, CL_CHANGELOG, CL_CREATED);
    }

    static StringBuilder select() {
        StringBuilder sqlSelect = new StringBuilder();
        sqlSelect.append("SELECT ").append(_ID);
        sqlSelect.append(",").append(CL_TITOLO);
        sqlSelect.append(",").append(CL_VERSIONE);
        sqlSelect.append(",").append(CL_CHANGELOG);
        sqlSelect.append(",").append(CL_CREATED);
        sqlSelect.append(" FROM ").append(TABLE_NAME);
        return sqlSelect;
    }

    /**
     * Reads the current row by column name; getColumnIndexOrThrow throws IllegalArgumentException
     * when a needed column is missing from the result. The two constructor arguments with no
     * matching table column receive an empty string and 0.
     */
    static UpdateAvailable cursor(Cursor cursor) {
        return new UpdateAvailable(cursor.getString(cursor.getColumnIndexOrThrow(CL_TITOLO)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_VERSIONE)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_CHANGELOG)),
                "",
                0,
                cursor.getString(cursor.getColumnIndexOrThrow(CL_CREATED)));
    }
}
