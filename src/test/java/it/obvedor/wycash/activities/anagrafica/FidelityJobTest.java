/*
 * Robolectric tests, on a landscape 1280x800 screen, of fidelity profiles and cards made through
 * their own screens and dialogs. They also cover required fields set from the counter's drawer, a
 * card read on the bill at the counter, points rewards at the cash key, the Excel and PDF exports,
 * and the grouped-movements dialog. The shared helpers chain together: discountProfile must run
 * before newCard, because a card needs a profile, and cardOnTheBill expects the card number it
 * searches for to have been saved already. Results are checked by querying tables with rows(),
 * which joins columns with "|" and rows with "; ".
 */
package it.obvedor.wycash.activities.anagrafica;

import static it.obvedor.wycash.Screens.rows;
import static it.obvedor.wycash.Screens.dialog;
import static it.obvedor.wycash.Screens.popup;
import static it.obvedor.wycash.Screens.shows;
import static it.obvedor.wycash.Screens.tap;
import static it.obvedor.wycash.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import it.obvedor.wycash.Screens;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.TavoloActivity;
import it.obvedor.wycash.controllers.FileManagerController;
import it.obvedor.wycash.models.users.Cassiere;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;

import jxl.Sheet;
import jxl.Workbook;

/**
 * Jobs 47, 48 and 75: the required fields of a fidelity card chosen from the drawer, a discount
 * profile and cards made on their screens, the card list exported to Excel (opened with jxl).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class FidelityJobTest {
    private Cassiere cassiere;

    @Before
    public void setUp() throws Exception {
        cassiere = Screens.behindLicence();
    }

    /** A percentage-discount profile, as the profiles screen makes it; a discount over 100 is refused first. */
    private void discountProfile() {
        FidelityProfiloActivity profili = Screens.start(Screens.fromCounter(FidelityProfiloActivity.class, cassiere));
        Screens.click(profili.getWindow().getDecorView(), R.id.fab_add);
        View d = dialog();
        ((Spinner) d.findViewById(R.id.spTipologiaProfilo)).setSelection(4);
        Screens.settle();
        type(d, R.id.edtDescrizione, "CLIENTI ORO");
        // 150 is over the 100 % limit, so saving is refused. The same dialog d stays open, so the
        // value is retyped as 10 in it after the warning is dismissed.
        type(d, R.id.edtSconto, "150");
        Screens.click(d, R.id.btSave);
        assertTrue(shows(dialog(), "Lo sconto per la configurazione scelta non può superare il 100 %"));
        Screens.click(dialog(), R.id.btndialog);
        type(d, R.id.edtSconto, "10");
        Screens.click(d, R.id.btSave);
        assertEquals("CLIENTI ORO|10|4", rows("SELECT descrizione, sconto, type_profilo FROM tb_fidelity_profilo WHERE descrizione = 'CLIENTI ORO'"));
    }

    /**
     * Birth date is fixed and the consent box is ticked on every card. The dialog is returned so
     * that a caller can correct a refused field and press btSalva again.
     */
    private View newCard(FidelityCardActivity carte, String number, String name, String surname, String email) {
        Screens.click(carte.getWindow().getDecorView(), R.id.fab_plus);
        View d = dialog();
        type(d, R.id.enterFidelityCard, number);
        type(d, R.id.name, name);
        type(d, R.id.surname, surname);
        type(d, R.id.borndate, "01/02/1980");
        type(d, R.id.email, email);
        Screens.click(d, R.id.chkTrattamento);
        Screens.click(d, R.id.btSalva);
        return d;
    }

    @Test
    public void theRequiredFieldsChosenFromTheDrawerAreAskedForWhenACardIsMade() {
        TavoloActivity tavolo = Screens.start(Screens.fromCounter(TavoloActivity.class, cassiere));
        ((NavigationView) tavolo.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_conf_campi, 0);
        Screens.settle();
        Screens.click(dialog(), R.id.chkFidEmail);
        Screens.click(dialog(), R.id.btSalva);
        // The first install asks for name, surname and birth date; email is added.
        assertEquals("0|0; 0|1; 0|2; 0|10", rows("SELECT tipologia, campo FROM tb_default_campi ORDER BY campo"));

        discountProfile();
        FidelityCardActivity carte = Screens.start(Screens.fromCounter(FidelityCardActivity.class, cassiere));
        // An empty email is passed now that email was made required above, so the first save is
        // refused.
        View d = newCard(carte, "2000000000017", "ANNA", "ROSSI", "");
        assertTrue(shows(dialog(), "Inserire un email valido!"));
        Screens.click(dialog(), R.id.btndialog);
        type(d, R.id.email, "anna@example.org");
        Screens.click(d, R.id.btSalva);
        // The email is stored upper-cased.
        assertEquals("ANNA|ROSSI|ANNA@EXAMPLE.ORG", rows("SELECT nome, cognome, email FROM tb_fidelity"));
    }

    /** The system rebuilds the cards screen (process restored) while a new card's dialog shows: the rebuilt dialog still saves the card. */
    @Test
    public void aRebuiltCardDialogStillSavesTheNewCard() {
        discountProfile();
        // Built through a controller so that recreate() can rebuild the screen while the new-card
        // dialog is open. After settle, dialog() returns the rebuilt dialog, which is the one
        // filled in.
        ActivityController<FidelityCardActivity> carte = Robolectric.buildActivity(FidelityCardActivity.class,
                Screens.fromCounter(FidelityCardActivity.class, cassiere)).setup();
        Screens.click(carte.get().getWindow().getDecorView(), R.id.fab_plus);
        carte.recreate();
        Screens.settle();
        View d = dialog();
        type(d, R.id.enterFidelityCard, "2000000000017");
        type(d, R.id.name, "ANNA");
        type(d, R.id.surname, "ROSSI");
        type(d, R.id.borndate, "01/02/1980");
        // No email is typed. This test never adds email to the required fields.
        Screens.click(d, R.id.chkTrattamento);
        Screens.click(d, R.id.btSalva);
        assertEquals("ANNA|ROSSI", rows("SELECT nome, cognome FROM tb_fidelity"));
    }

    @Test
    public void theCardListExportedFromItsScreenOpensWithJxlAndHoldsTheCards() throws Exception {
        discountProfile();
        FidelityCardActivity carte = Screens.start(Screens.fromCounter(FidelityCardActivity.class, cassiere));
        newCard(carte, "2000000000017", "ANNA", "ROSSI", "anna@example.org");
        newCard(carte, "2000000000024", "LUCA", "BIANCHI", "luca@example.org");
        shadowOf(carte).clickMenuItem(R.id.action_funzioni);
        tap(popup(), "Esportazione Excel Fidelity Card");
        tap(dialog(), "Tutte");
        tap(dialog(), "Esporta");
        assertTrue(shows(dialog(), "File fidelity generato"));

        // Matched by file-name prefix in the documents directory. Exactly one export file is
        // expected.
        File[] files = new File(FileManagerController.getInstance(carte).getDocumentDir()).listFiles((d, n) -> n.startsWith("ElencoFidelityCard_"));
        assertEquals(1, files.length);
        Workbook book = Workbook.getWorkbook(files[0]);
        Sheet sheet = book.getSheet(0);
        // Three rows: the header and the two cards, listed in the order they were made.
        assertEquals(3, sheet.getRows());
        assertEquals("Fidelity Card|Cognome|Nome|Profilo", sheet.getCell(0, 0).getContents() + "|" + sheet.getCell(1, 0).getContents()
                + "|" + sheet.getCell(2, 0).getContents() + "|" + sheet.getCell(15, 0).getContents());
        for (int r = 1; r <= 2; r++) {
            String row = sheet.getCell(0, r).getContents() + "|" + sheet.getCell(1, r).getContents() + "|" + sheet.getCell(2, r).getContents() + "|" + sheet.getCell(15, r).getContents();
            assertEquals(r == 1 ? "2000000000017|ROSSI|ANNA|CLIENTI ORO" : "2000000000024|BIANCHI|LUCA|CLIENTI ORO", row);
        }
        book.close();
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void theCardPdfIsWrittenWithTheCardOnItsPage() throws Exception {
        discountProfile();
        FidelityCardActivity carte = Screens.start(Screens.fromCounter(FidelityCardActivity.class, cassiere));
        newCard(carte, "2000000000017", "ANNA", "ROSSI", "anna@example.org");
        tap(carte.getWindow().getDecorView(), "2000000000017");
        tap(popup(), "Genera Fidelity Card in Pdf");
        File dir = FileManagerController.getInstance(carte).getFilePathByExplorer(it.obvedor.wycash.evalue.ExpolerStartType.CARD);
        // Waits until a .pdf file appears in the CARD directory. The dialog names the holder as
        // surname then name.
        Screens.settle(() -> dir.list((d, n) -> n.endsWith(".pdf")).length > 0);
        assertTrue(shows(dialog(), "Nominativo : ROSSI ANNA"));
        File[] files = dir.listFiles((d, n) -> n.endsWith(".pdf"));
        assertEquals(1, files.length);
        com.itextpdf.text.pdf.PdfReader pdf = new com.itextpdf.text.pdf.PdfReader(files[0].getPath());
        assertEquals(1, pdf.getNumberOfPages());
        assertTrue(pdf.getPageSize(1).getWidth() > 0);
        pdf.close();
    }

    /** The counter with two products rung up and the card read on the bill (an unknown number refused first). */
    private TavoloActivity cardOnTheBill() {
        TavoloActivity tavolo = Screens.start(Screens.fromCounter(TavoloActivity.class, cassiere));
        View screen = tavolo.getWindow().getDecorView();
        tap(screen, "CATEGORIA");
        tap(screen, "PRODOTTO 1");
        tap(screen, "PRODOTTO 2");
        View fidelity = tavolo.findViewById(R.id.txtFidelity);
        // The click listener sits on an ancestor of txtFidelity, so the loop climbs parents until
        // it finds the view that takes the click.
        while (!fidelity.hasOnClickListeners()) {
            fidelity = (View) fidelity.getParent();
        }
        fidelity.performClick();
        Screens.settle();
        View d = dialog();
        // A number no card has, to get the "not found" message before the real card is searched.
        type(d, R.id.fidelitySearch, "2000000000099");
        Screens.click(d, R.id.btSearch);
        assertTrue(shows(dialog(), "Nessuna fidelity card trovata!"));
        Screens.click(dialog(), R.id.btndialog);
        type(d, R.id.fidelitySearch, "2000000000017");
        Screens.click(d, R.id.btSearch);
        tap(d, "ANNA ROSSI");
        Screens.click(d, R.id.apply_fidelity_dialog);
        return tavolo;
    }

    @Test
    public void aCardReadOnTheBillCarriesItsNumberOnTheRows() {
        discountProfile();
        FidelityCardActivity carte = Screens.start(Screens.fromCounter(FidelityCardActivity.class, cassiere));
        newCard(carte, "2000000000017", "ANNA", "ROSSI", "anna@example.org");
        TavoloActivity tavolo = cardOnTheBill();
        // Both sale rows carry the card number read on the bill.
        assertEquals("PRODOTTO 1|2000000000017; PRODOTTO 2|2000000000017", rows("SELECT desc_prodotto, fidelity FROM tb_movimenti_risto ORDER BY _id"));
        assertTrue(shows(tavolo.getWindow().getDecorView(), "ANNA ROSSI"));
    }

    /** Job 48: the 23 points of the bill reach a 10-point reward of 2 euro, picked from the list at the cash key; the sale closes with it. */
    @Test
    public void theRewardReachedWithTheBillIsPickedAtTheCashKey() throws Exception {
        FidelityProfiloActivity profili = Screens.start(Screens.fromCounter(FidelityProfiloActivity.class, cassiere));
        Screens.click(profili.getWindow().getDecorView(), R.id.fab_add);
        View d = dialog();
        ((Spinner) d.findViewById(R.id.spTipologiaProfilo)).setSelection(0);
        Screens.settle();
        type(d, R.id.edtDescrizione, "PUNTI ORO");
        type(d, R.id.edtPuntiRaggiunti, "10");
        type(d, R.id.edtScontoPremio, "2");
        Screens.click(d, R.id.btAddPremio);
        Screens.click(d, R.id.btSave);
        FidelityCardActivity carte = Screens.start(Screens.fromCounter(FidelityCardActivity.class, cassiere));
        newCard(carte, "2000000000017", "ANNA", "ROSSI", "anna@example.org");
        TavoloActivity tavolo = cardOnTheBill();
        // The cash key opens the reward list. The wait lasts until the 2.00 reward shows.
        Screens.click(tavolo.getWindow().getDecorView(), R.id.btContanti);
        Screens.settle(() -> shows(dialog(), "2.00"));
        View premi = dialog();
        // 23 points match the bill's total: 11 for PRODOTTO 1 plus 12 for PRODOTTO 2.
        assertEquals("23", ((TextView) premi.findViewById(R.id.txtPuntiDisponibili)).getText().toString());
        tap(premi, "2.00");
        Screens.click(premi, R.id.btAvanti);
        Screens.settle(() -> !rows("SELECT _id FROM tb_venbanrow").isEmpty());
        // The reward closes the sale as a row of -2 under the profile's name.
        assertEquals("PRODOTTO 1|11; PRODOTTO 2|12; PUNTI ORO|-2", rows("SELECT desc_prodotto, totale FROM tb_venbanrow ORDER BY _id"));
        // Of 23 points earned, the reward's 10 are marked used.
        assertEquals("23|10", rows("SELECT punti_totali, punti_usati FROM tb_fidelity_punti"));
    }

    /** The grouped rows of a card on a portrait device: a second click on Totale sorts ascending, and refresh keeps that order. */
    @Test
    public void theGroupedOrderTogglesAndStaysOnAPortraitDevice() throws Exception {
        discountProfile();
        FidelityCardActivity carte = Screens.start(Screens.fromCounter(FidelityCardActivity.class, cassiere));
        newCard(carte, "2000000000017", "ANNA", "ROSSI", "anna@example.org");
        Screens.click(cardOnTheBill().getWindow().getDecorView(), R.id.btContanti);
        Screens.waitFor(() -> !rows("SELECT _id FROM tb_venbanrow").isEmpty());
        // The device model is set before the cards screen is started again, so the new screen is
        // built under it.
        org.robolectric.shadows.ShadowBuild.setModel("FORM300");
        carte = Screens.start(Screens.fromCounter(FidelityCardActivity.class, cassiere));
        tap(carte.getWindow().getDecorView(), "2000000000017");
        tap(popup(), "Movimenti per prodotto");
        Screens.settle();
        Screens.waitFor(() -> dialog().findViewById(R.id.listMovimenti) != null
                && ((androidx.recyclerview.widget.RecyclerView) dialog().findViewById(R.id.listMovimenti)).getAdapter() != null); // the first load
        View d = dialog();
        // The first click groups the rows; its result is not checked.
        firstRowAfter(d, R.id.btRaggruppa);
        firstRowAfter(d, R.id.txtTotale);
        // Clicking Totale a second time sorts ascending, so PRODOTTO 1 (11) comes before PRODOTTO
        // 2 (12).
        assertEquals("PRODOTTO 1", firstRowAfter(d, R.id.txtTotale));
        // btElabora reloads the rows and keeps the ascending order.
        assertEquals("PRODOTTO 1", firstRowAfter(d, R.id.btElabora));
    }

    /** Clicks the view and waits for the rows it loads into a new adapter; gives the first row's product. */
    private static String firstRowAfter(View d, int view) throws InterruptedException {
        androidx.recyclerview.widget.RecyclerView list = d.findViewById(R.id.listMovimenti);
        // The current adapter is kept so the wait ends only when a different adapter with at least
        // one item is set. This relies on each load installing a new adapter.
        Object loaded = list.getAdapter();
        Screens.click(d, view);
        Screens.waitFor(() -> list.getAdapter() != loaded && list.getAdapter().getItemCount() > 0);
        return ((it.obvedor.wycash.adapters.FidelityMovementsRowAdapter) list.getAdapter()).getItem(0).getDescrizioneProdotto();
    }
}
