/*
 * Requests a card payment through Pagamento.pagamentoPlus on a background thread. The
 * semicolon-separated reply is mapped to a payment response with result OK, KO_CANCELLED or KO.
 * onPostExecute dismisses the caller-supplied progress dialog, if any, and forwards the result to
 * the PosController listener. Receipt copies for card payments come from getCopie, both in the
 * response and in the error flag.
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

public class PagamentoArgenteaPosWorker extends AsyncTask<ElettronicPagamentoPosResponse, Void, ElettronicPagamentoPosResponse> {
    private final Context mContext;
    private final double value;
    private final CustomProgressDialog customProgressDialog;
    private final ArgenteaCF argenteaCF;
    private final PosController.PagamentoListner pagamentoListner;

    public PagamentoArgenteaPosWorker(Context mContext, ArgenteaCF argenteaCF, double value, CustomProgressDialog customProgressDialog, PosController.PagamentoListner pagamentoListner) {
        this.mContext = mContext;
        this.argenteaCF = argenteaCF;
        this.value = value;
        this.customProgressDialog = customProgressDialog;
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
            pagamentoListner.ErrorPagamento("Errore nel recupero della risposta","",false,false);
            return;
        }
        // Only the exact strings OK and KO_CANCELLED are matched; everything else goes to the
        // error path.
        switch (pagamentoPosResponse.getResultPaymentTransaction()){
            case "OK":
                pagamentoListner.CompletePagamento(value,pagamentoPosResponse);
                break;
            case "KO_CANCELLED":
                pagamentoListner.CancelPagamento();
                break;
            default:
                // The last flag is true only when card receipt copies are configured.
                pagamentoListner.ErrorPagamento(pagamentoPosResponse.getMessage(),pagamentoPosResponse.getRicevuta(),false,argenteaCF.getCopie()>0);
                break;
        }
    }

    @Override
    protected ElettronicPagamentoPosResponse doInBackground(ElettronicPagamentoPosResponse... voids) {
        // Kept outside the try so the catch can still return the raw reply.
        String[] risposta = new String[1];
        try {
            // amount is sent in cents
            Pagamento.pagamentoPlus(Long.parseLong(String.format(Locale.ITALY,"%.2f",value).replace(",","")),
                    new String[]{WycashApplication.getAo(mContext).getDenominazione()+"|"+ Utils.getDeviceId(mContext)},
                    risposta,
                    mContext);
            DebugLogger.getInstance().write("ARGENTEA RESULT",risposta[0]);
            // Fields 2 to 5 are read. If field 3 is KO, the response is KO with field 4 as message
            // and amount 0.0. Otherwise a KO in field 2 means KO_CANCELLED, and anything else
            // means OK with the full value. Field 5 is the receipt in both cases.
            String[] flagsReuslt = risposta[0].split(";");
            if(flagsReuslt[3].equalsIgnoreCase("KO"))
                return new ElettronicPagamentoPosResponse(flagsReuslt[3],flagsReuslt[4],flagsReuslt[5],0.0,argenteaCF.getCopie());
            else
                return new ElettronicPagamentoPosResponse(flagsReuslt[2].equalsIgnoreCase("KO")?"KO_CANCELLED":"OK",flagsReuslt[3],flagsReuslt[5],value,argenteaCF.getCopie());
        }catch (Exception e){
            DebugLogger.getInstance().writeException(e);
            // Any failure, including a reply with fewer than six fields, becomes KO with the raw
            // reply as message and an empty receipt.
            return new ElettronicPagamentoPosResponse("KO",risposta[0],"",0.0,argenteaCF.getCopie());
        }
    }
}
