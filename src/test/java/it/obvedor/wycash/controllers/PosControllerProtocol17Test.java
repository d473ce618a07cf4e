package it.obvedor.wycash.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import it.brasabex.eletronicpayment.protocol17.PagamentoElettronic17;
import it.brasabex.eletronicpayment.protocol17.Terminal17;
import it.brasabex.eletronicpayment.protocol17.models.EletronicResponse;
import it.obvedor.wycash.eletronicpayment.response.ElettronicPagamentoPosResponse;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.modelli.ModelloPos;
import it.obvedor.wycash.models.pos.EPay17;

/** A card payment through PosController on a Protocol 17 terminal, then that terminal's closure. */
@RunWith(RobolectricTestRunner.class)
public class PosControllerProtocol17Test {

    @Test
    public void approvedPaymentAppearsInTheClosure() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        try (Terminal17 terminal = new Terminal17(0, 100000)) {
            EPay17 pos = new EPay17(1, ModelloPos.PROTOCOLLO_17, "Banco", "127.0.0.1", terminal.getPort(), 1, "CASSA1", "T1", 0);
            AtomicReference<String> outcome = new AtomicReference<>();
            PosController.launchPaymentPos(activity, pos, null, 25.00, new PosController.PagamentoListner() {
                public void CompletePagamento(double total, ElettronicPagamentoPosResponse r) { outcome.set("OK " + total + " " + r.getRicevuta()); }
                public void CancelPagamento() { outcome.set("CANCEL"); }
                public void ErrorPagamento(String e, String d, boolean c, boolean u) { outcome.set("ERROR " + e); }
                public void ErroreCheckFiscal(String e) { outcome.set("FISCAL " + e); }
                public void ConfirmTransactionComplete(double total) { outcome.set("CONFIRM " + total); }
            });
            for (int i = 0; i < 100 && outcome.get() == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(outcome.get(), outcome.get().startsWith("OK 25.0 ") && outcome.get().contains("EUR 25,00"));

            EletronicResponse closure = new PagamentoElettronic17(pos, MainLogger.getInstance(activity)).chiusura(true);
            assertTrue(closure.getRicevutaPOS(), closure.getRicevutaPOS().contains("N.000001 AUT.") && closure.getRicevutaPOS().contains("TOTALE EUR 25,00"));
            assertEquals(0, terminal.getDay().size());
        }
    }
}
