/*
 * Creates, looks up and checks company customers from the customer registry under Robolectric,
 * with each screen reached through the shared Screens helpers. setUp opens the registry for a
 * licence that selects invoice provider 3. It then starts a local web server and posts the answer
 * that every VAT lookup receives. lookUp and newCompany each open a fresh customer form from the +
 * button and return its root view. The tests work that form, the destination dialog, the QR reader
 * and the comparison dialog in turn, and read the results back through DBHandler or raw SQL in
 * Screens.rows, which joins the columns with "|".
 */
package it.obvedor.wycash.activities.anagrafica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import it.brasabex.eletronicpayment.ftpa.ultroneo.controllers.GetYourBillController;
import it.brasabex.eletronicpayment.ftpa.ultroneo.models.GYBAuth;
import it.brasabex.eletronicpayment.ftpa.ultroneo.models.GYBInvoice;
import it.obvedor.wycash.BehindLicence;
import it.obvedor.wycash.Network;
import it.obvedor.wycash.R;
import it.obvedor.wycash.Screens;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.models.customer.Cliente;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.ServerStandIn;

import java.util.ArrayList;

/**
 * Job 45: a company customer created with its master data and a destination in NewOrEditCustomerDialog from the registry,
 * found by its VAT number (the server stand-in's register of companies) or read from its fiscal-code QR; with Get Your
 * Bill (invoice provider 3) the customer's data are checked against the service's and the differences listed.
 */
@RunWith(RobolectricTestRunner.class)
public class AnagraficaClientiActivityTest {

    private AnagraficaClientiActivity registry;
    private DBHandler db;
    private ServerStandIn web;

    @Before
    public void setUp() throws Exception {
        // The handle comes from the application context, so it exists before the registry screen
        // is started.
        db = DBHandler.getInstance(RuntimeEnvironment.getApplication());
        registry = Screens.start(Screens.fromCounter(AnagraficaClientiActivity.class,
                BehindLicence.prepare(RuntimeEnvironment.getApplication(), false, "fattura=3")));
        // The network is switched on before the server starts, because the lookup test later turns
        // it off to get the connection error.
        Network.online(true);
        web = Network.serve();
        // Each lookup against "/vies" receives this line. The fill test expects it split into
        // name, address, CAP, city and province.
        Network.post("/vies", "01234567897 IT 20121 MI ROSSI FORNITURE SRL; VIA DANTE 7/A; MILANO");
    }

    @After
    public void tearDown() {
        // Stops the server started in setUp, so each test gets its own.
        Network.stop(web);
    }

    /** The VAT number typed in a new customer's form and looked up; the form. */
    private View lookUp(String vat) throws Exception {
        Screens.click(registry.getWindow().getDecorView(), R.id.fab_plus);
        View form = Screens.front().getWindow().getDecorView();
        Screens.type(form, R.id.pivaCustomer, vat);
        Screens.click(form, R.id.searchVIESAPI);
        // The lookup runs in the background. The wait ends on either outcome: a message (a refusal
        // or an error) or a filled company name. Without it the form would be returned before the
        // answer arrives.
        Screens.waitFor(() -> Screens.message() != null || text(form, R.id.ragioneSocialeCustomer).length() > 0);
        return form;
    }

    private static String text(View form, int id) {
        // Casts to TextView, so the id must name a text view in the given form.
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    /** Opens the dialog with the + button and fills the master data of a company (the default subject). */
    private View newCompany(String name) throws Exception {
        Screens.click(registry.getWindow().getDecorView(), R.id.fab_plus);
        View form = Screens.front().getWindow().getDecorView();
        Screens.type(form, R.id.ragioneSocialeCustomer, name);
        Screens.type(form, R.id.indirizzoCustomer, "Via Roma 1");
        Screens.type(form, R.id.cityCustomer, "Roma");
        Screens.type(form, R.id.capCustomer, "00100");
        // The province is typed in lower case and the recipient code in mixed case; the first test
        // shows both saved in upper case.
        Screens.type(form, R.id.provinciaCustomer, "rm");
        // Every company made here shares this VAT number while the names can differ. That is why
        // the second company in the duplicate test is refused as already present.
        Screens.type(form, R.id.pivaCustomer, "01234567897");
        Screens.type(form, R.id.cfCustomer, "01234567897");
        Screens.type(form, R.id.codiceDestinatarioCustomer, "abc1234");
        Screens.type(form, R.id.emailCustomer, "info@bianchi.example");
        return form;
    }

    @Test
    public void aCompanyIsStoredWithItsDestinationAndListed() throws Exception {
        View form = newCompany("Bianchi Srl");
        // This + button belongs to the form, not the registry, and opens the destination dialog in
        // front of it.
        Screens.click(form, R.id.fab_plus);
        View destination = Screens.front().getWindow().getDecorView();
        Screens.type(destination, R.id.editRagSociale, "Magazzino");
        Screens.type(destination, R.id.editAdress, "Via Po 2");
        Screens.type(destination, R.id.editCap, "10100");
        Screens.type(destination, R.id.editCity, "Torino");
        Screens.type(destination, R.id.editProvincia, "TO");
        Screens.click(destination, R.id.apply);
        // Before the customer is saved, the destination already shows in the form's destination
        // field.
        assertEquals(R.id.txtDestinazione, Screens.byText(form, "Magazzino").getId());
        Screens.click(form, R.id.add_customer_dialog);
        ArrayList<Cliente> stored = db.getAllClienti("", 0);
        assertEquals(1, stored.size());
        Cliente c = stored.get(0);
        // Seven fields joined with "|". Name, address, city and recipient code come back in upper
        // case, and the subject type is the form's default.
        assertEquals("BIANCHI SRL|VIA ROMA 1|ROMA|RM|01234567897|ABC1234|2", c.getRagioneSociale() + "|" + c.getIndirizzo()
                + "|" + c.getCity() + "|" + c.getProvincia() + "|" + c.getPiva() + "|" + c.getCodiceDestinatario() + "|" + c.getTipoSoggetto());
        assertEquals(1, c.getDestinazioni().size());
        // The only destination given is made the default one.
        assertTrue(c.getDestinazioni().get(0).isPredefinito());
        // No dialog remains in front once the save succeeds.
        assertNull(Screens.front());
        View row = Screens.byText(registry.findViewById(R.id.listview), "BIANCHI SRL");
        assertEquals(R.id.cliragionesociale, row.getId());
    }

    /** The system rebuilds the screen (process restored) while the new customer's form shows: the form closes, a new one opens. */
    @Test
    public void aRebuiltScreenClosesTheOpenFormAndOpensANewOne() throws Exception {
        // A separate controller is built from the registry's intent so that the screen can be
        // recreated while the form is open.
        ActivityController<AnagraficaClientiActivity> screen = Robolectric.buildActivity(AnagraficaClientiActivity.class, registry.getIntent()).setup();
        Screens.click(screen.get().getWindow().getDecorView(), R.id.fab_plus);
        screen.recreate();
        Screens.settle();
        assertNull(Screens.front());
        Screens.click(screen.get().getWindow().getDecorView(), R.id.fab_plus);
        // The title confirms that the + button after the rebuild opens a form in create mode.
        assertEquals("Gestione Clienti - Crea", text(Screens.dialog(), R.id.txtTitle));
    }

    @Test
    public void aCompanyNeedsItsNameAndIsStoredOnce() throws Exception {
        // An empty name is refused. The message is dismissed first, and the form's own close
        // button then clears it before the next company.
        Screens.click(newCompany(""), R.id.add_customer_dialog);
        assertEquals("Inserire una Ragione Sociale valida!", Screens.message());
        Screens.front().dismiss();
        Screens.click(Screens.front().getWindow().getDecorView(), R.id.close_customer_dialog);

        Screens.click(newCompany("Bianchi Srl"), R.id.add_customer_dialog);
        Screens.click(newCompany("Bianchi Due Srl"), R.id.add_customer_dialog);
        assertEquals("Il cliente inserito risulta già presente in archivio!", Screens.message());
        // Only the first of the two companies sharing a VAT number is saved.
        assertEquals(1, db.getAllClienti("", 0).size());
    }

    @Test
    public void aRegisteredVatNumberFillsTheCompanyThatIsStored() throws Exception {
        View form = lookUp("01234567897");
        // The served address "VIA DANTE 7/A" arrives in the form as "VIA DANTE 7-A".
        assertEquals("ROSSI FORNITURE SRL|VIA DANTE 7-A|MILANO|20121|MI", text(form, R.id.ragioneSocialeCustomer) + "|"
                + text(form, R.id.indirizzoCustomer) + "|" + text(form, R.id.cityCustomer) + "|" + text(form, R.id.capCustomer) + "|" + text(form, R.id.provinciaCustomer));
        Screens.type(form, R.id.cfCustomer, "01234567897");
        Screens.type(form, R.id.codiceDestinatarioCustomer, "ABC1234");
        Screens.click(form, R.id.add_customer_dialog);
        // The join on tb_countries shows that the saved customer is linked to the IT country row.
        assertEquals("ROSSI FORNITURE SRL|VIA DANTE 7-A|20121|01234567897|IT", Screens.rows("SELECT c.ragione_sociale, c.indirizzo, c.cap, c.piva, n.iso2"
                + " FROM tb_clienti c JOIN tb_countries n ON n._id = c.country_id"));
    }

    @Test
    public void theVatLookupRefusesAShortOrUnknownNumberAndNeedsTheNetwork() throws Exception {
        // Ten digits, one short of the eleven in the registered number, are refused with a
        // message.
        lookUp("0123456789");
        assertEquals("Inserire una Partita Iva valida!", Screens.message());
        // Each failed lookup leaves its message and the form open. Both are closed so the next
        // lookUp starts from a new form.
        Screens.ok();
        Screens.click(Screens.dialog(), R.id.close_customer_dialog);
        // A number absent from the posted answer is reported as not found.
        lookUp("09876543210");
        assertEquals("Partita Iva non trovata o errata", Screens.message());
        Screens.ok();
        Screens.click(Screens.dialog(), R.id.close_customer_dialog);
        Network.online(false);
        // The registered number now fails only because the network is off.
        lookUp("01234567897");
        assertEquals("Si è verificato un errore di connessione ad internet. Riprovare.", Screens.message());
    }

    /** The fiscal-code QR of a company as the reader types it: the JSON QRCodeAgenziaEntrateDialog parses. */
    public static final String QR = "{\"anag\":{\"piva\":\"04567890126\",\"cf\":\"04567890126\",\"denom\":\"VERDI IMPIANTI SRL\",\"domFisc\":"
            + "{\"ind\":\"VIA GARIBALDI 5\",\"cap\":\"10121\",\"com\":\"TORINO\",\"prov\":\"TO\"}},\"SDI\":{\"cod\":\"M5UXCR1\",\"pec\":\"verdi@pec.example\"}}";

    @Test
    public void aFiscalCodeQrFillsANewCustomerThatIsStored() throws Exception {
        Screens.click(registry.getWindow().getDecorView(), R.id.fab_qrcode);
        Screens.scan(Screens.front(), QR);
        View form = Screens.dialog();
        ((android.widget.Spinner) form.findViewById(R.id.tipoSoggettoCustomer)).setSelection(1);
        Screens.click(form, R.id.add_customer_dialog);
        // Every field of the QR is saved, with the PEC upper-cased as well.
        assertEquals("VERDI IMPIANTI SRL|VIA GARIBALDI 5|10121|TORINO|TO|04567890126|04567890126|M5UXCR1|VERDI@PEC.EXAMPLE",
                Screens.rows("SELECT ragione_sociale, indirizzo, cap, city, provincia, piva, cf, codice_destinatario, pec FROM tb_clienti"));
    }

    @Test
    public void aTextThatIsNotTheQrIsRefusedAndTheReaderWaitsForTheNext() throws Exception {
        Screens.click(registry.getWindow().getDecorView(), R.id.fab_qrcode);
        // Plain text instead of the JSON payload is refused.
        Screens.scan(Screens.front(), "04567890126 VERDI IMPIANTI SRL");
        assertEquals("Formato non riconosciuto!", Screens.message());
        Screens.ok();
        // The reader's text field is cleared after the refusal, so the next scan is read on its
        // own.
        assertEquals("", text(Screens.dialog(), R.id.qrtxt));
        Screens.scan(Screens.front(), QR);
        assertEquals("VERDI IMPIANTI SRL", text(Screens.dialog(), R.id.ragioneSocialeCustomer));
    }

    @Test
    public void anEditedCustomerIsComparedWithGetYourBillAndKeepsItsId() throws Exception {
        // The service holds an invoice to the company, with the address the form will be given first
        GYBAuth auth = new GetYourBillController(false, null).getGybAuthToken("RT-NEGOZIO-1");
        // The recover code from the service becomes the code of the invoice sent next. The
        // invoice's recipient block carries the address that newCompany types.
        String code = new GetYourBillController(false, null).getInvoiceRecoverCode(auth, 1).getMessage();
        new GetYourBillController(false, null).sendInvoice(auth, new GYBInvoice(1, code, 1, "1", "2026-01-02", "", "TD01", false, 0,
                "<Numero>1</Numero><CessionarioCommittente><IdCodice>01234567897</IdCodice><CodiceFiscale>01234567897</CodiceFiscale>"
                        + "<Denominazione>BIANCHI SRL</Denominazione><Indirizzo>VIA ROMA 1</Indirizzo><CAP>00100</CAP><Comune>ROMA</Comune>"
                        + "<Provincia>RM</Provincia><Nazione>IT</Nazione></CessionarioCommittente>", 12.2));
        // Storing the refresh token lets the app authenticate with the service. resetCf then has
        // the application reload what it holds from the configuration.
        db.getWritableDatabase().execSQL("UPDATE tb_configurazione SET gyb_refresh_token = ?", new Object[]{auth.getRefreshToken()});
        WycashApplication.resetCf(RuntimeEnvironment.getApplication());
        Screens.click(newCompany("Bianchi Srl"), R.id.add_customer_dialog);
        // The save waits on the service, so the test settles until the form has closed.
        Screens.settle(() -> Screens.front() == null);
        // The new customer is linked to invoice code 1 returned by the service.
        assertEquals("1", Screens.rows("SELECT gyb_code FROM tb_clienti"));

        Screens.tap(registry.findViewById(R.id.listview), "BIANCHI SRL");
        Screens.tap(Screens.popup(), "Modifica");
        View form = Screens.front().getWindow().getDecorView();
        // The new address differs from the one the service holds, so the save stops at the
        // comparison dialog.
        Screens.type(form, R.id.indirizzoCustomer, "Via Po 2");
        Screens.click(form, R.id.add_customer_dialog);
        // Waits until the dialog in front has the button that keeps the local value.
        Screens.settle(() -> Screens.front().findViewById(R.id.btnUseLocal) != null);
        View choice = Screens.dialog();
        // The typed value sits in the left column and the service's value in the right one.
        assertEquals(R.id.leftItem, Screens.byText(choice, "VIA PO 2").getId());
        assertEquals(R.id.rightItem, Screens.byText(choice, "VIA ROMA 1").getId());
        Screens.click(choice, R.id.btnUseLocal);
        // Keeping the local data saves the new address and leaves the service code on the single
        // customer row.
        assertEquals("VIA PO 2|1", Screens.rows("SELECT indirizzo, gyb_code FROM tb_clienti"));
    }
}
