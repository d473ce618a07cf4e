/*
 * Base of the device events carried in a GlyCashierEvent. of takes the first child element and
 * maps its local name to a subclass, and each subclass reads its fields from the stored element
 * only when asked.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent;

import it.brasabex.gloryandroidmodule.utils.GloryXml;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The device event inside a GlyCashierEvent, named by its element.
 */
public class GlyEvent {

    protected final Element element;

    protected GlyEvent(Element element) {
        this.element = element;
    }

    /**
     * The event the GlyCashierEvent element holds; a plain GlyEvent for a kind the app ignores.
     */
    public static GlyEvent of(Element cashierEvent) {
        Element e = null;
        // Stops at the first element child, skipping any text between tags.
        for (Node n = cashierEvent.getFirstChild(); n != null && e == null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) e = (Element) n;
        }
        // A GlyCashierEvent with no child element gives null, so
        // GlyCashierEventNotification.getEvent can return null.
        if (e == null) return null;
        switch (GloryXml.localName(e)) {
            case "eventDepositCountMonitor":
                return new EventDepositCountMonitor(e);
            case "eventError":
                return new EventError(e);
            case "eventWaitForRemoving":
                return new EventWaitForRemoving(e);
            case "eventRemoved":
                return new EventRemoved(e);
            case "eventCassetteInventoryOnRemoval":
                return new EventCassetteInventoryOnRemoval(e);
            case "eventCassetteInventoryOnInsertion":
                return new EventCassetteInventoryOnInsertion(e);
            case "eventRequireVerifyDenomination":
                return new EventRequireVerifyDenomination(e);
            default:
                // Unknown names still give a GlyEvent holding the element, so callers can tell an
                // unrecognised event apart from an empty one.
                return new GlyEvent(e);
        }
    }
}
