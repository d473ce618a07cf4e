package it.brasabex.automaticcash.protocol.models.response;

/**
 * Stand-in for the VNE Virtuo link library (no machine here; see AutomaticCash): a reply: its kind, request status (1 = done)
 * and message.
 */
public class ACBasicResponse {
    private final String tipo;
    private final int req_status;
    private final String mess;

    public ACBasicResponse(String tipo, int req_status, String mess) {
        this.tipo = tipo;
        this.req_status = req_status;
        this.mess = mess;
    }

    public String getTipo() {
        return tipo;
    }

    public int getReq_status() {
        return req_status;
    }

    public String getMess() {
        return mess;
    }

    @Override
    public String toString() {
        return tipo + "|" + req_status + "|" + mess;
    }
}
