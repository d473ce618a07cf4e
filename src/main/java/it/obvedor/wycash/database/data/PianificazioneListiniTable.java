/*
 * Defines tb_pianificazione_listini, whose rows link an id_listino to a descrizione and other
 * fields. These are optional dal_periodo and al_periodo bounds, ore_inizio and ore_fine times,
 * id_sale and giorni text fields, and an attivo flag. cursor() maps one row into a
 * PianificazioneListini, and createJson() maps the same row into a JSONObject keyed by the column
 * names. Both need a query that returns all ten columns, which select() provides with *.
 */
package it.obvedor.wycash.database.data;

import android.database.Cursor;
import android.provider.BaseColumns;

import it.obvedor.wycash.models.PianificazioneListini;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

interface PianificazioneListiniTable extends BaseColumns {

    String TABLE_NAME = "tb_pianificazione_listini";
    String CL_DESCRIZIONE = "descrizione";
    String CL_ID_LISTINO = "id_listino";
    String CL_DAL_PERIODO = "dal_periodo";
    String CL_AL_PERIODO = "al_periodo";
    String CL_DALLE_ORE = "ore_inizio";
    String CL_ALLE_ORE = "ore_fine";
    String CL_ID_SALE = "id_sale";
    String CL_GIORNI = "giorni";
    String CL_ACTIVE = "attivo";

    String[] COLUMNS = new String[]{
            _ID,
            CL_DESCRIZIONE,
            CL_ID_LISTINO,
            CL_DAL_PERIODO,
            CL_AL_PERIODO,
            CL_DALLE_ORE,
            CL_ALLE_ORE,
            CL_ID_SALE,
            CL_GIORNI,
            CL_ACTIVE
    };

    static String createTableScript() {

        // dal_periodo and al_periodo are the only nullable columns. id_listino and the remaining
        // text columns have no default and must be supplied on insert, while attivo defaults to 0.
        return MessageFormat.format("CREATE TABLE {0} (" +
                        "{1} INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "{2} TEXT NOT NULL," +
                        "{3} INTEGER NOT NULL," +
                        "{4} DATETIME," +
                        "{5} DATETIME," +
                        "{6} TEXT NOT NULL," +
                        "{7} TEXT NOT NULL," +
                        "{8} TEXT NOT NULL," +
                        "{9} TEXT NOT NULL," +
                        "{10} INTEGER NOT NULL DEFAULT 0);", TABLE_NAME,
                _ID,
                CL_DESCRIZIONE,
                CL_ID_LISTINO,
                CL_DAL_PERIODO,
                CL_AL_PERIODO,
                CL_DALLE_ORE,
                CL_ALLE_ORE,
                //Colonna delle sale
                CL_ID_SALE,
                CL_GIORNI,
                CL_ACTIVE
        );

    }

    static String select() {
        return "SELECT * FROM tb_pianificazione_listini";
    }

    static PianificazioneListini cursor(Cursor cursor) {

        // _id is read as a long and attivo as an int. dal_periodo and al_periodo come back as null
        // when the row stores NULL.
        return new PianificazioneListini(
                cursor.getLong(cursor.getColumnIndexOrThrow(_ID)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_LISTINO)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_DESCRIZIONE)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_DAL_PERIODO)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_AL_PERIODO)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_DALLE_ORE)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_ALLE_ORE)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_ID_SALE)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_GIORNI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ACTIVE))
        );

    }

    static JSONObject createJson(Cursor cursor) throws JSONException {

        JSONObject object = new JSONObject();
        object.put("_id", cursor.getLong(cursor.getColumnIndexOrThrow(_ID)));
        // The JSON keys are literal copies of the column names. Here id_listino and attivo are
        // read as longs, whereas cursor() reads them as ints.
        object.put("id_listino", cursor.getLong(cursor.getColumnIndexOrThrow(CL_ID_LISTINO)));
        object.put("descrizione", cursor.getString(cursor.getColumnIndexOrThrow(CL_DESCRIZIONE)));
        // When dal_periodo is NULL, getString returns null, and JSONObject.put with a null value
        // removes the key. The resulting object then has no dal_periodo entry, and the same holds
        // for al_periodo.
        object.put("dal_periodo", cursor.getString(cursor.getColumnIndexOrThrow(CL_DAL_PERIODO)));
        object.put("al_periodo", cursor.getString(cursor.getColumnIndexOrThrow(CL_AL_PERIODO)));
        object.put("ore_inizio", cursor.getString(cursor.getColumnIndexOrThrow(CL_DALLE_ORE)));
        object.put("ore_fine", cursor.getString(cursor.getColumnIndexOrThrow(CL_ALLE_ORE)));
        object.put("id_sale", cursor.getString(cursor.getColumnIndexOrThrow(CL_ID_SALE)));
        object.put("giorni", cursor.getString(cursor.getColumnIndexOrThrow(CL_GIORNI)));
        object.put("attivo", cursor.getLong(cursor.getColumnIndexOrThrow(CL_ACTIVE)));
        return object;
    }

    static String[] createIndex() {
        // No index is built on _id, since as an INTEGER PRIMARY KEY it already aliases the rowid.
        // giorni and descrizione are not indexed.
        return  new String[] {
                "CREATE INDEX INDLI007 ON tb_pianificazione_listini(id_listino);",
                "CREATE INDEX INDLI008 ON tb_pianificazione_listini(id_sale);",
                "CREATE INDEX INDLI009 ON tb_pianificazione_listini(dal_periodo);",
                "CREATE INDEX INDLI010 ON tb_pianificazione_listini(al_periodo);",
                "CREATE INDEX INDLI011 ON tb_pianificazione_listini(ore_fine);",
                "CREATE INDEX INDLI012 ON tb_pianificazione_listini(ore_inizio);",
                "CREATE INDEX INDLI013 ON tb_pianificazione_listini(attivo);"
        };
    }
}
