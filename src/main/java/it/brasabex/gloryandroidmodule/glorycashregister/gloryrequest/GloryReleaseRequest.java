package it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest;

/**
 * Builds a ReleaseRequest SOAP envelope: it frees the machine that OccupyRequest reserved.
 */
public class GloryReleaseRequest extends GloryRequest {

    public GloryReleaseRequest(String id) {
        super(id, "ReleaseOperation");
    }

    @Override
    public String getBodySoap() {
        return envelope("ReleaseRequest", "");
    }
}
