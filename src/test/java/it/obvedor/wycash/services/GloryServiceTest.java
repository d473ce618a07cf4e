package it.obvedor.wycash.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import it.brasabex.gloryandroidmodule.GloryCashRegister;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryCollectRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryUnLockRequest;
import it.obvedor.wycash.Screens;
import it.obvedor.eventbus.RefreshUIEvent;
import it.obvedor.wycash.BehindLicence;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.CassettoController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.database.data.cf.ConfigurationTable;
import it.obvedor.wycash.dialogs.ProgressDialogCassetto;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.modelli.ModelloCassetto;
import standin.GloryMachine;

/**
 * Job 52: GloryService registers this device for the Glory machine's events; the events the
 * machine pushes on its port (its state, then a payment's status changes and counted pieces) reach
 * the app as RefreshUIEvents (TavoloActivity completes a Glory payment on them), and the first one
 * lets the drawer's payments through.
 */
@RunWith(RobolectricTestRunner.class)
public class GloryServiceTest {
    private final List<Integer> actions = new CopyOnWriteArrayList<>();
    private final double[] paid = {-1};

    @Subscribe
    public void onEvent(RefreshUIEvent event) throws Exception {
        actions.add(new JSONObject(event.getMessage()).getInt("Action"));
    }

    /** A Glory machine stand-in, set as the configuration's automatic drawer of that model. */
    private static GloryMachine useGlory(Activity activity, ModelloCassetto model) throws Exception {
        GloryMachine machine = new GloryMachine(0);
        ContentValues cv = new ContentValues();
        cv.put(ConfigurationTable.CL_ID_MODELLO_CASSETTO_AUTOMATICO, model.getId());
        cv.put(ConfigurationTable.CL_GLORY_IP_ADDRESS, "127.0.0.1:" + machine.getPort());
        cv.put(ConfigurationTable.CL_GLORY_SESSION_USER, "cassa1");
        cv.put(ConfigurationTable.CL_GLORY_SESSION_PASSWORD, "segreta");
        DBHandler.getInstance(activity).getWritableDatabase().update("tb_configurazione", cv, "_id > 0", null);
        WycashApplication.resetCf(activity);
        return machine;
    }

    @Test
    public void theMachinesEventsReachTheAppAndLetThePaymentThrough() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BehindLicence.prepare(activity, false);
        GloryMachine machine = useGlory(activity, ModelloCassetto.GLORY_CI5);
        EventBus.getDefault().register(this);
        ServiceController<GloryService> service = Robolectric.buildService(GloryService.class).create();
        try {
            Thread.sleep(1500); // the service opens its session and registers for events
            machine.pushStatus();
            Screens.waitFor(() -> actions.contains(15));
            Thread.sleep(500); // the first event starts the status check that lets payments through
            shadowOf(Looper.getMainLooper()).idle();

            machine.box.insert(2000);
            AsyncTask<?, ?, ?> task = CassettoController.payment(activity, WycashApplication.getCf(activity).getDrawer(), null,
                    new ProgressDialogCassetto(activity, 12.30, 0, false), 12.30, 12.30, new CassettoController.PagamentoListner() {
                        public void CompletePagamento(double importoPagato, double restoNonErogato) {
                            paid[0] = importoPagato;
                        }
                        public void ErrorPagamento(String message, DialogType type, boolean retry) {
                        }
                        public void CancelPagamento() {
                        }
                        public void CassettoNonPronto() {
                            paid[0] = 0;
                        }
                        public void ShowPopUpMessage(String message) {
                        }
                    }, null, false);
            task.get(10, TimeUnit.SECONDS);
            Screens.waitFor(() -> actions.contains(7));

            // the machine idle, then the change started, counting, the pieces counted, the change paid
            assertTrue(actions.toString(), actions.containsAll(List.of(15, 8, 16, 6, 7)));
            assertEquals("the drawer was ready", -1, paid[0], 0.001);
        } finally {
            EventBus.getDefault().unregister(this);
            service.destroy();
            machine.stop();
        }
    }

    @Test
    public void coinsUnlockedTwiceAskTwiceToVerifyTheirRolls() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BehindLicence.prepare(activity, false);
        GloryMachine machine = useGlory(activity, ModelloCassetto.GLORY_CI10);
        GloryCashRegister glory = GloryCashRegister.getIstance("127.0.0.1:" + machine.getPort());
        EventBus.getDefault().register(this);
        ServiceController<GloryService> service = Robolectric.buildService(GloryService.class).create();
        try {
            Thread.sleep(1500); // the service opens its session and registers for events
            for (int time = 1; time <= 2; time++) {
                glory.sendData(new GloryUnLockRequest("cassa1", 2)); // the coin unit unlocked: its rolls are in doubt
                machine.close();
                final long asked = 2L * time; // the rolls to verify, and the status thread's own refresh
                Screens.waitFor(() -> actions.stream().filter(a -> a == 20).count() >= asked);
                assertTrue("verify requests after unlock " + time + ": " + actions, actions.stream().filter(a -> a == 20).count() >= asked);
                glory.sendData(new GloryCollectRequest("cassa1", 1)); // the collect verifies them
                Thread.sleep(500); // the collect's event stops the status thread
                synchronized (machine.box) {
                    machine.box.recycler.put(100, 10); // a float of coins loaded again
                }
            }
        } finally {
            EventBus.getDefault().unregister(this);
            service.destroy();
            machine.stop();
        }
    }
}
