/*
 * Robolectric tests for the daily tobacco price list, a spreadsheet named after today's date in
 * the app's main folder. Each test first writes the sheet with priceList, in the layout the test
 * chooses. The test then either raises the offer, posting the same refresh event the download step
 * does, or opens the import from the navigation drawer. It presses apply and reads the resulting
 * prices back through DBHandler. setUp must run first: it prepares the licence with tobacco, opens
 * the counter for the returned cashier and fixes the file path.
 */
package it.obvedor.wycash.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import it.brasabex.utilslibrary.DateController;
import it.obvedor.eventbus.RefreshUIEvent;
import it.obvedor.wycash.BehindLicence;
import it.obvedor.wycash.R;
import it.obvedor.wycash.Screens;
import it.obvedor.wycash.controllers.FileManagerController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.models.products.productfiltres.GetByCodArtBarcodeOrder;
import it.obvedor.wycash.models.products.productfiltres.ProductFilter;
import it.obvedor.wycash.models.users.Cassiere;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * Job 63: the day's tobacco price list that TobaccoService saved is offered once a day on the sale
 * screen and imported into the tobacco products' prices; the drawer's manual import.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class TariffarioTabacchiJobTest {
    /**
     * The Robolectric application context, used for the database and the file manager.
     */
    private Application app;
    private DBHandler db;
    /**
     * The counter screen started in setUp; the drawer test calls its navigation handler directly.
     */
    private TavoloActivity tavolo;
    /**
     * Path of today's price list, e.g. main dir + "20260511" + ".xls"; both the event and the
     * expected messages use its name.
     */
    private File today;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Cassiere cassiere = BehindLicence.prepare(app, false, "tobacco");
        tavolo = Screens.start(Screens.fromCounter(TavoloActivity.class, cassiere));
        db = DBHandler.getInstance(app);
        today = new File(FileManagerController.getInstance(app).getMainDir() + DateController.todayFile("yyyyMMdd") + ".xls");
    }

    /** The price list as the price-list host publishes it: a header row, then code, name, price. */
    private void priceList(File file, String header, Object[]... rows) throws Exception {
        // The sheet is named "Tariffario" and written fresh, so each call replaces whatever file
        // was already at that path.
        WritableWorkbook book = Workbook.createWorkbook(file);
        WritableSheet sheet = book.createSheet("Tariffario", 0);
        // Header cells come from a comma list, so "CODICE,DESCRIZIONE,PREZZO" fills columns 0 to 2
        // of row 0, and a different header is how a test makes the layout unknown.
        String[] h = header.split(",");
        for (int c = 0; c < h.length; c++) sheet.addCell(new Label(c, 0, h[c]));
        for (int r = 0; r < rows.length; r++) {
            sheet.addCell(new Label(0, r + 1, (String) rows[r][0]));
            sheet.addCell(new Label(1, r + 1, (String) rows[r][1]));
            // The price is written as a numeric cell, not text, so each row's third element must
            // be a Double such as 5.8.
            sheet.addCell(new Number(2, r + 1, (Double) rows[r][2]));
        }
        // The workbook must be written and closed before the import reads it; until then the file
        // holds no sheet.
        book.write();
        book.close();
    }

    private double price(String codice) {
        // Finds the product by its code with tobacco items included, then reads its price in price
        // list id 1; an unknown code makes getProduct's result the receiver of getId.
        return db.getPriceByProductIdAndIdListino(db.getProduct(new GetByCodArtBarcodeOrder(codice, ProductFilter.SearchTipo.ANCHE_TABACCHI, false, false)).getId(), 1);
    }

    private void downloaded() throws Exception { // what TobaccoService posts after saving the file
        // The JSON body is {"Action":4,"Data":{"Value":"<today's file name>"}}; the screen looks
        // the file up by that name.
        EventBus.getDefault().post(new RefreshUIEvent(new JSONObject().put("Action", 4)
                .put("Data", new JSONObject().put("Value", today.getName())).toString()));
        Screens.settle();
    }

    private String importAndRead() throws Exception {
        Screens.click(Screens.front().getWindow().getDecorView(), R.id.apply);
        // Blocks until some message is showing, so the returned text is whatever the import
        // reported, success or error.
        Screens.waitFor(() -> Screens.message() != null);
        return Screens.message();
    }

    @Test
    public void theDaysListIsOfferedOnceAndSetsThePrices() throws Exception {
        // Code 9999 has no product, so a correct import must skip it rather than fail; 1001 and
        // 2001 change from their stored prices.
        priceList(today, "CODICE,DESCRIZIONE,PREZZO", new Object[]{"1001", "SIGARETTE ESEMPIO ROSSE", 5.8}, new Object[]{"2001", "SIGARO ESEMPIO", 6.5},
                new Object[]{"9999", "NON IN ARCHIVIO", 1.0});
        downloaded();
        Screens.tap(Screens.dialog(), "Si,effettua aggiornamento");
        Screens.click(Screens.front().getWindow().getDecorView(), R.id.apply);
        Screens.waitFor(() -> price("2001") == 6.5); // the success shows as a snackbar and closes the dialog
        assertEquals(5.8, price("1001"), 0.001);
        // The product with code 1002 is absent from the sheet, so it keeps its stored 2.8.
        assertEquals(2.8, price("1002"), 0.001); // not in the list: untouched
        downloaded(); // imported today: not offered again
        android.app.Dialog d = Screens.front();
        // Either no dialog is in front or the one in front lacks the offer's confirm button; both
        // mean the list was not offered a second time that day.
        assertNull(d == null ? null : Screens.byText(d.getWindow().getDecorView(), "Si,effettua aggiornamento"));
    }

    @Test
    public void theDrawersImportNeedsTodaysFileInAKnownLayout() throws Exception {
        // Removing the file makes the drawer import find nothing for today, whatever an earlier
        // write left there.
        today.delete();
        tavolo.onNavigationItemSelected(shadowMenu(R.id.importaTariffarioTabacchi));
        Screens.settle();
        assertEquals("Nessun tariffario tabacchi disponibile (" + today.getName() + ")", importAndRead());
        // The error dialog is closed so the next importAndRead presses apply on the import dialog
        // again.
        Screens.front().findViewById(R.id.btndialog).performClick();

        priceList(today, "ARTICOLO,NOME,COSTO", new Object[]{"1001", "SIGARETTE", 9.0});
        assertEquals("Formato del tariffario non riconosciuto.", importAndRead());
        // The refused layout leaves code 1001 at the 5.5 it had before any import, not the 9.0 in
        // the sheet.
        assertEquals(5.5, price("1001"), 0.001);
    }

    private android.view.MenuItem shadowMenu(int id) {
        com.google.android.material.navigation.NavigationView nav = tavolo.findViewById(R.id.nav_view);
        // Fails here with a clear assertion if the drawer has no such entry, rather than with a
        // null item later in the handler.
        assertNotNull(nav.getMenu().findItem(id));
        return nav.getMenu().findItem(id);
    }
}
