package it.obvedor.wycash.models;

import it.brasabex.utilslibrary.Utils;

/**
 * Cash movement (tb_movimenti_cassa): a float, deposit or withdrawal with its reason (operazione),
 * date, type code (e.g. "PRL") and signed amount. rfPrinted is 1 once the financial report has
 * printed it.
 */
public class MovimentiCassa {

    private final int id;
    private String operazione;
    private final String data;
    private final String tipo;
    private double valore;
    private final int rfPrinted;

    public MovimentiCassa(int id, String operazione, String data, String tipo, double valore, int rfPrinted) {
        this.id = id;
        this.operazione = operazione;
        this.data = data;
        this.tipo = tipo;
        this.valore = valore;
        this.rfPrinted = rfPrinted;
    }

    /**
     * A movement not yet stored: id 0.
     */
    public MovimentiCassa(String operazione, String data, String tipo, double valore, int rfPrinted) {
        this(0, operazione, data, tipo, valore, rfPrinted);
    }

    public int getId() {
        return id;
    }

    public String getOperazione() {
        return operazione;
    }

    public void setOperazione(String operazione) {
        this.operazione = operazione;
    }

    /**
     * The reason cut to the given number of characters, for a receipt column.
     */
    public String getOperazionePrint(int maxChar) {
        return Utils.substring(operazione, maxChar);
    }

    public String getData() {
        return data;
    }

    public String getTipo() {
        return tipo;
    }

    public double getValore() {
        return valore;
    }

    public void setValore(double valore) {
        this.valore = valore;
    }
}
