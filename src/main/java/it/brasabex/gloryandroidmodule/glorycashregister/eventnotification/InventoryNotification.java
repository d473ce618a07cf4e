package it.brasabex.gloryandroidmodule.glorycashregister.eventnotification;

import it.brasabex.gloryandroidmodule.glorycashregister.denomination.Denomination;
import it.brasabex.gloryandroidmodule.utils.GloryXml;

import org.w3c.dom.Element;

/**
 * The inventory the machine sends on its own: the sequence it answers ("ControlPane" after an
 * operation has ended) and the denominations it holds (Cash type 3).
 */
public class InventoryNotification extends EventNotification {

    public InventoryNotification(Element event) {
        super(event);
    }

    public String getSegNo() {
        return GloryXml.text(event, "SeqNo", "");
    }

    /**
     * The value of the inventory in cents.
     */
    public long getTotalAmountInvetory() {
        long total = 0;
        for (Denomination d : GloryXml.denominations(event, 3)) {
            total += (long) d.getPiece() * d.getValue();
        }
        return total;
    }
}
