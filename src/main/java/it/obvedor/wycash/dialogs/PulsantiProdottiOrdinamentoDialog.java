/*
 * Lets the user arrange the product buttons of one category into a display order, with two lists:
 * the left one holds products not yet ordered and the right one holds the ordered sequence.
 * LoaderWorker fills both lists from the database when the dialog opens. The arrow buttons and the
 * drag handles on the right list move products between the lists and within the right list. Apply
 * runs SaveOperationWorker, which numbers the right list from 1 upward and writes each product
 * back. The two adapters are shared state that the click handler, the search box and both workers
 * read and change.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.ItemMoveCallback;
import it.obvedor.wycash.adapters.OrdinamentoPulsantiProdottiAdapter;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.productfiltres.GetOrderedOrNot;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

/**
 * Implements StartDragListener so the right adapter, which is given this dialog as its listener,
 * can ask for a drag to start.
 */
public class PulsantiProdottiOrdinamentoDialog extends BasicDialog implements ItemMoveCallback.StartDragListener<OrdinamentoPulsantiProdottiAdapter.ViewHolder> {

    private RecyclerView listViewLeft, listViewRight;
    private ImageButton moveToLeftAll, moveToLeft, moveToRight, moveToRightAll, moveTop, moveBottom;
    private ImageButton moveOneTop, moveOneBottom, apply, close;
    private AppCompatEditText editSearchProduct;
    private OrdinamentoPulsantiProdottiAdapter rightAdapter, leftAdapter;
    private ItemTouchHelper touchHelperRight;
    /**
     * Category id passed to both database queries; it is narrowed to int when queried.
     */
    private final long idCat;
    /**
     * Chooses which order field the save writes: the favourite order when true, the normal order
     * otherwise.
     */
    private final boolean preferiti;
    private final DBHandler dbHandler;

    private PulsantiProdottiOrdinamentoDialog(@NonNull Context context, long cat, boolean pref){
        super(context);
        this.idCat = cat;
        this.preferiti = pref;
        dbHandler = DBHandler.getInstance(context);
    }

    /**
     * The id -12 switches the dialog into preferiti mode; any other id uses the normal order
     * field.
     */
    public PulsantiProdottiOrdinamentoDialog(@NonNull Context context, long cat){
        this(context, cat, cat == -12L);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The view fields used below must already be bound when super.onCreate returns, since they
        // are dereferenced right away.
        super.onCreate(savedInstanceState, R.layout.dialog_pulsanti_prodotti_ordinamento);
        // One listener serves every button and branches on the view id; each move is guarded so an
        // empty list or no selection does nothing.
        View.OnClickListener onClick = v -> {
            switch (v.getId()){
                case R.id.moveToRight:
                    if(!leftAdapter.isEmpty() && leftAdapter.getItemSelected() != null) {
                        rightAdapter.addItem(leftAdapter.getItemSelected());
                        leftAdapter.removeSelected();
                    }
                    break;
                case R.id.moveToLeftAll:
                    if(!rightAdapter.isEmpty()){
                        // Moves whatever the right adapter returns from getProdotti to the left,
                        // then removeFiltered clears those items from the right.
                        leftAdapter.addItems(rightAdapter.getProdotti());
                        rightAdapter.removeFiltered();
                    }
                    break;
                case R.id.moveToLeft:
                    if(!rightAdapter.isEmpty() && rightAdapter.getItemSelected() != null) {
                        leftAdapter.addItem(rightAdapter.getItemSelected());
                        rightAdapter.removeSelected();
                    }
                    break;
                case R.id.moveToRightAll:
                    if(!leftAdapter.isEmpty()){
                        rightAdapter.addItems(leftAdapter.getProdotti());
                        leftAdapter.removeFiltered();
                    }
                    break;
                case R.id.moveBottom://muovi fino in fondo
                    if(!rightAdapter.isEmpty() && rightAdapter.getItemSelected() != null) {
                        // Moves the selected row to the last index and then moves the selection
                        // with it, so further moves act on the same product.
                        rightAdapter.onRowMoved(rightAdapter.getSelected(), rightAdapter.getItemCount() - 1);
                        rightAdapter.setSelected(rightAdapter.getItemCount() - 1);
                    }
                    break;
                case R.id.moveTop://muovi tutto in cima
                    if(!rightAdapter.isEmpty() && rightAdapter.getItemSelected() != null) {
                        rightAdapter.onRowMoved(rightAdapter.getSelected(), 0);
                        rightAdapter.setSelected(0);
                    }
                    break;
                case R.id.moveOneBottom://muovi in basso di uno
                    // The bound check keeps the last row in place; with 5 rows and row 4 selected,
                    // 4 + 1 < 5 fails and nothing moves.
                    if(!rightAdapter.isEmpty() && rightAdapter.getItemSelected() != null &&
                            rightAdapter.getSelected() + 1 < rightAdapter.getItemCount()) {
                        rightAdapter.onRowMoved(rightAdapter.getSelected(), rightAdapter.getSelected() + 1);
                        rightAdapter.incrementSelected();
                    }
                    break;
                case R.id.moveOneTop://muovi in alto di uno
                    // Row 0 cannot move up, so the selection must be above 0.
                    if(!rightAdapter.isEmpty() && rightAdapter.getItemSelected() != null && rightAdapter.getSelected() > 0) {
                        rightAdapter.onRowMoved(rightAdapter.getSelected(), rightAdapter.getSelected() - 1);
                        rightAdapter.decrementSelected();
                    }
                    break;
                case R.id.apply:
                    // Unordered products remain on the left, so the user is asked first. The break
                    // inside this branch stops the plain save below from also running.
                    if(!leftAdapter.isEmpty()) {
                        ConfirmDialog confirmDialog = new ConfirmDialog(getMContext(), "Attenzione", "Sono presenti pulsanti prodotti non ordinati." +
                                " Confermare e ordinare i pulsanti prodotti in maniera parziale ?");
                        // Passing true makes the worker push every left product to the end of the
                        // right list before saving, so they are saved after the ordered ones.
                        confirmDialog.setPositiveButton("Si, conferma", view -> new SaveOperationWorker(getMContext(), true).execute());
                        confirmDialog.setNegativeButton("No, continua la personalizzazione", null);
                        confirmDialog.show();
                        break;
                    }
                    new SaveOperationWorker(getMContext(), false).execute();
                    break;
                case R.id.close:
                    // Closing only dismisses after confirmation; nothing is written to the
                    // database.
                    ConfirmDialog confirmDialog = new ConfirmDialog(getMContext(), "Attenzione", "Uscire senza salvare ?\n" +
                            "Tutte le modifiche andranno perse.");
                    confirmDialog.setPositiveButton("Si, esci", view -> dismiss());
                    confirmDialog.setNegativeButton("No", null);
                    confirmDialog.show();
                    break;
            }
        };
        moveToRight.setOnClickListener(onClick);
        moveToLeft.setOnClickListener(onClick);
        moveToRightAll.setOnClickListener(onClick);
        moveToLeftAll.setOnClickListener(onClick);
        moveBottom.setOnClickListener(onClick);
        moveTop.setOnClickListener(onClick);
        moveOneBottom.setOnClickListener(onClick);
        moveOneTop.setOnClickListener(onClick);
        apply.setOnClickListener(onClick);
        close.setOnClickListener(onClick);
        listViewLeft.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        listViewRight.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        editSearchProduct.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // The search text filters only the left list; the right list is never filtered by
                // it.
                leftAdapter.filter(s.toString());
            }
        });
        // The left adapter gets no drag listener, so only the right list supports drag reordering.
        leftAdapter = new OrdinamentoPulsantiProdottiAdapter(getMContext(), new ArrayList<>(), null);
        listViewLeft.setAdapter(leftAdapter);
        rightAdapter = new OrdinamentoPulsantiProdottiAdapter(getMContext(), new ArrayList<>(), this);
        listViewRight.setAdapter(rightAdapter);
        // The touch helper is tied to the right adapter, and requestDrag below starts drags
        // through it.
        ItemMoveCallback<OrdinamentoPulsantiProdottiAdapter.ViewHolder> callback = new ItemMoveCallback<>(rightAdapter, ItemTouchHelper.UP);
        touchHelperRight = new ItemTouchHelper(callback);
        touchHelperRight.attachToRecyclerView(listViewRight);
        InputMethodManager imm = (InputMethodManager)getMContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editSearchProduct.getWindowToken(), 0);
        // The first load uses an empty search text for both queries.
        new LoaderWorker(getMContext(), "").execute();
    }

    @Override
    protected void bindView() {
        listViewLeft = findViewById(R.id.listViewLeft);
        listViewRight = findViewById(R.id.listViewRight);
        moveToLeftAll = findViewById(R.id.moveToLeftAll);
        moveToLeft = findViewById(R.id.moveToLeft);
        moveToRight = findViewById(R.id.moveToRight);
        moveToRightAll = findViewById(R.id.moveToRightAll);
        moveTop = findViewById(R.id.moveTop);
        moveBottom = findViewById(R.id.moveBottom);
        moveOneTop = findViewById(R.id.moveOneTop);
        moveOneBottom = findViewById(R.id.moveOneBottom);
        apply = findViewById(R.id.apply);
        close = findViewById(R.id.close);
        editSearchProduct = findViewById(R.id.searchProdotti);
    }

    /**
     * Loads the unordered and ordered product lists off the UI thread, then swaps them into the
     * adapters on the UI thread.
     */
    private class LoaderWorker extends AsyncTask<Void, Boolean, Boolean> {

        private final String textToSearch;
        private final Context mContext;
        private CustomProgressDialog pd;
        private ArrayList<Prodotto> leftProducts;
        private ArrayList<Prodotto> rightProducts;

        public LoaderWorker(@NonNull Context mContext, String fts) {
            this.mContext = mContext;
            this.textToSearch = fts;
        }

        @Override
        public void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle("Attendere");
            pd.setMessage("Caricamento pulsanti prodotti in corso ... ");
            pd.show();
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            try{
                // The last argument picks the list: false returns the products for the left list,
                // true the ordered ones for the right list.
                leftProducts = dbHandler.getProducts(new GetOrderedOrNot((int)idCat, textToSearch, preferiti, false));
                rightProducts = dbHandler.getProducts(new GetOrderedOrNot((int)idCat, textToSearch, preferiti, true));
                // A null from either query counts as failure, so the adapters are only reset when
                // both lists arrived.
                return leftProducts != null && rightProducts != null;
            }catch (Exception e){
                DebugLogger.getInstance().writeException(e);
                return false;
            }
        }

        @Override
        public void onPostExecute(Boolean result) {
            if(pd.isShowing()){
                pd.dismiss();
            }
            if(result){
                leftAdapter.resetList(leftProducts);
                rightAdapter.resetList(rightProducts);
            }else{
                MessageController.generateMessage(mContext, null, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Stretches the dialog window to fill the screen in both directions.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    /**
     * Saves the right list's order, first moving all remaining left products to the right when
     * asked to.
     */
    private class SaveOperationWorker extends AsyncTask<Void, Boolean, Boolean> {

        private final boolean moveFromRight;
        private CustomProgressDialog pd;
        private final Context mContext;

        public SaveOperationWorker(@NonNull Context mContext, boolean moveFromRight) {
            this.mContext = mContext;
            this.moveFromRight = moveFromRight;
        }

        @Override
        public void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle("Attendere");
            pd.setMessage("Salvataggio pulsanti prodotti in corso ... ");
            pd.show();
            // onPreExecute runs on the UI thread before doInBackground, so the simulated click has
            // finished moving products before completeMov reads the right list.
            if(moveFromRight){
                moveToRightAll.performClick();
            }
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            try{
                completeMov();
                return true;
            }catch (Exception e){
                DebugLogger.getInstance().writeException(e);
                return false;
            }
        }
        @Override
        public void onPostExecute(Boolean result) {
            if(pd.isShowing()){
                pd.dismiss();
            }
            if(result){
                // The dialog closes only from the success message's callback; after an error it
                // stays open so the user can retry.
                MessageController.generateMessage(mContext, null, DialogType.SUCCESS, "Prodotti ordinati correttamente!", view -> dismiss());
            }else{
                MessageController.generateMessage(mContext, null, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
            }
        }
    }

    /**
     * Numbers the right list in display order starting at 1; with three products A, B, C they get
     * 1, 2 and 3. Each product is written through newProduct with true. In preferiti mode the
     * favourite order field is set instead of the normal one.
     */
    private void completeMov(){
        int ordCounter = 1;
        for(Prodotto p : rightAdapter.getProdotti()){
            if(!preferiti)
                p.setOrdinamento(ordCounter++);
            else
                p.setOrdinamentoPreferito(ordCounter++);
            dbHandler.newProduct(p, true);
        }
    }

    @Override
    public void requestDrag(OrdinamentoPulsantiProdottiAdapter.ViewHolder viewHolder) {
        // Called by the right adapter when a row's drag handle is used; hands the row to the
        // ItemTouchHelper.
        touchHelperRight.startDrag(viewHolder);
    }
}
