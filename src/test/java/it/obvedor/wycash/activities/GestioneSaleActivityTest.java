package it.obvedor.wycash.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import it.brasabex.guielementlibrary.DataTimePicker;
import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.Screens;
import it.obvedor.wycash.BehindLicence;
import org.json.JSONObject;
import org.json.JSONArray;
import it.obvedor.wycash.controllers.ActivityController;
import it.obvedor.wycash.start.Handheld;
import it.obvedor.wycash.R;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.models.FasceAsporto;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.filter.FilterPrenotazione;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.modelli.ModelloBasePrinter;
import it.obvedor.wycash.models.modelli.TypePrinter;
import it.obvedor.wycash.models.order.OrdineWydelivery;
import it.obvedor.wycash.models.risto.Booking;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.users.Cassiere;
import standin.DeviceServer;
import standin.EscPosPrinterDevice;

/**
 * The dining room as a waiter uses it (jobs 24, 26, 27), behind the licence with the room BANCO
 * and its tables TAV 1..10 that activation leaves: open a table and order, move and merge bills,
 * empty tables, book a table, print a pre-bill on the ESC/POS stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class GestioneSaleActivityTest {
    private Application app;
    private DBHandler db;
    private Cassiere cassiere;
    /**
     * JUnit builds a new instance for each test, so this holds the default zone from before the
     * test, which tearDown restores after the booking tests change it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test starts from a freshly prepared licence and cashier; the true flag differs from
        // the invoice tests, which pass false.
        cassiere = BehindLicence.prepare(app, true);
        db = DBHandler.getInstance(app);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /**
     * Default budget of 400 rounds, about 8 seconds of looper time.
     */
    private static void settle(BooleanSupplier done) throws InterruptedException {
        settle(400, done);
    }

    /**
     * Each round advances the main looper clock by 20 ms and sleeps 5 ms of real time so
     * background threads can progress; it returns quietly when rounds run out, so callers assert
     * afterwards. settle(20, () -> false) always runs all 20 rounds, 400 ms of looper time.
     */
    private static void settle(int rounds, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    /**
     * Skips any view not VISIBLE together with its whole subtree, so hidden labels never reach the
     * list; texts are trimmed and the same list is returned for chaining.
     */
    private static List<String> texts(View v, List<String> into) {
        if (v.getVisibility() == View.VISIBLE) {
            if (v instanceof TextView) {
                into.add(((TextView) v).getText().toString().trim());
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    texts(((ViewGroup) v).getChildAt(i), into);
                }
            }
        }
        return into;
    }

    /** What the user sees on top: a popup, a dialog or the screen. */
    private View front(Activity a) {
        PopupWindow p = shadowOf(app).getLatestPopupWindow();
        if (p != null && p.isShowing()) {
            return p.getContentView().getRootView();
        }
        return Screens.front() != null ? Screens.front().getWindow().getDecorView() : a.getWindow().getDecorView();
    }

    /** Taps the view showing that text on top (a popup closes on a touch outside it). */
    private void tap(Activity a, String text) throws InterruptedException {
        View v = Screens.byText(front(a), text);
        PopupWindow p = shadowOf(app).getLatestPopupWindow();
        // When the text is missing and an outside-touchable popup is showing, the popup is closed
        // first, as a touch outside it would, and the search is repeated on what is now in front.
        if (v == null && p != null && p.isShowing() && p.isOutsideTouchable()) {
            p.dismiss();
            v = Screens.byText(front(a), text);
        }
        // On failure, the message lists every visible text on top so the missing label can be
        // compared with them.
        assertNotNull(text + " in " + texts(front(a), new ArrayList<>()), v);
        // The label itself often has no click listener, so the click goes to the nearest ancestor
        // that has one.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        // Gives the click 20 looper rounds to open any dialog or popup before the next step.
        settle(20, () -> false);
    }

    /** A table's tile in the room (its title may name the table it is merged with). */
    private static View tile(Activity room, String name) {
        View title = Screens.byText(room.getWindow().getDecorView(), name);
        assertNotNull(name, title);
        View v = title;
        // The tile is the nearest ancestor whose tag is a Tavolo, which later lets tests read the
        // table's state from getTag().
        while (!(v.getTag() instanceof Tavolo)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** The dining room, opened as login opens it for this cashier, with its tables loaded. */
    private GestioneSaleActivity room() throws InterruptedException {
        // Same extras as login passes: this cashier, and the cash register flag set to false.
        Intent intent = new Intent(app, GestioneSaleActivity.class).putExtra("CASH_REGISTER_IS_ACTIVE", false)
                .putExtra("SRZ_OBJ_CASSIERE", cassiere);
        return room(intent);
    }

    private GestioneSaleActivity room(Intent intent) throws InterruptedException {
        GestioneSaleActivity room = Robolectric.buildActivity(GestioneSaleActivity.class, intent).setup().get();
        // TAV 10 is the last of the ten tables, so seeing it with no dialog in front means the
        // room has finished loading.
        settle(() -> Screens.byText(room.getWindow().getDecorView(), "TAV 10") != null && Screens.front() == null);
        return room;
    }

    /** A quick action of a table's long-press menu. */
    private void action(GestioneSaleActivity room, String table, String item) throws InterruptedException {
        tile(room, table).performLongClick();
        tap(room, item);
    }

    /** Dishes on a table as the table screen writes them, and its state as leaving it sets it. */
    private void order(String table, double... prices) {
        Tavolo t = null;
        // Looks up the table by description among those of room 1; a later match replaces an
        // earlier one.
        for (Tavolo x : db.getTavoliByIdSala(1, true)) {
            if (x.getDescrizione().equals(table)) {
                t = x;
            }
        }
        String now = DateController.internToday();
        for (int i = 0; i < prices.length; i++) {
            // One movement per price: product i + 1, named "PRODOTTO " + (i + 1), quantity 1, with
            // the price as unit price and total. For example, order("TAV 1", 11, 12) writes
            // PRODOTTO 1 at 11 and PRODOTTO 2 at 12, a table total of 23.
            db.newMovimentoRisto(new MovimentoRisto(i + 1, 2, 1, cassiere.getId(), 0, 0, 0, t.getId(), 1, "P", "PRODOTTO " + (i + 1), "", 0,
                    1, prices[i], prices[i], prices[i], now, now, "", 1, 1, 0, "", 0, "", 0, 0, 0));
        }
        db.checkStatoTavolo(t);
    }

    /**
     * The tile's first visible text is its title and the second its total, as in "23.00 €"; a free
     * table shows only its title, so this returns "".
     */
    private static String total(Activity room, String table) {
        List<String> shown = texts(tile(room, table), new ArrayList<>());
        return shown.size() > 1 ? shown.get(1) : "";
    }

    /** An online order's tile, as the delivery grid makes it for a cashier not shown the totals, shows the order's state. */
    @Test
    public void anOnlineOrdersTileShowsItsStateWhenTheTotalIsNotShown() throws Exception {
        // A table of type "D" whose online order is in the RICEVUTO_PUNTO_VENDITA state.
        Tavolo t = new Tavolo(0, 0, 0, 0, "ORDINE #1", "D", "MARIO ROSSI", "", 0, null, 1, 1, Tavolo.create1Conto());
        t.setOrdineWydelivery(new OrdineWydelivery(1, OrdineWydelivery.RICEVUTO_PUNTO_VENDITA, 0, "MARIO", "ROSSI", "", "", "", "", "", 0, 0, 0, 0,
                0, 1, "", "", "MARIO", "ROSSI", 0, 0, "", 0, 0, "", 0, 0, 0, 0, 0));
        // Builds the tile on its own, outside the room's grid, with both flags false, and reads
        // the view that otherwise holds the total.
        TextView state = new it.obvedor.wycash.gui.TavoloLayout(room(), db, t, 200, false, false).findViewById(R.id.totale);
        assertEquals(View.VISIBLE, state.getVisibility());
        assertEquals(OrdineWydelivery.GetStatoOrdine(OrdineWydelivery.RICEVUTO_PUNTO_VENDITA), state.getText().toString().trim());
    }

    /** Job 31: the room configuration lists the tables not placed yet; none ticked is refused, the one ticked is placed. */
    @Test
    public void roomConfigurationListsTheUnplacedTablesAndPlacesTheOneTicked() throws Exception {
        // Opens the configuration of room 1, the BANCO room.
        Intent intent = new Intent(app, it.obvedor.wycash.activities.anagrafica.SaleConfigurationActivity.class)
                .putExtra("SRZ_OBJ_CASSIERE", cassiere).putExtra("SRZ_OBJ_SALA", db.getSalaById(1));
        Activity conf = Robolectric.buildActivity(it.obvedor.wycash.activities.anagrafica.SaleConfigurationActivity.class, intent).setup().get();
        settle(() -> Screens.front() == null);
        conf.findViewById(R.id.btAdd).performClick();
        // Waits for the list of unplaced tables, with TAV 3 among them.
        settle(() -> Screens.front() != null && Screens.shows(Screens.dialog(), "TAV 3"));
        View dialog = Screens.dialog();
        // TAV 1's row reports its state through the txtStato view beside its label.
        assertEquals("Non configurato", ((TextView) ((View) Screens.byText(dialog, "TAV 1").getParent()).findViewById(R.id.txtStato)).getText().toString());
        // Confirming with nothing ticked must give a message and place nothing; Screens.ok closes
        // that message.
        Screens.click(dialog, R.id.btSeleziona);
        assertEquals("Selezionare un tavolo", Screens.message());
        Screens.ok();

        ((View) Screens.byText(dialog, "TAV 3").getParent()).findViewById(R.id.chk).performClick();
        Screens.click(dialog, R.id.btSeleziona);
        // After placing, the room layout shows TAV 3 and still not TAV 1, which was listed but
        // left unticked.
        View room = conf.findViewById(R.id.llRelative);
        assertTrue(Screens.shows(room, "TAV 3"));
        assertFalse(Screens.shows(room, "TAV 1"));
    }

    @Test
    public void tableOpensOrdersAndShowsOccupiedWithItsTotalBackInTheRoom() throws Exception {
        GestioneSaleActivity room = room();
        // Tapping a free table starts the table screen and finishes the room.
        tile(room, "TAV 1").performClick();
        Intent open = shadowOf(room).getNextStartedActivity();
        assertEquals(TavoloActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("TAV 1", ((Tavolo) open.getSerializableExtra("SRZ_OBJ_TAVOLO")).getDescrizione());
        assertTrue(room.isFinishing());

        // Robolectric does not start the recorded intent, so the table screen is built from it by
        // hand.
        TavoloActivity tavolo = Robolectric.buildActivity(TavoloActivity.class, open).setup().get();
        settle(() -> Screens.byText(tavolo.getWindow().getDecorView(), "CATEGORIA") != null);
        assertEquals("BANCO / TAV 1", ((TextView) tavolo.findViewById(R.id.txttavolo)).getText().toString());
        tap(tavolo, "CATEGORIA");
        settle(() -> Screens.byText(tavolo.getWindow().getDecorView(), "PRODOTTO 2") != null);
        tap(tavolo, "PRODOTTO 1");
        tap(tavolo, "PRODOTTO 2");
        // The two products' catalogue prices have to add up to 23.00.
        settle(() -> "23.00".equals(((TextView) tavolo.findViewById(R.id.importo_totale)).getText().toString()));
        assertEquals("23.00", ((TextView) tavolo.findViewById(R.id.importo_totale)).getText().toString());

        // Only ACTION_DOWN of back is dispatched, and it is enough for the table screen to start
        // the room again.
        tavolo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // back to the room
        settle(() -> shadowOf(tavolo).peekNextStartedActivity() != null);
        Intent back = shadowOf(tavolo).getNextStartedActivity();
        assertEquals(GestioneSaleActivity.class.getName(), back.getComponent().getClassName());
        // The room is rebuilt from the intent the table screen sent, so it reloads from the
        // database.
        GestioneSaleActivity again = room(back);
        assertEquals("23.00 €", total(again, "TAV 1"));
        assertEquals("", total(again, "TAV 2"));
        // One table occupied out of ten, with 23.00 in total.
        assertEquals("1 / 10", ((TextView) again.findViewById(R.id.txtNumOccupati)).getText().toString());
        assertEquals("23.00", ((TextView) again.findViewById(R.id.txtTotaleOccupati)).getText().toString());
    }

    /** Job 13, covers: a room that requires them asks them on opening a free table (0 refused, a cancel leaves it shut). */
    @Test
    public void aRoomThatRequiresCoversAsksThemBeforeTheTableOpens() throws Exception {
        // Changes to the room are saved first, so the room screen reads them when it opens.
        Sala banco = db.getSalaById(1); // as the rooms registry saves it: 2.50 a cover, required
        banco.setCoperto(2.5);
        banco.setGestCoperto(Sala.CopertoGest.OBBIGLIATO.ordinal());
        assertTrue(db.updateSala(banco));
        // The flag is set by reflection and the cashier saved again, so the cover prompt is not
        // skipped for this cashier.
        java.lang.reflect.Field skip = Cassiere.class.getDeclaredField("flagSaltaCoperto"); // the operators screen's switch off
        skip.setAccessible(true);
        skip.set(cassiere, false);
        assertEquals(0, db.creaCassiere(cassiere, true));
        GestioneSaleActivity room = room();
        tile(room, "TAV 1").performClick();
        // Confirming with no covers chosen is refused; the message is closed, then cancel leaves
        // the table shut and starts nothing.
        Screens.click(Screens.front().getWindow().getDecorView(), R.id.copertoSeleziona);
        assertEquals("Inserire un valore valido", Screens.message());
        Screens.front().dismiss();
        Screens.click(Screens.front().getWindow().getDecorView(), R.id.copertoAnnulla);
        assertNull(shadowOf(room).getNextStartedActivity());

        tile(room, "TAV 1").performClick();
        Dialog covers = Screens.front();
        // Two taps on button2 choose 2 covers before confirming.
        covers.findViewById(R.id.button2).performClick();
        covers.findViewById(R.id.button2).performClick();
        Screens.click(covers.getWindow().getDecorView(), R.id.copertoSeleziona);
        assertEquals("TAV 1", ((Tavolo) shadowOf(room).getNextStartedActivity().getSerializableExtra("SRZ_OBJ_TAVOLO")).getDescrizione());
        try (android.database.Cursor c = db.getReadableDatabase().rawQuery("SELECT tipo, desc_prodotto, qty, totale FROM tb_movimenti_risto WHERE id_tavolo = 1", null)) {
            assertTrue(c.moveToNext());
            // Exactly one cover row: type O, description COPERTO, quantity 2, total 5 = 2 × 2.50.
            assertEquals("O COPERTO 2 5", c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getString(3));
            assertFalse(c.moveToNext());
        }
    }

    @Test
    public void movingABillOntoAnOccupiedTableAddsItToThatTablesBill() throws Exception {
        // TAV 1 holds 11 + 12 = 23 and TAV 3 holds 15.
        order("TAV 1", 11, 12);
        order("TAV 3", 15);
        GestioneSaleActivity room = room();
        action(room, "TAV 1", "Sposta tavolo");
        tap(room, "TAV 3");
        assertTrue(texts(front(room), new ArrayList<>()).contains("Spostare il tavolo TAV 1 su TAV 3?"));
        // After the move TAV 3 shows 23 + 15 = 38 and TAV 1 is free, so only one table of ten is
        // occupied.
        tap(room, "Sì");
        settle(() -> Screens.front() == null && total(room, "TAV 1").isEmpty());
        assertEquals("", total(room, "TAV 1"));
        assertEquals("38.00 €", total(room, "TAV 3"));
        assertEquals("1 / 10", ((TextView) room.findViewById(R.id.txtNumOccupati)).getText().toString());
    }

    @Test
    public void mergedTablesShowEachOtherAndOpeningEitherOpensTheDestination() throws Exception {
        // TAV 2 holds 15, and TAV 4 is free before the merge.
        order("TAV 2", 15);
        GestioneSaleActivity room = room();
        action(room, "TAV 2", "Unisci tavolo");
        tap(room, "TAV 4");
        // A merged tile's title names the other table too, so both tiles show 15.00 € and tile
        // finds each by its combined title.
        settle(() -> Screens.byText(room.getWindow().getDecorView(), "TAV 2 >> TAV 4") != null);
        assertEquals("15.00 €", total(room, "TAV 4 >> TAV 2"));
        assertEquals("15.00 €", total(room, "TAV 2 >> TAV 4"));

        // Tapping TAV 2's merged tile opens TAV 4, the destination of the merge.
        tile(room, "TAV 2 >> TAV 4").performClick();
        Intent open = shadowOf(room).getNextStartedActivity();
        assertEquals("TAV 4", ((Tavolo) open.getSerializableExtra("SRZ_OBJ_TAVOLO")).getDescrizione());
    }

    @Test
    public void emptyTablesAndMovesOrMergesTheCodeRefuses() throws Exception {
        order("TAV 1", 11);
        order("TAV 2", 12);
        GestioneSaleActivity room = room();
        // Moving a free table is refused as soon as the action is chosen.
        action(room, "TAV 5", "Sposta tavolo");
        assertTrue(texts(front(room), new ArrayList<>()).contains("Impossibile Spostare un tavolo vuoto!"));
        Screens.front().dismiss();
        // Merging a table with itself is refused, and the refusals leave TAV 1's 11.00 untouched.
        action(room, "TAV 1", "Unisci tavolo");
        tap(room, "TAV 1");
        assertTrue(texts(front(room), new ArrayList<>()).contains("Impossibile unire il tavolo con se stesso"));
        Screens.front().dismiss();
        assertEquals("11.00 €", total(room, "TAV 1"));

        // Emptying one table clears only that table: TAV 2 keeps its 12.00.
        action(room, "TAV 1", "Svuota tavolo");
        tap(room, "Si");
        settle(() -> Screens.front() == null && total(room, "TAV 1").isEmpty());
        assertEquals("", total(room, "TAV 1"));
        assertEquals("12.00 €", total(room, "TAV 2"));

        // The toolbar's functions menu offers emptying every table at once, after a confirmation.
        assertTrue(shadowOf(room).clickMenuItem(R.id.action_funzioni));
        tap(room, "Svuota tutti i tavoli");
        tap(room, "Si,procedi");
        settle(() -> Screens.front() == null && total(room, "TAV 2").isEmpty());
        assertEquals("0 / 10", ((TextView) room.findViewById(R.id.txtNumOccupati)).getText().toString());
        // Checks the database as well as the screen, so the movements of TAV 2 are really gone.
        assertFalse(db.containMovimentiTavolo(db.getTavoloById(2)));
    }

    /** From the customer search in front, a new customer with that name, saved. */
    private static void newCustomer(String name, String surname) throws InterruptedException {
        // Waits for the search dialog's add button, then for the new customer form it opens.
        settle(() -> Screens.front() != null && Screens.front().findViewById(R.id.addCustomer) != null);
        Screens.front().findViewById(R.id.addCustomer).performClick();
        settle(() -> Screens.front() != null && Screens.front().findViewById(R.id.nameCustomer) != null);
        settle(20, () -> false); // the form's tabs fill in
        ((TextView) Screens.front().findViewById(R.id.nameCustomer)).setText(name);
        ((TextView) Screens.front().findViewById(R.id.surnameCustomer)).setText(surname);
        // Saving is expected to put the new customer into the dialog that asked for it.
        Screens.front().findViewById(R.id.add_customer_dialog).performClick();
    }

    /** Books a table for today at the time given through the booking dialog; returns its text. */
    private List<String> book(GestioneSaleActivity room, String table, String time) throws Exception {
        // The booking dialog comes from the table's long-press menu.
        action(room, table, "Prenota tavolo");
        settle(() -> Screens.front() != null && Screens.front().findViewById(R.id.btnSearch) != null);
        Dialog booking = Screens.front();
        booking.findViewById(R.id.btnSearch).performClick();
        newCustomer("MARIO", "ROSSI");
        // Waits until the chosen customer's name is filled into the booking dialog.
        settle(() -> ((TextView) booking.findViewById(R.id.descCliente)).length() > 0);
        ((DataTimePicker) booking.findViewById(R.id.ora)).setData(time);
        ((TextView) booking.findViewById(R.id.numPersone)).setText("4");
        booking.findViewById(R.id.prenoConferma).performClick();
        // Stops once the dialog closes or something else, such as a refusal, is shown above it.
        settle(() -> !booking.isShowing() || Screens.front() != booking);
        // Returns the visible texts of whatever is on top, so callers can look for a refusal
        // message.
        return texts(front(room), new ArrayList<>());
    }

    @Test
    public void bookingLandsInTheDbShowsOnTheTableAndSeatsTheCustomer() throws Exception {
        // Local time in the early afternoon, so that a booking at 20:00 is later today.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(13 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
        // With local time at 13:00, 20:00 lies later today and 00:00 lies earlier.
        GestioneSaleActivity room = room();
        book(room, "TAV 5", "20:00");
        // After the booking the table's state must read 4.
        settle(() -> Screens.front() == null && ((Tavolo) tile(room, "TAV 5").getTag()).getStatoTavolo() == 4);
        // A filter of empty strings and zeros is expected to return every booking.
        ArrayList<Booking> stored = db.getAllBookings(new FilterPrenotazione("", "", "", 0, 0));
        assertEquals(1, stored.size());
        assertEquals("ROSSI MARIO", stored.get(0).getRagioneSociale());
        assertEquals("TAV 5", stored.get(0).getTavolo());
        assertEquals("20:00", stored.get(0).getOra());
        // The booking is stored with today's date in the internal format, not the displayed one.
        assertEquals(DateController.internTodayDate(), stored.get(0).getData());
        assertEquals(4, stored.get(0).getNumOfPersone());
        assertEquals(4, ((Tavolo) tile(room, "TAV 5").getTag()).getStatoTavolo());

        // The same table at the same hour is refused; a time already past today too.
        List<String> refused = book(room, "TAV 5", "20:00");
        // The refusal gives the date in the current display pattern and the time of the existing
        // booking.
        assertTrue(refused.toString(), refused.contains("Il tavolo TAV 5 risulta prenotato in data "
                + DateController.getInstance(app).todayCurrentPatternData() + " alle ore 20:00"));
        // Two dismissals close the refusal and the booking dialog underneath it.
        Screens.front().dismiss();
        Screens.front().dismiss();
        // Midnight is before the local 13:00, so a booking for it today lies in the past.
        refused = book(room, "TAV 6", "00:00");
        assertTrue(refused.toString(), refused.contains("Non puoi effettuare una prenotazione con data antecedente alla data odierna"));
        Screens.front().dismiss();
        Screens.front().dismiss();

        // Today's list shows it; a long press seats the customer: booking gone, table opened.
        assertTrue(shadowOf(room).clickMenuItem(R.id.action_elenco_prenotazioni));
        // Waits until the list shows exactly the single booking made above.
        settle(() -> Screens.front() != null && Screens.front().findViewById(R.id.listviewPrenotazioni) != null
                && ((ListView) Screens.front().findViewById(R.id.listviewPrenotazioni)).getChildCount() == 1);
        ListView list = Screens.front().findViewById(R.id.listviewPrenotazioni);
        assertTrue(texts(list, new ArrayList<>()).contains("Sala BANCO Tavolo TAV 5"));
        // The row is selected first; the long press then goes straight to the listener, which
        // offers to seat the customer.
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        tap(room, "Si, prosegui");
        settle(() -> shadowOf(room).peekNextStartedActivity() != null);
        Intent open = shadowOf(room).getNextStartedActivity();
        assertEquals("TAV 5", ((Tavolo) open.getSerializableExtra("SRZ_OBJ_TAVOLO")).getDescrizione());
        // Seating the customer deletes the booking and opens TAV 5.
        assertTrue(db.getAllBookings(new FilterPrenotazione("", "", "", 0, 0)).isEmpty());
    }

    @Test
    public void editingABookingSavesTheCustomerChosenAgain() throws Exception {
        // The offset is 13 minus the current UTC hour, so local time is 13:00 whatever the hour:
        // at 08 UTC the offset is +5, at 20 UTC it is -7, always within the ±18 hours ZoneOffset
        // allows.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(13 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
        GestioneSaleActivity room = room();
        book(room, "TAV 5", "20:00");
        settle(() -> Screens.front() == null);
        assertTrue(shadowOf(room).clickMenuItem(R.id.action_elenco_prenotazioni));
        settle(() -> Screens.front() != null && Screens.front().findViewById(R.id.listviewPrenotazioni) != null
                && ((ListView) Screens.front().findViewById(R.id.listviewPrenotazioni)).getChildCount() == 1);
        ListView list = Screens.front().findViewById(R.id.listviewPrenotazioni);
        // The row must be selected before its edit action opens the booking dialog again.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Screens.front().findViewById(R.id.editItem).performClick();
        settle(() -> Screens.front() != null && Screens.front().findViewById(R.id.prenoConferma) != null);
        Dialog edit = Screens.front();
        edit.findViewById(R.id.btnSearch).performClick();
        newCustomer("LUCA", "BIANCHI");
        // Waits until the dialog shows the new customer as surname then name, the form the stored
        // booking keeps.
        settle(() -> "BIANCHI LUCA".equals(((TextView) edit.findViewById(R.id.descCliente)).getText().toString()));
        ((DataTimePicker) edit.findViewById(R.id.ora)).setData("21:00");
        edit.findViewById(R.id.prenoConferma).performClick();
        settle(() -> !edit.isShowing());
        // The stored booking must carry the customer picked during the edit, not the first one.
        assertEquals("BIANCHI LUCA", db.getAllBookings(new FilterPrenotazione("", "", "", 0, 0)).get(0).getRagioneSociale());
    }

    @Test
    public void preBillPrintsOnThePreBillPrinterAndBlocksMerging() throws Exception {
        // "Termica 80mm" of the pre-bill models, on this machine, as the printers screen saves it.
        db.saveModelPrinter(new ModelPrinter(TypePrinter.PRECONTO, 4, ModelloBasePrinter.TERMICAAXON, "127.0.0.1", "Preconto"));
        // Reloads the cached configuration so it sees the printer model just saved.
        WycashApplication.resetCf(app);
        assertEquals(ModelloBasePrinter.TERMICAAXON, WycashApplication.getCf(app).getModelloPreconto().getModelloBase());
        order("TAV 1", 11, 12);
        File journal = new File(app.getFilesDir(), "stampanti/escpos-127.0.0.1.txt");
        // The width of 42 matches the 42-dash separator lines the regular expression below
        // expects.
        DeviceServer server = new DeviceServer(9100, new EscPosPrinterDevice(journal, 42));
        try {
            GestioneSaleActivity room = room();
            // The toolbar's functions: "Stampa preconto", then the table.
            assertTrue(shadowOf(room).clickMenuItem(R.id.action_funzioni));
            tap(room, "Stampa preconto");
            tap(room, "TAV 1");
            Screens.front().findViewById(R.id.buttonPrintPreconto).performClick(); // PrecontoDialog: covers, copies
            // Waits for the journal to exist, the dialog to close and TAV 1 to reach state 2.
            settle(() -> journal.exists() && Screens.front() == null && ((Tavolo) tile(room, "TAV 1").getTag()).getStatoTavolo() == 2);
            String paper = new String(Files.readAllBytes(journal.toPath()), StandardCharsets.UTF_8);
            // (?s) lets the dots at both ends match line breaks; the middle must contain the table
            // and room lines, a separator, both products with prices 11.00 and 12.00, another
            // separator and TOTALE 23.00.
            assertTrue(paper, paper.matches("(?s).*\nTavolo : TAV 1\nSala : BANCO\n+-{42}\n +PRODOTTO 1 +11\\.00\n +PRODOTTO 2 +12\\.00\n"
                    + "-{42}\nTOTALE +23\\.00\n.*"));
            assertEquals(2, ((Tavolo) tile(room, "TAV 1").getTag()).getStatoTavolo());

            action(room, "TAV 1", "Unisci tavolo");
            // While a table is in pre-bill, merging it is refused.
            assertTrue(texts(front(room), new ArrayList<>()).contains("Impossibile unire il tavolo in fase di preconto"));
        } finally {
            server.stop();
        }
    }

    /** Job 30: a message a waiter sends from the handheld pops up on the dining room in front. */
    @Test
    public void aWaitersMessagePopsUpInTheDiningRoom() throws Exception {
        // Turns on the waiter message notification in the configuration, reloads it, and restarts
        // the services so they run with the new setting.
        db.getWritableDatabase().execSQL("UPDATE tb_configurazione SET notifica_messaggi_camerieri = 1");
        WycashApplication.resetCf(app);
        ActivityController.tryToRestartServices(app, WycashApplication.getAo(app), WycashApplication.getCf(app));
        GestioneSaleActivity room = room();
        try {
            // The request names table 1, room 1 and waiter 1, and carries the text to show.
            JSONObject body = new JSONObject().put("IdTavolo", 1).put("IdSala", 1).put("IdCameriere", 1).put("Messaggio", "Acqua al tavolo 3")
                    .put("StpComande", new JSONArray().put(new JSONObject().put("Id", 0)));
            // The request goes through Handheld.send with its command word first and must answer
            // with Result 0.
            assertEquals(0, new JSONObject(Handheld.send(app, "PRINTMESSAGE_MOBI_REQUEST " + body)).getInt("Result"));
            // The popup is the activity's customPopupMessage field, which stays null until a
            // message arrives.
            settle(() -> room.customPopupMessage != null && room.customPopupMessage.isShowing());
            assertTrue(room.customPopupMessage != null && room.customPopupMessage.isShowing());
            List<String> shown = texts(room.customPopupMessage.getContentView(), new ArrayList<>());
            // The popup must show the text and the sender, looked up as waiter 1.
            assertTrue(shown.toString(), shown.contains("Acqua al tavolo 3") && shown.contains("Messaggio da " + db.getCameriereById(1).getNominativo()));
        } finally {
            // Handheld is stopped in finally, so the next test does not inherit it.
            Handheld.stop();
        }
    }

    /**
     * Job 28: a takeaway order from the dining room's ASPORTO key (date, time, a new customer),
     * its pieces over its time slot's limit when the order is sent: moved to the next slot.
     */
    @Test
    public void takeawayOrderOverItsSlotsLimitMovesToAnotherSlot() throws Exception {
        // Two takeaway slots: 12:00 to 12:59 taking 2 pieces, 13:00 to 14:00 taking 10.
        db.createFasceAsporto(new FasceAsporto(0, "12:00", "12:59", 2));
        db.createFasceAsporto(new FasceAsporto(0, "13:00", "14:00", 10));
        db.getWritableDatabase().execSQL("UPDATE tb_configurazione SET gestione_max_ordinabile = 1"); // pieces per slot
        // Every product counts towards a slot's limit.
        db.getWritableDatabase().execSQL("UPDATE tb_prodotti SET conteggia_max_ordine = 1");
        WycashApplication.resetCf(app);
        GestioneSaleActivity room = room();
        View key = Screens.byText(room.getWindow().getDecorView(), "ASPORTO");
        // The ASPORTO label sits inside a SaleButton, which is the view that takes the long press.
        while (!(key instanceof it.obvedor.wycash.gui.SaleButton)) {
            key = (View) key.getParent();
        }
        // The long press asks for a date and then a time; the date picker is accepted as it is,
        // with today's date.
        key.performLongClick();
        settle(() -> Screens.front() instanceof android.app.DatePickerDialog);
        ((android.app.AlertDialog) Screens.front()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        settle(() -> Screens.front() instanceof android.app.TimePickerDialog);
        ((android.app.TimePickerDialog) Screens.front()).updateTime(12, 30);
        ((android.app.AlertDialog) Screens.front()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // After the date and time, the customer search opens for the new takeaway's customer.
        newCustomer("ANNA", "ROSSI");
        settle(() -> Screens.front() != null && Screens.front().findViewById(R.id.descCliente) != null
                && ((TextView) Screens.front().findViewById(R.id.descCliente)).length() > 0);
        Screens.front().findViewById(R.id.apply).performClick();
        settle(() -> shadowOf(room).peekNextStartedActivity() != null);
        Intent open = shadowOf(room).getNextStartedActivity();
        Tavolo asporto = (Tavolo) open.getSerializableExtra("SRZ_OBJ_TAVOLO");
        // The takeaway opens as a table of type "A" due today at 12:30, the time set in the
        // picker.
        assertEquals("A", asporto.getType());
        assertEquals(DateController.internTodayDate() + " 12:30", asporto.getDataoraConsegna());

        TavoloActivity tavolo = Robolectric.buildActivity(TavoloActivity.class, open).setup().get();
        settle(() -> Screens.byText(tavolo.getWindow().getDecorView(), "CATEGORIA") != null);
        tap(tavolo, "CATEGORIA");
        settle(() -> Screens.byText(tavolo.getWindow().getDecorView(), "PRODOTTO 3") != null);
        tap(tavolo, "PRODOTTO 1");
        tap(tavolo, "PRODOTTO 2");
        tap(tavolo, "PRODOTTO 3");
        // Three pieces are more than the 12:00 slot's limit of 2, so sending the order offers to
        // change the slot.
        tavolo.findViewById(R.id.printComanda).performClick();
        settle(() -> Screens.front() != null);
        // The label is matched exactly as the screen spells it.
        tap(tavolo, "Cambia fasica");
        settle(() -> Screens.front() != null && Screens.byText(front(tavolo), "13:00 - 14:00") != null);
        tap(tavolo, "13:00 - 14:00");
        tap(tavolo, "Sì");
        // The delivery time moves to 13:00, the start of the chosen slot, both in the database and
        // in the screen's thisTavolo.
        assertEquals(DateController.internTodayDate() + " 13:00", db.getTavoloById(asporto.getId()).getDataoraConsegna());
        assertEquals(DateController.internTodayDate() + " 13:00", tavolo.thisTavolo.getDataoraConsegna());
    }

    /** Job 28: the slot chooser shows the pieces of the takeaways already due in each slot. */
    @Test
    public void theSlotChooserCountsThePiecesAlreadyDueInEachSlot() throws Exception {
        // The same two slots, 12:00 to 12:59 taking 2 pieces and 13:00 to 14:00 taking 10.
        db.createFasceAsporto(new FasceAsporto(0, "12:00", "12:59", 2));
        db.createFasceAsporto(new FasceAsporto(0, "13:00", "14:00", 10));
        db.getWritableDatabase().execSQL("UPDATE tb_prodotti SET conteggia_max_ordine = 1");
        String today = DateController.internTodayDate();
        // A takeaway due at 12:30 with one movement of quantity 3, so the 12:00 slot already holds
        // 3 pieces.
        int due = db.newTavoloAsporto(new Tavolo(0, 0, 0, 0, "ASPORTO 1", "A", "", today + " 12:30", 1, null, 0, 1, Tavolo.create1Conto()));
        String now = DateController.internToday();
        db.newMovimentoRisto(new MovimentoRisto(1, 2, 1, cassiere.getId(), 0, 0, 0, due, 0, "P", "PRODOTTO 1", "", 0,
                3, 10, 10, 30, now, now, "", 1, 1, 0, "", 0, "", 0, 0, 0));
        // A second takeaway at 13:30 that is never saved; it only gives the dialog an order and
        // its current slot.
        Tavolo asporto = new Tavolo(0, 0, 0, 0, "ASPORTO 2", "A", "", today + " 13:30", 2, null, 0, 1, Tavolo.create1Conto());
        GestioneSaleActivity room = room();
        new it.obvedor.wycash.dialogs.ChangeFasciaAsportoDialog(room, asporto, db.getFasciaAsportoBy(asporto), 0).show();
        settle(() -> Screens.front() != null && Screens.byText(front(room), "12:00 - 12:59") != null);
        // The 12:00 slot shows 3 pieces due against its limit of 2 as "3 / 2".
        assertNotNull(texts(front(room), new ArrayList<>()).toString(), Screens.byText(front(room), "3 / 2"));
    }

    /** Job 28: with no time slots, a day tapped in the takeaway calendar opens the new takeaway on that day. */
    @Test
    public void takeawayMadeFromACalendarDayIsForThatDay() throws Exception {
        GestioneSaleActivity room = room();
        // Tapping ASPORTO switches the room to the takeaway view, and the toolbar's switch action
        // then shows the calendar.
        tap(room, "ASPORTO");
        ((androidx.appcompat.widget.Toolbar) room.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_switch, 0); // the calendar
        Date tomorrow = DateController.todayAppendsDay(1);
        // The day is looked up by the text the calendar shows, so it is formatted in the current
        // display pattern.
        String shown = DateController.getInstance(app).getCurrentPatternData().format(tomorrow);
        settle(() -> Screens.byText(room.getWindow().getDecorView(), shown) != null);
        tap(room, shown);
        settle(() -> Screens.front() != null && Screens.front().findViewById(R.id.btnSearch) != null);
        // The dialog that opens must name the tapped day.
        assertNotNull(Screens.byText(Screens.dialog(), shown));
        Screens.front().findViewById(R.id.btnSearch).performClick();
        newCustomer("ANNA", "ROSSI");
        settle(() -> Screens.front() != null && Screens.front().findViewById(R.id.descCliente) != null
                && ((TextView) Screens.front().findViewById(R.id.descCliente)).length() > 0);
        Screens.front().findViewById(R.id.apply).performClick();
        settle(() -> shadowOf(room).peekNextStartedActivity() != null);

        Tavolo asporto = (Tavolo) shadowOf(room).getNextStartedActivity().getSerializableExtra("SRZ_OBJ_TAVOLO");
        // The delivery date-time must begin with tomorrow's international date followed by a space
        // and a time.
        assertTrue(asporto.getDataoraConsegna(), asporto.getDataoraConsegna().startsWith(DateController.formatToInternationalData(tomorrow) + " "));
    }

}
