package it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest;

/**
 * Builds a OccupyRequest SOAP envelope: it reserves the machine for this caller.
 */
public class GloryOccupyRequest extends GloryRequest {

    public GloryOccupyRequest(String id) {
        super(id, "OccupyOperation");
    }

    @Override
    public String getBodySoap() {
        return envelope("OccupyRequest", "");
    }
}
