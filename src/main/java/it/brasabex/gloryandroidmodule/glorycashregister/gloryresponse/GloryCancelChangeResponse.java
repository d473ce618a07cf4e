/*
 * Only passes the element and text to GloryResponse, whose result code is -1 when the attribute is
 * missing.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse;

import org.w3c.dom.Element;

/**
 * The machine's reply to GloryCancelChangeRequest.
 */
public class GloryCancelChangeResponse extends GloryResponse {

    public GloryCancelChangeResponse(Element response, String fullResponse) {
        super(response, fullResponse);
    }
}
