package it.obvedor.wycash.activities;
import android.content.Intent;
import android.view.Gravity;
import android.view.Menu;

import com.google.android.material.navigation.NavigationView;

import it.brasabex.gloryandroidmodule.glorycashregister.denomination.Denomination;
import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.eventbus.RefreshUIEvent;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.CassettoController;
import it.obvedor.wycash.controllers.FileManagerController;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.dialogs.ImportaTariffarioTabacchiDialog;
import it.obvedor.wycash.dialogs.ProgressDialogCassetto;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomDialog;
import it.obvedor.wycash.dialogs.custom.CustomPopupWindow;
import it.obvedor.wycash.dialogs.tavolo.ContoDialog;
import it.obvedor.wycash.dialogs.tavolo.PaymentsDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.interfaces.tavolo.ITavolo;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.cards.PayedCardBasic;
import it.obvedor.wycash.models.cards.fidelity.Fidelity;
import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.models.drawer.AbstractDrawerConfiguration;
import it.obvedor.wycash.models.drawer.GloryConfiguration;
import it.obvedor.wycash.models.order.OrdineWydelivery;
import it.obvedor.wycash.models.products.Barcode;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.utils.TreeNode;
import it.obvedor.wycash.workers.OperazioneScorteWorker;
import it.obvedor.wycash.workers.drawer.StampaErroreInventario;

import java.io.File;
import java.math.BigDecimal;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class TavoloActivity extends GenericActivity
        implements NavigationView.OnNavigationItemSelectedListener, ITavolo {

    private Sala thisSala;
    private QuickAction quickActionMovimenti;
    private QuickAction functionQuickAction;

    private ContoDialog contoDialog;
    private Menu optionMenu;

    private CustomDialog customPowerSupplyDialog;//segnalazione mancanza alimentazione
    private AbstractDrawerConfiguration drawerConfiguration;

    private boolean tavoloIsLoad;
    /**
     * -1 is the "no snapshot" marker, which case 10 checks before comparing inventories.
     */
    private double inventarioPrimaDellaVendita = -1;
    private double totalVendita = 0;
    /**
     * Set by action 8 and consumed by action 7, so each cash cycle completes at most once.
     */
    private boolean gloryCheckStampato = false;
    private boolean operationChangeActive;
    private boolean aggTabacchiOpen = false;
    private PayedCardBasic cardBasicInserted = null;
    private ProgressDialogCassetto progressDialogCassetto = null;
    private OrdineWydelivery selectedOrdineWydelivery = null;
    private CustomPopupWindow customPopupWaitingResto = null;
    private Fidelity fidelityCard;
    private TreeNode<Categoria> lastCatLoaded = null;
    private PaymentsDialog paymentsDialog = null;
    private FileManagerController fileManagerController;
    private Barcode barcode;

    /**
     * Method that handler EventBus invoked method
     * @param event RefreshUIEvent
     * */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshUIEvent event){
        // Every handled action ends by returning focus to the barcode field, so scanning can go on
        // after dialogs and popups.
        try {
            JSONObject json = new JSONObject(event.getMessage());
            switch(json.getInt("Action")){
                case 25:
                    updateStatoErrorShow();
                    break;
                case 3:
                    // optionMenu must already be inflated for this item to be found.
                    if(cassiere.getFlagGestioneOrdiniWydelivery())
                        optionMenu.findItem(R.id.item_delivery_notification).setVisible(true);
                    barcodeRequestFocus();
                    break;
                case 24:
                    // Repeated power-supply events do not stack dialogs while one is already
                    // showing.
                    if(customPowerSupplyDialog != null && customPowerSupplyDialog.isShowing())
                        break;
                    //visualizza un alert su mancanza alimentazione
                    customPowerSupplyDialog = new CustomDialog(this);
                    customPowerSupplyDialog.setTitle("Attenzione");
                    customPowerSupplyDialog.setSubtitle(R.string.powerSupplyError);
                    customPowerSupplyDialog.setType(DialogType.WARNING);
                    customPowerSupplyDialog.showCloseFrontButton(true);
                    customPowerSupplyDialog.setOnDismissListener(dlg -> barcodeRequestFocus());
                    customPowerSupplyDialog.show();
                    break;
                case 4:
                {
                    if (json.has("Data")) {
                        String nomeFile = json.getJSONObject("Data").getString("Value");
                        String ultimoAggiornamento = (String) Utils.LoadPreferences("AUTOMATIC_TABACCHI_UPDATES", this, "string");
                        MainLogger.getInstance(this).writeLog("TABACCO LAST UPDATE DATE : " + ultimoAggiornamento);
                        //propone l'aggiornamento una sola volta al giorno
                        if ((ultimoAggiornamento == null || !ultimoAggiornamento.equalsIgnoreCase(DateController.internTodayDate())) && !aggTabacchiOpen) {
                            aggTabacchiOpen = true;
                            ConfirmDialog confirmDialog = new ConfirmDialog(this);
                            confirmDialog.setTitle("Aggiornamento tariffario Tabacchi");
                            confirmDialog.setSubtitle("Disponibile aggiornamento tariffario Tabacchi del " + DateController.getInstance(this).todayCurrentPatternData() + ". Aggiornare ?");
                            confirmDialog.setPositiveButton("Si,effettua aggiornamento", v -> {
                                MainLogger.getInstance(this).writeLog(cassiere, "AGGIORNAMENTO TABACCO ACCETTATO ");
                                // The path is plain string concatenation, so the separator must
                                // already be part of the main dir or of the file name.
                                File file = new File(fileManagerController.getMainDir() + nomeFile);
                                ImportaTariffarioTabacchiDialog importaDialog = new ImportaTariffarioTabacchiDialog(this, file, cassiere);
                                importaDialog.setOnDismissListener(dlg -> {
                                    aggTabacchiOpen = false;
                                    barcodeRequestFocus();
                                });
                                importaDialog.show();
                            });
                            confirmDialog.setNegativeButton("Posponi", v -> {
                                aggTabacchiOpen = false;
                                MainLogger.getInstance(this).writeLog(cassiere, "AGGIORNAMENTO TABACCO POSTICIPATA");
                            });
                            confirmDialog.show();
                        }
                    }
                    barcodeRequestFocus();
                    break;
                }
                case 6:
                {
                    if (json.has("Data")) {
                        JSONObject jCon = json.getJSONObject("Data");
                        int tipoDenominazione = jCon.getInt("DeviceId");
                        if(drawerConfiguration instanceof GloryConfiguration) {
                            // Totals are ignored while the cash dialog is closed or is already
                            // showing an error.
                            if (progressDialogCassetto != null && progressDialogCassetto.isShowing() && !progressDialogCassetto.isFindError()) {
                                double totale = 0;
                                for (Denomination d : CassettoController.jSonArrayToDenomination(jCon.getJSONArray("Denomination"))) {
                                    // Denomination values are in cents. E.g. 3 pieces of 500 add 3
                                    // × 5.00 = 15.00.
                                    totale += (d.getPiece() * (d.getValue() / 100.0));
                                }
                                totale = Precision.round(totale, 2, BigDecimal.ROUND_HALF_UP);
                                // Only DeviceId 1 counts as banknotes; every other id updates the
                                // coin total.
                                if (tipoDenominazione == 1)//banconote:1 monete:2
                                    progressDialogCassetto.updateTotaleBanconote(totale);
                                else
                                    progressDialogCassetto.updateTotaleMonete(totale);
                            }
                        }
                    }
                    barcodeRequestFocus();
                    break;
                }
                case 7:
                {
                    // Case 8 sets both flags. Clearing gloryCheckStampato here means a repeated
                    // action 7 is ignored until case 8 arms it again.
                    if (json.has("Data") && operationChangeActive && gloryCheckStampato) {
                        gloryCheckStampato = false;
                        if (drawerConfiguration instanceof GloryConfiguration) {
                            if (progressDialogCassetto != null && progressDialogCassetto.isShowing()) {
                                // The amount still due on this sale is what is to pay minus what
                                // was already inserted, e.g. 20.00 to pay with 5.00 already in
                                // gives 15.00; the change is then everything inserted minus that,
                                // so 20.00 inserted gives 5.00.
                                totalVendita = Precision.round((progressDialogCassetto.getImportToPaid() - progressDialogCassetto.getImportInserted()), 2, BigDecimal.ROUND_HALF_UP);
                                double resto = Utils.substract(progressDialogCassetto.getTotalAmountInserted(), totalVendita);
                                progressDialogCassetto.setLastResto(resto);
                                double totaleInserito = Precision.round(progressDialogCassetto.getTotalAmountInserted(), 2, BigDecimal.ROUND_HALF_UP);
                                // Dialogs opened from the subtotal hand the result back to the
                                // payments dialog; the others complete the operation here.
                                if (!progressDialogCassetto.isOpentedFromSubTotale()) {
                                    switch (progressDialogCassetto.getOperation()) {
                                        case MOVGESTIONALE:
                                            clickMovimentiGestionaliComplete(totaleInserito);
                                            break;
                                        case GENERIC_PAYMENT:
                                            progressDialogCassetto.dismiss();
                                            new StampaScontrinoSingolo(this, totaleInserito).execute();
                                            checkCloseResto(resto, true, true, () -> {});
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    switch (progressDialogCassetto.getOperation()) {
                                        case MOVGESTIONALE:
                                            paymentsDialog.completeOperationMovGestionali(totaleInserito, totalVendita);
                                            break;
                                        case GENERIC_PAYMENT:
                                        {
                                            double totalAmountInserted = progressDialogCassetto.getTotalAmountInserted();
                                            //con resto da erogare si considera pagato solo il totale della vendita
                                            double importoContanti = Utils.substract(totalAmountInserted, totalVendita) > 0 && progressDialogCassetto.getImportInserted() != 0 ? totalVendita : totalAmountInserted;
                                            paymentsDialog.setContantiPaid(true);
                                            paymentsDialog.checkPricePagamentiMisti(Precision.round(importoContanti, 2, BigDecimal.ROUND_HALF_UP), false);
                                            break;
                                        }
                                        case FATTURA:
                                            paymentsDialog.SendInvoiceToPrint(progressDialogCassetto.getItemInvoicePrintable());
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                progressDialogCassetto.dismiss();
                            }
                        }
                    }
                    barcodeRequestFocus();
                    break;
                }
                case 8:
                    if(progressDialogCassetto != null && progressDialogCassetto.isShowing() && !progressDialogCassetto.isFindError()) {
                        // Arms case 7 and marks a change operation, which case 10 then uses to
                        // expect the sale to be added to the inventory.
                        operationChangeActive = true;
                        gloryCheckStampato = true;
                        if(paymentsDialog != null && paymentsDialog.isShowing())
                            paymentsDialog.updateTotalAmountDepositGlory();
                        if (progressDialogCassetto != null && progressDialogCassetto.isShowing())
                            progressDialogCassetto.setBtOperation1Enable(true);
                    }
                    barcodeRequestFocus();
                    break;
                case 9:
                {
                    // Ends the change operation, so a following ControlPane reading expects no
                    // inventory change.
                    operationChangeActive = false;
                    totalVendita = Precision.round((progressDialogCassetto.getImportToPaid() - progressDialogCassetto.getImportInserted()), 2, BigDecimal.ROUND_HALF_UP);
                    barcodeRequestFocus();
                    break;
                }
                case 10:
                {
                    if (json.has("Data")) {
                        JSONObject jCon = json.getJSONObject("Data");
                        if (jCon.getString("SegNo").equalsIgnoreCase("ControlPane")) {
                            double inventarioAttuale = Precision.round(jCon.getDouble("TotalInventory") / 100.0, 2, BigDecimal.ROUND_HALF_UP);
                            //confronta l'inventario prima e dopo la vendita e stampa le differenze
                            if (inventarioPrimaDellaVendita != -1 && totalVendita != 0) {
                                // With no change operation, the inventory must not have moved at
                                // all, so any rounded difference is printed as an inventory error.
                                if (!operationChangeActive) {
                                    if (inventarioPrimaDellaVendita != inventarioAttuale && Precision.round(inventarioPrimaDellaVendita - inventarioAttuale, 2, BigDecimal.ROUND_HALF_UP) != 0)
                                        new StampaErroreInventario(this, Precision.round(inventarioPrimaDellaVendita - inventarioAttuale, 2, BigDecimal.ROUND_HALF_UP), true).execute();
                                } else if (inventarioPrimaDellaVendita + totalVendita != inventarioAttuale) {
                                    if (Precision.round(inventarioPrimaDellaVendita + totalVendita - inventarioAttuale, 2, BigDecimal.ROUND_HALF_UP) != 0)
                                        new StampaErroreInventario(this, Precision.round(inventarioPrimaDellaVendita + totalVendita - inventarioAttuale, 2, BigDecimal.ROUND_HALF_UP), true).execute();
                                    inventarioPrimaDellaVendita = -1;
                                    if (customPopupWaitingResto != null && customPopupWaitingResto.isShowing())
                                        customPopupWaitingResto.dismiss();
                                }
                            }
                            // The snapshot, change flag and sale total are always cleared after a
                            // ControlPane reading, so the next sale starts from a fresh snapshot.
                            inventarioPrimaDellaVendita = -1;
                            operationChangeActive = false;
                            totalVendita = 0;
                        } else {
                            // Any other segment records the snapshot taken before the sale,
                            // converted from cents and rounded to two decimals.
                            inventarioPrimaDellaVendita = Precision.round(jCon.getDouble("TotalInventory") / 100.0, 2, BigDecimal.ROUND_HALF_UP);
                        }
                    }
                    barcodeRequestFocus();
                    break;
                }
                case 14:
                    if(progressDialogCassetto != null && progressDialogCassetto.isShowing())
                        progressDialogCassetto.setTitle("Cassetto resseting...");
                    if(customPopupErrorGlory != null && customPopupErrorGlory.isShowing()) {
                        // Clicks on the error popup are disabled during the reset. Only the first
                        // line of its message is kept, followed by the reset notice.
                        customPopupErrorGlory.setonClickListenerLayout(null);
                        String msg = customPopupErrorGlory.getStrMessage();
                        msg = msg.substring(0, msg.indexOf("\n")) + "\nReset in corso";
                        customPopupErrorGlory.updateStrMessage(msg);
                    }
                    barcodeRequestFocus();
                    break;
                case 15:
                case 16:
                {
                    if(progressDialogCassetto != null && progressDialogCassetto.isShowing())
                        progressDialogCassetto.setTitle("Attendere inserimento contanti...");
                    if(customPopupErrorGlory != null && customPopupErrorGlory.isShowing())
                        customPopupErrorGlory.dismiss();
                    barcodeRequestFocus();
                    break;
                }
                case 12:
                {
                    JSONObject jCon = json.optJSONObject("Data");
                    if(jCon !=null) {
                        int tipoDenominazione = jCon.getInt("DeviceId");
                        int positionDenominazione = jCon.getInt("DevicePositionId");
                        // Only DeviceId 1 at position 2 (banknotes) shows the change-removal
                        // popup.
                        if (tipoDenominazione == 1 && positionDenominazione == 2) {//banconote
                            if(operationChangeActive){
                                if(customPopupWaitingResto != null && customPopupWaitingResto.isShowing()){
                                    if(customPopupWaitingResto != null && customPopupWaitingResto.isShowing()){
                                        if(customPopupWaitingResto.getStrMessage().equalsIgnoreCase("Si prega di rimuovere il resto")){
                                            customPopupWaitingResto.setOnDismissListener(this::barcodeRequestFocus);
                                            customPopupWaitingResto = new CustomPopupWindow(this, "Resto in uscita..", "Si prega di rimuovere il resto in banconote.",0);
                                            // The popup leads back to room management only for a
                                            // table with a non-zero id or an asp/dom table, and
                                            // only when case 8 has not armed a pending check.
                                            if(thisTavolo.getId()!=0 || thisTavolo.isTipoAspDom()){
                                                if(!gloryCheckStampato)
                                                    customPopupWaitingResto.setOnDismissListener(this::goToGestioneSale);
                                            }
                                            customPopupWaitingResto.showAtLocation(getWindow().getDecorView().getRootView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 5, 50);
                                        }
                                    }
                                }
                                else {
                                    customPopupWaitingResto = new CustomPopupWindow(this, "Resto in uscita..", "Si prega di rimuovere il resto in banconote.",0);
                                    customPopupWaitingResto.setOnDismissListener(this::barcodeRequestFocus);
                                    if(thisTavolo.getId()!=0 || thisTavolo.isTipoAspDom()){
                                        if(!gloryCheckStampato)
                                            customPopupWaitingResto.setOnDismissListener(this::goToGestioneSale);
                                    }
                                    customPopupWaitingResto.showAtLocation(getWindow().getDecorView().getRootView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 5, 50);

                                }
                            }
                        }
                    }
                    barcodeRequestFocus();
                }
                break;
                case 13:
                {
                    JSONObject jCon = json.optJSONObject("Data");
                    if(jCon !=null) {
                        int tipoDenominazione = jCon.getInt("DeviceId");
                        int positionDenominazione = jCon.getInt("DevicePositionId");
                        if (tipoDenominazione == 1 && positionDenominazione == 2) {//banconote
                            if(customPopupWaitingResto != null && customPopupWaitingResto.isShowing()){
                                // Only the generic "remove the change" popup is closed here; the
                                // banknote-specific one stays until dismissed.
                                if(customPopupWaitingResto.getStrMessage().equalsIgnoreCase("Si prega di rimuovere il resto")){
                                    customPopupWaitingResto.dismiss();
                                }
                            }
                        }
                    }
                    barcodeRequestFocus();
                }
                break;
                // Actions not handled here are passed to the superclass.
                default:
                    super.onEvent(event);
                    barcodeRequestFocus();
                    break;
            }
        }catch(JSONException ex){
            // A malformed message is only logged; barcode focus is not restored on this path.
            DebugLogger.getInstance().writeException(ex);
        }
    }

    private void retryLastBillOrCreateNew() {
        try{
            String fidelityCode = dbHandler.retryLastFidelityCardByTavoloAndSala(thisTavolo.getId(), thisSala.getId(), thisTavolo.getCurrentConto().getConto());
            // The fidelity card is restored only when a non-blank code resolves to a card;
            // otherwise, or on any exception, the current card is left as it is.
            if(!fidelityCode.trim().isEmpty()){
                Fidelity fi = dbHandler.getFidelity(fidelityCode, 0);
                if(fi !=null){
                    fidelityCard = fi;
                }
            }
        }catch(Exception e){DebugLogger.getInstance().writeException(e);}
    }

    private void launchOperazioneScorte(boolean scarica, int idCategoriaProdotto, int sottoCategoria, int idProduct){
        OperazioneScorteWorker worker = new OperazioneScorteWorker(this, cassiere, scarica, idCategoriaProdotto, sottoCategoria, idProduct, (codErrore, message) -> {
            // On error the movements are refreshed only when the message is clicked; on success
            // both the movements and the product stock are refreshed right away.
            if(codErrore != 0){
                MessageController.generateMessage(this, cassiere, DialogType.ERROR, "Errore nella fase di salvataggio dei dati", v->{
                    updateMovimentiAfterInsert();
                });
            }else{
                MessageController.generateMessage(this, cassiere, DialogType.SUCCESS, "Salvataggio dei dati completato.", null);
                updateMovimentiAfterInsert();
                updateAllProductsScorte();
            }
        });
        worker.execute();
    }

    private void goToGestioneSale() {
        // finish() runs destroyTavolo, so the table is released once the next activity has been
        // started.
        startActivity(createIntent(GestioneSaleActivity.class, thisTavolo));
        finish();
    }

    private void goToBanco() {
        // Reopens this activity on the counter table. finish() releases the current table first.
        startActivity(createIntent(TavoloActivity.class, Tavolo.createBanco()));
        finish();
    }

    @Override
    public Intent createIntent(Class<?> activityClass, Tavolo tavolo) {
        // Clears the popup's dismiss listener before leaving, so closing it later cannot start
        // room management a second time.
        if(customPopupWaitingResto != null && customPopupWaitingResto.isShowing())
            customPopupWaitingResto.setOnDismissListener(null);
        return  super.createIntent(activityClass, tavolo);
    }

    private void goToLogIn(boolean chiudi) {
        // When a cashier with a password exists, login is opened and this activity always
        // finishes; otherwise it finishes only when chiudi is false, after the version is logged.
        if (dbHandler.checkOneCassiereWithPassword()) {
            startActivity(new Intent(this, LoginActivity.class));
            chiudi = false;
        } else if(!chiudi)
            MainLogger.getInstance(this).writeVersion(false);
        if (!chiudi)
            finish();
    }

    @Override
    public void finish(){
        // Runs before super.finish so every exit path releases the table and clears the per-table
        // state.
        destroyTavolo();
        super.finish();
    }

    private void destroyTavolo(){
        tavoloIsLoad = false;
        // Tables with id 0 skip the state check and mutex release.
        if (thisTavolo.getId() != 0) {
            dbHandler.checkStatoTavolo(thisTavolo);
            dbHandler.updateMutext(false, thisTavolo);
        }
        // PVF and GVF movements are deleted only when a card had been inserted.
        if(cardBasicInserted != null) {
            dbHandler.deleteMovimentoByTipo("PVF");
            dbHandler.deleteMovimentoByTipo("GVF");
        }
        // Movements for this table and room are marked as no longer in the bill, whatever the
        // table id.
        dbHandler.updateInContoMovimentiRistoByTavoloAndSala(thisTavolo, false);
        addCardBasic(null);
        selectedOrdineWydelivery = null;
        fidelityCard = null;
        quickActionMovimenti = null;
        functionQuickAction = null;
        contoDialog = null;
        lastCatLoaded = null;
        paymentsDialog = null;
        barcode = null;
        try {
            // Stops the price-list check thread if it is still running. Any failure here is logged
            // so the cleanup does not abort.
            if(threadCheckListino != null && threadCheckListino.isAlive())
                threadCheckListino.interrupt();
        }catch(Exception ex){
            DebugLogger.getInstance().writeException(ex);
        }
    }
}
