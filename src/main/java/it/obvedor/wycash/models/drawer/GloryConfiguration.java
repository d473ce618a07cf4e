/*
 * Drawer configuration that adds a port, a username, a heartbeat value and a fondoGlory flag to
 * the base settings, all fixed at construction. The password argument goes straight into the base
 * password field under its own name. Whether a model counts as Glory is decided by isCassettoGlory
 * in the base class from the model id, not by this subclass.
 */
package it.obvedor.wycash.models.drawer;

import it.obvedor.wycash.evalue.FunctionDrawerType;
import it.obvedor.wycash.models.modelli.ModelloCassetto;

public class GloryConfiguration extends AbstractDrawerConfiguration {

    private final int porta;
    private final String username;
    /**
     * Stored exactly as given; no unit conversion or range check is applied here.
     */
    private final long heartbeat;
    private final boolean fondoGlory;


    /**
     * Argument order matters: port and username come before password, while the shared base
     * arguments come last.
     */
    public GloryConfiguration(ModelloCassetto cassetto,
                              String ip,
                              int porta,
                              String username,
                              String password,
                              long heartbeat,
                              boolean fondoGlory,
                              FunctionDrawerType functionDrawerType,
                              boolean useWyDelivery,
                              boolean useAsporto,
                              int usaAltroPagamenti) {
        super(cassetto, ip, password, functionDrawerType, useWyDelivery, useAsporto, usaAltroPagamenti);
        this.porta = porta;
        this.username = username;
        this.heartbeat = heartbeat;
        this.fondoGlory = fondoGlory;
    }

    public long getHeartbeat() {
        return heartbeat;
    }

    public int getPorta() {
        return porta;
    }

    public boolean isFondoGlory() {
        return fondoGlory;
    }

    public String getUsername() {
        return username;
    }
}
