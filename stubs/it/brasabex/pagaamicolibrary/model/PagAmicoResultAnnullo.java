package it.brasabex.pagaamicolibrary.model;

/**
 * Stand-in for the PagAmico library's reply to a card payment (Annullo) with its receipt text (no
 * device here).
 */
public class PagAmicoResultAnnullo extends PagAmicoResultAbstract {
    private final String ricevuta;

    public PagAmicoResultAnnullo(String operation, int result, String ricevuta) {
        super(operation, result, 0, "");
        this.ricevuta = ricevuta;
    }

    public String getRicevuta() {
        return ricevuta;
    }
}
