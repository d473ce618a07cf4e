/*
 * Drives PosController.launchPaymentPos against cloud terminals, payment apps opened by a link or
 * for a result, and a soft POS reached over Wi-Fi or Bluetooth. setUp puts Network online and
 * starts a server, which tearDown stops. stored saves a configuration row and reads it back, and
 * pay waits for the listener's single outcome string. For the app paths the test plays the other
 * side itself: it reads the started intent and answers through a callback activity or an activity
 * result.
 */
package it.obvedor.wycash.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import it.obvedor.wycash.Network;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.CompletePaymentActivity;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.eletronicpayment.response.ElettronicPagamentoPosResponse;
import it.obvedor.wycash.models.modelli.ModelloPos;
import it.obvedor.wycash.models.pos.AbstractPosCF;
import it.obvedor.wycash.models.pos.BfFBPayCf;
import it.obvedor.wycash.models.pos.DojoCF;
import it.obvedor.wycash.models.pos.SumUpCf;
import it.obvedor.wycash.models.pos.VivaCf;
import standin.CloudPosEndpoints;
import standin.DeviceServer;
import standin.ServerStandIn;
import standin.SoftPosDevice;

/** Card payments through PosController on the cloud terminals (Dojo, SumUp Solo) and the soft POS (Viva). */
@RunWith(RobolectricTestRunner.class)
public class PosControllerSoftCloudTest {

    private Activity activity;
    private ServerStandIn web;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // serve returns a server handle, kept so tearDown can pass it to Network.stop.
        Network.online(true);
        web = Network.serve();
    }

    @After
    public void tearDown() {
        Network.stop(web);
    }

    /** Stores the terminal as a configuration row and reads it back as the payment screen does. */
    private AbstractPosCF stored(AbstractPosCF pos) {
        DBHandler db = DBHandler.getInstance(activity);
        assertTrue(db.savePosConfiguration(Collections.singletonList(pos)));
        // get(0) is taken to be the row just saved.
        return db.getConfigurationPos().get(0);
    }

    private String pay(AbstractPosCF pos, double total) throws InterruptedException {
        AtomicReference<String> outcome = new AtomicReference<>();
        PosController.launchPaymentPos(activity, pos, null, total, new PosController.PagamentoListner() {
            public void CompletePagamento(double t, ElettronicPagamentoPosResponse r) { outcome.set("OK " + t + " " + r.getRicevuta()); }
            public void CancelPagamento() { outcome.set("CANCEL"); }
            // Unlike the Protocol 17 test, ERROR here carries the second boolean, not the first.
            public void ErrorPagamento(String e, String d, boolean c, boolean p) { outcome.set("ERROR " + e + "|" + d + "|" + p); }
            public void ErroreCheckFiscal(String e) { outcome.set("FISCAL " + e); }
            public void ConfirmTransactionComplete(double t) { outcome.set("CONFIRM " + t); }
        });
        // Waits up to 15 seconds, idling the main looper each round; a timeout gives the string
        // "null".
        for (int i = 0; i < 150 && outcome.get() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return String.valueOf(outcome.get());
    }

    /** The progress dialog the payment screens hand over; the apps' paths close it some seconds later. */
    private it.obvedor.wycash.dialogs.custom.CustomProgressDialog progress() {
        return new it.obvedor.wycash.dialogs.custom.CustomProgressDialog(activity, "Attendere", "Avvio transazione pagamento elettronico ...");
    }

    /** The cardholder at the cloud terminal pays or declines once the payment reaches it. */
    private static void cardholder(boolean pays) {
        // Runs on its own thread because pay blocks the test thread. It retries every 100 ms, for
        // up to 10 seconds, while the endpoint still answers "no payment", that is, until the
        // payment has reached the terminal.
        new Thread(() -> {
            try {
                for (int i = 0; i < 100 && CloudPosEndpoints.cardholder(pays).startsWith("no payment"); i++) {
                    Thread.sleep(100);
                }
            } catch (Exception ignored) {
                // the payment then times out in the test's own wait
            }
        }).start();
    }

    @Test
    public void cloudTerminalsWaitForTheCardholder() throws Exception {
        // Registers terminal 40112233, the same id given to the DojoCF below.
        CloudPosEndpoints.terminal("40112233");
        AbstractPosCF dojo = stored(new DojoCF(0, ModelloPos.DOJO, "DOJO", 1, 0, "a2V5", "tm_40112233", "40112233", "Available", "RS-77"));
        // Started before pay, so the answer comes while pay waits.
        cardholder(true);
        String paid = pay(dojo, 23.00);
        assertTrue(paid, paid.startsWith("OK 23.0 TID 40112233") && paid.contains("IMPORTO EUR 23,00\nTRANSAZIONE ESEGUITA"));
        cardholder(false);
        // A decline comes back with an empty detail and the second boolean false.
        assertEquals("ERROR Il pagamento è stato declinato!||false", pay(dojo, 23.00));

        // a SumUp account with no reader paired starts no payment
        assertEquals("ERROR Nessun dispositivo sumup associato! Associa un nuovo dispositivo e riprova.|null|false",
                pay(new SumUpCf(0, ModelloPos.SUMUP_SOLO, "SUMUP", "sup_sk_1", "MCNOREADER", 1), 23.00));
    }

    @Test
    public void vivaAnswersThroughItsCallbackOrTheSoftPosOverWifi() throws Exception {
        // on this device: the Viva app, opened by its link, answers through the app's callback link
        AtomicReference<String> outcome = new AtomicReference<>();
        // Built with a null device name, 0 as the fifth argument and no address, unlike the Wi-Fi
        // and Bluetooth cases below, which pass 2.
        PosController.launchPaymentPos(activity, new VivaCf(0, ModelloPos.VIVA, "VIVA", null, 0, 1, 1, "M1", 0, "", 0), progress(), 23.00,
                new PosController.PagamentoListner() {
                    public void CompletePagamento(double t, ElettronicPagamentoPosResponse r) { outcome.set("OK " + t); }
                    public void CancelPagamento() { outcome.set("CANCEL"); }
                    public void ErrorPagamento(String e, String d, boolean c, boolean p) { outcome.set("ERROR " + e); }
                    public void ErroreCheckFiscal(String e) { outcome.set("FISCAL " + e); }
                    public void ConfirmTransactionComplete(double t) { outcome.set("CONFIRM " + t); }
                });
        // The intent PosController started carries the request, and 23.00 is asked as 2300 cents.
        Uri request = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("vivapayclient|2300", request.getScheme() + "|" + request.getQueryParameter("amount"));
        // Building the callback activity with the success link is enough: the outcome is read
        // right after, with no wait.
        Robolectric.buildActivity(CompletePaymentActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("mycallbackscheme://result?status=success&message=OK&action=sale&amount=23.00"))).setup();
        assertEquals("OK 23.0", outcome.get());

        // on a soft POS reached over Wi-Fi, which approves up to 50,00
        DeviceServer softPos = new DeviceServer(activity.getResources().getInteger(R.integer.soft_pos), new SoftPosDevice(5000));
        try {
            VivaCf remote = new VivaCf(0, ModelloPos.VIVA, "VIVA", null, 2, 1, 1, "M1", 0, "127.0.0.1", 0);
            String paid = pay(remote, 23.00);
            assertTrue(paid, paid.startsWith("OK 23.0 VIVA SOFT POS") && paid.endsWith("AUT. SP000001\nTRANSAZIONE ESEGUITA"));
            // 79,00 is over the 50,00 limit, so the error carries the decline text and the second
            // boolean true.
            String declined = pay(remote, 79.00);
            assertTrue(declined, declined.startsWith("ERROR Si è verificato un errore durante il pagamento : NEGATA: IMPORTO OLTRE IL LIMITE|")
                    && declined.endsWith("OPERAZIONE NEGATA|true"));
        } finally {
            // Stopped in finally so its port is released even after a failed assertion.
            softPos.stop();
        }
    }

    /** An ordinary price such as 19,99 is asked of the Viva app and of the BF Pay app to the cent. */
    @Test
    public void vivaAndBfPayAreAskedTheWholePriceInCents() throws Exception {
        // 19.99 has no exact binary form, and 19.99 * 100 evaluates just below 1999, so truncating
        // would give 1998; the link must carry 1999.
        PosController.launchPaymentPos(activity, new VivaCf(0, ModelloPos.VIVA, "VIVA", null, 0, 1, 1, "M1", 0, "", 0), progress(), 19.99,
                new PosController.PagamentoListner() {
                    public void CompletePagamento(double t, ElettronicPagamentoPosResponse r) { }
                    public void CancelPagamento() { }
                    public void ErrorPagamento(String e, String d, boolean c, boolean p) { }
                    public void ErroreCheckFiscal(String e) { }
                    public void ConfirmTransactionComplete(double t) { }
                });
        assertEquals("1999", shadowOf(activity).getNextStartedActivity().getData().getQueryParameter("amount"));

        BfFBPayCf bf = new BfFBPayCf(activity, 0, ModelloPos.BF_PAY, "BF", null, 0, 1, 0, "", "api-key-1", "auth-code-1", 0);
        // getUri builds the link directly, without launching a payment, and is given a token
        // first; the amount must again read 1999.
        bf.setJwt("jwt-1");
        assertEquals("1999", Uri.parse(bf.getUri(activity, it.obvedor.wycash.models.pos.SoftPosCF.CallerID.LOCAL, 19.99, 1)).getQueryParameter("amount"));
    }

    @Test
    public void softPosOverBluetoothAnswersOnThePairedPhonesSocket() throws Exception {
        // The name matches the device name passed to the VivaCf below, and the phone is listed
        // among the adapter's bonded devices.
        android.bluetooth.BluetoothDevice phone = org.robolectric.shadows.ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(phone).setName("SOFTPOS BT");
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(phone));
        // the soft POS app on the paired phone, on the RFCOMM socket Robolectric keeps for every device
        android.bluetooth.BluetoothSocket socket = phone.createRfcommSocketToServiceRecord(java.util.UUID.randomUUID());
        new Thread(() -> {
            // The feeder is what the app side reads and the sink is what it writes. SoftPosDevice
            // therefore takes requests from the sink and answers into the feeder, and closing the
            // feeder ends the stream.
            try (java.io.OutputStream out = shadowOf(socket).getInputStreamFeeder()) {
                new SoftPosDevice(5000).serve(shadowOf(socket).getOutputStreamSink(), out);
            } catch (java.io.IOException ignored) {
                // the payment then fails in the test's own wait
            }
        }).start();
        // Uses 2 as the fifth argument, as in the Wi-Fi case, with the paired phone's name and 1
        // in place of 0 further on, and no address.
        String paid = pay(new VivaCf(0, ModelloPos.VIVA, "VIVA", "SOFTPOS BT", 2, 1, 1, "M1", 1, "", 0), 23.00);
        assertTrue(paid, paid.startsWith("OK 23.0 VIVA SOFT POS") && paid.endsWith("TRANSAZIONE ESEGUITA"));
    }

    @Test
    public void bfPayAnswersTheCounterWithItsResult() throws Exception {
        android.app.Application app = activity.getApplication();
        // The licence is prepared and the counter screen is opened with a table and a cashier, so
        // the payment starts from a screen that can receive activity results.
        it.obvedor.wycash.BehindLicence.prepare(app, false);
        Intent counter = new Intent(app, it.obvedor.wycash.activities.TavoloActivity.class)
                .putExtra("SRZ_OBJ_TAVOLO", it.obvedor.wycash.models.risto.Tavolo.createBanco())
                .putExtra("SRZ_OBJ_CASSIERE", it.obvedor.wycash.BehindLicence.cashier(app, "MARIO", "1234"));
        // activity now points to the counter screen, so progress() and the result below belong to
        // it.
        activity = Robolectric.buildActivity(it.obvedor.wycash.activities.TavoloActivity.class, counter).setup().get();
        // started on this device, the BF Pay app is asked for a result; its answer comes back to the counter
        BfFBPayCf bf = new BfFBPayCf(activity, 0, ModelloPos.BF_PAY, "BF", null, 0, 1, 0, "", "api-key-1", "auth-code-1", 0);
        AtomicReference<String> outcome = new AtomicReference<>();
        PosController.launchPaymentPos(activity, bf, progress(), 23.00, new PosController.PagamentoListner() {
            public void CompletePagamento(double t, ElettronicPagamentoPosResponse r) { outcome.set("OK " + t + " " + r.getRicevuta()); }
            public void CancelPagamento() { outcome.set("CANCEL"); }
            public void ErrorPagamento(String e, String d, boolean c, boolean p) { outcome.set("ERROR " + e); }
            public void ErroreCheckFiscal(String e) { outcome.set("FISCAL " + e); }
            public void ConfirmTransactionComplete(double t) { outcome.set("CONFIRM " + t); }
        });
        org.robolectric.shadows.ShadowActivity.IntentForResult request = null;
        // Polls for up to 5 seconds, since the request may be started after launchPaymentPos
        // returns; null means nothing has been started yet.
        for (int i = 0; i < 50 && request == null; i++) {
            Thread.sleep(100);
            request = shadowOf(activity).getNextStartedActivityForResult();
        }
        // The request carries the amount in cents, 2300 for 23.00.
        assertEquals("fabrickpos|2300", request.intent.getData().getScheme() + "|" + request.intent.getData().getQueryParameter("amount"));
        // A successful answer: status and error code "0", a transaction number, and the amount as
        // a long in cents.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("Status", "0").putExtra("ErrorCode", "0").putExtra("Stan", "000123").putExtra("Amount", 2300L));
        // Idling runs the result handling posted on the main looper before the outcome is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The receipt must include the Stan field and its value.
        assertTrue(outcome.get(), outcome.get().startsWith("OK 23.0 ") && outcome.get().contains("Stan") && outcome.get().contains("000123"));
    }
}
