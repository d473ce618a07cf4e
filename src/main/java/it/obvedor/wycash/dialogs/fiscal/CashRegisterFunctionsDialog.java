/*
 * Shows a grid of cash-register functions for one cashier and runs the one tapped. The constructor
 * reads activation, configuration, printer model and drawer setup once. onCreate then hides
 * buttons by licence, cashier rights and printer type, wires one shared click listener, and after
 * layout removes the hidden buttons from the grid. Most actions send a command through
 * CommandToFiscal, and its reply goes to the shared iOperationFiscal callback, which shows a
 * success or error message; closures may first print a financial report. Two actions only set a
 * flag and dismiss, and the caller reads callContantiPayment or rebootApp afterwards.
 */
package it.obvedor.wycash.dialogs.fiscal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.FragmentActivity;
import androidx.gridlayout.widget.GridLayout;

import it.brasabex.kozenmonitor.CashBoxUtils;
import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.library.printerlibrary.olivetti.models.OlivettiWSResponse;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.BasicActivity;
import it.obvedor.wycash.activities.FattureActivity;
import it.obvedor.wycash.activities.SplashScreenActivity;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.controllers.PosController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.MovimentiCassaDialog;
import it.obvedor.wycash.dialogs.choose.ChoosePosDialog;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.drawers.DrawerFeaturesDialog;
import it.obvedor.wycash.dialogs.drawers.DrawerInventoryDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.FunctionDrawerType;
import it.obvedor.wycash.evalue.RicercaMovimentoType;
import it.obvedor.wycash.evalue.ValigiaType;
import it.obvedor.wycash.interfaces.stampe.IOperationFiscal;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.drawer.AbstractDrawerConfiguration;
import it.obvedor.wycash.models.filter.FilterRapportoFinanziario;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.pos.AbstractPosCF;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.workers.printer.olivetti.OlivettiWSPaperEndWorker;
import it.obvedor.wycash.workers.printer.tavolo.generics.CommandToFiscal;
import it.obvedor.wycash.workers.rpfinanziario.PrintRapportoFinWorker;
import it.obvedor.wycash.workers.rpfinanziario.StatWorker;

import java.util.ArrayList;
import java.util.List;

public class CashRegisterFunctionsDialog extends BasicDialog {

    /**
     * Cashier whose rights decide which buttons show and which branch a click takes; it is also
     * passed to every logger, message and worker call.
     */
    private final Cassiere cassiere;
    private final DBHandler dbHandler;
    private final ActivationObject ao;
    private final Configuration configuration;
    private final ModelPrinter modelloEcr;
    private final AbstractDrawerConfiguration drawerConfiguration;
    /**
     * Table handed on to the invoices screen when the cashier leaves to manage unsent invoices
     * before a fiscal closure.
     */
    private final Tavolo thisTavolo;
    /**
     * Set when the open-drawer button is meant to start a cash payment; the dialog then only
     * dismisses, and the caller reads the flag through isCallContantiPayment.
     */
    private boolean callContantiPayment;
    /**
     * Copied from DrawerFeaturesDialog when it closes, then exposed by isRebootApp once this
     * dialog has dismissed too.
     */
    private boolean rebootApp;

    private AppCompatButton btnRistampaChiusraFiscale;
    private AppCompatButton btnDisattivaArrotondamentoDL50;
    private AppCompatButton btnRegAnnullaOp;
    private ImageButton btnAnnulla;
    private AppCompatButton btnApriCassetto;
    private AppCompatButton btnOperazioniCassa;
    private AppCompatButton btnChiusuraFiscale;
    private AppCompatButton btnChiusuraNonFiscale;
    private AppCompatButton btnGDFE;
    private AppCompatButton btnClear;
    private AppCompatButton btnChiusuraPos;
    private AppCompatButton btnFunzioniCassetto;
    /**
     * Grid holding the function buttons; hidden children are removed from it after layout, so
     * child indices shift once the dialog is shown.
     */
    private GridLayout gridFunction;
    private AppCompatButton btnAzzeraContatori;

    /**
     * Loads the shared handler, activation data and configuration; the printer model and drawer
     * setup are read here once and kept in final fields for the dialog's life.
     */
    public CashRegisterFunctionsDialog(Context context,
                                       Cassiere cassiere,
                                       Tavolo thisTavolo) {
        super(context);
        this.cassiere = cassiere;
        this.thisTavolo = thisTavolo;
        dbHandler = DBHandler.getInstance(context);
        ao = WycashApplication.getAo(context);
        configuration = WycashApplication.getCf(context);
        modelloEcr = configuration.getModelloEcr();
        drawerConfiguration = configuration.getDrawer();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The button fields are used right below, so bindView must have filled them by the time
        // the base setup returns.
        super.onCreate(savedInstanceState, R.layout.dialog_cash_register_functions);

        // Visibility rules run in order and later ones win. The POS closure and drawer-features
        // buttons start hidden and are shown only when their feature is set up; the drawer
        // features also need a non-lite licence.
        btnChiusuraPos.setVisibility(View.GONE);
        this.btnFunzioniCassetto.setVisibility(View.GONE);
        if ((drawerConfiguration != null) && drawerConfiguration.haveInventario()) {
            if (!ao.isLite())
                this.btnFunzioniCassetto.setVisibility(View.VISIBLE);
        }

        // Retail licences never see the counter reset button.
        if (ao.isRetail())
            btnAzzeraContatori.setVisibility(View.GONE);

        if (configuration.haveChiusuraPos())
            btnChiusuraPos.setVisibility(View.VISIBLE);

        // The reprint button is shown for pro licences only, then hidden again below when the
        // cashier lacks fiscal-closure rights, the printer is Olivetti, or it is not a fiscal
        // printer.
        btnRistampaChiusraFiscale.setVisibility(View.GONE);
        if (ao.isPro())
            btnRistampaChiusraFiscale.setVisibility(View.VISIBLE);


        if (!cassiere.getChiusuraFiscale()) {
            btnChiusuraFiscale.setVisibility(View.GONE);
            btnRistampaChiusraFiscale.setVisibility(View.GONE);
        }

        if (!cassiere.getFlagChiusuraNonFiscale())
            btnChiusuraNonFiscale.setVisibility(View.GONE);

        if (!configuration.isXml70())
            btnDisattivaArrotondamentoDL50.setVisibility(View.GONE);

        // Olivetti printers lose the clear and reprint buttons whatever the licence.
        if (modelloEcr.getModelloBase().isOlivetti()) {
            btnClear.setVisibility(View.GONE);
            btnRistampaChiusraFiscale.setVisibility(View.GONE);
        }

        // Without a fiscal printer every printer-bound button goes, overriding the rules above,
        // including the POS closure button shown by configuration.
        if (!modelloEcr.isFiscalPrinter()) {
            btnDisattivaArrotondamentoDL50.setVisibility(View.GONE);
            btnRegAnnullaOp.setVisibility(View.GONE);
            btnApriCassetto.setVisibility(View.GONE);
            btnOperazioniCassa.setVisibility(View.GONE);
            btnChiusuraFiscale.setVisibility(View.GONE);
            btnRistampaChiusraFiscale.setVisibility(View.GONE);
            btnChiusuraNonFiscale.setVisibility(View.GONE);
            btnGDFE.setVisibility(View.GONE);
            btnClear.setVisibility(View.GONE);
            btnChiusuraPos.setVisibility(View.GONE);
        }

        // A 600 printer shows the open-drawer button again even after the block above hid it,
        // because the drawer is then opened locally through CashBoxUtils. The cashier right
        // checked next can still hide it: a non-fiscal 600 printer with a cashier lacking
        // getAperturaCassetto ends with the button GONE.
        if (modelloEcr.isPrinter600())
            btnApriCassetto.setVisibility(View.VISIBLE);

        if (!cassiere.getAperturaCassetto())
            btnApriCassetto.setVisibility(View.GONE);

        // With an inventory drawer on a non-lite licence only getFlagInventario counts; otherwise,
        // on a fiscal printer, any one of five cash-movement rights shows the button. With
        // neither, the button keeps its earlier state, which is GONE for a non-fiscal printer.
        if ((drawerConfiguration != null) && drawerConfiguration.haveInventario() && !ao.isLite()) {
            btnOperazioniCassa.setVisibility(cassiere.getFlagInventario() ? View.VISIBLE : View.GONE);
        } else if (modelloEcr.isFiscalPrinter()) {
            btnOperazioniCassa.setVisibility((
                    cassiere.getFlagVersamento() ||
                            cassiere.getFlagFondoCassa() ||
                            cassiere.getFlagPrelievo() ||
                            cassiere.getFlagEliminaMovimentoCassa() ||
                            cassiere.getFlagModificaMovimentoCassa())
                            ? View.VISIBLE : View.GONE);
        }

        // One listener serves every button and dispatches on the view id, so a new button needs
        // both a case here and a setOnClickListener call below.
        View.OnClickListener listener = v -> {
            switch (v.getId()) {
                case R.id.close_reg_dialog:
                    dismiss();
                    break;
                case R.id.btnDisattivaArrotondamentoDL50:
                    MainLogger.getInstance(getMContext()).writeLog(cassiere, "DISATTIVAZIONE ARROTONDAMENTO ");
                    ConfirmDialog dialog = new ConfirmDialog(getMContext(), "Attenzione", "Procedere con la disattivazione dell'arrotondamento DL 50-2017 sulla stampante fiscale ?");
                    // The command is sent only after the cashier confirms; the printer reply goes
                    // to the shared callback.
                    dialog.setPositiveButton("Si, disattiva", ve -> new CommandToFiscal(getMContext(), "DL", "", iOperationFiscal).execute());
                    dialog.setNegativeButton("Annulla", null);
                    dialog.show();
                    break;
                case R.id.reg_annulla_op:
                    // ANL, like CL below, is sent at once with no confirmation step.
                    new CommandToFiscal(getMContext(), "ANL", "", iOperationFiscal).execute();
                    break;
                case R.id.btnAzzeraContatori:
                    new ContantoriDialog(getMContext(), configuration, cassiere).show();
                    break;
                case R.id.btnCL:
                    new CommandToFiscal(getMContext(), "CL", "0", iOperationFiscal).execute();
                    break;
                case R.id.btnOperazioniCassa:
                    // Mirrors the visibility rule. An inventory drawer opens the inventory dialog.
                    // A cashier with none of getFlagVersamento, getFlagFondoCassa or
                    // getFlagPrelievo, who sees the button only through the delete or edit rights,
                    // gets MovimentiCassaDialog. Anyone else gets OperazioniCassaDialog.
                    if ((drawerConfiguration != null) && drawerConfiguration.haveInventario() && !ao.isLite()) {
                        DrawerInventoryDialog.display(((FragmentActivity) getMContext()).getSupportFragmentManager(), cassiere, ValigiaType.NESSUNA);
                    } else if (!cassiere.getFlagVersamento() && !cassiere.getFlagFondoCassa() && !cassiere.getFlagPrelievo()) {
                        new MovimentiCassaDialog(getMContext(), cassiere).show();
                    } else
                        new OperazioniCassaDialog(getMContext(), cassiere, dbHandler, configuration).show();
                    break;
                case R.id.btnChiusuraFiscale:
                    ConfirmDialog dialog1 = new ConfirmDialog(getMContext(), "Attenzione", "Confermi la chiusura fiscale?");
                    MainLogger.getInstance(getMContext()).writeLog(cassiere, "CLICCATO TASTO CHIUSURA FISCALE");
                    // An invoice type above zero with invoices still to transmit adds a warning
                    // and a button that leaves for the invoices screen, falling back to the splash
                    // screen when the context is not a BasicActivity. It casts the context to
                    // Activity and finishes it, so this dialog must be opened from an Activity.
                    if (ao.getFatturaTipo() > 0 && dbHandler.checkFattureToTransmit()) {
                        MainLogger.getInstance(getMContext()).writeLog(cassiere, "SONO PRESENTI FATTURE NON INVIATE");
                        dialog1.setSubtitle("Confermi la chiusura fiscale?\nCi sono delle fatture non inviate al portale.");
                        dialog1.setNegativeButton("Gestisci fatture", v1 -> {
                            MainLogger.getInstance(getMContext()).writeLog(cassiere, "ANDATO SU GESTIONE FATTURE ");
                            Intent i = getMContext() instanceof BasicActivity ? ((BasicActivity) getMContext()).createIntent(FattureActivity.class, thisTavolo) : new Intent(getMContext(), SplashScreenActivity.class);
                            getMContext().startActivity(i);
                            ((Activity) getMContext()).finish();
                        });
                    }
                    dialog1.setPositiveButton("Conferma chiusura", v1 -> {
                        // Sends the fiscal closure with argument 1. Its callback first reports
                        // through the shared iOperationFiscal. Then, only on success and when the
                        // cashier has getEliminaMovNonStampati set, it erases the management
                        // movements using the sync setting.
                        View.OnClickListener clickListener = v2 -> {
                            new CommandToFiscal(getMContext(), "CF", "1", new IOperationFiscal() {
                                @Override
                                public void completeOperation(ReplyPacketData response) {
                                    iOperationFiscal.completeOperation(response);
                                    if (response.isSuccess() && cassiere.getEliminaMovNonStampati())
                                        dbHandler.ereaseMovimentiGestionali(configuration.getSyncMovGest());
                                }
                            }).execute();
                        };
                        // When a report must come before the closure, StatWorker builds today's
                        // figures and PrintRapportoFinWorker prints them on the management
                        // printer, receiving clickListener to carry on with the closure. With no
                        // configured management printer, a warning is shown that also gets
                        // clickListener. A null result only closes the progress dialog, so no
                        // closure command is sent.
                        if (configuration.isStampaRapportoACF()) {
                            ModelPrinter modelloGestionale = configuration.getModelloGestionale();
                            if (modelloGestionale.isConfigured()) {
                                MainLogger.getInstance(getMContext()).writeLog(cassiere, "STAMPA RAPPORTO FINANZIARIO");
                                // The filter spans today only. It uses cashier id 0 when
                                // getFlagRapportoPerCassieri is set and this cashier's id
                                // otherwise, and TUTTI or SCONTRINO depending on
                                // getFlagVisualizzaMovimentiGestionali.
                                FilterRapportoFinanziario f = new FilterRapportoFinanziario(getMContext(),
                                        cassiere.getFlagVisualizzaMovimentiGestionali() ? RicercaMovimentoType.TUTTI : RicercaMovimentoType.SCONTRINO,
                                        0,
                                        cassiere.getFlagRapportoPerCassieri() ? 0 : cassiere.getId(),
                                        DateController.getInstance(getMContext()).todayCurrentPatternData(),
                                        DateController.getInstance(getMContext()).todayCurrentPatternData(),
                                        0,
                                        0,
                                        0,
                                        0,
                                        new ArrayList<>());
                                new StatWorker(getMContext(), cassiere, f, null, (progressDialog, k) -> {
                                    if (k != null) {
                                        new PrintRapportoFinWorker(getMContext(), progressDialog, cassiere, k, f, true, true, true, ao.isPro() && ao.isRistorazione(), ao.isPro(), modelloGestionale, clickListener).execute();
                                    } else if (progressDialog.isShowing())
                                        progressDialog.dismiss();
                                }).execute();
                            } else
                                MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "Nessuna stampante gestionale configurata", clickListener);
                        } else
                            clickListener.onClick(v1);
                    });
                    // Cancelling only logs. When no invoices are pending the dialog is shown with
                    // just the confirm and cancel buttons.
                    dialog1.setCancelButton(getMContext().getResources().getString(R.string.cancel), v1 -> MainLogger.getInstance(getMContext()).writeLog(cassiere, "CHIUSURA FISCALE ANNULLATA"));
                    dialog1.show();
                    MainLogger.getInstance(getMContext()).writeLog(cassiere, "VISUALIZZATA CONFERMA CHIUSURA FISCALE");
                    break;
                case R.id.btnRistampaChiusraFiscale:
                    new RistampaChiusureFiscaliDialog(getMContext(), modelloEcr).show();
                    break;
                case R.id.btnChiusuraNonFiscale:
                    // Same flow as the fiscal closure but with argument 0, no invoice check and no
                    // erasing of movements. Here the report flag is getStampaRapportoANCF, and the
                    // reply goes straight to the shared callback.
                    View.OnClickListener clickTmp = v1 -> new CommandToFiscal(getMContext(), "CF", "0", iOperationFiscal).execute();
                    if (configuration.getStampaRapportoANCF()) {
                        ModelPrinter modelloGestionale = configuration.getModelloGestionale();
                        if (modelloGestionale.isConfigured()) {
                            MainLogger.getInstance(getMContext()).writeLog(cassiere, "STAMPA RAPPORTO FINANZIARIO");
                            FilterRapportoFinanziario f = new FilterRapportoFinanziario(getMContext(),
                                    cassiere.getFlagVisualizzaMovimentiGestionali() ? RicercaMovimentoType.TUTTI : RicercaMovimentoType.SCONTRINO,
                                    0,
                                    cassiere.getFlagRapportoPerCassieri() ? 0 : cassiere.getId(),
                                    DateController.getInstance(getMContext()).todayCurrentPatternData(),
                                    DateController.getInstance(getMContext()).todayCurrentPatternData(), 0, 0, 0, 0, new ArrayList<>());
                            new StatWorker(getMContext(), cassiere, f, null, (progressDialog, k) -> {
                                if (k != null) {
                                    new PrintRapportoFinWorker(getMContext(), progressDialog, cassiere, k, f, true, true, true, ao.isPro() && ao.isRistorazione(), ao.isPro(), modelloGestionale, clickTmp).execute();
                                } else if (progressDialog.isShowing())
                                    progressDialog.dismiss();
                            }).execute();
                        } else
                            MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "Nessuna stampante gestionale configurata", clickTmp);
                    } else
                        new CommandToFiscal(getMContext(), "CF", "0", iOperationFiscal).execute();
                    break;
                case R.id.btnApriCassetto:
                    // A drawer configured with APRI_CASSETTO turns this button into a payment
                    // shortcut that only sets the flag and dismisses. Otherwise a 600 printer
                    // opens the drawer locally and any other printer receives the APC command.
                    if ((drawerConfiguration != null) && drawerConfiguration.getFunctionDrawerType().equals(FunctionDrawerType.APRI_CASSETTO)) {
                        callContantiPayment = true;
                        dismiss();
                    } else {
                        if (modelloEcr.isPrinter600()) {
                            CashBoxUtils.getInstance().openDrawer();
                        } else
                            new CommandToFiscal(getMContext(), "APC", "", iOperationFiscal).execute();
                    }
                    break;
                case R.id.btnGDFE:
                    // This dialog closes before the GDFE dialog opens, so the two never stack.
                    dismiss();
                    new StampaGDFEDialog(getMContext(), modelloEcr).show();
                    break;
                case R.id.btnChiusuraPos:
                    chiusuraPos();
                    break;
                case R.id.btnFunzioniCassetto:
                    DrawerFeaturesDialog dialog2 = new DrawerFeaturesDialog(getMContext(), cassiere);
                    // Closing the drawer features also closes this dialog, after copying its
                    // reboot request so that the caller sees it through isRebootApp.
                    dialog2.setOnDismissListener(d -> {
                        this.rebootApp = dialog2.isRebootApp();
                        dismiss();
                    });
                    dialog2.show();
                    break;
            }
        };

        btnDisattivaArrotondamentoDL50.setOnClickListener(listener);
        btnOperazioniCassa.setOnClickListener(listener);
        btnRegAnnullaOp.setOnClickListener(listener);
        btnAnnulla.setOnClickListener(listener);
        btnApriCassetto.setOnClickListener(listener);
        btnFunzioniCassetto.setOnClickListener(listener);
        btnChiusuraPos.setOnClickListener(listener);
        btnChiusuraFiscale.setOnClickListener(listener);
        btnRistampaChiusraFiscale.setOnClickListener(listener);
        btnChiusuraNonFiscale.setOnClickListener(listener);
        btnGDFE.setOnClickListener(listener);
        btnClear.setOnClickListener(listener);
        btnAzzeraContatori.setOnClickListener(listener);

        // Posted so it runs after layout, when getWidth returns the measured width that the sizing
        // below needs.
        gridFunction.post(() -> {
            // Rimuovi i bottoni non visibili
            for (int i = 0; i < gridFunction.getChildCount(); i++) {
                View child = gridFunction.getChildAt(i);
                if (child.getVisibility() == View.GONE) {
                    // Stepping i back after a removal stops the next child, now shifted into slot
                    // i, from being skipped. Example: with A and B hidden and C shown, A goes at
                    // index 0, B moves to 0 and goes, and C stays.
                    gridFunction.removeViewAt(i);
                    i--;
                }
            }
            if (gridFunction.getChildCount() <= 2) {// Se ci sono al massimo 2 pulsanti, regola la loro larghezza
                // Half the grid width in pixels minus 50. For example, a grid 600 wide gives 250.
                int buttonWidth = (int) ((gridFunction.getWidth() / 2f) - 50);
                for (int i = 0; i < gridFunction.getChildCount(); i++)
                    gridFunction.getChildAt(i).getLayoutParams().width = buttonWidth;
            }
        });
    }

    @Override
    protected void bindView() {
        // Maps each field to its layout id. btnAnnulla is the close_reg_dialog view and btnClear
        // is btnCL, the ids the click switch matches on.
        btnRistampaChiusraFiscale = findViewById(R.id.btnRistampaChiusraFiscale);
        btnDisattivaArrotondamentoDL50 = findViewById(R.id.btnDisattivaArrotondamentoDL50);
        btnRegAnnullaOp = findViewById(R.id.reg_annulla_op);
        btnAnnulla = findViewById(R.id.close_reg_dialog);
        btnApriCassetto = findViewById(R.id.btnApriCassetto);
        btnOperazioniCassa = findViewById(R.id.btnOperazioniCassa);
        btnChiusuraFiscale = findViewById(R.id.btnChiusuraFiscale);
        btnChiusuraNonFiscale = findViewById(R.id.btnChiusuraNonFiscale);
        btnGDFE = findViewById(R.id.btnGDFE);
        btnClear = findViewById(R.id.btnCL);
        btnChiusuraPos = findViewById(R.id.btnChiusuraPos);
        btnFunzioniCassetto = findViewById(R.id.btnFunzioniCassetto);
        gridFunction = findViewById(R.id.gridFunction);
        btnAzzeraContatori = findViewById(R.id.btnAzzeraContatori);
    }

    /**
     * Only meaningful after the drawer-features dialog has closed; it stays false until then.
     */
    public boolean isRebootApp() {
        return rebootApp;
    }

    /**
     * Exactly one POS with closure launches it at once. Zero or several open a chooser, and the
     * closure starts only if a POS was selected when the chooser dismisses.
     */
    private void chiusuraPos() {
        List<AbstractPosCF> posWithChiusura = configuration.getPosWithChiusura();
        if (posWithChiusura.size() == 1) {
            PosController.launchClosuretPos(getMContext(), cassiere, posWithChiusura.get(0));
        } else {
            ChoosePosDialog dialog = new ChoosePosDialog(getMContext(), posWithChiusura);
            dialog.setOnDismissListener(d -> {
                if (dialog.getSelected() != null)
                    PosController.launchClosuretPos(getMContext(), cassiere, dialog.getSelected());
            });
            dialog.show();
        }
    }

    /**
     * True only after the open-drawer button ran in APRI_CASSETTO mode; the caller reads it once
     * the dialog is gone.
     */
    public boolean isCallContantiPayment() {
        return callContantiPayment;
    }


    /**
     * Shared reply handler for every CommandToFiscal sent from here, either directly or through
     * the fiscal-closure wrapper.
     */
    final IOperationFiscal iOperationFiscal = new IOperationFiscal() {
        @Override
        public void completeOperation(ReplyPacketData response) {
            if (response instanceof OlivettiWSResponse) {
                OlivettiWSResponse olivettiWSResponse = (OlivettiWSResponse) response;
                // An Olivetti web-service paper-end reply starts the paper-end worker and is then
                // marked successful, so the cashier sees the success message instead of an error.
                if (olivettiWSResponse.isPaperEnd()) {
                    new OlivettiWSPaperEndWorker(getMContext(), modelloEcr).execute();
                    olivettiWSResponse.setSuccess();
                }
            }
            // Any other failure shows the response's own error text.
            if (!response.isSuccess())
                MessageController.generateMessage(getMContext(), cassiere, DialogType.ERROR, response.getErrorMessage(), null);
            else
                MessageController.generateMessage(getMContext(), cassiere, DialogType.SUCCESS, "Comando eseguito con successo", null);
        }
    };
}
