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
import android.widget.Spinner;

import it.obvedor.wycash.Screens;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.TavoloActivity;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.models.users.Cassiere;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 49: a gift card profile made on its screen, a gift card sold at the counter (no amount refused). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class GiftCardJobTest {

    @Test
    public void aGiftCardIsSoldAtTheCounterOnItsProfile() throws Exception {
        Cassiere cassiere = Screens.behindLicence();
        FidelityProfiloActivity profili = Screens.start(Screens.fromCounter(FidelityProfiloActivity.class, cassiere));
        Screens.click(profili.getWindow().getDecorView(), R.id.fab_add);
        View d = dialog();
        ((Spinner) d.findViewById(R.id.spTipologiaProfilo)).setSelection(5);
        Screens.settle();
        type(d, R.id.edtDescrizione, "GIFT NATALE");
        Screens.click(d, R.id.btSave);
        assertEquals("GIFT NATALE|5", rows("SELECT descrizione, type_profilo FROM tb_fidelity_profilo WHERE descrizione = 'GIFT NATALE'"));

        TavoloActivity tavolo = Screens.start(Screens.fromCounter(TavoloActivity.class, cassiere));
        shadowOf(tavolo).clickMenuItem(R.id.action_gift_card);
        Screens.settle();
        tap(dialog(), "Gift card");
        Screens.click(dialog(), R.id.btRilascia);
        d = dialog();
        type(d, R.id.edtCard, "GC001");
        type(d, R.id.name, "ANNA");
        type(d, R.id.surname, "ROSSI");
        Screens.click(d, R.id.btSalva);
        assertTrue(shows(dialog(), "Insierire un importo corretto"));
        Screens.click(dialog(), R.id.btndialog);
        type(d, R.id.edtSaldoCaricato, "50");
        Screens.click(d, R.id.btSalva);
        assertEquals("GIFT CARD GC001|50", rows("SELECT desc_prodotto, totale FROM tb_movimenti_risto"));
    }

    /** The prepaid cards screen: two cards with no history rows (the only ones it deletes) deleted one after the other, each the one tapped. */
    @Test
    public void eachTappedPrepaidCardIsTheOneDeleted() throws Exception {
        Cassiere cassiere = Screens.behindLicence();
        for (String card : new String[]{"PP001", "PP002", "PP003"}) {
            DBHandler.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL("INSERT INTO tb_giftcard (card, nome, cognome, id_cassiere, id_profilo, email, bloccata)"
                    + " SELECT ?, 'ANNA', 'ROSSI', ?, _id, '', 0 FROM tb_fidelity_profilo WHERE descrizione = 'PREPAGATA'", new Object[]{card, cassiere.getId()});
        }
        PrepagateActivity screen = Screens.start(Screens.fromCounter(PrepagateActivity.class, cassiere));
        for (String card : new String[]{"PP001", "PP002"}) {
            tap(screen.findViewById(R.id.listview), card);
            tap(Screens.popup(), "Elimina");
            tap(dialog(), "Si");
        }
        assertEquals("PP003", rows("SELECT card FROM tb_giftcard"));
    }
}
