/*
 * Maps rows of the tb_camerieri table, each holding a name, a password and many integer columns,
 * to and from other forms. createTableScript builds the DDL, select starts a query over every
 * column, cursor turns the current row of a query into a Cameriere, content turns a Cameriere back
 * into ContentValues for writing, and cursorJs turns the current row straight into a JSONObject.
 * The methods share no state beyond the column-name constants, so a column added or renamed must
 * be changed in the DDL, COLUMNS and all three mappers together.
 */
package it.obvedor.wycash.database.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import it.obvedor.wycash.models.users.Cameriere;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extending BaseColumns brings in the _ID constant, "_id", which serves as the autoincrement
 * primary key in the DDL and as the Id read by both cursor and cursorJs.
 */
interface CamerieriTable extends BaseColumns {

    String TABLE_NAME = "tb_camerieri";

    /**
     * Holds the name: cursor passes it as the second constructor argument, content fills it from
     * getNominativo, and cursorJs emits it under the key Nominativo.
     */
    String CL_DESCRIZIONE = "descrizione";
    String CL_ALTRI_TAVOLI = "altri_tavoli";
    String CL_ANNULLO_COMANDE = "annullo_comande";
    String CL_PASSWORD = "password";
    String CL_PRECONTO = "preconto";
    String CL_SVUOTA_TAVOLI = "svuota_tavoli";
    String CL_DIVIDI_TAVOLI = "dividi_tavoli";
    String CL_UNISCI_TAVOLI = "unisci_tavoli";
    String CL_SPOSTA_TAVOLI = "sposta_tavoli";
    String CL_MESSAGGI = "messaggi";
    String CL_RISTAMPA = "ristampa";
    String CL_CONFIGURAZIONI = "configurazioni";
    String CL_SVUOTA_TABELLE = "svuota_tabelle";
    String CL_VARIANTI_PERSONALIZZATE = "varianti_personalizzate";
    String CL_COMMENTI_PERSONALIZZATI = "commenti_personalizzati";
    String CL_MESSAGGI_PERSONALIZZATI = "messaggi_personalizzati";
    String CL_RISTAMPA_TURNI = "ristampa_turni";
    String CL_AVANZA_TURNI = "avanza_turni";
    String CL_MODIFICA_RIGO = "modifica_rigo";
    String CL_SHOW_MESSAGGI = "show_messaggi";
    String CL_STAMPA_PRECONTO_BLUETOOTH = "stampa_bluetooth";
    String CL_ELIMINA_RIGO = "elimina_rigo";
    String CL_CAMBIA_LISTINO = "cambia_listino";
    String CL_SALTA_COPERTO = "salta_coperto";
    String CL_SHOW_MENU = "visualizza_menu";
    String CL_VARIANTI_A_ZERO = "varianti_imp_zero";
    String CL_INVIA_SENZA_STAMPARE = "invia_senza_stampare";
    String CL_STAMPA_FISCALE = "stampa_fiscale";
    /**
     * Stored as a plain INTEGER defaulting to 0; the DDL declares no foreign key, so the database
     * enforces no link to another table.
     */
    String CL_ID_CASSIERE_ASSOCIATO = "id_cassiere_associato";
    String CL_STAMPA_ANNULLA_COMANDA = "stampa_annulla_comanda";
    String CL_VISUALIZZA_SCORTE = "visualizza_scorte";
    String CL_EDIT_TRASMESSO = "modifica_mov_trasmesso";
    String CL_SHOW_COPERTI = "show_coperti";
    String CL_SHOW_TOTALE = "show_totale";
    String CL_SHOW_ULT_OP = "show_ult_op";
    String CL_SHOW_TURNI = "show_turni";
    String CL_SHOW_TIMER = "show_timer";
    String CL_USE_POS_CF = "use_pos_cf";

    /**
     * Lists the 39 columns, _ID first, in the same order as placeholders {1} to {39} of the DDL;
     * sposta_tavoli comes before unisci_tavoli here even though the constants are declared the
     * other way round. Used as a query projection, it covers every name that cursor and cursorJs
     * look up.
     */
    String[] COLUMNS = new String[]{
            _ID, CL_DESCRIZIONE, CL_ALTRI_TAVOLI, CL_ANNULLO_COMANDE, CL_PASSWORD, CL_PRECONTO, CL_SVUOTA_TAVOLI, CL_DIVIDI_TAVOLI,
            CL_SPOSTA_TAVOLI, CL_UNISCI_TAVOLI, CL_MESSAGGI, CL_RISTAMPA, CL_CONFIGURAZIONI, CL_SVUOTA_TABELLE, CL_VARIANTI_PERSONALIZZATE, CL_COMMENTI_PERSONALIZZATI,
            CL_MESSAGGI_PERSONALIZZATI, CL_RISTAMPA_TURNI, CL_AVANZA_TURNI, CL_MODIFICA_RIGO, CL_SHOW_MESSAGGI, CL_STAMPA_PRECONTO_BLUETOOTH, CL_ELIMINA_RIGO,
            CL_CAMBIA_LISTINO, CL_SALTA_COPERTO, CL_SHOW_MENU, CL_VARIANTI_A_ZERO, CL_INVIA_SENZA_STAMPARE, CL_STAMPA_FISCALE, CL_ID_CASSIERE_ASSOCIATO,
            CL_STAMPA_ANNULLA_COMANDA, CL_VISUALIZZA_SCORTE, CL_EDIT_TRASMESSO, CL_SHOW_COPERTI, CL_SHOW_TOTALE, CL_SHOW_ULT_OP, CL_SHOW_TURNI, CL_SHOW_TIMER, CL_USE_POS_CF
    };

    /**
     * Columns {2} to {17} are NOT NULL with no default, so every insert must supply them, which
     * content does. From {18} on each column has a default: 1 for cambia_listino, visualizza_menu,
     * varianti_imp_zero, invia_senza_stampare, stampa_annulla_comanda and the five show columns
     * from show_coperti to show_timer, and 0 for the rest.
     */
    static String createTableScript() {
        // MessageFormat substitutes by index, so {0} becomes tb_camerieri, {1} becomes _id and
        // {39} becomes use_pos_cf; a new column needs both a new placeholder and an argument at
        // the matching position. MessageFormat also treats a single quote as an escape, so an SQL
        // string literal such as a text default would need its quotes doubled.
        return MessageFormat.format("CREATE TABLE {0}({1} INTEGER PRIMARY KEY AUTOINCREMENT," +
                "{2} TEXT NOT NULL," +
                "{3} INTEGER NOT NULL," +
                "{4} INTEGER NOT NULL," +
                "{5} TEXT NOT NULL," +
                "{6} INTEGER NOT NULL," +
                "{7} INTEGER NOT NULL," +
                "{8} INTEGER NOT NULL," +
                "{9} INTEGER NOT NULL," +
                "{10} INTEGER NOT NULL," +
                "{11} INTEGER NOT NULL," +
                "{12} INTEGER NOT NULL," +
                "{13} INTEGER NOT NULL," +
                "{14} INTEGER NOT NULL," +
                "{15} INTEGER NOT NULL," +
                "{16} INTEGER NOT NULL," +
                "{17} INTEGER NOT NULL," +
                "{18} INTEGER NOT NULL DEFAULT 0," +
                "{19} INTEGER NOT NULL DEFAULT 0," +
                "{20} INTEGER NOT NULL DEFAULT 0," +
                "{21} INTEGER NOT NULL DEFAULT 0," +
                "{22} INTEGER NOT NULL DEFAULT 0," +
                "{23} INTEGER NOT NULL DEFAULT 0," +
                "{24} INTEGER NOT NULL DEFAULT 1," +
                "{25} INTEGER NOT NULL DEFAULT 0," +
                "{26} INTEGER NOT NULL DEFAULT 1," +
                "{27} INTEGER NOT NULL DEFAULT 1," +
                "{28} INTEGER NOT NULL DEFAULT 1," +
                "{29} INTEGER NOT NULL DEFAULT 0," +
                "{30} INTEGER NOT NULL DEFAULT 0," +
                "{31} INTEGER NOT NULL DEFAULT 1," +
                "{32} INTEGER NOT NULL DEFAULT 0," +
                "{33} INTEGER NOT NULL DEFAULT 0," +
                "{34} INTEGER NOT NULL DEFAULT 1," +
                "{35} INTEGER NOT NULL DEFAULT 1," +
                "{36} INTEGER NOT NULL DEFAULT 1," +
                "{37} INTEGER NOT NULL DEFAULT 1," +
                "{38} INTEGER NOT NULL DEFAULT 1," +
                "{39} INTEGER NOT NULL DEFAULT 0" +
                ");", TABLE_NAME, _ID, CL_DESCRIZIONE, CL_ALTRI_TAVOLI, CL_ANNULLO_COMANDE, CL_PASSWORD, CL_PRECONTO, CL_SVUOTA_TAVOLI, CL_DIVIDI_TAVOLI, CL_SPOSTA_TAVOLI,
                CL_UNISCI_TAVOLI, CL_MESSAGGI, CL_RISTAMPA, CL_CONFIGURAZIONI, CL_SVUOTA_TABELLE, CL_VARIANTI_PERSONALIZZATE, CL_COMMENTI_PERSONALIZZATI, CL_MESSAGGI_PERSONALIZZATI,
                CL_RISTAMPA_TURNI, CL_AVANZA_TURNI, CL_MODIFICA_RIGO, CL_SHOW_MESSAGGI, CL_STAMPA_PRECONTO_BLUETOOTH, CL_ELIMINA_RIGO, CL_CAMBIA_LISTINO, CL_SALTA_COPERTO, CL_SHOW_MENU,
                CL_VARIANTI_A_ZERO, CL_INVIA_SENZA_STAMPARE, CL_STAMPA_FISCALE, CL_ID_CASSIERE_ASSOCIATO, CL_STAMPA_ANNULLA_COMANDA, CL_VISUALIZZA_SCORTE, CL_EDIT_TRASMESSO, CL_SHOW_COPERTI,
                CL_SHOW_TOTALE, CL_SHOW_ULT_OP, CL_SHOW_TURNI, CL_SHOW_TIMER, CL_USE_POS_CF);
    }

    /**
     * Returns a fresh builder holding "SELECT * FROM tb_camerieri" so the caller can append WHERE
     * or ORDER BY clauses; because * selects every column, the resulting cursor suits both cursor
     * and cursorJs.
     */
    static StringBuilder select() {
        return new StringBuilder("SELECT * FROM ").append(TABLE_NAME);
    }

    /**
     * Reads the row the cursor currently points at, so the caller must first move it onto a row.
     * Each column is found by name through getColumnIndexOrThrow, which throws
     * IllegalArgumentException when the query's projection lacks that column, so a narrower query
     * fails here instead of yielding default values.
     */
    static Cameriere cursor(Cursor cursor) {
        // Arguments are positional and follow the Cameriere constructor: id, name, altri_tavoli,
        // annullo_comande, password, then the rest in COLUMNS order. Swapping two int arguments,
        // for example sposta_tavoli and unisci_tavoli, still compiles but moves the values into
        // the wrong fields.
        return new Cameriere(
                cursor.getInt(cursor.getColumnIndexOrThrow(_ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_DESCRIZIONE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ALTRI_TAVOLI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ANNULLO_COMANDE)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_PASSWORD)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_PRECONTO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_SVUOTA_TAVOLI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_DIVIDI_TAVOLI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_SPOSTA_TAVOLI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_UNISCI_TAVOLI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_MESSAGGI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_RISTAMPA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_CONFIGURAZIONI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_SVUOTA_TABELLE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_VARIANTI_PERSONALIZZATE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_COMMENTI_PERSONALIZZATI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_MESSAGGI_PERSONALIZZATI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_RISTAMPA_TURNI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_AVANZA_TURNI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_MODIFICA_RIGO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_SHOW_MESSAGGI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_STAMPA_PRECONTO_BLUETOOTH)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ELIMINA_RIGO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_CAMBIA_LISTINO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_SALTA_COPERTO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_SHOW_MENU)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_VARIANTI_A_ZERO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_INVIA_SENZA_STAMPARE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_STAMPA_FISCALE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_CASSIERE_ASSOCIATO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_STAMPA_ANNULLA_COMANDA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_VISUALIZZA_SCORTE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_EDIT_TRASMESSO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_SHOW_COPERTI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_SHOW_TOTALE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_SHOW_ULT_OP)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_SHOW_TURNI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_SHOW_TIMER)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_USE_POS_CF))
        );

    }

    /**
     * Builds the values for an insert or update: 38 puts, one for every column except _ID. Leaving
     * out _ID lets SQLite assign the id through AUTOINCREMENT on insert and leaves an existing
     * row's id unchanged on update.
     */
    static ContentValues content(Cameriere cameriere) {
        ContentValues values = new ContentValues();
        values.put(CL_ALTRI_TAVOLI, cameriere.getAbilitatoAltriTavoli());
        values.put(CL_ANNULLO_COMANDE, cameriere.getAbilitatoAnnulloComande());
        // descrizione and password are TEXT NOT NULL with no default, so a null name or password
        // makes an insert with these values fail on the constraint.
        values.put(CL_DESCRIZIONE, cameriere.getNominativo());
        values.put(CL_DIVIDI_TAVOLI, cameriere.getAbilitatoDividiTavoli());
        values.put(CL_MESSAGGI, cameriere.getAbilitatoMessaggi());
        values.put(CL_PASSWORD, cameriere.getPassword());
        values.put(CL_PRECONTO, cameriere.getAbilitatoPreconto());
        values.put(CL_SPOSTA_TAVOLI, cameriere.getAbilitatoSpostaTavoli());
        values.put(CL_SVUOTA_TAVOLI, cameriere.getAbilitatoSvuotaTavoli());
        values.put(CL_UNISCI_TAVOLI, cameriere.getAbilitatoUnisciTavoli());
        values.put(CL_RISTAMPA, cameriere.getAbilitatoRistampa());
        values.put(CL_CONFIGURAZIONI, cameriere.getConfigurazioni());
        values.put(CL_SVUOTA_TABELLE, cameriere.getSvuotaTabelle());
        values.put(CL_VARIANTI_PERSONALIZZATE, cameriere.getVariantiPersonalizzate());
        values.put(CL_COMMENTI_PERSONALIZZATI, cameriere.getCommentiPersonalizzati());
        values.put(CL_MESSAGGI_PERSONALIZZATI, cameriere.getMessaggiPersonalizzati());
        values.put(CL_RISTAMPA_TURNI, cameriere.getRistampaTurni());
        values.put(CL_AVANZA_TURNI, cameriere.getAvanzaTurni());
        values.put(CL_MODIFICA_RIGO, cameriere.getModificaRigo());
        values.put(CL_SHOW_MESSAGGI, cameriere.getShowMessaggi());
        values.put(CL_STAMPA_PRECONTO_BLUETOOTH, cameriere.getStampaBluetooth());
        values.put(CL_ELIMINA_RIGO, cameriere.getEliminaRigo());
        values.put(CL_CAMBIA_LISTINO, cameriere.getCambioListino());
        values.put(CL_SALTA_COPERTO, cameriere.getsSaltaCoperto());
        values.put(CL_SHOW_MENU, cameriere.getShowMenu());
        values.put(CL_VARIANTI_A_ZERO, cameriere.getVariantiAZero());
        values.put(CL_INVIA_SENZA_STAMPARE, cameriere.getInviaSenzaStampare());
        values.put(CL_STAMPA_FISCALE, cameriere.getStampaFiscale());
        values.put(CL_ID_CASSIERE_ASSOCIATO, cameriere.getIdCassiereAssociato());
        // Written from getOperazioneAnnulloComandaInt; cursorJs reads the same column back under
        // the key AnnulloComandaOp.
        values.put(CL_STAMPA_ANNULLA_COMANDA, cameriere.getOperazioneAnnulloComandaInt());
        values.put(CL_VISUALIZZA_SCORTE, cameriere.getShowScorteProdotti());
        values.put(CL_EDIT_TRASMESSO, cameriere.getEditTrasmesso());
        values.put(CL_SHOW_COPERTI, cameriere.isShowCoperti());
        values.put(CL_SHOW_TOTALE, cameriere.isShowTotale());
        values.put(CL_SHOW_ULT_OP, cameriere.isShowUltOp());
        values.put(CL_SHOW_TURNI, cameriere.isShowTurni());
        values.put(CL_SHOW_TIMER, cameriere.isShowTimer());
        values.put(CL_USE_POS_CF, cameriere.isUsePosCf());
        return values;
    }

    /**
     * Builds the JSON directly from the current row without going through Cameriere, with the same
     * positioning precondition and missing-column exception as cursor. Keys are PascalCase and not
     * always derived from the column name: avanza_turni becomes AvanzaTurno, cambia_listino
     * becomes CambioListino, visualizza_scorte becomes ShowScorteProdotti and stampa_bluetooth
     * becomes StampaBluetooth, so anything reading this JSON depends on these exact strings.
     * Password is copied as stored.
     */
    static JSONObject cursorJs(Cursor cursor) throws JSONException {
        JSONObject j = new JSONObject();
        // Id and the columns through ShowScorteProdotti are read with getLong, the later ones with
        // getInt; either way a stored 1 comes out as the JSON number 1.
        j.put("Id", cursor.getLong(cursor.getColumnIndexOrThrow(_ID)));
        j.put("Nominativo", cursor.getString(cursor.getColumnIndexOrThrow(CL_DESCRIZIONE)));
        j.put("AnnulloComande", cursor.getLong(cursor.getColumnIndexOrThrow(CL_ANNULLO_COMANDE)));
        j.put("AltriTavoli", cursor.getLong(cursor.getColumnIndexOrThrow(CL_ALTRI_TAVOLI)));
        j.put("Password", cursor.getString(cursor.getColumnIndexOrThrow(CL_PASSWORD)));
        j.put("Preconto", cursor.getLong(cursor.getColumnIndexOrThrow(CL_PRECONTO)));
        j.put("SvuotaTavoli", cursor.getLong(cursor.getColumnIndexOrThrow(CL_SVUOTA_TAVOLI)));
        j.put("DividiTavoli", cursor.getLong(cursor.getColumnIndexOrThrow(CL_DIVIDI_TAVOLI)));
        j.put("SpostaTavoli", cursor.getLong(cursor.getColumnIndexOrThrow(CL_SPOSTA_TAVOLI)));
        j.put("UnisciTavoli", cursor.getLong(cursor.getColumnIndexOrThrow(CL_UNISCI_TAVOLI)));
        j.put("Messaggi", cursor.getLong(cursor.getColumnIndexOrThrow(CL_MESSAGGI)));
        j.put("Ristampa", cursor.getLong(cursor.getColumnIndexOrThrow(CL_RISTAMPA)));
        j.put("Configurazioni", cursor.getLong(cursor.getColumnIndexOrThrow(CL_CONFIGURAZIONI)));
        j.put("SvuotaTabelle", cursor.getLong(cursor.getColumnIndexOrThrow(CL_SVUOTA_TABELLE)));
        j.put("VariantiPersonalizzate", cursor.getLong(cursor.getColumnIndexOrThrow(CL_VARIANTI_PERSONALIZZATE)));
        j.put("CommentiPersonalizzati", cursor.getLong(cursor.getColumnIndexOrThrow(CL_COMMENTI_PERSONALIZZATI)));
        j.put("MessaggiPersonalizzati", cursor.getLong(cursor.getColumnIndexOrThrow(CL_MESSAGGI_PERSONALIZZATI)));
        j.put("RistampaTurni", cursor.getLong(cursor.getColumnIndexOrThrow(CL_RISTAMPA_TURNI)));
        // Singular key for the plural column: a row with avanza_turni = 1 yields "AvanzaTurno": 1.
        j.put("AvanzaTurno", cursor.getLong(cursor.getColumnIndexOrThrow(CL_AVANZA_TURNI)));
        j.put("ModificaRigo", cursor.getLong(cursor.getColumnIndexOrThrow(CL_MODIFICA_RIGO)));
        j.put("ShowMessaggi", cursor.getLong(cursor.getColumnIndexOrThrow(CL_SHOW_MESSAGGI)));
        j.put("StampaBluetooth", cursor.getLong(cursor.getColumnIndexOrThrow(CL_STAMPA_PRECONTO_BLUETOOTH)));
        j.put("EliminaRigo", cursor.getLong(cursor.getColumnIndexOrThrow(CL_ELIMINA_RIGO)));
        j.put("CambioListino", cursor.getLong(cursor.getColumnIndexOrThrow(CL_CAMBIA_LISTINO)));
        j.put("SaltaCoperto", cursor.getLong(cursor.getColumnIndexOrThrow(CL_SALTA_COPERTO)));
        j.put("ShowMenu", cursor.getLong(cursor.getColumnIndexOrThrow(CL_SHOW_MENU)));
        j.put("VariantiAZero", cursor.getLong(cursor.getColumnIndexOrThrow(CL_VARIANTI_A_ZERO)));
        j.put("InviaSenzaStampare", cursor.getLong(cursor.getColumnIndexOrThrow(CL_INVIA_SENZA_STAMPARE)));
        j.put("StampaFiscale", cursor.getLong(cursor.getColumnIndexOrThrow(CL_STAMPA_FISCALE)));
        j.put("IdCassiereAssociato", cursor.getLong(cursor.getColumnIndexOrThrow(CL_ID_CASSIERE_ASSOCIATO)));
        j.put("ShowScorteProdotti", cursor.getLong(cursor.getColumnIndexOrThrow(CL_VISUALIZZA_SCORTE)));
        // Reads stampa_annulla_comanda, whose DDL default is 1, so a row inserted without that
        // column emits AnnulloComandaOp: 1.
        j.put("AnnulloComandaOp", cursor.getInt(cursor.getColumnIndexOrThrow(CL_STAMPA_ANNULLA_COMANDA)));
        j.put("EditTrasmesso", cursor.getInt(cursor.getColumnIndexOrThrow(CL_EDIT_TRASMESSO)));
        j.put("ShowCoperti", cursor.getInt(cursor.getColumnIndexOrThrow(CL_SHOW_COPERTI)));
        j.put("ShowTotale", cursor.getInt(cursor.getColumnIndexOrThrow(CL_SHOW_TOTALE)));
        j.put("ShowUltOp", cursor.getInt(cursor.getColumnIndexOrThrow(CL_SHOW_ULT_OP)));
        j.put("ShowTurni", cursor.getInt(cursor.getColumnIndexOrThrow(CL_SHOW_TURNI)));
        j.put("ShowTimer", cursor.getInt(cursor.getColumnIndexOrThrow(CL_SHOW_TIMER)));
        // Last of 39 keys, one per column; each put uses a distinct key, so none overwrites
        // another.
        j.put("UsePosCf", cursor.getInt(cursor.getColumnIndexOrThrow(CL_USE_POS_CF)));
        return j;
    }
}
