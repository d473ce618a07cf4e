package it.obvedor.wycash.activities;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.navigation.NavigationView;
import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.movristo.RowRistoCustomAdapter;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.dialogs.ProgressDialogCassetto;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.dialogs.custom.DialogFragmentCustom;
import it.obvedor.wycash.dialogs.tavolo.ContoDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.MovTypeConto;
import it.obvedor.wycash.evalue.OperationTavolo;
import it.obvedor.wycash.evalue.VenTypeAcconto;
import it.obvedor.wycash.interfaces.stampe.IStampaMovimentoGestionale;
import it.obvedor.wycash.interfaces.stampe.IStampaScontrinoResult;
import it.obvedor.wycash.interfaces.tavolo.ITavolo;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.Listino;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cards.PayedCardBasic;
import it.obvedor.wycash.models.cards.fidelity.Fidelity;
import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.models.drawer.AbstractDrawerConfiguration;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.order.OrdineBodyWydelivery;
import it.obvedor.wycash.models.order.OrdineVarianteWydelivery;
import it.obvedor.wycash.models.order.OrdineWydelivery;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.productfiltres.GetById;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.stampa.ItemStampaFiscale;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.utils.TreeNode;
import it.obvedor.wycash.workers.printer.tavolo.receipt.StampaDemoScontrinoTermica80mm;
import it.obvedor.wycash.workers.printer.tavolo.receipt.StampaScontrinoFiscalPrinter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Table sale screen. It builds the table's rows, saves management movements and delivery orders as
 * sales, and handles receipt printer results through the ITavolo callbacks.
 */
public class TavoloActivity extends GenericActivity implements NavigationView.OnNavigationItemSelectedListener, ITavolo {

    private Sala thisSala;
    private RowRistoCustomAdapter rowCustomAdapter;
    private AbstractDrawerConfiguration drawerConfiguration;
    private int nTurno;
    private Fidelity fidelityCard;
    private ContoDialog contoDialog;
    private int idListino;
    private int idBaseListino;
    private AppCompatTextView txtListino;
    private double totalVendita = 0d;
    private boolean reloadTotale = false;
    private boolean lockProdotti = false;
    private boolean gloryCheckStampato = false;
    private PayedCardBasic cardBasicInserted = null;
    private ProgressDialogCassetto progressDialogCassetto = null;
    private boolean cassaSpenta;

    private OrdineWydelivery selectedOrdineWydelivery = null;
    private TreeNode<Categoria> lastCatLoaded = null;

    private void launchStampaContantiDemoScontrino80mm(ItemStampaFiscale fiscaleResult, CustomProgressDialog dialog) {
        new StampaDemoScontrinoTermica80mm(this,
                dialog,
                fiscaleResult,
                thisTavolo,
                thisSala,
                new IStampaScontrinoResult() {
                    // The receipt is marked printed and saved before the sale is completed, so
                    // completion sees the printed flag.
                    @Override
                    public void Success(ItemStampaFiscale result, int printerNumber) {
                        result.getVenban().setFiscaleStampato(true);
                        dbHandler.updateVenbanById(result.getVenban());
                        completeVenban(result.getVenban(), OperationTavolo.GENERIC_PAYMENT, 0d, false, VenTypeAcconto.NOTHING);
                    }

                    // A failed print leaves the sale open. Refund mode is cleared, the register is
                    // flagged as off and product entry is unlocked again.
                    @Override
                    public void OnError(ItemStampaFiscale result, ReplyPacketData data) {
                        unsetRefund();
                        cassaSpenta = true;
                        checkStatusCassa();
                        lockProdotti = false;
                        // The total is recomputed here only when no bill dialog is open and
                        // receipt blocking is configured.
                        if ((contoDialog == null || !contoDialog.isShowing()) && configuration.isBloccaScontrino()) {
                            new TotalWorker(TavoloActivity.this, false, false, true).execute();
                        }
                        // Only these three statuses show a message. Any other status fails without
                        // one.
                        switch (data.getStatus()) {
                            case -14:
                                MessageController.generateMessage(TavoloActivity.this,
                                        cassiere,
                                        DialogType.WARNING,
                                        "Carta esaurita o cover della stampante aperta.", view1 -> barcodeRequestFocus());
                                break;
                            case -3:
                                MessageController.generateMessage(TavoloActivity.this,
                                        cassiere,
                                        DialogType.ERROR,
                                        "Verificare lo stato della stampante e riprovare.", view1 -> barcodeRequestFocus());
                                break;
                            case -2:
                                MessageController.generateMessage(TavoloActivity.this,
                                        cassiere,
                                        DialogType.ERROR,
                                        "Si è verificato un errore. Riprovare.", view1 -> barcodeRequestFocus());
                                break;
                        }
                    }

                    // The sale is kept but flagged as not printed. On a failed reply, completion
                    // waits until the printer error message is closed. Otherwise it completes at
                    // once.
                    @Override
                    public void OnErrorAndSave(ItemStampaFiscale result, ReplyPacketData data, int printerNumber) {
                        result.getVenban().setFiscaleStampato(false);
                        if (!data.isSuccess()) {
                            cassaSpenta = true;
                            checkStatusCassa();
                            MessageController.showPrinterError(data, TavoloActivity.this, view -> completeVenban(result.getVenban(), OperationTavolo.GENERIC_PAYMENT, 0d, false, VenTypeAcconto.NOTHING));
                        } else {
                            completeVenban(result.getVenban(), OperationTavolo.GENERIC_PAYMENT, 0d, false, VenTypeAcconto.NOTHING);
                        }
                    }

                    @Override
                    public void NeedClousureFiscal(ItemStampaFiscale result) {

                    }
                }).execute();
    }

    private void launchStampaScontrinoSingolo(ItemStampaFiscale resultStampa, CustomProgressDialog dialog) {
        // Uses the same result callback returned by getStampaScontrinoResult, together with the
        // current cash drawer dialog.
        new StampaScontrinoFiscalPrinter(TavoloActivity.this, dialog, progressDialogCassetto, resultStampa, iStampaScontrinoResult).execute();
    }

    /**
     * No drawer configuration means no drawer. Tables that are not takeaway or delivery always use
     * it. A takeaway or delivery table with no selected order also uses it when the configuration
     * enables takeaway. Otherwise the drawer is used only when an order is selected and either its
     * delivery type is 1 or WyDelivery is enabled.
     */
    @Override
    public boolean useDrawer() {
        if (drawerConfiguration != null) {
            if (thisTavolo.isTipoAspDom() &&
                    (selectedOrdineWydelivery != null || !drawerConfiguration.isUseAsporto())) {
                if ((selectedOrdineWydelivery != null && (selectedOrdineWydelivery.getTipoConsegna() == 1 || drawerConfiguration.isUseWyDelivery())))
                    return true;
                else return false;
            }
            return true;
        } else
            return false;
    }

    @Override
    public void updateTotaleInsertedCassetto(double importoInserito) {
        if (progressDialogCassetto != null)
            progressDialogCassetto.setImportInserted(importoInserito);
    }

    /**
     * Saves a management movement for the table and then always hands over to completeVenban, even
     * when no sale record was written. Returns false only when the sale insert fails, and
     * completeVenban is skipped in that case.
     */
    @Override
    public boolean saveMovimentoGestionale(double importo, double totale, long idMovimento, String descrizioneMovimento, boolean in_conto, VenTypeAcconto typeAcconto) {
        TreeNode<MovimentoRisto> movimentiConto = new TreeNode<>();
        Fidelity fidelity = getFidelity();
        String fidelityCode = "";
        if (fidelity != null)
            fidelityCode = fidelity.getFidelityCard();
        // FORCE builds the advance rows only when totale is positive. CLOSED and NOTHING reload
        // the table's rows for the chosen conto side and replace the caller's totale with a
        // recomputed one. Any other type zeroes totale and leaves the rows empty.
        switch (typeAcconto) {
            case FORCE:
                if (totale > 0d)
                    movimentiConto = WycashController.createAcconto(this, configuration, getIdListino(), getCassiere().getId(), thisTavolo, thisSala, totale, fidelityCode);
                break;
            case CLOSED:
            case NOTHING:
                movimentiConto = dbHandler.getMovimentBy(thisTavolo, in_conto ? MovTypeConto.INCONTO : MovTypeConto.NONINCONTO);
                totale = getTotale(in_conto ? MovTypeConto.INCONTO : MovTypeConto.NONINCONTO, false);
                break;
            default:
                totale = 0d;
                break;
        }
        // The sign of importo is dropped, so a negative amount reaches completeVenban as its
        // absolute value.
        double imp = Math.abs(importo);
        double qty = 0d, prezzoScontato = 0d;
        // qty counts only sale rows and "RE" rows, while prezzoScontato sums every row. For
        // example, a sale row of 2 × 5.00 plus a row of neither kind of 1 × -1.00 gives qty 2 and
        // prezzoScontato 9.00.
        for (MovimentoRisto row : movimentiConto.toValueList()) {
            if (row.isRowVendita() || row.getTipo().equalsIgnoreCase("RE")) {
                qty += row.getQty();
            }
            prezzoScontato += row.getPrezzoScontato() * row.getQty();
        }
        // an 8-character description is stored as empty
        Venban venban = new Venban(0, 0, 0, 10, 0d, 0d, 0d, 0d, 0d, 0d, 0d, 0d, 0d, totale, this.cassiere.getId(), DateController.internToday(), fidelityCode, DateController.internToday(),
                DateController.internToday(), qty, totale, thisTavolo.getCurrentConto().getConto(), 1, "MVG",
                descrizioneMovimento.length() != 8 ? descrizioneMovimento.toUpperCase(Locale.getDefault()) : "", prezzoScontato, 0, idMovimento, thisTavolo.getId(), thisSala.getId(), 0, "",
                0, 0d, selectedOrdineWydelivery != null ? selectedOrdineWydelivery.getId() : 0L, new ArrayList<>(), false, thisTavolo.getType(), fidelity != null ? fidelity.getId() : 0L);
        // A sale record is written only when there are rows. With no rows, venban becomes null and
        // completeVenban receives null.
        if (!movimentiConto.isEmpty()) {
            long idVenban = dbHandler.newVenban(venban);
            // Set as soon as the insert is attempted, before its result is checked.
            reloadTotale = true;
            if (idVenban != -1) {
                // The new id is stored on the object and written back, then passed along with the
                // rows to getVenbanRow.
                venban.setId(idVenban);
                dbHandler.updateVenbanById(venban);
                WycashController.getVenbanRow(this, thisTavolo, idVenban, movimentiConto);
            } else {
                return false;
            }
        } else {
            venban = null;
        }

        completeVenban(venban, OperationTavolo.MOVGESTIONALE, imp, in_conto, typeAcconto);
        return true;
    }

    @Override
    public IStampaMovimentoGestionale getStampaMovimentoGestionale(final ModelPrinter modelPrinter, final double totale, final VenTypeAcconto typeAcconto) {
        return new IStampaMovimentoGestionale() {
            @Override
            public void completeOperation(double importo, long idMovimento, String descrizioneMovimento, boolean in_conto, DialogFragmentCustom dialogFragmentCustom) {
                if (!saveMovimentoGestionale(importo, totale, idMovimento, descrizioneMovimento, in_conto, typeAcconto))
                    MessageController.generateMessage((dialogFragmentCustom == null ? TavoloActivity.this : dialogFragmentCustom.getContext()), cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare durante il salvataggio del movimento", view -> barcodeRequestFocus());
                if (dialogFragmentCustom != null)
                    dialogFragmentCustom.dismiss();
            }

            @Override
            public void ErrorOperation(ReplyPacketData data) {
                MessageController.showPrinterError(data, TavoloActivity.this, null);
            }
        };
    }

    @Override
    public IStampaScontrinoResult getStampaScontrinoResult(ModelPrinter modelPrinter) {
        return iStampaScontrinoResult;
    }

    @Override
    public void setFidelity(Fidelity fidelity) {
        this.fidelityCard = fidelity;
    }

    @Override
    public void updateTurno(int nTurno) {
        this.nTurno = nTurno;
    }

    /**
     * The application-wide price list is updated on every call. Local state, the reloaded category
     * and the label change only when the id actually differs.
     */
    @Override
    public void updateListino(int idListino) {
        WycashApplication.updateListino(idListino);
        if (this.idListino != idListino) {
            this.idListino = idListino;
            if (lastCatLoaded != null) {
                // The last category is reloaded so its products show prices from the new list.
                updateLastCategory(lastCatLoaded);
            }
            Listino listino = dbHandler.getListinoById(idListino);
            if (txtListino != null && listino != null) {
                txtListino.setText(listino.getDescrizione());
                // The label is highlighted whenever the active list differs from the base list. If
                // the list is not found, the label keeps its previous text.
                txtListino.setTextColor(getResources().getColor(idListino != idBaseListino ? R.color.frInfoListinoDifferent : R.color.frInfoListino));
                txtListino.setBackgroundColor(getResources().getColor(idListino != idBaseListino ? R.color.bgInfoListinoDifferent : R.color.transparent));
            }
        }
    }

    @Override
    public Fidelity getFidelity() {
        return this.fidelityCard;
    }

    @Override
    public Cassiere getCassiere() {
        return cassiere;
    }

    @Override
    public int getNturno() {
        return nTurno;
    }

    @Override
    public int getIdListino() {
        return idListino;
    }

    @Override
    public OrdineWydelivery getOrdineWyDelivery() {
        return selectedOrdineWydelivery;
    }

    @Override
    public ProgressDialogCassetto getDialogCassetto() {
        return progressDialogCassetto;
    }

    @Override
    public boolean isDialogCassettoShowing() {
        return progressDialogCassetto != null && progressDialogCassetto.isShowing();
    }

    @Override
    public ActivationObject getActivation() {
        return ao;
    }

    @Override
    public void updateDialogCassetto(ProgressDialogCassetto progressDialogCassetto) {
        this.progressDialogCassetto = progressDialogCassetto;
    }

    @Override
    public PayedCardBasic getCardBasicInserted() {
        return cardBasicInserted;
    }

    @Override
    public void addCardBasic(PayedCardBasic card) {
        cardBasicInserted = card;
    }

    @Override
    public boolean isStampatoGlory() {
        return this.gloryCheckStampato;
    }

    @Override
    public void setGloryStampato(boolean stampato) {
        this.gloryCheckStampato = stampato;
    }

    @Override
    public void updateTotaleVendita(double totale) {
        this.totalVendita = totale;
    }

    @Override
    public void aggiungiOrdineWyDeliveryInVendita(OrdineWydelivery selectedOrdineWydelivery, boolean in_conto) {
        this.selectedOrdineWydelivery = selectedOrdineWydelivery;
        MainLogger.getInstance(this).writeLog(cassiere, "TRASFERIMENTO IN VENDITA DELL'ORDINE DELIVERY #" + this.selectedOrdineWydelivery.getId());
        int idListinoPlatform = configuration.getIdListinoPiattaforme();
        List<OrdineBodyWydelivery> prodottiDelivery = selectedOrdineWydelivery.getProdotti();
        for (OrdineBodyWydelivery pd : prodottiDelivery) {
            long id_prod = pd.getIdProdotto();
            // Products missing from the local database are only logged and skipped, so the sale
            // can end up with fewer lines than the order.
            Prodotto prodotto = dbHandler.getProduct(new GetById(id_prod));
            if (prodotto != null) {
                MainLogger.getInstance(this).writeLog(cassiere, "TRASFERIMENTO IN VENDITA DEL PRODOTTO " + id_prod + " - " + pd.getDescrizioneProdotto());
                // Each line keeps the order's own price list and unit price. Its total is quantity
                // times price, rounded to two decimals; for example, qty 2 at 4.50 stores 9.00.
                MovimentoRisto movimentoRisto = new MovimentoRisto(prodotto.getId(), prodotto.getIdIva(), pd.getIdListino(), cassiere.getId(), 0, 0, 0, thisTavolo.getId(), thisSala.getId(), "P", prodotto.getDescrizione(), dbHandler.getBarcodeByProductId(prodotto.getId()), 0, pd.getQty(), pd.getPrezzoSingolo(), pd.getPrezzoSingolo(), Precision.round(pd.getQty() * pd.getPrezzoSingolo(), 2, 4),
                        DateController.internToday(), DateController.internToday(),
                        "", 1, nTurno, 1, "", 0, "", 0, 0, 0);
                long idSavedMov = dbHandler.newMovimentoRisto(movimentoRisto);
                // Option rows are written only when the parent row was saved. They use the
                // parent's shift, not the current nTurno.
                if (!pd.getVarianti().isEmpty()) {
                    if (idSavedMov != -1) {
                        List<OrdineVarianteWydelivery> varianti = pd.getVarianti();
                        for (OrdineVarianteWydelivery variante : varianti) {
                            MovimentoRisto varianteR = new MovimentoRisto(movimentoRisto.getIdProdotto(), movimentoRisto.getIdIva(), pd.getIdListino(), cassiere.getId(), 0, movimentoRisto.getId(), 0, thisTavolo.getId(), thisSala.getId(), "V", variante.getDescrizioneVarianteLessOrPlus(), "", 0, variante.getQty(), Precision.round(variante.getPrezzoSingolo(), 2, 4), Precision.round(variante.getPrezzoSingolo(), 2, 4), Precision.round(variante.getQty() * variante.getPrezzoSingolo(), 2, 4),
                                    DateController.internToday(), DateController.internToday(),
                                    "", 1, movimentoRisto.getnTurno(), 1, "", 0, "", 0, 0, 0);
                            dbHandler.newMovimentoRisto(varianteR);
                        }
                    }
                }
                // Runs once per saved product, so the list refreshes after every line.
                updateMovimentiAfterInsert();
            } else {
                MainLogger.getInstance(this).writeLog(cassiere, "TRASFERIMENTO IN VENDITA - PRODOTTO NON TROVATO " + id_prod + " - " + pd.getDescrizioneProdotto());
            }
        }
        if (selectedOrdineWydelivery.getImportoConsegna() != 0d) {
            MainLogger.getInstance(this).writeLog(cassiere, "TRASFERIMENTO IN VENDITA SPESE DI CONSEGNA " + selectedOrdineWydelivery.getImportoConsegna());
            // The delivery fee uses product id 0 and quantity 1, the platform price list, and the
            // VAT id copied from the latest row saved for this table.
            MovimentoRisto movimentoRisto = new MovimentoRisto(0, dbHandler.getLastIdIvaFromMovimentiRisto(thisTavolo.getId(), thisSala.getId()), idListinoPlatform, cassiere.getId(), 0, 0, 0, thisTavolo.getId(), thisSala.getId(), "P", "CONSEGNA A DOMICILIO", "", 0, 1, selectedOrdineWydelivery.getImportoConsegna(), selectedOrdineWydelivery.getImportoConsegna(), Precision.round(selectedOrdineWydelivery.getImportoConsegna(), 2, 4),
                    DateController.internToday(), DateController.internToday(),
                    "", 1, nTurno, 1, "", 0, "", 0, 0, 0);
            if (dbHandler.newMovimentoRisto(movimentoRisto) != -1) {
                updateMovimentiAfterInsert();
            }
        }

        // The service discount is added only when both the amount and the percentage are non-zero.
        // It is written as a single negative row under the platform price list.
        if (selectedOrdineWydelivery.getImportoScontoServizio() != 0d && selectedOrdineWydelivery.getScontoPercentualeServizio() != 0) {
            MainLogger.getInstance(this).writeLog(cassiere, "TRASFERIMENTO IN VENDITA SCONTO " + selectedOrdineWydelivery.getScontoPercentualeServizio() + " % DI EURO " + selectedOrdineWydelivery.getImportoScontoServizio());
            MovimentoRisto movimentoRisto = new MovimentoRisto(-1, dbHandler.getLastIdIvaFromMovimentiRisto(thisTavolo.getId(), thisSala.getId()), idListinoPlatform, cassiere.getId(), 1, 0, 0, thisTavolo.getId(), thisSala.getId(), "SC", "SCONTO " + selectedOrdineWydelivery.getScontoPercentualeServizio() + " %", "", 0, 1, -selectedOrdineWydelivery.getImportoScontoServizio(), -selectedOrdineWydelivery.getImportoScontoServizio(), -selectedOrdineWydelivery.getImportoScontoServizio(),
                    DateController.internToday(), DateController.internToday(),
                    "", 1, nTurno, 1, "", 0, "", 0, 0, 0);
            if (dbHandler.newMovimentoRisto(movimentoRisto) != -1) {
                updateMovimentiAfterInsert();
            }
        }

        // The coupon discount needs a non-zero amount and a non-empty code. The code itself
        // becomes the row description.
        if (selectedOrdineWydelivery.getImportoScontoCoupon() != 0d && !selectedOrdineWydelivery.getCodiceCoupon().isEmpty()) {
            MainLogger.getInstance(this).writeLog(cassiere, "TRASFERIMENTO IN VENDITA SCONTO COUPON " + selectedOrdineWydelivery.getCodiceCoupon() + " DI EURO " + selectedOrdineWydelivery.getImportoScontoCoupon());
            MovimentoRisto movimentoRisto = new MovimentoRisto(-1, dbHandler.getLastIdIvaFromMovimentiRisto(thisTavolo.getId(), thisSala.getId()), idListinoPlatform, cassiere.getId(), 1, 0, 0, thisTavolo.getId(), thisSala.getId(), "SC", selectedOrdineWydelivery.getCodiceCoupon(), "", 0, 1, -selectedOrdineWydelivery.getImportoScontoCoupon(), -selectedOrdineWydelivery.getImportoScontoCoupon(), -selectedOrdineWydelivery.getImportoScontoCoupon(),
                    DateController.internToday(), DateController.internToday(),
                    "", 1, nTurno, 1, "", 0, "", 0, 0, 0);
            if (dbHandler.newMovimentoRisto(movimentoRisto) != -1) {
                updateMovimentiAfterInsert();
            }
        }
        if (in_conto) {
            // Every row now in the adapter is moved into the conto, not only the rows added from
            // this order.
            for (MovimentoRisto mov : rowCustomAdapter.getItems()) {
                mov.setInConto(1);
                dbHandler.updateInContoMovimentoRistoBy(mov);
            }
            subtotalChoice(true);
        }
    }

}
