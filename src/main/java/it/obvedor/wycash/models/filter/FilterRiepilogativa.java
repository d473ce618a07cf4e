/*
 * Holds the criteria for a summary: a customer, a from/to pair, the includeInvoicedVenbans flag
 * and two integer selectors for payment type and movement type. The constants give two values for
 * each selector: 1 for all and 0 for the narrowed choice. Every field is plain with a getter and
 * setter, and nothing checks that a selector holds one of these constants.
 */
package it.obvedor.wycash.models.filter;

import it.obvedor.wycash.models.customer.Cliente;

public class FilterRiepilogativa {
    /**
     * 1 selects every payment type, while TIPO_PAGAMENTO_SEGUE_FATTURA (0) restricts it.
     */
    public static final int TIPO_PAGAMENTO_TUTTI = 1;
    public static final int TIPO_PAGAMENTO_SEGUE_FATTURA = 0;
    /**
     * Same scheme for movements: 1 for all, 0 for TIPO_MOVIMENTO_SC_PARLANTE only.
     */
    public static final int TIPO_MOVIMENTO_TUTTI = 1;
    public static final int TIPO_MOVIMENTO_SC_PARLANTE = 0;

    private Cliente cliente;
    private String dal;
    private String al;
    private boolean includeInvoicedVenbans;
    /**
     * Meant to hold TIPO_PAGAMENTO_TUTTI or TIPO_PAGAMENTO_SEGUE_FATTURA, though the setter
     * accepts any int.
     */
    private int tipoPagamento;
    /**
     * Meant to hold TIPO_MOVIMENTO_TUTTI or TIPO_MOVIMENTO_SC_PARLANTE, though the setter accepts
     * any int.
     */
    private int tipoMovimento;

    public FilterRiepilogativa(Cliente cliente, String dal, String al, boolean includeInvoicedVenbans, int tipoPagamento, int tipoMovimento) {
        this.cliente = cliente;
        this.dal = dal;
        this.al = al;
        this.includeInvoicedVenbans = includeInvoicedVenbans;
        this.tipoPagamento = tipoPagamento;
        this.tipoMovimento = tipoMovimento;
    }

    public int getTipoPagamento() {
        return tipoPagamento;
    }

    public void setTipoPagamento(int tipoPagamento) {
        this.tipoPagamento = tipoPagamento;
    }

    public int getTipoMovimento() {
        return tipoMovimento;
    }

    public void setTipoMovimento(int tipoMovimento) {
        this.tipoMovimento = tipoMovimento;
    }

    public Cliente getCliente() {
        return cliente;
    }

    public void setCliente(Cliente cliente) {
        this.cliente = cliente;
    }

    public String getDal() {
        return dal;
    }

    public void setDal(String dal) {
        this.dal = dal;
    }

    public String getAl() {
        return al;
    }

    public void setAl(String al) {
        this.al = al;
    }

    public boolean isIncludeInvoicedVenbans() {
        return includeInvoicedVenbans;
    }

    public void setIncludeInvoicedVenbans(boolean includeInvoicedVenbans) {
        this.includeInvoicedVenbans = includeInvoicedVenbans;
    }
}
