/*
 * Implements the library's IPagamicoLogger interface. Each trimmed line is mirrored to
 * DebugLogger, then appended to paga_amico.log as the internToday() value, a semicolon and the
 * text, ending in CRLF.
 */
package it.obvedor.wycash.loggers.drawers;

import android.content.Context;

import it.brasabex.pagaamicolibrary.protocol.IPagamicoLogger;
import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.loggers.Logger;
import it.obvedor.wycash.utils.DebugLogger;

import java.io.FileWriter;

public class PagaAmicoLogger extends Logger implements IPagamicoLogger {
    public static final String LOG_FILE = "paga_amico.log";

    protected static PagaAmicoLogger instance;

    protected PagaAmicoLogger(Context context) {
        super(context);
    }

    /**
     * The instance is built on the first call, and the Context passed afterwards is ignored.
     */
    public static PagaAmicoLogger getInstance(Context context) {
        if (instance == null)
            instance = new PagaAmicoLogger(context);
        return instance;
    }

    @Override
    public void writeLog(String log) {
        try {
            DebugLogger.getInstance().write(LOG_FILE, log.trim());
            // Append mode keeps prior entries, and the writer is closed in finally. Any exception,
            // including the NullPointerException from a null log, goes to writeException.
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
