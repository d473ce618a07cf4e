/*
 * Defines the gift card table's column names, the full column list and the CREATE TABLE statement
 * built with MessageFormat. Only the schema is described here: no cursor or ContentValues mapping
 * is provided.
 */
package it.obvedor.wycash.database.data;

import android.provider.BaseColumns;

import java.text.MessageFormat;

interface GiftCardTable extends BaseColumns {
    String TABLE_NAME = "tb_giftcard";
    String CL_ID_CASSIERE = "id_cassiere";
    String CL_NOME = "nome";
    String CL_COGNOME = "cognome";
    String CL_NUMBER = "card";
    String CL_ID_PROFILO = "id_profilo";
    String CL_CREATED = "data_censita";
    String CL_EMAIL = "email";
    String CL_IS_LOCK = "bloccata";

    static String[] COLUMNS = {
            _ID,CL_ID_CASSIERE,CL_NOME,CL_COGNOME,CL_NUMBER,CL_ID_PROFILO,CL_CREATED,CL_EMAIL,CL_IS_LOCK
    };

    /**
     * The arguments follow a different order from COLUMNS: {2}–{4} are nome, cognome and card
     * (TEXT), {5} is id_profilo, {6} is id_cassiere, {7} is data_censita, which SQLite fills with
     * the current timestamp when omitted, {8} is email and {9} is bloccata. Edit the template and
     * the argument list together.
     */
    static String createTableScript() {
        return MessageFormat.format(
                "CREATE TABLE {0} " +
                        "({1} INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                        "{2} TEXT NOT NULL, " +
                        "{3} TEXT NOT NULL," +
                        "{4} TEXT NOT NULL, " +
                        "{5} INTGER NOT NULL," +
                        "{6} INTGER NOT NULL," +
                        "{7} DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP," +
                        "{8} TEXT NOT NULL," +
                        "{9} INTEGER NOT NULL);",
                TABLE_NAME,
                _ID,
                CL_NOME,
                CL_COGNOME,
                CL_NUMBER,
                CL_ID_PROFILO,
                CL_ID_CASSIERE,
                CL_CREATED,
                CL_EMAIL,
                CL_IS_LOCK
        );
    }
}
