package it.obvedor.wycash.models;

/**
 * One operation in the history of a gift or prepaid card (tb_stoico_prepagata): the amount and
 * what was done. The card's balance is rebuilt from these rows.
 */
public class ItemStoricoPayedCard {

    private final double importo;
    private final TypeOperazione operazione;

    /**
     * operazione is the stored code, see {@link TypeOperazione#traduce}; card id and date are
     * not kept.
     */
    public ItemStoricoPayedCard(long idCard, double importo, String data, int operazione) {
        this.importo = importo;
        this.operazione = TypeOperazione.values()[operazione];
    }

    public double getImporto() {
        return importo;
    }

    public TypeOperazione getOperazione() {
        return operazione;
    }

    /**
     * CREAZIONE, RICARICA and GENERICA_POSITIVA load the card; PAGAMENTO and GENERICA_NEGATIVA
     * use it.
     */
    public enum TypeOperazione {
        CREAZIONE, RICARICA, PAGAMENTO, GENERICA_POSITIVA, GENERICA_NEGATIVA;

        /**
         * The code stored in tb_stoico_prepagata.operazione.
         */
        public static int traduce(TypeOperazione typeOperazione) {
            return typeOperazione.ordinal();
        }
    }
}
