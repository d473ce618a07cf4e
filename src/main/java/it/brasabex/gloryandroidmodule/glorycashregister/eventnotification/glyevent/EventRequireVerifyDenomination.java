package it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent;

import org.w3c.dom.Element;

/**
 * Device event: the coin rolls must be verified.
 */
public class EventRequireVerifyDenomination extends GlyEvent {

    public EventRequireVerifyDenomination(Element element) {
        super(element);
    }
}
