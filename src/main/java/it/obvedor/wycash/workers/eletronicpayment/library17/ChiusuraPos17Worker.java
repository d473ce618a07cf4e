/*
 * Runs a fiscal closing on a protocol-17 POS in the background behind a progress dialog, then
 * reports the result to the cashier. Every log line is tagged with the cashier passed in. When the
 * configuration asks for receipt copies and a fiscal printer is configured, the POS receipt is
 * handed to PrintChiusuraPosWorker instead of showing a success message. The progress dialog is
 * created in onPreExecute and dismissed in onPostExecute without a null check, so the worker must
 * be started through AsyncTask's execute methods.
 */
package it.obvedor.wycash.workers.eletronicpayment.library17;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.eletronicpayment.protocol17.PagamentoElettronic17;
import it.brasabex.eletronicpayment.protocol17.models.EletronicResponse;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.eletronicpayment.response.ElettronicChiusuraPosResponse;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.pos.EPay17;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.workers.printer.PrintChiusuraPosWorker;

public class ChiusuraPos17Worker extends AsyncTask<Void, Void, EletronicResponse> {

    private final EPay17 ePay17;
    private CustomProgressDialog pd;
    private final Context mContext;
    private final Cassiere cassiere;
    /**
     * Built once in the constructor from the same EPay17 configuration, and used only by
     * doInBackground.
     */
    private final PagamentoElettronic17 pagamentoPos;

    public ChiusuraPos17Worker(Context context, EPay17 ePay17, Cassiere cassiere){
        mContext = context;
        this.cassiere = cassiere;
        this.ePay17 = ePay17;
        pagamentoPos = new PagamentoElettronic17(ePay17, MainLogger.getInstance(mContext));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pd = new CustomProgressDialog(mContext, "Attendere", "Avviata Chiusura fiscale POS ...");
        pd.show();
    }

    @Override
    protected EletronicResponse doInBackground(Void... voids) {
        try {
            MainLogger.getInstance(mContext).writeLog(cassiere, "AVVIATA CHIUSURA FISCALE POS (PAGAMENTI ELETTRONICI)");
            // The flag is true when at least one receipt copy is configured, the same test
            // onPostExecute uses to decide on printing. Any exception is logged and turned into
            // null, which onPostExecute reports as a generic error.
            return pagamentoPos.chiusura(ePay17.getCopie() > 0);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e); // RAGIONARE SU COME SEGNALARE L'ERRORE
            MainLogger.getInstance(mContext).writeLog(cassiere, "CHIUSURA FISCALE POS (PAGAMENTI ELETTRONICI) -  EXCEPTION " + e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(EletronicResponse response) {
        super.onPostExecute(response);
        pd.dismiss();
        if(response == null){
            MainLogger.getInstance(mContext).writeLog(cassiere, "CHIUSURA FISCALE POS (PAGAMENTI ELETTRONICI) RISPOSTA - NULL");
            MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
            return;
        }
        // Statuses other than COMPLETWERR and COMPLETE show nothing; only the progress dialog
        // closes.
        switch (response.getStatus()){
            case COMPLETWERR:
                MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Si è verificato un errore. Verificare la connessione con il POS e riprovare.", null);
                break;
            case COMPLETE:
                // With copies set to 2 and a configured ECR model, printing starts and no success
                // message appears. With 2 copies but no printer, an error is shown even though the
                // closing itself completed. With 0 copies, only the success message appears.
                if(ePay17.getCopie() > 0) {
                    if(WycashApplication.getCf(mContext).getModelloEcr().isConfigured()){
                        MainLogger.getInstance(mContext).writeLog(cassiere, "AVVIATA STAMPA RICEVUTA FISCALE POS (PAGAMENTI ELETTRONICI) SU STAMPANTE FISCALE");
                        PrintChiusuraPosWorker printChiusuraPosWork = new PrintChiusuraPosWorker(mContext, WycashApplication.getCf(mContext),
                                new ElettronicChiusuraPosResponse("OK", "OK", response.getRicevutaPOS()), cassiere);
                        // Started with execute, so it runs on AsyncTask's default serial executor
                        // after any tasks already queued there.
                        printChiusuraPosWork.execute();
                    }else{
                        MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "E' necessario configurare una stampante fiscale valida.", null);
                    }
                }else {
                    MessageController.generateMessage(mContext, cassiere, DialogType.SUCCESS, "Chiusura POS avvenuta con successo.", null);
                }
            default:
                break;
        }
    }
}
