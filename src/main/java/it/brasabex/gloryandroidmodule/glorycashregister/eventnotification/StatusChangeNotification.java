package it.brasabex.gloryandroidmodule.glorycashregister.eventnotification;

import it.brasabex.gloryandroidmodule.utils.GloryXml;

import org.w3c.dom.Element;

/**
 * The machine's status has changed: the new status code and, where the status has one (21, change
 * fixed), the amount in cents.
 */
public class StatusChangeNotification extends EventNotification {

    public StatusChangeNotification(Element event) {
        super(event);
    }

    public int getStatus() {
        return (int) GloryXml.number(event, "Status", -1);
    }

    public long getAmount() {
        return GloryXml.number(event, "Amount", 0);
    }
}
