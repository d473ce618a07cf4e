/*
 * Lets the user build or edit a tobacco order on two side-by-side lists: products that can be
 * added on the left, and rows already in the order on the right. On start, CategoryWorker builds
 * one button per leaf category. It then starts TabacchiWorker, which loads the order rows once
 * and, on each later category click, reloads the left products for that category from the product
 * ids on the right. Moving a product in either direction goes through a dialog, updates both the
 * backing list (listLeft or listRight) and its adapter, sets modified and recomputes the totals.
 * The demand-analysis dialog feeds InsertUpdateOrdineFabisognoWorker, which merges its rows into
 * the right side and reloads the left. Leaving with modified set asks whether to save the header
 * and rows through DBHandler before returning to GestioneOrdineTabacchiActivity.
 */
package it.obvedor.wycash.activities.anagrafica;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.BasicActivity;
import it.obvedor.wycash.activities.GestioneOrdineTabacchiActivity;
import it.obvedor.wycash.adapters.tabacchi.AdapterTabacchi;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.CreaModificaOrdineTabacchiDialog;
import it.obvedor.wycash.dialogs.OrdineU88AnalisiFabisognoDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.dialogs.custom.MultiSelectionCustomDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.OrdineTabacchi;
import it.obvedor.wycash.models.OrdineTabacchiTestata;
import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.productfiltres.GetById;
import it.obvedor.wycash.models.products.productfiltres.GetLessOrdiniTabacchi;
import it.obvedor.wycash.utils.TreeNode;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The UI-thread handlers and the AsyncTask inner classes share the fields below; the workers read
 * and assign them directly.
 */
public class NewOrEditOrdineTabaccoActivity extends BasicActivity {

    //Elemento root salvato nel thread e usato successivamente per poter costruire il menu
    private TreeNode<Categoria> categorie;

    /**
     * Shows the listLeft products. Each successful TabacchiWorker run replaces it, so a reference
     * kept from before points to a detached adapter.
     */
    private AdapterTabacchi adapterLeft;
    /**
     * Shows the order rows and carries handlerRightRow as its row click listener; both the Svuota
     * ordine action and TabacchiWorker replace it. Saving reads its getItems(), so it is the
     * source of the rows written to the database.
     */
    private AdapterTabacchi adapterRight;

    private RecyclerView recyclerLeft,recyclerRight;

    private LinearLayout llScrollCategory;

    private ImageButton btAdd,btRemove;

    private AppCompatEditText edtSearchRight,edtSearchLeft;

    private AppCompatTextView lbTotaleEur;

    private AppCompatTextView lbTotaleKg;
    private AppCompatTextView txtKgVenduto;

    private QuickAction  funzioniQuickAction,functionRightQuick;

    private OrdineTabacchiTestata ordineTabacchiTestata;

    /**
     * Recomputed from scratch by updateTotali every time, never adjusted incrementally.
     */
    private double totaleEuro;
    private double totaleKg;

    private DBHandler dbHandler;

    /**
     * Set by each add, each edit with a result, each removal, the clear action and the analysis
     * merge. When true, the back key and the home item ask whether to save before leaving.
     */
    private boolean modified;

    /**
     * Category of the products on the left. The value -1 matches the id given to the TUTTI entry,
     * so that button starts selected. TabacchiWorker's constructor assigns it, and the clear and
     * analysis paths reload with it.
     */
    private int lastCategoria=-1;

    /**
     * Backing lists for the two adapters. The adapters are built from copies of them, so each move
     * must edit both the list and the adapter. TabacchiWorker builds from listRight the id string
     * that is passed when loading listLeft.
     */
    private  ArrayList<Prodotto> listLeft;
    private  ArrayList<OrdineTabacchi> listRight;

    /**
     * Handles the row popup: -1 is the read-only sold-pieces line and does nothing, 1 edits the
     * selected row, and 2 removes it after confirmation.
     */
    private final QuickAction.OnActionItemClickListener quickRightHandler = (source, pos, actionId) -> {
        switch(actionId){
            case -1:
                break;
            case 1:
                if(adapterRight.getSelected()>=0){
                    // The dialog gets the selected row and the header id. A null result on dismiss
                    // leaves modified unchanged, but the totals are recomputed in both cases.
                    CreaModificaOrdineTabacchiDialog customDialog =  new CreaModificaOrdineTabacchiDialog(NewOrEditOrdineTabaccoActivity.this,(OrdineTabacchi) adapterRight.getItem(adapterRight.getSelected()),ordineTabacchiTestata.getId());
                    customDialog.setOnDismissListener(dialog -> {
                        if(customDialog.getOrdineTabacchi()!=null){
                            modified=true;
                            adapterRight.notifyDataSetChanged();
                        }
                        updateTotali();
                    });
                    customDialog.show();
                }
                break;
            case 2:
                if(adapterRight.getSelected()>=0){
                    // Annulla closes the confirmation without touching either list.
                    ConfirmDialog customDialog =  new ConfirmDialog(this,"Attenzione","Sei sicuro di rimuovere il tabacco dall'ordine", R.drawable.ic_dialog_error);
                    customDialog.setPositiveButton("Continua",(view)-> {
                        modified=true;
                        // The product is looked up again by its id so it can return to the left
                        // side; the row is read from the adapter selection before
                        // adapterRight.removeItem runs.
                        adapterLeft.addItem(dbHandler.getProduct(new GetById(((OrdineTabacchi) adapterRight.getItemSelected()).getIdProdotto())));
                        listLeft.add(dbHandler.getProduct(new GetById(((OrdineTabacchi) adapterRight.getItemSelected()).getIdProdotto())));
                        listRight.remove(adapterRight.getItemSelected());
                        adapterRight.removeItem(adapterRight.getItemSelected());
                        adapterLeft.notifyDataSetChanged();
                        adapterRight.notifyDataSetChanged();
                        updateTotali();
                    });
                    customDialog.setNegativeButton("Annulla", null);
                    customDialog.show();
                }
                break;
            default:
                break;
        }
    };
    /**
     * Rebuilds the popup on every row click, replacing the one built in onCreate, so its items
     * describe the row selected now.
     */
    private final View.OnClickListener handlerRightRow = v -> {
        if(adapterRight.getSelected()>=0){
            functionRightQuick = new QuickAction(this,QuickAction.VERTICAL);
            functionRightQuick.addActionItem(new ActionItem(2,"Elimina rigo",getResources().getDrawable(R.drawable.ic_delete,null)));
            functionRightQuick.addActionItem(new ActionItem(1,"Modifica ",getResources().getDrawable(R.drawable.ic_edit_w,null)));
            // The sold-pieces line appears only when the row has a nonzero getKgFabisogno(). It
            // divides that value by the product's getMol() and rounds half up to a whole number;
            // for example, 2.5 / 0.2 = 12.5 is shown as 13.
            if(((OrdineTabacchi) adapterRight.getItemSelected()).getKgFabisogno()!=0){
                OrdineTabacchi ordineTabacchi = (OrdineTabacchi) adapterRight.getItemSelected();
                Prodotto prodotto = dbHandler.getProduct(new GetById(ordineTabacchi.getIdProdotto()));
                functionRightQuick.addActionItem(new ActionItem(-1,"Pz. venduti : "+((int) Precision.round(ordineTabacchi.getKgFabisogno()/prodotto.getMol(),0, BigDecimal.ROUND_HALF_UP)),getResources().getDrawable(R.drawable.ic_tavolo_info,null)));
            }
            functionRightQuick.setOnActionItemClickListener(quickRightHandler);

            functionRightQuick.show(v);
        }
    };

    /**
     * Handles the functions popup built in onCreate: 1 runs the demand analysis, and 2 empties the
     * order.
     */
    private final QuickAction.OnActionItemClickListener quickHandler = (source, pos, actionId) -> {
        switch(actionId){
            case -1:
                break;
            case 1:

                OrdineU88AnalisiFabisognoDialog ordineU88AnalisiFabisognoDialog = new OrdineU88AnalisiFabisognoDialog(this,ordineTabacchiTestata.getId());
                ordineU88AnalisiFabisognoDialog.setOnDismissListener(dialog -> {
                    // On a null list nothing happens. With an empty right side, every row is
                    // inserted directly. Otherwise a single shared product id is enough to stop
                    // scanning and ask how to merge.
                    if (ordineU88AnalisiFabisognoDialog.getOrdineTabacchis()!=null){
                        if(adapterRight.getItemCountNotFiltered()>0){
                            boolean find = false;
                            for(OrdineTabacchi o1 : ordineU88AnalisiFabisognoDialog.getOrdineTabacchis()){
                                for(OrdineTabacchi o2 : (ArrayList<OrdineTabacchi>) (ArrayList) adapterRight.getItems()){
                                    if(o2.getIdProdotto()==o1.getIdProdotto()){
                                        find=true;
                                        break;
                                    }
                                }
                                // The flag is checked after the inner loop, so the first duplicate
                                // found also ends the outer loop.
                                if(find)break;
                            }
                            if(find){
                               // The three options are listed in the order that the +1 below maps
                               // to operations 1, 2 and 3.
                               MultiSelectionCustomDialog msDialog =  new MultiSelectionCustomDialog(this,
                                                "Attenzione","L'analisi fabisogno ha riscontrato Codici AAMS duplicati." +
                                         "\n\nCome vuoi procedere?",
                                       new String[]{"Sovrascrivi i dati", "Somma kg ai prodotti già presenti nell'ordine","Non sovrascrivere"},false);
                                msDialog.setOnDismissListener(dialog1 -> {
                                    HashMap<Integer,Integer> integerHashMap = msDialog.getItemsSelected();
                                    // A null map (the dialog closed) or index -1 means no option
                                    // was chosen, and nothing is inserted. Otherwise index 0, 1 or
                                    // 2 becomes operation 1, 2 or 3 through the +1: overwrite, sum
                                    // kg, or keep the existing rows.
                                    if(integerHashMap!=null && integerHashMap.get(0)!=-1){
                                        new InsertUpdateOrdineFabisognoWorker(this,ordineU88AnalisiFabisognoDialog.getOrdineTabacchis(),true,(msDialog.getItemsSelected().get(0))+1).execute();
                                    }
                                });
                                msDialog.show();
                            }else{
                                // Without duplicates, the two-argument worker runs with found
                                // false and operation 0, so every row is appended as it is.
                                new InsertUpdateOrdineFabisognoWorker(this,ordineU88AnalisiFabisognoDialog.getOrdineTabacchis()).execute();
                            }
                        }else new InsertUpdateOrdineFabisognoWorker(this,ordineU88AnalisiFabisognoDialog.getOrdineTabacchis()).execute();

                    }
                });
                ordineU88AnalisiFabisognoDialog.show();
                break;
            case 2:
                // Clearing replaces listRight and its adapter with empty ones. The reload runs
                // with firstTime false, so listRight stays empty and the left side is refilled for
                // lastCategoria with an empty id string.
                ConfirmDialog customDialog =  new ConfirmDialog(this,"Svuotare l'ordine","Sei sicuro di voler svuotare l'ordine?\n");
                customDialog.setPositiveButton("Sono sicuro",(view)-> {
                    listRight = new ArrayList<>();
                    adapterRight = new AdapterTabacchi(this,new ArrayList<Object>(listRight),handlerRightRow);
                    recyclerRight.setAdapter(adapterRight);
                    modified=true;
                    new TabacchiWorker(this,lastCategoria).execute();
                });
                customDialog.setNegativeButton("Annulla", null);
                customDialog.show();
                break;
            default:
                break;
        }
    };

    @Override
    protected void bindView() {
        // Fills the view fields that the listeners, the workers and updateTotali use.
        recyclerLeft = findViewById(R.id.listViewLeft);
        recyclerRight = findViewById(R.id.listViewRight);
        llScrollCategory = findViewById(R.id.llCategorieTabacchi);
        btAdd = findViewById(R.id.moveToAdd);
        btRemove = findViewById(R.id.moveToRemove);
        lbTotaleEur = findViewById(R.id.lbTotaleEur);
        lbTotaleKg = findViewById(R.id.lbTotaleKg);
        txtKgVenduto = findViewById(R.id.txtKgVedita);
        edtSearchRight = findViewById(R.id.edtSearchRight);
        edtSearchLeft = findViewById(R.id.edtSearchLeft);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,R.layout.app_bar_new_edit_ordine_tabacco);
        // This shared DBHandler serves every worker and every save path below.
        dbHandler = DBHandler.getInstance(this);
        // The header comes from the intent. An id of 0 marks an order not yet stored, which picks
        // the Creazione title and later makes saving create the header first.
        ordineTabacchiTestata = (OrdineTabacchiTestata) getIntent().getSerializableExtra("SRZ_OBJ_ORDINETABACCO");
        if(ordineTabacchiTestata!=null){
            if(ordineTabacchiTestata.getId()==0)
                setToolBar("Creazione : "+DateController.getInstance(this).toCurrentPatternData(ordineTabacchiTestata.getData())+" "+ordineTabacchiTestata.getDescrizione());
            else setToolBar("Modifica : "+DateController.getInstance(this).toCurrentPatternData(ordineTabacchiTestata.getData())+" "+ordineTabacchiTestata.getDescrizione());
        }else setToolBar("Creazione Ordine");
        recyclerLeft.setLayoutManager(new LinearLayoutManager(this,RecyclerView.VERTICAL,false));
        recyclerLeft.addItemDecoration(new DividerItemDecoration(this,DividerItemDecoration.VERTICAL));
        recyclerRight.setLayoutManager(new LinearLayoutManager(this,RecyclerView.VERTICAL,false));
        recyclerRight.addItemDecoration(new DividerItemDecoration(this,DividerItemDecoration.VERTICAL));

        // One listener serves both arrow buttons and switches on the view id. Each branch needs a
        // selected row on its own side; without one the click does nothing.
        View.OnClickListener view = v -> {
            switch (v.getId()){
                case R.id.moveToAdd:
                    if(adapterLeft.getSelected()>=0){
                        // The dialog starts from the selected product and the header id. Only a
                        // non-null row on dismiss moves the product, so cancelling leaves both
                        // sides as they were.
                        CreaModificaOrdineTabacchiDialog customDialog =  new CreaModificaOrdineTabacchiDialog(NewOrEditOrdineTabaccoActivity.this,(Prodotto) adapterLeft.getItem(adapterLeft.getSelected()),ordineTabacchiTestata.getId());
                        customDialog.setOnDismissListener(dialog -> {
                            if(customDialog.getOrdineTabacchi()!=null){
                                modified=true;
                                adapterRight.addItem(customDialog.getOrdineTabacchi());
                                // listLeft is trimmed using the adapter's selection, which is read
                                // here before adapterLeft.removeItem runs.
                                listLeft.remove(adapterLeft.getItemSelected());
                                adapterLeft.removeItem(adapterLeft.getItemSelected());
                                listRight.add(customDialog.getOrdineTabacchi());
                                adapterLeft.notifyDataSetChanged();
                                adapterRight.notifyDataSetChanged();
                                updateTotali();
                            }
                        });
                        customDialog.show();
                    }
                    break;
                case R.id.moveToRemove:
                    if(adapterRight.getSelected()>=0){
                        ConfirmDialog customDialog =  new ConfirmDialog(this,"Attenzione","Sei sicuro di rimuovere il tabacco dall'ordine", R.drawable.ic_dialog_error);
                        customDialog.setPositiveButton("Continua",(dialog)-> {
                            modified=true;
                            // Same steps as the popup's remove action, in a different order: the
                            // product is fetched by id separately for listLeft and for the left
                            // adapter, and the selected row is read before
                            // adapterRight.removeItem.
                            listLeft.add(dbHandler.getProduct(new GetById(((OrdineTabacchi) adapterRight.getItemSelected()).getIdProdotto())));
                            listRight.remove(adapterRight.getItemSelected());
                            adapterLeft.addItem(dbHandler.getProduct(new GetById(((OrdineTabacchi) adapterRight.getItemSelected()).getIdProdotto())));
                            adapterRight.removeItem(adapterRight.getItemSelected());
                            adapterLeft.notifyDataSetChanged();
                            adapterRight.notifyDataSetChanged();
                            updateTotali();
                        });
                        customDialog.setNegativeButton("Annulla", null);
                        customDialog.show();
                    }
                    break;
                default:
                    break;
            }
        };

        btAdd.setOnClickListener(view);
        btRemove.setOnClickListener(view);
        // Item ids 1 and 2 here are the cases handled by quickHandler.
        funzioniQuickAction = new QuickAction(this);
        funzioniQuickAction.addActionItem(new ActionItem(1,"Analisi fabbisogno sul venduto",getResources().getDrawable(R.drawable.ic_line_stats,null)));
        funzioniQuickAction.addActionItem(new ActionItem(2,"Svuota ordine", getResources().getDrawable(R.drawable.ic_delete,null)));
        // Initial row popup; handlerRightRow replaces it with a fresh one on every row click.
        functionRightQuick= new QuickAction(this,QuickAction.VERTICAL);
        functionRightQuick.addActionItem(new ActionItem(2,"Elimina rigo",getResources().getDrawable(R.drawable.ic_delete,null)));
        functionRightQuick.addActionItem(new ActionItem(1,"Modifica ",getResources().getDrawable(R.drawable.ic_edit_w,null)));
        funzioniQuickAction.setOnActionItemClickListener(quickHandler);
        functionRightQuick.setOnActionItemClickListener(quickRightHandler);

        // Typing filters the left adapter and shows a clear icon while text is present; an empty
        // field removes the icon and its touch listener.
        edtSearchLeft.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start,
                                                    int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length()>0){
                    addCancelDrawableRight(edtSearchLeft);
                }else{
                    removeCancelDrawableRight(edtSearchLeft);
                }
                // TabacchiWorker reapplies the field's text to each new adapter it builds, so the
                // filter survives a category change.
                adapterLeft.filterArray(s);
                adapterLeft.notifyDataSetChanged();
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        edtSearchRight.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start,
                                                    int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length()>0){
                    addCancelDrawableRight(edtSearchRight);
                }else{
                    removeCancelDrawableRight(edtSearchRight);
                }
                // Same filtering, applied to the order rows.
                adapterRight.filterArray(s);
                adapterRight.notifyDataSetChanged();
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Posting defers the category load to the UI thread's queue, so it starts after onCreate
        // has returned.
        llScrollCategory.post( () -> new CategoryWorker(NewOrEditOrdineTabaccoActivity.this).execute());
    }

    /**
     * Puts the clear icon at the right end and installs a touch listener that clears the text.
     * Clearing fires the TextWatcher, which then removes both the icon and the listener.
     */
    private void addCancelDrawableRight(AppCompatEditText editText){
        Drawable x = ContextCompat.getDrawable(this,R.drawable.ic_clear);
        x.setBounds(0, 0, x.getIntrinsicWidth(), x.getIntrinsicHeight());
        editText.setCompoundDrawables(null, null, x, null);
        editText.setOnTouchListener(new View.OnTouchListener() {
            final int DRAWABLE_RIGHT=2;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_UP) {
                    // DRAWABLE_RIGHT is index 2 of the left, top, right, bottom array. A release
                    // within the icon's width from the right edge clears the field; for example,
                    // with a width of 400 and an icon of 48, x values of 352 or more clear it.
                    // Returning true consumes that touch, and any other touch falls through to the
                    // field.
                    if(event.getX() >= (editText.getWidth() - editText.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        editText.setText("");
                        return true;
                    }
                }
                return false;
            }
        });
    }
    /**
     * Undoes addCancelDrawableRight, dropping the icon and the touch listener together.
     */
    private void removeCancelDrawableRight(AppCompatEditText editText){
        editText.setCompoundDrawables(null, null, null, null);
        editText.setOnTouchListener(null);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves at once when nothing changed. Otherwise a dialog offers save or discard, and
        // the key is consumed either way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(!modified) {
                goBack();
                return true;
            }else {

                ConfirmDialog dialog = new ConfirmDialog(this, "Attenzione", "Vuoi salvare le modifiche effettuate?");
                dialog.setPositiveButton("Salva", (v1) -> {

                    if (ordineTabacchiTestata != null) {
                        if (ordineTabacchiTestata.getId() == 0) {
                            // createOrUpdateOrdineTabacchi returns the stored header's id. A value
                            // of 0 or less shows a warning and returns before goBack, so the user
                            // stays on the screen with the changes kept. Rows are written only
                            // once the header has an id.
                            ordineTabacchiTestata.setId(dbHandler.createOrUpdateOrdineTabacchi(ordineTabacchiTestata));
                            if (ordineTabacchiTestata.getId() <= 0) {
                                MessageController.generateMessage(NewOrEditOrdineTabaccoActivity.this, cassiere, DialogType.WARNING, "Errore nella creazione dell'ordine", null);
                                return;
                            }
                        }
                        // Rows come from adapterRight.getItems() and are tied to the header id. A
                        // null header skips both writes and just leaves.
                        dbHandler.newOrUpdateOrdiniTabacchi((ArrayList<OrdineTabacchi>) (ArrayList) adapterRight.getItems(), ordineTabacchiTestata.getId());
                    }
                    goBack();
                });
                dialog.setNegativeButton("Non salvare", v1 -> {
                    goBack();
                });
                dialog.setCloseButton();
                dialog.show();
                return true;

            }
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item mirrors the back key, the save item always asks, and the functions item
        // opens the popup.
        switch(item.getItemId()){
            case android.R.id.home:
                if(!modified) {
                    goBack();
                    return true;
                }else {
                    ConfirmDialog dialog = new ConfirmDialog(this, "Attenzione", "Vuoi salvare le modifiche effettuate?");
                    dialog.setPositiveButton("Salva", (v) -> {

                        if (ordineTabacchiTestata != null) {
                            if (ordineTabacchiTestata.getId() == 0) {
                                ordineTabacchiTestata.setId(dbHandler.createOrUpdateOrdineTabacchi(ordineTabacchiTestata));
                                if (ordineTabacchiTestata.getId() <= 0) {
                                    MessageController.generateMessage(NewOrEditOrdineTabaccoActivity.this, cassiere, DialogType.WARNING, "Errore nella creazione dell'ordine", null);
                                    return;
                                }
                            }
                            dbHandler.newOrUpdateOrdiniTabacchi((ArrayList<OrdineTabacchi>) (ArrayList) adapterRight.getItems(), ordineTabacchiTestata.getId());
                        }
                        goBack();
                    });
                    dialog.setNegativeButton("Non salvare", (v) -> {
                        goBack();
                    });
                    dialog.setCloseButton();
                    dialog.show();
                }
                return true;
            case R.id.action_salvamodifiche:

                // Unlike the back and home paths, goBack here sits inside the null check, so with
                // no header Salva keeps the screen open.
                ConfirmDialog dialog = new ConfirmDialog(this,"Attenzione","Vuoi salvare le modifiche effettuate?");
                dialog.setPositiveButton("Salva",(v)-> {

                    if (ordineTabacchiTestata != null) {
                        if (ordineTabacchiTestata.getId() == 0) {
                            ordineTabacchiTestata.setId(dbHandler.createOrUpdateOrdineTabacchi(ordineTabacchiTestata));
                            if (ordineTabacchiTestata.getId() <= 0) {
                                MessageController.generateMessage(this, cassiere, DialogType.WARNING, "Errore nella creazione dell'ordine", null);
                                return;
                            }
                        }
                        dbHandler.newOrUpdateOrdiniTabacchi((ArrayList<OrdineTabacchi>) (ArrayList) adapterRight.getItems(), ordineTabacchiTestata.getId());
                        goBack();
                    }
                });
                dialog.setNegativeButton("Non salvare", (v)-> {
                        goBack();
                });
                dialog.setCloseButton();
                dialog.show();


                return true;
            case R.id.action_funzioni:

                // The popup is anchored to the toolbar view of the functions item.
                funzioniQuickAction.show(findViewById(R.id.action_funzioni));
                funzioniQuickAction.setAnimStyle(QuickAction.ANIM_AUTO);

                return true;
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ordinetabacchimenu, menu);
        return true;
    }

    /**
     * Sums euro and kg over every item of the right adapter, then rounds half up: kg to 3 decimals
     * and euro to 2. For example, rows of 0.1 and 0.2 kg sum to 0.30000000000000004 as doubles and
     * show as 0.300; euro amounts of 3.456 and 1.2 give 4.66.
     */
    public void updateTotali(){
        totaleEuro = 0;
        totaleKg = 0;
        if(adapterRight!=null){
            if(adapterRight.getItems()!=null && !adapterRight.getItems().isEmpty()){
                for(Object item : adapterRight.getItems()) {
                    totaleEuro += ((OrdineTabacchi)item).getTotaleEuro();
                    totaleKg += ((OrdineTabacchi)item).getKg();
                }
            }
        }
        // The sold-kg label is visible only while the right adapter's isAdapterFabisogno() returns
        // true.
        if(adapterRight.isAdapterFabisogno()){
            txtKgVenduto.setVisibility(View.VISIBLE);
        }else{
            txtKgVenduto.setVisibility(View.GONE);
        }
        totaleKg= Precision.round(totaleKg,3,BigDecimal.ROUND_HALF_UP);
        totaleEuro = Precision.round(totaleEuro,2,BigDecimal.ROUND_HALF_UP);
        lbTotaleEur.setText(Utils.decimalFormat(totaleEuro));
        lbTotaleKg.setText(Utils.threeDecimalFormat(totaleKg));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Hides the soft keyboard if a view holds focus when the activity becomes visible.
        View v = getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        }
    }

    /**
     * Click listener per il bottone categoria
     */
    final View.OnClickListener buttonCategoryHandler = (v) -> {
        // The button's tag holds its category id, set in onProgressUpdate, and the worker's
        // constructor stores it in lastCategoria. All buttons are then deselected and the clicked
        // one selected, so exactly one appears selected.
        new TabacchiWorker(NewOrEditOrdineTabaccoActivity.this,(int) v.getTag()).execute();
        for(int  i = 0; i< llScrollCategory.getChildCount(); i++){
            llScrollCategory.getChildAt(i).setSelected(false);
        }
        v.setSelected(true);
    };

    /**
     * Loads the category tree off the UI thread and adds one button per leaf through
     * publishProgress. On success it starts the first TabacchiWorker, the only one created with
     * firstTime true.
     */
    @SuppressLint("StaticFieldLeak")
    /**
     * Worker designed for loading all the categories for tabacchi
     */
    class CategoryWorker extends AsyncTask<Void,TreeNode<Categoria>,Boolean>{

        private final LinearLayout.LayoutParams params;
        private final Context mContext;

        private CustomProgressDialog progressDialog;

        public CategoryWorker(Context con){
            mContext = con;
            // Layout shared by every button: full width, wrapped height, no weight and 5 px
            // margins.
            params =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,0f);
            params.setMargins(5,5,5,5);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new CustomProgressDialog(mContext);
            progressDialog.setTitle("Attendere");
            progressDialog.setMessage("Caricamento categorie");
            progressDialog.show();
            // Old buttons are removed before any new ones are published.
            llScrollCategory.removeAllViews();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            progressDialog.dismiss();
            if(aBoolean){
                // Loads the order rows together with the products, using lastCategoria, which on
                // the first load is still -1, the TUTTI entry.
                new TabacchiWorker(mContext,lastCategoria,true).execute();
            }else {
                MessageController.generateMessage(mContext,cassiere,DialogType.ERROR,"Errore nel caricamento delle categorie",null);
            }

        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // A null or empty tree returns false, which shows an error and loads no products.
            // Otherwise a TUTTI entry with id -1 is inserted as the first child and the tree is
            // flattened. Only childless nodes are published, so TUTTI, having no children, always
            // gets a button.
            categorie = dbHandler.getCategorieTabacchi();
            if(categorie!=null && !categorie.isEmpty()){
                categorie.addChild(0,new Categoria(-1,"TUTTI"));
                List<TreeNode<Categoria>> buttons = categorie.toTreeList();
                for(TreeNode<Categoria> b : buttons){
                    if(!b.hasChildren()) //Visualizza solo i bottoni senza figli
                        publishProgress(b);
                }
                return true;
            }else return false;
        }

        @SafeVarargs
        @Override
        protected final void onProgressUpdate(TreeNode<Categoria> ... values) {
            super.onProgressUpdate(values);

            // Runs on the UI thread once per published node. The button text is the node's path
            // built from each category's description, and its tag is the id read back by
            // buttonCategoryHandler.
            AppCompatButton appCompatButton = new AppCompatButton(mContext);
            appCompatButton.setBackground(getResources().getDrawable(R.drawable.selector_primary_selected_button,getTheme()));
            appCompatButton.setText((values[0].getPathAsString(Categoria::getDescrizione)));

            appCompatButton.setPadding(5,2,5,2);
            appCompatButton.setTag(values[0].getValue().getId());
            appCompatButton.setOnClickListener(buttonCategoryHandler);
            appCompatButton.setLayoutParams(params);
            llScrollCategory.addView(appCompatButton);
            // Selection is set after the view is added, marking the button whose id equals
            // lastCategoria.
            appCompatButton.setSelected(values[0].getValue().getId()==lastCategoria);
        }
    }
    /**
     * Loads the left products for one category, and on the first run also the order rows, then
     * rebuilds both adapters from the lists.
     */
    @SuppressLint("StaticFieldLeak")
    /**
     * Worker utilizzato per caricare i prodotti in base alla categoria che viene cliccata
     */
    class TabacchiWorker extends AsyncTask<Void,Boolean,Boolean>{

        private final Context mContext;
        private CustomProgressDialog progressDialog;
        private final int categoriSelected;
        private final boolean firstTime;

        /**
         * lastCategoria is assigned here, on the thread that builds the worker and before the load
         * runs, so it names the requested category even if the load fails.
         */
        public TabacchiWorker(Context con,int category, boolean firstTime){
            categoriSelected=category;
            mContext =con;
            lastCategoria=categoriSelected;
            this.firstTime=firstTime;
        }
        public TabacchiWorker(Context con,int category){
            this(con,category,false);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new CustomProgressDialog(mContext);
            progressDialog.setTitle("Attendere");
            progressDialog.setMessage("Caricamento dei prodotti");
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if(progressDialog.isShowing())
                progressDialog.dismiss();
            // A false result (listLeft null) leaves both adapters and the totals untouched.
            if(aBoolean){
                //Adapter
                adapterLeft = new AdapterTabacchi(mContext,new ArrayList<Object>(listLeft));
                //Setto l'adapter al recycler
                recyclerLeft.setAdapter(adapterLeft);

                // The search text survives the rebuild by being applied to the new adapter.
                if(!edtSearchLeft.getText().toString().isEmpty()){
                    adapterLeft.filterArray(edtSearchLeft.getText().toString());
                }

                // The right adapter is rebuilt only when listRight exists, with handlerRightRow as
                // its click listener.
                if(listRight!=null){
                    adapterRight = new AdapterTabacchi(mContext,new ArrayList<Object>(listRight),handlerRightRow);
                    recyclerRight.setAdapter(adapterRight);
                    if(!edtSearchRight.getText().toString().isEmpty()){
                        adapterRight.filterArray(edtSearchRight.getText().toString());
                    }
                }
                // Totals are recomputed 200 ms later through a Handler on the UI thread.
                new Handler().postDelayed(NewOrEditOrdineTabaccoActivity.this::updateTotali,200);
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Only the first run reads the rows from the database by header id. Later runs keep
            // the in-memory listRight, including unsaved changes.
            if(firstTime)
                listRight = dbHandler.getOrdiniTabacchiRow(ordineTabacchiTestata.getId());
            if(listRight!=null && !listRight.isEmpty()){
                // Product ids of the order rows are joined with commas; for example, 12, 7 and 30
                // give "12,7,30". This string and the category go to the GetLessOrdiniTabacchi
                // filter, and an empty order passes an empty string.
                StringBuilder ids = new StringBuilder(listRight.get(0).getIdProdotto()+"");

                for(int i = 1;i<listRight.size();i++){
                    ids.append(",").append(listRight.get(i).getIdProdotto());
                }
                listLeft = dbHandler.getProducts(new GetLessOrdiniTabacchi(categoriSelected,ids.toString()));
            }else listLeft = dbHandler.getProducts(new GetLessOrdiniTabacchi(categoriSelected,""));

            // A category with no products left still rebuilds both adapters, so the left list is
            // emptied of the products of the category shown before.
            return listLeft!=null;
        }
    }
    /**
     * Merges rows from the demand analysis into the right list. Duplicate handling runs in
     * doInBackground, and the list and adapter changes run in onPostExecute, followed by a reload
     * of the left side.
     */
    @SuppressLint("StaticFieldLeak")
    private class InsertUpdateOrdineFabisognoWorker extends AsyncTask<Void,Boolean,Boolean>{

        private final Context mContext;
        private final ArrayList<OrdineTabacchi> ordineTabacchis;
        private CustomProgressDialog progressDialog;
        private final boolean found;
        private final int operation;
        // Existing rows replaced by incoming ones; onPostExecute drops them on the UI thread.
        private final ArrayList<OrdineTabacchi> replaced = new ArrayList<>();

        /**
         * found says whether duplicates were detected. operation is 1 to overwrite, 2 to sum kg
         * and euro, or 3 to drop incoming duplicates, as chosen in the dialog; with found false
         * none of the three runs.
         */
        public InsertUpdateOrdineFabisognoWorker(Context mContext, ArrayList<OrdineTabacchi> ordineTabacchis,boolean found,int operation){
            this.mContext=mContext;
            this.ordineTabacchis=ordineTabacchis;
            this.found=found;
            this.operation=operation;
        }
        public InsertUpdateOrdineFabisognoWorker(Context mContext,ArrayList<OrdineTabacchi> ordineTabacchis){
            this(mContext,ordineTabacchis,false,0);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new CustomProgressDialog(mContext);
            progressDialog.setTitle("Attendere");
            progressDialog.setMessage("Inserimento dati nell'ordine");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            if(found){
                switch (operation){
                    case 1:
                        for(OrdineTabacchi ordineTabacchi : ordineTabacchis){
                            for(OrdineTabacchi  o : (ArrayList<OrdineTabacchi>) (ArrayList) adapterRight.getItems()){
                                if(o.getIdProdotto()==ordineTabacchi.getIdProdotto()){
                                    // The incoming row takes over the id of the existing row it
                                    // replaces, and the existing row is later dropped from both
                                    // the adapter and listRight.
                                    ordineTabacchi.setId(o.getId());
                                    replaced.add(o);
                                    break;
                                }
                            }
                        }
                        break;
                    case 2:
                        // Summing keeps the existing id and adds kg and euro: an existing row of
                        // 1.5 kg and 300 euro plus an incoming row of 0.5 kg and 100 euro gives
                        // 2.0 kg and 400 euro, and the old row is then replaced.
                        for(OrdineTabacchi ordineTabacchi : ordineTabacchis){
                            for(OrdineTabacchi  o : (ArrayList<OrdineTabacchi>) (ArrayList) adapterRight.getItems()){
                                if(o.getIdProdotto()==ordineTabacchi.getIdProdotto()){
                                    ordineTabacchi.setId(o.getId());
                                    ordineTabacchi.setKg(o.getKg()+ordineTabacchi.getKg());
                                    ordineTabacchi.setTotaleEuro(o.getTotaleEuro()+ordineTabacchi.getTotaleEuro());
                                    replaced.add(o);
                                    break;
                                }
                            }
                        }
                        break;
                    case 3:
                        // Scarta i prodotti già presenti nell'ordine
                        Iterator<OrdineTabacchi> iterator = ordineTabacchis.iterator();
                        // The iterator lets incoming rows be removed during the scan without a
                        // ConcurrentModificationException; the right list itself is not changed.
                        while(iterator.hasNext()){
                            OrdineTabacchi ordineTabacchi = iterator.next();
                            for(OrdineTabacchi  o : (ArrayList<OrdineTabacchi>) (ArrayList) adapterRight.getItems()){
                                if(o.getIdProdotto()==ordineTabacchi.getIdProdotto()){
                                    iterator.remove();
                                    break;
                                }
                            }
                        }
                        break;
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if(progressDialog!=null && progressDialog.isShowing())
                progressDialog.dismiss();
            // Replaced rows leave the adapter and listRight before the incoming rows are appended
            // to both, so each product appears once. With operation 3 nothing is replaced, and
            // only new products remain to append.
            for(OrdineTabacchi o : replaced){
                adapterRight.removeItem(o);
                listRight.remove(o);
            }
             adapterRight.getItems().addAll(ordineTabacchis);
            listRight.addAll(ordineTabacchis);
            adapterRight.notifyDataSetChanged();
            // The reload rebuilds both adapters from the lists and passes the updated ids when
            // loading the left side; its constructor keeps lastCategoria.
            new TabacchiWorker(mContext,lastCategoria).execute();
            modified=true;
            if(!aBoolean){
                MessageController.generateMessage(mContext,cassiere,DialogType.ERROR,"Ci sono stati degli errori durante la fase di inserimento",null);
            }

        }
    }

    @Override
    protected void goBack() {
        // Returns to GestioneOrdineTabacchiActivity through createIntent with thisTavolo and
        // finishes this activity; anything not saved beforehand is dropped.
        startActivity(createIntent(GestioneOrdineTabacchiActivity.class,thisTavolo));
        finish();
    }
}
