/*
 * Generates invoice XML with GenerateXmlWorker, zips chosen file names with SendXmlWorker and
 * removes old files with DeleteFattureWorker. Each asynchronous worker is driven by advancing the
 * main looper until its callback fills an AtomicReference. The zip helper folds the IExportFile
 * callbacks into one string, either a path or "error " plus the message, and settle returns it.
 * NewProcess.forget runs both before and after each test.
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

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipFile;

import it.obvedor.wycash.BehindLicence;
import it.obvedor.wycash.NewProcess;
import it.obvedor.wycash.controllers.FileManagerController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.interfaces.explorer.IExportFile;
import it.obvedor.wycash.interfaces.fatture.ISendFattura;
import it.obvedor.wycash.models.ErroreFatturaItem;
import it.obvedor.wycash.models.ftpa.Fattura;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.workers.ftpa.DeleteFattureWorker;
import it.obvedor.wycash.workers.ftpa.GenerateXmlWorker;
import it.obvedor.wycash.workers.ftpa.SendXmlWorker;

/** Job 60: the chosen invoices' XML files zipped into exportData.zip; a choice without files is refused; DeleteFattureWorker cleans the folder. */
@RunWith(RobolectricTestRunner.class)
public class ExportXmlJobTest {
    /**
     * Both annotations sit on one method, so it runs around every test.
     */
    @Before
    @After
    public void newProcess() throws Exception {
        NewProcess.forget();
    }

    /**
     * Polls up to 500 times. Each round advances the main looper by 20 ms and sleeps 10 ms of real
     * time, so the wait is capped at about 5 s of sleep. It returns null if nothing was set in
     * that time.
     */
    private static String settle(AtomicReference<String> out) throws InterruptedException {
        for (int i = 0; i < 500 && out.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        return out.get();
    }

    private static String zip(FattureActivity screen, String... names) throws InterruptedException {
        AtomicReference<String> out = new AtomicReference<>();
        // The names are copied into a new ArrayList, so the worker gets a modifiable list instead
        // of the fixed-size Arrays.asList view.
        new SendXmlWorker(screen, new ArrayList<>(Arrays.asList(names)), new IExportFile() {
            @Override
            public void completeOperation(String uriTo) {
                out.set(uriTo);
            }

            @Override
            public void errorResult(String message) {
                // Errors get the prefix "error ", so a caller can tell them from a zip path within
                // a single string.
                out.set("error " + message);
            }
        }).execute();
        return settle(out);
    }

    @Test
    public void theTwoInvoicesXmlGoIntoTheZipAndAChoiceWithoutFilesIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("emulated/0");
        Cassiere cassiere = BehindLicence.prepare(app, false);
        // The two invoices are made with the helper of FattureJobTest for the same cashier.
        ArrayList<Fattura> two = new ArrayList<>(Arrays.asList(FattureJobTest.invoice(app, cassiere, 7), FattureJobTest.invoice(app, cassiere, 8)));
        FattureActivity screen = Robolectric.buildActivity(FattureActivity.class, new Intent(app, FattureActivity.class)
                .putExtra("SRZ_OBJ_CASSIERE", cassiere)).setup().get();
        AtomicReference<String> made = new AtomicReference<>();
        new GenerateXmlWorker(screen, two, new ISendFattura() {
            @Override
            public void OperationSuccess(ArrayList<ErroreFatturaItem> errors) {
                // Success is encoded as "ok" plus the error count, and the first error's number
                // and text when there is one, so a failing assertion shows which invoice went
                // wrong.
                made.set("ok " + errors.size() + (errors.isEmpty() ? "" : " " + errors.get(0).getNumero() + " " + errors.get(0).getErrore()));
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
        assertEquals("ok 0", settle(made));
        DBHandler db = DBHandler.getInstance(app);
        // The XML names are read back from the database, which shows that the worker stored them.
        // They must be non-empty and different from each other.
        String a = db.getFatturabyId(two.get(0).getId()).getXMLFilename(), b = db.getFatturabyId(two.get(1).getId()).getXMLFilename();
        assertTrue(a + " " + b, !a.isEmpty() && !b.isEmpty() && !a.equals(b));

        String zip = zip(screen, a, b);
        assertTrue(zip, zip.endsWith("exportData.zip"));
        ArrayList<String> entries = new ArrayList<>();
        // try-with-resources closes the zip even when reading its entries throws.
        try (ZipFile z = new ZipFile(zip)) {
            z.stream().forEach(e -> entries.add(e.getName()));
        }
        // Both lists are sorted, so the comparison ignores the order of entries inside the zip.
        Collections.sort(entries);
        ArrayList<String> expected = new ArrayList<>(Arrays.asList(a, b));
        Collections.sort(expected);
        assertEquals(expected, entries);

        // A name with no file behind it must take the error path and produce this exact message.
        assertEquals("error Nessun file xml trovato!", zip(screen, "IT00000000000_nessuno.xml"));

        // DeleteFattureWorker (no invoicing service): only the XML older than 90 days leaves the folder.
        String dir = FileManagerController.getInstance(app).getFatture();
        // Only the first file is backdated, by 100 days (100 × 24 × 3600 × 1000 = 8,640,000,000
        // ms), which is past the 90-day limit. The 100L keeps this product from overflowing int.
        assertTrue(new File(dir + a).setLastModified(System.currentTimeMillis() - 100L * 24 * 3600 * 1000));
        new DeleteFattureWorker(screen, WycashApplication.getAo(app)).execute();
        // Same bounded polling as settle, but it stops as soon as the backdated file is gone.
        for (int i = 0; i < 500 && new File(dir + a).exists(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // Both existence checks are joined into one string, so a failure shows both values at
        // once.
        assertEquals("false true", new File(dir + a).exists() + " " + new File(dir + b).exists());
    }
}
