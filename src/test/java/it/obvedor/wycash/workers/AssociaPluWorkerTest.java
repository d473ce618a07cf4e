/*
 * Checks that AssociaPluWorker both stores the PLU keys it is given and sends them to a scale
 * listening at the address and port of the scale record in DBHandler. The test saves that record
 * first, then runs the worker as an AsyncTask. It polls the task's status while draining the main
 * looper, and finally compares what the scale received with what the database holds.
 */
package it.obvedor.wycash.workers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import it.brasabex.helmac.ScaleDevice;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.models.TastoPlu;
import it.obvedor.wycash.models.modelli.ModelBilancia;

/** The PLU keys the cashier lays out are stored and put on the Helmac scale's keys. */
@RunWith(RobolectricTestRunner.class)
public class AssociaPluWorkerTest {

    @Test
    public void keysAreSavedAndSentToTheScale() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DBHandler db = DBHandler.getInstance(activity);
        ScaleDevice scale = ScaleDevice.at("127.0.0.1", 5001, 3000);
        // The saved scale must carry the same address and port as the ScaleDevice above, because
        // the worker takes its target from db.getBilancia().
        assertTrue(db.saveModelBilancia(new ModelBilancia(0, 1, "127.0.0.1", 5001, "Banco frutta")));

        // The middle key is blank on purpose, to see how an empty slot between two real keys is
        // handled.
        ArrayList<TastoPlu> keys = new ArrayList<>(Arrays.asList(
                new TastoPlu(1, "MELE", "12", 0), new TastoPlu(0, "", "", 1), new TastoPlu(2, "PERE", "7", 2)));
        AssociaPluWorker worker = new AssociaPluWorker(db.getBilancia(), activity, keys);
        worker.execute();
        // This waits at most 100 rounds of 50 ms, about 5 seconds. Idling the main looper each
        // round lets the task's main-thread callbacks run, so the status can reach FINISHED.
        for (int i = 0; i < 100 && worker.getStatus() != AsyncTask.Status.FINISHED; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The blank key is sent as an empty entry, so PERE's code "7" stays in the third position
        // instead of moving up to the second.
        assertEquals(Arrays.asList("12", "", "7"), scale.getKeys());
        assertEquals(3, db.getTastiPlu().size());
        assertEquals("PERE", db.getTastiPlu().get(2).getDescrizione());
    }
}
