/*
 * Shows a full-screen inventory dialog for the drawer model named in the loaded configuration, and
 * drives that drawer's operations from it. onCreateView embeds a model-specific tab fragment, and
 * every device action goes through it as drawerInterface. The fragment reports totals back through
 * drawerInventoryLister, and selection changes back through updateTotaleSelezionati, which also
 * sets the activePrelievo and activeValigia flags handed to DrawerOperationDialog. That dialog
 * calls the operazione* methods here; each delegates to the fragment, then on completion records a
 * MovimentiCassa, sends a fiscal command or prints, and refreshes the inventory. The fields
 * valigiaType, pdValigia and fullValigia carry the state of a valigia removal across these
 * callbacks.
 */
package it.obvedor.wycash.dialogs.drawers;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.library.printerlibrary.olivetti.models.OlivettiWSResponse;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.BasicActivity;
import it.obvedor.wycash.activities.GenericActivity;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.dialogs.custom.DialogFragmentCustom;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.ValigiaType;
import it.obvedor.wycash.fragments.drawer.DITabAutomaticCash;
import it.obvedor.wycash.fragments.drawer.DITabCashMatic;
import it.obvedor.wycash.fragments.drawer.DITabGlory;
import it.obvedor.wycash.fragments.drawer.DITabPagAmico;
import it.obvedor.wycash.fragments.drawer.DITabSafeMoney;
import it.obvedor.wycash.interfaces.drawer.IDrawerDialog;
import it.obvedor.wycash.interfaces.drawer.IDrawerInterface;
import it.obvedor.wycash.interfaces.drawer.IOperationDrawer;
import it.obvedor.wycash.loggers.drawers.GloryLogger;
import it.obvedor.wycash.models.Causale;
import it.obvedor.wycash.models.ItemDenominationStampa;
import it.obvedor.wycash.models.MovimentiCassa;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.drawer.AbstractDrawerConfiguration;
import it.obvedor.wycash.models.drawer.CashMaticConfiguration;
import it.obvedor.wycash.models.drawer.GloryConfiguration;
import it.obvedor.wycash.models.drawer.PagamicoConfiguration;
import it.obvedor.wycash.models.drawer.SafeMoneyConfiguration;
import it.obvedor.wycash.models.drawer.VneConfiguration;
import it.obvedor.wycash.models.modelli.ModelloCassetto;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.printers.AbstractPrinter;
import it.obvedor.wycash.printers.axon.AxonPrinter;
import it.obvedor.wycash.workers.drawer.glory.UnLockOLockCassettoWorker;
import it.obvedor.wycash.workers.printer.olivetti.OlivettiWSPaperEndWorker;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Implements IDrawerDialog so that DrawerOperationDialog, which receives this instance, can call
 * back the operazione* methods and query getModello and getConfiguration.
 */
public class DrawerInventoryDialog extends DialogFragmentCustom implements IDrawerDialog {

    /**
     * Fragment tag used both by display and by show(FragmentManager).
     */
    private static final String TAG = "dialog_drawer";

    /**
     * Set only inside the model switch in onCreateView, to the same object as the embedded tab
     * fragment, so every delegate call below needs onCreateView to have reached that switch.
     */
    private IDrawerInterface drawerInterface;
    /**
     * NESSUNA means no valigia removal is in progress; removedValigia sets it to another value and
     * updateClosePopUpValigia sets it back to NESSUNA.
     */
    private ValigiaType valigiaType;
    /**
     * The action the select-all button performs on its next press: true selects all, false
     * deselects all; UpdateTotali resets it to true after every inventory refresh.
     */
    private boolean predisponiPrelievoTotale;
    /**
     * Derived in updateTotaleSelezionati from the current selection and passed to
     * DrawerOperationDialog when btFunzioni is pressed.
     */
    private boolean activePrelievo;
    private boolean activeValigia;
    /**
     * Set to true by updateClosePopUpValigia when the inserted valigia is reported as still full;
     * while true, RemovedValigia neither prints nor rewrites the progress text.
     */
    private boolean fullValigia;

    /**
     * Progress dialog kept open through a whole valigia removal; UpdateTotali compares it by
     * identity with the dialog it receives, so it is not closed early.
     */
    private CustomProgressDialog pdValigia = null;

    private AbstractDrawerConfiguration drawerConfiguration;
    private Configuration configuration;

    private Context mContext;

    private AppCompatTextView txtTotaleBanconote;
    private AppCompatTextView txtTotaleMonete;
    private AppCompatTextView txtPzCassettoBanconote;
    private AppCompatTextView txtPzCassettoMonete;

    private AppCompatTextView txtPzOverflow;
    private AppCompatTextView txtPzValigia;

    private AppCompatTextView txtPrelievoMonete;
    private AppCompatTextView txtPrelievoBanconote;

    private AppCompatTextView txtTotalePrelievoBanconote;
    private AppCompatTextView txtTotalePrelievoMonete;
    private AppCompatTextView txtTotale;
    private AppCompatTextView txtTotalePrelievo;

    private ImageButton btClose;
    private ImageButton btAggiorna;

    private AppCompatButton btStampa;
    private AppCompatButton btFunzioni;
    private AppCompatButton btLenganda;
    private AppCompatButton btPredisponi;

    private DBHandler dbHandler;

    /**
     * Its flags decide whether btFunzioni is shown, and it is passed on to messages, the tab
     * fragment for AUTOMATIC_CASH, and inventory printing.
     */
    private final Cassiere cassiere;

    /**
     * Hidden by default and shown only for the GLORY_CI5 and GLORY_CI10 models.
     */
    private View viewLivelloB, viewLivelloC;

    /**
     * predisponiPrelievoTotale starts true, so the first press of the select-all button selects
     * every denomination.
     */
    public DrawerInventoryDialog(Cassiere cassiere, ValigiaType valigiaType) {
        this.cassiere = cassiere;
        this.valigiaType = valigiaType;
        predisponiPrelievoTotale = true;
    }

    /**
     * Creates the dialog and shows it under TAG in one call, returning it so the caller can keep a
     * reference.
     */
    public static DrawerInventoryDialog display(FragmentManager fragmentManager, Cassiere cassiere, ValigiaType valigiaType) {
        DrawerInventoryDialog drawerDialog = new DrawerInventoryDialog(cassiere, valigiaType);
        drawerDialog.show(fragmentManager, TAG);
        return drawerDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The configuration is read here, before onCreateView, because onCreateView takes the
        // drawer configuration from it straight away.
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogDrawer);
        configuration = WycashApplication.getCf(getActivity());
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view fields bound in bindView are used right after this call returns.
        View rootView = super.onCreateView(inflater, container, savedInstanceState, R.layout.dialog_drawer_inventory);
        // mContext is assigned inside the argument, so it is set before any listener or worker
        // below reads it.
        dbHandler = DBHandler.getInstance(mContext = getContext());
        drawerConfiguration = configuration.getDrawer();

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction trn = fm.beginTransaction();

        // The operations button is shown when the cashier has at least one of the four flags, and
        // is gone otherwise.
        btFunzioni.setVisibility(cassiere.getFlagPrelievo() || cassiere.getFlagFondoCassa() || cassiere.getFlagVersamento()
                || cassiere.getFlagFunzioniAvanzateCassetto() ? View.VISIBLE : View.GONE);

        // One listener serves every button and dispatches on the view id.
        View.OnClickListener listner = v -> {
            switch (v.getId()) {
                case R.id.btnCloseDialog:
                    setFocus();
                    dismiss();
                    break;
                case R.id.btSelezionaTutti:
                    // The flag is read first and then flipped: on the first press
                    // predisponiPrelievo(true) selects all and the label changes to the deselect
                    // text, and the flag becomes false, so the next press deselects.
                    predisponiPrelievo(predisponiPrelievoTotale);
                    predisponiPrelievoTotale = !predisponiPrelievoTotale;
                    setFocus();
                    break;
                case R.id.btStampa:
                    // The fragment supplies the inventory and the dispensable lists through the
                    // callback, and StampaInventarioWorker prints them asynchronously.
                    drawerInterface.StampaInventario((inventory, dispensableTill) ->
                            new StampaInventarioWorker(mContext, inventory, dispensableTill).execute());
                    break;
                case R.id.btAggiorna:
                    // A null progress dialog means this refresh is shown without one.
                    launchRequestInvetory(null);
                    break;
                case R.id.btLegenda:
                    new DialogLegenda(mContext).show();
                    break;
                case R.id.btFunzioni:
                    new DrawerOperationDialog(mContext, cassiere, this, activePrelievo, activeValigia).show();
                    break;
            }
        };

        btLenganda.setOnClickListener(listner);
        btStampa.setOnClickListener(listner);
        btClose.setOnClickListener(listner);
        btFunzioni.setOnClickListener(listner);
        btAggiorna.setOnClickListener(listner);
        btPredisponi.setOnClickListener(listner);

        // Starts the selection total at zero until updateTotaleSelezionati reports a selection.
        txtTotalePrelievo.setText("Totale Selezionati € : 0,00");
        // With no drawer configured, or a model without inventory, the dialog closes itself. The
        // root view is still returned, because onCreateView must return a view.
        if (drawerConfiguration == null || !drawerConfiguration.getModelloCassetto().haveInventario()) {
            dismiss();
            return rootView;
        }

        viewLivelloB.setVisibility(View.GONE);
        viewLivelloC.setVisibility(View.GONE);
        btLenganda.setVisibility(View.GONE);
        Fragment currentF = null;
        // Each case builds the tab fragment for the model and casts the configuration to that
        // model's subclass, so the configuration object must match its model or the cast throws.
        switch (drawerConfiguration.getModelloCassetto()) {
            case GLORY_CI5:
            case GLORY_CI10:
                currentF = new DITabGlory(mContext, valigiaType, (GloryConfiguration) drawerConfiguration);
                drawerInterface = (IDrawerInterface) currentF;
                DITabGlory dp1 = (DITabGlory) currentF;
                viewLivelloB.setVisibility(View.VISIBLE);
                viewLivelloC.setVisibility(View.VISIBLE);
                btLenganda.setVisibility(View.VISIBLE);
                break;
            case PAGAMICO:
            case PAGAMICOPOS:
                currentF = new DITabPagAmico(mContext, (PagamicoConfiguration) drawerConfiguration);
                DITabPagAmico dp2 = (DITabPagAmico) currentF;
                drawerInterface = (IDrawerInterface) currentF;
                break;
            case CASHMATIC:
                currentF = new DITabCashMatic(mContext, (CashMaticConfiguration) drawerConfiguration);
                DITabCashMatic cm = (DITabCashMatic) currentF;
                drawerInterface = (IDrawerInterface) currentF;
                break;
            case AUTOMATIC_CASH:
                currentF = new DITabAutomaticCash(mContext, cassiere, (VneConfiguration) drawerConfiguration);
                DITabAutomaticCash ac = (DITabAutomaticCash) currentF;
                drawerInterface = (IDrawerInterface) currentF;
                break;
            case DITRON_SAFEMONEY:
                currentF = new DITabSafeMoney(mContext, (SafeMoneyConfiguration) drawerConfiguration);
                DITabSafeMoney sm = (DITabSafeMoney) currentF;
                drawerInterface = (IDrawerInterface) currentF;
                break;
            // Models that report an inventory but have no tab here close the dialog the same way
            // as the check above.
            default:
                dismiss();
                return rootView;
        }

        // commit() is asynchronous, so the fragment is not attached yet when the lines below run.
        trn.add(R.id.fragmentContainerView, currentF).commit();
        // When the dialog is opened for a valigia removal, the shared progress dialog is created
        // first so the whole removal flow can reuse it.
        if (!valigiaType.equals(ValigiaType.NESSUNA)) {
            pdValigia = new CustomProgressDialog(mContext);
            if (getModello().equals(ModelloCassetto.GLORY_CI10)) {
                // Only GLORY_CI10 gets the unlock button; the device code is 1 for BANCONOTE and 2
                // for any other non-NESSUNA type.
                pdValigia.setActionButton("Sblocca cassetto", v -> {
                    unLockOperation(valigiaType.equals(ValigiaType.BANCONOTE) ? 1 : 2, pdValigia);
                });
            }
            drawerInterface.RemoveValigia(valigiaType);
        }
        // The first refresh is posted 300 ms later instead of being called directly, and it passes
        // true as the last argument, unlike launchRequestInvetory, which passes false.
        new Handler().postDelayed(() ->
                drawerInterface.AggiornaInventario(pdValigia, drawerInventoryLister, true), 300);
        // Every selection change in the fragment is routed to updateTotaleSelezionati.
        drawerInterface.AfterClickDenominatio(this::updateTotaleSelezionati);
        return rootView;
    }

    @Override
    protected void bindView(View rootView) {
        // Fills the view fields from the inflated layout; onCreateView relies on all of them being
        // set, since it uses them without null checks.
        txtTotale = (AppCompatTextView) rootView.findViewById(R.id.labelTotaleInventario);
        txtTotaleBanconote = (AppCompatTextView) rootView.findViewById(R.id.labelTotaleBanconote);
        txtTotaleMonete = (AppCompatTextView) rootView.findViewById(R.id.labelTotaleMonete);
        txtPzCassettoBanconote = (AppCompatTextView) rootView.findViewById(R.id.lbTotPezziCassettoBanconote);
        txtPzCassettoMonete = (AppCompatTextView) rootView.findViewById(R.id.lbTotPezziCassettoMonete);
        txtPzOverflow = (AppCompatTextView) rootView.findViewById(R.id.labelTotaleOverFlow);
        txtPzValigia = (AppCompatTextView) rootView.findViewById(R.id.labelTotalePezziValigia);
        txtPrelievoBanconote = (AppCompatTextView) rootView.findViewById(R.id.labelTotalePezziPrelievoBanconote);
        txtPrelievoMonete = (AppCompatTextView) rootView.findViewById(R.id.labelTotalePezziPrelievoMonete);
        txtTotalePrelievoMonete = (AppCompatTextView) rootView.findViewById(R.id.labelTotalePrelievoMonete);
        txtTotalePrelievoBanconote = (AppCompatTextView) rootView.findViewById(R.id.labelTotalePrelievoBanconote);
        txtTotalePrelievo = (AppCompatTextView) rootView.findViewById(R.id.labelTotalePrelievo);
        btClose = (ImageButton) rootView.findViewById(R.id.btnCloseDialog);
        btStampa = (AppCompatButton) rootView.findViewById(R.id.btStampa);
        btFunzioni = rootView.findViewById(R.id.btFunzioni);
        btLenganda = rootView.findViewById(R.id.btLegenda);
        btAggiorna = rootView.findViewById(R.id.btAggiorna);
        btPredisponi = rootView.findViewById(R.id.btSelezionaTutti);
        viewLivelloB = rootView.findViewById(R.id.llViewLivelloB);
        viewLivelloC = rootView.findViewById(R.id.llViewLivelloC);
    }

    @SuppressLint("SetTextI18n")
    void updateTotaleSelezionati(double importoBanconote, double importoMonete, int pezziBanconote, int pzMonete) {
        txtTotalePrelievo.setText("Totale Selezionati € : " + Utils.decimalFormat(importoBanconote + importoMonete));
        if (WycashModels.isPotrait()) {
            txtTotalePrelievoBanconote.setText(Utils.decimalFormat(importoBanconote + importoMonete));
            txtPrelievoBanconote.setText(String.valueOf(pezziBanconote + pzMonete));
        } else {
            txtTotalePrelievoBanconote.setText(Utils.decimalFormat(importoBanconote));
            txtTotalePrelievoMonete.setText(Utils.decimalFormat(importoMonete));
            txtPrelievoBanconote.setText(String.valueOf(pezziBanconote));
            txtPrelievoMonete.setText(String.valueOf(pzMonete));
        }
        // Any selected piece enables prelievo; the same 0 notes and 5 coins enable valigia only on
        // GLORY_CI10, where coins count too.
        activePrelievo = (pezziBanconote > 0 || pzMonete > 0);
        activeValigia = (pezziBanconote > 0 || ((getModello().equals(ModelloCassetto.GLORY_CI10)) && pzMonete > 0));
    }

    /**
     * Asks the fragment to select or deselect everything, and relabels the button to offer the
     * opposite action next time.
     */
    void predisponiPrelievo(boolean b) {
        drawerInterface.PredisponePrelievo(b);
        btPredisponi.setText(b ? "Deseleziona tutti" : "Seleziona tutti");
    }

    // listner

    @SuppressLint("SetTextI18n")
    final IDrawerInterface.InventoryDrawerListner drawerInventoryLister = new IDrawerInterface.InventoryDrawerListner() {

        // Shows the totals the fragment computed. In portrait, notes and coins share the note
        // labels, summed.
        @Override
        public void UpdateTotali(int pezziValigia, int pzCassetto, double totaleOverflow,
                                 double totaleB, int pzCassettoMonete, double totaleMonete,
                                 double totaleInventario, CustomProgressDialog pd) {

            if (WycashModels.isPotrait()) {
                txtTotaleBanconote.setText(Utils.decimalFormat(totaleB + totaleMonete));
                txtPzCassettoBanconote.setText(String.valueOf(pzCassettoMonete + pzCassetto));
                // For AUTOMATIC_CASH, totaleOverflow is formatted as a decimal amount; for other
                // models it is truncated to int and treated as a piece count. Example: 12.0 and 3
                // give 15 in portrait.
                txtPzValigia.setText(getModello().equals(ModelloCassetto.AUTOMATIC_CASH) ? Utils.decimalFormat(totaleOverflow + pezziValigia) :
                        String.valueOf((int) totaleOverflow + pezziValigia));
            } else {
                txtTotaleBanconote.setText(Utils.decimalFormat(totaleB));
                txtTotaleMonete.setText(Utils.decimalFormat(totaleMonete));
                txtPzCassettoMonete.setText(String.valueOf(pzCassettoMonete));
                txtPzCassettoBanconote.setText(String.valueOf(pzCassetto));
                txtPzOverflow.setText(getModello().equals(ModelloCassetto.AUTOMATIC_CASH) ? Utils.decimalFormat(totaleOverflow) :
                        String.valueOf((int) totaleOverflow));
                txtPzValigia.setText(String.valueOf(pezziValigia));
            }
            // A refresh drops any previous selection, so the selection counters and the select-all
            // state are reset to match.
            txtPrelievoBanconote.setText(String.valueOf(0));
            txtPrelievoMonete.setText(String.valueOf(0));
            txtTotale.setText("Totale inventario € : " + Utils.decimalFormat(totaleInventario));
            btPredisponi.setText("Seleziona tutti");
            predisponiPrelievoTotale = true;

            // Closes the dialog it was given unless a valigia removal is in progress and that
            // dialog is pdValigia, which must stay open while waiting for the new valigia.
            if (pd != null && pd.isShowing() && (valigiaType.equals(ValigiaType.NESSUNA)
                    || pdValigia != pd)) {
                pd.dismiss();
            }
            // Once valigiaType is back to NESSUNA, the removal is over and pdValigia is closed as
            // well.
            if (pdValigia != null && pdValigia.isShowing() && valigiaType.equals(ValigiaType.NESSUNA))
                pdValigia.dismiss();

        }


        @Override
        public void ErrorComunication(String message, boolean retry, CustomProgressDialog pd) {
            if (pd != null && pd.isShowing())
                pd.dismiss();
            if (retry) {
                ConfirmDialog confirm = new ConfirmDialog(mContext, "Attenzione", message);
                confirm.setPositiveButton("Riprova", v -> launchRequestInvetory(pd));
                confirm.setNegativeButton("Annulla", null);
                confirm.show();
            } else MessageController.generateMessage(getContext(), cassiere, DialogType.ERROR, message, v -> dismiss());

        }

        @Override
        public void RemovedValigia(double importo, CustomProgressDialog pd) {

            if (importo > 0 && !fullValigia) {
                new StampaImporto(mContext, importo, 2).execute();
            }
            if (pd != null && pd.isShowing() && !fullValigia) {
                pd.setTitle("Attendere nuova valigia.");
                pd.setMessage("Valigia rimossa.Importo :" + Utils.decimalFormat(importo) + " €" + "\nInserire valigia vuota");
            }
        }
    };

    /**
     * Refreshes the inventory through the fragment, with false as the last argument, reporting to
     * drawerInventoryLister; pd may be null.
     */
    public void launchRequestInvetory(CustomProgressDialog pd) {
        drawerInterface.AggiornaInventario(pd, drawerInventoryLister, false);
    }

    @Override
    public boolean isShowing() {
        // False both before a dialog exists and after it is hidden.
        return getDialog() != null && getDialog().isShowing();
    }

    @Override
    public View getRootView() {
        // getView() returns null until onCreateView has run, so this must not be called earlier.
        return getView().getRootView();
    }

    @Override
    public void show(FragmentManager fm) {
        show(fm, TAG);
    }

    @Override
    public void setFocus() {
        // The fragment decides which of its views takes focus.
        drawerInterface.AggiornaFocus();
    }

    /**
     * Ends the removal state first, so the next UpdateTotali sees NESSUNA and closes pdValigia.
     */
    public void updateClosePopUpValigia(boolean isValigiaInserita) {
        valigiaType = ValigiaType.NESSUNA;
        drawerInterface.RemoveValigia(valigiaType);

        // An inserted valigia clears fullValigia and refreshes using pdValigia. Otherwise,
        // pdValigia stays open with a red warning, and on GLORY_CI10 its unlock button is
        // disabled.
        if (isValigiaInserita) {
            fullValigia = false;
            launchRequestInvetory(pdValigia);
        } else {
            fullValigia = true;
            if (pdValigia != null && pdValigia.isShowing()) {
                pdValigia.setTitle("Rimozione valigia");
                pdValigia.setMessage(Html.fromHtml("<font color=\"#FF0000\">E' stata inserita una valigia ancora piena.</font>"));
                if (getModello().equals(ModelloCassetto.GLORY_CI10)) {
                    pdValigia.disableActionButton();
                }
            }
        }
    }

    /**
     * Starts a removal while the dialog is already open; NESSUNA does nothing.
     */
    public void removedValigia(ValigiaType valigiaType) {
        this.valigiaType = valigiaType;
        if (!valigiaType.equals(ValigiaType.NESSUNA)) {
            drawerInterface.RemoveValigia(valigiaType);
            // pdValigia is recreated only for GLORY_CI10; for other models the existing one is
            // reused, which is null if none was created in onCreateView.
            if (getModello().equals(ModelloCassetto.GLORY_CI10)) {
                pdValigia = new CustomProgressDialog(mContext);
                pdValigia.setActionButton("Sblocca cassetto", v -> {
                    // Reads the field when clicked, not the parameter, so a later change to
                    // valigiaType is honoured.
                    unLockOperation(this.valigiaType.equals(ValigiaType.BANCONOTE) ? 1 : 2, pdValigia);
                });
            }
            launchRequestInvetory(pdValigia);
        }

    }

    /**
     * Runs the unlock worker for device 1 or 2; every callback rewrites the given progress dialog
     * and disables its action button so it cannot be pressed twice, and only success is logged.
     */
    private void unLockOperation(final int device, CustomProgressDialog pd) {
        UnLockOLockCassettoWorker worker = new UnLockOLockCassettoWorker(mContext, (GloryConfiguration) drawerConfiguration, device, new IOperationDrawer.InterfaceUnLockGlory() {
            @Override
            public void CompleteOperation() {
                pd.setTitle(R.string.waitingNewBag);
                pd.setMessage(R.string.bagRemovedInsertNewNoImporto);
                pd.disableActionButton();
                GloryLogger.getInstance(mContext).writeLog("Sblocco cassetto " + (device == 1 ? "BANCONOTE" : "MONETE"));
            }

            @Override
            public void ErrorOperation(String error, boolean showRetry) {
                pd.setTitle(R.string.errorsbloccaDrawer);
                pd.setMessage(R.string.retrySbloccaDrawer);
                pd.disableActionButton();
            }

            @Override
            public void UpdateData() {
                pd.setTitle(R.string.waiting);
                pd.setMessage(R.string.loadingSbloccaDrawer);
                pd.disableActionButton();
            }
        });
        worker.execute();
    }

    @Override
    public void operazioneTrasferimentoValigia() {
        txtTotalePrelievo.setText("Totale Selezione € : 0,00");
        drawerInterface.TrasferisciValigia(new IDrawerInterface.InventoryDrawerOperation() {
            @Override
            public void CompleteComunicatoin(double importo) {
                // When an ECR is configured, the transferred amount is printed with operation code
                // 1, and StampaImporto refreshes after printing; otherwise the refresh happens
                // here.
                if (configuration.getModelloEcr().isConfigured()) {
                    new StampaImporto(mContext, importo, 1).execute();
                } else {
                    launchRequestInvetory(null);
                }
            }

            @Override
            public void ErrorComunication(String message, boolean retry, CustomProgressDialog pd) {
                if (pd != null && pd.isShowing())
                    pd.dismiss();
                if (retry) {
                    ConfirmDialog confirm = new ConfirmDialog(mContext, "Attenzione", message);
                    // Retry repeats the whole transfer, not just a refresh.
                    confirm.setPositiveButton("Riprova", v -> operazioneTrasferimentoValigia());
                    confirm.setNegativeButton("Annulla", null);
                    confirm.show();
                } else MessageController.generateMessage(mContext, null, DialogType.ERROR, message, v -> launchRequestInvetory(pd));
            }

            @Override
            public void CancelComunication(String message) {

            }

        });

    }

    @Override
    public void operazionePrelievo(final Causale causale) {
        txtTotalePrelievo.setText("Totale Selezione € : 0,00");
        drawerInterface.Prelievo(new IDrawerInterface.InventoryDrawerOperation() {
            @Override
            public void CompleteComunicatoin(double _importo) {
                if (configuration.getModelloEcr().isFiscalPrinter()) {
                    new sendTextMessageCommandToAxonHydraSocketProtocolWorker(mContext, "PRLV", String.valueOf(Precision.round(_importo, 2, BigDecimal.ROUND_HALF_UP))).execute();
                } else launchRequestInvetory(null);
                // The withdrawal is stored as a negative PRL movement right after the worker
                // starts, so it is recorded whatever the fiscal command later returns.
                dbHandler.newMovimentoCassa(new MovimentiCassa(causale.getDescrizione(), causale.getDateMov(), "PRL", -_importo, 0));
            }

            @Override
            public void ErrorComunication(String message, boolean retry, CustomProgressDialog pd) {
                if (pd != null && pd.isShowing())
                    pd.dismiss();
                if (retry) {
                    ConfirmDialog confirm = new ConfirmDialog(mContext, "Attenzione", message);
                    // Retry re-runs the withdrawal with the same causale.
                    confirm.setPositiveButton("Riprova", v -> operazionePrelievo(causale));
                    confirm.setNegativeButton("Annulla", null);
                    confirm.show();
                } else MessageController.generateMessage(mContext, null, DialogType.ERROR, message, v -> launchRequestInvetory(pd));
            }

            @Override
            public void CancelComunication(String message) {

            }
        });
    }

    @Override
    public void operazioneGenerica(IDrawerInterface.GenercicOperation operation) {
        drawerInterface.GenericoOperation(new IDrawerInterface.InventoryDrawerOperation() {
            @Override
            public void CompleteComunicatoin(double importo) {
                MessageController.generateMessage(mContext, null, DialogType.SUCCESS, "Operazione completata con successo!", v -> launchRequestInvetory(null));
            }

            @Override
            public void ErrorComunication(String message, boolean retry, CustomProgressDialog pd) {
                if (pd != null && pd.isShowing())
                    pd.dismiss();
                if (retry) {
                    ConfirmDialog confirm = new ConfirmDialog(mContext, "Attenzione", message);
                    confirm.setPositiveButton("Riprova", v -> operazioneGenerica(operation));
                    confirm.setNegativeButton("Annulla", null);
                    confirm.show();
                } else MessageController.generateMessage(mContext, null, DialogType.ERROR, message, v -> launchRequestInvetory(pd));
            }

            @Override
            public void CancelComunication(String message) {

            }
        }, operation);
    }

    @Override
    public void operazioneRimozioneTranneFondo(Causale causale) {
        drawerInterface.RimuoviFondoCassa(new IDrawerInterface.InventoryDrawerOperation() {
            @Override
            public void CompleteComunicatoin(double importo) {
                if (importo > 0) {
                    if (configuration.getModelloEcr().isFiscalPrinter()) {
                        new sendTextMessageCommandToAxonHydraSocketProtocolWorker(mContext, "PRLV", String.valueOf(Precision.round(importo, 2, BigDecimal.ROUND_HALF_UP))).execute();
                    } else launchRequestInvetory(null);

                    dbHandler.newMovimentoCassa(new MovimentiCassa(causale.getDescrizione(), causale.getDateMov(), "PRL",
                            -importo, 0));
                } else
                    MessageController.generateMessage(getContext(), cassiere, DialogType.INFO, "Non è stato transferito nessun importo", null);
            }

            @Override
            public void ErrorComunication(String message, boolean retry, CustomProgressDialog pd) {
                if (pd != null && pd.isShowing())
                    pd.dismiss();
                if (retry) {
                    if (pd != null && pd.isShowing())
                        pd.dismiss();
                    ConfirmDialog confirm = new ConfirmDialog(mContext, "Attenzione", message);
                    confirm.setPositiveButton("Riprova", v -> operazioneRimozioneTranneFondo(causale));
                    confirm.setNegativeButton("Annulla", null);
                    confirm.show();
                } else MessageController.generateMessage(mContext, null, DialogType.ERROR, message, v -> launchRequestInvetory(pd));
            }

            @Override
            public void CancelComunication(String message) {

            }
        });
    }

    @Override
    public void operazioneVersamento(Causale causale, final String type) {
        drawerInterface.Versamento(type, new IDrawerInterface.InventoryDrawerOperation() {
            @Override
            public void CompleteComunicatoin(double importo) {
                // The deposit is stored as a positive amount and sent to the fiscal printer
                // unrounded, unlike the withdrawal paths.
                if (importo > 0) {
                    if (configuration.getModelloEcr().isFiscalPrinter()) {
                        new sendTextMessageCommandToAxonHydraSocketProtocolWorker(mContext, type, String.valueOf(importo)).execute();
                    } else launchRequestInvetory(null);
                    dbHandler.newMovimentoCassa(new MovimentiCassa(causale.getDescrizione(), causale.getDateMov(), type, importo, 0));
                } else
                    MessageController.generateMessage(mContext, null, DialogType.INFO, "Operazione completata con successo.\n" +
                            "Ma non sono state inserite delle monete", null);
            }

            @Override
            public void ErrorComunication(String message, boolean retry, CustomProgressDialog pd) {
                if (retry) {
                    if (pd != null && pd.isShowing())
                        pd.dismiss();
                    ConfirmDialog confirm = new ConfirmDialog(mContext, "Attenzione", message);
                    confirm.setPositiveButton("Riprova", v -> operazioneVersamento(causale, type));
                    confirm.setNegativeButton("Annulla", null);
                    confirm.show();
                } else MessageController.generateMessage(mContext, null, DialogType.ERROR, message, v -> launchRequestInvetory(pd));
            }

            @Override
            public void CancelComunication(String message) {
                // A cancellation shows its message, and closing it refreshes the inventory.
                MessageController.generateMessage(mContext, null, DialogType.INFO, message, v -> launchRequestInvetory(null));
            }
        });
    }

    @Override
    public void dismiss() {
        if (mContext instanceof GenericActivity) {
            ((GenericActivity) mContext).saveDialog = null;
            ((GenericActivity) mContext).drawerDialog = null;
        }
        super.dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        if (mContext instanceof BasicActivity)
            ((GenericActivity) mContext).saveDialog = this;
        if (mContext instanceof GenericActivity)
            ((GenericActivity) mContext).drawerDialog = this;

        // Makes the window full-screen with a transparent background, keeps the soft keyboard
        // hidden and applies the popup animation.
        if (dialog != null) {
            dialog.getWindow().setWindowAnimations(R.style.Animations_PopUpMenu_Reflect);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            Drawable d = new ColorDrawable(Color.TRANSPARENT);
            dialog.getWindow().setBackgroundDrawable(d);
        }
    }

    @Override
    public ModelloCassetto getModello() {
        return drawerConfiguration != null ? drawerConfiguration.getModelloCassetto() : ModelloCassetto.NESSUNO;
    }

    @Override
    public AbstractDrawerConfiguration getConfiguration() {
        return drawerConfiguration;
    }


    /**
     * Sends a fiscal text command on a background thread behind its own progress dialog. The
     * device is contacted only when the ECR is an Axon fiscal model; otherwise a reply with code 0
     * and empty text is built locally.
     */
    class sendTextMessageCommandToAxonHydraSocketProtocolWorker extends AsyncTask<Void, Integer, AxonMicrelecReplyPacketData> {

        private final Context mContext;
        private final String commandType, lineOne;
        private CustomProgressDialog pd;

        public sendTextMessageCommandToAxonHydraSocketProtocolWorker(Context context, String commandType, String lineOne) {
            mContext = context;
            this.commandType = commandType;
            this.lineOne = lineOne;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle("Attendere");
            pd.setMessage("Operazione in corso...");
            pd.show();
        }

        @Override
        protected AxonMicrelecReplyPacketData doInBackground(Void... voids) {
            return configuration.getModelloEcr().isAxonFiscal() ?
                    new AxonPrinter(mContext, configuration.getModelloEcr()).sendCommandFiscale(commandType, lineOne) :
                    new AxonMicrelecReplyPacketData(0, "");
        }

        @Override
        protected void onPostExecute(AxonMicrelecReplyPacketData reply) {
            if (pd != null && pd.isShowing())
                pd.cancel();
            // MSG commands skip the reply check; every other command shows a printer error whose
            // button refreshes the inventory.
            if (!commandType.equalsIgnoreCase("MSG") && !reply.isSuccess()) {
                MessageController.showPrinterError(reply, mContext, v -> launchRequestInvetory(null));
            } else {
                // PRLV and VERS have their own messages, and any other type gets the third
                // message; those two parse lineOne as a double, so it must be numeric, e.g.
                // "20.0".
                String message = commandType.equalsIgnoreCase("PRLV") ? "Prelievo avvenuto con successo" :
                        (commandType.equalsIgnoreCase("VERS") ? "Versamento avvenuto con successo.\nSono stati versati :" +
                                Utils.decimalFormat(Double.parseDouble(lineOne)) :
                                "Fondocassa avvenuto con successo.\nSono stati versati :" + Utils.decimalFormat(Double.parseDouble(lineOne)));
                MessageController.generateMessage(getContext(), cassiere, DialogType.SUCCESS, message, null);
                launchRequestInvetory(null);
            }
            // Focus is handed back to the fragment on both success and error.
            setFocus();
        }
    }

    /**
     * Shows the level legend used with the GLORY models, with a close button.
     */
    static class DialogLegenda extends BasicDialog {

        public DialogLegenda(Context context) {
            super(context);
        }

        @Override
        protected void bindView() {
            findViewById(R.id.btClose).setOnClickListener(v -> {
                dismiss();
            });
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState, R.layout.dialog_legenda_livelli_glory);
        }
    }

    /**
     * Prints an amount summary for operation code 1 or 2, with the printer chosen by the factory
     * from the ECR model.
     */
    private class StampaImporto extends AsyncTask<Void, Integer, ReplyPacketData> {
        private final Context mContext;
        private final double importo;
        private final int operazione;
        private final AbstractPrinter printer;
        private CustomProgressDialog pd;

        public StampaImporto(Context mContext, double importo, int operazione) {
            this.mContext = mContext;
            this.importo = importo;
            this.operazione = operazione;
            printer = AbstractPrinter.factoryPrinter(mContext, configuration.getModelloEcr());
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle("Attendere");
            pd.setMessage("Stampa riepilogo in corso...");
            pd.show();
        }

        @Override
        protected ReplyPacketData doInBackground(Void... voids) {
            // Non-USB printers print on the background thread; USB ones are left to onPostExecute,
            // and a locally built reply stands in meanwhile.
            return printer != null && !printer.isUsb() ? printer.stampaImportoFunzioniGlory(importo, operazione) : new TermicReplyPacketData(0, "");
        }

        @Override
        protected void onPostExecute(ReplyPacketData data) {
            // For USB printers the real print happens here, on the main thread, and its reply
            // replaces the background one.
            ReplyPacketData reply = printer != null && printer.isUsb() ? printer.stampaImportoFunzioniGlory(importo, operazione) : data;
            // A paper-end reply starts the paper-end worker and is then marked successful, so the
            // flow continues as if printing succeeded.
            if(reply instanceof OlivettiWSResponse && ((OlivettiWSResponse) reply).isPaperEnd()) {
                new OlivettiWSPaperEndWorker(mContext, configuration.getModelloEcr()).execute();
                ((OlivettiWSResponse) reply).setSuccess();
            }

            if (!reply.isSuccess()) {
                MessageController.showPrinterError(reply, mContext, v -> launchRequestInvetory(pd));
            } else {
                // The inventory refresh happens only if the progress dialog is still showing when
                // the print ends.
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                    launchRequestInvetory(pd);
                }
            }
        }
    }

    /**
     * Prints the inventory and dispensable lists passed in by the fragment, using the same USB and
     * non-USB split and paper-end handling as StampaImporto.
     */
    private class StampaInventarioWorker extends AsyncTask<Void, Integer, ReplyPacketData> {

        private final Context mContext;
        private CustomProgressDialog pd;
        private final AbstractPrinter printer;
        private final ArrayList<ItemDenominationStampa> inventory;
        private final ArrayList<ItemDenominationStampa> dispensable;

        public StampaInventarioWorker(Context mContext, ArrayList<ItemDenominationStampa> inventory, ArrayList<ItemDenominationStampa> dispensable) {
            this.mContext = mContext;
            this.inventory = inventory;
            this.dispensable = dispensable;

            printer = AbstractPrinter.factoryPrinter(mContext, configuration.getModelloEcr());
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(mContext.getResources().getString(R.string.waiting));
            pd.setMessage("Stampa inventario in corso");
            pd.show();
        }

        @Override
        protected ReplyPacketData doInBackground(Void... params) {
            return printer != null && !printer.isUsb() ?
                    printer.stampaInventarioCassettoAutomatico(cassiere, inventory, dispensable) : new TermicReplyPacketData(0, "");
        }

        @Override
        protected void onPostExecute(ReplyPacketData data) {
            ReplyPacketData reply = printer != null && printer.isUsb() ? printer.stampaInventarioCassettoAutomatico(cassiere, inventory, dispensable) : data;
            if(reply instanceof OlivettiWSResponse && ((OlivettiWSResponse) reply).isPaperEnd()) {
                new OlivettiWSPaperEndWorker(mContext, configuration.getModelloEcr()).execute();
                ((OlivettiWSResponse) reply).setSuccess();
            }

            // The progress dialog is closed in every case; only a failed print shows an error,
            // whose button returns focus to the fragment.
            if (pd != null && pd.isShowing())
                pd.dismiss();
            if (!reply.isSuccess())
                MessageController.showPrinterError(reply, mContext, v -> setFocus());
        }
    }
}
