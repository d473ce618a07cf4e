/*
 * Shows a cash drawer's stock per denomination as editable rows and runs the drawer's operations
 * through a PagAmico client built from the configured address, port and password.
 * AggiornaInventario reads the drawer state, rebuilds the rows and stores the response in result.
 * Rows with value 500 or more go to the banknote layout and the rest to the coin layout. A numeric
 * quick action edits the pieces selected on each row. The withdrawal and transfer tasks read those
 * selections, send them, then zero every row. Deposit and float use a start call and a later
 * finish call, and StampaInventario needs a stored inventory response.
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
import com.google.common.collect.Iterables;

import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.pagaamicolibrary.amicodenomination.AmicoDenomination;
import it.brasabex.pagaamicolibrary.model.PagAmicoResultAbstract;
import it.brasabex.pagaamicolibrary.model.PagAmicoResultGeneric;
import it.brasabex.pagaamicolibrary.model.PagAmicoResultPrelievo;
import it.brasabex.pagaamicolibrary.model.PagAmicoResultSituazione;
import it.brasabex.pagaamicolibrary.model.PagAmicoResultVersamento;
import it.brasabex.pagaamicolibrary.protocol.PagAmico;
import it.brasabex.pagaamicolibrary.protocol.TraduceError;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.dialogs.ProgressDialogCassetto;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.ValigiaType;
import it.obvedor.wycash.gui.cassetto.AmicoDenominationView;
import it.obvedor.wycash.interfaces.drawer.IDrawerInterface;
import it.obvedor.wycash.loggers.drawers.PagaAmicoLogger;
import it.obvedor.wycash.models.ItemDenominationStampa;
import it.obvedor.wycash.models.drawer.PagamicoConfiguration;
import it.obvedor.wycash.quickaction3d.QuickActionCalculator;
import it.obvedor.wycash.utils.DebugLogger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Each drawer operation runs as an AsyncTask: the request is built and sent in doInBackground, and
 * the outcome reaches the caller's IDrawerInterface listener from onPostExecute on the UI thread.
 */
public class DITabPagAmico extends Fragment implements IDrawerInterface {
    /**
     * Used for every dialog, view and logger this class creates, so a tab built with the
     * no-argument constructor has none of these available.
     */
    private final Context mContext;
    /**
     * Source of the IP, port and password for every PagAmico request; each task reads it in its
     * constructor.
     */
    private final PagamicoConfiguration configuration;
    /**
     * A hidden edit field that takes the focus away from the denomination rows; setFocus clears it
     * and moves the focus to it.
     */
    private AppCompatEditText lossFocus;
    private LinearLayout llBanconote;
    private LinearLayout llMonete;
    /**
     * Receives the selected totals from updateTotaleSelezionati; it stays null until
     * AfterClickDenominatio is called, and until then the totals are not reported.
     */
    private IDrawerInterface.InventoryDrawerUpdate inventoryDrawerUpdate;

    /**
     * One keypad shared by all rows; each show call anchors it to the touched row, and the click
     * listener finds that row through the anchor's tag.
     */
    private QuickActionCalculator quickActionInput;

    /**
     * When the keypad closes, every row's highlight is cleared and the focus goes back to the
     * hidden field.
     */
    private final QuickAction.OnDismissListener quickActionDismissListner = () -> {
        resetColorEditPrelievo();
        setFocus();
    };

    /**
     * The rows in the order they were added; each row's tag equals its index here, which is how
     * the keypad listener finds the row. The list is replaced on each successful inventory read.
     */
    private ArrayList<AmicoDenominationView> denominationViews;

    /**
     * Handles keypad keys for the row the keypad is anchored to: id 12 closes the keypad, id 13
     * clears the row, and any other id is treated as a digit to append to the row's piece count.
     */
    private final QuickAction.OnActionItemClickListener quickActionClickListener = new QuickAction.OnActionItemClickListener() {
        @Override
        public void onItemClick(QuickAction source, int pos, int actionId) {
            // The tag was set to the row's index when the row was built, so this cast and lookup
            // depend on that tag still matching the current list.
            int position = (int) source.getAnchorView().getTag();
            AmicoDenominationView dv = denominationViews.get(position);
            int pezzi = dv.getPezziSelezionati();

            // The focus is moved away before the count changes, whichever key was pressed.
            setFocus();

            switch (actionId) {
                // Closing the keypad removes a row's highlight only when that row has pieces
                // selected; a row left at zero keeps its colour until the dismiss listener resets
                // all rows.
                case 12:
                    source.dismiss();

                    if (pezzi > 0 )
                        dv.resetColor();
                    break;
                // Clears this row's selection to zero and removes its highlight.
                case 13:
                    dv.updatePezziPrelievo(0);
                    dv.resetColor();
                    break;
                // The action id itself is used as the digit, for example id 7 on a row holding 3
                // gives 37.
                default:
                    updatePezziInsert(dv, actionId);
                    break;
            }
            // Recomputed after every key so the caller's totals follow each keystroke.
            updateTotaleSelezionati();
        }
    };

    /**
     * The last inventory response, kept for StampaInventario; it is set whenever a non-null
     * response arrives, even when its result code is not 0.
     */
    private PagAmicoResultSituazione result;

    /**
     * Used only by the system when it rebuilds the screen: such a tab has none of its data and
     * removes itself, so the screen's new tab takes its place.
     */
    public DITabPagAmico() {
        this(null, null);
    }

    /**
     * Both arguments are kept as given; a null configuration makes onCreate remove the tab.
     */
    public DITabPagAmico(Context context, PagamicoConfiguration configuration) {
        this.mContext = context;
        this.configuration = configuration;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every request task builds its PagAmico from configuration, so a tab without it would
        // fail on its first operation; removing it avoids that.
        if (configuration == null)
            getParentFragmentManager().beginTransaction().remove(this).commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The shared drawer inventory layout is reused; the two level labels are hidden because
        // this drawer does not fill them.
        View root = inflater.inflate(R.layout.fg_drawer_inventory, container, false);

        lossFocus = root.findViewById(R.id.lossFocus);
        llBanconote = root.findViewById(R.id.llSoldi1);
        llMonete = root.findViewById(R.id.llSoldi2);

        root.findViewById(R.id.txtLivelloB).setVisibility(View.GONE);
        root.findViewById(R.id.txtLivelloM).setVisibility(View.GONE);

        // Init Amico Denomination
        denominationViews = new ArrayList<>();

        // Quick Action tastiera numerica
        quickActionInput = new QuickActionCalculator(mContext);

        // Imposto il listner click sul quick Action
        quickActionInput.setOnActionItemClickListener(quickActionClickListener);

        // Azione a conclusione del quik action
        quickActionInput.setOnDismissListener(quickActionDismissListner);


        // Rows are not built here; they appear only after AggiornaInventario gets a successful
        // response.
        return root;
    }

    /**
     * Selects, for each row, either all of its dispensable pieces or none, then reports the new
     * totals.
     */
    @Override
    public void PredisponePrelievo(boolean isPrelievo) {
        for (AmicoDenominationView dv : denominationViews) {
            dv.updatePezziPrelievo(isPrelievo ? dv.getPieceDispensable() : 0);
        }
        updateTotaleSelezionati();
    }

    /**
     * The dialog passed in is reused by the task, or a new one is made when it is null; the
     * listener receives it in every outcome, so closing it is left to the listener.
     */
    @Override
    public void AggiornaInventario(CustomProgressDialog pd, InventoryDrawerListner inventoryDrawerListner, boolean forceUpdate) {
        RequestInvetoryDrawer request = new RequestInvetoryDrawer(pd, inventoryDrawerListner);
        request.execute();
    }

    @Override
    public void AggiornaFocus() {
        setFocus();
    }

    /**
     * Sums the selected pieces and amounts in two groups split at denomination value 500,
     * banknotes at or above it and coins below it, and sends both groups to inventoryDrawerUpdate.
     * With no rows, or nothing selected, it reports four zeros.
     */
    private void updateTotaleSelezionati() {
        int pezziAlto = 0;
        double totAlto = 0.0;

        // Guava's filtered collection is a live view over denominationViews, so the rows are read
        // as they are when iterated.
        Iterator it = Collections2.filter(denominationViews, input -> input.getiDenomination().getValue() >= 500).iterator();

        while (it.hasNext()) {
            AmicoDenominationView n = (AmicoDenominationView) it.next();

            // Rows with no pieces selected add nothing, so the check only skips work.
            if (n.getPezziSelezionati() > 0) {
                pezziAlto += n.getPezziSelezionati();
                totAlto += n.getTotaleSelezionati();
            }
        }

        int pezziBasso = 0;
        double totBasso = 0.0;

        it = Collections2.filter(denominationViews, input -> input.getiDenomination().getValue() < 500).iterator();

        while (it.hasNext()) {
            AmicoDenominationView n = (AmicoDenominationView) it.next();

            if (n.getPezziSelezionati() > 0) {
                pezziBasso += n.getPezziSelezionati();
                totBasso += n.getTotaleSelezionati();
            }
        }

        // Without a registered listener the totals are computed and dropped.
        if (inventoryDrawerUpdate != null)
            inventoryDrawerUpdate.UpdateDenomination(totAlto, totBasso, pezziAlto, pezziBasso);
    }

    /**
     * Stores the listener that updateTotaleSelezionati reports to; calling it again replaces the
     * previous one.
     */
    @Override
    public void AfterClickDenominatio(InventoryDrawerUpdate listner) {
        inventoryDrawerUpdate = listner;
    }

    /**
     * Clears the hidden field and gives it the focus, so no row keeps the cursor; TYPE_NULL stops
     * it accepting typed text.
     */
    private void setFocus() {
        lossFocus.setText("");
        lossFocus.setInputType(InputType.TYPE_NULL);
        lossFocus.requestFocus();
    }

    private void resetColorEditPrelievo() {
        for (AmicoDenominationView v : denominationViews) {
            v.resetColor();
        }
    }

    /**
     * Builds the new count by writing the digit after the old count as text. For example, old 3
     * and digit 7 give "37", so 37. If that exceeds the row's dispensable pieces, the count is set
     * to the dispensable maximum; otherwise the digit is appended.
     */
    private void updatePezziInsert(AmicoDenominationView dv, int pz) {
        int pezziSelezionatiOld = dv.getPezziSelezionati();

        // A zero typed on an empty row is ignored, so a count never starts with a leading zero.
        if (pz > 0 || pezziSelezionatiOld > 0) {
            int pezzi = Integer.parseInt(pezziSelezionatiOld + String.valueOf(pz));

            // Only the compared value is parsed here; the row itself is updated through
            // appendPezziPrelievo.
            if (pezzi > dv.getPieceDispensable()) {
                dv.updatePezziPrelievo(dv.getPieceDispensable());
            } else {
                dv.appendPezziPrelievo(pz);
            }
        }

        // The row gets the focus back after each key, whether or not its count changed.
        dv.requestFocusEdit();
    }

    /**
     * Reads the drawer state with controllatoStato and rebuilds the rows from it. The response is
     * cast to PagAmicoResultSituazione, so this task expects that type whenever the response is
     * not null.
     */
    private class RequestInvetoryDrawer extends AsyncTask<Void, Void, PagAmicoResultAbstract> {
        private final IDrawerInterface.InventoryDrawerListner inventoryDrawerListner;
        private CustomProgressDialog pd;
        private final PagAmico cash;

        public RequestInvetoryDrawer(CustomProgressDialog pd, IDrawerInterface.InventoryDrawerListner inventoryDrawerListner) {
            this.pd = pd;
            this.inventoryDrawerListner = inventoryDrawerListner;
            // Each task creates its own PagAmico, so requests from different tasks do not share a
            // client object.
            cash = new PagAmico(configuration.getIp(), configuration.getPorta(), PagaAmicoLogger.getInstance(mContext));
        }

        @Override
        protected void onPreExecute() {
            // A dialog supplied by the caller is reused; only when none is given is a new one
            // created.
            if (pd == null)
                pd = new CustomProgressDialog(mContext);

            pd.setTitle(mContext.getResources().getString(R.string.waiting));
            pd.setMessage("Lettura inventario in corso");

            // A reused dialog that is already on screen only gets its title and text changed.
            if (!pd.isShowing()) {
                pd.show();
            }
        }

        @Override
        protected PagAmicoResultAbstract doInBackground(Void... voids) {
            try {
                // Any exception disconnects the client, is logged, and leads to null, which
                // onPostExecute reports as a response error.
                return cash.controllatoStato();
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                cash.disconnect();
            }

            return null;
        }

        @Override
        protected void onPostExecute(PagAmicoResultAbstract paAmicoResult) {
            // A missing response still hands the dialog to the listener, which decides how to
            // close it.
            if (paAmicoResult == null) {
                PagaAmicoLogger.getInstance(mContext).writeLog("Paga Amico RESPONSE : null");
                inventoryDrawerListner.ErrorComunication("Errore nella risposta", false, pd);
                return;
            }

            // Stored before the result code is checked, so StampaInventario sees even a failed
            // response.
            result = (PagAmicoResultSituazione) paAmicoResult;

            PagaAmicoLogger.getInstance(mContext).writeLog("Paga Amico RESPONSE : " + result.getFullResponse());
            switch (result.getResult()) {
                // Result 0 replaces all rows; the old list and both layouts are cleared before new
                // rows are added.
                case 0:
                    // The new empty list makes the next updateTotaleSelezionati report zero
                    // selections, so totals left over from the old rows are cleared.
                    denominationViews = new ArrayList<>();
                    llMonete.removeAllViews();
                    llBanconote.removeAllViews();

                    // Svuoto il valore prelevato perchè mi servirà per calcole l'aggiornamento
                    updateTotaleSelezionati();

                    //Ordino le denominazioni non dispensabili e controllo che sono disponibili anche le dispensabili
                    Collections.sort(result.getNonDispensabili(), (d, d2) -> d2.getValue() - d.getValue());

                    // Four piece counters and two amounts gathered while rows are built, then sent
                    // in one UpdateTotali call.
                    int pezziNulteNonDisp = 0;
                    int pezziMoneteDisp = 0;

                    int pezziBanconoteNonDisp = 0;
                    int pezziBanconoteDisp = 0;

                    double totBanconote = 0.0;
                    double totMonete = 0.0;

                    // One row is made per non-dispensable denomination, in descending value order
                    // after the sort above. A value found only among the dispensable ones gets no
                    // row.
                    for (AmicoDenomination d : result.getNonDispensabili()) {
                        // Looks for the dispensable entry with the same value; null is the default
                        // when there is none.
                        AmicoDenomination mch = Iterables.find(result.getDispensabili(), dn -> dn.getValue() == d.getValue(), null);

                        // The dispensable piece count stays 0 when no matching dispensable entry
                        // exists.
                        int macchinette = 0;

                        if (mch != null) {
                            macchinette = mch.getPiece();
                            // The stacker of the dispensable entry is copied onto the row's
                            // denomination; the withdrawal and transfer tasks send that stacker
                            // with banknotes.
                            d.setStacker(mch.getStacker());
                        }

                        // Aggiungo l'inventario alla view
                        AmicoDenominationView dv = new AmicoDenominationView(mContext, d, d.getPiece(), macchinette);
                        // Touching a row recomputes the totals, clears every highlight, highlights
                        // this row, empties its text, moves the focus to the hidden field and
                        // opens the keypad at this row.
                        dv.setOnTouchListener((view, event) -> {
                            //Azzerao le monete prelevate e controlliamo il prelevabile
                            updateTotaleSelezionati();

                            resetColorEditPrelievo();

                            view.setBackgroundColor(mContext.getColor(R.color.WyGreenClicked));

                            ((AppCompatEditText)view).setText("");

                            // Clearing the row's focus here, and giving it to the hidden field
                            // next, keeps the system keyboard from opening over the keypad.
                            view.clearFocus();

                            // Resetto il focus sulla textEdittext nulla  resetto l'input
                            setFocus();

                            // Faccio comparire il quick action
                            quickActionInput.show(view);

                            // Returning false leaves the touch event to the row's own handling as
                            // well.
                            return false;
                        });

                        // Colours the row by focus: clicked green while focused, the row colour
                        // once the focus leaves.
                        dv.setOnFocusChangeListener((v, hasFocus) -> {
                            if (!hasFocus) {
                                if (((AppCompatEditText) v).getText().toString().isEmpty()) {
                                    ((AppCompatEditText) v).setText("");
                                }
                                // The row colour is applied on every focus loss, whether or not
                                // the text was empty.
                                v.setBackgroundColor(mContext.getColor(R.color.selectRow));
                            } else {
                                v.setBackgroundColor(mContext.getColor(R.color.WyGreenClicked));
                            }
                        });

                        // The row must be added before its tag is set, because the tag is taken
                        // from the list size after the add.
                        denominationViews.add(dv);

                        // IMposto il positions come TAG
                        int position = denominationViews.size() - 1;
                        // This tag is read back by the keypad listener to find the row.
                        denominationViews.get(position).setTag(position);

                        // Add the view to the layout
                        if (d.getValue() >= 500) {
                            // Banknote rows update the banknote counters. The amount is pieces
                            // times value divided by 100; for example, 3 pieces of value 1000 add
                            // 3 × 10.0 = 30.0.
                            llBanconote.addView(denominationViews.get(position));
                            pezziBanconoteNonDisp += denominationViews.get(position).getPieceNotDispensable();
                            pezziBanconoteDisp += denominationViews.get(position).getPieceDispensable();
                            // The inventory piece count is used here, not the dispensable count.
                            totBanconote += denominationViews.get(position).getPieceInventory() * (denominationViews.get(position).getiDenomination().getValue() / 100.0);
                        } else {
                            llMonete.addView(denominationViews.get(position));
                            pezziNulteNonDisp += denominationViews.get(position).getPieceNotDispensable();
                            pezziMoneteDisp += denominationViews.get(position).getPieceDispensable();
                            // Same sum for coins; for example, 4 pieces of value 50 add 4 × 0.5 =
                            // 2.0.
                            totMonete += denominationViews.get(position).getPieceInventory() * (denominationViews.get(position).getiDenomination().getValue() / 100.0);
                        }
                    }
                    // The last argument, the grand total, is the dispensable total plus the case
                    // total from the response, not the sum built in the loop.
                    inventoryDrawerListner.UpdateTotali(pezziBanconoteNonDisp, pezziBanconoteDisp, totBanconote, pezziNulteNonDisp, pezziMoneteDisp, totMonete, result.getTotalDispensabile() + result.getTotalValigia(), pd);
                    break;
                // Result -1 is shown as the drawer being busy, so the user is asked to retry
                // shortly.
                case -1:
                    inventoryDrawerListner.ErrorComunication("Cassetto automatico non disponibile al momento.\nRiprovare fra qualche secondo", false, pd);
                    break;
                // Any other code is shown with the raw error code from the response.
                default:
                    inventoryDrawerListner.ErrorComunication("Errore generico, codice : " + paAmicoResult.getErrorCode(), false, pd);
                    break;
            }
        }
    }

    @Override
    public void RimuoviFondoCassa(InventoryDrawerOperation inventoryDrawerOperation) {

    }

    @Override
    public void RemoveValigia(ValigiaType valigiaType) {

    }

    @Override
    public void TrasferisciValigia(InventoryDrawerOperation inventoryDrawerOperation) {
        TrasferisciRequest request = new TrasferisciRequest(inventoryDrawerOperation);
        request.execute();
    }

    /**
     * Sends the selected banknotes to the drawer as one transfer request; coin rows are ignored
     * even when they have pieces selected.
     */
    private class TrasferisciRequest extends AsyncTask<Void, Double, PagAmicoResultAbstract> {
        private CustomProgressDialog pd;
        private final IDrawerInterface.InventoryDrawerOperation inventoryDrawerOperation;
        private final ArrayList<AmicoDenomination> denominationPrelievoBanconto;

        private final PagAmico cashRegister;
        /**
         * The sum of the selected banknote amounts, rounded to two decimals before it is shown or
         * returned.
         */
        private double totPrelievo = 0.0;

        public TrasferisciRequest(IDrawerInterface.InventoryDrawerOperation inventoryDrawerOperation) {
            this.inventoryDrawerOperation = inventoryDrawerOperation;
            denominationPrelievoBanconto = new ArrayList<>();
            cashRegister = new PagAmico(configuration.getIp(), configuration.getPorta(), PagaAmicoLogger.getInstance(mContext));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new dialog is created for each transfer.
            pd = new CustomProgressDialog(mContext);
            pd.setTitle("Trasferimento banconote");
            pd.setMessage("Calcolo banconote...");
            pd.show();
        }

        @Override
        protected PagAmicoResultAbstract doInBackground(Void... voids) {
            try {
                // The rows are read on the background thread, so their selections are taken as
                // they are when the task starts.
                for (AmicoDenominationView dv : denominationViews) {
                    // Only banknote rows with a selection are sent, each with its value's
                    // denomination, its selected pieces and the stacker copied at inventory time.
                    if (dv.getiDenomination().getValue() >= 500 && dv.getPezziSelezionati() > 0) {
                        denominationPrelievoBanconto.add(new AmicoDenomination(dv.getiDenomination().getDenomination(), dv.getPezziSelezionati(), dv.getiDenomination().getStacker()));
                        // The total adds only the selected amounts of the banknotes that are
                        // sent. It is published only after the transfer call returns.
                        totPrelievo += dv.getTotaleSelezionati();
                    }
                }
                // Rounding half-up to two decimals removes floating error from the sum; for
                // example, 0.1 + 0.2 gives 0.30000000000000004, which becomes 0.3.
                totPrelievo = Precision.round(totPrelievo, 2, BigDecimal.ROUND_HALF_UP);
                PagAmicoResultAbstract ban = null;

                String password = configuration.getPassword();

                // With no banknotes selected, no request is sent and null is returned, which is
                // reported as a missing response.
                if (!denominationPrelievoBanconto.isEmpty()) {
                    ban = cashRegister.trasferisciBanconote(password, denominationPrelievoBanconto);
                }

                // Handed to onProgressUpdate on the UI thread to show the amount in the dialog.
                publishProgress(totPrelievo);

                return ban;
            } catch (Exception e) {
                cashRegister.disconnect();
                DebugLogger.getInstance().writeException(e);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Double... values) {
            // Only the first value is read; each publishProgress call here passes one.
            double value = values[0];
            pd.setMessage("Trasferimento di : " + Utils.decimalFormat(value) + " €");
        }

        @Override
        protected void onPostExecute(PagAmicoResultAbstract pagAmicoResult) {
            // Every row is cleared before the result is examined, so the selection is dropped on
            // success and on failure alike.
            for (AmicoDenominationView dv : denominationViews) {
                dv.resetColor();
                dv.updatePezziPrelievo(0);
            }
            updateTotaleSelezionati();

            // The dialog is closed before the caller is told the outcome.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }

            if (pagAmicoResult != null) {
                switch (pagAmicoResult.getResult()) {
                    case 0:
                        // A success counts only when the response is a PagAmicoResultPrelievo; any
                        // other type with code 0 is reported as an error.
                        if (pagAmicoResult instanceof PagAmicoResultPrelievo) {
                            inventoryDrawerOperation.CompleteComunicatoin(totPrelievo);
                        } else {
                            inventoryDrawerOperation.ErrorComunication("Errore durate la fase di completamento dell'operazione ", false, null);
                        }
                        break;
                    default:
                        // The error text comes from TraduceError using the response's operation
                        // and error code.
                        inventoryDrawerOperation.ErrorComunication("Errore durate la fase di completamento dell'operazione.\n" + TraduceError.erroCodePrelievo(pagAmicoResult.getOperation(), pagAmicoResult.getErrorCode()), false, null);
                        break;
                }

                PagaAmicoLogger.getInstance(mContext).writeLog("TRASFERIMENTO - RESULT : " + pagAmicoResult.getResult() + " : ERROR ? " + pagAmicoResult.getErrorCode());
            } else {
                inventoryDrawerOperation.ErrorComunication("Errore nel recupero della risposta", false, null);
                PagaAmicoLogger.getInstance(mContext).writeLog("TRASFERIMENTO - RESULT : null ");
            }

            // The focus goes back to the hidden field after every outcome.
            setFocus();
        }
    }

    @Override
    public void Prelievo(InventoryDrawerOperation inventoryDrawerOperation) {
        PrelievoRequest request = new PrelievoRequest(inventoryDrawerOperation);
        request.execute();
    }

    /**
     * Dispenses the selected pieces from every row, coins and banknotes, as up to two requests on
     * one PagAmico client.
     */
    private class PrelievoRequest extends AsyncTask<Void, Double, PagAmicoResultAbstract> {
        private CustomProgressDialog pd;
        private final IDrawerInterface.InventoryDrawerOperation inventoryDrawerOperation;
        private final ArrayList<AmicoDenomination> denominationPrelievoBanconto;
        private final ArrayList<AmicoDenomination> denominationPrelievoMonete;

        private final PagAmico cashRegister;
        private double totPrelievo = 0.0;

        public PrelievoRequest(IDrawerInterface.InventoryDrawerOperation inventoryDrawerOperation) {
            this.inventoryDrawerOperation = inventoryDrawerOperation;
            denominationPrelievoBanconto = new ArrayList<>();
            denominationPrelievoMonete = new ArrayList<>();
            cashRegister = new PagAmico(configuration.getIp(), configuration.getPorta(), PagaAmicoLogger.getInstance(mContext));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new CustomProgressDialog(mContext);
            pd.setTitle("Erogazione tagli");
            pd.setMessage("Calcolo tagli...");
            pd.show();
        }

        @Override
        protected PagAmicoResultAbstract doInBackground(Void... voids) {
            try {
                // A row is included only when its selection is above zero; every included row,
                // coin or banknote, adds to the total.
                for (AmicoDenominationView dv : denominationViews) {
                    if (dv.getPezziSelezionati() > 0) {
                        // Banknotes carry their stacker; coins are built with denomination and
                        // pieces only.
                        if (dv.getiDenomination().getValue() >= 500) {
                            denominationPrelievoBanconto.add(new AmicoDenomination(dv.getiDenomination().getDenomination(), dv.getPezziSelezionati(), dv.getiDenomination().getStacker()));
                        } else {
                            // Coin entries use the two-argument constructor, so no stacker is sent
                            // with them.
                            denominationPrelievoMonete.add(new AmicoDenomination(dv.getiDenomination().getDenomination(), dv.getPezziSelezionati()));
                        }

                        totPrelievo += dv.getTotaleSelezionati();
                    }
                }

                // Same two-decimal half-up rounding as the transfer task.
                totPrelievo = Precision.round(totPrelievo, 2, BigDecimal.ROUND_HALF_UP);
                PagAmicoResultAbstract ban = null;
                String password = configuration.getPassword();
                // Unlike the transfer, the amount is shown before any request is sent.
                publishProgress(totPrelievo);

                // Coins are dispensed before banknotes. When both lists are filled, the banknote
                // result replaces the coin result only if the coin dispense succeeded, so a coin
                // failure still reaches onPostExecute. When both lists are empty, no request is
                // sent and null is returned, which is reported as a missing response.
                if (!denominationPrelievoMonete.isEmpty())
                    // Eseguo il prelievo monete
                    ban = cashRegister.prelievoMonete(password, denominationPrelievoMonete);

                // Banknotes are sent whenever any are selected, even if the coin dispense failed.
                if (!denominationPrelievoBanconto.isEmpty()) {
                    // Eseguo il prelievo banconote
                    PagAmicoResultAbstract banconote = cashRegister.prelievoBanconote(password, denominationPrelievoBanconto);

                    banconote.getResult();
                    // A failed coin result is kept; the banknote result replaces it only when the
                    // coin result is missing or 0.
                    if (ban == null || ban.getResult() == 0)
                        ban = banconote;
                }

                // With both requests made and both successful, the banknote result is the one
                // returned.
                return ban;
            } catch (Exception e) {
                cashRegister.disconnect();
                DebugLogger.getInstance().writeException(e);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Double... values) {
            double value = values[0];

            pd.setMessage("Erogazione di : " + Utils.decimalFormat(value) + " €");
        }

        @Override
        protected void onPostExecute(PagAmicoResultAbstract pagAmicoResult) {
            // The selections are cleared on every outcome, as in the transfer task.
            for (AmicoDenominationView dv : denominationViews) {
                dv.resetColor();
                dv.updatePezziPrelievo(0);
            }
            updateTotaleSelezionati();

            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }

            if (pagAmicoResult != null) {
                switch (pagAmicoResult.getResult()) {
                    case 0:
                        // Success also needs a PagAmicoResultPrelievo here; the completed amount
                        // passed on is the rounded total of all selected rows.
                        if (pagAmicoResult instanceof PagAmicoResultPrelievo) {
                            inventoryDrawerOperation.CompleteComunicatoin(totPrelievo);
                        } else {
                            inventoryDrawerOperation.ErrorComunication("Errore durate la fase di completamento dell'operazione ", false, null);
                        }
                        break;
                    default:
                        // Error text for the withdrawal comes from the same TraduceError mapping
                        // as the transfer.
                        inventoryDrawerOperation.ErrorComunication("Errore durate la fase di completamento dell'operazione.\n" + TraduceError.erroCodePrelievo(pagAmicoResult.getOperation(), pagAmicoResult.getErrorCode()), false, null);
                        break;
                }

                PagaAmicoLogger.getInstance(mContext).writeLog("PRELIEVO - RESULT : " + pagAmicoResult.getResult() + " : ERROR ? " + pagAmicoResult.getErrorCode());
            } else {
                inventoryDrawerOperation.ErrorComunication("Errore nel recupero della risposta", false, null);
                PagaAmicoLogger.getInstance(mContext).writeLog("PRELIEVO - RESULT : null ");
            }

            setFocus();
        }
    }

    /**
     * Offers banknotes or coins for either a deposit, when type is "VERS", or otherwise a float
     * load. Each choice starts one OperationInsertWorker with its code, and Annulla cancels
     * through the listener.
     */
    @Override
    public void Versamento(String type, InventoryDrawerOperation inventoryDrawerOperation) {
        ConfirmDialog dialog;

        // Only the exact string "VERS" selects a deposit; every other value, null excepted, leads
        // to the float dialog.
        if (type.equals("VERS")) {
            dialog = new ConfirmDialog(mContext, "Versamento", "Con quale procedura voi procedere ?");
            // Deposit codes: "RB" for banknotes and "RM" for coins.
            dialog.setNegativeButton("Banconote", view -> new OperationInsertWorker(inventoryDrawerOperation, "RB").execute(), R.drawable.selector_primary_button);
            dialog.setCancelButton("Monete", view -> new OperationInsertWorker(inventoryDrawerOperation, "RM").execute(), R.drawable.selector_primary_button);
        } else {
            // Float codes: "R2" for banknotes and "R3" for coins.
            dialog = new ConfirmDialog(mContext, "Fondo cassa", "Con quale procedura voi procedere ?");
            dialog.setNegativeButton("Banconote", view -> new OperationInsertWorker(inventoryDrawerOperation, "R2").execute(), R.drawable.selector_primary_button);
            dialog.setCancelButton("Monete", view -> new OperationInsertWorker(inventoryDrawerOperation, "R3").execute(), R.drawable.selector_primary_button);
        }

        // Cancelling sends no request to the drawer.
        dialog.setPositiveButton("Annulla", view -> inventoryDrawerOperation.CancelComunication("Operazione cancellata"), R.drawable.selector_secondary_button);

        dialog.show();
    }

    /**
     * Starts an insertion on the drawer and, on success, keeps its dialog open with a button that
     * finishes it. The same PagAmico client and dialog are passed to TerminateOperationRequest, so
     * the finish call goes through the client that started the insertion.
     */
    private class OperationInsertWorker extends AsyncTask<Void, Void, String> {
        private final PagAmico cashAmico;
        private final IDrawerInterface.InventoryDrawerOperation inventoryDrawerTrasnferValigia;
        private ProgressDialogCassetto pdc;
        private final String operation;

        public OperationInsertWorker(IDrawerInterface.InventoryDrawerOperation inventoryDrawerTrasnferValigia, String operationInsert) {
            this.inventoryDrawerTrasnferValigia = inventoryDrawerTrasnferValigia;
            this.operation = operationInsert;
            // This client is created once per insertion and is shared with the finish request.
            this.cashAmico = new PagAmico(configuration.getIp(),configuration.getPorta(), PagaAmicoLogger.getInstance(mContext));
        }

        @Override
        protected void onPreExecute() {
            // The dialog is not dismissed on success; it stays open until the finish request
            // closes it.
            pdc = new ProgressDialogCassetto(mContext);
            pdc.setMessage("Invio richiesta...");
            pdc.setTitle("Inserimento monete/banconote");
            pdc.show();
        }

        @Override
        protected void onPostExecute(String s) {
            // A failed start closes the dialog and reports an error; no finish button is offered.
            if (s == null) {
                if (pdc.isShowing()) {
                    pdc.dismiss();
                }
                inventoryDrawerTrasnferValigia.ErrorComunication("Errore nel recupero della risposta", false, null);
                return;
            }

            // Clicking the button sends the finish request on the thread-pool executor instead of
            // AsyncTask's default serial executor, so it does not queue behind other serial tasks.
            pdc.setBtOperation1("Fine operazione", v -> { new TerminateOperationRequest(pdc, cashAmico, inventoryDrawerTrasnferValigia).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); });
            // The text shows which kind of money to insert: "banconote" for RB and R2, "monete"
            // otherwise.
            pdc.setMessage("Inserire " + s + ".\nAppena effettuata l'operazione di inserimento cliccare su 'Fine operazione'");
        }

        @Override
        protected String doInBackground(Void... voids) {
            // If the start call throws, null is returned and onPostExecute reports an error
            // instead of asking the user to insert.
            String message = "";
            try {
                // Each code calls one start method and sets the word shown to the user; the
                // message is set only on the paths that reach the break without an exception.
                switch (operation) {
                    case "RB":
                        cashAmico.versamentoBanconote();
                        message = "banconote";
                        break;
                    // For R2 the message is set before the call, but an exception still returns
                    // null, so the message is not used.
                    case "R2":
                        message = "banconote";
                        cashAmico.fondoBanconote();
                        break;
                    case "R3":
                        cashAmico.fondoMonete();
                        message = "monete";
                        break;
                    default:
                        // "RM" e qualsiasi altro codice: versamento monete
                        cashAmico.versamentoMonete();
                        message = "monete";
                        break;
                }
            }catch (Exception e) {
                // The client is disconnected on failure, so no finish request is offered for it.
                cashAmico.disconnect();
                DebugLogger.getInstance().writeException(e);
                return null;
            }

            return message;
        }
    }

    /**
     * Ends an insertion started by OperationInsertWorker with completaInserimento and reports the
     * amount the drawer counted.
     */
    private class TerminateOperationRequest extends AsyncTask<Void, Void, PagAmicoResultAbstract> {
        private ProgressDialogCassetto pdc;
        private final InventoryDrawerOperation inventoryDrawerTrasnferValigia;
        private final PagAmico cashAmico;

        /**
         * The dialog and client come from the start step; the dialog is replaced only when null is
         * passed.
         */
        public TerminateOperationRequest(ProgressDialogCassetto pdc, PagAmico cashAmico, InventoryDrawerOperation inventoryDrawerTrasnferValigia) {
            this.pdc = pdc;
            this.inventoryDrawerTrasnferValigia = inventoryDrawerTrasnferValigia;
            this.cashAmico = cashAmico;
        }

        @Override
        protected void onPreExecute() {
            // Only a null dialog is replaced by a new one; the dialog from the start step is
            // otherwise reused.
            if (pdc == null) {
                pdc = new ProgressDialogCassetto(mContext);
            }

            // The text and title are set before show, so a new dialog opens with them.
            pdc.setMessage("Calcolo monete in corso...");
            pdc.setTitle("Inserimento monete/banconote");

            if (pdc != null && !pdc.isShowing()) {
                pdc.show();
            }
        }

        @Override
        protected void onPostExecute(PagAmicoResultAbstract pagAmicoResult) {
            // The dialog is closed before the outcome is reported, whether the call succeeded or
            // not.
            if (pdc != null && pdc.isShowing()) {
                pdc.dismiss();
            }

            if (pagAmicoResult != null) {
                switch (pagAmicoResult.getResult()) {
                    case 0:
                        // Success needs code 0 and a PagAmicoResultVersamento; the amount reported
                        // is its inserted amount.
                        if (pagAmicoResult instanceof PagAmicoResultVersamento) {
                            PagAmicoResultVersamento r = (PagAmicoResultVersamento) pagAmicoResult;
                            inventoryDrawerTrasnferValigia.CompleteComunicatoin(r.getAmountInserted());
                        } else {
                            inventoryDrawerTrasnferValigia.ErrorComunication("Errore durate la fase di completamento dell'operazione ", false, null);
                        }
                        break;
                    default:
                        // Unlike the dispense tasks, non-zero codes are not passed through
                        // TraduceError; one fixed message is shown.
                        inventoryDrawerTrasnferValigia.ErrorComunication("Errore durate la fase di completamento dell'operazione ", false, null);
                        break;
                }

                // Only the error code is logged, not the result code.
                PagaAmicoLogger.getInstance(mContext).writeLog("Operazione - RESULT : " + pagAmicoResult.getErrorCode());
            } else {
                inventoryDrawerTrasnferValigia.ErrorComunication("Errore nel recupero della risposta", false, null);
                PagaAmicoLogger.getInstance(mContext).writeLog("Operazione- RESULT : null ");
            }
        }

        @Override
        protected PagAmicoResultAbstract doInBackground(Void... voids) {
            try {
                // Any exception disconnects the shared client and leads to a null result, which is
                // reported as a missing response.
                return cashAmico.completaInserimento();
            }catch (Exception e) {
                cashAmico.disconnect();
                DebugLogger.getInstance().writeException(e);
            }
           return null;
        }
    }

    /**
     * Picks one task per operation type: empty the case, empty the banknote stacker, or prepare
     * the float. A type not listed starts nothing and calls no listener.
     */
    @Override
    public void GenericoOperation(InventoryDrawerOperation inventoryDrawerOperation, GenercicOperation type) {
        switch (type) {
            case SVUOTAVALIGIA:
                AzzeraValigiaRequest azzeraValigiaRequest = new AzzeraValigiaRequest(inventoryDrawerOperation);
                azzeraValigiaRequest.execute();
                break;
            case AZZERASTACKER:
                AzzeraBanconoteStacker azzeraBanconoteStacker = new AzzeraBanconoteStacker(inventoryDrawerOperation);
                azzeraBanconoteStacker.execute();
                break;
            case PREDISPONIFONDO:
                PredisponiFondoCassa predisponiFondoCassa = new PredisponiFondoCassa(inventoryDrawerOperation);
                predisponiFondoCassa.execute();
                break;
        }
    }

    /**
     * Asks the drawer to empty its banknote case, sending the configured password.
     */
    private class AzzeraValigiaRequest extends AsyncTask<Void, Double, PagAmicoResultAbstract> {
        private CustomProgressDialog pd;
        private final IDrawerInterface.InventoryDrawerOperation inventoryDrawerOperation;
        private final PagAmico cashRegister;

        public AzzeraValigiaRequest(IDrawerInterface.InventoryDrawerOperation inventoryDrawerOperation) {
            this.inventoryDrawerOperation = inventoryDrawerOperation;
            cashRegister = new PagAmico(configuration.getIp(), configuration.getPorta(), PagaAmicoLogger.getInstance(mContext));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new CustomProgressDialog(mContext);
            pd.setTitle("Attendere");
            pd.setMessage("Invio richiesta azzeramento valigia...");
            pd.show();
        }

        @Override
        protected PagAmicoResultAbstract doInBackground(Void... voids) {
            try {
                // Any exception disconnects, is logged and leads to null, reported as a missing
                // response.
                return cashRegister.azzerraCassettoBanconote(configuration.getPassword());
            } catch (Exception e) {
                cashRegister.disconnect();
                DebugLogger.getInstance().writeException(e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(PagAmicoResultAbstract pagAmicoResult) {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }

            if (pagAmicoResult != null) {
                switch (pagAmicoResult.getResult()) {
                    case 0:
                        // Success needs code 0 and a PagAmicoResultGeneric; no amount is involved,
                        // so 0.0 is reported.
                        if (pagAmicoResult instanceof PagAmicoResultGeneric) {
                            inventoryDrawerOperation.CompleteComunicatoin(0.0);
                        } else {
                            inventoryDrawerOperation.ErrorComunication("Errore durate la fase di completamento dell'operazione ", false, null);
                        }
                        break;
                    default:
                        inventoryDrawerOperation.ErrorComunication("Errore durate la fase di completamento dell'operazione.\n" + TraduceError.erroCodePrelievo(pagAmicoResult.getOperation(), pagAmicoResult.getErrorCode()), false, null);
                        break;
                }

                PagaAmicoLogger.getInstance(mContext).writeLog("AZZERO CASSETTO VALIGIA - RESULT : " + pagAmicoResult.getResult() + " : ERROR ? " + pagAmicoResult.getErrorCode());
            } else {
                inventoryDrawerOperation.ErrorComunication("Errore nel recupero della risposta", false, null);
                PagaAmicoLogger.getInstance(mContext).writeLog("AZZERO CASSETTO VALIGIA - RESULT : null ");
            }

            setFocus();
        }
    }

    /**
     * Asks the drawer to empty its banknote stacker; it follows the same steps and outcomes as the
     * case-emptying task.
     */
    private class AzzeraBanconoteStacker extends AsyncTask<Void, Double, PagAmicoResultAbstract> {
        private CustomProgressDialog pd;
        private final IDrawerInterface.InventoryDrawerOperation inventoryDrawerOperation;
        private final PagAmico cashRegister;

        public AzzeraBanconoteStacker(IDrawerInterface.InventoryDrawerOperation inventoryDrawerOperation) {
            this.inventoryDrawerOperation = inventoryDrawerOperation;
            cashRegister = new PagAmico(configuration.getIp(), configuration.getPorta(), PagaAmicoLogger.getInstance(mContext));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new CustomProgressDialog(mContext);
            pd.setTitle("Attendere");
            pd.setMessage("Invio richiesta azzeramento stacker...");
            pd.show();
        }

        @Override
        protected PagAmicoResultAbstract doInBackground(Void... voids) {
            try {
                // The configured password is sent with the request.
                return cashRegister.azzerraBanconoteStacker(configuration.getPassword());
            } catch (Exception e) {
                cashRegister.disconnect();
                DebugLogger.getInstance().writeException(e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(PagAmicoResultAbstract pagAmicoResult) {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }

            if (pagAmicoResult != null) {
                switch (pagAmicoResult.getResult()) {
                    case 0:
                        // As with the case-emptying task, success is reported with an amount of
                        // 0.0.
                        if (pagAmicoResult instanceof PagAmicoResultGeneric) {
                            inventoryDrawerOperation.CompleteComunicatoin(0.0);
                        } else {
                            inventoryDrawerOperation.ErrorComunication("Errore durate la fase di completamento dell'operazione ", false, null);
                        }
                        break;
                    default:
                        inventoryDrawerOperation.ErrorComunication("Errore durate la fase di completamento dell'operazione.\n" + TraduceError.erroCodePrelievo(pagAmicoResult.getOperation(), pagAmicoResult.getErrorCode()), false, null);
                        break;
                }

                PagaAmicoLogger.getInstance(mContext).writeLog("AZZERA BANCONOTE - RESULT : " + pagAmicoResult.getResult() + " : ERROR ? " + pagAmicoResult.getErrorCode());
            } else {
                inventoryDrawerOperation.ErrorComunication("Errore nel recupero della risposta", false, null);
                PagaAmicoLogger.getInstance(mContext).writeLog("AZZERA BANCONOTE - RESULT : null ");
            }

            setFocus();
        }
    }

    /**
     * Asks the drawer to update its float, with the same dialog, error and focus handling as the
     * other generic tasks.
     */
    private class PredisponiFondoCassa extends AsyncTask<Void, Double, PagAmicoResultAbstract> {
        private CustomProgressDialog pd;
        private final IDrawerInterface.InventoryDrawerOperation inventoryDrawerOperation;
        private final PagAmico cashRegister;

        public PredisponiFondoCassa(IDrawerInterface.InventoryDrawerOperation inventoryDrawerOperation) {
            this.inventoryDrawerOperation = inventoryDrawerOperation;
            cashRegister = new PagAmico(configuration.getIp(), configuration.getPorta(), PagaAmicoLogger.getInstance(mContext));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new CustomProgressDialog(mContext);
            pd.setTitle("Attendere");
            pd.setMessage("Aggiornamento fondo cassa...");
            pd.show();
        }

        @Override
        protected PagAmicoResultAbstract doInBackground(Void... voids) {
            try {
                // The configured password is sent with the request; any exception leads to null.
                return cashRegister.aggiornaFondoCassa(configuration.getPassword());
            } catch (Exception e) {
                cashRegister.disconnect();
                DebugLogger.getInstance().writeException(e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(PagAmicoResultAbstract pagAmicoResult) {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }

            if (pagAmicoResult != null) {
                switch (pagAmicoResult.getResult()) {
                    case 0:
                        // Success requires a PagAmicoResultGeneric and reports an amount of 0.0.
                        if (pagAmicoResult instanceof PagAmicoResultGeneric) {
                            inventoryDrawerOperation.CompleteComunicatoin(0.0);
                        } else {
                            inventoryDrawerOperation.ErrorComunication("Errore durate la fase di completamento dell'operazione ", false, null);
                        }
                        break;
                    default:
                        inventoryDrawerOperation.ErrorComunication("Errore durate la fase di completamento dell'operazione.\n" + TraduceError.erroCodePrelievo(pagAmicoResult.getOperation(), pagAmicoResult.getErrorCode()), false, null);
                        break;
                }

                PagaAmicoLogger.getInstance(mContext).writeLog("AGGIORNA FONDO CASSA - RESULT : " + pagAmicoResult.getResult() + " : ERROR ? " + pagAmicoResult.getErrorCode());
            } else {
                inventoryDrawerOperation.ErrorComunication("Errore nel recupero della risposta", false, null);
                PagaAmicoLogger.getInstance(mContext).writeLog("AGGIORNA FONDO CASSA - RESULT : null ");
            }

            setFocus();
        }
    }

    /**
     * Builds two lists for printing from the stored inventory response, so it must be called only
     * after AggiornaInventario has stored a response in result.
     */
    @Override
    public void StampaInventario(InventoryDrawerStampa inventoryDrawerStampa) {
        // One entry per non-dispensable denomination, holding its non-dispensable and dispensable
        // pieces combined.
        ArrayList<ItemDenominationStampa> denominationStampas = new ArrayList<>();
        // One "CA" entry per denomination that also has dispensable pieces, holding only those
        // pieces.
        ArrayList<ItemDenominationStampa> denominationStampasCa = new ArrayList<>();

        for (AmicoDenomination notDisponibili : result.getNonDispensabili()) {
            // Values below 500 are marked "OF" and values at 500 or above "VA".
            String valigetta = notDisponibili.getValue() < 500 ? "OF" : "VA";

            AmicoDenomination found = null;
            // Matches by the denomination's value; the first match is kept.
            for (AmicoDenomination dis : result.getDispensabili()) {
                if (dis.getDenomination().getValue() == notDisponibili.getDenomination().getValue()) {
                    found = dis;
                    break;
                }
            }

            // Starts from the non-dispensable pieces, and the dispensable pieces are added when a
            // match exists.
            int totBanconote = notDisponibili.getPiece();

            if (found != null) {
                // For example, value 1000 with 4 non-dispensable and 6 dispensable pieces gives a
                // "CA" entry of 6 here and a "VA" entry of 10 below.
                denominationStampasCa.add(new ItemDenominationStampa(found.getValue(), found.getPiece(), "CA"));
                totBanconote += found.getPiece();
            }

            // A denomination with no dispensable match is still listed, with only its
            // non-dispensable pieces.
            denominationStampas.add(new ItemDenominationStampa(notDisponibili.getValue(), totBanconote, valigetta));
        }

        // The main list is sorted by value, highest first; the "CA" list keeps the order of the
        // loop.
        Collections.sort(denominationStampas, (lhs, rhs) -> Double.compare(rhs.getValue(), lhs.getValue()));

        // Both lists are handed back on the calling thread, since no task is involved.
        inventoryDrawerStampa.AfertCalucalteInventory(denominationStampas, denominationStampasCa);
    }
}
