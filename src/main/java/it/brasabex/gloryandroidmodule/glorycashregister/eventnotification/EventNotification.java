package it.brasabex.gloryandroidmodule.glorycashregister.eventnotification;

import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent.GlyEvent;
import it.brasabex.gloryandroidmodule.utils.GloryXml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An event the machine sends to the address registered with GloryRegisterEventRequest. Each event
 * is a BbxEventRequest document whose first element names the kind of event.
 */
public abstract class EventNotification {

    protected final Element event;

    protected EventNotification(Element event) {
        this.event = event;
    }

    /**
     * The notification a BbxEventRequest document holds, or null for an event of another kind.
     */
    public static EventNotification getTypeEventNotification(Document document) {
        Element root = document.getDocumentElement();
        Element event = null;
        for (Node n = root.getFirstChild(); n != null && event == null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) event = (Element) n;
        }
        if (event == null) return null;
        switch (GloryXml.localName(event)) {
            case "HeartBeatEvent":
                return new HeartBeatNotification(event);
            case "StatusChangeEvent":
                return new StatusChangeNotification(event);
            case "GlyCashierEvent":
                return new GlyCashierEventNotification(event, GlyEvent.of(event));
            case "InventoryResponse":
                return new InventoryNotification(event);
            case "StatusResponse":
                return new StatusResponseNotification(event);
            case "CollectResponse":
                return new CollectResponseNotification(event);
            default:
                return null;
        }
    }
}
