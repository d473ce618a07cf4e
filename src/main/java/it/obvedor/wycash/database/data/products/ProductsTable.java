/*
 * Describes tb_prodotti as column-name constants, builds its SQL and turns a Prodotto into values
 * for writing. createTableScript and createIndex give the statements that make the table and then
 * its 19 indexes. createCV turns a Prodotto into ContentValues keyed by the same constants, for
 * either an insert or an update. COLUMNS, the create-script arguments and createCV each list the
 * columns in their own order, so a new column must be added to each of them by name.
 */
package it.obvedor.wycash.database.data.products;

import android.content.ContentValues;
import android.provider.BaseColumns;

import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.models.products.Prodotto;

import java.text.MessageFormat;

public interface ProductsTable extends BaseColumns {

    String TABLE_NAME = "tb_prodotti";

    String CL_CODICE = "codice";
    String CL_DESCRIZIONE = "descrizione";
    String CL_NOTE = "note";
    String CL_ID_IVA = "id_iva";
    String CL_ID_IVA_ASPORTO = "id_iva_asporto";
    String CL_ID_CATEGORIA = "id_categoria";
    String CL_PEZZI_X_CONFEZIONE = "pezzixconfezione";
    String CL_DESCRIZIONE_PULSANTE = "descrizione_pulsante";
    String CL_SHOW_AS_BUTTON = "show_as_button";
    String CL_COUNTER_CLICK = "counter_click";
    String CL_ESCLUDI_FISCALE = "escludi_fiscale";
    String CL_PREFERITO = "preferito";
    String CL_ABILITATO = "abilitato";
    String CL_A_PESO = "a_peso";
    String CL_TIPO_CODICI_BILANCIA = "tipo_codici_bilancia ";
    String CL_SHOW_WY_NOTE = "showasbutton_order";
    String CL_ESCLUDI_PRECONTO = "escludi_preconto";
    String CL_MOL = "mol";
    String CL_TABACCHI = "tabacchi";
    String CL_PREZZO_KG = "prezzo_kg";
    String CL_UNIT_MIN_KG = "unmin_kg";
    String CL_ID_RAGGRUPPAMENTO_TALLON = "id_tallon";
    String CL_PLU = "plu";
    String CL_MENU = "tipo_menu";
    String CL_NOT_IMAGEBUTTON = "imagebutton";
    String CL_NOT_BACKGROUND_COLOR_BUTTON = "colourbutton";
    String CL_NOT_FOREGROUND_COLOR_BUTTON = "foreground_color_button";
    String CL_CHECK_CHIUSURA = "check_chiusura";
    String CL_WY_PLATEFORM = "wydelivery";
    String CL_CREATED = "created";
    String CL_MODIFIED = "modified";
    String CL_ORDINAMENTO = "ordinamento";
    String CL_ORDINAMENTO_PREFERITO = "ordinamento_preferito";
    String CL_TURNO_IMMEDIATO = "turno_immediato";
    String CL_LISTINO_FRAZIONAMENTO = "listino_conf_frazionamento";
    String CL_CONF_PREZZO_FRAZIONAMENTO = "conf_prezzo_frazionamento";
    String CL_CONTEGGIA_MAX_ORDINE = "conteggia_max_ordine";
    String CL_TARA = "tara";


    /**
     * Projection of 33 names whose order differs from the create script. It leaves out
     * CL_ID_RAGGRUPPAMENTO_TALLON, CL_LISTINO_FRAZIONAMENTO and CL_CONF_PREZZO_FRAZIONAMENTO, so a
     * cursor built from it has none of those columns, and values should be read by name rather
     * than by position.
     */
    String[] COLUMNS = new String[]{
            _ID,
            CL_CODICE,
            CL_DESCRIZIONE,
            CL_ID_IVA,
            CL_ID_CATEGORIA,
            CL_ESCLUDI_FISCALE,
            CL_ABILITATO,
            CL_NOTE,
            CL_SHOW_AS_BUTTON,
            CL_A_PESO,
            CL_COUNTER_CLICK,
            CL_SHOW_WY_NOTE,
            CL_ESCLUDI_PRECONTO,
            CL_TIPO_CODICI_BILANCIA,
            CL_MOL,
            CL_TABACCHI,
            CL_ORDINAMENTO,
            CL_WY_PLATEFORM,
            CL_DESCRIZIONE_PULSANTE,
            CL_CREATED,
            CL_MODIFIED,
            CL_PREFERITO,
            CL_ORDINAMENTO_PREFERITO,
            CL_PEZZI_X_CONFEZIONE,
            CL_PREZZO_KG,
            CL_UNIT_MIN_KG,
            CL_PLU,
            CL_MENU,
            CL_ID_IVA_ASPORTO,
            CL_CHECK_CHIUSURA,
            CL_TURNO_IMMEDIATO,
            CL_CONTEGGIA_MAX_ORDINE,
            CL_TARA
    };

    /**
     * Builds the CREATE TABLE statement with MessageFormat, where {n} takes argument n. {0} is the
     * table name and {1} to {36} are the columns in the argument order below, not the COLUMNS
     * order, so each type line belongs to whichever name sits at that position. For example, {4}
     * is CL_DESCRIZIONE_PULSANTE as TEXT and {16} is CL_MOL as DOUBLE. Inserting a column in the
     * middle means shifting every later placeholder by one.
     */
    static String createTableScript() {
        // Columns {2} to {17} and {28} (CL_PLU) are NOT NULL with no default, so every insert must
        // supply them. The rest fall back to 0, to -1 for CL_LISTINO_FRAZIONAMENTO at {33}, or to
        // CURRENT_TIMESTAMP for CL_CREATED and CL_MODIFIED.
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} TEXT NOT NULL," +
                        "{3} TEXT NOT NULL," +
                        "{4} TEXT NOT NULL," +
                        "{5} INTEGER NOT NULL," +
                        "{6} INTEGER NOT NULL," +
                        "{7} INTEGER NOT NULL," +
                        "{8} INTEGER NOT NULL," +
                        "{9} TEXT NOT NULL," +
                        "{10} INTEGER NOT NULL," +
                        "{11} INTEGER NOT NULL," +
                        "{12} INTEGER NOT NULL," +
                        "{13} INTEGER NOT NULL," +
                        "{14} INTEGER NOT NULL," +
                        "{15} INTEGER NOT NULL," +
                        "{16} DOUBLE NOT NULL," +
                        "{17} INTEGER NOT NULL," +
                        "{18} INTEGER NOT NULL DEFAULT 0," +
                        "{19} INTEGER NOT NULL DEFAULT 0," +
                        "{20} DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP," +
                        "{21} DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP," +
                        "{22} INTEGER NOT NULL DEFAULT 0," +
                        "{23} INTEGER NOT NULL DEFAULT 0," +
                        "{24} INTEGER NOT NULL DEFAULT 0," +
                        "{25} DOUBLE NOT NULL DEFAULT 0," +
                        "{26} DOUBLE NOT NULL DEFAULT 0," +
                        "{27} INTEGER NOT NULL DEFAULT 0," +
                        "{28} TEXT NOT NULL," +
                        "{29} INTEGER NOT NULL DEFAULT 0," +
                        "{30} INTEGER NOT NULL DEFAULT 0," +
                        "{31} INTEGER NOT NULL DEFAULT 0," +
                        "{32} INTEGER NOT NULL DEFAULT 0," +
                        "{33} INTEGER NOT NULL DEFAULT -1," +
                        "{34} INTEGER NOT NULL DEFAULT 0," +
                        "{35} INTEGER NOT NULL DEFAULT 0," +
                        "{36} DOUBLE NOT NULL DEFAULT 0" +
                        ");",
                TABLE_NAME,
                _ID,
                CL_CODICE,
                CL_DESCRIZIONE,
                CL_DESCRIZIONE_PULSANTE,
                CL_ID_IVA,
                CL_ID_CATEGORIA,
                CL_ESCLUDI_FISCALE,
                CL_ABILITATO,
                CL_NOTE,
                CL_SHOW_AS_BUTTON,
                CL_A_PESO,
                CL_COUNTER_CLICK,
                CL_SHOW_WY_NOTE,
                CL_ESCLUDI_PRECONTO,
                CL_TIPO_CODICI_BILANCIA,
                CL_MOL,
                CL_TABACCHI,
                CL_ORDINAMENTO,
                CL_WY_PLATEFORM,
                CL_CREATED,
                CL_MODIFIED,
                CL_PREFERITO,
                CL_ORDINAMENTO_PREFERITO,
                CL_PEZZI_X_CONFEZIONE,
                CL_PREZZO_KG,
                CL_UNIT_MIN_KG,
                CL_ID_RAGGRUPPAMENTO_TALLON,
                CL_PLU,
                CL_MENU,
                CL_ID_IVA_ASPORTO,
                CL_CHECK_CHIUSURA,
                CL_TURNO_IMMEDIATO,
                CL_LISTINO_FRAZIONAMENTO,
                CL_CONF_PREZZO_FRAZIONAMENTO,
                CL_CONTEGGIA_MAX_ORDINE,
                CL_TARA
        );
    }

    /**
     * Returns 19 single-column index statements, INDPR001 to INDPR019, to run in order after the
     * table exists. The INDPR series continues in the promo and menu tables, and index names are
     * shared by the whole database, so a new index needs an unused number.
     */
    static String[] createIndex() {
        return new String[]{
                "CREATE INDEX INDPR001 ON "+TABLE_NAME+"("+_ID+");",
                "CREATE INDEX INDPR002 ON "+TABLE_NAME+"("+CL_CODICE+");",
                "CREATE INDEX INDPR003 ON "+TABLE_NAME+"("+CL_ID_IVA+");",
                "CREATE INDEX INDPR004 ON "+TABLE_NAME+"("+CL_ID_CATEGORIA+");",
                "CREATE INDEX INDPR005 ON "+TABLE_NAME+"("+CL_ESCLUDI_FISCALE+");",
                "CREATE INDEX INDPR006 ON "+TABLE_NAME+"("+CL_ABILITATO+");",
                "CREATE INDEX INDPR007 ON "+TABLE_NAME+"("+CL_SHOW_AS_BUTTON+");",
                "CREATE INDEX INDPR008 ON "+TABLE_NAME+"("+CL_DESCRIZIONE+");",
                "CREATE INDEX INDPR009 ON "+TABLE_NAME+"("+CL_MENU+");",
                "CREATE INDEX INDPR010 ON "+TABLE_NAME+"("+CL_ESCLUDI_PRECONTO+");",
                "CREATE INDEX INDPR011 ON "+TABLE_NAME+"("+CL_TURNO_IMMEDIATO+");",
                "CREATE INDEX INDPR012 ON "+TABLE_NAME+"("+CL_CHECK_CHIUSURA+");",
                "CREATE INDEX INDPR013 ON "+TABLE_NAME+"("+CL_ID_IVA_ASPORTO+");",
                "CREATE INDEX INDPR014 ON "+TABLE_NAME+"("+CL_LISTINO_FRAZIONAMENTO+");",
                "CREATE INDEX INDPR015 ON "+TABLE_NAME+"("+CL_CONF_PREZZO_FRAZIONAMENTO+");",
                "CREATE INDEX INDPR016 ON "+TABLE_NAME+"("+CL_ID_RAGGRUPPAMENTO_TALLON+");",
                "CREATE INDEX INDPR017 ON "+TABLE_NAME+"("+CL_TABACCHI+");",
                "CREATE INDEX INDPR018 ON "+TABLE_NAME+"("+CL_PLU+");",
                "CREATE INDEX INDPR019 ON "+TABLE_NAME+"("+CL_SHOW_WY_NOTE+");"
        };
    }

    /**
     * Maps a Prodotto onto ContentValues keyed by the column constants. With update false the
     * result also carries CL_CREATED and CL_COUNTER_CLICK for an insert. With update true both are
     * left out, so an update keeps the stored creation date and click count.
     */
    static ContentValues createCV(Prodotto prodotto, boolean update) {
        // Every column without a default in the create script gets a value here, except
        // CL_COUNTER_CLICK, which only the insert branch sets. A null from a getter mapped to such
        // a column makes an insert fail the NOT NULL constraint.
        ContentValues cv = new ContentValues();
        cv.put(ProductsTable.CL_CODICE,prodotto.getCodice());
        cv.put(ProductsTable.CL_DESCRIZIONE,prodotto.getDescrizione());
        cv.put(ProductsTable.CL_DESCRIZIONE_PULSANTE,prodotto.getDescPulsante());
        cv.put(ProductsTable.CL_ID_IVA,prodotto.getIdIva());
        cv.put(ProductsTable.CL_ID_CATEGORIA,prodotto.getIdCat());
        cv.put(ProductsTable.CL_ESCLUDI_FISCALE,prodotto.getEscludiFiscale());
        cv.put(ProductsTable.CL_ABILITATO,prodotto.getAbilitato());
        cv.put(ProductsTable.CL_NOTE,prodotto.getNote());
        cv.put(ProductsTable.CL_SHOW_AS_BUTTON,prodotto.getShowAsButton());
        cv.put(ProductsTable.CL_A_PESO,prodotto.getaPeso());
        cv.put(ProductsTable.CL_SHOW_WY_NOTE,prodotto.getShowAsButtonOrder());
        cv.put(ProductsTable.CL_ESCLUDI_PRECONTO,prodotto.getEscludiPreconto());
        cv.put(ProductsTable.CL_TIPO_CODICI_BILANCIA,prodotto.getTipoCodiciBilancia());
        cv.put(ProductsTable.CL_TABACCHI,prodotto.getTabacchi());
        cv.put(ProductsTable.CL_MOL,prodotto.getMol());
        cv.put(ProductsTable.CL_ORDINAMENTO,prodotto.getOrdinamento());
        cv.put(ProductsTable.CL_WY_PLATEFORM,prodotto.getWyPlateForm());
        // Set on both paths from DateController.internToday(). On insert it overrides the
        // CURRENT_TIMESTAMP default, and on each update it overwrites the stored value.
        cv.put(ProductsTable.CL_MODIFIED,DateController.internToday());
        cv.put(ProductsTable.CL_PREFERITO,prodotto.getPreferito());
        cv.put(ProductsTable.CL_ORDINAMENTO_PREFERITO,prodotto.getOrdinamentoPreferito());
        cv.put(ProductsTable.CL_PEZZI_X_CONFEZIONE,prodotto.getPezziXConf());
        cv.put(ProductsTable.CL_PREZZO_KG,prodotto.getPrezzoKg());
        cv.put(ProductsTable.CL_UNIT_MIN_KG,prodotto.getUnitaMinKg());
        cv.put(ProductsTable.CL_ID_RAGGRUPPAMENTO_TALLON,prodotto.getIdTallon());
        cv.put(ProductsTable.CL_PLU,prodotto.getPlu());
        cv.put(ProductsTable.CL_MENU,prodotto.getTipoMenu());
        cv.put(ProductsTable.CL_ID_IVA_ASPORTO,prodotto.getIdIvaAsporto());
        cv.put(ProductsTable.CL_CHECK_CHIUSURA,prodotto.getCheckChiusura());
        cv.put(ProductsTable.CL_TURNO_IMMEDIATO,prodotto.getTurnoImmediato());
        // Always written here, so the -1 default of this column applies only to rows inserted by
        // other statements.
        cv.put(ProductsTable.CL_LISTINO_FRAZIONAMENTO,prodotto.getIdListinoFrazionamento());
        cv.put(ProductsTable.CL_CONF_PREZZO_FRAZIONAMENTO,prodotto.getConfPrezzoFrazionamento());
        cv.put(ProductsTable.CL_CONTEGGIA_MAX_ORDINE,prodotto.getMaxOrdinabileAsporto());
        cv.put(ProductsTable.CL_TARA,prodotto.getTara());
        // CL_COUNTER_CLICK is NOT NULL with no default, so an insert without the 0 would be
        // rejected. Leaving both keys out on update keeps the counter and creation date that are
        // already stored.
        if (!update) {
            cv.put(ProductsTable.CL_CREATED,DateController.internToday());
            cv.put(ProductsTable.CL_COUNTER_CLICK,0);
        }
        return cv;
    }

}
