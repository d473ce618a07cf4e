/*
 * Defines the SQLite schema for the sale rows kept in tb_venbanrow and converts between those rows
 * and VenbanRow objects. createTableScript and createIndex build the table and its indexes.
 * content turns a VenbanRow into ContentValues for writing, and cursor rebuilds a VenbanRow from
 * one query row. updateTableScript refills the table from tmp_tb_venbanrow, so the new table must
 * exist before it runs. Each row points to its receipt in tb_venban through id_venban, and may
 * point to another row of this same table through riferimento.
 */
package it.obvedor.wycash.database.data.vendita;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import it.obvedor.wycash.models.vendita.VenbanRow;

import java.text.MessageFormat;

/**
 * Scripts per la tabella delle operazioni di vendita, ossia le righe di vendita
 */
public interface VenbanRowTable extends BaseColumns {

    /**
     * createIndex spells this name out literally, so a rename here must be repeated there;
     * updateTableScript derives tmp_tb_venbanrow from this constant, so it follows a rename.
     */
    String TABLE_NAME = "tb_venbanrow";

    /**
     * id_venban holds the _id of the parent receipt in tb_venban, as enforced by the foreign key
     * in createTableScript.
     */
    String CL_ID_VENBAN = "id_venban";
    String CL_TIPO = "tipo";
    String CL_ID_PRODOTTO = "id_prodotto";
    String CL_ID_IVA = "id_iva";
    String CL_BARCODE = "barcode";
    String CL_DATAINS = "datains";
    String CL_DATAVAR = "datavar";
    String CL_REPARTO = "reparto";
    String CL_SCONTO = "sconto";
    String CL_ID_LISTINO = "id_listino";
    String CL_QTY = "qty";
    String CL_PREZZO = "prezzo";
    String CL_PREZZO_SCONTATO = "prezzo_scontato";
    String CL_TOTALE = "totale";
    String CL_ID_CASSIERE = "id_cassiere";
    String CL_DESCRIZIONE_PRODOTTO = "desc_prodotto";
    String CL_DESCRIZIONE_ECR = "desc_ecr";
    String CL_RIFERIMENTO = "riferimento";
    String CL_STAMPATO = "stampato";
    String CL_MATRICOLA_RESO = "matricola_reso";
    String CL_ZCLOSURE_RESO = "zclosure_reso";
    String CL_DATE_RESO = "date_reso";
    String CL_NUMERO_RESO = "numero_reso";
    String CL_REFUNDED = "refunded";
    String CL_REFUND_VRID = "refund_vrid";
    String CL_ID_SEZIONE_MENU = "id_sezione_menu";
    String CL_EXTRA_MENU = "extra_menu";
    String CL_ID_CAMERIERE = "id_cameriere";

    /**
     * The scripts below number their placeholders in this same order, so {n} is COLUMNS[n-1]; for
     * example {19} is riferimento and {29} is id_cameriere. A new column must go at the same
     * position here and in the argument lists of both createTableScript and updateTableScript.
     */
    String[] COLUMNS = {
            _ID,
            CL_ID_VENBAN,
            CL_TIPO,
            CL_ID_PRODOTTO,
            CL_ID_IVA,
            CL_BARCODE,
            CL_REPARTO,
            CL_SCONTO,
            CL_QTY,
            CL_PREZZO,
            CL_PREZZO_SCONTATO,
            CL_TOTALE,
            CL_ID_LISTINO,
            CL_DATAINS,
            CL_DATAVAR,
            CL_ID_CASSIERE,
            CL_DESCRIZIONE_PRODOTTO,
            CL_DESCRIZIONE_ECR,
            CL_RIFERIMENTO,
            CL_STAMPATO,
            CL_MATRICOLA_RESO,
            CL_ZCLOSURE_RESO,
            CL_DATE_RESO,
            CL_NUMERO_RESO,
            CL_REFUNDED,
            CL_REFUND_VRID,
            CL_ID_SEZIONE_MENU,
            CL_EXTRA_MENU,
            CL_ID_CAMERIERE
    };

    /**
     * {0} is the table name, {1} to {29} are the columns, and {30} and {31} are tb_venban and its
     * _id. Every column is NOT NULL except riferimento, which may be NULL, and id_cameriere, which
     * defaults to 0. The two foreign keys tie riferimento to another row's _id and id_venban to a
     * receipt; SQLite checks them only when foreign key enforcement is switched on for the
     * connection.
     */
    static String createTableScript() {
        return MessageFormat.format("CREATE TABLE {0} (" +
                        "{1} INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "{2} INTEGER NOT NULL," +
                        "{3} TEXT NOT NULL," +
                        "{4} INTEGER NOT NULL," +
                        "{5} INTEGER NOT NULL," +
                        "{6} TEXT NOT NULL," +
                        "{7} INTEGER NOT NULL," +
                        "{8} DOUBLE NOT NULL," +
                        "{9} DOUBLE NOT NULL," +
                        "{10} DOUBLE NOT NULL," +
                        "{11} DOUBLE NOT NULL," +
                        "{12} DOUBLE NOT NULL," +
                        "{13} INTEGER NOT NULL," +
                        "{14} TEXT NOT NULL," + /*Data inserimento*/
                        "{15} TEXT NOT NULL," + /*Data Modifica*/
                        "{16} INTEGER NOT NULL," +
                        "{17} TEXT NOT NULL," + /*Descrizione prodotto*/
                        "{18} TEXT NOT NULL," + /*Descrizione ECR*/
                        "{19} INTEGER ," +
                        "{20} INTEGER NOT NULL," +
                        "{21} TEXT NOT NULL," + //matricola reso
                        "{22} INTEGER NOT NULL," +  //zclosure reso
                        "{23} TEXT NOT NULL," +  //data reso
                        "{24} INTEGER NOT NULL," +  //numero reso
                        "{25} INTEGER NOT NULL," +  //refunded
                        "{26} INTEGER NOT NULL," +  //refund_vrid
                        "{27} INTEGER NOT NULL," +  //id_sezione_menu
                        "{28} INTEGER NOT NULL," +  //extra_menu
                        "{29} INTEGER NOT NULL DEFAULT 0," +  //id_cameriere
                        "FOREIGN KEY ({19}) REFERENCES {0}({1})," +
                        "FOREIGN KEY ({2}) REFERENCES {30}({31}));",
                TABLE_NAME,
                _ID,
                CL_ID_VENBAN,
                CL_TIPO,
                CL_ID_PRODOTTO,
                CL_ID_IVA,
                CL_BARCODE,
                CL_REPARTO,
                CL_SCONTO,
                CL_QTY,
                CL_PREZZO,
                CL_PREZZO_SCONTATO,
                CL_TOTALE,
                CL_ID_LISTINO,
                CL_DATAINS,
                CL_DATAVAR,
                CL_ID_CASSIERE,
                CL_DESCRIZIONE_PRODOTTO,
                CL_DESCRIZIONE_ECR,
                CL_RIFERIMENTO,
                CL_STAMPATO,
                CL_MATRICOLA_RESO,
                CL_ZCLOSURE_RESO,
                CL_DATE_RESO,
                CL_NUMERO_RESO,
                CL_REFUNDED,
                CL_REFUND_VRID,
                CL_ID_SEZIONE_MENU,
                CL_EXTRA_MENU,
                CL_ID_CAMERIERE,
                VenbanTable.TABLE_NAME,
                VenbanTable._ID);
    }

    /**
     * _id is left out so that SQLite assigns it through AUTOINCREMENT on insert. Every other
     * column receives a value, and all of them except riferimento are NOT NULL, so if a getter for
     * such a column returns null the insert fails on the constraint.
     */
    static ContentValues content(VenbanRow o) {
        final ContentValues row = new ContentValues();
        row.put(CL_ID_VENBAN, o.getIdVenban());
        row.put(CL_TIPO, o.getTipo());
        row.put(CL_ID_PRODOTTO, o.getIdProdotto());
        row.put(CL_ID_IVA, o.getIdIva());
        row.put(CL_BARCODE, o.getBarcode());
        row.put(CL_DATAINS, o.getDataIns());
        row.put(CL_DATAVAR, o.getDataVar());
        row.put(CL_SCONTO, o.getSconto());
        row.put(CL_QTY, o.getQty());
        row.put(CL_REPARTO, o.getReparto());
        row.put(CL_ID_LISTINO, o.getIdListino());
        row.put(CL_PREZZO, o.getPrezzo());
        row.put(CL_PREZZO_SCONTATO, o.getPrezzoScontato());
        row.put(CL_TOTALE, o.getTotale());
        row.put(CL_ID_CASSIERE, o.getIdCassiere());
        row.put(CL_DESCRIZIONE_PRODOTTO, o.getDescrizioneProdotto());
        row.put(CL_DESCRIZIONE_ECR, o.getDescrizioneProdotto());
        // 0 is stored as NULL because riferimento is a foreign key to _id of this table: NULL
        // satisfies the key, while 0 matches no row, since AUTOINCREMENT ids start at 1. Example:
        // getRiferimento() 0 is written as NULL, and 42 is written as 42.
        row.put(CL_RIFERIMENTO, o.getRiferimento() == 0 ? null : o.getRiferimento());
        row.put(CL_STAMPATO, o.getStampato());
        row.put(CL_MATRICOLA_RESO, o.getMatricolaReso());
        row.put(CL_ZCLOSURE_RESO, o.getzClosureReso());
        row.put(CL_DATE_RESO, o.getDateReso());
        row.put(CL_NUMERO_RESO, o.getNumeroReso());
        row.put(CL_REFUNDED, o.getRefunded());
        row.put(CL_REFUND_VRID, o.getRefundedVid());
        row.put(CL_ID_SEZIONE_MENU, o.getIdSezioneMenu());
        // A Boolean in ContentValues is written by Android's SQLite layer as 1 or 0, and cursor
        // reads it back with getInt.
        row.put(CL_EXTRA_MENU, o.isExtraMenu());
        row.put(CL_ID_CAMERIERE, o.getIdCameriere());
        return row;
    }

    /**
     * Every column is looked up by name with getColumnIndexOrThrow, so the query's column order
     * does not matter. However, each column read here must be in the projection, otherwise
     * IllegalArgumentException is thrown. Arguments follow the VenbanRow constructor order, not
     * COLUMNS: _id, id_venban, id_prodotto and id_sezione_menu are read as long, and the other ids
     * as int.
     */
    static VenbanRow cursor(Cursor c) {
        // The four fixed arguments after refund_vrid (0L and three empty strings) are not read
        // from any column of this table.
        return new VenbanRow(c.getLong(c.getColumnIndexOrThrow(VenbanRowTable._ID)),
                c.getLong(c.getColumnIndexOrThrow(VenbanRowTable.CL_ID_VENBAN)),
                c.getString(c.getColumnIndexOrThrow(VenbanRowTable.CL_TIPO)),
                c.getLong(c.getColumnIndexOrThrow(VenbanRowTable.CL_ID_PRODOTTO)),
                c.getInt(c.getColumnIndexOrThrow(VenbanRowTable.CL_ID_IVA)),
                c.getInt(c.getColumnIndexOrThrow(VenbanRowTable.CL_REPARTO)),
                c.getInt(c.getColumnIndexOrThrow(VenbanRowTable.CL_ID_LISTINO)),
                c.getInt(c.getColumnIndexOrThrow(VenbanRowTable.CL_ID_CASSIERE)),
                c.getString(c.getColumnIndexOrThrow(VenbanRowTable.CL_BARCODE)),
                c.getString(c.getColumnIndexOrThrow(VenbanRowTable.CL_DATAINS)),
                c.getString(c.getColumnIndexOrThrow(VenbanRowTable.CL_DATAVAR)),
                c.getDouble(c.getColumnIndexOrThrow(VenbanRowTable.CL_SCONTO)),
                c.getDouble(c.getColumnIndexOrThrow(VenbanRowTable.CL_QTY)),
                c.getDouble(c.getColumnIndexOrThrow(VenbanRowTable.CL_PREZZO)),
                c.getDouble(c.getColumnIndexOrThrow(VenbanRowTable.CL_PREZZO_SCONTATO)),
                c.getDouble(c.getColumnIndexOrThrow(VenbanRowTable.CL_TOTALE)),
                c.getString(c.getColumnIndexOrThrow(VenbanRowTable.CL_DESCRIZIONE_PRODOTTO)),
                c.getString(c.getColumnIndexOrThrow(VenbanRowTable.CL_DESCRIZIONE_ECR)),
                c.getInt(c.getColumnIndexOrThrow(VenbanRowTable.CL_RIFERIMENTO)),
                c.getInt(c.getColumnIndexOrThrow(VenbanRowTable.CL_STAMPATO)),
                c.getString(c.getColumnIndexOrThrow(VenbanRowTable.CL_MATRICOLA_RESO)),
                c.getInt(c.getColumnIndexOrThrow(VenbanRowTable.CL_ZCLOSURE_RESO)),
                c.getString(c.getColumnIndexOrThrow(VenbanRowTable.CL_DATE_RESO)),
                c.getInt(c.getColumnIndexOrThrow(VenbanRowTable.CL_NUMERO_RESO)),
                c.getInt(c.getColumnIndexOrThrow(VenbanRowTable.CL_REFUNDED)),
                c.getInt(c.getColumnIndexOrThrow(VenbanRowTable.CL_REFUND_VRID)),
                0L,
                "",
                "",
                "",
                c.getLong(c.getColumnIndexOrThrow(VenbanRowTable.CL_ID_SEZIONE_MENU)),
                c.getInt(c.getColumnIndexOrThrow(VenbanRowTable.CL_EXTRA_MENU)),
                c.getInt(c.getColumnIndexOrThrow(VenbanRowTable.CL_ID_CAMERIERE))
        );
    }

    /**
     * Copies every column from tmp_tb_venbanrow, _id included, so that id_venban links and
     * riferimento values keep pointing at the same rows. The temporary table must hold every
     * listed column. riferimento is the only value changed on the way: it is kept when tipo is V,
     * C or MR and set to NULL otherwise. Example: tipo V with riferimento 12 keeps 12, while any
     * other tipo with riferimento 12 gets NULL.
     */
    static String updateTableScript() {
        // The literals sit in double quotes because a single quote inside a MessageFormat pattern
        // starts quoted text, which would stop {30} to {32} from being replaced.
        return  MessageFormat.format("INSERT INTO {0} " +
                        "({1},{2},{3},{4},{5},{6},{7} ,{8} " +
                        ",{9},{10} ,{11} ,{12} ,{13} ,{14} ,{15},{16}" +
                        ",{17},{18},{19},{20},{21},{22},{23} ,{24}" +
                        ",{25},{26},{27},{28},{29})" +
                        "SELECT {1},{2},{3},{4},{5},{6},{7},{8}" +
                        ",{9},{10},{11},{12},{13},{14},{15},{16}" +
                        ",{17},{18}" +
                        ",CASE WHEN {3} = \"{30}\" OR {3} = \"{31}\" OR {3} = \"{32}\" THEN {19} else null END as {19}" +
                        ",{20},{21},{22},{23} ,{24},{25},{26},{27},{28},{29} " +
                        "FROM tmp_{0};",
                TABLE_NAME,
                _ID,
                CL_ID_VENBAN,
                CL_TIPO,
                CL_ID_PRODOTTO,
                CL_ID_IVA,
                CL_BARCODE,
                CL_REPARTO,
                CL_SCONTO,
                CL_QTY,
                CL_PREZZO,
                CL_PREZZO_SCONTATO,
                CL_TOTALE,
                CL_ID_LISTINO,
                CL_DATAINS,
                CL_DATAVAR,
                CL_ID_CASSIERE,
                CL_DESCRIZIONE_PRODOTTO,
                CL_DESCRIZIONE_ECR,
                CL_RIFERIMENTO,
                CL_STAMPATO,
                CL_MATRICOLA_RESO,
                CL_ZCLOSURE_RESO,
                CL_DATE_RESO,
                CL_NUMERO_RESO,
                CL_REFUNDED,
                CL_REFUND_VRID,
                CL_ID_SEZIONE_MENU,
                CL_EXTRA_MENU,
                CL_ID_CAMERIERE,
                "V",
                "C",
                "MR");
    }

    /**
     * Run these after createTableScript; they name tb_venbanrow and its columns literally rather
     * than through the constants above. The names INDVE015 to INDVE025 follow the INDVE001 to
     * INDVE014 series of VenbanTable. SQLite index names are shared across the whole database, so
     * a new index needs a name that neither file already uses.
     */
    static String[] createIndex() {
        return new String[]{
                "CREATE INDEX INDVE015 ON tb_venbanrow(_id);",
                "CREATE INDEX INDVE016 ON tb_venbanrow(tipo);",
                "CREATE INDEX INDVE017 ON tb_venbanrow(id_prodotto);",
                "CREATE INDEX INDVE018 ON tb_venbanrow(id_iva);",
                "CREATE INDEX INDVE019 ON tb_venbanrow(id_listino);",
                "CREATE INDEX INDVE020 ON tb_venbanrow(id_cassiere);",
                "CREATE INDEX INDVE021 ON tb_venbanrow(id_cameriere);",
                "CREATE INDEX INDVE022 ON tb_venbanrow(riferimento);",
                "CREATE INDEX INDVE023 ON tb_venbanrow(desc_prodotto);",
                "CREATE INDEX INDVE024 ON tb_venbanrow(id_sezione_menu);",
                "CREATE INDEX INDVE025 ON tb_venbanrow(id_venban);"
        };
    }
}
