/*
 * Drawer configuration whose desc argument is stored in the base password field. getAppId reads it
 * back, so it returns the same value as getPassword.
 */
package it.obvedor.wycash.models.drawer;

import it.obvedor.wycash.evalue.FunctionDrawerType;
import it.obvedor.wycash.models.modelli.ModelloCassetto;

public class CimaConfiguration extends AbstractDrawerConfiguration {

    public CimaConfiguration(ModelloCassetto cassetto,
                             String ip,
                             String desc,
                             FunctionDrawerType functionDrawerType,
                             boolean useWyDelivery,
                             boolean useAsporto,
                             int usaAltroPagamenti) {
        super(cassetto, ip, desc, functionDrawerType, useWyDelivery, useAsporto, usaAltroPagamenti);
    }

    public String getAppId() {
        return password;
    }

}
