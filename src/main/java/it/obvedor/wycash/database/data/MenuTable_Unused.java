/*
 * Describes a menu table through its column names, creation script and a projection query. The
 * three button constants after the comment are not table columns and are left out of both COLUMNS
 * and the script. Rows store a description, a grouping id, an amount and three audit columns that
 * have database defaults.
 */
package it.obvedor.wycash.database.data;

import android.provider.BaseColumns;

import java.text.MessageFormat;

interface MenuTable_Unused extends BaseColumns {
    String TABLE_NAME = "tb_menu";
    String CL_DESCRIZIONE = "descrizione";
    String CL_ID_RAGGRUPPAMENTO = "id_raggruppamento";
    String CL_IMPORTO = "importo";
    String CL_CREATED = "created";
    String CL_MODIFIED = "modified";
    String CL_UPDATED = "updated";

    //### PARAMETRI NON COSTITUENTI TABELLA
    static String CL_NOT_FOREGROUND_COLOR_BUTTON = "foreground_color_button";
    static String CL_NOT_BACKGROUND_COLOR_BUTTON = "background_color_button";
    static String CL_NOT_IMAGEBUTTON = "imagebutton";


    static String[] COLUMNS = {
            _ID,CL_DESCRIZIONE,CL_ID_RAGGRUPPAMENTO,CL_IMPORTO,CL_CREATED,CL_MODIFIED,CL_UPDATED
    };

    /**
     * created and modified default to the current timestamp, and updated defaults to 1, so an
     * insert only needs the description, the grouping id and the amount.
     */
    static String createTableScript() {
        return MessageFormat.format(
                "CREATE TABLE {0} ("+
                        "{1} INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "{2} TEXT NOT NULL,"+
                        "{3} INTEGER NOT NULL,"+
                        "{4} DOUBLE NOT NULL," +
                        "{5} DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP," +
                        "{6} DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP," +
                        "{7} INTEGER NOT NULL DEFAULT 1);",
                        TABLE_NAME,_ID,CL_DESCRIZIONE,CL_ID_RAGGRUPPAMENTO,CL_IMPORTO,CL_CREATED,CL_MODIFIED,CL_UPDATED
        );
    }

    /**
     * Aliases _id as id, so a cursor over this query exposes the key under id, not _id. It reads
     * only the id, description and amount.
     */
    static String select() {
        return "SELECT "+TABLE_NAME+"._id as id,"+TABLE_NAME+"."+CL_DESCRIZIONE+","+TABLE_NAME+"."+CL_IMPORTO+" FROM "+TABLE_NAME;
    }

}
