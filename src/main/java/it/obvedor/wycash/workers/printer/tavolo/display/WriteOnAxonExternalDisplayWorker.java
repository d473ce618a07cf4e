/*
 * Writes one line of text to an external Axon customer display on a background thread. The three
 * constructors chain down to a single string and join two lines with no separator: "TOTALE" and
 * "12,50" become "TOTALE12,50".
 */
package it.obvedor.wycash.workers.printer.tavolo.display;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.display.AxonDisplay;
import it.obvedor.wycash.models.monitor.TextMonitorFiscale;
import it.obvedor.wycash.utils.DebugLogger;

public class WriteOnAxonExternalDisplayWorker extends AsyncTask<Void, Boolean, Boolean> {

    private final String line;
    private final AxonDisplay axonDisplay;

    public WriteOnAxonExternalDisplayWorker(Context context, TextMonitorFiscale textMonitorFiscale) {
        this(context, textMonitorFiscale.getLineOne(), textMonitorFiscale.getLineTwo());
    }

    public WriteOnAxonExternalDisplayWorker(Context context, String lineOne, String lineTwo) {
        this(context, lineOne + lineTwo);
    }

    public WriteOnAxonExternalDisplayWorker(Context context, String line) {
        super();
        this.line = line;
        AxonDisplay tmp = null;
        try {
            tmp = AxonDisplay.getInstance(context);
        } catch (Exception ignored) {}
        // If getInstance throws, axonDisplay stays null and doInBackground sends nothing.
        this.axonDisplay = tmp;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // %-40s left-aligns the text and pads it with spaces, so a 12-character line goes out
            // followed by 28 spaces.
            if (axonDisplay != null) axonDisplay.sendToDisplay(String.format("%-40s", Utils.substring(line, 40)));
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        // Returns true whether or not the write succeeded.
        return true;
    }

}
