package it.obvedor.wycash.activities;

import static it.obvedor.wycash.Screens.message;
import static it.obvedor.wycash.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.brasabex.guielementlibrary.SpinnerView;
import it.obvedor.wycash.BehindLicence;
import it.obvedor.wycash.NewProcess;
import it.obvedor.wycash.R;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.modelli.ModelloBasePrinter;

/**
 * The configuration screen: the fiscal printer chosen by its model list is the one saved; the tabs'
 * values are shown again on reopening, and a new pre-bill printer asks for the restart.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        NewProcess.forget();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        NewProcess.forget();
    }

    @Test
    public void theFiscalPrinterChosenInTheListIsTheOneSaved() throws Exception {
        Intent intent = new Intent(app, ConfigurationActivity.class).putExtra("SRZ_OBJ_CASSIERE", BehindLicence.prepare(app, false));
        ConfigurationActivity screen = Robolectric.buildActivity(ConfigurationActivity.class, intent).setup().get();
        waitFor(() -> screen.findViewById(R.id.spinnerModelloEcr) != null && ((SpinnerView) screen.findViewById(R.id.spinnerModelloEcr)).getCount() > 0);
        SpinnerView models = screen.findViewById(R.id.spinnerModelloEcr);
        int position = 0;
        while (position < models.getCount() && !"Olivetti PRT88FX".equals(String.valueOf(models.getSelectedItem()))) {
            models.setSelection(++position);
        }
        waitFor(() -> true);
        ((EditText) screen.findViewById(R.id.editIPAddressModelloEcr)).setText("127.0.0.1");
        shadowOf(screen).clickMenuItem(R.id.action_creaAnagrafica);
        waitFor(() -> message() != null);
        assertTrue(message(), message().startsWith("Configurazione salvata correttamente!"));

        // The saved configuration, read afresh, names the model by its list position.
        ModelPrinter ecr = WycashApplication.getCf(app).getModelloEcr();
        assertEquals(position, ecr.getIdModello());
        assertEquals(ModelloBasePrinter.OLIVETTI_WS, ecr.getModelloBase());
        assertEquals("127.0.0.1", ecr.getIp());
    }

    @Test
    public void theTabsShowAgainWhatWasSavedAndANewPrinterAsksForTheRestart() throws Exception {
        Intent intent = new Intent(app, ConfigurationActivity.class).putExtra("SRZ_OBJ_CASSIERE", BehindLicence.prepare(app, true));
        ConfigurationActivity screen = Robolectric.buildActivity(ConfigurationActivity.class, intent).setup().get();
        waitFor(() -> screen.findViewById(R.id.txtpie1) != null && screen.findViewById(R.id.spinnerModelloPreconto) != null);
        ((EditText) screen.findViewById(R.id.editNomePuntoVendita)).setText("CASSA BAR");
        ((EditText) screen.findViewById(R.id.txtDescrizioneCoperto)).setText("COPERTO E PANE");
        ((EditText) screen.findViewById(R.id.txtpie1)).setText("GRAZIE DELLA VISITA");
        ((android.widget.Spinner) screen.findViewById(R.id.spinnerModelloPreconto)).setSelection(4); // Termica 80mm
        waitFor(() -> true);
        ((EditText) screen.findViewById(R.id.editIPAddressModelloPreconto)).setText("127.0.0.1");
        shadowOf(screen).clickMenuItem(R.id.action_creaAnagrafica);
        waitFor(() -> message() != null);
        assertTrue(message(), message().contains("riavvio"));

        NewProcess.forget(); // the restart: a new process reads the saved settings
        ConfigurationActivity again = Robolectric.buildActivity(ConfigurationActivity.class, intent).setup().get();
        waitFor(() -> again.findViewById(R.id.txtpie1) != null && ((EditText) again.findViewById(R.id.txtpie1)).length() > 0);
        assertEquals("CASSA BAR", ((EditText) again.findViewById(R.id.editNomePuntoVendita)).getText().toString());
        assertEquals("COPERTO E PANE", ((EditText) again.findViewById(R.id.txtDescrizioneCoperto)).getText().toString());
        assertEquals("GRAZIE DELLA VISITA", ((EditText) again.findViewById(R.id.txtpie1)).getText().toString());
        assertEquals(ModelloBasePrinter.TERMICAAXON, WycashApplication.getCf(app).getModelloPreconto().getModelloBase());
    }
}
