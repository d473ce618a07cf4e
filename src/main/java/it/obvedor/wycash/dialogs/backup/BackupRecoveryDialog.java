/*
 * Shows a list of backups, either local files or remote entries, sorted newest first, and restores
 * the app database or its images from the one the user picks. In activation mode the user first
 * selects a row and then presses the restore button. Otherwise, tapping a row asks for
 * confirmation at once. A local restore copies the chosen file over the live database file. A
 * remote data restore runs the inner AsyncTask, which asks the server for the backup, downloads it
 * to a temporary file, checks its MD5 or decrypts it, writes it over the database and turns its
 * integer result into a message. backupCompleted becomes true only on success callbacks, so the
 * caller can read isBackupCompleted after the dialog closes.
 */
package it.obvedor.wycash.dialogs.backup;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.adapters.backup.BackupCustomAdapter;
import it.obvedor.wycash.adapters.backup.RemoteBackupCustomAdapter;
import it.obvedor.wycash.controllers.ActivityController;
import it.obvedor.wycash.controllers.ApiController;
import it.obvedor.wycash.controllers.CipherController;
import it.obvedor.wycash.controllers.DisplayController;
import it.obvedor.wycash.controllers.FileManagerController;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.TypeEncrypt;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.loggers.RemoteBackupServiceLogger;
import it.obvedor.wycash.models.ItemRemoteBackup;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.workers.wybackup.DownloadAndRecoveryRemoteImgBackupWorker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import java.net.HttpURLConnection;

import org.json.JSONObject;

public class BackupRecoveryDialog extends BasicDialog {

    /**
     * Local backup files, sorted newest first by the constructor. The same list is given to the
     * local adapter and loses entries when the user deletes backups.
     */
    private final ArrayList<File> files;
    private final Cassiere cassiere;
    /**
     * isRemote picks the adapter and restore path. isActivation picks select-then-press-restore
     * over tap-to-confirm.
     */
    private final boolean isRemote;
    private final boolean isActivation;
    /**
     * May be null; the constructor sorts it only when it is not null.
     */
    private final ArrayList<ItemRemoteBackup> remoteBackups;
    /**
     * Only DATI is labelled as data in the title; any other value is labelled as images. The
     * restore switches act only on DATI and IMG.
     */
    private final ItemRemoteBackup.TypeBackup typeBackup;

    private ImageButton close;
    private RecyclerView list;
    private AppCompatButton btElimina;
    private AppCompatButton btNonRipristinare;
    private AppCompatButton btRipristina;
    private AppCompatTextView txtTitle;

    /**
     * Stays false until a restore success callback sets it; the close handler resets it to false.
     */
    public boolean isBackupCompleted() {
        return backupCompleted;
    }

    private boolean backupCompleted;

    public BackupRecoveryDialog(Context context, boolean isRemote, ArrayList<File> files, ArrayList<ItemRemoteBackup> remoteBackups, Cassiere cassiere, boolean isActivation, ItemRemoteBackup.TypeBackup typeBackup) {
        super(context);

        this.files = files;
        // The comparator puts o2 before o1, so the order is descending by lastModified: a file
        // stamped 2000 ms comes before one stamped 1000 ms.
        Collections.sort(files, (o1, o2) -> Long.compare(o2.lastModified(), o1.lastModified()));

        this.cassiere = cassiere;
        this.isRemote = isRemote;
        this.isActivation = isActivation;
        this.remoteBackups = remoteBackups;
        this.typeBackup = typeBackup;

        // Pattern used to parse each remote item's datetime string for sorting.
        final SimpleDateFormat sdf = DateController.getItalianPatternNoSec();

        if (remoteBackups != null) {
            // Sorts by parsed date, newest first. If parsing throws or gives null, the pair
            // compares as 0, and the stable sort keeps those two in their incoming order.
            Collections.sort(remoteBackups, (o1, o2) -> {
                try {
                    Date d2 = sdf.parse(o2.getDatetime());
                    Date d1 = sdf.parse(o1.getDatetime());

                    if (d2 != null && d1 != null) {
                        return d2.compareTo(d1);
                    }
                } catch (ParseException e) {
                    DebugLogger.getInstance().writeException(e);
                }
                return 0;
            });
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The view fields are used right below, so bindView must have assigned them before this
        // point.
        super.onCreate(savedInstanceState, R.layout.dialog_backup_recovery);

        // Shared by the X button and, in remote mode, by the do-not-restore button; both mark the
        // dialog as not completed.
        View.OnClickListener onClose = v -> {
            backupCompleted = false;
            dismiss();
        };
        close.setOnClickListener(onClose);

        // In activation mode close is hidden, so the user leaves through restore or
        // do-not-restore. In the other mode those two buttons are hidden and restoring starts from
        // a row tap.
        if (isActivation) {
            close.setVisibility(View.GONE);
            txtTitle.setText("Scegli Backup " + (!typeBackup.equals(ItemRemoteBackup.TypeBackup.DATI) ? "immagini" : "dati") + " da ripristinare");
        } else {
            btRipristina.setVisibility(View.GONE);
            btNonRipristinare.setVisibility(View.GONE);
            txtTitle.setText("Ripristino " + (!typeBackup.equals(ItemRemoteBackup.TypeBackup.DATI) ? "immagini" : "dati") + " da Backup");
        }

        list.setLayoutManager(new LinearLayoutManager(getMContext(), LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration decoration = new DividerItemDecoration(getMContext(), LinearLayoutManager.VERTICAL);
        list.addItemDecoration(decoration);
        // Starts hidden; only the local adapter's checkbox callback shows it again.
        btElimina.setVisibility(View.GONE);

        if (isRemote) {
            RemoteBackupCustomAdapter adapter = new RemoteBackupCustomAdapter(getMContext(), remoteBackups, v -> {
                // The adapter must put the row position as an Integer in the view tag, or this
                // cast fails.
                int pos = (int) v.getTag();

                // In activation mode a tap only marks the row; the restore starts from
                // btRipristina.
                if (isActivation) {
                    ((RemoteBackupCustomAdapter) list.getAdapter()).setSelected(pos);
                } else {
                    // A null item shows nothing, so the tap is ignored.
                    ItemRemoteBackup item = ((RemoteBackupCustomAdapter) list.getAdapter()).getItem(pos);

                    if (item != null) {
                        ConfirmDialog confirmDialog = new ConfirmDialog(getMContext());
                        confirmDialog.setTitle("Attenzione");
                        confirmDialog.setSubtitle("Ripristinare dal backup remoto " + item.getFilename() + " del " + item.getDatetime() + " ?");
                        confirmDialog.setPositiveButton("Si, ripristina", eventView -> {

                            // DATI runs the inner worker, which reports through onPostExecute. IMG
                            // runs the image worker, whose callback marks completion and closes.
                            // Other values do nothing.
                            switch (typeBackup) {
                                case DATI:
                                    new DownloadAndRecoveryRemoteBackupWorker(getMContext(), item).execute();
                                    break;
                                case IMG:
                                    new DownloadAndRecoveryRemoteImgBackupWorker(getMContext(), item.getFilename(), view -> {
                                            backupCompleted = true;
                                            dismiss();
                                        }).execute();
                                    break;
                            }
                        });
                        confirmDialog.setNegativeButton("Annulla", null);
                        confirmDialog.show();
                    }
                }
            });

            list.setAdapter(adapter);

            // Reads the selection when the button is pressed; confirmBackupItem shows an info
            // message if nothing is selected.
            btRipristina.setOnClickListener(view -> {
                ItemRemoteBackup item = adapter.getItemSelected();
                confirmBackupItem(item);
            });

            btNonRipristinare.setOnClickListener(onClose);

        } else {
            // The local adapter takes two callbacks: the row click below and a checkbox change
            // listener that toggles the delete button.
            BackupCustomAdapter adapter = new BackupCustomAdapter(getMContext(), files, view -> {
                int pos = (int) view.getTag();

                File f = ((BackupCustomAdapter) list.getAdapter()).getItem(pos);

                // Formats the file's lastModified for the prompt, while remote entries show their
                // datetime string as it is.
                final SimpleDateFormat sdfTxt = DateController.getInstance(getMContext()).getCurrentPattern();

                if (f != null) {
                    Calendar m_cal = Calendar.getInstance();
                    m_cal.setTimeInMillis(f.lastModified());

                    ConfirmDialog confirm = new ConfirmDialog(getMContext());
                    confirm.setTitle("Attenzione");
                    confirm.setSubtitle("Ripristinare dal backup " + f.getName() + " del " + sdfTxt.format(m_cal.getTime()) + " ?");
                    confirm.setPositiveButton("Si, ripristina", view1 -> {
                        // The presentation display is dismissed before the database file is
                        // replaced.
                        if (DisplayController.getInstance().getPresentationDisplay(getContext()) != null) {
                            DisplayController.getInstance().setAdvMonitor(false);
                            DisplayController.getInstance().getPresentationDisplay(getContext()).dismiss();
                        }

                        // Path of the live database file. With a data directory of "/data" it
                        // becomes "/data/data/<package>/databases/<databaseName>".
                        final File tem = new File(Environment.getDataDirectory().getAbsolutePath() + File.separator +
                                "data/" + getMContext().getPackageName() + "/databases/" + getString(R.string.databaseName));

                        // Written as 1 before any copy happens; nothing in this dialog sets it
                        // back.
                        Utils.SavePreference("error_in_ripristino", 1, getMContext());

                        // The temporary database copy must succeed before the live file is
                        // touched. On failure the method logs, shows an error and returns with the
                        // database unchanged.
                        if (!WycashController.copyTempDb(getMContext(), tem)) {
                            MainLogger.getInstance(getMContext()).writeLog(cassiere, "Ripristino database locale | Errore durante la copia di temporanea di " + getString(R.string.databaseName));
                            MessageController.generateMessage(getMContext(), cassiere, DialogType.ERROR, "Si è verificato un errore durante la copia temponera dei dati!.", null);
                            return;
                        }

                        try {
                            // The logger service is stopped before the file copy. Any exception
                            // shows the generic error and leaves backupCompleted false.
                            ActivityController.stopService(MainLogger.getInstance(getMContext()), getMContext());
                            Utils.copyFile(f, tem);
                            // Only this success message's callback marks completion and closes the
                            // dialog.
                            MessageController.generateMessage(getMContext(), null, DialogType.SUCCESS, "Ripristino database effettuato correttamente dal percorso " + FileManagerController.getInstance(getMContext()).getNameRoot() + "/" + f.getName(), v1 -> {
                                backupCompleted = true;
                                dismiss();
                            });
                        } catch (Exception e) {
                            MessageController.generateMessage(getMContext(), cassiere, DialogType.ERROR, getResources().getString(R.string.generic_error), null);
                        }

                    });
                    confirm.setNegativeButton("Annulla", null);
                    confirm.show();
                }
            }, (buttonView, isChecked) -> {
                // Visibility follows only the most recent checkbox change. The empty-selection
                // check in the delete handler covers the case where the button is shown with
                // nothing selected.
                btElimina.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            });

            list.setAdapter(adapter);

            btElimina.setOnClickListener(v -> {
                ArrayList<File> selected = adapter.getItemSelected();
                // With no selection the user gets a warning and the button is hidden again.
                if (selected.isEmpty()) {
                    MessageController.generateMessage(getMContext(), DialogType.WARNING, "Si prega di selezionare almeno 1 Backup");
                    btElimina.setVisibility(View.GONE);
                } else {
                    ConfirmDialog confirmDialog = new ConfirmDialog(getMContext(), "Eliminare backup", "Sei proprio sicuro di eliminare i backup selezionati.");
                    confirmDialog.setPositiveButton("Prosegui", eventView -> {
                        // Each selected file is deleted from disk and removed from the shared
                        // list, whether or not delete returns true.
                        for (File file : selected) {
                            file.delete();
                            files.remove(file);
                        }

                        // Clears the adapter's selection after the loop.
                        adapter.resetSelected();
                    });
                    confirmDialog.setNegativeButton("Annulla", null);
                    confirmDialog.show();
                }
            });
        }
    }

    @Override
    protected void bindView() {
        // Each id must exist in dialog_backup_recovery, or the matching field stays null and
        // onCreate fails when it uses it.
        close = findViewById(R.id.close);
        list = findViewById(R.id.list);
        btElimina = findViewById(R.id.btElimina);
        btNonRipristinare = findViewById(R.id.btNonRipristinare);
        btRipristina = findViewById(R.id.btRipristina);
        txtTitle = findViewById(R.id.txtTitle);
    }

    /**
     * Same confirm-and-restore flow as the non-activation row tap, used by btRipristina in
     * activation mode. A null item gives an info message instead.
     */
    private void confirmBackupItem(ItemRemoteBackup item) {
        if (item != null) {
            ConfirmDialog confirmDialog = new ConfirmDialog(getMContext());
            confirmDialog.setTitle("Attenzione");
            confirmDialog.setSubtitle("Ripristinare dal backup remoto " + item.getFilename() + " del " + item.getDatetime() + " ?");
            confirmDialog.setPositiveButton("Si, ripristina", eventView -> {

                switch (typeBackup) {
                    case DATI:
                        new DownloadAndRecoveryRemoteBackupWorker(getMContext(), item).execute();
                        break;
                    case IMG:
                        new DownloadAndRecoveryRemoteImgBackupWorker(getMContext(), item.getFilename(), view -> {
                            backupCompleted = true;
                            dismiss();
                        }).execute();
                        break;
                }
            });
            confirmDialog.setNegativeButton("Annulla", null);
            confirmDialog.show();
        } else {
            MessageController.generateMessage(getMContext(), DialogType.INFO, "Seleziona un elemento dalla lista!");
        }
    }

    /**
     * A non-static inner class, so it can set backupCompleted, use cassiere and dismiss the outer
     * dialog. doInBackground returns 0 or 200 on success, -1 if the temporary copy fails, -2 on an
     * exception, -3 without internet, -6 for missing data or an MD5 mismatch, or any other server
     * code unchanged.
     */
    private class DownloadAndRecoveryRemoteBackupWorker extends AsyncTask<Void, Integer, Integer> {

        private final Context mContext;
        private CustomProgressDialog pd;
        private final FileManagerController fileManagerController;
        private final ItemRemoteBackup itemRemoteBackup;

        public DownloadAndRecoveryRemoteBackupWorker(Context mContext, ItemRemoteBackup itemRemoteBackup) {
            this.mContext = mContext;
            this.fileManagerController = FileManagerController.getInstance(mContext);
            this.itemRemoteBackup = itemRemoteBackup;
        }

        @Override
        public void onPreExecute() {
            // Progress bar with a maximum of 100, matching the percentages published below.
            pd = new CustomProgressDialog(mContext, 100);
            pd.setTitle("Attendere");
            pd.setMessage("Download backup remoto del " + itemRemoteBackup.getDatetime() + " in corso...");
            pd.show();
        }

        @Override
        protected void onProgressUpdate(final Integer... values) {
            super.onProgressUpdate(values);

            // values[0] is the percentage passed to publishProgress.
            pd.setProgress(values[0]);
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            try {
                // Without internet the task returns -3 before any other work.
                if (Utils.internetAvailability()) {

                    ActivationObject ao = WycashApplication.getAo(mContext);

                    if (DisplayController.getInstance().getPresentationDisplay(mContext) != null) {
                        DisplayController.getInstance().setAdvMonitor(false);
                        DisplayController.getInstance().getPresentationDisplay(mContext).dismiss();
                    }

                    // Without an activation object there is no piva to send, so the result is -6.
                    if (ao != null) {

                        JSONObject map = new JSONObject();
                        // Each value is URL-encoded; piva and fileName are Base64-encoded first.
                        // typeOfBackup carries the encryption type's numeric value.
                        map.put("piva", URLEncoder.encode(Utils.base64Encode(ao.getPiva()), "UTF-8"));
                        map.put("fileName", URLEncoder.encode(Utils.base64Encode(itemRemoteBackup.getFilename()), "UTF-8"));
                        map.put("typeOfBackup", URLEncoder.encode(String.valueOf(itemRemoteBackup.getEncrypt().getVal()), "UTF-8"));

                        JSONObject json = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ApiController.getNewGetBackup(), map, null).getJsonObject();

                        if (json != null) {
                            // Codes 0 and 200 both count as success. Any other code goes back to
                            // onPostExecute as it is, for example 501 shows the not-found warning.
                            if (json.getInt("code") == 0 || json.getInt("code") == 200) {
                                // The server returns the stored file name and its MD5. The name
                                // builds the download link and is reused for the delete request.
                                String fileName = json.getString("fileName");
                                String md5 = json.getString("computedMd5");
                                String fileLink = ApiController.getFileByName(fileName);

                                URL url = new URL(HttpRequestMaker.route(fileLink));
                                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                conn.setRequestMethod("GET");
                                conn.setDoOutput(false);
                                conn.connect();

                                // getContentLength gives -1 when the size is unknown. In that case
                                // no progress is published during the download.
                                int fileLength = conn.getContentLength();

                                String mainDir = fileManagerController.getMainDir();
                                File dir = new File(mainDir);
                                // The download goes to tmp.bkp in the main directory; an earlier
                                // copy is removed first.
                                File targetFile = new File(dir, "tmp.bkp");

                                if (targetFile.exists()) {
                                    targetFile.delete();
                                }

                                try (FileOutputStream fos = new FileOutputStream(targetFile);
                                     InputStream input = conn.getInputStream()) {

                                    byte[] buffer = new byte[4096];
                                    long total = 0;
                                    int count;

                                    // total is a long, so 99 * total cannot overflow an int. With
                                    // fileLength 1000 and total 500, the bar shows 99 * 500 / 1000
                                    // = 49.
                                    while ((count = input.read(buffer)) != -1) {
                                        total += count;
                                        // download progress is capped at 99% until the restore completes
                                        if (fileLength > 0)
                                            publishProgress((int) ((99 * total) / fileLength));
                                        fos.write(buffer, 0, count);
                                    }
                                } finally {
                                    // The connection is closed even if reading or writing throws;
                                    // the exception then reaches the outer catch and gives -2.
                                    conn.disconnect();
                                }

                                if (targetFile.exists()) {

                                    final File tem = new File(Environment.getDataDirectory().getAbsolutePath() +
                                            File.separator + "data/" + mContext.getPackageName() + "/databases/" + mContext.getString(R.string.databaseName));

                                    // The temporary database copy uses the outer dialog's context.
                                    // On failure the result is -1 and the live database is not
                                    // touched.
                                    if (!WycashController.copyTempDb(BackupRecoveryDialog.this.getContext(), tem)) {
                                        RemoteBackupServiceLogger.getInstance(mContext).writeLog("BACKUP RECOVERY AT " + DateController.internToday() + " Errore durante la copia di temporanea di " + mContext.getString(R.string.databaseName));
                                        return -1;
                                    }

                                    Utils.SavePreference("error_in_ripristino", 1, mContext);

                                    // Encrypted new-cloud backups are decrypted straight into the
                                    // database file. Other backups must match the server MD5,
                                    // compared ignoring case, before they are copied; a mismatch
                                    // returns -6 and leaves the database as it was.
                                    if (itemRemoteBackup.isNewCloud() && itemRemoteBackup.getEncrypt().equals(TypeEncrypt.CRYPTED)) {
                                        ActivityController.stopService(MainLogger.getInstance(mContext), mContext);
                                        CipherController.dencrypt(targetFile, tem, ao);
                                    } else {
                                        String currentMd5 = Utils.md5FileCheck(targetFile);

                                        if (md5.equalsIgnoreCase(currentMd5)) {
                                            ActivityController.stopService(MainLogger.getInstance(mContext), mContext);
                                            Utils.copyFile(targetFile, tem);
                                            RemoteBackupServiceLogger.getInstance(mContext).writeLog("BACKUP RECOVERY AT " + DateController.internToday() + " FILENAME --> " + itemRemoteBackup.getFilename() + " del " + itemRemoteBackup.getDatetime());
                                        } else {
                                            RemoteBackupServiceLogger.getInstance(mContext).writeLog("BACKUP RECOVERY AT " + DateController.internToday() + " Error MD5 Checksum - LOCAL : " + currentMd5 + " | REMOTE " + md5);
                                            return -6;
                                        }
                                    }

                                    targetFile.delete();

                                    // For new-cloud backups the server is asked to delete the
                                    // restored file by its returned name; the response is not
                                    // read.
                                    if (itemRemoteBackup.isNewCloud()) {
                                        JSONObject postParam = new JSONObject();
                                        postParam.put("fileName", URLEncoder.encode(Utils.base64Encode(fileName), "UTF-8"));
                                        HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ApiController.getDeleteBackup(), postParam, null).getJsonObject();
                                    }

                                    // Sets 100 after the download, which stopped at 99.
                                    publishProgress(100);

                                    return 0;
                                } else {
                                    return -6;
                                }
                            } else {
                                return json.getInt("code");
                            }
                        } else {
                            return -6;
                        }
                    } else {
                        return -6;
                    }
                } else {
                    return -3;
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                // Any exception, including JSON or I/O errors, gives -2, which shows the generic
                // error through the default case.
                return -2;
            }
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // The progress dialog is closed before a result message is shown.
            if (pd.isShowing()) pd.dismiss();

            // Both 0 and 200 mean success. 500 shows the same connection warning as -3, and -2, -6
            // and any unlisted code show the generic error.
            switch (integer) {
                case 200:
                case 0:
                    MessageController.generateMessage(mContext, null, DialogType.SUCCESS, "Ripristino effettuato correttamente!", view -> {
                        backupCompleted = true;
                        dismiss();
                    });
                    break;
                case -1:
                    MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Si è verificato un errore durante la copia temponera dei dati!.", null);
                    break;
                case -3:
                    MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Verificare la connessione ad internet e riprovare.", null);
                    break;
                case 500:
                    MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Verificare la connessione ad internet e riprovare.", null);
                    break;
                case 501:
                    MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Backup non trovato!", null);
                    break;
                default:
                    MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
            }
        }
    }
}
