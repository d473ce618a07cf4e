package it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse;

import org.w3c.dom.Element;

/**
 * The machine's reply to GloryCollectRequest.
 */
public class GloryCollectResponse extends GloryResponse {

    public GloryCollectResponse(Element response, String fullResponse) {
        super(response, fullResponse);
    }
}
