/*
 * Shows the printer model list for the GESTIONALE printer type and restores the model and IP
 * stored in configuration. The parent reads the user's choice back through the getters. The view
 * is inflated first, the spinner listener shows or hides the IP row for each selected model, and
 * loaderTask fills the list once posted. Each getter rebuilds the ModelloBasePrinter from the
 * current spinner position instead of keeping one.
 */
package it.obvedor.wycash.fragments.configuration.stampanti;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import it.obvedor.wycash.R;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.modelli.ModelloBasePrinter;
import it.obvedor.wycash.models.modelli.TypePrinter;

public class CFTabStampantiGestionale extends Fragment {
    private final Configuration configuration;
    private final ActivationObject ao;

    private AppCompatSpinner spinnerModelloGestionale;
    private LinearLayout llConfigurationIpGestionali;
    private AppCompatEditText editIPAddressModelloGestionali;

    public CFTabStampantiGestionale(final Configuration configuration, final ActivationObject ao) {
        this.configuration = configuration;
        this.ao = ao;
    }

    /**
     * Used only by the system when it rebuilds the screen: such a tab has none of its data and
     * removes itself, so the screen's new tab takes its place.
     */
    public CFTabStampantiGestionale() {
        this(null, null);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (configuration == null)
            getParentFragmentManager().beginTransaction().remove(this).commit();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.cf_stampanti_gestionali_fragment, container, false);
        llConfigurationIpGestionali = rootView.findViewById(R.id.llConfigurationIpGestionali);
        editIPAddressModelloGestionali = rootView.findViewById(R.id.editIPAddressModelloGestionali);
        spinnerModelloGestionale = rootView.findViewById(R.id.spinnerModelloGestionale);
        // Hides the IP row first and shows it again only for a model that needs an IP. For other
        // models the typed IP is cleared, so it is not kept for a printer that does not use it.
        spinnerModelloGestionale.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ModelloBasePrinter mep = ModelloBasePrinter.getPrinter(getContext(), TypePrinter.GESTIONALE, position,ao);
                llConfigurationIpGestionali.setVisibility(View.GONE);
                if (mep.needIp()) {
                    llConfigurationIpGestionali.setVisibility(View.VISIBLE);
                } else {
                    editIPAddressModelloGestionali.setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Filling the spinner is posted to run after the view has been returned, so the adapter
        // and the stored selection are applied once the layout exists.
        rootView.post(this::loaderTask);
        return rootView;
    }

    private void loaderTask() {
        ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(getContext(), R.layout.item_spinner, getResources().getStringArray(WycashModels.getArrayEcr(ao)));
        spinnerModelloGestionale.setAdapter(myAdapter);
        spinnerModelloGestionale.setSelection(0);
        // The stored model id is restored only when it is a valid position. With five entries, id
        // 3 selects position 3, while id 7 leaves position 0.
        ModelPrinter modelPrinter = configuration.getModelloGestionale();
        if (spinnerModelloGestionale.getAdapter().getCount() > modelPrinter.getIdModello()) {
            spinnerModelloGestionale.setSelection(modelPrinter.getIdModello());
        }
        // The stored IP is written even when the selected model needs none, and
        // getStampanteGestionaeIp then ignores it.
        editIPAddressModelloGestionali.setText(modelPrinter.getIp());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public ModelloBasePrinter getStampanteGestionaleItem() {
        return ModelloBasePrinter.getPrinter(getContext(), TypePrinter.GESTIONALE, spinnerModelloGestionale.getSelectedItemPosition(),ao);
    }

    /**
     * Returns an empty string whenever the selected model needs no IP, so text left in the field
     * is not saved.
     */
    public String getStampanteGestionaeIp() {
        if (getStampanteGestionaleItem().needIp()) {
            return editIPAddressModelloGestionali.getText().toString();
        }
        return "";
    }

    /**
     * This is the model's index in the list, the same number loaderTask compares with the stored
     * model id.
     */
    public int getStampanteGestionali() {
        return spinnerModelloGestionale.getSelectedItemPosition();
    }

    public boolean needIpStampanteGestionale() {
        return getStampanteGestionaleItem().needIp();
    }


}
