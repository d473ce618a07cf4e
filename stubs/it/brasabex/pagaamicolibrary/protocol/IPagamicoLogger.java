package it.brasabex.pagaamicolibrary.protocol;

/**
 * Stand-in for the PagAmico library's protocol log (no device here): the app's logger it writes to.
 */
public interface IPagamicoLogger {
    void writeLog(String log);
}
