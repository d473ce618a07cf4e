package it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse;

import it.brasabex.gloryandroidmodule.utils.GloryXml;

import org.w3c.dom.Element;

/**
 * The machine's reply to GloryOpenSessionRequest, with the session id later requests send.
 */
public class GloryOpenSessionResponse extends GloryResponse {

    private final String sessionID;

    public GloryOpenSessionResponse(Element response, String fullResponse) {
        super(response, fullResponse);
        this.sessionID = GloryXml.text(response, "SessionID", "NULL");
    }

    public String getSessionID() {
        return sessionID;
    }
}
