package it.brasabex.automaticcash.protocol.models.response.polling;

import it.brasabex.automaticcash.protocol.models.response.ACBasicResponse;

/**
 * Stand-in for the VNE Virtuo link library (no machine here; see AutomaticCash): the last poll of a deposit.
 */
public class AcResVersamentoPoll extends ACBasicResponse {
    public AcResVersamentoPoll(int req_status, String mess) {
        super("VersamentoPoll", req_status, mess);
    }
}
