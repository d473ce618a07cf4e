/*
 * Drawer configuration that adds a port number. The desc argument is stored in the base password
 * field, so getDesc and getPassword return the same value.
 */
package it.obvedor.wycash.models.drawer;

import it.obvedor.wycash.evalue.FunctionDrawerType;
import it.obvedor.wycash.models.modelli.ModelloCassetto;

public class CashLogyConfiguration extends AbstractDrawerConfiguration {

    private final int porta;

    public CashLogyConfiguration(ModelloCassetto cassetto,
                                 String ip,
                                 String desc,
                                 int porta,
                                 FunctionDrawerType functionDrawerType,
                                 boolean useWyDelivery,
                                 boolean useAsporto,
                                 int usaAltroPagamenti) {
        super(cassetto, ip, desc, functionDrawerType, useWyDelivery, useAsporto, usaAltroPagamenti);
        this.porta = porta;
    }

    /**
     * Reads the inherited password field, which holds the desc constructor argument.
     */
    public String getDesc() {
        return password;
    }

    public int getPorta() {
        return porta;
    }

}
