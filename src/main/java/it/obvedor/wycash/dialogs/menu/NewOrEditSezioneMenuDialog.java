/*
 * Shows a dialog that creates a new menu section or edits an existing one. The section has a
 * description, an order, minimum and maximum entries, a product-ordering mode and a list of
 * section products. Products arrive one at a time through a product search dialog, or in bulk from
 * chosen categories through a background task. Both paths skip products whose menu type is
 * non-zero, then re-sort the adapter by the spinner's current mode. Save validates the fields and
 * either builds a SezioneMenu or updates the given one, while close restores the product snapshot
 * taken at load. After dismissal, callers read isEdited, getSezioneMenu and riapri.
 */
package it.obvedor.wycash.dialogs.menu;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.menu.AdapterSezioneProdotto;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.SearchProductsDialog;
import it.obvedor.wycash.dialogs.SelezioneMultiByListDialog;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomOperationDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.MenuType;
import it.obvedor.wycash.models.ItemView;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.menu.SezioneMenu;
import it.obvedor.wycash.models.products.menu.SezioneProdotto;
import it.obvedor.wycash.models.products.productfiltres.GetByCategoryAndBookMarks;
import it.obvedor.wycash.models.products.productfiltres.ProductFilter;
import it.obvedor.wycash.models.users.Cassiere;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class NewOrEditSezioneMenuDialog extends BasicDialog implements View.OnClickListener {
    private final Prodotto prodotto;
    private final Cassiere cassiere;
    private final MenuType menuType;
    /**
     * Set to true by both close and save, so on its own it does not tell a saved section from a
     * cancelled one.
     */
    private boolean isEdited;
    private SezioneMenu sezioneMenu;
    /**
     * Last surcharge applied through the surcharge dialog; every product added afterwards, singly
     * or by category, starts with this value.
     */
    private double lastSezione;
    private AppCompatTextView txtTitle, lbSvraprezzo, lbExtra;
    private AppCompatEditText edtSezione, edtOrdinamento, edtMinimo, edtMax;
    private AppCompatSpinner spnOrdimanetoProd;
    private LinearLayout llLista, llSezionabili;
    private RecyclerView lista;
    private AppCompatCheckBox chkRiapri;
    private AppCompatButton btAddCategorie, btAggiungiProdotto;
    private ImageButton btAzzeraProd, btClose, btSave;
    private AdapterSezioneProdotto adapter;
    private final DBHandler dbHandler;
    /**
     * Copies of the edited section's products taken before any change, written back to the section
     * when the dialog is closed.
     */
    private ArrayList<SezioneProdotto> oldSezioni;
    /**
     * Order prefilled in create mode; edit mode fills the order field from the section instead.
     */
    private final long ordinamento;

    /**
     * Create mode: no section is passed, so loadPage shows empty fields and the given order.
     */
    public NewOrEditSezioneMenuDialog(Context mContext, Cassiere cassiere, Prodotto prodotto, MenuType menuType, long ordinamento) {
        this(mContext, cassiere, prodotto, null, menuType, ordinamento);
    }

    /**
     * Edit mode: the order argument is fixed at 0, since loadPage takes the order from the
     * section.
     */
    public NewOrEditSezioneMenuDialog(Context mContext, Cassiere cassiere, Prodotto prodotto, SezioneMenu sezioneMenu, MenuType menuType) {
        this(mContext, cassiere, prodotto, sezioneMenu, menuType, 0);
    }

    public NewOrEditSezioneMenuDialog(Context mContext, Cassiere cassiere, Prodotto prodotto, SezioneMenu sezioneMenu, MenuType menuType, long ordinamento) {
        super(mContext);
        this.sezioneMenu = sezioneMenu;
        this.prodotto = prodotto;
        this.cassiere = cassiere;
        this.menuType = menuType;
        this.lastSezione = 0d;
        dbHandler = DBHandler.getInstance(mContext);
        this.ordinamento = ordinamento;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // lista is used on the next line, so the views must already be bound by bindView when this
        // call returns.
        super.onCreate(savedInstanceState, R.layout.dialog_sezione_menu);
        lista.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        // Keeps the soft keyboard closed when the dialog opens, even though the first field is
        // editable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        loadPage();
    }

    @Override
    protected void bindView() {
        txtTitle = findViewById(R.id.txtTitl);
        edtSezione = findViewById(R.id.edtSezione);
        edtOrdinamento = findViewById(R.id.edtOrdinamento);
        edtMinimo = findViewById(R.id.edtMinProdotti);
        edtMax = findViewById(R.id.edtMaxProdotti);
        spnOrdimanetoProd = findViewById(R.id.spnTipoOrdamento);
        llLista = findViewById(R.id.lllista);
        lista = findViewById(R.id.recycleLista);
        chkRiapri = findViewById(R.id.chkRiapri);
        llSezionabili = findViewById(R.id.llSezionabili);
        btAddCategorie = findViewById(R.id.btAddCategorie);
        btAggiungiProdotto = findViewById(R.id.btAddProdotto);
        btAzzeraProd = findViewById(R.id.btAzzeraProd);
        btClose = findViewById(R.id.btClose);
        btSave = findViewById(R.id.btSave);
        lbSvraprezzo = findViewById(R.id.lbSovraprezzo);
        lbExtra = findViewById(R.id.lbExtra);
    }

    private void loadPage() {
        oldSezioni = new ArrayList<>();
        // Empty adapter for create mode; edit mode replaces it below with one built on the
        // section's own product list.
        adapter = new AdapterSezioneProdotto(getMContext(), new ArrayList<>());
        if (sezioneMenu != null) {
            chkRiapri.setVisibility(View.GONE);
            txtTitle.setText("Modifica sezione menu - " + sezioneMenu.getDescrizione());
            // The snapshot is taken before the adapter is built, so it holds the products as they
            // were before any edit.
            copyArray();
            adapter = new AdapterSezioneProdotto(getMContext(), sezioneMenu.getProdotti());
            edtSezione.setText(sezioneMenu.getDescrizione());
            edtOrdinamento.setText(String.valueOf(sezioneMenu.getOrdinamento()));
            edtMax.setText(String.valueOf(sezioneMenu.getMaxEntry()));
            edtMinimo.setText(String.valueOf(sezioneMenu.getMinEntry()));
            // The spinner position is the ordinal of OrdinamentoProd, the same index that the
            // selection listener and save use to read values().
            spnOrdimanetoProd.setSelection(sezioneMenu.getOrdinamentoProd().ordinal());
        } else {
            txtTitle.setText("Creazione sezione menu ");
            edtSezione.setText("");
            edtOrdinamento.setText(String.valueOf(ordinamento));
            edtMax.setText(String.valueOf(0));
            edtMinimo.setText(String.valueOf(0));
        }
        lista.setAdapter(adapter);
        btClose.setOnClickListener(this);
        btSave.setOnClickListener(this);
        btAggiungiProdotto.setOnClickListener(this);
        lbSvraprezzo.setOnClickListener(this);
        btAzzeraProd.setOnClickListener(this);
        lbExtra.setOnClickListener(this);
        btAddCategorie.setOnClickListener(this);
        // Hides the clear button and the list when the adapter has no items, and shows both as
        // soon as it has at least one.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if (adapter.getItemCount() > 0) {
                    btAzzeraProd.setVisibility(View.VISIBLE);
                    llLista.setVisibility(View.VISIBLE);
                } else {
                    btAzzeraProd.setVisibility(View.GONE);
                    llLista.setVisibility(View.GONE);
                }
            }
        });
        // GUIDATO shows the llSezionabili block and ALLYCANEAT hides it; any other menu type
        // leaves its layout visibility unchanged.
        switch (menuType) {
            case ALLYCANEAT:
                llSezionabili.setVisibility(View.GONE);
                break;
            case GUIDATO:
                llSezionabili.setVisibility(View.VISIBLE);
                break;
        }
        // Registered before this call, the observer runs once here to set initial visibility; with
        // 0 items in create mode, the list starts hidden.
        adapter.notifyDataSetChanged();
        spnOrdimanetoProd.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (adapter != null) {
                    // Re-sorts the current items by the chosen mode; position i must match the
                    // enum order.
                    adapter.updateOrdimaneto(SezioneMenu.OrdinamentoProd.values()[i]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A new input field on every click, used only by the extra and surcharge dialogs; its key
        // listener accepts digits and a dot only.
        AppCompatEditText edtInput = new AppCompatEditText(getMContext());
        edtInput.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        edtInput.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
        switch (v.getId()) {
            case R.id.btAddCategorie:
                addCategorie();
                break;
            case R.id.btAddProdotto:
                showSearchDialog();
                break;
            case R.id.btAzzeraProd:
                ConfirmDialog confirmDialog = new ConfirmDialog(getMContext(), "Attenzione", "Sei sicuro di voler rimuovere tutti i prodotti");
                // Empties the adapter only after confirmation; the observer then hides the list
                // and this button.
                confirmDialog.setPositiveButton("Conferma", view -> adapter.azzera());
                confirmDialog.setNegativeButton("Annulla", null);
                confirmDialog.show();
                break;
            case R.id.btClose:
                // Closing still marks the dialog as edited, and in edit mode it writes the
                // snapshot back as the section's products.
                isEdited = true;
                if (sezioneMenu != null) {
                    sezioneMenu.setProdotti(oldSezioni);
                }
                dismiss();
                break;
            case R.id.btSave:
                // The description is trimmed and upper-cased, so an entry of spaces only counts as
                // empty in the check below.
                String descSezione = edtSezione.getText().toString().trim().toUpperCase();
                int ordinamento = Utils.zeroIfNullOrEmptyToInt(edtOrdinamento.getText().toString().trim());
                int minimo = Utils.zeroIfNullOrEmptyToInt(edtMinimo.getText().toString().trim());
                int max = Utils.zeroIfNullOrEmptyToInt(edtMax.getText().toString().trim());
                int posOrdimaneto = spnOrdimanetoProd.getSelectedItemPosition();
                // Checked first: min 3 with max 2 is rejected, while min 0 with max 0 (the create
                // defaults) passes.
                if (minimo > max) {
                    MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "Si prega di controllare i dati inseriti!");
                    return;
                }
                if (StringUtils.isEmpty(descSezione)) {
                    MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "Si prega di inserire una descrizione sezione!");
                    return;
                }
                if (adapter.getSezioneProdottos().isEmpty()) {
                    MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "Si prega di inserire almeno un prodotto!");
                    return;
                }
                if (sezioneMenu == null) {
                    // A new section takes the adapter's current list and the raw spinner position.
                    sezioneMenu = new SezioneMenu(ordinamento, minimo, max, descSezione, adapter.getSezioneProdottos(), posOrdimaneto);
                } else {
                    // Unlike the create branch, no product list is set here; the section keeps the
                    // list it handed the adapter in loadPage.
                    sezioneMenu.setDescrizione(descSezione);
                    sezioneMenu.setMaxEntry(max);
                    sezioneMenu.setMinEntry(minimo);
                    sezioneMenu.setOrdinamento(ordinamento);
                    sezioneMenu.setOrdinamentoProd(SezioneMenu.OrdinamentoProd.values()[posOrdimaneto]);
                }
                isEdited = true;
                dismiss();
                break;
            case R.id.lbExtra:
                CustomOperationDialog extraDialog = new CustomOperationDialog(getMContext(), "Extra €", "Applica Extra in € alla sezione");
                extraDialog.addView(new ItemView(edtInput));
                // The extra is applied to the products already in the list and, unlike the
                // surcharge, is not kept for products added later.
                extraDialog.setPositiveButton("Applica", view -> adapter.updateExtra(Utils.zeroIfNullOrEmpty(edtInput.getText().toString())));
                extraDialog.setNegativeButton(null);
                extraDialog.show();
                break;
            case R.id.lbSovraprezzo:
                CustomOperationDialog dialog = new CustomOperationDialog(getMContext(), "Sovraprezzo €", "Applica Sovraprezzo in € alla sezione");
                dialog.addView(new ItemView(edtInput));
                dialog.setPositiveButton("Applica", view -> {
                    double sovraprezzo = Utils.zeroIfNullOrEmpty(edtInput.getText().toString());
                    // Remembered so that products added later start with the same surcharge.
                    lastSezione = sovraprezzo;
                    adapter.updateSezione(sovraprezzo);
                });
                dialog.setNegativeButton(null);
                dialog.show();
                break;
            default:
                break;
        }
    }

    private void addCategorie() {
        // Offers every category (empty filter) for multiple selection.
        SelezioneMultiByListDialog listDialog = new SelezioneMultiByListDialog(getMContext(), dbHandler.getCategorie("").toValueList());
        listDialog.setOnDismissListener(dialogInterface -> {
            // A null selection means the list was dismissed without confirming, so nothing is
            // reported; an empty selection gets an info message.
            if (listDialog.getIdSelected() == null) {
                return;
            }
            if (listDialog.getIdSelected().isEmpty()) {
                MessageController.generateMessage(getMContext(), cassiere, DialogType.INFO, "Nessuna categoria selezionata!");
                return;
            }
            // The current item count seeds the position counter, so new products are numbered
            // after the existing ones.
            new AssociaCategorieProdotti(listDialog.getIdSelected(), adapter.getItemCount()).execute();
        });
        listDialog.show();
    }

    private void showSearchDialog() {
        // The search dialog may ask to stay open (getCheck); in that case every outcome below
        // reopens it, so several products can be added in a row.
        SearchProductsDialog searchProductsDialog = new SearchProductsDialog(getMContext(), cassiere, 0, true);
        searchProductsDialog.setOnDismissListener(dialogInterface -> {
            if (searchProductsDialog.getSelectedProdotto() == null) {
                return;
            }
            // Only products with menu type 0 are accepted, so menu products cannot be nested
            // inside a section.
            if (searchProductsDialog.getSelectedProdotto().getTipoMenu() != 0) {
                MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "Il prodotto non può essere inserito", view -> {
                    if (searchProductsDialog.getCheck()) {
                        showSearchDialog();
                    }
                });
                return;
            }
            // The menu product itself cannot be added to its own section
            if ((prodotto != null && prodotto.getCodice().equals(searchProductsDialog.getSelectedProdotto().getCodice()))
                    || !adapter.addItem(new SezioneProdotto(searchProductsDialog.getSelectedProdotto(),
                    sezioneMenu, lastSezione, 0, adapter.getItemCount() + 1, 0))) {
                MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "Prodotto già presente", view -> {
                    if (searchProductsDialog.getCheck()) {
                        showSearchDialog();
                    }
                });
                return;
            }
            // Re-sorts after each addition so the new item follows the mode shown in the spinner.
            adapter.updateOrdimaneto(SezioneMenu.OrdinamentoProd.values()[spnOrdimanetoProd.getSelectedItemPosition()]);
            if (searchProductsDialog.getCheck()) {
                showSearchDialog();
            }
        });
        searchProductsDialog.show();
    }

    public SezioneMenu getSezioneMenu() {
        return sezioneMenu;
    }

    public boolean isEdited() {
        return isEdited;
    }

    /**
     * The checkbox is hidden in edit mode, so this value only reflects a user choice in create
     * mode.
     */
    public boolean riapri() {
        return chkRiapri.isChecked();
    }

    /**
     * Builds a new SezioneProdotto from each product, so later changes to the originals do not
     * alter the snapshot.
     */
    private void copyArray() {
        oldSezioni = new ArrayList<>();
        for (SezioneProdotto prodotto : this.sezioneMenu.getProdotti()) {
            oldSezioni.add(new SezioneProdotto(prodotto, 0));
        }
    }

    /**
     * Loads the products of the chosen categories off the UI thread and wraps each as a section
     * product. It then hands the batch to the adapter on the UI thread, while a progress dialog
     * stays open from start to finish.
     */
    class AssociaCategorieProdotti extends AsyncTask<Void, Void, Boolean> {

        /**
         * Count returned by the adapter's batch add and shown in the final message.
         */
        private int numProd = 0;
        private CustomProgressDialog customProgressDialog;
        /**
         * Running position counter: starting from an adapter count of 3, the added products get
         * positions 4, 5, 6 and so on.
         */
        private int lastInserted;
        private final ArrayList<SezioneProdotto> sezioneProdottos;
        private final ArrayList<Integer> idCategorie;

        public AssociaCategorieProdotti(ArrayList<Integer> idCategorie, int lastInserted) {
            this.lastInserted = lastInserted;
            this.sezioneProdottos = new ArrayList<>();
            this.idCategorie = idCategorie;
        }

        @Override
        protected void onPreExecute() {
            customProgressDialog = new CustomProgressDialog(getMContext(), "Attendere", "Operazione in corso");
            customProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            for (int idCategoria : idCategorie) {
                // Each category is queried with alphabetical ordering, so products are numbered in
                // that order within a category.
                final List<Prodotto> prodottos = dbHandler.getProducts(new GetByCategoryAndBookMarks(idCategoria, "", ProductFilter.OrdinamentoProdotti.ALFABETICO, false, 0));
                for (Prodotto prodotto : prodottos) {
                    // The same rule as single adds: null entries and products with a non-zero menu
                    // type are skipped.
                    if (prodotto == null || prodotto.getTipoMenu() != 0) {
                        continue;
                    }
                    sezioneProdottos.add(new SezioneProdotto(prodotto, sezioneMenu, lastSezione, 0d, ++lastInserted, 0));
                }
            }
            ((Activity) getMContext()).runOnUiThread(
                    () -> {
                        numProd = adapter.addItem(sezioneProdottos);
                        // Applies the spinner's ordering to the batch just added, as single adds
                        // do.
                        adapter.updateOrdimaneto(SezioneMenu.OrdinamentoProd.values()[spnOrdimanetoProd.getSelectedItemPosition()]);
                    }
            );
            return true;
        }

        @Override
        protected void onPostExecute(Boolean done) {
            // The success message is shown without a cashier, unlike the other messages in this
            // dialog.
            customProgressDialog.dismiss();
            MessageController.generateMessage(getMContext(), null, DialogType.SUCCESS, "Sono stati aggiunti : " + numProd + " prodotti!");
        }
    }
}
