package it.brasabex.cashlogy;

/**
 * Stand-in for the Cashlogy library's protocol log (no device here): the app's logger it writes to.
 */
public interface CashLogyProtocolLogger {
    void writeLog(String log);
}
