/*
 * Drawer configuration that adds nothing to the base settings. Its desc argument is stored in the
 * base password field, so getPassword returns that description.
 */
package it.obvedor.wycash.models.drawer;

import it.obvedor.wycash.evalue.FunctionDrawerType;
import it.obvedor.wycash.models.modelli.ModelloCassetto;

public class CashMaticConfiguration extends AbstractDrawerConfiguration {

    public CashMaticConfiguration(ModelloCassetto cassetto,
                                  String ip,
                                  String desc,
                                  FunctionDrawerType functionDrawerType,
                                  boolean useWyDelivery,
                                  boolean useAsporto,
                                  int usaAltroPagamenti) {
        super(cassetto, ip, desc, functionDrawerType, useWyDelivery, useAsporto, usaAltroPagamenti);
    }

}
