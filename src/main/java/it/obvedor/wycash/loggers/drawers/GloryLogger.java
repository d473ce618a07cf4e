/*
 * Appends each trimmed message to glory_logger.log as the internToday() value, a semicolon and the
 * text, ending in CRLF. Each message is mirrored to DebugLogger first. All callers share one
 * lazily built instance.
 */
package it.obvedor.wycash.loggers.drawers;

import android.content.Context;

import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.loggers.Logger;
import it.obvedor.wycash.utils.DebugLogger;

import java.io.FileWriter;

public class GloryLogger extends Logger {
    public static final String LOG_FILE = "glory_logger.log";

    protected static GloryLogger instance;

    protected GloryLogger(Context context) {
        super(context);
    }
    /**
     * Only the first Context supplied is used to create the instance.
     */
    public static GloryLogger getInstance(Context context) {
        if(instance == null)
            instance = new GloryLogger(context);
        return instance;
    }

    @Override
    public void writeLog(String log) {
        try {
            DebugLogger.getInstance().write(LOG_FILE, log.trim());
            // Opened in append mode. The finally block closes the writer even if write or flush
            // throws, and the catch reports the error rather than propagating it.
            FileWriter writer = new FileWriter(checkFile(LOG_FILE),true);
            try {
                writer.write(DateController.internToday()+";"+log.trim()+"\r\n");
                writer.flush();
            } finally {
                writer.close();
            }
        }
        catch (Exception e){
            DebugLogger.getInstance().writeException(e);
        }
    }
}
