/*
 * Describes the tb_forme_pagamento table of payment methods. createTableScript and createIndex
 * give its DDL, and createJson turns the current cursor row into a JSONObject whose keys are the
 * column names. createJson is the only row reader in this interface.
 */
package it.obvedor.wycash.database.data.cf;

import android.database.Cursor;
import android.provider.BaseColumns;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

public interface FormePagamentoTable extends BaseColumns {
    String TABLE_NAME = "tb_forme_pagamento",
            CL_DESCRIZIONE = "descrizione",
            CL_CODICE_ECR = "codice_ecr",
            CL_CODICE_INTERNO = "codice_interno",
            CL_TIPO = "tipo",
            CL_TAGLIO_MINIMO = "taglio_minimo";

    String[] COLUMNS = new String[]{_ID, CL_DESCRIZIONE, CL_CODICE_ECR, CL_CODICE_INTERNO, CL_TIPO,CL_TAGLIO_MINIMO};

    static String createTableScript() {
        // tipo defaults to 0 and taglio_minimo to 0.0, so inserts may omit both; the other columns
        // are NOT NULL with no default.
        String script = "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, {2} TEXT NOT NULL, {3} INTEGER NOT NULL, {4} INTEGER NOT NULL, {5} INTEGER NOT NULL DEFAULT 0,{6} DOUBLE NOT NULL DEFAULT 0);";
        return MessageFormat.format(script, TABLE_NAME,
                _ID, CL_DESCRIZIONE, CL_CODICE_ECR, CL_CODICE_INTERNO, CL_TIPO,CL_TAGLIO_MINIMO);
    }

    /**
     * taglio_minimo is read with getDouble and the others with getInt or getString; for example, a
     * stored 0.5 gives the JSON value 0.5, while the id comes back as an int.
     */
    static JSONObject createJson(Cursor cursor) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(_ID, cursor.getInt(cursor.getColumnIndexOrThrow(_ID)));
        jsonObject.put(CL_DESCRIZIONE, cursor.getString(cursor.getColumnIndexOrThrow(CL_DESCRIZIONE)));
        jsonObject.put(CL_CODICE_ECR, cursor.getInt(cursor.getColumnIndexOrThrow(CL_CODICE_ECR)));
        jsonObject.put(CL_CODICE_INTERNO, cursor.getInt(cursor.getColumnIndexOrThrow(CL_CODICE_INTERNO)));
        jsonObject.put(CL_TIPO, cursor.getInt(cursor.getColumnIndexOrThrow(CL_TIPO)));
        jsonObject.put(CL_TAGLIO_MINIMO, cursor.getDouble(cursor.getColumnIndexOrThrow(CL_TAGLIO_MINIMO)));
        return jsonObject;
    }

    /**
     * Four indexes: _ID, ECR code, internal code and type, each with its own database-wide name.
     */
    static String[] createIndex() {
        String i1 = "CREATE INDEX INDCF016 ON {0}({1});";
        i1 = MessageFormat.format(i1, TABLE_NAME, _ID);

        String i2 = "CREATE INDEX INDCF017 ON {0}({1});";
        i2 = MessageFormat.format(i2, TABLE_NAME, CL_CODICE_ECR);

        String i3 = "CREATE INDEX INDCF018 ON {0}({1});";
        i3 = MessageFormat.format(i3, TABLE_NAME, CL_CODICE_INTERNO);

        String i4 = "CREATE INDEX INDCF019 ON {0}({1});";
        i4 = MessageFormat.format(i4, TABLE_NAME, CL_TIPO);
        return new String[]{i1, i2, i3, i4};
    }
}
