/*
 * Drawer configuration that adds a user name to the base settings. The password argument is stored
 * in the base password field, so the pair is read back through getUserName and getPassword.
 */
package it.obvedor.wycash.models.drawer;

import it.obvedor.wycash.evalue.FunctionDrawerType;
import it.obvedor.wycash.models.modelli.ModelloCassetto;

public class SafeMoneyConfiguration extends AbstractDrawerConfiguration {

    private final String userName;

    /**
     * Password comes before user in the argument list, the reverse of GloryConfiguration's
     * username-then-password order.
     */
    public SafeMoneyConfiguration(ModelloCassetto cassetto,
                                  String ip,
                                  String password,
                                  String user,
                                  FunctionDrawerType functionDrawerType,
                                  boolean useWyDelivery,
                                  boolean useAsporto,
                                  int usaAltroPagamenti) {
        super(cassetto, ip, password, functionDrawerType, useWyDelivery, useAsporto, usaAltroPagamenti);
        this.userName = user;
    }

    public String getUserName() {
        return userName;
    }

}
