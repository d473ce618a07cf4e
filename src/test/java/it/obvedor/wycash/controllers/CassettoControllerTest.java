/*
 * Runs a 12.30 cash payment paid with a 20.00 note through CassettoController.payment on the
 * drawer model set in tb_configurazione. configure writes the model and address, then rereads the
 * configuration to get the drawer object. pay starts the payment task, and finish waits for it and
 * then runs the main looper so the listener gets its result. The listener's fields record what
 * each test checks: the amount paid and the change not paid out, or the error text and whether
 * retry is offered. The tests cover change paid from stock, change that cannot be paid, no model
 * set, and a busy SOAP machine.
 */
package it.obvedor.wycash.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Looper;

import it.brasabex.gloryandroidmodule.GloryCashRegister;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryOccupyRequest;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.database.data.cf.ConfigurationTable;
import it.obvedor.wycash.dialogs.ProgressDialogCassetto;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.drawer.AbstractDrawerConfiguration;
import it.obvedor.wycash.models.drawer.GloryConfiguration;
import it.obvedor.wycash.models.modelli.ModelloCassetto;
import it.obvedor.wycash.workers.drawer.cashmatic.PagamentoCashMatic;
import it.obvedor.wycash.workers.drawer.glory.CheckStatusGlory;
import it.obvedor.wycash.workers.drawer.glory.PagamentoGlory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import standin.CashBox;
import standin.GloryMachine;

/**
 * A cash payment of 12.30 with a 20.00 note through CassettoController on the drawer model that
 * tb_configurazione holds, as the table screen starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class CassettoControllerTest {

    /**
     * Index 0 is the amount paid and index 1 the change not paid out; both start at -1, so a value
     * left there shows CompletePagamento was never called.
     */
    private final double[] completed = {-1, -1};
    private String error;
    private boolean retry;
    private Activity activity;

    /**
     * Each callback only records what it got, so each test checks the outcome after finish.
     */
    private final CassettoController.PagamentoListner listner = new CassettoController.PagamentoListner() {
        @Override
        public void CompletePagamento(double importoPagato, double restoNonErogato) {
            completed[0] = importoPagato;
            completed[1] = restoNonErogato;
        }

        @Override
        public void ErrorPagamento(String message, DialogType type, boolean retry) {
            // The retry flag is kept as well as the message, so a refusal that offers a retry can
            // be told apart.
            error = message;
            CassettoControllerTest.this.retry = retry;
        }

        @Override
        public void CancelPagamento() {
            error = "cancel";
        }

        @Override
        public void CassettoNonPronto() {
            error = "non pronto";
        }

        @Override
        public void ShowPopUpMessage(String message) {
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        CashBox.forget("127.0.0.1");
    }

    /** What the configuration screen saves for a drawer, read back as the app reads it. */
    private AbstractDrawerConfiguration configure(ModelloCassetto modello, String ip) {
        ContentValues cv = new ContentValues();
        cv.put(ConfigurationTable.CL_ID_MODELLO_CASSETTO_AUTOMATICO, modello.getId());
        cv.put(ConfigurationTable.CL_GLORY_IP_ADDRESS, ip);
        cv.put(ConfigurationTable.CL_GLORY_SESSION_USER, "user");
        cv.put(ConfigurationTable.CL_GLORY_SESSION_PASSWORD, "key");
        // The update hits every row with _id above 0, so the model is set whichever configuration
        // row the app reads.
        DBHandler.getInstance(activity).getWritableDatabase().update("tb_configurazione", cv, "_id > 0", null);
        // resetCf rereads the configuration; getDrawer returns the configuration for the model
        // just saved, or, with none set, one that makes payment return null.
        return WycashApplication.resetCf(activity).getDrawer();
    }

    private AsyncTask<?, ?, ?> pay(AbstractDrawerConfiguration drawer) {
        // Price and amount due are both 12.30, with no extra arguments passed.
        return CassettoController.payment(activity, drawer, null,
                new ProgressDialogCassetto(activity, 12.30, 0, false), 12.30, 12.30, listner, null, false);
    }

    private void finish(AsyncTask<?, ?, ?> task) throws Exception {
        // Waits up to 10 s for the background work to finish.
        task.get(10, TimeUnit.SECONDS);
        // onPostExecute is posted to the main looper, so idling it is what calls the listener.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cashMaticGivesTheChangeFromItsInventory() throws Exception {
        CashBox box = CashBox.of("127.0.0.1");
        int recyclerBefore = CashBox.total(box.recycler);
        // A 20.00 note is inserted as 2000 cents before the payment starts.
        box.insert(2000);

        AsyncTask<?, ?, ?> task = pay(configure(ModelloCassetto.CASHMATIC, "127.0.0.1"));
        assertTrue(task instanceof PagamentoCashMatic);
        finish(task);

        assertNull(error);
        assertEquals(20.0, completed[0], 0.001);
        assertEquals(0.0, completed[1], 0.001);
        // The change is 20.00 − 12.30 = 7.70, so the recycler gains 2000 − 770 = 1230 cents.
        assertEquals(recyclerBefore + 2000 - 770, CashBox.total(box.recycler));
    }

    @Test
    public void changeTheMachineCannotGiveIsReportedAsNotPaidOut() throws Exception {
        CashBox box = CashBox.of("127.0.0.1");
        // With toCassette(null) done first, the test expects the whole 7.70 change to be reported
        // as not paid out, while the 20.00 still counts as paid.
        box.toCassette(null);
        box.insert(2000);

        finish(pay(configure(ModelloCassetto.CASHMATIC, "127.0.0.1")));

        assertNull(error);
        assertEquals(20.0, completed[0], 0.001);
        assertEquals(7.70, completed[1], 0.001);
    }

    @Test
    public void withoutAMachineConfiguredThePaymentReportsAnError() {
        // With no model saved, payment starts no task and returns null, and reports the error
        // through the listener instead.
        assertNull(pay(WycashApplication.resetCf(activity).getDrawer()));
        assertEquals("Cassetto automatico non configurato", error);
    }

    @Test
    public void gloryTakesThePaymentOverSoapAndRefusesWhenOccupied() throws Exception {
        // Port 0 lets the system pick a free port, which getPort reads back for the address.
        GloryMachine machine = new GloryMachine(0);
        try {
            GloryConfiguration glory = (GloryConfiguration) configure(ModelloCassetto.GLORY_CI5, "127.0.0.1:" + machine.getPort());
            // the start's status check lets payments through
            finish(new CheckStatusGlory(activity, glory, true).execute());
            int recyclerBefore = CashBox.total(machine.box.recycler);
            machine.box.insert(2000);

            AsyncTask<?, ?, ?> task = pay(glory);
            assertTrue(task instanceof PagamentoGlory);
            finish(task);
            assertNull(error);
            // Same change as with the other model: 2000 in, 770 back, a net 1230 cents in the
            // recycler.
            assertEquals(recyclerBefore + 2000 - 770, CashBox.total(machine.box.recycler));

            // Another client takes the machine over before the second payment.
            GloryCashRegister.getIstance(glory.getIp()).sendData(new GloryOccupyRequest("other-app"));
            finish(pay(glory));
            assertEquals("Il cassetto è occupato da un'altra operazione.\nVuoi riprovare?", error);
            // The busy-machine refusal offers a retry.
            assertTrue(retry);
        } finally {
            // The machine is stopped in finally, so its port is freed even when an assert fails.
            machine.stop();
        }
    }
}
