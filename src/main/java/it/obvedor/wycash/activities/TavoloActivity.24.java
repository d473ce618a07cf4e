package it.obvedor.wycash.activities;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.tavolo.AdapterCategoryChild;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.ConfColori;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.gui.ButtonCategory;
import it.obvedor.wycash.interfaces.tavolo.ITavolo;
import it.obvedor.wycash.models.ManualRefund;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.cards.fidelity.Fidelity;
import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.models.cf.ConfigurazioneColori;
import it.obvedor.wycash.models.products.Barcode;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.productfiltres.GetByCodArtBarcodeOrder;
import it.obvedor.wycash.models.products.productfiltres.ProductFilter;
import it.obvedor.wycash.models.products.promo.PromozioneProdotto;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.utils.TreeNode;

public class TavoloActivity extends GenericActivity implements NavigationView.OnNavigationItemSelectedListener, ITavolo {

    private Sala thisSala;
    private AdapterCategoryChild adapterCategory;
    private RecyclerView categoryLoader;

    private TreeNode<Categoria> categorie;
    private boolean reso = false;
    private boolean controlloPrezziIsActive = false;

    /**
     * qty and price are shared activity state. The workers overwrite price before building each
     * row.
     */
    private double qty;
    private double price;

    //Reso
    private ManualRefund manualRefund = null;

    private int idListino;
    private Barcode barcode;
    private Fidelity fidelityCard;
    private TreeNode<Categoria> lastCatLoaded = null;

    private final View.OnClickListener categoryClickHandler = view -> {
        TreeNode<Categoria> ts = (TreeNode<Categoria>) view.getTag();
        // With department sales enabled and a typed amount above zero, a category tap sells
        // directly. Otherwise it only selects the category.
        if (configuration.getVenditaAReparto() && getTotaleDigit() > 0) {
            doOneClickCategoria(ts.getValue());
        } else {
            updateLastCategory(ts);
        }
    };

    /**
     * Looks up the product for the current barcode and, by mode, shows its price, adds a refund
     * row, or adds a sale row with promotions.
     */
    private class CheckGrattaVinciWorker extends AsyncTask<Void, Boolean, Boolean> {
        private final Context mContext;
        private Prodotto prodotto;
        private CustomProgressDialog pd;

        public CheckGrattaVinciWorker(Context context) {
            this.mContext = context;
        }

        @Override
        protected Boolean doInBackground(Void... param) {
            try {
                // This reads the activity's barcode field. If it is null, the exception is caught
                // and reported as product not found.
                String searchBarcode = barcode.getBarCode();

                // Tobacco products are excluded from this lookup.
                GetByCodArtBarcodeOrder ordine = new GetByCodArtBarcodeOrder(searchBarcode, ProductFilter.SearchTipo.ESCLUDI_TABACCHI, true, false);
                prodotto = dbHandler.getProduct(ordine);
            } catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
                return false;
            }
            return prodotto != null;
        }

        protected void onPostExecute(final Boolean success) {
            try {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                if (success) {
                    // In price-check mode only the list price is shown and no row is inserted.
                    if (controlloPrezziIsActive) {

                        double listinoPrice = dbHandler.getPriceByProductIdAndIdListino(prodotto.getId(), idListino);
                        updateImportoTotal(listinoPrice);
                    } else {
                        if (reso) {
                            price = dbHandler.getPriceByProductIdAndIdListino(prodotto.getId(), idListino);
                            price = Precision.round(price, 2, 4);

                            double p_calc = Precision.round(price, 2, 4);

                            // A refund row has type "RE" and negated quantity, price and total, so
                            // it lowers the bill. The total is -qty times the 2-decimal price,
                            // rounded again to 2 decimals.
                            MovimentoRisto movimentoRisto = new MovimentoRisto(prodotto.getId(), prodotto.getIdIva(), idListino, cassiere.getId(), 0, (long) 0, 0, thisTavolo.getId(), thisSala.getId(), "RE",
                                    prodotto.getDescrizione(), dbHandler.getBarcodeByProductId(prodotto.getId()), 0, -qty, -price, -p_calc, Precision.round(-qty * p_calc, 2, 4), DateController.internToday(), DateController.internToday(), "", thisTavolo.getCurrentConto().getConto(), getTurnoByProd(prodotto), 1, "", 0, "", 0, 0L,0);
                            if (manualRefund != null) {
                                movimentoRisto.setzClosureReso(manualRefund.getChiusuraFiscale());
                                // getTipo() is an ordinal of TIPO_RESO. A commercial document
                                // stores its matricola, and other types store the enum name. An
                                // out-of-range ordinal throws and is caught below.
                                if (manualRefund.getTipo() == ManualRefund.TIPO_RESO.DOCUMENTO_COMMERCIALE.ordinal()) {
                                    movimentoRisto.setMatricolaReso(manualRefund.getMatricola());
                                } else {
                                    movimentoRisto.setMatricolaReso(ManualRefund.TIPO_RESO.values()[manualRefund.getTipo()].toString());
                                }
                                movimentoRisto.setDateReso(manualRefund.getDataDocumento());
                                movimentoRisto.setNumeroReso(manualRefund.getNumeroDocumento());
                            }
                            // A return of -1 means the row was not stored. The table refresh and
                            // display write run only on success.
                            if (dbHandler.newMovimentoRisto(movimentoRisto) != -1) {


                                updateMovimentiAfterInsert();

                                writeOnDisplayMovimento(movimentoRisto);


                            } else {
                                showErrorDialogAndBarcodeFocus("Da ricerca prodotti gratta e vinci errore inserimento rigo");
                            }

                        } else {
                            price = dbHandler.getPriceByProductIdAndIdListino(prodotto.getId(), idListino);

                            //PREZZI NETTI PER VENDITA
                            PromozioneProdotto promoProd = dbHandler.getPromozioniByIdProdotto(prodotto.getId(), fidelityCard != null);
                            String n_card = fidelityCard != null ? fidelityCard.getNumCard() : "";

                            double pre_round = Precision.round(price, 2, 4);
                            price = Precision.round(price, 2, 4);

                            checkScortaMinima(prodotto, qty);

                            MovimentoRisto movimentoRisto = new MovimentoRisto(prodotto.getId(), prodotto.getIdIva(), idListino, cassiere.getId(), 0, (long) 0, 0, thisTavolo.getId(), thisSala.getId(), "P",
                                    prodotto.getDescrizione(), dbHandler.getBarcodeByProductId(prodotto.getId()), 0, qty, price, pre_round, Precision.round(qty * pre_round, 2, 4), DateController.internToday(), DateController.internToday(), n_card, thisTavolo.getCurrentConto().getConto(), getTurnoByProd(prodotto), 1, "", 0, "", 0, 0L,0);
                            movimentoRisto.applicaPromo(promoProd);

                            if (dbHandler.newMovimentoRisto(movimentoRisto) != -1) {

                                updateMovimentiAfterInsert();

                                writeOnDisplayMovimento(movimentoRisto);
                            } else {
                                showErrorDialogAndBarcodeFocus("Da ricerca prodotti gratta e vinci errore inserimento rigo");
                            }


                        }
                    }
                } else {
                    MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Prodotto non trovato!", view -> {
                        barcodeRequestFocus();
                    });
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                showErrorDialogAndBarcodeFocus(e);
            }
        }
    }

    /**
     * Decodes a scale barcode into product code plus weight or total price, then adds a sale row
     * or shows the price.
     */
    private class BarcodeCodiciBilanciaWorker extends AsyncTask<Void, Boolean, Boolean> {
        private final Context mContext;
        private final String barcode;
        private Prodotto prodotto;
        private CustomProgressDialog pd;
        private double prezzoTotale = 0;
        private double peso = 0;

        public BarcodeCodiciBilanciaWorker(Context context, final String barcode) {
            this.barcode = barcode;
            this.mContext = context;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.ma_str9);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // Both parts must decode from the scale barcode, or the lookup is skipped and
                // false is returned.
                String codice_prodotto = WycashController.getCodiceProdottoFromPesoBarcode(barcode);
                String valore_peso = WycashController.getPesoValoreFromPesoBarcode(barcode);
                if (codice_prodotto != null && valore_peso != null) {
                    prodotto = dbHandler.getProduct(new GetByCodArtBarcodeOrder(codice_prodotto, ProductFilter.SearchTipo.ESCLUDI_TABACCHI, true, false));
                } else {
                    return false;
                }
                if (prodotto != null) {
                    int tipoBilancia = prodotto.getTipoCodiciBilancia();

                    // Type 1 carries a weight, and types 2 and 3 carry a total price. Any other
                    // type returns false, so the cashier sees "Prodotto non trovato" even though
                    // the product exists.
                    switch (tipoBilancia) {
                        case 1: { // peso in grammi - qty da calcolare

                            // A value that does not parse as a number throws, which is caught and
                            // ends in false.
                            peso = Double.parseDouble(Utils.waageToPeso(valore_peso));

                        }
                        break;
                        case 2:
                        case 3:    // valore del prodotto
                        {
                            // The value field is read as three integer digits and two decimals,
                            // e.g. "01250" becomes "012.50", i.e. 12.50. Fewer than five
                            // characters throw, which is caught below and reported as product not
                            // found.
                            prezzoTotale = Precision.round(Double.parseDouble(valore_peso.substring(0, 3) + "." + valore_peso.substring(3, 5)), 2, 4);

                        }
                        break;
                        default:
                            return false;
                    }

                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            try {
                if (pd != null && pd.isShowing()) {
                    pd.cancel();
                }
                if (success) {
                    checkScortaMinima(prodotto,qty);
                    price = dbHandler.getPriceByProductIdAndIdListino(prodotto.getId(), idListino);

                    if (controlloPrezziIsActive) {

                        updateImportoTotal(price);
                    } else {

                        //PREZZI NETTI PER VENDITA
                        String n_card = fidelityCard != null ? fidelityCard.getNumCard() : "";
                        // The promo lookup here keys on a non-empty card number, while the
                        // scratch-card path keys on a non-null card.
                        PromozioneProdotto promoProd = dbHandler.getPromozioniByIdProdotto(prodotto.getId(), !n_card.isEmpty());

                        MovimentoRisto movimentoRisto = null;
                        double p_calc;

                        if (cassiere.getFlagPrezzoLibero()) { //PREZZO LIBERO

                            // With free price, typed digits that are not just the scanned code are
                            // parsed as price/quantity. The promo is dropped so it cannot alter a
                            // manually entered price.
                            if (haveDigits() && !getDigits().equalsIgnoreCase(barcode)) {
                                getPriceQtyByDigit(false);
                                // p_calc is read after getPriceQtyByDigit, so it takes the price
                                // field as that call leaves it.
                                p_calc = price;
                                promoProd = null;

                            } else {
                                p_calc = price;
                            }
                        } else {
                            p_calc = price;
                        }

                        // Only types 1 and 2 build a row. For any other type movimentoRisto stays
                        // null, and the insert and display below are skipped.
                        switch (prodotto.getTipoCodiciBilancia()) {

                            case 1: { // peso per grammi

                                if (p_calc == 0) {
                                    p_calc = price;
                                }
                                movimentoRisto = new MovimentoRisto(prodotto.getId(), prodotto.getIdIva(), idListino, cassiere.getId(), 0, (long) 0, 0, thisTavolo.getId(), thisSala.getId(), "P",
                                        prodotto.getDescrizione(), dbHandler.getBarcodeByProductId(prodotto.getId()), 0, peso, price, p_calc, Precision.round(peso * p_calc, 2, 4), DateController.internToday(), DateController.internToday(), n_card, thisTavolo.getCurrentConto().getConto(), getTurnoByProd(prodotto), 1, "", 0, "", 0, 0L,0);


                            }
                            break;
                            case 2: { // prezzo del prodotto con qty =1
                                peso = 1;


                                if (price != 0) {
                                    // The quantity is derived from the barcode total and the list
                                    // price, rounded to 3 decimals: total 10.00 at price 3.00
                                    // gives 3.333. With a zero list price the quantity stays 1 and
                                    // the barcode total becomes the price.
                                    peso = Precision.round(prezzoTotale / price, 3, 4);
                                } else {
                                    price = prezzoTotale;
                                }

                                if (p_calc == 0) {
                                    p_calc = price;
                                }

                                movimentoRisto = new MovimentoRisto(prodotto.getId(), prodotto.getIdIva(), idListino, cassiere.getId(), 0, (long) 0, 0, thisTavolo.getId(), thisSala.getId(), "P",
                                        prodotto.getDescrizione(), dbHandler.getBarcodeByProductId(prodotto.getId()), 0, peso, price, p_calc, Precision.round(peso * p_calc, 2, 4), DateController.internToday(), DateController.internToday(), n_card, thisTavolo.getCurrentConto().getConto(), getTurnoByProd(prodotto), 1, "", 0, "", 0, 0L,0);

                            }
                            break;
                        }
                        if (movimentoRisto != null) {
                            movimentoRisto.applicaPromo(promoProd);
                            if (dbHandler.newMovimentoRisto(movimentoRisto) != -1) {


                                updateMovimentiAfterInsert();

                                writeOnDisplayMovimento(movimentoRisto);
                            } else {

                                showErrorDialogAndBarcodeFocus("Lettura barcode bilance errore inserimento rigo");
                            }
                        }
                    }
                } else {
                    MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Prodotto non trovato!", true, view -> barcodeRequestFocus());

                }


            } catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
                showErrorDialogAndBarcodeFocus(ex);
            }

        }

    }

    /**
     * Loads the category tree, prepends the special categories, binds the adapter and restores the
     * selected category.
     */
    private class CategoriesLoaderWorkerVertical extends AsyncTask<Void, ButtonCategory, Boolean> {

        private final boolean firstTime;
        private final Context mContext;
        private CustomProgressDialog pd;
        private ConfigurazioneColori cfColori;
        private String messageError;


        public CategoriesLoaderWorkerVertical(Context mContext, boolean firstTime) {
            // With no dialog given, onPreExecute creates one.
            this(mContext, null, firstTime);
        }

        public CategoriesLoaderWorkerVertical(Context mContext, CustomProgressDialog pd, boolean firstTime) {
            this.mContext = mContext;
            this.pd = pd;
            this.messageError = "";
            this.firstTime = firstTime;
        }


        @Override
        protected void onPreExecute() {
            // A dialog passed in by the caller is reused and only shown if it is not already
            // visible.
            if (pd == null) {
                pd = new CustomProgressDialog(mContext);
            }
            pd.setTitle("Attendere");
            pd.setMessage("Caricamento in corso...");
            if (!pd.isShowing()) {
                pd.show();
            }
        }


        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // categorie is replaced on the background thread and read in onPostExecute. If
                // this call throws, the previous tree is kept, which is null on the first load.
                categorie = dbHandler.getCategorieWithProduct();
                cfColori = WycashController.getColorazioneByType(configuration.getConfColori(), ConfColori.CATEGORIA_SELZIONATA);
                // "Piu venduti" is inserted at index 0. "Preferiti" then goes to index 1 when "piu
                // venduti" is shown, or to index 0 when it is not.
                int listaPos = 0;
                // Categoria piu venduti
                if (configuration.isVisualizzaPreferiti()) {
                    categorie.addChild(listaPos, Categoria.getPiuVenduti(mContext));
                    listaPos++;
                }

                // Categoria tasti veloce lista preferiti
                if (dbHandler.existProductPreferiti()) {
                    categorie.addChild(listaPos, Categoria.getPreferiti(mContext));
                }
                return true;
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                messageError = e.getMessage();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                // After the error dialog the method carries on. A null tree makes isEmpty throw,
                // which the catch turns into a barcode refocus.
                if (!success) {
                    showErrorDialogAndBarcodeFocus(messageError);
                }

                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }

                if (!categorie.isEmpty()) {
                    // The adapter is built once, and later reloads only swap its items so the
                    // RecyclerView keeps the same adapter.
                    if (adapterCategory == null) {
                        adapterCategory = new AdapterCategoryChild(mContext, categorie.getChildren(), WycashController.getLayoutParamCategory(categoryLoader), cfColori,
                                categoryLongClickHandler, categoryClickHandler);
                        categoryLoader.setAdapter(adapterCategory);
                    } else {
                        adapterCategory.updateItems(categorie.getChildren());
                    }
                    int pr_cat;

                    if (firstTime) {
                        // On the first load the saved category id is restored. A value of 0 means
                        // none and skips the selection below.
                        pr_cat = (int) Utils.LoadPreferences("LATEST_CATEGORY", mContext, "int");
                    } else {
                        // Later reloads keep the last category, or fall back to the first child.
                        pr_cat = lastCatLoaded != null ? ((Categoria) lastCatLoaded.getValue()).getId() : ((Categoria) categorie.findNodeAtPosition(0).getValue()).getId();
                    }

                    // treeNode is null when no node has the id. findCat then yields a negative
                    // index and the selection is skipped.
                    TreeNode<Categoria> treeNode = categorie.findNodeBy(categoria -> categoria.getId() == pr_cat);

                    if (firstTime && pr_cat != 0) {
                        int p_sel = adapterCategory.findCat(treeNode);
                        if (p_sel >= 0) {
                            adapterCategory.setSelection(p_sel);
                            adapterCategory.performClickSelected();
                            categoryLoader.scrollToPosition(p_sel);
                        }
                    }


                    updateLastCategory(treeNode);
                } else {
                    MessageController.genereatePopupMessage(mContext, "Nessuna categoria trovata");
                }

                // Focus always returns to the barcode field, whether the load succeeded or not.
                barcodeRequestFocus();
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                barcodeRequestFocus();
            }
        }
    }
}
