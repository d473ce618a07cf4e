/*
 * Adds no fields: the base constructor reads the result attribute of the element and keeps the
 * reply text.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse;

import org.w3c.dom.Element;

/**
 * The machine's reply to GloryCancelCashInRequest.
 */
public class GloryCancelCashInResponse extends GloryResponse {

    public GloryCancelCashInResponse(Element response, String fullResponse) {
        super(response, fullResponse);
    }
}
