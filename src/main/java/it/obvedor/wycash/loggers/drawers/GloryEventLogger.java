/*
 * Appends trimmed event lines to glory_event_logger.log as the internToday() value, a semicolon
 * and the text, ending in CRLF. Each line is mirrored to DebugLogger first. A single shared
 * instance is created on first use.
 */
package it.obvedor.wycash.loggers.drawers;

import android.content.Context;

import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.loggers.Logger;
import it.obvedor.wycash.utils.DebugLogger;

import java.io.FileWriter;

public class GloryEventLogger extends Logger {
    public static final String LOG_FILE = "glory_event_logger.log";

    protected static GloryEventLogger instance;

    protected GloryEventLogger(Context context) {
        super(context);
    }
    /**
     * The Context from the first call builds the instance, and later ones are unused.
     */
    public static GloryEventLogger getInstance(Context context) {
        if(instance == null)
            instance = new GloryEventLogger(context);
        return instance;
    }

    @Override
    public void writeLog(String log) {
        try {
            DebugLogger.getInstance().write(LOG_FILE, log.trim());
            // Try-with-resources closes the writer on both success and failure. The outer catch
            // sends any exception to writeException.
            try (FileWriter writer = new FileWriter(checkFile(LOG_FILE),true)) {
                writer.write(DateController.internToday()+";"+log.trim()+"\r\n");
                writer.flush();
            }
        }
        catch (Exception e){
            DebugLogger.getInstance().writeException(e);
        }
    }
}
