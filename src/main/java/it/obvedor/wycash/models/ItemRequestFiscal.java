/*
 * Immutable request built either from explicit values or from a JSONObject. It carries the
 * idTavolo, idSala, nConto and cassiere ids plus an optional FormaPagamento and
 * ElettronicPagamentoPosResponse.
 */
package it.obvedor.wycash.models;

import it.obvedor.wycash.eletronicpayment.response.ElettronicPagamentoPosResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemRequestFiscal {
    private final int idTavolo;
    private final int idSala;
    private final FormaPagamento formaPagamento;
    private final int cassiereAssociato;
    private final int nConto;
    private final ElettronicPagamentoPosResponse elettronicPaymentResponse;

    /**
     * The argument order puts nConto before cassiereAssociato. Both are ints, so swapping them
     * compiles without error.
     */
    public ItemRequestFiscal(int idTavolo, int idSala, int nConto, int cassiereAssociato, FormaPagamento formaPagamento, ElettronicPagamentoPosResponse elettronicPagamentoPosResponse) {
        this.idTavolo = idTavolo;
        this.idSala = idSala;
        this.formaPagamento = formaPagamento;
        this.cassiereAssociato = cassiereAssociato;
        this.nConto = nConto;
        this.elettronicPaymentResponse = elettronicPagamentoPosResponse;
    }

    /**
     * idTavolo, idSala and nConto are required and throw JSONException if missing. The cassiere is
     * read from the key idCassiereAssociato and defaults to 0. The payment and the POS response
     * are parsed only when their keys exist and are otherwise null, so their getters' results need
     * null checks.
     */
    public ItemRequestFiscal(JSONObject data) throws JSONException {
        this(data.getInt("idTavolo"), data.getInt("idSala"), data.getInt("nConto"), data.optInt("idCassiereAssociato",0),
                data.has("pagamento") ? new FormaPagamento(data.getJSONObject("pagamento")) : null,
                data.has("pagamentoPosResponse") ? new ElettronicPagamentoPosResponse(data.getJSONObject("pagamentoPosResponse")) : null);
    }

    public int getIdTavolo() {
        return idTavolo;
    }

    public int getIdSala() {
        return idSala;
    }

    public int getnConto() {
        return nConto;
    }

    public int getCassiereAssociato() {
        return cassiereAssociato;
    }

    public FormaPagamento getFormaPagamento() {
        return formaPagamento;
    }

    public ElettronicPagamentoPosResponse getElettronicPaymentResponse() {
        return elettronicPaymentResponse;
    }
}
