/*
 * Shows a cash device's inventory as rows of note and coin denominations, lets the operator pick a
 * number of pieces per row on a popup keypad, and asks the device to dispense the picked pieces.
 * AggiornaInventario starts RequestInventory, which reads the inventory in the background,
 * rebuilds the rows in both layouts and reports totals to the caller's listener. Touching a row
 * opens QuickActionCalculator anchored at it; keypad presses change that row's picked count, and
 * updateTotaleSelezionati pushes the picked totals to the callback set by AfterClickDenominatio.
 * Prelievo starts PrelievoRequest, which sends the picked rows, clears the picks and reports the
 * dispensed amount. denominationViews and inventoryDitron are shared by all of these and are
 * replaced on each inventory read, so onCreateView must run before any inventory read.
 */
package it.obvedor.wycash.fragments.drawer;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import com.google.common.collect.Collections2;

import it.brasabex.ditronsafemoney.ditrondenomination.DeviceType;
import it.brasabex.ditronsafemoney.ditrondenomination.DitronDenomination;
import it.brasabex.ditronsafemoney.protocol.SafeMoney;
import it.brasabex.ditronsafemoney.protocol.SafeMoneyRes;
import it.brasabex.ditronsafemoney.request.DPrelievoRequest;
import it.brasabex.ditronsafemoney.response.DInventoryResponse;
import it.brasabex.ditronsafemoney.response.DPrelievoResponse;
import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.ValigiaType;
import it.obvedor.wycash.gui.cassetto.SafeMoneyDenominationView;
import it.obvedor.wycash.interfaces.drawer.IDrawerInterface;
import it.obvedor.wycash.loggers.drawers.SafeMoneyLogger;
import it.obvedor.wycash.models.ItemDenominationStampa;
import it.obvedor.wycash.models.drawer.SafeMoneyConfiguration;
import it.obvedor.wycash.quickaction3d.QuickActionCalculator;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.workers.drawer.safemoney.VersamentoSafeMoneyWorker;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class DITabSafeMoney extends Fragment implements IDrawerInterface {

    /**
     * One row per denomination of the last inventory read, sorted by value from highest down; a
     * row's index here equals its view tag, which the keypad listener uses to find the row.
     */
    private ArrayList<SafeMoneyDenominationView> denominationViews;
    /**
     * Device inventory from the last successful read; null until then, and StampaInventario
     * iterates over it.
     */
    private ArrayList<DitronDenomination> inventoryDitron;

    private final Context mContext;
    private final SafeMoneyConfiguration configuration;
    /**
     * Device client built from the configuration's ip, user name and password; null when the
     * system creates the tab, and disconnected in onDestroy.
     */
    private final SafeMoney cashRegister;

    /**
     * Set by AfterClickDenominatio; while it is null, updateTotaleSelezionati computes its totals
     * but sends them nowhere.
     */
    private IDrawerInterface.InventoryDrawerUpdate inventoryDrawerUpdate;

    private QuickActionCalculator quickActionInput;
    private LinearLayout llBanconote ,llMonete;
    /**
     * Hidden edit field used only as a focus sink by setFocus, so no denomination row keeps focus.
     */
    private AppCompatEditText lossFocus;

    @Override
    public void Prelievo(InventoryDrawerOperation inventoryDrawerOperation) {
        // A new task is built per call because an AsyncTask instance can be executed only once.
        new PrelievoRequest(inventoryDrawerOperation).execute();
    }

    @Override
    public void GenericoOperation(IDrawerInterface.InventoryDrawerOperation inventoryDrawerOperation, GenercicOperation genercicOperation) {}

    @Override
    public void Versamento(String nota, IDrawerInterface.InventoryDrawerOperation inventoryDrawerOperation) {
        // The deposit is handed to a worker that gets the context, configuration and callback; the
        // nota argument is not passed to it.
        new VersamentoSafeMoneyWorker(getContext(),configuration,inventoryDrawerOperation).execute();
    }

    @Override
    public void RimuoviFondoCassa(IDrawerInterface.InventoryDrawerOperation inventoryDrawerOperation) {}

    @Override
    public void RemoveValigia(ValigiaType type) {}

    @Override
    public void TrasferisciValigia(IDrawerInterface.InventoryDrawerOperation inventoryDrawerOperation) {}

    @Override
    public void StampaInventario(IDrawerInterface.InventoryDrawerStampa inventoryDrawerStampa) {
        ArrayList<ItemDenominationStampa> listaInventario = new ArrayList<>();
        ArrayList<ItemDenominationStampa> listaPrelievo = new ArrayList<>();
        String tipoValuta = "";

        // Each denomination yields two entries with its value scaled by 100: an inventory entry
        // counting inventory plus usable pieces, and a withdrawal entry counting only usable
        // pieces under the type "CA". For example, value 20 with 3 inventory and 5 usable pieces
        // gives an inventory entry of 2000 with 8 pieces and a withdrawal entry of 2000 with 5
        // pieces.
        for (DitronDenomination denomination : inventoryDitron) {
            // The type comes from a fixed threshold: a value above 500 gives "OF", while 500
            // itself or less gives "VA".
            tipoValuta = (denomination.getValue() > 500)? "OF" : "VA";

            // Aggiungo alla lista inventario
            listaInventario.add(new ItemDenominationStampa(
                    (denomination.getValue() * 100),
                    (denomination.getPieceInventario() + denomination.getPieceUsabili()),
                    tipoValuta));

            // Aggiungo alla lista prelievo
            listaPrelievo.add(new ItemDenominationStampa(
                    (denomination.getValue() * 100),
                    (denomination.getPieceUsabili()),
                    ("CA")));
        }

        // Only the inventory list is re-sorted from highest value down; the withdrawal list keeps
        // the order of inventoryDitron.
        Collections.sort(listaInventario,(o1, o2) -> Double.compare(o2.getValue(),o1.getValue()));

        inventoryDrawerStampa.AfertCalucalteInventory(listaInventario,listaPrelievo);
    }

    /**
     * Used only by the system when it rebuilds the screen: such a tab has none of its data and
     * removes itself, so the screen's new tab takes its place.
     */
    public DITabSafeMoney() {
        // Every field stays null here; onCreate sees the null configuration and removes the tab.
        this.mContext = null;
        this.configuration = null;
        this.cashRegister = null;
    }

    public DITabSafeMoney(Context mContext, SafeMoneyConfiguration configuration) {
        this.mContext = mContext;
        this.configuration = configuration;
        // The client is built here, so configuration must not be null with this constructor.
        this.cashRegister = new SafeMoney(  this.configuration.getIp(),
                                            this.configuration.getUserName(),
                                            this.configuration.getPassword());
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A tab rebuilt by the system through the no-arg constructor has no configuration, so it
        // removes itself before building any view.
        if (configuration == null)
            getParentFragmentManager().beginTransaction().remove(this).commit();
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {

        // Reuses the shared drawer inventory layout; the two level labels it contains are hidden
        // below because this tab does not fill them.
        View view  = inflater.inflate(R.layout.fg_drawer_inventory, container, false );

        lossFocus = (AppCompatEditText)view.findViewById(R.id.lossFocus);

        // llSoldi1 receives the note rows and llSoldi2 every other row, both filled by
        // RequestInventory.
        llBanconote = view.findViewById(R.id.llSoldi1);
        llMonete = view.findViewById(R.id.llSoldi2);

        view.findViewById(R.id.txtLivelloB).setVisibility(View.GONE);
        view.findViewById(R.id.txtLivelloM).setVisibility(View.GONE);

        // Starts empty so PredisponePrelievo and updateTotaleSelezionati work, and do nothing,
        // before the first inventory read.
        this.denominationViews = new ArrayList<>();

        // The keypad uses the context passed to the constructor rather than the fragment's own
        // context.
        this.quickActionInput = new QuickActionCalculator(this.mContext);
        this.quickActionInput.setOnActionItemClickListener(this.quickActionClickListener);
        this.quickActionInput.setOnDismissListener(this.quickActionDismissListner);

        return view;
    }

    private void updateTotaleSelezionati() {
        double totBanconote = 0;
        double totMonete = 0;

        int pezziBanconote = 0;
        int pezziMonete = 0;

        // Collections2.filter returns a live filtered view, here of the NOTE rows only.
        Collection<SafeMoneyDenominationView> filterViews = Collections2.filter(this.denominationViews, input -> input.getiDenomination().getDeviceType().equals(DeviceType.NOTE));

        for (SafeMoneyDenominationView v : filterViews) {
            // Only rows with a positive picked count add to the totals; rows picked 3 and 0 give 3
            // pieces.
            if (v.getPezziSelezionati() > 0) {
                pezziBanconote += v.getPezziSelezionati();
                totBanconote += v.getTotaleSelezionati();
            }
        }

        // Same sum for COIN rows; only NOTE and COIN rows are summed.
        filterViews = Collections2.filter(this.denominationViews, input -> input.getiDenomination().getDeviceType().equals(DeviceType.COIN));

        for (SafeMoneyDenominationView v : filterViews) {
            if (v.getPezziSelezionati() > 0) {
                pezziMonete += v.getPezziSelezionati();
                totMonete += v.getTotaleSelezionati();
            }
        }
        if (this.inventoryDrawerUpdate != null)
            this.inventoryDrawerUpdate.UpdateDenomination(totBanconote, totMonete,pezziBanconote,pezziMonete);
    }

    @Override
    public void PredisponePrelievo(boolean predisposePrelievo) {
        for (SafeMoneyDenominationView view : this.denominationViews) {
            // True picks every dispensable piece of each row, false clears every row; the totals
            // are then pushed once for all rows.
            view.updatePezziPrelievo(( predisposePrelievo ? view.getPieceDispensable() : 0) );
        }
        this.updateTotaleSelezionati();
    }

    @Override
    public void AggiornaInventario(CustomProgressDialog progressDialog, InventoryDrawerListner inventoryDrawerListner, boolean pannelloValigia) {
        new RequestInventory(progressDialog,inventoryDrawerListner).execute();
    }

    @Override
    public void AggiornaFocus() {
        this.setFocus();
    }

    @Override
    public void AfterClickDenominatio(IDrawerInterface.InventoryDrawerUpdate inventoryDrawerUpdate) {
        this.inventoryDrawerUpdate = inventoryDrawerUpdate;
    }

    /**
     * Reads the device inventory off the main thread and rebuilds the rows on the main thread from
     * the result.
     */
    private class RequestInventory extends AsyncTask<Void,Void,SafeMoneyRes<DInventoryResponse>> {

        private final IDrawerInterface.InventoryDrawerListner inventoryDrawerListner;
        private CustomProgressDialog pd;

        public RequestInventory(CustomProgressDialog progressDialog, InventoryDrawerListner inventoryDrawerListner) {
            this.pd = progressDialog;
            this.inventoryDrawerListner = inventoryDrawerListner;
        }

        @Override
        protected void onPreExecute() {
            // Reuses the caller's dialog if one was given, otherwise creates one, and shows it
            // only if it is not already showing. This task never dismisses it; it is handed to the
            // listener in every outcome.
            if( this.pd == null )
                this.pd = new CustomProgressDialog(mContext);
            this.pd.setProgressType(CustomProgressDialog.ProgressType.CIRCLE);
            this.pd.setTitle(mContext.getResources().getString(R.string.waiting));
            this.pd.setMessage("Lettura inventario in corso");

            if( !this.pd.isShowing() )
                this.pd.show();
        }

        @Override
        protected SafeMoneyRes<DInventoryResponse> doInBackground(Void... voids) {
            try {
                // Any exception is logged and turned into null, which onPostExecute reports as a
                // connection error.
                return cashRegister.inventario();
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(SafeMoneyRes<DInventoryResponse> response) {
            if (response != null) {

                SafeMoneyLogger.getInstance(mContext).writeLog("Inventario - HTTP : " + response.getResChiamata() + " - RES " + response.getResponse().getResDesc());
                // Only HTTP 200 rebuilds the rows; any other status is reported with its code and
                // leaves the old rows in place.
                if (response.getResChiamata() == HttpURLConnection.HTTP_OK) {
                    inventoryDitron = response.getResponse().getInventory();

                    double totBanconote = 0;
                    int pezziBanconoteNonDisp = 0;
                    int pezziBanconoteDisp = 0;

                    double totMonete = 0;
                    int pezziMoneteNonDisp = 0;
                    int pezziMoneteDisp = 0;

                    // The row list and both layouts are emptied before adding rows, so repeated
                    // reads do not duplicate rows; the call at 259 then runs on the empty list and
                    // sends zero totals.
                    denominationViews = new ArrayList<>();

                    llMonete.removeAllViews();
                    llBanconote.removeAllViews();

                    updateTotaleSelezionati();

                    // Sorting happens in place, so inventoryDitron, and thus StampaInventario,
                    // also sees highest values first.
                    Collections.sort(inventoryDitron,(o1, o2) -> Double.compare(o2.getValue(),o1.getValue()));
                    for (DitronDenomination ditronDenomination : inventoryDitron) {
                        SafeMoneyDenominationView view = new SafeMoneyDenominationView(mContext, ditronDenomination.getDenomination(), ditronDenomination.getPieceInventario(), ditronDenomination.getPieceUsabili());
                        // A touch clears the other rows' colours, marks and empties this row,
                        // moves focus to the sink and opens the keypad anchored at this row;
                        // returning false leaves the touch event unconsumed.
                        view.setOnTouchListener((view1, event) -> {
                            updateTotaleSelezionati();

                            resetColorEditPrelievo();
                            view1.setBackgroundColor(mContext.getColor(R.color.WyGreenClicked));
                            ((AppCompatEditText) view1).setText("");
                            view1.clearFocus();
                            setFocus();
                            quickActionInput.show(view1);
                            return false;
                        });
                        // The row turns green while focused and back to the row colour when focus
                        // is lost.
                        view.setOnFocusChangeListener((view12, hasFocus) -> {
                            if (hasFocus) {
                                view12.setBackgroundColor(mContext.getColor(R.color.WyGreenClicked));
                            } else {
                                AppCompatEditText editText = (AppCompatEditText) view12;
                                String numerico = editText.getText().toString();
                                if (numerico.isEmpty()) {
                                    editText.setText("");
                                }
                                view12.setBackgroundColor(mContext.getColor(R.color.selectRow));
                            }
                        });

                        denominationViews.add(view);
                        // The tag is the row's index, which the keypad listener reads back from
                        // its anchor view.
                        int pos = (denominationViews.size() - 1);
                        denominationViews.get(pos).setTag(pos);
                        // NOTE rows go to the note layout and every other device type to the coin
                        // layout.
                        if (ditronDenomination.getDeviceType().equals(DeviceType.NOTE)) {
                            llBanconote.addView(denominationViews.get(pos));

                            pezziBanconoteNonDisp += denominationViews.get(pos).getPieceNotDispensable();
                            pezziBanconoteDisp += denominationViews.get(pos).getPieceDispensable();
                            // Inventory value is pieces in inventory times denomination value; 4
                            // pieces of 50 add 200.
                            totBanconote += (denominationViews.get(pos).getPieceInventory() * denominationViews.get(pos).getiDenomination().getValue());
                        } else {
                            llMonete.addView(denominationViews.get(pos));

                            pezziMoneteNonDisp += denominationViews.get(pos).getPieceNotDispensable();
                            pezziMoneteDisp += denominationViews.get(pos).getPieceDispensable();
                            totMonete += (denominationViews.get(pos).getPieceInventory() * denominationViews.get(pos).getiDenomination().getValue());
                        }
                    }
                    // The grand total is notes plus coins, and the dialog is passed on for the
                    // listener to handle.
                    this.inventoryDrawerListner.UpdateTotali(pezziBanconoteNonDisp, pezziBanconoteDisp, totBanconote, pezziMoneteNonDisp, pezziMoneteDisp, totMonete, (totBanconote + totMonete), this.pd);

                } else {
                    this.inventoryDrawerListner.ErrorComunication("Errore connessione risposta http (" + response.getResChiamata() + ")",false,this.pd);
                }
            } else {
                SafeMoneyLogger.getInstance(mContext).writeLog("EFFETTUATA RICHIESTA INVENTARIO - " + "ERRORE");
                this.inventoryDrawerListner.ErrorComunication("Errore di connessione con il cassetto",false, this.pd);
            }
        }
    }

    /**
     * Builds a withdrawal from the picked rows, sends it in the background and reports the
     * dispensed amount from the device's reply.
     */
    private class PrelievoRequest extends AsyncTask<Void,Double,SafeMoneyRes<DPrelievoResponse>> {

        private double totPrelievo = 0;
        private CustomProgressDialog pd;
        private final ArrayList<DitronDenomination> denominationPrelievo;
        private final IDrawerInterface.InventoryDrawerOperation inventoryDrawerOperation;

        public PrelievoRequest(IDrawerInterface.InventoryDrawerOperation inventoryDrawerOperation) {
            this.inventoryDrawerOperation = inventoryDrawerOperation;
            this.denominationPrelievo = new ArrayList<>();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new CustomProgressDialog(mContext);
            pd.setTitle("Erogazione monete");
            pd.setMessage("Calcolo monete...");
            pd.show();
        }

        @Override
        protected SafeMoneyRes<DPrelievoResponse> doInBackground(Void... voids) {
            try {
                // Each row with a positive pick becomes a denomination with the picked count as
                // pieces and 0 as the third value, and its picked total is added to totPrelievo.
                for (SafeMoneyDenominationView denominationView : denominationViews) {
                    if (denominationView.getPezziSelezionati() > 0) {
                        this.denominationPrelievo.add(new DitronDenomination(denominationView.getiDenomination(), denominationView.getPezziSelezionati(), 0));
                        this.totPrelievo += denominationView.getTotaleSelezionati();
                    }
                }

                // With nothing picked no request is sent and null is returned, which onPostExecute
                // reports as a connection error.
                if (!this.denominationPrelievo.isEmpty()) {
                    // The amount is published before the blocking request so the dialog shows it
                    // while the device dispenses.
                    publishProgress(this.totPrelievo);
                    return cashRegister.prelievo(new DPrelievoRequest(this.denominationPrelievo));
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Double... values) {
            // The published total is formatted by Utils.decimalFormat and shown with the euro
            // sign.
            pd.setMessage("Erogazione di : " + Utils.decimalFormat(values[0]) + " \u20ac");
        }

        @Override
        protected void onPostExecute(SafeMoneyRes<DPrelievoResponse> prelievoResponse) {

            // Picks are cleared and totals pushed before any outcome is reported, so the rows are
            // reset even on failure.
            for (SafeMoneyDenominationView view : denominationViews) {
                view.resetColor();
                view.updatePezziPrelievo(0);
            }

            updateTotaleSelezionati();

            double totalePrelievo = 0;
            if (this.pd != null && this.pd.isShowing())
                this.pd.dismiss();
            if (prelievoResponse != null) {
                switch (prelievoResponse.getResChiamata()) {
                    case HttpURLConnection.HTTP_OK:
                        // The dispensed amount is rebuilt from the reply, value times pieces of
                        // each returned denomination; 2 of 10 and 1 of 5 give 25.
                        for (DitronDenomination denomination : prelievoResponse.getResponse().getPrelevati()) {
                            totalePrelievo += (denomination.getValue() * denomination.getPieceInventario());
                        }
                        // Result 0 with a positive amount completes the operation; result 0 with
                        // nothing dispensed, or a non-zero result with the device's code and
                        // description, is reported as an error.
                        if (prelievoResponse.getResponse().getResult() == 0) {
                            if( totalePrelievo > 0){
                                inventoryDrawerOperation.CompleteComunicatoin(totalePrelievo);
                            } else {
                                inventoryDrawerOperation.ErrorComunication("Nessuna importo prelevato",true,null);
                            }
                        } else {
                            inventoryDrawerOperation.ErrorComunication("Verificare safemoney codice errore ( " + prelievoResponse.getResponse().getResult() + " ) - " + prelievoResponse.getResponse().getResDesc(),true , null);
                        }
                        break;
                    // Status 401 and 403 get their own messages; any other status is reported with
                    // its number.
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        inventoryDrawerOperation.ErrorComunication("Autenticazione fallita",false,null);
                        break;
                    case HttpURLConnection.HTTP_FORBIDDEN:
                        inventoryDrawerOperation.ErrorComunication("Verificare i parametri delle richiesta",false,null);
                        break;
                    default:
                        inventoryDrawerOperation.ErrorComunication("Errore connessione risposta http (" + prelievoResponse.getResChiamata() + ")",false,null);
                        break;
                }
                SafeMoneyLogger.getInstance(mContext).writeLog("Prelievo - HTTP : " + prelievoResponse.getResChiamata() + " - RES " + prelievoResponse.getResponse().getResDesc());
            } else {
                inventoryDrawerOperation.ErrorComunication("Errore di connessione con il cassetto",true, null);
                SafeMoneyLogger.getInstance(mContext).writeLog("Prelievo - RESULT : null ");
            }
            // Focus returns to the sink whatever the outcome.
            setFocus();
        }
    }

    private void resetColorEditPrelievo() {
        for (SafeMoneyDenominationView view : this.denominationViews) {
            view.resetColor();
        }
    }

    private void setFocus() {
        // The sink is emptied and given no input type before it takes focus.
        this.lossFocus.setText("");
        this.lossFocus.setInputType(InputType.TYPE_NULL);
        this.lossFocus.requestFocus();
    }

    /**
     * Appends the keypad digit to the row's picked count, capped at the row's dispensable pieces.
     */
    private void updatePezziInsert(SafeMoneyDenominationView v, int key) {

        int firstNumber = v.getPezziSelezionati();
        // A 0 key on an empty pick is ignored, so no leading zero is added.
        if (key > 0 || firstNumber > 0) {
            String strNumber = "" + firstNumber + String.valueOf(key);
            // The digit is appended as text, so picked 3 and key 5 give 35; with 20 dispensable
            // the row is set to 20, otherwise 5 is appended, giving 35.
            int number = Integer.parseInt(strNumber);
            if (number > v.getPieceDispensable()) {
                // GESTIONE ERRORE SUPERATO MAX CASSETTO
                v.updatePezziPrelievo(v.getPieceDispensable());
            } else {
                v.appendPezziPrelievo(key);
            }
        }
        v.requestFocusEdit();
    }

    /**
     * Closing the keypad restores every row's colour and moves focus to the sink.
     */
    private final QuickAction.OnDismissListener quickActionDismissListner = () -> {
        resetColorEditPrelievo();
        setFocus();
    };

    private final QuickAction.OnActionItemClickListener quickActionClickListener = new QuickAction.OnActionItemClickListener() {
        @Override
        public void onItemClick(QuickAction source, int pos, int actionId) {
            // The row is found through the anchor's tag, which relies on the tag set in
            // RequestInventory and on the row list not being rebuilt while the keypad is open.
            SafeMoneyDenominationView cashDenominationView = denominationViews.get((int)source.getAnchorView().getTag());
            int firstNumber = cashDenominationView.getPezziSelezionati();
            setFocus();
            switch (actionId) {
                // Action 12 closes the keypad; the row's colour is reset only if it has pieces
                // picked.
                case 12:
                    source.dismiss();
                    if (firstNumber > 0) {
                        cashDenominationView.resetColor();
                    }
                    updateTotaleSelezionati();
                    break;
                // Action 13 clears this row's pick and colour.
                case 13:
                    cashDenominationView.updatePezziPrelievo(0);
                    cashDenominationView.resetColor();
                    updateTotaleSelezionati();
                    break;
                // Any other action id is taken as the digit to append.
                default:
                    updatePezziInsert(cashDenominationView, actionId);
                    updateTotaleSelezionati();
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The client exists only for tabs built with a configuration, so a tab rebuilt by the
        // system has nothing to disconnect.
        if (cashRegister != null)
            this.cashRegister.disconnect();
    }
}
