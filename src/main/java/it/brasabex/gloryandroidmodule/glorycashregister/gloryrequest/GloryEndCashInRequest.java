package it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest;

/**
 * Builds a EndCashinRequest SOAP envelope: it ends a replenishment and keeps what was counted.
 */
public class GloryEndCashInRequest extends GloryRequest {

    public GloryEndCashInRequest(String id) {
        super(id, "EndCashinOperation");
    }

    @Override
    public String getBodySoap() {
        return envelope("EndCashinRequest", "");
    }
}
