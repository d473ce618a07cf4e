package it.brasabex.ditronsafemoney.request;

import it.brasabex.ditronsafemoney.ditrondenomination.DitronDenomination;

import java.util.ArrayList;

/**
 * Stand-in for the Ditron SafeMoney library (no machine here; see SafeMoney): a withdrawal of the given pieces (pieceInventario).
 */
public class DPrelievoRequest {
    private final ArrayList<DitronDenomination> denominations;

    public DPrelievoRequest(ArrayList<DitronDenomination> denominations) {
        this.denominations = denominations;
    }

    public ArrayList<DitronDenomination> getDenominations() {
        return denominations;
    }
}
