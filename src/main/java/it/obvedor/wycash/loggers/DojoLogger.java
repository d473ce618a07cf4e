/*
 * Appends timestamped lines to dojo.log and mirrors each one to the debug logger. It implements
 * the printer library's LoggerDefault interface. The first context passed to getInstance is kept
 * for the life of the single instance.
 */
package it.obvedor.wycash.loggers;

import android.content.Context;

import it.brasabex.library.printerlibrary.interfaces.LoggerDefault;
import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.utils.DebugLogger;

import java.io.FileWriter;

public class DojoLogger extends Logger implements LoggerDefault {

    public final static String LOG_FILE = "dojo.log";

    protected static DojoLogger instance;

    protected DojoLogger(Context context) {
        super(context);
    }

    public static DojoLogger getInstance(Context context) {
        if (instance == null) {
            instance = new DojoLogger(context);
        }
        return instance;
    }

    /**
     * The line format is internToday(), ";", the trimmed text and CRLF. A null string fails at
     * trim and is caught.
     */
    @Override
    public void writeLog(String str) {
        try {
            DebugLogger.getInstance().write(LOG_FILE, str.trim());
            // try-with-resources closes the writer even when write or flush throws.
            try (FileWriter dojoFile = new FileWriter(checkFile(LOG_FILE), true)) {
                dojoFile.write(DateController.internToday() + ";" + str.trim() + "\r\n");
                dojoFile.flush();
            }
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
    }
}
