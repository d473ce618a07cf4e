/*
 * Edits the points side of a fidelity profile: how spending turns into points, either with one
 * global ratio or with one ratio per category, and which point thresholds grant a discount or a
 * product prize. newIstance stores the cashier and the profile in static fields. onCreateView
 * wires the widgets and, after a short delay, starts LoadWorker, which reads prizes, category
 * ratios and leaf categories from DBHandler off the UI thread and then builds the spinner and list
 * adapters. The public update methods switch prize kind, calculation mode and enabled state. The
 * getters read the edited values back from the widgets and adapters.
 */
package it.obvedor.wycash.fragments.wyfidelity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.AdapterFidelityPremi;
import it.obvedor.wycash.adapters.AdapterRaggrupamentiFidelityPunti;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.SearchProductsDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.cards.fidelity.FidelityCategoriePunti;
import it.obvedor.wycash.models.cards.fidelity.FidelityPremio;
import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;
import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.TreeNode;

import java.util.ArrayList;
import java.util.Iterator;

public class FPTabPunti extends Fragment {
    /**
     * Static, so every instance shares the values from the most recent newIstance call. An
     * instance the system recreates through the no-arg constructor still sees them.
     */
    private static Cassiere cassiere = null;
    private static FidelityProfilo edtFidelity = null;
    private DBHandler dbHandler;

    private LinearLayout llListaRaggruppamenti;
    private LinearLayout llSpinnerCat;
    private AppCompatSpinner spnRaggruppamenti;
    /**
     * Leaf categories filled by a full LoadWorker run. Their order matches the spnRaggruppamenti
     * entries, so the spinner position indexes this list directly. It is null until that run
     * completes.
     */
    private ArrayList<TreeNode<Categoria>> categorie;
    private AppCompatEditText edtPrendiPunti;
    private AppCompatEditText edtPrendiPuntiEuro;
    private RecyclerView listPuntiCategoria;
    private ImageButton btAddCategoriaPunti;
    private AppCompatEditText edtPresiPunti;
    /**
     * Set only by updateTypePremio. It must be set before a discount prize is added, because the
     * add handler calls equals on it.
     */
    private FidelityProfilo.FidelityType type;
    private AppCompatEditText edtSconto;
    /**
     * True when points are calculated per category, false for the single global ratio; it decides
     * what getRaggruppamentiPunti returns.
     */
    private boolean calcoloSulRigo;
    private AppCompatSpinner spnPremioArticoli;
    private RecyclerView listPremi;
    private AppCompatSpinner spnCalcoloPunti;
    private AppCompatSpinner spnMarginePunti;
    private ImageButton btAddPremio;
    private SearchProductsDialog searchProductsDialog;
    private LinearLayout llDisable;
    /**
     * True when thresholds grant products (ACCUMULO_PUNTI_PREMI). It selects the branch in the
     * add-prize handler and which stored prizes LoadWorker keeps.
     */
    private boolean activeProdottoPremio;
    /**
     * Product chosen in the search dialog; cleared after it is added as a prize.
     */
    private Prodotto prodottoPremioSelected;
    private AppCompatTextView txtTitlePremio;
    private AppCompatTextView txtScontoPremio;
    private AppCompatTextView txtPremio;
    private LinearLayout llProductPremio;
    private LinearLayout llScontoPremio;
    private LinearLayout llRaggruppamentiPunti;

    public FPTabPunti() {
    }

    /**
     * Must run before the fragment's view is created, since onCreateView and LoadWorker read the
     * static fields it sets.
     */
    public static FPTabPunti newIstance(Cassiere cassiere, FidelityProfilo edtFidelity) {
        FPTabPunti.cassiere = cassiere;
        FPTabPunti.edtFidelity = edtFidelity;
        return new FPTabPunti();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fp_punti_fragment, container, false);
        edtPrendiPunti = root.findViewById(R.id.edtPrendiPunti);
        edtPrendiPuntiEuro = root.findViewById(R.id.edtPrendiPuntiEuro);
        llDisable = root.findViewById(R.id.llDisable);
        edtPresiPunti = root.findViewById(R.id.edtPuntiRaggiunti);
        edtSconto = root.findViewById(R.id.edtScontoPremio);
        listPuntiCategoria = root.findViewById(R.id.listRaggruppamentoPunti);
        btAddCategoriaPunti = root.findViewById(R.id.btAddCategoriaPunti);
        spnRaggruppamenti = root.findViewById(R.id.spnRaggruppamenti);
        llSpinnerCat = root.findViewById(R.id.llSpinnerCategoria);
        llProductPremio = root.findViewById(R.id.llProductPremio);
        llScontoPremio = root.findViewById(R.id.llScontoPremio);
        llListaRaggruppamenti = root.findViewById(R.id.llListaRaggruppamenti);
        llRaggruppamentiPunti = root.findViewById(R.id.llPuntiRaggruppamento);
        txtTitlePremio = root.findViewById(R.id.txtTitlePremio);
        txtScontoPremio = root.findViewById(R.id.txtScontoPremio);
        txtPremio = root.findViewById(R.id.txtPremio);
        spnPremioArticoli = root.findViewById(R.id.spinnerPremio);
        listPremi = root.findViewById(R.id.listPremi);
        btAddPremio = root.findViewById(R.id.btAddPremio);
        spnCalcoloPunti = root.findViewById(R.id.spCalcola);
        spnMarginePunti = root.findViewById(R.id.spnMarginePunti);

        dbHandler = DBHandler.getInstance(getContext());
        // This spinner only displays the chosen product. Its list starts empty and is replaced
        // when a product is picked through the search dialog.
        spnPremioArticoli.setAdapter(new ArrayAdapter(getActivity(), R.layout.item_spinner, new String[]{}));

        spnCalcoloPunti.setAdapter(new ArrayAdapter(getContext(), R.layout.item_spinner, getResources().getStringArray(R.array.spinnerCalcoloSconto)));
        spnMarginePunti.setAdapter(new ArrayAdapter(getContext(), R.layout.item_spinner, getResources().getStringArray(R.array.spinnerMarginePunti)));
        // Position 1 means per-category calculation, matching getCalcoloPuntiSuRigo. isAdded skips
        // callbacks that arrive while the fragment is not attached.
        spnCalcoloPunti.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (isAdded()) {
                    updateTypeCalcolo(position == 1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Returning true consumes the touch, so the spinner's own dropdown never opens and the
        // search dialog opens instead. A new dialog is created only when none exists or the
        // previous one is no longer showing. On dismiss, a selected product becomes the spinner's
        // only entry: code, then the description passed through Utils.substring with 16.
        spnPremioArticoli.setOnTouchListener((v, event) -> {
            if (searchProductsDialog == null || (searchProductsDialog != null && !searchProductsDialog.isShowing())) {
                searchProductsDialog = new SearchProductsDialog(getContext(), cassiere, 0, false);
                searchProductsDialog.setOnDismissListener(dialog -> {
                    if (searchProductsDialog.getSelectedProdotto() != null) {
                        prodottoPremioSelected = searchProductsDialog.getSelectedProdotto();
                        spnPremioArticoli.setAdapter(new ArrayAdapter(getContext(), R.layout.item_spinner, new String[]{prodottoPremioSelected.getCodice() + " - " + Utils.substring(prodottoPremioSelected.getDescrizione(), 16)}));
                    }
                });
                searchProductsDialog.show();
            }
            return true;
        });
        // One listener serves both add buttons and dispatches on the clicked view's id.
        View.OnClickListener onClickListener = view -> {
            int id = view.getId();
            if (id == R.id.btAddCategoriaPunti) {
                // A negative position means nothing is selected, for example when the category
                // list is empty.
                if (spnRaggruppamenti.getSelectedItemPosition() < 0) {
                    MessageController.generateMessage(getContext(), cassiere, DialogType.WARNING, "Nessuna categoria selezionata", null);
                    return;
                }
                Categoria categoria = categorie.get(spnRaggruppamenti.getSelectedItemPosition()).getValue();
                // A zero result from zeroIfNullOrEmpty, including an empty field, counts as
                // invalid before the text is parsed as an int.
                if (Utils.zeroIfNullOrEmpty(edtPrendiPunti.getText().toString().trim()) == 0.0) {
                    MessageController.generateMessage(getContext(), cassiere, DialogType.WARNING, "Si prega di inserire una valore corretto", null);
                    return;
                }
                int punti = Integer.parseInt(edtPrendiPunti.getText().toString().trim());
                if (Utils.zeroIfNullOrEmpty(edtPrendiPuntiEuro.getText().toString().trim()) == 0.0) {
                    MessageController.generateMessage(getContext(), cassiere, DialogType.WARNING, "Si prega di inserire una valore corretto", null);
                    return;
                }
                double euro = Utils.zeroIfNullOrEmpty(edtPrendiPuntiEuro.getText().toString().trim());
                // checkExist looks for a row with the same category. A match is overwritten, so
                // each category keeps one ratio. For example, adding 2 points per 5 euro to a
                // category that had 1 per 1 leaves a single 2/5 row. The adapter exists only after
                // LoadWorker has finished.
                FidelityCategoriePunti categoriePunti = new FidelityCategoriePunti(0, categoria.getId(), categoria.getDescrizione(), punti, euro);
                int check = ((AdapterRaggrupamentiFidelityPunti) listPuntiCategoria.getAdapter()).checkExist(categoria);
                if (check >= 0) {
                    ((AdapterRaggrupamentiFidelityPunti) listPuntiCategoria.getAdapter()).updateItem(check, categoriePunti);
                } else {
                    ((AdapterRaggrupamentiFidelityPunti) listPuntiCategoria.getAdapter()).addItem(categoriePunti);
                }
                // Restores the default 1 point per 1 euro for the next entry.
                edtPrendiPunti.setText("1");
                edtPrendiPuntiEuro.setText("1");
            } else if (id == R.id.btAddPremio) {
                // Product-prize mode: a threshold needs a selected product and a non-zero point
                // value.
                if (activeProdottoPremio) {
                    if (prodottoPremioSelected == null) {
                        MessageController.generateMessage(getContext(), cassiere, DialogType.WARNING, "Non è stato selezionato nessun prodotto premio", null);
                        return;
                    }
                    if (Utils.zeroIfNullOrEmpty(edtPresiPunti.getText().toString().trim()) == 0.0) {
                        MessageController.generateMessage(getContext(), cassiere, DialogType.WARNING, "Si prega di inserire una valore corretto", null);
                        return;
                    }
                    if (Utils.zeroIfNullOrEmpty(edtPresiPunti.getText().toString().trim()) == 0.0) {
                        MessageController.generateMessage(getContext(), cassiere, DialogType.WARNING, "Si prega di inserire una valore corretto", null);
                        return;
                    }
                    int presiPunti = Integer.parseInt(edtPresiPunti.getText().toString().trim());
                    // A prize for a product already in the list replaces that row instead of
                    // adding a second one.
                    FidelityPremio premio = new FidelityPremio(0, 0, presiPunti, prodottoPremioSelected.getId(), prodottoPremioSelected.getCodice(), prodottoPremioSelected.getDescrizione());
                    int exPremioCheck = ((AdapterFidelityPremi) listPremi.getAdapter()).checkExist(prodottoPremioSelected);
                    if (exPremioCheck >= 0) {
                        ((AdapterFidelityPremi) listPremi.getAdapter()).updateItem(exPremioCheck, premio);
                    } else {
                        ((AdapterFidelityPremi) listPremi.getAdapter()).addItem(premio);
                    }
                    // Clears the threshold, the selection and the spinner display, so the next
                    // prize starts from an empty form.
                    edtPresiPunti.setText("");
                    prodottoPremioSelected = null;
                    edtPresiPunti.requestFocus();
                    spnPremioArticoli.setAdapter(new ArrayAdapter(getActivity(), R.layout.item_spinner, new String[]{}));
                } else {
                    // Discount mode: both the threshold and the discount must be non-zero.
                    if (Utils.zeroIfNullOrEmpty(edtPresiPunti.getText().toString().trim()) == 0.0) {
                        MessageController.generateMessage(getContext(), cassiere, DialogType.WARNING, "Si prega di inserire una valore corretto", null);
                        return;
                    }
                    int presiPunti = Integer.parseInt(edtPresiPunti.getText().toString().trim());
                    if (Utils.zeroIfNullOrEmpty(edtSconto.getText().toString().trim()) == 0.0) {
                        MessageController.generateMessage(getContext(), cassiere, DialogType.WARNING, "Si prega di inserire una valore corretto", null);
                        return;
                    }
                    // The 100 cap applies only to percentage discounts; value discounts have no
                    // upper bound here.
                    if (type.equals(FidelityProfilo.FidelityType.ACCUMULO_PUNTI_SCONTO_PERCT) && Utils.zeroIfNullOrEmpty(edtSconto.getText().toString().trim()) > 100.0) {
                        MessageController.generateMessage(getContext(), cassiere, DialogType.WARNING, "Lo sconto non può superare il 100 %", null);
                        return;
                    }
                    double sconto = Utils.zeroIfNullOrEmpty(edtSconto.getText().toString().trim());
                    FidelityPremio premio = new FidelityPremio(0, 0, presiPunti, sconto);
                    // The discount is looked up first, then the threshold. When either lookup
                    // returns a row index, that row is replaced; only when both fail is a new
                    // prize appended.
                    int exPremioCheck = ((AdapterFidelityPremi) listPremi.getAdapter()).checkExist(sconto);
                    if (exPremioCheck >= 0) {
                        ((AdapterFidelityPremi) listPremi.getAdapter()).updateItem(exPremioCheck, premio);
                    } else {
                        exPremioCheck = ((AdapterFidelityPremi) listPremi.getAdapter()).checkExist(presiPunti);
                        if (exPremioCheck >= 0) {
                            ((AdapterFidelityPremi) listPremi.getAdapter()).updateItem(exPremioCheck, premio);
                        } else {
                            ((AdapterFidelityPremi) listPremi.getAdapter()).addItem(premio);
                        }
                    }
                    edtSconto.setText("");
                    edtPresiPunti.setText("");
                    edtPresiPunti.requestFocus();
                }
            }
        };

        // Default ratio of 1 point per 1 euro until the profile's values are loaded.
        edtPrendiPunti.setText("1");
        edtPrendiPuntiEuro.setText("1");
        // Clears the field on touch so the user types a fresh value. Returning false lets the
        // EditText still handle the touch for cursor and keyboard.
        edtPrendiPunti.setOnTouchListener((view, motionEvent) -> {
            edtPrendiPunti.setText("");
            return false;
        });
        edtPrendiPuntiEuro.setOnTouchListener((view, motionEvent) -> {
            edtPrendiPuntiEuro.setText("");
            return false;
        });

        // When focus leaves an empty field, it goes back to "1", so the ratio is never left blank
        // after editing.
        edtPrendiPuntiEuro.setOnFocusChangeListener((view, b) -> {
            if (!b) {
                if (edtPrendiPuntiEuro.getText().toString().isEmpty()) {
                    edtPrendiPuntiEuro.setText("1");
                }
            }
        });
        edtPrendiPunti.setOnFocusChangeListener((view, b) -> {
            if (!b) {
                if (edtPrendiPunti.getText().toString().isEmpty()) {
                    edtPrendiPunti.setText("1");
                }
            }
        });
        // Turns a typed '.' into ',' and moves the cursor to the end. setText inside onTextChanged
        // fires the watcher again, and that second pass finds no '.', so the change stops there.
        // sBackup holds the last non-empty text and is restored if the rewrite throws.
        edtPrendiPuntiEuro.addTextChangedListener(new TextWatcher() {
            String sBackup;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    if (charSequence.toString().contains(".")) {
                        edtPrendiPuntiEuro.setText(charSequence.toString().replace(".", ","));
                        edtPrendiPuntiEuro.setSelection(edtPrendiPuntiEuro.getText().toString().length());
                    }
                } catch (Exception ex) {
                    edtPrendiPuntiEuro.setText(sBackup);
                    edtPrendiPuntiEuro.setSelection(edtPrendiPuntiEuro.getText().toString().length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    if (!editable.toString().isEmpty()) {
                        sBackup = editable.toString();
                    }
                } catch (Exception ex) {
                    edtSconto.setText(sBackup);
                    edtSconto.setSelection(edtSconto.getText().toString().length());
                }
            }
        });
        // Same decimal-comma rewrite and backup handling as above, for the discount field.
        edtSconto.addTextChangedListener(new TextWatcher() {
            String sBackup;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    if (charSequence.toString().contains(".")) {
                        edtSconto.setText(charSequence.toString().replace(".", ","));
                        edtSconto.setSelection(edtSconto.getText().toString().length());
                    }
                } catch (Exception ex) {
                    edtSconto.setText(sBackup);
                    edtSconto.setSelection(edtSconto.getText().toString().length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    if (!editable.toString().isEmpty()) {
                        sBackup = editable.toString();
                    }
                } catch (Exception ex) {
                    edtSconto.setText(sBackup);
                    edtSconto.setSelection(edtSconto.getText().toString().length());
                }
            }
        });
        // Only layout and dividers are set here. The adapters are attached later by LoadWorker,
        // and both add handlers cast getAdapter().
        listPuntiCategoria.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        listPuntiCategoria.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        btAddCategoriaPunti.setOnClickListener(onClickListener);
        listPremi.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        listPremi.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        btAddPremio.setOnClickListener(onClickListener);


        // Selecting the stored calculation mode fires the spinner listener, which runs
        // updateTypeCalcolo. That selection is posted 300 ms out, while the loader is posted at
        // 200 ms. The margin setting is stored as a spinner position and is applied right away.
        if (edtFidelity != null) {
            new Handler().postDelayed(() -> spnCalcoloPunti.setSelection(edtFidelity.isCalcoloPuntiSuRigo() ? 1 : 0), 300);
            spnMarginePunti.setSelection(edtFidelity.getMarginePunti());
        }
        // A full load (reloadOnlyPremi false). The getContext check skips it if the fragment was
        // detached during the delay.
        new Handler().postDelayed(() -> {
            if (getContext() != null)
                new FPTabPunti.LoadWorker(getContext(), false).execute();
        }, 200);
        edtPresiPunti.requestFocus();
        return root;
    }

    /**
     * Reloads prizes only when the kind switches between product and discount, because LoadWorker
     * filters stored prizes by activeProdottoPremio. execute() runs only onPreExecute
     * synchronously, and onPostExecute runs later on the UI thread. So the flag set just below is
     * already in place when the filter reads it. Going from percentage to value discount triggers
     * no reload; going from value discount to product prizes reloads and keeps only prizes with a
     * discount of zero or less.
     */
    public void updateTypePremio(FidelityProfilo.FidelityType type) {
        this.type = type;
        switch (type) {
            case ACCUMULO_PUNTI_SCONTO_PERCT:
                txtTitlePremio.setText("Assegnazione soglie punti e sconto a %");
                txtPremio.setText("Sconto % applicato");
                txtScontoPremio.setText("Sconto %");
                llScontoPremio.setVisibility(View.VISIBLE);
                llProductPremio.setVisibility(View.GONE);
                if (activeProdottoPremio) {
                    new FPTabPunti.LoadWorker(getContext(), true).execute();
                }
                activeProdottoPremio = false;
                break;
            case ACCUMULO_PUNTI_SCONTO_VALORE:
                txtTitlePremio.setText("Assegnazione soglie punti e sconto a valore");
                txtScontoPremio.setText("Sconto a valore");
                txtPremio.setText("Sconto a valore applicato");
                llScontoPremio.setVisibility(View.VISIBLE);
                llProductPremio.setVisibility(View.GONE);
                if (activeProdottoPremio) {
                    new FPTabPunti.LoadWorker(getContext(), true).execute();
                }
                activeProdottoPremio = false;
                break;
            case ACCUMULO_PUNTI_PREMI:
                txtTitlePremio.setText("Assegnazione soglie punti e premi");
                txtPremio.setText("Premio prodotto assegnato");
                llScontoPremio.setVisibility(View.GONE);
                llProductPremio.setVisibility(View.VISIBLE);
                if (!activeProdottoPremio) {
                    new FPTabPunti.LoadWorker(getContext(), true).execute();
                }
                activeProdottoPremio = true;
                break;
            // Any other profile type hides both prize inputs and leaves type-related flags
            // unchanged.
            default:
                llProductPremio.setVisibility(View.GONE);
                llScontoPremio.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * In per-category mode the points container fills the space with weight 1 and shows the
     * category spinner, list and add button. In global mode it wraps its content with weight 0 and
     * hides them. Both modes use 5 dp side margins.
     */
    public void updateTypeCalcolo(boolean calcoloSulRigo) {
        this.calcoloSulRigo = calcoloSulRigo;
        LinearLayout.LayoutParams lp;
        if (calcoloSulRigo) {
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            lp.setMarginStart(Utils.dpToPx(5));
            lp.setMarginEnd(Utils.dpToPx(5));
            llListaRaggruppamenti.setVisibility(View.VISIBLE);
            llSpinnerCat.setVisibility(View.VISIBLE);
            btAddCategoriaPunti.setVisibility(View.VISIBLE);
        } else {
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
            lp.setMarginStart(Utils.dpToPx(5));
            lp.setMarginEnd(Utils.dpToPx(5));
            llListaRaggruppamenti.setVisibility(View.GONE);
            llSpinnerCat.setVisibility(View.GONE);
            btAddCategoriaPunti.setVisibility(View.GONE);
        }
        // In global mode, a profile with exactly one stored category ratio fills the fields from
        // it. Otherwise the fields reset to 1 and 1, which includes every switch into per-category
        // mode.
        if (edtFidelity != null) {
            if (!this.calcoloSulRigo && edtFidelity.getCategorieCalcoloPunti() != null && edtFidelity.getCategorieCalcoloPunti().size() == 1) {
                edtPrendiPunti.setText(String.valueOf(edtFidelity.getCategorieCalcoloPunti().get(0).getPunti()));
                edtPrendiPuntiEuro.setText(Utils.decimalFormat(edtFidelity.getCategorieCalcoloPunti().get(0).getEuro()));
            } else {
                edtPrendiPunti.setText("1");
                edtPrendiPuntiEuro.setText("1");
            }
        }
        llRaggruppamentiPunti.setLayoutParams(lp);
    }

    /**
     * Per-category mode returns the adapter's item list, or an empty list before the view exists.
     * Global mode builds one entry from the two fields. The points value is cast from double to
     * int, so 2.9 becomes 2. A non-positive points or euro value yields an empty list; fields of
     * "5" and "1" yield one entry of 5 points per 1 euro.
     */
    public ArrayList<FidelityCategoriePunti> getRaggruppamentiPunti() {
        if (calcoloSulRigo && listPuntiCategoria != null) {
            return ((AdapterRaggrupamentiFidelityPunti) listPuntiCategoria.getAdapter()).getItems();
        } else if (calcoloSulRigo) {
            return new ArrayList<>();
        }
        ArrayList<FidelityCategoriePunti> array = new ArrayList<>();
        int punti = (int) Utils.zeroIfNullOrEmpty(edtPrendiPunti.getText().toString().trim());
        double euro = Utils.zeroIfNullOrEmpty(edtPrendiPuntiEuro.getText().toString().trim());
        if (punti <= 0 || euro <= 0) {
            return new ArrayList<>();
        }
        array.add(new FidelityCategoriePunti(0, 0, punti, euro));
        return array;
    }

    /**
     * Returns the adapter's list, or null when the view has not been created.
     */
    public ArrayList<FidelityPremio> getPremi() {
        if (listPremi != null) {
            return ((AdapterFidelityPremi) listPremi.getAdapter()).getItems();
        }
        return null;
    }

    /**
     * llDisable acts as an overlay. When disabled it is visible and its touch listener returns
     * true, consuming touches so the form underneath cannot be used. When enabled it is hidden and
     * its listener returns false.
     */
    public void updateState(boolean state) {
        llDisable.setOnTouchListener((view, motionEvent) -> {
            return (state) ? false : true;
        });
        if (state) {
            llDisable.setVisibility(View.GONE);
        } else {
            llDisable.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The stored margin value is the spinner position itself, the same index onCreateView restores
     * with setSelection.
     */
    public int getMarginePunti() {
        return spnMarginePunti.getSelectedItemPosition();
    }

    /**
     * Position 1 is per-category calculation, the same mapping the spinner listener uses.
     */
    public boolean getCalcoloPuntiSuRigo() {
        return (spnCalcoloPunti.getSelectedItemPosition() == 1);
    }

    /**
     * Shows a progress dialog, reads from the database in doInBackground, then builds adapters in
     * onPostExecute on the UI thread. With reloadOnlyPremi true, only the prize list is rebuilt;
     * categories and category ratios are left alone.
     */
    class LoadWorker extends AsyncTask<Void, Void, Integer> {
        private final Context mContext;
        private final boolean reloadOnlyPremi;
        private CustomProgressDialog pd;

        public LoadWorker(Context context, boolean reloadOnlyPremi) {
            this.mContext = context;
            this.reloadOnlyPremi = reloadOnlyPremi;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.operazione_incorso);
            pd.show();
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (pd != null && pd.isShowing())
                pd.dismiss();
            if (!reloadOnlyPremi) {
                // Spinner labels are built from categorie in the same order, so a spinner position
                // selects the matching category in the add handler.
                ArrayList<String> strings = new ArrayList<>(categorie.size());
                for (TreeNode<Categoria> categoriaTreeNode : categorie) {
                    strings.add(categoriaTreeNode.getPathAsString(Categoria::getDescrizione));
                }
                spnRaggruppamenti.setAdapter(new ArrayAdapter(mContext, R.layout.item_spinner, strings));

                // Removes the row whose index is taken from the clicked button's tag as an
                // Integer.
                View.OnClickListener clickListener = (btn) -> ((AdapterRaggrupamentiFidelityPunti) listPuntiCategoria.getAdapter()).removeItem((Integer) btn.getTag());
                // The adapter receives the profile's own list, or a new empty list when there is
                // no profile.
                AdapterRaggrupamentiFidelityPunti adapter = new AdapterRaggrupamentiFidelityPunti(mContext, (edtFidelity != null) ? edtFidelity.getCategorieCalcoloPunti() : new ArrayList<>(), clickListener);
                listPuntiCategoria.setAdapter(adapter);
                // Same prefill rule as updateTypeCalcolo for a single stored ratio in global mode.
                if (edtFidelity != null && !edtFidelity.isCalcoloPuntiSuRigo() && edtFidelity.getCategorieCalcoloPunti() != null && edtFidelity.getCategorieCalcoloPunti().size() == 1) {
                    edtPrendiPunti.setText(String.valueOf(edtFidelity.getCategorieCalcoloPunti().get(0).getPunti()));
                    edtPrendiPuntiEuro.setText(Utils.decimalFormat(edtFidelity.getCategorieCalcoloPunti().get(0).getEuro()));
                }
            }
            View.OnClickListener clickListener = (btn) -> ((AdapterFidelityPremi) listPremi.getAdapter()).removeItem((Integer) btn.getTag());
            // Prizes are removed from the profile's list in place. Product mode drops entries with
            // a discount above zero; discount mode drops entries with zero or less. For example, a
            // profile with 100 points→5% and 200 points→product keeps only the second entry in
            // product mode.
            if (edtFidelity != null && edtFidelity.getPremi() != null && !edtFidelity.getPremi().isEmpty()) {
                Iterator<FidelityPremio> iterator = edtFidelity.getPremi().iterator();
                while (iterator.hasNext()) {
                    FidelityPremio temp = iterator.next();
                    if (temp.getScontoApplicato() <= 0 && !activeProdottoPremio) {
                        iterator.remove();
                    } else if (temp.getScontoApplicato() > 0 && activeProdottoPremio) {
                        iterator.remove();
                    }
                }
            }
            AdapterFidelityPremi adapterFidelityPremi = new AdapterFidelityPremi(mContext, (edtFidelity != null) ? edtFidelity.getPremi() : new ArrayList<>(), clickListener);
            listPremi.setAdapter(adapterFidelityPremi);
        }

        /**
         * Prizes are reloaded by profile id only for the three points-based types, and category
         * ratios only on a full load. Leaf categories are read on every full load, even without a
         * profile. The results go into edtFidelity and categorie for onPostExecute; the returned
         * value is always null.
         */
        @Override
        protected Integer doInBackground(Void... voids) {
            if (edtFidelity != null) {
                switch (edtFidelity.getType()) {
                    case ACCUMULO_PUNTI_PREMI:
                    case ACCUMULO_PUNTI_SCONTO_PERCT:
                    case ACCUMULO_PUNTI_SCONTO_VALORE:
                        edtFidelity.setPremi(dbHandler.getPremiFidelityByProfilo(edtFidelity.getId()));
                        if (!reloadOnlyPremi) {
                            edtFidelity.setCategorieCalcoloPunti(dbHandler.getCategoriePuntiByProfilo(edtFidelity.getId()));
                        }
                        break;
                }
            }
            if (!reloadOnlyPremi) {
                categorie = dbHandler.getCategorie().toOnlyLeafList();
            }
            return null;
        }
    }
}
