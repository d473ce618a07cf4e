/*
 * Immutable set of invoice search criteria, built once with all six values and read back through
 * getters; it does no matching itself, so the query logic lies with the code that reads it.
 */
package it.obvedor.wycash.models.filter;

/**
 * Invoice search filter; empty strings mean "any".
 */
public class FilterItemFattura {

    private final String cliente;
    private final String dataDal;
    private final String dataAl;
    private final String statoSdi;
    private final String idSdi;
    /**
     * An int, so unlike the string criteria it cannot be empty; this class gives 0 no special
     * meaning, leaving that to the reader of the filter.
     */
    private final int numero;

    public FilterItemFattura(String cliente, String dataDal, String dataAl, String statoSdi, String idSdi, int numero) {
        this.cliente = cliente;
        this.dataDal = dataDal;
        this.dataAl = dataAl;
        this.statoSdi = statoSdi;
        this.idSdi = idSdi;
        this.numero = numero;
    }

    public String getCliente() {
        return cliente;
    }

    public String getDataDal() {
        return dataDal;
    }

    public String getDataAl() {
        return dataAl;
    }

    public String getStatoSdi() {
        return statoSdi;
    }

    public String getIdSdi() {
        return idSdi;
    }

    public int getNumero() {
        return numero;
    }

}
