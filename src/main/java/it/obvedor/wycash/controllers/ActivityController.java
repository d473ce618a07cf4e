/*
 * Static helpers for moving between screens and for stopping and starting the app's background
 * services. Navigation logs the move through MainLogger, starts the target and finishes the
 * current activity. For each service, stopService and tryToRestartServices first read a static
 * alive flag on the service class and then ask ActivityManager whether it is running. Stopping
 * clears the flag before the stop request. Starting happens only when both checks report the
 * service down. Which optional services are started depends on the activation object, the
 * configuration and the model reported by WycashModels.
 */
package it.obvedor.wycash.controllers;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import it.brasabex.library.printerlibrary.axon.service.ServiceCommunication;
import it.obvedor.wycash.loggers.Logger;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.drawer.GloryConfiguration;
import it.obvedor.wycash.services.GloryService;
import it.obvedor.wycash.services.LocalBackupService;
import it.obvedor.wycash.services.PowerSupplyService;
import it.obvedor.wycash.services.RemoteBackupService;
import it.obvedor.wycash.services.Restarter;
import it.obvedor.wycash.services.SyncService;
import it.obvedor.wycash.services.TabletService;
import it.obvedor.wycash.services.TobaccoService;

public class ActivityController {

    /**
     * Effetua una chiamata al metodo per arrivare alla pagina [activityB] tramite la creazione di un nuovo intent
     * e la distruzione dell'activity in cui mi trovo.
     *
     * @param activityA classe da cui vengo
     * @param activityB classe a cui andare
     */
    public static void goTo(Activity activityA, Class activityB) {
        MainLogger.getInstance(activityA).writeLog("ActivityController - MOVE " + activityA.getClass().getSimpleName() + " -> " + activityB.getSimpleName());
        Intent intent = new Intent(activityA, activityB);
        activityA.startActivity(intent);
        // finish() after startActivity replaces the current screen instead of stacking on it, so
        // pressing back from activityB does not return to activityA.
        activityA.finish();
    }

    public static void goTo(Activity activityA, Intent intent) {
        // The log names the target by the short class name of the intent's component, so the
        // intent is expected to be explicit, that is, built with a target class.
        MainLogger.getInstance(activityA).writeLog("ActivityController - MOVE " + activityA.getClass().getSimpleName() + " -> " + intent.getComponent().getShortClassName());
        activityA.startActivity(intent);
        activityA.finish();
    }

    /**
     * Releases the connection held by the ServiceCommunication singleton; when no instance exists
     * the call does nothing.
     */
    public static void onPauseApp() {
        if (ServiceCommunication.getIstance() != null) {
            ServiceCommunication.getIstance().disconnectService();
        }
    }

    /**
     * Matches by fully qualified class name against every service the system reports.
     * Integer.MAX_VALUE lifts the limit on how many entries are returned.
     */
    public static boolean isMyServiceRunning(Class<?> serviceClass, Context ctx) {
        ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Nothing is restarted here. This sends an explicit broadcast with action "restartservice" to
     * Restarter, naming the service (ctx) that Restarter starts again.
     */
    public static void restartService(Logger log, Context ctx) {
        log.writeLog("ActivityController - Restart Service");
        Intent intent = new Intent();
        intent.setAction("restartservice");
        intent.setClass(ctx, Restarter.class);
        intent.putExtra("service", ctx.getClass());
        ctx.sendBroadcast(intent);
    }

    public static void stopService(Logger log, Context ctx) {
        log.writeLog("ActivityController - Stop Service");
        // A service is stopped when either its flag or the system says it is alive. The flag is
        // cleared before the stop request, so code reading it sees the service as down from this
        // point on.
        if (TobaccoService.isAlive || isMyServiceRunning(TobaccoService.class, ctx)) {
            TobaccoService.isAlive = false;
            Intent servizio = new Intent(ctx, TobaccoService.class);
            ctx.stopService(servizio);
        }

        if (SyncService.isAlive || isMyServiceRunning(SyncService.class, ctx)) {
            SyncService.isAlive = false;
            Intent servizio = new Intent(ctx, SyncService.class);
            ctx.stopService(servizio);
        }

        if (LocalBackupService.isAlive || isMyServiceRunning(LocalBackupService.class, ctx)) {
            LocalBackupService.isAlive = false;
            Intent servizio = new Intent(ctx, LocalBackupService.class);
            ctx.stopService(servizio);
        }

        // GloryService is stopped only when the system lists it as running. Its isAliveAllThread
        // flag is not consulted here, only cleared.
        if (isMyServiceRunning(GloryService.class, ctx)) {
            GloryService.isAliveAllThread = false;
            Intent servizio = new Intent(ctx, GloryService.class);
            ctx.stopService(servizio);
        }

        if (RemoteBackupService.isAlive || isMyServiceRunning(RemoteBackupService.class, ctx)) {
            RemoteBackupService.isAlive = false;
            Intent servizio = new Intent(ctx, RemoteBackupService.class);
            ctx.stopService(servizio);
        }

        if (TabletService.isAlive || isMyServiceRunning(TabletService.class, ctx)) {
            TabletService.isAlive = false;
            Intent servizio = new Intent(ctx, TabletService.class);
            ctx.stopService(servizio);
        }
        // PowerSupplyService is handled only when wycashType() is WYCASH_50_500, the same condition used
        // when starting it.
        if(WycashModels.wycashType() == WycashModels.WYCASH_50_500) {
            if (PowerSupplyService.isAlive || isMyServiceRunning(PowerSupplyService.class, ctx)) {
                PowerSupplyService.isAlive = false;
                Intent servizio = new Intent(ctx, PowerSupplyService.class);
                ctx.stopService(servizio);
            }
        }
    }

    /**
     * Starts each required service that is neither flagged alive nor listed as running.
     * TobaccoService, SyncService and LocalBackupService are always required. GloryService needs a
     * non-null conf with a GloryConfiguration drawer, an active Wymoney licence and a non-lite
     * activation. RemoteBackupService needs at least one remote backup and an active Wybackup
     * licence, TabletService needs isRistorazione, and PowerSupplyService needs the WYCASH_50_500
     * model. ao is read unconditionally, so it must not be null, while a null conf only skips
     * GloryService.
     */
    public static void tryToRestartServices(Context ctx, ActivationObject ao, Configuration conf) {
        // The cheap static flag is read first; the ActivityManager query runs only when the flag
        // says the service is down.
        boolean isServiceRunning = TobaccoService.isAlive;
        if (!isServiceRunning) {
            isServiceRunning = isMyServiceRunning(TobaccoService.class, ctx);
            if (!isServiceRunning)
                ctx.startService(new Intent(ctx, TobaccoService.class));
        }
        isServiceRunning = SyncService.isAlive;
        if (!isServiceRunning) {
            isServiceRunning = isMyServiceRunning(SyncService.class, ctx);
            if (!isServiceRunning)
                ctx.startService(new Intent(ctx, SyncService.class));
        }
        isServiceRunning = LocalBackupService.isAlive;
        if (!isServiceRunning) {
            isServiceRunning = isMyServiceRunning(LocalBackupService.class, ctx);
            if (!isServiceRunning)
                ctx.startService(new Intent(ctx, LocalBackupService.class));
        }
        if (conf != null) {
            isServiceRunning = GloryService.isAliveAllThread;
            if (!isServiceRunning && conf.getDrawer() instanceof GloryConfiguration) {
                // For example, with a GloryConfiguration drawer but a lite activation,
                // GloryService is not started even when it is down.
                if (ao.CheckWymoneyLicenceActivation() && !ao.isLite()) {
                    isServiceRunning = isMyServiceRunning(GloryService.class, ctx);
                    if (!isServiceRunning)
                        ctx.startService(new Intent(ctx, GloryService.class));
                }
            }
        }
        // A getBackupRemoti() of 0 or less skips RemoteBackupService without checking its licence.
        if (ao.getBackupRemoti() > 0) {
            isServiceRunning = RemoteBackupService.isAlive;
            if (ao.CheckWybackupLicenceActivation() && !isServiceRunning) {
                isServiceRunning = isMyServiceRunning(RemoteBackupService.class, ctx);
                if (!isServiceRunning)
                    ctx.startService(new Intent(ctx, RemoteBackupService.class));
            }
        }
        if (ao.isRistorazione()) {
            isServiceRunning = TabletService.isAlive;
            if (!isServiceRunning) {
                isServiceRunning = isMyServiceRunning(TabletService.class, ctx);
                if (!isServiceRunning)
                    ctx.startService(new Intent(ctx, TabletService.class));
            }
        }
        if(WycashModels.wycashType() == WycashModels.WYCASH_50_500) {
            isServiceRunning = PowerSupplyService.isAlive;
            if (!isServiceRunning) {
                isServiceRunning = isMyServiceRunning(PowerSupplyService.class, ctx);
                if (!isServiceRunning)
                    ctx.startService(new Intent(ctx, PowerSupplyService.class));
            }
        }
    }
}
