package it.brasabex.library.printerlibrary.interfaces;

/**
 * Where the printer library writes its log lines; the app hands in its own loggers.
 */
public interface LoggerDefault {
    void writeLog(String str);
}
