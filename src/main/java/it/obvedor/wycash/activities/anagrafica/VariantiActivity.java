/*
 * Manages product variants through three linked lists: variants, leaf categories and products.
 * Tapping a variant loads the categories for its id. Tapping a category loads that category's
 * products, ticking the ones already linked to the selected variant, and each product row toggles
 * its own link. The click handlers and the four AsyncTask workers share the three adapters and the
 * DBHandler. Each handler reads the current selection back from the adapters, so a variant has to
 * be selected before a category, and a category before a product. Loading a list clears the lists
 * below it, which keeps the selections consistent.
 */
package it.obvedor.wycash.activities.anagrafica;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.BasicActivity;
import it.obvedor.wycash.adapters.AdapterProdotti;
import it.obvedor.wycash.adapters.AdapterRaggruppamenti;
import it.obvedor.wycash.adapters.AdapterVarianti;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.anagrafica.NewOrEditVarianteDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.message.TraduceMessageBase;
import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.productfiltres.GetByCategoryAndBookMarks;
import it.obvedor.wycash.models.risto.Variante;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.utils.TreeNode;

import java.util.ArrayList;

public class VariantiActivity extends BasicActivity {

    private RecyclerView listViewCategorie;
    private RecyclerView listViewProdotti;
    private RecyclerView listViewVarianti;
    private AppCompatEditText searchCategorie;
    private AppCompatEditText searchProdotti;
    private AppCompatEditText searchVarianti;
    private AdapterRaggruppamenti myCustomAdapterRaggruppamenti;
    private AdapterProdotti myCustomAdapterProdotti;
    private AdapterVarianti myCustomAdapterVarianti;
    private FloatingActionButton fab;
    /**
     * Singleton handle, shared by the click handlers on the main thread and by the workers'
     * doInBackground methods.
     */
    private DBHandler dbHandler;

    @Override
    protected void bindView() {
        listViewVarianti = findViewById(R.id.listVarianti);
        listViewProdotti = findViewById(R.id.listProdotti);
        listViewCategorie = findViewById(R.id.listCategorie);
        searchCategorie = findViewById(R.id.searchCategorie);
        searchProdotti = findViewById(R.id.searchProducts);
        searchVarianti = findViewById(R.id.searchVarianti);
        fab = findViewById(R.id.fab);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,R.layout.activity_varianti);
        setToolBar("Varianti");

        // Obtained before any listener or worker is created, since all of them reach the database
        // through this field.
        dbHandler = DBHandler.getInstance(this);

        // One menu instance is built here and reused. Each long-press on a variant row shows it
        // anchored to that row, and its actions use whatever variant the adapter holds as selected
        // at click time.
        QuickAction quickAction = new QuickAction(this, QuickAction.HORIZONTAL);

        // Action ids 1 and 4 are added only when the cashier's flags allow them, while ids 2 and 3
        // are always present. The switch below handles every id, but an absent item can never be
        // clicked.
        if (cassiere.getFlagModificaVarianti())
            quickAction.addActionItem(new ActionItem(1, getResources().getString(R.string.edit), getResources().getDrawable(R.drawable.ic_edit_w,null)));
        quickAction.addActionItem(new ActionItem(2, "Associa a tutti", getResources().getDrawable(R.drawable.ic_link,null)));
        quickAction.addActionItem(new ActionItem(3, "Diassocia a tutti", getResources().getDrawable(R.drawable.ic_unlink,null)));
        if(cassiere.getFlagEliminaVarianti())
            quickAction.addActionItem(new ActionItem(4, getResources().getString(R.string.delete), getResources().getDrawable(R.drawable.ic_delete,null)));

        // The variant is read once per click and captured by the dialog callbacks below. A later
        // change of selection therefore does not change the variant the confirmed action applies
        // to.
        quickAction.setOnActionItemClickListener((source, pos, actionId) -> {
            final Variante variante = myCustomAdapterVarianti.getItemSelected();
            switch (actionId) {
                case 1:
                    NewOrEditVarianteDialog newOrEditVarianteDialog = new NewOrEditVarianteDialog(VariantiActivity.this, variante);
                    // On dismiss, the edited variant returned by the dialog replaces the row at
                    // the selected position. Only that row is refreshed, and the list is not
                    // reloaded from the database.
                    newOrEditVarianteDialog.setOnDismissListener(dialog -> myCustomAdapterVarianti.updateItem(myCustomAdapterVarianti.getSelected(), newOrEditVarianteDialog.getreceivedVariante()));
                    newOrEditVarianteDialog.show();
                break;
                case 2:
                    ConfirmDialog associaConfirmDialog = new ConfirmDialog(VariantiActivity.this);
                    associaConfirmDialog.setTitle("Sei sicuro?");
                    associaConfirmDialog.setSubtitle("Sei sicuro di voler associare la variante ?");
                    // Nothing is written until the user confirms. The worker runs with associa set
                    // to true, so it clears every category link and then links every category.
                    associaConfirmDialog.setPositiveButton("Sono sicuro", v -> new UpdateAssociazioneVarianti(VariantiActivity.this, true, variante).execute());
                    associaConfirmDialog.setNegativeButton("Annulla", null);
                    associaConfirmDialog.show();
                break;
                case 3:
                    ConfirmDialog dissociaConfirmDialog = new ConfirmDialog(VariantiActivity.this);
                    dissociaConfirmDialog.setTitle("Sei sicuro?");
                    dissociaConfirmDialog.setSubtitle("Sei sicuro di voler diassociare la variante ?");
                    // With associa set to false the worker only clears the links, so this path is
                    // the first half of the "associate to all" path.
                    dissociaConfirmDialog.setPositiveButton("Sono sicuro", v -> new UpdateAssociazioneVarianti(VariantiActivity.this, false, variante).execute());
                    dissociaConfirmDialog.setNegativeButton("Annulla", null);
                    dissociaConfirmDialog.show();
                break;
                case 4:
                    /*
                        * generate a questionBox to confirm your request
                    * */
                    ConfirmDialog confirmDialog = new ConfirmDialog(this);
                    confirmDialog.setTitle("Sei sicuro?");
                    confirmDialog.setSubtitle("Sei sicuro di voler eliminare la variante?");
                    confirmDialog.setIcon(R.drawable.ic_dialog_error);
                    confirmDialog.setPositiveButton("Si", v -> {
                        // The status code chooses the outcome. 0 shows success and reloads the
                        // variant list, -6 shows the active-variation warning, and -2 shows a
                        // localized error. Any other code is ignored with no message, and the
                        // lists stay unchanged.
                        int status = dbHandler.deleteVar(variante.getId(), true);
                        switch (status){
                            case 0:
                                MessageController.generateMessage(this, cassiere, DialogType.SUCCESS, "Variante eliminata", null);
                                // Reloading also empties the category and product lists, because
                                // the deleted variant may have been the selected one.
                                new LoadVariantiWorker(this).execute(); //now reload variants
                                break;
                            case -6:
                                MessageController.generateMessage(this, cassiere, DialogType.WARNING, "Almeno una variazione attiva", null);
                                break;
                            case -2:
                                MessageController.generateMessage(this, cassiere, DialogType.ERROR, getResources().getString(R.string.bil27), null);
                                break;
                            default:
                                break;
                        }
                    });
                    confirmDialog.setNegativeButton("No", null);
                    confirmDialog.show();
                break;
            }
        });

        // A tap on a variant loads the categories for the selected variant's id. The second
        // listener, which returns a boolean, opens the quick action menu on the pressed row and
        // returns false.
        myCustomAdapterVarianti = new AdapterVarianti(this, new ArrayList<>(), v -> new LoadCategorieWorker(VariantiActivity.this, myCustomAdapterVarianti.getItemSelected().getId()).execute(), v -> {
            quickAction.show(v);
            return false;
        });
        // A tap on a product toggles its link to the selected variant. The current checked flag
        // decides whether to dissociate or associate.
        myCustomAdapterProdotti = new AdapterProdotti(this, new ArrayList<>(), view -> {
            Prodotto prodotto = myCustomAdapterProdotti.getItemSelected();
            Variante variante = myCustomAdapterVarianti.getItemSelected();
            if (prodotto != null) {
                if (prodotto.isChecked()) {
                    dbHandler.dissociaProdottoVariante(prodotto, variante);
                } else {
                    dbHandler.associaProdottoVariante(prodotto, variante);
                }
                // The checked flag is flipped locally after the database call, and the row is
                // redrawn at the selected position. The product list is not reloaded. For example,
                // an unticked product is associated and then shown ticked.
                prodotto.setChecked(!prodotto.isChecked());
                myCustomAdapterProdotti.updateItem(myCustomAdapterProdotti.getSelected(), prodotto);
            } else {
                // This branch is reached when no product is selected.
                MessageController.generateMessage(this, cassiere, DialogType.ERROR, new TraduceMessageBase().traduceMessage(-6), null);
            }
            return false;
        });
        // A tap on a category only loads its products for the selected variant. The long-press
        // handler that follows toggles the category's link instead.
        myCustomAdapterRaggruppamenti = new AdapterRaggruppamenti(this, new ArrayList<>(), view -> {

            TreeNode<Categoria> categoriaTree = myCustomAdapterRaggruppamenti.getItemSelected();
            Variante variante = myCustomAdapterVarianti.getItemSelected();
            if (categoriaTree != null) {
                new LoadProductsWorker(VariantiActivity.this, categoriaTree.getValue(), variante).execute();
            }

        }, view -> {
            TreeNode<Categoria> categoriaTree = myCustomAdapterRaggruppamenti.getItemSelected();
            Variante variante = myCustomAdapterVarianti.getItemSelected();
            if (categoriaTree != null) {
                // The checked flag changes only when the association or dissociation call returns
                // true. On false an error is shown and the flag keeps its old value.
                if (categoriaTree.getValue().isChecked()) {
                    if (dbHandler.dissociaRaggruppamentiVarianti(categoriaTree.getValue(), variante)) {
                        categoriaTree.getValue().setChecked(false);
                    } else {
                        MessageController.generateMessage(this, cassiere, DialogType.ERROR, new TraduceMessageBase().traduceMessage(-6), null);
                    }
                } else {
                    if (dbHandler.associaRaggruppamentiVarianti(categoriaTree.getValue(), variante)) {
                        categoriaTree.getValue().setChecked(true);
                    } else {
                        MessageController.generateMessage(this, cassiere, DialogType.ERROR, new TraduceMessageBase().traduceMessage(-6), null);
                    }
                }
                // Products are reloaded whatever the outcome, so their ticks and the category's
                // has-variants flag reflect the database. The category row is then redrawn with
                // its possibly updated value.
                new LoadProductsWorker(VariantiActivity.this, categoriaTree.getValue(), variante).execute();
                myCustomAdapterRaggruppamenti.updateItem(myCustomAdapterRaggruppamenti.getSelected(), categoriaTree.getValue());
            }

            return false;
        });

        listViewCategorie.setAdapter(myCustomAdapterRaggruppamenti);
        listViewProdotti.setAdapter(myCustomAdapterProdotti);
        listViewVarianti.setAdapter(myCustomAdapterVarianti);

        searchVarianti.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // All three search fields follow the same pattern. The adapter filter is refreshed
                // after every text change and on every key event, and the text is trimmed first,
                // so leading or trailing spaces do not change the result.
                myCustomAdapterVarianti.setFilter(searchVarianti.getText().toString().trim());
            }
        });
        // Returns false so that the key event is not consumed and the text field still handles it
        // normally.
        searchVarianti.setOnKeyListener((v, keyCode, event) -> {
            myCustomAdapterVarianti.setFilter(searchVarianti.getText().toString().trim());
            return false;
        });
        searchProdotti.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Here the trimmed text comes from the Editable passed in, not from the field.
                // Both refer to the same content.
                myCustomAdapterProdotti.setFilter(s.toString().trim());
            }
        });
        searchProdotti.setOnKeyListener((v, keyCode, event) -> {
            myCustomAdapterProdotti.setFilter(searchProdotti.getText().toString().trim());
            return false;
        });
        searchCategorie.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                myCustomAdapterRaggruppamenti.setFilter(searchCategorie.getText().toString().trim());
            }
        });
        searchCategorie.setOnKeyListener((v, keyCode, event) -> {
            myCustomAdapterRaggruppamenti.setFilter(searchCategorie.getText().toString().trim());
            return false;
        });

        // Without the create permission the button is hidden. Its click listener is still attached
        // below, but a hidden button cannot be pressed.
        if(!cassiere.getFlagcreaVarianti())
            fab.hide();

        fab.setOnClickListener(view -> {
            // A null variant opens the dialog in create mode. On dismiss, the whole variant list
            // is reloaded, which also clears the category and product lists.
            NewOrEditVarianteDialog newOrEditVarianteDialog = new NewOrEditVarianteDialog(VariantiActivity.this, null);
            newOrEditVarianteDialog.setOnDismissListener(dialog -> new LoadVariantiWorker(VariantiActivity.this).execute());
            newOrEditVarianteDialog.show();
        });

            listViewCategorie.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
            listViewProdotti.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
            listViewVarianti.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // The first load is posted through the button's view with a 100 ms delay instead of
        // running inline in onCreate. Its progress dialog therefore opens on the main thread after
        // setup has finished.
        fab.postDelayed(() -> new LoadVariantiWorker(VariantiActivity.this).execute(), 100);

    }


    /**
     * Loads every variant into the top list. A successful load resets the category and product
     * lists, because their contents depend on a variant selection that no longer holds.
     */
    private class LoadVariantiWorker extends AsyncTask<Void, Boolean, Boolean> {

        private final Context mContext;
        private CustomProgressDialog pd;
        private ArrayList<Variante> varianti;

        public LoadVariantiWorker(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {

            pd = new CustomProgressDialog(mContext);
            pd.setTitle(getResources().getString(R.string.waiting));
            pd.setMessage(getResources().getString(R.string.load));
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                varianti = dbHandler.getAllVarianti("");
                // The result is true only for a non-null list. An exception is logged and yields
                // false.
                return varianti != null;
            } catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if (pd != null && pd.isShowing()) {
                    pd.cancel();
                }
                // On false the adapters keep their previous contents, and only the progress dialog
                // is closed.
                if (result) {
                    myCustomAdapterVarianti.setItems(varianti);
                    myCustomAdapterRaggruppamenti.setItems(new ArrayList<>());
                    myCustomAdapterProdotti.setItems(new ArrayList<>());
                }
            } catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
            }

        }

    }

    /**
     * Loads the categories for one variant id, flattened to leaf nodes only, into the middle list.
     * A successful load empties the product list.
     */
    private class LoadCategorieWorker extends AsyncTask<Void, Boolean, Boolean> {

        private final Context mContext;
        private final int idVariante;
        private CustomProgressDialog pd;
        private ArrayList<TreeNode<Categoria>> categorie;

        public LoadCategorieWorker(Context mContext, int idVariante) {
            this.mContext = mContext;
            // The id is copied at construction, so a later change of the variant selection does
            // not affect this load.
            this.idVariante = idVariante;
        }

        @Override
        protected void onPreExecute() {

            pd = new CustomProgressDialog(mContext);
            pd.setTitle(getResources().getString(R.string.waiting));
            pd.setMessage("Caricamento categorie in corso ...");
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                // toOnlyLeafList keeps only the leaves of the tree that getCategorie returns, so
                // branch categories never appear as rows.
                categorie = dbHandler.getCategorie("", idVariante).toOnlyLeafList();
                return categorie != null;
            } catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if (pd.isShowing()) {
                    pd.cancel();
                }
                if (result) {
                    myCustomAdapterRaggruppamenti.setItems(categorie);
                    myCustomAdapterProdotti.setItems(new ArrayList<>());
                }
            } catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
            }
        }
    }

    /**
     * Loads one category's products and marks those linked to the given variant. It also records
     * on the selected category whether any of its products is linked.
     */
    private class LoadProductsWorker extends AsyncTask<Void, Boolean, Boolean> {

        private final Context mContext;
        private final Categoria category;
        private final Variante variante;
        private CustomProgressDialog pd;
        private ArrayList<Prodotto> prodotti;

        public LoadProductsWorker(Context mContext, Categoria category, Variante variante) {
            this.mContext = mContext;
            this.category = category;
            this.variante = variante;
        }

        @Override
        protected void onPreExecute() {

            pd = new CustomProgressDialog(mContext);
            pd.setTitle(getResources().getString(R.string.waiting));
            pd.setMessage("Caricamento prodotti in corso ...");
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Products are fetched by category id with the remaining filter arguments fixed,
                // and the bookmark flag is passed as false.
                prodotti = dbHandler.getProducts(new GetByCategoryAndBookMarks(this.category.getId(), "", false));
                if (prodotti != null) {
                    boolean hasvariante = false;
                    for(Prodotto prodotto : prodotti){
                        // One hasVariante query runs per product. For example, with three products
                        // of which only the second is linked, only that product is ticked and
                        // hasvariante ends up true.
                        if (dbHandler.hasVariante(prodotto, this.variante)) {
                            prodotto.setChecked(true);
                            hasvariante = true;
                        }
                    }
                    // The flag is written to the category currently selected in the adapter, not
                    // to the category field. The two match when the worker was started from the
                    // category handlers above.
                    myCustomAdapterRaggruppamenti.getItemSelected().getValue().setHasVarianti(hasvariante);
                    return true;
                }
            } catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {

                if (pd != null && pd.isShowing()) {
                    pd.cancel();
                }
                // notifyDataSetChanged redraws every category row, so the has-variants flag set in
                // the background becomes visible.
                if (result) {
                    myCustomAdapterProdotti.setItems(prodotti);
                    myCustomAdapterRaggruppamenti.notifyDataSetChanged();

                }
            } catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
            }

        }
    }

    /**
     * Rewrites one variant's category links in bulk. In both modes all links are removed first,
     * and in associate mode every category is then linked.
     */
    private class UpdateAssociazioneVarianti extends AsyncTask<Void, Boolean, Boolean> {

        private final Context mContext;
        private final boolean associa;
        private CustomProgressDialog progressDialog;
        private final Variante selectedVariante;

        public UpdateAssociazioneVarianti(Context mContext, boolean associa, Variante selectedVariante) {
            this.mContext = mContext;
            this.associa = associa;
            this.selectedVariante = selectedVariante;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new CustomProgressDialog(mContext);
            progressDialog.setTitle("Attendere");
            progressDialog.setMessage("Aggiornamento associazione variante in corso...");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // If clearing fails, the method returns false without trying to associate. In
            // associate mode the result is that of the second call, so true means both steps
            // succeeded.
            if (dbHandler.dissociaAllRaggruppamentiVarianti(selectedVariante)) {
                if (associa) {
                    return dbHandler.associaAllRaggruppamentiVarianti(selectedVariante);
                }
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (result) {
                // On success the category list for this variant is reloaded to show the new ticks,
                // and the product list is emptied at once. Its old ticks may no longer match the
                // database.
                new LoadCategorieWorker(mContext, selectedVariante.getId()).execute();
                myCustomAdapterProdotti.setItems(new ArrayList<>());
                MessageController.generateMessage(mContext, cassiere, DialogType.SUCCESS, "Aggiornamento associazione avvenuta", null);
            } else {
                // On failure no list is reloaded, so the categories may show ticks from before a
                // partial update.
                MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Errore durante l'associazione delle varianti", null);
            }
        }
    }

}
