/*
 * Has no fields of its own; the constructor hands the element and the reply text to GloryResponse.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse;

import org.w3c.dom.Element;

/**
 * The machine's reply to GloryResetRequest.
 */
public class GloryResetResponse extends GloryResponse {

    public GloryResetResponse(Element response, String fullResponse) {
        super(response, fullResponse);
    }
}
