/*
 * Drawer configuration that adds a port, a bank-POS flag and a receipt count to the base settings.
 * The password argument is stored in the base password field. Only the port has fallback logic: a
 * stored zero means no port was configured, and the getter then substitutes the library's default.
 */
package it.obvedor.wycash.models.drawer;

import it.brasabex.pagaamicolibrary.protocol.PagAmico;
import it.obvedor.wycash.evalue.FunctionDrawerType;
import it.obvedor.wycash.models.modelli.ModelloCassetto;

public class PagamicoConfiguration extends AbstractDrawerConfiguration {

    private final boolean posBancario;
    private final int ricevutePos;
    /**
     * Kept as given; zero is read as "not set" by getPorta.
     */
    private final int porta;

    public PagamicoConfiguration(ModelloCassetto cassetto,
                                 String ip,
                                 String password,
                                 int porta,
                                 boolean posBancario,
                                 int ricevutePos,
                                 FunctionDrawerType functionDrawerType,
                                 boolean useWyDelivery,
                                 boolean useAsporto,
                                 int usaAltroPagamenti) {
        super(cassetto, ip, password, functionDrawerType, useWyDelivery, useAsporto, usaAltroPagamenti);
        this.posBancario = posBancario;
        this.ricevutePos = ricevutePos;
        this.porta = porta;
    }

    public boolean isPosBancario() {
        return posBancario;
    }

    public int getRicevutePos() {
        return ricevutePos;
    }

    /**
     * A stored 0 returns PagAmico.DEFUALT_PORT_CASSETTO, while any other value is returned
     * unchanged. For example, 0 gives that default and 5000 gives 5000.
     */
    public int getPorta() {
        return porta == 0 ? PagAmico.DEFUALT_PORT_CASSETTO : porta;
    }
}
