package it.brasabex.pagaamicolibrary.interfaces;

/**
 * Stand-in for the PagAmico library's progress callback of a cash payment (no device here).
 */
public interface UpdateAmountInsert {
    void startOperation();

    void updateStatusAmount(double amount);
}
