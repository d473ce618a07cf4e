/*
 * Robolectric tests of gift and prepaid cards on a landscape 1280x800 screen. One test makes a
 * gift-card profile and sells a card at the counter. One deletes prepaid cards inserted straight
 * into tb_giftcard from the prepaid screen. One drives PagamentoPayedCardDialog directly to check
 * that an edited but unconfirmed amount is dropped. Results are read through rows() queries,
 * toPay's text, or the dialog's totals.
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
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.Screens;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.TavoloActivity;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.card.PagamentoPayedCardDialog;
import it.obvedor.wycash.models.ItemStoricoPayedCard;
import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;
import it.obvedor.wycash.models.cards.gift.GiftCard;
import it.obvedor.wycash.models.users.Cassiere;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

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
        // "Gift card" is picked from the menu's choice dialog, then btRilascia opens the issue
        // form.
        Screens.click(dialog(), R.id.btRilascia);
        d = dialog();
        type(d, R.id.edtCard, "GC001");
        type(d, R.id.name, "ANNA");
        type(d, R.id.surname, "ROSSI");
        Screens.click(d, R.id.btSalva);
        // Saving with no amount is refused. The form d stays open and is saved again once 50 is
        // typed.
        assertTrue(shows(dialog(), "Insierire un importo corretto"));
        Screens.click(dialog(), R.id.btndialog);
        type(d, R.id.edtSaldoCaricato, "50");
        Screens.click(d, R.id.btSalva);
        // The sale of the card lands on the bill as one row named after the card, for the amount
        // loaded.
        assertEquals("GIFT CARD GC001|50", rows("SELECT desc_prodotto, totale FROM tb_movimenti_risto"));
    }

    /** The prepaid cards screen: two cards with no history rows (the only ones it deletes) deleted one after the other, each the one tapped. */
    @Test
    public void eachTappedPrepaidCardIsTheOneDeleted() throws Exception {
        Cassiere cassiere = Screens.behindLicence();
        for (String card : new String[]{"PP001", "PP002", "PP003"}) {
            // INSERT ... SELECT copies the id of the profile described PREPAGATA. Without that
            // profile no card is inserted. No history rows are written for these cards.
            DBHandler.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL("INSERT INTO tb_giftcard (card, nome, cognome, id_cassiere, id_profilo, email, bloccata)"
                    + " SELECT ?, 'ANNA', 'ROSSI', ?, _id, '', 0 FROM tb_fidelity_profilo WHERE descrizione = 'PREPAGATA'", new Object[]{card, cassiere.getId()});
        }
        PrepagateActivity screen = Screens.start(Screens.fromCounter(PrepagateActivity.class, cassiere));
        for (String card : new String[]{"PP001", "PP002"}) {
            tap(screen.findViewById(R.id.listview), card);
            tap(Screens.popup(), "Elimina");
            tap(dialog(), "Si");
        }
        // Only the untapped third card is left, so each delete hit the row that was tapped, not a
        // shifted one.
        assertEquals("PP003", rows("SELECT card FROM tb_giftcard"));
    }

    /** Paying 30 with a gift card of 50: 20 confirmed, then changed to 25 and the dialog closed, the card stays at 20. */
    @Test
    public void aCardAmountChangedThenClosedStaysAtTheConfirmedAmount() throws Exception {
        Cassiere cassiere = Screens.behindLicence();
        DBHandler db = DBHandler.getInstance(RuntimeEnvironment.getApplication());
        db.newOrEditFidelityProfilo(new FidelityProfilo(FidelityProfilo.FidelityType.GIFT_CARD, "GIFT NATALE", "", 0, false, 0), false, false, false);
        // Takes the first gift-card profile, which is the one made just above.
        GiftCard card = new GiftCard(0, cassiere.getId(), "GC001", "ANNA", "ROSSI", DateController.internToday(),
                db.getAllProfili(new FidelityProfilo.FidelityType[]{FidelityProfilo.FidelityType.GIFT_CARD}, false, null).get(0), "", FidelityProfilo.FidelityType.GIFT_CARD, 0);
        card.setSaldoInConto(50);
        card.setTypeOperazione(ItemStoricoPayedCard.TypeOperazione.CREAZIONE);
        // Stored with a balance of 50 as a creation operation.
        db.newOrdEditPayedCard(card);
        FidelityProfiloActivity screen = Screens.start(Screens.fromCounter(FidelityProfiloActivity.class, cassiere));
        AppCompatTextView toPay = new AppCompatTextView(screen); // PaymentsDialog's amount still to pay
        toPay.setText("30.00");
        // The first dialog opens with 30 to pay and no gift cards added yet.
        PagamentoPayedCardDialog pay = new PagamentoPayedCardDialog(screen, cassiere, new ArrayList<>(), 30, toPay, FidelityProfilo.FidelityType.GIFT_CARD, new ArrayList<>());
        pay.show();
        type(dialog(), R.id.edtSearch, "GC001");
        Screens.click(dialog(), R.id.btsearch);
        type(dialog(), R.id.txtImportoDigitato, "20");
        Screens.click(dialog(), R.id.gift_conferma);
        Screens.click(dialog(), R.id.btConferma);
        // Confirming 20 of the 30 leaves 30 - 20 = 10.00 in toPay.
        assertEquals("10.00", toPay.getText().toString());

        // The second dialog reopens on the cards added by the first, with the 10 that is left.
        PagamentoPayedCardDialog again = new PagamentoPayedCardDialog(screen, cassiere, pay.getGiftAdded(), 10, toPay, FidelityProfilo.FidelityType.GIFT_CARD, new ArrayList<>());
        again.show();
        Screens.settle();
        Screens.click(dialog(), R.id.btEdit);
        type(dialog(), R.id.txtImportoDigitato, "25");
        Screens.click(dialog(), R.id.gift_conferma);
        // 25 is confirmed on the row but the dialog is closed instead of confirmed, so the total
        // stays at the 20 already confirmed.
        Screens.click(dialog(), R.id.btClose);
        assertEquals(20, again.getTotaleGift(), 0);
    }
}
