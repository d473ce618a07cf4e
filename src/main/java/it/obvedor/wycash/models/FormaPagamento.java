/*
 * Holds one payment method: id, description, ECR code, internal code, a tipo code from the
 * constants below, a minimum denomination and a quantity that always starts at 0. The JSON
 * constructor and getJsonObject use the same four keys, so a method can be sent as JSON and
 * rebuilt from it.
 */
package it.obvedor.wycash.models;

import it.brasabex.utilslibrary.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class FormaPagamento {
    /**
     * The tipo field takes these codes, 0 to 4, and getTipoPagamentoFromEnumIndex gives each code
     * its label.
     */
    public static final int TipoPagamentoContanti = 0;
    public static final int TipoPagamentoElettronico = 1;
    public static final int TipoPagamentoNonRiscosso = 2;
    public static final int TipoPagamentoTicket = 3;
    public static final int TipoPagamentoScontoAPagare = 4;

    /**
     * Any code outside 0 to 4 returns an empty string.
     */
    public static String getTipoPagamentoFromEnumIndex(int enumInt) {
        switch (enumInt) {
            case TipoPagamentoContanti:
                return "Contanti";
            case TipoPagamentoElettronico:
                return "Carte";
            case TipoPagamentoNonRiscosso:
                return "Non Riscosso";
            case TipoPagamentoTicket:
                return "Ticket";
            case TipoPagamentoScontoAPagare:
                return "Sconto a Pagare";
            default:
                return "";
        }
    }

    private int id;
    private String descrizione;
    private int codiceEcr;
    private int codiceInterno;
    private int tipo;
    private double taglioMinimo;
    private int qty;

    public FormaPagamento(int id, String descrizione, int codiceEcr, int codiceInterno, int tipo, double taglioMinimo) {
        this.id = id;
        this.descrizione = descrizione;
        this.codiceEcr = codiceEcr;
        this.codiceInterno = codiceInterno;
        this.tipo = tipo;
        this.taglioMinimo = taglioMinimo;
        this.qty = 0;
    }

    /**
     * Reads idPagamento, codiceEcr, descrizione and tipo. A missing key or a value of the wrong
     * type throws JSONException. The internal code, minimum denomination and quantity are not in
     * the JSON and are set to 0.
     */
    public FormaPagamento(JSONObject formaPagamento) throws JSONException {
        id = formaPagamento.getInt("idPagamento");
        codiceEcr = formaPagamento.getInt("codiceEcr");
        descrizione = formaPagamento.getString("descrizione");
        codiceInterno = 0;
        tipo = formaPagamento.getInt("tipo");
        taglioMinimo = 0;
        this.qty = 0;
    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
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
     * Passes the description through Utils.fixStringSf20, then cuts the result with
     * Utils.substring using chars.
     */
    public String getDescrizione(int chars) {
        return Utils.substring(Utils.fixStringSf20(this.descrizione), chars);
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    public int getCodiceEcr() {
        return codiceEcr;
    }

    public void setCodiceEcr(int codiceEcr) {
        this.codiceEcr = codiceEcr;
    }

    public int getCodiceInterno() {
        return codiceInterno;
    }

    public void setCodiceInterno(int codiceInterno) {
        this.codiceInterno = codiceInterno;
    }

    public double getTaglioMinimo() {
        return taglioMinimo;
    }

    public void setTaglioMinimo(double taglioMinimo) {
        this.taglioMinimo = taglioMinimo;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    /**
     * Writes only the four keys the JSON constructor reads. Rebuilding from this JSON keeps id,
     * codiceEcr, descrizione and tipo, and sets codiceInterno, taglioMinimo and qty back to 0.
     */
    public JSONObject getJsonObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("idPagamento", id);
        json.put("codiceEcr", codiceEcr);
        json.put("descrizione", descrizione);
        json.put("tipo", tipo);
        return json;
    }
}
