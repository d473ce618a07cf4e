/*
 * Appends lines to gyb.log with three semicolon-separated fields: DateController.timeLog(), an
 * optional cashier tag, and the trimmed text. Each text is mirrored to DebugLogger first. The
 * one-argument writeLog required by LoggerDefault routes into the cashier-aware overload.
 */
package it.obvedor.wycash.loggers.ftpa;

import android.content.Context;

import it.brasabex.library.printerlibrary.interfaces.LoggerDefault;
import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.loggers.Logger;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;

import java.io.FileWriter;

public class GYBLogger extends Logger implements LoggerDefault {
    protected static GYBLogger instance;

    protected final String logName = "gyb.log";

    protected GYBLogger(Context context) {
        super(context);
    }

    /**
     * The instance is created once; the Context passed on later calls is unused.
     */
    public static GYBLogger getInstance(Context context) {
        if(instance == null)
            instance = new GYBLogger(context);
        return instance;
    }

    @Override
    public void writeLog(String log) {
        // Passing null leaves the cashier field empty.
        writeLog(null, log);
    }

    public void writeLog(Cassiere cassiere, String log) {
        try {
            DebugLogger.getInstance().write(logName,log.trim());
            FileWriter writer = new FileWriter(checkFile(logName),true);
            try {
                // With a cashier the line reads as time, a semicolon, the name, " - " and the id,
                // then "; " and the text. With a null cashier it becomes time followed by ";; "
                // and the text.
                writer.write(DateController.timeLog()+";"+(cassiere != null ? cassiere.getNominativo() + " - " + cassiere.getId() : "")+"; "+log.trim()+"\r\n");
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
