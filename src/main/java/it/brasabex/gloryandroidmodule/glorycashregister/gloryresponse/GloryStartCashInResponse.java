/*
 * Relies on GloryResponse alone, which parses the result attribute and stores the raw reply as
 * given.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse;

import org.w3c.dom.Element;

/**
 * The machine's reply to GloryStartCashInRequest.
 */
public class GloryStartCashInResponse extends GloryResponse {

    public GloryStartCashInResponse(Element response, String fullResponse) {
        super(response, fullResponse);
    }
}
