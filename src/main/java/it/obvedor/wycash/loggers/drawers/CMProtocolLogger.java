/*
 * Implements the library's CashMaticProtocolLogger interface. Each trimmed line is mirrored to
 * DebugLogger, then appended to cash_matic_protocol.log as the internToday() value, a semicolon
 * and the text, ending in CRLF.
 */
package it.obvedor.wycash.loggers.drawers;

import android.content.Context;

import it.brasabex.cashmaticalibray.protocol.CashMaticProtocolLogger;
import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.loggers.Logger;
import it.obvedor.wycash.utils.DebugLogger;

import java.io.FileWriter;

public class CMProtocolLogger extends Logger implements CashMaticProtocolLogger {
    public static final String LOG_FILE = "cash_matic_protocol.log";

    protected static CMProtocolLogger instance;

    protected CMProtocolLogger(Context context) {
        super(context);
    }

    /**
     * The instance is built on the first call only, and the Context given on later calls is
     * unused.
     */
    public static CMProtocolLogger getInstance(Context context) {
        if (instance == null)
            instance = new CMProtocolLogger(context);
        return instance;
    }

    @Override
    public void writeLog(String log) {
        try {
            DebugLogger.getInstance().write(LOG_FILE, log.trim());
            // Append mode keeps earlier lines. The finally block closes the writer even when write
            // or flush fails. Every exception, including a null log, goes to writeException.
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
