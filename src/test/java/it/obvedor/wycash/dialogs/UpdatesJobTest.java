package it.obvedor.wycash.dialogs;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import it.obvedor.wycash.BehindLicence;
import it.obvedor.wycash.Network;
import it.obvedor.wycash.R;
import it.obvedor.wycash.Screens;
import it.obvedor.wycash.activities.TavoloActivity;
import it.obvedor.wycash.models.users.Cassiere;
import standin.ServerStandIn;

/**
 * Job 6, behind the licence: the changelogs dialog lists tb_changelogs (empty: no update was ever
 * offered), and the update check asks the licence host, which refuses (Code 404), so the code's
 * "already up to date" message shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class UpdatesJobTest {
    private ServerStandIn server;

    @After
    public void tearDown() {
        Network.stop(server);
    }

    @Test
    public void changelogsAndRefusedUpdateCheck() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Network.online(true);
        server = Network.serve();
        Cassiere cassiere = BehindLicence.prepare(app, false);
        TavoloActivity tavolo = Screens.start(Screens.fromCounter(TavoloActivity.class, cassiere));
        NavigationView nav = tavolo.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_changelog, 0);
        Screens.settle();
        assertEquals("Nessun changelog trovato!", Screens.message());
        Screens.click(Screens.front().getWindow().getDecorView(), R.id.btndialog);

        nav.getMenu().performIdentifierAction(R.id.nav_licence, 0);
        Screens.settle();
        Screens.click(Screens.front().getWindow().getDecorView(), R.id.btCheckAggiornamenti);
        Screens.tap(Screens.dialog(), "Si, verifica");
        for (int i = 0; i < 20 && Screens.message() == null; i++) {
            Screens.settle();
        }
        assertEquals("Disponi già dell'ultimo aggiornamento Wycash", Screens.message());
    }
}
