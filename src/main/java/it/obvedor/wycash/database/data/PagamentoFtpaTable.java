/*
 * Keeps payment methods in tb_pagamento_ftpa. It builds the table, seeds it with a fixed list of
 * 23 methods, and converts between rows and PagamentoFTPA objects. cursor() reads a row produced
 * by select(), and cv() turns an object back into values for insert or update. Each seeded method
 * carries two codes: a TP code in condizione_pagamento and an MP code in codice_pagamento. cv()
 * writes both codes from the object's code fields.
 */
package it.obvedor.wycash.database.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import it.obvedor.wycash.models.ftpa.PagamentoFTPA;

import java.text.MessageFormat;

interface PagamentoFtpaTable extends BaseColumns {

    String TABLE_NAME = "tb_pagamento_ftpa";
    String CL_DESCRIZIONE = "descrizione";
    String CL_CODICE_PAGAMENTO = "codice_pagamento";
    String CL_CONDIZIONE_PAGAMENTO = "condizione_pagamento";
    String CL_IBAN = "iban";

    String[] COLUMNS = new String[]{_ID,
            CL_DESCRIZIONE,
            CL_CODICE_PAGAMENTO,
            CL_CONDIZIONE_PAGAMENTO,
            CL_IBAN
    };

    static String createTableScript() {
        return MessageFormat.format("CREATE TABLE {0} (" +
                "{1} INTEGER PRIMARY KEY AUTOINCREMENT," +
                "{2} TEXT NOT NULL," +
                "{3} TEXT NOT NULL, " +
                "{4} TEXT NOT NULL," +
                "{5} TEXT NOT NULL);", TABLE_NAME, _ID, CL_DESCRIZIONE, CL_CODICE_PAGAMENTO, CL_CONDIZIONE_PAGAMENTO, CL_IBAN);
    }

    static String populatesTable() {
        // The column list puts condizione_pagamento before codice_pagamento. So in (1, 'CONTANTI',
        // 'TP02', 'MP01','') the condition is TP02 and the code is MP01. Ids are explicit and not
        // in sequence, and iban is an empty string because the column is NOT NULL. The statement
        // is a plain string rather than going through MessageFormat, which would treat the single
        // quotes as escapes and drop them.
        return "INSERT INTO tb_pagamento_ftpa (_id,descrizione,condizione_pagamento,codice_pagamento,iban) VALUES" +
                " (1, 'CONTANTI', 'TP02', 'MP01','')," +
                "(2, 'ASSEGNO', 'TP02', 'MP02','')," +
                "(3, 'ASSEGNO CIRCOLARE', 'TP02', 'MP03','')," +
                "(8, 'CONTANTI PRESSO TESORERIA', 'TP02', 'MP04','')," +
                "(6, 'BONIFICO', 'TP02', 'MP05','')," +
                "(20, 'VAGLIA CAMBIARIO', 'TP02', 'MP06','')," +
                "(4, 'BOLLETTINO BANCARIO', 'TP02', 'MP07','')," +
                "(7, 'CARTA DI PAGAMENTO', 'TP02', 'MP08','')," +
                "(21, 'RID', 'TP01', 'MP09','')," +
                "(15, 'RID UTENZE', 'TP01', 'MP10','')," +
                "(16, 'RID VELOCE', 'TP01', 'MP11','')," +
                "(14, 'RIBA', 'TP01', 'MP12','')," +
                "(12, 'MAV', 'TP02', 'MP13','')," +
                "(13, 'QUIETANZA ERARIO STATO', 'TP02', 'MP14','')," +
                "(11, 'GIROCONTO SU CONTI DI CONTABILITA SPECIALE', 'TP02', 'MP15','')," +
                "(9, 'DOMICILIAZIONE BANCARIA', 'TP02', 'MP16','')," +
                "(10, 'DOMICILIAZIONE POSTALE', 'TP02', 'MP17','')," +
                "(5, 'BOLLETTINO c/c POSTALE', 'TP02', 'MP18','')," +
                "(22, 'SEPA DIRECT DEBIT', 'TP02', 'MP19','')," +
                "(18, 'SEPA DIRECT DEBIT CORE', 'TP02', 'MP20','')," +
                "(17, 'SEPA DIRECT DEBIT B2B', 'TP02', 'MP21','')," +
                "(19, 'TRATTENUTA SU SOMME GIA RISCOSSE', 'TP03', 'MP22','')," +
                "(23, 'PagoPA', 'TP02', 'MP23','');";
    }

    static String[] createIndex() {
        return new String[]{"CREATE INDEX INDFTP01 ON tb_pagamento_ftpa(_id);"};
    }

    static String select() {
        return "SELECT * FROM tb_pagamento_ftpa";
    }

    static PagamentoFTPA cursor(Cursor cursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent from the
        // cursor, so the query must return all five columns. select() does this with *.
        return new PagamentoFTPA(cursor.getInt(cursor.getColumnIndexOrThrow(_ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_DESCRIZIONE)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_CONDIZIONE_PAGAMENTO)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_CODICE_PAGAMENTO)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_IBAN)));
    }

    static ContentValues cv(PagamentoFTPA obj) {
        // _id is left out, so SQLite assigns it on insert. Both codes are stored as the text
        // returned by codice() on each code object.
        ContentValues values = new ContentValues();
        values.put(CL_DESCRIZIONE, obj.getDescrizione());
        values.put(CL_CODICE_PAGAMENTO, obj.getCodicePagamento().codice());
        values.put(CL_CONDIZIONE_PAGAMENTO, obj.getCondizionePagamento().codice());
        values.put(CL_IBAN, obj.getIban());
        return values;
    }
}
