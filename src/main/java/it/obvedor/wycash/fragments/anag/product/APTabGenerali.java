/*
 * Edits the general data of one product inside a tabbed product screen: code, description, button
 * text, VAT rate, take-away VAT rate, category, tallon grouping and a price per price list. The
 * constructor receives the product to edit (null for a new one), default category parameters, the
 * cashier and the tab layout. onCreate drops the tab when no cashier was passed. onCreateView
 * binds the views and listeners and then starts StatWorker, which loads the lists from DBHandler
 * in the background and fills the spinners on the UI thread. The public getters read the current
 * screen state; they assume StatWorker has finished, because they index the lists it loads.
 */
package it.obvedor.wycash.fragments.anag.product;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.adapters.AdapterTabListini;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.CategorieListDialog;
import it.obvedor.wycash.dialogs.anagrafica.NewOrEditAliquotaIvaDialog;
import it.obvedor.wycash.dialogs.anagrafica.NewOrEditCategorieDialog;
import it.obvedor.wycash.dialogs.anagrafica.NewOrEditRaggruppamentoTallonDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.interfaces.IFragmentProduct;
import it.obvedor.wycash.loggers.ListiniLogger;
import it.obvedor.wycash.models.AliquotaIva;
import it.obvedor.wycash.models.ItemListino;
import it.obvedor.wycash.models.Listino;
import it.obvedor.wycash.models.RaggruppamentoTallon;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.models.cat.ParametriCategorie;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Acts as an IFragmentProduct so category parameters reach it through updateCategoria, which
 * passes them on to the IFragmentProduct given in setiFragmentProduct.
 */
public class APTabGenerali extends Fragment implements IFragmentProduct {

    private ImageButton save, btAddAliquota, btAddCategorie, btAddTallon;
    private AppCompatButton btChangeCategory;
    private AppCompatEditText prezzo, descrizione, descrizionePulsante;
    private AppCompatEditText codice;
    private AppCompatSpinner aliquotaSpinner, aliquotaAsportoSpinner, selectListini, selectTallon;
    private ListView list;
    private LinearLayout llRaTallon, llAliquotaAsporto;
    /**
     * Rebuilt with a new instance each time iListino changes, instead of being notified of the
     * change.
     */
    private AdapterTabListini custumAdapter;
    /**
     * Price-list entries shown in the list view. The save handler keeps at most one entry per
     * price-list id, updating the existing entry rather than adding a second one.
     */
    private ArrayList<ItemListino> iListino;
    private DBHandler dbHandler;
    /**
     * Loaded by StatWorker; its order matches the selectListini positions, which the save handler
     * uses as indices.
     */
    private ArrayList<Listino> listini;
    /**
     * aliquotaIva matches aliquotaSpinner position by position; aliquotaIvaAsporto is a copy with
     * an extra id-0 entry at the front, so index i in aliquotaIva is index i+1 in
     * aliquotaIvaAsporto.
     */
    private ArrayList<AliquotaIva> aliquotaIva, aliquotaIvaAsporto;
    /**
     * Once StatWorker or the tallon dialog has filled it, index 0 is always the id-0 "Nessuno"
     * entry, and positions match selectTallon.
     */
    private ArrayList<RaggruppamentoTallon> tallons;
    /**
     * Must be set before updateCategoria runs, including the run that StatWorker triggers for a
     * new product through changeCategoria.
     */
    private IFragmentProduct iFragmentProduct;

    /**
     * Null when a new product is being created; most branches below switch on this.
     */
    private final Prodotto oldProd;
    private final Cassiere cassiere;
    /**
     * Defaults used for a new product; replaced whenever updateCategoria is called.
     */
    private ParametriCategorie parametriCategorie;
    private final APTabLayout apTabLayout;

    private Configuration configuration;
    private ActivationObject ao;

    /**
     * Used only by the system when it rebuilds the screen: such a tab has none of its data and
     * removes itself, so the screen's new tab takes its place.
     */
    public APTabGenerali() {
        this(null, null, null, null);
    }

    public APTabGenerali(Prodotto oldProd, ParametriCategorie parametriCategorie, Cassiere cassiere, APTabLayout apTabLayout) {
        this.oldProd = oldProd;
        this.parametriCategorie = parametriCategorie;
        this.cassiere = cassiere;

        // Starts empty so the adapter built in onCreateView has a list before the database load
        // finishes.
        this.iListino = new ArrayList<>();
        this.apTabLayout = apTabLayout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // commit only schedules the removal, so the rest of onCreate still runs.
        if (cassiere == null)
            getParentFragmentManager().beginTransaction().remove(this).commit();
        dbHandler = DBHandler.getInstance(getActivity());
        ao = WycashApplication.getAo(getContext());
        configuration = WycashApplication.getCf(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.ap_generali_fragment, container, false);

        aliquotaSpinner = view.findViewById(R.id.selectAliquote);
        btChangeCategory = view.findViewById(R.id.btChangeCategory);
        llAliquotaAsporto = view.findViewById(R.id.llAliquotaAsporto);
        aliquotaAsportoSpinner = view.findViewById(R.id.selectAliquoteAsporto);
        selectListini = view.findViewById(R.id.selectListini);
        selectTallon = view.findViewById(R.id.selectRaggruppamentoTallon);
        llRaTallon = view.findViewById(R.id.llRaggruppamentoTallon);

        descrizione = view.findViewById(R.id.edDescrizione);
        descrizionePulsante = view.findViewById(R.id.edDescrizionePulsante);
        codice = view.findViewById(R.id.edtCodice);

        btAddTallon = view.findViewById(R.id.btAddTallon);
        btAddAliquota = view.findViewById(R.id.btAddAliquota);
        btAddCategorie = view.findViewById(R.id.btAddCategoria);

        descrizione.setSelection(descrizione.getText().toString().trim().length());
        codice.setSelection(codice.getText().toString().trim().length());

        //list
        prezzo = view.findViewById(R.id.edtListiniPrezzo);
        save = view.findViewById(R.id.btSaveAddList);
        list = view.findViewById(R.id.listview12);

        // The focus listener is registered further down, so this first requestFocus does not clear
        // the "0".
        prezzo.setText(String.valueOf(0));
        prezzo.requestFocus();
        prezzo.setSelection(prezzo.getText().toString().trim().length());

        custumAdapter = new AdapterTabListini(getActivity(), cassiere, iListino, oldProd, -1);
        list.setAdapter(custumAdapter);

        prezzo.setOnFocusChangeListener((v, hasFocus) -> {
            // Every time the price field gains focus it is emptied, so a new price is always typed
            // from scratch.
            if (hasFocus) prezzo.setText("");
        });

        // One listener serves the four buttons and dispatches on the view id.
        View.OnClickListener ocl = v -> {
            switch (v.getId()) {
                case R.id.btAddAliquota:
                    NewOrEditAliquotaIvaDialog naDialog = new NewOrEditAliquotaIvaDialog(getActivity());
                    naDialog.setOnDismissListener(d -> {
                        // Read before the take-away list and adapter are replaced, so the same rate can be
                        // selected again by id further down.
                        int posAsp = aliquotaAsportoSpinner.getSelectedItemPosition();
                        // With no selection the position is -1 and the id becomes 0, which matches
                        // the "Iva del prodotto" entry at index 0 of the rebuilt list.
                        int idIvaAsp = (posAsp >= 0) ? aliquotaIvaAsporto.get(posAsp).getId() : 0;
                        // Reload aliquote
                        aliquotaIva = dbHandler.getAllAliquoteIva(AliquotaIva.FilterAliquota.TUTTE);
                        // Rebuilt from a copy, so the new rate shows up in both lists and the
                        // placeholder stays at the front.
                        aliquotaIvaAsporto = setAliquoteAsporto(new ArrayList<>(aliquotaIva));
                        if (naDialog.isModified()) {
                            int pos = -1;
                            ArrayList<String> stringList = new ArrayList<>();
                            for (int i = 0; i < aliquotaIva.size(); i++) {
                                // Finds the rate the dialog created. If no id matches, pos stays
                                // -1.
                                if (aliquotaIva.get(i).getId() == naDialog.getCreatedIva().getId())
                                    pos = i;
                                stringList.add(aliquotaIva.get(i).getDescrizione());
                            }

                            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_spinner, stringList);
                            aliquotaSpinner.setAdapter(arrayAdapter);
                            aliquotaSpinner.setSelection(pos);

                            // Keep the iva asporto selection
                            int x = -1;
                            ArrayList<String> stringiAsp = new ArrayList<>();
                            // Restores the take-away rate chosen before the reload. For example,
                            // if the placeholder was selected, idIvaAsp is 0 and x becomes 0.
                            for (int i = 0; i < aliquotaIvaAsporto.size(); i++) {
                                if (aliquotaIvaAsporto.get(i).getId() == idIvaAsp)
                                    x = i;
                                stringiAsp.add(aliquotaIvaAsporto.get(i).getDescrizione());
                            }
                            ArrayAdapter<String> arrayAdapterAsporto = new ArrayAdapter<>(getActivity(), R.layout.item_spinner, stringiAsp);
                            aliquotaAsportoSpinner.setAdapter(arrayAdapterAsporto);
                            aliquotaAsportoSpinner.setSelection(x);
                        }
                    });
                    naDialog.show();
                    break;
                case R.id.btAddCategoria:
                    NewOrEditCategorieDialog categoriaDialog = new NewOrEditCategorieDialog(cassiere);
                    categoriaDialog.setOnDismissListener(d -> {
                        // Only a category the dialog actually created is applied.
                        if (categoriaDialog.getCategoriaCreated() != null)
                            changeCategoria(categoriaDialog.getCategoriaCreated());
                    });
                    categoriaDialog.show(getChildFragmentManager());
                    break;
                case R.id.btChangeCategory:
                    // The tag holds the current category id as an Integer. It is set only in
                    // changeCategoria; while it is unset, no category is preselected.
                    Object catTag = btChangeCategory.getTag();
                    // The tag is cast back to Integer to look up the current category for
                    // preselection.
                    CategorieListDialog categorieDialog = CategorieListDialog.instance(cassiere, catTag != null ? dbHandler.getCategoriaById((Integer) catTag) : null);

                    // changeCategoria ignores null, so closing the list without a choice keeps the
                    // current category.
                    categorieDialog.setOnDismissListener(d -> changeCategoria(categorieDialog.getSelected()));
                    categorieDialog.show(getChildFragmentManager());
                    break;
                case R.id.btAddTallon:
                    NewOrEditRaggruppamentoTallonDialog tallonDialog = new NewOrEditRaggruppamentoTallonDialog(getActivity(), null, cassiere);
                    tallonDialog.setOnDismissListener(d -> {
                        if (tallonDialog.isModified()) {
                            tallons = dbHandler.getAllRaggruppamentiTallon();
                            if (tallons != null && !tallons.isEmpty()) {

                                // The id-0 placeholder goes first, so getTallon returns 0 when
                                // "Nessuno" is selected.
                                tallons.add(0, new RaggruppamentoTallon(0, "Nessuno"));

                                int tPos = -1;
                                ArrayList<String> stringList = new ArrayList<>();
                                for (int i = 0; i < tallons.size(); i++) {
                                    // Selects the grouping the dialog just saved.
                                    if (tallons.get(i).getId() == tallonDialog.getRaggruppamentoTallon().getId())
                                        tPos = i;
                                    stringList.add(tallons.get(i).getDescrizione());
                                }
                                ArrayAdapter<String> arrayAdapterTallon = new ArrayAdapter<>(getActivity(), R.layout.item_spinner, stringList);
                                selectTallon.setAdapter(arrayAdapterTallon);
                                selectTallon.setSelection(tPos, false);
                                selectTallon.setEnabled(true);
                            } else {
                                this.tallons = new ArrayList<>();
                                tallons.add(0, new RaggruppamentoTallon(0, "Nessuno"));
                                ArrayList<String> stringList = new ArrayList<>();
                                stringList.add(tallons.get(0).getDescrizione());
                                ArrayAdapter<String> arrayAdapterTallon = new ArrayAdapter<>(getActivity(), R.layout.item_spinner, stringList);
                                selectTallon.setAdapter(arrayAdapterTallon);
                                selectTallon.setSelection(0, false);
                                selectTallon.setEnabled(false);
                            }
                        }
                    });
                    tallonDialog.show();
                    break;
            }
        };
        btChangeCategory.setOnClickListener(ocl);
        btAddAliquota.setOnClickListener(ocl);
        btAddCategorie.setOnClickListener(ocl);
        btAddTallon.setOnClickListener(ocl);

        save.setOnClickListener(v -> {
            // Check empty prezzo
            if (!prezzo.getText().toString().trim().isEmpty()) {

                // Indexes listini by spinner position, so it relies on StatWorker having filled
                // both in the same order.
                ItemListino newIl = new ItemListino(0, listini.get(selectListini.getSelectedItemPosition()), Utils.zeroIfNullOrEmpty(prezzo.getText().toString()));
                int pos = -1;
                int i = 0;
                // Matches by price-list id. pos stays -1 when this price list has no entry yet.
                for (ItemListino il : iListino) {
                    if (il.getListino().getId() == newIl.getListino().getId()) {
                        pos = i;
                        break;
                    }
                    i++;
                }

                // A new price list is appended; an existing one only gets its price changed. Both
                // cases are logged, and the update log shows the old price and the new one.
                if (pos == -1) {
                    iListino.add(newIl);

                    ListiniLogger.getInstance(getContext()).writeLog("Cassiere " + cassiere.getId() + " - " + cassiere.getNominativo() + " AGGIUNTO LISTINO : " + newIl.getListino().getDescrizione() +
                            " IMPORTO : " + newIl.getPrezzo() + " | PER IL PRODOTTO " + ((oldProd != null) ? oldProd.getCodice() : " DA CREARE"));
                } else {
                    ListiniLogger.getInstance(getContext()).writeLog("Cassiere " + cassiere.getId() + " - " + cassiere.getNominativo() + " MODIFCA LISTINO : " + iListino.get(pos).getListino().getDescrizione() +
                            " IMPORTO : " + iListino.get(pos).getPrezzo() + " -> " + Utils.zeroIfNullOrEmpty(prezzo.getText().toString()) + " | PER IL PRODOTTO " + ((oldProd != null) ? oldProd.getCodice() : " DA CREARE"));
                    iListino.get(pos).setPrezzo(Utils.zeroIfNullOrEmpty(prezzo.getText().toString()));
                }

                // A fresh adapter shows the added or changed entry.
                custumAdapter = new AdapterTabListini(getActivity(), cassiere, iListino, oldProd, -1);
                list.setAdapter(custumAdapter);

                // Clears the field so the next price can be typed straight away.
                prezzo.setText("");
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            } else
                MessageController.generateMessage(getContext(), DialogType.WARNING, getResources().getString(R.string.dl_38));
        });

        // Only an existing product is prefilled and gets the copy icon. The watchers are
        // registered afterwards, so these setText calls fire neither of them.
        if (oldProd != null) {
            codice.setText(oldProd.getCodice());
            descrizione.setText(oldProd.getDescrizione());
            descrizionePulsante.setText(oldProd.getDescPulsante());
            addCopyDrawableRight(descrizionePulsante, descrizione);
        }

        descrizione.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirrors the description into the button text only when the stored product has no
                // button text of its own. The check reads oldProd, not the field, so text typed
                // into the button field later does not stop the mirroring.
                if (oldProd == null || oldProd.getDescPulsante() == null || oldProd.getDescPulsante().isEmpty()) {
                    descrizionePulsante.setText(s);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        descrizionePulsante.addTextChangedListener(new TextWatcher() {

            // Holds the text from the latest onTextChanged call, which afterTextChanged then
            // passes to the tab layout. Mirrored text from the description reaches the tab layout
            // this way too.
            CharSequence s;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                this.s = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                apTabLayout.updateNameProduct(this.s.toString());
            }
        });

        // Started last, once every view and listener is in place for onPostExecute to fill.
        new StatWorker(getActivity()).execute();
        return view;
    }

    /**
     * Puts an icon at the right edge of ev. A touch down on the icon replaces ev's text with
     * clone's trimmed text.
     */
    private void addCopyDrawableRight(AppCompatEditText ev, AppCompatEditText clone) {
        Drawable clear = ContextCompat.getDrawable(getContext(), R.drawable.ic_update);
        clear.setBounds(0, 0, clear.getIntrinsicWidth(), clear.getIntrinsicHeight());
        ev.setCompoundDrawables(null, null, clear, null);
        ev.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Rect bounds = clear.getBounds();
                int x = (int) event.getX();
                int y = (int) event.getY();
                int yOffset = y - 13;
                // Horizontal distance of the touch from the right edge
                int xFromRight = ev.getWidth() - (x + 13);
                // Tests the horizontal distance from the right edge and y - 13 (or y itself when
                // that is not positive) against the drawable bounds, which start at 0,0.
                if (bounds.contains(xFromRight <= 0 ? xFromRight + 13 : xFromRight, yOffset > 0 ? yOffset : y)) {
                    ev.setText(clone.getText().toString().trim());
                    // Consuming the event stops the touch from also moving the cursor.
                    return true;
                }
            }
            // Any other touch goes on to normal text editing.
            return false;
        });
    }

    /**
     * Ignores null. Otherwise it stores the id in the button tag, which getCheckCategoriaId and
     * the category list dialog read.
     */
    private void changeCategoria(Categoria categoria) {
        if (categoria != null) {
            btChangeCategory.setTag(categoria.getId());
            // Set full path
            btChangeCategory.setText(dbHandler.getCategorie().getNodePositionBy(c -> c.getId() == categoria.getId())
                    .getPathAsString(Categoria::getDescrizione));
            // Only a new product takes on the category's defaults; an existing product keeps its
            // own rates.
            if (oldProd == null)
                updateCategoria(categoria.getParametriCategorie());
        }
    }

    @Override
    public void updateCategoria(ParametriCategorie parametriCategorie) {
        // Forwarded before the local update, so iFragmentProduct must already be set.
        iFragmentProduct.updateCategoria(parametriCategorie);
        this.parametriCategorie = parametriCategorie;
        if (parametriCategorie != null) {
            int y = -1;
            // If no rate matches the id, the spinner keeps its current selection.
            for (int i = 0; i < aliquotaIva.size(); i++) {
                if (aliquotaIva.get(i).getId() == parametriCategorie.getIdIva()) y = i;
            }
            if (y >= 0)
                aliquotaSpinner.setSelection(y);
            // The take-away rate is applied only when ao.isRistorazione() is true, the same case
            // in which its row stays visible.
            if (ao.isRistorazione()) {
                int k = -1;
                for (int i = 0; i < aliquotaIvaAsporto.size(); i++) {
                    if (aliquotaIvaAsporto.get(i).getId() == parametriCategorie.getIdIvaAsporto())
                        k = i;
                }
                if (k >= 0)
                    aliquotaAsportoSpinner.setSelection(k);
            }
        }
    }

    public int getCheckAliquotaId() {
        // Positions match aliquotaIva because both the spinner and the list are built from it.
        return aliquotaIva.get(aliquotaSpinner.getSelectedItemPosition()).getId();
    }

    public int getCheckCategoriaId() {
        // Reads the id that changeCategoria stored in the tag.
        return (int) btChangeCategory.getTag();
    }

    public int getTallon() {
        // Falls back to 0 while tallons is null or empty. Once filled, position 0 is the id-0
        // placeholder.
        return (tallons != null && !tallons.isEmpty()) ? tallons.get(selectTallon.getSelectedItemPosition()).getId() : 0;
    }

    public String getCheckCodice() {
        // Trimmed and upper-cased with the device locale.
        return codice.getText().toString().trim().toUpperCase(Locale.getDefault());
    }

    public String getCheckDescrizione() {
        // Returns "" when the text contains a slash, "TOTALE", "totale" or one of the listed
        // lowercase accented letters. Otherwise it returns the trimmed, upper-cased text with
        // accents stripped. For example, "caffè" gives "", while "PERCHÉ" passes the check and
        // becomes "PERCHE".
        return (descrizione.getText().toString().contains("/") ||
                descrizione.getText().toString().contains("TOTALE") ||
                descrizione.getText().toString().contains("totale") ||
                descrizione.getText().toString().contains("ù") ||
                descrizione.getText().toString().contains("à") ||
                descrizione.getText().toString().contains("ò") ||
                descrizione.getText().toString().contains("è") ||
                descrizione.getText().toString().contains("é")) ? "" : StringUtils.stripAccents(descrizione.getText().toString().trim().toUpperCase());
    }

    public String getCheckDescrizionePulsante() {
        // Same rule as getCheckDescrizione, applied to the button text.
        return (descrizionePulsante.getText().toString().contains("/") ||
                descrizionePulsante.getText().toString().contains("TOTALE") ||
                descrizionePulsante.getText().toString().contains("totale") ||
                descrizionePulsante.getText().toString().contains("ù") ||
                descrizionePulsante.getText().toString().contains("à") ||
                descrizionePulsante.getText().toString().contains("ò") ||
                descrizionePulsante.getText().toString().contains("è") ||
                descrizionePulsante.getText().toString().contains("é")) ? "" : StringUtils.stripAccents(descrizionePulsante.getText().toString().trim().toUpperCase());
    }

    public ArrayList<ItemListino> getCheckArrayListini() {
        // Returns null rather than an empty list when no prices were entered.
        return (iListino != null && !iListino.isEmpty()) ? iListino : null;
    }

    public void setiFragmentProduct(IFragmentProduct iFragmentProduct) {
        this.iFragmentProduct = iFragmentProduct;
    }

    private ArrayList<AliquotaIva> setAliquoteAsporto(ArrayList<AliquotaIva> al) {
        // Modifies the list it is given, so callers pass a copy to keep aliquotaIva unchanged.
        al.add(0, new AliquotaIva(0, "Iva del prodotto", 0, 0, "", 0));
        return al;
    }

    public int getIdIvaAliquotaAsporto() {
        // Returns 0 when ao.isRistorazione() is false, because the take-away spinner is hidden
        // then.
        return (ao.isRistorazione()) ? aliquotaIvaAsporto.get(aliquotaAsportoSpinner.getSelectedItemPosition()).getId() : 0;
    }

    /**
     * Reads the lists from DBHandler in doInBackground and fills the views in onPostExecute. It
     * writes into the fragment's fields, which are read only after it finishes.
     */
    private class StatWorker extends AsyncTask<Void, Boolean, Boolean> {

        private final Context mContext;
        private CustomProgressDialog pd;

        public StatWorker(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is closed in onPostExecute whatever the result.
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(getResources().getString(R.string.waiting));
            pd.setMessage(getResources().getString(R.string.rf39));
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // Any missing list, or any exception (which is logged), returns false, and
                // onPostExecute then fills nothing.
                listini = dbHandler.getAllListini(true);
                if (listini == null) return false;

                // Category tree must be available
                if (dbHandler.getCategorie() == null) return false;

                aliquotaIva = dbHandler.getAllAliquoteIva(AliquotaIva.FilterAliquota.TUTTE);
                if (aliquotaIva == null) return false;
                aliquotaIvaAsporto = setAliquoteAsporto(new ArrayList<>(aliquotaIva));

                // May be null; onPostExecute handles that case.
                tallons = dbHandler.getAllRaggruppamentiTallon();

            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean isOk) {
            // On false only the dialog is closed and the views stay unfilled.
            if (pd.isShowing()) pd.cancel();
            if (isOk) {
                descrizione.requestFocus();

                if (!configuration.isGestioneTallon())
                    llRaTallon.setVisibility(View.GONE);

                // The product's own rate comes first, then the category default; -1 matches no
                // rate.
                long idIva = (oldProd != null) ? oldProd.getIdIva() : (parametriCategorie == null) ? -1 : parametriCategorie.getIdIva();

                int pos = -1;
                ArrayList<String> stringList = new ArrayList<>();
                for (int i = 0; i < aliquotaIva.size(); i++) {
                    if (aliquotaIva.get(i).getId() == idIva)
                        pos = i;
                    stringList.add(aliquotaIva.get(i).getDescrizione());
                }
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(mContext, R.layout.item_spinner, stringList);
                aliquotaSpinner.setAdapter(arrayAdapter);
                aliquotaSpinner.setSelection(pos);

                if (ao.isRistorazione()) {
                    // Same precedence for the take-away rate, matched against the list that has
                    // the placeholder at index 0.
                    long idIvaAsporto = (oldProd != null) ? oldProd.getIdIvaAsporto() : (parametriCategorie == null) ? -1 : parametriCategorie.getIdIvaAsporto();

                    pos = -1;
                    ArrayList<String> stringi = new ArrayList<>();
                    for (int i = 0; i < aliquotaIvaAsporto.size(); i++) {
                        if (aliquotaIvaAsporto.get(i).getId() == idIvaAsporto)
                            pos = i;
                        stringi.add(aliquotaIvaAsporto.get(i).getDescrizione());
                    }
                    ArrayAdapter<String> arrayAdapterAsporto = new ArrayAdapter<>(mContext, R.layout.item_spinner, stringi);
                    aliquotaAsportoSpinner.setAdapter(arrayAdapterAsporto);
                    aliquotaAsportoSpinner.setSelection(pos);
                } else {
                    // Without ao.isRistorazione() the take-away row is hidden and its spinner is
                    // never filled.
                    llAliquotaAsporto.setVisibility(View.GONE);
                }

                long idCat = (oldProd != null) ? oldProd.getIdCat() : (parametriCategorie == null) ? -1 : parametriCategorie.getIdCat();
                // For a new product this goes through updateCategoria, so iFragmentProduct must be
                // set before the worker ends. If no category is found for the id, changeCategoria
                // leaves the button unchanged.
                changeCategoria(dbHandler.getCategoriaById(idCat));

                stringList = new ArrayList<>();
                pos = 0;
                // For a new product idTal is -1, so pos stays 0 and the "Nessuno" placeholder is
                // selected.
                long idTal = (oldProd != null) ? oldProd.getIdTallon() : -1;
                if (tallons != null && !tallons.isEmpty()) {

                    // The placeholder is inserted at the front of the loaded groupings, shifting
                    // every stored one by one position.
                    tallons.add(0, new RaggruppamentoTallon(0, "Nessuno"));

                    for (int i = 0; i < tallons.size(); i++) {
                        if (tallons.get(i).getId() == idTal)
                            pos = i;
                        stringList.add(tallons.get(i).getDescrizione());
                    }
                    selectTallon.setEnabled(true);
                } else {
                    // With no groupings stored, only the placeholder is shown and the spinner is
                    // disabled.
                    tallons = new ArrayList<>();
                    tallons.add(0, new RaggruppamentoTallon(0, "Nessuno"));
                    stringList.add(tallons.get(0).getDescrizione());
                    selectTallon.setEnabled(false);
                }
                ArrayAdapter<String> arrayAdapterTallon = new ArrayAdapter<>(mContext, R.layout.item_spinner, stringList);
                selectTallon.setAdapter(arrayAdapterTallon);
                selectTallon.setSelection(pos, false);

                if (oldProd != null) {
                    // An existing product's stored prices replace the empty list, and the save
                    // handler edits this list from now on.
                    iListino = dbHandler.getAllPriceByIdProd(oldProd.getId());

                    custumAdapter = new AdapterTabListini(getActivity(), cassiere, iListino, oldProd, -1);
                    list.setAdapter(custumAdapter);
                } else
                    codice.setText(dbHandler.getLastAddedCode());

                // Create list of listini
                stringList = new ArrayList<>();
                // Same order as listini, which the save handler relies on when indexing by spinner
                // position.
                for (Listino lis : listini)
                    stringList.add(lis.getDescrizione());
                ArrayAdapter<String> alAdapter = new ArrayAdapter<>(mContext, R.layout.item_spinner, stringList);
                selectListini.setAdapter(alAdapter);

                // Moves the cursors to the end now that the texts are filled.
                codice.setSelection(codice.getText().toString().trim().length());
                descrizione.setSelection(descrizione.getText().toString().trim().length());

            }
        }
    }
}
