/*
 * Nothing is parsed here beyond the base class's result attribute, so only getResult and
 * getFullResponse carry data.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse;

import org.w3c.dom.Element;

/**
 * The machine's reply to GloryUpdateManualDepositRequest.
 */
public class GloryUpdateManualDepositResponse extends GloryResponse {

    public GloryUpdateManualDepositResponse(Element response, String fullResponse) {
        super(response, fullResponse);
    }
}
