package it.obvedor.wycash.models;

/**
 * VAT exemption nature (natura) of the electronic invoice: its code and label.
 */
public class Natura {

    private final String codice;
    private final String descrizione;

    public Natura(String codice, String descrizione) {
        this.codice = codice;
        this.descrizione = descrizione;
    }

    public String getCodice() {
        return codice;
    }

    public String getDescrizione() {
        return descrizione;
    }

    @Override
    public String toString() {
        return descrizione;
    }

}
