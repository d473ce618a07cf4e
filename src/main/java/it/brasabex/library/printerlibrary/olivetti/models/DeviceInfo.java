package it.brasabex.library.printerlibrary.olivetti.models;

/**
 * The state of an Olivetti fiscal printer as its status reply tells it.
 */
public class DeviceInfo {
    public final boolean fineCarta;
    public final boolean coperchioAperto;
    public final boolean erroreGenerico;

    public DeviceInfo(boolean fineCarta, boolean coperchioAperto, boolean erroreGenerico) {
        this.fineCarta = fineCarta;
        this.coperchioAperto = coperchioAperto;
        this.erroreGenerico = erroreGenerico;
    }

    public boolean ok() {
        return !fineCarta && !coperchioAperto && !erroreGenerico;
    }
}
