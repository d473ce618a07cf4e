/*
 * Shows the product catalogue as a sortable, searchable list and is the entry point for creating,
 * editing, duplicating, deleting and bulk-changing products. Every load runs in
 * LoadMovimentiWorker, which reads categories and products through DBHandler and then installs a
 * new AnagraficaProdottoAdapter. Once that load succeeds, it rebuilds the bulk-functions menu. The
 * search text, category id and sort order are shared fields: the header click listener,
 * SearchDialog and the dialog dismiss callbacks change them and then start a new worker. Opening
 * the editor passes the search criteria in the intent and finishes this activity; onCreate reads
 * the same extras, plus PRODOTTO_SEL, to restore the filter and scroll to that product.
 */
package it.obvedor.wycash.activities.anagrafica;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.BasicActivity;
import it.obvedor.wycash.adapters.AnagraficaProdottoAdapter;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.AssociaPluDialog;
import it.obvedor.wycash.dialogs.ChangeForCategoriesDialog;
import it.obvedor.wycash.dialogs.ChangeTallonDialog;
import it.obvedor.wycash.dialogs.ChangeTemaForCategory;
import it.obvedor.wycash.dialogs.EsportaPLUDialog;
import it.obvedor.wycash.dialogs.FlagProductDialog;
import it.obvedor.wycash.dialogs.ListiniDialog;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.dialogs.custom.MultiSelectionCustomDialog;
import it.obvedor.wycash.evalue.ActivityCome;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.OrderProductType;
import it.obvedor.wycash.evalue.WyPlateform;
import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.models.modelli.ModelBilancia;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.productfiltres.GetByCodArtBarcodeOrder;
import it.obvedor.wycash.models.products.productfiltres.ProductFilter;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.utils.TreeNode;
import it.obvedor.wycash.workers.EsportaFilePLUWorker;
import it.obvedor.wycash.workers.SyncProductsPlateFormWorker;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Single screen of the product catalogue; the action items each user sees depend on the cashier
 * permission flags checked in onCreate and loadFunctionProduct.
 */
public class ProductsActivity extends BasicActivity {

    private RecyclerView listView;
    private DBHandler dbHandler;
    private AppCompatTextView txtCodice;
    private AppCompatTextView txtDesc;
    private AppCompatTextView txtCategoria;
    private AppCompatTextView txtAbilitato;
    private AnagraficaProdottoAdapter myCustomAdapter;
    private QuickAction quickAction;
    private QuickAction funzioniQuickAction;
    private int idCategoria;
    private String searchString;
    private OrderProductType orderBy;
    private ModelBilancia modelBilancia;
    private FloatingActionButton fab;
    private FloatingActionButton fabSearch;
    /**
     * Stays -1 when no product should be scrolled to; it is filled from the PRODOTTO_SEL extra and
     * used after each successful load.
     */
    private int idLastProd = -1; //ultimo inserito o modificato

    @Override
    protected void bindView() {
     txtCodice=findViewById(R.id.txtCodice);
     txtDesc=findViewById(R.id.txtDesc);
     txtCategoria=findViewById(R.id.txtCategoria);
     listView=findViewById(R.id.listview);
     // The default order must agree with onCreate, which marks txtCodice as selected and
     // activated, so that a second tap on that header flips it to CODICE_DESC.
     orderBy=OrderProductType.CODICE_ASC;
     txtAbilitato=findViewById(R.id.txtAbilitato);
     fab=findViewById(R.id.fab_listini);
     fabSearch=findViewById(R.id.fab_search);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,R.layout.app_bar_anagrafical);

        setToolBar("Anagrafica prodotti");

        dbHandler=DBHandler.getInstance(this);
        // A missing SEARCHSTRING extra gives null, which is replaced with an empty string further
        // down before any load starts.
        searchString=getIntent().getStringExtra("SEARCHSTRING");
        // Category 0 is the "all categories" value; it matches the extra entry SearchDialog
        // appends to its spinner.
        idCategoria=getIntent().getIntExtra("SEARCHCATEGORY",0);
        idLastProd=getIntent().getIntExtra("PRODOTTO_SEL", -1);
        txtCodice.setSelected(true);
        txtCodice.setActivated(true);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        modelBilancia = configuration.getModelBilancia();

        //permesso di creare un nuovo prodotto
        if(!cassiere.getFlagProdottoCrea())
            fab.hide();
        // In lite mode a new product is allowed only when DBHandler says the lite product limit
        // still allows one more; otherwise the lite message is shown and nothing opens.
        fab.setOnClickListener(view -> {
          if(!ao.isLite() || dbHandler.canCreateProductOverMaxLite())
              goToNewOrEditProduct(null,-1);
          else
            MessageController.generateLiteMessage(this);
        });

        fabSearch.setOnClickListener(view -> new SearchDialog(this).show());

        // Action ids 1, 2 and 3 are the ones the row listener switches on, and each item is added
        // only when the cashier holds the matching edit, delete or create permission.
        ActionItem nextItem = new ActionItem(1, getResources().getString(R.string.edit), getResources().getDrawable(R.drawable.ic_edit_w,null));
        ActionItem prevItem = new ActionItem(2, getResources().getString(R.string.delete), getResources().getDrawable(R.drawable.ic_delete,null));
        ActionItem dupItem = new ActionItem(3, "Duplica", getResources().getDrawable(R.drawable.ic_copy,null));

        quickAction = new QuickAction(this, QuickAction.HORIZONTAL);
        if(cassiere.getFlagProdottoModifica())
            quickAction.addActionItem(nextItem);
        if(cassiere.getFlagProdottoElimina())
            quickAction.addActionItem(prevItem);
        if(cassiere.getFlagProdottoCrea())
            quickAction.addActionItem(dupItem);

        quickAction.setOnActionItemClickListener((source, pos, actionId) -> {
            //here we can filter which action item was clicked with pos or actionId parameter
            final Prodotto itemSelect = myCustomAdapter.getItemSelect();
            // Stays -1 for edit; only the duplicate branch sets it to the source product id.
            int copied = -1;
            switch (actionId) {
                case 1:
                    //quando premi su modifica
                    break;
                case 2:
                    //quando elimini
                    ConfirmDialog confirmDialog = new ConfirmDialog(this,  "Sei sicuro?","Sei sicuro di voler eliminare il prodotto");
                    confirmDialog.setPositiveButton("Si", view -> {
                        // Return codes handled: 0 removes the row from the adapter without
                        // reloading, -2 shows a generic error, and -9 means the product has
                        // movements and cannot be removed. Any other code does nothing visible.
                        int rs=dbHandler.deleteAnagrafica(itemSelect.getId());
                        switch(rs){
                            case 0:
                                MessageController.generateMessage(this, cassiere, DialogType.SUCCESS, getResources().getString(R.string.el_13),null);
                                myCustomAdapter.removeItem(myCustomAdapter.getSelected());
                                break;
                            case -2:
                                MessageController.generateMessage(this, cassiere, DialogType.ERROR, getResources().getString(R.string.generic_error),null);
                                break;
                            case -9:
                                MessageController.generateMessage(this, cassiere, DialogType.WARNING, "Il prodotto risulta movimentato.\nNon è possibile eliminarlo.",null);
                                break;
                            default:
                                break;
                        }
                    });
                    confirmDialog.setNegativeButton("No", null);
                    confirmDialog.show();
                    // Returns here so that a delete never falls through to opening the editor.
                    return;
                case 3:
                    if(!ao.isLite() || dbHandler.canCreateProductOverMaxLite()) {
                        // The original id is saved before the copy is reset. The copy gets the
                        // code from getLastAddedCode and id 0, so the editor receives it as a
                        // product with no id.
                        copied = (int) itemSelect.getId();
                        itemSelect.setCodice(dbHandler.getLastAddedCode());
                        itemSelect.setId(0);
                    }
                    else {
                        MessageController.generateLiteMessage(this);
                        return;
                    }
                break;
                default:
                    return;
            }
            goToNewOrEditProduct(itemSelect,copied);
        });

        // A non-null string is needed because it is passed to every worker and written into the
        // search field.
        if(searchString==null){
            searchString="";
        }

        // The first tap on an unselected header selects it and clicks it again, and that second
        // pass toggles its activated state. For example, if txtDesc was never activated, one tap
        // sets it activated and sorts by DESCRZIONE_ASC, and the next tap sorts by
        // DESCRZIONE_DESC. Other headers lose selection but keep their activated state.
        View.OnClickListener listener= view -> {
            if(!view.isSelected()) {
                txtCodice.setSelected(false);
                txtDesc.setSelected(false);
                txtAbilitato.setSelected(false);
                txtCategoria.setSelected(false);
                view.setSelected(true);
                view.performClick();
            }else{
                view.setActivated(!view.isActivated());
                switch (view.getId()){
                    case R.id.txtAbilitato:
                        orderBy=(view.isActivated())?OrderProductType.ABILITATO_ASC:OrderProductType.ABILITATO_DESC;
                        break;
                    case R.id.txtCategoria:
                        orderBy=(view.isActivated())?OrderProductType.CATEGORIA_ASC:OrderProductType.CATEGORIA_DESC;
                        break;
                    case R.id.txtCodice:
                        orderBy=(view.isActivated())?OrderProductType.CODICE_ASC:OrderProductType.CODICE_DESC;
                        break;
                    case R.id.txtDesc:
                        orderBy=(view.isActivated())?OrderProductType.DESCRZIONE_ASC:OrderProductType.DESCRZIONE_DESC;
                        break;
                }
                // Reloads using the current search text and category, so sorting never clears an
                // active filter.
                new LoadMovimentiWorker(this,searchString,idCategoria,orderBy).execute();
            }
        };

        txtCodice.setOnClickListener(listener);
        txtDesc.setOnClickListener(listener);
        txtAbilitato.setOnClickListener(listener);
        txtCategoria.setOnClickListener(listener);
        new LoadMovimentiWorker(this,searchString,idCategoria,orderBy).execute();
    }

    /**
     * The target id comes from the product when one is given, otherwise from copied when that is
     * positive, and is -1 for a new product. For example, editing id 42 sends PRODOTTO_SEL 42 and
     * COPIED -1. Duplicating 42 sends the copy with id 0, so PRODOTTO_SEL is 0 and COPIED is 42.
     */
    private void goToNewOrEditProduct(Prodotto e,final int copied){
        Intent intent = createIntent(NewOrEditProductActivity.class,thisTavolo);
        intent.putExtra("SEARCHSTRING",searchString);
        intent.putExtra("SEARCHCATEGORY",idCategoria);
        intent.putExtra("SRZ_OBJ_LAST_COME", ActivityCome.NEWPRODUCT);
        int coded=-1;

        if(e!=null)
            coded=(int) e.getId();
        else if(copied>0)
            coded=copied;

        intent.putExtra("PRODOTTO_SEL",coded); //usato per la selezione dell'ultimo prodotto modificato
        intent.putExtra("Prodotto", e);
        intent.putExtra("COPIED", copied);
        startActivity(intent);
        // This activity is closed rather than kept underneath, which is why the search text and
        // category travel in the intent.
        finish();
    }

    /**
     * Quick action delle categorie
     */
    private void loadFunctionProduct(ArrayList<Prodotto> prodotti){
        //Quick action per cambiare categorie e aliquote
        funzioniQuickAction=new QuickAction(this,QuickAction.VERTICAL);

        // A new, empty popup is assigned before this check, so with no products the menu button
        // shows an empty popup instead of one left over from an earlier load.
        if(prodotti==null || prodotti.isEmpty()) //NESSUN PRODOTTO
            return;

        if(cassiere.getFlagProdottoModifica()) {
            // Items 1 and 2 carry an operation code and have no case of their own; the default
            // branch passes that code to ChangeForCategoriesDialog.
            funzioniQuickAction.addActionItem(new ActionItem(1, "Cambia aliquota IVA", getResources().getDrawable(R.drawable.ic_aliquota,null),"MALI"));
            funzioniQuickAction.addActionItem(new ActionItem(2, "Cambia categoria", getResources().getDrawable(R.drawable.ic_raggruppamento,null),"MRAG"));
            if(configuration.isGestioneTallon()) {
                funzioniQuickAction.addActionItem(new ActionItem(7, "Cambia raggruppamento tallons", getResources().getDrawable(R.drawable.ic_invoice,null)));
            }
            funzioniQuickAction.addActionItem(new ActionItem(6, "Modifica parametri prodotto", getResources().getDrawable(R.drawable.ic_settings,null)));
            funzioniQuickAction.addActionItem(new ActionItem(3, "Modifica tema per categoria", getResources().getDrawable(R.drawable.ic_palette_white,null)));

            // Platform sync is offered only outside lite mode, and only when at least one of the
            // two platform licence checks passes.
            if(!ao.isLite() && (configuration.checkUserWyDelivery(ao) || ao.CheckWyKioskLicenceActivation()))
                funzioniQuickAction.addActionItem(new ActionItem(4, "Sincronizza prodotti piattaforme", getResources().getDrawable(R.drawable.ic_wy_plateform,null)));
            // Items 8, 9 and 10 depend on configuration: file export when scale barcodes are
            // enabled, and direct scale export and key mapping only when a scale model exists and
            // reports itself configured.
            if(configuration.isBarcodeCodiciBilancia()) {
                funzioniQuickAction.addActionItem(new ActionItem(8, "Esporta file PLU", getResources().getDrawable(R.drawable.ic_new_invoice, null)));
            }

            //feature per eventuali bilancia configurata
            if(modelBilancia != null && modelBilancia.getModelloBaseBilancia().isConfigured()) {
                funzioniQuickAction.addActionItem(new ActionItem(9, "Esporta PLU su bilancia", getResources().getDrawable(R.drawable.ic_new_invoice, null)));
                funzioniQuickAction.addActionItem(new ActionItem(10, "Associa PLU ai tasti della bilancia", getResources().getDrawable(R.drawable.ic_new_invoice, null)));
            }
        }

        funzioniQuickAction.setOnActionItemClickListener((source, pos, actionId) -> {
            // Looked up by position because the default branch needs the item's operation code,
            // not only its id.
            ActionItem actionItem = source.getActionItem(pos);

            switch (actionId){
                case 3:
                    ChangeTemaForCategory dialog = new ChangeTemaForCategory(this, cassiere);
                    dialog.setOnDismissListener(dialogInterface -> new LoadMovimentiWorker(this,searchString,idCategoria,orderBy).execute());
                    dialog.show();
                    break;
                case 4:{
                    String[] plateFormToShow = configuration.getPlateFormToShow(ao);
                    // Sync is refused before any dialog opens if no platform is available or no
                    // platform price list id is set; 0 means no price list.
                    if(plateFormToShow.length==0){
                        MessageController.generateMessage(this, cassiere, DialogType.ERROR, "Errata Configurazione piattaforme", "Nessuna piattaforma configurata!",null);
                        break;
                    }else if(configuration.getIdListinoPiattaforme()==0){
                        MessageController.generateMessage(this, cassiere, DialogType.ERROR, "Errata Configurazione piattaforme", "E' necessario configurare un Listino piattaforme da Generale",null);
                        break;
                    }
                    final MultiSelectionCustomDialog piattaforme=new MultiSelectionCustomDialog(this, "Sincronizzazione prodotti ", "Proseguendo,i prodotti e le categorie abilitate saranno trasferite alla piattaforma cloud selezionate.\n Proseguire ?",  plateFormToShow, true);
                    piattaforme.setConfirm("Conferma", view -> {
                        HashMap<Integer, Integer> itemsSelected=piattaforme.getItemsSelected();
                        int selezionato=0;
                        if(itemsSelected!=null && !itemsSelected.isEmpty()){
                            // When both licences pass, position 0 of the dialog is delivery and
                            // position 1 is kiosk, and the two values are added. Otherwise only
                            // one platform was listed: it picks WYDELIVER if position 0 is ticked
                            // and delivery is licensed, and WYKIOSK in any other case.
                            if(configuration.checkUserWyDelivery(ao) && ao.CheckWyKioskLicenceActivation()) {
                                selezionato = (itemsSelected.get(0) == 1 ? WyPlateform.WYDELIVER.getVal() : 0);
                                selezionato += (itemsSelected.get(1) == 1 ? WyPlateform.WYKIOSK.getVal() : 0);
                            }else{
                                selezionato = ((itemsSelected.get(0) == 1 && configuration.checkUserWyDelivery(ao)) ? WyPlateform.WYDELIVER : WyPlateform.WYKIOSK).getVal();
                            }

                            // The worker is started only with a positive total, so a confirm with
                            // nothing ticked in the two-platform case does nothing.
                            if(selezionato>0)
                                new SyncProductsPlateFormWorker(this, dbHandler, new Integer[]{selezionato}).execute();
                        }
                    });
                    piattaforme.show();
                    break;
                }
                case 9: {
                    EsportaPLUDialog esportaPLU = new EsportaPLUDialog(this, cassiere, configuration);
                    esportaPLU.show();
                    break;
                }
                case 10:{
                    AssociaPluDialog dialogAssPLU = new AssociaPluDialog(this);
                    dialogAssPLU.show();
                    break;
                }
                case 6: {
                    final FlagProductDialog flagProductDialog=new FlagProductDialog(this,cassiere);
                    flagProductDialog.setOnDismissListener(dialogInterface -> {
                        // Reloads only when the dialog reports a change, so that closing it
                        // without edits does not refetch the list.
                        if(flagProductDialog.isUpdated()) {
                            new LoadMovimentiWorker(this, searchString, idCategoria, orderBy).execute();
                        }
                    });
                    flagProductDialog.show();
                    break;
                }
                case 7: {
                    ChangeTallonDialog changeTallonDialog= new ChangeTallonDialog(this, cassiere);
                    changeTallonDialog.setOnDismissListener(dialog1 -> {
                        if(changeTallonDialog.isModified()) {
                            new LoadMovimentiWorker(this, searchString, idCategoria, orderBy).execute();
                        }
                    });
                    changeTallonDialog.show();
                    break;
                }
                case 8:{
                    ConfirmDialog confirmDialog = new ConfirmDialog(this);
                    confirmDialog.setTitle("Esportazione file plu");
                    confirmDialog.setSubtitle("Esportare file PLU per il tipo di bilancia HELMAC?");
                    confirmDialog.setPositiveButton("Si, prosegui", view ->{
                        ListiniDialog listiniDialog= new ListiniDialog(this, true);
                        // The export starts whenever the price list dialog is dismissed, using
                        // whatever listino id it holds at that point.
                        listiniDialog.setOnDismissListener(dialog1 -> new EsportaFilePLUWorker(this, ao, listiniDialog.getIdListino()).execute());
                        listiniDialog.show();
                    });
                    confirmDialog.setNegativeButton("Annulla",null);
                    confirmDialog.show();
                    break;
                }
                default:
                    // Only items 1 and 2 carry an operation code, so this guard catches any other
                    // id that reaches the default branch.
                    if(actionItem.getOperation()==null) {
                        MessageController.generateMessage(this, cassiere, DialogType.ERROR, "Errore durante recupero operazione", null);
                        break;
                    }

                    ChangeForCategoriesDialog changeForCategoriesDialog = new ChangeForCategoriesDialog(this, actionItem.getOperation(), cassiere);
                    changeForCategoriesDialog.setOnDismissListener(dialogInterface -> new LoadMovimentiWorker(this,searchString,idCategoria,orderBy).execute());
                    changeForCategoriesDialog.show();
                break;
            }
        });
    }

    /**
     * The search text, category and order are copied when the worker is built, so later changes to
     * the activity fields do not affect a load that is already running.
     */
    private class LoadMovimentiWorker extends AsyncTask<Void,Boolean,Boolean> {
        private ArrayList<Prodotto> listAdapater;
        private TreeNode<Categoria> alberoCat;
        private final Context mContext;
        private final String txtToSearch;
        private final int idCategoria;
        private final OrderProductType OrderBy;
        private CustomProgressDialog pd;

        public LoadMovimentiWorker(Context mContext,String txtToSearch,int idCategoria,OrderProductType orderBy){
            this.mContext=mContext;
            this.txtToSearch=txtToSearch;
            this.idCategoria=idCategoria;
            this.OrderBy = orderBy;
        }

        @Override
        protected void onPreExecute() {
            pd=new CustomProgressDialog(mContext);
            pd.setTitle(getResources().getString(R.string.waiting));
            pd.setMessage(getResources().getString(R.string.load));
            pd.show();
        }


        @Override
        protected Boolean doInBackground(Void... voids) {
            // Categories are read as a tree so the adapter can show each product's category; the
            // products use the stored filter with the ANCHE_TABACCHI search type.
            alberoCat=dbHandler.getCategorie("");
            listAdapater = dbHandler.getProducts(new GetByCodArtBarcodeOrder(txtToSearch, idCategoria, OrderBy, false, ProductFilter.SearchTipo.ANCHE_TABACCHI, false));
            // A null product list makes onPostExecute leave the current adapter and functions menu
            // unchanged.
            return listAdapater != null;
        }


        @Override
        protected void onPostExecute(Boolean aBoolean) {

            try {
                if (aBoolean) {
                    // A new adapter is built for every load, and its row callback anchors the
                    // edit, delete and duplicate popup on the tapped row.
                    myCustomAdapter = new AnagraficaProdottoAdapter(mContext, listAdapater, alberoCat, v -> {
                        quickAction.show(v);
                    });

                    listView.setAdapter(myCustomAdapter);
                    // Scrolls to the position that selectById returns for the last created or
                    // edited product, and only when such an id was passed in.
                    if(idLastProd!=-1)
                        listView.scrollToPosition(myCustomAdapter.selectById(idLastProd));

                    // Rebuilt from the newly loaded list, so the functions menu always reflects
                    // the latest load.
                    loadFunctionProduct(listAdapater);
                }

                // The progress dialog is closed whether the load returned data or not.
                if (pd != null && pd.isShowing())
                    pd.cancel();
            }catch(Exception e){

                DebugLogger.getInstance().writeException(e);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.anagrafica, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_funzioni) {
            // Null until the first successful load, so a tap before then is consumed without doing
            // anything.
            if (funzioniQuickAction == null)
                return true;
            funzioniQuickAction.show(findViewById(R.id.action_funzioni));
            funzioniQuickAction.setAnimStyle(QuickAction.ANIM_AUTO);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Inner dialog that writes the activity's searchString and idCategoria directly, so the
     * criteria it sets stay in force for later sorting and reloads.
     */
    private class SearchDialog extends BasicDialog {
        private ImageButton searchAnnulla;
        private ImageButton searchSeleziona;
        private AppCompatEditText productToSearch;
        private AppCompatSpinner spinnerCategorie;
        private ArrayList<TreeNode<Categoria>> categorie;

        public SearchDialog(Context mContext){
            super(mContext);
        }

        @Override
        protected void bindView() {
            searchAnnulla=findViewById(R.id.searchAnnulla);
            searchSeleziona=findViewById(R.id.searchSeleziona);
            productToSearch=findViewById(R.id.productToSearch);
            spinnerCategorie=findViewById(R.id.spinnerCategorie);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState, R.layout.dialog_search_anaprod);

            View.OnClickListener onClickListener=view -> {
                switch(view.getId()){
                    case R.id.searchSeleziona:
                        dismiss();
                        // The spinner position indexes directly into categorie, which relies on
                        // the spinner list being built from that same list in the same order.
                        idCategoria=categorie.get(spinnerCategorie.getSelectedItemPosition()).getValue().getId();
                        searchString=productToSearch.getText().toString();
                        new LoadMovimentiWorker(getMContext(),searchString,idCategoria,orderBy).execute();
                        break;
                    case R.id.searchAnnulla:
                        dismiss();
                        // Cancel clears both the text and the category filter and reloads the full
                        // list; it does more than just close the dialog.
                        searchString=""; //azzero la stringa cercata;
                        idCategoria=0;
                        new LoadMovimentiWorker(getMContext(),searchString,idCategoria, orderBy).execute();
                        break;
                }
            };

            searchSeleziona.setOnClickListener(onClickListener);
            searchAnnulla.setOnClickListener(onClickListener);

            // The tree is flattened into a list; the entry appended next, with id 0, stands for
            // every category.
            categorie=dbHandler.getCategorie().toTreeList();

            ArrayList<String> lista=new ArrayList<>();
            int selezionato=0;
            int index=0;

            // Because this entry is added last, its spinner index equals the number of real
            // categories. For example, with three categories and idCategoria 0, selezionato
            // becomes 3.
            categorie.add(new TreeNode<>(new Categoria(0, "Tutte le categorie"),null));
            for(TreeNode<Categoria> ric: categorie){
                // Each spinner label is the full path of category descriptions from
                // getPathAsString, which lets nested categories be told apart.
                lista.add(ric.getPathAsString(Categoria::getDescrizione));
                if(ric.getValue().getId()==idCategoria){
                    selezionato=index;
                }
                index++;
            }

            spinnerCategorie.setAdapter(new ArrayAdapter<>(getMContext(),R.layout.item_spinner,lista));
            spinnerCategorie.setSelection(selezionato);

            // Enter does the same as the confirm button. It returns false, so the key event is not
            // marked as consumed.
            productToSearch.setOnKeyListener((v, keyCode, event) -> {
                if(event.getAction()== KeyEvent.ACTION_DOWN){
                    if(keyCode==KeyEvent.KEYCODE_ENTER){
                        idCategoria=categorie.get(spinnerCategorie.getSelectedItemPosition()).getValue().getId();
                        dismiss();
                        searchString=productToSearch.getText().toString();
                        new LoadMovimentiWorker(getMContext(),searchString,idCategoria,orderBy).execute();
                    }
                }
                return false;
            });
            productToSearch.setText(searchString);
            // The cursor goes to the trimmed length. For example, "abc " places it at 3, before
            // the trailing space.
            productToSearch.setSelection(productToSearch.getText().toString().trim().length());
        }
    }
}
