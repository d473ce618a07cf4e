/*
 * Works the category tree screen under Robolectric through its dialogs, menus and popups. Each
 * result is checked in the database, through DBHandler or raw SQL via Screens.rows, or on screen.
 * setUp opens the screen from the counter for a licensed cashier. create adds a category through
 * the add dialog, and stored flattens the category tree into a list of categories. The tests cover
 * creation, refused names, a product parameter spread to a whole category, the sorting button of a
 * new subcategory, closing the screen while a dialog still loads, and a colour change on a
 * category with no products.
 */
package it.obvedor.wycash.activities.anagrafica;

import static it.obvedor.wycash.Screens.click;
import static it.obvedor.wycash.Screens.dialog;
import static it.obvedor.wycash.Screens.shows;
import static it.obvedor.wycash.Screens.tap;
import static it.obvedor.wycash.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import it.obvedor.wycash.Screens;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.MultiSelectionSpinner;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.models.AliquotaIva;
import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.TreeNode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

/** Job 39: the categories tree, from the drawer's "Categorie" screen. */
@RunWith(RobolectricTestRunner.class)
public class CategorieActivityTest {
    private CategorieActivity screen;
    private DBHandler db;

    @Before
    public void setUp() throws Exception {
        Cassiere cassiere = Screens.behindLicence();
        screen = Screens.start(Screens.fromCounter(CategorieActivity.class, cassiere));
        db = DBHandler.getInstance(screen);
    }

    /**
     * Opens the add dialog, types the description and confirms. A refused name leaves the dialog
     * open with its message.
     */
    private void create(String descrizione) {
        click(screen.getWindow().getDecorView(), R.id.fab_add_categorie);
        View d = dialog();
        type(d, R.id.txtDescDialogCategoria, descrizione);
        click(d, R.id.categoriaSeleziona);
    }

    private ArrayList<Categoria> stored() {
        ArrayList<Categoria> all = new ArrayList<>();
        // Walks the tree list, so subcategories are returned along with top-level categories.
        for (TreeNode<Categoria> node : db.getCategorie().toTreeList()) {
            all.add(node.getValue());
        }
        return all;
    }

    @Test
    public void aCategoryIsCreatedThroughItsDialogWithTheProductParametersChosen() {
        create("bevande");

        ArrayList<Categoria> all = stored();
        // Keeps only the entries saved as "BEVANDE", so the count proves exactly one was created.
        all.removeIf(c -> !c.getDescrizione().equals("BEVANDE"));
        assertEquals(1, all.size());
        // the product tab's VAT spinner opens on the first rate listed
        AliquotaIva first = db.getAllAliquoteIva(AliquotaIva.FilterAliquota.TUTTE).get(0);
        // The category's product parameters carry the id of the first VAT rate listed.
        assertEquals(first.getId(), db.getParametriCategoira(all.get(0).getId()).getIdIva());
        assertTrue(shows(screen.findViewById(R.id.listview), "BEVANDE"));
    }

    @Test
    public void aNameAlreadyUsedOrLeftEmptyIsRefused() {
        create("bevande");
        // The same name with different case is refused as a duplicate.
        create("Bevande");
        assertTrue(shows(dialog(), "Non è possibile completare l'operazione,perché è già presente una categoria con lo stesso nome!"));

        // A name made only of spaces counts as empty.
        create("   ");
        assertTrue(shows(dialog(), screen.getString(R.string.dl_16)));

        ArrayList<Categoria> all = stored();
        all.removeIf(c -> !c.getDescrizione().equals("BEVANDE"));
        assertEquals(1, all.size());
    }
    /** Job 39: "Max ordinabile" switched on in CATEGORIA's product parameters and applied to all its products. */
    @Test
    public void theMaxOrderableSwitchReachesEveryProductOfTheCategory() {
        tap(screen.findViewById(R.id.listview), "CATEGORIA");
        tap(Screens.popup(), screen.getString(R.string.edit));
        // Turns the "Max ordinabile" switch on in the product parameters. The confirmation that
        // follows applies it to every product of the category.
        tap(dialog(), "Max ordinabile");
        click(dialog(), R.id.btUpdateParam);
        tap(dialog(), "Sono sicuro");

        // Both the count and the sum are 10, so every one of the category's ten products has the
        // flag set.
        assertEquals("10|10", Screens.rows("SELECT count(*), sum(conteggia_max_ordine) FROM tb_prodotti WHERE id_categoria = "
                + "(SELECT _id FROM tb_categorie WHERE descrizione = 'CATEGORIA')"));
    }

    /** Job 39: a subcategory added under CATEGORIA, whose products are ordered by hand, shows the custom sorting button; tapped before saving, it opens nothing. */
    @Test
    public void theCustomSortingButtonOfANewSubcategoryOpensNothing() {
        // The change is made directly in the database, so the screen is restarted to read it.
        db.getWritableDatabase().execSQL("UPDATE tb_categorie SET ordinamento_prodotti = 2 WHERE descrizione = 'CATEGORIA'");
        screen = Screens.start(screen.getIntent());
        tap(screen.findViewById(R.id.listview), "CATEGORIA");
        tap(Screens.popup(), "Aggiungi sottocategoria");
        View d = dialog();
        assertTrue(d.findViewById(R.id.customSorting).isShown());
        click(d, R.id.customSorting);
        // The same dialog is still in front, so the button opened nothing.
        assertEquals(d, dialog());
    }

    /** Job 39: the screen closed while a new category's dialog still reads the categories: the read that ends after it fails nothing. */
    @Test
    public void aScreenClosedWhileTheCategoryDialogLoadsFailsNothing() throws Exception {
        // A separate controller is built so the screen can be destroyed while its dialog is
        // loading.
        ActivityController<CategorieActivity> c = Robolectric.buildActivity(CategorieActivity.class, screen.getIntent()).setup();
        // Background reads are held, which keeps the dialog in its loading state until the screen
        // is gone.
        CountDownLatch reading = Screens.holdBackgroundReads(); // the dialog's read waits behind this one
        click(c.get().getWindow().getDecorView(), R.id.fab_add_categorie);
        assertTrue(shows(dialog(), "Caricamento in corso"));
        // The screen is paused, stopped and destroyed before the held read is released.
        c.pause().stop().destroy();
        Screens.releaseBackgroundReads(reading);
        assertNull(Screens.front()); // the tabs' progress dialogs closed too
    }

    /** Job 39: "Cambia colore alle categorie", applied to the products too, on a category with none: done at 0 of 0. */
    @Test
    public void coloursOfACategoryWithoutProductsAreAppliedToItsProductsToo() {
        create("vuota");
        shadowOf(screen).clickMenuItem(R.id.action_funzioni);
        tap(Screens.popup(), "Cambia colore alle categorie");
        View d = dialog();
        ((MultiSelectionSpinner) d.findViewById(R.id.spinnerCategorie)).setSelection(java.util.Collections.singletonList("VUOTA"));
        click(d, R.id.checkStyle);
        click(d, R.id.apply);

        // A null window token shows the dialog was dismissed after applying.
        assertNull(d.findViewById(R.id.apply).getWindowToken());
        // Only VUOTA has a non-zero background colour, and its foreground colour is saved as -1.
        assertEquals("VUOTA|-1", Screens.rows("SELECT descrizione, foreground_color FROM tb_categorie WHERE background_color <> 0"));
    }

}
