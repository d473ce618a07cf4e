/*
 * Carries nothing beyond the base class: the result code and the full reply text, read on
 * construction.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse;

import org.w3c.dom.Element;

/**
 * The machine's reply to GloryCashOutRequest.
 */
public class GloryCashOutResponse extends GloryResponse {

    public GloryCashOutResponse(Element response, String fullResponse) {
        super(response, fullResponse);
    }
}
