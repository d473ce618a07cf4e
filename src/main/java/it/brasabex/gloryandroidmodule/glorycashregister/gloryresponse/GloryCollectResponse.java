/*
 * Parses once in the constructor: the base reads the result code, then each type 5 Cash element
 * directly under the response adds its denominations. A null response gives an empty list, and
 * unknown face values are dropped.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse;

import it.brasabex.gloryandroidmodule.glorycashregister.denomination.Denomination;
import it.brasabex.gloryandroidmodule.utils.GloryXml;

import org.w3c.dom.Element;

import java.util.ArrayList;

/**
 * The machine's reply to GloryCollectRequest: the denominations moved to the cassette (Cash type 5).
 */
public class GloryCollectResponse extends GloryResponse {

    private final ArrayList<Denomination> denominations;

    public GloryCollectResponse(Element response, String fullResponse) {
        super(response, fullResponse);
        this.denominations = GloryXml.denominations(response, 5);
    }

    public ArrayList<Denomination> getDenominations() {
        return denominations;
    }
}
