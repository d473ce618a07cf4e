package it.obvedor.wycash.activities;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.android.material.navigation.NavigationView;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.movristo.RowRistoCustomAdapter;
import it.obvedor.wycash.controllers.DisplayController;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.dialogs.ChooseFidelityPremioDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.tavolo.PaymentsDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.MovTypeConto;
import it.obvedor.wycash.evalue.OperationTavolo;
import it.obvedor.wycash.evalue.RichiestaOpType;
import it.obvedor.wycash.interfaces.tavolo.ITavolo;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.cards.fidelity.Fidelity;
import it.obvedor.wycash.models.cards.fidelity.FidelityPremio;
import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.productfiltres.GetById;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.printers.AbstractPrinter;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.workers.banco.EditPietanzaWorker;
import it.obvedor.wycash.workers.printer.tavolo.display.WriteOnAxonExternalDisplayWorker;

public class TavoloActivity extends GenericActivity implements NavigationView.OnNavigationItemSelectedListener, ITavolo {

    private Sala thisSala;
    private RowRistoCustomAdapter rowCustomAdapter;

    private Fidelity fidelityCard;

    /* Prezzo da listino */
    private int idListino;

    /**
     * Set back to false on every cancel path of the fidelity dialogs.
     */
    private boolean lockProdotti = false;
    private double qty;

    private ModelPrinter modelloEcr;
    private PaymentsDialog paymentsDialog = null;

    /**
     * Runs the fidelity step before closing a bill, then hands off to choseCompleteOperation or,
     * when a discount brings the total to exactly zero, to doCompleteOperationContanti. With no
     * card attached it goes straight to completion. Every cancel path sets lockProdotti back to
     * false and does not complete the bill.
     */
    void checkFidelityCard(OperationTavolo operation) {
        //CHECK SE IN CONTO AVVIARE CONTANTI E GESTIONE SCONTO IN CONTO CHE CAMBIA
        if (fidelityCard == null) {
            choseCompleteOperation(operation);
            return;
        }
        MovTypeConto type = MovTypeConto.NONINCONTO;
        int checkInConto = 0;
        // SUBTOTAL works on the in-conto rows only. checkInConto is the flag written on any
        // discount or prize row added below, so those rows land in the same sub-bill.
        if (operation.equals(OperationTavolo.SUBTOTAL)) {
            type = MovTypeConto.INCONTO;
            checkInConto = 1;
        }
        // Copie effettivamente final usate nelle lambda dei dialog
        final MovTypeConto tipoConto = type;
        final int inConto = checkInConto;

        //Check esistenza di uno sconto questo per mandare in completa operazione.

        for (MovimentoRisto prodCheckTipoList : rowCustomAdapter.getItems()) {
            // A fidelity discount is applied at most once per bill. Any row whose description
            // starts with "SCONTO FIDELITY", or whose product id is -20, means one already exists,
            // so completion goes ahead without offering another.
            if (prodCheckTipoList.getDescrizioneProdotto().startsWith("SCONTO FIDELITY") || prodCheckTipoList.getIdProdotto() == -20L) {
                choseCompleteOperation(operation);
                return;
            }
        }
        FidelityProfilo profilo = fidelityCard.getProfilo();
        double totaleListaNoEsclusi;
        double totale = getTotale(type, false);
        MainLogger.getInstance(this).writeLog("STAMPA SCONTRINO STEP1 CALCOLO PRZ TOTALE " + totale);

        // With the licence active, the discount base leaves out rows in groups the profile
        // excludes. Without it, the base is the full total, so both bounds in the later checks are
        // equal.
        if (ao.CheckWyfidelityLicenceActivation()) {
            totaleListaNoEsclusi = Precision.round(dbHandler.getTotaleMovimentiRistoByTavoloAndSalaWithRaggruppamentiEsclusiFidelity(thisTavolo.getId(), thisSala.getId(), thisTavolo.getCurrentConto().getConto(), type, profilo.getId()), 2, 4);

        } else {
            totaleListaNoEsclusi = totale;
        }
        MainLogger.getInstance(this).writeLog("STAMPA SCONTRINO STEP2 CALCOLO PRZ TOTALE NO ESCLUSI " + totaleListaNoEsclusi);

        // Points earned are counted from this table, sala and conto for the given type. They are
        // stored on the card before any discount or prize row is added.
        int punti = dbHandler.getPuntiByFidelityAndTavolo(fidelityCard, thisTavolo.getId(), thisSala.getId(), thisTavolo.getCurrentConto().getConto(), type);
        MainLogger.getInstance(this).writeLog("STAMPA SCONTRINO STEP3 CALCOLO PUNTI GUADAGNATI FIDELITY " + totaleListaNoEsclusi);

        fidelityCard.setFinalPuntiGuadagnati(punti);
        switch (profilo.getType()) {
            case SCONTO_FISSO:
                if (!ao.CheckWyfidelityLicenceActivation()) {
                    choseCompleteOperation(operation);
                    return;
                }
                double scontoFisso = profilo.getSconto();
                // The discount must not exceed either the base or the full total. In the warning,
                // "Non,applicare" completes the bill with no discount, and "Annulla" only unlocks
                // products.
                if (scontoFisso > totaleListaNoEsclusi || scontoFisso > totale) {
                    ConfirmDialog errorWarning = new ConfirmDialog(this, "Attenzione", "Il valore dello sconto applicato è maggiore del totale scontrino", R.drawable.ic_dialog_info);
                    errorWarning.setPositiveButton("Non,applicare", view -> choseCompleteOperation(operation));
                    errorWarning.setNegativeButton("Annulla", view -> lockProdotti = false);
                    errorWarning.show();
                } else {
                    addScontoFidelity(scontoFisso, checkInConto);
                    // Checked after the discount row is added. A bill brought to exactly 0.0 skips
                    // payment choice and closes as cash. For in-conto bills the in-conto flags are
                    // cleared and the list is reloaded first.
                    if (getTotale(type, false) == 0.0) {
                        if (type.equals(MovTypeConto.INCONTO)) {
                            dbHandler.updateInContoMovimentiRistoByTavoloAndSala(thisTavolo.getId(), thisSala.getId(), thisTavolo.getCurrentConto().getConto(), false);
                            updateListaAdapter(true);
                        }
                        doCompleteOperationContanti();
                    } else
                        choseCompleteOperation(operation);
                }
                break;
            // Unlike the other profile types, this one has no licence check. Without the licence
            // the base is simply the full total. Example: base 45.50 with a profile discount of 10
            // gives 45.50 * 10 / 100 = 4.55, rounded to two decimals.
            case SCONTO_PERC:
                double scontoPerc = Precision.round((totaleListaNoEsclusi * profilo.getSconto()) / 100, 2, 4);
                if (scontoPerc > totaleListaNoEsclusi || scontoPerc > totale) {
                    ConfirmDialog errorWarning = new ConfirmDialog(this, "Attenzione", "Il valore dello sconto applicato è maggiore del totale scontrino", R.drawable.ic_dialog_info);
                    errorWarning.setPositiveButton("Non,applicare", view -> choseCompleteOperation(operation));
                    errorWarning.setNegativeButton("Annulla", view -> lockProdotti = false);
                    errorWarning.show();
                } else {
                    addScontoFidelity(scontoPerc, checkInConto);
                    if (getTotale(type, false) == 0.0) {
                        if (type.equals(MovTypeConto.INCONTO)) {
                            dbHandler.updateInContoMovimentiRistoByTavoloAndSala(thisTavolo, false);
                            updateListaAdapter(true);
                        }
                        doCompleteOperationContanti();
                    } else
                        choseCompleteOperation(operation);
                }
                break;
            case ACCUMULO_PUNTI_PREMI:
                if (!ao.CheckWyfidelityLicenceActivation()) {
                    choseCompleteOperation(operation);
                    return;
                }
                // The prize dialog opens only if the profile has a prize reachable with the card's
                // usable points. Otherwise the bill completes normally.
                if (dbHandler.checkExistPremioByProfiloAndPunti(profilo.getId(), fidelityCard.getPuntiUtilizzabili())) {
                    ChooseFidelityPremioDialog fidelityPremioDialog = new ChooseFidelityPremioDialog(this, fidelityCard, 0);
                    fidelityPremioDialog.setOnDismissListener(dialog -> {
                        // Cancelling the prize choice puts every row back to not in-conto, both in
                        // memory and in the database, and leaves the bill open.
                        if (fidelityPremioDialog.isAnnulla()) {
                            lockProdotti = false;
                            for (MovimentoRisto mr : rowCustomAdapter.getItems()) {
                                mr.setInConto(0);
                                dbHandler.updateInContoMovimentoRistoBy(mr);
                            }
                        } else {
                            FidelityPremio premio = fidelityPremioDialog.getFidelityPremio();
                            if (premio == null) {
                                choseCompleteOperation(operation);
                                return;
                            }
                            // The prize's points are reserved on the card before its product row
                            // is inserted.
                            this.fidelityCard.setPuntiInUtilizzo(premio.getPuntiDaRaggiungere());
                            Prodotto p = dbHandler.getProduct(new GetById(premio.getIdProductPremio()));
                            // The prize is added as a one-unit sale row at the list price for
                            // idListino. A price of 0 is written as 1.0.
                            double priceProd = dbHandler.getPriceByProductIdAndIdListino(premio.getIdProductPremio(), idListino);
                            MovimentoRisto movimentoRisto = new MovimentoRisto(p.getId(),
                                    p.getIdIva(),
                                    idListino,
                                    cassiere.getId(),
                                    0,
                                    0,
                                    inConto,
                                    thisTavolo.getId(),
                                    thisSala.getId(),
                                    "VE",
                                    p.getDescrizione(),
                                    "",
                                    100,
                                    1.0d,
                                    priceProd == 0 ? 1.0d : priceProd,
                                    0,
                                    0,
                                    DateController.internToday(),
                                    DateController.internToday(),
                                    fidelityCard.getFidelityCard(),
                                    thisTavolo.getCurrentConto().getConto(),
                                    getTurnoByProd(p),
                                    1,
                                    "",
                                    0,
                                    "",
                                    0,
                                    0, 0);
                            dbHandler.newMovimentoRisto(movimentoRisto);
                            updateMovimentiAfterInsert(movimentoRisto);
                            choseCompleteOperation(operation);
                        }
                    });
                    fidelityPremioDialog.show();
                } else {
                    choseCompleteOperation(operation);
                }
                break;
            case ACCUMULO_PUNTI_SCONTO_PERCT:
                // A zero base skips prize selection entirely, since any percentage of it would be
                // zero.
                if (totaleListaNoEsclusi != 0.0) {
                    if (ao.CheckWyfidelityLicenceActivation()) {
                        if (dbHandler.checkExistPremioByProfiloAndPunti(profilo.getId(), fidelityCard.getPuntiUtilizzabili())) {
                            ChooseFidelityPremioDialog fidelityPremioDialog = new ChooseFidelityPremioDialog(this, fidelityCard, 0);
                            fidelityPremioDialog.setOnDismissListener(dialog -> {
                                if (fidelityPremioDialog.isAnnulla()) {
                                    lockProdotti = false;
                                    for (MovimentoRisto mr : rowCustomAdapter.getItems()) {
                                        mr.setInConto(0);
                                        dbHandler.updateInContoMovimentoRistoBy(mr);
                                    }
                                } else {
                                    FidelityPremio premio = fidelityPremioDialog.getFidelityPremio();
                                    if (premio == null) {
                                        choseCompleteOperation(operation);
                                        return;
                                    }
                                    // The percentage here comes from the chosen prize, not the
                                    // profile. Example: base 80.00 and a prize at 15 give 12.00.
                                    double scontoPerctFinal = Precision.round((totaleListaNoEsclusi * premio.getScontoApplicato()) / 100, 2, 4);
                                    if (scontoPerctFinal > totaleListaNoEsclusi || scontoPerctFinal > totale) {
                                        ConfirmDialog errorWarning = new ConfirmDialog(this, "Attenzione", "Il valore dello sconto applicato è maggiore del totale scontrino", R.drawable.ic_dialog_info);
                                        errorWarning.setPositiveButton("Non,applicare", view -> {
                                            // Unlike the other warnings, "Non,applicare" here
                                            // still reserves the prize's points before completing.
                                            fidelityCard.setPuntiInUtilizzo(premio.getPuntiDaRaggiungere());
                                            choseCompleteOperation(operation);
                                        });
                                        errorWarning.setNegativeButton("Annulla", view -> lockProdotti = false);
                                        errorWarning.show();
                                    } else {
                                        addScontoFidelity(scontoPerctFinal, inConto);
                                        this.fidelityCard.setPuntiInUtilizzo(premio.getPuntiDaRaggiungere());

                                        if (getTotale(tipoConto, false) == 0.0) {
                                            if (tipoConto.equals(MovTypeConto.INCONTO)) {
                                                dbHandler.updateInContoMovimentiRistoByTavoloAndSala(thisTavolo, false);
                                                updateListaAdapter(true);
                                            }
                                            doCompleteOperationContanti();
                                        } else
                                            choseCompleteOperation(operation);
                                    }
                                }
                            });
                            fidelityPremioDialog.show();
                        } else {
                            choseCompleteOperation(operation);
                        }
                    } else {
                        choseCompleteOperation(operation);
                    }
                } else {
                    choseCompleteOperation(operation);
                }
                break;
            case ACCUMULO_PUNTI_SCONTO_VALORE:
                if (!ao.CheckWyfidelityLicenceActivation()) {
                    choseCompleteOperation(operation);
                    return;
                }
                // Prizes are also filtered on the bill base. The same base is passed to the dialog
                // so it can limit the choices it offers.
                if (dbHandler.checkExistPremioByProfiloAndPuntiAndTotale(profilo.getId(), fidelityCard.getPuntiUtilizzabili(), totaleListaNoEsclusi)) {
                    ChooseFidelityPremioDialog fidelityPremioDialog = new ChooseFidelityPremioDialog(this, fidelityCard, totaleListaNoEsclusi);
                    fidelityPremioDialog.setOnDismissListener(dialog -> {
                        if (fidelityPremioDialog.isAnnulla()) {
                            lockProdotti = false;
                            for (MovimentoRisto mr : rowCustomAdapter.getItems()) {
                                mr.setInConto(0);
                                dbHandler.updateInContoMovimentoRistoBy(mr);
                            }
                        } else {
                            FidelityPremio premio = fidelityPremioDialog.getFidelityPremio();
                            if (premio == null) {
                                choseCompleteOperation(operation);
                                return;
                            }
                            // The prize carries a fixed amount, used as is with no percentage and
                            // no rounding.
                            double scontoFinalPunti = premio.getScontoApplicato();
                            if (scontoFinalPunti > totaleListaNoEsclusi || scontoFinalPunti > totale) {
                                ConfirmDialog errorWarning = new ConfirmDialog(this, "Attenzione", "Il valore dello sconto applicato è maggiore del totale scontrino", R.drawable.ic_dialog_info);
                                errorWarning.setPositiveButton("Non,applicare", view -> choseCompleteOperation(operation));
                                errorWarning.setNegativeButton("Annulla", view -> lockProdotti = false);
                                errorWarning.show();
                            } else {
                                addScontoFidelity(scontoFinalPunti, inConto);
                                this.fidelityCard.setPuntiInUtilizzo(premio.getPuntiDaRaggiungere());
                                if (getTotale(tipoConto, false) == 0.0) {
                                    if (tipoConto.equals(MovTypeConto.INCONTO)) {
                                        dbHandler.updateInContoMovimentiRistoByTavoloAndSala(thisTavolo, false);
                                        updateListaAdapter(true);
                                    }
                                    doCompleteOperationContanti();
                                } else
                                    choseCompleteOperation(operation);
                            }
                        }
                    });
                    fidelityPremioDialog.show();
                } else {
                    choseCompleteOperation(operation);
                }
                break;
        }
    }

    /**
     * Changes a row's quantity by one. Removing from a row at quantity 1 deletes the row instead
     * of leaving it at 0.
     */
    private void editQtyMov(MovimentoRisto mov, boolean isRemove) {
        if (mov.getQty() == 1 && isRemove) {
            deleteMovimento(mov);
        } else {
            boolean isProd = false;
            // Rows already transmitted need confirmation and go through EditPietanzaWorker. Rows
            // not yet transmitted are updated directly.
            if (dbHandler.checkMovimentoRistoIsTrasmit(mov)) {
                ConfirmDialog dialog = new ConfirmDialog(this, "Attenzione", "Aggiornare la quantità del rigo selezionato?");
                // The extra "Aggiorna e stampa" button appears only when removing and the
                // cashier's OpAnnullaComanda is A_RICHIESTA. In that case Annulla moves to the
                // cancel button.
                if (isRemove && cassiere.getOpAnnullaComanda().equals(RichiestaOpType.A_RICHIESTA))
                    isProd = true;
                if (isProd) {
                    dialog.setNegativeButton("Aggiorna e stampa", view -> {
                        mov.updateQty(mov.getQty() + (isRemove ? -1 : 1));
                        // Below quantity 1, only rows of type "RE" are saved. Other rows just
                        // return focus to the barcode field, with no database write.
                        if (mov.getQty() >= 1 || mov.getTipo().equalsIgnoreCase("RE")) {
                            if (dbHandler.updateMovimentoRistoById(mov, mov.getRiferimento() == 0)) {
                                EditPietanzaWorker worker = new EditPietanzaWorker(this, mov, cassiere, true, -1, b -> {
                                    updateMovimentiAfterInsert(mov);
                                });
                                worker.execute();
                            } else {
                                showErrorDialogAndBarcodeFocus("Modica quantità rigo errore aggiornamento");
                            }
                        } else {
                            barcodeRequestFocus();
                        }
                    }, R.drawable.selector_primary_button);
                    // Redraws the rows so the list matches the unchanged data.
                    dialog.setCancelButton("Annulla", view -> rowCustomAdapter.notifyDataSetChanged());
                } else {
                    dialog.setNegativeButton("Annulla", view -> rowCustomAdapter.notifyDataSetChanged());
                }
                dialog.setPositiveButton("Aggiorna", view -> {
                    mov.updateQty(mov.getQty() + (isRemove ? -1 : 1));
                    MainLogger.getInstance(this).writeLog(cassiere, "CLICCATO TASTO " + (isRemove ? "-" : "+") + "QTA " + mov.getDescrizioneProdotto());
                    if (!isRemove) {
                        if (dbHandler.updateMovimentoRistoById(mov, mov.getRiferimento() == 0)) {
                            EditPietanzaWorker worker = new EditPietanzaWorker(this, mov, cassiere, true, 1, b -> {
                                updateMovimentiAfterInsert(mov);
                            });
                            worker.execute();
                        } else {
                            showErrorDialogAndBarcodeFocus("Modica quantità rigo errore aggiornamento");
                        }
                    } else {
                        if (mov.getQty() >= 1 || mov.getTipo().equalsIgnoreCase("RE")) {
                            if (dbHandler.updateMovimentoRistoById(mov, mov.getRiferimento() == 0)) {
                                // The third worker argument follows the cashier's setting: true
                                // only for SEMPRE, false for MAI and A_RICHIESTA. The fourth
                                // argument is -1 here and 1 when adding.
                                switch (cassiere.getOpAnnullaComanda()) {
                                    case MAI:
                                    case A_RICHIESTA:
                                        EditPietanzaWorker worker = new EditPietanzaWorker(this, mov, cassiere, false, -1, b -> {
                                            updateMovimentiAfterInsert(mov);
                                        });
                                        worker.execute();
                                        break;
                                    case SEMPRE:
                                        worker = new EditPietanzaWorker(this, mov, cassiere, true, -1, b -> {
                                            updateMovimentiAfterInsert(mov);
                                        });
                                        worker.execute();
                                        break;
                                }
                            } else {
                                showErrorDialogAndBarcodeFocus("Modica quantità rigo errore aggiornamento");
                            }
                        } else {
                            barcodeRequestFocus();
                        }
                    }
                });
                dialog.show();
            } else {
                // The quantity changes in memory before the database write. A failed write leaves
                // the in-memory row changed.
                mov.updateQty(mov.getQty() + (isRemove ? -1 : 1));
                MainLogger.getInstance(this).writeLog(cassiere, "CLICCATO TASTO " + (isRemove ? "-" : "+") + "QTA " + mov.getDescrizioneProdotto());
                if (isRemove) {
                    if (!(mov.getQty() >= 1) && !mov.getTipo().equalsIgnoreCase("RE")) {
                        barcodeRequestFocus();
                        return;
                    }
                }
                if (dbHandler.updateMovimentoRistoById(mov, mov.getRiferimento() == 0)) {
                    updateMovimentiAfterInsert(mov);
                } else {
                    showErrorDialogAndBarcodeFocus("Modica quantità rigo errore aggiornamento");
                }
            }
        }
    }

    private void scontoPercetualeRigoByDigit() {
        // Needs typed digits, and rejects entries containing "x".
        if (haveDigits() && !this.getDigits().contains("x")) {
            scontoPercentualeRigo(getTotaleDigits());
        } else
            showDialogWrongFunction();
    }

    private void scontoPercentualeRigo(double perc) {
        try {
            if (!rowCustomAdapter.getItems().isEmpty()) {
                MovimentoRisto m;
                // Applies to the selected row if there is one, otherwise to the last pietanza.
                if (rowCustomAdapter.getItemClicked() >= 0) {
                    m = rowCustomAdapter.getMovimentoSelect();
                } else {
                    m = rowCustomAdapter.getLastPietanza();
                }
                // Rows with a negative total cannot take a further discount.
                if (m.getTotale() < 0) {
                    MessageController.generateMessage(this, cassiere, DialogType.ERROR, "Non è possibile applicare un ulteriore sconto al movimento selezionato.", view -> barcodeRequestFocus());
                    return;
                }
                // Accepts percentages up to 100 on rows with a non-zero price. Zero-price rows get
                // their own message.
                if (perc <= 100.0 && m.getPrezzo() != 0) {
                    double przScontato;

                    MainLogger.getInstance(this).writeLog(cassiere, "APPLICATO SCONTO SUL RIGO " + perc);
                    // Example: price 10.00 at 20 gives 8.00. If getPrezzoScontato() is also 8.00,
                    // the difference is 0 and the discount is refused as changing nothing.
                    przScontato = Utils.substract(m.getPrezzo(), ((m.getPrezzo() * perc) / 100));
                    przScontato = Utils.substract(przScontato, m.getPrezzoScontato());
                    if (przScontato == 0) {
                        MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.WARNING, "Non è possibile applicare lo sconto!", view -> barcodeRequestFocus());
                        resetDigits();
                        return;
                    }
                    m.updateSconto(perc);
                    if (dbHandler.updateMovimentoRistoById(m)) {
                        // For "ME" rows the discount is also passed to the menu's rows through
                        // addScontoMenu.
                        if (m.getTipo().equalsIgnoreCase("ME"))
                            dbHandler.addScontoMenu(m);
                        updateMovimentiAfterInsert(m);
                    } else {
                        resetDigits();
                        showErrorDialogAndBarcodeFocus("Inserimento sconto percenuale rigo errore aggiornamento");
                    }
                } else {
                    if (m.getPrezzo() != 0) {
                        MessageController.generateMessage(this, cassiere, DialogType.ERROR, getResources().getString(R.string.ma_str2), view -> barcodeRequestFocus());
                    } else {
                        MessageController.generateMessage(this, cassiere, DialogType.ERROR, "Il valore dello sconto non può essere applicato ad una vendita a 0", view -> barcodeRequestFocus());
                    }
                }
            } else
                showDialogWrongFunction();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            showDialogWrongFunction();
        }
    }

    /**
     * Shows the in-conto total on the available displays and opens the payments dialog for this
     * table. The conto flag is passed through to the dialog.
     */
    private void subtotalChoice(boolean conto) {
        double totaleTmp = getTotale(MovTypeConto.INCONTO, false);
        // The external display is written on the thread pool so the UI thread is not held up.
        if (configuration.isDisplayEsterno())
            new WriteOnAxonExternalDisplayWorker(this, AbstractPrinter.writeTotale(null, totaleTmp)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The ECR display is written only after checkStatusCassa().
        if (useDisplayECR(true)) {
            checkStatusCassa();
            DisplayController.getInstance().writeOnQueues(AbstractPrinter.writeTotale(modelloEcr, totaleTmp));
        }
        // A new payments dialog is created only if none exists or the previous one is not loaded.
        // Otherwise repeated taps show a waiting toast instead of a second dialog.
        if (paymentsDialog == null || !PaymentsDialog.isLoaded()) {
            setPaymentDialog(PaymentsDialog.instance(this, thisTavolo, thisSala, dbHandler.getMovimentBy(thisTavolo), totaleTmp, conto));
            // Focus returns to the barcode field however the dialog is closed.
            paymentsDialog.setOnDismissListener(dialog -> barcodeRequestFocus());
            paymentsDialog.show(getSupportFragmentManager());
        } else {
            MainLogger.getInstance(this).writeLog(cassiere, "CONTO DIALOG - CLICK SUBTOTALE CARICAMENTO DIALOG IN CORSO");
            Toast.makeText(this, R.string.waiting, Toast.LENGTH_LONG).show();
        }
    }
}
