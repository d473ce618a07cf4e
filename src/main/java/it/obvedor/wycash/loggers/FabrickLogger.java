/*
 * Appends timestamped lines to bf.log in the log folder, mirroring each to the debug logger under
 * that file name. It implements the printer library's LoggerDefault interface. A single instance
 * is kept, built with the first context given.
 */
package it.obvedor.wycash.loggers;

import android.content.Context;

import it.brasabex.library.printerlibrary.interfaces.LoggerDefault;
import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.utils.DebugLogger;

import java.io.FileWriter;

public class FabrickLogger extends Logger implements LoggerDefault {

    public final static String LOG_FILE = "bf.log";

    protected static FabrickLogger instance;

    protected FabrickLogger(Context context) {
        super(context);
    }

    public static FabrickLogger getInstance(Context context) {
        if (instance == null) {
            instance = new FabrickLogger(context);
        }
        return instance;
    }

    /**
     * checkFile runs before every line, so the size cap is checked on each write. The text is
     * trimmed for both outputs, and any exception is caught and handed to writeException.
     */
    @Override
    public void writeLog(String str) {
        try {
            DebugLogger.getInstance().write(LOG_FILE, str.trim());
            FileWriter fabrickFile = new FileWriter(checkFile(LOG_FILE), true);
            try {
                fabrickFile.write(DateController.internToday() + ";" + str.trim() + "\r\n");
                fabrickFile.flush();
            } finally {
                fabrickFile.close();
            }
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
    }
}
