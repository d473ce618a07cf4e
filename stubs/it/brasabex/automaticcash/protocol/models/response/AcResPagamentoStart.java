package it.brasabex.automaticcash.protocol.models.response;

/**
 * Stand-in for the VNE Virtuo link library (no machine here; see AutomaticCash): the reply to PagamentoStart.
 */
public class AcResPagamentoStart extends ACBasicResponse {
    public AcResPagamentoStart(int req_status, String mess) {
        super("PagamentoStart", req_status, mess);
    }
}
