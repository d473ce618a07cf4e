/*
 * Fetches the list of remote data or image backups for this activation from the web API on a
 * background thread, then acts on the returned status code on the main thread. Local failures use
 * negative codes: -3 for no internet, -2 for an exception and -6 for missing activation data or an
 * empty response. Any other code comes from the server's "code" field. For a success code it opens
 * a recovery dialog, or starts a direct download when there is exactly one image backup. In
 * activation mode a finished data restore chains a new worker for images, and handlerError serves
 * as the continuation whenever nothing more is restored.
 */
package it.obvedor.wycash.workers.wybackup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.activities.SplashScreenActivity;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.ApiController;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.dialogs.backup.BackupRecoveryDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.TypeEncrypt;
import it.obvedor.wycash.models.ItemRemoteBackup;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckRemoteBackupWorker extends AsyncTask<Void, Integer, Integer> {

    private final Cassiere cassiere;
    private final View.OnClickListener handlerError;
    /**
     * Chooses the endpoint in doInBackground, the progress wording, and the branch taken on
     * success.
     */
    private final ItemRemoteBackup.TypeBackup typeBackup;
    /**
     * When true, the worker is part of the activation flow: empty results call handlerError
     * directly instead of showing a message, and a completed data restore moves on to images
     * instead of restarting the app.
     */
    private final boolean isActivation;
    private final Context mContext;
    private CustomProgressDialog pd;
    /**
     * Rebuilt by each worker method before the request and read in onPostExecute. It stays empty
     * unless the server answers 200.
     */
    private ArrayList<ItemRemoteBackup> remoteBackups;

    /**
     * Defaults to the non-activation flow.
     */
    public CheckRemoteBackupWorker(Context mContext, Cassiere cassiere, ItemRemoteBackup.TypeBackup typeBackup, View.OnClickListener handlerError) {
        this(mContext, cassiere, typeBackup, false, handlerError);
    }

    public CheckRemoteBackupWorker(Context mContext, Cassiere cassiere, ItemRemoteBackup.TypeBackup typeBackup, boolean isActivation, View.OnClickListener handlerError) {
        this.mContext = mContext;
        this.handlerError = handlerError;
        this.cassiere = cassiere;
        this.typeBackup = typeBackup;
        this.isActivation = isActivation;
    }

    @Override
    public void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle("Attendere");
        // The data type says "remoti" and any other type says "immagini".
        pd.setMessage("Recupero lista Backup " + (typeBackup.equals(ItemRemoteBackup.TypeBackup.DATI) ? "remoti" : "immagini") + " in corso ...");
        pd.show();
    }

    @Override
    public Integer doInBackground(Void... params) {
        try {
            // Connectivity is checked before anything else, so without a connection the result is
            // -3 and no request is sent.
            if (Utils.internetAvailability()) {
                ActivationObject ao = WycashApplication.getAo(mContext);
                // Without activation data there is no VAT number to identify the account, so the
                // request is not attempted.
                if (ao != null) {
                    switch (typeBackup) {
                        case DATI:
                            return workerWithDati(ao);
                        case IMG:
                            return workerWithImg(ao);
                        default:
                            return -6;
                    }
                } else
                    return -6;
            }
            // Reached only when internet is unavailable, because every branch inside the if
            // returns.
            return -3;
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            return -2;
        }
    }

    @Override
    public void onPostExecute(Integer ret) {
        if (pd.isShowing())
            pd.dismiss();
        // Codes -3 and 500 ask the user to check the connection. Codes -2 and 501 report that no
        // backup exists. Codes 0 and 200 process the list. Any other value, including -6, shows a
        // generic error.
        switch (ret) {
            case -3:
            case 500:
                MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Verificare la connessione ad internet e riprovare.", handlerError);
                break;
            case -2:
                MessageController.generateMessage(mContext, cassiere, DialogType.INFO, "Nessun backup remoto trovato.", handlerError);
                break;
            case 0:
            case 200:
                switch (typeBackup) {
                    case DATI:
                        // The dialog starts with an empty local list and the fetched remote
                        // entries.
                        if (!remoteBackups.isEmpty()) {
                            BackupRecoveryDialog dialog = new BackupRecoveryDialog(mContext, true, new ArrayList<>(), remoteBackups, cassiere, isActivation, ItemRemoteBackup.TypeBackup.DATI);
                            dialog.setOnDismissListener(di -> {
                                // isBackupCompleted tells a finished restore apart from the user
                                // simply closing the dialog.
                                if (dialog.isBackupCompleted()) {
                                    if (!isActivation) {
                                        // Restarts from the splash screen and finishes the current
                                        // screen. This needs mContext to be an Activity because of
                                        // the cast.
                                        Intent intent = new Intent(mContext, SplashScreenActivity.class);
                                        mContext.startActivity(intent);
                                        ((Activity) mContext).finish();
                                    } else {
                                        // In activation mode, restoring data leads straight to
                                        // fetching image backups with the same continuation
                                        // handler.
                                        new CheckRemoteBackupWorker(mContext, cassiere, ItemRemoteBackup.TypeBackup.IMG, isActivation, this.handlerError).execute();
                                    }
                                } else {
                                    // Closing the dialog without restoring still lets the
                                    // activation flow continue through handlerError.
                                    if (isActivation && handlerError != null)
                                        handlerError.onClick(null);
                                }
                            });
                            dialog.show();
                        } else {
                            // During activation an empty data list is not an error; the flow
                            // simply continues.
                            if (isActivation) {
                                handlerError.onClick(null);
                            } else {
                                MessageController.generateMessage(mContext, cassiere, DialogType.INFO, "Nessun backup remoto trovato.", handlerError);
                            }
                        }
                        break;
                    case IMG:
                        if (remoteBackups.isEmpty()) {
                            if (!isActivation)
                                MessageController.generateMessage(mContext, cassiere, DialogType.INFO, "Nessun backup immagine trovato.", handlerError);
                            else
                                handlerError.onClick(null);
                        } else {
                            // A single image backup is downloaded and restored at once without
                            // asking the user to choose.
                            if (remoteBackups.size() == 1) {
                                new DownloadAndRecoveryRemoteImgBackupWorker(mContext, remoteBackups.get(0).getFilename(), handlerError).execute();
                            } else {
                                BackupRecoveryDialog dialog = new BackupRecoveryDialog(mContext, true, new ArrayList<>(), remoteBackups, cassiere, isActivation, ItemRemoteBackup.TypeBackup.IMG);
                                dialog.setOnDismissListener(di -> {
                                    if (dialog.isBackupCompleted()) {
                                        if (!isActivation) {
                                            Intent intent = new Intent(mContext, SplashScreenActivity.class);
                                            mContext.startActivity(intent);
                                            ((Activity) mContext).finish();
                                        } else if (handlerError != null)
                                            handlerError.onClick(null);
                                    } else {
                                        if (isActivation && handlerError != null)
                                            handlerError.onClick(null);

                                    }
                                });
                                dialog.show();
                            }
                        }
                }
                break;
            // Handled the same way as -2.
            case 501:
                MessageController.generateMessage(mContext, cassiere, DialogType.INFO, "Nessun backup remoto trovato.", handlerError);
                break;
            default:
                MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", handlerError);
        }
    }

    /**
     * Fetches the data-backup list. Each entry records its file name, date and the server's
     * numeric TypeOfBackup value. The method returns the server code or -6 for an empty response.
     */
    private int workerWithDati(ActivationObject ao) throws Exception {
        remoteBackups = new ArrayList<>();
        JSONObject postData = new JSONObject();
        // Each identifier is first Base64-encoded and then URL-encoded before being placed in the
        // JSON body.
        postData.put("piva", URLEncoder.encode(Utils.base64Encode(ao.getPiva()), "UTF-8"));
        postData.put("deviceToken", URLEncoder.encode(Utils.base64Encode(Utils.getDeviceId(mContext)), "UTF-8"));
        JSONObject jsonResp = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ApiController.getNewListBackup(), postData, null).getJsonObject();
        if (jsonResp != null) {
            // The "files" array is read only for code 200. Other codes return an empty list that
            // onPostExecute never inspects.
            if (jsonResp.getInt("code") == 200) {
                JSONArray array = jsonResp.getJSONArray("files");
                for (int i = 0; i < array.length(); i++)
                    remoteBackups.add(new ItemRemoteBackup(array.getJSONObject(i).getString("FileName"), array.getJSONObject(i).getString("Data"), typeBackup, array.getJSONObject(i).getInt("TypeOfBackup"), true));
            }
            // The server code is returned unchanged so onPostExecute can tell apart 200, 500, 501
            // and unexpected values.
            return jsonResp.getInt("code");
        } else
            return -6;
    }

    /**
     * Does the same as workerWithDati against the photo-list endpoint. Each image entry is marked
     * TypeEncrypt.UNCRYPTED instead of taking a type from the response.
     */
    private int workerWithImg(ActivationObject ao) throws Exception {
        remoteBackups = new ArrayList<>();
        JSONObject postData = new JSONObject();
        postData.put("piva", URLEncoder.encode(Utils.base64Encode(ao.getPiva()), "UTF-8"));
        postData.put("deviceToken", URLEncoder.encode(Utils.base64Encode(Utils.getDeviceId(mContext)), "UTF-8"));
        JSONObject jsonResp = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ApiController.getNewListPhoto(), postData, null).getJsonObject();
        if (jsonResp != null) {
            // Missing "files" or entry fields throw a JSON exception, which doInBackground turns
            // into -2.
            if (jsonResp.getInt("code") == 200) {
                JSONArray array = jsonResp.getJSONArray("files");
                for (int i = 0; i < array.length(); i++)
                    remoteBackups.add(new ItemRemoteBackup(array.getJSONObject(i).getString("FileName"), array.getJSONObject(i).getString("Data"), typeBackup, TypeEncrypt.UNCRYPTED, true));
            }
            return jsonResp.getInt("code");
        } else
            return -6;
    }
}
