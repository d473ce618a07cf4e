/*
 * Defines the SQLite schema for sale receipts in tb_venban and reads a stored receipt back into a
 * Venban. createTableScript and createIndex build the table and its indexes. select gives the base
 * query, and cursor turns one row of that query into a Venban. cursor combines the row with a
 * payments list and a Fidelity object passed in by the caller, so the card text and fidelity id in
 * the result come from that object, not from the fidelity and id_fidelity columns. Rows of
 * tb_venbanrow refer to a receipt through its _id.
 */
package it.obvedor.wycash.database.data.vendita;

import android.database.Cursor;
import android.provider.BaseColumns;

import it.obvedor.wycash.models.cards.fidelity.Fidelity;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.models.vendita.VenbanPayments;

import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * Extends BaseColumns for the _id column name, which is also the target of the foreign key from
 * tb_venbanrow.id_venban.
 */
public interface VenbanTable extends BaseColumns {

    /**
     * select and VenbanRowTable's foreign key use this constant, while createIndex writes the name
     * literally and would not follow a rename.
     */
    String TABLE_NAME = "tb_venban";

    String CL_NUMERO = "numero";
    String CL_FIDELITY = "fidelity";
    String CL_TOTALE_PEZZI = "totale_pezzi";
    String CL_TOTALE = "totale";
    String CL_PUNTI_PRESI = "punti_presi";
    String CL_PUNTI_USATI = "punti_usati";
    String CL_TIPO_PAGAMENTO = "tipo_pagamento";
    String CL_DATA = "data";
    String CL_DATAINS = "datains";
    String CL_DATAVAR = "datavar";
    String CL_ID_CASSIERE = "id_cassiere";
    /**
     * paga1 to paga10 are ten DOUBLE columns, each NOT NULL, selected and read in numbered order.
     */
    String CL_PAGA1 = "paga1";
    String CL_PAGA2 = "paga2";
    String CL_PAGA3 = "paga3";
    String CL_PAGA4 = "paga4";
    String CL_PAGA5 = "paga5";
    String CL_PAGA6 = "paga6";
    String CL_PAGA7 = "paga7";
    String CL_PAGA8 = "paga8";
    String CL_PAGA9 = "paga9";
    String CL_PAGA10 = "paga10";
    String CL_NCONTO = "nconto";
    String CL_COMPLETED = "completed";
    String CL_TIPO_MOVIMENTO = "tipo_movimento";
    String CL_SCONTRINO_PARLANTE = "scontrino_parlante";
    String CL_TOTALE_SCONTATO = "totale_scontato";
    String CL_FISCALE_STAMPATO = "fiscale_stampato";
    String CL_ID_CLIENTE = "id_cliente";
    String CL_ID_TAVOLO = "id_tavolo";
    String CL_ID_SALA = "id_sala";
    String CL_RF_PRINTED = "rf_printed";
    String CL_MATRICOLA = "matricola";
    String CL_ZCLOSURE = "zclosure";
    String CL_PAGA_RESO_MERCE = "paga_reso_merce";
    String CL_INVOICED = "invoiced";
    /**
     * sync is created and indexed, but neither select nor cursor uses it.
     */
    String CL_SYNC = "sync";
    String CL_ID_ORDINE_WYDELIVERY = "id_ordine_wydelivery";
    String CL_SEGUE_FATTURA = "segue_fattura";
    String CL_TIPO_TAVOLO = "tipo_tavolo";
    String CL_ID_FIDELITY = "id_fidelity";

    /**
     * createTableScript numbers its placeholders in this order, so {n} is COLUMNS[n-1]; for
     * example {3} is data and {41} is id_fidelity. A new column belongs at the same position here
     * and in that argument list.
     */
    String[] COLUMNS = {
            _ID,
            CL_NUMERO,
            CL_DATA,
            CL_FIDELITY,
            CL_TOTALE_PEZZI,
            CL_TOTALE,
            CL_PUNTI_PRESI,
            CL_PUNTI_USATI,
            CL_TIPO_PAGAMENTO,
            CL_PAGA1,
            CL_PAGA2,
            CL_PAGA3,
            CL_PAGA4,
            CL_PAGA5,
            CL_PAGA6,
            CL_PAGA7,
            CL_PAGA8,
            CL_PAGA9,
            CL_PAGA10,
            CL_ID_CASSIERE,
            CL_DATAINS,
            CL_DATAVAR,
            CL_NCONTO,
            CL_COMPLETED,
            CL_TIPO_MOVIMENTO,
            CL_SCONTRINO_PARLANTE,
            CL_TOTALE_SCONTATO,
            CL_FISCALE_STAMPATO,
            CL_ID_CLIENTE,
            CL_ID_TAVOLO,
            CL_ID_SALA,
            CL_RF_PRINTED,
            CL_MATRICOLA,
            CL_ZCLOSURE,
            CL_PAGA_RESO_MERCE,
            CL_INVOICED,
            CL_SYNC,
            CL_ID_ORDINE_WYDELIVERY,
            CL_SEGUE_FATTURA,
            CL_TIPO_TAVOLO,
            CL_ID_FIDELITY
    };

    /**
     * {0} is the table name and {1} to {41} are the columns. Every column except _id is NOT NULL
     * with no DEFAULT, so each insert must supply all forty of them or it fails. SQLite has no
     * date type: the DATETIME declarations get NUMERIC affinity, and cursor reads those columns
     * back with getString. Unlike tb_venbanrow, this table declares no foreign keys.
     */
    static String createTableScript() {
        return MessageFormat.format("CREATE TABLE {0} (" +
                        "{1} INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "{2} INTEGER NOT NULL," +
                        "{3} DATETIME NOT NULL," + //data
                        "{4} TEXT NOT NULL," +
                        "{5} DOUBLE NOT NULL," + //Totale pezzi
                        "{6} DOUBLE NOT NULL," + //Totale
                        "{7} INTEGER NOT NULL," + //Punti presi
                        "{8} INTEGER NOT NULL," + //punti usati
                        "{9} INTEGER NOT NULL," + //Tipo Pagamento
                        "{10} DOUBLE NOT NULL," +
                        "{11} DOUBLE NOT NULL," +
                        "{12} DOUBLE NOT NULL," +
                        "{13} DOUBLE NOT NULL," +
                        "{14} DOUBLE NOT NULL," +
                        "{15} DOUBLE NOT NULL," +
                        "{16} DOUBLE NOT NULL," +
                        "{17} DOUBLE NOT NULL," +
                        "{18} DOUBLE NOT NULL," +
                        "{19} DOUBLE NOT NULL," +
                        "{20} INTEGER NOT NULL," + //Id Cassiere
                        "{21} DATETIME NOT NULL," + //Data Inserimento
                        "{22} DATETIME NOT NULL," + //Data Modifica
                        "{23} INTEGER NOT NULL," + //Numero Conto
                        "{24} INTEGER NOT NULL," + //Completed
                        "{25} TEXT NOT NULL," + //Tipo Movimento
                        "{26} TEXT NOT NULL," + //Descrizione Scontrino Parlante
                        "{27} DOUBLE NOT NULL," + //Totale_scontato
                        "{28} INTEGER NOT NULL," + //fiscale_stampato
                        "{29} INTEGER NOT NULL," + //id_cliente
                        "{30} INTEGER NOT NULL," + //id_tavolo
                        "{31} INTEGER NOT NULL," + //id_sala
                        "{32} INTEGER NOT NULL," + //rf_printed
                        "{33} TEXT NOT NULL," + //Matricola
                        "{34} INTEGER NOT NULL," + //Zclosure
                        "{35} DOUBLE NOT NULL," + //Paga Reso Merce
                        "{36} INTEGER NOT NULL," + //Invoiced
                        "{37} INTEGER NOT NULL," + //Sync
                        "{38} INTEGER NOT NULL," + //Id_wydelivery
                        "{39} INTEGER NOT NULL," + //Segue Fattura
                        "{40} TEXT NOT NULL," + //Tipo Tavolo
                        "{41} INTEGER NOT NULL" + //Id Fidelity
                        ");",
                TABLE_NAME,
                _ID,
                CL_NUMERO,
                CL_DATA,
                CL_FIDELITY,
                CL_TOTALE_PEZZI,
                CL_TOTALE,
                CL_PUNTI_PRESI,
                CL_PUNTI_USATI,
                CL_TIPO_PAGAMENTO,
                CL_PAGA1,
                CL_PAGA2,
                CL_PAGA3,
                CL_PAGA4,
                CL_PAGA5,
                CL_PAGA6,
                CL_PAGA7,
                CL_PAGA8,
                CL_PAGA9,
                CL_PAGA10,
                CL_ID_CASSIERE,
                CL_DATAINS,
                CL_DATAVAR,
                CL_NCONTO,
                CL_COMPLETED,
                CL_TIPO_MOVIMENTO,
                CL_SCONTRINO_PARLANTE,
                CL_TOTALE_SCONTATO,
                CL_FISCALE_STAMPATO,
                CL_ID_CLIENTE,
                CL_ID_TAVOLO,
                CL_ID_SALA,
                CL_RF_PRINTED,
                CL_MATRICOLA,
                CL_ZCLOSURE,
                CL_PAGA_RESO_MERCE,
                CL_INVOICED,
                CL_SYNC,
                CL_ID_ORDINE_WYDELIVERY,
                CL_SEGUE_FATTURA,
                CL_TIPO_TAVOLO,
                CL_ID_FIDELITY
        );
    }

    /**
     * Returns a StringBuilder so the caller can append WHERE, ORDER BY or LIMIT. The text ends
     * right after the table name with no trailing space, so anything appended must begin with a
     * space. It lists every column that cursor reads, plus fidelity and id_fidelity, which cursor
     * does not read, and it leaves out sync.
     */
    static StringBuilder select() {
        return new StringBuilder()
                .append("SELECT ")
                .append(_ID).append(",")
                .append(CL_NUMERO).append(",")
                .append(CL_PUNTI_PRESI).append(",")
                .append(CL_PUNTI_USATI).append(",")
                .append(CL_TIPO_PAGAMENTO).append(",")
                .append(CL_PAGA1).append(",")
                .append(CL_PAGA2).append(",")
                .append(CL_PAGA3).append(",")
                .append(CL_PAGA4).append(",")
                .append(CL_PAGA5).append(",")
                .append(CL_PAGA6).append(",")
                .append(CL_PAGA7).append(",")
                .append(CL_PAGA8).append(",")
                .append(CL_PAGA9).append(",")
                .append(CL_PAGA10).append(",")
                .append(CL_ID_CASSIERE).append(",")
                .append(CL_DATA).append(",")
                .append(CL_FIDELITY).append(",")
                .append(CL_DATAINS).append(",")
                .append(CL_DATAVAR).append(",")
                .append(CL_TOTALE_PEZZI).append(",")
                .append(CL_TOTALE).append(",")
                .append(CL_NCONTO).append(",")
                .append(CL_COMPLETED).append(",")
                .append(CL_TIPO_MOVIMENTO).append(",")
                .append(CL_SCONTRINO_PARLANTE).append(",")
                .append(CL_TOTALE_SCONTATO).append(",")
                .append(CL_FISCALE_STAMPATO).append(",")
                .append(CL_ID_CLIENTE).append(",")
                .append(CL_ID_TAVOLO).append(",")
                .append(CL_ID_SALA).append(",")
                .append(CL_RF_PRINTED).append(",")
                .append(CL_MATRICOLA).append(",")
                .append(CL_ZCLOSURE).append(",")

                .append(CL_PAGA_RESO_MERCE).append(",")

                .append(CL_ID_ORDINE_WYDELIVERY).append(",")
                .append(CL_SEGUE_FATTURA).append(",")
                .append(CL_INVOICED).append(",")
                .append(CL_TIPO_TAVOLO).append(",")
                .append(CL_ID_FIDELITY).append(" ")
                .append("FROM ").append(VenbanTable.TABLE_NAME);
    }

    /**
     * Columns are looked up by name, so their order is free, but a column missing from the
     * projection throws IllegalArgumentException. Arguments follow the Venban constructor: _id is
     * read as int and id_ordine_wydelivery as long, while payments is passed on as given. With
     * fidelity null, the card text becomes "" and the id 0L. Otherwise both come from the object:
     * a Fidelity with id 7 gives 7, whatever id_fidelity holds in the row.
     */
    static Venban cursor(Cursor c, ArrayList<VenbanPayments> payments, Fidelity fidelity) {
        return new Venban(
                c.getInt(c.getColumnIndexOrThrow(VenbanTable._ID)),
                c.getInt(c.getColumnIndexOrThrow(VenbanTable.CL_NUMERO)),
                c.getInt(c.getColumnIndexOrThrow(VenbanTable.CL_PUNTI_PRESI)),
                c.getInt(c.getColumnIndexOrThrow(VenbanTable.CL_PUNTI_USATI)),
                c.getInt(c.getColumnIndexOrThrow(VenbanTable.CL_TIPO_PAGAMENTO)),
                c.getDouble(c.getColumnIndexOrThrow(VenbanTable.CL_PAGA1)),
                c.getDouble(c.getColumnIndexOrThrow(VenbanTable.CL_PAGA2)),
                c.getDouble(c.getColumnIndexOrThrow(VenbanTable.CL_PAGA3)),
                c.getDouble(c.getColumnIndexOrThrow(VenbanTable.CL_PAGA4)),
                c.getDouble(c.getColumnIndexOrThrow(VenbanTable.CL_PAGA5)),
                c.getDouble(c.getColumnIndexOrThrow(VenbanTable.CL_PAGA6)),
                c.getDouble(c.getColumnIndexOrThrow(VenbanTable.CL_PAGA7)),
                c.getDouble(c.getColumnIndexOrThrow(VenbanTable.CL_PAGA8)),
                c.getDouble(c.getColumnIndexOrThrow(VenbanTable.CL_PAGA9)),
                c.getDouble(c.getColumnIndexOrThrow(VenbanTable.CL_PAGA10)),
                c.getInt(c.getColumnIndexOrThrow(VenbanTable.CL_ID_CASSIERE)),
                c.getString(c.getColumnIndexOrThrow(VenbanTable.CL_DATA)),
                fidelity != null ? fidelity.getFidelityCard() :"",
                c.getString(c.getColumnIndexOrThrow(VenbanTable.CL_DATAINS)),
                c.getString(c.getColumnIndexOrThrow(VenbanTable.CL_DATAVAR)),
                c.getDouble(c.getColumnIndexOrThrow(VenbanTable.CL_TOTALE_PEZZI)),
                c.getDouble(c.getColumnIndexOrThrow(VenbanTable.CL_TOTALE)),
                c.getInt(c.getColumnIndexOrThrow(VenbanTable.CL_NCONTO)),
                c.getInt(c.getColumnIndexOrThrow(VenbanTable.CL_COMPLETED)),
                c.getString(c.getColumnIndexOrThrow(VenbanTable.CL_TIPO_MOVIMENTO)),
                c.getString(c.getColumnIndexOrThrow(VenbanTable.CL_SCONTRINO_PARLANTE)),
                c.getDouble(c.getColumnIndexOrThrow(VenbanTable.CL_TOTALE_SCONTATO)),
                c.getInt(c.getColumnIndexOrThrow(VenbanTable.CL_FISCALE_STAMPATO)),
                c.getInt(c.getColumnIndexOrThrow(VenbanTable.CL_ID_CLIENTE)),
                c.getInt(c.getColumnIndexOrThrow(VenbanTable.CL_ID_TAVOLO)),
                c.getInt(c.getColumnIndexOrThrow(VenbanTable.CL_ID_SALA)),
                c.getInt(c.getColumnIndexOrThrow(VenbanTable.CL_RF_PRINTED)),

                c.getString(c.getColumnIndexOrThrow(VenbanTable.CL_MATRICOLA)),
                c.getInt(c.getColumnIndexOrThrow(VenbanTable.CL_ZCLOSURE)),
                c.getDouble(c.getColumnIndexOrThrow(VenbanTable.CL_PAGA_RESO_MERCE)),
                c.getLong(c.getColumnIndexOrThrow(VenbanTable.CL_ID_ORDINE_WYDELIVERY)),
                payments,
                c.getInt(c.getColumnIndexOrThrow(VenbanTable.CL_SEGUE_FATTURA)),
                c.getInt(c.getColumnIndexOrThrow(VenbanTable.CL_INVOICED)),
                c.getString(c.getColumnIndexOrThrow(VenbanTable.CL_TIPO_TAVOLO)),
                fidelity != null ? fidelity.getId() : 0L
        );
    }

    /**
     * Returns fourteen index statements, INDVE001 to INDVE014, that must run after
     * createTableScript. They name tb_venban and its columns literally, so renaming a constant
     * above leaves them unchanged. tb_venbanrow continues the numbering from INDVE015, since index
     * names must be unique within the database.
     */
    static String[] createIndex() {
        return new String[]{
                "CREATE INDEX INDVE001 ON tb_venban(_id);",
                "CREATE INDEX INDVE002 ON tb_venban(numero);",
                "CREATE INDEX INDVE003 ON tb_venban(fidelity);",
                "CREATE INDEX INDVE004 ON tb_venban(id_cassiere);",
                "CREATE INDEX INDVE005 ON tb_venban(sync);",
                "CREATE INDEX INDVE006 ON tb_venban(nconto);",
                "CREATE INDEX INDVE007 ON tb_venban(completed);",
                "CREATE INDEX INDVE008 ON tb_venban(tipo_movimento);",
                "CREATE INDEX INDVE009 ON tb_venban(scontrino_parlante);",
                "CREATE INDEX INDVE010 ON tb_venban(data);",
                "CREATE INDEX INDVE011 ON tb_venban(id_sala);",
                "CREATE INDEX INDVE012 ON tb_venban(id_tavolo);",
                "CREATE INDEX INDVE013 ON tb_venban(id_fidelity);",
                "CREATE INDEX INDVE014 ON tb_venban(id_cliente);"

        };
    }

}
