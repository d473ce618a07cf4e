package it.obvedor.wycash.activities;

import static it.obvedor.wycash.Screens.message;
import static it.obvedor.wycash.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.obvedor.wycash.BehindLicence;
import it.obvedor.wycash.NewProcess;
import it.obvedor.wycash.R;
import it.obvedor.wycash.Screens;
import it.obvedor.wycash.database.data.DBHandler;

/**
 * Job 67, the configuration side: a SumUp terminal added in the Pagamenti tab is saved in
 * tb_conf_pos with its key and merchant; once saved, a second terminal of that model is refused. A
 * terminal added is listed in the tab and edited from its row.
 */
@RunWith(RobolectricTestRunner.class)
public class PosConfigurationJobTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        NewProcess.forget();
    }

    private static void addSumUp(ConfigurationActivity screen, String desc, String key) {
        screen.findViewById(R.id.btAddPos).performClick();
        Screens.settle();
        View d = Screens.dialog();
        Spinner models = d.findViewById(R.id.spnModelloPos);
        for (int i = 0; i < models.getCount(); i++) {
            if ("SumUp Solo".equals(String.valueOf(models.getItemAtPosition(i)))) {
                models.setSelection(i);
            }
        }
        Screens.settle();
        ((EditText) d.findViewById(R.id.edtDescPos)).setText(desc);
        ((EditText) d.findViewById(R.id.editApiKeySumup)).setText(key);
        ((EditText) d.findViewById(R.id.editMerchantCodeSumup)).setText("MC123456");
        Screens.click(d, R.id.btSave);
    }

    @Test
    public void aSumUpTerminalIsSavedAndASecondOneRefused() throws Exception {
        Intent intent = new Intent(app, ConfigurationActivity.class).putExtra("SRZ_OBJ_CASSIERE", BehindLicence.prepare(app, false, "wypay"));
        ConfigurationActivity screen = Robolectric.buildActivity(ConfigurationActivity.class, intent).setup().get();
        waitFor(() -> screen.findViewById(R.id.btAddPos) != null);
        addSumUp(screen, "SUMUP CASSA", "sup_sk_prova");
        shadowOf(screen).clickMenuItem(R.id.action_creaAnagrafica);
        waitFor(() -> message() != null);
        assertTrue(message(), message().startsWith("Configurazione salvata correttamente!"));
        try (Cursor c = DBHandler.getInstance(app).getReadableDatabase().rawQuery("SELECT descrizione, configurazione_aggiuntive FROM tb_conf_pos", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("SUMUP CASSA", c.getString(0));
            assertTrue(c.getString(1), c.getString(1).contains("sup_sk_prova") && c.getString(1).contains("MC123456"));
        }
        Screens.front().dismiss(); // its OK would end the process for the restart

        NewProcess.forget();
        ConfigurationActivity again = Robolectric.buildActivity(ConfigurationActivity.class, intent).setup().get();
        waitFor(() -> again.findViewById(R.id.btAddPos) != null);
        addSumUp(again, "SUMUP BIS", "sup_sk_altra");
        assertEquals("Non è possibile avere più di una configurazione per modello", message());
    }

    @Test
    public void aTerminalIsListedAndEditedFromItsRow() throws Exception {
        Intent intent = new Intent(app, ConfigurationActivity.class).putExtra("SRZ_OBJ_CASSIERE", BehindLicence.prepare(app, false, "wypay"));
        ConfigurationActivity screen = Robolectric.buildActivity(ConfigurationActivity.class, intent).setup().get();
        waitFor(() -> screen.findViewById(R.id.btAddPos) != null);
        Screens.click(screen.getWindow().getDecorView(), R.id.btAddPos); // Protocollo 17, the first model
        View d = Screens.dialog();
        Screens.type(d, R.id.edtDescPos, "BANCO");
        Screens.type(d, R.id.editIpAddressPos, "127.0.0.1");
        Screens.type(d, R.id.editPortaPos, "9102");
        Screens.type(d, R.id.edtIdCassa, "00000001");
        Screens.type(d, R.id.edtIdDevice, "00000001");
        Screens.click(d, R.id.btSave);
        View list = ((View) screen.findViewById(R.id.btAddPos).getParent()).findViewById(R.id.list);
        Screens.tap(list, "BANCO");
        Screens.tap(Screens.popup(), "Modifica");
        Screens.type(Screens.dialog(), R.id.edtDescPos, "BANCO 2");
        Screens.type(Screens.dialog(), R.id.editPortaPos, "9103");
        Screens.click(Screens.dialog(), R.id.btSave);
        assertTrue(Screens.shows(list, "BANCO 2"));
        shadowOf(screen).clickMenuItem(R.id.action_creaAnagrafica);
        waitFor(() -> message() != null);
        assertEquals("BANCO 2|9103", Screens.rows("SELECT descrizione, porta FROM tb_conf_pos"));
        Screens.front().dismiss();
    }
}
