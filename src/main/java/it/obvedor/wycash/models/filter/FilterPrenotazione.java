/*
 * Immutable search criteria: a start/end date pair, a customer text and room and table ids. They
 * are stored exactly as given and exposed only through getters, with no validation.
 */
package it.obvedor.wycash.models.filter;

public class FilterPrenotazione {
    private final String dataInizio;
    private final String dataFine;
    private final String customer;
    private final int idSala;
    private final int idTavolo;

    public FilterPrenotazione(String dataInizio, String dataFine, String customer, int idSala, int idTavolo) {
        this.dataInizio = dataInizio;
        this.dataFine = dataFine;
        this.customer = customer;
        this.idSala =  idSala;
        this.idTavolo = idTavolo;
    }

    public String getDataInizio() {
        return dataInizio;
    }

    public String getDataFine() {
        return dataFine;
    }

    public String getCustomer() {
        return customer;
    }

    public int getIdSala() {
        return idSala;
    }

    public int getIdTavolo() {
        return idTavolo;
    }
}
