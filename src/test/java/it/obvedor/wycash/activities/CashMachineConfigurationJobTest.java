package it.obvedor.wycash.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import it.obvedor.wycash.BehindLicence;
import it.obvedor.wycash.R;
import it.obvedor.wycash.Screens;
import it.obvedor.wycash.models.drawer.AbstractDrawerConfiguration;
import it.obvedor.wycash.models.drawer.GloryConfiguration;
import standin.GloryMachine;

/**
 * Job 68: a Glory cash machine configured in the Device Esterni tab: the test button refuses an
 * address that can't be reached, then reads the stand-in's status at 127.0.0.1 (port 80), and the
 * configuration saved holds the model, address and session user. Binds port 80.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class CashMachineConfigurationJobTest {

    @Test
    public void theTestButtonReachesTheMachineAndTheSettingIsSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The cashier object that prepare returns travels as the SRZ_OBJ_CASSIERE extra.
        Intent intent = new Intent(app, ConfigurationActivity.class).putExtra("SRZ_OBJ_CASSIERE", BehindLicence.prepare(app, false));
        ConfigurationActivity screen = Robolectric.buildActivity(ConfigurationActivity.class, intent).setup().get();
        View root = screen.getWindow().getDecorView();
        Screens.waitFor(() -> Screens.shows(root, "Device Esterni"));
        Screens.tap(root, "Device Esterni");
        Spinner models = screen.findViewById(R.id.spinnerModelloCassettoAutomatico);
        // Steps through the list until Glory Ci-5 is selected, settling after each pick so the tab
        // can react to the model. The count bound ends the loop if the entry is absent, leaving
        // the asserts below to fail.
        for (int i = 0; i < models.getCount() && !"Glory Ci-5".equals(String.valueOf(models.getSelectedItem())); i++) {
            models.setSelection(i);
            Screens.settle();
        }
        Screens.type(root, R.id.editIPAddressCassettoAutomatico, "10.255.255.1");
        Screens.type(root, R.id.editUserSession, "cassa1");
        Screens.type(root, R.id.editPasswordSession, "segreta");
        Screens.click(root, R.id.testConnection);
        Screens.waitFor(() -> Screens.message() != null);
        assertEquals("La comunicazione non è andata a buon fine.", Screens.message());
        Screens.ok();

        // Started only after the failed attempt, so the first check cannot reach it. It is stopped
        // in finally, so port 80 is freed even when the success assert fails.
        GloryMachine machine = new GloryMachine(80);
        try {
            Screens.type(root, R.id.editIPAddressCassettoAutomatico, "127.0.0.1");
            Screens.click(root, R.id.testConnection);
            Screens.waitFor(() -> Screens.message() != null);
            assertEquals("Operazione avvenuta con successo", Screens.message());
            Screens.ok();
        } finally {
            machine.stop();
        }

        shadowOf(screen).clickMenuItem(R.id.action_creaAnagrafica);
        Screens.waitFor(() -> Screens.message() != null);
        assertTrue(Screens.message(), Screens.message().startsWith("Configurazione salvata correttamente!"));
        // The configuration returned by resetCf is the one the save stored, so the checks below
        // read stored values rather than the screen's fields.
        AbstractDrawerConfiguration drawer = WycashApplication.resetCf(app).getDrawer();
        assertTrue(drawer instanceof GloryConfiguration);
        assertEquals("127.0.0.1", drawer.getIp());
        // Only the username is checked among the session fields; the password typed is not
        // asserted.
        assertEquals("cassa1", ((GloryConfiguration) drawer).getUsername());
    }
}
