package it.obvedor.wycash.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;

import com.google.android.material.navigation.NavigationView;
import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.anagrafica.NewOrEditProductActivity;
import it.obvedor.wycash.controllers.CassettoController;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.dialogs.AggiungiQtyDialog;
import it.obvedor.wycash.dialogs.ConfProdottiPreferitiDialog;
import it.obvedor.wycash.dialogs.CreaModificaScortaDialog;
import it.obvedor.wycash.dialogs.ProgressDialogCassetto;
import it.obvedor.wycash.dialogs.PulsantiProdottiOrdinamentoDialog;
import it.obvedor.wycash.dialogs.anagrafica.NewOrEditCategorieDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomPopupWindow;
import it.obvedor.wycash.dialogs.custom.MultiSelectionCustomDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.WyPlateform;
import it.obvedor.wycash.interfaces.tavolo.ITavolo;
import it.obvedor.wycash.models.Scorta;
import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.utils.TreeNode;
import java.util.ArrayList;
import java.util.HashMap;

public class TavoloActivity extends GenericActivity implements NavigationView.OnNavigationItemSelectedListener, ITavolo {

    private ProgressDialogCassetto progressDialogCassetto = null;
    /**
     * Stays null until a category's products have been loaded. Deleting a product reloads this
     * node only when it is set.
     */
    private TreeNode<Categoria> lastCatLoaded = null;

    /**
     * Closing any quick-action menu gives focus back to the barcode input.
     */
    final QuickAction.OnDismissListener quickActionOnDismiss = this::barcodeRequestFocus;

    /**
     * Every callback closes the drawer progress dialog first, so it never stays open after the
     * drawer answers. The dialog may be null or already closed.
     */
    private final CassettoController.PagamentoListner startInsertWithoutSavePay = new CassettoController.PagamentoListner() {
        @Override
        public void CompletePagamento(double code,double value) {
            if(progressDialogCassetto != null && progressDialogCassetto.isShowing()){
                progressDialogCassetto.dismiss();
            }
            if(code <= 0){
                startInsertWithoutSave.CancelComunication("Operazione cancellata");
            }
        }

        @Override
        public void ErrorPagamento(String cod, DialogType error_ko, boolean b) {
            if(progressDialogCassetto != null && progressDialogCassetto.isShowing()){
                progressDialogCassetto.dismiss();
            }
            startInsertWithoutSave.ErrorComunication(cod,b,null);
        }

        @Override
        public void CancelPagamento() {
            if(progressDialogCassetto != null && progressDialogCassetto.isShowing()){
                progressDialogCassetto.dismiss();
            }
            startInsertWithoutSave.CancelComunication("Operazione cancellata");
        }

        @Override
        public void CassettoNonPronto() {
            if(progressDialogCassetto != null && progressDialogCassetto.isShowing()){
                progressDialogCassetto.dismiss();
            }
        }

        @Override
        public void ShowPopUpMessage(String msg) {
            if (customPopupWindowVerification != null && customPopupWindowVerification.isShowing()) {
                customPopupWindowVerification.dismiss();
            }

            customPopupWindowVerification = new CustomPopupWindow(TavoloActivity.this, "Attenzione", msg, 0, DialogType.WARNING);
            customPopupWindowVerification.showAtLocation(TavoloActivity.this.getWindow().getDecorView().getRootView(), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 5, 50);
        }
    };

    /**
     * The view tag must be a TreeNode of Categoria. The menu item ids added below must match the
     * cases of this switch.
     */
    private final View.OnLongClickListener categoryLongClickHandler = view -> {
        TreeNode<Categoria> catNode = (TreeNode<Categoria>) view.getTag();
        QuickAction quickAction = new QuickAction(TavoloActivity.this, 1);
        quickAction.setOnDismissListener(quickActionOnDismiss);
        quickAction.setOnActionItemClickListener((quickAction1, position, actionId) -> {
            Categoria cat = catNode.getValue();
            switch (actionId) {
                case 1: { // aggiungi categoria
                    NewOrEditCategorieDialog dialog = new NewOrEditCategorieDialog(cassiere);
                    dialog.setOnDismissListener(dialogInterface -> new CategoriesLoaderWorkerVertical(TavoloActivity.this,false).execute());
                    dialog.show(getSupportFragmentManager());
                    break;
                }
                case 2: { // modifica categoria
                    // Editing passes the parent's category, so the node must have a parent node.
                    NewOrEditCategorieDialog dialog = new NewOrEditCategorieDialog(cat,cassiere, catNode.getParent().getValue());
                    dialog.setOnDismissListener(dialogInterface -> new CategoriesLoaderWorkerVertical(TavoloActivity.this,false).execute());
                    dialog.show(getSupportFragmentManager());
                    break;
                }
                case 3:{ // nascondi categoria
                    ConfirmDialog alertDialogCustom = new ConfirmDialog(this);
                    alertDialogCustom.setTitle("Nascondi categoria");
                    alertDialogCustom.setSubtitle("Sei sicuro di voler nascondare la categoria selezionata ?");
                    alertDialogCustom.setPositiveButton("Sono sicuro", v -> {
                        // All three outcomes below run this reload when their message is
                        // confirmed.
                        View.OnClickListener ok = m -> new CategoriesLoaderWorkerVertical(TavoloActivity.this,true).execute();
                        int res = dbHandler.updateMostraComePulsanteByRaggruppamentoCategoria(((Categoria) catNode.getValue()).getId(), false);
                        // -4 means the category has no products and nothing changed. Any other
                        // non-zero value is an error.
                        if(res == -4){
                            MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.WARNING, "Nessun prodotto associato a questate categoira.Operazione effettuata senza nessuna modifica",ok);
                        }else if(res != 0) {
                            MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.ERROR, "Errore durante l'esecuzione dell'operazione!",ok);
                        }else{
                            MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.SUCCESS, "Operazione completata con successo",ok);
                        }
                    });
                    alertDialogCustom.setNegativeButton("Annulla", null);
                    alertDialogCustom.show();
                    break;
                }
                case 4:{ // ordinamento pulsanti prodotti
                    // For the favourites category the ordering value is set to 2 and saved before
                    // the dialog opens.
                    if(cat.isPreferita()){
                        cat.setOrdimamentoProdotti(2);
                        dbHandler.newOrUpdateCategoria(cat);
                    }
                    PulsantiProdottiOrdinamentoDialog dialog = new PulsantiProdottiOrdinamentoDialog(this, cat.getId());
                    dialog.setOnDismissListener(dialogInterface -> {
                        new ProductsLoaderWorker(this, catNode).execute();
                    });
                    dialog.show();
                    break;
                }
                case 5:{ // aggiungi sottocategoria
                    NewOrEditCategorieDialog dialog = new NewOrEditCategorieDialog(cassiere,cat);
                    dialog.setOnDismissListener(dialogInterface -> new CategoriesLoaderWorkerVertical(TavoloActivity.this,false).execute());
                    dialog.show(getSupportFragmentManager());
                    break;
                }
                case 6:{ // prodotti preferiti
                    // The categories are reloaded only when the dialog reports an edit.
                    ConfProdottiPreferitiDialog dialog = new ConfProdottiPreferitiDialog(this);
                    dialog.setOnDismissListener(dialogInterface -> {
                        if(dialog.isEdited()){
                            new CategoriesLoaderWorkerVertical(TavoloActivity.this,false).execute();
                        }
                    });
                    dialog.show();
                    break;
                }
            }
        });
        // Creating and editing are not offered for the favourites or most-sold categories. Sorting
        // is offered for every category to anyone with the modify flag.
        if (cassiere.getFlagCategoriaCrea() && !catNode.getValue().isPreferita() && !catNode.getValue().isMostSold()) {
            quickAction.addActionItem(new ActionItem(1, "Aggiungi categoria", getResources().getDrawable(R.drawable.ic_fab_piu, null)));
        }
        if (cassiere.getFlagCategoriaModifica()) {
            if(!catNode.getValue().isPreferita() && !catNode.getValue().isMostSold())
                quickAction.addActionItem(new ActionItem(2, "Modifica categoria", getResources().getDrawable(R.drawable.ic_edit_w, null)));
            quickAction.addActionItem(new ActionItem(4, "Ordinamento pulsanti prodotti", getResources().getDrawable(R.drawable.ic_sort_desc, null)));
        }
        // Hiding is blocked only for favourites, so the most-sold category can still be hidden.
        if (cassiere.getFlagCategoriaElimina() && !catNode.getValue().isPreferita()) {
            quickAction.addActionItem(new ActionItem(3, "Nascondi categoria", getResources().getDrawable(R.drawable.ic_delete, null)));
        }
        // Adding a subcategory also requires a Pro licence.
        if (cassiere.getFlagCategoriaCrea() && !catNode.getValue().isPreferita() && !catNode.getValue().isMostSold() && ao.isPro()) {
            quickAction.addActionItem(new ActionItem(5, "Aggiungi sottocategoria", getResources().getDrawable(R.drawable.ic_add_anagrafica, null)));
        }
        if (catNode.getValue().isPreferita()) {
            quickAction.addActionItem(new ActionItem(6, "Operazione prodotti preferiti", getResources().getDrawable(R.drawable.ic_azzera_scorta, null)));
        }
        quickAction.show(view);
        // Returning false leaves the long press unconsumed, so Android may also run the click
        // handler when the finger lifts.
        return false;
    };

    private final View.OnClickListener categoryClickHandler = view -> {
        TreeNode<Categoria> o = (TreeNode<Categoria>) view.getTag();
        // With department sale on and an amount already typed, a tap sells that amount on the
        // category. Otherwise the tap opens the category.
        if(configuration.getVenditaAReparto() && getTotaleDigit() > 0){
            doOneClickCategoria(o.getValue());
        } else {
            updateLastCategory(o);
        }
    };

    /**
     * The view tag must be a Prodotto.
     */
    private final View.OnLongClickListener productsLongClickHandler = view -> {
        Prodotto prodotto = (Prodotto) view.getTag();
        QuickAction quickAction = new QuickAction(TavoloActivity.this, 1);
        quickAction.setOnDismissListener(quickActionOnDismiss);
        quickAction.setOnActionItemClickListener((quickAction1, position, actionId) -> {
            switch (actionId) {
                case 1: { // aggiungi prodotto
                    // Lite installations stop at their product limit before the editor opens.
                    if(ao.isLite() && !dbHandler.canCreateProductOverMaxLite()){
                        MessageController.generateLiteMessage(this);
                        break;
                    }
                    Intent intent = createIntent(NewOrEditProductActivity.class, thisTavolo);
                    intent.putExtra("COME_FROM_PRODOTTO_RISTO", true);
                    intent.putExtra("SEARCHCATEGORY", prodotto.getIdCat());
                    startActivity(intent);
                    // This activity closes once the editor starts, so the editor must return to
                    // the table itself.
                    finish();
                    break;
                }
                case 2: { // modifica prodotto
                    Intent intent = createIntent(NewOrEditProductActivity.class, thisTavolo);
                    intent.putExtra("COME_FROM_PRODOTTO_RISTO", true);
                    intent.putExtra("Prodotto", prodotto);
                    startActivity(intent);
                    finish();
                    break;
                }
                case 3: { // elimina prodotto
                    ConfirmDialog alertDialogCustom = new ConfirmDialog(TavoloActivity.this, "Attenzione", "Eliminare il prodotto selezionato ?");
                    alertDialogCustom.setPositiveButton("Si,elimina",m -> {
                        int res = dbHandler.deleteAnagrafica(prodotto.getId());
                        // -9 means the product has movements and is kept. -2 is a generic error.
                        // Other non-zero results give no feedback.
                        if(res == -9){
                            MessageController.generateMessage(TavoloActivity.this,cassiere, DialogType.WARNING, "Il prodotto risulta movimentato.\nNon è possibile eliminarlo.",null);
                        }else if(res == -2){
                            MessageController.generateMessage(TavoloActivity.this,cassiere, DialogType.ERROR, R.string.generic_error);
                        }else if (res == 0) {
                            if(lastCatLoaded != null){
                                new ProductsLoaderWorker(this, lastCatLoaded).execute();
                            }
                        }
                    });
                    alertDialogCustom.setNegativeButton("Annulla", null);
                    alertDialogCustom.show();
                    break;
                }
                case 4: { // preferiti
                    String title = "Preferiti";
                    String msg = "Vuoi attivare";
                    if(prodotto.getPreferito()){
                        msg = "Vuoi disattivare";
                    }
                    msg += " il prodotto come preferito?";
                    ConfirmDialog alertDialogCustom = new ConfirmDialog(TavoloActivity.this, title, msg);
                    alertDialogCustom.setPositiveButton("Si,prosegui",v -> {
                        // The flag is flipped on the shared object before saving. Categories are
                        // reloaded because the favourites contents change.
                        prodotto.setPreferito(!prodotto.getPreferito());
                        long res = dbHandler.newProduct(prodotto, true);
                        if(res != -1){
                            new CategoriesLoaderWorkerVertical(TavoloActivity.this,true).execute();
                        }
                    });
                    alertDialogCustom.setNegativeButton("Annulla", null);
                    alertDialogCustom.show();
                    break;
                }
                case 5: { // visualizzazione piattaforme
                    if (!ao.CheckCloudLicenceActivation()) {
                        MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.ERROR, "Attenzione", "Licenza Wycloud disattivata", null);
                        break;
                    }

                    String[] plateforms = configuration.getPlateFormToShow(ao);
                    if(plateforms.length == 0){
                        MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.ERROR, "Errata Configurazione piattaforme", "Nessuna piattaforma configurata!", null);
                        break;
                    }
                    // Confirming with nothing selected leaves the product unchanged.
                    MultiSelectionCustomDialog multiSelectionDialog = new MultiSelectionCustomDialog(TavoloActivity.this, "Visualizzazione", "Modifica visualizzazione piattaforme", plateforms, true);
                    multiSelectionDialog.setConfirm("Conferma", v -> {
                        HashMap<Integer, Integer> check = multiSelectionDialog.getItemsSelected();
                        if(!(check == null || check.isEmpty())){
                            int plateformVal = 0;
                            // When both platforms are shown, index 0 is delivery and index 1 is
                            // kiosk, and the values add up. With both checked the result is
                            // WYDELIVER plus WYKIOSK. These indexes must follow the order of the
                            // names from getPlateFormToShow.
                            if(configuration.checkUserWyDelivery(ao) && ao.CheckWyKioskLicenceActivation()){
                                if(check.get(0) == 1){
                                    plateformVal+=WyPlateform.WYDELIVER.getVal();
                                }
                                if(check.get(1) == 1){
                                    plateformVal+=WyPlateform.WYKIOSK.getVal();
                                }
                            }else{
                                // When only one platform is offered, the value is replaced rather
                                // than summed. Delivery is chosen only if index 0 is checked and
                                // the user has delivery; kiosk is the fallback.
                                if(check.get(0) == 1 && configuration.checkUserWyDelivery(ao)){
                                    plateformVal = WyPlateform.WYDELIVER.getVal();
                                }else{
                                    plateformVal = WyPlateform.WYKIOSK.getVal();
                                }
                            }
                            prodotto.setWyPlateForm(plateformVal);
                            dbHandler.newProduct(prodotto, true);
                        }
                    });
                    // Entries are pre-checked by matching descriptions, so descriptions must equal
                    // the names in the list shown.
                    ArrayList<String> list = new ArrayList<>();
                    for (WyPlateform wyPlateForm : prodotto.getListaWyPlateForm()) {
                        list.add(wyPlateForm.descrizione());
                    }
                    multiSelectionDialog.updateCheckd(list);
                    multiSelectionDialog.show();
                    break;
                }
                case 6: { // scorta
                    // Without the modify or create stock flag, the action does nothing.
                    if(!cassiere.getFlagModificaScorta() && !cassiere.getFlagCreaScorta()) break;
                    Scorta scorta = dbHandler.getScortaByProduct(prodotto);
                    // With no stock record, the create dialog opens. Stock labels are refreshed on
                    // every dismiss, saved or not.
                    if(scorta == null){
                        CreaModificaScortaDialog dialog = new CreaModificaScortaDialog(TavoloActivity.this,null,prodotto,cassiere);
                        dialog.setOnDismissListener(dialogInterface -> {
                            updateAllProductsScorte();
                        });
                        dialog.show();
                        break;
                    }
                    // An existing record can be changed only by a cashier allowed to increase or
                    // decrease stock. Otherwise nothing opens.
                    if(cassiere.getFlagIncrementaScorte() || cassiere.getFlagDecrementaScorte()) {
                        scorta.setProdotto(prodotto);
                        AggiungiQtyDialog dialogM = new AggiungiQtyDialog(TavoloActivity.this, scorta.getScorta(), "Scorta minima : " + scorta.getStrScortaMinima(), cassiere);
                        dialogM.setOnDismissListener(dialogInterface -> {
                            if(dialogM.isModified()){
                                // The new total is written even if saving then fails. The labels
                                // are refreshed in both cases.
                                scorta.setScorta(dialogM.getTotale());
                                if(!dbHandler.updateScorta(scorta)){
                                    MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.ERROR, "Si è verificato un errore nel salvataggio della scorta.Riprovare", v -> {
                                        barcodeRequestFocus();
                                    });
                                }
                                updateAllProductsScorte();
                            }
                        });
                        dialogM.show();
                    }
                    break;
                }
                case 7: { // duplica prodotto
                    if (ao.isLite() && !dbHandler.canCreateProductOverMaxLite()) {
                        MessageController.generateLiteMessage(this);
                        break;
                    }
                    // The source id is cast to int for the COPIED extra. The copy gets id 0 and
                    // the code returned by getLastAddedCode.
                    int copyIdProdotto = (int) prodotto.getId();
                    Prodotto prodottoDaCopiare = new Prodotto(0L, dbHandler.getLastAddedCode(), prodotto);
                    Intent intent = createIntent(NewOrEditProductActivity.class, thisTavolo);
                    intent.putExtra("COME_FROM_PRODOTTO_RISTO", true);
                    intent.putExtra("Prodotto", prodottoDaCopiare);
                    intent.putExtra("COPIED", copyIdProdotto);
                    startActivity(intent);
                    finish();
                    break;
                }
            }
        });
        if (cassiere.getFlagProdottoCrea()) {
            quickAction.addActionItem(new ActionItem(1, "Aggiungi prodotto", getResources().getDrawable(R.drawable.ic_fab_piu, null)));
        }
        if (cassiere.getFlagProdottoModifica()) {
            quickAction.addActionItem(new ActionItem(2, "Modifica prodotto", getResources().getDrawable(R.drawable.ic_edit_w, null)));
        }
        if (cassiere.getFlagProdottoElimina()) {
            quickAction.addActionItem(new ActionItem(3, "Elimina prodotto", getResources().getDrawable(R.drawable.ic_delete, null)));
        }
        if (cassiere.getFlagProdottoCrea()) {
            quickAction.addActionItem(new ActionItem(7, "Duplica prodotto", getResources().getDrawable(R.drawable.ic_copy, null)));

        }
        if (cassiere.getFlagProdottoModifica()) {
            String msg = "Aggiungi ai preferiti";
            Drawable iconFav = getResources().getDrawable(R.drawable.ic_star_fill48, null);
            if (prodotto.getPreferito()) {
                msg = "Rimuovi dai preferiti";
                iconFav = getResources().getDrawable(R.drawable.ic_star_48, null);
            }
            quickAction.addActionItem(new ActionItem(4, msg, iconFav));
            // Platform visibility is offered only outside Lite, with delivery or kiosk active, and
            // only for products with menu type 0.
            if (!ao.isLite()
                    && (configuration.checkUserWyDelivery(ao) || ao.CheckWyKioskLicenceActivation())
                    && prodotto.getTipoMenu() == 0 ) {
                quickAction.addActionItem(new ActionItem(5, "Visualizzazione piattaforme", getResources().getDrawable(R.drawable.ic_wy_plateform, null)));
            }
        }
        // Stock actions are hidden in Lite. The id 6 item creates a record when none exists.
        // Otherwise it shows the stock adjusted by the quantity of this product currently in sale.
        if (!ao.isLite() && cassiere.getFlagGestioneScorte()) {
            Scorta scorta = dbHandler.getScortaByProduct(prodotto);
            if (scorta == null && cassiere.getFlagCreaScorta()) {
                quickAction.addActionItem(new ActionItem(6, "Crea scorta", getResources().getDrawable(R.drawable.ic_add_anagrafica, null)));
            } else{
                if(scorta != null) {
                    quickAction.addActionItem(new ActionItem(6, "Q.tà scorta (" + scorta.getTmpScorta(dbHandler.getTotaleQtyProductInVendita(prodotto.getId())) + ")", getResources().getDrawable(R.drawable.ic_piumeno, null)));
                }
            }
        }

        quickAction.show(view);
        return false;
    };

    private final View.OnClickListener productsClickHandler = view -> doOneClick((Prodotto) view.getTag());
}
