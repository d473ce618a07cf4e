/*
 * Immutable pair of an order reference and its date, both kept as plain strings; FTPAData carries
 * one as its order reference.
 */
package it.obvedor.wycash.models.ftpa;

public class RiferimentoOrdineFattura {
    private final String riferimentoOrdine;
    private final String dataOrdine;

    public RiferimentoOrdineFattura(String riferimentoOrdine, String dataOrdine) {
        this.riferimentoOrdine = riferimentoOrdine;
        this.dataOrdine = dataOrdine;
    }

    public String getRiferimentoOrdine() {
        return riferimentoOrdine;
    }

    public String getDataOrdine() {
        return dataOrdine;
    }
}
