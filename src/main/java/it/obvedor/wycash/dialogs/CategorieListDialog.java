/*
 * Shows the category tree from the database as a list, lets the user confirm a category that has
 * no subcategories, and offers management actions from a popup menu opened by a long press on a
 * row. The cashier and the starting selection arrive through the arguments bundle and are read
 * back in instaceDialog. onCreateView builds two popup menus from the cashier's permission flags
 * and the pro activation, wires the buttons, and queues the first load. LoadMovimentiWorker reads
 * the whole tree off the UI thread and replaces the adapter. Every action that changes data ends
 * by running that worker again, passing the category that should be reselected after the reload.
 */
package it.obvedor.wycash.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.adapters.CategorieAdapter;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.anagrafica.NewOrEditCategorieDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomOperationDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.dialogs.custom.DialogFragmentCustom;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.ItemView;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.utils.MessageException;
import it.obvedor.wycash.utils.TreeNode;

import java.util.ArrayList;
import java.util.List;

public class CategorieListDialog extends DialogFragmentCustom {

    public static final String TAG="dialog_categoria";
    private DBHandler dbHandler;
    /**
     * Starts as the category passed to instance and is replaced only when Confirm passes its
     * checks, so after Close getSelected returns the starting value.
     */
    private Categoria selected;
    private Cassiere cassiere;
    /**
     * Written by LoadMovimentiWorker on its background thread and read back in onPostExecute to
     * build the adapter.
     */
    private TreeNode<Categoria> alberoCat;
    /**
     * Null until the first load finishes, and replaced by a new adapter on every reload; it also
     * tracks which row was last long-pressed.
     */
    private CategorieAdapter myCustomAdapter;
    private RecyclerView listView;
    private ImageButton btAdd,btClose,btConferma;
    /**
     * Both menus share one item listener; the long-press handler picks quickActionWithReorder only
     * for leaf categories with custom product ordering.
     */
    private QuickAction quickAction;
    private QuickAction quickActionWithReorder;
    private ActivationObject ao;

    /**
     * Not public, so callers go through instance, which sets the arguments bundle.
     */
    protected CategorieListDialog() {
    }

    /**
     * Both values are stored as Serializable under the keys "selected" and "cassiere", which
     * instaceDialog reads back.
     */
    public static CategorieListDialog instance(Cassiere cassiere, Categoria selected) {

        Bundle bundle = new Bundle();
        bundle.putSerializable("selected", selected);
        bundle.putSerializable("cassiere",cassiere);
        CategorieListDialog dialog = new CategorieListDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected void instaceDialog() {
        // If an argument cannot be read, or the database or activation object cannot be obtained,
        // the error is logged and the dialog dismisses itself.
        try {
            selected = (Categoria) getArguments().getSerializable("selected");
            cassiere = (Cassiere) getArguments().getSerializable("cassiere");
            dbHandler = DBHandler.getInstance(getContext());
            ao = WycashApplication.getAo(getContext());

        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(getContext()).writeLog("ERRORE CARICAMENTO - " + e.getMessage());
            dismiss();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState, R.layout.dialog_categorie_list);

        // The ids 1 to 5 given to these items are the actionId values that the shared item
        // listener switches on.
        ActionItem editItem = new ActionItem(1, getResources().getString(R.string.edit), getResources().getDrawable(R.drawable.ic_edit_w, null));
        ActionItem deleteItem = new ActionItem(2, getResources().getString(R.string.delete), getResources().getDrawable(R.drawable.ic_delete, null));
        ActionItem orderProducts = new ActionItem(3, "Ordinamento prodotti", getResources().getDrawable(R.drawable.ic_sort_edit, null));
        ActionItem addSottocategoria = new ActionItem(4, "Aggiungi sottocategoria", getResources().getDrawable(R.drawable.ic_add_anagrafica, null));
        ActionItem moveCategorieInAnotherCategorie = new ActionItem(5, "Cambia categoria padre", getResources().getDrawable(R.drawable.ic_move, null));
        quickAction=new QuickAction(getContext(), QuickAction.GRID_SMALL);
        quickActionWithReorder=new QuickAction(getContext(), QuickAction.GRID_SMALL);
        // Edit and delete join both menus only with the matching permission, while product
        // ordering joins only the reorder menu and needs no permission.
        if(cassiere.getGetFlagRaggruppamentoModifica()) {
            quickAction.addActionItem(editItem);
            quickActionWithReorder.addActionItem(editItem);
        }

        if(cassiere.getFlagRaggruppamentoElimina()) {
            quickActionWithReorder.addActionItem(deleteItem);
            quickAction.addActionItem(deleteItem);
        }

        quickActionWithReorder.addActionItem(orderProducts);

        // The subcategory and reparent items exist only on a pro activation, and adding a
        // subcategory also needs the create permission.
        if(ao.isPro()) {
            if (cassiere.getFlagRaggruppamentoCrea()) {
                quickAction.addActionItem(addSottocategoria);
                quickActionWithReorder.addActionItem(addSottocategoria);
            }
            quickActionWithReorder.addActionItem(moveCategorieInAnotherCategorie);
            quickAction.addActionItem(moveCategorieInAnotherCategorie);
        }

        // Only Close, and Confirm after its checks pass, reach the dismiss at the end; Add and any
        // other id return early, so the dialog stays open.
        View.OnClickListener handler = view1 -> {
            switch (view1.getId()) {

                case R.id.btAdd:
                    NewOrEditCategorieDialog dialogNew = new NewOrEditCategorieDialog(cassiere);
                    // Once the new-category dialog closes, the tree is reloaded and the current
                    // selection is restored.
                    dialogNew.setOnDismissListener(dialog -> new LoadMovimentiWorker(getContext(),selected).execute());
                    dialogNew.show(getChildFragmentManager());
                    return;

                case R.id.btClose:
                    break;

                case R.id.btConferma:
                    try {

                        // Before the first load has finished there is no adapter, so Confirm does
                        // nothing.
                        if(myCustomAdapter==null)
                            return;

                        // A category with subcategories cannot be confirmed; the warning is shown
                        // and the dialog stays open.
                        if(myCustomAdapter.getNodoSelected().hasChildren())
                            throw new MessageException("La categoria selezionata ha delle sottocategorie.\nSelezionare una categoria senza sottocategorie per continuare.", DialogType.WARNING);

                        selected=myCustomAdapter.getItemSelected();

                    }catch (MessageException e){
                        MessageController.generateMessage(getContext(),e.getDialogType(),e.getMessage());
                        return;
                    }
                    break;

                default:
                    return;
            }

            dismiss();

        };

        // Without the create permission the add button is hidden, though its listener is still
        // attached.
        if(!cassiere.getFlagRaggruppamentoCrea())
            btAdd.setVisibility(View.GONE);

        btAdd.setOnClickListener(handler);
        btConferma.setOnClickListener(handler);
        btClose.setOnClickListener(handler);

        // The target is the adapter's current item, which is the row that was long-pressed to open
        // the menu.
        QuickAction.OnActionItemClickListener onItemClickListener=(source, pos, actionId) -> {
            Categoria categoriaSelected;

            categoriaSelected=myCustomAdapter.getItemSelected();

            switch (actionId){
                case 1:
                    //EDIT
                    NewOrEditCategorieDialog dialog1=new NewOrEditCategorieDialog(myCustomAdapter.getItemSelected(),cassiere,myCustomAdapter.getNodoSelected().getParent().getValue());
                    // Reselects the category produced by the edit dialog when it reports one,
                    // otherwise the category that was opened for editing.
                    dialog1.setOnDismissListener(dialogInterface -> {
                        Categoria lastCatSel=categoriaSelected;

                        if(dialog1.getCategoriaCreated()!=null)
                            lastCatSel=dialog1.getCategoriaCreated();

                        new LoadMovimentiWorker(getContext(),lastCatSel).execute();
                    });
                    dialog1.show(getChildFragmentManager());
                    break;

                case 2:
                    //DELETE
                    ConfirmDialog confirmDialog=new ConfirmDialog(getContext());
                    confirmDialog.setTitle("Attenzione");
                    confirmDialog.setSubtitle("Eliminare la categoria selezionata ?");
                    // Deletion is refused if any product is linked to the category, or if it has
                    // subcategories; each refusal shows an error and stops before
                    // deleteRaggruppamento runs.
                    confirmDialog.setPositiveButton("Si, elimina", view12 -> {

                        if(dbHandler.checkEsistenzaProdottibyObj("RAG",categoriaSelected.getId())){

                            MessageController.generateMessage(getContext(),cassiere, DialogType.ERROR,"La categoria risulta associata ad uno o più prodotti.\nNon è possibile eliminarla.",null);
                            return;
                        }

                        if(dbHandler.checkEsistenzaSottoCategoriebyCat(categoriaSelected.getId())){

                            MessageController.generateMessage(getContext(),cassiere, DialogType.ERROR,"Risultano delle sottocategorie configurate.\nNon è possibile eliminarla,",null);
                            return;
                        }

                        // Only the result codes -6, -2 and 0 produce a message, and only 0 reloads
                        // the list, once the success message is acknowledged; any other code does
                        // nothing visible.
                        switch (dbHandler.deleteRaggruppamento(categoriaSelected.getId())){

                            case -6:
                                MessageController.generateMessage(getContext(),cassiere, DialogType.WARNING, getResources().getString(R.string.el_32), null);
                                return;

                            case -2:
                                MessageController.generateMessage(getContext(),cassiere, DialogType.ERROR, getResources().getString(R.string.generic_error), null);
                                return;

                            case 0:
                                MessageController.generateMessage(getContext(),cassiere, DialogType.SUCCESS, getResources().getString(R.string.el_31), view111 -> new LoadMovimentiWorker(getContext(),categoriaSelected).execute());
                                return;
                        }

                    });
                    confirmDialog.setNegativeButton("Annulla",null);
                    confirmDialog.show();

                    break;

                case 3:
                    //Gestione ordinamento prodotti
                    new PulsantiProdottiOrdinamentoDialog(getContext(),categoriaSelected.getId()).show();
                    break;

                case 4:
                    //Aggiungi sottocategoria
                    NewOrEditCategorieDialog dialog=new NewOrEditCategorieDialog(cassiere,myCustomAdapter.getItemSelected());
                    // After the dialog closes, the new subcategory is reselected if one was
                    // created, otherwise the parent category.
                    dialog.setOnDismissListener(dialogInterface -> new LoadMovimentiWorker(getContext(),dialog.getCategoriaCreated()!=null?dialog.getCategoriaCreated():categoriaSelected).execute());
                    dialog.show(getChildFragmentManager());
                    break;
                case 5:
                    changeCategoryPadreDialog(categoriaSelected);
                    break;

            }

        };

        quickAction.setOnActionItemClickListener(onItemClickListener);
        quickActionWithReorder.setOnActionItemClickListener(onItemClickListener);

        // Posting to the view queues the first load on the UI thread, so it starts only after
        // onCreateView has returned the view.
        view.post(() -> {
            new LoadMovimentiWorker(getContext(),selected).execute();
        });

        return view;
    }

    @Override
    protected void bindView(View view) {

        // The list gets a vertical linear layout with divider lines between rows.
        btAdd = view.findViewById(R.id.btAdd);
        btClose = view.findViewById(R.id.btClose);
        btConferma = view.findViewById(R.id.btConferma);
        listView = view.findViewById(R.id.listView);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.addItemDecoration(new DividerItemDecoration(getContext(),DividerItemDecoration.VERTICAL));

    }
    /**
     * Builds a spinner of possible parents whose entry 0 is "Nessuna" (no parent), followed by the
     * path of each node in the tree returned for the category's id.
     */
    private void changeCategoryPadreDialog(Categoria categoriaSelected){
        CustomOperationDialog operationDialog=new CustomOperationDialog(getContext(),"Sposta categoria","Seleziona una categoria");
        AppCompatSpinner spinner=new AppCompatSpinner(getContext());
        List<String> cat;
        TreeNode<Categoria> categoriaTreeNode=dbHandler.getCategorieWithoutSelect(categoriaSelected.getId());
        List<TreeNode<Categoria>> categorie = categoriaTreeNode.toTreeList();
        cat=new ArrayList<>();
        cat.add("Nessuna");
        int i=0;
        int selected=0;
        for(TreeNode<Categoria> node:categorie){
            cat.add(node.getPathAsString(Categoria::getDescrizione));
            // The +1 accounts for the leading "Nessuna" entry; for example, if the current parent
            // is the third node (i = 2), the spinner starts at position 3. With no match it stays
            // at 0.
            if(node.getValue().getId()==categoriaSelected.getIdPadre())
                selected=i+1;

            i++;
        }

        operationDialog.addView(new ItemView(spinner));

        operationDialog.setPositiveButton("Conferma",view -> {
            // Position 0 stores idPadre 0; any other position subtracts 1 to undo the "Nessuna"
            // offset, so position 3 reads the value at position 2 of the tree.
            if(spinner.getSelectedItemPosition()>0){
                categoriaSelected.setIdPadre((categoriaTreeNode.getValueAtPosition(spinner.getSelectedItemPosition()-1)).getId());
            }else{
                categoriaSelected.setIdPadre(0);
            }
            // Result 0 reloads the list with the moved category reselected, -9 reports a duplicate
            // name, and any other code shows a generic error.
            switch (dbHandler.newOrUpdateCategoria(categoriaSelected)){
                case 0:
                    new LoadMovimentiWorker(getContext(),categoriaSelected).execute();
                    break;
                case -9:
                    MessageController.generateMessage(getContext(),cassiere,DialogType.WARNING,"Non è possibile completare l'operazione,perché è già presente una categoria con lo stesso nome!");
                    break;
                default:
                    MessageController.generateMessage(getContext(),cassiere, DialogType.ERROR, getResources().getString(R.string.el_37));
            }

        });

        // The loop variable selected is reassigned, so the lambda needs this final copy.
        final int selectedPosition=selected;
        // The spinner's items and its starting position are applied when the dialog is shown.
        operationDialog.setOnShowListener(dialogInterface -> {
            spinner.setAdapter(new ArrayAdapter<>(getContext(),R.layout.item_spinner,cat));
            spinner.setSelection(selectedPosition);
        });

        operationDialog.show();
    }

    @Override
    public void show(FragmentManager manager) {
        super.show(manager,TAG);

    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog=getDialog();
        if(dialog==null || dialog.getWindow()==null)
            return;

        // Full width in portrait and 900 dp wide otherwise; the height always wraps its content.
        dialog.getWindow().setLayout(WycashModels.isPotrait() ? ViewGroup.LayoutParams.MATCH_PARENT : Utils.dpToPx(900F),ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setWindowAnimations(R.style.Animations_PopUpMenu_Reflect);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
    }

    /**
     * Given to every adapter built by the worker, so a long press on any row opens one of the two
     * menus.
     */
    private final View.OnLongClickListener handler=view->{

        TreeNode<Categoria> nodoSelected=myCustomAdapter.getNodoSelected();
        // ordinamento prodotti 2 = personalizzato, gestibile solo sulle categorie foglia
        if(nodoSelected.getValue().getOrdimamentoProdotti()== 2 && !nodoSelected.hasChildren()){
            quickActionWithReorder.show(view);
            quickActionWithReorder.setAnimStyle(QuickAction.ANIM_GROW_FROM_RIGHT);
        }else{
            quickAction.show(view);
            quickAction.setAnimStyle(QuickAction.ANIM_GROW_FROM_RIGHT);
        }


        // Returning false reports the long click as not consumed.
        return false;
    };

    /**
     * Reloads the category tree in the background and rebuilds the list, then reselects lastCatSel
     * and scrolls to it.
     */
    private class LoadMovimentiWorker extends AsyncTask<Void,Boolean,Boolean> {

        private CustomProgressDialog pd;
        private final Context mContext;
        private final Categoria lastCatSel;

        /**
         * With no category given, the reload reselects nothing.
         */
        public LoadMovimentiWorker(Context context){
            this(context,null);
        }

        public LoadMovimentiWorker(Context context,Categoria lastCatSel) {
            this.mContext = context;
            this.lastCatSel=lastCatSel;
        }

        @Override
        protected void onPreExecute() {

            // The progress dialog is created and shown on the UI thread before the background load
            // starts.
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.load);
            pd.show();

        }

        @Override
        protected Boolean doInBackground(Void... prod) {
            // Stores the tree in the outer field; the task reports false when the tree is empty,
            // which leads to the "not found" popup.
            alberoCat= dbHandler.getCategorie();
            return !alberoCat.isEmpty();
        }

        @Override
        protected void onPostExecute(Boolean lista) {

            try {

                if (pd != null && pd.isShowing()) {
                    pd.cancel();
                }

                if (lista) {
                    myCustomAdapter = new CategorieAdapter(mContext, dbHandler,alberoCat,null,handler);
                    listView.setAdapter(myCustomAdapter);
                    // setSelected returns the row position of lastCatSel, and a negative value
                    // means there is nothing to scroll to.
                    int scroll=myCustomAdapter.setSelected(lastCatSel);
                    if(scroll>=0){
                        listView.scrollToPosition(scroll);
                    }


                } else {
                    MessageController.genereatePopupMessage(mContext, "Nessuna categoria trovata");
                }


            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }

        }
    }


    /**
     * After dismissal, this is the confirmed category, or the starting selection if the dialog was
     * closed without confirming.
     */
    public Categoria getSelected() {
        return selected;
    }
}
