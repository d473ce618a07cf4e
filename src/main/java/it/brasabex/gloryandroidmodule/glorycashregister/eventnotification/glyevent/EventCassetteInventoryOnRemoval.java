/*
 * Device event listing, per denomination, the pieces in a cassette on removal. getDenominations
 * reads them from the stored element again on every call, passing -1 to GloryXml.denominations.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent;

import it.brasabex.gloryandroidmodule.glorycashregister.denomination.Denomination;
import it.brasabex.gloryandroidmodule.utils.GloryXml;

import org.w3c.dom.Element;

import java.util.ArrayList;

/**
 * Device event with the pieces in the cassette taken out.
 */
public class EventCassetteInventoryOnRemoval extends GlyEvent {

    public EventCassetteInventoryOnRemoval(Element element) {
        super(element);
    }

    public ArrayList<Denomination> getDenominations() {
        return GloryXml.denominations(element, -1);
    }
}
