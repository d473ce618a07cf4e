/*
 * Appends each trimmed message to safemoney.log after mirroring it to DebugLogger. The date prefix
 * is followed by a semicolon and a space. One shared instance is created on first use.
 */
package it.obvedor.wycash.loggers.drawers;

import android.content.Context;

import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.loggers.Logger;
import it.obvedor.wycash.utils.DebugLogger;

import java.io.FileWriter;

public class SafeMoneyLogger extends Logger {
    public static final String LOG_FILE = "safemoney.log";

    protected static SafeMoneyLogger instance;

    protected SafeMoneyLogger(Context context) {
        super(context);
    }

    /**
     * Later calls return the existing instance and ignore their Context.
     */
    public static SafeMoneyLogger getInstance(Context context) {
        if (instance == null)
            instance = new SafeMoneyLogger(context);
        return instance;
    }

    @Override
    public void writeLog(String log) {
        try {
            DebugLogger.getInstance().write(LOG_FILE, log.trim());
            // The file grows by appending, and the finally block guarantees the writer is closed.
            // Failures are logged through writeException, never thrown.
            FileWriter writer = new FileWriter(checkFile(LOG_FILE), true);
            try {
                writer.write(DateController.internToday() + "; " + log.trim() + "\r\n");
                writer.flush();
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }
}
