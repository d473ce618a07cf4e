package it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent;

import it.brasabex.gloryandroidmodule.glorycashregister.denomination.Denomination;
import it.brasabex.gloryandroidmodule.utils.GloryXml;

import org.w3c.dom.Element;

import java.util.ArrayList;

/**
 * Device event with the pieces counted in so far by the device during an insertion.
 */
public class EventDepositCountMonitor extends GlyEvent {

    public EventDepositCountMonitor(Element element) {
        super(element);
    }

    public ArrayList<Denomination> getDenominations() {
        return GloryXml.denominations(element, -1);
    }
}
