/*
 * Appends timestamped lines to rbackup_service.log and mirrors each to the debug logger under that
 * name. One instance is kept, tied to the first context supplied.
 */
package it.obvedor.wycash.loggers;

import android.content.Context;

import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.utils.DebugLogger;

import java.io.FileWriter;

public class RemoteBackupServiceLogger extends Logger {

    public final static String LOG_FILE = "rbackup_service.log";

    protected static RemoteBackupServiceLogger instance;

    protected RemoteBackupServiceLogger(Context context) {
        super(context);
    }

    public static RemoteBackupServiceLogger getInstance(Context context) {
        if (instance == null) {
            instance = new RemoteBackupServiceLogger(context);
        }
        return instance;
    }

    /**
     * The text reaches the debug mirror untrimmed and the file trimmed, after internToday() and ";
     * ". Any failure while opening, writing or closing is caught and sent to writeException.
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
