/*
 * Saves a sale and its invoice straight into the DBHandler database through the static invoice
 * helper, then checks them under Robolectric. Each test either runs a background worker and pumps
 * the main looper until its ISendFattura callback fires, or opens FattureActivity and drives its
 * list, dialogs and fragments before reading the database back. Each test prepares its cashier
 * with BehindLicence.prepare, and invoice numbers the invoice 7 in series FD. chooseFirstInvoice
 * and texts are the shared helpers for laying out the RecyclerView and reading what it shows.
 */
package it.obvedor.wycash.activities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.BehindLicence;
import it.obvedor.wycash.Network;
import it.obvedor.wycash.NewProcess;
import it.obvedor.wycash.R;
import it.obvedor.wycash.Screens;
import it.obvedor.wycash.controllers.FileManagerController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.interfaces.fatture.ISendFattura;
import it.obvedor.wycash.message.MessageFatturaS;
import it.obvedor.wycash.models.ErroreFatturaItem;
import it.obvedor.wycash.models.customer.Cliente;
import it.obvedor.wycash.models.ftpa.FTPAData;
import it.obvedor.wycash.models.ftpa.Fattura;
import it.obvedor.wycash.models.ftpa.RiferimentoOrdineFattura;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.models.vendita.VenbanRow;
import it.obvedor.wycash.workers.ftpa.CheckStatusFattureCloudWorker;
import it.obvedor.wycash.workers.ftpa.GenerateXmlWorker;

/** An invoice saved at payment, listed by the invoices screen, and its FatturaPA XML. */
@RunWith(RobolectricTestRunner.class)
public class FattureJobTest {
    @Before
    @After
    public void newProcess() throws Exception {
        NewProcess.forget();
    }

    @Test
    public void theInvoiceIsListedAndItsXmlCarriesTheDateAsFatturaPAWantsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registers an external storage directory with the shadow environment before any code in
        // the test asks for one.
        ShadowEnvironment.addExternalDir("emulated/0");
        Cassiere cassiere = BehindLicence.prepare(app, false);
        DBHandler db = DBHandler.getInstance(app);
        // Number 7 is what the list, the credit note reference and the XML are later checked for.
        Fattura fattura = invoice(app, cassiere, 7);

        FattureActivity screen = Robolectric.buildActivity(FattureActivity.class, new Intent(app, FattureActivity.class)
                .putExtra("SRZ_OBJ_CASSIERE", cassiere)).setup().get();
        AtomicBoolean generated = new AtomicBoolean();
        // Only a success callback with an empty error list sets the flag, so an error from any of
        // the other three callbacks leaves it false and fails the assertTrue below.
        new GenerateXmlWorker(screen, new ArrayList<>(Collections.singletonList(fattura)), new ISendFattura() {
            @Override
            public void OperationSuccess(ArrayList<ErroreFatturaItem> errors) {
                generated.set(errors.isEmpty());
            }

            @Override
            public void OperationError(String error) {
            }

            @Override
            public void OperationGenericError(ArrayList<ErroreFatturaItem> errors) {
            }

            @Override
            public void OperationRequestAuthToken() {
            }
        }).execute();
        // Waits up to 500 rounds, each idling the main looper and then sleeping 20 ms, so
        // callbacks posted to the main thread run; the loop stops as soon as the flag is set.
        for (int i = 0; i < 500 && !generated.get(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(generated.get());

        RecyclerView list = screen.findViewById(R.id.listView);
        shadowOf(Looper.getMainLooper()).idle();
        // The RecyclerView creates no child rows until it is measured and laid out; without these
        // two calls texts would return an empty string.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        String shown = texts(list);
        // The shown text is the assertion message, so a failure prints everything the list shows;
        // "22" is the amount, 2 × 11.00.
        assertTrue(shown, shown.contains("7"));
        assertTrue(shown, shown.contains("22"));

        // The invoice is read again by id because the XML file name is looked up after the worker
        // ran, not taken from the object loaded before generation.
        String xml = new String(Files.readAllBytes(new File(FileManagerController.getInstance(app).getFatture() + db.getFatturabyId(fattura.getId()).getXMLFilename()).toPath()), StandardCharsets.UTF_8);
        // invoice stores the date through toItalianPatternData, yet the XML must carry it in the
        // internTodayDate form.
        assertTrue(xml, xml.contains("<Data>" + DateController.internTodayDate() + "</Data>"));
        assertTrue(xml, xml.contains("<Numero>7/FD</Numero>"));
    }

    /**
     * A sale of 2 x PRODOTTO 1 at 11.00 (VAT 10%), invoiced as number NUMERO/FD to a company (the
     * first call adds it), as the payment dialog saves it. Returns the invoice as the DB holds it.
     */
    public static Fattura invoice(Application app, Cassiere cassiere, int numero) throws Exception {
        // Writes the customer, the sale, its single row and the invoice in that order, because
        // each later record needs an id returned by an earlier insert.
        DBHandler db = DBHandler.getInstance(app);
        Cliente cliente = new Cliente(0, 109, "CLIENTE DI PROVA SRL", "VIA MILANO 2", "20100", "MI", "MILANO", "", "", "09876543210", "09876543210",
                "", "", 2, "", "ABC1234", "", "", new ArrayList<>(), false, 0, 0, new ArrayList<>());
        // Whatever customer holds id 1 takes the invoice, so the company is inserted only when id
        // 1 is still free and later calls reuse it.
        long idCliente = db.getClienteById(1) != null ? 1 : db.newCliente(cliente, cassiere);
        String now = DateController.internToday();
        // A sale with total 22.0 and document type "FT", dated now, for the customer chosen above.
        Venban venban = new Venban(1, 0, 0, 1, 22.0, 0, 0, 0, 0, 0, 0, 0, 0, 0, cassiere.getId(), now, "", now, now, 2, 22.0, 1, 1, "FT", "",
                0, 1, idCliente, 0, 0, 0, "", 0, 0, 0, new ArrayList<>(), false, "", 0);
        long idVenban = db.newVenban(venban);
        // One row of quantity 2 at a unit price of 11.0, total 22.0, so the row agrees with the
        // sale total: 2 × 11.0 = 22.0.
        db.newVenbanRowAndUpdateRef(new VenbanRow(idVenban, "VE", 1, 2, 1, 1, cassiere.getId(), "", now, now, 0, 2, 11.0, 11.0, 22.0,
                "PRODOTTO 1", "PRODOTTO 1", 0, 1, "", 0, "", 0, 0, 0, 0, 0, 0));
        // The invoice carries series "FD", the given number and amount 22.0, and pays with the
        // first entry of getPagamentiFtpa.
        Fattura fattura = new Fattura(1, cassiere.getId(), 0, 1, 0, 0, numero, idCliente, idVenban, "FD", DateController.toItalianPatternData(DateController.internTodayDate()),
                new JSONArray().toString(), "", "", "", "", "", 22.0, db.getPagamentiFtpa().get(0), 22.0, false,
                new FTPAData("", "", null, new RiferimentoOrdineFattura("", "")), "", 0, 0L, null);
        // newFattura returns the new id, so the caller gets the invoice as stored rather than the
        // object built here.
        return db.getFatturabyId(db.newFattura(fattura));
    }

    /** Job 59: checking the state of an invoice not yet sent says to send it first, as with the first provider. */
    @Test
    public void checkingAnInvoiceNotYetSentSaysToSendItFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("emulated/0");
        // The extra "fattura=2" argument changes how the licence is prepared for this test.
        Cassiere cassiere = BehindLicence.prepare(app, false, "fattura=2");
        Network.online(true);
        Fattura fattura = invoice(app, cassiere, 7);

        FattureActivity screen = Robolectric.buildActivity(FattureActivity.class, new Intent(app, FattureActivity.class)
                .putExtra("SRZ_OBJ_CASSIERE", cassiere)).setup().get();
        AtomicReference<String> outcome = new AtomicReference<>();
        // Each callback turns its outcome into a string, so the single assertion below tells which
        // path the worker took.
        new CheckStatusFattureCloudWorker(screen, new ArrayList<>(Collections.singletonList(fattura)), new ArrayList<>(), new ISendFattura() {
            @Override
            public void OperationSuccess(ArrayList<ErroreFatturaItem> errors) {
                outcome.set("success, errors " + errors.size());
            }

            @Override
            public void OperationError(String error) {
                outcome.set(error);
            }

            @Override
            public void OperationGenericError(ArrayList<ErroreFatturaItem> errors) {
                outcome.set("generic error, errors " + errors.size());
            }

            @Override
            public void OperationRequestAuthToken() {
                outcome.set("token");
            }
        }).execute();
        for (int i = 0; i < 500 && outcome.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Only OperationError stores the message unchanged, so a match means the worker refused
        // with the NOT_UPDATED message.
        assertEquals(new MessageFatturaS().traduceMessage(MessageFatturaS.NOT_UPDATED), outcome.get());
    }

    /** Job 58: a credit note from the chosen invoice takes the next number of the credit note series and points at it. */
    @Test
    public void theCreditNoteTakesTheNextNumberOfItsSeriesAndRefersToTheInvoice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("emulated/0");
        Cassiere cassiere = BehindLicence.prepare(app, false);
        DBHandler db = DBHandler.getInstance(app);
        Fattura fattura = invoice(app, cassiere, 7);
        // Sets the counter of series "N" for this year to 4, so the credit note must take number 5
        // and leave the counter at 5.
        db.insertContatoreFattura(4, String.valueOf(DateController.currentYear()), "N");
        FattureActivity screen = chooseFirstInvoice(app, cassiere);
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.notaCredito).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog note = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The dialog's note text has to open with the reference to invoice 7/FD before the note is
        // applied.
        assertTrue(((TextView) note.findViewById(R.id.textNote)).getText().toString().startsWith("Rif. Fattura Num : 7/FD"));
        note.findViewById(R.id.apply).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The credit note is expected to be the row inserted right after the invoice, one id
        // higher.
        Fattura credit = db.getFatturabyId(fattura.getId() + 1);
        // Joins number/series, the credit note flag, the referenced invoice id and the amount into
        // one string, so a single failure message shows every field.
        assertEquals("5/N|1|" + fattura.getId() + "|22.0", credit.getNumeroFattura() + "/" + credit.getSerieFattura() + "|" + credit.getNotaCredito() + "|" + credit.getRefNotaCredito() + "|" + credit.getImporto());
        assertEquals(5, db.getContatoreFattura("N").getContatore());
        assertEquals(1, db.getNoteFattura(credit.getId()).size());
    }

    /** Job 58: an invoice of a public administration, edited and saved, keeps the reference chosen for it. */
    @Test
    public void theEditedInvoiceOfAPublicAdministrationKeepsItsReference() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("emulated/0");
        Cassiere cassiere = BehindLicence.prepare(app, false);
        DBHandler db = DBHandler.getInstance(app);
        ArrayList<it.obvedor.wycash.models.customer.RiferimentoAmministrativo> riferimenti = new ArrayList<>();
        riferimenti.add(new it.obvedor.wycash.models.customer.RiferimentoAmministrativo("UFFICIO ACQUISTI", "UFF1", true));
        // Customer whose only administrative reference, "UFF1", is the one flagged true.
        db.newCliente(new Cliente(0, 109, "COMUNE DI PROVA", "VIA ROMA 1", "20100", "MI", "MILANO", "", "", "01234567890", "01234567890",
                "", "", 4, "", "UFABCD", "", "", riferimenti, false, 0, 0, new ArrayList<>()), cassiere);
        Fattura fattura = invoice(app, cassiere, 7);
        // Puts the "FD" counter for this year at 7, the number the invoice already has.
        db.insertContatoreFattura(7, String.valueOf(DateController.currentYear()), "FD");
        FattureActivity screen = chooseFirstInvoice(app, cassiere);
        screen.findViewById(R.id.modificaFattura).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Saves through the save button of the first fragment the edit action put on screen.
        screen.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.btSalva).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Reads the column straight from tb_fatture, so the check sees the stored value and not
        // one rebuilt by the model class.
        try (android.database.Cursor c = db.getReadableDatabase().rawQuery("SELECT riferimento_amministrativo FROM tb_fatture WHERE _id = ?", new String[]{String.valueOf(fattura.getId())})) {
            c.moveToFirst();
            assertEquals("UFF1", c.getString(0));
        }
    }

    /** Back from the invoices screen, with nothing left to send, opens the screen it came from once. */
    @Test
    public void backOpensThePreviousScreenOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FattureActivity screen = Screens.start(Screens.fromCounter(FattureActivity.class, Screens.behindLicence()));
        while (shadowOf(app).getNextStartedActivity() != null) ;
        // Sends both key down and key up of back, as a real key press does.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one start: the first read finds an intent and the second finds the queue empty.
        assertNotNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Opens the invoices screen, waits for its list and taps the first invoice. */
    private static FattureActivity chooseFirstInvoice(Application app, Cassiere cassiere) throws InterruptedException {
        FattureActivity screen = Robolectric.buildActivity(FattureActivity.class, new Intent(app, FattureActivity.class)
                .putExtra("SRZ_OBJ_CASSIERE", cassiere)).setup().get();
        RecyclerView list = screen.findViewById(R.id.listView);
        // Waits up to 100 rounds, advancing the looper 20 ms each, until the adapter has at least
        // one invoice.
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // Layout makes the rows exist as children; getChildAt(0) below would be null before it.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(0).findViewById(R.id.rowItem).performClick();
        return screen;
    }

    /**
     * Walks the tree depth first and appends each TextView's text followed by "|"; a view that is
     * neither a TextView nor a ViewGroup adds nothing.
     */
    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }
}
