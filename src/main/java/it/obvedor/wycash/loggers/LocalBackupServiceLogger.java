/*
 * Appends timestamped lines to lbackup_service.log and mirrors each to the debug logger under that
 * file name. One instance is kept, built from the first context supplied.
 */
package it.obvedor.wycash.loggers;

import android.content.Context;

import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.utils.DebugLogger;

import java.io.FileWriter;

public class LocalBackupServiceLogger extends Logger {

    public final static String LOG_FILE = "lbackup_service.log";

    protected static LocalBackupServiceLogger instance;

    protected LocalBackupServiceLogger(Context context) {
        super(context);
    }

    public static LocalBackupServiceLogger getInstance(Context context) {
        if (instance == null) {
            instance = new LocalBackupServiceLogger(context);
        }
        return instance;
    }

    /**
     * The file is reopened in append mode for each line and closed in finally. The text is trimmed
     * in both outputs, and any exception goes to writeException.
     */
    @Override
    public void writeLog(String str) {
        try {
            DebugLogger.getInstance().write(LOG_FILE, str.trim());
            FileWriter file = new FileWriter(checkFile(LOG_FILE), true);
            try {
                file.write(DateController.internToday() + ";" + str.trim() + "\r\n");
                file.flush();
            } finally {
                file.close();
            }
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
    }
}
