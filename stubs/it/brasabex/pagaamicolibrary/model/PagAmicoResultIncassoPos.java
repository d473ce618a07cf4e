package it.brasabex.pagaamicolibrary.model;

/**
 * Stand-in for the PagAmico library's reply to a card payment (IncassoPos) with its receipt text (no
 * device here).
 */
public class PagAmicoResultIncassoPos extends PagAmicoResultAbstract {
    private final String ricevuta;

    public PagAmicoResultIncassoPos(String operation, int result, String ricevuta) {
        super(operation, result, 0, "");
        this.ricevuta = ricevuta;
    }

    public String getRicevuta() {
        return ricevuta;
    }
}
