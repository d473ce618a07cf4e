package it.brasabex.automaticcash.protocol.models.response;

import it.brasabex.automaticcash.protocol.models.Hopper;
import it.brasabex.automaticcash.protocol.models.Ricilatore;

/**
 * Stand-in for the VNE Virtuo link library (no machine here; see AutomaticCash): the state of the hopper and the recycler.
 */
public class AcResStato extends ACBasicResponse {
    private final Hopper hopper;
    private final Ricilatore ricilatore;

    public AcResStato(Hopper hopper, Ricilatore ricilatore) {
        super("Stato", 1, hopper.getStato() == 0 && ricilatore.getStato() == 0 ? "OK" : "DOOR_OPEN");
        this.hopper = hopper;
        this.ricilatore = ricilatore;
    }

    public Hopper getHopper() {
        return hopper;
    }

    public Ricilatore getRicilatore() {
        return ricilatore;
    }
}
