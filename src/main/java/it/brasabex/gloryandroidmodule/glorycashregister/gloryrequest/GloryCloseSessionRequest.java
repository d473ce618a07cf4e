package it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest;

/**
 * Builds a CloseRequest SOAP envelope (answered by CloseResponse): it ends the session that OpenSession opened.
 */
public class GloryCloseSessionRequest extends GloryRequest {

    public GloryCloseSessionRequest(String id) {
        super(id, "CloseOperation");
    }

    @Override
    public String getBodySoap() {
        return envelope("CloseRequest", "");
    }
}
