/*
 * Describes the SQLite invoice table as column-name constants, with static helpers that build its
 * CREATE TABLE and CREATE INDEX statements, a base SELECT and a sortable date expression, and that
 * map between a row and a Fattura. Setup runs createTableScript before createIndex, because the
 * indexes name the table. Reads use select(), which returns every column, and then cursor() for
 * each row; the caller resolves the linked Destinazione and PagamentoFTPA itself. Writes use cv(),
 * and which columns it fills depends on whether the Fattura already has an id.
 */
package it.obvedor.wycash.database.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import it.obvedor.wycash.models.customer.Destinazione;
import it.obvedor.wycash.models.customer.RiferimentoAmministrativo;
import it.obvedor.wycash.models.ftpa.FTPAData;
import it.obvedor.wycash.models.ftpa.Fattura;
import it.obvedor.wycash.models.ftpa.PagamentoFTPA;
import it.obvedor.wycash.models.ftpa.RiferimentoOrdineFattura;

import java.text.MessageFormat;

interface FattureTable extends BaseColumns {
    String TABLE_NAME = "tb_fatture";
    String CL_NUMERO_SCONTRINO = "numero_scontrino";
    String CL_ID_CASSIERE = "id_cassiere";
    String CL_NUMERO_FATTURA = "numero_fattura";
    String CL_SERIE_FATTURA = "serie_fattura";
    String CL_DATA_FATTURA = "data_fattura";
    String CL_ID_CLIENTE = "id_cliente";
    String CL_ID_VENBAN = "id_venban";
    String CL_IMPORTO = "importo";
    String CL_LIST_OF_VENBAN_ID = "list_of_venban_id";
    String CL_RF_PRINTED = "rf_printed";
    String CL_FATTURA_DIRETTA = "fattura_diretta";
    String CL_NOTA_CREDITO = "nota_credito";

    String CL_STATO_INVIO_SDI = "stato_invio_sdi";
    String CL_ERRORI_SDI = "errori_sdi";
    String CL_STATO_CONSERVAZIONE_SDI = "stato_conservazione_sdi";
    String CL_ID_SDI = "id_sdi";
    String CL_VRID = "vrid";
    String CL_LOCAL_XML_FILENAME = "local_xml_filename";
    String CL_ID_PAGAMENTO_FTPA = "id_pagamento_ftpa";

    String CL_SPLIT_PAYMENT = "split_payment";
    String CL_TOTALE_PAGARE = "totale_pagare";

    String CL_RIFERIMENTO_ORDINE = "riferimento_ordine";
    String CL_DATA_ORDINE = "data_ordine";
    String CL_CIG = "cig";
    String CL_CUP = "cup";
    String CL_RIFERIMENTO_AMMINISTRATIVO = "riferimento_amministrativo";
    String CL_DESCRIZIONE_RIFERIMENTO_AMMINISTRATIVO = "descrizione_riferimento_amministrativo";

    String CL_GYB_RECOVER_CODE = "gyb_recover_code";
    String CL_REF_NOTA_CREDITO = "ref_nota_credito";
    String CL_TRANSACTION_ID_GYB = "transaction_id_gyb";

    /**
     * The column stores the id of a single Destinazione: cv() fills it from
     * getDestinazione().getId(), and cursor() does not read it because the caller passes the
     * Destinazione in.
     */
    String CL_DESTINAZIONI = "id_destinazione";

    /**
     * Lists all 32 column names in the same order as the arguments of createTableScript. cursor()
     * looks columns up by name, so nothing here depends on this order.
     */
    static String[] COLUMNS = {_ID,CL_NUMERO_SCONTRINO,CL_ID_CASSIERE,CL_NUMERO_FATTURA,CL_SERIE_FATTURA,CL_DATA_FATTURA,CL_ID_CLIENTE,
            CL_ID_VENBAN,CL_IMPORTO,CL_LIST_OF_VENBAN_ID,CL_RF_PRINTED,CL_STATO_INVIO_SDI,CL_ERRORI_SDI,CL_STATO_CONSERVAZIONE_SDI,CL_ID_SDI,CL_VRID,
            CL_LOCAL_XML_FILENAME,CL_FATTURA_DIRETTA,CL_ID_PAGAMENTO_FTPA,CL_NOTA_CREDITO,CL_SPLIT_PAYMENT,CL_TOTALE_PAGARE,CL_RIFERIMENTO_ORDINE,
            CL_DATA_ORDINE,CL_CIG,CL_CUP,CL_RIFERIMENTO_AMMINISTRATIVO,CL_DESCRIZIONE_RIFERIMENTO_AMMINISTRATIVO,CL_GYB_RECOVER_CODE,CL_REF_NOTA_CREDITO,
            CL_TRANSACTION_ID_GYB,CL_DESTINAZIONI};

    /**
     * Each placeholder {n} takes the n-th argument after the template, and {0} is the table name.
     * For example, {22} is the eighth argument from the end, totale_pagare, declared DOUBLE. A new
     * column needs a template fragment and an argument at the same position; otherwise types and
     * constraints shift onto the wrong columns. Every column is NOT NULL and only rf_printed and
     * id_destinazione have defaults, so an insert must supply all the rest, as cv() does for a new
     * invoice.
     */
    static String createTableScript() {
        return MessageFormat.format(
                "CREATE TABLE {0} ("+
                        "{1} INTEGER PRIMARY KEY AUTOINCREMENT, "+
                        "{2} INTEGER NOT NULL, "+
                        "{3} INTEGER NOT NULL, "+
                        "{4} TEXT NOT NULL, "+
                        "{5} TEXT NOT NULL, "+
                        "{6} INTEGER NOT NULL, "+
                        "{7} INTEGER NOT NULL,"+
                        "{8} INTEGER NOT NULL, "+
                        "{9} TEXT NOT NULL, "+
                        "{10} INTEGER NOT NULL, "+
                        "{11} INTEGER NOT NULL DEFAULT 0, " +
                        "{12} TEXT NOT NULL, " +
                        "{13} TEXT NOT NULL, " +
                        "{14} TEXT NOT NULl, " +
                        "{15} TEXT NOT NULL, " +
                        "{16} INTEGER NOT NULL,"+
                        "{17} TEXT NOT NULL, " +
                        "{18} INTEGER NOT NULL,"+
                        "{19} INTEGER NOT NULL, " +
                        "{20} INTEGER NOT NULL,"+
                        "{21} INTEGER NOT NULL, " +
                        "{22} DOUBLE NOT NULL,"+
                        "{23} TEXT NOT NULL, " +
                        "{24} TEXT NOT NULL, " +
                        "{25} TEXT NOT NULL,"+
                        "{26} TEXT NOT NULL,"+
                        "{27} TEXT NOT NULL,"+
                        "{28} TEXT NOT NULL,"+
                        "{29} TEXT NOT NULL, "+
                        "{30} INTEGER NOT NULL, " +
                        "{31} TEXT NOT NULL, " +
                        "{32} INTEGER NOT NULL DEFAULT 0);",
                TABLE_NAME,
                _ID,
                CL_NUMERO_SCONTRINO,
                CL_ID_CASSIERE,
                CL_NUMERO_FATTURA,
                CL_SERIE_FATTURA,
                CL_DATA_FATTURA,
                CL_ID_CLIENTE,
                CL_ID_VENBAN,
                CL_IMPORTO,
                CL_LIST_OF_VENBAN_ID,
                CL_RF_PRINTED,
                CL_STATO_INVIO_SDI,
                CL_ERRORI_SDI,
                CL_STATO_CONSERVAZIONE_SDI,
                CL_ID_SDI,
                CL_VRID,
                CL_LOCAL_XML_FILENAME,
                CL_FATTURA_DIRETTA,
                CL_ID_PAGAMENTO_FTPA,
                CL_NOTA_CREDITO,
                CL_SPLIT_PAYMENT,
                CL_TOTALE_PAGARE,
                CL_RIFERIMENTO_ORDINE,
                CL_DATA_ORDINE,
                CL_CIG,
                CL_CUP,
                CL_RIFERIMENTO_AMMINISTRATIVO,
                CL_DESCRIZIONE_RIFERIMENTO_AMMINISTRATIVO,
                CL_GYB_RECOVER_CODE,
                CL_REF_NOTA_CREDITO,
                CL_TRANSACTION_ID_GYB,
                CL_DESTINAZIONI);
    }

    /**
     * Returns one statement per array element so each can be executed separately. Run them only
     * after the table exists.
     */
    static String[]createIndex() {
        return new String[] {
            "CREATE INDEX INDFA001 ON "+TABLE_NAME+"("+_ID+");",
            "CREATE INDEX INDFA002 ON "+TABLE_NAME+"("+CL_NUMERO_FATTURA+");",
            "CREATE INDEX INDFA003 ON "+TABLE_NAME+"("+CL_SERIE_FATTURA+");",
            "CREATE INDEX INDFA004 ON "+TABLE_NAME+"("+CL_DATA_FATTURA+");",
            "CREATE INDEX INDFA005 ON "+TABLE_NAME+"("+CL_ID_CLIENTE+");",
            "CREATE INDEX INDFA006 ON "+TABLE_NAME+"("+CL_ID_VENBAN+");",
            "CREATE INDEX INDFA007 ON "+TABLE_NAME+"("+CL_LIST_OF_VENBAN_ID+");",
            "CREATE INDEX INDFA008 ON "+TABLE_NAME+"("+CL_DESTINAZIONI+");",
        };
    }

    /**
     * Rebuilds data_fattura from characters 7-10 (year), 4-5 (month) and 1-2 (day) into YYYY-MM-DD
     * for SQLite's date(). The stored text must therefore be DD?MM?YYYY with single-character
     * separators at positions 3 and 6. Any other layout gives date() an invalid string, and it
     * returns NULL.
     */
    static String dataInternalCol() {
        return "date(substr("+TABLE_NAME+"."+CL_DATA_FATTURA+",7,4) || \"-\" || substr("+TABLE_NAME+"."+CL_DATA_FATTURA+",4,2) || \"-\" || substr("+TABLE_NAME+"."+CL_DATA_FATTURA+",1,2))";
    }

    /**
     * Returns a StringBuilder rather than a String so callers can append WHERE or ORDER BY
     * clauses. It selects every column, which cursor() needs.
     */
    static StringBuilder select() {
        StringBuilder _sql = new StringBuilder("SELECT ");
        _sql.append("* FROM ");
        _sql.append(TABLE_NAME);
        return _sql;
    }

    /**
     * Reads the current row by column name. getColumnIndexOrThrow throws if the query left out any
     * column used here, so the cursor must come from select() or an equivalent full projection.
     * The payment and destination objects are taken from the arguments as given, since the row
     * holds only their ids. split_payment becomes true only when the stored value is exactly 1.
     */
    static Fattura cursor(Cursor cr, Destinazione destinazione, PagamentoFTPA ftpa) {
        return new Fattura(
                cr.getInt(cr.getColumnIndexOrThrow(_ID)),
                cr.getInt(cr.getColumnIndexOrThrow(CL_NUMERO_SCONTRINO)),
                cr.getInt(cr.getColumnIndexOrThrow(CL_ID_CASSIERE)),
                cr.getInt(cr.getColumnIndexOrThrow(CL_RF_PRINTED)),
                cr.getInt(cr.getColumnIndexOrThrow(CL_FATTURA_DIRETTA)),
                cr.getInt(cr.getColumnIndexOrThrow(CL_VRID)),
                cr.getInt(cr.getColumnIndexOrThrow(CL_NOTA_CREDITO)),
                cr.getInt(cr.getColumnIndexOrThrow(CL_NUMERO_FATTURA)),
                cr.getLong(cr.getColumnIndexOrThrow(CL_ID_CLIENTE)),
                cr.getLong(cr.getColumnIndexOrThrow(CL_ID_VENBAN)),
                cr.getString(cr.getColumnIndexOrThrow(CL_SERIE_FATTURA)),
                cr.getString(cr.getColumnIndexOrThrow(CL_DATA_FATTURA)),
                cr.getString(cr.getColumnIndexOrThrow(CL_LIST_OF_VENBAN_ID)),
                cr.getString(cr.getColumnIndexOrThrow(CL_STATO_INVIO_SDI)),
                cr.getString(cr.getColumnIndexOrThrow(CL_ERRORI_SDI)),
                cr.getString(cr.getColumnIndexOrThrow(CL_STATO_CONSERVAZIONE_SDI)),
                cr.getString(cr.getColumnIndexOrThrow(CL_ID_SDI)),
                cr.getString(cr.getColumnIndexOrThrow(CL_LOCAL_XML_FILENAME)),
                cr.getDouble(cr.getColumnIndexOrThrow(CL_IMPORTO)),
                ftpa,
                null,
                cr.getDouble(cr.getColumnIndexOrThrow(CL_TOTALE_PAGARE)),
                cr.getInt(cr.getColumnIndexOrThrow(CL_SPLIT_PAYMENT)) == 1,
                new FTPAData(
                        cr.getString(cr.getColumnIndexOrThrow(CL_CIG)),
                        cr.getString(cr.getColumnIndexOrThrow(CL_CUP)),
                        new RiferimentoAmministrativo(
                                cr.getString(cr.getColumnIndexOrThrow(CL_RIFERIMENTO_AMMINISTRATIVO)),
                                cr.getString(cr.getColumnIndexOrThrow(CL_DESCRIZIONE_RIFERIMENTO_AMMINISTRATIVO)),
                                true
                        ),
                        new RiferimentoOrdineFattura(
                                cr.getString(cr.getColumnIndexOrThrow(CL_RIFERIMENTO_ORDINE)),
                                cr.getString(cr.getColumnIndexOrThrow(CL_DATA_ORDINE))
                        )
                ),
                cr.getString(cr.getColumnIndexOrThrow(CL_GYB_RECOVER_CODE)),
                cr.getLong(cr.getColumnIndexOrThrow(CL_REF_NOTA_CREDITO)),
                cr.getLong(cr.getColumnIndexOrThrow(CL_TRANSACTION_ID_GYB)),
                destinazione
        );
    }

    /**
     * Builds the values for an insert or an update, and the id decides which.
     */
    static ContentValues cv(Fattura _fattura) {
        ContentValues cv = new ContentValues();
        // An id of 0 marks an invoice not yet stored. Only then are the receipt, cashier, amounts,
        // type flags and credit-note link written, and rf_printed is forced to 0. On an update
        // these columns are left out, so their stored values stay unchanged.
        if(_fattura.getId()==0) {
            cv.put(CL_NUMERO_SCONTRINO,_fattura.getNumeroScontrino());
            cv.put(CL_ID_CASSIERE,_fattura.getIdCassiere());
            cv.put(CL_ID_VENBAN,_fattura.getIdVenban());
            cv.put(CL_IMPORTO,_fattura.getImporto());
            cv.put(CL_LIST_OF_VENBAN_ID,_fattura.getListOfVenbanId());
            cv.put(CL_RF_PRINTED,0);
            cv.put(CL_FATTURA_DIRETTA,_fattura.getFatturaDiretta());
            cv.put(CL_NOTA_CREDITO,_fattura.getNotaCredito());
            cv.put(CL_GYB_RECOVER_CODE,_fattura.getGybRecoverCode());
            cv.put(CL_REF_NOTA_CREDITO,_fattura.getRefNotaCredito());
        }

        // These columns are written on both insert and update, so editing an existing invoice can
        // change them.
        cv.put(CL_ID_CLIENTE,_fattura.getIdCliente());
        cv.put(CL_NUMERO_FATTURA,_fattura.getNumeroFattura());
        cv.put(CL_SERIE_FATTURA,_fattura.getSerieFattura());
        cv.put(CL_DATA_FATTURA,_fattura.getDataFattura());
        cv.put(CL_VRID,_fattura.getVrid());
        cv.put(CL_ID_SDI,_fattura.getIdSdi());
        cv.put(CL_STATO_INVIO_SDI,_fattura.getStatoInvioSdi());
        cv.put(CL_ERRORI_SDI,_fattura.getErroriSdi());
        cv.put(CL_STATO_CONSERVAZIONE_SDI,_fattura.getStatoConservazioneSdi());
        cv.put(CL_LOCAL_XML_FILENAME,_fattura.getXMLFilename());

        // getPagamentoFTPA(), getFtPaData() with its RiferimentoOrdineFattura, and
        // getDestinazione() are dereferenced without checks below, so each must be non-null or
        // this throws.
        cv.put(CL_ID_PAGAMENTO_FTPA,_fattura.getPagamentoFTPA().getId());
        // The boolean is stored as 1 or 0, which matches the == 1 test in cursor().
        cv.put(CL_SPLIT_PAYMENT,_fattura.isSplitPayment());
        cv.put(CL_TOTALE_PAGARE,_fattura.getTotalePagare());

        cv.put(CL_RIFERIMENTO_ORDINE,_fattura.getFtPaData().getRiferimentoOrdineFattura().getRiferimentoOrdine());
        cv.put(CL_DATA_ORDINE,_fattura.getFtPaData().getRiferimentoOrdineFattura().getDataOrdine());
        cv.put(CL_CIG,_fattura.getFtPaData().getCig());
        cv.put(CL_CUP,_fattura.getFtPaData().getCup());
        // A missing RiferimentoAmministrativo is stored as empty strings in both columns to
        // satisfy their NOT NULL constraints.
        cv.put(CL_RIFERIMENTO_AMMINISTRATIVO, _fattura.getFtPaData().getRiferimentoAmministrativo() != null ? _fattura.getFtPaData().getRiferimentoAmministrativo().getRiferimento() : "");
        cv.put(CL_DESCRIZIONE_RIFERIMENTO_AMMINISTRATIVO, _fattura.getFtPaData().getRiferimentoAmministrativo() != null ? _fattura.getFtPaData().getRiferimentoAmministrativo().getDescrizione() : "");

        cv.put(CL_TRANSACTION_ID_GYB, _fattura.getTransactionIdGyb());

        cv.put(CL_DESTINAZIONI, _fattura.getDestinazione().getId());
        return cv;
    }
}
