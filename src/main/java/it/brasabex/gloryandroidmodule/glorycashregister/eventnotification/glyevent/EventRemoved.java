package it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent;

import it.brasabex.gloryandroidmodule.utils.GloryXml;

import org.w3c.dom.Element;

/**
 * Device event: cash or a cassette was taken from the given position.
 */
public class EventRemoved extends GlyEvent {

    public EventRemoved(Element element) {
        super(element);
    }

    public int getDevice() {
        return (int) GloryXml.number(element, "DevicePositionId", 0);
    }
}
