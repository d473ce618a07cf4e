/*
 * Starts soft POS payments and turns their results into calls on a PosController.PagamentoListner.
 * Viva and Buffetti payments leave the app through an Intent. The returned Uri or Intent comes
 * back through completeOperationViva or completeOperationBFPay, which parse it and pass the parsed
 * IResultSoftPos to completeOperation. Terminal payments go through startSoftPosPayment to a
 * PamentoSoftPosWorker. The completion methods call DisplayController.completePaymentSoftPos
 * before notifying the listener, ending the payment mode that startIntentForBFFabrickPay begins
 * with startPaymentSoftPos. All methods are static and keep no state of their own; the listener is
 * read from WycashApplication.
 */
package it.obvedor.wycash.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import it.brasabex.eletronicpayment.fabrick.FabrickController;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.dialogs.ChooseBluetoothDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.eletronicpayment.bfpay.BFPayResponse;
import it.obvedor.wycash.eletronicpayment.response.ElettronicPagamentoPosResponse;
import it.obvedor.wycash.eletronicpayment.viva.VivaResponse;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.interfaces.IResultSoftPos;
import it.obvedor.wycash.models.pos.BfFBPayCf;
import it.obvedor.wycash.models.pos.SoftPosCF;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.utils.MessageException;
import it.obvedor.wycash.workers.eletronicpayment.softpos.PamentoSoftPosWorker;

/**
 * Controller in charge of the soft POS payments: it manages the communication with external
 * applications (VIVA, Buffetti) and with the payment terminal (bluetooth or wifi pos).
 */
public class SoftPosController {

    /**
     * Request code used when starting the Buffetti app with startActivityForResult, so the
     * activity's result handler can tell that reply apart from others.
     */
    public final static int REQUEST_BF_PAY = 100;

    /**
     * @see FabrickController
     *
     * @return fabrick controller instance with debug disabled
     */
    public static FabrickController getFabrickController(){
        return FabrickController.getInstance(
                false,
                DebugLogger.getInstance()
        );
    }

    /**
     * @see FabrickController
     *
     * Creates the JWT of the BfFBPayCf object and stores it in the object;
     * any error is rethrown as a MessageException
     *
     * @param cf
     */
    public static void fabrickCreateAndCheckJwt(BfFBPayCf cf) throws Exception {
        try {
            cf.setJwt(cf.createJwt());
        } catch (Exception e) {
            // Only the message of the original exception survives, always tagged ERROR;
            // startIntentForBFFabrickPay relies on the MessageException type to show it instead of
            // the install warning.
            throw new MessageException(e.getMessage(), DialogType.ERROR);
        }
    }

    /**
     * @return show string error payment app external
     * @param data
     */
    public static String showErrorMessage(Intent data) {
        // A null intent gives null; an intent without extras gives an empty string.
        if (data != null) {
            StringBuilder keys = new StringBuilder();
            if (data.getExtras() != null) {
                for (String key : data.getExtras().keySet()) {
                    // Each extra becomes "key : value-", so extras code=5 and msg=KO yield "code :
                    // 5-msg : KO-", in whatever order the Bundle's key set returns them.
                    keys.append(key).append(" : ").append(data.getExtras().get(key)).append("-");
                }
            }

            return keys.toString();
        }
        return null;
    }

    /**
     * Opens viva wallet and then closes the dialog after 2 seconds
     *
     * @param dialog
     * @param cf
     */
    public static void startIntentForViva(Context context, SoftPosCF cf, CustomProgressDialog dialog, double amount, int coperture) {
        try {
            // The payment Uri is built by the SoftPosCF with the LOCAL caller id, amount and
            // coperture; a failure here or in startActivity, such as no app handling the Uri,
            // lands in the catch that asks to install Viva wallet.
            Intent intentVivaWallet = new Intent(Intent.ACTION_VIEW, Uri.parse(cf.getUri(context, SoftPosCF.CallerID.LOCAL, amount, coperture)));
            // NEW_TASK lets the start work from a Context that is not an Activity, and
            // EXCLUDE_FROM_RECENTS keeps the wallet out of the recents list.
            intentVivaWallet.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentVivaWallet.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(intentVivaWallet);
            // The progress dialog is dismissed after 2 seconds from a separate thread, posted to
            // the main looper because dialogs must be touched on the UI thread; the caller is not
            // blocked meanwhile.
            new Thread(
                    () -> {
                        try {
                            Thread.sleep(2000);
                            new Handler(context.getMainLooper()).post(
                                    dialog::dismiss
                            );
                        } catch (InterruptedException e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                    }
            ).start();
        }catch (Exception e){
            MessageController.genereatePopupMessage(
                    context,
                    "Si prega di installare Viva wallet!"
            );

            dialog.dismiss();
        }
    }

    /**
     * Creates the JWT, opens the Buffetti app for result and then closes the dialog after 10 seconds
     *
     * @param dialog
     * @param cf
     */
    public static void startIntentForBFFabrickPay(Context context, SoftPosCF cf, CustomProgressDialog dialog, double amount, int coperture) {
        // Everything runs on a new thread so JWT creation does not block the UI, which is why
        // every UI change below is posted to the main looper.
        new Thread(
                () -> {
                    try {
                        // The cast requires cf to be a BfFBPayCf; JWT creation must succeed before
                        // the display switches to payment mode or the app is launched.
                        fabrickCreateAndCheckJwt((BfFBPayCf) cf);
                        // Puts the display in soft POS payment mode; each failure branch below
                        // ends it again with completePaymentSoftPos.
                        DisplayController.getInstance().startPaymentSoftPos();
                        Intent intentBuffetti = new Intent(Intent.ACTION_VIEW, Uri.parse(cf.getUri(context, SoftPosCF.CallerID.LOCAL, amount, coperture)));
                        // No flags are set on the intent, and startActivityForResult requires
                        // context to be an Activity.
                        intentBuffetti.setFlags(0);
                        ((Activity)context).startActivityForResult(intentBuffetti, REQUEST_BF_PAY);
                        try {
                            // The dialog stays up for 10 seconds; an interrupt skips the dismissal
                            // and only ends the display's payment mode.
                            Thread.sleep(10000);
                            new Handler(context.getMainLooper()).post(
                                    dialog::dismiss
                            );
                        } catch (InterruptedException e) {
                            DebugLogger.getInstance().writeException(e);
                            DisplayController.getInstance().completePaymentSoftPos();
                        }
                    } catch (MessageException e) {
                        new Handler(context.getMainLooper()).post(
                                () -> {
                                    DisplayController.getInstance().completePaymentSoftPos();
                                    MessageController.generateMessage(
                                            context,
                                            e.getDialogType(),
                                            e.getMessage()
                                    );

                                    dialog.dismiss();
                                }
                        );
                    }catch (Exception e){
                        new Handler(context.getMainLooper()).post(
                                () -> {
                                    DisplayController.getInstance().completePaymentSoftPos();
                                    MessageController.generateMessage(
                                            context,
                                            DialogType.WARNING,
                                            "Si prega di installare app buffetti!"
                                    );
                                    dialog.dismiss();
                                }
                        );
                    }
                }
        ).start();

    }

    /**
     * Void method that reads the intent of the external application (Buffetti) where onPostResume is completed
     *
     * @param data
     * @param application
     */
    public static void completeOperationBFPay(Intent data, WycashApplication application) {
        try {
            // A null intent throws here and is reported through the catch like any parse failure.
            DebugLogger.getInstance().write("Registe bfpay INTET", data.toString());
            // BFPayResponse parses the returned Intent into an IResultSoftPos, which
            // completeOperation turns into a listener call.
            completeOperation(BFPayResponse.catchResponseBy(data), application);
        }catch (Exception e){
            // Failures before completeOperation report an empty receipt with both flags false.
            DisplayController.getInstance().completePaymentSoftPos();
            application.getPagamentoListner().ErrorPagamento(
            "Si è verificato un errore durante il pagamento : " + e.getMessage(),
                    "",
                    false,
                    false
            );
        }
    }

    /**
     * Void method that reads the intent of the external application (Viva wallet) where onPostResume is completed
     *
     * @param uri
     * @param application
     */
    public static void completeOperationViva(Uri uri, WycashApplication application) {
        try {
            DebugLogger.getInstance().write("onPostResume INTET", uri.toString());
            // VivaResponse parses the return Uri; a null Uri or a parse failure takes the same
            // error path as the Buffetti variant.
            completeOperation(VivaResponse.catchResponseBy(uri), application);
        }catch (Exception e){
            DisplayController.getInstance().completePaymentSoftPos();
            application.getPagamentoListner().ErrorPagamento(
                    "Si è verificato un errore durante il pagamento : " + e.getMessage(),
                    "",
                    false,
                    false
            );
        }
    }

    /**
     * void method that completes a soft pos payment result:
     * notifies cancel, error or, if it ends well, completes the payment
     *
     * @param response
     * @param application
     */
    public static void completeOperation(IResultSoftPos response, WycashApplication application) {
        // Payment mode ends before any outcome, so cancel, error and success all leave the display
        // cleared.
        DisplayController.getInstance().completePaymentSoftPos();
        PosController.PagamentoListner listner = application.getPagamentoListner();
        try {
            // Cancel is checked before error, so a response flagged as both is reported as a
            // cancel.
            if(response.isCancel()){
                listner.CancelPagamento();
                return;
            }

            if(response.haveError()){
                // A non-empty message is prefixed by a newline, e.g. "Card declined" becomes
                // "\nCard declined"; the receipt is passed and the last flag is true, unlike the
                // exception path.
                listner.ErrorPagamento(
                        response.messageToShow().isEmpty() ? "" : "\n"+response.messageToShow(),
                        response.getRicevuta(),
                        false,
                        true
                );
                return;
            }

            // Success is wrapped as an ElettronicPagamentoPosResponse with result "OK", the
            // response's receipt and amount, and the copy count of the last POS configuration
            // stored in the application.
            ElettronicPagamentoPosResponse elettronicPagamentoPosResponse = new ElettronicPagamentoPosResponse(
                    "OK",
                    "",
                    "",
                    response.getRicevuta(),
                    response.getAmount(),
                    application.getLastCfPos().getCopie()
            );
            listner.CompletePagamento(
                    response.getAmount() ,
                    elettronicPagamentoPosResponse

            );
        }catch (Exception e){
            // Any exception while deciding or notifying, for example a null last POS
            // configuration, becomes a generic error with an empty receipt and both flags false.
            DisplayController.getInstance().completePaymentSoftPos();
            listner.ErrorPagamento(
                    "Si è verificato un errore durante il pagamento : " + e.getMessage(),
                    "",
                    false,
                    false
            );
        }
    }

    /**
     * for electonic payment pos
     *
     * @param electonicPagamentoPosResponse
     */
    public static void completeOperation(ElettronicPagamentoPosResponse electonicPagamentoPosResponse, PosController.PagamentoListner pagamentoListner) {
        try {
            DisplayController.getInstance().completePaymentSoftPos();
            // The cancel test is a case-sensitive substring match checked first, while success
            // needs a case-insensitive exact match: "user_cancel" cancels, "SUCCESS" completes,
            // and "Cancelled" or "failed" fall into the error branch.
            if (electonicPagamentoPosResponse.getResultPaymentTransaction().contains("cancel")) {
                pagamentoListner.CancelPagamento();
            } else if (electonicPagamentoPosResponse.getResultPaymentTransaction().equalsIgnoreCase("success")) {
                pagamentoListner.CompletePagamento(
                        electonicPagamentoPosResponse.getTotale(),
                        electonicPagamentoPosResponse
                );
            } else {
                // Other results report the terminal's message and receipt with the last flag true.
                pagamentoListner.ErrorPagamento(
                        "Si è verificato un errore durante il pagamento : " + electonicPagamentoPosResponse.getMessage(),
                        electonicPagamentoPosResponse.getRicevuta(),
                        false,
                        true
                );
            }
        }catch (Exception e){
            // A null result string or a listener failure ends here with an empty receipt and both
            // flags false.
            DisplayController.getInstance().completePaymentSoftPos();
            pagamentoListner.ErrorPagamento(
                    "Si è verificato un errore durante il pagamento : " + e.getMessage(),
                    "",
                    false,
                    false
            );
        }
    }

    /**
     * void method that channels the pos payments (BLUETOOTH: Pickpos Bluetooth) (WIFI: Pickpos WiFi)
     * into the "pamento soft pos" worker
     *
     * @param context
     * @param cf
     * @param dialog
     * @param amount
     * @param listner
     */
    public static void startSoftPosPayment(Context context, SoftPosCF cf, CustomProgressDialog dialog, double amount, int coperture, PosController.PagamentoListner listner){
       // The connection type picks how the worker reaches the terminal: a bonded Bluetooth device,
       // or no device for Wi-Fi; any other type does nothing, leaving the dialog open and the
       // listener uncalled.
       switch (cf.getTypeConnection()) {
           case BLUETOOTH:
               BluetoothController bluetoothController = BluetoothController.getBluetooth(context);
               // Bonded devices are filtered by the configured name; exactly one match is used
               // directly, while zero or several matches open a chooser.
               if (!bluetoothController.getBondedDevices(cf.getNameAssoced()).isEmpty() && bluetoothController.getBondedDevices(cf.getNameAssoced()).size() <= 1) {
                   PamentoSoftPosWorker pamentoSoftPosWorker = new PamentoSoftPosWorker(
                           context,
                           cf,
                           bluetoothController.getBondedDevices(cf.getNameAssoced()).get(0),
                           amount,
                           dialog,
                           listner
                   );
                   pamentoSoftPosWorker.execute();
               }else {
                   ChooseBluetoothDialog chooseBluetoothDialog = new ChooseBluetoothDialog(context);
                   // The choice is read when the chooser closes: a selected device starts the
                   // worker with the same progress dialog and listener, and no selection cancels
                   // the payment and dismisses the progress dialog.
                   chooseBluetoothDialog.setOnDismissListener(dialogInterface -> {
                       if (chooseBluetoothDialog.getSelectedDevice() != null) {
                           PamentoSoftPosWorker pamentoSoftPosBluetoothWorker = new PamentoSoftPosWorker(
                                   context,
                                   cf,
                                   chooseBluetoothDialog.getSelectedDevice(),
                                   amount,
                                   dialog,
                                   listner
                           );
                           pamentoSoftPosBluetoothWorker.execute();
                       }else{
                           listner.CancelPagamento();
                           dialog.dismiss();
                       }
                   });
                   chooseBluetoothDialog.show();
               }
               break;
           case WI_FI:
               // Wi-Fi passes no Bluetooth device to the worker.
               PamentoSoftPosWorker pamentoSoftPosWifiWorker = new PamentoSoftPosWorker(
                       context,
                       cf,
                       null,
                       amount,
                       dialog,
                       listner
               );
               pamentoSoftPosWifiWorker.execute();
               break;
            default:
                break;
       }
    }

}
