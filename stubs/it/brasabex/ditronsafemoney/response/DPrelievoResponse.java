package it.brasabex.ditronsafemoney.response;

import it.brasabex.ditronsafemoney.ditrondenomination.DitronDenomination;

import java.util.ArrayList;

/**
 * Stand-in for the Ditron SafeMoney library (no machine here; see SafeMoney): the pieces withdrawn.
 */
public class DPrelievoResponse extends DitronResponse {
    private final ArrayList<DitronDenomination> prelevati;

    public DPrelievoResponse(int result, String resDesc, ArrayList<DitronDenomination> prelevati) {
        super(result, resDesc);
        this.prelevati = prelevati;
    }

    public ArrayList<DitronDenomination> getPrelevati() {
        return prelevati;
    }
}
