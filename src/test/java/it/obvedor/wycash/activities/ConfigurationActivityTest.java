/*
 * Exercises the configuration screen, opened with the cashier that BehindLicence.prepare returns.
 * Each test types into its tabs and saves through the action_creaAnagrafica menu item. Saves are
 * checked by reading the stored configuration back through WycashApplication.getCf, or by querying
 * tables with Screens.rows. Several tests reopen the screen with the same intent after
 * NewProcess.forget, to see what a restart shows. setUp and tearDown both call NewProcess.forget,
 * so state left by one test does not carry into the next.
 */
package it.obvedor.wycash.activities;

import static it.obvedor.wycash.Screens.message;
import static it.obvedor.wycash.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Display;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplayManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;

import it.brasabex.guielementlibrary.SpinnerView;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.BehindLicence;
import it.obvedor.wycash.NewProcess;
import it.obvedor.wycash.R;
import it.obvedor.wycash.Screens;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.modelli.ModelloBasePrinter;

/**
 * The configuration screen: the fiscal printer chosen by its model list is the one saved; the tabs'
 * values are shown again on reopening, and a new pre-bill printer asks for the restart; payment
 * forms are saved, listed and edited (job 66); adverts picked in the gallery are saved and listed (job 57).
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
        // The model list fills after setup, so the test waits until the spinner exists and holds
        // entries.
        waitFor(() -> screen.findViewById(R.id.spinnerModelloEcr) != null && ((SpinnerView) screen.findViewById(R.id.spinnerModelloEcr)).getCount() > 0);
        SpinnerView models = screen.findViewById(R.id.spinnerModelloEcr);
        int position = 0;
        // Advances the selection one place at a time until Olivetti PRT88FX is selected. position
        // then holds its index (for example 3, if it is the fourth entry), which is compared with
        // the saved model id below.
        while (position < models.getCount() && !"Olivetti PRT88FX".equals(String.valueOf(models.getSelectedItem()))) {
            models.setSelection(++position);
        }
        waitFor(() -> true);
        ((EditText) screen.findViewById(R.id.editIPAddressModelloEcr)).setText("127.0.0.1");
        shadowOf(screen).clickMenuItem(R.id.action_creaAnagrafica);
        waitFor(() -> message() != null);
        // The save reports success with this prefix; the rest of the message is not checked.
        assertTrue(message(), message().startsWith("Configurazione salvata correttamente!"));

        // The saved configuration, read afresh, names the model by its list position.
        ModelPrinter ecr = WycashApplication.getCf(app).getModelloEcr();
        // The saved model id is the list position that the loop reached.
        assertEquals(position, ecr.getIdModello());
        assertEquals(ModelloBasePrinter.OLIVETTI_WS, ecr.getModelloBase());
        assertEquals("127.0.0.1", ecr.getIp());
    }

    @Test
    public void theDailySwitchesHiddenByTheOlivettiShowAgainForAnotherPrinter() throws Exception {
        Intent intent = new Intent(app, ConfigurationActivity.class).putExtra("SRZ_OBJ_CASSIERE", BehindLicence.prepare(app, false));
        ConfigurationActivity screen = Robolectric.buildActivity(ConfigurationActivity.class, intent).setup().get();
        waitFor(() -> screen.findViewById(R.id.spinnerModelloEcr) != null && ((SpinnerView) screen.findViewById(R.id.spinnerModelloEcr)).getCount() > 0);
        SpinnerView models = screen.findViewById(R.id.spinnerModelloEcr);
        // Olivetti is chosen first, then Axon, each selected and settled in turn. The checkbox
        // asserts after the loop run once the second model is in place.
        for (String model : new String[]{"Olivetti PRT88FX", "Axon Hydra/Dado"}) {
            // Starts again at index 0 for each model, so an entry above the current selection is
            // still found.
            for (int i = 0; i < models.getCount() && !model.equals(String.valueOf(models.getSelectedItem())); i++) {
                models.setSelection(i);
            }
            Screens.settle();
            assertEquals(model, String.valueOf(models.getSelectedItem()));
        }
        assertEquals(View.VISIBLE, screen.findViewById(R.id.chkGiornalieroIva).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.chkGiornalieroReparti).getVisibility());
    }

    @Test
    public void theTabsShowAgainWhatWasSavedAndANewPrinterAsksForTheRestart() throws Exception {
        // true selects the restaurant set-up, the same flag that openCounter passes as restaurant
        // in the counter tests.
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
        // A changed pre-bill printer makes the success message ask for a restart, and that is all
        // this assert checks.
        assertTrue(message(), message().contains("riavvio"));

        NewProcess.forget(); // the restart: a new process reads the saved settings
        // The same intent reopens the screen, so the cashier extra is unchanged.
        ConfigurationActivity again = Robolectric.buildActivity(ConfigurationActivity.class, intent).setup().get();
        // Waits for txtpie1 to be filled, the sign that the saved values have loaded into the
        // tabs.
        waitFor(() -> again.findViewById(R.id.txtpie1) != null && ((EditText) again.findViewById(R.id.txtpie1)).length() > 0);
        assertEquals("CASSA BAR", ((EditText) again.findViewById(R.id.editNomePuntoVendita)).getText().toString());
        assertEquals("COPERTO E PANE", ((EditText) again.findViewById(R.id.txtDescrizioneCoperto)).getText().toString());
        assertEquals("GRAZIE DELLA VISITA", ((EditText) again.findViewById(R.id.txtpie1)).getText().toString());
        // The pre-bill printer picked at position 4 is stored as the TERMICAAXON base model.
        assertEquals(ModelloBasePrinter.TERMICAAXON, WycashApplication.getCf(app).getModelloPreconto().getModelloBase());
    }

    /** A screen rebuilt by the system, as after a rotation, still saves what is typed in its tabs. */
    @Test
    public void aRebuiltScreenStillSavesItsTabs() throws Exception {
        // The modules wypay, wydelivery, fattura=3 and tobacco are passed to prepare before the
        // screen is built.
        Intent intent = new Intent(app, ConfigurationActivity.class).putExtra("SRZ_OBJ_CASSIERE", BehindLicence.prepare(app, true, "wypay", "wydelivery", "fattura=3", "tobacco"));
        ActivityController<ConfigurationActivity> c = Robolectric.buildActivity(ConfigurationActivity.class, intent).setup();
        waitFor(() -> c.get().findViewById(R.id.txtpie1) != null && c.get().findViewById(R.id.spinnerModelloEcr) != null);
        // recreate destroys the activity and builds a new one, as a rotation does. From here
        // c.get() returns the new instance, so every lookup below goes through it.
        c.recreate();
        Screens.settle();
        waitFor(() -> c.get().findViewById(R.id.editNomePuntoVendita) != null && c.get().findViewById(R.id.spinnerModelloEcr) != null);
        ((EditText) c.get().findViewById(R.id.editNomePuntoVendita)).setText("CASSA BAR");
        shadowOf(c.get()).clickMenuItem(R.id.action_creaAnagrafica);
        waitFor(() -> message() != null);
        assertTrue(message(), message().startsWith("Configurazione salvata correttamente!"));
        // The stored store name shows that the rebuilt screen's tabs received the typed text.
        assertEquals("CASSA BAR", WycashApplication.getCf(app).getDenominazionePuntoVendita());
    }

    /** The screen closed while its tabs still read the database: the reads that end after it fail nothing. */
    @Test
    public void aScreenClosedWhileItsTabsLoadFailsNothing() throws Exception {
        Intent intent = new Intent(app, ConfigurationActivity.class).putExtra("SRZ_OBJ_CASSIERE", BehindLicence.prepare(app, false, "wydelivery"));
        // Taken before setup, so the tabs' database reads are still pending when the screen is
        // destroyed.
        CountDownLatch reading = Screens.holdBackgroundReads(); // the tabs' reads wait behind this one
        ActivityController<ConfigurationActivity> c = Robolectric.buildActivity(ConfigurationActivity.class, intent).setup();
        Screens.settle();
        assertTrue(c.get().findViewById(R.id.spinnerModelloAcconto) != null && c.get().findViewById(R.id.spinnerListinoWydelivery) != null);
        // The screen is paused, stopped and destroyed before the reads are let go.
        c.pause().stop().destroy();
        // No assert follows the release: the test passes when the reads that end on a destroyed
        // screen throw nothing.
        Screens.releaseBackgroundReads(reading);
    }

    /**
     * Scans every entry and selects each one whose text equals entry, so with duplicates the last
     * one wins; with no match the selection stays as it was. It settles once at the end so the tab
     * can react to the choice.
     */
    private static void choose(Spinner spinner, String entry) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (entry.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                spinner.setSelection(i);
            }
        }
        Screens.settle();
    }

    @Test
    public void paymentFormsAreSavedListedAndOneEdited() throws Exception {
        Intent intent = new Intent(app, ConfigurationActivity.class).putExtra("SRZ_OBJ_CASSIERE", BehindLicence.prepare(app, true));
        ConfigurationActivity screen = Robolectric.buildActivity(ConfigurationActivity.class, intent).setup().get();
        waitFor(() -> screen.findViewById(R.id.spinnerTipoPagamento) != null && ((Spinner) screen.findViewById(R.id.spinnerTipoPagamento)).getCount() > 0);
        // The payment tab is taken as the parent of its save button, so later lookups stay inside
        // that tab.
        View tab = (View) screen.findViewById(R.id.save).getParent();
        EditText name = tab.findViewById(R.id.descrizione); // the rows' labels share its id
        name.setText("BUONO PASTO");
        Screens.type(tab, R.id.repartoECR, "3");
        choose(tab.findViewById(R.id.spinnerTipoPagamento), "Ticket");
        // An empty minimum denomination makes the Ticket save refuse, with the message checked
        // below.
        Screens.type(tab, R.id.taglioMinimo, ""); // no minimum denomination
        Screens.click(tab, R.id.save);
        assertTrue(message(), message().startsWith("Per la tipologia di pagamento Ticket è necessario inserire un taglio minimo"));
        Screens.ok();
        Screens.type(tab, R.id.taglioMinimo, "5");
        Screens.click(tab, R.id.save);
        // Each successful save shows a message whose OK is pressed before the next form is typed.
        Screens.ok();
        name.setText("SATISPAY");
        Screens.type(tab, R.id.repartoECR, "4");
        choose(tab.findViewById(R.id.spinnerTipoPagamento), "Elettronico");
        Screens.click(tab, R.id.save);
        Screens.ok();

        // Tapping the listed row opens a popup whose Modifica entry edits that form in a dialog.
        Screens.tap(tab.findViewById(R.id.list), "SATISPAY");
        Screens.tap(Screens.popup(), "Modifica");
        Screens.type(Screens.dialog(), R.id.descrizione, "SATISPAY APP");
        Screens.click(Screens.dialog(), R.id.apply);
        assertTrue(Screens.shows(tab.findViewById(R.id.list), "SATISPAY APP"));
        // BUONO PASTO is saved with ECR department 3 and type 3 (Ticket). SATISPAY is renamed,
        // keeping department 4 and type 1 (Elettronico).
        assertEquals("BUONO PASTO|3|3; SATISPAY APP|4|1", Screens.rows("SELECT descrizione, codice_ecr, tipo FROM tb_forme_pagamento"));
    }

    @Test
    public void theClickSoundChosenBeforeIsStillChosenWhenTheScreenOpens() throws Exception {
        Intent intent = new Intent(app, ConfigurationActivity.class).putExtra("SRZ_OBJ_CASSIERE", BehindLicence.prepare(app, false));
        // Saved before the screen is built, so the spinner can only get its position from the
        // preference.
        Utils.SavePreference("SRZ_ACTIVE_SOUND", 2, app); // "Click 2", chosen on an earlier visit
        ConfigurationActivity screen = Robolectric.buildActivity(ConfigurationActivity.class, intent).setup().get();
        // Settles until the sound spinner exists and sits at position 2, then once more.
        Screens.settle(() -> screen.findViewById(R.id.spnClickSound) != null && ((Spinner) screen.findViewById(R.id.spnClickSound)).getSelectedItemPosition() == 2);
        Screens.settle();
        assertEquals("Click 2", String.valueOf(((Spinner) screen.findViewById(R.id.spnClickSound)).getSelectedItem()));
        // The preference still holds 2 after opening, so building the screen wrote no other value.
        assertEquals(2, Utils.LoadPreferences("SRZ_ACTIVE_SOUND", app, "int", 0));
    }

    @Test
    public void advertsPickedInTheGalleryAreSavedAndListedAgain() throws Exception {
        // An external display is added before the screen is built, so the screen starts with a
        // second display present.
        ShadowDisplayManager.addDisplay("w1024dp-h768dp", Display.TYPE_EXTERNAL); // a customer display on HDMI
        Intent intent = new Intent(app, ConfigurationActivity.class).putExtra("SRZ_OBJ_CASSIERE", BehindLicence.prepare(app, false));
        ConfigurationActivity screen = Robolectric.buildActivity(ConfigurationActivity.class, intent).setup().get();
        waitFor(() -> screen.findViewById(R.id.btAggiungi) != null);
        // Two slides are added without images, so the save is refused with the message below.
        Screens.click(screen.getWindow().getDecorView(), R.id.btAggiungi);
        Screens.click(screen.getWindow().getDecorView(), R.id.btAggiungi);
        shadowOf(screen).clickMenuItem(R.id.action_creaAnagrafica);
        waitFor(() -> message() != null);
        assertEquals("Ci sono delle slide senza immagini selezionate!\nInserire un'immagine e riprovare", message());
        Screens.ok();

        File image = new File(app.getCacheDir(), "promo.png"); // a photo in the gallery
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A 1024 by 768 PNG written to the cache directory serves as the picked image for both
            // slides.
            Bitmap.createBitmap(1024, 768, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        RecyclerView slides = screen.findViewById(R.id.listAdv);
        for (int i = 0; i < 2; i++) {
            // Tapping a slide's image starts an activity for a result. receiveResult answers that
            // same intent with RESULT_OK and the file's Uri, as if the photo had been chosen.
            Screens.tap(slides.getChildAt(i).findViewById(R.id.imageAdv));
            shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        }
        shadowOf(screen).clickMenuItem(R.id.action_creaAnagrafica);
        waitFor(() -> message() != null);
        assertTrue(message(), message().startsWith("Configurazione salvata correttamente!"));
        Screens.front().dismiss(); // its OK would end the process for the restart
        // Both slides are stored, each with an image path matching img_adv/adv_*.jpg.
        assertEquals("2", Screens.rows("SELECT count(*) FROM tb_monitor_adv WHERE image LIKE '%/img_adv/adv_%.jpg'"));

        NewProcess.forget();
        ConfigurationActivity again = Robolectric.buildActivity(ConfigurationActivity.class, intent).setup().get();
        // After the restart the list is rebuilt from the saved slides, so it holds two children.
        waitFor(() -> again.findViewById(R.id.listAdv) != null && ((RecyclerView) again.findViewById(R.id.listAdv)).getChildCount() == 2);
        assertEquals(2, ((RecyclerView) again.findViewById(R.id.listAdv)).getChildCount());
    }
}
