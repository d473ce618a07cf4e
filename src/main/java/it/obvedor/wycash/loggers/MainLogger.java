/*
 * Writes the application's main log, named wycash.log or oli.log, and can tag each line with the
 * operator behind it. writeLog(String) delegates to the two-argument form with no operator.
 * writeVersion and avviatoPos print multi-line banners through it, one timestamped line per call.
 * As with the other loggers, the single instance keeps the first context given.
 */
package it.obvedor.wycash.loggers;

import android.content.Context;
import android.os.Build;

import it.brasabex.library.printerlibrary.interfaces.LoggerDefault;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;

import java.io.FileWriter;
import java.util.Locale;

public class MainLogger extends Logger implements LoggerDefault {

    /**
     * Chosen from isWycash() once, when the instance is built, so a later change does not switch
     * files.
     */
    protected final String logName = WycashModels.isWycash() ? "wycash.log" : "oli.log";

    protected static MainLogger instance;

    protected MainLogger(Context context) {
        super(context);
    }

    public static MainLogger getInstance(Context context) {
        if (instance == null) {
            instance = new MainLogger(context);
        }
        return instance;
    }

    @Override
    public void writeLog(String str) {
        writeLog(null, str);
    }

    /**
     * The line is timeLog(), ";", then "nominativo - id" or an empty field when operatore is null,
     * then "; " and the trimmed text. Failures are caught and sent to writeException.
     */
    public void writeLog(Cassiere operatore, String str) {
        try {
            DebugLogger.getInstance().write(logName, str.trim());
            FileWriter wycashFile = new FileWriter(checkFile(logName), true);
            try {
                wycashFile.write(DateController.timeLog() + ";" + (operatore != null ? operatore.getNominativo() + " - " + operatore.getId() : "") + "; " + str.trim() + "\r\n");
                wycashFile.flush();
            } finally {
                wycashFile.close();
            }
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
    }

    /**
     * When apertura is true the heading reads "Apertura", otherwise "Chiusura". The locale and
     * Android release follow as separate lines, each with its own timestamp.
     */
    public void writeVersion(boolean apertura) {
        writeLog("******************************************");
        // This heading is centered in 42 columns, like the startup banner below.
        writeLog(Utils.centerString((apertura ? "Apertura" : "Chiusura") + " " + mContext.getString(R.string.app_name) + " - Vers.3.0.4.1", 42));
        writeLog("******************************************");
        writeLog("Compilata : 260629.1239");
        writeLog("Lingua : " + Locale.getDefault().getCountry() + " - " + Locale.getDefault().getLanguage());
        writeLog("Versione Android : " + Build.VERSION.RELEASE);
    }

    public void avviatoPos() {
        writeLog("******************************************");
        writeLog(Utils.centerString("DISPOSITIVO AVVIATO", 42));
        writeLog(Utils.centerString("AVVIO DEI SERVIZI", 42));
        writeLog("******************************************");
    }
}
