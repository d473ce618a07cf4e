/*
 * Drives the counter's table screen through its navigation drawer, in a landscape 1280x800
 * configuration, and checks the changelog dialog and the update check against what the app shows.
 * The first test turns the network on and starts a server with Network.serve(). It keeps the
 * server in a field so that tearDown stops it whether the test passes or fails. The second test
 * works offline, with changelog rows written through DBHandler before the screen starts. Both
 * tests prepare the licence with BehindLicence.prepare and open TavoloActivity before any drawer
 * action, because the menu lives in that activity's nav_view.
 */
package it.obvedor.wycash.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.models.UpdateAvailable;
import it.obvedor.wycash.models.users.Cassiere;
import standin.ServerStandIn;

/**
 * Job 6, behind the licence: the changelogs dialog lists tb_changelogs (empty: no update was ever
 * offered), and the update check asks the licence host, which refuses (Code 404), so the code's
 * "already up to date" message shows; rows kept there are listed and open their notes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class UpdatesJobTest {
    /**
     * Set only by the first test; in the second it stays null and that null is what tearDown
     * passes to Network.stop.
     */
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
        // performIdentifierAction runs the drawer item's action without opening the drawer; settle
        // is called before the message is read so the dialog raised by the action is in place.
        nav.getMenu().performIdentifierAction(R.id.nav_changelog, 0);
        Screens.settle();
        assertEquals("Nessun changelog trovato!", Screens.message());
        // The empty-list message is closed on the front window before the next drawer action, so
        // the later Screens.message() reads the update check's text and not this one.
        Screens.click(Screens.front().getWindow().getDecorView(), R.id.btndialog);

        nav.getMenu().performIdentifierAction(R.id.nav_licence, 0);
        Screens.settle();
        Screens.click(Screens.front().getWindow().getDecorView(), R.id.btCheckAggiornamenti);
        Screens.tap(Screens.dialog(), "Si, verifica");
        // Polls at most 20 settle rounds and stops as soon as a message shows; if none ever
        // appears the loop ends and the assertion below fails on null.
        for (int i = 0; i < 20 && Screens.message() == null; i++) {
            Screens.settle();
        }
        assertEquals("Disponi già dell'ultimo aggiornamento Wycash", Screens.message());
    }

    /** The changelogs kept in tb_changelogs are listed, one row each, and a row opens its notes. */
    @Test
    public void changelogRowsAreListedAndARowOpensItsNotes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Cassiere cassiere = BehindLicence.prepare(app, false);
        DBHandler db = DBHandler.getInstance(app);
        // newChangelog returns true when the row is stored; the two rows differ in title, version
        // and notes, so the list and the opened dialog can each be matched to one of them.
        assertTrue(db.newChangelog(new UpdateAvailable("Scontrino digitale via email", "3.1.0", "<p>Per email dal pagamento.</p>", "", 0)));
        assertTrue(db.newChangelog(new UpdateAvailable("Configurazione sala", "3.2.0", "<p>Tavoli da un elenco.</p>", "", 0)));
        TavoloActivity tavolo = Screens.start(Screens.fromCounter(TavoloActivity.class, cassiere));
        ((NavigationView) tavolo.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_changelog, 0);
        Screens.settle();
        RecyclerView list = Screens.dialog().findViewById(R.id.listview);
        // getChildCount counts the rows laid out in the RecyclerView, so 2 means both stored
        // changelogs are shown, one row each.
        assertEquals(2, list.getChildCount());
        assertTrue(Screens.shows(list, "Configurazione sala"));

        // Tapping the row by its version text "3.1.0" must open the first changelog: its title
        // goes into titleDialog, and its HTML notes are the data last loaded into the WebView, as
        // read back through the Robolectric shadow.
        Screens.tap(list, "3.1.0");
        assertEquals("Scontrino digitale via email", ((TextView) Screens.dialog().findViewById(R.id.titleDialog)).getText().toString());
        assertEquals("<p>Per email dal pagamento.</p>", shadowOf((WebView) Screens.dialog().findViewById(R.id.webView)).getLastLoadData().data);
    }
}
