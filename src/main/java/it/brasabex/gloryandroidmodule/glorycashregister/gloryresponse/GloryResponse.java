package it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse;

import it.brasabex.gloryandroidmodule.utils.GloryXml;

import org.w3c.dom.Element;

/**
 * A reply of the Glory machine: the result code of the response element (0 = done, see
 * GloryCashRegister.traduceResponse) and the whole reply as text. Replies to requests without a
 * reply class of their own come as this class.
 */
public class GloryResponse {

    protected final Element response;
    protected final String fullResponse;
    protected final int result;

    public GloryResponse(Element response, String fullResponse) {
        this.response = response;
        this.fullResponse = fullResponse;
        this.result = GloryXml.intAttr(response, "result", -1);
    }

    public int getResult() {
        return result;
    }

    public String getFullResponse() {
        return fullResponse;
    }
}
