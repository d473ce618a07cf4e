package it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest;

/**
 * Builds a CashinCancelRequest SOAP envelope: it ends a replenishment and gives back what was counted.
 */
public class GloryCancelCashInRequest extends GloryRequest {

    public GloryCancelCashInRequest(String id) {
        super(id, "CashinCancelOperation");
    }

    @Override
    public String getBodySoap() {
        return envelope("CashinCancelRequest", "");
    }
}
