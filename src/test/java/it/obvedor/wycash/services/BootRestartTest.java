package it.obvedor.wycash.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;
import java.util.TreeSet;

import it.obvedor.wycash.BehindLicence;

/**
 * Job 8: BOOT_COMPLETED reaches WycashBootReceiver (manifest), which starts again the services
 * the activation asks for; a service's "restartservice" broadcast reaches Restarter, which starts
 * that service again.
 */
@RunWith(RobolectricTestRunner.class)
public class BootRestartTest {

    private static Set<String> startedServices(Application app) {
        Set<String> started = new TreeSet<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            started.add(intent.getComponent().getShortClassName());
        }
        return started;
    }

    @Test
    public void bootStartsTheServicesOfARestaurantActivation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BehindLicence.prepare(app, true);
        startedServices(app);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        // No remote backups, no Glory drawer, not a 500: those three stay down.
        assertEquals(new TreeSet<>(Set.of(".services.LocalBackupService", ".services.SyncService",
                ".services.TabletService", ".services.TobaccoService")), startedServices(app));
    }

    @Test
    public void aStoppedServiceIsStartedAgain() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(TobaccoService.class).destroy(); // stopped, as the system stops it
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Set.of(".services.TobaccoService"), startedServices(app));
    }
}
