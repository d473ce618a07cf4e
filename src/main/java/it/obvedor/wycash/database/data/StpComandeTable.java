/*
 * Defines the SQLite table that holds printer settings, and converts its rows to and from
 * StpComanda objects. The settings include address, copies, beep, model id, spacing, logo keys
 * and, for each printed section, text size, alignment, bold, underline and an active flag.
 * createTableScript must run before anything else, and createIndex after it. select builds a query
 * whose columns cursor reads back by name into a StpComanda, resolving the printer model from the
 * type column when no model object is passed in. content turns a StpComanda into values for a full
 * row, contentCopia into values for its layout options only, and createDelivery builds a default
 * printer and passes it through content.
 */
package it.obvedor.wycash.database.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import it.obvedor.wycash.models.StpComanda;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.modelli.ModelloBasePrinter;
import it.obvedor.wycash.models.modelli.TypePrinter;

import java.text.MessageFormat;

/**
 * As an interface, every field here is implicitly public static final and every method is static,
 * so the type is a holder of constants and helpers and is never instantiated. Being
 * package-private, it is only usable inside this package. It extends BaseColumns to inherit the
 * _ID column name that the schema, select and cursor all use as the key.
 */
interface StpComandeTable extends BaseColumns {

    /**
     * Every statement built here targets this name; changing it points all queries at a table that
     * an already created database does not have.
     */
    public static final String TABLE_NAME = "tb_stp_comande";

    /**
     * Text size and alignment columns, one pair per section. Several stored names differ from the
     * constant names: CL_TAVSALA_TEXT_SIZE is stored as header_text_size and CL_PIETANZA_TEXT_SIZE
     * as text_size. The string values are what the schema, select, cursor and content use, so
     * editing a string changes the column every query names, while a table already created keeps
     * its old column names.
     */
    public static final String CL_DESCRIZIONE = "descrizione";
    public static final String CL_IP_ADDRESS = "ip_address";
    public static final String CL_REPORT_TYPE = "report_type";
    public static final String CL_TAVSALA_TEXT_SIZE = "header_text_size";
    public static final String CL_PIETANZA_TEXT_SIZE = "text_size";
    public static final String CL_VAR_COM_TEXT_SIZE = "varianti_commenti_text_size";
    public static final String CL_OPERATOR_TEXT_SIZE = "operatore_text_size";
    public static final String CL_COPERTO_TEXT_SIZE = "coperto_text_size";
    public static final String CL_ASPORTO_TEXT_SIZE = "asporto_text_size";
    public static final String CL_DATAPEZ_TEXT_SIZE = "date_pezzi_text_size";
    public static final String CL_INTESTAZIONE_TEXT_SIZE = "intestazione_text_size";
    public static final String CL_PIEPAGINA_TEXT_SIZE = "pie_pagina_text_size";
    public static final String CL_TURNO_TEXT_SIZE = "turno_text_size";
    public static final String CL_PIETANZA_ALIGN_TEXT = "pietenze_align";
    public static final String CL_TAVSALA_ALIGN_TEXT = "header_align";
    public static final String CL_VAR_COM_ALIGN_TEXT = "varianti_commenti_align";
    public static final String CL_OPERATOR_ALIGN_TEXT = "operatore_align";
    public static final String CL_COPERTO_ALIGN_TEXT = "coperto_align";
    public static final String CL_ASPORTO_ALIGN_TEXT = "asporto_align";
    public static final String CL_DATAPEZ_ALIGN_TEXT = "date_pezzi_align";
    public static final String CL_INTESTAZIONE_ALIGN_TEXT = "intestazione_align";
    public static final String CL_PIEPAGINA_ALIGN_TEXT = "pie_pagina_align";
    public static final String CL_TURNO_ALIGN_TEXT = "turno_align";

    /**
     * beep, riga_vuota, numero_pezzi and raggruppa_movimenti are written by content as 1 or 0 from
     * boolean getters, and cursor reads them back with getInt.
     */
    public static final String CL_COPIE = "copie";
    public static final String CL_BEEP = "beep";
    public static final String CL_STAMPA_PREZZI = "stampa_prezzi";
    /**
     * The model id is stored in a column literally named type. When no model object is supplied,
     * cursor passes its value to ModelloBasePrinter.getPrinter, and createIndex builds INDST003
     * over it.
     */
    public static final String CL_ID_MODELLO = "type";
    /**
     * usb_dcr is the only column whose schema default is 7; the other defaulted columns start at
     * 0, except turno_align and the six active_* columns, which start at 1.
     */
    public static final String CL_USB_DCR = "usb_dcr";
    public static final String CL_RIGA_VUOTA = "riga_vuota";
    public static final String CL_INS_NUM_PEZZI = "numero_pezzi";
    public static final String CL_RAGGRUPPA_MOVIMENTI = "raggruppa_movimenti";
    public static final String CL_SPACE_START = "space_start";
    public static final String CL_SPACE_END = "space_end";
    public static final String CL_TYPE_STAMPANTE = "tipo_configurata";
    /**
     * The bold and underline columns each default to 0. content puts the isXxx getter results into
     * them as returned rather than through an explicit 1/0 conversion.
     */
    public static final String CL_PIENTAZA_BOLD = "pietanza_bold";
    public static final String CL_PIENTAZA_ULINE = "pietanza_under_line";
    public static final String CL_TAVSALA_BOLD = "header_bold";
    public static final String CL_TAVSALA_ULINE = "header_under_line";
    public static final String CL_VAR_COM_ULINE = "varianti_commenti_under_line";
    public static final String CL_VAR_COM_BOLD = "varianti_commenti_bold";
    public static final String CL_OPERATOR_ULINE = "operatore_under_line";
    public static final String CL_OPERATOR_BOLD = "operatore_bold";
    public static final String CL_COPERTO_ULINE = "coperto_under_line";
    public static final String CL_COPERTO_BOLD = "coperto_bold";
    public static final String CL_ASPORTO_ULINE = "asporto_under_line";
    public static final String CL_ASPORTO_BOLD = "asporto_bold";
    public static final String CL_TURNO_ULINE = "turno_under_line";
    public static final String CL_TURNO_BOLD = "turno_bold";
    public static final String CL_DATAPEZ_ULINE = "date_pezzi_under_line";
    public static final String CL_DATAPEZ_BOLD = "date_pezzi_bold";
    public static final String CL_INTESTAZIONE_ULINE = "intestazione_under_line";
    public static final String CL_INTESTAZIONE_BOLD = "intestazione_bold";
    public static final String CL_PIEPAGINA_ULINE = "pie_pagina_under_line";
    public static final String CL_PIEPAGINA_BOLD = "pie_pagina_bold";
    /**
     * Integer image keys that content fills from getKeyLogoIntestazione and getKeyLogoPiePagina;
     * both default to 0 in the schema.
     */
    public static final String CL_IMAGE_INTESTAZIONE = "image_id_intestazione";
    public static final String CL_IMAGE_PIEPAGINA = "image_id_pie_pagina";
    /**
     * Unlike the other flags, these six columns have a schema default of 1, so a row inserted
     * without them has all six set to 1.
     */
    public static final String CL_TAV_SALA_ACTIVE = "active_tav_sala";
    public static final String CL_OPERATORE_ACTIVE = "active_operatore";
    public static final String CL_COPERTO_ACTIVE = "active_coperto";
    public static final String CL_DATA_PEZZI_ACTIVE = "active_data_pezzi";
    public static final String CL_INTESTAZIONE_ACTIVE = "active_intestazione";
    public static final String CL_PIEPAGINA_ACTIVE = "active_pie_pagina";
    /**
     * tipo_riepilogo and stampa_raggruppamenti are the last two columns in the schema, select,
     * cursor and content, and both default to 0.
     */
    public static final String CL_RIEPILOGO_TIPO = "tipo_riepilogo";
    public static final String CL_STAMPA_RAGGRUPPAMENTI = "stampa_raggruppamenti";

    /**
     * A plain array of column names starting with _ID. The field is implicitly final, but the
     * array's entries can still be reassigned by any code that holds it. Its order differs from
     * select, which does not matter to cursor because cursor finds every column by name.
     */
    static String[] COLUMNS = {
            StpComandeTable._ID,
            StpComandeTable.CL_DESCRIZIONE,
            StpComandeTable.CL_IP_ADDRESS,
            StpComandeTable.CL_REPORT_TYPE,
            StpComandeTable.CL_PIETANZA_TEXT_SIZE,
            StpComandeTable.CL_BEEP,
            StpComandeTable.CL_COPIE,
            StpComandeTable.CL_TAVSALA_TEXT_SIZE,
            StpComandeTable.CL_USB_DCR,
            StpComandeTable.CL_VAR_COM_TEXT_SIZE,
            StpComandeTable.CL_PIETANZA_ALIGN_TEXT,
            StpComandeTable.CL_TAVSALA_ALIGN_TEXT,
            StpComandeTable.CL_VAR_COM_ALIGN_TEXT,
            StpComandeTable.CL_OPERATOR_TEXT_SIZE,
            StpComandeTable.CL_OPERATOR_ALIGN_TEXT,
            StpComandeTable.CL_COPERTO_TEXT_SIZE,
            StpComandeTable.CL_COPERTO_ALIGN_TEXT,
            StpComandeTable.CL_ASPORTO_TEXT_SIZE,
            StpComandeTable.CL_ASPORTO_ALIGN_TEXT,
            StpComandeTable.CL_DATAPEZ_TEXT_SIZE,
            StpComandeTable.CL_DATAPEZ_ALIGN_TEXT,
            StpComandeTable.CL_RIGA_VUOTA,
            StpComandeTable.CL_INS_NUM_PEZZI,
            StpComandeTable.CL_RAGGRUPPA_MOVIMENTI,
            StpComandeTable.CL_SPACE_START,
            StpComandeTable.CL_SPACE_END,
            StpComandeTable.CL_TURNO_ALIGN_TEXT,
            StpComandeTable.CL_TURNO_TEXT_SIZE,
            StpComandeTable.CL_TYPE_STAMPANTE,
            StpComandeTable.CL_PIENTAZA_BOLD,
            StpComandeTable.CL_PIENTAZA_ULINE,
            StpComandeTable.CL_TAVSALA_BOLD,
            StpComandeTable.CL_TAVSALA_ULINE,
            StpComandeTable.CL_VAR_COM_BOLD,
            StpComandeTable.CL_VAR_COM_ULINE,
            StpComandeTable.CL_OPERATOR_BOLD,
            StpComandeTable.CL_OPERATOR_ULINE,
            StpComandeTable.CL_COPERTO_BOLD,
            StpComandeTable.CL_COPERTO_ULINE,
            StpComandeTable.CL_ASPORTO_BOLD,
            StpComandeTable.CL_ASPORTO_ULINE,
            StpComandeTable.CL_DATAPEZ_BOLD,
            StpComandeTable.CL_DATAPEZ_ULINE,
            StpComandeTable.CL_TURNO_BOLD,
            StpComandeTable.CL_TURNO_ULINE,
            StpComandeTable.CL_INTESTAZIONE_ALIGN_TEXT,
            StpComandeTable.CL_INTESTAZIONE_TEXT_SIZE,
            StpComandeTable.CL_INTESTAZIONE_BOLD,
            StpComandeTable.CL_INTESTAZIONE_ULINE,
            StpComandeTable.CL_PIEPAGINA_ALIGN_TEXT,
            StpComandeTable.CL_PIEPAGINA_TEXT_SIZE,
            StpComandeTable.CL_PIEPAGINA_BOLD,
            StpComandeTable.CL_PIEPAGINA_ULINE,
            StpComandeTable.CL_STAMPA_PREZZI,
            StpComandeTable.CL_IMAGE_INTESTAZIONE,
            StpComandeTable.CL_IMAGE_PIEPAGINA,
            StpComandeTable.CL_TAV_SALA_ACTIVE,
            StpComandeTable.CL_OPERATORE_ACTIVE,
            StpComandeTable.CL_COPERTO_ACTIVE,
            StpComandeTable.CL_DATA_PEZZI_ACTIVE,
            StpComandeTable.CL_INTESTAZIONE_ACTIVE,
            StpComandeTable.CL_PIEPAGINA_ACTIVE,
            StpComandeTable.CL_RIEPILOGO_TIPO,
            StpComandeTable.CL_STAMPA_RAGGRUPPAMENTI
    };


    /**
     * Builds the CREATE TABLE statement with MessageFormat, where placeholder {n} takes the
     * argument at position n: {0} is TABLE_NAME, {1} is _ID, and so on up to {65}. Each
     * placeholder carries its own type and default, so the pattern and the argument list must stay
     * aligned. For example, {10} pairs with CL_USB_DCR to give usb_dcr INTEGER NOT NULL DEFAULT 7;
     * inserting one extra argument earlier would shift that default onto the wrong column.
     */
    public static String createTableScript() {
        // Columns {2} to {9} (descrizione, ip_address, report_type, text_size, beep, copie,
        // header_text_size, type) are NOT NULL with no default, so every insert must supply them,
        // as content does. All arguments are Strings, so MessageFormat copies them unchanged. An
        // apostrophe added to the pattern would start a quoted section and stop the placeholders
        // after it from being replaced.
        String ret = MessageFormat.format(
                "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "{2} TEXT NOT NULL," +
                        "{3} TEXT NOT NULL," +
                        "{4} INTEGER NOT NULL," +
                        "{5} INTEGER NOT NULL," +
                        "{6} INTEGER NOT NULL," +
                        "{7} INTEGER NOT NULL," +
                        "{8} INTEGER NOT NULL," +
                        "{9} INTEGER NOT NULL," +
                        "{10} INTEGER NOT NULL DEFAULT 7," +
                        "{11} INTEGER NOT NULL DEFAULT 0," +
                        "{12} INTEGER NOT NULL DEFAULT 0," +
                        "{13} INTEGER NOT NULL DEFAULT 0," +
                        "{14} INTEGER NOT NULL DEFAULT 0," +
                        "{15} INTEGER NOT NULL DEFAULT 0," +
                        "{16} INTEGER NOT NULL DEFAULT 0," +
                        "{17} INTEGER NOT NULL DEFAULT 0," +
                        "{18} INTEGER NOT NULL DEFAULT 0," +
                        "{19} INTEGER NOT NULL DEFAULT 0," +
                        "{20} INTEGER NOT NULL DEFAULT 0 ," +
                        "{21} INTEGER NOT NULL DEFAULT 0," +
                        "{22} INTEGER NOT NULL DEFAULT 0," +
                        "{23} INTEGER NOT NULL DEFAULT 0," +
                        "{24} INTEGER NOT NULL DEFAULT 0," +
                        "{25} INTEGER NOT NULL DEFAULT 0," +
                        "{26} INTEGER NOT NULL DEFAULT 0," +
                        "{27} INTEGER NOT NULL DEFAULT 0," +
                        "{28} INTEGER NOT NULL DEFAULT 1," +
                        "{29} INTEGER NOT NULL DEFAULT 0," +
                        "{30} INTEGER NOT NULL DEFAULT 0," +
                        "{31} INTEGER NOT NULL DEFAULT 0," +
                        "{32} INTEGER NOT NULL DEFAULT 0," +
                        "{33} INTEGER NOT NULL DEFAULT 0," +
                        "{34} INTEGER NOT NULL DEFAULT 0," +
                        "{35} INTEGER NOT NULL DEFAULT 0," +
                        "{36} INTEGER NOT NULL DEFAULT 0," +
                        "{37} INTEGER NOT NULL DEFAULT 0," +
                        "{38} INTEGER NOT NULL DEFAULT 0," +
                        "{39} INTEGER NOT NULL DEFAULT 0," +
                        "{40} INTEGER NOT NULL DEFAULT 0," +
                        "{41} INTEGER NOT NULL DEFAULT 0," +
                        "{42} INTEGER NOT NULL DEFAULT 0," +
                        "{43} INTEGER NOT NULL DEFAULT 0," +
                        "{44} INTEGER NOT NULL DEFAULT 0," +
                        "{45} INTEGER NOT NULL DEFAULT 0," +
                        "{46} INTEGER NOT NULL DEFAULT 0," +
                        "{47} INTEGER NOT NULL DEFAULT 0," +
                        "{48} INTEGER NOT NULL DEFAULT 0," +
                        "{49} INTEGER NOT NULL DEFAULT 0," +
                        "{50} INTEGER NOT NULL DEFAULT 0," +
                        "{51} INTEGER NOT NULL DEFAULT 0," +
                        "{52} INTEGER NOT NULL DEFAULT 0," +
                        "{53} INTEGER NOT NULL DEFAULT 0," +
                        "{54} INTEGER NOT NULL DEFAULT 0," +
                        "{55} INTEGER NOT NULL DEFAULT 0," +
                        "{56} INTEGER NOT NULL DEFAULT 0," +
                        "{57} INTEGER NOT NULL DEFAULT 0," +
                        "{58} INTEGER NOT NULL DEFAULT 1," +
                        "{59} INTEGER NOT NULL DEFAULT 1," +
                        "{60} INTEGER NOT NULL DEFAULT 1," +
                        "{61} INTEGER NOT NULL DEFAULT 1," +
                        "{62} INTEGER NOT NULL DEFAULT 1," +
                        "{63} INTEGER NOT NULL DEFAULT 1," +
                        "{64} INTEGER NOT NULL DEFAULT 0," +
                        "{65} INTEGER NOT NULL DEFAULT 0);",
                TABLE_NAME,
                _ID,
                CL_DESCRIZIONE,
                CL_IP_ADDRESS,
                CL_REPORT_TYPE,
                CL_PIETANZA_TEXT_SIZE,
                CL_BEEP,
                CL_COPIE,
                CL_TAVSALA_TEXT_SIZE,
                CL_ID_MODELLO,
                CL_USB_DCR,
                CL_VAR_COM_TEXT_SIZE,
                CL_PIETANZA_ALIGN_TEXT,
                CL_TAVSALA_ALIGN_TEXT,
                CL_VAR_COM_ALIGN_TEXT,
                CL_OPERATOR_TEXT_SIZE,
                CL_OPERATOR_ALIGN_TEXT,
                CL_COPERTO_TEXT_SIZE,
                CL_COPERTO_ALIGN_TEXT,
                CL_ASPORTO_TEXT_SIZE,
                CL_ASPORTO_ALIGN_TEXT,
                CL_DATAPEZ_TEXT_SIZE,
                CL_DATAPEZ_ALIGN_TEXT,
                CL_RIGA_VUOTA,
                CL_INS_NUM_PEZZI,
                CL_RAGGRUPPA_MOVIMENTI,
                CL_SPACE_START,
                CL_SPACE_END,
                CL_TURNO_ALIGN_TEXT,
                CL_TURNO_TEXT_SIZE,
                CL_TYPE_STAMPANTE,
                CL_PIENTAZA_BOLD,
                CL_PIENTAZA_ULINE,
                CL_TAVSALA_BOLD,
                CL_TAVSALA_ULINE,
                CL_VAR_COM_BOLD,
                CL_VAR_COM_ULINE,
                CL_OPERATOR_BOLD,
                CL_OPERATOR_ULINE,
                CL_COPERTO_BOLD,
                CL_COPERTO_ULINE,
                CL_ASPORTO_BOLD,
                CL_ASPORTO_ULINE,
                CL_DATAPEZ_BOLD,
                CL_DATAPEZ_ULINE,
                CL_TURNO_BOLD,
                CL_TURNO_ULINE,
                CL_INTESTAZIONE_ALIGN_TEXT,
                CL_INTESTAZIONE_TEXT_SIZE,
                CL_INTESTAZIONE_BOLD,
                CL_INTESTAZIONE_ULINE,
                CL_PIEPAGINA_ALIGN_TEXT,
                CL_PIEPAGINA_TEXT_SIZE,
                CL_PIEPAGINA_BOLD,
                CL_PIEPAGINA_ULINE,
                CL_STAMPA_PREZZI,
                CL_IMAGE_INTESTAZIONE,
                CL_IMAGE_PIEPAGINA,
                CL_TAV_SALA_ACTIVE,
                CL_OPERATORE_ACTIVE,
                CL_COPERTO_ACTIVE,
                CL_DATA_PEZZI_ACTIVE,
                CL_INTESTAZIONE_ACTIVE,
                CL_PIEPAGINA_ACTIVE,
                CL_RIEPILOGO_TIPO,
                CL_STAMPA_RAGGRUPPAMENTI);
        // The script has no IF NOT EXISTS, so running it on a database that already holds the
        // table makes SQLite reject it.
        return ret;
    }

    /**
     * Shortcut for the five-argument form with a null model object, so this overload always looks
     * up the printer model from the row's type column.
     */
    public static StpComanda cursor(Cursor cursor, TypePrinter typePrinter, Context c, ActivationObject ao) {
        // The null here selects the getPrinter branch in the overload below.
        return cursor(cursor, null, typePrinter, c, ao);
    }

    /**
     * Maps the cursor's current row to a StpComanda. The cursor must already be positioned on a
     * row. Every column read here must be present, because getColumnIndexOrThrow throws
     * IllegalArgumentException for a missing name; the query from select includes all of them.
     * Column order in the cursor does not matter, since each value is found by name.
     */
    public static StpComanda cursor(Cursor cursor, ModelloBasePrinter baseModello, TypePrinter typePrinter, Context c, ActivationObject ao) {
        // The arguments are positional, so their sequence must follow the StpComanda constructor;
        // two int reads swapped would still compile but put each value into the other's setting.
        // The model argument is baseModello when given; otherwise ModelloBasePrinter.getPrinter
        // resolves one from c, typePrinter, the type column and ao, so type is read twice, once as
        // the id and once for the lookup.
        return new StpComanda(cursor.getInt(cursor.getColumnIndexOrThrow(StpComandeTable._ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(StpComandeTable.CL_DESCRIZIONE)),
                cursor.getString(cursor.getColumnIndexOrThrow(StpComandeTable.CL_IP_ADDRESS)),
                cursor.getInt(cursor.getColumnIndexOrThrow(StpComandeTable.CL_REPORT_TYPE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(StpComandeTable.CL_PIETANZA_TEXT_SIZE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(StpComandeTable.CL_BEEP)),
                cursor.getInt(cursor.getColumnIndexOrThrow(StpComandeTable.CL_COPIE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(StpComandeTable.CL_TAVSALA_TEXT_SIZE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(StpComandeTable.CL_ID_MODELLO)),
                (baseModello == null ? ModelloBasePrinter.getPrinter(c, typePrinter,
                        cursor.getInt(cursor.getColumnIndexOrThrow(StpComandeTable.CL_ID_MODELLO)), ao) : baseModello),
                cursor.getInt(cursor.getColumnIndexOrThrow(StpComandeTable.CL_USB_DCR)),
                cursor.getInt(cursor.getColumnIndexOrThrow(StpComandeTable.CL_VAR_COM_TEXT_SIZE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(StpComandeTable.CL_PIETANZA_ALIGN_TEXT)),
                cursor.getInt(cursor.getColumnIndexOrThrow(StpComandeTable.CL_TAVSALA_ALIGN_TEXT)),
                cursor.getInt(cursor.getColumnIndexOrThrow(StpComandeTable.CL_VAR_COM_ALIGN_TEXT)),
                cursor.getInt(cursor.getColumnIndexOrThrow(StpComandeTable.CL_OPERATOR_TEXT_SIZE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(StpComandeTable.CL_OPERATOR_ALIGN_TEXT)),
                cursor.getInt(cursor.getColumnIndexOrThrow(StpComandeTable.CL_COPERTO_TEXT_SIZE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(StpComandeTable.CL_COPERTO_ALIGN_TEXT)),
                cursor.getInt(cursor.getColumnIndexOrThrow(StpComandeTable.CL_ASPORTO_TEXT_SIZE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(StpComandeTable.CL_ASPORTO_ALIGN_TEXT)),
                cursor.getInt(cursor.getColumnIndexOrThrow(StpComandeTable.CL_DATAPEZ_TEXT_SIZE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(StpComandeTable.CL_DATAPEZ_ALIGN_TEXT)),
                cursor.getInt(cursor.getColumnIndexOrThrow(StpComandeTable.CL_RIGA_VUOTA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(StpComandeTable.CL_INS_NUM_PEZZI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(StpComandeTable.CL_RAGGRUPPA_MOVIMENTI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(StpComandeTable.CL_SPACE_START)),
                cursor.getInt(cursor.getColumnIndexOrThrow(StpComandeTable.CL_SPACE_END)),
                cursor.getInt(cursor.getColumnIndexOrThrow(StpComandeTable.CL_TURNO_ALIGN_TEXT)),
                cursor.getInt(cursor.getColumnIndexOrThrow(StpComandeTable.CL_TURNO_TEXT_SIZE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(StpComandeTable.CL_PIENTAZA_BOLD)),
                cursor.getInt(cursor.getColumnIndexOrThrow(StpComandeTable.CL_PIENTAZA_ULINE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(StpComandeTable.CL_TAVSALA_BOLD)),
                cursor.getInt(cursor.getColumnIndexOrThrow(StpComandeTable.CL_TAVSALA_ULINE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(StpComandeTable.CL_VAR_COM_BOLD)),
                cursor.getInt(cursor.getColumnIndexOrThrow(StpComandeTable.CL_VAR_COM_ULINE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(StpComandeTable.CL_OPERATOR_BOLD)),
                cursor.getInt(cursor.getColumnIndexOrThrow(StpComandeTable.CL_OPERATOR_ULINE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(StpComandeTable.CL_COPERTO_BOLD)),
                cursor.getInt(cursor.getColumnIndexOrThrow(StpComandeTable.CL_COPERTO_ULINE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(StpComandeTable.CL_ASPORTO_BOLD)),
                cursor.getInt(cursor.getColumnIndexOrThrow(StpComandeTable.CL_ASPORTO_ULINE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(StpComandeTable.CL_DATAPEZ_BOLD)),
                cursor.getInt(cursor.getColumnIndexOrThrow(StpComandeTable.CL_DATAPEZ_ULINE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(StpComandeTable.CL_TURNO_BOLD)),
                cursor.getInt(cursor.getColumnIndexOrThrow(StpComandeTable.CL_TURNO_ULINE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(StpComandeTable.CL_INTESTAZIONE_ALIGN_TEXT)),
                cursor.getInt(cursor.getColumnIndexOrThrow(StpComandeTable.CL_INTESTAZIONE_TEXT_SIZE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(StpComandeTable.CL_INTESTAZIONE_BOLD)),
                cursor.getInt(cursor.getColumnIndexOrThrow(StpComandeTable.CL_INTESTAZIONE_ULINE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(StpComandeTable.CL_PIEPAGINA_ALIGN_TEXT)),
                cursor.getInt(cursor.getColumnIndexOrThrow(StpComandeTable.CL_PIEPAGINA_TEXT_SIZE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(StpComandeTable.CL_PIEPAGINA_BOLD)),
                cursor.getInt(cursor.getColumnIndexOrThrow(StpComandeTable.CL_PIEPAGINA_ULINE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(StpComandeTable.CL_STAMPA_PREZZI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(StpComandeTable.CL_IMAGE_INTESTAZIONE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(StpComandeTable.CL_IMAGE_PIEPAGINA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(StpComandeTable.CL_TAV_SALA_ACTIVE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(StpComandeTable.CL_OPERATORE_ACTIVE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(StpComandeTable.CL_COPERTO_ACTIVE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(StpComandeTable.CL_DATA_PEZZI_ACTIVE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(StpComandeTable.CL_INTESTAZIONE_ACTIVE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(StpComandeTable.CL_PIEPAGINA_ACTIVE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(StpComandeTable.CL_RIEPILOGO_TIPO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(StpComandeTable.CL_STAMPA_RAGGRUPPAMENTI))
        );
    }

    /**
     * Returns a StringBuilder, so callers can append clauses before running it. The text is
     * SELECT, then the column names joined by bare commas, then FROM and the table name with no
     * trailing space. Anything appended must therefore start with a space: appending " WHERE
     * _id=3" gives "... FROM tb_stp_comande WHERE _id=3".
     */
    public static StringBuilder select() {
        StringBuilder ret = new StringBuilder();
        // The list covers every column that cursor reads, which keeps cursor from throwing on rows
        // from this query. The order is free, because cursor looks each column up by name.
        ret.append("SELECT")
                .append(" ")
                .append(_ID).append(",")
                .append(CL_DESCRIZIONE).append(",")
                .append(CL_IP_ADDRESS).append(",")
                .append(CL_REPORT_TYPE).append(",")
                .append(CL_PIETANZA_TEXT_SIZE).append(",")
                .append(CL_BEEP).append(",")
                .append(CL_COPIE).append(",")
                .append(CL_TAVSALA_TEXT_SIZE).append(",")
                .append(CL_ID_MODELLO).append(",")
                .append(CL_USB_DCR).append(",")

                .append(CL_VAR_COM_TEXT_SIZE).append(",")
                .append(CL_PIETANZA_ALIGN_TEXT).append(",")
                .append(CL_TAVSALA_ALIGN_TEXT).append(",")
                .append(CL_VAR_COM_ALIGN_TEXT).append(",")
                .append(CL_OPERATOR_TEXT_SIZE).append(",")
                .append(CL_OPERATOR_ALIGN_TEXT).append(",")
                .append(CL_COPERTO_TEXT_SIZE).append(",")
                .append(CL_COPERTO_ALIGN_TEXT).append(",")
                .append(CL_ASPORTO_TEXT_SIZE).append(",")
                .append(CL_ASPORTO_ALIGN_TEXT).append(",")
                .append(CL_DATAPEZ_TEXT_SIZE).append(",")
                .append(CL_DATAPEZ_ALIGN_TEXT).append(",")
                .append(CL_RIGA_VUOTA).append(",")
                .append(CL_INS_NUM_PEZZI).append(",")
                .append(CL_RAGGRUPPA_MOVIMENTI).append(",")
                .append(CL_SPACE_START).append(",")
                .append(CL_SPACE_END).append(",")
                .append(CL_TURNO_TEXT_SIZE).append(",")
                .append(CL_TURNO_ALIGN_TEXT).append(",")

                .append(CL_PIENTAZA_BOLD).append(",")
                .append(CL_PIENTAZA_ULINE).append(",")
                .append(CL_TAVSALA_BOLD).append(",")
                .append(CL_TAVSALA_ULINE).append(",")
                .append(CL_VAR_COM_BOLD).append(",")
                .append(CL_VAR_COM_ULINE).append(",")
                .append(CL_OPERATOR_BOLD).append(",")
                .append(CL_OPERATOR_ULINE).append(",")
                .append(CL_COPERTO_BOLD).append(",")
                .append(CL_COPERTO_ULINE).append(",")
                .append(CL_ASPORTO_BOLD).append(",")
                .append(CL_ASPORTO_ULINE).append(",")
                .append(CL_DATAPEZ_BOLD).append(",")
                .append(CL_DATAPEZ_ULINE).append(",")
                .append(CL_TURNO_BOLD).append(",")
                .append(CL_TURNO_ULINE).append(",")
                .append(CL_INTESTAZIONE_ALIGN_TEXT).append(",")
                .append(CL_INTESTAZIONE_TEXT_SIZE).append(",")
                .append(CL_INTESTAZIONE_BOLD).append(",")
                .append(CL_INTESTAZIONE_ULINE).append(",")
                .append(CL_PIEPAGINA_ALIGN_TEXT).append(",")
                .append(CL_PIEPAGINA_TEXT_SIZE).append(",")
                .append(CL_PIEPAGINA_BOLD).append(",")
                .append(CL_PIEPAGINA_ULINE).append(",")
                .append(CL_STAMPA_PREZZI).append(",")
                .append(CL_IMAGE_INTESTAZIONE).append(",")
                .append(CL_IMAGE_PIEPAGINA).append(",")

                .append(CL_TAV_SALA_ACTIVE).append(",")
                .append(CL_OPERATORE_ACTIVE).append(",")
                .append(CL_COPERTO_ACTIVE).append(",")
                .append(CL_DATA_PEZZI_ACTIVE).append(",")
                .append(CL_INTESTAZIONE_ACTIVE).append(",")
                .append(CL_PIEPAGINA_ACTIVE).append(",")
                .append(CL_RIEPILOGO_TIPO).append(",")
                .append(CL_STAMPA_RAGGRUPPAMENTI)
                .append(" FROM ").append(TABLE_NAME);
        return ret;
    }

    /**
     * Builds values for a whole row from stp, covering every column cursor reads except _ID.
     * Leaving _ID out lets an insert receive a new AUTOINCREMENT id and keeps an update from
     * touching the key. A row saved with these values and read back through select and cursor
     * yields the same settings, apart from the model object, which is resolved again from the id.
     */
    public static ContentValues content(StpComanda stp) {
        ContentValues cv = new ContentValues();
        // A null description still goes into the values, but the NOT NULL constraint on
        // descrizione makes the insert or update fail; the same holds for ip_address.
        cv.put(CL_DESCRIZIONE, stp.getDescrizione());

        // copie and beep are NOT NULL without default, so these two puts are needed for any insert
        // to succeed.
        cv.put(CL_COPIE, stp.getCopie());
        // The boolean getter becomes 1 or 0 here, as it does for riga_vuota, numero_pezzi and
        // raggruppa_movimenti below, matching the int that cursor reads back.
        cv.put(CL_BEEP, stp.getBeep() ? 1 : 0);
        cv.put(CL_IP_ADDRESS, stp.getIpAddress());
        cv.put(CL_REPORT_TYPE, stp.getReportType());
        cv.put(CL_PIETANZA_TEXT_SIZE, stp.getPietanzeTextSize());
        cv.put(CL_TAVSALA_TEXT_SIZE, stp.getTavSalaTextSize());
        // This id is what cursor later hands to ModelloBasePrinter.getPrinter. The model object
        // held by stp has no column of its own, so only the id is persisted.
        cv.put(CL_ID_MODELLO, stp.getIdModello());
        cv.put(CL_USB_DCR, stp.getUsbDCR());

        cv.put(CL_VAR_COM_TEXT_SIZE, stp.getVarComTextSize());
        cv.put(CL_PIETANZA_ALIGN_TEXT, stp.getPietanzeAlign());
        cv.put(CL_TAVSALA_ALIGN_TEXT, stp.getTavSalaAlign());
        cv.put(CL_VAR_COM_ALIGN_TEXT, stp.getVarComAlign());
        cv.put(CL_OPERATOR_TEXT_SIZE, stp.getOperatorTextSize());
        cv.put(CL_OPERATOR_ALIGN_TEXT, stp.getOperatorAlign());
        cv.put(CL_COPERTO_TEXT_SIZE, stp.getCopertoTextSize());
        cv.put(CL_COPERTO_ALIGN_TEXT, stp.getCopertoAlign());
        cv.put(CL_ASPORTO_TEXT_SIZE, stp.getAsportoTextSize());
        cv.put(CL_ASPORTO_ALIGN_TEXT, stp.getAsportoAlign());
        cv.put(CL_DATAPEZ_TEXT_SIZE, stp.getDataPezziTextSize());
        cv.put(CL_DATAPEZ_ALIGN_TEXT, stp.getDataPezziAlign());

        cv.put(CL_RIGA_VUOTA, stp.getRigaVuota() ? 1 : 0);
        cv.put(CL_INS_NUM_PEZZI, stp.getNumPezzi() ? 1 : 0);
        cv.put(CL_RAGGRUPPA_MOVIMENTI, stp.getRaggruppaMovimenti() ? 1 : 0);
        // space_end is put before space_start. ContentValues is keyed by column name, so the order
        // of the puts has no effect on the stored row.
        cv.put(CL_SPACE_END, stp.getSpaceEnd());
        cv.put(CL_SPACE_START, stp.getSpaceStart());
        cv.put(CL_TURNO_ALIGN_TEXT, stp.getTurnoAlign());
        cv.put(CL_TURNO_TEXT_SIZE, stp.getTurnoTextSize());
        // The bold and underline values from here on are put as the getters return them, and
        // cursor reads these columns back with getInt.
        cv.put(CL_PIENTAZA_BOLD, stp.isPietanzeBold());
        cv.put(CL_PIENTAZA_ULINE, stp.isPietanzeUnderLine());
        cv.put(CL_TAVSALA_BOLD, stp.isTavSalaBold());
        cv.put(CL_TAVSALA_ULINE, stp.isTavSalaUnderLine());
        cv.put(CL_VAR_COM_BOLD, stp.isVarComBold());
        cv.put(CL_VAR_COM_ULINE, stp.isVarComUnderLine());
        cv.put(CL_OPERATOR_BOLD, stp.isOperatorBold());
        cv.put(CL_OPERATOR_ULINE, stp.isOperatorUnderLine());
        cv.put(CL_COPERTO_BOLD, stp.isCopertoBold());
        cv.put(CL_COPERTO_ULINE, stp.isCopertoUnderLine());
        cv.put(CL_ASPORTO_BOLD, stp.isAsportoBold());
        cv.put(CL_ASPORTO_ULINE, stp.isAsportoUnderLine());
        cv.put(CL_TURNO_BOLD, stp.isTurnoBold());
        cv.put(CL_TURNO_ULINE, stp.isTurnoUnderLine());
        cv.put(CL_DATAPEZ_BOLD, stp.isDataPezziBold());
        cv.put(CL_DATAPEZ_ULINE, stp.isDataPezziUnderLine());
        cv.put(CL_INTESTAZIONE_ALIGN_TEXT, stp.getIntestazioneAlign());
        cv.put(CL_INTESTAZIONE_TEXT_SIZE, stp.getIntestazioneTextSize());
        cv.put(CL_INTESTAZIONE_BOLD, stp.isIntestazioneBold());
        cv.put(CL_INTESTAZIONE_ULINE, stp.isIntestazioneUnderLine());
        cv.put(CL_PIEPAGINA_ALIGN_TEXT, stp.getPiePaginaAlign());
        cv.put(CL_PIEPAGINA_TEXT_SIZE, stp.getPiePaginaTextSize());
        cv.put(CL_PIEPAGINA_BOLD, stp.isPiePaginaBold());
        cv.put(CL_PIEPAGINA_ULINE, stp.isPiePaginaUnderLine());
        cv.put(CL_STAMPA_PREZZI, stp.getStampaPrezzi());
        // Only the integer image keys are stored, not the images themselves.
        cv.put(CL_IMAGE_INTESTAZIONE, stp.getKeyLogoIntestazione());
        cv.put(CL_IMAGE_PIEPAGINA, stp.getKeyLogoPiePagina());
        cv.put(CL_TAV_SALA_ACTIVE, stp.getTavSalaActive());
        cv.put(CL_OPERATORE_ACTIVE, stp.getOperatorActive());
        cv.put(CL_COPERTO_ACTIVE, stp.getCopertoActive());
        cv.put(CL_DATA_PEZZI_ACTIVE, stp.getDataPezziActive());
        cv.put(CL_INTESTAZIONE_ACTIVE, stp.getIntestazioneActive());
        cv.put(CL_PIEPAGINA_ACTIVE, stp.getPiePaginaActive());
        cv.put(CL_RIEPILOGO_TIPO, stp.getTipoRiepilogo());
        // stampa_raggruppamenti takes isRaggruppatiCat; it is the last column in the schema, so a
        // new column needs a put added here as well as in contentCopia.
        cv.put(CL_STAMPA_RAGGRUPPAMENTI, stp.isRaggruppatiCat());
        return cv;
    }

    /**
     * Builds values for the layout and printing options of stp only: report type, text sizes,
     * alignments, bold and underline, spacing, stampa_prezzi, image keys, the active_* columns,
     * tipo_riepilogo and stampa_raggruppamenti. _ID, descrizione, ip_address, beep, copie, type
     * and usb_dcr are left out. Five of those are NOT NULL without default, so these values cannot
     * create a row on their own; they overwrite the options of an existing row while keeping its
     * id, name, address, copies, beep and model.
     */
    public static ContentValues contentCopia(StpComanda stp) {
        ContentValues cv = new ContentValues();
        // Apart from the omitted columns, each put below repeats the matching line in content. A
        // column added to content is not carried by these values unless it is added here too.
        cv.put(CL_REPORT_TYPE, stp.getReportType());
        cv.put(CL_PIETANZA_TEXT_SIZE, stp.getPietanzeTextSize());
        cv.put(CL_TAVSALA_TEXT_SIZE, stp.getTavSalaTextSize());

        cv.put(CL_VAR_COM_TEXT_SIZE, stp.getVarComTextSize());
        cv.put(CL_PIETANZA_ALIGN_TEXT, stp.getPietanzeAlign());
        cv.put(CL_TAVSALA_ALIGN_TEXT, stp.getTavSalaAlign());
        cv.put(CL_VAR_COM_ALIGN_TEXT, stp.getVarComAlign());
        cv.put(CL_OPERATOR_TEXT_SIZE, stp.getOperatorTextSize());
        cv.put(CL_OPERATOR_ALIGN_TEXT, stp.getOperatorAlign());
        cv.put(CL_COPERTO_TEXT_SIZE, stp.getCopertoTextSize());
        cv.put(CL_COPERTO_ALIGN_TEXT, stp.getCopertoAlign());
        cv.put(CL_ASPORTO_TEXT_SIZE, stp.getAsportoTextSize());
        cv.put(CL_ASPORTO_ALIGN_TEXT, stp.getAsportoAlign());
        cv.put(CL_DATAPEZ_TEXT_SIZE, stp.getDataPezziTextSize());
        cv.put(CL_DATAPEZ_ALIGN_TEXT, stp.getDataPezziAlign());

        // As in content, boolean getters are stored as 1 or 0 so that cursor can read them with
        // getInt.
        cv.put(CL_RIGA_VUOTA, stp.getRigaVuota() ? 1 : 0);
        cv.put(CL_INS_NUM_PEZZI, stp.getNumPezzi() ? 1 : 0);
        cv.put(CL_RAGGRUPPA_MOVIMENTI, stp.getRaggruppaMovimenti() ? 1 : 0);
        cv.put(CL_SPACE_END, stp.getSpaceEnd());
        cv.put(CL_SPACE_START, stp.getSpaceStart());
        cv.put(CL_TURNO_ALIGN_TEXT, stp.getTurnoAlign());
        cv.put(CL_TURNO_TEXT_SIZE, stp.getTurnoTextSize());
        cv.put(CL_PIENTAZA_BOLD, stp.isPietanzeBold());
        cv.put(CL_PIENTAZA_ULINE, stp.isPietanzeUnderLine());
        cv.put(CL_TAVSALA_BOLD, stp.isTavSalaBold());
        cv.put(CL_TAVSALA_ULINE, stp.isTavSalaUnderLine());
        cv.put(CL_VAR_COM_BOLD, stp.isVarComBold());
        cv.put(CL_VAR_COM_ULINE, stp.isVarComUnderLine());
        cv.put(CL_OPERATOR_BOLD, stp.isOperatorBold());
        cv.put(CL_OPERATOR_ULINE, stp.isOperatorUnderLine());
        cv.put(CL_COPERTO_BOLD, stp.isCopertoBold());
        cv.put(CL_COPERTO_ULINE, stp.isCopertoUnderLine());
        cv.put(CL_ASPORTO_BOLD, stp.isAsportoBold());
        cv.put(CL_ASPORTO_ULINE, stp.isAsportoUnderLine());
        cv.put(CL_TURNO_BOLD, stp.isTurnoBold());
        cv.put(CL_TURNO_ULINE, stp.isTurnoUnderLine());
        cv.put(CL_DATAPEZ_BOLD, stp.isDataPezziBold());
        cv.put(CL_DATAPEZ_ULINE, stp.isDataPezziUnderLine());
        cv.put(CL_INTESTAZIONE_ALIGN_TEXT, stp.getIntestazioneAlign());
        cv.put(CL_INTESTAZIONE_TEXT_SIZE, stp.getIntestazioneTextSize());
        cv.put(CL_INTESTAZIONE_BOLD, stp.isIntestazioneBold());
        cv.put(CL_INTESTAZIONE_ULINE, stp.isIntestazioneUnderLine());
        cv.put(CL_PIEPAGINA_ALIGN_TEXT, stp.getPiePaginaAlign());
        cv.put(CL_PIEPAGINA_TEXT_SIZE, stp.getPiePaginaTextSize());
        cv.put(CL_PIEPAGINA_BOLD, stp.isPiePaginaBold());
        cv.put(CL_PIEPAGINA_ULINE, stp.isPiePaginaUnderLine());
        cv.put(CL_STAMPA_PREZZI, stp.getStampaPrezzi());
        cv.put(CL_IMAGE_INTESTAZIONE, stp.getKeyLogoIntestazione());
        cv.put(CL_IMAGE_PIEPAGINA, stp.getKeyLogoPiePagina());
        cv.put(CL_TAV_SALA_ACTIVE, stp.getTavSalaActive());
        cv.put(CL_OPERATORE_ACTIVE, stp.getOperatorActive());
        cv.put(CL_COPERTO_ACTIVE, stp.getCopertoActive());
        cv.put(CL_DATA_PEZZI_ACTIVE, stp.getDataPezziActive());
        cv.put(CL_INTESTAZIONE_ACTIVE, stp.getIntestazioneActive());
        cv.put(CL_PIEPAGINA_ACTIVE, stp.getPiePaginaActive());
        cv.put(CL_RIEPILOGO_TIPO, stp.getTipoRiepilogo());
        cv.put(CL_STAMPA_RAGGRUPPAMENTI, stp.isRaggruppatiCat());
        return cv;
    }

    /**
     * Builds insert values for a default printer with the given IP address and a fixed
     * description, by way of content. Fields not set here keep whatever a new StpComanda holds,
     * and content reads all of them, so those defaults end up in the row.
     */
    public static ContentValues createDelivery(String ipaddress, int size) {
        StpComanda stampanteDelivery = new StpComanda();
        stampanteDelivery.setIpAddress(ipaddress);
        stampanteDelivery.setDescrizione("WY DELIVERY STAMPA");
        // The copy count is capped at 4 but never raised: 6 becomes 4, 2 stays 2, and 0 or a
        // negative size passes through unchanged.
        size = Math.min(size, 4);
        stampanteDelivery.setCopie(size);
        // Model id 1 is what content writes to the type column. The TERMICAAXON object set just
        // below is not written by content, so reading this row back with no model object passed
        // resolves the model again from id 1.
        stampanteDelivery.setIdModello(1);
        stampanteDelivery.setModelloBasePrinter(ModelloBasePrinter.TERMICAAXON);
        // The result has no _ID entry, so inserting it creates a new row with a fresh id rather
        // than replacing an existing printer.
        return StpComandeTable.content(stampanteDelivery);
    }


    /**
     * Returns three CREATE INDEX statements as separate strings, so each can be run as a statement
     * of its own. The table from createTableScript must exist first. There is no IF NOT EXISTS, so
     * a second run fails because the names INDST001 to INDST003 are already taken.
     */
    public static String[] createIndex() {
        // INDST001 covers _ID, INDST002 covers tipo_configurata and INDST003 covers the type
        // column that holds the model id.
        return new String[]{
                "CREATE INDEX INDST001 ON " + TABLE_NAME + "(" + _ID + ");",
                "CREATE INDEX INDST002 ON " + TABLE_NAME + "(" + CL_TYPE_STAMPANTE + ");",
                "CREATE INDEX INDST003 ON " + TABLE_NAME + "(" + CL_ID_MODELLO + ");"
        };
    }

}
