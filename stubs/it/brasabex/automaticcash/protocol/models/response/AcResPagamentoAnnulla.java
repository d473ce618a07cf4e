package it.brasabex.automaticcash.protocol.models.response;

/**
 * Stand-in for the VNE Virtuo link library (no machine here; see AutomaticCash): the reply to PagamentoAnnulla.
 */
public class AcResPagamentoAnnulla extends ACBasicResponse {
    public AcResPagamentoAnnulla(int req_status, String mess) {
        super("PagamentoAnnulla", req_status, mess);
    }
}
