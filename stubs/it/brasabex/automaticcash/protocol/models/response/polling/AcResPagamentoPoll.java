package it.brasabex.automaticcash.protocol.models.response.polling;

import it.brasabex.automaticcash.protocol.models.DettaglioPagamento;
import it.brasabex.automaticcash.protocol.models.response.ACBasicResponse;

/**
 * Stand-in for the VNE Virtuo link library (no machine here; see AutomaticCash): the last poll of an operation, with its
 * outcome.
 */
public class AcResPagamentoPoll extends ACBasicResponse {
    private final DettaglioPagamento dettaglioPagamento;

    public AcResPagamentoPoll(DettaglioPagamento dettaglioPagamento) {
        super("PagamentoPoll", 1, dettaglioPagamento.getStato().name());
        this.dettaglioPagamento = dettaglioPagamento;
    }

    public boolean isInCorso() {
        return dettaglioPagamento.getStato() == DettaglioPagamento.Stato.PENDING;
    }

    public DettaglioPagamento getDettaglioPagamento() {
        return dettaglioPagamento;
    }
}
