/*
 * Defines the SQLite layout of the activation record table as column-name constants, and builds
 * its CREATE TABLE, index and SELECT statements from those names. cursor() turns a row read
 * through select() into an ActivationObject, pairing it with a module map supplied by the caller.
 * createValues() goes the other way, turning an ActivationObject into ContentValues keyed by the
 * same constants. Because every statement and mapping is built from these constants, renaming a
 * column constant changes the schema, the reads and the writes together.
 */
package it.obvedor.wycash.database.licence;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import it.obvedor.wycash.evalue.Modules;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.activation.LiveModules;

import java.text.MessageFormat;
import java.util.HashMap;

interface ActivationTable extends BaseColumns {
    String TABLE_NAME = "tb_activation";

    String TABLE_NAME_OLDNAME = "tb_nactivation";
    String CL_ACTIVATION_CODE = "activation_code";
    String CL_DENOMINAZIONE = "denominazione";
    String CL_PIVA = "piva";
    String CL_CF = "cf";
    String CL_INDIRIZZO = "indirizzo";
    String CL_CIVICO = "civico";
    String CL_CITY = "city";
    String CL_CAP = "cap";
    String CL_PROVINCIA = "provincia";
    String CL_COUNTRY_ID = "country_id";
    String CL_REGIME_FISCALE = "regime_fiscale";
    String CL_PHONE = "phone";
    String CL_FAX = "fax";
    String CL_EMAIL = "email";
    String CL_PEC = "pec";
    String CL_LAST_DATE = "last_date";
    String CL_SETUP_DATE = "setup_date";
    String CL_VERSIONE_TYPE = "versione_type";
    String CL_USERNAME_FATTURAONCLICK = "username_fonclick";
    String CL_PASSWORD_FATTURAONCLICK = "password_fonclick";
    String CL_TRIAL = "trial";
    String CL_MODEL = "model";
    String CL_ACCEPT_LICENCE = "accept_licence";
    /**
     * Holds 18 names, and not last_date, setup_date, versione_type, the two fonclick columns or
     * trial, all of which cursor() reads; a query projected on this array alone would make
     * cursor() throw, so reads go through select(), which returns every column.
     */
    String[] COLUMNS = new String[] {_ID, CL_ACTIVATION_CODE, CL_DENOMINAZIONE, CL_PIVA, CL_CF, CL_INDIRIZZO, CL_CIVICO, CL_CITY, CL_CAP, CL_PROVINCIA, CL_COUNTRY_ID, CL_REGIME_FISCALE, CL_PHONE, CL_FAX, CL_EMAIL, CL_PEC, CL_MODEL, CL_ACCEPT_LICENCE};

    static String createTableScript() {
        // Each placeholder number is the position of an argument in the format call below,
        // counting from 0. For example, {11} is country_id and becomes INTEGER, while {23} is
        // accept_licence and {24} is trial, both INTEGER defaulting to 0. Reordering the arguments
        // moves types and constraints onto other columns. MessageFormat treats a single quote as
        // an escape, so any quote added to this text must be doubled.
        String format = "CREATE TABLE {0}({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} TEXT NOT NULL,{3} TEXT NOT" +
                " NULL,{4} TEXT NOT NULL,{5} TEXT NOT NULL,{6} TEXT NOT " +
                "NULL,{7} TEXT NOT NULL,{8} TEXT NOT NULL,{9} TEXT NOT " +
                "NULL,{10} TEXT NOT NULL,{11} INTEGER NOT NULL,{12} " +
                "TEXT NOT NULL,{13} TEXT NOT NULL,{14} TEXT NOT NULL," +
                "{15} TEXT NOT NULL,{16} TEXT NOT NULL,{17} TEXT NOT " +
                "NULL,{18} TEXT NOT NULL,{19} INTEGER NOT NULL,{20} TEXT NOT " +
                "NULL,{21} TEXT DEFAULT NULL,{22} TEXT DEFAULT NULL,{23} INTEGER NOT NULL DEFAULT 0,{24} INTEGER NOT NULL DEFAULT 0);";
        // Stringa Finale

        return MessageFormat.format(format, TABLE_NAME, _ID, CL_ACTIVATION_CODE, CL_DENOMINAZIONE, CL_PIVA, CL_CF, CL_INDIRIZZO, CL_CIVICO, CL_CITY, CL_CAP, CL_PROVINCIA, CL_COUNTRY_ID, CL_REGIME_FISCALE, CL_PHONE, CL_FAX, CL_EMAIL, CL_PEC, CL_LAST_DATE, CL_SETUP_DATE, CL_VERSIONE_TYPE, CL_USERNAME_FATTURAONCLICK, CL_PASSWORD_FATTURAONCLICK, CL_MODEL, CL_ACCEPT_LICENCE, CL_TRIAL);
    }

    static String select() {
        return String.format("SELECT * FROM %s", TABLE_NAME);
    }

    /**
     * Reads the row the cursor is currently on, so the caller must move the cursor to a valid row
     * first. getColumnIndexOrThrow throws IllegalArgumentException if any named column is missing
     * from the result. The arguments follow the ActivationObject constructor's parameter order,
     * not the order of COLUMNS.
     */
    static ActivationObject cursor(Cursor cursor, HashMap<Modules, LiveModules> moduls) {
        return new ActivationObject(cursor.getInt(cursor.getColumnIndexOrThrow(_ID)), cursor.getString(cursor.getColumnIndexOrThrow(CL_ACTIVATION_CODE)), cursor.getString(cursor.getColumnIndexOrThrow(CL_DENOMINAZIONE)), cursor.getString(cursor.getColumnIndexOrThrow(CL_PIVA)), cursor.getString(cursor.getColumnIndexOrThrow(CL_CF)), cursor.getString(cursor.getColumnIndexOrThrow(CL_INDIRIZZO)), cursor.getString(cursor.getColumnIndexOrThrow(CL_CIVICO)), cursor.getString(cursor.getColumnIndexOrThrow(CL_CITY)), cursor.getString(cursor.getColumnIndexOrThrow(CL_CAP)), cursor.getString(cursor.getColumnIndexOrThrow(CL_PROVINCIA)), cursor.getInt(cursor.getColumnIndexOrThrow(CL_COUNTRY_ID)), cursor.getString(cursor.getColumnIndexOrThrow(CL_REGIME_FISCALE)), cursor.getString(cursor.getColumnIndexOrThrow(CL_PHONE)), cursor.getString(cursor.getColumnIndexOrThrow(CL_FAX)), cursor.getString(cursor.getColumnIndexOrThrow(CL_EMAIL)), cursor.getString(cursor.getColumnIndexOrThrow(CL_PEC)), cursor.getString(cursor.getColumnIndexOrThrow(CL_LAST_DATE)), cursor.getString(cursor.getColumnIndexOrThrow(CL_SETUP_DATE)), cursor.getInt(cursor.getColumnIndexOrThrow(CL_TRIAL)), cursor.getString(cursor.getColumnIndexOrThrow(CL_VERSIONE_TYPE)), cursor.getString(cursor.getColumnIndexOrThrow(CL_PASSWORD_FATTURAONCLICK)), cursor.getString(cursor.getColumnIndexOrThrow(CL_USERNAME_FATTURAONCLICK)), cursor.getString(cursor.getColumnIndexOrThrow(CL_MODEL)), moduls);
    }

    /**
     * Returns two separate statements, one per index, for the caller to execute one at a time.
     */
    static String[] createIndex() {
        return new String[] { "CREATE INDEX INDASP001 ON " + TABLE_NAME + "(" + _ID + ");", "CREATE INDEX INDASP002 ON " + TABLE_NAME + "(" + CL_ACCEPT_LICENCE + ");" };
    }

    /**
     * _ID is left out so that SQLite assigns it on insert. accept_licence is also left out, so an
     * inserted row takes that column's default of 0 and an update leaves the stored value
     * unchanged.
     */
    static ContentValues createValues(ActivationObject activationObject) {
        ContentValues cv = new ContentValues();
        cv.put(CL_ACTIVATION_CODE, activationObject.getActivationCode());
        cv.put(CL_DENOMINAZIONE, activationObject.getDenominazione());
        cv.put(CL_PIVA, activationObject.getPiva());
        cv.put(CL_CF, activationObject.getCf());
        cv.put(CL_INDIRIZZO, activationObject.getIndirizzo());
        cv.put(CL_CIVICO, activationObject.getCivico());
        cv.put(CL_CITY, activationObject.getCity());
        cv.put(CL_CAP, activationObject.getCap());
        cv.put(CL_PROVINCIA, activationObject.getProvincia());
        cv.put(CL_COUNTRY_ID, activationObject.getCountryId());
        cv.put(CL_REGIME_FISCALE, activationObject.getRegimeFiscale());
        cv.put(CL_PHONE, activationObject.getPhone());
        cv.put(CL_FAX, activationObject.getFax());
        cv.put(CL_EMAIL, activationObject.getEmail());
        cv.put(CL_PEC, activationObject.getPec());
        cv.put(CL_LAST_DATE, activationObject.getLastDate());
        cv.put(CL_TRIAL, activationObject.getTrial());
        cv.put(CL_VERSIONE_TYPE, activationObject.getStrVersionType());
        cv.put(CL_PASSWORD_FATTURAONCLICK, activationObject.getCriptatePassFOnClick());
        cv.put(CL_USERNAME_FATTURAONCLICK, activationObject.getCriptateUserFOnClick());
        cv.put(CL_MODEL, activationObject.getModel());
        return cv;
    }

}
