/*
 * Holds six values: an id, a date string, a zClosure number, a status code, a transmission date
 * string and a transmission id. It has a getter and a setter for each value and no logic of its
 * own.
 */
package it.obvedor.wycash.models;

public class ChiusuraFiscaleRT {
    private int id;
    private String data;
    private int zClosure;
    private int status;
    private String dataTrasmissione;
    private int idTrasmissione;

    /**
     * Stores each argument as given, without any check, in the same order as the fields.
     */
    public ChiusuraFiscaleRT(int id, String data, int zClosure, int status, String dataTrasmissione, int idTrasmissione) {
        this.id = id;
        this.data = data;
        this.zClosure = zClosure;
        this.status = status;
        this.dataTrasmissione = dataTrasmissione;
        this.idTrasmissione = idTrasmissione;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * The accessor names keep the lowercase z of the field name, giving getzClosure and
     * setzClosure.
     */
    public int getzClosure() {
        return zClosure;
    }

    public void setzClosure(int zClosure) {
        this.zClosure = zClosure;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDataTrasmissione() {
        return dataTrasmissione;
    }

    public void setDataTrasmissione(String dataTrasmissione) {
        this.dataTrasmissione = dataTrasmissione;
    }

    public int getIdTrasmissione() {
        return idTrasmissione;
    }

    public void setIdTrasmissione(int idTrasmissione) {
        this.idTrasmissione = idTrasmissione;
    }
}
