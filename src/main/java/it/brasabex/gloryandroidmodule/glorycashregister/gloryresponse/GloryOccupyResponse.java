/*
 * Adds nothing to GloryResponse; the result code is parsed from the element when the reply is
 * constructed.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse;

import org.w3c.dom.Element;

/**
 * The machine's reply to GloryOccupyRequest.
 */
public class GloryOccupyResponse extends GloryResponse {

    public GloryOccupyResponse(Element response, String fullResponse) {
        super(response, fullResponse);
    }
}
