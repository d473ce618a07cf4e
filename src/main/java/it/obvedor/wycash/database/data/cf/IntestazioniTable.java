/*
 * Describes tb_intestazioni, a table of text lines: seven row columns followed by three groups of
 * five (pie, pienf, piepr). content turns an Intestazione into ContentValues for an insert or
 * update. select builds an explicit column list, and cursor reads the current row back into an
 * Intestazione. COLUMNS and all three methods walk the fields in the same order. Adding a column
 * therefore means changing the constant, COLUMNS, the DDL placeholders, content, select and cursor
 * together.
 */
package it.obvedor.wycash.database.data.cf;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import it.obvedor.wycash.models.cf.Intestazione;

import java.text.MessageFormat;

import org.apache.commons.lang3.StringUtils;

public interface IntestazioniTable  extends BaseColumns {
    String TABLE_NAME="tb_intestazioni",
            CL_ROW1="row1",
            CL_ROW2="row2",
            CL_ROW3="row3",
            CL_ROW4="row4",
            CL_ROW5="row5",
            CL_ROW6="row6",
            CL_ROW7="row7",
            CL_PIE1="pie1",
            CL_PIE2="pie2",
            CL_PIE3="pie3",
            CL_PIE4="pie4",
            CL_PIE5="pie5",
            CL_PIENF1="pienf1",
            CL_PIENF2="pienf2",
            CL_PIENF3="pienf3",
            CL_PIENF4="pienf4",
            CL_PIENF5="pienf5",
            CL_PIEPR1="piepr1",
            CL_PIEPR2="piepr2",
            CL_PIEPR3="piepr3",
            CL_PIEPR4="piepr4",
            CL_PIEPR5="piepr5";

    /**
     * COLUMNS has 23 entries, matching placeholders {1} to {23} in createTableScript.
     */
    String[] COLUMNS = new String[]{_ID,CL_ROW1,CL_ROW2,CL_ROW3,CL_ROW4,CL_ROW5,CL_ROW6,CL_ROW7,CL_PIE1,CL_PIE2,CL_PIE3,CL_PIE4,CL_PIE5,CL_PIENF1,CL_PIENF2,CL_PIENF3,CL_PIENF4,CL_PIENF5,CL_PIEPR1,CL_PIEPR2,CL_PIEPR3,CL_PIEPR4,CL_PIEPR5};

    static String createTableScript() {
        // Every text column is NOT NULL with no default, so each insert must supply all 22 text
        // values.
        String script = "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} TEXT NOT NULL,{3} TEXT NOT NULL,{4} TEXT NOT NULL,{5} TEXT NOT NULL,{6} TEXT NOT NULL,{7} TEXT NOT NULL,{8} TEXT NOT NULL,{9} TEXT NOT NULL,{10} TEXT NOT NULL,{11} TEXT NOT NULL,{12} TEXT NOT NULL,{13} TEXT NOT NULL,{14} TEXT NOT NULL,{15} TEXT NOT NULL,{16} TEXT NOT NULL,{17} TEXT NOT NULL,{18} TEXT NOT NULL,{19} TEXT NOT NULL,{20} TEXT NOT NULL,{21} TEXT NOT NULL,{22} TEXT NOT NULL,{23} TEXT NOT NULL);";
        return MessageFormat.format(script, TABLE_NAME,_ID,CL_ROW1,CL_ROW2,CL_ROW3,CL_ROW4,CL_ROW5,CL_ROW6,CL_ROW7,CL_PIE1,CL_PIE2,CL_PIE3,CL_PIE4,CL_PIE5,CL_PIENF1,CL_PIENF2,CL_PIENF3,CL_PIENF4,CL_PIENF5,CL_PIEPR1,CL_PIEPR2,CL_PIEPR3,CL_PIEPR4,CL_PIEPR5);
    }
    /**
     * Leaves _ID out, so an insert gets a fresh AUTOINCREMENT id and an update keeps the existing
     * one. Each value passes through StringUtils.stripAccents, which removes diacritics; for
     * example, "Caffè Città" becomes "Caffe Citta". stripAccents returns null for null input, and
     * the NOT NULL columns then reject the row, so every getter must return a non-null string,
     * though an empty one is accepted.
     */
    static ContentValues content(Intestazione i){
        ContentValues cv = new ContentValues();
        cv.put(CL_ROW1,StringUtils.stripAccents(i.getRow1()));
        cv.put(CL_ROW2,StringUtils.stripAccents(i.getRow2()));
        cv.put(CL_ROW3,StringUtils.stripAccents(i.getRow3()));
        cv.put(CL_ROW4,StringUtils.stripAccents(i.getRow4()));
        cv.put(CL_ROW5,StringUtils.stripAccents(i.getRow5()));
        cv.put(CL_ROW6,StringUtils.stripAccents(i.getRow6()));
        cv.put(CL_ROW7,StringUtils.stripAccents(i.getRow7()));
        cv.put(CL_PIE1,StringUtils.stripAccents(i.getPie1()));
        cv.put(CL_PIE2,StringUtils.stripAccents(i.getPie2()));
        cv.put(CL_PIE3,StringUtils.stripAccents(i.getPie3()));
        cv.put(CL_PIE4,StringUtils.stripAccents(i.getPie4()));
        cv.put(CL_PIE5,StringUtils.stripAccents(i.getPie5()));
        cv.put(CL_PIENF1,StringUtils.stripAccents(i.getPienf1()));
        cv.put(CL_PIENF2,StringUtils.stripAccents(i.getPienf2()));
        cv.put(CL_PIENF3,StringUtils.stripAccents(i.getPienf3()));
        cv.put(CL_PIENF4,StringUtils.stripAccents(i.getPienf4()));
        cv.put(CL_PIENF5,StringUtils.stripAccents(i.getPienf5()));
        cv.put(CL_PIEPR1,StringUtils.stripAccents(i.getPiepr1()));
        cv.put(CL_PIEPR2,StringUtils.stripAccents(i.getPiepr2()));
        cv.put(CL_PIEPR3,StringUtils.stripAccents(i.getPiepr3()));
        cv.put(CL_PIEPR4,StringUtils.stripAccents(i.getPiepr4()));
        cv.put(CL_PIEPR5,StringUtils.stripAccents(i.getPiepr5()));
        return cv;
    }
    /**
     * Names the 23 columns explicitly, in COLUMNS order, instead of using SELECT *. It ends with
     * FROM and the table name, so callers can append WHERE or ORDER BY.
     */
    static StringBuilder select(){
        return new StringBuilder("SELECT ")
                .append(_ID)
                .append(',')
                .append(CL_ROW1)
                .append(',')
                .append(CL_ROW2)
                .append(',')
                .append(CL_ROW3)
                .append(',')
                .append(CL_ROW4)
                .append(',')
                .append(CL_ROW5)
                .append(',')
                .append(CL_ROW6)
                .append(',')
                .append(CL_ROW7)
                .append(',')
                .append(CL_PIE1)
                .append(',')
                .append(CL_PIE2)
                .append(',')
                .append(CL_PIE3)
                .append(',')
                .append(CL_PIE4)
                .append(',')
                .append(CL_PIE5)
                .append(',')
                .append(CL_PIENF1)
                .append(',')
                .append(CL_PIENF2)
                .append(',')
                .append(CL_PIENF3)
                .append(',')
                .append(CL_PIENF4)
                .append(',')
                .append(CL_PIENF5)
                .append(',')
                .append(CL_PIEPR1)
                .append(',')
                .append(CL_PIEPR2)
                .append(',')
                .append(CL_PIEPR3)
                .append(',')
                .append(CL_PIEPR4)
                .append(',')
                .append(CL_PIEPR5)
                .append(" FROM ")
                .append(TABLE_NAME);
    }
    /**
     * Looks up each column by name with getColumnIndexOrThrow, so it works with select and with
     * any query returning these columns in any order. It throws IllegalArgumentException if a
     * column is missing. Values are passed positionally: id, row1 to row7, then the pie, pienf and
     * piepr groups, each numbered 1 to 5.
     */
    static Intestazione cursor(Cursor cursor){
        return new Intestazione(
                cursor.getInt(cursor.getColumnIndexOrThrow(_ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_ROW1)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_ROW2)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_ROW3)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_ROW4)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_ROW5)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_ROW6)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_ROW7)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_PIE1)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_PIE2)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_PIE3)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_PIE4)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_PIE5)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_PIENF1)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_PIENF2)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_PIENF3)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_PIENF4)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_PIENF5)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_PIEPR1)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_PIEPR2)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_PIEPR3)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_PIEPR4)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_PIEPR5))
        );
    }
    /**
     * Only _ID is indexed; the statement must run after the table is created.
     */
    static String[] createIndex() {
        String i1 = "CREATE INDEX INDCF020 ON {0}({1});";
        i1 = MessageFormat.format(i1, TABLE_NAME, _ID);
        return new String[]{i1};
    }}
