/*
 * Requests a Satispay payment through Pagamento.PagamentoADV on a background thread and maps the
 * hyphen-separated reply to a payment response. The response result is OK, KO_CANCELLED or KO.
 * onPostExecute forwards that result to the PosController listener: completion, cancellation, or
 * an error that carries the message and receipt. The progress dialog comes from the caller and may
 * be null. onPreExecute does nothing, so showing the dialog is left to the caller.
 */
package it.obvedor.wycash.workers.eletronicpayment.argentea;

import android.content.Context;
import android.os.AsyncTask;

import com.arg.pagamento.Pagamento;

import java.util.Locale;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.PosController;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.eletronicpayment.response.ElettronicPagamentoPosResponse;
import it.obvedor.wycash.models.pos.ArgenteaCF;
import it.obvedor.wycash.utils.DebugLogger;

public class PagamentoArgenteaAdvWorker extends AsyncTask<ElettronicPagamentoPosResponse, Void, ElettronicPagamentoPosResponse> {
    private final Context mContext;
    private final double value;
    private final CustomProgressDialog customProgressDialog;
    private final ArgenteaCF argenteaCF;
    private final PosController.PagamentoListner pagamentoListner;
    /**
     * Payment type code passed as the first argument of PagamentoADV.
     */
    private static final int PAGAMENTO_SATISPAY = 4;

    public PagamentoArgenteaAdvWorker(Context mContext, ArgenteaCF argenteaCF, double value, CustomProgressDialog customProgressDialog, PosController.PagamentoListner pagamentoListner) {
        this.mContext = mContext;
        this.value = value;
        this.customProgressDialog = customProgressDialog;
        this.argenteaCF = argenteaCF;
        this.pagamentoListner = pagamentoListner;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onPostExecute(ElettronicPagamentoPosResponse pagamentoPosResponse) {
        super.onPostExecute(pagamentoPosResponse);
        if(customProgressDialog!=null)
            customProgressDialog.dismiss();
        if(pagamentoPosResponse==null) {
            // A missing response is reported with an empty receipt and both flags false.
            pagamentoListner.ErrorPagamento("Errore nel recupero della risposta","",false,false);
            return;
        }
        switch (pagamentoPosResponse.getResultPaymentTransaction()){
            case "OK":
                // The amount passed on is the requested value from the constructor, not one read
                // from the reply.
                pagamentoListner.CompletePagamento(value,pagamentoPosResponse);
                break;
            case "KO_CANCELLED":
                pagamentoListner.CancelPagamento();
                break;
            default:
                // A KO result lands here. The last flag is true only when Satispay receipt copies
                // are configured, so the listener can decide whether to print the error receipt.
                pagamentoListner.ErrorPagamento(pagamentoPosResponse.getMessage(),pagamentoPosResponse.getRicevuta(),false,argenteaCF.getCopieSatispay()>0);
                break;
        }
    }

    @Override
    protected ElettronicPagamentoPosResponse doInBackground(ElettronicPagamentoPosResponse... voids) {
        // Declared outside the try so the catch can still return whatever raw reply the library
        // wrote.
        String[] risposta = new String[1];
        try {
            // amount is sent in cents
            Pagamento.PagamentoADV(
                    PAGAMENTO_SATISPAY,
                    Long.parseLong(String.format(Locale.ITALY,"%.2f",value).replace(",","")),
                    new String[]{WycashApplication.getAo(mContext).getDenominazione()+"|"+ Utils.getDeviceId(mContext)},
                    new String[]{""},
                    new String[]{""},
                    risposta);
            DebugLogger.getInstance().write("ARGENTEA RESULT",risposta[0]);
            // Fields 0, 1, 2 and 4 are read. If field 0 is KO, the response is KO with amount 0.0.
            // Otherwise field 2 decides: KO becomes KO_CANCELLED and anything else becomes OK with
            // the full value. For example, "OK-msg-KO-x-rcpt" yields KO_CANCELLED with receipt
            // "rcpt".
            String[] flagsReuslt = risposta[0].split("-");
            if(customProgressDialog!=null)
                customProgressDialog.dismiss();
            if(flagsReuslt[0].equalsIgnoreCase("KO"))
                return new ElettronicPagamentoPosResponse(flagsReuslt[0],flagsReuslt[1],flagsReuslt[4],0.0,argenteaCF.getCopieSatispay());
            else
                return new ElettronicPagamentoPosResponse(flagsReuslt[2].equalsIgnoreCase("KO")?"KO_CANCELLED":"OK",flagsReuslt[1],flagsReuslt[4],value,argenteaCF.getCopieSatispay());
        }catch (Exception e){
            DebugLogger.getInstance().writeException(e);
            // Any failure, including a reply with fewer than five fields, becomes KO with the raw
            // reply (possibly null) as message and an empty receipt.
            return new ElettronicPagamentoPosResponse("KO",risposta[0],"",0.0,argenteaCF.getCopieSatispay());
        }
    }
}
