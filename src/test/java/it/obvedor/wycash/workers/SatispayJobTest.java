/*
 * Drives the Satispay workers against a local server started by Network.serve().
 * AutenticationSatispayWorker turns a token into a key id. CreatePaymentSatispayWorker uses that
 * key id to start a payment, shows its QR code through DisplayController and reports how it ends
 * through a PosController.PagamentoSatis callback. Because the workers are AsyncTasks, settle
 * polls a condition while draining the main looper. Results from worker threads come back through
 * an AtomicReference and a ConcurrentHashMap. Each test relies on the licence, fiscal printer and
 * server set up in setUp.
 */
package it.obvedor.wycash.workers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import it.obvedor.wycash.BehindLicence;
import it.obvedor.wycash.Network;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.DisplayController;
import it.obvedor.wycash.controllers.PosController;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.eletronicpayment.satispay.SatispayItem;
import it.obvedor.wycash.workers.eletronicpayment.satispay.AutenticationSatispayWorker;
import it.obvedor.wycash.workers.eletronicpayment.satispay.CreatePaymentSatispayWorker;
import standin.ServerStandIn;
import standin.SatispayEndpoints;

/**
 * Job 18: the Satispay token gets a key id; a payment made with it shows its QR code and the
 * status poll ends it as the payer answers in the payer's app (the server stand-in's payer part).
 */
@RunWith(RobolectricTestRunner.class)
public class SatispayJobTest {
    private Activity activity;
    private ServerStandIn server;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        BehindLicence.prepare(activity.getApplication(), false);
        BehindLicence.fiscalPrinter(activity.getApplication(), "127.0.0.1");
        Network.online(true);
        server = Network.serve();
    }

    @After
    public void tearDown() {
        Network.stop(server);
    }

    /**
     * This polls at most 1000 rounds of 20 ms, about 20 seconds, and returns silently on timeout.
     * The asserts that follow are what report a failure.
     */
    private static void settle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Returns the key id and the dialog text joined by "|". The key id starts as "", so a refused
     * token gives a result that begins with "|".
     */
    private String authorize(String token) throws InterruptedException {
        AtomicReference<String> keyId = new AtomicReference<>("");
        Dialog before = ShadowDialog.getLatestDialog();
        new AutenticationSatispayWorker(activity, token, keyId::set).execute();
        // Comparing against the dialog shown before ensures the text is read from this worker's
        // own dialog, not from an earlier one.
        settle(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.textDialog) != null);
        return keyId.get() + "|" + ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textDialog)).getText();
    }

    /**
     * The callback records each outcome under the given name. Using THREAD_POOL_EXECUTOR lets two
     * payments poll at the same time, while plain execute() would queue the second behind the
     * first.
     */
    private void pay(String keyId, double total, String name, Map<String, String> outcome) {
        new CreatePaymentSatispayWorker(activity, keyId, total, new CustomProgressDialog(activity), new PosController.PagamentoSatis() {
            public void CompletePagamento(double t, SatispayItem item) { outcome.put(name, "ACCEPTED " + t + " " + item.getStatus()); }
            public void CancelPagamento() { outcome.put(name, "CANCEL"); }
            public void ErrorPagamento(String e, String d, boolean c, boolean u) { outcome.put(name, "ERROR " + e); }
            public void ErroreCheckFiscal(String e) { outcome.put(name, "FISCAL " + e); }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Test
    public void paymentsCloseAsThePayerAcceptsOrRefuses() throws Exception {
        // auth[0] is the key id and auth[1] the dialog text; "\\|" escapes the pipe, which is a
        // regex operator in split.
        String[] auth = authorize("QWE123").split("\\|");
        assertEquals("Operazione avvenuta con successo", auth[1]);

        Map<String, String> outcome = new ConcurrentHashMap<>();
        // the display may still hold a code from an earlier test: wait for this payment's own
        Bitmap before = DisplayController.getInstance().getBitmapQrCode();
        pay(auth[0], 23.00, "first", outcome);
        settle(() -> DisplayController.getInstance().getBitmapQrCode() != before);
        // Comparing by identity detects the new QR code, even if the display already held one.
        Bitmap first = DisplayController.getInstance().getBitmapQrCode();
        assertNotNull("the QR code on the customer display", first);
        pay(auth[0], 7.50, "second", outcome);
        settle(() -> DisplayController.getInstance().getBitmapQrCode() != first);
        // the payers scan the codes: the first accepts, the second refuses
        assertEquals(2300, SatispayEndpoints.payer(true).getLong("amount_unit"));
        assertEquals(750, SatispayEndpoints.payer(false).getLong("amount_unit"));
        settle(() -> outcome.size() == 2);
        // The string holds the callback's total, 23.0, followed by the status of the SatispayItem.
        assertEquals("ACCEPTED 23.0 ACCEPTED", outcome.get("first"));
        assertEquals("CANCEL", outcome.get("second"));
    }

    @Test
    public void refusedTokensAndKeysAreReported() throws Exception {
        // "QW-1" is refused outright, so no key id is set and the result starts with "|".
        assertEquals("|Chiave non valida", authorize("QW-1"));
        // Activating ZXC789 once makes the second request below a repeat of an already activated
        // token.
        authorize("ZXC789");
        assertEquals("|Il token risulta già attivato.", authorize("ZXC789"));

        Map<String, String> outcome = new ConcurrentHashMap<>();
        // A key id the server does not know makes the payment end in ErroreCheckFiscal, which is
        // recorded with the FISCAL prefix.
        pay("key-unknown", 10.00, "unknown", outcome);
        settle(() -> outcome.size() == 1);
        assertEquals("FISCAL Errore nei dati di autenticazione. Contattare l'assistenza!", outcome.get("unknown"));
    }
}
