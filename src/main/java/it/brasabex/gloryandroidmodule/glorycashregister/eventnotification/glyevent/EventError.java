package it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent;

import it.brasabex.gloryandroidmodule.utils.GloryXml;

import org.w3c.dom.Element;

/**
 * Device event: an error, with its code and the machine's page that explains the recovery.
 */
public class EventError extends GlyEvent {

    public EventError(Element element) {
        super(element);
    }

    public String getErrorCode() {
        return GloryXml.text(element, "ErrorCode", "");
    }

    public String getRecoveryUrl() {
        return GloryXml.text(element, "RecoveryURL", "");
    }
}
