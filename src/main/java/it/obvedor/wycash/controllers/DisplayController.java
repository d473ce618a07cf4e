/*
 * Holds, in one shared instance, the state behind the secondary customer display and the fiscal
 * monitor. A single-slot mailbox carries one CommandMonitorFiscale from writers to a reader, and
 * the soft POS payment calls post status commands into that slot. getPresentationDisplay lazily
 * builds a PresentationDisplay on the first presentation-category display that passes the name
 * filter in getDisplay. The QR bitmap is stored here and a redraw is triggered either through
 * SyncService or through the current presentation. Only the mailbox, ADV flag and soft POS methods
 * are synchronized; the other fields are read and written without locking.
 */
package it.obvedor.wycash.controllers;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.display.DisplayManager;
import android.view.Display;

import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.display.PresentationDisplay;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.monitor.CommandMonitorFiscale;
import it.obvedor.wycash.models.monitor.StatusMonitorFiscale;
import it.obvedor.wycash.services.SyncService;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;
import java.util.List;

public class DisplayController {

    /**
     * Created on first getInstance call; the synchronized factory keeps concurrent first calls
     * from building two instances.
     */
    private static DisplayController instance;

    private Bitmap bitmapQrCode;

    public synchronized boolean getAdvMonitor() {
        return advMonitor;
    }

    public synchronized void setAdvMonitor(boolean advMonitor) {
        this.advMonitor = advMonitor;
        DebugLogger.getInstance().write("Edit ADV","EDIT TO "+advMonitor);
    }

    private boolean advMonitor=false;
    public final Object lockMonitor=new Object();
    private CommandMonitorFiscale monitorFiscal=null;

    private boolean isBlocked=false;
    private PresentationDisplay presentationDisplay=null;

    protected DisplayController(){}

    public static synchronized DisplayController getInstance(){
        if(instance==null){instance= new DisplayController();}
        return instance;
    }

    /**
     * The slot holds only one command, so a call made before the previous command was read
     * replaces it.
     */
    public synchronized void writeOnQueues(CommandMonitorFiscale monitorFiscal) {
            this.monitorFiscal=monitorFiscal;
    }

    /**
     * Returns the pending command and clears the slot, so each command is handed out once; returns
     * null when nothing is pending.
     */
    public synchronized CommandMonitorFiscale writeDequeus() {
        CommandMonitorFiscale tmp = this.monitorFiscal;
        this.monitorFiscal = null;
        return tmp;
    }

    /**
     * Restarts the presentation paused by startPaymentSoftPos and posts a status command built
     * with true, replacing any unread command.
     */
    public synchronized void completePaymentSoftPos() {
        if(presentationDisplay!=null) presentationDisplay.restart();
        monitorFiscal = new StatusMonitorFiscale(true);
    }

    /**
     * Pauses the presentation, if one exists, and posts a status command built with false,
     * replacing any unread command.
     */
    public synchronized void startPaymentSoftPos() {
        if(presentationDisplay!=null) presentationDisplay.pause();
        monitorFiscal = new StatusMonitorFiscale(false);
    }


    public boolean isBlocked() {
        return isBlocked;
    }

    public void setBlocked(boolean isBlocked) {
        this.isBlocked = isBlocked;
    }

    /**
     * Returns the cached presentation while it is alive. Otherwise a new one is built only when
     * the model, activation and configuration checks all pass and a display is found. If they
     * fail, the previous instance is returned as is, which may be dead or null. Exceptions are
     * logged and also return the previous instance.
     */
    public PresentationDisplay getPresentationDisplay(Context context){
        ActivationObject aobj = WycashApplication.getAo(context);
        Configuration cf = WycashApplication.getCf(context);

        try {
            if(presentationDisplay!=null && presentationDisplay.isAlive()){
                return presentationDisplay;
            }

            if (600 != WycashModels.wycashType() && !WycashModels.isDcr() && aobj != null && aobj.isPro() && cf != null && cf.getGestioneDisplaySecondario()) {
                List<Display> list = getDisplay(context);
                if (!list.isEmpty()) {
                    // Only the first filtered display is used, even when several are returned.
                    presentationDisplay = new PresentationDisplay(context, list.get(0), cf.getDisplayCf());
                }
            }
        } catch (Exception aEx) {
            DebugLogger.getInstance().writeException(aEx);
        }

        return presentationDisplay;
    }

    /**
     * Returns an empty list when DisplayManager is unavailable. The name checks are case-sensitive
     * substring matches.
     */
    private List<Display> getDisplay(Context context) {
        DisplayManager m_DisplayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        List<Display> list = new ArrayList<>();
        if (m_DisplayManager != null) {
            Display[] displays = m_DisplayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
            for (Display display : displays) {
                //SKIP - tramite rust e teamviewer non farlo partire
                if(!display.getName().contains("teamviewer") && !display.getName().contains("rust") && !display.getName().contains("rustdesk") && !display.getName().contains("anydesk")){
                    list.add(display);
                }
            }
        }
        return list;
    }

    /**
     * The model flag is checked first, so models without a secondary display never query
     * DisplayManager.
     */
    public boolean haveDisplay(Context context){
        if(!WycashModels.notHaveSecondaryDisplay()) {
            return !getDisplay(context).isEmpty();
        }else{
            return false;
        }
    }

    /**
     * The bitmap is stored even when no presentation exists, so getBitmapQrCode can return it
     * later. The redraw goes through SyncService only for WYCASH_60_600.
     */
    public void writeBitmapQrCode(Bitmap bitmapQrCode) {
        this.bitmapQrCode = bitmapQrCode;

        if(WycashModels.WYCASH_60_600 == WycashModels.wycashType()){
            SyncService.overrideImage();
        }else if(presentationDisplay!=null){
            presentationDisplay.overrideImage();
        }
    }

    public void resetBitmapQrCode(){
        this.bitmapQrCode=null;
    }
    public Bitmap getBitmapQrCode(){
        return bitmapQrCode;
    }
}
