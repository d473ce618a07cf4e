package it.obvedor.wycash.database.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import it.obvedor.wycash.evalue.RichiestaOpType;
import it.obvedor.wycash.models.users.Cassiere;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The operator's permissions as login reads them: a tb_cassieri row through CassieriTable.cursor
 * (what DBHandler.getCassiere does) and back through CassieriTable.contentValues (creaCassiere).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // no app state needed: the table alone
public class CassieriTableTest {

    private SQLiteDatabase db;

    @Before
    public void setUp() {
        db = SQLiteDatabase.create(null);
        db.execSQL(CassieriTable.createTableScript());
        db.insert(CassieriTable.TABLE_NAME, null, CassieriTable.contentValues(Cassiere.cassiereBase()));
    }

    @After
    public void tearDown() {
        db.close();
    }

    private Cassiere read() {
        try (Cursor c = db.rawQuery(CassieriTable.select().append(" WHERE password = ?").toString(), new String[]{""})) {
            assertTrue(c.moveToFirst());
            return CassieriTable.cursor(c);
        }
    }

    private static boolean on(Object v) {
        return v instanceof Boolean ? (Boolean) v : ((Number) v).intValue() == 1;
    }

    @Test
    public void onlyOneGrantsAPermissionAndTheCancelSlipCodeStaysRaw() {
        ContentValues cv = new ContentValues();
        cv.put(CassieriTable.CL_FLAG_CONTANTI, 2);
        cv.put(CassieriTable.CL_STAMPA_ANNULLO_COMANDA, 2);
        db.update(CassieriTable.TABLE_NAME, cv, null, null);
        Cassiere cassiere = read();
        assertFalse(cassiere.getFlagContanti());
        assertTrue(cassiere.getFlagCarte());
        assertEquals(RichiestaOpType.SEMPRE, cassiere.getOpAnnullaComanda());
    }

    @Test
    public void eachStoredPermissionComesBackUnderItsOwnColumn() {
        for (int i = 3; i < CassieriTable.COLUMNS.length; i++) {
            String column = CassieriTable.COLUMNS[i];
            ContentValues all = CassieriTable.contentValues(Cassiere.cassiereBase());
            all.put(column, 0);
            db.update(CassieriTable.TABLE_NAME, all, null, null);
            ContentValues saved = CassieriTable.contentValues(read());
            for (String other : saved.keySet()) {
                if (other.equals(CassieriTable.CL_NOMINATIVO) || other.equals(CassieriTable.CL_PASSWORD))
                    continue;
                assertEquals(column + " off, " + other, !other.equals(column), on(saved.get(other)));
            }
        }
    }
}
