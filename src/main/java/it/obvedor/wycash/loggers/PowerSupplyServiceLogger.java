/*
 * Appends timestamped lines to powersupply_service.log and mirrors each to the debug logger. A
 * single instance is kept, built with the first context passed to getInstance.
 */
package it.obvedor.wycash.loggers;

import android.content.Context;

import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.utils.DebugLogger;

import java.io.FileWriter;

public class PowerSupplyServiceLogger extends Logger {

    public final static String LOG_FILE = "powersupply_service.log";

    protected static PowerSupplyServiceLogger instance;

    protected PowerSupplyServiceLogger(Context context) {
        super(context);
    }

    public static PowerSupplyServiceLogger getInstance(Context context) {
        if (instance == null) {
            instance = new PowerSupplyServiceLogger(context);
        }
        return instance;
    }

    /**
     * The debug mirror gets the text untrimmed, while the file gets it trimmed. The separator here
     * is "; ", with a space, unlike the plain ";" used by most other loggers. Exceptions are
     * caught and logged.
     */
    @Override
    public void writeLog(String str) {
        try {
            DebugLogger.getInstance().write(LOG_FILE, str);
            FileWriter charlieFile = new FileWriter(checkFile(LOG_FILE), true);
            try {
                charlieFile.write(DateController.internToday() + "; " + str.trim() + "\r\n");
                charlieFile.flush();
            } finally {
                charlieFile.close();
            }
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
    }
}
