/*
 * Appends each trimmed message to cash_matic.log as the internToday() value, a semicolon and the
 * text, ending in CRLF. The same text is first mirrored to DebugLogger. One lazily created
 * instance is shared.
 */
package it.obvedor.wycash.loggers.drawers;

import android.content.Context;

import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.loggers.Logger;
import it.obvedor.wycash.utils.DebugLogger;

import java.io.FileWriter;

public class CashMaticLogger extends Logger {
    public static final String LOG_FILE = "cash_matic.log";

    protected static CashMaticLogger instance;

    protected CashMaticLogger(Context context) {
        super(context);
    }

    /**
     * Only the first call's Context is used to build the instance.
     */
    public static CashMaticLogger getInstance(Context context) {
        if (instance == null)
            instance = new CashMaticLogger(context);
        return instance;
    }

    @Override
    public void writeLog(String log) {
        try {
            DebugLogger.getInstance().write(LOG_FILE, log.trim());
            // The file is opened in append mode, and the writer is closed in finally whether or
            // not the write succeeds.
            FileWriter writer = new FileWriter(checkFile(LOG_FILE), true);
            try {
                writer.write(DateController.internToday() + ";" + log.trim() + "\r\n");
                writer.flush();
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }
}
