/*
 * Implements the library's CashLogyProtocolLogger interface. Each trimmed line is mirrored to
 * DebugLogger and appended to cash_logy.log. The separator here is a semicolon followed by a
 * space, so parsers must allow for that space.
 */
package it.obvedor.wycash.loggers.drawers;

import android.content.Context;

import it.brasabex.cashlogy.CashLogyProtocolLogger;
import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.loggers.Logger;
import it.obvedor.wycash.utils.DebugLogger;

import java.io.FileWriter;

public class CashlogyLogger extends Logger implements CashLogyProtocolLogger {
    public static final String LOG_FILE = "cash_logy.log";

    protected static CashlogyLogger instance;

    protected CashlogyLogger(Context context) {
        super(context);
    }

    /**
     * The instance is created lazily on the first call, and later Context arguments are ignored.
     */
    public static CashlogyLogger getInstance(Context context) {
        if (instance == null)
            instance = new CashlogyLogger(context);
        return instance;
    }

    @Override
    public void writeLog(String log) {
        try {
            DebugLogger.getInstance().write(LOG_FILE, log.trim());
            // Append mode preserves history. Any failure, from checkFile to close or a null log,
            // is reported through writeException instead of being thrown.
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
