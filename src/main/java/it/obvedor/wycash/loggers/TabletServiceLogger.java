/*
 * Appends timestamped lines to tablet_service.log and mirrors each to the debug logger under that
 * name. One instance is kept, built with the first context supplied.
 */
package it.obvedor.wycash.loggers;

import android.content.Context;

import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.utils.DebugLogger;

import java.io.FileWriter;

public class TabletServiceLogger extends Logger {

    public final static String LOG_FILE = "tablet_service.log";

    protected static TabletServiceLogger instance;

    protected TabletServiceLogger(Context context) {
        super(context);
    }

    public static TabletServiceLogger getInstance(Context context) {
        if (instance == null) {
            instance = new TabletServiceLogger(context);
        }
        return instance;
    }

    /**
     * The mirror gets the text as passed, and the file gets it trimmed after internToday() and
     * ";", ending in CRLF. The writer is closed in finally, and failures are caught and logged.
     */
    @Override
    public void writeLog(String str) {
        try {
            DebugLogger.getInstance().write(LOG_FILE, str);
            FileWriter tabletFile = new FileWriter(checkFile(LOG_FILE), true);
            try {
                tabletFile.write(DateController.internToday() + ";" + str.trim() + "\r\n");
                tabletFile.flush();
            } finally {
                tabletFile.close();
            }
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
    }
}
