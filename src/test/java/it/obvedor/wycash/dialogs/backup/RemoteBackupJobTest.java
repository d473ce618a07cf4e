/*
 * Runs the remote backup flow against the cloud endpoints reachable through Network.serve() and
 * checks both what they store and what a restore brings back. The first test starts
 * RemoteBackupService and polls until CloudEndpoints.latest holds a backup. It then changes a
 * product row and the logo file, and restores images and data from the cloud through the backup
 * dialog and CheckRemoteBackupWorker. Finally it checks that the live database and the logo hold
 * the uploaded values again. The second test works only on the licence database's scheduled tasks,
 * through ScheduledTasksActivity. Both tests prepare the licence with the wycloud and wybackup=2
 * options.
 */
package it.obvedor.wycash.dialogs.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

import it.obvedor.wycash.BehindLicence;
import it.obvedor.wycash.DataDir;
import it.obvedor.wycash.Network;
import it.obvedor.wycash.R;
import it.obvedor.wycash.Screens;
import it.obvedor.wycash.activities.ScheduledTasksActivity;
import it.obvedor.wycash.activities.TavoloActivity;
import it.obvedor.wycash.controllers.FileManagerController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.database.licence.DBLicenceHandler;
import it.obvedor.wycash.models.ItemRemoteBackup;
import it.obvedor.wycash.models.ScheduledTask;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.services.RemoteBackupService;
import it.obvedor.wycash.workers.wybackup.CheckRemoteBackupWorker;
import standin.CloudEndpoints;
import standin.ServerStandIn;

/**
 * Job 70, behind a licence with Wycloud and Wybackup (2 backups a day): at start RemoteBackupService
 * runs the "BACKUP ALL'AVVIO" task, uploading the database copy and the images zip; the cloud
 * restore lists the stored backups and puts the saved data back in place of later changes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class RemoteBackupJobTest {
    /**
     * Started only in the first test; tearDown stops it and also resets the static
     * RemoteBackupService.isAlive, which would otherwise keep its value into the next test run in
     * the same process.
     */
    private ServerStandIn server;

    @After
    public void tearDown() {
        RemoteBackupService.isAlive = false;
        Network.stop(server);
    }

    @Test
    public void startupBackupIsUploadedAndRestored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DataDir.asOnDevice(app);
        Network.online(true);
        server = Network.serve();
        Cassiere cassiere = BehindLicence.prepare(app, false, "wycloud", "wybackup=2");
        Files.write(new File(FileManagerController.getInstance(app).getImage(), "logo.png").toPath(), new byte[]{1, 2, 3});
        // Only create() is called on the built service; the loop below then waits at most 100
        // settle rounds for the first stored backup to show up in CloudEndpoints.latest.
        Robolectric.buildService(RemoteBackupService.class).create();
        CloudEndpoints cloud = CloudEndpoints.latest;
        for (int i = 0; i < 100 && cloud.backups.isEmpty(); i++) {
            Screens.settle();
        }
        // Both maps are looked up under the key "01234567890". Exactly one database backup, whose
        // name ends with "_Avvio Applicazione.wycloud", and exactly one photo entry are expected.
        Map<String, CloudEndpoints.Stored> kept = cloud.backups.get("01234567890");
        assertEquals(1, kept.size());
        assertTrue(kept.keySet().iterator().next().endsWith("_Avvio Applicazione.wycloud"));
        assertEquals(1, cloud.photos.get("01234567890").size());
        RemoteBackupService.isAlive = false;

        // The description is overwritten after the upload, so the final check that ART1 reads
        // "PRODOTTO 1" passes only if the data restore replaced the live database with the
        // uploaded copy.
        DBHandler.getInstance(app).getWritableDatabase().execSQL("UPDATE tb_prodotti SET descrizione = ? WHERE codice = ?", new Object[]{"CAMBIATO", "ART1"});
        TavoloActivity tavolo = Screens.start(Screens.fromCounter(TavoloActivity.class, cassiere));
        // From the drawer, before any category is shown: the only images backup is downloaded and
        // unzipped into the images folder, and the sale screen goes on.
        File logo = new File(FileManagerController.getInstance(app).getImage(), "logo.png");
        // The logo is overwritten with a single byte, so reading back {1, 2, 3} after the images
        // restore shows that the file came from the uploaded zip.
        Files.write(logo.toPath(), new byte[]{9});
        ((com.google.android.material.navigation.NavigationView) tavolo.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.bkpdati, 0);
        Screens.settle();
        Screens.click(Screens.front().getWindow().getDecorView(), R.id.btRipristinaImg);
        // Picks the remote source; the two loops that follow each poll at most 50 settle rounds,
        // first for the Continua button and then for the closing message.
        Screens.tap(Screens.dialog(), "Backup remoto");
        for (int i = 0; i < 50 && !Screens.shows(Screens.dialog(), "Continua"); i++) {
            Screens.settle();
        }
        Screens.tap(Screens.dialog(), "Continua");
        for (int i = 0; i < 50 && Screens.message() == null; i++) {
            Screens.settle();
        }
        assertEquals("Ripristino effettuato correttamente!", Screens.message());
        assertTrue(java.util.Arrays.equals(new byte[]{1, 2, 3}, Files.readAllBytes(logo.toPath())));
        Screens.click(Screens.front().getWindow().getDecorView(), R.id.btndialog);
        // Built and executed directly with the DATI type and an empty callback; its list is read
        // from R.id.list on the front window and must hold exactly one item, the startup backup.
        new CheckRemoteBackupWorker(tavolo, cassiere, ItemRemoteBackup.TypeBackup.DATI, v -> { }).execute();
        Screens.settle();
        RecyclerView list = Screens.front().findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getItemCount());
        Screens.tap(list.getChildAt(0));
        Screens.tap(Screens.dialog(), "Si, ripristina");
        for (int i = 0; i < 50 && Screens.message() == null; i++) {
            Screens.settle();
        }
        assertEquals("Ripristino effettuato correttamente!", Screens.message());
        File live = app.getDatabasePath(app.getString(R.string.databaseName));
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(live.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT descrizione FROM tb_prodotti WHERE codice = ?", new String[]{"ART1"})) {
            assertTrue(c.moveToFirst());
            assertEquals("PRODOTTO 1", c.getString(0));
        }
        // The downloaded copy is removed from the store's download area once restored.
        assertTrue(cloud.tmp.isEmpty());
    }

    /** The scheduled backups' screen: two tasks deleted one after the other, each the one tapped. */
    @Test
    public void eachTappedScheduledBackupIsTheOneDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Cassiere cassiere = BehindLicence.prepare(app, false, "wycloud", "wybackup=2");
        // Besides these two tasks the list also shows BACKUP ALL'AVVIO, which the loop taps first;
        // after it and MATTINA are deleted, only SERA must remain under the BACKUP action.
        DBLicenceHandler.getInstance(app).newScheduledTask(new ScheduledTask(0, "MATTINA", "08", "G", "BACKUP"));
        DBLicenceHandler.getInstance(app).newScheduledTask(new ScheduledTask(0, "SERA", "22", "G", "BACKUP"));
        ScheduledTasksActivity screen = Screens.start(Screens.fromCounter(ScheduledTasksActivity.class, cassiere));
        // Each pass taps a row by its text, picks Elimina in the popup and confirms with Si. Had
        // another row been deleted instead, SERA would not be the one task left.
        for (String task : new String[]{"BACKUP ALL'AVVIO", "MATTINA"}) {
            Screens.tap(screen.findViewById(R.id.listview), task);
            Screens.tap(Screens.popup(), "Elimina");
            Screens.tap(Screens.dialog(), "Si");
        }
        ArrayList<ScheduledTask> left = DBLicenceHandler.getInstance(app).getScheduledTaskByAction("BACKUP");
        assertEquals(1, left.size());
        assertEquals("SERA", left.get(0).getDescrizione());
    }
}
