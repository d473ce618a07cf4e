/*
 * Checks the licence and prepares the fiscal printer on a background thread. doInBackground first
 * brings up the configured fiscal printer, either through the Olivetti web service or through
 * Axon, waiting for the fiscal service when needed, and compares clocks. With internet it posts
 * the activation data to the licence API, saves the refreshed activation and returns 0 or an error
 * code; offline it judges the licence from the stored dates. urlLicence, updateAvailable,
 * printerArrotondamentoDL and errorData are set in the background and passed to ICheckActivation
 * by onPostExecute, which restarts the app instead on code 508.
 */
package it.obvedor.wycash.workers;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.printerlibrary.axon.service.ServiceCommunication;
import it.brasabex.library.printerlibrary.olivetti.OlivettiWebServiceProtocol;
import it.brasabex.library.printerlibrary.olivetti.models.DeviceInfo;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.activities.SplashScreenActivity;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.ApiController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.database.licence.DBLicenceHandler;
import it.obvedor.wycash.dialogs.licence.AcceptLicenceDialog;
import it.obvedor.wycash.interfaces.activations.ICheckActivation;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.UpdateAvailable;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.modelli.ModelloBasePrinter;
import it.obvedor.wycash.printers.axon.AxonPrinter;
import it.obvedor.wycash.printers.olivetti.OlivettiWS;
import it.obvedor.wycash.utils.DebugLogger;

import java.net.URLEncoder;
import java.util.Date;

import org.json.JSONObject;

public class CheckActivationWorker extends AsyncTask<Void, Integer, Integer> {

    private final Context mContext;
    private final DBHandler dbHandler;
    private String urlLicence;
    private UpdateAvailable updateAvailable;
    private final ICheckActivation iCheckActivation;
    private boolean printerArrotondamentoDL;
    /**
     * Holds a printer date that could not be brought in line with the device clock. It stays null
     * when the clocks agree or no service printer is configured.
     */
    private Date errorData = null;
    private ActivationObject activationObject;
    private Configuration configuration;

    public CheckActivationWorker(Context context, ActivationObject activationObject, ICheckActivation iCheckActivation) {
        this.mContext = context;
        this.urlLicence = "";
        this.activationObject = activationObject;
        this.iCheckActivation = iCheckActivation;
        this.dbHandler = DBHandler.getInstance(context);
        this.configuration = WycashApplication.getCf(context);
    }

    @Override
    public Integer doInBackground(Void... params) {
        try {
            DebugLogger.getInstance().write("IS TRIAL", " " + activationObject.getTrial());

            AxonPrinter axonPrinter = null;
            ModelPrinter modelPrinter = null;

            if (configuration != null && activationObject != null)
                modelPrinter = configuration.getModelloEcr();

            // todayServer is parsed from DateController.internToday() with the international
            // pattern, not read from the server. The licence window is tested against this date.
            Date todayServer = DateController.getInternationalPattern().parse(DateController.internToday());

            // The window start is kept from the activation passed in, even after the online
            // response replaces activationObject.
            Date activationStart = DateController.getInternationalPatternData().parse(activationObject.getLastDate());

            // This end date belongs to the activation passed in and is used only offline. The
            // online branch tests the refreshed end date instead.
            Date activationEnd = activationObject.getEndDateFormat();

            if (modelPrinter != null) {
                if (modelPrinter.isFiscalPrinter()) {
                    if (modelPrinter.isOlivetti()) {
                        OlivettiWebServiceProtocol olivettiWebServiceProtocol = new OlivettiWS(mContext, modelPrinter).getWebProtocol();
                        DeviceInfo deviceInfo = olivettiWebServiceProtocol.getPrinterStatus();

                        // If the Olivetti status is missing or not ok, no closure, rounding check
                        // or display change happens, and printerArrotondamentoDL stays false.
                        if (deviceInfo != null && deviceInfo.ok()) {
                            if (olivettiWebServiceProtocol.inactivePeriod())
                                olivettiWebServiceProtocol.eseguiReport(OlivettiWebServiceProtocol.fiscalClosureCommand());

                            printerArrotondamentoDL = olivettiWebServiceProtocol.checkArrotondamentoDl();

                            if (modelPrinter.getModelloBase().equals(ModelloBasePrinter.OLIVETTI_EGO))
                                olivettiWebServiceProtocol.changeDisplayStatusShow(true);
                        }
                    } else {
                        if (modelPrinter.isServiceFiscale()) {
                            // Polls every 500 ms until the fiscal service instance exists and is
                            // bound, asking it to connect on each pass. The loop ends only once
                            // the service is bound.
                            while (ServiceCommunication.getIstance() == null || !ServiceCommunication.getIstance().ismBound()) {
                                Thread.sleep(500);

                                if (ServiceCommunication.getIstance() != null)
                                    ServiceCommunication.getIstance().connectService();

                                MainLogger.getInstance(mContext).writeLog("FiscalCoreService - ATTENDO STAMPANTE");
                            }
                        }
                        axonPrinter = new AxonPrinter(mContext, modelPrinter);

                        if (modelPrinter.isServiceFiscale()) {

                            Date dataStampante = axonPrinter.letturaDataDispositivo();

                            // If the printer clock differs from now by more than 15 by
                            // DateController.timesBetween, the printer date is changed when
                            // allowed. It is then reread up to six times, 10 seconds apart. If it
                            // still differs, or the change is not allowed or fails, the printer
                            // date is kept in errorData.
                            if (Math.abs(DateController.timesBetween(dataStampante, new Date(), 12)) > 15) {
                                if (WycashController.canChangeData()) {
                                    if (axonPrinter.fiscalCoreChangeDate()) {
                                        int retryCount = 1;
                                        while (Math.abs(DateController.timesBetween(dataStampante, new Date(), 12)) > 15 && retryCount <= 6) {
                                            Thread.sleep(10000);
                                            MainLogger.getInstance(mContext).writeLog("Verifico data di sistema con data stampante - Retry count: " + retryCount + " - Retry sleep : 10 sec.");
                                            retryCount++;
                                            dataStampante = axonPrinter.letturaDataDispositivo();
                                        }
                                        if (Math.abs(DateController.timesBetween(dataStampante, new Date(), 12)) > 15)
                                            errorData = dataStampante;
                                    } else errorData = dataStampante;
                                } else errorData = dataStampante;
                            }
                        }
                        // Rounding support is read from the Axon printer for both service and
                        // non-service models.
                        printerArrotondamentoDL = axonPrinter.checkStampanteOnAvvio();
                    }
                    // Any fiscal printer model returns 508 when todayServer and the current time
                    // differ by more than 15, which skips the licence call. onPostExecute then
                    // restarts the app.
                    if (Math.abs(DateController.timesBetween(todayServer, new Date(), 12)) > 15) return 508;
                }
            }

            if (Utils.internetAvailability()) {
                JSONObject jsonObject = new JSONObject();
                // Text fields are URL-encoded before they go into the JSON body. Modulo is sent as
                // is, and Tabacchi and Adv as 1 or 0.
                jsonObject.put("AuthCode", URLEncoder.encode(activationObject.getAuthCode(), "UTF-8"));
                jsonObject.put("DeviceToken", URLEncoder.encode(Utils.getDeviceId(mContext), "UTF-8"));
                jsonObject.put("AppVersion", URLEncoder.encode("3.0.4.1", "UTF-8"));
                jsonObject.put("AndroidVersion", URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8"));
                jsonObject.put("Modulo", activationObject.getTypeOfUse());
                jsonObject.put("Tabacchi", activationObject.isModuloTabacchi() ? 1 : 0);
                jsonObject.put("Adv", dbHandler.thereIsOneAdv() ? 1 : 0);
                JSONObject objectRequest = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ApiController.getCheckLicence(), jsonObject, null).getJsonObject();
                // A missing response body gives -2, the same code as an exception.
                if (objectRequest != null) {
                    int code = objectRequest.getInt("Code");
                    if (code == 200) {
                        // The contract URL is kept only while the licence is not yet accepted
                        // locally. A non-empty urlLicence later makes onPostExecute show the
                        // acceptance dialog before reporting.
                        if (!DBLicenceHandler.getInstance(mContext).isAcceptLicence() && objectRequest.has("ContrattoLicenza"))
                            urlLicence = objectRequest.getString("ContrattoLicenza");
                        if (objectRequest.getInt("NewUpdate") == 1) {
                            updateAvailable = new UpdateAvailable(objectRequest.getString("TitleUpdate"),
                                    objectRequest.getString("VersioneUpdate"),
                                    objectRequest.getString("NoteUpdate"),
                                    objectRequest.getString("FilenameUpdate"),
                                    objectRequest.getInt("TipoUpdate"));
                        }
                        // The response replaces activationObject. It keeps the local tabacchi
                        // flag, type of use, auth code and fiscal regime, and takes today's date.
                        activationObject = WycashModels.createActivationBy(objectRequest,
                                activationObject.isModuloTabacchi() ? 1 : 0,
                                activationObject.getTypeOfUse(),
                                DateController.internTodayDate(),
                                activationObject.getAuthCode(),
                                activationObject.getRegimeFiscale());

                        // The version type is stored by ordinal, so reordering that enum would
                        // change what saved values mean.
                        Utils.SavePreference("versione_type", activationObject.getVersioneType().ordinal(), mContext);

                        // For example, a refreshed end date in the past, or a todayServer before
                        // the stored start, returns 401 before anything is saved.
                        if (todayServer.after(activationObject.getEndDateFormat()) || todayServer.before(activationStart))
                            return 401;
                        // Only after a successful save are uncovered modules removed (the cassetto
                        // without Wymoney, WyPay without WyPay) and the configuration reloaded. A
                        // failed save returns -6.
                        if (DBLicenceHandler.getInstance(mContext).updateActivation(activationObject)) {
                            if (!activationObject.CheckWymoneyLicenceActivation())
                                dbHandler.removeCassetto();
                            if (!activationObject.checkWyPay())
                                dbHandler.removeWyPay();
                            configuration = WycashApplication.resetCf(mContext);
                            return 0;
                        } else
                            return -6;
                    } else {
                        // Any other server code is passed to the caller unchanged.
                        return objectRequest.getInt("Code");
                    }
                } else return -2;
            } else {
                if (modelPrinter != null) {
                    if (modelPrinter.isServiceFiscale()) {
                        Date dataStampante = axonPrinter.letturaDataDispositivo();
                        if (Math.abs(DateController.timesBetween(dataStampante, todayServer, 12)) > 15)
                            errorData = dataStampante;
                    }
                }
                // Offline, a todayServer on or before the end date, or before the start, gives -3.
                // Only a date after the end and not before the start gives 401.
                return (!todayServer.after(activationEnd) || todayServer.before(activationStart)) ? -3 : 401;
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return -2;
        }
    }

    @Override
    public void onPostExecute(Integer result) {
        // 508 starts SplashScreenActivity as a new task that clears the stack and then ends the
        // process, so the callback is never called.
        if (result == 508) {
            Intent i = new Intent(mContext, SplashScreenActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mContext.startActivity(i);
            System.exit(0);
            android.os.Process.killProcess(android.os.Process.myPid());
        } else if (urlLicence.isEmpty())
            iCheckActivation.completeActivation(result, updateAvailable, printerArrotondamentoDL, errorData);
        else {
            AcceptLicenceDialog acceptLicenceDialog = new AcceptLicenceDialog(mContext, true, urlLicence);
            // The callback fires only when the licence dialog is dismissed, and it carries the
            // result computed in the background.
            acceptLicenceDialog.setOnDismissListener(dialog -> iCheckActivation.completeActivation(result, updateAvailable, printerArrotondamentoDL, errorData));
            acceptLicenceDialog.show();
        }
    }

}
