/*
 * Shows every conto of one table as a grid of tiles and reports the tapped one through
 * getSelectedConto, where 0 means cancelled or nothing chosen. A long press opens a QuickAction
 * menu that can advance the turn (action 7) or print a table summary (action 8). While that menu
 * is in use, the table's current conto is switched to the pressed one, so the DBHandler turn
 * queries and the printing act on it. It is switched back when the menu is dismissed and when
 * AvanzaTurnoWorker finishes. AvanzaTurnoWorker prints the new turn on each printer from
 * getStpComande, records the advance and sets the flag that isAggiorna reports.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.gridlayout.widget.GridLayout;

import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.gui.LinearContiTavolo;
import it.obvedor.wycash.models.StpComanda;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.risto.Conto;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.printers.termic.TermicPrinterWorker;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.workers.printer.tavolo.generics.StampaResocontoTavoloWorker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Questa classe implementa la funzionalità per la selezione del conto del tavolo
 */
public class SelectContiDialog extends BasicDialog {

    private final Tavolo thisTavolo;
    private final Cassiere cassiere;
    private final ActivationObject ao;
    private final Configuration configuration;
    private final DBHandler dbHandler;

    /**
     * Set to true only by AvanzaTurnoWorker when its background work returns 0, so callers can
     * tell that table data changed.
     */
    private boolean aggiorna;

    private GridLayout gridConti;
    private AppCompatTextView txtTitle;
    private ImageButton btnAnnulla;

    /**
     * Stays 0 unless a tile is tapped. Cancelling, or a turn advance that is already complete or
     * has no turns, also sets it to 0.
     */
    private int selectedConto;
    private QuickAction quickActionTavoloConti;
    private ActionItem actionItemAvanzaTurnoConti;

    /**
     * Costruttore
     */
    public SelectContiDialog(Context mContext, Tavolo tavolo, Cassiere cassiere) {
        super(mContext);

        this.thisTavolo = tavolo;
        this.cassiere = cassiere;
        this.aggiorna = false;
        this.ao = WycashApplication.getAo(mContext);
        this.configuration = WycashApplication.getCf(mContext);
        this.dbHandler = DBHandler.getInstance(mContext);
    }

    /**
     * Callback dopo la creazione del layout del dialog
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_richiama_conto);

        btnAnnulla.setOnClickListener(view -> {
            selectedConto = 0;
            dismiss();
        });

        txtTitle.setText("Conti Tavolo : " + thisTavolo.getDescrizione());

        // loadConti reads the width of the grid's parent, which is 0 until layout has run; the 300
        // ms delay gives the layout pass time to finish first.
        new Handler().postDelayed(this::loadConti, 300);
    }

    /**
     * Callback binding delle view
     */
    @Override
    protected void bindView() {
        gridConti = findViewById(R.id.gridConti);
        txtTitle = findViewById(R.id.title);
        btnAnnulla = findViewById(R.id.annulla);

        // Portrait uses 6 columns, wide screens 8, and other landscape screens 7.
        gridConti.setColumnCount(WycashModels.isPotrait() ? 6 : WycashModels.isWideScreen() ? 8 : 7);
    }

    /**
     * Funzione per il caricamento dei conti del tavolo
     */
    private void loadConti() {
        View.OnLongClickListener listenerLong = v -> {
            // Each tile carries its conto number as its view tag.
            int conto = (int) v.getTag();

            // A conto flagged as in use cannot be opened; returning false leaves the long press
            // unconsumed.
            if (dbHandler.isMutextContoTavolo(thisTavolo.getId(), conto)) {
                MessageController.generateMessage(getMContext(), cassiere, DialogType.INFO, "Conto in occupato al momento!");
                return false;
            }

            int old = thisTavolo.getCurrentConto().getConto();
            // Switches the table to the pressed conto so that the turn queries and printers below
            // act on it; old keeps the real conto for restoring.
            thisTavolo.updateConto(conto);

            Sala sala = dbHandler.getSalaById(thisTavolo.getIdSala());
            quickActionTavoloConti = new QuickAction(getMContext(), QuickAction.VERTICAL);

            // Dismissing the menu puts the real conto back on the table object.
            quickActionTavoloConti.setOnDismissListener((QuickAction.OnDismissListener) () -> thisTavolo.updateConto(old));

            quickActionTavoloConti.setOnActionItemClickListener((adapter, position, actionId) -> {
                switch (actionId) {
                    case 7:
                        // A turn advance needs more than one turn record. When the current turn
                        // already equals the highest one, the advance is reported complete and the
                        // dialog closes with no selection.
                        if (dbHandler.getTurniByTavoloAndSala(thisTavolo, false).size() > 1) {
                            int maxTurno = dbHandler.getMaxTurnoByTavoloAndSalaAndNConto(thisTavolo);
                            int currentTurno = dbHandler.getCurrentTurnoByTavoloAndSalaAndNConto(thisTavolo);
                            if (currentTurno == maxTurno) {
                                MessageController.generateMessage(getMContext(), cassiere, DialogType.SUCCESS, "Avanzamento turni completato!", null);
                                thisTavolo.updateConto(old); //Ripristino il conto reale nel mio oggetto
                                selectedConto = 0;
                                dismiss();
                                return;
                            }

                            // Retitles the menu item and starts AvanzaTurnoWorker for the next
                            // turn.
                            UpdateActionItemAvanzaTurno(true, thisTavolo, sala, old);
                        } else {
                            MessageController.generateMessage(getMContext(), cassiere, DialogType.INFO, "Non sono presenti turni!", v1 -> {
                                thisTavolo.updateConto(old); //Ripristino il conto reale nel mio oggetto
                                selectedConto = 0;
                                dismiss();
                            });
                        }
                        break;
                    case 8:
                        // Prints the summary for the long-pressed conto, not for the table's real
                        // current conto.
                        StampaResocontoTavoloWorker stampaResocontoTavoloWorker = new StampaResocontoTavoloWorker(getMContext(), cassiere, thisTavolo, sala, conto);
                        stampaResocontoTavoloWorker.execute();
                        break;
                }
            });

            // The advance item is offered only when the cashier manages turns and per-turn comanda
            // printing is off. Here enable is false, so the call only sets the item title from the
            // database and starts no work.
            if (cassiere.getFlagGestioneTurni() && !configuration.getStampaComandaTurni()) {
                actionItemAvanzaTurnoConti = new ActionItem(7, "Avanza turno", getResources().getDrawable(R.drawable.ic_turni, null));
                quickActionTavoloConti.addActionItem(actionItemAvanzaTurnoConti);

                UpdateActionItemAvanzaTurno(false, thisTavolo, sala, old);
            }

            // The summary print needs a pro activation, a configured management model and a
            // current conto state other than LIBERO.
            if (ao.isPro() && configuration.getModelloGestionale().isConfigured() && thisTavolo.getCurrentContoStato() != Tavolo.LIBERO) {
                quickActionTavoloConti.addActionItem(new ActionItem(8, "Stampa resoconto tavolo", getResources().getDrawable(R.drawable.ic_comanda, null)));
            }

            //Show custom menu
            quickActionTavoloConti.show(v);

            return true;
        };

        View.OnClickListener listener = v -> {

            if (dbHandler.isMutextContoTavolo(thisTavolo.getId(), (int) v.getTag())) {
                MessageController.generateMessage(getMContext(), cassiere, DialogType.INFO, "Conto in occupato al momento!");
                return;
            }

            selectedConto = (int) v.getTag();
            dismiss();
        };

        // Tiles split the parent width evenly: for example, a 700 px parent with 7 columns gives
        // 100 px tiles.
        int spanCount = gridConti.getColumnCount();
        int width = ((View) gridConti.getParent()).getWidth();
        int columnWidth = width / spanCount;

        for (Conto conto : thisTavolo.getConti()) {
            LinearContiTavolo linearContiTavolo;
            linearContiTavolo = new LinearContiTavolo(getMContext(), thisTavolo, dbHandler, columnWidth, conto, configuration.getStampaComandaTurni());
            // A tap selects the conto and closes the dialog; a long press opens the action menu.
            linearContiTavolo.setOnClickListener(listener);
            linearContiTavolo.setOnLongClickListener(listenerLong);
            gridConti.addView(linearContiTavolo);
        }
    }

    /**
     * Funzione per l'aggiornamento del turno del tavolo
     */
    private void UpdateActionItemAvanzaTurno(boolean enable, Tavolo tavolo, Sala sala, int old) {
        // With enable set and the current turn below the highest, the title names the turn being
        // advanced to and AvanzaTurnoWorker starts for nextTurno. Otherwise only the title
        // changes, to show nextTurno.
        int currentTurno = dbHandler.getCurrentTurnoByTavoloAndSalaAndNConto(tavolo);
        int nextTurno = dbHandler.getNextTurnoByTavoloAndSalaAndNConto(tavolo, currentTurno);
        int maxTurno = dbHandler.getMaxTurnoByTavoloAndSalaAndNConto(tavolo);
        if (currentTurno < maxTurno && enable) {
            // Example: current 1, next 2 and max 4 give "Avanza turno 3". With next 3 and max 4,
            // next + 1 reaches max, so the title becomes "Avanza turno 4".
            String title = nextTurno >= 1 ? "Avanza turno " + (nextTurno + 1) : "Avanza turno";

            if ((nextTurno + 1) >= maxTurno) {
                title = "Avanza turno " + maxTurno;
            }

            actionItemAvanzaTurnoConti.setTitle(title);
            // The changed item is put back into the menu by its id and redrawn so the new title
            // appears.
            quickActionTavoloConti.setActionItemWithId(actionItemAvanzaTurnoConti);
            quickActionTavoloConti.redraw();

            AvanzaTurnoWorker avanzaTurnoWorker = new AvanzaTurnoWorker(getMContext(), nextTurno, enable, tavolo, sala, old);
            avanzaTurnoWorker.execute();
        } else {
            String title = "Avanza turno " + nextTurno;

            actionItemAvanzaTurnoConti.setTitle(title);
            quickActionTavoloConti.setActionItemWithId(actionItemAvanzaTurnoConti);
            quickActionTavoloConti.redraw();
        }

        // Runs in both branches: when the current conto state is LIBERO, its turn-advance records are
        // deleted.
        if (tavolo.getCurrentContoStato() == Tavolo.LIBERO) {
            dbHandler.deleteAvanzaTurni(tavolo);
        }
    }

    /**
     * Funzione per ottenere il conto selezionato
     *
     * @return il conto selezionato
     */
    public int getSelectedConto() {
        return selectedConto;
    }

    /**
     * Funzione per ottenere lo stato di aggiornamento del dialog
     *
     * @return lo stato di aggiornamento del dialog
     */
    public boolean isAggiorna() {
        return aggiorna;
    }

    /**
     * Sovrascrittura del metodo per settare le dimensioni del dialog
     */
    @Override
    public void onStart() {
        super.onStart();

        // In portrait the dialog fills the screen width, otherwise it is 800 dp wide; its height
        // always wraps the content.
        if (getWindow() != null)
            getWindow().setLayout(WycashModels.isPotrait() ? ViewGroup.LayoutParams.MATCH_PARENT : Utils.dpToPx(800.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * AsyncTask alla base dell'avanzamento del turno per un tavolo
     */
    private class AvanzaTurnoWorker extends AsyncTask<Void, Integer, Integer> {

        /**
         * Printers flagged to print in the background are collected here and printed later in
         * onPostExecute, on the UI thread.
         */
        private ArrayList<StpComanda> comandeDCR;
        /**
         * Failed print results, keyed by printer description.
         */
        private HashMap<String, TermicReplyPacketData> errors;
        private CustomProgressDialog pd;
        private final Context mContext;
        /**
         * Holds the turn being advanced to, as passed from the caller's nextTurno; it is both
         * printed and stored.
         */
        private final int CurrentTurno;
        private final boolean updateCurrentTurno;
        private final Tavolo tavolo;
        private final Sala sala;
        private final int oldConto;

        public AvanzaTurnoWorker(Context mContext, int turno, boolean updateCurrentTurno, Tavolo tavolo, Sala sala, int old) {
            this.mContext = mContext;
            this.CurrentTurno = turno;
            this.updateCurrentTurno = updateCurrentTurno;
            this.tavolo = tavolo;
            this.sala = sala;
            this.oldConto = old;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle("Attendere");
            pd.setMessage("Avanzamento turno " + CurrentTurno + " in corso...");
            pd.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                TermicPrinterWorker tpw;
                errors = new HashMap<>();
                comandeDCR = new ArrayList<>();
                for (StpComanda stp : dbHandler.getStpComande()) {
                    TermicReplyPacketData tpd;
                    // A queued printer counts as success here. Its real print result is checked
                    // when it is printed.
                    if (stp.getTypeStampante().isStampaOnBackGround()) {
                        comandeDCR.add(stp);
                        tpd = new TermicReplyPacketData(0, "");
                    } else {
                        tpw = new TermicPrinterWorker(mContext, stp);
                        // Prints the turn for the table's current conto, which at this point is
                        // the long-pressed one.
                        tpd = tpw.stampaTurno(cassiere, tavolo, sala, tavolo.getCurrentConto().getConto(), CurrentTurno, true);
                        tpw.close();
                    }
                    if (!tpd.isSuccess())
                        errors.put(stp.getDescrizione(), tpd);
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                // Any exception stops the loop and leads to the generic exception message in
                // onPostExecute.
                return -2;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            TermicPrinterWorker tpw;
            // Background printers are printed even when doInBackground failed; only those reached
            // before a failure were collected.
            for (StpComanda stp : comandeDCR) {
                tpw = new TermicPrinterWorker(mContext, stp);
                TermicReplyPacketData tpd = tpw.stampaTurno(cassiere, tavolo, sala, tavolo.getCurrentConto().getConto(), CurrentTurno, true);
                tpw.close();
                if (!tpd.isSuccess())
                    errors.put(stp.getDescrizione(), tpd);
            }
            if (pd.isShowing())
                pd.dismiss();

            switch (integer) {
                case 0:
                    if (updateCurrentTurno) {
                        // The new turn is recorded only after printing has been attempted on every
                        // printer, whatever those attempts returned.
                        dbHandler.updateAvanzaTurnoByTavoloAndNConto(tavolo, CurrentTurno);

                        if (configuration.getStampaComandaTurni()) {
                            dbHandler.updateStampatoComandaByTavoloAndSala(tavolo.getId(), tavolo.getIdSala(), tavolo.getCurrentConto().getConto(), configuration.getStampaComandaTurni());
                        }

                    }

                    aggiorna = true;

                    if (!errors.isEmpty()) {
                        StringBuilder error = new StringBuilder();
                        for (Map.Entry<String, TermicReplyPacketData> entry : errors.entrySet()) {
                            // Errors with status -4 are left out of the message; if every error
                            // has status -4, the run is reported as a success.
                            if (entry.getValue().getStatus() != -4) {
                                error.append("Avanza turno stampato correttamente ma si sono verificati i seguenti errori. \n\nStampante: ")
                                        .append(entry.getKey()).append(" - ").append(entry.getValue().getErrorMessage()).append("\n");
                            }
                        }

                        if (!error.toString().trim().isEmpty())
                            MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, error.toString().trim(), v -> dismiss());
                        else {
                            MessageController.generateMessage(mContext, cassiere, DialogType.SUCCESS, "Turno stampato correttamente!", null);
                            dismiss();
                        }
                    } else {
                        MessageController.generateMessage(mContext, cassiere, DialogType.SUCCESS, "Turno stampato correttamente!", null);
                        dismiss();
                    }
                    break;
                case -3:
                    MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Verificare lo stato della stampante e riprovare.", null);
                    break;
                case -2:
                    MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Si è verificata una eccezione. Riprovare.", null);
                    break;
                case -1:
                    MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Errore di autenticazione con il Server. Riprovare.", null);
                    break;
                case -4:
                    MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Nessuna stampante di comanda configurata. Riprovare.", null);
                    break;
                case -6:
                    MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
                    break;
                case -14:
                    MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Carta esaurita o Cover aperta.", null);
                    break;
            }

            //Ripristino il conto reale nel mio oggetto
            thisTavolo.updateConto(oldConto);
            tavolo.updateConto(oldConto);
        }
    }
}
