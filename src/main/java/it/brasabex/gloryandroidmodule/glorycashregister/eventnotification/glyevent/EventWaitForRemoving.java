package it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent;

import it.brasabex.gloryandroidmodule.utils.GloryXml;

import org.w3c.dom.Element;

/**
 * Device event: cash waits to be taken from the given position.
 */
public class EventWaitForRemoving extends GlyEvent {

    public EventWaitForRemoving(Element element) {
        super(element);
    }

    public int getDevice() {
        return (int) GloryXml.number(element, "DevicePositionId", 0);
    }
}
