/*
 * Keeps only what GloryResponse reads: the result attribute, -1 when absent or not a number, and
 * the reply text.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse;

import org.w3c.dom.Element;

/**
 * The machine's reply to GloryCloseSessionRequest.
 */
public class GloryCloseSessionResponse extends GloryResponse {

    public GloryCloseSessionResponse(Element response, String fullResponse) {
        super(response, fullResponse);
    }
}
