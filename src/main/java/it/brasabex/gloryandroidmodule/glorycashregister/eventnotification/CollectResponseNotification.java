package it.brasabex.gloryandroidmodule.glorycashregister.eventnotification;

import org.w3c.dom.Element;

/**
 * Sent when a collect to the cassette has ended.
 */
public class CollectResponseNotification extends EventNotification {

    public CollectResponseNotification(Element event) {
        super(event);
    }
}
