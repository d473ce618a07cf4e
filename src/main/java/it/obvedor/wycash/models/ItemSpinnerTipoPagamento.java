package it.obvedor.wycash.models;

/**
 * Payment kind offered in the payment form editor: its code and label.
 */
public class ItemSpinnerTipoPagamento {

    private final int tipo;
    private final String descrizione;

    public ItemSpinnerTipoPagamento(int tipo, String descrizione) {
        this.tipo = tipo;
        this.descrizione = descrizione;
    }

    public int getTipo() {
        return tipo;
    }

    public String getDescrizione() {
        return descrizione;
    }

    @Override
    public String toString() {
        return descrizione;
    }

}
