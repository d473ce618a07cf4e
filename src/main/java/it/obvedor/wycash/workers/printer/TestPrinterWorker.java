/*
 * Runs a test print on a thermal printer and reports the outcome as a status code passed from
 * doInBackground to onPostExecute. doInBackground first requires Utils.internetAvailability. It
 * then opens an IP connection for TERMICAAXON or a KozenPrinter for TERMICA600, and prints a feed,
 * an optional logo, a fixed centred text and a paper cut. Any other model makes doInBackground
 * return 1, and onPostExecute then runs the same print sequence over TermicProtocolUSB on the main
 * thread. The codes are 0 done, 1 for the USB path, -2 for an exception and -3 for no network.
 */
package it.obvedor.wycash.workers.printer;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.library.printerlibrary.escpos.IWriteTermic;
import it.brasabex.library.printerlibrary.escpos.TermicProtocolIP;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.modelli.ModelloBasePrinter;
import it.obvedor.wycash.printers.termic.KozenPrinter;
import it.obvedor.wycash.printers.termic.TermicProtocolUSB;
import it.obvedor.wycash.utils.DebugLogger;

public class TestPrinterWorker extends AsyncTask<Void, Integer, Integer> {

    private final Context mContext;
    private CustomProgressDialog pd;
    private final ModelloBasePrinter modello;
    private final String ipAddress;
    private final boolean beep;
    /**
     * Passed to printIcon on both paths; it is 0 when the four-argument constructor is used.
     */
    private final int withLogo;

    public TestPrinterWorker(Context context, ModelloBasePrinter modello, String ip, boolean beep) {
        this(context, modello, ip, beep, 0);
    }

    public TestPrinterWorker(Context context, ModelloBasePrinter modello, String ip, boolean beep, int withLogo) {
        mContext = context;
        ipAddress = ip;
        this.modello = modello;
        this.beep = beep;
        this.withLogo = withLogo;
    }

    @Override
    public void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle("Attendere");
        pd.setMessage("Test di stampa in corso ...");
        pd.show();
    }

    @Override
    protected Integer doInBackground(Void... arg0) {
        IWriteTermic printer = null;
        // Stays -2 only when an exception skips the assignments below, and onPostExecute reports
        // that through its default branch.
        int ret = -2;//errore generico
        try {
            // The check comes before the model switch, so models that would print over USB also
            // get -3 when no network is reported.
            if (Utils.internetAvailability()) {
                switch (modello) {
                    case TERMICAAXON:
                        printer = new TermicProtocolIP(ipAddress, 42);
                        break;
                    case TERMICA600:
                        printer = new KozenPrinter(mContext, 44);
                        break;
                    default:
                        // Returning here still runs the finally block, where printer is null, so
                        // nothing is closed.
                        return 1;
                }
                // Print sequence: four blank lines, logo, text with three style flags set, four
                // more lines, then the cut, beeping if requested.
                printer.connection();
                printer.newLine(4);
                printer.printIcon(withLogo);
                printer.writeText("TEST DI STAMPA COMPLETATO",
                        new WritePrinterParams(true, true, true, WritePrinterParams.Alignment.CENTER));
                printer.newLine(4);
                printer.cutPaper(beep);
                ret = 0;
            } else {
                ret = -3;//rete non disponibile
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        } finally {
            // Closes the connection on success and failure alike, once a printer object was
            // created.
            if (printer != null)
                printer.disableConnection();
        }
        return ret;
    }

    @Override
    public void onPostExecute(Integer back) {
        // pd is created in onPreExecute, which AsyncTask always runs before this method.
        if (pd.isShowing())
            pd.dismiss();
        IWriteTermic printer = null;
        // Example: TERMICA600 with network gives 0 and nothing more happens; an unlisted model
        // with network gives 1 and prints over USB here; -2 falls to the default error message.
        switch (back) {
            case -3:
                MessageController.generateMessage(mContext, null, DialogType.INFO, "Verificare la connessione di rete e riprovare!", null);
                break;
            case 0:
                break;
            case 1:
                try {
                    // Runs on the main thread, because onPostExecute does.
                    printer = TermicProtocolUSB.getInstance(mContext, 48);
                    printer.connection();
                    printer.newLine(4);
                    printer.printIcon(withLogo);
                    printer.writeText("TEST DI STAMPA COMPLETATO",
                            new WritePrinterParams(true, true, true, WritePrinterParams.Alignment.CENTER));
                    printer.newLine(4);
                    printer.cutPaper(beep);
                } catch (Exception e) {
                    DebugLogger.getInstance().writeException(e);
                    MessageController.generateMessage(mContext, null, DialogType.ERROR,
                            "Test di stampa non riuscito. Verificare la connessione con la stampante!", null);
                } finally {
                    // The connection is closed even when a print step threw.
                    if (printer != null)
                        printer.disableConnection();
                }
                break;
            default:
                MessageController.generateMessage(mContext, null, DialogType.ERROR,
                        "Test di stampa non riuscito. Verificare la connessione con la stampante!", null);
        }
    }
}
