/*
 * Exercises the products registry screen and its editor through Robolectric, checking both what
 * the screens show and the rows the database handler stores. setUp starts the screen for a
 * licensed cashier and finds the seeded category named CATEGORIA, whose id later assertions
 * compare against. Helpers open the editor through the floating button, fill it in and save it,
 * and look a product up by description over a full product query. The tests cover creation,
 * listing and deletion, refused input, an editor rebuilt by recreation, barcodes, stock, and the
 * category-wide theme and VAT actions.
 */
package it.obvedor.wycash.activities.anagrafica;

import static it.obvedor.wycash.Screens.click;
import static it.obvedor.wycash.Screens.dialog;
import static it.obvedor.wycash.Screens.popup;
import static it.obvedor.wycash.Screens.shows;
import static it.obvedor.wycash.Screens.tap;
import static it.obvedor.wycash.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.Screens;
import it.obvedor.wycash.R;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.evalue.OrderProductType;
import it.obvedor.wycash.models.ItemListino;
import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.models.cat.ParametriCategorie;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.productfiltres.GetByCodArtBarcodeOrder;
import it.obvedor.wycash.models.products.productfiltres.ProductFilter;
import it.obvedor.wycash.models.users.Cassiere;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/** Job 38: the products registry and its editor, from the drawer's "Anagrafica prodotti". */
@RunWith(RobolectricTestRunner.class)
public class ProductsActivityTest {
    /**
     * Reassigned in tests that leave the list and come back, so later taps act on the newest
     * products screen.
     */
    private ProductsActivity screen;
    private DBHandler db;
    /**
     * Stays null if no category is named CATEGORIA, and tests that read its id then fail with a
     * NullPointerException.
     */
    private Categoria base;

    @Before
    public void setUp() throws Exception {
        Cassiere cassiere = Screens.behindLicence();
        screen = Screens.start(Screens.fromCounter(ProductsActivity.class, cassiere));
        db = DBHandler.getInstance(screen);
        // the category an activation leaves (BehindLicence seeds it, with ART1..ART10)
        for (it.obvedor.wycash.utils.TreeNode<Categoria> node : db.getCategorie().toTreeList()) {
            if (node.getValue().getDescrizione().equals("CATEGORIA")) {
                base = node.getValue();
            }
        }
    }

    /**
     * Loads every product ordered by code ascending, tobacco items included, and returns the first
     * one whose description matches exactly, or null when none does. Callers pass upper-case
     * descriptions, because the tests type lower case and expect the saved product in upper case.
     */
    private Prodotto stored(String descrizione) {
        ArrayList<Prodotto> all = db.getProducts(new GetByCodArtBarcodeOrder("", 0, OrderProductType.CODICE_ASC, false, ProductFilter.SearchTipo.ANCHE_TABACCHI, false));
        for (Prodotto p : all) {
            if (p.getDescrizione().equals(descrizione)) {
                return p;
            }
        }
        return null;
    }

    private NewOrEditProductActivity editor() {
        click(screen.getWindow().getDecorView(), R.id.fab_listini);
        return Screens.next(NewOrEditProductActivity.class);
    }

    /**
     * A null codice keeps the code the editor proposes, and a null prezzo adds no price row, which
     * is how the refusal test tries a save without any price.
     */
    private void save(NewOrEditProductActivity editor, String codice, String descrizione, String prezzo) {
        View v = editor.getWindow().getDecorView();
        if (codice != null) {
            type(v, R.id.edtCodice, codice);
        }
        type(v, R.id.edDescrizione, descrizione);
        if (prezzo != null) {
            type(v, R.id.edtListiniPrezzo, prezzo);
            click(v, R.id.btSaveAddList);
            // Checks that the price row appeared in the editor's list before saving; for example
            // "1.5" is parsed to 1.5 and then formatted by the utility library's decimalFormat.
            assertTrue(shows(editor.findViewById(R.id.listview12), Utils.decimalFormat(Double.parseDouble(prezzo))));
        }
        // The save goes through the creation menu item; settle then lets the resulting work and
        // navigation run before any assertion.
        shadowOf(editor).clickMenuItem(R.id.action_creaAnagrafica);
        Screens.settle();
    }

    @Test
    public void aProductIsCreatedInTheEditorListedAndDeleted() {
        save(editor(), null, "acqua naturale", "1.5");

        Prodotto p = stored("ACQUA NATURALE");
        // With the code left empty, the product gets code "1", and its single price is stored on
        // list id 1 at 1.5.
        assertEquals("1", p.getCodice());
        assertEquals(base.getId(), p.getIdCat());
        ArrayList<ItemListino> prices = db.getAllPriceByIdProd(p.getId());
        assertEquals(1, prices.size());
        assertEquals(1, prices.get(0).getListino().getId());
        assertEquals(1.5, prices.get(0).getPrezzo(), 0.001);

        // the editor opens again for the next product; home goes back to the list
        NewOrEditProductActivity again = Screens.next(NewOrEditProductActivity.class);
        assertTrue(shows(again.findViewById(R.id.text), "Ultimo prodotto inserito : 1 - ACQUA NATURALE"));
        shadowOf(again).clickMenuItem(android.R.id.home);
        screen = Screens.next(ProductsActivity.class);
        View list = screen.findViewById(R.id.listview);
        assertTrue(shows(list, "ACQUA NATURALE"));

        // Tapping the row opens its popup; Elimina followed by Si deletes the product, after which
        // the lookup returns null and the screen shows the el_13 message.
        tap(list, "ACQUA NATURALE");
        tap(popup(), "Elimina");
        tap(dialog(), "Si");
        assertNull(stored("ACQUA NATURALE"));
        assertTrue(shows(screen.getWindow().getDecorView(), screen.getString(R.string.el_13)));
    }

    @Test
    public void aCodeAlreadyUsedOrAProductWithoutPriceIsRefused() {
        // The same editor is used for both attempts, because a refused save leaves it open.
        NewOrEditProductActivity editor = editor();
        save(editor, "5", "senza prezzo", null);
        assertTrue(shows(dialog(), "Inserire almeno un importo listino!"));

        // "art1" is expected to clash with the seeded ART1 code, so the el_7 message shows and the
        // product is not stored.
        save(editor, "art1", "doppione", "2");
        assertTrue(shows(dialog(), editor.getString(R.string.el_7)));

        assertNull(stored("DOPPIONE"));
        assertNull(stored("SENZA PREZZO"));
    }

    /** The system rebuilds a restaurant's editor (process restored) while a new product is entered: the rebuilt editor still saves it. */
    @Test
    public void aRebuiltEditorStillSavesTheNewProduct() throws Exception {
        // Passing true prepares a restaurant cashier; the editor is built directly with a
        // controller so that it can be recreated.
        Cassiere cassiere = it.obvedor.wycash.BehindLicence.prepare(screen, true); // the restaurant adds the comande and menu tabs
        ActivityController<NewOrEditProductActivity> editor = Robolectric.buildActivity(NewOrEditProductActivity.class,
                Screens.fromCounter(NewOrEditProductActivity.class, cassiere)).setup();
        Screens.settle();
        // recreate destroys the activity and rebuilds it from its saved state; settle is called
        // before and after so pending work runs, and save then uses the rebuilt instance from get.
        editor.recreate();
        Screens.settle();
        save(editor.get(), null, "acqua tonica", "2");

        assertTrue(stored("ACQUA TONICA") != null);
    }

    /** Two barcodes entered one after the other in the editor's Barcode tab, the quantity left as shown: each counts one piece. */
    @Test
    public void eachBarcodeEnteredKeepsTheDefaultQuantity() {
        NewOrEditProductActivity editor = editor();
        View v = editor.getWindow().getDecorView();
        type(v, R.id.edBarcode, "8001234000011");
        // Each press of the add button stores the barcode typed so far, with the quantity field
        // left as it was.
        click(v, R.id.btSaveAddBar);
        type(v, R.id.edBarcode, "8001234000028");
        click(v, R.id.btSaveAddBar);
        save(editor, null, "acqua frizzante", "1.5");

        // The expected string holds barcode and qty pairs; ordering by barcode keeps the result
        // independent of insertion order.
        assertEquals("8001234000011|1; 8001234000028|1", Screens.rows("select barcode, qty from tb_barcode where id_prodotto = "
                + stored("ACQUA FRIZZANTE").getId() + " order by barcode"));
    }

    /** A product without stock gets it in its editor's Stock tab: the switch shows the fields, the values are saved; reopened, the switch is locked. */
    @Test
    public void stockIsSwitchedOnInTheStockTabOfAProductWithoutIt() {
        tap(screen.findViewById(R.id.listview), "PRODOTTO 2");
        tap(popup(), "Modifica");
        NewOrEditProductActivity editor = Screens.next(NewOrEditProductActivity.class);
        View stock = editor.findViewById(R.id.spnScorte);
        assertTrue(stock.isShown()); // the switch shows while the fields it turns on are hidden
        // Tapping the switch's Scorte entry reveals the quantity and minimum fields typed into
        // next.
        tap(stock, "Scorte");
        View v = editor.getWindow().getDecorView();
        type(v, R.id.edtQuantita, "12");
        type(v, R.id.edtScortaMin, "3");
        shadowOf(editor).clickMenuItem(R.id.action_creaAnagrafica);
        Screens.settle();
        // 12 and 3 are the typed stock and minimum; the alert column is expected to be 0 because
        // the test never touches it.
        assertEquals("12|3|0", Screens.rows("select qta_scorta, qta_min, avvisa from tb_scorte where id_prodotto = " + stored("PRODOTTO 2").getId()));
        // Saving returns to the list, so the new products screen is taken before reopening the
        // product.
        screen = Screens.next(ProductsActivity.class); // reopened while it holds stock, the switch can't turn it off
        tap(screen.findViewById(R.id.listview), "PRODOTTO 2");
        tap(popup(), "Modifica");
        assertFalse(Screens.next(NewOrEditProductActivity.class).findViewById(R.id.spnScorte).isEnabled());
    }

    /** Job 38: "Modifica tema per categoria" runs its progress from 0 of 0 over CATEGORIA's ten products and saves each button. */
    @Test
    public void aCategorysThemeReachesEachOfItsProducts() {
        shadowOf(screen).clickMenuItem(R.id.action_funzioni);
        tap(popup(), "Modifica tema per categoria");
        View d = dialog();
        click(d, R.id.chkDescSize);
        ((android.widget.Spinner) d.findViewById(R.id.spnSizeDesc)).setSelection(4);
        click(d, R.id.apply);

        assertEquals("10", Screens.rows("SELECT count(*) FROM tb_pulsante_gui WHERE text_size_descrizione = 4"));
        assertTrue(shows(screen.getWindow().getDecorView(), "Tema applicato correttamente ai pulsanti"));
    }

    /** Job 38: "Cambia aliquota IVA" in a shop, where the rate boxes stay hidden, moves CATEGORIA's products to the rate chosen. */
    @Test
    public void aShopMovesACategorysProductsToAnotherRate() {
        shadowOf(screen).clickMenuItem(R.id.action_funzioni);
        tap(popup(), "Cambia aliquota IVA");
        View d = dialog();
        ArrayList<it.obvedor.wycash.models.AliquotaIva> aliquote = db.getAllAliquoteIva(it.obvedor.wycash.models.AliquotaIva.FilterAliquota.TUTTE);
        // Picks a rate other than id 2: if the first rate listed has id 2, the second is chosen,
        // otherwise the first. For example, rates listed as ids 2, 1 give pos 1 and therefore rate
        // 1.
        int pos = aliquote.get(0).getId() == 2 ? 1 : 0;
        ((android.widget.Spinner) d.findViewById(R.id.spinnerOggetti)).setSelection(pos);
        click(d, R.id.ivaSeleziona);
        tap(dialog(), "Conferma");

        // DISTINCT returns a single matching row only when every product in the category holds the
        // chosen rate.
        assertEquals(String.valueOf(aliquote.get(pos).getId()), Screens.rows("SELECT DISTINCT id_iva FROM tb_prodotti WHERE id_categoria = " + base.getId()));
    }
}
