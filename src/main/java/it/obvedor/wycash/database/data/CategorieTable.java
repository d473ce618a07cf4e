/*
 * Maps the tb_categorie table, whose rows carry a description, a button template, two ordering
 * values, two colour integers, a DOUBLE limit, a modification timestamp and a parent id.
 * createTableScript and createIndex give the DDL, select starts a query over every column, and
 * cursor builds a Categoria from the current row together with the ParametriCategorie the caller
 * supplies.
 */
package it.obvedor.wycash.database.data;

import android.database.Cursor;
import android.provider.BaseColumns;

import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.models.cat.ParametriCategorie;

import java.text.MessageFormat;

interface CategorieTable extends BaseColumns {
    String TABLE_NAME = "tb_categorie";
    String CL_DESCRIZIONE = "descrizione";
    String CL_BUTTON_TEMPLATE = "button_template";
    String CL_ORDINAMENTO = "ordinamento";
    String CL_BACKGROUND_COLOR = "background_color";
    String CL_FOREGROUND_COLOR = "foreground_color";
    String CL_LIMITE_IMPORTO = "limite_importo";
    String CL_MODIFIED = "modified";
    String CL_ORDINAMENTO_PRODOTTI = "ordinamento_prodotti";
    String CL_ID_PADRE = "id_padre";

    String[] COLUMNS = new String[]{_ID, CL_DESCRIZIONE, CL_BUTTON_TEMPLATE, CL_ORDINAMENTO, CL_ORDINAMENTO_PRODOTTI, CL_BACKGROUND_COLOR, CL_FOREGROUND_COLOR, CL_LIMITE_IMPORTO, CL_MODIFIED, CL_ID_PADRE};

    /**
     * ordinamento defaults to 99999, so a row inserted without it sorts after any row with a
     * smaller value in ascending order; modified defaults to CURRENT_TIMESTAMP, the insert time in
     * UTC.
     */
    static String createTableScript() {
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT," +
                "{2} TEXT NOT NULL, {3} TEXT NOT NULL," +
                " {4} INTEGER NOT NULL DEFAULT 99999," +
                "{5} INTEGER NOT NULL DEFAULT 0," +
                "{6} INTEGER NOT NULL DEFAULT 0," +
                "{7} INTEGER NOT NULL DEFAULT 0," +
                " {8} DOUBLE NOT NULL DEFAULT 0," +
                "{9} DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP," +
                "{10} INTEGER NOT NULL DEFAULT 0);", TABLE_NAME, _ID, CL_DESCRIZIONE, CL_BUTTON_TEMPLATE, CL_ORDINAMENTO, CL_ORDINAMENTO_PRODOTTI, CL_BACKGROUND_COLOR, CL_FOREGROUND_COLOR, CL_LIMITE_IMPORTO, CL_MODIFIED, CL_ID_PADRE);
    }

    static StringBuilder select() {
        return new StringBuilder("SELECT * FROM ").append(TABLE_NAME);
    }

    /**
     * parametriCategorie comes from the caller, not from the row, and the modified column is not
     * read at all; columns are found by name, so a query missing one throws
     * IllegalArgumentException.
     */
    static Categoria cursor(Cursor cursor, ParametriCategorie parametriCategorie) {
        return new Categoria(
                cursor.getInt(cursor.getColumnIndexOrThrow(_ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_DESCRIZIONE)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_BUTTON_TEMPLATE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ORDINAMENTO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ORDINAMENTO_PRODOTTI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_BACKGROUND_COLOR)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FOREGROUND_COLOR)),
                cursor.getDouble(cursor.getColumnIndexOrThrow(CL_LIMITE_IMPORTO)),
                parametriCategorie,
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_PADRE))
        );
    }

    /**
     * These statements name the table and columns literally rather than through the constants, so
     * renaming a constant means editing these strings too; the trailing comma in the initializer
     * adds no element.
     */
    static String[] createIndex() {
        return new String[]{
                "CREATE INDEX INDCAT001 ON tb_categorie(_id);",
                "CREATE INDEX INDCAT002 ON tb_categorie(descrizione);",
                "CREATE INDEX INDCAT003 ON tb_categorie(id_padre);",
                "CREATE INDEX INDCAT004 ON tb_categorie(ordinamento);",

        };
    }
}
