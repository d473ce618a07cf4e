package it.obvedor.wycash.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import it.brasabex.guielementlibrary.CalculatorView;
import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.ToolFunctionAdapter;
import it.obvedor.wycash.controllers.AnimationController;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.dialogs.custom.CustomPopupWindow;
import it.obvedor.wycash.dialogs.estore.OrdiniWydeliveryDialog;
import it.obvedor.wycash.dialogs.tavolo.ContoRomanaDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.MovTypeConto;
import it.obvedor.wycash.interfaces.IOperation;
import it.obvedor.wycash.interfaces.tavolo.ITavolo;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.Acconto;
import it.obvedor.wycash.models.TastoFunzione;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import java.util.ArrayList;

public class TavoloActivity extends GenericActivity implements NavigationView.OnNavigationItemSelectedListener, ITavolo {

    /**
     * Closing the quick-action menu hands focus back to the barcode field, so scanning can
     * continue without a tap.
     */
    final QuickAction.OnDismissListener quickActionOnDismiss = () -> barcodeRequestFocus();
    /**
     * Only views tagged with a TastoFunzione.Operazione start an operation; views with any other
     * tag or no tag are ignored.
     */
    final View.OnClickListener actionClickHandler = view -> {
        if (view.getTag() instanceof TastoFunzione.Operazione) {
            doTastoFuzioneOperation((TastoFunzione.Operazione) view.getTag());
        }
    };
    private boolean accontoInConsegna;
    private LinearLayout linerOnePayment;
    private AppCompatTextView txtCassiere;
    private CalculatorView calculatorView;
    private AppCompatTextView desc_totale;
    private AppCompatTextView importo_totale;
    private ImageView statusCassa;
    private AppCompatTextView txtTavolo;
    private AppCompatTextView txtListino;
    private LinearLayout llTastiera;
    private AppCompatEditText barcodeListener;
    private AppCompatTextView digits;
    private RecyclerView productsLayout;
    private LinearLayout categoryHistory;
    private RecyclerView categoryLoader;
    private RecyclerView toolbarReclycler;
    private AppCompatTextView txtData;
    private AppCompatTextView txtConto;
    private AppCompatTextView txtTurno;
    private ImageButton multButton;
    private ImageButton printComanda;
    private AppCompatButton cancelButton;
    private AppCompatTextView txtQty;
    private AppCompatButton copertoButton;
    private AppCompatButton btContanti;
    private AppCompatButton btCarte;
    private AppCompatButton btSubTotal;
    private AppCompatButton btDividi;
    private AppCompatButton btCarte2;
    private AppCompatButton btSubTotal2;
    private AppCompatButton btDividi2;
    private AppCompatButton btContanti2;
    private ImageButton btTastiera;
    private ImageButton btShowList;
    private ImageButton btHideList;
    private RecyclerView listview;
    private ToolFunctionAdapter toolAdapter;
    private ModelPrinter modelloEcr;
    private Acconto acconto;
    private QuickAction functionQuickAction;
    private ViewStub includeTastieraBanco;
    private CardView llListRisto;
    private Menu optionMenu;
    private Sala thisSala;

    private CustomPopupWindow popUpQr;

    /**
     * Scanned codes are routed by prefix and length. The "WYK_" prefix is checked first and only
     * applies when the licence is not lite. Scale codes of 48 characters or more come next, but
     * only when scale barcodes are enabled. Then come product or weight lookups, and everything
     * else goes to the scratch-card check.
     */
    private void processBarcodeComplete(String bc_result) {
        MainLogger.getInstance(this).writeLog(this.cassiere, "Letto barcode : " + bc_result);
        String EanLetto = Utils.replaceDotAndComma(getBarcodeRead());
        barcodeRequestFocus();
        // An empty scan does nothing, and the QR popup stays open. This also guards the charAt(0)
        // call below.
        int len = bc_result.length();
        if (len != 0) {

            if (EanLetto.startsWith("WYK_") && !ao.isLite()) {
                (new WykioskWorker(this,bc_result)).execute();
            } else if (configuration.isBarcodeCodiciBilancia() && len >= 48) {
                launchBarcodeBilance(EanLetto);
            } else if ((len < 22 && (!(String.valueOf(bc_result.charAt(0))).equalsIgnoreCase("3") || len < 16)) || (len >= 54)) {
                if (configuration.isBarcodeCodiciBilancia() && WycashController.isPesoBarcode(Utils.replaceDotAndComma(bc_result))) {
                    (new BarcodeCodiciBilanciaWorker(this,EanLetto)).execute();
                }else
                    (new CheckProductFromBarcodeAndCodart(this,bc_result,false)).execute();
            } else {
                (new CheckGrattaVinciWorker(this,EanLetto)).execute();
            }
            // The QR popup is closed only after a non-empty scan has been dispatched.
            if(popUpQr.isShowing())
                popUpQr.dismiss();
        }

    }

    /**
     * Returns true when the split bill already has issued documents for this table. In that case
     * the split-bill dialog is reopened so the started operation can be completed, and the caller
     * should not go on.
     */
    private boolean checkOpenContoRomanaAlreadyOpened(){
        if(dbHandler.getTotaleDocEmessiContoRomana(thisTavolo)>0){
            MainLogger.getInstance(this).writeLog(cassiere,"APERTO CONTO ROMANA PER COMPLETARE L'OPERAZIONE GIA' INIZIATA");
            ContoRomanaDialog cr = ContoRomanaDialog.instance(this,thisTavolo);
            cr.setOnDismissListener(dialog -> barcodeRequestFocus());
            cr.show(getSupportFragmentManager());
            return true;
        }
        return false;
    }

    /**
     * The room name is prefixed only for real tables (id not 0). "(SOSPESO)" is added when there
     * is a deposit and the table is not takeaway or delivery.
     */
    private String setTextTavolo() {
        return (thisTavolo.getId() != 0 ? thisSala.getDescrizione() + " / " : "") + thisTavolo.getDescrizione() +
                (acconto == null || thisTavolo.isTipoAspDom() ? "" : " (SOSPESO)");
    }

    /**
     * Does nothing until the menu, configuration, licence and cashier are all available. Gift
     * card, fidelity and room-management items are only ever switched on here, never off.
     */
    private void checkMenu(ArrayList<FidelityProfilo> giftCardProfili, ArrayList<FidelityProfilo> fidelityProfili) {
        if (optionMenu != null && configuration != null && ao != null && cassiere != null) {
            checkPianificazioneActive();
            optionMenu.findItem(R.id.action_preconto).setVisible(configuration.getModelloPreconto().isConfigured());
            optionMenu.findItem(R.id.action_controllo_prezzi).setVisible(cassiere.getFlagShowTastoPrezzo());
            if (!ao.isLite() && ao.CheckWyfidelityLicenceActivation() && giftCardProfili != null && !giftCardProfili.isEmpty()) {
                optionMenu.findItem(R.id.action_gift_card).setVisible(true);
            }
            MenuItem cassettoItem = optionMenu.findItem(R.id.apri_cassetto);
            cassettoItem.setVisible(cassiere.getAperturaCassetto() && (modelloEcr.isFiscalPrinter() || modelloEcr.isPrinter600()));
            // The counter (id 0 in room 0) offers the takeaway entry. Any other table offers a way
            // back to the counter instead.
            if (thisTavolo.getIdSala() == 0 && thisTavolo.getId() == 0) {
                optionMenu.findItem(R.id.action_asporto)
                        .setVisible(cassiere.getCreateAsportofromBanco() && ao.isRistorazione() && !ao.isLite());
            } else {
                optionMenu.findItem(R.id.action_banco).setVisible(true);
            }
            if (ao.isRistorazione()) {
                optionMenu.findItem(R.id.action_gestione_sale).setVisible(true);
            }
            if (!ao.isLite() && fidelityProfili != null && !fidelityProfili.isEmpty()) {
                optionMenu.findItem(R.id.action_fidelity_card).setVisible(true);
                updateFidelity();
            }
            MenuItem deliveryItem = optionMenu.findItem(R.id.item_delivery_notification);
            // The delivery item only gets a click handler when it has an action view.
            if (deliveryItem != null && deliveryItem.getActionView() != null) {
                deliveryItem.getActionView().setOnClickListener(v -> {
                    MainLogger.getInstance(this).writeLog(cassiere, "Consultazione Ordini Delivery");
                    OrdiniWydeliveryDialog ordiniDialog = new OrdiniWydeliveryDialog(this, cassiere, thisTavolo);
                    ordiniDialog.setOnDismissListener(dialog -> {
                        if (ordiniDialog.getSelectedOrdineEstore() != null) {
                            // Orders that need a fiscal receipt or a direct invoice are added to
                            // the current sale. The other orders either generate a delivery bill
                            // or open the table linked to the order.
                            if (!ordiniDialog.isEmettiScontrinoFiscale() && !ordiniDialog.isEmettiFatturaDiretta()) {
                                if (ordiniDialog.isGeneraWydelivery()) {
                                    GeneraContoWydelivery(ordiniDialog.getSelectedOrdineEstore());
                                } else if (ordiniDialog.isVaiContoWydelivery()) {
                                    Tavolo tavoloOrdine = dbHandler.getTavoloByIdOrdineWydelivery(ordiniDialog.getSelectedOrdineEstore().getId());
                                    if (tavoloOrdine != null) {
                                        tavoloOrdine.setOrdineWydelivery(ordiniDialog.getSelectedOrdineEstore());
                                        // The order's table opens in a new TavoloActivity and this
                                        // one finishes, so only one table screen stays on the
                                        // stack.
                                        startActivity(createIntent(TavoloActivity.class, tavoloOrdine));
                                        finish();
                                    } else {
                                        MessageController.generateMessage(this, cassiere, DialogType.WARNING,
                                                "Si \u00e8 verificato un errore. Riprovare.",
                                                view -> barcodeRequestFocus());
                                    }
                                }
                            } else {
                                aggiungiOrdineWyDeliveryInVendita(ordiniDialog.getSelectedOrdineEstore(),
                                        ordiniDialog.isEmettiFatturaDiretta());
                            }
                        }
                        // The notification item is hidden after the dialog closes, whatever the
                        // outcome.
                        deliveryItem.setVisible(false);
                    });
                    ordiniDialog.show();
                });
            }
        }
    }

    @Override
    protected void bindView() {
        includeTastieraBanco = findViewById(R.id.includeTastieraBanco);
        // The layout resource must be set before inflate(). A ViewStub can be inflated only once,
        // and the keypad views looked up below come from the inflated layout.
        includeTastieraBanco.setLayoutResource(WycashModels.tabletView()?R.layout.digit_banco_500:R.layout.digit_banco);
        includeTastieraBanco.inflate();
        txtCassiere = findViewById(R.id.txtcassiere);
        txtListino = findViewById(R.id.txtlistino);
        txtTavolo = findViewById(R.id.txttavolo);
        llTastiera = findViewById(R.id.llTastiera);
        txtData = findViewById(R.id.txtdata);
        txtConto = findViewById(R.id.txtconto);
        txtTurno = findViewById(R.id.txtTurno);
        calculatorView = findViewById(R.id.calcTavolo);
        statusCassa = findViewById(R.id.status_cassa);
        importo_totale = findViewById(R.id.importo_totale);
        desc_totale = findViewById(R.id.desc_totale);
        txtQty = findViewById(R.id.txtQta);
        digits = findViewById(R.id.digits);
        linerOnePayment=findViewById(R.id.linearOne);
        btTastiera = findViewById(R.id.btTastiera);
        productsLayout=findViewById(R.id.gridProdotti);
        categoryHistory=findViewById(R.id.categoryHistory);
        categoryLoader=findViewById(R.id.categoryLoader);
        listview=findViewById(R.id.listview);
        barcodeListener=findViewById(R.id.barcodeListener);
        multButton=findViewById(R.id.mult);
        printComanda=findViewById(R.id.printComanda);
        cancelButton=findViewById(R.id.cancel);
        toolbarReclycler=findViewById(R.id.toolbarReclycler);
        copertoButton=findViewById(R.id.coperto);
        btContanti=findViewById(R.id.btContanti);
        btCarte=findViewById(R.id.btCarte);
        btSubTotal=findViewById(R.id.btSubTotal);
        btDividi=findViewById(R.id.btDividi);
        btCarte2=findViewById(R.id.btCarte2);
        btSubTotal2=findViewById(R.id.btSubTotal2);
        btDividi2=findViewById(R.id.btDividi2);
        btContanti2=findViewById(R.id.btContanti2);
        llListRisto=findViewById(R.id.llListRisto);
        btShowList=findViewById(R.id.btShowList);
        btHideList=findViewById(R.id.btHideList);

        Boolean tastiera = (Boolean) Utils.LoadPreferences("show_tastiera", this, "Boolean");
        boolean showTastiera = tastiera;
        // The Boolean preference is kept on the button's tag as the current keyboard state.
        btTastiera.setTag(tastiera);
        controllerTastiera(showTastiera);

        //Setto in txtQta "Q.TA' : 0"
        txtQty.setText("Q.TA' : 0");
        //Setto in txtTurno "Turno : 1"
        txtTurno.setText("Turno : 1");
//Controllo e cambio la visibilità del layout
        if(llListRisto!=null) {
            // The list is made visible and then animated out. It ends up GONE once the hide
            // animation finishes, and some layouts do not have this list at all.
            llListRisto.setVisibility(View.VISIBLE);
            showHidePotraitList(false);
        }

    }

    /**
     * The view becomes VISIBLE when the show animation starts, so the animation can be seen. It
     * becomes GONE only when the hide animation ends, so it stays on screen while it animates out.
     */
    void showHidePotraitList(boolean show){
        if(llListRisto!=null) {
            if(show) {
                AnimationController.startAnimation(llListRisto, 0, 0, true, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        llListRisto.setVisibility(View.VISIBLE);
                    }
                });
            }else{
                AnimationController.startAnimation(llListRisto, 0, 0, false, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        llListRisto.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    void reloadTastiFunzioni() {
        reloadTastiFunzioni(true);
    }

    /**
     * Rebuilds both the toolbar and the quick-action menu from scratch each time. A fresh
     * QuickAction replaces the old one, and the toolbar adapter is cleared.
     */
    void reloadTastiFunzioni(boolean loadOnBar) {
        functionQuickAction = new QuickAction(this, 1);
        toolAdapter.clear();
        toolAdapter.setHandler(actionClickHandler);
        int position = 0;
        ArrayList<TastoFunzione> tastofunzioni = dbHandler.getTastiFunzioni(cassiere.getId(), -1);
        // With a deposit on a normal table, ACCONTO_REMOVE is added twice, once for the
        // quick-action menu and once for the toolbar. position then moves to 2, so LEGENDA_RIGHE
        // is inserted after both entries.
        if (acconto != null && !thisTavolo.isTipoAspDom()) {
            tastofunzioni.add(0, new TastoFunzione(TastoFunzione.Operazione.ACCONTO_REMOVE, TastoFunzione.Posizionamento.ACTION, 0));
            tastofunzioni.add(1, new TastoFunzione(TastoFunzione.Operazione.ACCONTO_REMOVE, TastoFunzione.Posizionamento.TOOLBAR, 0));
            position = 2;
        }
        // True when getStpComande returns an empty list. The turn and reprint keys below are
        // hidden in that case.
        boolean comandaStampataFiscale = dbHandler.getStpComande(thisTavolo, MovTypeConto.ALL, true).isEmpty();
        if(WycashModels.isWycash()) {
            if (ao.isRistorazione()) {
                tastofunzioni.add(position,
                        new TastoFunzione(TastoFunzione.Operazione.LEGENDA_RIGHE, TastoFunzione.Posizionamento.ACTION, 0));
            }
        }

        // Each && below binds tighter than the || that joins the operations. So each line hides
        // only its own operation in the listed state, for example ANNULLO_OPERAZIONE while a
        // deposit is being delivered.
        if (tastofunzioni != null) {
            for (TastoFunzione tastoFunzione : tastofunzioni) {
                // Salta i tasti funzione non disponibili nello stato corrente
                if (
                        (
                                (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.AVANZA_TURNO) &&
                                        (configuration.getStampaComandaTurni() || ao.isRetail() ||
                                                comandaStampataFiscale || acconto != null)) ||
                                        (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.RISTAMPA_TURNO) &&
                                                (ao.isRetail() || comandaStampataFiscale || acconto != null)) ||
                                        (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.SERVIZIO) &&
                                                ao.isRetail()) ||

                                        ((tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.CONTI) ||
                                                tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.ANNULLA_CONTI)) &&
                                                (thisTavolo.getId() != 0 || thisTavolo.isTipoAspDom() || acconto != null)
                                        ) ||

                                        (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.RESO) &&
                                                acconto != null) ||
                                        (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.SPOSTA_NEL_TAVOLO) &&
                                                (ao.isRetail() || acconto != null)) ||
                                        (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.SINCRONIZZA_WYPLATEFORM) &&
                                                (!ao.getModuloWydeliveryActive() || ao.isLite())) ||
                                        (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.RISTAMPA_COMANDA) &&
                                                (ao.isRetail() || dbHandler.checkMovimentiRistoToTrasmit(thisTavolo) || comandaStampataFiscale || acconto != null)) ||
                                        //- Non aver licenza PRO
                                        (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.PULSANTI_SCONTO) &&
                                                (!ao.isPro())) ||
                                        //- Non avere la licenza Pro O
                                        //- Avere la licenza Retail, senza acconto
                                        (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.ASPORTO) &&
                                                ((!ao.isPro() || ao.isRetail()) && acconto == null)) ||
                                        (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.IMPORTA_SCORTE) &&
                                                ((ao.isLite() || !cassiere.getFlagGestioneScorte()) || acconto != null)) ||
                                        (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.MOV_GESTIONALI_TO_TAVOLO) &&
                                                (!cassiere.getFlagMovimentiGestionali() || configuration.getSyncMovGest())) ||
                                        (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.ACCONTO) &&
                                                (!cassiere.getFlagGestioneAcconto() || ao.isLite() ||
                                                        thisTavolo.getIdSala() != 0 || thisTavolo.getIdOrdineWydelivery() != 0 ||
                                                        acconto != null || thisTavolo.isTipoAspDom())) ||
                                        (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.ANNULLO_OPERAZIONE)) &&
                                                (((thisTavolo.isTipoAcconto() && accontoInConsegna) ||
                                                        thisTavolo.isTipoAspDom() && acconto != null)) ||
                                        (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.MOVIMENTI_GESTIONALI)) &&
                                                (getAcconto()!=null && !accontoInConsegna)

                        )) {
                    continue;
                }

                // Each function key goes to exactly one place, chosen by its position: the toolbar
                // or the quick-action menu.
                switch (tastoFunzione.getPos()) {
                    case TOOLBAR:
                        toolAdapter.addItem(tastoFunzione);
                        break;
                    case ACTION:
                        // The numeric action id comes from Operazione.getInt. The click listener
                        // below turns it back with getOperazione, so the two mappings must stay in
                        // step.
                        functionQuickAction.addActionItem(new ActionItem(TastoFunzione.Operazione.getInt(tastoFunzione.getOperazione()),
                                tastoFunzione.getDescrizioneOperazione(this),
                                getResources().getDrawable(tastoFunzione.getIcona(), null)));
                        break;
                }

            }
        }

        // completeLoad runs only when the caller asks for the bar to be refreshed. Otherwise the
        // adapter keeps its items without being finalized.
        if (loadOnBar) {
            toolAdapter.completeLoad();
        }
        functionQuickAction.setOnDismissListener(quickActionOnDismiss);
        functionQuickAction.setOnActionItemClickListener((source, pos, actionId) -> {
            doTastoFuzioneOperation(TastoFunzione.Operazione.getOperazione(actionId));
        });
    }

    /**
     * checkNoStampanti always runs before the payment action, in each of these launchers.
     */
    void launchContantiWork() {
        checkNoStampanti();
        clickContantiWork();
    }

    void launchCarteWork() {
        checkNoStampanti();
        clickCarteWork();
    }

    void launchContiWork() {
        checkNoStampanti();
        clickSubtotalWork();
    }

    void launchDividiConto() {
        checkNoStampanti();
        clickDividiContoWork();
    }

    /**
     * Shorthand for the three-argument overload with a null last argument.
     */
    private void checkPrintComandaAfterVenban(MovTypeConto conto, IOperation operation) {
        checkPrintComandaAfterVenban(conto, operation, null);
    }

}
