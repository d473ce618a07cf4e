/*
 * Drives the VAT-rate screen under Robolectric and checks each result twice, once in the database
 * and once in the visible list. setUp opens the screen from the counter for a licensed cashier,
 * then takes the database handle from that screen. fill adds a rate through the add dialog, and
 * stored looks a saved rate up by its description. The first test creates a rate, then reopens it
 * from its row's popup to change the percentage. The second test checks that the dialog reports
 * each refused input and that nothing is saved.
 */
package it.obvedor.wycash.activities.anagrafica;

import static it.obvedor.wycash.Screens.click;
import static it.obvedor.wycash.Screens.dialog;
import static it.obvedor.wycash.Screens.popup;
import static it.obvedor.wycash.Screens.shows;
import static it.obvedor.wycash.Screens.tap;
import static it.obvedor.wycash.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import it.obvedor.wycash.Screens;
import it.obvedor.wycash.R;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.models.AliquotaIva;
import it.obvedor.wycash.models.users.Cassiere;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 41: VAT rates, from the drawer's "Aliquote IVA" screen. */
@RunWith(RobolectricTestRunner.class)
public class AliquoteIvaActivityTest {
    private AliquoteIvaActivity screen;
    private DBHandler db;

    @Before
    public void setUp() throws Exception {
        Cassiere cassiere = Screens.behindLicence();
        screen = Screens.start(Screens.fromCounter(AliquoteIvaActivity.class, cassiere));
        db = DBHandler.getInstance(screen);
    }

    private AliquotaIva stored(String descrizione) {
        // Reads with the TUTTE filter so that any stored rate can be found. Returns null when no
        // description matches exactly, so callers pass the upper-case form the screen saves.
        for (AliquotaIva a : db.getAllAliquoteIva(AliquotaIva.FilterAliquota.TUTTE)) {
            if (a.getDescrizione().equals(descrizione)) {
                return a;
            }
        }
        return null;
    }

    /**
     * Returns the dialog so a caller can still inspect it after confirming, including when the
     * save was refused and the dialog shows the error.
     */
    private View fill(String descrizione, String iva, String reparto) {
        click(screen.getWindow().getDecorView(), R.id.fab_iva);
        View d = dialog();
        type(d, R.id.txtDescDialogiva, descrizione);
        type(d, R.id.editIva, iva);
        type(d, R.id.editReparto, reparto);
        click(d, R.id.ivaSeleziona);
        return d;
    }

    @Test
    public void aRateIsCreatedThenEditedThroughItsDialog() {
        fill("aliquota 5%", "5", "3");

        // The description was typed as "aliquota 5%", so the lookup uses the upper-case form the
        // screen stores.
        AliquotaIva created = stored("ALIQUOTA 5%");
        assertEquals(5, created.getAliquota());
        assertEquals(3, created.getReparto());
        // The nature field is never typed, so it is saved as an empty string, and the
        // classification holds the BENE ordinal.
        assertEquals("", created.getNatura());
        assertEquals(AliquotaIva.CLASSIFICAZIONE.BENE.ordinal(), created.getClassificazione());
        View list = screen.findViewById(R.id.listview);
        assertTrue(shows(list, "ALIQUOTA 5%"));
        assertTrue(shows(list, "Bene"));

        tap(list, "ALIQUOTA 5%");
        tap(popup(), "Modifica");
        View d = dialog();
        // Only the percentage is retyped. The description stays the same, which is why the row is
        // found again under "ALIQUOTA 5%".
        type(d, R.id.editIva, "6");
        click(d, R.id.ivaSeleziona);

        assertEquals(6, stored("ALIQUOTA 5%").getAliquota());
        assertTrue(shows(list, "6"));
    }

    @Test
    public void aRateOutOfRangeOrWithAFieldLeftEmptyIsRefused() {
        // 120 lies outside the allowed 0 to 100 range. The next entry is in range but leaves the
        // department empty.
        fill("aliquota 120", "120", "1");
        assertTrue(shows(dialog(), "L'aliquota IVA deve essere compresa tra 0 e 100."));

        fill("senza reparto", "5", "");
        assertTrue(shows(dialog(), "Compilare tutti i campi e riprovare."));

        assertNull(stored("ALIQUOTA 120"));
        assertNull(stored("SENZA REPARTO"));
    }
}
