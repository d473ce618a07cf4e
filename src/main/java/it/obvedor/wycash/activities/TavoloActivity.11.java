package it.obvedor.wycash.activities;
import android.content.Intent;
import android.view.View;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.navigation.NavigationView;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.movristo.RowRistoCustomAdapter;
import it.obvedor.wycash.controllers.DesignController;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomDialog;
import it.obvedor.wycash.eletronicpayment.ElectronicPaymentStructure;
import it.obvedor.wycash.evalue.ConfColori;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.MovTypeConto;
import it.obvedor.wycash.evalue.RichiestaOpType;
import it.obvedor.wycash.interfaces.tavolo.ITavolo;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.Acconto;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.Scorta;
import it.obvedor.wycash.models.cards.fidelity.Fidelity;
import it.obvedor.wycash.models.cf.ConfigurazioneColori;
import it.obvedor.wycash.models.order.OrdineBodyWydelivery;
import it.obvedor.wycash.models.order.OrdineVarianteWydelivery;
import it.obvedor.wycash.models.order.OrdineWydelivery;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.productfiltres.GetById;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.workers.BarcodeBilanceWorker;
import it.obvedor.wycash.workers.banco.AnnullaComandaWorker;
import java.math.BigDecimal;
import java.util.HashMap;

// Classe che gestisce ciò che succede al tavolo selezionato in sala
public class TavoloActivity extends GenericActivity implements NavigationView.OnNavigationItemSelectedListener, ITavolo {

    private RowRistoCustomAdapter rowCustomAdapter;
    private AppCompatTextView txtConto;
    private AppCompatButton btSubTotal, btDividi, btCarte, btContanti, btSubTotal2, btDividi2, btCarte2, btContanti2;
    private Acconto acconto;
    private Fidelity fidelityCard;
    private Sala thisSala;
    private boolean accontoInConsegna;
    private HashMap<String, ElectronicPaymentStructure> electronicPaymentsPaid;
    private int nTurno, idListino;
    /**
     * Lock object used by the background thread in eliminaPietanza.
     */
    private final Object adapterSync = new Object();
    //DELIVERY WY
    private OrdineWydelivery selectedOrdineWydelivery = null;
    private AppCompatButton cancelButton;

    /**
     * Each cashier flag drives a main button and its "2" twin together, so both layouts stay in
     * step. The subtotal button is never touched here.
     */
    private void buttonStylenByCF() {
        if (!cassiere.getFlagAbilitaChiusuraContanti()) {
            btContanti.setVisibility(View.GONE);
            btContanti2.setVisibility(View.GONE);
        } else {
            btContanti.setVisibility(View.VISIBLE);
            btContanti2.setVisibility(View.VISIBLE);
        }

        if (!cassiere.getFlagAbilitaChiusuraCarte()) {
            btCarte.setVisibility(View.GONE);
            btCarte2.setVisibility(View.GONE);
        } else {
            btCarte.setVisibility(View.VISIBLE);
            btCarte2.setVisibility(View.VISIBLE);
        }

        if (!cassiere.getFlagAbilitaDivConto()) {
            btDividi.setVisibility(View.GONE);
            btDividi2.setVisibility(View.GONE);
        } else {
            btDividi.setVisibility(View.VISIBLE);
            btDividi2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Funzione che controlla se c'è un acconto abilita/disabilita tasti del conto
     */
    private void accontoSuTavoloStyle() {
        if (acconto != null) {
            //se l'acconto è in consegna o il tavolo è asporto/domicilio, tasti secondo configurazione e annullo disabilitato
            if (!(!accontoInConsegna && !thisTavolo.isTipoAspDom())) {
                buttonStylenByCF();
                cancelButton.setEnabled(false);
            } else {
                btContanti.setVisibility(View.GONE);
                btContanti2.setVisibility(View.GONE);
                btCarte.setVisibility(View.GONE);
                btCarte2.setVisibility(View.GONE);
                btDividi.setVisibility(View.GONE);
                btDividi2.setVisibility(View.GONE);
                btSubTotal.setText("SUB TOTALE\nSOSPESO");
                btSubTotal2.setText("SUB TOTALE\nSOSPESO");
            }


            ConfigurazioneColori confColoreSospeso = WycashController.getColorazioneByType(configuration.getConfColori(), ConfColori.TASTO_SOSPESO);
            //se c'è una colorazione associata al tasto sospeso, stile in base al colore associato
            if (confColoreSospeso != null && confColoreSospeso.getColorbg() != 0 && !thisTavolo.isTipoAspDom()) {
                btSubTotal.setBackground(DesignController.makeSelector(confColoreSospeso.getColorbg()));
                btSubTotal2.setBackground(DesignController.makeSelector(confColoreSospeso.getColorbg()));
            }
            //altrimenti stile di base
            else {
                btSubTotal.setBackgroundColor(this.getResources().getColor(R.color.headerTab));
                btSubTotal2.setBackgroundColor(this.getResources().getColor(R.color.headerTab));
            }
        } else {
            buttonStylenByCF();
            cancelButton.setEnabled(true);
        }
    }

    /**
     * Metodo che aggiorna la descrizione del conto assegnato al tavolo|asporto|d
     */
    private void updateDescConto() {
        dbHandler.updateDescrizioneConto(thisTavolo.getCurrentConto());

        // The database is always updated, but the short description is shown only when the table
        // has more than one account.
        if (thisTavolo.numConti() > 1) {
            txtConto.setText(thisTavolo.getCurrentConto().getDescrizioneBreve());
        }
    }

    /**
     * Funzione che richiede conferma all'operatore prima di eliminare tutti i prodotti al conto
     *
     * @return : sempre false
     */
    private boolean annullaOperazione() {
        //se l'adapter è vuoto, significa che non c'è alcun prodotto al conto, quindi inutile richiedere conferma
        if (rowCustomAdapter.isEmpty()) {

            // With nothing on the account there is nothing to confirm, so the deposit is dropped
            // and the view returns to the counter directly.
            setAcconto(null);
            reloadTastiFunzioni(true);
            goToBanco();
            return false;
        }

        // Both flags are computed once, before the dialog opens. The button lambdas use these
        // captured values, not the state at click time.
        boolean hasStampeComande = ao.isRistorazione() && dbHandler.checkMovimentiRistoAlredyTrasmit(thisTavolo);
        boolean isOpAnnullaComandaARichiesta = cassiere.getOpAnnullaComanda().equals(RichiestaOpType.A_RICHIESTA);

        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setTitle("Annulla Operazione");
        confirmDialog.setSubtitle("Eliminare tutti i prodotti inseriti al conto " + thisTavolo.getCurrentConto().getConto() + " ?");

        confirmDialog.setPositiveButton("Si, Elimina", view -> {

            MainLogger.getInstance(this).writeLog(cassiere, "AVVIATA PROCEDURA RIMOZIONE PRODOTTI AL CONTO " + thisTavolo.getCurrentConto().getConto());

            // With commande already transmitted, MAI and A_RICHIESTA both cancel without printing
            // (false) on this button, and SEMPRE always prints (true). A_RICHIESTA offers printing
            // through the separate "Elimina e stampa" button instead.
            if (hasStampeComande) {
                switch (cassiere.getOpAnnullaComanda()) {
                    case MAI:
                    case A_RICHIESTA:
                        new AnnullaComandaWorker(this, cassiere, false, thisTavolo, thisTavolo.getCurrentConto().getConto(), result -> this.resetTavoloAfterAnnullo((Boolean) result)).execute();
                        break;
                    case SEMPRE:
                        new AnnullaComandaWorker(this, cassiere, true, thisTavolo, thisTavolo.getCurrentConto().getConto(), result -> resetTavoloAfterAnnullo((Boolean) result)).execute();
                        break;
                }
            } else {
                new AnnullaComandaWorker(this, cassiere, false, thisTavolo, thisTavolo.getCurrentConto().getConto(), result -> resetTavoloAfterAnnullo((Boolean) result)).execute();
            }
        });

        // Only in this case does the dialog get three buttons. The negative slot becomes "delete
        // and print" and a separate cancel button is added, so every path that dismisses the
        // dialog without deleting still returns focus to the barcode field.
        if (hasStampeComande && isOpAnnullaComandaARichiesta) {
            confirmDialog.setNegativeButton("Si, Elimina e stampa", view -> {

                MainLogger.getInstance(this).writeLog(cassiere, "AVVIATA PROCEDURA RIMOZIONE PRODOTTI AL CONTO " + thisTavolo.getCurrentConto().getConto());

                new AnnullaComandaWorker(this, cassiere, true, thisTavolo, thisTavolo.getCurrentConto().getConto(), result -> this.resetTavoloAfterAnnullo((Boolean) result)).execute();
            }, R.drawable.selector_primary_button);

            confirmDialog.setCancelButton("Annulla", view -> barcodeRequestFocus());
        } else {
            confirmDialog.setNegativeButton("Annulla", view -> barcodeRequestFocus());
        }
        confirmDialog.show();

        return false;
    }

    /**
     * Metodo che resetta lo stato del tavolo quando viene annullato l'operazione
     */
    private void resetTavolo() {
        // nTurno is re-read from the database before the adapter is cleared, so the next insert
        // continues the stored turn sequence.
        nTurno = dbHandler.getMaxTurnoByTavoloAndSalaAndNConto(thisTavolo);
        rowCustomAdapter.clear();

        if (ao.isRistorazione())
            UpdateActionItemAvanzaTurno(false);

        updateImportoTotal(0);// update del totale

        writeOpenCassa();

        rowCustomAdapter.resetListViewPosition();

        writeOnDisplay(rowCustomAdapter.getTree(), null, 0, 0);

        updateMovimentiAfterInsert();
        checkListinoPianificazione(false);

        // Electronic payments collected for this account are discarded together with the products.
        electronicPaymentsPaid.clear();
        unsetRefund();
        addCardBasic(null);
        updateDescConto();
        reloadTastiFunzioni(true);
        setAcconto(null);
    }

    /**
     * Metodo che resetta comanda dopo che l'annullamento si è concluso
     * Controllare @see resetTavolo() per ciò che viene resettato
     *
     * @param res : esito della stampa
     */
    private void resetTavoloAfterAnnullo(boolean res) {
        // This must be read before resetTavolo(), because resetTavolo() ends with setAcconto(null)
        // and acconto would then always be null.
        boolean isAccontoLocale = acconto != null; //informazione che serve per, in caso sia andata bene, gestire il verso gestisci sale/banco

        resetTavolo();

        // Both outcomes show a SUCCESS dialog, since the products are already deleted. Only the
        // message text differs, telling the operator that the cancellation print failed.
        if (res) { //tutto OK
            MessageController.generateMessage(this, cassiere, DialogType.SUCCESS, "Comanda eliminata", view -> {
                if (isAccontoLocale)
                    goToBanco();

                updateAllProductsScorte();

                //controllo delivery importato tramite id ordine e lo elimino
                if (selectedOrdineWydelivery != null) {
                    //recupero id tavolo dal delivery
                    Tavolo aspFromDelivery = dbHandler.getTavoloByIdOrdineWydelivery(selectedOrdineWydelivery.getId());
                    // When a delivery order is selected but no table is linked to its id, neither
                    // navigation nor barcode focus happens.
                    if (aspFromDelivery != null) {
                        //elimino la corrispondenza id_ordine|aspFromDelivery_id
                        dbHandler.deleteTavolo(aspFromDelivery);
                        goToGestioneSale();
                    }
                } else {
                    barcodeRequestFocus();
                }
            });
        } else {
            MessageController.generateMessage(this, cassiere, DialogType.SUCCESS, "Comanda eliminata,ma si è verificato un errore nella stampa comanda annullata", view -> {
                if (isAccontoLocale)
                    goToBanco();

                updateAllProductsScorte();

                //controllo delivery importato tramite id ordine e lo elimino
                if (selectedOrdineWydelivery != null) {
                    //recupero id tavolo dal delivery
                    Tavolo aspFromDelivery = dbHandler.getTavoloByIdOrdineWydelivery(selectedOrdineWydelivery.getId());
                    if (aspFromDelivery != null) {
                        //elimino la corrispondenza id_ordine|aspFromDelivery_id
                        dbHandler.deleteTavolo(aspFromDelivery);
                        goToGestioneSale();
                    }
                } else {
                    barcodeRequestFocus();
                }
            });
        }
    }

    /**
     * Funzione esterna all'activity che viene richiamata per mostrare finestra di dialogo che avvisa l'operatore che il totale dei prodotti fiscali è inferiore allo sconto inserito
     *
     * @param discount : valore dello sconto
     * @param discountApplicabileProdottiNoPrepagate : se true considera solo i movimenti in conto, altrimenti tutti
     * @return : true se lo sconto non è valido
     */
    @Override
    public boolean showDialogWrongDiscount(double discount, boolean discountApplicabileProdottiNoPrepagate) {
        //recupero totale fiscale del conto
        double totale = dbHandler.getTotaleTavoloEsclusiFiscali(thisTavolo, discountApplicabileProdottiNoPrepagate ? MovTypeConto.INCONTO : MovTypeConto.ALL);

        // A discount larger than the total is rejected with the split-sale advice. A discount of
        // exactly 0.0 is rejected as an invalid operation. Every other value returns false and is
        // accepted.
        if (discount > totale) {
            //abbiamo meno prodotti fiscali del totale dello sconto, errore nell'operazione
            new CustomDialog(this, "Attenzione", "Lo sconto applicato supera il totale fiscale della vendita.\n" +
                    "\n" +
                    "Puoi operare come segue : \n" +
                    "1) Effettua due vendite separate,una per i prodotti fiscali e una per i prodotti non fiscali.\n" +
                    "2) Scorpora lo sconto proporzionalmente ai prodotti fiscali e non.", DialogType.WARNING).abilitateStretch().show();
            resetDigits();
            return true;
        } else if (discount == 0.0) {
            showDialogWrongFunction();
            resetDigits();
            return true;
        }

        return false;
    }

    /**
     * Funzione che elimina la pietanza selezionata dal conto del tavolo
     */
    void eliminaPietanza(MovimentoRisto movimentoRisto, boolean printOK) {
        // Type codes are compared ignoring case, and any code not listed gives "Prodotto
        // Eliminato".
        String dialogMessage = movimentoRisto.getTipo().equalsIgnoreCase("MG") || movimentoRisto.getTipo().equalsIgnoreCase("SC") ? "Rigo eliminato" : movimentoRisto.getTipo().equalsIgnoreCase("V") ? "Variante eliminata" : movimentoRisto.getTipo().equalsIgnoreCase("C") ? "Commento eliminato" : movimentoRisto.getTipo().equalsIgnoreCase("GF") || movimentoRisto.getTipo().equalsIgnoreCase("GVF") || movimentoRisto.getTipo().equalsIgnoreCase("SGF") ? "Giftcard eliminata dalla vendita" : (movimentoRisto.getTipo().equalsIgnoreCase("PP") || movimentoRisto.getTipo().equalsIgnoreCase("PVF") || movimentoRisto.getTipo().equalsIgnoreCase("SPP") ? "Prepagata eliminata dalla vendita" : (movimentoRisto.getTipo().equalsIgnoreCase("ME") ? "Menu eliminato" : "Prodotto Eliminato"));
        DialogType dt = DialogType.SUCCESS;

        if (!printOK) {
            dialogMessage += ",ma si è verificato un errore nella stampa della pietanza annulata.";
            dt = DialogType.WARNING;
        }

        // Order matters here. Discounts go first, then the turns are renumbered, the totals are
        // refreshed, and only then is the max turn read, so nTurno reflects the renumbered turns.
        dbHandler.deleteScontiRisto(movimentoRisto); //qualsiasi pietanza eliminata, gli sconti vengono eliminati
        dbHandler.ordinaTurni(thisTavolo);
        updateMovimentiAfterInsert(); //update totale tavolo
        nTurno = dbHandler.getMaxTurnoByTavoloAndSalaAndNConto(thisTavolo); //recupero del turno
        rowCustomAdapter.decrementListViewPosition();

        //giftcard/p eliminata dal conto
        if (movimentoRisto.getTipo().equalsIgnoreCase("GVF") || movimentoRisto.getTipo().equalsIgnoreCase("PVF")) {
            addCardBasic(null);
        }

        MessageController.generateMessage(this, cassiere, dt, dialogMessage, view -> barcodeRequestFocus());

        // The lock is held only while the runnable is posted to the UI thread, not while it runs
        // there.
        new Thread(() -> {
            synchronized (adapterSync) {
                runOnUiThread(() -> {
                    // After the deletion, the display shows the last remaining dish, or the
                    // open-till screen when the account is now empty.
                    if (!rowCustomAdapter.isEmpty()) {
                        //Seleziona la pietanza -1
                        try {
                            MovimentoRisto mr = rowCustomAdapter.getLastPietanza();
                            writeOnDisplayMovimento(mr);
                            writeOnDisplay(rowCustomAdapter.getTree(), mr, getTotaleBanco(), 0);

                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                            barcodeRequestFocus();
                        }
                    } else {
                        writeOpenCassa();
                    }
                });
            }
        }).start();
    }

    /**
     * Funzione che gestisce quando viene cliccato un tasto numerico
     *
     * @param item : tasto numerico cliccato (da 0 a 9, virgola)
     */
    private void writeNumberOnDigits(String item) {
        // Only the press is logged and focus goes back to the barcode field; the digit itself is
        // not stored here.
        MainLogger.getInstance(this).writeLog(cassiere, "CLICCATO TASTO " + item);

        barcodeRequestFocus();
    }

    /**
     * Funzione che aggiunge al conto il prodotto letto da un barcode bilancia
     */
    private void launchBarcodeBilance(String ean) {
        new BarcodeBilanceWorker(this, cassiere, thisTavolo, fidelityCard, idListino, nTurno, ean, (result, values) -> {
            // 0 means the weighed product was added. Any other code is shown to the operator in
            // the error text.
            if (result == 0) {
                updateMovimentiAfterInsert();
                updateListaAdapter(true);
            } else {
                showErrorDialogAndBarcodeFocus("Lettura barcode bilance res : " + result);
            }
        }).execute();
    }

    /**
     * Funzione che viene chiamata per mostrare finestra di dialogo che avvisa l'operatore che l'operazione non è valida
     */
    private void showDialogWrongFunction() {
        MessageController.generateMessage(this, cassiere, DialogType.WARNING, "Operazione non valida!", view -> barcodeRequestFocus());
    }

    /**
     * Funzione che avvisa l'operatore se il prodotto si trova in scorta minima, limite scelti dal gestionale
     *
     * @param prodotto   : prodotto da controllare
     * @param qtyProduct : quantità da aggiungere
     */
    private void checkScortaMinima(Prodotto prodotto, double qtyProduct) {
        Scorta scorta = dbHandler.getScortaByProduct(prodotto);

        //controllo se nella scorta è stato settato il flag avvisa
        if (scorta != null && scorta.getAvvisa()) {
            double scortaTot = scorta.getScorta();
            double scortaTavolo = dbHandler.getTotaleQtyProductInVendita(prodotto.getId());

            //se sottraendo il totale delle prodotto nei tavoli alla scorta, si ritrova una quantità minore/uguale del valore di partenza
            if (scortaTot - (qtyProduct + scortaTavolo) <= scorta.getScortaMinima()) {
                MessageController.generateMessage(this, cassiere, DialogType.INFO, "Prodotto in scorta minima (" + scorta.getStrScortaMinima() + ")", true, view -> barcodeRequestFocus());
            }
        }
    }

    /**
     * Funzione che genera un conto per un tavolo di tipo Asporto da in Wydelivery
     */
    private void GeneraContoWydelivery(OrdineWydelivery ordineWydelivery) {

        MainLogger.getInstance(this).writeLog(cassiere, "GENERO ASPORTO A PARTIRE DALL'ORDINE DELIVERY #" + ordineWydelivery.getId());

        // tipoConsegna 0 maps to "D" and every other value to "A". The delivery date and time are
        // joined with a space before conversion, and the customer label is first name plus last
        // name.
        Tavolo tavolo = new Tavolo(0, 0, 0, 0, "ORDINE #" + ordineWydelivery.getId(), ordineWydelivery.getTipoConsegna() == 0 ? "D" : "A", ordineWydelivery.getNomeConsegna() + " " + ordineWydelivery.getCognomeConsegna(), DateController.internationalDateTime(ordineWydelivery.getDataConsegna() + " " + ordineWydelivery.getOraConsegna()), 0, null, ordineWydelivery.getId(), 1, Tavolo.create1Conto());

        //creo l'asporto
        long result = dbHandler.newTavoloAsporto(tavolo);

        // result is the id of the new takeaway table. Zero or a negative value means the insert
        // failed, and nothing is transferred.
        if (result > 0) {

            // The delivery fee and both discounts use the platform price list. Products keep each
            // order row's own idListino, while variants use this activity's idListino.
            int idListinoPiattaforme = configuration.getIdListinoPiattaforme();

            //ciclo prodotti
            for (OrdineBodyWydelivery ordineBodyWydelivery : ordineWydelivery.getProdotti()) {

                // The order row's product id is looked up by id, and a product that is not found
                // is only logged and skipped.
                long ean = ordineBodyWydelivery.getIdProdotto();

                Prodotto prodotto = dbHandler.getProduct(new GetById(ean));

                if (prodotto != null) {

                    MainLogger.getInstance(this).writeLog(cassiere, "TRASFERIMENTO IN CONTO DEL PRODOTTO " + ean + " - " + ordineBodyWydelivery.getDescrizioneProdotto());

                    // Only the row total is rounded half-up to 2 decimals (e.g. qty 3 × 0.333 =
                    // 0.999 → 1.00). The product's unit price is stored as received.
                    MovimentoRisto movimentoRisto = new MovimentoRisto(prodotto.getId(), prodotto.getIdIva(), ordineBodyWydelivery.getIdListino(), cassiere.getId(), 0, 0, 0, (int) result, 0, "P", prodotto.getDescrizione(), dbHandler.getBarcodeByProductId(prodotto.getId()), 0, ordineBodyWydelivery.getQty(), ordineBodyWydelivery.getPrezzoSingolo(), ordineBodyWydelivery.getPrezzoSingolo(), Precision.round(ordineBodyWydelivery.getQty() * ordineBodyWydelivery.getPrezzoSingolo(), 2, BigDecimal.ROUND_HALF_UP), DateController.internToday(), DateController.internToday(), "", 1, 1, 1, "", 0, "", 0, 0, 0);

                    long idTransient = dbHandler.newMovimentoRisto(movimentoRisto);

                    //se ho qualche variante per questo prodotto
                    if (!ordineBodyWydelivery.getVarianti().isEmpty() && idTransient != -1) {

                        MovimentoRisto movimentoVariante;

                        for (OrdineVarianteWydelivery variante : ordineBodyWydelivery.getVarianti()) {

                            movimentoVariante = new MovimentoRisto(movimentoRisto.getIdProdotto(), movimentoRisto.getIdIva(), idListino, cassiere.getId(), 0, movimentoRisto.getId(), 0, (int) result, 0, "V", variante.getDescrizioneVarianteLessOrPlus(), "", 0, variante.getQty(), Precision.round(variante.getPrezzoSingolo(), 2, BigDecimal.ROUND_HALF_UP), Precision.round(variante.getPrezzoSingolo(), 2, BigDecimal.ROUND_HALF_UP), Precision.round(variante.getQty() * variante.getPrezzoSingolo(), 2, BigDecimal.ROUND_HALF_UP), DateController.internToday(), DateController.internToday(), "", 1, 1, 1, "", 0, "", 0, 0, 0);

                            dbHandler.newMovimentoRisto(movimentoVariante);

                        }

                    }

                } else {
                    MainLogger.getInstance(this).writeLog(cassiere, "TRASFERIMENTO IN CONTO - PRODOTTO NON TROVATO " + ean + " - " + ordineBodyWydelivery.getDescrizioneProdotto());
                }

            }

            //spese di consegna
            if (ordineWydelivery.getImportoConsegna() != 0) {
                MainLogger.getInstance(this).writeLog(cassiere, "TRASFERIMENTO IN CONTO SPESE DI CONSEGNA " + ordineWydelivery.getImportoConsegna());

                MovimentoRisto movimentoSpese;
                movimentoSpese = new MovimentoRisto(0, dbHandler.getLastIdIvaFromMovimentiRisto((int) result, 0), idListinoPiattaforme, cassiere.getId(), 0, 0, 0, (int) result, 0, "P", "CONSEGNA A DOMICILIO", "", 0, 1, ordineWydelivery.getImportoConsegna(), ordineWydelivery.getImportoConsegna(), Precision.round(ordineWydelivery.getImportoConsegna(), 2, BigDecimal.ROUND_HALF_UP), DateController.internToday(), DateController.internToday(), "", 1, 1, 1, "", 0, "", 0, 0, 0);

                dbHandler.newMovimentoRisto(movimentoSpese);
            }

            //sconto delivery percentuale
            if (ordineWydelivery.getImportoScontoServizio() != 0 && ordineWydelivery.getScontoPercentualeServizio() != 0) {
                MainLogger.getInstance(this).writeLog(cassiere, "TRASFERIMENTO IN CONTO SCONTO " + ordineWydelivery.getScontoPercentualeServizio() + " % DI EURO " + ordineWydelivery.getImportoScontoServizio());

                MovimentoRisto movimentoSconti = new MovimentoRisto(-1, dbHandler.getLastIdIvaFromMovimentiRisto((int) result, thisSala.getId()), idListinoPiattaforme, cassiere.getId(), 1, 0, 0, (int) result, 0, "SC", "SCONTO " + ordineWydelivery.getScontoPercentualeServizio() + " %", "", 0, 1, -ordineWydelivery.getImportoScontoServizio(), -ordineWydelivery.getImportoScontoServizio(), -ordineWydelivery.getImportoScontoServizio(), DateController.internToday(), DateController.internToday(), "", 1, 1, 1, "", 0, "", 0, 0, 0);

                dbHandler.newMovimentoRisto(movimentoSconti);
            }

            //sconto delivery coupon
            if (ordineWydelivery.getImportoScontoCoupon() != 0 && !ordineWydelivery.getCodiceCoupon().isEmpty()) {
                MainLogger.getInstance(this).writeLog(cassiere, "TRASFERIMENTO IN CONTO SCONTO COUPON " + ordineWydelivery.getCodiceCoupon() + " DI EURO " + ordineWydelivery.getImportoScontoCoupon());

                MovimentoRisto movimentoSconti = new MovimentoRisto(-1, dbHandler.getLastIdIvaFromMovimentiRisto((int) result, 0), idListinoPiattaforme, cassiere.getId(), 1, 0, 0, (int) result, 0, "SC", ordineWydelivery.getCodiceCoupon(), "", 0, 1, Precision.round(-ordineWydelivery.getImportoScontoCoupon(), 2, BigDecimal.ROUND_HALF_UP), Precision.round(-ordineWydelivery.getImportoScontoCoupon(), 2, BigDecimal.ROUND_HALF_UP), Precision.round(-ordineWydelivery.getImportoScontoCoupon(), 2, BigDecimal.ROUND_HALF_UP), DateController.internToday(), DateController.internToday(), "", 1, 1, 1, "", 0, "", 0, 0, 0);

                dbHandler.newMovimentoRisto(movimentoSconti);
            }

            // The activity restarts on the freshly stored table and finishes itself. If the reload
            // returns null, the current screen stays open.
            Tavolo tmp = dbHandler.getTavoloById((int) result);

            if (tmp != null) {
                Intent intent = createIntent(TavoloActivity.class, tmp);
                startActivity(intent);
                finish();
            }
        } else {
            MessageController.generateMessage(this, cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", view -> barcodeRequestFocus());
        }
    }




}
