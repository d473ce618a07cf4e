package it.obvedor.wycash.evalue;

/**
 * Screen elements whose colour the user can set. The ordinal is the row id in
 * tb_configurazione_colore, so new values go at the end.
 */
public enum ConfColori {
    TASTO_CONTANTI("Tasto contanti"),
    TASTO_CARTE("Tasto carte"),
    TASTO_SOSPESO("Tasto sospeso"),
    TASTI_FUNZIONI("Tasti funzione"),
    CATEGORIA_SELZIONATA("Categoria selezionata");

    private final String descrizione;

    ConfColori(String descrizione) {
        this.descrizione = descrizione;
    }

    public String getDescrizione() {
        return descrizione;
    }
}
