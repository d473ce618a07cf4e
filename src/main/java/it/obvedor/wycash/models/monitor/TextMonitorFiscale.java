package it.obvedor.wycash.models.monitor;

/**
 * Two lines of text to show on the customer display of the fiscal printer.
 */
public class TextMonitorFiscale extends CommandMonitorFiscale {

    private final String lineOne;
    private final String lineTwo;

    public TextMonitorFiscale(String lineOne, String lineTwo) {
        this.lineOne = lineOne;
        this.lineTwo = lineTwo;
    }

    public String getLineOne() {
        return lineOne;
    }

    public String getLineTwo() {
        return lineTwo;
    }

}
