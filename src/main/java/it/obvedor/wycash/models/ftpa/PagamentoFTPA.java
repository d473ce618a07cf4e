/*
 * Describes a payment method for an invoice: an id, a description, an IBAN and two enum codes, the
 * payment condition (TP01 to TP03) and the payment means (MP01 to MP23). Each enum keeps a static
 * map from code string to constant, so the String constructor can turn raw codes into constants,
 * and codice() gives the string back. The getters with an int parameter return the description or
 * IBAN passed through the Utils helpers. Each enum's toString gives an Italian display label.
 */
package it.obvedor.wycash.models.ftpa;

import it.brasabex.utilslibrary.Utils;

import java.util.HashMap;
import java.util.Map;

public class PagamentoFTPA {
    private int id;
    private String descrizione;
    private CondizioniPagamento condizionePagamento;
    private CodicePagamento codicePagamento;
    private String iban;

    /**
     * Looks up both codes through fromCodice; a code missing from the maps, or null, leaves the
     * matching field null instead of failing.
     */
    public PagamentoFTPA(int id, String descrizione, String condizionePagamento, String codicePagamento, String iban) {
        this(id, descrizione, CondizioniPagamento.fromCodice(condizionePagamento), CodicePagamento.fromCodice(codicePagamento), iban);
    }

    public PagamentoFTPA(int id, String descrizione, CondizioniPagamento condizionePagamento, CodicePagamento codicePagamento, String iban) {
        this.id = id;
        this.descrizione = descrizione;
        this.condizionePagamento = condizionePagamento;
        this.codicePagamento = codicePagamento;
        this.iban = iban;
    }

    public String getIban() {
        return iban;
    }

    /**
     * Passes the IBAN through Utils.fixStringSf20 and then Utils.substring with pos, while the
     * plain getIban returns it unchanged.
     */
    public String getIban(int pos) {
        return Utils.substring(Utils.fixStringSf20(iban), pos);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDescrizione() {
        return descrizione;
    }

    /**
     * Replaces every "/" with "-" before the same Utils.fixStringSf20 and Utils.substring steps
     * used by getIban(int). descrizione must not be null, since replace is called on it.
     */
    public String getDescrizione(int pos) {
        return Utils.substring(Utils.fixStringSf20(descrizione.replace("/","-")), pos);
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    public CondizioniPagamento getCondizionePagamento() {
        return condizionePagamento;
    }

    public void setCondizionePagamento(CondizioniPagamento condizionePagamento) {
        this.condizionePagamento = condizionePagamento;
    }

    public void setIban(String iban) {
        this.iban = iban;
    }

    public CodicePagamento getCodicePagamento() {
        return codicePagamento;
    }

    public void setCodicePagamento(CodicePagamento codicePagamento) {
        this.codicePagamento = codicePagamento;
    }

    /**
     * Returns the raw description, not the adjusted text from getDescrizione(int).
     */
    @Override
    public String toString() {
        return getDescrizione();
    }

    /**
     * Payment condition codes TP01 to TP03, each stored in codice and resolved back by fromCodice.
     */
    public enum CondizioniPagamento {
        PAGA_RATE("TP01"),
        PAGA_COMPLETO("TP02"),
        PAGA_ANTICIPATO("TP03");

        private final String codice;
        /**
         * Filled once by the static block below. An enum constructor cannot touch a non-constant
         * static field, so the map is built only after all constants exist.
         */
        private static final Map<String, CondizioniPagamento> LOOKUP = new HashMap<>();

        static {
            for (CondizioniPagamento pagamento : CondizioniPagamento.values()) {
                LOOKUP.put(pagamento.codice, pagamento);
            }
        }

        CondizioniPagamento(String codice) {
            this.codice = codice;
        }

        public String codice() {
            return codice;
        }

        /**
         * Returns the constant whose code equals codice, so "TP02" gives PAGA_COMPLETO; any other
         * string, or null, gives null.
         */
        public static CondizioniPagamento fromCodice(String codice) {
            return LOOKUP.get(codice);
        }


        @Override
        public String toString() {
            // Maps each constant to an Italian label; the final "Error" is reached only by a
            // constant that has no case here.
            switch (this) {
                case PAGA_RATE:
                    return "Pagamento a rate";
                case PAGA_COMPLETO:
                    return "Pagamento completo";
                case PAGA_ANTICIPATO:
                    return "Pagamento anticipato";
            }
            return "Error";
        }
    }

    /**
     * Payment means codes MP01 to MP23, stored and resolved the same way as CondizioniPagamento.
     */
    public enum CodicePagamento {
        CONTANTI("MP01"),
        ASSEGNO("MP02"),
        ASSEGNO_CIRCOLARE("MP03"),
        CONTANTI_PRESSO_TESORERIA("MP04"),
        BONIFICO("MP05"),
        VAGLIA_CAMBIARIO("MP06"),
        BOLLETTINO_BANCARIO("MP07"),
        CARTA_DI_PAGAMENTO("MP08"),
        RID("MP09"),
        RID_UTENZE("MP10"),
        RID_VELOCE("MP11"),
        RIBA("MP12"),
        MAV("MP13"),
        QUIETANZA_ERARIO("MP14"),
        GIROCONTO_CONTI_CONTABILITA_SPECIALE("MP15"),
        DOMICILIAZIONE_BANCARIA("MP16"),
        DOMICILIAZIONE_POSTALE("MP17"),
        BOLLETTINO_CCP("MP18"),
        SEPA_DIRECT_DEBIT("MP19"),
        SEPA_DIRECT_DEBIT_CORE("MP20"),
        SEPA_DIRECT_DEBIT_B2B("MP21"),
        TRATTENUTA_SU_SOMME_GIA_RISCOSSE("MP22"),
        PAGOPA("MP23");

        private final String codice;
        /**
         * Built by the static block below for the same reason as the CondizioniPagamento map: the
         * constants must exist before the map can be filled.
         */
        private static final Map<String, CodicePagamento> LOOKUP = new HashMap<>();

        static {
            for (CodicePagamento pagamento : CodicePagamento.values()) {
                LOOKUP.put(pagamento.codice, pagamento);
            }
        }

        CodicePagamento(String codice) {
            this.codice = codice;
        }

        public String codice() {
            return codice;
        }

        /**
         * Example: "MP05" gives BONIFICO, while codes outside MP01 to MP23 give null.
         */
        public static CodicePagamento fromCodice(String codice) {
            return LOOKUP.get(codice);
        }

        @Override
        public String toString() {
            // Each constant maps to an Italian label; the final "Error" return only covers a
            // constant added without a case.
            switch (this) {
                case CONTANTI:
                    return "Contanti";
                case ASSEGNO:
                    return "Assegno";
                case ASSEGNO_CIRCOLARE:
                    return "Assegno circolare";
                case CONTANTI_PRESSO_TESORERIA:
                    return "Contanti a vista";
                case BONIFICO:
                    return "Bonifico";
                case VAGLIA_CAMBIARIO:
                    return "Vaglia cambiario";
                case BOLLETTINO_BANCARIO:
                    return "Bollettino bancario";
                case CARTA_DI_PAGAMENTO:
                    return "Carta di pagamento";
                case RID:
                    return "RID";
                case RID_UTENZE:
                    return "RID Utenze";
                case RID_VELOCE:
                    return "RID Veloce";
                case RIBA:
                    return "RIBA";
                case MAV:
                    return "MAV";
                case QUIETANZA_ERARIO:
                    return "Quittanza erario stato";
                case GIROCONTO_CONTI_CONTABILITA_SPECIALE:
                    return "Giroconto conti contabilit\u00e0 speciale";
                case DOMICILIAZIONE_BANCARIA:
                    return "Domiciliazione bancaria";
                case DOMICILIAZIONE_POSTALE:
                    return "Domiciliazione postale";
                case BOLLETTINO_CCP:
                    return "Bollettino c/c postale";
                case SEPA_DIRECT_DEBIT:
                    return "SEPA Direct Debit";
                case SEPA_DIRECT_DEBIT_CORE:
                    return "SEPA Direct Debit Core";
                case SEPA_DIRECT_DEBIT_B2B:
                    return "SEPA Direct Debit B2B";
                case TRATTENUTA_SU_SOMME_GIA_RISCOSSE:
                    return "Trattenuta su somme gi\u00e0 riscoste";
                case PAGOPA:
                    return "PagoPA";
            }
            return "Error";
        }
    }
}
