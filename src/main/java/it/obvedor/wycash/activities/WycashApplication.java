/*
 * Holds process-wide state: lazily loaded activation and configuration, a product-list cache keyed
 * by integer ids, a cached GYBAuth, and references to the database handler, file manager, customer
 * display, printer and payment listener. onCreate picks a hardware path from model checks, then
 * shows the customer display and obtains the database and file handlers. Static getters load on
 * first use and return the stored object until the matching reset clears it; getCf loads through
 * getAo. Each created activity has its window callback wrapped by a TapController.
 */
package it.obvedor.wycash.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;
import android.util.LruCache;
import android.view.Window;

import it.brasabex.eletronicpayment.ftpa.ultroneo.models.GYBAuth;
import it.brasabex.kozenmonitor.SubLcdHelper;
import it.brasabex.library.printerlibrary.axon.service.IncomingHandler;
import it.brasabex.library.printerlibrary.axon.service.ServiceCommunication;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.controllers.DisplayController;
import it.obvedor.wycash.controllers.FileManagerController;
import it.obvedor.wycash.controllers.PosController;
import it.obvedor.wycash.controllers.SoundManager;
import it.obvedor.wycash.controllers.TapController;
import it.obvedor.wycash.controllers.ftpa.gyb.GYBController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.database.licence.DBLicenceHandler;
import it.obvedor.wycash.display.PresentationDisplay;
import it.obvedor.wycash.loggers.DatabaseLogger;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.loggers.ftpa.GYBLogger;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.pos.AbstractPosCF;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.printers.termic.KozenPrinter;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

public class WycashApplication extends Application {

    public static boolean gloryOnStart = true;
    private static ActivationObject ao = null;
    private static Configuration configuration = null;
    /**
     * The size is counted in products through sizeOf, not in lists, so 600 caps the total number
     * of cached Prodotto objects. For example, lists of 400 and then 300 products total 700, so
     * the least recently used list is evicted.
     */
    private final static LruCache<Integer, ArrayList<Prodotto>> productsCache = new LruCache<Integer, ArrayList<Prodotto>>(600) {
        @Override
        protected int sizeOf(Integer key, ArrayList<Prodotto> value) {
            return value.size();
        }
    };
    private static long idListino;
    private static GYBAuth gybAuth = null;
    private KozenPrinter kozenPrinter;
    private PresentationDisplay presentationDisplay;
    private DBHandler dbInstace = null;
    private FileManagerController fileIstance = null;
    private AbstractPosCF lastCfPos;
    private PosController.PagamentoListner pagamentoListner;
    /**
     * Only onActivityCreated does any work; the other callbacks are empty.
     */
    private final Application.ActivityLifecycleCallbacks callBackcActivity = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            attachTapInterceptor(activity.getWindow());
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    public static LruCache<Integer, ArrayList<Prodotto>> getProductsCache() {
        return productsCache;
    }

    /**
     * Loads the activation from the licence database on the first call and returns that same
     * object afterwards, until resetAo clears it.
     */
    public static ActivationObject getAo(Context context) {
        if (null == ao) {
            ao = DBLicenceHandler.getInstance(context).getActivation();
        }
        return ao;
    }

    /**
     * Clears only the activation; the configuration cached by getCf stays until resetCf.
     */
    public static ActivationObject resetAo(Context context) {
        ao = null;
        return getAo(context);
    }

    /**
     * Goes through getAo, so a missing activation is loaded first; the result stays cached until
     * resetCf.
     */
    public static Configuration getCf(Context context) {
        if (null == configuration) {
            configuration = DBHandler.getInstance(context).getConfiguration(WycashApplication.getAo(context));
        }
        return configuration;
    }

    public static Configuration resetCf(Context context) {
        configuration = null;
        return WycashApplication.getCf(context);
    }

    public PresentationDisplay getPresentationDisplay() {
        return this.presentationDisplay;
    }

    public void setPresentationDisplay(PresentationDisplay presentationDisplay) {
        this.presentationDisplay = presentationDisplay;
    }

    public FileManagerController getFileIstance() {
        return this.fileIstance;
    }

    public DBHandler getDbInstace() {
        return this.dbInstace;
    }

    public AbstractPosCF getLastCfPos() {
        return lastCfPos;
    }

    public void setLastCfPos(AbstractPosCF lastCfPos) {
        this.lastCfPos = lastCfPos;
    }

    /**
     * Closing errors are logged and swallowed, so a handler is still requested from
     * DBHandler.getInstance afterwards.
     */
    public void resetDbIstance() {
        try {
            this.dbInstace.getWritableDatabase().close();
            this.dbInstace.getReadableDatabase().close();
            this.dbInstace.close();
        } catch (Exception e) {
            DatabaseLogger.getInstance(this).writeLog("ERRORE CHIUSURA DB - " + e.getMessage());
            DebugLogger.getInstance().writeException(e);
        }
        this.dbInstace = DBHandler.getInstance(this.getApplicationContext());
    }

    /**
     * Besides the category's own list, the entries under ID_PIU_VENDUTI and ID_PREFERITI are
     * always dropped, so those lists are not served from cache after any category change.
     */
    public static void removeProductsBy(Categoria categoria) {
        WycashApplication.getProductsCache().remove(categoria.getId());
        WycashApplication.getProductsCache().remove(Categoria.ID_PIU_VENDUTI);
        WycashApplication.getProductsCache().remove(Categoria.ID_PREFERITI);
    }

    /**
     * Clears the whole cache only when the price list changes. With idListino at 3,
     * updateListino(5) empties the cache and stores 5, while a second updateListino(5) does
     * nothing.
     */
    public static void updateListino(long id) {
        if (WycashApplication.idListino != id) {
            WycashApplication.clearProducts();
            WycashApplication.idListino = id;
        }
    }

    public static void removeProductsBy(int id) {
        WycashApplication.getProductsCache().remove(id);
        WycashApplication.getProductsCache().remove(Categoria.ID_PIU_VENDUTI);
        WycashApplication.getProductsCache().remove(Categoria.ID_PREFERITI);
    }

    public static void clearProducts() {
        // Iterates over a copied key array taken from snapshot(), so the removals do not alter the
        // collection being walked.
        for (final Integer int_current : WycashApplication.getProductsCache().snapshot().keySet().toArray(new Integer[0])) {
            WycashApplication.getProductsCache().remove(int_current);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DisplayController.getInstance();
        SoundManager.getInstance().initialize(this.getApplicationContext());
        this.registerActivityLifecycleCallbacks(callBackcActivity);

        try {
            this.pagamentoListner = null;
            // Hardware set-up runs only on models with the fiscal service. Wycash800 and types
            // 300, -400 and 110 bind ServiceCommunication with a Messenger; the rest connect a
            // KozenPrinter directly and initialise SubLcdHelper.
            if (WycashModels.haveServiceFiscale()) {
                if (DBLicenceHandler.getInstance(this.getApplicationContext()).getActivation().checkModel("Wycash800") ||
                        300 == WycashModels.wycashType() || -400 == WycashModels.wycashType() || 110 == WycashModels.wycashType()) {
                    ServiceCommunication.getIstance(this.getApplicationContext(), new Messenger(new IncomingHandler(this.getMainLooper(), MainLogger.getInstance(this.getApplicationContext()))));
                } else {
                    this.kozenPrinter = new KozenPrinter(this.getApplicationContext(), 42);
                    this.kozenPrinter.connection();
                    SubLcdHelper.getInstance().init(this.getApplicationContext());
                    // Data from the SubLcdHelper callback is logged, and the adv monitor flag is
                    // set again.
                    SubLcdHelper.getInstance().setCallback(data -> {
                        DebugLogger.getInstance().write("SCAN ? ", data);
                        DisplayController.getInstance().setAdvMonitor(true);
                    });
                    DisplayController.getInstance().setAdvMonitor(true);
                }
            }
            // Any exception above skips these steps and is only logged, leaving dbInstace and
            // fileIstance null.
            this.createDisplay();
            this.dbInstace = DBHandler.getInstance(this.getApplicationContext());
            this.fileIstance = FileManagerController.getInstance(this.getApplicationContext());
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }

    public void createDisplay() {
        // Skipped entirely for the WYCASH_60_600 and EGO models. Elsewhere the display is shown
        // only if it is not already showing, and the adv monitor flag is set only in that case.
        if (WycashModels.WYCASH_60_600 != WycashModels.wycashType() && WycashModels.EGO != WycashModels.wycashType()) {
            this.presentationDisplay = DisplayController.getInstance().getPresentationDisplay(this);
            if (null != this.presentationDisplay) {
                if (!this.presentationDisplay.isShowing()) {
                    this.presentationDisplay.show();
                    DisplayController.getInstance().setAdvMonitor(true);
                }
            }
        }
    }

    public PosController.PagamentoListner getPagamentoListner() {
        return this.pagamentoListner;
    }

    public void setPagamentoListner(PosController.PagamentoListner pagamentoListner) {
        this.pagamentoListner = pagamentoListner;
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated process environments, never on production
        // devices. All steps share one try, so a failure stops the later ones.
        super.onTerminate();
        try {
            // The printer is disconnected only for WYCASH_60_600, and only when kozenPrinter was
            // created.
            if (WycashModels.WYCASH_60_600 == WycashModels.wycashType()) {
                if (null != this.kozenPrinter) {
                    this.kozenPrinter.disableConnection();
                }
            }
            if (this.presentationDisplay != null) {
                if (this.presentationDisplay.isShowing()) {
                    this.presentationDisplay.dismiss();
                }
            }
            if (null != this.dbInstace) {
                this.dbInstace.close();
            }
            SoundManager.getInstance().release();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }

    public static void resetGYBAuth() {
        gybAuth = null;
    }

    /**
     * Returns the cached GYBAuth when one is present, so conf and dbHandler are used only on the
     * first call after start or after resetGYBAuth.
     */
    public static GYBAuth getGYBAuth(Context context, Configuration conf, DBHandler dbHandler) {
        if (null == gybAuth) {
            gybAuth = new GYBController(GYBLogger.getInstance(context)).getGybAuthAndUpdateRefreshToken(conf, dbHandler);
        }
        return gybAuth;
    }

    /**
     * Wraps the window's current callback in a TapController that delegates to it. The instanceof
     * check avoids wrapping twice if the same window passes through again.
     */
    private void attachTapInterceptor(Window window) {
        if (null != window) {
            Window.Callback delegateCallback = window.getCallback();
            if (!(delegateCallback instanceof TapController)) {
                // The sound flag is true only when SRZ_ACTIVE_SOUND holds an int above 0; a
                // missing preference yields the default 0, which gives false.
                window.setCallback(new TapController((int) Utils.LoadPreferences("SRZ_ACTIVE_SOUND", this.getApplicationContext(), "int", 0) > 0, window, delegateCallback));
            }
        }
    }
}
