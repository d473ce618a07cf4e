/*
 * Builds a full-screen dialog for creating or editing an item promotion: it collects the
 * description, dates, flags, offer type and discount value, and gathers a list of promoted
 * products in an adapter. When a promotion is passed in, a background loader reads its products
 * and then fills the form. Products are added one at a time through a search dialog or in bulk by
 * category through a second background task. Both paths go through addItem, which reads
 * activeType; activeType is only assigned by the spinner listener installed after loading. Confirm
 * validates the form and saves the promotion with the adapter's items in one DBHandler call.
 */
package it.obvedor.wycash.dialogs.anagrafica;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.guielementlibrary.DataTimePicker;
import it.brasabex.guielementlibrary.SwitchView;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.promo.AdapterPromoArticoli;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.SearchProductsDialog;
import it.obvedor.wycash.dialogs.SelezioneMultiByListDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.dialogs.custom.DialogFragmentCustom;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.PromoProdottiType;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.productfiltres.GetByCategoryAndBookMarks;
import it.obvedor.wycash.models.products.productfiltres.ProductFilter;
import it.obvedor.wycash.models.products.promo.Promo;
import it.obvedor.wycash.models.products.promo.PromoArticoli;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;
import java.util.Calendar;

public class NewOrEditPromozioniArticoliDialog extends DialogFragmentCustom {

    public static final String TAG = "dialog_custom_promo";
    /**
     * Passed on to the search dialog and to some messages; this class does not read it otherwise.
     */
    private final Cassiere cassiere;
    private DBHandler dbHandler;

    //Items
    private SwitchView spnFidelity, spnAbilitato;
    private AppCompatEditText edtSearchPromo, editDescPromo, edtSconto;
    private AppCompatTextView lbTipoSconto;
    private DataTimePicker txtAl, txtDal;
    private AppCompatSpinner spnTipoOfferta;
    private RecyclerView listProdPromo;

    //Adapter
    private AdapterPromoArticoli adapterPromoArticoli;

    //Var
    private Promo promo;

    //Var Type Prodotto
    private PromoProdottiType activeType;

    /**
     * Creates the adapter empty; products are filled in later by the loader or by the add actions.
     */
    public NewOrEditPromozioniArticoliDialog(Context context, Cassiere cassiere, Promo promo) {
        super();
        //Inizialize Var
        this.promo = promo;
        dbHandler = DBHandler.getInstance(context);
        adapterPromoArticoli = new AdapterPromoArticoli(context, new ArrayList<>());
        this.cassiere = cassiere;
    }

    public NewOrEditPromozioniArticoliDialog(Context context, Cassiere cassiere) {
        this(context, cassiere, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view fields used below are the ones bindView assigns, so they must be set by the
        // time super.onCreateView returns.
        View view = super.onCreateView(inflater, container, savedInstanceState, R.layout.dialog_crea_promo);

        //Data
        txtDal.setData(Calendar.getInstance().getTime());
        // Both dates default to today; the loader overwrites them when editing an existing
        // promotion.
        txtAl.setData(Calendar.getInstance().getTime());

        //Ricerca Articoli
        edtSearchPromo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is shown only while there is text, and every change re-filters
                // the list, so clearing the text filters with an empty sequence.
                if (s.length() > 0)
                    addCancelDrawableRight(edtSearchPromo);
                else
                    removeCancelDrawableRight(edtSearchPromo);
                adapterPromoArticoli.filterArray(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //Lista Prodotti in Promozione
        listProdPromo.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        listProdPromo.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        listProdPromo.setAdapter(adapterPromoArticoli);

        //Azioni
        txtAl.setOnClickListener(handler);
        txtDal.setOnClickListener(handler);

        //LoaderDati
        view.postDelayed(() -> {
            // The load is delayed by 200 ms, so the fragment may have lost its context by then;
            // without a context no loader is started.
            if (getContext() != null)
                new LoaderArticoliWorker(getContext()).execute();
        }, 200);

        return view;
    }

    @Override
    protected void bindView(View view) {
        spnFidelity = view.findViewById(R.id.spnFidelity);
        spnAbilitato = view.findViewById(R.id.spnAbilitato);
        edtSearchPromo = view.findViewById(R.id.edtSearchPromo);
        txtAl = view.findViewById(R.id.txtAl);
        txtDal = view.findViewById(R.id.txtDal);
        editDescPromo = view.findViewById(R.id.editDescPromo);
        spnTipoOfferta = view.findViewById(R.id.spnTipoOfferta);
        edtSconto = view.findViewById(R.id.edtSconto);
        lbTipoSconto = view.findViewById(R.id.lbTipoSconto);
        listProdPromo = view.findViewById(R.id.listProdPromo);

        // All five buttons share the one handler, which tells them apart by view id.
        view.findViewById(R.id.btClose).setOnClickListener(handler);
        view.findViewById(R.id.btConferma).setOnClickListener(handler);
        view.findViewById(R.id.btAddProdotto).setOnClickListener(handler);
        view.findViewById(R.id.btAzzeraProd).setOnClickListener(handler);
        view.findViewById(R.id.btAddCategorie).setOnClickListener(handler);
    }


    /**
     * Called on every text change while the field is not empty, so the icon and touch listener are
     * set again each time; the new listener replaces the previous one.
     */
    private void addCancelDrawableRight(AppCompatEditText editText) {
        Drawable cancelIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_clear);
        cancelIcon.setBounds(0, 0, cancelIcon.getIntrinsicWidth(), cancelIcon.getIntrinsicHeight());
        editText.setCompoundDrawables(null, null, cancelIcon, null);
        editText.setOnTouchListener(new View.OnTouchListener() {
            // Index into getCompoundDrawables, which Android orders left, top, right, bottom.
            final int DRAWABLE_RIGHT = 2;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    int drawableBounds = editText.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width();
                    // With getWidth 800 and an icon 48 wide, a release at x 752 or more clears the
                    // text.
                    int clearButtonEnd = editText.getWidth() - drawableBounds;
                    if (event.getX() >= clearButtonEnd) {
                        editText.setText("");
                        return true;
                    }
                }
                // Touches outside the icon return false so the field still handles them normally.
                return false;
            }
        });
    }

    private void removeCancelDrawableRight(AppCompatEditText editText) {
        editText.setCompoundDrawables(null, null, null, null);
        editText.setOnTouchListener(null);
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        if (dialog != null) {
            // Stretches the dialog window to fill the screen on each start.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setWindowAnimations(R.style.Animations_PopUpMenu_Reflect);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
        }
    }

    /**
     * Opens a product search; on dismiss a selected product is added, and when the dialog's check
     * flag is set the search opens again so several products can be added in a row. Dismissing
     * with no selection ends the loop.
     */
    private void showSearchDialog() {
        final SearchProductsDialog dialog = new SearchProductsDialog(getContext(), cassiere, 0, true);
        dialog.setOnDismissListener(dialog1 -> {
            if (dialog.getSelectedProdotto() != null) {
                addItem(dialog.getSelectedProdotto());
                if (dialog.getCheck())
                    showSearchDialog();
            }
        });
        dialog.show();
    }

    /**
     * The value in edtSconto goes to the fixed-price argument only for OFFERTAEURO and to the
     * percentage argument only for OFFERTAPERCENTUALE; for any other type both are 0. With
     * OFFERTAPERCENTUALE and "15" typed, percentuale is 15 and prFissquantity is 0. The type is
     * stored as its ordinal, and idPromo is 0 while the promotion is new.
     */
    private boolean addItem(Prodotto prodotto) {
        int idPromo = promo == null ? 0 : promo.getId();
        double prFissquantity = activeType.equals(PromoProdottiType.OFFERTAEURO) ? Utils.zeroIfNullOrEmpty(edtSconto.getText().toString()) : 0;
        double percentuale = activeType.equals(PromoProdottiType.OFFERTAPERCENTUALE) ? Utils.zeroIfNullOrEmpty(edtSconto.getText().toString()) : 0;

        PromoArticoli obj = new PromoArticoli(idPromo, prodotto.getId(), prFissquantity, 0, 0, percentuale, activeType.ordinal(), prodotto.getCodice(), prodotto.getDescrizione());
        // The returned boolean is what AssociaCategorieProdotti uses to count a product as added
        // or modified.
        return adapterPromoArticoli.addItem(obj);
    }

    private void addCategorie() {
        final SelezioneMultiByListDialog dialog = new SelezioneMultiByListDialog<>(getContext(), dbHandler.getCategorie("").toValueList());
        dialog.setOnDismissListener(dialogInterface -> {
            // A null selection leaves the dialog without effect; an empty one only shows an info
            // message.
            if (dialog.getIdSelected() != null) {
                if (dialog.getIdSelected().isEmpty())
                    MessageController.generateMessage(getContext(), cassiere, DialogType.INFO, "Nessuna categoria selezionata!");
                else
                    new AssociaCategorieProdotti(dialog.getIdSelected()).execute();
            }
        });
        dialog.show();
    }

    //LISTENER CLICK
    final View.OnClickListener handler = view -> {
        // Built on every click but used only by the reset button.
        ConfirmDialog dialog = new ConfirmDialog(getContext());
        try {
            // Each validation failure throws an Exception whose message is the text shown to the
            // user; the catch at the end logs it and shows it as a warning, so no branch leaves
            // the handler with an exception.
            switch (view.getId()) {
                case R.id.btConferma:
                    boolean abilitato = spnAbilitato.isChecked();
                    boolean fidelizzati = spnFidelity.isChecked();

                    //Info Promo
                    String descr = editDescPromo.getText().toString();
                    String inizio = txtDal.getDataInternational();
                    String fine = txtAl.getDataInternational();

                    //Controlli
                    if (descr.isEmpty())
                        throw new Exception("Inserire una descrizione valida!");
                    // Both dates are parsed with the international pattern; equal dates pass
                    // because after is strict, and a parse failure is caught as a warning.
                    if (DateController.getInternationalPatternData().parse(inizio).after(DateController.getInternationalPatternData().parse(fine)))
                        throw new Exception("Inserire delle date corrette!");
                    if (adapterPromoArticoli.getItemCount() == 0)
                        throw new Exception("Inserire almeno 1 prodoto");

                    //Creazione Promo
                    if (promo == null)
                        promo = new Promo(descr, inizio, fine, abilitato ? 1 : 0, fidelizzati ? 1 : 0);
                    else {
                        promo.setAbilitato(abilitato ? 1 : 0);
                        promo.setFidelizzati(fidelizzati ? 1 : 0);
                        promo.setDescrizione(descr);
                        promo.setInizio(inizio);
                        promo.setFine(fine);
                    }

                    // A return of 0 means success; -555 maps to the promotion-creation message and
                    // any other non-zero value to the product-insertion message.
                    int err = dbHandler.newOrEditPromo(promo, adapterPromoArticoli.getItems());
                    if (err == -555)
                        throw new Exception("Si è verificato un errore durante la creazione della promozione!");
                    if (err != 0)
                        throw new Exception("Si è verifato un errore durante l'inserimento dei prodotti!");
                    // The dialog closes only when the user acknowledges the success message.
                    MessageController.generateMessage(getContext(), DialogType.SUCCESS, "Promozione salvata correttamente", v -> dismiss());
                    break;

                case R.id.btClose:
                    dismiss();
                    break;

                case R.id.btAzzeraProd:
                    dialog.setTitle("Attenzione");
                    dialog.setSubtitle("Sei sicuro di volere eliminare tutti i prodotti inseriti?");
                    dialog.setPositiveButton("Sono sicuro", v -> adapterPromoArticoli.clearItem());
                    dialog.setNegativeButton("Annulla", null);
                    dialog.show();
                    break;

                case R.id.btAddProdotto:
                    // The percentage cap applies only to OFFERTAPERCENTUALE: 120 is rejected as a
                    // percentage but accepted as a euro price. A value read as 0 is rejected for
                    // every type.
                    if (activeType.equals(PromoProdottiType.OFFERTAPERCENTUALE) && Utils.zeroIfNullOrEmpty(edtSconto.getText().toString()) > 100)
                        throw new Exception("Lo sconto non può superare il 100 %");
                    if (Utils.zeroIfNullOrEmpty(edtSconto.getText().toString()) > 0)
                        showSearchDialog();
                    else
                        throw new Exception("Si prega di inserire un valore!");
                    break;

                case R.id.btAddCategorie:
                    if (activeType.equals(PromoProdottiType.OFFERTAPERCENTUALE) && Utils.zeroIfNullOrEmpty(edtSconto.getText().toString()) > 100)
                        throw new Exception("Lo sconto non può superare il 100 %");
                    if (Utils.zeroIfNullOrEmpty(edtSconto.getText().toString()) > 0)
                        addCategorie();
                    else
                        throw new Exception("Si prega di inserire un valore!");
                    break;
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MessageController.generateMessage(getContext(), null, DialogType.WARNING, e.getMessage(), null);
        }
    };

    //LOADER ARTICOLI
    class LoaderArticoliWorker extends AsyncTask<Void, Void, Boolean> {
        /**
         * Loads the promotion's existing products off the UI thread, then configures the form on
         * the UI thread.
         */
        private final Context mContext;
        private final ArrayList<PromoArticoli> promoArticolis;
        private CustomProgressDialog pd;

        public LoaderArticoliWorker(Context context) {
            mContext = context;
            promoArticolis = new ArrayList<>();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //Inizialize Progress Dialog
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage("Caricamento promo");
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // For a new promotion nothing is read and the list stays empty.
            if (promo != null)
                promoArticolis.addAll(dbHandler.getPromoArticoliByID(promo.getId()));
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            pd.dismiss();

            // Items go into the adapter only here, on the UI thread, after the background read.
            adapterPromoArticoli.addAllItem(promoArticolis);

            //Cofiguro spinners tipo
            final ArrayList listTipoOff = PromoProdottiType.getStrAttive();
            spnTipoOfferta.setAdapter(new ArrayAdapter(mContext, R.layout.item_spinner, listTipoOff));
            spnTipoOfferta.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Maps the shown string back to the enum, then relabels the value field so the
                    // same input means a quantity, a price or a percentage.
                    activeType = PromoProdottiType.getByStr((String) listTipoOff.get(position));
                    switch (activeType) {
                        case PRENDIXPAGHIY:
                            lbTipoSconto.setText("Prendi X");
                            edtSconto.setHint("Prendi X");
                            break;

                        case OFFERTAEURO:
                            lbTipoSconto.setText("Prezzo €");
                            edtSconto.setHint("Prezzo €");
                            break;

                        case OFFERTAPERCENTUALE:
                            lbTipoSconto.setText("Sconto %");
                            edtSconto.setHint("Sconto %");
                            break;

                        default:
                            lbTipoSconto.setText("Nessuna");
                            edtSconto.setHint("Nessuna");
                            break;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // Selects the first active offer type; enabled defaults to true for a new promotion.
            spnTipoOfferta.setSelection(0, true);
            spnAbilitato.setChecked(true);

            // Editing overwrites the defaults, converting the stored dates to the device's display
            // pattern.
            if (promo != null) {
                editDescPromo.setText(promo.getDescrizione());
                spnAbilitato.setChecked(promo.getAbilitato());
                spnFidelity.setChecked(promo.getFidelizzati());
                txtDal.setData(DateController.getInstance(mContext).toCurrentPatternData(promo.getInizio()));
                txtAl.setData(DateController.getInstance(mContext).toCurrentPatternData(promo.getFine()));
            }
        }
    }

    /**
     * Adds every product of the chosen categories, counting how many were added and how many were
     * modified.
     */
    class AssociaCategorieProdotti extends AsyncTask<Void, Prodotto, Boolean> {

        private final ArrayList<Integer> idCategorie;
        private int numInsertProd, numEditProd;
        private CustomProgressDialog customProgressDialog;

        public AssociaCategorieProdotti(ArrayList<Integer> idCategorie) {
            this.idCategorie = idCategorie;
            numInsertProd = 0;
            numEditProd = 0;
        }

        @Override
        protected void onPreExecute() {
            customProgressDialog = new CustomProgressDialog(getContext(), "Attendere", "Operazione in corso");
            customProgressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Prodotto... values) {
            super.onProgressUpdate(values);
            // Runs on the UI thread for each product published, so addItem and the adapter are
            // only touched there; a true result counts as added, false as modified.
            if (addItem(values[0]))
                numInsertProd++;
            else
                numEditProd++;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            for (int idCategoria : idCategorie) {
                // A product in more than one selected category is published once per category.
                for (Prodotto p : dbHandler.getProducts(new GetByCategoryAndBookMarks(idCategoria, "", ProductFilter.OrdinamentoProdotti.ALFABETICO, false, 0))) {
                    publishProgress(p);
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            customProgressDialog.dismiss();

            String msg = "Nessun prodotto aggiunto";
            DialogType type = DialogType.INFO;
            // With 3 added and 0 modified the message is "Sono stati aggiunti : 3 prodotti!\n",
            // and trim removes the trailing newline; with neither count above 0 an info message is
            // shown instead of success.
            if (numInsertProd > 0 || numEditProd > 0) {
                msg = (numInsertProd > 0 ? "Sono stati aggiunti : " + numInsertProd + " prodotti!\n" : "")
                        + (numEditProd > 0 ? "Sono stati modificati : " + numEditProd + " prodotti!" : "");
                type = DialogType.SUCCESS;
            }
            MessageController.generateMessage(getContext(), type, msg.trim());
        }
    }

    //SHOW CON IL TAG DEL DIALOG
    @Override
    public void show(FragmentManager manager) {
        // Always uses TAG as the fragment tag.
        super.show(manager, TAG);
    }
}
