/*
 * Appends timestamped lines to viva.log and mirrors each to the debug logger. One instance is
 * kept, built from the first context passed to getInstance.
 */
package it.obvedor.wycash.loggers;

import android.content.Context;

import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.utils.DebugLogger;

import java.io.FileWriter;

public class VivaLogger extends Logger {

    public final static String LOG_FILE = "viva.log";

    protected static VivaLogger instance;

    protected VivaLogger(Context context) {
        super(context);
    }

    public static VivaLogger getInstance(Context context) {
        if (instance == null) {
            instance = new VivaLogger(context);
        }
        return instance;
    }

    /**
     * The debug mirror gets the raw text, and the file gets internToday(), ";" and the trimmed
     * text with CRLF. Errors are caught and logged.
     */
    @Override
    public void writeLog(String str) {
        try {
            DebugLogger.getInstance().write(LOG_FILE, str);
            FileWriter vivaFile = new FileWriter(checkFile(LOG_FILE), true);
            try {
                vivaFile.write(DateController.internToday() + ";" + str.trim() + "\r\n");
                vivaFile.flush();
            } finally {
                vivaFile.close();
            }
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
    }

}
