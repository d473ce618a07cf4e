/*
 * Starts the remote backup service offline and checks that its stored error reaches the counter
 * screen's toolbar alert and the dialog behind it. The test then goes online, runs the service
 * again, and expects the error list emptied and the alert hidden. The second test stores a backup
 * task for the current hour and runs the service offline. It waits for the service log to record
 * the hour's no-connection line, then expects the error to stay listed. Both tests use on-device
 * data directories, a local server and licences with the cloud and backup modules.
 */
package it.obvedor.wycash.dialogs;

import static it.obvedor.wycash.Screens.shows;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.BehindLicence;
import it.obvedor.wycash.DataDir;
import it.obvedor.wycash.Network;
import it.obvedor.wycash.R;
import it.obvedor.wycash.Screens;
import it.obvedor.wycash.activities.TavoloActivity;
import it.obvedor.wycash.controllers.FileManagerController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.database.licence.DBLicenceHandler;
import it.obvedor.wycash.loggers.RemoteBackupServiceLogger;
import it.obvedor.wycash.models.ScheduledTask;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.services.RemoteBackupService;
import standin.ServerStandIn;

/**
 * Job 73: the startup remote backup without a connection stores its error, which the counter's
 * alert item shows in ShowErrorServiceDialog; the next backup that reaches the cloud clears it and
 * the item hides.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ServiceErrorsJobTest {
    private ServerStandIn server;

    @After
    public void tearDown() {
        // Static flag, cleared so it does not carry into the next test.
        RemoteBackupService.isAlive = false;
        Network.stop(server);
        // Restored because both tests switch the network off.
        Network.online(true);
    }

    @Test
    public void aFailedBackupIsListedAndClearedByTheNextOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DataDir.asOnDevice(app);
        server = Network.serve();
        Cassiere cassiere = BehindLicence.prepare(app, false, "wycloud", "wybackup=2");
        Network.online(false);
        Robolectric.buildService(RemoteBackupService.class).create();
        // Polls up to 50 settle rounds until the backup's error is stored.
        for (int i = 0; i < 50 && WycashController.getErrorToShow(app).isEmpty(); i++) {
            Screens.settle();
        }
        TavoloActivity tavolo = Screens.start(Screens.fromCounter(TavoloActivity.class, cassiere));
        // The same menu object is checked again after the second backup.
        android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) tavolo.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.item_alert_show).isVisible());
        shadowOf(tavolo).clickMenuItem(R.id.item_alert_show);
        Screens.settle();
        String shown = " : Non è stato possibile effettuare un backup remoto";
        // Each dialog line is the error's last update time followed by the fixed text, taken here
        // from the same stored error.
        assertTrue(shows(Screens.dialog(), WycashController.getErrorToShow(app).get(0).getLastUpdate() + shown));

        Network.online(true);
        // A second service run, now online, is expected to clear the error.
        Robolectric.buildService(RemoteBackupService.class).create();
        // Up to 100 rounds for the error list to empty.
        for (int i = 0; i < 100 && !WycashController.getErrorToShow(app).isEmpty(); i++) {
            Screens.settle();
        }
        assertFalse(menu.findItem(R.id.item_alert_show).isVisible());
    }

    @Test
    public void aFailedHourlyBackupStaysListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DataDir.asOnDevice(app);
        server = Network.serve();
        BehindLicence.prepare(app, false, "wycloud", "wybackup=2");
        // A backup task in this hour's slot, as ScheduledTaskDialog stores it.
        String hour = DateController.todayFile("HH");
        DBLicenceHandler.getInstance(app).newScheduledTask(new ScheduledTask(0, "BACKUP", hour, "G", "BACKUP"));
        Network.online(false);
        Robolectric.buildService(RemoteBackupService.class).create();
        // The service's log file in the log directory, where the hour's result is written.
        File log = new File(FileManagerController.getInstance(app).getLog() + RemoteBackupServiceLogger.LOG_FILE);
        String failed = "FASCIA ORARIA " + hour + " -  NON SI DISPONE DELLA CONNESSIONE";
        // Existence is checked first because Files.readString throws on a missing file.
        for (int i = 0; i < 50 && !(log.exists() && Files.readString(log.toPath()).contains(failed)); i++) {
            Screens.settle();
        }
        assertTrue(Files.readString(log.toPath()).contains(failed));
        // One more settle after the log line so work still pending runs before the error list is
        // checked.
        Screens.settle();
        // The hour's backup found no connection: its error stays listed until a backup succeeds.
        assertFalse(WycashController.getErrorToShow(app).isEmpty());
    }
}
