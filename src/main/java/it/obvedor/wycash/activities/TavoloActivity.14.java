package it.obvedor.wycash.activities;

import android.os.AsyncTask;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.movristo.RowRistoCustomAdapter;
import it.obvedor.wycash.adapters.tavolo.AdapterCategoryChild;
import it.obvedor.wycash.adapters.tavolo.AdapterProducts;
import it.obvedor.wycash.controllers.DisplayController;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.evalue.ConfColori;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.MenuType;
import it.obvedor.wycash.gui.HistoryCategory;
import it.obvedor.wycash.interfaces.IButtonCategory;
import it.obvedor.wycash.interfaces.tavolo.ITavolo;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.Acconto;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.cards.fidelity.Fidelity;
import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.models.cf.ConfigurazioneColori;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.monitor.TextMonitorFiscale;
import it.obvedor.wycash.models.products.Barcode;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.menu.ItemListaMenuComposizione;
import it.obvedor.wycash.models.products.menu.SezioneProdotto;
import it.obvedor.wycash.models.products.promo.PromozioneProdotto;
import it.obvedor.wycash.models.risto.CloseTavolo;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.printers.AbstractPrinter;
import it.obvedor.wycash.printers.axon.AxonPrinter;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.utils.TreeNode;
import it.obvedor.wycash.workers.printer.tavolo.display.WriteOnAxonExternalDisplayWorker;
import java.util.ArrayList;

public class TavoloActivity extends GenericActivity implements NavigationView.OnNavigationItemSelectedListener, ITavolo {

    private ModelPrinter modelloEcr;
    private boolean cassaSpenta;
    //Barcode Reading
    private Barcode barcode;
    private AppCompatEditText barcodeListener;
    private int idListino;
    //Calcolcatrice
    private AppCompatTextView digits;
    private AppCompatTextView importo_totale;
    //Row of Cards
    private LinearLayout categoryHistory;
    private AppCompatTextView txtTavolo;
    private ImageView statusCassa;
    //Center Panel
    private RecyclerView productsLayout;

    private AdapterProducts adapterProducts;
    private RowRistoCustomAdapter rowCustomAdapter;

    private Sala thisSala;
    private Fidelity fidelityCard;
    private Acconto acconto;
    private double price;
    private double qty;

    /**
     * Click callback for a category button. In department-sale mode with an amount
     * entered, the category is sold directly; otherwise it is opened.
     */
    private final View.OnClickListener categoryClickHandler = view -> {
        TreeNode<Categoria> node = (TreeNode<Categoria>) (view.getTag());
        // A zero or negative typed amount always opens the category, even in department-sale mode.
        if(!configuration.getVenditaAReparto() || getTotaleDigit() <= 0){
            updateLastCategory(node);
        }else{
            doOneClickCategoria(node.getValue());
        }
    };



    /**
     * Passing true strips the fidelity discount and clears the card code on every row of the
     * current account. Passing false stamps the card code on those rows. For point-collecting
     * profiles with an active licence, it also adds the earned points and subtracts the points in
     * use.
     */
    private void resetFidelityCard(boolean removeSconto){
        if(fidelityCard != null){
            if(removeSconto){
                removeScontoFidelity();
                dbHandler.updateFidelityMovimentiRistoByTavoloAndSala(thisTavolo.getId(),thisSala.getId(),thisTavolo.getCurrentConto().getConto(),"");
            }else{
                dbHandler.updateFidelityMovimentiRistoByTavoloAndSala(thisTavolo.getId(),thisSala.getId(),thisTavolo.getCurrentConto().getConto(),fidelityCard.getFidelityCard());
                if(ao.CheckWyfidelityLicenceActivation()) {
                    switch (fidelityCard.getProfilo().getType()) {
                        case ACCUMULO_PUNTI_PREMI:
                        case ACCUMULO_PUNTI_SCONTO_PERCT:
                        case ACCUMULO_PUNTI_SCONTO_VALORE:
                            fidelityCard.updatePuntiFinal();
                            dbHandler.addPuntiFidelity(fidelityCard.getId(), fidelityCard.getPuntiGuadagnati());
                            dbHandler.ereasePuntiFidelity(fidelityCard.getId(), fidelityCard.getPuntiInUtilizzo());
                            break;
                    }
                }
            }
            // Cleared in both branches, so rows saved afterwards carry no card.
            fidelityCard = null;
        }
        // Runs even when no card was set, so the total is always recomputed.
        updateTotalImport();
    }

    private void showErrorDialogAndBarcodeFocus(Exception e){
        showErrorDialogAndBarcodeFocus(e.getMessage());
    }

    private void showErrorDialogAndBarcodeFocus(String messaggio){
        MainLogger.getInstance(this).writeLog(cassiere," Si è verificato un errore. Riprovare. (" + messaggio + ")");
        MessageController.generateMessage(this,cassiere,DialogType.WARNING,"Si è verificato un errore. Riprovare.",view -> barcodeRequestFocus());
    }

    private void barcodeRequestFocus(){
        barcodeListener.setText("");
        if(barcode == null){
            initializeBarcode();
        }
        barcode.reset();
        // With the input type set to TYPE_NULL, the focused field takes scanner keystrokes without
        // raising the soft keyboard.
        barcodeListener.setInputType(InputType.TYPE_NULL);
        barcodeListener.requestFocus();
        DebugLogger.getInstance().write("BarcodeScanner","Reset");
    }

    public void writeOpenCassa(){
        writeOnDisplay(rowCustomAdapter.getTree());
        writeOnDisplayCenter("** CASSA APERTA **","BENVENUTI");
    }

    @Override
    public void writeOnDisplayCenter(String row1, String row2){
        // Rows are centred for the ECR model; the external display below gets rows built with a
        // null model, joined into one string.
        String dispRow1 = AxonPrinter.saleTextDisplayProtocolCenter(row1,modelloEcr);
        String dispRow2 = AxonPrinter.saleTextDisplayProtocolCenter(row2,modelloEcr);
        // Passing true accepts any positive display mode, so these messages reach the ECR display
        // more often than product rows do.
        if(useDisplayECR(true)) {
            DisplayController.getInstance().writeOnQueues(new TextMonitorFiscale(dispRow1,dispRow2));
        }
        if(configuration.isDisplayEsterno()){
            new WriteOnAxonExternalDisplayWorker(TavoloActivity.this, AxonPrinter.saleTextDisplayProtocolCenter(row1,null)+AxonPrinter.saleTextDisplayProtocolCenter(row2,null)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void writeOnDisplayMovimento(MovimentoRisto movimento){
        if(configuration.isDisplayEsterno()){
            new WriteOnAxonExternalDisplayWorker(TavoloActivity.this, AbstractPrinter.writeInsertProd(null,movimento)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        // Product rows go to the ECR display only in display mode 1.
        if(useDisplayECR(false)) {
            DisplayController.getInstance().writeOnQueues(AbstractPrinter.writeInsertProd(modelloEcr,movimento));
        }
    }


    @Override
    public void setAcconto(Acconto acc){
        acconto = acc;
        txtTavolo.setText(setTextTavolo());
        accontoSuTavoloStyle();
    }

    @Override
    public void writeResto(double resto){
        // The sign is dropped, so change owed and change due both show as a positive amount
        // rounded to 2 decimals.
        digits.setText(String.format("%s %s", getString(R.string.resto), Utils.decimalFormat(Precision.round(Math.abs(resto), 2, 4))));
        writeOnDisplay(getTotaleBanco(),resto);
    }

    @Override
    public void setCloseTavolo(double totale,double resto){
        new CloseTavolo(totale,resto,thisTavolo.getDescrizione()).saveToShared(getMContext());
    }


    @Override
    public boolean useDisplayECR(){
        // Requires display mode exactly 1 and a fiscal or 600-series printer model.
        return configuration != null && configuration.isGestioneDisplay() == 1 && (modelloEcr.isFiscalPrinter() || modelloEcr.isPrinter600());
    }
    public boolean useDisplayECR(boolean all){
        // With all set, any positive display mode qualifies; otherwise only mode 1.
        return configuration != null && (all ? configuration.isGestioneDisplay() > 0 : configuration.isGestioneDisplay() == 1) && (modelloEcr.isFiscalPrinter() || modelloEcr.isPrinter600());
    }

    @Override
    public void checkStatusCassa(){
        statusCassa.setVisibility(cassaSpenta ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateStatoCassa(boolean spenta) {
        cassaSpenta = spenta;
    }


    @Override
    public void updateDigit(String digit){
        if(digits != null){
            digits.setText(digit);
        }
    }

    @Override
    public void updateImportoTotal(double totale){
        if(importo_totale != null){
            importo_totale.setText(Utils.decimalFormat(totale));
        }
    }

    void updateLastCategory(TreeNode<Categoria> node){
        if(node != null && node.getValue() != null){
            // The opened category is remembered across sessions under LATEST_CATEGORY.
            Utils.SavePreference("LATEST_CATEGORY", node.getValue().getId(), this);
            Categoria firstParent = node.getFirstParent().getValue();
            ConfigurazioneColori colors = WycashController.getColorazioneByType(configuration.getConfColori(), ConfColori.CATEGORIA_SELZIONATA);

            categoryHistory.removeAllViews();
            // A root category gets no breadcrumb; it is its own first parent.
            if(firstParent.getId() != node.getValue().getId()){
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Utils.dpToPx(50));
                ImageView image = null;

                // Each parent button is followed by an arrow image.
                for(TreeNode<Categoria> categoryParent : node.listOfParent()){
                    image = new ImageView(getMContext());
                    // The arrow is 20% of one button column. For example, a 1000 px grid with 5
                    // columns gives 200 px per column and a 40 px arrow.
                    image.setLayoutParams(new LinearLayout.LayoutParams((productsLayout.getWidth() / configuration.getCollumPulsanti()) * 20 / 100, ViewGroup.LayoutParams.MATCH_PARENT));
                    image.setImageDrawable(getResources().getDrawable(R.drawable.ic_right_arrow_cat));

                    HistoryCategory btnCat = new HistoryCategory(this,categoryParent,params);
                    btnCat.setOnClickListener(categoryClickHandler);
                    btnCat.setOnLongClickListener(categoryLongClickHandler);

                    categoryHistory.addView(btnCat);
                    categoryHistory.addView(image);
                }
                // Drops the trailing arrow so the last breadcrumb button has nothing after it.
                if(image != null) {
                    categoryHistory.removeView(image);
                }
            }

            if(node.hasChildren()){
                // One column width minus the 2 px margin on each side. For example, 1000 / 5 - 4
                // gives 196 px square buttons.
                int dimension = productsLayout.getWidth() / configuration.getCollumPulsanti() - 4;
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(dimension, dimension);
                param.setMargins(2,2,2,2);
                productsLayout.setAdapter(new AdapterCategoryChild(getMContext(),node.getChildren(),param,colors,categoryLongClickHandler,categoryClickHandler));
                // The grid now shows subcategories, so there is no product adapter to update.
                adapterProducts = null;

                checkCategoryLoaded(node.getValue().getId());
            }else{
                // Leaf categories load their products in a background worker.
                new ProductsLoaderWorker(this,node).execute();
            }
        }
    }

    private void checkCategoryLoaded(int id){
        for(int f=0; f < categoryHistory.getChildCount(); f++){
            // updateActive returns true for the button matching id, which is then scrolled to.
            if(categoryHistory.getChildAt(f) instanceof IButtonCategory && ((IButtonCategory) categoryHistory.getChildAt(f)).updateActive(id)) {
                categoryHistory.scrollTo(categoryHistory.getChildAt(f).getScrollX(),categoryHistory.getChildAt(f).getScrollY());
            }
        }
    }

    private void aggiornaRigheMenu(ItemListaMenuComposizione menuComposizione, Prodotto prodotto, MovimentoRisto rigaMenu) {
        if(!menuComposizione.getAdapterMenu().isEmpty()) {
            // Ids to keep: the menu row, printed rows and newly written rows. Every other child of
            // the menu row is deleted below.
            ArrayList<Long> righeUtil = new ArrayList<>();
            righeUtil.add(rigaMenu.getId());
            for (SezioneProdotto prd : menuComposizione.getAdapterMenu()) {
                // Printed sections are not rewritten; only their existing row id is kept.
                if (prd.isStampato()) {
                    //salva stampato
                    righeUtil.add(prd.getIdVenbanRow());
                } else {
                    //salva non ancora stampato
                    double quantita = prodotto.getTipoMenu() == MenuType.ALLYCANEAT.ordinal() ||  prodotto.getTipoMenu() == MenuType.GUIDATOQTY.ordinal() ? prd.getQty() : 1;
                    // Outside quantity-guided menus, a weighed product is scaled by its weight (3
                    // decimals) and then by the menu quantity. For example, 1 × 0.250 kg × 2 menus
                    // gives 0.5.
                    if(prodotto.getTipoMenu() != MenuType.GUIDATOQTY.ordinal()){
                        if(prd.getProdotto().getaPeso()){
                            quantita = Precision.round(quantita * prd.getProdotto().getQty(), 3, 4);
                        }
                        quantita *= rigaMenu.getQty();
                    }
                    // The line total is price × quantity rounded to 2 decimals. For example, 3.00
                    // × 0.5 gives 1.50.
                    MovimentoRisto rigaSezione = new MovimentoRisto(0L, prd.getProdotto().getId(), prd.getProdotto().getIdIva(), idListino, cassiere.getId(),
                            0, rigaMenu.getId(), 0, rigaMenu.getIdTavolo(), rigaMenu.getIdSala(), "MR", prd.getProdotto().getDescrizione(), dbHandler.getBarcodeByProductId(prd.getProdotto().getId()), 0.0d,
                            quantita, prd.getPrezzo(), prd.getPrezzo(), Precision.round(prd.getPrezzo() * quantita, 2, 4), DateController.internToday(), DateController.internToday(),rigaMenu.getFidelity(),
                            rigaMenu.getnConto(), prd.getnTurno(), 1,"",0 , "", 0, 0L, prd.getSezione().getId(),prd.hasExtra() ? 1 : 0,1,0,0);
                    long idRigaSezione = dbHandler.newMovimentoRisto(rigaSezione);

                    righeUtil.add(idRigaSezione);

                    for(MovimentoRisto movimento : prd.getMovimentiAssociati()){
                        // Associated rows hang under the new section row and reuse its quantity.
                        MovimentoRisto movimentoRisto = new MovimentoRisto(prd.getProdotto().getId(), prd.getProdotto().getIdIva(), idListino, cassiere.getId(),
                                0, idRigaSezione, 0, thisTavolo.getId(), thisSala.getId(), movimento.getTipo(), movimento.getDescrizioneProdotto(), "", 0.0d,
                                quantita, movimento.getPrezzo(), movimento.getPrezzo(), Precision.round(quantita * movimento.getPrezzo(), 2, 4), DateController.internToday(), DateController.internToday(),rigaMenu.getFidelity(),
                                thisTavolo.getCurrentConto().getConto(), prd.getnTurno(), 1,"",0 , "", 0, 0L, 0);
                        long idMovimentoRisto = dbHandler.newMovimentoRisto(movimentoRisto);
                        righeUtil.add(idMovimentoRisto);

                    }
                }
            }

            // cancello le righe del menu non più utilizzate
            dbHandler.deleteRigheMenuRistoNotIn(righeUtil,rigaMenu.getId());
        }else{
            // An empty composition rewrites and deletes nothing; totals are still refreshed below.
            barcodeRequestFocus();
        }
        // Reorders courses and refreshes the view in both branches.
        aggiornaTotaliMenu(rigaMenu);
    }
    private void salvaRigheMenu(ItemListaMenuComposizione menuComposizione, Prodotto prodotto, double costoMenu) {
        // Empty when no card is set; that also selects the non-fidelity promotions.
        String fidelity = fidelityCard == null ? "" : fidelityCard.getFidelityCard();
        MovimentoRisto rigaMenu = new MovimentoRisto(prodotto.getId(), prodotto.getIdIva(),
                idListino,cassiere.getId(),0,0L,0,thisTavolo.getId(),thisSala.getId(),
                "ME",prodotto.getDescrizione(),dbHandler.getBarcodeByProductId(prodotto.getId()),0.0d
                ,menuComposizione.getQty(), costoMenu,costoMenu,
                Precision.round(menuComposizione.getQty() * costoMenu, 2, 4), DateController.internToday(),DateController.internToday(),fidelity,
                thisTavolo.getCurrentConto().getConto(), menuComposizione.getCurrentTurno(), 1,"",0,"",0,0L,0);
        // A promotion is applied only when the menu cost equals the price field.
        if(Utils.substract(price, costoMenu) == 0.0){
            rigaMenu.applicaPromo(dbHandler.getPromozioniByIdProdotto(prodotto.getId(), !fidelity.isEmpty()));
        }
        long idMenu = dbHandler.newMovimentoRisto(rigaMenu);
        // -1 marks a failed insert of the menu row; its sections are then not saved, but totals
        // are still refreshed.
        if(idMenu != -1) {
            //salvo righeMenu
            for (SezioneProdotto zione : menuComposizione.getAdapterMenu()) {
                // Unlike the update path, other menu types take the whole menu quantity, and
                // weighed products are scaled in every menu type.
                double quantita = prodotto.getTipoMenu() == MenuType.ALLYCANEAT.ordinal() ||  prodotto.getTipoMenu() == MenuType.GUIDATOQTY.ordinal() ? zione.getQty() : menuComposizione.getQty();
                if(zione.getProdotto().getaPeso()){
                    quantita = Precision.round(quantita * zione.getProdotto().getQty(), 3, 4);
                }
                MovimentoRisto rigaSezione = new MovimentoRisto(0L, zione.getProdotto().getId(), zione.getProdotto().getIdIva(), idListino, cassiere.getId(),
                        0, idMenu, 0, thisTavolo.getId(), thisSala.getId(), "MR", zione.getProdotto().getDescrizione(), dbHandler.getBarcodeByProductId(zione.getProdotto().getId()), 0.0d,
                        quantita, zione.getPrezzo(), zione.getPrezzo(), Precision.round(zione.getPrezzo() * quantita, 2, 4), DateController.internToday(), DateController.internToday(),fidelity,
                        thisTavolo.getCurrentConto().getConto(), zione.getnTurno(), 1,"",0, "", 0, 0L,zione.getSezione().getId(),zione.hasExtra() ? 1 : 0,1,0,0);
                long idRiga = dbHandler.newMovimentoRisto(rigaSezione);

                for(MovimentoRisto movimento : zione.getMovimentiAssociati()){
                    MovimentoRisto movimentoRisto = new MovimentoRisto(zione.getProdotto().getId(), zione.getProdotto().getIdIva(), idListino, cassiere.getId(),
                            0, idRiga, 0, thisTavolo.getId(), thisSala.getId(), movimento.getTipo(), movimento.getDescrizioneProdotto(), "", 0.0d,
                            quantita, movimento.getPrezzo(), movimento.getPrezzo(), Precision.round(quantita * movimento.getPrezzo(), 2, 4), DateController.internToday(), DateController.internToday(),fidelity,
                            thisTavolo.getCurrentConto().getConto(), zione.getnTurno(), 1,"",0, "", 0, 0L,0);
                    dbHandler.newMovimentoRisto(movimentoRisto);
                }
            }
        }
        aggiornaTotaliMenu(rigaMenu);
    }

    private void aggiornaTotaliMenu(MovimentoRisto rigaMenu) {
        dbHandler.ordinaTurni(thisTavolo);
        updateMovimentiAfterInsert(rigaMenu);
    }

    private void esplosioneMenu(Prodotto oldProd, double costoMenu) {
        // The flag asks for the fractional-menu variant when the product is of type FRAZIONE.
        ArrayList<Prodotto> prodottiMenuEsplosione = dbHandler.getProdottiEsplosioneMenu(oldProd.getId(), (oldProd.getTipoMenu() == MenuType.FRAZIONE.ordinal()));
        double prezzo = Precision.round(costoMenu, 2, 4);
        String fidelity = fidelityCard == null ? "" : fidelityCard.getNumCard();
        PromozioneProdotto scontoMenu = dbHandler.getPromozioniByIdProdotto(oldProd.getId(), !fidelity.isEmpty());
        // A typed amount replaces the menu cost and drops the promotion.
        if(haveDigits()){
            if(getDigits().contains("x")){
                String[] tmp = getDigits().split("x");
                // Input of the form "qty x price" uses the part after x. For example, "3x4.50"
                // gives 4.50. Anything else containing x keeps the cost and the promotion.
                if(tmp.length == 2 && !tmp[1].trim().isEmpty()) {
                    prezzo = Precision.round(Utils.zeroIfNullOrEmpty(tmp[1]), 2, 4);
                    scontoMenu = null;
                }
            }else{
                try {
                    // If parsing fails, the error is logged and the cost and promotion are kept.
                    prezzo = Precision.round(getTotaleDigits(), 2, 4);
                    scontoMenu = null;
                } catch (Exception e) {
                    DebugLogger.getInstance().writeException(e);
                }
            }
        }
        MovimentoRisto rigaMenu = new MovimentoRisto(0L, oldProd.getId(), oldProd.getIdIva(), idListino, cassiere.getId(),
                0, 0L, 0, thisTavolo.getId(), thisSala.getId(), "ME", oldProd.getDescrizione(), dbHandler.getBarcodeByProductId(oldProd.getId()), 0.0d,
                qty, prezzo, prezzo, Precision.round(qty * prezzo, 2, 4), DateController.internToday(), DateController.internToday(), fidelity, thisTavolo.getCurrentConto().getConto(), getTurnoByProd(oldProd), 1,"",0,"",0,0L,0L,0,1,0,0);
        rigaMenu.applicaPromo(scontoMenu);
        long idRiga = dbHandler.newMovimentoRisto(rigaMenu);
        // Component rows carry zero price, the menu quantity and the menu product's course.
        // Disabled components are skipped.
        for(Prodotto zione : prodottiMenuEsplosione){
            if(zione.getAbilitato()) {
                MovimentoRisto rigaSezione = new MovimentoRisto(0L, zione.getId(), zione.getIdIva(), idListino, cassiere.getId(),
                        0, idRiga, 0, thisTavolo.getId(), thisSala.getId(), "MR", zione.getDescrizione(), dbHandler.getBarcodeByProductId(zione.getId()), 0.0d,
                        qty, 0.0d, 0.0d, 0.0d, DateController.internToday(), DateController.internToday(),fidelity,
                        thisTavolo.getCurrentConto().getConto(), getTurnoByProd(oldProd), 1,"",0,"",0,0L,0L,0,1,0,0);
                dbHandler.newMovimentoRisto(rigaSezione);
            }
        }
        if(idRiga != -1){
            updateMovimentiAfterInsert(rigaMenu);
            String descrizioneProdotto = oldProd.getDescrizione();
            if(configuration.isDisplayEsterno()) {
                new WriteOnAxonExternalDisplayWorker(TavoloActivity.this, AbstractPrinter.writeInsertProd(null,descrizioneProdotto,costoMenu)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            // The ECR display is written only when the ECR is active and online; the status icon
            // is refreshed first.
            if(checkIfEcrIsActiveAndOnline()) {
                checkStatusCassa();
                if (useDisplayECR()) {
                    DisplayController.getInstance().writeOnQueues(AbstractPrinter.writeInsertProd(modelloEcr,descrizioneProdotto,costoMenu));
                }
            }
            barcodeRequestFocus();
        }else{
            showErrorDialogAndBarcodeFocus("Inserimento menu a esplosione errore inserimento rigo");
        }
    }
}
