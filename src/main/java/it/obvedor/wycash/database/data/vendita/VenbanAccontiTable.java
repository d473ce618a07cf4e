/*
 * Describes a link table that joins acconto ids to venban ids, with its creation statement, a
 * catch-all select and its index statements.
 */
package it.obvedor.wycash.database.data.vendita;

import java.text.MessageFormat;

/**
 * Unlike the other tables it has no _ID column: the pair of ids is the primary key, so inserting
 * the same pair twice violates the constraint.
 */
public interface VenbanAccontiTable {
    String TABLE_NAME = "tb_venban_acconti";
    String CL_ID_ACCONTO = "id_acconto";
    String CL_ID_VENBAN = "id_verban";

    String[] COLUMNS = new String[]{CL_ID_ACCONTO, CL_ID_VENBAN};

    static String createTableScript() {
        return MessageFormat.format("CREATE TABLE {0} ({1} INT NOT NULL," +
                        "{2} INT NOT NULL,PRIMARY KEY({1},{2}));",
                TABLE_NAME,
                CL_ID_ACCONTO,
                CL_ID_VENBAN);
    }

    static StringBuilder select() {
        // SELECT * returns the columns in table order: the acconto id, then the venban id.
        return new StringBuilder("SELECT * FROM ").append(TABLE_NAME);

    }

    static String[] createIndex() {
        return new String[]{
                ("CREATE INDEX INDVE038 ON " + TABLE_NAME + "(" + CL_ID_ACCONTO + ");"),
                ("CREATE INDEX INDVE039 ON " + TABLE_NAME + "(" + CL_ID_VENBAN + ");")
        };
    }


}
