/*
 * Describes tb_tavoli: one row per table with its id_sala, the id_unito_sorgente and
 * id_unito_destinatario links, a sort position, type, notes, dataora_consegna, takeaway fields and
 * an active flag. createTableScript and createIndex build the schema; select names the stored
 * columns and cursor turns one result row, together with a reservation and a list of Conto the
 * caller has already loaded, into a Tavolo. oldSelect is a second query that also asks for three
 * columns the create script does not define.
 */
package it.obvedor.wycash.database.data;

import android.database.Cursor;
import android.provider.BaseColumns;

import it.obvedor.wycash.models.customer.ClientePrenotazione;
import it.obvedor.wycash.models.risto.Conto;
import it.obvedor.wycash.models.risto.Tavolo;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;

interface TavoliTable extends BaseColumns {
    /**
     * tabella tb_tavoli
     */
    public static final String TABLE_NAME = "tb_tavoli";
    public static final String CL_ID_SALA = "id_sala";
    public static final String CL_ID_UNITO_SORGENTE = "id_unito_sorgente";
    public static final String CL_ID_UNITO_DESTINATARIO = "id_unito_destinatario";
    public static final String CL_ORDINAMENTO = "ordinamento";
    public static final String CL_NOTE = "note";
    public static final String CL_DATAORA_CONSEGNA = "dataora_consegna";
    public static final String CL_ID_CLIENTE_ASPORTO = "id_cliente_asporto";
    public static final String CL_NUMERO_ASPORTO = "numero_asporto";
    public static final String CL_TYPE = "type";
    public static final String CL_ID_ORDINE_WYDELIVERY ="id_ordine_wydelivery" ;
    public static final String CL_ACTIVE = "attivo";
    public static final String CL_DESCRIZIONE_ORIGINALE = "descrizione_originale";

    /**
     * The NOT_CL_ names are not columns of the table created here; only oldSelect uses them, and
     * they are kept out of COLUMNS.
     */
    public static final String NOT_CL_DESCRIZIONE = "descrizione";
    public static final String NOT_CL_STATO = "stato";
    public static final String NOT_CL_CONTI = "num_conti";

    /**
     * Lists only the stored columns; the NOT_CL_ names are absent.
     */
    String[] COLUMNS= { _ID, CL_ID_SALA, CL_ID_UNITO_SORGENTE, CL_ID_UNITO_DESTINATARIO, CL_ORDINAMENTO, CL_TYPE,CL_NOTE,CL_DATAORA_CONSEGNA,CL_NUMERO_ASPORTO,CL_ID_CLIENTE_ASPORTO,CL_ID_ORDINE_WYDELIVERY,CL_ACTIVE,CL_DESCRIZIONE_ORIGINALE};


    /**
     * Placeholders run from {0} to {13}, so the 14 arguments must stay in this order, and a new
     * column needs a placeholder and an argument at the same position. ordinamento defaults to
     * 99999, so a row inserted without a position sorts after any row given a smaller one under
     * ascending ORDER BY; attivo defaults to 1 and the id and number columns to 0, while type,
     * note, dataora_consegna and descrizione_originale have no default and must be given.
     */
    public static String createTableScript() {
        return java.text.MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT," +
                "{2} INTEGER NOT NULL,{3} INTEGER NOT NULL DEFAULT 0,{4} INTEGER NOT NULL DEFAULT 0," +
                "{5} INTEGER NOT NULL DEFAULT 99999, {6} TEXT NOT NULL,{7} TEXT NOT NULL, " +
                "{8} TEXT NOT NULL,{9} INTEGER NOT NULL DEFAULT 0,{10} INTEGER NOT NULL DEFAULT 0," +
                "{11} INTEGER NOT NULL DEFAULT 0,{12} INTEGER NOT NULL DEFAULT 1,{13} TEXT NOT NULL);", TABLE_NAME,_ID,CL_ID_SALA,CL_ID_UNITO_SORGENTE,
                CL_ID_UNITO_DESTINATARIO,CL_ORDINAMENTO,CL_TYPE,CL_NOTE,CL_DATAORA_CONSEGNA,
                CL_NUMERO_ASPORTO,CL_ID_CLIENTE_ASPORTO,CL_ID_ORDINE_WYDELIVERY,CL_ACTIVE,CL_DESCRIZIONE_ORIGINALE);
    }

    /**
     * Lists every stored column by name and returns a builder, so callers can append WHERE or
     * ORDER BY text that starts with a space. id_cliente_asporto is selected even though cursor
     * does not read it.
     */
    public static StringBuilder select(){
        StringBuilder sql_builder=null;
        sql_builder=new StringBuilder("SELECT");

        sql_builder.append(" ").append(_ID);
        sql_builder.append(",").append(CL_DESCRIZIONE_ORIGINALE);
        sql_builder.append(",").append(CL_ID_SALA);
        sql_builder.append(",").append(CL_ID_UNITO_SORGENTE);
        sql_builder.append(",").append(CL_ID_UNITO_DESTINATARIO);
        sql_builder.append(",").append(CL_ORDINAMENTO);
        sql_builder.append(",").append(CL_TYPE);
        sql_builder.append(",").append(CL_NOTE);
        sql_builder.append(",").append(CL_DATAORA_CONSEGNA);
        sql_builder.append(",").append(CL_NUMERO_ASPORTO);
        sql_builder.append(",").append(CL_ID_CLIENTE_ASPORTO);
        sql_builder.append(",").append(CL_ID_ORDINE_WYDELIVERY);
        sql_builder.append(",").append(CL_ACTIVE);
        sql_builder.append(" FROM ");
        sql_builder.append(TABLE_NAME);

        return sql_builder;
    }

    /**
     * Precondition: the queried table must have stato, num_conti and descrizione as well as the
     * stored columns; createTableScript does not define them, so on a table built by that script
     * alone SQLite rejects the query with a no-such-column error. Unlike select, this returns a
     * finished String.
     */
    public static String oldSelect(){
        StringBuilder sql_builder=null;
        sql_builder=new StringBuilder("SELECT");

        sql_builder.append(" ").append(_ID);
        sql_builder.append(",").append(CL_DESCRIZIONE_ORIGINALE);
        sql_builder.append(",").append(NOT_CL_STATO);
        sql_builder.append(",").append(NOT_CL_CONTI);
        sql_builder.append(",").append(NOT_CL_DESCRIZIONE);
        sql_builder.append(",").append(CL_ID_SALA);
        sql_builder.append(",").append(CL_ID_UNITO_SORGENTE);
        sql_builder.append(",").append(CL_ID_UNITO_DESTINATARIO);
        sql_builder.append(",").append(CL_ORDINAMENTO);
        sql_builder.append(",").append(CL_TYPE);
        sql_builder.append(",").append(CL_NOTE);
        sql_builder.append(",").append(CL_DATAORA_CONSEGNA);
        sql_builder.append(",").append(CL_NUMERO_ASPORTO);
        sql_builder.append(",").append(CL_ID_CLIENTE_ASPORTO);
        sql_builder.append(",").append(CL_ID_ORDINE_WYDELIVERY);
        sql_builder.append(",").append(CL_ACTIVE);
        sql_builder.append(" FROM ");
        sql_builder.append(TABLE_NAME);

        return sql_builder.toString();
    }

    /**
     * Maps the current row by column name, so it fits select(). prenotazione and conti are not
     * read from the cursor: the caller loads them and they go straight into the Tavolo, and
     * id_cliente_asporto is not read at all. Callers must handle the declared ParseException.
     */
    public static Tavolo cursor(Cursor cursor, ClientePrenotazione prenotazione,ArrayList<Conto> conti) throws ParseException {

        Tavolo tavolo=null;

        tavolo = new Tavolo(cursor.getInt(cursor.getColumnIndexOrThrow(_ID)),
        cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_SALA)),
        cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_UNITO_SORGENTE)),
        cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_UNITO_DESTINATARIO)),
        cursor.getInt(cursor.getColumnIndexOrThrow(CL_ORDINAMENTO)),
        cursor.getString(cursor.getColumnIndexOrThrow(CL_DESCRIZIONE_ORIGINALE)),
        cursor.getString(cursor.getColumnIndexOrThrow(CL_TYPE)),
        cursor.getString(cursor.getColumnIndexOrThrow(CL_NOTE)),
        cursor.getString(cursor.getColumnIndexOrThrow(CL_DATAORA_CONSEGNA)),
        cursor.getInt(cursor.getColumnIndexOrThrow(CL_NUMERO_ASPORTO)),
                prenotazione,
        cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_ORDINE_WYDELIVERY)),
        cursor.getInt(cursor.getColumnIndexOrThrow(CL_ACTIVE))
        , conti);

        return tavolo;
    }

    /**
     * Returns seven statements, INDT001 to INDT007, in the order written;
     * TavoloContoAssociatoTable continues the series at INDT008 because SQLite index names are
     * shared across the schema.
     */
    public static String[] createIndex() {
        String [] sql_builder= new String[0];

        sql_builder= Arrays.copyOf(sql_builder,sql_builder.length+1);
        sql_builder[sql_builder.length-1]="CREATE INDEX INDT001 ON "+TABLE_NAME+"("+  _ID+");";

        sql_builder= Arrays.copyOf(sql_builder,sql_builder.length+1);
        sql_builder[sql_builder.length-1]="CREATE INDEX INDT002 ON "+TABLE_NAME+"("+ CL_ID_SALA +");";

        sql_builder= Arrays.copyOf(sql_builder,sql_builder.length+1);
        sql_builder[sql_builder.length-1]="CREATE INDEX INDT003 ON "+TABLE_NAME+"("+ CL_ID_UNITO_SORGENTE +");";

        sql_builder= Arrays.copyOf(sql_builder,sql_builder.length+1);
        sql_builder[sql_builder.length-1]="CREATE INDEX INDT004 ON "+TABLE_NAME+"("+ CL_ID_UNITO_DESTINATARIO +");";

        sql_builder= Arrays.copyOf(sql_builder,sql_builder.length+1);
        sql_builder[sql_builder.length-1]="CREATE INDEX INDT005 ON "+TABLE_NAME+"("+ CL_ACTIVE +");";

        sql_builder= Arrays.copyOf(sql_builder,sql_builder.length+1);
        sql_builder[sql_builder.length-1]="CREATE INDEX INDT006 ON "+TABLE_NAME+"("+ CL_ORDINAMENTO +");";

        sql_builder= Arrays.copyOf(sql_builder,sql_builder.length+1);
        sql_builder[sql_builder.length-1]="CREATE INDEX INDT007 ON "+TABLE_NAME+"("+ CL_ID_CLIENTE_ASPORTO +");";
        return  sql_builder;
    }
}
