/*
 * Sends a sample invoice to the invoicing service through a local server, then checks the replies
 * and the invoice state stored after each step. send, remove and the status check each start a
 * worker on the screen and turn its callback into a short string, which settle waits for by
 * advancing the main looper. Each step re-reads the invoice from the database and passes that copy
 * to the worker. state then prints the stored status, progressive number and SDI id, so one string
 * shows what the step changed. The screen field must be set before any of these helpers run, since
 * each worker is given it as its context.
 */
package it.obvedor.wycash.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import it.obvedor.wycash.BehindLicence;
import it.obvedor.wycash.Network;
import it.obvedor.wycash.NewProcess;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.interfaces.fatture.IRemoveFatCoda;
import it.obvedor.wycash.interfaces.fatture.ISendFattura;
import it.obvedor.wycash.models.ErroreFatturaItem;
import it.obvedor.wycash.models.ftpa.Fattura;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.workers.ftpa.CheckStatusFattureCloudWorker;
import it.obvedor.wycash.workers.ftpa.RemoveFromCodaFatturaWorker;
import it.obvedor.wycash.workers.ftpa.SendFatturaToCloudWorker;
import standin.ServerStandIn;

/** Job 59: invoices sent to the invoicing service the licence names (provider 1), its queue and the SDI's verdict. */
@RunWith(RobolectricTestRunner.class)
public class InvoicingJobTest {
    /**
     * Local server answering the invoicing calls; tests change its behaviour by posting to it, and
     * tearDown stops it.
     */
    private ServerStandIn server;
    private FattureActivity screen;

    @Before
    public void setUp() throws Exception {
        // Clears state kept from the previous process on both sides of each test, so no test sees
        // another's leftovers.
        NewProcess.forget();
        Network.online(true);
        server = Network.serve();
    }

    @After
    public void tearDown() throws Exception {
        Network.stop(server);
        NewProcess.forget();
    }

    /**
     * Sends one invoice as a single-item list and returns the outcome string, or null if no
     * callback arrived in time.
     */
    private String send(Fattura f) throws Exception {
        AtomicReference<String> out = new AtomicReference<>();
        new SendFatturaToCloudWorker(screen, new ArrayList<>(Collections.singletonList(f)), callback(out)).execute();
        return settle(out);
    }

    private String remove(Fattura f) throws Exception {
        AtomicReference<String> out = new AtomicReference<>();
        // Removes the invoice from the service's queue with the application's stored credentials;
        // "ok", "error" plus the message or "token" report which callback fired.
        new RemoveFromCodaFatturaWorker(screen, f, WycashApplication.getAo(screen), new IRemoveFatCoda() {
            @Override
            public void Success() {
                out.set("ok");
            }

            @Override
            public void Error(String result) {
                out.set("error " + result);
            }

            @Override
            public void OperationRequestAuthToken() {
                out.set("token");
            }
        }).execute();
        return settle(out);
    }

    /**
     * Encodes each outcome as a prefix plus detail: "ok" and the error count, "error" and the
     * message, "errors" with the count and first message, or "token".
     */
    private static ISendFattura callback(AtomicReference<String> out) {
        return new ISendFattura() {
            @Override
            public void OperationSuccess(ArrayList<ErroreFatturaItem> errors) {
                out.set("ok " + errors.size());
            }

            @Override
            public void OperationError(String error) {
                out.set("error " + error);
            }

            @Override
            public void OperationGenericError(ArrayList<ErroreFatturaItem> errors) {
                out.set("errors " + errors.size() + " " + (errors.isEmpty() ? "" : errors.get(0).getErrore()));
            }

            @Override
            public void OperationRequestAuthToken() {
                out.set("token");
            }
        };
    }

    /**
     * Polls up to 1000 times, each time running 20 ms of main-looper time and sleeping 10 ms so
     * the worker's thread can finish; this gives roughly 10 seconds of real waiting before
     * returning null.
     */
    private static String settle(AtomicReference<String> out) throws InterruptedException {
        for (int i = 0; i < 1000 && out.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        return out.get();
    }

    /**
     * Formats the stored invoice as status|progressive|SDI id; a fresh, unsent invoice shows as
     * "|0|".
     */
    private String state(Fattura f) {
        Fattura now = DBHandler.getInstance(screen).getFatturabyId(f.getId());
        return now.getStatoInvioSdi() + "|" + now.getVrid() + "|" + now.getIdSdi();
    }

    @Test
    public void sentQueuedRemovedSentAgainAndDeliveredThenNoLongerRemovable() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("emulated/0");
        // The "fattura=1" argument selects provider 1 in the licence, so invoices go to this
        // service.
        Cassiere cassiere = BehindLicence.prepare(app, false, "fattura=1");
        Fattura fattura = FattureJobTest.invoice(app, cassiere, 7);
        screen = Robolectric.buildActivity(FattureActivity.class, new Intent(app, FattureActivity.class)
                .putExtra("SRZ_OBJ_CASSIERE", cassiere)).setup().get();

        // No credits at the service: it refuses the invoice (Code 501) and nothing is queued.
        String refused = send(fattura);
        // One error comes back and the stored state is unchanged, so nothing was queued.
        assertTrue(refused, refused.startsWith("errors 1"));
        assertEquals("|0|", state(fattura));
        // Gives the service one credit, so the next send is accepted and queued with progressive
        // 1.
        Network.post("/sdi", "credits 1");
        assertEquals("ok 0", send(DBHandler.getInstance(app).getFatturabyId(fattura.getId())));
        assertEquals("In coda di elaborazione|1|", state(fattura));

        // Taken off the queue before the SDI has it, the credit comes back and it can go again.
        assertEquals("ok", remove(DBHandler.getInstance(app).getFatturabyId(fattura.getId())));
        // After removal the status and progressive are cleared, and the resend takes progressive
        // 2.
        assertEquals("|0|", state(fattura));
        assertEquals("ok 0", send(DBHandler.getInstance(app).getFatturabyId(fattura.getId())));
        assertEquals("In coda di elaborazione|2|", state(fattura));

        // The SDI delivers it: the status check records the receipt and the SDI's id.
        Network.post("/sdi", "RC");
        AtomicReference<String> out = new AtomicReference<>();
        new CheckStatusFattureCloudWorker(screen, new ArrayList<>(Collections.singletonList(DBHandler.getInstance(app).getFatturabyId(fattura.getId()))),
                new ArrayList<>(), callback(out)).execute();
        assertEquals("ok 0", settle(out));
        // The delivery receipt sets the status and stores SDI id 1000, while the progressive stays
        // 2.
        assertEquals("Ricevuta di consegna|2|1000", state(fattura));
        // Once the SDI has it the service refuses to take it off the queue (Code 403).
        assertTrue(remove(DBHandler.getInstance(app).getFatturabyId(fattura.getId())).startsWith("error Non è possibile eliminare"));
        assertEquals("Ricevuta di consegna|2|1000", state(fattura));
    }
}
