/*
 * Drives ConfigurationActivity under Robolectric to check how payment terminals are added,
 * refused, saved and edited in its terminal tab. Each test builds the screen with a cashier from
 * BehindLicence.prepare. It reaches the terminal list as a sibling of btAddPos and uses the
 * Screens helpers to work the add or edit dialog and the popup of a row. The action_creaAnagrafica
 * menu item writes the tab to tb_conf_pos, and the tests then read that table as pipe-joined rows.
 * Terminals stored straight through DBHandler, or saved in an earlier screen, are seen only after
 * NewProcess.forget, so the rebuilt screen reads the configuration again.
 */
package it.obvedor.wycash.activities;

import static it.obvedor.wycash.Screens.message;
import static it.obvedor.wycash.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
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
import it.obvedor.wycash.Network;
import it.obvedor.wycash.NewProcess;
import it.obvedor.wycash.R;
import it.obvedor.wycash.Screens;
import standin.ServerStandIn;

/**
 * Job 67, the configuration side: a SumUp terminal added in the Pagamenti tab is saved in
 * tb_conf_pos with its key and merchant; a second terminal of that model is refused, before any save
 * too; once saved, the terminal is edited from its row. A terminal added is listed in the tab and
 * edited from its row.
 */
@RunWith(RobolectricTestRunner.class)
public class PosConfigurationJobTest {
    /**
     * Robolectric's application, used by every test to build intents and to reach the database.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Assigned only by the first test, which needs a server answering the paired-devices request
     * of the tab; tearDown hands it to Network.stop.
     */
    private ServerStandIn web;

    /**
     * Undoes process-wide changes a test may leave behind: the server, the cached process objects
     * and the device model set through ShadowBuild.
     */
    @After
    public void tearDown() throws Exception {
        Network.stop(web);
        NewProcess.forget();
        org.robolectric.shadows.ShadowBuild.reset();
        it.obvedor.wycash.models.WycashModels.wycashCanRun(); // the model name Robolectric's device has again
    }

    /**
     * Opens the add dialog, picks the model entry by its shown text, fills description, key and
     * merchant code, and presses save; the caller then sees either a refusal message or a new row.
     */
    private static void addSumUp(ConfigurationActivity screen, String desc, String key) {
        screen.findViewById(R.id.btAddPos).performClick();
        Screens.settle();
        View d = Screens.dialog();
        Spinner models = d.findViewById(R.id.spnModelloPos);
        // The entry is matched by its text rather than a fixed position, so the loop selects it
        // wherever it sits in the model list.
        for (int i = 0; i < models.getCount(); i++) {
            if ("SumUp Solo".equals(String.valueOf(models.getItemAtPosition(i)))) {
                models.setSelection(i);
            }
        }
        // Runs the main-looper work that the selection posted before the model's fields are filled
        // in.
        Screens.settle();
        ((EditText) d.findViewById(R.id.edtDescPos)).setText(desc);
        ((EditText) d.findViewById(R.id.editApiKeySumup)).setText(key);
        ((EditText) d.findViewById(R.id.editMerchantCodeSumup)).setText("MC123456");
        Screens.click(d, R.id.btSave);
    }

    /**
     * Two adds of the same model are refused even though neither has a database id yet. The first
     * is saved with its key and merchant code as JSON, and after a fresh read from the database it
     * is renamed from its row.
     */
    @Test
    public void aSumUpTerminalIsSavedASecondOneRefusedAndTheSavedOneEdited() throws Exception {
        Intent intent = new Intent(app, ConfigurationActivity.class).putExtra("SRZ_OBJ_CASSIERE", BehindLicence.prepare(app, false, "wypay"));
        ConfigurationActivity screen = Robolectric.buildActivity(ConfigurationActivity.class, intent).setup().get();
        waitFor(() -> screen.findViewById(R.id.btAddPos) != null);
        addSumUp(screen, "SUMUP CASSA", "sup_sk_prova");
        addSumUp(screen, "SUMUP BIS", "sup_sk_altra"); // neither saved yet: both have id 0
        assertEquals("Non è possibile avere più di una configurazione per modello", message());
        // OK dismisses the refusal message; the add dialog of the second terminal is still open
        // and is closed next.
        Screens.ok();
        Screens.click(Screens.dialog(), R.id.btClose);
        // The menu item writes the tab's terminals to tb_conf_pos, where only the first terminal
        // ends up.
        shadowOf(screen).clickMenuItem(R.id.action_creaAnagrafica);
        waitFor(() -> message() != null);
        assertTrue(message(), message().startsWith("Configurazione salvata correttamente!"));
        // rows joins the columns with '|', so the expected value is the description followed by
        // the JSON held in configurazione_aggiuntive.
        assertEquals("SUMUP CASSA|{\"api_key\":\"sup_sk_prova\",\"merchant_code\":\"MC123456\"}",
                Screens.rows("SELECT descrizione, configurazione_aggiuntive FROM tb_conf_pos"));
        Screens.front().dismiss(); // its OK would end the process for the restart

        web = Network.serve(); // SumUp's service, which the tab asks for the paired devices
        // Drops cached process state so the rebuilt screen loads the terminal just saved instead
        // of the tab as it was.
        NewProcess.forget();
        ConfigurationActivity again = Robolectric.buildActivity(ConfigurationActivity.class, intent).setup().get();
        waitFor(() -> again.findViewById(R.id.btAddPos) != null);
        // The list is looked up inside the parent of btAddPos, which holds the terminal rows.
        View list = ((View) again.findViewById(R.id.btAddPos).getParent()).findViewById(R.id.list);
        Screens.tap(list, "SUMUP CASSA");
        Screens.tap(Screens.popup(), "Modifica"); // 500 ms later the tab shows the stored key and asks for the devices
        // The edit dialog is filled after a delay, so the test waits for its description field
        // before typing.
        waitFor(() -> Screens.dialog().findViewById(R.id.edtDescPos) != null);
        Screens.type(Screens.dialog(), R.id.edtDescPos, "SUMUP CASSA 2");
        Screens.click(Screens.dialog(), R.id.btSave);
        // The rename shows in the list at once, without another save through the menu.
        assertTrue(Screens.shows(list, "SUMUP CASSA 2"));
    }

    /** A BF Pay soft POS reached over Bluetooth, edited from its row and saved, is still reached over Bluetooth. */
    @Test
    public void anEditedBfPayKeepsItsBluetoothConnection() throws Exception {
        Intent intent = new Intent(app, ConfigurationActivity.class).putExtra("SRZ_OBJ_CASSIERE", BehindLicence.prepare(app, false, "wypay"));
        // The terminal is written straight to tb_conf_pos, bypassing the tab, with the Bluetooth
        // ordinal as its connection type; the assertion makes sure the save succeeded before the
        // screen opens.
        assertTrue(it.obvedor.wycash.database.data.DBHandler.getInstance(app).savePosConfiguration(java.util.Collections.singletonList(
                new it.obvedor.wycash.models.pos.BfFBPayCf(app, 0, it.obvedor.wycash.models.modelli.ModelloPos.BF_PAY, "BF CASSA", "SOFTPOS BT", 0, 1,
                        it.obvedor.wycash.models.pos.SoftPosCF.TypeConnection.BLUETOOTH.ordinal(), "", "api-key-1", "auth-code-1", 0))));
        NewProcess.forget(); // the configuration is read again, with the terminal stored
        ConfigurationActivity screen = Robolectric.buildActivity(ConfigurationActivity.class, intent).setup().get();
        waitFor(() -> screen.findViewById(R.id.btAddPos) != null);
        View list = ((View) screen.findViewById(R.id.btAddPos).getParent()).findViewById(R.id.list);
        Screens.tap(list, "BF CASSA");
        Screens.tap(Screens.popup(), "Modifica");
        waitFor(() -> Screens.dialog().findViewById(R.id.edtDescPos) != null);
        Screens.type(Screens.dialog(), R.id.edtDescPos, "BF CASSA 2");
        Screens.click(Screens.dialog(), R.id.btSave);
        assertTrue(Screens.shows(list, "BF CASSA 2"));
        // Saving through the menu rewrites tb_conf_pos from the edited terminal, which is what the
        // JSON check below reads.
        shadowOf(screen).clickMenuItem(R.id.action_creaAnagrafica);
        waitFor(() -> message() != null);
        // With one row and one column, rows returns just the JSON text, which is parsed to read
        // type_connection.
        assertEquals(it.obvedor.wycash.models.pos.SoftPosCF.TypeConnection.BLUETOOTH.ordinal(),
                new org.json.JSONObject(Screens.rows("SELECT configurazione_aggiuntive FROM tb_conf_pos")).getInt("type_connection"));
        Screens.front().dismiss();
    }

    /** On a device with the soft POS, a BF Pay edited from its row keeps the payment start chosen in its list. */
    @Test
    public void anEditedBfPayKeepsThePaymentStartChosen() throws Exception {
        Intent intent = new Intent(app, ConfigurationActivity.class).putExtra("SRZ_OBJ_CASSIERE", BehindLicence.prepare(app, false, "wypay"));
        assertTrue(it.obvedor.wycash.database.data.DBHandler.getInstance(app).savePosConfiguration(java.util.Collections.singletonList(
                new it.obvedor.wycash.models.pos.BfFBPayCf(app, 0, it.obvedor.wycash.models.modelli.ModelloPos.BF_PAY, "BF CASSA", "SOFTPOS BT", 0, 1,
                        it.obvedor.wycash.models.pos.SoftPosCF.TypeConnection.BLUETOOTH.ordinal(), "", "api-key-1", "auth-code-1", 0))));
        // Sets the device model for the soft POS case; tearDown puts back Robolectric's own.
        org.robolectric.shadows.ShadowBuild.setModel("SC1");
        it.obvedor.wycash.models.WycashModels.wycashCanRun(); // as the splash screen does
        NewProcess.forget();
        ConfigurationActivity screen = Robolectric.buildActivity(ConfigurationActivity.class, intent).setup().get();
        waitFor(() -> screen.findViewById(R.id.btAddPos) != null);
        Screens.tap(((View) screen.findViewById(R.id.btAddPos).getParent()).findViewById(R.id.list), "BF CASSA");
        Screens.tap(Screens.popup(), "Modifica");
        // Waits for spnTipoStart, the field this test changes, rather than the description field.
        waitFor(() -> Screens.dialog().findViewById(R.id.spnTipoStart) != null);
        ((Spinner) Screens.dialog().findViewById(R.id.spnTipoStart)).setSelection(1); // Dispositivo esterno
        Screens.settle();
        Screens.click(Screens.dialog(), R.id.btSave);
        shadowOf(screen).clickMenuItem(R.id.action_creaAnagrafica);
        waitFor(() -> message() != null);
        // The saved start_type_payment equals the spinner position chosen in the dialog.
        assertEquals(1, new org.json.JSONObject(Screens.rows("SELECT configurazione_aggiuntive FROM tb_conf_pos")).getInt("start_type_payment"));
        Screens.front().dismiss();
    }

    /**
     * A terminal of the default model is added with address, port and ids, then renamed and moved
     * to another port from its row; after the menu save the table holds both changes.
     */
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
        // One row with the edited name and port, so the edit replaced the added terminal rather
        // than adding a second one.
        assertEquals("BANCO 2|9103", Screens.rows("SELECT descrizione, porta FROM tb_conf_pos"));
        Screens.front().dismiss();
    }
}
