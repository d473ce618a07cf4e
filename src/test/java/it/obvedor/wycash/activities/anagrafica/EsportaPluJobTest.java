package it.obvedor.wycash.activities.anagrafica;

import static it.obvedor.wycash.Screens.click;
import static it.obvedor.wycash.Screens.dialog;
import static it.obvedor.wycash.Screens.popup;
import static it.obvedor.wycash.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

import it.brasabex.helmac.ScaleDevice;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.Screens;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.FileManagerController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.evalue.ExpolerStartType;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.modelli.ModelBilancia;
import it.obvedor.wycash.models.users.Cassiere;

/**
 * Job 65: the products registry's functions send the price list's PLU products to the Helmac scale
 * set in the configuration, and write the PLU file.
 */
@RunWith(RobolectricTestRunner.class)
public class EsportaPluJobTest {
    private Application app;
    private Cassiere cassiere;
    private ScaleDevice scale;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        cassiere = Screens.behindLicence();
        DBHandler db = DBHandler.getInstance(app);
        // Opened on the same host and port as the model stored next. The tests read getPlus() from
        // this object to see what the export delivered.
        scale = ScaleDevice.at("127.0.0.1", 20410, 3000);
        assertTrue(db.saveModelBilancia(new ModelBilancia(0, 1, "127.0.0.1", 20410, "HELMAC")));
        // Called after the scale model is saved. The unreachable-scale test repeats the same
        // save-then-reset pair with another port.
        WycashApplication.resetCf(app);
        // two weighed products with their PLU, as the product editor saves them
        db.getWritableDatabase().execSQL("UPDATE tb_prodotti SET plu = ?, a_peso = 1 WHERE codice = ?", new Object[]{"0001", "ART1"});
        db.getWritableDatabase().execSQL("UPDATE tb_prodotti SET plu = ?, a_peso = 1 WHERE codice = ?", new Object[]{"0002", "ART2"});
    }

    /**
     * Stops at the price-list dialog. Each caller then taps a list and confirms with
     * listiniSeleziona.
     */
    private ProductsActivity exportToScale() {
        ProductsActivity screen = Screens.start(Screens.fromCounter(ProductsActivity.class, cassiere));
        shadowOf(screen).clickMenuItem(R.id.action_funzioni);
        tap(popup(), "Esporta PLU su bilancia");
        return screen;
    }

    /**
     * Polls up to 100 times with a 50 ms sleep, so about five seconds at most, idling the main
     * looper each round so that posted results can build the message dialog. It stops as soon as
     * textDialog exists and never fails by itself: on timeout, the assertion that follows fails
     * instead.
     */
    private void waitForMessage() throws InterruptedException {
        for (int i = 0; i < 100 && dialog().findViewById(R.id.textDialog) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void thePriceListsPluProductsReachTheScale() throws Exception {
        exportToScale();
        tap(dialog(), "LISTINO VENDITA");
        click(dialog(), R.id.listiniSeleziona);
        waitForMessage();

        assertEquals("Esportazione PLU avvenuta con successo!\nSono stati sincronizzati :2 PLU",
                ((TextView) dialog().findViewById(R.id.textDialog)).getText().toString());
        // The keys 1 and 2 match the PLU codes 0001 and 0002 given in setUp. The count of 2 in the
        // message above agrees with them.
        assertEquals(List.of(1, 2), List.copyOf(scale.getPlus().keySet()));
        assertEquals("PRODOTTO 2", scale.getPlus().get(2).getDescrizione1());
        assertEquals(12.0f, scale.getPlus().get(2).getPrezzo(), 0.001f);
    }

    @Test
    public void moreArchivePlusThanTheScaleHoldsSendNothing() throws Exception {
        // A stored capacity of 1 against the two PLU products in the archive makes 2 > 1, so the
        // export is refused. No wait is needed, because the message is read right after the click
        // and the scale must hold nothing.
        Utils.SavePreference("INFO_PLU", 1L, app); // the count the configuration read from the scale
        exportToScale();
        tap(dialog(), "LISTINO VENDITA");
        click(dialog(), R.id.listiniSeleziona);

        assertEquals("In archivio sono presenti più PLU di quanti la bilancia possa gestire!",
                ((TextView) dialog().findViewById(R.id.textDialog)).getText().toString());
        assertTrue(scale.getPlus().isEmpty());
    }

    @Test
    public void thePluFileCarriesEachPriceInCentsWithoutSeparator() throws Exception {
        Configuration cf = WycashApplication.getCf(app); // "Barcode codici bilancia" on, as the configuration screen saves it
        // The flag is written through reflection, then the configuration is saved and reset so
        // that the export started below reads it.
        java.lang.reflect.Field f = Configuration.class.getDeclaredField("barcodeCodiciBilancia");
        f.setAccessible(true);
        f.set(cf, true);
        DBHandler.getInstance(app).newConfiguration(cf, true);
        WycashApplication.resetCf(app);
        ProductsActivity screen = Screens.start(Screens.fromCounter(ProductsActivity.class, cassiere));
        shadowOf(screen).clickMenuItem(R.id.action_funzioni);
        tap(popup(), "Esporta file PLU");
        // Accepts the confirmation shown before the list is chosen.
        tap(dialog(), "Si, prosegui");
        tap(dialog(), "LISTINO VENDITA");
        click(dialog(), R.id.listiniSeleziona);
        waitForMessage();

        File plu = new File(FileManagerController.getInstance(app).getFilePathByExplorer(ExpolerStartType.PLU), "plu.txt");
        String rows = new String(Files.readAllBytes(plu.toPath()), java.nio.charset.StandardCharsets.UTF_8);
        // (?s) lets .* cross line breaks, so the row may sit anywhere in the file. The price 12.00
        // becomes 1200 cents, zero-padded to six digits as 001200, and each description is padded
        // with spaces.
        assertTrue(rows, rows.matches("(?s).*0002,PRODOTTO 2 +,PRODOTTO 2 +,P,001200,00,.*")); // PRODOTTO 2 at 12.00
    }

    @Test
    public void anUnreachableScaleIsReportedAsAnError() throws Exception {
        // No ScaleDevice is opened on 20499, unlike 20410 in setUp. The export therefore cannot
        // read the scale model, and the wait covers the failed attempt.
        assertTrue(DBHandler.getInstance(app).saveModelBilancia(new ModelBilancia(0, 1, "127.0.0.1", 20499, "HELMAC")));
        WycashApplication.resetCf(app);
        exportToScale();
        tap(dialog(), "LISTINO VENDITA");
        click(dialog(), R.id.listiniSeleziona);
        waitForMessage();

        assertEquals("Errore nella lettura del modello bilancia",
                ((TextView) dialog().findViewById(R.id.textDialog)).getText().toString());
    }
}
