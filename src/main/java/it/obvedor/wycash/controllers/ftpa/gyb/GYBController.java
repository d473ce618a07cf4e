/*
 * Adds helpers around an inherited GetYourBill controller: it picks a numeric document type for an
 * invoice, makes time-based transaction ids, and lists customer fields that differ between two
 * records. It also gets an auth token from the stored refresh token and saves a returned token
 * when it differs. The logger passed to the constructor is kept so the token call can build its
 * own controller with it.
 */
package it.obvedor.wycash.controllers.ftpa.gyb;

import it.brasabex.eletronicpayment.ftpa.ultroneo.controllers.GetYourBillController;
import it.brasabex.eletronicpayment.ftpa.ultroneo.models.GYBAuth;
import it.brasabex.eletronicpayment.ftpa.ultroneo.models.GYBCustomer;
import it.brasabex.library.printerlibrary.interfaces.LoggerDefault;
import it.obvedor.wycash.adapters.ftpa.gyb.GYBCustomerDataSelectionItem;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.ftpa.Fattura;
import it.obvedor.wycash.models.ftpa.gyb.GetYourBillSetup;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

public class GYBController extends GetYourBillController {

    /**
     * Kept so that getGybAuthAndUpdateRefreshToken can build a separate GetYourBillController with
     * the same logger.
     */
    private final LoggerDefault mainLogger;

    public GYBController(LoggerDefault mainLogger) {
        super(false, mainLogger);
        this.mainLogger = mainLogger;
    }

    /**
     * A non-empty venban id list takes precedence and gives 71. Otherwise a credit note flag of 1
     * gives 62, and anything else gives 61.
     */
    public static int getGybFtpaType(Fattura f) {
        int type = 61;
        if (!f.getListOfVenbanIdAsArray().isEmpty()) {
            type = 71;
        } else if (f.getNotaCredito() == 1) {
            type = 62;
        }
        return type;
    }

    public static long generateTransactionId() {
        // The id is the current clock in milliseconds, so calls made within the same millisecond
        // return the same value.
        return System.currentTimeMillis();
    }

    /**
     * Compares eight fields ignoring case and adds one labelled item (scu value, cliente value)
     * for each mismatch, in the fixed order below. An exception, for example from a null field, is
     * logged, and the items gathered up to that point are returned.
     */
    public static ArrayList<GYBCustomerDataSelectionItem> getGybCustomerDataSelectionAdapterData(GYBCustomer scuCustomer, GYBCustomer clienteCustomer) {
        ArrayList<GYBCustomerDataSelectionItem> data = new ArrayList<>();
        try {
            if (!clienteCustomer.getDescription().equalsIgnoreCase(scuCustomer.getDescription())) {
                data.add(new GYBCustomerDataSelectionItem("Ragione Sociale", scuCustomer.getDescription(), clienteCustomer.getDescription()));
            }

            if (!clienteCustomer.getVatNumber().equalsIgnoreCase(scuCustomer.getVatNumber())) {
                data.add(new GYBCustomerDataSelectionItem("Partita Iva", scuCustomer.getVatNumber(), clienteCustomer.getVatNumber()));
            }

            if (!clienteCustomer.getTaxCode().equalsIgnoreCase(scuCustomer.getTaxCode())) {
                data.add(new GYBCustomerDataSelectionItem("Codice Fiscale", scuCustomer.getTaxCode(), clienteCustomer.getTaxCode()));
            }

            if (!clienteCustomer.getCity().equalsIgnoreCase(scuCustomer.getCity())) {
                data.add(new GYBCustomerDataSelectionItem("Città", scuCustomer.getCity(), clienteCustomer.getCity()));
            }

            if (!clienteCustomer.getAddress().equalsIgnoreCase(scuCustomer.getAddress())) {
                data.add(new GYBCustomerDataSelectionItem("Indirizzo", scuCustomer.getAddress(), clienteCustomer.getAddress()));
            }

            if (!clienteCustomer.getProvince().equalsIgnoreCase(scuCustomer.getProvince())) {
                data.add(new GYBCustomerDataSelectionItem("Provincia", scuCustomer.getProvince(), clienteCustomer.getProvince()));
            }

            if (!clienteCustomer.getCountry().equalsIgnoreCase(scuCustomer.getCountry())) {
                data.add(new GYBCustomerDataSelectionItem("Nazione", scuCustomer.getCountry(), clienteCustomer.getCountry()));
            }

            if (!clienteCustomer.getPec().equalsIgnoreCase(scuCustomer.getPec())) {
                data.add(new GYBCustomerDataSelectionItem("Pec", scuCustomer.getPec(), clienteCustomer.getPec()));
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        return data;
    }

    /**
     * Returns null when no token is obtained, and the stored configuration is then left as it is.
     */
    public GYBAuth getGybAuthAndUpdateRefreshToken(Configuration configuration, DBHandler dbHandler) {
        GYBAuth gybAuth = new GetYourBillController(false, mainLogger).getGybAuthToken(configuration.getGetYourBillSetup().getRefreshToken());
        // The configuration is written only when the returned refresh token differs ignoring case.
        // The new setup holds just that token, and the flag passed to newConfiguration is true.
        if (gybAuth != null && !gybAuth.getRefreshToken().equalsIgnoreCase(configuration.getGetYourBillSetup().getRefreshToken())) {
            configuration.setGetYourBillSetup(new GetYourBillSetup(
                    gybAuth.getRefreshToken()
            ));
            dbHandler.newConfiguration(configuration, true);
        }
        return gybAuth;
    }
}
