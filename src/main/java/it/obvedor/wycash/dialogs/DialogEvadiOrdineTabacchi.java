/*
 * Shows a full-screen dialog for fulfilling a tobacco order. It loads the order's rows from the
 * database in a background task and lists them in a RecyclerView, with a check box on each row and
 * a three-state select-all box, while keeping a running total of the kilograms to fulfil. A row's
 * quick action opens the inner keypad dialog, which edits that row's fulfilled kilograms as a
 * count of the product's minimum unit. Confirming runs a second background task that turns the
 * checked rows into stock increments, saves the rows and marks the order fulfilled in full or in
 * part.
 */
package it.obvedor.wycash.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.ThreeCheckBox;
import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.tabacchi.AdapterMovimentaTabacchi;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.OrdineTabacchi;
import it.obvedor.wycash.models.OrdineTabacchiTestata;
import it.obvedor.wycash.models.Scorta;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.productfiltres.GetById;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Holds the order header it was opened for and the cashier used for messages; the row list and the
 * adapter are filled in later by LoadOrdiniWorker.
 */
public class DialogEvadiOrdineTabacchi extends BasicDialog {
    private final Cassiere cassiere;
    private final DBHandler dbHandler;
    private final OrdineTabacchiTestata ordineTabacchiTestata;

    /**
     * Rows of the order, assigned on the background thread by LoadOrdiniWorker and then handed to
     * the adapter; null until that task has run.
     */
    private ArrayList<OrdineTabacchi> ordineTabacchis;
    private AppCompatTextView lbTotaleKgOrdine, lbTotaleKgEvasi;
    private RecyclerView recyclerView;
    private ImageButton btClose;
    private AppCompatEditText txtSearch;
    private ThreeCheckBox threeCheckBox;
    private AppCompatButton btEvadi;
    private AdapterMovimentaTabacchi adapterMovimentaTabacchi;
    private QuickAction functionMovimenti;

    /**
     * Only stores its inputs and the shared DBHandler; no database access happens until onCreate
     * schedules the load.
     */
    public DialogEvadiOrdineTabacchi(@NonNull Context context, OrdineTabacchiTestata ordineTabacchiTestata, Cassiere cassiere) {
        super(context);
        this.cassiere = cassiere;
        this.dbHandler = DBHandler.getInstance(context);
        this.ordineTabacchiTestata = ordineTabacchiTestata;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base call inflates the given layout; the views wired below are the ones looked up in
        // bindView.
        super.onCreate(savedInstanceState, R.layout.dialog_evadi_ordine_tabacchi);
        // Stretches the dialog window to the whole screen in both directions.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Handles only the dialog's own buttons; row clicks go to the clickListener field, which
        // this local variable shadows inside onCreate.
        View.OnClickListener clickListener = v -> {
            switch (v.getId()) {
                case R.id.btClose:
                    dismiss();
                    break;
                case R.id.btConferma:
                    // Before loading finishes there is no adapter and no rows, so confirming does
                    // nothing.
                    if (adapterMovimentaTabacchi == null)
                        break;
                    // When the adapter reports every row as already fulfilled, the order is
                    // refused with a warning instead of being moved again.
                    if(adapterMovimentaTabacchi.getAllEvaso())
                        MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "L'ordine risulta evaso.\nNon è possibile movimentarlo", null);
                    else {
                        ConfirmDialog confirmDialog = new ConfirmDialog(getMContext(), "Attenzione", "Sei sicuro di voler movimentare l'ordine?");
                        confirmDialog.setPositiveButton("Conferma", view -> {
                            // Passes the order id and only the checked rows; the dialog is
                            // dismissed at once, while the worker keeps running and reports its
                            // outcome through MessageController.
                            new GeneraMovimentoScorteWorker(ordineTabacchiTestata.getId(), adapterMovimentaTabacchi.getOrdineChecked()).execute();
                            dismiss();
                        });
                        confirmDialog.setNegativeButton("Annulla", null);
                        confirmDialog.show();
                    }
                    break;
                default:
                    break;
            }
        };

        btClose.setOnClickListener(clickListener);
        btEvadi.setOnClickListener(clickListener);
        // The confirm dialog asks before changing every row; its subtitle and action follow the
        // state the box shows after the tap.
        threeCheckBox.setOnClickListener(v -> {
            ConfirmDialog confirmDialog = new ConfirmDialog(getMContext(), "Attenzione", "");
            // With no rows loaded the tap only changes the box and no dialog is shown.
            if(adapterMovimentaTabacchi != null && adapterMovimentaTabacchi.getItemCount() > 0) {
                switch (threeCheckBox.getState()) {
                    case CHECKED:
                        confirmDialog.setSubtitle("Sei sicuro di voler selezionare tutti i prodotti?");
                        confirmDialog.setPositiveButton("Conferma", view -> {
                            adapterMovimentaTabacchi.updateAllCheckItem(true);
                            // The evasi total is recomputed from the adapter after the bulk
                            // change, rounded half-up to three decimals.
                            lbTotaleKgEvasi.setText(Utils.threeDecimalFormat(Precision.round(adapterMovimentaTabacchi.getTotaleOrdini(), 3, BigDecimal.ROUND_HALF_UP)));
                        });
                        break;
                    case UNCHECKED:
                        confirmDialog.setSubtitle("Sei sicuro di voler deselezionare tutti i prodotti?");
                        confirmDialog.setPositiveButton("Conferma", view -> {
                            adapterMovimentaTabacchi.updateAllCheckItem(false);
                            lbTotaleKgEvasi.setText(Utils.threeDecimalFormat(Precision.round(adapterMovimentaTabacchi.getTotaleOrdini(), 3, BigDecimal.ROUND_HALF_UP)));
                        });
                        break;
                    // The mixed state is not a bulk action, so the method returns before any
                    // dialog is shown.
                    case UNKNOW:
                        return;
                }
                confirmDialog.setCloseButton();
                confirmDialog.show();
            }
        });

        txtSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is shown only while there is text; clearing the text through the
                // icon fires this method again, which removes the icon and its touch listener.
                if (s.length() > 0)
                    addCancelDrawableRight(txtSearch);
                else
                    removeCancelDrawableRight(txtSearch);

                // Filtering waits for the adapter, so typing before the load finishes only toggles
                // the icon.
                if (adapterMovimentaTabacchi != null)
                    adapterMovimentaTabacchi.filterArray(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getMContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));

        // Popup menu anchored on a tapped row; its single item, id 1, opens the keypad for the
        // selected row.
        functionMovimenti = new QuickAction(getMContext(), QuickAction.VERTICAL);
        functionMovimenti.addActionItem(new ActionItem(1, "Modifica kg", getResources().getDrawable(R.drawable.ic_edit_w, null)));
        functionMovimenti.setOnActionItemClickListener((quickAction, position, actionId) -> {
            if (actionId == 1) {
                // A negative selection index means no row is selected, so nothing opens.
                if (adapterMovimentaTabacchi.getSelected() >= 0) {
                    DialogModificaQtyMovimenti dialogCreaModificaOrdine = new DialogModificaQtyMovimenti(getMContext(), adapterMovimentaTabacchi.getItemSelected());
                    dialogCreaModificaOrdine.setOnDismissListener(dialog -> {
                        // A row counts as checked only when it ends with more than zero kilograms
                        // fulfilled, so editing a row down to 0 unchecks it.
                        adapterMovimentaTabacchi.getItemSelected().setChecked(adapterMovimentaTabacchi.getItemSelected().getKgEvasi() > 0.0d);
                        adapterMovimentaTabacchi.notifyItemChanged(adapterMovimentaTabacchi.getSelected());
                        // Closing the keypad with its X sets the dialog's row to null, so the
                        // evasi total is refreshed only after a confirmation.
                        if(dialogCreaModificaOrdine.getOrdineTabacchi() != null)
                            lbTotaleKgEvasi.setText(Utils.threeDecimalFormat(Precision.round(adapterMovimentaTabacchi.getTotaleOrdini(), 3, BigDecimal.ROUND_HALF_UP)));
                    });
                    dialogCreaModificaOrdine.show();
                }
            }
        });

        // The load is posted 300 ms after onCreate through a Handler bound to the thread running
        // onCreate.
        new Handler().postDelayed(() -> new LoadOrdiniWorker(getMContext()).execute(), 300);
    }

    /**
     * Looks up the views that onCreate wires after the base call; each id must exist in
     * dialog_evadi_ordine_tabacchi.
     */
    @Override
    protected void bindView() {
        btClose = findViewById(R.id.btClose);
        btEvadi = findViewById(R.id.btConferma);
        recyclerView = findViewById(R.id.listView);
        threeCheckBox = findViewById(R.id.threeCheckBox);
        lbTotaleKgOrdine = findViewById(R.id.lbTotaleOrdine);
        lbTotaleKgEvasi = findViewById(R.id.lbTotaleKgEvasi);
        txtSearch = findViewById(R.id.txtSearch);
    }

    /**
     * Drops both the clear icon and its touch listener, so taps anywhere in the field act normally
     * again.
     */
    private void removeCancelDrawableRight(AppCompatEditText editText) {
        editText.setCompoundDrawables(null, null, null, null);
        editText.setOnTouchListener(null);
    }

    private void addCancelDrawableRight(AppCompatEditText editText) {
        Drawable cancel = ContextCompat.getDrawable(getMContext(), R.drawable.ic_clear);
        // Drawables set with setCompoundDrawables need explicit bounds; here they are the icon's
        // intrinsic size.
        cancel.setBounds(0, 0, cancel.getIntrinsicWidth(), cancel.getIntrinsicHeight());
        editText.setCompoundDrawables(null, null, cancel, null);
        editText.setOnTouchListener(new View.OnTouchListener() {
            // Index of the right drawable in the left, top, right, bottom array returned by
            // getCompoundDrawables.
            final int DRAWABLE_RIGHT = 2;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The icon area is the rightmost strip as wide as the icon: a 400 px field
                    // with a 48 px icon clears on a release at x of 352 or more.
                    int clearIconStartX = editText.getWidth() - editText.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width();
                    if (event.getX() >= clearIconStartX) {
                        editText.setText("");
                        // Returning true consumes the release over the icon; every other touch
                        // returns false and reaches the field as usual.
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Loads the order's rows off the UI thread, then builds the adapter and the totals on the UI
     * thread; on failure the message it shows carries dismiss as its action, closing the whole
     * dialog.
     */
    class LoadOrdiniWorker extends AsyncTask<Void, Boolean, Boolean> {
        private final Context mContext;
        private CustomProgressDialog progressDialog;

        public LoadOrdiniWorker(Context context) {
            this.mContext = context;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new CustomProgressDialog(mContext);
            progressDialog.setTitle("Attendere");
            progressDialog.setMessage("Caricamento dei prodotti in corso");
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean bool) {
            if (bool) {
                if (ordineTabacchis.isEmpty()) {
                    MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Non risulta nessun prodotto nell'ordine selezionato", v -> dismiss());
                    return;
                } else {
                    // Row clicks go to the clickListener field, so the adapter reports check
                    // toggles and row taps back to this dialog.
                    adapterMovimentaTabacchi = new AdapterMovimentaTabacchi(mContext, ordineTabacchis, clickListener);
                    // Every row starts checked, matching the CHECKED state set on the select-all
                    // box just after.
                    adapterMovimentaTabacchi.updateAllCheckItem(true);
                    recyclerView.setAdapter(adapterMovimentaTabacchi);
                    threeCheckBox.setState(ThreeCheckBox.eNumState.CHECKED);

                    // Sum of ordered kg over all rows, e.g. 1.25 and 0.5 give 1.75; the same
                    // rounded value is shown as both the order total and the initial evasi total.
                    double totaleKgOrdine = 0.0d;
                    for (OrdineTabacchi item : ordineTabacchis)
                        totaleKgOrdine += item.getKg();

                    // If all rows are already fulfilled, the select-all box is shown unchecked
                    // even though the rows were just checked.
                    if(adapterMovimentaTabacchi.getAllEvaso())
                        threeCheckBox.setState(ThreeCheckBox.eNumState.UNCHECKED);

                    totaleKgOrdine = Precision.round(totaleKgOrdine, 3, BigDecimal.ROUND_HALF_UP);
                    lbTotaleKgOrdine.setText(Utils.threeDecimalFormat(totaleKgOrdine));
                    lbTotaleKgEvasi.setText(Utils.threeDecimalFormat(totaleKgOrdine));
                }
            } else
                MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "C'è stato un errore durante il caricamento degli ordini", v -> dismiss());

            // The progress dialog is closed on every path after the outcome message has been
            // raised.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Writes the shared field from the background thread; onPostExecute reads it only
            // after this returns.
            ordineTabacchis = dbHandler.getOrdiniTabacchiRow(ordineTabacchiTestata.getId());
            // A null or empty result reports false and goes to the error branch of onPostExecute.
            return ordineTabacchis != null && !ordineTabacchis.isEmpty();
        }
    }

    /**
     * Applies the checked rows to stock and closes the order; its result codes are listed above
     * doInBackground and mapped to messages in onPostExecute.
     */
    private class GeneraMovimentoScorteWorker extends AsyncTask<Void, Integer, Integer> {
        private CustomProgressDialog pd;
        /**
         * Checked rows passed in by the confirm button; this field shadows the outer list of all
         * rows.
         */
        private final ArrayList<OrdineTabacchi> ordineTabacchis;
        private boolean parziale = false;
        private final int idOrdine;

        /**
         * One stock increment per checked row, all written in a single database call after the
         * loop.
         */
        private final ArrayList<Scorta> scortas = new ArrayList<>();

        public GeneraMovimentoScorteWorker(int idOrdine, ArrayList<OrdineTabacchi> ordineTabacchis) {
            this.ordineTabacchis = ordineTabacchis;
            this.idOrdine = idOrdine;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(getMContext());
            pd.setTitle("Attendere");
            pd.setMessage("Movimentanzioen scorte in corso ...");
            pd.show();
        }

        /*
        *
        * -2 ==> Qualcosa è andato storto durante l'operazione
        * -4 ==> Nessun prodotto nel ordine
        * -6 ==> Qualcosa è andato storto in fase di aggiornamento scorte
         *
        */
        @Override
        public Integer doInBackground(Void... voids) {
            try {
                // Reached when no row is checked.
                if (ordineTabacchis == null || ordineTabacchis.isEmpty())
                    return -4;
                else {
                    for (OrdineTabacchi ordineTabacchi : ordineTabacchis) {
                        Prodotto p = dbHandler.getProduct(new GetById(ordineTabacchi.getIdProdotto()));
                        // Updates the remaining ordered kg: a fully met row drops to 0, otherwise
                        // kg 3.0 with 2.0 fulfilled leaves 1.0 still to deliver.
                        if (ordineTabacchi.getKgEvasi() >= ordineTabacchi.getKg())
                            ordineTabacchi.setKg(0.0d);
                        else {
                            parziale = true;
                            ordineTabacchi.setKg(ordineTabacchi.getKg() - ordineTabacchi.getKgEvasi());
                        }
                        // Stock quantity is the fulfilled kg divided by the product's mol value,
                        // rounded half-up to a whole number: 2.0 kg with mol 0.5 gives 4.
                        Scorta scorta = new Scorta(0, p, (int) Precision.round(ordineTabacchi.getKgEvasi() / p.getMol(), 0, BigDecimal.ROUND_HALF_UP), 0.0d, 0);
                        scortas.add(scorta);
                    }

                    // Stock is incremented first; the rows are saved only if that succeeds, and
                    // the save covers every adapter row, checked or not.
                    if(!dbHandler.incrementAndAddScorte(scortas))
                        return -6;
                    else
                        dbHandler.newOrUpdateOrdiniTabacchi(adapterMovimentaTabacchi.getItems(), idOrdine);

                    // The partial flag sent with the order comes from the adapter's all-fulfilled
                    // check, replacing the value set in the loop.
                    parziale = !adapterMovimentaTabacchi.getAllEvaso();
                    if(dbHandler.evadiOrdineTabacchi(idOrdine, parziale))
                        return 0;
                    else
                        return -6;
                }
            } catch (Exception e) {
                // Any exception thrown in the loop or in the database calls is logged and reported
                // as -2.
                DebugLogger.getInstance().writeException(e);
                return -2;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The progress dialog is hidden before any outcome message appears.
            if (pd.isShowing())
                pd.dismiss();
            // Only 0 closes the dialog; -2 and -6 share one error message, and any other value
            // shows nothing.
            switch (result) {
                case 0:
                    MessageController.generateMessage(getMContext(), cassiere, DialogType.SUCCESS, "Movimentazione avvenuta con successo", null);
                    dismiss();
                    break;
                case -4:
                    MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "Non è stata selezionata nessun prodotto.\nNon è stato aggiornato nessuna scorta.", null);
                    break;
                case -2:
                case -6:
                    MessageController.generateMessage(getMContext(), cassiere, DialogType.ERROR, "E' andato storto qualcosa durante l'aggiornamento delle scorte", null);
                    break;
            }
        }
    }

    /**
     * Row click handler given to the adapter; as a field initializer it exists from construction,
     * before LoadOrdiniWorker needs it. A LinearLayout is treated as a row tap and opens the
     * quick-action popup anchored at it; any other view is treated as a check change.
     */
    final View.OnClickListener clickListener = view -> {
        if (view instanceof LinearLayout) {
            functionMovimenti.show(view);
        } else {
            lbTotaleKgEvasi.setText(Utils.threeDecimalFormat(Precision.round(adapterMovimentaTabacchi.getTotaleOrdini(), 3, BigDecimal.ROUND_HALF_UP)));
            // The checkAllSelected result maps 0 to CHECKED, 1 to the mixed UNKNOW state and 2 to
            // UNCHECKED; any other value leaves the box as it is.
            switch (adapterMovimentaTabacchi.checkAllSelected()) {
                case 0:
                    threeCheckBox.setState(ThreeCheckBox.eNumState.CHECKED);
                    break;
                case 1:
                    threeCheckBox.setState(ThreeCheckBox.eNumState.UNKNOW);
                    break;
                case 2:
                    threeCheckBox.setState(ThreeCheckBox.eNumState.UNCHECKED);
                    break;
            }
        }
    };

    /**
     * Keypad dialog that edits one row's fulfilled kg as a count of the product's minimum unit:
     * the digits label holds the count and the total label shows count times unit. Confirm writes
     * the total into the row's kgEvasi; close nulls the row so the caller can tell the edit was
     * dropped.
     */
    @SuppressLint("SetTextI18n")
    class DialogModificaQtyMovimenti extends BasicDialog {
        private final DBHandler dbHandler;
        private final Prodotto prodotto;
        /**
         * Not final: the close button sets it to null, which getOrdineTabacchi then returns.
         */
        private OrdineTabacchi ordineTabacchi;

        private ImageButton btClose;
        private AppCompatButton btnCancel;
        private AppCompatButton btnZero;
        private AppCompatButton btnOne;
        private AppCompatButton btnTwo;
        private AppCompatButton btnThree;
        private AppCompatButton btnFour;
        private AppCompatButton btnFive;
        private AppCompatButton btnSix;
        private AppCompatButton btnSeven;
        private AppCompatButton btnEight;
        private AppCompatButton btnNine;
        private ImageButton btLess;
        private AppCompatButton btConferma;
        private AppCompatTextView lbTitle;
        private AppCompatTextView lbUnitMin;
        private AppCompatTextView lbDigits;
        private AppCompatTextView lbTotale;

        public DialogModificaQtyMovimenti(@NonNull Context context, OrdineTabacchi ordineTabacchi) {
            super(context);
            this.ordineTabacchi = ordineTabacchi;
            this.dbHandler = DBHandler.getInstance(context);
            // The product is read when the dialog is constructed, on the calling thread, to get
            // its minimum unit.
            this.prodotto = dbHandler.getProduct(new GetById(ordineTabacchi.getIdProdotto()));
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState, R.layout.dialog_creamodifica_movimento_tabacchi);
            // The title shows the ordered kg, not the fulfilled kg being edited.
            lbTitle.setText("Kg Ordine : " + Utils.threeDecimalFormat(ordineTabacchi.getKg()));

            View.OnClickListener l = v -> {
                // Current count parsed from the digits label; an empty label counts as 0.
                int currentNumber = 0;
                if (lbDigits.getText() != null && !lbDigits.getText().toString().isEmpty())
                    currentNumber = Integer.parseInt(lbDigits.getText().toString());

                switch (v.getId()) {
                    case R.id.bt_one:
                        // At most six digits are accepted; a seventh press is ignored and returns
                        // before updateTotale.
                        if (lbDigits.getText() != null && lbDigits.getText().length() > 5)
                            return;

                        // A count of 0 is replaced rather than extended, so pressing 1 on 0 gives
                        // 1, not 01.
                        if (currentNumber != 0)
                            lbDigits.append("1");
                        else
                            lbDigits.setText("1");
                        break;
                    case R.id.bt_two:
                        if (lbDigits.getText() != null && lbDigits.getText().length() > 5)
                            return;

                        if (currentNumber != 0)
                            lbDigits.append("2");
                        else
                            lbDigits.setText("2");
                        break;
                    case R.id.bt_three:
                        if (lbDigits.getText() != null && lbDigits.getText().length() > 5)
                            return;

                        if (currentNumber != 0)
                            lbDigits.append("3");
                        else
                            lbDigits.setText("3");
                        break;
                    case R.id.bt_four:
                        if (lbDigits.getText() != null && lbDigits.getText().length() > 5)
                            return;

                        if (currentNumber != 0)
                            lbDigits.append("4");
                        else
                            lbDigits.setText("4");
                        break;
                    case R.id.bt_five:
                        if (lbDigits.getText() != null && lbDigits.getText().length() > 5)
                            return;

                        if (currentNumber != 0)
                            lbDigits.append("5");
                        else
                            lbDigits.setText("5");
                        break;
                    case R.id.bt_six:
                        if (lbDigits.getText() != null && lbDigits.getText().length() > 5)
                            return;

                        if (currentNumber != 0)
                            lbDigits.append("6");
                        else
                            lbDigits.setText("6");
                        break;
                    case R.id.bt_seven:
                        if (lbDigits.getText() != null && lbDigits.getText().length() > 5)
                            return;

                        if (currentNumber != 0)
                            lbDigits.append("7");
                        else
                            lbDigits.setText("7");
                        break;
                    case R.id.bt_eight:
                        if (lbDigits.getText() != null && lbDigits.getText().length() > 5)
                            return;

                        if (currentNumber != 0)
                            lbDigits.append("8");
                        else
                            lbDigits.setText("8");

                        break;
                    case R.id.bt_nine:
                        if (lbDigits.getText() != null && lbDigits.getText().length() > 5)
                            return;

                        if (currentNumber != 0)
                            lbDigits.append("9");
                        else
                            lbDigits.setText("9");
                        break;
                    case R.id.bt_zero:
                        if (lbDigits.getText() != null && lbDigits.getText().length() > 5)
                            return;

                        // Zero is appended only after a non-zero count, so the label never grows
                        // leading zeros.
                        if (currentNumber != 0)
                            lbDigits.append("0");
                        break;
                    case R.id.bt_reset2:
                        // Backspace removes the last digit; with a single digit left the count
                        // becomes 0 instead of empty, e.g. 12 gives 1 and then 0.
                        if (lbDigits.getText().toString().length() >= 2)
                            lbDigits.setText(lbDigits.getText().toString().substring(0, lbDigits.getText().toString().length() - 1));
                        else if (!lbDigits.getText().toString().isEmpty())
                            lbDigits.setText("0");

                        break;
                    case R.id.bt_reset:
                        lbDigits.setText("0");
                        break;
                    case R.id.btClose:
                        // Nulling the row marks the edit as dropped for the outer dismiss
                        // listener; updateTotale still runs below.
                        ordineTabacchi = null;
                        dismiss();
                        break;
                    case R.id.btConferma:
                        // The total is read back from its formatted label, with a comma turned
                        // into a dot so it parses, then rounded to three decimals.
                        double totale = Double.parseDouble(lbTotale.getText().toString().replace(",", "."));
                        totale = Precision.round(totale, 3, BigDecimal.ROUND_HALF_UP);
                        if (totale >= 0) {
                            ordineTabacchi.setKgEvasi(totale);
                            dismiss();
                        } else
                            MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "Inserire un importo corretto", null);
                        break;
                }
                // Runs after every handled press that did not return early, confirm and close
                // included.
                updateTotale();
            };

            btnOne.setOnClickListener(l);
            btnTwo.setOnClickListener(l);
            btnThree.setOnClickListener(l);
            btnFour.setOnClickListener(l);
            btnFive.setOnClickListener(l);
            btnSix.setOnClickListener(l);
            btnSeven.setOnClickListener(l);
            btnEight.setOnClickListener(l);
            btnNine.setOnClickListener(l);
            btnZero.setOnClickListener(l);
            btnCancel.setOnClickListener(l);
            btClose.setOnClickListener(l);
            btConferma.setOnClickListener(l);
            btLess.setOnClickListener(l);

            // The starting count is the ordered kg over the unit, truncated: 1.0 kg with a 0.3
            // unit gives 3, while the total label keeps showing 1.0 until the first key press
            // recomputes it as 0.9.
            lbDigits.setText(String.valueOf((int) (ordineTabacchi.getKg() / prodotto.getUnitaMinKg())));
            lbTotale.setText(Utils.threeDecimalFormat(Precision.round(ordineTabacchi.getKg(), 3, BigDecimal.ROUND_HALF_UP)));
            lbUnitMin.setText(Utils.threeDecimalFormat(prodotto.getUnitaMinKg()));
        }

        /**
         * The total is unit times count, rounded half-up to three decimals, e.g. 15 units of 0.2
         * kg give 3.0; with at most six digits the count stays well inside int range.
         */
        void updateTotale() {
            lbTotale.setText(Utils.threeDecimalFormat(Precision.round(prodotto.getUnitaMinKg() * Integer.parseInt(lbDigits.getText().toString()), 3, BigDecimal.ROUND_HALF_UP)));
        }

        @Override
        protected void bindView() {
            lbDigits = findViewById(R.id.lbDigits);
            lbUnitMin = findViewById(R.id.lbUnitMin);
            lbTotale = findViewById(R.id.lbTotale);
            lbTitle = findViewById(R.id.lbTitle);
            btnOne = findViewById(R.id.bt_one);
            btnTwo = findViewById(R.id.bt_two);
            btnThree = findViewById(R.id.bt_three);
            btnFour = findViewById(R.id.bt_four);
            btnFive = findViewById(R.id.bt_five);
            btnSix = findViewById(R.id.bt_six);
            btnSeven = findViewById(R.id.bt_seven);
            btnEight = findViewById(R.id.bt_eight);
            btnNine = findViewById(R.id.bt_nine);
            btnZero = findViewById(R.id.bt_zero);
            btnCancel = findViewById(R.id.bt_reset);
            btLess = findViewById(R.id.bt_reset2);
            btConferma = findViewById(R.id.btConferma);
            btClose = findViewById(R.id.btClose);
        }

        /**
         * Returns the edited row, or null if the dialog was closed with its X button.
         */
        public OrdineTabacchi getOrdineTabacchi() {
            return ordineTabacchi;
        }
    }
}
