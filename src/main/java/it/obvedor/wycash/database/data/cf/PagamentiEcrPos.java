/*
 * Describes tb_forme_pagamento_pos, which stores an ECR code with an integer flag, and builds its
 * CREATE TABLE statement and two CREATE INDEX statements.
 */
package it.obvedor.wycash.database.data.cf;

import android.provider.BaseColumns;

import java.text.MessageFormat;

public interface PagamentiEcrPos extends BaseColumns {
    String TABLE_NAME = "tb_forme_pagamento_pos",CL_CODICE_ECR="codice_ecr",CL_POS_DISABLED="pos_disabilitato";
    String[]COLUMNS=new String[]{_ID,CL_CODICE_ECR,CL_POS_DISABLED};

    public static String createTableScript() {
        String script = "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, {2} INTEGER NOT NULL, {3} INTEGER NOT NULL);";
        return MessageFormat.format(script, TABLE_NAME,_ID, CL_CODICE_ECR,CL_POS_DISABLED);
    }

    /**
     * Indexes _ID and the flag column; the ECR code column itself gets no index here.
     */
    static String[] createIndex() {
        String i1 = "CREATE INDEX INDCF021 ON {0}({1});";
        i1 = MessageFormat.format(i1, TABLE_NAME, _ID);

        String i2 = "CREATE INDEX INDCF022 ON {0}({1});";
        i2 = MessageFormat.format(i2, TABLE_NAME, CL_POS_DISABLED);
        return new String[]{i1, i2};
    }
}
