package it.brasabex.automaticcash.protocol.models.response;

/**
 * Stand-in for the VNE Virtuo link library (no machine here; see AutomaticCash): the reply to PrelievoStart.
 */
public class AcResPrelievoStart extends ACBasicResponse {
    public AcResPrelievoStart(int req_status, String mess) {
        super("PrelievoStart", req_status, mess);
    }
}
