/*
 * Searches for Dojo terminals through the inherited lookup and lets the operator pick one. A
 * progress dialog is created in onPreExecute and closed in onPostExecute, so the two depend on
 * that call order. The background step only adds a log line before running the superclass lookup.
 * Afterwards a missing response, an error or an empty list each produces a single message.
 * Otherwise a chooser dialog opens, and the chosen terminal goes to the callback given to the
 * constructor.
 */
package it.obvedor.wycash.workers.eletronicpayment.dojo;

import android.content.Context;

import it.brasabex.eletronicpayment.dojo.models.TerminalDojo;
import it.brasabex.eletronicpayment.dojo.results.DojoResponse;
import it.brasabex.eletronicpayment.dojo.results.DojoTerminalsResponse;
import it.brasabex.eletronicpayment.dojo.workers.GetTerminalsDojoWorker;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.dialogs.configuration.ChooseTerminalDojoDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.interfaces.IGenericOp;
import it.obvedor.wycash.loggers.DojoLogger;
import it.obvedor.wycash.models.pos.DojoCF;

public class AssociaTerminaleDojoWorker extends GetTerminalsDojoWorker {

    /**
     * Not final because it is only created in onPreExecute; it stays null until then, which is why
     * onPostExecute checks it before dismissing.
     */
    private CustomProgressDialog pd;
    private final Context mContext;
    /**
     * Called at most once per run, and only when the operator actually picked a terminal in the
     * chooser.
     */
    private final IGenericOp<TerminalDojo> terminalSelect;

    public AssociaTerminaleDojoWorker(Context context, DojoCF cf, IGenericOp<TerminalDojo> select){
        super(cf, DojoLogger.getInstance(context));
        mContext = context;
        terminalSelect = select;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage("Ricerca terminali dojo...");
        pd.show();

    }

    @Override
    protected DojoResponse doInBackground(Void... voids) {
        DojoLogger.getInstance(mContext).writeLog("AVVIATO RICERCA TERMINALI DOJO ");
        return super.doInBackground(voids);
    }

    @Override
    protected void onPostExecute(DojoResponse response) {
        super.onPostExecute(response);
        if (pd != null)
            pd.dismiss();
        // Logs the raw response text, or "null" when the lookup produced nothing.
        DojoLogger.getInstance(mContext).writeLog("AVVIATO RICERCA RESPONSE " + ((response != null) ? response.getResponse(): null));
        // Assumes the superclass returns a DojoTerminalsResponse or null; any other DojoResponse
        // subtype would fail this cast with a ClassCastException.
        DojoTerminalsResponse res = (DojoTerminalsResponse) response;
        if(res == null){
            MessageController.generateMessage(mContext, DialogType.ERROR, "Si è verificata un errore");
            return;
        }
        if(res.haveError()){
            // An empty server message is replaced by the generic error text, so the operator never
            // sees a blank error dialog.
            MessageController.generateMessage(mContext, DialogType.ERROR, res.getMessage().isEmpty() ? "Si è verificata un errore" : res.getMessage());
            return;
        }
        if(res.getTerminals().isEmpty()){
            MessageController.generateMessage(mContext, DialogType.WARNING, "Nessun terminale trovato!");
            return;
        }
        final ChooseTerminalDojoDialog dialog = new ChooseTerminalDojoDialog(mContext,res.getTerminals());
        // The listener runs however the chooser is closed; a null terminal means it was closed
        // without a choice, so the callback is skipped.
        dialog.setOnDismissListener(dialogInterface -> {
            if(dialog.getTerminalDojo() != null)
             terminalSelect.operationComplete(dialog.getTerminalDojo());
        });
        dialog.show();
    }
}
