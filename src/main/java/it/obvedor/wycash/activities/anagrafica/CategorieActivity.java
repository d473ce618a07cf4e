/*
 * Shows the category tree in a vertical RecyclerView and lets the cashier create, edit, delete,
 * move, reorder and recolour categories, with each menu item gated by the cashier's permission
 * flags and by ao.isPro(). The create, edit, sub-category, move, reset-ordering and
 * successful-delete paths all run LoadMovimentiWorker again. That worker rebuilds the whole tree
 * from DBHandler in the background, replaces the adapter and, when given a category, tries to
 * select it and scroll to it. A row click goes through the handler field, which picks one of two
 * QuickAction menus. Both menus send their choices to one listener keyed by action id. The worker
 * replaces the alberoCat and myCustomAdapter fields, and the menus read them later.
 */
package it.obvedor.wycash.activities.anagrafica;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.BasicActivity;
import it.obvedor.wycash.adapters.CategorieAdapter;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.ChangeColourToCategoriesByCategoriesDialog;
import it.obvedor.wycash.dialogs.ChangeForCategoriesDialog;
import it.obvedor.wycash.dialogs.PulsantiProdottiOrdinamentoDialog;
import it.obvedor.wycash.dialogs.anagrafica.NewOrEditCategorieDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomOperationDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.ItemView;
import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.utils.TreeNode;

import java.util.ArrayList;

public class CategorieActivity extends BasicActivity {

    //Dichiarazione variabili per funzionalita' activity
    private RecyclerView listView;
    private FloatingActionButton fab;
    /**
     * Assigned from the worker's background thread in doInBackground. It is read on the UI thread
     * in onPostExecute and by the options-menu colour action, which checks whether it is empty.
     */
    private TreeNode<Categoria> alberoCat;
    private DBHandler dbHandler;
    /**
     * A new adapter is built on each successful load. The quick action listeners ask it for the
     * selected node and item when a click arrives, so they always see the latest load.
     */
    private CategorieAdapter myCustomAdapter;

    //Dichiarazione variabili per le quick action
    private QuickAction quickAction,quickActionWithReorder;

    // Ordinamento prodotti di tipo 2 su categoria foglia: mostra anche l'azione di riordino
    private final View.OnClickListener handler = v -> {
        // Every CategorieAdapter gets this as its row click listener. The selected node is read at
        // click time, so the menu is chosen for the row that was just tapped.
        TreeNode<Categoria> nodoSelected = myCustomAdapter.getNodoSelected();
        if(nodoSelected.getValue().getOrdimamentoProdotti() == 2
           && !nodoSelected.hasChildren()) {
            quickActionWithReorder.show(v);
            quickActionWithReorder.setAnimStyle(QuickAction.ANIM_GROW_FROM_RIGHT);
        }else{
            quickAction.show(v);
            quickAction.setAnimStyle(QuickAction.ANIM_GROW_FROM_RIGHT);
        }
    };



    /**
     * onCreate uses fab and listView as soon as super.onCreate returns, so both must be bound by
     * then.
     */
    @Override
    protected void bindView() {
        //Associazione parte grafica
        listView = findViewById(R.id.listview);
        fab = findViewById(R.id.fab_add_categorie);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,R.layout.activity_categorie);
        setToolBar(getResources().getString(R.string.mcl29));

        //Se non viene abilitata la creazione di nuovi raggruppamenti
        if(!cassiere.getFlagRaggruppamentoCrea())
            fab.hide();

        //Eventi click per i pulsanti
        fab.setOnClickListener(v -> {
            NewOrEditCategorieDialog newOrEditCategorieDialog = new NewOrEditCategorieDialog(cassiere);
            // The reload runs on any dismissal, whether or not a category was saved, and passes no
            // category to reselect.
            newOrEditCategorieDialog.setOnDismissListener(d -> new LoadMovimentiWorker(CategorieActivity.this).execute());
            newOrEditCategorieDialog.show(getSupportFragmentManager());
        });

        dbHandler = DBHandler.getInstance(this);

        //Creazioni etichette bottoni della finestra modale
        ActionItem ediAction = new ActionItem(1,getResources().getString(R.string.edit),getResources().getDrawable(R.drawable.ic_edit_w,null));
        // The ids 1 to 5 given here are the actionId values the shared listener below switches on.
        // Changing an id means changing its case too.
        ActionItem delAction = new ActionItem(2,getResources().getString(R.string.delete),getResources().getDrawable(R.drawable.ic_delete,null));
        ActionItem ordinamentoProdottiAction = new ActionItem(3,"Ordinamento prodotti",getResources().getDrawable(R.drawable.ic_sort_edit,null));
        ActionItem newCategoriaAction = new ActionItem(4,"Aggiungi sottocategoria",getResources().getDrawable(R.drawable.ic_add_anagrafica,null));
        ActionItem moveCategoryAction = new ActionItem(5,"Sposta categoria",getResources().getDrawable(R.drawable.ic_move,null));

        //setup della listview verticale
        listView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL)); // Drawing dividers
        listView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        // create quick action
        quickAction = new QuickAction(this, QuickAction.GRID_SMALL);
        // The second menu differs only in that it also gets the product-ordering item (id 3). The
        // row handler shows it only for leaf categories with product ordering type 2.
        quickActionWithReorder = new QuickAction(this, QuickAction.GRID_SMALL);
        // Edit and delete are added only when the cashier has the matching flag. A non-pro cashier
        // with neither flag therefore gets a plain menu with no items.
        if(cassiere.getGetFlagRaggruppamentoModifica()) {
            quickAction.addActionItem(ediAction);
            quickActionWithReorder.addActionItem(ediAction);
        }

        if(cassiere.getFlagRaggruppamentoElimina()) {
            quickAction.addActionItem(delAction);
            quickActionWithReorder.addActionItem(delAction);
        }

        // The ordering item is added with no permission check.
        quickActionWithReorder.addActionItem(ordinamentoProdottiAction);

        // Move is offered to every pro user. Adding a sub-category also needs the create flag.
        if(ao.isPro()){
            if(cassiere.getFlagRaggruppamentoCrea()) {
                quickAction.addActionItem(newCategoriaAction);
                quickActionWithReorder.addActionItem(newCategoriaAction);
            }
            quickAction.addActionItem(moveCategoryAction);
            quickActionWithReorder.addActionItem(moveCategoryAction);
        }

        //setup the action item click listener
        QuickAction.OnActionItemClickListener handler = (quickAction, pos, actionId) -> {
            // The selection is read when the item is clicked, not when the menu was built.
            Categoria itemSelected = myCustomAdapter.getItemSelected();
            switch (actionId) {
                case 1:
                    // The selected node's parent category is passed as the current parent. After
                    // dismissal the list reloads and tries to reselect the edited category.
                    NewOrEditCategorieDialog newOrEditCategorieDialog = new NewOrEditCategorieDialog(itemSelected,cassiere, myCustomAdapter.getNodoSelected().getParent().getValue());
                    newOrEditCategorieDialog.setOnDismissListener(d-> new LoadMovimentiWorker(CategorieActivity.this,itemSelected).execute());
                    newOrEditCategorieDialog.show(getSupportFragmentManager());
                    break;
                case 2:
                    ConfirmDialog confirmDel = new ConfirmDialog(this);
                    confirmDel.setTitle("Attenzione");
                    confirmDel.setSubtitle("Eliminare la categoria selezionata ?");
                    confirmDel.setPositiveButton("Si, elimina", view -> {
                        // Deletion is refused while products reference the category (type "RAG")
                        // or while it has sub-categories. Only when both checks pass does
                        // deleteRaggruppamento run.
                        if(dbHandler.checkEsistenzaProdottibyObj("RAG",itemSelected.getId())){
                            MessageController.generateMessage(CategorieActivity.this,cassiere, DialogType.ERROR,"La categoria risulta associata ad uno o più prodotti.\nNon è possibile eliminarla.",null);
                        } else if (dbHandler.checkEsistenzaSottoCategoriebyCat(itemSelected.getId())) {
                            MessageController.generateMessage(CategorieActivity.this,cassiere, DialogType.ERROR,"Risultano delle sottocategorie configurate.\nNon è possibile eliminarla,",null);
                        }else {
                            int risCode = dbHandler.deleteRaggruppamento(itemSelected.getId());
                            // Code 0 reloads only after the success message is closed, through the
                            // message callback. Codes -6 and -2 show a warning or an error. Any
                            // other code leaves the dialog closed with no message and no reload.
                            switch (risCode) {
                                case 0:
                                    MessageController.generateMessage(CategorieActivity.this,cassiere,DialogType.SUCCESS,
                                            getResources().getString(R.string.el_31),
                                            v -> new LoadMovimentiWorker(CategorieActivity.this,itemSelected).execute());
                                    break;
                                case -6:
                                    MessageController.generateMessage(CategorieActivity.this,cassiere,DialogType.WARNING,getResources().getString(R.string.el_32),null);
                                    break;
                                case -2:
                                    MessageController.generateMessage(CategorieActivity.this,cassiere,DialogType.ERROR,getResources().getString(R.string.generic_error),null);
                                    break;
                            }
                        }
                    });
                    confirmDel.setNegativeButton("Annulla",null);
                    confirmDel.show();
                    break;
                case 3:
                    // The ordering dialog is opened for the selected category id. Nothing reloads
                    // afterwards.
                    PulsantiProdottiOrdinamentoDialog pulsantiProdottiOrdinamentoDialog = new PulsantiProdottiOrdinamentoDialog(this, itemSelected.getId());
                    pulsantiProdottiOrdinamentoDialog.show();
                    break;
                case 4:
                    // Here the selected category is passed as the second constructor argument
                    // rather than as the edited item. The reload afterwards tries to reselect the
                    // selected category.
                    NewOrEditCategorieDialog newOrEditCategorieDialogtmp = new NewOrEditCategorieDialog(cassiere,itemSelected);
                    newOrEditCategorieDialogtmp.setOnDismissListener(d-> new LoadMovimentiWorker(CategorieActivity.this,itemSelected).execute());
                    newOrEditCategorieDialogtmp.show(getSupportFragmentManager());
                    break;
                case 5:
                    changeCategoryPadreDialog(itemSelected);
                    break;
            }
        };

        // Both menus share one listener, so ids must mean the same action in each menu.
        quickAction.setOnActionItemClickListener(handler);
        quickActionWithReorder.setOnActionItemClickListener(handler);
        //generazione listview
        new LoadMovimentiWorker(this).execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.anagrafica, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the functions entry is handled here. Every other menu item goes to the superclass.
        if(item.getItemId() != R.id.action_funzioni)
            return super.onOptionsItemSelected(item);

        // A new vertical QuickAction is built on each tap, so the flag checks below use the
        // cashier's current flags.
        QuickAction quickAction = new QuickAction(CategorieActivity.this, QuickAction.VERTICAL);
        // The fourth argument is an operation code stored on the item. Only item 3's code is read,
        // and it is passed to ChangeForCategoriesDialog.
        quickAction.addActionItem(new ActionItem(1,"Reimposta ordinamento categorie",getResources().getDrawable(R.drawable.ic_sort_desc,null),"ROC"));
        quickAction.addActionItem(new ActionItem(2,"Cambia colore alle categorie",getResources().getDrawable(R.drawable.ic_palette_white,null),"CCC"));
        if(cassiere.getFlagProdottoModifica())
            quickAction.addActionItem(new ActionItem(3,"Cambia categoria prodotto",getResources().getDrawable(R.drawable.ic_raggruppamento,null),"MRAG"));
        quickAction.show(findViewById(R.id.action_funzioni));
        quickAction.setAnimStyle(QuickAction.ANIM_AUTO);
        quickAction.setOnActionItemClickListener((source, pos, actionId) -> {
            // The item is looked up by position so that its operation code can be read in case 3.
            ActionItem actionItem = source.getActionItem(pos);
            switch (actionId) {
                case 1:
                    ConfirmDialog confirmDel = new ConfirmDialog(CategorieActivity.this);
                    confirmDel.setTitle("Reimposta ordinamento categorie");
                    confirmDel.setSubtitle("Reimpostare l'ordinamento di tutte le categorie ?");
                    confirmDel.setPositiveButton("Si, reimposta", view -> {
                        // All category ordering is reset, then the list reloads with no selection.
                        dbHandler.resetOrdinamentoRaggruppamenti();
                        new LoadMovimentiWorker(CategorieActivity.this).execute();
                    });
                    confirmDel.setNegativeButton("Annulla",null);
                    confirmDel.show();
                    break;
                case 2:
                    // When the last load found no categories, a warning replaces the colour
                    // dialog.
                    if(alberoCat.isEmpty())
                        MessageController.generateMessage(CategorieActivity.this,cassiere, DialogType.WARNING,"Nessuna categoria esistente",null);
                    else{
                        ChangeColourToCategoriesByCategoriesDialog changeColourToCategoriesDialog = new ChangeColourToCategoriesByCategoriesDialog(CategorieActivity.this,cassiere);
                        changeColourToCategoriesDialog.show();
                    }
                    break;
                case 3:
                    // A null operation code shows an error instead of opening the dialog.
                    if(actionItem.getOperation() == null)
                        MessageController.generateMessage(CategorieActivity.this,cassiere, DialogType.ERROR,"Errore durante recupero operazione",null);
                    else {
                        ChangeForCategoriesDialog changeForCategoriesDialog = new ChangeForCategoriesDialog(CategorieActivity.this, actionItem.getOperation(), cassiere);
                        changeForCategoriesDialog.show();
                    }
                    break;
             }

        });

        return true;
    }

    /**
     * Builds a spinner of destination parents from the tree returned by getCategorieWithoutSelect
     * for this category's id. Entry 0 is "Nessuna", and entry p (p > 0) is node p-1 of that tree's
     * flattened order. This relies on toTreeList and getValueAtPosition using the same order.
     */
    private void changeCategoryPadreDialog(Categoria categoria){
        CustomOperationDialog customDialog = new CustomOperationDialog(this,"Sposta categoria : " + categoria.getDescrizione(),"Seleziona la categoria di destinazione");
        final AppCompatSpinner spinner = new AppCompatSpinner(this);
        TreeNode<Categoria> tmp = dbHandler.getCategorieWithoutSelect(categoria.getId());
        ArrayList<String> listStr = new ArrayList<>();
        listStr.add("Nessuna");
        // selected stays 0 when no node matches the current parent id, so a root category opens
        // with "Nessuna" chosen.
        int selected = 0;
        int pos = 0;
        for(TreeNode<Categoria> cat : tmp.toTreeList()) {
            listStr.add(cat.getPathAsString(Categoria::getDescrizione));
            pos++;
            // pos counts entries after "Nessuna". If the current parent is the third node listed,
            // pos is 3 and spinner entry 3 shows it.
            if(cat.getValue().getId() == categoria.getIdPadre()) {
                selected = pos;
            }
        }
        customDialog.addView(new ItemView(spinner));

        customDialog.setPositiveButton("Conferma", l -> {
            // La posizione 0 ("Nessuna") sposta la categoria alla radice
            if (spinner.getSelectedItemPosition() > 0) {
                // For example, spinner position 2 takes getValueAtPosition(1), the second node in
                // the flattened tree.
                categoria.setIdPadre(tmp.getValueAtPosition(spinner.getSelectedItemPosition() - 1).getId());
            } else {
                categoria.setIdPadre(0);
            }

            // Every code reloads the list with this category selected. -9 also warns that a
            // category with the same name already exists. Any other code shows a generic error.
            int risCode = dbHandler.newOrUpdateCategoria(categoria);

            switch (risCode) {
                case 0:
                    new LoadMovimentiWorker(this,categoria).execute();
                    break;
                case -9:
                    MessageController.generateMessage(CategorieActivity.this,cassiere, DialogType.WARNING,"Non è possibile completare l'operazione," +
                            "perché è già presente una categoria con lo stesso nome!");
                    new LoadMovimentiWorker(this,categoria).execute();
                    break;
                default:
                    MessageController.generateMessage(CategorieActivity.this,cassiere, DialogType.ERROR,getResources().getString(R.string.el_37));
                    new LoadMovimentiWorker(this,categoria).execute();
                    break;
            }
        });

        // Lambdas can only capture effectively final variables, and selected is reassigned in the
        // loop, so it is copied here.
        int finalSelected = selected;
        customDialog.setOnShowListener(dialog -> {
            // The adapter and the initial selection are applied when the dialog is shown, once the
            // spinner is part of its view.
            spinner.setAdapter(new ArrayAdapter<>(this, R.layout.item_spinner, listStr));
            spinner.setSelection(finalSelected);
        });
        customDialog.show();
    }

    //ASYNC TASK PER CARICAMENTO CATEGORIE
    private class LoadMovimentiWorker extends AsyncTask<Void, Boolean, Boolean> {
        private CustomProgressDialog pd;
        private final Context mContext;
        /**
         * The category to reselect after loading. The one-argument constructor passes null.
         */
        private final Categoria lastCatSel;


        public LoadMovimentiWorker(Context context) {
            this(context,null);
        }

        public LoadMovimentiWorker(Context context,Categoria lastCatSel) {
            mContext = context;
            this.lastCatSel = lastCatSel;
        }


        @Override
        protected void onPreExecute() {
            //Opening progress Dialog
            pd = new CustomProgressDialog(mContext);
            // The progress dialog is created and shown on the UI thread before the background
            // query starts.
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.load);
            pd.show();
        }


        @Override
        protected Boolean doInBackground(Void... params) {
            // alberoCat is replaced before the UI thread uses it in onPostExecute.
            alberoCat = dbHandler.getCategorie();
            // An empty tree returns false, which shows a popup message and removes any existing
            // adapter.
            return !alberoCat.isEmpty();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if (pd != null && pd.isShowing()) {
                    // The progress dialog is closed first, so it goes away even when building the
                    // adapter fails.
                    pd.cancel();
                }
                if (result) {
                    // A new adapter over the freshly loaded tree, with the shared row click
                    // listener.
                    myCustomAdapter = new CategorieAdapter(mContext, dbHandler, alberoCat, handler);
                    listView.setAdapter(myCustomAdapter);
                    // setSelected returns the row of lastCatSel. The list scrolls only when that
                    // row is zero or more.
                    int pos = myCustomAdapter.setSelected(lastCatSel);
                    if(pos >= 0){
                        listView.scrollToPosition(pos);
                    }
                }else {
                    listView.setAdapter(null);
                    MessageController.genereatePopupMessage(mContext,"Nessuna categoria trovata");
                }
            }catch (Exception el){
                // Any exception while updating the views is logged rather than passed on, so the
                // activity stays open.
                DebugLogger.getInstance().writeException(el);
            }
        }

    }


}
