/*
 * Holds the references of a document refunded by hand: a matricola, a fiscal closure number, the
 * document date as a string, the document number and an int tipo.
 */
package it.obvedor.wycash.models;

public class ManualRefund {

    private final String matricola, dataDocumento;
    private final int chiusuraFiscale, numeroDocumento, tipo;


    public ManualRefund(String matricola, int chiusuraFiscale, String dataDocumento, int numeroDocumento, int tipo) {
        this.matricola = matricola;
        this.chiusuraFiscale = chiusuraFiscale;
        this.dataDocumento = dataDocumento;
        this.numeroDocumento = numeroDocumento;
        this.tipo = tipo;
    }

    public String getMatricola() {
        return matricola;
    }

    public int getChiusuraFiscale() {
        return chiusuraFiscale;
    }

    public String getDataDocumento() {
        return dataDocumento;
    }

    public int getNumeroDocumento() {
        return numeroDocumento;
    }

    public int getTipo() {
        return tipo;
    }

    /**
     * Four refund kinds. The tipo field is a plain int, and this class does no mapping between it
     * and these constants.
     */
    public enum TIPO_RESO{
        DOCUMENTO_COMMERCIALE, POS, VUOTI, ND;
    }
}
