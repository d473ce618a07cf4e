package it.brasabex.ditronsafemoney.response;

import it.brasabex.ditronsafemoney.ditrondenomination.DitronDenomination;

import java.util.ArrayList;

/**
 * Stand-in for the Ditron SafeMoney library (no machine here; see SafeMoney): the inventory, and the amount of the deposit
 * it answers (euros).
 */
public class DInventoryResponse extends DitronResponse {
    private final ArrayList<DitronDenomination> inventory;
    private final double total;

    public DInventoryResponse(int result, String resDesc, ArrayList<DitronDenomination> inventory, double total) {
        super(result, resDesc);
        this.inventory = inventory;
        this.total = total;
    }

    public ArrayList<DitronDenomination> getInventory() {
        return inventory;
    }

    public double getTotal() {
        return total;
    }
}
