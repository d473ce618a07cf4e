/*
 * Holds only the base data: the result code, -1 if missing or not a number, and the complete reply
 * text.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse;

import org.w3c.dom.Element;

/**
 * The machine's reply to GloryPowerControlRequest.
 */
public class GloryPowerControlResponse extends GloryResponse {

    public GloryPowerControlResponse(Element response, String fullResponse) {
        super(response, fullResponse);
    }
}
