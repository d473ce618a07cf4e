package it.brasabex.utilslibrary.interfaces;

/**
 * The debug log the library writes to; the app hands in its own implementation.
 */
public interface LogDebug {
    boolean isDebug();

    void write(String tag, String msg);

    void writeException(Exception e);
}
