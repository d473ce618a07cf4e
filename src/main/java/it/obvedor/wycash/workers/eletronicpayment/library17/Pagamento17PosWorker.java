/*
 * Sends a payment amount to a protocol-17 POS in the background and turns the terminal's answer
 * into calls on PosController.PagamentoListner. The caller creates and shows the progress dialog;
 * this worker only dismisses it when the result arrives. The amount is rounded and formatted as
 * text before it is sent, while the original double is what the listener receives on success.
 * Error codes decide between an error, a cancel or a request to confirm the transaction.
 */
package it.obvedor.wycash.workers.eletronicpayment.library17;

import android.content.Context;
import android.os.AsyncTask;

import java.math.BigDecimal;

import it.brasabex.eletronicpayment.protocol17.PagamentoElettronic17;
import it.brasabex.eletronicpayment.protocol17.evalue.ErrorCode;
import it.brasabex.eletronicpayment.protocol17.models.EletronicResponse;
import it.brasabex.utilslibrary.Precision;
import it.obvedor.wycash.controllers.PosController;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.eletronicpayment.response.ElettronicPagamentoPosResponse;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.pos.EPay17;
import it.obvedor.wycash.utils.DebugLogger;

public class Pagamento17PosWorker extends AsyncTask<Void, Void, EletronicResponse> {

    private final EPay17 ePay17;
    private final CustomProgressDialog customProgressDialog;
    private final Context mContext;
    private final PagamentoElettronic17 pagamentoPos;

    private final PosController.PagamentoListner pagamentoListner;
    /**
     * Also passed to CompletePagamento and ConfirmTransactionComplete, unrounded.
     */
    private final double value;

    public Pagamento17PosWorker(Context context, EPay17 ePay17, double value, CustomProgressDialog customProgressDialog, PosController.PagamentoListner pagamentoLister){
        mContext = context;
        this.ePay17 = ePay17;
        this.value = value;
        this.customProgressDialog = customProgressDialog;
        this.pagamentoListner = pagamentoLister;
        pagamentoPos = new PagamentoElettronic17(ePay17, MainLogger.getInstance(mContext));
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected EletronicResponse doInBackground(Void... voids) {
        try {
            // The value is rounded half-up to two decimals, then formatted: 12.345 becomes 12.35
            // and then "12.35". String.format uses the default locale, so the decimal separator
            // follows the device (for example "12,35").
            String amount = String.format("%.2f", Precision.round( value, 2, BigDecimal.ROUND_HALF_UP));
            MainLogger.getInstance(mContext).writeLog("AVVIATO TRANSAZIONE PAGAMENTO POS 17 - TOTALE : " + amount);
            EletronicResponse response = pagamentoPos.pagamento(amount, ePay17.getCopie() > 0);
            // A null result or a non-OK error code delays the return by 4 seconds, so failures
            // reach onPostExecute at least that much later. getErrorCode is only called on a
            // non-null response.
            if(response == null || !response.getErrorCode().equals( ErrorCode.OK))
                Thread.sleep(4000);
            return response;
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e); // RAGIONARE SU COME SEGNALARE L'ERRORE
            MainLogger.getInstance(mContext).writeLog("AVVIATO TRANSAZIONE PAGAMENTO POS 17 - EXCEPTION : " + e.getMessage());
            // An exception returns without the 4 second delay and is then reported as a generic
            // error.
            return null;
        }
    }

    @Override
    protected void onPostExecute(EletronicResponse response) {
        super.onPostExecute(response);
        if(customProgressDialog != null)
            customProgressDialog.dismiss();
        if(response == null){
            pagamentoListner.ErrorPagamento("Errore nel recupero della risposta", "", false, false);
            return;
        }
        MainLogger.getInstance(mContext).writeLog("COMPLETATA TRANSAZIONE PAGAMENTO POS 17 - RES : " + response.getStatus());
        // Statuses other than COMPLETWERR and COMPLETE call no listener method, leaving the caller
        // with only the dismissed dialog.
        switch (response.getStatus()){
            case COMPLETWERR:
                switch (response.getErrorCode()){
                    case NEGATA:
                        // The last flag is true when receipt copies are configured; the error
                        // branches below use the same test.
                        pagamentoListner.ErrorPagamento("Operazione negata!","\n" + response.getRipostaTxt(), true, ePay17.getCopie() > 0);
                        break;
                    case ANNULLATA:
                        pagamentoListner.CancelPagamento();
                        break;
                    case ERR_READ_SOCK:
                        // A socket read error is not reported as a failure. The listener's
                        // ConfirmTransactionComplete receives the amount instead.
                        pagamentoListner.ConfirmTransactionComplete(value);
                        break;
                    case ERR_GENERIC:
                        pagamentoListner.ErrorPagamento("Errore generico ","\n" + response.getRipostaTxt(), false, ePay17.getCopie() > 0);
                        break;
                    default:
                        // Unlisted error codes use the terminal's transaction error text as the
                        // message, and its reply text without the leading newline used above.
                        pagamentoListner.ErrorPagamento(response.getErrTransazione(),response.getRipostaTxt(), false, ePay17.getCopie() > 0);
                }
                break;
            case COMPLETE:
                // Passes the POS receipt, the requested value and the configured copy count.
                pagamentoListner.CompletePagamento(value , new ElettronicPagamentoPosResponse("OK","OK",response.getRicevutaPOS(), value, ePay17.getCopie()));
            default:
                break;
        }
    }
}
