/*
 * Appends timestamped lines to tobacco_service.log and mirrors each to the debug logger under that
 * file name. A single instance is kept, tied to the first context given.
 */
package it.obvedor.wycash.loggers;

import android.content.Context;

import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.utils.DebugLogger;

import java.io.FileWriter;

public class TobaccoServiceLogger extends Logger {

    public final static String LOG_FILE = "tobacco_service.log";

    protected static TobaccoServiceLogger instance;

    protected TobaccoServiceLogger(Context context) {
        super(context);
    }

    public static TobaccoServiceLogger getInstance(Context context) {
        if (instance == null) {
            instance = new TobaccoServiceLogger(context);
        }
        return instance;
    }

    /**
     * The text is trimmed only for the file line, not for the debug mirror. Each call opens and
     * closes the file, and any exception is caught and handed to writeException.
     */
    @Override
    public void writeLog(String str) {
        try {
            DebugLogger.getInstance().write(LOG_FILE, str);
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
