package it.obvedor.wycash.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;

import it.obvedor.wycash.dialogs.ProgressDialogCassetto;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.FunctionDrawerType;
import it.obvedor.wycash.models.drawer.CashMaticConfiguration;
import it.obvedor.wycash.models.drawer.CimaConfiguration;
import it.obvedor.wycash.models.modelli.ModelloCassetto;
import it.obvedor.wycash.workers.drawer.cashmatic.PagamentoCashMatic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import standin.CashBox;

/**
 * A cash payment through CassettoController on the configured machine model.
 */
@RunWith(RobolectricTestRunner.class)
public class CassettoControllerTest {

    private final double[] completed = {-1, -1};
    private final String[] error = {null};

    private final CassettoController.PagamentoListner listner = new CassettoController.PagamentoListner() {
        @Override
        public void CompletePagamento(double importoPagato, double restoNonErogato) {
            completed[0] = importoPagato;
            completed[1] = restoNonErogato;
        }

        @Override
        public void ErrorPagamento(String message, DialogType type, boolean retry) {
            error[0] = message;
        }

        @Override
        public void CancelPagamento() {
            error[0] = "cancel";
        }

        @Override
        public void CassettoNonPronto() {
            error[0] = "non pronto";
        }

        @Override
        public void ShowPopUpMessage(String message) {
        }
    };

    @Test
    public void cashMaticPaymentOf1230With20GivesChangeFromItsInventory() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CashMaticConfiguration configuration = new CashMaticConfiguration(ModelloCassetto.CASHMATIC, "127.0.0.1", "key",
                FunctionDrawerType.values()[0], false, false, 0);
        CashBox box = CashBox.of("127.0.0.1");
        int recyclerBefore = CashBox.total(box.recycler);
        box.insert(2000);

        AsyncTask<?, ?, ?> task = CassettoController.payment(activity, configuration, null,
                new ProgressDialogCassetto(activity, 12.30, 0, false), 12.30, 12.30, listner, null, false);
        assertTrue(task instanceof PagamentoCashMatic);
        task.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(error[0]);
        assertEquals(20.0, completed[0], 0.001);
        assertEquals(0.0, completed[1], 0.001);
        assertEquals(recyclerBefore + 2000 - 770, CashBox.total(box.recycler));
    }

    @Test
    public void modelWithoutCashWorkerReportsAnError() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CimaConfiguration configuration = new CimaConfiguration(ModelloCassetto.NESSUNO, "127.0.0.1", "app",
                FunctionDrawerType.values()[0], false, false, 0);
        assertNull(CassettoController.payment(activity, configuration, null,
                new ProgressDialogCassetto(activity, 12.30, 0, false), 12.30, 12.30, listner, null, false));
        assertEquals("Cassetto automatico non configurato", error[0]);
    }
}
