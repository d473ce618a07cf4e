/*
 * Runs WycashController.importaTabacchi as the activation screen calls it, then looks the imported
 * items up through DBHandler.getProduct. The checks cover the tobacco flag, description, VAT id,
 * price on list 1, barcode lookup and shared category.
 */
package it.obvedor.wycash.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import it.obvedor.wycash.NewProcess;
import it.obvedor.wycash.activities.ActivationActivity;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.productfiltres.GetByCodArtBarcodeOrder;
import it.obvedor.wycash.models.products.productfiltres.ProductFilter;

/** Activation with the tobacco module: the catalogue in assets/tabacchi.json becomes products. */
@RunWith(RobolectricTestRunner.class)
public class ImportaTabacchiTest {
    /**
     * Runs both before and after each test, so the import starts from, and leaves behind, a
     * forgotten NewProcess.
     */
    @Before
    @After
    public void newProcess() throws Exception {
        NewProcess.forget();
    }

    @Test
    public void theCatalogueBecomesTobaccoProductsWithTheirPricesAndBarcodes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // As ActivatorWorker calls it on the activation screen: VAT id 7, price list 1.
        ActivationActivity screen = Robolectric.buildActivity(ActivationActivity.class).setup().get();
        DBHandler db = DBHandler.getInstance(app);
        ArrayList<Integer> progress = new ArrayList<>();
        // The last argument collects progress values; the import is expected to report four of
        // them and to return true.
        assertTrue(WycashController.importaTabacchi(screen, db, new CustomProgressDialog(screen), 7, 1, progress::add));
        assertEquals(4, progress.size());

        Prodotto rosse = find(db, "1001");
        assertTrue(rosse.getTabacchi());
        assertEquals("SIGARETTE ESEMPIO ROSSE", rosse.getDescrizione());
        assertEquals(7, rosse.getIdIva());
        // Prices are doubles, so they are compared within 0.001.
        assertEquals(5.5, db.getPriceByProductIdAndIdListino(rosse.getId(), 1), 0.001);
        assertEquals(6.2, db.getPriceByProductIdAndIdListino(find(db, "2001").getId(), 1), 0.001);
        // A catalogue barcode finds its product; products of one category share its row.
        Prodotto blu = find(db, "8000000001030");
        assertEquals("1002", blu.getCodice());
        assertEquals(rosse.getIdCat(), blu.getIdCat());
        assertTrue(find(db, "3001").getTabacchi());
    }

    private static Prodotto find(DBHandler db, String codeOrBarcode) {
        // Codes and barcodes go through the same GetByCodArtBarcodeOrder filter with search type
        // ANCHE_TABACCHI.
        Prodotto p = db.getProduct(new GetByCodArtBarcodeOrder(codeOrBarcode, ProductFilter.SearchTipo.ANCHE_TABACCHI, false, false));
        // The searched value is the failure message, so a missing item is named in the report.
        assertTrue(codeOrBarcode, p != null);
        return p;
    }
}
