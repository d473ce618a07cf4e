/*
 * Runs an unbound Android service whose onCreate starts polling threads, each chosen by the
 * activation object, the configuration and the device model read at start. Wydelivery order ids
 * flow through a shared ConcurrentLinkedDeque: OrdersThread adds the ids it downloads through
 * GetOrdersWydelivery, and PrintOrdersThread removes them as orders are printed or dropped. The
 * display threads take commands from the DisplayController queue and QR bitmaps through
 * checkHaveImage. The advertising thread is kept in a static field so overrideImage can interrupt
 * it from outside. onDestroy must clear the flags and the adv setting before interrupting, so
 * woken threads fall out of their loops.
 */
package it.obvedor.wycash.services;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.android.sublcdlibrary.SubLcdException;

import it.brasabex.kozenmonitor.SubLcdHelper;
import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.eventbus.RefreshUIEvent;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.ActivityController;
import it.obvedor.wycash.controllers.ApiController;
import it.obvedor.wycash.controllers.DisplayController;
import it.obvedor.wycash.controllers.FileManagerController;
import it.obvedor.wycash.controllers.PushNotificationsController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.loggers.SyncServiceLogger;
import it.obvedor.wycash.models.ItemAdvMonitor;
import it.obvedor.wycash.models.StpComanda;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.modelli.TypePrinter;
import it.obvedor.wycash.models.monitor.CommandMonitorFiscale;
import it.obvedor.wycash.models.monitor.TextMonitorFiscale;
import it.obvedor.wycash.models.order.OrdineWydelivery;
import it.obvedor.wycash.printers.AbstractPrinter;
import it.obvedor.wycash.printers.termic.TermicPrinterWorker;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.utils.Parameters;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.ConcurrentLinkedDeque;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Background service with no binding. onCreate starts worker threads for sending sales,
 * downloading and printing Wydelivery orders, and driving the customer display, each gated by
 * licence and configuration. They all loop on the static isAlive flag and the instance's running
 * flag, and onDestroy clears both and asks ActivityController to restart the service.
 */
public class SyncService extends Service {

    /**
     * Shared by every worker loop and checked at the top of each iteration (the display loops also
     * check it in their inner loop), so a thread exits once its current step or sleep ends. An
     * interrupt makes sleep throw, the catch runs, and then the loop re-reads this flag. In
     * SendVenbansThread that catch sleeps another minute before the flag is seen.
     */
    public static volatile boolean isAlive;
    /**
     * Owned by this instance, so the threads of a destroyed instance stop even after a restart.
     */
    private volatile boolean running;
    /**
     * Ids of Wydelivery orders waiting to print. It is filled from the database in onCreate and by
     * GetOrdersWydelivery, and PrintOrdersThread removes entries from it while iterating. The
     * concurrent deque lets both threads share it, and its iterator does not throw
     * ConcurrentModificationException on removal. It is created only when the cloud and Wydelivery
     * licences are active, the same condition under which either order thread exists.
     */
    private ConcurrentLinkedDeque<Long> idOrdiniEstoreDaStampare;
    private Thread OrdersThread;
    private Thread SendVenbansThread;
    private Thread PrintOrdersThread;
    private Thread WriteMonitor;
    /**
     * Static so overrideImage can reach it without a service instance; each start of the
     * advertising rotation overwrites it with the newest thread.
     */
    public static Thread imgAdvThread;
    private DBHandler dbHandler;

    private ActivationObject ao;
    private Configuration configuration;

    /**
     * ECR printer model from the configuration; read once for the plain display path and again for
     * the 600-model checks.
     */
    private ModelPrinter modelloFiscale;

    /**
     * Returning null makes this a started-only service; a client that binds gets no interface
     * back.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // Handler, activation object and configuration are captured once here. The display threads
        // keep using this configuration snapshot, whereas the sales and print loops fetch a fresh
        // configuration on every pass.
        dbHandler = DBHandler.getInstance(getApplicationContext());
        SyncServiceLogger.getInstance(this).writeLog("SYNC SERVICE TRANSFER - STARTED");
        ao = WycashApplication.getAo(this);
        configuration = WycashApplication.getCf(this);
        // Setting the static flag back to true is required because a previous instance's onDestroy
        // cleared it; without this, every new loop would exit at once.
        this.isAlive = true;
        this.running = true;
        // Sales upload loop. Each pass checks connectivity, then the cloud licence, then the
        // Wystat licence, and chooses its wait from the outcome: 25 s after a send attempt, 10
        // minutes when Wystat has expired, 1 minute with no connection or no cloud licence.
        // Licences are rechecked every pass, so a renewal takes effect without restarting the
        // service.
        this.SendVenbansThread = new Thread() {
            @Override
            public void run() {
                while (isAlive && running) {
                    try {
                        // Check connection
                        if (Utils.checkConnectivity(getApplicationContext()) && Utils.internetAvailability()) {
                            // Check licence
                            if (ao.CheckCloudLicenceActivation()) {
                                if (ao.CheckWystatLicenceActivation()) {
                                    /*** SendVenbans if is not in sync process ***/
                                    if (!dbHandler.getReadableDatabase().isDbLockedByOtherThreads() && !dbHandler.getReadableDatabase().isDbLockedByCurrentThread()) {
                                        // A fresh configuration is fetched per call instead of
                                        // using the field, so changed settings apply on the next
                                        // pass; any exception from SendVenbans lands in the catch
                                        // below.
                                        SendVenbans(ao, WycashApplication.getCf(getApplicationContext()));
                                    }
                                    sleep(25000);
                                } else {
                                    SyncServiceLogger.getInstance(getApplicationContext()).writeLog("WYSTAT LICENCE EXPIRED " + ao.getEndDateWystat() + " - ATTENDO 10 MINUTI");
                                    sleep(600000);
                                }
                            } else {
                                SyncServiceLogger.getInstance(getApplicationContext()).writeLog("WYCLOUD LICENZA SCADUTA");
                                sleep(60000);
                            }
                            // Connection check failed
                        } else {
                            SyncServiceLogger.getInstance(getApplicationContext()).writeLog("NO CONNECTION AVAILABLE - ATTENDO 1 MINUTO");
                            sleep(60000);
                        }
                    } catch (Exception ex) {
                        DebugLogger.getInstance().writeException(ex);
                        try {
                            sleep(60000);
                        } catch (InterruptedException ex1) {
                            DebugLogger.getInstance().writeException(ex);
                        }
                        SyncServiceLogger.getInstance(getApplicationContext()).writeLog("EXCEPTION " + ex.getMessage());
                    }
                }
            }
        };
        // Check licence activation
        try {
            // The sales thread starts only when an activation object exists and isLite() is false;
            // a lite activation still goes on to the Wydelivery checks.
            if (ao != null) {
                if (!ao.isLite())
                    SendVenbansThread.start();
            }
            else {
                SyncServiceLogger.getInstance(this).writeLog("WYDELIVERY LICENCE EXPIRED " + ao.getEndDateWydelivery());
            }
            //If wycloud
            if (ao.CheckCloudLicenceActivation()) {
                // If wydelivery active
                if (ao.CheckWydeliveryLicenceActivation()) {
                    // Get print orders id
                    idOrdiniEstoreDaStampare = dbHandler.getPrintableOrdersIdEstore();
                    // Check if wydelivery is config
                    if (configuration.isUseWydelivery()) {
                        // If wydelivery printer is configured
                        if (configuration.getModelloDelivery().isConfigured()) {
                            // Print loop: every 10 s it walks the deque in order and handles at
                            // most one order per pass, because every path through the loop body
                            // ends at the break. Only orders that are not yet due are skipped with
                            // continue, which lets a later order be handled in the same pass.
                            PrintOrdersThread = new Thread() {
                                @Override
                                public void run() {
                                    while (isAlive && running) {
                                        try {
                                            // Get configuration
                                            Configuration cf = WycashApplication.getCf(getApplicationContext());
                                            if (!idOrdiniEstoreDaStampare.isEmpty()) {
                                                // Lead time before delivery at which printing may
                                                // start. Example: a setting of 30 gives 30 * 60 *
                                                // 1000 = 1,800,000 ms, so an order due in 45 minutes
                                                // waits another 15. A setting of -1 leaves 0, which
                                                // turns the time check off.
                                                long milliMinutes = 0;
                                                if (cf.getTmpStampaOrdineWyDelivery() != -1)
                                                    milliMinutes = cf.getTmpStampaOrdineWyDelivery() * 60 * 1000L;

                                                for (Long idOrdine : idOrdiniEstoreDaStampare) {
                                                    // Check if order has no venban yet
                                                    if (dbHandler.orderHasVenban(idOrdine) == null) {
                                                        // Check if order is ready to be printed
                                                        if (milliMinutes != 0 && Calendar.getInstance().getTime().getTime() + milliMinutes < dbHandler.getOrdineWydeliveryById(idOrdine).getTimeConsegna()) {
                                                            // Order not yet ready, try the next one
                                                            SyncServiceLogger.getInstance(getApplicationContext()).writeLog("WYDELIVERY ORDERS PRINTER THREAD - ORDINE #" + idOrdine + " NON STAMPATO - ATTENDERE ");
                                                            continue;
                                                        } else {
                                                            // The printer is looked up on every attempt, so
                                                            // configuration changes apply. When none is found,
                                                            // nothing is removed and the same order is tried
                                                            // again after the next 10 s wait.
                                                            StpComanda printerToUse = dbHandler.getStpComandaByType(TypePrinter.WYDELIVERY, null);
                                                            if (printerToUse != null) {
                                                                // Background printing runs synchronously on this
                                                                // thread. The order is removed and flagged printed
                                                                // only when the print reports success; otherwise it
                                                                // stays queued for the next pass.
                                                                if (printerToUse.isStampaOnBackGround()) {
                                                                    // Print on background
                                                                    TermicPrinterWorker printer = new TermicPrinterWorker(getApplicationContext(), printerToUse);
                                                                    if (printer.stampaOrdineWyDelivery(idOrdine, printerToUse.getCopie()).isSuccess()) {
                                                                        idOrdiniEstoreDaStampare.remove(idOrdine);
                                                                        dbHandler.updatePrintedOrdineEstore(idOrdine, 1);
                                                                        SyncServiceLogger.getInstance(getApplicationContext()).writeLog("WYDELIVERY ORDERS PRINTER THREAD - ORDINE #" + idOrdine + " STAMPATO CORRETTAMENTE");
                                                                    } else {
                                                                        SyncServiceLogger.getInstance(getApplicationContext()).writeLog("WYDELIVERY ORDERS PRINTER THREAD - ERRORE DURANTE LA STAMPA DELL'ORDINE #" + idOrdine + ". VERRA' EFFETTUATO UN NUOVO TENTATIVO TRA " + 10000 + " millisec");
                                                                    }
                                                                    // The worker is closed after every attempt, success
                                                                    // or not, so no worker outlives a single attempt.
                                                                    printer.close();
                                                                } else {
                                                                    // Foreground printing is posted to the main looper
                                                                    // and runs later on the UI thread. The order is
                                                                    // removed and flagged printed right after posting,
                                                                    // independent of how that print turns out.
                                                                    new Handler(Looper.getMainLooper()).post(() -> {
                                                                        TermicPrinterWorker printer = null;
                                                                        try {
                                                                            printer = new TermicPrinterWorker(getApplicationContext(), printerToUse);
                                                                            printer.stampaOrdineWyDelivery(idOrdine, printerToUse.getCopie());
                                                                            printer.close();
                                                                        } catch (Exception e) {
                                                                            SyncServiceLogger.getInstance(getApplicationContext()).writeLog("WYDELIVERY ORDERS PRINTER THREAD - ERRORE DURANTE LA STAMPA DELL'ORDINE #" + idOrdine + ". VERRA' EFFETTUATO UN NUOVO TENTATIVO TRA " + 10000 + " millisec");
                                                                            DebugLogger.getInstance().writeException(e);
                                                                        }
                                                                    });
                                                                    idOrdiniEstoreDaStampare.remove(idOrdine);
                                                                    dbHandler.updatePrintedOrdineEstore(idOrdine, 1);
                                                                }
                                                            }
                                                        }
                                                        // Order already has a venban
                                                    } else {
                                                        // Delete from idOrdiniEstoreDaStampare
                                                        idOrdiniEstoreDaStampare.remove(idOrdine);
                                                    }
                                                    // Reached after one order was printed, failed,
                                                    // posted, had no printer or was dropped; ends the
                                                    // scan so the loop sleeps before touching the next
                                                    // order.
                                                    break;
                                                }
                                            }
                                            sleep(10000);
                                        } catch (Exception e) {
                                            SyncServiceLogger.getInstance(getApplicationContext()).writeLog("EXCEPTION " + e.getMessage());
                                        }
                                    }
                                }
                            };
                            PrintOrdersThread.start();
                        }

                        // Download loop: every 120 s, when connected and SQLite is not locked, it
                        // fetches new orders. It is started whenever Wydelivery is enabled in the
                        // configuration, even if no delivery printer is configured.
                        OrdersThread = new Thread() {
                            @Override
                            public void run() {
                                while (isAlive && running) {
                                    try {
                                        // Check connection
                                        if (Utils.checkConnectivity(getApplicationContext()) && Utils.internetAvailability()) {
                                            // Check if SQLite in not in sync process
                                            if (!dbHandler.getReadableDatabase().isDbLockedByOtherThreads() && !dbHandler.getReadableDatabase().isDbLockedByCurrentThread()) {
                                                // Sync orders
                                                GetOrdersWydelivery(ao);
                                            }
                                            // Connection check failed
                                        } else {
                                            SyncServiceLogger.getInstance(getApplicationContext()).writeLog("WYDELIVERY ORDERS THREAD - NO INTERNET CONNECTION AVAILABLE - ");
                                        }
                                        sleep(120000);
                                    } catch (Exception e) {
                                        SyncServiceLogger.getInstance(getApplicationContext()).writeLog("WYDELIVERY ORDERS THREAD - ERROR " + e.getMessage() + " " + Arrays.toString(e.getStackTrace()));
                                    }
                                }
                            }
                        };
                        OrdersThread.start();
                    }
                    // Wydelivery not active
                }
                else {
                    SyncServiceLogger.getInstance(this).writeLog("WYDELIVERY LICENCE EXPIRED " + ao.getEndDateWydelivery());
                }
                //Not wycloud
            } else {
                SyncServiceLogger.getInstance(this).writeLog("WYCLOUD LICENCE SCADUTA ");
            }
        }
        catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            SyncServiceLogger.getInstance(this).writeLog("WYDELIVERY ERROR " + ex.getMessage());
        }

        // First display path: an ECR model with isTermic() and isPrinter600() both false, and
        // display management above 0, gets a thread that forwards queued DisplayController
        // commands through the printer driver.
        if (configuration != null) {
            modelloFiscale = configuration.getModelloEcr();
            //Ecr with display monitor
            if(modelloFiscale!=null && !modelloFiscale.isTermic() && !modelloFiscale.isPrinter600()) {
                if(configuration.getGestioneDisplay() > 0) {
                    this.WriteMonitor = new Thread() {
                        @Override
                        public void run() {
                            // The driver is built on the first real command and then reused, so an
                            // idle display never creates one.
                            AbstractPrinter printer = null;
                            while(isAlive && running) {
                                // Write one command while monitor is not blocked
                                while(isAlive && running && !DisplayController.getInstance().isBlocked()) {
                                    try {
                                        CommandMonitorFiscale command = DisplayController.getInstance().writeDequeus();
                                        if(command == null) {
                                            sleep(100);
                                            continue;
                                        }
                                        if(printer==null)
                                            printer = AbstractPrinter.factoryPrinter(getApplicationContext(), configuration.getModelloEcr());
                                        printer.writeOnDisplay(command);
                                    } catch (Exception e) {
                                        DebugLogger.getInstance().writeException(e);
                                        continue;
                                    }
                                    break;
                                }

                                try {
                                    sleep(1000);
                                } catch (Exception e) {
                                    DebugLogger.getInstance().writeException(e);
                                }
                            }
                        }
                    };
                    this.WriteMonitor.start();
                }
            }
        }

        //INIT MONITOR
        if (WycashModels.wycashType() == WycashModels.WYCASH_60_600 || WycashModels.wycashType() == WycashModels.WYCASH_30_300) {
            modelloFiscale = configuration != null ? configuration.getModelloEcr() : null;
            // configuration.getGestioneDisplay() cannot hit a null configuration here, because
            // modelloFiscale is non-null only when it came from a non-null configuration just
            // above.
            if (modelloFiscale != null && modelloFiscale.isPrinter600() && configuration.getGestioneDisplay() > 0) {
                this.WriteMonitor = new Thread() {
                    @Override
                    public void run() {

                        // A configured startup image is sent once before the loop; a failure is
                        // only logged and the loop still starts.
                        if(!configuration.getImageMonitor600().isEmpty()) {
                            try {
                                SubLcdHelper.getInstance().sendBitmap2(WycashController.bitmapDisplay600(FileManagerController.getInstance(getApplicationContext()), configuration.getImageMonitor600(), true));
                            } catch (Exception e) {
                                DebugLogger.getInstance().writeException(e);
                            }
                        }

                        while(isAlive && running) {
                            // Check if monitor is blocked
                            while(isAlive && running && !DisplayController.getInstance().isBlocked()) {
                                try {
                                    // Check image
                                    checkHaveImage();
                                    // Write
                                    CommandMonitorFiscale command = DisplayController.getInstance().writeDequeus();
                                    if(command != null) {
                                        if(command instanceof TextMonitorFiscale) {
                                            // Renders the text command to a bitmap, rotates it by
                                            // 90 degrees, then converts and sends it, all through
                                            // SubLcdHelper.
                                            SubLcdHelper.getInstance().doSendDataToSubLcd((byte) 33, SubLcdHelper.getInstance().doReadBitmatToBytes(SubLcdHelper.getInstance().doRotateBitmap(WycashController.generateMonitor6002(getApplicationContext(), (TextMonitorFiscale) command), 90.0F), 5));
                                        }
                                        continue;
                                    }
                                    sleep(30);
                                } catch (Exception e) {
                                    DebugLogger.getInstance().writeException(e);
                                }
                            }
                            try {
                                sleep(1000);
                            } catch (Exception e) {
                                DebugLogger.getInstance().writeException(e);
                            }
                        }
                    }
                };
                this.WriteMonitor.start();
            }
            else {
                //IMAGE ADV MONITOR
                if (DisplayController.getInstance().getAdvMonitor()) {
                    this.imgAdvThread = new Thread() {
                        @Override
                        public void run() {

                            FileManagerController fileManager = FileManagerController.getInstance(getApplicationContext());

                            // Each outer pass reloads the list and allocates a fresh bitmap cache,
                            // so edits to the list take effect only once the rotation stops and
                            // this pass ends.
                            while(isAlive && running) {
                                //RECUPERO LISTA
                                ArrayList<ItemAdvMonitor> array = dbHandler.getAdvMonitor();
                                Bitmap[] bmp = new Bitmap[array.size()];

                                if(!array.isEmpty()) {
                                    // Cycle through the images while the adv monitor is enabled
                                    int i = 0;
                                    // This loop checks only the adv flag, not isAlive or running.
                                    // Example: two items with timeouts 5 and 10 show the first for
                                    // 5 s, the second for 10 s, then wrap back to index 0, each
                                    // preceded by the 500 ms wait in checkHaveImage.
                                    while (DisplayController.getInstance().getAdvMonitor()) {
                                        try {
                                            // lockMonitor is held while checking for a QR code and
                                            // sending the image, so other code taking the same
                                            // lock cannot write the LCD mid-send. While a QR code
                                            // is pending, the lock stays held for its whole
                                            // display time.
                                            synchronized (DisplayController.getInstance().lockMonitor) {
                                                // Check image
                                                checkHaveImage();
                                                // Mostro
                                                if(bmp[i]==null)
                                                    bmp[i] = array.get(i).getBitmap(fileManager, false);
                                                SubLcdHelper.getInstance().sendBaseBitmap(bmp[i]);
                                            }
                                            // An interrupt from overrideImage or onDestroy throws
                                            // out of this sleep; the catch logs it and the index
                                            // still advances, so the current image's remaining
                                            // time is cut and the next image shows.
                                            sleep(array.get(i).getTimeOut() * 1000L);
                                        } catch (Exception e) {
                                            DebugLogger.getInstance().writeException(e);
                                        }
                                        i++;
                                        if (i >= array.size())
                                            i = 0;
                                    }
                                    // Once the rotation is switched off, a 2 s pause comes before
                                    // the list is reloaded; continue skips the 15 s wait used for
                                    // an empty list.
                                    try {
                                        sleep(2000);
                                    } catch (Exception e) {
                                        DebugLogger.getInstance().writeException(e);
                                    }
                                    continue;
                                }

                                // An empty list is read again every 15 s.
                                try {
                                    sleep(15000);
                                } catch (Exception e) {
                                    DebugLogger.getInstance().writeException(e);
                                }
                            }

                        }
                    };
                    this.imgAdvThread.start();
                }
            }
        }

    }

    /**
     * Always waits 500 ms, which paces both callers' loops. When DisplayController holds a QR
     * bitmap, it waits another second, reads the bitmap again, shows it for 60 s, then clears it
     * so it appears once, and returns whether one was shown. An interrupt during either wait
     * throws and leaves the bitmap set.
     */
    private boolean checkHaveImage() throws SubLcdException, InterruptedException {
        Thread.sleep(500);
        if(DisplayController.getInstance().getBitmapQrCode()!=null) {
            Thread.sleep(1000);
            Bitmap qrCode = DisplayController.getInstance().getBitmapQrCode();
            SubLcdHelper.getInstance().sendBitmap2(qrCode);
            Thread.sleep(60000);
            DisplayController.getInstance().resetBitmapQrCode();
            return true;
        }
        return false;
    }

    /**
     * Lets other code cut the current advertising image short by interrupting the rotation
     * thread's sleep; does nothing when no rotation thread was ever started.
     */
    public static void overrideImage() {
        try {
            if(imgAdvThread!=null)
                imgAdvThread.interrupt();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }

    /**
     * Runs only on OrdersThread. Posts the device and auth tokens to the orders endpoint and
     * returns on a null reply, a code other than 200 or an empty orders array. Otherwise it
     * rewrites the listed orders locally and then reports their new status back.
     */
    private void GetOrdersWydelivery(ActivationObject ao) {
        JSONArray ids = null;
        try {
            // Infos to send
            JSONObject infoToSend = new JSONObject();
            infoToSend.put("DeviceToken", URLEncoder.encode(Utils.getDeviceId(getApplicationContext()), "utf-8"));
            infoToSend.put("AuthToken", URLEncoder.encode(ao.getAuthCode(), "utf-8"));
            // Make request and get answer
            JSONObject returnData  = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ApiController.getWydeliveryOrders(), infoToSend, null).getJsonObject();
            if (returnData == null) {
                SyncServiceLogger.getInstance(this).writeLog("SYNC SERVICE - DELIVERY ORDERS THREAD - ERROR DURING DOWNLOAD ORDERS");
                return;
            }
            if(returnData.getInt("code") != 200) {
                SyncServiceLogger.getInstance(this).writeLog("SYNC SERVICE - DELIVERY ORDERS THREAD - " + returnData.getInt("code") + " " + returnData.getString("message"));
                return;
            }
            // Orders
            JSONArray orders = returnData.getJSONArray("orders");
            // Orders size
            if (orders.length() <= 0) {
                SyncServiceLogger.getInstance(this).writeLog("SYNC SERVICE - DELIVERY ORDERS THREAD - NO ORDERS AVAILABLE");
                return;
            }
            // Get IDS
            ids = returnData.getJSONArray("ids");
            // Write orders and ids
            DebugLogger.getInstance().write("ORDERS", String.valueOf(orders));
            DebugLogger.getInstance().write("IDS", String.valueOf(ids));
            // Prepare request
            JSONObject returnRequest = new JSONObject();
            returnRequest.put("DeviceToken", URLEncoder.encode(Utils.getDeviceId(getApplicationContext()), "utf-8"));
            returnRequest.put("AuthToken", URLEncoder.encode(ao.getAuthCode(), "utf-8"));
            // Ids is sent as the JSON text of the array rather than as a nested array.
            returnRequest.put("Ids", ids.toString());
            // Delete local copies of these orders
            dbHandler.deleteOrdersEstore(ids);
            // Resync orders
            if(dbHandler.resyncOrdersWydelivery(orders)) {
                // Success
                returnRequest.put("Status", URLEncoder.encode(String.valueOf(OrdineWydelivery.RICEVUTO_PUNTO_VENDITA), "UTF-8"));
                // Confirm
                returnData  = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ApiController.getWydeliveryOrdersChangeStatus(), returnRequest, null).getJsonObject();

                // A null confirmation reply leaves the rows stored but neither status-updated nor
                // queued for printing.
                if (returnData != null) {
                    // If sync error delete orders
                    if (returnData.getInt("code") != 200) {
                        dbHandler.deleteOrdersEstore(ids);
                        SyncServiceLogger.getInstance(this).writeLog("SYNC SERVICE - DELIVERY ORDERS THREAD - ORDERS " + ids + " SYNC ERROR - LOCAL DELETE");
                    }
                    else {
                        // SYNC SUCCESS
                        // Update orders status
                        dbHandler.updateStatusOrdersEstore(ids, OrdineWydelivery.RICEVUTO_PUNTO_VENDITA);
                        // Success
                        SyncServiceLogger.getInstance(this).writeLog("SYNC SERVICE - WYDELIVERY ORDERS THREAD - ORDERS " + ids + " SYNC COMPLETED");
                        // Action launch
                        JSONObject actionObjectReq = new JSONObject();
                        actionObjectReq.put("Action", Parameters.ACTION_EVENT_BUS_NOTIFY_WYDELIVERY);
                        EventBus.getDefault().post(new RefreshUIEvent(actionObjectReq.toString()));
                        // Notify Delivery orders
                        PushNotificationsController pushNotification = new PushNotificationsController(getApplicationContext(), "Disponibilità ordini Wydelivery", "Ricevuti " + orders.length() + " nuovi ordini Wydelivery", true);
                        pushNotification.createLocalPushNotification();
                        // Add order to print
                        for(int i = 0; i < ids.length(); i++)
                            idOrdiniEstoreDaStampare.add(ids.getLong(i));
                    }
                }
            }
            // Resync failed
            else {
                // The reply to this failure report is not read.
                returnRequest.put("Status", URLEncoder.encode(String.valueOf(20), "UTF-8"));
                HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ApiController.getWydeliveryOrdersChangeStatus(), returnRequest, null);
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            SyncServiceLogger.getInstance(this).writeLog("SYNC SERVICE - DELIVERY ORDERS THREAD - ERROR " + e.getMessage() + " "+ Arrays.toString(e.getStackTrace()));
            // Any exception after the ids were read, including one from the status calls, removes
            // the local copies of those orders.
            if (ids != null)
                dbHandler.deleteOrdersEstore(ids);
        }
    }

    /**
     * Uploads the pending sales payload, then the pending cancelled-sales payload. Each successful
     * upload marks rows synced through the single id read back from its payload, VenbanId or
     * IdAnnullato. Returns true if either upload got status 0. Exceptions reach SendVenbansThread,
     * whose catch waits a minute.
     */
    private boolean SendVenbans(ActivationObject ao, Configuration configuration) throws Exception
    {
        boolean ret = false;
        JSONObject request = null;
        JSONObject requestAnnullati = null;
        // A null or empty result means nothing is pending; the method goes straight on to the
        // cancelled sales.
        request = dbHandler.getDataToSend(configuration.getDenominazionePuntoVendita(), configuration.getSyncMovGest());
        //SEND
        if(request != null && request.length() > 0)
        {
            JSONObject json = new JSONObject();
            json.put("AuthCode", URLEncoder.encode(ao.getAuthCode(), "UTF-8"));
            json.put("DeviceToken",URLEncoder.encode(Utils.getDeviceId(getApplicationContext()), "UTF-8"));
            json.put("Data", request);
            SyncServiceLogger.getInstance(this).writeLog("TRANSFER - TRANSMITT VENBANS " + request);
            JSONObject jObj = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ApiController.getSendSalesNew(), json, null).getJsonObject();
            if (jObj != null) {
                // Only status 0 marks the rows synced locally. -1, -3 and -6 are only logged, and
                // any other status is ignored, so in every non-zero case the local rows stay
                // unmarked.
                switch (jObj.getInt("status")) {
                    case 0:
                        ret = true;
                        boolean res = dbHandler.updateVenbanJustSyncronized(request.getLong("VenbanId"));
                        if(res) {
                            SyncServiceLogger.getInstance(this).writeLog("TRANSFER VENBANS - VENBAN ROWS UPDATED");
                        }
                        else
                            SyncServiceLogger.getInstance(this).writeLog("TRANSFER VENBANS - VENBAN ROWS NOT UPDATED");
                        break;
                    case -1:
                        SyncServiceLogger.getInstance(this).writeLog("TRANSFER VENBANS - UNAUTHORIZED");
                        break;
                    case -3:
                        SyncServiceLogger.getInstance(this).writeLog("TRANSFER VENBANS - THERE WAS A REMOTE CONNECTION ERROR");
                        break;
                    case -6:
                        SyncServiceLogger.getInstance(this).writeLog("TRANSFER VENBANS - THERE WAS A REMOTE SERVER ERROR");
                        break;
                }
            }
            else SyncServiceLogger.getInstance(this).writeLog("TRANSFER VENBANS - THERE WAS A REMOTE SERVER ERROR");
        }
        else SyncServiceLogger.getInstance(this).writeLog("TRANSFER VENBANS - THERE IS NO VENBANS TO TRANSMITT");
        //Cancelled Venbans
        requestAnnullati = dbHandler.getAnnullatiToSend(configuration.getDenominazionePuntoVendita());
        // Cancelled sales are checked on every call, however the sales upload went.
        if(requestAnnullati != null) {
            if (requestAnnullati.length() > 0) {
                //SEND
                JSONObject json = new JSONObject();
                json.put("AuthCode", URLEncoder.encode(ao.getAuthCode(), "UTF-8"));
                json.put("DeviceToken", URLEncoder.encode(Utils.getDeviceId(getApplicationContext()), "UTF-8"));
                json.put("Data", requestAnnullati);

                SyncServiceLogger.getInstance(this).writeLog("TRANSFER - TRANSMITT CANCELLED VENBANS " + requestAnnullati);

                JSONObject jObj = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ApiController.getSendCancelledSales(), json, null).getJsonObject();
                if (jObj != null) {
                    switch (jObj.getInt("status")) {
                        case 0:
                            ret = true;
                            // Status 0 marks the cancelled rows synced by IdAnnullato; other
                            // statuses leave them unmarked, as for the sales upload.
                            boolean res = dbHandler.updateCancelledVenbanJustSyncronized(requestAnnullati.getLong("IdAnnullato"));
                            if(res) {
                                SyncServiceLogger.getInstance(this).writeLog("TRANSFER CANCELLED VENBANS - VENBAN ROWS UPDATED");
                            }
                            else
                                SyncServiceLogger.getInstance(this).writeLog("TRANSFER CANCELLED VENBANS - VENBAN ROWS NOT UPDATED");
                            break;
                        case -1:
                            SyncServiceLogger.getInstance(this).writeLog("TRANSFER CANCELLED VENBANS - UNAUTHORIZED");
                            break;
                        case -3:
                            SyncServiceLogger.getInstance(this).writeLog("TRANSFER CANCELLED VENBANS - THERE WAS A REMOTE CONNECTION ERROR");
                            break;
                        case -6:
                            SyncServiceLogger.getInstance(this).writeLog("TRANSFER CANCELLED VENBANS - THERE WAS A REMOTE SERVER ERROR");
                            break;
                    }
                }
                else SyncServiceLogger.getInstance(this).writeLog("TRANSFER CANCELLED VENBANS - THERE WAS A REMOTE SERVER ERROR");
            }
            else {
                DebugLogger.getInstance().write("SYNC SERVICE - TRANSFER", "THERE IS NO VENBANS TO TRANSMITT");
                SyncServiceLogger.getInstance(this).writeLog("TRANSFER VENBANS - THERE IS NO VENBANS TO TRANSMITT");
            }
        }
        else {
            DebugLogger.getInstance().write("SYNC SERVICE - TRANSFER", "THERE IS NO VENBANS CANCELLED TO TRANSMITT");
            SyncServiceLogger.getInstance(this).writeLog("TRANSFER VENBANS - THERE IS NO VENBANS CANCELLED TO TRANSMITT");
        }
        return ret;
    }

    @Override
    public void onDestroy() {
        try {
            // Both flags are cleared before any interrupt, so a thread woken from its sleep sees
            // them false at its next check.
            isAlive = false;
            running = false;
            // Turning the adv flag off is what ends the rotation's inner loop, which does not
            // check isAlive or running.
            DisplayController.getInstance().setAdvMonitor(false);
            if (PrintOrdersThread != null)
                PrintOrdersThread.interrupt();

            if (OrdersThread != null)
                OrdersThread.interrupt();

            if (SendVenbansThread != null)
                SendVenbansThread.interrupt();

            if (WriteMonitor != null)
                WriteMonitor.interrupt();

            // imgAdvThread is static, so this may reach a thread started by another instance;
            // interrupting a thread that has already finished has no effect.
            if (imgAdvThread != null)
                imgAdvThread.interrupt();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            SyncServiceLogger.getInstance(getApplicationContext()).writeLog("SYNC SERVICE - STOPPED EXCEPTION " + e.getMessage() + " | " + Arrays.toString(e.getStackTrace()));
        }
        DebugLogger.getInstance().write("SYNC SERVICE - TRANSFER", "STOPPED");
        SyncServiceLogger.getInstance(this).writeLog("SYNC TRANSFER SERVICE - STOPPED");
        // A restart is requested on every destroy, after the threads have been told to stop.
        ActivityController.restartService(SyncServiceLogger.getInstance(this), this);
        super.onDestroy();
    }

}
