/*
 * Watches the power supply from a background thread started in onCreate. Every 15 minutes the
 * thread checks whether external power is connected. While it is not, it posts a refresh event
 * with the not-charging action on the event bus. onDestroy clears the static isAlive flag,
 * interrupts the thread and asks for the service to be restarted.
 */
package it.obvedor.wycash.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import it.obvedor.eventbus.RefreshUIEvent;
import it.obvedor.wycash.controllers.ActivityController;
import it.obvedor.wycash.controllers.PowerSupplyController;
import it.obvedor.wycash.loggers.PowerSupplyServiceLogger;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.utils.Parameters;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class PowerSupplyService extends Service {

    /**
     * The sleep length in milliseconds: 900000 ms is 15 minutes.
     */
    private static final int TEMP_SLEEP = 900000;
    /**
     * This static volatile flag is written by the service and read by the thread. It is the only
     * thing that keeps the loop running.
     */
    public static volatile boolean isAlive = false;
    private Thread powerSupplyThread;

    @Override
    public void onCreate() {
        try {
            isAlive=true;
            PowerSupplyServiceLogger.getInstance(this).writeLog("POWER SUPPLY SERVICE - STARTED");
            powerSupplyThread = new Thread() {
                public void run() {
                    while (isAlive) {
                        try {
                            // The thread sleeps before checking, so the first check comes 15
                            // minutes after start. The event is posted again on every check for as
                            // long as the power stays disconnected.
                            Thread.sleep(TEMP_SLEEP);

                            if (!PowerSupplyController.checkPowerSupplyConnect(getApplicationContext())) {
                                PowerSupplyServiceLogger.getInstance(getApplicationContext()).writeLog("POWER SUPPLY SERVICE - DISPLAY MESSAGE");
                                JSONObject actionObject = new JSONObject();
                                actionObject.put("Action", Parameters.ACTION_EVENT_BUS_POWER_SUPPLY_NOT_CHARGH);
                                EventBus.getDefault().post(new RefreshUIEvent(actionObject.toString()));

                            }
                        } catch (InterruptedException e) {
                            DebugLogger.getInstance().writeException(e);
                            break;
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                            PowerSupplyServiceLogger.getInstance(getApplicationContext()).writeLog("POWER SUPPLY SERVICE - EXCEPTION " + e.getMessage());
                        }
                    }
                }
            };
            powerSupplyThread.start();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            PowerSupplyServiceLogger.getInstance(getApplicationContext()).writeLog("POWER SUPPLY SERVICE - EXCEPTION " + e.getMessage());
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onDestroy() {
        try {
            isAlive=false;
            if (powerSupplyThread != null) {
                // The interrupt is needed to end the current 15-minute sleep. Without it the
                // thread would keep running until that sleep ran out.
                powerSupplyThread.interrupt();
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }

        PowerSupplyServiceLogger.getInstance(getApplicationContext()).writeLog("POWER SUPPLY SERVICE STOPPED");
        // A restart is requested whenever the service is destroyed.
        ActivityController.restartService(PowerSupplyServiceLogger.getInstance(this),this);
        super.onDestroy();
    }
}
