package it.brasabex.cashmaticalibray.protocol;

/**
 * Stand-in for the CashMatic library's protocol log (no device here): the app's logger it writes to.
 */
public interface CashMaticProtocolLogger {
    void writeLog(String log);
}
