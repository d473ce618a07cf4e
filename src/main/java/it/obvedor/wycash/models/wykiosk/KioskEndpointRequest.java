package it.obvedor.wycash.models.wykiosk;

/**
 * Where a kiosk order is fetched from: order id, kiosk host and port.
 */
public class KioskEndpointRequest {

    private final long idOrdine;
    private final String endpoint;
    private final int port;

    public KioskEndpointRequest(long idOrdine, String endpoint, int port) {
        this.idOrdine = idOrdine;
        this.endpoint = endpoint;
        this.port = port;
    }

    public long getIdOrdine() {
        return idOrdine;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public int getPort() {
        return port;
    }

}
