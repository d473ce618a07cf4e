package it.brasabex.pagaamicolibrary.model;

import it.brasabex.pagaamicolibrary.amicodenomination.AmicoDenomination;

import java.util.ArrayList;

/**
 * Stand-in for the PagAmico library's state reply (no device here): the pieces that can be paid
 * out, those in the cassette (valigia), and their totals in euros.
 */
public class PagAmicoResultSituazione extends PagAmicoResultAbstract {
    private final ArrayList<AmicoDenomination> dispensabili;
    private final ArrayList<AmicoDenomination> nonDispensabili;

    public PagAmicoResultSituazione(ArrayList<AmicoDenomination> dispensabili, ArrayList<AmicoDenomination> nonDispensabili) {
        super("SITUAZIONE", 0, 0, "");
        this.dispensabili = dispensabili;
        this.nonDispensabili = nonDispensabili;
    }

    public ArrayList<AmicoDenomination> getDispensabili() {
        return dispensabili;
    }

    public ArrayList<AmicoDenomination> getNonDispensabili() {
        return nonDispensabili;
    }

    private static double total(ArrayList<AmicoDenomination> list) {
        double total = 0;
        for (AmicoDenomination d : list) total += d.getPiece() * d.getValue() / 100.0;
        return total;
    }

    public double getTotalDispensabile() {
        return total(dispensabili);
    }

    public double getTotalValigia() {
        return total(nonDispensabili);
    }
}
