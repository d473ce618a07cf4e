package it.brasabex.cashmaticalibray.interfaces;

/**
 * Stand-in for the CashMatic library's progress callback (no device here; see standin.CashBox).
 */
public interface UpdateAmountInsert {
    void startOperarition();

    void updateStatusAmount(double amount);
}
