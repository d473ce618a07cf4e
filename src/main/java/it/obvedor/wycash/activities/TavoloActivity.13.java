package it.obvedor.wycash.activities;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.navigation.NavigationView;
import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.movristo.RowRistoCustomAdapter;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.dialogs.PrecontoDialog;
import it.obvedor.wycash.dialogs.ProgressDialogCassetto;
import it.obvedor.wycash.dialogs.ShowErrorServiceDialog;
import it.obvedor.wycash.dialogs.ShowFunctionsCardDialog;
import it.obvedor.wycash.dialogs.choose.ChooseOpDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomDialog;
import it.obvedor.wycash.dialogs.fiscal.CashRegisterFunctionsDialog;
import it.obvedor.wycash.evalue.ChooseOp;
import it.obvedor.wycash.evalue.CreateAsportoType;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.FunctionDrawerType;
import it.obvedor.wycash.evalue.OperationTavolo;
import it.obvedor.wycash.interfaces.IOperation;
import it.obvedor.wycash.interfaces.tavolo.ITavolo;
import it.obvedor.wycash.models.Acconto;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.cards.PayedCardBasic;
import it.obvedor.wycash.models.cards.fidelity.Fidelity;
import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;
import it.obvedor.wycash.models.cards.gift.GiftCard;
import it.obvedor.wycash.models.drawer.AbstractDrawerConfiguration;
import it.obvedor.wycash.models.drawer.CashMaticConfiguration;
import it.obvedor.wycash.models.drawer.GloryConfiguration;
import it.obvedor.wycash.models.drawer.PagamicoConfiguration;
import it.obvedor.wycash.models.drawer.SafeMoneyConfiguration;
import it.obvedor.wycash.models.drawer.VneConfiguration;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.stampa.ItemStampaPreconto;
import it.obvedor.wycash.workers.drawer.automaticcash.VersamentoAutomaticCash;
import it.obvedor.wycash.workers.drawer.cashmatic.PagamentoCashMatic;
import it.obvedor.wycash.workers.drawer.glory.GloryInsertCoinStart;
import it.obvedor.wycash.workers.drawer.pagamico.PagamentoPagAmico;
import it.obvedor.wycash.workers.drawer.safemoney.VersamentoSafeMoneyWorker;
import it.obvedor.wycash.workers.printer.StampaPrecontoWorker;
import it.obvedor.wycash.workers.printer.tavolo.generics.ReprintLastOperationWorker;

/**
 * Activity for a single table order. It handles the toolbar actions (pre-bill, cash drawer, card
 * sales, leaving the table) and the back key. Every exit path gives pending order rows a chance to
 * be printed first.
 */
public class TavoloActivity extends GenericActivity implements
        NavigationView.OnNavigationItemSelectedListener,
        ITavolo {

    /**
     * desc_totale holds the currency label, or "VER. PRZ. €" while price check is on.
     * importo_totale is blanked during price check.
     */
    private AppCompatTextView desc_totale, importo_totale;
    //GUI Variable
    private RowRistoCustomAdapter rowCustomAdapter;
    private AbstractDrawerConfiguration drawerConfiguration;

    private int idListino;

    private Acconto acconto;

    private Sala thisSala;

    private int nTurno;

    /**
     * Toggled by action_controllo_prezzi. While true, the total area is repurposed for price
     * checking instead of the table total.
     */
    private boolean controlloPrezziIsActive = false;

    private QuickAction functionQuickAction;

    //Scontrino fidelity
    private Fidelity fidelityCard;

    //Gift card
    private PayedCardBasic cardBasicInserted = null;

    /**
     * Created on every launcVersamentoDrawer call and handed to the deposit workers.
     */
    private ProgressDialogCassetto progressDialogCassetto = null;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.action_controllo_prezzi:
                //Verifica prezzi
                if(controlloPrezziIsActive) {
                    desc_totale.setText("€");
                    updateTotalImport();
                    controlloPrezziIsActive = false;
                }else{
                    desc_totale.setText("VER. PRZ. €");
                    importo_totale.setText("");
                    controlloPrezziIsActive = true;
                }
                // Both branches give focus back to the barcode input.
                barcodeRequestFocus();
                break;
            case R.id.action_preconto:
                //preconto
                if(configuration != null) {
                    // An empty row list prints nothing and only shows an info message. A null
                    // configuration skips the pre-bill entirely.
                    if (!rowCustomAdapter.isEmpty()) {
                        // Runs after the pre-bill print worker. It ignores result and message,
                        // sets the current conto state to 2, saves it for this table and refreshes
                        // the total. When isLogoffPreconto is set, it also returns to login.
                        IOperation operation = (result, message) -> {
                            thisTavolo.getCurrentConto().setStato(2);
                            dbHandler.updateStatoContoTavolo(thisTavolo.getCurrentContoStato(), thisTavolo.getId(), thisTavolo.getCurrentConto().getConto());
                            updateTotalImport();
                            barcodeRequestFocus();
                            if(configuration.isLogoffPreconto()){
                                goToLogIn(true);
                            }
                        };
                        // With the operator dialog enabled, printing happens on dismiss and only
                        // if the dialog produced a print item. Closing it without one prints
                        // nothing and leaves the conto state unchanged.
                        if (configuration.getPrecontoShowOp()) {
                            PrecontoDialog precontoDialog = new PrecontoDialog(TavoloActivity.this, configuration, cassiere, thisTavolo.getCurrentConto().getConto(), thisTavolo, thisSala, ao);
                            precontoDialog.setOnDismissListener(dialog -> {
                                if (precontoDialog.getStampaPreconto() != null) {
                                    new StampaPrecontoWorker(TavoloActivity.this, configuration.getModelloPreconto(), precontoDialog.getStampaPreconto(), operation).execute();
                                }
                            });
                            precontoDialog.show();
                        } else {
                            // Without the dialog, the print item is built here from the configured
                            // copies and grouping, the covers and the table's movements.
                            ItemStampaPreconto itemStampaPreconto = new ItemStampaPreconto(cassiere, thisTavolo, thisSala, thisTavolo.getCurrentConto().getConto(), dbHandler.getCopertiFromTavoloAndSala(thisTavolo), configuration.getPrecontoCopie(), configuration.getPrecontoRaggruppa(), dbHandler.getMovimentBy(thisTavolo));
                            new StampaPrecontoWorker(TavoloActivity.this, configuration.getModelloPreconto(), itemStampaPreconto, operation).execute();
                        }
                    } else {
                        MessageController.generateMessage(this, cassiere, DialogType.INFO, "Nessun movimento presente!", view -> barcodeRequestFocus());
                    }
                }else{
                    barcodeRequestFocus();
                }
                break;
            case R.id.action_search:
                //Cerca
                actionSearch();
                break;

            case R.id.item_alert_show:
                ShowErrorServiceDialog showErrorServiceDialog = new ShowErrorServiceDialog(TavoloActivity.this, WycashController.getErrorToShow(this));
                showErrorServiceDialog.show();
                break;

            case R.id.apri_cassetto:
                //Apri cassetto
                if (drawerConfiguration != null && drawerConfiguration.getFunctionDrawerType().equals(FunctionDrawerType.APRI_CASSETTO)) {
                    if (dbHandler.getTotaleTavolo(thisTavolo) != 0) {
                        pagamentoTavoloCassetto(OperationTavolo.NOTHING);
                        break;
                    } else {
                        if (launcVersamentoDrawer()) {
                            break;
                        }
                    }
                }
                checkAndOpenDrawer();
                barcodeRequestFocus();
                break;

            case R.id.action_funzioni:
                //Funzioni
                functionQuickAction.show(findViewById(R.id.action_funzioni));
                functionQuickAction.setAnimStyle(5);
                break;

            case R.id.action_gestione_sale:
                // Called before the deposit check so the printed flags are updated even when the
                // action is then refused.
                checkNoStampanti();
                //Gestione sale
                if (acconto == null || thisTavolo.isTipoAspDom()) {
                    // Runs when comanda printing per turn is off, the table has a non-zero id or
                    // is takeaway/delivery, and there are rows still to send. In that case the
                    // operator is asked whether to print them. "SI" hands off to the comanda
                    // worker with GESTIONESALE; "No" leaves without printing. checkStatoTavolo is
                    // skipped for table id 0.
                    View.OnClickListener listener = view -> {
                        if (!configuration.getStampaComandaTurni()) {
                            if ((thisTavolo.getId() != 0 || thisTavolo.isTipoAspDom()) && dbHandler.checkMovimentiRistoToTrasmit(thisTavolo)) {
                                ConfirmDialog confirmDialog = new ConfirmDialog(TavoloActivity.this);
                                confirmDialog.setTitle("Attezione");
                                confirmDialog.setSubtitle("Ci sono dei movimenti da stampare.\nVuoi stamparli?");
                                confirmDialog.setPositiveButton("SI", view1 -> {
                                    if (thisTavolo.getId() != 0)
                                        dbHandler.checkStatoTavolo(thisTavolo);

                                    launchComandaWorker(TavoloActivity.this, OperationTavolo.GESTIONESALE, false);
                                });
                                confirmDialog.setNegativeButton("No", view1 -> {
                                    if (thisTavolo.getId() != 0)
                                        dbHandler.checkStatoTavolo(thisTavolo);
                                    goToGestioneSale();
                                });
                                confirmDialog.show();
                            } else {
                                if (thisTavolo.getId() != 0)
                                    dbHandler.checkStatoTavolo(thisTavolo);
                                goToGestioneSale();
                            }
                        } else {
                            if (thisTavolo.getId() != 0)
                                dbHandler.checkStatoTavolo(thisTavolo);
                            goToGestioneSale();
                        }
                    };
                    // The listener never reads its view, so calling it with null is fine. When the
                    // max-orderable check fails, forceInsertMaxOrdinabili receives the listener
                    // instead of it running here.
                    if (checkMaxOrdinabile()) {
                        listener.onClick(null);
                    } else
                        forceInsertMaxOrdinabili(listener);
                } else {
                    MessageController.generateMessage(this, cassiere, DialogType.ERROR, "Esiste un acconto aperto!\n Chiudilo per completare l'operazione!");
                }
                break;

            case R.id.action_banco:
                checkNoStampanti();
                //Torna al Banco
                if (acconto == null || thisTavolo.isTipoAspDom()) {
                    View.OnClickListener listener = view -> {
                        if (!configuration.getStampaComandaTurni()) {
                            // Unlike room management, this asks whenever rows are pending,
                            // whatever the table id or type.
                            if (dbHandler.checkMovimentiRistoToTrasmit(thisTavolo)) {
                                ConfirmDialog confirmDialog = new ConfirmDialog(TavoloActivity.this);
                                confirmDialog.setTitle("Attezione");
                                confirmDialog.setSubtitle("Ci sono dei movimenti da stampare.\nVuoi stamparli?");
                                confirmDialog.setPositiveButton("SI", view1 -> {
                                    if (thisTavolo.getId() != 0)
                                        dbHandler.checkStatoTavolo(thisTavolo);
                                    launchComandaWorker(TavoloActivity.this, OperationTavolo.BANCO, false);
                                });
                                confirmDialog.setNegativeButton("NO", view1 -> {
                                    if (thisTavolo.getId() != 0)
                                        dbHandler.checkStatoTavolo(thisTavolo);
                                    goToBanco();
                                });
                                confirmDialog.show();
                            } else {
                                if (thisTavolo.getId() != 0)
                                    dbHandler.checkStatoTavolo(thisTavolo);
                                goToBanco();
                            }
                        } else {
                            if (thisTavolo.getId() != 0)
                                dbHandler.checkStatoTavolo(thisTavolo);
                            goToBanco();
                        }
                    };
                    if (checkMaxOrdinabile()) {
                        listener.onClick(null);
                    } else
                        forceInsertMaxOrdinabili(listener);
                } else {
                    MessageController.generateMessage(this, cassiere, DialogType.ERROR, "Esiste un acconto aperto!\n Chiuderlo per completare l'operazione!");
                }
                break;

            case R.id.action_asporto:
                //Prendi Asporto
                if (acconto == null || thisTavolo.isTipoAspDom()) {
                    // With rows already on the current conto, the operator chooses CREASPORTO to
                    // move them onto the takeaway or SOLOASPORTO to leave them. Every path
                    // finishes this activity after starting room management.
                    if (dbHandler.haveMovimentiTavolo(thisTavolo.getId(), thisSala.getId(), thisTavolo.getCurrentConto().getConto())) {
                        ConfirmDialog dialog = new ConfirmDialog(TavoloActivity.this, "Apertura Asporto", "Vuoi trasportare le righe inserite dal banco sull'asporto");
                        dialog.setPositiveButton("Si,conferma", view -> {
                            Intent i = createIntent(GestioneSaleActivity.class, thisTavolo);
                            i.putExtra("CREATE_ASPORTO", CreateAsportoType.CREASPORTO);
                            startActivity(i);
                            finish();
                        });
                        dialog.setNegativeButton("No", view -> {
                            Intent i = createIntent(GestioneSaleActivity.class, thisTavolo);
                            i.putExtra("CREATE_ASPORTO", CreateAsportoType.SOLOASPORTO);
                            startActivity(i);
                            finish();
                        });
                        dialog.show();
                    } else {
                        Intent i = createIntent(GestioneSaleActivity.class, thisTavolo);
                        i.putExtra("CREATE_ASPORTO", CreateAsportoType.SOLOASPORTO);
                        startActivity(i);
                        finish();
                    }
                } else {
                    MessageController.generateMessage(this, cassiere, DialogType.ERROR, "Esiste un acconto aperto!\n Chiuderlo per completare l'operazione!");
                }
                break;

            case R.id.action_function_register:
                //Funzioni Cassa
                boolean isVisibile = haveDigits() && (getDigits().equalsIgnoreCase("05") || getDigits().equalsIgnoreCase("06") || getDigits().equalsIgnoreCase(Utils.decimalFormat(0.05)) || getDigits().equalsIgnoreCase(Utils.decimalFormat(0.06)) || (cassiere.getFlagMovimentiGestionali() && ao.isPro() && (getDigits().equalsIgnoreCase("07") || getDigits().equalsIgnoreCase(Utils.decimalFormat(0.07)))));
                if (isVisibile) {
                    new ReprintLastOperationWorker(this, cassiere, getDigits()).execute();
                    // Digits are cleared so the code is not reused as a quantity or amount.
                    resetDigits();
                } else {
                    CashRegisterFunctionsDialog dialog = new CashRegisterFunctionsDialog(TavoloActivity.this, cassiere, thisTavolo);
                    dialog.setOnDismissListener(dialog1 -> {
                        // Restart path: the splash screen is started in a new, cleared task before
                        // the table is released and the process exits.
                        if (dialog.isRebootApp()) {
                            Intent mStartActivity = new Intent(getApplicationContext(), SplashScreenActivity.class);
                            mStartActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(mStartActivity);
                            destroyTavolo();
                            System.exit(0);
                            android.os.Process.killProcess(android.os.Process.myPid());
                        } else if (dialog.isCallContantiPayment() && drawerConfiguration != null && drawerConfiguration.getFunctionDrawerType().equals(FunctionDrawerType.APRI_CASSETTO)) {
                            // Same drawer rule as action apri_cassetto. If no deposit worker
                            // exists for the model, nothing further happens and focus is not
                            // restored.
                            if (dbHandler.getTotaleTavolo(thisTavolo) != 0.00) {
                                pagamentoTavoloCassetto(OperationTavolo.NOTHING);
                            } else {
                                launcVersamentoDrawer();
                            }
                        } else {
                            barcodeRequestFocus();
                        }
                    });
                    dialog.show();
                }
                break;

            case R.id.action_gift_card:
                //Gift Card
                if(ao.CheckWyfidelityLicenceActivation()) {
                    // Only one gift or prepaid card can be on sale at a time. A second one is
                    // refused until the first is removed or completed.
                    if (cardBasicInserted == null) {
                        ChooseOpDialog chooseOpDialog = new ChooseOpDialog<FidelityProfilo.FidelityType>(TavoloActivity.this, ChooseOp.CARDTYPE);
                        chooseOpDialog.setOnDismissListener(dialog -> {
                            if (chooseOpDialog.getTipoOperazione() != null) {
                                ShowFunctionsCardDialog showFunctionsCardDialog = new ShowFunctionsCardDialog(TavoloActivity.this, cassiere, (FidelityProfilo.FidelityType) chooseOpDialog.getTipoOperazione());
                                showFunctionsCardDialog.setOnDismissListener(dialog2 -> {
                                    addCardBasic(showFunctionsCardDialog.getPayedCardBasic());
                                    // cardBasicInserted is read after addCardBasic. If it is still
                                    // null, no row is added.
                                    if (cardBasicInserted != null) {
                                        // The card row needs the VAT rate of its fidelity profile.
                                        // Without it the card is dropped and an error is shown.
                                        if (dbHandler.getAliquotaIvaById(cardBasicInserted.getProfilo().getIdIva()) != null) {
                                            // Row code is "GVF" for a gift card and "PVF"
                                            // otherwise, and the description is the card type plus
                                            // its number. The card's saldoInConto fills all three
                                            // amount fields.
                                            MovimentoRisto movimentoRisto = new MovimentoRisto(-1L, cardBasicInserted.getProfilo().getIdIva(), idListino, cassiere.getId(), 1, 0L, 0, thisTavolo.getId(), thisSala.getId(), (cardBasicInserted.getFidelityType() == FidelityProfilo.FidelityType.GIFT_CARD ? "GVF" : "PVF"), (cardBasicInserted.getFidelityType() == FidelityProfilo.FidelityType.GIFT_CARD ? "GIFT CARD" : "CARTA PREPAGATA") + " " + cardBasicInserted.getNumCard(), "", 0.0, 1.0, cardBasicInserted.getSaldoInConto(), cardBasicInserted.getSaldoInConto(), cardBasicInserted.getSaldoInConto(), DateController.internToday(), DateController.internToday(), "", thisTavolo.getCurrentConto().getConto(), nTurno, 1, "", 0, "", 0, 0L, 0);
                                            dbHandler.newMovimentoRisto(movimentoRisto);
                                            updateMovimentiAfterInsert(movimentoRisto);
                                        } else {
                                            cardBasicInserted = null;
                                            MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.ERROR, "Verificare aliquota iva nel profilo fidelity associato alla gift");
                                        }
                                    }
                                    barcodeRequestFocus();
                                });
                                showFunctionsCardDialog.show();
                            } else {
                                barcodeRequestFocus();
                            }
                        });
                        chooseOpDialog.show();
                    } else {
                        new CustomDialog(TavoloActivity.this, "Attenzione", "E' presente in vendita una " + (cardBasicInserted instanceof GiftCard ? "giftcard" : "prepagata") + ".\nPer continuare bisogna prima eliminare o completare la vendita", DialogType.WARNING).show();
                    }
                }
                break;

            case R.id.action_logout:
                //Logout
                checkNoStampanti();
                // Logout does not check for an open deposit. "Si" prints through the comanda
                // worker with GESTIONESALE. The other paths show "** CASSA CHIUSA **" on the
                // display and return to login without checkStatoTavolo.
                View.OnClickListener listener = view -> {
                    if (!configuration.getStampaComandaTurni()) {
                        if ((thisTavolo.getId() != 0 || thisTavolo.isTipoAspDom()) && dbHandler.checkMovimentiRistoToTrasmit(thisTavolo)) {
                            ConfirmDialog confirmDialog = new ConfirmDialog(TavoloActivity.this);
                            confirmDialog.setTitle("Attezione");
                            confirmDialog.setSubtitle("Ci sono dei movimenti da stampare.\nVuoi stamparli?");
                            confirmDialog.setPositiveButton("Si", view1 -> {
                                if (thisTavolo.getId() != 0)
                                    dbHandler.checkStatoTavolo(thisTavolo);
                                launchComandaWorker(TavoloActivity.this, OperationTavolo.GESTIONESALE, false);
                            });
                            confirmDialog.setNegativeButton("NO", view1 -> {
                                writeOnDisplayCenter("** CASSA CHIUSA **", "");
                                goToLogIn(false);
                            });
                            confirmDialog.show();
                        } else {
                            writeOnDisplayCenter("** CASSA CHIUSA **", "");
                            goToLogIn(false);
                        }
                    } else {
                        writeOnDisplayCenter("** CASSA CHIUSA **", "");
                        goToLogIn(false);
                    }
                };
                if (checkMaxOrdinabile()) {
                    listener.onClick(null);
                } else
                    forceInsertMaxOrdinabili(listener);

                break;
        }

        // Every handled item still reaches the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts a cash-in on the configured automatic drawer. Returns true when a worker was launched
     * and false for models without one, so the caller can fall back to opening the drawer.
     * drawerConfiguration must be non-null. Each cast assumes the model matches its configuration
     * subclass.
     */
    private boolean launcVersamentoDrawer() {
        progressDialogCassetto = new ProgressDialogCassetto(TavoloActivity.this, 0.0, 0.0, false);
        progressDialogCassetto.setMessage("Inserire le banconote e monete.\nAppena effettuata l'operazione di inserimento cliccare su 'Fine operazione'");
        switch (drawerConfiguration.getModelloCassetto()) {
            case CASHMATIC:
                // CashMatic and PagAmico run as a payment capped at 1000.00 with
                // startInsertWithoutSavePay. Glory, SafeMoney and AutomaticCash use
                // startInsertWithoutSave.
                new PagamentoCashMatic(TavoloActivity.this, (CashMaticConfiguration) drawerConfiguration, 1000.00, startInsertWithoutSavePay, progressDialogCassetto, true).execute();
                return true;
            case GLORY_CI5:
            case GLORY_CI10:
                new GloryInsertCoinStart(TavoloActivity.this, (GloryConfiguration) drawerConfiguration, startInsertWithoutSave, true).execute();
                return true;
            case PAGAMICO:
            case PAGAMICOPOS:
                new PagamentoPagAmico(TavoloActivity.this, (PagamicoConfiguration) drawerConfiguration, 1000.00, startInsertWithoutSavePay, progressDialogCassetto, true).execute();
                return true;
            case DITRON_SAFEMONEY:
                new VersamentoSafeMoneyWorker(TavoloActivity.this, (SafeMoneyConfiguration)drawerConfiguration, startInsertWithoutSave, progressDialogCassetto).execute();
                return true;
            case AUTOMATIC_CASH:
                new VersamentoAutomaticCash(TavoloActivity.this, (VneConfiguration)drawerConfiguration, cassiere, startInsertWithoutSave, progressDialogCassetto).execute();
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * When no comanda printers exist, this table's rows on the current conto are marked through
     * updateStampatoComandaByTavoloAndSala. The flag is true only for a table with non-zero id and
     * room while comanda printing per turn is on.
     */
    private void checkNoStampanti() {
        if(!dbHandler.haveStpComande()){
            dbHandler.updateStampatoComandaByTavoloAndSala(thisTavolo.getId(), thisSala.getId(), thisTavolo.getCurrentConto().getConto(), (thisTavolo.getId() != 0 && thisTavolo.getIdSala() != 0 && configuration.getStampaComandaTurni()));
        }
    }

    /**
     * BACK mirrors leaving to room management, but outside restaurant mode it asks to log out
     * instead.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                checkNoStampanti();
                View.OnClickListener listener = view -> {
                    if (!configuration.getStampaComandaTurni()) {
                        if ((thisTavolo.getId() != 0 || thisTavolo.isTipoAspDom())&& dbHandler.checkMovimentiRistoToTrasmit(thisTavolo)) {
                            ConfirmDialog confirmDialog = new ConfirmDialog(TavoloActivity.this);
                            confirmDialog.setTitle("Attezione");
                            confirmDialog.setSubtitle("Ci sono dei movimenti da stampare.\nVuoi stamparli?");
                            confirmDialog.setPositiveButton("SI", view1 -> {
                                if (thisTavolo.getId() != 0)
                                    dbHandler.checkStatoTavolo(thisTavolo);
                                launchComandaWorker(TavoloActivity.this, OperationTavolo.GESTIONESALE, false);
                            });
                            confirmDialog.setNegativeButton("NO", view1 -> {
                                if (thisTavolo.getId() != 0)
                                    dbHandler.checkStatoTavolo(thisTavolo);
                                goToGestioneSale();
                            });
                            confirmDialog.show();
                        } else {
                            if (ao.isRistorazione()) {
                                if (thisTavolo.getId() != 0)
                                    dbHandler.checkStatoTavolo(thisTavolo);
                                goToGestioneSale();
                            } else {
                                ConfirmDialog confirmDialog = new ConfirmDialog(TavoloActivity.this);
                                confirmDialog.setTitle("Attezione");
                                confirmDialog.setSubtitle("Effettuare il logout dall'applicazione ?");
                                confirmDialog.setPositiveButton("Si", view1 -> goToLogIn(false));
                                confirmDialog.setNegativeButton("Annulla", null);
                                confirmDialog.show();
                            }
                        }
                    } else {
                        if (ao.isRistorazione()) {
                            if (thisTavolo.getId() != 0)
                                dbHandler.checkStatoTavolo(thisTavolo);
                            goToGestioneSale();
                        } else {
                            ConfirmDialog confirmDialog = new ConfirmDialog(TavoloActivity.this);
                            confirmDialog.setTitle("Attezione");
                            confirmDialog.setSubtitle("Effettuare il logout dall'applicazione ?");
                            confirmDialog.setPositiveButton("Si", view1 -> goToLogIn(false));
                            confirmDialog.setNegativeButton("Annulla", null);
                            confirmDialog.show();
                        }
                    }
                };
                if (checkMaxOrdinabile()) {
                    listener.onClick(null);
                } else
                    forceInsertMaxOrdinabili(listener);

                // BACK returns here without calling super.
                return false;
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Deletes the fidelity discount rows for this table and resets the card's points in use to 0,
     * so they are no longer held against the sale. The list is then refreshed.
     */
    private void removeScontoFidelity() {
        dbHandler.deleteScontoFidelity(thisTavolo);
        //Delete fidelity card required point discount
        if (fidelityCard != null) {
            fidelityCard.setPuntiInUtilizzo(0);
        }

        updateListaAdapter(true);
    }
}
