/*
 * Holds one immutable history row for a card movement: a numero, the linked Venban and storico
 * ids, the amount used, the amount recharged, and the date, operator and movement type kept as
 * ready-made strings.
 */
package it.obvedor.wycash.models;

public class ItemVenbanStoricoPayCard {

    private final int numero;
    private final String data, operatore, tipoMovimento;
    private final double totaleUtilizzato, totaleRicaricato;
    private final long idVenban, idStorico;

    /**
     * The argument order differs from the field order: an int, two longs, two doubles, then three
     * strings. Swapping two arguments of the same type still compiles, so callers must keep this
     * order.
     */
    public ItemVenbanStoricoPayCard(int numero, long idVenban, long idStorico, double totaleUtilizzato, double totaleRicaricato, String data, String operatore, String tipoMovimento) {
        this.numero = numero;
        this.idVenban = idVenban;
        this.idStorico = idStorico;
        this.totaleUtilizzato = totaleUtilizzato;
        this.totaleRicaricato = totaleRicaricato;
        this.data = data;
        this.operatore = operatore;
        this.tipoMovimento = tipoMovimento;
    }

    public int getNumero() {
        return numero;
    }

    public long getIdVenban() {
        return idVenban;
    }

    public long getIdStorico() {
        return idStorico;
    }

    public double getTotaleUtilizzato() {
        return totaleUtilizzato;
    }

    public double getTotaleRicaricato() {
        return totaleRicaricato;
    }

    public String getData() {
        return data;
    }

    public String getOperatore() {
        return operatore;
    }

    public String getTipoMovimento() {
        return tipoMovimento;
    }
}
