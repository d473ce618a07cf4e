/*
 * Runs the POS fiscal closing through Pagamento.chiusura on a background thread while a progress
 * dialog is shown. The semicolon-separated reply is turned into a closing response. On the UI
 * thread, a response whose result is OK starts PrintChiusuraPosWorker when receipt copies are
 * configured and the ECR is a fiscal printer. Every other outcome shows an error message. The
 * dialog is created in onPreExecute and dismissed in onPostExecute, so the task must run through
 * execute for that pairing to hold.
 */
package it.obvedor.wycash.workers.eletronicpayment.argentea;

import android.content.Context;
import android.os.AsyncTask;

import com.arg.pagamento.Pagamento;

import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.eletronicpayment.response.ElettronicChiusuraPosResponse;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.pos.ArgenteaCF;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.workers.printer.PrintChiusuraPosWorker;

public class ChiusuraPosArgenteaWorker extends AsyncTask<Void, Void, ElettronicChiusuraPosResponse> {
    private final Context mContext;
    /**
     * Not final because it is only created in onPreExecute, after construction.
     */
    private CustomProgressDialog customProgressDialog;
    private final ArgenteaCF argenteaCF;
    private final Cassiere cassiere;

    public ChiusuraPosArgenteaWorker(Context mContext, ArgenteaCF argenteaCF, Cassiere cassiere) {
        this.mContext = mContext;
        this.cassiere = cassiere;
        this.argenteaCF = argenteaCF;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        customProgressDialog = new CustomProgressDialog(mContext,"Attendere","Avviata Chiusura fiscale POS ...");
        customProgressDialog.show();
    }

    @Override
    protected ElettronicChiusuraPosResponse doInBackground(Void... voids) {
        try {
            MainLogger.getInstance(mContext).writeLog(cassiere, "AVVIATA CHIUSURA FISCALE POS (PAGAMENTI ELETTRONICI)");
            // A one-element array serves as an out parameter that the library fills with its raw
            // reply string.
            String[] risposta = new String[1];
            Pagamento.chiusura(risposta,mContext);
            String[] flagsReuslt = risposta[0].split(";");
            DebugLogger.getInstance().write("RESULT POS",risposta[0]);
            MainLogger.getInstance(mContext).writeLog(cassiere, "CHIUSURA FISCALE POS (PAGAMENTI ELETTRONICI) RISPOSTA - "+ risposta[0]);
            // Only fields 4, 5 and 6 are kept. A reply with fewer than seven fields throws, and
            // the catch below turns that into null.
            return new ElettronicChiusuraPosResponse(flagsReuslt[4], flagsReuslt[5], flagsReuslt[6]);
        }catch (Exception e){
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog(cassiere, "CHIUSURA FISCALE POS (PAGAMENTI ELETTRONICI) -  EXCEPTION "+ e.getMessage());
            // Null tells onPostExecute to show the generic retry message instead of reading result
            // fields.
            return null;
        }
    }

    @Override
    protected void onPostExecute(ElettronicChiusuraPosResponse pagamentoPosResponse) {
        super.onPostExecute(pagamentoPosResponse);
        customProgressDialog.dismiss();
        if(pagamentoPosResponse==null) {
            MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
            return;
        }
        if (pagamentoPosResponse.getResultOfTransaction().equalsIgnoreCase("OK")) {
            // With zero copies configured, a successful closing ends here with no print and no
            // message.
            if(argenteaCF.getCopie()>0){
                Configuration configuration = WycashApplication.getCf(mContext);
                if(configuration.getModelloEcr().isFiscalPrinter()){
                    MainLogger.getInstance(mContext).writeLog(cassiere, "AVVIATA STAMPA RICEVUTA FISCALE POS (PAGAMENTI ELETTRONICI) SU STAMPANTE FISCALE");
                    new PrintChiusuraPosWorker(mContext, WycashApplication.getCf(mContext), pagamentoPosResponse, cassiere).execute();
                }else{
                    MessageController.generateMessage(mContext,cassiere, DialogType.ERROR,"E' necessario configurare una stampante fiscale valida.",null);
                }
            }
        } else {
            // Any result other than OK, in any letter case, is reported as a connection problem
            // with the POS.
            MessageController.generateMessage(mContext,cassiere, DialogType.ERROR,"Si è verificato un errore. Verificare la connessione con il POS e riprovare.",null);
        }
    }
}
