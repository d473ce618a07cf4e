package it.obvedor.wycash.activities.anagrafica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ServerStandIn;

import java.util.ArrayList;

/**
 * Job 45: a company customer created with its master data and a destination in NewOrEditCustomerDialog from the registry;
 * with Get Your Bill (invoice provider 3) the customer's data are checked against the service's and the differences listed.
 */
@RunWith(RobolectricTestRunner.class)
public class AnagraficaClientiActivityTest {

    private AnagraficaClientiActivity registry;
    private DBHandler db;

    @Before
    public void setUp() throws Exception {
        db = DBHandler.getInstance(RuntimeEnvironment.getApplication());
        registry = Screens.start(Screens.fromCounter(AnagraficaClientiActivity.class,
                BehindLicence.prepare(RuntimeEnvironment.getApplication(), false, "fattura=3")));
    }

    /** Opens the dialog with the + button and fills the master data of a company (the default subject). */
    private View newCompany(String name) throws Exception {
        Screens.click(registry.getWindow().getDecorView(), R.id.fab_plus);
        View form = Screens.front().getWindow().getDecorView();
        Screens.type(form, R.id.ragioneSocialeCustomer, name);
        Screens.type(form, R.id.indirizzoCustomer, "Via Roma 1");
        Screens.type(form, R.id.cityCustomer, "Roma");
        Screens.type(form, R.id.capCustomer, "00100");
        Screens.type(form, R.id.provinciaCustomer, "rm");
        Screens.type(form, R.id.pivaCustomer, "01234567897");
        Screens.type(form, R.id.cfCustomer, "01234567897");
        Screens.type(form, R.id.codiceDestinatarioCustomer, "abc1234");
        Screens.type(form, R.id.emailCustomer, "info@bianchi.example");
        return form;
    }

    @Test
    public void aCompanyIsStoredWithItsDestinationAndListed() throws Exception {
        View form = newCompany("Bianchi Srl");
        Screens.click(form, R.id.fab_plus);
        View destination = Screens.front().getWindow().getDecorView();
        Screens.type(destination, R.id.editRagSociale, "Magazzino");
        Screens.type(destination, R.id.editAdress, "Via Po 2");
        Screens.type(destination, R.id.editCap, "10100");
        Screens.type(destination, R.id.editCity, "Torino");
        Screens.type(destination, R.id.editProvincia, "TO");
        Screens.click(destination, R.id.apply);
        assertEquals(R.id.txtDestinazione, Screens.byText(form, "Magazzino").getId());
        Screens.click(form, R.id.add_customer_dialog);
        ArrayList<Cliente> stored = db.getAllClienti("", 0);
        assertEquals(1, stored.size());
        Cliente c = stored.get(0);
        assertEquals("BIANCHI SRL|VIA ROMA 1|ROMA|RM|01234567897|ABC1234|2", c.getRagioneSociale() + "|" + c.getIndirizzo()
                + "|" + c.getCity() + "|" + c.getProvincia() + "|" + c.getPiva() + "|" + c.getCodiceDestinatario() + "|" + c.getTipoSoggetto());
        assertEquals(1, c.getDestinazioni().size());
        assertTrue(c.getDestinazioni().get(0).isPredefinito());
        assertNull(Screens.front());
        View row = Screens.byText(registry.findViewById(R.id.listview), "BIANCHI SRL");
        assertEquals(R.id.cliragionesociale, row.getId());
    }

    @Test
    public void aCompanyNeedsItsNameAndIsStoredOnce() throws Exception {
        Screens.click(newCompany(""), R.id.add_customer_dialog);
        assertEquals("Inserire una Ragione Sociale valida!", Screens.message());
        Screens.front().dismiss();
        Screens.click(Screens.front().getWindow().getDecorView(), R.id.close_customer_dialog);

        Screens.click(newCompany("Bianchi Srl"), R.id.add_customer_dialog);
        Screens.click(newCompany("Bianchi Due Srl"), R.id.add_customer_dialog);
        assertEquals("Il cliente inserito risulta già presente in archivio!", Screens.message());
        assertEquals(1, db.getAllClienti("", 0).size());
    }

    @Test
    public void anEditedCustomerIsComparedWithGetYourBillAndKeepsItsId() throws Exception {
        Network.online(true);
        ServerStandIn server = Network.serve();
        try {
            // The service holds an invoice to the company, with the address the form will be given first
            GYBAuth auth = new GetYourBillController(false, null).getGybAuthToken("RT-NEGOZIO-1");
            String code = new GetYourBillController(false, null).getInvoiceRecoverCode(auth, 1).getMessage();
            new GetYourBillController(false, null).sendInvoice(auth, new GYBInvoice(1, code, 1, "1", "2026-01-02", "", "TD01", false, 0,
                    "<Numero>1</Numero><CessionarioCommittente><IdCodice>01234567897</IdCodice><CodiceFiscale>01234567897</CodiceFiscale>"
                            + "<Denominazione>BIANCHI SRL</Denominazione><Indirizzo>VIA ROMA 1</Indirizzo><CAP>00100</CAP><Comune>ROMA</Comune>"
                            + "<Provincia>RM</Provincia><Nazione>IT</Nazione></CessionarioCommittente>", 12.2));
            db.getWritableDatabase().execSQL("UPDATE tb_configurazione SET gyb_refresh_token = ?", new Object[]{auth.getRefreshToken()});
            WycashApplication.resetCf(RuntimeEnvironment.getApplication());
            Screens.click(newCompany("Bianchi Srl"), R.id.add_customer_dialog);
            Screens.settle(() -> Screens.front() == null);
            assertEquals("1", Screens.rows("SELECT gyb_code FROM tb_clienti"));

            Screens.tap(registry.findViewById(R.id.listview), "BIANCHI SRL");
            Screens.tap(Screens.popup(), "Modifica");
            View form = Screens.front().getWindow().getDecorView();
            Screens.type(form, R.id.indirizzoCustomer, "Via Po 2");
            Screens.click(form, R.id.add_customer_dialog);
            Screens.settle(() -> Screens.front().findViewById(R.id.btnUseLocal) != null);
            View choice = Screens.dialog();
            assertEquals(R.id.leftItem, Screens.byText(choice, "VIA PO 2").getId());
            assertEquals(R.id.rightItem, Screens.byText(choice, "VIA ROMA 1").getId());
            Screens.click(choice, R.id.btnUseLocal);
            assertEquals("VIA PO 2|1", Screens.rows("SELECT indirizzo, gyb_code FROM tb_clienti"));
        } finally {
            Network.stop(server);
        }
    }
}
