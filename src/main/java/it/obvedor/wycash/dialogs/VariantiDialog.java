/*
 * Shows a dialog that lets the cashier choose variants for an order row, or add custom ones, and
 * then writes them as linked rows or returns them to the caller. The constructors load the row's
 * product and the base amount, and onCreate starts a LoadVariantiWorker that fills the list in the
 * background. Search, column sorting and the show-all toggle all work on the shared
 * variantiAdapter. On confirmation, checkInsertVarianti may first split the row, and
 * insertVarianti then stores one row per checked variant built by createMovimentoVariante. With
 * noInsert the dialog only closes, and the caller reads isInserted() and getVariantiSelected().
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.VariantiAdapter;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.ItemCfFrazVar;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.productfiltres.GetById;
import it.obvedor.wycash.models.risto.Variante;
import it.obvedor.wycash.models.risto.Variante.CheckType;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * DIALOG DI SELEZIONE DELLA VARIANTE
 */

public class VariantiDialog extends BasicDialog {

    //VIEW
    private AppCompatEditText edtSearch;
    /**
     * btnInserisciZero is bound to the btnImportoZero view and is shown only when the cashier's
     * zero-amount flag is set.
     */
    private AppCompatButton btnPersonalizzato, btnInserisci,btnInserisciZero,btnShowAll;
    private ImageButton btClose;
    private RecyclerView lista;

    //DATA
    private final Cassiere cassiere;
    /**
     * Not final, because answering No in the split confirmation replaces it with the duplicated
     * row that the variants are then attached to.
     */
    private MovimentoRisto selectedVenbanRow;
    private AppCompatTextView txtPietanza, txtTotale,txtCodice,txtDescrizione,txtPrezzo;

    //Recupero db
    private final DBHandler dbHandler;

    /**
     * Read through isInserted() after dismissal, and by the custom-variant dismiss listener to
     * decide whether to refresh the total.
     */
    private boolean inserted;

    //Utils
    private VariantiAdapter variantiAdapter;
    /**
     * Price mode of the last button press: -1 means normal pricing and 0 means the zero-amount
     * button was used; every click of the main listener resets it to -1.
     */
    double price = -1;

    /**
     * Handed unchanged to the VariantiAdapter; it is null when the dialog is built with the
     * constructor that reads the total from the database.
     */
    private final ItemCfFrazVar cfFrazVar;

    //Prodotto
    private final Prodotto prodotto;

    //Importo del rigo
    private final double totaleRigo;

    /**
     * noInsert makes confirmation close the dialog without writing rows; haveVarianti records
     * whether the product has its own variants and decides the initial filter and the show-all
     * button's visibility.
     */
    private final boolean noInsert,haveVarianti;

    /**
     * Caller-supplied total: the base amount of the row is passed in instead of read from the
     * database.
     */
    public VariantiDialog(Context mContext, MovimentoRisto selectedVenbanRow, Cassiere cassiere, double totaleRigo, ItemCfFrazVar cfFrazVar, boolean noInsert) {
        super(mContext);
        dbHandler = DBHandler.getInstance(mContext);
        this.cassiere = cassiere;
        this.selectedVenbanRow = selectedVenbanRow;
        prodotto = dbHandler.getProduct(new GetById(selectedVenbanRow.getIdProdotto()));
        this.totaleRigo = totaleRigo;
        this.noInsert = noInsert;
        this.cfFrazVar = cfFrazVar;
        // Needs prodotto, so it must come after the product lookup.
        haveVarianti = dbHandler.hasVarianti(prodotto);
    }

    public VariantiDialog(Context mContext, MovimentoRisto selectedVenbanRow, Cassiere cassiere, boolean noInsert) {
        super(mContext);
        dbHandler = DBHandler.getInstance(mContext);
        this.cassiere = cassiere;
        this.selectedVenbanRow = selectedVenbanRow;
        prodotto = dbHandler.getProduct(new GetById(selectedVenbanRow.getIdProdotto()));
        // Base total is read from the database by the row id rather than supplied by the caller.
        this.totaleRigo = dbHandler.getTotaleVariantiIngredientiByRiferimento(selectedVenbanRow.getId());
        this.noInsert = noInsert;
        this.cfFrazVar = null;
        haveVarianti = dbHandler.hasVarianti(prodotto);
    }

    public VariantiDialog(Context mContext, MovimentoRisto selectedVenbanRow, Cassiere cassiere) {
        // Defaults noInsert to false, so confirmed variants are written to the database.
        this(mContext, selectedVenbanRow, cassiere, false);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The super call with the layout is expected to bind the views through bindView, since the
        // text views are used right after it.
        super.onCreate(savedInstanceState, R.layout.dialog_varianti);

        txtPietanza.setText(selectedVenbanRow.getDescrizioneProdotto());
        txtTotale.setText(Utils.decimalFormat(totaleRigo));

        edtSearch.setMaxWidth(Integer.MAX_VALUE);

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                lista.setScrollY(0);
                lista.isLayoutSuppressed();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering needs the adapter, which exists only after the first background load
                // has finished.
                if(variantiAdapter != null)
                    variantiAdapter.filterArray(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                lista.setScrollY(0);
                lista.isLayoutSuppressed();

                // Hides the list when the filter leaves no items, and keeps it visible while the
                // adapter is not built yet.
                if(variantiAdapter != null){
                    if(variantiAdapter.getItemCount() == 0)
                        lista.setVisibility(View.GONE);
                    else {
                        lista.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    lista.setVisibility(View.VISIBLE);
                }
            }
        });

        // Header click handler for sorting: the first click on an unselected header selects it,
        // clears the other two and clicks it again, so that one tap both selects and sorts
        // ascending.
        View.OnClickListener listenerTxt = (View view) ->  {
            if (!view.isSelected()){
                txtCodice.setSelected(false);
                txtDescrizione.setSelected(false);
                txtPrezzo.setSelected(false);
                view.setSelected(true);
                view.performClick();
                return;
            }
            // Each further click flips activated, which chooses the direction: activated sorts
            // ascending and not activated sorts descending.
            view.setActivated(!view.isActivated());
            switch (view.getId()) {
                case R.id.txtCodice:
                    // The saved index (0 code, 1 description, 2 price) is replayed by the loader
                    // once the adapter exists.
                    Utils.SavePreference("loadVariantiTipo",0,getMContext());
                    variantiAdapter.sortArray((o1, o2) -> {
                            if(view.isActivated()) {
                                return Integer.compare(o1.getId(), o2.getId());
                            } else {
                                return Integer.compare(o2.getId(), o1.getId());
                            }
                    });
                    break;
                case R.id.txtDescrizione:
                    Utils.SavePreference("loadVariantiTipo",1,getMContext());
                    variantiAdapter.sortArray((o1, o2) -> {
                        if (view.isActivated()) {
                            return  StringUtils.compare(o1.getDescrizione(), o2.getDescrizione());
                        } else {

                            // StringUtils.compare orders null descriptions before non-null ones.
                            return  StringUtils.compare(o2.getDescrizione(), o1.getDescrizione());
                        }
                    });
                    break;
                case R.id.txtPrezzo:
                    Utils.SavePreference("loadVariantiTipo",2,getMContext());
                    variantiAdapter.sortArray((o1, o2) -> {
                        if (view.isActivated()) {
                            return Double.compare(o1.getImporto(), o2.getImporto());
                        } else {
                            return Double.compare(o2.getImporto(), o1.getImporto());
                        }
                    });
                    break;
            }

        };

        View.OnClickListener listener = (View view) -> {
            // Resets the price mode so a previous zero-amount press does not carry over into the
            // next action.
            price = -1;
            switch (view.getId()) {
                case R.id.btClose:
                    inserted = false;
                    this.dismiss();
                    break;

                case R.id.btnInserisci:
                case R.id.btnImportoZero:
                    /*
                     * Controllo la presenza delle varianti
                     */
                    ArrayList<Variante> varianti = new ArrayList<>();
                    if(variantiAdapter != null)
                        varianti = variantiAdapter.getCheckItems();

                    // The zero-amount button shares the insert path and differs only by setting
                    // price to 0.
                    if(view.getId() == R.id.btnImportoZero)
                        price  = 0;

                    if (varianti.isEmpty()) {
                        WycashController.showAlertDialog("Selezionare una variante dalla lista", "Attenzione", getMContext(), DialogType.ERROR);
                        return;
                    }
                    // With normal pricing, blocks selections that would make the row negative,
                    // e.g. total 5.00 with selected variants of -7.00 gives -2.00 and is refused;
                    // zero-amount mode skips this check.
                    if (price == -1 && (totaleRigo + variantiAdapter.getTotaleVariantiSelected()) < 0){
                        MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "Impossibile inserire le varianti selezionate", null);
                        return;
                    }
                    // In noInsert mode nothing is written; the caller builds the rows with
                    // getVariantiSelected, which uses the price mode left by this click.
                    if(!noInsert)
                        checkInsertVarianti(varianti,price);
                    else {
                        inserted = true;
                        this.dismiss();
                    }
                    break;

                case R.id.btnPersonalizzato:
                    final VariantePersonalizzataDialog vpd = new VariantePersonalizzataDialog(getMContext());
                    // The custom dialog adds its variant straight to the adapter, so on dismiss
                    // only the total label and the scroll position need refreshing.
                    vpd.setOnDismissListener((DialogInterface dialog) -> {
                        if (isInserted()){
                            txtTotale.setText(Utils.decimalFormat(totaleRigo + variantiAdapter.getTotaleVariantiSelected()));
                            lista.scrollToPosition(variantiAdapter.getItemCount()-1);
                        }
                    });
                    vpd.show();
                    break;
                case R.id.btnShowAll:
                    // The Boolean tag holds the toggle state; it is set to false below before the
                    // first click can happen, so the cast never sees null.
                    btnShowAll.setTag(!(Boolean)btnShowAll.getTag());
                    if((Boolean)btnShowAll.getTag())
                        btnShowAll.setText("Visualizza Tutte");
                    else
                        btnShowAll.setText("Visualizza Varianti Prodotto");
                    // Passes true for allVarianti only when the toggle is off and the product has
                    // variants; the worker then filters by the product id, otherwise by 0.
                    LoadVariantiWorker lvwShowAll = new LoadVariantiWorker(getMContext(),edtSearch.getText().toString(),!(Boolean)btnShowAll.getTag() && haveVarianti);
                    lvwShowAll.execute();
                    break;
            }
        };

        txtCodice.setOnClickListener(listenerTxt);
        txtDescrizione.setOnClickListener(listenerTxt);
        txtPrezzo.setOnClickListener(listenerTxt);

        btClose.setOnClickListener(listener);
        btnInserisci.setOnClickListener(listener);
        btnInserisciZero.setOnClickListener(listener);

        // The zero-amount button is available only to cashiers whose flag allows it.
        btnInserisciZero.setVisibility(cassiere.getFlagVariantiImportoZero() ? View.VISIBLE:View.GONE);

        btnPersonalizzato.setOnClickListener(listener);
        btnShowAll.setOnClickListener(listener);
        btnShowAll.setTag(false);
        btnShowAll.setVisibility(haveVarianti ? View.VISIBLE: View.GONE);
        // Initial load: with the tag false, a product that has variants starts filtered by its own
        // id.
        LoadVariantiWorker lvw = new LoadVariantiWorker(getMContext(),edtSearch.getText().toString(),!(Boolean)btnShowAll.getTag() && haveVarianti);
        lvw.execute();

    }

    @Override
    protected void bindView() {
        btClose = findViewById(R.id.btClose);
        lista = findViewById(R.id.lista);
        edtSearch = findViewById(R.id.edtSearch);
        btnPersonalizzato = findViewById(R.id.btnPersonalizzato);
        btnInserisci = findViewById(R.id.btnInserisci);
        btnInserisciZero = findViewById(R.id.btnImportoZero);
        txtPietanza = findViewById(R.id.txtPietanza);
        txtTotale = findViewById(R.id.txtTotale);
        btnShowAll = findViewById(R.id.btnShowAll);
        txtCodice = findViewById(R.id.txtCodice);
        txtDescrizione = findViewById(R.id.txtDescrizione);
        txtPrezzo = findViewById(R.id.txtPrezzo);
    }

    /**
     * Nested dialog for entering a custom variant with a free description and amount, optionally
     * saved for later use.
     */
    private class VariantePersonalizzataDialog extends BasicDialog {

        private AppCompatEditText descrizioneVariante, importoVariante;
        private AppCompatCheckBox chkSaveV,chkNegative;
        private ImageButton btnSeleziona, btnAnnulla;

        public VariantePersonalizzataDialog(Context mContext) {
            super(mContext);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState, R.layout.dialog_variante_personalizzata);

            // The save checkbox remembers its last state in preferences, defaulting to checked.
            boolean checked = (boolean) Utils.LoadPreferences("variante_personalizzata_save",  getMContext(), "boolean", true);

            chkSaveV.setChecked(checked);

            chkSaveV.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
                Utils.SavePreference("variante_personalizzata_save", isChecked,  getMContext());
            });

            View.OnClickListener listener = (View view) -> {
                switch (view.getId()) {
                    case R.id.vpSeleziona:

                        // An empty amount becomes 0 here, but the empty-field check below rejects
                        // it before use.
                        double prezzo = Utils.zeroIfNullOrEmpty(importoVariante.getText().toString());

                        if(descrizioneVariante.getText().toString().trim().isEmpty() || importoVariante.getText().toString().trim().isEmpty()){
                            WycashController.showAlertDialog("Compilare tutti i campi obbligatori!", "Attenzione", getMContext(), DialogType.INFO);
                            return;
                        }

                        // A negative custom variant may not exceed the current total, e.g. row
                        // 10.00 with 2.00 already selected allows at most 12.00, so 15.00 is
                        // refused.
                        if(prezzo > (totaleRigo + variantiAdapter.getTotaleVariantiSelected()) && chkNegative.isChecked()){
                            WycashController.showAlertDialog("Inserire un importo inferirore al rigo selezionato.", "Attenzione", getMContext(), DialogType.INFO);
                            return;
                        }

                        String descrizione = descrizioneVariante.getText().toString().trim().toUpperCase(Locale.getDefault());
                        // The second argument records the sign as 1 for negative and 0 for
                        // positive, which insertVarianti later reads through getNegativo().
                        Variante temp = new Variante(descrizione,chkNegative.isChecked() ? 1:0,prezzo,true);
                        // Saving to the database happens before the sign is set as checked, and
                        // only when the user keeps the save box ticked.
                        if(chkSaveV.isChecked())
                            dbHandler.newVariantePersonalizzata(temp);
                        // Pre-checks the new item so it counts towards the selected total right
                        // away.
                        temp.setChecked(chkNegative.isChecked() ? CheckType.NEGATIVE : CheckType.POSITIVE );
                        variantiAdapter.addItem(temp);
                        // The dismiss listener registered by the parent refreshes the total only
                        // when isInserted() is true.
                        inserted = true;
                        this.dismiss();
                        break;
                    case R.id.vpAnnulla:
                        inserted = false;
                        this.dismiss();
                        break;
                }
            };

            btnAnnulla.setOnClickListener(listener);
            btnSeleziona.setOnClickListener(listener);

        }

        @Override
        protected void bindView() {
            descrizioneVariante = findViewById(R.id.editDescrizioneVariante);
            importoVariante = findViewById(R.id.editImportoVariante);
            btnSeleziona = findViewById(R.id.vpSeleziona);
            btnAnnulla = findViewById(R.id.vpAnnulla);
            chkSaveV = findViewById(R.id.chkSaveV);
            chkNegative = findViewById(R.id.chkNegativa);
        }
    }

    /**
     * Se la quantità è maggiore di 1 chiedere all'utente se inserire la variante a tutte le quantità o solo
     * ad una
     * */
    private void checkInsertVarianti(ArrayList<Variante> varianti, double tipo){
        // Splitting is offered only for whole quantities above one on products not sold by weight:
        // quantity 3 asks, while 2.5 or 1 inserts directly.
        if(!prodotto.getaPeso() && (selectedVenbanRow.getQty() > 1 && (selectedVenbanRow.getQty() % 1) == 0)){
            ConfirmDialog cd = new ConfirmDialog(getMContext(),"Inserimento variante","Associo le varianti a tutti i prodotti ?");
            // Yes attaches the variants to the existing row, so they apply to its whole quantity.
            cd.setPositiveButton("Si", (View v) -> {
                insertVarianti(varianti,tipo);
                this.dismiss();
            });
            cd.setNegativeButton("No", (View v) -> {
                // No asks the database to copy the row with quantity 1 and returns the new id; the
                // variants then go on that copy.
                long idDuplicated = dbHandler.copyMovRistoAndRemoveqta(selectedVenbanRow.getId(),1,0);
                // If the copy fails (id not positive), nothing is inserted and the dialog stays
                // open.
                if(idDuplicated > 0) {
                    selectedVenbanRow = dbHandler.getMovimentoRistoById(idDuplicated);
                    insertVarianti(varianti,tipo);
                    this.dismiss();
                }
            });
            cd.show();
        } else {
            insertVarianti(varianti,tipo);
            this.dismiss();
        }
    }

    /**
     * tipo carries the price mode: -1 for normal pricing and 0 for the zero-amount button.
     */
    private void insertVarianti(ArrayList<Variante> varianti,double tipo){
        for (Variante item : varianti) {
            double prezzo = 0;
            // Pricing rules: a checked-negative variant whose sign flag is 0 costs 0, one whose
            // flag is 1 subtracts its amount (1.50 becomes -1.50), and any other case adds the
            // amount; in zero mode every variant costs 0.
            if(tipo != 0 )
                //Se zero inserisco la variante a 0 se 0 e positiva
                prezzo =  ((item.getNegativo() == 0 && item.getChecked().equals(CheckType.NEGATIVE)) ? 0 : /* 0 e negativa inserisco = a 0 */
                        (item.getNegativo() == 1 && item.getChecked().equals(CheckType.NEGATIVE)) ? -item.getImporto() : item.getImporto() /* 1 e negativa inserisco - importo */
                );

            // The description gets a "- " or "+ " prefix from the checked state, not from the sign
            // of the price.
            MovimentoRisto mb = createMovimentoVariante(item.getChecked().equals(CheckType.NEGATIVE) ? "- " + item.getDescrizione() : "+ " + item.getDescrizione() , prezzo);
            long idInserted = dbHandler.newMovimentoRisto(mb);
            if (idInserted > 0)
                inserted = true;
            else {
                // Stops at the first failed insert; rows stored before it stay in the database and
                // inserted remains true if any succeeded.
                MessageController.generateMessage(getMContext(), cassiere, DialogType.ERROR, "Errore durante l'inserimento la varinate.Riprovare", null);
                break;
            }
        }
    }

    /**
     * Background loader for the variant list that shows a progress dialog while the database query
     * runs.
     */
    private class LoadVariantiWorker extends AsyncTask<Void, Boolean, Boolean> {

        private CustomProgressDialog pd;
        private final Context mContext;
        private final String textToSearch;
        /**
         * When true the query is filtered by the product id, otherwise by 0.
         */
        private final boolean allVarianti;
        private ArrayList<Variante> varianti;

        public LoadVariantiWorker(Context mContext,String textToSearch,boolean allVarianti) {
            this.mContext = mContext;
            this.textToSearch = textToSearch;
            this.allVarianti = allVarianti;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle("Attendere");
            pd.setMessage("Caricamento Varianti in corso...");
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            try {

                varianti = new ArrayList<>();
                // With no product the list stays empty, which still counts as a successful load.
                if (prodotto != null)
                    varianti = dbHandler.getAllVarianti(textToSearch,allVarianti ? prodotto.getId() : 0);

            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                // A null list marks failure, so doInBackground returns false only when the query
                // threw.
                varianti = null;
            }

            return varianti != null;
        }

        @Override
        protected void onPostExecute(Boolean error) {

            if (pd.isShowing())
                pd.dismiss();

            if (!error) {
                WycashController.showAlertDialog("Si è verificato un errore. Riprovare.", "Attenzione", mContext, DialogType.ERROR);

            } else {

                // The first successful load builds the list and its adapter, and later loads only
                // replace the items.
                if (variantiAdapter == null) {
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
                    lista.setLayoutManager(mLayoutManager);
                    lista.setItemAnimator(new DefaultItemAnimator());
                    lista.addItemDecoration(new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL));
                    variantiAdapter = new VariantiAdapter(
                            mContext,
                            varianti,
                            cassiere,
                            (View view) -> {
                                txtTotale.setText(Utils.decimalFormat(totaleRigo + variantiAdapter.getTotaleVariantiSelected()));
                                VariantiDialog.this.findViewById(R.id.txtInfoVariante).setBackgroundColor(mContext.getResources().getColor(R.color.WyLightYello, mContext.getTheme()));
                                if(variantiAdapter != null && variantiAdapter.getCountLessVarianti() == 0)
                                    VariantiDialog.this.findViewById(R.id.txtInfoVariante).setBackgroundColor(mContext.getResources().getColor(R.color.transparent, mContext.getTheme()));
                            },
                            cfFrazVar,totaleRigo);
                    lista.setAdapter(variantiAdapter);

                    // Replays the saved sort column. The header is not selected yet, so
                    // performClick selects it and sorts ascending; unknown values fall back to
                    // code.
                    int tipo = (int) Utils.LoadPreferences("loadVariantiTipo",mContext,"int",0);
                    switch (tipo){
                        case 0:
                            txtCodice.performClick();
                            break;
                        case 1:
                            txtDescrizione.performClick();
                            break;
                        case 2:
                            txtPrezzo.performClick();
                            break;
                        default:
                            txtCodice.performClick();
                            break;
                    }
                } else
                    variantiAdapter.updateItems(varianti);

            }

        }

    }

    /**
     * Filters the existing adapter, or starts a load if the adapter has not been built yet.
     */
    public void search(){
        if(variantiAdapter != null)
            variantiAdapter.filterArray(edtSearch.getText());
        else{
            LoadVariantiWorker lvw = new LoadVariantiWorker(getMContext(),edtSearch.getText().toString(),!(Boolean)btnShowAll.getTag() && haveVarianti);
            lvw.execute();
        }
    }

    private MovimentoRisto createMovimentoVariante(String desc, double prezzo) {
        // Weighed products get quantity 1 for the variant, otherwise the variant uses the row's
        // quantity.
        double qta = (prodotto.getaPeso()) ? 1 : selectedVenbanRow.getQty();

        // Builds a type "V" row that copies the product, VAT, price list, table, room, account and
        // shift from the selected row and passes its id. Unit prices are rounded to 2 decimals
        // half-up and the total is rounded after multiplying, e.g. 0.333 × 3 gives a unit price of
        // 0.33 and a total of 1.00.
        return new MovimentoRisto(selectedVenbanRow.getIdProdotto(),
                selectedVenbanRow.getIdIva(),
                selectedVenbanRow.getIdListino(),
                cassiere.getId(),
                0,
                selectedVenbanRow.getId(),
                0,
                selectedVenbanRow.getIdTavolo(),
                selectedVenbanRow.getIdSala(),
                "V",
                desc,
                "",
                0.00d,
                qta,
                Precision.round(prezzo, 2, BigDecimal.ROUND_HALF_UP),
                Precision.round(prezzo, 2, BigDecimal.ROUND_HALF_UP),
                Precision.round(prezzo * qta, 2, BigDecimal.ROUND_HALF_UP),
                DateController.internToday(),
                DateController.internToday(),
                "",
                selectedVenbanRow.getnConto(),
                selectedVenbanRow.getnTurno(),
                1,
                "",
                0,
                "",
                0,
                0,
                0
        );
    }

    /**
     * Builds the variant rows without saving them, using the same pricing rules as insertVarianti
     * with the price mode left by the last button press; intended for noInsert callers.
     */
    public ArrayList<MovimentoRisto> getVariantiSelected() {
        ArrayList<Variante> variantiSelected = new ArrayList<>();
        ArrayList<MovimentoRisto> varianti = new ArrayList<>();
        if(variantiAdapter != null)
            variantiSelected = variantiAdapter.getCheckItems();

        for (Variante item : variantiSelected) {

            double prezzo = 0;
            if(price != 0 ) //Se zero inserisco la variante a 0 se 0 e positiva
                prezzo =  ((item.getNegativo() == 0 && item.getChecked().equals(CheckType.NEGATIVE)) ? 0 : /* 0 e negativa inserisco = a 0 */
                        (item.getNegativo() == 1 && item.getChecked().equals(CheckType.NEGATIVE)) ? -item.getImporto() : item.getImporto() /* 1 e negativa inserisco - importo */
                );

            MovimentoRisto mb = createMovimentoVariante(item.getChecked().equals(CheckType.NEGATIVE) ? "- " + item.getDescrizione() : "+ " + item.getDescrizione() ,prezzo);
            varianti.add(mb);
        }

        return varianti;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Keeps the soft keyboard hidden when the dialog opens, so the search field does not open
        // it automatically.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    public boolean isInserted() {
        return inserted;
    }

    /**
     * After a No answer to the split question this returns the duplicated row, not the one passed
     * to the constructor.
     */
    public MovimentoRisto getSelectedVenbanRow() {
        return selectedVenbanRow;
    }


}
