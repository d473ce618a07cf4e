/*
 * Holds one payment-form row, the row type of both rfFormePagamento and rfFormePagamentoFattura:
 * the form's name, a float value and a receipt count.
 */
package it.obvedor.wycash.models.stats;

import it.brasabex.utilslibrary.Utils;

public class RF_FormePagamento
{
    private String tipoPagamento;
    private float valore;
    private int numScontrini;

    public RF_FormePagamento(String tipoPagamento, float valore, int numScontrini)
    {
        this.tipoPagamento = tipoPagamento;
        this.valore = valore;
        this.numScontrini = numScontrini;
    }

    /**
     * Builds on the no-argument overload, so the name passes through Utils.fixStringSf20 before
     * Utils.substring applies size; the stored tipoPagamento is not changed.
     */
    public String getTipoPagamentoPrint(int size) { return Utils.substring(getTipoPagamentoPrint(),size); }

    public String getTipoPagamentoPrint() { return Utils.fixStringSf20(tipoPagamento); }

    public String getTipoPagamento() {
        return tipoPagamento;
    }

    public void setTipoPagamento(String tipoPagamento) {
        this.tipoPagamento = tipoPagamento;
    }

    public float getValore() {
        return valore;
    }

    public void setValore(float valore) {
        this.valore = valore;
    }

    public int getNumScontrini() {
        return numScontrini;
    }

    public void setNumScontrini(int numScontrini) {
        this.numScontrini = numScontrini;
    }
}
