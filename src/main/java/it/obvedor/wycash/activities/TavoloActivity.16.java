package it.obvedor.wycash.activities;
import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.movristo.RowRistoCustomAdapter;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomPopupWindow;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.MovTypeConto;
import it.obvedor.wycash.evalue.OperationTavolo;
import it.obvedor.wycash.interfaces.stampe.IStampaComanda;
import it.obvedor.wycash.interfaces.tavolo.ITavolo;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.ManualRefund;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.StpComanda;
import it.obvedor.wycash.models.cards.fidelity.Fidelity;
import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;
import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.models.cat.ParametriCategorie;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.order.OrdineWydelivery;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.productfiltres.GetByCodArtBarcodeOrder;
import it.obvedor.wycash.models.products.productfiltres.ProductFilter;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.stampa.ItemStampaComanda;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.workers.printer.tavolo.comande.PrintComandaWorker;
import java.math.BigDecimal;
import java.util.ArrayList;

public class TavoloActivity extends GenericActivity implements NavigationView.OnNavigationItemSelectedListener, ITavolo {

    private RecyclerView listview;

    private AppCompatTextView txtTurno;
    private AppCompatTextView txtQty;
    private CustomPopupWindow customPopupWaitingResto = null;

    private RowRistoCustomAdapter rowCustomAdapter;
    private boolean cassaSpenta;
    private int idListino;
    private double qty;
    private int nTurno;
    private double price;

    private boolean reso = false;
    private boolean lockProdotti = false;

    private AppCompatButton btDividi;

    private AppCompatButton btDividi2;

    private AppCompatButton btSubTotal;
    private AppCompatButton btSubTotal2;
    private AppCompatButton btContanti;
    private AppCompatButton btContanti2;
    private AppCompatButton btCarte;
    private AppCompatButton btCarte2;

    private Sala thisSala;


    private Fidelity fidelityCard;
    private Menu optionMenu;

    private ModelPrinter modelloEcr;

    private OrdineWydelivery selectedOrdineWydelivery = null;
    private ManualRefund manualRefund = null;

    private void doOneClickCategoria(Categoria categoria) {

        // Drops the dismiss callback of a still-open change popup, so closing it later does not
        // run that callback over this insertion. This happens even when lockProdotti then returns.
        if (customPopupWaitingResto != null && customPopupWaitingResto.isShowing()) {
            customPopupWaitingResto.setOnDismissListener(null);
        }

        long timeStart = System.nanoTime();
        if (lockProdotti) {
            return;
        }

        MainLogger.getInstance(this).writeLog(cassiere, "INSERIMENTO PRODOTTO CATEGORIA : " + categoria.getId() + " - " + categoria.getDescrizione());
        String cardNumber = fidelityCard != null ? fidelityCard.getNumCard() : "";

        // Reset on every call, so a press without digits inserts at price 0.
        this.price = 0;

        ParametriCategorie parametriCategorie = categoria.getParametriCategorie();

        if (categoria.getId() <= 0) {
            showDialogWrongFunction();
            return;
        }

        if (parametriCategorie != null && parametriCategorie.getIdIva() != 0) {
            // virtual product bound to the category
            String barcode = "VR-" + categoria.getId();
            // The virtual product is found by barcode "VR-" plus the category id, e.g. "VR-12" for
            // category 12, and is created once on first use.
            Prodotto prodotto = dbHandler.getProduct(new GetByCodArtBarcodeOrder(barcode, categoria.getId(), ProductFilter.SearchTipo.ANCHE_TABACCHI, true, false));


            if (prodotto == null) {
                prodotto = new Prodotto(0, barcode, "VR-" + categoria.getDescrizione(),
                        "VR-" + categoria.getDescrizione(), parametriCategorie.getIdIva(), parametriCategorie.getIdCat(), parametriCategorie.getEscludiFiscale(), 1, 0,
                        "", 0, 0, parametriCategorie.getEscludiPreconto(), 0, 0.0, parametriCategorie.getTabacchi(), 0, 0, 0, 0, 0, 0.0, 0.0, 0, "", 0, 0, parametriCategorie.getIdIvaAsporto(), parametriCategorie.getCheckProdChiusura(), parametriCategorie.getProdTurno0(),0,0,0,0);

                // newProduct returns the new id, and any value <= 0 aborts. Only -9 also runs the
                // aliquota update on products before the error dialog.
                prodotto.setId(dbHandler.newProduct(prodotto, false));
                if (prodotto.getId() <= 0) {
                    if (prodotto.getId() == -9) {
                        dbHandler.updateProdottoByObAliquota(0, parametriCategorie.getIdIva(), "MALI");
                    }
                    showDialogWrongFunction();
                    return;
                }
            }

            double currentImport = 0;

            if (haveDigits()) {
                if(getDigits().contains("x")){
                    // Only the "qty x price" form sets a price here, and only when the cashier may
                    // enter free prices. "2x3.50" splits into ["2","3.50"] and gives 3.50. "3x"
                    // splits into one part, so the price stays 0. The configured global limit is
                    // checked only in the plain-digits branch below; the category limit further
                    // down applies to both.
                    if(getDigits().split("x").length == 2 && !getDigits().split("x")[1].trim().isEmpty() && cassiere.getFlagPrezzoLibero()){
                        currentImport = Utils.zeroIfNullOrEmpty(getDigits().split("x")[1]);
                        price = currentImport;
                    }
                } else {
                    try {
                        // A limit of 0 or less means no limit. If getTotaleDigits throws, the
                        // exception is only logged and the price stays 0.
                        if (getTotaleDigits() > configuration.getLimiteImportoPrezzoLibero() && configuration.getLimiteImportoPrezzoLibero() > 0) {
                            MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.WARNING, "Errore Limite Prezzo (Prezzo Max imputabile : " + Utils.decimalFormat(configuration.getLimiteImportoPrezzoLibero()) + " €)", view -> barcodeRequestFocus());
                            return;
                        }

                        price = getTotaleDigits();
                        currentImport = price;
                    } catch (Exception e) {
                        DebugLogger.getInstance().writeException(e);
                    }
                }
            }

            // The category limit applies to both digit forms. A limit of 0 or less disables it.
            if (price > categoria.getLimiteImporto() && categoria.getLimiteImporto() > 0) {
                MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.WARNING, "Errore Limite Prezzo (Prezzo Max imputabile : " + Utils.decimalFormat(categoria.getLimiteImporto()) + " €)", view -> barcodeRequestFocus());
                return;
            }

            long idMov = 0;
            if (reso) {
                // A refund row is type "RE" with quantity and prices negated. Its total is rounded
                // half up to 2 decimals, e.g. qty 0.333 at 10.00 gives -3.33. Refund rows never
                // carry the fidelity card number.
                MovimentoRisto movimentoRisto = new MovimentoRisto(prodotto.getId(), prodotto.getIdIva(), idListino, cassiere.getId(), 1, idMov, 0, thisTavolo.getId(), thisSala.getId(),
                        "RE", prodotto.getDescrizione(), "", 0, -qty, -price, -price, Precision.round((-qty * currentImport), 2, BigDecimal.ROUND_HALF_UP),
                        DateController.internToday(), DateController.internToday(), "", thisTavolo.getCurrentConto().getConto(),getTurnoByProd(prodotto),1, "", 0,"",0,0L,0);

                if (manualRefund != null) {
                    movimentoRisto.setzClosureReso(manualRefund.getChiusuraFiscale());
                    // getTipo is used as an ordinal index into TIPO_RESO, so it must lie within
                    // the enum's range. Only a commercial document stores its serial number; other
                    // kinds store the enum name.
                    if (manualRefund.getTipo() == ManualRefund.TIPO_RESO.DOCUMENTO_COMMERCIALE.ordinal())
                        movimentoRisto.setMatricolaReso(manualRefund.getMatricola());
                    else
                        movimentoRisto.setMatricolaReso(ManualRefund.TIPO_RESO.values()[manualRefund.getTipo()].toString());

                    movimentoRisto.setDateReso(manualRefund.getDataDocumento());
                    movimentoRisto.setNumeroReso(manualRefund.getNumeroDocumento());
                }

                if (configuration.getRaggruppaProdottiInVendita()) {
                    // A positive id names an existing row to merge into. A refund lowers that
                    // row's quantity instead of adding a negative row. If the row is not in the
                    // adapter, or the quantity or database update fails, nothing is inserted and
                    // only focus returns.
                    long idRowMovimento = dbHandler.checkNewMovimentoRistoRaggruppa(movimentoRisto);
                    if (idRowMovimento > 0) {
                        int posizioneInList = rowCustomAdapter.findItemPos(movimento -> movimento.getId() == idRowMovimento);
                        if (posizioneInList >= 0) {
                            MovimentoRisto row = rowCustomAdapter.getItem(posizioneInList);
                            if (row != null && row.updateQty(row.getQty() - qty) && dbHandler.updateMovimentoRistoById(row, true)) {
                                rowCustomAdapter.setSelection(posizioneInList);
                                listview.scrollToPosition(posizioneInList);
                                updateTotalImport();

                                writeOnDisplay(row);
                                writeOnDisplayMovimento(row);
                                resetDigits();
                            } else {
                                barcodeRequestFocus();
                            }
                        } else {
                            barcodeRequestFocus();
                        }
                    } else {
                        // -1 signals a failed insert.
                        idMov = dbHandler.newMovimentoRisto(movimentoRisto);
                        if (idMov != -1) {
                            updateMovimentiAfterInsert(movimentoRisto);
                        } else {
                            barcodeRequestFocus();
                        }
                    }
                } else {
                    idMov = dbHandler.newMovimentoRisto(movimentoRisto);
                    if (idMov != -1) {
                        updateMovimentiAfterInsert(movimentoRisto);
                    } else {
                        barcodeRequestFocus();
                    }
                }
            } else {
                // A zero quantity is rejected here, on the sale path.
                if (qty == 0) {
                    MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.WARNING, "La quantià non può essere 0", view -> barcodeRequestFocus());
                    return;
                }

                MovimentoRisto movimentoRisto = new MovimentoRisto(prodotto.getId(), prodotto.getIdIva(), idListino, cassiere.getId(), 1, idMov, 0, thisTavolo.getId(), thisSala.getId(),
                        "P", prodotto.getDescrizione(), "", 0, qty, price, currentImport, Precision.round((qty * currentImport), 2, BigDecimal.ROUND_HALF_UP),
                        DateController.internToday(), DateController.internToday(), cardNumber, thisTavolo.getCurrentConto().getConto(),getTurnoByProd(prodotto),1, "", 0,"",0,0L,0);

                if (configuration.getRaggruppaProdottiInVendita()) {

                    long idRowMovimento = dbHandler.checkNewMovimentoRistoRaggruppa(movimentoRisto);
                    if (idRowMovimento > 0) {
                        int posizioneInList = rowCustomAdapter.findItemPos(movimento -> movimento.getId() == idRowMovimento);
                        if (posizioneInList >= 0) {
                            MovimentoRisto row = rowCustomAdapter.getItem(posizioneInList);
                            if (row != null && row.updateQty(row.getQty() + qty) && dbHandler.updateMovimentoRistoById(row, true)) {
                                rowCustomAdapter.setSelection(posizioneInList);
                                listview.scrollToPosition(posizioneInList);
                                writeOnDisplayMovimento(row);
                                updateTotalImport();
                                writeOnDisplay(row);
                                resetDigits();
                            } else {
                                barcodeRequestFocus();
                            }
                        } else {
                            barcodeRequestFocus();
                        }
                    } else {
                        idMov = dbHandler.newMovimentoRisto(movimentoRisto);
                        if (idMov != -1) {
                            addMovimento(movimentoRisto);
                            rowCustomAdapter.resetListViewPosition();

                            // The table state is checked only for a non-zero table id.
                            if (thisTavolo.getId() != 0) {
                                dbHandler.checkStatoTavolo(thisTavolo);
                            }

                            writeOnDisplayMovimento(movimentoRisto);
                        } else {
                            barcodeRequestFocus();
                        }
                    }
                } else {
                    idMov = dbHandler.newMovimentoRisto(movimentoRisto);
                    if (idMov != -1) {
                        addMovimento(movimentoRisto);
                        rowCustomAdapter.resetListViewPosition();

                        if (thisTavolo.getId() != 0) {
                            dbHandler.checkStatoTavolo(thisTavolo);
                        }
                        writeOnDisplayMovimento(movimentoRisto);
                    } else {
                        barcodeRequestFocus();
                    }
                }
            }

            // Early returns skip this log, so only runs that reach the end are timed.
            long timeEnd = System.nanoTime();
            DebugLogger.getInstance().write("Tempo inserimento prodotto Categoria", String.valueOf(timeEnd - timeStart));

        } else {
            MessageController.generateMessage(TavoloActivity.this, DialogType.WARNING, "Verificare la configurazione della categoria\ne associa l'aliquota iva.", view -> barcodeRequestFocus());
        }
    }


    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    private boolean checkIfEcrIsActive() {
        return configuration != null && modelloEcr != null && modelloEcr.isFiscalPrinter();

    }

    /**
     * cassaSpenta is set by a failed drawer command, which turns this check false until it is
     * reset.
     */
    private boolean checkIfEcrIsActiveAndOnline() {
        return checkIfEcrIsActive() && modelloEcr.isFiscalPrinter() && !cassaSpenta;
    }

    private void updateFidelity() {

        if (optionMenu != null) {
            MenuItem itemFidelity = optionMenu.findItem(R.id.action_fidelity_card);
            // Sets a new action view on every call, so the click listener and text are bound again
            // each time.
            itemFidelity.setActionView(R.layout.item_fidelity);
            LinearLayout action = (LinearLayout) itemFidelity.getActionView();
            action.setOnClickListener(view -> clickGestioneFidelity());

            AppCompatTextView txtFidelity = action.findViewById(R.id.txtFidelity);

            if (fidelityCard != null) {
                // Points are shown only with an active licence and a profile that is neither a
                // fixed nor a percentage discount. Earned points are counted from rows not yet in
                // a conto.
                if (ao.CheckWyfidelityLicenceActivation() && (!fidelityCard.getProfilo().getType().equals(FidelityProfilo.FidelityType.SCONTO_FISSO) && !fidelityCard.getProfilo().getType().equals(FidelityProfilo.FidelityType.SCONTO_PERC)))
                {
                    int puntiOnBanco = dbHandler.getPuntiByFidelityAndTavolo(fidelityCard, thisTavolo.getId(), thisSala.getId(), thisTavolo.getCurrentConto().getConto(), MovTypeConto.NONINCONTO);

                    fidelityCard.setPuntiGuadagnati(puntiOnBanco);

                    // The name is cut to 18 characters so it fits the menu item.
                    txtFidelity.setText(Utils.substring(fidelityCard.getNome() + " " + fidelityCard.getCognome(), 18) + "\nPunti disp. " + fidelityCard.getPuntiUtilizzabili());
                } else {
                    txtFidelity.setText(Utils.substring(fidelityCard.getNome() + " " + fidelityCard.getCognome(), 18));
                }

                txtFidelity.setVisibility(View.VISIBLE);

            } else {
                txtFidelity.setVisibility(View.GONE);
                txtFidelity.setText("");
            }
        }
    }


    /**
     * One try block covers every step, so a throw in an early step skips the refreshes after it.
     */
    private void aggiornaTavolo(double importo, double qty) {
        try {
            txtTurno.setText("Turno : " + nTurno);
            txtQty.setText("Q.TA' : " + Utils.threeDecimalFormat(qty));

            writeOnDisplay(importo, 0.0);
            updateImportoTotal(importo);
            updateDescConto();
            checkUpdateScorte();
            updateFidelity();

        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }

    private void updateTotalImport(MovimentoRisto movimentoRisto) {
        try {
            double importo = getTotaleBanco() + movimentoRisto.getTotale();
            // Reads the running quantity back from the label text after the ":", so it depends on
            // the "Q.TA' : " format set in aggiornaTavolo. For example, "Q.TA' : 2.000" plus a row
            // of 1 gives 3.000. A label without ":" throws, and the exception is caught and logged
            // with nothing updated.
            double qty = Utils.zeroIfNullOrEmpty(txtQty.getText().toString().split(":")[1]) + movimentoRisto.getQty();

            aggiornaTavolo(Precision.round(importo, 2, BigDecimal.ROUND_HALF_UP), Precision.round(qty, 3, BigDecimal.ROUND_HALF_UP));

        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }

    /**
     * Recomputes both totals from the database instead of adding to the shown ones.
     */
    private void updateTotalImport() {
        try {
            double importo = dbHandler.getTotaleTavolo(thisTavolo);
            double qty = dbHandler.getTotaleQtyTavolo(thisTavolo);

            aggiornaTavolo(importo, qty);

        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }

    private void launchOpenDrawer(String command, String value) {
        WycashController.launchCommandMessageToFiscal(this, command, value, data -> {
            if (!data.isSuccess()) {
                // Any failed command marks the register as off before the status refresh and error
                // message.
                cassaSpenta = true;

                checkStatusCassa();
                MessageController.showPrinterError(data, TavoloActivity.this, null);
            }
        });
    }

    private void disableCloseButton() {
        btDividi.setEnabled(false);
        btDividi2.setEnabled(false);
        btSubTotal.setEnabled(false);
        btSubTotal2.setEnabled(false);
        btContanti.setEnabled(false);
        btContanti2.setEnabled(false);
        btCarte.setEnabled(false);
        btCarte2.setEnabled(false);
    }

    private void enableCloseButton() {
        btDividi.setEnabled(true);
        btDividi2.setEnabled(true);
        btSubTotal.setEnabled(true);
        btSubTotal2.setEnabled(true);
        btContanti.setEnabled(true);
        btContanti2.setEnabled(true);
        btCarte.setEnabled(true);
        btCarte2.setEnabled(true);
    }

    private void launchComandaWorker(final Context mContext, final OperationTavolo operation, final boolean ristampa, final ArrayList<StpComanda> listaStampate) {
        // Close buttons stay disabled while the print is pending, so the conto cannot be closed or
        // split mid-print. The handler enables them again.
        disableCloseButton();

        IStampaComanda iStpComanda = new IStampaComanda() {
            final View.OnClickListener handler = view -> {

                switch (operation) {
                    case COMANDA:
                        if (configuration.isLogoffComanda()) {
                            goToLogIn(true);
                            // These returns, and the two below, skip enableCloseButton at the end
                            // of the handler, so the close buttons stay disabled on those paths.
                            return;
                        }
                        // a Boolean true tag skips the configured action after printing
                        if (configuration.getActionAfterPrintComanda() > 0 && (view.getTag() == null || !(view.getTag() instanceof Boolean) || !((Boolean) view.getTag()))) {
                            if (configuration.getActionAfterPrintComanda() == 1) {
                                goToGestioneSale();
                                return;
                            }
                            // Either id being non-zero is enough to go to the counter here, while
                            // the BANCO case below checks the table state only when both are
                            // non-zero.
                            if (thisTavolo.getId() != 0 || thisTavolo.getIdSala() != 0) {
                                goToBanco();
                                return;
                            }
                        }
                        barcodeRequestFocus();
                        reloadTastiFunzioni();
                        break;
                    case GESTIONESALE:
                        goToGestioneSale();
                        break;

                    case BANCO:
                        if (thisTavolo.getId() != 0 && thisTavolo.getIdSala() != 0) {
                            dbHandler.checkStatoTavolo(thisTavolo);
                        }
                        goToBanco();
                        break;

                    case LOGIN:
                        writeOnDisplayCenter("** CASSA CHIUSA **", "");
                        goToLogIn(false);
                        break;
                }
                enableCloseButton();
            };

            @Override
            public void completeOperation(boolean clicked, String message) {

                DialogType type = DialogType.SUCCESS;

                if (clicked) {
                    type = DialogType.INFO;
                }

                // Marks the conto's rows as printed. Turn-based printing counts only for a real
                // table with a room and when enabled in configuration.
                if (dbHandler.updateStampatoComandaByTavoloAndSala(thisTavolo.getId(), thisSala.getId(), thisTavolo.getCurrentConto().getConto(), thisTavolo.getId() != 0 && thisTavolo.getIdSala() != 0 && configuration.getStampaComandaTurni())) {
                    updateMovimentiAfterInsert();
                }
                MessageController.generateMessage(mContext, cassiere, type, message, (view) -> {
                    // The clicked flag becomes the view tag, so a true value skips the configured
                    // after-print action in the handler. The "Continua" buttons pass views with no
                    // tag, so the action still runs there.
                    view.setTag(clicked);
                    handler.onClick(view);
                });
            }

            @Override
            public void errorOperation(String error) {
                ConfirmDialog dialog = new ConfirmDialog(getMContext(), "Attenzione", error + "\nVuoi riprovare ?");
                // Retry starts a fresh worker with the same arguments, and its buttons are
                // disabled again.
                dialog.setPositiveButton("Riprova", view -> launchComandaWorker(getMContext(), operation, ristampa, listaStampate));
                dialog.setNegativeButton("Continua", handler);
                dialog.show();
            }

            @Override
            public void someErrorOperation(String error, ArrayList<StpComanda> listaStampate) {
                ConfirmDialog dialog = new ConfirmDialog(getMContext(), "Attenzione", error + "\nVuoi riprovare ?\nNel caso contrario le righe verranno contrassegnate come stampate!");
                // This listaStampate is the callback's parameter, which hides the method's own, so
                // a retry passes on the list the worker reported rather than the one first given.
                dialog.setPositiveButton("Riprova", view -> launchComandaWorker(getMContext(), operation, ristampa, listaStampate));
                dialog.setNegativeButton("Continua", view -> {
                    // Continuing marks the rows as printed even though some failed, as the dialog
                    // text warns.
                    if (dbHandler.updateStampatoComandaByTavoloAndSala(thisTavolo.getId(), thisSala.getId(), thisTavolo.getCurrentConto().getConto(), thisTavolo.getId() != 0 && thisTavolo.getIdSala() != 0 && configuration.getStampaComandaTurni())) {
                        updateMovimentiAfterInsert();
                        reloadTastiFunzioni();
                    }

                    handler.onClick(view);
                });
                dialog.show();
            }
        };

        ItemStampaComanda itemStampaComanda = new ItemStampaComanda(cassiere, thisTavolo, thisSala, thisTavolo.getCurrentConto().getConto(), MovTypeConto.ALL, selectedOrdineWydelivery, iStpComanda, ristampa, listaStampate);

        new PrintComandaWorker(mContext, itemStampaComanda).execute();
    }

    private void launchComandaWorker(final Context mContext, final OperationTavolo operation, final boolean ristampa) {
        // An empty list is passed on to the worker as the list of printed rows.
        launchComandaWorker(mContext, operation, ristampa, new ArrayList<>());
    }
}
