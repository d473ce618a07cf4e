package it.brasabex.automaticcash.protocol.models;

import it.brasabex.automaticcash.protocol.acdenomination.ACDenomination;

import java.util.ArrayList;

/**
 * Stand-in for the VNE Virtuo link library (no machine here; see AutomaticCash): the note recycler: state (0 = ready),
 * notes it can pay out and notes in its stacker.
 */
public class Ricilatore {
    private final int stato;
    private final ArrayList<ACDenomination> dispensabile;
    private final ArrayList<ACDenomination> stacker;

    public Ricilatore(int stato, ArrayList<ACDenomination> dispensabile, ArrayList<ACDenomination> stacker) {
        this.stato = stato;
        this.dispensabile = dispensabile;
        this.stacker = stacker;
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

    public ArrayList<ACDenomination> getStacker() {
        return stacker;
    }
}
