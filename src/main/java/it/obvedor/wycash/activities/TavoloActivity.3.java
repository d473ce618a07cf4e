package it.obvedor.wycash.activities;
import android.os.AsyncTask;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.library.printerlibrary.olivetti.models.OlivettiWSResponse;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.movristo.RowRistoCustomAdapter;
import it.obvedor.wycash.controllers.DisplayController;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.dialogs.ProgressDialogCassetto;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.tavolo.ContoDialog;
import it.obvedor.wycash.dialogs.tavolo.PaymentsDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.OperationTavolo;
import it.obvedor.wycash.evalue.RicercaMovimentoType;
import it.obvedor.wycash.evalue.RowFunction;
import it.obvedor.wycash.interfaces.IOperation;
import it.obvedor.wycash.interfaces.stampe.IOperationFiscal;
import it.obvedor.wycash.interfaces.stampe.IStampaScontrinoResult;
import it.obvedor.wycash.interfaces.tavolo.ITavolo;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.drawer.AbstractDrawerConfiguration;
import it.obvedor.wycash.models.filter.FilterRapportoFinanziario;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.stampa.ItemStampaFiscale;
import it.obvedor.wycash.models.vendita.ItemDigitalVenban;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.workers.printer.olivetti.OlivettiWSPaperEndWorker;
import it.obvedor.wycash.workers.printer.tavolo.generics.CommandToFiscal;
import it.obvedor.wycash.workers.printer.tavolo.generics.OperationAfterPrinterWorker;
import it.obvedor.wycash.workers.rpfinanziario.PrintRapportoFinWorker;
import it.obvedor.wycash.workers.rpfinanziario.StatWorker;
import java.util.ArrayList;
import java.util.Locale;

public class TavoloActivity extends GenericActivity implements NavigationView.OnNavigationItemSelectedListener, ITavolo {

    private RowRistoCustomAdapter rowCustomAdapter;
    private boolean tavoloIsLoad;
    private ProgressDialogCassetto progressDialogCassetto = null;
    private ModelPrinter modelloEcr;
    private boolean cassaSpenta;
    private PaymentsDialog paymentsDialog = null;
    private boolean lockProdotti = false;
    private final IStampaScontrinoResult iStampaScontrinoResult = new IStampaScontrinoResult() {
        @Override
        public void Success(ItemStampaFiscale itemStampaFiscale, int i) {
            // Order matters here: the venban is marked printed before save() persists it, and only
            // then is the till flagged as on.
            unsetRefund();
            itemStampaFiscale.getVenban().setFiscaleStampato(true);
            save(itemStampaFiscale, i);
            cassaSpenta = false;
            checkStatusCassa();
        }

        @Override
        public void OnError(ItemStampaFiscale itemStampaFiscale, ReplyPacketData replyPacketData) {
            unsetRefund();
            cassaSpenta = true;
            checkStatusCassa();
            lockProdotti = false;
            // With receipt blocking on and no bill dialog showing, the totals are reloaded after
            // the failed print.
            if ((contoDialog == null || !contoDialog.isShowing()) && configuration.isBloccaScontrino()) {
                new TotalWorker(TavoloActivity.this, false, false, true).execute();
            }
            // An Olivetti paper-end reply starts the paper-end worker and is marked as success
            // before the error dialog is shown.
            if(replyPacketData instanceof OlivettiWSResponse) {
                OlivettiWSResponse response = (OlivettiWSResponse) replyPacketData;
                if(response.isPaperEnd()) {
                    new OlivettiWSPaperEndWorker(getMContext(), modelloEcr).execute();
                    response.setSuccess();
                }
            }
            // For these three statuses the dialog only refocuses the barcode field. For any other
            // status, the venban is also deleted when receipt blocking is on.
            switch (replyPacketData.getStatus()) {
                case -55006:
                case -550010:
                case -550011:
                    MessageController.showPrinterError(replyPacketData, TavoloActivity.this, v -> barcodeRequestFocus());
                    break;
                default:
                    MessageController.showPrinterError(replyPacketData, TavoloActivity.this, v -> {
                        if(configuration.isBloccaScontrino()) {
                            dbHandler.deleteVenbanBy(itemStampaFiscale.getVenban());
                        }
                        barcodeRequestFocus();
                    });
            }
        }

        @Override
        public void OnErrorAndSave(ItemStampaFiscale itemStampaFiscale, ReplyPacketData replyPacketData, int i) {
            unsetRefund();
            lockProdotti = false;
            itemStampaFiscale.getVenban().setFiscaleStampato(false);
            // The venban is saved with printed = false either way. On a failed reply, saving waits
            // until the error dialog is dismissed.
            if (!replyPacketData.isSuccess()) {
                cassaSpenta = true;
                checkStatusCassa();
                MessageController.showPrinterError(replyPacketData, TavoloActivity.this, v -> save(itemStampaFiscale, i));
            } else {
                save(itemStampaFiscale, i);
            }
        }

        @Override
        public void NeedClousureFiscal(ItemStampaFiscale itemStampaFiscale) {
            // On failure, state is reset as on cancel and the totals are reloaded. On success, the
            // same receipt is printed again, through the payments dialog if it is still showing.
            IOperationFiscal fiscalResult = data -> {
                if (!data.isSuccess()) {
                    MessageController.generateMessage(getMContext(), cassiere, DialogType.ERROR,
                            AxonMicrelecReplyPacketData.getErrors(data.getStatus()), view -> {
                                unsetRefund();
                                cassaSpenta = true;
                                checkStatusCassa();
                                lockProdotti = false;
                                new TotalWorker(TavoloActivity.this, false, false, true).execute();
                            });
                } else {
                    MessageController.generateMessage(getMContext(), cassiere, DialogType.SUCCESS, "Comando eseguito con successo", view -> {
                        if(paymentsDialog != null && paymentsDialog.isShowing()) {
                            paymentsDialog.lauchScontrino(itemStampaFiscale);
                        } else {
                            launchStampaScontrinoSingolo(itemStampaFiscale, null);
                        }
                    });
                }
            };
            // Between hour 0 and 2 inclusive, the midnight-closure notice is shown. Outside that
            // window, the text for status -550020 is shown instead.
            ConfirmDialog c = new ConfirmDialog(getMContext(), "Chiusura Fiscale", DateController.currentHours() >= 0 && DateController.currentHours() <= 2 ? "Secondo le direttive dell’ Agenzia delle Entrate, alla mezzanotte si deve chiudere la giornata lavorativa con una chiusura fiscale." :
                    AxonMicrelecReplyPacketData.getErrors(-550020));
            MainLogger.getInstance(getMContext()).writeLog(cassiere, "Richiesta conferma chiusura fiscale");
            // Sends the "CF" command with argument "1". The result goes to fiscalResult, which
            // either resets the table state or relaunches the pending receipt.
            View.OnClickListener onClickListener = view -> {
                MainLogger.getInstance(getMContext()).writeLog(cassiere, "Avviata chiusura fiscale");
                new CommandToFiscal(getMContext(), "CF", "1", fiscalResult).execute();
            };
            // The positive button may erase unprinted management movements first. If the
            // report-on-closure option is set and the management printer is configured, statistics
            // are computed and printed. The fiscal closure is then started by the report worker
            // through onClickListener, so this handler returns early. If the statistics come back
            // null, the progress dialog is dismissed and no closure command is sent.
            c.setPositiveButton("Conferma chiusura fiscale", view -> {
                if (cassiere.getEliminaMovNonStampati())
                    dbHandler.ereaseMovimentiGestionali(configuration.getSyncMovGest());
                //Stampa rapporto
                if (configuration.isStampaRapportoACF()) {
                    ModelPrinter mp = configuration.getModelloGestionale();
                    if (mp.isConfigured()) {
                        MainLogger.getInstance(getMContext()).writeLog(cassiere, "STAMPA RAPPORTO FINANZIARIO");
                        // The report covers today only. Cashier id 0 is passed when the report
                        // spans all cashiers; otherwise it is the current cashier's id.
                        FilterRapportoFinanziario filter = new FilterRapportoFinanziario(getMContext(), cassiere.getFlagVisualizzaMovimentiGestionali() ? RicercaMovimentoType.TUTTI : RicercaMovimentoType.SCONTRINO, 0, cassiere.getFlagRapportoPerCassieri() ? 0 : cassiere.getId(), DateController.getInstance(getMContext()).todayCurrentPatternData(), DateController.getInstance(getMContext()).todayCurrentPatternData(),
                                0, 0, 0, 0, new ArrayList<>());
                        new StatWorker(getMContext(), cassiere, filter, null, (progressDialog1, risultato) -> {
                            if(risultato != null) {
                                new PrintRapportoFinWorker(getMContext(), progressDialog1, cassiere, risultato, filter,
                                          true, true, true,
                                        ao.isPro() && ao.isRistorazione(), ao.isPro(), mp, onClickListener).execute();
                            } else {
                                if(progressDialog1.isShowing()) {
                                    progressDialog1.dismiss();
                                }
                            }
                        }).execute();
                        // Returning here keeps the closure from being sent twice: once by the
                        // report worker and once below.
                        return;
                    }
                }
                onClickListener.onClick(null);
            });
            // Cancelling leaves the receipt unprinted and resets the same flags as a print error.
            c.setNegativeButton(getMContext().getResources().getString(R.string.cancel), view -> {
                unsetRefund();
                cassaSpenta = true;
                checkStatusCassa();
                lockProdotti = false;
                new TotalWorker(TavoloActivity.this, false, false, true).execute();
                MainLogger.getInstance(getMContext()).writeLog(cassiere, "CHIUSURA FISCALE ANNULLATA");
            });
            c.show();
            MainLogger.getInstance(getMContext()).writeLog(cassiere, "VISUALIZZATA CONFERMA CHIUSURA FISCALE");
        }

        void save(ItemStampaFiscale itemStampaFiscale, int i) {
            // A receipt number of 0 keeps the number already on the venban.
            if (i != 0)
                itemStampaFiscale.getVenban().setNumero(i);
            // Change starts from the drawer's calculated value only when a drawer is configured
            // and its progress dialog exists. Otherwise the checks below may fill it in.
            double resto = 0;
            if (drawerConfiguration != null) {
                if (progressDialogCassetto != null) {
                    resto = progressDialogCassetto.getRestoCalcolato();
                }
            }

            itemStampaFiscale.getVenban().setCompleted(true);
            itemStampaFiscale.getVenban().setTipoMovimento("SC");
            // A code of exactly 8 characters is stored as an empty speaking-receipt value. Any
            // other length, including an empty code, is stored upper-cased in the default locale.
            itemStampaFiscale.getVenban().setScontrinoParlante(itemStampaFiscale.getCodiceAggiuntivo().length() == 8 ? "" :
                    itemStampaFiscale.getCodiceAggiuntivo().toUpperCase(Locale.getDefault()));
            dbHandler.WriteVenbanCustomPayments(itemStampaFiscale.getVenban().getCustomPayments());
            dbHandler.updateVenbanById(itemStampaFiscale.getVenban());
            dbHandler.deleteOnCompleteContoRomana(thisTavolo);
            // With no drawer change and a SUBTOTAL close, the change is read from the payments
            // display. This happens only when its label matches the "resto" string, ignoring case.
            if (resto == 0 && itemStampaFiscale.getCloseButton().equals(OperationTavolo.SUBTOTAL)) {
                //Se non è stata utilizzata la modalità contanti
                if(paymentsDialog != null && paymentsDialog.getWritedOnDisplay().equalsIgnoreCase(getString(R.string.resto).toLowerCase())) {
                    resto = Utils.zeroIfNullOrEmptyWClear(paymentsDialog.getTotaleDisplay());
                }
            }
            // Change is computed only when cash strictly exceeds the total. For example, 20.00
            // cash on 13.50 gives 6.50, while 13.50 on 13.50 leaves 0.
            if (resto == 0 && itemStampaFiscale.getCloseButton().equals(OperationTavolo.CONTANTI)) {
                if (itemStampaFiscale.getContanti() > itemStampaFiscale.getVenban().getTotale())
                    resto = Utils.substract(itemStampaFiscale.getContanti(), itemStampaFiscale.getVenban().getTotale());
            }

            if(contoDialog != null && contoDialog.isShowing()) {
                contoDialog.updateLists();
            }
            // Copied into a final local so the lambda below can capture it.
            final double restoFinale = resto;
            final IOperation action = (readyCode, errorDescription) -> completeVenban(itemStampaFiscale.getVenban(), itemStampaFiscale.getCloseButton(), restoFinale, itemStampaFiscale.getCloseButton().equals(OperationTavolo.SUBTOTAL), itemStampaFiscale.getTypeOpAcconto());

            // A digital receipt is sent only when a receipt number came back and an email was
            // given. In that branch the printer follow-up runs from the send callback. The stored
            // counter is then advanced to the last number plus one.
            if (i != 0 && !itemStampaFiscale.getEmailPerScDigitale().isEmpty()) {
                dbHandler.saveDigitalVenban(itemStampaFiscale.getEmailPerScDigitale(), itemStampaFiscale.getVenban().getId(), ItemStampaFiscale.digitalScIncrementa(TavoloActivity.this));
                WycashController.sendScontrinoDigitale(TavoloActivity.this, modelloEcr.isDcrFiscale(), new ItemDigitalVenban(itemStampaFiscale.getVenban().getId(), ItemStampaFiscale.digitalScIncrementa(TavoloActivity.this), itemStampaFiscale.getEmailPerScDigitale()), (readyCode, errorDescription) -> completeOperationOnPrinter(itemStampaFiscale, action));
                ItemStampaFiscale.setValueDigitalSc(TavoloActivity.this, ItemStampaFiscale.getLastNumberDigitalSc(TavoloActivity.this) + 1);
            } else {
                completeOperationOnPrinter(itemStampaFiscale, action);
            }
        }

        private void completeOperationOnPrinter(ItemStampaFiscale itemStampaFiscale, IOperation action) {
            // Post-print work runs on the shared thread pool. Without it, the completion runs at
            // once with code 0 and an empty description.
            if (itemStampaFiscale.havePrintAfter(configuration)) {
                new OperationAfterPrinterWorker(TavoloActivity.this, itemStampaFiscale, action).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                action.completeOperation(0, "");
            }
        }
    };
    private AbstractDrawerConfiguration drawerConfiguration;
    /**
     * Checks the price-list schedule every 2 minutes (2 × 60 × 1000 = 120000 ms) while the table
     * is loaded. The flag is tested again after sleeping, so no check is posted once loading has
     * ended. An interrupt is only logged and the loop goes on. A Thread object can be started only
     * once.
     */
    private final Thread threadCheckListino = new Thread(() -> {
        MainLogger.getInstance(TavoloActivity.this).writeLog("AVVIATO THREAD CHECK LISTINI");
        while (tavoloIsLoad) {
            try {
                Thread.sleep(2 * 60 * 1000);
            } catch (InterruptedException e) {
                DebugLogger.getInstance().writeException(e);
            }
            if(tavoloIsLoad)
                runOnUiThread(() -> checkListinoPianificazione(false));

        }
    });
    private ContoDialog contoDialog;
    /**
     * Rows can be swiped either way but never dragged.
     */
    private final ItemTouchHelper.SimpleCallback simpleTouchMovList = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.START | ItemTouchHelper.END) {
        @Override
        public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Rows without a MovimentoRisto cannot be swiped.
            final MovimentoRisto movimentoRisto = rowCustomAdapter.getItem(viewHolder.getAdapterPosition());
            if(movimentoRisto == null) {
                return 0;
            }
            return super.getSwipeDirs(recyclerView, viewHolder);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        private void onRTLFling(int position) {
            // A negative position, such as a row no longer bound, is ignored.
            if (position >= 0) {
                final MovimentoRisto movimentoRisto = rowCustomAdapter.getItem(position);
                if (RowFunction.canUseFunction(configuration.getSwipeLeft(), rowCustomAdapter,  movimentoRisto, cassiere, dbHandler, ao.isRistorazione())) {
                    rowCustomAdapter.setSelection(position);
                    quickActionClickListener.onItemClick(null, 0, configuration.getSwipeLeft().getActionId());
                } else {
                    // When the function is not allowed, the whole list is redrawn so the swiped
                    // row comes back into view.
                    rowCustomAdapter.notifyDataSetChanged();
                }
            }
        }

        private void onLTRFling(int position) {
            if (position >= 0) {
                final MovimentoRisto movimentoRisto = rowCustomAdapter.getItem(position);
                if (RowFunction.canUseFunction(configuration.getSwipeRight(), rowCustomAdapter, movimentoRisto, cassiere, dbHandler, ao.isRistorazione())) {
                    rowCustomAdapter.setSelection(position);
                    quickActionClickListener.onItemClick(null, 0, configuration.getSwipeRight().getActionId());
                } else {
                    rowCustomAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
            // END goes to the handler bound to the swipe-left setting, and START to the
            // swipe-right one.
            if (swipeDir == ItemTouchHelper.END) {
                onRTLFling(viewHolder.getAdapterPosition());
            } else if (swipeDir == ItemTouchHelper.START) {
                onLTRFling(viewHolder.getAdapterPosition());
            }
        }
    };
    protected final RecyclerView.OnScrollListener syncListView = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Mirrors the list scroll on the customer display. Nothing happens when there is no
            // presentation display, no rows or no layout manager.
            if (DisplayController.getInstance().getPresentationDisplay(getApplicationContext()) == null || rowCustomAdapter.isEmpty() || recyclerView.getLayoutManager() == null)
                return;
            // The cast assumes the list uses a LinearLayoutManager.
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // Scrolling down follows the last visible row; scrolling up follows the first.
            int first = dy > 0 ? layoutManager.findLastVisibleItemPosition() : layoutManager.findFirstVisibleItemPosition();
            DisplayController.getInstance().getPresentationDisplay(getApplicationContext()).scroll(first);
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }
    };

}
