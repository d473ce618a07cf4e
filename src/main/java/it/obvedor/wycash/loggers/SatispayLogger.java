/*
 * Appends timestamped lines to satis.log in the log folder and mirrors each to the debug logger
 * under that file name. It implements the printer library's LoggerDefault interface. One instance
 * is kept, built from the first context given.
 */
package it.obvedor.wycash.loggers;

import android.content.Context;

import it.brasabex.library.printerlibrary.interfaces.LoggerDefault;
import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.utils.DebugLogger;

import java.io.FileWriter;

public class SatispayLogger extends Logger implements LoggerDefault {

    public final static String LOG_FILE = "satis.log";

    protected static SatispayLogger instance;

    protected SatispayLogger(Context context) {
        super(context);
    }

    public static SatispayLogger getInstance(Context context) {
        if (instance == null) {
            instance = new SatispayLogger(context);
        }
        return instance;
    }

    /**
     * Every call reopens the file in append mode after checkFile has applied the size cap, then
     * writes "internToday();text" with CRLF. Exceptions, including a null string, are caught.
     */
    @Override
    public void writeLog(String str) {
        try {
            DebugLogger.getInstance().write(LOG_FILE, str.trim());
            FileWriter charlieFile = new FileWriter(checkFile(LOG_FILE), true);
            try {
                charlieFile.write(DateController.internToday() + ";" + str.trim() + "\r\n");
                charlieFile.flush();
            } finally {
                charlieFile.close();
            }
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
    }

}
