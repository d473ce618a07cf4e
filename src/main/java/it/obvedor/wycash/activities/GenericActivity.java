/*
 * Abstract base activity that, while in the foreground, turns bus events into popups and drawer
 * dialog updates. onResume registers with the default EventBus and onPause unregisters, so only
 * the resumed activity handles events. Each RefreshUIEvent carries a JSON string whose integer
 * "Action" selects a case, and most cases read a "Data" object. dbHandler, set in onCreate, turns
 * ids in that data into waiters, tables and rooms. Each recurring popup kind has its own field, so
 * a later event can replace, update, dismiss or skip the popup already on screen.
 */
package it.obvedor.wycash.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.core.view.GravityCompat;

import it.brasabex.gloryandroidmodule.glorycashregister.denomination.Denomination;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.eventbus.RefreshUIEvent;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.CassettoController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.CustomPopupWindow;
import it.obvedor.wycash.dialogs.drawers.DrawerInventoryDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.ValigiaType;
import it.obvedor.wycash.models.drawer.GloryConfiguration;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.users.Cameriere;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.utils.Parameters;
import it.obvedor.wycash.workers.drawer.glory.ResetOperationGloryWorker;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GenericActivity extends BasicActivity {

    /**
     * Each popup field holds the last popup of its kind, or null until one is first shown; onEvent
     * checks isShowing on them to decide whether to dismiss, update or leave a popup alone.
     */
    protected CustomPopupWindow customPopupPreconto = null;
    protected CustomPopupWindow customPopupHeartBeat = null;
    protected CustomPopupWindow customPopupMessage = null;
    protected CustomPopupWindow customPopupErrorGlory = null;
    protected CustomPopupWindow customPopupWindowVerification = null;

    /**
     * Fallback target for case removal and amount events when saveDialog is not a showing
     * DrawerInventoryDialog; it is used only when non-null and showing.
     */
    public DrawerInventoryDialog drawerDialog;

    protected DBHandler dbHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState, int layout) {
        super.onCreate(savedInstanceState, layout);
        // Set here, before onResume registers with the bus, so onEvent can always resolve ids
        // through it.
        dbHandler = DBHandler.getInstance(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the register call in onResume; EventBus throws if the same subscriber is
        // registered twice, so the two calls must stay balanced across the lifecycle.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    /**
     * Runs on the main thread because every branch creates or changes views. A missing or mistyped
     * JSON key throws JSONException, which ends the whole event with only a log entry. Actions
     * matching no case are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshUIEvent refreshUIEvent) {
        try {
            String jsonString = refreshUIEvent.getMessage();
            JSONObject json = new JSONObject(jsonString);
            int key = json.getInt("Action");
            switch (key) {
                case Parameters.ACTION_EVENT_BUS_MESSAGE_CAMERIERE:
                    if (configuration.isNotificaMessaggiCamerieri()) {
                        JSONObject obj1 = json.optJSONObject("Data");
                        if (obj1 != null) {
                            int idCameriere = obj1.getInt("IdCameriere");
                            String messaggio = obj1.getString("Messaggio");
                            Cameriere cameriere = dbHandler.getCameriereById((idCameriere));
                            // The setting is multiplied by 5000, so a setting of 3 gives 15000 as
                            // the popup timeout, and a setting of 0 gives 0.
                            int timeOut = configuration.getAutoCloseMessaggiCamerieri() * 5000;

                            // Clicking opens the waiter messages screen for the sender and
                            // finishes this activity.
                            View.OnClickListener clickListener = view -> {
                                Intent intent = createIntent(MessaggiCamerieriActivity.class, thisTavolo);
                                intent.putExtra("ID_CAMERIERE", idCameriere);
                                startActivity(intent);
                                finish();
                            };
                            // Any previous message popup is dismissed so that only the newest
                            // message is on screen.
                            if (customPopupMessage != null && customPopupMessage.isShowing()) {
                                customPopupMessage.dismiss();
                            }
                            customPopupMessage = new CustomPopupWindow(this, String.format("Messaggio da %s", cameriere.getNominativo()), messaggio, timeOut, clickListener, DialogType.INFO);
                            View popUpView = getWindow().getDecorView().getRootView();
                            customPopupMessage.showAtLocation(popUpView, Gravity.BOTTOM | GravityCompat.START, 5, 50);
                        }
                    }
                    break;
                case Parameters.ACTION_EVENT_BUS_PRECONTO:
                    if (configuration.isNotificaPreconto()) {
                        JSONObject obj2 = json.optJSONObject("Data");
                        if (obj2 != null) {
                            int idTavolo = obj2.getInt("IdTavolo");
                            int idSala = obj2.getInt("IdSala");
                            int nConto = obj2.getInt("NConto");
                            // The timeout uses the same scaling as waiter messages: the setting
                            // times 5000.
                            int timeOut = configuration.getAutoCloseNotificaPreconto() * 5000;
                            Tavolo tavolo = dbHandler.getTavoloById(idTavolo);
                            Sala sala = dbHandler.getSalaById(idSala);

                            View.OnClickListener clickListener = view -> {
                                Tavolo tavoloConto = tavolo;
                                // A non-zero IdUnitoDestinatario makes the bill open on the table
                                // it points to rather than the table named in the event. Zero
                                // means the event's own table is used.
                                if (tavoloConto.getIdUnitoDestinatario() == 0) {
                                    tavoloConto.updateConto(nConto);
                                } else {
                                    tavoloConto = dbHandler.getTavoloById(tavoloConto.getIdUnitoDestinatario());
                                    tavoloConto.updateConto(nConto);
                                }
                                startActivity(createIntent(TavoloActivity.class, tavoloConto));
                                finish();
                            };
                            if (customPopupPreconto != null && customPopupPreconto.isShowing()) {
                                customPopupPreconto.dismiss();
                            }
                            customPopupPreconto = new CustomPopupWindow(this, "Richiesta preconto", String.format("Sala %s - Tavolo %s - Conto %s", sala.getDescrizione(), tavolo.getDescrizione(), nConto), timeOut, clickListener, DialogType.INFO);
                            View popUpView = getWindow().getDecorView().getRootView();
                            customPopupPreconto.showAtLocation(popUpView, Gravity.BOTTOM | GravityCompat.START, 5, 50);
                        }
                    }
                    break;
                case Parameters.ACTION_EVENT_BUS_GLORY_HEARTBEAT: // HEARTBEAT
                    // Loss of heartbeat is reported only when the drawer configuration is a
                    // GloryConfiguration. The popup has timeout 0 and no click action.
                    if (configuration.getDrawer() instanceof GloryConfiguration) {
                        if (customPopupHeartBeat != null && customPopupHeartBeat.isShowing()) {
                            customPopupHeartBeat.dismiss();
                        }
                        customPopupHeartBeat = new CustomPopupWindow(this, "Controllo Glory", "Riscontrata mancata connessione", 0, DialogType.ERROR);
                        View popUpView = getWindow().getDecorView().getRootView();
                        customPopupHeartBeat.showAtLocation(popUpView, Gravity.BOTTOM | GravityCompat.START, 5, 50);
                    }
                    break;
                // The click listener is cleared so a reset cannot be started again while one runs.
                // The message keeps only its first line and appends a status line. For example,
                // "Error code : E1\nEseguire...\nCliccare per resettare" becomes "Error code :
                // E1\nReset in corso".
                case Parameters.ACTION_EVENT_BUS_STATUS_RESETTING:  //Reset ReadyToUse
                    if (customPopupErrorGlory != null && customPopupErrorGlory.isShowing()) {
                        customPopupErrorGlory.setonClickListenerLayout(null);
                        String strMessage = customPopupErrorGlory.getStrMessage();
                        strMessage = strMessage.substring(0, strMessage.indexOf("\n"));
                        strMessage += "\nReset in corso";
                        customPopupErrorGlory.updateStrMessage(strMessage);
                    }
                    break;
                // Both the idle outcome and the waiting-change outcome end the reset, so both
                // close the error popup.
                case Parameters.ACTION_EVENT_BUS_STATUS_IDLE: // Reset Eseguito
                case Parameters.ACTION_EVENT_BUS_STATUS_WAITING_CHANGE: //Reset Fallito
                    if (customPopupErrorGlory != null && customPopupErrorGlory.isShowing()) {
                        customPopupErrorGlory.dismiss();
                    }
                    break;
                case Parameters.ACTION_EVENT_BUS_ERROR: // ERROR
                    JSONObject obj3 = json.optJSONObject("Data");
                    if (obj3 != null) {
                        String errorCode = obj3.getString("ErrorCode");
                        String recoveryUrl = obj3.getString("RecoveryUrl");
                        // While an error popup is showing, further error events are ignored rather
                        // than stacked.
                        if (customPopupErrorGlory == null || !customPopupErrorGlory.isShowing()) {
                            if (configuration.getDrawer() instanceof GloryConfiguration) {
                                View.OnClickListener clickListener = view -> {
                                    // The reset worker runs on the shared thread pool, so the
                                    // click handler returns at once on the main thread.
                                    ResetOperationGloryWorker resetOperationGloryWorker = new ResetOperationGloryWorker(GenericActivity.this, (GloryConfiguration) configuration.getDrawer());
                                    resetOperationGloryWorker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                };
                                View popUpView = getWindow().getDecorView().getRootView();
                                // When saveDialog is showing, the popup is anchored to that
                                // dialog's root view so it appears over the dialog instead of
                                // behind it.
                                if (saveDialog != null && saveDialog.isShowing())
                                    popUpView = saveDialog.getRootView();
                                customPopupErrorGlory = new CustomPopupWindow(this, "Errore", String.format("Error code : %s\nEseguire l'operazione consigliata dall'immagine.\nCliccare per resettare", errorCode), 0, clickListener, recoveryUrl, DialogType.ERROR);
                                customPopupErrorGlory.showAtLocation(popUpView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 5, 50);
                            }
                        }
                    }
                    break;
                case Parameters.ACTION_EVENT_BUS_REMOVED_VALIGIA:
                    JSONObject obj4 = json.optJSONObject("Data");
                    // Only DeviceId 1 or 2 at DevicePositionId 21 or 73 is handled. Any other
                    // combination is ignored.
                    if (obj4 != null && (obj4.getInt("DeviceId") == 1 || obj4.getInt("DeviceId") == 2)
                            && (obj4.getInt("DevicePositionId") == 21 || obj4.getInt("DevicePositionId") == 73)) {
                        // DeviceId 1 maps to BANCONOTE; the filter above leaves only 2, which maps
                        // to MONETE.
                        ValigiaType valigiaType = obj4.getInt("DeviceId") == 1 ? ValigiaType.BANCONOTE : ValigiaType.MONETE;
                        // The event goes to the first match in this order: a showing
                        // DrawerInventoryDialog held in saveDialog, then a showing drawerDialog,
                        // otherwise a new inventory dialog for that case type.
                        if (saveDialog instanceof DrawerInventoryDialog && saveDialog.isShowing()) {
                            ((DrawerInventoryDialog) saveDialog).removedValigia(valigiaType);
                        } else if (drawerDialog != null && drawerDialog.isShowing()) {
                            drawerDialog.removedValigia(valigiaType);
                        } else {
                            DrawerInventoryDialog.display(getSupportFragmentManager(), cassiere, valigiaType);
                        }
                    }
                    break;
                case Parameters.ACTION_EVENT_BUS_INSERTED_VALIGIA_AMOUNT: //CasseforteStato
                    JSONObject obj5 = json.optJSONObject("Data");
                    if (obj5 != null) {
                        // An amount of zero passes true to updateClosePopUpValigia and any other
                        // amount passes false. If neither dialog is showing, the event has no
                        // effect.
                        long amount = obj5.getLong("Amount");
                        if (saveDialog instanceof DrawerInventoryDialog && saveDialog.isShowing()) {
                            ((DrawerInventoryDialog) saveDialog).updateClosePopUpValigia(amount == 0 || false);
                        } else if (drawerDialog != null && drawerDialog.isShowing()) {
                            drawerDialog.updateClosePopUpValigia(amount == 0 || false);
                        }
                    }
                    break;
                case Parameters.ACTION_EVENT_BUS_STATUS_VERIFICATION: //DeviceVerified
                    JSONObject obj6 = json.optJSONObject("Data");
                    if (obj6 != null) {
                        // A second verification request is skipped while the first popup is still
                        // showing.
                        if (customPopupWindowVerification == null || !customPopupWindowVerification.isShowing()) {
                            StringBuilder message = new StringBuilder("Richiesta verificare rulli");

                            // If the Denomination array is absent or yields an empty list, the
                            // generic message without values is shown.
                            JSONArray dataArray = obj6.optJSONArray("Denomination");
                            if (dataArray != null) {
                                ArrayList<Denomination> denominationList = CassettoController.jSonArrayToDenomination(obj6.getJSONArray("Denomination"));
                                if (!denominationList.isEmpty()) {
                                    message = new StringBuilder("Richiesta verificare rulli monete : ");
                                    int counterEquals = 0;
                                    for (Denomination denomination : denominationList) {
                                        // The first value gets no prefix and the sixth is preceded
                                        // by a line break. Every other value is preceded by " - ".
                                        // The counter only grows, so at most one line break is
                                        // added and values from the seventh on stay on the second
                                        // line.
                                        if (counterEquals == 0 || counterEquals == 5) {
                                            if (counterEquals == 5) {
                                                message.append("\n");
                                            }
                                        } else {
                                            message.append(" - ");
                                        }
                                        // The value is divided by 100 as a double before
                                        // formatting, so 50 becomes 0.5.
                                        message.append(Utils.decimalFormat((double) denomination.getValue() / 100));
                                        counterEquals++;
                                    }
                                }
                            }
                            View popUpView = getWindow().getDecorView().getRootView();
                            if (saveDialog != null && saveDialog.isShowing())
                                popUpView = saveDialog.getRootView();
                            customPopupWindowVerification = new CustomPopupWindow(this, "Attenzione", message.toString(), 0, DialogType.WARNING);
                            customPopupWindowVerification.showAtLocation(popUpView, Gravity.BOTTOM | GravityCompat.START, 5, 50);
                        }
                    }
                    break;
                // Disk-full popups are not kept in a field, so each such event shows another popup
                // without dismissing earlier ones.
                case Parameters.ACTION_EVENT_BUS_NO_BACKUP:  // CASHFLOW DISK FULL Normal
                    View rootView = getWindow().getDecorView().getRootView();
                    View view = rootView;
                    if (saveDialog != null && saveDialog.isShowing())
                        view = saveDialog.getRootView();
                    CustomPopupWindow customPopupWindow = new CustomPopupWindow(this, "Attenzione", getResources().getString(R.string.backuhandlerNoSpace), 0, DialogType.ERROR);
                    customPopupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 5, 5);
                    break;
                case Parameters.ACTION_EVENT_BUS_NO_BACKUP_IMG:  // IMG Disk Full Normal
                    // Reuses the variables declared in the previous case, because all switch cases
                    // share one scope. They must be assigned here, since jumping to this case
                    // skips the earlier initializers.
                    rootView = getWindow().getDecorView().getRootView();
                    view = rootView;
                    if (saveDialog != null && saveDialog.isShowing())
                        view = saveDialog.getRootView();
                    customPopupWindow = new CustomPopupWindow(this, "Attenzione", getResources().getString(R.string.backupImghandlerNoSpace), 0, DialogType.ERROR);
                    customPopupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 5, 5);
                    break;
            }

        } catch (JSONException e) {
            // On a JSON error the event is only logged. A popup already shown by an earlier step
            // of the same branch stays on screen.
            DebugLogger.getInstance().writeException(e);
        }
    }
}
