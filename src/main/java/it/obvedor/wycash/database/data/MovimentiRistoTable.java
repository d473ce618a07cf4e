/*
 * Builds the SQL text and the row mapping for one self-referencing table of open bill rows.
 * COLUMNS fixes a single column order that args, updateTableScript and createInsertScript all
 * follow, so a column added there must also be added to the MessageFormat placeholders, cv and
 * cursor. listIdBySelect walks riferimento links recursively, so a row and everything attached to
 * it can be selected together. createIndex adds the indexes that those lookups and the table, room
 * and bill filters use.
 */
package it.obvedor.wycash.database.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import it.obvedor.wycash.models.MovimentoRisto;

import java.text.MessageFormat;

/**
 * Scripts for tb_movimenti_risto, the open rows of a table's (or the counter's) bill before the
 * sale is closed. A row that belongs to another (variant, comment, menu part) points to it
 * through riferimento; top-level rows hold NULL there.
 */
interface MovimentiRistoTable extends BaseColumns {

    /**
     * Also the target of the foreign key in createTableScript, and the name that updateTableScript
     * prefixes with tmp_.
     */
    String TABLE_NAME = "tb_movimenti_risto";

    String CL_TIPO = "tipo";
    String CL_ID_PRODOTTO = "id_prodotto";
    String CL_DESCRIZIONE_PRODOTTO = "desc_prodotto";
    String CL_ID_IVA = "id_iva";
    String CL_BARCODE = "barcode";
    String CL_SCONTO = "sconto";
    String CL_QTY = "qty";
    String CL_PREZZO = "prezzo";
    String CL_PREZZO_SCONTATO = "prezzo_scontato";
    String CL_TOTALE = "totale";
    String CL_ID_LISTINO = "id_listino";
    String CL_DATAINS = "datains";
    String CL_DATAVAR = "datavar";
    String CL_ID_CASSIERE = "id_cassiere";
    String CL_STAMPATO = "stampato";
    String CL_RIFERIMENTO = "riferimento";
    String CL_INCONTO = "inconto";
    String CL_FIDELITY = "fidelity";
    String CL_NCONTO = "nconto";
    String CL_ID_TAVOLO = "id_tavolo";
    String CL_ID_SALA = "id_sala";
    String CL_TURNO = "turno";
    String CL_TRASMESSO = "trasmesso";
    String CL_REFUND_VRID = "refund_vrid";
    String CL_MATRICOLA_RESO = "matricola_reso";
    String CL_ZCLOSURE_RESO = "zclosure_reso";
    String CL_DATE_RESO = "date_reso";
    String CL_NUMERO_RESO = "numero_reso";
    String CL_EDITABILE = "editabile";
    String CL_ID_SEZIONE_MENU = "id_sezione_menu";
    String CL_EXTRA_MENU = "extra_menu";
    String CL_HAVE_PROMO = "have_promo";
    String CL_ID_CAMERIERE = "id_cameriere";

    /**
     * Every column but _id, in the order of the 33 positions that DBHandler.syncMovimentiRemoti
     * binds into createInsertScript.
     */
    String[] COLUMNS = {
            CL_TIPO, CL_ID_PRODOTTO, CL_DESCRIZIONE_PRODOTTO, CL_ID_IVA, CL_BARCODE, CL_SCONTO, CL_QTY,
            CL_PREZZO, CL_PREZZO_SCONTATO, CL_TOTALE, CL_ID_LISTINO, CL_DATAINS, CL_DATAVAR,
            CL_ID_CASSIERE, CL_STAMPATO, CL_RIFERIMENTO, CL_INCONTO, CL_FIDELITY, CL_NCONTO,
            CL_ID_TAVOLO, CL_ID_SALA, CL_TURNO, CL_TRASMESSO, CL_REFUND_VRID, CL_MATRICOLA_RESO,
            CL_ZCLOSURE_RESO, CL_DATE_RESO, CL_NUMERO_RESO, CL_EDITABILE, CL_ID_SEZIONE_MENU,
            CL_EXTRA_MENU, CL_HAVE_PROMO, CL_ID_CAMERIERE
    };

    /**
     * Placeholder n from 2 on is COLUMNS[n - 2], because args puts the table name and _id first.
     * So {17} is riferimento, the self-referencing foreign key on _id, and {34} is id_cameriere.
     */
    static String createTableScript() {
        // riferimento is the only nullable column: NULL marks a top-level row.
        return MessageFormat.format("CREATE TABLE {0} (" +
                        "{1} INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "{2} TEXT NOT NULL,{3} INTEGER NOT NULL,{4} TEXT NOT NULL,{5} INTEGER NOT NULL," +
                        "{6} TEXT NOT NULL,{7} DOUBLE NOT NULL,{8} DOUBLE NOT NULL,{9} DOUBLE NOT NULL," +
                        "{10} DOUBLE NOT NULL,{11} DOUBLE NOT NULL,{12} INTEGER NOT NULL,{13} TEXT NOT NULL," +
                        "{14} TEXT NOT NULL,{15} INTEGER NOT NULL,{16} INTEGER NOT NULL,{17} INTEGER," +
                        "{18} INTEGER NOT NULL DEFAULT 0,{19} TEXT NOT NULL,{20} INTEGER NOT NULL," +
                        "{21} INTEGER NOT NULL,{22} INTEGER NOT NULL,{23} INTEGER NOT NULL DEFAULT 0," +
                        "{24} INTEGER NOT NULL DEFAULT 0,{25} INTEGER NOT NULL DEFAULT 0," +
                        "{26} TEXT NOT NULL,{27} INTEGER NOT NULL DEFAULT 0," +
                        "{28} TEXT NOT NULL,{29} INTEGER NOT NULL DEFAULT 0," +
                        "{30} INTEGER NOT NULL DEFAULT 1,{31} INTEGER NOT NULL DEFAULT 0," +
                        "{32} INTEGER NOT NULL DEFAULT 0,{33} INTEGER NOT NULL DEFAULT 0," +
                        "{34} INTEGER NOT NULL DEFAULT 0," +
                        "FOREIGN KEY ({17}) REFERENCES {0}({1}));",
                args(TABLE_NAME, _ID));
    }

    /**
     * TABLE_NAME, _ID and then COLUMNS, the placeholder order of the scripts here.
     */
    static Object[] args(String first, String second) {
        // Two slots before the 33 columns, 35 in all. args(TABLE_NAME, _ID) gives {0}
        // tb_movimenti_risto, {1} _id, and {2} tipo through {34} id_cameriere.
        Object[] a = new Object[COLUMNS.length + 2];
        a[0] = first;
        a[1] = second;
        System.arraycopy(COLUMNS, 0, a, 2, COLUMNS.length);
        return a;
    }

    /**
     * Copies the rows of tmp_tb_movimenti_risto, keeping their ids so riferimento links hold; a
     * riferimento of 0 becomes NULL.
     */
    static String updateTableScript() {
        // The INSERT's column list stays plain. In the SELECT list the text "riferimento," is
        // rewritten to "NULLIF(riferimento,0),", which returns NULL for a stored 0 and the value
        // otherwise. This only matches because riferimento is not the last entry of COLUMNS, whose
        // last name has no trailing comma.
        return "INSERT INTO " + TABLE_NAME + " (" + _ID + "," + TextUtils.join(",", COLUMNS) + ") SELECT " + _ID + ","
                + TextUtils.join(",", COLUMNS).replace(CL_RIFERIMENTO + ",", "NULLIF(" + CL_RIFERIMENTO + ",0),")
                + " FROM tmp_" + TABLE_NAME + ";";
    }

    /**
     * Insert with one placeholder per COLUMNS entry, in that order.
     */
    static String createInsertScript() {
        // _id is left out so that AUTOINCREMENT assigns it. nCopies gives 33 question marks joined
        // by commas, one per column.
        return "INSERT INTO " + TABLE_NAME + " (" + TextUtils.join(",", COLUMNS) + ") VALUES ("
                + TextUtils.join(",", java.util.Collections.nCopies(COLUMNS.length, "?")) + ");";
    }

    static StringBuilder select() {
        // No trailing space, so a clause appended to the builder must start with one, e.g. " WHERE
        // nconto = 1".
        return new StringBuilder("SELECT * FROM ").append(TABLE_NAME);
    }

    /**
     * Subquery giving the ids of the rows that match where and of every row hanging from them,
     * at any depth.
     */
    static String listIdBySelect(String where) {
        // The anchor selects the ids matching where, which is pasted in as raw SQL and must be a
        // valid condition on this table. Each recursive step adds the rows whose riferimento
        // equals an id already found. Take row 5, a variant 6 pointing to 5 and a comment 7
        // pointing to 6: a where of _id = 5 yields 5, 6 and 7. The result is a full SELECT, usable
        // on the right side of IN (...).
        return "WITH RECURSIVE tb_rif(id) AS (SELECT " + _ID + " FROM " + TABLE_NAME + " WHERE " + where
                + " UNION ALL SELECT m." + _ID + " FROM " + TABLE_NAME + " m JOIN tb_rif ON m." + CL_RIFERIMENTO
                + " = tb_rif.id) SELECT id FROM tb_rif";
    }

    /**
     * The row with this id and every row hanging from it.
     */
    static String listIdByRif(long id) {
        // For id 5 the anchor condition is "_id = 5"; an id with no row gives an empty result.
        return listIdBySelect(_ID + " = " + id);
    }

    /**
     * Maps a row for insert or update; _id is left out. A riferimento of 0 is stored as NULL.
     */
    static ContentValues cv(MovimentoRisto o) {
        // Values are keyed by the column constants, so they can be put in any order; only the
        // SQL-bound scripts depend on the COLUMNS order.
        ContentValues cv = new ContentValues();
        cv.put(CL_TIPO, o.getTipo());
        cv.put(CL_ID_PRODOTTO, o.getIdProdotto());
        cv.put(CL_DESCRIZIONE_PRODOTTO, o.getDescrizioneProdotto());
        cv.put(CL_ID_IVA, o.getIdIva());
        cv.put(CL_BARCODE, o.getBarcode());
        cv.put(CL_SCONTO, o.getSconto());
        cv.put(CL_QTY, o.getQty());
        cv.put(CL_PREZZO, o.getPrezzo());
        cv.put(CL_PREZZO_SCONTATO, o.getPrezzoScontato());
        cv.put(CL_TOTALE, o.getTotale());
        cv.put(CL_ID_LISTINO, o.getIdListino());
        cv.put(CL_DATAINS, o.getDataIns());
        cv.put(CL_DATAVAR, o.getDataVar());
        cv.put(CL_ID_CASSIERE, o.getIdCassiere());
        cv.put(CL_STAMPATO, o.getStampato());
        // Riferimento 0 means no parent. Storing NULL keeps the foreign key from pointing at an
        // _id 0, which AUTOINCREMENT does not assign.
        cv.put(CL_RIFERIMENTO, o.getRiferimento() == 0 ? null : o.getRiferimento());
        cv.put(CL_INCONTO, o.getInConto());
        cv.put(CL_FIDELITY, o.getFidelity());
        cv.put(CL_NCONTO, o.getnConto());
        cv.put(CL_ID_TAVOLO, o.getIdTavolo());
        cv.put(CL_ID_SALA, o.getIdSala());
        cv.put(CL_TURNO, o.getnTurno());
        cv.put(CL_TRASMESSO, o.getTrasmesso());
        cv.put(CL_REFUND_VRID, o.getRefundedVid());
        cv.put(CL_MATRICOLA_RESO, o.getMatricolaReso());
        cv.put(CL_ZCLOSURE_RESO, o.getzClosureReso());
        cv.put(CL_DATE_RESO, o.getDateReso());
        cv.put(CL_NUMERO_RESO, o.getNumeroReso());
        cv.put(CL_EDITABILE, o.isEditable());
        cv.put(CL_ID_SEZIONE_MENU, o.getIdSezioneMenu());
        cv.put(CL_EXTRA_MENU, o.isExtraMenu());
        cv.put(CL_HAVE_PROMO, o.isHavePromo());
        cv.put(CL_ID_CAMERIERE, o.getIdCameriere());
        return cv;
    }

    /**
     * Reads a row by column name; a NULL riferimento reads as 0.
     */
    static MovimentoRisto cursor(Cursor c) {
        // Every value is looked up by column name, so the SELECT * order does not matter. The
        // arguments follow the MovimentoRisto constructor, not COLUMNS, and getColumnIndexOrThrow
        // throws IllegalArgumentException for a column missing from the query.
        return new MovimentoRisto(c.getLong(c.getColumnIndexOrThrow(_ID)),
                c.getLong(c.getColumnIndexOrThrow(CL_ID_PRODOTTO)),
                c.getInt(c.getColumnIndexOrThrow(CL_ID_IVA)),
                c.getInt(c.getColumnIndexOrThrow(CL_ID_LISTINO)),
                c.getInt(c.getColumnIndexOrThrow(CL_ID_CASSIERE)),
                c.getInt(c.getColumnIndexOrThrow(CL_STAMPATO)),
                c.getLong(c.getColumnIndexOrThrow(CL_RIFERIMENTO)),
                c.getInt(c.getColumnIndexOrThrow(CL_INCONTO)),
                c.getInt(c.getColumnIndexOrThrow(CL_ID_TAVOLO)),
                c.getInt(c.getColumnIndexOrThrow(CL_ID_SALA)),
                c.getString(c.getColumnIndexOrThrow(CL_TIPO)),
                c.getString(c.getColumnIndexOrThrow(CL_DESCRIZIONE_PRODOTTO)),
                c.getString(c.getColumnIndexOrThrow(CL_BARCODE)),
                c.getDouble(c.getColumnIndexOrThrow(CL_SCONTO)),
                c.getDouble(c.getColumnIndexOrThrow(CL_QTY)),
                c.getDouble(c.getColumnIndexOrThrow(CL_PREZZO)),
                c.getDouble(c.getColumnIndexOrThrow(CL_PREZZO_SCONTATO)),
                c.getDouble(c.getColumnIndexOrThrow(CL_TOTALE)),
                c.getString(c.getColumnIndexOrThrow(CL_DATAINS)),
                c.getString(c.getColumnIndexOrThrow(CL_DATAVAR)),
                c.getString(c.getColumnIndexOrThrow(CL_FIDELITY)),
                c.getInt(c.getColumnIndexOrThrow(CL_NCONTO)),
                c.getInt(c.getColumnIndexOrThrow(CL_TURNO)),
                c.getInt(c.getColumnIndexOrThrow(CL_TRASMESSO)),
                c.getString(c.getColumnIndexOrThrow(CL_MATRICOLA_RESO)),
                c.getInt(c.getColumnIndexOrThrow(CL_ZCLOSURE_RESO)),
                c.getString(c.getColumnIndexOrThrow(CL_DATE_RESO)),
                c.getInt(c.getColumnIndexOrThrow(CL_NUMERO_RESO)),
                c.getLong(c.getColumnIndexOrThrow(CL_REFUND_VRID)),
                c.getLong(c.getColumnIndexOrThrow(CL_ID_SEZIONE_MENU)),
                c.getInt(c.getColumnIndexOrThrow(CL_EXTRA_MENU)),
                c.getInt(c.getColumnIndexOrThrow(CL_EDITABILE)),
                c.getInt(c.getColumnIndexOrThrow(CL_ID_CAMERIERE)),
                c.getInt(c.getColumnIndexOrThrow(CL_HAVE_PROMO)));
    }

    /**
     * INDMR002 serves filters on table, room and bill number, in that column order. INDMR003
     * serves the riferimento join of listIdBySelect. Each string is a separate statement, and
     * without IF NOT EXISTS each fails if its index already exists.
     */
    static String[] createIndex() {
        return new String[]{
                "CREATE INDEX INDMR001 ON tb_movimenti_risto(_id);",
                "CREATE INDEX INDMR002 ON tb_movimenti_risto(id_tavolo,id_sala,nconto);",
                "CREATE INDEX INDMR003 ON tb_movimenti_risto(riferimento);",
                "CREATE INDEX INDMR004 ON tb_movimenti_risto(id_prodotto);",
                "CREATE INDEX INDMR005 ON tb_movimenti_risto(tipo);"
        };
    }
}
