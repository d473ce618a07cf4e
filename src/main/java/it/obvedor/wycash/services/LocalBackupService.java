/*
 * Copies the app's SQLite database into a rotating set of seven backup files named with index 1 to
 * 7. onCreate picks the slot and saves a backup right away. It then starts a thread that wakes
 * every 20 minutes and saves again during the configured hour. The index is stored in the
 * "LAST_BACKUP_SAVE" preference so the rotation continues after a restart. Success and failure
 * update a shared error list, and a UI refresh event is posted on the event bus.
 */
package it.obvedor.wycash.services;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.eventbus.RefreshUIEvent;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.ActivityController;
import it.obvedor.wycash.controllers.FileManagerController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.loggers.LocalBackupServiceLogger;
import it.obvedor.wycash.models.ItemErrorService;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.utils.Parameters;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalBackupService extends Service {

    /**
     * This is the hour of day when scheduled backups run. A negative value turns off the scheduler
     * thread, and only the startup backup happens.
     */
    private int oraBackup = 1;
    /**
     * Marks the day of the last rotation. The thread moves to the next slot only once this falls
     * on an earlier day.
     */
    private long startTime;
    private FileManagerController fileManagerController;
    private Thread thread;
    /**
     * The current slot from 1 to 7. Counting past 7 wraps back to 1, so for example slot 7 is
     * followed by slot 1 and the oldest copy is overwritten.
     */
    private int backupIndex;
    /**
     * The scheduler loop runs while this is true. onDestroy clears it.
     */
    public static volatile boolean isAlive = false;

    @Override
    public void onCreate() {
        try {
            isAlive=true;
            this.fileManagerController = FileManagerController.getInstance(this);

            this.oraBackup = WycashApplication.getCf(this).getHourDelayBackUpLocal();

            LocalBackupServiceLogger.getInstance(this).writeLog("LOCAL BACKUP SERVICE - STARTED");

            this.startTime = Calendar.getInstance().getTimeInMillis();

            backupIndex = (int)Utils.LoadPreferences("LAST_BACKUP_SAVE", getApplicationContext(), "int");

            if (backupIndex > 7) {
                backupIndex = 1;
            }

            try {

                String path = fileManagerController.getBackup();
                String name = this.getString(R.string.dbBackup);
                File f = new File(path + name + backupIndex  + ".sqlite");
                if (f.exists()) {
                    // If the current slot was last written on an earlier day, the backup moves to
                    // the next slot, so the copy from the earlier day is kept. A slot already
                    // written today is simply overwritten.
                    if (!DateController.sameDay(f.lastModified(), Calendar.getInstance().getTimeInMillis())) {
                        backupIndex++;
                        if (backupIndex > 7) {
                            backupIndex = 1;
                        }
                    }
                }

                saveBackUp();

                updateStateError(false);
            }catch (Exception e) {
                updateStateError(true);
                LocalBackupServiceLogger.getInstance(this).writeLog("THERE WAS AN ERROR " + e.getMessage() + " STACK TRACE " + Arrays.toString(e.getStackTrace()));
                DebugLogger.getInstance().writeException(e);
            }

            if(oraBackup >= 0) {


                this.thread = new Thread(() -> {
                    // Checks happen every 20 minutes, so one matching hour can save up to three
                    // times. For example, checks at 1:05, 1:25 and 1:45 all write to the same
                    // slot, because the index moves forward only on the first save of a new day.
                    while (isAlive) {
                        try {
                            if (DateController.currentHours() == oraBackup){

                                if (!DateController.sameDay(startTime, Calendar.getInstance().getTimeInMillis())) {
                                    backupIndex++;
                                    if (backupIndex > 7) {
                                        backupIndex = 1;
                                    }
                                    // rotate only once per day
                                    startTime = Calendar.getInstance().getTimeInMillis();
                                }
                                this.saveBackUp();
                                updateStateError(false);
                            }

                            LocalBackupServiceLogger.getInstance(this).writeLog("WAITING FOR " + 1200000 + " ms ...");
                            Thread.sleep(1200000); //20 minuti
                        } catch (InterruptedException e){
                            DebugLogger.getInstance().writeException(e);
                            break;
                        }catch (Exception e) {
                            updateStateError(true);
                            LocalBackupServiceLogger.getInstance(this).writeLog("THERE WAS AN ERROR " + e.getMessage() + " STACK TRACE " + Arrays.toString(e.getStackTrace()));
                            DebugLogger.getInstance().writeException(e);
                        }
                    }

                });

                thread.start();

            }

        } catch (Exception e) {
            LocalBackupServiceLogger.getInstance(this).writeLog("THERE WAS AN ERROR " + e.getMessage() + " STACK TRACE " + Arrays.toString(e.getStackTrace()));
            DebugLogger.getInstance().writeException(e);
        }
    }


    /**
     * The list and the event change only when the state actually changes. A new LOCALBACKUP entry
     * is added on the first failure and removed on the next success. In every other case the
     * method returns without writing anything or posting an event.
     */
    private void updateStateError(boolean error) {
        ArrayList<ItemErrorService> listError = WycashController.getErrorToShow(getApplicationContext());
        int containsError = WycashController.getContainsErrorToShow(listError, ItemErrorService.TypeError.LOCALBACKUP);
        if(error && containsError < 0){
            listError.add(new ItemErrorService("Non è stato possibile effettuare un backup locale", DateController.getInstance(getApplicationContext()).todayCurrentPattern(), ItemErrorService.TypeError.LOCALBACKUP));
        }else{
            if(!error && containsError >= 0){
                listError.remove(containsError);
            }else{
                return;
            }
        }
        WycashController.writeErrorToShow(getApplicationContext(), listError);

        try {
            JSONObject actionObject = new JSONObject();
            actionObject.put("Action", Parameters.ACTION_EVENT_BUS_ERROR_ON_SERVICE);
            EventBus.getDefault().post(new RefreshUIEvent(actionObject.toString()));
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }

    private void saveBackUp() throws Exception{

        String name = this.getString(R.string.dbBackup);
        // The live database is read from its path inside the app's private data directory under
        // the data directory.
        File db = new File(Environment.getDataDirectory().getAbsolutePath()+ File.separator+"data/" + getPackageName() + "/databases/"+ getString(R.string.databaseName));
        File fileToWrite = new File( fileManagerController.getBackup() + name + backupIndex  + ".sqlite");
        // The old file in this slot is deleted first, so the slot always holds only the newest
        // copy.
        if (fileToWrite.exists()) {
            fileToWrite.delete();
        }
        Utils.copyFile(db, fileToWrite);

        LocalBackupServiceLogger.getInstance(this).writeLog("BACKUP SCHEDULING AT " + DateController.internToday() + " FILENAME --> " + fileManagerController.getNameRoot()
                +  File.separator + "Backup" +File.separator+ name + backupIndex  + ".sqlite");

        // The index is saved only after the copy succeeds. If the copy throws, the preference
        // keeps the previous slot.
        Utils.SavePreference("LAST_BACKUP_SAVE", backupIndex , getApplicationContext());

        // After the copy, a storage-space check that fails posts a no-backup event. That event
        // carries an empty Data object.
        if (!WycashController.checkNecessarySpace()) {
            LocalBackupServiceLogger.getInstance(this).writeLog("BACKUP SERVICE - SEND INFO MEMORY ");
            JSONObject actionObject = new JSONObject();
            JSONObject actionData = new JSONObject();
            try {
                actionObject.put("Action", Parameters.ACTION_EVENT_BUS_NO_BACKUP);
                actionObject.put("Data", actionData);
            } catch (JSONException e) {
                DebugLogger.getInstance().writeException(e);
            }
            EventBus.getDefault().post(new RefreshUIEvent(actionObject.toString()));
        }
    }
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onDestroy() {
        isAlive=false;
        try {
            if (thread != null) {
                // The interrupt wakes the thread from its 20-minute sleep, so it sees the
                // InterruptedException and exits.
                thread.interrupt();
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }

        DebugLogger.getInstance().write("BACKUP SERVICE","STOPPED");
        LocalBackupServiceLogger.getInstance(this).writeLog("BACKUP SERVICE - STOPPED");
        // A restart is requested every time the service is destroyed.
        ActivityController.restartService(LocalBackupServiceLogger.getInstance(this),this);
        super.onDestroy();
    }

}
