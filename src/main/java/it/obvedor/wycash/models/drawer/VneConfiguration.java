/*
 * Drawer configuration with no extra fields and no credential. An empty string is passed as the
 * base password, so getPassword returns "" rather than null.
 */
package it.obvedor.wycash.models.drawer;

import it.obvedor.wycash.evalue.FunctionDrawerType;
import it.obvedor.wycash.models.modelli.ModelloCassetto;

public class VneConfiguration extends AbstractDrawerConfiguration {

    public VneConfiguration(ModelloCassetto cassetto,
                            String ip,
                            FunctionDrawerType functionDrawerType,
                            boolean useWyDelivery,
                            boolean useAsporto,
                            int usaAltroPagamenti) {
        super(cassetto, ip, "", functionDrawerType, useWyDelivery, useAsporto, usaAltroPagamenti);
    }

}
