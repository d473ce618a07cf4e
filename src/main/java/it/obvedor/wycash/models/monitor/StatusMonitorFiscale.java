/*
 * Immutable CommandMonitorFiscale subtype that carries a single show flag, fixed at construction
 * and read through isShow.
 */
package it.obvedor.wycash.models.monitor;

public class StatusMonitorFiscale extends CommandMonitorFiscale{
    private final boolean show;

    public StatusMonitorFiscale(boolean show){
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }
}
