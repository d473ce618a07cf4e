package it.obvedor.wycash.printers.termic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.BehindLicence;
import it.obvedor.wycash.Sales;
import it.obvedor.wycash.Screens;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.cards.fidelity.Fidelity;
import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.modelli.ModelloBasePrinter;
import it.obvedor.wycash.models.modelli.TypePrinter;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.stampa.ItemStampaFiscale;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.models.vendita.Venban;
import standin.DeviceServer;
import standin.EscPosPrinterDevice;

/**
 * The receipt a thermal printer at 127.0.0.1 (the network ESC/POS stand-in on port 9100) prints as
 * the till's receipt printer: at the payment (stampaDemoScontrinoNuovo, as StampaDemoScontrinoTermica80mm
 * calls it) and from the cash journal (stampaDemoScontrino). The configuration screen offers no
 * thermal model as the fiscal printer, so the worker is called as those callers call it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScontrinoJobTest {
    private Application app;
    private Cassiere cassiere;
    private Sales sales;
    private File journal;
    private DeviceServer server;
    private TermicPrinterWorker printer;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        cassiere = BehindLicence.prepare(app, false);
        sales = new Sales(app);
        journal = new File(app.getFilesDir(), "stampanti/escpos-127.0.0.1.txt");
        server = new DeviceServer(9100, new EscPosPrinterDevice(journal, 42));
        printer = new TermicPrinterWorker(app, new ModelPrinter(TypePrinter.ECR, 0, ModelloBasePrinter.TERMICAAXON, "127.0.0.1", "Stampante termica"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A PANINO sold and an ACQUA of 11.00 (10% VAT) returned from receipt 42 of today, paid in cash. */
    private Venban saleWithAReturn() {
        String now = DateController.internToday();
        sales.db.newMovimentoRisto(new MovimentoRisto(sales.acqua, sales.iva10, 1, sales.idCassiere, 0, 0, 0, 0, 0, "RE", "ACQUA", "", 0, -1, -11, -11, -11,
                now, now, "", Tavolo.createBanco().getCurrentConto().getConto(), 1, 0, "99MEX012345", 1, now, 42, 0, 0));
        return sales.row(sales.panino, "PANINO", sales.iva22, 1, 5).sell(1);
    }

    private ItemStampaFiscale item(Venban venban, Fidelity fidelity) {
        return new ItemStampaFiscale(cassiere, Tavolo.createBanco(), Sala.TypeSala.BANCO.getSala(1), 1, venban.getPaga1(), venban, sales.db.getVenbanRowsByVenbanId(venban.getId(), false),
                0, 0, null, fidelity, null, new HashMap<>());
    }

    /** The paper, once the printer has read it up to the times-th line holding text. */
    private String paper(String text, int times) throws Exception {
        Screens.waitFor(() -> read().split(text, -1).length > times);
        return read();
    }

    private String read() {
        try {
            return journal.exists() ? new String(Files.readAllBytes(journal.toPath()), StandardCharsets.UTF_8) : "";
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The return slip's "di cui IVA" is the VAT within the 11.00 returned at 10%, not its net amount. */
    @Test
    public void returnSlipAtThePaymentShowsTheVatOfTheReturn() throws Exception {
        Venban venban = saleWithAReturn();
        assertEquals("", printer.stampaDemoScontrinoNuovo(item(venban, null), Tavolo.createBanco(), Sala.TypeSala.BANCO.getSala(1), WycashApplication.getCf(app)).getErrorMessage());
        String paper = paper("di cui IVA", 1);
        assertTrue(paper, paper.matches("(?s).*EMESSO PER RESO MERCE\n.*TOTALE COMPLESSIVO +11\\.00\ndi cui IVA +1\\.00\n.*"));
    }

    /** From the cash journal as well: the return slip's "di cui IVA" is the VAT of the return. */
    @Test
    public void returnSlipFromTheJournalShowsTheVatOfTheReturn() throws Exception {
        Venban venban = saleWithAReturn();
        assertEquals("", printer.stampaDemoScontrino(venban, 0, 0, sales.db.getNoteScontrinoByVenbanId(venban.getId()), "", null).getErrorMessage());
        String paper = paper("di cui IVA", 2);
        assertTrue(paper, paper.matches("(?s).*EMESSO PER RESO MERCE\n.*TOTALE COMPLESSIVO +11\\.00\ndi cui IVA +1\\.00\n.*"));
    }

    /**
     * A card collecting points, with its summary on the receipt: the 23 points the sale earned
     * (its final count), not the 21 the card was last shown with, and the 10 a reward takes.
     */
    @Test
    public void pointsSummaryShowsThePointsTheSaleEarned() throws Exception {
        Fidelity card = new Fidelity(1, new FidelityProfilo(FidelityProfilo.FidelityType.ACCUMULO_PUNTI_PREMI, "PUNTI ORO", "", false, true, 0), sales.idCassiere,
                0, 40, null, "ANNA", "ROSSI", 0, "", "", "", "", "", "", "", "", "", "2000000000017", "", 0, 1, 1);
        card.setFinalPuntiGuadagnati(23);
        card.setPuntiGuadagnati(21);
        card.setPuntiInUtilizzo(10);
        Venban venban = sales.row(sales.panino, "PANINO", sales.iva22, 1, 5).sell(1);
        assertEquals("", printer.stampaDemoScontrinoNuovo(item(venban, card), Tavolo.createBanco(), Sala.TypeSala.BANCO.getSala(1), WycashApplication.getCf(app)).getErrorMessage());
        String paper = paper("PUNTI DISPONIBILI", 1);
        assertTrue(paper, paper.matches("(?s).*PUNTI UTILIZZATI : +10\nPUNTI GUADAGNATI : +23\nPUNTI DISPONIBILI : +53\n.*"));
    }
}
