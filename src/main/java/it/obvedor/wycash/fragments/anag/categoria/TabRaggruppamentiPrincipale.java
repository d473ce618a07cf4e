/*
 * Edits a category's main settings (description, sale amount limit, category and product ordering,
 * and button colors) in a tab whose values a parent screen reads through the getters. On view
 * creation the PopulatesData task loads the sibling categories under the current parent and a
 * category tree off the UI thread. Then populatesCustomerData fills the spinners and fields from
 * the edited category or, for a new one, from its parent. A parent change is stored, passed to the
 * outer listener and triggers a reload unless the loading flag is set. Each new load raises that
 * flag, and it is cleared 100 ms after the widgets are filled.
 */
package it.obvedor.wycash.fragments.anag.categoria;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import it.brasabex.guielementlibrary.SpinnerView;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.ChooseColorDialog;
import it.obvedor.wycash.dialogs.PulsantiProdottiOrdinamentoDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.RicercaColoriType;
import it.obvedor.wycash.interfaces.IOnPadreChange;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.PulsanteGui;
import it.obvedor.wycash.models.products.productfiltres.GetByCategoryAndBookMarks;
import it.obvedor.wycash.utils.TreeNode;

import java.util.ArrayList;
import java.util.Locale;

public class TabRaggruppamentiPrincipale extends Fragment implements IOnPadreChange {
    /**
     * Category being edited, or null for a new one; then fields are seeded from the parent and the
     * style button stays hidden.
     */
    private final Categoria categoriaEdit;
    private final ActivationObject ao;
    /**
     * Outer listener that every parent change is forwarded to; when it is null, onCreate removes
     * the tab.
     */
    private final IOnPadreChange iOnPadreChange;

    private ImageButton paletteBackground, paletteForeground, deletePaletteBackground, deletePaletteForeground, customSorting;
    private AppCompatButton btStyle;
    private AppCompatEditText txtDescrizione, txtLimiteImportoVendita;
    /**
     * 0 means no color, with a transparent swatch; other values come from the category, its parent
     * or the color dialog.
     */
    private int backgroundColor, foregroundColor;
    private SpinnerView spnCatPadre, spinnerOrdinamento, spinnerOrdinamentoProdotti;
    private DBHandler dbHandler;
    /**
     * Current parent: its id picks which siblings the background load counts, and it preselects
     * the parent spinner and seeds a new category's fields.
     */
    private Categoria categoriePadre;
    private AppCompatTextView labelDesc;
    /**
     * Tree filled by getCategorieWithoutSelect with the edited category's id (0 for a new one);
     * each node becomes one parent spinner entry after "Nessuna".
     */
    private TreeNode<Categoria> categoriLess;

    /**
     * True from construction and from each PopulatesData creation until 100 ms after the widgets
     * are filled; while set, onPadreChange starts no load.
     */
    private boolean loading;

    /**
     * Used only by the system when it rebuilds the screen: such a tab has none of its data and
     * removes itself, so the screen's new tab takes its place.
     */
    public TabRaggruppamentiPrincipale() {
        this(null, null, null, null);
    }

    public TabRaggruppamentiPrincipale(ActivationObject ao, Categoria categoriaEdit, Categoria categoriePadre, IOnPadreChange iOnPadreChange) {
        this.ao = ao;
        this.categoriaEdit = categoriaEdit;
        this.categoriePadre = categoriePadre;
        this.iOnPadreChange = iOnPadreChange;
        loading = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (iOnPadreChange == null)
            getParentFragmentManager().beginTransaction().remove(this).commit();
        dbHandler = DBHandler.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.tab_raggruppamento_princ, container, false);
        bindView(view);
        spnCatPadre.setVisibility(View.GONE);
        // Widgets are filled in onPostExecute, so they stay empty until the load ends.
        new PopulatesData().execute();
        return view;
    }

    protected void bindView(View v) {
        txtDescrizione = v.findViewById(R.id.txtDescDialogCategoria);
        txtLimiteImportoVendita = v.findViewById(R.id.txtImportoMassimo);
        spinnerOrdinamentoProdotti = v.findViewById(R.id.spinnerOrdinamentoProdotti);
        spinnerOrdinamento = v.findViewById(R.id.spinnerOrdinamento);
        spnCatPadre = v.findViewById(R.id.spnCatPadre);
        customSorting = v.findViewById(R.id.customSorting);
        paletteBackground = v.findViewById(R.id.paletteBackground);
        paletteForeground = v.findViewById(R.id.paletteForeground);
        deletePaletteBackground = v.findViewById(R.id.deletePaletteBackground);
        deletePaletteForeground = v.findViewById(R.id.deletePaletteForeground);
        labelDesc = v.findViewById(R.id.labeldesc);
        btStyle = v.findViewById(R.id.btUpdateStyle);
    }

    @Override
    public void onPadreChange(Categoria padre) {
        this.categoriePadre = padre;
        iOnPadreChange.onPadreChange(padre);

        // A skipped reload still keeps the new parent in categoriePadre, where the next load reads
        // it.
        if (!loading) new PopulatesData().execute();
    }


    private void populatesCustomerData(int numCat) {
        txtDescrizione.setHint(getResources().getString(R.string.ed_2));

        // Both start hidden and are shown below only when the category or parent calls for them,
        // so a reload doesn't leave them visible from an earlier state.
        customSorting.setVisibility(View.GONE);
        btStyle.setVisibility(View.GONE);

        ArrayList<String> ordinamento = new ArrayList<>();
        ordinamento.add("ALFABETICO");
        for (int i = 1; i < numCat; i++) {
            ordinamento.add("POSIZIONE " + i);
        }

        spinnerOrdinamento.setEntries(ordinamento, index -> index);
        labelDesc.setText(getResources().getString(R.string.ed_2));

        paletteBackground.setImageResource(R.drawable.ic_palette);
        paletteBackground.setBackgroundColor(getResources().getColor(R.color.transparent, null));
        paletteForeground.setImageResource(R.drawable.ic_palette);
        paletteForeground.setBackgroundColor(getResources().getColor(R.color.transparent, null));

        ArrayList<String> categoryDescription = new ArrayList<>();
        categoryDescription.add("Nessuna");
        int selectedCategory = 0;
        int index = 0;
        // index is bumped before the compare so it matches the node's spinner position, one past
        // "Nessuna"; if the parent is the third node, selectedCategory is 3, and with no parent or
        // no match it stays 0.
        for (TreeNode<Categoria> tn : categoriLess.toTreeList()) {
            categoryDescription.add(tn.getPathAsString(Categoria::getDescrizione));
            index ++;
            if (categoriePadre != null && tn.getValue().getId() == categoriePadre.getId()) {
                selectedCategory = index;
            }
        }

        spnCatPadre.setEntries(categoryDescription, item -> item);
        spnCatPadre.setSelection(selectedCategory, false);

        if (categoriaEdit != null) {
            txtDescrizione.setText(categoriaEdit.getDescrizione());
            // Puts the cursor at the trimmed length, which is the end of the text when it has no
            // surrounding blanks.
            txtDescrizione.setSelection(txtDescrizione.getText().toString().trim().length());
            txtLimiteImportoVendita.setText(String.valueOf(categoriaEdit.getLimiteImporto()));
            spinnerOrdinamentoProdotti.setSelection(categoriaEdit.getOrdimamentoProdotti());
            // Product ordering 2 is the value that shows the custom sorting button.
            if (categoriaEdit.getOrdimamentoProdotti() == 2) {
                customSorting.setVisibility(View.VISIBLE);
            }
            // A stored position past the current list is clamped to the last entry: with 3
            // siblings (4 entries) a stored 7 selects index 3, POSIZIONE 3.
            if (categoriaEdit.getOrdinamento() < spinnerOrdinamento.getCount()) {
                spinnerOrdinamento.setSelection(categoriaEdit.getOrdinamento());
            } else {
                spinnerOrdinamento.setSelection(spinnerOrdinamento.getCount() - 1);
            }

            // A zero color is skipped, leaving the field and swatch as they are.
            if (categoriaEdit.getBackgroundColor() != 0) {
                backgroundColor = categoriaEdit.getBackgroundColor();
                paletteBackground.setBackgroundColor(categoriaEdit.getBackgroundColor());
            }

            if (categoriaEdit.getForegroundColor() != 0) {
                foregroundColor = categoriaEdit.getForegroundColor();
                paletteForeground.setBackgroundColor(categoriaEdit.getForegroundColor());
            }

            // Shown only when editing, which is what lets the style handler use categoriaEdit's
            // id.
            btStyle.setVisibility(View.VISIBLE);
        } else if (categoriePadre != null) {

            // A new category takes the limit, product ordering and colors from its parent, but not
            // the description or category ordering.
            txtLimiteImportoVendita.setText(String.valueOf(categoriePadre.getLimiteImporto()));
            spinnerOrdinamentoProdotti.setSelection(categoriePadre.getOrdimamentoProdotti());
            if (categoriePadre.getOrdimamentoProdotti() == 2) {
                customSorting.setVisibility(View.VISIBLE);
            }

            if (categoriePadre.getBackgroundColor() != 0) {
                backgroundColor = categoriePadre.getBackgroundColor();
                paletteBackground.setBackgroundColor(categoriePadre.getBackgroundColor());
            }

            if (categoriePadre.getForegroundColor() != 0) {
                foregroundColor = categoriePadre.getForegroundColor();
                paletteForeground.setBackgroundColor(categoriePadre.getForegroundColor());
            }
        }

        View.OnClickListener onClickListener = (View view) -> {
            switch (view.getId()) {
                case R.id.paletteForeground:
                    ChooseColorDialog colorDialogForeground = new ChooseColorDialog(getContext(), RicercaColoriType.CATEGORY_TEXT, foregroundColor, new AppCompatButton(getContext()));
                    colorDialogForeground.setOnDismissListener((DialogInterface dialog) -> {
                        // -1 from the dialog counts as no pick; the swatch is repainted with the
                        // kept color either way.
                        if (colorDialogForeground.getSelectedColor() != -1) {
                            foregroundColor = colorDialogForeground.getSelectedColor();
                        }
                        paletteForeground.setBackgroundColor(foregroundColor);
                    });
                    colorDialogForeground.show();
                    break;
                case R.id.paletteBackground:
                    ChooseColorDialog colorDialog = new ChooseColorDialog(getContext(), RicercaColoriType.CATEGORY_BACKGROUND, backgroundColor, new AppCompatButton(getContext()));
                    colorDialog.setOnDismissListener((DialogInterface dialog) -> {
                        if (colorDialog.getSelectedColor() != -1) {
                            backgroundColor = colorDialog.getSelectedColor();
                        }
                        paletteBackground.setBackgroundColor(backgroundColor);
                    });
                    colorDialog.show();
                    break;
                case R.id.deletePaletteForeground:
                    // Back to 0 and a transparent swatch, the state a category without colors
                    // loads into.
                    foregroundColor = 0;
                    paletteForeground.setImageResource(R.drawable.ic_palette);
                    paletteForeground.setBackgroundColor(getResources().getColor(R.color.transparent, null));
                    break;
                case R.id.deletePaletteBackground:
                    backgroundColor = 0;
                    paletteBackground.setImageResource(R.drawable.ic_palette);
                    paletteBackground.setBackgroundColor(getResources().getColor(R.color.transparent, null));
                    break;
                case R.id.customSorting:
                    // Uses categoriaEdit's id, and this button is made visible only when product
                    // ordering is 2. A new category, shown it by its parent's ordering, has no id
                    // yet, so the tap does nothing.
                    if (categoriaEdit != null)
                        new PulsantiProdottiOrdinamentoDialog(getContext(), categoriaEdit.getId()).show();
                    break;
                case R.id.btUpdateStyle:
                    ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), "Stile pulsanti", "Sei sicuro di voler appliccare il nuovo stile a tutti i prodotti della categoria ?");
                    confirmDialog.setPositiveButton("Sono sicuro", v -> {
                        // Runs only after confirmation; categoriaEdit is non-null here because the
                        // button is visible only when editing.
                        ArrayList<Prodotto> prodotti = dbHandler.getProducts(new GetByCategoryAndBookMarks(categoriaEdit.getId(), "", false));
                        if (prodotti != null) {
                            for (Prodotto prodotto : prodotti) {

                                if (prodotto.getPulsanteGui() == null) {
                                    // A product without a GUI button gets a new icon-type one tied
                                    // to its id with the chosen colors; an existing one has only
                                    // its background and two foreground colors replaced, and zero
                                    // colors are written as they are.
                                    prodotto.setPulsanteGui(new PulsanteGui(PulsanteGui.TypeImage.ICONA, PulsanteGui.TypeRif.PROD, 0L, prodotto.getId(), backgroundColor, "", foregroundColor, foregroundColor, 4, 4));
                                } else {
                                    prodotto.getPulsanteGui().setBackground(backgroundColor);
                                    prodotto.getPulsanteGui().setForegroundDesc(foregroundColor);
                                    prodotto.getPulsanteGui().setForegroundPrezzo(foregroundColor);
                                }

                                // Saves created and changed buttons alike, one product at a time.
                                dbHandler.newUpdateGuiPulsante(prodotto.getPulsanteGui());

                            }
                        }
                    });
                    confirmDialog.setNegativeButton("Annulla", null);
                    confirmDialog.show();
                    break;
            }
        };

        paletteForeground.setOnClickListener(onClickListener);
        paletteBackground.setOnClickListener(onClickListener);
        deletePaletteForeground.setOnClickListener(onClickListener);
        deletePaletteBackground.setOnClickListener(onClickListener);
        customSorting.setOnClickListener(onClickListener);
        btStyle.setOnClickListener(onClickListener);

        // Ignore parent changes fired while the spinners are being populated
        spnCatPadre.postDelayed(() -> {
            loading = false;
        }, 100);
    }

    /**
     * Clears only the description; the other fields and the colors keep their values.
     */
    public void reset() {
        txtDescrizione.setText("");
    }

    public String getDescrizione() {
        if (txtDescrizione != null) {
            // Trimmed and upper-cased in the device's default locale; an empty string before the
            // view is bound.
            return txtDescrizione.getText().toString().trim().toUpperCase(Locale.getDefault());
        } else {
            return "";
        }
    }

    public double getLimiteImporto() {
        // The trimmed text is turned into a number by Utils.zeroIfNullOrEmpty.
        return Utils.zeroIfNullOrEmpty(txtLimiteImportoVendita.getText().toString().trim());
    }

    public int getOrdinamentoCategoria() {
        if (spinnerOrdinamento != null) {
            // Position in the ALFABETICO/POSIZIONE list, so 0 is alphabetical and n is POSIZIONE
            // n; 1 before the view exists.
            return spinnerOrdinamento.getSelectedItemPosition();
        } else return 1;
    }

    public int getOrdinamentoProdotti() {
        if (spinnerOrdinamentoProdotti != null) {
            // Position in the product ordering spinner, 2 being the value that shows custom
            // sorting; 0 before the view exists.
            return spinnerOrdinamentoProdotti.getSelectedItemPosition();
        } else return 0;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getForegroundColor() {
        return foregroundColor;
    }

    /**
     * One-shot load: doInBackground fills fields off the UI thread and onPostExecute consumes them
     * on it, so each reload needs a new instance.
     */
    class PopulatesData extends AsyncTask<Void, Void, Void> {

        private TreeNode<Categoria> categories;
        private CustomProgressDialog customProgressDialog;

        public PopulatesData() {
            // Raising the flag in the constructor, before execute, stops a parent change that
            // arrives during the load from starting another.
            loading = true;
        }

        @Override
        protected void onPreExecute() {
            // The dialog covers the whole load and is dismissed in onPostExecute even when the tab
            // has lost its context.
            customProgressDialog = new CustomProgressDialog(getContext());
            customProgressDialog.setTitle("Attendere");
            customProgressDialog.setMessage("Caricamento in corso");
            customProgressDialog.show();
        }

        @Override
        protected void onPostExecute(final Void success) {
            // The +1 leaves room for one more position after the existing siblings. For example, 3
            // children give numCat 4 and the entries ALFABETICO and POSIZIONE 1 to 3. A tab left
            // before the load ends has no context and fills nothing.
            if (getContext() != null)
                populatesCustomerData((categories == null ? 0 : categories.getChildren().size()) + 1);
            customProgressDialog.dismiss();
        }

        @Override
        protected Void doInBackground(Void... res) {
            // Parent id 0 when there is no parent; only the number of these children is used, to
            // size the category ordering list.
            categories = dbHandler.getCategorieByPadre(categoriePadre != null ? categoriePadre.getId() : 0);
            // Written straight to the fragment field that populatesCustomerData reads for the
            // parent spinner.
            categoriLess = dbHandler.getCategorieWithoutSelect(categoriaEdit != null ? categoriaEdit.getId() : 0);
            return null;
        }
    }


}
