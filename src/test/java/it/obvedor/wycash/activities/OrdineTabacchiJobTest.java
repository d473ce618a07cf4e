/*
 * Robolectric tests of tobacco orders over the "tobacco" data that BehindLicence.prepare seeds,
 * with products looked up by code, 1001 and 2001, with tobacco included in the search.
 * weeklyOrder() saves a header dated today and then its lines, which line() builds from each
 * product's own fields. Tests open GestioneOrdineTabacchiActivity or
 * NewOrEditOrdineTabaccoActivity from a counter intent through Screens, tap rows and popup items
 * by their text, and assert on dialogs, messages, the stock, the stored order or the editor's
 * rows. The two analysis tests share analysisOfAnOrderedProduct(), which also records a sale of
 * 1001 today and returns with the question about products already in the order showing.
 */
package it.obvedor.wycash.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.IntFunction;

import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.BehindLicence;
import it.obvedor.wycash.R;
import it.obvedor.wycash.Screens;
import it.obvedor.wycash.activities.anagrafica.NewOrEditOrdineTabaccoActivity;
import it.obvedor.wycash.controllers.FileManagerController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.models.OrdineTabacchi;
import it.obvedor.wycash.models.OrdineTabacchiTestata;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.productfiltres.GetByCodArtBarcodeOrder;
import it.obvedor.wycash.models.products.productfiltres.ProductFilter;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.models.vendita.VenbanRow;

/**
 * Job 64: a U88 tobacco order, saved as the order editor saves it, is fulfilled from the orders
 * screen (DialogEvadiOrdineTabacchi): its kg reach the stock as pieces (kg / mol) and the order is
 * closed as fulfilled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class OrdineTabacchiJobTest {

    private static OrdineTabacchi line(int idTestata, Prodotto p, double kg) { // as CreaModificaOrdineTabacchiDialog builds it
        // The id -1 marks a new line; the amount is kg times the product's price per kg, and the
        // product's pack, minimum and mol values are copied onto the line.
        return new OrdineTabacchi(-1L, idTestata, p.getId(), kg, kg * p.getPrezzoKg(), p.getCodice(), p.getDescrizione(), p.getPezziXConf(), p.getPezziXConf(), p.getUnitaMinKg(), p.getMol());
    }

    /** Today's "ORDINE SETTIMANA", stored with the lines made for its id. */
    private static OrdineTabacchiTestata weeklyOrder(DBHandler db, IntFunction<List<OrdineTabacchi>> lines) {
        // The id -1 marks a new header, dated today.
        OrdineTabacchiTestata testata = new OrdineTabacchiTestata(-1, "ORDINE SETTIMANA", DateController.internToday());
        // The header is stored first because its returned id is what the lines and the save call
        // below need.
        testata.setId(db.createOrUpdateOrdineTabacchi(testata));
        // The line builder receives the stored id, so every line points at this header.
        db.newOrUpdateOrdiniTabacchi(new ArrayList<>(lines.apply(testata.getId())), testata.getId());
        return testata;
    }

    @Test
    public void anOrderIsFulfilledIntoTheStock() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Cassiere cassiere = BehindLicence.prepare(app, false, "tobacco");
        DBHandler db = DBHandler.getInstance(app);
        Prodotto rosse = db.getProduct(new GetByCodArtBarcodeOrder("1001", ProductFilter.SearchTipo.ANCHE_TABACCHI, false, false));
        Prodotto trinciato = db.getProduct(new GetByCodArtBarcodeOrder("2001", ProductFilter.SearchTipo.ANCHE_TABACCHI, false, false));
        // 20 kg of 1001 plus 10 kg of 2001, 30 kg in all.
        weeklyOrder(db, id -> Arrays.asList(line(id, rosse, 20), line(id, trinciato, 10)));

        GestioneOrdineTabacchiActivity screen = Screens.start(Screens.fromCounter(GestioneOrdineTabacchiActivity.class, cassiere));
        // Tapping the order's name opens its popup, where the stock movement is chosen.
        Screens.tap(screen.getWindow().getDecorView(), "ORDINE SETTIMANA");
        Screens.tap(Screens.popup(), "Movimenta scorte");
        // The fulfilment dialog fills its totals after it appears, so the wait holds until
        // lbTotaleOrdine has text.
        Screens.waitFor(() -> Screens.front() != null && Screens.front().findViewById(R.id.lbTotaleOrdine) != null
                && ((TextView) Screens.front().findViewById(R.id.lbTotaleOrdine)).length() > 0);
        // 20 + 10 kg, shown with three decimals.
        assertEquals("30.000", ((TextView) Screens.dialog().findViewById(R.id.lbTotaleKgEvasi)).getText().toString());
        Screens.click(Screens.dialog(), R.id.btConferma);
        // A second dialog asks again before the stock moves.
        Screens.tap(Screens.dialog(), "Conferma");
        Screens.waitFor(() -> "Movimentazione avvenuta con successo".equals(Screens.message()));

        assertEquals(2, db.getScortaByProduct(rosse).getScorta(), 0.001); // 20 kg of 10 kg pieces
        // 10 kg at 10 kg a piece gives 1.
        assertEquals(1, db.getScortaByProduct(trinciato).getScorta(), 0.001);
        assertEquals(2, db.getOrdiniTabacchi("").get(0).getStato()); // fulfilled
    }

    @Test
    public void backAfterAnEditAsksToSaveAndKeepsTheScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Cassiere cassiere = BehindLicence.prepare(app, false, "tobacco");
        DBHandler db = DBHandler.getInstance(app);
        Prodotto rosse = db.getProduct(new GetByCodArtBarcodeOrder("1001", ProductFilter.SearchTipo.ANCHE_TABACCHI, false, false));
        // An order with a single line, 20 kg of 1001.
        OrdineTabacchiTestata testata = weeklyOrder(db, id -> Arrays.asList(line(id, rosse, 20)));

        // The editor reads the order to edit from SRZ_OBJ_ORDINETABACCO.
        NewOrEditOrdineTabaccoActivity screen = Screens.start(Screens.fromCounter(NewOrEditOrdineTabaccoActivity.class, cassiere).putExtra("SRZ_OBJ_ORDINETABACCO", testata));
        // Deleting the 1001 line from the order's list leaves the editor with an unsaved change.
        Screens.tap(screen.findViewById(R.id.listViewRight), "1001");
        Screens.tap(Screens.popup(), "Elimina rigo");
        Screens.tap(Screens.dialog(), "Continua");
        // Only the key-down event is sent; settle then lets the screen react.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Screens.settle();

        // The editor stays open and asks whether to save instead of closing.
        assertFalse(screen.isFinishing());
        assertTrue(Screens.shows(Screens.dialog(), "Vuoi salvare le modifiche effettuate?"));
    }

    /** A category whose only product is already in the order leaves the left list empty, without the previous category's products. */
    @Test
    public void aCategoryWithEveryProductOrderedShowsNoneLeft() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Cassiere cassiere = BehindLicence.prepare(app, false, "tobacco");
        DBHandler db = DBHandler.getInstance(app);
        Prodotto trinciato = db.getProduct(new GetByCodArtBarcodeOrder("2001", ProductFilter.SearchTipo.ANCHE_TABACCHI, false, false));
        // Only 2001 is in the order, so 1001 is the product left to pick.
        OrdineTabacchiTestata testata = weeklyOrder(db, id -> Arrays.asList(line(id, trinciato, 10)));

        NewOrEditOrdineTabaccoActivity screen = Screens.start(Screens.fromCounter(NewOrEditOrdineTabaccoActivity.class, cassiere).putExtra("SRZ_OBJ_ORDINETABACCO", testata));
        // Before any category is chosen the left list shows 1001.
        assertTrue(Screens.shows(screen.findViewById(R.id.listViewLeft), "1001"));
        // Category buttons carry their category id as tag, so this taps 2001's category.
        Screens.tap(screen.findViewById(R.id.llCategorieTabacchi).findViewWithTag(trinciato.getIdCat()));
        // That category's only product is already ordered, so 1001 from the category shown before
        // must be gone too.
        assertFalse("the previous category's products are still shown", Screens.shows(screen.findViewById(R.id.listViewLeft), "1001"));
    }

    /** An order of 20 kg of 1001 open in the editor, 2 pieces (10 kg each) sold today: the need analysis asks what to do with 1001. */
    private static NewOrEditOrdineTabaccoActivity analysisOfAnOrderedProduct() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Cassiere cassiere = BehindLicence.prepare(app, false, "tobacco");
        DBHandler db = DBHandler.getInstance(app);
        Prodotto rosse = db.getProduct(new GetByCodArtBarcodeOrder("1001", ProductFilter.SearchTipo.ANCHE_TABACCHI, false, false));
        OrdineTabacchiTestata testata = weeklyOrder(db, id -> Arrays.asList(line(id, rosse, 20)));
        String now = DateController.internToday();
        // A receipt of type SC by this cashier, dated now; its returned id ties the sale row below
        // to it.
        long id = db.newVenban(new Venban(1, 0, 0, 1, 0, 0, 0, 10, 0, 0, 0, 0, 0, 0, cassiere.getId(), now, "", now, now, 1, 10, 1, 1, "SC", "",
                10, 1, 0, 0, 0, 0, "", 0, 0, 0, new ArrayList<>(), false, "", 0));
        // A sale row for 1001 on that receipt, the sale the need analysis reads.
        db.newVenbanRowAndUpdateRef(new VenbanRow(id, "VE", rosse.getId(), 7, 1, 1, cassiere.getId(), "", now, now, 0, 2, 5, 5, 10,
                "ROSSE", "ROSSE", 0, 1, "", 0, "", 0, 0, 0, 0, 0, 0));

        NewOrEditOrdineTabaccoActivity screen = Screens.start(Screens.fromCounter(NewOrEditOrdineTabaccoActivity.class, cassiere).putExtra("SRZ_OBJ_ORDINETABACCO", testata));
        // The functions menu opens the popup holding the need analysis.
        shadowOf(screen).clickMenuItem(R.id.action_funzioni);
        Screens.tap(Screens.popup(), "Analisi fabbisogno sul venduto");
        // 0 is typed into edtMinVenditaNumero before the analysis is applied.
        Screens.type(Screens.dialog(), R.id.edtMinVenditaNumero, "0");
        Screens.click(Screens.dialog(), R.id.apply);
        // The question appears because 1001 is both in the analysis result and already in the
        // order.
        Screens.waitFor(() -> Screens.shows(Screens.dialog(), "Somma kg ai prodotti già presenti nell'ordine"));
        return screen;
    }

    /** Analysis rows summed into a shown order: the order's rows change on the UI thread, where the list reads them. */
    @Test
    public void analysisRowsSummedIntoTheOrderChangeItOnTheUiThread() throws Exception {
        NewOrEditOrdineTabaccoActivity screen = analysisOfAnOrderedProduct();
        // The order's rows (listRight) note whether they are added to off the UI thread.
        Field rows = NewOrEditOrdineTabaccoActivity.class.getDeclaredField("listRight");
        rows.setAccessible(true);
        boolean[] offUi = {false};
        // A copy of the current rows, so the screen keeps its content; only addAll is watched, and
        // other changes go unrecorded.
        ArrayList<OrdineTabacchi> order = new ArrayList<OrdineTabacchi>((ArrayList<OrdineTabacchi>) rows.get(screen)) {
            @Override
            public boolean addAll(Collection<? extends OrdineTabacchi> c) {
                // |= keeps a single off-UI call recorded even if later calls run on the UI thread.
                offUi[0] |= !Looper.getMainLooper().isCurrentThread();
                return super.addAll(c);
            }
        };
        // Swapped in before the choice, so the summing writes into this list.
        rows.set(screen, order);
        Screens.tap(Screens.dialog(), "Somma kg ai prodotti già presenti nell'ordine");
        Screens.click(Screens.dialog(), R.id.btConferma);
        // kg above 20 means the analysis's need has been added.
        Screens.waitFor(() -> !order.isEmpty() && order.get(0).getKg() > 20);
        // The need is summed into the existing 1001 row, not added as a second row.
        assertEquals(1, order.size());
        assertEquals(40, order.get(0).getKg(), 0.001); // 20 kg ordered plus 20 kg of need
        assertFalse("the order's rows changed off the UI thread", offUi[0]);
    }

    /** Closing the question on the analysis rows already in the order keeps the screen and the order as they were. */
    @Test
    public void closingTheDuplicatesQuestionKeepsTheOrder() throws Exception {
        NewOrEditOrdineTabaccoActivity screen = analysisOfAnOrderedProduct();
        // btAnnulla closes the question without choosing either option.
        Screens.click(Screens.dialog(), R.id.btAnnulla);
        assertFalse(screen.isFinishing());
        // The order's row still shows its original 20.000 kg.
        assertTrue(Screens.shows(screen.findViewById(R.id.listViewRight), "20.000"));
    }

    /** The system rebuilds the screen while the order's Excel export dialog shows: the rebuilt dialog still saves the file under the name typed. */
    @Test
    public void theRebuiltExportDialogSavesTheOrdersExcel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Cassiere cassiere = BehindLicence.prepare(app, false, "tobacco");
        DBHandler db = DBHandler.getInstance(app);
        Prodotto rosse = db.getProduct(new GetByCodArtBarcodeOrder("1001", ProductFilter.SearchTipo.ANCHE_TABACCHI, false, false));
        weeklyOrder(db, id -> Arrays.asList(line(id, rosse, 20)));

        // The controller is kept, not only the activity, so recreate() can be called later.
        ActivityController<GestioneOrdineTabacchiActivity> screen = Robolectric.buildActivity(GestioneOrdineTabacchiActivity.class,
                Screens.fromCounter(GestioneOrdineTabacchiActivity.class, cassiere)).setup();
        Screens.settle();
        Screens.tap(screen.get().getWindow().getDecorView(), "ORDINE SETTIMANA");
        Screens.tap(Screens.popup(), "Genera ordine Excel");
        Screens.tap(Screens.dialog(), "Conferma");
        Screens.waitFor(() -> "Ordine Tabacchi generato correttamente".equals(Screens.message()));
        // Closes the success message, leaving the export dialog in front.
        Screens.ok();
        // Rebuilds the activity while the export dialog is showing; the name is then typed into
        // the rebuilt dialog.
        screen.recreate();
        Screens.settle();
        Screens.type(Screens.dialog(), R.id.nomeFile, "ordine");
        Screens.click(Screens.dialog(), R.id.btSalva);
        assertEquals("File salvato correttamente", Screens.message());
        // The typed name "ordine" is saved as ordine.xls in the document folder.
        assertTrue(new File(FileManagerController.getInstance(app).getDocumentDir(), "ordine.xls").exists());
    }
}
