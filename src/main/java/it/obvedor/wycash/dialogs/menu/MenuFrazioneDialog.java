/*
 * A full-screen dialog for building or editing a split product, such as a pizza made of halves or
 * thirds, from the rows of a parent sale movement. After onCreate binds the views, it posts
 * AsyncLoadProdotti, which reads the base product, the candidate products and any saved rows in
 * the background, then builds both adapters and itemListaFrazione on the UI thread. Tapping a
 * product adds a row at the chosen fraction, and updateShowRadio then narrows the fraction
 * choices. Rows can take comments or variants through the QuickAction. Accepting writes the parent
 * and every row to DBHandler and sets the flag that isUpdate reports.
 */
package it.obvedor.wycash.dialogs.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.adapters.SpacesItemDecoration;
import it.obvedor.wycash.adapters.menu.FrazioniMovimentiAdapter;
import it.obvedor.wycash.adapters.menu.FrazioniProductAdapter;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.CommentiDialog;
import it.obvedor.wycash.dialogs.VariantiDialog;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.ItemCfFrazVar;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.menu.ItemListaFrazione;
import it.obvedor.wycash.models.products.productfiltres.GetById;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.TreeNode;

import java.util.ArrayList;
import java.math.BigDecimal;

public class MenuFrazioneDialog extends BasicDialog {
    private ImageButton btClose, btAccetta, btClear;
    private AppCompatTextView txtTitle, txtTotaleMenu;
    private RadioGroup rdGroupFraz;
    private RecyclerView gridProd, listaMenu;
    private AppCompatEditText edtSearch;
    private RadioButton rg1Mezzo, rg1Terzo, rg1Quarto, rg2Terzi, rg3Quarti, rgIntero;
    private Cassiere cassiere;
    private Prodotto prodotto;
    /**
     * The parent movement being split; its id, qty, discount, price list, table and account are
     * copied into every row added here.
     */
    private final MovimentoRisto mrFrazione;
    /**
     * True only after writeMovimenti has saved; the close button resets it so the caller can tell
     * a save from a cancel.
     */
    private boolean update;
    /**
     * Grid column count: 3 in portrait, 4 otherwise, used for both the spacing decoration and the
     * GridLayoutManager.
     */
    private final int numColl = WycashModels.isPotrait() ? 3 : 4;
    private final DBHandler dbHandler;
    private final Configuration cf;
    private final ActivationObject ao;
    /**
     * Fraction chosen in the radio group; NESSUNO until a radio is checked, and product taps are
     * refused while it yields a denominator of 0.
     */
    private FractionType select;
    private FrazioniProductAdapter frazioniProductAdapter;
    private FrazioniMovimentiAdapter movimentiAdapter;
    /**
     * Null until AsyncLoadProdotti.onPostExecute creates it; it holds the added rows and the
     * current denominator.
     */
    private ItemListaFrazione itemListaFrazione;
    /**
     * Popup of per-row actions; its custom data is the tree node of the row that was tapped.
     */
    private QuickAction functionRow;

    public MenuFrazioneDialog(Context context, MovimentoRisto mrFrazione, Cassiere cassiere, Configuration cf) {
        super(context);
        dbHandler = DBHandler.getInstance(context);
        this.mrFrazione = mrFrazione;
        this.cf = cf;
        this.cassiere = cassiere;
        // With NESSUNO selected, a product tap before any radio is checked only shows the "select
        // a fraction" message.
        select = FractionType.NESSUNO;
        ao = WycashApplication.getAo(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // bindView assigns the view fields that the rest of onCreate uses.
        super.onCreate(savedInstanceState, R.layout.dialog_menu_frazione);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // One listener shared by the close, accept and clear buttons, dispatched on the view id.
        final View.OnClickListener mGlobalListener = view -> {
            switch (view.getId()) {
                case R.id.close:
                    update = false;
                    dismiss();
                    break;
                case R.id.seleziona:
                    // Saving is allowed only once the fractions fill the whole product, as
                    // reported by isComplete().
                    if (itemListaFrazione.isComplete())
                        writeMovimenti();
                    else
                        MessageController.generateMessage(getContext(), DialogType.WARNING, "Completare l'inserimento dei prodotti!");
                    break;
                // Clearing asks for confirmation first, then empties the list, refreshes the
                // adapter, the total and the radio choices in that order.
                case R.id.buttonSvuotaContenuto:
                    ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), "Attenzione", "Sei sicuro di voler rimuovere tutti i prodotti inseriti");
                    confirmDialog.setPositiveButton("Rimuovi tutto", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            itemListaFrazione.emptyAll();
                            movimentiAdapter.notifyDataSetChanged();
                            updateTotale();
                            updateShowRadio();
                        }
                    });
                    confirmDialog.setNegativeButton("Annulla", null);
                    confirmDialog.show();
                    break;
            }
        };
        btClose.setOnClickListener(mGlobalListener);
        btClear.setOnClickListener(mGlobalListener);
        btAccetta.setOnClickListener(mGlobalListener);
        // A positive id means the movement already exists, so the title says "Modifica"; otherwise
        // it says "Inserisci".
        txtTitle.setText(((mrFrazione.getId() > 0) ? "Modifica : " : "Inserisci : ") + mrFrazione.getDescrizioneProdotto());

        gridProd.addItemDecoration(new SpacesItemDecoration(numColl));
        gridProd.setLayoutManager(new GridLayoutManager(getContext(), numColl));

        listaMenu.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        listaMenu.setLayoutManager(new LinearLayoutManager(getContext()));
        // onPostExecute sizes the product cells from gridProd.getWidth(), so the load is posted on
        // the grid and starts 100 ms later.
        gridProd.postDelayed(() -> new AsyncLoadProdotti().execute(), 100);

        edtSearch.addTextChangedListener(new TextWatcher() {
            String oldString;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                oldString = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs on every deletion, so clearing the field restores the full list,
                // but on typing it runs only from 2 characters on, e.g. "p" does nothing and "pi"
                // filters.
                if (s.length() < oldString.length()) {
                    frazioniProductAdapter.filterArray(s);
                } else if (s.length() >= 2) {
                    frazioniProductAdapter.filterArray(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        creaQuickAction();

        // clearCheck() fires this listener with -1, which matches no case, so select keeps its
        // last value.
        rdGroupFraz.setOnCheckedChangeListener((radioGroup, i) -> {
            switch (i) {
                case R.id.rgIntero:
                    select = FractionType.INTERO;
                    break;
                case R.id.rg1Mezzo:
                    select = FractionType.MEZZO;
                    break;
                case R.id.rg1Terzo:
                    select = FractionType.UNODI3;
                    break;
                case R.id.rg1Quarto:
                    select = FractionType.UNODI4;
                    break;
                case R.id.rg2Terzi:
                    select = FractionType.DUEDI3;
                    break;
                case R.id.rg3Quarti:
                    select = FractionType.TREDI4;
                    break;
            }
        });
    }

    @Override
    protected void bindView() {
        btClose = findViewById(R.id.close);
        btAccetta = findViewById(R.id.seleziona);
        btClear = findViewById(R.id.buttonSvuotaContenuto);
        txtTitle = findViewById(R.id.title);
        gridProd = findViewById(R.id.gridProdMenu);
        listaMenu = findViewById(R.id.listaMenu);
        rdGroupFraz = findViewById(R.id.rdGroupFraz);
        edtSearch = findViewById(R.id.edtSearch);
        rgIntero = findViewById(R.id.rgIntero);
        rg1Mezzo = findViewById(R.id.rg1Mezzo);
        rg1Terzo = findViewById(R.id.rg1Terzo);
        rg1Quarto = findViewById(R.id.rg1Quarto);
        txtTotaleMenu = findViewById(R.id.txtTotaleMenu);
        rg2Terzi = findViewById(R.id.rg2Terzi);
        rg3Quarti = findViewById(R.id.rg3Quarti);
    }

    /**
     * Shows only the fractions that can still fill the product, based on the list's denominator
     * and how many fractions it has taken, and checks a default where the code sets one.
     */
    private void updateShowRadio() {
        // A complete product offers no fraction at all, so every radio is hidden and nothing stays
        // checked.
        if (itemListaFrazione.isComplete()) {
            rg1Mezzo.setVisibility(View.INVISIBLE);
            rgIntero.setVisibility(View.INVISIBLE);
            rg1Terzo.setVisibility(View.INVISIBLE);
            rg2Terzi.setVisibility(View.INVISIBLE);
            rg1Quarto.setVisibility(View.INVISIBLE);
            rg3Quarti.setVisibility(View.INVISIBLE);
            rdGroupFraz.clearCheck();
        } else {
            switch (itemListaFrazione.getFrazione()) {
                // Denominator 0 means nothing has been added yet, so all choices are shown and the
                // case falls through to default, which checks "whole"; a denominator of 1 takes
                // the default branch directly.
                case 0:
                    rg1Mezzo.setVisibility(View.VISIBLE);
                    rgIntero.setVisibility(View.VISIBLE);
                    rg1Terzo.setVisibility(View.VISIBLE);
                    rg2Terzi.setVisibility(View.VISIBLE);
                    rg1Quarto.setVisibility(View.VISIBLE);
                    rg3Quarti.setVisibility(View.VISIBLE);
                    // fall through
                default:
                    rgIntero.setChecked(true);
                    select = FractionType.INTERO;
                    break;
                // For halves only the 1/2 choice remains and no radio is checked here.
                case 2:
                    rg1Mezzo.setVisibility(View.VISIBLE);
                    rgIntero.setVisibility(View.GONE);
                    rg1Terzo.setVisibility(View.GONE);
                    rg2Terzi.setVisibility(View.GONE);
                    rg1Quarto.setVisibility(View.GONE);
                    rg3Quarti.setVisibility(View.GONE);
                    break;
                case 3:
                    rg1Mezzo.setVisibility(View.GONE);
                    rgIntero.setVisibility(View.GONE);
                    rg1Quarto.setVisibility(View.GONE);
                    rg3Quarti.setVisibility(View.GONE);
                    rg1Terzo.setVisibility(View.VISIBLE);
                    // 2/3 is offered only while getFrazioniAggiunte() is 1; 1/3 is always shown
                    // and checked as the default.
                    rg2Terzi.setVisibility((itemListaFrazione.getFrazioniAggiunte() == 1) ? View.VISIBLE : View.GONE);
                    rdGroupFraz.clearCheck();
                    rg1Terzo.setChecked(true);
                    select = FractionType.UNODI3;
                    break;
                // For quarters 3/4 is offered only while getFrazioniAggiunte() is 1; 1/4 is
                // checked only when that count is 3.
                case 4:
                    rg1Mezzo.setVisibility(View.GONE);
                    rgIntero.setVisibility(View.GONE);
                    rg1Quarto.setVisibility(View.VISIBLE);
                    rg3Quarti.setVisibility((itemListaFrazione.getFrazioniAggiunte() == 1) ? View.VISIBLE : View.GONE);
                    rg1Terzo.setVisibility(View.GONE);
                    rg2Terzi.setVisibility(View.GONE);
                    if (itemListaFrazione.getFrazioniAggiunte() == 3) {
                        rdGroupFraz.clearCheck();
                        rg1Quarto.setChecked(true);
                        select = FractionType.UNODI4;
                    }
                    break;
            }
        }
    }

    @Override
    public void show() {
        if (getWindow() != null) {
            getWindow().setWindowAnimations(R.style.Animations_PopUpMenu_Reflect);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        super.show();
    }

    /**
     * Builds the row-action popup; comment (id 1) and variant (id 2) actions are added only when
     * ao.isRistorazione() is true, so otherwise the popup has no actions.
     */
    private void creaQuickAction() {
        functionRow = new QuickAction(getContext(), QuickAction.HORIZONTAL);
        if (ao.isRistorazione()) {
            functionRow.addActionItem(new ActionItem(1, "Commenti", getContext().getResources().getDrawable(R.drawable.ic_commento, null)));
            functionRow.addActionItem(new ActionItem(2, "Varianti", getContext().getResources().getDrawable(R.drawable.ic_variante, null)));
        }

        // Both actions attach the rows returned by their dialog to the tapped node as children,
        // and only when the dialog reports an insertion with at least one row.
        functionRow.setOnActionItemClickListener((quickAction, pos, actionId) -> {
            TreeNode<MovimentoRisto> movimentoRistoTreeNode = (TreeNode<MovimentoRisto>) functionRow.getCustomData();
            if (movimentoRistoTreeNode != null) {
                switch (actionId) {
                    case 1:
                        CommentiDialog commentiDialog = new CommentiDialog(getContext(), cassiere, movimentoRistoTreeNode.getValue(), true);
                        commentiDialog.setOnDismissListener(dialogInterface -> {
                            ArrayList<MovimentoRisto> movimentoRistos = commentiDialog.getCommentiRisto();
                            if (!movimentoRistos.isEmpty() && commentiDialog.isInserted()) {
                                checkMovimentiInser(movimentoRistos, movimentoRistoTreeNode.getValue(), false);
                                movimentoRistoTreeNode.addChild(movimentoRistos);
                                updateTotale();
                            }

                        });
                        commentiDialog.show();
                        break;
                    // The variant dialog gets the split configuration, the row's getFrazionato()
                    // and the list's denominator, together with the row's running total from
                    // calcTotaleRow.
                    case 2:
                        //Aggiungo i campi necessari all' inserimento della variante
                        ItemCfFrazVar cfFrazVar = new ItemCfFrazVar(
                                cf.getConfVariantiFrazio(),
                                cf.getConfFrazionArrotondamento(),
                                movimentoRistoTreeNode.getValue().getFrazionato(),
                                itemListaFrazione.getFrazione()
                        );
                        VariantiDialog variantiDialog = new VariantiDialog(getContext(), movimentoRistoTreeNode.getValue(), cassiere, calcTotaleRow(movimentoRistoTreeNode), cfFrazVar, true);
                        variantiDialog.setOnDismissListener(dialogInterface -> {
                            ArrayList<MovimentoRisto> movimentoRistos = variantiDialog.getVariantiSelected();
                            if (!movimentoRistos.isEmpty() && variantiDialog.isInserted()) {
                                checkMovimentiInser(movimentoRistos, movimentoRistoTreeNode.getValue(), true);
                                movimentoRistoTreeNode.addChild(movimentoRistos);
                                updateTotale();
                            }

                        });
                        variantiDialog.show();
                        break;
                }
            }
        });
    }

    /**
     * Returns the row's discounted price plus each child's total, e.g. 6.00 with two variants of
     * 0.75 gives 7.50.
     */
    private double calcTotaleRow(TreeNode<MovimentoRisto> movimentoRistoTreeNode) {
        double totale = movimentoRistoTreeNode.getValue().getPrezzoScontato();
        for (TreeNode<MovimentoRisto> item : movimentoRistoTreeNode.getChildren()) {
            totale = totale + item.getValue().getTotale();
        }
        return totale;
    }

    /**
     * Links each new comment or variant row to the parent row's id and sets its qty to the
     * dialog's qty; variant prices also follow the variant split configuration.
     */
    private void checkMovimentiInser(ArrayList<MovimentoRisto> movimentoRistos, MovimentoRisto aInsert, boolean rowVariante) {
        for (MovimentoRisto m : movimentoRistos) {
            m.setRiferimento(aInsert.getId());
            if (rowVariante) {
                // Config 0 keeps the variant's full price, so the total is qty × price, e.g. 2 ×
                // 1.50 = 3.00; any other value except 1 leaves price and total as they are.
                switch (cf.getConfVariantiFrazio()) {
                    case 0:
                        m.setTotale(mrFrazione.getQty() * m.getPrezzo());
                        break;
                    // Config 1 scales the variant price by the row's fraction, e.g. 1.50 at a
                    // ratio of 1/2 gives 0.75, and the total becomes qty × 0.75.
                    case 1:
                        double prezzoRow = calculatePrezzoByConf(m.getPrezzo(), aInsert.getFrazionato());
                        m.setTotale(mrFrazione.getQty() * prezzoRow);
                        m.setPrezzoScontato(prezzoRow);
                        m.setPrezzo(prezzoRow);
                        break;
                }
            }
            m.setQty(mrFrazione.getQty());
        }
    }

    /**
     * Scales a price by numerator / current denominator and rounds half-up by the rounding
     * configuration: 0 or any unknown value to 2 decimals, 1 to 1 decimal, 2 to a whole number.
     */
    private double calculatePrezzoByConf(double prezzo, long frazioneMovimento) {
        // The denominator is read from itemListaFrazione, so it must already be set. Example: 8.00
        // at 1/3 gives 2.6667, rounded to 2.67, 2.7 or 3.
        double calcolaFrazionePerFrazione = ((double) frazioneMovimento / itemListaFrazione.getFrazione());
        double v;
        switch (cf.getConfFrazionArrotondamento()) {
            default:
            case 0://NESSUNO
                v = Precision.round(prezzo * calcolaFrazionePerFrazione, 2, BigDecimal.ROUND_HALF_UP);
                break;
            case 1://1 decimale
                v = Precision.round(prezzo * calcolaFrazionePerFrazione, 1, BigDecimal.ROUND_HALF_UP);
                break;
            case 2://INTERO
                v = Precision.round(prezzo * calcolaFrazionePerFrazione, 0, BigDecimal.ROUND_HALF_UP);
                break;
        }
        return v;
    }

    /**
     * The adapter recomputes its rows before the menu total is read and shown.
     */
    private void updateTotale() {
        movimentiAdapter.updateItems();
        txtTotaleMenu.setText(Utils.decimalFormat(itemListaFrazione.getTotaleMenu()));
    }

    /**
     * Saves the parent movement, then each fraction row referencing it, then each row's comment or
     * variant children referencing that row.
     */
    private void writeMovimenti() {
        // The denominator is stored negated in the parent's menu-section id, e.g. -3 for thirds.
        mrFrazione.setIdSezioneMenu(-itemListaFrazione.getFrazione());
        long insert;
        // An existing parent first has its linked rows deleted and is then updated, so the rows
        // below are written again from scratch rather than merged.
        if (mrFrazione.getId() > 0) {
            dbHandler.deleteMovimentoRistoOnlyRif(mrFrazione.getId());
            insert = mrFrazione.getId();
            dbHandler.updateMovimentoRistoById(mrFrazione);
        } else {
            insert = dbHandler.newMovimentoRisto(mrFrazione);
            // A failed insert returns before any row is written and leaves the dialog open with
            // update false.
            if (insert == -1)
                return;
        }
        boolean prodottoSlegatoInserito = false;
        for (TreeNode<MovimentoRisto> movimentoRistoTreeNode : itemListaFrazione.getMovimenti().getChildren()) {
            MovimentoRisto p = movimentoRistoTreeNode.getValue();
            // When the product's split price configuration is above 0, only one sale row keeps its
            // price: the first one not below getMaxPrezzo(). Every other sale row is written with
            // price, discounted price and total at 0, e.g. with a maximum of 9.00, rows of 7.00,
            // 9.00 and 9.00 are saved as 0, 9.00 and 0.
            if (prodotto.getConfPrezzoFrazionamento() > 0 && p.isRowVendita()) {
                if (prodottoSlegatoInserito || Utils.substract(p.getPrezzoScontato(), itemListaFrazione.getMaxPrezzo()) < 0.0) {
                    p.setPrezzo(0);
                    p.setPrezzoScontato(0);
                    p.setTotale(0);
                } else {
                    prodottoSlegatoInserito = true;
                }
            }
            // Every fraction row points to the parent id, whether it came from the insert or is
            // the existing id.
            p.setRiferimento(insert);
            dbHandler.newMovimentoRisto(p);
            // Children are relinked to the fraction row's own id before insert, replacing the
            // reference set when they were attached.
            for (TreeNode<MovimentoRisto> childMr : movimentoRistoTreeNode.getChildren()) {
                childMr.getValue().setRiferimento(p.getId());
                dbHandler.newMovimentoRisto(childMr.getValue());
            }
        }

        // Flag the save for isUpdate before closing.
        update = true;
        dismiss();
    }

    /**
     * Tells the caller whether the dialog closed after a save.
     */
    public boolean isUpdate() {
        return update;
    }

    /**
     * Each choice maps to a denominator (getFrazionamento) and a numerator (getFrazione), e.g.
     * TREDI4 is 3 of 4 and gives the row label "3\4 …".
     */
    private enum FractionType {
        NESSUNO,
        INTERO,
        MEZZO,
        UNODI3,
        UNODI4,
        DUEDI3,
        TREDI4;

        /**
         * Denominator: 1 for whole, 2 for halves, 3 for both thirds choices, 4 for both quarters
         * choices, and 0 for NESSUNO or anything else.
         */
        int getFrazionamento() {
            switch (this) {
                default:
                case NESSUNO:
                    return 0;
                case INTERO:
                    return 1;
                case MEZZO:
                    return 2;
                case UNODI3:
                case DUEDI3:
                    return 3;
                case UNODI4:
                case TREDI4:
                    return 4;
            }
        }

        /**
         * Numerator: 1 for whole and the single fractions, 2 for two thirds, 3 for three quarters,
         * and 0 for NESSUNO.
         */
        int getFrazione() {
            switch (this) {
                default:
                case NESSUNO:
                    return 0;
                case INTERO:
                case MEZZO:
                case UNODI3:
                case UNODI4:
                    return 1;
                case DUEDI3:
                    return 2;
                case TREDI4:
                    return 3;
            }
        }
    }

    /**
     * Loads the data in doInBackground, then builds the adapters, the list and the click handlers
     * in onPostExecute, which is what sets itemListaFrazione, frazioniProductAdapter and
     * movimentiAdapter.
     */
    class AsyncLoadProdotti extends AsyncTask<Void, Prodotto, Void> {

        private ArrayList<Prodotto> itemMenu;
        private TreeNode<MovimentoRisto> movInsert;
        private CustomProgressDialog pd;

        public AsyncLoadProdotti() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new CustomProgressDialog(getContext());
            pd.setTitle(R.string.waiting);
            pd.setMessage("Caricamento prodotti in corso...");
            pd.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            //Preparo la lista Menu
            final View.OnClickListener listaProdotti = v -> {
                // Each grid cell carries its Prodotto as the view tag.
                Prodotto p = (Prodotto) v.getTag();
                int fraz = select.getFrazionamento();
                int frazMov = select.getFrazione();
                // A tap adds a row only while the product is incomplete and a fraction is
                // selected, and shows a message otherwise.
                if (!itemListaFrazione.isComplete()) {
                    if (fraz != 0) {
                        double prezzo = p.getPrezzo();
                        // The parent's percentage discount is applied to the product price, e.g.
                        // 10.00 with 10% gives 9.00.
                        if (mrFrazione.getSconto() > 0)
                            prezzo = p.getPrezzo() - ((p.getPrezzo() * mrFrazione.getSconto()) / 100);
                        // The denominator is set before calculatePrezzoByConf, which divides by
                        // it.
                        itemListaFrazione.setFrazione(fraz);
                        // With split price configuration 0 the price is scaled to the fraction,
                        // e.g. 9.00 at 2/3 gives 6.00; otherwise the full price is kept, and
                        // writeMovimenti later keeps only one priced row.
                        prezzo = prodotto.getConfPrezzoFrazionamento() == 0 ? calculatePrezzoByConf(prezzo, frazMov) : prezzo;
                        // The description uses numerator and denominator separated by a single
                        // backslash, and the total is qty × price rounded half-up to 2 decimals.
                        itemListaFrazione.addLista(new MovimentoRisto(0, p.getId(), p.getIdIva(),
                                mrFrazione.getIdListino(), cassiere.getId(), 0, mrFrazione.getId(), 0,
                                mrFrazione.getIdTavolo(), mrFrazione.getIdSala(), "MR", frazMov + "\\" + fraz + " " + p.getDescrizione(), "",
                                mrFrazione.getSconto(), mrFrazione.getQty(), prezzo, prezzo, Precision.round(mrFrazione.getQty() * (prezzo), 2, BigDecimal.ROUND_HALF_UP), DateController.internToday(), DateController.internToday(),
                                mrFrazione.getFidelity(), mrFrazione.getnConto(), mrFrazione.getnTurno(), 1, "", 0, "", 0, 0, -frazMov, 0, 1, 0, 0
                        ));
                        updateShowRadio();
                        movimentiAdapter.notifyDataSetChanged();
                        updateTotale();
                    } else {
                        MessageController.generateMessage(getContext(), DialogType.INFO, "Si prega di selezionare una frazione da applicare!");
                    }
                } else {
                    MessageController.generateMessage(getContext(), DialogType.INFO, "Non è più possibile aggiungere prodotti!");
                }
            };
            // Cell width is the grid width less twice the product padding.
            frazioniProductAdapter = new FrazioniProductAdapter(getContext(), itemMenu, cf.getLayoutVisualizzazionePulsanti(), gridProd.getWidth() - (int) ((getResources().getDimension(R.dimen.paddingProduct)) * 2), listaProdotti);
            gridProd.setAdapter(frazioniProductAdapter);
            //Preparo la lista d' inserimento
            itemListaFrazione = new ItemListaFrazione(mrFrazione.getIdProdotto(), mrFrazione.getId(), prodotto.getConfPrezzoFrazionamento(), mrFrazione.getTotale());
            // A saved movement's getFrazionato() restores the denominator, so the radio choices
            // match the stored split.
            itemListaFrazione.setFrazione(mrFrazione.getFrazionato());

            // Rows carry their list index as the tag, which delete() uses after the user confirms.
            final View.OnClickListener handlerDelete = v -> {
                ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), "Attenzione", "Sei sicuro di voler eliminare la riga selezionata?");
                confirmDialog.setPositiveButton("Sono sicuro", v2 -> {
                    itemListaFrazione.delete((int) v.getTag());
                    movimentiAdapter.notifyDataSetChanged();
                    updateTotale();
                    updateShowRadio();
                });
                confirmDialog.setNegativeButton("Annulla", null);
                confirmDialog.show();
            };

            // Rows also carry their tree node, which the popup keeps as custom data for the
            // comment and variant actions.
            final View.OnClickListener handlerMovimenti = v -> {
                TreeNode<MovimentoRisto> customData = (TreeNode<MovimentoRisto>) v.getTag();
                if (customData != null && customData.getValue() != null) {
                    functionRow.setCustomData(customData);
                    functionRow.show(v);
                    functionRow.setAnimStyle(QuickAction.ANIM_AUTO);
                }
            };

            // Saved rows loaded in the background replace the empty list only when there are any.
            if (!movInsert.isEmpty()) {
                itemListaFrazione.setLista(movInsert);
            }

            // The adapter shares the list's tree, so changes made through itemListaFrazione appear
            // after notifyDataSetChanged.
            movimentiAdapter = new FrazioniMovimentiAdapter(getContext(), prodotto.getConfPrezzoFrazionamento(), itemListaFrazione.getMovimenti());
            listaMenu.setAdapter(movimentiAdapter);
            movimentiAdapter.setHandlerDelete(handlerDelete);
            movimentiAdapter.setHandlerMovimento(handlerMovimenti);
            // Radios and total are set only now, after the list and adapter exist, because both
            // methods read them.
            updateShowRadio();
            updateTotale();
            pd.dismiss();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            prodotto = dbHandler.getProduct(new GetById(mrFrazione.getIdProdotto()));
            // Candidate prices come from the product's split price list, or from the parent's
            // price list when that id is -1.
            final int idListino = prodotto.getIdListinoFrazionamento() == -1 ? mrFrazione.getIdListino() : prodotto.getIdListinoFrazionamento();
            // movInsert is then an empty tree for a new movement, or the first child of the stored
            // movement tree for an existing one.
            itemMenu = dbHandler.getProdottiEsplosioneMenu(prodotto.getId(), idListino, true, true);
            //Prepara i movimenti
            movInsert = mrFrazione.getId() == 0 ? new TreeNode<>() : dbHandler.getMovimentBy(mrFrazione.getId()).getChildren().get(0);
            //Controllo se ci sono righe con prezzo 0
            if (!movInsert.isEmpty()) {
                for (TreeNode<MovimentoRisto> manualMovimentoRisto : movInsert.getChildren()) {
                    MovimentoRisto child = manualMovimentoRisto.getValue();
                    // writeMovimenti zeroes every priced sale row except one. On reopening, sale
                    // rows stored with a total of 0 get their price back from the product in the
                    // chosen price list, less the line's discount, so they can be compared again
                    // when the menu is saved.
                    // Total = price × qty rounded to 2 decimals, e.g. 4.50 × 2 = 9.00.
                    if (child.isRowVendita() && prodotto.getConfPrezzoFrazionamento() > 0 && child.getTotale() == 0.0 && prodotto.getIdListinoFrazionamento() != 0) {
                        // The product is read again with idListino so its price comes from the
                        // same price list as the candidates.
                        Prodotto foundManual = dbHandler.getProduct(new GetById(child.getIdProdotto(), idListino));
                        double prezzoManual = foundManual.getPrezzo();
                        if (mrFrazione.getSconto() > 0)
                            prezzoManual = foundManual.getPrezzo() - ((foundManual.getPrezzo() * mrFrazione.getSconto()) / 100);
                        child.setPrezzo(prezzoManual);
                        child.setPrezzoScontato(prezzoManual);
                        child.setTotale(Precision.round(prezzoManual * child.getQty(), 2, BigDecimal.ROUND_HALF_UP));
                    }
                }
            }
            return null;
        }
    }
}
