/*
 * Drives a cash-handling machine through the CashMatic protocol from an inventory tab, where each
 * denomination gets a row on which the user picks how many pieces to withdraw. AggiornaInventario
 * must run first: its RequestInventory fills the shared inventory lists and rebuilds
 * denominationViews, which the calculator popup, the totals reporter, Prelievo and
 * StampaInventario all read. Each machine operation runs as an AsyncTask that shows a progress
 * dialog, makes the CashMatic call in doInBackground and reports to the caller's callback on the
 * UI thread. Most tasks build their own CashMatic from the configuration's address and password,
 * while TerminateFondoCassaRequest reuses the one from FondoCassaRequest. Values of 500 and above
 * count as notes, lower ones as coins.
 */
package it.obvedor.wycash.fragments.drawer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;

import it.brasabex.cashmaticalibray.interfaces.UpdateAmountInsert;
import it.brasabex.cashmaticalibray.maticdenomination.MaticDenomination;
import it.brasabex.cashmaticalibray.protocol.CashMatic;
import it.brasabex.cashmaticalibray.protocol.ResultTransaction;
import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.CassettoController;
import it.obvedor.wycash.dialogs.ProgressDialogCassetto;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.ValigiaType;
import it.obvedor.wycash.gui.cassetto.MaticDenominationView;
import it.obvedor.wycash.interfaces.drawer.IDrawerInterface;
import it.obvedor.wycash.loggers.drawers.CMProtocolLogger;
import it.obvedor.wycash.loggers.drawers.CashMaticLogger;
import it.obvedor.wycash.models.ItemDenominationStampa;
import it.obvedor.wycash.models.drawer.CashMaticConfiguration;
import it.obvedor.wycash.quickaction3d.QuickActionCalculator;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.workers.drawer.cashmatic.PagamentoCashMatic;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Keeps its context and configuration in final fields set by the constructor, so a tab rebuilt by
 * the system through the no-argument constructor has a null configuration and cannot reach the
 * machine.
 */
public class DITabCashMatic extends Fragment implements IDrawerInterface {
    private final Context mContext;
    private final CashMaticConfiguration configuration;
    /**
     * Gets the selected note and coin totals on every updateTotaleSelezionati call; while it is
     * null, which lasts until AfterClickDenominatio sets it, the totals are computed but not
     * reported.
     */
    private IDrawerInterface.InventoryDrawerUpdate inventoryDrawerUpdate;
    /**
     * Rows in display order. Each row's tag is its index in this list, and that is how the
     * calculator's click listener finds the row under the popup, so the list and the tags must be
     * rebuilt together.
     */
    private ArrayList<MaticDenominationView> denominationViews;
    /**
     * Dispensable pieces per denomination from the last successful inventory, sorted from highest
     * value down; null until RequestInventory succeeds, and StampaInventario reads it without a
     * check.
     */
    private ArrayList<MaticDenomination> dispensabileMatic;
    /**
     * Non-dispensable pieces per denomination from the same inventory; a value missing here counts
     * as zero for the matching dispensable entry.
     */
    private ArrayList<MaticDenomination> inventoryMatic;
    private LinearLayout llBanconote;
    private LinearLayout llMonete;
    /**
     * Hidden field that takes focus away from the rows; see setFocus.
     */
    private AppCompatEditText lossFocus;
    private QuickActionCalculator quickActionInput;

    /**
     * Whenever the calculator popup closes, clears every row highlight and moves focus to
     * lossFocus.
     */
    private final QuickAction.OnDismissListener quickActionDismissListner = () -> {
        resetColorEditPrelievo();
        setFocus();
    };

    /**
     * Handles each key of the calculator popup for the row the popup was shown on.
     */
    private final QuickAction.OnActionItemClickListener quickActionClickListener = new QuickAction.OnActionItemClickListener() {
        @Override
        public void onItemClick(QuickAction source, int pos, int actionId) {
            // The anchor's tag is the index set in RequestInventory, so it maps straight back into
            // denominationViews.
            MaticDenominationView old = denominationViews.get((Integer) source.getAnchorView().getTag());
            int oldVal = old.getPezziSelezionati();

            setFocus();

            // Action 13 sets the row to zero pieces. Action 12 closes the popup, and clears the
            // highlight only when the row already had pieces. Any other id goes to
            // updatePezziInsert as the next digit.
            switch (actionId) {
                case 13:
                    old.updatePezziPrelievo(0);
                    old.resetColor();
                    break;
                case 12:
                    source.dismiss();
                    if (oldVal > 0) {
                        old.resetColor();
                    }
                    break;
                default:
                    updatePezziInsert(old, actionId);
                    break;
            }

            // Runs after every key, so the listener's totals follow each digit as it is typed.
            updateTotaleSelezionati();
        }
    };

    /**
     * Used only by the system when it rebuilds the screen: such a tab has none of its data and
     * removes itself, so the screen's new tab takes its place.
     */
    public DITabCashMatic() {
        this(null, null);
    }

    /**
     * The context is used for dialogs and views, and FondoCassaRequest and
     * TrasferisciBanconoteRequest cast it to Activity to reach the UI thread, so it must be an
     * Activity.
     */
    public DITabCashMatic(Context context, CashMaticConfiguration configuration) {
        this.mContext = context;
        this.configuration = configuration;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (configuration == null)
            getParentFragmentManager().beginTransaction().remove(this).commit();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The shared inventory layout's two level labels are hidden for this tab; notes go into
        // llSoldi1 and coins into llSoldi2.
        View v = inflater.inflate(R.layout.fg_drawer_inventory, container, false);
        lossFocus = v.findViewById(R.id.lossFocus);
        llBanconote = v.findViewById(R.id.llSoldi1);
        llMonete = v.findViewById(R.id.llSoldi2);
        v.findViewById(R.id.txtLivelloB).setVisibility(View.GONE);
        v.findViewById(R.id.txtLivelloM).setVisibility(View.GONE);

        // Starts empty; rows appear only after AggiornaInventario's RequestInventory succeeds.
        denominationViews = new ArrayList<>();

        // A single calculator popup serves all rows and is re-anchored on each touch.
        quickActionInput = new QuickActionCalculator(mContext);
        quickActionInput.setOnActionItemClickListener(quickActionClickListener);
        quickActionInput.setOnDismissListener(quickActionDismissListner);


        return v;
    }

    /**
     * Sums the current selection in two passes split at value 500, counting only rows with a
     * positive piece count, and hands the note and coin amounts and piece counts to the listener.
     * For example, 2 pieces selected on a 5000 row and 3 on a 200 row report 2 note pieces and 3
     * coin pieces, with each amount taken from the row's getTotaleSelezionati.
     */
    private void updateTotaleSelezionati() {
        double totBanconotePrelievo = 0;
        int totPezziBanconotePrelievo = 0;
        // Denomination values are in hundredths, as the division by 100 in RequestInventory shows,
        // so 500 and above forms the notes group.
        for (MaticDenominationView item : Collections2.filter(denominationViews, input -> input.getiDenomination().getValue() >= 500)) {
            if (item.getPezziSelezionati() > 0) {
                totPezziBanconotePrelievo += item.getPezziSelezionati();
                totBanconotePrelievo += item.getTotaleSelezionati();
            }
        }

        double totMonetePrelievo = 0;
        int totPezziMonetePrelievo = 0;
        for (MaticDenominationView item : Collections2.filter(denominationViews, input -> input.getiDenomination().getValue() < 500)) {
            if (item.getPezziSelezionati() > 0) {
                totPezziMonetePrelievo += item.getPezziSelezionati();
                totMonetePrelievo += item.getTotaleSelezionati();
            }
        }

        if (inventoryDrawerUpdate != null) {
            inventoryDrawerUpdate.UpdateDenomination(totBanconotePrelievo, totMonetePrelievo, totPezziBanconotePrelievo, totPezziMonetePrelievo);
        }
    }

    /**
     * With true, selects on every row all the pieces that row can dispense, for example 12 on a
     * row with 12 dispensable pieces; with false, clears every row. Totals are then reported once.
     */
    @Override
    public void PredisponePrelievo(boolean b) {
        for (MaticDenominationView item : denominationViews) {
            item.updatePezziPrelievo(b ? item.getPieceDispensable() : 0);
        }
        updateTotaleSelezionati();
    }

    @Override
    public void AggiornaInventario(CustomProgressDialog pd, InventoryDrawerListner inventoryDrawerListner, boolean b) {
        // RequestInventory creates its own dialog when pd is null and passes the dialog to the
        // listener in both outcomes.
        new RequestInventory(pd, inventoryDrawerListner).execute();
    }

    @Override
    public void AggiornaFocus() {
        setFocus();
    }

    @Override
    public void RemoveValigia(ValigiaType type) {
        //NON FUNZIONA PER CASHMATIC
    }

    @Override
    public void TrasferisciValigia(InventoryDrawerOperation inventoryDrawerTrasnferValigia) {
        //NON FUNZIONA PER CASHMATIC
    }

    @Override
    public void AfterClickDenominatio(InventoryDrawerUpdate inventoryDrawerUpdate) {
        // Only stores the listener; updateTotaleSelezionati reports to it from then on.
        this.inventoryDrawerUpdate = inventoryDrawerUpdate;
    }

    @Override
    public void GenericoOperation(InventoryDrawerOperation inventoryDrawerGeneric, IDrawerInterface.GenercicOperation g) {
        //NESSUNA OPERAZIONE EXTRA IMPLEMENTATA
    }

    @Override
    public void Prelievo(InventoryDrawerOperation inventoryDrawerPrelievo) {
        // Dispenses the pieces currently selected on the rows; when no row has a positive count,
        // nothing is sent and the callback gets an error.
        new PrelievoRequest(inventoryDrawerPrelievo).execute();
    }

    @Override
    public void RimuoviFondoCassa(InventoryDrawerOperation inventoryDrawerTrasnferCassa) {
        // Runs the machine's note transfer and reports the dispensed amount on success.
        new TrasferisciBanconoteRequest(inventoryDrawerTrasnferCassa).execute();
    }

    @Override
    public void Versamento(String s, InventoryDrawerOperation inventoryDrawerOperation) {
        // Only the exact string "VERS" starts a deposit through PagamentoCashMatic; any other
        // string starts the FondoCassaRequest flow. s must not be null.
        if (s.equals("VERS")) {

            ProgressDialogCassetto pd = new ProgressDialogCassetto(mContext, 0, 0, false);
            pd.setMessage("Inserire le banconote e monete.\nAppena effettuata l'operazione di inserimento cliccare su 'Completa operazione'");
            // Every outcome except ShowPopUpMessage closes the deposit dialog; CassettoNonPronto
            // only closes it and sends nothing to the operation callback.
            CassettoController.PagamentoListner listner = new CassettoController.PagamentoListner() {
                @Override
                public void CompletePagamento(double pagato, double scontrino) {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    // A deposit that ends with nothing paid counts as a cancellation, so a pagato
                    // of 0 reports "Operazione cancellata".
                    if (pagato > 0) {
                        inventoryDrawerOperation.CompleteComunicatoin(pagato);
                    } else {
                        inventoryDrawerOperation.CancelComunication("Operazione cancellata");
                    }
                }

                @Override
                public void ErrorPagamento(String msg, DialogType type, boolean page) {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    inventoryDrawerOperation.ErrorComunication(msg, page, null);
                }

                @Override
                public void CancelPagamento() {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    inventoryDrawerOperation.CancelComunication("Operazione cancellata");
                }

                @Override
                public void CassettoNonPronto() {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                }

                @Override
                public void ShowPopUpMessage(String msg) {
                    if (pd != null && pd.isShowing()) {
                        // Machine messages are added as extra lines under the instructions while
                        // the dialog is open.
                        pd.setMessage(pd.getMessage() + "\n" + msg);
                    }
                }
            };

            CashMaticLogger.getInstance(mContext).writeLog("Operazione VERSAMENTO LANCIATO");
            // The dialog and listener go to the worker, which drives them from there.
            PagamentoCashMatic pagamentoCashMatic = new PagamentoCashMatic(mContext, configuration, 10000, listner, pd, true);
            pagamentoCashMatic.execute();
        } else {
            new FondoCassaRequest(inventoryDrawerOperation).execute();
        }

    }

    /**
     * Builds two print lists from the last inventory. The input list holds each dispensable
     * denomination's pieces tagged "CA". The inventory list holds dispensable plus matching
     * non-dispensable pieces, tagged "VA" from 500 up and "OF" below. For example, a 1000
     * denomination with 4 dispensable and 2 non-dispensable pieces gives (1000, 4, "CA") and
     * (1000, 6, "VA"). A successful AggiornaInventario must have run first.
     */
    @Override
    public void StampaInventario(InventoryDrawerStampa inventoryDrawerStampa) {
        ArrayList<ItemDenominationStampa> inventoryDrawer = new ArrayList<>();
        ArrayList<ItemDenominationStampa> inputDrawerDenomination = new ArrayList<>();

        // Only denominations in the dispensable list appear; a value found only in the
        // non-dispensable list is left out.
        for (MaticDenomination item1 : dispensabileMatic) {
            MaticDenomination itemDisp = null;
            for (MaticDenomination item2 : inventoryMatic) {
                if (item2.getValue() == item1.getValue()) {
                    itemDisp = item2;
                    break;
                }
            }

            String livello = (item1.getValue() >= 500) ? "VA" : "OF";

            inputDrawerDenomination.add(new ItemDenominationStampa(item1.getValue(), item1.getPiece(), "CA"));
            inventoryDrawer.add(new ItemDenominationStampa(item1.getValue(), item1.getPiece() + ((itemDisp != null) ? itemDisp.getPiece() : 0), livello));
        }

        // Only the inventory list is sorted here, highest value first; the input list keeps the
        // order of dispensabileMatic, which RequestInventory already sorted the same way.
        Collections.sort(inventoryDrawer, (o1, o2) -> Double.compare(o2.getValue(), o1.getValue()));

        inventoryDrawerStampa.AfertCalucalteInventory(inventoryDrawer, inputDrawerDenomination);
    }

    /**
     * Empties lossFocus and gives it focus; with InputType.TYPE_NULL the field takes focus without
     * acting as a text input, so no row stays in edit mode.
     */
    private void setFocus() {
        lossFocus.setText("");
        lossFocus.setInputType(InputType.TYPE_NULL);
        lossFocus.requestFocus();
    }

    private void resetColorEditPrelievo() {
        for (MaticDenominationView item : denominationViews) {
            item.resetColor();
        }
    }

    /**
     * Treats newValue as the next typed digit. The digit is appended to the current count as text,
     * and a result above the row's dispensable pieces is capped at that maximum. For example, with
     * 3 selected and 20 dispensable, digit 5 gives 35 and the count is set to 20; with 40
     * dispensable, 35 is kept.
     */
    private void updatePezziInsert(MaticDenominationView old, int newValue) {
        int oldVal = old.getPezziSelezionati();

        // A 0 typed on an empty count is ignored, so counts never start with a leading zero.
        if ((newValue > 0) || (oldVal > 0)) {
            String val = String.valueOf(oldVal) + newValue;
            if (Integer.parseInt(val) > old.getPieceDispensable()) {
                old.updatePezziPrelievo(old.getPieceDispensable());
            } else {
                old.appendPezziPrelievo(newValue);
            }
        }

        // Focus goes back to the row after each digit.
        old.requestFocusEdit();
    }

    /**
     * Reads both inventories from the machine and rebuilds all rows from them; the byte result
     * 0xF0 marks success and 0xF2 failure, and both codes are used only inside this task.
     */
    private class RequestInventory extends AsyncTask<Void, Void, Byte> {
        private final IDrawerInterface.InventoryDrawerListner inventoryDrawerListner;
        private CustomProgressDialog pd;
        private CashMatic cashMatic;

        public RequestInventory(CustomProgressDialog pd, IDrawerInterface.InventoryDrawerListner inventoryDrawerListner) {
            this.pd = pd;
            this.inventoryDrawerListner = inventoryDrawerListner;
        }

        @Override
        protected void onPreExecute() {
            // Reuses the caller's dialog when one is given, and shows it only if it is not already
            // showing.
            if (pd == null) {
                pd = new CustomProgressDialog(mContext);
            }
            pd.setProgressType(CustomProgressDialog.ProgressType.CIRCLE);
            pd.setTitle(mContext.getResources().getString(R.string.waiting));

            pd.setMessage("Lettura inventario in corso");
            if (!pd.isShowing()) {
                pd.show();
            }

            // The CashMatic object is built here on the UI thread and used in doInBackground.
            cashMatic = new CashMatic(configuration.getIp(), configuration.getPassword(), CMProtocolLogger.getInstance(mContext));
        }

        @Override
        protected Byte doInBackground(Void... voids) {
            try {
                // An exception from either call returns 0xF2, and onPostExecute then leaves the
                // rows as they were.
                inventoryMatic = cashMatic.inventarioNotDispensabile().getMaticDenominations();

                dispensabileMatic = cashMatic.inventarioDispensabile().getMaticDenominations();

                return (byte) 0xF0;
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return (byte) 0xF2;
            }
        }

        @Override
        protected void onPostExecute(Byte res) {
            if (res == (byte) 0xF0) {
                CashMaticLogger.getInstance(mContext).writeLog("EFFETTUATA RICHIESTA INVENARIO - SUCCESS");
                // The old rows are dropped and the totals are reported once as zero before the new
                // rows are built.
                denominationViews = new ArrayList<>();
                llMonete.removeAllViews();
                llBanconote.removeAllViews();
                updateTotaleSelezionati();

                // Sorts dispensabileMatic itself in place, highest value first, so the rows appear
                // in that order and StampaInventario later sees the same order.
                Collections.sort(dispensabileMatic, (o1, o2) -> o2.getValue() - o1.getValue());

                int totalPezzitBNoN = 0, totalPezzitBDisp = 0, totalPezziMNoN = 0, totalPezziMDisp = 0;
                double totMNoN = 0, totBNoN = 0;

                for (MaticDenomination item : dispensabileMatic) {

                    // Matches by value; a denomination with no non-dispensable entry gets 0 for
                    // that count.
                    MaticDenomination itemInventory = Iterables.find(inventoryMatic, input -> input.getValue() == item.getValue(), null);

                    int cTemp = (itemInventory != null) ? itemInventory.getPiece() : 0;

                    MaticDenominationView newDenomination = new MaticDenominationView(mContext, item.getiMaticDenomination(), cTemp, item.getPiece());

                    // Touching a row refreshes the totals, clears all highlights, marks this row,
                    // empties its text, moves focus to lossFocus and opens the calculator anchored
                    // on the row. Returning false also leaves the touch to the view's own
                    // handling.
                    newDenomination.setOnTouchListener((v, event) -> {
                        updateTotaleSelezionati();
                        resetColorEditPrelievo();
                        v.setBackgroundColor(mContext.getColor(R.color.WyGreenClicked));
                        ((AppCompatEditText) v).setText("");
                        v.clearFocus();
                        setFocus();
                        quickActionInput.show(v);
                        return false;
                    });

                    // Highlights the focused row and gives it the plain row colour when focus
                    // leaves.
                    newDenomination.setOnFocusChangeListener((v, hasFocus) -> {
                        if (!hasFocus) {
                            AppCompatEditText getted = (AppCompatEditText) v;
                            if (getted.getText().toString().isEmpty()) {
                                getted.setText("");
                            }
                            v.setBackgroundColor(mContext.getColor(R.color.selectRow));
                        } else {
                            v.setBackgroundColor(mContext.getColor(R.color.WyGreenClicked));
                        }

                    });

                    denominationViews.add(newDenomination);
                    int postionTemp = denominationViews.size() - 1;
                    // The tag is the row's index in denominationViews, which
                    // quickActionClickListener reads back.
                    denominationViews.get(postionTemp).setTag(postionTemp);

                    if (item.getValue() >= 500) {
                        llBanconote.addView(denominationViews.get(postionTemp));

                        totalPezzitBNoN += denominationViews.get(postionTemp).getPieceNotDispensable();
                        totalPezzitBDisp += denominationViews.get(postionTemp).getPieceDispensable();

                        // Money totals use getPieceInventory times the value in whole units; for
                        // example, 3 pieces of 2000 add 3 × 20.0 = 60.0.
                        totBNoN += denominationViews.get(postionTemp).getPieceInventory() * (denominationViews.get(postionTemp).getiDenomination().getValue() / 100d);
                    } else {
                        llMonete.addView(denominationViews.get(postionTemp));

                        totalPezziMNoN += denominationViews.get(postionTemp).getPieceNotDispensable();
                        totalPezziMDisp += denominationViews.get(postionTemp).getPieceDispensable();

                        totMNoN += denominationViews.get(postionTemp).getPieceInventory() * (denominationViews.get(postionTemp).getiDenomination().getValue() / 100d);
                    }

                }

                // The listener gets piece counts and amounts for notes and coins, the sum of both
                // amounts and the dialog, which this task never closes itself.
                inventoryDrawerListner.UpdateTotali(totalPezzitBNoN, totalPezzitBDisp, totBNoN, totalPezziMNoN, totalPezziMDisp, totMNoN, totBNoN + totMNoN, pd);
            } else {
                CashMaticLogger.getInstance(mContext).writeLog("EFFETTUATA RICHIESTA INVENTARIO - ERRORE");
                // On failure the rows stay as they were, and the listener gets the dialog to deal
                // with.
                inventoryDrawerListner.ErrorComunication("Errore nella risposta", false, pd);
            }
        }
    }


    /**
     * Dispenses the pieces selected on the rows and reports the outcome; the rows are cleared
     * whatever the result.
     */
    private class PrelievoRequest extends AsyncTask<Void, Double, ResultTransaction> {
        private final IDrawerInterface.InventoryDrawerOperation inventoryDrawerOperation;
        private final ArrayList<MaticDenomination> denominationPrelievo;
        private double totPrelievo = 0;
        private CustomProgressDialog pd;
        private CashMatic cashMatic;

        public PrelievoRequest(IDrawerInterface.InventoryDrawerOperation inventoryDrawerOperation) {
            this.inventoryDrawerOperation = inventoryDrawerOperation;
            denominationPrelievo = new ArrayList<>();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new CustomProgressDialog(mContext);
            pd.setTitle("Erogazione monete");
            pd.setMessage("Calcolo monete...");
            pd.show();

            cashMatic = new CashMatic(configuration.getIp(), configuration.getPassword(), CMProtocolLogger.getInstance(mContext));
        }

        @Override
        protected ResultTransaction doInBackground(Void... voids) {
            try {

                // Each row with a positive count becomes one request entry, and totPrelievo adds
                // up their selected amounts.
                for (MaticDenominationView item : denominationViews) {
                    if (item.getPezziSelezionati() > 0) {
                        denominationPrelievo.add(new MaticDenomination(item.getiDenomination(), item.getPezziSelezionati()));
                        totPrelievo += item.getTotaleSelezionati();
                    }
                }

                // With nothing selected, or after an exception, the task returns null and
                // onPostExecute reports a missing reply.
                if (!denominationPrelievo.isEmpty()) {
                    publishProgress(totPrelievo);
                    return cashMatic.prelievoInventario(denominationPrelievo);
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Double... values) {
            pd.setMessage("Erogazione di : " + Utils.decimalFormat(values[0]) + " €");
        }

        @Override
        protected void onPostExecute(ResultTransaction cashMaticResultTransaction) {

            // All selections are reset to zero before the outcome is shown, so a failed dispense
            // has to be selected again.
            for (MaticDenominationView item : denominationViews) {
                item.resetColor();
                item.updatePezziPrelievo(0);
            }
            updateTotaleSelezionati();

            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }

            if (cashMaticResultTransaction != null) {
                // The error byte is checked first: 0xAB or 0xAC gives a machine error message
                // chosen between the two, and only other error values reach the result switch.
                if (cashMaticResultTransaction.getError() != (byte) 0xAB && cashMaticResultTransaction.getError() != (byte) 0xAC) {
                    switch (cashMaticResultTransaction.getResult()) {
                        case (byte) 0xF0:
                            // Success reports totPrelievo, the total computed from the selection,
                            // not an amount read from the reply.
                            inventoryDrawerOperation.CompleteComunicatoin(totPrelievo);
                            break;
                        case (byte) 0xF3:
                            inventoryDrawerOperation.ErrorComunication("Controllare i parametri inviati!", false, null);
                            break;
                        case (byte) 0xF4:
                            inventoryDrawerOperation.ErrorComunication("Sono stati inviati troppi dati.Riprovare con meno dati", false, null);
                            break;
                        case (byte) 0xF5:
                            // This is the only result that passes true as the callback's second
                            // argument.
                            inventoryDrawerOperation.ErrorComunication("Commando al momento non processabile.Vuoi riprovare?", true, null);
                            break;
                        case (byte) 0xF7:
                            inventoryDrawerOperation.ErrorComunication("Errore nella codifica del messaggio.", false, null);
                            break;
                        case (byte) 0xF2:
                            inventoryDrawerOperation.ErrorComunication("Errore generico.", false, null);
                            break;
                        // For any other result code the callback hears nothing; only the dialog
                        // closes and focus moves.
                        default:
                            break;
                    }
                } else {
                    inventoryDrawerOperation.ErrorComunication("Errore macchina : " + (cashMaticResultTransaction.getError() == (byte) 0xAB ? "Cassetto banconote in errore!" : "Cassetto monete in errore"), false, null);
                }
            } else {
                inventoryDrawerOperation.ErrorComunication("Errore nel recupero della rispota", false, null);
            }
            setFocus();
        }
    }

    /**
     * Runs the insertion flow for Versamento when the string is not "VERS". The machine call runs
     * in the background, and once it signals its start the dialog gets a "Fine operazione" button
     * that launches TerminateFondoCassaRequest with the same CashMatic object.
     */
    private class FondoCassaRequest extends AsyncTask<Void, Void, ResultTransaction> {
        private final IDrawerInterface.InventoryDrawerOperation inventoryDrawerTrasnferValigia;
        private ProgressDialogCassetto pdc;
        private final CashMatic cashMatic;

        public FondoCassaRequest(IDrawerInterface.InventoryDrawerOperation inventoryDrawerTrasnferValigia) {
            this.inventoryDrawerTrasnferValigia = inventoryDrawerTrasnferValigia;
            // Built in the constructor and kept, so that TerminateFondoCassaRequest can finish the
            // operation through the same object.
            cashMatic = new CashMatic(configuration.getIp(), configuration.getPassword(), CMProtocolLogger.getInstance(mContext));
        }

        @Override
        protected void onPreExecute() {
            pdc = new ProgressDialogCassetto(mContext);
            pdc.setMessage("Invio richiesta...");
            pdc.setTitle("Inserimento monete/banconote");
            pdc.show();
        }

        @Override
        protected void onPostExecute(ResultTransaction resultTransaction) {
            if (pdc != null && pdc.isShowing()) {
                pdc.dismiss();
            }
            if (resultTransaction != null) {
                // Success reports the amount from the reply; any other result gets the reply's
                // translated message, which is also logged.
                if (resultTransaction.getResult() == (byte) 0xF0) {
                    inventoryDrawerTrasnferValigia.CompleteComunicatoin(resultTransaction.getAmount());
                } else {
                    inventoryDrawerTrasnferValigia.ErrorComunication(ResultTransaction.traduceMessage(resultTransaction.getResult()), false, null);
                }
                CashMaticLogger.getInstance(mContext).writeLog("Operazione Fondo cassa - RESULT : " + ResultTransaction.traduceMessage(resultTransaction.getResult()));
            } else {
                inventoryDrawerTrasnferValigia.ErrorComunication("Errore nel recupero della risposta", false, null);
                CashMaticLogger.getInstance(mContext).writeLog("Operazione Fondo cassa - RESULT : null ");
            }

        }

        @Override
        protected ResultTransaction doInBackground(Void... voids) {
            try {
                return cashMatic.fondoCassa(new UpdateAmountInsert() {
                    @Override
                    public void updateStatusAmount(double v) {
                    }

                    @Override
                    public void startOperarition() {
                        ((Activity) mContext).runOnUiThread(() -> {
                            // With executeOnExecutor and THREAD_POOL_EXECUTOR, the finish task
                            // runs at once; plain execute() would queue it on the serial executor
                            // behind any AsyncTask still running, such as this one if fondoCassa
                            // has not returned.
                            pdc.setBtOperation1("Fine operazione", v -> new TerminateFondoCassaRequest(pdc, cashMatic, inventoryDrawerTrasnferValigia).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
                            pdc.setMessage("Inserire le banconote e monete.\nAppena effettuata l'operazione di inserimento cliccare su 'Fine operazione'");
                        });
                    }
                });
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return null;
            }
        }
    }

    /**
     * Sends the finish command for an insertion started by FondoCassaRequest. On success it does
     * nothing more, because closing the dialog and reporting the amount happen in
     * FondoCassaRequest's onPostExecute.
     */
    private class TerminateFondoCassaRequest extends AsyncTask<Void, Void, Byte> {
        private ProgressDialogCassetto pdc;
        private final CashMatic cashMatic;
        private final IDrawerInterface.InventoryDrawerOperation inventoryDrawerTrasnferValigia;

        public TerminateFondoCassaRequest(ProgressDialogCassetto pdc, CashMatic cashMatic, IDrawerInterface.InventoryDrawerOperation inventoryDrawerTrasnferValigia) {
            this.pdc = pdc;
            this.inventoryDrawerTrasnferValigia = inventoryDrawerTrasnferValigia;
            this.cashMatic = cashMatic;
        }

        @Override
        protected void onPreExecute() {
            // Keeps the dialog passed in from FondoCassaRequest and only changes its text, so the
            // same window stays on screen.
            if (pdc == null) {
                pdc = new ProgressDialogCassetto(mContext);
            }
            pdc.setMessage("Calcolo monete in corso...");
            pdc.setTitle("Inserimento monete/banconote");
            if (pdc != null && !pdc.isShowing()) {
                pdc.show();
            }
        }

        @Override
        protected Byte doInBackground(Void... voids) {
            try {
                return cashMatic.finishFondoCassa();
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                // Any exception becomes a byte other than 0xF0, which onPostExecute treats as
                // failure.
                return -0x0e;
            }
        }

        @Override
        protected void onPostExecute(Byte byte1) {
            // On failure the callback gets an error and the button is enabled, so the user can
            // press it again.
            if (byte1 != (byte) 0xF0) {
                CashMaticLogger.getInstance(mContext).writeLog("Operazione Fondo Cassa : Errore durante l'annullamento dell'operazione");
                inventoryDrawerTrasnferValigia.ErrorComunication("Errore durante il completamento dell'operazione.", false, null);
                pdc.setBtOperation1Enable(true);
            }
        }
    }

    /**
     * Asks the machine to transfer notes and reports the dispensed amount from the reply; the
     * result is logged in both outcomes.
     */
    private class TrasferisciBanconoteRequest extends AsyncTask<Void, Void, ResultTransaction> {
        private final IDrawerInterface.InventoryDrawerOperation inventoryDrawerTrasnferValigia;
        private final CashMatic cashMatic;
        private CustomProgressDialog pdc;

        public TrasferisciBanconoteRequest(IDrawerInterface.InventoryDrawerOperation inventoryDrawerTrasnferValigia) {
            this.inventoryDrawerTrasnferValigia = inventoryDrawerTrasnferValigia;
            cashMatic = new CashMatic(configuration.getIp(), configuration.getPassword(), CMProtocolLogger.getInstance(mContext));
        }

        @Override
        protected void onPreExecute() {
            pdc = new CustomProgressDialog(mContext);
            pdc.setMessage("Invio richiesta...");
            pdc.setTitle("Trasferimento banconote");
            pdc.show();
        }

        @Override
        protected void onPostExecute(ResultTransaction resultTransaction) {
            if (pdc != null && pdc.isShowing()) {
                pdc.dismiss();
            }
            if (resultTransaction != null) {
                CashMaticLogger.getInstance(mContext).writeLog("Operazione Fondo cassa - RESULT : " + ResultTransaction.traduceMessage(resultTransaction.getResult()));
                if (resultTransaction.getResult() == (byte) 0xF0) {
                    inventoryDrawerTrasnferValigia.CompleteComunicatoin(resultTransaction.getAmountDispense());
                } else {
                    inventoryDrawerTrasnferValigia.ErrorComunication(ResultTransaction.traduceMessage(resultTransaction.getResult()), false, null);
                }
            } else {
                CashMaticLogger.getInstance(mContext).writeLog("Operazione Fondo cassa - RESULT : NULL");
                inventoryDrawerTrasnferValigia.ErrorComunication("Errore nel recupero della risposta", false, null);
            }
        }

        @Override
        protected ResultTransaction doInBackground(Void... voids) {
            try {
                // As in FondoCassaRequest, the start callback changes the dialog only through
                // runOnUiThread on the Activity.
                return cashMatic.trasferisciBanconote(false, new UpdateAmountInsert() {
                    @Override
                    public void updateStatusAmount(double v) {
                    }

                    @Override
                    public void startOperarition() {
                        ((Activity) mContext).runOnUiThread(() -> pdc.setMessage("Operazione in corso..."));
                    }
                });
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return null;
            }
        }
    }
}
