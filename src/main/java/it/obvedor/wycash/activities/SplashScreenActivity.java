/*
 * Drives application startup from a full-screen splash screen. It sets the orientation and logo
 * and checks whether the device may run the app. It then obtains all-files access, an exemption
 * from battery optimization and the runtime permissions, re-entering checkPermission after every
 * system screen or permission result. Once everything is granted, handler loads the activation and
 * configuration on a worker thread, cleans the database and runs CheckActivationWorker, whose
 * callback MoveToNext may offer an update before GoToLogin starts the background services. A
 * strictly ordered chain of dialog steps follows, each calling the next directly or from a dismiss
 * listener, and it ends in loadNextPage, which opens the sale, table or login screen and finishes
 * this activity. The fields activationObject, configuration and dbHandler are shared along this
 * path, and most failures in the chain end in catchError.
 */
package it.obvedor.wycash.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.common.collect.Collections2;

import it.brasabex.library.printerlibrary.axon.service.ServiceCommunication;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.eventbus.RefreshUIEvent;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.FileManagerController;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.controllers.PowerSupplyController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.database.licence.DBLicenceHandler;
import it.obvedor.wycash.dialogs.UpdateConfirmDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomDialog;
import it.obvedor.wycash.dialogs.custom.CustomPopupWindow;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.ItemErrorService;
import it.obvedor.wycash.models.UpdateAvailable;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.drawer.CashMaticConfiguration;
import it.obvedor.wycash.models.drawer.GloryConfiguration;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.services.GloryService;
import it.obvedor.wycash.services.LocalBackupService;
import it.obvedor.wycash.services.PowerSupplyService;
import it.obvedor.wycash.services.RemoteBackupService;
import it.obvedor.wycash.services.SyncService;
import it.obvedor.wycash.services.TabletService;
import it.obvedor.wycash.services.TobaccoService;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.utils.Parameters;
import it.obvedor.wycash.workers.CheckActivationWorker;
import it.obvedor.wycash.workers.DownloadAPKWorker;
import it.obvedor.wycash.workers.drawer.cashmatic.SyncCashMatic;
import it.obvedor.wycash.workers.drawer.glory.OpenSessionLoginGlory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps startup state across asynchronous steps. Every exit from this activity finishes it, either
 * by starting the next screen or after an error or warning dialog is confirmed.
 */
public class SplashScreenActivity extends Activity {

    /**
     * Runtime permissions used below Android 11 (SDK below R). checkPermission picks one of the
     * four arrays by SDK level and requests the whole array as soon as any entry is missing.
     */
    private static final String[] permissionLOWER30 = {
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.WAKE_LOCK,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECEIVE_BOOT_COMPLETED,
    };
    /**
     * Used from Android 11 (R) up to, but not including, S. The entries match permissionLOWER30,
     * and on these levels all-files access is requested first through addPermissionMemory11.
     */
    private static final String[] permissionLOWER31 = {
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.WAKE_LOCK,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECEIVE_BOOT_COMPLETED,
    };
    /**
     * Used from S up to, but not including, TIRAMISU. The storage entries are left out, and on
     * these levels checkPermission first asks for all-files access through addPermissionMemory11.
     */
    private static final String[] permissionLOWER33 = {
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.WAKE_LOCK,
            Manifest.permission.RECEIVE_BOOT_COMPLETED
    };
    /**
     * Used from TIRAMISU onward and holds the same entries as permissionLOWER33.
     */
    private static final String[] permissionOverR33 = {
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.WAKE_LOCK,
            Manifest.permission.RECEIVE_BOOT_COMPLETED
    };
    /**
     * Request code for the runtime permission batch. onRequestPermissionsResult re-runs
     * checkPermission for this code and finishes the activity for every other code, except
     * MYPERMISSIONMANAGE while all-files access is held.
     */
    private static final int MYPERMISSION = 78;
    /**
     * Request code for the all-files access screen. CheckDataError also opens the date settings
     * with it, so returning from that screen enters onActivityResult through the same branch and
     * re-runs checkPermission.
     */
    private static final int MYPERMISSIONMANAGE = 2296;
    /**
     * Request code for the battery-optimization exemption screen. Its result is handled in
     * onActivityResult, which always re-runs checkPermission afterwards.
     */
    private static final int MYPERMISSIONBATTERY = 2297;
    /**
     * Denied grants, keyed by request code with a readable label as the value. handler refuses to
     * continue while this holds any entry, and permissionNotAccepted turns the entries into a log
     * line.
     */
    private final SparseArray<String> notAccepted = new SparseArray<>();
    /**
     * Assigned in handler before the worker thread starts. fixDatabaseOnLoad reads its backup
     * directory from it, so it must be set before GoToLogin runs.
     */
    private FileManagerController fileManagerController;
    /**
     * Singleton obtained in handler on the main thread. The worker thread, MoveToNext, GoToLogin,
     * checkCassiere, checkMenuUpdated and their callbacks all use it afterwards.
     */
    private DBHandler dbHandler;
    private AppCompatTextView txtSplash;
    private ImageView imgSplash, imgBack;
    /**
     * Counts checkPermission passes. The first 51 calls run normally, because counter is at most
     * 50 when tested, and the 52nd call shows errorPermission instead of reopening a prompt. This
     * bounds the loop of settings screens and permission dialogs.
     */
    private int counter = 0;
    /**
     * Loaded on the worker thread in handler, where null sends the device to ActivationActivity.
     * GoToLogin later replaces it with the activation read from DBLicenceHandler.
     */
    private ActivationObject activationObject;
    /**
     * Assigned on the worker thread in handler and read by GoToLogin, checkCassiere,
     * checkPowerSupply and loadNextPage. It may be null, and GoToLogin and checkCassiere test for
     * that.
     */
    private Configuration configuration;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Orientation follows the device model. Tablet models get reverse landscape, and the
        // others get portrait or landscape according to WycashModels.isPotrait.
        if (WycashModels.tabletView()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        } else {
            if (WycashModels.isPotrait()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }

        // requestWindowFeature has to run before setContentView, because the platform throws once
        // content has been added. The keep-screen-on and full-screen flags keep the splash visible
        // while the checks run.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // bindView must follow setContentView, because findViewById searches the layout inflated
        // here. The logo and status text are filled in right after.
        setContentView(R.layout.splash_layout);
        bindView();
        // The logo resource id comes from WycashController for this device, and the drawable is
        // resolved against the activity theme.
        imgSplash.setImageDrawable(getResources().getDrawable(WycashController.getDrawableLogo(SplashScreenActivity.this), getTheme()));
        // The status text depends on haveServiceFiscale: one message says services are starting,
        // the other that data integrity is being checked.
        txtSplash.setText(WycashModels.haveServiceFiscale() ? "Attendere. Avvio dei servizi in corso..." : "Verifica integrità dati in corso...");
        // A failure while loading printers is only logged, so startup still reaches the permission
        // checks.
        try {
            WycashController.loadPrinters(SplashScreenActivity.this);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }

        // Devices that fail wycashCanRun get the unauthorized-device message, and the app closes
        // when it is confirmed. Otherwise the permission loop starts here, and it is the only path
        // that reaches handler.
        if (WycashModels.wycashCanRun()) {
            checkPermission();
        } else {
            cantRunIt();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Resources and strings seen by this activity come from the configuration returned by
        // WycashController.updateConfigurationByDevice. It is applied here, before onCreate runs.
        super.attachBaseContext(newBase.createConfigurationContext(WycashController.updateConfigurationByDevice(newBase)));
    }

    /**
     * Associa la view alla classe
     */
    private void bindView() {
        // The casts match the widget types in splash_layout. imgBack is changed later in handler
        // for restaurant licences.
        txtSplash = (AppCompatTextView) findViewById(R.id.txtSplash);
        imgSplash = (ImageView) findViewById(R.id.imgSplash);
        imgBack = (ImageView) findViewById(R.id.imgBack);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both settings screens opened from checkPermission return here, and so does the date
        // settings screen from CheckDataError. Every handled branch calls checkPermission again,
        // so the loop either moves to its next step or prompts again.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MYPERMISSIONMANAGE) {
            // On Android 11 and later the grant state is read from
            // Environment.isExternalStorageManager. A refusal is recorded with a label, and
            // checkPermission still runs: addPermissionMemory11 then sees access missing and
            // reopens the screen until it is granted or the pass limit is reached.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    DebugLogger.getInstance().write("ACCPET ", "2296 ACCEPTTEND HANDLER");
                    checkPermission();
                } else {
                    notAccepted.append(requestCode, "Gestione memoria");
                    checkPermission();
                }
            } else {
                // Below Android 11 there is no all-files grant, so any entry for this code is
                // cleared. In the shown code this branch is reached only after CheckDataError
                // opened the date settings.
                notAccepted.delete(MYPERMISSIONMANAGE);
                checkPermission();
            }
        }

        // Re-reads the battery-optimization exemption once its settings screen has closed, updates
        // notAccepted and re-enters checkPermission.
        if (requestCode == MYPERMISSIONBATTERY) {
            PowerManager mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (!mPowerManager.isIgnoringBatteryOptimizations(getPackageName())) {
                notAccepted.append(MYPERMISSIONMANAGE, "Ottimizzazione batteria");
            } else {
                notAccepted.delete(MYPERMISSIONMANAGE);
            }
            checkPermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Result of the runtime permission batch. checkPermission tests every entry again and
        // requests the batch again if any is still missing. An exception during that pass closes
        // the activity.
        if (requestCode == MYPERMISSION) {
            try {
                checkPermission();
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                finish();
            }
        } else if (requestCode == MYPERMISSIONMANAGE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && Environment.isExternalStorageManager()) {
            DebugLogger.getInstance().write("ACCPET ", "2296 ACCEPTTEND HANDLER");
            // All-files access confirmed through this callback continues the loop in the same way
            // as onActivityResult.
            checkPermission();
        } else {
            // Any other request code, or MYPERMISSIONMANAGE without all-files access, closes the
            // splash screen.
            finish();
        }
    }

    private String permissionNotAccepted(String divisore) {
        // Builds the text in ascending key order, because SparseArray keeps its keys sorted. Each
        // label is trimmed, blank labels are skipped and the first letter is capitalized. For
        // example, "gestione memoria" under 2296 and a blank label under 2297 give just "Gestione
        // memoria", with no divider, since only one label remains.
        ArrayList<String> permes = new ArrayList<>(notAccepted.size());
        for (int i = 0; i < notAccepted.size(); i++) {
            String valore = notAccepted.valueAt(i).trim();
            if (!valore.isEmpty()) {
                permes.add(StringUtils.capitalize(valore));
            }
        }
        return TextUtils.join(divisore, permes);
    }

    /**
     * Handler controller aggiornamenti
     */
    private void handler() {
        // A recorded denial stops startup here. The labels are logged, and confirming the warning
        // closes the activity.
        if (notAccepted.size() > 0) {
            MainLogger.getInstance(SplashScreenActivity.this).writeLog("Permessi non accettati:" + permissionNotAccepted(","));

            MessageController.generateMessage(SplashScreenActivity.this, null,
                    DialogType.INFO, getResources().getString(R.string.warning),
                    getResources().getString(R.string.acceptPermission), v -> finish());
        } else {
            // The file controller and database handler are set on the main thread before the
            // worker thread starts, because the thread and its posted callbacks read these fields.
            fileManagerController = FileManagerController.getInstance(SplashScreenActivity.this);
            fileManagerController.getMainDir();
            MainLogger.getInstance(SplashScreenActivity.this).writeVersion(true);
            dbHandler = DBHandler.getInstance(SplashScreenActivity.this);
            // Loads the activation and configuration, cleans the database and waits, all off the
            // main thread. The image change and the navigation are posted through runOnUiThread
            // because views may only be touched on the main thread.
            Thread sp = new Thread(() -> {
                activationObject = WycashApplication.getAo(SplashScreenActivity.this);
                runOnUiThread(() -> {
                    // Restaurant licences replace the background image. This is posted to the UI
                    // thread while the worker continues.
                    if (activationObject != null && activationObject.isRistorazione()) {
                        imgBack.setImageDrawable(getResources().getDrawable(R.drawable.hospitality, null));
                    }
                });

                // Read here on the worker thread. GoToLogin and the later steps read it only after
                // the final runOnUiThread below has been posted, which happens after this
                // assignment.
                configuration = WycashApplication.getCf(SplashScreenActivity.this);

                // The cutoff passed is today minus seven days, formatted as an international date.
                // The comparison itself happens inside DBHandler.
                dbHandler.deleteMessaggiCamerieri(DateController.formatToInternationalData(DateController.todayAppendsDay(-7)));
                dbHandler.checkAndEreaseBookings();

                // Bookings are cleaned and every stored mutex is removed before any other screen
                // opens.
                dbHandler.removeMutextAll();

                try {
                    // A fixed 1200 ms pause keeps the splash visible after the database work. An
                    // interrupt only cuts the pause short and is logged.
                    Thread.sleep(1200);
                } catch (InterruptedException e) {
                    DebugLogger.getInstance().writeException(e);
                }

                runOnUiThread(() -> {
                    fileManagerController.getBackup();

                    // Without an activation the device goes to ActivationActivity and this screen
                    // finishes. The return keeps launchCheckActivation from running with a null
                    // object.
                    if (activationObject == null) {
                        startActivity(new Intent(SplashScreenActivity.this, ActivationActivity.class));
                        finish();
                        return;
                    }

                    launchCheckActivation(activationObject);
                });
            });
            sp.start();
        }
    }

    private void MoveToNext(int errore, UpdateAvailable update, boolean arrotondamento, Date dataOraRegTel) {
        // Callback from CheckActivationWorker. Codes 401 and 404 show an expired or disabled
        // licence message whose confirmation closes the app, and every other code continues.
        // arrotondamento and dataOraRegTel pass unchanged to GoToLogin and on to PrinterHasDL50.
        switch (errore) {
            case 401: {
                MessageController.generateMessage(SplashScreenActivity.this, null,
                        DialogType.WARNING, "La tua licenza è scaduta." +
                                "\n\nContatta il tuo rivenditore per il rinnovo.", v -> finish());
                break;
            }
            case 404: {
                MessageController.generateMessage(SplashScreenActivity.this, null,
                        DialogType.WARNING, "La tua licenza è disattivata." +
                                "\n\nContatta il tuo rivenditore per ottenere maggiori informazioni.", v -> finish());
                break;
            }
            default: {
                if (update != null) {
                    // An update is offered when getCustomerTypeUpdate is 0, or when no changelog
                    // row exists for its version. The row is written only on acceptance, so type 0
                    // is offered at every start, while any other type is offered at each start
                    // until it has been accepted once.
                    if (update.getCustomerTypeUpdate() == 0 || !dbHandler.existsChangelogByVersion(update)) {
                        UpdateConfirmDialog confirm = new UpdateConfirmDialog(SplashScreenActivity.this, update, false);
                        // The choice is read when the dialog is dismissed. Accepting stores the
                        // changelog row once and downloads the APK, whose completion callback
                        // calls GoToLogin. Declining goes straight to GoToLogin.
                        confirm.setOnDismissListener(dialog -> {
                            if (confirm.isDoUpdate()) {
                                if (!dbHandler.existsChangelogByVersion(update)) {
                                    dbHandler.newChangelog(update);
                                }
                                launcDowloadApkWorker(update, arrotondamento, dataOraRegTel);
                            } else {
                                GoToLogin(arrotondamento, dataOraRegTel);
                            }
                        });
                        confirm.show();
                    } else {
                        GoToLogin(arrotondamento, dataOraRegTel);
                    }
                } else {
                    GoToLogin(arrotondamento, dataOraRegTel);
                }
                break;
            }
        }
    }

    private void launchCheckActivation(ActivationObject ao) {
        // Runs the worker on AsyncTask's parallel thread pool instead of the serial default
        // executor, so it does not wait behind other tasks. Its result arrives in MoveToNext.
        new CheckActivationWorker(SplashScreenActivity.this, ao, this::MoveToNext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void launcDowloadApkWorker(UpdateAvailable update, boolean arrotondamento, Date dataOraRegTel) {
        // Uses plain execute, so the download runs on AsyncTask's serial executor. The callback
        // continues to GoToLogin with the flags received from MoveToNext.
        new DownloadAPKWorker(SplashScreenActivity.this, update.getFilename(),
                () -> GoToLogin(arrotondamento, dataOraRegTel)).execute();
    }

    private void GoToLogin(boolean arrotondamento, Date dataOraRegTel) {
        // The backup rename runs only while the REWRITE_BAKUP preference is false.
        // fixDatabaseOnLoad sets it to true once it finishes, so normally it runs once.
        if (!(boolean) Utils.LoadPreferences("REWRITE_BAKUP", SplashScreenActivity.this, "boolean")) {
            fixDatabaseOnLoad();
        }

        // The activation is re-read from the licence database, replacing the copy loaded in
        // handler, so the tier checks and service choices below use that copy.
        activationObject = DBLicenceHandler.getInstance(SplashScreenActivity.this).getActivation();

        // Tier and model must match. A lite activation continues only when checkModel accepts the
        // model or wycashType is 300 or -300, and a pro activation stops when wycashType is -300.
        // For example, lite on type 100 with another model shows the unauthorized message, while
        // pro on type 300 continues.
        if ((activationObject.isLite() && !activationObject.checkModel("Wycash800") &&
                300 != WycashModels.wycashType() &&
                -300 != WycashModels.wycashType()) ||
                (activationObject.isPro() && -300 == WycashModels.wycashType())) {
            cantRunIt();
            return;
        }

        // Each service is started only while its static alive flag is false, so a service already
        // marked alive is not started again.
        if (activationObject != null) {
            // TobaccoService and SyncService are skipped for lite activations. LocalBackupService
            // starts for every tier.
            if (!TobaccoService.isAlive && !activationObject.isLite()) {
                startService(new Intent(SplashScreenActivity.this, TobaccoService.class));
            }

            if (!SyncService.isAlive && !activationObject.isLite()) {
                startService(new Intent(SplashScreenActivity.this, SyncService.class));
            }

            if (!LocalBackupService.isAlive) {
                startService(new Intent(SplashScreenActivity.this, LocalBackupService.class));
            }

            // GloryService needs a configuration whose drawer is a GloryConfiguration, and
            // CheckWymoneyLicenceActivation must return true. The isAliveAllThread flag keeps it
            // from being started again.
            if (configuration != null && !GloryService.isAliveAllThread &&
                    configuration.getDrawer() instanceof GloryConfiguration && activationObject.CheckWymoneyLicenceActivation()) {
                startService(new Intent(SplashScreenActivity.this, GloryService.class));
            }

            // The remote backup service needs a positive getBackupRemoti count and
            // CheckWybackupLicenceActivation. When either is missing, or the service is already
            // alive, any pending REMOTEBACKUP error is removed from the errors to show.
            if (activationObject.getBackupRemoti() > 0 && activationObject.CheckWybackupLicenceActivation() && !RemoteBackupService.isAlive) {
                startService(new Intent(SplashScreenActivity.this, RemoteBackupService.class));
            } else {
                WycashController.removeIfPresentErrorToShow(SplashScreenActivity.this, ItemErrorService.TypeError.REMOTEBACKUP);
            }

            if (activationObject.isRistorazione() && !TabletService.isAlive) {
                startService(new Intent(SplashScreenActivity.this, TabletService.class));
            }

            // Database functions follow the tier. Non-pro activations lose the pro functions, then
            // lite and basic each apply their own update, and models where isWycash is false get
            // the aggiornaFunzioniWendy update.
            if (!activationObject.isPro()) {
                dbHandler.rimuoviFunzioniPro();
            }

            if (activationObject.isLite()) {
                dbHandler.aggiornaFunzioniLite();
            }

            if (activationObject.isBasic()) {
                dbHandler.aggiornaFunzioniBasic();
            }

            if (!WycashModels.isWycash()) {
                dbHandler.aggiornaFunzioniWendy();
            }
        }

        Utils.SavePreference("TEST_USB_COM", true, SplashScreenActivity.this);

        // Starts the dialog chain. Each later step is reached from a dismiss listener or a direct
        // call, so this method usually returns before the chain ends.
        PrinterHasDL50(activationObject, arrotondamento, dataOraRegTel);
    }

    @Override
    public void onPause() {
        // The printer service connection is dropped while the splash is paused and restored in
        // onResume. Both sides skip the call when getIstance returns null.
        if (ServiceCommunication.getIstance() != null) {
            ServiceCommunication.getIstance().disconnectService();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ServiceCommunication.getIstance() != null) {
            ServiceCommunication.getIstance().connectService();
        }
    }

    private void CheckDataError(ActivationObject ao, Date regTel) {
        // A non-null register date from CheckActivationWorker shows the date-mismatch dialog, and
        // the chain stops there: Chiudi closes the app, and Impostazioni opens the date settings.
        // With null the licence checks start.
        if (regTel != null) {
            ConfirmDialog confirmDialog = new ConfirmDialog(SplashScreenActivity.this, "Attenzione",
                    "La data del dispositivo è differente dalla data del registratore telematico e deve essere reimpostata." +
                            "\nClicca su IMPOSTAZIONI e inserisci la data e ora." +
                            "\n\nData Registratore Telematico: " +
                            DateController.getInstance(SplashScreenActivity.this).getCurrentPattern().format(regTel));
            confirmDialog.setNegativeButton("Chiudi", v -> {
                finish();
            });
            confirmDialog.setPositiveButton("Impostazioni", v -> {
                // The date settings screen is opened with MYPERMISSIONMANAGE, so its result goes
                // through onActivityResult to checkPermission. When everything is still granted,
                // that pass reaches handler and runs the whole startup again.
                startActivityForResult(new Intent(Settings.ACTION_DATE_SETTINGS), MYPERMISSIONMANAGE);
            });
            confirmDialog.show();
        } else {
            CheckLicenceWymoneyDialog(ao);
        }
    }

    private void PrinterHasDL50(ActivationObject ao, boolean arrotondamento, Date regTel) {
        // When rounding is active, the warning is shown first and CheckDataError runs once it is
        // dismissed. Otherwise CheckDataError runs at once.
        if (arrotondamento) {
            CustomDialog d = new CustomDialog(SplashScreenActivity.this, "Attenzione", getString(R.string.arrotondamentoActive), DialogType.WARNING);
            d.setOnDismissListener(dialog -> CheckDataError(ao, regTel));
            d.show();
        } else {
            CheckDataError(ao, regTel);
        }
    }

    private void CheckLicenceFatturaDialog(ActivationObject ao) {
        try {
            // Skipped for a null activation, for getFatturaTipo equal to 3 and for a missing or
            // blank end date. Unlike most module checks there is no lite test here. The next step
            // is always CheckLicenceWycashDialog.
            if (ao != null && ao.getFatturaTipo() != 3 && (ao.getEndDateFatture() != null && !ao.getEndDateFatture().trim().isEmpty())) {
                Date todayDate = DateController.getInternationalPatternData().parse(DateController.internTodayDate());
                long diff = DateController.getInternationalPatternData().parse(ao.getEndDateFatture()).getTime() - todayDate.getTime();
                // TimeUnit.DAYS.convert truncates toward zero. An end date ten days after today
                // gives 10, and a gap one hour short of ten days gives 9.
                long days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);

                String nomeContratto;

                // A getFatturaTipoNoCheck of 1 selects the first contract name, and any other
                // value selects the second.
                if (ao.getFatturaTipoNoCheck() == 1) {
                    nomeContratto = "Il contratto di FatturaConMe";
                } else {
                    nomeContratto = "Il contratto di FatturaOnClick";
                }

                // From 0 to 30 days left, the warning appears only where isWycash holds, and the
                // chain continues when it is dismissed. More days, or other models, continue at
                // once.
                if (days >= 0) {
                    if (days <= 30 && WycashModels.isWycash()) {
                        CustomDialog customDialog = new CustomDialog(SplashScreenActivity.this, "Attenzione", nomeContratto + " scadrà tra " + days +
                                " giorni." +
                                "\nTi ricordiamo che se non effettui il rinnovo,non potrai piu' inviare e ricevere fatture elettroniche." +
                                "\n\nContatta il tuo rivenditore per il rinnovo.", DialogType.WARNING);
                        customDialog.setOnDismissListener(dialog -> {
                            CheckLicenceWycashDialog(ao);
                        });
                        customDialog.show();
                    } else {
                        CheckLicenceWycashDialog(ao);
                    }
                } else {
                    // A negative count means expired. The notice is skipped once letto_fatture is
                    // true, and dismissal saves the dialog's getCheckActive value under that key.
                    boolean letto = (boolean) Utils.LoadPreferences("letto_fatture", SplashScreenActivity.this, "boolean");
                    if (!letto) {
                        String scritta;
                        if (ao.getFatturaTipoNoCheck() == 1) {
                            scritta = "Il contratto di FatturaConMe è scaduto";
                        } else {
                            scritta = "Il contratto di FatturaOnClick è scaduto";
                        }
                        CustomDialog customDialog = new CustomDialog(SplashScreenActivity.this, "Attenzione", scritta +
                                ".\nTi ricordiamo che se non effettui il rinnovo,non potrai piu' inviare e ricevere fatture elettroniche." +
                                "\n\nContatta il tuo rivenditore per il rinnovo.", DialogType.WARNING, true);
                        customDialog.setOnDismissListener(dialog -> {
                            Utils.SavePreference("letto_fatture", customDialog.getCheckActive(), SplashScreenActivity.this);
                            CheckLicenceWycashDialog(ao);
                        });
                        customDialog.show();
                    } else {
                        CheckLicenceWycashDialog(ao);
                    }
                }
            } else {
                CheckLicenceWycashDialog(ao);
            }
        } catch (Exception e) {
            // Exceptions here, including a date that fails to parse, are only written to the debug
            // log, so no later step of the chain runs.
            DebugLogger.getInstance().writeException(e);
        }
    }

    private void CheckLicenceWyfidelityDialog(ActivationObject ao) {
        try {
            // Skipped for null or lite activations and for a missing or blank end date. The next
            // step is always CheckLicenceFatturaDialog, either on dismissal or at once.
            if (ao != null && !ao.isLite() && (ao.getEndDateWyfidelity() != null && !ao.getEndDateWyfidelity().trim().isEmpty())) {
                Date todayDate = DateController.getInternationalPatternData().parse(DateController.internTodayDate());
                long diff = DateController.getInternationalPatternData().parse(ao.getEndDateWyfidelity()).getTime() - todayDate.getTime();
                long days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                // The day count is the parsed end date minus today, both read with the
                // international pattern and truncated to whole days. Zero means the licence ends
                // today and still counts as valid.
                if (days >= 0) {
                    if (days <= 30 && WycashModels.isWycash()) {
                        CustomDialog customDialog = new CustomDialog(SplashScreenActivity.this, "Attenzione", "La tua licenza Wyfidelity " +
                                "relativà alla fidelity scadrà tra " + days + " giorni." +
                                "\nTi ricordiamo che se non effettui il rinnovo,non potrai piu' utilizzare le modifiche riguardanti le fidelity." +
                                "\n\nContatta il tuo rivenditore per il rinnovo.", DialogType.WARNING);
                        customDialog.setOnDismissListener(dialog -> {
                            CheckLicenceFatturaDialog(ao);
                        });
                        customDialog.show();
                    } else {
                        CheckLicenceFatturaDialog(ao);
                    }
                } else {
                    // Expired licences show a notice with a check state. Its getCheckActive value
                    // is saved under letto_wyfidelity on dismissal, and while that key reads true
                    // later starts skip the notice.
                    boolean letto = (boolean) Utils.LoadPreferences("letto_wyfidelity", SplashScreenActivity.this, "boolean");
                    if (!letto) {
                        CustomDialog customDialog = new CustomDialog(SplashScreenActivity.this, "Attenzione", "La tua licenza Wyfidelity relativà " +
                                "alla fidelity è scaduta. " +
                                "Ti ricordiamo che se non effettui il rinnovo,non potrai piu' utilizzare le modifiche riguardanti le fidelity." +
                                "\n\nContatta il tuo rivenditore per il rinnovo.", DialogType.WARNING, true);
                        customDialog.setOnDismissListener(dialog -> {
                            Utils.SavePreference("letto_wyfidelity", customDialog.getCheckActive(), SplashScreenActivity.this);
                            CheckLicenceFatturaDialog(ao);
                        });
                        customDialog.show();
                    } else {
                        CheckLicenceFatturaDialog(ao);
                    }
                }
            } else {
                CheckLicenceFatturaDialog(ao);
            }
        } catch (Exception e) {
            // Parse failures and other exceptions go to catchError, which may restore the
            // temporary database or close the app.
            catchError(e);
        }
    }

    private void CheckLicenceWypayDialog(ActivationObject ao) {
        try {
            // Skipped for null or lite activations and for a missing or blank end date. The next
            // step is always CheckLicenceWyfidelityDialog.
            if (ao != null && !ao.isLite() && (ao.getEndDateWypay() != null && !ao.getEndDateWypay().trim().isEmpty())) {
                Date todayDate = DateController.getInternationalPatternData().parse(DateController.internTodayDate());
                long diff = DateController.getInternationalPatternData().parse(ao.getEndDateWypay()).getTime() - todayDate.getTime();
                long days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                if (days >= 0) {
                    // The 30-day warning appears only for models where isWycash holds. For
                    // example, 12 days left shows it, and 31 days goes straight on.
                    if (days <= 30 && WycashModels.isWycash()) {
                        CustomDialog customDialog = new CustomDialog(SplashScreenActivity.this, "Attenzione", "La tua licenza Wypay" +
                                " relativa ai pagamenti elettronici scadrà tra " + days + " giorni." +
                                "\nTi ricordiamo che se non effettui il rinnovo,non potrai piu' utilizzare i pagamenti a mezzo POS Bancario." +
                                "\n\nContatta il tuo rivenditore per il rinnovo.", DialogType.WARNING);
                        customDialog.setOnDismissListener(dialog -> {
                            CheckLicenceWyfidelityDialog(ao);
                        });
                        customDialog.show();
                    } else {
                        CheckLicenceWyfidelityDialog(ao);
                    }
                } else {
                    // The expired notice is controlled by letto_wypay, which is saved from the
                    // dialog's check state when it is dismissed.
                    boolean letto = (boolean) Utils.LoadPreferences("letto_wypay", SplashScreenActivity.this, "boolean");
                    if (!letto) {
                        CustomDialog customDialog = new CustomDialog(SplashScreenActivity.this, "Attenzione", "La tua licenza Wypay relativa " +
                                "ai pagamenti elettronici è scaduta. " +
                                "Ti ricordiamo che se non effettui il rinnovo,non potrai piu' utilizzare i pagamenti a mezzo POS Bancario." +
                                "\n\nContatta il tuo rivenditore per il rinnovo.", DialogType.WARNING, true);
                        customDialog.setOnDismissListener(dialog -> {
                            Utils.SavePreference("letto_wypay", customDialog.getCheckActive(), SplashScreenActivity.this);
                            CheckLicenceWyfidelityDialog(ao);
                        });
                        customDialog.show();
                    } else {
                        CheckLicenceWyfidelityDialog(ao);
                    }
                }
            } else {
                CheckLicenceWyfidelityDialog(ao);
            }
        } catch (Exception e) {
            catchError(e);
        }
    }

    private void CheckLicenceWybackupDialog(ActivationObject ao) {
        try {
            // This check has no lite test, so lite activations with an end date are checked too.
            // The next step is always CheckLicenceWypayDialog.
            if (ao != null && (ao.getEndDateWybackup() != null && !ao.getEndDateWybackup().trim().isEmpty())) {
                Date todayDate = DateController.getInternationalPatternData().parse(DateController.internTodayDate());
                long diff = DateController.getInternationalPatternData().parse(ao.getEndDateWybackup()).getTime() - todayDate.getTime();
                long days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                // Same day arithmetic as the other modules: an end date three days ahead gives 3
                // and shows the warning on models where isWycash holds.
                if (days >= 0) {
                    if (days <= 30 && WycashModels.isWycash()) {
                        CustomDialog customDialog = new CustomDialog(SplashScreenActivity.this, "Attenzione", "La tua licenza Wybackup" +
                                " relativa ai backup remoti scadrà tra " + days + " giorni." +
                                "\nTi ricordiamo che se non effettui il rinnovo,i backup remoti non saranno effettuati." +
                                "\n\nContatta il tuo rivenditore per il rinnovo.", DialogType.WARNING);
                        customDialog.setOnDismissListener(dialog -> {
                            CheckLicenceWypayDialog(ao);
                        });
                        customDialog.show();
                    } else {
                        CheckLicenceWypayDialog(ao);
                    }
                } else {
                    // The expired notice is controlled by letto_wybackup, which is saved from the
                    // dialog's check state when it is dismissed.
                    boolean letto = (boolean) Utils.LoadPreferences("letto_wybackup", SplashScreenActivity.this, "boolean");
                    if (!letto) {
                        CustomDialog customDialog = new CustomDialog(SplashScreenActivity.this, "Attenzione", "La tua licenza Wybackup relativa " +
                                "ai backup remoti è scaduta. " +
                                "Ti ricordiamo che se non effettui il rinnovo,i backup remoti non saranno effettuati." +
                                "\n\nContatta il tuo rivenditore per il rinnovo.", DialogType.WARNING, true);
                        customDialog.setOnDismissListener(dialog -> {
                            Utils.SavePreference("letto_wybackup", customDialog.getCheckActive(), SplashScreenActivity.this);
                            CheckLicenceWypayDialog(ao);
                        });
                        customDialog.show();
                    } else {
                        CheckLicenceWypayDialog(ao);
                    }
                }
            } else {
                CheckLicenceWypayDialog(ao);
            }
        } catch (Exception e) {
            catchError(e);
        }
    }

    private void CheckLicenceWymoneyDialog(ActivationObject ao) {
        try {
            // First module check, called from CheckDataError. Null or lite activations and a
            // missing or blank end date skip straight to CheckLicenceWycloudDialog, which follows
            // in every branch.
            if (ao != null && !ao.isLite() && (ao.getEndDateWymoney() != null && !ao.getEndDateWymoney().trim().isEmpty())) {
                Date todayDate = DateController.getInternationalPatternData().parse(DateController.internTodayDate());
                long diff = DateController.getInternationalPatternData().parse(ao.getEndDateWymoney()).getTime() - todayDate.getTime();
                long days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                // Zero or more days means the licence is still valid. The 30-day warning is
                // limited to models where isWycash holds, and every other case moves on without a
                // dialog.
                if (days >= 0) {
                    if (days <= 30 && WycashModels.isWycash()) {
                        CustomDialog customDialog = new CustomDialog(SplashScreenActivity.this, "Attenzione", "La tua licenza Wymoney " +
                                "scadrà tra " + days + " giorni." +
                                "\nTi ricordiamo che se non effettui il rinnovo,non potrai piu' utilizzare il cassetto automatico." +
                                "\n\nContatta il tuo rivenditore per il rinnovo.", DialogType.WARNING);
                        customDialog.setOnDismissListener(dialog -> {
                            CheckLicenceWycloudDialog(ao);
                        });
                        customDialog.show();
                    } else {
                        CheckLicenceWycloudDialog(ao);
                    }
                } else {
                    // Expired licences show the notice until letto_wymoney reads true. That key
                    // takes the dialog's getCheckActive value on dismissal, so the notice can be
                    // silenced for later starts.
                    boolean letto = (boolean) Utils.LoadPreferences("letto_wymoney", SplashScreenActivity.this, "boolean");
                    if (!letto) {
                        CustomDialog customDialog = new CustomDialog(SplashScreenActivity.this, "Attenzione", "La tua licenza Wymoney è scaduta. " +
                                "Ti ricordiamo che se non effettui il rinnovo,non potrai piu' utilizzare il cassetto automatico." +
                                "\n\nContatta il tuo rivenditore per il rinnovo.", DialogType.WARNING, true);
                        customDialog.setOnDismissListener(dialog -> {
                            Utils.SavePreference("letto_wymoney", customDialog.getCheckActive(), SplashScreenActivity.this);
                            CheckLicenceWycloudDialog(ao);
                        });
                        customDialog.show();
                    } else {
                        CheckLicenceWycloudDialog(ao);
                    }
                }
            } else {
                CheckLicenceWycloudDialog(ao);
            }
        } catch (Exception e) {
            catchError(e);
        }
    }

    private void CheckLicenceWydeliveryDialog(ActivationObject ao) {
        try {
            // Skipped for null or lite activations and for a missing or blank end date. The next
            // step is always CheckLicenceWyKioskDialog.
            if (ao != null && !ao.isLite() && (ao.getEndDateWydelivery() != null && !ao.getEndDateWydelivery().trim().isEmpty())) {
                Date todayDate = DateController.getInternationalPatternData().parse(DateController.internTodayDate());
                long diff = DateController.getInternationalPatternData().parse(ao.getEndDateWydelivery()).getTime() - todayDate.getTime();
                long days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                // Example: an end date 30 days ahead gives 30, which still shows the warning on
                // models where isWycash holds, while 31 does not.
                if (days >= 0) {
                    if (days <= 30 && WycashModels.isWycash()) {
                        CustomDialog customDialog = new CustomDialog(SplashScreenActivity.this, "Attenzione", "La tua licenza Wydelivery" +
                                " scadrà tra " + days + " giorni." +
                                "\nTi ricordiamo che se non effettui il rinnovo,non riceverai gli ordini dai tuoi clienti." +
                                "\n\nContatta il tuo rivenditore per il rinnovo.", DialogType.WARNING);
                        customDialog.setOnDismissListener(dialog -> {
                            CheckLicenceWyKioskDialog(ao);
                        });
                        customDialog.show();
                    } else {
                        CheckLicenceWyKioskDialog(ao);
                    }
                } else {
                    // The expired notice is controlled by letto_wydelivery, which is saved from
                    // the dialog's check state when it is dismissed.
                    boolean letto = (boolean) Utils.LoadPreferences("letto_wydelivery", SplashScreenActivity.this, "boolean");
                    if (!letto) {
                        CustomDialog customDialog = new CustomDialog(SplashScreenActivity.this, "Attenzione", "La tua licenza Wydelivery è scaduta. " +
                                "Ti ricordiamo che se non effettui il rinnovo,non riceverai gli ordini dai tuoi clienti." +
                                "\n\nContatta il tuo rivenditore per il rinnovo.", DialogType.WARNING, true);
                        customDialog.setOnDismissListener(dialog -> {
                            Utils.SavePreference("letto_wydelivery", customDialog.getCheckActive(), SplashScreenActivity.this);
                            CheckLicenceWyKioskDialog(ao);
                        });
                        customDialog.show();
                    } else {
                        CheckLicenceWyKioskDialog(ao);
                    }
                }
            } else {
                CheckLicenceWyKioskDialog(ao);
            }
        } catch (Exception e) {
            catchError(e);
        }
    }

    private void CheckLicenceWyKioskDialog(ActivationObject ao) {
        try {
            // Skipped for null or lite activations and for a missing or blank end date. The next
            // step is always CheckLicenceWybackupDialog.
            if (ao != null && !ao.isLite() && (ao.getEndDateWykiosk() != null && !ao.getEndDateWykiosk().trim().isEmpty())) {
                Date todayDate = DateController.getInternationalPatternData().parse(DateController.internTodayDate());
                long diff = DateController.getInternationalPatternData().parse(ao.getEndDateWykiosk()).getTime() - todayDate.getTime();
                long days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                if (days >= 0) {
                    if (days <= 30 && WycashModels.isWycash()) {
                        CustomDialog customDialog = new CustomDialog(SplashScreenActivity.this, "Attenzione", "La tua licenza WyKiosk" +
                                " scadrà tra " + days + " giorni." +
                                "\nTi ricordiamo che se non effettui il rinnovo,non potrai utilizzare i kiosk" +
                                "\n\nContatta il tuo rivenditore per il rinnovo.", DialogType.WARNING);
                        customDialog.setOnDismissListener(dialog -> {
                            CheckLicenceWybackupDialog(ao);
                        });
                        customDialog.show();
                    } else {
                        CheckLicenceWybackupDialog(ao);
                    }
                } else {
                    // The expired notice is controlled by letto_wykiosk, which is saved from the
                    // dialog's check state when it is dismissed.
                    boolean letto = (boolean) Utils.LoadPreferences("letto_wykiosk", SplashScreenActivity.this, "boolean");
                    if (!letto) {
                        CustomDialog customDialog = new CustomDialog(SplashScreenActivity.this, "Attenzione", "La tua licenza WyKiosk è scaduta. " +
                                "Ti ricordiamo che se non effettui il rinnovo,non potrai utilizzare i kiosk." +
                                "\n\nContatta il tuo rivenditore per il rinnovo.", DialogType.WARNING, true);
                        customDialog.setOnDismissListener(dialog -> {
                            Utils.SavePreference("letto_wykiosk", customDialog.getCheckActive(), SplashScreenActivity.this);
                            CheckLicenceWybackupDialog(ao);
                        });
                        customDialog.show();
                    } else {
                        CheckLicenceWybackupDialog(ao);
                    }
                }
            } else {
                CheckLicenceWybackupDialog(ao);
            }
        } catch (Exception e) {
            catchError(e);
        }
    }

    private void CheckLicenceWycloudDialog(ActivationObject ao) {
        try {
            // Skipped for null or lite activations and for a missing or blank end date. The next
            // step is always CheckLicenceWystatDialog.
            if (ao != null && !ao.isLite() && (ao.getEndDateWycloud() != null && !ao.getEndDateWycloud().trim().isEmpty())) {
                Date todayDate = DateController.getInternationalPatternData().parse(DateController.internTodayDate());
                long diff = DateController.getInternationalPatternData().parse(ao.getEndDateWycloud()).getTime() - todayDate.getTime();
                long days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                if (days >= 0) {
                    if (days <= 30 && WycashModels.isWycash()) {
                        CustomDialog customDialog = new CustomDialog(SplashScreenActivity.this, "Attenzione", "La tua licenza salesportal.example" +
                                " scadrà tra " + days + " giorni." +
                                "\nTi ricordiamo che se non effettui il rinnovo,il venduto non verrà sincronizzato con salesportal.example e non potrai " +
                                "consultare le statistiche in tempo reale.\nWydelivery," +
                                "infine,verrà temporaneamente disattivato e non potrai " +
                                "ricevere gli ordini.\n\nContatta il tuo rivenditore per il rinnovo.", DialogType.WARNING);
                        customDialog.setOnDismissListener(dialog -> {
                            CheckLicenceWystatDialog(ao);
                        });
                        customDialog.show();
                    } else {
                        CheckLicenceWystatDialog(ao);
                    }
                } else {
                    // The expired notice is controlled by letto_wycloud, which is saved from the
                    // dialog's check state when it is dismissed.
                    boolean letto = (boolean) Utils.LoadPreferences("letto_wycloud", SplashScreenActivity.this, "boolean");
                    if (!letto) {
                        CustomDialog customDialog = new CustomDialog(SplashScreenActivity.this,
                                "Attenzione", "La tua licenza salesportal.example è scaduta. " +
                                "Ti ricordiamo che se non effettui il rinnovo,il venduto non verrà sincronizzato con" +
                                " salesportal.example e non potrai consultare le statistiche in tempo reale" +
                                ".\nWydelivery," +
                                "infine,verrà temporaneamente disattivato e non potrai ricevere gli ordini." +
                                "\n\nContatta il tuo rivenditore per il rinnovo.", DialogType.WARNING, true);
                        customDialog.setOnDismissListener(dialog -> {
                            Utils.SavePreference("letto_wycloud", customDialog.getCheckActive(), SplashScreenActivity.this);
                            CheckLicenceWystatDialog(ao);
                        });
                        customDialog.show();
                    } else {
                        CheckLicenceWystatDialog(ao);
                    }
                }
            } else {
                CheckLicenceWystatDialog(ao);
            }
        } catch (Exception e) {
            catchError(e);
        }
    }

    private void CheckLicenceWystatDialog(ActivationObject ao) {
        try {
            // Skipped for null or lite activations and for a missing or blank end date. The next
            // step is always CheckLicenceWydeliveryDialog.
            if (ao != null && !ao.isLite() && (ao.getEndDateWystat() != null && !ao.getEndDateWystat().trim().isEmpty())) {
                Date todayDate = DateController.getInternationalPatternData().parse(DateController.internTodayDate());
                long diff = DateController.getInternationalPatternData().parse(ao.getEndDateWystat()).getTime() - todayDate.getTime();
                long days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                if (days >= 0) {
                    if (days <= 30 && WycashModels.isWycash()) {
                        CustomDialog customDialog = new CustomDialog(SplashScreenActivity.this, "Attenzione", "La tua licenza Wystat" +
                                " scadrà tra " + days + " giorni." +
                                "\nTi ricordiamo che se non effettui il rinnovo,il venduto non verrà sincronizzato con salesportal.example e non potrai " +
                                "consultare le statistiche in tempo reale." +
                                "\n\nContatta il tuo rivenditore per il rinnovo.", DialogType.WARNING);
                        customDialog.setOnDismissListener(dialog -> {
                            CheckLicenceWydeliveryDialog(ao);
                        });
                        customDialog.show();
                    } else {
                        CheckLicenceWydeliveryDialog(ao);
                    }
                } else {
                    // The expired notice is controlled by letto_wystat, which is saved from the
                    // dialog's check state when it is dismissed.
                    boolean letto = (boolean) Utils.LoadPreferences("letto_wystat", SplashScreenActivity.this, "boolean");
                    if (!letto) {
                        CustomDialog customDialog = new CustomDialog(SplashScreenActivity.this, "Attenzione", "La tua licenza Wystat è scaduta. " +
                                "Ti ricordiamo che se non effettui il rinnovo,il venduto non verrà sincronizzato con" +
                                " salesportal.example e non potrai consultare le statistiche in tempo reale." +
                                "\n\nContatta il tuo rivenditore per il rinnovo.", DialogType.WARNING, true);
                        customDialog.setOnDismissListener(dialog -> {
                            Utils.SavePreference("letto_wystat", customDialog.getCheckActive(), SplashScreenActivity.this);
                            CheckLicenceWydeliveryDialog(ao);
                        });
                        customDialog.show();
                    } else {
                        CheckLicenceWydeliveryDialog(ao);
                    }
                }
            } else {
                CheckLicenceWydeliveryDialog(ao);
            }
        } catch (Exception e) {
            catchError(e);
        }
    }

    private void CheckLicenceWycashDialog(ActivationObject ao) {
        try {
            if (ao != null) {
                // A getTrial value of 2 shows the demo-licence notice and goes to checkCassiere on
                // dismissal without looking at the end date.
                if (ao.getTrial() == 2) {
                    CustomDialog customDialog = new CustomDialog(SplashScreenActivity.this, getString(R.string.demoLicence),
                            "Attenzione! La presente licenza software deve essere utilizzata solo ed esclusivamente " +
                                    "per scopi dimostrativi," +
                                    "non può essere venduta,noleggiata o ceduta. " +
                                    "Qualsiasi utilizzo diverso dall'uso esclusivamente dimostrativo è severamente vietato.",
                            DialogType.WARNING);
                    customDialog.setOnDismissListener(dialog -> checkCassiere(configuration, ao));
                    customDialog.show();
                } else {
                    if (ao.getEndDate() != null && !ao.getEndDate().trim().isEmpty()) {
                        Date todayDate = DateController.getInternationalPatternData().parse(DateController.internTodayDate());
                        // Reads the end date through getEndDateFormat instead of parsing the
                        // string, then counts and truncates days the same way as the module
                        // checks.
                        long diff = ao.getEndDateFormat().getTime() - todayDate.getTime();
                        long days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                        if (days >= 0) {
                            if (days <= 30 && WycashModels.isWycash()) {
                                CustomDialog customDialog = new CustomDialog(SplashScreenActivity.this, "Attenzione", getString(R.string.licenceExpireIn, days), DialogType.WARNING);
                                customDialog.setOnDismissListener(dialog -> checkCassiere(configuration, ao));
                                customDialog.show();
                            } else {
                                checkCassiere(configuration, ao);
                            }
                        } else {
                            // Unlike the module checks, an expired main licence has no preference
                            // to silence it, and dismissing the notice closes the app.
                            CustomDialog customDialog = new CustomDialog(SplashScreenActivity.this, "Attenzione", getString(R.string.licenceExpired), DialogType.WARNING);
                            customDialog.setOnDismissListener(dialog -> finish());
                            customDialog.show();
                        }
                    }
                }
            }
        } catch (Exception e) {
            catchError(e);
        }
    }

    private void catchError(Exception e) {
        MainLogger.getInstance(SplashScreenActivity.this).writeLog("Splash screen errore avvio - " + e.getMessage());
        // error_in_ripristino defaults to 0 when unset. A value of 1 selects the restore path, and
        // loadNextPage resets it to 0 once startup succeeds.
        Boolean isRipristino = ((int) Utils.LoadPreferences("error_in_ripristino",
                SplashScreenActivity.this, "int", 0)) == 1;
        CustomDialog d;
        if (isRipristino) {
            MainLogger.getInstance(SplashScreenActivity.this).writeLog("Splash screen - Si procede al ripristino del database precedente");
            d = new CustomDialog(SplashScreenActivity.this, "Attenzione",
                    "Si è verificato un errore durante il ripristino dei dati!.\n" +
                            "Backup dati non ripristinato.", DialogType.ERROR);
            // After dismissal the temporary database is restored, a fresh SplashScreenActivity is
            // started and this one finishes, so startup runs again from onCreate.
            d.setOnDismissListener(dialog -> {
                WycashController.ripristinaTmpDb(SplashScreenActivity.this);
                Intent intentReload = new Intent(SplashScreenActivity.this, SplashScreenActivity.class);
                startActivity(intentReload);
                finish();
            });
        } else {
            MainLogger.getInstance(SplashScreenActivity.this).writeLog("Splash screen - App verrà chiusa");
            d = new CustomDialog(SplashScreenActivity.this, "Attenzione",
                    "Si è verificata una eccezione grave " + e.getMessage() + ".\n" +
                            "L'applicazione verrà chiusa!", DialogType.ERROR);
            // Without the restore flag, dismissing the error calls finishAffinity, which finishes
            // every activity of this task below and including this one.
            d.setOnDismissListener(dialog -> finishAffinity());
        }
        d.show();
    }

    /**
     * Avvia la sessione del cassetto automatico e verifica lo spazio disponibile
     */
    private void checkCassiere(Configuration configuration, ActivationObject ao) {
        // The cashier list is read once here and carried through checkPowerSupply and
        // checkMenuUpdated to loadNextPage.
        ArrayList<Cassiere> cassieres = dbHandler.getCassieri();
        // The drawer session needs a configuration with a drawer and
        // CheckWymoneyLicenceActivation. The worker runs on the thread pool, so the steps below do
        // not wait for it.
        if (configuration != null && configuration.getDrawer() != null && ao.CheckWymoneyLicenceActivation()) {
            switch (configuration.getDrawer().getModelloCassetto()) {
                // Both Glory models share one path, the CashMatic model has its own, and any other
                // model starts nothing.
                case GLORY_CI10:
                case GLORY_CI5: {
                    new OpenSessionLoginGlory(SplashScreenActivity.this,
                            (GloryConfiguration) configuration.getDrawer())
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                }
                case CASHMATIC: {
                    new SyncCashMatic(this, (CashMaticConfiguration) configuration.getDrawer())
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                }
                default:
                    break;
            }
        }
        // Insufficient space only warns. checkPowerSupply runs after the dialog is dismissed, or
        // at once when space is enough.
        if (!WycashController.checkNecessarySpace()) {
            final CustomDialog dialog = new CustomDialog(SplashScreenActivity.this);
            dialog.setTitle(R.string.warning);
            dialog.setSubtitle(R.string.backuhandlerNoSpace);
            dialog.setType(DialogType.WARNING);
            dialog.setOnDismissListener(dialog1 -> checkPowerSupply(configuration, cassieres));
            dialog.show();
        } else {
            checkPowerSupply(configuration, cassieres);
        }
    }

    void checkPowerSupply(Configuration configuration, ArrayList<Cassiere> cassieres) {
        // Only the WYCASH_50_500 model type uses the power supply service and the connection
        // check. Every other model goes straight to checkMenuUpdated.
        if (WycashModels.wycashType() == WycashModels.WYCASH_50_500) {
            if (!PowerSupplyService.isAlive) {
                startService(new Intent(SplashScreenActivity.this, PowerSupplyService.class));
            }

            // A missing power supply connection shows a warning with a close button, and the chain
            // continues to checkMenuUpdated on dismissal.
            if (!PowerSupplyController.checkPowerSupplyConnect(SplashScreenActivity.this)) {
                CustomDialog dialog = new CustomDialog(SplashScreenActivity.this);
                dialog.setTitle(R.string.warning);
                dialog.setSubtitle(R.string.powerSupplyError);
                dialog.setType(DialogType.WARNING);
                dialog.showCloseFrontButton(true);
                dialog.setOnDismissListener(dialog1 -> checkMenuUpdated(configuration, cassieres));
                dialog.show();
            } else {
                checkMenuUpdated(configuration, cassieres);
            }
        } else {
            checkMenuUpdated(configuration, cassieres);
        }
    }

    private void checkMenuUpdated(Configuration configuration, ArrayList<Cassiere> cassieres) {
        // The activation is read again from DBLicenceHandler. Restaurant licences with products
        // flagged as not updated see a notice, and loadNextPage runs from its listener.
        if (DBLicenceHandler.getInstance(SplashScreenActivity.this).getActivation().isRistorazione()) {
            if (dbHandler.isPresentProductNotUpdated()) {
                MessageController.generateMessage(SplashScreenActivity.this, null,
                        DialogType.WARNING, getString(R.string.newMenuGest), v -> {
                            loadNextPage(configuration, cassieres);
                        });
            } else {
                loadNextPage(configuration, cassieres);
            }
        } else {
            loadNextPage(configuration, cassieres);
        }
    }

    void fixDatabaseOnLoad() {
        try {
            // Works in the directory returned by getBackup. A missing directory, or a listing that
            // returns null, leaves REWRITE_BAKUP false, so the next start tries again.
            File fDir = new File(fileManagerController.getBackup());
            if (fDir.exists()) {
                File[] list = fDir.listFiles();
                if (list != null) {
                    ArrayList<File> raw = new ArrayList<>(Arrays.asList(list));
                    ArrayList<File> filesAccepted = new ArrayList<>();
                    String prefix = getString(R.string.dbBackup);
                    // Only names made of the dbBackup string, a run of digits, an underscore,
                    // another run of digits and the sqlite ending are handled. Other files in the
                    // directory are left alone.
                    Pattern p = Pattern.compile(prefix + "([0-9]+)_([0-9]+).sqlite");
                    ArrayList<File> filteredFiles = new ArrayList<>(Collections2.filter(raw, o -> p.matcher(o.getName()).matches()));
                    // The sort is descending by modification time, so the loop below keeps the six
                    // files with the newest timestamps.
                    Collections.sort(filteredFiles, (o1, o2) -> Long.compare(o2.lastModified(), o1.lastModified()));
                    int count = 0;
                    for (File toMove : filteredFiles) {
                        // With 8 matching files, the 6 newest are kept and the other 2 are deleted
                        // in the next loop. With 6 or fewer, nothing is deleted.
                        if (count >= 6) break;
                        filesAccepted.add(toMove);
                        count++;
                    }

                    // Matching files outside the kept six are deleted. With eight matches, the two
                    // with the oldest modification times go.
                    for (File archive : filteredFiles) {
                        if (!filesAccepted.contains(archive)) {
                            archive.delete();
                        }
                    }

                    // Reversing puts the oldest kept file first, so the files are numbered from 1
                    // for the oldest to N for the newest. With six kept, the newest becomes the
                    // name ending in 6.
                    Collections.reverse(filesAccepted);
                    count = 0;
                    for (File archive : filesAccepted) {
                        count++;
                        // Targets are built as the backup path, then the prefix, the counter and
                        // the extension. An existing file at the target name is deleted first so
                        // the rename does not collide with it.
                        File file_for_rename = new File(fileManagerController.getBackup() + prefix + count + ".sqlite");
                        if (file_for_rename.exists())
                            file_for_rename.delete();
                        archive.renameTo(file_for_rename);
                    }
                    // LAST_BACKUP_SAVE receives the number of files renamed, which is 0 when
                    // nothing matched. Setting REWRITE_BAKUP to true stops this method from
                    // running at later starts.
                    Utils.SavePreference("LAST_BACKUP_SAVE", count, SplashScreenActivity.this);
                    Utils.SavePreference("REWRITE_BAKUP", true, SplashScreenActivity.this);
                }
            }
        } catch (Exception e) {
            // An exception is logged with its stack trace and leaves REWRITE_BAKUP unchanged, so
            // the next start runs the rename again.
            MainLogger.getInstance(SplashScreenActivity.this).writeLog("ERROR ON SAVE BACKUP - " + e.getMessage() + " - " + Arrays.toString(e.getStackTrace()));
            DebugLogger.getInstance().writeException(e);
        }
    }

    private void loadNextPage(Configuration configuration, ArrayList<Cassiere> cassieres) {
        try {
            Intent mainIntent;
            // A single cashier with a blank password skips the login screen and is passed
            // directly. Any other count, including zero, opens LoginActivity.
            if (cassieres.size() == 1 && cassieres.get(0).getPassword().trim().isEmpty()) {
                Cassiere cassiere = cassieres.get(0);
                MainLogger.getInstance(SplashScreenActivity.this).writeLog("OPERATORE " + cassiere.getNominativo() + " LOGGATO ");
                // Configurations with a non-zero restaurant start type on non-retail activations
                // open the room management screen without an active register. Otherwise a counter
                // table from Tavolo.createBanco is opened.
                if (configuration.getTipoAvvioRistorazione() != 0 && !DBLicenceHandler.getInstance(SplashScreenActivity.this).getActivation().isRetail()) {
                    mainIntent = new Intent(SplashScreenActivity.this, GestioneSaleActivity.class);
                    mainIntent.putExtra("CASH_REGISTER_IS_ACTIVE", false);
                } else {
                    Tavolo tavoloObj = Tavolo.createBanco();
                    mainIntent = new Intent(SplashScreenActivity.this, TavoloActivity.class);
                    mainIntent.putExtra("SRZ_OBJ_TAVOLO", tavoloObj);
                }
                mainIntent.putExtra("SRZ_OBJ_CASSIERE", cassiere);
            } else {
                mainIntent = new Intent(SplashScreenActivity.this, LoginActivity.class);
            }
            // Startup has succeeded at this point. The restore flag read by catchError is reset to
            // 0 and the temporary database is removed before the next screen starts and this one
            // finishes.
            Utils.SavePreference("error_in_ripristino", 0, SplashScreenActivity.this);
            WycashController.removeTempDb(SplashScreenActivity.this);
            startActivity(mainIntent);
            finish();
        } catch (Exception e) {
            catchError(e);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshUIEvent event) {
        try {
            JSONObject json = new JSONObject(event.getMessage());
            int action = json.getInt("Action"), MSG_CHECK;
            // Only the two no-backup actions are handled: 22 marks the database backup case and 23
            // the image backup case. Any other action returns without showing anything.
            switch (action) {
                case Parameters.ACTION_EVENT_BUS_NO_BACKUP:
                    MSG_CHECK = 22;
                    break;
                case Parameters.ACTION_EVENT_BUS_NO_BACKUP_IMG:
                    MSG_CHECK = 23;
                    break;
                default:
                    return;
            }
            View anchor = getWindow().getDecorView().getRootView();
            String messageToCheck;
            if (MSG_CHECK == 23) {
                messageToCheck = getResources().getString(R.string.backupImghandlerNoSpace);
            } else {
                messageToCheck = getResources().getString(R.string.backuhandlerNoSpace);
            }

            // The popup is anchored to the root of the decor view at bottom centre with a 5-pixel
            // offset. A message that is not valid JSON is only logged.
            CustomPopupWindow popUp = new CustomPopupWindow(SplashScreenActivity.this, "Attenzione",
                    messageToCheck, 0,
                    DialogType.ERROR);
            popUp.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 5, 5);
        } catch (JSONException e) {
            DebugLogger.getInstance().writeException(e);
        }
    }

    /**
     * Chiede l'accesso a tutti i file su Android 11 e successivi
     *
     * @return true se la richiesta è stata avviata
     */
    private boolean addPermissionMemory11() {
        // Returns true only when a settings screen was launched, so checkPermission stops and
        // waits for onActivityResult. It returns false below Android 11 or when access is already
        // held.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                try {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse(String.format("package:%s", getApplicationContext().getPackageName())));
                    startActivityForResult(intent, MYPERMISSIONMANAGE);
                } catch (Exception e) {
                    // If launching the app-specific settings page throws, the general all-files
                    // access list is opened with the same request code instead.
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                    startActivityForResult(intent, MYPERMISSIONMANAGE);
                }

                return true;
            }
        }
        return false;
    }

    private void checkPermission() {
        String[] permission_to_check = null;
        // The permission array is chosen by SDK level in four bands, split at R, S and TIRAMISU.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            permission_to_check = permissionLOWER30;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            permission_to_check = permissionLOWER31;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            permission_to_check = permissionLOWER33;
        } else {
            permission_to_check = permissionOverR33;
        }

        if (counter > 50) {
            errorPermission();
            return;
        }
        counter++;
        // The && short-circuit means the battery check runs only when no all-files screen was
        // launched, so at most one settings screen opens per pass. Each screen returns through
        // onActivityResult, which calls this method again.
        if (!addPermissionMemory11() && !addIgnoreBatteryOptimization()) {
            for (String s : permission_to_check) {
                // One missing permission requests the whole array. The platform does not prompt
                // again for entries that are already granted, and the result returns through
                // onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(SplashScreenActivity.this, s) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(SplashScreenActivity.this, permission_to_check, MYPERMISSION);
                    return;
                }
            }
            // Reached only when no settings screen was launched and every permission in the array
            // is granted.
            handler();
        }
    }

    private boolean addIgnoreBatteryOptimization() {
        // Applies from SDK P onward. When the app is not exempt, it opens the exemption request
        // for this package and returns true so checkPermission waits for the result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            PowerManager mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (!mPowerManager.isIgnoringBatteryOptimizations(getPackageName())) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse(String.format("package:%s", getPackageName())));
                startActivityForResult(intent, MYPERMISSIONBATTERY);
                return true;
            }
        }
        return false;
    }

    private void cantRunIt() {
        // Used when wycashCanRun fails and when GoToLogin finds the activation tier and model
        // mismatched. Confirming the message closes the activity.
        MessageController.generateMessage(SplashScreenActivity.this, null,
                DialogType.WARNING, "Stai tentando di avviare l'applicazione su un dispositivo non autorizzato.", v -> finish());
    }

    private void errorPermission() {
        // Reached only after checkPermission has gone past its pass limit. The recorded denials
        // are logged before the message is shown.
        MainLogger.getInstance(SplashScreenActivity.this).writeLog("Permessi non accettati:" + permissionNotAccepted(","));
        MessageController.generateMessage(SplashScreenActivity.this, null,
                DialogType.WARNING, "I permessi app non sono stati accettati!", v -> finish());
    }
}
