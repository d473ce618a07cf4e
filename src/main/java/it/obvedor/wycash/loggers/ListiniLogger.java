/*
 * Appends timestamped lines to listino.log and mirrors each to the debug logger under that name. A
 * single instance is kept, tied to the first context passed to getInstance.
 */
package it.obvedor.wycash.loggers;

import android.content.Context;

import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.utils.DebugLogger;

import java.io.FileWriter;

public class ListiniLogger extends Logger {

    public final static String LOG_FILE = "listino.log";

    protected static ListiniLogger instance;

    protected ListiniLogger(Context context) {
        super(context);
    }

    public static ListiniLogger getInstance(Context context) {
        if (instance == null) {
            instance = new ListiniLogger(context);
        }
        return instance;
    }

    /**
     * Each call opens the file in append mode, writes "internToday();text" with CRLF and closes
     * it. Errors, including a null string, are caught and logged.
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
