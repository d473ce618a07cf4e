/*
 * Holds per-category settings in tb_parametri_categorie. Each row has an id_categoria, id_aliquota
 * and id_aliquota_asporto ids, a text ids_comande field, and a set of integer flags.
 * createTableScript builds the table, select() produces a query naming every column, and cursor()
 * maps one row of that query into a ParametriCategorie. cursor() looks columns up by name, so the
 * CREATE statement and the select list must both contain every column it reads. Their order does
 * not matter.
 */
package it.obvedor.wycash.database.data;

import android.database.Cursor;
import android.provider.BaseColumns;

import it.obvedor.wycash.models.cat.ParametriCategorie;

import java.text.MessageFormat;

interface ParametriCategorieTable extends BaseColumns {

    String TABLE_NAME = "tb_parametri_categorie";
    String CL_ID_CATEGORIA = "id_categoria";
    String CL_ID_ALIQUOTA = "id_aliquota";
    String CL_ESCLUDI_FISCALE = "escludi_fiscale";
    String CL_IDS_COMANDE = "ids_comande";
    String CL_SHOW_AS_BUTTON = "show_as_button";
    String CL_ABILITATO = "abilitato";
    String CL_A_PESO = "a_peso";
    String CL_ESCLUDI_PRECONTO = "escludi_preconto";
    String CL_TABACCHI = "tabacchi";
    String CL_WY_PLATEFORM = "wydelivery";
    String CL_PREFERITO = "preferito";
    String CL_SHOW_WY_NOTE = "showasbutton_order";
    String CL_ID_ALIQUOTA_ASPORTO = "id_aliquota_asporto";
    String CL_CHECK_CHIUSURA = "check_chiusura";
    String CL_SCORTA = "scorta_attiva";
    String CL_TURNO_IMMEDIATO = "turno_immediato";
    String CL_CONTEGGIA_MAX_ORDINE = "conteggia_max_ordine";

    /**
     * Lists all 18 columns. createTableScript does not use this order, because its placeholders
     * follow that method's own argument list.
     */
    String[] COLUMNS = new String[]{
            _ID,
            CL_ID_CATEGORIA,
            CL_ID_ALIQUOTA,
            CL_IDS_COMANDE,
            CL_SHOW_AS_BUTTON,
            CL_ABILITATO,
            CL_A_PESO,
            CL_ESCLUDI_PRECONTO,
            CL_TABACCHI,
            CL_WY_PLATEFORM,
            CL_PREFERITO,
            CL_ESCLUDI_FISCALE,
            CL_SHOW_WY_NOTE,
            CL_ID_ALIQUOTA_ASPORTO,
            CL_SCORTA,
            CL_CHECK_CHIUSURA,
            CL_TURNO_IMMEDIATO,
            CL_CONTEGGIA_MAX_ORDINE
    };

    static String createTableScript() {
        // Placeholders follow the argument list, so {4} is ids_comande, {11} is preferito and {12}
        // is escludi_fiscale. ids_comande is the only TEXT column and, apart from _id, the only
        // one with no default. An insert that omits it fails the NOT NULL check. All the other
        // columns default to 0.
        return MessageFormat.format("CREATE TABLE {0} (" +
                        "{1} INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "{2} INTEGER NOT NULL DEFAULT 0," +
                        "{3} INTEGER NOT NULL DEFAULT 0," +
                        "{4} TEXT NOT NULL ," +
                        "{5} INTEGER NOT NULL DEFAULT 0," +
                        "{6} INTEGER NOT NULL DEFAULT 0," +
                        "{7} INTEGER NOT NULL DEFAULT 0," +
                        "{8} INTEGER NOT NULL DEFAULT 0," +
                        "{9} INTEGER NOT NULL DEFAULT 0," +
                        "{10} INTEGER NOT NULL DEFAULT 0," +
                        "{11} INTEGER NOT NULL DEFAULT 0," +
                        "{12} INTEGER NOT NULL DEFAULT 0," +
                        "{13} INTEGER NOT NULL DEFAULT 0," +
                        "{14} INTEGER NOT NULL DEFAULT 0," +
                        "{15} INTEGER NOT NULL DEFAULT 0," +
                        "{16} INTEGER NOT NULL DEFAULT 0," +
                        "{17} INTEGER NOT NULL DEFAULT 0," +
                        "{18} INTEGER NOT NULL DEFAULT 0" +
                        ");",
                TABLE_NAME, _ID, CL_ID_CATEGORIA, CL_ID_ALIQUOTA, CL_IDS_COMANDE, CL_SHOW_AS_BUTTON, CL_ABILITATO, CL_A_PESO, CL_ESCLUDI_PRECONTO, CL_TABACCHI, CL_WY_PLATEFORM,
                CL_PREFERITO, CL_ESCLUDI_FISCALE, CL_SHOW_WY_NOTE, CL_ID_ALIQUOTA_ASPORTO, CL_SCORTA, CL_CHECK_CHIUSURA, CL_TURNO_IMMEDIATO, CL_CONTEGGIA_MAX_ORDINE);
    }

    /**
     * Returns a StringBuilder that ends with the table name, so a caller can append a WHERE or
     * ORDER BY clause before calling toString(). Columns are written as literals rather than
     * through the CL_ constants, so renaming a constant means editing this list too.
     */
    static StringBuilder select() {

        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        sb.append("_id,");
        sb.append("id_categoria,");
        sb.append("id_aliquota,");
        sb.append("ids_comande,");
        sb.append("show_as_button,");
        sb.append("abilitato,");
        sb.append("a_peso,");
        sb.append("escludi_preconto,");
        sb.append("tabacchi,");
        sb.append("wydelivery,");
        sb.append("showasbutton_order,");
        sb.append("escludi_fiscale,");
        sb.append("preferito,");
        sb.append("id_aliquota_asporto,");
        sb.append("scorta_attiva,");
        sb.append("check_chiusura,");
        sb.append("turno_immediato,");
        // The last column has no trailing comma, so a column appended after it must add one here.
        sb.append("conteggia_max_ordine");
        sb.append(" FROM ");
        sb.append(TABLE_NAME);

        return sb;
    }

    static ParametriCategorie cursor(Cursor cursor) {
        // Columns are read by name, so the cursor's column order does not matter. The constructor
        // arguments, however, are positional and follow neither COLUMNS nor the select order. For
        // example, escludi_fiscale is fourth and ids_comande, the only getString, is thirteenth.
        // Adding a column means changing the table, select() and this call together.
        return new ParametriCategorie(cursor.getInt(cursor.getColumnIndexOrThrow(_ID)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_CATEGORIA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_ALIQUOTA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ESCLUDI_FISCALE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ABILITATO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ESCLUDI_PRECONTO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_TABACCHI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_WY_PLATEFORM)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_PREFERITO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_SHOW_AS_BUTTON)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_A_PESO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_SHOW_WY_NOTE)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_IDS_COMANDE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_ALIQUOTA_ASPORTO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_SCORTA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_CHECK_CHIUSURA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_TURNO_IMMEDIATO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_CONTEGGIA_MAX_ORDINE))
        );
    }
}
