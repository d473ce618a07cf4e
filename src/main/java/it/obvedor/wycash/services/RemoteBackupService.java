/*
 * Runs a background loop that tries a remote backup once when the service starts and then once an
 * hour. Each backup uploads a copy of the app's SQLite database to the ApiController backup
 * endpoint, plus a zip of the image folder when one can be built and is small enough. Each attempt
 * is gated by the activation object's cloud and backup licences, a positive daily allowance, a
 * configured hour slot, a per-day limit and a per-slot record kept through DBLicenceHandler.
 * updateStateError keeps a single remote-backup entry in the stored error list in step with the
 * latest outcome and posts a UI refresh event when it changes. onDestroy stops the loop and asks
 * ActivityController to restart the service.
 */
package it.obvedor.wycash.services;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.google.common.collect.Collections2;

import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.MultiPartUtility;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.eventbus.RefreshUIEvent;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.ActivityController;
import it.obvedor.wycash.controllers.ApiController;
import it.obvedor.wycash.controllers.FileManagerController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.controllers.ZipController;
import it.obvedor.wycash.database.licence.DBLicenceHandler;
import it.obvedor.wycash.evalue.TypeEncrypt;
import it.obvedor.wycash.loggers.RemoteBackupServiceLogger;
import it.obvedor.wycash.models.ItemErrorService;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.utils.Parameters;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class RemoteBackupService extends Service {
    /**
     * Static flag read by the worker loop on every pass; onCreate sets it and onDestroy clears it
     * so the loop ends after the current pass.
     */
    public static boolean isAlive = false;
    private Thread thread;
    private FileManagerController fileManagerController;

    public RemoteBackupService() {
    }

    @Override
    public void onCreate() {
        fileManagerController = FileManagerController.getInstance(this);
        RemoteBackupServiceLogger.getInstance(this).writeLog("BACKUP SERVICE - STARTED");
        isAlive = true;
        // The worker runs the start-up check once, then repeats the hourly cycle until the flag is
        // cleared or the thread is interrupted.
        thread = new Thread(() -> {
            CheckStartUpBackup();
            while (isAlive && !Thread.currentThread().isInterrupted()) {
                try {
                    ActivationObject ao = WycashApplication.getAo(this);
                    if (ao != null) {
                        if (ao.CheckCloudLicenceActivation()) {
                            // getBackupRemoti() is both the on/off switch (zero or less means no
                            // remote backup) and the daily cap later passed to
                            // reachDayLimitBackup.
                            if (ao.getBackupRemoti() > 0 && ao.CheckWybackupLicenceActivation()) {
                                // The current hour as two digits (00 to 23) names the time slot,
                                // and canBackup decides whether a backup is scheduled for that
                                // slot.
                                String timeBackup = DateController.todayFile("HH");
                                Boolean can_backup = DBLicenceHandler.getInstance(getApplicationContext()).canBackup(timeBackup);
                                if (can_backup) {
                                    //controllo orario se true
                                    DoRemoteBackup(timeBackup, ao);
                                } else {
                                    //Scrivo log
                                    RemoteBackupServiceLogger.getInstance(this).writeLog("FASCIA ORARIA " + timeBackup + " -  NESSUN TASK BACKUP CONFIGURATO....ATTENDO 1 ORA...");
                                }
                            } else {
                                //Scrivo log
                                RemoteBackupServiceLogger.getInstance(this).writeLog("LICENZA SCADUTA");
                            }
                        } else {
                            //Scrivo log
                            RemoteBackupServiceLogger.getInstance(this).writeLog("LICENZA WYCLOUD SCADUTA");
                        }
                    }
                    // One hour between passes; this is the wait that the log messages announce as
                    // "ATTENDO 1 ORA".
                    Thread.sleep(3600000);
                } catch (InterruptedException e) {
                    DebugLogger.getInstance().writeException(e);
                    break;
                } catch (Exception ex) {
                    DebugLogger.getInstance().writeException(ex);
                    updateStateError(true);
                    //Scrivo log
                    RemoteBackupServiceLogger.getInstance(this).writeLog("EXCEPTION " + ex.getMessage() + " STACK TRACE " + Arrays.toString(ex.getStackTrace()));
                }
            }
        });
        thread.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Adds or removes the single REMOTEBACKUP entry in the persisted error list, and rewrites the
     * list and posts ACTION_EVENT_BUS_ERROR_ON_SERVICE only when that changes something. For
     * example, a failure while an entry already exists (index 0 or more) falls to the final else
     * and returns, so no duplicate is added and no event is sent.
     */
    private void updateStateError(boolean onError) {
        ArrayList<ItemErrorService> errorToShow = WycashController.getErrorToShow(getApplicationContext());
        int indexOfError = WycashController.getContainsErrorToShow(errorToShow, ItemErrorService.TypeError.REMOTEBACKUP);
        if (onError && indexOfError < 0) {
            errorToShow.add(new ItemErrorService("Non è stato possibile effettuare un backup remoto",
                    DateController.getInstance(getApplicationContext()).todayCurrentPattern(), ItemErrorService.TypeError.REMOTEBACKUP));
        } else if (!onError && indexOfError >= 0) {
            errorToShow.remove(indexOfError);
        } else
            return;
        WycashController.writeErrorToShow(getApplicationContext(), errorToShow);
        try {
            JSONObject mainJson = new JSONObject();
            mainJson.put("Action", Parameters.ACTION_EVENT_BUS_ERROR_ON_SERVICE);
            // The posted JSON carries only the Action key, not the error text.
            EventBus.getDefault().post(new RefreshUIEvent(mainJson.toString()));
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
    }

    /**
     * Runs one backup attempt for the slot label strTime, which is an hour string or the start-up
     * label. It checks, in order, the daily limit, an existing record for this slot today and
     * connectivity, then builds and sends the files. Each path that returns ends in
     * updateStateError: false when nothing was due or after a recorded upload, and true for a copy
     * or send failure. Exceptions from zipping, copying, encoding or the HTTP call propagate to
     * the caller's catch.
     */
    private void DoRemoteBackup(String strTime, ActivationObject acObj) throws Exception {
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday) and, with the slot, forms the
        // local file names. On a Tuesday at hour 14 the files are img3_14.zip and 3_14.wycloud, so
        // the names repeat each week.
        String dayName = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        // reachDayLimitBackup compares today's executed tasks with the licence allowance; the
        // result is negated, so true means there is still room.
        Boolean can_backup = !DBLicenceHandler.getInstance(getApplicationContext()).reachDayLimitBackup(DateController.internTodayDate(), acObj.getBackupRemoti());
        if (can_backup) {
            //controllo se esiste gia' un backup nella fascia oraria
            Boolean can_backup_daily = !DBLicenceHandler.getInstance(getApplicationContext()).existsExecutedTask(DateController.internTodayDate(), strTime);
            if (can_backup_daily) {
                Boolean scheduler_Alive = Utils.internetAvailability();
                //check connect
                if (scheduler_Alive) {
                    //Compress image
                    File image_file = null;
                    File directory = new File(fileManagerController.getImage());
                    if (directory.exists()) {
                        // The filter only decides whether there is anything besides zip archives
                        // to compress; compressDirectory is then given the whole image directory.
                        List<File> files = Arrays.asList(directory.listFiles());
                        ArrayList<File> fileArrayList = new ArrayList<>(Collections2.filter(files,
                                input -> !input.getName().endsWith(".zip")));
                        if (!fileArrayList.isEmpty()) {
                            String fileImageName = fileManagerController.getImage() + "img" + dayName + "_" + strTime + ".zip";
                            int state = ZipController.compressDirectory(fileManagerController.getImage(), fileImageName);
                            // A state of 0 is taken as success; any other value leaves image_file
                            // null, and the backup goes ahead without photos.
                            if (state == 0) {
                                image_file = new File(fileImageName);
                            }
                        }
                    }
                    //Check size compressed image
                    if (image_file != null) {
                        // Integer division to whole mebibytes truncates, so the limit is crossed
                        // only at 16 MiB. A 15.9 MiB archive becomes 15 and is kept, while a 16.2
                        // MiB one becomes 16, triggers ACTION_EVENT_BUS_NO_BACKUP_IMG and is
                        // deleted, and the database is then sent alone.
                        int ZipBytes = Integer.parseInt(String.valueOf(image_file.length() / 1024 / 1024));
                        if (ZipBytes > 15) {
                            JSONObject json = new JSONObject();
                            json.put("Action", Parameters.ACTION_EVENT_BUS_NO_BACKUP_IMG);
                            EventBus.getDefault().post(new RefreshUIEvent(json.toString()));
                            if (image_file.exists()) {
                                image_file.delete();
                            }
                            image_file = null;
                        }
                    }
                    //get sqlLite
                    File data = Environment.getDataDirectory();
                    // Builds the app's private database path under the system data directory
                    // (data/package/databases/name from resources). It is copied into the backup
                    // folder, and a leftover file with the same weekly name is deleted first so
                    // the copy starts fresh.
                    String currentDBPath = File.separator + "data/" + getPackageName() + "/databases/" + getString(R.string.databaseName);
                    File currentDB = new File(data.getAbsolutePath(), currentDBPath);
                    //copy db on external
                    File backupDB = new File(fileManagerController.getBackup() + dayName + "_" + strTime + ".wycloud"); // backup file
                    if (backupDB.exists()) {
                        backupDB.delete();
                    }
                    Utils.copyFile(currentDB, backupDB);
                    // A zero-length copy, from a missing source or a failed copy, is treated as a
                    // failure and nothing is sent.
                    if (backupDB.length() > 0) {
                        //send backup
                        MultiPartUtility multipart = new MultiPartUtility(ApiController.getNewSendBackup(), "UTF-8", true);
                        // Text fields are Base64-encoded and then URL-encoded as UTF-8. The device
                        // field is the point-of-sale name after fixFileName, and typeOfBackup
                        // declares the database as unencrypted.
                        multipart.addFormField("piva", URLEncoder.encode(Utils.base64Encode(acObj.getPiva()), "UTF-8"));
                        multipart.addFormField("deviceToken", URLEncoder.encode(Utils.base64Encode(Utils.fixFileName(WycashApplication.getCf(getApplicationContext()).getDenominazionePuntoVendita())), "UTF-8"));
                        multipart.addFormField("typeOfBackup", URLEncoder.encode(String.valueOf(TypeEncrypt.UNCRYPTED.getVal()), "UTF-8"));
                        multipart.addFilePart("fileBackup", backupDB);
                        if (image_file != null) {
                            if (image_file.exists()) {
                                multipart.addFilePart("filePhotoBackup", image_file);
                            }
                        }
                        // finish() sends the request and yields the parsed JSON reply or null;
                        // null is handled below as a send failure.
                        JSONObject json_resp = multipart.finish();
                        if (json_resp != null) {
                            // A code of 0 or 200 in the reply counts as success; any other code
                            // logs the server's message field.
                            if (json_resp.getInt("code") == 0 || json_resp.getInt("code") == 200) {
                                //insert db task
                                Boolean insert_task = DBLicenceHandler.getInstance(getApplicationContext()).newExecutedTask(DateController.internTodayDate(), strTime);
                                if (insert_task) {
                                    //Scrivo log
                                    RemoteBackupServiceLogger.getInstance(this).writeLog("BACKUP SCHEDULING AT " + DateController.internToday() + " FILENAME --> "
                                            + fileManagerController.getNameRoot() + File.separator + "Backup" + File.separator + backupDB.getName()
                                            + (image_file != null && image_file.exists() ? " | " + fileManagerController.getImage() : ""));
                                    //elimino file locali
                                    if (backupDB.exists()) {
                                        backupDB.delete();
                                    }
                                    if (image_file != null) {
                                        if (image_file.exists()) {
                                            image_file.delete();
                                        }
                                    }
                                    updateStateError(false);
                                    return;
                                }
                                //Scrivo log
                                RemoteBackupServiceLogger.getInstance(this).writeLog("ERRORE DURANTE L'INVIO DEL BACKUP....ATTENDO 1 ORA...");
                                updateStateError(true);
                                return;
                            }
                            //Scrivo log
                            RemoteBackupServiceLogger.getInstance(this).writeLog("ERRORE DURANTE L'INVIO DEL BACKUP: " + json_resp.getString("message") + "....ATTENDO 1 ORA...");
                            updateStateError(true);
                            return;
                        }
                        //Scrivo log
                        RemoteBackupServiceLogger.getInstance(this).writeLog("ERRORE DURANTE L'INVIO DEL BACKUP....ATTENDO 1 ORA...");
                        updateStateError(true);
                        return;
                    }
                    //Scrivo log
                    RemoteBackupServiceLogger.getInstance(this).writeLog("ERRORE DURANTE L'INVIO DEL BACKUP.... IL DB COPIATO HA DIMENSIONE UGUALE A 0 ATTENDO 1 ORA...");
                    updateStateError(true);
                    return;
                }
                //Scrivo log
                RemoteBackupServiceLogger.getInstance(this).writeLog("FASCIA ORARIA " + strTime + " -  NON SI DISPONE DELLA CONNESSIONE AD INTERNET PER L'INVIO DEL BACKUP....ATTENDO 1 ORA...");
                updateStateError(true);
                return;
            }
            //Scrivo log
            RemoteBackupServiceLogger.getInstance(this).writeLog("FASCIA ORARIA " + strTime + " -  ESISTE GIA' UN BACKUP NELLA FASCIA ORARIA SELEZIONATA....ATTENDO 1 ORA...");
            updateStateError(false);
            return;
        }
        //Scrivo log
        RemoteBackupServiceLogger.getInstance(this).writeLog("FASCIA ORARIA " + strTime + " -  RAGGIUNTO IL NUMERO MASSIMO DI BACKUP REMOTI EFFETTUABILI PER GIORNO " + acObj.getBackupRemoti() + "....ATTENDO 1 ORA...");
        updateStateError(false);
    }

    /**
     * Runs once before the hourly loop and applies the same licence checks. When DBLicenceHandler
     * has a start-up task named BACKUP, it makes an immediate backup labelled "Avvio Applicazione"
     * and skips the hour-slot check. A missing activation object is logged here, whereas the loop
     * passes over it silently.
     */
    private void CheckStartUpBackup() {
        try {
            ActivationObject ao = WycashApplication.getAo(this);
            if (ao != null) {
                if (ao.CheckCloudLicenceActivation()) {
                    if (ao.getBackupRemoti() > 0 && ao.CheckWybackupLicenceActivation()) {
                        //check db scheduler
                        if (DBLicenceHandler.getInstance(getApplicationContext()).getStartUpScheduledTask("BACKUP") != null) {
                            DoRemoteBackup("Avvio Applicazione", ao);
                        }
                        return;
                    }
                    //Scrivo log
                    RemoteBackupServiceLogger.getInstance(this).writeLog("WYBACKUP - LICENZA SCADUTA!");
                    return;
                }
                //Scrivo log
                RemoteBackupServiceLogger.getInstance(this).writeLog("WYCLOUD - LICENZA SCADUTA!");
                return;
            }
            //Scrivo log
            RemoteBackupServiceLogger.getInstance(this).writeLog("WYBACKUP - ATTIVAZIONE NON TROVATA!");
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            updateStateError(true);
            //Scrivo log
            RemoteBackupServiceLogger.getInstance(this).writeLog("EXCEPTION " + ex.getMessage() + " STACK TRACE " + Arrays.toString(ex.getStackTrace()));
        }
    }

    @Override
    public void onDestroy() {
        // Clears the flag and interrupts the worker so a pending one-hour sleep ends at once. It
        // then logs the stop and passes the service to ActivityController.restartService so it can
        // be started again.
        try {
            isAlive = false;
            if (thread != null) {
                thread.interrupt();
            }
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
        //Scrivo log
        RemoteBackupServiceLogger.getInstance(this).writeLog("WYBACKUP SERVICE - STOPPED");
        ActivityController.restartService(RemoteBackupServiceLogger.getInstance(this), this);
        super.onDestroy();
    }
}
