/*
 * Shows the automatic cash drawer's inventory as one editable row per denomination, split into a
 * banknote list and a coin list, and lets the user pick pieces to withdraw or transfer. A refresh
 * either opens a session first (OpenSession) or goes straight to RequestInvetoryDrawer, which
 * rebuilds denominationViews and reports totals to the listener. Picks made through the calculator
 * popup are summed by updateTotaleSelezionati and passed to the InventoryDrawerUpdate callback.
 * The transfer, withdrawal and removal tasks occupy the device, send one collect or cash-out
 * request, release it, and turn the result code into a message or a completion call. These tasks
 * read denominationViews and configuration, so onCreateView and a successful refresh must have run
 * first.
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

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;

import it.brasabex.gloryandroidmodule.GloryCashRegister;
import it.brasabex.gloryandroidmodule.glorycashregister.denomination.Denomination;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryCashOutRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryCollectRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryInventoryRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryOccupyRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryOpenSessionRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryReleaseRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryStatusRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryCashOutResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryCollectResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryInventoryResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryOccupyResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryOpenSessionResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryResponse;
import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.ValigiaType;
import it.obvedor.wycash.gui.cassetto.GloryDenominationView;
import it.obvedor.wycash.interfaces.drawer.IDrawerInterface;
import it.obvedor.wycash.loggers.drawers.GloryLogger;
import it.obvedor.wycash.models.ItemDenominationStampa;
import it.obvedor.wycash.models.drawer.GloryConfiguration;
import it.obvedor.wycash.models.modelli.ModelloCassetto;
import it.obvedor.wycash.quickaction3d.QuickActionCalculator;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.workers.drawer.glory.CloseSessionGlory;
import it.obvedor.wycash.workers.drawer.glory.GloryInsertCoinStart;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.math.BigDecimal;

import javax.xml.transform.TransformerException;

/**
 * Fragment state is shared by the tab and its inner AsyncTasks: the UI-thread callbacks write
 * denominationViews and gloryInventoryResponse, and doInBackground in CollectValigia and
 * PrelievoRequest reads the rows from the worker thread.
 */
public class DITabGlory extends Fragment implements IDrawerInterface {
    /**
     * Set by AfterClickDenominatio and null until then; while null, updateTotaleSelezionati
     * computes its sums but passes them to no one.
     */
    private IDrawerInterface.InventoryDrawerUpdate inventoryDrawerUpdate;
    /**
     * Hidden focus sink: setFocus empties it, sets TYPE_NULL so no keyboard opens, and moves focus
     * to it so no denomination row stays focused.
     */
    private AppCompatEditText lossFocus;
    /**
     * Rows whose device id is 1 go into llBanconote and all other rows into llMonete; both are
     * emptied on each successful refresh.
     */
    private LinearLayout llBanconote, llMonete;
    /**
     * Selects which list counts toward the suitcase amount on a refresh; once a positive amount
     * has been reported it is set to NESSUNA, so later refreshes add nothing.
     */
    private ValigiaType valigiaType;
    /**
     * Each row's position in this list is stored as its view tag, and the calculator listener uses
     * that tag to find the row, so the list and the tags must be rebuilt together.
     */
    private ArrayList<GloryDenominationView> denominationViews;
    private final Context mContext;
    /**
     * Last inventory reply, stored on every non-null reply whatever its result; StampaInventario
     * reads it and needs at least one refresh first.
     */
    private GloryInventoryResponse gloryInventoryResponse;
    /**
     * Null only for the no-argument constructor; otherwise it supplies the device IP, the session
     * credentials and the drawer model that the tasks read.
     */
    private final GloryConfiguration configuration;

    /**
     * Dismissing the calculator popup, including the dismiss from action 12, clears every row's
     * highlight and pulls focus away from the rows.
     */
    private QuickAction.OnDismissListener quickActionDismissListner = () -> {
        resetColorEditPrelievo();
        setFocus();
    };

    /**
     * Used only by the system when it rebuilds the screen: such a tab has none of its data and
     * removes itself, so the screen's new tab takes its place.
     */
    public DITabGlory() {
        this(null, null, null);
    }

    /**
     * Context, suitcase type and configuration are kept in fields and used later by the tasks;
     * nothing is contacted here.
     */
    public DITabGlory(Context context, ValigiaType valigiaType, GloryConfiguration cfg) {
        this.mContext = context;
        this.valigiaType = valigiaType;
        this.configuration = cfg;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (configuration == null)
            getParentFragmentManager().beginTransaction().remove(this).commit();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // The layout's llSoldi1 and llSoldi2 containers become the banknote and coin lists that
        // the refresh fills.
        final View view = inflater.inflate(R.layout.fg_drawer_inventory, container, false);
        lossFocus = view.findViewById(R.id.lossFocus);
        llBanconote = view.findViewById(R.id.llSoldi1);
        llMonete = view.findViewById(R.id.llSoldi2);
        denominationViews = new ArrayList<>();
        // The popup is built once per view creation. quickActionClickListener is a field
        // initializer, so it is already set by the time it is attached here.
        quickActionInput = new QuickActionCalculator(mContext);
        quickActionInput.setOnActionItemClickListener(quickActionClickListener);
        quickActionInput.setOnDismissListener(quickActionDismissListner);
        return view;
    }

    @Override
    public void PredisponePrelievo(boolean b) {
        for (GloryDenominationView denominationView : denominationViews) {
            denominationView.updatePezziPrelievo(b ? denominationView.getPieceDispensable() : 0);
        }
        updateTotaleSelezionati();
    }

    @Override
    public void GenericoOperation(InventoryDrawerOperation listner, GenercicOperation genericiOperation) {

    }

    private QuickActionCalculator quickActionInput;
    /**
     * The popup is anchored on a row whose tag holds its index. Action 12 closes the popup, 13
     * clears the row, and any other id is taken as a typed digit: with 1 selected, pressing 2 asks
     * for 12 pieces.
     */
    private QuickAction.OnActionItemClickListener quickActionClickListener = new QuickAction.OnActionItemClickListener() {
        @Override
        public void onItemClick(QuickAction source, int pos, int actionId) {
            // Needs the Integer tag set during the refresh; an anchor without a tag would fail on
            // this cast.
            final GloryDenominationView parent = denominationViews.get((int) source.getAnchorView().getTag());
            // Read before any change, so the close action can tell whether the row had a selection
            // worth keeping highlighted.
            int previuosVal = parent.getPezziSelezionati();
            setFocus();
            switch (actionId) {
                // Closing keeps the count; the highlight is reset only when the row had pieces
                // selected, and the dismiss listener then resets every row anyway.
                case 12: { // return
                    source.dismiss();
                    if (previuosVal > 0) {
                        parent.resetColor();
                    }
                }
                break;
                // Clears the row's selection and colour; other rows keep their counts.
                case 13: { // remove
                    parent.updatePezziPrelievo(0);
                    parent.resetColor();
                }
                break;
                // The action id is the digit itself; updatePezziInsert caps the result at the
                // row's dispensable pieces.
                default: {
                    updatePezziInsert(parent, actionId);
                }
            }
            // Every action ends with a totals update, so the callback always sees the state after
            // the change.
            updateTotaleSelezionati();
        }
    };

    @Override
    public void AggiornaInventario(CustomProgressDialog progressDialog, IDrawerInterface.InventoryDrawerListner inventoryDrawerListner, boolean needOpen) {
        if (needOpen)
            new OpenSession(progressDialog, inventoryDrawerListner).execute();
        else
            new RequestInvetoryDrawer(progressDialog, inventoryDrawerListner).execute();

    }

    @Override
    public void AggiornaFocus() {
        setFocus();
    }

    @Override
    public void RemoveValigia(ValigiaType valigiaType) {
        this.valigiaType = valigiaType;
    }

    /**
     * Sums the selected pieces and amounts, using value 500 as the split: values of 500 and up
     * count as banknotes and lower values as coins. For example, 3 pieces at 2000 and 5 at 200
     * give 3 banknote pieces and 5 coin pieces, with each amount taken from getTotaleSelezionati.
     */
    private void updateTotaleSelezionati() {
        Collection<GloryDenominationView> filtered = Collections2.filter(denominationViews, input -> input.getiDenomination().getValue() >= 500);
        double totalePrelievoBanconote = 0;
        int pezziBanconote = 0;
        for (GloryDenominationView singleView : filtered) {
            // Rows with no pieces selected are skipped, so an empty selection reports zeros.
            if (singleView.getPezziSelezionati() > 0) {
                pezziBanconote += singleView.getPezziSelezionati();
                totalePrelievoBanconote += singleView.getTotaleSelezionati();
            }
        }
        filtered = Collections2.filter(denominationViews, input -> input.getiDenomination().getValue() < 500);
        double totalePrelievoMonete = 0;
        int pezziMonete = 0;
        for (GloryDenominationView singleView : filtered) {
            if (singleView.getPezziSelezionati() > 0) {
                pezziMonete += singleView.getPezziSelezionati();
                totalePrelievoMonete += singleView.getTotaleSelezionati();
            }
        }
        // With no callback registered, the sums are computed and then dropped.
        if (inventoryDrawerUpdate != null)
            inventoryDrawerUpdate.UpdateDenomination(totalePrelievoBanconote, totalePrelievoMonete, pezziBanconote, pezziMonete);
    }

    @Override
    public void AfterClickDenominatio(IDrawerInterface.InventoryDrawerUpdate inventoryDrawerUpdate) {
        this.inventoryDrawerUpdate = inventoryDrawerUpdate;
    }

    /**
     * Sends a status request, waits two seconds, then asks for the full inventory. A reply with
     * result 0 rebuilds the rows and totals, and a reply with result 11 starts the same task
     * again.
     */
    private class RequestInvetoryDrawer extends AsyncTask<Void, Void, GloryInventoryResponse> {
        private CustomProgressDialog pd;
        private GloryCashRegister cash;
        private final IDrawerInterface.InventoryDrawerListner inventoryDrawerListner;

        public RequestInvetoryDrawer(CustomProgressDialog pd, IDrawerInterface.InventoryDrawerListner inventoryDrawerListner) {
            this.pd = pd;
            this.inventoryDrawerListner = inventoryDrawerListner;
        }

        @Override
        protected void onPreExecute() {
            // A dialog handed over by OpenSession is reused, so the whole open-and-read chain
            // shows one dialog.
            if (pd == null)
                pd = new CustomProgressDialog(mContext);
            pd.setTitle(mContext.getResources().getString(R.string.waiting));
            pd.setMessage("Lettura inventario in corso");
            if (!pd.isShowing())
                pd.show();
            // The client is looked up by the configured IP on the UI thread and then used in
            // doInBackground; this needs a non-null configuration.
            cash = GloryCashRegister.getIstance(configuration.getIp());
        }

        @Override
        protected GloryInventoryResponse doInBackground(Void... voids) {
            try {
                // The status reply is only logged; its result has no effect on the inventory
                // request that follows.
                GloryStatusRequest statusRequest = new GloryStatusRequest(Utils.getDeviceId(mContext), 1, 1);
                GloryLogger.getInstance(mContext).writeLog("GLORY REQUEST : " + statusRequest.getBodySoap());
                GloryResponse response = cash.sendData(statusRequest);
                if (response != null) {
                    GloryLogger.getInstance(mContext).writeLog("GLORY RESPONSE : " + response.getFullResponse());
                } else {
                    GloryLogger.getInstance(mContext).writeLog("GLORY RESPONSE : null");
                }
                // Two-second pause between the status request and the inventory request.
                Thread.sleep(2000);
                final GloryInventoryRequest gloryInventoryRequest = new GloryInventoryRequest(Utils.getDeviceId(mContext), GloryInventoryRequest.OPTION_ALL);
                GloryLogger.getInstance(mContext).writeLog("GLORY REQUEST : " + gloryInventoryRequest.getBodySoap());
                // The reply is cast to the inventory type; a null reply passes through as null to
                // onPostExecute.
                return (GloryInventoryResponse) cash.sendData(gloryInventoryRequest);
            } catch (TransformerException | InterruptedException e) {
                DebugLogger.getInstance().writeException(e);
            }
            // Reached when a transform or interrupt exception was caught; onPostExecute treats it
            // like a missing reply.
            return null;
        }

        @Override
        protected void onPostExecute(GloryInventoryResponse responseInventory) {
            // A missing reply gives an error with no retry offer; the dialog is handed to the
            // listener.
            if (responseInventory == null) {
                GloryLogger.getInstance(mContext).writeLog("GLORY RESPONSE : null");
                inventoryDrawerListner.ErrorComunication("Errore nella risposta", false, pd);
                return;
            }
            // Stored before the result is checked, so a failed reply also replaces the inventory
            // that StampaInventario prints.
            gloryInventoryResponse = responseInventory;
            GloryLogger.getInstance(mContext).writeLog("GLORY RESPONSE : " + gloryInventoryResponse.getFullResponse());
            switch (gloryInventoryResponse.getResult()) {
                // Results 17 and 3 both give the busy message, with the retry flag set to true.
                case 17:
                case 3:
                    inventoryDrawerListner.ErrorComunication("Cassetto occupato.Vuoi riprovare?", true, pd);
                    break;
                case 5:
                    inventoryDrawerListner.ErrorComunication("Cassetto automatico non disponibile al momento.\nRiprovare fra qualche secondo", false, pd);
                    break;
                // Starts another read with the same dialog and listener; each further reply of 11
                // starts one more.
                case 11:
                    new RequestInvetoryDrawer(pd, inventoryDrawerListner).execute();
                    break;
                case 20:
                case 21:
                case 22:
                    // This is the only case that closes the dialog here before calling the
                    // listener; the other cases leave it to the listener.
                    if (pd != null && pd.isShowing())
                        pd.dismiss();
                    inventoryDrawerListner.ErrorComunication("Sessione Corrotta.\nRiavviare l'applicazione e riprovare", false, pd);
                    break;
                case 0:

                    // Old rows are dropped and both layouts cleared. Calling
                    // updateTotaleSelezionati on the empty list reports zero totals before the new
                    // rows exist.
                    denominationViews = new ArrayList<>();
                    llMonete.removeAllViews();
                    llBanconote.removeAllViews();
                    updateTotaleSelezionati();
                    // Sorts the reply's own list in place, largest value first: 5000, 200, 1000
                    // becomes 5000, 1000, 200. StampaInventario later sees this order.
                    Collections.sort(gloryInventoryResponse.getDeviceInvetoryDenominations(), (o1, o2) -> (o2.getValue() - o1.getValue()));
                    int totalePezziBanconote = 0;
                    int totalePezziMonete = 0;
                    int piecesDispensableBanconote = 0;
                    int piecesDispensaleMonete = 0;
                    double totaleValigia = 0;
                    double totaleInventarioBanconote = 0;
                    double totaleInventarioMonete = 0;

                    for (Denomination denomination : gloryInventoryResponse.getDeviceInvetoryDenominations()) {
                        // Finds the dispensable entry with the same value, taking the first match
                        // or null.
                        Denomination dispensable = Iterables.find(gloryInventoryResponse.getDispensableInvetoryDenominations(), input -> (input.getValue() == denomination.getValue()), null);
                        int pieceDispesbable = 0;
                        int status = denomination.getStatus();
                        // With a match, that entry's piece count and status win; without one, the
                        // row shows 0 dispensable pieces and the device entry's status.
                        if (dispensable != null) {
                            pieceDispesbable = dispensable.getPiece();
                            status = dispensable.getStatus();
                        }
                        GloryDenominationView v = new GloryDenominationView(mContext, denomination.getDenomination(), status, denomination.getPiece(), pieceDispesbable);
                        // Touching a row clears all highlights, marks this row, empties its text
                        // and pulls focus to the hidden field before the popup opens on the row.
                        // Returning false leaves the touch event unconsumed.
                        v.setOnTouchListener((inputView, event) -> {
                            updateTotaleSelezionati();
                            resetColorEditPrelievo();
                            inputView.setBackgroundColor(mContext.getColor(R.color.WyGreenClicked));
                            ((AppCompatEditText) inputView).setText("");
                            inputView.clearFocus();
                            setFocus();
                            quickActionInput.show(inputView);
                            return false;
                        });
                        // A focused row is shown in the clicked colour and an unfocused one in the
                        // row colour.
                        v.setOnFocusChangeListener((inputView, hasFocus) -> {
                            if (!hasFocus) {
                                AppCompatEditText editText = (AppCompatEditText) inputView;
                                if (editText.getText().toString().isEmpty()) {
                                    editText.setText("");
                                }
                                inputView.setBackgroundColor(mContext.getColor(R.color.selectRow));
                            } else {
                                inputView.setBackgroundColor(mContext.getColor(R.color.WyGreenClicked));
                            }
                        });
                        denominationViews.add(v);
                        // The tag equals the row's index, which the popup listener casts back to
                        // find the row.
                        int currentIndex = denominationViews.size() - 1;
                        denominationViews.get(currentIndex).setTag(currentIndex);
                        // Device id 1 places the row in the banknote list; any other id places it
                        // in the coin list.
                        if (denomination.getDeviceID() == 1) {
                            llBanconote.addView(denominationViews.get(currentIndex));
                            // Only rows of the current suitcase type add to the suitcase amount,
                            // as undispensable pieces × value/100. With BANCONOTE set, 4 such
                            // pieces at value 1000 add 40.0.
                            totaleValigia += valigiaType.equals(ValigiaType.BANCONOTE) ? denominationViews.get(currentIndex).getPieceNotDispensable() * (denominationViews.get(currentIndex).getiDenomination().getValue() / 100.0) : 0;
                            totalePezziBanconote += denominationViews.get(currentIndex).getPieceNotDispensable();
                            piecesDispensableBanconote += denominationViews.get(currentIndex).getPieceDispensable();
                            // Inventory amount is all pieces × value/100: for example, 7 pieces at
                            // 500 give 35.0.
                            totaleInventarioBanconote += denominationViews.get(currentIndex).getPieceInventory() * (denominationViews.get(currentIndex).getiDenomination().getValue() / 100.0);
                        } else {
                            totaleValigia += valigiaType.equals(ValigiaType.MONETE) ? denominationViews.get(currentIndex).getPieceNotDispensable() * (denominationViews.get(currentIndex).getiDenomination().getValue() / 100.0) : 0;
                            llMonete.addView(denominationViews.get(currentIndex));
                            totalePezziMonete += denominationViews.get(currentIndex).getPieceNotDispensable();
                            totaleInventarioMonete += denominationViews.get(currentIndex).getPieceInventory() * (denominationViews.get(currentIndex).getiDenomination().getValue() / 100.0);
                            piecesDispensaleMonete += denominationViews.get(currentIndex).getPieceDispensable();
                        }
                    }

                    // A positive suitcase amount is reported once and the type is reset, so the
                    // same pieces are not reported again on the next refresh.
                    if (totaleValigia > 0) {
                        inventoryDrawerListner.RemovedValigia(totaleValigia, pd);
                        RemoveValigia(ValigiaType.NESSUNA);
                    }

                    // The device's total inventory amount is also divided by 100 before it is
                    // passed on together with the per-list counts.
                    inventoryDrawerListner.UpdateTotali(totalePezziBanconote, piecesDispensableBanconote, totaleInventarioBanconote, totalePezziMonete, piecesDispensaleMonete, totaleInventarioMonete, gloryInventoryResponse.getTotalAmountInvetory() / 100.0, pd);
                    break;
                default:
                    // Any other result is shown with its numeric code and no retry offer.
                    inventoryDrawerListner.ErrorComunication("Errore generico, codice : " + gloryInventoryResponse.getResult(), false, pd);
                    break;
            }
        }
    }

    /**
     * Empties the hidden field and moves focus to it with keyboard input disabled, which takes
     * focus away from whichever row had it.
     */
    private void setFocus() {
        lossFocus.setText("");
        lossFocus.setInputType(InputType.TYPE_NULL);
        lossFocus.requestFocus();
    }

    /**
     * Both onStop and onDestroy start a close-session task, so a stop followed by a destroy sends
     * it twice. A rebuilt tab, which has no configuration and is never started, sends none.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (configuration != null)
            new CloseSessionGlory(getContext(), configuration).execute();
    }

    @Override
    public void onStop() {
        super.onStop();
        new CloseSessionGlory(getContext(), configuration).execute();
    }

    /**
     * Resets every row's colour; selected counts are left unchanged.
     */
    private void resetColorEditPrelievo() {
        for (GloryDenominationView denominationView : denominationViews) {
            denominationView.resetColor();
        }
    }

    /**
     * Appends the digit to the current count as text and parses it back, capping at the
     * dispensable pieces. With 1 selected, digit 2 and 10 dispensable, 12 is over the cap, so the
     * row is set to 10. With 0 selected and digit 5, "05" parses to 5 and the digit is appended.
     */
    private void updatePezziInsert(GloryDenominationView view, int pezziInput) {
        int pezziAttuali = view.getPezziSelezionati();
        // When both the count and the digit are 0, nothing is changed, so a leading zero is never
        // stored.
        if (pezziInput > 0 || pezziAttuali > 0) {
            // the typed digit is appended to the current count, capped at the dispensable pieces
            int numeroNuoviPezzi = Integer.parseInt(pezziAttuali + String.valueOf(pezziInput));
            if (numeroNuoviPezzi > view.getPieceDispensable()) {
                view.updatePezziPrelievo(view.getPieceDispensable());
            } else {
                view.appendPezziPrelievo(pezziInput);
            }
        }
        // Focus goes back to the row's edit field in every case, including when nothing changed.
        view.requestFocusEdit();
    }

    @Override
    public void TrasferisciValigia(InventoryDrawerOperation inventoryDrawerOperation) {
        new CollectValigia(inventoryDrawerOperation).execute();
    }

    @Override
    public void Prelievo(InventoryDrawerOperation inventoryDrawerOperation) {
        new PrelievoRequest(inventoryDrawerOperation).execute();
    }

    @Override
    public void RimuoviFondoCassa(InventoryDrawerOperation inventoryDrawerOperation) {
        new RimozioneTranneFondo(inventoryDrawerOperation).execute();
    }

    @Override
    public void Versamento(String valore, InventoryDrawerOperation inventoryDrawerOperation) {
        new GloryInsertCoinStart(mContext, configuration, inventoryDrawerOperation).execute();
    }

    @Override
    public void StampaInventario(final InventoryDrawerStampa stampa) {
        ArrayList<ItemDenominationStampa> backupTotale = new ArrayList<>();
        ArrayList<ItemDenominationStampa> totalePrelievo = new ArrayList<>();
        for (Denomination denominationTotale : gloryInventoryResponse.getDeviceInvetoryDenominations()) {
            Denomination denominationPrelievo = null;
            for (Denomination tmp : gloryInventoryResponse.getDispensableInvetoryDenominations()) {
                // Matches on the value held by each entry's denomination, taking the first
                // dispensable entry that matches.
                if (tmp.getDenomination().getValue() == denominationTotale.getDenomination().getValue()) {
                    denominationPrelievo = tmp;
                    break;
                }
            }
            // Device id 2 is printed with "OF" and every other id with "VA".
            String denominationKey = (denominationTotale.getDeviceID() == 2) ? "OF" : "VA";
            if (denominationPrelievo != null) {
                // Not sorted afterwards, so this list follows the device list's order, which is
                // descending after a successful refresh.
                totalePrelievo.add(new ItemDenominationStampa(denominationPrelievo.getValue(), denominationPrelievo.getPiece(), "CA"));
            }
            backupTotale.add(new ItemDenominationStampa(denominationTotale.getValue(), denominationTotale.getPiece(), denominationKey));
        }
        // Largest value first, compared as doubles.
        Collections.sort(backupTotale, (stampa1, stampa2) -> Double.compare(stampa2.getValue(), stampa1.getValue()));
        stampa.AfertCalucalteInventory(backupTotale, totalePrelievo);

    }

    /**
     * Opens a session with the configured credentials. Results 0 and 20 go on to the inventory
     * read with the same dialog and listener; anything else, or no reply, ends with an error.
     */
    private class OpenSession extends AsyncTask<Void, Void, GloryOpenSessionResponse> {

        private CustomProgressDialog pd;
        private final IDrawerInterface.InventoryDrawerListner inventoryDrawerListner;

        public OpenSession(CustomProgressDialog pd, IDrawerInterface.InventoryDrawerListner inventoryDrawerListner) {
            this.pd = pd;
            this.inventoryDrawerListner = inventoryDrawerListner;
        }

        @Override
        protected void onPreExecute() {
            // The circle progress style is set only on a dialog created here; a dialog passed in
            // keeps its own style.
            if (pd == null) {
                pd = new CustomProgressDialog(mContext);
                pd.setProgressType(CustomProgressDialog.ProgressType.CIRCLE);
            }
            pd.setTitle("Lettura inventario");
            pd.setMessage("Lettura inventario in corso...");
            pd.show();
        }

        @Override
        protected GloryOpenSessionResponse doInBackground(Void... voids) {
            // Unlike the other tasks, the client is looked up inside doInBackground.
            final GloryCashRegister cash = GloryCashRegister.getIstance(configuration.getIp());
            GloryOpenSessionResponse response = null;
            try {
                final GloryOpenSessionRequest request = new GloryOpenSessionRequest(Utils.getDeviceId(mContext), configuration.getUsername(), configuration.getPassword());
                // Only transform exceptions are caught; in that case the response stays null.
                response = (GloryOpenSessionResponse) cash.sendData(request);
                if (response != null)
                    DebugLogger.getInstance().write("SESSION RESPONSE ", response.getFullResponse());
            } catch (TransformerException e) {
                DebugLogger.getInstance().writeException(e);
            }

            return response;
        }

        @Override
        protected void onPostExecute(GloryOpenSessionResponse auth) {
            if (auth != null) {
                switch (auth.getResult()) {
                    // 20 is accepted here as a reason to go on, while the inventory step shows 20
                    // as a corrupted session.
                    case 0:
                    case 20:
                        new RequestInvetoryDrawer(pd, inventoryDrawerListner).execute();
                        break;
                    default:
                        // The listener gets a null dialog, and this task closes its own dialog
                        // after the call.
                        inventoryDrawerListner.ErrorComunication("Errore di comunicazione", false, null);
                        if (pd != null && pd.isShowing())
                            pd.dismiss();
                        break;
                }
            } else {
                inventoryDrawerListner.ErrorComunication("Errore di comunicazione", false, null);
                if (pd != null && pd.isShowing())
                    pd.dismiss();
            }
        }
    }

    /**
     * Collects the chosen pieces into the suitcase. The rows it takes are values of 500 and up, or
     * every row on the GLORY_CI10 model, each with its selected count, and the amount sent is
     * shown as progress.
     */
    private class CollectValigia extends AsyncTask<Void, Double, GloryResponse> {
        private GloryCashRegister cashRegister;
        private CustomProgressDialog pd;
        private final IDrawerInterface.InventoryDrawerOperation inventoryDrawerOperation;
        private final ArrayList<Denomination> denominationPrelievo;
        /**
         * Added up in doInBackground and read in onPostExecute as the amount reported on success.
         */
        private double totPrelievo = 0;

        public CollectValigia(IDrawerInterface.InventoryDrawerOperation inventoryDrawerOperation) {
            this.inventoryDrawerOperation = inventoryDrawerOperation;
            this.denominationPrelievo = new ArrayList<>();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new CustomProgressDialog(mContext);
            cashRegister = GloryCashRegister.getIstance(configuration.getIp());
            pd.setTitle("Inserimento cassetto");
            pd.setMessage("Calcolo banconote...");
            pd.show();
        }

        @Override
        protected GloryResponse doInBackground(Void... voids) {
            try {
                for (GloryDenominationView view : denominationViews) {
                    // The model check comes after the value check, so on GLORY_CI10 coins below
                    // 500 are included too.
                    if (view.getiDenomination().getValue() >= 500 || configuration.getModelloCassetto().equals(ModelloCassetto.GLORY_CI10)) {
                        // Rows with 0 selected are added as well, so the list is empty only when
                        // no row qualifies.
                        denominationPrelievo.add(new Denomination(view.getiDenomination(), view.getPezziSelezionati()));
                        totPrelievo += view.getTotaleSelezionati();
                    }
                }
                // When nothing qualifies, no request is sent and null is returned, which leads to
                // the archive error message.
                if (!denominationPrelievo.isEmpty()) {
                    double calcolato = totPrelievo;
                    // The amount is shown in the dialog before the device is occupied.
                    publishProgress(calcolato);
                    final GloryOccupyResponse occupy = (GloryOccupyResponse) cashRegister.sendData(new GloryOccupyRequest(Utils.getDeviceId(mContext)));
                    // the operation goes on only when the occupy got a reply of 0 or 4
                    if (occupy != null && (occupy.getResult() == 0 || occupy.getResult() == 4)) {
                        final GloryCollectRequest glory = new GloryCollectRequest(Utils.getDeviceId(mContext), denominationPrelievo);
                        GloryLogger.getInstance(mContext).writeLog("GLORY REQUEST : " + glory.getBodySoap());
                        // The release is sent after the collect whatever its reply, and the
                        // release's own reply is ignored.
                        GloryCollectResponse response = (GloryCollectResponse) cashRegister.sendData(glory);
                        cashRegister.sendData(new GloryReleaseRequest(Utils.getDeviceId(mContext)));
                        return response;
                    }
                    // The occupy reply is returned only when it was refused; onPostExecute tells
                    // it apart from a collect reply by its type.
                    return occupy;
                }

            } catch (Exception e) {
                // Any exception is logged and ends in the null path.
                DebugLogger.getInstance().writeException(e);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Double... valori) {
            String titlePrelievo = "Trasferimento in valigia di : " + Utils.decimalFormat(valori[0]) + " \u20ac";
            pd.setMessage(titlePrelievo);
        }

        @Override
        protected void onPostExecute(GloryResponse response) {
            // Selections are cleared and totals updated before any result is checked, so a failure
            // also discards what was picked.
            for (GloryDenominationView view : denominationViews) {
                view.resetColor();
                view.updatePezziPrelievo(0);
            }
            updateTotaleSelezionati();
            if (pd != null && pd.isShowing())
                pd.dismiss();
            if (response != null) {
                GloryLogger.getInstance(mContext).writeLog("GLORY RESPONSE : " + response.getFullResponse());
                // Only refused occupy replies reach this branch, so the result here is never 0 or
                // 4.
                if (response instanceof GloryOccupyResponse) {
                    switch (response.getResult()) {
                        case 17:
                        case 3:
                            inventoryDrawerOperation.ErrorComunication("Cassetto occuoato.Vuoi riprovare?", true, null);
                            break;
                        case 20:
                        case 21:
                        case 22:
                            inventoryDrawerOperation.ErrorComunication("Sessione Corrotta.\nRiavviare l'applicazione e riprovare", false, null);
                            break;
                        default:
                            inventoryDrawerOperation.ErrorComunication("Cassetto automatico errore generico codice : " + response.getResult(), false, null);
                            break;
                    }
                } else if (response instanceof GloryCollectResponse) {
                    switch (response.getResult()) {
                        case 3:
                        case 17:
                            inventoryDrawerOperation.ErrorComunication("Cassetto occupato\nVuoi riprovare ?", true, null);
                            break;
                        case 0:
                            inventoryDrawerOperation.CompleteComunicatoin(totPrelievo);
                            break;
                        case 20:
                        case 21:
                        case 22:
                            inventoryDrawerOperation.ErrorComunication("Sessione Corrotta.\nRiavviare l'applicazione e riprovare", false, null);
                            break;
                        default:
                            inventoryDrawerOperation.ErrorComunication("Cassetto automatico errore generico codice : " + response.getResult(), false, null);
                            break;
                    }
                }
            } else {
                // Null covers several cases: nothing to collect, no occupy reply, an accepted
                // occupy with no collect reply, or a caught exception.
                GloryLogger.getInstance(mContext).writeLog("GLORY RESPONSE : null");
                inventoryDrawerOperation.ErrorComunication("Errore durante la fase di archiviazione", false, null);
            }
            // Focus goes back to the hidden field after every outcome.
            setFocus();
        }
    }

    /**
     * Dispenses the selected pieces of every row, shows the total as progress, and reports
     * completion with that total when the cash-out reply is 0.
     */
    private class PrelievoRequest extends AsyncTask<Void, Double, GloryResponse> {
        private GloryCashRegister cashRegister;
        private CustomProgressDialog pd;
        private final IDrawerInterface.InventoryDrawerOperation inventoryDrawerOperation;
        private final ArrayList<Denomination> denominationPrelievo;
        private double totPrelievo = 0;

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
            cashRegister = GloryCashRegister.getIstance(configuration.getIp());
        }

        @Override
        protected GloryResponse doInBackground(Void... voids) {
            try {
                for (GloryDenominationView view : denominationViews) {
                    // Every row is added, including those with 0 selected, so the list is empty
                    // only when there are no rows.
                    denominationPrelievo.add(new Denomination(view.getiDenomination(), view.getPezziSelezionati()));
                    totPrelievo += view.getTotaleSelezionati();
                }
                if (!denominationPrelievo.isEmpty()) {
                    double calcolato = totPrelievo;
                    publishProgress(calcolato);
                    final GloryOccupyResponse occupy = (GloryOccupyResponse) cashRegister.sendData(new GloryOccupyRequest(Utils.getDeviceId(mContext)));
                    // the operation goes on only when the occupy got a reply of 0 or 4
                    if (occupy != null && (occupy.getResult() == 0 || occupy.getResult() == 4)) {
                        final GloryCashOutRequest glory = new GloryCashOutRequest(Utils.getDeviceId(mContext), denominationPrelievo);
                        GloryLogger.getInstance(mContext).writeLog("GLORY REQUEST : " + glory.getBodySoap());
                        // The cash-out is followed by a release whatever its reply; the release
                        // reply is ignored.
                        GloryCashOutResponse response = (GloryCashOutResponse) cashRegister.sendData(glory);
                        cashRegister.sendData(new GloryReleaseRequest(Utils.getDeviceId(mContext)));
                        return response;
                    }
                    // A refused occupy is returned so onPostExecute can show its own message for
                    // it.
                    return occupy;
                }

            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Double... valori) {
            String titlePrelievo = "Erogazione di : " + Utils.decimalFormat(valori[0]) + " \u20ac";
            pd.setMessage(titlePrelievo);
        }

        @Override
        protected void onPostExecute(GloryResponse response) {
            // Selections are cleared before the result is checked, as in the transfer task.
            for (GloryDenominationView view : denominationViews) {
                view.resetColor();
                view.updatePezziPrelievo(0);
            }
            updateTotaleSelezionati();
            if (pd != null && pd.isShowing())
                pd.dismiss();
            if (response != null) {
                GloryLogger.getInstance(mContext).writeLog("GLORY RESPONSE : " + response.getFullResponse());
                if (response instanceof GloryOccupyResponse) {
                    switch (response.getResult()) {
                        case 17:
                        case 3:
                            inventoryDrawerOperation.ErrorComunication("Cassetto occupato.Vuoi riprovare?", true, null);
                            break;
                        case 20:
                        case 21:
                        case 22:
                            inventoryDrawerOperation.ErrorComunication("Sessione Corrotta.\nRiavviare l'applicazione e riprovare", false, null);
                            break;
                        default:
                            inventoryDrawerOperation.ErrorComunication("Cassetto automatico errore generico codice :" + response.getResult(), false, null);
                            break;
                    }
                } else if (response instanceof GloryCashOutResponse) {
                    switch (response.getResult()) {
                        case 0:
                            inventoryDrawerOperation.CompleteComunicatoin(totPrelievo);
                            break;
                        case 17:
                        case 3:
                            inventoryDrawerOperation.ErrorComunication("Cassetto occupato.Vuoi riprovare?", true, null);
                            break;
                        case 20:
                        case 21:
                        case 22:
                            inventoryDrawerOperation.ErrorComunication("Sessione Corrotta.\nRiavviare l'applicazione e riprovare", false, null);
                            break;
                        default:
                            inventoryDrawerOperation.ErrorComunication("Cassetto automatico errore generico codice :" + response.getResult(), false, null);
                            break;
                    }
                }
            } else {
                // Null means no occupy reply, no cash-out reply after an accepted occupy, no rows,
                // or a caught exception.
                inventoryDrawerOperation.ErrorComunication("Errore durante la fase di prelievo", false, null);
                GloryLogger.getInstance(mContext).writeLog("GLORY RESPONSE : null");
            }
            setFocus();
        }
    }

    /**
     * Collects from the device without reading the row selections and computes the amount taken
     * from the denominations in the reply; it leaves the rows' selections as they are.
     */
    private class RimozioneTranneFondo extends AsyncTask<Void, Double, GloryResponse> {

        private GloryCashRegister cashRegister;
        private CustomProgressDialog pd;
        private final IDrawerInterface.InventoryDrawerOperation inventoryDrawerOperation;
        private double totPrelievo = 0;


        public RimozioneTranneFondo(InventoryDrawerOperation operation) {
            this.inventoryDrawerOperation = operation;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new CustomProgressDialog(mContext);
            cashRegister = GloryCashRegister.getIstance(configuration.getIp());
            pd.setTitle("Prelievo senza fondo");
            pd.setMessage("Prelievo in corso...");
            pd.show();
        }

        @Override
        protected GloryResponse doInBackground(Void... voids) {
            try {
                // The device is occupied before anything else; if that is refused or gets no
                // reply, the occupy reply (or null) goes straight to onPostExecute.
                GloryOccupyResponse occupy = (GloryOccupyResponse) cashRegister.sendData(new GloryOccupyRequest(Utils.getDeviceId(mContext)));
                // the operation goes on only when the occupy got a reply of 0 or 4
                if (occupy == null || (occupy.getResult() != 0
                        && occupy.getResult() != 4)) {
                    return occupy;
                } else {
                    // soloBanconote is 1 unless the model is GLORY_CI10, in which case it is 0. It
                    // is passed to the collect request together with 2.
                    int soloBanconote = !configuration.getModelloCassetto().equals(ModelloCassetto.GLORY_CI10) ? 1 : 0;
                    final GloryCollectRequest glory = new GloryCollectRequest(Utils.getDeviceId(mContext), soloBanconote, 2);
                    GloryLogger.getInstance(mContext).writeLog("GLORY REQUEST : " + glory.getBodySoap());
                    GloryCollectResponse response = (GloryCollectResponse) cashRegister.sendData(glory);
                    // Release follows the collect whatever the collect reply was.
                    cashRegister.sendData(new GloryReleaseRequest(Utils.getDeviceId(mContext)));
                    return response;
                }

            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(GloryResponse response) {
            // The dialog is closed first; this task does not touch row selections.
            if (pd != null && pd.isShowing())
                pd.dismiss();
            if (response != null) {
                GloryLogger.getInstance(mContext).writeLog("GLORY RESPONSE : " + response.getFullResponse());
                if (response instanceof GloryOccupyResponse) {
                    switch (response.getResult()) {
                        case 17:
                        case 3:
                            inventoryDrawerOperation.ErrorComunication("Cassetto occupato.Vuoi riprovare?", true, null);
                            break;
                        case 20:
                        case 21:
                        case 22:
                            inventoryDrawerOperation.ErrorComunication("Sessione Corrotta.\nRiavviare l'applicazione e riprovare", false, null);
                            break;
                        default:
                            inventoryDrawerOperation.ErrorComunication("Cassetto automatico errore generico codice : " + response.getResult(), false, null);
                            break;

                    }
                } else if (response instanceof GloryCollectResponse) {
                    switch (response.getResult()) {
                        case 0:
                        // Both 0 and 35 are treated as success. The amount is pieces × value/100
                        // over the reply, rounded half-up to two places: 3 pieces at 2000 plus 2
                        // at 50 give 60.0 + 1.0 = 61.0.
                        case 35:
                            ArrayList<Denomination> allSelected = ((GloryCollectResponse) response).getDenominations();
                            totPrelievo = 0;
                            // A null or empty list of denominations reports 0 as the amount taken.
                            if (allSelected != null && !allSelected.isEmpty()) {
                                for (Denomination denomination : allSelected) {
                                    totPrelievo += (denomination.getPiece() * (denomination.getValue() / (double) 100));
                                }
                                totPrelievo = Precision.round(totPrelievo, 2, BigDecimal.ROUND_HALF_UP);
                            }
                            inventoryDrawerOperation.CompleteComunicatoin(totPrelievo);
                            break;
                        case 3:
                        case 17:
                            inventoryDrawerOperation.ErrorComunication("Cassetto occupato.Vuoi riprovare", true, null);
                            break;
                        case 20:
                        case 21:
                        case 22:
                            inventoryDrawerOperation.ErrorComunication("Sessione Corrotta.\nRiavviare l'applicazione e riprovare", false, null);
                            break;
                        default:
                            inventoryDrawerOperation.ErrorComunication("Cassetto automatico errore generico codice : " + response.getResult(), false, null);
                            break;
                    }
                }
            } else {
                // Null means no occupy reply, no collect reply after an accepted occupy, or a
                // caught exception.
                GloryLogger.getInstance(mContext).writeLog("GLORY RESPONSE : null");
                inventoryDrawerOperation.ErrorComunication("Errore durante la fase di archiviazione", false, null);
            }
            // Focus goes back to the hidden field after every outcome.
            setFocus();
        }

    }

}
