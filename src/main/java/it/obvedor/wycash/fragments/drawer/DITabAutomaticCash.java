/*
 * Shows an automatic cash machine's inventory as one editable row per denomination, with values of
 * 500 and above in the notes list and lower values in the coins list, and lets the operator pick
 * how many pieces to pay out. AggiornaInventario must run first. Its background task reads the
 * machine state, fills dispensabileAC, inventoryAC and denominationViews, and rebuilds both lists;
 * PredisponePrelievo, Prelievo and StampaInventario then work on that shared state. Tapping a row
 * opens one shared calculator popup, whose keys pass through quickActionClickListener and
 * updatePezziInsert. Each change ends in updateTotaleSelezionati, which sends totals to the
 * listener set by AfterClickDenominatio. Deposits, float, emptying and clearing are handed to
 * worker classes that report through the same drawer callbacks.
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

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;

import it.brasabex.automaticcash.protocol.AutomaticCash;
import it.brasabex.automaticcash.protocol.acdenomination.ACDenomination;
import it.brasabex.automaticcash.protocol.acdenomination.IACDenomination;
import it.brasabex.automaticcash.protocol.models.DettaglioPagamento;
import it.brasabex.automaticcash.protocol.models.Hopper;
import it.brasabex.automaticcash.protocol.models.Ricilatore;
import it.brasabex.automaticcash.protocol.models.response.ACBasicResponse;
import it.brasabex.automaticcash.protocol.models.response.AcResPrelievoStart;
import it.brasabex.automaticcash.protocol.models.response.AcResStato;
import it.brasabex.automaticcash.protocol.models.response.polling.AcResPrelievoPoll;
import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.dialogs.ProgressDialogCassetto;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.ValigiaType;
import it.obvedor.wycash.gui.cassetto.ACashDenominationView;
import it.obvedor.wycash.interfaces.drawer.IDrawerInterface;
import it.obvedor.wycash.loggers.drawers.AutomaticCashLogger;
import it.obvedor.wycash.models.ItemDenominationStampa;
import it.obvedor.wycash.models.drawer.VneConfiguration;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.quickaction3d.QuickActionCalculator;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.workers.drawer.automaticcash.AzzeraOperationAutomaticCash;
import it.obvedor.wycash.workers.drawer.automaticcash.CancellaContenutoStackerAutomatic;
import it.obvedor.wycash.workers.drawer.automaticcash.FondoCassaAutomaticCash;
import it.obvedor.wycash.workers.drawer.automaticcash.VersamentoAutomaticCash;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Holds no inventory until RequestInventory.onPostExecute fills the lists, so StampaInventario and
 * the popup listener need a successful inventory read first.
 */
public class DITabAutomaticCash extends Fragment implements IDrawerInterface {
    /**
     * This field and the two below are null when the system builds the tab through the no-argument
     * constructor.
     */
    private final Context mContext;
    private final Cassiere cassiere;
    private final VneConfiguration configuration;
    /**
     * Payable pieces per denomination: the recycler's list with the hopper's list appended after
     * it.
     */
    private ArrayList<ACDenomination> dispensabileAC;
    /**
     * The stacker content plus a zero-count entry for each coin denomination, sorted from highest
     * to lowest value after each read.
     */
    private ArrayList<ACDenomination> inventoryAC;
    /**
     * The position of each row in this list equals the tag set on its view; the popup listener
     * uses that tag to find the tapped row.
     */
    private ArrayList<ACashDenominationView> denominationViews;
    /**
     * Stays null until AfterClickDenominatio is called, and updateTotaleSelezionati skips the
     * callback while it is null.
     */
    private IDrawerInterface.InventoryDrawerUpdate inventoryDrawerUpdate;
    //View
    private LinearLayout llMonete;
    private LinearLayout llBanconote;
    /**
     * A hidden field that takes focus so that no row keeps it; see setFocus.
     */
    private AppCompatEditText lossFocus;
    private QuickActionCalculator quickActionInput;

    /**
     * When the popup closes, every row loses its highlight and focus moves to the hidden field.
     */
    private final QuickAction.OnDismissListener quickActionDismissListner = () -> {
        resetColorEditPrelievo();
        setFocus();
    };
    private final QuickAction.OnActionItemClickListener quickActionClickListener = new QuickAction.OnActionItemClickListener() {
        @Override
        public void onItemClick(QuickAction source, int pos, int actionId) {
            // The popup's anchor is the tapped row, and its tag holds the row's index in
            // denominationViews.
            ACashDenominationView selected = denominationViews.get((Integer) source.getAnchorView().getTag());
            int numeroSelezionatoIniziale = selected.getPezziSelezionati();
            setFocus();
            // Action 12 closes the popup and clears the highlight only if the row has pieces
            // selected; action 13 sets the row to zero; any other id is handed to
            // updatePezziInsert as a digit to append.
            switch (actionId) {
                case 12:
                    source.dismiss();
                    if (numeroSelezionatoIniziale > 0) {
                        selected.resetColor();
                    }
                    break;
                case 13:
                    selected.updatePezziPrelievo(0);
                    selected.resetColor();
                    break;
                default:
                    updatePezziInsert(selected, actionId);
                    break;
            }
            // Runs after every key so that the totals shown by the listener always match the rows.
            updateTotaleSelezionati();
        }
    };

    /**
     * Used only by the system when it rebuilds the screen: such a tab has none of its data and
     * removes itself, so the screen's new tab takes its place.
     */
    public DITabAutomaticCash() {
        this(null, null, null);
    }

    /**
     * Keeps the three values as given; RequestInventory and PrelievoRequest later read the IP from
     * configuration and the name from cassiere.
     */
    public DITabAutomaticCash(Context mContext, Cassiere cassiere, VneConfiguration configuration) {
        this.mContext = mContext;
        this.cassiere = cassiere;
        this.configuration = configuration;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (configuration == null)
            getParentFragmentManager().beginTransaction().remove(this).commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // denominationViews starts empty here and gets no rows until an inventory read succeeds.
        View v = inflater.inflate(R.layout.fg_drawer_inventory, container, false);
        lossFocus = v.findViewById(R.id.lossFocus);
        llBanconote = v.findViewById(R.id.llSoldi1);
        llMonete = v.findViewById(R.id.llSoldi2);
        v.findViewById(R.id.txtLivelloB).setVisibility(View.GONE);
        v.findViewById(R.id.txtLivelloM).setVisibility(View.GONE);
        denominationViews = new ArrayList<>();
        // One popup serves all rows; it learns which row it belongs to from the anchor passed to
        // show().
        quickActionInput = new QuickActionCalculator(mContext);
        quickActionInput.setOnActionItemClickListener(quickActionClickListener);
        quickActionInput.setOnDismissListener(quickActionDismissListner);
        return v;
    }

    /**
     * Splits the rows at value 500 and adds up the selected pieces and amounts of rows whose count
     * is positive. Example: a 1000 row with 2 selected and a 50 row with 3 selected gives note
     * pieces 2 and coin pieces 3, with each amount taken from the row's getTotaleSelezionati.
     */
    private void updateTotaleSelezionati() {
        //BANCONOTE
        double tot = 0.0;
        int p_tot = 0;
        Collection<ACashDenominationView> res = Collections2.filter(denominationViews, denominationView -> denominationView.getiDenomination().getValue() >= 500);
        for (ACashDenominationView ac : res) {
            if (ac.getPezziSelezionati() > 0) {
                p_tot += ac.getPezziSelezionati();
                tot += ac.getTotaleSelezionati();
            }
        }
        double totM = 0.0;
        int p_totM = 0;

        res = Collections2.filter(denominationViews, denominationView -> denominationView.getiDenomination().getValue() < 500);
        for (ACashDenominationView ac : res) {
            if (ac.getPezziSelezionati() > 0) {
                p_totM += ac.getPezziSelezionati();
                totM += ac.getTotaleSelezionati();
            }
        }

        // With no rows, as right after the lists are cleared, all four figures sent are zero.
        if (inventoryDrawerUpdate != null)
            inventoryDrawerUpdate.UpdateDenomination(tot, totM, p_tot, p_totM);
    }

    @Override
    public void PredisponePrelievo(boolean predispone) {
        // With true each row is filled with its whole payable count; with false each row is set
        // back to zero.
        for (ACashDenominationView ac : denominationViews)
            ac.updatePezziPrelievo(predispone ? ac.getPieceDispensable() : 0);
        updateTotaleSelezionati();
    }

    @Override
    public void AggiornaInventario(CustomProgressDialog pd, InventoryDrawerListner inventoryDrawerListner, boolean excludeLimiti) {
        // Results come back on the UI thread through inventoryDrawerListner, either as totals or
        // as an error.
        new RequestInventory(pd, inventoryDrawerListner).execute();
    }

    @Override
    public void AggiornaFocus() {
        setFocus();
    }

    @Override
    public void AfterClickDenominatio(InventoryDrawerUpdate inventoryDrawerUpdate) {
        this.inventoryDrawerUpdate = inventoryDrawerUpdate;
    }

    @Override
    public void Prelievo(InventoryDrawerOperation inventoryDrawerOperation) {
        new PrelievoRequest(inventoryDrawerOperation).execute();
    }

    @Override
    public void Versamento(String tipo, InventoryDrawerOperation inventoryDrawerOperation) {
        // tipo must not be null, because equals is called on it. "VERS" starts a deposit that
        // waits for the operator to insert money; any other value starts the float operation.
        if (tipo.equals("VERS")) {
            ProgressDialogCassetto pd = new ProgressDialogCassetto(mContext, 0, 0, false);
            pd.setMessage("Inserire le banconote e monete.\nAppena effettuata l'operazione di inserimento cliccare su 'Completa operazione'");
            new VersamentoAutomaticCash(mContext, configuration, cassiere, inventoryDrawerOperation, pd).execute();
        } else {
            new FondoCassaAutomaticCash(mContext, configuration, cassiere, inventoryDrawerOperation).execute();
        }
    }

    @Override
    public void RemoveValigia(ValigiaType type) {
    }

    @Override
    public void RimuoviFondoCassa(InventoryDrawerOperation inventoryDrawerOperation) {
    }

    @Override
    public void TrasferisciValigia(InventoryDrawerOperation showDialogSoldi) {
    }

    @Override
    public void GenericoOperation(InventoryDrawerOperation inventoryDrawerOperation, GenercicOperation genercicOperation) {
        // The default branch comes first in the source, but the switch matches by value:
        // CANCELLASTACKER gets its own dialog, and every other value gets a choice between total
        // emptying (true) and partial emptying (false).
        switch (genercicOperation) {
            default: {
                ConfirmDialog dialog = new ConfirmDialog(mContext, "Tipo di operazione");
                dialog.setSubtitle("Scegli l'operazione");
                dialog.setPositiveButton("Svuotamento totale", view -> new AzzeraOperationAutomaticCash(mContext, configuration, cassiere, inventoryDrawerOperation, genercicOperation, true).execute());
                dialog.setNegativeButton("Svuotamento parziale", view -> new AzzeraOperationAutomaticCash(mContext, configuration, cassiere, inventoryDrawerOperation, genercicOperation, false).execute());
                dialog.setCloseButton();
                dialog.show();
                break;
            }
            case CANCELLASTACKER: {
                ConfirmDialog dialog = new ConfirmDialog(mContext, "Cancella contenuto cassa");
                dialog.setSubtitle("Vuoi cancellare il contenuto delle casse? ");
                // The last argument follows the button labels: 2 for coins and notes, 0 for coins
                // only, 1 for notes only.
                dialog.setPositiveButton("Monete e banconote", view -> new CancellaContenutoStackerAutomatic(mContext, configuration, cassiere, inventoryDrawerOperation, 2).execute());
                dialog.setNegativeButton("Solo monete", view -> new CancellaContenutoStackerAutomatic(mContext, configuration, cassiere, inventoryDrawerOperation, 0).execute());
                dialog.setCancelButton("Solo banconote", view -> new CancellaContenutoStackerAutomatic(mContext, configuration, cassiere, inventoryDrawerOperation, 1).execute());
                dialog.setCloseButton();
                dialog.show();
                break;
            }
        }
    }

    @Override
    public void StampaInventario(InventoryDrawerStampa inventoryDrawerStampa) {
        // For each inventory entry, finds the payable entry with the same value. Total pieces are
        // stacker pieces plus payable pieces, tagged "VA" for 500 and above and "OF" below it, and
        // each matched payable entry is also listed on its own as "CA". Example: value 2000 with 3
        // in the stacker and 5 payable gives a total row of 8 "VA" and a payable row of 5 "CA".
        ArrayList<ItemDenominationStampa> totale = new ArrayList<>();
        ArrayList<ItemDenominationStampa> dispensabile = new ArrayList<>();
        for (ACDenomination item : inventoryAC) {
            ACDenomination in = null;
            for (ACDenomination it : dispensabileAC) {
                if (it.getValue() == item.getValue()) {
                    in = it;
                    break;
                }
            }
            String TIPO = "OF";
            if (item.getValue() >= 500)
                TIPO = "VA";
            // A payable denomination that has no inventory entry appears in neither list. Every
            // coin has an entry because of the zero rows added on each read.
            if (in != null) {
                dispensabile.add(new ItemDenominationStampa((item.getValue()),
                        in.getPiece(), "CA"));
            }
            totale.add(new ItemDenominationStampa((item.getValue()),
                    item.getPiece() + (in != null ? in.getPiece() : 0), TIPO));
        }
        // Only the total list is sorted, from highest to lowest value; the payable list keeps the
        // inventory order.
        Collections.sort(totale, (object1, object2) -> Double.compare(object2.getValue(), object1.getValue()));
        inventoryDrawerStampa.AfertCalucalteInventory(totale, dispensabile);
    }

    /**
     * Reads the machine state off the UI thread, then rebuilds every row and reports totals on the
     * UI thread.
     */
    private class RequestInventory extends AsyncTask<Void, Void, AcResStato> {
        private final AutomaticCash cash;
        private final InventoryDrawerListner inventoryDrawerListner;
        private CustomProgressDialog pd;

        public RequestInventory(CustomProgressDialog pd, InventoryDrawerListner inventoryDrawerListner) {
            this.pd = pd;
            this.inventoryDrawerListner = inventoryDrawerListner;
            // Needs a non-null configuration, so it can only be built on a tab made with the
            // three-argument constructor.
            cash = new AutomaticCash(configuration.getIp());
        }

        @Override
        protected void onPreExecute() {
            // A dialog supplied by the caller is reused and shown only if it is not already
            // showing.
            if (pd == null)
                pd = new CustomProgressDialog(mContext);
            pd.setProgressType(CustomProgressDialog.ProgressType.CIRCLE);
            pd.setTitle(mContext.getResources().getString(R.string.waiting));
            pd.setMessage("Lettura inventario in corso");
            if (!pd.isShowing())
                pd.show();
        }

        @Override
        protected AcResStato doInBackground(Void... strings) {
            try {
                return cash.statoCassetto(cassiere.getNominativo());
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(AcResStato acResStato) {
            if (acResStato != null) {
                Hopper h = acResStato.getHopper();
                Ricilatore r = acResStato.getRicilatore();
                // The recycler state is checked before the hopper state; the first nonzero state
                // is reported and none of the fields or rows change.
                if (r.getStato() != 0) {
                    inventoryDrawerListner.ErrorComunication("Errore nel riciclatore \n" + r.getMessagioStato(), false, pd);
                } else if (h.getStato() != 0) {
                    inventoryDrawerListner.ErrorComunication("Errore nel hopper \n" + h.getMessagioStato(), false, pd);
                } else {
                    AutomaticCashLogger.getInstance(mContext).writeLog("AutomaticCash - Operazione inventario");
                    dispensabileAC = r.getDispensabile();
                    dispensabileAC.addAll(h.getDispensabile());
                    inventoryAC = r.getStacker();
                    //Aggiungo i soldi che non sono in inventario
                    for (IACDenomination ac : IACDenomination.values()) {
                        if (ac.getValue() < 500) {
                            inventoryAC.add(new ACDenomination(ac, 0, 0));
                        }
                    }
                    //Svuoto il tutto
                    denominationViews = new ArrayList<>();
                    llMonete.removeAllViews();
                    llBanconote.removeAllViews();
                    updateTotaleSelezionati();
                    // Sorts from highest to lowest value, so rows are added to each layout in that
                    // order.
                    Collections.sort(inventoryAC, (s1, s2) ->
                            s2.getValue() - s1.getValue());
                    double totBanconote = 0.0;
                    double totMonete = 0.0;
                    int PnotDispBanconote = 0, PDispBanconote = 0, PDispMonete = 0;
                    for (ACDenomination ac : inventoryAC) {
                        // Returns the first payable entry with the same value, or null if there is
                        // none; a match supplies the payable count and the name shown.
                        ACDenomination in = Iterables.find(dispensabileAC, new Predicate<ACDenomination>() {
                            @Override
                            public boolean apply(ACDenomination item) {
                                return item.getValue() == ac.getValue();
                            }
                        }, null);
                        int pezziDisp = 0;
                        String name = ac.getName();
                        if (in != null) {
                            pezziDisp = in.getPiece();
                            name = in.getName();
                        }

                        ACashDenominationView viewDenomination = new ACashDenominationView(mContext, ac.getIACDenomination(), ac.getPiece(), pezziDisp, name);
                        // Highlights the row, clears its text, moves focus to the hidden field and
                        // opens the popup on this row. It returns false so the touch is not
                        // consumed.
                        viewDenomination.setOnTouchListener((v, event) -> {
                            updateTotaleSelezionati();
                            resetColorEditPrelievo();
                            v.setBackgroundColor(mContext.getColor(R.color.WyGreenClicked));
                            ((AppCompatEditText) v).setText("");
                            v.clearFocus();
                            setFocus();
                            quickActionInput.show(v);
                            return false;
                        });

                        // On losing focus the row gets the normal row color, and on gaining focus
                        // the highlight color.
                        viewDenomination.setOnFocusChangeListener((v, hasFocus) -> {
                            if (!hasFocus) {
                                if (((AppCompatEditText) v).getText().toString().isEmpty())
                                    ((AppCompatEditText) v).setText("");
                                v.setBackgroundColor(mContext.getColor(R.color.selectRow));
                            } else
                                v.setBackgroundColor(mContext.getColor(R.color.WyGreenClicked));
                        });

                        denominationViews.add(viewDenomination);

                        int index = denominationViews.size() - 1;
                        // The tag must equal the row's list index, because the popup listener
                        // looks the row up by it.
                        denominationViews.get(index).setTag(index);
                        // Notes count both payable and non-payable pieces; coins count only
                        // payable ones. Each amount is inventory pieces × value / 100.0, so 4
                        // pieces of 2000 add 80.0.
                        if (ac.getValue() >= 500) {
                            //Banconote
                            llBanconote.addView(denominationViews.get(index));
                            PnotDispBanconote += denominationViews.get(index).getPieceNotDispensable();
                            PDispBanconote += denominationViews.get(index).getPieceDispensable();
                            totBanconote += (denominationViews.get(index).getPieceInventory() * (denominationViews.get(index).getiDenomination().getValue() / 100.0));
                        } else {
                            //Monete
                            llMonete.addView(denominationViews.get(index));
                            PDispMonete += denominationViews.get(index).getPieceDispensable();
                            totMonete += (denominationViews.get(index).getPieceInventory() * (denominationViews.get(index).getiDenomination().getValue() / 100.0));
                        }
                    }
                    // The hopper's stacker total, divided by 100.0, is passed as its own figure
                    // and also added to the grand total.
                    inventoryDrawerListner.UpdateTotali(PnotDispBanconote, PDispBanconote, totBanconote, acResStato.getHopper().getTotalStacker() / 100.0, PDispMonete, totMonete, totBanconote + totMonete + acResStato.getHopper().getTotalStacker() / 100.0, pd);
                }
            } else {
                AutomaticCashLogger.getInstance(mContext).writeLog("AutomaticCash - Inventario errore");
                inventoryDrawerListner.ErrorComunication("Errore nella risposta", false, pd);
            }
        }
    }

    /**
     * Sends the selected pieces to the machine as one withdrawal and turns the typed response into
     * a success or an error callback.
     */
    private class PrelievoRequest extends AsyncTask<Void, Double, ACBasicResponse> {
        private final IDrawerInterface.InventoryDrawerOperation inventoryDrawerOperation;
        private final ArrayList<ACDenomination> denominationPrelievo;
        private final AutomaticCash cash;
        private CustomProgressDialog pd;
        private double totPrelievo = 0;

        public PrelievoRequest(IDrawerInterface.InventoryDrawerOperation inventoryDrawerOperation) {
            this.inventoryDrawerOperation = inventoryDrawerOperation;
            denominationPrelievo = new ArrayList<>();
            cash = new AutomaticCash(configuration.getIp());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new CustomProgressDialog(mContext);
            pd.setTitle("Erogazione monete/banconote");
            pd.setMessage("Calcolo ...");
            pd.show();
        }

        @Override
        protected ACBasicResponse doInBackground(Void... voids) {
            try {
                // Only rows with a positive count are sent. If none has one, null is returned and
                // the operator sees the response-retrieval error.
                for (ACashDenominationView d : denominationViews) {
                    if (d.getPezziSelezionati() > 0) {
                        denominationPrelievo.add(new ACDenomination(d.getiDenomination(), d.getPezziSelezionati(), 0, d.getName()));
                        totPrelievo += d.getTotaleSelezionati();
                    }
                }
                if (!denominationPrelievo.isEmpty()) {
                    // The amount is shown in the dialog before the machine call starts, while that
                    // call blocks this thread.
                    publishProgress(totPrelievo);
                    return cash.prelievo(denominationPrelievo, cassiere.getNominativo());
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
        protected void onPostExecute(ACBasicResponse acBasicResponse) {
            // Every row is cleared before the response is checked, so the selection is lost on
            // failure as well as on success.
            for (ACashDenominationView d : denominationViews) {
                d.resetColor();
                d.updatePezziPrelievo(0);
            }
            updateTotaleSelezionati();
            if (acBasicResponse != null) {
                // A start response counts as a failure at the start step; a poll response is
                // checked further; any other type is reported as a parameter error.
                if (acBasicResponse instanceof AcResPrelievoStart) {
                    inventoryDrawerOperation.ErrorComunication("Errore macchina durante la fase di inizio prelievo\n" + acBasicResponse.getMess(), false, pd);
                } else if (acBasicResponse instanceof AcResPrelievoPoll) {
                    DettaglioPagamento dettaglioPagamento = ((AcResPrelievoPoll) acBasicResponse).getDettaglioPagamento();
                    AcResPrelievoPoll acResPrelievoPoll = ((AcResPrelievoPoll) acBasicResponse);
                    // A poll still in progress with a requested amount different from the paid
                    // amount is reported as a pending operation; otherwise the operation completes
                    // with the sum worked out before the call.
                    if (acResPrelievoPoll.isInCorso() && dettaglioPagamento.getImporto() != dettaglioPagamento.getImportoIserito()) {
                        inventoryDrawerOperation.ErrorComunication("L'operazione di prelievo è riamsta in pendenza", false, pd);
                    } else {
                        inventoryDrawerOperation.CompleteComunicatoin(totPrelievo);
                        if (pd != null)
                            pd.dismiss();
                    }
                } else {
                    inventoryDrawerOperation.ErrorComunication("Controllare i parametri inviati!", false, pd);
                }
            } else {
                inventoryDrawerOperation.ErrorComunication("Errore nel recupero della risposta", false, pd);
            }
            setFocus();
        }
    }

    /**
     * Moves focus to the hidden field. Input type TYPE_NULL gives it no text editor, and the rows lose
     * focus, which triggers their focus listener.
     */
    private void setFocus() {
        lossFocus.setText("");
        lossFocus.setInputType(InputType.TYPE_NULL);
        lossFocus.requestFocus();
    }

    /**
     * Clears the highlight on every row, for example before a newly tapped row is highlighted.
     */
    void resetColorEditPrelievo() {
        for (ACashDenominationView view : denominationViews)
            view.resetColor();
    }

    /**
     * Appends actionId as a decimal digit to the current count. When both the count and the digit
     * are zero nothing is appended, so no leading zero can appear.
     */
    private void updatePezziInsert(ACashDenominationView selected, int actionId) {
        int x = selected.getPezziSelezionati();
        if ((actionId > 0 || x > 0)) {
            //se la somma è maggiore di quella disponibile tolgo l'ultimo numero ed inserisco il massimo
            if (Integer.parseInt(x + String.valueOf(actionId)) > selected.getPieceDispensable())
                selected.updatePezziPrelievo(selected.getPieceDispensable());
            else
                selected.appendPezziPrelievo(actionId);
        }
        // Gives focus back to the row's own edit field after each key.
        selected.requestFocusEdit();
    }

}
