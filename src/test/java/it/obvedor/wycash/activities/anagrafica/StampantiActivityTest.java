/*
 * Drives the printer screen through its UI to check each rule on adding a printer, and the
 * database methods behind deletion. The first test puts a DeviceServer on port 9100 that appends
 * what it prints to a file. It then refuses a printer with no description and one with no address,
 * runs the test print and saves the printer. Next it opens the printer again, saves it unchanged
 * and links a category's products to it. The other tests cover a dialog rebuilt with its activity,
 * deleting by row position, and refusing to delete a printer still linked to a product.
 */
package it.obvedor.wycash.activities.anagrafica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import it.obvedor.wycash.BehindLicence;
import it.obvedor.wycash.Network;
import it.obvedor.wycash.R;
import it.obvedor.wycash.Screens;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.models.StpComanda;
import it.obvedor.wycash.models.modelli.ModelloBasePrinter;
import it.obvedor.wycash.models.modelli.TypePrinter;
import it.obvedor.wycash.models.users.Cassiere;
import standin.DeviceServer;
import standin.EscPosPrinterDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Job 34: in StampantiActivity a kitchen printer without a description is refused, a new Termica
 * 80mm without its address too; its test print comes out of the ESC/POS stand-in at the address
 * typed; it is saved, edited keeping its address, and
 * AssociaStampantiCategorieDialog sends the products of CATEGORIA to it. Binds port 9100.
 */
@RunWith(RobolectricTestRunner.class)
public class StampantiActivityTest {
    /**
     * The one application context: every test uses it for its files directory and for the
     * DBHandler singleton.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private DeviceServer printer;

    @After
    public void tearDown() {
        // JUnit makes a fresh instance for each test, and only the first test sets printer, so in
        // the others it is still null here; stopping it frees port 9100 for later tests.
        if (printer != null) {
            printer.stop();
        }
    }

    @Test
    public void aKitchenPrinterIsTestedSavedAndGivenACategory() throws Exception {
        File paper = new File(app.getFilesDir(), "cucina.txt");
        // The printed text lands in cucina.txt in the app's files directory, which is how the test
        // print is checked later.
        printer = new DeviceServer(9100, new EscPosPrinterDevice(paper, 48));
        Network.online(true); // the test print asks Android for a network first
        Cassiere base = BehindLicence.prepare(app, true);
        Activity list = Screens.start(Screens.fromCounter(StampantiActivity.class, base));
        Screens.click(list.getWindow().getDecorView(), R.id.fab);
        View dialog = Screens.front().getWindow().getDecorView();
        // Saving with the description still empty comes first, to show the description is checked
        // before the address.
        Screens.click(dialog, R.id.btSave);
        assertEquals("Inserire una descrizione stampante valida!", Screens.message());
        // Only the message dialog is dismissed; the printer dialog behind it stays open, so the
        // next typing and clicks go to the same dialog view.
        Screens.front().dismiss();
        Screens.type(dialog, R.id.txtDescDialogVar, "cucina");
        // A new printer is a Termica 80mm, the model that asks for its address.
        assertEquals("Termica 80mm", ((Spinner) dialog.findViewById(R.id.spinTipo)).getSelectedItem());
        Screens.click(dialog, R.id.btSave);
        assertEquals("Inserire un indirizzo IP valido!", Screens.message());
        Screens.front().dismiss();
        Screens.type(dialog, R.id.edtIpStampa, "127.0.0.1");
        Screens.click(dialog, R.id.test);
        // The test print runs off the main thread, so the loop settles the UI up to 20 times until
        // the device has written the file, then reads it.
        for (int i = 0; i < 20 && !paper.exists(); i++) {
            Screens.settle();
        }
        assertTrue(new String(Files.readAllBytes(paper.toPath()), StandardCharsets.UTF_8).contains("TEST DI STAMPA COMPLETATO"));
        Screens.click(dialog, R.id.btSave);
        // Edited and saved unchanged, it keeps its address.
        Screens.settle(() -> Screens.byText(list.getWindow().getDecorView(), "CUCINA") != null);
        // Tapping the saved row opens its popup, and "Modifica" reopens the printer dialog filled
        // from the stored row.
        Screens.tap(list.getWindow().getDecorView(), "CUCINA");
        Screens.tap(Screens.popup(), "Modifica");
        Screens.click(Screens.dialog(), R.id.btSave);
        // One row is expected, not two: saving the opened printer unchanged updates the row
        // instead of adding one. The description typed as "cucina" is stored upper-cased and the
        // address is kept.
        assertEquals("0|CUCINA|127.0.0.1", Screens.rows("SELECT type, descrizione, ip_address FROM tb_stp_comande"));

        // The association dialog is reached from the options menu item, whose popup lists "Associa
        // stampanti".
        shadowOf(list).clickMenuItem(R.id.action_funzioni);
        Screens.tap(Screens.byText(shadowOf(app).getLatestPopupWindow().getContentView(), "Associa stampanti"));
        View associa = Screens.front().getWindow().getDecorView();
        Screens.click(associa, R.id.spinnerMultiCategorie);
        ListView categorie = ((AlertDialog) Screens.front()).getListView();
        // A row view built by the adapter for position 0 is passed to performItemClick, which
        // ticks the first category in the multi-choice list.
        categorie.performItemClick(categorie.getAdapter().getView(0, null, categorie), 0, 0);
        Screens.front().dismiss();
        // ivaSeleziona is the confirm key of the association dialog; it writes one tb_stp_prodotti
        // row per linked product.
        Screens.click(associa, R.id.ivaSeleziona);
        try (Cursor c = DBHandler.getInstance(app).getReadableDatabase().rawQuery("SELECT count(*) FROM tb_stp_prodotti", null)) {
            c.moveToFirst();
            // Ten link rows are expected for the category ticked.
            assertEquals(10, c.getInt(0));
        }
    }

    /** The system rebuilds the screen (process restored) while a new printer's dialog shows: the rebuilt dialog still saves the printer. */
    @Test
    public void aRebuiltPrinterDialogStillSavesTheNewPrinter() throws Exception {
        Cassiere base = BehindLicence.prepare(app, true);
        // buildActivity keeps an ActivityController, so recreate() can rebuild the activity as the
        // system does after a restore.
        ActivityController<StampantiActivity> list = Robolectric.buildActivity(StampantiActivity.class,
                Screens.fromCounter(StampantiActivity.class, base)).setup();
        Screens.click(list.get().getWindow().getDecorView(), R.id.fab);
        // The dialog opened by fab is torn down with the activity, and Screens.settle lets the
        // rebuilt activity show it again.
        list.recreate();
        Screens.settle();
        // Screens.front() now returns the rebuilt dialog, so the typing and save below show that
        // it still saves a new printer.
        View dialog = Screens.front().getWindow().getDecorView();
        Screens.type(dialog, R.id.txtDescDialogVar, "bar");
        Screens.type(dialog, R.id.edtIpStampa, "127.0.0.1");
        Screens.click(dialog, R.id.btSave);
        assertEquals("0|BAR|127.0.0.1", Screens.rows("SELECT type, descrizione, ip_address FROM tb_stp_comande"));
    }

    /** BAR deleted, then PIZZERIA, listed below it, is picked and deleted: FORNO stays. */
    @Test
    public void thePrinterBelowADeletedOneIsTheOneDeleted() throws Exception {
        Cassiere base = BehindLicence.prepare(app, true);
        // The four are stored directly in this order, so their _id values rise in the same order
        // and the list shows them so.
        for (String name : new String[]{"CUCINA", "BAR", "PIZZERIA", "FORNO"}) {
            StpComanda stp = new StpComanda();
            stp.setDescrizione(name);
            stp.setModelloBasePrinter(ModelloBasePrinter.TERMICAAXON);
            DBHandler.getInstance(app).creaStpComanda(stp, TypePrinter.COMANDE);
        }
        Activity list = Screens.start(Screens.fromCounter(StampantiActivity.class, base));
        Screens.settle(() -> Screens.byText(list.getWindow().getDecorView(), "FORNO") != null);
        // Each pass taps the row by its text, picks delete in its popup and confirms with "Si". If
        // the row positions went stale after BAR was removed, the second pass would delete FORNO
        // instead of PIZZERIA.
        for (String name : new String[]{"BAR", "PIZZERIA"}) {
            Screens.tap(list.getWindow().getDecorView(), name);
            Screens.tap(Screens.popup(), list.getString(R.string.delete));
            Screens.tap(Screens.dialog(), "Si");
        }
        // Ordering by _id makes the expected text depend only on which rows are left, not on the
        // order SQLite returns them.
        assertEquals("CUCINA; FORNO", Screens.rows("SELECT descrizione FROM tb_stp_comande ORDER BY _id"));
    }

    /** deleteStpComanda (the printer dialog's delete) refuses BAR, which has a product linked, and deletes CUCINA, which has none. */
    @Test
    public void aPrinterWithLinkedProductsIsNotDeleted() throws Exception {
        BehindLicence.prepare(app, true);
        DBHandler db = DBHandler.getInstance(app);
        int[] ids = new int[2];
        for (int i = 0; i < 2; i++) {
            StpComanda stp = new StpComanda();
            stp.setDescrizione(i == 0 ? "CUCINA" : "BAR");
            stp.setModelloBasePrinter(ModelloBasePrinter.TERMICAAXON);
            // creaStpComanda returns the new row id as a long; it is narrowed to int because
            // deleteStpComanda and associazioneProdotto take it as one here.
            ids[i] = (int) db.creaStpComanda(stp, TypePrinter.COMANDE);
        }
        // Product 1 is linked only to BAR, so BAR is the one that must be refused.
        db.associazioneProdotto(ids[1], 1);
        // BAR's delete returns -11, the refusal code this test expects, while CUCINA's returns 0
        // and its row goes.
        assertEquals(-11, db.deleteStpComanda(ids[1]));
        assertEquals(0, db.deleteStpComanda(ids[0]));
        assertEquals("BAR", Screens.rows("SELECT descrizione FROM tb_stp_comande"));
    }
}
