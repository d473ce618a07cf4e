package it.brasabex.automaticcash.protocol.models;

import it.brasabex.automaticcash.protocol.acdenomination.ACDenomination;

import java.util.ArrayList;

/**
 * Stand-in for the VNE Virtuo link library (no machine here; see AutomaticCash): the coin hopper: state (0 = ready),
 * coins it can pay out, and the cents of coins in its stacker.
 */
public class Hopper {
    private final int stato;
    private final ArrayList<ACDenomination> dispensabile;
    private final long totalStacker;

    public Hopper(int stato, ArrayList<ACDenomination> dispensabile, long totalStacker) {
        this.stato = stato;
        this.dispensabile = dispensabile;
        this.totalStacker = totalStacker;
    }

    public int getStato() {
        return stato;
    }

    public String getMessagioStato() {
        return stato == 0 ? "Pronto" : "Sportello aperto";
    }

    public ArrayList<ACDenomination> getDispensabile() {
        return dispensabile;
    }

    public long getTotalStacker() {
        return totalStacker;
    }
}
