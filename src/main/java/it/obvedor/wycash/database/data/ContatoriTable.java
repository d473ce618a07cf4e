/*
 * Defines the counters table and its CREATE TABLE statement. Each row holds a counter value with
 * its type, an invoice counter date and an invoice series.
 */
package it.obvedor.wycash.database.data;

import android.provider.BaseColumns;

import java.text.MessageFormat;

interface ContatoriTable extends BaseColumns {
    String TABLE_NAME = "tb_contatori";
    String CL_CONTANTORE = "contantore";
    String CL_TIPO_CONTATORE = "tipo_contantore";
    String CL_DATA_CONTATORE_FATTURA = "data_contatore_fattura";
    String CL_SERIE_FATTURA = "serie_fattura";
    String[] COLUMNS = new String[]{
            _ID,
            CL_CONTANTORE,
            CL_TIPO_CONTATORE,
            CL_DATA_CONTATORE_FATTURA,
            CL_SERIE_FATTURA,
    };

    /**
     * Create table script.
     *
     * @return the string
     */
    static String createTableScript() {
        // data_contatore_fattura is the only column declared without NOT NULL, so it alone may be
        // left null on insert; every other column needs a value.
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, {2} INTENGER NOT NULL ,{3} INTENGER NOT NULL ,{4} STRING,{5} TEXT NOT NULL);", TABLE_NAME, _ID, CL_CONTANTORE, CL_TIPO_CONTATORE, CL_DATA_CONTATORE_FATTURA, CL_SERIE_FATTURA);

    }

}
