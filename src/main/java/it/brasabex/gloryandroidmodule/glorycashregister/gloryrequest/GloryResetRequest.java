package it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest;

/**
 * Builds a ResetRequest SOAP envelope: it brings the machine back to idle.
 */
public class GloryResetRequest extends GloryRequest {

    public GloryResetRequest(String id) {
        super(id, "ResetOperation");
    }

    @Override
    public String getBodySoap() {
        return envelope("ResetRequest", "");
    }
}
