/*
 * Each trimmed message is first mirrored through DebugLogger, then appended to vne.log as one
 * CRLF-terminated line. The line starts with DateController.internToday() and the separator " ;".
 * A single shared instance serves every caller.
 */
package it.obvedor.wycash.loggers.drawers;

import android.content.Context;

import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.loggers.Logger;
import it.obvedor.wycash.utils.DebugLogger;

import java.io.FileWriter;

public class AutomaticCashLogger extends Logger {
    public static final String LOG_FILE = "vne.log";

    protected static AutomaticCashLogger instance;

    protected AutomaticCashLogger(Context context) {
        super(context);
    }

    /**
     * The instance is created on the first call only, so the Context passed on any later call is
     * ignored.
     */
    public static AutomaticCashLogger getInstance(Context context) {
        if (instance == null)
            instance = new AutomaticCashLogger(context);
        return instance;
    }

    @Override
    public void writeLog(String log) {
        try {
            // A null log throws here, before the file is opened, and the exception is handed to
            // writeException rather than reaching the caller.
            DebugLogger.getInstance().write(LOG_FILE, log.trim());
            FileWriter writer = new FileWriter(checkFile(LOG_FILE), true);
            try {
                writer.write(DateController.internToday() + " ;" + log.trim() + "\r\n");
                writer.flush();
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }
}
