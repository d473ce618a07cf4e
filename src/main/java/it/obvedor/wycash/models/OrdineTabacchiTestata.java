/*
 * An order header that holds an integer state code, a date, a description and a movement date. The
 * three constructors create, clone and read, and all of them delegate to the last one.
 * traduceStato turns the state code into its display label.
 */
package it.obvedor.wycash.models;

import java.io.Serializable;

public class OrdineTabacchiTestata implements Serializable {
    private int id;
    private int stato; // -1 in lavorazione, 0 da evadere, 1 evaso parziale, 2 evaso
    private String data;
    private String descrizione;
    private String dataMovimentazione;


    //create
    public OrdineTabacchiTestata(int stato, String descrizione, String data) {
        // A new header gets id 0 and an empty movement date.
        this(0, stato, descrizione, data, "");
    }

    //clone
    public OrdineTabacchiTestata(OrdineTabacchiTestata testata){
        // The clone gets id 0 and state -1 so it counts as a new header in progress; only the
        // description, date and movement date are copied from the source.
        this(0, -1, testata.getDescrizione(), testata.getData(), testata.dataMovimentazione);
    }

    //read
    public OrdineTabacchiTestata(int id, int stato, String descrizione, String data, String dataMovimentazione) {
        this.id = id;
        this.stato = stato;
        this.data = data;
        this.descrizione = descrizione;
        this.dataMovimentazione = dataMovimentazione;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStato() {
        return stato;
    }

    public void setStato(int stato) {
        this.stato = stato;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String traduceStato() {
        switch (stato){
            case -1:
                return "In lavorazione";
            case 0:
                return "Da evadere";
            case 1:
                return "Evaso parzialmente";
            case 2:
                return "Evaso";
            default:
                // Any code outside -1..2 gets an empty label.
                return "";
        }
    }

    public String getDescrizione() {
        return descrizione;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    public String getDataMovimentazione() {
        return dataMovimentazione;
    }

    public void setDataMovimentazione(String dataMovimentazione) {
        this.dataMovimentazione = dataMovimentazione;
    }
}
