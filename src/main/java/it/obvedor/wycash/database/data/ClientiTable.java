/*
 * Defines the customers table with 22 columns, together with its CREATE TABLE and index statements
 * and a query whose rows cursorQuery() turns into a Cliente. query() and cursorQuery() are paired:
 * the mapper reads by position, so the projection order in query() is the contract between them.
 * The reference and destination lists are not read here; the caller supplies them to
 * cursorQuery(), which passes them to the Cliente constructor.
 */
package it.obvedor.wycash.database.data;

import android.database.Cursor;
import android.os.Build;
import android.provider.BaseColumns;

import it.obvedor.wycash.models.customer.Cliente;
import it.obvedor.wycash.models.customer.Destinazione;
import it.obvedor.wycash.models.customer.RiferimentoAmministrativo;

import java.text.MessageFormat;
import java.util.ArrayList;

interface ClientiTable extends BaseColumns {
    String TABLE_NAME = "tb_clienti";
    String CL_RAGIONE_SOCIALE = "ragione_sociale";
    String CL_INDIRIZZO = "indirizzo";
    String CL_CAP = "cap";
    String CL_PROVINCIA = "provincia";
    String CL_CITY = "city";
    String CL_PHONE = "phone";
    String CL_FAX = "fax";
    String CL_PIVA = "piva";
    String CL_CF = "cf";
    String CL_NOTE = "note";
    String CL_EMAIL = "email";
    String CL_ID_CASSIERE = "id_cassiere";
    String CL_COUNTRY_ID = "country_id";
    String CL_CODICE_DESTINATARIO = "codice_destinatario";
    String CL_PEC_DESTINATARIO = "pec";
    String CL_TIPO_SOGGETTO = "tipo_soggetto";
    String CL_NOME = "nome";
    String CL_COGNOME = "cognome";
    String CL_SPLIT_PAYMENT = "split_payment";
    String CL_DEFAULT_PAYMENT = "default_paymemt";
    String CL_GYB_CODE = "gyb_code";
    /**
     * Lists every column in table creation order, usable as a projection; this order differs from
     * the order query() returns.
     */
    String[] COLUMNS = new String[]{
            _ID,
            CL_RAGIONE_SOCIALE,
            CL_INDIRIZZO,
            CL_CAP,
            CL_PROVINCIA,
            CL_CITY,
            CL_PHONE,
            CL_FAX,
            CL_PIVA,
            CL_CF,
            CL_NOTE,
            CL_EMAIL,
            CL_ID_CASSIERE,
            CL_COUNTRY_ID,
            CL_CODICE_DESTINATARIO,
            CL_PEC_DESTINATARIO,
            CL_TIPO_SOGGETTO,
            CL_NOME,
            CL_COGNOME,
            CL_SPLIT_PAYMENT,
            CL_DEFAULT_PAYMENT,
            CL_GYB_CODE,
    };

    /**
     * Create table script.
     *
     * @return the string
     */
    static String createTableScript() {
        // Each placeholder {n} maps to the n-th argument after TABLE_NAME, so {13} is id_cassiere
        // and {22} is gyb_code; inserting a column means renumbering every later placeholder. Only
        // default_paymemt and gyb_code have a DEFAULT of 0, so every other column needs a value on
        // insert.
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,{2} TEXT NOT NULL,{3} TEXT NOT NULL,{4} TEXT NOT NULL,{5} TEXT NOT NULL,{6} TEXT NOT NULL,{7} TEXT NOT NULL,{8} TEXT NOT NULL,{9} TEXT NOT NULL,{10} TEXT NOT NULL,{11} TEXT NOT NULL,{12} TEXT NOT NULL,{13} INTEGER NOT NULL,{14} INTEGER NOT NULL, {15} TEXT NOT NULL,{16} TEXT NOT NULL,{17} INTEGER NOT NULL,{18} TEXT NOT NULL,{19} TEXT NOT NULL,{20} INTEGER NOT NULL,{21} INTEGER NOT NULL DEFAULT 0,{22} INTEGER NOT NULL DEFAULT 0);", TABLE_NAME, _ID, CL_RAGIONE_SOCIALE, CL_INDIRIZZO, CL_CAP, CL_PROVINCIA, CL_CITY, CL_PHONE, CL_FAX, CL_PIVA, CL_CF, CL_NOTE, CL_EMAIL, CL_ID_CASSIERE, CL_COUNTRY_ID, CL_CODICE_DESTINATARIO, CL_PEC_DESTINATARIO, CL_TIPO_SOGGETTO, CL_NOME, CL_COGNOME, CL_SPLIT_PAYMENT, CL_DEFAULT_PAYMENT, CL_GYB_CODE);
    }

    /**
     * Built by appending, which keeps the single quotes of the ' ' separator; MessageFormat would
     * read them as quoting and drop them. The result columns are 0 _id, 1 country_id, 2 display
     * name, 3 indirizzo through 12 email, 13 tipo_soggetto, 14 pec, 15 codice_destinatario, 16
     * nome, 17 cognome, 18 split_payment, 19 default_paymemt, 20 gyb_code.
     */
    static StringBuilder query() {
        StringBuilder cStmt = new StringBuilder();
        cStmt.append("SELECT ").append(_ID);
        cStmt.append(",").append(CL_COUNTRY_ID);
        // Computes the display name under the ragione_sociale alias. When tipo_soggetto is 1 it is
        // cognome, a space and nome, so cognome X and nome Y give "X Y"; any other value returns
        // the stored ragione_sociale.
        cStmt.append(",(case ").append(CL_TIPO_SOGGETTO).append(" WHEN 1 THEN ").append(CL_COGNOME).append(" || ' ' || ").append(CL_NOME).append(" ELSE ").append(CL_RAGIONE_SOCIALE).append(" end) as ").append(CL_RAGIONE_SOCIALE);
        cStmt.append(",").append(CL_INDIRIZZO);
        cStmt.append(",").append(CL_CAP);
        cStmt.append(",").append(CL_PROVINCIA);
        cStmt.append(",").append(CL_CITY);
        cStmt.append(",").append(CL_PHONE);
        cStmt.append(",").append(CL_FAX);
        cStmt.append(",").append(CL_PIVA);
        cStmt.append(",").append(CL_CF);
        cStmt.append(",").append(CL_NOTE);
        cStmt.append(",").append(CL_EMAIL);
        cStmt.append(",").append(CL_TIPO_SOGGETTO);
        cStmt.append(",").append(CL_PEC_DESTINATARIO);
        cStmt.append(",").append(CL_CODICE_DESTINATARIO);
        cStmt.append(",").append(CL_NOME);
        cStmt.append(",").append(CL_COGNOME);
        cStmt.append(",").append(CL_SPLIT_PAYMENT);
        cStmt.append(",").append(CL_DEFAULT_PAYMENT);
        cStmt.append(",").append(CL_GYB_CODE);
        cStmt.append(" FROM ").append(TABLE_NAME);
        return cStmt;
    }

    /**
     * Reads by position in query() order, so column 13 is tipo_soggetto and 18 is split_payment.
     * Column 18 becomes true only when it is exactly 1, and the two lists go to the constructor as
     * given.
     */
    static Cliente cursorQuery(Cursor c, ArrayList<RiferimentoAmministrativo> listRiferimenti, ArrayList<Destinazione> listDestinazioni) {
        return new Cliente(
                c.getInt(0),
                c.getInt(1),
                c.getString(2),
                c.getString(3),
                c.getString(4),
                c.getString(5),
                c.getString(6),
                c.getString(7),
                c.getString(8),
                c.getString(9),
                c.getString(10),
                c.getString(11),
                c.getString(12),
                c.getInt(13),
                c.getString(14),
                c.getString(15),
                c.getString(16),
                c.getString(17),
                listRiferimenti,
                c.getInt(18) == 1,
                c.getInt(19),
                c.getInt(20),
                listDestinazioni);
    }

    static String[] createIndex() {
        // From API level N the list adds the nome and cognome concatenation indexes INDCLI003 and
        // INDCLI004; earlier releases skip those two but keep the other seven.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return new String[]{
                    "CREATE INDEX INDCLI001 ON tb_clienti(_id);",
                    "CREATE INDEX INDCLI002 ON tb_clienti(cognome);",
                    "CREATE INDEX INDCLI003 ON tb_clienti(nome || ' ' || cognome );",
                    "CREATE INDEX INDCLI004 ON tb_clienti(cognome || ' ' || nome );",
                    "CREATE INDEX INDCLI005 ON tb_clienti(nome);",
                    "CREATE INDEX INDCLI006 ON tb_clienti(email);",
                    "CREATE INDEX INDCLI007 ON tb_clienti(ragione_sociale);",
                    "CREATE INDEX INDCLI008 ON tb_clienti(piva);",
                    "CREATE INDEX INDCLI009 ON tb_clienti(cf);"};
        } else {
            return new String[]{
                    "CREATE INDEX INDCLI001 ON tb_clienti(_id);",
                    "CREATE INDEX INDCLI002 ON tb_clienti(cognome);",
                    "CREATE INDEX INDCLI005 ON tb_clienti(nome);",
                    "CREATE INDEX INDCLI006 ON tb_clienti(email);",
                    "CREATE INDEX INDCLI007 ON tb_clienti(ragione_sociale);",
                    "CREATE INDEX INDCLI008 ON tb_clienti(piva);",
                    "CREATE INDEX INDCLI009 ON tb_clienti(cf);"};
        }
    }
}
