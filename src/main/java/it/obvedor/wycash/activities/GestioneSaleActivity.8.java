package it.obvedor.wycash.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.navigation.NavigationView;
import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomPopupWindow;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.MovTypeConto;
import it.obvedor.wycash.gui.SaleButton;
import it.obvedor.wycash.models.PianificazioneListini;
import it.obvedor.wycash.models.StpComanda;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.printers.termic.TermicPrinterWorker;
import it.obvedor.wycash.utils.DebugLogger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Room management screen; the workers below run the long database and printer jobs off the UI
 * thread and then reload the table view of the current room.
 */
public class GestioneSaleActivity extends GenericActivity implements NavigationView.OnNavigationItemSelectedListener {

    private LinearLayout scrollElencoSale;
    private int FUNCTIONS = 0;
    private SaleButton backButton;

    private SaleButton wydeliveryButton;

    private SaleButton asportoButton;

    private Tavolo tavoloSorgente, tavoloDestinazione;


    /**
     * Moves a table's orders to another table, notifies the order printers, and asks whether to
     * reprice if the destination uses a different price list.
     */
    private class SpostaTavoloWorker extends AsyncTask<Void, Boolean, Boolean> {
        private CustomProgressDialog pd;

        private final ArrayList<StpComanda> comandeDCR;
        private final HashMap<String, TermicReplyPacketData> errors;
        private final Context mContext;

        public SpostaTavoloWorker(Context context) {
            this.mContext = context;
            errors = new HashMap<>();
            comandeDCR = new ArrayList<>();
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle("Attendere");
            pd.setMessage("Sposto dal tavolo " + tavoloSorgente.getDescrizione() + " al tavolo " + tavoloDestinazione.getDescrizione());
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {

                ArrayList<StpComanda> printers = new ArrayList<>();

                // The printer list is read before spostaTavolo runs, so it reflects the source
                // table as it was before the move; with notifications turned off it stays empty
                // and nothing is printed.
                if (configuration.isStampaNotificaRistorazione()) {
                    //Inizio a cercare tutte le stampanti
                    printers = dbHandler.getStpComande(tavoloSorgente, MovTypeConto.ALL, true);
                }

                // Printers are notified only after the database move succeeds; if the move fails,
                // nothing is printed and errors stays empty.
                if (dbHandler.spostaTavolo(tavoloSorgente, tavoloDestinazione)) {

                    for (StpComanda printer : printers) {
                        // Printers flagged for background printing are handled here; all others
                        // are collected in comandeDCR and printed in onPostExecute on the UI
                        // thread.
                        if (printer.isStampaOnBackGround()) {
                            TermicPrinterWorker worker = new TermicPrinterWorker(mContext, printer);
                            // A failed reply with status -4 is never recorded, so it never reaches
                            // the error popup.
                            TermicReplyPacketData packetData = worker.stampaSpostaTavolo(cassiere, tavoloSorgente, tavoloDestinazione);

                            worker.close();

                            //se non ho avuto successo e lo stato non è -4 allora mappo l'errore
                            if (!(packetData.isSuccess()) && (packetData.getStatus() != -4))
                                errors.put(printer.getDescrizione(), packetData);
                        } else {
                            comandeDCR.add(printer);
                        }
                    }

                    // A custom source name is carried over only when the destination has exactly
                    // one conto; with more conti it is not copied to any of them.
                    if (tavoloSorgente.isEditedDesrizione() && tavoloDestinazione.numConti() == 1) {
                        dbHandler.setDescrzioneTavolo(tavoloDestinazione.getConto(1), tavoloSorgente.getDescrizione());
                    }

                    // The source description is cleared after it has been copied, so the custom
                    // name ends up only on the destination.
                    dbHandler.resetDescTavolo(tavoloSorgente);

                    return true;
                }

            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
            // Reached both on a failed move and on any exception, including one thrown after the
            // move was already stored.
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean isTransfered) {

            //Stampa sulle stampanti non gestite in background
            for (StpComanda printer : comandeDCR) {
                // These deferred prints run after the background step even when the move failed,
                // because comandeDCR is filled only on success and is then empty.
                final TermicPrinterWorker worker = new TermicPrinterWorker(mContext, printer);
                worker.stampaSpostaTavolo(cassiere, tavoloSorgente, tavoloDestinazione);

                worker.close();
            }

            if (pd.isShowing()) {
                pd.dismiss();
            }
            // The destination room is read on both paths but used only when the move succeeded.
            Sala sala_attuale = dbHandler.getSalaById(tavoloDestinazione.getIdSala());
            if (!isTransfered) {

                new TavoliLoaderWorker(mContext, (Sala) backButton.getTag()).execute();
                MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Si è verificato un errore durante lo spostamento del tavolo. Riprovare.", v -> {
                    GestioneSaleActivity.this.resetFunctionSala();
                });

            } else {

                // An active price list schedule overrides the room's default list; for example, a
                // room default of 1 with schedule 3 active gives 3.
                int idListino = sala_attuale.getIdListino();

                PianificazioneListini listino = dbHandler.getPianificazioneCurrent(sala_attuale.getId());

                if (listino != null && sala_attuale.getIdListino() != listino.getIdListino()) {
                    idListino = listino.getIdListino();
                }

                // Repricing is offered only when the moved items' list differs from the resolved
                // one; otherwise the view is just reloaded.
                if (dbHandler.checkDifferentListinoMovRisto(tavoloDestinazione.getId(), tavoloDestinazione.getIdSala(), 0, idListino)) {
                    {
                        // Copied into a final local because idListino is reassigned above, and
                        // lambdas may capture only effectively final variables.
                        final int idListinoUpdate = idListino;
                        boolean contain = dbHandler.containsMenuFrazzionamentoTavolo(tavoloDestinazione.getId(), tavoloDestinazione.getIdSala(), 0);

                        ConfirmDialog dialog = new ConfirmDialog(mContext, "Attenzione", "Ricalcolare i prezzi secondo listino di destinazione \n(Listino : " + dbHandler.getListinoById(idListino).getDescrizione() + ")");
                        // Both answers reload the room and show the same success message; only
                        // "Si" rewrites the item prices.
                        dialog.setPositiveButton("Si", v -> {
                            dbHandler.updateListinoMovimenti(tavoloDestinazione.getId(), tavoloDestinazione.getIdSala(), 0, idListinoUpdate);
                            if (backButton.getTag() instanceof Sala) {
                                new TavoliLoaderWorker(mContext, (Sala) backButton.getTag()).execute();
                            }
                            MessageController.generateMessage(mContext, cassiere, DialogType.SUCCESS, "Tavolo spostato correttamente!", v1 -> {
                                GestioneSaleActivity.this.resetFunctionSala();
                            });
                        });
                        dialog.setNegativeButton("No", v -> {
                                    if (backButton.getTag() instanceof Sala) {
                                        new TavoliLoaderWorker(mContext, (Sala) backButton.getTag()).execute();
                                    }
                                    MessageController.generateMessage(mContext, cassiere, DialogType.SUCCESS, "Tavolo spostato correttamente!", v1 -> {
                                        GestioneSaleActivity.this.resetFunctionSala();
                                    });
                                }
                        );
                        // The note is added when the table holds split menu items, whose prices
                        // are not recalculated.
                        if (contain) {
                            dialog.setInformativa("(*) Per i prodotti Mix il prezzo non verrà ricalcolato");
                        }
                        dialog.show();
                    }
                } else {
                    new TavoliLoaderWorker(mContext, (Sala) backButton.getTag()).execute();
                    resetFunctionSala();
                }
            }
            // This popup is independent of the dialogs above, so it can appear together with the
            // repricing prompt.
            if (!errors.isEmpty()) {
                StringBuilder builder = new StringBuilder("Errori durante la stampa.\n\nStampante: ");

                for (Map.Entry<String, TermicReplyPacketData> printer : errors.entrySet()) {
                    builder.append(printer.getKey());
                    builder.append(" - ");
                    builder.append(printer.getValue().getErrorMessage());
                    builder.append("\n");
                }

                CustomPopupWindow window = new CustomPopupWindow(mContext, "Attenzione", builder.toString(), 0);
                window.showAtLocation(GestioneSaleActivity.this.getWindow().getDecorView().getRootView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 5, 50);
            }
        }
    }


    /**
     * Empties every table in one room, including joined tables, and cancels any open conto alla
     * romana.
     */
    private class SvuotaTavoliWorker extends AsyncTask<Void, Boolean, Boolean> {
        private final Sala sala;
        private final Context mContext;
        private CustomProgressDialog pd;

        public SvuotaTavoliWorker(Context context, Sala sala) {
            this.mContext = context;
            this.sala = sala;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(this.mContext);
            pd.setTitle("Attendere");
            pd.setMessage("Operazione in corso ...");
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {

                ArrayList<Tavolo> tavoli = dbHandler.getTavoliByIdSala(sala.getId(), false);

                // A null list counts as failure and shows the error message; an empty list counts
                // as success.
                if (tavoli != null) {

                    for (Tavolo tavolo : tavoli) {
                        // A value of 0 marks a table that is not joined; for a joined one both
                        // ends are emptied together.
                        if (tavolo.getIdUnitoDestinatario() == 0) {
                            dbHandler.svuotaTavoloAndSetLibero(tavolo.getId(), tavolo.getIdSala());
                        } else {
                            //tavolo unito: svuoto destinatario e sorgente e ne resetto le descrizioni
                            dbHandler.svuotaTavoloAndSetLiberoUnito(tavolo.getIdUnitoDestinatario(), tavolo.getIdUnitoSorgente(), tavolo.getIdSala());
                            dbHandler.resetDescTavolo(tavolo.getIdUnitoDestinatario());
                            dbHandler.resetDescTavolo(tavolo.getIdUnitoSorgente());
                        }
                        //Annullo il conto se è un conto in romana è aperto

                        dbHandler.deleteOnCompleteContoRomana(tavolo, 0);
                    }
                    return true;
                }
                return false;
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean isOk) {
            if (pd.isShowing()) {
                pd.dismiss();
            }

            if (isOk) {
                // Clears the pending room function so the next tap acts normally; the reload
                // happens only if the back button holds a Sala.
                FUNCTIONS = 0;
                if (backButton.getTag() instanceof Sala) {
                    Sala _sala = (Sala) backButton.getTag();
                    new TavoliLoaderWorker(mContext, _sala).execute();
                }
            } else {
                MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
            }
        }
    }

    /**
     * Prints the next course for a table and records the advance; the result code chooses the
     * message shown.
     */
    private class AvanzaTurnoWorker extends AsyncTask<Void, Integer, Integer> {
        private final Context mContext;
        private final Tavolo tavolo;
        private final boolean updateCurrentTurno;
        private final int CurrentTurno;
        private final Sala sala;
        private CustomProgressDialog pd;
        private ArrayList<StpComanda> comandeDCR;
        private HashMap<String, TermicReplyPacketData> errors;

        public AvanzaTurnoWorker(Context context, int turno, boolean updateView, Tavolo tavolo, Sala sala) {
            this.mContext = context;
            this.CurrentTurno = turno;
            this.updateCurrentTurno = updateView;
            this.tavolo = tavolo;
            this.sala = sala;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(this.mContext);
            pd.setTitle("Attendere");
            pd.setMessage("Avanzamento turno " + CurrentTurno + " in corso...");
            pd.show();
        }

        @Override
        protected Integer doInBackground(Void... voids) {

            try {

                TermicReplyPacketData packetData;
                // Created before any call that can throw, so onPostExecute can always iterate
                // them.
                errors = new HashMap<>();
                comandeDCR = new ArrayList<>();

                ArrayList<StpComanda> printers = dbHandler.getStpComande();

                for (StpComanda stampante : printers) {

                    // Printers whose type prints in the background get a placeholder reply here
                    // and are printed from onPostExecute instead.
                    if (stampante.getTypeStampante().isStampaOnBackGround()) {
                        comandeDCR.add(stampante);
                        packetData = new TermicReplyPacketData(0, "");
                    } else {
                        TermicPrinterWorker worker = new TermicPrinterWorker(mContext, stampante);
                        packetData = worker.stampaTurno(cassiere, tavolo, sala, tavolo.getCurrentConto().getConto(), CurrentTurno, true);
                        worker.close();
                    }

                    // Status -4 entries are stored here but are skipped when the message is built.
                    if (!packetData.isSuccess()) {
                        errors.put(stampante.getDescrizione(), packetData);
                    }
                }

            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return -2;
            }

            return 0;

        }

        @Override
        protected void onPostExecute(Integer i) {

            for (StpComanda printer : comandeDCR) {
                final TermicPrinterWorker worker = new TermicPrinterWorker(mContext, printer);
                worker.stampaTurno(cassiere, tavolo, sala, tavolo.getCurrentConto().getConto(), CurrentTurno, true);

                worker.close();
            }

            if (pd.isShowing()) {
                pd.dismiss();
            }

            View.OnClickListener listener = v -> {
                new TavoliLoaderWorker(mContext, sala).execute();
            };

            // doInBackground returns only 0 or -2.
            switch (i) {
                case 0:

                    // The course advance is stored even when some printers failed, since any run
                    // that finishes its loop returns 0.
                    if (updateCurrentTurno) {
                        dbHandler.updateAvanzaTurnoByTavoloAndNConto(tavolo, CurrentTurno);

                        if (configuration.getStampaComandaTurni()) {
                            dbHandler.updateStampatoComandaByTavoloAndSala(tavolo.getId(), sala.getId(), tavolo.getCurrentConto().getConto(), true);
                        }
                    }

                    if (!errors.isEmpty()) {
                        StringBuilder innerError = new StringBuilder();

                        for (Map.Entry<String, TermicReplyPacketData> printer : errors.entrySet()) {
                            // If every stored error has status -4, innerError stays empty and the
                            // success message is shown instead.
                            if (printer.getValue().getStatus() == -4) {
                                continue;
                            }
                            innerError.append("Avanza turno stampato correttamente ma si sono verificati i seguenti errori. \n\nStampante: ");
                            innerError.append(printer.getKey());
                            innerError.append(" - ");
                            innerError.append(printer.getValue().getErrorMessage());
                            innerError.append("\n");
                        }
                        if (!innerError.toString().trim().isEmpty()) {
                            MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, innerError.toString().trim(), null);
                        } else {
                            MessageController.generateMessage(mContext, cassiere, DialogType.SUCCESS, "Turno stampato correttamente!", listener);
                        }
                    } else {
                        MessageController.generateMessage(mContext, cassiere, DialogType.SUCCESS, "Turno stampato correttamente!", listener);
                    }
                    break;
                case -1:
                    MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Errore di autenticazione con il Server. Riprovare.", listener);
                    break;
                case -2:
                    MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Si è verificata una eccezione. Riprovare.", listener);
                    break;
                case -3:
                    MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Verificare lo stato della stampante e riprovare.", listener);
                    break;
                case -4:
                    MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Nessuna stampante di comanda configurata. Riprovare.", listener);
                    break;
                case -6:
                    MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
                    break;
                case -14:
                    MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Carta esaurita o Cover aperta.", null);
                    break;
            }
        }


    }

    /**
     * Builds one button per room and then opens the last used room, or the takeaway or delivery
     * view.
     */
    private class SaleLoaderWorker extends AsyncTask<Void, Sala, Boolean> {
        private CustomProgressDialog pd;
        private final Context mContext;
        private ArrayList<Sala> saleArray;
        private int lastIndex;

        public SaleLoaderWorker(Context mContext) {
            this.mContext = mContext;
            this.lastIndex = 0;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(this.mContext);
            pd.setTitle("Attendere");
            pd.setMessage("Caricamento sale in corso...");
            pd.show();
            // Clearing first keeps child indexes equal to positions in saleArray, which lastIndex
            // depends on.
            scrollElencoSale.removeAllViews();
        }

        @Override
        protected void onProgressUpdate(Sala... sala) {
            super.onProgressUpdate(sala);
            // Only the first element is used; each publishProgress call sends a single room.
            SaleButton salaButton = new SaleButton(mContext, sala[0]);
            salaButton.setOnClickListener(saleClickHandler);
            salaButton.setOnLongClickListener(saleLongClickHandler);
            scrollElencoSale.addView(salaButton);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                int i = 0;
                saleArray = dbHandler.getAllSale(true);

                // Id of the last room used; if no room matches it, lastIndex stays 0 and the first
                // room is opened.
                int ultimaSalaUsata = (int) Utils.LoadPreferences("ULTIMA_SALA", mContext, "int");
                DebugLogger.getInstance().write("ULTIMA_SALA_USATA", " " + ultimaSalaUsata);
                if (saleArray != null) {

                    for (Sala sala : saleArray) {
                        publishProgress(sala);

                        // For example, with room ids 5, 8 and 12 and a saved id of 8, lastIndex
                        // becomes 1.
                        if (sala.getId() == ultimaSalaUsata) {
                            lastIndex = i;
                        }
                        i++;
                    }
                    return true;
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            if (pd.isShowing()) {
                pd.dismiss();
            }
            if (!success) {
                MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Si è verificato un errore durante il caricamento delle sale. Riprovare.", null);
            } else {
                // The takeaway flag takes precedence over the delivery flag, and either one skips
                // selecting a room.
                boolean ASPORTO_CLICK = (boolean) Utils.LoadPreferences("ASPORTO_CLICK", mContext, "boolean");
                boolean WYDELIVERY_CLICK = (boolean) Utils.LoadPreferences("WYDELIVERY_CLICK", mContext, "boolean");
                if (ASPORTO_CLICK) {
                    asportoButton.performClick();
                } else if (WYDELIVERY_CLICK) {
                    wydeliveryButton.performClick();
                } else {
                    switchStateSala(false);
                    // Progress updates are delivered on the UI thread before onPostExecute, so
                    // every button already exists by the time it is looked up by index.
                    if (!saleArray.isEmpty()) {
                        // seleziona l'ultima sala usata
                        scrollElencoSale.getChildAt(lastIndex).performClick();
                    } else {
                        MessageController.generateMessage(mContext, cassiere, DialogType.INFO, "Nessuna sala presente in archivio", null);
                    }
                }
            }
        }
    }


}
