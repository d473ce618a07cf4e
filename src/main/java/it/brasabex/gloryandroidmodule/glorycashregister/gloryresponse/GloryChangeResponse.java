/*
 * Adds no parsing of its own; callers read getResult and getFullResponse from the base class.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse;

import org.w3c.dom.Element;

/**
 * The machine's reply to GloryChangeRequest.
 */
public class GloryChangeResponse extends GloryResponse {

    public GloryChangeResponse(Element response, String fullResponse) {
        super(response, fullResponse);
    }
}
