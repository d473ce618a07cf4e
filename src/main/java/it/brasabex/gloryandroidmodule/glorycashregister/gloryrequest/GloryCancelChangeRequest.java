package it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest;

/**
 * Builds a ChangeCancelRequest SOAP envelope: it stops the change operation running and gives back what was inserted.
 */
public class GloryCancelChangeRequest extends GloryRequest {

    public GloryCancelChangeRequest(String id) {
        super(id, "ChangeCancelOperation");
    }

    @Override
    public String getBodySoap() {
        return envelope("ChangeCancelRequest", "");
    }
}
