package it.brasabex.ditronsafemoney.interfaces;

/**
 * Stand-in for the Ditron SafeMoney library (no machine here; see SafeMoney): progress of a payment or deposit.
 */
public interface UpdateAmountInsert {
    void startOperation();

    void updateStatusAmount(double amount);

    void completeOperation();
}
