/*
 * Immutable order search criteria: an order number, integer codes for delivery type, payment type
 * and order state, a date range, a customer text and a flag. The flag chooses whether the range
 * applies to delivery. Values are fixed in the constructor and only read back; no validation or
 * date conversion happens here.
 */
package it.obvedor.wycash.models.filter;

public class FilterItemOrdiniWydelivery {

    private final long numeroOrdine;
    private final int tipoConsegna;
    private final int tipoPagamento;
    private final int statoOrdine;
    private final String dallaData;
    private final String allaData;
    private final String cliente;
    private final boolean ricercaPerConsegna;

    /**
     * Parameter order differs from field order: ricercaPerConsegna comes seventh and cliente last.
     */
    public FilterItemOrdiniWydelivery(long numeroOrdine, int tipoConsegna, int tipoPagamento, int statoOrdine, String dallaData, String allaData, boolean ricercaPerConsegna,String cliente) {
        this.numeroOrdine = numeroOrdine;
        this.tipoConsegna = tipoConsegna;
        this.tipoPagamento = tipoPagamento;
        this.statoOrdine = statoOrdine;
        this.dallaData = dallaData;
        this.allaData = allaData;
        this.cliente = cliente;
        this.ricercaPerConsegna = ricercaPerConsegna;
    }

    public long getNumeroOrdine() {
        return numeroOrdine;
    }

    public int getTipoConsegna() {
        return tipoConsegna;
    }

    public int getTipoPagamento() {
        return tipoPagamento;
    }

    public int getStatoOrdine() {
        return statoOrdine;
    }

    public String getDallaData() {
        return dallaData;
    }

    public String getAllaData() {
        return allaData;
    }

    public String getCliente() {
        return cliente;
    }

    public boolean isRicercaPerConsegna() {
        return ricercaPerConsegna;
    }
}
