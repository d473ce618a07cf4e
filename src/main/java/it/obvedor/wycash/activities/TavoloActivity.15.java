package it.obvedor.wycash.activities;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.adapters.movristo.RowRistoCustomAdapter;
import it.obvedor.wycash.controllers.CheckClick;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.dialogs.ProductPesoImportDialog;
import it.obvedor.wycash.dialogs.VariantiDialog;
import it.obvedor.wycash.dialogs.custom.CustomPopupWindow;
import it.obvedor.wycash.dialogs.menu.MenuComposizioneGuidataDialog;
import it.obvedor.wycash.dialogs.menu.MenuFrazioneDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.MenuType;
import it.obvedor.wycash.interfaces.tavolo.ITavolo;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.ManualRefund;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.cards.fidelity.Fidelity;
import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.promo.PromozioneProdotto;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.utils.DebugLogger;

/**
 * Table activity: handles adding products to the table order,
 * including price and quantity entry from the keypad, menu composition dialogs,
 * refunds and grouping of identical rows.
 */
public class TavoloActivity extends GenericActivity implements NavigationView.OnNavigationItemSelectedListener, ITavolo {
    private RowRistoCustomAdapter rowCustomAdapter;
    private boolean lockProdotti = false;
    private Fidelity fidelityCard;
    private ManualRefund manualRefund = null;
    private RecyclerView listview;
    private Sala thisSala;
    private int idListino;
    private double qty;
    private double price;
    private boolean reso = false;
    private boolean controlloPrezziIsActive = false;
    private CustomPopupWindow customPopupWaitingResto = null;
    private int nTurno;
    // Metodo chiamato quando si clicca su un prodotto
    private void doOneClick(final Prodotto prod) {
        // Detaching the listener first means dismissing the waiting-change popup later won't run
        // its old handler while this product is being added.
        if (customPopupWaitingResto != null && customPopupWaitingResto.isShowing()) {
            customPopupWaitingResto.setOnDismissListener(null);
        }
        // Menu products go on only when CheckClick.isClickEvent(1) allows it; other products skip
        // this gate.
        if (prod.getTipoMenu() > 0 && !CheckClick.isClickEvent(1)) {
            return;
        }
        long startTime = System.nanoTime();
        if (lockProdotti) {
            return;
        }
        MainLogger.getInstance(this).writeLog(cassiere, "INSERIMENTO PRODOTTO : " + prod.getCodice() + " - " + prod.getDescrizione());
        Categoria catProdotto = dbHandler.getCategoriaById(prod.getIdCat());
        // The bookmark counter rises before any check below, so it counts price checks and
        // rejected inserts too.
        dbHandler.incrementBookmarkButtonByProductId(prod.getId());
        // In price-check mode the list price is only shown and nothing is added to the table.
        if (controlloPrezziIsActive) {
            updateImportoTotal(dbHandler.getPriceByProductIdAndIdListino(prod.getId(), idListino));
            barcodeRequestFocus();
            return;
        }
        // An empty code means no fidelity card; the promo lookup below keys on it being empty.
        String codiceFidelity = (fidelityCard != null) ? fidelityCard.getNumCard() : "";
        if (prod.getTipoMenu() > 0) {
            // Se il prodotto è un menu alcuni parametri di calcolo cambiano
            price = Precision.round(prod.getPrezzo(), 2, 4);
            if (cassiere.getFlagPrezzoLibero() && haveDigits()) {
                getPriceQtyByDigit();
                // A limit of 0 or less means no limit on free prices.
                if (price > (configuration.getLimiteImportoPrezzoLibero()) && (configuration.getLimiteImportoPrezzoLibero()) > 0) {
                    // messaggio
                    MessageController.generateMessage(this, cassiere, DialogType.WARNING, "Errore Limite Prezzo (Prezzo Max imputabile : " + Utils.decimalFormat(configuration.getLimiteImportoPrezzoLibero()) + " €)", view -> barcodeRequestFocus());
                    return;
                }
            }
            final double fPrice = price;
            // getTipoMenu() is used as the MenuType ordinal and must stay within
            // MenuType.values(); 0 never gets here.
            switch (MenuType.values()[prod.getTipoMenu()]) {
                case ALLYCANEAT:
                case GUIDATOQTY:
                case GUIDATO:
                    MenuComposizioneGuidataDialog menuComposizioneGuidataDialog = new MenuComposizioneGuidataDialog(this, prod, cassiere, fPrice, getTurnoByProd(prod));
                    // The menu rows are saved only if the dialog reports changes.
                    menuComposizioneGuidataDialog.setOnDismissListener(di -> {
                        if (menuComposizioneGuidataDialog.hasChanges())
                            salvaRigheMenu(menuComposizioneGuidataDialog.getItemListaMenuComposizione(), prod, fPrice);
                    });
                    menuComposizioneGuidataDialog.show();
                    if (menuComposizioneGuidataDialog.getWindow() != null)
                        menuComposizioneGuidataDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    break;
                case FRAZIONE:
                    // The "ME" row has quantity 1 and total fPrice, and it is not saved here; it
                    // is inserted only if the dialog reports an update.
                    MovimentoRisto movimentoFrazione = new MovimentoRisto(prod.getId(), prod.getIdIva(), idListino, cassiere.getId(), 0, 0, 0, thisTavolo.getId(), thisSala.getId(), "ME", prod.getDescrizione(), dbHandler.getBarcodeByProductId(prod.getId()), 0, 1, fPrice, fPrice, Precision.round(1 * fPrice, 2, 4), DateController.internToday(), DateController.internToday(), codiceFidelity, thisTavolo.getCurrentConto().getConto(), getTurnoByProd(prod), 1, "", 0, "", 0, 0, 0);
                    MenuFrazioneDialog menuFrazioneDialog = new MenuFrazioneDialog(this, movimentoFrazione, cassiere, configuration);
                    menuFrazioneDialog.setOnDismissListener(di -> {
                        if (menuFrazioneDialog.isUpdate())
                            updateMovimentiAfterInsert(movimentoFrazione);
                    });
                    menuFrazioneDialog.show();
                    break;
                case ESPLOSIONE:
                    // Explosion uses the raw product price, ignoring any keypad price.
                    esplosioneMenu(prod, prod.getPrezzo());
                    break;
            }
            return;
        }
        PromozioneProdotto promoProd = dbHandler.getPromozioniByIdProdotto(prod.getId(), !codiceFidelity.isEmpty());
        //Se a peso
        if (prod.getaPeso() && prod.getTipoCodiciBilancia() != 3) {
            // A keypad amount without "x" is an amount of money, and the quantity is derived from
            // it.
            if (cassiere.getFlagPrezzoLibero() && haveDigits() && !getDigits().contains("x")) {
                try {
                    getPriceQtyByDigit();
                    if (price > (configuration.getLimiteImportoPrezzoLibero()) && (configuration.getLimiteImportoPrezzoLibero()) > 0) {
                        // messaggio
                        MessageController.generateMessage(this, cassiere, DialogType.WARNING, "Errore Limite Prezzo (Prezzo Max imputabile : " + Utils.decimalFormat(configuration.getLimiteImportoPrezzoLibero()) + " €)", view -> barcodeRequestFocus());
                        return;
                    }
                    double prezzoProdotto = dbHandler.getPriceByProductIdAndIdListino(prod.getId(), idListino);
                    if (prezzoProdotto != 0) {
                        // Example: 5.00 entered and a list price of 12.50 give qty 5.00 / 12.50 =
                        // 0.400, to 3 decimals.
                        qty = Precision.round((double) (price / prezzoProdotto), 3, 4);
                    } else {
                        // With no list price, the entered amount becomes the unit price for a
                        // single piece, and no promo applies.
                        qty = 1;
                        promoProd = null;
                        prezzoProdotto = price;
                    }
                    if (catProdotto != null && price > (catProdotto.getLimiteImporto()) && (catProdotto.getLimiteImporto()) > 0) {
                        // messaggio
                        MessageController.generateMessage(this, cassiere, DialogType.WARNING, "Errore Limite Prezzo (Prezzo Max imputabile : " + Utils.decimalFormat(catProdotto.getLimiteImporto()) + " €)", view -> barcodeRequestFocus());
                        return;
                    }
                    // A tiny amount can round to zero: 0.01 / 50.00 = 0.0002 gives 0.000.
                    if (qty == 0) {
                        // messaggio
                        MessageController.generateMessage(this, cassiere, DialogType.WARNING, "La quantià non può essere 0", view -> barcodeRequestFocus());
                        return;
                    }
                    checkScortaMinima(prod, qty);
                    MovimentoRisto movimentoRisto = new MovimentoRisto(prod.getId(), prod.getIdIva(), idListino, cassiere.getId(), 0, 0, 0, thisTavolo.getId(), thisSala.getId(), "P", prod.getDescrizione(), dbHandler.getBarcodeByProductId(prod.getId()), 0, qty, prezzoProdotto, prezzoProdotto, Precision.round(qty * prezzoProdotto, 2, 4), DateController.internToday(), DateController.internToday(), codiceFidelity, thisTavolo.getCurrentConto().getConto(), getTurnoByProd(prod), 1, "", 0, "", 0, 0, 0);
                    movimentoRisto.applicaPromo(promoProd);
                    if (dbHandler.newMovimentoRisto(movimentoRisto) != -1) {
                        addMovimento(movimentoRisto);
                        writeOnDisplayMovimento(movimentoRisto);
                    } else {
                        showErrorDialogAndBarcodeFocus("inserimento prodotto errore inserimento rigo");
                    }
                } catch (Exception e) {
                    DebugLogger.getInstance().writeException(e);
                    barcodeRequestFocus();
                    MainLogger.getInstance(this).writeLog(cassiere, "Errore inserimento prodotto in vendita | " + e.getMessage());
                }
            } else {
                if (prod.getTipoCodiciBilancia() != 3) {
                    // Without a keypad amount, the weight is entered in a dialog, which passes
                    // true for scale code type 2.
                    ProductPesoImportDialog productPesoImportDialog = new ProductPesoImportDialog(this, cassiere, prod, idListino, thisTavolo, nTurno, prod.getTipoCodiciBilancia() == 2, fidelityCard != null ? fidelityCard.getFidelityCard() : "");
                    productPesoImportDialog.show();
                }
            }
            return;
        }
        //Se non a peso
        double prezzoProdotto = price = dbHandler.getPriceByProductIdAndIdListino(prod.getId(), idListino);
        prezzoProdotto = Precision.round(prezzoProdotto, 2, 4);
        if (reso) {
            // For a refund, a free keypad price replaces the list price, and the price limits are
            // not checked.
            if (cassiere.getFlagPrezzoLibero() && haveDigits()) {
                getPriceQtyByDigit();
                prezzoProdotto = price;
            }
            checkScortaMinima(prod, qty);
            // Refund rows are negative: qty 2 at 3.50 gives a total of -7.00, with no fidelity
            // code attached.
            MovimentoRisto movimento = new MovimentoRisto(prod.getId(), prod.getIdIva(), idListino, cassiere.getId(), 0, 0, 0, thisTavolo.getId(), thisSala.getId(), "RE", prod.getDescrizione(), dbHandler.getBarcodeByProductId(prod.getId()), 0, -qty, -price, -prezzoProdotto, Precision.round(-qty * prezzoProdotto, 2, 4), DateController.internToday(), DateController.internToday(), "", thisTavolo.getCurrentConto().getConto(), getTurnoByProd(prod), 1, "", 0, "", 0, 0, 0);
            if (manualRefund != null) {
                movimento.setzClosureReso(manualRefund.getChiusuraFiscale());
                // getTipo() is an ordinal of TIPO_RESO; only a commercial document stores its
                // serial number, and other types store the type name.
                if (manualRefund.getTipo() == ManualRefund.TIPO_RESO.DOCUMENTO_COMMERCIALE.ordinal()) {
                    movimento.setMatricolaReso(manualRefund.getMatricola());
                } else {
                    movimento.setMatricolaReso(ManualRefund.TIPO_RESO.values()[manualRefund.getTipo()].toString());
                }
                movimento.setDateReso(manualRefund.getDataDocumento());
                movimento.setNumeroReso(manualRefund.getNumeroDocumento());
            }
            long rowId;
            // With grouping on, a matching existing row absorbs the refund, and no new row is
            // created.
            if (configuration.getRaggruppaProdottiInVendita() && (rowId = dbHandler.checkNewMovimentoRistoRaggruppa(movimento)) > 0) {
                // The grouped row must also be in the adapter; if it isn't, nothing is written.
                int row = rowCustomAdapter.findItemPos(m -> m.getId() == rowId);
                if (row >= 0) {
                    MovimentoRisto tmpMovimento = rowCustomAdapter.getItem(row);
                    // The in-memory quantity is updated before the database write, and both must
                    // succeed before the display is refreshed.
                    if (tmpMovimento != null && tmpMovimento.updateQty(tmpMovimento.getQty() - qty) && dbHandler.updateMovimentoRistoById(tmpMovimento, true)) {
                        rowCustomAdapter.setSelection(row);
                        listview.scrollToPosition(row);
                        updateTotalImport();
                        writeOnDisplay(tmpMovimento);
                        writeOnDisplayMovimento(tmpMovimento);
                        resetDigits();
                    } else {
                        barcodeRequestFocus();
                    }
                } else {
                    barcodeRequestFocus();
                }
            } else {
                if (dbHandler.newMovimentoRisto(movimento) != -1)
                    updateMovimentiAfterInsert(movimento);
                else
                    barcodeRequestFocus();
            }
        } else {
            // A free price drops the promo unless it equals the product's base price exactly.
            if (haveDigits() && cassiere.getFlagPrezzoLibero()) {
                getPriceQtyByDigit();
                prezzoProdotto = price;
                promoProd = (prezzoProdotto != prod.getPrezzo()) ? null : promoProd;
                if (prezzoProdotto > configuration.getLimiteImportoPrezzoLibero() && (configuration.getLimiteImportoPrezzoLibero()) > 0) {
                    // messaggio
                    MessageController.generateMessage(this, cassiere, DialogType.WARNING, "Errore Limite Prezzo (Prezzo Max imputabile : " + Utils.decimalFormat(configuration.getLimiteImportoPrezzoLibero()) + " €)", view -> barcodeRequestFocus());
                    return;
                }
            }
            if (catProdotto != null) {
                // price is the keypad price here, or the unrounded list price when no digits were
                // entered.
                if (price > (catProdotto.getLimiteImporto()) && (catProdotto.getLimiteImporto()) > 0) {
                    // messaggio
                    MessageController.generateMessage(this, cassiere, DialogType.WARNING, "Errore Limite Prezzo (Prezzo Max imputabile : " + Utils.decimalFormat(catProdotto.getLimiteImporto()) + " €)", view -> barcodeRequestFocus());
                    return;
                }
            }
            // A zero quantity can come from keypad input such as "0x5".
            if (qty == 0) {
                // messaggio
                MessageController.generateMessage(this, cassiere, DialogType.WARNING, "La quantià non può essere 0", view -> barcodeRequestFocus());
                return;
            }
            double prezzoTot = Precision.round(prezzoProdotto, 2, 4);
            checkScortaMinima(prod, qty);
            // Example: qty 3 at 1.15 gives a total of 3.45.
            MovimentoRisto movimento = new MovimentoRisto(prod.getId(), prod.getIdIva(), idListino, cassiere.getId(), 0, 0, 0, thisTavolo.getId(), thisSala.getId(), "P", prod.getDescrizione(), dbHandler.getBarcodeByProductId(prod.getId()), 0, qty, price, prezzoTot, Precision.round(qty * prezzoTot, 2, 4), DateController.internToday(), DateController.internToday(), codiceFidelity, thisTavolo.getCurrentConto().getConto(), getTurnoByProd(prod), 1, "", 0, "", 0, 0, 0);
            movimento.applicaPromo(promoProd);
            long rowId;
            if (configuration.getRaggruppaProdottiInVendita() && (rowId = dbHandler.checkNewMovimentoRistoRaggruppa(movimento)) > 0) {
                int row = rowCustomAdapter.findItemPos(m -> m.getId() == rowId);
                if (row >= 0) {
                    MovimentoRisto tmpMovimento = rowCustomAdapter.getItem(row);
                    // Grouping adds the new quantity to the existing row.
                    if (tmpMovimento != null && tmpMovimento.updateQty(tmpMovimento.getQty() + qty) && dbHandler.updateMovimentoRistoById(tmpMovimento, true)) {
                        rowCustomAdapter.setSelection(row);
                        writeOnDisplayMovimento(tmpMovimento);
                        updateTotalImport();
                        resetDigits();
                        writeOnDisplay(tmpMovimento);
                        // The keypad quantity and price are reset so the next product starts from
                        // 1 and 0.
                        qty = 1;
                        price = 0;
                        listview.scrollToPosition(row);
                    } else {
                        barcodeRequestFocus();
                    }
                } else {
                    barcodeRequestFocus();
                }
            } else {
                if (dbHandler.newMovimentoRisto(movimento) != -1) {
                    // The variants dialog opens after the row is saved, and the row is added to
                    // the list at once anyway; the chosen variant is added when the dialog closes.
                    if (configuration.isDialogVariantiProdotto() && dbHandler.hasVarianti(prod)) {
                        VariantiDialog variantiDialog = new VariantiDialog(this, movimento, cassiere);
                        variantiDialog.setOnDismissListener(di -> {
                            if (variantiDialog.isInserted()) {
                                updateMovimentiAfterInsert(variantiDialog.getSelectedVenbanRow());
                            }
                            barcodeRequestFocus();
                        });
                        variantiDialog.show();
                    }
                    addMovimento(movimento);
                    rowCustomAdapter.resetListViewPosition();
                    // Table 0 has no table state to update.
                    if (thisTavolo.getId() != 0)
                        dbHandler.checkStatoTavolo(thisTavolo);
                    writeOnDisplayMovimento(movimento);
                } else {
                    barcodeRequestFocus();
                }
            }
        }
        // Early returns skip this timing log.
        DebugLogger.getInstance().write("Tempo inserimento prodotto", String.valueOf(System.nanoTime() - startTime));
    }

    /**
     * Reads the keypad as "qty x price" or as a bare price; setQty false leaves qty untouched.
     */
    private void getPriceQtyByDigit(boolean setQty) {
        if (haveDigits()) {
            if (getDigits().contains("x")) {
                String[] digits = getDigits().split("x");
                // "3x" splits into a single part, so neither value changes.
                if (digits.length == 2) {
                    // A blank price after "x" keeps the previous price.
                    if (!digits[1].trim().isEmpty()) {
                        price = Utils.zeroIfNullOrEmpty(digits[1]);
                    }
                    if (setQty)
                        qty = Utils.zeroIfNullOrEmpty(digits[0]);
                }
            } else {
                // A bare number is a price for one unit.
                if (setQty)
                    qty = 1;
                price = getTotaleDigits();
            }
        } else {
            // With no digits, the price keeps its previous value and is only re-rounded.
            if (setQty) {
                qty = 1;
            }
        }
        // The price always ends up rounded to 2 decimals: 2.345 gives 2.35 or 2.34, depending on
        // the rounding mode passed.
        price = Precision.round(price, 2, 4);
    }

    private void getPriceQtyByDigit() {
        getPriceQtyByDigit(true);
    }
}
