/*
 * Checks the upgrade of old-style menus from the configuration screen. BehindLicence.prepare
 * builds the cashier extra, and OldMenus.prepare adds two menus still marked updated = 0. The
 * screen then shows the "Aggiorna menu" button, and confirming its dialog turns the menus into
 * products. The test checks the reported count, the flag in DBHandler and the new product rows.
 * Last, it opens the screen again with the same intent to see that the Servizi tab is no longer
 * built.
 */
package it.obvedor.wycash.workers;

import static it.obvedor.wycash.Screens.message;
import static it.obvedor.wycash.Screens.shows;
import static it.obvedor.wycash.Screens.tap;
import static it.obvedor.wycash.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.obvedor.wycash.BehindLicence;
import it.obvedor.wycash.NewProcess;
import it.obvedor.wycash.R;
import it.obvedor.wycash.Screens;
import it.obvedor.wycash.activities.ConfigurationActivity;
import it.obvedor.wycash.database.data.DBHandler;

/**
 * Job 74: with old-style menus the configuration has a Servizi tab whose "Aggiorna menu" turns each
 * menu into a product (TransferOldMenuToProductWorker); then no menu is left to update and the tab
 * is gone.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuMigrationJobTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        NewProcess.forget();
    }

    @Test
    public void theOldMenusBecomeProductsAndTheServiziTabGoes() throws Exception {
        Intent intent = new Intent(app, ConfigurationActivity.class).putExtra("SRZ_OBJ_CASSIERE", BehindLicence.prepare(app, true));
        // This must run after BehindLicence.prepare, because OldMenus links menus to products by
        // looking up the codes ART1, ART2 and ART3 in tb_prodotti.
        OldMenus.prepare(app);
        ConfigurationActivity screen = Robolectric.buildActivity(ConfigurationActivity.class, intent).setup().get();
        // The button only exists once the Servizi tab has been built, so the test waits for it
        // before clicking.
        waitFor(() -> screen.findViewById(R.id.btServiziAggiornaMenu) != null);
        screen.findViewById(R.id.btServiziAggiornaMenu).performClick();
        tap(Screens.dialog(), "Conferma");
        waitFor(() -> message() != null);
        // 2 is the number of menus OldMenus inserted: MENU PRANZO and MENU CENA.
        assertEquals("Sono stati aggiornati : 2 menu!", message());
        assertFalse(DBHandler.getInstance(app).isPresentProductNotUpdated());
        // The new products have codes starting with MN. Sorting by description puts MENU CENA
        // before MENU PRANZO, which is the order the next line expects.
        try (android.database.Cursor c = DBHandler.getInstance(app).getReadableDatabase().rawQuery(
                "SELECT descrizione FROM tb_prodotti WHERE codice LIKE 'MN%' ORDER BY descrizione", null)) {
            assertTrue(c.moveToFirst() && c.getString(0).equals("MENU CENA") && c.moveToNext() && c.getString(0).equals("MENU PRANZO"));
        }

        ConfigurationActivity again = Robolectric.buildActivity(ConfigurationActivity.class, intent).setup().get();
        // Waiting for the Generale tab makes sure the tabs have been built. Without it, the
        // missing Servizi tab could pass the check only because nothing was drawn yet.
        waitFor(() -> shows(again.getWindow().getDecorView(), "Generale"));
        assertFalse(shows(again.getWindow().getDecorView(), "Servizi"));
    }
}
