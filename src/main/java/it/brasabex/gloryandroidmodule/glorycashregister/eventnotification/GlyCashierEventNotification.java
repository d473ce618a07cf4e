/*
 * Wraps a GlyCashierEvent element together with the device event already parsed from it by
 * GlyEvent.of. It reads the device number from the element's devid attribute on each call, with 0
 * as the default.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.eventnotification;

import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent.GlyEvent;
import it.brasabex.gloryandroidmodule.utils.GloryXml;

import org.w3c.dom.Element;

/**
 * An event of one of the machine's devices (devid 1 = banknotes, 2 = coins).
 */
public class GlyCashierEventNotification extends EventNotification {

    private final GlyEvent glyEvent;

    public GlyCashierEventNotification(Element event, GlyEvent glyEvent) {
        super(event);
        this.glyEvent = glyEvent;
    }

    public int getDevid() {
        return GloryXml.intAttr(event, "devid", 0);
    }

    public GlyEvent getEvent() {
        return glyEvent;
    }
}
