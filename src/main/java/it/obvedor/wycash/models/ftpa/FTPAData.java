/*
 * Groups the extra references a Fattura carries in its ftPaData field: the cig and cup strings, a
 * RiferimentoAmministrativo and a RiferimentoOrdineFattura. Every field is mutable and stored
 * exactly as passed, with no checks, so any of them may be null.
 */
package it.obvedor.wycash.models.ftpa;

import it.obvedor.wycash.models.customer.RiferimentoAmministrativo;

public class FTPAData {
    private String cig;
    private String cup;
    private RiferimentoAmministrativo riferimentoAmministrativo;
    private RiferimentoOrdineFattura riferimentoOrdineFattura;

    /**
     * Stores the four references as given, without validating or copying them, so a caller holding
     * the same RiferimentoOrdineFattura shares that instance.
     */
    public FTPAData(String cig, String cup, RiferimentoAmministrativo riferimentoAmministrativo, RiferimentoOrdineFattura riferimentoOrdineFattura) {
        this.cig = cig;
        this.cup = cup;
        this.riferimentoAmministrativo = riferimentoAmministrativo;
        this.riferimentoOrdineFattura = riferimentoOrdineFattura;
    }

    public RiferimentoOrdineFattura getRiferimentoOrdineFattura() {
        return riferimentoOrdineFattura;
    }

    public void setRiferimentoOrdineFattura(RiferimentoOrdineFattura riferimentoOrdineFattura) {
        this.riferimentoOrdineFattura = riferimentoOrdineFattura;
    }

    public String getCig() {
        return cig;
    }

    public void setCig(String cig) {
        this.cig = cig;
    }

    public String getCup() {
        return cup;
    }

    public void setCup(String cup) {
        this.cup = cup;
    }

    public RiferimentoAmministrativo getRiferimentoAmministrativo() {
        return riferimentoAmministrativo;
    }

    public void setRiferimentoAmministrativo(RiferimentoAmministrativo riferimentoAmministrativo) {
        this.riferimentoAmministrativo = riferimentoAmministrativo;
    }
}
