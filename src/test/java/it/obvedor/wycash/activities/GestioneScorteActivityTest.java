/*
 * Drives the stock management screen and the counter through Robolectric against the real
 * database, checking both what is stored and what is shown. Each test starts from a prepared
 * cashier and the seeded product ART1, then opens screens through the Screens helpers, which find
 * views by text or id, type into fields and read the front dialog. The tests cover creating a
 * stock record through the product search and the stock form, then adding a quantity from the
 * row's quick actions. They also check the form's validation and the refusal to raise stock for an
 * operator whose incrementa_scorte flag is off, the bulk switch of the minimum-stock warning, and
 * the counter's transfer to stock.
 */
package it.obvedor.wycash.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import it.obvedor.wycash.BehindLicence;
import it.obvedor.wycash.R;
import it.obvedor.wycash.Screens;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.models.Scorta;
import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.models.cat.ParametriCategorie;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.users.Cassiere;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 46: stock for a product created from the stock screen, then a quantity added; the list shows it; the counter's transfer to stock. */
@RunWith(RobolectricTestRunner.class)
public class GestioneScorteActivityTest {

    /**
     * Shared database singleton; tests both seed it directly and read it back to check what the
     * screens saved.
     */
    private DBHandler db;
    /**
     * Operator returned by the licence preparation; tests that need the increase permission off
     * reload it from the database after changing the flag.
     */
    private Cassiere cassiere;
    private Prodotto prodotto;

    @Before
    public void setUp() throws Exception {
        // Prepares the licence and the operator before any screen opens, so the seeded product and
        // catalogue exist for every test.
        cassiere = BehindLicence.prepare(RuntimeEnvironment.getApplication(), false);
        db = DBHandler.getInstance(RuntimeEnvironment.getApplication());
        // the sample product activation seeds (ActivatorWorker): ART1 at 11.00
        prodotto = db.getProduct(new it.obvedor.wycash.models.products.productfiltres.GetByCodArtBarcodeOrder("ART1",
                it.obvedor.wycash.models.products.productfiltres.ProductFilter.SearchTipo.ANCHE_TABACCHI, false, false));
    }

    /**
     * Starts the stock screen as if opened from the counter by the given operator, with price list
     * 1 in the extras.
     */
    private GestioneScorteActivity open(Cassiere who) throws Exception {
        Intent intent = Screens.fromCounter(GestioneScorteActivity.class, who).putExtra("ID_LISTINO", 1);
        return Screens.start(intent);
    }

    /** Taps the stock row of ART1 and picks the quick action with the given text. */
    private void rowAction(GestioneScorteActivity screen, String action) throws Exception {
        // Finds the row by its ART1 text and taps it, which opens a popup of quick actions; the
        // entry is then picked from the most recent popup window.
        Screens.tap(Screens.byText(screen.findViewById(R.id.listview), "ART1"));
        Screens.tap(Screens.byText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), action));
    }

    /**
     * Reads the stock cell of the first row found in the list; each test here has only ART1 in
     * stock, so that row is ART1's.
     */
    private static String shownStock(GestioneScorteActivity screen) {
        return ((TextView) screen.findViewById(R.id.listview).findViewById(R.id.vhscorta)).getText().toString();
    }

    @Test
    public void stockIsCreatedForAProductAndAQuantityAdded() throws Exception {
        GestioneScorteActivity screen = open(cassiere);
        Screens.click(screen.getWindow().getDecorView(), R.id.fab_listini);
        View search = Screens.front().getWindow().getDecorView();
        Screens.tap(Screens.byText(search, "PRODOTTO 1"));
        Screens.click(search, R.id.searchSeleziona);
        View form = Screens.front().getWindow().getDecorView();
        Screens.type(form, R.id.editScortaRilevata, "5");
        Screens.type(form, R.id.editScortaMinima, "2");
        // Saving the form creates the record, so the database holds the typed values: 5 found and
        // 2 as minimum.
        Screens.click(form, R.id.apply);
        Scorta scorta = db.getScortaByProduct(prodotto);
        assertEquals(5.0, scorta.getScorta(), 0);
        assertEquals(2.0, scorta.getScortaMinima(), 0);

        rowAction(screen, "Q.tà scorta ");
        View qty = Screens.front().getWindow().getDecorView();
        // Enters 3 on the keypad; confirming adds it to the 5 already in stock, giving 8.
        Screens.click(qty, R.id.three);
        Screens.click(qty, R.id.copertoSeleziona);
        assertEquals(8.0, db.getScortaByProduct(prodotto).getScorta(), 0);
        // The expected text comes from the model's own formatting of a Scorta holding 8.0, so the
        // row and the model must format stock the same way.
        assertEquals(new Scorta(0, prodotto, 8.0, 2.0, 0).getStrScorta(), shownStock(screen));
    }

    @Test
    public void stockNeedsBothValuesAndAnOperatorWithoutIncreaseCannotRaiseIt() throws Exception {
        // Turns off the increase permission for every operator; the cashier is then read back so
        // the object passed to the screen carries the new flag.
        db.getWritableDatabase().execSQL("UPDATE tb_cassieri SET incrementa_scorte = 0");
        Cassiere noIncrease = db.getCassiere(cassiere.getId(), null);
        GestioneScorteActivity screen = open(noIncrease);
        Screens.click(screen.getWindow().getDecorView(), R.id.fab_listini);
        View search = Screens.front().getWindow().getDecorView();
        Screens.tap(Screens.byText(search, "PRODOTTO 1"));
        Screens.click(search, R.id.searchSeleziona);
        View form = Screens.front().getWindow().getDecorView();
        // Clearing the minimum makes the form refuse to save, and the message dialog must be
        // dismissed before the form can be used again.
        Screens.type(form, R.id.editScortaMinima, "");
        Screens.click(form, R.id.apply);
        assertEquals("Inserire un valore di scorta e scorta minima validi", Screens.message());
        Screens.front().dismiss();
        // With a minimum of 0 the form saves, creating the record the edit below works on.
        Screens.type(form, R.id.editScortaMinima, "0");
        Screens.click(form, R.id.apply);

        rowAction(screen, screen.getString(R.string.edit));
        Screens.type(Screens.front().getWindow().getDecorView(), R.id.editScortaRilevata, "4");
        Screens.click(Screens.front().getWindow().getDecorView(), R.id.apply);
        // Raising the found stock to 4 is refused for this operator, and the stored value stays at
        // 0.0.
        assertEquals("Non è possibile incrementare il valore della scorta.\nOperatore non abilitato!", Screens.message());
        assertEquals(0.0, db.getScortaByProduct(prodotto).getScorta(), 0);
    }

    @Test
    public void theFunctionsMenuTurnsTheMinimumStockWarningOnForAllStock() throws Exception {
        // Seeds a record with 5 in stock and 2 as minimum, so the list has a row before the screen
        // opens.
        db.newScorta(new Scorta(0, prodotto, 5, 2, 0));
        GestioneScorteActivity screen = open(cassiere);
        shadowOf(screen).clickMenuItem(R.id.action_funzioni);
        Screens.tap(Screens.byText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Cambia stato notifica"));
        ((Spinner) Screens.front().findViewById(R.id.enableNotifica)).setSelection(1);
        // Position 1 of the spinner turns the warning on; confirming asks again, and only
        // "Continua" applies the change to all stock.
        Screens.click(Screens.front().getWindow().getDecorView(), R.id.btConferma);
        Screens.tap(Screens.dialog(), "Continua");
        assertTrue(db.getScortaByProduct(prodotto).getAvvisa());
        // The list is refreshed after the change, so the warning cell reads "Si".
        assertEquals("Si", ((TextView) screen.findViewById(R.id.listview).findViewById(R.id.vhavviso)).getText().toString());
    }

    /** On the counter, "Trasferisci alle scorte" by an operator allowed only to unload: its one entry, Scarico, lowers the stock. */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void theCounterTransferByAnUnloadOnlyOperatorLowersTheStock() throws Exception {
        // Starts at 5 with no minimum, so a single unloaded unit should leave 4.
        db.newScorta(new Scorta(0, prodotto, 5, 0, 0));
        db.getWritableDatabase().execSQL("UPDATE tb_cassieri SET incrementa_scorte = 0");
        // The counter is opened by the reloaded operator, so the transfer offers only the unload
        // entry.
        TavoloActivity tavolo = Screens.start(Screens.fromCounter(TavoloActivity.class, db.getCassiere(cassiere.getId(), null)));
        View counter = tavolo.getWindow().getDecorView();
        // Choosing the category and then the product adds one unit of ART1 to the order; that unit
        // is what the transfer unloads.
        Screens.tap(counter, "CATEGORIA");
        Screens.tap(counter, "PRODOTTO 1");
        shadowOf(tavolo).clickMenuItem(R.id.action_funzioni);
        Screens.tap(Screens.popup(), "Trasferisci alle scorte");
        Screens.tap(Screens.dialog(), "Scarico");
        Screens.click(Screens.dialog(), R.id.btConferma);
        Screens.tap(Screens.dialog(), "Procedi");
        // 5 in stock minus the one unit on the counter gives 4.
        assertEquals(4.0, db.getScortaByProduct(prodotto).getScorta(), 0);
    }
}
