package it.brasabex.gloryandroidmodule.glorycashregister.eventnotification;

import it.brasabex.gloryandroidmodule.glorycashregister.denomination.Denomination;
import it.brasabex.gloryandroidmodule.utils.GloryXml;

import org.w3c.dom.Element;

import java.util.ArrayList;

/**
 * A status the machine sends on its own, with the denominations whose rolls must be verified.
 */
public class StatusResponseNotification extends EventNotification {

    public StatusResponseNotification(Element event) {
        super(event);
    }

    public ArrayList<Denomination> getDenominationsVerify() {
        return GloryXml.denominationsOf(GloryXml.child(event, "RequireVerifyDenomination"));
    }
}
