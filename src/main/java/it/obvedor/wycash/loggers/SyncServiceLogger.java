/*
 * Appends timestamped lines to sync_service.log and mirrors each to the debug logger. A single
 * instance is kept, bound to the first context passed to getInstance.
 */
package it.obvedor.wycash.loggers;

import android.content.Context;

import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.utils.DebugLogger;

import java.io.FileWriter;

public class SyncServiceLogger extends Logger {

    public final static String LOG_FILE = "sync_service.log";

    protected static SyncServiceLogger instance;

    protected SyncServiceLogger(Context context) {
        super(context);
    }

    public static SyncServiceLogger getInstance(Context context) {
        if (instance == null) {
            instance = new SyncServiceLogger(context);
        }
        return instance;
    }

    /**
     * The debug mirror receives the untrimmed text, while the file line is internToday(), ";" and
     * the trimmed text. Errors are caught and passed to writeException.
     */
    @Override
    public void writeLog(String str) {
        try {
            DebugLogger.getInstance().write(LOG_FILE, str);
            FileWriter syncFile = new FileWriter(checkFile(LOG_FILE), true);
            try {
                syncFile.write(DateController.internToday() + ";" + str.trim() + "\r\n");
                syncFile.flush();
            } finally {
                syncFile.close();
            }
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
    }
}
