package it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest;

/**
 * Builds a CloseSessionRequest SOAP envelope: it ends the session that OpenSession opened.
 */
public class GloryCloseSessionRequest extends GloryRequest {

    public GloryCloseSessionRequest(String id) {
        super(id, "CloseSessionOperation");
    }

    @Override
    public String getBodySoap() {
        return envelope("CloseSessionRequest", "");
    }
}
