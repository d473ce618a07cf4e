package it.obvedor.wycash.printers.axon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.evalue.MovTypeConto;
import it.obvedor.wycash.evalue.OperationTavolo;
import it.obvedor.wycash.evalue.VenTypeAcconto;
import it.obvedor.wycash.interfaces.stampe.IStampaScontrinoResult;
import it.obvedor.wycash.models.Acconto;
import it.obvedor.wycash.models.AliquotaIva;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.customer.ClientePrenotazione;
import it.obvedor.wycash.models.filter.FilterAcconto;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.modelli.ModelloBasePrinter;
import it.obvedor.wycash.models.modelli.TypePrinter;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.stampa.ItemStampaFiscale;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.printers.Shop;
import it.obvedor.wycash.workers.printer.tavolo.receipt.StampaScontrinoFiscalPrinter;
import standin.AxonFiscalDevice;
import standin.DeviceServer;

/**
 * A cash payment's fiscal receipt, printed by StampaScontrinoFiscalPrinter through AxonPrinter
 * as the payment dialog launches it, on the Axon stand-in that the ECR printer setting points at.
 * All tests bind the printer's fixed port 9101, so they stay in this class.
 */
@RunWith(RobolectricTestRunner.class)
public class AxonPrinterJobTest {

    private Context context;
    private Shop shop;
    private File journal;
    private DeviceServer server;
    private AxonFiscalDevice device;
    /**
     * A one-element array, so the anonymous callback in print can write the name of the callback
     * that fired; it stays null if none fires.
     */
    private final String[] outcome = new String[1];
    /**
     * Filled only by the two error callbacks; the success assertions use it just to put the
     * printer's status and reply text into the failure message.
     */
    private ReplyPacketData reply;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        shop = new Shop(context);
        shop.db.saveModelPrinter(new ModelPrinter(TypePrinter.ECR, 1, ModelloBasePrinter.AXONHYDRAIP, "127.0.0.1", "Fiscale"));
        WycashApplication.resetCf(context);
        // The device is given this file as its journal; paper() reads it back whole as UTF-8, and
        // a missing file means nothing was printed.
        journal = new File(context.getFilesDir(), "stampanti/axon-127.0.0.1.txt");
        // Built with the serial 99MEX012345, which the receipt must print after RT and which the
        // sale must store as its matricola.
        device = new AxonFiscalDevice(journal, "99MEX012345");
    }

    @After
    public void tearDown() {
        // Null when a test never opened a server, as in the unreachable-printer test.
        if (server != null)
            server.stop();
    }

    /**
     * Orders 2 x 12.50 plus 1 x 2.00, that is 25.00 + 2.00 = 27.00, which is why totale is fixed
     * at 27.00 rather than summed. The Venban is saved first so that its id selects the rows
     * handed to ItemStampaFiscale.
     */
    private ItemStampaFiscale pay(double contanti) {
        shop.order(1, "Spaghetti allo scoglio", 2, 12.50);
        shop.order(2, "Acqua naturale", 1, 2.00);
        double totale = 27.00;
        String today = DateController.internToday();
        Venban v = new Venban(0, 0, 0, 1, totale, 0, 0, 0, 0, 0, 0, 0, 0, 0, shop.cassiere.getId(), today, "", today, today,
                3, totale, shop.tavolo.getCurrentConto().getConto(), 0, "SC", "", totale, 0, 0, shop.tavolo.getId(),
                shop.sala.getId(), 0, "", 0, 0, 0, new ArrayList<>(), false, shop.tavolo.getType(), 0);
        long id = shop.db.newVenban(v);
        v.setId(id);
        // With 30.00 tendered, resto is 30.00 - 27.00 = 3.00, matching the RESTO 3,00 line on the
        // paper; the value is passed in two positions of ItemStampaFiscale.
        double resto = contanti - totale;
        return new ItemStampaFiscale(shop.cassiere, shop.tavolo, shop.sala, shop.tavolo.getCurrentNConto(), contanti, 0, 0,
                resto, resto, 0, 0, totale, v, "", new HashMap<>(), null,
                WycashController.getVenbanRow(context, shop.tavolo, id, shop.db.getMovimentBy(shop.tavolo)),
                0, new ArrayList<>(), null, null, null, null, null, 0, OperationTavolo.SUBTOTAL, "", MovTypeConto.INCONTO, null,
                VenTypeAcconto.NOTHING);
    }

    private void print(ItemStampaFiscale item) throws Exception {
        // The constructor gets null for its two middle arguments. execute().get waits up to 20
        // seconds for the background work, and the main looper is then idled so anything posted to
        // it, such as the result callbacks, has run before outcome is read.
        new StampaScontrinoFiscalPrinter(context, null, null, item, new IStampaScontrinoResult() {
            @Override
            public void Success(ItemStampaFiscale itemStampaFiscale, int result) {
                outcome[0] = "Success " + result;
            }

            @Override
            public void NeedClousureFiscal(ItemStampaFiscale itemStampaFiscale) {
                outcome[0] = "NeedClousureFiscal";
            }

            @Override
            public void OnError(ItemStampaFiscale itemStampaFiscale, ReplyPacketData packetData) {
                outcome[0] = "OnError";
                reply = packetData;
            }

            @Override
            public void OnErrorAndSave(ItemStampaFiscale itemStampaFiscale, ReplyPacketData packetData, int needClosing) {
                outcome[0] = "OnErrorAndSave";
                reply = packetData;
            }
        }).execute().get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String paper() throws Exception {
        return new String(Files.readAllBytes(journal.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void cashReceiptOfTwoItemsLandsOnThePrinterJournal() throws Exception {
        server = new DeviceServer(9101, device);
        ItemStampaFiscale item = pay(30.00);
        print(item);

        assertEquals(reply == null ? "" : reply.getStatus() + " " + reply.getReceivedString(), "Success 1", outcome[0]);
        String paper = paper();
        // The pattern fixes the line order: the 2 x 12,50 quantity line before its item, 25,00 and
        // 2,00, the 27,00 total, 30,00 cash, 3,00 change, document 0001-0001 and the RT serial.
        // "(?s)" lets ".*" span the lines in between.
        assertTrue(paper, paper.matches("(?s)DOCUMENTO COMMERCIALE\n.*2 x 12,50\nSPAGHETTI ALLO SCOGLIO +25,00\nACQUA NATURALE +2,00\n"
                + "TOTALE COMPLESSIVO +27,00\nPAGAMENTO CONTANTE +30,00\n.*RESTO +3,00\n.*DOC\\.N\\. 0001-0001\nRT 99MEX012345\n.*"));
        // After a successful print the sale carries the device's serial and a z-closure value of
        // 1.
        assertEquals("99MEX012345", item.getVenban().getMatricola());
        assertEquals(1, item.getVenban().getzClosure());
    }

    @Test
    public void saleRefusedBeforeTheMissingClosureAsksForIt() throws Exception {
        // The device clock starts one day back, so the first receipt falls on yesterday. Moving
        // now[0] to today puts the second sale on a new day with no closure done, which must end
        // in NeedClousureFiscal.
        Instant today = Instant.now();
        // An array, so the anonymous Clock reads whatever value the test stores there later.
        Instant[] now = {today.minus(Duration.ofDays(1))};
        device = new AxonFiscalDevice(journal, "99MEX012345", new Clock() {
            @Override
            public ZoneId getZone() {
                return ZoneId.systemDefault();
            }

            @Override
            public Clock withZone(ZoneId zone) {
                return this;
            }

            @Override
            public Instant instant() {
                return now[0];
            }
        });
        server = new DeviceServer(9101, device);
        print(pay(30.00));
        assertEquals("Success 1", outcome[0]);

        now[0] = today;
        ItemStampaFiscale item = pay(50.00);
        print(item);
        assertEquals("NeedClousureFiscal", outcome[0]);
        assertFalse(item.getVenban().getFiscaleStampato());
        // Splitting with limit -1 keeps trailing empty parts, so the number of DOC.N. occurrences
        // is the part count minus one; exactly one means only yesterday's receipt reached the
        // paper.
        assertEquals(1, paper().split("DOC\\.N\\.", -1).length - 1);
    }

    @Test
    public void creditBelowTheGoodsIsPaidOnceWhenServicesAreSoldToo() throws Exception {
        // XML 7.0 payments, as the configuration's setting stores them
        shop.db.getWritableDatabase().execSQL("UPDATE tb_configurazione SET xml70 = 1");
        WycashApplication.resetCf(context);
        // A second rate, 22% on department 2 and classified SERVIZIO, so the sale mixes goods at
        // 10% with a service line.
        int idServizio = shop.db.newAliquotaIva(new AliquotaIva(0, "IVA 22%", 22, 2, "", AliquotaIva.CLASSIFICAZIONE.SERVIZIO.ordinal()));
        server = new DeviceServer(9101, device);
        shop.order(1, "Spaghetti allo scoglio", 2, 12.50);
        String today = DateController.internToday();
        // Coperto is 2 x 1.00 = 2.00 at the service rate; added to the 25.00 of spaghetti, it
        // gives the same 27.00 total.
        shop.db.newMovimentoRisto(new MovimentoRisto(3, idServizio, 1, shop.cassiere.getId(), 0, 0, 0, shop.tavolo.getId(), shop.sala.getId(),
                "P", "Coperto", "", 0, 2, 1.00, 1.00, 2.00, today, today, "",
                shop.tavolo.getCurrentNConto(), 1, 0, "", 0, "", 0, 0, 0));
        double totale = 27.00;
        Venban v = new Venban(0, 0, 0, 1, totale, 0, 0, 0, 0, 0, 0, 0, 0, 0, shop.cassiere.getId(), today, "", today, today,
                3, totale, shop.tavolo.getCurrentConto().getConto(), 0, "SC", "", totale, 0, 0, shop.tavolo.getId(),
                shop.sala.getId(), 0, "", 0, 0, 0, new ArrayList<>(), false, shop.tavolo.getType(), 0);
        long id = shop.db.newVenban(v);
        v.setId(id);
        // 10.00 left unpaid (credit), 17.00 in cash: 27.00 in all
        ItemStampaFiscale item = new ItemStampaFiscale(shop.cassiere, shop.tavolo, shop.sala, shop.tavolo.getCurrentNConto(), 17.00, 0, 0,
                0, 0, 10.00, 0, totale, v, "", new HashMap<>(), null,
                WycashController.getVenbanRow(context, shop.tavolo, id, shop.db.getMovimentBy(shop.tavolo)),
                0, new ArrayList<>(), null, null, null, null, null, 0, OperationTavolo.SUBTOTAL, "", MovTypeConto.INCONTO, null,
                VenTypeAcconto.NOTHING);
        print(item);

        assertEquals(reply == null ? "" : reply.getStatus() + " " + reply.getReceivedString(), "Success 1", outcome[0]);
        String paper = paper();
        // Of the 27,00, the 10,00 left unpaid prints once as NON RISCOSSO ahead of the 17,00 cash
        // line; cash equals what is due, so no RESTO line appears.
        assertTrue(paper, paper.matches("(?s).*TOTALE COMPLESSIVO +27,00\nNON RISCOSSO +10,00\nPAGAMENTO CONTANTE +17,00\n.*"));
        assertFalse(paper, paper.contains("RESTO"));
    }

    @Test
    public void takeawayReceiptPrintsTheCustomersNote() throws Exception {
        server = new DeviceServer(9101, device);
        // The takeaway type and customer are set only on the Shop's table object, which pay then
        // uses; the receipt must carry the customer's note CITOFONARE ROSSI on a line of its own.
        shop.tavolo.setType(Tavolo.TIPO_ASPORTO);
        shop.tavolo.setClienteAsporto(new ClientePrenotazione(0, "ANNA", "ROSSI", "CITOFONARE ROSSI", "333", "A"));
        print(pay(30.00));

        assertEquals(reply == null ? "" : reply.getStatus() + " " + reply.getReceivedString(), "Success 1", outcome[0]);
        String paper = paper();
        assertTrue(paper, paper.contains("\nCITOFONARE ROSSI\n"));
    }

    @Test
    public void depositsReportIsTheFirstPrintAfterTheStart() throws Exception {
        server = new DeviceServer(9101, device);
        // the app has just started: no Axon print has set up the protocol yet
        AxonMicrelecIpProtocol.destroyIstance();
        String today = DateController.internToday();
        ArrayList<Acconto> acconti = new ArrayList<>();
        acconti.add(new Acconto(1, "ANNA", "ROSSI", "333", 0, 0, today, today, "", "", 0, 23.00, 10.00));
        // Called directly rather than through a worker, so the reply comes back as the return
        // value; status 0 is required, and the received string is shown if the status differs.
        ReplyPacketData printed = new AxonPrinter(context, WycashApplication.getCf(context).getModelloEcr())
                .stampaReportAcconti(acconti, shop.cassiere, 13.00, new FilterAcconto(0, true));

        assertEquals(printed.getReceivedString(), 0, printed.getStatus());
        assertTrue(paper(), paper().contains("REPORT SOSPESI"));
    }

    @Test
    public void unreachablePrinterKeepsTheSaleOpen() throws Exception {
        // No DeviceServer is opened, so nothing listens on 9101. The print must end in OnError
        // with status -55003, and the sale must stay marked as not printed.
        ItemStampaFiscale item = pay(30.00);
        print(item);
        assertEquals("OnError", outcome[0]);
        assertEquals(-55003, reply.getStatus());
        assertFalse(item.getVenban().getFiscaleStampato());
    }
}
