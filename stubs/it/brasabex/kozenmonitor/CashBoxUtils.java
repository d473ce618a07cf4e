package it.brasabex.kozenmonitor;

/**
 * Stand-in for the cash drawer of Kozen terminals: it counts the times it was opened.
 */
public class CashBoxUtils {

    private static CashBoxUtils instance;
    private int openings;

    public static synchronized CashBoxUtils getInstance() {
        if (instance == null)
            instance = new CashBoxUtils();
        return instance;
    }

    public synchronized void openDrawer() {
        openings++;
    }

    public synchronized int getOpenings() {
        return openings;
    }
}
