/*
 * Defines the table of module codes with end dates, and builds its CREATE TABLE and SELECT-all
 * statements.
 */
package it.obvedor.wycash.database.licence;

import android.provider.BaseColumns;

import java.text.MessageFormat;

interface ModulesTable extends BaseColumns {
    String TABLE_NAME = "tb_modules";

    String CL_MODULE_CODE = "module_code";
    String CL_END_DATE = "end_date";

    static String createTableScript() {
        // module_code is the primary key, so each code appears at most once; inserting a duplicate
        // code violates the constraint.
        String format = "CREATE TABLE {0}({1} TEXT PRIMARY KEY NOT NULL,{2} TEXT NOT NULL);";

        // Stringa Finale
        return MessageFormat.format(format, TABLE_NAME, CL_MODULE_CODE, CL_END_DATE);
    }

    static String select() {
        return "SELECT * FROM " + TABLE_NAME;
    }
}
