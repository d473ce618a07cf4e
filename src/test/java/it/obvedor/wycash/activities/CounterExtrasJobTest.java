/*
 * Tests sales on the counter screen, TavoloActivity, opened for the banco table. openCounter seeds
 * a licensed install through BehindLicence.prepare. Before the screen is built, it can also edit
 * the stored configuration for a service charge or for scale barcodes. It then opens the CATEGORIA
 * product grid. The helpers act as a user would: scan sends key events, digits fills the keypad
 * field, key picks an entry from the functions popup, and sell and hold tap or long-press product
 * buttons. Results are read from the open sale in tb_movimenti_risto through rows() and from the
 * total field. The DeviceServer, EscPosPrinterDevice and KioskStandIn classes stand for the
 * kitchen printer and the kiosk.
 */
package it.obvedor.wycash.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import it.obvedor.wycash.BehindLicence;
import it.obvedor.wycash.R;
import it.obvedor.wycash.Screens;
import it.obvedor.wycash.activities.anagrafica.NewOrEditProductActivity;
import it.obvedor.wycash.activities.anagrafica.ProductsActivity;
import it.obvedor.wycash.controllers.CheckClick;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.evalue.MenuType;
import it.obvedor.wycash.models.StpComanda;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.modelli.ModelloBasePrinter;
import it.obvedor.wycash.models.modelli.TypePrinter;
import it.obvedor.wycash.models.products.Barcode;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.menu.SezioneMenu;
import it.obvedor.wycash.models.products.menu.SezioneProdotto;
import it.obvedor.wycash.models.products.productfiltres.GetByCodArtBarcodeOrder;
import it.obvedor.wycash.models.products.productfiltres.ProductFilter;
import it.obvedor.wycash.models.risto.Tavolo;
import standin.DeviceServer;
import standin.EscPosPrinterDevice;
import standin.KioskStandIn;

/**
 * Jobs 9, 10, 11, 12, 13, 14 and 23 on the counter, behind the licence: codes scanned or typed, the price
 * check, the discount and surcharge keys, cancelling the open sale, and a kiosk order fetched
 * from the kiosk stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class CounterExtrasJobTest {
    private Application app;
    /**
     * Set by openCounter; rows() and the seeding steps in the tests go through it.
     */
    private DBHandler db;
    /**
     * The counter screen built by openCounter, and the target of every helper.
     */
    private TavoloActivity tavolo;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // CheckClick's state is reset to 0 before each test, the same click check the
        // cash-register test waits out with a one-second sleep.
        CheckClick.resetClick(0);
    }

    /**
     * Both are read by openCounter, so a test sets them before calling it. Left false and 0, they
     * leave the configuration as prepare stored it.
     */
    private boolean scaleBarcodes;
    private double servizio;

    private void openCounter(boolean restaurant, String... modules) throws Exception {
        // prepare runs first, so the configuration edits below start from what it stored.
        BehindLicence.prepare(app, restaurant, modules);
        db = DBHandler.getInstance(app);
        if (servizio > 0) { // the service charge, as the configuration screen saves it
            Configuration cf = WycashApplication.getCf(app);
            // The private servizio field is written by reflection and saved with newConfiguration.
            // The cached configuration is then reset, so the screen built next reads the new
            // value.
            Field f = Configuration.class.getDeclaredField("servizio");
            f.setAccessible(true);
            f.set(cf, servizio);
            db.newConfiguration(cf, true);
            WycashApplication.resetCf(app);
        }
        if (scaleBarcodes) { // "Barcode codici bilancia" on, as the configuration screen saves it
            Configuration cf = WycashApplication.getCf(app);
            // Both switches are set on the same configuration object before a single save.
            for (String setting : new String[]{"barcodeCodiciBilancia", "checkProdottiAPeso"}) { // and "Check apeso"
                Field f = Configuration.class.getDeclaredField(setting);
                f.setAccessible(true);
                f.set(cf, true);
            }
            db.newConfiguration(cf, true);
            WycashApplication.resetCf(app);
            // a product sold by weight (A PESO), its code read from weight barcodes, its PLU from scale tickets
            db.insertPriceListino(1L, db.newProduct(new Prodotto(0L, "100001", "MELE", "MELE", 2, 1, 0, 1, 1, "", 1, 1, 0, 1, 0.0, 0, 0, 0, 0, 0, 0,
                    0.0, 0.0, 0, "0001", 0, 0.0, 0, 0, 0, 0, 0, 0, 0.0), false), 2.4);
        }
        Intent intent = new Intent(app, TavoloActivity.class)
                .putExtra("SRZ_OBJ_TAVOLO", Tavolo.createBanco())
                .putExtra("SRZ_OBJ_CASSIERE", db.getCassiere(0, ""));
        tavolo = Robolectric.buildActivity(TavoloActivity.class, intent).setup().get();
        RecyclerView categories = tavolo.findViewById(R.id.categoryLoader);
        // Waits for the categories to load, then opens CATEGORIA so that sell and hold find
        // product buttons in the grid.
        Screens.settle(() -> Screens.byText(categories, "CATEGORIA") != null);
        Screens.tap(Screens.byText(categories, "CATEGORIA"));
    }

    /** A barcode scanner: the keys of the code, then ENTER, to the focused barcode field. */
    private void scan(String code) throws InterruptedException {
        // KeyCharacterMap turns each character into its key events on the virtual keyboard. An
        // ENTER key-down is added at the end to close the code.
        List<KeyEvent> keys = new ArrayList<>(Arrays.asList(KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(code.toCharArray())));
        keys.add(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        for (KeyEvent k : keys) {
            // The events are dispatched to the activity, so they reach whichever view has focus.
            tavolo.dispatchKeyEvent(k);
        }
        Screens.settle();
    }

    /**
     * Writes straight into the keypad field, which holds the amount or code that the next key
     * uses.
     */
    private void digits(String typed) {
        ((TextView) tavolo.findViewById(R.id.digits)).setText(typed);
    }

    private void key(String label) throws InterruptedException {
        // The functions menu opens a popup, and the label is looked up in the latest popup window
        // that Robolectric tracks.
        shadowOf(tavolo).clickMenuItem(R.id.action_funzioni);
        PopupWindow functions = shadowOf(app).getLatestPopupWindow();
        Screens.tap(Screens.byText(functions.getContentView(), label));
    }

    private void sell(String product) throws InterruptedException {
        Screens.tap(Screens.byText(tavolo.findViewById(R.id.gridProdotti), product));
    }

    private String rows() {
        // Lists the open sale as tipo|description|qty|total, oldest first, joined by "; ". An
        // empty sale gives an empty string, which several tests wait for.
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT tipo, desc_prodotto, qty, totale FROM tb_movimenti_risto ORDER BY _id", null)) {
            StringBuilder sb = new StringBuilder();
            while (c.moveToNext()) {
                sb.append(sb.length() == 0 ? "" : "; ").append(c.getString(0)).append('|').append(c.getString(1))
                        .append('|').append(c.getString(2)).append('|').append(c.getString(3));
            }
            return sb.toString();
        }
    }

    private String total() {
        return ((TextView) tavolo.findViewById(R.id.importo_totale)).getText().toString();
    }

    /** A long press on the button showing text, in the counter's view with that id. */
    private void hold(int id, String text) {
        // The text found may sit inside a button, so the loop climbs to the nearest ancestor that
        // takes long presses.
        View v = Screens.byText(tavolo.findViewById(id), text);
        while (!v.isLongClickable()) {
            v = (View) v.getParent();
        }
        v.performLongClick();
        Screens.settle();
    }

    /** Job 9: three favourites made from their buttons; PRODOTTO 4 and 10 removed in the PREFERITI dialog, PRODOTTO 2 stays. */
    @Test
    public void favouritesRemovedInTheirDialogLeaveTheOthers() throws Exception {
        openCounter(false);
        // For each product: long press, Aggiungi ai preferiti, confirm, then tap CATEGORIA again
        // to be back on the grid for the next product.
        for (String product : new String[]{"PRODOTTO 2", "PRODOTTO 4", "PRODOTTO 10"}) {
            hold(R.id.gridProdotti, product);
            Screens.tap(Screens.popup(), "Aggiungi ai preferiti");
            Screens.tap(Screens.dialog(), "Si,prosegui");
            Screens.tap(Screens.byText(tavolo.findViewById(R.id.categoryLoader), "CATEGORIA"));
        }
        hold(R.id.categoryLoader, "PREFERITI");
        Screens.tap(Screens.popup(), "Operazione prodotti preferiti");
        // The dialog lists favourites as code - name; the wait is for the last one added.
        Screens.settle(() -> Screens.byText(Screens.dialog(), "ART10 - PRODOTTO 10") != null);
        Screens.tap(Screens.dialog(), "ART4 - PRODOTTO 4");
        Screens.tap(Screens.dialog(), "ART10 - PRODOTTO 10");
        Screens.click(Screens.dialog(), R.id.btRimuovi);

        // Only PRODOTTO 2 keeps preferito = 1.
        assertEquals("PRODOTTO 2", Screens.rows("SELECT descrizione FROM tb_prodotti WHERE preferito = 1"));
    }

    /** Job 10: a barcode and a code scanned, a long scratch-card code, an unknown code, the price check. */
    @Test
    public void codesFindProductsAndThePriceCheckSellsNothing() throws Exception {
        openCounter(false);
        // ART1 is PRODOTTO 1. Its barcode is stored with 6, and the first row expected is six
        // pieces at 11, which gives 66.
        long acqua = db.getProduct(new GetByCodArtBarcodeOrder("ART1", ProductFilter.SearchTipo.ANCHE_TABACCHI, false, true)).getId();
        db.multipleInsertBarcode(new ArrayList<>(List.of(new Barcode(0, acqua, "8001234567890", 6))), acqua);

        long gratta = db.newProduct(new Prodotto(0L, "3012", "GRATTA E VINCI", "GRATTA E VINCI", 2, 1, 0, 1, 1, "", 0, 1, 0, 0, 0.0, 0, 0, 0, 0, 0, 0,
                0.0, 0.0, 0, "", 0, 0.0, 0, 0, 0, 0, 0, 0, 0.0), false); // a scratch card: its code opens the ticket's code
        db.insertPriceListino(1L, gratta, 5);

        scan("8001234567890");
        // 3012 followed by more digits finds GRATTA E VINCI, one piece at 5.
        scan("3012000123456789012345");
        scan("ART2");
        // ART2 is scanned, then typed and searched, giving two separate PRODOTTO 2 rows at 12
        // each.
        digits("ART2");
        shadowOf(tavolo).clickMenuItem(R.id.action_search);
        Screens.settle();
        // After the search, 999 matches nothing and shows the message; its dialog is closed before
        // the rows are read.
        scan("999");
        assertEquals("Prodotto non trovato!", Screens.message());
        Screens.front().findViewById(R.id.btndialog).performClick();
        assertEquals("P|PRODOTTO 1|6|66; P|GRATTA E VINCI|1|5; P|PRODOTTO 2|1|12; P|PRODOTTO 2|1|12", rows());

        // With the price check on, ART5 only shows its price, 15.00, in the total. Switching it
        // off brings back the sale's 95.00 (66 + 5 + 12 + 12), still four rows.
        shadowOf(tavolo).clickMenuItem(R.id.action_controllo_prezzi);
        scan("ART5");
        assertEquals("15.00", total());
        shadowOf(tavolo).clickMenuItem(R.id.action_controllo_prezzi);
        assertEquals("95.00", total());
        assertEquals(4, rows().split(";").length);
    }

    /** Job 11: a weight barcode and a scale ticket of two records add rows priced from the weight. */
    @Test
    public void weightBarcodeAndScaleTicketAddWeighedRows() throws Exception {
        scaleBarcodes = true;
        openCounter(false);
        scan("2100001012505");
        String zeros = "000000000000000000000000";
        // One scan carries both records of the scale ticket, and each record gives its own row.
        scan("010001" + zeros + "000800000240000192000000" + "010001" + zeros + "000500000240000120000000");
        // Waits for three rows, as the ticket's rows can arrive after the scan has settled.
        Screens.settle(() -> rows().split(";").length == 3);
        // At MELE's price of 2.4: 1.25 × 2.4 = 3, 0.8 × 2.4 = 1.92 and 0.5 × 2.4 = 1.2.
        assertEquals("P|MELE|1.25|3; P|MELE|0.8|1.92; P|MELE|0.5|1.2", rows());
        // The same shape of code with other digits matches no product and is reported as not
        // found.
        scan("2999999012505");
        assertEquals("Prodotto non trovato!", Screens.message());
    }

    /** Job 11: a DIGI scale ticket whose pieces field is 0 keeps the weight as quantity. */
    @Test
    public void digiTicketWithoutPiecesKeepsTheWeight() throws Exception {
        scaleBarcodes = true;
        openCounter(false);
        // PERE, priced 2.4 in list 1, is added for the ticket below to find.
        db.insertPriceListino(1L, db.newProduct(new Prodotto(0L, "100002", "PERE", "PERE", 2, 1, 0, 1, 1, "", 1, 1, 0, 1, 0.0, 0, 0, 0, 0, 0, 0,
                0.0, 0.0, 0, "0000002", 0, 0.0, 0, 0, 0, 0, 0, 0, 0.0), false), 2.4);
        scan("S" + "0".repeat(34) + "0000002" + "00360" + "01500" + "000" + "0".repeat(8));
        Screens.settle(() -> !rows().isEmpty());
        // 1.5 × 2.4 = 3.6, with the weight kept as the quantity.
        assertEquals("P|PERE|1.5|3.6", rows());
    }

    /** Job 11: paying a sale with weighed rows lists them first; a weight corrected there (0 refused) is what is paid. */
    @Test
    public void weighedRowsAreCheckedAndCorrectedBeforePayment() throws Exception {
        scaleBarcodes = true;
        openCounter(false);
        scan("2100001012505");
        // One weighed row and one ordinary row; paying in cash then opens the check of the weighed
        // rows.
        sell("PRODOTTO 1");
        Screens.click(tavolo.getWindow().getDecorView(), R.id.btContanti);
        Screens.settle(() -> Screens.front() != null && Screens.front().findViewById(R.id.lbQty) != null);
        Dialog check = Screens.front();
        Screens.click(check.getWindow().getDecorView(), R.id.lbQty);
        Dialog edit = Screens.front();
        ((TextView) edit.findViewById(R.id.txtDigit)).setText("0");
        Screens.click(edit.getWindow().getDecorView(), R.id.btConferma);
        // A weight of 0 is refused with this message, which is dismissed while the edit dialog
        // stays open.
        assertEquals("Inserire una quantità valida", Screens.message());
        Screens.front().dismiss();
        ((TextView) edit.findViewById(R.id.txtDigit)).setText("0.800");
        Screens.click(edit.getWindow().getDecorView(), R.id.btConferma);
        // 0.800 × 2.4 = 1.92, shown as the corrected total.
        assertEquals("1.92", ((TextView) check.findViewById(R.id.lbTot)).getText().toString());
        Screens.click(check.getWindow().getDecorView(), R.id.btConferma);
        // Once paid, the open sale is empty, so the sold rows are read from tb_venbanrow instead.
        Screens.settle(() -> rows().isEmpty());
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT desc_prodotto, qty, totale FROM tb_venbanrow ORDER BY _id", null)) {
            StringBuilder sold = new StringBuilder();
            while (c.moveToNext()) {
                sold.append(c.getString(0)).append('|').append(c.getString(1)).append('|').append(c.getString(2)).append("; ");
            }
            // Every row, the last included, ends with "; ".
            assertEquals("MELE|0.8|1.92; PRODOTTO 1|1|11; ", sold.toString());
        }
    }

    /** Job 12: a guided menu of two sections, composed on the counter, lands on the bill as the menu and its choices. */
    @Test
    public void guidedMenuPutsTheMenuAndTheChosenDishesOnTheBill() throws Exception {
        openCounter(true);
        // MENU PRANZO, at 15 in list 1, carries the menu sections built below.
        long menu = db.newProduct(new Prodotto(0L, "500", "MENU PRANZO", "MENU PRANZO", 2, 1, 0, 1, 1, "", 0, 1, 0, 0, 0.0, 0, 0, 0, 0, 0, 0,
                0.0, 0.0, 0, "", 1, 0.0, 0, 0, 0, 0, 0, 0, 0.0), false);
        db.insertPriceListino(1L, menu, 15);
        ArrayList<SezioneMenu> sezioni = new ArrayList<>();
        String[][] dishes = {{"PRIMI", "ART1"}, {"SECONDI", "ART2"}};
        for (int i = 0; i < dishes.length; i++) { // as the product editor's menu tab saves them
            ArrayList<SezioneProdotto> prodotti = new ArrayList<>();
            // Section i + 1 is named PRIMI or SECONDI and holds the product looked up by its code.
            SezioneMenu sezione = new SezioneMenu(i + 1, 1, 1, dishes[i][0], prodotti, 0);
            prodotti.add(new SezioneProdotto(db.getProduct(new GetByCodArtBarcodeOrder(dishes[i][1], ProductFilter.SearchTipo.ANCHE_TABACCHI, false, true)), sezione, 0, 0, 1, 0));
            sezioni.add(sezione);
        }
        db.insertMultiSezioneMenu(sezioni, menu);

        shadowOf(tavolo).clickMenuItem(R.id.action_search);
        Screens.settle(() -> Screens.front() != null && Screens.byText(Screens.front().getWindow().getDecorView(), "MENU PRANZO") != null);
        Screens.tap(Screens.dialog(), "MENU PRANZO");
        // Choosing the menu from the search opens the section picker, and PRODOTTO 1 is picked for
        // PRIMI.
        Screens.click(Screens.front().getWindow().getDecorView(), R.id.searchSeleziona);
        Screens.tap(Screens.dialog(), "PRODOTTO 1");
        Screens.click(Screens.front().getWindow().getDecorView(), R.id.seleziona);
        // Confirming with SECONDI still empty is refused, and the message names the missing
        // section.
        assertEquals("Selezionare i prodotti per le seguenti sezioni :\nSECONDI", Screens.message());
        Screens.front().findViewById(R.id.btndialog).performClick();
        Screens.tap(Screens.dialog(), "Secondi");
        Screens.tap(Screens.dialog(), "PRODOTTO 2");
        Screens.click(Screens.front().getWindow().getDecorView(), R.id.seleziona);

        // The menu row carries the 15, and its chosen dishes are MR rows at 0, so the total stays
        // 15.00.
        assertEquals("ME|MENU PRANZO|1|15; MR|PRODOTTO 1|1|0; MR|PRODOTTO 2|1|0", rows());
        assertEquals("15.00", total());
    }

    /**
     * Job 12: PRODOTTO 3 made an all-you-can-eat menu in the product editor, its section's dishes added through the
     * dialog's button (no minimum or maximum asked) and listed; on the counter each dish takes the quantity set before it.
     */
    @Test
    public void allYouCanEatMenuMadeInTheEditorSellsEachDishInItsQuantity() throws Exception {
        openCounter(true);
        // The products screen is started from the counter; the editor is the next activity,
        // launched by Modifica.
        ProductsActivity products = Screens.start(Screens.fromCounter(ProductsActivity.class, db.getCassiere(0, "")));
        Screens.tap(products.findViewById(R.id.listview), "PRODOTTO 3");
        Screens.tap(Screens.popup(), "Modifica");
        NewOrEditProductActivity editor = Screens.next(NewOrEditProductActivity.class);
        ((Spinner) editor.findViewById(R.id.spnTipoMenu)).setSelection(MenuType.ALLYCANEAT.ordinal());
        // With the menu type set to ALLYCANEAT, the section dialog hides the maximum field and
        // shows the add button, as asserted below.
        Screens.settle();
        Screens.click(editor.getWindow().getDecorView(), R.id.btAddSezione);
        View sezione = Screens.dialog();
        assertFalse(sezione.findViewById(R.id.edtMaxProdotti).isShown());
        assertTrue(sezione.findViewById(R.id.btAddProdotto).isShown());
        Screens.type(sezione, R.id.edtSezione, "piatti");
        // Each dish is added through Add prodotto, chosen in the search dialog and confirmed, so
        // two rows result.
        for (String dish : new String[]{"PRODOTTO 1", "PRODOTTO 2"}) {
            Screens.tap(sezione, "Add prodotto");
            Screens.tap(Screens.dialog(), dish);
            Screens.click(Screens.dialog(), R.id.searchSeleziona);
        }
        assertEquals(2, ((RecyclerView) sezione.findViewById(R.id.recycleLista)).getChildCount());
        Screens.click(sezione, R.id.btSave);
        // The product is saved through its menu before the counter is used again.
        shadowOf(editor).clickMenuItem(R.id.action_creaAnagrafica);
        Screens.settle();

        shadowOf(tavolo).clickMenuItem(R.id.action_search);
        Screens.settle(() -> Screens.front() != null && Screens.byText(Screens.front().getWindow().getDecorView(), "PRODOTTO 3") != null);
        Screens.tap(Screens.dialog(), "PRODOTTO 3");
        Screens.click(Screens.front().getWindow().getDecorView(), R.id.searchSeleziona);
        Screens.tap(Screens.dialog(), "PRODOTTO 1");
        // The plus after PRODOTTO 1 raises the quantity to 2, and PRODOTTO 2 then takes it, while
        // PRODOTTO 1 stays at 1.
        Screens.click(Screens.front().getWindow().getDecorView(), R.id.buttonPlus);
        Screens.tap(Screens.dialog(), "PRODOTTO 2");
        Screens.click(Screens.front().getWindow().getDecorView(), R.id.seleziona);
        // PRODOTTO 3 keeps its price of 13 on the menu row.
        assertEquals("ME|PRODOTTO 3|1|13; MR|PRODOTTO 1|1|0; MR|PRODOTTO 2|2|0", rows());
    }

    /** Job 13: discount and surcharge keys on the total, with an over-large discount refused. */
    @Test
    public void discountAndSurchargeKeysAddTheirRows() throws Exception {
        openCounter(false);
        sell("PRODOTTO 1");
        sell("PRODOTTO 9");
        // Keys are found by their string resources: 10 on f8 gives SCONTO 10.0 %, 100 on f9 is
        // refused, and 2 on f7 and 5 on f6 give the two MAGGIORAZIONE rows.
        digits("10");
        key(tavolo.getString(R.string.f8));
        digits("100");
        key(tavolo.getString(R.string.f9));
        assertEquals("Il valore dello sconto è superiore al totale della vendita", Screens.message());
        Screens.front().findViewById(R.id.btndialog).performClick();
        digits("2");
        key(tavolo.getString(R.string.f7));
        digits("5");
        key(tavolo.getString(R.string.f6));

        String rows = rows();
        // 11 + 19 = 30; 10% off gives -3; adding 2 makes 29; and 5% of 29 adds 1.45, for 30.45.
        assertTrue(rows, rows.matches("P\\|PRODOTTO 1\\|1\\|11; P\\|PRODOTTO 9\\|1\\|19; SC\\|SCONTO 10.0 %\\|1\\|-3; "
                + "MG\\|MAGGIORAZIONE\\|1\\|2; MG\\|MAGGIORAZIONE 5.0 %\\|1\\|1.45"));
        assertEquals("30.45", total());
    }

    /** Job 13: on the restaurant counter, a deduction on the last dish (one above its total refused) and the 10% service. */
    @Test
    public void deductionAndServiceKeysOnTheRestaurantCounter() throws Exception {
        // A 10% service charge is written into the configuration before the counter opens.
        servizio = 10;
        openCounter(true);
        sell("PRODOTTO 1");
        sell("PRODOTTO 2");
        digits("20");
        // Taking 20 from PRODOTTO 2, which sells at 12, would go below zero, so it is refused.
        key("Importo detrazione");
        assertEquals("Importo non può essere negativo!", Screens.message());
        Screens.front().findViewById(R.id.btndialog).performClick();
        digits("2");
        // Taking 2 off the last dish leaves PRODOTTO 2 at 10. The service is 10% of 11 + 10 = 21,
        // that is 2.1, for a total of 23.10.
        key("Importo detrazione");
        key("Servizio");
        assertEquals("P|PRODOTTO 1|1|11; P|PRODOTTO 2|1|10; SRV|SERVIZIO|1|2.1", rows());
        assertEquals("23.10", total());
    }

    /** Job 14: ANNULLO_OPERAZIONE empties the sale after confirmation. */
    @Test
    public void cancelOperationEmptiesTheSale() throws Exception {
        openCounter(false);
        sell("PRODOTTO 3");
        sell("PRODOTTO 4");
        key("Annullo Operazione");
        Screens.tap(Screens.dialog(), "Si, Elimina");
        // Waits until the rows are gone, because the delete finishes after the tap.
        Screens.settle(() -> rows().isEmpty());
        assertEquals("", rows());
    }

    /** Job 14: ANNULLA_CONTI on the restaurant counter prints a cancel slip per sent bill on the kitchen printer. */
    @Test
    public void cancelAllBillsPrintsTheKitchenCancelSlips() throws Exception {
        File paper = new File(app.getFilesDir(), "cucina.txt");
        // An EscPosPrinterDevice served on port 9100 writes to cucina.txt; the server is stopped
        // in finally.
        DeviceServer kitchen = new DeviceServer(9100, new EscPosPrinterDevice(paper, 42));
        try {
            openCounter(true);
            StpComanda cucina = new StpComanda(); // as the printers screen saves a kitchen printer of CATEGORIA's products
            cucina.setDescrizione("CUCINA");
            cucina.setIpAddress("127.0.0.1");
            cucina.setIdModello(0);
            cucina.setModelloBasePrinter(ModelloBasePrinter.TERMICAAXON);
            cucina.setCopie(1);
            int id = (int) db.creaStpComanda(cucina, TypePrinter.COMANDE);
            // Products 1 and 2 are tied to this kitchen printer.
            db.associazioneProdotto(id, 1);
            db.associazioneProdotto(id, 2);
            sell("PRODOTTO 1");
            sell("PRODOTTO 2");
            // Sends the bill to the kitchen; the wait ends when the paper has text and no dialog
            // is open.
            tavolo.findViewById(R.id.printComanda).performClick();
            Screens.settle(() -> paper.length() > 0 && Screens.front() == null);
            // The f5 key, confirmed with Si,Elimina e stampa, deletes the bills and prints the
            // cancel slips.
            key(tavolo.getString(R.string.f5));
            Screens.tap(Screens.dialog(), "Si,Elimina e stampa");
            Screens.settle(() -> rows().isEmpty() && Screens.front() == null);
        } finally {
            kitchen.stop();
        }
        String slips = new String(Files.readAllBytes(paper.toPath()), StandardCharsets.UTF_8);
        // Expects the COMANDA for CUCINA with both dishes, then a COMANDA ANNULLATA for CONTO 1
        // that lists them again.
        assertTrue(slips, slips.matches("(?s) +COMANDA \n +CUCINA\n.*1x  PRODOTTO 1 *\n1x  PRODOTTO 2 *\n.* +COMANDA ANNULLATA *\n.*CONTO 1\n.*1x  PRODOTTO 1 *\n1x  PRODOTTO 2 *\n.*"));
        assertEquals("", rows());
    }

    /** Job 23: a kiosk order scanned from its ticket lands on the counter; an unknown order does not. */
    @Test
    public void kioskOrderRowsLandOnTheCounter() throws Exception {
        // Built with 0 and asked for its port afterwards; that port is the one the scanned code
        // names.
        KioskStandIn kiosk = new KioskStandIn(0);
        try {
            // Order 42 holds three lines: two name products on file, and NOPE does not.
            kiosk.placeOrder(42, "ART1*2*11", "ART4*1*14", "NOPE*1*3");
            openCounter(false, "wykiosk");
            scan("WYK_127.0.0.1_" + kiosk.getPort() + "_42");
            Screens.settle(() -> !rows().isEmpty() && Screens.message() != null);
            // PRODOTTO 1 twice at 11 gives 22, and PRODOTTO 4 once at 14. The NOPE line is left
            // out and named in the message.
            assertEquals("P|PRODOTTO 1|2|22; P|PRODOTTO 4|1|14", rows());
            assertNotNull(Screens.message());
            assertTrue(Screens.message(), Screens.message().trim().endsWith(":\n\nNOPE  - NOPE"));
            Screens.front().findViewById(R.id.btndialog).performClick();

            // Order 77 was never placed, so the fetch fails and the two rows stay.
            scan("WYK_127.0.0.1_" + kiosk.getPort() + "_77");
            Screens.settle(() -> Screens.message() != null);
            assertEquals("Si è verificato un errore durante la ricezione dell'ordine Wykiosk. Riprovare.", Screens.message());
            assertEquals(2, rows().split(";").length);
        } finally {
            kiosk.stop();
        }
    }
}
