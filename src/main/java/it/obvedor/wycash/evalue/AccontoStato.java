/*
 * Acconto states, each paired with the plural Italian label returned by getDescrizione.
 */
package it.obvedor.wycash.evalue;

public enum AccontoStato {
    ATTIVO("Aperti"), ANNULLATO("Annullati"), COMPLETATO("Chiusi");
    private final String descrizione;

    AccontoStato(String descrizione) {
        this.descrizione = descrizione;
    }

    public String getDescrizione() {
        return descrizione;
    }
}
