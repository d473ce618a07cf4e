/*
 * Appends timestamped lines to database.log in the log folder and mirrors each line to the debug
 * logger under the file name. Only one instance exists per process, built with the first context
 * passed to getInstance.
 */
package it.obvedor.wycash.loggers;

import android.content.Context;

import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.utils.DebugLogger;

import java.io.FileWriter;

public class DatabaseLogger extends Logger {

    public final static String LOG_FILE = "database.log";

    protected static DatabaseLogger instance;

    protected DatabaseLogger(Context context) {
        super(context);
    }

    public static DatabaseLogger getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseLogger(context);
        }
        return instance;
    }

    /**
     * Each line is internToday(), a semicolon and the trimmed text, ending in CRLF. Any failure,
     * including a null string failing at trim, is caught and passed to writeException.
     */
    @Override
    public void writeLog(String str) {
        try {
            DebugLogger.getInstance().write(LOG_FILE, str.trim());
            FileWriter charlieFile = new FileWriter(checkFile(LOG_FILE), true);
            try {
                charlieFile.write(DateController.internToday() + ";" + str.trim() + "\r\n");
                charlieFile.flush();
            } finally {
                charlieFile.close();
            }
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
    }

}
