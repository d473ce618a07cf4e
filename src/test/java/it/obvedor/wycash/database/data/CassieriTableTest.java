/*
 * Checks how tb_cassieri rows turn into Cassiere permissions. setUp stores the base operator
 * through creaCassiere. The tests then rewrite columns directly in SQLite with db.update and read
 * them back through getCassiere, so each check exercises only the column mapping.
 */
package it.obvedor.wycash.database.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import it.obvedor.wycash.evalue.RichiestaOpType;
import it.obvedor.wycash.models.users.Cassiere;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The operator's permissions as login reads them: a tb_cassieri row stored through
 * DBHandler.creaCassiere and read back through DBHandler.getCassiere (LoginActivity's lookup).
 */
@RunWith(RobolectricTestRunner.class)
public class CassieriTableTest {

    private DBHandler dbHandler;
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        dbHandler = DBHandler.getInstance(RuntimeEnvironment.getApplication());
        db = dbHandler.getWritableDatabase();
        // 0 is the result expected for a new operator; the same call repeated gives -9 in the last
        // test.
        assertEquals(0, dbHandler.creaCassiere(Cassiere.cassiereBase(), false));
    }

    /**
     * Reads back the operator setUp stored and fails the test if it is missing.
     */
    private Cassiere read() {
        Cassiere cassiere = dbHandler.getCassiere(0, "");
        assertNotNull(cassiere);
        return cassiere;
    }

    /**
     * A column may come back as a Boolean or as a number. A number counts as on only when it is
     * exactly 1, so 2 is off.
     */
    private static boolean on(Object v) {
        return v instanceof Boolean ? (Boolean) v : ((Number) v).intValue() == 1;
    }

    @Test
    public void onlyOneGrantsAPermissionAndTheCancelSlipCodeStaysRaw() {
        ContentValues cv = new ContentValues();
        cv.put(CassieriTable.CL_FLAG_CONTANTI, 2);
        cv.put(CassieriTable.CL_STAMPA_ANNULLO_COMANDA, 2);
        // A null where clause updates every row.
        db.update(CassieriTable.TABLE_NAME, cv, null, null);
        Cassiere cassiere = read();
        // 2 in the cash flag does not grant it, while the card flag, left untouched, keeps the
        // base operator's grant. 2 in the cancel-slip column is read as RichiestaOpType.SEMPRE
        // rather than as a flag.
        assertFalse(cassiere.getFlagContanti());
        assertTrue(cassiere.getFlagCarte());
        assertEquals(RichiestaOpType.SEMPRE, cassiere.getOpAnnullaComanda());
    }

    @Test
    public void eachStoredPermissionComesBackUnderItsOwnColumn() {
        // From index 3 on, each column in turn is set off on a fresh copy of the base values and
        // read back. Only that column may come back off, so a column mapped to another field
        // fails.
        for (int i = 3; i < CassieriTable.COLUMNS.length; i++) {
            String column = CassieriTable.COLUMNS[i];
            ContentValues all = CassieriTable.contentValues(Cassiere.cassiereBase());
            all.put(column, 0);
            db.update(CassieriTable.TABLE_NAME, all, null, null);
            ContentValues saved = CassieriTable.contentValues(read());
            for (String other : saved.keySet()) {
                // Name and password are not permissions, so they are skipped.
                if (other.equals(CassieriTable.CL_NOMINATIVO) || other.equals(CassieriTable.CL_PASSWORD))
                    continue;
                assertEquals(column + " off, " + other, !other.equals(column), on(saved.get(other)));
            }
        }
    }

    @Test
    public void aWrongPinOrATakenPinFindsNoOperator() {
        // A PIN that was never stored matches no operator.
        assertNull(dbHandler.getCassiere(0, "9999"));
        // Storing the base operator a second time is refused with -9.
        assertEquals(-9, dbHandler.creaCassiere(Cassiere.cassiereBase(), false));
    }
}
