/*
 * Robolectric tests of price lists made from ListiniActivity's add button, the grid that edits
 * each product's price per list, and the rules for names and deletion. create() fills the add
 * dialog and confirms without checking the outcome, so each test checks the result itself with
 * count(), which counts lists by exact stored name, or with the dialog shown. Names are stored
 * upper-cased, so the tests pass lower-case input and look up the upper-case form.
 */
package it.obvedor.wycash.activities.anagrafica;

import static it.obvedor.wycash.Screens.click;
import static it.obvedor.wycash.Screens.dialog;
import static it.obvedor.wycash.Screens.popup;
import static it.obvedor.wycash.Screens.shows;
import static it.obvedor.wycash.Screens.tap;
import static it.obvedor.wycash.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.Screens;
import it.obvedor.wycash.R;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.models.ItemListino;
import it.obvedor.wycash.models.Listino;
import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.models.cat.ParametriCategorie;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.users.Cassiere;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 40: price lists, from the drawer's "Listini" screen, and a product's price in the grid. */
@RunWith(RobolectricTestRunner.class)
public class ListiniActivityTest {
    private ListiniActivity screen;
    private DBHandler db;

    @Before
    public void setUp() throws Exception {
        Cassiere cassiere = Screens.behindLicence();
        screen = Screens.start(Screens.fromCounter(ListiniActivity.class, cassiere));
        db = DBHandler.getInstance(screen);
    }

    /**
     * Leaves any refusal message open for the caller to check.
     */
    private void create(String descrizione) {
        click(screen.getWindow().getDecorView(), R.id.fab_listini);
        View d = dialog();
        type(d, R.id.txtDescDialog, descrizione);
        click(d, R.id.listiniSeleziona);
    }

    /**
     * Exact, case-sensitive match on the stored name. Returns 0 when no list has it.
     */
    private int count(String descrizione) {
        int n = 0;
        for (Listino l : db.getAllListini(true)) {
            n += l.getDescrizione().equals(descrizione) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void aListIsCreatedAndAProductPricedInItFromTheGrid() {
        // the sample product an activation leaves: ART1 at 11.00 on the sales list
        long id = db.getProduct(new it.obvedor.wycash.models.products.productfiltres.GetByCodArtBarcodeOrder("ART1",
                it.obvedor.wycash.models.products.productfiltres.ProductFilter.SearchTipo.ANCHE_TABACCHI, false, false)).getId();

        create("listino bar");
        assertEquals(1, count("LISTINO BAR"));
        assertTrue(shows(screen.findViewById(R.id.listview), "LISTINO BAR"));

        shadowOf(screen).clickMenuItem(R.id.action_funzioni);
        tap(popup(), "Manutenzione Listini Griglia");
        View grid = dialog();
        assertTrue(shows(grid, "LISTINO BAR"));
        // Taps the first cell that shows 0, an empty price on the new list. The calculator keys 2
        // and 5 enter 25.
        tap(grid, Utils.decimalFormat(0));
        View calculator = dialog();
        click(calculator, R.id.two);
        click(calculator, R.id.five);
        click(calculator, R.id.btnApply);

        assertTrue(shows(grid, Utils.decimalFormat(25)));
        // the cell tapped is the first row's (the grid's order is its own): that product alone
        // gets 25.00 on LISTINO BAR and keeps its sales price
        int priced = 0;
        // Checks ten products with ids id through id+9, the sales price of each being 10 + x: x =
        // 1 gives ART1 at 11, x = 2 gives 12. Exactly one of them must hold 25 on LISTINO BAR.
        for (int x = 1; x <= 10; x++) {
            for (ItemListino price : db.getAllPriceByIdProd(id + x - 1)) {
                if (price.getListino().getDescrizione().equals("LISTINO BAR")) {
                    assertEquals(25.0, price.getPrezzo(), 0.001);
                    priced++;
                } else {
                    assertEquals(10 + x, price.getPrezzo(), 0.001);
                }
            }
        }
        assertEquals(1, priced);
    }

    @Test
    public void theGridReadsEachColumnsPricesFromTheListItsHeaderNames() {
        // created out of alphabetical order: the headers put ALFA before ZETA
        create("zeta");
        create("alfa");
        java.util.Map<Integer, String> names = new java.util.HashMap<>();
        for (Listino l : db.getAllListini(true)) {
            names.put(l.getId(), l.getDescrizione());
        }
        java.util.HashMap<Prodotto, android.util.SparseArray<it.obvedor.wycash.models.products.PrezzoListino>> grid = new java.util.HashMap<>();
        // Fills grid with each product's prices keyed by column index and returns the headers in
        // column order. The sales list comes first, then the others by name.
        java.util.List<String> headers = db.getManutenzioneListini(grid);
        assertEquals(java.util.Arrays.asList("LISTINO VENDITA", "ALFA", "ZETA"), headers);
        for (android.util.SparseArray<it.obvedor.wycash.models.products.PrezzoListino> row : grid.values()) {
            for (int column = 0; column < headers.size(); column++) {
                // Each column's price must belong to the list its header names.
                assertEquals(headers.get(column), names.get(row.get(column).getIdListino()));
            }
        }
    }

    @Test
    public void aNameAlreadyUsedOrLeftEmptyIsRefused() {
        create("listino bar");
        create("Listino Bar");
        // A name differing only in case is refused with dl_17.
        assertTrue(shows(dialog(), screen.getString(R.string.dl_17)));

        create("  ");
        // A name of only spaces is refused with dl_16.
        assertTrue(shows(dialog(), screen.getString(R.string.dl_16)));

        assertEquals(1, count("LISTINO BAR"));
        // Two lists: the sales list and the one made first.
        assertEquals(2, db.getAllListini(true).size());
    }

    /** A list holding a price is refused, one holding none is deleted, from the row's menu. */
    @Test
    public void aListIsDeletedOnlyWhenNoPriceIsStoredForIt() {
        create("listino bar");
        create("listino pub");
        for (Listino l : db.getAllListini(true)) {
            if (l.getDescrizione().equals("LISTINO BAR")) {
                // Stores a price for LISTINO BAR only, so that list is refused on delete while
                // LISTINO PUB has none.
                db.insertPriceListino(l.getId(), 1, 5);
            }
        }
        for (String name : new String[]{"LISTINO BAR", "LISTINO PUB"}) {
            tap(screen.findViewById(R.id.listview), name);
            tap(popup(), screen.getString(R.string.delete));
            tap(dialog(), "Si");
        }
        assertEquals(1, count("LISTINO BAR"));
        assertEquals(0, count("LISTINO PUB"));
    }
}
