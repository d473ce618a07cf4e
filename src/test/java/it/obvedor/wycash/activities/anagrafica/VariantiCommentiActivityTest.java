/*
 * Checks the comment and variant dialogs through their screens, and how the variant screen keeps
 * its product and category links. Each dialog is opened from the screen's add key and first saved
 * while incomplete, to check the message it shows. It is then filled in and saved. The stored rows
 * are read back through a local rows helper that flattens a query into one string. The second test
 * links a variant to a product and to a subcategory, then filters the lists and checks row colours
 * and texts.
 */
package it.obvedor.wycash.activities.anagrafica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import it.obvedor.wycash.BehindLicence;
import it.obvedor.wycash.R;
import it.obvedor.wycash.Screens;
import it.obvedor.wycash.adapters.AdapterRaggruppamenti;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.models.cat.ParametriCategorie;
import it.obvedor.wycash.models.risto.Variante;
import it.obvedor.wycash.models.users.Cassiere;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 33: from the drawer, CommentiActivity's dialog refuses an empty comment and keeps open for
 * a second one; VariantiActivity's dialog refuses a variant without amount and stores one that
 * takes away.
 */
@RunWith(RobolectricTestRunner.class)
public class VariantiCommentiActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Flattens every row of the query into one string: columns joined with "|", each row ended by
     * ";" with no space. For example two rows of (_id, descrizione) give "1|BEN COTTO;2|SENZA
     * SALE;", and no rows give "". A NULL column is appended as the text null.
     */
    private String rows(String sql) {
        StringBuilder s = new StringBuilder();
        try (Cursor c = DBHandler.getInstance(app).getReadableDatabase().rawQuery(sql, null)) {
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++) {
                    s.append(c.getString(i)).append(i + 1 < c.getColumnCount() ? "|" : ";");
                }
            }
        }
        return s.toString();
    }

    @Test
    public void commentsAndVariantsAreStored() throws Exception {
        Cassiere base = BehindLicence.prepare(app, true);
        Activity commenti = Screens.start(Screens.fromCounter(CommentiActivity.class, base));
        // The comment screen's add key is fab_categorie, not fab as on the variant screen.
        Screens.click(commenti.getWindow().getDecorView(), R.id.fab_categorie);
        View dialog = Screens.front().getWindow().getDecorView();
        // Saving with no text is refused with the message checked next, and the dialog stays open.
        Screens.click(dialog, R.id.btSave);
        assertEquals("Inserire una descrizione.", Screens.message());
        Screens.front().dismiss();
        // chkCommenti is ticked before the two saves so the dialog stays open after each one,
        // letting both comments be typed into the same dialog view.
        Screens.click(dialog, R.id.chkCommenti);
        for (String text : new String[]{"ben cotto", "senza sale"}) {
            Screens.type(dialog, R.id.txtDescDialogVar, text);
            Screens.click(dialog, R.id.btSave);
        }
        // Both comments get ids 1 and 2 in the order typed and are stored upper-cased.
        assertEquals("1|BEN COTTO;2|SENZA SALE;", rows("SELECT _id, descrizione FROM tb_commenti"));

        Activity varianti = Screens.start(Screens.fromCounter(VariantiActivity.class, base));
        Screens.click(varianti.getWindow().getDecorView(), R.id.fab);
        dialog = Screens.front().getWindow().getDecorView();
        Screens.type(dialog, R.id.txtDescDialogVar, "cipolla");
        // A description but no amount gives the same description message, so the amount is checked
        // under that text.
        Screens.click(dialog, R.id.ivaSeleziona);
        assertEquals("Inserire una descrizione.", Screens.message());
        Screens.front().dismiss();
        Screens.type(dialog, R.id.editImporto, "0.50");
        // Ticking checkNegativoD stores negativo as 1, and "0.50" is read back by SQLite as 0.5.
        Screens.click(dialog, R.id.checkNegativoD);
        Screens.click(dialog, R.id.ivaSeleziona);
        assertEquals("CIPOLLA|1|0.5;", rows("SELECT descrizione, negativo, importo FROM tb_varianti"));
    }

    /** The row that shows text, pressed long. */
    private static View longPress(View root, String text) {
        // Byt text finds the label; its parent is taken as the row, so the long press hits the
        // row's own listener. Settling lets the link write and the redraw finish before the caller
        // checks anything.
        View row = (View) Screens.byText(root, text).getParent();
        row.performLongClick();
        Screens.settle();
        return row;
    }

    /**
     * CIPOLLA linked to PRODOTTO 1, then the products filtered on "2": PRODOTTO 2 is not
     * highlighted. CIPOLLA linked to the subcategory VINI: its row still shows "BEVANDE - VINI", and
     * a renamed copy of it stays through the next filter.
     */
    @Test
    public void variantLinksKeepTheirRows() throws Exception {
        Cassiere base = BehindLicence.prepare(app, true);
        DBHandler db = DBHandler.getInstance(app);
        // Amount 0.5 and negativo false are stored directly, so the screen starts with CIPOLLA
        // listed.
        db.creaVariante(new Variante("CIPOLLA", 0, 0.5, false));
        Categoria bevande = new Categoria(0, "BEVANDE");
        db.newOrUpdateCategoria(bevande);
        // VINI is made a child of BEVANDE by passing bevande.getId(), which is why its row reads
        // "BEVANDE - VINI".
        db.newOrUpdateCategoria(new Categoria(0, "VINI", "", 0, 0, 0, 0, 0.0, new ParametriCategorie(), bevande.getId()));
        Activity varianti = Screens.start(Screens.fromCounter(VariantiActivity.class, base));
        View root = varianti.getWindow().getDecorView();
        // Selecting CIPOLLA and then the CATEGORIA tab puts the product and category lists on
        // screen for the long presses below.
        Screens.tap(root, "CIPOLLA");
        Screens.tap(root, "CATEGORIA");
        longPress(root, "PRODOTTO 1");
        // Filtering on "2" rebuilds the product rows; PRODOTTO 2 must not take the highlight that
        // the long press gave PRODOTTO 1.
        Screens.type(root, R.id.searchProducts, "2");
        Screens.settle();
        View row = (View) Screens.byText(root, "PRODOTTO 2").getParent();
        // The row background is cast to ColorDrawable, so this check needs the row to carry a
        // plain colour background.
        assertNotEquals(app.getColor(R.color.selectRow), ((ColorDrawable) row.getBackground()).getColor());
        longPress(root, "BEVANDE - VINI");
        assertNotNull(Screens.byText(root, "BEVANDE - VINI"));
        // A renamed copy given to the row is still shown, with its path, after the next filter.
        AdapterRaggruppamenti categorie = (AdapterRaggruppamenti) ((RecyclerView) root.findViewById(R.id.listCategorie)).getAdapter();
        // The selected category row is given a new Categoria named ROSSI with id 0, and the next
        // filter must still show it under the BEVANDE path.
        categorie.updateItem(categorie.getSelected(), new Categoria(0, "ROSSI"));
        Screens.type(root, R.id.searchCategorie, "R");
        Screens.settle();
        assertNotNull(Screens.byText(root, "BEVANDE - ROSSI"));
    }
}
