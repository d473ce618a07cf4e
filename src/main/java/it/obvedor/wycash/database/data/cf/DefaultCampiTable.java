/*
 * Describes tb_default_campi, which pairs a configuration type with a field, both stored as enum
 * ordinals; it builds the DDL, a seed INSERT and the index statements.
 */
package it.obvedor.wycash.database.data.cf;

import android.provider.BaseColumns;

import it.obvedor.wycash.models.cf.DefultCampiConfigurazione;

import java.text.MessageFormat;

public interface DefaultCampiTable extends BaseColumns {
    String TABLE_NAME = "tb_default_campi",
            CL_TIPOLOGIA = "tipologia",
            CL_CAMPO = "campo";
    String[] COLUMNS = new String[]{_ID, CL_TIPOLOGIA, CL_CAMPO};

    static String createTableScript() {
        String script = "CREATE TABLE {0} ({1} INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,{2} INTEGER NOT NULL,{3} INTEGER NOT NULL);";
        return MessageFormat.format(script, TABLE_NAME, _ID, CL_TIPOLOGIA, CL_CAMPO);
    }

    /**
     * Builds one multi-row INSERT that adds three FIDELITY rows, for NOME, COGNOME and
     * DATANASCITA. The values are ordinals, so reordering those enum constants changes what stored
     * rows mean. String.format's %s prints the ints without grouping separators, whereas
     * MessageFormat would insert them for values above 999.
     */
    static String populatesTable() {
        String script = "INSERT INTO %s(%s,%s) VALUES (%s,%s), (%s,%s),(%s,%s);";
        return String.format(
                script,
                TABLE_NAME, CL_TIPOLOGIA, CL_CAMPO,
                DefultCampiConfigurazione.TipoConfigurazione.FIDELITY.ordinal(), DefultCampiConfigurazione.Campi.NOME.ordinal(),
                DefultCampiConfigurazione.TipoConfigurazione.FIDELITY.ordinal(), DefultCampiConfigurazione.Campi.COGNOME.ordinal(),
                DefultCampiConfigurazione.TipoConfigurazione.FIDELITY.ordinal(), DefultCampiConfigurazione.Campi.DATANASCITA.ordinal()
        );

    }

    static String[] createIndex() {
        String i1 = "CREATE INDEX INDCF011 ON {0}({1});";
        i1 = MessageFormat.format(i1, TABLE_NAME, _ID);

        String i2 = "CREATE INDEX INDCF012 ON {0}({1});";
        i2 = MessageFormat.format(i2, TABLE_NAME, CL_TIPOLOGIA);
        return new String[]{i1, i2};
    }
}
