/*
 * Runs the purge dialogs over a counter screen and checks their effect by counting rows directly
 * in the database. The first test loads sales and has a period whose start is tomorrow refused. It
 * then purges from the epoch on and expects no sales left. Next it selects waiters and tables,
 * declines the confirmation and expects nothing erased, then confirms and expects both tables
 * empty and the exit flag set. The second test sets the takeaway numbering to 7 and expects the
 * counter purge to set it back to 1.
 */
package it.obvedor.wycash.dialogs;

import static it.obvedor.wycash.Screens.dialog;
import static it.obvedor.wycash.Screens.message;
import static it.obvedor.wycash.Screens.tap;
import static it.obvedor.wycash.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.obvedor.wycash.BehindLicence;
import it.obvedor.wycash.NewProcess;
import it.obvedor.wycash.R;
import it.obvedor.wycash.Sales;
import it.obvedor.wycash.Screens;
import it.obvedor.wycash.activities.TavoloActivity;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.models.users.Cassiere;

/**
 * Job 71: the purge dialogs on a restaurant counter. The period purge erases the period's sales
 * (and refuses a start after the end); the table purge erases only after its confirmation and
 * then asks for the restart.
 */
@RunWith(RobolectricTestRunner.class)
public class PurgeJobTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        NewProcess.forget();
    }

    /**
     * count(*) always yields one row, so moving to the first row and reading column 0 gives the
     * count; try-with-resources closes the cursor.
     */
    private int count(String table) {
        try (Cursor c = DBHandler.getInstance(app).getReadableDatabase().rawQuery("SELECT count(*) FROM " + table, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void thePeriodsSalesAndTheChosenTablesAreErased() throws Exception {
        Cassiere cassiere = BehindLicence.prepare(app, true);
        Sales.prepare(app);
        TavoloActivity tavolo = Screens.start(Screens.fromCounter(TavoloActivity.class, cassiere));
        // Sales.prepare leaves three sale headers, the baseline the period purge must clear.
        assertEquals(3, count("tb_venban"));

        EreaseFattureEScontriniPeriodDialog period = new EreaseFattureEScontriniPeriodDialog(tavolo, cassiere);
        period.show();
        ((it.brasabex.guielementlibrary.DataTimePicker) period.findViewById(R.id.dalPeriodo)).setData(new java.util.Date(System.currentTimeMillis() + 86_400_000L));
        period.findViewById(R.id.btOperation).performClick();
        assertEquals("Inserire un periodo coerente", message());
        Screens.ok();
        ((it.brasabex.guielementlibrary.DataTimePicker) period.findViewById(R.id.dalPeriodo)).setData(new java.util.Date(0));
        period.findViewById(R.id.btOperation).performClick();
        // Waits for the success message instead of asserting at once, then expects every sale
        // header gone.
        waitFor(() -> "Azzeramento movimenti effettuato correttamente".equals(message()));
        assertEquals(0, count("tb_venban"));
        Screens.ok();
        // Dismissed so the next dialog becomes the one the helpers find.
        period.dismiss();

        SvuotaTabelleDialog purge = new SvuotaTabelleDialog(tavolo, cassiere);
        purge.show();
        Screens.settle();
        // Options are toggled by their visible labels.
        tap(dialog(), "Camerieri");
        tap(dialog(), "Tavoli");
        tap(dialog(), "Conferma");
        assertTrue(Screens.shows(dialog(), "Svuotare le tabelle selezionate? I dati eliminati non si potranno recuperare."));
        tap(dialog(), "Chiudi"); // the confirmation declined: nothing erased, no restart
        // After declining, the exit flag stays false and the ten tables are still stored.
        assertFalse(purge.isEsci());
        assertEquals(10, count("tb_tavoli"));
        tap(dialog(), "Conferma");
        tap(dialog(), "Sì, prosegui");
        // Waits until the erase reports back before counting rows.
        waitFor(() -> message() != null);
        assertEquals("Operazione effettuata correttamente.", message());
        assertEquals(0, count("tb_tavoli"));
        assertEquals(0, count("tb_camerieri"));
        // The exit flag set after a confirmed purge is what asks for the restart.
        assertTrue(purge.isEsci());
    }

    @Test
    public void theTakeawayCountersRestartAtOne() throws Exception {
        Cassiere cassiere = BehindLicence.prepare(app, true);
        TavoloActivity tavolo = Screens.start(Screens.fromCounter(TavoloActivity.class, cassiere));
        // Set to 7 so a reset to 1 can be seen.
        it.brasabex.utilslibrary.Utils.SavePreference("NUMERAZIONE_ASPORTO", 7, app);
        SvuotaTabelleDialog purge = new SvuotaTabelleDialog(tavolo, cassiere);
        purge.show();
        Screens.settle();
        tap(dialog(), "Contatori asporto");
        tap(dialog(), "Conferma");
        tap(dialog(), "Sì, prosegui");
        waitFor(() -> message() != null);
        // Read back as an int, with 0 if the key is absent.
        assertEquals(1, it.brasabex.utilslibrary.Utils.LoadPreferences("NUMERAZIONE_ASPORTO", app, "int", 0));
    }
}
