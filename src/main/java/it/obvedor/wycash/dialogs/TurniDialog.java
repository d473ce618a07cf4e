/*
 * Shows the turni of one table, sala and conto, and prints a chosen turno on every configured
 * command printer. onCreate prepares a vertical RecyclerView and starts TurniLoader. The loader
 * fills the shared turni list off the UI thread and then either reports an error, closes the
 * dialog when there are no turni, or sets a TurniAdapter whose click listener asks for
 * confirmation and starts StampaTurnoWorker. The worker prints on some printers in the background
 * and on the rest on the UI thread. It gathers each printer's failure in one map and ends with a
 * single message.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.adapters.TurniAdapter;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.StpComanda;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.risto.Turno;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.printers.termic.TermicPrinterWorker;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TurniDialog extends BasicDialog {
    private ImageButton btnClose;
    private RecyclerView listView;
    private final Tavolo thisTavolo;
    private final Cassiere cassiere;
    private final Sala thisSala;
    private final int nConto;
    /**
     * Written by TurniLoader.doInBackground and read on the UI thread in onPostExecute and in the
     * item click listener. It is null until loading finishes.
     */
    private ArrayList<Turno> turni;
    /**
     * Supplies the description shown for the turno with id 0, both in the list and in the print
     * confirmation.
     */
    private final Configuration configuration;
    private final DBHandler dbHandler;

    public TurniDialog(Context mContext, Tavolo thisTavolo, Sala thisSala, int nConto, Cassiere cassiere) {
        super(mContext);
        this.thisTavolo = thisTavolo;
        this.thisSala = thisSala;
        this.nConto = nConto;
        this.cassiere = cassiere;
        this.dbHandler = DBHandler.getInstance(mContext);

        this.configuration = WycashApplication.getCf(mContext);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_turni);

        this.btnClose.setOnClickListener(v ->
                dismiss());

        this.listView.setLayoutManager(new LinearLayoutManager(getMContext(), LinearLayoutManager.VERTICAL, false));
        // The list takes the full size of its parent inside the dialog layout.
        this.listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        this.listView.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));

        // THREAD_POOL_EXECUTOR runs the loader in parallel instead of queuing it behind other
        // serial AsyncTasks. StampaTurnoWorker, by contrast, uses execute().
        new TurniLoader(getMContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void bindView() {
        this.btnClose = super.findViewById(R.id.turniAnnulla);
        this.listView = super.findViewById(R.id.listViewTurni);
    }

    private class TurniLoader extends AsyncTask<Void, Boolean, Boolean> {

        private CustomProgressDialog pd;
        private final Context mContext;

        public TurniLoader(final Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            this.pd = new CustomProgressDialog(this.mContext);
            this.pd.setTitle("Attendere");
            this.pd.setMessage("Caricamento in corso...");
            this.pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // The query is filtered by table id, sala id and nConto. A null result is treated
                // as a load error.
                TurniDialog.this.turni = TurniDialog.this.dbHandler.getTurniByTavoloAndSala(thisTavolo.getId(), thisSala.getId(), nConto, true);
                return (TurniDialog.this.turni != null);
            } catch (final Exception e) {
                DebugLogger.getInstance().writeException(e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            if (this.pd.isShowing())
                this.pd.dismiss();

            // On failure the dialog stays open with an empty list and only the error message is
            // shown.
            if (!result) {
                MessageController.generateMessage(this.mContext, TurniDialog.this.cassiere, DialogType.ERROR, "Si è verficato un errore durante il caricamento dei turni. Riprovare.", null);
                return;
            }

            if (!TurniDialog.this.turni.isEmpty()) {
                final View.OnClickListener onClickListener = v -> {
                    if (!TurniDialog.this.turni.isEmpty()) {
                        // The view tag is cast to Integer and used as an index into turni. The
                        // adapter's item views must carry their position as an Integer tag, or
                        // this cast or lookup fails.
                        final Turno turno = TurniDialog.this.turni.get((Integer) v.getTag());
                        final ConfirmDialog dialog = new ConfirmDialog(this.mContext);
                        dialog.setTitle("Stampa turno");
                        // A turno with id 0 is shown with the configured description instead of
                        // its own, matching the text passed to TurniAdapter.
                        dialog.setSubtitle("Stampa il turno:\n " + (turno.getId() == 0 ? configuration.getDescUscitaImmediata() : turno.getDescrizione()) + " ?");
                        // Each confirmation starts a new worker for that turno, so confirming
                        // twice prints twice.
                        dialog.setPositiveButton("Stampa", view -> new StampaTurnoWorker(this.mContext, turno).execute());
                        dialog.setNegativeButton("Annulla", null);
                        dialog.show();
                    }
                };

                TurniDialog.this.listView.setAdapter(new TurniAdapter(this.mContext, TurniDialog.this.turni, configuration.getDescUscitaImmediata(), onClickListener));
            } else {
                // With no turni there is nothing to choose, so the dialog closes once the user
                // acknowledges the message.
                MessageController.generateMessage(this.mContext, TurniDialog.this.cassiere, DialogType.INFO, "Nessun turno da stampare!", view -> TurniDialog.this.dismiss());
            }
        }
    }

    private class StampaTurnoWorker extends AsyncTask<Void, Integer, Integer> {

        private final Context mContext;
        private CustomProgressDialog pd;
        private final Turno turno;
        /**
         * Keyed by printer description. Two printers with the same description keep only the last
         * failure.
         */
        private HashMap<String, TermicReplyPacketData> errors;
        private ArrayList<StpComanda> comandeDCR;

        public StampaTurnoWorker(final Context mContext, final Turno turno) {
            this.mContext = mContext;
            this.turno = turno;
        }

        @Override
        protected void onPreExecute() {
            this.pd = new CustomProgressDialog(this.mContext);
            this.pd.setTitle("Attendere");
            this.pd.setMessage("Stampa turno in corso...");
            this.pd.show();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            try {
                // Both collections are created first, so onPostExecute can iterate them even when
                // a later exception returns -2.
                this.errors = new HashMap<>();
                this.comandeDCR = new ArrayList<>();
                TermicReplyPacketData data;
                // Printers flagged for background printing are printed here, off the UI thread.
                // All the others are collected in comandeDCR and printed in onPostExecute on the
                // UI thread. For those, a placeholder reply with status 0 stands in until their
                // real result is added there.
                for (final StpComanda comanda : TurniDialog.this.dbHandler.getStpComande()) {
                    if (comanda.isStampaOnBackGround()) {
                        final TermicPrinterWorker code = new TermicPrinterWorker(this.mContext, comanda);
                        data = code.stampaTurno(TurniDialog.this.cassiere, TurniDialog.this.thisTavolo, TurniDialog.this.thisSala, TurniDialog.this.nConto, this.turno.getId(), false);
                        // Each worker is closed right after its print, before the next printer is
                        // handled.
                        code.close();
                    } else {
                        this.comandeDCR.add(comanda);
                        data = new TermicReplyPacketData(0, "");
                    }
                    // Only failures are recorded, so an empty map after both phases means every
                    // printer reported success.
                    if (!data.isSuccess())
                        this.errors.put(comanda.getDescrizione(), data);
                }
            } catch (final Exception e) {
                DebugLogger.getInstance().writeException(e);
                // Printers already handled before the exception keep their recorded errors, but
                // the -2 branch reports only the generic exception message.
                return -2;
            }
            return 0;
        }


        @Override
        protected void onPostExecute(final Integer result) {
            if (this.pd.isShowing())
                this.pd.dismiss();

            // These run after the progress dialog is gone and whatever the result, including -2.
            // Their failures are added to errors before the result is reported.
            for (final StpComanda stpComanda : this.comandeDCR) {
                // These printers are printed on the main thread, after the progress dialog has
                // been dismissed.
                final TermicPrinterWorker code = new TermicPrinterWorker(this.mContext, stpComanda);
                final TermicReplyPacketData data = code.stampaTurno(TurniDialog.this.cassiere, TurniDialog.this.thisTavolo, TurniDialog.this.thisSala, TurniDialog.this.nConto, this.turno.getId(), false);
                code.close();
                if (!data.isSuccess())
                    this.errors.put(stpComanda.getDescrizione(), data);
            }

            // Each branch shows exactly one message and returns. Only case 0 looks at the
            // per-printer errors.
            switch (result) {
                case -14:
                    MessageController.generateMessage(this.mContext, TurniDialog.this.cassiere, DialogType.ERROR, "Carta esaurita o Cover aperta.");
                    return;
                case -6:
                    MessageController.generateMessage(this.mContext, TurniDialog.this.cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.");
                    return;
                case -4:
                    MessageController.generateMessage(this.mContext, TurniDialog.this.cassiere, DialogType.ERROR, "Nessuna stampante di comanda configurata. Riprovare.");
                    return;
                case -3:
                    MessageController.generateMessage(this.mContext, TurniDialog.this.cassiere, DialogType.ERROR, "Verificare lo stato della stampante e riprovare.");
                    return;
                case -2:
                    MessageController.generateMessage(this.mContext, TurniDialog.this.cassiere, DialogType.ERROR, "Si è verificata una eccezione. Riprovare.");
                    return;
                case -1:
                    MessageController.generateMessage(this.mContext, TurniDialog.this.cassiere, DialogType.ERROR, "Errore di autenticazione con il Server. Riprovare.");
                    return;
                case 0:
                    if (!this.errors.isEmpty()) {
                        final StringBuilder message = new StringBuilder();
                        for (final Map.Entry<String, TermicReplyPacketData> entry : this.errors.entrySet()) {
                            // Errors with status -4 are left out of the message. For example,
                            // errors {A: -4, B: -3} produce a message naming only B. If every
                            // error is -4, the message stays empty and success is shown.
                            if (entry.getValue().getStatus() != -4)
                                message.append("Turno stampato correttamente ma si sono verificati i seguenti errori. \n\nStampante: ").append(entry.getKey()).append(" - ").append(entry.getValue().getErrorMessage()).append("\n");
                        }
                        // The trimmed text decides between the error and the success message. Each
                        // included printer line repeats the full "Turno stampato correttamente…"
                        // prefix.
                        if (!message.toString().trim().isEmpty()) {
                            MessageController.generateMessage(this.mContext, TurniDialog.this.cassiere, DialogType.ERROR, message.toString().trim());
                        } else
                            MessageController.generateMessage(this.mContext, TurniDialog.this.cassiere, DialogType.SUCCESS, "Turno stampato correttamente!");
                    } else
                        MessageController.generateMessage(this.mContext, TurniDialog.this.cassiere, DialogType.SUCCESS, "Turno stampato correttamente!");
                    return;
            }
        }

    }
}
