/*
 * Offers database and image backup, the two matching restores and a schedule choice, then records
 * in operation what the caller should do after the dialog closes. A single click handler
 * dispatches on the button id. Database backup copies the SQLite file into a numbered slot that
 * rotates daily, and image backup zips the image folder on an AsyncTask. Each restore first asks
 * whether to read from the device or the cloud, then either works on local files or starts
 * CheckRemoteBackupWorker. The owner reads getOperation() after dismissal: RESTART after a
 * completed database restore, RELOADIMAGE on the image-restore paths, SCHEDULE or CLOSE otherwise.
 */
package it.obvedor.wycash.dialogs.backup;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.google.common.collect.Collections2;

import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.FileManagerController;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.controllers.ZipController;
import it.obvedor.wycash.dialogs.choose.ChooseOpDialog;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.ChooseOp;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.ItemRemoteBackup;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.workers.wybackup.CheckRemoteBackupWorker;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Keeps the chosen follow-up and the cashier, which is passed on to messages, workers and the
 * recovery dialog.
 */
public class ChoseBackupDatiDialog extends BasicDialog {
    /**
     * Null until a button assigns it; later callbacks may overwrite it, so its value only matters
     * once the dialog has been dismissed.
     */
    private TypeOperation operation ;
    private Cassiere cassiere ;
    /**
     * Supplies the backup and image folder paths, which the code joins to file names by plain
     * string concatenation with no separator added.
     */
    private FileManagerController fileManagerController ;

    public ChoseBackupDatiDialog(Context context, Cassiere cassiere) {
        super(context);
        this.cassiere = cassiere ;
        this.fileManagerController=FileManagerController.getInstance(context);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_chose_backup_op);
    }
    @Override
    protected void bindView()
    {
        // All six buttons share one listener, which dispatches on the view id.
        findViewById(R.id.close).setOnClickListener(handler);
        findViewById(R.id.btBackup).setOnClickListener(handler);
        findViewById(R.id.btRipristino).setOnClickListener(handler);
        findViewById(R.id.btScheduleTask).setOnClickListener(handler);
        findViewById(R.id.btBackupImg).setOnClickListener(handler);
        findViewById(R.id.btRipristinaImg).setOnClickListener(handler);
    }
    /**
     * Most cases set operation to CLOSE first, so the owner sees CLOSE unless a restore path later
     * replaces it with RESTART or RELOADIMAGE.
     */
    private final View.OnClickListener handler =new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.btScheduleTask:
                    operation=TypeOperation.SCHEDULE ;
                    dismiss();
                    break;
                case R.id.btRipristino:
                    operation=TypeOperation.CLOSE ;
                    // The cloud option and its authorization prompt appear only when
                    // getBackupRemoti() is above zero; otherwise the button goes straight to local
                    // database restore.
                    if(WycashApplication.getAo(getMContext()).getBackupRemoti()>0)
                    {
                        // The choice dialog opens only from the password dialog's callback, and
                        // its choice is read in its dismiss listener; a null choice does nothing.
                        WycashController.createCustomPasswordDialog(getMContext(), "Codice autorizzazione", "AUTH_CODE_PLACEHOLDER", v1 -> {
                            ChooseOpDialog dialog = new ChooseOpDialog(getMContext(),ChooseOp.RISPRISTINO_DATI);
                            dialog.setOnDismissListener(dialog1 -> {
                                if(dialog.getTipoOperazione()!=null) {
                                    // getTipoOperazione() is cast to RecoveryWhere, the value type
                                    // the RISPRISTINO_DATI choice dialog works with.
                                    switch ((ItemRemoteBackup.RecoveryWhere) dialog.getTipoOperazione()) {
                                        case LOCAL:
                                            LocalBackupRecovery();
                                            break;
                                        case CLOUD:
                                            // The worker's callback closes this dialog when it
                                            // ends, and operation stays CLOSE.
                                            new CheckRemoteBackupWorker(getMContext(), cassiere, ItemRemoteBackup.TypeBackup.DATI, v2 -> dismiss()).execute();
                                            break;
                                    }
                                }
                            });
                            dialog.show();
                        }).show();
                    }
                    else
                        LocalBackupRecovery();
                    break;
                case R.id.close:
                    operation=TypeOperation.CLOSE ;
                    dismiss();
                    break;
                case R.id.btBackup:
                    operation=TypeOperation.CLOSE ;
                    ConfirmDialog dialog=new ConfirmDialog(getMContext());
                    dialog.setTitle("Attenzione");
                    dialog.setSubtitle("Eseguire un backup del database ?");
                    dialog.setPositiveButton("Si, effettua backup", v12 -> {
                        // Builds the path to the app's private database file, data directory +
                        // data/<package>/databases/<databaseName>, which is copied byte for byte.
                        File fileSrc = new File(Environment.getDataDirectory().getAbsolutePath() + File.separator + "data/" + getMContext().getPackageName() + "/databases/" + getString(R.string.databaseName));
                        // LAST_BACKUP_SAVE stores the number of the slot written last.
                        int numProgressivo = (int) Utils.LoadPreferences("LAST_BACKUP_SAVE", getMContext(), "int");
                        String nameBK = getString(R.string.dbBackup);
                        File fileDest = new File(fileManagerController.getBackup() + nameBK + numProgressivo + ".sqlite");
                        // Backup slots rotate from 1 to 7; a new slot is used once per day
                        if (fileDest.exists()) {
                            // Example: the last slot was 7 and its file was written yesterday, so
                            // 7+1=8 exceeds 7 and wraps to slot 1, whose old file is deleted and
                            // replaced. If the file was written today, slot 7 is kept and
                            // overwritten.
                            if (!DateController.sameDay(fileDest.lastModified(), Calendar.getInstance().getTimeInMillis())) {
                                numProgressivo += 1;
                                if (numProgressivo > 7)
                                    numProgressivo = 1;
                                fileDest = new File(fileManagerController.getBackup() + nameBK + numProgressivo + ".sqlite");
                            }
                            if (fileDest.exists())
                                fileDest.delete();
                        }
                        // The slot number is saved before the copy, so it advances even if the
                        // copy then fails.
                        Utils.SavePreference("LAST_BACKUP_SAVE", numProgressivo, getMContext());
                        try {
                            Utils.copyFile(fileSrc, fileDest);
                            // Acknowledging either message dismisses this dialog.
                            MessageController.generateMessage(getMContext(), cassiere, DialogType.SUCCESS, "Backup effettuato correttamente in " + fileManagerController.getNameRoot() + "/Backup/" + fileDest.getName(), v1 -> dismiss());
                        } catch (Exception e) {
                            MessageController.generateMessage(getMContext(), cassiere, DialogType.ERROR, getResources().getString(R.string.generic_error), v1 -> dismiss());
                        }
                    });
                    dialog.setNegativeButton("Annulla",null);
                    dialog.show();
                    break;
                case R.id.btBackupImg:
                    operation=TypeOperation.CLOSE ;
                    // Reuses the dialog variable declared in the btBackup case, which Java's
                    // single switch scope allows, but assigns a new ConfirmDialog to it.
                    dialog=new ConfirmDialog(getMContext());
                    dialog.setTitle("Attenzione");
                    dialog.setSubtitle("Eseguire un backup delle immagini ?");
                    dialog.setPositiveButton("Si, effettua backup", v13 -> {
                            // The zipping runs on AsyncBackUpImg's background thread rather than
                            // in the click callback.
                            new AsyncBackUpImg().execute();
                    });
                    dialog.setNegativeButton("Annulla",null);
                    dialog.show();
                    break;
                case R.id.btRipristinaImg:
                    // The image restore does not set operation here; its branches set RELOADIMAGE
                    // themselves.
                    ChooseOpDialog choseOpDialog=new ChooseOpDialog(getMContext(),ChooseOp.RISPRISTINO_IMG);
                    choseOpDialog.setOnDismissListener(dialog1 -> {
                        if(choseOpDialog.getTipoOperazione()!=null)
                        {
                            switch ((ItemRemoteBackup.RecoveryWhere) choseOpDialog.getTipoOperazione())
                            {
                                case LOCAL:
                                    String src=fileManagerController.getImage() ;
                                    File f=new File(src);
                                    if(f.exists())
                                    {
                                        // Counts the image folder's contents but leaves out .zip
                                        // files, so img_bk.zip, which sits in the same folder,
                                        // does not trigger the overwrite warning on its own.
                                        ArrayList<File> listImg=new ArrayList<>(Collections2.filter(Arrays.asList(f.listFiles()), file->!file.getName().endsWith(".zip")));
                                        if(!listImg.isEmpty())
                                        {
                                            ConfirmDialog confirmDialog=new ConfirmDialog(getMContext(),"Attenzione","La cartella delle immagini contiene già delle immagini, continuando verranno eliminate e sovrascritte dal backup remoto.");
                                            confirmDialog.setPositiveButton("Continua", view2 -> {
                                                // Deletes only the non-zip files, leaving the
                                                // archive in place to be unzipped next.
                                                for(File fi:listImg)
                                                    fi.delete();
                                                ZipController.unZip(fileManagerController.getImage(),getImageBackup());
                                                MessageController.generateMessage(getMContext(),null, DialogType.SUCCESS,"Ripristino effettuato correttamente!", view1 -> dismiss());
                                                operation = TypeOperation.RELOADIMAGE;
                                            });
                                            confirmDialog.setNegativeButton("Annulla", view12 -> {
                                                operation = TypeOperation.RELOADIMAGE;
                                                dismiss();
                                            });
                                            confirmDialog.show();
                                            // Returning leaves the dismiss listener, so the
                                            // confirm dialog's buttons alone finish or cancel the
                                            // restore.
                                            return;
                                        }
                                    }
                                    // getImageBackup() returns null only when the image folder
                                    // itself is missing.
                                    if(getImageBackup()==null)
                                    {
                                        MessageController.generateMessage(getMContext(),cassiere, DialogType.INFO,"Non sono presenti backup da cui poter effettuare un ripristino.", view1 -> dismiss());
                                        break;
                                    }
                                    // Reached when the folder exists but holds no images besides
                                    // zip files, so the unzip runs without a confirmation.
                                    ZipController.unZip(fileManagerController.getImage(),getImageBackup());
                                    MessageController.generateMessage(getMContext(),null, DialogType.SUCCESS,"Ripristino effettuato correttamente!", view1 -> dismiss());
                                    operation = TypeOperation.RELOADIMAGE;
                                    break;
                                case CLOUD:
                                    // The worker's callback sets RELOADIMAGE and then closes this
                                    // dialog.
                                    new CheckRemoteBackupWorker(getMContext(),cassiere, ItemRemoteBackup.TypeBackup.IMG,view12 -> {
                                        operation=TypeOperation.RELOADIMAGE;
                                        dismiss();
                                    }).execute();
                                    break;
                            }
                        }
                    });
                    choseOpDialog.show();
                    break;
            }
        }
    } ;
    /**
     * Lists the backup folder, keeps only .sqlite files and passes them to BackupRecoveryDialog. A
     * missing folder or no matches shows an info message with no callback, so this dialog stays
     * open.
     */
    private void LocalBackupRecovery()
    {
        File fileFolderBackup=new File(fileManagerController.getBackup());
        if(fileFolderBackup.exists())
        {
            File[] filesBackup=fileFolderBackup.listFiles();
            ArrayList<File> listFileBackup=new ArrayList<>(Arrays.asList(filesBackup));
            // Logs every file name in the folder before filtering, so the log also shows files
            // that are not backups.
            MainLogger.getInstance(getMContext()).writeLog(cassiere,"LOCAL BACKUP FILES "+Utils.joinString(",",listFileBackup,File::getName));
            // removeIf needs API 24 (N); older devices filter with Guava's Collections2.filter
            // into a new list, and both branches keep the same .sqlite files.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N)
                listFileBackup.removeIf(file -> !file.getName().endsWith(".sqlite"));
            else
            {
                listFileBackup=new ArrayList(Collections2.filter(listFileBackup, file -> file.getName().endsWith(".sqlite")));
            }
            if(listFileBackup.isEmpty())
                MessageController.generateMessage(getMContext(),cassiere, DialogType.INFO,"Non sono presenti backup da cui poter effettuare un ripristino.",null);
            else
            {
                BackupRecoveryDialog backupRecoveryDialog=new BackupRecoveryDialog(getMContext(),false,listFileBackup,null,cassiere,false, ItemRemoteBackup.TypeBackup.DATI);
                backupRecoveryDialog.setOnDismissListener(dialog -> {
                    // RESTART is set only when the recovery dialog reports completion; this dialog
                    // is dismissed in either case.
                    if(backupRecoveryDialog.isBackupCompleted())
                        operation= TypeOperation.RESTART ;
                    dismiss();
                });
                backupRecoveryDialog.show();
            }
        }
        else
            MessageController.generateMessage(getMContext(),cassiere, DialogType.INFO,"Non sono presenti backup da cui poter effettuare un ripristino.",null);
    }
    /**
     * SCHEDULE comes from the schedule button, RESTART from a completed database restore,
     * RELOADIMAGE from the image restore paths, and CLOSE from the other buttons.
     */
    public enum TypeOperation{
        CLOSE,SCHEDULE,RESTART,RELOADIMAGE
    }

    public TypeOperation getOperation() {
        return operation;
    }

    /**
     * Returns img_bk.zip inside the image folder whenever that folder exists, without checking
     * that the archive exists; returns null when the folder is missing.
     */
    private File getImageBackup(){
        String src=fileManagerController.getImage() ;
        File f=new File(src);
        if(f.exists())
        {
            String dst=fileManagerController.getImage()+"img_bk.zip";
            return new File(dst);
        }
        return null ;
    }

    /**
     * Shows a progress dialog in onPreExecute on the UI thread, zips the image folder in
     * doInBackground, then reports the result in onPostExecute, where backupImg holds the archive
     * or null.
     */
    private class AsyncBackUpImg extends AsyncTask<Void, Void, Boolean>{

        private File backupImg ;
        private CustomProgressDialog customProgressDialog ;
        public AsyncBackUpImg(){

        }
        @Override
        protected void onPreExecute() {
            customProgressDialog = new CustomProgressDialog(getMContext());
            customProgressDialog.setMessage("Backup immagini in corso");
            customProgressDialog.setTitle("Attendere");
            customProgressDialog.show();
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if(customProgressDialog != null)
                customProgressDialog.dismiss();
            // On success the message shows the archive's location under getNameRoot()/img.
            if(success)
                MessageController.generateMessage(getMContext(),null, DialogType.SUCCESS,"Backup effettuato correttamente in "+fileManagerController.getNameRoot()+File.separator+"img"+File.separator+backupImg.getName(), view -> dismiss());
            else
                MessageController.generateMessage(getMContext(),null, DialogType.WARNING,"Non è stato effettuato nessun backup.", view -> dismiss());
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            String src=fileManagerController.getImage() ;
            File f=new File(src);
            if(f.exists())
            {
                String dst=fileManagerController.getImage()+"img_bk.zip";
                // A result of 0 from compressDirectory is taken as success, and any other value
                // leaves backupImg null.
                int result=ZipController.compressDirectory(src,dst);
                if(result==0)
                    backupImg = new File(dst);
                else
                    backupImg =null ;
            }
            else
                backupImg =null ;
            customProgressDialog.dismiss();
            // Example: if the image folder is missing, backupImg stays null and false is returned,
            // so onPostExecute shows the warning.
            return backupImg !=null && backupImg.exists();
        }
    }
}
