/*
 * Builds a dialog of maintenance actions for the configured cash drawer: status check, restart or
 * shutdown, reset, door unlock, power off and Glory collect verification. onCreate picks which
 * buttons are visible from the drawer model and the cashier's rights, then wires one click
 * listener that dispatches first on the button id and then on the model to a background worker.
 * Each worker is an inner AsyncTask that shows a progress dialog, talks to the device off the UI
 * thread, and on the UI thread writes the outcome into the two status labels or a message dialog.
 * Several outcomes start a follow-up status check, and some Glory collect outcomes set the
 * rebootApp flag exposed by isRebootApp.
 */
package it.obvedor.wycash.dialogs.drawers;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.gridlayout.widget.GridLayout;

import it.brasabex.automaticcash.protocol.AutomaticCash;
import it.brasabex.automaticcash.protocol.models.ACTraduce;
import it.brasabex.automaticcash.protocol.models.Hopper;
import it.brasabex.automaticcash.protocol.models.Ricilatore;
import it.brasabex.automaticcash.protocol.models.response.ACBasicResponse;
import it.brasabex.automaticcash.protocol.models.response.AcResStato;
import it.brasabex.cashmaticalibray.protocol.CashMatic;
import it.brasabex.ditronsafemoney.protocol.SafeMoney;
import it.brasabex.ditronsafemoney.protocol.SafeMoneyRes;
import it.brasabex.ditronsafemoney.response.DStatusResponse;
import it.brasabex.gloryandroidmodule.GloryCashRegister;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryCloseSessionRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryCollectRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryOccupyRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryOpenSessionRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryPowerControlRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryReleaseRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryStatusRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryCollectResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryOccupyResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryPowerControlResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryStatusResponse;
import it.brasabex.pagaamicolibrary.protocol.PagAmico;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.CassettoController;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.interfaces.IGenericOp;
import it.obvedor.wycash.interfaces.drawer.IOperationDrawer;
import it.obvedor.wycash.loggers.drawers.AutomaticCashLogger;
import it.obvedor.wycash.loggers.drawers.CMProtocolLogger;
import it.obvedor.wycash.loggers.drawers.CashMaticLogger;
import it.obvedor.wycash.loggers.drawers.GloryLogger;
import it.obvedor.wycash.loggers.drawers.PagaAmicoLogger;
import it.obvedor.wycash.loggers.drawers.SafeMoneyLogger;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.drawer.AbstractDrawerConfiguration;
import it.obvedor.wycash.models.drawer.CashMaticConfiguration;
import it.obvedor.wycash.models.drawer.GloryConfiguration;
import it.obvedor.wycash.models.drawer.PagamicoConfiguration;
import it.obvedor.wycash.models.drawer.SafeMoneyConfiguration;
import it.obvedor.wycash.models.drawer.VneConfiguration;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.workers.drawer.glory.ResetOperationGloryWorker;
import it.obvedor.wycash.workers.drawer.glory.UnLockOLockCassettoWorker;
import it.obvedor.wycash.workers.drawer.pagamico.LaunchRiavviaWorker;
import it.obvedor.wycash.workers.drawer.safemoney.OperationSafeMoneyWorker;
import java.net.HttpURLConnection;

/**
 * The view fields below are filled by bindView and are read both in onCreate and in the
 * onPostExecute of every inner worker, so workers only touch views from the UI thread.
 */
public class DrawerFeaturesDialog extends BasicDialog {
    /**
     * Read once in the constructor; only its drawer entry is used after that.
     */
    private final Configuration configuration;
    /**
     * Supplies the advanced-functions flag checked in onCreate, the name sent with every
     * AutomaticCash call and the id written to the reset logs.
     */
    private final Cassiere cassiere;
    private AppCompatButton btReload;
    private AppCompatButton btReset;
    private AppCompatButton btVerifica;

    private AppCompatButton btControllaStato;
    private AppCompatButton btOpenDoor;
    private AppCompatButton btSpegni;

    /**
     * Two status lines whose meaning depends on the model: banknote and coin units for Glory,
     * hopper and recycler for AutomaticCash, and app status on the first line only for SafeMoney.
     */
    private AppCompatTextView labDevid1, labDevid2;
    private GridLayout gridFuncDrawer;
    private ImageButton btclose;

    /**
     * Set true by CollectVerificationWorker when a collect succeeds and the user presses the
     * restart button, or when no usable reply comes back at all; nothing in this class sets it
     * back to false.
     */
    private boolean rebootApp = false;
    /**
     * May be null when no drawer is configured, and onCreate then stops before wiring any button.
     * Each branch casts it to the subclass for its model, so the model value and the concrete
     * class must match or the cast throws.
     */
    private AbstractDrawerConfiguration drawerConfiguration;

    /**
     * Shared callback for the SafeMoney power-off, reboot and reset workers. Codes 0 and 200 both
     * count as success; any other code, for example 500, is shown in the error text. In both cases
     * closing the message starts a fresh CheckStatusSafeMoney, so the status label reflects the
     * device after the command.
     */
    private final IGenericOp<Integer> iOperationSafeMoney = (code) -> {
        if (code == 0 || code == 200) {
            MessageController.generateMessage(getContext(), DialogType.SUCCESS, "Operazione avvenuta con successo", v -> new CheckStatusSafeMoney((SafeMoneyConfiguration) drawerConfiguration).execute());
        } else
            MessageController.generateMessage(getContext(), DialogType.ERROR, "Errore nella richiesta (" + code + ")", v -> new CheckStatusSafeMoney((SafeMoneyConfiguration) drawerConfiguration).execute());
    };

    /**
     * Takes the drawer configuration from the application configuration once, here; onCreate,
     * every click and every worker use this same reference.
     */
    public DrawerFeaturesDialog(Context context, Cassiere cassiere) {
        super(context);
        configuration = WycashApplication.getCf(context);
        drawerConfiguration = configuration.getDrawer();
        this.cassiere = cassiere;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view fields are used right after this call, so bindView must have filled them by the
        // time it returns.
        super.onCreate(savedInstanceState, R.layout.dialog_cassetto_functions);
        //cambia in base al tipo di cassetto da chiudere
        btVerifica.setVisibility(View.GONE);
        // btVerifica and btSpegni start hidden for every model; SafeMoney reveals btSpegni below,
        // and a Glory status reply with denominations to verify reveals btVerifica later.
        btSpegni.setVisibility(View.GONE);


        // Without a drawer the dialog shows an error and returns before any listener is set or any
        // status check runs; closing the message dismisses the dialog.
        if (drawerConfiguration == null) {
            MessageController.generateMessage(getMContext(), DialogType.ERROR, "Nessuna configurazione di cassetto trovata", v -> dismiss());
            return;
        }
        // Adjusts visibility and labels per model; a model with no case keeps the layout defaults
        // apart from the two buttons hidden above.
        switch (drawerConfiguration.getModelloCassetto()) {
            // GLORY_CI5 has no break, so it hides btOpenDoor and then falls into GLORY_CI10, which
            // relabels the same button.
            case GLORY_CI5:
                btOpenDoor.setVisibility(View.GONE);
            case GLORY_CI10:

                btOpenDoor.setText("Sblocca");
                break;
            // CashMatic ends with only btReset and the close button visible, since btSpegni is
            // already hidden and the status labels are hidden here too.
            case CASHMATIC:
                labDevid1.setVisibility(View.GONE);
                labDevid2.setVisibility(View.GONE);
                btVerifica.setVisibility(View.GONE);
                btOpenDoor.setVisibility(View.GONE);
                btControllaStato.setVisibility(View.GONE);
                btReload.setVisibility(View.GONE);
                break;
            // PagAmico models keep btReload, which restarts through LaunchRiavviaWorker, and
            // btReset, which runs ResetOperationPagAmicoWorker.
            case PAGAMICOPOS:
            case PAGAMICO:
                labDevid1.setVisibility(View.GONE);
                labDevid2.setVisibility(View.GONE);
                btVerifica.setVisibility(View.GONE);
                btOpenDoor.setVisibility(View.GONE);
                btControllaStato.setVisibility(View.GONE);
                break;
            // btReload is relabelled here; its click passes option 0, which
            // PowerControlAutomaticCash maps to spegnimento, while btReset passes option 1 and
            // restarts the machine.
            case AUTOMATIC_CASH:
                btReload.setText("Spegimento");
                break;
            // SafeMoney shows its four device commands and only the first status line, which
            // CheckStatusSafeMoney fills.
            case DITRON_SAFEMONEY:
                labDevid2.setVisibility(View.GONE);
                btReload.setVisibility(View.VISIBLE);
                btReset.setVisibility(View.VISIBLE);
                btSpegni.setVisibility(View.VISIBLE);
                btControllaStato.setVisibility(View.VISIBLE);
                btVerifica.setVisibility(View.GONE);
                btOpenDoor.setVisibility(View.GONE);
                break;
        }
        // Runs after the model switch, so a cashier without advanced drawer rights never sees
        // btOpenDoor, whatever the model case set.
        if (!cassiere.getFlagFunzioniAvanzateCassetto()) btOpenDoor.setVisibility(View.GONE);

        // One listener serves all buttons: the outer switch picks the action from the view id, the
        // inner switch picks the worker from the model. A model without a case for that action
        // makes the click do nothing.
        View.OnClickListener mClick = v -> {
            switch (v.getId()) {
                case R.id.close_reg_dialog:
                    dismiss();
                    break;
                // Only SafeMoney has a power-off action; the result goes to iOperationSafeMoney.
                case R.id.btSpegni:
                    switch (drawerConfiguration.getModelloCassetto()) {
                        case DITRON_SAFEMONEY:
                            new OperationSafeMoneyWorker(getMContext(), (SafeMoneyConfiguration) drawerConfiguration, OperationSafeMoneyWorker.OperationSafeMoney.POWEROFF, iOperationSafeMoney).execute();
                            break;
                    }
                    break;
                // Glory asks which unit to unlock and passes 1 or 2 to unLockOperation;
                // AutomaticCash passes the chosen lock as option 1 or 2 to OpenDoorAutomatiCash.
                case R.id.btOpenDoor:
                    switch (drawerConfiguration.getModelloCassetto()) {
                        case GLORY_CI5:
                        case GLORY_CI10:
                        // Positive button sends device 1, logged as the banknote unit; negative
                        // sends device 2, logged as the coin unit.
                        ConfirmDialog dialog = new ConfirmDialog(getMContext(), "Sblocca cassetto", getString(R.string.choseDrawerSblocca), true);
                        dialog.setPositiveButton("Banconote", view -> DrawerFeaturesDialog.this.unLockOperation(1));
                        dialog.setNegativeButton("Monete", view -> DrawerFeaturesDialog.this.unLockOperation(2));
                        dialog.show();
                        break;
                        case AUTOMATIC_CASH:
                            ConfirmDialog dialogAuto = new ConfirmDialog(getMContext(), "Sblocca serratura", getString(R.string.choseDrawerSblocca), true);
                            dialogAuto.setPositiveButton("Principale", view -> new OpenDoorAutomatiCash((VneConfiguration) drawerConfiguration, 1).execute());
                            dialogAuto.setNegativeButton("Modulo aggiuntivo", view -> new OpenDoorAutomatiCash((VneConfiguration) drawerConfiguration, 2).execute());
                            dialogAuto.show();
                            break;
                    }
                    break;
                // For Glory this sends a reboot power-control command; for AutomaticCash it is the
                // shutdown, as the relabel above shows.
                case R.id.btnReloadFcc://serve per riavviare
                    switch (drawerConfiguration.getModelloCassetto()) {
                        //Spegnimento/Riavviamento
                        case GLORY_CI5:
                        case GLORY_CI10:
                            new PowerControlGlory((GloryConfiguration) drawerConfiguration, GloryPowerControlRequest.POWER_CONTROL_REBOOT).execute();
                            break;
                        case AUTOMATIC_CASH:
                            new PowerControlAutomaticCash((VneConfiguration) drawerConfiguration, 0).execute();
                            break;
                        case PAGAMICO:
                        case PAGAMICOPOS:
                            // PagAmico restart is handled by an external worker that takes only
                            // the context and configuration and reports nothing back here.
                            new LaunchRiavviaWorker(getMContext(), (PagamicoConfiguration) drawerConfiguration).execute();
                            break;
                        case DITRON_SAFEMONEY:
                            new OperationSafeMoneyWorker(getMContext(), (SafeMoneyConfiguration) drawerConfiguration, OperationSafeMoneyWorker.OperationSafeMoney.REBOOT, iOperationSafeMoney).execute();
                            break;
                    }

                    break;
                // Glory reset shows its own progress dialog and handles the worker result in a
                // lambda here instead of in an inner worker class.
                case R.id.btnReset:
                    switch (drawerConfiguration.getModelloCassetto()) {
                        case GLORY_CI5:
                        case GLORY_CI10:
                            CustomProgressDialog progressDialog = new CustomProgressDialog(getMContext(), "Attendere", "Caricamento in corso");
                            progressDialog.show();
                            // The callback value is cast to int. 0 reports success and re-reads
                            // the status; 17, 3, 4 and 20 to 22 are shown as a session error; any
                            // other value, for example 5, as a response error with the same retry
                            // hint.
                            ResetOperationGloryWorker resetOperationGloryWorker = new ResetOperationGloryWorker(getMContext(), (GloryConfiguration) drawerConfiguration, aresult -> {
                                progressDialog.dismiss();
                                int res = (int) aresult;
                                if (res == 0) {
                                    MessageController.generateMessage(getMContext(), DialogType.SUCCESS, "Operazione completata");
                                    new CheckStatusCassettoGloryWorker((GloryConfiguration) drawerConfiguration).execute();
                                } else if (res == 17 || res == 3 || res == 4 || (res >= 20 && res <= 22)) {
                                    labDevid1.setText("ERRORE SESSIONE.");
                                    labDevid2.setText("RIPROVARE O RESETTARE IL DISPOSITIVO");
                                    MessageController.generateMessage(getMContext(), DialogType.ERROR, "Si è verificato un errore di sessione.\nRiprova o resetta il dispositivo");
                                } else {
                                    MessageController.generateMessage(getMContext(), DialogType.ERROR, "Si è verificato un errore di risposta.\nRiprova o resetta il dispositivo");
                                    labDevid1.setText("ERRORE RISPOSTA.");
                                    labDevid2.setText("RIPROVARE O RESETTARE IL DISPOSITIVO");
                                }
                            });
                            resetOperationGloryWorker.execute();
                            break;
                        case PAGAMICO:
                        case PAGAMICOPOS:
                            // PagAmico and CashMatic resets use inner workers defined at the end
                            // of this class; the AutomaticCash reset is a restart with option 1.
                            new ResetOperationPagAmicoWorker((PagamicoConfiguration) drawerConfiguration).execute();
                            break;
                        case AUTOMATIC_CASH:
                            new PowerControlAutomaticCash((VneConfiguration) drawerConfiguration, 1).execute();
                            break;
                        case DITRON_SAFEMONEY:
                            new OperationSafeMoneyWorker(getMContext(), (SafeMoneyConfiguration) drawerConfiguration, OperationSafeMoneyWorker.OperationSafeMoney.RESET, iOperationSafeMoney).execute();
                            break;
                        case CASHMATIC:
                            new ResetOperationCashMaticWorker((CashMaticConfiguration) drawerConfiguration).execute();
                            break;
                    }
                    break;

                // Same status refresh that runs when the dialog opens.
                case R.id.btCheckStatus:
                    launcCheck();
                    break;
                // The cast assumes a Glory drawer; this button only becomes visible through
                // CheckStatusCassettoGloryWorker.
                case R.id.btCollectVerification:
                    new CollectVerificationWorker((GloryConfiguration) drawerConfiguration).execute();
                    break;
            }
        };
        // btclose has id close_reg_dialog, so it reaches the dismiss branch of the shared
        // listener.
        btclose.setOnClickListener(mClick);
        btSpegni.setOnClickListener(mClick);
        btOpenDoor.setOnClickListener(mClick);
        btReload.setOnClickListener(mClick);
        btReset.setOnClickListener(mClick);
        btControllaStato.setOnClickListener(mClick);
        btVerifica.setOnClickListener(mClick);

        WycashController.RemoveFunctionByGrid(gridFuncDrawer);
        // Loads the device status as soon as the dialog opens, for models that have a status
        // worker.
        launcCheck();
    }

    /**
     * Looks up every view field by id; close_reg_dialog, btnReloadFcc, btnReset, btCheckStatus,
     * btCollectVerification, btOpenDoor and btSpegni are the ids the click switch matches.
     */
    @Override
    protected void bindView() {
        btclose = findViewById(R.id.close_reg_dialog);
        btReload = findViewById(R.id.btnReloadFcc);
        btReset = findViewById(R.id.btnReset);
        btControllaStato = findViewById(R.id.btCheckStatus);
        btVerifica = findViewById(R.id.btCollectVerification);
        labDevid1 = findViewById(R.id.chkStatusDevid1);
        labDevid2 = findViewById(R.id.chkStatusDevid2);
        btOpenDoor = findViewById(R.id.btOpenDoor);
        btSpegni = findViewById(R.id.btSpegni);
        gridFuncDrawer = findViewById(R.id.gridFuncDrawer);
    }

    /**
     * Starts the status worker for Glory, AutomaticCash and SafeMoney; for any other model nothing
     * runs and the labels keep their current text.
     */
    private void launcCheck() {
        switch (drawerConfiguration.getModelloCassetto()) {
            case GLORY_CI5:
            case GLORY_CI10:
                new CheckStatusCassettoGloryWorker((GloryConfiguration) drawerConfiguration).execute();
                break;
            case AUTOMATIC_CASH:
                new CheckStatusCassettoAutomaticWorker((VneConfiguration) drawerConfiguration).execute();
                break;
            case DITRON_SAFEMONEY:
                new CheckStatusSafeMoney((SafeMoneyConfiguration) drawerConfiguration).execute();
                break;
        }
    }

    /**
     * device is 1 for banknotes or 2 for coins. The outcome dialog is built first with a dismiss
     * listener that re-reads the Glory status, so both the success and the error path end with a
     * refresh once the user closes it.
     */
    private void unLockOperation(final int device) {
        final CustomProgressDialog pd = new CustomProgressDialog(getMContext());
        final CustomDialog customDialog = new CustomDialog(getMContext());
        customDialog.setOnDismissListener(d -> new CheckStatusCassettoGloryWorker((GloryConfiguration) drawerConfiguration).execute());
        new UnLockOLockCassettoWorker(getMContext(), (GloryConfiguration) drawerConfiguration, device, new IOperationDrawer.InterfaceUnLockGlory() {
            // Called by the worker when it starts; shows the progress dialog that the two outcome
            // callbacks close.
            @Override
            public void UpdateData() {
                pd.setTitle(R.string.waiting);
                pd.setMessage("Caricamento stato cassetto…");
                pd.show();
            }

            @Override
            public void CompleteOperation() {
                customDialog.setTitle(R.string.completed);
                customDialog.setSubtitle("Operazione avvenuta con successo");
                customDialog.setType(DialogType.SUCCESS);
                // The log names the unit from device: 1 gives BANCONOTE, any other value MONETE.
                GloryLogger.getInstance(getMContext()).writeLog("Sblocco cassetto " + (device == 1 ? "BANCONOTE" : "MONETE"));
                if (pd != null && pd.isShowing()) pd.dismiss();
                customDialog.show();
            }

            // Shows a fixed error text with WARNING type, after closing the progress dialog.
            @Override
            public void ErrorOperation(String message, boolean isWarning) {
                customDialog.setTitle("Errore");
                customDialog.setType(DialogType.WARNING);
                customDialog.setSubtitle("Errore durante l'operazioner");
                if (pd != null && pd.isShowing()) pd.dismiss();
                customDialog.show();
            }
        }).execute();
    }

    /**
     * Exposes rebootApp; it is true only after the collect outcomes described on that field.
     */
    public boolean isRebootApp() {
        return rebootApp;
    }

    /**
     * Runs one Glory collect cycle: open session, occupy, collect with argument 1, release, close
     * session, then reports either the collect reply or the occupy reply.
     */
    class CollectVerificationWorker extends AsyncTask<Void, Void, GloryResponse> {

        private final GloryConfiguration configuration;
        private CustomProgressDialog pd;
        private GloryCashRegister cashRegister;

        public CollectVerificationWorker(GloryConfiguration configuration) {
            this.configuration = configuration;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new CustomProgressDialog(getMContext());
            pd.setTitle("Attendere");
            pd.setMessage("Verifica uscite in corso...");
            pd.show();
            // The register is obtained on the UI thread before doInBackground uses it.
            cashRegister = GloryCashRegister.getIstance(configuration.getIp());
        }

        @Override
        protected GloryResponse doInBackground(Void... params) {
            try {
                // Every request carries the device id from Utils; open session also sends the
                // configured username and password.
                cashRegister.sendData(new GloryOpenSessionRequest(Utils.getDeviceId(getMContext()), configuration.getUsername(), configuration.getPassword()));
                GloryOccupyResponse response = (GloryOccupyResponse) cashRegister.sendData(new GloryOccupyRequest(Utils.getDeviceId(getMContext())));

                // This is the same gate as in PowerControlGlory. Collect runs on an occupy
                // result of 0 or 4. Otherwise the occupy response itself is returned
                // and onPostExecute branches on its class.
                if (response != null && (response.getResult() == 0
                        || response.getResult() == 4)) {

                    GloryCollectRequest req1 = new GloryCollectRequest(Utils.getDeviceId(getMContext()), 1);
                    GloryLogger.getInstance(getMContext()).writeLog("GLORY REQUEST : " + req1.getBodySoap());
                    // A reply of another class throws ClassCastException, which the catch below
                    // turns into a null result.
                    GloryCollectResponse response1 = (GloryCollectResponse) cashRegister.sendData(new GloryCollectRequest(Utils.getDeviceId(getMContext()), 1));
                    cashRegister.sendData(new GloryReleaseRequest(Utils.getDeviceId(getMContext())));
                    cashRegister.sendData(new GloryCloseSessionRequest(Utils.getDeviceId(getMContext())));
                    return response1;

                } else {
                    // Also reached when the occupy reply is null; the session is closed and null
                    // returned, which onPostExecute treats like a failed call.
                    cashRegister.sendData(new GloryCloseSessionRequest(Utils.getDeviceId(getMContext())));
                    return response;
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(final GloryResponse response) {
            if (pd != null && pd.isShowing()) pd.dismiss();
            if (response != null) {
                GloryLogger.getInstance(getMContext()).writeLog("GLORY RESPONSE : " + response.getFullResponse());
                // The reply class tells which step stopped: an occupy reply means the collect was
                // never sent.
                if (response instanceof GloryOccupyResponse) {
                    final int res = response.getResult();
                    // Results 17, 3 and 4 offer a retry, which starts a new worker with the
                    // dialog's drawer configuration rather than this task's field.
                    if (res == 17 || res == 3 || res == 4) {
                        ConfirmDialog dialog = new ConfirmDialog(getMContext(), "Attenzione", "Cassetto Occupato. Vuoi riprovare ?");
                        dialog.setPositiveButton("Riprova", v -> new CollectVerificationWorker((GloryConfiguration) drawerConfiguration).execute());
                        dialog.setNegativeButton("Annulla", v -> dialog.dismiss());
                        dialog.show();
                    } else if (res >= 20 && res <= 22) {
                        labDevid1.setText("ERRORE SESSIONE.");
                        labDevid2.setText("RIPROVARE O RESETTARE IL DISPOSITIVO");
                    } else {
                        labDevid1.setText("ERRORE RISPOSTA.");
                        labDevid2.setText("RIPROVARE O RESETTARE IL DISPOSITIVO");
                    }
                } else if (response instanceof GloryCollectResponse) {
                    final int res = response.getResult();
                    // Success asks for a restart; pressing the button dismisses this dialog and
                    // then sets rebootApp.
                    if (res == 0) {
                        ConfirmDialog dialog = new ConfirmDialog(getMContext(), "Operazione completata", "L'applicazione verrà riavviata");
                        dialog.setPositiveButton("Riavvia", v -> {
                            DrawerFeaturesDialog.this.dismiss();
                            rebootApp = true;
                        });
                        dialog.show();
                    } else if (res >= 20 && res <= 22) {
                        labDevid1.setText("ERRORE SESSIONE.");
                        labDevid2.setText("RIPROVARE O RESETTARE IL DISPOSITIVO");
                    } else {
                        labDevid1.setText("ERRORE RISPOSTA.");
                        labDevid2.setText("RIPROVARE O RESETTARE IL DISPOSITIVO");
                    }
                }
            } else {
                // A null result, from an exception, a null occupy reply or a null collect reply,
                // sets rebootApp and closes the dialog without asking the user.
                GloryLogger.getInstance(getMContext()).writeLog("GLORY RESPONSE : null");
                rebootApp = true;
                dismiss();
            }
        }
    }

    /**
     * Reads SafeMoney app status with the configured address and credentials, using a new
     * SafeMoney client for each task.
     */
    class CheckStatusSafeMoney extends AsyncTask<Void, Void, SafeMoneyRes<DStatusResponse>> {
        private final SafeMoney safeMoney;
        private CustomProgressDialog pd;

        public CheckStatusSafeMoney(SafeMoneyConfiguration configuration) {
            safeMoney = new SafeMoney(configuration.getIp(), configuration.getUserName(), configuration.getPassword());
        }

        @Override
        protected void onPreExecute() {
            // pd is always null for a new task, so each run creates its own progress dialog.
            if (pd == null) pd = new CustomProgressDialog(getMContext());
            pd.setProgressType(CustomProgressDialog.ProgressType.CIRCLE);
            pd.setTitle(R.string.waiting);
            pd.setMessage("Verifica stato in corso...");
            if (!pd.isShowing()) pd.show();
        }

        @Override
        protected SafeMoneyRes<DStatusResponse> doInBackground(Void... params) {
            try {
                return safeMoney.appStatus();
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            } finally {
                // The finally disconnects after both a reply and an exception, so the client is
                // not reused.
                safeMoney.disconnect();
            }
            return null;
        }

        @Override
        protected void onPostExecute(SafeMoneyRes<DStatusResponse> res) {
            if (pd != null && pd.isShowing()) pd.dismiss();
            if (res != null) {
                // A non-200 HTTP code is shown with the code itself; with 200, result 0 shows the
                // system status and any other result its description.
                if (res.getResChiamata() != HttpURLConnection.HTTP_OK)
                    labDevid1.setText("APP STATUS ERROR HTTP :" + res.getResChiamata());
                else if (res.getResponse().getResult() == 0)
                    labDevid1.setText("APP STATUS " + res.getResponse().getSystemStatus());
                else
                    labDevid1.setText("APP STATUS ERROR " + res.getResponse().getResDesc());
                // The log guards against a null inner response, printing null in that case.
                SafeMoneyLogger.getInstance(getMContext()).writeLog("CheckStatus - HTTP : " + res.getResChiamata() + " - RES " + (res.getResponse() != null ? res.getResponse().getResDesc() : "null"));
            } else {
                // A null result means the call threw; the first label and an error message report
                // the lost connection.
                labDevid1.setText("APP STATUS NO CONNECTION");
                MessageController.generateMessage(getMContext(), DialogType.ERROR, "Errore di connessione con il cassetto");
                SafeMoneyLogger.getInstance(getMContext()).writeLog("CheckStatus - RESULT : null ");
            }
        }
    }


    /**
     * Unlocks an AutomaticCash door lock; option 1 or 2 comes from the btOpenDoor choice and is
     * sent with the cashier's name.
     */
    class OpenDoorAutomatiCash extends AsyncTask<Void, Void, ACBasicResponse> {
        private final AutomaticCash cash;
        private final int option;
        private CustomProgressDialog pd;

        public OpenDoorAutomatiCash(VneConfiguration configuration, int option) {
            this.option = option;
            cash = new AutomaticCash(configuration.getIp());
        }

        @Override
        protected void onPreExecute() {
            if (pd == null) pd = new CustomProgressDialog(getMContext());
            pd.setProgressType(CustomProgressDialog.ProgressType.CIRCLE);
            pd.setTitle(R.string.waiting);
            pd.setMessage("Sblocco porta in corso..");
            if (!pd.isShowing()) pd.show();
        }

        @Override
        protected ACBasicResponse doInBackground(Void... params) {
            try {
                return cash.sbloccaPorta(cassiere.getNominativo(), this.option);
            } catch (final Exception e) {
                DebugLogger.getInstance().writeException(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(final ACBasicResponse response) {
            if (pd != null && pd.isShowing()) pd.dismiss();
            if (response != null) {
                AutomaticCashLogger.getInstance(getMContext()).writeLog("AutomaticCash - OpenDoor : " + response);
                // req_status 1 is success; any other value shows the device message translated by
                // ACTraduce.
                if (response.getReq_status() == 1)
                    MessageController.generateMessage(getMContext(), null, DialogType.SUCCESS, "Operazione avvenuta con successo", null);
                else
                    MessageController.generateMessage(getMContext(), cassiere, DialogType.ERROR, "Errore nella richiesta.\n" + ACTraduce.traudceMess(response.getMess()), null);
            } else {
                AutomaticCashLogger.getInstance(getMContext()).writeLog("AutomaticCash - OpenDoor : null");
                MessageController.generateMessage(getMContext(), cassiere, DialogType.ERROR, "Errore nella richiesta.", null);
            }
        }
    }

    /**
     * Reads Glory device status in one short session: open, status request, close.
     */
    class CheckStatusCassettoGloryWorker extends AsyncTask<Void, Void, GloryStatusResponse> {

        private final GloryConfiguration configuration;
        private CustomProgressDialog pd;
        private GloryCashRegister cashRegister;

        public CheckStatusCassettoGloryWorker(GloryConfiguration configuration) {
            this.configuration = configuration;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new CustomProgressDialog(getMContext());
            pd.setTitle("Attendere");
            pd.setMessage("Caricamento stato cassetto...");
            pd.show();
            // The register is obtained on the UI thread before the background calls.
            cashRegister = GloryCashRegister.getIstance(configuration.getIp());
        }

        @Override
        protected GloryStatusResponse doInBackground(Void... params) {
            try {
                cashRegister.sendData(new GloryOpenSessionRequest(Utils.getDeviceId(getMContext()), configuration.getUsername(), configuration.getPassword()));
                try {
                    GloryStatusRequest request = new GloryStatusRequest(Utils.getDeviceId(getMContext()), 1, 1);
                    GloryStatusResponse response = (GloryStatusResponse) cashRegister.sendData(request);
                    GloryLogger.getInstance(getMContext()).writeLog("GLORY REQUEST : " + request.getBodySoap());
                    return response;
                } finally {
                    cashRegister.sendData(new GloryCloseSessionRequest(Utils.getDeviceId(getMContext())));
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(final GloryStatusResponse response) {
            // Results 20 to 22 are shown as a session error, 0 fills both labels, and any other
            // result is a response error.
            if (pd != null && pd.isShowing()) pd.dismiss();
            if (response != null) {
                GloryLogger.getInstance(getMContext()).writeLog("GLORY RESPONSE : " + response.getFullResponse());
                final int res = response.getResult();
                if (res == 20 || res == 21 || res == 22) {
                    labDevid1.setText("ERRORE SESSIONE.");
                    labDevid2.setText("RIPROVARE O RESETTARE IL DISPOSITIVO");
                } else if (res == 0) {
                    // btVerifica appears only when the reply lists denominations to verify, and is
                    // hidden again on a later reply without them.
                    if (response.getDenominationsVerify() != null && !response.getDenominationsVerify().isEmpty())
                        btVerifica.setVisibility(View.VISIBLE);
                    else btVerifica.setVisibility(View.GONE);
                    // CassettoController turns each device status into label text: device 1 is
                    // shown as the banknote unit, device 2 as the coin unit.
                    labDevid1.setText("CASSETTO BANCONOTE : " + CassettoController.traduceStateDeviceGlory(response.getDevice1Status()));
                    labDevid2.setText("CASSETTO MONETE : " + CassettoController.traduceStateDeviceGlory(response.getDevice2Status()));
                } else {
                    labDevid1.setText("ERRORE RISPOSTA.");
                    labDevid2.setText("RIPROVARE O RESETTARE IL DISPOSITIVO");
                }
            } else {
                // No reply at all is shown as a response error with a no-response second line.
                GloryLogger.getInstance(getMContext()).writeLog("GLORY RESPONSE : null");
                labDevid1.setText("ERRORE RISPOSTA.");
                labDevid2.setText("NESSUNA RISPOSTA");
            }
        }
    }

    /**
     * Reads AutomaticCash status for the cashier and writes the recycler state to the second label
     * and the hopper state to the first.
     */
    class CheckStatusCassettoAutomaticWorker extends AsyncTask<Void, Void, AcResStato> {
        private final AutomaticCash cash;
        private CustomProgressDialog pd;


        public CheckStatusCassettoAutomaticWorker(VneConfiguration configuration) {
            cash = new AutomaticCash(configuration.getIp());
        }

        @Override
        protected void onPreExecute() {
            if (pd == null) pd = new CustomProgressDialog(getMContext());
            pd.setProgressType(CustomProgressDialog.ProgressType.CIRCLE);
            pd.setTitle(R.string.waiting);
            pd.setMessage("Lettura inventario in corso");
            if (!pd.isShowing()) pd.show();
        }

        @Override
        protected AcResStato doInBackground(Void... params) {
            try {
                return cash.statoCassetto(cassiere.getNominativo());
            } catch (final Exception e) {
                DebugLogger.getInstance().writeException(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(final AcResStato stato) {
            if (pd != null && pd.isShowing()) pd.dismiss();
            if (stato != null) {
                Hopper hopper = stato.getHopper();
                Ricilatore ricilatore = stato.getRicilatore();
                AutomaticCashLogger.getInstance(getMContext()).writeLog("AutomaticCash - Stato : " + stato.getMess());
                // State 0 is OK for both units; otherwise that unit's own status message is shown.
                if (ricilatore.getStato() == 0)
                    labDevid2.setText("Riciclatore : OK");
                else
                    labDevid2.setText("Errore nel riciclatore : " + ricilatore.getMessagioStato());

                if (hopper.getStato() == 0)
                    labDevid1.setText("Hopper : OK");
                else
                    labDevid1.setText("Errore nel hopper " + hopper.getMessagioStato());

            } else {
                // A null result comes from an exception in statoCassetto.
                AutomaticCashLogger.getInstance(getMContext()).writeLog("AutomaticCash - Stato : null");
                labDevid1.setText("ERRORE RISPOSTA.");
                labDevid2.setText("NESSUNA RISPOSTA");
            }
        }
    }

    /**
     * Sends a Glory power-control command; option is the request constant, POWER_CONTROL_REBOOT
     * when started from btReload.
     */
    class PowerControlGlory extends AsyncTask<Void, Void, GloryResponse> {
        private final int option;
        private final GloryConfiguration configuration;
        private CustomProgressDialog pd;
        private GloryCashRegister cashRegister;

        public PowerControlGlory(GloryConfiguration configuration, int option) {
            this.option = option;
            this.configuration = configuration;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new CustomProgressDialog(getMContext());
            pd.setTitle("Attendere");
            pd.setMessage("Riavvio del cassetto...");
            pd.show();
            cashRegister = GloryCashRegister.getIstance(configuration.getIp());
        }

        @Override
        protected GloryResponse doInBackground(Void... params) {
            try {
                cashRegister.sendData(new GloryOpenSessionRequest(Utils.getDeviceId(getMContext()), configuration.getUsername(), configuration.getPassword()));
                GloryOccupyResponse response = (GloryOccupyResponse) cashRegister.sendData(new GloryOccupyRequest(Utils.getDeviceId(getMContext())));

                // Power control goes ahead when the occupy call returns a result of 0 or
                // 4. Any other occupy result is returned unchanged, so onPostExecute can tell from
                // its type that the command never ran.
                if (response != null && (response.getResult() == 0
                        || response.getResult() == 4)) {

                    GloryPowerControlRequest req = new GloryPowerControlRequest(Utils.getDeviceId(getMContext()), this.option);
                    GloryLogger.getInstance(getMContext()).writeLog("GLORY REQUEST : " + req.getBodySoap());
                    // Release and close session follow the command, then the task waits 3 seconds,
                    // keeping the progress dialog up, before returning the command's reply.
                    GloryPowerControlResponse resultApp = (GloryPowerControlResponse) cashRegister.sendData(req);
                    cashRegister.sendData(new GloryReleaseRequest(Utils.getDeviceId(getMContext())));
                    cashRegister.sendData(new GloryCloseSessionRequest(Utils.getDeviceId(getMContext())));
                    Thread.sleep(3000);
                    return resultApp;

                } else {
                    cashRegister.sendData(new GloryCloseSessionRequest(Utils.getDeviceId(getMContext())));
                    return response;
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(final GloryResponse response) {
            if (pd != null && pd.isShowing()) pd.dismiss();
            if (response != null) {
                GloryLogger.getInstance(getMContext()).writeLog("GLORY RESPONSE : " + response.getFullResponse());
                // An occupy reply means the command was not sent; results 17, 3 and 4 offer a
                // retry with the same configuration and option.
                if (response instanceof GloryOccupyResponse) {
                    final int res = response.getResult();
                    if (res == 17 || res == 3 || res == 4) {
                        ConfirmDialog dialog = new ConfirmDialog(getMContext(), "Attenzione", "Il cassetto è occupato da un'altra operazione.\nVuoi riprovare?");
                        dialog.setPositiveButton("Si,riprova", v -> new PowerControlGlory(configuration, option).execute());
                        dialog.setNegativeButton("No,annulla", v -> dialog.dismiss());
                        dialog.show();
                    } else if (res >= 20 && res <= 22) {
                        labDevid1.setText("ERRORE SESSIONE.");
                        labDevid2.setText("RIPROVARE O RESETTARE IL DISPOSITIVO");
                    } else {
                        labDevid1.setText("ERRORE RISPOSTA.");
                        labDevid2.setText("RIPROVARE O RESETTARE IL DISPOSITIVO");
                    }
                } else if (response instanceof GloryPowerControlResponse) {
                    final int res = response.getResult();
                    // Only a power-control reply of 0 reports success; the other results write to
                    // the status labels.
                    if (res == 0)
                        MessageController.generateMessage(getMContext(), cassiere, DialogType.SUCCESS, "Riavvio eseguito con successo!", null);
                    else if (res >= 20 && res <= 22) {
                        labDevid1.setText("ERRORE SESSIONE.");
                        labDevid2.setText("RIPROVARE O RESETTARE IL DISPOSITIVO");
                    } else {
                        labDevid1.setText("ERRORE RISPOSTA.");
                        labDevid2.setText("RIPROVARE O RESETTARE IL DISPOSITIVO");
                    }
                }
            } else {
                // Null comes from an exception or from a null occupy or power-control reply.
                GloryLogger.getInstance(getMContext()).writeLog("GLORY RESPONSE : null");
                MessageController.generateMessage(getMContext(), cassiere, DialogType.ERROR, "Errore nella richiesta.", null);
            }
        }
    }

    /**
     * Restarts or shuts down an AutomaticCash machine: option 1 calls riavvia, any other value
     * spegnimento, and the progress text follows the same test.
     */
    class PowerControlAutomaticCash extends AsyncTask<Void, Void, ACBasicResponse> {
        private final AutomaticCash cash;
        private final int option;
        private CustomProgressDialog pd;

        public PowerControlAutomaticCash(VneConfiguration configuration, int option) {
            this.option = option;
            cash = new AutomaticCash(configuration.getIp());
        }

        @Override
        protected void onPreExecute() {
            if (pd == null) pd = new CustomProgressDialog(getMContext());
            pd.setProgressType(CustomProgressDialog.ProgressType.CIRCLE);
            pd.setTitle(R.string.waiting);
            pd.setMessage(option == 1 ? "Riavvio macchina" : "Spegnimento macchina");
            if (!pd.isShowing()) pd.show();
        }

        @Override
        protected ACBasicResponse doInBackground(Void... params) {
            try {
                ACBasicResponse acRes;
                if (option == 1)
                    acRes = cash.riavvia(cassiere.getNominativo());
                else acRes = cash.spegnimento(cassiere.getNominativo());

                // After an accepted request (req_status 1) the task waits 2 seconds before
                // returning; a null reply throws here and becomes a null result through the catch.
                if (acRes.getReq_status() == 1)
                    Thread.sleep(2000);


                return acRes;
            } catch (final Exception e) {
                DebugLogger.getInstance().writeException(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(final ACBasicResponse response) {
            if (pd != null && pd.isShowing()) pd.dismiss();
            if (response != null) {
                // Same outcome handling as OpenDoorAutomatiCash, with its own log prefix.
                AutomaticCashLogger.getInstance(getMContext()).writeLog("AutomaticCash - Spegnimento/Riavvio : " + response);
                if (response.getReq_status() == 1)
                    MessageController.generateMessage(getMContext(), null, DialogType.SUCCESS, "Operazione avvenuta con successo", null);
                else
                    MessageController.generateMessage(getMContext(), cassiere, DialogType.ERROR, "Errore nella richiesta.\n" + ACTraduce.traudceMess(response.getMess()), null);
            } else {
                AutomaticCashLogger.getInstance(getMContext()).writeLog("AutomaticCash - Spegnimento/Riavvio : " + response);
                MessageController.generateMessage(getMContext(), cassiere, DialogType.ERROR, "Errore nella richiesta.", null);
            }
        }
    }

    /**
     * Resets a CashMatic drawer by deleting the current payment and then finishing the cash float,
     * in that order.
     */
    class ResetOperationCashMaticWorker extends AsyncTask<Void, Void, Boolean> {
        private final CashMaticConfiguration configuration;
        private CustomProgressDialog pd;
        private CashMatic cashRegister;

        public ResetOperationCashMaticWorker(CashMaticConfiguration configuration) {
            this.configuration = configuration;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new CustomProgressDialog(getMContext());
            pd.setTitle("Attendere");
            pd.setMessage("Reset del cassetto...");
            pd.show();
            // A new client is created for each run with the address, password and the protocol
            // logger.
            cashRegister = new CashMatic(configuration.getIp(), configuration.getPassword(), CMProtocolLogger.getInstance(getMContext()));
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                cashRegister.deletePagamento();
                cashRegister.finishFondoCassa();
                // The reset is logged with the cashier id only after both calls returned without
                // throwing.
                CashMaticLogger.getInstance(getMContext()).writeLog("CASSIERE : " + cassiere.getId() + " - EFFETTUATE RESET CASSETTO");
                return true;
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean response) {
            if (pd != null && pd.isShowing()) pd.dismiss();
            // doInBackground returns true or false on every path, so this unboxing gets a value.
            if (response)
                MessageController.generateMessage(getMContext(), null, DialogType.SUCCESS, "Reset effettuato", null);
            else
                MessageController.generateMessage(getMContext(), null, DialogType.ERROR, "Errore durante la fase di reset", null);
        }
    }

    /**
     * Resets a PagAmico drawer: cancels the payment, completes insertion and clears the monitor,
     * with 200 ms pauses between the steps.
     */
    class ResetOperationPagAmicoWorker extends AsyncTask<Void, Void, Boolean> {
        private final PagamicoConfiguration configuration;
        private CustomProgressDialog pd;
        private PagAmico cashRegister;

        public ResetOperationPagAmicoWorker(PagamicoConfiguration configuration) {
            this.configuration = configuration;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new CustomProgressDialog(getMContext());
            pd.setTitle("Attendere");
            pd.setMessage("Reset del cassetto...");
            pd.show();
            // A new client is built from the address and port with the PagAmico logger.
            cashRegister = new PagAmico(configuration.getIp(), configuration.getPorta(), PagaAmicoLogger.getInstance(getMContext()));
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                cashRegister.annulloPagamento();
                Thread.sleep(200);
                cashRegister.completaInserimento();
                Thread.sleep(200);
                cashRegister.cancellaMonitor();
                PagaAmicoLogger.getInstance(getMContext()).writeLog("CASSIERE : " + cassiere.getId() + " - EFFETTUATE RESET CASSETTO");
                // disconnect runs on the success path here and on the exception path in the catch.
                cashRegister.disconnect();
                return true;
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                cashRegister.disconnect();
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean response) {
            if (pd != null && pd.isShowing()) pd.dismiss();
            // Same message handling as the CashMatic reset.
            if (response)
                MessageController.generateMessage(getMContext(), null, DialogType.SUCCESS, "Reset effettuato", null);
            else
                MessageController.generateMessage(getMContext(), null, DialogType.ERROR, "Errore durante la fase di reset", null);
        }
    }
}
