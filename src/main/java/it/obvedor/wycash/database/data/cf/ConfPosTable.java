/*
 * Describes the tb_conf_pos table of POS configurations and turns its rows into objects.
 * createTableScript and createIndex produce the DDL, and select gives a SELECT * builder that
 * callers can extend. cursor and cursorJs both read the row the Cursor currently points at. cursor
 * reads the model column first and uses it to choose which AbstractPosCF subclass to build, so
 * each model reads only the columns its constructor takes. The extra configuration is stored as
 * JSON text and parsed on read.
 */
package it.obvedor.wycash.database.data.cf;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import it.obvedor.wycash.models.modelli.ModelloPos;
import it.obvedor.wycash.models.pos.AbstractPosCF;
import it.obvedor.wycash.models.pos.ArgenteaCF;
import it.obvedor.wycash.models.pos.BfFBPayCf;
import it.obvedor.wycash.models.pos.DojoCF;
import it.obvedor.wycash.models.pos.EPay17;
import it.obvedor.wycash.models.pos.SumUpCf;
import it.obvedor.wycash.models.pos.VivaCf;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

public interface ConfPosTable extends BaseColumns {
    String TABLE_NAME = "tb_conf_pos",
            CL_DESCRIZIONE = "descrizione",
            CL_IP = "ip",
            CL_MODELLO = "modello",
            CL_PORTA = "porta",
            CL_COPIE = "copie",
            CL_CONFIGURAZIONI_AGGIUNTIVE = "configurazione_aggiuntive",
            CL_VISUALIZZA_POS_WYNOTE ="visualizza_pos_wynote";
    /**
     * COLUMNS follows the same order as placeholders {1} to {8} in createTableScript.
     */
    String[] COLUMNS = new String[]{_ID, CL_DESCRIZIONE, CL_IP, CL_MODELLO, CL_PORTA, CL_COPIE, CL_CONFIGURAZIONI_AGGIUNTIVE,CL_VISUALIZZA_POS_WYNOTE};

    static String createTableScript() {
        // Only the additional configuration column may be NULL, and the display flag defaults to
        // 0, so an insert may omit that flag. ip, porta and copie are NOT NULL even for models
        // whose objects do not read them, so rows for those models still need values there.
        String script = "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, {2} TEXT NOT NULL, {3} TEXT NOT NULL, {4} INTEGER NOT NULL, {5} INTEGER NOT NULL, {6} INTEGER NOT NULL, {7} TEXT , {8} INTEGER NOT NULL DEFAULT 0);";
        return MessageFormat.format(script, TABLE_NAME,
                _ID, CL_DESCRIZIONE, CL_IP, CL_MODELLO, CL_PORTA, CL_COPIE, CL_CONFIGURAZIONI_AGGIUNTIVE,CL_VISUALIZZA_POS_WYNOTE);
    }

    /**
     * Returned as a StringBuilder so callers can append WHERE or ORDER BY clauses before calling
     * toString.
     */
    static StringBuilder select() {
        return new StringBuilder("SELECT * FROM ").append(TABLE_NAME);
    }

    /**
     * Reads the current row without moving the cursor. The integer in the model column goes
     * through ModelloPos.fromId. For example, a row whose model maps to SUMUP_SOLO yields a
     * SumUpCf built from id, model, description, configuration and display flag only, ignoring ip,
     * porta and copie. It throws JSONException when the configuration text is not valid JSON, and
     * getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks a column.
     */
    static AbstractPosCF cursor(Context mContext, Cursor cursor) throws JSONException {
        ModelloPos modelloPos = ModelloPos.fromId(cursor.getInt(cursor.getColumnIndexOrThrow(CL_MODELLO)));
        switch (modelloPos) {
            case ARGENTEA_LANE3000:
                // A NULL configuration column becomes an empty JSONObject, so constructors never
                // receive null for it; every branch below follows the same rule.
                return new ArgenteaCF(cursor.getInt(cursor.getColumnIndexOrThrow(_ID)),
                        modelloPos,
                        cursor.getString(cursor.getColumnIndexOrThrow(CL_DESCRIZIONE)),
                        cursor.getString(cursor.getColumnIndexOrThrow(CL_IP)),
                        cursor.getInt(cursor.getColumnIndexOrThrow(CL_PORTA)),
                        cursor.getInt(cursor.getColumnIndexOrThrow(CL_COPIE)),
                        cursor.isNull(cursor.getColumnIndexOrThrow(CL_CONFIGURAZIONI_AGGIUNTIVE)) ? new JSONObject() : new JSONObject(cursor.getString(cursor.getColumnIndexOrThrow(CL_CONFIGURAZIONI_AGGIUNTIVE))),
                        cursor.getInt(cursor.getColumnIndexOrThrow(CL_VISUALIZZA_POS_WYNOTE)));
            case SUMUP_SOLO:
                return new SumUpCf(cursor.getInt(cursor.getColumnIndexOrThrow(_ID)),
                        modelloPos,
                        cursor.getString(cursor.getColumnIndexOrThrow(CL_DESCRIZIONE)),
                        cursor.isNull(cursor.getColumnIndexOrThrow(CL_CONFIGURAZIONI_AGGIUNTIVE)) ? new JSONObject() : new JSONObject(cursor.getString(cursor.getColumnIndexOrThrow(CL_CONFIGURAZIONI_AGGIUNTIVE))),
                        cursor.getInt(cursor.getColumnIndexOrThrow(CL_VISUALIZZA_POS_WYNOTE)));
            case PROTOCOLLO_17:
                return new EPay17(cursor.getInt(cursor.getColumnIndexOrThrow(_ID)),
                        modelloPos,
                        cursor.getString(cursor.getColumnIndexOrThrow(CL_DESCRIZIONE)),
                        cursor.getString(cursor.getColumnIndexOrThrow(CL_IP)),
                        cursor.getInt(cursor.getColumnIndexOrThrow(CL_PORTA)),
                        cursor.getInt(cursor.getColumnIndexOrThrow(CL_COPIE)),
                        cursor.isNull(cursor.getColumnIndexOrThrow(CL_CONFIGURAZIONI_AGGIUNTIVE)) ? new JSONObject() : new JSONObject(cursor.getString(cursor.getColumnIndexOrThrow(CL_CONFIGURAZIONI_AGGIUNTIVE))),
                        cursor.getInt(cursor.getColumnIndexOrThrow(CL_VISUALIZZA_POS_WYNOTE)));
            // Viva reads ip and copie but not the port column.
            case VIVA:
                return new VivaCf(cursor.getInt(cursor.getColumnIndexOrThrow(_ID)),
                        modelloPos,
                        cursor.getString(cursor.getColumnIndexOrThrow(CL_DESCRIZIONE)),
                        cursor.getString(cursor.getColumnIndexOrThrow(CL_IP)),
                        cursor.getInt(cursor.getColumnIndexOrThrow(CL_COPIE)),
                        cursor.isNull(cursor.getColumnIndexOrThrow(CL_CONFIGURAZIONI_AGGIUNTIVE)) ? new JSONObject() : new JSONObject(cursor.getString(cursor.getColumnIndexOrThrow(CL_CONFIGURAZIONI_AGGIUNTIVE))),
                        cursor.getInt(cursor.getColumnIndexOrThrow(CL_VISUALIZZA_POS_WYNOTE)));
            // BF Pay is the only branch that uses mContext, which it passes as the first
            // constructor argument.
            case BF_PAY:
                return new BfFBPayCf(
                        mContext,
                        cursor.getInt(cursor.getColumnIndexOrThrow(_ID)),
                        modelloPos,
                        cursor.getString(cursor.getColumnIndexOrThrow(CL_DESCRIZIONE)),
                        cursor.getString(cursor.getColumnIndexOrThrow(CL_IP)),
                        cursor.getInt(cursor.getColumnIndexOrThrow(CL_COPIE)),
                        cursor.isNull(cursor.getColumnIndexOrThrow(CL_CONFIGURAZIONI_AGGIUNTIVE)) ? new JSONObject() : new JSONObject(cursor.getString(cursor.getColumnIndexOrThrow(CL_CONFIGURAZIONI_AGGIUNTIVE))),
                        cursor.getInt(cursor.getColumnIndexOrThrow(CL_VISUALIZZA_POS_WYNOTE))
                );
            // Dojo reads neither ip nor port, only copie.
            case DOJO:
                return new DojoCF(cursor.getInt(cursor.getColumnIndexOrThrow(_ID)),
                        modelloPos,
                        cursor.getString(cursor.getColumnIndexOrThrow(CL_DESCRIZIONE)),
                        cursor.getInt(cursor.getColumnIndexOrThrow(CL_COPIE)),
                        cursor.isNull(cursor.getColumnIndexOrThrow(CL_CONFIGURAZIONI_AGGIUNTIVE)) ? new JSONObject() : new JSONObject(cursor.getString(cursor.getColumnIndexOrThrow(CL_CONFIGURAZIONI_AGGIUNTIVE))),
                        cursor.getInt(cursor.getColumnIndexOrThrow(CL_VISUALIZZA_POS_WYNOTE)));
        }
        // Reached for any model without a case above, so callers must handle a null result.
        return null;
    }

    /**
     * Copies every column of the current row into a JSONObject keyed by column name and keeps the
     * configuration as its raw string instead of parsing it. When that column is NULL, getString
     * returns null, and JSONObject.put with a null value removes the key, so the output then has
     * no configuration entry.
     */
    static JSONObject cursorJs(Cursor cursor) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(_ID, cursor.getLong(cursor.getColumnIndexOrThrow(_ID)));
        jsonObject.put(CL_DESCRIZIONE, cursor.getString(cursor.getColumnIndexOrThrow(CL_DESCRIZIONE)));
        jsonObject.put(CL_IP, cursor.getString(cursor.getColumnIndexOrThrow(CL_IP)));
        jsonObject.put(CL_MODELLO, cursor.getInt(cursor.getColumnIndexOrThrow(CL_MODELLO)));
        jsonObject.put(CL_PORTA, cursor.getInt(cursor.getColumnIndexOrThrow(CL_PORTA)));
        jsonObject.put(CL_COPIE, cursor.getInt(cursor.getColumnIndexOrThrow(CL_COPIE)));
        jsonObject.put(CL_CONFIGURAZIONI_AGGIUNTIVE, cursor.getString(cursor.getColumnIndexOrThrow(CL_CONFIGURAZIONI_AGGIUNTIVE)));
        jsonObject.put(CL_VISUALIZZA_POS_WYNOTE, cursor.getInt(cursor.getColumnIndexOrThrow(CL_VISUALIZZA_POS_WYNOTE)));
        return jsonObject;
    }

    /**
     * Indexes _ID and the model column; run these after createTableScript, since CREATE INDEX
     * needs the table to exist.
     */
    static String[] createIndex() {
        String i1 = "CREATE INDEX INDCF008 ON {0}({1});";
        i1 = MessageFormat.format(i1, TABLE_NAME, _ID);

        String i2 = "CREATE INDEX INDCF009 ON {0}({1});";
        i2 = MessageFormat.format(i2, TABLE_NAME, CL_MODELLO);

        return new String[]{i1, i2};
    }
}
