/*
 * Follows a discount button and a product promotion from their setup screens to the table screen,
 * under Robolectric in landscape. The button dialog is first confirmed without a description and
 * refused, then saved. The promotion is given one product picked from a search dialog. At the
 * table two products are rung up, the button is applied, and the order rows are read back.
 */
package it.obvedor.wycash.activities.anagrafica;

import static it.obvedor.wycash.Screens.rows;
import static it.obvedor.wycash.Screens.dialog;
import static it.obvedor.wycash.Screens.shows;
import static it.obvedor.wycash.Screens.tap;
import static it.obvedor.wycash.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import it.obvedor.wycash.Screens;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.TavoloActivity;
import it.obvedor.wycash.models.users.Cassiere;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 42: a discount button and a promotion made on their screens, then used at the counter: the
 * promoted product is rung up at its offer price, the button takes its percentage off the row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ScontiPromoJobTest {

    @Test
    public void aButtonAndAPromotionMadeOnTheirScreensApplyAtTheCounter() throws Exception {
        Cassiere cassiere = Screens.behindLicence();
        PulsantiScontoActivity sconti = Screens.start(Screens.fromCounter(PulsantiScontoActivity.class, cassiere));
        Screens.click(sconti.getWindow().getDecorView(), R.id.fab_listini);
        View d = dialog();
        type(d, R.id.edtSconto, "10");
        Screens.click(d, R.id.btConferma);
        // A percentage alone is refused; the description is required.
        assertTrue(shows(dialog(), "Inserisci una descrizione valida"));
        Screens.click(dialog(), R.id.btndialog);
        type(d, R.id.edtDesc, "CONVENZIONE");
        Screens.click(d, R.id.btConferma);
        Screens.click(dialog(), R.id.btndialog);
        // Stored as the description, 10 percent, and type 0.
        assertEquals("CONVENZIONE|10|0", rows("SELECT descrizione, sconto, tipo FROM tb_pulsanti_sconti"));

        PromozioniArticoliActivity promo = Screens.start(Screens.fromCounter(PromozioniArticoliActivity.class, cassiere));
        Screens.click(promo.getWindow().getDecorView(), R.id.fab_promo);
        d = dialog();
        type(d, R.id.editDescPromo, "PROMO");
        // As the row check at the end shows, 8 becomes PRODOTTO 3's offer price rather than a
        // percentage.
        type(d, R.id.edtSconto, "8");
        Screens.click(d, R.id.btAddProdotto);
        tap(dialog(), "PRODOTTO 3");
        Screens.click(dialog(), R.id.searchSeleziona);
        Screens.click(d, R.id.btConferma);
        assertTrue(shows(dialog(), "Promozione salvata correttamente"));
        Screens.click(dialog(), R.id.btndialog);

        TavoloActivity tavolo = Screens.start(Screens.fromCounter(TavoloActivity.class, cassiere));
        View screen = tavolo.getWindow().getDecorView();
        // The category is opened first so that its products can be tapped.
        tap(screen, "CATEGORIA");
        tap(screen, "PRODOTTO 3");
        tap(screen, "PRODOTTO 5");
        shadowOf(tavolo).clickMenuItem(R.id.action_funzioni);
        tap(Screens.popup(), "Sconti e convenzioni");
        tap(dialog(), "CONVENZIONE");
        // PRODOTTO 3, priced 13, stays at its promotion price of 8 with have_promo set to 1.
        // PRODOTTO 5, priced 15, gets the button's 10 percent, so 15 × 0.9 = 13.5. The button's
        // discount is therefore not taken off the promoted row.
        assertEquals("PRODOTTO 3|13|8|1; PRODOTTO 5|15|13.5|0",
                rows("SELECT desc_prodotto, prezzo, prezzo_scontato, have_promo FROM tb_movimenti_risto ORDER BY _id"));
    }
}
