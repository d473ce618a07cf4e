/*
 * Polls for the day's tobacco price list after an initial one-minute delay. When the stored
 * preference says the update dialog is not open and the activation has the tobacco module, it
 * downloads today's .xls file into the main directory and posts ACTION_EVENT_BUS_TOBBACO_UPDATE
 * with the file name. Waits are 30 minutes after a check, 15 minutes while the dialog is open and
 * 2 hours after an error. isAlive, cleared in onDestroy, ends the loop, and onDestroy also asks
 * ActivityController to restart the service.
 */
package it.obvedor.wycash.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.eventbus.RefreshUIEvent;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.ActivityController;
import it.obvedor.wycash.controllers.FileManagerController;
import it.obvedor.wycash.loggers.TobaccoServiceLogger;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.utils.Parameters;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class TobaccoService extends Service {
    /**
     * Both placeholders receive today's date in yyyyMMdd form, once for the folder and once for
     * the file name.
     */
    private static final String IMPORT_FILE_TOBACCO = "https://www.tabaccai.it/images/XLS/%s/Completo_%s.xls";
    /**
     * Marked volatile so the worker thread sees onDestroy's write without further synchronisation.
     */
    public static volatile boolean isAlive = false;
    private FileManagerController fileManagerController;
    private Thread threadTabacco;

    public TobaccoService() {
    }

    @Override
    public void onCreate() {
        fileManagerController = FileManagerController.getInstance(this);
        TobaccoServiceLogger.getInstance(this).writeLog("TOBACCO SERVICE - STARTED");
        isAlive = true;
        threadTabacco = new Thread(() -> {
            try {
                // The first check waits one minute after start; an interrupt here is only logged,
                // and the loop still begins.
                Thread.sleep(60000);
            } catch (InterruptedException e) {
                DebugLogger.getInstance().writeException(e);
            }

            // The activation object is read once, so a change to the tobacco module setting takes
            // effect only when the service is recreated.
            ActivationObject ao = WycashApplication.getAo(getApplicationContext());
            while (isAlive) {
                try {
                    // While this preference is true the download is skipped and the check repeats
                    // in 15 minutes, so no new file arrives while the dialog is open.
                    Boolean opened = (Boolean) Utils.LoadPreferences("AUTOMATIC_TABACCHi_UPDATES_DIALOG_OPENED", getApplicationContext(), "boolean");
                    if (!opened) {
                        if (ao.isModuloTabacchi()) {
                            String url_tobacco = String.format(IMPORT_FILE_TOBACCO, DateController.todayFile("yyyyMMdd"), DateController.todayFile("yyyyMMdd"));
                            int count;
                            // The address goes through HttpRequestMaker.route before opening. The
                            // saved copy is named after today's date only, so a later download on
                            // the same day replaces the earlier one after the delete below.
                            URL url = new URL(HttpRequestMaker.route(url_tobacco));
                            URLConnection conection = url.openConnection();
                            conection.connect();
                            InputStream input = new BufferedInputStream(url.openStream(), 8192);
                            String outputFilePath = fileManagerController.getMainDir() + DateController.todayFile("yyyyMMdd") + ".xls";
                            File f = new File(outputFilePath);
                            if (f.exists()) {
                                f.delete();
                            }
                            // closing streams, also when the download fails
                            try (input; OutputStream output = new FileOutputStream(outputFilePath)) {
                                // Copies in 1 KB chunks until read returns -1 at end of stream.
                                byte data[] = new byte[1024];
                                while ((count = input.read(data)) != -1) {
                                    // writing data to file
                                    output.write(data, 0, count);
                                }
                                output.flush();
                            }
                            File file = new File(outputFilePath);
                            // The event's Data.Value holds only the file name (date plus .xls),
                            // not the full path.
                            if (file.exists()) {
                                TobaccoServiceLogger.getInstance(this).writeLog("TOBACCO SERVICE - INVIATA NOTIFICA AGGIORNAMENTO");
                                JSONObject json = new JSONObject();
                                JSONObject data_event = new JSONObject();
                                json.put("Action", Parameters.ACTION_EVENT_BUS_TOBBACO_UPDATE);
                                data_event.put("Value", DateController.todayFile("yyyyMMdd") + ".xls");
                                json.put("Data", data_event);
                                EventBus.getDefault().post(new RefreshUIEvent(json.toString()));
                            } else {
                                TobaccoServiceLogger.getInstance(this).writeLog("TOBACCO SERVICE - NESSUN FILE LOCALE TROVATO");
                            }
                        }
                        //Attendi 30 min
                        TobaccoServiceLogger.getInstance(this).writeLog("TOBACCO SERVICE - ATTENDE  30 MIN ");
                        // This 30-minute wait also applies when the tobacco module is off, so the
                        // preference is polled every half hour.
                        Thread.sleep(1800000);
                    } else {
                        //Attendi 15 min
                        TobaccoServiceLogger.getInstance(this).writeLog("TOBACCO SERVICE - ATTENDE  15 MIN ");
                        Thread.sleep(900000);
                    }
                } catch (InterruptedException e) {
                    DebugLogger.getInstance().writeException(e);
                    break;
                } catch (Exception e) {
                    DebugLogger.getInstance().writeException(e);
                    TobaccoServiceLogger.getInstance(this).writeLog("TOBACCO SERVICE - " + e.getMessage() + " | ATTENDO  2 ORE ");
                    try {
                        Thread.sleep(7200000);
                    } catch (InterruptedException ex) {
                        DebugLogger.getInstance().writeException(ex);
                    }
                }
            }
        });
        threadTabacco.start();
    }

    @Override
    public void onDestroy() {
        // Interrupts the worker first so a pending sleep ends and breaks the loop, then clears
        // isAlive; a failure in the interrupt call is ignored.
        try {
            if (threadTabacco != null) {
                threadTabacco.interrupt();
            }
        } catch (Exception exception) {
        }
        isAlive = false;
        TobaccoServiceLogger.getInstance(this).writeLog("TOBACCO SERVICE - STOPPED");
        // Hands the service and its logger to ActivityController.restartService so the service can
        // be launched again after it stops.
        ActivityController.restartService(TobaccoServiceLogger.getInstance(this), this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
