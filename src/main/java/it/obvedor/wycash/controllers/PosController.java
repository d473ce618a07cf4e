/*
 * Starts card-terminal payments and terminal closures for the configured model, choosing the path
 * from posConfig.getModelloPos(). Payment paths either start an external intent, after storing the
 * config and listener on the application object, or start a background worker on the thread pool.
 * Results reach the caller through the PagamentoListner callbacks, not through return values. The
 * SUMUP_SOLO path first fetches the device list asynchronously and may ask the user to pick a
 * device in a dialog before paying. Closures are started only for the PROTOCOLLO_17 and
 * ARGENTEA_LANE3000 models.
 */
package it.obvedor.wycash.controllers;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.eletronicpayment.sumup.interfaces.SumupDevicesListHandler;
import it.brasabex.eletronicpayment.sumup.models.SumupDevice;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.brasabex.utilslibrary.interfaces.IString;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.adapters.AdapterBasicString;
import it.obvedor.wycash.dialogs.DialogListBasic;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.eletronicpayment.response.ElettronicPagamentoPosResponse;
import it.obvedor.wycash.eletronicpayment.satispay.SatispayItem;
import it.obvedor.wycash.loggers.FabrickLogger;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.pos.AbstractPosCF;
import it.obvedor.wycash.models.pos.ArgenteaCF;
import it.obvedor.wycash.models.pos.DojoCF;
import it.obvedor.wycash.models.pos.EPay17;
import it.obvedor.wycash.models.pos.SoftPosCF;
import it.obvedor.wycash.models.pos.SumUpCf;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.workers.eletronicpayment.argentea.ChiusuraPosArgenteaWorker;
import it.obvedor.wycash.workers.eletronicpayment.argentea.PagamentoArgenteaAdvWorker;
import it.obvedor.wycash.workers.eletronicpayment.argentea.PagamentoArgenteaPosWorker;
import it.obvedor.wycash.workers.eletronicpayment.dojo.PagamentoDojoWorker;
import it.obvedor.wycash.workers.eletronicpayment.library17.ChiusuraPos17Worker;
import it.obvedor.wycash.workers.eletronicpayment.library17.Pagamento17PosWorker;
import it.obvedor.wycash.workers.eletronicpayment.pagamico.PagamentoPagAmicoPosWorker;
import it.obvedor.wycash.workers.eletronicpayment.sumup.SumupDevicesWorker;
import it.obvedor.wycash.workers.eletronicpayment.sumup.SumupPagamentoPosWorker;

import java.util.List;

public class PosController {

    /**
     * Callbacks a payment path uses to report its outcome; in the code shown, ErrorPagamento is
     * called with a null errorDisplay and both flags false.
     */
    public interface PagamentoListner {
        void CompletePagamento(double total, ElettronicPagamentoPosResponse elettronicPagamentoPosResponse);

        void CancelPagamento();

        void ErrorPagamento(String error, String errorDisplay, boolean transactionCompleted, boolean isUndefined);

        void ErroreCheckFiscal(String error);

        void ConfirmTransactionComplete(double total);
    }

    /**
     * Callback set of the same shape, whose completion carries a SatispayItem instead of a
     * terminal response.
     */
    public interface PagamentoSatis {
        void CompletePagamento(double total, SatispayItem satispayItem);

        void CancelPagamento();

        void ErrorPagamento(String error, String errorDisplay, boolean transactionCompleted, boolean isUndefined);

        void ErroreCheckFiscal(String error);
    }

    /**
     * Dispatches one payment of total to the terminal type in posConfig. posConfig must be the
     * subclass that matches its model, because each case casts it and a mismatch throws
     * ClassCastException. On the intent paths mContext must be an Activity, because the
     * application object is reached through it.
     */
    public static void launchPaymentPos(Context mContext, AbstractPosCF posConfig, CustomProgressDialog progressDialog, double total, PagamentoListner listner) {
        // Fetched for every model but read only by the SUMUP_SOLO case, where getPiva starts the
        // transaction reference.
        ActivationObject ao = WycashApplication.getAo(mContext);
        switch (posConfig.getModelloPos()) {
            case BF_PAY:
                SoftPosCF cf = (SoftPosCF) posConfig;
                // startLocal chooses between a local intent and the remote soft-POS payment; the
                // config and listener are stored on the application before the intent starts,
                // because the intent call itself is not given the listener.
                if (cf.startLocal(total)) {
                    FabrickLogger.getInstance(mContext).writeLog("LANCIATO PAGAMENTO - total : " + total);
                    ((WycashApplication) ((Activity) mContext).getApplication()).setLastCfPos(posConfig);
                    ((WycashApplication) ((Activity) mContext).getApplication()).setPagamentoListner(listner);
                    SoftPosController.startIntentForBFFabrickPay(mContext, cf, progressDialog, total, 1);
                    break;
                }
                // not local: falls through to the VIVA handling
            case VIVA:
                SoftPosCF cf1 = (SoftPosCF) posConfig;
                // startLocal is evaluated again here, so a BF_PAY config that arrives by
                // fall-through goes to startSoftPosPayment, which receives the listener directly,
                // when the check is still false.
                if (cf1.startLocal(total)) {
                    ((WycashApplication) ((Activity) mContext).getApplication()).setLastCfPos(posConfig);
                    ((WycashApplication) ((Activity) mContext).getApplication()).setPagamentoListner(listner);
                    SoftPosController.startIntentForViva(mContext, cf1, progressDialog, total, 1);
                } else {
                    SoftPosController.startSoftPosPayment(mContext, cf1, progressDialog, total, 1, listner);
                }
                break;
            case PROTOCOLLO_17:
                // Workers run on THREAD_POOL_EXECUTOR, so a payment does not wait behind other
                // AsyncTasks queued on the default serial executor.
                new Pagamento17PosWorker(mContext, (EPay17) posConfig, total, progressDialog, listner).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            case DOJO:
                new PagamentoDojoWorker(mContext, (DojoCF) posConfig, total, progressDialog, listner).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            case SUMUP_SOLO:
                // The device lookup completes asynchronously, and its handler picks the next step
                // from how many devices came back.
                new SumupDevicesWorker(mContext, (SumUpCf) posConfig, new SumupDevicesListHandler() {
                    @Override
                    public void complete(List<SumupDevice> devices) {
                        // With no devices, the progress dialog is closed and an error is reported;
                        // no payment is attempted.
                        if (devices.isEmpty()) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            listner.ErrorPagamento("Nessun dispositivo sumup associato! Associa un nuovo dispositivo e riprova.", null, false, false);
                        } else {
                            // A single device is used without asking; the reference passed is the
                            // getPiva value followed by a 14-digit timestamp in the yyyyMMddHHmmss
                            // pattern.
                            if (devices.size() == 1) {
                                new SumupPagamentoPosWorker(mContext, devices.get(0), (SumUpCf) posConfig, listner, progressDialog, total, ao.getPiva() + DateController.todayFile("yyyyMMddHHmmss"))
                                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                // With several devices the user picks one from a list that labels
                                // each device by getName.
                                IString<SumupDevice> rappresentation = SumupDevice::getName;
                                AdapterBasicString<SumupDevice> sumupDeviceAdapterBasicString = new AdapterBasicString<>(mContext, devices, rappresentation);
                                DialogListBasic listBasic = new DialogListBasic(mContext, "Pagamento SumUp " + Utils.decimalFormat(total) + " €", sumupDeviceAdapterBasicString, "Seleziona un dispositivo dalla lista:");
                                // Every way the dialog closes ends here: a selected device starts
                                // the payment, while closing with nothing selected dismisses the
                                // progress dialog and reports CancelPagamento.
                                listBasic.setOnDismissListener(dialog -> {
                                    if (sumupDeviceAdapterBasicString.getItemSelected() != null) {
                                        new SumupPagamentoPosWorker(mContext, sumupDeviceAdapterBasicString.getItemSelected(), (SumUpCf) posConfig, listner, progressDialog, total, ao.getPiva() + DateController.todayFile("yyyyMMddHHmmss"))
                                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    } else {
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                        }
                                        listner.CancelPagamento();
                                    }
                                });
                                // Tapping an item only dismisses the dialog; the payment itself
                                // starts from the dismiss listener above.
                                sumupDeviceAdapterBasicString.setHandler(view -> listBasic.dismiss());
                                listBasic.show();
                            }
                        }
                    }

                    @Override
                    public void error(HttpResponse response) {
                        // A failed device lookup is reported through ErrorPagamento with the
                        // response message.
                        listner.ErrorPagamento(response.getMessage(), null, false, false);
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                break;
            case ARGENTEA_LANE3000:
                new PagamentoArgenteaPosWorker(mContext, (ArgenteaCF) posConfig, total, progressDialog, listner).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            case POS_PAGAMICO:
                new PagamentoPagAmicoPosWorker(mContext, (EPay17) posConfig, total, progressDialog, listner).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            // Unhandled models only close the progress dialog; no listener method is called.
            default: if(progressDialog != null){
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Runs the advanced payment flow only when checkWyPay is true and the model is
     * ARGENTEA_LANE3000; in every other case nothing is started and no callback fires.
     */
    public static void launchPaymentPosAvanzato(Context mContext, AbstractPosCF posConfig, CustomProgressDialog progressDialog, double total, PagamentoListner listner) {
        if(WycashApplication.getAo(mContext).checkWyPay()){
            switch (posConfig.getModelloPos()) {
                case ARGENTEA_LANE3000:
                    new PagamentoArgenteaAdvWorker(mContext, (ArgenteaCF) posConfig, total, progressDialog, listner).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
            }
        }
    }

    /**
     * Starts the terminal closure for the cashier. execute uses the default serial executor, so
     * closures queue behind other tasks on it and run one at a time. Models other than the two
     * listed are ignored.
     */
    public static void launchClosuretPos(Context mContext, Cassiere cassiere, AbstractPosCF posConfig) {
        switch (posConfig.getModelloPos()) {
            case PROTOCOLLO_17:
                new ChiusuraPos17Worker(mContext, (EPay17) posConfig, cassiere).execute();
                break;
            case ARGENTEA_LANE3000:
                new ChiusuraPosArgenteaWorker(mContext, (ArgenteaCF) posConfig, cassiere).execute();
                break;
        }
    }
}
