/*
 * Keeps an ordered list of payment items for one transaction, some paid and some still open, and
 * answers questions over it. Factories seed the list, updateNotPayedItem fills open slots with POS
 * responses, removeAllNotPayed prunes them, and getTotalePayed sums what was paid.
 * getElectronicPaymentItems hands out the internal list itself, so changes made through it show up
 * in every query.
 */
package it.obvedor.wycash.eletronicpayment;

import it.obvedor.wycash.eletronicpayment.response.ElettronicPagamentoPosResponse;

import java.util.ArrayList;
import java.util.List;

public class ElectronicPaymentStructure {


    private ArrayList<ElectronicPaymentItem> electronicPaymentItems;

    static public ElectronicPaymentStructure Instance(boolean payed, ElettronicPagamentoPosResponse paymentResponse) {
        ArrayList<ElectronicPaymentItem> electronicPaymentItems = new ArrayList<>();
        electronicPaymentItems.add(new ElectronicPaymentItem(payed, paymentResponse));
        return new ElectronicPaymentStructure(electronicPaymentItems);
    }

    static public ElectronicPaymentStructure Instance(boolean payed) {
        ArrayList<ElectronicPaymentItem> electronicPaymentItems = new ArrayList<>();
        electronicPaymentItems.add(new ElectronicPaymentItem(payed));
        return new ElectronicPaymentStructure(electronicPaymentItems);
    }

    public void addPayment(boolean payed, ElettronicPagamentoPosResponse paymentResponse) {
        addPayment(new ElectronicPaymentItem(payed, paymentResponse));
    }

    public void addPayment(boolean payed) {
        addPayment(new ElectronicPaymentItem(payed));
    }

    public void addPayment(ElectronicPaymentItem electronicPaymentItem) {
        electronicPaymentItems.add(electronicPaymentItem);
    }

    /**
     * Private so that instances come only from the Instance factories, each of which seeds the
     * list with exactly one item.
     */
    private ElectronicPaymentStructure(ArrayList<ElectronicPaymentItem> electronicPaymentItems) {
        this.electronicPaymentItems = electronicPaymentItems;
    }

    public ArrayList<ElectronicPaymentItem> getElectronicPaymentItems() {
        return electronicPaymentItems;
    }

    public ElectronicPaymentItem getNotPayedItem() {
        for (ElectronicPaymentItem electronicPaymentItem : electronicPaymentItems) {
            if (!electronicPaymentItem.isPayed()) {
                return electronicPaymentItem;
            }
        }
        return null;
    }

    /**
     * Fills the first open item, or appends a new paid item when none is open. Example: [paid,
     * open A, open B] with response R sets R on A and marks A paid; [paid] alone gets a new paid
     * item holding R appended.
     */
    public void updateNotPayedItem(ElettronicPagamentoPosResponse paymentResponse) {
        ElectronicPaymentItem electronicPaymentItem = getNotPayedItem();
        if (electronicPaymentItem != null) {
            electronicPaymentItem.setPosResponse(paymentResponse);
            electronicPaymentItem.setPayed(true);
        } else {
            addPayment(new ElectronicPaymentItem(true, paymentResponse));
        }
    }

    private ArrayList<ElectronicPaymentItem> getNotPayedItems() {
        ArrayList<ElectronicPaymentItem> electronicPaymentItemNotPayed = new ArrayList<>();
        for (ElectronicPaymentItem electronicPaymentItem : electronicPaymentItems) {
            if (!electronicPaymentItem.isPayed()) {
                electronicPaymentItemNotPayed.add(electronicPaymentItem);
            }
        }
        return electronicPaymentItemNotPayed;
    }

    /**
     * Returns true for an empty list too, so a structure with no items still counts as having
     * something left to pay.
     */
    public boolean checkNotPayedItem() {
        if (electronicPaymentItems.isEmpty()) {
            return true;
        }
        for (ElectronicPaymentItem electronicPaymentItem : electronicPaymentItems) {
            if (!electronicPaymentItem.isPayed()) {
                return true;

            }
        }
        return false;
    }

    public boolean checkAlmostOnePayedItem() {
        for (ElectronicPaymentItem electronicPaymentItem : electronicPaymentItems) {
            if (electronicPaymentItem.isPayed()) {
                return true;

            }
        }
        return false;
    }

    /**
     * Keeps one open item when at least one item is paid and more than one is open; otherwise
     * every open item goes. Example: [paid, A, B, C] gives open [A, B, C], trimmed to [B, C],
     * leaving [paid, A]; [paid, A] loses A; [A, B] with nothing paid leaves an empty list.
     * removeAll matches by equals, which ElectronicPaymentItem does not override, so only these
     * same instances are removed.
     */
    public void removeAllNotPayed() {
        List<ElectronicPaymentItem> electronicPaymentItemsToRemove = getNotPayedItems();
        if (checkAlmostOnePayedItem() && electronicPaymentItemsToRemove.size() > 1) {
            electronicPaymentItemsToRemove = electronicPaymentItemsToRemove.subList(1, electronicPaymentItemsToRemove.size());
        }
        electronicPaymentItems.removeAll(electronicPaymentItemsToRemove);
    }

    public double getTotalePayed() {
        double tot = 0.0;
        for (ElectronicPaymentItem electronicPaymentItem : electronicPaymentItems) {
            // Paid items without a response add nothing; for example, paid totals of 10.5 and 4.5
            // give 15.0.
            if (electronicPaymentItem.isPayed() && electronicPaymentItem.getPaymentResponse() != null) {
                tot += electronicPaymentItem.getPaymentResponse().getTotale();
            }
        }
        return tot;
    }

}
