/*
 * Opens the licence dialog from the counter screen's navigation drawer after BehindLicence has set
 * up an activation. One test checks the shop name and VAT number shown and counts one tile per
 * enabled module. The other walks the setup change: a wrong password gives an error and the
 * accepted one opens the type choice. Choosing restaurant is saved in the licence database, and
 * closing the licence dialog starts the splash screen. firstField finds the password box without
 * relying on its id.
 */
package it.obvedor.wycash.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.obvedor.wycash.BehindLicence;
import it.obvedor.wycash.NewProcess;
import it.obvedor.wycash.R;
import it.obvedor.wycash.Screens;
import it.obvedor.wycash.activities.TavoloActivity;
import it.obvedor.wycash.models.users.Cassiere;

/**
 * Job 4: the drawer's licence item shows the stored activation and a tile for each add-on module;
 * the installation type changes only behind the code's own password, in the licence database.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceDialogTest {
    @After
    public void tearDown() throws Exception {
        NewProcess.forget();
    }

    @Test
    public void theDrawersLicenceItemShowsTheActivationAndItsModules() throws Exception {
        NewProcess.forget();
        // Three module names are passed, and three tiles are expected.
        Cassiere cassiere = BehindLicence.prepare(RuntimeEnvironment.getApplication(), false, "wystat", "wycloud", "wydelivery");
        TavoloActivity counter = Screens.start(Screens.fromCounter(TavoloActivity.class, cassiere));
        NavigationView nav = counter.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_licence, 0);
        // Settles so the dialog opened by the menu action is showing.
        Screens.settle();

        android.app.Dialog licence = Screens.front();
        assertNotNull(licence);
        assertEquals("NEGOZIO DI PROVA", ((TextView) licence.findViewById(R.id.denominazione)).getText().toString());
        assertEquals("01234567890", ((TextView) licence.findViewById(R.id.piva)).getText().toString());
        // A tile for each add-on module that is on: delivery, statistics, cloud.
        assertEquals(3, ((ViewGroup) licence.findViewById(R.id.llModuli)).getChildCount());
    }

    @Test
    public void theInstallationTypeChangesBehindThePassword() throws Exception {
        NewProcess.forget();
        android.app.Application app = RuntimeEnvironment.getApplication();
        Cassiere cassiere = BehindLicence.prepare(app, false);
        TavoloActivity counter = Screens.start(Screens.fromCounter(TavoloActivity.class, cassiere));
        ((NavigationView) counter.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_licence, 0);
        Screens.settle();
        android.app.Dialog licence = Screens.front();
        // The password dialog is opened once per entry. After the wrong one, the error message is
        // dismissed and the button is pressed again. After the accepted one, no message is checked
        // and the type dialog stays open for the steps below.
        for (String password : new String[]{"SBAGLIATA", "<SETUP_PASSWORD>"}) { // a wrong one, then the code's own
            // The dialog is not a view, so clicks go through its window's decor view.
            Screens.click(licence.getWindow().getDecorView(), R.id.btChangeSetup);
            firstField(Screens.dialog()).setText(password);
            Screens.tap(Screens.dialog(), "Accedi");
            if (password.equals("SBAGLIATA")) {
                assertEquals("Inserire un codice di autorizzazione valido!", Screens.message());
                Screens.ok();
            }
        }
        Screens.tap(Screens.dialog(), "Ristorazione");
        Screens.click(Screens.dialog(), R.id.bt_attivazione); // the type dialog's save
        // Read straight from the licence database, so the choice is shown to be stored, not only
        // displayed.
        org.junit.Assert.assertTrue(it.obvedor.wycash.database.licence.DBLicenceHandler.getInstance(app).getActivation().isRistorazione());
        Screens.click(licence.getWindow().getDecorView(), R.id.bt_attivazione); // the licence dialog closed: back to the splash
        // The intent the closing dialog starts must target the splash screen.
        assertEquals(it.obvedor.wycash.activities.SplashScreenActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
    }

    /**
     * Depth-first search in child order, starting with the view itself. It returns the first
     * EditText found, or null when the tree has none.
     */
    private static android.widget.EditText firstField(android.view.View v) {
        if (v instanceof android.widget.EditText) {
            return (android.widget.EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            android.widget.EditText e = firstField(((ViewGroup) v).getChildAt(i));
            if (e != null) {
                return e;
            }
        }
        return null;
    }
}
