package it.obvedor.wycash.activities;

import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.movristo.RistoDecorationTurno;
import it.obvedor.wycash.adapters.movristo.RowRistoCustomAdapter;
import it.obvedor.wycash.controllers.DisplayController;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomPopupWindow;
import it.obvedor.wycash.dialogs.tavolo.ContoDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.MovTypeConto;
import it.obvedor.wycash.evalue.OperationTavolo;
import it.obvedor.wycash.evalue.RowFunction;
import it.obvedor.wycash.evalue.VenTypeAcconto;
import it.obvedor.wycash.interfaces.IOperation;
import it.obvedor.wycash.interfaces.stampe.IStampaComanda;
import it.obvedor.wycash.interfaces.tavolo.ITavolo;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.StpComanda;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.cards.fidelity.Fidelity;
import it.obvedor.wycash.models.drawer.AbstractDrawerConfiguration;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.order.OrdineWydelivery;
import it.obvedor.wycash.models.products.Barcode;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.stampa.ItemStampaComanda;
import it.obvedor.wycash.models.stampa.ItemStampaPreconto;
import it.obvedor.wycash.printers.AbstractPrinter;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.utils.TreeNode;
import it.obvedor.wycash.workers.printer.StampaMovimentoGestionaleWorker;
import it.obvedor.wycash.workers.printer.tavolo.comande.PrintComandaWorker;
import it.obvedor.wycash.workers.printer.tavolo.display.WriteOnAxonExternalDisplayWorker;
import java.util.ArrayList;

public class TavoloActivity extends GenericActivity implements NavigationView.OnNavigationItemSelectedListener, ITavolo {
    /* ELEMENTI LISTVIEW */
    private final Object adapterSync = new Object();
    private int idListino, nTurno;
    private boolean lockProdotti = false;
    private RowRistoCustomAdapter rowCustomAdapter; //--> Adapter creato appositamente per la tabella
    private QuickAction quickActionMovimenti;     //--> QUICK ACTION
    private Sala thisSala;
    /* oggetti utilizzati per la stampa */
    private OrdineWydelivery selectedOrdineWydelivery = null;
    /* UI ACTIVITY */
    private RecyclerView listview;
    /* dialogs */
    private CustomPopupWindow customPopupWaitingResto = null;
    private ContoDialog contoDialog;
    /* varia modello barcode */
    private Barcode barcode;
    private LinearLayout llTastiera, linerOnePayment;
    private ImageButton btTastiera;
    private ModelPrinter modelloEcr;
    private AbstractDrawerConfiguration drawerConfiguration;
    /**
     * Copy of the table's movements taken before a subtotal or split. It is set to null when the
     * conto is deleted.
     */
    private TreeNode<MovimentoRisto> copyOfMovimentiRisto;
    private Fidelity fidelityCard;
    /* CALLBACK - QUICK ACTION */
    final QuickAction.OnDismissListener quickActionOnDismiss = this::barcodeRequestFocus;

    /**
     * Comande are printed only in restaurant mode, when this table has untransmitted movements and
     * closing-time comanda printing is enabled. Otherwise onComplete runs at once. The user can
     * always end the operation through the dialogs.
     */
    private void checkPrintComandaAfterVenban(MovTypeConto typeConto, IOperation onComplete, ArrayList<StpComanda> comandas) {
        if (ao.isRistorazione() && dbHandler.checkMovimentiRistoToTrasmit(thisTavolo) && configuration.isComandaChiusuraScontrino()) {
            IStampaComanda callback = new IStampaComanda() {
                @Override
                public void completeOperation(boolean hasTrasmitted, String info) {
                    onComplete.completeOperation(0, "");
                    MessageController.generateMessage(getMContext(), cassiere, hasTrasmitted ? DialogType.INFO : DialogType.SUCCESS, info);
                }

                @Override
                public void errorOperation(String error) {
                    ConfirmDialog confirmDialog = new ConfirmDialog(getMContext(), "Attenzione", error + "\nVuoi riprovare ?");
                    confirmDialog.setPositiveButton("Riprova", v -> checkPrintComandaAfterVenban(typeConto, onComplete));
                    confirmDialog.setNegativeButton("No,completa operazione", v -> onComplete.completeOperation(0, ""));
                    confirmDialog.show();
                }

                @Override
                public void someErrorOperation(String error, ArrayList<StpComanda> comandas) {
                    ConfirmDialog confirmDialog = new ConfirmDialog(getMContext(), "Attenzione", error + "\nVuoi riprovare ?");
                    // The retry passes on the comande list received from the partial failure
                    // instead of rebuilding it.
                    confirmDialog.setPositiveButton("Riprova", v -> checkPrintComandaAfterVenban(typeConto, onComplete, comandas));
                    confirmDialog.setNegativeButton("No,completa operazione", v -> onComplete.completeOperation(0, ""));
                    confirmDialog.show();
                }
            };

            ItemStampaComanda stampa = new ItemStampaComanda(cassiere, thisTavolo, thisSala, thisTavolo.getCurrentNConto(), typeConto, selectedOrdineWydelivery, callback, false, comandas);

            // Unless confirmation is disabled, the user decides whether to transmit. The return
            // keeps the worker below from also starting.
            if (!configuration.isNoConfermaACmdChiusura()) {
                ConfirmDialog confirmDialog = new ConfirmDialog(TavoloActivity.this, "Attezione", "Ci sono dei movimenti non trasmessi.\nTrasmetterli ?");
                confirmDialog.setPositiveButton("Si", v -> new PrintComandaWorker(getMContext(), stampa).execute());
                confirmDialog.setNegativeButton("No", v -> onComplete.completeOperation(0, ""));
                confirmDialog.show();
                return;
            }

            PrintComandaWorker printComandaWorker = new PrintComandaWorker(getMContext(), stampa);
            printComandaWorker.execute();
        } else {
            onComplete.completeOperation(0, "");
        }
    }

    private void setListaAdapter() {
        try {
            rowCustomAdapter = new RowRistoCustomAdapter(this, ao.isRistorazione(), configuration.getDescUscitaImmediata(), findViewById(R.id.llLastRow), new TreeNode<MovimentoRisto>());

            RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
            listview.addItemDecoration(itemDecoration);
            listview.addOnScrollListener(syncListView);
            itemDecoration = new RistoDecorationTurno(this, true, rowCustomAdapter);
            listview.addItemDecoration(itemDecoration);

            // The movements are loaded off the UI thread. The click listeners and setAdapter run
            // only after the first load, so the list never shows its rows before the data and the
            // handlers are in place.
            new Thread(() -> {
                TreeNode<MovimentoRisto> items = dbHandler.getMovimentBy(thisTavolo);

                runOnUiThread(() -> {
                    rowCustomAdapter.resetMovimentiRisto(items, ao.isRistorazione() && dbHandler.haveTurni(thisTavolo));

                    rowCustomAdapter.setItemLongClickListner(view -> {
                        if (!rowCustomAdapter.isEmpty()) {
                            MovimentoRisto movimentoRisto = rowCustomAdapter.getItemLongClicked();
                            // A long press on a row from a different, non-zero turn makes that
                            // row's turn the current one. Rows with turn 0 or the current turn
                            // change nothing. New rows such as the fidelity discount are written
                            // with nTurno.
                            if (movimentoRisto != null && movimentoRisto.getnTurno() > 0 && movimentoRisto.getnTurno() != nTurno) {
                                nTurno = movimentoRisto.getnTurno();
                                CustomPopupWindow mPopupWindow = new CustomPopupWindow(TavoloActivity.this, "Turno Aggiornato", "Il turno di lavoro è stato spostato nel turno : " + nTurno, 2000);
                                mPopupWindow.showAtLocation(
                                        TavoloActivity.this.getWindow().getDecorView().getRootView(),
                                        Gravity.BOTTOM | Gravity.CENTER, 5, 50);
                                updateTotalImport();
                            }
                        }
                        return true;
                    });

                    rowCustomAdapter.setItemClickListner(view -> {
                        ArrayList<RowFunction> functions = RowFunction.getFunctionsBy(rowCustomAdapter, cassiere, dbHandler, ao.isRistorazione());
                        // No functions for the clicked row means no popup at all.
                        if (functions.isEmpty())
                            return;

                        // The QuickAction is rebuilt on every click, so its items always match the
                        // row just clicked.
                        quickActionMovimenti = new QuickAction(TavoloActivity.this, 2);
                        for (RowFunction row : functions)
                            quickActionMovimenti.addActionItem(new ActionItem(row.getActionId(), row.getName(), getResources().getDrawable(row.getIcon(), null)));

                        quickActionMovimenti.setOnActionItemClickListener(quickActionClickListener);
                        quickActionMovimenti.setOnDismissListener(quickActionOnDismiss);
                        quickActionMovimenti.show(view);
                        quickActionMovimenti.setAnimStyle(3);
                    });

                    listview.setAdapter(rowCustomAdapter);
                    listview.scrollToPosition(rowCustomAdapter.getItemCount() - 1);
                });
            }).start();

        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }

    /**
     * The synchronized modifier only covers starting the thread. Concurrent refreshes are
     * serialized by adapterSync around the database read, and the adapter itself is changed only
     * on the UI thread.
     */
    private synchronized void updateListaAdapter(final boolean lastSelectionRow) {
        try {
            new Thread(() -> {
                if (rowCustomAdapter != null) {
                    synchronized (adapterSync) {
                        // The read happens under adapterSync, so two refreshes never query the
                        // movements for this table at the same time.
                        TreeNode<MovimentoRisto> items = dbHandler.getMovimentBy(thisTavolo);
                        runOnUiThread(() -> {
                            rowCustomAdapter.resetMovimentiRisto(items, ao.isRistorazione() && dbHandler.haveTurni(thisTavolo));
                            writeOnDisplay(items);
                            if (lastSelectionRow) {
                                rowCustomAdapter.setSelection(rowCustomAdapter.getItemCount() - 1);
                                listview.scrollToPosition(rowCustomAdapter.getItemCount() - 1);
                            }
                        });
                    }
                }
            }).start();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            barcodeRequestFocus();
        }
    }

    /**
     * On landscape devices that are not Wycash the payment bar always stays visible and only the
     * keypad toggles. On the other devices the keypad and the payment bar swap, and the button
     * icon follows.
     */
    private void controllerTastiera(boolean showTastiera) {
        try {
            if (!WycashModels.isWycash() && !WycashModels.isPotrait()) {
                linerOnePayment.setVisibility(View.VISIBLE);
                llTastiera.setVisibility(showTastiera ? View.GONE : View.VISIBLE);
            } else if (showTastiera) {
                llTastiera.setVisibility(View.GONE);
                btTastiera.setImageDrawable(getResources().getDrawable(R.drawable.ic_show_up, null));
                linerOnePayment.setVisibility(View.VISIBLE);
            } else {
                btTastiera.setImageDrawable(getResources().getDrawable(R.drawable.ic_show_down, null));
                llTastiera.setVisibility(View.VISIBLE);
                linerOnePayment.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        // The preference is saved even when updating the views throws.
        Utils.SavePreference("show_tastiera", showTastiera, this);
    }

    /**
     * Returns false and shows an error when the document can't be closed. A negative first row is
     * allowed only for type RE. For example, with rows P +10 and RE -15, importo is -5 and both
     * haveReso and haveOperazioni are set, so closing is refused on a fiscal printer.
     */
    private boolean checkValueStartComplete() {
        if (!rowCustomAdapter.getItems().isEmpty()) //controllo che il primo movimento non sia di storno
        {
            MovimentoRisto movimentoRisto = rowCustomAdapter.getItems().get(0);
            if (movimentoRisto.getTotale() < 0 && !movimentoRisto.getTipo().equalsIgnoreCase("RE")) {
                MessageController.generateMessage(this, cassiere, DialogType.ERROR, "Il primo movimento non può essere un valore negativo!", v -> barcodeRequestFocus());
                return false;
            }
        }

        // allZero stays true for an empty list, so on a fiscal printer an empty document is
        // refused too.
        boolean haveZero = false, haveReso = false, haveOperazioni = false, allZero = true;
        double importo = 0;
        for (MovimentoRisto elem : rowCustomAdapter.getItems()) {
            // Only zero-total rows of type P, PR or O count as zero-priced products. Other types
            // at zero don't set haveZero.
            if (elem.getTotale() == 0 &&
                    (elem.getTipo().equalsIgnoreCase("P") || elem.getTipo().equalsIgnoreCase("PR") || elem.getTipo().equalsIgnoreCase("O")))
                haveZero = true;

            importo += elem.getTotale();
            if (elem.getTipo().equalsIgnoreCase("RE"))
                haveReso = true;
            if (elem.isNotReso())
                haveOperazioni = true;

            if (elem.getTotale() != 0)
                allZero = false;
        }

        if (haveZero && !configuration.isBloccaProdottiZero()) {
            MessageController.generateMessage(this, cassiere, DialogType.ERROR,
                    "Il documento di vendita non può contenere prodotti a importo zero!",
                    v -> barcodeRequestFocus());
            return false;
        } else if (allZero && modelloEcr.isFiscalPrinter()) {
            MessageController.generateMessage(this, cassiere, DialogType.ERROR,
                    "Il documento di vendita non può contenere prodotti a importo zero!",
                    v -> barcodeRequestFocus());
            return false;
        } else if (importo < 0 && haveReso && haveOperazioni && modelloEcr.isFiscalPrinter()) {
            MessageController.generateMessage(this, cassiere, DialogType.ERROR,
                    "Non puoi chiudere la vendita con totale negativo. Puoi operare come segue:" +
                            "\n\n1)Il totale in € dei prodotti in vendita deve essere pari o superiore al totale in € di prodotti da rendere" +
                            "\n\n2)Genera prima un documento di reso e poi un documento di vendita",
                    v -> barcodeRequestFocus());
            return false;
        }
        return true;
    }

    /**
     * Also true for an empty list, because no row fails the isNotReso test.
     */
    private boolean isOnlyRefounds() {
        for (MovimentoRisto movimentoRisto : rowCustomAdapter.getItems())
            if (movimentoRisto.isNotReso())
                return false;
        return true;
    }

    private void clickDividiContoWork() {
        // A refund-only document skips checkValueStartComplete and goes straight to the cash flow
        // with no split.
        if (isOnlyRefounds()) {
            if (modelloEcr.isConfigured())
                DisplayController.getInstance().writeOnQueues(AbstractPrinter.writeTotale(modelloEcr, getTotaleBanco()));

            if (configuration.isDisplayEsterno()) {
                WriteOnAxonExternalDisplayWorker displayWorker = new WriteOnAxonExternalDisplayWorker(this, AbstractPrinter.writeTotale(null, getTotaleBanco()));
                displayWorker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            // Set when a payment flow starts. It is cleared again in clickMovGestOperation when
            // the typed amount is too low.
            lockProdotti = true;
            barcodeRequestFocus();
            checkFidelityCard(OperationTavolo.CONTANTI);
        } else if (checkValueStartComplete()) {
            // The movements are copied before the split starts. The copy is cleared when the conto
            // dialog ends as deleted.
            copyOfMovimentiRisto = dbHandler.getMovimentBy(thisTavolo);
            checkFidelityCard(OperationTavolo.DIVISIONECONTO);
        }
    }

    private void clickSubtotalWork() {
        // Computed before the checks. Refund-only documents and documents with a zero total take
        // the cash path instead of the subtotal.
        boolean justRefund = isOnlyRefounds();
        if (checkValueStartComplete()) {
            if (justRefund || getTotaleBanco() == 0) {
                if (useDisplayECR(true)) {
                    DisplayController.getInstance().writeOnQueues(AbstractPrinter.writeTotale(modelloEcr, getTotaleBanco()));
                }
                if (configuration.isDisplayEsterno()) {
                    WriteOnAxonExternalDisplayWorker displayWorker = new WriteOnAxonExternalDisplayWorker(this, AbstractPrinter.writeTotale(null, getTotaleBanco()));
                    displayWorker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                lockProdotti = true;
                barcodeRequestFocus();
                checkFidelityCard(OperationTavolo.CONTANTI);
            } else {
                copyOfMovimentiRisto = dbHandler.getMovimentBy(thisTavolo);
                // Every row is marked inConto = 1 both in memory and in the database before the
                // subtotal operation starts.
                for (MovimentoRisto movimentoRisto : rowCustomAdapter.getItems()) {
                    movimentoRisto.setInConto(1);
                    dbHandler.updateInContoMovimentoRistoBy(movimentoRisto);
                }
                checkFidelityCard(OperationTavolo.SUBTOTAL);
            }
        }
    }

    private void clickCarteWork() {
        if (checkValueStartComplete()) {
            if (useDisplayECR(true)) {
                DisplayController.getInstance().writeOnQueues(AbstractPrinter.writeTotale(modelloEcr, getTotaleBanco()));
            }
            if (configuration.isDisplayEsterno()) {
                WriteOnAxonExternalDisplayWorker displayWorker = new WriteOnAxonExternalDisplayWorker(this, AbstractPrinter.writeTotale(null, getTotaleBanco()));
                displayWorker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            lockProdotti = true;
            barcodeRequestFocus();
            checkFidelityCard(OperationTavolo.CARTE);
        }
    }

    private void clickContantiWork() {
        if (checkValueStartComplete()) {
            if (useDisplayECR(true)) {
                DisplayController.getInstance().writeOnQueues(AbstractPrinter.writeTotale(modelloEcr, getTotaleBanco()));
            }
            if (configuration.isDisplayEsterno()) {
                WriteOnAxonExternalDisplayWorker displayWorker = new WriteOnAxonExternalDisplayWorker(this, AbstractPrinter.writeTotale(null, getTotaleBanco()));
                displayWorker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            double importo = getTotale(MovTypeConto.NONINCONTO, true);
            // The rounding row is added only when the option is on and both the amount still to
            // pay and the counter total are positive.
            if (configuration.isArrotondamentoDL() && importo > 0 && getTotaleBanco() > 0)
                aggiungiArrotondamento(importo, false);

            lockProdotti = true;
            barcodeRequestFocus();
            checkFidelityCard(OperationTavolo.CONTANTI);
        }
    }

    private void clickMovGestOperation() {//Menu movimento gestionale
        double totTavolo = dbHandler.getTotaleTavolo(thisTavolo);
        // digit stays -1 when nothing was typed. clickMovimentiGestionaliComplete then treats it
        // as no amount.
        double digit = -1, digitato;
        if (haveDigits()) {
            MainLogger.getInstance(this).writeLog(cassiere, "CONTANTI DIGITATI " + getDigits() + " | Totale " + totTavolo);
            digit = getTotaleDigit();
            // A positive typed amount must reach the table total. With a total of 20, typing 15
            // shows the warning, while 25 goes on. Zero or negative amounts are not checked here.
            if (digit > 0 && digit < totTavolo) {//il totale digitato non deve essere inferiore all'importo di vendita
                MessageController.generateMessage(this, cassiere, DialogType.WARNING, "Il totale digitato non supera il totale vendita!", v -> resetDigits());
                lockProdotti = false;
                return;
            }
        }

        digitato = digit;
        // Without a drawer configuration the automatic cash drawer is never offered.
        if (drawerConfiguration == null)
            clickMovimentiGestionaliComplete(digitato);
        else
            switch (drawerConfiguration.getUsaAltroPagamenti()) {
                case MAI:
                    clickMovimentiGestionaliComplete(digitato);
                    break;
                case SEMPRE:
                    pagamentoTavoloCassetto(OperationTavolo.MOVGESTIONALE);
                    break;
                case A_RICHIESTA: {
                    ConfirmDialog confirmDialog = new ConfirmDialog(TavoloActivity.this, "Movimenti gestionali", "Vuoi attivare il cassetto automatico ?");
                    confirmDialog.setPositiveButton("Attiva", v -> pagamentoTavoloCassetto(OperationTavolo.MOVGESTIONALE));
                    confirmDialog.setNegativeButton("Non Attiva", v -> clickMovimentiGestionaliComplete(digitato));
                    confirmDialog.show();
                    break;
                }
            }
    }

    private void clickMovimentiGestionaliComplete(double digitato) {
        if (configuration != null) {
            // cambio is 0 when no positive amount was typed, for example when digitato is -1.
            double cambio = digitato > 0 ? Utils.substract(getTotaleBanco(), digitato) : 0;
            ModelPrinter model = configuration.getModelloPreconto();
            // When a preconto model is configured and printing of these movements is enabled, the
            // worker prints. Otherwise the movement is saved directly, and a failed save shows an
            // error.
            if (model.isConfigured() && configuration.getStampaMovGestionali()) {
                ItemStampaPreconto itemPreconto = new ItemStampaPreconto(cassiere, thisTavolo, thisSala, thisTavolo.getCurrentConto().getConto(), 0, 1, false, digitato, getTotaleBanco(), dbHandler.getMovimentBy(thisTavolo));
                StampaMovimentoGestionaleWorker pmgw = new StampaMovimentoGestionaleWorker(this, itemPreconto, model, false, getStampaMovimentoGestionale(model, getTotaleBanco(), VenTypeAcconto.NOTHING));
                pmgw.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (!saveMovimentoGestionale(cambio, getTotaleBanco(), 0, "", false, VenTypeAcconto.NOTHING))
                MessageController.generateMessage(this, cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare durante il salvataggio del movimento", v -> barcodeRequestFocus());
        }
    }

    void callContoDialog() {
        contoDialog = ContoDialog.instance(this, thisTavolo, thisSala);
        // Acts only when the dialog ends with the conto deleted. If the change-waiting popup is
        // open it is just closed. Otherwise the copied movements are dropped, the totals are
        // recomputed and the fidelity points in use go back to 0.
        contoDialog.setOnDismissListener(dialogInterface -> {
            if (contoDialog != null && contoDialog.isDeleted()) {
                if (customPopupWaitingResto != null && customPopupWaitingResto.isShowing()) {
                    customPopupWaitingResto.dismiss();
                } else {
                    copyOfMovimentiRisto = null;
                    new TotalWorker(TavoloActivity.this, false, useDisplayECR(true), true).execute();

                    if (fidelityCard != null)
                        fidelityCard.setPuntiInUtilizzo(0);
                }
            }
        });
        contoDialog.show(getSupportFragmentManager());
    }

    void initializeBarcode() {
        barcode = new Barcode("");
    }

    /**
     * A zero discount adds nothing. Any other value needs fidelityCard to be set, because its
     * profile and card number go into the row.
     */
    void addScontoFidelity(double sconto, int modoSconto) {
        if (sconto != 0) {
            MovimentoRisto movimentoRisto;
            // The discount is stored as an SC row whose three amounts are all -sconto, in the
            // current conto and turn.
            movimentoRisto = new MovimentoRisto(-20, dbHandler.getLastIdIvaFromMovimentiRisto(thisTavolo.getId(), thisSala.getId(), modoSconto == 1), idListino, cassiere.getId(),
                    1, 0, modoSconto, thisTavolo.getId(), thisSala.getId(), "SC",
                    fidelityCard.getProfilo().getDescrizione(), "", 0, 1, -sconto, -sconto, -sconto,
                    DateController.internToday(), DateController.internToday(), fidelityCard.getFidelityCard(),
                    thisTavolo.getCurrentConto().getConto(), nTurno, 1, "", 0, "", 0, 0, 0);

            // The rows are refreshed only when the insert didn't return -1.
            if ((dbHandler.newMovimentoRisto(movimentoRisto)) != -1)
                updateMovimentiAfterInsert(movimentoRisto);
        }
    }
}
