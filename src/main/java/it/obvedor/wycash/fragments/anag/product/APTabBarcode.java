/*
 * Lets the user attach barcodes with quantities to a product. It loads the product's stored
 * barcodes, then each save either adds a new code or overwrites the quantity of an existing one in
 * an in-memory list. The screen reads that list through getCheckArrayBarcode, which yields it only
 * while the tab is active. Activity is fixed by the constructor and can be changed later through
 * setEnableLayout, which also disables the inputs and shows an overlay.
 */
package it.obvedor.wycash.fragments.anag.product;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.AdapterTabBarcode;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.CustomDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.products.Barcode;
import it.obvedor.wycash.models.products.Prodotto;

import java.util.ArrayList;

public class APTabBarcode extends Fragment {

    private AppCompatEditText code;
    private AppCompatEditText quantita;
    private ImageButton save;
    private ListView list;
    private ArrayList<Barcode> bar;
    private DBHandler dbHandler;
    private AdapterTabBarcode custumAdapter;
    private LinearLayout llOscura;
    /**
     * Product being edited; when null, no stored barcodes are loaded.
     */
    private final Prodotto oldProd;
    /**
     * Read by onCreate to decide whether the tab stays, by the delayed layout update, and by
     * getCheckArrayBarcode.
     */
    private boolean stateActive = false;

    /**
     * Used only by the system when it rebuilds the screen: such a tab has none of its data and
     * removes itself, so the screen's new tab takes its place.
     */
    public APTabBarcode() {
        this(null, false);
    }

    public APTabBarcode(Prodotto prod, boolean active) {
        oldProd = prod;
        // A product with tipoMenu 0 forces the tab active. For example, active false with tipoMenu
        // 2 leaves it inactive, while a null product follows active alone.
        stateActive = active || (prod != null && prod.getTipoMenu() == 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen builds this tab active, so only a rebuilt one starts inactive.
        if (!stateActive)
            getParentFragmentManager().beginTransaction().remove(this).commit();
        dbHandler = DBHandler.getInstance(getActivity());
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.ap_barcode_fragment, container, false);

        code = view.findViewById(R.id.edBarcode);
        quantita = view.findViewById(R.id.edBarcodeQ);
        llOscura = (LinearLayout) view.findViewById(R.id.llOscura);
        save = view.findViewById(R.id.btSaveAddBar);
        list = view.findViewById(R.id.listview13);
        code.setText("");
        // Quantity defaults to 1.0, and tapping the field clears it for fresh input.
        quantita.setText("1.0");
        quantita.setSelection(quantita.getText().toString().trim().length());
        code.setSelection(code.getText().toString().trim().length());
        code.setNextFocusDownId(quantita.getId());
        bar = new ArrayList<>();
        // With no product this adapter is created but not attached, so the list stays empty until
        // the first save attaches one.
        custumAdapter = new AdapterTabBarcode(getActivity(), bar, -1);
        quantita.setOnClickListener(v -> quantita.setText(""));
        if (oldProd != null) {
            // The query takes the id as a string; a null result is replaced by an empty list so
            // that saving can append.
            bar = dbHandler.getAllBarcodeByProductIds("" + oldProd.getId());
            if (bar != null) {
                custumAdapter = new AdapterTabBarcode(getActivity(), bar, -1);
                list.setAdapter(custumAdapter);
            } else bar = new ArrayList<>();
        }
        code.requestFocus();
        save.setOnClickListener(v -> {
            // Quantity is checked before the code, so with both empty only the quantity error
            // appears; the quantity text must also parse as a double, e.g. "2" or "1.5".
            if (quantita.getText().toString().trim().isEmpty()) {
                new CustomDialog(getActivity(), getActivity().getResources().getString(R.string.warning), "Inserire una quantità valida!", DialogType.ERROR).show();
            } else if (code.getText().toString().trim().isEmpty()) {
                new CustomDialog(getActivity(), getActivity().getResources().getString(R.string.warning), "Inserire un barcode valido!", DialogType.WARNING).show();
            } else {
                // The stored code keeps its untrimmed text even though the emptiness check trims,
                // and both id fields start at 0.
                Barcode el = new Barcode(0, 0L, "" + code.getText().toString(), Double.parseDouble("" + quantita.getText().toString()));
                int index = -1;
                int i = 0;
                for (Barcode b : bar) {
                    // Matching is exact and case-sensitive. Saving "800123" with 3 after it was
                    // saved with 2 leaves one entry with quantity 3, not 5.
                    if (b.getBarcode().equals(el.getBarcode())) {
                        index = i;
                        break;
                    }
                    i++;
                }
                if (index == -1)
                    bar.add(el);
                else bar.get(index).setQty(Double.parseDouble("" + quantita.getText().toString()));
                // A new adapter is attached after each save so the list shows the changed entries,
                // then the inputs reset to their defaults.
                custumAdapter = new AdapterTabBarcode(getActivity(), bar, -1);
                list.setAdapter(custumAdapter);
                code.setText("");
                quantita.setText("1.0");
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        });
        // The enabled state is applied 100 ms after the view is returned, using the views found
        // above.
        new Handler().postDelayed(() ->
                setEnableLayout(stateActive), 100);
        return view;
    }

    /**
     * Public so the screen can switch the tab at any time. Inactive hides the list and shows the
     * llOscura overlay, and the stored value also decides what getCheckArrayBarcode returns.
     */
    public void setEnableLayout(boolean enable) {
        stateActive = enable;
        llOscura.setVisibility(enable ? View.GONE : View.VISIBLE);
        list.setVisibility(enable ? View.VISIBLE : View.GONE);
        code.setEnabled(enable);
        quantita.setEnabled(enable);
    }

    public ArrayList<Barcode> getCheckArrayBarcode() {
        // Returns the live list, not a copy, so callers see and can change the saved entries;
        // before onCreateView or while inactive, a new empty list comes back.
        return bar != null && stateActive ? bar : new ArrayList<>();
    }
}
