package it.brasabex.gloryandroidmodule.glorycashregister.eventnotification;

import org.w3c.dom.Element;

/**
 * The machine's periodic sign of life.
 */
public class HeartBeatNotification extends EventNotification {

    public HeartBeatNotification(Element event) {
        super(event);
    }
}
